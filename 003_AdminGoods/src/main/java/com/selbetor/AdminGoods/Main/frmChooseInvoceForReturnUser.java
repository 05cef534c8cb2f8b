/*
 * Shows the checks of one shop's recent transactions and copies the chosen check's goods into this
 * desk's working list, so that a return can be made from it. The constructor builds the table and
 * buttons, then stops without showing the dialog if the desk already has a linked check
 * (checkinbefore). It also stops if refreshlist gets no shop or finds no rows. Otherwise the modal
 * dialog opens. On "Выбрать" the desk's list is cleared and refilled from the chosen transaction's
 * log lines. The transaction and shop ids are then stored as desk info rows.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Config;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmChooseInvoceForReturnUser extends JDialog implements KeyListener {
	private static final long serialVersionUID = 1L;

	private ConnectDB conn;
	private ResultSet rs=null;
	LogWriter log;

	/**
	 * Public so the button can be reached from outside; its handler reads the hidden id columns 0
	 * and 1 of the selected row.
	 */
	public JButton bOk=new JButton("Выбрать");
	public JButton bCancel=new JButton("Отмена");

	private Object[] columnNames = {"Идентификатор АЗС","Идентификатор тр","Номер чека","Дата/время чека","Сумма"};

	private Object[][] rowData = new Object[][]{};
	private DefaultTableModel model=new DefaultTableModel(rowData, columnNames){
		public boolean isCellEditable(int rowIndex, int mColIndex) {
			return false;
		}
	};

	public JTable tbl=new JTable(model);
	public JScrollPane jsp2 = new JScrollPane(tbl);

	public void keyPressed(KeyEvent evt) {
		if (evt.getKeyCode()==KeyEvent.VK_ESCAPE){ dispose(); }
	}

	public void keyReleased(KeyEvent arg0) { }

	public void keyTyped(KeyEvent arg0) { }
	int iUserNum=-1;

	private TableColumn column = null;
	/**
	 * Preferred widths per column; a 0 hides that column but keeps its data in the model.
	 */
	private int [] oLenColumn={0,0,400,400,400};
	public frmChooseInvoceForReturnUser(final frmLogo frmLogoIn, Window parent){
		super(parent, Dialog.ModalityType.DOCUMENT_MODAL );
		setTitle("Выбор чека для возврата");
		Dimension szThis = new Dimension(550, 509);
		this.setSize(szThis);
		// Centres the dialog on the parent, for example parent x=100 and width 1000 gives x = 100
		// + 500 - 275 = 325.
		this.setLocation(parent.getX() + parent.getWidth() / 2 - (int) szThis.getWidth() / 2, parent.getY() + parent.getHeight() / 2 - (int) szThis.getHeight() / 2);
		this.setResizable(true);
		final CellConstraints cc = new CellConstraints();


		this.setLayout(new FormLayout(
				"5px,fill:0px:grow(1),100px,100px,5px", // columns
				"5px,fill:1px:grow(1),5px," + "20px,5px")); // rows
		this.addKeyListener(this);
		conn=frmLogoIn.conn;
		log=frmLogoIn.log;
		bOk.setMargin(new Insets(1, 1, 1, 1));
		bOk.setIcon(Config.icon_ok);

		bCancel.setMargin(new Insets(1, 1, 1, 1));
		bCancel.setIcon(Config.icon_cancel);

		// Must run after the table exists and before rows are added; columns 0 and 1 (shop and
		// transaction ids) are hidden here.
		for(int i=0;i<5;i++){vSetLenght(i);}
		bCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent arg0) {
				((JDialog) ((JButton) arg0.getSource()).getTopLevelAncestor()).dispose();
			}
		});
		bOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent arg0) {
				// The row index is used as a model index below, which matches only while the table
				// is not sorted or filtered.
				if(tbl.getSelectedRow()<0){
					JOptionPane.showMessageDialog(null,"Не выбран чек.","Ошибка", JOptionPane.ERROR_MESSAGE);
					return;

				}
				try {
					// Empties the desk's current list before new lines are inserted, so lines from
					// an earlier selection do not remain.
					conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_del_all('"+frmLogoIn.iDeskNum+"')");

					// Groups the chosen transaction's log lines per item, summing absolute
					// quantities so that signed entries add up as counts. Each item is joined with
					// its highest price from gd_count, so items with no gd_count row are left out.
					// row_number numbers the positions 1..n.
					conn.Exec("INSERT INTO uaction.gd_manager_list (id_desk, pos, id_list, count, purc_price,"
							+ " purc_summ, sell_price, tax, timemod)(SELECT "+frmLogoIn.iDeskNum+", row_number() OVER (PARTITION BY 1),"
							+ " d.id_list, max(d.quantity),max(d.purc_price), max(d.purc_summ), max(pr.price), max(d.tax), now()"
							+ "   FROM (SELECT id_list, sum(abs(quantity)) as quantity, max(purc_price) as purc_price, "
							+ " max(purc_summ) as purc_summ,  max(tax) as tax  FROM gj_log_d  WHERE "
							+ "id_shop="+model.getValueAt(tbl.getSelectedRow(),0)+" AND "
							+ "id_tranz="+model.getValueAt(tbl.getSelectedRow(),1)+
							" GROUP BY id_list) as d, (SELECT id_list, max(price) as price   FROM "
							+ "gd_count GROUP BY id_list) as pr  WHERE d.id_list=pr.id_list  GROUP BY d.id_list)");
					// Deletes before inserting so the desk holds at most one subtyp 3 row
					// (transaction id) and one subtyp 4 row (shop id); checkinbefore looks for the
					// subtyp 3 row.
					conn.Exec("DELETE FROM uaction.gd_manager_addinfo WHERE id_desk="+frmLogoIn.iDeskNum+" AND typ=3 AND subtyp IN (1,2,3,4) ");
					conn.Exec("INSERT INTO uaction.gd_manager_addinfo( "
							+ "id_desk, typ, subtyp, value, tvalue) VALUES ("+frmLogoIn.iDeskNum+", 3, 3, '"+
							model.getValueAt(tbl.getSelectedRow(),1)+"' , null)");

					conn.Exec("INSERT INTO uaction.gd_manager_addinfo( "
							+ "id_desk, typ, subtyp, value, tvalue) VALUES ("+frmLogoIn.iDeskNum+", 3, 4, '"+
							model.getValueAt(tbl.getSelectedRow(),0)+"' , null)");

				}
				catch (SQLException e) {
					log.writeOp(e.getMessage());
					JOptionPane.showMessageDialog(null,e.getMessage(),"Ошибка", JOptionPane.ERROR_MESSAGE);
					// On a database error the dialog stays open so the user can retry or cancel.
					return;
				}
				((JDialog) ((JButton) arg0.getSource()).getTopLevelAncestor()).dispose();
			}
		});

		this.add(jsp2, cc.xyw(2, 2, 3, CellConstraints.FILL, CellConstraints.FILL));
		this.add(bOk, cc.xy(3, 4, CellConstraints.FILL, CellConstraints.FILL));
		this.add(bCancel, cc.xy(4, 4, CellConstraints.FILL, CellConstraints.FILL));
		// A desk that already has a linked check never sees this dialog; the constructor returns
		// with it invisible.
		if(checkinbefore(frmLogoIn)){return;}

		refreshlist(frmLogoIn);
		if(model.getRowCount()==0){return;}
		tbl.setRowSelectionAllowed(true);
		tbl.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// DOCUMENT_MODAL makes this call block until the dialog is disposed.
		this.setVisible(true); }

	private void vSetLenght(int i){
		column = tbl.getColumnModel().getColumn(i);
		if(oLenColumn[i]==0){
			column.setMaxWidth(0);
			column.setMinWidth(0);
			column.setPreferredWidth(0); }	
		else{
			column.setMaxWidth(Integer.MAX_VALUE);
			column.setMinWidth(15);
			column.setPreferredWidth(oLenColumn[i]); }
	}
	private void refreshlist(frmLogo frmLogoIn) {
		frmShopNum fs=new frmShopNum(frmLogoIn, this, false, true);
		int tiShop=-1;
		// -1 means no shop was chosen; the table then stays empty and the constructor returns at
		// the row-count check.
		tiShop=fs.ShowOne(-1);
		if(tiShop==-1){return;}
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Takes transactions of types 1 and 7 for the shop, started within a number of days
			// read from a local config value. It joins them with their checks, newest transaction
			// first, and formats the time as text.
			rs=conn.QueryAsk("WITH A AS (SELECT sf_get_one_local_conf(154) as conf154), "
					+ " T AS (SELECT id_shop, trannum FROM utranz.sj_tranz, A WHERE id_shop="+tiShop+" AND trantyp IN (1,7) "
					+ "AND timebeg>now()-interval'1 day'*TO_NUMBER('0'||a.conf154,'9999999999')) "
					+ "SELECT T.id_shop, T.trannum, sj_checks.docnpp,  TO_CHAR(sj_checks.timeprn,'DD/MM/YYYY HH24:MI:SS'), "
					+ "sj_checks.summa FROM T, utranz.sj_checks WHERE T.id_shop=sj_checks.id_shop AND T.trannum=sj_checks.trannum ORDER BY T.trannum desc");

			while(rs.next()){
				model.addRow(new Object[]{ rs.getString(1) , rs.getString(2) , rs.getString(3) , rs.getString(4), rs.getString(5)});
			}
			model.newRowsAdded(new TableModelEvent(model));
		} catch (SQLException e) {
			log.writeErr(e.getMessage());
		} finally {setCursor(Cursor.getDefaultCursor()); }


	}
	private boolean checkinbefore(frmLogo frmLogoIn) {
		try {
			rs=conn.QueryAsk("SELECT value FROM uaction.gd_manager_addinfo WHERE id_desk="+
					frmLogoIn.iDeskNum+" AND typ=3 AND subtyp=3 LIMIT 1");
			// True if any subtyp 3 row exists for this desk; a query error is logged and treated
			// as false, so the dialog still proceeds.
			if(!rs.next()){return false;}
			return true;
		} catch (SQLException e) {
			log.writeErr(e.getMessage());
			return false;
		}
	}

}

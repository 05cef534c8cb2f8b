/*
 * Shows a modal dialog for choosing one of a supplier's invoices (transactions with trantyp=10) in
 * a chosen shop and store, and loads the goods of the chosen invoice into the desk's working
 * action table. The constructor first asks for a shop and a store, then builds the table and
 * filter controls, fills the list through refreshlist, and shows itself only when at least one
 * invoice was found. Changing the in-stock checkbox or the article filter rebuilds the query and
 * reloads the table. On OK, the hidden shop and transaction ids of the selected row drive every
 * SQL statement that writes the return data.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Config;
import com.selbetor.AdminGoods.mycomp.myListChoose;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class frmChooseInvoceForReturn extends javax.swing.JDialog implements
		KeyListener {

	private static final long serialVersionUID = 1L;
	private ConnectDB conn;
	private java.sql.ResultSet rs = null;
	private frmLogo frmLogoLocal;

	private javax.swing.JDialog localdlg;

	LogWriter log;

	public JButton bOk = new JButton("Выбрать");
	public JButton bCancel = new JButton("Отмена");

	/**
	 * The first two columns hold the shop id and the transaction id; oLenColumn hides them, but
	 * the OK handler still reads them from the model at indexes 0 and 1.
	 */
	private Object[] columnNames = { "Идентификатор АЗС", "Идентификатор тр",
			"Номер накладной", "Дата накладной", "Дата создания", };

	private Object[][] rowData = {};
	private javax.swing.table.DefaultTableModel model = new javax.swing.table.DefaultTableModel(
			rowData, columnNames) {
		// Every cell is read-only, so the table only serves for selecting rows.
		public boolean isCellEditable(int rowIndex, int mColIndex) {
			// not to edit row
			return false;
		}
	};
	public JTable tbl = new JTable(model);
	public JScrollPane jsp2 = new JScrollPane(tbl);
	int iUserNum = -1;

	private javax.swing.table.TableColumn column = null;
	/**
	 * One width per column: a zero hides that column but keeps its data in the model.
	 */
	private int[] oLenColumn = { 0, 0, 400, 400,400 };

    private JLabel lblfilter=new JLabel("Фильтр:");
    private JCheckBox cbInCount=new JCheckBox("Выводить накладные с товаром на складе.");
    private JLabel lblfilterArt=new JLabel("Выводить накладные с товаром:");
    private JTextField tffilterArt=new JTextField();
    private JButton btfilterArt=new JButton("...");
	/**
	 * The shop chosen in the constructor, -1 if that choice was cancelled; istoreone is the chosen
	 * store, where -2 means the choice was cancelled.
	 */
	int stshop;
	int istoreone;

	/**
	 * The listener is registered on the dialog itself, so Escape closes it only while the dialog
	 * has key focus.
	 */
	public void keyPressed(KeyEvent e) {

		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			this.dispose();
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * supnum is pasted into the WHERE clause as the supplier id, so it must be numeric text.
	 */
	public frmChooseInvoceForReturn(final frmLogo frmLogoIn, java.awt.Window owner,final String supnum) {

		super(owner, ModalityType.DOCUMENT_MODAL);
		localdlg = this;
		java.awt.Dimension dim = new java.awt.Dimension(550, 510);
		this.setTitle("Выбор накладной для возврата");
		this.setSize(dim);
		// Centres the dialog over its owner; for example, owner x=100 and width 800 give
		// 100+400-275=225.
		this.setLocation(owner.getX() + owner.getWidth() / 2 - (int) dim.getWidth()
				/ 2, owner.getY() + owner.getHeight() / 2
				- (int) dim.getHeight() / 2);
		this.setResizable(true);
		this.setLayout(new FormLayout(
				"5px, 30, fill:0px:grow(1),120px,100px,20px,5px",
				"5px,fill:1px:grow(1),5px,20px,5px,20px,5px,20px,10px,20px,5px"));
		this.addKeyListener(this);
		frmLogoLocal = frmLogoIn;
		conn = frmLogoIn.conn;
		log = frmLogoIn.log;

        frmShopNum tmpShop = new frmShopNum(frmLogoIn, this, false, true);
        stshop = tmpShop.ShowOne(-1);
        // Returning here, before any controls are added, leaves the dialog built but never shown;
        // the store check below works the same way.
        if (stshop==-1){
            return;
        }

        frmInStoreNum tmpStore = new frmInStoreNum(frmLogoIn, owner, stshop, true,"Выберите склад");
        istoreone = tmpStore.Show();
        if (istoreone==-2){
            return;
        }


		bOk.setMargin(new Insets(1, 1, 1, 1));
		bOk.setIcon(Config.icon_ok);
		bCancel.setMargin(new Insets(1, 1, 1, 1));
		bCancel.setIcon(Config.icon_cancel);

		// Applies the widths from oLenColumn, which hides the two id columns.
		for (int i = 0; i < 5; i++) {
			vSetLenght(i);
		}
		bCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		bOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (tbl.getSelectedRow() < 0) {
					JOptionPane.showMessageDialog(null,
							"Не выбрана накладная.", "Ошибка",
							JOptionPane.ERROR_MESSAGE);
					return;
				} else {
					try {
						// Removes this desk's earlier actions before new lines are inserted, so
						// lines from a previous choice are not mixed in.
						conn.ExecAsk("SELECT * FROM gf_do_act_del_all('"
								+ frmLogoIn.iDeskNum + "')");
						// With config flag 120 set to "1", only the stock still held in the chosen
						// store from this invoice is taken. The purchase sum and tax are scaled to
						// that stock. For example, 10 units received with purc_summ 50 and 4 still
						// in stock give count 4 and purc_summ round(50*4/10,2)=20. Articles with
						// no stock are left out.
						if(frmLogoIn.localConf.bConf[120].equals("1")){
							conn.Exec("INSERT INTO gd_actions_adm (id_desk, id_list, count, purc_price, purc_summ, sell_price, tax, date, date_realisation)"+
									"(SELECT "+frmLogoIn.iDeskNum+", d.id_list, max(m2.count), max(d.purc_price), round(max(d.purc_summ*m2.count/d.quantity),2), max(pr.price), round(max(d.tax*m2.count/d.quantity),2), now(), NULL "
									+		"  FROM (SELECT id_list, sum(abs(quantity)) as quantity, max(purc_price) as purc_price,  max(purc_summ) as purc_summ,  max(tax) as tax  "
									+" FROM gj_log_d  WHERE id_shop="+model.getValueAt(tbl.getSelectedRow(),0)+" AND id_tranz="+model.getValueAt(tbl.getSelectedRow(),1)+" GROUP BY id_list) as d, "
								    +	" (SELECT id_list, max(price) as price FROM gd_count GROUP BY id_list) as pr, "
									+	  " (SELECT id_list, sum(count) as count FROM gd_count WHERE id_tranz_income="+model.getValueAt(tbl.getSelectedRow(),1)+" AND id_instore="+istoreone+" GROUP BY id_list) as m2 "
									+   " WHERE d.id_list=pr.id_list AND d.id_list=m2.id_list AND m2.count>0 and d.quantity>0 GROUP BY d.id_list)");
						}else{
							// Otherwise the full invoiced quantity, purchase sum and tax are
							// copied, with no store or stock filter.
							conn.Exec("INSERT INTO gd_actions_adm (id_desk, id_list, count, purc_price, purc_summ, sell_price, tax, date, date_realisation)"+
									"(SELECT "+frmLogoIn.iDeskNum+", d.id_list, max(d.quantity), max(d.purc_price), max(d.purc_summ), max(pr.price), max(d.tax), now(), NULL "
									+		"  FROM (SELECT id_list, sum(abs(quantity)) as quantity, max(purc_price) as purc_price,  max(purc_summ) as purc_summ,  max(tax) as tax  "
									+" FROM gj_log_d  WHERE id_shop="+model.getValueAt(tbl.getSelectedRow(),0)+" AND id_tranz="+model.getValueAt(tbl.getSelectedRow(),1)+" GROUP BY id_list) as d, "
									+	" (SELECT id_list, max(price) as price FROM gd_count GROUP BY id_list) as pr WHERE d.id_list=pr.id_list  GROUP BY d.id_list)");
						}
						// Deleting typ 3 subtypes 1-4 first keeps a repeated OK from leaving
						// duplicate info rows. Subtype 1 then stores the transaction id and
						// subtype 2 the shop id.
						conn.Exec("DELETE FROM gd_actions_adm_info WHERE id_desk="+frmLogoIn.iDeskNum+" AND typ=3 AND sybtyp IN (1,2,3,4) ");
						conn.Exec("INSERT INTO gd_actions_adm_info( id_desk, typ, sybtyp, value, tvalue)"
								+ "	VALUES ("+frmLogoIn.iDeskNum+", 3, 1, '"+model.getValueAt(tbl.getSelectedRow(),1)+"' , null)");
						conn.Exec("INSERT INTO gd_actions_adm_info( id_desk, typ, sybtyp, value, tvalue)"
								+ "	VALUES ("+frmLogoIn.iDeskNum+", 3, 2, '"+model.getValueAt(tbl.getSelectedRow(),0)+"' , null)");
					} catch (java.sql.SQLException ex) {
						log.writeOp(ex.getMessage());
						JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
						return;
					}
					dispose();
				}
			}
		});
		// Starts checked, so the first list shows only invoices with stock in the chosen store.
		cbInCount.setSelected(true);
		btfilterArt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The article picked in the list dialog fills the filter field, and the table is
				// reloaded with it.
				com.selbetor.AdminGoods.mycomp.myListChoose tm = new myListChoose(frmLogoLocal,localdlg);
				tffilterArt.setText(tm.getOneArt());
				refreshlist(frmLogoIn,supnum,stshop);
			}
		});
		// Pressing Enter in the article field reloads the list.
		tffilterArt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshlist(frmLogoIn,supnum,stshop);
			}
		});
		
		cbInCount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshlist(frmLogoIn,supnum,stshop);
			}
		});
		
		this.add(jsp2, new CellConstraints(2, 2, 5, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		this.add(lblfilter, new CellConstraints(2, 4, 5, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		this.add(cbInCount, new CellConstraints(3, 6, 5, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		this.add(lblfilterArt, new CellConstraints(3, 8, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		this.add(tffilterArt, new CellConstraints(4, 8, 2, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		this.add(btfilterArt, new CellConstraints(6, 8, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		
		this.add(bOk, new CellConstraints(4, 10, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		this.add(bCancel, new CellConstraints(5, 10, 2, 1, CellConstraints.FILL,
				CellConstraints.FILL));

		// The first load happens after the layout is built. If it finds no rows, the constructor
		// returns without making the dialog visible.
		refreshlist(frmLogoIn,supnum,stshop);
		if (model.getRowCount()==0){
			return ;
		}
		tbl.setRowSelectionAllowed(true);
		tbl.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		this.setVisible(true);
	}

	private void vSetLenght(int i) {
		// column is a shared field that is overwritten on every call.
		column = tbl.getColumnModel().getColumn(i);
		if (oLenColumn[i] == 0) {
			column.setMaxWidth(0);
			column.setMinWidth(0);
			column.setPreferredWidth(0);
		} else {
			column.setMaxWidth(2147483647);
			column.setMinWidth(15);
			column.setPreferredWidth(oLenColumn[i]);
		}

	}


	
	private void refreshlist(frmLogo frmLogoIn,final String supnum,final int stshop) {

		// quotes doubled so the article text stays inside the SQL literal
		final String artText=tffilterArt.getText().replace("'", "''");
		// artfilter takes effect only inside incfilter, that is, only when the in-stock checkbox
		// is checked.
		final String artfilter=tffilterArt.getText().length()>0?" AND gd_count.id_list=TO_NUMBER('"+artText+"','9999999999999') ":" ";
		// a.t is true only when the current shop equals stshop. So with the checkbox checked,
		// invoices of any other shop never appear; the invoice must also match gd_count rows with
		// positive count in the chosen store.
		final String incfilter=cbInCount.isSelected()?" AND a.t=true AND sj_tranz.trannum=gd_count.id_tranz_income AND gd_count.count>0 AND gd_count.id_instore="+istoreone+" "+artfilter:" ";
		// gj_log_d is joined only when an article is entered; artJoinFilt then keeps invoices that
		// contain that article, parsed with a 13-digit number mask.
		final String artJoin= tffilterArt.getText().length() > 0?" LEFT JOIN gj_log_d ON sj_tranz.id_shop=gj_log_d.id_shop AND sj_tranz.trannum=gj_log_d.id_tranz  ":" ";
		final String artJoinFilt= tffilterArt.getText().length() > 0? " AND gj_log_d.id_list=TO_NUMBER('"+artText+"','9999999999999') ":" ";
		// gd_count is added to FROM only when incfilter refers to it, so both strings must be
		// changed together.
		final String incfilt=cbInCount.isSelected()? " , gd_count ":" ";
		// DISTINCT is needed because the joins with gd_count and gj_log_d can return one row per
		// goods line of the same invoice.
		String query = "WITH a AS (SELECT sf_get_cur_id_shop()="+stshop+" as t) SELECT DISTINCT sj_tranz.id_shop, sj_tranz.trannum,"
				+ "        gj_log_m.document_num, "
				+ "        TO_CHAR(gj_log_m.document_date,'DD/MM/YYYY'), "
				+ "        TO_CHAR(sj_tranz.timebeg,'DD/MM/YYYY')   FROM sj_tranz "+artJoin+", gj_log_m, a "+incfilt
				+ " WHERE sj_tranz.id_shop=gj_log_m.id_shop AND sj_tranz.trannum=gj_log_m.id_tranz "+incfilter+artJoinFilt
				+ "       AND sj_tranz.trantyp=10 AND sj_tranz.id_shop="
				+ stshop + " AND gj_log_m.id_supplier=" + supnum
				+ " ORDER BY sj_tranz.trannum";
		// Clears the selection before the rows are removed, so no selection points at a row that
		// no longer exists.
		tbl.clearSelection();
		while (model.getRowCount() > 0) {
			model.removeRow(0);
		}
		try {
			// Every value is read as a string; the two id columns are later pasted back into SQL
			// text by the OK handler.
			rs = conn.QueryAsk(query);
			while (rs.next()) {
				model.addRow(new Object[] { rs.getString(1), rs.getString(2),
						rs.getString(3), rs.getString(4), rs.getString(5) });
			}
			model.newRowsAdded(new javax.swing.event.TableModelEvent(model));
		} catch (java.sql.SQLException ex) {
			// A query error is only logged; the user sees an empty or partly filled table.
			log.writeErr(ex.getMessage());
		}
		model.newRowsAdded(new javax.swing.event.TableModelEvent(model));	
}
}

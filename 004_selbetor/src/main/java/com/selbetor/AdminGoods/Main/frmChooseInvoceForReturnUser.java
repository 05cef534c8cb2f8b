/*
 * Shows a modal list of transactions for one chosen station, so that one can be picked for a
 * return, and then records that choice for the current desk. The constructor builds the table and
 * buttons, then calls checkinbefore and refreshlist. The dialog is shown only when no return is
 * already recorded for the desk and at least one row loads. The Ok handler reads the selected
 * row's hidden station and transaction ids. It writes the goods lines into gd_actions_adm and the
 * two ids into gd_actions_adm_info. checkinbefore looks for that transaction-id row the next time
 * the dialog opens.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

public class frmChooseInvoceForReturnUser extends JDialog implements KeyListener
{
	private static final long serialVersionUID = 1L;
	
    private ConnectDB conn;
    private ResultSet rs = null;
    LogWriter log;
    
    public JButton bOk = new JButton("Выбрать");
    public JButton bCancel = new JButton("Отмена");
    private Object[] columnNames = {"Идентификатор АЗС", "Идентификатор тр", "Номер чека", "Дата/время чека", "Сумма"};
    private Object[][] rowData = new Object[][]{};
    /**
     * Cells are read-only, so the table serves only for picking a row.
     */
    private DefaultTableModel model = new DefaultTableModel(rowData, columnNames)
    	{
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) 
            {
                return false; 
            };
        };

    public JTable tbl = new JTable(model);
    public JScrollPane jsp2 = new JScrollPane(tbl);
    int iUserNum = -1;
    private TableColumn column = null;
    /**
     * Preferred widths per column; a zero hides columns 0 and 1, while their station and
     * transaction ids stay in the model for the Ok handler.
     */
    private int[] oLenColumn = {0, 0, 400, 400, 400};

	
	/**
	 * Escape closes the dialog without writing anything.
	 */
	public void keyPressed(KeyEvent event) {if(event.getKeyCode() == KeyEvent.VK_ESCAPE){dispose();}}
    public void keyReleased(KeyEvent event) {}
    public void keyTyped(KeyEvent event) {}
	

	public frmChooseInvoceForReturnUser(frmLogo frmLogoIn, Window ownerFrame)//Конструктор
	{
		// DOCUMENT_MODAL blocks the owner's window tree, and setVisible at the end of the
		// constructor does not return until the dialog is disposed.
		super(ownerFrame, "Выбор чека для возврата", Dialog.ModalityType.DOCUMENT_MODAL);
		
        Dimension dlgSize = new Dimension(550, 509);
		setSize(dlgSize);
		// Centres on the owner, e.g. owner x=100, width 1000 gives 100+500-275=325.
		setLocation(ownerFrame.getX() + ownerFrame.getWidth() / 2 - (int) dlgSize.getWidth() / 2,
                ownerFrame.getY() + ownerFrame.getHeight() / 2 - (int) dlgSize.getHeight() / 2);//Расположить диалоговое окно по центру родительского окна
		
		setResizable(true);//Разрешить изменение размеров диалогового окна
        // Columns are a 5px margin, a growing column, two 100px button columns and a margin; the
        // table spans columns 2-4 and the buttons sit in the 20px row 4.
        setLayout(new FormLayout("5px,fill:0px:grow(1),100px,100px,5px",//Задание формы разметки диалогового окна
                  "5px,fill:1px:grow(1),5px,20px,5px"));//по горизонтали и вертикали
        addKeyListener(this);
		
        conn=frmLogoIn.conn;
        log=frmLogoIn.log;
		
		bOk.setMargin(new Insets(1,1,1,1));//Установить отступ пикторграммы от границ кнопки
		bOk.setIcon(Config.icon_ok);
		bCancel.setMargin(new Insets(1,1,1,1));//Установить отступ пикторграммы от границ кнопки
		bCancel.setIcon(Config.icon_cancel);
		
		for(int j=0;j<5;j++)
		{
			vSetLenght(j);
        }
		
        bCancel.addActionListener(new ActionListener()
        	{
                public void actionPerformed(ActionEvent e){dispose();}
			});
        
		bOk.addActionListener(new ActionListener()
			{
		        public void actionPerformed(ActionEvent e)
		        {
		        	// With no row selected, nothing is written and the dialog stays open.
		        	if(tbl.getSelectedRow()<0){JOptionPane.showMessageDialog(null, "Не выбран чек.", "Ошибка", JOptionPane.ERROR_MESSAGE);return;}
		        	try
		        	{
			        	String tbl1="gd_actions_adm";
		                
			        	// Calls gf_do_act_del_all with the desk number before the new lines are
			        	// inserted.
			        	conn.ExecAsk("SELECT * FROM gf_do_act_del_all('"+frmLogoIn.iDeskNum+"')");
			        	
			        	// For each goods item in the chosen receipt, quantities are summed as
			        	// absolute values, so log lines of -2 and -1 give a count of 3. The item
			        	// is joined to its highest price in gd_count, so an item with no gd_count
			        	// row is left out.
			        	String sQuery1="INSERT INTO "+tbl1+" (id_desk, id_list, count, purc_price, purc_summ, sell_price, tax, date, date_realisation)" +
		        		"(SELECT "+frmLogoIn.iDeskNum+", d.id_list, max(d.quantity), max(d.purc_price), max(d.purc_summ), max(pr.price), max(d.tax), now(), NULL " +
		        		"  FROM (SELECT id_list, sum(abs(quantity)) as quantity, max(purc_price) as purc_price,  max(purc_summ) as purc_summ," +
		        		"  max(tax) as tax  FROM gj_log_d  WHERE id_shop="+model.getValueAt(tbl.getSelectedRow(), 0)+" AND id_tranz="+model.getValueAt(tbl.getSelectedRow(), 1)+" GROUP BY id_list) as d," +
		        		" (SELECT id_list, max(price) as price FROM gd_count GROUP BY id_list) as pr" +
		        		" WHERE d.id_list=pr.id_list  GROUP BY d.id_list)";
			        	conn.Exec(sQuery1);
			        	
			        	// Clears earlier info rows 1-4 of type 3, so only the two rows written
			        	// below remain for this desk.
			        	String sQuery2="DELETE FROM gd_actions_adm_info WHERE id_desk="+frmLogoIn.iDeskNum+" AND typ=3 AND sybtyp IN (1,2,3,4) ";
			        	conn.Exec(sQuery2);
			        	
			        	String sQuery3="INSERT INTO gd_actions_adm_info"+
			        	"( id_desk, typ, sybtyp, value, tvalue)" +
			        	" VALUES ("+frmLogoIn.iDeskNum+", 3, 3, '"+model.getValueAt(tbl.getSelectedRow(), 1)+"' , null)";
			        	
			        	// Subtype 3 holds the transaction number; checkinbefore tests for this
			        	// row.
			        	conn.Exec(sQuery3);
			        	String sQuery4="INSERT INTO gd_actions_adm_info" +
			        	"( id_desk, typ, sybtyp, value, tvalue)" +
			        	" VALUES ("+frmLogoIn.iDeskNum+", 3, 4, '"+model.getValueAt(tbl.getSelectedRow(), 0)+"' , null)";
			        	
			        	// Subtype 4 holds the station id.
			        	conn.Exec(sQuery4);
			        	
		        	}
		        	catch(SQLException ex)
		        	{
		        		log.writeOp(ex.getMessage());
		        		JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
		        		// On a database error the message is logged and shown, and the dialog
		        		// stays open.
		        		return;
		        	}
		        	dispose();
		        }
			});
        
        add(jsp2, new CellConstraints(2, 2, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(bOk, new CellConstraints(3, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        add(bCancel, new CellConstraints(4, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		
		// A return already recorded for this desk ends construction before loading, so the dialog
		// never appears.
		if(checkinbefore(frmLogoIn)){return;}
		refreshlist(frmLogoIn);
		// An empty list, including when no station was chosen, also leaves the dialog unshown.
		if(model.getRowCount()==0){return;}
		tbl.setRowSelectionAllowed(true);
		tbl.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		setVisible(true);//Вывезти диалоговое окно на экран
	}
	
	/**
	 * A zero width pins min, max and preferred width to 0 to hide the column; other columns stay
	 * resizable from 15px.
	 */
	private void vSetLenght(int i)
	{
		column = tbl.getColumnModel().getColumn(i);
		if(oLenColumn[i]==0)
		{
        	column.setMaxWidth(0);
        	column.setMinWidth(0);
        	column.setPreferredWidth(0);
        }
        else
        {
       		column.setMaxWidth(Integer.MAX_VALUE);
        	column.setMinWidth(15);
        	column.setPreferredWidth(oLenColumn[i]);
        }
	}
	
	private void refreshlist(frmLogo frmLogoIn)
	{
		// A result of -1 skips loading, so the table stays empty.
		int shop = new frmShopNum(frmLogoIn, this, false, true).ShowOne(-1);
		if(shop == -1) return;
		try
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Joins transactions of type 1 with their receipts for that station, newest
			// transaction number first; the first two columns feed the hidden id columns.
			String sQuery="SELECT sj_tranz.id_shop, sj_tranz.trannum, sj_checks.docnpp, TO_CHAR(sj_checks.timeprn,'DD/MM/YYYY HH24:MI:SS'), sj_checks.summa " +
            "FROM sj_tranz, sj_checks WHERE sj_tranz.id_shop=sj_checks.id_shop AND sj_tranz.trannum=sj_checks.trannum " +
            "AND sj_tranz.trantyp=1 AND sj_tranz.id_shop="+shop+" ORDER BY sj_tranz.trannum desc";
			rs = conn.QueryAsk(sQuery);
			while (rs.next())
        	{
        		
        		model.addRow(new Object[]{rs.getString(1), rs.getString(2), rs.getString(3),rs.getString(4),rs.getString(5),});
        	}
	       	model.newRowsAdded(new TableModelEvent(model));
		}
		catch(SQLException ex)
		{
			// Errors are only logged, so the rows read before the failure stay in the table.
			log.writeErr(ex.getMessage());
		}
		finally
		{
			setCursor(Cursor.getDefaultCursor());
		}
	}
	
	private boolean checkinbefore(frmLogo frmLogoIn)
	{
		try
		{
			// Any subtype-3 info row for this desk counts as a return in progress; a query error
			// is treated as none.
			String b=conn.QueryAsk("SELECT value FROM gd_actions_adm_info WHERE id_desk="+frmLogoIn.iDeskNum+" AND typ=3 AND sybtyp=3 LIMIT 1").next()?"1":"0";
			if(b.compareTo("0")==0){return false;}
		}
		
		catch(SQLException ex)
		{
			log.writeErr(ex.getMessage());
			return false;
		}
		return true;
	}
}

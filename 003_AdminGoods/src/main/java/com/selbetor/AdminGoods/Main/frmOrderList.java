/*
 * Shows a modal list of supplier orders for the current shop and lets the user change an order's
 * status, print it, or load it into the main form. get_list_done fills the upper table from one
 * grouped query, filtered by the status combo box and the search field. Selecting a row runs
 * refresh_bill, which fills the lower table with that order's lines, and then enables only the
 * status menu items that fit the order's current status. Hidden columns 6–9 of the upper model
 * carry the ids that every handler reads back through the row sorter. The shared rs field is
 * overwritten by each query.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.myBrowser;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmOrderList  extends JDialog implements KeyListener {
    private static final long serialVersionUID = 1L;
	 public  ConnectDB conn;
	 /**
	  * Shared by get_list_done, refresh_bill and the m3 handler; each query replaces it, so it
	  * must not be read after another query has run.
	  */
	 private ResultSet rs = null;
	 public  LogWriter log;

	 /**
	  * The order must match the addRow call in get_list_done, which puts query column 10 (the
	  * order total) at index 3.
	  */
	 private Object[] icolumnNames={"Дата создания заказа", "Номер заказа", "Поставщик", "Сумма без НДС", "Статус",
			                 		"Дата поставки", "tr","st","sup","id_shop"};//6 - id tranz, 7 - id status, 8 - id sup, 9 - id shop
	 private Object[][] irowData=new Object[0][];  
	 private DefaultTableModel imodel=new DefaultTableModel(irowData,icolumnNames) {
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int rowIndex, int columnIndex){
		  return false; //This makes all cells read-only
		}
	 };
	 private JTable iLTable=new JTable(imodel);  
	 private JScrollPane iScrollLTable=new JScrollPane(iLTable); 
	 /**
	  * One width per upper column, and the constructor indexes it for every column, so its length
	  * must equal the column count; a zero width makes HideColumn hide that column.
	  */
	 private int[] iLenColumn={  40, 70, 300, 40, 40, 40, 0, 0, 0, 0};  
	 
	 
	 private Object[] oicolumnNames={"Артикул", "Наименование", "Кол-во", "Цена без НДС поставщика"};
	 private Object[][] oirowData=new Object[0][];  
	 private DefaultTableModel omodel=new DefaultTableModel(oirowData,oicolumnNames) {
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int rowIndex, int columnIndex){
		  return false; //This makes all cells read-only
		}
	 };
	 private JTable oLTable=new JTable(omodel);  
	 private JScrollPane oScrollLTable=new JScrollPane(oLTable); 
	 private int[] oLenColumn={  100, 400, 150, 200};  	 
	 private TableColumn column=null;
	 /**
	  * Replaced by Main.iDeskNum in the constructor and passed to the server-side load function in
	  * the m3 handler.
	  */
	 private int DeskNum=100;
	 
	 private  JButton BNext=new JButton("Изменить статус");
	 private  JButton BPrint=new JButton("Печать");
	 private JPopupMenu jpopupprint=new JPopupMenu();
	 private JMenuItem printm1=new JMenuItem("Открыть в Web");
	 private JMenuItem printm2=new JMenuItem("Открыть в Excel");
	 private JPopupMenu jpopuplist=new JPopupMenu();
	 private JMenuItem m1=new JMenuItem("Заказ отправлен");
	 private JMenuItem m2=new JMenuItem("Заказ подтвержден");
	 private JMenuItem m3=new JMenuItem("Заказ получен");
	 private JMenuItem m4=new JMenuItem("Заказ удален");
     //Фильтры
	 private JLabel lblFilter=new JLabel("Фильтр:");
	 /**
	  * get_list_done maps each index of this array to a status filter, so reordering the entries
	  * changes which orders each choice shows.
	  */
	 private String[] ttyp={"Все заказы", "Все активные заказы", "Все не активные заказы", "Новые заказы", "Заказы отправленные",
			                "Заказы подтвержденные", "Заказы полученные", "Заказы удаленные"};
	 private JComboBox IFilter=new JComboBox<>(ttyp);
	 private JLabel lblFind=new JLabel("Поиск:");
	 private JTextField TFFind=new JTextField();
	 private JButton BFind=new JButton("Поиск");
	 
	 @Override
   public void keyPressed(KeyEvent e) {
   	 int key = e.getKeyCode();
        if (key == KeyEvent.VK_ESCAPE) dispose();
	}
	@Override
  	public void keyReleased(KeyEvent e) {
	}
	@Override
  	public void keyTyped(KeyEvent e) {
	}
	
	 /**
	  * Centers the dialog over Main, builds the layout and handlers, loads the list, and then
	  * shows itself. Because the dialog is modal, setVisible blocks until dispose. Example: Main
	  * at x=100 with width 1200 gives x = 100+600-500 = 200.
	  */
	 public frmOrderList(final frmLogo fLogo, final frmMain Main) {
		 	super(Main,"Список заказов",true);
         	Dimension size=new Dimension(1000, 600);
         	setLayout(null);
        	setSize(size); 
        	setLocation(Main.getX()+Main.getWidth()/2-(int)size.getWidth()/2,
            	Main.getY()+Main.getHeight()/2-(int)size.getHeight()/2);   
        	addKeyListener(this);
        	conn=Main.conn; log=Main.log; DeskNum=Main.iDeskNum; 
		  // Seven columns and eleven rows; column 4 absorbs extra width, and rows 6 and 8 (the two
		  // tables) share extra height equally.
		  setLayout( new FormLayout("5px,100px, 200px, fill:1px:grow(1),180px,180px,5px", 
		   	"5px, 20px, 5px, 20px, 5px, 1px:grow(1), 5px, 1px:grow(1), 5px, 20px,5px"));
		  ////////////отображение
		  for (int i=0; i<oLTable.getColumnCount(); i++) HideColumn(oLTable, i, oLenColumn[i]);
		  for (int i=0; i<iLTable.getColumnCount(); i++) HideColumn(iLTable, i, iLenColumn[i]);					

		  // Acts only on the final selection event. It reloads the order lines first, then sets
		  // the status menu from hidden column 7. Status 0 enables all four items, 1 enables
		  // m2–m4, and 2 enables m3–m4; any other status leaves all four disabled. With no
		  // selection it returns before touching the items, so they keep their previous state.
		  iLTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent event) {
						if (!event.getValueIsAdjusting()) {
						  refresh_bill();			  
						  if (iLTable.getSelectedRow()<0) return;
						  m1.setEnabled(false); m2.setEnabled(false); m3.setEnabled(false); m4.setEnabled(false);
						  // convertRowIndexToModel is needed because the user can sort the table,
						  // so view and model row indexes differ; getRowSorter is non-null only
						  // because setAutoCreateRowSorter(true) is set below.
						  if (localfunc.StrToLong((String)imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()), 7))==0) {
							  m1.setEnabled(true); m2.setEnabled(true); m3.setEnabled(true); m4.setEnabled(true);
						     }
						  if (localfunc.StrToLong((String)imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()), 7))==1) {
							   m2.setEnabled(true); m3.setEnabled(true); m4.setEnabled(true);
						     }
						  if (localfunc.StrToLong((String)imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()), 7))==2)  {
							   m3.setEnabled(true); m4.setEnabled(true);
						     }
						  
				         }	
			}});
		    //////События  
		  iLTable.addKeyListener(this); oLTable.addKeyListener(this);
		  // Required by every convertRowIndexToModel call in this class.
		  iLTable.setAutoCreateRowSorter(true);  
		  iLTable.setRowSelectionAllowed(true); iLTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);   
		  oLTable.setRowSelectionAllowed(true); oLTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);   
		  // With auto-resize off, the lower table keeps the widths 100/400/150/200 as given and
		  // scrolls horizontally instead of squeezing them.
		  oLTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				
		  jpopuplist.add(m1); jpopuplist.add(m2); jpopuplist.add(m3); jpopuplist.add(m4);
		  // Opens the status popup just below the button rather than changing a status directly.
		  BNext.addActionListener(new ActionListener(){
			  	   @Override
                   public void actionPerformed(ActionEvent e){
                	  JButton c= (JButton)e.getSource();
                	  jpopuplist.show(c, 0, c.getHeight());
              }});                
		  BNext.addKeyListener(this);
		   
          BPrint.addActionListener(new ActionListener(){
         	 @Override
         	 public void actionPerformed(ActionEvent e){
         		    JButton c= (JButton)e.getSource();
              		jpopupprint.show(c, 0, c.getHeight());
              }});  
          
          jpopupprint.add(printm1); jpopupprint.add(printm2); 
      
          // Builds a report path that repeats the shop id (column 9) as both parts of node and
          // appends ":23" to the transaction id (column 6). The number 23 matches the trantyp that
          // refresh_bill filters on.
          printm1.addActionListener(new ActionListener(){
         	 @Override
         	 public void actionPerformed(ActionEvent e){
            	if (iLTable.getSelectedRow()<0) return;  
            	String id_shop=imodel.getValueAt( iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()), 9).toString();
            	String id_tranz=imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()), 6).toString();
            	new myBrowser(fLogo, "doc/trade/note3/report.cgi?node="+id_shop+":"+id_shop+"&doc="+id_tranz+":23&t=1");//in web
              }});  
          printm2.addActionListener(new ActionListener(){
         	 @Override
         	 public void actionPerformed(ActionEvent e){
              	if (iLTable.getSelectedRow()<0) return;  
            	String id_shop=imodel.getValueAt( iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()), 9).toString();
            	String id_tranz=imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()), 6).toString();
             	new myBrowser(fLogo, "_generic_/excel.cgi?node="+id_shop+":"+id_shop+"&doc="+id_tranz+":23&rep=note3_1");// in excel	
              }});  
          
          // Sets status 1 and stamps dt_sent. The list reloads even when the update fails; the SQL
          // error is only logged.
          m1.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					 if (iLTable.getSelectedRow()<0) return;  
					 if (JOptionPane.showConfirmDialog(null, "Установить статус \"Заказ отправлен\" для выбранного заказа?","Подтверждение" ,JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) return;
					try {
						conn.ExecAsk("UPDATE gd_order_list SET dt_sent=now(), status=1 WHERE id_tranz="+
								imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()), 6));
					} catch (SQLException e1) {log.writeOp(e1.getMessage());}
					get_list_done();
				}});
          // Sets status 2 and stamps dt_sup_commit, then reloads the list the same way.
          m2.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					 if (iLTable.getSelectedRow()<0) return;  
					 if (JOptionPane.showConfirmDialog(null, "Установить статус \"Заказ подтвержден\" для выбранного заказа?","Подтверждение" ,JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) return;
					try {
						conn.ExecAsk("UPDATE gd_order_list SET dt_sup_commit=now(), status=2 WHERE id_tranz="+
								imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()), 6));
					} catch (SQLException e1) {log.writeOp(e1.getMessage());}
					get_list_done();
				}});
          //загружаем приходную
          m3.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {					
					 if (iLTable.getSelectedRow()<0) return;
					 // Stays -1 when the function returns no rows, in which case the supplier loop
					 // matches nothing unless imasSupplier holds -1.
					 long id_supplier=-1;
					 if (JOptionPane.showConfirmDialog(null, "Текущая накладная будет потеряна и открыт заказ на прием, продолжить?","Подтверждение" ,JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) { 
						  try {
								// Passes the transaction id as a quoted text argument, plus the
								// desk number and the current shop id. Columns 3, 4 and 5 of each
								// returned row overwrite the previous ones, so the last row wins.
								rs=conn.QueryAsk("SELECT * FROM uaction.gf_manager_do_act_load_from_done('"+
										imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()), 6)+"',"+DeskNum
										+",sf_get_cur_id_shop()::integer)");
								while(rs.next()) {	
									Main.IName.setText(rs.getString(5));
									Main.Spinner.setValue(rs.getString(4));
									id_supplier=rs.getLong(3);
								  }									
								  // Operation code 10 selects the type and subtype in the main
								  // form; the subtype also depends on whether the shop has local
								  // stock (ShopNum.hasLocal).
								  Main.IType.setSelectedIndex(localfunc.GetTypeFromIdOp(10));
								  Main.ISybType.setSelectedIndex(localfunc.GetSybTypeFromIdOp(10,Main.ShopNum.hasLocal()));
								  // Checks every entry except the last; when several entries
								  // match, the last matching index is selected.
								  for (int i=0; i<Main.imasSupplier.length-1; i++) { if (Main.imasSupplier[i]==id_supplier) Main.IFrom.setSelectedIndex(i);}	
								  // The main bill is refreshed and this dialog closes only on
								  // success; on SQLException the dialog stays open and the error
								  // is logged.
								  Main.bOperationChange=false; JOptionPane.showMessageDialog(null, "Заказ успешно загружен.","", JOptionPane.INFORMATION_MESSAGE );  
								  Main.refresh_bill();  dispose();
								  }catch(SQLException e){log.writeOp(e.getMessage());}//log
					 }
					}});
          m4.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					 if (iLTable.getSelectedRow()<0) return;  
					 // The permission check comes before the confirmation, so a user without
					 // rights is never asked to confirm.
					 if (!fLogo.localConf.isCanDelOrder()) {
						 JOptionPane.showMessageDialog(null, "Отсутствуют права на удаление заказа.", "", JOptionPane.INFORMATION_MESSAGE );
					     return; }
					 if (JOptionPane.showConfirmDialog(null, "Установить статус \"Заказ удален\" для выбранного заказа?","Подтверждение" ,JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) return;
					try {
						// Sets status 4 and stamps dt_done, then reloads the list.
						conn.ExecAsk("UPDATE gd_order_list SET dt_done=now(), status=4 WHERE id_tranz="+
								imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()), 6));
					} catch (SQLException e1) {log.writeOp(e1.getMessage());}
					get_list_done();
				}});
          
          IFilter.addItemListener(new ItemListener() {
        	    @Override
        		public void itemStateChanged(ItemEvent e) {
                  // A selection change also fires a DESELECTED event for the old item; without
                  // this check the list would reload twice.
                  if (e.getStateChange() == ItemEvent.SELECTED) 
                    get_list_done();
        		}});

        	TFFind.addKeyListener(new  KeyListener() {
				  @Override
				  public void keyTyped(KeyEvent evt) {
				  }
				  @Override
				  public void keyReleased(KeyEvent evt) {
				  }
				  @Override
				  public void keyPressed(KeyEvent evt) {
					// Escape clears the text and reloads only when there was text to clear. The
					// field has no dialog key listener, so Escape here never closes the dialog.
					// Enter always reloads.
					int key = evt.getKeyCode();
		            if (key == KeyEvent.VK_ESCAPE) { 
		            	if (TFFind.getText().length()>0)  { TFFind.setText(""); get_list_done();}
		            }   
		            if (key == KeyEvent.VK_ENTER) get_list_done();
				  }});
        	
        	BFind.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
						get_list_done();		}} 
        			);	
        	
		  // Both tables span grid columns 2–6, in the two growing rows 6 and 8.
		  add(iScrollLTable,new CellConstraints(2,6,5,1,CellConstraints.FILL,
			         CellConstraints.FILL));   
		  add(oScrollLTable,new CellConstraints(2,8,5,1,CellConstraints.FILL,
			         CellConstraints.FILL));   
		  add(BPrint,new CellConstraints(5,10,1,1,CellConstraints.FILL, CellConstraints.FILL));  
		  add(BNext,new CellConstraints(6,10,1,1,CellConstraints.FILL, CellConstraints.FILL));  
		  
		  add(lblFilter,new CellConstraints(2,4,1,1,CellConstraints.FILL, CellConstraints.FILL));  
		  add(lblFind,new CellConstraints(2,2,1,1,CellConstraints.FILL, CellConstraints.FILL));  
		  add(TFFind,new CellConstraints(3,2,3,1,CellConstraints.FILL, CellConstraints.FILL));  
		  add(BFind,new CellConstraints(6,2,1,1,CellConstraints.FILL, CellConstraints.FILL)); 
		  add(IFilter,new CellConstraints(3,4,1,1,CellConstraints.FILL, CellConstraints.FILL));  
		  
		  // The list loads before setVisible, because setVisible does not return until the modal
		  // dialog closes.
		  get_list_done();
		  setVisible(true);
	 }
	 
	 /**
	  * Clearing the selection first makes the selection listener empty the order-line table. Each
	  * filter fragment ends in AND, so it can sit directly before the fixed join conditions, and
	  * index 0 adds nothing. Example: filter 1 with search "ab" yields WHERE status IN (0,1,2) AND
	  * (gd_supplier.title LIKE E'%ab%' OR gj_log_m.document_num LIKE E'%ab%') AND
	  * gj_log_m.id_shop=a.id ...
	  */
	 void get_list_done() { iLTable.clearSelection();
	  while( imodel.getRowCount()>0 ) imodel.removeRow(0);
	  while( omodel.getRowCount()>0 ) omodel.removeRow(0);
	  String  tFilter="", tFind="";
	  if (IFilter.getSelectedIndex()==0) tFilter=""; else 
		  if (IFilter.getSelectedIndex()==1) tFilter="status IN (0,1,2) AND"; else
			  if (IFilter.getSelectedIndex()==2) tFilter="status IN (3,4) AND"; else
			   if (IFilter.getSelectedIndex()==3) tFilter="status=0 AND"; else
			    if (IFilter.getSelectedIndex()==4) tFilter="status=1 AND"; else
				if (IFilter.getSelectedIndex()==5) tFilter="status=2 AND"; else
				if (IFilter.getSelectedIndex()==6) tFilter="status=3 AND"; else
				 if (IFilter.getSelectedIndex()==7) tFilter="status=4 AND"; 
	  // backslashes and quotes are doubled so the search text stays inside the SQL escape-string literal
	  String find=TFFind.getText().replace("\\", "\\\\").replace("'", "''");
	  if (find.length()>0) tFind="(gd_supplier.title LIKE E'%"+find+"%' OR gj_log_m.document_num LIKE E'%"+find+"%') AND";
	  try {
		  	// The finally block restores the default cursor whether or not the query fails.
		  	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
			// CTE l yields one row per order line, joined to the supplier's typ 1 local price. The
			// outer query groups back to one row per order and sums price times sum_discount,
			// counting lines without a price as 0, rounded to 2 decimals. The inner join to
			// gj_log_d leaves out orders with no lines. ORDER BY f6 DESC lists the highest
			// transaction ids first.
			rs=conn.QueryAsk("WITH a AS (SELECT sf_get_cur_id_shop() as id),  l AS (SELECT TO_CHAR(gj_log_m.document_date,'DD/MM/YYYY') as f1, gj_log_m.document_num as f2, gd_supplier.title as f3,"+ 
					                             " CASE status WHEN 0 THEN 'Новый заказ' WHEN 1 THEN 'Заказ отправлен' WHEN 2 THEN 'Заказ подтвержден' WHEN 3 THEN 'Заказ получен' WHEN 4 THEN 'Заказ удален'"+ 
							                     "  ELSE '' END as f4, "+
					                                  " CASE WHEN t.tvalue IS NULL THEN '' ELSE t.tvalue END as f5,  "+
					                                   " gd_order_list.id_tranz as f6, gd_order_list.status as f7, gd_supplier.id as f8, a.id as f9, "+
					                                  " gj_log_d.id_list as f10, gj_log_d.sum_discount as f11, gd_supplier.id as f12"+
					                                      " FROM gd_order_list"+
					                               " LEFT JOIN (SELECT trannum, tvalue FROM sj_tranz_addinfo, a WHERE id_shop=a.id AND typ=3 AND sybtyp=6) as t ON gd_order_list.id_tranz=t.trannum "+
					                               " , gj_log_m, gd_supplier, a , gj_log_d "+
							             " WHERE "+tFilter+" "+tFind+" gj_log_m.id_shop=a.id AND gj_log_m.id_tranz=gd_order_list.id_tranz"+
					                           " AND gd_supplier.id=gj_log_m.id_supplier "+
					                           " AND gj_log_d.id_shop=a.id AND gj_log_d.id_tranz=gd_order_list.id_tranz ) SELECT f1, f2, f3, f4, f5, f6, f7, f8, f9, Round(sum(COALESCE(m.value*f11, 0)),2) FROM l "+ 
					                             "  LEFT JOIN gd_supplier_price_local as m ON l.f10=m.id_list AND l.f12=m.id_supplier AND m.typ=1 GROUP BY f1, f2, f3, f4, f5, f6, f7, f8, f9 ORDER BY f6 DESC");
			  while(rs.next()) { 
				  // Query columns 6–9 (transaction, status, supplier and shop ids) go into hidden
				  // model columns 6–9, which the handlers read back.
				  imodel.addRow(new Object[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(10), rs.getString(4), rs.getString(5), 
						                       rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9)});
			   }
		   }catch(SQLException e){log.writeErr(e.getMessage());//log
			   }finally {
				   setCursor(Cursor.getDefaultCursor());  
			}
		   
		  }
     /**
      * Width i of 0 pins the column to zero and blocks resizing; any other i becomes the preferred
      * width, with a minimum of 15 and no maximum. It reuses the shared column field.
      */
     private void HideColumn(JTable L, int CurCol, int i)
     {
         column = L.getColumnModel().getColumn(CurCol);
         if (i==0)
          {
              column.setMaxWidth(0);
              column.setMinWidth(0);
              column.setPreferredWidth(0);
              column.setResizable(false);
          }
          else
          {
           column.setMaxWidth(Integer.MAX_VALUE);
           column.setMinWidth(15);
           column.setPreferredWidth(i);
           column.setResizable(true);
          }
      }	
	  /**
	   * The lines are always emptied first, so a cleared selection leaves the lower table blank.
	   * The query takes the supplier id from hidden column 8 and the transaction id from column 6,
	   * and shows only lines whose transaction has trantyp 23. Quantity is rounded to whole units;
	   * price is rounded to 2 decimals, or shown as an empty string when the supplier has no typ 1
	   * price for the item.
	   */
	  private void refresh_bill() {
	    while( omodel.getRowCount()>0 ) omodel.removeRow(0);	
		if (iLTable.getSelectedRow()<0) return;
		try { rs=conn.QueryAsk("WITH a AS (SELECT sf_get_cur_id_shop() as id), "+ 
               " B AS (SELECT id_list, value FROM gd_supplier_price_local WHERE id_supplier="+
				             imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()), 8)+" AND typ="+1+")"+
		 " SELECT gd_list.id, gd_list.title, Round(gj_log_d.sum_discount,0), CASE WHEN b.value IS NULL THEN '' ELSE Round(b.value,2)::text END "+ 
					" FROM sj_tranz, gj_log_d"+
					     " left JOIN B ON gj_log_d.id_list=b.id_list, gd_list,a"+
					" WHERE gd_list.id=gj_log_d.id_list AND gj_log_d.id_tranz="+
					      imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()), 6)+" AND gj_log_d.id_shop=a.id"+ 
					     " AND  sj_tranz.id_shop=gj_log_d.id_shop AND  sj_tranz.trannum=gj_log_d.id_tranz AND sj_tranz.trantyp=23"+
					" ORDER BY gd_list.id");
			while(rs.next()) {
				omodel.addRow(new Object[] {rs.getString(1),rs.getString(2),rs.getString(3),rs.getString(4)});	}
		}catch(SQLException e){log.writeErr(e.getMessage());}
    } 
}

/*
 * Shows a window that lists supplier specifications from the database and lets the user create,
 * edit and delete them and grant or revoke station (АЗС) access to them. The constructor builds
 * every control, wires the listeners, then calls refresh, which reloads the table, and checkspec,
 * which writes warnings about duplicate specifications into the info area. Selecting a row calls
 * refresh_info, which caches that row's stored values in the list_* fields and appends transfer
 * status to the info area. The Edit button copies that cache into the shared jPAll panel. The
 * create and edit dialogs both submit the pending list_new_* values, which the chooser and date
 * buttons change. The right-click popup passes the selected specification id to other forms or to
 * setAZS and showAZS.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.mycomp.myChooseProprietor;
import com.selbetor.AdminGoods.mycomp.myChooseSup;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.AdminGoods.mycomp.myJTimer;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public  class frmSupplierSpecification {
	
	/**
	 * The index comments are the model column numbers that the getValueAt calls and iLenColumn
	 * rely on, so this order must match the row arrays built in refresh.
	 */
	String[] columnNames = { "Ном.",//0
			 				"Наименование",//1
			 				"Наименование ЮЛ",//2
			 				"Группа АЗС",//3
			 				"Поставщик",//4
			 				"Создание",//5
			 				"Акстивна с",//6
			 				"Активна по",//7
			                "Статус",//8
			                "Последнее изменение",//9
                            "Изменение внес"};//10

/**
 * Starts empty; rows only ever come from refresh.
 */
Object[][] data = {};

/**
 * Read-only model: every cell refuses edits, so all changes go through the dialogs. Column 0
 * reports Long so the row sorter compares ids as numbers (9 before 10, not "10" before "9");
 * refresh stores rs.getLong(1) there to match.
 */
private DefaultTableModel model = new DefaultTableModel(data, columnNames){
public boolean isCellEditable(int row, int columnIndex){return false;}
public Class<?> getColumnClass( int columnIndex ){
switch( columnIndex ){
case 0:
    return Long.class;
default:
    return Object.class;
}
}
};

private JTable jTable = new JTable(model) ;
/**
 * Scratch reference used only by the column-width loop in the constructor.
 */
private TableColumn column = null;
private  JScrollPane JScroll ; 
/**
 * One preferred width per column, indexed like columnNames (11 entries). The width loop reads
 * iLenColumn[i] for every table column, so adding a column needs a width here. A 0 would pin the
 * column to zero width and hide it.
 */
private int[] iLenColumn = {50,100,100,100,100,70,70,70,70,70,70}; 

private JButton jBNew = new JButton("Создать");
private JButton jBEdit = new JButton("Изменить");
private JButton jBDel = new JButton("Удалить");

private myJTextField jTFIndex = new myJTextField(10 , 1);
private myJTextField jTFName = new myJTextField(128 , 0);
/**
 * The item index doubles as the status value: 0 inactive, 1 active. It is sent as getSelectedIndex
 * to the database functions and set from list_uses.
 */
private JComboBox jCBEnable = new JComboBox();



/**
 * Display-only fields (made non-editable below). The values actually submitted are the list_new_*
 * fields, not these texts.
 */
private JTextField jTFProprietor   = new JTextField();
private JTextField jTFsupplier     = new JTextField();
private JTextField jTFDTBeg  = new JTextField();
private JTextField jTFDTEnd = new JTextField();


private JButton btnroprietor = new JButton("...");
private JButton btnSup = new JButton("...");
private JButton btnBeg = new JButton("...");
private JButton btnEnd = new JButton("...");


private JLabel jLIndex   = new JLabel("Номер *");
private JLabel jLName    = new JLabel("Наименование *");
private JLabel jLIEnable = new JLabel("Статус *");
private JLabel jproprietor = new JLabel("Наименование ЮЛ");
private JLabel jsupplier   = new JLabel("Поставщик *");
private JLabel Ldatabeg = new JLabel("Дата активации");
private JLabel Ldataend = new JLabel("Дата окончания");
 


/**
 * Grid of the create/edit panel: label, field and "..." button columns by seven 20px rows, one row
 * per input.
 */
private JPanel jPInsert = new JPanel(new FormLayout(" fill:100px:grow(1), fill:80px:grow(1), 20px"," 20px, 20px, 20px, 20px, 20px, 20px, 20px"));
private JScrollPane jInputT;
private JTextArea JTOut= new JTextArea();

private JLabel lblFind = new JLabel ("Поиск:");
private JTextField tfFind = new JTextField ();
private JButton btFind =  new JButton("Найти");
private JPanel jPAll = new JPanel(new BorderLayout());
private JLabel jText = new JLabel(" ");

private frmLogo frmLogoInLocal; 
/**
 * Connection and log are taken from the frmLogo passed in and shared with the forms opened from
 * the popup.
 */
public ConnectDB conn; 
private ResultSet rs = null;
public LogWriter log;

private JEditorPane ep = new JEditorPane();
 

/**
 * Cache of the stored values of the selected specification, filled by refresh_info. A list_num of
 * -1 means nothing is cached, so the next selection always reloads.
 */
private long	list_num = -1;
private String  list_name = "";
private String  list_id_supplier = "";
/**
 * The list_new_* fields hold pending dialog values. Create resets them, Edit copies them from the
 * cached list_* values, and the chooser and date buttons overwrite them.
 */
private String  list_new_id_supplier = "";
private String  list_supplier_title = "";
private String  list_id_proprietor = "";
private String  list_new_id_proprietor = "";
private String  list_proprietor_title = "";
private String  list_timebeg        = "";
private String  list_new_timebeg    = ""; 
private String  list_timeend        = "";
private String  list_new_timeend    = "";
/**
 * 1 for active, 0 for inactive; used directly as the jCBEnable index.
 */
private int     list_uses;

/**
 * Popup shown on right-click. The last two items are added only when frmLogoIn.Type is 2.
 */
private JPopupMenu jpopup = new JPopupMenu();
private JMenuItem mparams = new JMenuItem("Товар спецификации");
private JMenuItem maddinfo = new JMenuItem("Дополнительная информация");
private JMenuItem msetazs = new JMenuItem("Установить АЗС поставщика");
private JMenuItem mgetazs = new JMenuItem("Отобразить АЗС поставщика");


private JFrame dlg;
private Window ww;


int curpos = 1;
/**
 * When non-empty, this supplier id limits refresh and checkspec to one supplier and pre-fills the
 * supplier on create. txtsup is its display title.
 */
String idsup ="";
String txtsup ="";

/**
 * dlg_ is used only to centre the new window over it.
 */
public frmSupplierSpecification(String idsup, String tsup, frmLogo frmLogoIn, Window dlg_)
{
    // The title includes the supplier id only when one was given.
    dlg = new JFrame((idsup.length()>0)?"Справочник спецификаций поставщика "+idsup:"Справочник спецификаций поставщиков");
    ww=dlg;
    Dimension dlgsize = new Dimension(950,650);
    frmLogoInLocal = frmLogoIn;
    conn = frmLogoIn.conn;
    log = frmLogoIn.log;
    
    this.idsup = idsup;
    this.txtsup =tsup;
    
     // Outer grid: row 2 (growing) holds the table, row 4 the search bar, row 6 the 180px info
     // area, and row 8 the buttons.
     ww.setLayout(new FormLayout (" 5px, 100px, fill:100px:grow(1), 100px, 100px, 100px, 5px", 
	                " 5px, fill:1px:grow(1), 5px, 20px, 5px, 180px, 5px, 20px, 5px"));
     ww.setSize(dlgsize); 					  					                          
     // Centres over the parent. For example, a parent at x=100 with width 1200 gives 100 + 600 -
     // 475 = 225.
     ww.setLocation(dlg_.getX() + dlg_.getWidth() / 2 - (int)dlgsize.getWidth() / 2, 
                    dlg_.getY()+ dlg_.getHeight() / 2 - (int)dlgsize.getHeight()/ 2);
     // klExit is declared later in the source, but field initialisers run before the constructor
     // body, so it is already set here.
     ww.addKeyListener(klExit);
     
	 jPInsert.setSize (300,150);
	 
	 ep.setContentType("text");
	
	
	jBDel.setMargin( new Insets(1,1,1,1) );

	jBDel.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent event) {
			// Delete needs a selected row.
			if (jTable.getSelectedRow() < 0){
				JOptionPane.showMessageDialog(null, "Не выбрана спецификация поставщик из списка.","Ошибка",JOptionPane.ERROR_MESSAGE); 
			}
		    else{
		    	     // The view row is converted to a model index because the row sorter reorders
		    	     // rows. Column 1 is the name shown in the question.
		    	     if (JOptionPane.showConfirmDialog(null,"Вы уверены, что хотите удалить карточку спецификации поставщика '"
		    	    		          +model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 1)+"' ?", 
		    	    			      "Подтверждение", 
		    	    			      JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
		    	    			try {
		    	    				// Passes the id from model column 0 and a fixed '0'. Any
		    	    				// warning text from the connection replaces the success
		    	    				// message.
		    	    				conn.ExecAsk("SELECT * FROM gf_do_sup_specification_del("
		                                + "'"+ model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString() +"'," 
		                                + "'"+ "0"+ "')");
		    	    				String sss=conn.getWarninig();
		    	    				if (sss.length()==0) sss="Карточка успешно удалена.";
		    	    				JOptionPane.showMessageDialog(null, sss,"",JOptionPane.PLAIN_MESSAGE);
		    	    			} catch (SQLException e) {
		    	    				JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
		    	    				log.writeOp(e.getMessage()); 
		    	    			}
		    	    			// Runs after both success and SQL failure, and resets list_num so
		    	    			// the next selection rereads its row.
		    	    			refresh();
		    	    			
		                }
           }
           }
      });
	jBDel.addKeyListener(klExit);
	
	jBNew.setMargin( new Insets(1,1,1,1) );
	
	jBNew.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent event) {
		    // The proposed number comes from getmaxnum. jTFIndex is read-only, so the user cannot
		    // change it.
		    jTFIndex.setText(String.valueOf(getmaxnum()));
		    jTFName.setText("");
		    jCBEnable.setSelectedIndex(1);
		    jTFProprietor.setText("");
		    jTFsupplier.setText("");
		    jTFDTBeg.setText("");
		    jTFDTEnd.setText("");
		    list_new_id_supplier = "";
		    // "-1" is sent when no legal entity is chosen. The supplier stays "" so saving is
		    // blocked until one is picked, unless idsup fills it below.
		    list_new_id_proprietor = "-1";
		    list_new_timebeg = "";
		    list_new_timeend = "";
		    
		    if (idsup.length()>0){
		    	list_new_id_supplier = idsup;
		    	jTFsupplier.setText(tsup);
		    }
		    
		    jText.setText("Создать новую карточку?");
		    // The same jPAll panel is shown again after each validation error or SQL failure, so
		    // typed input is kept. Only a successful call returns. "No" or closing the dialog
		    // leaves the loop without saving.
		    while (JOptionPane.showConfirmDialog(null,	jPAll, "Создание карточки спецификации поставщика", JOptionPane.YES_NO_OPTION) ==JOptionPane.YES_OPTION) {
		    	if (jTFName.getText().length()==0){
		    		JOptionPane.showMessageDialog(null, "Не введено наименование.","Ошибка",JOptionPane.ERROR_MESSAGE);
		    		continue;
		    	}
		    	if (jTFIndex.getText().length()==0){
		    		JOptionPane.showMessageDialog(null, "Не введен номер.","Ошибка",JOptionPane.ERROR_MESSAGE);
		    		continue;
		    	}
		    	if (list_new_id_supplier.equals("")){
		    		JOptionPane.showMessageDialog(null, "Не выбран поставщик","Ошибка",JOptionPane.ERROR_MESSAGE);
		    		continue;
		    	}

		    	try {
		    		// Argument order: number, supplier id, name (single quotes doubled for the SQL
		    		// literal), legal-entity id, begin, end, status index, '0'. The dates go as
		    		// empty strings when none was chosen.
		    		conn.ExecAsk("SELECT * FROM gf_do_sup_specification_add("
		                    + "'"+ jTFIndex.getText()+ "'," 
		                    + "'"+ list_new_id_supplier+ "'," 
		                    + "'"+ jTFName.getText().replace("'", "''")+ "'," 
		                    + "'"+ list_new_id_proprietor+ "'," 
		                    + "'"+ list_new_timebeg+ "'," 
		                    + "'"+ list_new_timeend+ "'," 
		                    + "'"+ jCBEnable.getSelectedIndex() + "'," 
		                    + "'"+ "0"+  "')");	
		    		
		    		
		    		
		    		// An empty warning means plain success. Otherwise the database text is shown
		    		// as is.
		    		String sss=conn.getWarninig();
    				if (sss.length()==0)
    					sss="Карточка успешно создана.";
    				JOptionPane.showMessageDialog(null,sss,
    						"",JOptionPane.PLAIN_MESSAGE);
    				refresh();
    				return;
		    	} catch (SQLException e) {
    				JOptionPane.showMessageDialog(null,
    				e.getMessage(), "Ошибка",
    				JOptionPane.ERROR_MESSAGE);
    				log.writeOp(e.getMessage());
           	             }
		     }
       }
    });
	jBNew.addKeyListener(klExit);
	
	jBEdit.setMargin( new Insets(1,1,1,1) );
	
	jBEdit.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent event) {
			if (jTable.getSelectedRow() < 0){
				JOptionPane.showMessageDialog(null, "Не выбрана спецификация поставщика из списка.","Ошибка",JOptionPane.ERROR_MESSAGE); 
			}
		    else{
		    		 // Fills the dialog from the cache that refresh_info wrote when the row was
		    		 // selected. The pending values start equal to the stored ones, so an
		    		 // unchanged supplier or date is submitted again unchanged.
		    		 jTFIndex.setText(String.valueOf(list_num));
		    		 jTFName.setText(list_name);
				     jCBEnable.setSelectedIndex(list_uses);
				     jTFProprietor.setText(list_proprietor_title);
				     jTFsupplier.setText(list_supplier_title);
				     jTFDTBeg.setText(list_timebeg);
				     jTFDTEnd.setText(list_timeend);
				     list_new_id_supplier=list_id_supplier;
				     list_new_id_proprietor=list_id_proprietor;
				     list_new_timebeg=list_timebeg;
				     list_new_timeend=list_timeend;
				     
				     jText.setText("Сохранить изменения?");
				     // Same retry loop as create: the panel is shown again on validation or SQL
				     // errors, and only success or "No" ends it.
				     while (JOptionPane.showConfirmDialog(null,	jPAll, "Изменение карточки спецификации поставщика", JOptionPane.YES_NO_OPTION) ==JOptionPane.YES_OPTION) {

				    	if (jTFName.getText().length()==0){
				     		JOptionPane.showMessageDialog(null, "Не введено наименование.","Ошибка",JOptionPane.ERROR_MESSAGE);
				     		continue;
				     	}
				     	if (jTFIndex.getText().length()==0){
				     		JOptionPane.showMessageDialog(null, "Не введен номер.","Ошибка",JOptionPane.ERROR_MESSAGE);
				     		continue;
				     	}
				     	if (list_new_id_supplier.equals("")){
				     		JOptionPane.showMessageDialog(null, "Не выбран поставщик","Ошибка",JOptionPane.ERROR_MESSAGE);
				     		continue;
				     	}
		    	
				      	try {
				      		// Uses the same argument order as the add call, with the number from
				      		// the cached list_num identifying the card.
				      		conn.ExecAsk("SELECT * FROM gf_do_sup_specification_change("
		                                    + "'"+ jTFIndex.getText()+ "'," 
		                                    + "'"+ list_new_id_supplier+ "'," 
		                                    + "'"+ jTFName.getText().replace("'", "''")+ "'," 
		                                    + "'"+ list_new_id_proprietor+ "'," 
		                                    + "'"+ list_new_timebeg+ "'," 
		                                    + "'"+ list_new_timeend+ "'," 
		                                    + "'"+ jCBEnable.getSelectedIndex() + "'," 
		                                    + "'"+ "0"+  "')");	
		    			
		    			String sss=conn.getWarninig();
	    				if (sss.length()==0) sss="Карточка успешно изменена.";
	    				JOptionPane.showMessageDialog(null,sss,
	    						"",JOptionPane.PLAIN_MESSAGE);
	    				refresh();
		    			return;
		    			
				      	} catch (SQLException e) {
		    				JOptionPane.showMessageDialog(null,
		    				e.getMessage(), "Ошибка",
		    				JOptionPane.ERROR_MESSAGE);
		    				log.writeOp(e.getMessage());
		           	             }
		      }
        }
    }
 });
    jBEdit.addKeyListener(klExit);
	
	// The begin-date picker has three outcomes. Apply stores the picker value in both the pending
	// field and the display. Reset clears both. Cancel leaves both untouched.
	btnBeg.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent event) {
 
			final JDialog dlgask = new JDialog((JFrame) null, "Дата", Dialog.ModalityType.APPLICATION_MODAL);
			JButton btOK = new JButton("Применить");
			JButton btNo = new JButton("Сбросить");
			JButton btCA = new JButton("Отмена");
			final myJTimer tm  = new  myJTimer();
	        JLabel fla = new JLabel("ЧЧ:ММ  День/Месяц/Год):");
			Dimension dlgsize = new Dimension(350,150);
			
			dlgask.setLayout(new FormLayout (" 5px, fill:0px:grow(1), 100px, 100px, 100px, 5px",
					  "                       5px, 20px, 5px,        20px,      5px,      20px, 5px"));
			dlgask.setSize(dlgsize); 
			dlgask.setLocationRelativeTo(null);
			dlgask.setResizable(false);
			        
			btOK.setMargin(new Insets(1, 1, 1, 1));
			btCA.setMargin(new Insets(1, 1, 1, 1));
			btNo.setMargin(new Insets(1, 1, 1, 1));
			
			// Preloads the picker with the current pending value, if any.
			if(list_new_timebeg.length()>0) {tm.setValue2(list_new_timebeg);}
			
			btOK.addActionListener(new ActionListener() {	
	            public void actionPerformed(ActionEvent event) {

	            	list_new_timebeg=tm.getValue3();
	            	
	            	jTFDTBeg.setText(tm.getValue3());
	            	dlgask.dispose();
	             }
	          });
			
			btNo.addActionListener(new ActionListener() {	
		            public void actionPerformed(ActionEvent event) {
		            	
		            	list_new_timebeg="";
		            	
		            	jTFDTBeg.setText("");
		            	dlgask.dispose();
		                }
		             });
			        
			btCA.addActionListener(new ActionListener() {	
					public void actionPerformed(ActionEvent event) {
						dlgask.dispose();
					}
					});
					
			// Button cells: Cancel in column 3, Reset in 4, Apply in 5.
			dlgask.add(btOK, new CellConstraints(5, 6, 1, 1,CellConstraints.FILL, CellConstraints.FILL));
			dlgask.add(btCA, new CellConstraints(3, 6, 1, 1,CellConstraints.FILL, CellConstraints.FILL));
			dlgask.add(btNo, new CellConstraints(4, 6, 1, 1,CellConstraints.FILL, CellConstraints.FILL));
			dlgask.add(fla, new CellConstraints( 2, 2, 4, 1,CellConstraints.FILL, CellConstraints.FILL));
			dlgask.add(tm, new CellConstraints(2, 4, 4, 1,CellConstraints.FILL, CellConstraints.FILL));
			// The dialog is application-modal, so this call blocks until one of the buttons
			// disposes it.
			dlgask.setVisible(true);
			
	     }
		
	});
	
	// Same picker as btnBeg, but it writes the end-date fields.
	btnEnd.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent event) {
			
			final JDialog dlgask = new JDialog((JFrame) null, "Дата", Dialog.ModalityType.APPLICATION_MODAL);
			JButton btOK = new JButton("Применить");
			JButton btNo = new JButton("Сбросить");
			JButton btCA = new JButton("Отмена");
			final myJTimer tm = new myJTimer();
            JLabel fla = new JLabel("ЧЧ:ММ  День/Месяц/Год):");
			Dimension dlgsize = new Dimension(350,150);
			
			dlgask.setLayout(new FormLayout (" 5px, fill:0px:grow(1), 100px, 100px, 100px, 5px",
                                          "     5px, 20px, 5px,        20px,      5px,      20px, 5px"));
			dlgask.setSize(dlgsize); 
			dlgask.setLocationRelativeTo(null);
			dlgask.setResizable(false);

			btOK.setMargin(new Insets(1, 1, 1, 1));
			btCA.setMargin(new Insets(1, 1, 1, 1));
			btNo.setMargin(new Insets(1, 1, 1, 1));

			
			// Preloads the picker with the pending end date so an existing value can be adjusted.
			if(list_new_timeend.length()>0) {tm.setValue2(list_new_timeend);}
	        
			btOK.addActionListener(new ActionListener() {	
			            public void actionPerformed(ActionEvent event) {

			            	list_new_timeend=tm.getValue3();
			            	jTFDTEnd.setText(tm.getValue3());
			            	dlgask.dispose();
			                }
			             });
			
			btNo.addActionListener(new ActionListener() {	
			            public void actionPerformed(ActionEvent event) {
			            	
			            	list_new_timeend="";
			            	jTFDTEnd.setText("");
	            			dlgask.dispose();
			                }
			             });

	            btCA.addActionListener(new ActionListener() {	
			            public void actionPerformed(ActionEvent event) {
			            	
			                dlgask.dispose();
			                }
			             });
	        
	        dlgask.add(btOK, new CellConstraints(5, 6, 1, 1,CellConstraints.FILL, CellConstraints.FILL));
	        dlgask.add(btCA, new CellConstraints(3, 6, 1, 1,CellConstraints.FILL, CellConstraints.FILL));
	        dlgask.add(btNo, new CellConstraints(4, 6, 1, 1,CellConstraints.FILL, CellConstraints.FILL));
	        dlgask.add(fla, new CellConstraints( 2, 2, 4, 1,CellConstraints.FILL, CellConstraints.FILL));
	        dlgask.add(tm, new CellConstraints(2, 4, 4, 1,CellConstraints.FILL, CellConstraints.FILL));
	        dlgask.setVisible(true);
	 
	     }
	});
	
	
	// Only a positive id from the chooser is taken. Otherwise the previous supplier stays.
	btnSup.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent event) {
			myChooseSup ms = new myChooseSup(frmLogoIn) ; 
			long ss = ms.getVal();
			if (ss>0){
				list_new_id_supplier=String.valueOf(ss);
				jTFsupplier.setText(ms.getName());
			}
	    }
    });
	
	// Any nonzero value from the chooser is taken as the new legal entity.
	btnroprietor.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent event) {
			myChooseProprietor mp = new myChooseProprietor(frmLogoIn) ; 
			int iprop = mp.getVal();
			if (iprop!=0){
				list_new_id_proprietor=String.valueOf(iprop);
				jTFProprietor.setText(mp.getName());
			}
	    }
    });
	
	// Skips intermediate events and events with no selected row. refresh clears the selection and
	// removes rows, and that fires such events.
	jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){ 
    	public void valueChanged(ListSelectionEvent e){
    		if (e.getValueIsAdjusting()) return;
    		if(jTable.getSelectedRow()>-1)
           		 refresh_info();
    }});
	
	jTable.addKeyListener(klExit);
	
	// A zero width would hide the column completely by pinning all three widths to 0.
	for(int i=0; i<jTable.getColumnCount(); i++){
	     column = jTable.getColumnModel().getColumn(i);
	     if(iLenColumn[i] != 0) column.setPreferredWidth(iLenColumn[i]);
	     else{
	        column.setMaxWidth(0);
	        column.setMinWidth(0);
	        column.setPreferredWidth(0);
	      }
	  }
		
	jPInsert.add(jLIndex  ,  new CellConstraints(1 , 1 , 1, 1 , CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jTFIndex ,  new CellConstraints(2 , 1 , 2, 1 , CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jLName   ,  new CellConstraints(1 , 2 , 1, 1 , CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jTFName  ,  new CellConstraints(2 , 2 , 2, 1 , CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(jsupplier ,  new CellConstraints(1 , 3 , 1, 1 , CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(jTFsupplier  ,  new CellConstraints(2 , 3 , 1, 1 , CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(btnSup, new CellConstraints(3 , 3 , 1, 1 , CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(jproprietor ,  new CellConstraints(1 , 4 , 1, 1 , CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(jTFProprietor  ,  new CellConstraints(2 , 4 , 1, 1 , CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(btnroprietor, new CellConstraints(3 , 4 , 1, 1 , CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(Ldatabeg ,  new CellConstraints(1 , 5 , 1, 1 , CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(jTFDTBeg  ,  new CellConstraints(2 , 5 , 1, 1 , CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(btnBeg, new CellConstraints(3 , 5 , 1, 1 , CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(Ldataend ,  new CellConstraints(1 , 6 , 1, 1 , CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(jTFDTEnd  ,  new CellConstraints(2 , 6 , 1, 1 , CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(btnEnd, new CellConstraints(3 , 6 , 1, 1 , CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jLIEnable, new CellConstraints(1 , 7 , 1, 1 , CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jCBEnable, new CellConstraints(2 , 7 , 2, 1 , CellConstraints.FILL, CellConstraints.FILL));
    
    // These fields change only through the choosers and date buttons, or from getmaxnum and the
    // cache.
    jTFIndex.setEditable(false);
    jTFsupplier.setEditable(false);
    jTFProprietor.setEditable(false);
    jTFDTBeg.setEditable(false);
    jTFDTEnd.setEditable(false);
    
    // Disabled so it is display-only. The black disabled-text colour keeps it readable.
    JTOut.setEnabled(false);
	JTOut.setDisabledTextColor(Color.BLACK);
	JTOut.setBackground(new Color(231, 231, 231));
		
	JTOut.addKeyListener(klExit);
	jInputT = new JScrollPane (JTOut);
	jInputT.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
	jInputT.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		
	// Because of the auto sorter, every model access converts the view row with
	// convertRowIndexToModel. Toggling column 0 once sorts ascending by id, so the ORDER BY title
	// in refresh does not decide the displayed order.
	jTable.setAutoCreateRowSorter(true);
	jTable.getRowSorter().toggleSortOrder(0);
	jTable.setRowSelectionAllowed(true);
	jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
	jText.setPreferredSize(new Dimension(0, 24));
    jText.setHorizontalAlignment(SwingConstants.CENTER);
    jText.setVerticalAlignment(SwingConstants.CENTER);
    jPAll.add(jText, BorderLayout.SOUTH) ;
	jPAll.add(jPInsert, BorderLayout.CENTER);
  
    mparams.addActionListener(new ActionListener() { 
    public void actionPerformed(ActionEvent e) {
          // Opens the specification's goods form for the selected id from model column 0.
          new frmSupplierSpecificationInputParam(frmLogoInLocal,
		    		ww,
		    		model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
    	  }});
    jpopup.add(mparams);
    
    maddinfo.addActionListener(new ActionListener() { 
    public void actionPerformed(ActionEvent e) {
          // Opens the additional-information form for the selected id.
          new frmSupplierSpecificationInputConf(frmLogoInLocal,
		    		ww,
		    		model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
    	  }});
    jpopup.add(maddinfo);

    // The station items exist only for this login type. mgetazs is still referenced in the mouse
    // handler, but it is never shown otherwise.
    if (frmLogoIn.Type==2)
        { 
         jpopup.addSeparator();
         
         msetazs.addActionListener(new ActionListener() { 
           public void actionPerformed(ActionEvent e) {
               setAZS(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString(), frmLogoIn);
       	  }});
         jpopup.add(msetazs);

         
         mgetazs.addActionListener(new ActionListener() { 
           public void actionPerformed(ActionEvent e) {
             showAZS(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
       	  }});
         jpopup.add(mgetazs);

        }
    
    // Any non-primary button selects the row under the pointer and then shows the popup.
    jTable.addMouseListener( new MouseAdapter(){ 
    	public void mousePressed(MouseEvent e){
    		if( !(e.getButton()==MouseEvent.BUTTON1) && e.getID()==MouseEvent.MOUSE_PRESSED ) {
    			    // Integer division of the y pixel by the row height gives the view row. For
    			    // example, y=47 with height 16 gives row 2.
    			    int row = Math.round(e.getY()/jTable.getRowHeight());
                    jTable.setRowSelectionInterval(row,row);
                    if (jTable.getSelectedRowCount()>0)
                    	{  
                    	// The table uses single selection and setRowSelectionInterval(row,row), so
                    	// the count here is 1.
                    	mgetazs.setEnabled(jTable.getSelectedRowCount()==1);
                    	jpopup.show(jTable, e.getX(), e.getY());
                    	}
                    }
    	}});
    
	ww.add(jBNew, new CellConstraints(4 , 8 , 1, 1,CellConstraints.FILL, CellConstraints.FILL));
	ww.add(jBEdit, new CellConstraints(5 , 8 , 1, 1,CellConstraints.FILL, CellConstraints.FILL));
	ww.add(jBDel, new CellConstraints(6 , 8 , 1, 1,CellConstraints.FILL, CellConstraints.FILL));
	ww.add(jInputT, new CellConstraints( 2, 6 , 5, 1,CellConstraints.FILL, CellConstraints.FILL));
	jCBEnable.addItem("Не активный");
    jCBEnable.addItem("Активный");
    jCBEnable.setSelectedIndex(1);
	JScroll = new JScrollPane(jTable);
	ww.add(JScroll,new CellConstraints(2, 2, 5, 1,CellConstraints.FILL, CellConstraints.FILL));
	lblFind.addKeyListener (klExit);
	ww.add(lblFind,  new CellConstraints( 2 , 4 , 1, 1 , CellConstraints.FILL, CellConstraints.FILL));
	// In the search field, ESC closes the window when the field is empty and otherwise clears it
	// and reloads. Enter reloads using the text as the filter.
	tfFind.addKeyListener (new KeyListener (){public void keyTyped(KeyEvent ke){}
		public  void keyReleased(KeyEvent ke){}
		public  void keyPressed(KeyEvent ke){
			int iCode = ke.getKeyCode();
	        if (iCode == KeyEvent.VK_ESCAPE){
	        	if (tfFind.getText().equals("")){
	        	ww.dispose();
	        }else{tfFind.setText("");refresh();}}
	        if (iCode == KeyEvent.VK_ENTER)
	        {refresh();}}
	});
	ww.add (tfFind, new CellConstraints( 3 , 4 , 3, 1 , CellConstraints.FILL, CellConstraints.FILL));
	btFind.addActionListener(new ActionListener() { 
        public void actionPerformed(ActionEvent event) {
        	
        	
	           refresh();}
		});
	btFind.addKeyListener(klExit);
	ww.add (btFind, new CellConstraints( 6 , 4 , 1, 1 , CellConstraints.FILL, CellConstraints.FILL));
	
	// All three edit buttons follow the same permission flag, index 6.
	jBNew.setEnabled(frmLogoIn.localConf.bMakeChange[6]);
	jBEdit.setEnabled(frmLogoIn.localConf.bMakeChange[6]);
	jBDel.setEnabled(frmLogoIn.localConf.bMakeChange[6]);
	
     // refresh must run before checkspec. refresh sets the info area to " ", which would erase
     // checkspec's warnings if the order were reversed.
     refresh();
     checkspec();
     ww.setVisible(true);
 }
	
	
private void refresh()
{  
	String sup_ss = "";
	// Clearing first keeps refresh_info from being called for rows that are being removed.
	jTable.clearSelection();
	while(model.getRowCount()>0)
			model.removeRow(0);
		try {
			ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// A keeps each specification's newest history entry with typ>=10, because DISTINCT ON
			// keeps the first row per id under timeop DESC. A2 keeps the oldest under ascending
			// order. The LEFT JOINs keep specifications without history, which get '-' and ''.
			// idsup becomes a quoted argument or NULL, and the search text has its quotes doubled.
			String qq = 
			    "WITH A AS (SELECT DISTINCT ON (id_specification) id_specification, TO_CHAR(timeop,'YYYY-MM-DD HH24:MI') as t, username "+
			    " FROM gd_supplier_history  WHERE typ>=10 "+
			    " ORDER BY id_specification, timeop DESC), "+
			    " A2 AS (SELECT DISTINCT ON (id_specification) id_specification, TO_CHAR(timeop,'YYYY-MM-DD HH24:MI') as t, username "+
			    " FROM gd_supplier_history  WHERE typ>=10 "+
			    " ORDER BY id_specification, timeop)"+
			    "SELECT id_o, title_o, id_proprietor_o, proprietor_title_o, list_access_o, id_supplier_o, supplier_title_o, timebeg_o, timeend_o, showing_o, COALESCE(A.username,'-'), COALESCE(A.t,''), COALESCE(A2.t,'') "+
			    "  FROM gf_get_sup_specification_list("+((idsup.length()>0)?"'"+idsup+"'":"NULL")+",'"+tfFind.getText().replace("'", "''")+"') as t "+
			    " LEFT JOIN A ON id_o=A.id_specification "+
			    " LEFT JOIN A2 ON id_o=A2.id_specification "+ 
	            " ORDER BY title_o";
			rs= conn.QueryAsk(qq);
			while (rs.next()) {
				// Result-to-table mapping: table column 2 is result 4, 3 is 5, 4 is 7, 5 is 13
				// (oldest history time), 6 and 7 are 8 and 9, 8 is showing as text, 9 is 12
				// (newest time), and 10 is 11 (username).
				model.addRow(new Object[] {rs.getLong(1),   //ид
					               rs.getString(2),         //Наименование
					               rs.getString(4),         //Наименование ЮЛ
					               rs.getString(5),         //Отображение АЗС
					               rs.getString(7),         //Поставщик
						           rs.getString(13),        //Создание
						           rs.getString(8),         //Активна с
						           rs.getString(9),         //Активна по
						           (rs.getBoolean(10)?"Активный":"Не активный"), //Статус
					               rs.getString(12),        //Последнее изменение
					               rs.getString(11)});      //Кем
				
				           // Builds one "id title" line per row for ep.
				           sup_ss=sup_ss+rs.getString(1)+" "+rs.getString(2)+"\n";
			              }
				} 
			catch (SQLException e) 
			{
				// SQL errors are only logged. The table keeps whatever rows were loaded before the
				// error.
				log.writeErr(e.getMessage());
		    }finally{		
		    	ww.setCursor(Cursor.getDefaultCursor());
		       }
		 ep.setText(sup_ss);
         model.newRowsAdded(new TableModelEvent(model)); // notify
         
         JTOut.setText(" ");
      
         // Invalidates the cache so reselecting even the same id rereads it.
         list_num = -1;
         
		
}
	

/**
 * Warns about stations that have more than one visible, undeleted specification of the same
 * supplier. It writes the result only to the info area.
 */
private void checkspec()
{  
	String rstr= "";

		try {
			ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// A selects the specifications in scope. B selects their access rows. B1 unions direct
			// station grants (id_shop>=0) with stations expanded from granted groups
			// (id_matrix>=0). B2 removes duplicate (specification, station) pairs, so a station
			// reached both directly and through a group counts once. R counts specifications per
			// supplier and station. For example, supplier 5 with specifications 11 and 12 both
			// reaching station 300 gives c=2, and that produces one warning line.
			String qq=
					  "WITH A AS (SELECT id_supplier, id_specification "+
					  "    FROM gd_supplier_specification "+
					  "   WHERE "+((idsup.length()>0)?"id_supplier='"+idsup+"'":"true")+" "+
					  "     AND showing=true "+
					  "     AND full_del=false),    "+
					  ""+
					  "   B AS (SELECT s.id_specification, s.id_shop, s.id_matrix "+
					  "    FROM A, gd_supplier_specification_access as s "+
					  "   WHERE A.id_specification=s.id_specification), "+ 
					  ""+
					  "    B1 AS (SELECT B.id_specification, B.id_shop "+
					  "    FROM B "+
					  "   WHERE B.id_shop>=0 "+
					  "         "+
					  "       UNION "+
					  "       "+
					  "      SELECT B.id_specification, sd_group_ident_list.id_shop "+
					  "        FROM B, sd_group_ident_list "+
					  "       WHERE B.id_matrix>=0 "+
					  "         AND B.id_matrix=sd_group_ident_list.id_group_ident "+
					  " ),  "+ 
					  "    B2 AS (SELECT DISTINCT id_specification, id_shop "+
					  "    FROM B1),   "+
					  ""+
					  "    R AS (SELECT A.id_supplier, B2.id_shop, count(*) as c "+
					  "    FROM A, B2 "+
					  "   WHERE A.id_specification = B2.id_specification "+
					  "GROUP BY A.id_supplier, B2.id_shop) "+
					  ""+
					  "SELECT id_supplier, id_shop "+
					  "  FROM R "+
					  " WHERE c>1";
			rs= conn.QueryAsk(qq);
			while (rs.next()) 
		   {
				           rstr=rstr+"У поставщика "+rs.getString(1)+" для АЗС "+rs.getString(2)+
				           " указано более одной спецификации.\n";
			}
			} 
			catch (SQLException e) 
			{
				log.writeErr(e.getMessage());
		    }finally{		
		    	ww.setCursor(Cursor.getDefaultCursor());
		       }
		    
		 // Writes only when there are warnings. Otherwise the " " set by refresh stays.
		 if(rstr.length()>0)
			    JTOut.setText("Внимание:\n"+rstr);
         
         list_num = -1;
         
		
}
	
/**
 * Returns the highest id plus 1 (for example, 41 gives 42). It returns 1 when the table is empty
 * or the query fails.
 */
private int getmaxnum(){ int nn = 1;
                    try {
                         rs= conn.QueryAsk("SELECT id_specification+1 FROM gd_supplier_specification ORDER BY id_specification DESC LIMIT 1;");
			             while (rs.next()) 
				          {
				           nn = rs.getInt(1);
				          }
			           } 
			           catch (SQLException e) {
				       log.writeErr(e.getMessage());
			          };
		return nn;	               
    }



/**
 * Skips all work when the selected id equals the cached list_num, so reselecting the same row does
 * not query again. lastupdate stays -1 unless a row is found.
 */
private void refresh_info() 
{  long lastupdate=-1;
	if(list_num != func.StrToInt(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString()))
	   {
	     try  
		   {
		   // A holds the newest history entry's num_modification for this id. It is inner-joined
		   // with the function row, so a specification with no typ>=10 history returns no row, and
		   // the cache and info text are left as they were.
		   rs= conn.QueryAsk(
				               "WITH A AS (SELECT DISTINCT ON (id_specification) id_specification, num_modification "+
				               "                        FROM gd_supplier_history "+
				               "                       WHERE typ>=10 "+
				               "                         AND id_specification = "+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString()+
                               "                      ORDER BY id_specification, timeop DESC)"+ 
                               "SELECT t.*, A.num_modification "+
			                   " FROM gf_get_sup_specification_list(" + "NULL" + ", '') as t, A "+ 
                               " WHERE id_o="+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString()+" AND t.id_o=A.id_specification");
		   if (rs.next())
		   {
			  // t.* is read by position, so these indexes follow the function's output column
			  // order, with num_modification appended after it.
			  list_num                = rs.getLong(1);
              list_name               = rs.getString(2);
              list_id_supplier        = rs.getString(3);
              list_supplier_title     = rs.getString(4);
              list_id_proprietor      = rs.getString(5);
              list_proprietor_title   = rs.getString(6);
              list_timebeg            = rs.getString(8);
              list_timeend            = rs.getString(9);
              // Converts the active flag to the combo index used by Edit.
              list_uses               = rs.getBoolean(10)?1:0;
              lastupdate=rs.getLong(11);
              JTOut.setText("Наименование: "+ list_name+
                    "\nПоставщик: "+ list_supplier_title+"\n");
              
    	   }
    	 
    	   // Lists type-2 stations whose transferred modification number is below lastupdate,
    	   // counting a missing transfer row as 0. These are the stations that have not received
    	   // the latest change. noshop adds the heading once, before the first row.
    	   if (frmLogoInLocal.localConf.bHaveSubAZS)
    	   { 
    		   rs= conn.QueryAsk(
    		   "SELECT sd_ident.id, sd_ident.doc_num, sd_ident.title "+ 
               " FROM sd_ident LEFT JOIN uremote.sd_transfer_code as t "+
               "   ON sd_ident.id=t.id_shop "+
    		   "WHERE id_shop_type=2 AND deleted=false AND COALESCE(t.num_modification,0) < "+lastupdate+
    		   " ORDER BY sd_ident.title, sd_ident.doc_num");
    		   boolean noshop=true;
    		   while (rs.next())
    		   {if (noshop)
    			   {JTOut.setText(JTOut.getText()+"\nПоследнее изменение не передано:\n");
    			    noshop=false;
    			   }
    			        JTOut.setText(JTOut.getText()+rs.getString(3)+" "+rs.getString(2)+"(id:"+rs.getString(1)+")\n");}
    	   }
    	   
    	   
    	  // For each undeleted type-9 station whose typ 15 setting is missing or '0', B takes the
    	  // earliest transfer time with num_modification >= lastupdate. Stations without one show
    	  // 'Не передано'. auto adds the heading once.
    	  if (frmLogoInLocal.localConf.bHaveAutoOrder)
    	   { 
    		   boolean auto=true;
    		   rs= conn.QueryAsk(
    		   "WITH A AS (SELECT id, title "+
               "              FROM sd_ident LEFT JOIN uremote.sd_remote_conf as f "+
               "                ON sd_ident.id=f.id_shop AND f.typ=15 "+
               "             WHERE id_shop_type=9 "+
               "               AND deleted=false "+
               "               AND COALESCE(f.tvalue,'0')='0'"+
               "    ),  "+
               "     B AS (SELECT DISTINCT ON (A.id) A.id, TO_CHAR(timeop,'YYYY.MM.DD HH24:MI') as t "+
               "             FROM A, uremote.sj_transfer_code as t "+
               "            WHERE A.id=t.id_shop AND num_modification>="+lastupdate+
               "            ORDER BY A.id, t.timeop) SELECT A.title, COALESCE(B.t, 'Не передано' ) "+
               " FROM A LEFT JOIN B ON A.id=B.id");
    		 
    		   while (rs.next())
    		   {if (auto)
    			   {JTOut.setText(JTOut.getText()+"\nВыгрузка в систему автозаказа:\n");
    			    auto=false;
    			   }
    			   JTOut.setText(JTOut.getText()+rs.getString(1)+" "+rs.getString(2)+"\n");
    		   }
    	   }
    	  
    	   // Moves the view back to the top after the appends.
    	   JTOut.setCaretPosition(0);
    	   
	   }
	   catch (SQLException e) {
	    // Only logs the error. Cache fields already assigned before the failure keep their new
	    // values.
	    log.writeErr(e.getMessage());
      };
	  
	}
}


/**
 * Shows a document-modal dialog listing the groups and the individual stations that have access to
 * specification iii, as an HTML label.
 */
private void showAZS(String iii){
JDialog dlgparamshow = new JDialog(ww,"Список АЗС спецификации поставщика", Dialog.ModalityType.DOCUMENT_MODAL);
// With no layout manager, each component is placed by setBounds.
dlgparamshow.setLayout(null);
dlgparamshow.setSize(new Dimension(600,500));
dlgparamshow.setResizable(false);
dlgparamshow.setLocation(ww.getX() + ww.getWidth() / 2 - (int)dlgparamshow.getWidth() / 2, 
		      ww.getY()+ ww.getHeight() / 2 - (int)dlgparamshow.getHeight()/ 2);
JLabel text_param = new JLabel();
text_param.setVerticalAlignment(SwingConstants.TOP);
JScrollPane JScrollU = new JScrollPane(text_param);
JScrollU.setBounds(new Rectangle(10, 10, 580,430));
JScrollU.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
JScrollU.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
JButton btnEnd = new JButton("Закрыть");
btnEnd.setBounds(new Rectangle(490,447, 100, 20));

btnEnd.addActionListener(new ActionListener() 
{ 
public void actionPerformed(ActionEvent event) {
                     dlgparamshow.dispose(); }});
dlgparamshow.add(btnEnd);
boolean mm;
	
// This default text stays only if both queries return nothing. The first row found resets the
// label to a fresh "<html>" through the ls flag.
text_param.setText(text_param.getText()+"<html>Доступно всем АЗС.</html>");
	
		 try {
 	     mm=true;
    	 boolean ls=true;
		 // Group grants are access rows with id_shop -1 and a real id_matrix.
		 rs= conn.QueryAsk("SELECT t0.title "+
				            "FROM sd_group_ident AS t0, gd_supplier_specification_access as t1 "+
                            "WHERE t1.id_specification="+iii+" AND t1.id_shop=(-1) AND t1.id_matrix!=(-1) "+
                            "AND t0.id=t1.id_matrix ORDER BY t0.id");
		 while (rs.next())
	   	    {
		     // mm opens the section header and table before the first row, and the table is closed
		     // only if it was opened.
		     if (mm){
		    	if (ls){text_param.setText("<html>");;ls=false;}
		    	 text_param.setText(text_param.getText()+"<div>Для группы АЗС: </div><br/><table>");mm=false;}
		    		
                       text_param.setText(text_param.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");
             }
		     if (!mm){text_param.setText(text_param.getText()+"</table><br/><br/>");}
		     
		     mm=true;
		  
		     // Direct station grants are access rows with a real id_shop and id_matrix -1.
		     rs= conn.QueryAsk("SELECT t0.title||' '||t0.doc_num "+
                    "FROM sd_ident AS t0, gd_supplier_specification_access as t1 "+
                    "WHERE t1.id_specification="+iii+" AND t1.id_shop!=(-1) AND t1.id_matrix=(-1) "+
                    "AND t0.id=t1.id_shop ORDER BY t0.id");
		  
		  
		  while (rs.next())
		    { if (mm){
		    	if (ls){text_param.setText("<html>");ls=false;}
		    	 text_param.setText(text_param.getText()+"<div>Для АЗС: </div><br/><table>");mm=false;}
		    		 
                   text_param.setText(text_param.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");
      	         }
		  if (!mm){text_param.setText(text_param.getText()+"</table><br/><br/>");} 
		
		 
	    }catch (SQLException e) {  
	    	      log.writeErr(e.getMessage());
	           } 
	     
         text_param.setText(text_param.getText()+"</html>");
   
         dlgparamshow.add(JScrollU);
         dlgparamshow.setVisible(true);

 } 
 


    /**
     * Applies a grant or revoke to each selected specification. The user first picks targets:
     * stations or groups when bConf[79] is "2", and stations only otherwise. A null from
     * frmShopNum cancels. s holds the station list, s2 the group list, and s3 the names for the
     * dialog title.
     */
    void setAZS(String ss, frmLogo frmLogoIn){
    	String s = "";
      	String s2 = "";
      	String s3 = "";
        
        
        if (frmLogoIn.localConf.bConf[79].equals("2"))
        {
        ButtonGroup sdButtonGroup = new ButtonGroup();
 	    JRadioButton sdRButton1 = new JRadioButton("Выбранные АЗС");
 	    JRadioButton sdRButton2 = new JRadioButton("Выбранные группы АЗС");
 	    
        sdButtonGroup.add(sdRButton1);
        sdButtonGroup.add(sdRButton2);
 
        JPanel p = new JPanel();
        p.setLayout(new GridLayout(2, 1));
        p.add(sdRButton1);
        p.add(sdRButton2);
        sdRButton1.setSelected(true);
        if (JOptionPane.showConfirmDialog(null, p, 
	                    "Изменение АЗС спецификации поставщика" , JOptionPane.YES_NO_OPTION) ==JOptionPane.YES_OPTION)
             {    
        	  if (sdRButton1.isSelected()) {  
                  frmShopNum Fss = new frmShopNum(frmLogoIn, ww			 , false, false);
                  s = Fss.Show(2);
                  if (s == null) return;
                  s3=Fss.getNameList();
              }
        	  
        	  if (sdRButton2.isSelected()) {
                  frmShopNum Fss = new frmShopNum(frmLogoIn, ww			 , true, false);
                  s2 = Fss.ShowGroup2(2);
                  if (s2 == null)  return;
                  s3=Fss.getNameList(); 
              }
        	  
             }else return;
        }else {
            frmShopNum Fss = new frmShopNum(frmLogoIn, ww     , false, false);
         	s = Fss.Show(2);
         	if (s==null) return ;
         	s3=Fss.getNameList();
            }
               
        	  
        ButtonGroup sdButtonGroup1 = new ButtonGroup();
  	    JRadioButton sdRButton11 = new JRadioButton("Дать доступ");
  	    JRadioButton sdRButton12 = new JRadioButton("Отменить доступ");
  	    
        sdButtonGroup1.add(sdRButton11);
        sdButtonGroup1.add(sdRButton12);
  
        JPanel p1 = new JPanel();
        p1.setLayout(new GridLayout(2, 1));
        p1.add(sdRButton11);
        p1.add(sdRButton12);
        sdRButton11.setSelected(true);
        
        if (JOptionPane.showConfirmDialog(null, p1, 
	                    "Изменение АЗС спецификации поставщика "+s3, 
	                    JOptionPane.YES_NO_OPTION) ==JOptionPane.YES_OPTION) {
        	
        	// "1" grants access and "0" revokes it.
        	String ss2= "1";
        	
             if (sdRButton11.isSelected()) ss2="1";
             if (sdRButton12.isSelected()) ss2="0"; 
             
             
             // Whichever list was not chosen goes as SQL null. s and s2 are inserted without
             // quotes, so their text enters the call as frmShopNum returned it.
             if (s2.length()==0) s2="null";
            
             if (s.length()==0) s="null";
             
             // Walks the selected rows from last to first. sbiki keeps only the warning from the
             // last call, which belongs to the first selected row.
             int skolko = jTable.getSelectedRowCount();
              
             String sbiki="";
             
             while (skolko>0)
        	  {
        	   skolko=skolko-1;
        	   
             try {
        	 
        		 conn.ExecAsk("SELECT * FROM gf_do_sup_specification_access_change("+
        		                 "'"+ model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRows()[skolko]), 0).toString() + "'"+     
        		                 ", '"+ ss2+"'"+
        		                 ","+ s+" "  +
        		                 ","+ s2+" "  +
        		                 ",'0')");
                 sbiki = conn.getWarninig();
               } catch (SQLException ee) {
            
            	   // On an SQL error the message is shown and the method returns without
            	   // refreshing.
            	   JOptionPane.showMessageDialog( 
           					null,ee.getMessage(), "", JOptionPane.PLAIN_MESSAGE);
           			
           			log.writeOp(ee.getMessage());
            	  return;
        	   }
             };
      if (sbiki.length()==0)  sbiki="Данные сохранены.";
           		
          JOptionPane.showMessageDialog(null, sbiki,"", JOptionPane.PLAIN_MESSAGE);
		  refresh();	
            
           }
        }

  /**
   * Shared ESC handler that closes the whole window from any control it is attached to.
   */
  KeyListener klExit = new KeyListener() {
    public void keyPressed(KeyEvent ke) {
      if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) { ww.dispose(); }
    }

    @Override
    public void keyReleased(KeyEvent arg0) {
    }

    @Override
    public void keyTyped(KeyEvent arg0) {

    }

  };

}

/*
 * Shows the stores from the database in a sortable table, with buttons to create, edit and delete
 * a card, a search field, a filter menu and a right-click menu. The constructor wires every widget
 * and then calls refresh. refresh empties the model and refills it from gf_get_str_list, using the
 * search text and the SQL fragment held in filter. Selecting a row runs refresh_info, which caches
 * that store in the list_* fields that the edit button later reads. radiofn rebuilds filter from
 * the menu, and setAZS and showAZS change and list the rows of gd_store_access for the selected
 * store.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.mycomp.myJTextField;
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
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmStore {
	/**
	 * Headers for the 11 model columns; refresh adds values in this order, except that it puts
	 * query column 11 (time) under "Последнее изменение" and column 10 (user) under "Изменение
	 * внес".
	 */
	String col[] = {"Ном.","Наименование","Адрес","КПП","Gln","Наименование ЮЛ","ИНН ЮЛ","КПП ЮЛ","Статус","Последнее изменение","Изменение внес"};
    Object row[][]=new Object[0][];    
    /**
     * Cells are read-only. Column 0 reports Long so the auto row sorter compares store numbers as
     * numbers, e.g. 10 sorts after 9 rather than between 1 and 2.
     */
    private DefaultTableModel model=new DefaultTableModel(row,col) {
        @Override
        public boolean isCellEditable(int row, int column) {
           return false;
        }
        @Override
        public Class<?> getColumnClass(int columnIndex) { 
            switch (columnIndex) {
            	case 0 : return Long.class;
            	default :return Object.class;
        	}
        }    
     };  
	 private JTable jTable = new JTable(model);
     private TableColumn column = null; 
     private JScrollPane JScroll;
     /**
      * Preferred widths per column, used when localConf.tablemax is set; a 0 entry hides that
      * column by forcing its min, max and preferred widths to 0.
      */
     private int iLenColumn1[]={50,100,100,70,70,70,70,70,70,100,100};
     /**
      * Compact widths used otherwise: only the number, name, address and status columns get a
      * width, and the zeros hide the other seven.
      */
     private int iLenColumn2[]={20,100,100,0,0,0,0,0,30,0,0};
 
     private JButton jBNew = new JButton("Создать");
     private JButton jBDel = new JButton("Удалить");
     private JButton jBEdit = new JButton("Изменить");
     private myJTextField jTFName = new myJTextField(39, 0);
     private myJTextField jTFIndex = new myJTextField(5, 1);
     private myJTextField jTFAddress = new myJTextField(1023, 0);
     private myJTextField jTFphone = new myJTextField(1023, 0);
     private myJTextField jTFextra = new myJTextField(1023, 0);
     /**
      * Items are added in the constructor as index 0 "Не активный" and 1 "Активный"; the selected
      * index is sent as the status argument, and list_uses maps the stored boolean back to the
      * same index.
      */
     private JComboBox<String> jCBEnable = new JComboBox<String>();
     private JLabel jLIndex = new JLabel("Номер *");
     private JLabel jLName = new JLabel("Наименование *");
     private JLabel jLIEnable = new JLabel("Статус *");
     private JLabel jLAddress = new JLabel("Адрес");
     private JLabel jLphone = new JLabel("Телефон");
     private JLabel jLextra = new JLabel("Дополнительно");
     /**
      * Six label and field rows, wrapped with the jText prompt into jPAll, which the create and
      * edit confirm dialogs show as their message.
      */
     private JPanel jPInsert = new JPanel(new GridLayout(6, 2));
     private JScrollPane jInputT;
     /**
      * Read-only summary of the selected store, filled by refresh_info and blanked by refresh.
      */
     private JTextArea JTOut  = new JTextArea();
     private JLabel lblFind = new JLabel("Поиск:");
     private JTextField tfFind = new JTextField();
     private JButton btFind = new JButton("Найти");
     private JPanel jPAll = new JPanel(new BorderLayout());
     private JLabel jText = new JLabel(" ");

     private frmLogo frmLogoInLocal;
     public ConnectDB conn;
     private ResultSet rs = null; 
     public LogWriter log;
     private JEditorPane ep = new JEditorPane();
     /**
      * Number of the store cached in the list_* fields; -1 means nothing is cached, so
      * refresh_info reloads on the next selection.
      */
     private int list_num=-1;
     private String list_name="";
     private String list_address="";
     private String list_phone="";
     private String list_extra="";
     /**
      * 1 when the cached store is active, 0 otherwise, used directly as the jCBEnable index.
      */
     private int list_uses=0;
     private JPopupMenu jpopup = new JPopupMenu();
     private JMenuItem maddinfo = new JMenuItem("Дополнительная информация");
     private JMenuItem mprint = new JMenuItem("Распечатать данный список");
     private JMenuItem msetazs = new JMenuItem("Установить АЗС склада"); 
     private JMenuItem mgetazs = new JMenuItem("Отобразить АЗС склада");
     private JFrame frm;
     private JDialog dlg;
     /**
      * Points at whichever of frm or dlg the constructor created; layout, cursor, centring and Esc
      * closing all go through it.
      */
     private Window ww;
     /**
      * Group and shop lists returned by frmShopNum in setAZS and spliced into the SQL call; an
      * empty one is turned into the literal null before use.
      */
     private String imasArray = "";
     private String ishopArray = "";
     
     JMenuBar menuBar = new JMenuBar();
     JMenu fileMenu3 = new JMenu("Фильтр");
     JRadioButtonMenuItem fileMenu311 = new JRadioButtonMenuItem("Все склады");  
     JRadioButtonMenuItem fileMenu312 = new JRadioButtonMenuItem("Все активные склады");
     JRadioButtonMenuItem fileMenu313 = new JRadioButtonMenuItem("Все не активные склады");
     JRadioButtonMenuItem fileMenu314 = new JRadioButtonMenuItem("Активные для АЗС");
     JRadioButtonMenuItem fileMenu315 = new JRadioButtonMenuItem("Активные для группы АЗС");
     ButtonGroup directionGroup = new ButtonGroup();

     /**
      * Number of the filter item last applied (1 to 5 for fileMenu311 to fileMenu315), used to
      * restore the radio choice when a shop or group pick is cancelled.
      */
     int curpos = 1; 
     /**
      * SQL fragment that refresh puts right after "WHERE 1=1" and before "ORDER BY"; each value
      * must start with " AND" and end with a space, or the query text runs together.
      */
     String filter = "";  

     //закрытие окна по Esc
     KeyListener klExit = new KeyListener() {
         public void keyTyped(KeyEvent event) {
         }

         public void keyReleased(KeyEvent event) {
         }

         public void keyPressed(KeyEvent event) {
        	 if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
        		 ww.dispose();
        	 }
         }
     };
     
     /**
      * With asFrame set a plain JFrame is built; otherwise a document-modal JDialog owned by pan,
      * and because setVisible(true) on a modal dialog blocks, the constructor then returns only
      * after the dialog closes.
      */
     public frmStore(frmLogo frmLogo,JFrame pan, boolean asFrame) {
     	if (asFrame) {
     		frm = new JFrame("Справочник складов");
         	ww = frm;
         } else {
         	dlg = new JDialog(pan,"Справочник складов",Dialog.ModalityType.DOCUMENT_MODAL);
         	ww = dlg;
         }
         
     	Dimension minimumSize = new Dimension(1000,700); 
     	frmLogoInLocal = frmLogo;
     	conn = frmLogo.conn;
     	log = frmLogo.log;

         // Columns 2 to 6 hold content between 5px margins. Row 2 (the table) takes the spare
         // height, row 4 is the search line, row 6 the 180px summary and row 8 the buttons.
         ww.setLayout(new FormLayout("5px,100px,fill:100px:grow(1),100px,100px,100px,5px", "5px,fill:1px:grow(1),5px,20px,5px,180px,5px,20px,5px"));
         ww.setSize(minimumSize);
         // Centres the window over pan: for pan at x=0 with width 1200, x = 0 + 600 - 500 = 100,
         // and likewise for y with 700.
         ww.setLocation(pan.getX()+pan.getWidth()/2-(int)minimumSize.getWidth()/2, pan.getY()+pan.getHeight()/2-(int)minimumSize.getHeight()/2);
         ww.addKeyListener(klExit);
         
         jPInsert.setSize(300, 150);
         ep.setContentType("text");
         jBDel.setMargin(new Insets(1, 1, 1, 1));
         jBDel.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent evt) {
             // Nothing is deleted without a selected row.
             if (jTable.getSelectedRow() < 0) {
                 JOptionPane.showMessageDialog(null, "Не выбран склад из списка.", "Ошибка", 0);
             } else if (JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите удалить карточку со складом '"+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),1)+"' ?", "Подтверждение", 0) == 0) {
            	 try {
            		 conn.ExecAsk("SELECT * FROM gf_do_str_del("+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),0).toString()+",'0')");
            		 // An empty warning from conn after the call is treated as success and
            		 // replaced by the success text.
            		 String warndel = conn.getWarninig();
            		 if (warndel.length() == 0) {
            			 warndel = "Карточка успешно удалена."; 
            		 }
            		 JOptionPane.showMessageDialog(null,warndel,"",JOptionPane.PLAIN_MESSAGE);
            	 } catch (SQLException ex) {
            		 JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", 0);
            		 log.writeOp(ex.getMessage());
            	 }
            	 // Runs after both success and failure so the table matches the database again.
            	 refresh();
             }
         }
         });
         jBDel.addKeyListener(klExit);
         // Delete is only shown for Type 0.
         if (frmLogo.Type != 0) {
        	 jBDel.setVisible(false);
         }
         jBNew.setMargin(new Insets(1, 1, 1, 1));
         jBNew.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent evt) {
        	 // Pre-fills the number with one above the current maximum.
        	 jTFIndex.setText(String.valueOf(getmaxnum()));   	  
        	 jTFName.setText("");
        	 jTFAddress.setText("");
        	 jTFextra.setText("");
        	 jTFphone.setText("");
        	 jText.setText("Создать новую карточку?");

        	 // The dialog is shown again after each validation or database error with the typed
        	 // values kept; answering No or closing it ends the loop, and a successful call leaves
        	 // through return.
        	 while (JOptionPane.showConfirmDialog(null, jPAll, "Создание карточки склада", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
        		 if (jTFName.getText().length() == 0)  {
        			 JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка", 0);
        			 continue;
        		 }
        		 if (jTFIndex.getText().length() == 0)  {
        			 JOptionPane.showMessageDialog(null, "Не введен номер.", "Ошибка", 0);
        			 continue;
        		 }
        		 try {
        			 // Single quotes in the text fields are doubled so they stay inside the SQL
        			 // string literals; the number goes in unquoted and the status as '0' or '1'.
        			 conn.ExecAsk("SELECT * FROM gf_do_str_add("
        			 			+ jTFIndex.getText()+ ","
        			 			+ "'" + jTFName.getText().replace("'", "''")+ "'," 
        			 			+ "'"+jTFAddress.getText().replace("'", "''")+ "'," 
        			 			+ "'"+jTFphone.getText().replace("'", "''")+ "'," 
        			 			+ "'"+jTFextra.getText().replace("'", "''")+ "',"
        			 			+ " '"+jCBEnable.getSelectedIndex()+"','0')");
        			 String warnadd = conn.getWarninig();
        			 if (warnadd.length() == 0) {
        				 warnadd = "Карточка успешно создана."; 
        			 }
        			 JOptionPane.showMessageDialog(null,warnadd,"",JOptionPane.PLAIN_MESSAGE);
        			 refresh();
        			 return;
            	 } catch (SQLException ex) {
            		 JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", 0);
            		 log.writeOp(ex.getMessage());
            		 // Reloads the table after a failed insert, then the loop shows the form
            		 // again.
            		 refresh();
            	 }
         	}
         }
         });
         jBNew.addKeyListener(klExit);
         jBEdit.setMargin(new Insets(1, 1, 1, 1));
         jBEdit.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent evt) {
        	 if (jTable.getSelectedRow() < 0) {
        		 JOptionPane.showMessageDialog(null, "Не выбран склад из списка.", "Ошибка", 0);
        	 } else {
        		 // Pre-fills from the list_* cache that refresh_info filled when the row was
        		 // selected, not from the table cells.
        		 jTFIndex.setText(String.valueOf(list_num));
        		 jTFName.setText(list_name);
        		 jTFAddress.setText(list_address);
        		 jTFphone.setText(list_phone);
        		 jTFextra.setText(list_extra);
        		 jCBEnable.setSelectedIndex(list_uses);
        		 jText.setText("Сохранить изменения?");

        		 while (JOptionPane.showConfirmDialog(null, jPAll, "Изменение карточки склада", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            		 if (jTFName.getText().length() == 0)  {
            			 JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка", 0);
            			 continue;
            		 }
        			 if (jTFIndex.getText().length() == 0)  {
        				 JOptionPane.showMessageDialog(null, "Не введен номер.", "Ошибка", 0);
        				 continue;
        			 }
        			 try {
       					 // The first argument is the store's current number from model column 0
       					 // and the second the number typed in the form, so a card's number can be
       					 // changed.
       					 conn.ExecAsk("SELECT * FROM gf_do_str_change("+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString()+","+jTFIndex.getText()+", '"+jTFName.getText().replace("'", "''")+"', '"+jTFAddress.getText().replace("'", "''")+"', '"+jTFphone.getText().replace("'", "''")+"', '"+jTFextra.getText().replace("'", "''")+"', '"+jCBEnable.getSelectedIndex()+"','0');");
                       	  	String warnedit = conn.getWarninig();
                       	  	if (warnedit.length() == 0) {
                       	  		warnedit = "Карточка успешно изменена."; 
                       	  	}
                       	  	JOptionPane.showMessageDialog(null,warnedit,"",JOptionPane.PLAIN_MESSAGE);
        			        refresh();
        			        return;
        			 } catch (SQLException ex) {
        				 JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", 0);
            			 log.writeOp(ex.getMessage());
            		 }   	  
        		 }
        	 }
         }
         });
         jBEdit.addKeyListener(klExit);
         
         // Skips events still adjusting and the empty selection that refresh's clearSelection
         // produces, so refresh_info only runs for a real selected row.
         jTable.getSelectionModel().addListSelectionListener(
             new ListSelectionListener() {
                 public void valueChanged(ListSelectionEvent event) {
                     if (!event.getValueIsAdjusting()) {
                         if (jTable.getSelectedRow() > -1) { 
                             refresh_info();
                         }
                     }  
                 }
             });
         jTable.addKeyListener(klExit);
         
         // Applies one of the two width tables to all columns, chosen by localConf.tablemax.
         for (int i = 0; i < jTable.getColumnCount(); i++) {
             column = jTable.getColumnModel().getColumn(i);
             if (frmLogoInLocal.localConf.tablemax) {
            	 if (iLenColumn1[i] != 0) 
            		 column.setPreferredWidth(iLenColumn1[i]);
            	 else {
            		 column.setMaxWidth(0);
            		 column.setMinWidth(0);
            		 column.setPreferredWidth(0);
            	 }
             } else {
            	 if (iLenColumn2[i] != 0) 
            		 column.setPreferredWidth(iLenColumn2[i]);
            	 else {
            		 column.setMaxWidth(0);
            		 column.setMinWidth(0);
            		 column.setPreferredWidth(0);
            	 }
             }
         }

         jPInsert.add(jLIndex);
         jPInsert.add(jTFIndex);
         jPInsert.add(jLName);
         jPInsert.add(jTFName);
         jPInsert.add(jLAddress);
         jPInsert.add(jTFAddress);
         jPInsert.add(jLphone);
         jPInsert.add(jTFphone);
         jPInsert.add(jLextra);
         jPInsert.add(jTFextra);
         jPInsert.add(jLIEnable);
         jPInsert.add(jCBEnable);
         // Disabled so the user cannot edit it; the black disabled colour keeps the text readable.
         JTOut.setEnabled(false);
         JTOut.setDisabledTextColor(Color.BLACK);
         JTOut.setBackground(new Color(231,231,231));
         JTOut.addKeyListener(klExit);
         
         jInputT = new JScrollPane(JTOut);
         jInputT.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
         jInputT.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
         // The table shows rows in ascending store number even though refresh's query orders them
         // by title, because toggleSortOrder(0) turns on sorting by column 0.
         jTable.setAutoCreateRowSorter(true);
         jTable.getRowSorter().toggleSortOrder(0);
         jTable.setRowSelectionAllowed(true);
         jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         
         jText.setPreferredSize(new Dimension(0,24));
         jText.setHorizontalAlignment(SwingConstants.CENTER);
         jText.setVerticalAlignment(SwingConstants.CENTER);
         jPAll.add(jText, BorderLayout.SOUTH);
         jPAll.add(jPInsert, BorderLayout.CENTER);
         
         maddinfo.addActionListener(new java.awt.event.ActionListener() {
             public void actionPerformed(ActionEvent evt) {
            	 // Opens the extra settings for the selected store's number, then reloads the
            	 // list.
            	 new frmStoreInputConf(frmLogoInLocal,ww,model.getValueAt(jTable.getRowSorter()
							.convertRowIndexToModel(jTable.getSelectedRow()),0).toString());
            	 refresh();
             }
         }); 
         jpopup.add(maddinfo);

         mprint.addActionListener(new java.awt.event.ActionListener() {
             public void actionPerformed(ActionEvent evt) {
					try {
						jTable.print();
					} catch (PrinterException e) {
						e.printStackTrace();
					}
             }
         }); 
         jpopup.add(mprint);

         // Only Type 2 gets the items to set and show the АЗС of a store.
         if (frmLogo.Type == 2) {
        	 jpopup.addSeparator();
        	 msetazs.addActionListener(new java.awt.event.ActionListener() {
        		 public void actionPerformed(ActionEvent evt) {
        			 setAZS(model.getValueAt(jTable.getRowSorter()
        			 .convertRowIndexToModel(jTable.getSelectedRow()),0).toString(),frmLogo);
        		 }
        	 }); 
        	 jpopup.add(msetazs);

        	 mgetazs.addActionListener(new java.awt.event.ActionListener() {
        		 public void actionPerformed(ActionEvent evt) {
        			 showAZS(model.getValueAt(jTable.getRowSorter()
        					 .convertRowIndexToModel(jTable.getSelectedRow()),0).toString());
        		 }
        	 }); 
        	 jpopup.add(mgetazs);
         }
         jTable.addMouseListener(new MouseAdapter() {
             @Override
             public void mousePressed(MouseEvent evt) {
                 // Any button other than the first selects the row under the pointer and opens the
                 // popup.
                 if (evt.getButton() != 1) {
                	 if (evt.getID() == MouseEvent.MOUSE_PRESSED) {
                		 // Row index by integer division of the pointer's y by the row height,
                		 // e.g. y=40 with 16px rows gives 2, the third row; Math.round has no
                		 // effect on the int result.
                		 final int row = Math.round(evt.getY()/jTable.getRowHeight());
                		 jTable.setRowSelectionInterval(row, row); 
                		 if (jTable.getSelectedRowCount() > 0) {
                			 // Showing the АЗС list is enabled only for a single selected row.
                			 mgetazs.setEnabled((jTable.getSelectedRowCount() == 1));
                			 jpopup.show(jTable, evt.getX(), evt.getY()); 
                		 }
                	 }
                 }
             }
         });   

         ww.add(jBNew,new CellConstraints(4, 8, 1, 1, CellConstraints.FILL,
                 CellConstraints.FILL));
         ww.add(jBEdit,new CellConstraints(5, 8, 1, 1, CellConstraints.FILL,
                 CellConstraints.FILL));
         ww.add(jBDel,new CellConstraints(6, 8, 1, 1, CellConstraints.FILL,
                 CellConstraints.FILL)); 
         ww.add(jInputT,new CellConstraints(2, 6, 5, 1, CellConstraints.FILL,
                 CellConstraints.FILL));
              
         // Item order fixes the index meaning: 0 inactive, 1 active; new cards start as active.
         jCBEnable.addItem("Не активный");
         jCBEnable.addItem("Активный");
         jCBEnable.setSelectedIndex(1);

         JScroll = new JScrollPane(jTable);
         ww.add(JScroll,new CellConstraints(2, 2, 5, 1, CellConstraints.FILL,
                 CellConstraints.FILL));
         lblFind.addKeyListener(klExit);
         ww.add(lblFind,new CellConstraints(2, 4, 1, 1, CellConstraints.FILL,
                 CellConstraints.FILL));
         tfFind.addKeyListener(new KeyListener() {
             public void keyTyped(KeyEvent event) {
             }
             public void keyReleased(KeyEvent event) {
             }
             // Esc with text present clears the search and reloads; Esc on an empty field closes
             // the window. Enter reloads with the current text.
             public void keyPressed(KeyEvent event) {
            	 int k = event.getKeyCode();
            	 if (k == KeyEvent.VK_ESCAPE) {
            		 if (tfFind.getText().equals("")) {
            			 ww.dispose();
            		 } else {
            			 tfFind.setText("");
            			 refresh();
            		 }
            	 }
            	 if (k == KeyEvent.VK_ENTER) {
            		 refresh();
            	 }
             }
         });
         ww.add(tfFind,new CellConstraints(3, 4, 3, 1, CellConstraints.FILL,
                 CellConstraints.FILL));
         btFind.addActionListener(new ActionListener() {
	         public void actionPerformed(ActionEvent evt) {
	        	 refresh();
         	 }
         });
         btFind.addKeyListener(klExit);
         ww.add(btFind,new CellConstraints(6, 4, 1, 1, CellConstraints.FILL,
                 CellConstraints.FILL));
         
         // All three edit buttons depend on the same permission flag, bMakeChange[5].
         jBNew.setEnabled(frmLogo.localConf.bMakeChange[5]);
         jBEdit.setEnabled(frmLogo.localConf.bMakeChange[5]);
         jBDel.setEnabled(frmLogo.localConf.bMakeChange[5]);
         // The group makes the five filter items mutually exclusive; "Все склады" matches the
         // empty filter that the first refresh uses.
         directionGroup.add(fileMenu311);
         directionGroup.add(fileMenu312);
         directionGroup.add(fileMenu313);
         directionGroup.add(fileMenu314);
         directionGroup.add(fileMenu315);
         fileMenu311.setSelected(true);
         fileMenu3.add(fileMenu311);  
         fileMenu3.add(fileMenu312);
         fileMenu3.add(fileMenu313);
         // The per-АЗС filter appears only for Type 2, and the per-group one only if bConf[79] is
         // also "2".
         if (frmLogo.Type == 2) {
	         fileMenu3.add(fileMenu314);
	         if (frmLogo.localConf.bConf[79].equals("2")) {
	        	 fileMenu3.add(fileMenu315);
	         }
         }
         menuBar.add(fileMenu3);
         
         fileMenu311.addActionListener(al); 
         fileMenu312.addActionListener(al);  
         fileMenu313.addActionListener(al);   
         fileMenu314.addActionListener(al);  
         fileMenu315.addActionListener(al);
         if (asFrame)
        	 frm.setJMenuBar(menuBar);
         else 
        	 dlg.setJMenuBar(menuBar);
         // Loads the list before the window is shown.
         refresh();
         ww.setVisible(true);
     }
  
     /**
      * Reloads the whole table from the database using the search text and filter, and resets the
      * cached selection.
      */
     private void refresh() {
    	 int rowcount = 0;
    	 ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	 String str = "";
    	 // Clearing the selection first means the selection listener sees -1 instead of a row that
    	 // is being removed.
    	 jTable.clearSelection();
    	 while (model.getRowCount() > 0) {
        	 model.removeRow(0);
         }
         try {
        	 // CTE A picks the newest history row per store (DISTINCT ON with timeop DESC); the
        	 // LEFT JOIN keeps stores with no history, shown as '-' for the user and '' for the
        	 // time.
        	 rs = conn.QueryAsk("WITH A AS (SELECT DISTINCT ON (id_store) id_store, TO_CHAR(timeop,'YYYY-MM-DD HH24:MI') as t, username  FROM gd_store_history  ORDER BY id_store, timeop DESC)SELECT id_o, title_o, address_o, kpp_o, Gln_o, ownname_o, owntin_o, ownkpp_o, showing_o, COALESCE(username,'-'), COALESCE(t,'')   FROM gf_get_str_list('"+tfFind.getText().replace("'", "''")+"') as g LEFT JOIN A ON id_o=A.id_store  WHERE 1=1 "+filter+"ORDER BY title_o");
        	 while (rs.next()) {
        		  // Maps the query columns into the table, turning the boolean status into
        		  // "Активный" or "Не активный".
        		  model.addRow(new Object[]{rs.getLong(1),rs.getString(2),rs.getString(3),rs.getString(4),rs.getString(5),
        				  rs.getString(6),rs.getString(7),rs.getString(8),(rs.getBoolean(9) == true)?"Активный":"Не активный",
						  rs.getString(11),rs.getString(10)});
        		  if (rowcount < rs.getInt(1)) rowcount = rs.getInt(1);
        		  str+=rs.getString(1)+" "+rs.getString(2)+"\n";
        	 }
         } catch (SQLException ex) {
        	 // A query error is only logged; the table keeps whatever rows were read before it.
        	 log.writeErr(ex.getMessage());
         } finally {
        	 // Restores the normal cursor whether or not the query failed.
        	 ww.setCursor(Cursor.getDefaultCursor());
         }
         ep.setText(str);
         model.newRowsAdded(new TableModelEvent(model));
         // Blanks the summary and resets list_num so selecting any row, even the same store again,
         // reloads its details.
         JTOut.setText(" ");
         list_num=-1;
     }
     
     /**
      * Returns max(id_o)+1 over the full list (empty search text); the starting value of 1 is left
      * only if the query throws.
      */
     private long getmaxnum() {
    	 long maxnum = 1L;
    	 try {
             rs = conn.QueryAsk("SELECT max(id_o)+1 FROM gf_get_str_list('')");
             while (rs.next()) {
            	 maxnum = rs.getLong(1);
             }
          } catch (SQLException ex) {
         	 log.writeErr(ex.getMessage());
          }
    	 return maxnum;
     }
     // Информация по выбранному складу
     private void refresh_info() {
    	 //Установка информации об выбранной позиции
    	 long moddate = -1L;
		 // Reloads only when the selected store differs from the one cached in list_num.
		 if (list_num != func.StrToInt(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),0).toString())){
			 try {
				 // Основные данные по складу
				 rs = conn.QueryAsk("SELECT t.*, gd_store.num_modification "+
						 			" FROM gf_get_str_list('') as t, gd_store "+
						 			" WHERE id_o="+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),0).toString()+" AND t.id_o=gd_store.id");
		         if (rs.next()) {
		        	 list_num = rs.getInt(1);
		        	 list_name = rs.getString(2);
		        	 list_address = rs.getString(5);
		        	 list_phone = rs.getString(3);
		        	 list_extra = rs.getString(6);
		        	 list_uses = rs.getBoolean(4) == true ? 1 : 0;  
		        	 
		        	 // num_modification is used below as the threshold for what has or has not
		        	 // been sent since the last change; it stays -1 if no row came back.
		        	 moddate = rs.getLong(12);
	        		 JTOut.setText("Наименование: "+ list_name+"\n"+
	                        	  "Адрес: "+ list_address+"\n"+
	                        	  "Телефон: "+ list_phone+"\n"+
	                        	  "Дополнительно: "+ list_extra+"\n");
		         }
		         // Информация по доп.настройкам
		         if (frmLogoInLocal.localConf.bHaveSubAZS) {
		        	 boolean first = true;
		        	 rs = conn.QueryAsk("SELECT sd_ident.id, sd_ident.doc_num, sd_ident.title " + 
		        			 			" FROM sd_ident LEFT JOIN uremote.sd_transfer_code as t   "+ 
		        			 			" ON sd_ident.id=t.id_shop WHERE id_shop_type=2 AND deleted=false AND COALESCE(t.num_modification,0) < "+moddate+" ORDER BY sd_ident.title, sd_ident.doc_num");
		        	 while (rs.next()) {
		        		 if (first) {
		        			 JTOut.setText(JTOut.getText()+"\nПоследнее изменение не передано:\n");
		        			 first = false;
		        		 }
		        		 JTOut.setText(JTOut.getText()+rs.getString(3)+" "+rs.getString(2)+"(id:"+rs.getString(1)+")\n");
		        	 }
		         }
		         // A holds type 9 idents not deleted whose typ 15 setting is '0' or absent. B
		         // takes for each one the earliest timeop of a transfer with num_modification at
		         // or above the store's; the LEFT JOIN shows "Не передано" where there is none.
		         if (frmLogoInLocal.localConf.bHaveAutoOrder) {
		        	 boolean first = true;
		        	 rs = conn.QueryAsk("WITH A AS (SELECT id, title FROM sd_ident LEFT JOIN uremote.sd_remote_conf as f ON sd_ident.id=f.id_shop AND f.typ=15 WHERE id_shop_type=9 AND deleted=false AND COALESCE(f.tvalue,'0')='0'), " +
						 			 			"    B AS (SELECT DISTINCT ON (A.id) A.id, TO_CHAR(timeop,'YYYY-MM-DD HH24:MI') as t" +
		        	 			 				"             FROM A, uremote.sj_transfer_code as t" +
		        	 			 				"            WHERE A.id=t.id_shop AND num_modification>="+moddate+" " +
		        	 			 				"           ORDER BY A.id, t.timeop) SELECT A.title, COALESCE(B.t, 'Не передано' ) " +
						 			 			" FROM A LEFT JOIN B ON A.id=B.id");
		        	 while (rs.next()) {
		        		 if (first) {
		        			 JTOut.setText(JTOut.getText()+"\nВыгрузка в систему автозаказа:\n");
		        			 first = false;
		        		 }
		        		 JTOut.setText(JTOut.getText()+rs.getString(1)+" "+rs.getString(2)+"\n");
		        	 }
		         }
		         // Moves the caret to the start so the scroll pane shows the top after the text
		         // was appended.
		         JTOut.setCaretPosition(0);
	         } catch (SQLException ex) {
	        	 log.writeErr(ex.getMessage());
	         }
		 }
     }

     //Показать привязанные АЗС
     void showAZS(String strid){
    	 JLabel label;
    	 JScrollPane pane; 
    	 JDialog dlgparamshow = new JDialog(ww,"Список АЗС склада",Dialog.ModalityType.DOCUMENT_MODAL);
    	 dlgparamshow.setLayout(new FormLayout("5px,fill:100px:grow(1),100px,5px", "5px,fill:1px:grow(1),5px,20px,5px"));
         dlgparamshow.setSize(new Dimension(600,500));
         dlgparamshow.setResizable(false);
         // Centres the dialog over ww in the same way as the constructor centres the main window.
         dlgparamshow.setLocation(ww.getX()+ww.getWidth()/2-dlgparamshow.getWidth()/2, ww.getY()+ww.getHeight()/2-dlgparamshow.getHeight()/2);          
         label = new JLabel(); 
         label.setVerticalAlignment(SwingConstants.TOP);
         pane = new JScrollPane(label);      
         pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
         pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
         JButton jBExit = new JButton("Закрыть");
 		 jBExit.addActionListener(new ActionListener() {
 	        	public void actionPerformed(ActionEvent evt) {
 	        		dlgparamshow.dispose();
 	        	}
 	     });
         dlgparamshow.add(jBExit,new CellConstraints(3, 4, 1, 1, CellConstraints.FILL,
                 CellConstraints.FILL));
         // Default text, kept only when neither query returns a row.
         label.setText(label.getText()+"<html>Доступно всем АЗС.</html>");
         try {
        	 boolean first = true;
        	 // Shared by both sections, so only the first row found replaces the default text with
        	 // "<html>"; first restarts for each section so each gets its own heading and table.
        	 boolean firstprint = true; 
        	 // Group access rows have id_shop -1 and a real id_matrix.
        	 rs = conn.QueryAsk("SELECT t0.title FROM sd_group_ident AS t0, gd_store_access as t1 WHERE t1.id_store="+strid+" AND t1.id_shop=(-1) AND t1.id_matrix!=(-1) AND t0.id=t1.id_matrix ORDER BY t0.id");
 	 		while (rs.next()) {
                if (first) {
                	if (firstprint) {
                		label.setText("<html>");
                		firstprint = false;
                	}
                	label.setText(label.getText()+"<div>Для группы АЗС: </div><br/><table>");
                	first = false;
                	firstprint = false;
                }
                label.setText(label.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");
 	 		}
 	 		if (!first) 
 	 			label.setText(label.getText()+"</table><br/><br/>");
 	 		// Resets first for the АЗС section while firstprint keeps any HTML already written.
 	 		first = true; 
 	 		// Single-АЗС access rows have id_matrix -1 and a real id_shop; each is shown as title
 	 		// and doc_num.
 	 		rs = conn.QueryAsk("SELECT t0.title||' '||t0.doc_num FROM sd_ident AS t0, gd_store_access as t1 WHERE t1.id_store="+strid+" AND t1.id_shop!=(-1) AND t1.id_matrix=(-1) AND t0.id=t1.id_shop ORDER BY t0.id");
 	 		while (rs.next()) {
                 if (first) {
                 	if (firstprint) {
                 		label.setText("<html>");
                 		firstprint = false;
                 	}
	                 label.setText(label.getText()+"<div>Для АЗС: </div><br/><table>");
	                 first = false;
                 }
 	             label.setText(label.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");
 	 		}
 	 		if (!first)
 	 			label.setText(label.getText()+"</table><br/><br/>");
         } catch (SQLException ex) {
        	 log.writeErr(ex.getMessage());
         }
         // Closes the HTML; with no rows this follows the plain default text.
         label.setText(label.getText()+"</html>");
 		 dlgparamshow.add(pane,new CellConstraints(2, 2, 3, 1, CellConstraints.FILL,
                 CellConstraints.FILL));
 		 dlgparamshow.setVisible(true);
    	 
     }
    //Установить привязку к АЗС 
     void setAZS(String strid, frmLogo frmLogoInLocal) {
    	 imasArray = "";
    	 ishopArray = "";
    	 // With bConf[79] set to "2", the user first chooses between single АЗС and groups;
    	 // otherwise only single АЗС can be picked.
    	 if (frmLogoInLocal.localConf.bConf[79].equals("2")) {
        	ButtonGroup bgroup = new ButtonGroup();
        	JRadioButton bSelectAZS = new JRadioButton("Выбранные АЗС");
        	JRadioButton bSelectGroupAZS = new JRadioButton("Выбранные группы АЗС");
        	bgroup.add(bSelectAZS);
        	bgroup.add(bSelectGroupAZS);
            JPanel pDir = new JPanel();
            pDir.setLayout(new GridLayout(2,1));
            pDir.add(bSelectAZS);
            pDir.add(bSelectGroupAZS);
            bSelectAZS.setSelected(true);
            if (JOptionPane.showConfirmDialog(null, pDir, "Изменение АЗС скада", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
               return;
            }
            if (bSelectAZS.isSelected()) {
            	ishopArray = new frmShopNum(frmLogoInLocal,ww,false,false).Show(3);
            	if (ishopArray == null) return;                                                        	
            }
            if (bSelectGroupAZS.isSelected()) {
            	imasArray = new frmShopNum(frmLogoInLocal,ww,true,false).ShowGroup2(3);
            	if (imasArray == null) return;
            }
    	 } else {
        	 ishopArray = new frmShopNum(frmLogoInLocal,ww,false,false).Show(3);
        	 if (ishopArray == null) return;
         }
         ButtonGroup bgroup = new ButtonGroup();
         JRadioButton bTrue = new JRadioButton("Дать доступ");
         JRadioButton bFalse = new JRadioButton("Отменить доступ");
         bgroup.add(bTrue);
         bgroup.add(bFalse);
         JPanel pDir = new JPanel();
         pDir.setLayout(new GridLayout(2,1));
         pDir.add(bTrue);
         pDir.add(bFalse);
         bTrue.setSelected(true);
         if (JOptionPane.showConfirmDialog(null, pDir, "Изменение АЗС склада", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
        	 // This local curpos shadows the field and counts the selected rows, which are
        	 // processed from last to first.
        	 int curpos = jTable.getSelectedRowCount();
        	 String warn = "";
        	 // tf is '1' to grant and '0' to revoke access.
        	 String tf = "1";
        	 if (bTrue.isSelected()) tf = "1";
            if (bFalse.isSelected()) tf = "0";
            // Whichever list was not chosen is passed as SQL null.
            if (imasArray.length() == 0) imasArray = "null";
            if (ishopArray.length() == 0) ishopArray = "null";
            while (curpos > 0) {
            	 try {
            		 curpos--;
            		 conn.ExecAsk("SELECT * FROM gf_do_str_access_change('"+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRows()[curpos]),0).toString()+"', '"+tf+"' ," +ishopArray+","+imasArray+",'0')");
            		 // Only the warning from the last call processed reaches the message below; a
            		 // failed call is logged and the loop goes on.
            		 warn = conn.getWarninig();
   	        	 } catch (SQLException ex) {
   	        		 log.writeErr(ex.getMessage());
   	        	 }
             }
             if (warn.length() == 0) 
            	 warn = "Данные сохранены.";
             JOptionPane.showMessageDialog(null,warn,"",JOptionPane.PLAIN_MESSAGE);
             refresh();
         }

     }

    // Фильтр 
     
    ActionListener al =new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        	radiofn();
        }
    };

    /**
     * Each branch sets filter, reloads, resets the item labels and stores its number in curpos.
     * The АЗС and group branches first ask for a choice, and on cancel (-1) they reselect the
     * previous item and leave filter unchanged.
     */
    void radiofn() {

     	if (fileMenu311.isSelected()) {
 			//Все
     		filter = "";
     		refresh();
 			fileMenu314.setText("Активные для АЗС");
			fileMenu315.setText("Активные для группы АЗС");
     		curpos = 1;
     	} 
     	else if (fileMenu312.isSelected())
     	{
 			//Активные склады
     		filter = " AND showing_o=true ";
     		refresh();
			fileMenu314.setText("Активные для АЗС");
			fileMenu315.setText("Активные для группы АЗС");
			curpos = 2;
     	} 
     	else if (fileMenu313.isSelected()) {
 			//Не активные
     		filter = " AND showing_o=false ";
     		refresh();
			fileMenu314.setText("Активные для АЗС");
			fileMenu315.setText("Активные для группы АЗС");
			curpos = 3;
     	}
     	else if (fileMenu314.isSelected()) {
     		//По определенной АЗС
     		final frmShopNum fshop = new frmShopNum(frmLogoInLocal,ww,false,false);
	   		int ishop = fshop.ShowOne(3);
	   		if (ishop == -1) {
	   			if (curpos == 1) fileMenu311.setSelected(true);
	   			if (curpos == 2) fileMenu312.setSelected(true);
	   			if (curpos == 3) fileMenu313.setSelected(true);
	   			if (curpos == 5) fileMenu315.setSelected(true);
 			    return;
 		    }
 				// Keeps active stores that have no access rows at all, or whose access row names a
 				// group containing the chosen shop, or names the shop directly.
 				filter = " AND showing_o = true "+
 						" AND (id_o NOT IN (SELECT DISTINCT id_store FROM gd_store_access) OR " +
 						"    id_o IN (SELECT DISTINCT id_store FROM gd_store_access, sd_group_ident_list WHERE sd_group_ident_list.id_group_ident=gd_store_access.id_matrix AND sd_group_ident_list.id_shop="+ishop+") OR " +
 						"    id_o IN (SELECT DISTINCT id_store FROM gd_store_access WHERE id_shop="+ishop+")) ";	 
 				refresh();
 				curpos = 4;
 				// The chosen shop's name is shown in the item label so the active filter stays
 				// visible in the menu.
 				fileMenu314.setText("Активные для АЗС("+fshop.getName()+")");
 				fileMenu315.setText("Активные для группы АЗС");
 			} 
     	else if (fileMenu315.isSelected()) {
     		//По определенной группе АЗС
     		final frmShopNum fshopgroup = new frmShopNum(frmLogoInLocal,ww,true,false);
	   		int igroup = fshopgroup.ShowOne(3);
	   		if (igroup == -1) {
	   			if (curpos == 1) fileMenu311.setSelected(true);
	   			if (curpos == 2) fileMenu312.setSelected(true);
	   			if (curpos == 3) fileMenu313.setSelected(true);
	   			if (curpos == 4) fileMenu314.setSelected(true);
 			    return;
 		    }
	   		// Keeps active stores that have no access rows, or an access row for the chosen group.
	   		filter = " AND showing_o = true "+
					" AND (id_o NOT IN (SELECT DISTINCT id_store FROM gd_store_access) OR " +
					"    id_o IN (SELECT DISTINCT id_store FROM gd_store_access WHERE id_matrix="+igroup+")) ";
	   		refresh();
	   		curpos = 5;
	   		fileMenu314.setText("Активные для АЗС");
	   		// Shows the chosen group's name in its label and resets the per-АЗС label.
	   		fileMenu315.setText("Активные для группы АЗС("+fshopgroup.getName()+")");
     		} 
 	 }
}

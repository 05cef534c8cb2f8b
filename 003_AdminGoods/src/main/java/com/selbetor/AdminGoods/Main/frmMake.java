/*
 * Shows a window, either a frame or a document-modal dialog, that lists production recipes from
 * the database and lets the user search, view, create, edit, delete and print them. refresh()
 * reloads the recipe list and works out the next free number. A row selection calls
 * refresh_info(), which loads that recipe's output rows into modelIn, its ingredient rows into
 * modelOut, and a text summary into JTOut. Create and edit both rebuild the entry dialog with
 * repaintwindow(), show it modally, and loop until valid input is saved or the user cancels; the
 * OK button signals confirmation through iStatus. Rows are sent to the server as one flat array of
 * article, quantity and position triples, with ingredient quantities negated.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.mycomp.myBrowser;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.AdminGoods.mycomp.myListChoose;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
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

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

/**
 * Implements KeyListener so that pressing Escape on most of the window's components closes the
 * window.
 */
public class frmMake implements KeyListener {
  /**
   * Column 3 holds the comma-separated list ids that refresh() joins in through additional-info
   * attribute 11; refresh_info() checks it to set bAuto.
   */
  String[] columnNames = { "Ном.", "Наименование", "Статус","Авто пр." };
  Object[][] data = new Object[0][];
  /**
   * The main list is read-only; every change goes through the entry dialog.
   */
  @SuppressWarnings("serial")
private DefaultTableModel model = new DefaultTableModel(data, columnNames) {

      public boolean isCellEditable(int rowIndex, int mColIndex) {

          return false;
      }
  };
  private JTable jTable = new JTable(model);
  private TableColumn column=null;
  private JScrollPane JScroll = new JScrollPane(jTable);
  private JButton jBDel = new JButton();
  private JButton jBNew = new JButton();
  private JButton jBEdit = new JButton();
  private JButton jBPrint = new JButton();
  private myJTextField jTFName = new myJTextField(39,0);
  private myJTextField jTFIndex = new myJTextField(5,1);
  private JComboBox jCBEnable=new JComboBox<String>();
  private JCheckBox jCBAutoMake=new JCheckBox();
  private JLabel jLIndex = new JLabel("Номер *");
  private JLabel jLName = new JLabel("Наименование *");
  private JLabel jLIEnable = new JLabel("Статус *");
  private JLabel jLIn = new JLabel("Получаем *");
  private JLabel jLOut = new JLabel("Ингредиенты *");
  private JLabel jLAutoMake = new JLabel("Авто. производство");
  /**
   * Shared by the output and ingredient tables. Columns 0, 3 and 4 (article, quantity, position)
   * are the ones read back when the server array is built.
   */
  String[] RcolumnNames = { "Артикул", "Наименование", "Ед. из","Количество","Позиция" };
  Object[][] RdataIn = new Object[0][];
  /**
   * Only quantity (3) and position (4) can be edited; article, name and unit come from the
   * selection dialog or the database.
   */
  @SuppressWarnings("serial")
private DefaultTableModel modelIn = new DefaultTableModel(RdataIn, RcolumnNames) {
      public boolean isCellEditable(int rowIndex, int mColIndex) {
        if (mColIndex != 0&&mColIndex != 1&&mColIndex != 2)
          return true;
        else
          return false;
      }
  };
  Object[][] RdataOunt = new Object[0][];
  /**
   * Ingredient rows use the same columns and the same editing rule as the output rows.
   */
  @SuppressWarnings("serial")
private DefaultTableModel modelOut = new DefaultTableModel(RdataOunt, RcolumnNames) {
      public boolean isCellEditable(int rowIndex, int mColIndex) {
        if (mColIndex != 0&&mColIndex != 1&&mColIndex != 2)
          return true;
        else
          return false;
      }

  };
  /**
   * repaintwindow() replaces these tables, scroll panes and buttons with new instances each time
   * the entry dialog is built; the models stay the same, so row data survives a rebuild.
   */
  private JTable jInTable = new JTable(modelIn);
  private JTable jOutTable = new JTable(modelOut);
  private JScrollPane JInScroll = new JScrollPane(jInTable);
  private JScrollPane JOutScroll = new JScrollPane(jOutTable);
  private JButton jBInAdd = new JButton("Добавить");
  private JButton jBInDel = new JButton("Удалить");
  private JButton jBOutAdd = new JButton("Добавить");
  private JButton jBOutDel = new JButton("Удалить");
  private JLabel lblFind=new JLabel("Поиск:");
  private JTextField tfFind=new JTextField();
  private JButton btFind=new JButton("Найти");
  private JButton jBSOk = new JButton("Да");
  private JButton jBSCancel = new JButton("Нет");
  /**
   * Built by repaintwindow(). Because it is document-modal, setVisible(true) blocks the
   * create/edit handlers until OK, Cancel or Escape hides it.
   */
  private JDialog jPInsert;
  @SuppressWarnings("unused")
private JScrollPane jInputT;
  /**
   * A disabled, read-only text view showing the output and ingredient summary of the selected
   * recipe.
   */
  private JTextArea JTOut=new JTextArea();
  private JLabel jText=new JLabel(" ");
  public ConnectDB conn;
  @SuppressWarnings("unused")
private ResultSet rs=null;
  @SuppressWarnings("unused")
private JEditorPane ep=new JEditorPane();
  public LogWriter log;
  /**
   * The number of the recipe whose details are loaded. refresh() resets it to -1 so that
   * refresh_info() reloads the details even if the same number is selected again.
   */
  private int list_num=-1;
  private String list_title="";
  /**
   * One more than the highest recipe number seen by the last refresh(); it is offered as the
   * number of a new card.
   */
  private int new_num=-1;
  /**
   * ArtAuto is the last output article read by refresh_info(). bAuto becomes true when that
   * article is among the ids in the row's column 3.
   */
  private boolean bAuto=false;
  private String ArtAuto="";  
  @SuppressWarnings("unused")
private frmLogo frmLogoIn2;
  /**
   * The OK button sets this to 1. The create/edit loops reset it to 0 before each show, so a value
   * of 0 afterwards means the dialog was cancelled or closed with Escape.
   */
  private int iStatus=0;
  /**
   * Reset to 1 before each show of the entry dialog, then replaced by the values returned from the
   * myListChoose calls.
   */
  private int iin=0;
  private int iout=0;
  private JPopupMenu jpopupprint=new JPopupMenu();
  private JMenuItem mprintreal=new JMenuItem("Распечатать рецепт");
  /**
   * Only one of frm and dlg is created. ww points to whichever one was created and is used for all
   * layout, positioning and disposal.
   */
  private JFrame frm;
  private JDialog dlg;;
  private Window ww;
  
  /**
   * Escape disposes the whole recipe window.
   */
  public void keyPressed(KeyEvent evt) {
	  if (evt.getKeyCode()==KeyEvent.VK_ESCAPE){
		  ww.dispose();
	  }
  }
  
  public void keyReleased(KeyEvent evt){}
  public void keyTyped(KeyEvent evt){}
  
  
  /**
   * is_window chooses a standalone frame or a dialog modal to glform. glform is also used to
   * centre the window, so it must not be null.
   */
  public frmMake(final frmLogo frmLogoIn,JFrame glform,boolean is_window) {
	  if (is_window){
		  frm=new JFrame("Справочник рецептов");
		  frm.setResizable(false);
		  ww=frm;
	  } else {
		  dlg=new JDialog(glform,"Справочник рецептов",Dialog.ModalityType.DOCUMENT_MODAL);
		  dlg.setResizable(false);
		  ww=dlg;
	  }

    Dimension fSize = new Dimension(550, 539);
    conn=frmLogoIn.conn;
    log=frmLogoIn.log;
    frmLogoIn2=frmLogoIn;
    ww.setLayout(null);
    ww.setSize(fSize);
    // Centres the window over glform. For example, with glform at x=100 and a width of 800, x =
    // 100 + 400 - 275 = 225.
    ww.setLocation(glform.getX()+(glform.getWidth()/2)-((int)fSize.getWidth()/2), glform.getY()+(glform.getHeight()/2)-((int)fSize.getHeight()/2));
    ww.addKeyListener(this);
    
    jBDel.setText("Удалить");
    jBDel.setBounds(new Rectangle(210, 446, 100, 25));
    jBDel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (jTable.getSelectedRow()<0){
          JOptionPane.showMessageDialog(null,"Не выбран рецепт из списка","Ошибка",JOptionPane.ERROR_MESSAGE);
          return;
        }        
        if (JOptionPane.showConfirmDialog(null,"Вы уверены, что хотите удалить карточку с рецептом '"+model.getValueAt(jTable.getSelectedRow(),1)+"' ?","Подтверждение",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
          try {
            // Deletes by the number in column 0 of the first selected row. A non-empty warning
            // from the connection replaces the success text.
            conn.ExecAsk("SELECT * FROM gf_do_make_del("+model.getValueAt(jTable.getSelectedRow(),0)+",'0')");
            String message=conn.getWarninig();
            if (message.length()==0) {
              message="Карточка успешно удалена.";
            }
            JOptionPane.showMessageDialog(null,message,"",JOptionPane.PLAIN_MESSAGE);
          } catch( SQLException e2 ) {
            JOptionPane.showMessageDialog(null,e2.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
            log.writeOp(e2.getMessage());
          }
          // Reloads the list whether or not the delete succeeded.
          refresh();
        }
      }
    });
    jBDel.addKeyListener(this);
    
    
    // A non-zero Type hides the Delete button. The permission flag below can additionally disable
    // it.
    if (frmLogoIn.Type!=0){
        jBDel.setVisible(false);	
    }
    jBPrint.setText("Печать");
    jBPrint.setBounds(new Rectangle(310, 446, 100, 25));
    jBPrint.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		if (jTable.getSelectedRow()>-1){
    	        String idr="";
    	        // Joins the numbers of all selected rows, walking the selection backwards. For
    	        // example, selected rows 2, 5 and 7 give the string formed from row 7, then 5,
    	        // then 2, separated by commas.
    	        for( int i=jTable.getSelectedRowCount();i>0;i-- ) {        
    		          if (i!=jTable.getSelectedRowCount()){
    		            idr+=",";
    		          }          
    		          idr+= model.getValueAt(jTable.getSelectedRows()[i-1],0).toString();
    			}
    			new myBrowser(frmLogoIn,"local/ldoc/makelist","t=1&num="+idr,true);
    		}
    	}
    });
    jBPrint.addKeyListener(this);    
    ep.setContentType("text");
    jBNew.setText("Создать");
    jBNew.setBounds(new Rectangle(10, 446, 100, 25));
    jBNew.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {        
          // A new card starts with new_num as its number, the status combo on index 1,
          // auto-production off, and both tables emptied.
          jTFIndex.setText(String.valueOf(new_num));
          jTFName.setText("");
          jCBEnable.setSelectedIndex(1);
          jCBAutoMake.setSelected(false);
          while( modelIn.getRowCount()>0 ) {
        	  modelIn.removeRow(0);
        	}
          while( modelOut.getRowCount()>0 ) {
        	  modelOut.removeRow(0);
        	}
          // The dialog must be rebuilt before its title and position are set, because
          // repaintwindow() creates a new jPInsert.
          repaintwindow();
          jPInsert.setTitle("Создание карточки рецепта");
          jPInsert.setLocation(ww.getX()+(ww.getWidth()/2)-(jPInsert.getWidth()/2),ww.getY()+(ww.getHeight()/2)-(jPInsert.getHeight()/2));
          jText.setText("Создать новую карточку?");
        	// Each pass shows the dialog modally. If it was cancelled (iStatus still 0), the loop
        	// breaks. If validation fails, continue shows the dialog again with the input kept. A
        	// successful save returns from the handler.
        	for (;;){
        		iin=1;
                iout=1;
                iStatus=0;
        		jPInsert.setVisible(true);
        		if (iStatus!=0){
        			String Artc="";
        			// Each output row adds three integers: article, quantity and position.
        			for (int j=0;j<modelIn.getRowCount();j++) {
        				if (Artc!=""){
        					Artc+=",";
        				}        				
        			 	Artc+=String.valueOf(func.StrToInt(modelIn.getValueAt(j,0).toString()))+","+String.valueOf(func.StrToInt(modelIn.getValueAt(j,3).toString()))+","+String.valueOf(func.StrToInt(modelIn.getValueAt(j,4).toString()));
        			}
        			for (int j=0;j<modelOut.getRowCount();j++) {
        				if (Artc!=""){
        					Artc+=",";
        				}
        			 	// Ingredient quantities get a minus sign. The server tells outputs from
        			 	// ingredients by sign, as the count>0 and count<0 split in refresh_info()
        			 	// shows. For example, output 15 ×2 at position 1 plus ingredient 40 ×3 at
        			 	// position 1 give "15,2,1,40, -3,1".
        			 	Artc+=String.valueOf(func.StrToInt(modelOut.getValueAt(j,0).toString()))+", -"+String.valueOf(func.StrToInt(modelOut.getValueAt(j,3).toString()))+","+String.valueOf(func.StrToInt(modelOut.getValueAt(j,4).toString()));
        			}        			
        			// The checks run in a fixed order, so only the first failing check is reported
        			// on each pass.
        			if (modelIn.getRowCount()==0){
        				JOptionPane.showMessageDialog(null,"Не введен получаемый продукт","Ошибка",JOptionPane.ERROR_MESSAGE);
        				continue;
        			}
        			if (modelOut.getRowCount()==0){
        				JOptionPane.showMessageDialog(null,"Не введены ингредиенты","Ошибка",JOptionPane.ERROR_MESSAGE);
        				continue;
        			}			
	        	if (jTFName.getText().length()==0){
	        		JOptionPane.showMessageDialog(null,"Не введено наименование","Ошибка",JOptionPane.ERROR_MESSAGE);
	        		continue;
	        	}
	        	if (jTFIndex.getText().length()==0){
	        		JOptionPane.showMessageDialog(null,"Не введен номер","Ошибка",JOptionPane.ERROR_MESSAGE);
	        		continue;
	        	}
	            try {
	              // Single quotes in the name are doubled to keep the SQL literal intact. The
	              // status is sent as the combo index: 0 is the first item added and 1 the second.
	              conn.ExecAsk("SELECT * FROM gf_do_make_add(" + jTFIndex.getText()+ ",'" +jTFName.getText().replace("'", "''")+ "', '"+jCBEnable.getSelectedIndex() + "',ARRAY["+Artc+"],'0');");
	              String message=conn.getWarninig();
	              // Stores the recipe number, or an empty string, as attribute 11 of the first
	              // output article. refresh() joins this attribute back to fill column 3.
	              if (jCBAutoMake.isSelected()) {
	            	  conn.ExecAsk("SELECT * FROM gf_do_list_addinfo_change(" + modelIn.getValueAt(0, 0).toString()+",11,'"+jTFIndex.getText()+"','0');");
	              }else {
	            	  conn.ExecAsk("SELECT * FROM gf_do_list_addinfo_change(" + modelIn.getValueAt(0, 0).toString()+",11,'','0');");
	              }	              
	              if (message.length()==0) {
                    message="Карточка успешно создана.";
                  }
	              JOptionPane.showMessageDialog(null,message,"",JOptionPane.PLAIN_MESSAGE);
	              refresh();
	              // Returns here so that the refresh after the loop does not run a second time.
	              return;
	            } catch( SQLException e2 ) {
	            	JOptionPane.showMessageDialog(null,e2.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
	            	log.writeOp(e2.getMessage());
	            }			
        		}else{
        			break;
        		}
        	}
        	// Reached only after a cancel, to reload the list and clear the details.
        	refresh();
      }
    });
    jBNew.addKeyListener(this);
    
    jBEdit.setText("Изменить");
    jBEdit.setBounds(new Rectangle(110, 446, 100, 25));
    jBEdit.setMargin(new Insets(1, 1, 1, 1));
    jBEdit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Pre-fills the form from list_num and list_title, which refresh_info() set for the
        // selected row. The status index comes from the trimmed status text in column 2.
        jTFIndex.setText(String.valueOf(list_num));
        jTFName.setText(list_title);        
        jCBEnable.setSelectedIndex(jTable.getSelectedRow()>-1&&model.getValueAt(jTable.getSelectedRow(),2).toString().trim().equals("Не активный")?0:1);
        jCBAutoMake.setSelected(bAuto);
        if (jTable.getSelectedRow()<0){
          JOptionPane.showMessageDialog(null,"Не выбран рецепт","Ошибка",JOptionPane.ERROR_MESSAGE);
          return;          
        }
        repaintwindow();
        jPInsert.setTitle("Изменение карточки рецепта");
        jPInsert.setLocation(ww.getX()+(ww.getWidth()/2)-(jPInsert.getWidth()/2),ww.getY()+(ww.getHeight()/2)-(jPInsert.getHeight()/2));
        // Unlike create, the tables are not cleared here; they still hold the rows refresh_info()
        // loaded for the selected recipe.
        jText.setText("Изменить новую карточку?");
    	for (;;){
    		iin=1;
            iout=1;
            iStatus=0;
    		jPInsert.setVisible(true);
    		if (iStatus!=0){
    			String Artc="";
    			for (int j=0;j<modelIn.getRowCount();j++) {
    				if (Artc!=""){
    					Artc+=",";
    				}        				
    			 	Artc+=String.valueOf(func.StrToInt(modelIn.getValueAt(j,0).toString()))+","+String.valueOf(func.StrToInt(modelIn.getValueAt(j,3).toString()))+","+String.valueOf(func.StrToInt(modelIn.getValueAt(j,4).toString()));
    			}
    			for (int j=0;j<modelOut.getRowCount();j++) {
    				if (Artc!=""){
    					Artc+=",";
    				}
    			 	Artc+=String.valueOf(func.StrToInt(modelOut.getValueAt(j,0).toString()))+", -"+String.valueOf(func.StrToInt(modelOut.getValueAt(j,3).toString()))+","+String.valueOf(func.StrToInt(modelOut.getValueAt(j,4).toString()));
    			}        			
    			if (modelIn.getRowCount()==0){
    				JOptionPane.showMessageDialog(null,"Не введен получаемый продукт","Ошибка",JOptionPane.ERROR_MESSAGE);
    				continue;
    			}
    			if (modelOut.getRowCount()==0){
    				JOptionPane.showMessageDialog(null,"Не введены ингредиенты","Ошибка",JOptionPane.ERROR_MESSAGE);
    				continue;
    			}			
        	if (jTFName.getText().length()==0){
        		JOptionPane.showMessageDialog(null,"Не введено наименование","Ошибка",JOptionPane.ERROR_MESSAGE);
        		continue;
        	}
        	if (jTFIndex.getText().length()==0){
        		JOptionPane.showMessageDialog(null,"Не введен номер","Ошибка",JOptionPane.ERROR_MESSAGE);
        		continue;
        	}
            try {
              // Passes the old number (list_num) and the number in the field separately, so
              // editing can also renumber the recipe.
              conn.ExecAsk("SELECT * FROM gf_do_make_change(" + list_num+"," + jTFIndex.getText()+ ",'" +jTFName.getText().replace("'", "''")+ "', '"+jCBEnable.getSelectedIndex() + "',ARRAY["+Artc+"],'0');");
              String message=conn.getWarninig();
              if (jCBAutoMake.isSelected()) {
            	  conn.ExecAsk("SELECT * FROM gf_do_list_addinfo_change(" + modelIn.getValueAt(0, 0).toString()+",11,'"+jTFIndex.getText()+"','0');");
              }else {
            	  conn.ExecAsk("SELECT * FROM gf_do_list_addinfo_change(" + modelIn.getValueAt(0, 0).toString()+",11,'','0');");
              }                          
              if (message.length()==0) {
                message="Карточка успешно изменена.";
              }
              JOptionPane.showMessageDialog(null,message,"",JOptionPane.PLAIN_MESSAGE);
              refresh();
              return;
            } catch( SQLException e2 ) {
            	JOptionPane.showMessageDialog(null,e2.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
            	log.writeOp(e2.getMessage());
            }			
    		}else{
    			break;
    		}
    	}
    	refresh();        
      }
    });
    jBEdit.addKeyListener(this);
    
    // Ignores events while the selection is still changing and events with no selection; otherwise
    // refresh_info() loads the lead row's details.
    jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()&&jTable.getSelectedRow()>-1){
          refresh_info();
        }
      }
    });
    jTable.addKeyListener(this);
    
    
    lblFind.setBounds(new Rectangle(10,255, 150, 20));
    lblFind.addKeyListener(this);
    ww.add(lblFind,null);
    tfFind.setBounds(new Rectangle(80,255, 355, 21));    
    // In the search field, Escape first clears any text and reloads; only when the field is
    // already empty does it close the window. Enter applies the filter.
    tfFind.addKeyListener(new KeyListener() {
		public void keyPressed(KeyEvent e) {
			int kc = e.getKeyCode();
	        if (kc == KeyEvent.VK_ESCAPE) {
	          if (tfFind.getText().equals("")) ww.dispose();
	          else {
	        	  tfFind.setText("");
	        	  refresh();
          }}	        
	        if (kc == KeyEvent.VK_ENTER) {	      	          	         
	        	refresh();	          
	        }
		}
		public void keyTyped(KeyEvent e) {}
		public void keyReleased(KeyEvent e) {}
	});
    ww.add(tfFind,null);
    btFind.setBounds(new Rectangle(435, 255, 100, 20));
    btFind.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
      	refresh();
      }
    });
    btFind.addKeyListener(this);
    ww.add(btFind,null);

    // The popup item does the same multi-row print as the Print button.
    mprintreal.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (jTable.getSelectedRow()>-1){
            String idr="";
            for( int i=jTable.getSelectedRowCount();i>0;i-- ) {        
	          if (i!=jTable.getSelectedRowCount()){
	            idr+=",";
	          }          
	          idr+=  model.getValueAt(jTable.getSelectedRows()[i-1],0).toString();
            }
        	new myBrowser(frmLogoIn,"local/ldoc/makelist","t=1&num="+idr,true);
        }
      }
    });
    jpopupprint.add(mprintreal);
    jTable.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent evt) {
        // A press with any button other than the left one opens the print popup, but only while a
        // row is selected.
        if(evt.getButton()!=MouseEvent.BUTTON1 && evt.getID()==MouseEvent.MOUSE_PRESSED&&jTable.getSelectedRow()>-1) {
          jpopupprint.show(jTable,evt.getX(),evt.getY());
        }
      }
    });
    
    jLIEnable.setBounds(new Rectangle(365, 410, 170, 15));
    column=jTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(50);
		column=jTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(350);
		column=jTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(120);          
    // The kll listener used inside repaintwindow() is already set here, because every field
    // initializer runs before the constructor body whatever its position in the class.
    repaintwindow();
    JTOut.setEnabled(false);
    JTOut.setDisabledTextColor(Color.BLACK);
    JTOut.setBackground(new Color(231,231,231) );
    JTOut.addKeyListener(this);
    jInputT = new JScrollPane(JTOut);
    jInputT.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    jInputT.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    jInputT.setBounds(new Rectangle(10, 280, 525, 138));
    jTable.setRowSelectionAllowed(true);
    // Multiple selection is what lets Print send several recipe numbers at once.
    jTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    jText.setPreferredSize(new Dimension(0, 24));
    jText.setHorizontalAlignment(SwingConstants.CENTER);
    jText.setVerticalAlignment(SwingConstants.CENTER);
    ww.add(jBEdit, null);
    ww.add(jBNew, null);
    ww.add(jBDel, null);
    ww.add(jInputT, null);
    ww.add(jBPrint, null);    
    // The item order matters: the selected index is sent to the server as the status, and the edit
    // handler maps "inactive" to index 0.
    jCBEnable.addItem("Не активный");
    jCBEnable.addItem("Активный");
    refresh();    
    JScroll.setBounds(new Rectangle(10, 10, 525, 240));
    ww.add(JScroll);
    // All three editing buttons follow permission flag 7 of the local configuration.
    jBNew.setEnabled(frmLogoIn.localConf.bMakeChange[7]);
    jBEdit.setEnabled(frmLogoIn.localConf.bMakeChange[7]);
    jBDel.setEnabled(frmLogoIn.localConf.bMakeChange[7]);    
    // For the dialog variant, setVisible blocks until the window is closed, so the constructor
    // returns only then.
    ww.setVisible(true);
    
  }

  /**
   * Rebuilds the recipe list using the search text. Only the list ids whose attribute-11 value
   * equals the recipe number are aggregated into column 3. The running maximum id gives new_num:
   * ids 3, 7 and 12 give 13, and an empty result gives 1.
   */
  private void refresh() {
    int id,i=0;
    String inf="";
    String find=tfFind.getText().replace("'", "''");
    // Clearing the selection first means the removals below do not trigger refresh_info() on rows
    // that are being deleted.
    jTable.clearSelection();
    while( model.getRowCount()>0 ) {
      model.removeRow(0);
    }
    try {
      // A row matches when its number or its upper-cased title contains the search text.
      rs = conn.QueryAsk("SELECT id_o, title_o, showing_o, CASE WHEN a.id_list IS NULL THEN '' ELSE a.id_list::text END  FROM gf_get_make_list() LEFT JOIN (SELECT array_to_string(array_agg(id_list),',') as id_list, value FROM gd_list_addinfo WHERE id_addinfo=11 GROUP BY value) as a ON value::text=id_o::text  WHERE id_o::text LIKE '%"+find+"%' OR UPPER(title_o) LIKE UPPER('%"+find+"%')   ORDER BY id_o");
      while(rs.next()) {
        // The active label is padded with leading spaces, which is why the edit handler trims
        // column 2 before comparing it.
        model.addRow(new Object[] { rs.getString(1), rs.getString(2), (rs.getBoolean(3)?"     Активный":"Не активный"),rs.getString(4)});
        id=rs.getInt(1);
        if (i<id) i=id;
        inf+=rs.getString(1)+" "+rs.getString(2)+"\n";
      }
    } catch( SQLException e2 ) {
    	// On an SQL error the failure is only logged, and the list keeps the rows read so far.
    	log.writeErr(e2.getMessage());
    }
	ep.setText(inf);
	model.newRowsAdded(new TableModelEvent(model));
	JTOut.setText(" ");
	// Resetting list_num forces the next selection to reload its details.
	list_num=-1;   
	new_num=i+1;
  }

  /**
   * Reloads details only when the selected number differs from list_num. Rows come back ordered by
   * type (1 = output, 2 = ingredient), then position, then article. A heading is written when the
   * type changes and a "----" separator when the position changes.
   */
  private void refresh_info() {
    String inf="";
    int type = 0;
    int type_p = 0;
    if (list_num!=func.StrToInt(model.getValueAt(jTable.getSelectedRow(),0).toString())){
		list_num=func.StrToInt(model.getValueAt(jTable.getSelectedRow(),0).toString());
        list_title=model.getValueAt(jTable.getSelectedRow(),1).toString();
        ArtAuto="";
        bAuto=false;
        while( modelIn.getRowCount()>0 ) {
            modelIn.removeRow(0);
          }
        while( modelOut.getRowCount()>0 ) {
            modelOut.removeRow(0);
          }
	    try {
	        // Outputs are rows with positive counts and ingredients rows with negative counts,
	        // shown as absolute values. The unit comes from attribute 6, with a fixed default when
	        // it is missing.
	        rs = conn.QueryAsk("SELECT c.c, c.num, c.count, c.id, c.title, CASE WHEN c.value IS NULL THEN 'шт.' ELSE c.value END FROM (select 1 as  c, num, count, gd_list.id, gd_list.title, l.value FROM gd_list LEFT JOIN (SELECT id_list, value FROM gd_list_addinfo WHERE id_addinfo=6) as l ON l.id_list=gd_list.id, gd_make_list  WHERE gd_list.id=gd_make_list.id_list AND gd_make_list.id_make="+list_num+" AND (count>0) UNION select 2 as c, num, abs(count) as count, gd_list.id, gd_list.title, l.value FROM gd_list  LEFT JOIN (SELECT id_list, value FROM gd_list_addinfo WHERE id_addinfo=6) as l ON l.id_list=gd_list.id, gd_make_list WHERE gd_list.id=gd_make_list.id_list AND gd_make_list.id_make="+list_num+" AND (count<0)) as c ORDER by c.c, c.num, c.id");
	        while(rs.next()) {
	          if (type!=rs.getInt(1)){
	            if (rs.getInt(1)==1) inf+="Получаем:\n";
	            if (rs.getInt(1)==2) inf+="Ингредиенты:\n";
	            type=rs.getInt(1);
	            // Setting type_p to -1 makes the first position under each heading always get its
	            // separator.
	            type_p=-1;
	          }
	          if (type_p!=rs.getInt(2)) {
	            inf+="----\n";
	            type_p=rs.getInt(2);
	          }
	          inf+=rs.getString(4)+":"+rs.getString(5)+"\n";
	          if (rs.getInt(1)==1){
		          modelIn.addRow(new Object[] {rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(3),rs.getString(2)});
		          // Because outputs are ordered by position and article, ArtAuto ends up as the
		          // last output article.
		          ArtAuto=rs.getString(4);
	          }
	          if (rs.getInt(1)==2){
		          modelOut.addRow(new Object[] {rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(3),rs.getString(2)});
	          }
	        }
		    // bAuto is set when ArtAuto appears in column 3. For example, column 3 "15,22" with
		    // ArtAuto "22" gives true.
		    if (ArtAuto.length()>0){
		    	if (model.getValueAt(jTable.getSelectedRow(),3).toString().length()>0){
			    	String[] lines = model.getValueAt(jTable.getSelectedRow(),3).toString().split(",");
					for( String s : lines ) {
						if (s.equals(ArtAuto)) bAuto=true;					
					}
		    	}			
		    }
		    JTOut.setText(inf);
		    JTOut.setCaretPosition(0);
	      } catch( SQLException e2 ) {
	    	log.writeErr(e2.getMessage());
	      }
    }    
  }

  //repaint
  private void repaintwindow() {
    // Each call creates a new dialog and new tables, scroll panes and buttons, but the data models
    // and text fields are reused. The table subclasses select the whole cell text when editing
    // starts, so typing replaces the value.
    jPInsert = new JDialog(ww,"Создание карточки",Dialog.ModalityType.DOCUMENT_MODAL);
    jInTable = new JTable(modelIn) {// переопределяем  prepareEditor
        public Component prepareEditor(
                TableCellEditor editor, int rowIndex, int columnIndex) {
            // получаем стандартный компонент
            Component component = super.prepareEditor(editor, rowIndex, columnIndex);
            // и, если это поле ввода...
            if(component instanceof JTextComponent) {
                ((JTextField) component).selectAll(); // выделяем в нем все поле
            }
            // возвращаем стандартный компонент
            return component;
        }
    };
    jOutTable = new JTable(modelOut) {// переопределяем  prepareEditor
        public Component prepareEditor(
                TableCellEditor editor, int rowIndex, int columnIndex) {
            // получаем стандартный компонент
            Component component = super.prepareEditor(editor, rowIndex, columnIndex);
            // и, если это поле ввода...
            if(component instanceof JTextComponent) {
                ((JTextField) component).selectAll(); // выделяем в нем все поле
            }
            // возвращаем стандартный компонент
            return component;
        }
    };
	JInScroll = new JScrollPane(jInTable);
	JOutScroll = new JScrollPane(jOutTable);  
	jBInAdd = new JButton("Установить");
    jBInDel = new JButton("Удалить");
    jBOutAdd = new JButton("Добавить");
    jBOutDel = new JButton("Удалить");
    jBSOk = new JButton("Да");
    jBSCancel = new JButton("Нет");
    jPInsert.setLayout(null);
    jPInsert.setSize(700, 565);
    jPInsert.setResizable(false);
    jPInsert.addKeyListener(kll); 
    jLIndex.setBounds(new Rectangle(10, 10, 150, 25));
    jPInsert.add(jLIndex, null);
    jTFIndex.setBounds(new Rectangle(170, 10, 250, 25));
    jPInsert.add(jTFIndex, null);
    jTFIndex.addKeyListener(kll); 
    jLName.setBounds(new Rectangle(10, 40, 150, 25));
    jPInsert.add(jLName, null);
    jTFName.setBounds(new Rectangle(170, 40, 250, 25));
    jPInsert.add(jTFName, null);
    jTFName.addKeyListener(kll); 
    jLIEnable.setBounds(new Rectangle(10, 70, 150, 25));
    jPInsert.add(jLIEnable, null);
    jCBEnable.setBounds(new Rectangle(170, 70, 150, 25));
    jPInsert.add(jCBEnable, null);
    jCBEnable.addKeyListener(kll); 
    jBInAdd.setBounds(new Rectangle(170, 240, 120, 25));
    jPInsert.add(jBInAdd, null);
    jBInAdd.addKeyListener(kll);
    jBInAdd.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
      	// Hands the output model to myListChoose and keeps the returned value in iin.
      	myListChoose lc=new myListChoose(frmLogoIn2,ww);
      	iin=lc.getArtListSet(modelIn);
      }
    });   
    jBInDel.setBounds(new Rectangle(300, 240, 120, 25));
    jPInsert.add(jBInDel, null);
    jBInDel.addKeyListener(kll);
    jBInDel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
    	// Removes only the lead selected output row.
    	if (jInTable.getSelectedRow()>=0){  
        	modelIn.removeRow(jInTable.getSelectedRow());
    	}  
      }
    });
    jBOutAdd.setBounds(new Rectangle(170, 410, 120, 25));
    jPInsert.add(jBOutAdd, null);
    jBOutAdd.addKeyListener(kll);
    jBOutAdd.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        	myListChoose lc=new myListChoose(frmLogoIn2,ww);
        	// Passes the current iout to myListChoose and stores the result back, so the value
        	// carries across additions until the next show resets it to 1.
        	iout=lc.getArtListAdd(modelOut,iout,1);
        }
      });   
    jBOutDel.setBounds(new Rectangle(300, 410, 120, 25));
    jPInsert.add(jBOutDel, null);
    jBOutDel.addKeyListener(kll); 
    jBOutDel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        	if (jOutTable.getSelectedRow()>=0){       
            	modelOut.removeRow(jOutTable.getSelectedRow());
        	}  
        }
      });
    jLIn.setBounds(new Rectangle(10, 100, 150, 25));
    jPInsert.add(jLIn, null);
    JInScroll.setBounds(new Rectangle(170, 100, 515, 130));
    jPInsert.add(JInScroll, null);
    jLOut.setBounds(new Rectangle(10, 270, 150, 25));
    jPInsert.add(jLOut, null);
    JOutScroll.setBounds(new Rectangle(170, 270, 515, 130));
    jPInsert.add(JOutScroll, null); 
    jText.setBounds(new Rectangle(120, 470, 250, 25));
    jPInsert.add(jText,null);
    jLAutoMake.setBounds(new Rectangle(10, 440, 250, 25));
    jPInsert.add(jLAutoMake,null);
    jCBAutoMake.setBounds(new Rectangle(165, 440, 250, 25));
    jPInsert.add(jCBAutoMake,null);    
    jBSOk.setBounds(new Rectangle(80, 500, 120, 25));
    jBSOk.addKeyListener(kll);
    jPInsert.add(jBSOk, null);
    // Setting iStatus before hiding is what the create/edit loop reads once the modal setVisible
    // call returns.
    jBSOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        iStatus=1;
        jPInsert.setVisible(false);
      }
    });
    jBSCancel.setBounds(new Rectangle(280, 500, 120, 25));
    jBSCancel.addKeyListener(kll);
    jPInsert.add(jBSCancel, null);
    // Hides the dialog without setting iStatus, so the waiting loop treats the result as a cancel.
    jBSCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jPInsert.setVisible(false);
      }
    });
  }

  /**
   * Escape inside the entry dialog acts like Cancel: it hides the dialog and leaves iStatus at 0.
   */
  private KeyListener kll=new KeyListener() {	
		public void keyReleased(KeyEvent e) {}
		public void keyTyped(KeyEvent e) {}	
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode()==KeyEvent.VK_ESCAPE) jPInsert.setVisible(false);
	}};
}

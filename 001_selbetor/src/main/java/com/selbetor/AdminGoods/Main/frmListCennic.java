/*
 * Shows list records returned by udict.gf_get_list_cennic_list, each joined with its latest
 * history entry, in a sortable table inside either a JFrame or a document-modal dialog. Records
 * are created, changed and deleted by calling stored functions through conn.ExecAsk, with any
 * server warning shown afterwards. Selecting a row runs refresh_info, which caches that row's
 * fields in the list_* fields; the Edit button fills the editor from that cache, so it depends on
 * refresh_info having loaded the current selection. The date and proprietor pickers write into the
 * list_new_* fields, which the create and change calls send. A right-click popup passes the
 * selected row's id to frmListCennicIn, setAZS or showAZS.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.mycomp.ItemComboBoxWithId;
import com.selbetor.AdminGoods.mycomp.myChooseProprietor;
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

/**
 * Every listener and helper shares the instance fields below. The ResultSet field rs is reused and
 * overwritten by each query.
 */
public class frmListCennic {
	//=================== Список ====================================================================
	String[] columnNames = {"Ном.", "Наименование", "Код ЮЛ", "Наименование ЮЛ", "Код типа ценника", "Тип ценника", "Группа АЗС", "Акстивна с", "Активна по", "Код типа", "Тип", "Статус", "Последнее изменение","Изменение внес"};
	Object[][] data=new Object[0][];
	/**
	 * Cells are read-only, so editing happens only through the editor panel. Column 0 is declared
	 * numeric so the row sorter does not compare ids as text.
	 */
	private DefaultTableModel model=new DefaultTableModel(data,columnNames){public boolean isCellEditable(int row, int column){return false;}public Class<?> getColumnClass(int column) {switch (column) {case 0: return Long.class;default: return Object.class;}}};
	private JTable jTable=new JTable(model);
    private TableColumn column=null;
    private JScrollPane JScroll;
    /**
     * Preferred width for each of the 14 columns when localConf.tablemax is set; a 0 hides that
     * column, here the three id columns 2, 4 and 9.
     */
    private int[] iLenColumn1={50, 100, 0, 100, 0, 70, 100, 70, 70, 0, 70, 70, 70, 70};
    /**
     * Width set used when tablemax is off; it also hides the last two columns (change time and
     * author).
     */
    private int[] iLenColumn2={50, 100, 0, 100, 0, 70, 100, 70, 70, 0, 70, 70, 0, 0};
    
    /**
     * New, Edit and Delete are enabled only when localConf.bMakeChange[21] is true.
     */
    private JButton jBNew=new JButton("Создать");
    private JButton jBEdit=new JButton("Изменить");
    private JButton jBDel=new JButton("Удалить");
    
    //===================Редактор====================================================
    private myJTextField jTFIndex=new myJTextField(10,1);
    private myJTextField jTFName=new myJTextField(128,0);
    /**
     * Index 0 is inactive and 1 is active; the selected index is sent as the status digit and
     * restored from list_uses.
     */
    private JComboBox jCBEnable=new JComboBox();
    /**
     * Items carry the id from gd_cennic_type; getId is what gets sent, and refresh_info maps a
     * stored id back to a combo index.
     */
    JComboBox<ItemComboBoxWithId> jCBTypCennic = new JComboBox<>();
    
    /**
     * Selected index (0 or 1) is sent as the typ argument and restored from list_typ.
     */
    private JComboBox jCBTyp=new JComboBox();
    private JTextField jTFProprietor=new JTextField();
    private JTextField jTFDTBeg=new JTextField();
    private JTextField jTFDTEnd=new JTextField();
    private JButton btnroprietor=new JButton("...");
    private JButton btnBeg=new JButton("...");
    private JButton btnEnd=new JButton("...");
    private JLabel jLIndex=new JLabel("Номер *");
    private JLabel jLName=new JLabel("Наименование *");
    private JLabel jLIEnable=new JLabel("Статус *");
    private JLabel jLITypCennic=new JLabel("Тип ценника *");
    private JLabel jproprietor=new JLabel("Наименование ЮЛ");
    private JLabel Ldatabeg=new JLabel("Дата активации");
    private JLabel Ldataend=new JLabel("Дата окончания");
    private JLabel Ltyp=new JLabel("Тип");
    /**
     * Three columns (label, field, picker button) by eight 20px rows; each row holds one editor
     * line.
     */
    private JPanel jPInsert=new JPanel(new FormLayout(
    		" fill:100px:grow(1), fill:80px:grow(1), 20px",
    		" 20px, 20px, 20px, 20px, 20px, 20px, 20px, 20px"));
    private JScrollPane jInputT;
    /**
     * Read-only info area filled by refresh_info. It is disabled, with its disabled text colour
     * set to black so the text stays readable.
     */
    private JTextArea JTOut=new JTextArea();
    private JLabel lblFind=new JLabel("Поиск:");
    private JTextField tfFind=new JTextField();
    private JButton btFind=new JButton("Найти");
    private JPanel jPAll=new JPanel(new BorderLayout());
    /**
     * Status line under the editor panel; each action sets its question here before showing the
     * panel.
     */
    private JLabel jText=new JLabel(" ");
    //===========вспомоательные глобальные==========================================
    private frmLogo frmLogoInLocal;
    public ConnectDB conn;
	/**
	 * Shared by every query in the class; each call replaces the previous result.
	 */
	private ResultSet rs=null;
	public LogWriter log;
	/**
	 * Receives a plain-text list of id and name for each row loaded by refresh.
	 */
	private JEditorPane ep=new JEditorPane();
	/**
	 * Id of the record currently cached in the list_* fields. refresh resets it to -1, so the next
	 * selection always reloads.
	 */
	private int list_num=-1;
	/**
	 * list_* hold the stored values of the selected record. list_new_* are working copies that the
	 * pickers change and that create and change send.
	 */
	private String list_name="",list_id_proprietor="",list_new_id_proprietor="",list_proprietor_title="",list_timebeg="",list_new_timebeg="",list_timeend="",list_new_timeend="";
	/**
	 * list_uses is 0 or 1, list_typ is a jCBTyp index, and list_typ_cennic is a jCBTypCennic index
	 * or -1 when the stored type id is not in the combo.
	 */
	private int list_uses=0,list_typ=0,list_typ_cennic=0;
	private JPopupMenu jpopup=new JPopupMenu();
	private JMenuItem mparams=new JMenuItem("Товар ценника товаров");
	private JMenuItem msetazs=new JMenuItem("Установить АЗС ценника товаров");
	private JMenuItem mgetazs=new JMenuItem("Отобразить АЗС ценника товаров");
	/**
	 * Exactly one of frm or dlg is created, depending on fmain. ww always points to it, and all
	 * layout, centring and closing go through ww.
	 */
	private JFrame frm;
	private JDialog dlg;
	private Window ww;
	/**
	 * owner is read for centring in both modes, so it must not be null. For the modal dialog,
	 * setVisible at the end blocks until the window is closed.
	 */
	public frmListCennic(frmLogo frmLogoIn,Window owner, boolean fmain) {
		Dimension dmmainsize=new Dimension(950,650);
		if(fmain) {
			frm=new JFrame("Справочник ценников товаров");
			ww=frm;
		} else {
			dlg=new JDialog(owner,"Справочник ценников товаров", Dialog.ModalityType.DOCUMENT_MODAL);
			ww=dlg;
		}
		frmLogoInLocal=frmLogoIn;
		conn=frmLogoIn.conn;
		log=frmLogoIn.log;
		// Column 2 to 6 span; row 2 holds the table, row 4 the search line, row 6 the info area
		// and row 8 the buttons.
		ww.setLayout(new FormLayout(
				" 5px, 100px, fill:100px:grow(1), 100px, 100px, 100px, 5px",
				" 5px, fill:1px:grow(1), 5px, 20px, 5px, 180px, 5px, 20px, 5px"));
		ww.setSize(dmmainsize);
		// Centres on owner, e.g. owner at x=100 with width 1200 gives x = 100 + (600 - 475) = 225.
		ww.setLocation(owner.getX()+(owner.getWidth()/2-(int)dmmainsize.getWidth()/2),owner.getY()+(owner.getHeight()/2-(int)dmmainsize.getHeight()/2));
		ww.addKeyListener(klExit);
		jPInsert.setSize(300,150);
		ep.setContentType("text");
		//============Действия кнопок=========================================
	    jBDel.setMargin(new Insets(1,1,1,1));
	    jBDel.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
		    	if(jTable.getSelectedRow()<0) {
		    		JOptionPane.showMessageDialog(null, "Не выбрана строка ценника товаров из списка.","Ошибка",JOptionPane.ERROR_MESSAGE);
		    		return;
		    	}
		    	// The selected index is a view index; because the auto row sorter reorders rows,
		    	// it is converted to a model index before reading the name in column 1.
		    	if(JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите удалить карточку ценника товаров '"+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 1)+"' ?", "Подтверждение", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
		    		try {
		    			// Sends the id from column 0. Server-side notices come back through
		    			// getWarninig; an empty one means success and is replaced by a default
		    			// message.
		    			conn.ExecAsk("SELECT * FROM gf_do_list_cennic_del('"+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString()+"','0')");
		    			String s=conn.getWarninig();
		    			if(s.length()==0) {
		    				s="Карточка успешно удалена.";
		    			}
		    			JOptionPane.showMessageDialog(null, s, "", JOptionPane.PLAIN_MESSAGE);
		    		}
		    		catch (SQLException e1) {
		    			JOptionPane.showMessageDialog(null, e1.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
		    			log.writeOp(e1.getMessage());
					};
					// Runs after both success and failure so the table matches the database.
					refresh();
		    	};
		}});
	    jBDel.addKeyListener(klExit);
	    jBNew.setMargin(new Insets(1,1,1,1));
	    jBNew.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
	    	// New number is the current highest id plus one, or 1 if the table is empty or the
	    	// query fails.
	    	jTFIndex.setText(String.valueOf(getmaxnum()));
	    	jTFName.setText("");
			// Defaults are status active and typ index 0. The type combo is only set when it has
			// items, since setSelectedIndex(0) on an empty combo throws.
			jCBEnable.setSelectedIndex(1);
			jTFProprietor.setText("");
			jCBTyp.setSelectedIndex(0);
			if (jCBTypCennic.getItemCount() > 0) {
				jCBTypCennic.setSelectedIndex(0);
			}
			jTFDTBeg.setText("");
			jTFDTEnd.setText("");
			// "-1" is sent as the proprietor id when none is picked in the dialog.
			list_new_id_proprietor="-1";
			list_new_timebeg="";
			list_new_timeend="";
	    	jText.setText("Создать новую карточку?");
	    	// Re-shows the same panel after each validation error or SQL failure, keeping what was
	    	// typed. It exits only on No or close, or through return after a successful save.
	    	while(JOptionPane.showConfirmDialog(null, jPAll,"Создание карточки ценника товаров", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
	    		if (jCBTypCennic.getItemCount() == 0) {
					JOptionPane.showMessageDialog(null, "Отсутствуют ценники в справочнике ценников","Ошибка",JOptionPane.ERROR_MESSAGE);
					continue;
				}
	    		if(jTFName.getText().length()==0) {
	    			JOptionPane.showMessageDialog(null, "Не введено наименование.","Ошибка",JOptionPane.ERROR_MESSAGE);
	    			continue;
	    		}
	    		if(jTFIndex.getText().length()==0) {
	    			JOptionPane.showMessageDialog(null, "Не введен номер.","Ошибка",JOptionPane.ERROR_MESSAGE);
	    			continue;
	    		}
	    		try {
					// The item-count check above guarantees a selected item, so the cast and getId
					// have a value.
					int typ = ((ItemComboBoxWithId) jCBTypCennic.getSelectedItem()).getId();
					// Arguments, in order: number, name (single quotes doubled for the SQL
					// literal), proprietor id, type id, begin, end, typ index, status index, '0'.
					conn.ExecAsk("SELECT * FROM gf_do_list_cennic_add('"+jTFIndex.getText()+"','"+ jTFName.getText().replace("'", "''") + "','" + list_new_id_proprietor + "','" + typ + "','"+list_new_timebeg+"','"+list_new_timeend+"','"+jCBTyp.getSelectedIndex()+"','"+jCBEnable.getSelectedIndex()+"','0')");
	    			String s=conn.getWarninig();
	    			if(s.length()==0) {
	    				s="Карточка успешно создана.";
	    			}
	    			JOptionPane.showMessageDialog(null, s, "", JOptionPane.PLAIN_MESSAGE);
					refresh();
		    		return;
	    		}
	    		catch (SQLException e1) {
	    			JOptionPane.showMessageDialog(null, e1.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
	    			log.writeOp(e1.getMessage());
	    		}
	    	};
		}});
	    jBNew.addKeyListener(klExit);
			    jBEdit.setMargin(new Insets(1,1,1,1));
			    jBEdit.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			    	if(jTable.getSelectedRow()<0) {
			    		JOptionPane.showMessageDialog(null, "Не выбрана строка ценника товаров из списка.","Ошибка",JOptionPane.ERROR_MESSAGE);
			    		return;
			    	}
			    	// Values come from the last load by refresh_info; the dates and proprietor
			    	// title are shown as stored.
			    	jTFIndex.setText(String.valueOf(list_num));
			    	jTFName.setText(list_name);
					jCBEnable.setSelectedIndex(list_uses);
					jCBTyp.setSelectedIndex(list_typ);
					// A -1 means the stored type id was not found in the combo, so the combo keeps
					// its previous selection.
					if (list_typ_cennic >= 0) {
						jCBTypCennic.setSelectedIndex(list_typ_cennic);
					}
					jTFProprietor.setText(list_proprietor_title);
					jTFDTBeg.setText(list_timebeg);
					jTFDTEnd.setText(list_timeend);
					// Working copies start at the stored values, so cancelling a picker leaves the
					// original value to be sent back.
					list_new_id_proprietor=list_id_proprietor;
					list_new_timebeg=list_timebeg;
					list_new_timeend=list_timeend;
			    	jText.setText("Сохранить изменения?"); 
			    	while(JOptionPane.showConfirmDialog(null, jPAll,"Изменение карточки ценника товаров", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
			    		if (jCBTypCennic.getItemCount() == 0) {
							JOptionPane.showMessageDialog(null, "Отсутствуют ценники в справочнике ценников","Ошибка",JOptionPane.ERROR_MESSAGE);
							continue;
						}
			    		if(jTFName.getText().length()==0) {
			    			JOptionPane.showMessageDialog(null, "Не введено наименование.","Ошибка",JOptionPane.ERROR_MESSAGE);
			    			continue;
			    		}
			    		if(jTFIndex.getText().length()==0) {
			    			JOptionPane.showMessageDialog(null, "Не введен номер.","Ошибка",JOptionPane.ERROR_MESSAGE);
			    			continue;
			    		}
			    		try {
							int typ = ((ItemComboBoxWithId) jCBTypCennic.getSelectedItem()).getId();
			    			// Same argument order as the add call; jTFIndex is read-only, so the
			    			// id sent is the one loaded by refresh_info.
			    			conn.ExecAsk("SELECT * FROM gf_do_list_cennic_change('"+jTFIndex.getText()+"','"+jTFName.getText().replace("'", "''")+"','"+list_new_id_proprietor+"','"+typ+"','"+list_new_timebeg+"','"+list_new_timeend+"','"+jCBTyp.getSelectedIndex()+"','"+jCBEnable.getSelectedIndex()+"','0')");
			    			String s=conn.getWarninig();
			    			if(s.length()==0) {
			    				s="Карточка успешно изменена.";
			    			}
			    			JOptionPane.showMessageDialog(null, s, "", JOptionPane.PLAIN_MESSAGE);
							refresh();
				    		return;
			    		}
			    		catch (SQLException e1) {
			    			JOptionPane.showMessageDialog(null, e1.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
			    			log.writeOp(e1.getMessage());
			    		}
			    	};
				}});
		    jBEdit.addKeyListener(klExit);
		    btnBeg.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
		    	// Application-modal with no owner and centred on screen, so setVisible below
		    	// blocks until one of the three buttons disposes it.
		    	final JDialog dlgask=new JDialog(null, "Дата", Dialog.ModalityType.APPLICATION_MODAL);
		    	JButton btnok=new JButton("Применить");
		    	JButton btnclear=new JButton("Сбросить");
		    	JButton btncancel=new JButton("Отмена");
		    	final myJTimer tm=new myJTimer(); 
		    	JLabel ans1=new JLabel("ЧЧ:ММ  День/Месяц/Год):");
		    	Dimension dd=new Dimension(350,150); 
		    	dlgask.setLayout(new FormLayout(" 5px, fill:0px:grow(1), 100px, 100px, 100px, 5px","5px, 20px, 5px, 20px, 5px, 20px, 5px"));
		    	dlgask.setSize(dd);
		    	dlgask.setLocationRelativeTo(null );
		    	dlgask.setResizable(false);
		    	btnok.setMargin(new Insets(1,1,1,1));
		        btncancel.setMargin(new Insets(1,1,1,1));
		        btnclear.setMargin(new Insets(1,1,1,1));
		    	// The picker is seeded only when a begin value exists; the text format is whatever
		    	// myJTimer.setValue2 and getValue3 use.
		    	if(list_new_timebeg.length()>0) {
		    		tm.setValue2(list_new_timebeg);	
		    	}
		        
				btnok.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent ee) {
					// Apply stores the value both in the working field that gets sent and in the
					// visible field.
					list_new_timebeg=tm.getValue3();
					jTFDTBeg.setText(tm.getValue3());
					dlgask.dispose();
				}});
				// Clear empties both fields, so an empty string is sent as the begin value.
				btnclear.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent ee) {
					list_new_timebeg="";
					jTFDTBeg.setText("");
					dlgask.dispose();
				}});
				// Cancel closes the dialog without touching list_new_timebeg.
				btncancel.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent ee) {
					dlgask.dispose();
				}});
	    		dlgask.add(btnok,new CellConstraints(5,6,1,1,CellConstraints.FILL,CellConstraints.FILL));
	    		dlgask.add(btncancel,new CellConstraints(3,6,1,1,CellConstraints.FILL,CellConstraints.FILL));
	    		dlgask.add(btnclear,new CellConstraints(4,6,1,1,CellConstraints.FILL,CellConstraints.FILL));
	    		dlgask.add(ans1,new CellConstraints(2,2,4,1,CellConstraints.FILL,CellConstraints.FILL));
	    		dlgask.add(tm,new CellConstraints(2,4,4,1,CellConstraints.FILL,CellConstraints.FILL));
				dlgask.setVisible(true);
		    }});
		    // Same picker as the begin date, but it writes list_new_timeend and jTFDTEnd.
		    btnEnd.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
		    	final JDialog dlgask=new JDialog(null, "Дата", Dialog.ModalityType.APPLICATION_MODAL);
		    	JButton btnok=new JButton("Применить");
		    	JButton btnclear=new JButton("Сбросить");
		    	JButton btncancel=new JButton("Отмена");
		    	final myJTimer tm=new myJTimer(); 
		    	JLabel ans1=new JLabel("ЧЧ:ММ  День/Месяц/Год):");
		    	Dimension dd=new Dimension(350,150); 
		    	dlgask.setLayout(new FormLayout(" 5px, fill:0px:grow(1), 100px, 100px, 100px, 5px","5px, 20px, 5px, 20px, 5px, 20px, 5px"));
		    	dlgask.setSize(dd);
		    	dlgask.setLocationRelativeTo(null );
		    	dlgask.setResizable(false);
		    	btnok.setMargin(new Insets(1,1,1,1));
		        btncancel.setMargin(new Insets(1,1,1,1));
		        btnclear.setMargin(new Insets(1,1,1,1));
		    	if(list_new_timeend.length()>0) {
		    		tm.setValue2(list_new_timeend);	
		    	}
		        
				btnok.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent ee) {
					list_new_timeend=tm.getValue3();
					jTFDTEnd.setText(tm.getValue3());
					dlgask.dispose();
				}});
				btnclear.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent ee) {
					list_new_timeend="";
					jTFDTEnd.setText("");
					dlgask.dispose();
				}});
				btncancel.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent ee) {
					dlgask.dispose();
				}});
	    		dlgask.add(btnok,new CellConstraints(5,6,1,1,CellConstraints.FILL,CellConstraints.FILL));
	    		dlgask.add(btncancel,new CellConstraints(3,6,1,1,CellConstraints.FILL,CellConstraints.FILL));
	    		dlgask.add(btnclear,new CellConstraints(4,6,1,1,CellConstraints.FILL,CellConstraints.FILL));
	    		dlgask.add(ans1,new CellConstraints(2,2,4,1,CellConstraints.FILL,CellConstraints.FILL));
	    		dlgask.add(tm,new CellConstraints(2,4,4,1,CellConstraints.FILL,CellConstraints.FILL));
				dlgask.setVisible(true);
		    }});
		    btnroprietor.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
		    	// getVal of 0 is treated as no choice, so the previous proprietor id and title
		    	// stay.
		    	myChooseProprietor cp=new myChooseProprietor(frmLogoIn);
		    	int id=cp.getVal();
		    	if(id!=0) {
		    		list_new_id_proprietor=String.valueOf(id);
		    		jTFProprietor.setText(cp.getName());
		    	}
		    }});
		    jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent event) {//изменение позиции в списке
		            // Игнорирование промежуточных событий выбора
		            if (event.getValueIsAdjusting()) {
		                return;
		            }
		            // refresh calls clearSelection, which fires this with no selected row; that
		            // case is skipped.
		            if(jTable.getSelectedRow()>-1) {
		            	refresh_info();
		            };
		        }
		    });
		    jTable.addKeyListener(klExit);
		    // Both width arrays have 14 entries, one per column in columnNames.
		    for (int i=0;i<jTable.getColumnCount();i++) {
	            column=jTable.getColumnModel().getColumn(i);
	            if(frmLogoInLocal.localConf.tablemax) {
		            if(iLenColumn1[i]!=0) {
		            	column.setPreferredWidth(iLenColumn1[i]);
		            } else {
		            	// Zero min, max and preferred width hides the column on screen while its
		            	// value stays in the model for reads by index.
		            	column.setMaxWidth(0);
		            	column.setMinWidth(0);
		            	column.setPreferredWidth(0);
		            }
	            } else {
		            if(iLenColumn2[i]!=0) {
		            	column.setPreferredWidth(iLenColumn2[i]);
		            } else {
		            	column.setMaxWidth(0);
		            	column.setMinWidth(0);
		            	column.setPreferredWidth(0);
		            }
	            }
		    };
		    jPInsert.add(jLIndex,new CellConstraints(1,1,1,1,CellConstraints.FILL,CellConstraints.FILL));
			jPInsert.add(jTFIndex,new CellConstraints(2,1,2,1,CellConstraints.FILL,CellConstraints.FILL));
			jPInsert.add(jLName,new CellConstraints(1,2,1,1,CellConstraints.FILL,CellConstraints.FILL));
			jPInsert.add(jTFName,new CellConstraints(2,2,2,1,CellConstraints.FILL,CellConstraints.FILL)); 
			jPInsert.add(jproprietor,new CellConstraints(1,3,1,1,CellConstraints.FILL,CellConstraints.FILL));
			jPInsert.add(jTFProprietor,new CellConstraints(2,3,1,1,CellConstraints.FILL,CellConstraints.FILL));
			jPInsert.add(btnroprietor,new CellConstraints(3,3,1,1,CellConstraints.FILL,CellConstraints.FILL));
			jPInsert.add(jLITypCennic,new CellConstraints(1,4,1,1,CellConstraints.FILL,CellConstraints.FILL));
			jPInsert.add(jCBTypCennic,new CellConstraints(2,4,2,1,CellConstraints.FILL,CellConstraints.FILL));
			jPInsert.add(Ldatabeg,new CellConstraints(1,5,1,1,CellConstraints.FILL,CellConstraints.FILL));
			jPInsert.add(jTFDTBeg,new CellConstraints(2,5,1,1,CellConstraints.FILL,CellConstraints.FILL));
			jPInsert.add(btnBeg,new CellConstraints(3,5,1,1,CellConstraints.FILL,CellConstraints.FILL));
			jPInsert.add(Ldataend,new CellConstraints(1,6,1,1,CellConstraints.FILL,CellConstraints.FILL));
			jPInsert.add(jTFDTEnd,new CellConstraints(2,6,1,1,CellConstraints.FILL,CellConstraints.FILL));
			jPInsert.add(btnEnd,new CellConstraints(3,6,1,1,CellConstraints.FILL,CellConstraints.FILL));
			jPInsert.add(Ltyp,new CellConstraints(1,7,2,1,CellConstraints.FILL,CellConstraints.FILL));
			jPInsert.add(jCBTyp,new CellConstraints(2,7,2,1,CellConstraints.FILL,CellConstraints.FILL));
			jPInsert.add(jLIEnable,new CellConstraints(1,8,1,1,CellConstraints.FILL,CellConstraints.FILL));
			jPInsert.add(jCBEnable,new CellConstraints(2,8,2,1,CellConstraints.FILL,CellConstraints.FILL));
			
			// The number comes from the database; the proprietor and dates can be set only through
			// their "..." buttons.
			jTFIndex.setEditable(false);
			jTFProprietor.setEditable(false);
			jTFDTBeg.setEditable(false);
			jTFDTEnd.setEditable(false);
			//=========================Справа выполнено=======================================================================================================
			JTOut.setEnabled(false);
			JTOut.setDisabledTextColor(Color.BLACK);
			JTOut.setBackground(new Color(231, 231, 231));
			JTOut.addKeyListener(klExit);
			jInputT=new JScrollPane(JTOut);
			jInputT.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
			jInputT.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			// The auto sorter starts ascending on column 0. Because of it, every model read in
			// this class converts the view row first.
			jTable.setAutoCreateRowSorter(true);
			jTable.getRowSorter().toggleSortOrder(0);			
			jTable.setRowSelectionAllowed(true);
			// Single selection, so the getSelectedRows loop in setAZS handles at most one row.
			jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jText.setPreferredSize(new Dimension(0,24));
			jText.setHorizontalAlignment(SwingConstants.CENTER);
			jText.setVerticalAlignment(SwingConstants.CENTER);
			jPAll.add(jText,BorderLayout.SOUTH);
			jPAll.add(jPInsert,BorderLayout.CENTER);
			mparams.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
				// Passes the id (column 0) and the type id (column 4) of the selected row.
				new frmListCennicIn(frmLogoInLocal,ww,model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString(),model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 4).toString());
			}});
			jpopup.add(mparams);
			jpopup.addSeparator();
		    msetazs.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
		    	setAZS(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString(),frmLogoIn);
		    }});
			jpopup.add(msetazs);
		    mgetazs.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
		    	showAZS(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
		    }});
			jpopup.add(mgetazs);
			jTable.addMouseListener( new MouseAdapter(){
				public void mousePressed(MouseEvent me){
					// Any non-left button selects the row under the pointer. The row is y divided
					// by row height, e.g. y=47 with height 16 gives row 2.
					if((me.getButton()!=MouseEvent.BUTTON1)&(me.getID()==MouseEvent.MOUSE_PRESSED)){
						int row= (int) Math.round(me.getY() / jTable.getRowHeight());
						jTable.setRowSelectionInterval(row, row);//Выбрать строку после щелчка правой кнопкой мыши
						if(jTable.getSelectedRowCount()>0) {
							// Show-stations is enabled only when exactly one row is selected.
							mgetazs.setEnabled(jTable.getSelectedRowCount()==1);
							jpopup.show(jTable, me.getX(), me.getY());
						}
					}
				}
			});
			ww.add(jBNew,new CellConstraints(4,8,1,1,CellConstraints.FILL,CellConstraints.FILL));
			ww.add(jBEdit,new CellConstraints(5,8,1,1,CellConstraints.FILL,CellConstraints.FILL));
			ww.add(jBDel,new CellConstraints(6,8,1,1,CellConstraints.FILL,CellConstraints.FILL));
			ww.add(jInputT,new CellConstraints(2,6,5,1,CellConstraints.FILL,CellConstraints.FILL));
			// The order of addItem fixes the indices: status 0 is inactive and 1 is active; typ 0
			// is regular prices and 1 is promotional.
			jCBEnable.addItem("Не активный");
			jCBEnable.addItem("Активный");
			jCBTyp.addItem("Регулярные цены");
			jCBTyp.addItem("Акционные цены");
			jCBEnable.setSelectedIndex(1);
			jCBTyp.setSelectedIndex(1);
			try {				
				// Loads non-deleted types ordered by id. If this fails the combo stays empty, and
				// create and change then refuse with an error.
				rs=conn.QueryAsk("SELECT id, title FROM gd_cennic_type WHERE full_del=false ORDER BY id");
		   		while(rs.next()) {
		   			int id = rs.getInt("id");
					String title = rs.getString("title");
					jCBTypCennic.addItem(new ItemComboBoxWithId(id, title));
		   		}
			} 
			catch(SQLException e) {
				log.writeErr(e.getMessage());
			}
			if (jCBTypCennic.getItemCount() > 0) {
				jCBTypCennic.setSelectedIndex(0);
			}
			JScroll = new JScrollPane(jTable);
			ww.add(JScroll,new CellConstraints(2,2,5,1,CellConstraints.FILL,CellConstraints.FILL));
			lblFind.addKeyListener(klExit);
			//============Фильтр========================================================================================================================
			ww.add(lblFind,new CellConstraints(2,4,1,1,CellConstraints.FILL,CellConstraints.FILL));
			// Escape clears a non-empty filter and reloads; on an empty filter it closes the
			// window. Enter reloads with the current filter.
			tfFind.addKeyListener(new KeyListener(){public void keyPressed(KeyEvent ke) {
				int key=ke.getKeyCode();
				if(key==KeyEvent.VK_ESCAPE) {
					if(tfFind.getText().equals(""))
						ww.dispose();
					else {
						tfFind.setText("");
						refresh();
					}
				}
				if(key==KeyEvent.VK_ENTER) {
					refresh();
				}
			}
			public void keyReleased(KeyEvent arg0) {
			}public void keyTyped(KeyEvent arg0) {
			}});
			ww.add(tfFind,new CellConstraints(3,4,3,1,CellConstraints.FILL,CellConstraints.FILL));
			btFind.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
				refresh();
			}});
			btFind.addKeyListener(klExit);
			ww.add(btFind,new CellConstraints(6,4,1,1,CellConstraints.FILL,CellConstraints.FILL));
			// One permission flag, index 21, gates all three edit buttons.
			jBNew.setEnabled(frmLogoIn.localConf.bMakeChange[21]);
			jBEdit.setEnabled(frmLogoIn.localConf.bMakeChange[21]);
			jBDel.setEnabled(frmLogoIn.localConf.bMakeChange[21]);
			// The table is filled before the window is shown.
			refresh();
			ww.setVisible(true);
		}
		//====Вспомгательные функции===========================================================
		private void refresh() {
			String s="";
			jTable.clearSelection();
			while(model.getRowCount()>0) {
				model.removeRow(0);
			}
			try {
				ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// CTE A keeps one history row per record, the newest by timeop via DISTINCT ON.
				// The LEFT JOIN keeps records without history, showing user '-' and an empty time.
				rs=conn.QueryAsk("WITH A AS (SELECT DISTINCT ON (id_list_cennic) id_list_cennic, TO_CHAR(timeop,'YYYY-MM-DD HH24:MI') as t, username "+
						" FROM gd_list_cennic_history "+
						" ORDER BY id_list_cennic, timeop DESC)"+
						"SELECT id_o, title_o, id_proprietor_o, proprietor_title_o, cennic_typ_id_o, cennic_typ_title_o, list_access_o, timebeg_o, timeend_o, typ_id_o, typ_title_o, showing_o, COALESCE(A.username,'-'), COALESCE(A.t,'') "+
						"  FROM udict.gf_get_list_cennic_list('"+tfFind.getText().replace("'", "''")+"') as t "+
						" LEFT JOIN A ON id_o=A.id_list_cennic "+
						" ORDER BY id_o");
				while(rs.next()) {
					// Column 11 is built from the boolean; columns 12 and 13 take query positions
					// 14 (time) then 13 (user), matching the header order.
					model.addRow(new Object[] {rs.getInt(1),rs.getString(2),rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),rs.getString(9),rs.getString(10),rs.getString(11),(rs.getBoolean(12))?"Активный":"Не активный",rs.getString(14),rs.getString(13)});
					s=s+rs.getString(1)+" "+rs.getString(2)+"\n";
				}
			} 
			catch(SQLException e) {log.writeErr(e.getMessage());} 
			finally {
				ww.setCursor(Cursor.getDefaultCursor());
			}
			ep.setText(s);
			model.newRowsAdded(new TableModelEvent(model));
			JTOut.setText(" ");
			// Forces refresh_info to reload on the next selection, even if the same id is chosen
			// again.
			list_num=-1;
		}
		/**
		 * Takes the highest id plus one via DESC LIMIT 1, e.g. ids 3 and 7 give 8; with no rows or
		 * an error it returns 1.
		 */
		private int getmaxnum() {
			int i=1;
			try {
				rs=conn.QueryAsk("SELECT id_list_cennic+1 FROM gd_list_cennic ORDER BY id_list_cennic DESC LIMIT 1;");
				while (rs.next()) {
					i=rs.getInt(1);
				}
			} catch (SQLException e) {
				log.writeErr(e.getMessage());
			}
			return i;
		}
		/**
		 * Queries only when the selected id differs from list_num. The inner join with A means a
		 * record with no history row returns nothing, leaving the cache and nummods (-1)
		 * unchanged.
		 */
		private void refresh_info() {
			long  nummods= -1;
			boolean shownapr=true;
			if(list_num!=func.StrToInt(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString())) {
				try {
					// Reads t.* by position with num_modification appended. The selected id is
					// read twice from column 0 of the model row and placed in the SQL text
					// directly.
					rs=conn.QueryAsk(
							"WITH A AS (SELECT DISTINCT ON (id_list_cennic) id_list_cennic, num_modification "+
                            "                        FROM gd_list_cennic_history"+
                            "                       WHERE id_list_cennic = "+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString()+
                            "                       ORDER BY id_list_cennic, timeop DESC)"+
                            "SELECT t.*, A.num_modification "+
                            "  FROM udict.gf_get_list_cennic_list('') as t, A "+
                            "  WHERE id_o="+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString()+
                            " AND t.id_o=A.id_list_cennic");
					if (rs.next()) {
						list_num=rs.getInt(1);
						list_name=rs.getString(2);
						list_id_proprietor=rs.getString(3);
						list_proprietor_title=rs.getString(4);
						// Finds the combo index whose item id equals the stored type id; p stays
						// -1 if none matches.
						int p=-1;
						for(int i=0;i<jCBTypCennic.getItemCount();i++) {
							if (jCBTypCennic.getItemAt(i).getId() == rs.getInt(5)) {
								p=i;
								break;
							}
						}
						list_typ_cennic=p;
						list_typ=rs.getInt(8);
						list_timebeg=rs.getString(10);
						list_timeend=rs.getString(11);
						list_uses=(rs.getBoolean(12))?1:0;
						nummods=rs.getLong(13);
						JTOut.setText("Номер: "+list_num+"\nНаименование: "+list_name+"\n");
					}
					// When bHaveSubAZS is set, lists sd_ident rows of id_shop_type 2 whose
					// transferred num_modification (0 if absent) is below nummods. For example,
					// with nummods 5 a row at 3 is listed and one at 5 is not.
					if(frmLogoInLocal.localConf.bHaveSubAZS) {
						rs=conn.QueryAsk("SELECT sd_ident.id, sd_ident.doc_num, sd_ident.title "+
								" FROM sd_ident LEFT JOIN uremote.sd_transfer_code as t "+
								"   ON sd_ident.id=t.id_shop WHERE id_shop_type=2 AND deleted=false AND COALESCE(t.num_modification,0) < "+nummods+" ORDER BY sd_ident.title, sd_ident.doc_num");
						while(rs.next()) {
							// shownapr makes the heading print once, before the first listed row
							// only.
							if(shownapr) {
								JTOut.setText(JTOut.getText()+"\nПоследнее изменение не передано:\n");
								shownapr=false;
							}
							JTOut.setText(JTOut.getText()+rs.getString(3)+" "+rs.getString(2)+"(id:"+rs.getString(1)+")\n");
						};
					};
					// Moves the caret to the start so the area scrolls back to the top after the
					// appends.
					JTOut.setCaretPosition(0);					
				} 
				catch(SQLException e) {
					log.writeErr(e.getMessage());
				}
			}
		}
		/**
		 * Opens a modal dialog listing, as HTML in a label, the groups and then the single
		 * stations granted to record idgoods. The default message is kept only when both queries
		 * return no rows.
		 */
		private void showAZS(String idgoods) {
			// p2 is 1 until the first row of either query replaces the default text with "<html>";
			// p1 is 1 until the current section's heading and table are opened.
			int p1=1,p2=1;
			JDialog dlgparamshow=new JDialog(ww, "Список АЗС ценника товаров", Dialog.ModalityType.DOCUMENT_MODAL);
			// Null layout, so the setBounds calls below fix where the scroll pane and button
			// appear in the 600x500 dialog.
			dlgparamshow.setLayout(null);
			dlgparamshow.setSize(new Dimension(600,500));
			dlgparamshow.setResizable(false);
			dlgparamshow.setLocation(ww.getX()+(ww.getWidth()/2-dlgparamshow.getWidth()/2), ww.getY()+(ww.getHeight()/2-dlgparamshow.getHeight()/2));
			JLabel jL= new JLabel();
			jL.setVerticalAlignment(SwingConstants.TOP);
			JScrollPane JScroll = new JScrollPane(jL);
			JScroll.setBounds(new Rectangle(10, 10, 580, 430));
			JScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			JScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			JButton jb=new JButton("Закрыть");
			jb.setBounds(new Rectangle(490, 447, 100, 20));
			jb.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
				dlgparamshow.dispose();
			}});
			dlgparamshow.add(jb);
			jL.setText(jL.getText()+"<html>Доступные АЗС не настроены.</html>");
			try {
				// Group grants are rows with id_shop = -1 and a real id_matrix, named from
				// sd_group_ident.
				rs=conn.QueryAsk("SELECT t0.title FROM sd_group_ident AS t0, gd_list_cennic_access as t1 WHERE t1.id_list_cennic="+idgoods+" AND t1.id_shop=(-1) AND t1.id_matrix!=(-1) AND t0.id=t1.id_matrix ORDER BY t0.id");
				while(rs.next()) {
					if(p1==1) {
						if(p2==1) {
							jL.setText("<html>");
							p2=0;
						}
						jL.setText(jL.getText()+"<div>Для группы АЗС: </div><br/><table>");
						p1=0;
					}
					jL.setText(jL.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");
				}
				if(p1==0) {
					jL.setText(jL.getText()+"</table><br/><br/>");
				}
				// Reset so the station section opens its own heading and table.
				p1=1;
				// Station grants are the opposite case: a real id_shop with id_matrix = -1, named
				// by title and doc_num from sd_ident.
				rs=conn.QueryAsk("SELECT t0.title||' '||t0.doc_num FROM sd_ident AS t0, gd_list_cennic_access as t1 WHERE t1.id_list_cennic="+idgoods+" AND t1.id_shop!=(-1) AND t1.id_matrix=(-1) AND t0.id=t1.id_shop ORDER BY t0.id");
				while(rs.next()) {
					if(p1==1) {
						if(p2==1) {
							jL.setText("<html>");
							p2=0;
						}
						jL.setText(jL.getText()+"<div>Для АЗС: </div><br/><table>");
						p1=0;
					}
					jL.setText(jL.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");
				}
				if(p1==0) {
					jL.setText(jL.getText()+"</table><br/><br/>");
				}
			}
			catch(SQLException e1) {
				log.writeErr(e1.getMessage());
			};
			jL.setText(jL.getText()+"</html>");
			dlgparamshow.add(JScroll);
			dlgparamshow.setVisible(true);
		}
		//=============Установка АЗС получателей ценника товаров==========================================================
		void setAZS(String idcat, frmLogo frmLogoIn0) {
			String azsid="";
			String azsgrop="";
			String nn="";
			if(frmLogoIn0.localConf.bConf[79].equals("2")) {//Вызываем диалог
				ButtonGroup bgroup=new ButtonGroup();
				JRadioButton rb1=new JRadioButton("Выбранные АЗС");
	    		JRadioButton rb2=new JRadioButton("Выбранные группы АЗС");
	    		bgroup.add(rb1);
	    		bgroup.add(rb2);
	            JPanel panel = new JPanel();
	            panel.setLayout(new GridLayout(2,1));
	            panel.add(rb1);
	            panel.add(rb2);
	            rb1.setSelected(true);
	            if(JOptionPane.showConfirmDialog(null,panel,"Изменение АЗС спецификации товара",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) return;
	            if(rb1.isSelected()) {
	            	frmShopNum frmSN=new frmShopNum(frmLogoIn0,ww,false,false);
					azsid=frmSN.Show(9);
					if(azsid==null) return;
					nn=frmSN.getNameList();
	            }
	            if(rb2.isSelected()) {
	            	frmShopNum frmSN=new frmShopNum(frmLogoIn0,ww,true,false);
					azsgrop=frmSN.ShowGroup2(9);
					if(azsgrop==null) return;
					nn=frmSN.getNameList();
	            }
			} else {
				frmShopNum frmSN=new frmShopNum(frmLogoIn0,ww,false,false);
				azsid=frmSN.Show(9);
				if(azsid==null) return;
				nn=frmSN.getNameList();
			}
			ButtonGroup bgroup=new ButtonGroup();
			JRadioButton rb1=new JRadioButton("Дать доступ");
    		JRadioButton rb2=new JRadioButton("Отменить доступ");
    		bgroup.add(rb1);
    		bgroup.add(rb2);
            JPanel panel = new JPanel();
            panel.setLayout(new GridLayout(2,1));
            panel.add(rb1);
            panel.add(rb2);
            rb1.setSelected(true);
            // The second dialog picks grant (bb "1") or revoke (bb "0"). Its title carries the
            // chosen names from getNameList.
            if(JOptionPane.showConfirmDialog(null,panel,"Изменение АЗС ценника товаров "+nn,JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
                String bb="1";
    			if(rb1.isSelected())
    				bb="1";
    			if(rb2.isSelected())
    				bb="0";
				// Both values go into the SQL unquoted, so an empty choice becomes the SQL literal
				// null and the unused one of the two is always null.
				if(azsgrop.length()==0) azsgrop="null";
				if(azsid.length()==0) azsid="null";
                // Walks the selected rows from last to first, e.g. one selection gives a single
                // call with index 0.
                int iconf=jTable.getSelectedRowCount();
				nn="";
	            while(iconf>0) {
					try {
						iconf--;
		    			conn.ExecAsk("SELECT * FROM gf_do_list_cennic_access_change('"+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRows()[iconf]), 0).toString()+"', '"+bb+"' ,"+azsid+","+azsgrop+",'0')");
						// Only the warning from the last call is kept and shown.
						nn=conn.getWarninig();
	    			}
					catch (SQLException e1) {
						JOptionPane.showMessageDialog(null, e1.getMessage(),"",JOptionPane.PLAIN_MESSAGE);
						log.writeOp(e1.getMessage());
						// The first failure shows its message and stops the loop; no refresh runs
						// in that case.
						return;
					}
				}
				if(nn.length()==0) {
					nn="Данные сохранены.";
				}
				JOptionPane.showMessageDialog(null, nn,"",JOptionPane.PLAIN_MESSAGE); 
				refresh();
	    	}
		}
	int curpos=1;
	/**
	 * Shared Escape handler that disposes the window. It is attached to the window, buttons,
	 * table, info area and search label, so Escape closes from any of them that has focus.
	 */
	KeyListener klExit=new KeyListener(){public void keyPressed(KeyEvent ke) {
			int key=ke.getKeyCode();
			if(key==KeyEvent.VK_ESCAPE) {
				ww.dispose();
			}
		}
		public void keyReleased(KeyEvent arg0) {
		}public void keyTyped(KeyEvent arg0) {
		}};
}

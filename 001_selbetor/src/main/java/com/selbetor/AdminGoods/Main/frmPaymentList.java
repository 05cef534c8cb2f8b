/*
 * Shows a window, either a frame or a document-modal dialog, for maintaining sale lists of goods
 * tied to payment types, stored in the database behind ConnectDB. refresh_paymentlist fills the
 * list combo and calls refresh_grp. refresh_grp rebuilds the group tree and the arraygroup that
 * maps group paths to ids. A tree selection calls refresh_list, which counts the group's rows,
 * rebuilds the page buttons and loads one page of at most limit rows, ordered by the sortCol and
 * sortDesc values that LoggingRowSorter sets. Every edit calls a stored function through conn and
 * then runs the matching refresh, and all of these methods share rs, currentPage, count_of_pages
 * and arrgrp.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Config;
import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.Chooser.myChoosePaymentMainPanel;
import com.selbetor.AdminGoods.mycomp.arraygroup;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.AdminGoods.mycomp.myListChooserUn;
import com.selbetor.AdminGoods.mycomp.myProdcodChooserUn;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Holds one window's worth of state; every query method reuses the rs field, so a result set is
 * only valid until the next query runs.
 */
public class frmPaymentList {
	private ConnectDB conn;
	private ResultSet rs = null;
	public LogWriter log;
	/**
	 * sortDesc and sortCol are pasted straight into the ORDER BY of the page query;
	 * LoggingRowSorter.sort is the only place that replaces them.
	 */
	String sortDesc = "ASC";
	String  sortCol = "t.typ";

	private JButton BCreate = new JButton("Создать");
	private JButton BEdit = new JButton("Изменить");
	private JButton BDel = new JButton("Удалить");
	private JLabel lListPaymentlist = new JLabel("Списки товаров вида оплат:");
	/**
	 * Index 0 is always a placeholder ComboItem with key -1 that refresh_paymentlist adds, so real
	 * lists start at index 1 and a key of -1 means no list.
	 */
	private JComboBox<ComboItem> IListPaymentlist = new JComboBox<ComboItem>();

	/**
	 * Form reused as the message of the create and edit list dialogs; the fixed preferred size
	 * lets JOptionPane lay it out at 528x80.
	 */
	private JPanel jPIntName = new JPanel(new GridLayout(3,2))
	{
		@Override public Dimension getPreferredSize() {
		        return new Dimension( 528, 80 );
		    }
	};
	private JLabel LInName = new JLabel("Наименование:");
	private myJTextField TFInName =  new myJTextField(40,0);

	private JLabel LInStatus = new JLabel("Включенный:");
	private JCheckBox cbenable =  new JCheckBox();

	private JLabel LInPay = new JLabel("Средство оплаты:");
	/**
	 * Built in the constructor only after conn is known, because the panel is given the
	 * connection.
	 */
	private myChoosePaymentMainPanel paylist;

	private JFrame frm;
	private JDialog dlg;
	/**
	 * Points at whichever of frm or dlg was created, so the rest of the class can use one Window
	 * for sizing, listeners and disposal.
	 */
	private Window ww;

	private JScrollPane scroll = new JScrollPane();
	/**
	 * The root node " Все" is never sent to the database; the edit, delete and move actions refuse
	 * to run while it is selected.
	 */
	private DefaultMutableTreeNode top = new DefaultMutableTreeNode(" Все");
	private JTree Tree = new JTree(top);

	private JButton jBNewG = new JButton("Создать");
	private JButton jBDelG = new JButton("Удалить");
	private JButton jBEditG = new JButton("Изменить");
	private JButton jBOtherG = new JButton("Прочее");
	private myJTextField jTFName =  new myJTextField(39,0);
	/**
	 * Parent-group chooser: its first item is " Корень" and each other item is a group path, a
	 * space and the title; handlers run localfunc.get_path on the item text to get back a path
	 * they can compare with tree paths.
	 */
	private JComboBox<String> jCBIndex = new JComboBox<String>();
	private JLabel jLIndex = new JLabel("Вышестоящая группа");
	private JLabel jLName = new JLabel("Наименование новой группы  ");
	private JPanel jPInsert = new JPanel(new GridLayout(2,2));
	private JPanel jPAll = new JPanel(new BorderLayout());
	private JLabel jText = new JLabel(" ");
	private JPopupMenu jpopup = new JPopupMenu();
	private JMenuItem moveup = new JMenuItem("Передвинуть группу выше");
	private JMenuItem movedown = new JMenuItem("Передвинуть группу ниже");
	private JPopupMenu jpopuptree=new JPopupMenu();
	private JMenuItem mchangeoil = new JMenuItem("Установка топлива группы");
	private JMenuItem mchangegoods = new JMenuItem("Установка товара группы");
	/**
	 * Maps each group path to its database id. It stays null until refresh_grp loads a real list,
	 * and refresh_list returns early while it is null.
	 */
	private arraygroup arrgrp=null;
	/**
	 * Makes sure refresh_grp adds its tree selection listener only once, even though refresh_grp
	 * runs many times.
	 */
	private boolean bGrpListener=false;

//<!----------Таблица ------------------->
	// Names of columns
	private Object columnNames[] = {
			"Тип",
			"Код",
			"Наименование",
			"Наименование для ценника"
			};
	private Object rowData[][]= new Object[0][];
	/**
	 * No cell can be edited; column 1 reports Long because the code column holds Long values built
	 * in refresh_list.
	 */
	private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {
				private static final long serialVersionUID = 1L;
	        @Override
	        public boolean isCellEditable(int row, int column) {
	                            return false;
	        }
	        @Override
	        public Class<?> getColumnClass(int column) {
	                    switch (column) {
	                        case 0:
	                            return Object.class;
	                        case 1:
	                            return Long.class;
	                        default:
	                            return Object.class;
	                    }
	                }
	            };
	private JTable Table = new JTable(model);
	int count_of_pages=0; // total row count of the selected group
	private JScrollPane Scroll2 = new JScrollPane(Table);

	private JPanel	contentPanel = new JPanel();

	//how many rows to display on one page:
	private int limit = 100;
	/**
	 * One-based page number; refresh_list overwrites it and addPageButton preselects the button
	 * that matches it.
	 */
	private int currentPage = 1;
	//JPanel pageLinkPanel will contain the page buttons:
	private JPanel pageLinkPanel = new JPanel();
	/*
	* Page count above which the page buttons are collapsed with ellipses
	* */
	private static final int MaxPagingCompToShow = 9;
	/*
	* Shown in place of the page numbers that are not shown,
	* used in createEllipsesComponent() method
	*/
	private static final String Ellipses = "...";


	private TableColumn column;

	/**
	 * Preferred width for each table column by index; it needs at least as many entries as
	 * columnNames, or the constructor's width loop throws.
	 */
	private int[] iLenColumn = {120,120,400,300};
	frmLogo frmLogoIn2;
	private JPopupMenu jpopuplist=new JPopupMenu();
	private JMenuItem mchangeaddinfo = new JMenuItem("Изменить порядок МП");
	private JMenuItem msetazs = new JMenuItem("Установить АЗС");
	private JMenuItem mgetazs = new JMenuItem("Отобразить АЗС");

	public JPanel getContentPanel() {
		return contentPanel;
	}

	 /*
	 * Add a single page button and add it to specified pageLinkPanel JPanel,
	 * we'll also register button with a button action listener.
     */
	private void addPageButton(JPanel pageLinkPanel, ButtonGroup b, int labelNumber) {
		// The button text is the page number, and a JToggleButton's action command defaults to its
		// text, so the listener can parse the page back out of the event; the ButtonGroup keeps
		// only one page pressed.
		JToggleButton button = new JToggleButton(Integer.toString(labelNumber));
		button.setMargin(new Insets(1, 3, 1, 3));  //top,left,bottom and right margins.
		b.add(button);
		pageLinkPanel.add(button);
		if (labelNumber == currentPage) button.setSelected(true);

		// Add page button action listener:

		button.addActionListener(new ActionListener() {
			   public void actionPerformed(ActionEvent e) {
					  currentPage = Integer.parseInt(e.getActionCommand());
					  System.out.println(currentPage+"= currentPage ="+labelNumber);
					  // refresh_list rebuilds pageLinkPanel, so this button is removed and
					  // replaced by a fresh set.
					  refresh_list(currentPage);
				} // end method actionPerformed
			} // end anonymous inner class
		); // end call to addActionListener
	}       //end addPageButton(JPanel pageLinkPanel, int labelNumber)

	/*
	 *  We need "..." in pagination.
	 *  We center the Ellipses Horizontally in the component
	 *
	 */
	private Component createEllipsesComponent() {
		JLabel label = new JLabel(Ellipses, SwingConstants.CENTER);
		return label;
	}

	/*
	 * Add a sequence of consecutive buttons and add them to the JPanel called
	 * pageLinkPanel, each time calling addPageButton() method.
	 */
	private void addPageButtonRange(JPanel pageLinkPanel, ButtonGroup b, int beg,
			int end) {
		// Both ends are included; when beg is greater than end, for example a range of 1 to 0 for
		// an empty group, nothing is added.
		for (; beg <= end; ++beg) {
			addPageButton(pageLinkPanel, b, beg);
		}
	}

	/*constructor*/
	public frmPaymentList(frmLogo frmLogoIn, JFrame frmLogoFr, boolean bFrame) {

	// With bFrame false the window is a dialog owned by frmLogoFr, so the setVisible call at the
	// end of the constructor blocks until that dialog is closed.
	if (bFrame)   {frm = new JFrame("Справочник товара вида оплаты"); ww=frm;}
	else          {dlg = new JDialog(frmLogoFr,"Справочник товара вида оплаты",Dialog.ModalityType.DOCUMENT_MODAL); ww=dlg;}

	Dimension size = new Dimension(1000, 700);
	// The connection and log are borrowed from the calling frmLogo, and every refresh below
	// depends on them being set first.
	conn = frmLogoIn.conn;
	log = frmLogoIn.log;
	frmLogoIn2=frmLogoIn;

	/*<-----------RowSorting---------------->*/
	Table.setAutoCreateRowSorter(false);	/* disable default sorting
	will be done through db query*/
	LoggingRowSorter logSorter = new LoggingRowSorter(model);
	// The custom sorter replaces local sorting: clicking a header changes the SQL ORDER BY and
	// reloads page 1 instead of reordering the rows in the table.
	Table.setRowSorter(logSorter);
	/*<-----------RowSorting---------------->*/

	ww.setLayout(null);
	ww.setSize(size);
	// Centres the window over its owner: an owner at x=100 with width 1200 puts a 1000-wide window
	// at 100+600-500 = 200.
	ww.setLocation(frmLogoFr.getX() + frmLogoFr.getWidth() / 2 - (int) size.getWidth() / 2,
			frmLogoFr.getY() + frmLogoFr.getHeight() / 2 - (int) size.getHeight() / 2);
	// kl closes the window on Escape; it is also attached to each button so the key still works
	// while a button has focus.
	ww.addKeyListener(kl);

	BCreate.setMargin(new Insets(1, 1, 1, 1));
	BEdit.setMargin(new Insets(1, 1, 1, 1));
	BDel.setMargin(new Insets(1, 1, 1, 1));
	jBNewG.setMargin(new Insets(1, 1, 1, 1));
	jBEditG.setMargin(new Insets(1, 1, 1, 1));
	jBDelG.setMargin(new Insets(1, 1, 1, 1));
	jBOtherG.setMargin(new Insets(1, 1, 1, 1));

	// The cell constraints below use these one-based column and row numbers, counting the 5px
	// gaps: label in column 2, combo in columns 4 to 6, buttons in columns 8 to 11, tree and table
	// in rows 4 and 5, group buttons in row 7.
	ww.setLayout(new FormLayout(
			"5px,fill:100px:grow(1),5px,fill:50px:grow(1),5px,fill:50px:grow(1),5px,100px,100px,100px,100px,5px",	//столбцы
			"5px,30px,5px,fill:1px:grow(1),30px,5px,30px,5px"));	//ряды

	for (int col = 0; col < Table.getColumnCount(); col++) {
		this.column = Table.getColumnModel().getColumn(col);
		column.setPreferredWidth(iLenColumn[col]); // set the default width of the column
	}
	
	BCreate.addKeyListener(kl);
	// Loops so the form comes back after a validation message; it ends on No or after one database
	// attempt, whether that attempt succeeds or fails, and the list is refreshed either way.
	BCreate.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent E) {
				TFInName.setText("");
				cbenable.setSelected(true);
				paylist.clear();
				while(true)
					if(JOptionPane.showConfirmDialog(null, jPIntName, "Создание нового списка товаров", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
					{
		 				if(TFInName.getText().length()==0) JOptionPane.showMessageDialog(null, "Не введено наименование.","Ошибка",JOptionPane.ERROR_MESSAGE);
		 				else if (paylist.gettext().length()==0 ) JOptionPane.showMessageDialog(null, "Не выбран вид оплаты.","Ошибка",JOptionPane.ERROR_MESSAGE);
		 				else{
		 					try{
		 						// Single quotes in the name are doubled to keep it inside the SQL
		 						// literal; paylist.gettext() is inserted without quotes as an SQL
		 						// expression, such as the ARRAY[...] form that the edit handler
		 						// passes in.
		 						conn.Exec("SELECT sf_do_payments_listsale_add(NULL,'"+TFInName.getText().replace("'","''")+"',"+paylist.gettext()+",NULL,"+(cbenable.isSelected()?"true":"false")+",false);");
		 						// A warning raised by the server takes the place of the success
		 						// text when it is not empty.
		 						String warn= conn.getWarninig(); if(warn.length()==0) warn="Список товара успешно создана.";
			 					JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
		 					}
							catch(SQLException ex)
							{ JOptionPane.showMessageDialog(null, ex.getMessage() ,"Ошибка",JOptionPane.ERROR_MESSAGE);
							log.writeOp(ex.getMessage());
							}
		 					refresh_paymentlist();
		 					break;
	 					}
					}
					else break;
		 }
	});

	BEdit.addKeyListener(kl);
	BEdit.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent E) {
			 // Two checks: nothing selected at all, or the placeholder item whose key is -1.
			 if(IListPaymentlist.getSelectedIndex()==-1)
			 {
				 JOptionPane.showMessageDialog(null, "Не выбран список для изменения.","Ошибка",JOptionPane.ERROR_MESSAGE);
				 return;
			 }
			 if(((ComboItem)IListPaymentlist.getSelectedItem()).getKey()==-1)
			 {
				 JOptionPane.showMessageDialog(null, "Не выбран список для изменения.","Ошибка",JOptionPane.ERROR_MESSAGE);
				 return;
			 }
			 TFInName.setText(((ComboItem)IListPaymentlist.getSelectedItem()).getValue());
			 cbenable.setSelected(((ComboItem)IListPaymentlist.getSelectedItem()).getVisible());
			 // Loads the chooser with the stored comma list both as an SQL array and as raw text:
			 // a pay value of "3,5" becomes "ARRAY[3,5]".
			 paylist.settext("ARRAY["+((ComboItem)IListPaymentlist.getSelectedItem()).getPay()+"]",((ComboItem)IListPaymentlist.getSelectedItem()).getPay());
			
			while(true)
				if(JOptionPane.showConfirmDialog(null, jPIntName, "Изменение списка", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
				{
	 				if(TFInName.getText().length()==0) JOptionPane.showMessageDialog(null, "Не введено наименование.","Ошибка",JOptionPane.ERROR_MESSAGE);
	 				else if (paylist.gettext().length()==0 ) JOptionPane.showMessageDialog(null, "Не выбран вид оплаты.","Ошибка",JOptionPane.ERROR_MESSAGE);
	 				else{
	 					try{
	 						// The list key is sent as a quoted literal and the name with its
	 						// quotes doubled; the arguments after it follow the create call.
	 						conn.Exec("SELECT sf_do_payments_listsale_change('"+((ComboItem)IListPaymentlist.getSelectedItem()).getKey()+"','"+TFInName.getText().replace("'","''")+"',"+paylist.gettext()+",NULL,"+(cbenable.isSelected()?"true":"false")+",false);");
	 						String warn= conn.getWarninig(); if(warn.length()==0) warn="Список успешно изменен.";
	 						JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
	 					}
						catch(SQLException ex)
						{ JOptionPane.showMessageDialog(null, ex.getMessage() ,"Ошибка",JOptionPane.ERROR_MESSAGE); log.writeOp(ex.getMessage());}
	 					refresh_paymentlist();
	 					break;
 					}
				}
				else break;
		 }
	});
	BDel.addKeyListener(kl);
	BDel.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent E) {
			 if(IListPaymentlist.getSelectedIndex()==-1)
			 {
				 JOptionPane.showMessageDialog(null, "Не выбран список для изменения.","Ошибка",JOptionPane.ERROR_MESSAGE);
				 return;
			 }
			 if(((ComboItem)IListPaymentlist.getSelectedItem()).getKey()==-1)
			 {
				 JOptionPane.showMessageDialog(null, "Не выбран список для изменения.","Ошибка",JOptionPane.ERROR_MESSAGE);
				 return;
			 }
			// Deletion runs only after a Yes answer, and the list combo is reloaded even when the
			// call fails.
			if(JOptionPane.showConfirmDialog(null, "Уделение списка "+((ComboItem)IListPaymentlist.getSelectedItem()).getValue(), "Удаление списка", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
			{
				try{
					 conn.ExecAsk("SELECT * FROM sf_do_payments_listsale_del('"+((ComboItem)IListPaymentlist.getSelectedItem()).getKey()+"',false);");
					 String warn= conn.getWarninig(); if(warn.length()==0) warn="Список успешно удалена.";
		 				JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
			        }
					catch(SQLException ex)
					{ JOptionPane.showMessageDialog(null, ex.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
					log.writeOp(ex.getMessage());
					}
				refresh_paymentlist();
			}
	 }
	});

	// GridLayout(3,2) fills row by row, so each label must be added right before its field.
	jPIntName.add(LInName);
	jPIntName.add(TFInName);
	jPIntName.add(LInStatus);
	jPIntName.add(cbenable);
	jPIntName.add(LInPay);
	paylist = new myChoosePaymentMainPanel(conn);
	jPIntName.add(paylist);

	scroll.setViewportView(Tree);
	Tree.setCellRenderer(render);
	scroll.setFocusable(true);
	scroll.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

	jBNewG.addKeyListener(kl);
	jBNewG.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent E) {
			int id=-1;

			 // More than one item means at least one real list after the placeholder; if the
			 // placeholder is selected, its key of -1 gives the same refusal.
			 if(IListPaymentlist.getItemCount ()>1)  id=((ComboItem)IListPaymentlist.getSelectedItem()).getKey();
			 if(id==-1)
			 {
				 JOptionPane.showMessageDialog(null, "Не выбран список.","Ошибка",JOptionPane.ERROR_MESSAGE);
				 return;
			 }
			jTFName.setText("");
			jText.setText("Создать новую группу?");

			// Preselects the parent entry whose path matches the selected tree node's path, so the
			// new group goes under that node by default; there is no break, so the last match
			// wins.
			for( int index=0;index<jCBIndex.getItemCount(); index++)
				if(localfunc.get_path(jCBIndex.getItemAt(index).toString()).equals(localfunc.get_path((TreeNode)Tree.getLastSelectedPathComponent())))
				{
					jCBIndex.setSelectedIndex(index);
				}
			while(true)
				if(JOptionPane.showConfirmDialog(null, jPAll, "Создание группы", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
				{
					 if(jTFName.getText().length()==0) JOptionPane.showMessageDialog(null, "Не введено наименование.","Ошибка",JOptionPane.ERROR_MESSAGE);
	 				else{
 						try{
 							// Arguments: list id, NULL, parent path taken from the chooser text,
 							// escaped name, '0'. The break sits inside the try, so an SQL error
 							// shows the form again instead of leaving the loop.
 							conn.ExecAsk("SELECT sf_do_payments_listsale_group_list_add('"+id+"',NULL,'"+localfunc.get_path(jCBIndex.getSelectedItem().toString())+"','"+jTFName.getText().replace("'","''")+"','0')");
	 						String warn= conn.getWarninig(); if(warn.length()==0) warn="Запись успешно добавлена.";
	 						JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
	 						refresh_grp() ;
	 						break;
 						}
						catch(SQLException ex)
						{ JOptionPane.showMessageDialog(null, ex.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
						log.writeOp(ex.getMessage());
						}
					}
				}
				else {
						break;
					}

		}
	});

	jBEditG.addKeyListener(kl);
	jBEditG.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent E) {
			int id=-1;
			 if(IListPaymentlist.getItemCount ()>1)
			 {
				 id=((ComboItem)IListPaymentlist.getSelectedItem()).getKey();
			 }
			 if(id==-1)
			 {
				 JOptionPane.showMessageDialog(null, "Не выбран список.","Ошибка",JOptionPane.ERROR_MESSAGE);
				 return;
			 }

			 // Nothing selected or the root selected means there is no stored group to edit.
			 if(Tree.getLastSelectedPathComponent() == null || Tree.getLastSelectedPathComponent() == top)
			 {
				JOptionPane.showMessageDialog(null, "Не выбрана группа из списка.","Ошибка",JOptionPane.ERROR_MESSAGE);
				return;
			}
			 else
			 {
					for( int index=0;index<jCBIndex.getItemCount(); index++)
						if(localfunc.get_path(jCBIndex.getItemAt(index).toString()).equals(localfunc.get_path(((DefaultMutableTreeNode) Tree.getLastSelectedPathComponent()).getParent())))
						{
							jCBIndex.setSelectedIndex(index);
						}
				}
			String path="";
			String name = ((DefaultMutableTreeNode)Tree.getLastSelectedPathComponent()).toString();
			// Node text is the group code, ". " and the title, so cutting after the first space
			// gives the title: "1.2. Drinks" has its first space at index 4, which leaves
			// "Drinks".
			name = name.toString().substring(name.toString().indexOf(' ')+1);
			jTFName.setText(name);
			jText.setText("Сохранить изменения?");
			while(true)
				if(JOptionPane.showConfirmDialog(null, jPAll, "Изменение", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
				{
					if(jTFName.getText().length()==0) JOptionPane.showMessageDialog(null, "Не введено наименование.","Ошибка",JOptionPane.ERROR_MESSAGE);
					else  {
						 try{
 							// Sends the group's current path, the parent path chosen in the combo
 							// and the new name, so one call can rename and move the group.
 							conn.ExecAsk("SELECT * FROM sf_do_payments_listsale_group_list_change('"+id+"','"+ localfunc.get_path((TreeNode)Tree.getLastSelectedPathComponent())+"','"+ localfunc.get_path(jCBIndex.getSelectedItem().toString())+"','"+ jTFName.getText().replace("'","''")+"','0')");
 							String warn= conn.getWarninig(); if(warn.length()==0) warn="Запись успешно изменина.";
	 						JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
	 						refresh_grp() ;
	 						break;
							}
						catch(SQLException ex)
						{ JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка",JOptionPane.ERROR_MESSAGE);
						log.writeOp(ex.getMessage());
						}
					}
				}
				else {
						break;
					}
		 }
	});

	jBDelG.addKeyListener(kl);
	jBDelG.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent E) {
			int id=-1;
			 if(IListPaymentlist.getItemCount ()>1)
			 {
				id=((ComboItem)IListPaymentlist.getSelectedItem()).getKey();
			 }
			 if(id==-1)
			 {
				 JOptionPane.showMessageDialog(null, "Не выбран список.","Ошибка",JOptionPane.ERROR_MESSAGE);
				 return;
			 }
			 if(Tree.getLastSelectedPathComponent()==null || Tree.getLastSelectedPathComponent()==top)
			 {
				 JOptionPane.showMessageDialog(null, "Не выбрана группа из списка.","Ошибка",JOptionPane.ERROR_MESSAGE);
			 }
			 else{
				 // Groups that have children are refused here, before any database call.
				 if(((DefaultMutableTreeNode)Tree.getLastSelectedPathComponent()).getChildCount()>0)
				 {
					 JOptionPane.showMessageDialog(null, "Не возможно удалить объект, имеющий внутренние объекты.","Ошибка",JOptionPane.ERROR_MESSAGE);
				 }
				 else if(JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите удалить группу '"+localfunc.get_path((TreeNode)Tree.getLastSelectedPathComponent())+"' ?", "Подтверждение", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
				 {
						try{
 							conn.ExecAsk("SELECT * FROM sf_do_payments_listsale_group_list_del('"+id+"','"+ localfunc.get_path((TreeNode)Tree.getLastSelectedPathComponent())+"','0');");
	 						String warn= conn.getWarninig(); if(warn.length()==0) warn="Запись успешно удалена.";
	 						JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
	 						refresh_grp() ;
						}
			 			catch(SQLException ex)
			 			{ JOptionPane.showMessageDialog(null, ex.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
			 			log.writeOp(ex.getMessage());
			 			}
				 }
			 }
		}
	});
	/*
	* Popup menu items that move the selected group up or down in the tree.
	* */
	moveup.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent E) {
			int id=-1;
			 if(IListPaymentlist.getItemCount ()>1)
			 {
				id=((ComboItem)IListPaymentlist.getSelectedItem()).getKey();
			 }
			 if(id==-1)
			 {
				 JOptionPane.showMessageDialog(null, "Не выбран список.","Ошибка",JOptionPane.ERROR_MESSAGE);
				 return;
			 }
			 if(Tree.getLastSelectedPathComponent()==null || Tree.getLastSelectedPathComponent()==top)
			 {
				 JOptionPane.showMessageDialog(null, "Не выбрана группа из списка.","Ошибка",JOptionPane.ERROR_MESSAGE);
			 }
			 else{
				 try{
					 conn.ExecAsk("SELECT * FROM sf_do_payments_listsale_group_list_move('"+id+"','"+ localfunc.get_path((TreeNode)Tree.getLastSelectedPathComponent())+"',true,'0')");
					 String warn= conn.getWarninig(); if(warn.length()>0) JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
					 refresh_grp() ;
					}
					catch(SQLException ex)
					{ JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка",JOptionPane.ERROR_MESSAGE); log.writeOp(ex.getMessage());	}

			}
		}
	});

	movedown.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent E) {
			int id=-1;
			 if(IListPaymentlist.getItemCount ()>1)
			 {
				id=((ComboItem)IListPaymentlist.getSelectedItem()).getKey();
			 }
			 if(id==-1)
			 {
				 JOptionPane.showMessageDialog(null, "Не выбран список.","Ошибка",JOptionPane.ERROR_MESSAGE);
				 return;
			 }
			 if(Tree.getLastSelectedPathComponent()==null || Tree.getLastSelectedPathComponent()==top)
			 {
				 JOptionPane.showMessageDialog(null, "Не выбрана группа из списка.","Ошибка",JOptionPane.ERROR_MESSAGE);
			 }
			 else{
				 try{
					 conn.ExecAsk("SELECT * FROM sf_do_payments_listsale_group_list_move('"+id+"','"+ localfunc.get_path((TreeNode)Tree.getLastSelectedPathComponent())+"',false,'0')");
					 String warn= conn.getWarninig(); if(warn.length()>0) JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
					 refresh_grp() ;
					}
					catch(SQLException ex)
					{ JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка",JOptionPane.ERROR_MESSAGE); log.writeOp(ex.getMessage());	}

			}
		}
	});

	jpopup.add(moveup);
	jpopup.add(movedown);


	// Opens the move popup just below the button that was pressed.
	jBOtherG.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent E) {
			 JButton j = (JButton)E.getSource();
			 jpopup.show(j,0,j.getHeight());
		}
	});
	jBOtherG.addKeyListener(kl);

	jPInsert.add(jLIndex);
	jPInsert.add(jCBIndex);
	jPInsert.add(jLName);
	jPInsert.add(jTFName);
	// The fixed 24px height keeps the prompt line visible under the form inside the JOptionPane.
	jText.setPreferredSize(new Dimension(0,24));
	jText.setHorizontalAlignment(SwingConstants.CENTER);
	jText.setVerticalAlignment(SwingConstants.CENTER);
	jPAll.add(jText, BorderLayout.SOUTH);
	jPAll.add(jPInsert,BorderLayout.CENTER);

	// A right press first selects the row under the cursor, so the popup actions act on that
	// group; a press outside any row clears the selection and shows no popup.
	Tree.addMouseListener(new MouseListener(){
		 public void mouseClicked(MouseEvent arg0) {}
		 public void mouseEntered(MouseEvent arg0) {}
		 public void mouseExited(MouseEvent arg0) {}
		 public void mousePressed(MouseEvent arg0) {
			if (SwingUtilities.isRightMouseButton(arg0)) {
				final int selRow = Tree.getRowForLocation(arg0.getX(), arg0.getY());
				final TreePath selPath = Tree.getPathForLocation(arg0.getX(), arg0.getY());
				Tree.setSelectionPath(selPath);
				
				
				if (selRow > -1) {
					Tree.setSelectionRow(selRow);
					jpopuptree.show(Tree,arg0.getX(),arg0.getY());
				}
			}
		}
		 public void mouseReleased(MouseEvent arg0) {}
	});
	// Reloads the table at the current page whenever the selection changes; when the selection is
	// cleared, refresh_list empties the table and returns.
	Tree.addTreeSelectionListener(new TreeSelectionListener(){
		@Override
		public void valueChanged(TreeSelectionEvent e) {
			refresh_list(currentPage);
		}
	});


	jpopuptree.add(mchangeoil);
	mchangeoil.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent E) {
			int id=-1;
			 if(IListPaymentlist.getItemCount ()>1)
			 {
				id=((ComboItem)IListPaymentlist.getSelectedItem()).getKey();
			 }
			 if(id==-1)
			 {
				 JOptionPane.showMessageDialog(null, "Не выбран список.","Ошибка",JOptionPane.ERROR_MESSAGE);
				 return;
			 }

			// A path that arrgrp does not know returns -1 and is refused.
			int id_grp=arrgrp.getid(localfunc.get_path(((TreeNode)Tree.getLastSelectedPathComponent())));
			if (id_grp== -1)
			{
				JOptionPane.showMessageDialog(null, "Не выбрана группа.","Ошибка",JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Removing every character except '.' and measuring the rest counts the dots in the
			// path; a path with fewer than two dots is refused with the level message.
			if (localfunc.get_path(((TreeNode)Tree.getLastSelectedPathComponent())).replaceAll("[^.]","").length()<2)
			{
				JOptionPane.showMessageDialog(null, "Топливо возможно установить группе 2 уровня и более.","Ошибка",JOptionPane.ERROR_MESSAGE);
				return;
			}

			// The chooser gets the list id and the group id; the table is reloaded right after so
			// it shows the result.
			new myProdcodChooserUn(frmLogoIn, ww, id,id_grp);
			refresh_list(currentPage);
		}
	});

	jpopuptree.add(mchangegoods);
	mchangegoods.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent E) {
			int id=-1;
			 if(IListPaymentlist.getItemCount ()>1)
			 {
				id=((ComboItem)IListPaymentlist.getSelectedItem()).getKey();
			 }
			 if(id==-1)
			 {
				 JOptionPane.showMessageDialog(null, "Не выбран список.","Ошибка",JOptionPane.ERROR_MESSAGE);
				 return;
			 }

			int id_grp=arrgrp.getid(localfunc.get_path(((TreeNode)Tree.getLastSelectedPathComponent())));
			if (id_grp== -1)
			{
				JOptionPane.showMessageDialog(null, "Не выбрана группа.","Ошибка",JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (localfunc.get_path(((TreeNode)Tree.getLastSelectedPathComponent())).replaceAll("[^.]","").length()<2)
			{
				JOptionPane.showMessageDialog(null, "Товар возможно установить группе 2 уровня и более.","Ошибка",JOptionPane.ERROR_MESSAGE);
				return;
			}

			new myListChooserUn(frmLogoIn, ww, id,id_grp);
			refresh_list(currentPage);
		}
	});
	jpopuplist.add(mchangeaddinfo);
	mchangeaddinfo.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent arg)
		 {
			// Walks the selected rows from last to first and joins the column 1 codes of goods and
			// service rows only: selecting a fuel row with code 7, a goods row with 15 and a
			// service row with 22 gives "22,15". Selected view indexes are used directly on the
			// model, which holds because the sorter never reorders rows locally.
			int count= Table.getSelectedRowCount();
			String prods="";
			while(count>0)
			{
				count--;
				if(model.getValueAt( Table.getSelectedRows()[count], 0).toString().equals("Товар") || model.getValueAt( Table.getSelectedRows()[count], 0).toString().equals("Услуга"))
				{
					if (prods.length()>0) prods+=",";
					prods+=model.getValueAt( Table.getSelectedRows()[count], 1).toString();
				}
			}
			if(prods.length()==0)
			{
				JOptionPane.showMessageDialog(null, "Товар или услуга не выбраны", "Ошибка",JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The joined codes are handed on with the calling frmLogo, and the table is reloaded
			// afterwards.
			new frmInputListConf(frmLogoIn2, ww, prods, "49");
			refresh_list(currentPage);
		}
	});
	
	// The two station menu items are added only when frmLogoIn.Type is 2.
	if(frmLogoIn.Type==2)
	{
		jpopuplist.addSeparator();
		msetazs.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent arg)
		 {
			 // Does nothing when no row is selected; otherwise setAZS applies to every selected
			 // row.
			 if (!(Table.getSelectedRowCount()>0)) return;

			setAZS(((ComboItem)IListPaymentlist.getSelectedItem()).getKey()+"",frmLogoIn);
		}
		});
		jpopuplist.add(msetazs);

		mgetazs.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent arg)
		 {
			 if (!(Table.getSelectedRowCount()>0)) return;

			// Uses the first selected row only: a fuel row passes typ "0", its code as prod and
			// id_list "0"; any other row passes typ "1", prod "0" and its code as id_list.
			showAZS(((ComboItem)IListPaymentlist.getSelectedItem()).getKey()+"",(model.getValueAt( Table.getSelectedRows()[0], 0).toString().equals("Топливо"))?"0":"1",(model.getValueAt( Table.getSelectedRows()[0], 0).toString().equals("Топливо"))?model.getValueAt( Table.getSelectedRows()[0], 1).toString():"0",(model.getValueAt( Table.getSelectedRows()[0], 0).toString().equals("Топливо"))?"0":model.getValueAt( Table.getSelectedRows()[0], 1).toString());
		}
		});
		jpopuplist.add(mgetazs);
	}
	Table.addMouseListener(new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
		    // A left press is ignored; a press with any other button opens the table popup without
		    // changing the selection.
		    if(e.getButton()==MouseEvent.BUTTON1) return;
		if (e.getID()!=MouseEvent.MOUSE_PRESSED) return;

		jpopuplist.show(Table,e.getX(),e.getY());
	    }
   	});

	ww.add(lListPaymentlist,new CellConstraints(2, 2, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER));
	ww.add(IListPaymentlist,new CellConstraints(4, 2, 3, 1, CellConstraints.FILL, CellConstraints.CENTER));
	ww.add(BCreate, new CellConstraints(8, 2, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));
	ww.add(BEdit  , new CellConstraints(9, 2, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));
	ww.add(BDel , new CellConstraints(10, 2, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));
	// The tree spans rows 4 and 5, so it runs alongside both the table and the page-button row.
	ww.add(scroll, new CellConstraints(2, 4, 3, 2, CellConstraints.FILL, CellConstraints.FILL));
	ww.add(Scroll2,new CellConstraints(6,4, 6, 1, CellConstraints.FILL, CellConstraints.FILL));
	ww.add(pageLinkPanel, new CellConstraints(6, 5, 6, 1, CellConstraints.FILL, CellConstraints.CENTER));
	ww.add(jBNewG, new CellConstraints(8, 7, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));
	ww.add(jBEditG  , new CellConstraints(9, 7, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));
	ww.add( jBDelG, new CellConstraints(10, 7, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));
	ww.add( jBOtherG, new CellConstraints(11, 7, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));

	// default sort order
	List<RowSorter.SortKey> sortKeys =
	  new ArrayList<>();
	// setSortKeys calls LoggingRowSorter.sort, which sets sortCol to the type-label expression and
	// calls refresh_list(1); because arrgrp is still null here, that call only empties the table.
	sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
	logSorter.setSortKeys(sortKeys);
	
		// Each localConf.bMakeChange flag enables one set of controls; the same flags 16 and 17
		// also decide which rows refresh_list shows.
		BCreate.setEnabled(frmLogoIn.localConf.bMakeChange[14]);
		BEdit.setEnabled(frmLogoIn.localConf.bMakeChange[14]);
		BDel.setEnabled(frmLogoIn.localConf.bMakeChange[14]);

		jBNewG.setEnabled(frmLogoIn.localConf.bMakeChange[15]);
		jBEditG.setEnabled(frmLogoIn.localConf.bMakeChange[15]);
		jBDelG.setEnabled(frmLogoIn.localConf.bMakeChange[15]);
		jBOtherG.setEnabled(frmLogoIn.localConf.bMakeChange[15]);

		mchangeoil.setEnabled(frmLogoIn.localConf.bMakeChange[17]);
		mchangegoods.setEnabled(frmLogoIn.localConf.bMakeChange[16]);
		
		mchangeaddinfo.setEnabled(frmLogoIn.localConf.bMakeChange[3]);
		
		// Runs before the combo's item listener is added, so this first load goes through the
		// explicit refresh_grp call inside refresh_paymentlist.
		refresh_paymentlist();
		
		IListPaymentlist.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent arg0) { if(arg0.getStateChange()==ItemEvent.SELECTED) refresh_grp(); }
		});
		// When there is exactly one real list it is selected automatically, and the listener then
		// builds its tree.
		if (IListPaymentlist.getItemCount()==2) IListPaymentlist.setSelectedIndex(1);
		ww.setVisible(true);
	
	}
	/*constructor*/

	void refresh_paymentlist(){
		// Reloads the combo and reselects the list that was selected before, matched by key; a
		// list that has disappeared leaves the placeholder selected.
		int id2=-1;

		int i=-1;
		int id=-1;

		if(IListPaymentlist.getItemCount()>1) id2=((ComboItem)IListPaymentlist.getSelectedItem()).getKey();

		IListPaymentlist.removeAllItems();
		IListPaymentlist.addItem(new ComboItem(-1,"", true, "", false));
		try{ 
			// The CTE gathers the ids of payment types matching the filter; && is true when the
			// list's payments overlap that set, and the COALESCE calls turn missing arrays into
			// empty ones so the flag comes out false. Column 4 is the list's payment ids joined by
			// commas, or ''.
			rs = conn.QueryAsk("WITH A AS (SELECT array_agg(id) as id_payments "+			
					            "            FROM sd_payments_main "+			
					            "            WHERE full_del=false AND typ=1 AND prodtyp IN (0,2))"+			
					            "SELECT id, title, showing, COALESCE(array_to_string(sd_payments_listsale.id_payments,','),''), "+			
					            "      (COALESCE(A.id_payments,ARRAY[]::integer[]) && COALESCE(sd_payments_listsale.id_payments,ARRAY[]::integer[])) as is_mobile "+			
					            "  FROM sd_payments_listsale, A WHERE full_del=false ORDER BY  id;");

			while(rs.next()){
				++i;
				IListPaymentlist.addItem(new ComboItem(rs.getInt(1), rs.getString(2), rs.getBoolean(3), rs.getString(4), rs.getBoolean(5)));
				// i counts rows from 0 and the placeholder shifts the combo by one: if the
				// remembered key is in the third row, i is 2 and the index is 3.
				if (rs.getInt(1)==id2) id=i+1;
			}
		  }catch(SQLException ex){
			  log.writeErr(ex.getMessage());
		  }
        	if (id>0)
        	{
        		IListPaymentlist.setSelectedIndex(id);
        	}

		// Always rebuilds the tree, even when the reselection found nothing.
		refresh_grp();
	}

	/**
	 * Empties the table, the tree and the parent chooser, then, for a real list, rebuilds the
	 * group tree from the ordered level rows that the stored function returns.
	 */
	public void refresh_grp(){
		int j=0;
		int imax=0;

		int id=-1;
		
		Table.clearSelection();
		
		while(model.getRowCount()>0)
			model.removeRow(0);
		
		
		DefaultTreeModel dtm;
		dtm = (DefaultTreeModel) Tree.getModel();
		TreeNode root;

		top.removeAllChildren();
		dtm.reload(top);
		jCBIndex.removeAllItems();
		jCBIndex.addItem(" Корень");

		root = top.getRoot();
		// The placeholder means a selected item always exists after refresh_paymentlist; a key of
		// -1 leaves the tree with only its root.
		id=((ComboItem)IListPaymentlist.getSelectedItem()).getKey();
		
		if(id>=0)
		{
			try{

				rs = conn.QueryAsk("SELECT * FROM sf_get_payments_listsale_group_list_list("+id+")  ");
				// Jumping to the last row gives the row count used to size arraygroup; beforeFirst
				// rewinds for the loop, so QueryAsk must return a scrollable result set.
				rs.last();

				arrgrp=new arraygroup(rs.getRow());
				rs.beforeFirst();

				while(rs.next())
				{
					// columns: 1 - level, 2 - group id, 3 - group title, 4 - group code

					if(imax<rs.getInt(1))
						{root = root.getChildAt(root.getChildCount()-1);}
					else if(imax>rs.getInt(1))
						for(int i=rs.getInt(1);i<imax;i++)
							{root = root.getParent();}
					// The level walk expects rows in parent-before-child order, starting at level
					// 0, with each level at most one deeper than the row before. Levels 0,1,1,0
					// put the first row under top, descend into it for the two level-1 rows, then
					// climb one parent back to top.
					imax=rs.getInt(1);

					//Add group in Tree
					DefaultMutableTreeNode node = new DefaultMutableTreeNode(rs.getString(4)+". "+rs.getString(3));
					// insertNodeInto notifies the tree model, so the new node is drawn without a
					// full reload.
					dtm.insertNodeInto(node,(DefaultMutableTreeNode)root,((DefaultMutableTreeNode)root).getChildCount());
					
					//JComboBox
					jCBIndex.addItem(localfunc.get_path(node)+" "+rs.getString(3));
					Tree.expandPath(new TreePath( ((DefaultMutableTreeNode)root).getPath() ));

					// Fills arrgrp slot j with the group id and the node path; refresh_list and
					// the popup actions look ids up by that path.
					arrgrp.put(j++, rs.getInt(2), localfunc.get_path(node),false );
				 }
				// Rebuilds the page buttons from whatever count_of_pages the last refresh_list
				// left behind.
				refreshPageButtonPanel(null); } catch(SQLException ex){
			  log.writeErr(ex.getMessage());
		  }
		
			// Added the first time a real list is loaded; from then on each new group selection
			// starts at page 1.
			if(!bGrpListener)
			{
			bGrpListener=true;
			Tree.addTreeSelectionListener(new TreeSelectionListener(){
				@Override
				public void valueChanged(TreeSelectionEvent e) {
					if(Tree.getLastSelectedPathComponent()!=null)
					{
						refresh_list(1);
					}
				}
			});
			}
		}
	}//refresh_grp();

	/*
	 *      refresh list table from activated item in category panel (tree)
	*/
	public void refresh_list(int currentPage) {
		// The parameter shadows the field; copying it in lets addPageButton press the right page
		// button.
		this.currentPage=currentPage;
		int id_grp=-1;
		count_of_pages=0;
    	Table.clearSelection();
    	
		   // The table is cleared before the guards, so every early return leaves it empty.
		   while(model.getRowCount()>0)
			model.removeRow(0);

		// There is nothing to show without a selected node or a loaded group map, and a path
		// arrgrp does not know returns -1.
		if(Tree.getLastSelectedPathComponent()==null || arrgrp==null) return;
		id_grp=arrgrp.getid(localfunc.get_path(((TreeNode)Tree.getLastSelectedPathComponent())));
		
		if(id_grp==-1) return;
		final int id=((ComboItem)IListPaymentlist.getSelectedItem()).getKey();
		final boolean getmobile=((ComboItem)IListPaymentlist.getSelectedItem()).getmobile();
		if(id>=0)
		{
			try {
				// count of rows of the group, used to build the page buttons
				rs = conn.QueryAsk("SELECT COUNT(t.*) from (SELECT t.typ, "+
						"CASE WHEN t.typ=0 THEN 'Топливо' WHEN gd_list.service THEN 'Услуга' ELSE 'Товар' END, "+
						" CASE WHEN t.typ=0 THEN t.prodcod ELSE t.id_list END , "+
						" CASE WHEN t.typ=0 THEN pd_products.title ELSE gd_list.title END, "+
						 "  COALESCE(TRIM(a49.value),'') as a49 , "+
						 "  COALESCE(TRIM(a34.value),'') as a34 "+
						 "  FROM sd_payments_listsale_list as t "+
						 "  LEFT JOIN pd_products ON t.typ=0 AND t.prodcod=pd_products.prodcod "+
						 "  LEFT JOIN gd_list     ON t.typ=1 AND t.id_list=gd_list.id "+
						 "  LEFT JOIN gd_list_addinfo as a49 ON gd_list.id=a49.id_list AND a49.id_addinfo=49 "+
						 "  LEFT JOIN gd_list_addinfo as a34 ON gd_list.id=a34.id_list AND a34.id_addinfo=34 "+
						 "  WHERE t.id_payments_listsale="+id+" AND t.full_del= false AND t.id_group="+id_grp+
						  "   )t;");
						
				while (rs.next()){
				count_of_pages = rs.getInt(1);
				System.out.println("Количество записей=" + count_of_pages);
				}
				System.out.println("sortCol="+sortCol+" sortDesc="+sortDesc);

				// The page buttons are rebuilt from the new count before the page's rows are
				// loaded.
				refreshPageButtonPanel(null);

			} catch (SQLException ex) {
				log.writeErr(ex.getMessage());

			} finally {
				ww.setCursor(Cursor.getDefaultCursor());
			}
			//then loading content for the current page:
			int selected_page=currentPage;
			// Page 1 gives an offset of 0, and page 4 with limit 100 gives 300.
			int off_set=limit*(selected_page-1); //OFFSET понятие пропуска записей а не порядкового номера записи.
			System.out.println("selected_page= "+selected_page+" current_page="+currentPage+" off_set ="+off_set);
			
		 				try{
				// ORDER BY takes the column expression and direction that LoggingRowSorter stored,
				// and column 3 sorts by the alias a34 defined in this select.
				rs = conn.QueryAsk("SELECT t.typ, "+
										"CASE WHEN t.typ=0 THEN 'Топливо' WHEN gd_list.service THEN 'Услуга' ELSE 'Товар' END, "+
										" CASE WHEN t.typ=0 THEN t.prodcod ELSE t.id_list END , "+
										" CASE WHEN t.typ=0 THEN pd_products.title ELSE gd_list.title END, "+
								 		"  COALESCE(TRIM(a49.value),'') as a49 , "+
								 		"  COALESCE(TRIM(a34.value),'') as a34 "+
								 		"  FROM sd_payments_listsale_list as t "+
										" LEFT JOIN pd_products ON t.typ=0 AND t.prodcod=pd_products.prodcod "+
										" LEFT JOIN gd_list     ON t.typ=1 AND t.id_list=gd_list.id "+
 										" LEFT JOIN gd_list_addinfo as a49 ON gd_list.id=a49.id_list AND a49.id_addinfo=49 "+
 										" LEFT JOIN gd_list_addinfo as a34 ON gd_list.id=a34.id_list AND a34.id_addinfo=34 "+
									"WHERE t.id_payments_listsale="+id+" AND t.full_del= false AND t.id_group="+id_grp+
									" ORDER BY "+sortCol+" "+sortDesc+ " LIMIT "+limit+" OFFSET "+off_set+" ");
				
				while(rs.next()){
					// Flag 17 lets fuel rows (typ 0) through, flag 16 lets typ 1 rows through, and
					// when both flags are off every row is added; with both on, each row still
					// matches only one branch.
					if((frmLogoIn2.localConf.bMakeChange[17])&&(rs.getInt(1)==0))
						model.addRow(new Object[] {
								rs.getString(2),
								new Long(rs.getLong(3)),
								(getmobile&&(rs.getInt(1)==1)?("("+rs.getString(5)+")"):"")+
										"  "+rs.getString(4),
								rs.getString(6)
						});
					if((frmLogoIn2.localConf.bMakeChange[16])&&(rs.getInt(1)==1))
						model.addRow(new Object[] {
								rs.getString(2),
								new Long(rs.getLong(3)),
								(getmobile&&(rs.getInt(1)==1)?("("+rs.getString(5)+")"):"")+
									"  "+rs.getString(4),
								rs.getString(6)
						});
					if( (!frmLogoIn2.localConf.bMakeChange[16])&&(!frmLogoIn2.localConf.bMakeChange[17]) )
						model.addRow(new Object[] {
								rs.getString(2),
								new Long(rs.getLong(3)),
								(getmobile&&(rs.getInt(1)==1)?("("+rs.getString(5)+")"):"")+"  "+
									rs.getString(4),
								rs.getString(6)
						});
				 }
			} catch (SQLException ex){
				log.writeErr(ex.getMessage());
		  }
		}

	}

	/**
	 * Opens a modal read-only dialog that lists, as HTML, the station groups and then the single
	 * stations that have access to one item of one list.
	 */
	void showAZS(String Id_pay_list, String typ, String prod, String id_list)
	{
		final JDialog dlgparamshow = new JDialog(ww,"Список АЗС товара вида оплаты",Dialog.ModalityType.DOCUMENT_MODAL);

		dlgparamshow.setLayout(new FormLayout(
				  " 5px, fill:100px:grow(1), 100px, 5px",
				  " 5px, fill:1px:grow(1), 5px, 20px, 5px"));

		dlgparamshow.setSize(new Dimension(600,500));
		dlgparamshow.setResizable(false);
		// Centres the dialog over ww the same way the constructor centres the main window.
		dlgparamshow.setLocation(ww.getX()+ww.getWidth()/2-dlgparamshow.getWidth()/2,ww.getY()+ww.getHeight()/2-dlgparamshow.getHeight()/2);

		final JLabel labelshow=new JLabel();
		labelshow.setVerticalAlignment(SwingConstants.TOP);

		JScrollPane	Scroll = new JScrollPane(labelshow);
		Scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		Scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	    final JButton OK=new JButton("Закрыть");

	    OK.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent E) {
				 dlgparamshow.dispose();
			}
		});
	    dlgparamshow.add(OK,new CellConstraints(3, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

	    // Starts with the "none assigned" text, which the first found row replaces.
	    labelshow.setText(labelshow.getText()+"<html>Не назначены.</html>");
	    try{
				// bg makes each section print its header once; bg2 resets the label to "<html>"
				// only the first time either section finds a row, which drops the placeholder.
				boolean bg=true,bg2=true;
				// Group entries are the access rows with id_shop -1 and a real id_matrix; the
				// second query takes the opposite pair, single stations with id_matrix -1.
				rs = conn.QueryAsk("SELECT t0.title FROM sd_group_ident AS t0, sd_payments_listsale_list_access as t1 WHERE t1.id_payments_listsale="+Id_pay_list+" AND t1.typ="+typ+" AND t1.prodcod="+prod+" AND t1.id_list="+id_list+" AND t1.id_shop=(-1) AND t1.id_matrix!=(-1) AND t0.id=t1.id_matrix ORDER BY t0.id");
				while(rs.next())
				{
					if(bg){if(bg2) labelshow.setText("<html>"); labelshow.setText(labelshow.getText()+"<div>Для группы АЗС: </div><br/><table>");bg=false;bg2=false;}
					labelshow.setText(labelshow.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");
				}
				if(!bg) labelshow.setText(labelshow.getText()+"</table><br/><br/>");
				
				bg=true;
				rs = conn.QueryAsk("SELECT t0.title||' '||t0.doc_num FROM sd_ident AS t0, sd_payments_listsale_list_access as t1 WHERE t1.id_payments_listsale="+Id_pay_list+" AND t1.typ="+typ+" AND t1.prodcod="+prod+" AND t1.id_list="+id_list+" AND t1.id_shop!=(-1) AND t1.id_matrix=(-1) AND t0.id=t1.id_shop ORDER BY t0.id");
				while(rs.next())
				{
					if(bg){if(bg2) labelshow.setText("<html>"); labelshow.setText(labelshow.getText()+"<div>Для АЗС: </div><br/><table>");bg=false;bg2=false;}
					labelshow.setText(labelshow.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");
				}
				if(!bg) labelshow.setText(labelshow.getText()+"</table><br/><br/>");

		      }catch(SQLException ex){
				  log.writeErr(ex.getMessage());
			  }
		labelshow.setText(labelshow.getText()+"</html>");

		dlgparamshow.add(Scroll,new CellConstraints(2, 2, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
		// The dialog is modal, so the call returns once Close disposes it.
		dlgparamshow.setVisible(true);

	}
	
	
	/* Refresh bottom of JPanel with a pageLinkPanel
	* new button added to the panel
	*/
	private void refreshPageButtonPanel(TableModelEvent e) {
		// Page count is the row count divided by limit, rounded up: 950 rows give 10 pages and 0
		// rows give none. Above 9 pages, every branch below shows 9 parts in total, counting
		// ellipses.
		pageLinkPanel.removeAll();
		//find out the number of pages:
		int pageCount = (int) Math.ceil((double) count_of_pages / limit);
		// Group the buttons so only one can be selected
		ButtonGroup b = new ButtonGroup();
	    if (pageCount > MaxPagingCompToShow) {
		            addPageButton(pageLinkPanel, b, 1);

		            // if current selected closer to end
		            if (currentPage > pageCount - (MaxPagingCompToShow - 4)) {
		                pageLinkPanel.add(createEllipsesComponent());
		                int rangeStart = pageCount - (MaxPagingCompToShow - 3);
		                addPageButtonRange(pageLinkPanel, b, rangeStart, pageCount);
		            } else {
		                // Near the start: pages 1 to 7, an ellipsis and the last page, for example
		                // 1 to 7 … 20.
		                if (currentPage <= (MaxPagingCompToShow - 4)) {
		                    addPageButtonRange(pageLinkPanel, b, 2, MaxPagingCompToShow - 2);
		                    pageLinkPanel.add(createEllipsesComponent());
		                    addPageButton(pageLinkPanel, b, pageCount);
		                } else {
		                    pageLinkPanel.add(createEllipsesComponent());
		                    // In the middle: page 1, an ellipsis, five pages centred on the
		                    // current one, an ellipsis and the last page; page 10 of 20 shows 1 …
		                    // 8 to 12 … 20.
		                    int rangeStart = currentPage - (int) Math.floor((MaxPagingCompToShow - 5) / 2f);
		                    addPageButtonRange(pageLinkPanel, b, rangeStart, rangeStart + MaxPagingCompToShow - 5);
		                    pageLinkPanel.add(createEllipsesComponent());
		                    addPageButton(pageLinkPanel, b, pageCount);
		                }
		            }
	    }else { //if few pages create sequence of buttons,
	    	addPageButtonRange(pageLinkPanel, b, 1, pageCount);
	    }
        // pageLinkPanel must already be added to the window, which the constructor does before the
        // first refresh, or getParent returns null.
        pageLinkPanel.getParent().validate();
        pageLinkPanel.getParent().repaint();
    }

	/**
	 * Asks which stations or station groups the selected rows apply to, then grants or removes
	 * access row by row; a null from a chooser means cancel and ends the method.
	 */
	void setAZS(String Id_pay_list, frmLogo frmLogoIn)
	{
		String group_shop="",shop="";
		// When this config value is "2", the user picks either stations or station groups;
		// otherwise only stations can be chosen.
		if(frmLogoIn.localConf.bConf[79].equals("2")) {
			ButtonGroup b = new ButtonGroup();
			JRadioButton Rshop = new JRadioButton("Выбранные АЗС");
			JRadioButton Rgroup_shop = new JRadioButton("Выбранные группы АЗС");

			b.add(Rshop);
			b.add(Rgroup_shop);
			
			JPanel jpsel = new JPanel();
			jpsel.setLayout(new GridLayout(2,1));
			jpsel.add(Rshop);
			jpsel.add(Rgroup_shop);
			Rshop.setSelected(true);
			if(JOptionPane.showConfirmDialog(null, jpsel, "Изменение АЗС товара вида оплаты", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
			{
				if(Rshop.isSelected())
				{
					frmShopNum fra = new frmShopNum(frmLogoIn, ww,false,false);
					shop=fra.Show(8);
					
					if(shop==null) return;
				}
				if(Rgroup_shop.isSelected())
				{
					frmShopNum fra = new frmShopNum(frmLogoIn, ww,true,false);
					group_shop=fra.ShowGroup2(8);
					
					if(group_shop==null) return;
				}
			}
			else return;
		}
		else
		{
			frmShopNum fra = new frmShopNum(frmLogoIn, ww,false,false);
			shop=fra.Show(8);
			if(shop==null) return;
		}

		ButtonGroup b = new ButtonGroup();
		JRadioButton Rset = new JRadioButton("Дать доступ");
		JRadioButton Rreset = new JRadioButton("Отменить доступ");

		b.add(Rset);
		b.add(Rreset);
		
		JPanel jpsel = new JPanel();
		jpsel.setLayout(new GridLayout(2,1));
		jpsel.add(Rset);
		jpsel.add(Rreset);
		Rset.setSelected(true);
		
		if(JOptionPane.showConfirmDialog(null, jpsel, "Изменение АЗС товара вида оплаты", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
		{
			String access="1";
			if(Rset.isSelected()) access="1";
			if(Rreset.isSelected()) access="0";
			// The side that was not chosen stays empty and is sent as SQL null: choosing stations
			// turns group_shop into "null".
			if(group_shop.length()==0) group_shop="null";
			if(shop.length()==0) shop="null";
			
			int count= Table.getSelectedRowCount();
			String warn="";
			// Goes through the selected rows from last to first; the first SQL error shows a
			// message and stops, so the rows already processed keep their change.
			while(count>0){
				try{
					count--;
					int row= Table.getSelectedRows()[count];
					// Fuel rows send their code as prod with id_list 0, and other rows send it as
					// id_list with prod 0, the same split that showAZS uses.
					boolean fuel= model.getValueAt(row, 0).toString().equals("Топливо");
					String typ= fuel?"0":"1";
					String prod= fuel?model.getValueAt(row, 1).toString():"0";
					String id_list= fuel?"0":model.getValueAt(row, 1).toString();
					conn.ExecAsk("SELECT * FROM sf_do_payments_listsale_list_access_change('"+Id_pay_list+"'::numeric, "+typ+", "+prod+", '"+id_list+"', '"+access+"' ,"+shop+","+group_shop+",'0')");
					// warn holds only the last row's server warning; earlier warnings are
					// overwritten.
					warn= conn.getWarninig();
		        }catch(SQLException ex){
					  log.writeErr(ex.getMessage());
					  JOptionPane.showMessageDialog(null, ex.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
					  return;
				}
			}
			if(warn.length()==0) warn="Данные сохранены.";
			JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
		}
	}
	
	/*
	 * Row sorter that does not sort locally: it passes the requested
	 * column and order to the database query and reloads the first page.
	 */
	    public class LoggingRowSorter extends TableRowSorter<TableModel> {
	        /**
	         * Keeps the header's sort keys but never calls super.sort, so the rows are not
	         * reordered locally and view indexes stay equal to model indexes.
	         */
	        public LoggingRowSorter(TableModel model) {
	            super(model);
	        }

	        @Override
	        public void sort() {
	            //Returns the current RowSorter.SortKeys of this TableRowSorter.
	        	
	            java.util.List<? extends RowSorter.SortKey> keys = getSortKeys();
	            // Clearing the sort keys leaves the previous sortCol and sortDesc in place and
	            // does not reload.
	            if (keys == null || keys.isEmpty()) {
	                System.out.println("Sort cleared (no sort)");
	            } else {
	                RowSorter.SortKey key = keys.get(0);
	                int column = key.getColumn();
	                SortOrder order = key.getSortOrder();
	                String colName = model.getColumnName(column);
	                System.out.printf("Sort requested: col=%d (%s), order=%s%n", column, colName, order);
	                // Anything other than DESCENDING, UNSORTED included, becomes ASC.
	                if (order.toString().equals("DESCENDING")) sortDesc="DESC";
	                   else   sortDesc="ASC";
	                // Each column maps to the SQL expression behind it in the page query; column 3
	                // uses the select alias a34, and an index outside 0 to 3 keeps the previous
	                // sortCol.
	                switch (column) {
	                case 0: sortCol = "CASE WHEN t.typ=0 THEN 'Топливо' WHEN gd_list.service THEN 'Услуга' ELSE 'Товар' END";
                                break;
	                case 1: sortCol = "CASE WHEN t.typ=0 THEN t.prodcod ELSE t.id_list END";
	                			break;
	                case 2: sortCol = "CASE WHEN t.typ=0 THEN pd_products.title ELSE gd_list.title END";
	                			break;
	                case 3: sortCol = "a34";
	                			break;	                			
	                }
	                
	                // A new ordering always restarts at page 1.
	                refresh_list(1); //call method in the outer class main Frame.
	                }
	        }
     	} //class LoggingRowSorter
	    
	    
	    /**
	     * One shared listener: Escape disposes the whole window, frame or dialog, from any
	     * component it is attached to.
	     */
	    KeyListener kl = new KeyListener(){
	    	 public void keyPressed(KeyEvent eee) { if (eee.getKeyCode()==KeyEvent.VK_ESCAPE) ww.dispose(); }
	    	 public void keyReleased(KeyEvent eee) {}
	    	 public void keyTyped(KeyEvent eee) {}
	    };

	    
		/**
		 * A single JLabel is reused for every tree cell, so each call must set every property;
		 * arg2 is the selected flag and turns the text blue, and the text is the node's user
		 * object.
		 */
		private TreeCellRenderer render = new TreeCellRenderer(){
			JLabel jLabel = new JLabel();
			@Override
			public Component getTreeCellRendererComponent(JTree arg0, Object arg1,boolean arg2, boolean arg3, boolean arg4, int arg5, boolean arg6) {
				jLabel.setBackground(arg2?Color.BLACK:Color.BLUE);
				jLabel.setForeground(arg2?Color.BLUE:Color.BLACK);
				jLabel.setFont(new Font("Dialog", 0, 12));
				jLabel.setText(((DefaultMutableTreeNode)arg1).getUserObject().toString());
				jLabel.setIcon(Config.group_folder);
				return jLabel;
			}
		};

			    
/**
 * Key of Item - list id
 * Value of Item - text to displayed
 * Visible of Item - active
 * Pay - payment ids of the list
 * is_mobile - mobile flag of the list
 */

	 class ComboItem{
		 private int key;
		 private String value;
		 private boolean bVisible;
		 private String pay;
		 private boolean is_mobile;

		 public ComboItem(int key, String value, boolean bVisible,String pay, boolean is_mobile){
			 this.key = key;
			 this.value = value;
			 this.bVisible = bVisible;
			 this.pay = pay;
			 this.is_mobile = is_mobile;
		 }

		 @Override
		 public String toString(){
			 return value;
		 }

		 public int getKey(){
			 return key;
		 }

		 public String getValue(){
			 return value;
		 }

		 public boolean getVisible(){
			 return bVisible;
		 }
		 public String getPay(){
			 return pay;
		 }
		 public boolean getmobile(){
			 return is_mobile;
		 }
	 }
	 

}

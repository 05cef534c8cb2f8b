/*
 * Builds a window for keeping lists of goods tied to payment types. It holds a combo box of lists
 * with create, edit and delete buttons, a tree of groups for the chosen list, and a read-only
 * table of the fuel, goods or service entries assigned to the selected group. The constructor
 * wires listeners, layout and access flags, then calls refresh_paymentlist; that method refills
 * the combo and calls refresh_grp. refresh_grp rebuilds the tree, the parent-group combo and
 * arrgrp. Tree selection triggers refresh_list, which uses arrgrp to turn the selected path into a
 * group id. Each change calls a database function through conn, shows the server warning or a
 * default message, then reloads the affected view.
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A plain holder class, not a Swing component: the constructor builds either a JFrame or a JDialog
 * in ww and fills it, and the instance stays reachable through the listeners attached to that
 * window.
 */
public class frmPaymentList {
	private ConnectDB conn;
	/**
	 * Shared result set, reassigned by each query in refresh_paymentlist, refresh_grp and
	 * refresh_list; no two of them read it at the same time because they all run on the event
	 * thread.
	 */
	private ResultSet rs=null;
	public LogWriter log;
	//list buttons
	private JButton BCreate = new JButton("Создать");
	private JButton BEdit = new JButton("Изменить");
	private JButton BDel = new JButton("Удалить");
	private JLabel lListPaymentlist = new JLabel("Списки товаров вида оплат:");
	/**
	 * Index 0 always holds a placeholder ComboItem with key -1 and an empty title, and real lists
	 * start at index 1, so getItemCount()>1 is the test used throughout for "at least one real
	 * list exists".
	 */
	private JComboBox<ComboItem> IListPaymentlist = new JComboBox<ComboItem>();
	//panel in name
	private JPanel jPIntName = new JPanel(new GridLayout(3,2)){
		@Override public Dimension getPreferredSize(){
			return new Dimension(528, 80);
		}
	};	
	//create/edit list dialog fields
	private JLabel LInName = new JLabel("Наименование:");
	private myJTextField TFInName = new myJTextField(40, 0);
	private JLabel LInStatus = new JLabel("Включенный:");
	private JCheckBox cbenable = new JCheckBox(); 
	private JLabel LInPay = new JLabel("Средство оплаты:");
	/**
	 * Created in the constructor only after conn is assigned, because its constructor takes the
	 * connection; the list handlers call clear, gettext and settext on it, so it must exist before
	 * any button can fire.
	 */
	private myChoosePaymentMainPanel paylist;
	private JFrame frm;
	private JDialog dlg;
	/**
	 * Whichever window was created, frame or dialog; layout, the ESC handler and the two chooser
	 * dialogs all use it as their parent.
	 */
	private Window ww;
	//tree
	private JScrollPane scroll = new JScrollPane();
	/**
	 * Root of the group tree; refresh_grp removes its children but keeps the node itself, and the
	 * edit, delete and move handlers refuse it as a target.
	 */
	private DefaultMutableTreeNode top = new DefaultMutableTreeNode(" Все");
	private JTree Tree = new JTree(top);
	private JButton jBNewG = new JButton("Создать");
	private JButton jBDelG = new JButton("Удалить");
	private JButton jBEditG = new JButton("Изменить");
	private JButton jBOtherG = new JButton("Прочее");	
	/**
	 * Name field of the group dialog; when editing, it is prefilled with the node text minus its
	 * numbering prefix.
	 */
	private myJTextField jTFName = new myJTextField(39, 0);
	/**
	 * Parent-group choices: " Корень" first, then one "path title" entry per group added in
	 * refresh_grp, matched against tree nodes through localfunc.get_path.
	 */
	private JComboBox<String> jCBIndex = new JComboBox<String>();
	private JLabel jLIndex = new JLabel("Вышестоящая группа");
	private JLabel jLName = new JLabel("Наименование новой группы  ");		
	/**
	 * Group dialog body: a 2x2 grid with parent combo and name, plus jText below it carrying the
	 * create or save prompt.
	 */
	private JPanel jPInsert = new JPanel(new GridLayout(2,2));
	private JPanel jPAll = new JPanel(new BorderLayout());	
	private JLabel jText = new JLabel(" ");
	/**
	 * Popup opened by the "Прочее" button, holding the move up and move down actions for the
	 * selected group.
	 */
	private JPopupMenu jpopup = new JPopupMenu();
	private JMenuItem moveup = new JMenuItem("Передвинуть группу выше");
	private JMenuItem movedown = new JMenuItem("Передвинуть группу ниже");
	//tree popup
	private JPopupMenu jpopuptree = new JPopupMenu();
	private JMenuItem mchangeoil = new JMenuItem("Установка топлива группы");
	private JMenuItem mchangegoods = new JMenuItem("Установка товара группы");	
	//other
	private arraygroup arrgrp = null;	
	//jtable
	private Object[] columnNames={"Тип", "Код", "Наименование"};
	/**
	 * Empty starting data; rows are added only by refresh_list and cleared by refresh_grp and
	 * refresh_list.
	 */
	private Object[][] rowData={};
	/**
	 * Read-only model; column 1 reports Long so JTable picks its number renderer for the code
	 * column, and refresh_list stores Long objects there to match.
	 */
	private DefaultTableModel model = new DefaultTableModel(rowData, columnNames){
		private static final long serialVersionUID = 1L;
		@Override public boolean isCellEditable (int row, int column) {
			return false;
		}
        @Override public Class <? > getColumnClass (int mColIndex) {
            switch (mColIndex) {
                case 1: // Long - код товара или услуги
                    return Long.class;
                default:
                    return Object.class;
            }
        }		
	};
	private JTable Table = new JTable(model);
	private JScrollPane Scroll2 = new JScrollPane(Table);
	private  TableColumn column=null;
	/**
	 * Preferred widths in column order, read by the loop after the layout is set; it must have at
	 * least as many entries as columnNames, here 3.
	 */
	private int[] iLenColumn = {120,120,400};
    /**
     * Kept so that refresh_list, which runs outside the constructor, can read the same access
     * flags.
     */
    frmLogo frmLogoIn2 = null;	
	/**
	 * bask true opens an independent JFrame; false opens a document-modal JDialog over frm_parent,
	 * and in that case the setVisible call at the end blocks until the dialog closes.
	 */
	public frmPaymentList(frmLogo frmLogoIn, JFrame frm_parent, boolean bask) {	
		if (bask) {
			frm = new JFrame("Справочник товара вида оплаты"); 
			ww = frm;
		} else {			
			dlg = new JDialog(
					frm_parent,
					"Справочник товара вида оплаты",
					Dialog.ModalityType.DOCUMENT_MODAL
					);
			ww = dlg;
		}		
		// The window is centred on the parent: for a parent at x=100 with width 1200, x = 100 +
		// 600 - 500 = 200, and the same rule applies to y with the height of 700.
		Dimension dim = new Dimension(1000,700); 
		conn = frmLogoIn.conn;
		log = frmLogoIn.log;
        frmLogoIn2 = frmLogoIn;
		ww.setLayout(null);
		ww.setSize(dim);
		ww.setLocation(frm_parent.getX() + frm_parent.getWidth()/2 - (int)dim.getWidth()/2,
					   frm_parent.getY() + frm_parent.getHeight()/2 - (int)dim.getHeight()/2);		
		ww.addKeyListener(kl);
		BCreate.setMargin(new Insets(1,1,1,1));			
		BEdit.setMargin(new Insets(1,1,1,1));
		BDel.setMargin(new Insets(1,1,1,1));
		jBNewG.setMargin(new Insets(1,1,1,1));
		jBEditG.setMargin(new Insets(1,1,1,1));
		jBDelG.setMargin(new Insets(1,1,1,1));
		jBOtherG.setMargin(new Insets(1,1,1,1));		
		// Twelve columns: 2, 4 and 6 share the spare width, 8 to 11 are fixed 100px button slots,
		// and the rest are 5px gaps. Rows give 30px to the top and bottom button bars, and row 4,
		// holding the tree and the table, takes all remaining height.
		ww.setLayout(new FormLayout("5px,fill:100px:grow(1),5px,fill:50px:grow(1),5px,fill:50px:grow(1),5px,100px,100px,100px,100px,5px",
				        "5px,30px,5px,fill:1px:grow(1),5px,30px,5px"
			            ));
		for(int i=0;i<Table.getColumnCount(); i++){
			column=Table.getColumnModel().getColumn(i);
			column.setPreferredWidth(iLenColumn[i]);
		}
		BCreate.addKeyListener(kl);		
		// The form is reset, then shown repeatedly: an empty name or an empty payment choice
		// re-shows it with the entries kept. Any YES that passes validation ends the loop whether
		// the insert succeeded or threw, and NO ends it at once.
		BCreate.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			TFInName.setText("");
			cbenable.setSelected(true);
			paylist.clear();
			while (1==1) {
				if (JOptionPane.showConfirmDialog(null,jPIntName,"Создание нового списка товаров", 
						  JOptionPane.YES_NO_OPTION) == 0) {
					if (TFInName.getText().length()==0) {
						JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						continue;	
					}
					if (paylist.gettext().length()==0) {
						JOptionPane.showMessageDialog(null, "Не выбран вид оплаты.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						continue;
					} 
					try {
						// The name is embedded with single quotes doubled for the SQL literal;
						// paylist.gettext() is inserted unquoted as an expression, and the
						// checkbox becomes the literal true or false.
						conn.Exec("SELECT sf_do_payments_listsale_add(NULL,'"+TFInName.getText().replace("'", "''")+"',"+
								paylist.gettext()+",NULL,"+(cbenable.isSelected() ? "true" : "false")+",false);");
						// getWarninig returns the server's message text; an empty string means
						// nothing was reported, and a default success text is shown instead.
						String ss=conn.getWarninig();
						if (ss.length()==0)
							ss="Список товара успешно создана.";
						JOptionPane.showMessageDialog(null, ss, "", JOptionPane.PLAIN_MESSAGE);									
					} catch (SQLException sqle) {
						JOptionPane.showMessageDialog(null, sqle.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
						log.writeOp(sqle.getMessage());
					}
					refresh_paymentlist();
					break;
				} else {
					break;
				}							
			}	
		}});
		BEdit.addKeyListener(kl);		
		BEdit.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {			
			// Two guards: index -1 covers an empty combo, and key -1 covers the placeholder row at
			// index 0.
			if (IListPaymentlist.getSelectedIndex() == -1) {
				JOptionPane.showMessageDialog(null, "Не выбран список для изменения.", "Ошибка", JOptionPane.ERROR_MESSAGE);
				return;				
			}
			if (((ComboItem)(IListPaymentlist.getSelectedItem())).getKey() ==-1) {
				JOptionPane.showMessageDialog(null, "Не выбран список для изменения.", "Ошибка", JOptionPane.ERROR_MESSAGE);
				return;
			}			
			TFInName.setText(((ComboItem)(IListPaymentlist.getSelectedItem())).getValue());
			cbenable.setSelected(((ComboItem)(IListPaymentlist.getSelectedItem())).getVisible());
			// The stored pay string is a comma-joined id list from array_to_string, so "3,5"
			// becomes the text "ARRAY[3,5]", which the change call later reads back through
			// gettext.
			paylist.settext(
					"ARRAY["+
					((ComboItem)(IListPaymentlist.getSelectedItem())).getPay()+
					"]",
					((ComboItem)(IListPaymentlist.getSelectedItem())).getPay()
					);
			while (1==1) {
				if (JOptionPane.showConfirmDialog(null,jPIntName,"Изменение списка", 
						  JOptionPane.YES_NO_OPTION) == 0) {
					if (TFInName.getText().length()==0) {
						JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						continue;	
					}
					if (paylist.gettext().length()==0) {
						JOptionPane.showMessageDialog(null, "Не выбран вид оплаты.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						continue;
					}
					try {
						// The list key is passed as a quoted literal, followed by the new name,
						// the payment expression and the enabled flag, in the same order as the
						// add call.
						conn.Exec("SELECT sf_do_payments_listsale_change('"+((ComboItem)(IListPaymentlist.getSelectedItem())).getKey()+
															 "','"+TFInName.getText().replace("'", "''")+
															 "',"+paylist.gettext()+
															 ",NULL,"+(cbenable.isSelected() ? "true" : "false")+
															 ",false);");
						String ss=conn.getWarninig();
						if (ss.length()==0)
							ss="Список успешно изменен.";
						JOptionPane.showMessageDialog(null, ss, "", JOptionPane.PLAIN_MESSAGE);										
					} catch (SQLException sqle) {
						JOptionPane.showMessageDialog(null, sqle.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
						log.writeOp(sqle.getMessage());
					}
					refresh_paymentlist();
					break;
				} else {
					break;
				}							
			}	
		}});
		BDel.addKeyListener(kl);		
		BDel.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {			
			if (IListPaymentlist.getSelectedIndex() == -1) {
				JOptionPane.showMessageDialog(null, "Не выбран список для изменения.", "Ошибка", JOptionPane.ERROR_MESSAGE);
				return;				
			}
			if (((ComboItem)(IListPaymentlist.getSelectedItem())).getKey() ==-1) {
				JOptionPane.showMessageDialog(null, "Не выбран список для изменения.", "Ошибка", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Deletion runs only on YES; like create and edit, the combo is reloaded after both
			// success and failure.
			if (JOptionPane.showConfirmDialog(null,"Уделение списка "+((ComboItem)(IListPaymentlist.getSelectedItem())).getValue(),
					  "Удаление списка",JOptionPane.YES_NO_OPTION) == 0) {
				try {				
					conn.ExecAsk("SELECT * FROM sf_do_payments_listsale_del('"+((ComboItem)(IListPaymentlist.getSelectedItem())).getKey()+
						                     "',false);");
					String ss=conn.getWarninig();
					if (ss.length()==0)
						ss="Список успешно удалена.";
					JOptionPane.showMessageDialog(null, ss, "", JOptionPane.PLAIN_MESSAGE);							
				} catch (SQLException sqle) {
					JOptionPane.showMessageDialog(null, sqle.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
					log.writeOp(sqle.getMessage());
				}
				refresh_paymentlist();
			}			
		}});		
		jPIntName.add(LInName);
		jPIntName.add(TFInName);
		jPIntName.add(LInStatus);
		jPIntName.add(cbenable);
		jPIntName.add(LInPay);
		// Built here, after conn was taken from frmLogoIn, and added last so it fills the third
		// row beside its label.
		paylist = new myChoosePaymentMainPanel(conn);
		jPIntName.add(paylist);
		//tree
		scroll.setViewportView(Tree);
		Tree.setCellRenderer(render);
		scroll.setFocusable(true);
		scroll.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		jBNewG.addKeyListener(kl);		
		jBNewG.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {			
			// The selected key is read only when a real list exists; with the placeholder selected
			// the key is -1 anyway, so both cases stop at the same message.
			int TyId = -1;
			if (IListPaymentlist.getItemCount()>1) {
				TyId=((ComboItem)(IListPaymentlist.getSelectedItem())).getKey();
			}
			if (TyId==-1) {
				JOptionPane.showMessageDialog(null, "Не выбран список.", "Ошибка", JOptionPane.ERROR_MESSAGE);							
				return;
			}
			jTFName.setText("");
			jText.setText("Создать новую группу?");
			// Preselects the parent combo entry whose path equals the selected node's path, so a
			// new group goes under the current selection by default; with no match, the previous
			// choice stays.
			for(int i=0; i<jCBIndex.getItemCount(); i++) {
				if (localfunc.get_path(((String)jCBIndex.getItemAt(i)).toString()).equals(
						localfunc.get_path((TreeNode)(Tree.getLastSelectedPathComponent())))) {
					jCBIndex.setSelectedIndex(i);
				}
			}
			// Unlike the list handlers, a failed insert leaves the loop running, so the dialog
			// reappears with the typed values until the insert succeeds or the user picks NO.
			while (1==1) {
				if (JOptionPane.showConfirmDialog(null,jPAll,"Создание группы", 
						  JOptionPane.YES_NO_OPTION) == 0) {
					if (jTFName.getText().length()==0) {
						JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка", JOptionPane.ERROR_MESSAGE);					
						continue;
					}
					try {				
						// Arguments: list id, NULL, parent path taken from the chosen combo entry,
						// the quote-doubled name, and '0'.
						conn.ExecAsk("SELECT sf_do_payments_listsale_group_list_add('"+TyId+
																	    "',NULL,'"+localfunc.get_path(jCBIndex.getSelectedItem().toString())+
																	    "','"+jTFName.getText().replace("'", "''")+
																	    "','0')");
						String ss=conn.getWarninig();
						if (ss.length()==0)
							ss="Запись успешно добавлена.";
						JOptionPane.showMessageDialog(null, ss, "", JOptionPane.PLAIN_MESSAGE);								
						refresh_grp();
						break;
					} catch (SQLException sqle) {
						JOptionPane.showMessageDialog(null, sqle.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
						log.writeOp(sqle.getMessage());
					}
				} else {
					break;
				}									
			}			
		}});
		jBEditG.addKeyListener(kl);		
		jBEditG.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			int TyId= -1;
			if (IListPaymentlist.getItemCount()>1) {
				TyId=((ComboItem)(IListPaymentlist.getSelectedItem())).getKey();
			}
			if (TyId==-1) {
				JOptionPane.showMessageDialog(null, "Не выбран список.", "Ошибка", JOptionPane.ERROR_MESSAGE);							
				return;
			}
			// Editing needs a real group node; the parent combo is then preset to the node's
			// parent, so keeping it unchanged keeps the group where it is.
			if (Tree.getLastSelectedPathComponent()==null || Tree.getLastSelectedPathComponent()==top) {
				JOptionPane.showMessageDialog(null, "Не выбрана группа из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);										
				return;
			} else {
				for(int i=0;i<jCBIndex.getItemCount();i++){
					if (localfunc.get_path(((String)jCBIndex.getItemAt(i)).toString()).equals(
					localfunc.get_path((TreeNode)(((TreeNode)(Tree.getLastSelectedPathComponent())).getParent())))) {
						jCBIndex.setSelectedIndex(i);
					}
				}
			}	
			String tempst="";
			String ss = ((TreeNode)(Tree.getLastSelectedPathComponent())).toString();
			// Node text is built in refresh_grp as number + ". " + title, so everything after the
			// first space is the title: "2.1. Soft drinks" becomes "Soft drinks".
			tempst=ss.toString().substring(ss.toString().indexOf(' ')+1);
			jTFName.setText(tempst);
			jText.setText("Сохранить изменения?");
			while (1==1) {
				if (JOptionPane.showConfirmDialog(null,jPAll,"Изменение", 
						  JOptionPane.YES_NO_OPTION) == 0) {
					if (jTFName.getText().length()==0) {
						JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка", JOptionPane.ERROR_MESSAGE);					
						continue;
					}
					try {
						// Sends the node's current path, the chosen parent path and the new name,
						// so one call can both rename and move the group.
						conn.ExecAsk("SELECT * FROM sf_do_payments_listsale_group_list_change('"+TyId+
																         "','"+localfunc.get_path((TreeNode)(Tree.getLastSelectedPathComponent()))+
																         "','"+localfunc.get_path(jCBIndex.getSelectedItem().toString())+
																         "','"+jTFName.getText().replace("'", "''")+
																         "','0')");
						String ss2=conn.getWarninig();
						if (ss2.length()==0)
							ss2="Запись успешно изменина.";
						JOptionPane.showMessageDialog(null, ss2, "", JOptionPane.PLAIN_MESSAGE);								
						refresh_grp();
						break;
					} catch (SQLException sqle) {
						JOptionPane.showMessageDialog(null, sqle.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
						log.writeOp(sqle.getMessage());
					}
				} else {
					break;
				}						
			}						
		}});
		jBDelG.addKeyListener(kl);		
		jBDelG.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			int TyId = -1;
			if (IListPaymentlist.getItemCount()>1) {
				TyId=((ComboItem)(IListPaymentlist.getSelectedItem())).getKey();
			}
			if (TyId==-1) {
				JOptionPane.showMessageDialog(null, "Не выбран список.", "Ошибка", JOptionPane.ERROR_MESSAGE);							
				return;
			}
			if (Tree.getLastSelectedPathComponent()==null || Tree.getLastSelectedPathComponent()==top) {
				JOptionPane.showMessageDialog(null, "Не выбрана группа из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);										
			} else {
				// Only leaf groups can be deleted; a node with any child in the tree is refused
				// before any database call.
				if (((TreeNode)(Tree.getLastSelectedPathComponent())).getChildCount()>0) {
					JOptionPane.showMessageDialog(null, "Не возможно удалить объект, имеющий внутренние объекты.", "Ошибка", JOptionPane.ERROR_MESSAGE);										
				} else {
					if (JOptionPane.showConfirmDialog(null,"Вы уверены, что хотите удалить группу '"+
							localfunc.get_path((TreeNode)(Tree.getLastSelectedPathComponent()))+"' ?",
							  "Подтверждение",JOptionPane.YES_NO_OPTION) == 0) {
						try {
							conn.ExecAsk("SELECT * FROM sf_do_payments_listsale_group_list_del('"+TyId+
																	     "','"+localfunc.get_path((TreeNode)(Tree.getLastSelectedPathComponent()))+
																	     "','0');");
							String ss=conn.getWarninig();
							if (ss.length()==0)
								ss="Запись успешно удалена.";
							JOptionPane.showMessageDialog(null, ss, "", JOptionPane.PLAIN_MESSAGE);								
							refresh_grp();
						} catch (SQLException sqle) {
							JOptionPane.showMessageDialog(null, sqle.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
							log.writeOp(sqle.getMessage());
						}
					}
				}
			}	
		}});
		// Move up passes true and move down passes false to the same function; a message appears
		// only when the server returned a warning, and the tree is rebuilt either way.
		moveup.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			int TyId= -1;
			if (IListPaymentlist.getItemCount()>1) {
				TyId=((ComboItem)(IListPaymentlist.getSelectedItem())).getKey();
			}			
			if (TyId==-1) {
				JOptionPane.showMessageDialog(null, "Не выбран список.", "Ошибка", JOptionPane.ERROR_MESSAGE);							
				return;
			}
			if (Tree.getLastSelectedPathComponent()==null || Tree.getLastSelectedPathComponent()==top) {
				JOptionPane.showMessageDialog(null, "Не выбрана группа из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);										
			} else {
				try {
					conn.ExecAsk("SELECT * FROM sf_do_payments_listsale_group_list_move('"+TyId+
						                         "','"+localfunc.get_path((TreeNode)(Tree.getLastSelectedPathComponent()))+
						                         "',true,'0')");
					String ss=conn.getWarninig();
					if (ss.length()>0)
						JOptionPane.showMessageDialog(null, ss, "", JOptionPane.PLAIN_MESSAGE);							
					refresh_grp();
				} catch (SQLException sqle) {
					JOptionPane.showMessageDialog(null, sqle.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
					log.writeOp(sqle.getMessage());
				}
			}
		}});
		movedown.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			int TyId=-1;
			if (IListPaymentlist.getItemCount()>1) {
				TyId=((ComboItem)(IListPaymentlist.getSelectedItem())).getKey();
			}			
			if (TyId==-1) {
				JOptionPane.showMessageDialog(null, "Не выбран список.", "Ошибка", JOptionPane.ERROR_MESSAGE);							
				return;
			}
			if (Tree.getLastSelectedPathComponent()==null || Tree.getLastSelectedPathComponent()==top) {
				JOptionPane.showMessageDialog(null, "Не выбрана группа из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);										
			} else {
				try {
					conn.ExecAsk("SELECT * FROM sf_do_payments_listsale_group_list_move('"+TyId+
						                         "','"+localfunc.get_path((TreeNode)(Tree.getLastSelectedPathComponent()))+
						                         "',false,'0')");
					String ss=conn.getWarninig();
					if (ss.length()>0)
						JOptionPane.showMessageDialog(null, ss, "", JOptionPane.PLAIN_MESSAGE);							
					refresh_grp();
				} catch (SQLException sqle) {
					JOptionPane.showMessageDialog(null, sqle.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
					log.writeOp(sqle.getMessage());
				}
			}
		}});
		jpopup.add(moveup);
		jpopup.add(movedown);
		// Opens the move popup just below the button, whose height gives the y offset.
		jBOtherG.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			JButton timer=(JButton)(e.getSource());
			jpopup.show(timer,0,(int)timer.getHeight());
		}});
		jBOtherG.addKeyListener(kl);
		jPInsert.add(jLIndex);
		jPInsert.add(jCBIndex);
		jPInsert.add(jLName);
		jPInsert.add(jTFName);
		jText.setPreferredSize(new Dimension(0,24));
		jText.setHorizontalAlignment( SwingConstants.CENTER);
		jText.setVerticalAlignment( SwingConstants.CENTER);
		jPAll.add(jText, BorderLayout.SOUTH);
		jPAll.add(jPInsert, BorderLayout.CENTER);
		Tree.addMouseListener(new  MouseListener() {
			@Override public void mouseReleased(MouseEvent e) {}
			// On right-click the row under the cursor is selected first, so the popup actions work
			// on that group; clicking outside any row sets a null path, which clears the
			// selection, and no popup appears.
			@Override public void mousePressed(MouseEvent e) {						
				if (SwingUtilities.isRightMouseButton(e)) {
				  	int rr=Tree.getRowForLocation(e.getX(),e.getY());
					TreePath tp = Tree.getPathForLocation(e.getX(),e.getY());
					Tree.setSelectionPath(tp);
					if (rr > -1) {
						Tree.setSelectionRow(rr);
						jpopuptree.show(Tree,e.getX(),e.getY());
					}
				}									
			}
			@Override public void mouseExited(MouseEvent e) {}
			@Override public void mouseEntered(MouseEvent e) {}
			@Override public void mouseClicked(MouseEvent e) {}
		});		
		// Each selection change, including the clearing caused by a rebuild, reloads the table for
		// the newly selected group.
		Tree.addTreeSelectionListener(new TreeSelectionListener() {public void valueChanged(TreeSelectionEvent e){
			refresh_list();
		}});
		jpopuptree.add(mchangeoil);
		mchangeoil.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			int TyId=-1;
			if (IListPaymentlist.getItemCount()>1) {
				TyId=((ComboItem)(IListPaymentlist.getSelectedItem())).getKey();
			}			
			if (TyId==-1) {
				JOptionPane.showMessageDialog(null, "Не выбран список.", "Ошибка", JOptionPane.ERROR_MESSAGE);							
				return;
			}
			// arrgrp maps a tree path to the group's database id; -1 means the path was not found,
			// for example the root or no selection.
			int iGid=arrgrp.getid(localfunc.get_path((TreeNode)(Tree.getLastSelectedPathComponent())));
			if (iGid == -1) {
				JOptionPane.showMessageDialog(null, "Не выбрана группа.", "Ошибка", JOptionPane.ERROR_MESSAGE);						
				return;
			}
			// replaceAll keeps only the '.' characters of the path, so its length is the dot
			// count; a path with fewer than two dots is refused.
			if (localfunc.get_path((TreeNode)(Tree.getLastSelectedPathComponent())).replaceAll("[^.]", "").length()<2) {
				JOptionPane.showMessageDialog(null, "Топливо возможно установить группе 2 уровня и более.", "Ошибка", JOptionPane.ERROR_MESSAGE);							
				return;
			}			
			// Opens the fuel chooser for this list and group id, then reloads the table so any
			// assignments made there appear.
			new myProdcodChooserUn(frmLogoIn, ww, TyId, iGid);
			refresh_list();
		}});
		jpopuptree.add(mchangegoods);
		mchangegoods.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			int TyId=-1;
			if (IListPaymentlist.getItemCount()>1) {
				TyId=((ComboItem)(IListPaymentlist.getSelectedItem())).getKey();
			}			
			if (TyId==-1) {
				JOptionPane.showMessageDialog(null, "Не выбран список.", "Ошибка", JOptionPane.ERROR_MESSAGE);							
				return;
			}
			int iGid=arrgrp.getid(localfunc.get_path((TreeNode)(Tree.getLastSelectedPathComponent())));
			if (iGid == -1) {
				JOptionPane.showMessageDialog(null, "Не выбрана группа.", "Ошибка", JOptionPane.ERROR_MESSAGE);						
				return;
			}
			if (localfunc.get_path((TreeNode)(Tree.getLastSelectedPathComponent())).replaceAll("[^.]", "").length()<2) {
				JOptionPane.showMessageDialog(null, "Товар возможно установить группе 2 уровня и более.", "Ошибка", JOptionPane.ERROR_MESSAGE);							
				return;
			}			
			// Same flow as the fuel action, but opens the goods chooser; it is gated by its own
			// access flag.
			new myListChooserUn(frmLogoIn, ww, TyId, iGid);
			refresh_list();
		}});		
			// Cell constraints are column, row, column span and row span: the combo spans columns
			// 4 to 6, the tree columns 2 to 4, and the table columns 6 to 11.
			ww.add(lListPaymentlist, new CellConstraints(2,2,1,1,CellConstraints.RIGHT,CellConstraints.CENTER));
			ww.add(IListPaymentlist, new CellConstraints(4,2,3,1,CellConstraints.FILL,CellConstraints.CENTER));
			ww.add(BCreate, new CellConstraints(8,2,1,1,CellConstraints.FILL,CellConstraints.CENTER));
			ww.add(BEdit, new CellConstraints(9,2,1,1,CellConstraints.FILL,CellConstraints.CENTER));
			ww.add(BDel, new CellConstraints(10,2,1,1,CellConstraints.FILL,CellConstraints.CENTER));			
			ww.add(scroll, new CellConstraints(2,4,3,1,CellConstraints.FILL,CellConstraints.FILL));
			ww.add(Scroll2, new CellConstraints(6,4,6,1,CellConstraints.FILL,CellConstraints.FILL));		
			ww.add(jBNewG, new CellConstraints(8,6,1,1,CellConstraints.FILL,CellConstraints.CENTER));
			ww.add(jBEditG, new CellConstraints(9,6,1,1,CellConstraints.FILL,CellConstraints.CENTER));
			ww.add(jBDelG, new CellConstraints(10,6,1,1,CellConstraints.FILL,CellConstraints.CENTER));
			ww.add(jBOtherG, new CellConstraints(11,6,1,1,CellConstraints.FILL,CellConstraints.CENTER));
			//access to button
			BCreate.setEnabled(frmLogoIn.localConf.bMakeChange[14]);
			// Access flags from localConf.bMakeChange: index 14 gates list editing, 15 group
			// editing and moving, 16 goods assignment, and 17 fuel assignment; refresh_list
			// filters rows by 16 and 17 as well.
			BEdit.setEnabled(frmLogoIn.localConf.bMakeChange[14]);
			BDel.setEnabled(frmLogoIn.localConf.bMakeChange[14]);
			jBNewG.setEnabled(frmLogoIn.localConf.bMakeChange[15]);
			jBEditG.setEnabled(frmLogoIn.localConf.bMakeChange[15]);
			jBDelG.setEnabled(frmLogoIn.localConf.bMakeChange[15]);
			jBOtherG.setEnabled(frmLogoIn.localConf.bMakeChange[15]);
			mchangeoil.setEnabled(frmLogoIn.localConf.bMakeChange[17]);
			mchangegoods.setEnabled(frmLogoIn.localConf.bMakeChange[16]);		
		//otherop
		refresh_paymentlist();
		// Attached only after the first fill, so adding the first items does not run refresh_grp
		// through this listener; refresh_paymentlist already calls it at its end.
		IListPaymentlist.addItemListener(new ItemListener() {@Override public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				refresh_grp();
			}
		}});
		// With exactly one real list, it is selected automatically, and the listener then loads
		// its group tree.
		if (IListPaymentlist.getItemCount()==2) {
			IListPaymentlist.setSelectedIndex(1);
		}
		ww.setVisible(true);		
	}
	/**
	 * Remembers the selected list's key, rebuilds the combo, and restores the selection by
	 * position. If that list no longer exists, the placeholder at index 0 stays selected.
	 */
	void refresh_paymentlist() {
		int iTemp=-1,iTemp1=-1;
		// Starts at 1 because index 0 is the placeholder: a remembered key 7 found on the third
		// result row gives iTemp1=3.
		int idex=1;
		if (IListPaymentlist.getItemCount()>1) {
			iTemp=((ComboItem)(IListPaymentlist.getSelectedItem())).getKey();			
		}
		IListPaymentlist.removeAllItems();
		// Added before the query so that index 0 stays the placeholder even when the query fails
		// or returns no rows.
		IListPaymentlist.addItem(new ComboItem(-1,"",true,""));		
		try {
			// Only lists not marked full_del, in id order; column 4 is the payment id array joined
			// by commas, or an empty string when it is NULL.
			rs = conn.QueryAsk("SELECT id, title, showing, COALESCE(array_to_string(id_payments,','),'') FROM sd_payments_listsale WHERE full_del=false ORDER BY id;");
			while(rs.next()) {
				IListPaymentlist.addItem(new ComboItem(rs.getInt(1),rs.getString(2),rs.getBoolean(3),rs.getString(4)));
				if (rs.getInt(1)==iTemp) 
					iTemp1=idex;					
				idex++;
			}
		} catch (SQLException sqle) {
			log.writeErr(sqle.getMessage());
		}
		if (iTemp1 > 0) {
			IListPaymentlist.setSelectedIndex(iTemp1);
		}
		refresh_grp();		
	}
	/**
	 * Clears the table, the tree under top and the parent combo, then rebuilds them, and arrgrp
	 * too, from the selected list's groups; with the placeholder selected it stops after clearing,
	 * and arrgrp is left as it was.
	 */
	public void refresh_grp() {
		int idex=0;
		int kk,kk1;
		TreeNode node;
		Table.clearSelection();		
		while (model.getRowCount()>0)
			model.removeRow(0);
		top.removeAllChildren();
		((DefaultTreeModel)(Tree.getModel())).reload(top);
		jCBIndex.removeAllItems();
		jCBIndex.addItem(" Корень");
		kk=0;
		node = (TreeNode)(top.getRoot());
		int listid= ((ComboItem)(IListPaymentlist.getSelectedItem())).getKey();
		if (listid>=0) {
			try {
				rs = conn.QueryAsk("SELECT * FROM sf_get_payments_listsale_group_list_list("+listid+")");
				// Jumps to the last row to count the rows for sizing arrgrp, then rewinds; this
				// needs a scrollable result set from QueryAsk.
				rs.last();
				arrgrp = new arraygroup(rs.getRow());
				rs.beforeFirst();
				while(rs.next()) {
					// column 1 is the nesting level: climb up or descend into the last child accordingly
					if (kk > rs.getInt(1)) {
						// Result rows must arrive depth-first, with levels starting at 0 and
						// rising by at most one per row, because descending moves only one step,
						// into the last child added. Levels 0,1,1,0 put two children under the
						// first node, then climb one step back to the root for the fourth row.
						for (kk1=rs.getInt(1);kk1<kk;kk1++) {
							node = (TreeNode)(node.getParent());
						}
					}
					if (kk < rs.getInt(1)) {
						node = (TreeNode)(node.getChildAt(node.getChildCount()-1));
					}							
					kk=rs.getInt(1);
					DefaultMutableTreeNode NewNode = new DefaultMutableTreeNode(rs.getString(4)+". "+rs.getString(3));
					((DefaultTreeModel)(Tree.getModel())).insertNodeInto(NewNode, (DefaultMutableTreeNode)node, ((DefaultMutableTreeNode)node).getChildCount());									
					// The combo entry is the node's path plus its title, which the group handlers
					// later reduce back to the path with get_path.
					jCBIndex.addItem(localfunc.get_path(NewNode) + " " + rs.getString(3));
					// Expands each parent as children are added, so the whole tree shows fully
					// opened after a rebuild.
					Tree.expandPath(new TreePath(((DefaultMutableTreeNode)node).getPath()));
					// Slot idex stores the group id from column 2 together with the node's path,
					// so that path lookups from tree selections can find the id.
					arrgrp.put(idex, rs.getInt(2),localfunc.get_path(NewNode), false);
					idex++;					
				}
			} catch (SQLException sqle) {
				log.writeErr(sqle.getMessage());
			}
		}
		
	}
	/**
	 * Lists the entries of the selected group in the selected list: typ 0 rows are fuel, looked up
	 * in pd_products by prodcod, and typ 1 rows are goods or services, looked up in gd_list by
	 * id_list.
	 */
	public void refresh_list() {
		int TyId=-1;		
		Table.clearSelection();		
		while (model.getRowCount()>0)
			model.removeRow(0);
		// arrgrp is null until the first rebuild with a real list; then, and when the selected
		// path is unknown, the table is left empty.
		int iGid=(arrgrp == null) ? -1 : arrgrp.getid(localfunc.get_path((TreeNode)(Tree.getLastSelectedPathComponent())));
		if (iGid == -1)
			return;
		if (IListPaymentlist.getItemCount()>1) {
			TyId=((ComboItem)(IListPaymentlist.getSelectedItem())).getKey();
		}
		if (TyId>=0) {
			try {				
				rs = conn.QueryAsk("SELECT t.typ, CASE WHEN t.typ=0 THEN 'Топливо' WHEN gd_list.service THEN 'Услуга' ELSE 'Товар' END,"+				                                  
				                   "       CASE WHEN t.typ=0 THEN t.prodcod ELSE t.id_list END,"+				                                  
                                   "       CASE WHEN t.typ=0 THEN pd_products.title ELSE gd_list.title END"+
                                   "  FROM sd_payments_listsale_list as t"+
                                   "        LEFT JOIN pd_products ON t.typ=0 AND t.prodcod=pd_products.prodcod"+
                                   "        LEFT JOIN gd_list     ON t.typ=1 AND t.id_list=gd_list.id"+
                                   " WHERE t.id_payments_listsale="+TyId+" AND t.full_del= false AND t.id_group="+iGid+
                                   "  ORDER BY t.typ, t.prodcod, t.id_list");
				while(rs.next()) {					
					// Flag 17 shows fuel rows and flag 16 shows goods rows; when neither is set,
					// every row is shown. Since typ is either 0 or 1, no row is added twice; with
					// only flag 16 set, just the typ 1 rows appear.
					if (frmLogoIn2.localConf.bMakeChange[17] && rs.getInt(1)==0)
						model.addRow(new Object[] {rs.getString(2), new Long(rs.getLong(3)), "  "+rs.getString(4)});
					if (frmLogoIn2.localConf.bMakeChange[16] && rs.getInt(1)==1)
						model.addRow(new Object[] {rs.getString(2), new Long(rs.getLong(3)), "  "+rs.getString(4)});
					if (!frmLogoIn2.localConf.bMakeChange[16] && !frmLogoIn2.localConf.bMakeChange[17])
						model.addRow(new Object[] {rs.getString(2), new Long(rs.getLong(3)), "  "+rs.getString(4)});
				}				
			} catch (SQLException sqle) {
				log.writeErr(sqle.getMessage());
			}
			
		}
	}
	//ESC closes the window
	KeyListener kl = new KeyListener() { @Override public void keyTyped(KeyEvent e) {}
										   @Override public void keyReleased(KeyEvent e) {}
										   // ESC disposes the window; the listener is added to the
										   // window and to each button, because keyboard focus is
										   // usually on a button.
										   @Override public void keyPressed(KeyEvent e) {
											if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
												ww.dispose();
											}
										   }
									   };
	
	/**
	 * One JLabel is reused for every node and refilled on each call with the node's user-object
	 * text and the group folder icon.
	 */
	private TreeCellRenderer render = new TreeCellRenderer() {
		JLabel jLabel = new JLabel();
		@Override public Component getTreeCellRendererComponent(JTree tree,Object value,
				boolean selected, boolean expanded,
				boolean leaf, int row,
				boolean hasFocus) {
			jLabel.setBackground(selected ? Color.BLACK : Color.BLUE);
			jLabel.setForeground(selected ? Color.BLUE : Color.BLACK);
			jLabel.setFont(new Font("Dialog",Font.PLAIN,12));
			DefaultMutableTreeNode ss=(DefaultMutableTreeNode)value;			
			jLabel.setText(ss.getUserObject().toString());
			jLabel.setIcon(Config.group_folder);
			return jLabel;			
		}
	};
	
	
	
	
	/**
	 * Combo entry for one list: key is its database id (-1 for the placeholder), value is the
	 * title shown through toString, bVisible is the showing flag, and pay is the comma-joined
	 * payment ids.
	 */
	class ComboItem
    {
        private int key;
        private String value;
        private boolean bVisible;
        private String pay;
        
        public ComboItem(int key, String value, boolean bVisible, String pay)
        {
            this.key = key;
            this.value = value;
            this.bVisible = bVisible;
            this.pay = pay;
        }

        @Override
        public String toString()
        {
            return value;
        }
        public int getKey()
        {
            return key;
        }
        public String getValue()
        {
            return value;
        }
        public boolean getVisible()
        {
            return bVisible;
        }
        public String getPay()
        {
            return pay;
        }
    }	
}

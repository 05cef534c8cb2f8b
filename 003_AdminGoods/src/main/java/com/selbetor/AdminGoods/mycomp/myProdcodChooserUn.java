/*
 * Shows a modal dialog that lists each product with full_del false, with a checkbox telling
 * whether it belongs to one payment's sale list for one group, and lets the user change that
 * membership. Ticking a box, or choosing an item from the right-click menu, records the product id
 * in listin (to add) or listout (to remove). The two lists are kept apart, so an id sits in at
 * most one of them. Save sends both lists in one database call and Cancel drops them; reloading
 * rows prefers pending entries over the stored flag.
 */
package com.selbetor.AdminGoods.mycomp;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Main.frmLogo;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class myProdcodChooserUn extends JDialog
{
	
	private ConnectDB conn; // соединение с базой
	private ResultSet rs = null; // возможность делать запросы к базе
	public LogWriter log;
	private Object columnNames[] = {"Код","Наименование","Активность"};
	private Object rowData[][]= {};
	/**
	 * Only the third column can be edited; it is declared Boolean so it renders as a checkbox, and
	 * the first is Long so the row sorter orders codes numerically rather than as text.
	 */
	private DefaultTableModel model = new DefaultTableModel(rowData, columnNames){
	private static final long serialVersionUID = 1L;
	public boolean isCellEditable(int iRow,int iCol){ if ((iCol)!=2) return false; return true;}
	public Class getColumnClass(int c){ 
		switch (c){
			case 0:return Long.class;
			case 2: return Boolean.class;
			default: return Object.class;
		}
	}
	};
	
	private JTable Table = new JTable(model);
	private JScrollPane Scroll = new JScrollPane(Table);
	private TableColumn column;
	private JButton BSave = new JButton("Сохранить");
	private JButton BCancel = new JButton("Отменить");
	/**
	 * Preferred widths per column, in model order; a zero here would hide that column, but with
	 * 120, 360 and 60 every column is shown.
	 */
	private int iLenColumn[] = {120,360,60};
	private JPopupMenu jpopup = new JPopupMenu();
	private JMenuItem madd = new JMenuItem("Выбрать");
	private JMenuItem mdel = new JMenuItem("Отменить");
	/**
	 * Ids to be added to the list on save; listout holds ids to be removed. addtolist and
	 * delfromlist keep each list free of duplicates.
	 */
	private ArrayList<Long> listin = new ArrayList();
	private ArrayList<Long> listout = new ArrayList();
	/**
	 * Escape hides the dialog but, unlike Cancel, leaves listin and listout as they are.
	 */
	KeyListener kl = new KeyListener(){
		public void keyPressed(KeyEvent evt){
			if(evt.getKeyCode() == KeyEvent.VK_ESCAPE) myProdcodChooserUn.this.setVisible(false);
		}
		public void keyReleased(KeyEvent evt){
			// do nothing
		}
		public void keyTyped(KeyEvent evt){
			// do nothing
		}
	};
	
	public myProdcodChooserUn(frmLogo owner, Window parentFrame,final int iPaymetNum, final int igroup) {
	
	
			super(parentFrame, "Установка топлива",
					ModalityType.DOCUMENT_MODAL);
			Dimension windowSize = new Dimension(700, 700);
			conn = owner.conn;
			log = owner.log;
			this.setLayout(null);
			setSize(windowSize);
			// Centres the 700 by 700 dialog over parentFrame, e.g. a frame at x 100 and width 900
			// gives x 100+450-350 = 200.
			setLocation(parentFrame.getX()+parentFrame.getWidth()/2-(int)windowSize.getWidth()/2,
					parentFrame.getY()+parentFrame.getHeight()/2-(int)windowSize.getHeight()/2);
			this.addKeyListener(kl);
			
			for (int i = 0; i < Table.getColumnCount(); i++){
				column = Table.getColumnModel().getColumn(i);
				//трюк для сокрытия колонки
				if (iLenColumn[i]!=0){
					//обычная колонка
					column.setPreferredWidth(iLenColumn[i]);
					
				}else{
					//скрытая колонка с нулевой шириной
					column.setMaxWidth(0);
					column.setMinWidth(0);
					column.setPreferredWidth(0);
				}
			}
			BSave.setMargin(new Insets(1,1,1,1));
			BCancel.setMargin(new Insets(1,1,1,1));
			// Replaces the null layout set above; the table spans columns 2 to 7 of row 2, which
			// grows, and the buttons take columns 6 and 7 of the 30px row 4.
			this.setLayout(new FormLayout("5px,fill:100px:grow(2),5px,100px,100px,100px,100px,5px","5px,fill:1px:grow(1),5px,30px, 5px"));
			Table.setRowSelectionAllowed(true);
			Table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			Table.setAutoCreateRowSorter(true);
			Table.addKeyListener(kl);
			// Save refuses to run when nothing was changed, otherwise turns both lists into SQL
			// array literals and passes them with the payment and group numbers.
			BSave.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					if ((listin.isEmpty())&&(listout.isEmpty())){
						JOptionPane.showMessageDialog(null,
								"Изменения не выполнены",
								"Ошибка",
							    JOptionPane.ERROR_MESSAGE);
						return;
					}
					String sin = "ARRAY[";
					String sout = "ARRAY[";
					// sin starts as "ARRAY[" of length 6, so a longer string means an element is
					// already there and needs a comma; listin {5, 9} becomes
					// ARRAY[5,9]::integer[], an empty list ARRAY[]::integer[].
					for (int i=0;i<listin.toArray().length;i++){
						if (sin.length()>6) sin+=",";
						sin += listin.toArray()[i];
					}
					for (int i=0;i<listout.toArray().length;i++){
						if (sout.length()>6) sout+=",";
						sout += listout.toArray()[i];
					}
					sin += "]::integer[]";
					sout += "]::integer[]";
					try {
						conn.ExecAsk("SELECT * FROM  sf_do_payments_listsale_list_save('"+iPaymetNum+"','"+igroup+
								"',NULL,NULL,"+sin+","+sout+",false);");
						JOptionPane.showMessageDialog(null, "Изменения сохранены.",
								"",
							    JOptionPane.PLAIN_MESSAGE);
						// Pending changes are cleared only after the call succeeds, so on an SQL
						// error the user can retry with the same edits.
						listin.clear();
						listout.clear();
						myProdcodChooserUn.this.setVisible(false);
					} catch (SQLException ex) {
						// Messages of seven characters or fewer are only logged; longer ones are
						// shown without their first seven characters.
						if (ex.getMessage().length()>7)
							JOptionPane.showMessageDialog(null, "<html>"+ex.getMessage().substring(7)+"</html>",
								"Ошибка",JOptionPane.ERROR_MESSAGE);
						log.writeOp(ex.getMessage());
					}
				}});
			BCancel.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					listin.clear();
					listout.clear();
					myProdcodChooserUn.this.setVisible(false);
				}
			});
			// Marks every selected row as chosen, walking the selection from last to first; each
			// view index is converted to a model index because the sorter may have reordered the
			// rows.
			madd.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					int selnum = Table.getSelectedRowCount();
					while (selnum>0){
						selnum--;
						Long id = (Long) model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[selnum]),0);
						addtolist(listin,id);
						delfromlist(listout,id);
						// setValueAt also fires the model listener below, which repeats the list
						// update; addtolist ignores the duplicate.
						model.setValueAt(new Boolean(true),Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[selnum]), 2);
					}
				}
			});
			jpopup.add(madd);
			// Mirror of the menu item above: selected ids move to listout and their checkboxes are
			// cleared.
			mdel.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					int selnum = Table.getSelectedRowCount();
					while (selnum>0){
						selnum--;
						Long id = (Long) model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[selnum]),0);
						addtolist(listout,id);
						delfromlist(listin,id);
						model.setValueAt(new Boolean(false),Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[selnum]), 2);
					}
				}
			});
			jpopup.add(mdel);
			// Any mouse button other than the left one opens the popup at the pointer.
			Table.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent me) {
				if (me.getButton() != MouseEvent.BUTTON1)
					if (me.getID() == MouseEvent.MOUSE_PRESSED) {
						jpopup.show(Table, me.getX(), me.getY());
					}
				}
			});
			// Only UPDATE events are handled, so rows added by get_list_frm_grp, which fire INSERT
			// events, do not touch the lists.
			model.addTableModelListener(new TableModelListener() {
				public void tableChanged(TableModelEvent event) {
					if (event.getType() == TableModelEvent.UPDATE) {
						int row = event.getFirstRow();
						Long id = (Long) model.getValueAt(row, 0) ;
						// Comparing the text of the value works whatever object the cell holds;
						// anything other than "true" counts as unticked.
						if (String.valueOf(model.getValueAt(row, 2)).equals("true")) {
							addtolist(listin,id);
							delfromlist(listout,id);
						} else {
							addtolist(listout,id);
							delfromlist(listin,id);
						}
			}}});
			// Runs after the listener is installed; listin and listout are still empty here, so
			// the stored flag decides each checkbox.
			get_list_frm_grp(iPaymetNum,igroup);
			this.add(Scroll,new CellConstraints(2,2,6,1,CellConstraints.FILL, CellConstraints.FILL));
			this.add(BSave,new CellConstraints(6,4,1,1,CellConstraints.FILL, CellConstraints.CENTER));
			this.add(BCancel, new CellConstraints(7,4,1,1,CellConstraints.FILL, CellConstraints.CENTER));
			setVisible(true);
	
	}
	/**
	 * Rebuilds the table from the database: clears selection and every row, then reads all
	 * products ordered by code, with the third column true when the product has a typ 0, not
	 * deleted entry for this payment and group.
	 */
	void get_list_frm_grp(int iPaymentNum, int iGroup){
		Table.clearSelection();
		while (model.getRowCount()>0) model.removeRow(0);
		try
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				rs = conn.QueryAsk("SELECT DISTINCT pd_products.prodcod, pd_products.title, "
						+ "CASE WHEN m.prodcod IS NULL THEN FALSE ELSE TRUE END FROM pd_products "
								+ "LEFT JOIN (SELECT prodcod FROM sd_payments_listsale_list WHERE id_payments_listsale="
								+iPaymentNum+" AND id_group="+iGroup+" AND typ=0 AND full_del=false) as m "
										+ "ON pd_products.prodcod=m.prodcod "
										+ " WHERE pd_products.full_del=false "
										+ " ORDER BY pd_products.prodcod;");
			while (rs.next()) {
				// A pending change overrides the stored flag, so reloading keeps unsaved ticks; an
				// id in neither list takes the query's value.
				if (listin.contains(rs.getLong(1)))
						model.addRow(new Object[]{new Long(rs.getLong(1)),"  "+rs.getString(2),true});
				else if (listout.contains(rs.getLong(1)))
						model.addRow(new Object[]{new Long(rs.getLong(1)),"  "+rs.getString(2),false});
				else model.addRow(new Object[]{new Long(rs.getLong(1)),"  "+rs.getString(2),rs.getBoolean(3)});
			}
			}
		catch (SQLException e) {
			// On an SQL error the failure is only logged, and the table keeps whatever rows were
			// read before it.
			log.writeErr(e.getMessage());
			}
		finally {
			// Restores the cursor whether the query succeeded or failed.
			setCursor(Cursor.getDefaultCursor());
		}
	}
	void addtolist(ArrayList<Long> arr, Long val){
		if (!arr.contains(val))arr.add(val);
	}
	/**
	 * Removes the id if present; an absent id leaves the list unchanged.
	 */
	void delfromlist(ArrayList<Long> arr, Long val){
		arr.remove(val);
	}
}

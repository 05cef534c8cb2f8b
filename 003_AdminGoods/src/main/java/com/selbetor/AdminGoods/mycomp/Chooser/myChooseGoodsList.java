/*
 * A modal dialog for editing a list of fuel and goods entries, each shown as a table row with
 * type, code, title and count. getVal seeds the table from an SQL array literal of
 * "type-code-count" strings, blocks while the dialog is visible, and returns the edited literal,
 * and getstval then gives the same entries as a plain comma list. The add buttons open the
 * myChooseOilProd or myChooseGoods pickers and append rows looked up in pd_products or gd_list.
 * Apply writes the rows back into both fields, while Escape or Close hide the dialog and leave the
 * fields as getVal set them.
 */
package com.selbetor.AdminGoods.mycomp.Chooser;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.connect.ConnectDB;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class myChooseGoodsList extends JDialog implements KeyListener{
	private static final long serialVersionUID = 1L;

	/**
	 * Column order matters: the code reads the type at index 0, the code at 1 and the count at 3.
	 */
	private Object[] columnNames = {"Тип","Код","Наименование","Количество"};
	private Object[][] rowData = new Object[0][];
	private DefaultTableModel model = 
		new DefaultTableModel(rowData,columnNames){
			private static final long serialVersionUID = 1L;

			// Only the count column can be edited; type, code and title come from the database.
			public boolean isCellEditable(int row, int col) {
				if (col != 3) return false; else return true;
			}
			// Reporting Integer for the count column makes JTable use its numeric editor there.
			public Class<?> getColumnClass(int col) {
				switch (col){
				case 3: return Integer.class;
				default: return Object.class;
				}
			}
		};
	private JTable Table = new JTable(model); 
	private JScrollPane Scroll= new JScrollPane(Table);
	
	private JButton BChoose = new JButton("Применить");
	private JButton BCancel = new JButton("Закрыть");
	private JButton BAddOil = new JButton("Добавить топливо");
	private JButton BAddGood = new JButton("Добавить товар");
	private JButton BDel = new JButton("Удалить строку");
	/**
	 * Result of the last getVal call, an SQL array literal such as ARRAY['0-5-2'], replaced when
	 * Apply is pressed.
	 */
	private String newval = "";
	/**
	 * Same entries as newval without quotes or brackets, e.g. 0-5-2.
	 */
	private String stval = "";
	/**
	 * Preferred width of each column by index; a zero width hides that column.
	 */
	private int[] iLenColumn = {70,70,360,100};

	private TableColumn column;
	private ConnectDB connlocal;
	/**
	 * Shared by every query in this class; each query overwrites it.
	 */
	private ResultSet rs = null;

	@Override
	public void keyPressed(KeyEvent arg0) {
		if (arg0.getKeyCode() == KeyEvent.VK_ESCAPE){
			setVisible(false);
		}
	}

	@Override
	public void keyReleased(KeyEvent arg0) {

	}

	@Override
	public void keyTyped(KeyEvent arg0) {

	}
	
	public myChooseGoodsList(final ConnectDB conn, int imode) {
		// Application-modal, so setVisible(true) in getVal blocks until the dialog is hidden.
		super(null,"Допустимые товары",Dialog.ModalityType.APPLICATION_MODAL);
		
		this.connlocal = conn;
		
		java.awt.Dimension dimension = new Dimension (600,600);
		this.setLayout(null);
		this.setSize(dimension);
		this.setLocationRelativeTo(null);
		
		this.addKeyListener(this);
		
		BChoose.setMargin(new Insets(1,1,1,1));
		BCancel.setMargin(new Insets(1,1,1,1));
		BAddGood.setMargin(new Insets(1,1,1,1));
		BAddOil.setMargin(new Insets(1,1,1,1));
		BDel.setMargin(new Insets(1,1,1,1));

		this.setLayout(new FormLayout(
				"5px, 80px, 10px:grow(1),100px,100px,5px"
				,"5px,fill:1px:grow(1),5px,"+
				" 20px, 5px, 20px, 5px, 20px, 5px, 20px, 5px"));
		
		BChoose.addKeyListener(this);
		BCancel.addKeyListener(this);
		BAddGood.addKeyListener(this);
		BAddOil.addKeyListener(this);
		BDel.addKeyListener(this);
		
		BAddOil.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Both picker values are read first, and nothing is added unless the picker's
				// comma list is non-empty.
				myChooseOilProd Ch = new myChooseOilProd(conn);
				String val = Ch.getVal("ARRAY[]", "");
				String stval = Ch.getstval();
				if (stval.length()>0){
					// dop collects the codes of fuel rows already in the table, e.g. "5,12", so
					// the queries below skip them and no code is listed twice.
					String dop = "";
					for (int i=0;i<Table.getRowCount();i++){
						if (((String) model.getValueAt(i,0)).equals("Топливо")){
							if (dop.length()!=0)dop += ",";
							dop += model.getValueAt(i,1);
						}
					}
					// When the picker's value is the text "null", every product not yet listed is
					// added; otherwise only the codes in the picker's list are added.
					if (val.equals("null")){
						try {
							// Each new row gets type 0 and a starting count of 1.
							rs = conn.QueryAsk("SELECT 0, prodcod, pd_products.title, 1 "+
												"FROM pd_products "+
												"WHERE NOT(prodcod::text = ANY (string_to_array('"+dop+"',',')))");
							while (rs.next()){
								String styp = rs.getString(1).equals("0")?"Топливо":"Товар";
								model.addRow(new Object[]{styp,rs.getString(2),
										rs.getString(3),rs.getString(4)});
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						try {
							// The picker's list is split into codes, codes already in dop are
							// dropped, and the rest are joined to pd_products for their titles, so
							// a code with no matching product gives no row.
							rs = conn.QueryAsk("SELECT 0, art, pd_products.title, 1 "+
												"FROM (SELECT t as art from "+
												"(select unnest(string_to_array('"+stval+"',',')) as t) as t2 "+
												"WHERE NOT(t = ANY (string_to_array('"+dop+"',',')))) "+
												"as t3 , pd_products "+
												"WHERE "+
												"TO_NUMBER(t3.art,'9999999999999')=pd_products.prodcod");
							while (rs.next()){
								String styp = rs.getString(1).equals("0")?"Топливо":"Товар";
								model.addRow(new Object[]{styp,rs.getString(2),
										rs.getString(3),rs.getString(4)});
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});		
		
		BAddGood.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Works like the fuel handler but for goods rows, with type 1 and the gd_list
				// table.
				myChooseGoods Ch = new myChooseGoods(conn);
				String val = Ch.getVal("ARRAY[]", "");
				String stval = Ch.getstval();
				if (stval.length()>0){
					String dop = "";
					for (int i=0;i<Table.getRowCount();i++){
						if (((String) model.getValueAt(i,0)).equals("Товар")){
							if (dop.length()!=0) dop += ",";
							dop += model.getValueAt(i,1);
						}
					}
					if (val.equals("null")){
						try {
							rs = conn.QueryAsk("SELECT 1, id, title, 1 "+
												"FROM gd_list "+
												"WHERE NOT(id::text = ANY (string_to_array('"+dop+"',',')))");
							while (rs.next()){
								String styp = rs.getString(1).equals("0")?"Топливо":"Товар";
								model.addRow(new Object[]{styp,rs.getString(2),
										rs.getString(3),rs.getString(4)});
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						try {
							rs = conn.QueryAsk("SELECT 1, gd_list.id, gd_list.title, 1 "+
												"FROM (SELECT t as art from "+
												"(select unnest(string_to_array('"+stval+"',',')) as t) as t2 "+
												"WHERE NOT(t = ANY (string_to_array('"+dop+"',',')))) "+
												"as t3 , gd_list "+
												"WHERE "+
												"TO_NUMBER(t3.art,'9999999999999')=gd_list.id");
							while (rs.next()){
								String styp = rs.getString(1).equals("0")?"Топливо":"Товар";
								model.addRow(new Object[]{styp,rs.getString(2),
										rs.getString(3),rs.getString(4)});
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});		
		
		BDel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Removes only the selected row; nothing happens when no row is selected.
				if (Table.getSelectedRow()>=0) model.removeRow(Table.getSelectedRow());
			}
		});		
		
		BChoose.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Committing any open count edit first puts the typed value into the model before
				// it is read.
				TableCellEditor cell = Table.getCellEditor();
				if (cell!=null) cell.stopCellEditing();
				// An empty table yields the empty literal ARRAY[] and an empty list.
				if (Table.getRowCount()==0) {
					newval = "ARRAY[]";
					stval = "";
					setVisible(false);
					return;
				}
				String newval="";
				String stval="";
				// Each row becomes its type digit (0 for fuel, 1 for goods), code and count joined
				// by '-'; e.g. fuel 5 with count 2 and goods 7 with count 1 give
				// ARRAY['0-5-2','1-7-1'] and 0-5-2,1-7-1.
				for (int i=0;i<Table.getRowCount();i++){
					if (newval.length()>0) {newval+=",";stval+=",";}
					newval += "'"+
							(((String)model.getValueAt(i,0)).equals("Топливо")?"0":"1")+"-"+
							((String)model.getValueAt(i,1))+"-"+
							(model.getValueAt(i,3)+"'");
					stval += 
							(((String)model.getValueAt(i,0)).equals("Топливо")?"0":"1")+"-"+
							((String)model.getValueAt(i,1))+"-"+
							model.getValueAt(i,3);
				
				}
				// The locals shadow the fields, so the results are stored through the outer
				// instance.
				myChooseGoodsList.this.newval = "ARRAY["+newval+"]";
				myChooseGoodsList.this.stval = stval;
				setVisible(false);
			}
		});
		
		BCancel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				setVisible(false);
			}
		});
		
		for (int i=0; i<Table.getColumnCount(); i++){
			column = Table.getColumnModel().getColumn(i);
			// Mode 1 hides the count column by setting all of its widths to zero.
			if (iLenColumn[i]==0 || (imode==1 && i==3)){
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			} else {
				column.setPreferredWidth(iLenColumn[i]);
			}
		}		
		
		// The table spans form columns 2 to 5; the buttons sit in rows 4 to 10 of columns 4 and 5.
		this.add(Scroll,new CellConstraints(2,2,4,1,CellConstraints.FILL,CellConstraints.FILL));
		this.add(BDel,new CellConstraints(4,4,2,1,CellConstraints.FILL,CellConstraints.FILL));
		this.add(BAddGood,new CellConstraints(4,6,2,1,CellConstraints.FILL,CellConstraints.FILL));
		this.add(BAddOil,new CellConstraints(4,8,2,1,CellConstraints.FILL,CellConstraints.FILL));
		this.add(BChoose,new CellConstraints(4,10,1,1,CellConstraints.FILL,CellConstraints.FILL));
		this.add(BCancel,new CellConstraints(5,10,1,1,CellConstraints.FILL,CellConstraints.FILL));
	}
	
	
	/**
	 * The given pair is stored first, so Close or Escape returns it unchanged, and a caller can
	 * compare the result with its input to tell whether Apply changed anything.
	 */
	public String getVal(String newval, String stval){
		this.newval = newval;
		this.stval = stval;
		//=== Читаем список ===//
		while (model.getRowCount()>0)model.removeRow(0);
		try {
			// newval goes into the SQL as is, so it must be a valid array literal; each element is
			// split on '-' into type, code and count, ordered by type then code, and given a title
			// from gd_list for type 1 or pd_products for type 0, or an empty title when neither
			// matches.
			rs = connlocal.QueryAsk("SELECT t3.typ, t3.id, "+
									"COALESCE(pd_products.title,gd_list.title,'') "+
									" , t3.count "+
									"FROM (SELECT t[1] as typ,t[2] as id,t[3] as count from "+
									"(select string_to_array(unnest("+newval+"::text[]),'-') as t) as t2 "+
									"ORDER BY TO_NUMBER(t[1],'99'),TO_NUMBER(t[2],'9999999999999')) as t3 "+
									"LEFT JOIN gd_list ON t3.typ='1' AND "+
									"TO_NUMBER(t3.id,'9999999999999')=gd_list.id "+
									"LEFT JOIN pd_products ON t3.typ='0' AND "+
									"TO_NUMBER(t3.id,'9999999999999')=pd_products.prodcod");
			while (rs.next()){
				String styp = rs.getString(1).equals("0")?"Топливо":"Товар";
				model.addRow(new Object[]{styp,rs.getString(2),
						rs.getString(3),rs.getString(4)});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Blocks here until Apply, Close or Escape hides the dialog.
		this.setVisible(true);
		return this.newval;
	}
	
	
	/**
	 * Meaningful after getVal returns, when it matches the literal getVal returned.
	 */
	public String getstval(){
		return this.stval;
	}

	
}

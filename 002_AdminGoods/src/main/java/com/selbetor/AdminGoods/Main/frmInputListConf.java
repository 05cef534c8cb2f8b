/*
 * Shows a modal dialog that loads extra parameters for the goods ids in ilist into a table, lets
 * the user edit them, and writes changed rows back through a stored function. The constructor
 * builds the layout, hides columns, wires the apply button, then calls refresh and shows the
 * dialog. The model and table overrides both read the type string in column 6 to decide which cell
 * is editable and which editor and renderer to use. A paylist or sticker row edits column 5
 * through a button editor; any other row edits column 2 directly.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class frmInputListConf extends JDialog {
	private static final long serialVersionUID = 1L;
	private ConnectDB conn;
	private ResultSet rs = null;
	/**
	 * Column order: 0 id, 1 title, 2 editable value, 3 database value, 4 control value used to
	 * detect changes, 5 button cell, 6 data type.
	 */
	private Object[] columnNames = {"Идентификатор","Наименование","Значение","Значение БД","Контрольное значение","","Тип данных"};
	private Object[][] rowData = new Object[0][];
	private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {
		private static final long serialVersionUID = 1L;
	    public boolean isCellEditable(int row, int column) {
	    	  // Column 2 is editable only for rows whose type is neither paylist nor sticker, so
	    	  // those two types can change only column 5.
	    	  if (column == 2 && !model.getValueAt(row, 6).toString().equals("paylist") && !model.getValueAt(row, 6).toString().equals("sticker")){return true;}
	    	  if (column == 5 && model.getValueAt(row, 6).toString().equals("paylist")) {return true;}
	    	  if (column == 5 && model.getValueAt(row, 6).toString().equals("sticker")) {return true;}
	    	  return false;
	      }
	  };
	 public JTable tbl = new JTable(model) {
		 private static final long serialVersionUID = 1L;
		@Override
		   public TableCellEditor getCellEditor(int row, int column) {
			  TableCellEditor tmpEditor;
			  tmpEditor = getColumnModel().getColumn(column).getCellEditor();
			  // A new editor is built on each call and is given the model, the row index and
			  // ilist, so it acts on that row's data.
			  if (column == 5 && model.getValueAt(row, 6).toString().equals("paylist")) {tmpEditor = new ButtonEditorPayment(new JCheckBox(),conn,log,model,row,ilist);}
			  if (column == 5 && model.getValueAt(row, 6).toString().equals("sticker")) {tmpEditor = new ButtonEditorSticker(new JCheckBox(),conn,log,model,row,ilist);}
			  // With no column or type-specific editor, the table falls back to its default editor
			  // for the class of the cell's current value.
			  if (tmpEditor == null) {
				  tmpEditor = getDefaultEditor(getModel().getValueAt(row, column).getClass());
			  }
			  return tmpEditor;
		  }

		@Override
		    public TableCellRenderer getCellRenderer(int row, int column) {
			  TableCellRenderer tmpRenderer;
			  tmpRenderer = getColumnModel().getColumn(column).getCellRenderer();
			  if (column == 5 && model.getValueAt(row, 6).toString().equals("paylist")) {tmpRenderer = new ButtonRenderer();}
			  if (column == 5 && model.getValueAt(row, 6).toString().equals("sticker")) {tmpRenderer = new ButtonRenderer();}
		      if (tmpRenderer == null) {
		    	  tmpRenderer = getDefaultRenderer(getModel().getValueAt(row, column).getClass());
		      }
		      return tmpRenderer;
		    }
	    };
	public JScrollPane jsp = new JScrollPane(tbl);
	public JButton bOk = new JButton("Применить");
	LogWriter log;
	private String ilist;
	private String iaddinfo;
	private TableColumn column = null;
	/**
	 * A width of zero hides a column, so id, database value, control value and type stay in the
	 * model but are not shown.
	 */
	private int[] oLenColumn = {0,300,300,0,0,10,0};
	@SuppressWarnings("serial")
	public frmInputListConf(frmLogo logo, Window parent,String il,String ia) {
	    super(parent, "Параметры товара "+il, Dialog.ModalityType.DOCUMENT_MODAL);
	    conn = logo.conn;
		log = logo.log;
		ilist = il;
		iaddinfo = ia;
	    Dimension dialogSize = new Dimension(640, 580);
	    setLayout(null);
	    setSize(dialogSize);
	    setLocation(parent.getX() + parent.getWidth() / 2 - (int) dialogSize.getWidth() / 2, parent.getY() + parent.getHeight() / 2 - (int) dialogSize.getHeight() / 2);
	    setLayout(new FormLayout("5px,fill:1px:grow(1),5px,120px,5px", "5px,fill:1px:grow(1),5px,20px,5px"));
	    bOk.setMargin(new Insets(1, 1, 1, 1));
	    add(jsp, new CellConstraints(2, 2, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
	    add(bOk, new CellConstraints(4, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
	    // Every one of the seven columns gets its configured width.
	    for(int i = 0; i<7; i++){vSetLenght(i);}
	    bOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean bOK = true;
			   TableCellEditor tce = tbl.getCellEditor();
				// Stopping the active edit first commits a half-typed value to the model before
				// rows are compared.
				if (tce != null) {tce.stopCellEditing();}
				for(int row=0;row<tbl.getRowCount();row++){
					int col = 2;
					// Sticker rows are compared on column 3 rather than column 2, because their
					// column 2 is not editable.
					if (model.getValueAt(row, 6).toString().equals("sticker")) {col = 3;}
					// Column 4 keeps the value loaded by refresh, so only rows whose value differs
					// from it are written.
					if (!tbl.getModel().getValueAt(row, col).toString().equals(tbl.getModel().getValueAt(row, 4).toString())){
						// One call is made per id in ilist: with ilist "5,7" and one changed row,
						// two calls run.
						for(String s : ilist.split(",")){
						try {
							// quotes in the edited value are doubled so they stay inside the SQL literal
							conn.ExecAsk("SELECT * FROM gf_do_list_addinfo_change('"+s+"','"+tbl.getModel().getValueAt(row, 0)+"','"+tbl.getModel().getValueAt(row, col).toString().replace("'", "''")+"','0')");
							if (conn.getWarninig().length() > 0){
								JTextArea jta = new JTextArea(conn.getWarninig());
								JScrollPane jsp = new JScrollPane(jta);									
								jta.setLineWrap(true);
								jta.setEditable(false);
								jta.setWrapStyleWord(true);
								jsp.setPreferredSize(new Dimension(500, 150));
								JOptionPane.showMessageDialog(null, jsp,"Предупреждение",JOptionPane.WARNING_MESSAGE);
							}
						} catch (SQLException e1) {
							// A failed call clears the flag, so the dialog stays open, but the
							// remaining rows and ids are still tried.
							bOK = false;
							log.writeErr(e1.getMessage());
						}
					}
				}
				}
				if (bOK) {
					// The closing message shows the warning from the last call, or a default text
					// when there is none.
					String s = conn.getWarninig();
					if (s.length() == 0){s = "Данные сохранены.";}
					JOptionPane.showMessageDialog(null, s, "", JOptionPane.PLAIN_MESSAGE);
					setVisible(false);
				}
			}
		});
	    // Apply is enabled only when index 3 of the local change-permission flags is set.
	    bOk.setEnabled(logo.localConf.bMakeChange[3]);
		// Rows must be loaded before setVisible, since a modal dialog blocks here until it is
		// hidden.
		refresh();
	    setVisible(true);
	}
	private void refresh(){
		 while(model.getRowCount()>0)
		 	{model.removeRow(0);
		 	}
		try {
	    	// ilist is placed inside an array literal; an empty iaddinfo drops the filter so all
	    	// parameters are listed.
	    	rs = conn.QueryAsk("SELECT oid_addinfo, otitle, otype_op, COALESCE(oval,'') as oval, COALESCE(oval_text,'') as oval_text FROM gf_get_list_addinfo_list(ARRAY["+ilist+"]) as a "+(iaddinfo.length()>0?"WHERE oid_addinfo IN ("+iaddinfo+") ":"")+"ORDER BY otitle");
	    	while(rs.next()){
	    		// Column 2 gets oval_text, while columns 3 and 4 both start with oval.
	    		model.addRow(new Object[]{
				           rs.getString(1),
				           rs.getString(2),
				           rs.getString(5),
				           rs.getString(4),
						   rs.getString(4),
						   "",
				           rs.getString(3)
				        });
	    		}
	        } catch (SQLException e) {
	        	log.writeErr(e.getMessage());
	        }
	}
	private void vSetLenght(int columnIndex){
		column = tbl.getColumnModel().getColumn(columnIndex);
		if(oLenColumn[columnIndex] == 0){
			column.setMaxWidth(0);
			column.setMinWidth(0);
			column.setPreferredWidth(0);
			}
			else
			{
			column.setMaxWidth(Integer.MAX_VALUE);
			// Visible columns keep a 15 pixel minimum so the user cannot drag them shut.
			column.setMinWidth(15); 
			column.setPreferredWidth(oLenColumn[columnIndex]); 
			}
	}
}

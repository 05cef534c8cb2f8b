/*
 * Shows a modal dialog that lists every additional-info field defined for one supplier, with the
 * saved value or a fallback, and saves only the values the user changed. Each row carries a hidden
 * type code. Rows typed 'd' or 'b' lock their value cell and are edited through a button column
 * with dedicated editors, while other rows are typed in directly. The constructor lays out the
 * table and Apply button, loads rows via refresh() and blocks in setVisible(true). Apply compares
 * each value with a hidden loaded copy and sends the changed ids and values in one database
 * function call.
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
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class frmSupplierInputConf extends JDialog
{
	private static final long serialVersionUID = 1L;
	private ConnectDB conn;
	private ResultSet rs=null; // для SELECT запросов			
	LogWriter log;

	private String isupplier;
	/**
	 * Column 3 is the hidden loaded copy, column 4 (empty header) hosts the button for typed rows,
	 * and column 5 holds the type code.
	 */
	private Object   []columnNames={"Идентификатор", "Наименование","Значение","Контрольное значение","","Тип" };
	private Object   [][]rowData=new Object[][]{};
	private DefaultTableModel model=new DefaultTableModel(rowData,columnNames) {
		// For 'd' and 'b' rows only column 4 is editable; for other rows only column 2 is. Every
		// other column is read-only.
		public boolean isCellEditable(int row, int col) {
			if ((col==2) && frmSupplierInputConf.this.model.getValueAt(row, 5).equals("d")){
				return false;
			} else if ((col==2) && frmSupplierInputConf.this.model.getValueAt(row, 5).equals("b")) {
				return false;
			} else if ((col==4) && frmSupplierInputConf.this.model.getValueAt(row, 5).equals("d")) {
				return true;
			} else if ((col==4) && frmSupplierInputConf.this.model.getValueAt(row, 5).equals("b")) {
				return true;
			} else if (col==2) {
				return true;
			} else {
				return false;
			}
		}
		};
	public JTable tbl = new JTable(model){;
	public TableCellEditor getCellEditor(int row, int col){
		TableCellEditor o;
		o=getColumnModel().getColumn(col).getCellEditor();
		// A new editor is built on every call for a typed row and is given the model and the row
		// index; it overrides any editor set on the column.
		if ((col==4) && frmSupplierInputConf.this.model.getValueAt(row, 5).equals("d")){
			o = new ButtonEditor_supplier_date(new JCheckBox(), log, model, row);
		} 
		if ((col==4) && frmSupplierInputConf.this.model.getValueAt(row, 5).equals("b")){
			o = new ButtonEditor_supplier_boolean(new JCheckBox(), log, model, row);
		} 
		if (o==null) {
			o=getDefaultEditor(getModel().getValueAt(row, col).getClass());
		} 
		return o;
	}
	public TableCellRenderer getCellRenderer(int row, int col){
		TableCellRenderer o;
		o=getColumnModel().getColumn(col).getCellRenderer();
		// Both typed row kinds share one button renderer. Other cells fall back to the column
		// renderer, then to the default for the value's class.
		if ((col==4) && frmSupplierInputConf.this.model.getValueAt(row, 5).equals("d")){
			o = new ButtonRenderer_supplier();
		} 
		if ((col==4) && frmSupplierInputConf.this.model.getValueAt(row, 5).equals("b")){
			o = new ButtonRenderer_supplier();
		} 
		if (o==null) {
			o=getDefaultRenderer(getModel().getValueAt(row, col).getClass());
		} 
		return o;
	}
	};
	
	public JScrollPane jsp = new JScrollPane(tbl);
	public JButton bOk=new JButton("Применить");
	
    private TableColumn column = null;
    /**
     * The button column is 10 px wide; the id, loaded-copy and type columns are hidden by width 0.
     */
    private int oLenColumn[]={0,300, 300, 0, 10, 0};

	public frmSupplierInputConf(frmLogo fLogo, Window owner, String isupplier_) 
	{
		super(owner,"Параметры поставщика "+isupplier_,Dialog.ModalityType.DOCUMENT_MODAL);

        this.conn       = fLogo.conn;
        this.log        = fLogo.log;
        
        this.isupplier 	= isupplier_;
        
		Dimension dim=new Dimension(640,580);
		this.setLayout(null);
		this.setSize(dim);
		// Centres the 640x580 dialog over its owner, e.g. an owner at x=100 with width 800 gives
		// x=180.
		this.setLocation(owner.getX()+owner.getWidth()/2-(int)dim.getWidth()/2, owner.getY()+owner.getHeight()/2-(int)dim.getHeight()/2);
        
		FormLayout layout = new FormLayout("5px,fill:1px:grow(1),5px,120px,5px",
				"5px,fill:1px:grow(1),5px,20px,5px");

		this.setLayout(layout);
		
		this.bOk.setMargin(new Insets(1,1,1,1));	
	    this.add(jsp, 	new CellConstraints(2,2,3,1,CellConstraints.FILL,CellConstraints.FILL));
	    this.add(bOk,	new CellConstraints(4,4,1,1,CellConstraints.FILL,CellConstraints.FILL));
	    for (int i=0;i<6;i++) vSetLenght(i);
	    this.bOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Commits any open cell edit so the model holds the latest text before the
				// comparison.
				TableCellEditor editor = frmSupplierInputConf.this.tbl.getCellEditor();
		        if (editor != null) {
		            editor.stopCellEditing();
		        }
		        String ids="";
		        String values="";
		        for (int i=0;i<frmSupplierInputConf.this.tbl.getRowCount();i++){
		        	// Rows whose value, with single quotes stripped, still equals the loaded copy
		        	// are skipped; e.g. (3,"Да","Да") is skipped and (4,"x","y") adds E'4' and
		        	// E'x'.
		        	if (!frmSupplierInputConf.this.tbl.getModel().getValueAt(i, 2).toString().replace("'", "").equals(
		        			frmSupplierInputConf.this.tbl.getModel().getValueAt(i, 3).toString())){
		        		if (ids.length()>0) ids+=",";
		        		if (values.length()>0) values+=",";
		        		ids	   +=sqlText(frmSupplierInputConf.this.tbl.getModel().getValueAt(i, 0).toString())			;
		        		values +=sqlText(frmSupplierInputConf.this.tbl.getModel().getValueAt(i, 2).toString().replace("'", ""))		;
		        	}
		        }
		        // With no differences the dialog closes without calling the database.
		        if (ids.length()==0){
		        	JOptionPane.showMessageDialog(null, "Отсутвуют данные для изменения", "", JOptionPane.PLAIN_MESSAGE); 
		        	frmSupplierInputConf.this.setVisible(false);
		        } else {
					try{
						frmSupplierInputConf.this.conn.ExecAsk(
				        		"SELECT * FROM gf_do_sup_addinfo_change("+sqlText(frmSupplierInputConf.this.isupplier)+","+
				        		"ARRAY["+ids+"]::numeric[],"+
				        		"ARRAY["+values+"]::text[],"+
				        		"'0')");
		        		// The connection's warning text, if any, is shown instead of the success
		        		// message. A SQLException is shown and logged, and the dialog stays open.
		        		String sWarn=frmSupplierInputConf.this.conn.getWarninig();
		        		if (sWarn.length()==0) sWarn="Данные сохранены.";
			        	JOptionPane.showMessageDialog(null,sWarn,"",JOptionPane.PLAIN_MESSAGE);
		        		frmSupplierInputConf.this.setVisible(false);
					}catch(SQLException ex){
						JOptionPane.showMessageDialog(null,ex.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);		
						frmSupplierInputConf.this.log.writeOp(ex.getMessage());
					}
		        }
			}
		});
	    // Apply works only when the caller's configuration flag at index 6 is true.
	    this.bOk.setEnabled(fLogo.localConf.bMakeChange[6]);
	    refresh();
		setVisible(true);
	}
	private void refresh() {
        // Removes previous rows so reloading does not append duplicates.
        while (model.getRowCount()>0) {
        	model.removeRow(0);
        }
		try
		{
	    	// For type 'b', a stored or default '0' shows as Нет and '1' as Да, and any other text
	    	// falls to ELSE unchanged. Type 'd' ignores the default and shows '-' when unset.
	    	rs=conn.QueryAsk("SELECT d.id, " +
	    						"d.title," +
	    						" CASE WHEN type_op='b' AND COALESCE( s.value, d.default_value) = '0' THEN 'Нет'" +
	    						"      WHEN type_op='b' AND COALESCE( s.value, d.default_value) = '1' THEN 'Да'" +
	    						"      WHEN type_op='d' THEN COALESCE( s.value, '-')" +
	    						"      ELSE COALESCE( s.value, d.default_value, '') END as val," +
	    						" type_op" +
	    						"  FROM typdict.gd_supplier_addinfo_type as d " +
	    						"    LEFT JOIN gd_supplier_addinfo as s ON d.id=s.id_addinfo AND s.id_supplier="+sqlText(this.isupplier)+
	    						" ORDER BY d.id;");
	    	while (rs.next()){
	    			// The displayed value is stored twice, as the editable value and as the
	    			// comparison copy. The button cell starts empty and type_op goes to column 5.
	    			model.addRow(new Object[]{rs.getString(1), rs.getString(2), rs.getString(3),rs.getString(3),"",rs.getString(4)});
	    	}
		} 		
	    catch (SQLException ex) { log.writeErr(ex.getMessage());}
	}
    /**
     * Wraps text as a PostgreSQL E'' literal after doubling backslashes and quotes, e.g. a\b
     * becomes E'a\\b'.
     */
    private static String sqlText(String s){
    	return "E'"+s.replace("\\", "\\\\").replace("'", "''")+"'";
    }
    /**
     * A width of 0 locks min, max and preferred widths so the column stays hidden; visible columns
     * keep a 15 px minimum.
     */
    private void vSetLenght(int i){
    	column = tbl.getColumnModel().getColumn(i);
    	if (oLenColumn[i]==0){
			column.setMaxWidth(0);
			column.setMinWidth(0);
    		column.setPreferredWidth(0);
    	} else {
    		column.setMaxWidth(Integer.MAX_VALUE);
    		column.setMinWidth(15);
    		column.setPreferredWidth(oLenColumn[i]);
    	}
    }
}

/*
 * Shows a modal dialog that lists every additional-info field defined for one store, with the
 * store's saved value or the field's default, and lets the user edit the values and save only the
 * changed ones. The constructor builds the layout, wires the Apply button, loads rows through
 * refresh() and then blocks in setVisible(true) until the dialog is hidden. Each row keeps a
 * hidden copy of its loaded value. The Apply handler compares against that copy to build parallel
 * id and value arrays for a single database function call.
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
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class frmStoreInputConf extends JDialog
{
	private static final long serialVersionUID = 1L;
	private ConnectDB conn;
	private ResultSet rs=null; // для SELECT запросов			
	LogWriter log;

	private String istore;
	/**
	 * Column 3 holds the value as loaded and is never shown; Apply compares column 2 against it to
	 * find edited rows.
	 */
	private Object   []columnNames={"Идентификатор", "Наименование","Значение","Контрольное значение" };
	private Object   [][]rowData=new Object[][]{};
	private DefaultTableModel model=new DefaultTableModel(rowData,columnNames);
	/**
	 * Editor and renderer use the column's own setting if one is set. Otherwise they use the table
	 * default for the cell value's runtime class, which is String for rows added by refresh().
	 */
	public JTable tbl = new JTable(model){;
	public TableCellEditor getCellEditor(int row, int col){
		TableCellEditor o;
		o=getColumnModel().getColumn(col).getCellEditor();
		if (o==null) {
			o=getDefaultEditor(getModel().getValueAt(row, col).getClass());
		} 
		return o;
	}
	public TableCellRenderer getCellRenderer(int row, int col){
		TableCellRenderer o;
		o=getColumnModel().getColumn(col).getCellRenderer();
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
     * Preferred widths by column index; 0 hides a column, so only the name and value columns are
     * visible.
     */
    private int oLenColumn[]={0,300, 300, 0};

	public frmStoreInputConf(frmLogo fLogo, Window owner, String istore_) 
	{
		// DOCUMENT_MODAL makes the setVisible(true) call at the end of the constructor block until
		// the dialog is hidden.
		super(owner,"Параметры склада "+istore_,Dialog.ModalityType.DOCUMENT_MODAL);

        this.conn       = fLogo.conn;
        this.log        = fLogo.log;
        
        this.istore 	= istore_;
        
		Dimension dim=new Dimension(640,580);
		this.setLayout(null);
		this.setSize(dim);
		// Centres the 640x580 dialog over the owner, e.g. an owner at x=100 with width 800 gives
		// x=100+400-320=180.
		this.setLocation(owner.getX()+owner.getWidth()/2-(int)dim.getWidth()/2, owner.getY()+owner.getHeight()/2-(int)dim.getHeight()/2);
        
		// Column 4 is a fixed 120 px for the button, and the table spans columns 2 to 4 and grows
		// with the dialog.
		FormLayout layout = new FormLayout("5px,fill:1px:grow(1),5px,120px,5px",
				"5px,fill:1px:grow(1),5px,20px,5px");

		this.setLayout(layout);
		
		this.bOk.setMargin(new Insets(1,1,1,1));	
	    this.add(jsp, 	new CellConstraints(2,2,3,1,CellConstraints.FILL,CellConstraints.FILL));
	    this.add(bOk,	new CellConstraints(4,4,1,1,CellConstraints.FILL,CellConstraints.FILL));
	    for (int i=0;i<4;i++) vSetLenght(i);
	    this.bOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Commits an edit still open in a cell so the typed text reaches the model before
				// the comparison.
				TableCellEditor editor = frmStoreInputConf.this.tbl.getCellEditor();
		        if (editor != null) {
		            editor.stopCellEditing();
		        }
		        String ids="";
		        String values="";
		        for (int i=0;i<frmStoreInputConf.this.tbl.getRowCount();i++){
		        	// A row is sent only when its value, with single quotes stripped, differs from
		        	// the loaded copy; e.g. rows (1,"5","5") and (2,"7","9") give ids E'2' and
		        	// values E'7'.
		        	if (!frmStoreInputConf.this.tbl.getModel().getValueAt(i, 2).toString().replace("'", "").equals(
		        			frmStoreInputConf.this.tbl.getModel().getValueAt(i, 3).toString())){
		        		if (ids.length()>0) ids+=",";
		        		if (values.length()>0) values+=",";
		        		ids	   +=sqlText(frmStoreInputConf.this.tbl.getModel().getValueAt(i, 0).toString())			;
		        		values +=sqlText(frmStoreInputConf.this.tbl.getModel().getValueAt(i, 2).toString().replace("'", ""))		;
		        	}
		        }
		        // With nothing changed the dialog just closes and no database call is made.
		        if (ids.length()==0){
		        	JOptionPane.showMessageDialog(null, "Отсутвуют данные для изменения", "", JOptionPane.PLAIN_MESSAGE); 
		        	frmStoreInputConf.this.setVisible(false);
		        } else {
					try{
						frmStoreInputConf.this.conn.ExecAsk(
				        		"SELECT * FROM gf_do_str_addinfo_change("+sqlText(frmStoreInputConf.this.istore)+","+
				        		"ARRAY["+ids+"]::numeric[],"+
				        		"ARRAY["+values+"]::text[],"+
				        		"'0')");
		        		// A non-empty warning from the connection replaces the success text. On
		        		// SQLException the dialog stays open so the user can retry.
		        		String sWarn=frmStoreInputConf.this.conn.getWarninig();
		        		if (sWarn.length()==0) sWarn="Данные сохранены.";
			        	JOptionPane.showMessageDialog(null,sWarn,"",JOptionPane.PLAIN_MESSAGE);
		        		frmStoreInputConf.this.setVisible(false);
					}catch(SQLException ex){
						JOptionPane.showMessageDialog(null,ex.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);		
						frmStoreInputConf.this.log.writeOp(ex.getMessage());
					}
		        }
			}
		});
	    // Apply works only when the caller's configuration flag at index 3 is true; the rows are
	    // loaded either way.
	    this.bOk.setEnabled(fLogo.localConf.bMakeChange[3]);
	    refresh();
		setVisible(true);
	}
	private void refresh() {
        // Clears earlier rows so a repeated load does not duplicate them.
        while (model.getRowCount()>0) {
        	model.removeRow(0);
        }
		try
		{
	    	// The LEFT JOIN keeps fields that have no saved value for this store. COALESCE then
	    	// falls back to the default and finally to an empty string, so the value is never
	    	// null.
	    	rs=conn.QueryAsk("SELECT d.id, d.title, COALESCE( s.value, d.default_value, '') as val " +
	    						"  FROM typdict.gd_store_addinfo_type as d " +
	    						"    LEFT JOIN gd_store_addinfo as s ON d.id=s.id_addinfo AND s.id_store="+sqlText(this.istore)+" ORDER BY d.id;");
	    	while (rs.next()){
	    			model.addRow(new Object[]{rs.getString(1), rs.getString(2), rs.getString(3),rs.getString(3)});
	    	}
		} 		
	    catch (SQLException ex) { log.writeErr(ex.getMessage());}
	}
    /**
     * Builds a PostgreSQL escape-string literal by doubling backslashes and single quotes, e.g.
     * a'b becomes E'a''b'.
     */
    private static String sqlText(String s){
    	return "E'"+s.replace("\\", "\\\\").replace("'", "''")+"'";
    }
    /**
     * Width 0 pins the min, max and preferred width to 0 so the column cannot be dragged open;
     * other columns may shrink to 15 px.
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

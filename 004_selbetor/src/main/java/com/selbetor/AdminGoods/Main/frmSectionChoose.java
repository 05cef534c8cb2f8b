/*
 * Modal dialog that lists each section returned by gf_get_section_list, with a checkbox showing
 * whether it is linked to the list id passed in, and writes the choices back through
 * gf_do_section_role_add. The constructor builds the table, loads the rows with refreshOne and
 * then blocks in setVisible until the dialog is closed. Column 3 keeps each row's loaded value, so
 * Apply sends only the changed rows for a single id. For a comma-separated id list, Apply sends
 * every row for every id.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Config;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class frmSectionChoose extends JDialog implements KeyListener

{

	private static final long serialVersionUID=1L;
	private ConnectDB conn;
	private ResultSet rs=null;
	LogWriter log;
	public JButton bOk = new JButton("Применить");
	public JButton bCancel = new JButton("Сбросить");
	
	/**
	 * Columns 0 (id) and 3 (loaded value) are hidden through oLenColumn, so only the name and the
	 * editable checkbox are shown.
	 */
	private Object columnNames[] = { "Идентификатор","Наименование","Использовать","Контроль" };
	private Object rowData[][] = {};
	private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) 
	{
		
		// Only the checkbox columns 2 and 3 accept edits; id and name are read-only.
		public boolean isCellEditable(int rowIndex, int columnIndex) 
		{
			if(columnIndex == 0 || columnIndex == 1)
				return false;
			
			return true;
		}
			
		public Class getColumnClass(int columnIndex)
		{
			switch (columnIndex)
			{
				case 0:
					return Integer.class;
				case 1:
					return Boolean.class;
			}
			return Object.class;
		}
	};

	public JTable tbl = new JTable(model)
	{
		// When the column has no editor of its own, the editor is chosen by the runtime class of
		// the cell value, so Boolean cells get the checkbox editor whatever getColumnClass
		// reports.
		public TableCellEditor getCellEditor(int row, int col)
		{
			TableCellEditor tmpEditor = null;
			TableColumn tableColumn = getColumnModel().getColumn(col);

			if (tableColumn.getCellEditor() != null)
			{
				tmpEditor = tableColumn.getCellEditor();
			}
			else
			{
				tmpEditor = getDefaultEditor(getModel().getValueAt(row, col).getClass());
			}
			return tmpEditor;
		}
		
		// Renderers use the same lookup by value class, so a Boolean value is drawn as a checkbox.
		public TableCellRenderer getCellRenderer(int row, int col)
		{
			TableCellRenderer tmpEditor = null;
			TableColumn tableColumn = getColumnModel().getColumn(col);

			if (tableColumn.getCellRenderer() != null)
			{
				tmpEditor = tableColumn.getCellRenderer();
			}
			else
			{
				tmpEditor = getDefaultRenderer(getModel().getValueAt(row, col).getClass());
			}
			return tmpEditor;
		}
	};
	
	public JScrollPane jsp2 = new JScrollPane(tbl);
	
	int iUserNum = -1;
	
	private TableColumn column = null;
	
	/**
	 * Width per column, where zero hides the column in vSetLenght; with {0,400,100,0} only the
	 * name and the checkbox are visible.
	 */
	private int[] oLenColumn = {0,400,100,0};
	
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			dispose();
		}
	}
	
	public void keyReleased(KeyEvent e) {
	}
	
	public void keyTyped(KeyEvent e) {
	}
	private String st = "0";
	private String st2 = "0";
	/**
	 * st is either one list id or a comma-separated list of ids, for example "5" or "5,7".
	 */
	public frmSectionChoose(frmLogo loconf,Window window,String st) {
		super(window,"Редактор секций", java.awt.Dialog.ModalityType.DOCUMENT_MODAL);
		Dimension oDim = new Dimension(550, 509);
		this.st = st;
		// A comma after the first character switches to multi-id mode: st becomes "-1", which
		// refreshOne then uses as the id in its query, and st2 keeps the full list for Apply. A
		// leading comma (indexOf 0) does not switch modes.
		if(this.st.indexOf(",")>0){
			this.st = "-1";
			this.st2 = st;
		}
		this.setSize(oDim);
		// Centres the dialog on its parent: with x=100 and width=1000, the left edge is
		// 100+500-275=325.
		setLocation((int) window.getX()+(int)window.getWidth()/2- (int)oDim.getWidth()/2 , (int) window.getY()+(int)window.getHeight()/2- (int)oDim.getHeight()/2);
		this.setResizable(true);
		this.setLayout(new FormLayout("5px,fill:0px:grow(1),100px,100px,5px",
				"5px,fill:1px:grow(1),5px,20px,5px"));
		
		this.addKeyListener(this);
		conn = loconf.conn;
		log = loconf.log;
		bOk.setMargin(new Insets(1,1,1,1));
		bOk.setIcon(Config.icon_ok);
		
		bCancel.setMargin(new Insets(1,1,1,1));
		bCancel.setIcon(Config.icon_cancel);
		
				
		for(int i = 0;i<4;i++){
			vSetLenght(i);
		}
		
		bCancel.addActionListener(new ActionListener() 
		{
			
			public void actionPerformed(ActionEvent e) {
					dispose();
			}
			
		});
		
		bOk.addActionListener(new ActionListener() 
		{
			
			public void actionPerformed(ActionEvent e) 
			{
				boolean saved = true;
				// In multi-id mode every row is written for every id in st2, whether or not its
				// box was changed.
				if(frmSectionChoose.this.st.equals("-1")){
					
					String[] masst =  st2.split(",");
					for(int j = 0;j<masst.length;j++){
						for(int i = 0;i<tbl.getRowCount();i++){
							// Boolean toString gives "true" or "false", so a leading 'f' means the
							// box is cleared.
							if(tbl.getModel().getValueAt(i,2).toString().charAt(0)=='f'){
								try {
									conn.ExecAsk("SELECT * FROM gf_do_section_role_add('" + 
									masst[j] + "'," + tbl.getModel().getValueAt(i,0) + 
									",'false','false')");
									
								} catch (SQLException e2) {
									log.writeOp(e2.getMessage());
									saved = false;
									// break leaves only the row loop; the next id in masst is
									// still processed.
									break;
								}
							}
							else{
								try {
									conn.ExecAsk("SELECT * FROM gf_do_section_role_add('" + 
								masst[j]+"'," + tbl.getModel().getValueAt(i,0) + 
								",'true','false')");
									
								} catch (SQLException e1) {
									log.writeOp(e1.getMessage());
									saved = false;
									break;
								}
							}
						}
					}
				}
				else{
					for(int i = 0;i<tbl.getRowCount();i++){
						// In single-id mode only rows whose checkbox now differs from the value
						// loaded into column 3 are written.
						if(!tbl.getModel().getValueAt(i,2).toString().equals(tbl.getModel().getValueAt(i,3).toString())){
							if(tbl.getModel().getValueAt(i,2).toString().charAt(0)=='f'){
								try {
									conn.ExecAsk("SELECT * FROM gf_do_section_role_add('"+frmSectionChoose.this.st+"'," + tbl.getModel().getValueAt(i,0) + ",'false','false')");
									
								} catch (SQLException e2) {
									log.writeOp(e2.getMessage());
									saved = false;
									break;
								}
							}
							else{
								try {
									conn.ExecAsk("SELECT * FROM gf_do_section_role_add('"+frmSectionChoose.this.st+"'," + tbl.getModel().getValueAt(i,0) + ",'true','false')");
									
								} catch (SQLException e1) {
									log.writeOp(e1.getMessage());
									saved = false;
									break;
								}
							}
						}
					}
				}
				if(saved){
					// A non-empty warning from the connection is shown instead of the success
					// text. The dialog closes whether or not saving succeeded, and failures are
					// only logged.
					String z = conn.getWarninig();
					if(z.length()==0) z = "Данные успешно сохранены.";
					JOptionPane.showMessageDialog(null,z, "", JOptionPane.PLAIN_MESSAGE);
				}
				dispose();
			}
			
		});
		
		this.add(jsp2,
				new CellConstraints(2, 2, 3, 1, CellConstraints.FILL,
						CellConstraints.FILL));
		
		this.add(bOk,
				new CellConstraints(3, 4, 1, 1, CellConstraints.FILL,
						CellConstraints.FILL));
		
		this.add(bCancel,
				new CellConstraints(4, 4, 1, 1, CellConstraints.FILL,
						CellConstraints.FILL));
		
		// Both buttons follow the same flag, so without it the choices cannot be applied.
		bOk.setEnabled(loconf.localConf.bMakeChange[3]);
		bCancel.setEnabled(loconf.localConf.bMakeChange[3]);
		
		
		// Rows are loaded before setVisible, because that call blocks for this document-modal
		// dialog until it is disposed.
		refreshOne();
		
		this.setVisible(true);
	}
	
	private void vSetLenght(int i){
		column = tbl.getColumnModel().getColumn(i);
		//нулевая ширина скрывает столбец
		if(oLenColumn[i]==0){
			column.setMaxWidth(0);
			column.setMinWidth(0);
			column.setPreferredWidth(0);
		}
		else{
			column.setMaxWidth(Integer.MAX_VALUE);
			column.setMinWidth(15);
			column.setPreferredWidth(oLenColumn[i]);
		}		
	}
	
	private void refreshOne() 
	{
		try 
		{
			// The LEFT JOIN keeps every section, and the CASE yields true where the section is
			// linked to list st and false otherwise. The name column is the section followed by
			// its description in brackets.
			rs = conn.QueryAsk("SELECT s.id_o, s.section_o||'('||description_o||')', " +
					"CASE true WHEN l.id IS NOT NULL THEN true ELSE false END " +
					"FROM gf_get_section_list() as s LEFT JOIN (" +
					"select id_sections as id FROM gd_list_section " +
					"WHERE id_list="+st+") as l " +
					"ON s.id_o=l.id ORDER BY s.id_o");
			while (rs.next()) 
			{
				// The same flag also fills column 3, so Apply can tell which boxes were changed.
				model.addRow(new Object[] { rs.getString(1),rs.getString(2),rs.getBoolean(3) ,rs.getBoolean(3)});
				
			}
			model.newRowsAdded(new TableModelEvent(model));
			
		}
		catch (SQLException e) 
		{
			// On failure the table keeps whatever rows were added so far, and the error is only
			// logged.
			log.writeErr(e.getMessage());
		}
		
		
	}

}

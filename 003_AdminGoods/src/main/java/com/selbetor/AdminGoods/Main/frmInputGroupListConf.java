/*
 * Shows a modal dialog for editing the additional attributes of group igrp. refresh loads one
 * table row per attribute type with the group's value, which is written to both the editable
 * column and a hidden control column. Apply commits any open edit and calls
 * gf_do_grp_addinfo_change only for rows whose value differs from the control copy. It shows any
 * warning the connection reports, and it confirms and hides the dialog only when no call failed.
 * The identifier and control columns are hidden by giving them zero width.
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
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class frmInputGroupListConf extends JDialog{
					
	private static final long serialVersionUID = 1L;
	private ConnectDB conn;
	private ResultSet rs=null;	
	LogWriter log;
	private int igrp;	

	private Object[] columnNames ={"Идентификатор", "Наименование","Значение","Контрольное значение"};
	private Object[][] rowData = new Object[0][];
	private DefaultTableModel model = new DefaultTableModel(rowData,columnNames) {
		
		@Override
		public boolean isCellEditable(int row, int col) {

			// Only the "Значение" column can be edited; the other columns are read-only.
			if (col == 2) {
				return true;
			} else {
				return false;
			}
		}
	};
	
	public JTable tbl = new JTable(model);
	public  JScrollPane jsp=new JScrollPane(tbl);
	public JButton bOk = new JButton("Применить");
	private  TableColumn column = null;
	
	/**
	 * Widths by column index: 0 hides the identifier and control columns, which stay in the model
	 * for the save logic.
	 */
	private int [] oLenColumn = new int[] { 0, 300, 300,0};
	public frmInputGroupListConf(frmLogo ofrmLogo, Window owner,int igrp ){
		
		super(owner,"Параметры группы",Dialog.ModalityType.DOCUMENT_MODAL);
		this.conn=ofrmLogo.conn;
		this.log=ofrmLogo.log;
		this.igrp=igrp;
		
		Dimension jdDialogSize = new Dimension(340, 380);
		
		setLayout(null);
		setSize(jdDialogSize);
		setLocation(owner.getX() + owner.getWidth()/2 -(int)jdDialogSize.getWidth()/2
				   ,owner.getY() + owner.getHeight()/2-(int)jdDialogSize.getHeight()/2);
		
		// Replaces the null layout set above; the table grows, and the button sits in a fixed
		// 120x20 cell below it.
		this.setLayout(new FormLayout(
				" 5px, fill:1px:grow(1), 5px, 120px, 5px",
				" 5px, fill:1px:grow(1), 5px, 20px, 5px"
				));
		
		bOk.setMargin(new Insets(1, 1, 1, 1));
			
		this.add(jsp, new CellConstraints(2, 2, 3, 1,
				CellConstraints.FILL, CellConstraints.FILL)); 				
		this.add(bOk, new CellConstraints(4, 4, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		  			
		for (int i=0;i<4;i++){vSetLenght(i);}
		
		bOk.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e)
			 {
				// Commits a cell that is still being edited; otherwise the model would not yet
				// hold the value typed last.
				TableCellEditor cellEditor = tbl.getCellEditor();				
				if(cellEditor != null) 
				{  				    				  
					cellEditor.stopCellEditing();
				}
				
				// A success flag that shadows the button field inside this method; it turns false
				// when any save throws.
				boolean bOk = true;
				
				for (int i = 0; i < tbl.getRowCount(); i++) {

					// Compares the edited value with the control copy from refresh. Both are
					// non-null because the query maps a missing value to ''.
					if (!tbl.getModel().getValueAt(i, 2).toString()
							.equals(tbl.getModel().getValueAt(i, 3).toString())) {			
					
							try { 
							
						    // Sends the group, the attribute identifier and the escaped new value;
						    // each changed row is saved by its own call.
						    conn.ExecAsk("SELECT * FROM " +
						    		"gf_do_grp_addinfo_change('"+ igrp+
									"','" + tbl.getModel().getValueAt(i, 0)	+
									"','" + tbl.getModel().getValueAt(i, 2).toString().replaceAll("'", "''")+
									"','0')");	
						    
						    // After each call the connection's warning text, if any, is shown in a
						    // wrapped, read-only scroll area.
						    if (conn.getWarninig().length()>0){
								JTextArea jtx = new JTextArea(conn.getWarninig());
				  				JScrollPane jsp = new JScrollPane(jtx);
								((JTextArea) jtx).setLineWrap(true);
								((JTextArea) jtx).setEditable(false);
								((JTextArea) jtx).setWrapStyleWord(true);
							
								jsp.setPreferredSize(new Dimension(500, 150));
					
								javax.swing.JOptionPane.showMessageDialog(null,jsp
										,"Предупреждение"
										, javax.swing.JOptionPane.WARNING_MESSAGE);
						  }
						} catch (SQLException er){
							bOk = false;
						    log.writeErr(er.getMessage());
						}
					}
				}				
			if (bOk){
				// Shows the connection's warning as it stands after the loop, or the saved message
				// when it is empty. After a failed save the dialog stays open and the error is
				// only logged.
				String sRes=conn.getWarninig();
				if (sRes.length()==0){
					sRes="Данные сохранены.";
				}
					
				javax.swing.JOptionPane.showMessageDialog(null, sRes,""
						,javax.swing.JOptionPane.PLAIN_MESSAGE	);	
				setVisible(false);	
			}				
		}
	});
			
		// The button is enabled only when the local configuration grants change right 3.
		bOk.setEnabled(ofrmLogo.localConf.bMakeChange[3]);
		
		refresh();
		setVisible(true);
	}
	
	private void refresh(){
		
	
		// Removing row 0 until the model is empty clears the table before it is reloaded.
		while (model.getRowCount() > 0) {
			model.removeRow(0);
		}	  
		try
		 	{		    	
				// Every attribute type appears once, even if the group has no value for it; the
				// CASE turns that missing value into ''.
				rs=conn.QueryAsk(
				"SELECT gd_group_list_addinfo_type.id" +
				", gd_group_list_addinfo_type.title" +
				", CASE WHEN grp.tvalue IS NULL THEN '' ELSE grp.tvalue END" +
				" FROM gd_group_list_addinfo_type" +
				" LEFT JOIN (SELECT tvalue, id_addinfo FROM gd_group_list_addinfo WHERE id_group="+igrp+")AS grp" +
				" ON gd_group_list_addinfo_type.id=grp.id_addinfo" + 
				" ORDER BY gd_group_list_addinfo_type.title");
		    		    	
		    	while (rs.next())
		    	{					    		
			    				   
		    		// The value is written to both column 2 and column 3, so a row counts as
		    		// changed only after the user edits it.
		    		model.addRow(
		    			new Object[] { rs.getString(1),
		    					       rs.getString(2),
		    					       rs.getString(3),
		    					       rs.getString(3),
		    					       "" });	    				    				    		
		    	 }		    	
		 			
			}
		catch (SQLException sqle)
			{
			log.writeErr(sqle.getMessage());			 		
			}
	}
	
    private void vSetLenght(int i)
    {
    	column = tbl.getColumnModel().getColumn(i);
    	// A zero width pins the maximum, minimum and preferred widths all to 0, which hides the
    	// column. Other columns can be resized, but not below 15 pixels.
    	if (oLenColumn[i] == 0) 
    	{
    		column.setMaxWidth(0);
    		column.setMinWidth(0);
    		column.setPreferredWidth(0);
    				
    	} else
    	{	
    		column.setMaxWidth(Integer.MAX_VALUE);
    		column.setMinWidth(15);
    		column.setPreferredWidth(oLenColumn[i]);
    	}		
    }
    
}

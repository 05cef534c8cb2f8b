/*
 * Modal dialog for browsing goods by group, with a group tree on the left, a read-only sortable
 * goods table on the right and a search field below. Selecting a tree node or pressing the search
 * button calls get_list_frm_grp. That method clears the table and refills it from a database
 * function using stp, the selected group path, the search text and the search settings. iinstore
 * chooses between the general function (-1) and a per-store variant. A custom renderer and a focus
 * listener highlight the selected row, and key bindings move focus between the table and the
 * search field.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.arraygroup;
import com.selbetor.AdminGoods.mycomp.myJFind;
import com.selbetor.AdminGoods.mycomp.myJTreeGroup;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmStatus  extends JDialog implements KeyListener
{

	private static final long serialVersionUID=1L;

	public ConnectDB conn;
	private ResultSet rs=null;
	public LogWriter log;
    
	private myJTreeGroup TreeGroup = null;

	/**
	 * The five columns match the five widths in iLenColumn and the five values added for each row.
	 */
	private Object columnNames[] = { "Артикул", "Наименование","Активность", "Цена продажи", "Остаток" };
	private Object rowData[][] = {};
	private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) 
	{
		
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int rowIndex, int columnIndex) 
		{
			return false;
		}
			
		public Class<?> getColumnClass(int columnIndex)
		{
			switch (columnIndex)
			{
				case 0:return Integer.class;
			}
			return Object.class;
		}
	};
	private JTable Table = new JTable(model);
	private JScrollPane Scroll = new JScrollPane(Table);
	
	private TableColumn column;

	private myJFind EFind;

	private int[] iLenColumn = {80,250,100, 100, 100};

	arraygroup arrgrp = null;

	INIFile loadini = null;

	int stp = 0;
	
	/**
	 * The selected row is orange while the table has focus and yellow otherwise; all other rows
	 * are white. The repaints in the focus listener are what switch the colour when focus changes.
	 */
	private DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() 
	{
		
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) 
		{
			Component cell = super.getTableCellRendererComponent(table, value,isSelected, hasFocus, row, column);
			if(Table.getSelectedRow()!=-1)
				if (row == Table.getSelectedRow()) 
				{
					
					if (Table.isFocusOwner())
						cell.setBackground(Color.ORANGE);
					else
						cell.setBackground(Color.YELLOW);
								
				} 
				else
					cell.setBackground(Color.WHITE);
			else
				cell.setBackground(Color.WHITE);
			return cell;
		}
	};

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			dispose();
		}
		// getModifiers must equal SHIFT_MASK exactly, so Shift+2 with any other modifier held does
		// not move focus to the search field.
		if (e.getModifiers() == InputEvent.SHIFT_MASK) 
		{
			if (e.getKeyCode() == KeyEvent.VK_2) 
			{
					EFind.requestFocus();
			}
		}
	}
	
	public void keyReleased(KeyEvent e) {
	}
	
	public void keyTyped(KeyEvent e) {
	}
	
	public frmStatus(int stp,frmLogo loconf,Window jf,myJFind findifh, int iinstore) {
		super(jf,"Состояние товара", java.awt.Dialog.ModalityType.DOCUMENT_MODAL);
		loadini = loconf.loadini;
		Dimension oDim = new Dimension(800, 600);
		conn = loconf.conn;
		log = loconf.log;
		
		this.stp = stp;
		this.EFind = new myJFind(findifh);
		
		// This null layout is replaced by the FormLayout set a few steps later.
		this.setLayout(null);
		this.setSize(oDim);
		setLocation((int) jf.getX()+(int)jf.getWidth()/2- (int)oDim.getWidth()/2 , (int) jf.getY()+(int)jf.getHeight()/2- (int)oDim.getHeight()/2);
		
		addKeyListener(this); // Указываем, что этот диалог будет обрабатывать нажатия клавиш
		
		// Layout column 2 holds the tree, which spans rows 2 to 4; column 4 holds the table above
		// the search field.
		setLayout(new FormLayout("5px,fill:40px:grow(1),5px,100px:grow(2),5px",
				"5px,fill:1px:grow(1),5px,pref,5px"));
		
		for(int i=0;i<Table.getColumnCount();i++)
			Table.getColumnModel().getColumn(i).setPreferredWidth(iLenColumn[i]);
		
		// Header clicks sort the view, and both the renderer and the selection work in view
		// indices.
		Table.setAutoCreateRowSorter(true);
		
		TreeGroup = new myJTreeGroup(conn,loadini,log);
		TreeGroup.addKeyListener(this);
		TreeGroup.addTreeSelectionListener(new TreeSelectionListener()
    	 {
    		 public void valueChanged(TreeSelectionEvent e) 
    		 {
    			// Deselection also fires this listener, and the null check skips the reload in
    			// that case.
    			if(TreeGroup.getLastSelectedPathComponent() != null)
    			{
    				get_list_frm_grp(iinstore);
    			}
    	     }
    	 });
		
		Table.setBorder(BorderFactory.createBevelBorder(1));
		EFind.addKeyListener(this);
		Table.setRowSelectionAllowed(true);
		Table.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		Table.addKeyListener(this);
		
		for(int i=0;i<Table.getColumnCount();i++){
			column = Table.getColumnModel().getColumn(i);
			column.setCellRenderer(renderer);
		}
		
		Table.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent ev) {
				// Focusing a non-empty table with no selection selects the first row, so there is
				// always a highlighted row for keyboard use.
				if (Table.getRowCount() > 0) {
					if (Table.getSelectedRow() == -1) {
						Table.setRowSelectionInterval(0, 0);
					}
				}
				Table.repaint();
			}

			public void focusLost(FocusEvent ev) {
				Table.repaint();
			}
		});

        // The action key that the ancestor input map binds to Tab is replaced, so Tab pressed in
        // the table jumps to the search field instead of the next cell.
        InputMap imap = Table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        KeyStroke tabKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0);
        AbstractAction tabAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
        			EFind.requestFocus();
            }
        };
        Table.getActionMap().put(imap.get(tabKeyStroke), tabAction);
        
        EFind.addKeyListenerButton(this);
		
		EFind.addActionListenerButton(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				get_list_frm_grp(iinstore);
			}
		});

		this.add(TreeGroup,
				new CellConstraints(2, 2, 1, 3, CellConstraints.FILL,
						CellConstraints.FILL));

		this.add(Scroll,
				new CellConstraints(4, 2, 1, 1, CellConstraints.FILL,
						CellConstraints.FILL));
		
		this.add(EFind, new CellConstraints(4, 4, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		
		TreeGroup.start();

		this.setVisible(true);
	}

	void get_list_frm_grp(int iinstore) 
	{
		// Rows are removed from the front one at a time until the model is empty, before the query
		// runs.
		while(model.getRowCount()>0){model.removeRow(0);}
		try
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// кавычки в тексте поиска экранируются для SQL-литерала
			String findText = EFind.getText().replace("'", "''");
			// -1 means no store, so the general function is called; otherwise the store number is
			// passed as a quoted string to the per-store function.
			if(iinstore==-1){

				rs = conn.QueryAsk("SELECT * FROM gf_get_list_for_status("+ stp +",'" +
						localfunc.get_path(TreeGroup.getCurPath()) + "','" + findText + "',"+EFind.getConf()+")");
			
				while(rs.next())
					model.addRow(new Object[] {new Long(rs.getLong(1)),"  "+rs.getString(2),rs.getBoolean(6)?"Активен":"Продажа запрещена",rs.getString(4),rs.getString(5)});
			}
			else{
				rs = conn.QueryAsk("SELECT * FROM gf_get_list_for_status_instore("+ stp +",'"+iinstore+"','" +
				localfunc.get_path(TreeGroup.getCurPath()) + "','" + findText + "',"+EFind.getConf()+")");
			
				while(rs.next())
					model.addRow(new Object[] {new Long(rs.getLong(1)),"  "+rs.getString(2),rs.getBoolean(6)?"Активен":"Продажа запрещена",rs.getString(4),rs.getString(5)});
			}
		}
		catch (SQLException e) 
		{
			// The table keeps whatever rows were added before the error, and the finally block
			// still restores the default cursor.
			log.writeErr(e.getMessage());
			return;
		}
		finally
		{
			this.setCursor(Cursor.getDefaultCursor());
		}
	}
}

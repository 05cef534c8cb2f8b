/*
 * Modal picker that lists suppliers and returns the one chosen. The constructor takes the parent's
 * connection and log, builds a read-only sortable table and loads it through get_list_frm_sup.
 * Enter in the search field or the search button reloads the table with the search text passed to
 * the query. A double-click or the choose button stores the row's id and name in iio and iName and
 * hides the dialog, while Escape or the close button hides it without storing anything. getVal
 * shows the dialog and returns once it is hidden, and getName then gives the stored name.
 */
package com.selbetor.AdminGoods.mycomp;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Main.frmLogo;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class myChooseSup extends JDialog implements KeyListener{

	private static final long serialVersionUID = 1L;
	private ConnectDB conn;
	private ResultSet rs = null;
	public LogWriter log;

	//для таблицы
	private Object [] columnNames = new Object[] {"Номер","Наименование","ИНН/КПП"};
	private Object [][] rowData = new Object[0][];
	/**
	 * No cell is editable. Column 0 reports Long, so the auto-created sorter orders ids as numbers
	 * (2 before 10) and not as text.
	 */
	private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {
		private static final long serialVersionUID = 1L;
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	    public Class<?> getColumnClass(int columnIndex) {
	        switch (columnIndex) {
	            case 0:
	                return Long.class;
	            default:
	                return Object.class;
	          }
	    }
	};	
	private JTable Table = new JTable(model);
	private JScrollPane Scroll = new JScrollPane(Table);
	private TableColumn column = null;
	
	private JLabel lblFind =  new JLabel("Поиск:");
	private myJTextField jTFind =  new myJTextField(128,0);

	
	
	private JButton btnFind =  new JButton("Поиск");
	private JButton BChoose =  new JButton("Выбрать");
	private JButton BCancel =  new JButton("Закрыть");
	
	/**
	 * Preferred column widths in pixels. An entry of 0 would make the loop below pin that column
	 * to zero width, but none of these entries is 0.
	 */
	private int [] iLenColumn = {120,360,300};
	
	long iio=0; //id возвращаемого элемента
	String iName="";
	
	public void keyTyped(KeyEvent event) {}
	/**
	 * Escape only hides the dialog and leaves iio and iName unchanged. This listener is registered
	 * on the dialog and on each child, so Escape works wherever focus is.
	 */
	public void keyPressed(KeyEvent event) {
		if (event.getKeyCode()==KeyEvent.VK_ESCAPE) setVisible(false);
	}
	public void keyReleased(KeyEvent event) {
	}

	public myChooseSup(frmLogo parent){
		// With no owner, APPLICATION_MODAL still blocks the application's other windows, and
		// getVal depends on setVisible(true) blocking until the dialog is hidden.
		super(null, "Список поставщиков", ModalityType.APPLICATION_MODAL);
		
		Dimension d = new Dimension(600, 400);		

		conn=parent.conn;
		log=parent.log;
		
		this.setLayout(null);
		this.setSize(d);
		this.setLocationRelativeTo(null);
		
		this.addKeyListener(this);
	
		for(int i = 0; i < Table.getColumnCount() ; i++ ) {
			column = Table.getColumnModel().getColumn(i);
			if (iLenColumn[i]!=0) { 
				column.setPreferredWidth(iLenColumn[i]);
			} else {
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}
		
		
		BChoose.setMargin(new Insets(1,1,1,1));
		BCancel.setMargin(new Insets(1,1,1,1));
		
		
		// The table fills the growing row 2 across columns 2-5, search sits in row 4 and the
		// buttons in row 6 under the two 100px columns. This layout replaces the null layout set
		// earlier.
		FormLayout layout = new FormLayout(
				"5px, 80px, 10px:grow(1),100px,100px,5px",
				"5px,fill:1px:grow(1),5px, 20px, 5px, 20px, 5px");
		
		this.setLayout(layout);
						
		Table.addKeyListener(this);
		BChoose.addKeyListener(this);
		BCancel.addKeyListener(this);
		btnFind.addKeyListener(this);
		jTFind.addKeyListener(this);
		
		Table.addMouseListener(new MouseAdapter() {
		    public void mouseClicked(MouseEvent e) {
		      if (e.getClickCount() == 2) {
					if (Table.getSelectedRow()!=-1 & e.getButton()==MouseEvent.BUTTON1) {
						// The view row is converted to a model row because the sorter may have
						// reordered the view. Without the conversion, a sorted table would give
						// another supplier's id and name.
						iio=Long.parseLong(model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()), 0).toString());
						iName=model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()), 1).toString();
						setVisible(false);
					}
		      }
		    }
		});		
		
		
		Table.setRowSelectionAllowed(true);
		Table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		Table.setAutoCreateRowSorter(true);
		
		BChoose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				// With no row selected nothing happens and the dialog stays open.
				if (Table.getSelectedRow()>=0) {
					iio=Long.parseLong(model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()), 0).toString());
					iName=model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()), 1).toString();
					setVisible(false);
				}
			}
		});

		BCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				setVisible(false);
			}
		});
		
		btnFind.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				get_list_frm_sup();
			}
		});
		jTFind.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				get_list_frm_sup();
			}
		});
		
		this.add(Scroll,        new CellConstraints(2,2,4,1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(lblFind,	new CellConstraints(2,4,1,1, CellConstraints.FILL, CellConstraints.FILL)); 
		this.add(jTFind,	new CellConstraints(3,4,2,1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(btnFind,   new CellConstraints(5,4,1,1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BChoose,	new CellConstraints(4,6,1,1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BCancel,   new CellConstraints(5,6,1,1, CellConstraints.FILL, CellConstraints.FILL));
		
		get_list_frm_sup();
		
	}
	
	/**
	 * Rows are removed from the front until the model is empty, then each result row with
	 * showing_o true becomes (Long id, title, tin). On SQLException the message is logged and the
	 * table keeps any rows added before the failure.
	 */
	void get_list_frm_sup() {
		Table.clearSelection();
		while (model.getRowCount()>0) model.removeRow(0);
		try {  
			//обратные косые черты и кавычки в строке поиска удваиваются, чтобы не ломать SQL-литерал
			rs=conn.QueryAsk("SELECT id_o, title_o, tin_o FROM gf_get_sup_list("+toSqlLiteral(jTFind.getText())+") WHERE showing_o=true");
			while (rs.next()) {
				model.addRow(new Object[] {
						new Long(rs.getLong(1)),
						rs.getString(2),
						rs.getString(3)
				});				
			}
		} catch(SQLException e1) {
			log.writeErr(e1.getMessage());
		}
		
	}
	/**
	 * Builds a PostgreSQL escape-string literal, in which a backslash starts an escape. For
	 * example, a\b'c becomes E'a\\b''c'.
	 */
	private static String toSqlLiteral(String value) {
		return "E'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}
	//Возвращает id выбранного поставщика
	public long getVal() {
		// Execution waits here until the dialog is hidden. It then returns the chosen id, or the
		// value iio already held (0 on first use) if the dialog was closed without a choice.
		setVisible(true);
		return iio;
	}	
	//Возвращает наименование выбранного поставщика
	public String getName() {
		return iName;
	}
	
}

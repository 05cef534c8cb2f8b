/*
 * Shows a modal dialog for marking which goods belong to the given payment number and group. A
 * group tree on the left drives a query that fills a checkbox table of goods. The user's ticks are
 * kept as two pending id lists, one for ids to add and one for ids to remove. Tree selection and
 * the find button both call get_list_frm_grp, which rebuilds the table and shows pending choices
 * in place of stored ones. Checkbox edits, the popup menu and the model listener all update those
 * lists through addtolist and delfromlist, and Save sends both lists to a stored database function
 * in one call.
 */
package com.selbetor.AdminGoods.mycomp;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Main.frmLogo;
import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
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

@SuppressWarnings("serial")
public class myListChooserUn extends JDialog {
    private ConnectDB conn;
    private ResultSet rs = null;
    public LogWriter  log;	
	private myJTreeGroup   TreeGroup = null;
	private Object[] columnNames = {"Артикул", "Наименование", "Группа", "Активность"};
	private Object[][] rowData   = new Object[0][];
	/**
	 * Only column 3, the activity flag, is editable, so the checkbox is the one way a cell edit
	 * can reach the model listener.
	 */
	private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {
		private static final long serialVersionUID = 1L;

		public  boolean isCellEditable(int rowIndex, int columnIndex)
		{
			switch(columnIndex)
			{
			case 3:
				return true;

			default:
				return false;
			}
		}  
		// Long for the id column makes the auto-created sorter order ids numerically, and Boolean
		// makes JTable render column 3 as a checkbox.
		@SuppressWarnings({ "rawtypes" })
		public Class getColumnClass(int columnIndex) {
			switch(columnIndex)
			{
			case 0: return Long.class;
			case 3: return Boolean.class;
			default: return Object.class;
			}
		}; 		
	};
    private JTable      Table = new JTable(this.model);
	private JScrollPane Scroll = new JScrollPane(this.Table);
	private TableColumn column;

	private myJFind EFind;
	private JButton BSave	    = new JButton("Сохранить");
    private JButton BCancel     = new JButton("Отменить");
    /**
     * One preferred width per table column; the loop in the constructor treats a 0 entry as "hide
     * this column" by pinning its min, max and preferred widths to 0.
     */
    private int[] iLenColumn = {120,360,60,60};
    private INIFile  loadini = null;
	public myListChooserUn(frmLogo frmMain, Window parent, final int iPaymetNum, final int igroup)
	{
		// Because the dialog is document-modal, the setVisible(true) at the end of this
		// constructor blocks until the dialog is hidden, so all wiring must come before it.
		super(parent, "Установка товара",  Dialog.ModalityType.DOCUMENT_MODAL);
		loadini = frmMain.loadini;

        Dimension DNewSize = new Dimension(1000, 700);
        this.conn = frmMain.conn;
        this.log  = frmMain.log;
        this.EFind = new myJFind(frmMain.loadini);
        this.setLayout(null);
		this.setSize(DNewSize);
		// Centers the dialog over the parent, e.g. a parent at x=100 with width 1200 gives 100 +
		// 600 - 500 = 200.
		this.setLocation(
				new Double(parent.getX() + parent.getWidth() / 2 - DNewSize.getWidth() / 2).intValue(),
				new Double(parent.getY() + parent.getHeight() / 2 - DNewSize.getHeight() / 2).intValue()
		);
		this.addKeyListener(this.kl);
		for(int i=0;i<this.Table.getColumnCount();i++)
		{
			this.column = this.Table.getColumnModel().getColumn(i);
			if(this.iLenColumn[i]!=0)
			{
			    this.column.setPreferredWidth(this.iLenColumn[i]);
			}
			else
			{
				this.column.setMaxWidth(0);
				this.column.setMinWidth(0); 
				this.column.setPreferredWidth(0);
			};
		};
		this.BSave.setMargin(new Insets(1, 1, 1, 1));	
		this.BCancel.setMargin(new Insets(1, 1, 1, 1));		
		this.setLayout(new FormLayout(
				"5px,fill:100px:grow(1),5px,fill:100px:grow(2),5px,100px,100px,100px,100px,5px"
				,
				"5px,fill:1px:grow(1),5px"
				+",30px,5px"
				+", 30px, 5px"
				)
				);

		this.TreeGroup = new myJTreeGroup(this.conn, this.loadini, this.log);
		this.TreeGroup.addKeyListener(this.kl);
		this.TreeGroup.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
			public void valueChanged(javax.swing.event.TreeSelectionEvent e ) {
		        // The selection can become empty, and get_list_frm_grp needs a selected node to
		        // build the group path.
		        if(myListChooserUn.this.TreeGroup.getLastSelectedPathComponent()!=null) 
		        {
		        	get_list_frm_grp(iPaymetNum, igroup);
		        };	                                                      
		        }; 
		    }
		);
		this.Table.setRowSelectionAllowed(true);
		this.Table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.Table.setAutoCreateRowSorter(true);
		this.Table.addKeyListener(this.kl);
		this.BSave.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent event){

		   // Nothing is sent when no row was ticked or unticked since the last save or cancel.
		   if ((listin.isEmpty()==true) && (listout.isEmpty()==true))
		   {
			    JOptionPane.showMessageDialog(null,"Изменения не выполнены","Ошибка",JOptionPane.ERROR_MESSAGE);
			    return;
		   }
		   else
		   {
			   String arrIn = "ARRAY[";
			   String arrOut = "ARRAY[";
			   // a length above 6 means "ARRAY[" already holds an element
			   for (int i = 0; i < listin.toArray().length; i++)
			   {
				   if (arrIn.length()>6) arrIn += ",";
				   arrIn += listin.toArray()[i];
			   }
			   for (int i = 0; i < listout.toArray().length; i++)
			   {
				   if (arrOut.length()>6) arrOut += ",";
				   arrOut += listout.toArray()[i];
			   }
			   // For listin [5, 9] and an empty listout this gives ARRAY[5,9]::numeric[] and
			   // ARRAY[]::numeric[]; the cast gives the empty array a type.
			   arrIn += "]::numeric[]";
			   arrOut += "]::numeric[]";

			   try{
					// Both pending lists go in a single call, and the lists are cleared only after
					// it returns without an SQLException, so a failed save keeps the user's
					// choices.
					conn.ExecAsk("SELECT * FROM  sf_do_payments_listsale_list_save('"+iPaymetNum+"','"+igroup+"'," + arrIn + "," + arrOut + ",NULL,NULL,false);");
					JOptionPane.showMessageDialog(null,"Изменения сохранены.","",JOptionPane.PLAIN_MESSAGE);
					listin.clear();
					listout.clear();					
					setVisible(false);
			   }
			   catch (SQLException es1) {
				   // The dialog shows the message without its first 7 characters, and only when
				   // the message is longer than that; the full message is always logged.
				   if(es1.getMessage().length()>7)
				   {
					   JOptionPane.showMessageDialog(null,"<html>"+es1.getMessage().substring(7)+"</html>","Ошибка",JOptionPane.ERROR_MESSAGE);
				   };
				   log.writeOp(es1.getMessage()); 			   
			   }                                          			
			};		   

		}; 
        });
		this.BCancel.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent event){
				listin.clear();
				listout.clear();				
				setVisible(false);
			}; 
        });
		this.EFind.addKeyListener(this.kl);
		this.EFind.addActionListenerButton(new java.awt.event.ActionListener()
		{
            public void actionPerformed(ActionEvent e) {
                get_list_frm_grp(iPaymetNum, igroup);
            }
        });	 
		this.madd.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent event){
				// Walks the selected rows from last to first; each step reads the selection again,
				// since setting a value does not change which rows are selected.
				int selmin = Table.getSelectedRowCount();
				while(selmin>0)
				{
					selmin--;
					// The table has a row sorter, so view indexes must be converted to model
					// indexes before reading the id or setting the flag.
					Long f = (Long)model.getValueAt(Table.getRowSorter().convertRowIndexToModel((Table.getSelectedRows()[selmin])), 0);
					addtolist(listin, f);
					delfromlist(listout, f);
					// This setValueAt fires the model listener, which repeats the same list
					// update; addtolist skips ids already present, so nothing is duplicated.
					model.setValueAt(new Boolean(true), Table.getRowSorter().convertRowIndexToModel((Table.getSelectedRows()[selmin])), 3); 
			   }
		   };
		});
		this.jpopup.add(this.madd);
		this.mdel.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent event){
				int selmin = Table.getSelectedRowCount();
				while(selmin>0)
				{    			
					selmin--;
					Long f = (Long)model.getValueAt(Table.getRowSorter().convertRowIndexToModel((Table.getSelectedRows()[selmin])), 0);
					addtolist(listout, f);
					delfromlist(listin, f);
					model.setValueAt(new Boolean(false), Table.getRowSorter().convertRowIndexToModel((Table.getSelectedRows()[selmin])), 3); 
				}
		   }
		});
		this.jpopup.add(this.mdel);
		this.Table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// 501 is MouseEvent.MOUSE_PRESSED, so the popup opens on press of any button other
				// than the left one.
				if (e.getButton() != MouseEvent.BUTTON1  && (e.getID() == 501) ) {
					jpopup.show(Table, e.getX(), e.getY());
				}
			};
		});       	
		this.model.addTableModelListener(new TableModelListener()
		{
			@Override
			public void tableChanged(TableModelEvent e) {
				// Only UPDATE events change the lists; the removeRow and addRow calls in
				// get_list_frm_grp fire DELETE and INSERT events, so reloading the table leaves
				// pending choices alone. getFirstRow is a model index, so no sorter conversion is
				// needed here.
				if (e.getType() == TableModelEvent.UPDATE){
					int bb = e.getFirstRow();
					Long f = (Long)model.getValueAt(bb, 0);
					if (String.valueOf(model.getValueAt(bb, 3)).equals("true"))
					{
						addtolist(listin, f);
						delfromlist(listout, f);
					}
					else
					{
						addtolist(listout, f);
						delfromlist(listin, f);				
					}
				};
			};
		});	
				
		this.TreeGroup.start();
		
		
	    this.add(this.TreeGroup,  new CellConstraints(2,  2, 1, 3, CellConstraints.FILL, CellConstraints.FILL));
	    this.add(this.Scroll, new CellConstraints(4,  2, 6, 1, CellConstraints.FILL, CellConstraints.FILL));
	    this.add(this.EFind,  new CellConstraints(4,  4, 6, 1, CellConstraints.FILL, CellConstraints.CENTER));
	    this.add(this.BSave,     new CellConstraints(8, 6, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));
	    this.add(this.BCancel,    new CellConstraints(9, 6, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));
	    // Blocks here until Save, Cancel or Escape hides the dialog.
	    this.setVisible(true);
	};
	
	/**
	 * Rebuilds the table for the selected tree group and the find box text. Each id found in
	 * listin or listout shows the pending choice in place of the stored one, so edits survive new
	 * searches until Save or Cancel.
	 */
	void get_list_frm_grp(int iPaymetNum, int igroup)
	{
		Table.clearSelection();
		while (this.model.getRowCount() > 0 ) this.model.removeRow(0 );
		String StringQuery;

		String doSearch = null;
		String PathGroup = String.valueOf(localfunc.get_path((javax.swing.tree.TreeNode)(TreeGroup.getLastSelectedPathComponent()))).replace("'", "''");
		String SearchString = this.EFind.getText();
		String FilterString = SearchString;	
		String doSearchBarcode   = this.EFind.getfindart();	
		String ExistStringBarcode = this.EFind.getfindbar();	   		
		String doFindBarcode = this.EFind.getfindname();
		String inside = this.EFind.getfindinsidegroup();
		// Percent signs become spaces and quotes are doubled before the text goes into the SQL.
		SearchString = FilterString.replaceAll("%", " ").replace("'", "''");
		// For example, "red apple" becomes "%red% %apple%", and empty input becomes "%%", which
		// the query treats as no text filter.
		doSearch = "%"+SearchString.replaceAll(" ", "% %")+"%";

		try {

			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));;
			// An empty path selects every group. With the inside flag false only the exact group
			// path matches; with it true every path starting with it matches. The flags returned
			// by EFind are put in as SQL boolean literals. For the title search the pattern is
			// split on spaces, and every piece must match, so "%red% %apple%" needs both words in
			// any order.
			StringQuery = "SELECT DISTINCT gd_list.id, gd_list.title, grp.path, CASE WHEN m.id_list IS NULL THEN FALSE ELSE TRUE END "
			+" FROM (SELECT id, gf_get_grp_path(id) as path FROM gd_group_list WHERE '" + PathGroup + "' = '' OR (gf_get_grp_path(id) = '" + PathGroup + "' AND "+inside+"=false)"
			+ "OR (gf_get_grp_path(id) LIKE '" + PathGroup + "%' AND "+inside+"=true)) as grp"
			+ ", gd_list "
			+ " LEFT JOIN (SELECT id_list FROM sd_payments_listsale_list WHERE id_payments_listsale="+iPaymetNum+" AND id_group="+igroup+" AND typ=1 AND full_del=false) as m ON gd_list.id=m.id_list LEFT JOIN gd_identification ON gd_list.id=gd_identification.id_list"		    	
			+ " WHERE gd_list.full_del=false AND gd_list.id_group=grp.id AND ("
			+  "'"+doSearch + "'= '' OR '"
			+  doSearch + "'= '%%' OR ("
			+ doSearchBarcode + " = true AND gd_list.id::text LIKE '" + doSearch + "') OR ("
			+ ExistStringBarcode + " = true AND gd_identification.id::text LIKE '" + doSearch + "' AND gd_identification.id::text SIMILAR TO '[0-9]*') OR ("		       
			+ doFindBarcode + " = true AND UPPER(gd_list.title) like all (string_to_array(upper('" + doSearch+"'),' ')))"		            
			+")"			    
			+   " ORDER BY gd_list.id;";	        
			
			    this.rs = this.conn.QueryAsk(StringQuery);
				while (this.rs.next())
				{
					Long idLong = new Long(this.rs.getLong(1));
					
					// Pending choices take priority over the stored flag in column 4.
					if (listin.contains(this.rs.getLong(1)))
					{
						this.model.addRow(new Object[] { idLong,
								"  " + this.rs.getString(2),                                							
								this.rs.getString(3),
								Boolean.valueOf(true)
								 });						
					}
					else if (listout.contains(this.rs.getLong(1)))
					{
						this.model.addRow(new Object[] { idLong,
								"  " + this.rs.getString(2),                                							
								this.rs.getString(3),
								Boolean.valueOf(false)
								 });						
					}
					else
					{
						this.model.addRow(new Object[] { idLong,
								"  " + this.rs.getString(2),                                							
								this.rs.getString(3),
								Boolean.valueOf(this.rs.getBoolean(4))
								 });
					};
					
				};
			}
			catch (SQLException es1) {
				log.writeErr(es1.getMessage());
			}    
			finally{	
				this.setCursor(Cursor.getDefaultCursor());
		    }
	};
	
	/**
	 * Keeps each id at most once, so repeated ticks from the menu and the model listener do not
	 * stack.
	 */
	void addtolist(ArrayList<Long> list, Long val)
	{
		if (list.contains(val)==false)
		{
			list.add(val);
		};
	};
	/**
	 * The argument is a Long, so this calls remove(Object) and drops the first equal id rather
	 * than an index; an absent id leaves the list unchanged.
	 */
	void delfromlist(ArrayList<Long> list, Long val)
	{
		list.remove(val);
	};	
    /**
     * These field initializers run before the constructor body, so the lists, popup items and kl
     * already exist when the constructor wires them.
     */
    private ArrayList<Long> listin  = new ArrayList<Long>();
    private ArrayList<Long> listout = new ArrayList<Long>();
    private JPopupMenu jpopup = new JPopupMenu();
    private JMenuItem madd = new JMenuItem("Выбрать");
    private JMenuItem mdel = new JMenuItem("Отменить");
    /**
     * Escape hides the dialog without clearing listin or listout, unlike Cancel.
     */
    KeyListener kl = new KeyListener(){
        public void keyPressed(KeyEvent e){
			if(e.getKeyCode()==KeyEvent.VK_ESCAPE) {
				setVisible(false);
			};
		}    
		public void keyTyped(KeyEvent e){};
		public void keyReleased(KeyEvent e){}; 
    };
}

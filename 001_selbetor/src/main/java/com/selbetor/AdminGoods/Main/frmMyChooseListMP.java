/*
 * Shows a paged, searchable list of goods filtered by a group tree, with a checkbox per row that
 * is set when the item has a gd_list_status row of type 3, and saves checkbox changes through
 * uaction.gf_manager_do_setblock_mp. The refresh method is the central path: it reads the tree
 * selection, the find field and the filter radio items, runs a count query to rebuild the page
 * buttons, then runs a LIMIT/OFFSET query to fill the table model. Checkbox edits, made directly
 * or through the popup menu, collect in listadd and listdel until Apply sends them or Cancel
 * discards them. Sorting happens on the server: LoggingRowSorter turns a header click into sortCol
 * and sortDesc and reloads page 1.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.myBrowser;
import com.selbetor.AdminGoods.mycomp.myJFind;
import com.selbetor.AdminGoods.mycomp.myJTreeGroup;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;

import java.awt.Component;
import java.awt.Dialog;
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
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.TreeNode;

/**
 * The instance registers itself as key listener on the window, tree, table and find field, so
 * Escape in any of them closes the window.
 */
public class frmMyChooseListMP implements KeyListener {
	
	private JFrame frm ;
	/**
	 * Holds whichever of frm or dlg the constructor created; layout, sizing, key handling and
	 * disposal all go through this reference.
	 */
	private java.awt.Window ww;
	private ConnectDB conn;
	/**
	 * Shared by the count, page and save queries; each query overwrites it.
	 */
	private ResultSet rs =null;
	public LogWriter log;
	private myJTreeGroup TreeGroup =   null; 
	/**
	 * sortDesc and sortCol are pasted as-is into the ORDER BY of the page query; only
	 * LoggingRowSorter.sort changes them, and they start as id ascending.
	 */
	String sortDesc = "ASC"; 
	String sortCol = "gd_list.id";
	private Object[] columnNames = { "Артикул", //0 
							 "Наименование", //1
							 "Группа", //2
							 "Выбор"}; //3
	
	private Object[][] rowData = new Object[][] {};
	/**
	 * Only column 3 is editable, and its Boolean class makes JTable draw a checkbox; the handlers
	 * cast column 0 to Long, so every added row must put a Long there.
	 */
	private DefaultTableModel model = new DefaultTableModel(rowData, columnNames){
		private static final long serialVersionUID = 1L;
		@Override
	     public boolean isCellEditable(int row, int column) {
	         switch (column) {
	         case 3:
	             return true;
	         default:
	             return false;
	         }
	     }
		@Override
		public Class<?> getColumnClass(int column) {
	         switch (column) {
	         case 0:
	             return Long.class;
	         case 3:
		         return Boolean.class;
	         default:
	             return Object.class;
	         }
	     }
	};
	private JTable Table = new JTable(model);
	private JScrollPane Scroll = new JScrollPane(Table);
	private TableColumn column ;

	private myJFind EFind;
	private JButton BSave = new JButton("Применить");
	private JButton BCancel = new JButton("Отменить");
	
	/**
	 * Preferred widths by column index; a zero entry would collapse that column to width 0 in the
	 * constructor loop.
	 */
	private int[] iLenColumn = {120,360,60,60};	
	private INIFile loadini = null;
	
	
	private JPopupMenu jpopup = new JPopupMenu();
	private JMenuItem madd = new JMenuItem("Выбрать");
	private JMenuItem mdel = new JMenuItem("Отменить");
	
	JMenuBar menuBar = new JMenuBar();

	JMenu fileMenu3 = new JMenu("Фильтр");
	JRadioButtonMenuItem fileMenu311 = new JRadioButtonMenuItem("Все товары МП");
	JRadioButtonMenuItem fileMenu312 = new JRadioButtonMenuItem("Все товары на остатке");
	JRadioButtonMenuItem fileMenu313 = new JRadioButtonMenuItem("Все товары");
	JMenu fileMenu4 = new JMenu("Отчеты");
	JMenuItem fileMenu41 = new JMenuItem("Текущий список товара для МП");
	
	
	ButtonGroup directionGroup =new ButtonGroup();

	/**
	 * Pending changes not yet saved: listadd holds ids to check, listdel ids to uncheck. Every
	 * handler adds an id to one list and removes it from the other, so an id is in at most one of
	 * them.
	 */
	ArrayList <Long> listadd = new ArrayList <Long> (); 
	ArrayList <Long> listdel = new ArrayList <Long> (); 
	
	private JDialog dlg ;
	String anser ="";
	String anseradd="";
	String anserdel="";
	
	/**
	 * Holds the total row count from the count query, not a page count; refreshPageButtonPanel
	 * divides it by limit, e.g. 250 rows give ceil(250/100) = 3 pages.
	 */
	int count_of_pages =0;
    private JPanel contentPanel = new JPanel();
    
    /**
     * Rows per page; used both as the SQL LIMIT and to compute the OFFSET in refresh.
     */
    private int limit=100; 
    private int currentPage = 1;
    
    private JPanel pageLinkPanel = new JPanel();
    /**
     * Above this many pages the page bar switches to a condensed form with ellipses labels.
     */
    private final static int MaxPagingCompToShow= 9;
	private final static String Ellipses = "...";
	
	/**
	 * Shared by the three filter radio items; a filter change reloads from page 1 because the old
	 * page number may not exist under the new filter.
	 */
	ActionListener al2 = new ActionListener() {
			 public void actionPerformed(ActionEvent e) {
					refresh( 1);
			 } };
	  
		 @Override
		public void keyPressed(KeyEvent e) {
			if(  e.getKeyCode() == KeyEvent.VK_ESCAPE)ww.dispose(); 
		}
		@Override
		public void keyReleased(KeyEvent e) { }
	
		@Override
		public void keyTyped(KeyEvent e) { }

		public JPanel getContentPanel ()
		{
			return contentPanel;
		}
		
		/**
		 * Each button joins the shared ButtonGroup so only one page shows as selected. A click
		 * parses the button label back into a page number and reloads that page.
		 */
		private void addPageButton(JPanel containingPanel,ButtonGroup grp,
				   final int pageNumber)
		{
			 final JToggleButton button = 
			                         new JToggleButton(Integer.toString(pageNumber));
			    button.setMargin(new Insets(1, 3, 1, 3));
			    grp.add(button);
			    containingPanel.add(button);
			   
			    if(pageNumber == currentPage)
			      button.setSelected(true);
			    
			    button.addActionListener(new ActionListener() {
			    	

			      public void actionPerformed(ActionEvent e) {
			    	  currentPage = Integer.parseInt(e.getActionCommand());
			    	  System.out.println(currentPage +"= currentPage ="+pageNumber);
			    	  refresh(currentPage);
			    	  
			    	  
			      }
			    });
		}
		
		private Component createEllipsesComponent()
		{
		    return new JLabel(Ellipses, JLabel.CENTER);
		}
		
		/**
		 * Adds buttons for the inclusive range; when fromNumber is greater than toNumber nothing
		 * is added, e.g. zero matching rows give largestPage 0 and an empty bar.
		 */
		private void addPageButtonRange(JPanel containingPanel,ButtonGroup grp,
										int fromNumber,int toNumber)
		{
			int i;
			for (i = fromNumber; i <= toNumber; i++) {
		      addPageButton(containingPanel, grp, i);
		    }
		}
	
	/**
	 * With web true the window is a standalone JFrame; otherwise it is a document-modal JDialog
	 * over frmParent. In the dialog case the setVisible call at the end blocks until the dialog is
	 * closed.
	 */
	public frmMyChooseListMP(frmLogo frmLogoIn,JFrame frmParent, boolean web) {
		if (web)
		{
			frm = new JFrame("Справочник товаров запрещенных  к продаже через МП");
			frm.setResizable(false);
			ww=frm;
		}
		else 
		{
			dlg  = new JDialog(frmParent, "Справочник товаров запрещенных  к продаже через МП", Dialog.ModalityType.DOCUMENT_MODAL);
			dlg.setResizable(false);
			ww=dlg;
		}
		loadini = frmLogoIn.loadini;
		Dimension ds = new Dimension(1000,700);
		conn = frmLogoIn.conn; 
		log = frmLogoIn.log;
		EFind = new myJFind(frmLogoIn.loadini);
		ww.setLayout(null);
		ww.setSize(ds);
		ww.setLocationRelativeTo(null);
		ww.addKeyListener(this);
		for (int i=0;i<Table.getColumnCount();i++) {
			column = Table.getColumnModel().getColumn(i);
			if (iLenColumn[i]!=0) {	
				column.setPreferredWidth(iLenColumn[i]);
				}else {
					column.setMaxWidth(0);
					column.setMinWidth(0);
					column.setPreferredWidth(0);
				}
		   }
		
		// The ButtonGroup keeps exactly one filter selected; the first one is the default and
		// decides the join used by the first load.
		directionGroup.add( fileMenu311 );
		directionGroup.add( fileMenu312 );
		directionGroup.add( fileMenu313 );
		fileMenu311.setSelected(true);
		fileMenu3.add( fileMenu311 );
		fileMenu3.add( fileMenu312 );
		fileMenu3.add( fileMenu313 );
	
		 
		// Opens the report page in a myBrowser window; the created object is not kept.
		fileMenu41.addActionListener( new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  myBrowser brow = new  myBrowser(frmLogoIn,"local/ldoc/salemp/report.cgi");
			  }});
		
		fileMenu4.add( fileMenu41 );
		
		menuBar.add( fileMenu3 );
		menuBar.add( fileMenu4 );
		
		fileMenu311.addActionListener(al2);
		fileMenu312.addActionListener(al2);
		fileMenu313.addActionListener(al2);
		
		if (web)	frm.setJMenuBar(menuBar);
		else dlg.setJMenuBar(menuBar);
	
		BSave.setMargin(new Insets(1, 1, 1, 1));
		BCancel.setMargin(new Insets(1, 1, 1, 1));
	
		// Column 2 holds the tree and columns 4 to 8 the table; row 2 grows to fill the height,
		// row 3 holds the page bar, row 5 the find field and row 7 the two buttons.
		ww.setLayout(new FormLayout("5px,fill:100px:grow(1),5px,fill:100px:grow(2),5px,100px,100px,100px,5px","5px,fill:1px:grow(1),30px,5px,30px,5px, 30px, 5px"));
		
		TreeGroup = new myJTreeGroup (conn,loadini,log);
		TreeGroup.addKeyListener(this);
		
		// Selecting a group reloads with the current page number, not page 1.
		TreeGroup.addTreeSelectionListener(new TreeSelectionListener(){		
			public void valueChanged(TreeSelectionEvent e) {
				
				if (TreeGroup.getLastSelectedPathComponent()!=null)
				{							
					refresh(currentPage);
				}
			} });

		Table.setRowSelectionAllowed(true);
		Table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Automatic sorting is off and the custom sorter is installed instead, so a header click
		// starts a server query rather than reordering the rows locally.
		Table.setAutoCreateRowSorter(false);
		final LoggingRowSorter sorter = new LoggingRowSorter(model); 
	    Table.setRowSorter(sorter);
		Table.addKeyListener(this);
		BSave.addActionListener(new java.awt.event.ActionListener(){
		       @SuppressWarnings("unused")
				public void actionPerformed(java.awt.event.ActionEvent e) {
		    	     
		    	   
		    	   // Builds two PostgreSQL array literals for the save call; the check length>6
		    	   // works because "ARRAY[" is six characters, so a comma is added only after the
		    	   // first element. Example: listadd [5, 7] gives ARRAY[5,7]::numeric[], and an
		    	   // empty list gives null::numeric[].
		    	   String arrayaadd="";
		    	                		        	
		    	        	if (listadd.isEmpty())
		        				{
		        					arrayaadd+="null::numeric[]";
		        					anseradd=arrayaadd;
		        				}
		        				else {
		        					arrayaadd+="ARRAY[";
		    				        for (int i=0;i<listadd.toArray().length;i++)
		    				        	{
		    				        	if (arrayaadd.length()>6) arrayaadd+=",";
		    				        	arrayaadd+=listadd.toArray()[i];
		    				        	}
		    				        arrayaadd+="]::numeric[]";
		    				        anseradd=arrayaadd; 
		        				}
		    				    
		    				    String arrayadel="";
		    				    
		    				    if (listdel.isEmpty())
		    				    	{
		    				    	arrayadel+="null::numeric[]";
			    				    anserdel=arrayadel;
		    				    	}
		    				    else {
		    				    	arrayadel+="ARRAY[";
			    				    for (int i=0;i<listdel.toArray().length;i++)
			    				       	{
			    				       	if (arrayadel.length()>6) arrayadel+=",";
			    				       	arrayadel+=listdel.toArray()[i];
			    				       	}
			    				    
			    				    arrayadel+="]::numeric[]";
			    				    anserdel=arrayadel;
		    				    }
		    	
			    				try {
			    					// On success the pending lists are cleared before the reload,
			    					// so the checkboxes then show the stored state.
			    					rs=conn.QueryAsk( 	"SELECT uaction.gf_manager_do_setblock_mp(" + anseradd+","+anserdel+")" );
			    					JOptionPane.showMessageDialog(null, "Изменения сохранены","Выполнено", JOptionPane.PLAIN_MESSAGE);
			    					listadd.clear();
			    					listdel.clear();
			    					refresh(currentPage);
			    				} catch (SQLException e1) {
			    					// Shows the error text after the first colon; with no colon,
			    					// indexOf returns -1, the start index becomes 0 and the whole
			    					// message is shown.
			    					JOptionPane.showMessageDialog(null,e1.getMessage().substring( e1.getMessage().indexOf(':')+1    ) ,"Предупреждение",JOptionPane.INFORMATION_MESSAGE);
			    				}
		      }});
		// Drops all pending changes and reloads the current page from the database.
		BCancel.addActionListener(new java.awt.event.ActionListener(){
		       public void actionPerformed(java.awt.event.ActionEvent e) {
		    	   listadd.clear();
		    	   listdel.clear();
		    	   refresh(currentPage);
		      }});
		EFind.addKeyListener(this);
		// The find button reloads the current page with the new search settings.
		EFind.addActionListenerButton(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					refresh(currentPage);
			} });
		// Walks the selected rows from last to first, marks each id as pending check and sets its
		// checkbox. The setValueAt call also fires the model listener, which repeats the same list
		// update; addtolist skips duplicates, so no id is stored twice.
		madd.addActionListener( new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  Long ida;
				  int p=Table.getSelectedRowCount();
				  while (p>0){
					  p--;
					  ida=(Long) model.getValueAt(Table.getSelectedRows()[p], 0);
					  addtolist (listadd,ida);
					  delfromlist (listdel,ida);
					  model.setValueAt(new Boolean (true) , Table.getSelectedRows()[p], 3);
			}}});
		jpopup.add(madd);		
		// Mirror of the check action: each selected id moves to the pending uncheck list and its
		// checkbox is cleared.
		mdel.addActionListener( new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  Long ida;
				  int p=Table.getSelectedRowCount();
				  while (p>0){
					  p--;
					  ida=(Long) model.getValueAt(Table.getSelectedRows()[p], 0);
					  delfromlist (listadd,ida);
					  addtolist (listdel,ida);
					  model.setValueAt(new Boolean (false) , Table.getSelectedRows()[p], 3);
				  }
				  
			  }});
		jpopup.add(mdel);
		
		Table.addMouseListener(new MouseAdapter(){  
			// Opens the popup at the pointer on a press of any button other than the primary one.
			public void mousePressed(MouseEvent me){
				if(me.getButton()!=1)
					if(me.getID()==501)
						jpopup.show(Table,me.getX(),me.getY());
		}});
		// Reacts only to update events, which come from checkbox edits and setValueAt; the row
		// inserts and deletes done by refresh are ignored, so loading a page never changes the
		// pending lists. Only the first changed row of an event is handled.
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				if (!(e.getType()==TableModelEvent.INSERT) && !(e.getType()==TableModelEvent.DELETE)){
					Long idtovar=(Long) model.getValueAt(e.getFirstRow(), 0);
					int i=e.getFirstRow();
					if (String.valueOf(model.getValueAt(i, 3)).equals("true")){
						addtolist (listadd,idtovar);
						delfromlist (listdel,idtovar);
					}else{
						delfromlist (listadd,idtovar);
						addtolist (listdel,idtovar);
					}
				}
			}
		});
		CellConstraints cc = new CellConstraints();
		ww.add (TreeGroup, cc.xywh(2,2,1,6,"fill,fill"));
		ww.add (Scroll, cc.xywh(4,2,5,1,"fill,fill"));
		ww.add (EFind, cc.xywh(4,5,5,1,"fill,center"));
		ww.add (pageLinkPanel, cc.xywh(4,3,5,1,"fill,fill"));
		ww.add (BSave, cc.xywh(7,7,1,1,"fill,center"));
		ww.add (BCancel, cc.xywh(8,7,1,1,"fill,center"));
	
		// Apply and Cancel are enabled only when entry 22 of the user's bMakeChange flags is set.
		BSave.setEnabled(	frmLogoIn.localConf.bMakeChange[ 22] );
		BCancel.setEnabled( frmLogoIn.localConf.bMakeChange[ 22] );
		
		// Setting the first sort key runs LoggingRowSorter.sort, which calls refresh(1); this is
		// the first data load, and it happens before the window is shown.
		sorter.setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.ASCENDING)  ));
		ww.setVisible(true);
        
	} //end contructor
	/**
	 * Example with 20 pages: currentPage 3 gives 1 2..7 ... 20; currentPage 10 gives 1 ... 8..12
	 * ... 20; currentPage 18 gives 1 ... 14..20. Nine pages or fewer are all shown.
	 */
	private void refreshPageButtonPanel ( final TableModelEvent e)
	
	{
		pageLinkPanel.removeAll();
		
		int largestPage = (int) Math.ceil((double) count_of_pages / limit);
		
		ButtonGroup grp=new ButtonGroup();
		
		if (largestPage > MaxPagingCompToShow)
		{
		addPageButton(pageLinkPanel, grp, 1); 
		if( currentPage > (largestPage-5))
		{
		  pageLinkPanel.add(createEllipsesComponent());
		  addPageButtonRange(pageLinkPanel, grp,(largestPage -
		                  (MaxPagingCompToShow -3)),largestPage);
		}
		else if (currentPage <= 5)
		{
		  addPageButtonRange(pageLinkPanel, grp, 2, 7);
		  pageLinkPanel.add(createEllipsesComponent());
		  addPageButton(pageLinkPanel, grp, largestPage);
		}
		else
		{
		  pageLinkPanel.add(createEllipsesComponent());
		  int first = currentPage -2;
		  int last= first + MaxPagingCompToShow -5;
		  addPageButtonRange(pageLinkPanel, grp, first, last);
		  pageLinkPanel.add(createEllipsesComponent());
		  addPageButton(pageLinkPanel, grp, largestPage);
		}
		}
		else addPageButtonRange(pageLinkPanel, grp, 1,largestPage);
		
		// The panel must already be added to the window, which the constructor does before the
		// first refresh, or getParent would return null.
		pageLinkPanel.getParent().validate();
		pageLinkPanel.getParent().repaint();
	}
	/**
	 * Keeps the list free of duplicates.
	 */
	void addtolist(ArrayList <Long> list,Long idtovar){
		if (!list.contains(idtovar))
			list.add(idtovar);
	}
	/**
	 * The Long argument selects remove(Object), so the matching value is removed and not the
	 * element at that index; a missing id leaves the list unchanged.
	 */
	void delfromlist(ArrayList <Long> list,Long idtovar){
		list.remove(idtovar);
	}
	/**
	 * Each removeRow fires a delete event that the model listener ignores. An empty group path
	 * from the tree matches every group in both queries.
	 */
	private void refresh(int selected_page) {
		this.currentPage = selected_page;
		count_of_pages=0;
		Table.clearSelection();
		while (model.getRowCount() > 0) 	model.removeRow(0);
		String groupid =localfunc.get_path((TreeNode) TreeGroup.getLastSelectedPathComponent());
		
		String searchstr = EFind.getText();
		String fartic = EFind.getfindart();
		String fbarcod = EFind.getfindbar();
		String fname = EFind.getfindname();
		String findinsideg = EFind.getfindinsidegroup();
		// Existing percent signs become spaces, spaces become "% %", and the text is wrapped in
		// percents. Example: "red box" becomes %red% %box%; for names, string_to_array splits it
		// into %red% and %box%, and both must match. Empty input becomes %%, which the queries
		// treat as no filter.
		searchstr=searchstr.replaceAll("%", " ");
		searchstr=searchstr.replaceAll( " ", "% %");
		searchstr="%"+searchstr+"%";
		// search text goes into SQL literals, quotes must be doubled
		searchstr=searchstr.replace("'", "''");
		
		String flm="";
		String where="";
		
		// The first filter joins the R4 CTE and the second joins CTE A, the distinct id_list
		// values of gd_count; the third adds no join, so all goods pass.
		if (fileMenu311.isSelected()) {
			flm=",R4";
			where="gd_list.id=R4.id_list AND ";
		}
		
		if (fileMenu312.isSelected()){
			flm=",A";
			where="gd_list.id=A.id_list AND ";
		}
		
		try {
			
			// Uses the same filters as the page query so the page count matches the rows that can
			// be listed. When findinsideg is true, subgroups match by path prefix; otherwise the
			// path must match exactly.
			rs=conn.QueryAsk(
					"WITH R1 AS (SELECT id FROM sd_payments_main WHERE typ=1 AND prodtyp IN (0,2)), "+ 
					"R2 AS (SELECT paycod FROM sd_payments_merge, R1 WHERE R1.id=sd_payments_merge.id_payment), "+
					"R3 AS (SELECT DISTINCT id FROM sd_payments_listsale ,R2 WHERE full_del=false AND paycod=ANY(id_payments)), "+
					"R4 AS (SELECT DISTINCT id_list FROM sd_payments_listsale_list, R3 "+
					"WHERE R3.id=id_payments_listsale AND id_list >0 AND full_del = FALSE), "+ 
					" A AS (SELECT DISTINCT id_list FROM gd_count) "+
					"SELECT COUNT(t.*) FROM  "+
						"( SELECT DISTINCT gd_list.id, gd_list.title, grp.path" +
						" FROM " +
						"(SELECT id, gf_get_grp_path(id) as path " +
						"FROM gd_group_list " +
						"WHERE '" +groupid+ "' = '' OR (gf_get_grp_path(id) = '"+groupid+"' AND "+ findinsideg+"=false)" +
								"OR (gf_get_grp_path(id) LIKE '"+groupid+"%' AND "+ findinsideg+"=true)" +
						") as grp "+
						flm+", "+
						"gf_get_list() AS gd_list LEFT JOIN gd_identification " +
						"ON gd_list.id=gd_identification.id_list " +
						"WHERE "+ where +
						" gd_list.id_group=grp.id AND ('"+searchstr+"'= '' OR "+
		  				"'"+searchstr+"'= '%%' OR "+
		  				"("+fartic+" = true AND gd_list.id::text LIKE '"+searchstr+"') OR "+
		  				"("+fbarcod+" = true AND gd_identification.id::text LIKE '"+searchstr+"' AND gd_identification.id::text SIMILAR TO '[0-9]*') OR "+
		  				"("+fname+" = true AND UPPER(gd_list.title) like all (string_to_array(upper('"+searchstr+"'),' '))" +
		  				")) ORDER BY gd_list.id)t; "
			);	
			while( rs.next() ) {
				count_of_pages = rs.getInt(1);
				System.out.println("Количество записей="+count_of_pages);
					}
		System.out.println("sortCol="+sortCol  + " sortDesc="+ sortDesc);
		// Runs only when the count query succeeds; on failure the old page bar stays.
		refreshPageButtonPanel (null);
		} catch( SQLException e ) {  log.writeErr(e.getMessage()); }  
			
		 selected_page = currentPage;
		  // Example: page 3 with limit 100 gives offset 200, so rows 201 to 300 are listed.
		  int off_set = limit * (selected_page -1);
		  System.out.println("selected_page= "+selected_page+" current_page="+currentPage+" off_set ="+off_set);
		  
			try {
				// The check column is true when a gd_list_status row of type 3 exists for the
				// item.
				rs=conn.QueryAsk("WITH R1 AS (SELECT id FROM sd_payments_main WHERE typ=1 AND prodtyp IN (0,2)), "+
						"R2 AS (SELECT paycod FROM sd_payments_merge, R1 WHERE R1.id=sd_payments_merge.id_payment), "+
						"R3 AS (SELECT DISTINCT id FROM sd_payments_listsale ,R2 WHERE full_del=false AND paycod=ANY(id_payments)), "+
						"R4 AS (SELECT DISTINCT id_list FROM sd_payments_listsale_list, R3 WHERE R3.id=id_payments_listsale AND id_list >0 AND full_del = FALSE), "+
						" A AS (SELECT DISTINCT id_list FROM gd_count) " +
				" SELECT DISTINCT " +
				"gd_list.id, "+
				"gd_list.title, "+
				"grp.path , "+
				" gd_list_status.id_list  IS NOT NULL as check"+
				" FROM " +
				"(SELECT id, gf_get_grp_path(id) as path " +
				"FROM gd_group_list " +
				"WHERE '" +groupid+ "' = '' OR (gf_get_grp_path(id) = '"+groupid+"' AND "+ findinsideg+"=false)" +
						"OR (gf_get_grp_path(id) LIKE '"+groupid+"%' AND "+ findinsideg+"=true)" +
				") as grp "+flm+", " +
				"gf_get_list() AS gd_list "+
				 "LEFT JOIN gd_identification ON gd_list.id=gd_identification.id_list "+
				 "LEFT JOIN gd_list_status ON gd_list_status.typ=3 AND gd_list_status.id_list=gd_list.id"+ 
				" WHERE "+where+
			  "gd_list.id_group=grp.id AND ('"+searchstr+"'= '' OR '"+searchstr+"'= '%%' OR "+
			  "("+fartic+" = true AND gd_list.id::text LIKE '"+searchstr+"') OR "+
			  "("+fbarcod+" = true AND gd_identification.id::text LIKE '"+searchstr+"' AND gd_identification.id::text SIMILAR TO '[0-9]*') OR "+
			  "("+fname+" = true AND UPPER(gd_list.title) like all (string_to_array(upper('"+searchstr+"'),' '))"+
			  ")) ORDER BY "+ sortCol + " " + sortDesc +  
			  " LIMIT '"+limit+ "' OFFSET '"+ off_set +   "' "+" "+" ;");
					// A pending change overrides the stored check value, so edits stay visible
					// across page and filter changes until they are saved or cancelled. Titles get
					// two leading spaces.
					while( rs.next()){
						if (listadd.contains(rs.getLong(1)))
							model.addRow(new Object[] {new Long(rs.getLong(1)), "  "+rs.getString(2), rs.getString(3),new Boolean (true) });
						else if (listdel.contains(rs.getLong(1)))
								model.addRow(new Object[] {new Long(rs.getLong(1)), "  "+rs.getString(2), rs.getString(3),new Boolean (false) });
								else model.addRow(new Object[] {new Long(rs.getLong(1)), "  "+rs.getString(2), rs.getString(3),new Boolean (rs.getBoolean(4)) });
						
	       }	
			} catch( SQLException e ) {  log.writeErr(e.getMessage()); }
	}
	/**
	 * Inner class, so it writes the outer sortCol and sortDesc fields. Its sort override never
	 * calls the superclass sort, so rows stay in model order and only the server query reorders
	 * them.
	 */
	public class LoggingRowSorter extends TableRowSorter<TableModel> {
		// экземпляр этого класса можно установить в JTable
		// он будет логировать все сортировки таблицы - нажатия мыши на заголовках
		public LoggingRowSorter(TableModel model) {
		super(model);
	}
		
		public void sort() {
			List <? extends SortKey> sortKeys = getSortKeys();
			// An empty or missing key list returns without a reload.
			if (sortKeys == null || sortKeys.isEmpty()) {
			// не произошло сортировки или сбросилась
			System.out.println("Sort cleared (no sort)");
			return;
		}
		// отсортировано по одному ключу - выбираем его
			SortKey key = sortKeys.get(0);
		// определяем номер колонки
		int viewCol = key.getColumn();
		
		// выбираем направление сортировки
		SortOrder order = key.getSortOrder();
		
		// получаем название сортируемой колонки
		String name = this.getModel().getColumnName(viewCol);
		
		System.out.printf("Sort requested: col=%d (%s), order=%s%n",
		viewCol, name, order);
		
		if ((order.toString()).equals("DESCENDING"))
			sortDesc = "DESC";
			else
				sortDesc = "ASC";
		// Maps the column index to a SQL expression from the page query; an index outside 0 to 3
		// keeps the previous sortCol. A new sort always reloads from page 1.
		switch(viewCol) {
			// надо определить для каждой колонки поле в базе
			case 0: sortCol = "gd_list.id"; break;
			case 1: sortCol = "title"; break;
			case 2: sortCol = "path"; break;
			case 3: sortCol = "gd_list_status.id_list  IS NOT NULL"; break;
		}
		refresh ( 1 );
	}

	}
	//конец класса
}

/*
 * Shows a modal dialog listing shops (AZS) or shop groups with checkboxes and returns what the
 * user picks. Each public Show* method first calls get_list_shop to fill the table model from the
 * database. If no rows come back, it reports an error. With a single row it may return at once or
 * pre-check that row. Otherwise it calls frmShow, which blocks on the modal dialog until OK,
 * Enter, Cancel, Escape or closing fills or clears the shared result fields that the method then
 * returns. The model, iCount, itype, pOne and bShowGroup are shared by every handler, so their
 * values at the time frmShow runs decide how the dialog behaves.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.mycomp.myJTreeAZSGroup;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmShopNum 
{
	
	private JDialog JDDialog;
	private Window wwparent;
	private ConnectDB conn;
	private ResultSet rs=null;
	private int iuser = 0;
	LogWriter log;
	
    /**
     * Column 0 holds the record id and is hidden. Column 1 is the checkbox, and column 2 is the
     * number parsed from the title (hidden in group mode). Column 3 is the displayed name, and
     * column 4 holds the fourth query column, also hidden.
     */
    private Object columnNames[] = {"Идентификатор",  "Использовать","Номер", "Наименование", "Номер2"};
    private Object rowData[][] = {};
	private DefaultTableModel model = new DefaultTableModel(rowData,columnNames)
	{
		private static final long serialVersionUID = 1L;

		// Only the checkbox column is editable, so the user can change selection state but never
		// the loaded data.
		public boolean isCellEditable(int rowIndex,int columnIndex)
		{
			if (columnIndex == 1) return true;
			return false;
		}
		 // Boolean makes JTable draw column 1 as a checkbox. Integer lets the row sorter order
		 // column 2 numerically instead of as text.
		 public Class<?> getColumnClass(int vColIndex) 
		 {
			switch (vColIndex)
			{
				case 1:
					return Boolean.class;
				case 2:
					return Integer.class;
				default:
					return Object.class;
			}

		 }
		
	};
    
	private JTable Tablem = new JTable(model);
	private JScrollPane Scroll = new JScrollPane(Tablem);
    private JButton BOk = new JButton("Выполнить");
    private JButton BCancel = new JButton("Отменить");
    private JButton BAll = new JButton("Выделить все");
    private JButton BNo = new JButton("Отменить все");
    
    private myJTreeAZSGroup TreeAzsGroup ;
    /**
     * iCount is the number of rows loaded by the last get_list_shop and bounds every loop over the
     * model. The other two count rows whose type column is 0 and rows where it is not.
     */
    public int iCount = 0;
    public int iCountLocal = 0;
    public int iCountNotLocal = 0;
    
    /**
     * After OK or Enter, iMasShop holds "ARRAY[...]" of column 0 ids, iMasShop2 holds "id-name"
     * pairs, and iMasShopM holds "ARRAY[...]" of column 4 values. Cancel, Escape or close sets
     * them to null.
     */
    String iMasShop = null;
    String iMasShop2 = null;
    String iMasShopM = null;
    String sResShop = "";
    String sResShopList = "";
    /**
     * Holds the id of the last checked row in model order. It is -1 after a cancel.
     */
    int iResShop = -1;
    int itype = 1; // выбираем шоп или группу шопов 1 - шоп 2 - группа шопов 
    String stFullAzsList = "";
    /**
     * bRef blocks the single-choice listener from reacting to its own setValueAt calls. pOne
     * switches the dialog to single-choice mode for ShowOne.
     */
    boolean bRef = false;
    boolean pOne = false;
    /**
     * Chooses which query get_list_shop builds: positive, -1, -2 or any other value.
     */
    int dicttype = -1;
    
	private InputMap im;
	private KeyStroke key;
 
	private Action tabAction;
	boolean refresh = false;
	boolean bAuto = false; // автоматически выбирать магазин, если он один в запросе
	boolean bShowGroup = false; //показываем сетку или нет

	    /**
	     * Escape (key code 27) clears the results exactly as Cancel does and hides the dialog,
	     * which lets the blocked Show* call return.
	     */
	    KeyListener kl = new KeyListener() {
			public void keyTyped(KeyEvent evt) {
			}
			public void keyReleased(KeyEvent evt) 
			{
			}
			public void keyPressed(KeyEvent evt) 
			{
				
				if (evt.getKeyCode() == 27) 
				{
					iMasShop = null;
					iMasShop2 = null;
					iMasShopM = null;
					iResShop = -1;
			    	JDDialog.setVisible (false);
				}
			
			}
	    };
	    		
	
	
    
    
	/**
	 * Only stores collaborators and options; no UI is built until frmShow. pType true switches to
	 * group mode (itype 2), and pAuto lets a single-row result skip the dialog.
	 */
	public frmShopNum(frmLogo flogo,Window main1,boolean pType,boolean pAuto)
	{
		conn = flogo.conn;
		log = flogo.log;
		//представление по группам
		if (pType) itype=2;
		else itype=1;
		bAuto = pAuto;
		iuser = flogo.iUserNum;
		wwparent =  main1;
		
		
	}
	
	/**
	 * Builds and shows the dialog. setVisible(true) on an APPLICATION_MODAL dialog blocks until a
	 * handler hides it, so the caller reads the result fields right after this returns. Each call
	 * creates a new JDialog but reuses the same table, model and buttons.
	 */
	private void frmShow()
	{
		if (itype==1) 
		{
			// The tree is created only in shop mode. The tree-plus-table layout is used only when
			// its getCount() exceeds 1.
			TreeAzsGroup =  new myJTreeAZSGroup(conn,log,iuser);
			if (TreeAzsGroup.getCount()>1) bShowGroup = true;
		}
		
		Dimension newDimension = null;

        //Если показываем табицу с группами то увеличим размер окна 
		if (bShowGroup)
		{
	        newDimension = new Dimension(700, 600);
		
	        // Selecting a tree node reloads the rows filtered by the tree path (see
	        // get_list_shop), which clears all checkboxes.
	        TreeAzsGroup.addTreeSelectionListener(new TreeSelectionListener()
			{
					@Override
					public void valueChanged(TreeSelectionEvent arg0) 
					{
						get_list_shop();
						
					}
			});


		}
		else
		{
			 newDimension = new Dimension(400, 600);
		}
        
        

		JDDialog = new JDialog(wwparent,"Список магазинов",   JDialog.ModalityType.APPLICATION_MODAL );
	    JDDialog.setSize(newDimension);
	    // Centers the dialog on the parent. For example, a parent at x=100 with width 1000 and a
	    // 400-wide dialog gives x = 100+500-200 = 400.
	    JDDialog.setLocation(((int)wwparent.getX())+wwparent.getWidth()/2-((int)newDimension.getWidth()/2),
								((int)wwparent.getY())+wwparent.getHeight()/2-((int)newDimension.getHeight()/2));
	    JDDialog.setResizable(false);
		JDDialog.addKeyListener(kl);
	    TableColumn column;
		// Zero widths hide the id column from view while keeping it in the model, where the
		// handlers read it.
		column = Tablem.getColumnModel().getColumn(0);
	    column.setMaxWidth(0);
	    column.setMinWidth(0);
	    column.setPreferredWidth(0);
		Tablem.getColumnModel().getColumn(1).setPreferredWidth(30);
		if (itype==1)
		{
			Tablem.getColumnModel().getColumn(2).setPreferredWidth(30);
		}
        else
        {
			// In group mode the number column is always 0, so it is hidden the same way.
			column = Tablem.getColumnModel().getColumn(2);
		    column.setMaxWidth(0);
		    column.setMinWidth(0);
		    column.setPreferredWidth(0);
        }

		Tablem.getColumnModel().getColumn(3).setPreferredWidth(150);
		column = Tablem.getColumnModel().getColumn(4);
	    column.setMaxWidth(0);
	    column.setMinWidth(0);
	    column.setPreferredWidth(0);
	    
		Tablem.addKeyListener(kl);
		// With sorting on, view rows may differ from model rows. Handlers that start from the
		// selected row convert it with convertRowIndexToModel, while loops over the model use
		// model indexes directly.
		Tablem.setAutoCreateRowSorter(true);
		

		BOk.setMargin(new Insets(1,1,1,1));
		BCancel.setMargin(new Insets(1,1,1,1));
		BAll.setMargin(new Insets(1,1,1,1));
		BNo.setMargin(new Insets(1,1,1,1));

		if (bShowGroup)
		{
			// The first grid column, 200px, holds the tree. Components sit in even columns 2, 4, 6
			// and 8 between 5px gaps, and row 4 grows to fill the height.
			JDDialog.setLayout(new FormLayout
		        (
		            "5px,fill:200px:grow(1),5px,fill:100px:grow(1),5px,fill:100px:grow(1),5px,fill:100px:grow(1),5px",
		            "5px,20px,5px,1px:grow(1),5px, 20px, 5px"
		        ));							
		}
		else
		{
			JDDialog.setLayout(new FormLayout
			        (
			            "5px,fill:100px:grow(1),5px,fill:100px:grow(1),5px,fill:100px:grow(1),5px",
			            "5px,20px,5px,1px:grow(1),5px, 20px, 5px"
			        ));							
	
		}
		
		
	   // Forwards focus from the scroll pane to the table so the keyboard bindings below take
	   // effect.
	   Scroll.addFocusListener(new FocusListener() 
	   {
			@Override
			public void focusGained(FocusEvent arg0) 
			{
				    Tablem.requestFocus();
			}

			@Override
			public void focusLost(FocusEvent arg0) 
			{	
			}		   
	    });	


		// Looks up the action name the table binds to Tab and replaces that action, so Tab moves
		// focus to Cancel instead of stepping between cells.
		im = Tablem.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		key = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
		
		tabAction = new AbstractAction() 
		{			
					@Override
					public void actionPerformed(ActionEvent e) 
					{
						BCancel.requestFocus();
					}
		};
 
					
		Tablem.getActionMap().put(im.get(key), tabAction);

		im = Tablem.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		
		// Enter does the same as OK, except that names in iMasShop2 keep their '-' and ','
		// characters here.
		tabAction = new AbstractAction() 
		{			
					@Override
					public void actionPerformed(ActionEvent e) 
					{
						int j=0;
						sResShopList = "";
						
			        	// Each checked row appends its value and a comma, and the trailing comma
			        	// is trimmed afterwards. For example, ids 5 and 7 give "ARRAY[5,7," and
			        	// then "ARRAY[5,7]".
			        	iMasShop = "ARRAY[";
			        	iMasShop2 = "";
			        	iMasShopM = "ARRAY[";
						for (int i=0;i<iCount;i++)
				    	{
				    		if (model.getValueAt(i, 1).toString()=="true")
				    		{
				    			iMasShop = iMasShop + model.getValueAt(i, 0) + ",";
				    			iMasShop2 = iMasShop2 + model.getValueAt(i, 0) + "-" + getLineName(i) + ",";
				    			iMasShopM = iMasShopM + model.getValueAt(i, 4) + ",";
				    			if (sResShopList.length()>0) sResShopList = sResShopList+ ",";
				    			sResShopList = sResShopList+getLineName(i);
								// iResShop and sResShop are overwritten for every checked row, so
								// they end up holding the last checked row. Shop mode takes column
								// 0 and group mode takes column 4.
								if (itype==1)
								{
						    			iResShop = (int) func.StrToInt(model.getValueAt(i, 0).toString());
						    			sResShop = getLineName(i);
								}
					    		else
					    		{
					    			iResShop = (int) func.StrToInt(model.getValueAt(i, 4).toString());
					    			sResShop = getLineName(i);
					    		}
				    			j++;
				    		}
				    	}
			        	iMasShop = iMasShop.substring(0,iMasShop.length()-1)+"]";
			        	if (iMasShop2.length()>0) iMasShop2 = iMasShop2.substring(0,iMasShop2.length()-1);
			        	iMasShopM = iMasShopM.substring(0,iMasShopM.length()-1)+"]";
			        								
			        	// With nothing checked the dialog stays open, so the Show* call keeps
			        	// waiting until a row is chosen or the dialog is cancelled.
			        	if (j==0) JOptionPane.showMessageDialog(null,"Не выбран ни один магазин.", "Ошибка", JOptionPane.ERROR_MESSAGE);  
						else JDDialog.setVisible (false);
					}
		};			
		Tablem.getActionMap().put(im.get(key), tabAction);


		im = Tablem.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		key = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0);
		
		tabAction = new AbstractAction() 
		{			
					@Override
					public void actionPerformed(ActionEvent e) 
					{
							// In single-choice mode Space only checks the selected row, and the
							// model listener then unchecks every other row. In multi-choice mode
							// it toggles the row's checkbox.
							if (pOne)
							{
								//взводим выбранную строку - остальные будем сбрасывать
								model.setValueAt(true, Tablem.getRowSorter().convertRowIndexToModel(Tablem.getSelectedRow()), 1);
							}
							else
							{	
								int iRow = Tablem.getRowSorter().convertRowIndexToModel(Tablem.getSelectedRow());
								model.setValueAt(!(new Boolean(model.getValueAt(iRow, 1).toString())), iRow, 1);
							}
					}
		};			
		Tablem.getActionMap().put(im.get(key), tabAction);
					
					
		Tablem.addFocusListener(new FocusListener() 
	    {
			@Override
			public void focusGained(FocusEvent arg0) 
			{
				// Selects the first row on focus so that Space and Enter have a selected row to
				// act on.
				if ((Tablem.getRowCount()>0) && (Tablem.getSelectedRow()==-1)) 
				{
					Tablem.setRowSelectionInterval(0,0);
				}	
				Tablem.repaint();
			}

			@Override
			public void focusLost(FocusEvent arg0) 
			{
				Tablem.repaint();		
			}		  
	    });	
		
		BOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				int j=0;
				sResShopList = "";
				
	        	iMasShop = "ARRAY[";
	        	iMasShop2 = "";
	        	iMasShopM = "ARRAY[";
				for (int i=0;i<iCount;i++)
		    	{
		    		if (model.getValueAt(i, 1).toString()=="true")
		    		{
		    			iMasShop = iMasShop + model.getValueAt(i, 0) + ",";
		    			// Strips '-' and ',' from names so they cannot clash with the separators,
		    			// e.g. "5-12(Name),7-3(Other)".
		    			iMasShop2 = iMasShop2 + model.getValueAt(i, 0) + "-" + getLineName(i).replace("-", "").replace(",", "") + ",";
		    			iMasShopM = iMasShopM + model.getValueAt(i, 4) + ",";

		    			if (sResShopList.length()>0) sResShopList = sResShopList+ ",";
		    			sResShopList = sResShopList+getLineName(i);
		    			
						if (itype==1)
						{
				    			iResShop = (int) func.StrToInt(model.getValueAt(i, 0).toString());
				    			sResShop = getLineName(i);
						}
			    		else
			    		{
			    			iResShop = (int) func.StrToInt(model.getValueAt(i, 4).toString());
			    			sResShop = getLineName(i);
			    		}
		    			j++;
		    		}
		    	}
	        	iMasShop = iMasShop.substring(0,iMasShop.length()-1)+"]";
	        	if (iMasShop2.length()>0) iMasShop2 = iMasShop2.substring(0,iMasShop2.length()-1);
	        	iMasShopM = iMasShopM.substring(0,iMasShopM.length()-1)+"]";
				if (j==0) JOptionPane.showMessageDialog(null,"Не выбран ни один магазин.", "Ошибка", JOptionPane.ERROR_MESSAGE);  
				else JDDialog.setVisible (false);
			}
		});
		BOk.addKeyListener(kl);

		/*****************************/
		
		BCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
	        	iMasShop = null;
	        	iResShop = -1;
	        	iMasShop2 = null;
	        	iMasShopM = null;
	        	JDDialog.setVisible (false);
			}
		    });
		BCancel.addKeyListener(kl);
		
		
		
		model.addTableModelListener(new TableModelListener() 
		{
			public void tableChanged(TableModelEvent evt) 
			{       
				// Enforces single choice: on any model change it unchecks every row except the
				// selected one. bRef stops the resulting nested events, and refresh keeps this
				// from running while rows are being reloaded.
				if (pOne && !bRef && !refresh )
				{
	            			bRef = true;
							for (int i=0;i<iCount;i++)
							{   
	        					int tt = Tablem.getRowSorter().convertRowIndexToModel(Tablem.getSelectedRow());
								if (i!=tt) 
								{
									model.setValueAt(false, i, 1);
								}
							}
	            			bRef = false;
	            }
			}
		});
		
		/*****************************/		
		BAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i=0;i<iCount;i++)
		    	{
		    		model.setValueAt(true, i, 1);
		    	}
			}
		    });
		BAll.addKeyListener(kl);
		/*****************************/		
		BNo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i=0;i<iCount;i++)
		    	{
		    		model.setValueAt(false, i, 1);
		    	}
			}
		    });
		BNo.addKeyListener(kl);
		 
		/*******************************/		
        JDDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE, the window's close button goes through windowClosing. That
        // applies the same reset as Cancel before hiding.
        JDDialog.addWindowListener(new WindowListener() 
        {
			public void windowOpened(WindowEvent arg0) 
			{
			}
			public void windowIconified(WindowEvent arg0) 
			{
			}
			public void windowDeiconified(WindowEvent arg0) 
			{
			}
			public void windowDeactivated(WindowEvent arg0) 
			{
			}
			public void windowClosing(WindowEvent arg0) 
			{
	        	iMasShop = null;
	        	iMasShop2 = null;
	        	iMasShopM = null;
	        	iResShop = -1;
				JDDialog.setVisible (false);
			}
			public void windowClosed(WindowEvent arg0) 
			{
			}
			public void windowActivated(WindowEvent arg0) 
			{
			}
        });
		
        // In tree mode the tree takes column 2 and the table spans grid columns 4 to 8. Without
        // the tree, everything shifts two columns left.
        if (bShowGroup)
        {
        	JDDialog.add(TreeAzsGroup,new CellConstraints(2, 4,1, 1,CellConstraints.FILL,CellConstraints.FILL));
        	JDDialog.add(Scroll,new CellConstraints(4, 4,5, 1,CellConstraints.FILL,CellConstraints.FILL));
    		JDDialog.add(BOk,new CellConstraints(8, 6,1, 1,CellConstraints.FILL,CellConstraints.FILL));
    		JDDialog.add(BCancel,new CellConstraints(6, 6,1, 1,CellConstraints.FILL,CellConstraints.FILL));
    		JDDialog.add(BAll,new CellConstraints(4, 2,1, 1,CellConstraints.FILL,CellConstraints.FILL));
    		JDDialog.add(BNo,new CellConstraints(6,2,1, 1,CellConstraints.FILL,CellConstraints.FILL));
    		JDDialog.add(BNo,new CellConstraints(6,2,1, 1,CellConstraints.FILL,CellConstraints.FILL));
    	}		
        else
        {
        	JDDialog.add(Scroll,new CellConstraints(2, 4,5, 1,CellConstraints.FILL,CellConstraints.FILL));
    		JDDialog.add(BOk,new CellConstraints(6, 6,1, 1,CellConstraints.FILL,CellConstraints.FILL));
    		JDDialog.add(BCancel,new CellConstraints(4, 6,1, 1,CellConstraints.FILL,CellConstraints.FILL));
    		JDDialog.add(BAll,new CellConstraints(2, 2,1, 1,CellConstraints.FILL,CellConstraints.FILL));
    		JDDialog.add(BNo,new CellConstraints(4,2,1, 1,CellConstraints.FILL,CellConstraints.FILL));
        }
		
		JDDialog.setVisible(true);
		

	}
	
    //обновляем содержимое 
    public  void  refresh(int pdicttype)
    {
    	// Reloads the rows for a new dicttype without opening the dialog.
    	dicttype = pdicttype;
    	get_list_shop();
    }
	
    //выбор настраивает на поиск группы
    public  String  ShowGroup(int pdicttype)
    {
		// Multi-choice over rows; returns iMasShop, built from column 0.
		pOne = false;
		BAll.setVisible(true);
		BNo.setVisible(true);
		dicttype = pdicttype;
    	get_list_shop();
    	if (iCount==0) 
    	{
    		JOptionPane.showMessageDialog(null,"Отсутствуют права доступа к группам АЗС.", "Ошибка", JOptionPane.ERROR_MESSAGE);  
    		return null;
    	}
    	// A single row with bAuto returns "ARRAY[id]" directly, and frmShow is never called.
    	if (iCount==1 && bAuto)
    	{
    		return "ARRAY[" +  model.getValueAt(0, 0).toString()+ "]";
    	}
    	else if (iCount==1) 
    	{
    		// A single row without bAuto is pre-checked under bRef so the single-choice listener
    		// ignores the change.
    		bRef = true;
    		model.setValueAt(true, 0, 1);
    		bRef = false;
    	}
    	frmShow();
    	return iMasShop;

    }

    
    //выбор настраивает на поиск группы
    public  String  ShowGroup2(int pdicttype)
    {
		// Same flow as ShowGroup, but the ids come from column 4 and the result is iMasShopM.
		pOne = false;
		BAll.setVisible(true);
		BNo.setVisible(true);
		dicttype = pdicttype;
    	get_list_shop();
    	if (iCount==0) 
    	{
    		JOptionPane.showMessageDialog(null,"Отсутствуют права доступа к группам АЗС.", "Ошибка", JOptionPane.ERROR_MESSAGE);  
    		return null;
    	}
    	if (iCount==1 && bAuto)
    	{
    		return "ARRAY[" +  model.getValueAt(0, 4).toString()+ "]";
    	}
    	else if (iCount==1) 
    	{
    		bRef = true;
    		model.setValueAt(true, 0, 1);
    		bRef = false;
    	}
    	frmShow();
    	return iMasShopM;
    	
    }
    
    //проверяем входящий номер азс на наличие в списке достпуных
    public  String AZSIn(int pdicttype,String pnum)
    {
    	
    	// Checks access without a dialog. In shop mode pnum is matched against column 4, and in
    	// group mode against the display name. Returns column 4 of the first match, or null when
    	// nothing matches or nothing loads.
    	dicttype = pdicttype;
    	get_list_shop();
    	if (iCount==0) 
    	{
    		return null;
    	}
    	
    	for (int i=0; i<iCount;i++)
    	{
    		if (itype==1  && model.getValueAt(i, 4).toString().equals(pnum)) 
    			{
    				return model.getValueAt(i, 4).toString();
    			}
    		else if (itype==2 && getLineName(i).equals(pnum))
    			{
    				return model.getValueAt(i, 4).toString();
    			}
    	}
    	return null;
    }

    // показать список магазинов для выбора
    public  String  Show(int pdicttype)
    {
    	// Multi-choice over shops; returns the "ARRAY[...]" of column 0 ids, or null on cancel or
    	// no rows.
    	pOne = false;
		BAll.setVisible(true);
		BNo.setVisible(true);
		dicttype = pdicttype;
    	get_list_shop();
    	if (iCount==0) 
    	{
    		JOptionPane.showMessageDialog(null,"Отсутствуют права доступа к АЗС.", "Ошибка", JOptionPane.ERROR_MESSAGE);  
    		return null;
    	}
    	if (iCount==1 && bAuto)
    	{
    		return "ARRAY[" +  model.getValueAt(0, 0).toString()+ "]";
    	}
    	else if (iCount==1) 
    	{
    		bRef = true;
    		model.setValueAt(true, 0, 1);
    		bRef = false;
    	}
    	
    	frmShow();
    	return iMasShop;
    }
   
   public  String  Show2(int pdicttype)
   {
   	pOne = false;
   	// Returns iMasShop2, the "id-name" pairs, instead of an ARRAY literal.
   	iMasShop2 = "";
   	BAll.setVisible(true);
   	BNo.setVisible(true);
   	dicttype = pdicttype;
   	get_list_shop();
   	if (iCount==0) 
   	{
   		JOptionPane.showMessageDialog(null,"Отсутствуют права доступа к АЗС.", "Ошибка", JOptionPane.ERROR_MESSAGE);  
   		return null;
   	}
   	if (iCount==1 && bAuto)
   	{
   		// Builds the same shape OK produces: id 5 with name "12(A-B)" gives "5-12(AB)".
   		return model.getValueAt(0, 0).toString()+ "-" + getLineName(0).replace("-", "").replace(",", "");
   	}
   	else if (iCount==1) 
   	{
   		bRef = true;
   		model.setValueAt(true, 0, 1);
   		bRef = false;
   	}
   	
   	frmShow();
   	return iMasShop2;
   }
   
   
   
   
    /**
     * Lists all loaded rows without a dialog as "col4:name" items joined by apostrophes, e.g.
     * "10:12(Name)'11:3(Other)". The last apostrophe is trimmed, and no rows give "".
     */
    public  String  ShowList(int pdicttype)
    {
    	
    	String sShopList = "";
    	dicttype = pdicttype;
    	get_list_shop();
        for (int i=0;i<iCount;i++)
    	{
    		if (itype==1)
    		{
    			sShopList = sShopList + model.getValueAt(i, 4)+":"+  getLineName(i) + "'";
    		}
    		else
    		{
    			sShopList = sShopList + model.getValueAt(i, 4)+":"+  getLineName(i) + "'";
    		}
    	}
    	if (sShopList.length()>0) sShopList = sShopList.substring(0,sShopList.length()-1);
    	    	
    	return sShopList;
    }


    /**
     * Single-choice mode: hides the select-all and clear-all buttons and returns one id as an int,
     * or -1 when there are no rows or the user cancels.
     */
    public  int ShowOne(int pdicttype)
    {
    	
    	pOne = true;
		BAll.setVisible(false);
		BNo.setVisible(false);
		dicttype = pdicttype;
    	get_list_shop();
    	if (iCount==0) 
    	{
    		JOptionPane.showMessageDialog(null,"Отсутствуют права доступа к " + (itype==2 ? "группам ":"")+ "АЗС.", "Ошибка", JOptionPane.ERROR_MESSAGE);  
    		return -1;
    	}
    	if (iCount==1 && bAuto)
    	{
    		// With bAuto and one row it returns the column 0 value, converted by func.StrToInt,
    		// even in group mode. After the dialog, group mode returns column 4 instead.
    		return (int) func.StrToInt(model.getValueAt(0, 0).toString());
    	}
    	else if (iCount==1) 
    	{
    		bRef = true;
    		model.setValueAt(true, 0, 1);
    		bRef = false;
    	}
    	frmShow();
    	return iResShop ;
    }
    
	public  void  get_list_shop()
	{
		// Raising refresh keeps the single-choice listener quiet while rows are removed and
		// re-added.
		refresh = true;
		int i=0;
		stFullAzsList = "";
	    while (model.getRowCount() > 0) 
	    {
          model.removeRow(0);
	    }
	    
    	iCountLocal = 0;
	    iCountNotLocal = 0;
		String stTmp = "";
		String ssql = "";
		
		
		// In tree mode only rows whose sf_get_azsid value starts with the tree path plus "-" are
		// kept, and an empty path keeps all. Quotes are doubled so the path fits inside SQL string
		// literals.
		if (bShowGroup)
		{
			String stpath = TreeAzsGroup.getPath();
			// экранируем кавычки для подстановки в запрос
			if (stpath != null) stpath = stpath.replace("'", "''");
			// dicttype > 0 uses the dictionary list function. -1 reads sd_ident rows of shop type
			// 0 or 2, and -2 only type 2. Any other value uses sf_get_shop_list.
			if (dicttype>0) ssql = "SELECT id_o, type_o, title_o, id_num_o  FROM sf_get_shop_list_dict( "+ String.valueOf(iuser) + ", "+ String.valueOf(itype) + ", " + String.valueOf(dicttype)+") WHERE (reserv_o=5 OR reserv_o IS NULL) AND (sf_get_azsid(id_o::integer) LIKE '"+stpath+"-%' OR '"+stpath+"'='') ORDER BY title_o";
			else if (dicttype == -1) ssql = "SELECT id, id_shop_type, doc_num||'('||title||')', id FROM sd_ident WHERE (id_shop_type=0 OR id_shop_type=2) AND deleted=false AND (reserv=5 OR reserv IS NULL) AND (sf_get_azsid(id::integer) LIKE '"+stpath+"-%' OR '"+stpath+"'='') ORDER BY doc_num||'('||title||')'";
			else if (dicttype == -2) ssql = "SELECT id, id_shop_type, doc_num||'('||title||')', id FROM sd_ident WHERE (id_shop_type=0 OR id_shop_type=2) AND deleted=false AND (reserv=5 OR reserv IS NULL) AND id_shop_type=2 AND (sf_get_azsid(id::integer) LIKE '"+stpath+"-%' OR '"+stpath+"'='') ORDER BY doc_num||'('||title||')'";
			else ssql = "SELECT id_o, type_o, title_o, id_num_o  FROM sf_get_shop_list( "+ String.valueOf(iuser) + ", "+ String.valueOf(itype) + ") WHERE (reserv_o=5 OR reserv_o IS NULL) AND (sf_get_azsid(id_o::integer) LIKE '"+stpath+"-%' OR '"+stpath+"'='') ORDER BY title_o";
		}
		else
		{
			if (dicttype>0) ssql = "SELECT id_o, type_o, title_o, id_num_o  FROM sf_get_shop_list_dict( "+ String.valueOf(iuser) + ", "+ String.valueOf(itype) + ", " + String.valueOf(dicttype)+") WHERE (reserv_o=5 OR reserv_o IS NULL) ORDER BY title_o";
			else if (dicttype == -1) ssql = "SELECT id, id_shop_type, doc_num||'('||title||')', id FROM sd_ident WHERE (id_shop_type=0 OR id_shop_type=2) AND deleted=false AND (reserv=5 OR reserv IS NULL) ORDER BY doc_num||'('||title||')'";
			else if (dicttype == -2) ssql = "SELECT id, id_shop_type, doc_num||'('||title||')', id FROM sd_ident WHERE (id_shop_type=0 OR id_shop_type=2) AND deleted=false AND (reserv=5 OR reserv IS NULL) AND id_shop_type=2 ORDER BY doc_num||'('||title||')'";
			else ssql = "SELECT id_o, type_o, title_o, id_num_o  FROM sf_get_shop_list( "+ String.valueOf(iuser) + ", "+ String.valueOf(itype) + ") WHERE (reserv_o=5 OR reserv_o IS NULL) ORDER BY title_o";
		}
        try 
        {
		    // Expected result columns: 1 id, 2 type (0 counts as local), 3 title, 4 second id.
		    rs = conn.QueryAsk(ssql);
			while (rs.next())
			{
				if (rs.getInt(2) == 0) iCountLocal = iCountLocal + 1;
				else  iCountNotLocal = iCountNotLocal + 1;
				
				int iNum = 0;
				if (itype==1)
				{
					String sTitle;
					int ii=0;
					stTmp = "";
					stTmp = rs.getString(3);
					// Splits a title such as "12(Name)" into the number 12 and "Name", dropping
					// the last character. With no '(' after position 0, the number is 0 and the
					// whole title is used.
					if (stTmp.indexOf('(')>0)
					{
						iNum = (int) (func.StrToInt(stTmp.substring(0, stTmp.indexOf('('))));
						sTitle = stTmp.substring(stTmp.indexOf('(')+1, stTmp.length()-1);
					}
					else
					{
						iNum = 0;
						sTitle = rs.getString(3);
					}
					model.addRow(new Object[] {rs.getString(1),new Boolean(false),iNum,sTitle,rs.getString(4)});
				}
				else
				{
					model.addRow(new Object[] {rs.getString(1),new Boolean(false),0,rs.getString(3),rs.getString(4)});
				}
				
				if (stFullAzsList.length()>0)  stFullAzsList = stFullAzsList + ",";
    			// Appends "id-title)" with '-' and ',' removed from the title. For example, id 5
    			// and "12(Name)" give "5-12(Name))".
    			stFullAzsList = stFullAzsList +rs.getString(1) + "-" + rs.getString(3).replace("-", "").replace(",", "")+")";
				i++;
			}
		} 
		catch (SQLException e) 
		{
			// The exception is only logged. Rows read before the error stay in the model, and
			// iCount counts them.
			log.writeErr(e.getMessage());
		}	
		
		iCount = i;
		refresh = false;
		

	}
	
    public boolean hasLocal()
    {
    	return iCountLocal>0;
    }

    public boolean hasNotLocal()
    {
    	return iCountNotLocal>0;
    }

    public String  getFillAzsList()
    {
    	return stFullAzsList;
    }

    
    /**
     * Name of the last row checked in the dialog (see iResShop).
     */
    public String  getName()
    {
    	return sResShop;
    }
    
    public String  getNameList()
    {
    	// Wraps the list in a mode prefix, e.g. "( АЗС:12(A),3(B))", and stores it back into
    	// sResShopList.
    	if ((itype ==1) &&  (sResShopList.length()>0)) sResShopList = "( АЗС:" + sResShopList+")";
    	if ((itype ==2) &&  (sResShopList.length()>0)) sResShopList = "( Группы:" + sResShopList+")";
    	return sResShopList;
    }
    
    /**
     * Shop mode gives "number(title)", e.g. 12 and "Name" give "12(Name)". Group mode gives the
     * title alone.
     */
    public String getLineName(int pline)
    {
    	String stResx = "";
    	if (itype==1) 
    		stResx = model.getValueAt(pline, 2).toString()+ "(" + model.getValueAt(pline, 3).toString() + ")";
    	else
    		stResx = model.getValueAt(pline, 3).toString();
    	return stResx;
    }

}

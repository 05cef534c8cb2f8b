/*
 * Shows a modal list of the stores the current user can use in a given shop, and returns the
 * chosen store's id and name. The constructor builds the table and dialog, binds the keys and
 * buttons, then fills the model through get_list_instore. Callers then call Show and, after it
 * returns, GetName. A model listener guarded by bRef clears the ticks in column 1 of the other
 * rows, and the Enter key and the OK button copy the ticked row into iResInStore and sResInStore.
 * When pOne is false, an extra "Все" row with id -1 is placed before the database rows.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.Dialog;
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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

// выбор склада из списка
public class frmInStoreNum {

	private JDialog JDDialog;
	private ConnectDB conn;
	private ResultSet rs = null;
	private int iuser = 0;
	private int ishop = 0;

	LogWriter log;

	

	private Object[] columnNames = {"Идентификатор", "Использовать", "Наименование"};
	private Object[][] rowData = {};

	/**
	 * Columns are a hidden id, a check box and a name. Only column 1 is editable, and because it
	 * reports Boolean.class the JTable draws and edits it as a check box.
	 */
	private DefaultTableModel model = 
	        new DefaultTableModel(rowData, columnNames)
	{
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int row, int column)
	    {
	    	if ((column == 0) || (column == 2) )   return false;
	        return true;
	    }

	    public Class<?> getColumnClass(int column)
	    {
	    	if (column == 1) return Boolean.class;
	        return Object.class;
	    }
	    	        
	};


	private JTable Tablem = new JTable(model);
	private JScrollPane Scroll = new JScrollPane(Tablem);
	private JButton BOk = new JButton("Выполнить");
	private JButton BCancel = new JButton("Отменить");
	


	/**
	 * Counts the rows loaded from the database, not the "Все" row. Loops over the model add 1 to
	 * it when pOne is false, so that they also cover that extra row.
	 */
	public int iCount=0; // количество
	/**
	 * Holds the result of Show: a store id, or -2 when the dialog is cancelled, closed or left
	 * with Escape.
	 */
	int iResInStore = -1;  // выбранный склад
	String  sResInStore = "";  // наименование выбранного склада
	/**
	 * While this is true the model listener ignores changes. It is set during bulk reloads and
	 * during the listener's own edits, so those edits do not trigger the listener again.
	 */
	boolean bRef = true;
	/**
	 * When true, exactly one store is wanted: no "Все" row is added, and Space only ticks a row,
	 * never unticks it.
	 */
	boolean pOne = false;
	
	
	JLabel Caption;



	private InputMap im;
	private KeyStroke key;
	private Action tabAction;

	public frmInStoreNum(frmLogo f, Window p, int shop, boolean bOne, String S)
	{
		conn = f.conn;
		log = f.log;
		pOne = bOne;
		
		iuser = f.iUserNum;
		ishop = shop;
		
		Dimension D = new Dimension(400,600);
		
		// DOCUMENT_MODAL makes setVisible(true) in Show block until one of the handlers hides the
		// dialog.
		JDDialog=new JDialog(p, "Список складов", Dialog.ModalityType.DOCUMENT_MODAL);
		JDDialog.setSize(D);
		// Centres the dialog on its parent. For example, a parent at x=100 with width 1000 gives a
		// left edge of 100+500-200=400.
		JDDialog.setLocation(p.getX()+ p.getWidth()/2 - (int) D.getWidth()/2,
							p.getY()+ p.getHeight()/2 - (int) D.getHeight()/2);	
		JDDialog.setResizable(false);
		JDDialog.addKeyListener(kl);
				
		// Column 0 holds the id as text. Zero widths hide the column while keeping the id in the
		// model so it can be read back.
		TableColumn col = Tablem.getColumnModel().getColumn(0); 
		col.setMaxWidth(0);  col.setMinWidth(0); col.setPreferredWidth(0);
		
		Tablem.getColumnModel().getColumn(1).setPreferredWidth(50); // использовать
		Tablem.getColumnModel().getColumn(2).setPreferredWidth(150); // name
		
		Tablem.addKeyListener(kl);
		Tablem.setAutoCreateRowSorter(true);
		

		
		BOk.setMargin(new Insets(1,1,1,1));  BCancel.setMargin(new Insets(1,1,1,1));
		
		FormLayout FormLayA = new FormLayout(
				"5px,fill:100px:grow(1),5px,fill:100px:grow(1),5px,fill:100px:grow(1),5px",
											"5px,20px,5px,1px:grow(1),5px, 20px, 5px"
											);
		
		JDDialog.setLayout(FormLayA);
	
		CellConstraints CC = new CellConstraints();
	
		// Focus that lands on the scroll pane is passed on to the table, so the table's key
		// bindings take effect.
		Scroll.addFocusListener(new FocusListener(){

			public void focusGained(FocusEvent arg0) {
				Tablem.requestFocus();
				
			}

			public void focusLost(FocusEvent arg0) {
				
			}
			
		});
		
		
		// Tab moves focus from the table to the Cancel button. It replaces the action that the
		// table's input map binds to Tab.
		im =  Tablem.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		key = KeyStroke.getKeyStroke(KeyEvent.VK_TAB , 0);
		tabAction = new AbstractAction() {
			    public void actionPerformed(ActionEvent e) 
			       { BCancel.requestFocus();  }
		};
		Tablem.getActionMap().put(im.get(key), tabAction); //  tab
		
		im =  Tablem.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER  , 0);
		// Enter confirms the choice. Every model row is scanned and the last ticked row sets
		// iResInStore and sResInStore. The dialog is hidden only if at least one row is ticked;
		// otherwise an error is shown and the dialog stays open.
		tabAction = new AbstractAction() {
			    public void actionPerformed(ActionEvent e) 
			    {
			    	int istore = 0;
			    	int selected = 0;
			    	int n = 0;
			    	
			    	if (!pOne) n = 1;  
			    	
			    	for (int i=0; i < (iCount + n); i++)
			    	{
						if (model.getValueAt(i, 1).toString() == "true")
						{
							istore = func.StrToInt(model.getValueAt(i, 0).toString());
							iResInStore = istore;
							sResInStore = model.getValueAt(i, 2).toString();
							
							selected++;
						}	    	    	
			    	}
			    	
			    	if (selected == 0) 
			    	{
			    		JOptionPane.showMessageDialog(null,"Не выбран склад.", "Ошибка", JOptionPane.ERROR_MESSAGE);
			    	}
			    	else
			    	JDDialog.setVisible(false);
					    	
			    }  
			    };
			    
		Tablem.getActionMap().put(im.get(key), tabAction); //  enter

		im = Tablem.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		key = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE  , 0);
		// Space ticks the selected row. With pOne it always sets true; otherwise it flips the
		// value. The write goes to the converted model row and fires the model listener, which
		// clears the other rows.
		tabAction = new AbstractAction() {
			    public void actionPerformed(ActionEvent e)
			    {
			       if (pOne)
			    	   model.setValueAt(true, Tablem.getRowSorter().convertRowIndexToModel(Tablem.getSelectedRow()), 1);   
			       else
			       model.setValueAt(  !new Boolean(model.getValueAt( Tablem.getSelectedRow(), 1).toString()) , Tablem.getRowSorter().convertRowIndexToModel(Tablem.getSelectedRow()), 1);
			    }  
			};
			    
		Tablem.getActionMap().put(im.get(key), tabAction); //  space
		
	

		Tablem.addFocusListener(new FocusListener() {
	        public void focusGained(FocusEvent e) 
			{
	        	// Selecting the first row on focus gives Enter and Space a row to act on.
	        	if (Tablem.getRowCount()>0 && (Tablem.getSelectedRow() == -1)) Tablem.setRowSelectionInterval(0, 0);
				Tablem.repaint();
				
			}
	        public void focusLost(FocusEvent e) 
	        {
	        	Tablem.repaint();
	        	
	        }
	    });
		
		///////////////ок///////////////////////////////
		BOk.addActionListener(new ActionListener(){
			
		// Uses the same check as the Enter action: the last ticked row wins, and if none is ticked
		// an error is shown and the dialog stays open.
		public void actionPerformed(ActionEvent e) 
				{
			    	int istore = 0;
			    	int selected = 0;
			    	int n = 0;
			    	
			    	if (!pOne) n = 1;  
			    	
			    	for (int i=0; i<(iCount + n); i++)
			    	{
						if (model.getValueAt(i , 1 ).toString() == "true")
						{
							istore = func.StrToInt(model.getValueAt(i, 0).toString());
							iResInStore = istore;
							sResInStore = model.getValueAt(i, 2).toString();
							selected++;
						}	    	    	
			    	}
			    	
			    	if (selected == 0) 
			    	{
			    		JOptionPane.showMessageDialog(null,"Не выбран склад.", "Ошибка", JOptionPane.ERROR_MESSAGE);
			    	}
			    	else
			    		JDDialog.setVisible(false);
				
				}
		}	
		);
				
		BOk.addKeyListener(kl);
		
		BCancel.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent e) 
					{
						// The value -2 tells the caller of Show that the choice was cancelled.
						iResInStore = -2;
						sResInStore = "";
						JDDialog.setVisible(false);
					}
			}	
			);
					
		BCancel.addKeyListener(kl);
		
		// отмечен может быть только один склад
		model.addTableModelListener(new TableModelListener(){
			
			// bRef is set to true first, so the setValueAt calls below do not re-enter this
			// method. Every model row except the selected one (mapped to its model index) is
			// unticked, so one change leaves a single tick.
			public void tableChanged(TableModelEvent e) 
			{
			     if (!bRef)
			     {
			    	   bRef = true;
			    	   int n = 0;
				    	if (!pOne) n = 1;  
				    	
				    	for (int i=0; i<(iCount+n); i++)
				    	{
				    		if (i != Tablem.getRowSorter().convertRowIndexToModel(Tablem.getSelectedRow()))
				    			model.setValueAt(false, i, 1);
				    	}
				    	bRef = false;
			     }
			}
		});
		
		
		// The close button does nothing by default. windowClosing instead hides the dialog with
		// the cancel result -2, which lets Show return.
		JDDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		JDDialog.addWindowListener(new WindowListener(){
			public void windowActivated(WindowEvent e) {}
			public void windowClosed(WindowEvent e) {}
			public void windowClosing(WindowEvent e) 
			{
				iResInStore = -2;
				sResInStore = "";
				JDDialog.setVisible(false);
			}
			public void windowDeactivated(WindowEvent e) {}
			public void windowDeiconified(WindowEvent e) {}
			public void windowIconified(WindowEvent e) {}
			public void windowOpened(WindowEvent e) {}    		
    			});  // windowListener
		
		Caption = new JLabel(S);
	
		JDDialog.add(Caption, CC.xywh(2, 2, 5,1, CellConstraints.FILL, CellConstraints.FILL));
		JDDialog.add(Scroll, CC.xywh(2, 4, 5,1, CellConstraints.FILL, CellConstraints.FILL));
		
		JDDialog.add(BOk, CC.xywh(6,6,1,1,CellConstraints.FILL, CellConstraints.FILL));
		JDDialog.add(BCancel, CC.xywh(4,6,1,1,CellConstraints.FILL, CellConstraints.FILL));
		
		
		get_list_instore();
		
	}
	
	public int Show()
	{
		// With no stores, -1 is returned and the dialog is never shown.
		if (iCount == 0) return -1;
		
		// With one store, its id is read from the first sorted row and the dialog is not shown.
		if (iCount == 1) {
							return func.StrToInt(model.getValueAt(Tablem.getRowSorter().convertRowIndexToModel(0), 0).toString());
						 }
		
		JDDialog.setVisible(true);
		return iResInStore;
	}
	
	public String GetName()
	{
		// Follows the same single-row shortcut as Show. Otherwise it returns the name picked in
		// the dialog, or an empty string after Cancel or closing the window.
		if (iCount == 1) {return model.getValueAt(Tablem.getRowSorter().convertRowIndexToModel(0), 2).toString();}
		return sResInStore;
	}
	
	/**
	 * Clears the model and reloads it. bRef stays true throughout, so the listener does not react
	 * to the removals and additions.
	 */
	void get_list_instore() // обновление списка складов
	{
		int i = 0;
		
		bRef = true;
		
		while (model.getRowCount() > 0) model.removeRow(0);
			
		// When pOne is false, a "Все" row with id -1 goes first, so each database row sits one
		// model row further down.
		if (!pOne) model.addRow(new Object[] {"-1", Boolean.valueOf(false), "Все"});
		
	    try
	    {
	      rs = conn.QueryAsk("SELECT id_o, title_o FROM uaction.gf_manager_get_user_instore("+String.valueOf(iuser)+","+String.valueOf(ishop)+ ")");
	      while (rs.next())
	      {
	    	  // Each result row adds an unticked store row. i counts only these rows, not the
	    	  // "Все" row.
	    	  model.addRow(new Object[] {rs.getString(1), new Boolean(false), rs.getString(2)});  i++;
	      }
	    }
	    catch (SQLException ex)
	    {
	      // On a query error the message is logged, and iCount keeps the number of rows read so
	      // far, which may be 0.
	      log.writeErr(ex.getMessage());
	    }
	
	  iCount = i;
	  
	  bRef = false;
		
	}
	

	/**
	 * This listener is shared by the dialog, the table and both buttons. Escape hides the dialog
	 * with the cancel result -2.
	 */
	KeyListener kl = new KeyListener()
	{
				
			@Override
			public void keyPressed(KeyEvent e) 
			{
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
				{
					iResInStore = -2;
					JDDialog.setVisible(false);
				}
			
				
				
			}

			@Override
			public void keyReleased(KeyEvent arg0) {
				
			}

			@Override
			public void keyTyped(KeyEvent arg0) {
				
			}
		
	};
}

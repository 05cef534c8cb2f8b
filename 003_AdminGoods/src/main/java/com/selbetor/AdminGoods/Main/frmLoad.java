/*
 * A modal dialog that lists invoices from the database and lets the user delete one or load it
 * into the owning main window. The ready flag passed in chooses between the waiting list and the
 * saved list. The constructor copies the connection, log, desk number and user number from the
 * main frame, builds the table and buttons, fills the table through refresh and then shows itself.
 * Each action reads the hidden id in column 0 of the selected row. Loading writes many of the main
 * window's fields and closes the dialog, while a failed delete or load is logged and the list is
 * reloaded.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Dimension;
import java.awt.Rectangle;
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
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmLoad extends JDialog implements KeyListener
{
    private static final long serialVersionUID = 1L;
    /**
     * The columns follow the five result columns of the list query in refresh, and index 0 holds
     * the record id.
     */
    String  columnNames[]={"Ном.",
			   "Наименование",
			   "Дата накладной",
			   "Тип накладной",
			   "Дата создания"};
    Object[][] data={};
    
    /**
     * Cells never report as editable, so the table is read-only and its rows come only from
     * refresh.
     */
    private DefaultTableModel model = new DefaultTableModel(data,columnNames)
    {
		public boolean isCellEditable(int row, int column) 
		{
			return false;
		}
    };
    
    private JTable jTable = new JTable(model);
    private TableColumn column = null ;
    private JScrollPane JScroll;
    private JButton jBDel = new JButton();
    private JButton jBEdit = new JButton();
    private JButton jBClose = new JButton();
    
    public	ConnectDB conn;
    private	ResultSet rs = null;
    public	LogWriter log;
    /**
     * Desk and user numbers are taken from the main frame and passed into the load query and the
     * addinfo lookups.
     */
    private int num=0;
    private int user=0;
    /**
     * True selects the waiting list and false the saved list. The flag changes the title, the
     * query argument, whether the fifth column is shown and the success message.
     */
    private boolean bready=true;
    private boolean bhaslocal=true;
	
	public frmLoad(final frmMain Main,boolean b_ready) 
	{
		// The dialog is modal, so setVisible at the end of the constructor blocks the caller until
		// dispose.
		super(Main,"Список накладных в ожидании",true);
		Dimension DlgSize = new Dimension(550,509);
		conn = Main.conn;
		log = Main.log;
		num = Main.iDeskNum;
		user = Main.iUserNum;
		bhaslocal=Main.ShopNum.hasLocal();

		bready=b_ready;

		
		if(!bready)
			setTitle("Список сохраненных накладных");

		getContentPane().setLayout(null);
		setSize(DlgSize);
		// This centres the dialog on the main frame: a frame at x=100 with width 1000 gives
		// 100+500-275=325.
		setLocation(Main.getX()+(Main.getWidth()/2)-((int)DlgSize.getWidth()/2),
					Main.getY()+(Main.getHeight()/2)-((int)DlgSize.getHeight()/2));

		setResizable(false);
		
		this.addKeyListener(this);
	
		jBDel.setText("Удалить");
		jBDel.setBounds(new Rectangle(110, 446, 100, 25));
		jBDel.addActionListener(new ActionListener() 
		{
            public void actionPerformed(ActionEvent e) 
            {
                if(jTable.getSelectedRow() <0)
                    JOptionPane.showMessageDialog(null, "Не выбрана накладная из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                else 
                {
                    // The prompt shows column 1 (the name), but the delete uses column 0 (the id).
                    // convertRowIndexToModel is needed because the automatic row sorter can
                    // reorder the view rows. A result of 0 means YES.
                    int out = JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите удалить накладную № '"+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),1)+"' ?",  "Подтверждение", JOptionPane.YES_NO_OPTION);
                    if (out == 0) 
                    {
                        try 
                        {
                            conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_line_del("+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),0)+")");
                            JOptionPane.showMessageDialog(null, "Накладная успешно удалена.", "", JOptionPane.PLAIN_MESSAGE);
                        } 
                        catch (SQLException ex) 
                        { 
                            // A failure is only logged and no message is shown. The list is still
                            // reloaded afterwards.
                            log.writeOp(ex.getMessage());
                        }
                    refresh();
                    }
                }
            }
		});

		jBDel.addKeyListener(this);

		jBEdit.setText("Открыть");
		jBEdit.setBounds(new Rectangle(10, 446, 100, 25));
		jBEdit.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) 
			  {
				// These defaults stay in place if the load query returns no rows: operation type
				// 1, and -1 for the supplier and store ids.
				long f=-1;
				int w=-1;
				int t=1;
			    if(jTable.getSelectedRow() <0)
			      {
			      JOptionPane.showMessageDialog(null, "Не выбрана накладная из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE); 
			      }
			    else if (JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите открыть накладную? \nТекущая накладная будет потеряна.", "Подтверждение", JOptionPane.YES_NO_OPTION) == 0) 
			      {
				try
				  {
				  rs = conn.QueryAsk("SELECT * FROM uaction.gf_manager_do_act_line_load("+num+","+user+","+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),0)+", true)");
				  // If the query returns several rows, the last row's values are the ones used.
				  while(rs.next())
				    {
				    Main.IName.setText(rs.getString(5));
				    Main.Spinner.setValue(rs.getString(4));
				    t=rs.getInt(1);
				    f=rs.getLong(3);
				    w=rs.getInt(2);
				    }
				  System.out.println(f);
				  // This selects the supplier combo entry whose id equals f. With no match the
				  // current selection stays.
				  for(int i=0;i<Main.imasSupplier.length;i++)
				    {
				    if(Main.imasSupplier[i]==f)
				      {
				      Main.IFrom.setSelectedIndex(i);
				      }
				    }
				  for(int i=0;i<Main.imasStore.length;i++)
				  {
					  // A null entry ends the store list, and entries after it are not checked.
					  if(Main.imasStore[i]==null)
						  break;
				
				    if(Main.imasStore[i]==w)
				      {
				      Main.IWho.setSelectedIndex(i);
				      }
				    }
				  // Both the type and subtype combo indexes are derived from the operation id t.
				  // The subtype also depends on whether the shop has local mode.
				  Main.IType.setSelectedIndex(localfunc.GetTypeFromIdOp(t));
				  Main.ISybType.setSelectedIndex(localfunc.GetSybTypeFromIdOp(t,bhaslocal));
				  // For operation ids 13, 14, 17 and 23, when the matching config flag is "1", the
				  // name field is locked and replaced with the number from get_outnum.
				  if(t==13 && Main.localConf.bConf[45].equals("1"))
				  {
					Main.IName.setEditable(false);
					Main.IName.setText(Main.get_outnum(13));
				  }
				  if(t==14 && Main.localConf.bConf[118].equals("1"))
				  {
					Main.IName.setEditable(false);
					Main.IName.setText(Main.get_outnum(14));
				  }
				  if(t==17 && Main.localConf.bConf[62].equals("1"))
				  {
					Main.IName.setEditable(false);
					Main.IName.setText(Main.get_outnum(17));
				  }
				  if(t==23 && Main.localConf.bConf[136].equals("1"))
				  {
					Main.IName.setEditable(false);
					Main.IName.setText(Main.get_outnum(23));
				  }				  
				  // Three lookups in addinfo for this desk use typ 4. Subtyp 10 fills ISNT and
				  // subtyp 12 fills the order number, each cleared when absent. Whether subtyp 11
				  // is present sets bOperationFromUpDisable.
				  rs = conn.QueryAsk("SELECT tvalue FROM uaction.gd_manager_addinfo WHERE id_desk="+num+" AND typ=4 AND subtyp=10 LIMIT 1");
				  if(rs.next())
				    Main.ISNT.setText(rs.getString(1));
				  else
					Main.ISNT.setText("");
				  rs = conn.QueryAsk("SELECT tvalue FROM uaction.gd_manager_addinfo WHERE id_desk="+num+" AND typ=4 AND subtyp=12 LIMIT 1");
				  if(rs.next())
				   Main.IOrderNum.setText(rs.getString(1));
				  else
					  Main.IOrderNum.setText("");
				  rs = conn.QueryAsk("SELECT tvalue FROM uaction.gd_manager_addinfo WHERE id_desk="+num+" AND typ=4 AND subtyp=11 LIMIT 1");
				  if(rs.next())
				    Main.bOperationFromUpDisable=true;
				  else
				    Main.bOperationFromUpDisable=false;
				  // This is cleared so the main window treats the freshly loaded invoice as
				  // unchanged.
				  Main.bOperationChange=false;
				  if(bready)
					  JOptionPane.showMessageDialog(null,"Накладная успешно загружена на текущее рабочее место \nи удалена из списка на ожидание.","",JOptionPane.INFORMATION_MESSAGE);
				  else
					  JOptionPane.showMessageDialog(null,"Накладная успешно загружена на текущее рабочее место \nи удалена из списка сохраненных.","",JOptionPane.INFORMATION_MESSAGE);
				  dispose();
				} catch (SQLException ex) 
				  {
				   // The message is shown only if it is longer than seven characters, with its
				   // first seven dropped. It is always logged.
				   if(ex.getMessage().length()>7)
					JOptionPane.showMessageDialog(null, ex.getMessage().substring(7), "Ошибка", JOptionPane.ERROR_MESSAGE);
				   log.writeErr(ex.getMessage());
				   refresh();
				  }
	    }
	  }
	});

		jBEdit.addKeyListener(this);

		jTable.addKeyListener(this);
		jTable.setAutoCreateRowSorter(true);
	
		jBClose.setText("Закрыть");
		jBClose.setBounds(new Rectangle(435, 446, 100, 25));
		jBClose.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) 
			  {
			    dispose();
			  }
			});
		
		jBClose.addKeyListener(this);
	
		// first column holds the record id and is hidden
		column = jTable.getColumnModel().getColumn(0);
		// Zero width on all three settings hides the id column while keeping its value in the
		// model.
		column.setMaxWidth(0); 
		column.setMinWidth(0); 
		column.setPreferredWidth(0);
	
		column = jTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(200);
		
		column = jTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(180);

		column = jTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(200);
		
		column = jTable.getColumnModel().getColumn(4);
		if(bready)
			column.setPreferredWidth(200);
		else
		{
			// In saved mode the creation date column is hidden the same way.
			column.setMaxWidth(0); 
			column.setMinWidth(0); 
			column.setPreferredWidth(0);
		}
		
		jTable.setRowSelectionAllowed(true);
		// Single selection makes both buttons act on exactly one row.
		jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	
		getContentPane().add(jBClose, null);
		getContentPane().add(jBEdit, null);
		getContentPane().add(jBDel, null);
		JScroll = new JScrollPane(jTable);
		JScroll.setBounds(new Rectangle(10, 10, 525, 425));
	
		getContentPane().add(JScroll);
		// The table is filled before setVisible, because the modal show blocks until the dialog
		// closes.
		refresh();
		setVisible(true);
	}   

	/**
	 * The listener is registered on the dialog, the table and every button, so Escape (key code
	 * 27) closes the dialog whichever of them has focus.
	 */
	public void keyPressed(KeyEvent e) 
	{
	  // Escape closes the dialog
	  if(e.getKeyCode()== 27)
	    {
	    dispose();
	    }
	}

	public void keyReleased(KeyEvent e) 
	 {
	 
	}

	public void keyTyped(KeyEvent e) 
	 {
	 
	}

	private void refresh() 
	{
		// This empties the model by removing the first row until none remain.
		while(model.getRowCount() > 0) 
		 	model.removeRow(0);
		
		try 
		 {
		  // The boolean is concatenated as the text 'true' or 'false' inside an SQL string
		  // literal.
		  rs = conn.QueryAsk("SELECT * FROM uaction.gf_manager_get_line_list('"+bready+"')");
		  while(rs.next())
		   {
		   model.addRow(new Object[] {rs.getString(1)
			          ,rs.getString(2)
				  ,rs.getString(3)
				  ,rs.getString(4)
				  ,rs.getString(5)
		   		} 
		    );
		   }
	   } catch(SQLException e) { log.writeErr(e.getMessage()); }
		// This fires a whole-table change event after filling, so the view redraws all rows.
		model.newRowsAdded(new TableModelEvent(model));
	}
}

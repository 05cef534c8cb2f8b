/*
 * Shows a modal dialog that lists goods groups from the database, each with a check box, and turns
 * the checked rows into a value string plus display text. If every row is checked the value is
 * "null"; otherwise it is an ARRAY[...] literal of the checked group ids, and the text is their
 * paths joined by commas. getVal clears and refills the table, checks the rows named in the
 * incoming value, then shows the dialog and returns newval once the dialog is hidden. The buttons
 * and Escape change the shared fields size, newval and stval, and getstval reads stval afterwards.
 */
package com.selbetor.AdminGoods.mycomp.Chooser;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.connect.ConnectDB;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class myChooseGoodsGroup extends JDialog implements KeyListener{

	private static final long serialVersionUID = 1L;

	/**
	 * Columns 2 and 3 hold the group id and path; iLenColumn hides them, and they are read only
	 * when the result is built.
	 */
	private Object [] columnNames={"Выбор","Группа","id","path"};
    private Object [] [] rowData = {};
    
    @SuppressWarnings("serial")
	private DefaultTableModel model=new DefaultTableModel(rowData,columnNames)
    {
    	// Only the check box column is editable, so the user can toggle a selection but cannot
    	// change names, ids or paths.
    	public boolean isCellEditable(int row,int col)
    	{
    		switch(col)
    		{
    			case 0:
    				return true;
    			default: return false;
    		}
    	}
    	// Reporting Boolean for column 0 makes JTable draw that column as a check box; the
    	// equals(true) and equals(false) tests in the Choose handler depend on those cells holding
    	// Boolean values.
    	public  Class<?> getColumnClass(int columnIndex)
    	{
    		switch(columnIndex)
    		{
    			case 0:
    				return Boolean.class;
    			default: return Object.class;
    		}
    	}
    };
   
    private JTable Table = new JTable(model);
    private JScrollPane Scroll=new JScrollPane(Table);
    private JButton BChoose=new JButton("Выбрать");
    private JButton BCancel=new JButton("Закрыть");
    private JButton BAll=new JButton("Все");
    private JButton BNone=new JButton("Ни одной");
    private String oldval="";
    private String newval="";
    private String stval="";
    /**
     * Widths in columnNames order; a zero makes the constructor set the min, max and preferred
     * width to 0, which hides the column.
     */
    private int [] iLenColumn={70,360,0,0};
    private TableColumn column;
    /**
     * Number of rows loaded by the last getVal call; the button loops use it as their bound.
     */
    int size=0;
    
    private ConnectDB connlocal;
    
    private ResultSet rs=null;
	
    public myChooseGoodsGroup(ConnectDB pconnlocal)
	{
    	// The dialog is application-modal with no owner, so setVisible(true) in getVal blocks the
    	// caller until the dialog is hidden.
    	super((JFrame)null,"Допустимые группы товаров",ModalityType.APPLICATION_MODAL);
    	
    	connlocal=pconnlocal;
    	
    	Dimension sdf=new Dimension(400,400);
        
    	this.setLayout(null);
        this.setSize(sdf);
        this.setLocationRelativeTo(null);
        this.addKeyListener(this);
        
        BChoose.setMargin(new Insets(1,1,1,1));
        BCancel.setMargin(new Insets(1,1,1,1));
        BNone.setMargin(new Insets(1,1,1,1));
        BAll.setMargin(new Insets(1,1,1,1));
        // Replaces the null layout set above; column 3 grows, so the table spans columns 2 to 5
        // while the buttons keep their fixed 100px cells.
        this.setLayout(new FormLayout("5px, 80px, 10px:grow(1),100px,100px,5px","5px,fill:1px:grow(1),5px, 20px, 5px, 20px, 5px"));
        
        
        // Each button also gets a key listener, so Escape closes the dialog whichever button has
        // focus.
        BChoose.addKeyListener(this);
        BCancel.addKeyListener(this);
        BNone.addKeyListener(this);
        BAll.addKeyListener(this);
        
        BNone.addActionListener(new ActionListener()
		{	
			public void actionPerformed(ActionEvent e) 
			{
				if(size>0)
				{
					for(int i=0;i<size;i++)
					{
						model.setValueAt(new Boolean(false), i, 0);
					}
				}
			}
		});
        BAll.addActionListener(new ActionListener()
		{	
			public void actionPerformed(ActionEvent e) 
			{
				if(size>0)
				{
					for(int i=0;i<size;i++)
					{
						model.setValueAt(new Boolean(true), i, 0);
					}
				}
				
			}
		});
        BChoose.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e) 
			{
        		String sqlend="";
        		String s2="";
        		int ifalse=0;
        		int itrue=0;
        		// When no rows were loaded, the result is an empty array literal with no display
        		// text.
        		if(size==0)
				{
        			newval="ARRAY[]";
	        		stval="";
	        		setVisible(false);
	        		return;
				}
				// Counts checked and unchecked rows; only ifalse decides between "all groups" and
				// an id list.
				for(int i=0;i<size;i++)
        		{
        			if(model.getValueAt(i, 0).equals(false))
        			{
        				ifalse++;
        			}
        			if(model.getValueAt(i, 0).equals(true))
        			{
        				itrue++;
        			}
        		}
        		// every group checked is stored as "null"
        		if(ifalse==0)
        		{
        			newval="null";
	        		stval="Все группы";
	        		setVisible(false);
        		}
        		else
        		{	
        			// For example, if rows with ids 3 and 7 are checked, newval becomes
        			// "ARRAY[3,7]" and stval holds their two paths joined by a comma. If no row is
        			// checked, newval becomes "ARRAY[]".
        			for(int i=0;i<size;i++)
	        		{
	        			if(model.getValueAt(i, 0).equals(true))
	        			{
	        				if(sqlend.length()>0)
	        				{
	        					sqlend=sqlend+",";
	        					s2=s2+",";
	        				}
	        				sqlend=sqlend+model.getValueAt(i, 2);
	        				s2=s2+model.getValueAt(i, 3);
	        			}
	        		}
	        		newval="ARRAY["+sqlend+"]";
	        		stval=s2;
	        		setVisible(false);
        		}
			};
        });
        // Closing leaves newval as getVal set it, so the caller gets its own value back.
        BCancel.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e) 
			{
        		setVisible(false);
			};
        });
        
        // Applies iLenColumn to each column. A hidden column also needs its max and min width set
        // to 0, or the user could drag it open again.
        for (int i=0;i<Table.getColumnCount();i++)
        {
        	column=Table.getColumnModel().getColumn(i);
        	if(iLenColumn[i]!=0)
        		column.setPreferredWidth(iLenColumn[i]);
        	else
        	{
        		column.setMaxWidth(0);
    			column.setMinWidth(0);
    			column.setPreferredWidth(0);
        	}
        }
        this.add(Scroll,new CellConstraints(2,2,4,1,CellConstraints.FILL, CellConstraints.FILL));
        this.add(BAll,new CellConstraints(4,4,1,1,CellConstraints.FILL, CellConstraints.FILL));
        this.add(BNone,new CellConstraints(5,4,1,1,CellConstraints.FILL, CellConstraints.FILL));
        this.add(BChoose,new CellConstraints(4,6,1,1,CellConstraints.FILL, CellConstraints.FILL));
        this.add(BCancel,new CellConstraints(5,6,1,1,CellConstraints.FILL, CellConstraints.FILL));
	}
    
    /**
     * newval starts equal to val, so closing the dialog or pressing Escape returns the incoming
     * value unchanged. When val is "null", every row starts checked.
     */
    public String getVal(String val,String pstval)
    {
    	oldval=val;
    	newval=val;
    	stval=pstval;
    	// Removes the rows from the previous call, so repeated calls do not duplicate groups.
    	while (model.getRowCount()>0) {
    	    model.removeRow(0);
    	}
    	size=0;
        try
        {
        	// Result columns are 1 the id, 2 the path plus title shown to the user, and 3 the path
        	// alone; rows arrive in num_o order.
        	rs=connlocal.QueryAsk("SELECT id_o, gf_get_grp_path(id_o)||' '||title_o, gf_get_grp_path(id_o) FROM gf_get_grp_list() ORDER BY num_o");
        	while(rs.next())
        	{
        		size++;
        		model.addRow(new Object[]{ val.equals("null")?new Boolean(true):new Boolean(false),rs.getString(2),rs.getString(1),rs.getString(3)});
        	}
        }
        catch (SQLException esql)
        {
        	// A failed query is only printed; the dialog still opens with whatever rows were added
        	// before the failure.
        	esql.printStackTrace();
        }
        
        if(!val.equals("null"))
        {
        	// Keeps only digits and commas and then splits, so "ARRAY[3,7]" becomes {"3","7"}, and
        	// each row whose id string matches one of them is checked.
        	String [] newpos=val.replaceAll("[^0-9,]", "").split(",");
        	for(int i=0;i<newpos.length;i++)
        	{
        		for(int j=0;j<size;j++)
        		{
        			if(newpos[i].equals(model.getValueAt(j, 2)))
        			{
        				model.setValueAt(new Boolean(true), j, 0);
        			}
        		}
        	}
        }
    	
    	this.setVisible(true);
    	return newval;
    }
    
    /**
     * Holds the text from the last choice, or the pstval given to getVal if the dialog was closed
     * without choosing.
     */
    public String getstval()
    {
    	return stval;
    }
    
	@Override
	public void keyPressed(KeyEvent e) 
	{
		// Escape hides the dialog the same way Close does, leaving newval unchanged.
		if( e.getKeyCode()==KeyEvent.VK_ESCAPE)
		{
			setVisible(false);
		}
	}
	@Override
	public void keyReleased(KeyEvent e) {
		
	}
	@Override
	public void keyTyped(KeyEvent e) {
		
	}
}

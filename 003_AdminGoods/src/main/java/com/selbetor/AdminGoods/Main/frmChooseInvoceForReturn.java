/*
 * Lets the user pick one supplier invoice of transaction type 10 from a chosen shop and store, and
 * loads its lines into the desk's manager list. The constructor first asks for the shop
 * (frmShopNum) and the store (frmInStoreNum), then builds the layout. It fills the table through
 * refreshlist and shows the modal dialog only if at least one row was found. refreshlist rebuilds
 * the rows from a query by supplier and shop, with optional stock-on-hand and article filters.
 * Pressing the choose button clears the desk's earlier action data, copies the invoice lines into
 * uaction.gd_manager_list and records the transaction and shop ids in uaction.gd_manager_addinfo.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Config;
import com.selbetor.AdminGoods.mycomp.myListChoose;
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmChooseInvoceForReturn extends JDialog implements KeyListener {

	
	private static final long serialVersionUID = 1L;
	
	private ConnectDB conn;
    private ResultSet rs=null;

    private frmLogo frmLogoLocal;
    private JDialog localdlg;
    LogWriter log;
    
	public JButton bOk = new JButton("Выбрать");
	public JButton bCancel = new JButton("Отмена");
	
    /**
     * Columns 0 and 1 hold the shop id and transaction id. oLenColumn gives them width 0, so they
     * are hidden but still read by the choose button.
     */
    private Object[] columnNames = {"Идентификатор АЗС","Идентификатор тр","Номер накладной","Дата накладной","Дата создания"};

    private Object[][] rowData = new Object[][]{};
    
    /**
     * The anonymous model makes every cell read-only, so the table serves only for selection.
     */
    private DefaultTableModel model = new DefaultTableModel(rowData, columnNames)
    {
		public boolean isCellEditable(int rowIndex, int mColIndex) {
			return false;
		}
	};

    public JTable tbl= new JTable (model);
    public JScrollPane jsp2 = new JScrollPane(tbl);    
    
    int iUserNum = -1;
    private TableColumn column=null;
    private int[] oLenColumn=new int[]{0,0,400,400,400}; 
    
    private JLabel lblfilter= new JLabel("Фильтр:");
    
    private JCheckBox cbInCount = new JCheckBox("Выводить накладные с товаром на складе.");
    
    
    private JLabel lblfilterArt= new JLabel("Выводить накладные с товаром:");
    private JTextField tffilterArt= new JTextField();
    private JButton btfilterArt = new JButton("...");
    
    
    /**
     * Both are set once in the constructor. stshop feeds the refreshlist calls, and istoreone is
     * read by the stock filter and by the stock-limited insert.
     */
    int stshop, istoreone;
    
    @Override
	public void keyPressed(KeyEvent arg0) {
		if (arg0.getKeyCode()==KeyEvent.VK_ESCAPE)
    		dispose();		
		
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
		
	}

	@Override
	public void keyTyped(KeyEvent arg0) {
		
	}    
    
	public frmChooseInvoceForReturn(final frmLogo frmL,Window fgoods, final String supplier) {

		// DOCUMENT_MODAL means setVisible(true) at the end of the constructor blocks until the
		// dialog is disposed.
		super (fgoods,"Выбор накладной для возврата", Dialog.ModalityType.DOCUMENT_MODAL);
		
		localdlg=this;
		
		// Centers the dialog over fgoods. For example, a parent at x=100 with width 1000 gives
		// 100+500-275=325.
		Dimension sizeframe=new Dimension(550,510);
		
        this.setSize(sizeframe);
        
        setLocation (
		  fgoods.getX()
		 +(int)fgoods.getWidth() /2
		 -(int)sizeframe.getWidth() /2
		 ,fgoods.getY()
		 +(int)fgoods.getHeight()/2
		 -(int)sizeframe.getHeight()/2);
        
        setResizable(true);
              
        setLayout (new FormLayout (
            "5px, 30, fill:0px:grow(1),120px,100px,20px,5px",
            "5px,fill:1px:grow(1),5px,20px,5px,20px,5px,20px,10px,20px,5px"));

        addKeyListener(this);
        
        frmLogoLocal=frmL;
		
        conn=frmL.conn;
		log=frmL.log;

		// ShowOne returns -1 when no shop is chosen. The constructor then returns before any
		// layout is built, so the dialog is never shown.
		stshop=(new frmShopNum(frmL, this, false, true)).ShowOne(-1);

        if (stshop==-1) return;
        
        istoreone=new frmInStoreNum(
				frmL,
				fgoods,
				stshop,
				true,
				"Выберите склад").Show();
        
        // frmInStoreNum.Show() returning -2 is treated as no store chosen and also ends
        // construction without showing the dialog.
        if (istoreone==-2) return;

		bOk.setMargin(new Insets(1,1,1,1));
		bOk.setIcon(Config.icon_ok);
		bCancel.setMargin(new Insets(1,1,1,1));
		bCancel.setIcon(Config.icon_cancel);
		

		
        // Runs through all five columns so the hidden id columns are collapsed before any rows
        // arrive.
        for (int i=0;i<5;i++)
    		vSetLenght(i);

        bCancel.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {								
	    		dispose();			
	    	}
	    });	
        
        bOk.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		
	    		// The query below takes the shop and transaction ids from the selected row, so a
	    		// selection is required.
	    		if (tbl.getSelectedRow()<0) {
	    			
	    			JOptionPane.showMessageDialog(
	    					null, "Не выбрана накладная.", "Ошибка", JOptionPane.ERROR_MESSAGE);
	    			return;
	    		}
	    		    		
	    	    try {	
	    	    	 
					// Clears all action data for this desk first, so the inserts below start from
					// an empty manager list.
					conn.ExecAsk(
							"SELECT * FROM uaction.gf_manager_do_act_del_all('" +
							
						   frmL.iDeskNum +
						   
						   "')");

					// With config flag 120 set to "1", only goods still in the chosen store are
					// copied, and the sums are scaled to the remaining amount. Otherwise every
					// invoice line is copied with its full quantity and unscaled sums. In both
					// branches, rows get pos from row_number() and sell_price from the highest
					// gd_count price for the article.
					if (frmLogoLocal.localConf.bConf[120].equals("1")){
										
						 // m2 adds up the stock in istoreone that came from this transaction.
						 // Stock linked to it through gj_log_a rows with typ 0, sybtyp 3 and 4
						 // also counts, but only when both rows are present. purc_summ and tax are
						 // scaled by m2.count/d.quantity and rounded to 2 places: 10 units
						 // invoiced for 100.00 with 4 left gives 40.00. Articles with no stock
						 // left or a zero quantity are dropped.
						 conn.Exec("INSERT INTO uaction.gd_manager_list "+
				                    "(id_desk, pos, id_list, count, purc_price, purc_summ, sell_price, tax, timemod)"+
				                 "(SELECT "+ frmL.iDeskNum+", "+
				                 					"row_number() OVER (PARTITION BY 1),"+
				                 					"d.id_list, max(m2.count), max(d.purc_price), round(max(d.purc_summ*m2.count/d.quantity),2), max(pr.price), round(max(d.tax*m2.count/d.quantity),2), now() " +
				                 					"  FROM (SELECT id_list, sum(abs(quantity)) as quantity, max(purc_price) as purc_price, "+
				                 					" max(purc_summ) as purc_summ, "+
				                 					" max(tax) as tax "+
				                 					" FROM gj_log_d "+
				                 					" WHERE id_shop="+ model.getValueAt(tbl.getSelectedRow(),0) +
				                     				" AND id_tranz="+ model.getValueAt(tbl.getSelectedRow(),1) +
				                     				" GROUP BY id_list"+
				                     				") as d, "+
				                     			"(SELECT id_list, max(price) as price FROM gd_count GROUP BY id_list) as pr, "+
				                     			"(SELECT gd_count.id_list, sum(gd_count.count) as count "+
				                     			  "   FROM gd_count "+
				                     			  "LEFT JOIN gj_log_a as a1 ON a1.id_shop="+model.getValueAt(tbl.getSelectedRow(),0)+
				                     					" AND gd_count.id_tranz_income=a1.id_tranz"+ 
				                     					" AND gd_count.id_list=a1.id_list"+
				                     					" AND gd_count.num_income=a1.num"+
				                     					" AND a1.typ=0"+
				                     					" AND a1.sybtyp=3 "+
                 					 "                 LEFT JOIN gj_log_a as a2 ON a2.id_shop="+model.getValueAt(tbl.getSelectedRow(),0)+
 												 		" AND gd_count.id_tranz_income=a2.id_tranz"+
 												 		" AND gd_count.id_list=a2.id_list"+
 												 		" AND gd_count.num_income=a2.num"+
 												 		" AND a2.typ=0"+
 												 		" AND a2.sybtyp=4 "+
                     			  "  WHERE (gd_count.id_tranz_income="+model.getValueAt(tbl.getSelectedRow(),1)+" OR "+
                     				 "(a1.value IS NOT NULL AND a2.value IS NOT NULL AND a1.value="+model.getValueAt(tbl.getSelectedRow(),1)+")"+
                     			 	 " ) "+ 	 			 	
	                  			  "AND gd_count.id_instore="+istoreone+
	                     			  " GROUP BY gd_count.id_list"+
                					") as m2 "+
                					
                				 " WHERE d.id_list=pr.id_list AND d.id_list=m2.id_list AND m2.count>0 and d.quantity>0 "+ 
                				 "GROUP BY d.id_list)");		 																			
					  					
					}else conn.Exec("INSERT INTO uaction.gd_manager_list "+
			                    "(id_desk, pos, id_list, count, purc_price, purc_summ, sell_price, tax, timemod)"+
			                 "(SELECT "+ frmL.iDeskNum+", "+
			                 					"row_number() OVER (PARTITION BY 1),"+
			                 					" d.id_list, max(d.quantity), max(d.purc_price), max(d.purc_summ), max(pr.price), max(d.tax), now() " +
			                 					"  FROM (SELECT id_list, sum(abs(quantity)) as quantity, max(purc_price) as purc_price, "+
			                 					" max(purc_summ) as purc_summ, "+
			                 					" max(tax) as tax "+
			                 					" FROM gj_log_d "+
			                 					" WHERE id_shop="+ model.getValueAt(tbl.getSelectedRow(),0) +
			                     				" AND id_tranz="+ model.getValueAt(tbl.getSelectedRow(),1) +
			                     				" GROUP BY id_list"+
			                     				") as d, "+
			                     			"(SELECT id_list, max(price) as price FROM gd_count GROUP BY id_list) as pr"+
			                 				 " WHERE d.id_list=pr.id_list "+ 
			                				 " GROUP BY d.id_list)");

	    	    	 
					// Removes any earlier typ 3 entries for this desk (subtypes 1 to 4) before the
					// chosen invoice's ids are written.
					conn.Exec("DELETE FROM uaction.gd_manager_addinfo "+
						   "WHERE id_desk="+frmL.iDeskNum+" AND typ=3 AND subtyp IN (1,2,3,4) ");
					
					// Subtype 1 stores the transaction id taken from hidden column 1.
					conn.Exec("INSERT INTO uaction.gd_manager_addinfo("+
							   " id_desk, typ, subtyp, value, tvalue)"+							   
							  " VALUES ("+frmL.iDeskNum+", 3, 1, '"+
							  model.getValueAt(tbl.getSelectedRow(),1)+
							  "' , null)");
					
					// Subtype 2 stores the shop id taken from hidden column 0.
					conn.Exec("INSERT INTO uaction.gd_manager_addinfo("+
						   " id_desk, typ, subtyp, value, tvalue)"+							   
						  " VALUES ("+frmL.iDeskNum+", 3, 2, '"+
						  model.getValueAt(tbl.getSelectedRow(),0)+
						  "' , null)");					

				} catch (SQLException e1) {
					// On any SQL error the message is logged and shown, and the dialog stays open
					// so the user can retry or cancel.
					log.writeOp(e1.getMessage());
					JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
					return;
				}	
	    		dispose();			
	    	}
	    });	
       
        
        // The stock filter starts on, so the first list shows only invoices that still have goods
        // in the chosen store.
        cbInCount.setSelected(true);
        
        btfilterArt.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		// The article returned by myListChoose goes into the filter field, and the list is
	    		// rebuilt with it.
	    		myListChoose mlc = new myListChoose(frmL,localdlg);
	    		tffilterArt.setText(mlc.getOneArt());
	    		refreshlist(frmL,supplier,stshop);	    		
	    	}	    	
	    });	
        
        tffilterArt.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		refreshlist(frmL,supplier,stshop);		    		
	    	}	    	
	    });	
                
        cbInCount.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		refreshlist(frmL,supplier,stshop);		    		
	    	}	    	
	    });	
        
        
        add(jsp2, new CellConstraints (2,2,5,1,CellConstraints.FILL, CellConstraints.FILL));
        add(lblfilter, new CellConstraints (2,4,5,1,CellConstraints.FILL, CellConstraints.FILL));
        add(cbInCount, new CellConstraints (3,6,5,1,CellConstraints.FILL, CellConstraints.FILL));
        add(lblfilterArt, new CellConstraints (3,8,1,1,CellConstraints.FILL, CellConstraints.FILL));
        add(tffilterArt, new CellConstraints (4,8,2,1,CellConstraints.FILL, CellConstraints.FILL));
        add(btfilterArt, new CellConstraints (6,8,1,1,CellConstraints.FILL, CellConstraints.FILL));        
        
        add(bOk, new CellConstraints(4,10,1,1,CellConstraints.FILL,CellConstraints.FILL));
		add(bCancel, new CellConstraints(5,10,2,1,CellConstraints.FILL,CellConstraints.FILL));
		
		
		refreshlist(frmL,supplier,stshop);        
		
		// If no invoice matches, the constructor returns before setVisible, so the user never sees
		// the dialog.
		if (model.getRowCount()==0) return;
		
        tbl.setRowSelectionAllowed(true);
        tbl.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
		this.setVisible(true);

	}
	
	/**
	 * A width of 0 in oLenColumn pins a column at zero width. Any other value makes it resizable,
	 * at least 15 pixels, with that preferred width.
	 */
	private void vSetLenght(int i){
		
		  column  =tbl.getColumnModel().getColumn(i);
		  if (oLenColumn[i]==0){
			  
			  column.setMaxWidth(0);
			  column.setMinWidth(0);
			  column.setPreferredWidth(0);
		  }
		  else 
		  {
			  column.setMaxWidth(Integer.MAX_VALUE);
			  column.setMinWidth(15);
			  column.setPreferredWidth(oLenColumn[i]);					  
		  }
		
	}
	
    private void refreshlist(frmLogo fgoods, String Numsup, int stshop){	
    	
    	String lft1="";
    	
    	// The article text is converted by TO_NUMBER with quotes doubled. It applies to gd_count
    	// only when the stock filter is on, because lft1 is used only inside lft.
    	lft1= tffilterArt.getText().length()>0?" AND gd_count.id_list=TO_NUMBER('"+tffilterArt.getText().replace("'", "''")+"','9999999999999') ":" ";
    	
    	// With the stock filter on, rows need stock above 0 in istoreone from this transaction.
    	// The check a.t=true also requires the database's current shop to equal stshop, so for any
    	// other shop the list stays empty.
    	String lft = cbInCount.isSelected()?" AND a.t=true AND sj_tranz.trannum=gd_count.id_tranz_income AND gd_count.count>0 AND gd_count.id_instore="+istoreone+" "+lft1:" ";
    	
    	// gj_log_d is joined only when an article is given, so that lftArt can filter invoices on
    	// their lines.
    	String lftJoin = tffilterArt.getText().length()>0?" LEFT JOIN gj_log_d ON sj_tranz.id_shop=gj_log_d.id_shop AND sj_tranz.trannum=gj_log_d.id_tranz  ":" ";
    	
    	String lftArt = tffilterArt.getText().length()>0?" AND gj_log_d.id_list=TO_NUMBER('"+tffilterArt.getText().replace("'", "''")+"','9999999999999') ":" ";
    			
    	
		// DISTINCT removes the duplicates produced by the gd_count and gj_log_d joins, leaving one
		// row per invoice. Numsup is placed into the query unquoted, so it must be numeric text.
		String qr="WITH a AS "+
					"(SELECT sf_get_cur_id_shop()="+ stshop+" as t) "+
					"SELECT DISTINCT sj_tranz.id_shop, sj_tranz.trannum, "+
					"       gj_log_m.document_num, "+
					"       TO_CHAR(gj_log_m.document_date,'DD/MM/YYYY'), "+
					"       TO_CHAR(sj_tranz.timebeg,'DD/MM/YYYY') "+
					"  FROM sj_tranz "+lftJoin+
					", gj_log_m, a "+(cbInCount.isSelected()?" , gd_count ":" ")+
					" WHERE sj_tranz.id_shop=gj_log_m.id_shop "+
					"AND sj_tranz.trannum=gj_log_m.id_tranz "+ lft+ lftArt+
					"       AND sj_tranz.trantyp=10"+
					" AND sj_tranz.id_shop="+stshop+
					" AND gj_log_m.id_supplier="+Numsup+
					" ORDER BY sj_tranz.trannum";
				
		tbl.clearSelection();
						   
		    // Rows are removed one at a time until the model is empty before the new result is
		    // added.
		    while (model.getRowCount()>0)
		       model.removeRow(0);
    	
			try {
				
				rs=conn.QueryAsk(qr);
						  
				    while (rs.next()){	    	

					   model.addRow(new Object[] {
						rs.getString(1),rs.getString(2),rs.getString(3),rs.getString(4),rs.getString(5)
					   });
					  
				    }
				    	       
			       
			       // The event is fired inside the try after loading and again after the try, so
			       // the table is notified even when the query fails.
			       model.newRowsAdded(
					   new TableModelEvent (
				       model));				
			} catch (SQLException e1) {
				log.writeErr(e1.getMessage());
			}
	       
	       model.newRowsAdded(
			   new TableModelEvent (
		       model));		
		
	}
  	
}

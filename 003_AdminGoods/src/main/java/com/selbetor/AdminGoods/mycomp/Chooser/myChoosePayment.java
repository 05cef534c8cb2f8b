/*
 * Lets the user tick payment codes loaded from the database and turns the ticks into a filter
 * value. The constructor reads every code and its label into a grid of label and checkbox rows,
 * and it wires up the buttons. A caller passes the current value to getVal, which restores the
 * ticks and shows the modal dialog. When the dialog is hidden, getVal returns newval, and the
 * caller reads the matching display text from getstval. The value is either "null", meaning no
 * restriction, or an ARRAY list of codes.
 */
package com.selbetor.AdminGoods.mycomp.Chooser;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.connect.ConnectDB;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class myChoosePayment extends JDialog implements KeyListener {
	private static final long serialVersionUID = 1L;
	private JPanel plist = new JPanel();
	/**
	 * One checkbox per loaded row, in query order, filled from index 0 up to size.
	 */
	private myJCheckBox cb[];
	private JScrollPane Scroll = new JScrollPane(plist);
	private JButton BChoose=new JButton("Выбрать");
	private JButton BCancel=new JButton("Закрыть");
	private JButton BAll=new JButton("Все");
	private JButton BNone=new JButton("Ни одного");
	private String oldval = "";
	private String newval = "";
	/**
	 * Display text for the current choice, which getstval returns after the dialog closes.
	 */
	private String stval = "";
	/**
	 * Number of loaded codes. It stays 0 when the query returns nothing or fails, and every loop
	 * over cb is bounded by it, so cb is never touched in that case.
	 */
	int size = 0;
	private ResultSet rs = null;
    @Override
    public void keyPressed(KeyEvent e) {
        // Escape closes the dialog the same way Close does, leaving newval as getVal preset it.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) setVisible(false);
    }
    @Override
    public void keyReleased(KeyEvent e) {
    }
    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Checkbox that remembers the payment code of its row, read back through getel.
     */
    class myJCheckBox extends JCheckBox{
		private int elid=0;
		private myJCheckBox(int elid, String txt){
			super(txt);
			this.elid=elid;
		}
		private int getel(){
			return elid;
		}
	}

	public myChoosePayment(ConnectDB db){
		super(null,"Виды оплат",Dialog.ModalityType.APPLICATION_MODAL);
		Dimension mysize = new Dimension(400, 400);
        setLayout(null);
		this.setSize(mysize);
        this.setLocationRelativeTo(null);
        this.addKeyListener(this);
		BChoose.setMargin( new Insets(1,1,1,1));
		BCancel.setMargin( new Insets(1,1,1,1));
		BAll.setMargin( new Insets(1,1,1,1));
		BNone.setMargin( new Insets(1,1,1,1));
		setLayout(new FormLayout(
			"5px, 80px, 10px:grow(1),100px,100px,5px",
			"5px,fill:1px:grow(1),5px, 20px, 5px, 20px, 5px"
		));
		BChoose.addKeyListener(this);
		BCancel.addKeyListener(this);
		BAll.addKeyListener(this);
		BNone.addKeyListener(this);
		BAll.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
					if (size>0)
						for (int i = 0; i < size; i++)
							cb[i].setSelected(true);
				}
		});
		BNone.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if (size>0)
					for (int i = 0; i < size; i++) 
						cb[i].setSelected(false);
			}
		});
        BChoose.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            	int zerroSelect = 0;
            	int selTrue = 0;
            	// With no codes loaded there is nothing to filter on, so the choice falls back to
            	// all types.
            	if (size==0){
            		newval = "null";
        			stval = "Все виды оплат";
        			setVisible(false);
        			return;
            	}
            	for (int i = 0; i < size; i++){
            		if (cb[i].isSelected()==false) {
            			zerroSelect++;
            		}
            		if (cb[i].isSelected()==true) {
            			selTrue++;
            		}
            	}
            	// All ticked and none ticked both mean no restriction, so "null" is returned
            	// instead of a list of every code.
            	if (zerroSelect==0 || selTrue==0) {
            		newval = "null";
           			stval = "Все виды оплат";
           			setVisible(false);
           			return;
            	}
            	newval = "";
            	stval = "";
            	// Joins the ticked codes in load order, so codes 2 and 5 ticked give "2,5" in both
            	// strings.
            	for (int i = 0; i < size; i++) {
        			if (cb[i].isSelected()) {
            			if (newval.length() > 0) {
            				newval += ",";
            				stval += ",";
            			}
            			newval += String.valueOf(cb[i].getel());
            			stval += String.valueOf(cb[i].getel());
            		}
            	}
            	// Wraps the list as an array literal, giving "ARRAY[2,5]", while stval stays
            	// "2,5".
            	newval = "ARRAY["+newval+"]";	
            	setVisible(false);
            }
        });
        BCancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            	setVisible(false);
            }
        });
        try {
        	// Column 1 is the code kept in the checkbox and column 2 is the label shown as
        	// "(code)title", ordered by code.
        	rs = db.QueryAsk("SELECT sd_payments.paycod, '('||sd_payments.paycod||')'||title FROM sd_payments, sd_payments_merge WHERE sd_payments.paycod=sd_payments_merge.paycod ORDER BY sd_payments.paycod");
	        // Counts the rows by jumping to the last one and reading its number, then rewinds so
	        // the loop starts at the first row.
	        if (rs.next()){
	        	rs.last();
	        	size = rs.getRow();
	        	rs.beforeFirst();
	        	cb = new myJCheckBox[size + 1];
				// One grid row per code, with the label on the left and its checkbox on the right.
				plist.setLayout(new GridLayout(size,2));
	    		int i = 0;
	        	while (rs.next()) {
	        		plist.add(new JLabel(String.valueOf(rs.getString(2))));
	        		cb[i] = new myJCheckBox(rs.getInt(1),"");
	        		plist.add(cb[i++]);
	        	}
	        }
        } catch (SQLException e) {
        	e.printStackTrace();
        }
		// The list spans columns 2 to 5 of the growing row, and All and None sit above Choose and
		// Close in the two 100px columns.
		add(Scroll, new CellConstraints(2,2,4,1,CellConstraints.FILL,CellConstraints.FILL));
		add(BChoose,new CellConstraints(4,6,1,1,CellConstraints.FILL,CellConstraints.FILL));
		add(BCancel,new CellConstraints(5,6,1,1,CellConstraints.FILL,CellConstraints.FILL));
		add(BAll,new CellConstraints(4,4,1,1,CellConstraints.FILL,CellConstraints.FILL));
		add(BNone,new CellConstraints(5,4,1,1,CellConstraints.FILL,CellConstraints.FILL));
	}
	/**
	 * Close or Escape return oldval unchanged, because newval is preset to it before the dialog
	 * opens.
	 */
	public String getVal(String oldval, String stval) {
		this.oldval = oldval;
		this.newval = oldval;
		this.stval = stval;
		// Clears every tick first so that ticks from the previous call do not carry over.
		for (int i = 0; i < size; i++) cb[i].setSelected(false);
		if (oldval.equals("null"))
			for (int i = 0; i < size; i++) cb[i].setSelected(true);
		else {
	        // Keeps only digits and commas, so "ARRAY[2,5]" becomes "2,5" and each piece is parsed
	        // as a code. A piece that fails to parse keeps 0 in ids.
	        oldval = oldval.replaceAll("[^0-9,]", "");
	        String arr[] = oldval.split(",");
	        int ids[] = new int[arr.length];
	        for (int i = 0; i < arr.length; i++) {
	            try {
	                ids[i] = Integer.parseInt(arr[i]);
	            } catch (NumberFormatException ex) {
	            }
	        }
			for (int i = 0; i < ids.length; i++)
				for (int j = 0; j < size; j++)
					if (ids[i] == cb[j].getel())
						cb[j].setSelected(true);
		}
		// Blocks here because the dialog is application modal, and returns only after a button or
		// Escape hides it.
		this.setVisible(true);
		return newval;
	}
	public String getstval() {
		return stval;
	}
}

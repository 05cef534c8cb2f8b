/*
 * Lets the user pick payment types in a modal dialog built as a grid of labels and checkboxes,
 * where each checkbox carries a numeric payment code. The constructor queries the payments once,
 * counts them into size, and sizes the checkbox array and the grid from that count. getVal takes
 * the previous value in SQL array-literal form plus its text, checks the matching boxes, blocks
 * while the dialog is shown and returns the new value; getstval gives the text. Choose returns
 * "null" with the text "Все виды оплат" when the list is empty or when all or none are checked,
 * and otherwise returns "ARRAY[...]" of the checked codes.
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
	 * Filled by the constructor, with indices 0 to size-1 in use; it stays null when the query
	 * returns no rows, but size is then 0, so no loop touches it.
	 */
	private myJCheckBox cb[];
	private JScrollPane Scroll = new JScrollPane(plist);
	private JButton BChoose = new JButton("Выбрать");
	private JButton BCancel = new JButton("Закрыть");
	private JButton BAll = new JButton("Все");
	private JButton BNone = new JButton("Ни одного");
	private String oldval = "";
	private String newval = "";
	private String stval = "";
	int size = 0;
	private ResultSet rs = null;
	
	/**
	 * Escape hides the dialog and so ends the modal wait in getVal.
	 */
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()){
			case KeyEvent.VK_ESCAPE: {
				setVisible(false);
				break;
			}
		}
		
	}

	public void keyReleased(KeyEvent e) {}

	public void keyTyped(KeyEvent e) {}
	
	
	public myChoosePayment(ConnectDB conndb) {
		// With a null owner and APPLICATION_MODAL, setVisible(true) blocks the caller until the
		// dialog is hidden.
		super((Dialog)null,"Виды оплат",ModalityType.APPLICATION_MODAL);
		
		Dimension d = new Dimension(400,400); 
		setLayout(null);
		setSize(d);
        setLocationRelativeTo(null);
        addKeyListener(this);
        
        BChoose.setMargin(new Insets(1,1,1,1));
        BCancel.setMargin(new Insets(1,1,1,1));
        BAll.setMargin(new Insets(1,1,1,1));
        BNone.setMargin(new Insets(1,1,1,1));
        
        setLayout(new FormLayout("5px, 80px, 10px:grow(1),100px,100px,5px","5px,fill:1px:grow(1),5px, 20px, 5px, 20px, 5px"));

		BChoose.addKeyListener(this);
		BCancel.addKeyListener(this);
		BAll.addKeyListener(this);
		BNone.addKeyListener(this);

		BAll.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(size > 0){
					for(int i = 0; i < size; i++){
						cb[i].setSelected(true);
					}
				}
			}
		});

		BNone.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				if(size > 0){
					for(int i = 0; i < size; i++){
						cb[i].setSelected(false);
					}
				}
			}
		});
		
		BChoose.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent e) {
				int uncheck = 0;
				int check = 0;
				
				if (size == 0) {
					// An empty list is treated as no restriction.
					newval = "null";
					stval = "Все виды оплат";
                    setVisible(false);
                    return;
				} else {
					for(int i = 0; i < size; i++){
						if(!cb[i].isSelected()){
							uncheck++;
						}
						if(cb[i].isSelected()){
							check++;
						}
					}
					
					// all or none checked means no restriction
					if(uncheck == 0 || check == 0){
						newval = "null";
						stval = "Все виды оплат";
						setVisible(false);
                    return;
					}
					
					// Example: codes 1, 2 and 5, with 2 and 5 checked, give newval "ARRAY[2,5]"
					// and stval "2,5".
					String vs = "";
					String vn = "";
					for (int i = 0; i < size; i++) {
						if (cb[i].isSelected()) {
							if (vs.length() > 0) {
								vs = vs + ",";
								vn = vn + ",";
							}
							vs = vs + String.valueOf(cb[i].getel());
							vn = vn + String.valueOf(cb[i].getel());
						}
					}
					newval = "ARRAY["+vs+"]";
					stval = vn;
					setVisible(false);
                    return;
				}
			}
		});
		
		BCancel.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				return;
			}
		});

		try {
			rs = conndb.QueryAsk("SELECT sd_payments.paycod, '('||sd_payments.paycod||') '||title FROM sd_payments, sd_payments_merge WHERE sd_payments.paycod=sd_payments_merge.paycod ORDER BY sd_payments.paycod");
			// The first next() leaves size at 0 for an empty result; last/getRow count the rows
			// and beforeFirst rewinds, which needs a scrollable result set, otherwise the
			// SQLException is caught and printed.
			if (rs.next()) {
				rs.last();
				size = rs.getRow();
				rs.beforeFirst();
				
				cb = new myJCheckBox[size+1];
				// The grid has one row per payment and two columns, so each label is followed by
				// its checkbox, matching the order in which they are added.
				plist.setLayout(new GridLayout(size,2));
				for (int j = 0; rs.next(); j++) {
					// The label shows the "(code) title" text built by the query.
					plist.add(new JLabel(String.valueOf(rs.getString(2))));
					cb[j] = new myJCheckBox(rs.getInt(1), "");
					plist.add(cb[j]);
				}
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		
        add(Scroll,new CellConstraints(2, 2, 4,  1, CellConstraints.FILL, CellConstraints.FILL));
        add(BChoose,new CellConstraints(4, 6, 1,  1, CellConstraints.FILL, CellConstraints.FILL));
        add(BCancel,new CellConstraints(5, 6, 1,  1, CellConstraints.FILL, CellConstraints.FILL));
        add(BAll,new CellConstraints(4, 4, 1,  1, CellConstraints.FILL, CellConstraints.FILL));
        add(BNone,new CellConstraints(5, 4, 1,  1, CellConstraints.FILL, CellConstraints.FILL));
		
	}

	public String getVal(String VA, String TA) {
		oldval = VA;
		newval = VA;
		stval = TA;
		// Every box is cleared first, so only the previous value decides what starts checked.
		for(int i =0; i < size; i++){
			cb[i].setSelected(false);
		}
		if(VA.equals("null")){
			for(int i =0; i < size; i++){
				cb[i].setSelected(true);
			}
		}else{
			// Digits and commas are kept, so "ARRAY[2,5]" becomes [2,5]; the codes are then
			// matched as integers against each checkbox's code.
			String[] newv = VA.replaceAll("[^0-9,]", "").split(",");
			
			int[] a = new int[newv.length];
			for (int i = 0; i < newv.length; i++) {
				try {
					// An entry that fails to parse is left as 0 in a.
					a[i] = Integer.parseInt(newv[i]);
				} catch (NumberFormatException nfe) {};
			}
			
			for(int i = 0; i < a.length; i++){
				for(int j = 0; j < size; j++){
					if(a[i] == cb[j].getel()){
						cb[j].setSelected(true);
					}
				}
			}	
		}

        // Blocks here until a button or Escape hides the dialog.
        setVisible(true);
		return newval;
	}
	
	/**
	 * Meaningful only after getVal returns; it is TA if the dialog was closed without Choose.
	 */
	public String getstval(){
		return stval;
	}

	/**
	 * A checkbox that carries its payment code; it is created with empty text because the label
	 * beside it shows the name.
	 */
	class myJCheckBox extends JCheckBox {
		private int elid = 0;
		
		private myJCheckBox(int el, String text) {
			super(text);
			this.elid = el;
		}
		
		private int getel(){
			return this.elid;
		}
		
	}
	
}

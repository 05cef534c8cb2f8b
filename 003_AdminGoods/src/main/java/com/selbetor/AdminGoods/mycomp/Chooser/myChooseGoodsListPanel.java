/*
 * A read-only text field with a "..." button that holds a fuel and goods list both as an SQL array
 * literal and as its plain comma form; the button opens a myChooseGoodsList dialog, and the field
 * shows the plain form.
 */
package com.selbetor.AdminGoods.mycomp.Chooser;

import com.selbetor.connect.ConnectDB;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class myChooseGoodsListPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JButton btn = new JButton("...");
	private JTextField field = new JTextField("");
	private String val = "ARRAY[]";
	private String stval="";
	private myChooseGoodsList chdisc;

	public myChooseGoodsListPanel(ConnectDB db, int imode) {
		super();
		this.setLayout(new BorderLayout());
		// One dialog is built up front and reused for every click; imode is passed through to it.
		chdisc = new myChooseGoodsList(db,imode);
		
		field.setEditable(false);
		field.setDisabledTextColor(Color.BLACK);
		field.setText(stval);
		
		btn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				String newval = chdisc.getVal(val,stval);
				// The dialog returns its input unchanged on Close or Escape, so the stored pair
				// changes only when Apply produced a different literal.
				if (!newval.equals(val)){
					val = newval;
					stval = chdisc.getstval();
					field.setText(stval);
				}
			}
		});
		
		btn.setMargin(new Insets(1,3,1,3));
		this.add(btn,BorderLayout.EAST);
		this.add(field,BorderLayout.CENTER);
		
	}
	
	public void clear(){
		val = "ARRAY[]";
		stval = "";
		field.setText(stval);
	}
	
	/**
	 * Both values are stored as given, so callers should pass a matching pair.
	 */
	public void settext(String newval, String newstval){
		val = newval;
		stval = newstval;
		field.setText(stval);
	}

	/**
	 * Returns the array literal, not the text shown in the field.
	 */
	public String gettext(){
		return val;
	}
	
}

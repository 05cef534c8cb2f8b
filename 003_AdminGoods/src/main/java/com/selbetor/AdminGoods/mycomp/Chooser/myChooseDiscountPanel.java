/*
 * Wraps a read-only text field and a "..." button that together hold one discount selection. val
 * is the value string sent to and returned from the discount dialog, and stval is the text shown
 * in the field. The button opens the dialog with the current pair. Only when a different value
 * comes back does it store that value and fetch the new display text. The panel starts as "null"
 * (all discounts), and clear returns it to that state.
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

public class myChooseDiscountPanel extends JPanel{
	private static final long 	serialVersionUID = 1L;	
	private JButton 			btn=new JButton("...");
	private JTextField			field=new JTextField("");
	private String 				val="null";
	private String 				stval="Все скидки";
	private myChooseDiscount	chdisc;
	
	public myChooseDiscountPanel(final ConnectDB conn){
		this.setLayout(new BorderLayout());
		this.chdisc = new myChooseDiscount(conn); 
		
		field.setEditable(false);
		field.setDisabledTextColor(Color.BLACK);
		field.setText(stval);
		
		btn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae){
				String newval=chdisc.getVal(val, stval);
				// Close or Escape returns the same string, so the field is left as it was.
				if(!newval.equals(val)){
					val=newval;
					stval=chdisc.getstval();
					field.setText(stval);
				}
			}
		});
		
		btn.setMargin(new Insets(1, 3, 1, 3));

		this.add(btn,BorderLayout.EAST);
		this.add(field,BorderLayout.CENTER);
	}
	public void clear(){
		val="null";
		stval="Все скидки";
		field.setText(stval);
	}
	/**
	 * Loads a stored value with its label without opening the dialog; the caller must pass display
	 * text that matches val.
	 */
	public void settext(String val, String stval){
		this.val=val;
		this.stval=stval;
		field.setText(this.stval);
	}
	public String gettext(){
		return val;
	}
}

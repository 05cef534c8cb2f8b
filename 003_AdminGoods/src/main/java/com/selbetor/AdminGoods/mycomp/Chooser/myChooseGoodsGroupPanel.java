/*
 * A read-only field shows the chosen groups' text, and a "..." button opens myChooseGoodsGroup.
 * The panel keeps the value string and its text, passes both to getVal, and takes the new pair
 * only when the returned value differs.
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

public class myChooseGoodsGroupPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	private JButton btn=new JButton("...");
	private JTextField field=new JTextField("");
	/**
	 * Starts as an empty array literal, the same value that clear() restores.
	 */
	private String val="ARRAY[]";
	private String stval="";
	/**
	 * One dialog is created per panel and reused on every click.
	 */
	private myChooseGoodsGroup chdisc;
	
	public myChooseGoodsGroupPanel(ConnectDB connf)
	{
		super();
		this.setLayout(new BorderLayout());
		
		chdisc = new myChooseGoodsGroup(connf);
		
		field.setEditable(false);
		field.setDisabledTextColor(Color.BLACK);
		field.setText(stval);
		
		btn.addActionListener(new ActionListener()
		{	
			public void actionPerformed(ActionEvent e) 
			{
				String s=chdisc.getVal(val,stval);
				// Closing the dialog returns the old value, so the field keeps its text.
				if(!s.equals(val))
				{
					val=s;
					stval=chdisc.getstval();
					field.setText(stval);
				}
			}
		});
		
		btn.setMargin(new Insets(1, 3, 1, 3));
		
		this.add(btn,BorderLayout.EAST);
		this.add(field,BorderLayout.CENTER);
	}
	
	public void clear()
	{
		val="ARRAY[]";
		stval="";
		field.setText(stval);
	}
	
	/**
	 * Stores the value and text as given, without checking them against each other.
	 */
	public void settext(String pval,String pstval)
	{
		val=pval;
		stval=pstval;
		field.setText(stval);
	}
	
	public String gettext()
	{
		return val;
	}
	
	/**
	 * Only the button is toggled; the field is never editable.
	 */
	public void setEnabledAll(boolean benabled)
	{
		btn.setEnabled(benabled);
	}
}

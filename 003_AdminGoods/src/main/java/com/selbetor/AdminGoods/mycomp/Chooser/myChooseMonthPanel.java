/*
 * Field-plus-button control that holds a day-of-month filter as a code string and shows its
 * display text in a read-only field. The "..." button opens this panel's own myChooseMonth dialog,
 * seeded with the current values. The default code "null" with "Все дни" means all days, and clear
 * restores it.
 */
package com.selbetor.AdminGoods.mycomp.Chooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class myChooseMonthPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	private JButton btn = new JButton("...");
	private JTextField field = new JTextField("");
	private String val = "null";
	
	private String stval = "Все дни";
	
	private myChooseMonth chweek = new myChooseMonth();
	
	public myChooseMonthPanel() {
/*
 * 		   Панелька для поиска по дням месяца
 * 			BorderLayout
 * 			JButton JTextFild
 */
		setLayout(new BorderLayout());
		field.setEditable(false);
		field.setDisabledTextColor(Color.BLACK);
		field.setText(stval);
		btn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// This call blocks while the dialog is open; an unchanged code, as after Close,
				// leaves the field as it is.
				String sval = chweek.getVal(val,stval);
				if (!sval.equals(val)) {
					val = sval;
					stval = chweek.getstval();
					field.setText(stval);
				}
			}
		});	

		btn.setMargin(new Insets(1,3,1,3));
		

		add(btn,BorderLayout.EAST);
		add(field,BorderLayout.CENTER);
	}
	
	
	public void clear() {
		val = "null";
		stval = "Все дни";
		field.setText(stval);		
	}

	
	/**
	 * Stores the code and text exactly as given, without checking that they match.
	 */
	public void settext(String txt, String stxt) {
		val = txt;
		stval = stxt;
		field.setText(stval);
	}
	
	public String gettext() {
		return val;
	}
}

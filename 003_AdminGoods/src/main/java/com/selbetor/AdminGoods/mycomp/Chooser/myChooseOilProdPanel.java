/*
 * Field-plus-button control for fuel products that builds one myChooseOilProd dialog from the
 * given connection when it is constructed. It shows the chosen display text in a read-only field
 * and keeps the code string that gettext returns. Both its default and its cleared state are
 * "ARRAY[]" with empty text.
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

public class myChooseOilProdPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	private JButton btn = new JButton("...");
	private JTextField field = new JTextField("");
	private String val = "ARRAY[]";
	private String stval = "";
	
	private myChooseOilProd chdisc;
	
	public myChooseOilProdPanel(ConnectDB db) {
		setLayout(new BorderLayout());
		
		chdisc = new myChooseOilProd(db);
		
		field.setEditable(false);
		field.setDisabledTextColor(Color.BLACK);
		field.setText(stval);
		btn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The field and the stored code change only when the dialog returns a code that
				// differs from the current one.
				String sval = chdisc.getVal(val,stval);
				if (!sval.equals(val)) {
					val = sval;
					stval = chdisc.getstval();
					field.setText(stval);
				}
			}
		});	

		btn.setMargin(new Insets(1,3,1,3));
		

		add(btn,BorderLayout.EAST);
		add(field,BorderLayout.CENTER);
	}
	
	
	public void clear() {
		val = "ARRAY[]";
		stval = "";
		field.setText(stval);		
	}
	
	public void settext(String txt, String stxt) {
		val = txt;
		stval = stxt;
		field.setText(stval);
	}
	
	public String gettext() {
		return val;
	}
}

/*
 * Shows the chosen payment types in a read-only field next to a "..." button that opens
 * myChoosePayment. The button passes val and stval to the dialog. It stores the result and takes
 * new text from getstval only when the returned value differs. val starts as "null" with "Все виды
 * оплат", meaning no restriction, and gettext returns it, for example "ARRAY[2,5]".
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

public class myChoosePaymentPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JButton btn = new JButton("...");
	private JTextField field = new JTextField("");
	private String val ="null";
	private String stval = "Все виды оплат";
	
	private myChoosePayment chweek;

	public myChoosePaymentPanel(ConnectDB db) {
		this.setLayout(new BorderLayout());
		chweek = new myChoosePayment(db);
		field.setEditable(false);
		field.setDisabledTextColor(Color.BLACK);
		field.setText(stval);
		btn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// getVal waits until the modal dialog is hidden, so the result is final here.
				String newval = chweek.getVal(val, stval);
				if (newval.equals(val) == false) {
					val = newval;
					stval = chweek.getstval();
					field.setText(stval);
				}
			}
		});
		btn.setMargin(new Insets(1, 3, 1, 3));
		this.add(btn, BorderLayout.EAST);
		this.add(field, BorderLayout.CENTER);
	}

	public void clear() {
		val = "null";
		stval = "Все виды оплат";
		field.setText(stval);
	}

	/**
	 * The value and the text are stored as a pair and the text is shown as given.
	 */
	public void settext(String val, String stval) {
		this.val = val;
		this.stval = stval;
		field.setText(this.stval);
	}

	public String gettext() {
		return val;
	}
}

/*
 * Swing panel that edits a device-type mask. A read-only text field shows the chosen types, and a
 * "..." button opens a checkbox dialog to change them. In the stored number a set bit means that
 * type is left out, so 0 stands for every type; bits 0 to 4 follow the checkbox order. The dialog
 * writes its result through setVal, which keeps val, ival and the shown text in step.
 */
package com.selbetor.AdminGoods.mycomp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class myJTypeRM  extends JPanel {

	private static final long serialVersionUID = 1L;
	private JButton btn = new JButton("...");
	private JTextField field=new JTextField("");
	/**
	 * Decimal text of the mask as last given to setVal; ival holds the same number parsed.
	 */
	private String val;
	private Integer ival;

	public myJTypeRM(){
		
		setLayout(new BorderLayout());
		val="0";
		ival=0;
		field.setEditable(false);
		field.setDisabledTextColor(Color.BLACK);
		btn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0){
				
				// A box starts ticked when its bit is clear, e.g. ival 5 leaves the first and
				// third boxes unticked.
				JCheckBox rm0 = new JCheckBox("Р.м. оператора",null,!(ival%2==1));
				JCheckBox rm1 = new JCheckBox("Совмещенное СО",null,!((ival>>1)%2==1));
				JCheckBox rm2 = new JCheckBox("ТСО",null,!((ival>>2)%2==1));
				JCheckBox rm3 = new JCheckBox("КСО",null,!((ival>>3)%2==1));
				JCheckBox rm4 = new JCheckBox("Уличный ТСО",null,!((ival>>4)%2==1));
				// A result of 0 is OK_OPTION; on cancel the mask stays unchanged.
				if (JOptionPane.showConfirmDialog(null, 
					      new Object[] { new JLabel("Отображение кнопки"), rm0, rm1, rm2, rm3, rm4}, 
					      "Тип устройства", JOptionPane.OK_CANCEL_OPTION)==0){
					// Rebuilds the mask from scratch, with each unticked box adding its bit, so
					// unticking only the second box gives 2.
					int il=0;
					if (!rm0.isSelected())
						il++;
					if (!rm1.isSelected())
						il+=2;
					if (!rm2.isSelected())
						il+=4;
					if (!rm3.isSelected())
						il+=8;
					if (!rm4.isSelected())
						il+=16;
					setVal(String.valueOf(il));
				}
			}
		});
		btn.setMargin(new Insets(1,3,1,3));
		add(btn,BorderLayout.EAST);
		add(field,BorderLayout.CENTER);
	}

	public String getVal(){
		return this.val;
	}

	public void setVal(String val){
		this.val=val;
		// Integer.valueOf throws NumberFormatException on non-numeric text before the field
		// changes.
		this.ival=Integer.valueOf(val);
		field.setText("");
		// Otherwise lists each type whose bit is clear, separated by commas. For example, 5 shows
		// the second, fourth and fifth names, and 31 leaves the field empty.
		if (this.ival==0){
			field.setText("Все типы");
		}else{
			if (ival%2==0){
				if (field.getText().length()>0)
					field.setText(field.getText()+", ");
				field.setText(field.getText()+"рм. оператора");
			}
			if ((ival>>1)%2==0){
				if (field.getText().length()>0)
					field.setText(field.getText()+", ");
				field.setText(field.getText()+"СО");
			}
			if ((ival>>2)%2==0){
				if (field.getText().length()>0)
					field.setText(field.getText()+", ");
				field.setText(field.getText()+"ТСО");
			}
			if ((ival>>3)%2==0){
				if (field.getText().length()>0)
					field.setText(field.getText()+", ");
				field.setText(field.getText()+"КСО");
			}
			if ((ival>>4)%2==0){
				if (field.getText().length()>0)
					field.setText(field.getText()+", ");
				field.setText(field.getText()+"Уличный ТСО");
			}
		}		
	}
	
	
	/**
	 * Registers the same listener on both the text field and the button.
	 */
	public void addKeyListenerButton(KeyListener event){		
		field.addKeyListener(event);
		btn.addKeyListener(event);
	}	
	
	
}

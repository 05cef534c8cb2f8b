/*
 * Field-plus-button control that shows the display text of a time-range selection and keeps its
 * encoded value. The ... button opens the panel's own myChooseTimeArray dialog with the current
 * pair. When the returned value differs, it stores that value together with the dialog's new
 * display text. clear resets the value to the string null, settext sets both halves from outside,
 * and gettext returns the encoded value.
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

public class myChooseTimeArrayPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    private JButton btn = new JButton("...");
    private JTextField field = new JTextField("");
    private myChooseTimeArray chtime;
    private String val="null";
    private String stval="Любое время";
    
    public myChooseTimeArrayPanel()
    {
	chtime = new myChooseTimeArray();
	setLayout(new BorderLayout());
	field.setEditable(false);
	field.setDisabledTextColor(Color.BLACK);
	field.setText(stval);
        btn.addActionListener(new ActionListener(){
			    	@Override
			    	public void actionPerformed(ActionEvent arg0) 
			    	{
			    	    String tmp = chtime.getVal(val,stval);
			    	    // An unchanged result, as after Close or Escape, leaves both the value and
			    	    // the text as they were.
			    	    if(!tmp.equals(val)){
			    		val = tmp;
			    		stval = chtime.getstval();
			    		field.setText(stval);
			    	    }
			    	}
				});
        btn.setMargin(new Insets(1,3,1,3));
        add(btn,BorderLayout.EAST);
        add(field,BorderLayout.CENTER);
    }
    public void clear(){
	val="null";
	stval="Любое время";
	field.setText(stval);
    }
    public void settext(String val, String stval){
	this.val = val;
	this.stval = stval;
	field.setText(this.stval);
    }

    public String gettext(){
	return val;
    }


}

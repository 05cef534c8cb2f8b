/*
 * Modal dialog that picks days of the week with seven checkboxes and encodes the choice as text.
 * getVal ticks the boxes from an encoded value, shows the dialog and blocks until it is hidden,
 * then returns newval. getstval gives the matching short-name text afterwards. Choose encodes the
 * ticked days as their numbers 1 to 7, while Close or Escape hide the dialog and leave newval
 * equal to the value passed in.
 */
package com.selbetor.AdminGoods.mycomp.Chooser;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class myChooseWeek extends JDialog implements KeyListener{
    
  
    private static final long serialVersionUID = 1L;
    private JPanel plist = new JPanel(new GridLayout(7, 2));

    /**
     * Both title arrays and cb are indexed by day number, 1 for Monday to 7 for Sunday; slot 0 is
     * unused and cb[0] is never created.
     */
    private String[] shorttitle = {"","Пн","Вт","Ср","Чт","Пт","Сб","Вс"};
    private String[] longtitle = {"","Понедельник","Вторник","Среда","Четверг","Пятница","Суббота","Воскресенье"};
    private JCheckBox[] cb = new JCheckBox[8];
    
    private JScrollPane Scroll = new JScrollPane(plist);
    private JButton BChoose = new JButton("Выбрать");
    private JButton BCancel = new JButton("Закрыть");

    private String oldval = "";
    private String newval = "";
    private String stval = "";
    
    /**
     * Escape hides the dialog and so unblocks getVal; only the dialog and its two buttons register
     * this listener.
     */
    public void keyPressed(KeyEvent event) {
	switch(event.getKeyCode()){
	case KeyEvent.VK_ESCAPE:
	    setVisible(false);
	    break;
	}
    }

    public void keyReleased(KeyEvent event) {
    }

    public void keyTyped(KeyEvent event) {
    }

    public myChooseWeek(){
        super(null, "Дни недели", Dialog.ModalityType.APPLICATION_MODAL);
 	Dimension s = new Dimension(300,300);
	
 	this.setLayout(null);
 	this.setSize(s);
        this.setLocationRelativeTo(null); 	
        
	this.addKeyListener(this);
	
	BChoose.setMargin(new Insets(1,1,1,1));
	BCancel.setMargin(new Insets(1,1,1,1));


        setLayout(new FormLayout(
                
                "5px, 80px, 10px:grow(1),100px,100px,5px",
                "5px,fill:1px:grow(1),5px, 20px, 5px, 20px, 5px"));

	BChoose.addKeyListener(this);
	BCancel.addKeyListener(this);




	BChoose.addActionListener(new ActionListener() {
	    
	    @Override
	    public void actionPerformed(ActionEvent e) {
		// No day ticked and every day ticked both mean no restriction, so both encode as the
		// string null with the all-days label.
		if((!cb[1].isSelected())&&(!cb[2].isSelected())&&(!cb[3].isSelected())&&(!cb[4].isSelected())&&(!cb[5].isSelected())&&(!cb[6].isSelected())&&(!cb[7].isSelected())){
		    newval = "null";
		    stval = "Все дни";
		    setVisible(false);
		    return;
		}
		if((cb[1].isSelected())&&(cb[2].isSelected())&&(cb[3].isSelected())&&(cb[4].isSelected())&&(cb[5].isSelected())&&(cb[6].isSelected())&&(cb[7].isSelected())){
		    newval = "null";
		    stval = "Все дни";
		    setVisible(false);
		    return;
		}
		String tmp = "";
		String tmpst = "";
		// Days are visited in order 1 to 7; ticking Monday and Wednesday gives ARRAY[1,3] and
		// their two short names joined by a comma.
		for(int i=1; i<8; i++){
		    if(cb[i].isSelected()){
			if(tmp.length()>0){
			    tmp+=",";
			    tmpst+=",";
			}
			tmp+=String.valueOf(i);
			tmpst+=shorttitle[i];
		    }
		}
		newval = "ARRAY["+tmp+"]";
		stval = tmpst;
		setVisible(false);
	    }
	}); 
	BCancel.addActionListener(new ActionListener() {
	    
	    @Override
	    public void actionPerformed(ActionEvent e) {
		setVisible(false);
	    }
	});	
	
        
	// Creates the checkboxes that getVal and Choose read; label and box alternate across the
	// two-column grid.
	for (int i=1; i<8; i++){
	    plist.add(new JLabel(longtitle[i]));
	    cb[i] = new JCheckBox();
	    plist.add(cb[i]);
	}
	
	
        this.add(Scroll, new CellConstraints(2, 2, 4, 1, CellConstraints.FILL, CellConstraints.FILL));
        this.add(BChoose, new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        this.add(BCancel, new CellConstraints(5, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

        
    }

    

    public String getVal(String oldval, String stval) {
	this.oldval = oldval;
	newval = oldval;
	this.stval = stval;
	for (int i=1; i<8; i++){
	    cb[i].setSelected(false);
	}
	// The string null, meaning all days, shows every box ticked, which matches how Choose encodes
	// a full week.
	if(oldval.equals("null")){
	    // все дни
	    for (int i=1; i<8; i++){
		cb[i].setSelected(true);
	    }
	}
	else{
	    System.out.println(oldval);
	    
	    // Only digits and commas survive, so ARRAY[1,3] becomes 1,3 and ticks cb[1] and cb[3].
	    String s = oldval.replaceAll("[^0-9,]","");
	    String[] str = s.split(",");
	    int[] dd = new int[str.length]; 
	    for (int i=0; i<str.length; i++)try { dd[i]=Integer.parseInt(str[i]); }
		catch(NumberFormatException nfe) {}
	    for (int i=0; i<dd.length; i++){
		cb[dd[i]].setSelected(true);
	    }
	}
	// Blocks until Choose, Close or Escape hides the modal dialog.
	setVisible(true);
	return newval;
    }


    public String getstval() {
	return stval;
    }

}

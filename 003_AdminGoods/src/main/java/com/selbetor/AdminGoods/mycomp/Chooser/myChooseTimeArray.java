/*
 * Modal dialog that edits a list of time ranges of the form HH:MM-HH:MM and encodes the list as
 * text. getVal loads a previously encoded value into the list, shows the dialog and blocks until
 * it is hidden, then returns newval. getstval should be called after that to read the matching
 * display text. Add builds a range from four spinners, Delete removes the selected row, and Choose
 * encodes the whole list into newval and stval. Close or Escape hide the dialog and leave newval
 * equal to the value passed in.
 */
package com.selbetor.AdminGoods.mycomp.Chooser;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class myChooseTimeArray extends JDialog implements KeyListener{
    
  
    private static final long serialVersionUID = 1L;
    /**
     * Holds each range as its display string; the list shows it, Choose encodes it, and getVal
     * clears and refills it on every call.
     */
    DefaultListModel listModel = new DefaultListModel();
    JList list = new JList(listModel);
    private JScrollPane Scroll = new JScrollPane(list);
    
    private JButton BAdd = new JButton("Добавить");
    private JButton BDel = new JButton("Удалить");
    private JButton BChoose = new JButton("Выбрать");
    private JButton BCancel = new JButton("Закрыть");

    private String oldval = "";
    /**
     * Result returned by getVal: the string null for an empty list, otherwise an ARRAY[...] text.
     * getVal first sets it to the incoming value, so hiding the dialog without Choose returns that
     * value unchanged.
     */
    private String newval = "";
    /**
     * Human-readable text paired with newval, read back through getstval once getVal has returned.
     */
    private String stval = "";
    
    /**
     * Escape hides the dialog, which unblocks getVal; only the dialog itself and the Choose and
     * Close buttons register this listener.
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

    public myChooseTimeArray(){
        // APPLICATION_MODAL makes setVisible(true) in getVal block until the dialog is hidden.
        super(null, "Время", Dialog.ModalityType.APPLICATION_MODAL);
 	Dimension s = new Dimension(300,300);
	
 	this.setLayout(null);
 	this.setSize(s);
        this.setLocationRelativeTo(null); 	
        
	this.addKeyListener(this);

	BChoose.setMargin(new Insets(1,1,1,1));
	BCancel.setMargin(new Insets(1,1,1,1));


        // Column 3 and row 2 take the spare space, so the list grows with the dialog while the two
        // 120px button columns stay fixed.
        setLayout(new FormLayout(
                
                "5px, 10px, 10px:grow(1),120px,120px,5px",
                "5px,fill:1px:grow(1),5px, 20px, 5px, 20px, 5px"));

	BChoose.addKeyListener(this);
	BCancel.addKeyListener(this);



        

        BAdd.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
        	// HH:MM-HH:MM
        	// 0-23
        	// 0-59
        	JSpinner st_hour = new JSpinner(new SpinnerNumberModel(0,0,23,1));
        	JSpinner st_min = new JSpinner(new SpinnerNumberModel(0,0,59,1));
        	JSpinner en_hour = new JSpinner(new SpinnerNumberModel(23,0,23,1));
        	JSpinner en_min = new JSpinner(new SpinnerNumberModel(59,0,59,1));
        	
        	
        	
        	
        	
        	JPanel pan = new JPanel(new FlowLayout());
        	pan.add(st_hour);
        	pan.add(new JLabel(":") );
        	pan.add(st_min);
        	pan.add(new JLabel("-") );
        	pan.add(en_hour);
        	pan.add(new JLabel(":") );
        	pan.add(en_min);
        	
        	
        	
        	
        	// Only a Yes answer adds a row, and start and end are taken as entered; spinners set
        	// to 8, 0, 12, 30 give the row 08:00-12:30.
        	if(JOptionPane.showConfirmDialog(null, pan, "Создание карточки налога",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
        	    listModel.addElement(String.format("%02d", st_hour.getValue())+":"+String.format("%02d", st_min.getValue())+"-"+String.format("%02d", en_hour.getValue())+":"+String.format("%02d", en_min.getValue()));
        	}
            }
        });
        
        
	BDel.addActionListener(new ActionListener() {
	    
	    @Override
	    public void actionPerformed(ActionEvent e) {
		int idx = list.getSelectedIndex();
		// Without a selection getSelectedIndex returns -1 and nothing is removed.
		if(idx!=-1) listModel.remove(idx);
	    }
	}); 
	
        
	BChoose.addActionListener(new ActionListener() {
	    
	    @Override
	    public void actionPerformed(ActionEvent e) {
		// An empty list means no restriction: the value becomes the string null and the label
		// becomes the any-time text.
		if(listModel.getSize() == 0){
		    newval = "null";
		    stval = "Любое время";
		    setVisible(false);
		    return;
		}
		String tmp = "";
		String tmpst = "";
		// Each row is quoted in tmp and left bare in tmpst, with commas between rows; rows
		// 08:00-12:30 and 14:00-18:00 give ARRAY['08:00-12:30','14:00-18:00'] and
		// 08:00-12:30,14:00-18:00.
		for(int i=0; i<listModel.getSize(); i++){
		    if(tmp.length()>0){
			tmp+=",";
			tmpst+=",";
		    }
		    tmp+="'"+(String)listModel.getElementAt(i)+"'";
		    tmpst+=(String)listModel.getElementAt(i);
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
	
	
        
        // The list spans columns 2 to 5 of the growing row; Add and Delete share row 4, and Choose
        // and Close share row 6.
        this.add(Scroll, new CellConstraints(2, 2, 4, 1, CellConstraints.FILL, CellConstraints.FILL));

        this.add(BAdd, new CellConstraints(4, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        this.add(BDel, new CellConstraints(5, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

        this.add(BChoose, new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        this.add(BCancel, new CellConstraints(5, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

        
    }

    

    /**
     * oldval must not be null, since equals is called on it; it is either the string null or the
     * form Choose writes.
     */
    public String getVal(String oldval, String stval) {
	this.oldval = oldval;
	newval = oldval;
	this.stval = stval;
	listModel.removeAllElements();
	if(!oldval.equals("null")){
	    // Keeps digits and the characters from comma to colon in code order, a range that includes
	    // the hyphen; quotes, brackets and the ARRAY word are dropped, so
	    // ARRAY['08:00-12:30','14:00-18:00'] becomes 08:00-12:30,14:00-18:00 before it is split on
	    // commas.
	    String s = oldval.replaceAll("[^0-9,-:]","");
	    String[] str = s.split(",");

	    for (int i=0; i<str.length; i++){
		listModel.addElement(str[i]);
	    }
	}
	// Blocks here until Choose, Close or Escape hides the dialog, by which time the listeners have
	// set newval.
	setVisible(true);
	return newval;
    }


    public String getstval() {
	return stval;
    }

}

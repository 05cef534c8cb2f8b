/*
 * Modal dialog that lets the user tick days of the month 1–31 and turns the choice into a code
 * string and a display text. The code is "null" when every day or no day is ticked, and otherwise
 * "ARRAY[d1,d2,...]" of the ticked days. A caller passes the current code and text to getVal,
 * which ticks the matching boxes, blocks while the dialog is shown and returns the new code;
 * getstval then gives the matching text. Choose sets both values before hiding, while Close or
 * Escape hide without changing them, so getVal returns its input unchanged.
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

public class myChooseMonth extends JDialog implements KeyListener  {	
    private static final long serialVersionUID = 1L;
    /**
     * One grid row per day, each holding a number label and that day's check box.
     */
    private JPanel plist = new JPanel(new GridLayout(31,2));
    /**
     * Indexed by day number, so cb[i] is day i; the constructor creates entries 1 to 31, and every
     * loop runs i from 1 to 31.
     */
    private JCheckBox[] cb = new JCheckBox[32];
    private JScrollPane Scroll = new JScrollPane(plist);
	private JButton BAll = new JButton("Все");
	private JButton BNone = new JButton("Ни одного");

    private JButton BChoose = new JButton("Выбрать");
    private JButton BCancel = new JButton("Закрыть");
    private String oldval = "";
    /**
     * Result code returned by getVal; getVal presets it to the caller's value so a cancel returns
     * that value unchanged.
     */
    private String newval = "";
    private String stval = "";
    
	@Override
	public void keyPressed(KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			setVisible(false);
		}
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
	}

	@Override
	public void keyTyped(KeyEvent arg0) {
	}
	
	public myChooseMonth() {
		super(null,"Дни месяца",Dialog.ModalityType.APPLICATION_MODAL);

		Dimension dim = new Dimension(300,300);

		setLayout(null);
		setSize(dim);
		setLocationRelativeTo(null);

		addKeyListener(this);
						
		BChoose.setMargin(new Insets(1,1,1,1));
		BCancel.setMargin(new Insets(1,1,1,1));
		BNone.setMargin(new Insets(1,1,1,1));
		BAll.setMargin(new Insets(1,1,1,1));
				
		// The scroll list fills row 2 across columns 2–5, All/None sit in row 4 and Choose/Close
		// in row 6, in the 100px columns 4 and 5; column 3 and row 2 take any extra space.
		this.setLayout(
			new FormLayout(
			"5px, 80px, 10px:grow(1),100px,100px,5px"
			,
			"5px,fill:1px:grow(1)"+
			",5px, 20px, 5px, 20px, 5px"
			)
			);

		BChoose.addKeyListener(this);
		BCancel.addKeyListener(this);
		BNone.addKeyListener(this);
		BAll.addKeyListener(this);
		
		BNone.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				for (int i=1;i<32;++i) cb[i].setSelected(false);
			}
		});

		BAll.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				for (int i=1;i<32;++i) cb[i].setSelected(true);
			}
		});


		BChoose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Every day ticked means no restriction, encoded as "null" with the text "Все
				// дни".
				if (
						cb[1].isSelected()
						&&
						cb[2].isSelected()
						&&
						cb[3].isSelected()
						&&
						cb[4].isSelected()
						&&
						cb[5].isSelected()
						&&
						cb[6].isSelected()
						&&
						cb[7].isSelected()
						&&
						cb[8].isSelected()
						&&
						cb[9].isSelected()
						&&
						cb[10].isSelected()
						&&
						cb[11].isSelected()
						&&
						cb[12].isSelected()
						&&
						cb[13].isSelected()
						&&
						cb[14].isSelected()
						&&
						cb[15].isSelected()
						&&
						cb[16].isSelected()
						&&
						cb[17].isSelected()
						&&
						cb[18].isSelected()
						&&
						cb[19].isSelected()
						&&
						cb[20].isSelected()
						&&
						cb[21].isSelected()
						&&
						cb[22].isSelected()
						&&
						cb[23].isSelected()
						&&
						cb[24].isSelected()
						&&
						cb[25].isSelected()
						&&
						cb[26].isSelected()
						&&
						cb[27].isSelected()
						&&
						cb[28].isSelected()
						&&
						cb[29].isSelected()
						&&
						cb[30].isSelected()
						&&
						cb[31].isSelected()
						)
				{
					newval = "null";
					stval = "Все дни";
					setVisible(false);
					return;
				} else {
					// No day ticked is treated the same as all days and also yields "null".
					if (
							!cb[1].isSelected()
							&&
							!cb[2].isSelected()
							&&
							!cb[3].isSelected()
							&&
							!cb[4].isSelected()
							&&
							!cb[5].isSelected()
							&&
							!cb[6].isSelected()
							&&
							!cb[7].isSelected()
							&&
							!cb[8].isSelected()
							&&
							!cb[9].isSelected()
							&&
							!cb[10].isSelected()
							&&
							!cb[11].isSelected()
							&&
							!cb[12].isSelected()
							&&
							!cb[13].isSelected()
							&&
							!cb[14].isSelected()
							&&
							!cb[15].isSelected()
							&&
							!cb[16].isSelected()
							&&
							!cb[17].isSelected()
							&&
							!cb[18].isSelected()
							&&
							!cb[19].isSelected()
							&&
							!cb[20].isSelected()
							&&
							!cb[21].isSelected()
							&&
							!cb[22].isSelected()
							&&
							!cb[23].isSelected()
							&&
							!cb[24].isSelected()
							&&
							!cb[25].isSelected()
							&&
							!cb[26].isSelected()
							&&
							!cb[27].isSelected()
							&&
							!cb[28].isSelected()
							&&
							!cb[29].isSelected()
							&&
							!cb[30].isSelected()
							&&
							!cb[31].isSelected()
						)
					{
						newval = "null";
						stval = "Все дни";
						setVisible(false);
						return;
					} 
				}

				String val = "";
				String strval = "";
				
				// Days are added in ascending order, with a comma before every entry but the
				// first; for example, ticking days 3 and 15 gives "ARRAY[3,15]" and the text
				// "3,15".
				for (int i=1; i<32;++i) {
					if (cb[i].isSelected()) {
						if (val.length()>0) {
							val += ",";
							strval += ",";
						}
						val += String.valueOf(i);
						strval += String.valueOf(i);
					}
				}
				newval = "ARRAY["+val+"]";
				stval = strval;
				setVisible(false);
			}
		});    	

		
        BCancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                setVisible(false);
            }
        }); 
        
		for (int i = 1; i<32; ++i) {
			plist.add(new JLabel(String.valueOf(i)));
			cb[i] = new JCheckBox();
			plist.add(cb[i]);
		}

		add(Scroll, new CellConstraints(2, 2, 4, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(BChoose, new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(BCancel, new CellConstraints(5, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(BAll, new CellConstraints(4, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(BNone, new CellConstraints(5, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
	}
	
	public String getVal(String val, String stval) {
		oldval = val;
		newval = val;
		this.stval = stval;
			
		// The same dialog is reused across calls, so every box is cleared before the new value is
		// applied.
		for (int i=1;i<32;++i) {
			cb[i].setSelected(false);
		}
		
		if (val.equals("null")){
			for (int i=1;i<32;++i) {
				cb[i].setSelected(true);
			}
		} else {
			// Everything except digits and commas is stripped, so "ARRAY[3,15]" becomes "3,15" and
			// ticks days 3 and 15; each number is used directly as an index into cb.
			String s = val.replaceAll("[^0-9,]", "");
			String[] mas = s.split(",");
			int[] arrval = new int[mas.length];
			for (int j =0;j<mas.length;++j) {

				try {
					arrval[j] = Integer.parseInt(mas[j]);
				} catch(NumberFormatException e){
				}

			}
			for (int i=0;i<arrval.length;++i) {
				cb[arrval[i]].setSelected(true);
			}
		}
		// The dialog is application-modal, so this call blocks until a button or Escape hides it,
		// and newval then holds the outcome.
		setVisible(true);
		
		return newval;
	}
		
	public String getstval() {
		return stval;
	}

}

/*
 * Modal dialog that lists fuel products read from pd_products, one check box per row tagged with
 * its prodcod, and encodes the ticked set as a code string and a display text. getVal ticks the
 * boxes whose codes appear in the given value, blocks while the dialog is shown and returns the
 * new code; getstval then returns the matching text. When every box is ticked the result is "null"
 * with "Все продукты". Otherwise it is "ARRAY[...]" of the ticked codes, which is "ARRAY[]" when
 * nothing is ticked or no products were loaded. Close or Escape leave the input values unchanged.
 */
package com.selbetor.AdminGoods.mycomp.Chooser;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.connect.ConnectDB;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class myChooseOilProd extends JDialog implements KeyListener  {
	
    private static final long serialVersionUID = 1L;
    private JPanel plist = new JPanel();
    private myJCheckBox[] cb;
    private JScrollPane Scroll = new JScrollPane(plist);
	private JButton BChoose = new JButton("Выбрать");
	private JButton BCancel = new JButton("Закрыть");
	private JButton BAll = new JButton("Все");
	private JButton BNone = new JButton("Ни одного");
    private String oldval = "";
    private String newval = "";
    private String stval = "";
    /**
     * Number of products loaded; it stays 0 when the query returns no rows or fails, and every
     * loop over cb is bounded by it.
     */
    int size = 0;
    
    private ResultSet rs = null;
    
    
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
	
	public myChooseOilProd(ConnectDB xdb) {
		super(null,"Допустимые сорта топлива",Dialog.ModalityType.APPLICATION_MODAL);

		Dimension dim = new Dimension(400,400);

		setLayout(null);
		setSize(dim);
		setLocationRelativeTo(null);

		addKeyListener(this);
						
		BChoose.setMargin(new Insets(1,1,1,1));
		BCancel.setMargin(new Insets(1,1,1,1));
		BNone.setMargin(new Insets(1,1,1,1));
		BAll.setMargin(new Insets(1,1,1,1));
				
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
				// cb is created only when rows were found, hence the size check.
				if (size > 0){
					for (int i=0;i<size;++i) cb[i].setSelected(false);
				}
			}
		});

		BAll.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if (size > 0){
					for (int i=0;i<size;++i) cb[i].setSelected(true);
				}
			}
		});


		BChoose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int countFalse = 0;
				int countTrue = 0;

				// With no products loaded, the result is an empty list code.
				if (size == 0) {
					newval = "ARRAY[]";
					stval = "";
					setVisible(false);
					return;
				}
				
				for (int i=0;i<size;++i) {
					if (!cb[i].isSelected()) {
						++countFalse;
					}
					if (cb[i].isSelected()) {
						++countTrue;
					}
				}
				
				// Every box ticked means no restriction, encoded as "null".
				if (countFalse == 0){
					newval = "null";
					stval = "Все продукты";
					setVisible(false);
					return;
				}

				String val = "";
				String strval = "";
				
				// Joins the product codes of the ticked boxes, not their titles, in list order;
				// for example, with codes 2 and 7 ticked out of three products the result is
				// "ARRAY[2,7]" with the text "2,7".
				for (int i=0; i<size;++i) {
					if (cb[i].isSelected()) {
						if (val.length()>0) {
							val += ",";
							strval += ",";
						}
						val += String.valueOf(cb[i].getel());
						strval += String.valueOf(cb[i].getel());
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
      

		
        try {
		// Rows come ordered by prodcod, which fixes the order of the boxes and of the codes in the
		// result.
		rs = xdb.QueryAsk("SELECT prodcod, title FROM pd_products ORDER BY prodcod");
		if (rs.next()) {
			// Moves to the last row to read the row count and then rewinds, which needs the
			// ResultSet returned by QueryAsk to be scrollable.
			rs.last();
			size = rs.getRow();
			rs.beforeFirst();
			
			cb = new myJCheckBox[size+1];
			// One grid row per product: a title label followed by its check box.
			plist.setLayout(new GridLayout(size,2));
			int i = 0; 
			while (rs.next()) {
				plist.add(new JLabel(String.valueOf(rs.getString(2))));
				cb[i] = new myJCheckBox(rs.getInt(1), "");
				plist.add(cb[i]);
				++i;
			}
		}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		

		add(Scroll, new CellConstraints(2, 2, 4, 1, CellConstraints.FILL, CellConstraints.FILL));
		
		add(BAll, new CellConstraints(4, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(BNone, new CellConstraints(5, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(BChoose, new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(BCancel, new CellConstraints(5, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
	}
	
	public String getVal(String val, String stval) {
		oldval = val;
		newval = val;
		this.stval = stval;
			
		for (int i=0;i<size;++i) {
			cb[i].setSelected(false);
		}
		
		if (val.equals("null")){
			for (int i=0;i<size;++i) {
				cb[i].setSelected(true);
			}
		} else {
			// Keeps only digits and commas, then ticks each box whose product code equals one of
			// the parsed numbers; numbers with no matching box are ignored.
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
				for (int j=0;j<size;++j) {
					if (arrval[i] == cb[j].getel()) cb[j].setSelected(true);
				}
			}
		}
		setVisible(true);
		
		return newval;
	}
		
	public String getstval() {
		return stval;
	}
	
	/**
	 * Check box that carries the product code it stands for, read back through getel.
	 */
	class myJCheckBox extends JCheckBox{
		private int elid = 0; 
		
		private myJCheckBox(int id, String name) {
			super(name);
			elid = id;
		}

		private int getel() {
			return elid;
		}

	}
	
}

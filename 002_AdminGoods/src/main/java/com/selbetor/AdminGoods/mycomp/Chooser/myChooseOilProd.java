/*
 * Lets the user pick allowed fuel products in a modal dialog whose table lists codes and names,
 * with a checkbox column. getVal receives the previous value in SQL array-literal form plus its
 * display text, checks the matching rows, blocks while the dialog is shown and returns the new
 * value; getstval then gives the matching display text. Choose encodes the selection as "null"
 * when every row is checked, as "ARRAY[...]" of the checked codes otherwise, and as "ARRAY[]" when
 * the list is empty. Close and Escape leave the values getVal was given.
 */
package com.selbetor.AdminGoods.mycomp.Chooser;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.connect.ConnectDB;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class myChooseOilProd extends JDialog implements KeyListener {

	private static final long serialVersionUID = 1L;
	private Object[] columnNames = { "Выбор", "Код", "Наименование"};  
	private Object[][] rowData = new Object[0][];
	private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {
		
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int row, int col) {
			if (col == 0) {
				return true;
			} else {
				return false;
			}
		}

		public Class<?> getColumnClass(int column) {
			switch (column) {
				case 0: return Boolean.class;
				default: return Object.class;
			}
		}  
	};
	/**
	 * Every column gets a nonzero width, so all three are visible.
	 */
	private int iLenColumn[] = {50, 50, 200};
	private TableColumn column;
	private JTable Table = new JTable(model);
	private JScrollPane Scroll = new JScrollPane(Table);
	private JButton BChoose = new JButton("Выбрать");
	private JButton BCancel = new JButton("Закрыть");
	private JButton BAll = new JButton("Все");
	private JButton BNone = new JButton("Ни одного");
	private String oldval = "";
	private String newval = "";
	private String stval = "";
	/**
	 * Number of products loaded; it stays 0 if the query fails, and then the loops are skipped.
	 */
	int size = 0;
	private ResultSet rs = null;
	
	/**
	 * Escape hides the dialog and so ends the modal wait in getVal.
	 */
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()){
			case KeyEvent.VK_ESCAPE: {
				setVisible(false);
				break;
			}
		}
		
	}

	public void keyReleased(KeyEvent e) {}

	public void keyTyped(KeyEvent e) {}
	
	
	public myChooseOilProd(ConnectDB conndb) {
		// With a null owner and APPLICATION_MODAL, setVisible(true) blocks the caller until the
		// dialog is hidden.
		super((Dialog)null,"Допустимые сорта топлива",ModalityType.APPLICATION_MODAL);
		
		Dimension d = new Dimension(400,400); 
		setLayout(null);
		setSize(d);
        setLocationRelativeTo(null);
        addKeyListener(this);
        
        BChoose.setMargin(new Insets(1,1,1,1));
        BCancel.setMargin(new Insets(1,1,1,1));
        BNone.setMargin(new Insets(1,1,1,1));
        BAll.setMargin(new Insets(1,1,1,1));
        
        setLayout(new FormLayout("5px, 80px, 10px:grow(1),100px,100px,5px","5px,fill:1px:grow(1),5px, 20px, 5px, 20px, 5px"));

		BChoose.addKeyListener(this);
		BCancel.addKeyListener(this);
		BNone.addKeyListener(this);
		BAll.addKeyListener(this);

		BNone.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(size > 0){
					for(int i = 0; i < size; i++){
						model.setValueAt(Boolean.valueOf(false), i, 0);
					}
				}
			}
		});

		BAll.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				if(size > 0){
					for(int i = 0; i < size; i++){
						model.setValueAt(Boolean.valueOf(true), i, 0);
					}
				}
			}
		});
		
		BChoose.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent e) {
				int uncheck = 0;
				int check = 0;
				
				if (size == 0) {
					newval = "ARRAY[]";
					stval = "";
                    setVisible(false);
                    return;
				} else {
					
					// Counts the unchecked rows; a count of zero means every product is checked.
					for(int i = 0; i < size; i++){
						if(model.getValueAt(i, 0).equals(false)){
							uncheck++;
						}
						if(model.getValueAt(i, 0).equals(true)){
							check++;
						}
					}
					
					// "null" means every product is allowed
					if (uncheck == 0){
						newval = "null";
						stval = "Все продукты";
						setVisible(false);
						return;
					}else{
						// Example: codes 10, 20 and 30, with 10 and 30 checked, give newval
						// "ARRAY[10,30]" and stval "10,30"; with none checked the result is
						// "ARRAY[]" and an empty stval.
						String vs = "";
						String vn = "";
						for (int i = 0; i < size; i++) {
							if (model.getValueAt(i, 0).equals(true)) {
								if (vs.length() > 0) {
									vs = vs + ",";
									vn = vn + ",";
								}
								vs = vs + String.valueOf(model.getValueAt(i, 1));
								vn = vn + String.valueOf(model.getValueAt(i, 1));
							}
						}
						newval = "ARRAY["+vs+"]";
						stval = vn;
						setVisible(false);
                    return;
					}
				}
			}
		});
		
		BCancel.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				return;
			}
		});

		try {
			// Rows are ordered by code, so the codes in the built array appear in that order.
			rs = conndb.QueryAsk("SELECT prodcod, title FROM pd_products ORDER BY prodcod");
			size = 0;
			while (rs.next()) {
				size++;
				model.addRow(new Object[]{new Boolean(false), rs.getString(1), rs.getString(2)});
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		
		for (int i = 0; i < Table.getColumnCount(); i++) {
			column = Table.getColumnModel().getColumn(i);
			if (iLenColumn[i] != 0) {
				column.setPreferredWidth(iLenColumn[i]);
			} else {
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}
		
        add(Scroll,new CellConstraints(2, 2, 4,  1, CellConstraints.FILL, CellConstraints.FILL));
        add(BAll,new CellConstraints(4, 4, 1,  1, CellConstraints.FILL, CellConstraints.FILL));
        add(BNone,new CellConstraints(5, 4, 1,  1, CellConstraints.FILL, CellConstraints.FILL));
        add(BChoose,new CellConstraints(4, 6, 1,  1, CellConstraints.FILL, CellConstraints.FILL));
        add(BCancel,new CellConstraints(5, 6, 1,  1, CellConstraints.FILL, CellConstraints.FILL));
		
	}
	
	
	public String getVal(String VA, String TA) {
		// newval and stval are preset to the inputs, so closing without Choose returns VA
		// unchanged, and getstval then returns TA.
		oldval = VA;
		newval = VA;
		stval = TA;
		if(size > 0){
			for(int i = 0; i < size; i++){
				model.setValueAt(new Boolean(false), i, 0);
			}
		}
		// "null" is read as every product allowed, the same meaning Choose gives it.
		if(VA.equals("null")){
			if(size > 0){
				for(int i = 0; i < size; i++){
					model.setValueAt(new Boolean(true), i, 0);
				}
			}
		}else{
			// Everything except digits and commas is removed, so "ARRAY[10,30]" becomes
			// ["10","30"]; each entry is then compared as a string with the code column, which
			// means a code containing any other character never matches.
			String[] newv = VA.replaceAll("[^0-9,]", "").split(",");
			
			for(int i = 0; i < newv.length; i++){
				for(int j = 0; j < size; j++){
					if(newv[i].equals(String.valueOf(model.getValueAt(j, 1)))){
						model.setValueAt(new Boolean(true), j, 0);
					}
				}
			}	
		}

        // Blocks here until a button or Escape hides the dialog.
        setVisible(true);
		return newval;
	}
	
	/**
	 * Meaningful only after getVal returns; it holds the display text that matches the value
	 * getVal returned.
	 */
	public String getstval(){
		return stval;
	}
}

/*
 * Lets the user pick product groups in a modal dialog and returns the codes they check as a
 * comma-separated string. The constructor loads the groups from the database once into a table
 * whose first column is a checkbox. It also stores the row count in size, which every button
 * handler and getVal use as the loop bound. getVal clears every check, shows the dialog and blocks
 * until a button or Escape hides it, then returns newval. Close and Escape hide the dialog without
 * touching newval, so getVal then returns whatever the last Choose set, or the empty string before
 * any Choose.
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

public class myChooseGroupList extends JDialog implements KeyListener {

	private static final long serialVersionUID = 1L;
	private Object[] columnNames = { "Выбор", "Код", "Путь", "Наименование"};  
	private Object[][] rowData = new Object[0][];
	/**
	 * Only column 0 is editable, and it is typed Boolean so JTable draws it as a checkbox; the
	 * handlers compare its value with equals(true), which relies on every cell in it holding a
	 * Boolean.
	 */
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
	 * Preferred widths, one per model column in order; a zero hides that column, so the code
	 * column is loaded and read but never shown.
	 */
	private int iLenColumn[] = {50, 0, 50, 200};
	private TableColumn column;
	private JTable Table = new JTable(model);
	private JScrollPane Scroll = new JScrollPane(Table);
	private JButton BChoose = new JButton("Выбрать");
	private JButton BCancel = new JButton("Закрыть");
	private JButton BAll = new JButton("Все");
	private JButton BNone = new JButton("Ни одного");
	private String newval = "";
	/**
	 * Number of rows loaded; it stays 0 if the query fails, and then every loop below is skipped.
	 */
	int size = 0;
	private ResultSet rs = null;
	
	/**
	 * Escape hides the dialog, which ends the modal wait in getVal; the listener is added to the
	 * dialog and to each button so it works whichever of them has focus.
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
	
	
	public myChooseGroupList(ConnectDB conndb) {
		// With a null owner and APPLICATION_MODAL, setVisible(true) blocks the caller until the
		// dialog is hidden again.
		super((Dialog)null,"Допустимые группы товаров",ModalityType.APPLICATION_MODAL);
		
		Dimension d = new Dimension(400,400); 
		setLayout(null);
		setSize(d);
        setLocationRelativeTo(null);
        addKeyListener(this);
        
        BChoose.setMargin(new Insets(1,1,1,1));
        BCancel.setMargin(new Insets(1,1,1,1));
        BNone.setMargin(new Insets(1,1,1,1));
        BAll.setMargin(new Insets(1,1,1,1));
        
        // Columns 4 and 5 are 100px each and hold the buttons, while column 3 absorbs extra width;
        // row 2 grows to hold the table, and rows 4 and 6 are the two button rows.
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
				// With an empty list, the result is the empty string.
				if (size == 0) {
					newval = "";
					setVisible(false);
                    return;
				} else {
					// comma-separated codes of the checked groups
					newval = "";
					// Example: rows with codes 3, 7 and 9, where 3 and 9 are checked, give "3,9";
					// if nothing is checked, the result is "".
					for (int i = 0; i < size; i++) {
						if (model.getValueAt(i, 0).equals(true)) {
							if (newval.length() > 0) {
								newval = newval + ",";
							}
							newval = newval + String.valueOf(model.getValueAt(i, 1));
						}
					}
					setVisible(false);
                    return;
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
			// The three query columns fill the code, path and name columns; the code is read as a
			// string and is returned verbatim by Choose.
			rs = conndb.QueryAsk("select id_o, gf_get_grp_path(id_o), title_o from gf_get_grp_list()");
			size = 0;
			while (rs.next()) {
				size++;
				model.addRow(new Object[]{false, rs.getString(1), rs.getString(2), rs.getString(3)});
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		
		// iLenColumn is indexed by column, so its length must match the column count if columns
		// are added.
		for (int i = 0; i < Table.getColumnCount(); i++) {
			column = Table.getColumnModel().getColumn(i);
			if (iLenColumn[i] != 0) {
				column.setPreferredWidth(iLenColumn[i]);
			} else {
				// zero width hides the column
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}
		
        // The table spans columns 2 to 5 of the growing row 2.
        add(Scroll,new CellConstraints(2, 2, 4,  1, CellConstraints.FILL, CellConstraints.FILL));
        add(BAll,new CellConstraints(4, 4, 1,  1, CellConstraints.FILL, CellConstraints.FILL));
        add(BNone,new CellConstraints(5, 4, 1,  1, CellConstraints.FILL, CellConstraints.FILL));
        add(BChoose,new CellConstraints(4, 6, 1,  1, CellConstraints.FILL, CellConstraints.FILL));
        add(BCancel,new CellConstraints(5, 6, 1,  1, CellConstraints.FILL, CellConstraints.FILL));
		
	}
	
	
	/**
	 * Every row is unchecked before showing, so the dialog never preselects an earlier choice; the
	 * return happens only after the dialog is hidden.
	 */
	public String getVal() {
		if(size > 0){
			for(int i = 0; i < size; i++){
				model.setValueAt(Boolean.valueOf(false), i, 0);
			}
		}
		setVisible(true);
		return newval;
	}
}

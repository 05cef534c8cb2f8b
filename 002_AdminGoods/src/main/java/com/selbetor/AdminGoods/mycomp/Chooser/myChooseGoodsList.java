/*
 * Runs a modal dialog for editing a list of fuel, goods and group entries, each with an id, a
 * count and a position, and turns that list into a text array. getVal clears the table and loads
 * rows by splitting each "type-id-count-position" element of the given array in SQL. It then shows
 * the dialog and blocks until the dialog is hidden, returning newval. The add buttons open other
 * choosers, skip ids already listed for that type, and append rows numbered after the highest
 * existing position. Apply rebuilds newval and stval from the table, while Close and Escape hide
 * the dialog and leave both as getVal received them.
 */
package com.selbetor.AdminGoods.mycomp.Chooser;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.func.localfunc;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class myChooseGoodsList extends javax.swing.JDialog implements KeyListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Column indexes are relied on throughout: 0 is the type label, 1 the id, 3 the count and 4
	 * the position, and column 4 is hidden when bshowpos is false.
	 */
	private Object columnNames[] = { "Тип", "Код", "Наименование", "Количество", "Позиция" };
	private Object rowData[][] = {};
	private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the count and position columns can be edited; type, id and title come from the
			// database.
			switch (col) {
			case 3:
				return true;
			case 4:
				return true;
			default:
				return false;
			}
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Class getColumnClass(int col) {
			// Reporting Integer for count and position makes JTable choose its number-oriented
			// editor for those columns, even though rows are added with String values.
			switch (col) {
			case 3:
				return Integer.class;
			case 4:
				return Integer.class;
			default:
				return Object.class;
			}
		}

	};
	private JTable Table = new JTable(model);
	private JScrollPane Scroll = new JScrollPane(Table);
	private JButton BChoose = new JButton("Применить");
	private JButton BCancel = new JButton("Закрыть");
	private JButton BAddOil = new JButton("Добавить топливо");
	private JButton BAddGood = new JButton("Добавить товар");
	private JButton BAddGroups = new JButton("Добавить группу товаров");
	private JButton BDel = new JButton("Удалить строку");
	/**
	 * newval holds the array expression that getVal returns, such as ARRAY['0-10-1-1'], and stval
	 * holds the same elements without quotes or brackets, read back through getstval.
	 */
	private String newval = "", stval = "";
	/**
	 * These are preferred widths by column index; the loop at the end of the constructor sets the
	 * last one to zero unless bshowpos is true.
	 */
	private int iLenColumn[] = { 70, 70, 360, 100, 100 };
	private javax.swing.table.TableColumn column = null;
	private ConnectDB connlocal;
	/**
	 * Decides whether the position column is shown and whether Apply keeps the typed positions or
	 * renumbers rows 1..n in table order.
	 */
	private boolean bshowpos = false;
	/**
	 * Every query assigns its result to this one field, so each query replaces the previous
	 * result.
	 */
	private ResultSet rs = null;

	@Override
	public void keyPressed(KeyEvent event) {
		// Key code 27 is Escape; the dialog hides without touching newval, so getVal returns the
		// value it was given.
		if (event.getKeyCode() == 27)
			setVisible(false);
	}

	@Override
	public void keyReleased(KeyEvent event) {

	}

	@Override
	public void keyTyped(KeyEvent event) {
	}

	public myChooseGoodsList(ConnectDB conn, boolean showpos) {
		// The dialog has no owner and is application modal, so setVisible(true) in getVal does not
		// return until a button or Escape hides it.
		super((java.awt.Dialog) null, "Допустимые товары", ModalityType.APPLICATION_MODAL);
		this.connlocal = conn;
		this.bshowpos = showpos;
		Dimension dim = new Dimension(600, 600);
		setLayout(null);
		setSize(dim);
		setLocationRelativeTo(null);
		this.addKeyListener(this);
		BChoose.setMargin(new Insets(1, 1, 1, 1));
		BCancel.setMargin(new Insets(1, 1, 1, 1));
		BAddGood.setMargin(new Insets(1, 1, 1, 1));
		BAddGroups.setMargin(new Insets(1, 1, 1, 1));
		BAddOil.setMargin(new Insets(1, 1, 1, 1));
		BDel.setMargin(new Insets(1, 1, 1, 1));
		// Columns 4 and 5 are the two 100px button columns and column 3 stretches; row 2 grows to
		// hold the table, and the 20px rows 4 to 12 hold the buttons.
		setLayout(new FormLayout(
				"5px, 80px, 10px:grow(1),100px,100px,5px",
				"5px,fill:1px:grow(1),5px, 20px, 5px, 20px, 5px, 20px, 5px, 20px, 5px, 20px, 5px"));
		// Each button gets the key listener as well, so Escape closes the dialog while any button
		// has focus.
		BChoose.addKeyListener(this);
		BCancel.addKeyListener(this);
		BAddGood.addKeyListener(this);
		BAddGroups.addKeyListener(this);
		BAddOil.addKeyListener(this);
		BDel.addKeyListener(this);
		BAddOil.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				int i = 0, f = 0;
				String val = "", ss = "", sel = "";
				myChooseOilProd chgl = new myChooseOilProd(conn);
				// The chooser starts from an empty array. Its return value is compared with the
				// text "null" below, and getstval supplies the comma-separated ids that the second
				// query splits.
				sel = chgl.getVal("ARRAY[]", "");
				val = chgl.getstval();
				// An empty id list means nothing was chosen, so the table is left unchanged.
				if (val.length() > 0) {
					// The loop collects the ids of existing fuel rows into ss and takes f as the
					// highest position over all rows. For example, rows at positions 2 and 5 with
					// fuel ids 10 and 12 give ss "10,12" and f 5, so new rows get positions 6, 7
					// and so on.
					for (i = 0; i < (Table.getRowCount()); i++) {
						if ((model.getValueAt(i, 0).equals("Топливо"))) {
							if (ss.length() != 0) {
								ss += ",";
							}
							ss += model.getValueAt(i, 1);
						}
						if (localfunc.StrToInt(model.getValueAt(i, 4).toString()) > f)
							f = localfunc.StrToInt(model.getValueAt(i, 4).toString());
					}
					// When sel is "null", every product not yet listed is added; otherwise only
					// the chosen ids that are not yet listed are added.
					if (sel.equals("null")) {
						try {
							rs = connlocal.QueryAsk(
									"SELECT 0, prodcod, pd_products.title, 1 FROM pd_products WHERE NOT(prodcod::text = ANY (string_to_array('"
											+ ss + "',',')))");
							while (rs.next()) {
								model.addRow(new Object[] { "Топливо", rs.getString(2), rs.getString(3),
										rs.getString(4), String.valueOf(f + 1) });
								// f advances for each added row so that the new rows get
								// consecutive positions.
								f++;
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						try {
							// unnest splits val into single ids and drops those found in ss; the
							// inner join on prodcod then drops any id that has no matching
							// product.
							rs = connlocal.QueryAsk(
									"SELECT 0, art, pd_products.title, 1 FROM (SELECT t as art from (select unnest(string_to_array('"
											+ val + "',',')) as t) as t2 WHERE NOT(t = ANY (string_to_array('" + ss
											+ "',',')))) as t3 , pd_products WHERE TO_NUMBER(t3.art,'9999999999999')=pd_products.prodcod");
							while (rs.next()) {
								model.addRow(new Object[] { "Топливо", rs.getString(2), rs.getString(3),
										rs.getString(4), String.valueOf(f + 1) });
								f++;
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		BAddGroups.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				int i = 0, f = 0;
				String val = "", ss = "";
				// The group chooser supplies only a value, and there is no "null" branch here, so
				// only the chosen groups are added.
				myChooseGroupList chgl = new myChooseGroupList(conn);
				val = chgl.getVal();
				if (val.length() > 0) {
					for (i = 0; i < (Table.getRowCount()); i++) {
						// Duplicates are checked per type label only, so the same id can appear
						// once as fuel, once as a good and once as a group.
						if ((model.getValueAt(i, 0).equals("Группа"))) {
							if (ss.length() != 0) {
								ss += ",";
							}
							ss += model.getValueAt(i, 1);
						}
						if (localfunc.StrToInt(model.getValueAt(i, 4).toString()) > f)
							f = localfunc.StrToInt(model.getValueAt(i, 4).toString());
					}
					try {
						rs = connlocal.QueryAsk(
								"SELECT 2, gd_group_list.id, gd_group_list.title, 1 FROM (SELECT t as idgroup from (select unnest(string_to_array('"
										+ val + "',',')) as t) as t2 WHERE NOT(t = ANY (string_to_array('" + ss
										+ "',',')))) as t3 , gd_group_list WHERE TO_NUMBER(t3.idgroup,'99999999999')=gd_group_list.id");
						while (rs.next()) {
							model.addRow(new Object[] { "Группа", rs.getString(2), rs.getString(3), rs.getString(4),
									String.valueOf(f + 1) });
							f++;
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		});
		BAddGood.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				int i = 0, f = 0;
				String val = "", ss = "", sel = "";
				myChooseGoods chgl = new myChooseGoods(conn);
				sel = chgl.getVal("ARRAY[]", "");
				val = chgl.getstval();
				if (val.length() > 0) {
					for (i = 0; i < Table.getRowCount(); i++) {
						if ((model.getValueAt(i, 0).equals("Товар"))) {
							if (ss.length() != 0) {
								ss += ",";
							}
							ss += model.getValueAt(i, 1);
						}
						if (localfunc.StrToInt(model.getValueAt(i, 4).toString()) > f)
							f = localfunc.StrToInt(model.getValueAt(i, 4).toString());
					}
					// This works like the fuel button, but it matches ids against gd_list.
					if (sel.equals("null")) {
						try {
							rs = connlocal
									.QueryAsk("SELECT 1, id, title, 1 FROM gd_list WHERE NOT(id::text = ANY (string_to_array('"
											+ ss + "',',')))");
							while (rs.next()) {
								model.addRow(new Object[] { "Товар", rs.getString(2), rs.getString(3), rs.getString(4),
										String.valueOf(f + 1) });
								f++;
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						try {
							rs = connlocal.QueryAsk(
									"SELECT 1, gd_list.id, gd_list.title, 1 FROM (SELECT t as art from (select unnest(string_to_array('"
											+ val + "',',')) as t) as t2 WHERE NOT(t = ANY (string_to_array('" + ss
											+ "',',')))) as t3 , gd_list WHERE TO_NUMBER(t3.art,'9999999999999')=gd_list.id");
							while (rs.next()) {
								model.addRow(new Object[] { "Товар", rs.getString(2), rs.getString(3), rs.getString(4),
										String.valueOf(f + 1) });
								f++;
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		BDel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// getSelectedRow returns -1 when no row is selected and otherwise the first
				// selected row. That view index is used directly as a model index, which holds
				// because the table has no row sorter.
				if (Table.getSelectedRow() >= 0) {
					model.removeRow(Table.getSelectedRow());
				}
			}
		});
		BChoose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Stopping the active editor commits a count or position still being typed, so the
				// loop below reads the new value.
				javax.swing.table.TableCellEditor cel = Table.getCellEditor();
				if (cel != null)
					cel.stopCellEditing();
				// An empty table yields the empty array expression and an empty display string.
				if (Table.getRowCount() == 0) {
					newval = "ARRAY[]";
					stval = "";
					setVisible(false);
				} else {
					String val = "", vval = "";
					int i = 0, f_nom = 1;
					for (i = 0; i < (Table.getRowCount()); i++) {
						if (val.length() > 0) {
							val += ",";
							vval += ",";
						}
						String ta = "", st = "";

						// This maps each label back to the type code that getVal decodes; a row
						// with any other label gets an empty code.
						if ((model.getValueAt(i, 0).equals("Топливо"))) {
							ta = "0";
						}
						if ((model.getValueAt(i, 0).equals("Товар"))) {
							ta = "1";
						}
						if ((model.getValueAt(i, 0).equals("Группа"))) {
							ta = "2";
						}
						if (bshowpos)
							st = String.valueOf(model.getValueAt(i, 4));
						else {
							// Without shown positions, rows are renumbered in table order, so
							// three rows get positions 1, 2 and 3 whatever column 4 holds.
							st = String.valueOf(f_nom);
							f_nom++;
						}
						// each element: type-id-count-position
						val += "'" + ta + "-" + model.getValueAt(i, 1) + "-" + model.getValueAt(i, 3) + "-" + st + "'";
						vval += ta + "-" + model.getValueAt(i, 1) + "-" + model.getValueAt(i, 3) + "-" + st;
					}
					// For example, fuel 10 with count 1 at position 1 followed by good 7 with
					// count 3 at position 2 gives newval ARRAY['0-10-1-1','1-7-3-2'] and stval
					// 0-10-1-1,1-7-3-2.
					newval = "ARRAY[" + val + "]";
					stval = vval;
					setVisible(false);
				}
			}
		});
		BCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				setVisible(false);
			}
		});
		// A hidden column is collapsed to zero minimum, maximum and preferred width rather than
		// removed, so model index 4 still holds the positions.
		for (int i = 0; i < Table.getColumnCount(); i++) {
			column = Table.getColumnModel().getColumn(i);
			if (iLenColumn[i] != 0 && (bshowpos || i != 4))
				column.setPreferredWidth(iLenColumn[i]);
			else {
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}
		// The table spans form columns 2 to 5 in the growing row; the add and delete buttons span
		// the two right-hand columns, and Apply and Close share row 12.
		add(Scroll, new CellConstraints(2, 2, 4, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(BDel, new CellConstraints(4, 4, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(BAddGood, new CellConstraints(4, 6, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(BAddGroups, new CellConstraints(4, 8, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(BAddOil, new CellConstraints(4, 10, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(BChoose, new CellConstraints(4, 12, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(BCancel, new CellConstraints(5, 12, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
	}

	/**
	 * val must be an SQL array expression of "type-id-count-position" text elements, because it is
	 * spliced into the query and cast to text[]. newval and stval are set first so that closing
	 * without Apply returns them unchanged.
	 */
	public String getVal(String val, String stval) {
		newval = val;
		this.stval = stval;
		// The table is emptied first because a panel reuses one dialog instance for every call.
		while (model.getRowCount() > 0)
			model.removeRow(0);
		try {
			// Each element is split on '-' into typ, id, count and pos. The left joins pick a
			// title only from the table that matches the type code, and COALESCE falls back to an
			// empty title. Rows are ordered by position.
			rs = connlocal
					.QueryAsk("SELECT t3.typ, t3.id, "
							+ "COALESCE(pd_products.title,gd_list.title,gd_group_list.title,'') "
							+ " , t3.count, t3.pos FROM (SELECT t[1] as typ,t[2] as id,t[3] as count,t[4] as pos from (select string_to_array(unnest("
							+ val
							+ "::text[]),'-') as t) as t2 ORDER BY TO_NUMBER(t[1],'99'),TO_NUMBER(t[2],'9999999999999')) as t3 "
							+ "LEFT JOIN gd_list ON t3.typ='1' AND TO_NUMBER(t3.id,'9999999999999')=gd_list.id "
							+ "LEFT JOIN pd_products ON t3.typ='0' AND TO_NUMBER(t3.id,'9999999999999')=pd_products.prodcod "
							+ "LEFT JOIN gd_group_list ON t3.typ='2' AND TO_NUMBER(t3.id,'9999999999')=gd_group_list.id "
							+ "ORDER BY TO_NUMBER(t3.pos,'9999999999999'), pd_products.title IS NULL, gd_list.title IS NULL, gd_group_list.title IS NULL");
			while (rs.next()) {
				// The label stays empty for type codes other than 0, 1 and 2.
				String tid = "";
				if ((rs.getString(1).equals("0")))
					tid = "Топливо";
				if ((rs.getString(1).equals("1")))
					tid = "Товар";
				if ((rs.getString(1).equals("2")))
					tid = "Группа";
				model.addRow(new Object[] { tid, rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5) });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Because the dialog is modal, this call blocks. The value returned afterwards is either
		// the one Apply rebuilt or the original val.
		setVisible(true);
		return this.newval;
	}

	/**
	 * Returns the quote-free form of the last Apply, or the stval last passed to getVal if Apply
	 * was not pressed.
	 */
	public String getstval() {
		return this.stval;
	}
}

/*
 * Dialog that shows the goods or groups of one specification with their parameter values and saves
 * edits through a database function. refresh pivots the parameter rows of sTable into one table
 * row per item, holding each value in a visible column and a copy in a hidden column. saveParam
 * compares the two and sends only changed cells, as three parallel arrays. The selection button
 * goes through choose, which a subclass may replace, then the same execChange call and a reload.
 * Editing is allowed only when the configuration flag chosen by iChange is set.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.mycomp.myChooseList;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Товары (группы) спецификации и их параметры.
 * Параметр 0 - вхождение в спецификацию (1 - входит, null - исключить).
 * Столбцы таблицы: код, наименование, параметры и их прежние значения (скрытые).
 */
abstract class frmSpecificationInputParam extends JDialog {
	private static final long serialVersionUID = 1L;

	private ConnectDB conn;
	private ResultSet rs = null;
	LogWriter log;
	protected frmLogo main;

	protected String idspec;
	/* таблица параметров спецификации и функция их изменения */
	protected String sTable;
	private String sFunc;

	/* коды параметров и их столбцы */
	private int[] iParam;

	private Object[] columnNames;
	/**
	 * Starts empty; rows are added only by refresh.
	 */
	private Object[][] rowData = new Object[0][];
	protected DefaultTableModel model;
	public JTable tbl;
	public JScrollPane jsp;
	public JButton bList;
	public JButton bOk = new JButton("Применить");
	private TableColumn column = null;
	private int[] oLenColumn;

	/**
	 * Copied once from main.localConf.bMakeChange[iChange]; it enables both buttons and decides in
	 * isCellEditable whether any cell can be edited.
	 */
	private boolean bEdit;

	/**
	 * Escape closes the dialog; the listener is added both to the dialog and to the table, so the
	 * key also works while the table has focus.
	 */
	KeyListener kl = new KeyListener() {
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				dispose();
			}
		}

		public void keyReleased(KeyEvent e) {
		}

		public void keyTyped(KeyEvent e) {
		}
	};

	/**
	 * Because the dialog is document-modal, setVisible(true) at the end blocks, and the
	 * constructor returns only after the dialog is closed. refresh, and with it an overridden
	 * query, runs inside this constructor; the shown overrides read only fields assigned above
	 * that call.
	 */
	protected frmSpecificationInputParam(frmLogo main, Window form, String title, String idspec, int iChange, int iWidth,
			int[] iParam, Object[] columnNames, int[] oLenColumn, String sList, String sTable, String sFunc) {
		super(form, title, Dialog.ModalityType.DOCUMENT_MODAL);
		this.main = main;
		conn = main.conn;
		log = main.log;
		this.idspec = idspec;
		this.sTable = sTable;
		this.sFunc = sFunc;
		this.iParam = iParam;
		this.columnNames = columnNames;
		this.oLenColumn = oLenColumn;
		model = new DefaultTableModel(rowData, columnNames) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				// Only parameter columns are editable: with four codes, columns 2 to 5 can be
				// edited, while the code, the name and the hidden copies in columns 6 to 9 cannot.
				return bEdit && column >= 2 && column < 2 + iParam.length;
			}
		};
		tbl = new JTable(model);
		jsp = new JScrollPane(tbl);
		bList = new JButton(sList);
		bEdit = main.localConf.bMakeChange[iChange];

		Dimension FormSize = new Dimension(iWidth, 580);
		setSize(FormSize);
		// Centres the dialog over the owner window.
		setLocation(form.getX() + form.getWidth() / 2 - (int) FormSize.getWidth() / 2, form.getY() + form.getHeight() / 2 - (int) FormSize.getHeight() / 2);
		setLayout(new FormLayout("5px,fill:1px:grow(1),5px,120px,5px,120px,5px", "5px,fill:1px:grow(1),5px,20px,5px"));
		addKeyListener(kl);
		tbl.addKeyListener(kl);

		bList.setMargin(new Insets(1, 1, 1, 1));
		bOk.setMargin(new Insets(1, 1, 1, 1));
		add(jsp, new CellConstraints(2, 2, 5, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(bList, new CellConstraints(4, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(bOk, new CellConstraints(6, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

		// Each column index needs an entry in oLenColumn, so each subclass gives columnNames and
		// oLenColumn the same length.
		for (int i = 0; i < columnNames.length; i++)
			vSetLenght(i);

		bList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseList();
			}
		});

		bOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveParam();
			}
		});

		bList.setEnabled(bEdit);
		bOk.setEnabled(bEdit);

		// Loaded before setVisible, which blocks for a modal dialog.
		refresh();
		setVisible(true);
	}

	/* изменение состава спецификации */
	private void chooseList() {
		// null means there is nothing to change, so neither the database call nor the reload
		// happens.
		String arrays = choose();
		if (arrays == null)
			return;
		execChange(arrays);
		refresh();
	}

	/* выбор товаров спецификации; массивы кодов, параметров и значений для изменения или null */
	protected String choose() {
		myChooseList cl = new myChooseList(main, bEdit);
		// An empty string from getlist ends the choice without changes; the query passed lists the
		// items that have a parameter 0 row in this specification.
		if (cl.getlist("SELECT id_list FROM " + sTable + " WHERE id_specification=" + idspec + " AND id_param=0").length() == 0)
			return null;
		return arrays(cl.getaddlist(), cl.getdellist(), cl.getaddlistparam(), cl.getdellistparam(), cl.getaddlistval(), cl.getdellistval());
	}

	/* массивы добавляемых и исключаемых кодов, параметров и значений; null - изменений нет */
	protected static String arrays(String add, String del, String addparam, String delparam, String addval, String delval) {
		// Returns null when both the added and the removed code arrays are the SQL null array.
		// Otherwise each added array is joined with its removed one by the PostgreSQL || operator,
		// and the three pairs are separated by commas: codes, parameters and values. For example,
		// add ARRAY[7]::numeric[] with del null::numeric[] gives
		// ARRAY[7]::numeric[]||null::numeric[] as the first argument.
		if (add.equals("null::numeric[]") && del.equals("null::numeric[]"))
			return null;
		return add + "||" + del + ","
				+ addparam + "||" + delparam + ","
				+ addval + "||" + delval;
	}

	/* сохранение изменённых параметров */
	private void saveParam() {
		// Ends an edit still in progress so the typed text reaches the model; otherwise the last
		// edited cell would still hold its old value in the comparison below.
		TableCellEditor cellEditor = tbl.getCellEditor();
		if (cellEditor != null) {
			cellEditor.stopCellEditing();
		}
		String ids = "";
		String params = "";
		String values = "";
		int n = iParam.length;
		for (int i = 0; i < model.getRowCount(); i++) {
			for (int k = 0; k < n; k++) {
				// Value of parameter k in row i; column 2+n+k holds the value loaded by refresh,
				// so a cell is sent only when its trimmed text differs from that copy.
				String v = String.valueOf(model.getValueAt(i, 2 + k)).trim();
				if (v.equals(model.getValueAt(i, 2 + n + k).toString()))
					continue;
				// An empty cell is allowed and is sent as SQL null; any other text must pass
				// func.StrisNum, and the first bad cell stops the whole save before anything is
				// sent.
				if (v.length() > 0 && !func.StrisNum(v)) {
					JOptionPane.showMessageDialog(null, "У " + rowName(i) + " указано неверное значение \"" + columnNames[2 + k] + "\".", "Ошибка", JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (ids.length() > 0) {
					ids += ",";
					params += ",";
					values += ",";
				}
				// The three lists grow together, one entry per changed cell. With codes {1,2,3,4},
				// changing only column k=2 of item 100 gives ids 100, params 3, and the converted
				// number as the value.
				ids += model.getValueAt(i, 0);
				params += iParam[k];
				values += (v.length() == 0) ? "null" : func.StrToNumStr(v);
			}
		}
		// No changed cell: the dialog says so and closes without calling the database.
		if (ids.length() == 0) {
			JOptionPane.showMessageDialog(null, "Отсутствуют данные для изменения", "", JOptionPane.PLAIN_MESSAGE);
			dispose();
			return;
		}
		// Closes only when execChange reports success; after an error the edits stay in the table.
		if (execChange("ARRAY[" + ids + "]::numeric[],ARRAY[" + params + "]::numeric[],ARRAY[" + values + "]::numeric[]"))
			dispose();
	}

	/* наименование строки i таблицы для сообщения об ошибке */
	protected String rowName(int i) {
		return "товара " + model.getValueAt(i, 0);
	}

	/* вызов функции изменения параметров спецификации; true - данные сохранены */
	private boolean execChange(String arrays) {
		try {
			// The specification id is passed quoted, followed by the three array expressions and a
			// final '0'.
			conn.ExecAsk("SELECT * FROM " + sFunc + "('" + idspec + "'," + arrays + ",'0')");
			// A warning left by the call is shown instead of the default message.
			String s = conn.getWarninig();
			if (s.length() == 0)
				s = "Данные сохранены.";
			JOptionPane.showMessageDialog(null, s, "", JOptionPane.PLAIN_MESSAGE);
			return true;
		} catch (SQLException ex) {
			// The first seven characters of the message are cut off before showing it; a shorter
			// message is only written to the log.
			if (ex.getMessage().length() > 7) {
				JOptionPane.showMessageDialog(null, ex.getMessage().substring(7), "Ошибка", JOptionPane.ERROR_MESSAGE);
			}
			log.writeOp(ex.getMessage());
			return false;
		}
	}

	/* запрос товаров спецификации; params - столбцы значений параметров */
	protected String query(String params) {
		// params adds one column per parameter code; HAVING bool_or(p.id_param=0) keeps only items
		// with a parameter 0 row, that is, items included in the specification.
		return "SELECT g.id, g.title" + params
				+ " FROM " + sTable + " as p, gd_list as g "
				+ " WHERE p.id_specification=" + idspec + " AND g.id=p.id_list "
				+ " GROUP BY g.id, g.title "
				+ " HAVING bool_or(p.id_param=0) "
				+ " ORDER BY g.id";
	}

	private void refresh() {
		// Removes old rows before reloading, so a reload after a change does not duplicate them.
		while (model.getRowCount() > 0) {
			model.removeRow(0);
		}
		String params = "";
		for (int k = 0; k < iParam.length; k++) {
			// One pivot column per code, as text: for iParam {1} this adds ", max(CASE WHEN
			// p.id_param=1 THEN p.value END)::text", so a missing value comes back as null.
			params += ", max(CASE WHEN p.id_param=" + iParam[k] + " THEN p.value END)::text";
		}
		try {
			rs = conn.QueryAsk(query(params));
			int n = iParam.length;
			while (rs.next()) {
				// Row layout is code, name, n values, then n copies; with four codes that is 10
				// cells, matching the 10 column names of those subclasses.
				Object[] row = new Object[2 + 2 * n];
				row[0] = rs.getString(1);
				row[1] = rs.getString(2);
				for (int k = 0; k < n; k++) {
					String v = rs.getString(3 + k);
					// null becomes an empty string in both the value and its copy, so an untouched
					// empty cell counts as unchanged in saveParam.
					row[2 + k] = (v == null) ? "" : v;
					row[2 + n + k] = row[2 + k];
				}
				model.addRow(row);
			}
		} catch (SQLException ex) {
			// A query error is only logged; the table keeps any rows read before it.
			log.writeErr(ex.getMessage());
		}
	}

	private void vSetLenght(int iColumn) {
		column = tbl.getColumnModel().getColumn(iColumn);
		// A zero width hides the column by fixing all three widths at zero; the hidden copies of
		// values use this.
		if (oLenColumn[iColumn] == 0) {
			column.setMaxWidth(0);
			column.setMinWidth(0);
			column.setPreferredWidth(0);
		} else {
			column.setMaxWidth(Integer.MAX_VALUE);
			column.setMinWidth(15);
			column.setPreferredWidth(oLenColumn[iColumn]);
		}
	}
}

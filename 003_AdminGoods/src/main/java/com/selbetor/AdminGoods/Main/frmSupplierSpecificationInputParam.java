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
 * Товар спецификации поставщика и его параметры (цена закупки с НДС).
 * Параметр 0 - вхождение товара в спецификацию (1 - входит, null - исключить).
 */
public class frmSupplierSpecificationInputParam extends JDialog {
	private static final long serialVersionUID = 1L;

	private ConnectDB conn;
	private ResultSet rs = null;
	LogWriter log;
	private frmLogo main;

	private String idspec;

	/* коды параметров и их столбцы */
	private int[] iParam = { 1 };

	private Object[] columnNames = { "Артикул", "Наименование", "Цена закупки с НДС", "" };
	private Object[][] rowData = new Object[0][];
	private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return bEdit && column >= 2 && column < 2 + iParam.length;
		}
	};
	public JTable tbl = new JTable(model);
	public JScrollPane jsp = new JScrollPane(tbl);
	public JButton bList = new JButton("Выбор товара");
	public JButton bOk = new JButton("Применить");
	private TableColumn column = null;
	private int[] oLenColumn = { 80, 300, 100, 0 };

	private boolean bEdit;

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

	public frmSupplierSpecificationInputParam(frmLogo main, Window form, String idspec) {
		super(form, "Товар спецификации поставщика " + idspec, Dialog.ModalityType.DOCUMENT_MODAL);
		this.main = main;
		conn = main.conn;
		log = main.log;
		this.idspec = idspec;
		bEdit = main.localConf.bMakeChange[6];

		Dimension FormSize = new Dimension(640, 580);
		setSize(FormSize);
		setLocation(form.getX() + form.getWidth() / 2 - (int) FormSize.getWidth() / 2, form.getY() + form.getHeight() / 2 - (int) FormSize.getHeight() / 2);
		setLayout(new FormLayout("5px,fill:1px:grow(1),5px,120px,5px,120px,5px", "5px,fill:1px:grow(1),5px,20px,5px"));
		addKeyListener(kl);
		tbl.addKeyListener(kl);

		bList.setMargin(new Insets(1, 1, 1, 1));
		bOk.setMargin(new Insets(1, 1, 1, 1));
		add(jsp, new CellConstraints(2, 2, 5, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(bList, new CellConstraints(4, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(bOk, new CellConstraints(6, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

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

		refresh();
		setVisible(true);
	}

	/* изменение состава товара спецификации */
	private void chooseList() {
		myChooseList cl = new myChooseList(main, bEdit);
		if (cl.getlist("SELECT id_list FROM gd_supplier_specification_param WHERE id_specification=" + idspec + " AND id_param=0").length() == 0)
			return;
		if (cl.getaddlist().equals("null::numeric[]") && cl.getdellist().equals("null::numeric[]"))
			return;
		try {
			conn.ExecAsk("SELECT * FROM gf_do_sup_specification_param_change('" + idspec + "',"
					+ cl.getaddlist() + "||" + cl.getdellist() + ","
					+ cl.getaddlistparam() + "||" + cl.getdellistparam() + ","
					+ cl.getaddlistval() + "||" + cl.getdellistval() + ",'0')");
			String s = conn.getWarninig();
			if (s.length() == 0)
				s = "Данные сохранены.";
			JOptionPane.showMessageDialog(null, s, "", JOptionPane.PLAIN_MESSAGE);
		} catch (SQLException ex) {
			if (ex.getMessage().length() > 7) {
				JOptionPane.showMessageDialog(null, ex.getMessage().substring(7), "Ошибка", JOptionPane.ERROR_MESSAGE);
			}
			log.writeOp(ex.getMessage());
		}
		refresh();
	}

	/* сохранение изменённых параметров */
	private void saveParam() {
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
				String v = String.valueOf(model.getValueAt(i, 2 + k)).trim();
				if (v.equals(model.getValueAt(i, 2 + n + k).toString()))
					continue;
				if (v.length() > 0 && !func.StrisNum(v)) {
					JOptionPane.showMessageDialog(null, "У товара " + model.getValueAt(i, 0) + " указано неверное значение \"" + columnNames[2 + k] + "\".", "Ошибка", JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (ids.length() > 0) {
					ids += ",";
					params += ",";
					values += ",";
				}
				ids += model.getValueAt(i, 0);
				params += iParam[k];
				values += (v.length() == 0) ? "null" : func.StrToNumStr(v);
			}
		}
		if (ids.length() == 0) {
			JOptionPane.showMessageDialog(null, "Отсутствуют данные для изменения", "", JOptionPane.PLAIN_MESSAGE);
			dispose();
			return;
		}
		try {
			conn.ExecAsk("SELECT * FROM gf_do_sup_specification_param_change('" + idspec + "',ARRAY[" + ids + "]::numeric[],ARRAY[" + params + "]::numeric[],ARRAY[" + values + "]::numeric[],'0')");
			String s = conn.getWarninig();
			if (s.length() == 0)
				s = "Данные сохранены.";
			JOptionPane.showMessageDialog(null, s, "", JOptionPane.PLAIN_MESSAGE);
			dispose();
		} catch (SQLException ex) {
			if (ex.getMessage().length() > 7) {
				JOptionPane.showMessageDialog(null, ex.getMessage().substring(7), "Ошибка", JOptionPane.ERROR_MESSAGE);
			}
			log.writeOp(ex.getMessage());
		}
	}

	private void refresh() {
		while (model.getRowCount() > 0) {
			model.removeRow(0);
		}
		String q = "SELECT g.id, g.title";
		for (int k = 0; k < iParam.length; k++) {
			q += ", max(CASE WHEN p.id_param=" + iParam[k] + " THEN p.value END)::text";
		}
		q += " FROM gd_supplier_specification_param as p, gd_list as g "
				+ " WHERE p.id_specification=" + idspec + " AND g.id=p.id_list "
				+ " GROUP BY g.id, g.title "
				+ " HAVING bool_or(p.id_param=0) "
				+ " ORDER BY g.id";
		try {
			rs = conn.QueryAsk(q);
			int n = iParam.length;
			while (rs.next()) {
				Object[] row = new Object[2 + 2 * n];
				row[0] = rs.getString(1);
				row[1] = rs.getString(2);
				for (int k = 0; k < n; k++) {
					String v = rs.getString(3 + k);
					row[2 + k] = (v == null) ? "" : v;
					row[2 + n + k] = row[2 + k];
				}
				model.addRow(row);
			}
		} catch (SQLException ex) {
			log.writeErr(ex.getMessage());
		}
	}

	private void vSetLenght(int iColumn) {
		column = tbl.getColumnModel().getColumn(iColumn);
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

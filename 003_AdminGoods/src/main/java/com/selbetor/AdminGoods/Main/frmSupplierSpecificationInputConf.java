/*
 * A modal dialog that lists every additional-info attribute type for one supplier specification,
 * next to the value stored for that specification or else the type's default, and lets the user
 * edit the values in the table. Pressing "Применить" sends only the changed rows to a database
 * function. The constructor builds the layout, hides the helper columns, attaches the button
 * handler and loads rows through refresh before showing the dialog. A hidden copy of each loaded
 * value serves as the baseline for detecting changes, and another hidden column holds a type code
 * in which "b" marks yes/no values.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Класс отвечает за просмотр и изменение параметров спецификации поставщика.
 */
public class frmSupplierSpecificationInputConf extends JDialog {
	private static final long serialVersionUID = 1L;

	private ConnectDB conn = null;					//Подключение к PgSQL
	private ResultSet rs = null;					//RecordSet
	LogWriter log;									//Журнал

	private String iss;

	private Object[] columnNames = { "Идентификатор", "Наименование", "Значение", "Контрольное значение", "", "Тип данных" };
	private Object[][] rowData = new Object[0][];
	//Таблица данных
	private DefaultTableModel model = new DefaultTableModel(rowData, columnNames);
	/**
	 * When a column has no editor or renderer of its own, one is chosen from the runtime class of
	 * the value in that particular cell, so rows in the same column can be handled differently.
	 */
	public JTable tbl = new JTable(model) {
		//Определим редакторы и отрисовщики ячеек исходя из их класса
		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			TableCellEditor cellEditor = getColumnModel().getColumn(column).getCellEditor();
			if (cellEditor == null) {
				cellEditor = getDefaultEditor(getModel().getValueAt(row, column).getClass());
			}
			return cellEditor;
		}

		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			TableCellRenderer cellRenderer = getColumnModel().getColumn(column).getCellRenderer();
			if (cellRenderer == null) {
				cellRenderer = getDefaultRenderer(getModel().getValueAt(row, column).getClass());
			}
			return cellRenderer;
		}
	};

	public JScrollPane jsp = new JScrollPane(tbl);

	public JButton bOk = new JButton("Применить");

	/* Задание размеров столбцов таблицы */
	private TableColumn column = null;
	/* Ширина каждого столбца */
	private int[] oLenColumn = { 0, 300, 300, 0, 0, 0 };

	/** Конструктор формы.
	 *
	 * @param l      - Стартовая форма.
	 * @param p      - Родительская форма.
	 * @param is	 - Идентификатор спецификации.
	 */
	public frmSupplierSpecificationInputConf(frmLogo l, Window p, String is) {
		super(p, "Параметры спецификации поставщика "+is, Dialog.ModalityType.DOCUMENT_MODAL);

		conn = l.conn;
		log = l.log;
		iss = is;

		//Получаем размеры
		Dimension dFormSize = new Dimension(640, 580);
		// Configuration panel
		setLayout(null);
		setSize(dFormSize);
		// Centres the dialog over the parent; for example, a parent at x=100 with width 800 gives
		// 100+400-320=180.
		setLocation(p.getX()+p.getWidth()/2-(int)dFormSize.getWidth()/2, p.getY()+p.getHeight()/2-(int)dFormSize.getHeight()/2);
		setLayout(new FormLayout(
				"5px,fill:1px:grow(1),5px,120px,5px",
				"5px,fill:1px:grow(1),5px,20px,5px"));
		//Задаем отступы для кнопок
		bOk.setMargin(new Insets(1,1,1,1));
		//простая панель
		add(jsp, new CellConstraints(2, 2, 3, 1, CellConstraints.FILL,
				CellConstraints.FILL));

		add(bOk, new CellConstraints(4, 4, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));

		// Applies the widths from oLenColumn: columns 0, 3, 4 and 5 get width zero, so the id,
		// baseline, blank and type values stay in the model but are not shown.
		for (int i = 0; i < 6; i++)
			vSetLenght(i);
		//Обработчик кнопки OK
		bOk.addActionListener( new ActionListener() {
			//Применить
			@Override
			public void actionPerformed(ActionEvent e) {
				String aName = "";
				String aVal  = "";
				// Commits any edit still in progress so the text typed into the active cell is in
				// the model before the comparison below.
				TableCellEditor cellEditor = tbl.getCellEditor();
				if (cellEditor != null) {
					cellEditor.stopCellEditing();
				}

				//Находим те записи, которые изменились и формируем из них массив для обновления
				for (int i=0; i< tbl.getRowCount(); i++) {
					// A row counts as changed when its edited value, with single quotes removed,
					// differs from the baseline in column 3; a baseline of "abc" edited to "a'bc"
					// compares equal and is not sent.
					if (!tbl.getModel().getValueAt(i, 2).toString().replace("'","").equals(tbl.getModel().getValueAt(i, 3).toString())) {
						if (aName.length()>0)
							aName += ",";
						if (aVal.length()>0)
							aVal += ",";

						// Ids and values are appended in step, so the n-th id matches the n-th
						// value; if rows with ids 3 and 7 changed, this yields "3,7" and, say,
						// "'x','1'".
						aName += tbl.getModel().getValueAt(i, 0);
						// Rows of type "b" are sent as '1' when the cell reads "Да" and as '0' for
						// any other text.
						if (tbl.getModel().getValueAt(i, 5).toString().equals("b")) {
							if (tbl.getModel().getValueAt(i, 2).toString().equals("Да"))
								aVal += "'1'";
							else
								aVal += "'0'";
						}
						else
							aVal += "'"+tbl.getModel().getValueAt(i, 2).toString().replace("'","")+"'";
					}
				}

				// With no changed rows, the dialog just closes without calling the database.
				if (aName.length()==0) {
					JOptionPane.showMessageDialog(null, "Отсутвуют данные для изменения", "", JOptionPane.PLAIN_MESSAGE);
					setVisible(false);
				}
				else {
					try {
						// Passes the specification id, the changed ids as a numeric array and
						// their new values as a text array.
						conn.ExecAsk("SELECT * FROM gf_do_sup_specification_addinfo_change('"+iss+"',ARRAY["+aName+"]::numeric[],ARRAY["+aVal+"]::text[],'0')");
						String s = conn.getWarninig();
						// An empty warning text is treated as success and replaced by the saved
						// message.
						if (s.length()==0) {
							s = "Данные сохранены.";
						}
						JOptionPane.showMessageDialog(null, s , "", JOptionPane.PLAIN_MESSAGE);
						setVisible(false);
					} catch (SQLException ex) {
						// On an error the dialog stays open, so the edits remain available for
						// another attempt.
						JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
						log.writeOp(ex.getMessage());
					}
				}
			}});
		// The apply button is enabled only when flag 6 of the local configuration allows changes.
		bOk.setEnabled(l.localConf.bMakeChange[6]);

		// Rows must be loaded before setVisible, because showing a modal dialog blocks until it is
		// hidden.
		refresh();

		// Показываем
		setVisible(true);
	}

	/**  Процедура, обновляющая данные */
	private void refresh() {
		//Чистим таблицу от старых записей
		while (model.getRowCount()>0)
			model.removeRow(0);

		//Составляем запрос
		try {
			// The left join keeps every attribute type even when the specification has no stored
			// value; the value then falls back to the type's default and then to an empty string.
			rs =conn.QueryAsk("SELECT d.id, d.title, COALESCE( s.value, d.default_value, '') as val, d.type_op "+
				"  FROM typdict.gd_supplier_specification_addinfo_type as d "+
				"    LEFT JOIN gd_supplier_specification_addinfo as s ON d.id=s.id_addinfo AND s.id_specification="+iss+" ORDER BY d.id;");
			//Заполняем таблицу записями
			while (rs.next()) {
				// The value goes into both column 2, which the user edits, and column 3, which
				// keeps it as the baseline for change detection.
				model.addRow(new Object[]{rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(3), "", rs.getString(4)});
			}
		} catch (SQLException ex) {
			log.writeErr(ex.getMessage());
		}
	}
	/**  Процедура-установщик ширины текущего столбца таблицы */
	private void vSetLenght(int column_num) {
		/* Определяем ширину текущей колонки таблицы */
		column = tbl.getColumnModel().getColumn(column_num);
		// A zero width hides the column; otherwise the maximum is lifted first so the minimum of
		// 15 and the configured preferred width can take effect.
		if (oLenColumn[column_num] == 0) {
			/* Если ширина нулевая - делаем её невидимой */
			column.setMaxWidth(0);
			column.setMinWidth(0);
			column.setPreferredWidth(0);
		} else {
			column.setMaxWidth(Integer.MAX_VALUE);
			column.setMinWidth(15);
			column.setPreferredWidth(oLenColumn[column_num]);
		}
	}
}

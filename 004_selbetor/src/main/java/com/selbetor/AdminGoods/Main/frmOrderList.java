/*
 * Shows a modal list of supplier orders for the current shop, with a status filter and a text
 * search. Selecting an order fills a lower table with its goods lines. A popup menu moves the
 * order through statuses 0 (new), 1 (sent), 2 (confirmed), 3 (received) and 4 (deleted), and a
 * print menu opens the order as a web or Excel report. get_list_done rebuilds the upper table and
 * refresh_bill the lower one. Both tables identify the selected order by the hidden model columns
 * 5 to 8: transaction id, status, supplier id and shop id.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.myBrowser;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmOrderList extends JDialog implements KeyListener {
	private static final long serialVersionUID = 1L;
	/**
	 * The last four headers name hidden columns. Their iLenColumn width is 0, and they carry the
	 * transaction id, numeric status, supplier id and shop id that the handlers read back by model
	 * index 5 to 8.
	 */
	private Object[] icolumnNames = { "Дата создания заказа", "Номер заказа", "Поставщик", "Статус",
			"Дата поставки", "tr", "st", "sup", "id_shop" };
	private Object[][] irowData = new Object[][] {};
	private DefaultTableModel imodel = new DefaultTableModel(irowData, icolumnNames) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		};
	};
	private JTable iLTable = new JTable(imodel);
	private JScrollPane iScrollLTable = new JScrollPane(iLTable);
	/**
	 * Widths are applied index by index in the constructor, so this array must have one entry per
	 * entry of icolumnNames. A 0 hides that column.
	 */
	private int[] iLenColumn = new int[] { 40, 70, 300, 40, 40, 0, 0, 0, 0 };

	private Object[] oicolumnNames = { "Артикул", "Наименование", "Кол-во",
			"Цена без НДС поставщика" };
	private Object[][] oirowData = new Object[][] {};
	private DefaultTableModel omodel = new DefaultTableModel(oirowData, oicolumnNames) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		};
	};
	private JTable oLTable = new JTable(omodel);
	private JScrollPane oScrollLTable = new JScrollPane(oLTable);
	/**
	 * Same rule as iLenColumn: one width per column of oicolumnNames.
	 */
	private int[] oLenColumn = new int[] { 100, 400, 150, 200 };

	/**
	 * Shared by get_list_done, refresh_bill and the "received" handler. Each query overwrites it,
	 * so a result must be fully read before another of these runs.
	 */
	private ResultSet rs = null;
	private TableColumn column = null;
	public ConnectDB conn;
	public LogWriter log;
	/**
	 * The default is replaced in the constructor by the main form's iDeskNum. It is passed to the
	 * load function when an order is received.
	 */
	private int DeskNum = (int) 100;
	private JButton BNext = new JButton("Изменить статус");
	private JButton BPrint = new JButton("Печать");
	private JPopupMenu jpopupprint = new JPopupMenu();
	private JMenuItem printm1 = new JMenuItem("Открыть в Web");
	private JMenuItem printm2 = new JMenuItem("Открыть в Excel");
	private JPopupMenu jpopuplist = new JPopupMenu();
	private JMenuItem m1 = new JMenuItem("Заказ отправлен");
	private JMenuItem m2 = new JMenuItem("Заказ подтвержден");
	private JMenuItem m3 = new JMenuItem("Заказ получен");
	private JMenuItem m4 = new JMenuItem("Заказ удален");
	private JLabel lblFilter = new JLabel("Фильтр:");
	/**
	 * The position of each entry matters: get_list_done maps the selected index 0 to 7 to a status
	 * condition.
	 */
	private JComboBox IFilter = new JComboBox<Object>(new String[] { "Все заказы",
			"Все активные заказы", "Все не активные заказы", "Новые заказы",
			"Заказы отправленные", "Заказы подтвержденные", "Заказы полученные",
			"Заказы удаленные" });
	private JLabel lblFind = new JLabel("Поиск:");
	private JTextField TFFind = new JTextField();
	private JButton BFind = new JButton("Поиск");

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			this.dispose();
		}
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
	}

	@Override
	public void keyTyped(KeyEvent arg0) {
	}

	/**
	 * The dialog is modal over the main form and takes its connection, log and desk number from
	 * it. Because setVisible(true) on a modal dialog blocks, this constructor returns only after
	 * the dialog is closed.
	 */
	public frmOrderList(final frmLogo flogo, final frmMain jf) {
		super(jf, "Список заказов", true);
		Dimension d = new Dimension(1000, 600);
		setLayout(null);
		setSize(d);
		// Centres the dialog on the main form. For example, a form at x=0 with width 1200 gives x
		// = 0 + 600 - 500 = 100.
		setLocation(jf.getX() + ((int) jf.getWidth() / 2) - ((int) d.getWidth() / 2),
				jf.getY() + ((int) jf.getHeight() / 2) - ((int) d.getHeight() / 2));
		this.addKeyListener(this);
		conn = jf.conn;
		this.log = jf.log;
		DeskNum = jf.iDeskNum;
		// Seven columns and eleven rows. The two growing rows, 6 and 8, share the spare height
		// between the order table and the lines table.
		this.setLayout(new FormLayout(
				"5px,100px, 200px, fill:1px:grow(1),180px,180px,5px",
				"5px, 20px, 5px, 20px, 5px, 1px:grow(1), 5px, 1px:grow(1), 5px, 20px,5px"));

		// Runs after the models exist, so getColumnCount matches the length of each width array.
		for (int i = 0; i < oLTable.getColumnCount(); i++) {
			HideColumn(oLTable, i, oLenColumn[i]);
		}

		for (int i = 0; i < iLTable.getColumnCount(); i++) {
			HideColumn(iLTable, i, iLenColumn[i]);
		}

		// On every settled selection change this reloads the lines table and then sets which
		// status transitions the popup allows.
		iLTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent evt) {
						if (!evt.getValueIsAdjusting()) {
							refresh_bill();
							// With no selection the menu items keep their previous enabled state.
							// Each item handler checks the selection again, so nothing runs on an
							// empty selection.
							if (iLTable.getSelectedRow() < 0)
								return;

							m1.setEnabled(false);
							m2.setEnabled(false);
							m3.setEnabled(false);
							m4.setEnabled(false);

							// Новый заказ
							if (localfunc.StrToLong(
									(String) imodel.getValueAt(
											iLTable.getRowSorter()
													.convertRowIndexToModel(
															iLTable.getSelectedRow()),
											6)) == 0) {
								m1.setEnabled(true);
								m2.setEnabled(true);
								m3.setEnabled(true);
								m4.setEnabled(true);
							}

							// Заказ отправлен
							if (localfunc.StrToLong(
									(String) imodel.getValueAt(
											iLTable.getRowSorter()
													.convertRowIndexToModel(
															iLTable.getSelectedRow()),
											6)) == 1) {
								m2.setEnabled(true);
								m3.setEnabled(true);
								m4.setEnabled(true);
							}

							// Заказ подтвержден
							if (localfunc.StrToLong(
									(String) imodel.getValueAt(
											iLTable.getRowSorter()
													.convertRowIndexToModel(
															iLTable.getSelectedRow()),
											6)) == 2) {
								m3.setEnabled(true);
								m4.setEnabled(true);
							}
						}
					}
				});

		iLTable.addKeyListener(this);
		oLTable.addKeyListener(this);

		// Sorting is turned on, which is why every handler converts the selected view row to a
		// model row before reading hidden columns.
		iLTable.setAutoCreateRowSorter(true);
		iLTable.setRowSelectionAllowed(true);
		iLTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		oLTable.setRowSelectionAllowed(true);
		oLTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		oLTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		jpopuplist.add(m1);
		jpopuplist.add(m2);
		jpopuplist.add(m3);
		jpopuplist.add(m4);

		// The popup opens just below the button, at y equal to the button height.
		BNext.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				JButton b = (JButton) e.getSource();
				jpopuplist.show(b, 0, b.getHeight());
			}
		});

		BNext.addKeyListener(this);

		BPrint.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				JButton b = (JButton) e.getSource();
				jpopupprint.show(b, 0, b.getHeight());
			}
		});

		jpopupprint.add(printm1);
		jpopupprint.add(printm2);

		printm1.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if (iLTable.getSelectedRow() < 0)
					return;
				// Reads the shop id and transaction id from the hidden columns of the selected
				// order's model row.
				String id_shop = imodel
						.getValueAt(
								iLTable.getRowSorter()
										.convertRowIndexToModel(
												iLTable.getSelectedRow()), 8)
						.toString();
				String id_tranz = imodel
						.getValueAt(
								iLTable.getRowSorter()
										.convertRowIndexToModel(
												iLTable.getSelectedRow()), 5)
						.toString();
				// The doc parameter pairs the transaction id with type 23, the same transaction
				// type that refresh_bill filters on. The node parameter repeats the shop id on
				// both sides of the colon.
				new myBrowser(
						flogo,
						"doc/trade/note3/report.cgi?node=" + id_shop + ":"
								+ id_shop + "&doc=" + id_tranz + ":23&t=1");
			}
		});

		printm2.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if (iLTable.getSelectedRow() < 0)
					return;

				String id_shop = imodel
						.getValueAt(
								iLTable.getRowSorter()
										.convertRowIndexToModel(
												iLTable.getSelectedRow()), 8)
						.toString();
				String id_tranz = imodel
						.getValueAt(
								iLTable.getRowSorter()
										.convertRowIndexToModel(
												iLTable.getSelectedRow()), 5)
						.toString();
				
				// Same order key as the web report, but it requests the Excel export of the
				// note3_1 report.
				new myBrowser(flogo,
						"_generic_/excel.cgi?node=" + id_shop + ":"
								+ id_shop + "&doc=" + id_tranz
								+ ":23&rep=note3_1");
			}
		});

		m1.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if (iLTable.getSelectedRow() < 0) {
					return;
				}

				// Only an explicit Yes goes on. No, or closing the dialog, leaves the status
				// unchanged.
				if (JOptionPane
						.showConfirmDialog(null,
								"Установить статус \"Заказ отправлен\" для выбранного заказа?",
								"Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					return;

				try {
					// Stamps the send time and sets status 1 for the selected transaction id. The
					// id is concatenated directly into the SQL.
					conn.ExecAsk(
							"UPDATE gd_order_list SET dt_sent=now(), status=1 WHERE id_tranz="
									+ imodel.getValueAt(
											iLTable.getRowSorter()
													.convertRowIndexToModel(
															iLTable.getSelectedRow()),
											5));
				} catch (SQLException e1) {
					log.writeOp(e1.getMessage());
				}

				// Reloads even when the update failed and only logged its error. The reload clears
				// the selection, so the user must select the order again.
				get_list_done();
			}
		});

		m2.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if (iLTable.getSelectedRow() < 0) {
					return;
				}

				if (JOptionPane
						.showConfirmDialog(null,
								"Установить статус \"Заказ подтвержден\" для выбранного заказа?",
								"Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					return;

				try {
					conn.ExecAsk(
							"UPDATE gd_order_list SET dt_sup_commit=now(), status=2 WHERE id_tranz="
									+ imodel.getValueAt(
											iLTable.getRowSorter()
													.convertRowIndexToModel(
															iLTable.getSelectedRow()),
											5));
				} catch (SQLException e1) {
					log.writeOp(e1.getMessage());
				}

				get_list_done();
			}
		});

		m3.addActionListener(new ActionListener() { // Заказ получен
			public void actionPerformed(final ActionEvent e) {
				if (iLTable.getSelectedRow() < 0) {
					return;
				}

				// Stays -1 if the load function returns no rows. In that case no IFrom entry is
				// matched.
				long supplier = -1L;
				// A return value of 0 is JOptionPane.YES_OPTION.
				if (JOptionPane
						.showConfirmDialog(
								null,
								"Текущая накладная будет потеряна и открыт заказ на прием, продолжить?",
								"Подтверждение", JOptionPane.YES_NO_OPTION) == 0) {
					try {
						// The database function gets the transaction id as a quoted text value,
						// the desk number and the current shop id. It returns rows whose columns
						// 3, 4 and 5 supply the supplier id, the spinner value and the name text.
						rs = conn
								.QueryAsk("SELECT * FROM gf_do_act_load_from_done('"
										+ imodel.getValueAt(
												iLTable.getRowSorter()
														.convertRowIndexToModel(
																iLTable.getSelectedRow()),
												5)
										+ "',"
										+ DeskNum
										+ ",sf_get_cur_id_shop()::integer)");
						// With several rows, the last one decides the main form's fields.
						while (rs.next()) {
							jf.IName.setText(rs.getString(5));
							jf.Spinner.setValue(rs.getString(4));
							supplier = rs.getLong(3);
						}
						// Operation code 10 selects the type and subtype on the main form. The
						// subtype also depends on whether the shop has a local flag.
						jf.IType.setSelectedIndex(localfunc
								.GetTypeFromIdOp(10));
						jf.ISybType.setSelectedIndex(localfunc
								.GetSybTypeFromIdOp(10, jf.ShopNum.hasLocal()));

						// Selects in the main form's supplier combo the index whose imasSupplier
						// entry equals the loaded supplier. If several match, the last one wins;
						// if none match, the combo keeps its selection.
						for (int iii = 0; iii < jf.imasSupplier.length - 1; iii++) {
							if (jf.imasSupplier[iii] == supplier)
								jf.IFrom.setSelectedIndex(iii);
						}
						// Clears the main form's change flag after all the combo boxes have been
						// set programmatically.
						jf.bOperationChange = false;

						JOptionPane.showMessageDialog(null,
								"Заказ успешно загружен.", "", JOptionPane.INFORMATION_MESSAGE);
						// The main form redraws its bill before this dialog closes. No reload
						// happens here, because the dialog is being disposed.
						jf.refresh_bill();
						dispose();

					} catch (SQLException ex) {
						log.writeOp(ex.getMessage());
					}
				}
			}
		});

		m4.addActionListener(new ActionListener() { // Заказ удален
			public void actionPerformed(final ActionEvent e) {
				if (iLTable.getSelectedRow() < 0) {
					return;
				}

				// Deletion depends on a permission in the local configuration; the other status
				// changes have no such check.
				if (!flogo.localConf.isCanDelOrder()) {
					JOptionPane
							.showMessageDialog(
									null,
									"Отсутствуют права на удаление заказа.",
									"", JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				if (JOptionPane
						.showConfirmDialog(null,
								"Установить статус \"Заказ удален\" для выбранного заказа?",
								"Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					return;
				try {

					// Status 4 stamps dt_done, the same column the received state would use; sent
					// and confirmed each have their own timestamp.
					conn.ExecAsk(
							"UPDATE gd_order_list SET dt_done=now(), status=4 WHERE id_tranz="
									+ imodel.getValueAt(
											iLTable.getRowSorter()
													.convertRowIndexToModel(
															iLTable.getSelectedRow()),
											5));
				} catch (SQLException e1) {
					log.writeOp(e1.getMessage());
				}

				get_list_done();

			}
		});

		IFilter.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// A combo box fires DESELECTED for the old item and SELECTED for the new one.
				// Reacting only to SELECTED runs one query per change.
				if (e.getStateChange() == ItemEvent.SELECTED)
					get_list_done();
			}
		});

		TFFind.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent ke) {
			}

			@Override
			public void keyPressed(KeyEvent ke) {
				int key = ke.getKeyCode();
				if (key == KeyEvent.VK_ESCAPE) {
					// Escape reloads only when there was search text to clear, which avoids a
					// pointless query on an already empty field.
					if (TFFind.getText().length() > 0) {
						TFFind.setText("");
						get_list_done();
					}
				}

				if (key == KeyEvent.VK_ENTER)
					get_list_done();
			}
		});

		BFind.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				get_list_done();
			}
		});

		// Both tables span columns 2 to 6. The upper one sits in the first growing row and the
		// lower one in the second.
		this.add(this.iScrollLTable, new CellConstraints(2, 6, 5, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		this.add(this.oScrollLTable, new CellConstraints(2, 8, 5, 1,
				CellConstraints.FILL, CellConstraints.FILL));

		this.add(this.BPrint, new CellConstraints(5, 10, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		this.add(this.BNext, new CellConstraints(6, 10, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));

		this.add(this.lblFilter, new CellConstraints(2, 4, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		this.add(this.lblFind, new CellConstraints(2, 2, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		this.add(this.TFFind, new CellConstraints(3, 2, 3, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		this.add(this.BFind, new CellConstraints(6, 2, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));

		this.add(this.IFilter, new CellConstraints(3, 4, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));
	
		// The first load must come before setVisible, because the modal show blocks until the
		// dialog closes.
		get_list_done();
		setVisible(true);
	}
	
	
	/**
	 * Rebuilds the order table from the database using the status filter and the search text. The
	 * WHERE clause is put together as optional status condition, optional search condition, then
	 * the fixed join conditions.
	 */
	void get_list_done(){
		// Clearing the selection first fires the selection listener, and refresh_bill then empties
		// the lines table. The explicit loop below empties it again.
		iLTable.clearSelection();
		while (imodel.getRowCount() > 0) {
			imodel.removeRow(0);
		}

		while (omodel.getRowCount() > 0) {
			omodel.removeRow(0);
		}

		String sWhere = "";
		String sWhere2 = "";
		// Each non-empty branch ends with AND, so it can sit straight before the fixed conditions.
		// For example, index 1 gives "status IN (0,1,2) AND", active orders only, and index 2
		// gives statuses 3 and 4.
		if (IFilter.getSelectedIndex() == 0)
			sWhere = "";
		else if (IFilter.getSelectedIndex() == 1)
			sWhere = "status IN (0,1,2) AND ";
		else if (IFilter.getSelectedIndex() == 2)
			sWhere = "status IN (3,4) AND ";
		else if (IFilter.getSelectedIndex() == 3)
			sWhere = "status=0 AND ";
		else if (IFilter.getSelectedIndex() == 4)
			sWhere = "status=1 AND ";
		else if (IFilter.getSelectedIndex() == 5)
			sWhere = "status=2 AND ";
		else if (IFilter.getSelectedIndex() == 6)
			sWhere = "status=3 AND ";
		else if (IFilter.getSelectedIndex() == 7)
			sWhere = "status=4 AND ";

		if (TFFind.getText().length() > 0) {
			// backslashes and quotes are doubled so the search text stays inside the escape-string SQL literal
			String sFind = TFFind.getText().replace("\\", "\\\\").replace("'", "''");
			// Matches the text as a substring of either the supplier title or the document number.
			// LIKE here is case-sensitive.
			sWhere2 = "(gd_supplier.title LIKE E'%" + sFind
					+ "%' OR gj_log_m.document_num LIKE E'%" + sFind
					+ "%') AND";
		}

		try {
			// The finally block restores the default cursor even when the query throws.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// CTE a holds the current shop id. The left join adds the text from the transaction
			// extra-info rows of type 3, subtype 6 as the fifth column, or an empty string when
			// there is none. Rows come out newest transaction first.
			rs = conn
					.QueryAsk("WITH a AS (SELECT sf_get_cur_id_shop() as id) "
							+ " SELECT TO_CHAR(gj_log_m.document_date,'DD/MM/YYYY'), gj_log_m.document_num, gd_supplier.title,  "
							+ "CASE status WHEN 0 THEN 'Новый заказ' WHEN 1 THEN 'Заказ отправлен' WHEN 2 THEN 'Заказ подтвержден' WHEN 3 THEN 'Заказ получен' WHEN 4 THEN 'Заказ удален'  ELSE '' END,  "
							+ "CASE WHEN t.tvalue IS NULL THEN '' ELSE t.tvalue END,  "
							+

							"gd_order_list.id_tranz, gd_order_list.status, gd_supplier.id, a.id  FROM gd_order_list LEFT JOIN (SELECT trannum, tvalue FROM sj_tranz_addinfo, a WHERE id_shop=a.id AND typ=3 AND sybtyp=6) as t ON gd_order_list.id_tranz=t.trannum  , "
							+ "gj_log_m, gd_supplier, a"
							+

							"  WHERE "
							+ sWhere
							+ " "
							+ sWhere2
							+ " gj_log_m.id_shop=a.id AND gj_log_m.id_tranz=gd_order_list.id_tranz  "
							+

							"AND gd_supplier.id=gj_log_m.id_supplier  ORDER BY gd_order_list.id_tranz DESC");

			// Query columns 1 to 9 map one to one onto model columns 0 to 8, including the four
			// hidden ones.
			while (rs.next()) {
				imodel.addRow(new Object[] { rs.getString(1), rs.getString(2),
						rs.getString(3), rs.getString(4), rs.getString(5),
						rs.getString(6), rs.getString(7), rs.getString(8),
						rs.getString(9) });
			}
		} catch (SQLException ex) {
			// On an error the table stays empty, because its rows were removed before the query.
			log.writeErr(ex.getMessage());
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	
		
	}
	

	/**
	 * Despite the name, this sets a column to a given width. Width 0 pins min, max and preferred
	 * width to 0 and blocks resizing, which hides the column. Any other width sets that preferred
	 * width with a 15-pixel minimum and no maximum.
	 */
	private void HideColumn(JTable table, int columnIndex, int iWidth) {
		column = table.getColumnModel().getColumn(columnIndex);
		if (iWidth == 0) {
			column.setMaxWidth(0);
			column.setMinWidth(0);
			column.setPreferredWidth(0);
			column.setResizable(false);
		} else {
			column.setMaxWidth(Integer.MAX_VALUE);
			column.setMinWidth(15);
			column.setPreferredWidth(iWidth);
			column.setResizable(true);
		}
	}

	/**
	 * Reloads the lines of the selected order. The lines table is emptied first, so an empty
	 * selection or a failed query leaves it blank.
	 */
	private void refresh_bill() {
		while (this.omodel.getRowCount() > 0) {
			omodel.removeRow(0);
		}
		if (this.iLTable.getSelectedRow() < 0) {
			return;
		}
		try {

			// CTE b takes the supplier's local prices of type 1, using the supplier id from hidden
			// column 7. Each line of the order (transaction id in column 5) in the current shop,
			// limited to transaction type 23, shows the article id, title, sum_discount rounded to
			// whole units in the quantity column, and the price rounded to 2 places or an empty
			// string.
			rs = conn
					.QueryAsk("WITH a AS (SELECT sf_get_cur_id_shop() as id), "
							+ "    b AS (SELECT id_list, value FROM gd_supplier_price_local WHERE id_supplier="
							+ imodel.getValueAt(
									iLTable.getRowSorter()
											.convertRowIndexToModel(
													iLTable.getSelectedRow()),
									7)
							+ " AND typ=1)"
							+ " SELECT gd_list.id, gd_list.title, Round(gj_log_d.sum_discount,0), CASE WHEN b.value IS NULL THEN '' ELSE Round(b.value,2)::text END  "
							+ "FROM sj_tranz, gj_log_d left JOIN B ON gj_log_d.id_list=b.id_list, gd_list,a "
							+ "WHERE gd_list.id=gj_log_d.id_list AND gj_log_d.id_tranz="
							+ imodel.getValueAt(
									iLTable.getRowSorter()
											.convertRowIndexToModel(
													iLTable.getSelectedRow()),
									5)
							+ " AND gj_log_d.id_shop=a.id AND "
							+
							"sj_tranz.id_shop=gj_log_d.id_shop AND sj_tranz.trannum=gj_log_d.id_tranz AND sj_tranz.trantyp=23"
							+ " ORDER BY gd_list.id");

			// Each row goes straight into the four visible columns, in the order the query returns
			// them.
			while (rs.next()) {
				omodel.addRow(new Object[] { rs.getString(1), rs.getString(2),
						rs.getString(3), rs.getString(4) });
			}
		} catch (SQLException e) {
			// Errors are logged with writeErr, as in get_list_done, while the status handlers log
			// with writeOp.
			log.writeErr(e.getMessage());
		}
	}

}

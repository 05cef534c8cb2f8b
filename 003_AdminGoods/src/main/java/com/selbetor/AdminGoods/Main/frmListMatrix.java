/*
 * Shows a window listing assortment matrices and lets the user create, edit and delete them and
 * grant or revoke their gas-station access through stored database functions. The constructor
 * builds either a standalone frame or a document-modal dialog, wires every button, popup item and
 * key handler, then calls refresh to load the table before showing the window. refresh rebuilds
 * the table from the database, and selecting a row calls refresh_info. refresh_info caches the
 * row's fields in the list_* fields, which the edit handler then reuses. The handlers share one
 * connection, one ResultSet field and the input panel jPAll, which the create and edit dialogs
 * both show.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.mycomp.myChooseProprietor;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmListMatrix {
	/**
	 * Header for the eight table columns; each row that refresh adds must supply values in this
	 * order.
	 */
	String[] columnNames = { "Ном.", "Наименование", "Группа АЗС",
			"Наименование ЮЛ", "Создано", "Статус", "Последнее изменение",
			"Изменение внес" };

	Object[][] data = {};

	/**
	 * Read-only model: no cell can be edited in place, so every change goes through the create and
	 * edit dialogs.
	 */
	@SuppressWarnings("serial")
	private DefaultTableModel model = new DefaultTableModel(data, columnNames) {
		public boolean isCellEditable(int row, int cols) {
			return false;
		}

		// Declaring column 0 as Long makes the row sorter order numbers numerically, so 10 sorts
		// after 9 rather than after 1.
		@Override
		public Class<?> getColumnClass(int col) {
			switch (col) {
			case 0:
				return (Long.class);
			default:
				return Object.class;
			}
		}
	};

	private JTable jTable = new JTable(model);// так создаются НЕокрашенные
												// таблицы

	private TableColumn column = null;
	private JScrollPane JScroll;

	/**
	 * Preferred widths used when the tablemax setting is on; a zero would collapse that column to
	 * nothing.
	 */
	private int[] iLenColumn1 = { 50, 100, 100, 100, 70, 70, 70, 100, 100 };

	/**
	 * Compact widths used when tablemax is off; the zero entries hide the group, legal-entity,
	 * created, last-change and changed-by columns entirely.
	 */
	private int[] iLenColumn2 = { 20, 100, 0, 0, 0, 70, 0, 0, 0 };

	private JButton jBNew = new JButton("Создать");
	private JButton jBEdit = new JButton("Изменить");
	private JButton jBDel = new JButton("Удалить");

	private myJTextField jTFIndex = new myJTextField(5, 1);
	private myJTextField jTFName = new myJTextField(39, 0);
	private JTextField jTFProprietor = new JTextField();
	private JButton btnroprietor = new JButton("...");
	private JComboBox<String> jCBEnable = new JComboBox<String>();
	private JLabel jLIndex = new JLabel("Номер");
	private JLabel jLName = new JLabel("Наименование *");
	private JLabel jproprietor = new JLabel("Наименование ЮЛ");
	private JLabel jLIEnable = new JLabel("Статус *");
	/**
	 * Input form shared by the create and edit dialogs: number, name, legal entity with a chooser
	 * button, and status, one per row.
	 */
	private JPanel jPInsert = new JPanel(new FormLayout(
			" fill:100px:grow(1), fill:80px:grow(1), 20px",
			" 20px, 20px, 20px, 20px"));
	private JScrollPane jInputT;

	private JTextArea JTOut = new JTextArea();
	private JLabel lblFind = new JLabel("Поиск:");
	private JTextField tfFind = new JTextField();
	private JButton btFind = new JButton("Найти");
	private JPanel jPAll = new JPanel(new BorderLayout());
	private JLabel jText = new JLabel(" ");

	private frmLogo frmLogoInLocal;
	public ConnectDB conn;
	/**
	 * Shared result set that refresh, getmaxnum, refresh_info and showAZS each overwrite with
	 * their own query.
	 */
	private ResultSet rs = null;

	public LogWriter log;

	private JEditorPane ep = new JEditorPane();

	/**
	 * Cache of the row last loaded by refresh_info; list_num is -1 when nothing is loaded, which
	 * forces the next selection to query again.
	 */
	private int list_num = -1;
	private String list_name = "";
	private String list_id_proprietor = "";
	/**
	 * Legal-entity id that will be sent on create or edit; "-1" stands for none chosen, and the
	 * chooser button replaces it.
	 */
	private String list_new_id_proprietor = "";
	private String list_proprietor_title = "";
	private int list_uses = 0;

	private JPopupMenu jpopup = new JPopupMenu();
	private JMenuItem maddinfo = new JMenuItem("Товар в матрице");
	private JMenuItem mprint = new JMenuItem("Распечатать данный список");
	private JMenuItem msetazs = new JMenuItem("Установить АЗС матрицы");
	private JMenuItem mgetazs = new JMenuItem("Отобразить АЗС матрицы");
	private JFrame frm;
	private JDialog dlg;

	private Window ww;

	/**
	 * Group and shop lists gathered by setAZS; an empty value is turned into the SQL literal null
	 * before the call.
	 */
	private String imasArray = "";

	private String ishopArray = "";
	int curpos = 1;
	/**
	 * Escape in any component that has this listener disposes the whole window.
	 */
	KeyListener klExit = new KeyListener() {
		public void keyTyped(KeyEvent arg0) {
		}

		public void keyReleased(KeyEvent arg0) {
		}

		public void keyPressed(KeyEvent arg0) {
			if (arg0.getKeyCode() == KeyEvent.VK_ESCAPE) {
				ww.dispose();
			}
		}
	};

	/**
	 * When fl is true a standalone frame is built; otherwise a document-modal dialog owned by
	 * findMax is built, and because that dialog is modal the final setVisible call does not return
	 * until the window closes.
	 */
	public frmListMatrix(final frmLogo frmLogoIn, JFrame findMax, boolean fl) {
		if (fl) {
			frm = new JFrame(
					"Справочник ассортиментных матриц");
			ww = frm;
		} else {
			dlg = new JDialog(
					findMax,
					"Справочник ассортиментных матриц",
					Dialog.ModalityType.DOCUMENT_MODAL);
			ww = dlg;
		}

		Dimension m = new Dimension(1000, 700);
		frmLogoInLocal = frmLogoIn;
		conn = frmLogoIn.conn;
		log = frmLogoIn.log;
		ww.setLayout(new FormLayout(
				" 5px, 100px, fill:100px:grow(1), 100px, 100px, 100px, 5px",
				" 5px, fill:1px:grow(1), 5px, 20px, 5px, 180px, 5px, 20px, 5px"));

		ww.setSize(m);

		// Centres the window on findMax: a parent at x=100 with width 1400 gives 100+700-500 = 300
		// for a 1000-pixel-wide window.
		ww.setLocation(
				findMax.getX() + findMax.getWidth() / 2 - (int) m.getWidth()
						/ 2,
				findMax.getY() + findMax.getHeight() / 2
						- (int) m.getHeight() / 2);
		ww.addKeyListener(klExit);
		jPInsert.setSize(300, 150);
		ep.setContentType("text");
		jBDel.setMargin(new Insets(1, 1, 1, 1));
		jBDel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selected view row must be converted through the row sorter because the table
				// is sorted, so view and model indexes differ.
				if (jTable.getSelectedRow() < 0)
					JOptionPane.showMessageDialog(null,
							"Не выбрана матрица из списка.", "Ошибка",
							JOptionPane.ERROR_MESSAGE);
				else {
					if (JOptionPane
							.showConfirmDialog(
									null,
									"Вы уверены, что хотите удалить карточку со складом '"
											+ model.getValueAt(jTable
													.getRowSorter()
													.convertRowIndexToModel(
															jTable.getSelectedRow()),
													1) + "' ?",
									"Подтверждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						try {
							// Deletes by the number in column 0; whatever text the connection
							// reports as a warning is shown instead of the success message.
							conn.ExecAsk("SELECT * FROM gf_do_listmatrix_del("
									+ model.getValueAt(
											jTable.getRowSorter()
													.convertRowIndexToModel(
															jTable.getSelectedRow()),
											0).toString() + ",'0')");

							String strTemp = conn.getWarninig();
							if (strTemp.length() == 0)
								strTemp = "Карточка успешно удалена.";
							JOptionPane.showMessageDialog(null, strTemp, "",
									JOptionPane.PLAIN_MESSAGE);
						} catch (SQLException ex) {
							JOptionPane.showMessageDialog(null,
									ex.getMessage(), "Ошибка",
									JOptionPane.ERROR_MESSAGE);
							log.writeOp(ex.getMessage());
						}
						// Reloads the table whether the delete succeeded or failed, so the list
						// always reflects the database.
						refresh();
					}
				}
			}
		});
		jBDel.addKeyListener(klExit);
		jBNew.setMargin(new Insets(1, 1, 1, 1));
		jBNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                // The number field is read-only, so a new card always gets the highest existing id
                // plus one from getmaxnum.
                jTFIndex.setText(String
                        .valueOf(getmaxnum()));
				jTFName.setText("");
				jTFProprietor.setText("");
				list_new_id_proprietor = "-1";
				jText.setText("Создать новую карточку?");
				// The dialog reappears with the entered values kept until the input passes
				// validation and the insert succeeds, or until the user answers No.
				while (JOptionPane.showConfirmDialog(null,
						jPAll,
						"Создание карточки ассортиментной матрицы", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					if (jTFName.getText().length() == 0) {
						JOptionPane
								.showMessageDialog(
										null,
										"Не введено наименование.",
										"Ошибка", JOptionPane.ERROR_MESSAGE);
						continue;
					}
					if (jTFIndex.getText().length() == 0) {
						JOptionPane.showMessageDialog(null,
								"Не введен номер.", "Ошибка",
								JOptionPane.ERROR_MESSAGE);
						continue;
					}

					try {
						// Single quotes in the name are doubled so the name stays one SQL string
						// literal; the status is sent as the combo index, 0 for inactive and 1 for
						// active.
						conn.ExecAsk("SELECT * FROM gf_do_listmatrix_add("
								+ jTFIndex.getText() + ",'"
								+ jTFName.getText().replace("'", "''") + "','"
								+ list_new_id_proprietor + "', '"
								+ jCBEnable.getSelectedIndex() + "','0')");
						String strTemp = conn.getWarninig();
						if (strTemp.length() == 0)
							strTemp = "Карточка успешно создана.";
						JOptionPane.showMessageDialog(null, strTemp, "",
								JOptionPane.PLAIN_MESSAGE);
						refresh();
						return;
					} catch (SQLException ex) {
						JOptionPane.showMessageDialog(null, ex.getMessage(),
								"Ошибка", JOptionPane.ERROR_MESSAGE);
						log.writeOp(ex.getMessage());
						// On a database error the table is reloaded and the loop shows the dialog
						// again for another attempt.
						refresh();
					}
				}
			}
		});
		jBNew.addKeyListener(klExit);
		jBEdit.setMargin(new Insets(1, 1, 1, 1));
		jBEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (jTable.getSelectedRow() < 0)
					JOptionPane.showMessageDialog(null,
							"Не выбран склад из списка.", "Ошибка",
							JOptionPane.ERROR_MESSAGE);
				else {
					// Prefills from the fields cached by refresh_info, so this relies on the
					// selection listener having loaded the current row.
					jTFIndex.setText(String.valueOf(list_num));
					jTFName.setText(list_name);
					jTFProprietor.setText(list_proprietor_title);
					list_new_id_proprietor = list_id_proprietor;
					jCBEnable.setSelectedIndex(list_uses);
					jText.setText("Сохранить изменения?");
					while (JOptionPane.showConfirmDialog(
							null,
							jPAll,
							"Изменение карточки ассортиментной матрицы",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

						if (jTFName.getText().length() == 0) {
							JOptionPane.showMessageDialog(null,
									"Не введено наименование.", "Ошибка",
									JOptionPane.ERROR_MESSAGE);
							continue;
						}
						if (jTFIndex.getText().length() == 0) {
							JOptionPane.showMessageDialog(null,
									"Не введен номер.", "Ошибка",
									JOptionPane.ERROR_MESSAGE);
							continue;
						}

						try {
							// The first argument is the row's current number from the table; the
							// second is the number from the form.
							conn.ExecAsk("SELECT * FROM gf_do_listmatrix_change("
									+ model.getValueAt(
											jTable.getRowSorter()
													.convertRowIndexToModel(
															jTable.getSelectedRow()),
											0).toString() + ","
									+ jTFIndex.getText() + ", '"
									+ jTFName.getText().replace("'", "''") + "', '"
									+ list_new_id_proprietor + "', '"
									+ jCBEnable.getSelectedIndex()
									+ "','0');");
							String strTemp = conn.getWarninig();
							if (strTemp.length() == 0)
								strTemp = "Карточка успешно изменена.";
							JOptionPane.showMessageDialog(null, strTemp, "",
									JOptionPane.PLAIN_MESSAGE);
							refresh();
							return;
						} catch (SQLException ex) {
							JOptionPane.showMessageDialog(null, ex.getMessage(),
									"Ошибка", JOptionPane.ERROR_MESSAGE);
							log.writeOp(ex.getMessage());
						}
					}
				}
			}
		});
		jBEdit.addKeyListener(klExit);
		// Loads details only once a selection has settled, and not when the selection is cleared
		// (for example by refresh).
		jTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						if (!e.getValueIsAdjusting())
							if (jTable.getSelectedRow() > -1)
								refresh_info();
					}
				});
		jTable.addKeyListener(klExit);
		// Applies one of the two width sets according to the tablemax setting; a zero width pins
		// the column's minimum, maximum and preferred widths to 0 so the user cannot drag it open.
		for (int i = 0; i < jTable.getColumnCount(); i++) {
			column = jTable.getColumnModel().getColumn(i);
			if (frmLogoInLocal.localConf.tablemax) {
				if (iLenColumn1[i] != 0) {
					column.setPreferredWidth(iLenColumn1[i]);
				} else {
					column.setMaxWidth(0);
					column.setMinWidth(0);
					column.setPreferredWidth(0);
				}
			} else {
				if (iLenColumn2[i] != 0) {
					column.setPreferredWidth(iLenColumn2[i]);
				} else {
					column.setMaxWidth(0);
					column.setMinWidth(0);
					column.setPreferredWidth(0);
				}

			}
		}

		btnroprietor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// A returned value of 0 means nothing was chosen, and the previous legal entity is
				// then kept.
				myChooseProprietor cam = new myChooseProprietor(frmLogoIn);
				int i = cam.getVal();
				if (i != 0) {
					list_new_id_proprietor = String.valueOf(i);
					jTFProprietor.setText(cam.getName());
				}

			}
		});
		jPInsert.add(jLIndex, new CellConstraints(1, 1, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(jTFIndex, new CellConstraints(2, 1, 2, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(jLName, new CellConstraints(1, 2, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(jTFName, new CellConstraints(2, 2, 2, 1,
				CellConstraints.FILL, CellConstraints.FILL));

		jPInsert.add(jproprietor, new CellConstraints(1, 3, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(jTFProprietor, new CellConstraints(2, 3, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(btnroprietor, new CellConstraints(3, 3, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));

		jPInsert.add(jLIEnable, new CellConstraints(1, 4, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(jCBEnable, new CellConstraints(2, 4, 2, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		
		// A disabled text area that cannot be edited; the disabled colour is set to black so the
		// detail text stays readable.
		JTOut.setEnabled(false);
		JTOut.setDisabledTextColor(Color.BLACK);
		JTOut.setBackground(new Color(231, 231, 231));
		JTOut.addKeyListener(klExit);
		jInputT = new JScrollPane(JTOut);
		jInputT.setHorizontalScrollBarPolicy(32);
		jInputT.setVerticalScrollBarPolicy(22);
		// Creates the row sorter that every handler relies on for view-to-model index conversion;
		// the first toggle sorts ascending by number.
		jTable.setAutoCreateRowSorter(true);
		jTable.getRowSorter().toggleSortOrder(0);
		jTable.setRowSelectionAllowed(true);
		jTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		jText.setPreferredSize(new Dimension(0, 24));
		jText.setHorizontalAlignment(JLabel.CENTER);
		jText.setVerticalAlignment(JLabel.CENTER);
		jPAll.add(jText, BorderLayout.SOUTH);
		jPAll.add(jPInsert, BorderLayout.CENTER);

		maddinfo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Opens the editor for the matrix's goods using the selected row's number, then
				// reloads the list.
				new frmListMatrixInputList(frmLogoInLocal,
						ww, model.getValueAt(
								jTable.getRowSorter().convertRowIndexToModel(
										jTable.getSelectedRow()), 0).toString());
				refresh();

			}
		});
		jpopup.add(maddinfo);

		mprint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					jTable.print();
				} catch (PrinterException e1) {
					e1.printStackTrace();
				}
			}
		});
		jpopup.add(mprint);

		// The menu items for setting and showing a matrix's stations are added only when the
		// frmLogo Type is 2.
		if (frmLogoIn.Type == 2) {

			jpopup.addSeparator();

			msetazs.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					setAZS(model.getValueAt(
							jTable.getRowSorter().convertRowIndexToModel(
									jTable.getSelectedRow()), 0).toString(),
							frmLogoIn);

				}
			});
			jpopup.add(msetazs);

			mgetazs.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					showAZS(model.getValueAt(
							jTable.getRowSorter().convertRowIndexToModel(
									jTable.getSelectedRow()), 0).toString());

				}
			});
			jpopup.add(mgetazs);
		}
		jTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				// if right mouse button clicked (or me.isPopupTrigger())
				if (me.getButton() != MouseEvent.BUTTON1
						&& me.getID() == MouseEvent.MOUSE_PRESSED) {

					// Converts the click height to a row index by integer division; a click at
					// y=45 with 20-pixel rows selects row 2.
					int r = me.getY() / jTable.getRowHeight();
					r = Math.round(r);
					jTable.setRowSelectionInterval(r, r);

					if (jTable.getSelectedRowCount() > 0) {
						if (jTable.getSelectedRowCount() == 1)
							mgetazs.setEnabled(true);
						else
							mgetazs.setEnabled(false);

						// The popup opens at the click point, over the row just selected.
						jpopup.show(jTable, me.getX(), me.getY());
					}

				}
			}
		});

		ww.add(jBNew, new CellConstraints(4, 8, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		ww.add(jBEdit, new CellConstraints(5, 8, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		ww.add(jBDel, new CellConstraints(6, 8, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));

		ww.add(jInputT, new CellConstraints(2, 6, 5, 1, CellConstraints.FILL,
				CellConstraints.FILL));

		// The number comes only from getmaxnum or the selected row, and the legal entity only from
		// the chooser, so neither field can be typed into.
		jTFIndex.setEditable(false);
		jTFProprietor.setEditable(false);

		// Item order matters: index 0 is inactive and index 1 is active, matching the 0/1 status
		// sent to the database and the list_uses cache.
		jCBEnable.addItem("Не активный");
		jCBEnable.addItem("Активный");
		jCBEnable.setSelectedIndex(1);

		JScroll = new JScrollPane(jTable);

		ww.add(JScroll, new CellConstraints(2, 2, 5, 1, CellConstraints.FILL,
				CellConstraints.FILL));

		lblFind.addKeyListener(klExit);
		ww.add(lblFind, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		// Escape in the search box first clears a non-empty filter and reloads; only a second
		// Escape on an empty box closes the window.
		tfFind.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent arg0) {
			}

			public void keyReleased(KeyEvent arg0) {
			}

			public void keyPressed(KeyEvent arg0) {
				int code = arg0.getKeyCode();
				if (code == KeyEvent.VK_ESCAPE) {
					if (tfFind.getText().equals(""))
						ww.dispose();
					else {
						tfFind.setText("");
						refresh();
					}
				}
				if (code == KeyEvent.VK_ENTER) {
					refresh();
				}
			}
		});
		ww.add(tfFind, new CellConstraints(3, 4, 3, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		btFind.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		btFind.addKeyListener(klExit);
		ww.add(btFind, new CellConstraints(6, 4, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		// Entry 5 of the bMakeChange permissions controls whether this user may create, edit and
		// delete matrices.
		jBNew.setEnabled(frmLogoIn.localConf.bMakeChange[5]);
		jBEdit.setEnabled(frmLogoIn.localConf.bMakeChange[5]);
		jBDel.setEnabled(frmLogoIn.localConf.bMakeChange[5]);

		refresh();
		ww.setVisible(true);
	}

	/**
	 * Empties the model and refills it from the list function, filtered by the search text, while
	 * a wait cursor is shown.
	 */
	private void refresh() {
		ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		String strLog = "";
		jTable.clearSelection();
		// Clearing the selection first avoids firing refresh_info against rows that are being
		// removed.
		while (model.getRowCount() > 0)
			model.removeRow(0);
		try {
			// CTE A keeps the newest history row per matrix (timeop descending) for the last
			// change time and user; A2 keeps the oldest row, used as the creation time. Both joins
			// are outer joins, so matrices with no history get empty strings or "-".
			rs = conn
					.QueryAsk("WITH A AS (SELECT DISTINCT ON (id_listmatrix) id_listmatrix, TO_CHAR(timeop,'YYYY-MM-DD HH24:MI') as t, username "
                            + " FROM gd_listmatrix_history "
                            + " ORDER BY id_listmatrix, timeop DESC), "
                            + " A2 AS (SELECT DISTINCT ON (id_listmatrix) id_listmatrix, TO_CHAR(timeop,'YYYY-MM-DD HH24:MI') as t "
                            + " FROM gd_listmatrix_history "
                            + " ORDER BY id_listmatrix, timeop)"
                            + " SELECT id_o, title_o,"
                            + " list_access_o, proprietor_title_o, COALESCE(A2.t,''), showing_o, COALESCE(A.username,'-'), COALESCE(A.t,'') "
                            + "  FROM gf_get_listmatrix_list('"
                            + tfFind.getText().replace("'", "''")
                            + "') as g LEFT JOIN A ON id_o=A.id_listmatrix "
                            + " LEFT JOIN A2 ON id_o=A2.id_listmatrix"
                            + " ORDER BY title_o");
			int maxnum = 0;
			while (rs.next()) {
				// Query columns 8 and 7 are stored in that order because the table shows the
				// last-change time before the user who made it.
				model.addRow(new Object[] { rs.getLong(1), rs.getString(2),
						rs.getString(3), rs.getString(4), rs.getString(5),
						rs.getBoolean(6) ? "Активный" : "Не активный",
						rs.getString(8), rs.getString(7) });
				if (maxnum < rs.getInt(1))
					maxnum = rs.getInt(1);
				strLog += rs.getString(1) + " " + rs.getString(2) + "\n";
			}
		} catch (SQLException e) {
			log.writeErr(e.getMessage());
		} finally {
			ww.setCursor(Cursor.getDefaultCursor());
		}
		ep.setText(strLog);
		model.newRowsAdded(new TableModelEvent(model));
		JTOut.setText(" ");
		// Resetting the cache makes the next selection reload details even if it picks the same
		// matrix as before.
		list_num = -1;
	}

	/**
	 * Returns the highest matrix id plus one, for example 8 when the highest id is 7; returns 1
	 * when the table is empty or the query fails.
	 */
	private long getmaxnum() {
		long maxnum = 1;
		try {
			rs = conn
					.QueryAsk("SELECT id+1 FROM gd_listmatrix ORDER BY id DESC LIMIT 1");
			while (rs.next()) {
				maxnum = rs.getLong(1);
			}

		} catch (SQLException e) {
			log.writeErr(e.getMessage());
		}
		return maxnum;
	}

	/**
	 * Skips all queries when the selected row's number equals the cached list_num, so re-selecting
	 * the same row does no database work.
	 */
	private void refresh_info() {
		boolean fl = true;
		long list_num_modification = -1;
		if (list_num != func.StrToInt(model.getValueAt(jTable.getRowSorter()
				.convertRowIndexToModel(jTable.getSelectedRow()), 0)
				.toString())) {
			try {

				rs = conn
						.QueryAsk("SELECT t.*, gd_listmatrix.num_modification  FROM gf_get_listmatrix_list('"
								+ "') as t, gd_listmatrix "
								+ " WHERE id_o="
								+ model.getValueAt(
										jTable.getRowSorter()
												.convertRowIndexToModel(
														jTable.getSelectedRow()),
										0).toString()
								+ " AND t.id_o=gd_listmatrix.id");
				if (rs.next()) {
					list_num = rs.getInt(1);
					list_name = rs.getString(2);
					list_id_proprietor = rs.getString(3);
					list_proprietor_title = rs.getString(4);
					// A true sixth column maps to 1 and false to 0, matching the status combo
					// indexes.
					list_uses = rs.getBoolean(6) ? 1 : 0;
					// If no row is found this stays -1, so the first station query below matches
					// no rows and the auto-order query treats every transfer as current.
					list_num_modification = rs.getLong(7);

					JTOut.setText("Номер: " + list_num
							+ "\nНаименование: " + list_name + "\n");
				}
				// Lists type-2 shops whose last transferred modification number is below the
				// matrix's; a shop with no transfer record counts as 0, so any modification above
				// 0 is listed as not yet delivered.
				if (frmLogoInLocal.localConf.bHaveSubAZS) {

					rs = conn
							.QueryAsk("SELECT sd_ident.id, sd_ident.doc_num, sd_ident.title "
							+ " FROM sd_ident LEFT JOIN uremote.sd_transfer_code as t "
							+ "   ON sd_ident.id=t.id_shop WHERE id_shop_type=2 AND deleted=false AND COALESCE(t.num_modification,0) < "
							+ list_num_modification
							+ " ORDER BY sd_ident.title, sd_ident.doc_num");
					while (rs.next()) {
						if (fl) {
							JTOut.setText(JTOut.getText()
									+ "\nПоследнее изменение не передано:\n");
							fl = false;
						}
						JTOut.setText(JTOut.getText() + rs.getString(3) + " "
								+ rs.getString(2) + "(id:" + rs.getString(1)
								+ ")\n");
					}
				}
				// fl is reset so this section gets its own one-time header.
				if (frmLogoInLocal.localConf.bHaveAutoOrder) {
					fl = true;
					// A keeps active type-9 shops whose type-15 setting is absent or '0'; B takes
					// each shop's earliest transfer at or after the matrix's modification number,
					// and a shop with none shows the not-transferred text.
					rs = conn
							.QueryAsk("WITH A AS (SELECT id, title FROM sd_ident LEFT JOIN uremote.sd_remote_conf as f ON sd_ident.id=f.id_shop AND f.typ=15 WHERE id_shop_type=9 AND deleted=false AND COALESCE(f.tvalue,'0')='0'), "
									+ "    B AS (SELECT DISTINCT ON (A.id) A.id, TO_CHAR(timeop,'YYYY-MM-DD HH24:MI') as t "
									+ "            FROM A, uremote.sj_transfer_code as t "
									+ "           WHERE A.id=t.id_shop AND num_modification>="
									+ list_num_modification
									+ "            ORDER BY A.id, t.timeop) "
									+ "SELECT A.title, COALESCE(B.t, 'Не передано' )  FROM A LEFT JOIN B ON A.id=B.id");
					while (rs.next()) {
						if (fl) {
							JTOut.setText(JTOut.getText()
									+ "\nВыгрузка в систему автозаказа:\n");
							fl = false;
						}
						JTOut.setText(JTOut.getText() + rs.getString(1) + " "
								+ rs.getString(2) + "\n");
					}
				}

				// Scrolls the detail text back to the top after all the appends.
				JTOut.setCaretPosition(0);
			} catch (SQLException e) {
				log.writeErr(e.getMessage());
			}
		}
	}

	/**
	 * Shows a dialog listing the station groups and the individual stations that have access to
	 * the given matrix.
	 */
	void showAZS(String id_matrix) {
		final JDialog dlgparamshow = new JDialog(
				ww,
				"Список АЗС Ассортиментной матрицы",
				Dialog.ModalityType.DOCUMENT_MODAL);
		dlgparamshow
				.setLayout(new FormLayout(
						" 5px, fill:100px:grow(1), 100px, 5px",
						" 5px, fill:1px:grow(1), 5px, 20px, 5px"));
		dlgparamshow.setSize(new Dimension(600, 500));
		dlgparamshow.setResizable(false);
		dlgparamshow.setLocation(
				ww.getX() + ww.getWidth() / 2 - dlgparamshow.getWidth()
						/ 2,
				ww.getY() + ww.getHeight() / 2 - dlgparamshow.getHeight()
						/ 2);

		JLabel labInfo = new JLabel();
		labInfo.setVerticalAlignment(JLabel.TOP);
		JScrollPane sc = new JScrollPane(labInfo);
		sc.setHorizontalScrollBarPolicy(31);
		sc.setVerticalScrollBarPolicy(22);		
		JButton bnexit = new JButton("Закрыть");
		bnexit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				dlgparamshow.dispose();
			}
		});

		dlgparamshow.add(bnexit,
				new CellConstraints(3, 4, 1, 1, CellConstraints.FILL,
						CellConstraints.FILL));

		// The placeholder stays only if neither query returns a row; the first header found
		// replaces the whole text with a fresh html opening.
		labInfo.setText(labInfo.getText()
				+ "<html>Не назначены.</html>");
		try {
			boolean colhead = true;
			// bothHead ensures the html opening is written only once across the group and station
			// sections.
			boolean bothHead = true;
			rs = conn
					.QueryAsk("SELECT t0.title FROM sd_group_ident AS t0, gd_listmatrix_access as t1 WHERE t1.id_listmatrix="
							+ id_matrix
							+ " AND t1.id_shop=(-1) AND t1.id_matrix!=(-1) AND t0.id=t1.id_matrix ORDER BY t0.id");
			while (rs.next()) {
				if (colhead) {
					if (bothHead) {
						labInfo.setText("<html>");
					}
					labInfo.setText(labInfo.getText()
									+ "<div>Для группы АЗС: </div><br/><table>");
					colhead = false;
					bothHead = false;
				}
				labInfo.setText(labInfo.getText() + "<tr><td>"
						+ rs.getString(1) + "</td></tr>");
			}
			if (!colhead) {
				labInfo.setText(labInfo.getText()
						+ "</table><br/><br/>");
			}
			colhead = true;
			// Access rows that name a single shop have id_matrix -1, the reverse of the group rows
			// above.
			rs = conn
					.QueryAsk("SELECT t0.title||' '||t0.doc_num FROM sd_ident AS t0, gd_listmatrix_access as t1 WHERE t1.id_listmatrix="
							+ id_matrix
							+ " AND t1.id_shop!=(-1) AND t1.id_matrix=(-1) AND t0.id=t1.id_shop ORDER BY t0.id");
			while (rs.next()) {
				if (colhead) {
					if (bothHead) {
						labInfo.setText("<html>");
					}
					labInfo.setText(labInfo.getText()
									+ "<div>Для АЗС: </div><br/><table>");
					colhead = false;
					bothHead = false;
				}
				labInfo.setText(labInfo.getText() + "<tr><td>"
						+ rs.getString(1) + "</td></tr>");
			}
			if (!colhead) {
				labInfo.setText(labInfo.getText()
						+ "</table><br/><br/>");
			}
		} catch (SQLException e) {
			log.writeErr(e.getMessage());
		}
		// Closes the html markup after both sections, whether they produced rows or not.
		labInfo.setText(labInfo.getText() + "</html>");
		dlgparamshow.add(sc,
				new CellConstraints(2, 2, 3, 1, CellConstraints.FILL,
						CellConstraints.FILL));
		dlgparamshow.setVisible(true);
	}

	/**
	 * Asks which stations or station groups to change and whether to grant or revoke access, then
	 * applies that to every selected matrix.
	 */
	void setAZS(String matrix_id, frmLogo flo) {
		imasArray = "";
		ishopArray = "";

		// When setting 79 is "2" the user chooses between individual stations and station groups;
		// otherwise only individual stations can be picked.
		if (flo.localConf.bConf[79].equals("2")) {
			ButtonGroup bg = new ButtonGroup();
			JRadioButton jrbab = new JRadioButton("Выбранные АЗС");
			JRadioButton jrbm = new JRadioButton("Выбранные группы АЗС");
			bg.add(jrbab);
			bg.add(jrbm);
			JPanel jpall = new JPanel();
			jpall.setLayout(new GridLayout(2, 1));
			jpall.add(jrbab);
			jpall.add(jrbm);
			jrbab.setSelected(true);
			if (JOptionPane
					.showConfirmDialog(
							null,
							jpall,
							"Изменение АЗС ассортиментной матрицы",
							JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
			if (jrbab.isSelected()) {
				ishopArray = new frmShopNum(flo, ww,
						false, false).Show(8);
				// A null from the chooser means the user cancelled, so nothing is changed.
				if (ishopArray == null)
					return;
			}
			if (jrbm.isSelected()) {
				imasArray = new frmShopNum(flo,
						ww, true, false).ShowGroup2(8);
				if (imasArray == null)
					return;
			}
		} else {
			ishopArray = new frmShopNum(flo, ww, false, false)
					.Show(8);
			if (ishopArray == null)
				return;
		}

		ButtonGroup bg = new ButtonGroup();
		JRadioButton jrba = new JRadioButton("Дать доступ");
		JRadioButton jrbm = new JRadioButton("Отменить доступ");
		bg.add(jrba);
		bg.add(jrbm);
		JPanel jpall = new JPanel();
		jpall.setLayout(new GridLayout(2, 1));
		jpall.add(jrba);
		jpall.add(jrbm);
		jrba.setSelected(true);
		if (JOptionPane.showConfirmDialog(null, jpall,
				"Изменение АЗС ассортиментной матрицы",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			// "1" grants and "0" revokes; granting is preselected.
			String type_edit = "1";
			if (jrba.isSelected())
				type_edit = "1";

			if (jrbm.isSelected())
				type_edit = "0";

			// The lists are inserted into the call without quotes, so an empty list becomes the
			// SQL literal null.
			if (imasArray.length() == 0)
				imasArray = "null";
			if (ishopArray.length() == 0)
				ishopArray = "null";

			String strTemp = "";

			// Walks the selected rows from last to first and applies the same change to each
			// matrix.
			int len = jTable.getSelectedRowCount();
			while (len > 0) {
				len--;
				try {

					conn.ExecAsk("SELECT * FROM gf_do_listmatrix_access_change('"
							+ model.getValueAt(
									jTable.getRowSorter().convertRowIndexToModel(
											jTable.getSelectedRows()[len]), 0)
									.toString()
							+ "', '"
							+ type_edit
							+ "' "
							+ ","
							+ ishopArray
							+ ","
							+ imasArray + ",'0')");
					// Only the warning from the last call is kept for the final message.
					strTemp = conn.getWarninig();
				} catch (SQLException ex) {
					log.writeErr(ex.getMessage());
					JOptionPane.showMessageDialog(null, ex.getMessage(),
							"Ошибка", JOptionPane.ERROR_MESSAGE);
					// The first failure stops the loop; matrices already processed keep their
					// change, and the table is reloaded.
					refresh();
					return;
				}
			}

			if (strTemp.length() == 0)
				strTemp = "Данные сохранены.";
			JOptionPane.showMessageDialog(null, strTemp, "",
					JOptionPane.PLAIN_MESSAGE);
			refresh();
			return;
		}
	}

}

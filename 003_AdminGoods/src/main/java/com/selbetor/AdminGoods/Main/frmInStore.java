/*
 * Shows the internal warehouse cards of each station in a sortable, read-only table loaded from
 * the database, and creates, changes or deletes cards by calling SQL functions. The constructor
 * builds either a JFrame or a document-modal JDialog, keeps it in ww, wires every listener and
 * calls refresh() once before showing the window. refresh() refills the model using the search
 * text and the filter fragment chosen in the "Фильтр" menu. Selecting a row calls refresh_info(),
 * which caches that row's key, name and status in the list_* fields that the Edit button reads.
 * Each change action is followed by refresh(), so the table is reloaded from the database.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

public class frmInStore {
	/**
	 * Column order must match the arrays built in refresh() and the fixed indexes read elsewhere:
	 * index 0 holds the station number and index 3 the warehouse number.
	 */
	String[] columnNames = { "Код АЗС", "Наименование АЗС", "Наименование ЮЛ", "Ном. склада",
			"Наименование склада", "Статус", "Последнее изменение", "Изменение внес" };

	Object[][] data = new Object[][] {};

	/**
	 * Cells cannot be edited in place. Column 0 reports Long, so the auto-created row sorter
	 * compares station numbers numerically, putting 9 before 10 instead of using text order.
	 */
	private javax.swing.table.DefaultTableModel model = new DefaultTableModel(data,
			columnNames) { // Данная модель таблицы запрещает редактирование
		public boolean isCellEditable(int rowIndex, int mColIndex) {
			return false;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return Long.class;
			default:
				return Object.class;
			}
		}
	};

	private JTable jTable = new JTable(model);
	private javax.swing.table.TableColumn column = null;
	private JScrollPane JScroll;
	/**
	 * Preferred widths per column, used when localConf.tablemax is set. Otherwise iLenColumn2 is
	 * used, and its zero entries hide the last two columns (change time and author) by forcing
	 * their width to 0.
	 */
	private int[] iLenColumn1 = { 50, 100, 100, 50, 100, 50, 70, 70 };
	private int[] iLenColumn2 = { 50, 100, 100, 50, 100, 50, 0, 0 };
	private JButton jBNew = new JButton("Создать");
	private JButton jBDel = new JButton("Удалить");
	private JButton jBEdit = new JButton("Изменить");
	/**
	 * Stays disabled. Its text is filled only by the station picker behind btnazs or from the
	 * cached list_azs.
	 */
	private myJTextField jTFAZS = new myJTextField(39, 0);
	private myJTextField jTFIndex = new myJTextField(5, 1);
	private myJTextField jTFName = new myJTextField(39, 0);
	private JComboBox<String> jCBEnable = new JComboBox<String>();
	private JLabel jLIAZS = new JLabel("Номер АЗС *");
	private JButton btnazs = new JButton("...");
	private JLabel jLIndex = new JLabel("Номер *");
	private JLabel jLName = new JLabel("Наименование *");
	private JLabel jLIEnable = new JLabel("Статус *");
	/**
	 * Entry form shared by the create and edit dialogs. It sits in the centre of jPAll, with the
	 * jText prompt below it.
	 */
	private JPanel jPInsert = new JPanel(new FormLayout(" fill:100px:grow(1), fill:80px:grow(1), 20px",
			" 20px, 20px, 20px, 20px"));
	private JScrollPane jInputT;
	private JTextArea JTOut = new JTextArea();
	private JLabel lblFind = new JLabel("Поиск:");
	private JTextField tfFind = new JTextField();
	private JButton btFind = new JButton("Найти");

	private JPanel jPAll = new JPanel(new BorderLayout());
	private JLabel jText = new JLabel(" ");

	
	/**
	 * conn, log and the user name all come from the frmLogo passed to the constructor.
	 */
	private frmLogo frmLogoInLocal;
	public ConnectDB conn;
	private ResultSet rs = null;
	public LogWriter log;

	private JEditorPane ep = new JEditorPane();

	/**
	 * Key and values of the row last loaded by refresh_info(); -1 means nothing is loaded yet.
	 * list_uses is stored as the status combo index: 0 for inactive, 1 for active.
	 */
	private int list_azs = -1;
	private int list_num = -1;
	private String list_name = "";
	private int list_uses = 0;

	private JPopupMenu jpopup = new JPopupMenu();

	private JMenuItem maddinfo = new JMenuItem("Дополнительная информация");

	private JFrame frm;

	private JDialog dlg;

	/**
	 * Points at whichever window was built, so the rest of the code works the same for the frame
	 * and the dialog.
	 */
	private Window ww;

	JMenuBar menuBar = new JMenuBar();
	JMenu fileMenu3 = new JMenu("Фильтр");
	JRadioButtonMenuItem fileMenu311 = new JRadioButtonMenuItem("Все склады");
	JRadioButtonMenuItem fileMenu312 = new JRadioButtonMenuItem("Все активные склады");
	JRadioButtonMenuItem fileMenu313 = new JRadioButtonMenuItem("Все не активные склады");
	JRadioButtonMenuItem fileMenu314 = new JRadioButtonMenuItem("Активные для АЗС");
	ButtonGroup directionGroup = new ButtonGroup();

	/**
	 * Last applied filter choice, 1 to 4. It is used to restore the previous radio item when the
	 * station choice for filter 4 is cancelled.
	 */
	int curpos = 1;

	/**
	 * SQL fragment appended right after "WHERE 1=1" in refresh(), so it must be empty or begin
	 * with " AND".
	 */
	String filter = "";

	/**
	 * Escape closes the window. This listener is attached to each focusable component because key
	 * events go to whichever component has focus.
	 */
	KeyListener klExit = new KeyListener() {
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				ww.dispose();
			}
		}

		public void keyReleased(KeyEvent e) {

		}

		public void keyTyped(KeyEvent e) {

		}
	};

	ActionListener al = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			radiofn();
		}
	};

	public frmInStore(frmLogo frmLogoIn, JFrame ownerfrm, boolean flagnew) {

		// flagnew picks a standalone frame; otherwise the window is a document-modal dialog over
		// ownerfrm.
		if (flagnew) {
			frm = new JFrame("Справочник внутренних складов");
			ww = frm;
		} else {
			dlg = new JDialog(ownerfrm, "Справочник внутренних складов",
					Dialog.ModalityType.DOCUMENT_MODAL);
			ww = dlg;
		}

		Dimension dim = new Dimension(1000, 700);
		frmLogoInLocal = frmLogoIn;
		conn = frmLogoIn.conn;
		log = frmLogoIn.log;
		ww.setLayout(new FormLayout(" 5px, 100px, fill:100px:grow(1), 100px, 100px, 100px, 5px",
				" 5px, fill:1px:grow(1), 5px, 20px, 5px, 180px, 5px, 20px, 5px"));
		ww.setSize(dim);
		// Centres the window over its owner. For example, an owner at x=100 with width 1200 gives
		// 100 + 600 - 500 = 200 for the 1000-pixel-wide window.
		ww.setLocation(ownerfrm.getX() + ownerfrm.getWidth() / 2 - (int) dim.getWidth() / 2,
				ownerfrm.getY() + ownerfrm.getHeight() / 2 - (int) dim.getHeight() / 2);
		ww.addKeyListener(klExit);
		
		jPInsert.setSize(300, 150);

		ep.setContentType("text");

		jBDel.setMargin(new Insets(1, 1, 1, 1));
		jBDel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				// Deleting needs a selected row. View indexes pass through convertRowIndexToModel
				// because the sorter may reorder the rows.
				if (jTable.getSelectedRow() < 0) {
					JOptionPane.showMessageDialog(null,
							"Не выбран внутренний склад из списка.", "Ошибка",
							JOptionPane.ERROR_MESSAGE);
				} else {
					if (JOptionPane.showConfirmDialog(null,
							"Вы уверены, что хотите удалить карточку со внутренним складом '"
									+ (model.getValueAt(
											jTable.getRowSorter()
													.convertRowIndexToModel(jTable.getSelectedRow()),
											3)) + "' ?",
											"Подтверждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

						try {
							// Passes the station number, the warehouse number and the current user
							// name. Both numbers are inserted into the SQL text unquoted.
							conn.ExecAsk("SELECT * FROM gf_do_instore_del("
									+ (model.getValueAt(
											jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),
											0)).toString() + ","
									+ (model.getValueAt(
											jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),
											3)).toString()
									+ ",'"
									+ frmLogoInLocal.User
									+ "')");
							// A non-empty warning from the connection replaces the default success
							// text.
							String Msg = conn.getWarninig();
							if (Msg.length() == 0)
								Msg = "Карточка успешно удалена.";
							JOptionPane.showMessageDialog(null, Msg, "", -1);
						} catch (SQLException ex) {
							JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка",
									JOptionPane.ERROR_MESSAGE);
							log.writeOp(ex.getMessage());
						}
						// Runs after both success and failure, so the table always reflects the
						// database.
						refresh();
					}
				}
			}
		});
		jBDel.addKeyListener(klExit);

		jBNew.setMargin(new Insets(1, 1, 1, 1));
		jBNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				int i = 0;

				// Resets the shared form for a new card. The picker and the number field are
				// re-enabled because the Edit action disables them.
				jTFAZS.setText("");
				btnazs.setEnabled(true);
				jTFIndex.setEnabled(true);
				
				jTFIndex.setText("");
				jTFName.setText("");
				jText.setText("Создать новую карточку?");
				
				// The dialog is shown again while i stays 0, that is after a failed check or a
				// failed call, and it keeps the typed values. The loop ends when the user answers
				// No or the add succeeds.
				while (i == 0 && JOptionPane.showConfirmDialog(null,
						jPAll,
						"Создание карточки внутреннего склада",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

					if (jTFName.getText().length() == 0) {
						JOptionPane.showMessageDialog(null, "Не введено наименование.",
								"Ошибка", JOptionPane.ERROR_MESSAGE);
						i = 0;
					} else if (jTFIndex.getText().length() == 0) {
						JOptionPane.showMessageDialog(null, "Не введен номер.",
								"Ошибка", JOptionPane.ERROR_MESSAGE);
						i = 0;
					} else if (jTFAZS.getText().length() == 0) {
						JOptionPane.showMessageDialog(null, "Не выбрана АЗС.", "Ошибка",
								JOptionPane.ERROR_MESSAGE);
						i = 0;
					} else {
						try {
							// Single quotes in the name are doubled to fit inside the SQL string
							// literal. The status is sent as the combo index, '0' or '1'.
							conn.ExecAsk("SELECT * FROM gf_do_instore_add("
									+ jTFAZS.getText()
									+ ","
									+ jTFIndex.getText()
									+ ",'"
									+ jTFName.getText().replace("'", "''")
									+ "', '"
									+ jCBEnable.getSelectedIndex()
									+ "','"
									+ frmLogoInLocal.User + "')");
							String Msg = conn.getWarninig();
							if (Msg.length() == 0)
								Msg = "Карточка успешно создана.";
							JOptionPane.showMessageDialog(null, Msg, "", -1);
							i = 1;
						} catch (SQLException ex) {
							JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка",
									JOptionPane.ERROR_MESSAGE);
							log.writeOp(ex.getMessage());
						}
						// Reloads after every attempt, whether it succeeded or not.
						refresh();
					}
				}
			}
		});
		jBNew.addKeyListener(klExit);

		jBEdit.setMargin(new Insets(1, 1, 1, 1));
		jBEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				int i = 0;
				if (jTable.getSelectedRow() < 0) {
					JOptionPane.showMessageDialog(null,
							"Не выбран внутренний склад из списка.", "Ошибка",
							JOptionPane.ERROR_MESSAGE);
				} else {
					// Prefills the form from the list_* cache that refresh_info() filled for the
					// selected row, not from the table cells.
					jTFAZS.setText(String.valueOf(list_azs));
					jTFIndex.setText(String.valueOf(list_num));
					jTFName.setText(list_name);
					jCBEnable.setSelectedIndex(list_uses);
					// Station and number identify the card, so they are locked while editing and
					// only the name and status can change.
					btnazs.setEnabled(false);
					jTFIndex.setEnabled(false);
					jText.setText("Сохранить изменения?");					
					
					while (i == 0
							&& JOptionPane.showConfirmDialog(null, jPAll,
									"Изменение карточки внутреннего склада",
									JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

						if (jTFName.getText().length() == 0) {
							JOptionPane.showMessageDialog(null, "Не введено наименование.",
									"Ошибка", JOptionPane.ERROR_MESSAGE);
							i = 0;
						} else if (jTFIndex.getText().length() == 0) {
							JOptionPane.showMessageDialog(null, "Не введен номер.",
									"Ошибка", JOptionPane.ERROR_MESSAGE);
							i = 0;
						} else if (jTFAZS.getText().length() == 0) {
							JOptionPane.showMessageDialog(null, "Не выбрана АЗС.",
									"Ошибка", JOptionPane.ERROR_MESSAGE);
							i = 0;
						} else {
							try {

								conn.ExecAsk("SELECT * FROM gf_do_instore_change("
										+ jTFAZS.getText()
										+ ","
										+ jTFIndex.getText()
										+ ",'"
										+ jTFName.getText().replace("'", "''")
										+ "', '"
										+ jCBEnable.getSelectedIndex()
										+ "','"
										+ frmLogoInLocal.User + "');");
								String Msg = conn.getWarninig();
								if (Msg.length() == 0)
									Msg = "Карточка успешно изменена.";
								JOptionPane.showMessageDialog(null, Msg, "", -1);
								i = 1;
								// Unlike the create action, this reloads only after a successful
								// change.
								refresh();
							} catch (SQLException ex) {
								JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка",
										JOptionPane.ERROR_MESSAGE);
								log.writeOp(ex.getMessage());
							}
						}
					}
				}
			}
		});
		jBEdit.addKeyListener(klExit);

		jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events fired while a selection is still being adjusted,
				// so only the final selection triggers a lookup.
				if (!e.getValueIsAdjusting()) {
					if (jTable.getSelectedRow() > -1) {
						refresh_info();

					}
				}
			}
		});
		jTable.addKeyListener(klExit);

		// Applies one of the two width arrays. A zero width also forces min and max width to 0, so
		// the column cannot be dragged wider.
		for (int i = 0; i < jTable.getColumnCount(); i++) {
			column = jTable.getColumnModel().getColumn(i);
			if (frmLogoIn.localConf.tablemax) {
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

		jPInsert.add(jLIAZS, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		jPInsert.add(jTFAZS, new CellConstraints(2, 1, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		jPInsert.add(btnazs, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		jPInsert.add(jLIndex, new CellConstraints(1, 2, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		jPInsert.add(jTFIndex, new CellConstraints(2, 2, 2, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		jPInsert.add(jLName, new CellConstraints(1, 3, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		jPInsert.add(jTFName, new CellConstraints(2, 3, 2, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		jPInsert.add(jLIEnable, new CellConstraints(1, 4, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		jPInsert.add(jCBEnable, new CellConstraints(2, 4, 2, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		jTFAZS.setEnabled(false);
		btnazs.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				frmShopNum frm = new frmShopNum(frmLogoIn, ww, true, false);
				// Only a result above zero is taken as a chosen station; any other result leaves
				// the field unchanged.
				int azs = frm.ShowOne(-2);
				if (azs > 0)
					jTFAZS.setText(String.valueOf(azs));
			}
		});

		// Disabled text area used as a read-only detail panel. The text colour is set to black so
		// the disabled text stays readable.
		JTOut.setEnabled(false);
		JTOut.setDisabledTextColor(Color.BLACK);
		JTOut.setBackground(new Color(231, 231, 231));
		JTOut.addKeyListener(klExit);
		jInputT = new JScrollPane(JTOut);
		jInputT.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		jInputT.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		jTable.setAutoCreateRowSorter(true);
		// Starts with ascending sort on the station number column.
		jTable.getRowSorter().toggleSortOrder(0);
		jTable.setRowSelectionAllowed(true);
		// Mode 0 is single selection, which the key lookups by getSelectedRow() rely on.
		jTable.getSelectionModel().setSelectionMode(0);
		
		jText.setPreferredSize(new Dimension(0,24));
		jText.setHorizontalAlignment(SwingConstants.CENTER);
		jText.setVerticalAlignment(SwingConstants.CENTER);
		jPAll.add(jText, BorderLayout.SOUTH);
		jPAll.add(jPInsert, BorderLayout.CENTER);
		
		maddinfo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Opens the extra-information window for the selected station and warehouse
				// number, then reloads the table afterwards.
				new frmInStoreInputConf(frmLogoInLocal, ww,
						model.getValueAt(
								jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0)
								.toString(),
						model.getValueAt(
								jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 3)
								.toString());
				refresh();
			}
		});
		jpopup.add(maddinfo);
		jTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Reacts to a press of any button except the left one; 501 is
				// MouseEvent.MOUSE_PRESSED. The row is the y position divided by the row height,
				// so y=45 with 16-pixel rows selects row 2 before the popup is shown.
				if (e.getButton() != MouseEvent.BUTTON1 && e.getID() == 501) {
					int row = Math.round(e.getY() / jTable.getRowHeight());
					jTable.setRowSelectionInterval(row, row);
					if (jTable.getSelectedRowCount() > 0) {
						jpopup.show(jTable, e.getX(), e.getY());
					}
				}
			}
		});		

		ww.add(jBNew, new CellConstraints(4, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		ww.add(jBEdit, new CellConstraints(5, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		ww.add(jBDel, new CellConstraints(6, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		ww.add(jInputT, new CellConstraints(2, 6, 5, 1, CellConstraints.FILL, CellConstraints.FILL));

		// Insertion order sets the indexes: 0 is inactive and 1 is active. These indexes are what
		// the SQL calls receive and what list_uses stores.
		jCBEnable.addItem("Не активный");
		jCBEnable.addItem("Активный");
		jCBEnable.setSelectedIndex(1);

		JScroll = new JScrollPane(jTable);
		ww.add(JScroll, new CellConstraints(2, 2, 5, 1, CellConstraints.FILL, CellConstraints.FILL));

		lblFind.addKeyListener(klExit);
		ww.add(lblFind, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		// The first Escape clears non-empty search text and reloads; an Escape on an empty field
		// closes the window. Enter runs the search.
		tfFind.addKeyListener(new java.awt.event.KeyListener() {

			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				int key = e.getKeyCode();
				if (key == KeyEvent.VK_ESCAPE) {
					if (tfFind.getText().equals("")) {
						ww.dispose();
					} else {
						tfFind.setText("");
						refresh();
					}
				}
				if (key == KeyEvent.VK_ENTER) {
					refresh();
				}

			}
		});
		ww.add(tfFind, new CellConstraints(3, 4, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
		btFind.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				refresh();
			}
		});
		btFind.addKeyListener(klExit);
		ww.add(btFind, new CellConstraints(6, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

		// A single permission flag from the local configuration enables or disables all three
		// change buttons together.
		jBNew.setEnabled(frmLogoIn.localConf.bMakeChange[20]);
		jBEdit.setEnabled(frmLogoIn.localConf.bMakeChange[20]);
		jBDel.setEnabled(frmLogoIn.localConf.bMakeChange[20]);

		// The button group keeps exactly one filter item selected, and each item calls radiofn()
		// through al.
		directionGroup.add(fileMenu311);
		directionGroup.add(fileMenu312);
		directionGroup.add(fileMenu313);
		directionGroup.add(fileMenu314);
		fileMenu311.setSelected(true);
		fileMenu3.add(fileMenu311);
		fileMenu3.add(fileMenu312);
		fileMenu3.add(fileMenu313);
		fileMenu3.add(fileMenu314);
		menuBar.add(fileMenu3);
		fileMenu311.addActionListener(al);
		fileMenu312.addActionListener(al);
		fileMenu313.addActionListener(al);
		fileMenu314.addActionListener(al);
		if (flagnew) {
			frm.setJMenuBar(menuBar);
		} else {
			dlg.setJMenuBar(menuBar);
		}

		// Loads the data before the window appears. For the modal dialog, setVisible blocks until
		// it is closed.
		refresh();

		ww.setVisible(true);
	}

	/**
	 * Empties the model and reloads every row that matches the search text and the filter, showing
	 * a wait cursor during the query.
	 */
	private void refresh() {
		int id_max = 0;
		ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		String info = "";
		// Selection is cleared before the rows are removed, so the selection listener sees no
		// selected row while the model is emptied.
		jTable.clearSelection();

		while (model.getRowCount() > 0) {
			model.removeRow(0);
		}

		try {
			// The CTE takes, for each station and warehouse pair, the newest history row, because
			// DISTINCT ON keeps the first row of the descending timeop order. The LEFT JOIN keeps
			// cards with no history; for those, COALESCE yields '-' for the user and an empty
			// time.
			rs = conn.QueryAsk("WITH A AS (SELECT DISTINCT ON (id_shop, id_instore) id_shop, id_instore, TO_CHAR(timeop,'YYYY-MM-DD HH24:MI') as t, username "
					+ " FROM gd_instore_history "
					+ " ORDER BY id_shop, id_instore, timeop DESC)"
					+ "SELECT id_shop_o, title_shop_o, proprietor_title_o, id_o, title_o, showing_o, COALESCE(username,'-'), COALESCE(t,'') "
					+ "  FROM gf_get_instore_list('"
					+ tfFind.getText().replace("'", "''")
					+ "') as g LEFT JOIN A ON id_shop_o=A.id_shop AND id_o=A.id_instore "
					+ " WHERE 1=1 "
					+ filter + "ORDER BY id_shop_o, id_o");

			while (rs.next()) {
				// Query column 8 (time) goes into table column 6 and column 7 (user) into column
				// 7, matching the header order. The boolean status becomes display text.
				model.addRow(new Object[] { Long.valueOf(rs.getLong(1)), rs.getString(2),
						rs.getString(3), rs.getString(4), rs.getString(5),
						rs.getBoolean(6) ? "Активный" : "Не активный",
						rs.getString(8), rs.getString(7) });
				if (id_max < rs.getInt(1))
					id_max = rs.getInt(1);
				// Builds a list of station numbers and names, one line per row, for the ep pane.
				info = info + rs.getString(1) + " " + rs.getString(2) + "\n";
			}
		} catch (SQLException ex) {
			// On a query error the message is only logged, and the rows read before the error stay
			// in the table.
			log.writeErr(ex.getMessage());
		} finally {
			ww.setCursor(Cursor.getDefaultCursor());
		}
		ep.setText(info);
		model.newRowsAdded(new TableModelEvent(model));
		JTOut.setText(" ");

		// Resetting list_num makes the next selection reload its details even when the same card
		// is selected again.
		list_num = -1;
	}
	
	/**
	 * Loads the details of the selected row, but queries only when its station or warehouse number
	 * differs from the cached list_azs and list_num.
	 */
	private void refresh_info() {
		if (list_azs != func.StrToInt((model.getValueAt(jTable.getRowSorter()
				.convertRowIndexToModel(jTable.getSelectedRow()), 0)).toString())
				|| list_num != func.StrToInt((model.getValueAt(jTable.getRowSorter()
						.convertRowIndexToModel(jTable.getSelectedRow()), 3)).toString())) {
			try {
				// Reads the full list with an empty search and picks the row by warehouse number
				// and station number taken from the model.
				rs = conn.QueryAsk("SELECT t.*  FROM gf_get_instore_list('') as t"
						+ "  WHERE id_o="
						+ (model.getValueAt(
								jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),
								3)).toString() + " AND t.id_shop_o="
						+ (model.getValueAt(
								jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),
								0)).toString());

				// If no row matches, the caches and the detail text keep their previous values.
				if (rs.next()) {
					list_azs = rs.getInt(1);
					list_num = rs.getInt(4);
					list_name = rs.getString(5);
					list_uses = rs.getBoolean(6) ? 1 : 0;

					JTOut.setText("Номер: " + list_num + "\nНаименование: " + list_name);
				}
				// Scrolls the detail text back to its start.
				JTOut.setCaretPosition(0);
			} catch (SQLException ex) {
				log.writeErr(ex.getMessage());
			}
		}

	}

	/**
	 * Sets filter from the selected radio item, reloads, and records the choice in curpos. Items 1
	 * to 3 also restore the plain label of item 4.
	 */
	void radiofn() {
	    if (fileMenu311.isSelected()) {
	      filter = "";
	      refresh();
	      fileMenu314.setText("Активные для АЗС");
	      curpos = 1;
	      return;
	    }
	    if (fileMenu312.isSelected()) {
	      filter = " AND showing_o=true ";
	      refresh();
	      fileMenu314.setText("Активные для АЗС");
	      curpos = 2;
	      return;
	    }
	    if (fileMenu313.isSelected()) {
	      filter = " AND showing_o=false ";
	      refresh();
	      fileMenu314.setText("Активные для АЗС");
	      curpos = 3;
	      return;
	    }
	    // Item 4 asks for a station and filters the table to that station.
	    if (fileMenu314.isSelected()) {
	      frmShopNum frm = new frmShopNum(frmLogoInLocal, ww, false, false);
	      int i = frm.ShowOne(3);
	      // -1 means no station was chosen, so the previous radio item is reselected. When curpos
	      // is 4, nothing is reselected and the earlier station filter stays in force.
	      if (i == -1)
	      {
	        if (curpos == 1) {
	          fileMenu311.setSelected(true);
	        }
	        if (curpos == 2) {
	          fileMenu312.setSelected(true);
	        }	        
	        if (curpos == 3) {
	            fileMenu313.setSelected(true);
	          }
	        return;
	      }
	      // Restricts the rows to the chosen station number. The chosen station's name is then
	      // added to the menu label.
	      filter = " AND id_shop_o=" + i + " ";
	      refresh();
	      curpos = 4;
	      fileMenu314.setText("Активные для АЗС(" + frm.getName() + ")");
	      return;
	    }  
	  }
}

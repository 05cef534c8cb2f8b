/*
 * Maintains assortment matrices (named rules held in the database) in a window that is either a
 * frame or a document-modal dialog, with two tabs. The first tab pairs a matrix combo box, a
 * product group tree and a search panel with a product table whose checkbox column shows
 * membership in the selected matrix. Checkbox edits only collect article codes in listin and
 * listout until Save sends them in one database call. The second tab shows stations against every
 * matrix and writes the changed rows through saveazsmat. refresh_matrixlist fills both the combo
 * box and the station-table headers, so it must run before get_list_azs builds that table.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.myBrowser;
import com.selbetor.AdminGoods.mycomp.myJFind;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.AdminGoods.mycomp.myJTreeAZSGroup;
import com.selbetor.AdminGoods.mycomp.myJTreeGroup;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreeNode;

public class frmMatrix {
	private ConnectDB conn; // соединение с БД
	/**
	 * Shared by every query in the class; each new query overwrites it, so a result set is read
	 * completely before the next query starts.
	 */
	private ResultSet rs = null; // набор полученных данных
    public LogWriter log;
	private myJTreeGroup TreeGroup = null; // Дерево групп

	private Object[] columnNames = { "Артикул", "Наименование", "Группа",
			"Активность" };
	private Object[][] rowData = new Object[0][];

	/**
	 * Column 0 reports Long so the row sorter orders articles numerically, and column 3 reports
	 * Boolean so it renders as a checkbox. Only column 3 is editable, and an edit fires the UPDATE
	 * listener that records the change in listin or listout.
	 */
	private DefaultTableModel model = new DefaultTableModel(rowData,
			columnNames) {
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int row, int column) {
			if (column != 3) {
				return false;
			} else {
				return true;
			}
		}

		public Class<?> getColumnClass(int column) {
			switch (column) {
			case 0:
				return Long.class;
			case 3:
				return Boolean.class;
			default:
				return Object.class;
			}
		}
	}; // Модель таблицы

	private JTable Table = new JTable(model);
	private JScrollPane Scroll = new JScrollPane(Table);
	private TableColumn column;

	// Панель поиска
	private myJFind EFind;

	private JButton BCreate = new JButton("Создать"); // Кнопка создания новой
														// матрицы
	private JButton BEdit = new JButton("Изменить"); // Кнопка изменения
														// матрицы
	private JButton BDel = new JButton("Удалить"); // Кнопка удаления
													// матрицы
	private JButton BPrint = new JButton("Печать"); // Кнопка печати матрицы
	private JButton BSave = new JButton("Сохранить"); // Кнопка сохранения
														// изменений матрицы
	private JButton BCancel = new JButton("Отменить"); // Кнопка отмены
														// изменений матрицы
	private JLabel lListMatrix = new JLabel("Матрицы:");
	private JComboBox IListMatrix = new JComboBox(); // Список наименований
														// матриц

	private JPanel jPIntName = new JPanel(new BorderLayout());
	private JLabel LInName = new JLabel("Введите наименование:");
	private myJTextField TFInName = new myJTextField(40, 0);

	/**
	 * Preferred widths, indexed by column; a zero would collapse a column's min, max and preferred
	 * width to hide it, but all four values here are nonzero.
	 */
	private int[] iLenColumn = { 120, 360, 60, 60 };

    private INIFile loadini=null; // ini-файл настроек

	private JPopupMenu jpopup = new JPopupMenu();
	private JMenuItem madd = new JMenuItem("Выбрать");
	private JMenuItem mdel = new JMenuItem("Отменить");

	frmShopNum ShopNum;
	/**
	 * listin and listout hold pending membership changes for the selected matrix. Every handler
	 * that adds to one removes the same code from the other, so the two lists stay disjoint. They
	 * are cleared on save, on cancel and on a change of matrix.
	 */
	ArrayList<Long> listin = new ArrayList<Long>(); // Список добавленных
	ArrayList<Long> listout = new ArrayList<Long>(); // Список удаленных

	private JTabbedPane panel = new JTabbedPane();
	private JPanel p1 = new JPanel();
	private JPanel p2 = new JPanel();
	/**
	 * Semicolon-joined station-table header: the two fixed captions, then each matrix title twice.
	 * The constructor strips ';' from entered titles so that splitting this string keeps the
	 * columns aligned.
	 */
	private String stlist;

	private myJTreeAZSGroup TreeAZSGroup; // дерево АЗС

	/**
	 * Stays empty until refresh_matrixlist splits stlist into it.
	 */
	private String[] columnNamesAZS = new String[0];

	/**
	 * Null until the first get_list_azs call, and set back to null by saveazsmat. While it is
	 * null, get_list_azs skips its unsaved-changes check.
	 */
	private DefaultTableModel modelAZS;
	private JTable TableAZS = new JTable(modelAZS);
	private JScrollPane ScrollAZS = new JScrollPane(TableAZS);
	private JButton BSaveAZS = new JButton("Сохранить");
	private JButton BCancelAZS = new JButton("Отменить");
	
	private JFrame frm;
	private JDialog dlg;
	/**
	 * Whichever window the constructor created; sizing, key handling, the wait cursor and disposal
	 * all go through this reference.
	 */
	private Window ww;
	
	/**
	 * Login user number, passed to the station tree and to sf_get_shop_list to limit the stations
	 * shown.
	 */
	private int iUser=0;
	/**
	 * Title that refresh_matrixlist tries to reselect after reloading. Create and rename set it to
	 * the new title, and delete clears it so the blank entry stays selected.
	 */
	private String cur_matrix = "";

	private JPopupMenu jpopup2 = new JPopupMenu();
	private JMenuItem mprint = new JMenuItem("Распечатать доступный товар АЗС");
	/**
	 * View row of the last right-click in the station table; the print menu item converts it to a
	 * model row.
	 */
	private int sel=0;
	
	/**
	 * Escape closes the window. The listener is attached to most child components as well, because
	 * key events go only to the focused component.
	 */
	KeyListener kl = new KeyListener() {
		
		public void keyPressed(KeyEvent e) {
			if(e.getKeyCode()==KeyEvent.VK_ESCAPE){
				ww.dispose();
			}
		}
		public void keyReleased(KeyEvent e) {
		}
		public void keyTyped(KeyEvent e) {
		}
	};	
	
	// Конструктор класса
	public frmMatrix(final frmLogo frmLogoIn, JFrame frm1,boolean bFrame) {
		// bFrame chooses a standalone frame or a dialog owned by frm1. Either way frm1 is used to
		// centre the window, so it must not be null.
		if(bFrame){
			frm = new JFrame("Ассортиментная матрица");
			ww = frm;
		} else {
			dlg = new JDialog(frm1,"Ассортиментная матрица",Dialog.ModalityType.DOCUMENT_MODAL);
			ww = dlg;
		}

		// Получение параметров ini-файла
		loadini = frmLogoIn.loadini;
		// Установка размеров окна
		Dimension fSize = new Dimension(1000, 700);
		conn = frmLogoIn.conn;
		log = frmLogoIn.log;
		iUser = frmLogoIn.iUserNum;

		EFind = new myJFind(frmLogoIn.loadini);

		ww.setLayout(null);
		ww.setSize(fSize);
		// Centres the window on frm1; for example, a parent at x=100 that is 1200 wide gives x =
		// 100 + 600 - 500 = 200.
		ww.setLocation(frm1.getX() + frm1.getWidth() / 2 - (int) fSize.getWidth()
				/ 2, frm1.getY() + frm1.getHeight() / 2
				- (int) fSize.getHeight() / 2);
		
		ww.addKeyListener(kl);
		
		// Applies iLenColumn; a zero entry would hide its column by pinning all three widths to 0.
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

		BCreate.setMargin(new Insets(1, 1, 1, 1));
		BEdit.setMargin(new Insets(1, 1, 1, 1));
		BDel.setMargin(new Insets(1, 1, 1, 1));
		BPrint.setMargin(new Insets(1, 1, 1, 1));
		BSave.setMargin(new Insets(1, 1, 1, 1));
		BCancel.setMargin(new Insets(1, 1, 1, 1));
		BSaveAZS.setMargin(new Insets(1, 1, 1, 1));
		BCancelAZS.setMargin(new Insets(1, 1, 1, 1));

		// p1 grid: column 2 grows for the tree, column 4 grows twice as fast for the table, and
		// columns 6 to 9 are 100px button slots. Rows: 2 is the toolbar, 4 grows for the table, 6
		// is the search panel and 8 holds save and cancel.
		p1.setLayout(new FormLayout("5px,fill:100px:grow(1),5px,fill:100px:grow(2),"
				+ "5px,100px,100px,100px,100px,5px", "5px,30px,5px,"
				+ "fill:1px:grow(1),5px,30px,5px, 30px, 5px"));

		// p2 grid: the tree sits in column 2, the table spans columns 4 to 6, and the buttons sit
		// in columns 5 and 6 of row 4.
		p2.setLayout(new FormLayout("5px,fill:100px:grow(1),5px,"
				+ "fill:100px:grow(2),100px,100px,5px",
				"5px,fill:1px:grow(1),5px,30px,5px"));

		// Создание дерева
		TreeGroup = new myJTreeGroup(conn, loadini, log);

        TreeGroup.addKeyListener(kl);

		// Обработчик событий дерева
		TreeGroup.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent event) {
				// Reloads only when a node is selected; clearing the selection leaves the table as
				// it is.
				if (TreeGroup.getLastSelectedPathComponent() != null) {
					get_list_frm_grp();
				}
			}
		});

		Table.setRowSelectionAllowed(true);
		Table.getSelectionModel().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// With a sorter installed, view rows differ from model rows, so every handler that writes
		// to the model converts indices first.
		Table.setAutoCreateRowSorter(true);

		Table.addKeyListener(kl);
		
		// Обработчик события кнопки "Создать"
		BCreate.addKeyListener(kl);
		BCreate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Ввод имени матрицы
				TFInName.setText("");
				// The panel with the name field is shown as the dialog message. Semicolons are
				// removed because titles are later joined and split on ';' in stlist.
				if (JOptionPane.showConfirmDialog(null, jPIntName,
						"Создание новой матрицы",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					if (TFInName.getText().replaceAll(";", "").length() == 0) {
						JOptionPane.showMessageDialog(null,
								"Не введено наименование.", "Ошибка",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					try {
						// Quotes are doubled so that the title stays a single SQL string literal.
						// A database warning, if any, replaces the success message.
						conn.Exec("SELECT gf_do_list_access_rule_add('"
								+ TFInName.getText().replaceAll(";", "").replace("'", "''")
								+ "');");
						String cWarn = conn.getWarninig();
						if (cWarn.length() == 0)
							cWarn = "Матрица успешно создана.";
						JOptionPane
								.showMessageDialog(null, cWarn, "", JOptionPane.PLAIN_MESSAGE);
						cur_matrix = TFInName.getText().replaceAll(";", "");
					} catch (SQLException SQLe) {
						JOptionPane.showMessageDialog(null, SQLe.getMessage(),
								"Ошибка", JOptionPane.ERROR_MESSAGE);
						log.writeOp(SQLe.getMessage());
					}
					// Runs whether or not the insert succeeded, so the combo box always reflects
					// the database.
					refresh_matrixlist();
				}
			}
		});

		// Обработчик события кнопки "Изменить"
		BEdit.addKeyListener(kl);
		BEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (IListMatrix.getSelectedIndex() == -1) {
					JOptionPane.showMessageDialog(null,
							"Не выбрана матрица для изменения.", "Ошибка",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Index 0 is the blank entry added by refresh_matrixlist, so a selected index of 0
				// still counts as no matrix.
				if (IListMatrix.getSelectedItem().toString().equals("")) {
					JOptionPane.showMessageDialog(null,
							"Не выбрана матрица для изменения.", "Ошибка",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Ввод нового имени матрицы
				TFInName.setText(IListMatrix.getSelectedItem().toString());
				if (JOptionPane.showConfirmDialog(null, jPIntName,
						"Изменение наименования матрицы",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					if (TFInName.getText().replaceAll(";", "").length() == 0) {
						JOptionPane.showMessageDialog(null,
								"Не введено наименование.", "Ошибка",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					try {
						// Passes the old title first and the new title second.
						conn.Exec("SELECT gf_do_list_access_rule_change('"
								+ IListMatrix.getSelectedItem().toString().replace("'", "''")
								+ "','"
								+ TFInName.getText().replaceAll(";", "").replace("'", "''") + "');");
						String cWarn = conn.getWarninig();
						if (cWarn.length() == 0)
							cWarn = "Матрица успешно изменена.";
						JOptionPane
								.showMessageDialog(null, cWarn, "", JOptionPane.PLAIN_MESSAGE);
						cur_matrix = TFInName.getText().replaceAll(";", "");
					} catch (SQLException SQLe) {
						JOptionPane.showMessageDialog(null, SQLe.getMessage(),
								"Ошибка", JOptionPane.ERROR_MESSAGE);
						log.writeOp(SQLe.getMessage());
					}
					refresh_matrixlist();
				}
			}
		});

		// Обработчик события кнопки "Удалить"
		BDel.addKeyListener(kl);
		BDel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (IListMatrix.getSelectedIndex() == -1) {
					JOptionPane.showMessageDialog(null,
							"Не выбрана матрица для удаления.", "Ошибка",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (IListMatrix.getSelectedItem().toString().equals("")) {
					JOptionPane.showMessageDialog(null,
							"Не выбрана матрица для удаления.", "Ошибка",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (JOptionPane.showConfirmDialog(
						null,
						"Уделение матрицы "
								+ IListMatrix.getSelectedItem().toString(),
						"Удаление матрицы", JOptionPane.YES_NO_OPTION) == 0) {
					try {
						conn.ExecAsk("SELECT * FROM gf_do_list_access_del('"
								+ IListMatrix.getSelectedItem().toString().replace("'", "''")
								+ "');");
						String cWarn = conn.getWarninig();
						if (cWarn.length() == 0)
							cWarn = "Матрица успешно удалена.";
						JOptionPane
								.showMessageDialog(null, cWarn, "", JOptionPane.PLAIN_MESSAGE);
						// With no title to find, refresh_matrixlist leaves the blank entry
						// selected, and the product table ends up empty.
						cur_matrix = "";
					} catch (SQLException SQLe) {
						JOptionPane.showMessageDialog(null, SQLe.getMessage(),
								"Ошибка", JOptionPane.ERROR_MESSAGE);
						log.writeOp(SQLe.getMessage());
					}
					refresh_matrixlist();
				}
			}
		});
		
		// Обработчик события кнопки "Печать"
		BPrint.addKeyListener(kl);
		BPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (IListMatrix.getSelectedIndex() == -1) {
					JOptionPane.showMessageDialog(null,
							"Не выбрана матрица для печати.", "Ошибка",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (IListMatrix.getSelectedItem().toString().equals("")) {
					JOptionPane.showMessageDialog(null,
							"Не выбрана матрица для печати.", "Ошибка",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				String range = "";
				try {
					// Looks up the matrix id by title; if several rows match, the last one wins.
					// If the query fails or finds nothing, range stays empty and the report still
					// opens.
					rs = conn.QueryAsk("SELECT id_rule FROM gd_list_access_rule WHERE title='" +
							IListMatrix.getSelectedItem().toString().replace("'", "''") + "'");
					while (rs.next()) {
						range = rs.getString(1);
					}
				} catch (SQLException SQLe) {
					log.writeErr(SQLe.getMessage());
				}
 				new myBrowser(frmLogoIn, "reports/svgoods/range", "range=" +  
 						range + "&t=2", true);
			}
		});

		// Обработчик пункта меню печати товара АЗС
		mprint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Column 1 of the station table is the station code, hidden with zero width.
				String azs = TableAZS.getModel().getValueAt(TableAZS.convertRowIndexToModel(sel), 1).toString();
 				new myBrowser(frmLogoIn, "reports/svgoods/range", "azs=" +  
 						azs + "&t=1", true);
			}
		});
		jpopup2.add(mprint);
		
		TableAZS.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if ((e.getButton() != MouseEvent.BUTTON1)
						&& (e.getID() == MouseEvent.MOUSE_PRESSED)) {
					// Picks the row under the pointer by integer division; for example, y=45 with
					// a 16px row height gives row 2. That row is selected first so the popup acts
					// on it.
					int row = Math.round(e.getY()/ TableAZS.getRowHeight());
					TableAZS.setRowSelectionInterval(row, row);
					sel=row;
					jpopup2.show(TableAZS, e.getX(), e.getY());
				}
			}
		});

		// Обработчик события кнопки "Сохранить"
		BSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (IListMatrix.getSelectedIndex() == -1) {
					JOptionPane.showMessageDialog(null,
					"Матрица не выбрана", "Ошибка", JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (listin.isEmpty() && listout.isEmpty())
				{
					JOptionPane.showMessageDialog(null,
							"Изменения не выполнены", "Ошибка", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// Builds PostgreSQL array literals; for example, listin [101, 205] becomes
				// ARRAY[101,205]::numeric[]. "ARRAY[" is six characters long, so a comma is added
				// only after the first element. The cast keeps an empty ARRAY[] typed when only
				// one list has entries.
				String s = "ARRAY[";
				String s2 = "ARRAY[";
				for(int i = 0;i < listin.toArray().length;i++) { 
					if (s.length()>6) s = s + ","; s = s + listin.toArray()[i]; 
				} 
				for(int i = 0;i < listout.toArray().length;i++) { 
					if (s2.length()>6) s2 = s2 + ","; s2 = s2 + listout.toArray()[i]; 
				} 
				s = s + "]::numeric[]"; s2 = s2 + "]::numeric[]";
				
				try {
					conn.ExecAsk("SELECT * FROM  gf_do_list_access_list_save('" + 
							IListMatrix.getSelectedItem().toString().replace("'", "''") + "'," + s + "," + s2 + ")");
					JOptionPane
					.showMessageDialog(null, "Изменения матрицы сохранены.", "", JOptionPane.PLAIN_MESSAGE);
					// The lists are cleared before the reload so that the rows show the saved
					// database state rather than overrides.
					listin.clear(); 
					listout.clear(); 
					get_list_frm_grp();
				} catch (SQLException SQLe) {
					// Shows the message without its first seven characters, so a message of seven
					// characters or fewer is only logged.
					if (SQLe.getMessage().length()>7) {
						JOptionPane.showMessageDialog(null, SQLe.getMessage().substring(7),
								"Ошибка", JOptionPane.ERROR_MESSAGE);
					}
					log.writeOp(SQLe.getMessage());
				}
			}
		});

		// Обработчик события кнопки "Отменить"
		BCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Dropping the pending lists and reloading restores the database membership for
				// the rows on screen.
				listin.clear(); 
				listout.clear(); 
				get_list_frm_grp();
			}
		});

		// Обработчик события кнопки "Сохранить"
		BSaveAZS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				saveazsmat();
			}
		});

		// Обработчик события кнопки "Отменить"
		BCancelAZS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Reloading goes through get_list_azs, which asks about saving when any row still
				// differs from its original values.
				get_list_azs();
			}
		});

		// Обработчик поиска
		EFind.addKeyListener(kl);
		EFind.addActionListenerButton(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				get_list_frm_grp();
			}
		});

		jPIntName.add(LInName, BorderLayout.NORTH);
		jPIntName.add(TFInName, BorderLayout.CENTER);

		madd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Walks the selected view rows from last to first, converting each one to a model
				// row. setValueAt fires the UPDATE listener, which repeats the same list updates;
				// addtolist ignores duplicates, so the repeat has no effect.
				int ids = Table.getSelectedRowCount();
				while (ids > 0) {
					--ids;
					Long lartc =  (Long)(model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[ids]), 0));
					addtolist(listin,lartc);
					delfromlist(listout,lartc);
					model.setValueAt(new Boolean(true), Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[ids]), 3);
				}
			}
		});

		jpopup.add(madd);

		mdel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Mirrors the "Выбрать" item: each selected article moves to listout and its
				// checkbox is cleared.
				int ids = Table.getSelectedRowCount();
				while (ids > 0) {
					--ids;
					Long lartc =  (Long)(model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[ids]), 0));
					addtolist(listout,lartc);
					delfromlist(listin,lartc);
					model.setValueAt(new Boolean(false), Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[ids]), 3);
				}
			}
		});
		jpopup.add(mdel);

		Table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Any button other than the left one opens the popup, and the popup acts on the
				// current selection without changing it.
				if ((e.getButton() != MouseEvent.BUTTON1)
						&& (e.getID() == MouseEvent.MOUSE_PRESSED)) {
					jpopup.show(Table, e.getX(), e.getY());
				}
			}
		});

		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Only UPDATE events count. Rows added by get_list_frm_grp fire INSERT and rows
				// removed fire DELETE, so loading the table never touches the pending lists. Only
				// the first row of each event is handled.
				if (e.getType() == TableModelEvent.UPDATE) {
					Long lartc =  (Long)(model.getValueAt(e.getFirstRow(), 0));
					int ind = e.getFirstRow();
					if (String.valueOf((model.getValueAt(ind, 3))).equals("true")) { addtolist(listin,lartc); delfromlist(listout,lartc);} else {addtolist(listout,lartc); delfromlist(listin,lartc);}
				}
			}
		});

		TableAZS.setRowSelectionAllowed(true);
		TableAZS.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Single selection, because the popup menu acts on exactly one station.
		TableAZS.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		TableAZS.setAutoCreateRowSorter(true);

		TableAZS.addKeyListener(kl);
		
		// Создание дерева АЗС
		TreeAZSGroup = new myJTreeAZSGroup(conn, log, iUser);

		// Обработчик событий дерева
		TreeAZSGroup.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent event) {
				get_list_azs();
			}
		});

		// Runs before the combo box listener below is attached, so the initial fill does not
		// trigger that listener.
		refresh_matrixlist();

		// Обработчик события изменения списка наименований матриц
		IListMatrix.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A change of selection also fires DESELECTED for the old item; filtering on
				// SELECTED reloads once. Pending edits are discarded without asking.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					listin.clear(); 
					listout.clear(); 
					get_list_frm_grp();
				}
			}
		});

		TreeGroup.start();

        // Слушатель вкладок
        panel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
            	// Tab 1 is the station list; it is rebuilt each time the tab is opened so it picks
            	// up matrices created in tab 0.
            	if(panel.getSelectedIndex()==1){
            		// Вкладка 2
            		get_list_azs();
            	}
            }
        });

		p1.add(lListMatrix, new CellConstraints(2, 2, 1, 1,	CellConstraints.RIGHT, CellConstraints.CENTER));

		// Каталог продукции
		p1.add(TreeGroup, new CellConstraints(2, 4, 1, 3, CellConstraints.FILL, CellConstraints.FILL));

		p1.add(Scroll, new CellConstraints(4, 4, 6, 1, CellConstraints.FILL,CellConstraints.FILL));

		p1.add(EFind, new CellConstraints(4, 6, 6, 1, CellConstraints.FILL,CellConstraints.CENTER));

		p1.add(IListMatrix, new CellConstraints(4, 2, 1, 1, CellConstraints.FILL,CellConstraints.CENTER));
		p1.add(BCreate, new CellConstraints(6, 2, 1, 1, CellConstraints.FILL,CellConstraints.CENTER));
		p1.add(BEdit, new CellConstraints(7, 2, 1, 1, CellConstraints.FILL,CellConstraints.CENTER));
		p1.add(BDel, new CellConstraints(8, 2, 1, 1, CellConstraints.FILL,CellConstraints.CENTER));
		p1.add(BPrint, new CellConstraints(9, 2, 1, 1, CellConstraints.FILL,CellConstraints.CENTER));
		p1.add(BSave, new CellConstraints(8, 8, 1, 1, CellConstraints.FILL,CellConstraints.CENTER));
		p1.add(BCancel, new CellConstraints(9, 8, 1, 1, CellConstraints.FILL,CellConstraints.CENTER));

		p2.add(TreeAZSGroup, new CellConstraints(2, 2, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		p2.add(ScrollAZS, new CellConstraints(4, 2, 3, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		p2.add(BSaveAZS, new CellConstraints(5, 4, 1, 1, CellConstraints.FILL,
				CellConstraints.CENTER));
		p2.add(BCancelAZS, new CellConstraints(6, 4, 1, 1,
				CellConstraints.FILL, CellConstraints.CENTER));

		panel.add("Матрицы товара", p1);
		panel.add("Списки АЗС", p2);
		
		panel.addKeyListener(kl);
		
		// Настройка прав доступа
		BCreate.setEnabled(frmLogoIn.localConf.bMakeChange[8]);
		BEdit.setEnabled(frmLogoIn.localConf.bMakeChange[8]);
		BDel.setEnabled(frmLogoIn.localConf.bMakeChange[8]);
		BSave.setEnabled(frmLogoIn.localConf.bMakeChange[8]);
		BCancel.setEnabled(frmLogoIn.localConf.bMakeChange[8]);
		BSaveAZS.setEnabled(frmLogoIn.localConf.bMakeChange[8]);
		BCancelAZS.setEnabled(frmLogoIn.localConf.bMakeChange[8]);

		// The null layout set earlier is replaced so that the tabbed pane fills the window. The
		// window is shown only after everything has been built.
		ww.setLayout(new BorderLayout());
		ww.add(panel);
		ww.setVisible(true);
	}

	// Процедура формирования списка продукции по группе
	void get_list_frm_grp() {
		// With no selection the table is left untouched. With the blank entry selected, the table
		// is emptied and nothing is queried.
		if (IListMatrix.getSelectedIndex() == -1)
			return;
		Table.clearSelection();
		while (model.getRowCount() > 0)
			model.removeRow(0);
		if (IListMatrix.getSelectedItem().toString().equals(""))
			return;
		// An empty path makes the query match every group. The inside-group flag chooses between
		// an exact path match and a prefix match that includes subgroups.
		String path = localfunc
				.get_path((TreeNode) TreeGroup.getLastSelectedPathComponent());
		String st_find = EFind.getText();

		// These values are spliced into the SQL text, where they are compared with true and false
		// as boolean expressions.
		String sfindart = EFind.getfindart();
		String sfindbar = EFind.getfindbar();
		String sfindname = EFind.getfindname();
		String sfindgrp = EFind.getfindinsidegroup();

		// Turns user '%' into spaces and doubles quotes, then wraps every word; for example, "ab
		// cd" becomes "%ab% %cd%". The name search splits that on spaces and uses LIKE ALL, so
		// every word must appear in the title in any order. Empty input gives "%%", which the
		// query treats as no filter.
		String st_find1 = st_find.replaceAll("%", " ").replace("'", "''");
		String st_find2 = "%" + st_find1.replaceAll(" ", "% %") + "%";

		try {
			ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// The LEFT JOIN to the selected matrix's entries produces the fourth, membership
			// column. Barcodes are joined for searching, and DISTINCT drops the duplicates that an
			// article with several barcodes would create. The barcode branch only matches
			// digit-only codes.
			rs = conn
					.QueryAsk("SELECT DISTINCT gd_list.id, gd_list.title, grp.path, " +
							"CASE WHEN m.id_list IS NULL THEN FALSE ELSE TRUE END " +
							"FROM (SELECT id, gf_get_grp_path(id) as path " +
							"FROM gd_group_list WHERE '" + path + "' = '' OR " +
							"(gf_get_grp_path(id) = '" + path + "' AND " + sfindgrp + "=false)" +
							"OR (gf_get_grp_path(id) LIKE '" + path + "%' AND " + sfindgrp + "=true)" +
							") as grp, gd_list LEFT JOIN (SELECT id_list FROM gd_list_access_global " +
							"WHERE id_rule=(SELECT id_rule FROM gd_list_access_rule " +
							"WHERE title='" + IListMatrix.getSelectedItem().toString().replace("'", "''") + "')) as m ON " +
							"gd_list.id=m.id_list " +
							"LEFT JOIN gd_identification ON gd_list.id=gd_identification.id_list " +
							"WHERE gd_list.full_del=false AND gd_list.id_group=grp.id AND " +
							"('" + st_find2 + "'= '' OR '" + st_find2 + "'= '%%' OR " +
							"(" + sfindart + " = true AND gd_list.id::text LIKE '" + st_find2 + "') OR " +
							"(" + sfindbar + " = true AND gd_identification.id::text LIKE '" + st_find2 + "' AND " +   
							"gd_identification.id::text SIMILAR TO '[0-9]*') OR " +
							"(" + sfindname + " = true AND UPPER(gd_list.title) like all " +
							"(string_to_array(upper('" + st_find2 + "'),' ')))" +
							") ORDER BY gd_list.id;");

			// Pending choices override the database value, so unsaved edits survive a change of
			// group or search.
			while (rs.next()) {
				if (listin.contains(rs.getLong(1))) model.addRow(new Object[] { new Long(rs.getLong(1)),"  " + rs.getString(2), rs.getString(3), true });
				else if (listout.contains(rs.getLong(1)))model.addRow(new Object[] { new Long(rs.getLong(1)),"  " + rs.getString(2), rs.getString(3), false });
				else model.addRow(new Object[] { new Long(rs.getLong(1)),"  " + rs.getString(2), rs.getString(3), rs.getBoolean(4) });
			}
		} catch (SQLException e) {
			log.writeErr(e.getMessage());
		} finally {
			// In finally so the wait cursor is cleared even when the query fails.
			ww.setCursor(Cursor.getDefaultCursor());
		}
	}

	// Процедура формирования списка матриц
	void refresh_matrixlist() {
		// Index 0 is always the blank entry, so m starts at 1; for example, titles A, B, C with
		// cur_matrix B give index 2.
		IListMatrix.removeAllItems();
		IListMatrix.addItem("");
		stlist = "АЗС;Код АЗС";
        int index = 0, m = 1;
		try {
            rs = conn
                    .QueryAsk("SELECT title FROM gd_list_access_rule WHERE full_del=false ORDER BY title;");
            while (rs.next()) {
            	// Each title goes into the header twice: once for the current-value column and
            	// once for the original-value column of the station table.
            	stlist = stlist + ";" +  rs.getString(1) + ";" + rs.getString(1);
                IListMatrix.addItem(rs.getString(1));
				if(rs.getString(1).equals(cur_matrix)) index = m;
                m++; 
            }
		} catch (SQLException e) {
			log.writeErr(e.getMessage());
		}
        // Selecting an index fires the combo box listener, which reloads the products. When no
        // title matches, the reload is called directly instead.
        if (index>0) {
        	IListMatrix.setSelectedIndex(index);
        } else get_list_frm_grp();

        // For example, titles A and B give the header АЗС, Код АЗС, A, A, B, B. Both this list and
        // the station query order matrices by title, which keeps the columns aligned with the
        // query's arrays.
        columnNamesAZS = stlist.split(";");
	}
	
	// Процедура добавления элемента в список
	void addtolist(ArrayList<Long> list, Long arr){
		// Skips codes already present, so each code appears in a list at most once.
		if(!list.contains(arr)) list.add(arr);
	}

	// Процедура удаления элемента из списка
	void delfromlist(ArrayList<Long> list, Long arr){
		// The argument is a Long, so this resolves to remove(Object) and drops the matching value;
		// remove(int) would drop by position instead.
		list.remove(arr);
	}

	// Процедура формирования списка АЗС по группе
	void get_list_azs() {
		// Each matrix has a current column at 2+2m and an original column at 3+2m; for example, 8
		// columns give (8-2)/2 = 3 matrices. Any row whose pair differs counts as an unsaved
		// change. Answering No discards it.
		if ((modelAZS != null) && (modelAZS.getRowCount() > 0)) {
				int colmax = (modelAZS.getColumnCount() - 2) / 2;
				boolean challg = false;
				for (int m = 0; m < colmax; m++) {
					for (int i = 0; i < TableAZS.getRowCount(); i++) {
						if (!(TableAZS.getModel().getValueAt(i, 2 + m * 2)
								.toString()).equals(TableAZS.getModel()
								.getValueAt(i, 3 + m * 2).toString()))
							challg = true;
					}
				}
				if (challg)
					if (JOptionPane.showConfirmDialog(null,
							"Сохранить изменения?", "Подтверждение",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
						saveazsmat();
		}
			
		Object[][] r = new Object[0][];
		
		// A new model is built on every call so that the columns follow the latest columnNamesAZS.
		// Only the even columns from 2 onward, which hold the current values, are editable.
		modelAZS = new DefaultTableModel(r, columnNamesAZS) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int column) {

				if ((column >= 2) && (column % 2 == 0)) {
					return true;
				} else {
					return false;
				}
			}

			public Class<?> getColumnClass(int column) {
				switch (column) {
				case 0:
					return String.class;
				case 1:
					return Long.class;
				default:
					return Boolean.class;
				}
			}
		}; // Модель таблицы
		
		TableAZS.setModel(modelAZS);
		
		// Установка размеров
		for (int i = 0; i < TableAZS.getColumnCount(); i++) {
			int width = 0;
			if (i % 2 == 0) {
				if (i == 0) {
					width = 250;
				} else {
					width = 150;
				}
			} else {
				width = 0;
			}

			column = TableAZS.getColumnModel().getColumn(i);
			if (width != 0) {
				column.setPreferredWidth(width);
			} else {
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}
		
		// The selected station-tree path acts as a prefix filter on station ids.
		String path = TreeAZSGroup.getPath();

		try {
			// Pairs each of the user's stations that pass the filter with every matrix that is not
			// deleted. A LEFT JOIN to the station assignments yields a flag for each pair, and
			// array_agg groups the flags per station in matrix-title order.
			rs = conn
					.QueryAsk("SELECT title_o, id_o, array_agg(cb)::boolean[] FROM " +
							"(SELECT al.title_o, al.id_o, al.title, " +
							"CASE WHEN b.id_shop IS NULL THEN false ELSE true END as cb  " + 
							"FROM  (SELECT a.title_o, a.id_o, s.id_rule, s.title " + 
							"FROM sf_get_shop_list(" + iUser + ",1) as a, gd_list_access_rule as s " +
							"WHERE s.full_del=false AND " +
							"sf_get_azsid(a.id_o::integer) LIKE '" + path + "%' AND reserv_o=5) as al " +
							"LEFT JOIN (SELECT id_shop, id_rule FROM gd_list_access_azslist) as b ON " + 
							"al.id_o=b.id_shop::text AND al.id_rule=b.id_rule " +
							"ORDER BY al.title_o, al.title) as r " +
							"GROUP BY title_o, id_o ORDER BY title_o ");
			
			while (rs.next()) {
				boolean[] ar;
				ar = (boolean[])rs.getArray(3).getArray();
				// Для каждой матрицы две колонки: текущее значение и исходное
				Object[] o = new Object[2+(ar.length)*2];
				o[0] = rs.getString(1);
				o[1] = rs.getLong(2);
				for(int i=0;i<ar.length;i++){
					o[i*2+2] = ar[i];
					o[i*2+3] = ar[i];
				}
				modelAZS.addRow(o);
			}
		} catch (SQLException e) {
			log.writeErr(e.getMessage());
		}
	}

	// Процедура сохранения матрицы АЗС
	void saveazsmat(){
		boolean ablg;
		String sazs;
		int colmax;
		int print=1;
		// For each row, marks it as changed if any current value differs from its original, and
		// joins the titles of checked matrices with ';'; for example, A and C checked gives "A;C".
		// The even columns are named after the matrix titles because stlist lists each title
		// twice.
		for (int i = 0; i < TableAZS.getRowCount(); i++) {
			colmax = (modelAZS.getColumnCount() - 2) / 2;
			ablg = false;
			sazs = "";
			for (int m = 0; m < colmax; m++) {
				if (!(TableAZS.getModel().getValueAt(i, 2 + m * 2).toString())
						.equals(TableAZS.getModel().getValueAt(i, 3 + m * 2).toString()))
					ablg = true;

				if ((TableAZS.getModel().getValueAt(i, 2 + m * 2).toString())
						.equals("true")) {
					if (sazs.length() > 0)
						sazs = sazs + ";";
					sazs = sazs + TableAZS.getModel().getColumnName(2 + m * 2);
				}
			}
			
			// Only changed rows are written, and each call sends the station code with the full
			// list of checked titles, not only the differences.
			if (ablg) {
				try {
					conn.ExecAsk("SELECT * FROM gf_do_list_access_set("
							+ TableAZS.getModel().getValueAt(i, 1).toString()
							+ ",'" + sazs.replace("'", "''") + "')");
				} catch (SQLException e) {
					log.writeErr(e.getMessage());
					JOptionPane.showMessageDialog(null, e.getMessage(),
							"Ошибка", JOptionPane.ERROR_MESSAGE);
					// Stops at the first failing row; rows written before it stay saved, and the
					// table is not reloaded.
					return;
				}
			}
		}
		if (print==1)
			JOptionPane
					.showMessageDialog(null, "Данные сохранены.", "", JOptionPane.PLAIN_MESSAGE);
		// After saving, the old model's original columns still differ from the current ones;
		// nulling the model stops get_list_azs from offering to save them again.
		modelAZS=null;
		get_list_azs();
	}
	
}

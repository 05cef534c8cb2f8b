/*
 * Builds the main goods-manager window where a shop user composes a stock document whose lines
 * live on the database server under the desk number iDeskNum. localfunc.GetIDOp turns the type and
 * subtype combos into an operation code. vChangeView uses that code to pick fields, columns and
 * one of three panels, and refresh_bill reloads lines and totals after each change. Articles are
 * added from a group tree and a searchable catalog, and a table model listener sends each cell
 * edit of the document to a stored function. Supplier, store and recipe lists must load before
 * vLoadTitle, which restores the header by matching ids against them.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Config;
import com.selbetor.AdminGoods.func.filein;
import com.selbetor.AdminGoods.func.fileout;
import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.myBrowser;
import com.selbetor.AdminGoods.mycomp.myChooseList;
import com.selbetor.AdminGoods.mycomp.myChooseMake;
import com.selbetor.AdminGoods.mycomp.myChooseStr;
import com.selbetor.AdminGoods.mycomp.myChooseSup;
import com.selbetor.AdminGoods.mycomp.myGetConfig;
import com.selbetor.AdminGoods.mycomp.myJCalendar;
import com.selbetor.AdminGoods.mycomp.myJFind;
import com.selbetor.AdminGoods.mycomp.myJMenuReport;
import com.selbetor.AdminGoods.mycomp.myJPopupMenuReport;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.AdminGoods.mycomp.myJTimer;
import com.selbetor.AdminGoods.mycomp.myJTreeGroup;
import com.selbetor.AdminGoods.mycomp.myTSDLoader;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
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
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

/**
 * The whole window is one JFrame whose state sits in fields shared by many anonymous listeners
 * created in the constructor. Any method here may reuse the shared ResultSet rs, the selection
 * memory (Artsel, Rowsel) and the lock flags, so a change to one listener can affect what another
 * one reads.
 */
public class frmMain extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * The header panel has fourteen layout columns and eight rows. Row 2 holds the info label, row
	 * 4 the number, date and post button, row 6 the type and subtype, and row 8 the counterpart
	 * combo. The narrow 20px column 10 holds the "..." buttons. The constructor replaces this
	 * layout with ten or twelve rows when the SNT number or order number lines are switched on in
	 * the settings.
	 */
	JPanel pTop = new JPanel(new FormLayout(
			"5px,fill:40px:grow(1),5px,100px,5px,95px,5px,105px,0px:grow(1), 20px, 0px:grow(1),100px,100px,5px",//Hor
			"5px,20px,5px,20px,5px,20px,5px,20px"));//Vertical

	//Форма ввода номера документа
	private JLabel LName = new JLabel("Номер:");// Номер накладной
	/**
	 * Static caption above the header fields, placed in row 2 and spanning four layout columns.
	 */
	private JLabel LInfo = new JLabel("Ввод новой накладной:");
	/**
	 * The document number field. It is read through getText2 whenever the header is saved, posted
	 * or stored, and cleared after each success. vChangeView and the post handler make it
	 * read-only and fill it from get_outnum when an auto-number setting is on for the current type
	 * and subtype.
	 */
	public myJTextField IName//номер документа
	= new myJTextField(40, 0, false);

	//Форма ввода даты документа
	private JLabel LDate = new JLabel("Дата:");

	//Форма ввода типа документа
	private JLabel LType = new JLabel("Тип:");
	/**
	 * Top-level document type. Its index (0, 1 or 2) decides which subtype list vChangeMainView
	 * loads, and together with the subtype index it is passed to localfunc.GetIDOp to get the
	 * operation code used across the class.
	 */
	public JComboBox IType = new JComboBox(new String[] { "Приход", "Расход",
			"Внутренние" });
	
	//Форма ввода подтипа документа
	public JComboBox ISybType = new JComboBox();
	/**
	 * Label for the subtype combo, placed left of it in row 6.
	 */
	private JLabel LSypType = new JLabel("Подтип:");
	
	//Кнопки нижнего уровня
	private JButton BOk = new JButton("Провести");
	/**
	 * Delete button. It runs the same listener as the "Удалить" invoice menu item, so both paths
	 * share one confirmation and reset sequence.
	 */
	private JButton BCancel = new JButton("Удалить");
	/**
	 * Print button. It does not print directly; it opens jpopupreport just below itself.
	 */
	private JButton BInvoice = new JButton("Печать");// печать

	//Выбор даты документа
	public myJCalendar Spinner = new myJCalendar();

	//Открывает окно выублра поставщика
	private JButton BChooseSup = new JButton("...");

	//ввод номер СНТ
	private JLabel LSNT = new JLabel("Номер СНТ:");
	/**
	 * Shown only when setting 165 is "1". It is made read-only, so its text changes only through
	 * the "..." button or vLoadTitle, both of which read the desk's addinfo row with typ 4 and
	 * subtyp 10.
	 */
	public JTextField ISNT = new JTextField("");
	/**
	 * Opens the parameter input window for the SNT number and then reloads the stored value into
	 * ISNT.
	 */
	private JButton BInputSNT = new JButton("...");

	//ввод номер Заказа	
	private JLabel LOrderNum = new JLabel("Номер заказа:");
	/**
	 * Shown when setting 242 is not "0". It is filled from the desk's addinfo row with typ 4 and
	 * subtyp 12, and it must be non-empty before posting operation 10 when setting 242 is "3" or
	 * "4".
	 */
	public JTextField IOrderNum = new JTextField("");
	/**
	 * Opens the parameter input window for the order number and then reloads IOrderNum from the
	 * database.
	 */
	private JButton BInputOrderNum = new JButton("...");

	/**
	 * Body layout of the document panel. Row 2 grows and holds the document table, row 4 holds the
	 * add and delete buttons with the totals label, row 6 the search bar, and row 8 grows with the
	 * catalog table. The group tree spans rows 6 to 8 in column 2.
	 */
	JPanel pMain = new JPanel(
			new FormLayout(
					"5px,fill:40px:grow(1),5px,100px,5px,95px,5px,100px,0px:grow(1),0px:grow(1),100px,100px,5px",//Hor
					"5px,fill:1px:grow(1),5px, 20px, 5px,pref, 5px, fill:1px:grow(1),5px"));//Vertical

	// Дерево
	private myJTreeGroup TreeGroup;

	// для новой накладной
	// заголовки
	private Object[] columnNames = new Object[] {
	"Артикул", "Наименование" };

	/**
	 * Empty initial data; catalog rows are added only by get_list_frm_grp.
	 */
	private Object[][] rowData = new Object[][] {};

	/**
	 * Model of the catalog table in the lower right, filled by get_list_frm_grp with an article id
	 * and a name padded by two spaces. Nothing in it can be edited.
	 */
	private DefaultTableModel model = new DefaultTableModel(rowData,
			columnNames) {
		// The catalog is pick-only: rows are added to the document by button, Enter or double
		// click, never edited in place.
		public boolean isCellEditable(int row, int column) {
			return false;
		}

		// Column 0 reports Long so that the automatic row sorter orders articles numerically
		// rather than as text.
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return Long.class;
			default:
				return Object.class;
			}
		};
	};

	/**
	 * Seventeen headers of the document table. Model column 3 holds the article, 15 the
	 * realisation date and 16 the position id of the line on the server; BDel, the cell-edit
	 * listener and the popup menus identify lines by column 16, not by row index.
	 */
	private Object[] icolumnNames = new Object[] { "Номер", "Позиция в ЭСФ", "Позиция в СНТ",
			"Артикул", "Наименование", "Ед. из.", "Кол-во", "Цена без НДС",
			"Сумма без НДС", "Ставка НДС, %", "Сумма НДС", "Сумма с НДС",
			"Наценка, %", "Цена продажи с НДС", "Сумма продажи с НДС",
			"Дата реализации","Номер в базе" };// заголовки

	/**
	 * Empty initial data; document lines are added only by refresh_bill.
	 */
	private Object[][] irowData = new Object[][] {};
	// Модель данных
	private DefaultTableModel imodel = new DefaultTableModel(irowData,
			icolumnNames) {
		// цены и наценку можно править только при разрешении в настройках
		public boolean isCellEditable(int row, int column) {
			// Decides editability column by column. Columns 0, 3, 4, 5 and 15 are never editable,
			// and 12 to 14 need isCanChangePrice. With bOperationChange set, 6 and 12 to 15 are
			// also locked, and bOperationFromUpDisable locks everything. For example, with price
			// change disabled and no lock flags, column 13 returns false while column 7 returns
			// true.
			if (column == 0)
				return false;
			if (column == 3)
				return false;
			if (column == 4)
				return false;
			if (column == 5)
				return false;
			if (column == 15)
				return false;
			if (column > 11 && column <15 && (!localConf.isCanChangePrice()))
				return false;
			// In change mode only columns 1, 2 and the purchase columns 7 to 11 stay open, which
			// matches the post handler calling gf_manager_do_act_change_purcprice in that mode.
			if (bOperationChange && (column == 6 ||
			column == 12 | column == 13 | column == 14|| column == 15))
				return false;
			// This flag overrides every earlier rule, so the whole table becomes read-only.
			if (bOperationFromUpDisable)
				return false;
			// Columns 1, 2, 6, 7 to 11, and 12 to 14 when allowed, reach this point.
			return true;
		}

		// Columns 0 and 3 sort as Long. Every other column reports Object, so the default editor
		// stores typed text as a String, which the cell-edit listener relies on when it casts
		// values to String.
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return Long.class;
			case 3:
				return Long.class;
			default:
				return Object.class;
			}
		}
	};

	// Таблица
	private JTable ITable = new JTable(imodel) {
		// Selects the whole text when editing starts, so typing replaces the old value instead of
		// being appended to it.
		public Component prepareEditor(TableCellEditor editor, int row,
				int column) {
			Component c = super.prepareEditor(editor, row, column);
			if (c instanceof JTextComponent) {
				((JTextField) c).selectAll();
			}
			// The returned component is the one the table places into the cell.
			return c;
		}
	};
	// Скрол
	private JScrollPane ScrollITable = new JScrollPane(ITable);
	// Кнопки
	private JButton BAdd = new JButton("Добавить");// Добавл
	/**
	 * Removes every selected document line on the server by its position id and then reloads the
	 * table.
	 */
	private JButton BDel = new JButton("Удалить");// удалить

	// Поиск
	public myJFind IFind;

	/**
	 * Catalog table. Its automatic sorter is enabled later, so every model access converts the
	 * view row first.
	 */
	private JTable LTable = new JTable(model);
	/**
	 * Scroll pane holding the catalog table in row 8 of the document panel.
	 */
	private JScrollPane ScrollLTable = new JScrollPane(LTable);

	/**
	 * Totals line. drowcount writes it from countbill, sumpurc and sumbill after every reload.
	 */
	private JLabel LOut = new JLabel(" ");

	// Кому
	private JLabel LFrom = new JLabel();
	/**
	 * Supplier combo whose item indices match imasSupplier: index 0 is a blank item mapped to -1.
	 * Its action listener reloads the catalog and, for some operations, opens an order calculation
	 * or a return chooser.
	 */
	public JComboBox IFrom = new JComboBox();// Кому
	// Кокупатель
	public JComboBox IWho = new JComboBox();
	
	//Combo box для выбора ядресата или ответственного
	public JComboBox IMake = new JComboBox();

	// размеры колонок новой накладной
	private int[] iLenColumn = new int[] { 80, 0/* SSS */, 0/* SNT */, 80, 200,
			50, 100, 100, 100, 100, 100, 100, 100, 140, 140 , 0, 0};
	
	// размеры колонок расходной накладной
	private int[] iLenColumn2 = new int[] { 80, 100/* SSS */, 100/* SNT */, 80,
			200, 50, 100, 100, 100, 100, 100, 100, 100, 140, 140 , 0, 0};

	/**
	 * Article of the last selected row, saved by refresh_bill, get_list_frm_grp and
	 * piget_list_frm_grp. refresh_bill reselects a reloaded line with this article, and the
	 * cell-edit listener falls back to it when no row is selected.
	 */
	private int Artsel = 0;// строка таблицы в дереве
	/**
	 * Position id (model column 16) saved by refresh_bill. The cell-edit listener uses it to
	 * address the server line when the table has lost its selection.
	 */
	private int iPossel = 0;
	/**
	 * Model row index saved together with Artsel. The cell-edit listener reads the edited value
	 * from this row when no row is selected.
	 */
	private int Rowsel = 0;// Строка дерева

	// Вкладка склад Инвенитаризация
	JPanel pInv = new JPanel(new FormLayout(
			"5px,fill:40px:grow(1),5px,100px:grow(2),5px",
			"5px,fill:1px:grow(1),5px,pref,5px"));
	// Дерево
	private myJTreeGroup TreeGrouppi;
	/**
	 * When checked, piget_list_frm_grp adds a filter that keeps only rows whose entered count is
	 * set, non-empty and different from the book count.
	 */
	private JCheckBox cball = new JCheckBox("Выводить только расхождения");

	// заголовки
	private Object[] picolumnNames = new Object[] { "Артикул", "Наименование",
			"Остаток по бух. учету", "Фактический остаток" };
	// данные
	private Object[][] pirowData = new Object[][] {};
	// Модель данных
	private DefaultTableModel pimodel = new DefaultTableModel(pirowData,
			picolumnNames) {
		// Only column 3, the counted stock, can be edited; article, name and book stock are
		// read-only.
		public boolean isCellEditable(int row, int column) {
			if (column < 3)
				return false;
			return true;
		}

		// Column 0 reports Long so the inventory sorter orders articles numerically.
		public Class getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return Long.class;
			default:
				return Object.class;
			}
		}
	};
	// Таблица
	private JTable piTable = new JTable(pimodel) {
		// Same select-all-on-edit behaviour as the document table, so a new count overwrites the
		// old one.
		public Component prepareEditor(TableCellEditor editor, int row,
				int column) {
			Component c = super.prepareEditor(editor, row, column);
			if (c instanceof JTextComponent) {
				((JTextField) c).selectAll();
			}
			// The returned component is the one the table places into the cell.
			return c;
		}
	};
	// Скрол
	private JScrollPane piScroll = new JScrollPane(piTable);
	// Поиск
	private myJFind piEFind;

	/**
	 * Preferred widths of the four inventory columns, applied once in the constructor.
	 */
	private int[] piiLenColumn = new int[] { 80, 250, 100, 100 };// размеры
																	// колонок
																	// таблицы
																	// инвентаризации
	private int piRowsel = 0;
	/**
	 * Fallback article for the inventory edit listener when piTable has no selected row; it starts
	 * at 0.
	 */
	private int piArtsel = 0;

	// Вкладка сборки
	JPanel pMake = new JPanel(
			new FormLayout(
					"5px,fill:40px:grow(1),5px",//Hor
					"5px,20px,5px,fill:1px:grow(1),5px,20px,5px,fill:1px:grow(1),5px"));//Vertical
	/**
	 * Caption over the upper production table, which receives the desk lines with a positive
	 * count.
	 */
	private JLabel LMakeIn = new JLabel("Получаем:");// Получается
	/**
	 * Caption over the lower production table, which receives the desk lines with zero or negative
	 * count.
	 */
	private JLabel LMakeOut = new JLabel("Ингредиенты:");

	// заголовки
	private Object[] pmakecolumnNames = new Object[] { "Артикул",
			"Наименование", "Ед. из.", "Заменяемые артикулы", "Количество" };
	// данные
	private Object[][] pmakerowData = new Object[][] {};
	// Модель данных
	private DefaultTableModel pmakemodel = new DefaultTableModel(
			pmakerowData, pmakecolumnNames) {
		// Both production tables are read-only; article replacement goes through their right-click
		// menus.
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	// Таблица
	private JTable pmakeTable = new JTable(pmakemodel);
	// Скрол
	private JScrollPane pmakeScroll = new JScrollPane(pmakeTable);

	/**
	 * Same five headers as the first production table; column 3 holds the comma-separated
	 * replacement articles.
	 */
	private Object[] pmakecolumnNames2 = new Object[] { "Артикул",
			"Наименование", "Ед. из.", "Заменяемые артикулы", "Количество" };
	// данные
	private Object[][] pmakerowData2 = new Object[][] {};
	// Модель данных
	private DefaultTableModel pmakemodel2 = new DefaultTableModel(pmakerowData2,
			pmakecolumnNames2) {
		// Read-only for the same reason as the upper production table.
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	// Таблица
	private JTable pmakeTable2 = new JTable(pmakemodel2);
	// Скрол
	private JScrollPane pmakeScroll2 = new JScrollPane(pmakeTable2);

	/**
	 * Preferred widths shared by both production tables, applied in one constructor loop over five
	 * columns.
	 */
	private int[] pMakeLenColumn = new int[] { 80, 250, 80, 100, 100 };// размеры
																		// колонок
																		// таблиц
																		// сборки

	private InputMap im;
	/**
	 * Scratch holder reused while the constructor rebinds the Tab and Enter keys of several
	 * tables.
	 */
	private KeyStroke key;
	/**
	 * Reassigned for each key binding. Each table's action map keeps its own instance, so reusing
	 * the field does not disturb earlier bindings.
	 */
	private Action tabAction;

	/**
	 * Sum of line quantities, rebuilt by refresh_bill from result column 4 and printed by
	 * drowcount.
	 */
	private int countbill = 0;
	/**
	 * Sum of result column 12, the sale sum that also fills model column 14, rebuilt on every
	 * reload.
	 */
	private double sumbill = 0;
	/**
	 * Sum of result column 5, the purchase total with tax that also fills model column 11.
	 */
	private double sumpurc = 0;

	/**
	 * Quantity entered for the selected recipe. It is passed with each article replacement in the
	 * production tables; values of zero or less stop the IMake listener.
	 */
	private int iMakeCount = 1;
	/**
	 * Recipe id taken from imasMake when a recipe is chosen. It filters the production query and
	 * is stored as a document parameter when posting later with operation 22.
	 */
	private int iMakeNum = 1;

	/**
	 * Scratch column reference reused by vHideColumn and by the constructor's width setup.
	 */
	private TableColumn column = null;

	/**
	 * Shared database connection taken from the logo window. Every query and stored-function call
	 * in the class goes through it.
	 */
	public ConnectDB conn;// ссылка на коннект к базе
	/**
	 * One result set shared by all methods and listeners. Each new query replaces it, so code must
	 * finish reading it before calling anything else that queries, such as refresh_bill.
	 */
	private ResultSet rs = null;// для запросов
	/**
	 * Separate result set used by vLoadTitle for the addinfo query that runs after the header
	 * query.
	 */
	private ResultSet rs2 = null;// для запросов

	/**
	 * Log writer from the logo window. SQL failures go to writeErr when silent and to writeOp when
	 * also shown to the user.
	 */
	public LogWriter log;// ссылка на класс логов

	/**
	 * User number passed to the save, create and change stored functions, and used to build
	 * localConf.
	 */
	int iUserNum = -1;// Номер пользователя

	/**
	 * Desk number that keys every server-side table the window edits, so the document in progress
	 * belongs to this desk rather than to the window.
	 */
	int iDeskNum = -1;// Номер рабочей станции

	/**
	 * True only while vLoadTitle restores the header. The IFrom listener returns early in that
	 * time, so restoring a supplier neither reloads the catalog nor opens the order or return
	 * dialogs.
	 */
	private boolean bLoadCaption = false;// флаг того, что все заголовки в
											// списке стоят

	frmShopNum ShopNum;

	/**
	 * Local settings. bConf is indexed by setting number and compared as strings such as "0" or
	 * "1"; bOper is indexed by operation code and enables posting.
	 */
	public myGetConfig localConf ;// конфиг

	/**
	 * Currency suffix from the ini key val in section money, defaulting to "руб."; drowcount
	 * appends it to the sums.
	 */
	String val = null;
	/**
	 * Set around myJTreeGroup.refresh_grp so that tree selection and expansion events caused by
	 * rebuilding the tree do not overwrite curID or the stored expansion state.
	 */
	boolean refreshing = false;
	/**
	 * Ids of the folders last selected in the two trees, passed to refresh_grp so a rebuild can
	 * restore them.
	 */
	int curID = -1, picurID = -1;
	/**
	 * Article, position id and realisation date of the row last right-clicked; the popup menu
	 * actions read them after the menu closes.
	 */
	String tmpArt = "0", tmpPos = "0", tmpDate = "";

	/**
	 * Set when the saved header carries a posted operation number, kept in idtranz. It locks
	 * header and catalog controls, skips the pre-post checks, and makes posting call
	 * gf_manager_do_act_change_purcprice instead of creating a document.
	 */
	boolean bOperationChange = false;// флаг режима изменения документа
	/**
	 * Set when the desk has an addinfo row with typ 4 and subtyp 11. It makes every document cell
	 * read-only and disables the same controls as change mode; posting and clearing reset it.
	 */
	boolean bOperationFromUpDisable = false;// флаг режима работы только с
											// полученными артикулами и без
											// вопросов

	int idtranz = 0;

	/**
	 * Supplier ids parallel to IFrom items. Its length is the row count plus one, with index 0 set
	 * to -1 for the blank item. Only shown suppliers are stored, so for 3 rows of which 2 are
	 * shown the array is {-1, id1, id2, 0}.
	 */
	public long imasSupplier[] = null;// тут гранится поставщик

	/**
	 * Store ids parallel to IWho items, built like imasSupplier. Unused tail slots of this Integer
	 * array stay null, which vLoadTitle uses to stop its search.
	 */
	Integer imasStore[] = null;// Тут грится склад
	/**
	 * Recipe ids parallel to IMake items, with -1 at index 0 for the blank item.
	 */
	Integer imasMake[] = null;

	/**
	 * Ini settings read by many handlers: currency, server title, supplier TIN prefixes, deviation
	 * limit and list display flags.
	 */
	public INIFile loadini = null;

	/**
	 * True after a specific store is picked in the store submenu built by getInStoreList. It
	 * switches piget_list_frm_grp and the inventory edit listener to their _instore functions,
	 * which receive iInStore.
	 */
	public boolean bInStore = false; // Переключение между расходными и
										// инвентоной. Если true значит инв.
										// иначе расходная
	public int iInStore = 0; // variant = 0 нужно работать
										// с расходной;variant = 1 нужно
										// работать с инвентаризацией;variant =
										// 2
										// работать со списанием

	private Calendar calendar = new GregorianCalendar();
	/**
	 * Operation code seen by the previous vChangeView. Starting at -1 forces the first call to
	 * reload the document, and later calls reload only when the code changes.
	 */
	private int iLastOp = -1;

	// инвойс префикс
	public String sInvoicwDate = new DecimalFormat("00").format(calendar
			.get(Calendar.YEAR))
			+ "-"
			+ new DecimalFormat("00").format(calendar.get(Calendar.MONTH) + 1) + "/";

	/**
	 * Menu bar filled in the constructor and installed with setJMenuBar before the menus are
	 * added.
	 */
	private JMenuBar menuBar = new JMenuBar();
	private JMenu menuFile = new JMenu("Файл");
	private JMenuItem menuFileExit = new JMenuItem("Выход");

	private JMenu menuInv = new JMenu("Накладная");
	/**
	 * Sub-menu holding the immediate and delayed post items.
	 */
	private JMenu menuInvCreate = new JMenu("Провести");
	/**
	 * Immediate post. Its first action listener is also triggered by the BOk button, so it must
	 * stay the first listener added to this item.
	 */
	private JMenuItem menuInvCreateNow = new JMenuItem("Провести");
	/**
	 * Delayed post. It saves the document with an activation time; refresh_bill disables it in the
	 * lock modes.
	 */
	private JMenuItem menuInvCreateLater = new JMenuItem(
			"Провести с задержкой");
	/**
	 * Saves the document without posting. refresh_bill disables it while either lock flag is set.
	 */
	private JMenuItem menuInvSave = new JMenuItem("Сохранить без проведения");
	private JMenu menuInvLoad = new JMenu("Загрузить");
	private JMenuItem menuInvLoadReady = new JMenuItem(
			"Из списка проведенных с задержкой накладных");
	private JMenuItem menuInvLoadWait = new JMenuItem(
			"Из списка сохраненных накладных");
	/**
	 * Opens the order list window.
	 */
	private JMenuItem menuOrder = new JMenuItem("Заказы");

	/**
	 * Runs the stock sufficiency check for a chosen store without posting.
	 */
	private JMenuItem menuInvCheck = new JMenuItem(
			"Проверка остатков товара");
	/**
	 * Runs the purchase price deviation check without posting.
	 */
	private JMenuItem menuPurcPriceCheck = new JMenuItem(
			"Проверка закупочный цен");
	/**
	 * Inventory actions sub-menu. vChangeView disables it and enables it again only for the local
	 * inventory subtype.
	 */
	private JMenu menuInvent = new JMenu("Инвентаризация");
	
    private JMenuItem menuInvStart = new JMenuItem("Установить время начала инвентаризации");
    private JMenuItem menuInvBlock1 = new JMenuItem("Заблокировать весь товар на продажу");
    private JMenuItem menuInvBlock2 = new JMenuItem("Выбрать товар на блокировку");
    private JMenuItem menuInvUnblock = new JMenuItem("Разблокировать товар на продажу");
    private JMenuItem menuInvStop = new JMenuItem("Отменить инвентаризацию");
    /**
     * Deletes the whole current document. BCancel triggers its listener through a timer.
     */
    private JMenuItem menuInvClear = new JMenuItem("Удалить");
    private JMenuItem menuInvReprice = new JMenuItem("Загрузка переоценки");

    private JMenu menuEdit = new JMenu("Справочники");
    private JMenuItem menuFileEList = new JMenuItem("Справочник товаров");
    private JMenuItem menuFileEStore = new JMenuItem("Справочник складов");
    private JMenuItem menuFileESupplier = new JMenuItem("Справочник поставщиков");
    private JMenuItem menuFileEGroup = new JMenuItem("Справочник групп товаров");
    private JMenuItem menuFileETax = new JMenuItem("Справочник налогов");
    private JMenuItem menuFileESection = new JMenuItem("Справочник секций");
    private JMenuItem menuFileEMake = new JMenuItem("Справочник рецептов");
    private JMenuItem menuFileECancelReason = new JMenuItem("Справочник причин списания");
    private JMenuItem menuFileECafeKeys = new JMenuItem("Справочник кнопок кафе");
    private JMenuItem menuFileEDiscount = new JMenuItem("Справочник промоакций");
    private JMenuItem menuFileEImages = new JMenuItem("Справочник изображений");
    private JMenuItem menuFileEPaymentList = new JMenuItem("Справочник товара вида оплаты");
    private JMenuItem menuListPrice = new JMenuItem("Справочник спецификаций товаров");
    private JMenuItem menuMatrix = new JMenuItem("Ассортиментная матрица");
    private JMenuItem menuAZSGroups = new JMenuItem("Справочник групп АЗС");
    private JMenuItem menuInstore = new JMenuItem("Справочник внутренних складов");


    private JMenu menuLoad = new JMenu("Загрузка");
    private JMenu menuTSD = new JMenu("Данные ТСД");
    private JMenuItem menuTSDLoad = new JMenuItem("Загрузить данные ТСД");
    /**
     * Writes the export file for the older handheld terminal format through
     * fileout.CreateForDataMobile.
     */
    private JMenuItem menuTSDOut = new JMenuItem("Выгрузка данных для ТСД(DataMobile 8)");
    /**
     * Writes the export file for the Android handheld terminal format through
     * fileout.CreateForDataMobile_android.
     */
    private JMenuItem menuTSDOut_android = new JMenuItem("Выгрузка данных для ТСД(DataMobile Android)");
    private JMenuItem menuTSDDel = new JMenuItem("Сброс товара не из накладной");
    private JMenu menuExcel = new JMenu("Excel файл");
    private JMenuItem menuExcelPrice = new JMenuItem("Загрузка цен");
    private JMenuItem menuExcelCount = new JMenuItem("Загрузка количества");
    /**
     * Added to the load menu only when the logo window's Type is 2.
     */
    private JMenuItem menuLoadMsg = new JMenuItem("Документы");
    /**
     * Added to the load menu only when the logo window's Type is 0 or 1.
     */
    private JMenuItem menuLoadMsgPrice = new JMenuItem("Документы");


    private JMenu menureport = new JMenu("Отчеты");
    private JMenuItem menureportstatus = new JMenuItem("Состояние товара");
    private JMenuItem menureportinvoice = new JMenuItem("Список накладных");
    private JMenuItem menureportweb = new JMenuItem("Отчеты Web");
    /**
     * Added to the reports menu only when bHaveAutoOrder is set in the logo window's local
     * settings.
     */
    private JMenuItem menudataoutlog = new JMenuItem("Продажи, остатки и поступления");

    /**
     * Shift report menu built in the constructor from the logo window and this frame.
     */
    private myJMenuReport menureportshift;

    private JMenu menuHelp = new JMenu("Помощь");
    private JMenuItem menuHelpAbout = new JMenuItem("О программе");


    /**
     * Right-click menu of document rows shown while quantity column 6 is visible. updatetaxlist
     * fills it with tax recalculation, date, code and stock items.
     */
    private JPopupMenu jpopuptax = new JPopupMenu();
    /**
     * Right-click menu of document rows shown while column 6 is collapsed; it holds only the stock
     * lookup item.
     */
    private JPopupMenu jpopuptax2 = new JPopupMenu();

    /**
     * Tax menu items, one per row of gf_get_tax_list, rebuilt by updatetaxlist.
     */
    private JMenuItem[] mre;

    private JMenuItem mre_editdate, mre_editdate2;
    private JMenuItem mre_editgtd, mre_editfrom;
    private JMenuItem mre_editfrom2;
    private JMenuItem mre_showcount, mre_showcount2;

    /**
     * Created only when setting 171 is "1"; it opens the DataMatrix scan window for the
     * right-clicked line.
     */
    private JMenuItem mre_input_dm;

    /**
     * Expiry-date item for the upper production table's popup. Its listener passes "-" as the
     * current date.
     */
    private JMenuItem make_editdate = new JMenuItem("Установить дату годности");

    /**
     * Window mode copied from the logo window. Type 2 retitles the window and lets it close
     * without confirmation.
     */
    private int type = 0;


    /**
     * Report popup under the print button. settype keeps it in step with the current operation
     * code and bShowLast.
     */
    private myJPopupMenuReport jpopupreport;

    /**
     * Logo window kept for dialogs opened outside the constructor, such as the order list and the
     * return chooser.
     */
    private frmLogo frmLogoTmp;

    /**
     * True only right after a successful post, so the report popup can offer the document just
     * posted. vChangeMainView and vChangeView reset it.
     */
    private boolean bShowLast = false;

    /**
     * Window title with the ini server title in parentheses, built only when that title is
     * non-empty.
     */
    private String titleline = "";

    /**
     * Cell colouring for the document table. It reads ITable directly rather than the table
     * argument, which works because this renderer is installed only on ITable.
     */
    private DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The focused cell of a selected row is orange and the other selected cells are
            // yellow. Rows outside the selection are green when their model index is 0 and white
            // otherwise.
            if (ITable.getSelectedRow() != -1) {
                if (checkInArry(ITable.getSelectedRows(), row)) {
                    if (ITable.isFocusOwner() && (ITable.getSelectedColumn() == column) && (ITable.getSelectedRow() == row)) {
                        c.setBackground(Color.ORANGE);
                    } else {
                        c.setBackground(Color.YELLOW);
                    }
                } else {
                    // The model row is checked, not the view row, so the first line loaded by
                    // refresh_bill stays green after the user sorts the table.
                    if (ITable.getRowSorter().convertRowIndexToModel(row) == 0)
                        c.setBackground(Color.GREEN);
                    else
                        c.setBackground(Color.WHITE);
                }
            } else {
                if (ITable.getRowSorter().convertRowIndexToModel(row) == 0)
                    c.setBackground(Color.GREEN);
                else
                    c.setBackground(Color.WHITE);

            }
            return c;
        }
    };

    /**
     * Highlights the whole selected catalog row: orange while the table has focus, yellow
     * otherwise. All other rows are white.
     */
    private DefaultTableCellRenderer renderer2 = new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (LTable.getSelectedRow() != -1) {
                if (row == LTable.getSelectedRow()) {
                    if (LTable.isFocusOwner()) {
                        c.setBackground(Color.ORANGE);
                    } else {
                        c.setBackground(Color.YELLOW);
                    }
                } else {
                    c.setBackground(Color.WHITE);
                }
            } else {
                c.setBackground(Color.WHITE);
            }
            return c;
        }
    };

    /**
     * Same whole-row highlight for the inventory table, orange with focus and yellow without it.
     */
    private DefaultTableCellRenderer pirenderer = new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (piTable.getSelectedRow() != -1) {
                if (row == piTable.getSelectedRow()) {
                    if (piTable.isFocusOwner()) {
                        c.setBackground(Color.ORANGE);
                    } else {
                        c.setBackground(Color.YELLOW);
                    }
                } else {
                    c.setBackground(Color.WHITE);
                }
            } else {
                c.setBackground(Color.WHITE);
            }
            return c;
        }
    };

    /**
     * Wires the window from the logo window's connection, log, ini, user and desk numbers.
     * localConf must exist before vChangeMainView and vChangeView run, since both read its
     * settings. The supplier, store and recipe lists must load before vLoadTitle, which matches
     * saved ids against them. The window is shown only at the very end.
     */
    public frmMain(final frmLogo frmLogoIn) {
        super("Товаровед магазина");
        //Инициализируем 
        this.conn = frmLogoIn.conn;
        this.log = frmLogoIn.log;
        this.loadini = frmLogoIn.loadini;
        this.iUserNum = frmLogoIn.iUserNum;
        this.iDeskNum = frmLogoIn.iDeskNum;
        // Currency suffix for totals; it falls back to "руб." when the ini has no value.
        val=loadini.getProperty("money", "val","руб.");
        this.type = frmLogoIn.Type;
        frmLogoTmp = frmLogoIn;
        //Устанавливаем размер формы
        this.setSize(900, 700);
        //Устанавливаем форму на центр экрана.
        this.setLocationRelativeTo(null);
        //Номер магаза
        ShopNum = new frmShopNum(frmLogoIn, this, false, false);
        // Loads the shop data used by hasLocal and hasNotLocal. These flags choose the subtype
        // lists, panel layout and menu items, so this must come before any view setup.
        ShopNum.refresh(-1);
        //Загружаем локальные настройки
        localConf = new myGetConfig(iUserNum, iDeskNum, conn, log);
        //тайтл
        if (ShopNum.hasNotLocal()) {
            // The title is chosen in order: network title, then the Type 2 title, then the
            // optional server suffix, so a later rule overrides an earlier one.
            this.setTitle("Менеджер сетевого магазина");
        }
        // Type 2 overrides the title set just before it.
        if (type == 2) {
            this.setTitle("Накладные");
        }
        // A non-empty server title from the ini is appended in parentheses and kept in titleline.
        if(loadini.getProperty("server", "title","").length()>0){
            titleline=this.getTitle()+" ("+loadini.getProperty("server", "title","")+")";
            this.setTitle(titleline);
        }
        // One column and two rows for the frame. Row 2 is shared by pMain, pInv and pMake, which
        // are all added to the same cell; vChangeView keeps exactly one of them visible.
        this.setLayout(new FormLayout("100px:grow(1)", "pref,100px:grow(1)"));
        //Действия
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Every focusable control gets a kl listener so that Shift+2 jumps to the search field
        // from anywhere.
        BAdd.addKeyListener(new kl());
        BAdd.setIcon(Config.arrow_up);
        BAdd.setMargin(new Insets(1, 1, 1, 1));
        // Adds the selected catalog article to the document. The Enter key and a double click on
        // the catalog repeat this same sequence.
        BAdd.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Adding is refused silently in the lock modes, because the document lines must
                // stay as loaded.
                if (bOperationChange || bOperationFromUpDisable) {
                    return;
                }
                if (LTable.getSelectedRow() == -1) {
                    JOptionPane.showMessageDialog(null, "Товар не выбран", "Ошибка", JOptionPane.ERROR_MESSAGE);
                } else {
                    //добавление в табл.
                    try {
                        // A supplier is passed only for type 0, subtype 0 with a real supplier
                        // chosen, quoted as text. In every other case SQL NULL is sent, so
                        // supplier-specific prices apply only to that case.
                        String supplier = "NULL";
                        if (IFrom.getSelectedIndex() > 0 && IType.getSelectedIndex() == 0 && ISybType.getSelectedIndex() == 0) {
                            supplier = "'" + String.valueOf(imasSupplier[IFrom.getSelectedIndex()]) + "'";
                        }
                        // The sorted view row is converted to a model row before reading the
                        // article, because sorting reorders the view.
                        conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_add('" + iDeskNum + "','"
                                + model.getValueAt(LTable.getRowSorter().convertRowIndexToModel(LTable.getSelectedRow()), 0) + "','"
                                + localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) + "'," + supplier + ")");
                        //проверка на рецепт.
                        rs = conn.QueryAsk("SELECT id_list FROM gd_list_addinfo WHERE id_addinfo=11 AND id_list=" + model.getValueAt(LTable.getRowSorter().convertRowIndexToModel(LTable.getSelectedRow()), 0) + " AND value IS NOT NULL AND length(value)>0");
                        // A row with a non-empty addinfo 11 value means the article has an
                        // automatic production recipe; the notice is shown for each such row
                        // found.
                        while (rs.next()) {
                            JOptionPane.showMessageDialog(null, "Данный товар имеет рецепт на автоматическое производство.", "Внимание", JOptionPane.INFORMATION_MESSAGE);
                        }
                        // Reloads the document so the new line, its default values and the totals
                        // appear.
                        refresh_bill();
                    } catch (SQLException ex) {
                        JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                        //оп в лог
                        log.writeOp(ex.getMessage());
                    }
                }
            }
        });
        BDel.addKeyListener(new kl());
        BDel.setIcon(Config.arrow_down);
        BDel.setMargin(new Insets(1, 1, 1, 1));
        // Deletes each selected line by its position id in model column 16. Rows stay in the model
        // until refresh_bill, so the selected indices remain valid throughout the loop.
        BDel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                if (bOperationChange || bOperationFromUpDisable) {
                    return;
                }
                if (ITable.getSelectedRow() == -1) {
                    JOptionPane.showMessageDialog(null, "Товар не выбран", "Ошибка", JOptionPane.ERROR_MESSAGE);
                } else {
                    try {
                        for (int i = 0; i < ITable.getSelectedRowCount(); i++) {
                            //Удаление из табл.
                            conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_del('"
                                    + imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(ITable.getSelectedRows()[i]), 16) + "','" + iDeskNum + "')");
                        }
                        refresh_bill();
                    } catch (SQLException ex) {
                        JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                        //оп в лог
                        log.writeOp(ex.getMessage());
                    }
                }
            }
        });
        BOk.setMargin(new Insets(1, 1, 1, 1));
        BOk.addKeyListener(new kl());
        // Forwards to the immediate post item's first listener through a zero-delay, non-repeating
        // timer. That listener then runs in a later event on the event thread, after this button
        // event has finished.
        BOk.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                //эмуляция нажатия пункта меню "провести сейчас"
                Timer timer = new Timer(0, menuInvCreateNow.getActionListeners()[0]);
                timer.setRepeats(false);
                timer.start();
            }
        });
        BCancel.addKeyListener(new kl());
        // Forwards to the delete menu item's first listener the same way, so confirmation and
        // field reset logic exist in one place.
        BCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                //эмуляция нажатия пункта меню удаления
                Timer timer = new Timer(0, menuInvClear.getActionListeners()[0]);
                timer.setRepeats(false);
                timer.start();
            }
        });
        BChooseSup.setSize(1, 1);
        BChooseSup.setBounds(1, 1, 1, 1);
        BChooseSup.addKeyListener(new kl());
        // Chooses what "..." opens from the operation code. Codes 10, 14 and 23 open a supplier
        // chooser, 11 and 13 a store chooser, and 22 a recipe chooser. The returned id is found in
        // the matching id array, and that combo index is selected; the handler returns on the
        // first match.
        BChooseSup.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                //выбор поставщика
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10
                        || localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 14
                        || localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 23) {
                    myChooseSup myCS = new myChooseSup(frmLogoIn);
                    //Номер
                    long val = myCS.getVal();
                    // A positive id means something was chosen; otherwise the combo keeps its
                    // current selection.
                    if (val > 0) {
                        //находим 
                        for (int i = 0; i < imasSupplier.length; i++) {
                            if (imasSupplier[i] == val) {
                                IFrom.setSelectedIndex(i);
                                return;
                            }
                        }
                    }

                }
                //выбор склада
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 11
                        || localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 13) {
                    myChooseStr myCS = new myChooseStr(frmLogoIn);
                    //Номер
                    int val = myCS.getVal();
                    // Same lookup for stores: the position of the returned id in imasStore is the
                    // IWho index to select.
                    if (val > 0) {
                        //находим
                        for (int i = 0; i < imasStore.length; i++) {
                            if (imasStore[i] == val) {
                                IWho.setSelectedIndex(i);
                                return;
                            }
                        }
                    }

                }
                //Вызываем окно подбора рецепта
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 22) {

                    myChooseMake myCC = new myChooseMake(frmLogoIn, frmMain.this);
                    //Номер
                    int val = myCC.getVal();
                    // Same lookup for recipes. Selecting the index fires IMake's listener, which
                    // then asks for the production quantity.
                    if (val > 0) {
                        //находим
                        for (int i = 0; i < imasMake.length; i++) {
                            if (imasMake[i] == val) {
                                IMake.setSelectedIndex(i);
                                return;
                            }
                        }
                    }
                }

            }
        });
        //Номер снт
        BInputSNT.setSize(1, 1);
        BInputSNT.setBounds(1, 1, 1, 1);
        BInputSNT.addKeyListener(new kl());
        BInputSNT.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Opens the input window for addinfo typ 4, subtyp 10, then reads the stored value
                // back, so ISNT always shows what the server holds; it is blank when no row
                // exists.
                new frmInputInvoceParam(conn, log, frmMain.this, 4, 10, "Номер СНТ", iDeskNum, 1, 45);
                try {
                    rs = conn.QueryAsk("SELECT tvalue FROM uaction.gd_manager_addinfo WHERE id_desk=" + iDeskNum + " AND typ=4 AND subtyp=10 LIMIT 1");
                    if (rs.next()) {
                        ISNT.setText(rs.getString(1));
                    } else {
                        ISNT.setText("");
                    }
                } catch (SQLException ex) {
                    log.writeErr(ex.getMessage());
                }
            }
        });
        //Номер заказа
        BInputOrderNum.setSize(1, 1);
        BInputOrderNum.setBounds(1, 1, 1, 1);
        BInputOrderNum.addKeyListener(new kl());
        BInputOrderNum.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Same for subtyp 12. The mode argument is 2 when setting 242 is "2" or "4" and 1
                // otherwise.
                new frmInputInvoceParam(conn, log, frmMain.this, 4, 12, "Номер заказа", iDeskNum, (localConf.bConf[242].equals("2") || localConf.bConf[242].equals("4")) ? 2 : 1, 45);
                try {
                    rs = conn.QueryAsk("SELECT tvalue FROM uaction.gd_manager_addinfo WHERE id_desk=" + iDeskNum + " AND typ=4 AND subtyp=12 LIMIT 1");
                    if (rs.next()) {
                        IOrderNum.setText(rs.getString(1));
                    } else {
                        IOrderNum.setText("");
                    }
                } catch (SQLException ex) {
                    log.writeErr(ex.getMessage());
                }
            }
        });

        //Настройка таблиц
        //Устанавливаем возможность выделять несколько строк в таблице для текущего бланка.
        ITable.setRowSelectionAllowed(true);
        // Allows selecting several document lines so BDel can remove them together.
        ITable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        ITable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Applies the stored widths to all 17 document columns and installs the colour renderer.
        // Columns whose stored width is 0, such as 15 and 16 in both width arrays, stay collapsed
        // even though they are "shown".
        for (int i = 0; i < 17; i++) {
            //тут устанавливаем видимые не видимые колонки в таблице
            vHideColumn(i, false);
            ITable.getColumnModel().getColumn(i).setCellRenderer(renderer);
        }

        // Installs the whole-row highlight on both catalog columns.
        for (int i = 0; i < 2; i++) {
            LTable.getColumnModel().getColumn(i).setCellRenderer(renderer2);
        }

        //тут средства выравнивания
        for (int i = 0; i < 4; i++) {
            // Installs the whole-row highlight on all four inventory columns.
            piTable.getColumnModel().getColumn(i).setCellRenderer(pirenderer);
        }

//Запрещаем перетаскивать колонки
        ITable.getTableHeader().setReorderingAllowed(false);
        // Search bar of the catalog, built from the ini settings. Its text and getConf value feed
        // the catalog query.
        IFind = new myJFind(loadini);
        // The inventory search bar is built from IFind and registered back on it with setmyFind,
        // tying the two search bars together.
        IFind.setmyFind(piEFind = new myJFind(IFind));
        IFind.addKeyListenerButton(new kl());
        // Search reloads the catalog for the current folder and moves focus to the results when
        // any were found.
        IFind.addActionListenerButton(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                get_list_frm_grp();
                if (LTable.getRowCount() > 0) {
                    LTable.requestFocus();
                }
            }
        });
        // The date picker gets the Shift+2 shortcut like the other header controls.
        Spinner.addKeyListener(new kl());
        //Настройка обзора
        TreeGroup = new myJTreeGroup();
        TreeGroup.addKeyListener(new kl());
        // Choosing a folder reloads the catalog. The folder id is remembered only outside a
        // programmatic rebuild, so refresh_grp can restore the user's choice.
        TreeGroup.addTreeSelectionListener(new TreeSelectionListener() {

            @Override
            public void valueChanged(TreeSelectionEvent tse) {
                // при выборе 
                if (TreeGroup.getLastSelectedPathComponent() != null) {
                    get_list_frm_grp();
                }
                if (!refreshing) {
                    //запоминаем выделеную папку
                    curID = TreeGroup.GetArray().getid(localfunc.get_path(TreeGroup.getCurPath()));
                }
            }
        });
        // Records the open or closed state of each path through reput, so a rebuild can restore
        // it. Events during refresh_grp are ignored because they are caused by the rebuild itself.
        TreeGroup.addTreeExpansionListener(new TreeExpansionListener() {

            @Override
            public void treeCollapsed(TreeExpansionEvent tee) {
                if (!refreshing) {
                    TreeGroup.GetArray().reput(localfunc.get_path(TreeGroup.getCurPath()), true);
                }
            }

            @Override
            public void treeExpanded(TreeExpansionEvent tee) {
                if (!refreshing) {
                    TreeGroup.GetArray().reput(localfunc.get_path(TreeGroup.getCurPath()), false);
                }
            }
        });
//то же самое для ПИ
        TreeGrouppi = new myJTreeGroup();
        TreeGrouppi.addKeyListener(new kl());
        // The inventory tree mirrors the catalog tree's listeners but reloads the inventory table
        // and tracks picurID.
        TreeGrouppi.addTreeSelectionListener(new TreeSelectionListener() {

            @Override
            public void valueChanged(TreeSelectionEvent tse) {
                // при выборе 
                if (TreeGrouppi.getLastSelectedPathComponent() != null) {
                    piget_list_frm_grp();
                }
                if (!refreshing) {//запоминаем выделеную папку
                    picurID = TreeGrouppi.GetArray().getid(localfunc.get_path(TreeGrouppi.getCurPath()));
                }
            }
        });
        // Stores the expansion state of the inventory tree, again skipped while refreshing.
        TreeGrouppi.addTreeExpansionListener(new TreeExpansionListener() {

            @Override
            public void treeCollapsed(TreeExpansionEvent tee) {
                if (!refreshing) {
                    TreeGrouppi.GetArray().reput(localfunc.get_path(TreeGrouppi.getCurPath()), true);
                }

            }

            @Override
            public void treeExpanded(TreeExpansionEvent tee) {
                if (!refreshing) {
                    TreeGrouppi.GetArray().reput(localfunc.get_path(TreeGrouppi.getCurPath()), false);
                }
            }
        });
//ширина колонок каталога
        column = LTable.getColumnModel().getColumn(0);
        // The catalog name column gets most of the width: 120 for the article and 650 for the
        // name.
        column.setPreferredWidth(120);
        column = LTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(650);
        //ширина колонок ПИ
        for (int i = 0; i < 4; i++) {
            // Applies the inventory widths from piiLenColumn.
            piTable.getColumnModel().getColumn(i).setPreferredWidth(piiLenColumn[i]);
        }
        //настройка 2-х таблиц цехов
        for (int i = 0; i < 5; i++) {
            pmakeTable.getColumnModel().getColumn(i).setPreferredWidth(pMakeLenColumn[i]);
            pmakeTable2.getColumnModel().getColumn(i).setPreferredWidth(pMakeLenColumn[i]);
        }
        //Изменение вида
        vChangeMainView();
        // Applies the initial layout. The window is not yet visible, so the panel switch skips
        // list queries. jpopupreport is still null, so its update is skipped, and the first call
        // reloads the document because iLastOp starts at -1.
        vChangeView();
        //Действия клав        
        IName.addKeyListener(new kl());
        //Действия клав
        IType.addKeyListener(new kl());
        // Rebuilds the subtype list on every item event. Refilling ISybType changes its selection,
        // which reaches ISybType's listener and through it vChangeView.
        IType.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent ie) {
                vChangeMainView();
            }
        });
        ISybType.addKeyListener(new kl());
        // Only SELECTED events count, so the DESELECTED event of a subtype change does not apply
        // the layout twice.
        ISybType.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent ie) {
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    vChangeView();
                }
            }
        });
        // Reacts to a supplier choice. It does nothing before the id array exists or while
        // vLoadTitle restores the header. Otherwise it reloads the catalog, because operations 10
        // and 23 filter it by supplier.
        IFrom.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                if (imasSupplier == null || bLoadCaption) {
                    return;
                }
                get_list_frm_grp();
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 23
                        && IFrom.getSelectedIndex() > 0) {
                    // Defaults of the two periods come from settings 110 and 111, and each is
                    // limited to 1 to 10000 days in steps of 1.
                    SpinnerNumberModel model = new SpinnerNumberModel(func.StrToInt(localConf.bConf[110]), 1, 10000, 1);
                    SpinnerNumberModel model2 = new SpinnerNumberModel(func.StrToInt(localConf.bConf[111]), 1, 10000, 1);
                    JSpinner spinner = new JSpinner(model);
                    JSpinner spinner2 = new JSpinner(model2);
                    // The OK button of an OK/Cancel dialog returns the same value as YES_OPTION,
                    // so this test means the user pressed OK.
                    if (JOptionPane.showConfirmDialog(null, new Object[]{
                        new JLabel("Рассчет заказа"),
                        new JLabel("Период продаж(дней):"),
                        spinner,
                        new JLabel("Период закупок(дней):"),
                        spinner2}, "Рассчет заказа", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
                        //вызов расчета
                        try {
                            // Asks the server to fill the document as an order for the chosen
                            // supplier and both periods; the rebuilt lines are then shown by
                            // refresh_bill.
                            conn.Exec("SELECT uaction.gf_manager_do_act_count_order('" + iDeskNum + "','" + imasSupplier[IFrom.getSelectedIndex()] + "','" + spinner.getValue().toString() + "','" + spinner2.getValue().toString() + "')");
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                        refresh_bill();
                    }
                }
                // For operation 14 with a supplier chosen, setting 84 decides how the return
                // source is chosen. "1" and "3" offer the invoice chooser. "2" also requires the
                // document to end up with at least one line.
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 14
                        && IFrom.getSelectedIndex() > 0) {
                    if (localConf.bConf[84].equals("1") || localConf.bConf[84].equals("3")) {
                        new frmChooseInvoceForReturn(frmLogoIn, frmMain.this, String.valueOf(imasSupplier[IFrom.getSelectedIndex()]));
                        refresh_bill();
                    }
                    if (localConf.bConf[84].equals("2")) {
                        new frmChooseInvoceForReturn(frmLogoIn, frmMain.this, String.valueOf(imasSupplier[IFrom.getSelectedIndex()]));
                        refresh_bill();
                        if (ITable.getRowCount() == 0) {
                            JOptionPane.showMessageDialog(null, "Для возврата товара поставщику необходимо выбрать накладную из списка приходных накладных данного поставщика.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        });
        // The document table itself also gets the Shift+2 shortcut.
        ITable.addKeyListener(new kl());
        ITable.setRowSelectionAllowed(false);

        //Подключаем сортировку
        ITable.setAutoCreateRowSorter(true);
        //контекстное меню строки бланка
        ITable.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent me) {
                // On a non-left press, the row is computed from the click height by integer
                // division: with rows 16 pixels high, y=40 gives row 2. Article, position id and
                // date are stored for the popup actions. The tax popup appears while quantity
                // column 6 is visible, and the short popup when it is collapsed.
                if (me.getButton() != MouseEvent.BUTTON1 && me.getID() == MouseEvent.MOUSE_PRESSED && ITable.getColumnModel().getColumn(6).getPreferredWidth()>0) {
                    int rowNum = Math.round(me.getY() / ITable.getRowHeight());
                    tmpArt=imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(rowNum), 3).toString();
                    tmpPos=imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(rowNum), 16).toString();
                    tmpDate=imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(rowNum), 15).toString();
                    ITable.setRowSelectionInterval(rowNum, rowNum);
                    jpopuptax.show(ITable, me.getX(), me.getY());
                }
                if (me.getButton() != MouseEvent.BUTTON1 && me.getID() == MouseEvent.MOUSE_PRESSED  && ITable.getColumnModel().getColumn(6).getPreferredWidth()==0 ) {
                    int rowNum = Math.round(me.getY() / ITable.getRowHeight());
                    tmpArt=imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(rowNum), 3).toString();
                    tmpPos=imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(rowNum), 16).toString();
                    tmpDate=imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(rowNum), 15).toString();
                    ITable.setRowSelectionInterval(rowNum, rowNum);
                    jpopuptax2.show(ITable, me.getX(), me.getY());
                }            
                
            }
        });
//панель цехов: контекстное меню первой таблицы
        pmakeTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent me) {
                // Right-click on an output row of production. The position id is looked up as a
                // desk line of that article with positive count, defaulting to "0". The menu
                // offers the expiry date and one "set article" entry for each replacement listed
                // in column 3.
                if (me.getButton() != MouseEvent.BUTTON1 && me.getID() == MouseEvent.MOUSE_PRESSED) {
                    int rowNum = Math.round(me.getY() / pmakeTable.getRowHeight());
                    tmpArt=pmakemodel.getValueAt(rowNum, 0).toString();
                    tmpDate="";
                    tmpPos="0";
                    try {
                        rs = conn.QueryAsk("SELECT pos FROM uaction.gd_manager_list WHERE id_desk=" + iDeskNum + " AND id_list=" + tmpArt + " AND count>0 LIMIT 1");
                        if (rs.next()) tmpPos = rs.getString(1);
                    } catch (SQLException ex) {
                        log.writeErr(ex.getMessage());
                    }
                    final String ArtLn = pmakemodel.getValueAt(rowNum, 0).toString();
                    final JPopupMenu menutovar = new JPopupMenu();
                    menutovar.add(make_editdate);
                    //замена артикула
                    String mpos = pmakemodel.getValueAt(rowNum, 3).toString();
                    // An empty replacement list leaves only the expiry-date item in the menu.
                    if (mpos.length() > 0) {
                        menutovar.addSeparator();
                        String masPos[] = mpos.split(",");
                        JMenuItem[] itempos = new JMenuItem[masPos.length];
                        for (int i = 0; i < masPos.length; i++) {
                            itempos[i] = new JMenuItem("Установить артикул:" + masPos[i]);
                            final ActionListener tst = new ActionListener() {

                                @Override
                                public void actionPerformed(ActionEvent ae) {
                                    try {
                                        String com = ae.getActionCommand();
                                        // The fixed prefix "Установить артикул:" is 19 characters
                                        // long, so cutting at 19 leaves just the replacement
                                        // article id. The prefix in the item label and this offset
                                        // must change together.
                                        com = com.substring(19, com.length());
                                        // Swaps the article inside the current recipe run,
                                        // identified by iMakeNum and iMakeCount, then reloads both
                                        // production tables.
                                        conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_make_change('" + iDeskNum + "','" + ArtLn + "','" + com + "','" + iMakeNum + "','" + iMakeCount + "')");
                                        pmake_list_frm_grp();
                                    } catch (SQLException ex) {
                                        JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                                        log.writeOp(ex.getMessage());
                                    }
                                }
                            };
                            itempos[i].addActionListener(tst);
                            menutovar.add(itempos[i]);
                        }
                    }
                    menutovar.show(pmakeTable, me.getX(), me.getY());
                }
            }
        });
//панель цехов: контекстное меню второй таблицы
        pmakeTable2.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent me) {
                if (me.getButton() != MouseEvent.BUTTON1 && me.getID() == MouseEvent.MOUSE_PRESSED) {
                    // Right-click on an ingredient row: only replacement entries are offered, so
                    // rows without replacements show no menu at all.
                    int rowNum = Math.round(me.getY() / pmakeTable2.getRowHeight());
                    final String ArtLn = pmakemodel2.getValueAt(rowNum, 0).toString();
                    final JPopupMenu menutovar = new JPopupMenu();
                    //замена артикула
                    String mpos = pmakemodel2.getValueAt(rowNum, 3).toString();
                    if (mpos.length() == 0) {
                        return;
                    }
                    String masPos[] = mpos.split(",");
                    JMenuItem[] itempos = new JMenuItem[masPos.length];
                    for (int i = 0; i < masPos.length; i++) {
                        itempos[i] = new JMenuItem("Установить артикул:" + masPos[i]);
                        final ActionListener tst = new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent ae) {
                                try {
                                    String com = ae.getActionCommand();
                                    // Same 19-character prefix cut as in the upper table's menu.
                                    com = com.substring(19, com.length());
                                    conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_make_change('" + iDeskNum + "','" + ArtLn + "','" + com + "','" + iMakeNum + "','" + iMakeCount + "')");
                                    pmake_list_frm_grp();
                                } catch (SQLException ex) {
                                    JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                                    log.writeOp(ex.getMessage());
                                }
                            }
                        };
                        itempos[i].addActionListener(tst);
                        menutovar.add(itempos[i]);
                    }
                    menutovar.show(pmakeTable2, me.getX(), me.getY());
                }
            }
        });
//комбо цехов        
        IMake.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                //если выбрана не пустая строка
                if (IMake.getSelectedIndex() < 1) {
                    return;
                }
                // The count is reset first, so a cancelled or invalid entry never leaves an
                // earlier quantity behind. The recipe id is taken from the parallel id array.
                iMakeCount = 0;
                iMakeNum = imasMake[IMake.getSelectedIndex()];
                // Returns null when the dialog is cancelled.
                String countrrr = JOptionPane.showInputDialog(null, "Введите кол-во : ", "Кол-во производства", JOptionPane.INFORMATION_MESSAGE);
                //отмена
                if (countrrr == null) {
                    // Resetting to the blank item fires this listener again, but index 0 returns
                    // at once, so there is no loop.
                    IMake.setSelectedIndex(0);
                    return;
                }
                // A value that converts to zero or less is treated like cancel.
                iMakeCount = func.StrToInt(countrrr);
                //если не ввел
                if (iMakeCount <= 0) {
                    IMake.setSelectedIndex(0);
                    return;
                }
                try {
                    // Starts a production run on the server for this desk with the chosen recipe
                    // and quantity, then shows its inputs and outputs.
                    conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_make_new('" + iDeskNum + "','" + imasMake[IMake.getSelectedIndex()] + "','" + iMakeCount + "')");
                    //Обновляем списки          
                    pmake_list_frm_grp();
                } catch (SQLException ex) {
                    JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                    log.writeOp(ex.getMessage());
                }
            }
        });
//ПЕРЕХОД ФОКУСА ТАБ
//табл
        im = ITable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Tab inside the document table moves focus to the group tree instead of to the next cell.
        key = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
        tabAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                TreeGroup.requestFocus();
            }
        };
        // The action is stored under the name the input map already binds to Tab, so the existing
        // binding now runs the new action.
        ITable.getActionMap().put(im.get(key), tabAction);
//ENTER: переход к следующей редактируемой видимой ячейке
//табл
        im = ITable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Enter commits the edit and then moves to the next editable, visible cell in reading
        // order, wrapping at the row end and at the table end.
        key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        tabAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Runs the standard Enter action a plain JTable binds by default, which finishes
                // editing and moves the selection one row down. The code below works back from
                // that new row.
                new JTable().getActionMap().get(new JTable().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))).actionPerformed(ae);
                JTable table = (JTable) ae.getSource();
                int rowCount = table.getRowCount();
                int columnCount = table.getColumnCount();
                // Stepping back one row recovers the row being edited. When the default action
                // wrapped to row 0, the last row is used, and the column is first stepped back so
                // the loop's first increment lands on the same column.
                int row0 = table.getSelectedRow() - 1;
                int column0 = table.getSelectedColumn();
                if (row0 == -1) {
                    row0 = rowCount - 1;
                    if (column0 != 0) {
                        column0--;
                    }
                }
                // Starts right of the current cell and scans along the row, then on to the
                // following rows. It stops at the first editable cell with non-zero width, or
                // after a full circle. For example, editing row 0 column 6 with column 7 editable
                // selects row 0 column 7.
                do {
                    if (++column0 == columnCount) {
                        column0 = 0;
                        row0++;
                    }
                    if (row0 == rowCount) {
                        row0 = 0;
                    }
                } while (!((row0 == table.getSelectedRow() && column0 == table.getSelectedColumn()) || (table.isCellEditable(row0, column0) && table.getColumnModel().getColumn(column0).getPreferredWidth() != 0)));
                table.changeSelection(row0, column0, false, false);
            }
        };
        ITable.getActionMap().put(im.get(key), tabAction);
//ПАНЕЛЬ Каталоги и остатки
//таблица
        im = LTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Tab in the catalog moves focus to the document table.
        key = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
        tabAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                ITable.requestFocus();
            }
        };
        LTable.getActionMap().put(im.get(key), tabAction);
//ENTER
//таблица        
        im = LTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Enter in the catalog adds the selected article like BAdd, but with no message when
        // nothing is selected.
        key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        tabAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                if (bOperationChange || bOperationFromUpDisable) {
                    return;
                }
                if (LTable.getSelectedRow() == -1) {
                    return;
                }
                //добавление в табл.
                try {
                    String supplier = "NULL";
                    if (IFrom.getSelectedIndex() > 0 && IType.getSelectedIndex() == 0 && ISybType.getSelectedIndex() == 0) {
                        supplier = "'" + String.valueOf(imasSupplier[IFrom.getSelectedIndex()]) + "'";
                    }
                    conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_add('" + iDeskNum + "','"
                            + model.getValueAt(LTable.getRowSorter().convertRowIndexToModel(LTable.getSelectedRow()), 0) + "','"
                            + localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) + "'," + supplier + ")");
                    //проверка на рецепт.
                    rs = conn.QueryAsk("SELECT id_list FROM gd_list_addinfo WHERE id_addinfo=11 AND id_list=" + model.getValueAt(LTable.getRowSorter().convertRowIndexToModel(LTable.getSelectedRow()), 0) + " AND value IS NOT NULL AND length(value)>0");
                    while (rs.next()) {
                        JOptionPane.showMessageDialog(null, "Данный товар имеет рецепт на автоматическое производство.", "Внимание", JOptionPane.INFORMATION_MESSAGE);
                    }
                    refresh_bill();
                } catch (SQLException ex) {
                    JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                    //оп в лог
                    log.writeOp(ex.getMessage());
                }
            }
        };
        LTable.getActionMap().put(im.get(key), tabAction);
//Получение фокуса табл

        ScrollITable.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent fe) {

                // The scroll pane passes its focus to the table, so keyboard work starts in the
                // rows.
                ITable.requestFocus();
            }

            @Override
            public void focusLost(FocusEvent fe) {
            }
        });
//ПРИХОДНЫЕ
        piTable.addKeyListener(new kl());
        //Устанавливаем одиночное выделение строк в таблице.
        piTable.setRowSelectionAllowed(true);
        // Inventory rows can be sorted, so every model access converts the view row first.
        piTable.setAutoCreateRowSorter(true);
        piTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
//Делаем доступным только одинчное выделение для каталога    
        LTable.setRowSelectionAllowed(true);
        // Only one catalog row can be selected, because every add path uses getSelectedRow.
        LTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
//Подключаем сортировку
        LTable.setAutoCreateRowSorter(true);
        cball.setSelected(false);
        cball.addKeyListener(new kl());
        // Toggling the filter reloads the inventory list with or without the difference condition.
        cball.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                piget_list_frm_grp();
            }
        });
//2-клик на табл
        LTable.addKeyListener(new kl());
        // Adds on a left double click. A left click with no selected row already shows the "not
        // selected" error before the click count is checked.
        LTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent me) {
                if (me.getButton() != MouseEvent.BUTTON1) {
                    return;
                }
                if (bOperationChange || bOperationFromUpDisable) {
                    return;
                }
                if (LTable.getSelectedRow() == -1) {
                    JOptionPane.showMessageDialog(null, "Товар не выбран", "Ошибка", JOptionPane.ERROR_MESSAGE);
                } else {
                    //только двойной клик
                    if (me.getClickCount() != 2) {
                        return;
                    }
                    //добавление в табл.
                    try {
                        String supplier = "NULL";
                        if (IFrom.getSelectedIndex() > 0 && IType.getSelectedIndex() == 0 && ISybType.getSelectedIndex() == 0) {
                            supplier = "'" + String.valueOf(imasSupplier[IFrom.getSelectedIndex()]) + "'";
                        }
                        conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_add('" + iDeskNum + "','"
                                + model.getValueAt(LTable.getRowSorter().convertRowIndexToModel(LTable.getSelectedRow()), 0) + "','"
                                + localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) + "'," + supplier + ")");
                        //проверка на рецепт.
                        rs = conn.QueryAsk("SELECT id_list FROM gd_list_addinfo WHERE id_addinfo=11 AND id_list=" + model.getValueAt(LTable.getRowSorter().convertRowIndexToModel(LTable.getSelectedRow()), 0) + " AND value IS NOT NULL AND length(value)>0");
                        while (rs.next()) {
                            JOptionPane.showMessageDialog(null, "Данный товар имеет рецепт на автоматическое производство.", "Внимание", JOptionPane.INFORMATION_MESSAGE);
                        }
                        refresh_bill();
                    } catch (SQLException ex) {
                        JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                        //оп в лог
                        log.writeOp(ex.getMessage());
                    }
                }
            }
        });
//Слушатели, показывающие что табл поменялась
//при каждом изм. в ТАБЛ.
        imodel.addTableModelListener(new TableModelListener() {

            // Only UPDATE events reach the database. refresh_bill rebuilds rows with removeRow and
            // addRow, which fire DELETE and INSERT, so reloading never writes back.
            @Override
            public void tableChanged(TableModelEvent tme) {
                //измен. ли
                if (tme.getType() != TableModelEvent.UPDATE) {
                    return;
                }
                int column = tme.getColumn();
                String Art = "0", PosId = "0";
                int rowNum = 0;
                // The line is taken from the current selection. When nothing is selected, the
                // position and row saved by the last refresh_bill are used.
                if (ITable.getSelectedRow() != -1) {
                    Art = imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(ITable.getSelectedRow()), 3).toString();
                    PosId = imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(ITable.getSelectedRow()), 16).toString();
                    rowNum = ITable.getRowSorter().convertRowIndexToModel(ITable.getSelectedRow());
                } else {
                    Art = String.valueOf(Artsel);
                    PosId = String.valueOf(iPossel);
                    rowNum = Rowsel;
                }
                //колонки 1, 2 и 6 целочисленные
                if (column == 1 || column == 2 || column == 6) {
                    //если не чилсо
                    if (!func.StrisInt((String) imodel.getValueAt(rowNum, column))) {
                        // Model columns 1, 2 and 6 must hold whole numbers and all others must be
                        // numeric. On bad input, refresh_bill reloads the server's values and the
                        // edit is lost.
                        JOptionPane.showMessageDialog(null, "Значение должно быть целочисленным", "Ошибка", JOptionPane.ERROR_MESSAGE);
                        refresh_bill();
                        return;
                    }
                } else {
                    if (!func.StrisNum((String) imodel.getValueAt(rowNum, column))) {
                        JOptionPane.showMessageDialog(null, "Значение должно быть числовое", "Ошибка", JOptionPane.ERROR_MESSAGE);
                        refresh_bill();
                        return;
                    }
                }
                // The supplier goes only to the purchase price, purchase sum and total-with-tax
                // functions, under the same type 0, subtype 0 rule as adding.
                String supplier = "NULL";
                if (IFrom.getSelectedIndex() > 0 && IType.getSelectedIndex() == 0 && ISybType.getSelectedIndex() == 0) {
                    supplier = "'" + String.valueOf(imasSupplier[IFrom.getSelectedIndex()]) + "'";
                }
                //даем занчение в базу
                try {
                    // Each editable column has its own stored function, and the server
                    // recalculates the related values. The reload after the switch shows those
                    // recalculated values.
                    switch (column) {
                        case 1: {
                            // Columns 1 and 2 go to gf_manager_mod_art_param with parameter pairs
                            // 1,2 and 1,3.
                            conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_art_param('" + iDeskNum + "', '" + PosId + "',1,2,'" + imodel.getValueAt(rowNum, 1) + "','');");
                            break;
                        }
                        case 2: {
                            conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_art_param('" + iDeskNum + "', '" + PosId + "',1,3,'" + imodel.getValueAt(rowNum, 2) + "','');");
                            break;
                        }
                        case 6: {
                            conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_count('" + iDeskNum + "', '" + PosId + "','" + imodel.getValueAt(rowNum, 6) + "');");
                            break;
                        }
                        case 7: {
                            // StrToNumStr converts the typed text to a numeric string before it is
                            // embedded in the call.
                            conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_purcprice('" + iDeskNum + "', '" + PosId + "','" + func.StrToNumStr((String) imodel.getValueAt(rowNum, 7)) + "'," + supplier + ")");
                            break;
                        }
                        case 8: {
                            conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_purcsum('" + iDeskNum + "', '" + PosId + "','" + func.StrToNumStr((String) imodel.getValueAt(rowNum, 8)) + "'," + supplier + ")");
                            break;
                        }
                        case 9: {
                            conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_tax_percent('" + iDeskNum + "', '" + PosId + "','" + func.StrToNumStr((String) imodel.getValueAt(rowNum, 9)) + "')");
                            break;
                        }
                        case 10: {
                            conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_tax('" + iDeskNum + "', '" + PosId + "','" + func.StrToNumStr((String) imodel.getValueAt(rowNum, 10)) + "')");
                            break;
                        }
                        case 11: {
                            conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_sumwtax('" + iDeskNum + "', '" + PosId + "','" + func.StrToNumStr((String) imodel.getValueAt(rowNum, 11)) + "'," + supplier + ")");
                            break;
                        }
                        case 12: {
                            conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_newextra('" + iDeskNum + "', '" + PosId + "','" + func.StrToNumStr((String) imodel.getValueAt(rowNum, 12)) + "')");
                            break;
                        }
                        case 13: {
                            conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_newprice('" + iDeskNum + "', '" + PosId + "','" + func.StrToNumStr((String) imodel.getValueAt(rowNum, 13)) + "')");
                            break;
                        }
                        case 14: {
                            conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_newsum('" + iDeskNum + "', '" + PosId + "','" + func.StrToNumStr((String) imodel.getValueAt(rowNum, 14)) + "')");
                            break;
                        }
                        // Other columns are not editable, so no call is needed for them.
                        default: {
                            break;
                        }
                    }
                    refresh_bill();
                } catch (SQLException ex) {
                    // Messages longer than five characters are shown without their first six
                    // characters; shorter ones are shown whole. The full text always goes to the
                    // log.
                    if (ex.getMessage().length() > 5) {
                        JOptionPane.showMessageDialog(null, ex.getMessage().substring(6), "Ошибка", JOptionPane.ERROR_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                    }
                    log.writeOp(ex.getMessage());
                    //сброс
                    refresh_bill();
                }
            }
        });
//Слушатель изменений таблицы ПИ
        pimodel.addTableModelListener(new TableModelListener() {

            // Handles edits of the counted stock, column 3 of the inventory table.
            @Override
            public void tableChanged(TableModelEvent tme) {
                //измен. ли
                if (tme.getType() != TableModelEvent.UPDATE) {
                    return;
                }
                int NewCount = 0, Art = 0, rowNum = 0;
                //сама строка
                if (piTable.getSelectedRow() != -1) {
                    // The article and model row come from the selection, or from piArtsel and
                    // piRowsel when nothing is selected.
                    Art = func.StrToInt(pimodel.getValueAt(piTable.getRowSorter().convertRowIndexToModel(piTable.getSelectedRow()), 0).toString());
                    rowNum = piTable.getRowSorter().convertRowIndexToModel(piTable.getSelectedRow());
                } else {
                    Art = piArtsel;
                    rowNum = piRowsel;
                }
                //проверка на интовость
                try {
                    // A failure while converting the entered value rejects the edit, and the list
                    // is reloaded from the server.
                    NewCount = Integer.valueOf(func.StrToInt((String) pimodel.getValueAt(rowNum, tme.getColumn())));
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(null, "Значение должно быть целочисленным", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    piget_list_frm_grp();
                    return;
                }
                //даем занчение в базу
                try {
                    //если инвентаризация по складу, то с указанием склада
                    if (bInStore) {
                        // A blank or single-space cell sends an empty value so the entered count
                        // is cleared on the server; otherwise the integer value is sent.
                        if (!((String) pimodel.getValueAt(rowNum, 3)).equals("") && !((String) pimodel.getValueAt(rowNum, 3)).equals(" ")) {
                            // The store-specific variant also receives iInStore, the store picked
                            // in the reports submenu.
                            conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_real_count_instore('" + Art + "','" + func.StrToInt((String) pimodel.getValueAt(rowNum, 3)) + "','" + iDeskNum + "','" + iInStore + "')");
                        } else {
                            //пусто
                            conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_real_count_instore('" + Art + "','','" + iDeskNum + "','" + iInStore + "')");
                        }
                    } else {
                        //обыч инвент
                        if (!((String) pimodel.getValueAt(rowNum, 3)).equals("") && !((String) pimodel.getValueAt(rowNum, 3)).equals(" ")) {
                            // Whole-shop variant, used when no single store is selected.
                            conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_real_count('" + Art + "','" + func.StrToInt((String) pimodel.getValueAt(rowNum, 3)) + "','" + iDeskNum + "')");
                        } else {
                            //пусто
                            conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_real_count('" + Art + "','','" + iDeskNum + "')");
                        }
                    }
                    //правим
                    piget_list_frm_grp();
                } catch (SQLException ex) {
                    JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                    log.writeOp(ex.getMessage());
                }
            }
        });
//ПОИСК     
        piEFind.addKeyListenerButton(new kl());
        // Searches the inventory list and focuses it when it has rows.
        piEFind.addActionListenerButton(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                piget_list_frm_grp();
                if (piTable.getRowCount() > 0) {
                    piTable.requestFocus();
                }
            }
        });
//получение и потеря фокуса для каждой табл.
        ITable.addFocusListener(new FocusListener() {

            // Focus selects the first row if none is selected and repaints, because the renderer
            // colours depend on focus.
            @Override
            public void focusGained(FocusEvent fe) {
                if (ITable.getRowCount() > 0) {
                    //если ничего не выбрано, выделяем первую строку
                    if (ITable.getSelectedRow() == -1) {
                        ITable.setRowSelectionInterval(0, 0);
                    }
                }
                ITable.repaint();
            }

            @Override
            public void focusLost(FocusEvent fe) {
                ITable.repaint();
            }
        });
        LTable.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent fe) {
                // Same first-row selection and repaint for the catalog when it gains focus.
                if (LTable.getRowCount() > 0) {
                    //если ничего не выбрано, выделяем первую строку
                    if (LTable.getSelectedRow() == -1) {
                        LTable.setRowSelectionInterval(0, 0);
                    }

                }
                LTable.repaint();
            }

            @Override
            public void focusLost(FocusEvent fe) {
                LTable.repaint();
            }
        });
        piTable.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent fe) {
                // Same first-row selection and repaint for the inventory table.
                if (piTable.getRowCount() > 0) {
                    //если ничего не выбрано, выделяем первую строку
                    if (piTable.getSelectedRow() == -1) {
                        piTable.setRowSelectionInterval(0, 0);
                    }
                }
                piTable.repaint();
            }

            @Override
            public void focusLost(FocusEvent fe) {
                piTable.repaint();
            }
        });
//показ строк номера СНТ и номера заказа
        if (localConf.bConf[165].equals("1") || !localConf.bConf[242].equals("0")) {
            // Both optional lines are needed when SNT (setting 165 "1") and order numbers (setting
            // 242 not "0") are both on. Two rows are then added, with SNT in row 10 and the order
            // number in row 12. With only one of them on, that one goes in row 10.
            boolean bEx = false;
            if (localConf.bConf[165].equals("1") && !localConf.bConf[242].equals("0")) {
                bEx = true;
            }

            // Rebuilds the header layout with rows 9 and 10, plus 11 and 12 when both lines are
            // needed.
            pTop.setLayout(new FormLayout("5px,fill:40px:grow(1),5px,100px,5px,95px,5px,105px,0px:grow(1), 20px, 0px:grow(1),100px,100px,5px", "5px,20px,5px,20px,5px,20px,5px,20px,5px,20px" + (bEx ? ",5px,20px" : "")));
            if (localConf.bConf[165].equals("1")) {
                //добавляем     Номер снт
                pTop.add(LSNT, new CellConstraints(2, 10, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER));
                pTop.add(ISNT, new CellConstraints(4, 10, 6, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
                pTop.add(BInputSNT, new CellConstraints(10, 10, 1, 1, CellConstraints.LEFT, CellConstraints.CENTER));
                // Read-only, so the SNT number changes only through its "..." button.
                ISNT.setEditable(false);
            }
            if (!localConf.bConf[242].equals("0")) {
                //добавляем     Номер заказа
                pTop.add(LOrderNum, new CellConstraints(2, 10 + (bEx ? 2 : 0), 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER));
                pTop.add(IOrderNum, new CellConstraints(4, 10 + (bEx ? 2 : 0), 6, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
                pTop.add(BInputOrderNum, new CellConstraints(10, 10 + (bEx ? 2 : 0), 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
                // Read-only, so the order number changes only through its "..." button.
                IOrderNum.setEditable(false);
            }
        }

        pTop.add(LInfo, new CellConstraints(2, 2, 4, 1, CellConstraints.LEFT, CellConstraints.CENTER));
        pTop.add(LName, new CellConstraints(2, 4, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER));
        pTop.add(IName, new CellConstraints(4, 4, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        pTop.add(LDate, new CellConstraints(6, 4, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER));
        pTop.add(LFrom, new CellConstraints(2, 8, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER));
        // IFrom, IWho and IMake occupy the same cell. vChangeView keeps at most one of them
        // visible, depending on the operation.
        pTop.add(IFrom, new CellConstraints(4, 8, 6, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        pTop.add(BChooseSup, new CellConstraints(10, 8, 1, 1, CellConstraints.LEFT, CellConstraints.CENTER));
        pTop.add(IWho, new CellConstraints(4, 8, 6, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        pTop.add(IMake, new CellConstraints(4, 8, 6, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        pTop.add(LType, new CellConstraints(2, 6, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER));
        pTop.add(IType, new CellConstraints(4, 6, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        pTop.add(ISybType, new CellConstraints(8, 6, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));

        pTop.add(LSypType, new CellConstraints(6, 6, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER));
        // Post, delete and print buttons stack in column 13, rows 4 to 8.
        pTop.add(BOk, new CellConstraints(13, 4, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        pTop.add(BCancel, new CellConstraints(13, 6, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        pTop.add(BInvoice, new CellConstraints(13, 8, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));

        pTop.add(Spinner, new CellConstraints(8, 4, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));

        // The document table spans eleven columns across the whole width of the panel.
        pMain.add(ScrollITable, new CellConstraints(2, 2, 11, 1, CellConstraints.FILL, CellConstraints.FILL));
        pMain.add(BAdd, new CellConstraints(4, 4, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));
        pMain.add(BDel, new CellConstraints(6, 4, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        pMain.add(LOut, new CellConstraints(8, 4, 5, 1, CellConstraints.FILL, CellConstraints.FILL));
        // The group tree spans rows 6 to 8, alongside both the search bar and the catalog.
        pMain.add(TreeGroup, new CellConstraints(2, 6, 1, 3, CellConstraints.FILL, CellConstraints.FILL));
        pMain.add(IFind, new CellConstraints(4, 6, 9, 1, CellConstraints.FILL, CellConstraints.FILL));
        pMain.add(ScrollLTable, new CellConstraints(4, 8, 9, 1, CellConstraints.FILL, CellConstraints.FILL));
        // The inventory panel: tree at the left, table at the right, difference filter and search
        // bar below them.
        pInv.add(TreeGrouppi, new CellConstraints(2, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        pInv.add(piScroll, new CellConstraints(4, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        pInv.add(piEFind, new CellConstraints(4, 4, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));
        pInv.add(cball, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));
        //для цехов
        pMake.add(LMakeIn, new CellConstraints(2, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        pMake.add(pmakeScroll, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        pMake.add(LMakeOut, new CellConstraints(2, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        pMake.add(pmakeScroll2, new CellConstraints(2, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        this.add(pTop, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        this.add(pMain, new CellConstraints(1, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        // pInv and pMake share the frame cell with pMain; only visibility decides which one is
        // seen.
        this.add(pInv, new CellConstraints(1, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        this.add(pMake, new CellConstraints(1, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

        //Всплывающее меню для кнопки печати
        jpopupreport = new myJPopupMenuReport(iDeskNum, frmLogoIn, frmMain.this, localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()));
        // Shows the report popup directly under the button.
        BInvoice.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                JButton bt = (JButton) ae.getSource();
                jpopupreport.show(bt, 0, bt.getHeight());
            }
        });
        //Меню отчетов по сменам
        menureportshift = new myJMenuReport(frmLogoIn, frmMain.this);
        // The bar is installed first and its menus are filled afterwards.
        this.setJMenuBar(menuBar);
        menuFile.add(menuFileExit);
        menuBar.add(menuFile);
        //Накладная
        menuInv.add(menuInvCreate);
        menuInvCreate.add(menuInvCreateNow);
        menuInvCreate.add(menuInvCreateLater);
        menuInv.addSeparator();
        menuInv.add(menuInvSave);
        menuInvLoad.add(menuInvLoadWait);
        menuInvLoad.add(menuInvLoadReady);
        menuInv.add(menuInvLoad);
        menuInv.addSeparator();
        //план заказа
        menuInv.add(menuOrder);
        menuInv.addSeparator();
        menuInv.add(menuInvCheck);
        menuInv.add(menuPurcPriceCheck);
        menuInv.add(menuInvReprice);
        menuInv.addSeparator();
        menuInv.add(menuInvent);
        menuInvent.add(menuInvStart);
        menuInvent.add(menuInvBlock1);
        menuInvent.add(menuInvBlock2);
        menuInvent.add(menuInvUnblock);
        menuInvent.add(menuInvStop);
        menuInv.addSeparator();
        menuInv.add(menuInvClear);
        menuBar.add(menuInv);
        //Справочники
        menuEdit.add(menuFileEList);
        menuEdit.add(menuFileESupplier);
        menuEdit.add(menuFileEStore);
        menuEdit.add(menuFileEGroup);
        menuEdit.add(menuFileETax);
        menuEdit.add(menuFileESection);
        menuEdit.add(menuFileEMake);
        menuEdit.add(menuFileECancelReason);
        menuEdit.add(menuFileECafeKeys);
        menuEdit.add(menuFileEDiscount);
        menuEdit.add(menuFileEImages);
        menuEdit.add(menuFileEPaymentList);
        // The specification list, assortment matrix and internal store list are offered only when
        // hasNotLocal is true.
        if (ShopNum.hasNotLocal()) {
            menuEdit.add(menuListPrice);
        }
        if (ShopNum.hasNotLocal()) {
            menuEdit.add(menuMatrix);
        }
        // The group list is offered only when setting 79 of the logo window's settings is "2".
        if (frmLogoIn.localConf.bConf[79].equals("2")) {
            menuEdit.add(menuAZSGroups);
        }
        if (ShopNum.hasNotLocal()) {
            menuEdit.add(menuInstore);
        }
        menuBar.add(menuEdit);
        menuTSD.add(menuTSDLoad);
        menuTSD.add(menuTSDDel);
        menuTSD.add(menuTSDOut);
        menuTSD.add(menuTSDOut_android);
        // Document loading is offered in mode 2, price message loading in modes 0 and 1.
        if (frmLogoIn.Type == 2) {
            menuLoad.add(menuLoadMsg);
        }
        if (frmLogoIn.Type == 0 || frmLogoIn.Type == 1) {
            menuLoad.add(menuLoadMsgPrice);
        }
        menuLoad.add(menuTSD);
        menuExcel.add(menuExcelPrice);
        menuExcel.add(menuExcelCount);
        menuLoad.add(menuExcel);
        menuBar.add(menuLoad);
        menureport.add(menureportstatus);
        menureport.add(menureportinvoice);
        menureport.add(menureportshift);
        menureport.add(menureportweb);
        if (frmLogoIn.localConf.bHaveAutoOrder) {
            menureport.add(menudataoutlog);
        }
        // The reports menu is complete at this point; the getInStoreList call right after appends
        // its store submenu at the end.
        menuBar.add(menureport);
        menuHelp.add(menuHelpAbout);
        menuBar.add(menuHelp);
        //Слушатели меню
        getInStoreList();
        menuListPrice.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmListSpecification(frmLogoIn, frmMain.this, false);
            }
        });
        menuMatrix.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmListMatrix(frmLogoIn, frmMain.this, false);
            }
        });
        menuAZSGroups.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmGroupIdent(frmLogoIn, frmMain.this, false);
            }
        });
        menuInstore.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmInStore(frmLogoIn, frmMain.this, false);
            }
        });
        menuInvLoadReady.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Loads a document from the delayed list (true), then shows its lines.
                new frmLoad(frmMain.this, true);
                refresh_bill();
            }
        });
        menuOrder.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmOrderList(frmLogoTmp, frmMain.this);
            }
        });

        menuInvLoadWait.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Loads a document from the saved list (false), then shows its lines.
                new frmLoad(frmMain.this, false);
                refresh_bill();
            }
        });
        // Delayed posting. It validates the counterpart for the operation, asks for a number and
        // an activation time, runs optional sum, TIN, reason, date and store checks, then saves
        // through gf_manager_do_act_line_save. Any cancel returns with the document untouched.
        menuInvCreateLater.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                long val = 0L;
                int art = 0;
                int cancellreason = 0;
                // Codes 10 and 23 need a supplier, 11 a store, 22 a recipe. Supplier ids go into
                // val, and store or recipe ids into art. Code 12 needs nothing, and other codes
                // pass this point unchanged.
                switch (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal())) {
                    case 10: {
                        if (IFrom.getSelectedIndex() > 0) {
                            val = imasSupplier[IFrom.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо выбрать поставщика", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    }
                    case 11: {
                        if (IWho.getSelectedIndex() > 0) {
                            art = (int) imasStore[IWho.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо выбрать склад", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    }
                    case 13: {
                        // Index 0 passes this test, so a blank store choice sends -1.
                        if (IWho.getSelectedIndex() >= 0) {
                            art = (int) imasStore[IWho.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо завести склад", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    }
                    case 23: {
                        if (IFrom.getSelectedIndex() > 0) {
                            val = imasSupplier[IFrom.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо выбрать поставщика", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    }
                    case 14: {
                        // Index 0 passes here too, so a blank supplier choice sends -1.
                        if (IFrom.getSelectedIndex() >= 0) {
                            val = imasSupplier[IFrom.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо завести поставщика", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    }
                    case 12: {
                        break;
                    }
                    case 22: {
                        if (IMake.getSelectedIndex() > 0) {
                            art = (int) imasMake[IMake.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо выбрать рецепт", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    }
                }
                //проверка номера заказа
                if ((localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10)
                        && (localConf.bConf[242].equals("3") || localConf.bConf[242].equals("4"))) {
                    // For operation 10, settings 242 "3" and "4" make the order number mandatory.
                    if (IOrderNum.getText().length() == 0) {
                        JOptionPane.showMessageDialog(null, "Не введен номер заказа.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                //Спрашиваем номер накл
                if (IName.getText2().isEmpty()) {
                    if (JOptionPane.showConfirmDialog(null, "Не введен номер накладной, продолжить?", "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                // Time and date picker for the activation moment, read back through getValue when
                // saving.
                myJTimer activedate = new myJTimer();
                //Спрашиваем дату
                if (JOptionPane.showConfirmDialog(null, new Object[]{
                    new JLabel("Укажите время и дату активизации"),
                    new JLabel("накладной"),
                    new JLabel("(ЧЧ:ММ  День/Месяц/Год):"),
                    activedate
                }, "Ввод даты активизации накладной", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }
                // With inputtest on, for operations 10 and 11 outside the lock modes, the user
                // retypes tax and total. The text is split at the first ';', so "12.50;112.50"
                // gives 12.50 and 112.50. Both must equal the desk's sums of tax and of purc_summ
                // plus tax. A query failure is only logged and the save goes on.
                if (localConf.inputtest) {
                    if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10
                            || localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 11) {
                        if (!bOperationChange && !bOperationFromUpDisable) {
                            frmCheckSum fcs = new frmCheckSum(frmMain.this);
                            String tmp = fcs.Show();
                            if (tmp == null) {
                                return;
                            }
                            String NDS = tmp.substring(0, tmp.indexOf(';'));
                            String SumNDS = tmp.substring(tmp.indexOf(';') + 1, tmp.length());
                            //сам тест
                            try {
                                rs = conn.QueryAsk("SELECT ((" + NDS + "=(SELECT sum(tax) FROM uaction.gd_manager_list WHERE id_desk=" + iDeskNum + "))"
                                        + " AND (" + SumNDS + "=(SELECT sum(purc_summ+tax) FROM uaction.gd_manager_list WHERE id_desk=" + iDeskNum + ")))");
                                if (rs.next()) {
                                    boolean dd = rs.getBoolean(1);
                                    if (!dd) {
                                        JOptionPane.showMessageDialog(null, "Введено неверное значение сумм.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                                        return;
                                    }
                                }
                            } catch (SQLException ex) {
                                log.writeErr(ex.getMessage());
                            }
                        }
                    }
                }
                //проверка РНН поставщика
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10
                        || localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 14) {
                    // For operations 10 and 14 the supplier's TIN digits are checked against
                    // comma-separated prefixes in inputsuppliertest. An empty list or empty TIN
                    // skips the check. With "12,34" and TIN "345…", "12" fails; "34" is then the
                    // last entry, sets i to 1, and matches, so no question is asked.
                    String supids = loadini.getProperty("server", "inputsuppliertest", "");
                    String actrn = "";

                    try {
                        rs = conn.QueryAsk("SELECT tin FROM gd_supplier WHERE id=" + val);
                        if (rs.next()) {
                            actrn = localfunc.sGetInt(rs.getString(1));
                        }
                    } catch (SQLException ex) {
                        log.writeErr(ex.getMessage());
                    }

                    String artnew = "";
                    int finded = 0, i = 0;
                    if (supids.length() > 0 && actrn.length() > 0) {
                        do {

                            if (supids.indexOf(",") > -1) {
                                artnew = supids.substring(0, supids.indexOf(","));
                                supids = supids.substring(supids.indexOf(",") + 1, supids.length());
                            } else {
                                i = 1;
                                artnew = supids;
                            }
                            //если РНН начинается с допустимого префикса
                            if (artnew.length() <= actrn.length() && actrn.substring(0, artnew.length()).equals(artnew)) {
                                finded = 1;
                            }
                        } while ((finded == 0) && (i == 0));

                        // No prefix matched, so the user must confirm the supplier from another
                        // region.
                        if (finded == 0) {
                            //спрос на создание
                            if (JOptionPane.showConfirmDialog(null, "Внимание. Поставщик '" + IFrom.getSelectedItem().toString() + "' имеет РНН другого региона. Создать накладную с выбранным поставщиком?", "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                return;
                            }
                        }
                    }

                }

                //Причина отказа
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 12) {
                    // Operation 12 requires a cancel reason; closing the chooser stops the save.
                    frmChooseCancellReason cancellwin = new frmChooseCancellReason(frmLogoIn);
                    boolean cancell = cancellwin.show();
                    if (!cancell) {
                        return;
                    }
                }
                //Проверка на ввод до активизации
                String beforeactive = "";
                // When inputsttype is not 0, operations 10, 14 and 25 open their extra input
                // window. The first two get inputsttype minus one as the mode; cancelling stops
                // the save.
                if (localConf.inputsttype != 0 && (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10)) {
                    frmInputAfter con = new frmInputAfter(frmLogoIn, frmMain.this, localConf.inputsttype - 1);
                    beforeactive = con.Show();
                    //если отменил
                    if (beforeactive == null) {
                        return;
                    }
                }
                if (localConf.inputsttype != 0 && (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 14)) {
                    frmInputAfterReturn con = new frmInputAfterReturn(frmLogoIn, frmMain.this, localConf.inputsttype - 1);
                    beforeactive = con.Show();
                    //если отменил
                    if (beforeactive == null) {
                        return;
                    }
                }
                if (localConf.inputsttype != 0 && (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 25)) {
                    frmInputAfterReturnUser con = new frmInputAfterReturnUser(frmLogoIn,frmMain.this);
                    beforeactive = con.Show();
                    //если отменил
                    if (beforeactive == null) {
                        return;
                    }
                }
                //указание даты 
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 23) {
                    // Operation 23 requires a delivery date, stored under parameter 3, 6.
                    if (!new frmChooseDateIncome(frmLogoIn, "Дата поставки", 3, 6).show()) {
                        return;
                    }
                }
                // Operation 22 stores the recipe number on the desk as parameter 4, 6 before
                // saving; a failure here is ignored.
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 22) {
                    try {
                        conn.Exec("SELECT uaction.gf_manager_act_param(" + iDeskNum + ", 4, 6, 0, " + String.valueOf(iMakeNum) + " );");
                    } catch (SQLException ex) {
                    }
                }
                // The chosen shops come back as text that is put into SQL as an array; null means
                // cancel.
                String shopendx = new frmShopNum(frmLogoIn, frmMain.this, false, true).Show(-1);
                //если отменил
                if (shopendx == null) {
                    return;
                }
                //определение кода магазина
                int curShop = -1;
                try {
                    // Returns the current shop id only when the chosen shop list is exactly this
                    // shop. For any other choice curShop stays -1, and the store questions are
                    // skipped.
                    rs = conn.QueryAsk("SELECT sf_get_cur_id_shop() FROM (select 1) as a WHERE " + shopendx + "::text[]=ARRAY[sf_get_cur_id_shop()::text]::text[]");
                    if (rs.next()) {
                        curShop = rs.getInt(1);
                    }
                } catch (SQLException ex) {
                    return;
                }
                // -2 means "not chosen" and is also what the store chooser returns on cancel.
                int storendx = -2;
                if (curShop > 0) {
                    storendx = new frmInStoreNum(frmLogoIn, frmMain.this, curShop, true, "Выберите основной склад").Show();
                    //если отменил
                    if (storendx == -2) {
                        return;
                    }
                }
                int targetstorendx = -2;
                //если надо выбрать так же целевой склад
                if (curShop > 0 && localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 24) {
                    // Operation 24 also needs a target store, which must differ from the main one.
                    // Choosing the store titled "Для возврата" also asks for a planned return
                    // date.
                    frmInStoreNum fis = new frmInStoreNum(frmLogoIn, frmMain.this, curShop, true, "Выберите склад, куда происходит перемещение");
                    targetstorendx = fis.Show();
                    //если отменил
                    if (targetstorendx == -2) {
                        return;
                    }
                    if (storendx == targetstorendx) {
                        JOptionPane.showMessageDialog(null, "Необходимо выбрать 2 разных склада", "Ошибка", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    //проверка склада
                    if (fis.GetName().equals("Для возврата") && localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 24) {
                        if (!new frmChooseDateIncome(frmLogoIn, "Дата планируемого возврата", 3, 8).show()) {
                            return;
                        }

                    }
                }
                // The supplier check reports conflicts as a warning on the connection. The message
                // is shown with its literal "\n" sequences turned into line breaks, and the user
                // may continue. An exception stops the save.
                if (!bOperationChange && !bOperationFromUpDisable) {
                    try {
                        String tmp_str = "SELECT * FROM uaction.gf_manager_do_act_check_sup('" + iDeskNum + "'," + localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) + "," + cancellreason + ")";
                        conn.ExecAsk(tmp_str);
                        String mess = conn.getWarninig();
                        //Если есть конфликт
                        if (mess.length() > 0) {
                            // The regex "\\\\n" matches a backslash followed by n in the text and
                            // replaces it with a real newline.
                            JTextArea warningText = new JTextArea(mess.replaceAll("\\\\n", "\n") + "\n" + "Продолжить?");
                            JScrollPane scrollPane = new JScrollPane(warningText);
                            warningText.setLineWrap(true);
                            warningText.setEditable(false);
                            warningText.setWrapStyleWord(true);
                            scrollPane.setPreferredSize(new Dimension(500, 150));
                            if (JOptionPane.showConfirmDialog(null, scrollPane, "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                return;
                            }
                        }
                    } catch (SQLException ex) {
                        String mess = ex.getMessage();
                        JTextArea warningText = new JTextArea(mess.replaceAll("\\\\n", "\n"));
                        JScrollPane scrollPane = new JScrollPane(warningText);
                        warningText.setLineWrap(true);
                        warningText.setEditable(false);
                        warningText.setWrapStyleWord(true);
                        scrollPane.setPreferredSize(new Dimension(500, 150));
                        JOptionPane.showMessageDialog(null, scrollPane, "Ошибка", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                try {
                    // Saves the document for delayed activation with shop list, activation time,
                    // number, date, operation, art, val and both store ids.
                    conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_line_save(" + iDeskNum + "," + shopendx + "," + iUserNum + ",'" + activedate.getValue()
                            + "','" + IName.getText2() + "','" + Spinner.getValue() + "','"
                            + localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) + "','" + art
                            + "','" + val + "'," + storendx + "," + targetstorendx + ")");
                    JOptionPane.showMessageDialog(null, "Накладная сохранена успешно и будет активизирована автоматически", "", JOptionPane.INFORMATION_MESSAGE);
                    //Чистим
                    IName.setText("");
                    ISNT.setText("");
                    IOrderNum.setText("");
                    Spinner.setValue(new java.util.Date());
                    //Обновляем бланк
                    refresh_bill();
                    IType.setSelectedIndex(0);
                    ISybType.setSelectedIndex(0);
                    if (IFrom.getItemCount() > 0) {
                        IFrom.setSelectedIndex(0);
                    }
                    if (IWho.getItemCount() > 0) {
                        IWho.setSelectedIndex(0);
                    }
                    if (IMake.getItemCount() > 0) {
                        IMake.setSelectedIndex(0);
                    }
                } catch (SQLException ex) {
                    JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                    log.writeOp(ex.getMessage());
                }
            }
        });

        // Immediate posting. It validates the counterpart, optionally picks a supplier
        // specification, runs sum, deviation, TIN, reason, date, store, stock, price and supplier
        // checks, and then creates the document or, in change mode, updates purchase prices.
        menuInvCreateNow.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                long val = 0L;
                int art = 0;
                int cancellreason = 0;
                // Unlike delayed posting, every counterpart here must be a real choice (index
                // above 0).
                switch (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal())) {
                    case 10: {
                        if (IFrom.getSelectedIndex() > 0) {
                            val = imasSupplier[IFrom.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо выбрать поставщика", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    }
                    case 11: {
                        if (IWho.getSelectedIndex() > 0) {
                            art = (int) imasStore[IWho.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо выбрать склад", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    }
                    case 13: {
                        if (IWho.getSelectedIndex() > 0) {
                            art = (int) imasStore[IWho.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо завести склад", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    }
                    case 23: {
                        if (IFrom.getSelectedIndex() > 0) {
                            val = imasSupplier[IFrom.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо выбрать поставщика", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    }
                    case 14: {
                        if (IFrom.getSelectedIndex() > 0) {
                            val = imasSupplier[IFrom.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо завести поставщика", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    }
                    case 12: {
                        break;
                    }
                    case 22: {
                        if (IMake.getSelectedIndex() > 0) {
                            art = (int) imasMake[IMake.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо выбрать рецепт", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    }
                }
                //выбор спецификации поставщика
                if (val > 0) {
                    frmSelectSupplierSpecification con = new frmSelectSupplierSpecification(frmLogoIn, val);
                    cancellreason = con.show();
                    if (cancellreason == -2) {
                        return;
                    }
                }
                //проверка номера заказа
                if ((localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10)
                        && (localConf.bConf[242].equals("3") || localConf.bConf[242].equals("4"))) {
                    if (IOrderNum.getText().length() == 0) {
                        JOptionPane.showMessageDialog(null, "Не введен номер заказа.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                // Same retyped sum check as in delayed posting, skipped in the lock modes.
                if (localConf.inputtest) {
                    if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10
                            || localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 11) {
                        if (!bOperationChange && !bOperationFromUpDisable) {
                            frmCheckSum fcs = new frmCheckSum(frmMain.this);
                            String tmp = fcs.Show();
                            if (tmp == null) {
                                return;
                            }
                            String NDS = tmp.substring(0, tmp.indexOf(';'));
                            String SumNDS = tmp.substring(tmp.indexOf(';') + 1, tmp.length());
                            //сам тест
                            try {
                                rs = conn.QueryAsk("SELECT ((" + NDS + "=(SELECT sum(tax) FROM uaction.gd_manager_list WHERE id_desk=" + iDeskNum + "))"
                                        + " AND (" + SumNDS + "=(SELECT sum(purc_summ+tax) FROM uaction.gd_manager_list WHERE id_desk=" + iDeskNum + ")))");
                                if (rs.next()) {
                                    boolean dd = rs.getBoolean(1);
                                    if (!dd) {
                                        JOptionPane.showMessageDialog(null, "Введено неверное значение сумм.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                                        return;
                                    }
                                }
                            } catch (SQLException ex) {
                                log.writeErr(ex.getMessage());
                            }
                        }
                    }
                }
                //Спрашиваем номер накл
                if (IName.getText2().isEmpty() && !bOperationChange && !bOperationFromUpDisable) {
                    if (JOptionPane.showConfirmDialog(null, "Не введен номер накладной, продолжить?", "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                //Проверка на ввод до активизации
                String beforeactive = "null";
                // Extra input windows appear only outside the lock modes, since a posted
                // document's data is already fixed.
                if (localConf.inputsttype != 0 && (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10 && !bOperationChange && !bOperationFromUpDisable)) {
                    frmInputAfter con = new frmInputAfter(frmLogoIn, frmMain.this, localConf.inputsttype - 1);
                    beforeactive = con.Show();
                    //если отменил
                    if (beforeactive == null) {
                        return;
                    }
                }
                if (localConf.inputsttype != 0 && (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 14 && !bOperationChange && !bOperationFromUpDisable)) {
                    frmInputAfterReturn con = new frmInputAfterReturn(frmLogoIn, frmMain.this, localConf.inputsttype - 1);
                    beforeactive = con.Show();
                    //если отменил
                    if (beforeactive == null) {
                        return;
                    }
                }
                if (localConf.inputsttype != 0 && (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 25 
                            && !bOperationChange && !bOperationFromUpDisable)) {
                    frmInputAfterReturnUser con = new frmInputAfterReturnUser(frmLogoIn,frmMain.this);
                    beforeactive = con.Show();
                    //если отменил
                    if (beforeactive == null) {
                        return;
                    }
                }
                //указание даты 
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 23) {
                    // Operation 23 requires the delivery date before creating the order.
                    if (!new frmChooseDateIncome(frmLogoIn, "Дата поставки", 3, 6).show()) {
                        return;
                    }
                }
                //Проверка На максимальное отклонение от цены закупки
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10
                        || localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 11
                        || localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 14) {
                    // The countot ini value limits the gap between purchase price times quantity
                    // and purchase sum for operations 10, 11 and 14. With "5%" the limit is 5% of
                    // the sum: price 10, quantity 3, sum 31 gives a gap of 1, under 1.55, so the
                    // line passes. With "0.5" the same line fails and its article is reported.
                    String countot = loadini.getProperty("server", "countot", "");
                    if (countot.length() > 0) {
                        // Only a '%' after at least one character marks a percentage; "%5" takes
                        // the absolute branch.
                        if (countot.indexOf('%') > 0) {
                            countot = countot.substring(0, countot.indexOf('%'));
                            try {
                                rs = conn.QueryAsk("SELECT id_list FROM uaction.gd_manager_list WHERE id_desk=" + iDeskNum + " AND abs(purc_price*count-purc_summ)>purc_summ*0.01*" + countot + ";");
                                if (rs.next()) {
                                    //показ первого неподходящего элемента
                                    JOptionPane.showMessageDialog(null, "Товар с артикулом " + rs.getString(1) + " не удовлетворяет максимальному отклонению закупочной цены от закупочной суммы.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                                    return;
                                }
                            } catch (SQLException ex) {
                                log.writeErr(ex.getMessage());
                            }

                        } else {
                            try {
                                rs = conn.QueryAsk("SELECT id_list FROM uaction.gd_manager_list WHERE id_desk=" + iDeskNum + " AND abs(purc_price*count-purc_summ)>" + countot + ";");
                                if (rs.next()) {
                                    //показ первого неподходящего элемента
                                    JOptionPane.showMessageDialog(null, "Товар с артикулом " + rs.getString(1) + " не удовлетворяет максимальному отклонению закупочной цены от закупочной суммы.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                                    return;
                                }
                            } catch (SQLException ex) {
                                log.writeErr(ex.getMessage());
                            }
                        }
                    }
                }
                //А теперь проверка РНН поставщика
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10
                        || localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 14) {
                    // Same TIN prefix check as delayed posting, now run before the cancel reason
                    // and shop questions.
                    String supids = loadini.getProperty("server", "inputsuppliertest", "");
                    String actrn = "";

                    try {
                        rs = conn.QueryAsk("SELECT tin FROM gd_supplier WHERE id=" + val);
                        if (rs.next()) {
                            actrn = localfunc.sGetInt(rs.getString(1));
                        }
                    } catch (SQLException ex) {
                        log.writeErr(ex.getMessage());
                    }

                    String artnew = "";
                    int finded = 0, i = 0;
                    if (supids.length() > 0 && actrn.length() > 0) {
                        do {

                            if (supids.indexOf(",") > -1) {
                                artnew = supids.substring(0, supids.indexOf(","));
                                supids = supids.substring(supids.indexOf(",") + 1, supids.length());
                            } else {
                                i = 1;
                                artnew = supids;
                            }
                            //если РНН начинается с допустимого префикса
                            if (artnew.length() <= actrn.length() && actrn.substring(0, artnew.length()).equals(artnew)) {
                                finded = 1;
                            }
                        } while ((finded == 0) && (i == 0));

                        if (finded == 0) {
                            //спрос на создание
                            if (JOptionPane.showConfirmDialog(null, "Внимание. Поставщик '" + IFrom.getSelectedItem().toString() + "' имеет РНН другого региона. Создать накладную с выбранным поставщиком?", "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                return;
                            }
                        }
                    }
                }
                //Причина отказа
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 12) {
                    frmChooseCancellReason cancellwin = new frmChooseCancellReason(frmLogoIn);
                    boolean cancell = cancellwin.show();
                    if (!cancell) {
                        return;
                    }
                }
                //Выбор магазина
                String shopendx = new frmShopNum(frmLogoIn, frmMain.this, false, true).Show(-1);
                if (shopendx == null) {
                    return;
                }
                //определение кода магазина
                int curShop = -1;
                try {
                    // curShop is positive only when the chosen shop list is exactly the current
                    // shop.
                    rs = conn.QueryAsk("SELECT sf_get_cur_id_shop() FROM (select 1) as a WHERE " + shopendx + "::text[]=ARRAY[sf_get_cur_id_shop()::text]::text[]");
                    if (rs.next()) {
                        curShop = rs.getInt(1);
                    }
                } catch (SQLException ex) {
                    return;
                }
                int storendx = -2;
                // Operations other than 24 ask for one store when posting for this shop.
                if (curShop > 0 && localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) != 24) {
                    storendx = new frmInStoreNum(frmLogoIn, frmMain.this, curShop, true, "Выберите склад").Show();
                    //если отменил
                    if (storendx == -2) {
                        return;
                    }
                }
                int targetstorendx = -2;
                //при перемещении выбираем склад-источник и целевой склад
                if (curShop > 0 && localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 24) {
                    // Operation 24 asks for the source store and then the target store. They must
                    // differ, and a target named "Для возврата" also needs a planned return date.
                    frmInStoreNum fis = new frmInStoreNum(frmLogoIn, frmMain.this, curShop, true, "Выберите склад, откуда происходит перемещение");
                    storendx = fis.Show();
                    //если отменил
                    if (storendx == -2) {
                        return;
                    }
                    frmInStoreNum fis2 = new frmInStoreNum(frmLogoIn, frmMain.this, curShop, true, "Выберите склад, куда происходит перемещение");
                    targetstorendx = fis2.Show();
                    //если отменил
                    if (targetstorendx == -2) {
                        return;
                    }
                    if (storendx == targetstorendx) {
                        JOptionPane.showMessageDialog(null, "Необходимо выбрать 2 разных склада", "Ошибка", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    //проверка склада
                    if (fis2.GetName().equals("Для возврата") && localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 24) {
                        if (!new frmChooseDateIncome(frmLogoIn, "Дата планируемого возврата", 3, 8).show()) {
                            return;
                        }

                    }
                }
                // The stock check runs only for this shop and outside the lock modes. Warnings may
                // be accepted, and an exception stops posting.
                if (!bOperationChange && !bOperationFromUpDisable && curShop > 0) {
                    //Проверка на количество
                    try {
                        String tmp_str = "SELECT * FROM uaction.gf_manager_do_act_check_minus(false,'" + iDeskNum + "'," + localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) + ",'" + storendx + "')";
                        conn.ExecAsk(tmp_str);
                        String mess = conn.getWarninig();
                        //Если есть конфликт
                        if (mess.length() > 0) {
                            JTextArea warningText = new JTextArea(mess.replaceAll("\\\\n", "\n") + "\n" + "Продолжить?");
                            JScrollPane scrollPane = new JScrollPane(warningText);
                            warningText.setLineWrap(true);
                            warningText.setEditable(false);
                            warningText.setWrapStyleWord(true);
                            scrollPane.setPreferredSize(new Dimension(500, 150));
                            if (JOptionPane.showConfirmDialog(null, scrollPane, "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                return;
                            }
                        }
                    } catch (SQLException ex) {
                        String mess = ex.getMessage();
                        JTextArea warningText = new JTextArea(mess.replaceAll("\\\\n", "\n"));
                        JScrollPane scrollPane = new JScrollPane(warningText);
                        warningText.setLineWrap(true);
                        warningText.setEditable(false);
                        warningText.setWrapStyleWord(true);
                        scrollPane.setPreferredSize(new Dimension(500, 150));
                        JOptionPane.showMessageDialog(null, scrollPane, "Ошибка", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                //Проверка закупочных цен
                if (!bOperationChange && !bOperationFromUpDisable) {
                    // The purchase price check reports through an exception. Its message is shown
                    // from the tenth character, and the user may continue.
                    try {
                        String tmp_str = "SELECT * FROM uaction.gf_manager_do_act_check_purcprice(false,'" + iDeskNum + "'," + localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) + ")";
                        conn.ExecAsk(tmp_str);
                    } catch (SQLException ex) {
                        //Если есть конфликт
                        JTextArea warningText = new JTextArea(ex.getMessage().substring(9).replaceAll("\\\\n", "\n") + "\n" + "Продолжить?");
                        JScrollPane scrollPane = new JScrollPane(warningText);
                        warningText.setLineWrap(true);
                        warningText.setEditable(false);
                        warningText.setWrapStyleWord(true);
                        scrollPane.setPreferredSize(new Dimension(500, 150));
                        if (JOptionPane.showConfirmDialog(null, scrollPane, "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                            return;
                        }
                    }
                }
                // Supplier check as in delayed posting, with cancellreason carrying the chosen
                // specification.
                if (!bOperationChange && !bOperationFromUpDisable) {
                    try {
                        String tmp_str = "SELECT * FROM uaction.gf_manager_do_act_check_sup('" + iDeskNum + "'," + localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) + "," + cancellreason + ")";
                        conn.ExecAsk(tmp_str);
                        String mess = conn.getWarninig();
                        //Если есть конфликт
                        if (mess.length() > 0) {
                            JTextArea warningText = new JTextArea(mess.replaceAll("\\\\n", "\n") + "\n" + "Продолжить?");
                            JScrollPane scrollPane = new JScrollPane(warningText);
                            warningText.setLineWrap(true);
                            warningText.setEditable(false);
                            warningText.setWrapStyleWord(true);
                            scrollPane.setPreferredSize(new Dimension(500, 150));
                            if (JOptionPane.showConfirmDialog(null, scrollPane, "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                return;
                            }
                        }
                    } catch (SQLException ex) {
                        String mess = ex.getMessage();
                        JTextArea warningText = new JTextArea(mess.replaceAll("\\\\n", "\n"));
                        JScrollPane scrollPane = new JScrollPane(warningText);
                        warningText.setLineWrap(true);
                        warningText.setEditable(false);
                        warningText.setWrapStyleWord(true);
                        scrollPane.setPreferredSize(new Dimension(500, 150));
                        JOptionPane.showMessageDialog(null, scrollPane, "Ошибка", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                try {
                    // Change mode only updates purchase prices of the posted operation idtranz;
                    // otherwise a new document is created with the same arguments as the delayed
                    // save, minus the activation time.
                    if (!bOperationChange) {
                        String tmp_str = "SELECT * FROM uaction.gf_manager_do_act_create(" + iDeskNum + "," + shopendx
                                + "," + iUserNum + ",'" + IName.getText2() + "','" + Spinner.getValue() + "','" + localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) + "','" + art + "','" + val + "'," + storendx + "," + targetstorendx + ")";
                        conn.ExecAsk(tmp_str);
                        // Operation 23 creates an order, so its success text differs.
                        if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) != 23) {
                            JOptionPane.showMessageDialog(null, "Накладная проведена успешно.", "Ок", JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            JOptionPane.showMessageDialog(null, "Заказ создан успешно.", "Ок", JOptionPane.INFORMATION_MESSAGE);
                        }
                    } else {
                        String tmp_str = "SELECT * FROM uaction.gf_manager_do_act_change_purcprice(" + iDeskNum + "," + shopendx + "," + iUserNum + "," + idtranz + ");";
                        conn.ExecAsk(tmp_str);
                        JOptionPane.showMessageDialog(null, "Закупочные цены изменены успешно.", "Ок", JOptionPane.INFORMATION_MESSAGE);
                    }
                    // After success the lock flags and fields are cleared. The type and subtype
                    // stay, so the next document can start with the same operation.
                    IName.setText("");
                    IName.setEditable(true);
                    ISNT.setText("");
                    IOrderNum.setText("");
                    Spinner.setValue(new java.util.Date());
                    bOperationChange = false;
                    bOperationFromUpDisable = false;
                    if (IFrom.getItemCount() > 0) {
                        IFrom.setSelectedIndex(0);
                    }
                    if (IWho.getItemCount() > 0) {
                        IWho.setSelectedIndex(0);
                    }
                    if (IMake.getItemCount() > 0) {
                        IMake.setSelectedIndex(0);
                    }
                    //обновляем ПИ
                    if (pInv.isVisible()) {
                        piget_list_frm_grp();
                    }
                    if (pMake.isVisible()) {
                        pmake_list_frm_grp();
                    }
                    if (pMain.isVisible()) {
                        get_list_frm_grp();
                        refresh_bill();
                    }
                    //если включен режим авто номеров
                    if (IType.getSelectedIndex() == 1 && ISybType.getSelectedIndex() == 1 && localConf.bConf[45].equals("1")) {
                        //запрещаем изм номер
                        IName.setEditable(false);
                        IName.setText(get_outnum(13));
                    }
                    //если включен режим авто номеров
                    if (IType.getSelectedIndex() == 1 && ISybType.getSelectedIndex() == 2 && localConf.bConf[118].equals("1")) {
                        //запрещаем изм номер
                        IName.setEditable(false);
                        IName.setText(get_outnum(14));
                    }
                    //если включен режим авто номеров
                    if (IType.getSelectedIndex() == 2 && ISybType.getSelectedIndex() == 2 && localConf.bConf[62].equals("1")) {
                        //запрещаем изм номер
                        IName.setEditable(false);
                        IName.setText(get_outnum(17));
                    }
                    //если включен режим авто номеров
                    if (IType.getSelectedIndex() == 2 && ISybType.getSelectedIndex() == 4 && localConf.bConf[136].equals("1")) {
                        //запрещаем изм номер
                        IName.setEditable(false);
                        IName.setText(get_outnum(23));
                    }
                    //вывод последней проведенной
                    bShowLast = true;
                    // bShowLast was just set to true, so the report popup now offers the document
                    // just posted.
                    drowcount();
                    //и меняем тип
                    if (null != jpopupreport) {
                        jpopupreport.settype(localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()), bShowLast);
                    }

                } catch (SQLException ex) {
                    //Обрезаем от ГДЕ
                    String mess = ex.getMessage();
                    // Text from "Где" onward is dropped before display; the log still gets the
                    // whole message.
                    if (mess.indexOf("Где") != -1) {
                        mess = mess.substring(0, mess.indexOf("Где"));
                    }
                    JOptionPane.showMessageDialog(null, mess, "Ошибка", JOptionPane.ERROR_MESSAGE);
                    log.writeOp(ex.getMessage());
                }
            }
        });
        // Stores the document in the saved list without posting: null shop, activation time and
        // stores, and no checks beyond the counterpart.
        menuInvSave.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                long val = 0L;
                int art = 0;
                switch (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal())) {
                    case 10: {
                        // Index 0 is accepted, so a blank supplier choice sends -1 from
                        // imasSupplier[0].
                        if (IFrom.getSelectedIndex() >= 0) {
                            val = imasSupplier[IFrom.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо завести поставщика", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    }
                    case 11: {
                        if (IWho.getSelectedIndex() >= 0) {
                            art = (int) imasStore[IWho.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо завести склад", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    }
                    case 13: {
                        if (IWho.getSelectedIndex() >= 0) {
                            art = (int) imasStore[IWho.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо завести склад", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    }
                    case 14: {
                        if (IFrom.getSelectedIndex() >= 0) {
                            val = imasSupplier[IFrom.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо завести поставщика", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    }
                    case 22: {
                        if (IMake.getSelectedIndex() > 0) {
                            art = (int) imasMake[IMake.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо выбрать рецепт", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    }
                    case 23: {
                        if (IFrom.getSelectedIndex() >= 0) {
                            val = imasSupplier[IFrom.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо завести поставщика", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    }

                }
                try {
                    // Argument order matches the delayed save, with null in place of the shop list
                    // and the activation time.
                    conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_line_save("
                            + iDeskNum + ",null," + iUserNum + ",null,'" + IName.getText2() + "','" + Spinner.getValue() + "','" + localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) + "','" + art + "','" + val + "',null,null)");
                    JOptionPane.showMessageDialog(null, "Накладная сохранена успешно.", "", JOptionPane.INFORMATION_MESSAGE);
                    //Чистим
                    IName.setText("");
                    ISNT.setText("");
                    IOrderNum.setText("");
                    Spinner.setValue(new java.util.Date());
                    //Обновляем бланк       
                    refresh_bill();
                    IType.setSelectedIndex(0);
                    ISybType.setSelectedIndex(0);
                    if (IFrom.getItemCount() > 0) {
                        IFrom.setSelectedIndex(0);
                    }
                    if (IWho.getItemCount() > 0) {
                        IWho.setSelectedIndex(0);
                    }
                    if (IMake.getItemCount() > 0) {
                        IMake.setSelectedIndex(0);
                    }
                } catch (SQLException ex) {
                    JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                    log.writeOp(ex.getMessage());
                }
            }
        });
//Удаление накладной
        menuInvClear.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                //вопросы
                if (JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите удалить накладную?", "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }
                try {
                    // Removes every line and setting of this desk's document on the server.
                    conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_del_all('" + iDeskNum + "')");
                    //Чистим
                    IName.setText("");
                    ISNT.setText("");
                    IOrderNum.setText("");
                    Spinner.setValue(new java.util.Date());
                    bOperationChange = false;
                    bOperationFromUpDisable = false;
                    //Обновляем бланк
                    refresh_bill();
                    IType.setSelectedIndex(0);
                    ISybType.setSelectedIndex(0);
                    if (IFrom.getItemCount() > 0) {
                        IFrom.setSelectedIndex(0);
                    }
                    if (IWho.getItemCount() > 0) {
                        IWho.setSelectedIndex(0);
                    }
                    if (IMake.getItemCount() > 0) {
                        IMake.setSelectedIndex(0);
                    }
                } catch (SQLException ex) {
                    JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                    log.writeOp(ex.getMessage());
                }
            }
        });

        menuInvCheck.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Stays 0 if the query finds no current shop.
                int curShop = 0;
                try {
                    rs = conn.QueryAsk("SELECT sf_get_cur_id_shop();");
                    if (rs.next()) {
                        curShop = rs.getInt(1);
                    }
                    int iNum = (new frmInStoreNum(frmLogoIn, frmMain.this, curShop, true, "Выберите склад")).Show();
                    //если отменил
                    if (iNum == -2) {
                        return;
                    }
                    // Check-only mode (true). A shortage raises an exception whose message is
                    // shown without its first six characters.
                    conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_check_minus(true,'" + iDeskNum + "'," + localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) + "," + iNum + ")");
                    JOptionPane.showMessageDialog(null, "Необходимое количество товара присутствует в системе.", "Ok", JOptionPane.PLAIN_MESSAGE);
                } catch (SQLException ex) {
                    JOptionPane.showMessageDialog(null, ex.getMessage().substring(6), "Ошибка", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        menuPurcPriceCheck.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Check-only mode. Any deviation arrives as an exception whose text, from the
                    // tenth character and without "Продолжить?", is shown as a warning.
                    conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_check_purcprice(true,'" + iDeskNum + "'," + localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) + ")");
                    JOptionPane.showMessageDialog(null, "Цены удовлетваряют максимальному отклонению.", "Ok", JOptionPane.PLAIN_MESSAGE);
                } catch (SQLException ex) {
                    //Если есть конфликт
                    JTextArea warningText = new JTextArea(ex.getMessage().substring(9).replaceAll("\\\\n", "\n").replace("Продолжить?", ""));
                    JScrollPane scrollPane = new JScrollPane(warningText);
                    warningText.setLineWrap(true);
                    warningText.setEditable(false);
                    warningText.setWrapStyleWord(true);
                    scrollPane.setPreferredSize(new Dimension(500, 150));
                    JOptionPane.showMessageDialog(null, scrollPane, "Предупреждение", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
        menuInvReprice.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Applies the loaded price changes to the desk's document. The view is then
                    // switched to operation 15 through GetTypeFromIdOp and GetSybTypeFromIdOp,
                    // with the local flag forced to true.
                    conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_list_price_apply('" + iDeskNum + "');");
                    //Чистим
                    IName.setText("");
                    IName.setEditable(true);
                    ISNT.setText("");
                    IOrderNum.setText("");
                    Spinner.setValue(new java.util.Date());
                    bOperationChange = false;
                    bOperationFromUpDisable = false;
                    IType.setSelectedIndex(localfunc.GetTypeFromIdOp(15));
                    ISybType.setSelectedIndex(localfunc.GetSybTypeFromIdOp(15, true));
                    refresh_bill();
                } catch (SQLException ex) {
                    //Если есть конфликт
                    JTextArea warningText = new JTextArea(localfunc.sErrorDBShowText(ex.getMessage()));
                    JScrollPane scrollPane = new JScrollPane(warningText);
                    warningText.setLineWrap(true);
                    warningText.setEditable(false);
                    warningText.setWrapStyleWord(true);
                    scrollPane.setPreferredSize(new Dimension(500, 150));
                    JOptionPane.showMessageDialog(null, scrollPane, "Предупреждение", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
        menuFileExit.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Mode 2 closes without asking and leaves the process running; other modes
                // confirm, and only mode 0 ends the program.
                if (frmLogoIn.Type == 2) {
                    // The header is saved first so vLoadTitle can restore it next time.
                    vSaveTitle();
                    dispose();
                    return;
                }
                if (JOptionPane.showConfirmDialog(null, "Закончить работу с программой 'Менеджер магазина'", "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }
                vSaveTitle();
                dispose();
                if (frmLogoIn.Type == 0) {
                    System.exit(0);
                }
            }
        });
//Редактирование справочников
//Справочник каталог
        menuFileEList.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // The product list needs at least one group; with none, the user is offered the
                // group editor and the trees are rebuilt.
                if (TreeGroup.getChildCount() > 0) {
                    String supplier = "NULL";
                    if (IFrom.getSelectedIndex() > 0 && IType.getSelectedIndex() == 0 && ISybType.getSelectedIndex() == 0) {
                        supplier = "'" + String.valueOf(imasSupplier[IFrom.getSelectedIndex()]) + "'";
                    }
                    // The supplier argument follows the same type 0, subtype 0 rule as adding
                    // lines.
                    new frmList(frmLogoIn, frmMain.this, IFind, false, supplier);
                    //Если ПИ то специально
                    if (IType.getSelectedIndex() == 2 && ISybType.getSelectedIndex() > 0) {
                        //Обновляем списки
                        piget_list_frm_grp();
                        //Обновляем бланк
                        refresh_bill();

                    } else {
                        get_list_frm_grp();
                        //Обновляем бланк
                        refresh_bill();
                    }
                } else {
                    if (JOptionPane.showConfirmDialog(null, "Необходимо завести хотя бы одну группу. Сделать это сейчас?", "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                        return;
                    }

                    new frmGroup(frmLogoIn, frmMain.this, false);
                    //Перерисовка от изменений

                    refreshing = true;
                    // The rebuild is wrapped in refreshing so tree events do not overwrite the
                    // saved folder ids.
                    myJTreeGroup.refresh_grp(false, conn, log, loadini, TreeGroup, TreeGrouppi, curID, picurID);
                    refreshing = false;
                }
            }
        });
//Справочник складов
        menuFileEStore.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmStore(frmLogoIn, frmMain.this, false);
                // Reloads stores so IWho and imasStore reflect edits.
                vLoadStoreList();
            }
        });
//Справочник цех
        menuFileEMake.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmMake(frmLogoIn, frmMain.this, false);
                // Reloads recipes and then the production tables, which depend on the selected
                // recipe.
                vLoadMakeList();
                //Обновляем списки          
                pmake_list_frm_grp();
            }
        });
//Справочник причин отказа
        menuFileECancelReason.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmCencelReason(frmLogoIn, frmMain.this, false);
            }
        });
//Справочник поставщиков
        menuFileESupplier.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmSupplier(frmLogoIn, frmMain.this, false);
                // Reloads suppliers so IFrom and imasSupplier stay parallel.
                vLoadSupplersList();
            }
        });
        //Справочник налогов
        menuFileETax.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmTax(frmLogoIn, frmMain.this, false);
                //обновляем список налогов
                updatetaxlist();
            }
        });
//Справочник секции
        menuFileESection.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmSection(frmLogoIn, frmMain.this, false);
            }
        });
//Справочник групп
        menuFileEGroup.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmGroup(frmLogoIn, frmMain.this, false);
                //Перерисовка от изменений

                refreshing = true;
                myJTreeGroup.refresh_grp(false, conn, log, loadini, TreeGroup, TreeGrouppi, curID, picurID);
                refreshing = false;

            }
        });
//КАФЕ КЛАВИШИ
        menuFileECafeKeys.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmCafeKeys(frmLogoIn, frmMain.this, false);
            }
        });
//скидки
        menuFileEDiscount.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmDiscount(frmLogoIn, frmMain.this, false);
            }
        });
//картинки
        menuFileEImages.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmImages(frmLogoIn, frmMain.this, false);
            }
        });
        menuFileEPaymentList.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmPaymentList(frmLogoIn, frmMain.this, false);
            }
        });
        menureportstatus.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // A negative shop choice cancels; the store chooser is called with false, unlike
                // the posting path.
                int iNum = (new frmShopNum(frmLogoIn, frmMain.this, false, true)).ShowOne(-1);
                if (iNum < 0) {
                    return;
                }
                // -2 from the chooser means cancel.
                int iInStore = -2;
                //выбор склада
                iInStore = (new frmInStoreNum(frmLogoIn, frmMain.this, iNum, false, "Выберите склад")).Show();
                //если отменил
                if (iInStore == -2) {
                    return;
                }
                new frmStatus(iNum, frmLogoIn, frmMain.this, IFind, iInStore);
            }
        });
        menureportinvoice.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmInvoice(frmLogoIn, frmMain.this);
            }
        });
//отчет по авто загрузкам
        menudataoutlog.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmAutoOrderReports(frmLogoIn, frmMain.this, false);
            }
        });
        menureportweb.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new myBrowser(frmLogoIn);
            }
        });
        menuHelpAbout.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                JOptionPane.showMessageDialog(null, new frmAbout(), "О программе", JOptionPane.PLAIN_MESSAGE);
            }
        });
//Загрузка из СДО
        menuTSDLoad.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Terminal data is loaded with the flag true except for operations 16 and 17,
                // which use false.
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) != 16
                        && localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) != 17) {
                    new myTSDLoader(frmLogoIn, frmMain.this, true);
                } else {
                    new myTSDLoader(frmLogoIn, frmMain.this, false);
                }
            }
        });
//Загрузка цен из Excel
        menuExcelPrice.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Loading replaces the current document, so it asks first.
                if (JOptionPane.showConfirmDialog(null, "Текущая накладная будет потеряна. Продолжить?", "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }
                try {
                    // After the price load, the inventory list or the catalog is reloaded, by the
                    // same type 2, subtype above 0 rule as the product list editor.
                    filein.LoadExcelPrice(frmMain.this, conn, iDeskNum, localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()));

                    //Если ПИ то специально
                    if (IType.getSelectedIndex() == 2 && ISybType.getSelectedIndex() > 0) {
                        //Обновляем списки
                        piget_list_frm_grp();
                        //Обновляем бланк
                        refresh_bill();

                    } else {
                        get_list_frm_grp();
                        //Обновляем бланк
                        refresh_bill();
                    }
                    JOptionPane.showMessageDialog(null, "Загрузка выполнена успешно.", "Выполнено", JOptionPane.PLAIN_MESSAGE);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        });
        //Загрузка количества из Excel
        menuExcelCount.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Same confirmation and reload as the price import, for quantities.
                if (JOptionPane.showConfirmDialog(null, "Текущая накладная будет потеряна. Продолжить?", "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }
                try {
                    filein.LoadExcelCount(frmMain.this, conn, iDeskNum, localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()));

                    //Если ПИ то специально
                    if (IType.getSelectedIndex() == 2 && ISybType.getSelectedIndex() > 0) {
                        //Обновляем списки
                        piget_list_frm_grp();
                        //Обновляем бланк
                        refresh_bill();

                    } else {
                        get_list_frm_grp();
                        //Обновляем бланк
                        refresh_bill();
                    }
                    JOptionPane.showMessageDialog(null, "Загрузка выполнена успешно.", "Выполнено", JOptionPane.PLAIN_MESSAGE);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        });
//Выгрузка для СДО
        menuTSDOut.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    // The success message appears only if no exception was thrown; errors go to
                    // the stack trace only.
                    fileout.CreateForDataMobile(frmMain.this, conn);
                    JOptionPane.showMessageDialog(null, "Выгрука выполнена успешно.", "Выполнено", JOptionPane.PLAIN_MESSAGE);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        });
//Выгрузка для СДО (android)
        menuTSDOut_android.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    fileout.CreateForDataMobile_android(frmMain.this, conn);

                    JOptionPane.showMessageDialog(null, "Выгрука выполнена успешно.", "Выполнено", JOptionPane.PLAIN_MESSAGE);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        });
//Очистка
        menuTSDDel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Runs the terminal cleanup with this window and the false flag.
                myTSDLoader.myTSDLoaderDelClean(frmLogoIn, frmMain.this, false);
            }
        });
        menuLoadMsg.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmInputMsg(frmLogoIn, frmMain.this, false);
            }

        });
        menuLoadMsgPrice.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmIncomeMsgPrice(frmLogoIn, frmMain.this);
            }
        });
        //Инвентаризация
        menuInvStart.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Records the inventory start time. Server errors are shown from just after
                    // the first ':', so "ERROR: text" becomes " text".
                    conn.ExecAsk("SELECT uaction.gf_manager_do_start_inv(null)");
                    JOptionPane.showMessageDialog(null, "Время начала инвентаризации зарегестрировано.", "Выполнено", JOptionPane.PLAIN_MESSAGE);
                } catch (SQLException ex) {
                    JOptionPane.showMessageDialog(null, ex.getMessage().substring(ex.getMessage().indexOf(':') + 1, ex.getMessage().length()), "Предупреждение", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
        //Блокировка товара на продажу

        menuInvBlock1.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    // An empty numeric array blocks all goods for sale.
                    conn.ExecAsk("SELECT uaction.gf_manager_do_setblock_inv(ARRAY[]::numeric[])");
                    JOptionPane.showMessageDialog(null, "Товар заблокирован на продажу.", "Выполнено", JOptionPane.PLAIN_MESSAGE);
                } catch (SQLException ex) {
                    JOptionPane.showMessageDialog(null, ex.getMessage().substring(ex.getMessage().indexOf(':') + 1, ex.getMessage().length()), "Предупреждение", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
        //Блокировка выбранного товара на продажу
        menuInvBlock2.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                //получаем список
                try {
                    myChooseList chl = new myChooseList(frmLogoIn, true);
                    // The chooser is built from the ids already blocked. An empty result cancels,
                    // and otherwise it is put into the SQL call as is.
                    String list = chl.getlist("SELECT unnest(id_list) FROM gd_inv_block");
                    if (list.length() == 0) {
                        return;
                    }
                    conn.ExecAsk("SELECT uaction.gf_manager_do_setblock_inv(" + list + ")");
                    JOptionPane.showMessageDialog(null, "Товар заблокирован на продажу.", "Выполнено", JOptionPane.PLAIN_MESSAGE);
                } catch (SQLException ex) {
                    JOptionPane.showMessageDialog(null, ex.getMessage().substring(ex.getMessage().indexOf(':') + 1, ex.getMessage().length()), "Предупреждение", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
        //разблокировка товара на продажу
        menuInvUnblock.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    // null lifts the block.
                    conn.ExecAsk("SELECT uaction.gf_manager_do_setblock_inv(null)");
                    JOptionPane.showMessageDialog(null, "Товар раззаблокирован на продажу.", "Выполнено", JOptionPane.PLAIN_MESSAGE);
                } catch (SQLException ex) {
                    JOptionPane.showMessageDialog(null, ex.getMessage().substring(ex.getMessage().indexOf(':') + 1, ex.getMessage().length()), "Предупреждение", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
        menuInvStop.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Cancels the inventory; errors are shown from just after the first ':'.
                    conn.ExecAsk("SELECT uaction.gf_manager_do_stop_inv()");
                    JOptionPane.showMessageDialog(null, "Инвентаризация отменена.", "Выполнено", JOptionPane.PLAIN_MESSAGE);
                } catch (SQLException ex) {
                    JOptionPane.showMessageDialog(null, ex.getMessage().substring(ex.getMessage().indexOf(':') + 1, ex.getMessage().length()), "Предупреждение", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
        // Close requests arrive only here, because the default close operation is
        // DO_NOTHING_ON_CLOSE.
        this.addWindowListener(new WindowListener() {

            @Override
            public void windowActivated(WindowEvent we) {
            }

            @Override
            public void windowClosed(WindowEvent we) {
            }

            @Override
            public void windowClosing(WindowEvent we) {
                // Same rules as the exit menu: mode 2 closes silently, other modes confirm, and
                // only mode 0 exits the JVM.
                if (frmLogoIn.Type == 2) {
                    vSaveTitle();
                    dispose();
                    return;
                }
                if (JOptionPane.showConfirmDialog(null, "Закончить работу с программой 'Менеджер магазина'", "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }
                vSaveTitle();
                dispose();
                if (frmLogoIn.Type == 0) {
                    System.exit(0);
                }
            }

            @Override
            public void windowDeactivated(WindowEvent we) {
            }

            @Override
            public void windowDeiconified(WindowEvent we) {
            }

            @Override
            public void windowIconified(WindowEvent we) {
            }

            @Override
            public void windowOpened(WindowEvent we) {
            }
        });


        // Id arrays must exist before vLoadTitle, which selects combo items by matching saved ids
        // against them.
        vLoadMakeList();
        vLoadStoreList();
        vLoadSupplersList();
        // Builds the row popups, which need localConf for the optional DataMatrix item.
        updatetaxlist();
        vLoadTitle();

        // Shows the lines restored with the header, and updates the lock state of the controls.
        refresh_bill();
        refreshing = true;
        // The first rebuild (true) fills both trees; refreshing keeps its events from changing
        // curID and picurID.
        myJTreeGroup.refresh_grp(true, conn, log, loadini, TreeGroup, TreeGrouppi, curID, picurID);
        refreshing = false;
        TreeGroup.start();

        //Обновляем списки
        pmake_list_frm_grp();
        piget_list_frm_grp();

        this.setVisible(true);
    }

    /**
     * Reloads the catalog for the selected folder and search text. It is skipped in the lock modes
     * and while the tree has no groups. The current selection is saved to Artsel and Rowsel before
     * the rows are removed.
     */
    private void get_list_frm_grp() {
        String strSupp = "null";
        if (bOperationChange || bOperationFromUpDisable) {
            return;
        }
        if (TreeGroup.getChildCount() == 0) {
            return;
        }
        if (LTable.getSelectedRow() != -1) {
            Artsel = func.StrToInt(model.getValueAt(LTable.getRowSorter()
                    .convertRowIndexToModel(LTable.getSelectedRow()), 0)
                    .toString());
            Rowsel = LTable.getRowSorter().convertRowIndexToModel(LTable
                    .getSelectedRow());
        }
        LTable.clearSelection();
        // Rows are removed one at a time from the top until the model is empty.
        while (model.getRowCount() > 0) {
            model.removeRow(0);
        }
        try {
            // operations 10 and 23 are filtered by the selected supplier
        	if ((localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10)
                    || (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType
							.getSelectedIndex(), ShopNum.hasLocal()) == 23)) {
        		// Operations 10 and 23 send the chosen supplier id as text. Index 0 sends '-1';
        		// every other operation sends null.
        		if (IFrom.getSelectedIndex() >= 0) {
        			strSupp = "'" + String.valueOf(imasSupplier[IFrom.getSelectedIndex()]) + "'";
        		}
        	}
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Single quotes in the search text are doubled so the text stays inside its SQL
            // literal.
            rs = conn.QueryAsk("SELECT * FROM uaction.gf_manager_get_list_for_invoce('" + localfunc
                    .get_path(TreeGroup.getCurPath()) + "','" + String.valueOf(IFind
                    .getText()).replace("'", "''") + "'," + IFind.getConf() + ",true," + strSupp + ")");
            while (rs.next()) {
                // Names get two leading spaces, matching the other tables.
                model.addRow(new Object[]{rs.getLong(1), "  " + rs.getString(2)});
            }
        } catch (SQLException ex) {
            log.writeErr(ex.getMessage());
        } finally {
            // The wait cursor is reset even when the query fails.
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Fills both production tables from the desk's lines joined with the selected recipe's lines.
     * The replacement list in column 3 gathers recipe articles with the same num and sign that are
     * not yet on the desk. The unit comes from addinfo 6, or "шт." when none is set. Skipped in
     * the lock modes.
     */
    private void pmake_list_frm_grp() {
        String strSql = "";
        if (bOperationChange || bOperationFromUpDisable) {
            return;
        }
        pmakeTable.clearSelection();
        pmakeTable2.clearSelection();
        while (pmakemodel.getRowCount() > 0) {
            pmakemodel.removeRow(0);
        }
        while (pmakemodel2.getRowCount() > 0) {
            pmakemodel2.removeRow(0);
        }
        // With no recipe chosen, both tables stay empty.
        if (IMake.getSelectedIndex() == 0) return;
        try {
            strSql = "select a.id, a.title, a.ct, a.count, " +
                    "CASE WHEN ARRAY_TO_STRING(b.l,',') IS NULL THEN '' ELSE ARRAY_TO_STRING(b.l,',') END, value FROM " +
                    "(SELECT gd_list.id, gd_list.title, abs(gd_manager_list.count) as ct, " +
                    "        gd_manager_list.count, gd_make_list.id_make, gd_make_list.num, " +
                    "        CASE WHEN l.value IS NULL THEN 'шт.' ELSE l.value END, " +
                    "        CASE WHEN gd_manager_list.count = 0 THEN 1 ELSE sign(gd_manager_list.count) END as sg " +
                    "FROM uaction.gd_manager_list  LEFT JOIN (SELECT id_make,num,id_list FROM gd_make_list " +
                    "WHERE id_make=" + iMakeNum + ") as gd_make_list ON gd_manager_list.id_list=gd_make_list.id_list, " +
                    " gf_get_list() AS gd_list LEFT JOIN (SELECT id_list, value " +
                    "FROM gd_list_addinfo WHERE id_addinfo=6) as l ON l.id_list=gd_list.id " +
                    "WHERE gd_list.id=gd_manager_list.id_list AND id_desk=" + iDeskNum + ") as a " +
                    "LEFT JOIN (SELECT id_make,num, array_agg(id_list) as l, " +
                    "              CASE WHEN gd_make_list.count = 0 THEN 1 ELSE sign(gd_make_list.count) END as sg " +
                    "             FROM gd_make_list WHERE id_make=" + iMakeNum + " AND " +
                    "             id_list NOT IN (SELECT id_list FROM uaction.gd_manager_list WHERE id_desk=" + iDeskNum + ")" +
                    "             GROUP BY id_make, num, sg) as b " +
                    "ON a.id_make=b.id_make AND a.num=b.num AND a.sg=b.sg " +
                    "ORDER BY sign(a.ct), a.num";

            rs = conn.QueryAsk(strSql);

            while (rs.next()) {
                // Lines with positive count are outputs and go to the upper table; zero or
                // negative lines are ingredients and go to the lower one, both shown as absolute
                // amounts.
                if (rs.getLong(4) > 0) {
                    pmakemodel.addRow(new Object[]{rs.getLong(1), "  " + rs.getString(2), rs.getString(6), rs.getString(5), rs.getLong(3)});
                } else {
                    pmakemodel2.addRow(new Object[]{rs.getLong(1), "  " + rs.getString(2), rs.getString(6), rs.getString(5), rs.getLong(3)});
                }
            }
        } catch (SQLException ex) {
            log.writeErr(ex.getMessage());
        }
    }

    /**
     * Reloads the inventory list for the selected folder and search text, using the _instore
     * variant when a store is picked. The difference filter is appended as a WHERE clause. The
     * selection is saved into the same Artsel and Rowsel fields the catalog uses.
     */
    public void piget_list_frm_grp() {
        String strSql = "";
        int ipi = 0;
        if (bOperationChange || bOperationFromUpDisable) {
            return;
        }
        if (piTable.getSelectedRow() != -1) {
            Artsel = func.StrToInt(pimodel.getValueAt(piTable.getRowSorter()
                    .convertRowIndexToModel(piTable.getSelectedRow()), 0)
                    .toString());
            Rowsel = piTable.getRowSorter().convertRowIndexToModel(piTable
                    .getSelectedRow());
        }

        piTable.clearSelection();
        while (pimodel.getRowCount() > 0) {
            pimodel.removeRow(0);
        }
        strSql = "";
        if (cball.isSelected()) {
            // Rows are kept when the entered count is set, non-empty and different from the book
            // count.
            strSql = " WHERE newcount_o IS NOT NULL AND newcount_o!=count_o AND newcount_o!=''";
        }
        if (bInStore) {
            strSql = "SELECT * FROM uaction.gf_manager_get_act_list_for_edit_instore('" + iDeskNum + "','" + localfunc.
                    get_path(TreeGrouppi.getCurPath()) + "','" + String.valueOf(piEFind.getText()).replace("'", "''") + "'," + piEFind.getConf() + "," + iInStore + ") " + strSql;
        } else {
            strSql = "SELECT * FROM uaction.gf_manager_get_act_list_for_edit('" + iDeskNum + "','" + localfunc.
                    get_path(TreeGrouppi.getCurPath()) + "','" + String.valueOf(piEFind.getText()).replace("'", "''") + "'," + piEFind.getConf() + ") " + strSql;
        }
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            rs = conn.QueryAsk(strSql);

            while (rs.next()) {
                // Rows whose column 5 is a single space or whose column 3 is true are skipped.
                if (!rs.getString(5).equals(" ") && !rs.getBoolean(3)) {
                    pimodel.addRow(new Object[]{rs.getLong(1), "  " + rs.getString(2), rs.getString(5), rs.getString(6)});
                    ipi++;
                }
            }
        } catch (SQLException ex) {
            log.writeErr(ex.getMessage());
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }

        // When exactly one row matches, its count cell is selected and focused so the count can be
        // typed at once.
        if (ipi == 1) {
            piTable.setRowSelectionInterval(0, 0);
            piTable.setColumnSelectionInterval(3, 3);
            piTable.requestFocus();
        }
    }


    /**
     * Setting 85 decides the return-from-customer flow. "0" just offers the receipt chooser, "1"
     * also requires at least one line afterwards, and other values open nothing.
     */
    private void vChooseFromListForReturn() {
        if (localConf.bConf[85].equals("0")) {
            new frmChooseInvoceForReturnUser(frmLogoTmp, this);
            refresh_bill();
        }
        if (localConf.bConf[85].equals("1")) {
            //Проверка включена
            new frmChooseInvoceForReturnUser(frmLogoTmp, this);
            refresh_bill();
            if (ITable.getRowCount() == 0) {
                JOptionPane.showMessageDialog(null,
                        "Для возврата товара от клиента необходимо выбрать чек из списка чеков.",
                        "Ошибка", 0);
            }
        }
    }

    /**
     * Refills the subtype list for the chosen type. The local-only items are inserted in the
     * middle, so the same index means different things: without hasLocal, type 2 index 1 is
     * "Производство", while with it index 1 is "Инвентаризация".
     */
    private void vChangeMainView() {
        bShowLast = false;
        if (IType.getSelectedIndex() == 0) {
            ISybType.removeAllItems();
            ISybType.addItem("Поступление");
            ISybType.addItem("Перемещение с др. склада");
            ISybType.addItem("Возврат от покупателя");
        } else if (IType.getSelectedIndex() == 1) {
            ISybType.removeAllItems();
            ISybType.addItem("Списание товара");
            ISybType.addItem("Перемещение на др. склад");
            ISybType.addItem("Возврат поставщику");
            ISybType.addItem("Списание по акции");
            ISybType.addItem("Списание на собственные нужды");
        } else {
            ISybType.removeAllItems();
            ISybType.addItem("Переоценка");
            if (ShopNum.hasLocal()) {
                ISybType.addItem("Инвентаризация");
                ISybType.addItem("Пересортица");
            }
            ISybType.addItem("Производство");
            if (ShopNum.hasLocal()) {
                ISybType.addItem("Заказ");
                ISybType.addItem("Внутреннее перемещение");
            }
        }
    }

    /**
     * Shows the fields, columns and panel for the current type and subtype. It then remembers the
     * operation code, refreshes totals and the report popup, and enables posting from
     * localConf.bOper for that code.
     */
    private void vChangeView()
    {
        bShowLast = false;

        IName.setEditable(true);
        menuInvent.setEnabled(false);

        // Subtype 0 shows the supplier combo and the purchase and sale columns 6 to 14. Columns 1
        // and 2 get their stored widths, so they stay collapsed unless setting 165 is "1".
        if (IType.getSelectedIndex() == 0) { //Приход
            if (ISybType.getSelectedIndex() == 0) {
                LFrom.setText("Поставщик:");
                IFrom.setVisible(true);
                BChooseSup.setVisible(true);
                IWho.setVisible(false);
                IMake.setVisible(false);
                if (!localConf.bConf[242].equals("0")) {
                    LOrderNum.setVisible(true);
                    IOrderNum.setVisible(true);
                    BInputOrderNum.setVisible(true);
                }
                for (int i = 6; i < 15; i++) {
                    vHideColumn(i, false); //колонки
                }
                vHideColumn(1, false);
                vHideColumn(2, false);
            } else if (ISybType.getSelectedIndex() == 1) {
                LFrom.setText("Склад:");
                IFrom.setVisible(false);
                IWho.setVisible(true);
                BChooseSup.setVisible(true);
                if (!localConf.bConf[242].equals("0")) {
                    LOrderNum.setVisible(false);
                    IOrderNum.setVisible(false);
                    BInputOrderNum.setVisible(false);
                }
                for (int i = 6; i < 15; i++) {
                    vHideColumn(i, false); //колонки
                }
                vHideColumn(1, true);
                vHideColumn(2, true);
            } else { //Возврат
                LFrom.setText(" ");
                IFrom.setVisible(false);
                IWho.setVisible(false);
                BChooseSup.setVisible(false);
                IMake.setVisible(false);
                if (!localConf.bConf[242].equals("0")) {
                    LOrderNum.setVisible(false);
                    IOrderNum.setVisible(false);
                    BInputOrderNum.setVisible(false);
                }
                vHideColumn(6, false);
                for (int i = 7; i < 15; i++) {
                    vHideColumn(i, true);
                }

                vHideColumn(1, true);
                vHideColumn(2, true);

                vChooseFromListForReturn();
            }
        } else if (IType.getSelectedIndex() == 1) { //Расход
            // Subtypes 0, 3 and 4 of type 1 need no counterpart and show only the quantity column.
            if (ISybType.getSelectedIndex() == 0 ||
                    ISybType.getSelectedIndex() == 3 ||
                    ISybType.getSelectedIndex() == 4) {
                LFrom.setText(" ");
                IFrom.setVisible(false);
                IWho.setVisible(false);
                BChooseSup.setVisible(false);
                IMake.setVisible(false);
                if (!localConf.bConf[242].equals("0")) {
                    LOrderNum.setVisible(false);
                    IOrderNum.setVisible(false);
                    BInputOrderNum.setVisible(false);
                }
                vHideColumn(6, false);
                for (int i = 7; i < 15; i++) {
                    vHideColumn(i, true);
                }

                vHideColumn(1, true);
                vHideColumn(2, true);
            } else if (ISybType.getSelectedIndex() == 1) {
                LFrom.setText("Склад:");
                IFrom.setVisible(false);
                IWho.setVisible(true);
                BChooseSup.setVisible(true);
                IMake.setVisible(false);
                if (!localConf.bConf[242].equals("0")) {
                    LOrderNum.setVisible(false);
                    IOrderNum.setVisible(false);
                    BInputOrderNum.setVisible(false);
                }
                vHideColumn(6, false);
                if (localConf.bConf[45].equals("1")) {
                    IName.setEditable(false);
                    IName.setText(get_outnum(13));
                }
                for (int i = 7; i < 15; i++) {
                    vHideColumn(i, true);
                }

                vHideColumn(1, true);
                vHideColumn(2, true);

            } else {
                LFrom.setText("Поставщик:");
                IFrom.setVisible(true);
                BChooseSup.setVisible(true);
                IWho.setVisible(false);
                IMake.setVisible(false);
                if (!localConf.bConf[242].equals("0")) {
                    LOrderNum.setVisible(true);
                    IOrderNum.setVisible(true);
                    BInputOrderNum.setVisible(true);
                }
                for (int i = 6; i < 12; i++) {
                    vHideColumn(i, false);
                }

                for (int i = 12; i < 15; i++) {
                    vHideColumn(i, true);
                }

                vHideColumn(1, true);
                vHideColumn(2, true);
                if (localConf.bConf[118].equals("1")) {
                    IName.setEditable(false);
                    IName.setText(get_outnum(14));
                }
            }
        } else if (ISybType.getSelectedIndex() == 0) {
            LFrom.setText(" ");
            IFrom.setVisible(false);
            IWho.setVisible(false);
            IMake.setVisible(false);
            BChooseSup.setVisible(false);
            if (!localConf.bConf[242].equals("0")) {
                LOrderNum.setVisible(false);
                IOrderNum.setVisible(false);
                BInputOrderNum.setVisible(false);
            }
            for (int i = 6; i < 15; i++) {
                vHideColumn(i, true);
            }
            vHideColumn(1, true);
            vHideColumn(2, true);

            vHideColumn(13, false);
        } else if (ISybType.getSelectedIndex() == 1 && ShopNum.hasLocal()) { // Инвентаризация
            LFrom.setText(" ");
            IFrom.setVisible(false);
            IWho.setVisible(false);
            IMake.setVisible(false);
            BChooseSup.setVisible(false);
            menuInvent.setEnabled(true);
            if (!localConf.bConf[242].equals("0")) {
                LOrderNum.setVisible(false);
                IOrderNum.setVisible(false);
                BInputOrderNum.setVisible(false);
            }
        } else if (ISybType.getSelectedIndex() == 1 && !ShopNum.hasLocal()) {
            LFrom.setText("Рецепт:");
            IFrom.setVisible(false);
            IWho.setVisible(false);
            BChooseSup.setVisible(false);
            IMake.setVisible(true);
            if (!localConf.bConf[242].equals("0")) {
                LOrderNum.setVisible(false);
                IOrderNum.setVisible(false);
                BInputOrderNum.setVisible(false);
            }

        } else if (ISybType.getSelectedIndex() == 2) {
            LFrom.setText(" ");
            IFrom.setVisible(false);
            IWho.setVisible(false);
            BChooseSup.setVisible(false);
            IMake.setVisible(false);
            if (localConf.bConf[62].equals("1")) {
                IName.setEditable(false);
                IName.setText(get_outnum(17));
            }
            if (!localConf.bConf[242].equals("0")) {
                LOrderNum.setVisible(false);
                IOrderNum.setVisible(false);
                BInputOrderNum.setVisible(false);
            }
        } else if (ISybType.getSelectedIndex() == 3) {
            LFrom.setText("Рецепт:");
            IFrom.setVisible(false);
            IWho.setVisible(false);
            BChooseSup.setVisible(true);
            IMake.setVisible(true);
            if (!localConf.bConf[242].equals("0")) {
                LOrderNum.setVisible(false);
                IOrderNum.setVisible(false);
                BInputOrderNum.setVisible(false);
            }
        } else if (ISybType.getSelectedIndex() == 4) {
            LFrom.setText("Поставщик:");
            IFrom.setVisible(true);
            IWho.setVisible(false);
            BChooseSup.setVisible(true);
            IMake.setVisible(false);
            if (!localConf.bConf[242].equals("0")) {
                LOrderNum.setVisible(false);
                IOrderNum.setVisible(false);
                BInputOrderNum.setVisible(false);
            }
            if (localConf.bConf[136].equals("1")) {
                IName.setEditable(false);
                IName.setText(get_outnum(23));
            }
            for (int i = 6; i < 15; i++) {
                vHideColumn(i, true);
            }

            vHideColumn(1, true);
            vHideColumn(2, true);

            vHideColumn(6, false);
        } else {
            LFrom.setText(" ");
            IFrom.setVisible(false);
            BChooseSup.setVisible(false);
            IWho.setVisible(false);
            IMake.setVisible(false);
            if (!localConf.bConf[242].equals("0")) {
                LOrderNum.setVisible(false);
                IOrderNum.setVisible(false);
                BInputOrderNum.setVisible(false);
            }
            vHideColumn(6, false);
            for (int i = 7; i < 15; i++) {
                vHideColumn(i, true);
            }

            vHideColumn(1, true);
            vHideColumn(2, true);
        }
        // pick which panel to show for the selected operation
        if (IType.getSelectedIndex() == 2 && ShopNum.hasLocal() &&
            (ISybType.getSelectedIndex() == 1 || ISybType.getSelectedIndex() == 2)) {
            // A list is reloaded only when switching from another panel while the window is
            // visible, which avoids repeated queries on a subtype change within the same panel.
            if ((pMain.isVisible() || pMake.isVisible()) && isVisible()) {
                piget_list_frm_grp();
            }
            pMain.setVisible(false);
            pMake.setVisible(false);
            pInv.setVisible(true);
        } else if (IType.getSelectedIndex() == 2 &&
                   ((ISybType.getSelectedIndex() == 3 && ShopNum.hasLocal()) ||
                   (ISybType.getSelectedIndex() == 1 && !ShopNum.hasLocal()))) {
            if ((pMain.isVisible() || pInv.isVisible()) && isVisible()) {
                pmake_list_frm_grp();
            }
            pMake.setVisible(true);
            pMain.setVisible(false);
            pInv.setVisible(false);
        } else {
            if ((pInv.isVisible() || pMake.isVisible()) && isVisible()) {
                get_list_frm_grp();
            }
            // The document is reloaded only when the operation code changed, since lines and the
            // unit column depend on it.
            if (iLastOp !=  localfunc.GetIDOp(IType.getSelectedIndex(),
                                    ISybType.getSelectedIndex(), ShopNum.hasLocal()))
                refresh_bill();

            pInv.setVisible(false);
            pMain.setVisible(true);
            pMake.setVisible(false);
        }
        // Saved after the check, so the next call compares against this operation.
        iLastOp = localfunc.GetIDOp(IType.getSelectedIndex(),
                                    ISybType.getSelectedIndex(), ShopNum.hasLocal());

        drowcount();
        if (jpopupreport != null) {
            jpopupreport.settype(localfunc.GetIDOp(IType.getSelectedIndex(),
                                    ISybType.getSelectedIndex(), ShopNum.hasLocal()), bShowLast);
        }
        // Posting is allowed per operation by bOper, indexed by the operation code.
        BOk.setEnabled(localConf.bOper[localfunc.GetIDOp(IType.getSelectedIndex(),
                                    ISybType.getSelectedIndex(), ShopNum.hasLocal())]);
        menuInvCreateNow.setEnabled(localConf.bOper[localfunc.GetIDOp(IType.getSelectedIndex(),
                                    ISybType.getSelectedIndex(), ShopNum.hasLocal())]);
        menuInvCreateLater.setEnabled(localConf.bOper[localfunc.GetIDOp(IType.getSelectedIndex(),
                                    ISybType.getSelectedIndex(), ShopNum.hasLocal())]);
    }


    /**
     * Fills IFrom and imasSupplier in parallel. Suppliers that have journal entries in this shop
     * come first, then the rest, each group sorted by title. Only rows with showing set are added,
     * after a blank item mapped to -1.
     */
    private void vLoadSupplersList()
    {
        int i = 1;
        String s = "";
        IFrom.removeAllItems();
        IFrom.addItem("");

        try {
            rs = conn.QueryAsk(
                    "SELECT id_o, title_o, phone_o, showing_o, tin_o " +
                    "from gf_get_sup_list('') " +
                    "LEFT JOIN (SELECT distinct 1 as n, id_supplier FROM gj_log_m, (SELECT sf_get_cur_id_shop() as a) as m WHERE id_shop=m.a) as s ON id_o=id_supplier " +
                    "ORDER BY n NULLS LAST, title_o ASC");
            // Moving to the last row counts the rows so the id array can be sized before the rows
            // are read.
            rs.last();
            imasSupplier = new long[rs.getRow() + 1];
            imasSupplier[0] = -1;
            rs.beforeFirst();
            while (rs.next()) {
                if (rs.getBoolean(4)) {
                    String sDop = "";
                    // shownum prefixes the id and showrnn appends a non-empty TIN in parentheses:
                    // id 7, title "Title", TIN "123" gives "7 Title (123)".
                    if (loadini.getProperty("server", "shownum", false)) {
                        sDop = sDop + rs.getString(1) + " ";
                    }
                    if (loadini.getProperty("server", "showrnn", false) &&
                        rs.getString(5) != null && rs.getString(5).length() > 0) {
                        sDop = sDop + rs.getString(2) + " (" + rs.getString(5) +
                                ")";
                    } else {
                        sDop = sDop + rs.getString(2);
                    }
                    IFrom.addItem(sDop);
                    imasSupplier[i++] = rs.getLong(1);
                }

            }
        } catch (SQLException ex) {
            log.writeErr(ex.getMessage());
        }
    }



    /**
     * Fills IWho and imasStore in parallel with shown stores, ordering stores used by this shop
     * first and then by title, after a blank item mapped to -1.
     */
    private void vLoadStoreList()
    {
        int i = 1;
        String s = "";
        IWho.removeAllItems();
        try {
            rs = conn.QueryAsk(
                    "SELECT id_o,title_o,phone_o,showing_o " +
                    "from gf_get_str_list('') " +
                    "LEFT JOIN (SELECT distinct 1 as n, id_store FROM gj_log_m, (SELECT sf_get_cur_id_shop() as a) as m WHERE id_shop=m.a) as s ON id_o=id_store " +
                    "WHERE showing_o=true " +
                    "ORDER BY n NULLS LAST, title_o ASC");
            rs.last();
            imasStore = new Integer[rs.getRow() + 1];
            imasStore[0] = -1;
            IWho.addItem("");
            rs.beforeFirst();
            while (rs.next()) {
                if (rs.getBoolean(4)) {
                    String sDop = "";
                    if (loadini.getProperty("server", "shownum", false)) {
                        sDop = sDop + rs.getString(1) + " ";
                    }
                    sDop = sDop + rs.getString(2);
                    IWho.addItem(sDop);
                    imasStore[i++] = rs.getInt(1);
                }
            }
        } catch (SQLException ex) {
            log.writeErr(ex.getMessage());
        }
    }

    /**
     * Fills IMake and imasMake in parallel with shown recipes in id order, after a blank item
     * mapped to -1.
     */
    private void vLoadMakeList()
    {
        int i = 1;
        IMake.removeAllItems();
        try //грузим все рецепты
        {
            rs = conn.QueryAsk(
                    "SELECT id_o, title_o FROM gf_get_make_list() where showing_o=true ORDER BY id_o");
            rs.last();
            imasMake = new Integer[rs.getRow() + 1];
            imasMake[0] = -1;
            IMake.addItem("");
            rs.beforeFirst();
            while (rs.next()) {
                IMake.addItem(rs.getString(2));
                imasMake[i++] = rs.getInt(1);
            }
        } catch (SQLException ex) {
            log.writeErr(ex.getMessage());
        }
    }

    /**
     * Stores the header for this desk: number, date, operation code, store id and supplier id,
     * each -1 when blank. In change mode idtranz is also stored, otherwise -1, and vLoadTitle
     * reads that value back into bOperationChange.
     */
    public void vSaveTitle()
    {
        
        long val1=-1;
        int val2=-1;
        
        if(IFrom.getSelectedIndex()>0)
        {
            val1=imasSupplier[IFrom.getSelectedIndex()];
        }
      
        if(IWho.getSelectedIndex()>0)
        {
            val2=imasStore[IWho.getSelectedIndex()];
        }

        try
        {
           if(bOperationChange)
           {
               conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_caption_save("+iDeskNum+"," +               /* номер рабочего стола */
                    "'"+IName.getText2()+"'," +              /* наименование документа */
                    "'"+Spinner.getValue()+"'," +            /* дата документа */
                    "'"+localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(),ShopNum.hasLocal())+"'," +                  /* тип опеации */
                    "'"+val2+"'," +
                    "'"+val1+"'," +
                    "'"+idtranz+"')");                                /* номер операции */     
           }
           else
           {
            conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_caption_save("+iDeskNum+"," +               /* номер рабочего стола */
                    "'"+IName.getText2()+"'," +              /* наименование документа */
                    "'"+Spinner.getValue()+"'," +            /* дата документа */
                    "'"+localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(),ShopNum.hasLocal())+"'," +                  /* тип опеации */
                    "'"+val2+"'," +
                    "'"+val1+"'," +
                    "-1)");                                              /* операции нет */        
           }
        }
        catch(SQLException ex)
        {
            JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
            log.writeOp(ex.getMessage());
        }                       
    }            
    
    /**
     * Restores the saved header. Columns are read as 1 operation, 2 store, 3 supplier, 4 date, 5
     * number and 6 posted operation or -1. Setting the type and subtype fires their listeners and
     * rebuilds the view, while bLoadCaption keeps IFrom quiet.
     */
    private void vLoadTitle()
    {
      int selrow=1;
      
      bLoadCaption=true;  
        
      try
      {
          rs = conn.QueryAsk("SELECT * FROM uaction.gf_manager_do_act_caption_load("+iDeskNum+")");            
            
          while(rs.next()) 
          {             
              String cIname= rs.getString(5);
              String cIspin= rs.getString(4);
              int iIType= rs.getInt(1);
              int iblock= rs.getInt(6);                           
              long isuppp=rs.getLong(3);
              int iwhoo= rs.getInt(2);     
              
              IName.setText(cIname);
              Spinner.setValue(cIspin);
              
              IType.setSelectedIndex(localfunc.GetTypeFromIdOp(iIType));
              ISybType.setSelectedIndex(localfunc.GetSybTypeFromIdOp(iIType,ShopNum.hasLocal()));
                      
              // -1 means a new document; any other value is the posted operation being changed,
              // kept in idtranz.
              if(iblock==-1)
              {
                  bOperationChange=false;
              }
              else
              {
                  bOperationChange=true;
                  idtranz=iblock;                 
              }
              
              if(isuppp>=0)
              {
                  // The supplier is found by id in imasSupplier and selected; an unknown id leaves
                  // the blank item.
                  for(int i=1;i<imasSupplier.length;i++)
                  {
                      if(imasSupplier[i]==isuppp)
                      {
                        IFrom.setSelectedIndex(i);
                      }
                  }
              }
              
              if(iwhoo>=0)
              {
                  for(int i=1;i<imasStore.length;i++)
                  {
                      // Unused tail slots of imasStore are null, so the search stops at the first
                      // one.
                      if(imasStore[i]==null) break;
                      
                      if(imasStore[i]==iwhoo)
                      {
                        IWho.setSelectedIndex(i);
                      }
                  }
              }
          }
      }
      catch(SQLException ex)
      {
          // bLoadCaption is cleared on every exit so IFrom reacts again.
          bLoadCaption=false;  
          log.writeErr(ex.getMessage());
          return;
      }
      
      try
      {
        // Reads the desk's extra values: subtyp 10 is the SNT number, 12 the order number, and the
        // presence of 11 sets bOperationFromUpDisable.
        rs2 = conn.QueryAsk("SELECT subtyp, tvalue FROM uaction.gd_manager_addinfo WHERE id_desk="+iDeskNum+" AND typ=4 AND subtyp IN (10,11,12)");  
        
        // Fields and the flag are reset first, so values from an earlier document do not survive
        // when rows are missing.
        IOrderNum.setText("");  
        ISNT.setText("");
        bOperationFromUpDisable=false;
        
        while(rs2.next()) 
          {
            if(rs2.getInt(1)==10) ISNT.setText(rs2.getString(2));
            
            if(rs2.getInt(1)==11) bOperationFromUpDisable = true;
            
            if(rs2.getInt(1)==12) IOrderNum.setText(rs2.getString(2));
          }
      } catch(SQLException ex)
        {
          bLoadCaption=false;  
          log.writeErr(ex.getMessage());
          return;
        }
     
      bLoadCaption=false;  
    }

    /**
     * Collapses or restores one document column. Hiding keeps a non-zero width in the width array
     * of the active layout (setting 165 "1" selects iLenColumn2). Showing restores that width, and
     * a stored 0 stays collapsed. Example: hiding column 7 at width 100 stores 100; showing it
     * again sets min 15, max unlimited, preferred 100.
     */
    private void vHideColumn(int index, boolean state)
    {
        column = ITable.getColumnModel().getColumn(index);

        if(state)
        {
            // скрывам 
            if(column.getPreferredWidth()!=0)
            {
                // An already hidden column keeps its stored width, so hiding twice does not
                // overwrite it with 0.
                if(localConf.bConf[165].equals("1"))
                iLenColumn2[index]=column.getPreferredWidth();
                else
                iLenColumn[index]=column.getPreferredWidth();
            }

            // Max and min are set to 0 as well as preferred, so the user cannot drag the column
            // open.
            column.setMaxWidth(0);
            column.setMinWidth(0);
            column.setPreferredWidth(0);

            return;
        }

        // показываем
        if(localConf.bConf[165].equals("1"))
        {
            if(iLenColumn2[index]!=0)
            {
                column.setMaxWidth(Integer.MAX_VALUE);
                column.setMinWidth(15);
            }
            else
            {
                column.setMaxWidth(0);
                column.setMinWidth(0);
            }
            column.setPreferredWidth(iLenColumn2[index]);
        }
        else
        {
            if(iLenColumn[index]!=0)
            {
                column.setMaxWidth(Integer.MAX_VALUE);
                column.setMinWidth(15);
            }
            else
            {
                column.setMaxWidth(0);
                column.setMinWidth(0);
            }
            column.setPreferredWidth(iLenColumn[index]);
        }
    }
    /**
     * Reloads the document lines from gf_manager_get_act_list, rebuilds the totals, reselects the
     * previous article, sets the lock state of the controls and redraws the totals line. The
     * selection is saved first because removing rows clears it.
     */
    public void refresh_bill()
    {
        if(ITable.getSelectedRow()!=-1)
        {
            Artsel=func.StrToInt(imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(ITable.getSelectedRow()),3).toString());
            iPossel=func.StrToInt(imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(ITable.getSelectedRow()),16).toString());
            Rowsel=ITable.getRowSorter().convertRowIndexToModel(ITable.getSelectedRow());
        }
        while(imodel.getRowCount()>0)
        {
            imodel.removeRow(0);
        }
        
        countbill=0;
        sumbill =0;
        sumpurc =0;
        
        try
        {
            String sql = "SELECT * FROM uaction.gf_manager_get_act_list('"+iDeskNum+"')";            
           
            int iinv=0;
            // Operation 10 takes the unit from result column 16, all others from column 15.
            if(localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(),ShopNum.hasLocal())==10) iinv=1;
                        
            rs = conn.QueryAsk(sql);
            
            while(rs.next()) 
            {                                  
                // Result columns map to model columns in this order: 1, 17, 18, 2, 3, unit, 4, 9,
                // 8, 6, 7, 5, 11, 10, 12, 13, 14. So model column 16 gets the position id from
                // result column 14, and the server's column order must stay in step with this
                // list.
                imodel.addRow(new Object[]{rs.getLong(1), rs.getString(17),rs.getString(18),rs.getLong(2), "  "+rs.getString(3),iinv!=0?rs.getString(16):rs.getString(15),rs.getInt(4),rs.getString(9),rs.getString(8),rs.getString(6),rs.getString(7),rs.getString(5),rs.getString(11),rs.getString(10),rs.getString(12),rs.getString(13),rs.getString(14)});  

                // Each reloaded line with the saved article selects the last row added, so among
                // lines sharing an article the last one stays selected.
                if(rs.getLong(2)==Artsel)
                {
                    ITable.setRowSelectionInterval(ITable.getRowCount()-1,ITable.getRowCount()-1);
                }
                                      
                // Two lines with quantities 2 and 3, sale sums 100 and 150 and purchase totals 80
                // and 120 give count 5, sumbill 250 and sumpurc 200.
                countbill+=rs.getInt(4);                          
                sumbill +=rs.getDouble(12) ;                          
                sumpurc +=rs.getDouble(5) ;  
            }                       
        }        
        catch (SQLException ex)
        {
           log.writeErr(ex.getMessage());            
        }
        
        // Header, catalog and edit controls are disabled in both lock modes and enabled otherwise.
        IName.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        BInputSNT.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        BInputOrderNum.setEnabled(!(bOperationChange || bOperationFromUpDisable));   
        IType.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        ISybType.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        Spinner.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        IWho.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        IFrom.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        TreeGroup.setEnabled(!(bOperationChange || bOperationFromUpDisable));      
        LTable.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        BAdd.setEnabled(!(bOperationChange || bOperationFromUpDisable));                
        BDel.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        IFind.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        menuInvSave.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        menuInvCreateLater.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        
        drowcount();
    }

    /**
     * Builds a 12-character number: the shop id as five digits plus a seven-digit counter. The
     * counter is one more than the latest all-digit, 12-character number with this shop prefix and
     * transaction type ivido, limited to the current year unless local setting 119 is '0'. It is 1
     * when none exists. Shop 42 after "000420000099" gives "000420000100".
     */
    public String get_outnum(int ivido)
    {
        String outnum = "0000000";    
        try
        {               
           String s = "WITH m1 AS (SELECT sf_get_one_local_conf(119) as t), "+
                "     m2 AS (SELECT EXTRACT(YEAR FROM now()) as t),   "
                 +" a AS (SELECT sf_get_cur_id_shop() as id_shop) "+

                 "SELECT TO_CHAR(a.id_shop,'FM00000')|| "+
                 "       TO_CHAR(COALESCE((SELECT TO_NUMBER(regexp_replace((document_num)::text, '^'||TO_CHAR(a.id_shop,'FM00000'), '','g'),'9999999')+1 as b "+
                 "           FROM gj_log_m, sj_tranz, a, m1, m2          "+
                 "          WHERE sj_tranz.id_shop=a.id_shop AND gj_log_m.id_shop=sj_tranz.id_shop AND gj_log_m.id_tranz=sj_tranz.trannum "
                 +" AND sj_tranz.trantyp="   +ivido+ 
                 "               AND regexp_replace(document_num,E'[0-9]', '', 'g')='' "+
                 "            AND document_num LIKE TO_CHAR(a.id_shop,'FM00000')||'%' AND length(document_num)=12                 "+
                 "                AND (m1.t='0' OR m2.t=EXTRACT(YEAR FROM sj_tranz.timebeg)) "+
                 "        ORDER BY trannum desc LIMIT 1 "+
                 "        ),1),'FM0000000')   "+
                 "FROM a ;";
            
            rs = conn.QueryAsk( s ); 
            
            while(rs.next()) 
            {
                outnum = rs.getString(1);  
            }
            
        }
        catch(SQLException ex)
        {
            log.writeErr(ex.getMessage());                
        }
        
        // "0000000" is returned only when the query fails or returns nothing.
        return outnum;
    }


    /**
     * Builds the store submenu under the reports menu when the user has more than one store in
     * this shop; otherwise bInStore stays false. "Все" clears the desk's typ 3, subtyp 9 row, and
     * a store item stores that store id there. Both reload the inventory list for operations 16
     * and 17.
     */
    public void getInStoreList()
    {
        int iStoreSel=0;
        
        try
        {         
          rs = conn.QueryAsk("SELECT id_o, title_o FROM uaction.gf_manager_get_user_instore('"+iDeskNum+"',sf_get_cur_id_shop()::integer)");
          
          rs.last();
          int iRowCount = rs.getRow();
          rs.beforeFirst();                

          // With one store or none, no choice is needed and the whole-shop queries stay in use.
          if(iRowCount<=1)
          {  
            bInStore=false;
            return;
          }

          JMenu submMenu = new JMenu("Склад данных по бух. учету");            
          // The button group keeps exactly one store item checked; "Все" starts checked.
          ButtonGroup groupMenu=new ButtonGroup();
          
          JRadioButtonMenuItem mnVse = new JRadioButtonMenuItem("Все",true);               

          mnVse.addActionListener(new ActionListener() 
            {
                @Override
                public void actionPerformed(ActionEvent evt) 
                {                
                    bInStore=false;
                    // -1 is kept in iInStore while bInStore is false, so the store-specific
                    // queries are not used.
                    iInStore=-1;  
                // удаляем для все строчку
               try
                {
                  // A failure to delete is ignored.
                  conn.Exec("DELETE FROM uaction.gd_manager_addinfo WHERE id_desk="+iDeskNum+" AND typ=3 AND subtyp=9;");  
                }
                catch (SQLException ex)
                {                    
                }
                
                // перечитывания накладных
                int iop=localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(),ShopNum.hasLocal());
                
                if((iop==16) || (iop==17))
                {
                 piget_list_frm_grp();        
                }        
                }
            }
            );
            
            submMenu.add(mnVse);            
            groupMenu.add(mnVse);            
          
          while(rs.next()) 
          {                                  
            JRadioButtonMenuItem mn1 = new JRadioButtonMenuItem(rs.getString(2));               

            // The store id is copied to a final local so each item's listener keeps its own store.
            final int it = rs.getInt(1);
            
            mn1.addActionListener(new ActionListener() 
            {
                @Override
                public void actionPerformed(ActionEvent evt) 
                {                
                    bInStore=true;
                    iInStore=it;  

                    try
                    {
                      // The old row is deleted before the insert, so the desk keeps at most one
                      // store choice.
                      conn.Exec("DELETE FROM uaction.gd_manager_addinfo WHERE id_desk="+iDeskNum+" AND typ=3 AND subtyp=9;");  
                      conn.Exec("INSERT INTO uaction.gd_manager_addinfo( "+
                                "id_desk, typ, subtyp, value, tvalue) VALUES ("+iDeskNum+", 3, 9, '"+it+"' , null);");
                    }
                    catch (SQLException ex)
                    {                    
                    }
                    
                    // перечитывания накладных
                    int iop=localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(),ShopNum.hasLocal());
                    if((iop==16) || (iop==17))
                    {
                     piget_list_frm_grp();        
                    }                
                }
                });
              
              submMenu.add(mn1);            
              groupMenu.add(mn1);            
          }
          
          menureport.add(submMenu);
        } catch (SQLException ex)
        {
            log.writeErr(ex.getMessage());            
        }
    }

    /**
     * Writes the totals line. Type 0 shows quantity, purchase and sale sums. Type 1 with a subtype
     * above 0 drops the sale sum, type 1 subtype 0 shows only the quantity, and type 2 shows
     * nothing. Sums use two decimals with the default locale's separator, so 5, 200 and 250 give
     * "Количество: 5шт; Сумма закупки с НДС: 200.00руб.; Сумма продажи: 250.00руб.".
     */
    private void drowcount() {
        if (IType.getSelectedIndex() == 0) {
            LOut.setText("Количество: "+countbill+"шт; Сумма закупки с НДС: "+new DecimalFormat("0.00").format(sumpurc) + val +"; Сумма продажи: "+new DecimalFormat("0.00").format(sumbill) + val);
        } else if (IType.getSelectedIndex() == 1 && ISybType.getSelectedIndex() > 0) {
            LOut.setText("Количество: "+countbill+"шт; Сумма закупки с НДС: "+new DecimalFormat("0.00").format(sumpurc) + val );                    
        } else if (IType.getSelectedIndex() == 1) {
            LOut.setText("Количество: "+countbill);
        } else {
            LOut.setText("");
        }
    }
    
    /**
     * Linear search used by the renderer to test whether a view row is among the selected rows; an
     * empty array gives false.
     */
    private boolean checkInArry(int[] source, int find) {
        for(int i : source) { if (find == i) return true;} 
        return false;
    }
    
    // Shift+2 moves the focus to the matching search field
    protected class kl implements KeyListener {
        public void keyReleased(KeyEvent event) {
        }
        /**
         * Only Shift+2 exactly, with no other modifier, counts. For type 2 with a subtype above 0,
         * any cell edit in piTable is stopped before the inventory search bar is cleared and
         * focused; otherwise focus goes to the catalog search bar.
         */
        public void keyPressed(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.VK_2 && event.getModifiers() == KeyEvent.SHIFT_MASK) {
                if (IType.getSelectedIndex() == 2 && ISybType.getSelectedIndex() > 0) {
                    TableCellEditor tcEtor = piTable.getCellEditor();
                    if (tcEtor != null) { tcEtor.stopCellEditing(); }
                    piEFind.setText("");
                    piEFind.requestFocus();
                } else IFind.requestFocus();
                
            }
        }
        public void keyTyped(KeyEvent event) {
        }
    }
    
    /**
     * Rebuilds the document row popup: one item per tax rate, then the date items, the optional
     * DataMatrix item, the customs and country items and the stock lookup. Each rate item
     * recalculates the tax of the line right-clicked last.
     */
    private void updatetaxlist() {
        jpopuptax.removeAll();
        try {
            rs = conn.QueryAsk("SELECT * FROM gf_get_tax_list()");
            rs.last();
            // The row count sizes the menu item array before the rows are read.
            mre = new JMenuItem[rs.getRow()];
            rs.beforeFirst();
            int k=0;
            while (rs.next()) {
                String ncode = "";
                // A non-empty code is shown in parentheses after the rate.
                if (rs.getString(3).length()>0) {
                    ncode = "("+rs.getString(3)+")";
                }
                mre[k] = new JMenuItem("Пересчитать НДС:"+rs.getString(2)+"% "+ncode);
                mre[k].addActionListener (new ActionListener () {
                    public void actionPerformed(ActionEvent ev) {
                        // пересчитываем 
                        String cmdpresed = ev.getActionCommand();
                        // "Пересчитать НДС:" is 16 characters, so the text between it and '%' is
                        // the rate: "Пересчитать НДС:12% (A)" gives "12". The label format and
                        // this offset must change together.
                        cmdpresed = cmdpresed.substring(16,cmdpresed.indexOf('%'));
                        try {
                                  // Sends the rate for the position saved by the right-click, then
                                  // reloads the document.
                                  conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_tax_percent('"+iDeskNum+"', '"+tmpPos+"','"+cmdpresed+"')");                          
                                  refresh_bill();
                        } catch (SQLException ex) {
                                  JOptionPane.showMessageDialog(null, ex.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);  
                                  log.writeOp(ex.getMessage()); 
                        }
                    }
                });
                jpopuptax.add(mre[k++]);                           
            }
        } catch (SQLException e) { log.writeErr(e.getMessage()); }   
        jpopuptax.addSeparator();
        
        mre_editdate = new JMenuItem("Установить дату годности");
        mre_editdate.addActionListener (new ActionListener () {
                 public void actionPerformed(ActionEvent ev) {
                  // Dates can only be changed before posting, so both lock modes refuse.
                  if(bOperationChange || bOperationFromUpDisable)
                  {
                   JOptionPane.showMessageDialog(null, "Дата годности вводится при создании накладной.",
                                                       "Ошибка",JOptionPane.ERROR_MESSAGE);
                  }
                  else
                  {
                  // Opens the date window for the right-clicked line with mode 1, then reloads the
                  // document to show the result.
                  new frmInputRealisation(conn, log, frmMain.this, tmpArt, tmpPos, tmpDate, iDeskNum, 1);
                  refresh_bill();                   
                  }
                 }
        });
        jpopuptax.add (mre_editdate);

        mre_editdate2 = new JMenuItem("Установить дату производства");
        mre_editdate2.addActionListener (new ActionListener () {
                 public void actionPerformed(ActionEvent ev) {
                  if(bOperationChange || bOperationFromUpDisable)
                  {
                   JOptionPane.showMessageDialog(null, "Дата производства вводится при создании накладной.",
                                                       "Ошибка",JOptionPane.ERROR_MESSAGE);
                  }
                  else
                  {
                  // Same window in mode 2.
                  new frmInputRealisation(conn, log, frmMain.this, tmpArt, tmpPos, tmpDate, iDeskNum, 2);
                  refresh_bill();                   
                  }
                 }
        });
        jpopuptax.add (mre_editdate2);        

        //добавление пункта меню отмечать кодами DataMatrix
        if (localConf.bConf[171].equals("1")) {
            jpopuptax.addSeparator();
            mre_input_dm = new JMenuItem("Сканировать DataMatrix код");
            mre_input_dm.addActionListener (new ActionListener () {
                     public void actionPerformed(ActionEvent ev) {
                      if(bOperationChange || bOperationFromUpDisable)
                      {
                       JOptionPane.showMessageDialog(null, "Сканирование DataMatrix производится для операций списание и возврат поставщику.",
                                                           "Ошибка",JOptionPane.ERROR_MESSAGE);
                      }
                      else
                      {
                      // Opens the scan window for the right-clicked line with the local settings,
                      // then reloads.
                      new frmInputDataMatrix(conn, log, frmMain.this, localConf, tmpArt, tmpPos, iDeskNum);                
                      refresh_bill();                           
                      }                    
                     }
            });
            jpopuptax.add (mre_input_dm);
        }

        jpopuptax.addSeparator();
        
        mre_editgtd = new JMenuItem("Установить номер ГТД");
        mre_editgtd.addActionListener (new ActionListener () {
                 public void actionPerformed(ActionEvent ev) {
                  if(bOperationChange || bOperationFromUpDisable)
                  {
                   JOptionPane.showMessageDialog(null, "Номер ГТД вводится при создании накладной.",
                                                       "Ошибка",JOptionPane.ERROR_MESSAGE);
                  }
                  else
                  {                  
                  // The customs number window uses parameter pair 0,0, the country name 0,1 and
                  // the country code 0,2, all for the right-clicked line.
                  new frmInputInvoceListParam(conn, log, frmMain.this, tmpArt, tmpPos, 0,0,"Номер ГТД", iDeskNum, 1);
                  refresh_bill();                   
                  }
                 }
        });
        jpopuptax.add (mre_editgtd);
        
        mre_editfrom = new JMenuItem("Установить наименование страны происхождения");
        mre_editfrom.addActionListener (new ActionListener () {
                 public void actionPerformed(ActionEvent ev) {
                  if(bOperationChange || bOperationFromUpDisable)
                  {
                   JOptionPane.showMessageDialog(null, "Наименование страны происхождения вводится при создании накладной.",
                                                       "Ошибка",JOptionPane.ERROR_MESSAGE);
                  }
                  else
                  {                  
                  new frmInputInvoceListParam(conn, log, frmMain.this, tmpArt, tmpPos, 0,1,"Наименование страны происхождения", iDeskNum, 1);
                  refresh_bill();                   
                  }
                 }
        });
        jpopuptax.add (mre_editfrom);
        
        mre_editfrom2 = new JMenuItem("Установить код страны происхождения");
        mre_editfrom2.addActionListener (new ActionListener () {
                 public void actionPerformed(ActionEvent ev) {
                  if(bOperationChange || bOperationFromUpDisable)
                  {
                   JOptionPane.showMessageDialog(null, "Код страныпроисхождения при создании накладной.",
                                                       "Ошибка",JOptionPane.ERROR_MESSAGE);
                  }
                  else
                  {                   
                  new frmInputInvoceListParam(conn, log, frmMain.this, tmpArt, tmpPos, 0,2,"Код страны происхождения", iDeskNum, 1);
                  refresh_bill();                   
                  }
                 }
        });
        jpopuptax.add (mre_editfrom2);        

        make_editdate.addActionListener (new ActionListener () {
                 public void actionPerformed(ActionEvent ev) {
                  // Passes "-" as the current date, because production rows have no date column.
                  new frmInputRealisation(conn, log, frmMain.this, tmpArt, tmpPos, "-", iDeskNum, 1);
                 }
        });

        mre_showcount = new JMenuItem("Проверить остаток товара");     
        mre_showcount.addActionListener (new ActionListener () {
                 public void actionPerformed(ActionEvent ev) {                  
                  // Opens the remains page for the right-clicked article in the built-in browser.
                  new myBrowser( frmMain.this, "local/ldoc/rem", tmpArt );
                 }
        });
        jpopuptax.add(mre_showcount);
        
        mre_showcount2 = new JMenuItem("Проверить остаток товара");     
        mre_showcount2.addActionListener (new ActionListener () {
                 public void actionPerformed(ActionEvent ev) {                  
                  new myBrowser( frmMain.this, "local/ldoc/rem", tmpArt );
                 }
        });
        // The short popup has only the stock lookup, for operations where column 6 is collapsed.
        jpopuptax2.add(mre_showcount2);               
    }
}

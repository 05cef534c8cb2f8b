package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.mycomp.myGetConfig;
import com.selbetor.AdminGoods.mycomp.myJCalendar;
import com.selbetor.AdminGoods.mycomp.myJFind;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.AdminGoods.mycomp.myJTreeGroup;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;
import java.awt.Component;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

public class frmMain extends JFrame {
	private static final long serialVersionUID = 1L;

	JPanel pTop = new JPanel(new FormLayout(
			"5px,fill:40px:grow(1),5px,100px,5px,95px,5px,105px,0px:grow(1), 20px, 0px:grow(1),100px,100px,5px",//Hor
			"5px,20px,5px,20px,5px,20px,5px,20px"));//Vertical

	//Форма ввода номера документа
	private JLabel LName = new JLabel("Номер:");// Номер накладной
	private JLabel LInfo = new JLabel("Ввод новой накладной:");
	public myJTextField IName//номер документа
	= new myJTextField(40, 0, false);

	//Форма ввода даты документа
	private JLabel LDate = new JLabel("Дата:");

	//Форма ввода типа документа
	private JLabel LType = new JLabel("Тип:");
	public JComboBox IType = new JComboBox(new String[] { "Приход", "Расход",
			"Внутренние" });
	
	//Форма ввода подтипа документа
	public JComboBox ISybType = new JComboBox();
	private JLabel LSypType = new JLabel("Подтип:");
	
	//Кнопки нижнего уровня
	private JButton BOk = new JButton("Провести");
	private JButton BCancel = new JButton("Удалить");
	private JButton BInvoice = new JButton("Печать");// печать

	//Выбор даты документа
	public myJCalendar Spinner = new myJCalendar();

	//Открывает окно выублра поставщика
	private JButton BChooseSup = new JButton("...");

	//ввод номер СНТ
	private JLabel LSNT = new JLabel("Номер СНТ:");
	public JTextField ISNT = new JTextField("");
	private JButton BInputSNT = new JButton("...");

	//ввод номер Заказа	
	private JLabel LOrderNum = new JLabel("Номер заказа:");
	public JTextField IOrderNum = new JTextField("");
	private JButton BInputOrderNum = new JButton("...");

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

	private Object[][] rowData = new Object[][] {};

	private DefaultTableModel model = new DefaultTableModel(rowData,
			columnNames) {
		public boolean isCellEditable(int row, int column) {
			return false;
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return Long.class;
			default:
				return Object.class;
			}
		};
	};

	private Object[] icolumnNames = new Object[] { "Номер", "Позиция в ЭСФ", "Позиция в СНТ",
			"Артикул", "Наименование", "Ед. из.", "Кол-во", "Цена без НДС",
			"Сумма без НДС", "Ставка НДС, %", "Сумма НДС", "Сумма с НДС",
			"Наценка, %", "Цена продажи с НДС", "Сумма продажи с НДС",
			"Дата реализации","Номер в базе" };// заголовки

	private Object[][] irowData = new Object[][] {};
	// Модель данных
	private DefaultTableModel imodel = new DefaultTableModel(irowData,
			icolumnNames) {
		// цены и наценку можно править только при разрешении в настройках
		public boolean isCellEditable(int row, int column) {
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
			if (bOperationChange && (column == 6 ||
			column == 12 | column == 13 | column == 14|| column == 15))
				return false;
			if (bOperationFromUpDisable)
				return false;
			return true;
		}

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
		public Component prepareEditor(TableCellEditor editor, int row,
				int column) {
			Component c = super.prepareEditor(editor, row, column);
			if (c instanceof JTextComponent) {
				((JTextField) c).selectAll();
			}
			return c;
		}
	};
	// Скрол
	private JScrollPane ScrollITable = new JScrollPane(ITable);
	// Кнопки
	private JButton BAdd = new JButton("Добавить");// Добавл
	private JButton BDel = new JButton("Удалить");// удалить

	// Поиск
	public myJFind IFind;

	private JTable LTable = new JTable(model);
	private JScrollPane ScrollLTable = new JScrollPane(LTable);

	private JLabel LOut = new JLabel(" ");

	// Кому
	private JLabel LFrom = new JLabel();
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

	private int Artsel = 0;// строка таблицы в дереве
	private int iPossel = 0;
	private int Rowsel = 0;// Строка дерева

	// Вкладка склад Инвенитаризация
	JPanel pInv = new JPanel(new FormLayout(
			"5px,fill:40px:grow(1),5px,100px:grow(2),5px",
			"5px,fill:1px:grow(1),5px,pref,5px"));
	// Дерево
	private myJTreeGroup TreeGrouppi;
	private JCheckBox cball = new JCheckBox("Выводить только расхождения");

	// заголовки
	private Object[] picolumnNames = new Object[] { "Артикул", "Наименование",
			"Остаток по бух. учету", "Фактический остаток" };
	// данные
	private Object[][] pirowData = new Object[][] {};
	// Модель данных
	private DefaultTableModel pimodel = new DefaultTableModel(pirowData,
			picolumnNames) {
		public boolean isCellEditable(int row, int column) {
			if (column < 3)
				return false;
			return true;
		}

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
		public Component prepareEditor(TableCellEditor editor, int row,
				int column) {
			Component c = super.prepareEditor(editor, row, column);
			if (c instanceof JTextComponent) {
				((JTextField) c).selectAll();
			}
			return c;
		}
	};
	// Скрол
	private JScrollPane piScroll = new JScrollPane(piTable);
	// Поиск
	private myJFind piEFind;

	private int[] piiLenColumn = new int[] { 80, 250, 100, 100 };// размеры
																	// колонок
																	// таблицы
																	// инвентаризации
	private int piRowsel = 0;
	private int piArtsel = 0;

	// Вкладка сборки
	JPanel pMake = new JPanel(
			new FormLayout(
					"5px,fill:40px:grow(1),5px",//Hor
					"5px,20px,5px,fill:1px:grow(1),5px,20px,5px,fill:1px:grow(1),5px"));//Vertical
	private JLabel LMakeIn = new JLabel("Получаем:");// Получается
	private JLabel LMakeOut = new JLabel("Ингредиенты:");

	// заголовки
	private Object[] pmakecolumnNames = new Object[] { "Артикул",
			"Наименование", "Ед. из.", "Заменяемые артикулы", "Количество" };
	// данные
	private Object[][] pmakerowData = new Object[][] {};
	// Модель данных
	private DefaultTableModel pmakemodel = new DefaultTableModel(
			pmakerowData, pmakecolumnNames) {
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	// Таблица
	private JTable pmakeTable = new JTable(pmakemodel);
	// Скрол
	private JScrollPane pmakeScroll = new JScrollPane(pmakeTable);

	private Object[] pmakecolumnNames2 = new Object[] { "Артикул",
			"Наименование", "Ед. из.", "Заменяемые артикулы", "Количество" };
	// данные
	private Object[][] pmakerowData2 = new Object[][] {};
	// Модель данных
	private DefaultTableModel pmakemodel2 = new DefaultTableModel(pmakerowData2,
			pmakecolumnNames2) {
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	// Таблица
	private JTable pmakeTable2 = new JTable(pmakemodel2);
	// Скрол
	private JScrollPane pmakeScroll2 = new JScrollPane(pmakeTable2);

	private int[] pMakeLenColumn = new int[] { 80, 250, 80, 100, 100 };// размеры
																		// колонок
																		// таблиц
																		// сборки

	private InputMap im;
	private KeyStroke key;
	private Action tabAction;

	private int countbill = 0;
	private double sumbill = 0;
	private double sumpurc = 0;

	private int iMakeCount = 1;
	private int iMakeNum = 1;

	private TableColumn column = null;

	public ConnectDB conn;// ссылка на коннект к базе
	private ResultSet rs = null;// для запросов
	private ResultSet rs2 = null;// для запросов

	public LogWriter log;// ссылка на класс логов

	int iUserNum = -1;// Номер пользователя

	int iDeskNum = -1;// Номер рабочей станции

	private boolean bLoadCaption = false;// флаг того, что все заголовки в
											// списке стоят

	frmShopNum ShopNum;

	public myGetConfig localConf ;// конфиг

	String val = null;
	boolean refreshing = false;
	int curID = -1, picurID = -1;
	String tmpArt = "0", tmpPos = "0", tmpDate = "";

	boolean bOperationChange = false;// флаг режима изменения документа
	boolean bOperationFromUpDisable = false;// флаг режима работы только с
											// полученными артикулами и без
											// вопросов

	int idtranz = 0;

	public long imasSupplier[] = null;// тут гранится поставщик

	Integer imasStore[] = null;// Тут грится склад
	Integer imasMake[] = null;

	public INIFile loadini = null;

	public boolean bInStore = false; // Переключение между расходными и
										// инвентоной. Если true значит инв.
										// иначе расходная
	public int iInStore = 0; // variant = 0 нужно работать
										// с расходной;variant = 1 нужно
										// работать с инвентаризацией;variant =
										// 2
										// работать со списанием

	private Calendar calendar = new GregorianCalendar();
	private int iLastOp = -1;

	// инвойс префикс
	public String sInvoicwDate = new DecimalFormat("00").format(calendar
			.get(Calendar.YEAR))
			+ "-"
			+ new DecimalFormat("00").format(calendar.get(Calendar.MONTH) + 1) + "/";

	private JMenuBar menuBar = new JMenuBar();
	private JMenu menuFile = new JMenu("Файл");
	private JMenuItem menuFileExit = new JMenuItem("Выход");

	private JMenu menuInv = new JMenu("Накладная");
	private JMenu menuInvCreate = new JMenu("Провести");
	private JMenuItem menuInvCreateNow = new JMenuItem("Провести");
	private JMenuItem menuInvCreateLater = new JMenuItem(
			"Провести с задержкой");
	private JMenuItem menuInvSave = new JMenuItem("Сохранить без проведения");
	private JMenu menuInvLoad = new JMenu("Загрузить");
	private JMenuItem menuInvLoadReady = new JMenuItem(
			"Из списка проведенных с задержкой накладных");
	private JMenuItem menuInvLoadWait = new JMenuItem(
			"Из списка сохраненных накладных");
	private JMenuItem menuOrder = new JMenuItem("Заказы");

	private JMenuItem menuInvCheck = new JMenuItem(
			"Проверка остатков товара");
	private JMenuItem menuPurcPriceCheck = new JMenuItem(
			"Проверка закупочный цен");
	private JMenu menuInvent = new JMenu("Инвентаризация");
	
}

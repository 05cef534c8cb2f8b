/*
 * Main window of a shop goods-management client, where the user builds one goods document at a
 * time and then posts, schedules, saves or deletes it. The document's lines live on the database
 * server, keyed by iDeskNum, and nearly every action calls a gf_* function through conn and then
 * reloads the tables from the server with refresh_bill or a sibling loader. IType and ISybType map
 * through localfunc.GetIDOp to a numeric operation code. Most handlers branch on that code, and
 * vChangeView uses it to choose which of three panels fills the lower area: the invoice panel, the
 * inventory panel or the production panel. Handlers share state through bOperationChange, the id
 * arrays that line up with the combo boxes (imasSupplier, imasStore, imasMake) and the remembered
 * selection in Artsel and Rowsel. The constructor wires everything first, then loads the lists,
 * the saved header and the current lines, in that order.
 */
package com.selbetor.AdminGoods.Main;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Config;
import com.selbetor.AdminGoods.func.fileout;
import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.myBrowser;
import com.selbetor.AdminGoods.mycomp.myChooseList;
import com.selbetor.AdminGoods.mycomp.myGetConfig;
import com.selbetor.AdminGoods.mycomp.myJCalendar;
import com.selbetor.AdminGoods.mycomp.myJFind;
import com.selbetor.AdminGoods.mycomp.myJMenuReport;
import com.selbetor.AdminGoods.mycomp.myJPopupMenuReport;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.AdminGoods.mycomp.myJTimer;
import com.selbetor.AdminGoods.mycomp.myJTreeGroup;
import com.selbetor.AdminGoods.mycomp.myMakeChoose;
import com.selbetor.AdminGoods.mycomp.myStrChoose;
import com.selbetor.AdminGoods.mycomp.mySupChoose;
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
import java.util.Date;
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
import javax.swing.WindowConstants;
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
 * Nearly all behaviour is set up in the constructor as anonymous listeners. The private methods
 * reload one table or one combo box from the database, and several of them are also called from
 * dialogs that receive this frame.
 */
public class frmMain extends JFrame
{
    private static final long serialVersionUID = 1L;
    
    /**
     * The header panel uses rows 2, 4, 6 and 8 for the title, number/date, type/subtype and
     * counterpart lines. The odd columns are 5px gaps, and columns 9 and 11 grow to absorb spare
     * width.
     */
    JPanel pTop=new JPanel(new FormLayout("5px,fill:40px:grow(1),5px,100px,5px,95px,5px,105px,0px:grow(1), 20px, 0px:grow(1),100px,100px,5px","5px,20px,5px,20px,5px,20px,5px,20px"));
    private JLabel LName=new JLabel("Номер:");
    private JLabel LInfo=new JLabel("Ввод новой накладной:");
    /**
     * Invoice number field. Its text is read through getText2 and sent inside SQL string literals.
     * It is made read-only and pre-filled whenever automatic numbering is enabled for the chosen
     * operation.
     */
    public myJTextField IName=new myJTextField(40,0,false);
    private JLabel LDate=new JLabel("Дата:");
    private JLabel LType=new JLabel("Тип:");
    /**
     * The top-level type index (0, 1 or 2) is combined with the ISybType index and
     * ShopNum.hasLocal() in localfunc.GetIDOp to produce the operation code used throughout the
     * class.
     */
    public JComboBox IType=new JComboBox(new String[]{"Приход","Расход","Внутренние"});
    /**
     * vChangeMainView fills this combo box whenever IType changes, so the meaning of each subtype
     * index depends on the current IType and, for internal operations, on whether the shop has
     * local data.
     */
    public JComboBox ISybType=new JComboBox();
    private JLabel LSypType=new JLabel("Подтип:");
    private JButton BOk=new JButton("Провести");
    private JButton BCancel=new JButton("Удалить");
    private JButton BInvoice=new JButton("Печать");
    /**
     * Document date. Its getValue() text goes straight into the SQL calls that create and save a
     * document, and vLoadTitle sets it back from the stored header.
     */
    public myJCalendar Spinner=new myJCalendar();
    private JButton BChooseSup=new JButton("...");

    /**
     * The invoice panel stacks ITable, the add/delete buttons with the totals label, and, below
     * them, the group tree beside the search field and the catalog table LTable.
     */
    JPanel pMain=new JPanel(new FormLayout("5px,fill:40px:grow(1),5px,100px,5px,95px,5px,100px,0px:grow(1),0px:grow(1),100px,100px,5px",
	    "5px,fill:1px:grow(1),5px, 20px, 5px,pref, 5px, fill:1px:grow(1),5px"));

    private myJTreeGroup TreeGroup;
    /**
     * The catalog list has two columns, article and name. Only the article in column 0 is sent
     * back to the server when a line is added.
     */
    private Object columnNames[]={"Артикул","Наименование"};
    private Object rowData[][]={};
    /**
     * The catalog model is read-only. Adding is done by button, Enter or double-click instead of
     * editing. Column 0 reports Long so that the auto-created row sorter orders articles
     * numerically, not as text.
     */
    private DefaultTableModel model=new DefaultTableModel(rowData,columnNames)
    {
		public boolean isCellEditable(int rowIndex,int mColIndex)
		{
		    return false;
		}

		public Class<?> getColumnClass(int columnIndex)
		{
		    switch(columnIndex)
		    {
			case 0:
			    return Long.class;
			default:
			    return Object.class;
		    }
		}
    };

    /**
     * Fourteen invoice columns. The imodel listener relies on these indexes: 4 is the count, 5 to
     * 9 are purchase price, purchase sum, tax rate, tax sum and sum with tax, and 10 to 12 are
     * markup, sale price and sale sum. Column 13 holds the realisation date, which stays hidden
     * but is still read by the right-click handler.
     */
    private Object icolumnNames[]={"Номер","Артикул","Наименование","Ед. из.","Кол-во","Цена без НДС","Сумма без НДС","Ставка НДС, %","Сумма НДС","Сумма с НДС","Наценка, %","Цена продажи с НДС","Сумма продажи с НДС","Дата реализации"};
    private Object irowData[][]={};
    private DefaultTableModel imodel=new DefaultTableModel(irowData,icolumnNames)
    {
	// Editability is decided in three steps. Identity columns 0 to 3 and the date in 13 are never
	// editable. Sale-side columns 10 to 12 also need localConf.isCanChangePrice(). In
	// purchase-price change mode, the count and sale columns are locked as well.
	public boolean isCellEditable(int rowIndex,int mColIndex)
		{
	    if (mColIndex == 0 || mColIndex == 1 || mColIndex == 2 || mColIndex == 3 || mColIndex == 13)
			{
			    return false;
			}
	    // Example: when the user may not change prices, the markup, sale price and sale sum
	    // columns are read-only, and only the count and purchase columns 4 to 9 can be typed into.
	    if ((mColIndex == 10 || mColIndex == 11 || mColIndex == 12) && !localConf.isCanChangePrice())
	    {
		return false;
	    }

	    // With bOperationChange set, only columns 5 to 9 remain editable. This matches the
	    // change-mode posting path, which calls only gf_do_act_change_purcprice.
	    if (bOperationChange && (mColIndex == 4 || mColIndex == 10 || mColIndex == 11 || mColIndex == 12 || mColIndex == 13))
	    {
		return false;
	    }
		    return true;
		}

		// Columns 0 and 1 (line number and article) report Long so that sorting on them is
		// numeric. Every other column is treated as Object, so edited values arrive in the
		// listener as text.
		public Class<?> getColumnClass(int columnIndex)
		{
		    switch(columnIndex)
		    {
			case 0:
			    return Long.class;
			case 1:
			    return Long.class;
			default:
			    return Object.class;
		    }
		}
    };

    private JTable ITable = new JTable(imodel)
    {
		// Selecting the whole text when the editor opens means a typed number replaces the old
		// value instead of being appended to it.
		public Component prepareEditor(TableCellEditor editor, int row, int column)
	{
		Component c=super.prepareEditor(editor,row,column);
		if (c instanceof JTextComponent)
		{
            ((JTextField)c).selectAll();
		}
		return c;
	}
    };
    /**
     * The scroll pane is placed in the layout instead of the bare table. Its focus listener passes
     * focus on to ITable.
     */
    private JScrollPane ScrollITable=new JScrollPane(ITable);
    private JButton BAdd=new JButton("Добавить");
    private JButton BDel=new JButton("Удалить");
    /**
     * Search field for the catalog. It is linked to piEFind in the constructor, and its getText()
     * and getConf() become arguments of gf_get_list_for_select.
     */
    public myJFind IFind;

    /**
     * Catalog table fed by get_list_frm_grp. Row sorting is enabled later, so model lookups go
     * through convertRowIndexToModel.
     */
    private JTable LTable = new JTable(model);
    private JScrollPane ScrollLTable=new JScrollPane(LTable);
    private JLabel LOut=new JLabel(" ");
    private JLabel LFrom=new JLabel();
    public JComboBox IFrom=new JComboBox();
    public JComboBox IWho=new JComboBox();
    public JComboBox IMake=new JComboBox();

    /**
     * Remembered preferred width for each ITable column, used by vHideColumn to restore a column
     * after hiding it. The last entry is 0, so column 13 comes out hidden with zero width even
     * when it is shown.
     */
    private int iLenColumn[]={80,80,200,50,100,100,100,100,100,100,100,140,140,0};



    /**
     * Article id and model row of the last selected line. refresh_bill uses Artsel to select the
     * same article again after reloading, and the imodel listener falls back to both values when
     * no row is selected at edit time.
     */
    private int Artsel=0;
    private int Rowsel=0;

    //Таблица инвентаризации

    JPanel pInv=new JPanel(new FormLayout("5px,fill:40px:grow(1),5px,100px:grow(2),5px","5px,fill:1px:grow(1),5px,pref,5px"));
    /**
     * Second group tree, used only by the inventory panel. Its selection drives
     * piget_list_frm_grp, and its expansion state is stored separately under picurID.
     */
    private myJTreeGroup TreeGrouppi;
    /**
     * When ticked, the inventory query gets a WHERE clause that keeps only rows whose entered
     * count is present and differs from the book count.
     */
    private JCheckBox cball=new JCheckBox("Выводить только расхождения");
    private Object picolumnNames[]={"Артикул","Наименование","Остаток по бух. учету","Фактический остаток"};
    private Object pirowData[][]={};


    /**
     * Inventory model. Only column 3, the actual count, is editable. Columns 0 to 2 show the
     * article, name and book count returned by the server.
     */
    private DefaultTableModel pimodel=new DefaultTableModel(pirowData,picolumnNames)
    {
		public boolean isCellEditable(int rowIndex,int mColIndex)
		{
		    if (mColIndex<3) return false;
		    else return true;
		}

		public Class getColumnClass(int columnIndex)
		{
		    switch(columnIndex)
		    {
			case 0:
			    return Long.class;
			default:
			    return Object.class;
		    }
		}

    };

    /**
     * As with ITable, opening an editor selects its text so that typing a count replaces the
     * previous value.
     */
    private JTable piTable=new JTable(pimodel)
    {
		public Component prepareEditor(TableCellEditor editor, int row, int column)
	{
	    Component c=super.prepareEditor(editor,row,column);
	    if (c instanceof JTextComponent)
		((JTextField)c).selectAll();
	    return c;
	}

    };

    private JScrollPane piScroll=new JScrollPane(piTable);
    private myJFind piEFind;
    /**
     * Preferred widths for the four inventory columns, applied once in the constructor.
     */
    private int piiLenColumn[]={80,250,100,100};
    /**
     * Remembered inventory selection read by the pimodel listener when no row is selected.
     * piget_list_frm_grp stores its own selection in Artsel and Rowsel instead.
     */
    private int piRowsel=0;
    private int piArtsel=0;





    //************Таблица изготовления*****************
    JPanel pMake=new JPanel(new FormLayout("5px,fill:40px:grow(1),5px","5px,20px,5px,fill:1px:grow(1),5px,20px,5px,fill:1px:grow(1),5px"));
    /**
     * Caption over the upper production table. That table lists the working lines with a positive
     * count, as sorted by pmake_list_frm_grp.
     */
    private  JLabel LMakeIn=new JLabel("Получаем:");
    private  JLabel LMakeOut=new JLabel("Ингредиенты:");
    /**
     * Production columns. Column 3 holds a comma-separated list of substitute articles, which the
     * right-click menus split to build one item per substitute. Column 4 is the absolute quantity.
     */
    private Object pmakecolumnNames[]={"Артикул","Наименование","Ед. из.","Заменяемые артикулы","Количество"};
    private Object pmakerowData[][]={};
    /**
     * Read-only. Quantities are changed only through IMake and the substitute-article menu items,
     * never by editing cells.
     */
    private DefaultTableModel pmakemodel=new DefaultTableModel(pmakerowData,pmakecolumnNames)
    {
		public boolean isCellEditable(int rowIndex,int mColIndex)
		{
		    return false;
		}
    };
    private JTable pmakeTable=new JTable(pmakemodel);
    private JScrollPane pmakeScroll=new JScrollPane(pmakeTable);

    private Object pmakecolumnNames2[]={"Артикул","Наименование","Ед. из.","Заменяемые артикулы","Количество"};
    private Object pmakerowData2[][]={};
    /**
     * Second production model for lines whose count is zero or negative. It is filled by the same
     * query as pmakemodel and split on the sign of the count.
     */
    private DefaultTableModel pmakemodel2=new DefaultTableModel(pmakerowData2,pmakecolumnNames2)
    {
		public boolean isCellEditable(int rowIndex,int mColIndex)
		{
		    return false;
		}
    };
    private JTable pmakeTable2=new JTable(pmakemodel2);
    private JScrollPane pmakeScroll2=new JScrollPane(pmakeTable2);

    /**
     * Widths shared by both production tables, applied in one loop in the constructor.
     */
    private int pMakeLenColumn[]={80,250,80,100,100};


    private InputMap im;
    private KeyStroke key;
    private Action tabAction;

    /**
     * Running totals rebuilt by refresh_bill from each returned row and printed by drowcount. They
     * are reset to zero before each reload so they never accumulate across refreshes.
     */
    private int countbill=0;
    private double sumbill=0;
    private double sumpurc=0;

    /**
     * The recipe id and batch quantity chosen through IMake. They are passed again to
     * gf_do_act_make_change when a substitute article is picked, and iMakeNum also filters the
     * recipe rows in pmake_list_frm_grp.
     */
    private int iMakeCount=1;
    private int iMakeNum=1;


    /**
     * Scratch reference reused for whichever column is being sized or hidden. vHideColumn
     * overwrites it on every call.
     */
    private TableColumn column = null;

    /**
     * Connection, session log, user and desk numbers are all copied from the logo form. The desk
     * number identifies this window's working document on the server.
     */
    public ConnectDB conn;
    /**
     * One shared result set reused by every query in the class. Each method reads it immediately
     * after assigning it.
     */
    private ResultSet rs=null;
    public LogWriter log;
    int iUserNum=-1;
    int iDeskNum=-1;

    /**
     * Set while vLoadTitle restores the header, so the IFrom action listener does not reload lists
     * or open order and return dialogs in response to the programmatic selection.
     */
    private boolean bLoadCaption=false;

    //Текущая строка

    public String linedata="";

    /**
     * Shop selector created once in the constructor. hasLocal and hasNotLocal decide the title,
     * the menus offered and the operation-code mapping.
     */
    frmShopNum ShopNum;

    /**
     * Per-user settings. bConf entries switch optional features by their string value, and bOper
     * is indexed by operation code to enable posting.
     */
    public myGetConfig localConf;
    String val=null;

    /**
     * Set around every myJTreeGroup.refresh_grp call so that the selection and expansion events
     * fired while rebuilding do not overwrite curID, picurID or the stored expansion state.
     */
    boolean refreshing=false;
    /**
     * Group ids last selected in each tree. They are passed back to refresh_grp so that a rebuilt
     * tree can return to the same group.
     */
    int curID=-1;
    int picurID=-1;
    /**
     * Article and realisation date of the row last right-clicked. The popup menu items act on
     * these values, not on the current selection, because the menu opens after the click handler
     * has stored them.
     */
    String tmpArt="0";
    String tmpDate="";
    /**
     * Purchase-price change mode for an already existing transaction. vLoadTitle turns it on when
     * the stored header carries a transaction id. Most loaders return early while it is set, and
     * posting then calls gf_do_act_change_purcprice with idtranz.
     */
    boolean bOperationChange=false;

    int idtranz=0;

    /**
     * Id arrays aligned index for index with IFrom, IWho and IMake. Slot 0 holds -1 for the blank
     * first item, so handlers treat index 0 as "none chosen".
     */
    public long[] imasSupplier=null;
    Integer[] imasStore=null;
    Integer[] imasMake=null;

    public INIFile loadini=null;
    /**
     * Set from the store submenu built by getInStoreList. When bInStore is true, inventory loading
     * and editing use the _instore server functions with iInStore as the extra argument.
     */
    public boolean bInStore=false;
    public int iInStore=0;


    private Calendar calendar = new GregorianCalendar();
    /**
     * The year plus a zero-padded month and a trailing slash. One is added to the month because
     * Calendar months count from zero, so the first month formats as 01.
     */
    public String sInvoicwDate=new DecimalFormat("00").format(calendar.get(Calendar.YEAR))+"-"+new DecimalFormat("00").format(calendar.get(Calendar.MONTH)+1)+"/";

//************************MainMenu**************************

    private JMenuBar menuBar = new JMenuBar();

    private JMenu menuFile = new JMenu("Файл");

    private JMenuItem menuFileExit = new JMenuItem("Выход");

    private JMenu menuInv = new JMenu("Накладная");
    private JMenu menuInvCreate = new JMenu("Провести");
    private JMenuItem menuInvCreateNow = new JMenuItem("Провести");
    private JMenuItem menuInvCreateLater = new JMenuItem("Провести с задержкой");
    private JMenuItem menuInvSave = new JMenuItem("Сохранить без проведения");

    private JMenu menuInvLoad = new JMenu("Загрузить");
    private JMenuItem menuInvLoadReady = new JMenuItem("Из списка проведенных с задержкой накладных");
    private JMenuItem menuInvLoadWait = new JMenuItem("Из списка сохраненных накладных");

    private JMenuItem menuOrder = new JMenuItem("Заказы");

    private JMenuItem menuInvCheck = new JMenuItem("Проверка остатков товара");
    private JMenuItem menuPurcPriceCheck = new JMenuItem("Проверка закупочный цен");
    private JMenu menuInvent = new JMenu("Инвентаризация");
    private JMenuItem menuInvStart = new JMenuItem("Установить время начала инвентаризации");
    private JMenuItem menuInvBlock1 = new JMenuItem("Заблокировать весь товар на продажу");
    private JMenuItem menuInvBlock2 = new JMenuItem("Выбрать товар на блокировку");
    private JMenuItem menuInvUnblock = new JMenuItem("Разблокировать товар на продажу");
    private JMenuItem menuInvStop = new JMenuItem("Отменить инвентаризацию");
    private JMenuItem menuInvClear = new JMenuItem("Удалить");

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

    private JMenu menuOut = new JMenu("Выгрузить");
    private JMenuItem menuOutList = new JMenuItem("Справочник товаров");
    private JMenuItem menuOutGrp = new JMenuItem("Справочник групп товаров");

    private JMenuItem menuOutSup = new JMenuItem(
            "Справочник поставщиков");

    private JMenuItem menuOutStr = new JMenuItem(
            "Справочник складов");

    private JMenuItem menuOutTax = new JMenuItem(
            "Справочник НДС");

    private JMenuItem menuOutSection = new JMenuItem(
            "Справочник секций");

    private JMenuItem menuOutMake = new JMenuItem(
            "Справочник рецептов");

    private JMenuItem menuOutCancelReason = new JMenuItem(
            "Справочник причин списания");

    private JMenuItem menuOutCafeKeys = new JMenuItem(
            "Справочник кнопок кафе");

    private JMenuItem menuListPrice = new JMenuItem("Цены товара");

    private JMenuItem menuMatrix = new JMenuItem("Ассортиментная матрица");

    private JMenu menuLoad = new JMenu("Загрузка");

    private JMenu menuTSD = new JMenu("Данные ТСД");
    private JMenuItem menuTSDLoad = new JMenuItem(
            "Загрузить данные ТСД");
    private JMenuItem menuTSDOut = new JMenuItem(
            "Выгрузка данных для ТСД(DataMobile 8)");
    private JMenuItem menuTSDDel = new JMenuItem(
            "Сброс товара не из накладной");

    private JMenuItem menuLoadMsg = new JMenuItem("Документы");

    private JMenuItem menuLoadMsgPrice = new JMenuItem("Документы");

    private JMenu menureport = new JMenu("Отчеты");

    private JMenuItem menureportstatus = new JMenuItem("Состояние товара");

    private JMenuItem menureportinvoice = new JMenuItem("Список накладных");

    private JMenuItem menureportweb = new JMenuItem("Отчеты Web");

    private myJMenuReport menureportshift;

    private JMenu menuHelp = new JMenu("Помощь");
    private JMenuItem menuHelpAbout = new JMenuItem("О программе");

    private JPopupMenu jpopuptax = new JPopupMenu();

    private JPopupMenu jpopuptax2 = new JPopupMenu();

    /**
     * Tax menu items rebuilt by updatetaxlist, one per row returned by gf_get_tax_list.
     */
    private JMenuItem[] mre;

    private JMenuItem mre_editdate;
    private JMenuItem mre_editdate2;

    private JMenuItem mre_editgtd;

    private JMenuItem mre_editfrom;
    private JMenuItem mre_editfrom2;

    private JMenuItem mre_showcount;
    private JMenuItem mre_showcount2;

    /**
     * Shared by every production popup. pmakeTable's handler adds this same item to each new popup
     * it builds, and updatetaxlist attaches its listener.
     */
    private JMenuItem make_editdate = new JMenuItem("Установить дату годности");

    /**
     * Launch mode copied from frmLogo.Type. Mode 2 renames the window and closes without
     * confirmation, and mode 0 also ends the JVM on exit.
     */
    private int type = 0;
    /**
     * Print menu shown under BInvoice. settype is called on it whenever the operation changes or a
     * document has just been posted.
     */
    private myJPopupMenuReport jpopupreport;

    private frmLogo frmLogoTmp;

    /**
     * Set to true only after a successful post and passed to jpopupreport.settype. vChangeMainView
     * and vChangeView reset it to false.
     */
    private boolean bShowLast = false;

    // Renderer for ITable: selected rows yellow (focused cell orange), model row 0 green
    private DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
        // Colours a cell by its position, not by its value. Among several selected rows, only the
        // focused cell of the lead row turns orange. The first model row stays green however the
        // table is sorted, because the check converts view rows to model rows.
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {

            Component cellComponent = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);

            if (ITable.getSelectedRow() != -1) {
                // The multi-row selection is tested with checkInArry, which does a linear scan of
                // getSelectedRows(). This is needed because isSelected alone stays false here once
                // row selection is turned off for ITable.
                if (checkInArry(ITable.getSelectedRows(), row)) {
                    if ((ITable.isFocusOwner()) && (ITable.getSelectedColumn() == column)
                            && (ITable.getSelectedRow() == row))
                        cellComponent.setBackground(Color.ORANGE);
                    else
                        cellComponent.setBackground(Color.YELLOW);
                } else {
                    // convertRowIndexToModel needs the row sorter that the constructor creates
                    // with setAutoCreateRowSorter(true). Without it getRowSorter() returns null
                    // and this line would throw.
                    if (ITable.getRowSorter().convertRowIndexToModel(row) == 0)
                        cellComponent.setBackground(Color.GREEN);
                    else
                        cellComponent.setBackground(Color.WHITE);
                }
            } else {
                if (ITable.getRowSorter().convertRowIndexToModel(row) == 0)
                    cellComponent.setBackground(Color.GREEN);
                else
                    cellComponent.setBackground(Color.WHITE);
            }

            return cellComponent;
        }
    };

    // Renderer for LTable: selected row highlighted
    private DefaultTableCellRenderer renderer2 = new DefaultTableCellRenderer() {
        // Single-selection table, so only the selected row is tinted: orange while LTable owns
        // focus, yellow otherwise. The focus listeners call repaint() so that the tint changes
        // when focus moves.
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {

            Component cellComponent = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);

            if (LTable.getSelectedRow() != -1) {
                if (row == LTable.getSelectedRow()) {
                    if (LTable.isFocusOwner()) {
                        cellComponent.setBackground(Color.ORANGE);
                    } else {
                        cellComponent.setBackground(Color.YELLOW);
                    }
                } else
                    cellComponent.setBackground(Color.WHITE);
            } else {
                cellComponent.setBackground(Color.WHITE);
            }
            return cellComponent;
        }
    };

    // Renderer for piTable: selected row highlighted
    private DefaultTableCellRenderer pirenderer = new DefaultTableCellRenderer() {
        // Same scheme as renderer2, applied to the four inventory columns.
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {

            Component cellComponent = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);

            if (piTable.getSelectedRow() != -1) {
                if (row == piTable.getSelectedRow()) {
                    if (piTable.isFocusOwner()) {
                        cellComponent.setBackground(Color.ORANGE);
                    } else {
                        cellComponent.setBackground(Color.YELLOW);
                    }
                } else
                    cellComponent.setBackground(Color.WHITE);
            } else {
                cellComponent.setBackground(Color.WHITE);
            }
            return cellComponent;
        }
    };

    /**
     * Takes the connection, log, settings and ids from the logo form. It then builds ShopNum and
     * localConf before vChangeView runs, because that method reads both. After that it wires the
     * listeners, lays out the panels and menus, loads the combo boxes and saved header, and
     * finally shows the frame.
     */
    public frmMain(final frmLogo frmLogoIn) {
        super("Товаровед магазина");
        conn = frmLogoIn.conn;
        log = frmLogoIn.log;
        loadini = frmLogoIn.loadini;
        iUserNum = frmLogoIn.iUserNum;
        iDeskNum = frmLogoIn.iDeskNum;
        val = loadini.getProperty("money", "val", "руб.");
        type = frmLogoIn.Type;
        frmLogoTmp = frmLogoIn;
        setSize(900, 700);
        setLocationRelativeTo(null);
        // The shop selector is refreshed before its hasLocal and hasNotLocal answers are used for
        // the title, the menus and every GetIDOp call.
        ShopNum = new frmShopNum(frmLogoIn, this, false, false);
        ShopNum.refresh(-1);
        // localConf must exist before vChangeView is called, because both vChangeView and the
        // imodel editability rules read it.
        localConf = new myGetConfig(iUserNum, conn, log);
        if (ShopNum.hasNotLocal()) {
            setTitle("Менеджер сетевого магазина");
        }
        if (type == 2) {
            setTitle("Накладные");
        }
        setLayout(new FormLayout("100px:grow(1)", "pref,100px:grow(1)"));
        // Closing is handled by the windowClosing listener, which may ask for confirmation and
        // save the header first. DO_NOTHING_ON_CLOSE stops Swing from hiding the frame on its own.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        BAdd.addKeyListener(new kl());
        BAdd.setIcon(Config.arrow_up);
        BAdd.setMargin(new Insets(1, 1, 1, 1));
        // Adds the selected catalog article to the working document on the server, then reloads
        // ITable. The same sequence is repeated for Enter and for double-click on LTable.
        BAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (bOperationChange) return;
                if (LTable.getSelectedRow() == -1) {
                    JOptionPane.showMessageDialog(null, "Товар не выбран", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                try {
                    // The supplier is passed only for an incoming receipt (type 0, subtype 0) with
                    // a real supplier chosen. Otherwise the SQL keyword NULL goes in unquoted.
                    // Example: IFrom index 3 gives the quoted value imasSupplier[3].
                    String m = "NULL";
                    if (IFrom.getSelectedIndex() > 0 &&
                            IType.getSelectedIndex() == 0 &&
                            ISybType.getSelectedIndex() == 0)
                        m = "'" + imasSupplier[IFrom.getSelectedIndex()] + "'";
                    conn.ExecAsk("SELECT * FROM gf_do_act_add('" +
                            model.getValueAt(LTable.getRowSorter().convertRowIndexToModel(LTable.getSelectedRow()), 0) + "','"
                            + iDeskNum + "'," + m + ")");
                    // Looks up extra attribute 11 for the article. A message appears for each
                    // matching row with a non-empty value, and the add has already been done
                    // whatever the answer.
                    rs = conn.QueryAsk("SELECT id_list " +
                            "FROM gd_list_addinfo " +
                            "WHERE id_addinfo=11 " +
                            "AND id_list=" + model.getValueAt(LTable.getRowSorter().convertRowIndexToModel(LTable.getSelectedRow()), 0) + " " +
                            "AND value IS NOT NULL AND length(value)>0");
                    // Each matching row shows its own message, so an article with two such
                    // attribute rows would show the notice twice.
                    while (rs.next()) {
                        JOptionPane.showMessageDialog(null, "Данный товар имеет рецепт на автоматическое производство.", "Внимание", JOptionPane.INFORMATION_MESSAGE);
                    }
                    refresh_bill();
                } catch (SQLException e1) {
                    JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                    log.writeOp(e1.getMessage());
                }
            }
        });

        BDel.addKeyListener(new kl());
        BDel.setIcon(Config.arrow_down);
        BDel.setMargin(new Insets(1, 1, 1, 1));
        // Deletes every selected line by its article in column 1, mapping each view row to the
        // model, and reloads once after all deletions.
        BDel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (bOperationChange) return;
                if (ITable.getSelectedRow() == -1) {
                    JOptionPane.showMessageDialog(null, "Товар не выбран", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                try {
                    // getSelectedRows() is read again on each pass. No reload happens inside the
                    // loop, so the selection does not change while the deletions run.
                    for (int i = 0; i < ITable.getSelectedRowCount(); i++) {
                        conn.ExecAsk("SELECT * FROM gf_do_act_del('" +
                                imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(ITable.getSelectedRows()[i]), 1) + "','"
                                + iDeskNum + "')");
                    }
                    refresh_bill();
                } catch (SQLException e1) {
                    JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                    log.writeOp(e1.getMessage());
                }
            }
        });
        BOk.setMargin(new Insets(1, 1, 1, 1));
        BOk.addKeyListener(new kl());
        // The button reuses the menu handler, not code of its own. The zero-delay, one-shot Timer
        // runs that handler in a later event, after the button's own event has finished.
        BOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Index 0 is the only listener registered on menuInvCreateNow later in the
                // constructor. The lookup happens at click time, after construction, so it is
                // already there.
                Timer timer = new Timer(0, menuInvCreateNow.getActionListeners()[0]);
                timer.setRepeats(false);
                timer.start();
            }
        });
        BCancel.addKeyListener(new kl());
        BCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // As with BOk, deleting goes through the confirming menuInvClear handler.
                Timer timer = new Timer(0, menuInvClear.getActionListeners()[0]);
                timer.setRepeats(false);
                timer.start();
            }
        });

        // Each chooser opens a dialog matching the current operation code: suppliers for 10, 14
        // and 23, stores for 11 and 13, recipes for 22. The returned id is then looked up in the
        // aligned array to pick the combo index.
        BChooseSup.setSize(1, 1);
        BChooseSup.setBounds(1, 1, 1, 1);
        BChooseSup.addKeyListener(new kl());
        BChooseSup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // When the dialog returns 0 or less, or an id that is not in the array, the
                // current selection is left as it is.
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10 ||
                        localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 14 ||
                        localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 23) {
                    long val = new mySupChoose(frmLogoIn, frmMain.this).getVal();
                    if (val > 0) {
                        for (int i = 0; i < imasSupplier.length; i++)
                            if (imasSupplier[i] == val) {
                                IFrom.setSelectedIndex(i);
                                return;
                            }
                    }
                }
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 11 ||
                        localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 13) {
                    int val = new myStrChoose(frmLogoIn, frmMain.this).getVal();
                    if (val > 0) {
                        for (int i = 0; i < imasStore.length; i++)
                            if (imasStore[i] == val) {
                                IWho.setSelectedIndex(i);
                                return;
                            }
                    }
                }
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 22) {
                    int val = new myMakeChoose(frmLogoIn, frmMain.this).getVal();
                    if (val > 0) {
                        for (int i = 0; i < imasMake.length; i++)
                            if (imasMake[i] == val) {
                                IMake.setSelectedIndex(i);
                                return;
                            }
                    }
                }
            }
        });

        // Multi-interval selection lets BDel remove several lines in one action, and renderer
        // highlights each selected row through checkInArry.
        ITable.setRowSelectionAllowed(true);
        ITable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        ITable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Applies the initial widths from iLenColumn to all fourteen columns and installs the
        // colouring renderer. Column 13 ends up hidden because its stored width is 0.
        for (int i = 0; i < 14; i++) {
            vHideColumn(i, false);
            ITable.getColumnModel().getColumn(i).setCellRenderer(renderer);
        }

        for (int i = 0; i < 2; i++) {
            LTable.getColumnModel().getColumn(i).setCellRenderer(renderer2);
        }
        for (int i = 0; i < 4; i++) {
            piTable.getColumnModel().getColumn(i).setCellRenderer(pirenderer);
        }
        // The catalog search and the inventory search are created as a pair through setmyFind, and
        // each then gets its own search-button listener.
        IFind = new myJFind(loadini);
        IFind.setmyFind(piEFind = new myJFind(IFind));
        IFind.addKeyListenerButton(new kl());
        // Search runs the catalog query again and moves focus to the results when there is at
        // least one row.
        IFind.addActionListenerButton(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                get_list_frm_grp();
                if (LTable.getRowCount() > 0)
                    LTable.requestFocus();
            }
        });
        Spinner.addKeyListener(new kl());
        TreeGroup = new myJTreeGroup();
        TreeGroup.addKeyListener(new kl());
        // Any group selection reloads the catalog list. The group id is stored for refresh_grp
        // only when the change was made by the user, not by a rebuild.
        TreeGroup.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                if (TreeGroup.getLastSelectedPathComponent() != null)
                    get_list_frm_grp();
                if (!refreshing)
                    curID = TreeGroup.GetArray().getid(localfunc.get_path(TreeGroup.getCurPath()));
            }
        });
        // Collapse and expand events record the new state for the current path through reput,
        // again skipped while refreshing is set.
        TreeGroup.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeCollapsed(TreeExpansionEvent tee) {
                if (!refreshing)
                    TreeGroup.GetArray().reput(localfunc.get_path(TreeGroup.getCurPath()), true);
            }

            public void treeExpanded(TreeExpansionEvent tee) {
                if (!refreshing)
                    TreeGroup.GetArray().reput(localfunc.get_path(TreeGroup.getCurPath()), false);
            }
        });
        // Mirrors the TreeGroup wiring for the inventory tree, reloading piTable and tracking
        // picurID.
        TreeGrouppi = new myJTreeGroup();
        TreeGrouppi.addKeyListener(new kl());
        TreeGrouppi.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                if (TreeGrouppi.getLastSelectedPathComponent() != null) {
                    piget_list_frm_grp();
                }
                if (!refreshing) picurID = TreeGrouppi.GetArray().getid(localfunc.get_path(TreeGrouppi.getCurPath()));
            }
        });
        TreeGrouppi.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeCollapsed(TreeExpansionEvent tee) {
                if (!refreshing)
                    TreeGrouppi.GetArray().reput(localfunc.get_path(TreeGrouppi.getCurPath()), true);
            }

            public void treeExpanded(TreeExpansionEvent tee) {
                if (!refreshing)
                    TreeGrouppi.GetArray().reput(localfunc.get_path(TreeGrouppi.getCurPath()), false);
            }
        });
        // The name column is made wide, and the article column keeps 120 pixels.
        column = LTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(120);
        column = LTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(650);
        for (int i = 0; i < 4; i++) {
            piTable.getColumnModel().getColumn(i).setPreferredWidth(piiLenColumn[i]);
        }
        for (int i = 0; i < 5; i++) {
            pmakeTable.getColumnModel().getColumn(i).setPreferredWidth(pMakeLenColumn[i]);
            pmakeTable2.getColumnModel().getColumn(i).setPreferredWidth(pMakeLenColumn[i]);
        }
        // Runs once here to fill ISybType and set up the header. The frame is not visible yet, so
        // vChangeView skips its panel-reload branches, which test isVisible().
        vChangeMainView();
        vChangeView();
        IName.addKeyListener(new kl());
        IType.addKeyListener(new kl());
        // Fires on both deselect and select. Refilling ISybType makes that box fire its own
        // SELECTED event, which is how vChangeView runs after a type change.
        IType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                vChangeMainView();
            }
        });
        ISybType.addKeyListener(new kl());
        // Only SELECTED events are handled, so the layout is rebuilt once per change and not a
        // second time for the deselected item.
        ISybType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    vChangeView();
            }
        });
        // Changing the supplier reloads the catalog, because operations 10 and 23 filter it by
        // supplier. It also opens the extra dialogs for order calculation (23) and supplier return
        // (14).
        IFrom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Ignores events fired while vLoadSupplersList fills the box before imasSupplier
                // exists, and while vLoadTitle restores a stored supplier.
                if (imasSupplier == null) return;
                if (bLoadCaption) return;
                get_list_frm_grp();
                // For an order with a chosen supplier, asks for the sales and purchase periods.
                // Each spinner defaults to a stored setting and accepts 1 to 10000. On OK,
                // gf_do_act_count_order fills the working lines.
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 23 &&
                        IFrom.getSelectedIndex() > 0) {
                    SpinnerNumberModel modelFirst = new SpinnerNumberModel(func.StrToInt(localConf.bConf[110]), 1, 10000, 1);
                    SpinnerNumberModel modelSecond = new SpinnerNumberModel(func.StrToInt(localConf.bConf[111]), 1, 10000, 1);
                    JSpinner BBefore = new JSpinner(modelFirst);
                    JSpinner BCurrent = new JSpinner(modelSecond);
                    int ibret = JOptionPane.showConfirmDialog(null,
                            new Object[]
                                    {new JLabel("Рассчет заказа"),
                                            new JLabel("Период продаж(дней):"), BBefore,
                                            new JLabel("Период закупок(дней):"), BCurrent
                                    },
                            "Рассчет заказа",
                            JOptionPane.OK_CANCEL_OPTION);
                    if (ibret != JOptionPane.OK_OPTION) return;
                    try {
                        // Uses conn.Exec, unlike the ExecAsk calls elsewhere. Errors here only
                        // print a stack trace, and the reload below still runs.
                        conn.Exec("SELECT gf_do_act_count_order('" + iDeskNum +
                                "','" + imasSupplier[IFrom.getSelectedIndex()] + "','" +
                                BBefore.getValue().toString() + "','" +
                                BCurrent.getValue().toString() + "')");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    refresh_bill();
                }
                // For a supplier return, setting 84 decides the behaviour. Values "1" and "3"
                // offer the invoice chooser. Value "2" offers it and then insists that something
                // was picked, showing an error if the document is still empty.
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 14 &&
                        IFrom.getSelectedIndex() > 0) {
                    if (localConf.bConf[84].equals("1") || localConf.bConf[84].equals("3")) {
                        new frmChooseInvoceForReturn(frmLogoIn, frmMain.this,
                                String.valueOf(imasSupplier[IFrom.getSelectedIndex()]));
                        refresh_bill();
                    }
                    if (localConf.bConf[84].equals("2")) {
                        new frmChooseInvoceForReturn(frmLogoIn, frmMain.this,
                                String.valueOf(imasSupplier[IFrom.getSelectedIndex()]));
                        refresh_bill();
                        if (ITable.getRowCount() == 0) {
                            JOptionPane.showMessageDialog(null, "Для возврата товара поставщику необходимо выбрать" +
                                    " накладную из списка приходных накладных данного поставщика.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        });
        ITable.addKeyListener(new kl());
        ITable.setRowSelectionAllowed(false);
        ITable.setAutoCreateRowSorter(true);
        // A non-left press picks the row from the click height, stores its article and date,
        // selects it and opens a popup. The tax popup is used while column 6 is visible, and the
        // smaller jpopuptax2 while it is hidden.
        ITable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.getButton() != MouseEvent.BUTTON1 && e.getID() == MouseEvent.MOUSE_PRESSED && ITable.getColumnModel().getColumn(6).getPreferredWidth() > 0) {
                    // The row comes from integer division of the y position by the row height.
                    // Example: y = 50 with 16-pixel rows gives row 3.
                    int selectedRow = Math.round(e.getY() / ITable.getRowHeight());
                    tmpArt = imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(selectedRow), 1).toString();
                    tmpDate = imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(selectedRow), 13).toString();
                    ITable.setRowSelectionInterval(selectedRow, selectedRow);
                    jpopuptax.show(ITable, e.getX(), e.getY());
                }
                if (e.getButton() != MouseEvent.BUTTON1 && e.getID() == MouseEvent.MOUSE_PRESSED && ITable.getColumnModel().getColumn(6).getPreferredWidth() == 0) {
                    int selectedRow = Math.round(e.getY() / ITable.getRowHeight());
                    tmpArt = imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(selectedRow), 1).toString();
                    tmpDate = imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(selectedRow), 13).toString();
                    ITable.setRowSelectionInterval(selectedRow, selectedRow);
                    jpopuptax2.show(ITable, e.getX(), e.getY());

                }
            }
        });
        // The production right-click menu always offers the expiry-date item. It then adds one
        // item per substitute article listed in column 3, and each of those items swaps the line
        // to that article on the server.
        pmakeTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.getButton() != MouseEvent.BUTTON1 && e.getID() == MouseEvent.MOUSE_PRESSED) {
                    int selectedRow = Math.round(e.getY() / pmakeTable.getRowHeight());
                    tmpArt = pmakemodel.getValueAt(selectedRow, 0).toString();
                    tmpDate = "";
                    final String ArtLn = pmakemodel.getValueAt(selectedRow, 0).toString();
                    JPopupMenu popup = new JPopupMenu();
                    popup.add(make_editdate);
                    String articles = pmakemodel.getValueAt(selectedRow, 3).toString();

                    // An empty substitute list leaves only the date item, so the separator and
                    // extra items are added only when the text is non-empty.
                    if (articles.length() > 0) {
                        popup.addSeparator();
                        String[] arts = articles.split(",");
                        JMenuItem[] items = new JMenuItem[arts.length];
                        for (int i = 0; i < arts.length; i++) {
                            items[i] = new JMenuItem("Установить артикул:" + arts[i]);
                            items[i].addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    try {
                                        String TmpText = e.getActionCommand();
                                        // The label prefix "Установить артикул:" is 19 characters
                                        // long, so cutting at 19 leaves just the article. Example:
                                        // "Установить артикул:1042" becomes "1042".
                                        TmpText = TmpText.substring(19, TmpText.length());
                                        // The swap is sent with the current recipe and batch
                                        // quantity, so the server can redo the line for the same
                                        // production run.
                                        conn.ExecAsk("SELECT * FROM gf_do_act_make_change('" + iDeskNum + "','" + ArtLn + "','" + TmpText + "','" + iMakeNum + "','" + iMakeCount + "')");
                                        pmake_list_frm_grp();
                                    } catch (SQLException e1) {
                                        JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                                        log.writeOp(e1.getMessage());
                                    }
                                }
                            });
                            popup.add(items[i]);
                        }
                    }
                    popup.show(pmakeTable, e.getX(), e.getY());
                }
            }
        });
        // The ingredient table's menu offers only substitutes. When column 3 is empty, no popup is
        // shown at all.
        pmakeTable2.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.getButton() != MouseEvent.BUTTON1 && e.getID() == MouseEvent.MOUSE_PRESSED) {
                    int selectedRow = Math.round(e.getY() / pmakeTable2.getRowHeight());
                    final String ArtLn = pmakemodel2.getValueAt(selectedRow, 0).toString();
                    JPopupMenu popup = new JPopupMenu();
                    String articles = pmakemodel2.getValueAt(selectedRow, 3).toString();
                    if (articles.length() == 0) return;
                    String[] arts = articles.split(",");
                    JMenuItem[] items = new JMenuItem[arts.length];
                    for (int i = 0; i < arts.length; i++) {
                        items[i] = new JMenuItem("Установить артикул:" + arts[i]);
                        items[i].addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                try {
                                    String TmpText = e.getActionCommand();
                                    TmpText = TmpText.substring(19, TmpText.length());
                                    conn.ExecAsk("SELECT * FROM gf_do_act_make_change('" + iDeskNum + "','" + ArtLn + "','" + TmpText + "','" + iMakeNum + "','" + iMakeCount + "')");
                                    pmake_list_frm_grp();
                                } catch (SQLException e1) {
                                    JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                                    log.writeOp(e1.getMessage());
                                }
                            }
                        });
                        popup.add(items[i]);
                    }
                    popup.show(pmakeTable2, e.getX(), e.getY());
                }
            }
        });
        // Picking a recipe asks for a batch quantity, creates the recipe lines on the server and
        // reloads both production tables. Cancelling or entering a non-positive number sets the
        // box back to the blank item.
        IMake.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Index 0 is the blank entry. This guard also stops the event fired when the
                // handler itself resets the box to 0.
                if (IMake.getSelectedIndex() < 1) return;
                String s = "0";
                iMakeCount = 0;
                // The recipe id is stored before the dialog opens, so pmake_list_frm_grp and later
                // substitute swaps use it even if the quantity step is abandoned.
                iMakeNum = imasMake[IMake.getSelectedIndex()];
                s = JOptionPane.showInputDialog(null,
                        "Введите кол-во : ", "Кол-во производства",
                        JOptionPane.INFORMATION_MESSAGE);
                if (s == null) {
                    IMake.setSelectedIndex(0);
                    return;
                }
                iMakeCount = func.StrToInt(s);
                // func.StrToInt's result is taken as the quantity. Zero or less, for example an
                // empty entry if it converts to 0, is treated like Cancel.
                if (iMakeCount <= 0) {
                    IMake.setSelectedIndex(0);
                    return;
                }
                try {
                    conn.ExecAsk("SELECT * FROM gf_do_act_make_new('" + iDeskNum + "'," +
                            "'" + imasMake[IMake.getSelectedIndex()] + "','" + iMakeCount + "')");
                    pmake_list_frm_grp();
                } catch (SQLException e1) {
                    JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                    log.writeOp(e1.getMessage());
                }
            }
        });

        // Tab in the invoice table moves focus to the group tree, replacing the table's default
        // move to the next cell.
        im = ITable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        key = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
        tabAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                TreeGroup.requestFocus();
            }
        };
        // The new action is registered under the action key that the input map already holds for
        // Tab, so the existing key binding now triggers it.
        ITable.getActionMap().put(im.get(key), tabAction);


        im = ITable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Enter in ITable first runs the stock JTable Enter action and then searches for the next
        // cell that is both editable and visible, so data entry skips read-only and hidden
        // columns.
        key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        tabAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Стандартная обработка Enter, затем переход к следующей редактируемой видимой ячейке
                JTable jj = new JTable();
                (jj.getActionMap().get(jj.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)))).actionPerformed(e);
                // The stock action has already moved the selection, normally one row down.
                // Subtracting one from the row recovers the row that was being edited.
                JTable aTable = (JTable) e.getSource();
                int rownumber = aTable.getRowCount();
                int colnumber = aTable.getColumnCount();
                int i = aTable.getSelectedRow() - 1;
                int j = aTable.getSelectedColumn();

                // A result of -1 means the stock action wrapped from the last row to the top. The
                // code returns to the last row and steps the column back so that the scan resumes
                // just after the cell that was edited.
                if (i == -1) {
                    i = rownumber - 1;
                    if (j != 0)
                        j--;
                }
                // Scans right, wrapping to the next row and then to row 0. It stops at the first
                // editable column with non-zero width, or at the current selection if none exists.
                // Example: editing count (col 4) on row 1 with purchase columns shown lands on col
                // 5, row 1.
                while (true) {
                    j++;
                    if (j == colnumber) {
                        j = 0;
                        i++;
                    }
                    if (i == rownumber) { i = 0; }
                    if ((i == aTable.getSelectedRow()) && (j == aTable.getSelectedColumn())) { break; }
                    if ((aTable.isCellEditable(i, j)) && (aTable.getColumnModel().getColumn(j).getPreferredWidth() != 0)) { break; }
                }
                // Moves the selection and the lead cell without extending the selection, so the
                // next keystroke edits the cell that was found.
                aTable.changeSelection(i, j, false, false);
            }
        };
        ITable.getActionMap().put(im.get(key), tabAction);


        // Tab from the catalog jumps to the invoice lines, which together with ITable's Tab makes
        // a focus cycle of tree, catalog and invoice.
        im = LTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        key = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
        tabAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                ITable.requestFocus();

            }
        };
        LTable.getActionMap().put(im.get(key), tabAction);

        im = LTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        // Enter on a catalog row adds it like BAdd. It returns silently when nothing is selected
        // and does nothing at all in purchase-price change mode.
        tabAction = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                if (bOperationChange) return;
                if (LTable.getSelectedRow() == -1) {
                    return;
                }
                try {
                    String m = "NULL";
                    if (IFrom.getSelectedIndex() > 0 &&
                            IType.getSelectedIndex() == 0 &&
                            ISybType.getSelectedIndex() == 0)
                        m = "'" + imasSupplier[IFrom.getSelectedIndex()] + "'";
                    conn.ExecAsk("SELECT * FROM gf_do_act_add('" +
                            model.getValueAt(LTable.getRowSorter().convertRowIndexToModel(LTable.getSelectedRow()), 0) + "','"
                            + iDeskNum + "'," + m + ")");
                    rs = conn.QueryAsk("SELECT id_list " +
                            "FROM gd_list_addinfo " +
                            "WHERE id_addinfo=11 " +
                            "AND id_list=" + model.getValueAt(LTable.getRowSorter().convertRowIndexToModel(LTable.getSelectedRow()), 0) + " " +
                            "AND value IS NOT NULL AND length(value)>0");
                    while (rs.next()) {
                        JOptionPane.showMessageDialog(null, "Данный товар имеет рецепт на автоматическое производство.", "Внимание", JOptionPane.INFORMATION_MESSAGE);
                    }
                    refresh_bill();
                } catch (SQLException e1) {
                    JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                    log.writeOp(e1.getMessage());
                }
            }
        };
        LTable.getActionMap().put(im.get(key), tabAction);
        // Focus that lands on the scroll pane is handed on to the table so that keyboard bindings
        // keep working.
        ScrollITable.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                ITable.requestFocus();
            }

            public void focusLost(FocusEvent e) {

            }
        });
        piTable.addKeyListener(new kl());
        // Inventory rows are sorted through the view, so pimodel access converts view rows to
        // model rows.
        piTable.setRowSelectionAllowed(true);
        piTable.setAutoCreateRowSorter(true);
        piTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        LTable.setRowSelectionAllowed(true);
        LTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        LTable.setAutoCreateRowSorter(true);
        cball.setSelected(false);
        cball.addKeyListener(new kl());
        // Toggling the differences filter rebuilds the inventory query straight away.
        cball.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                piget_list_frm_grp();
            }
        });
        LTable.addKeyListener(new kl());
        // A double left click adds the article. A single click only shows an error when nothing is
        // selected, and bOperationChange blocks both.
        LTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() != MouseEvent.BUTTON1) return;
                if (bOperationChange) return;
                if (LTable.getSelectedRow() == -1) {
                    JOptionPane.showMessageDialog(null, "Товар не выбран", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if (e.getClickCount() == 2) {
                    try {
                        String m = "NULL";
                        if (IFrom.getSelectedIndex() > 0 &&
                                IType.getSelectedIndex() == 0 &&
                                ISybType.getSelectedIndex() == 0)
                            m = "'" + imasSupplier[IFrom.getSelectedIndex()] + "'";
                        conn.ExecAsk("SELECT * FROM gf_do_act_add('" +
                                model.getValueAt(LTable.getRowSorter().convertRowIndexToModel(LTable.getSelectedRow()), 0) + "','"
                                + iDeskNum + "'," + m + ")");
                        rs = conn.QueryAsk("SELECT id_list " +
                                "FROM gd_list_addinfo " +
                                "WHERE id_addinfo=11 " +
                                "AND id_list=" + model.getValueAt(LTable.getRowSorter().convertRowIndexToModel(LTable.getSelectedRow()), 0) + " " +
                                "AND value IS NOT NULL AND length(value)>0");
                        while (rs.next()) {
                            JOptionPane.showMessageDialog(null, "Данный товар имеет рецепт на автоматическое производство.", "Внимание", JOptionPane.INFORMATION_MESSAGE);
                        }
                        refresh_bill();
                    } catch (SQLException e1) {
                        JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                        log.writeOp(e1.getMessage());
                    }
                }
            }
        });
        // Sends each edited invoice cell to the server function for that column and then reloads.
        // The server returns all derived values, for example the tax and sum after a price change.
        // Inserts and deletes from reloading fire other event types and are ignored.
        imodel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent evt) {
                // Only UPDATE events reach the server. Row removal and addition during
                // refresh_bill do not re-enter this listener's SQL path.
                if (evt.getType() == TableModelEvent.UPDATE) {
                    int q = evt.getColumn();
                    String s = "0";
                    int i = 0;
                    // The edited row is found through the current selection when there is one.
                    // Otherwise the article and model row remembered in Artsel and Rowsel are
                    // used.
                    if (ITable.getSelectedRow() != -1) {
                        s = imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(ITable.getSelectedRow()), 1).toString();
                        i = ITable.getRowSorter().convertRowIndexToModel(ITable.getSelectedRow());
                    } else {
                        s = String.valueOf(Artsel);
                        i = Rowsel;
                    }
                    // Count must be a whole number, and every other editable column must be
                    // numeric. Invalid text is reported and replaced by the server values through
                    // refresh_bill.
                    if (q == 4) {
                        if (!func.StrisInt((String) imodel.getValueAt(i, q))) {
                            JOptionPane.showMessageDialog(null, "Значение должно быть целочисленным", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            refresh_bill();
                            return;
                        }

                    } else {
                        if (!func.StrisNum((String) imodel.getValueAt(i, q))) {
                            JOptionPane.showMessageDialog(null, "Значение должно быть числовое", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            refresh_bill();
                            return;
                        }
                    }
                    try {
                        // As in BAdd, only receipts from a chosen supplier pass the supplier to
                        // the purchase-side functions. The others get SQL NULL.
                        String m = "NULL";
                        if (IFrom.getSelectedIndex() > 0 &&
                                IType.getSelectedIndex() == 0 &&
                                ISybType.getSelectedIndex() == 0)
                            m = "'" + imasSupplier[IFrom.getSelectedIndex()] + "'";
                        // One server function per editable column. Columns 5, 6 and 9 also take
                        // the supplier argument. Values pass through func.StrToNumStr before being
                        // quoted.
                        switch (q) {
                            case 4:
                                conn.ExecAsk("SELECT * FROM gf_mod_count('" +
                                        s + "','" + imodel.getValueAt(i, 4)
                                        + "','" + iDeskNum + "')");
                                break;
                            case 5:
                                conn.ExecAsk("SELECT * FROM gf_mod_purcprice('" +
                                        s + "','" + func.StrToNumStr((String) imodel.getValueAt(i, 5))
                                        + "','" + iDeskNum + "'," + m + ")");
                                break;
                            case 6:
                                conn.ExecAsk("SELECT * FROM gf_mod_purcsum('" +
                                        s + "','" + func.StrToNumStr((String) imodel.getValueAt(i, 6))
                                        + "','" + iDeskNum + "'," + m + ")");
                                break;
                            case 7:
                                conn.ExecAsk("SELECT * FROM gf_mod_tax_percent('" +
                                        s + "','" + func.StrToNumStr((String) imodel.getValueAt(i, 7))
                                        + "','" + iDeskNum + "')");
                                break;
                            case 8:
                                conn.ExecAsk("SELECT * FROM gf_mod_tax('" +
                                        s + "','" + func.StrToNumStr((String) imodel.getValueAt(i, 8))
                                        + "','" + iDeskNum + "')");
                                break;
                            case 9:
                                conn.ExecAsk("SELECT * FROM gf_mod_sumwtax('" +
                                        s + "','" + func.StrToNumStr((String) imodel.getValueAt(i, 9)) + "','"
                                        + iDeskNum + "'," + m + ")");
                                break;
                            case 10:
                                conn.ExecAsk("SELECT * FROM gf_mod_newextra('" +
                                        s + "','" + func.StrToNumStr((String) imodel.getValueAt(i, 10))
                                        + "','" + iDeskNum + "')");
                                break;
                            case 11:
                                conn.ExecAsk("SELECT * FROM gf_mod_newprice('" +
                                        s + "','" + func.StrToNumStr((String) imodel.getValueAt(i, 11))
                                        + "','" + iDeskNum + "')");
                                break;
                            case 12:
                                conn.ExecAsk("SELECT * FROM gf_mod_newsum('" +
                                        s + "','" + func.StrToNumStr((String) imodel.getValueAt(i, 12))
                                        + "','" + iDeskNum + "')");
                                break;
                        }
                        // The reload runs on success and on failure alike, so the table shows the
                        // server's values in both cases.
                        refresh_bill();
                    } catch (SQLException e) {
                        // Messages longer than five characters lose their first six characters
                        // before display. Shorter ones are shown whole, which keeps substring from
                        // going out of range.
                        if (e.getMessage().length() > 5) {
                            JOptionPane.showMessageDialog(null, e.getMessage().substring(6), "Ошибка", JOptionPane.ERROR_MESSAGE);
                        } else {
                            JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                        }
                        log.writeOp(e.getMessage());
                        refresh_bill();
                    }
                }
            }
        });
        // Sends an edited actual count from the inventory table to the server and reloads the
        // inventory list. The store-specific function is used when a store was picked in the store
        // submenu.
        pimodel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent evt) {
                if (evt.getType() == TableModelEvent.UPDATE) {
                    int i = 0, j = 0;
                    if (piTable.getSelectedRow() != -1) {
                        // The article is taken from column 0 of the selected row through the
                        // sorter. Without a selection, the remembered values are used.
                        i = func.StrToInt(pimodel.getValueAt(piTable.getRowSorter().convertRowIndexToModel(piTable.getSelectedRow()), 0).toString());
                        j = piTable.getRowSorter().convertRowIndexToModel(piTable.getSelectedRow());
                    } else {
                        i = piArtsel;
                        j = piRowsel;
                    }
                    // The conversion is attempted only to catch input it rejects. The result is
                    // discarded, and the later calls convert the text again.
                    try {
                        Integer iiu = Integer.valueOf(func.StrToInt((String) pimodel.getValueAt(j, evt.getColumn())));
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(null, "Значение должно быть целочисленным", "Ошибка", JOptionPane.ERROR_MESSAGE);
                        piget_list_frm_grp();
                        return;
                    }
                    try {
                        if (bInStore) {
                            // Blank or single-space text sends an empty count, which clears the
                            // entered value. Any other text is sent as its integer conversion.
                            if (!((String) pimodel.getValueAt(j, 3)).equals("") && !((String) pimodel.getValueAt(j, 3)).equals(" ")) {
                                conn.ExecAsk("SELECT * FROM gf_mod_real_count_instore('" + i + "','" +
                                        func.StrToInt((String) pimodel.getValueAt(j, 3)) + "','" +
                                        iDeskNum + "','" + iInStore + "')");
                            } else {
                                conn.ExecAsk("SELECT * FROM gf_mod_real_count_instore('" + i + "','','" + iDeskNum + "','" + iInStore + "')");
                            }

                        } else {
                            if (!((String) pimodel.getValueAt(j, 3)).equals("") && !((String) pimodel.getValueAt(j, 3)).equals(" ")) {
                                conn.ExecAsk("SELECT * FROM gf_mod_real_count('" + i + "','" +
                                        func.StrToInt((String) pimodel.getValueAt(j, 3)) + "','" +
                                        iDeskNum + "')");
                            } else {
                                conn.ExecAsk("SELECT * FROM gf_mod_real_count('" + i + "','" + "','" + iDeskNum + "')");
                            }

                        }

                        // A reload after saving refreshes the difference filter and the book
                        // counts. When only one row remains, it is selected again for the next
                        // entry.
                        piget_list_frm_grp();
                    } catch (SQLException e) {
                        JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                        log.writeOp(e.getMessage());
                    }
                }

            }
        });

        piEFind.addKeyListenerButton(new kl());
        piEFind.addActionListenerButton(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                piget_list_frm_grp();
                if (piTable.getRowCount() > 0)
                    piTable.requestFocus();
            }
        });
        // When the table gets focus, row 0 is selected if nothing is, so keyboard actions always
        // have a row. Repainting on focus changes switches the renderer between orange and yellow.
        ITable.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                if (ITable.getRowCount() > 0)
                    if (ITable.getSelectedRow() == -1)
                        ITable.setRowSelectionInterval(0, 0);
                ITable.repaint();
            }

            public void focusLost(FocusEvent e) {
                ITable.repaint();
            }
        });
        LTable.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                if (LTable.getRowCount() > 0)
                    if (LTable.getSelectedRow() == -1)
                        LTable.setRowSelectionInterval(0, 0);
                LTable.repaint();
            }

            public void focusLost(FocusEvent e) {
                LTable.repaint();
            }
        });
        piTable.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                if (piTable.getRowCount() > 0) {
                    if (piTable.getSelectedRow() == -1) {
                        piTable.setRowSelectionInterval(0, 0);
                    }
                }
                piTable.repaint();
            }

            public void focusLost(FocusEvent e) {
                piTable.repaint();
            }
        });
        //Place block
        pTop.add(LInfo, new CellConstraints(2, 2, 4, 1, CellConstraints.LEFT, CellConstraints.CENTER));
        // LInfo spans four columns on row 2. The number, date, type and counterpart controls take
        // rows 4, 6 and 8.
        pTop.add(LName, new CellConstraints(2, 4, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER));
        pTop.add(IName, new CellConstraints(4, 4, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        pTop.add(LDate, new CellConstraints(6, 4, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER));
        pTop.add(LFrom, new CellConstraints(2, 8, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER));
        // IFrom, IWho and IMake share the same cell on row 8. Only one is made visible at a time
        // by vChangeView, so they never overlap on screen.
        pTop.add(IFrom, new CellConstraints(4, 8, 6, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        pTop.add(BChooseSup, new CellConstraints(10, 8, 1, 1, CellConstraints.LEFT, CellConstraints.CENTER));
        pTop.add(IWho, new CellConstraints(4, 8, 6, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        pTop.add(IMake, new CellConstraints(4, 8, 6, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        pTop.add(LType, new CellConstraints(2, 6, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER));
        pTop.add(IType, new CellConstraints(4, 6, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        pTop.add(ISybType, new CellConstraints(8, 6, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        pTop.add(LSypType, new CellConstraints(6, 6, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER));
        pTop.add(BOk, new CellConstraints(13, 4, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        pTop.add(BCancel, new CellConstraints(13, 6, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        pTop.add(BInvoice, new CellConstraints(13, 8, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        pTop.add(Spinner, new CellConstraints(8, 4, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        pMain.add(ScrollITable, new CellConstraints(2, 2, 11, 1, CellConstraints.FILL, CellConstraints.FILL));
        pMain.add(BAdd, new CellConstraints(4, 4, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));
        pMain.add(BDel, new CellConstraints(6, 4, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        pMain.add(LOut, new CellConstraints(8, 4, 5, 1, CellConstraints.FILL, CellConstraints.FILL));
        pMain.add(TreeGroup, new CellConstraints(2, 6, 1, 3, CellConstraints.FILL, CellConstraints.FILL));
        pMain.add(IFind, new CellConstraints(4, 6, 9, 1, CellConstraints.FILL, CellConstraints.FILL));
        pMain.add(ScrollLTable, new CellConstraints(4, 8, 9, 1, CellConstraints.FILL, CellConstraints.FILL));
        pInv.add(TreeGrouppi, new CellConstraints(2, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        pInv.add(piScroll, new CellConstraints(4, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        pInv.add(piEFind, new CellConstraints(4, 4, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));
        pInv.add(cball, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));
        pMake.add(LMakeIn, new CellConstraints(2, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        pMake.add(pmakeScroll, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        pMake.add(LMakeOut, new CellConstraints(2, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        pMake.add(pmakeScroll2, new CellConstraints(2, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        // The header sits on row 1. The three content panels all go into row 2, and vChangeView
        // shows exactly one of them.
        add(pTop, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        add(pMain, new CellConstraints(1, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        add(pInv, new CellConstraints(1, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        add(pMake, new CellConstraints(1, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        // The print menu is built with the operation code of the initial selection. Later changes
        // reach it through settype.
        jpopupreport = new myJPopupMenuReport(iDeskNum, frmLogoIn, this, localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()));
        // The print popup opens right under the button, using the button's height as the y offset.
        BInvoice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JButton btn = (JButton) e.getSource();
                jpopupreport.show(btn, 0, btn.getHeight());
            }
        });
        menureportshift = new myJMenuReport(frmLogoIn, this);
        setJMenuBar(menuBar);
        menuFile.add(menuFileExit);
        menuBar.add(menuFile);
        menuInv.add(menuInvCreate);
        menuInvCreate.add(menuInvCreateNow);
        menuInvCreate.add(menuInvCreateLater);
        menuInv.addSeparator();
        menuInv.add(menuInvSave);
        menuInvLoad.add(menuInvLoadWait);
        menuInvLoad.add(menuInvLoadReady);
        menuInv.add(menuInvLoad);
        menuInv.addSeparator();
        menuInv.add(menuOrder);
        menuInv.addSeparator();
        menuInv.add(menuInvCheck);
        menuInv.add(menuPurcPriceCheck);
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
        menuEdit.add(menuFileEList);
        menuEdit.add(menuFileESupplier);
        menuEdit.add(menuFileEStore);
        menuEdit.add(menuFileEGroup);
        menuEdit.add(menuFileETax);
        menuEdit.add(menuFileESection);
        menuEdit.add(menuFileEMake);
        menuEdit.add(menuFileECancelReason);
        menuEdit.add(menuFileECafeKeys);
        menuOut.add(menuOutList);
        menuOut.add(menuOutSup);
        menuOut.add(menuOutStr);
        menuOut.add(menuOutGrp);
        menuOut.add(menuOutTax);
        menuOut.add(menuOutSection);
        menuOut.add(menuOutMake);
        menuOut.add(menuOutCancelReason);
        menuOut.add(menuOutCafeKeys);
        // The export submenu, price list and assortment matrix are offered only when
        // ShopNum.hasNotLocal() is true.
        if (ShopNum.hasNotLocal()) menuEdit.add(menuOut);
        if (ShopNum.hasNotLocal()) menuEdit.add(menuListPrice);
        if (ShopNum.hasNotLocal()) menuEdit.add(menuMatrix);
        menuBar.add(menuEdit);
        menuTSD.add(menuTSDLoad);
        menuTSD.add(menuTSDDel);
        menuTSD.add(menuTSDOut);
        // Launch mode 2 gets the document loader and mode 1 the price-message loader. Other modes
        // get only the data-terminal submenu.
        if (frmLogoIn.Type == 2)
            menuLoad.add(menuLoadMsg);
        if (frmLogoIn.Type == 1)
            menuLoad.add(menuLoadMsgPrice);
        menuLoad.add(menuTSD);
        menuBar.add(menuLoad);
        menureport.add(menureportstatus);
        menureport.add(menureportinvoice);
        menureport.add(menureportshift);
        menureport.add(menureportweb);
        menuBar.add(menureport);
        menuHelp.add(menuHelpAbout);
        menuBar.add(menuHelp);
        // getInStoreList may add a submenu to menureport, so it runs after that menu is filled and
        // attached.
        getInStoreList();
        menuListPrice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new frmListPrice(frmLogoIn, frmMain.this, null);
            }
        });
        menuMatrix.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                new frmMatrix(frmLogoIn, frmMain.this, false);
            }
        });
        // Each export item asks for target shops and passes the selector's returned text unquoted
        // into the export function. A null result means the dialog was cancelled, and nothing is
        // sent.
        menuOutList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String s = new frmShopNum(frmLogoIn, frmMain.this, false, false).Show(-1);
                if (s != null)
                    try {
                        conn.ExecAsk("SELECT * FROM gf_do_list_out(" + s + ")");
                        JOptionPane.showMessageDialog(null, "Справочник успешно выгружен.", "", JOptionPane.INFORMATION_MESSAGE);
                    } catch (SQLException e1) {
                        JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                        log.writeOp(e1.getMessage());
                    }
            }
        });
        menuOutGrp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String s = new frmShopNum(frmLogoIn, frmMain.this, false, false).Show(-1);
                if (s != null)
                    try {
                        conn.ExecAsk("SELECT * FROM gf_do_grp_out(" + s + ")");
                        JOptionPane.showMessageDialog(null, "Справочник успешно выгружен.", "", JOptionPane.INFORMATION_MESSAGE);
                    } catch (SQLException e1) {
                        JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                        log.writeOp(e1.getMessage());
                    }
            }
        });
        menuOutCafeKeys.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String s = new frmShopNum(frmLogoIn, frmMain.this, false, false).Show(-1);
                if (s != null)
                    try {
                        conn.ExecAsk("SELECT * FROM gf_do_cafe_keys_out(" + s + ")");
                        JOptionPane.showMessageDialog(null, "Справочник успешно выгружен.", "", JOptionPane.INFORMATION_MESSAGE);
                    } catch (SQLException e1) {
                        JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                        log.writeOp(e1.getMessage());
                    }
            }
        });
        menuOutSup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String s = new frmShopNum(frmLogoIn, frmMain.this, false, false).Show(-1);
                if (s != null)
                    try {
                        conn.ExecAsk("SELECT * FROM gf_do_sup_out(" + s + ")");
                        JOptionPane.showMessageDialog(null, "Справочник успешно выгружен.", "", JOptionPane.INFORMATION_MESSAGE);
                    } catch (SQLException e1) {
                        JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                        log.writeOp(e1.getMessage());
                    }
            }
        });
        menuOutStr.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String s = new frmShopNum(frmLogoIn, frmMain.this, false, false).Show(-1);
                if (s != null)
                    try {
                        conn.ExecAsk("SELECT * FROM gf_do_str_out(" + s + ")");
                        JOptionPane.showMessageDialog(null, "Справочник успешно выгружен.", "", JOptionPane.INFORMATION_MESSAGE);
                    } catch (SQLException e1) {
                        JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                        log.writeOp(e1.getMessage());
                    }
            }
        });
        menuOutMake.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String s = new frmShopNum(frmLogoIn, frmMain.this, false, false).Show(-1);
                if (s != null)
                    try {
                        // The recipe export takes a second argument, sent as SQL null.
                        conn.ExecAsk("SELECT * FROM gf_do_make_out(" + s + ",null)");
                        JOptionPane.showMessageDialog(null, "Справочник успешно выгружен.", "", JOptionPane.INFORMATION_MESSAGE);
                    } catch (SQLException e1) {
                        JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                        log.writeOp(e1.getMessage());
                    }
            }
        });
        menuOutCancelReason.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String s = new frmShopNum(frmLogoIn, frmMain.this, false, false).Show(-1);
                if (s != null)
                    try {
                        conn.ExecAsk("SELECT * FROM gf_do_cancellation_reason_out(" + s + ")");
                        JOptionPane.showMessageDialog(null, "Справочник успешно выгружен.", "", JOptionPane.INFORMATION_MESSAGE);
                    } catch (SQLException e1) {
                        JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                        log.writeOp(e1.getMessage());
                    }
            }
        });
        menuOutTax.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String s = new frmShopNum(frmLogoIn, frmMain.this, false, false).Show(-1);
                if (s != null)
                    try {
                        conn.ExecAsk("SELECT * FROM gf_do_tax_out(" + s + ")");
                        JOptionPane.showMessageDialog(null, "Справочник успешно выгружен.", "", JOptionPane.INFORMATION_MESSAGE);
                    } catch (SQLException e1) {
                        JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                        log.writeOp(e1.getMessage());
                    }
            }
        });
        menuOutSection.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String s = new frmShopNum(frmLogoIn, frmMain.this, false, false).Show(-1);
                if (s != null)
                    try {
                        conn.ExecAsk("SELECT * FROM gf_do_section_out(" + s + ")");
                        JOptionPane.showMessageDialog(null, "Справочник успешно выгружен.", "", JOptionPane.INFORMATION_MESSAGE);
                    } catch (SQLException e1) {
                        JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                        log.writeOp(e1.getMessage());
                    }
            }
        });
        // Loading a posted-with-delay or a saved document is left to frmLoad. Reloading afterwards
        // shows whatever lines it placed in the working set.
        menuInvLoadReady.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                new frmLoad(frmMain.this, true);
                refresh_bill();
            }
        });
        menuOrder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                new frmOrderList(frmLogoTmp, frmMain.this);
            }
        });
        menuInvLoadWait.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                new frmLoad(frmMain.this, false);
                refresh_bill();
            }
        });

        // Schedules the working document for automatic posting at a user-given time. It validates
        // the counterpart for the operation, runs the optional checks and input dialogs, asks for
        // the shop and stores, and then saves with gf_do_act_line_save.
        menuInvCreateLater.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                long iFrom = 0;
                int iWho = 0;
                int IAfterWho1 = -2;
                int IAfterWho2 = -2;
                // Operations 10 and 23 need a chosen supplier and 11 needs a chosen store. 13 and
                // 14 accept any index from 0 up, including the blank slot, and 22 needs a recipe.
                // Other codes need no counterpart.
                switch (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal())) {
                    case 10:
                        if (IFrom.getSelectedIndex() > 0) {
                            iFrom = imasSupplier[IFrom.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо выбрать поставщика", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    case 11:
                        if (IWho.getSelectedIndex() > 0) {
                            iWho = imasStore[IWho.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо выбрать склад", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    case 13:
                        if (IWho.getSelectedIndex() >= 0) {
                            iWho = imasStore[IWho.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо завести склад", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    case 14:
                        if (IFrom.getSelectedIndex() >= 0) {
                            iFrom = imasSupplier[IFrom.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо завести поставщика", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    case 22:
                        if (IMake.getSelectedIndex() > 0) {
                            iWho = imasMake[IMake.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо выбрать рецепт", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    case 23:
                        if (IFrom.getSelectedIndex() > 0) {
                            iFrom = imasSupplier[IFrom.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо выбрать поставщика", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    default:
                        break;
                }


                // An empty document number is allowed only after the user confirms.
                if (IName.getText2().isEmpty())
                    if (JOptionPane.showConfirmDialog(null, "Не введен номер накладной, продолжить?",
                            "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                        return;
                myJTimer BTimerDate;
                // The activation time and date come from myJTimer. Its value is quoted into the
                // save call below.
                int ibret = JOptionPane.showConfirmDialog(null,
                        new Object[]
                                {new JLabel("Укажите время и дату активизации"),
                                        new JLabel("накладной"), new JLabel("(ЧЧ:ММ  День/Месяц/Год):"), BTimerDate = new myJTimer()
                                },
                        "Ввод даты активизации накладной",
                        JOptionPane.OK_CANCEL_OPTION);
                if (ibret != JOptionPane.OK_OPTION) return;

                // When the inputtest option is set for codes 10 and 11, the user retypes the tax
                // sum and the total. The server compares both with the sums of the working lines,
                // and a mismatch stops the action.
                if (loadini.getProperty("server", "inputtest", false) && (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10 ||
                        localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 11) && !bOperationChange) {
                    String sSum = (new frmCheckSum(frmMain.this)).Show();
                    if (sSum == null) return;
                    // frmCheckSum returns both figures joined by a semicolon. Example:
                    // "18.00;118.00" gives s1 "18.00" and s2 "118.00".
                    String s1 = sSum.substring(0, sSum.indexOf(';'));
                    String s2 = sSum.substring(sSum.indexOf(';') + 1);
                    try {
                        rs = conn.QueryAsk("SELECT ((" + s1 + "=(SELECT sum(tax) FROM gd_actions_adm WHERE id_desk=" + iDeskNum + ")) AND (" + s2 + "=(SELECT sum(purc_summ+tax) FROM gd_actions_adm WHERE id_desk=" + iDeskNum + ")))");
                        if (rs.next() == true) {
                            if (rs.getBoolean(1) == false) {
                                JOptionPane.showMessageDialog(null, "Введено неверное значение сумм.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                        }
                    } catch (SQLException ee) {
                        log.writeErr(ee.getMessage());
                    }
                }
                //Проверка на регион РНН
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10 ||
                        localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 14) {
                    // Supplier region check for codes 10 and 14. The inputsuppliertest option
                    // lists comma-separated prefixes, and the digits of the supplier's tin must
                    // start with one of them, or the user has to confirm.
                    String regioninn = loadini.getProperty("server", "inputsuppliertest", "");
                    boolean bcheckinn = false;
                    String gettin = "";
                    try {
                        rs = conn.QueryAsk("SELECT tin FROM gd_supplier WHERE id=" + iFrom);
                        if (rs.next() == true) {
                            gettin = localfunc.sGetInt(rs.getString(1));
                        }
                    } catch (SQLException ee) {
                        log.writeErr(ee.getMessage());
                    }
                    String sCurreg = "";
                    boolean bflagworked = false;
                    // The check is skipped when either the prefix list or the tin is empty.
                    // Example: list "12,34" with tin "3456" fails on "12", matches "34" and stops.
                    if (!(regioninn.length() <= 0 | gettin.length() <= 0)) {
                        do {
                            if (regioninn.indexOf(",") > -1) {
                                sCurreg = regioninn.substring(0, regioninn.indexOf(","));
                                regioninn = regioninn.substring(regioninn.indexOf(",") + 1);
                            } else {
                                bflagworked = true;
                                sCurreg = regioninn;
                            }
                            // A prefix longer than the tin cannot match, and this test also keeps
                            // substring within range.
                            if (sCurreg.length() <= gettin.length()) {
                                if (gettin.substring(0, sCurreg.length()).equals(sCurreg)) {
                                    bcheckinn = true;
                                }
                            }
                        } while ((bcheckinn == false) & (bflagworked == false));
                        if (bcheckinn == false) {
                            if (JOptionPane.showConfirmDialog(null, "Внимание. Поставщик '" + IFrom.getSelectedItem().toString() + "' имеет РНН другого региона. Создать накладную с выбранным поставщиком?",
                                    "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                                return;
                        }
                    }
                }
                // A write-off (code 12) cannot continue until a cancellation reason has been
                // chosen in the dialog.
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 12) {
                    boolean ibcl = (new frmChooseCancellReason(frmLogoIn)).show();
                    if (!ibcl) return;
                }
                // strinputst is inserted into the SQL unquoted. It holds the literal null, a value
                // built by an input dialog, or an ARRAY expression.
                String strinputst = "null";
                if (loadini.getProperty("server", "inputst", false) && localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10) {
                    strinputst = new frmInputAfter(frmMain.this, loadini.getProperty("server", "inputsttype", 0)).Show(linedata);
                    if ((strinputst == null)) return;
                }
                if (loadini.getProperty("server", "inputst", false) && localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 14) {
                    strinputst = new frmInputAfterReturn(frmLogoIn, frmMain.this, loadini.getProperty("server", "inputsttype", 0)).Show(linedata);
                    if ((strinputst == null)) return;
                }
                if (loadini.getProperty("server", "inputst", false) && localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 25) {
                    strinputst = new frmInputAfterReturnUser(frmLogoIn, frmMain.this).Show();
                    if ((strinputst == null)) return;
                }
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 23) {
                    if (!new frmChooseDateIncome(frmLogoIn, "Дата поставки", 3, 6).show()) return;
                }
                //Производство
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 22) {
                    // For production, the recipe id travels in the array argument, for example
                    // ARRAY['7'] for recipe 7.
                    strinputst = "ARRAY['" + String.valueOf(iMakeNum) + "']";
                }

                // The shop selector's text is used unquoted both in the shop test and in the save
                // call. Cancelling it abandons the action.
                String iShop = new frmShopNum(frmLogoIn, frmMain.this, false, true).Show(-1);
                if (iShop == null)
                    return;
                int IShopOne = -1;
                try {
                    // The query returns the current shop id only when the selection is exactly
                    // that one shop. Otherwise no row comes back and IShopOne stays -1, which
                    // skips the store dialogs.
                    String SQLShopOne = "SELECT sf_get_cur_id_shop() FROM (select 1) as a WHERE " + iShop + "::text[]=ARRAY[sf_get_cur_id_shop()::text]::text[]";
                    rs = conn.QueryAsk(SQLShopOne);
                    if (rs.next() == true) {
                        IShopOne = rs.getInt(1);
                    }
                } catch (SQLException ee) {
                    return;
                }
                // The store dialog returns -2 on cancel, which abandons the action. Any other
                // value, including -1, is passed on as the main store.
                if (IShopOne > 0) {
                    frmInStoreNum tmpfrmInStoreNum = new frmInStoreNum(frmLogoIn, frmMain.this, IShopOne, true, "Выберите основной склад");
                    IAfterWho1 = tmpfrmInStoreNum.Show();
                    if (IAfterWho1 == -2) return;
                }
                // An internal move (code 24) also needs a target store different from the first.
                // If the target's name is "Для возврата", a planned return date must be entered as
                // well.
                if ((IShopOne > 0) && (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 24)) {
                    frmInStoreNum tmpfrmInStoreNum = new frmInStoreNum(frmLogoIn, frmMain.this, IShopOne, true, "Выберите склад, куда происходит перемещение");
                    IAfterWho2 = tmpfrmInStoreNum.Show();
                    if (IAfterWho2 == -2) return;
                    if (IAfterWho1 == IAfterWho2) {
                        JOptionPane.showMessageDialog(null, "Необходимо выбрать 2 разных склада", "Ошибка", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    if (tmpfrmInStoreNum.GetName().equals("Для возврата") && (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 24)) {
                        if (!new frmChooseDateIncome(frmLogoIn, "Дата планируемого возврата", 3, 8).show()) return;
                    }
                }

                // gf_do_act_check_sup can answer with a warning through conn.getWarninig, shown
                // for confirmation, or with an error that aborts the action. It is skipped in
                // purchase-price change mode.
                if (!bOperationChange) {
                    try {
                        conn.ExecAsk("SELECT * FROM gf_do_act_check_sup('" + iDeskNum + "'," +
                                localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) + "," +
                                iFrom + ")");
                        String warninig = conn.getWarninig();
                        if (warninig.length() > 0) {
                            // The pattern matches a literal backslash followed by n in the server
                            // text and turns it into a real line break before display.
                            JTextArea area = new JTextArea(warninig.replaceAll("\\\\n", "\n") + "\nПродолжить?");
                            JScrollPane pane = new JScrollPane(area);
                            area.setLineWrap(true);
                            area.setEditable(false);
                            area.setWrapStyleWord(true);
                            pane.setPreferredSize(new Dimension(500, 150));
                            if (JOptionPane.showConfirmDialog(null, pane, "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                                return;
                        }
                    } catch (SQLException ee) {
                        String err = ee.getMessage();
                        JTextArea area = new JTextArea(err.replaceAll("\\\\n", "\n"));
                        JScrollPane pane = new JScrollPane(area);
                        area.setLineWrap(true);
                        area.setEditable(false);
                        area.setWrapStyleWord(true);
                        pane.setPreferredSize(new Dimension(500, 150));
                        JOptionPane.showMessageDialog(null, pane, "Ошибка", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }

                try {
                    // Stores the document with its activation time, header fields, store choices
                    // and extra array, for the server to post later.
                    conn.ExecAsk("SELECT * FROM gf_do_act_line_save(" + iDeskNum + "," + iShop + ","
                            + iUserNum + ",'" + BTimerDate.getValue() + "','" + IName.getText2() + "','" +
                            Spinner.getValue() + "','" + localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal())
                            + "','" + iWho + "','" + iFrom + "'," + IAfterWho1 + "," + IAfterWho2 + "," + strinputst + ")");
                    JOptionPane.showMessageDialog(null, "Накладная сохранена успешно и будет активизирована автоматически", "", JOptionPane.INFORMATION_MESSAGE);

                    // After saving, the header and type selectors go back to their first entries
                    // and the now-empty working set is reloaded.
                    IName.setText("");
                    linedata = "";
                    Spinner.setValue(new Date());
                    refresh_bill();
                    IType.setSelectedIndex(0);
                    ISybType.setSelectedIndex(0);
                    if (IFrom.getItemCount() > 0) IFrom.setSelectedIndex(0);
                    if (IWho.getItemCount() > 0) IWho.setSelectedIndex(0);
                    if (IMake.getItemCount() > 0) IMake.setSelectedIndex(0);
                } catch (SQLException e1) {
                    JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                    log.writeOp(e1.getMessage());
                }

            }
        });


        // Posts the working document now. It validates the counterpart, runs the sum, deviation,
        // region and reason checks, and handles the export-file path. Otherwise it picks the shop
        // and stores, runs the server-side stock, price and supplier checks, and creates the
        // document, or applies new purchase prices in change mode.
        menuInvCreateNow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int iWho = 0;
                long iFrom = 0;
                int IAfterWho1 = -2;
                int IAfterWho2 = -2;
                switch (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal())) {
                    case 10:
                        if (IFrom.getSelectedIndex() > 0) {
                            iFrom = imasSupplier[IFrom.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо выбрать поставщика", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    case 11:
                        if (IWho.getSelectedIndex() > 0) {
                            iWho = imasStore[IWho.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо выбрать склад", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    case 13:
                        if (IWho.getSelectedIndex() > 0) {
                            iWho = imasStore[IWho.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо завести склад", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    case 14:
                        if (IFrom.getSelectedIndex() > 0) {
                            iFrom = imasSupplier[IFrom.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо завести поставщика", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    case 22:
                        if (IMake.getSelectedIndex() > 0) {
                            iWho = imasMake[IMake.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо выбрать рецепт", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    case 23:
                        if (IFrom.getSelectedIndex() > 0) {
                            iFrom = imasSupplier[IFrom.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо выбрать поставщика", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    default:
                        break;
                }

                // The same retyped-sum check as the delayed path, skipped in purchase-price change
                // mode.
                if (loadini.getProperty("server", "inputtest", false) && (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10 ||
                        localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 11) && !bOperationChange) {
                    String sSum = (new frmCheckSum(frmMain.this)).Show();
                    if (sSum == null) return;
                    String s1 = sSum.substring(0, sSum.indexOf(';'));
                    String s2 = sSum.substring(sSum.indexOf(';') + 1);
                    try {
                        rs = conn.QueryAsk("SELECT ((" + s1 + "=(SELECT sum(tax) FROM gd_actions_adm WHERE id_desk=" + iDeskNum + ")) AND (" + s2 + "=(SELECT sum(purc_summ+tax) FROM gd_actions_adm WHERE id_desk=" + iDeskNum + ")))");
                        if (rs.next() == true) {
                            if (rs.getBoolean(1) == false) {
                                JOptionPane.showMessageDialog(null, "Введено неверное значение сумм.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                        }
                    } catch (SQLException ee) {
                        log.writeErr(ee.getMessage());
                    }
                }

                // In change mode the empty-number prompt is skipped, because the number belongs to
                // the existing transaction.
                if (IName.getText2().isEmpty())
                    if (!bOperationChange)
                        if (JOptionPane.showConfirmDialog(null, "Не введен номер накладной, продолжить?",
                                "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                            return;
                String strinputst = "null";
                if (loadini.getProperty("server", "inputst", false) && localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10 && !bOperationChange) {
                    strinputst = new frmInputAfter(frmMain.this, loadini.getProperty("server", "inputsttype", 0)).Show(linedata);
                    if ((strinputst == null)) return;
                }
                if (loadini.getProperty("server", "inputst", false) && localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 14 && !bOperationChange) {
                    strinputst = new frmInputAfterReturn(frmLogoIn, frmMain.this, loadini.getProperty("server", "inputsttype", 0)).Show(linedata);
                    if ((strinputst == null)) return;
                }
                if (loadini.getProperty("server", "inputst", false) && localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 25 && !bOperationChange) {
                    strinputst = new frmInputAfterReturnUser(frmLogoIn, frmMain.this).Show();
                    if ((strinputst == null)) return;
                }
                //Производство
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 22) {
                    // For immediate posting, the production array carries a blank first element
                    // before the recipe id, unlike the one-element array of the delayed path.
                    strinputst = "ARRAY[' ','" + String.valueOf(iMakeNum) + "']";
                }
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 23) {
                    if (!new frmChooseDateIncome(frmLogoIn, "Дата поставки", 3, 6).show()) return;
                }
                //Допустимое отклонение закупочной цены от закупочной суммы
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10 ||
                        localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 11 ||
                        localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 14) {
                    // The countot option limits how far purchase price times count may drift from
                    // purchase sum on any line. A trailing percent sign makes it relative to the
                    // sum, otherwise it is an absolute amount.
                    String countot = loadini.getProperty("server", "countot", "");
                    if (countot.length() > 0) {
                        // Example, relative: "5%" becomes 5. A line with price 10, count 3 and sum
                        // 31 differs by 1, which is under 31 × 0.05 = 1.55, so it passes.
                        if (countot.indexOf('%') > 0) {
                            countot = countot.substring(0, countot.indexOf('%'));
                            try {
                                rs = conn.QueryAsk("SELECT id_list FROM gd_actions_adm WHERE abs(purc_price*count-purc_summ)>" + "purc_summ*0.01*" + countot + ";");
                                if (rs.next() == true) {
                                    JOptionPane.showMessageDialog(null,
                                            "Товар с артикулом " + rs.getString(1) + " не удовлетворяет максимальному отклонению закупочной цены от закупочной суммы.",
                                            "Ошибка", JOptionPane.ERROR_MESSAGE);
                                    return;
                                }
                            } catch (SQLException ee) {
                                log.writeErr(ee.getMessage());
                            }
                        } else {
                            try {
                                // Example, absolute: countot "0.5" rejects that same line, because
                                // the difference of 1 exceeds 0.5. The first failing article is
                                // named in the message.
                                rs = conn.QueryAsk("SELECT id_list FROM gd_actions_adm WHERE abs(purc_price*count-purc_summ)>" + countot + ";");
                                if (rs.next() == true) {
                                    JOptionPane.showMessageDialog(null,
                                            "Товар с артикулом " + rs.getString(1) + " не удовлетворяет максимальному отклонению закупочной цены от закупочной суммы.",
                                            "Ошибка", JOptionPane.ERROR_MESSAGE);
                                    return;
                                }
                            } catch (SQLException ee) {
                                log.writeErr(ee.getMessage());
                            }
                        }
                    }
                }

                //Проверка на регион РНН
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10 ||
                        localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 14) {
                    String regioninn = loadini.getProperty("server", "inputsuppliertest", "");
                    boolean bcheckinn = false;
                    String gettin = "";
                    try {
                        rs = conn.QueryAsk("SELECT tin FROM gd_supplier WHERE id=" + iFrom);
                        if (rs.next() == true) {
                            gettin = localfunc.sGetInt(rs.getString(1));
                        }
                    } catch (SQLException ee) {
                        log.writeErr(ee.getMessage());
                    }
                    String sCurreg = "";
                    boolean bflagworked = false;
                    if (!(regioninn.length() <= 0 | gettin.length() <= 0)) {
                        do {
                            if (regioninn.indexOf(",") > -1) {
                                sCurreg = regioninn.substring(0, regioninn.indexOf(","));
                                regioninn = regioninn.substring(regioninn.indexOf(",") + 1);
                            } else {
                                bflagworked = true;
                                sCurreg = regioninn;
                            }
                            if (sCurreg.length() <= gettin.length()) {
                                if (gettin.substring(0, sCurreg.length()).equals(sCurreg)) {
                                    bcheckinn = true;
                                }
                            }
                        } while ((bcheckinn == false) & (bflagworked == false));
                        if (bcheckinn == false) {
                            if (JOptionPane.showConfirmDialog(null, "Внимание. Поставщик '" + IFrom.getSelectedItem().toString() + "' имеет РНН другого региона. Создать накладную с выбранным поставщиком?",
                                    "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                                return;
                        }
                    }
                }

                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 12) {
                    boolean ibcl = (new frmChooseCancellReason(frmLogoIn)).show();
                    if (!ibcl) return;
                }


                // When exportdos is set, the document is written to a file by fileout.MakeNow and
                // then removed from the working set with gf_do_act_del_all_withsave. The method
                // returns without choosing shops or posting on the server.
                if (loadini.getProperty("server", "exportdos", false)) {
                    try {
                        fileout.MakeNow(conn, iDeskNum, IName.getText2(), Spinner.getShortValue(),
                                localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()),
                                iWho, iFrom, strinputst);
                        conn.ExecAsk("SELECT * FROM gf_do_act_del_all_withsave('" + iDeskNum + "','" +
                                localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) + "')");
                        IName.setText("");
                        linedata = "";
                        Spinner.setValue(new Date());
                        bOperationChange = false;
                        refresh_bill();
                        IType.setSelectedIndex(0);
                        ISybType.setSelectedIndex(0);
                        if (IFrom.getItemCount() > 0) IFrom.setSelectedIndex(0);
                        if (IWho.getItemCount() > 0) IWho.setSelectedIndex(0);
                        if (IMake.getItemCount() > 0) IMake.setSelectedIndex(0);
                        JOptionPane.showMessageDialog(null, "Накладная создана успешно.", "Ок", JOptionPane.INFORMATION_MESSAGE);
                    } catch (SQLException e1) {
                        JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                        log.writeOp(e1.getMessage());
                    } catch (IOException e1) {
                        JOptionPane.showMessageDialog(null, "Ошибка записи файла", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    }
                    // Both success and failure end here, so the server-side posting below never
                    // runs in export mode.
                    return;
                }


                String IShop;
                // The shop text is chosen only after every earlier check has passed, so cancelling
                // an earlier step never shows this dialog.
                IShop = new frmShopNum(frmLogoIn, frmMain.this, false, true).Show(-1);
                if (IShop == null)
                    return;
                int IShopOne = -1;
                try {
                    String SQLShopOne = "SELECT sf_get_cur_id_shop() FROM (select 1) as a WHERE " + IShop + "::text[]=ARRAY[sf_get_cur_id_shop()::text]::text[]";
                    rs = conn.QueryAsk(SQLShopOne);
                    if (rs.next() == true) {
                        IShopOne = rs.getInt(1);

                    }
                } catch (SQLException ee) {
                    return;
                }
                // Every operation except internal moves asks for one store. Code 24 asks for
                // source and target instead and requires them to differ.
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) != 24) {
                    if (IShopOne > 0) {
                        IAfterWho1 = new frmInStoreNum(frmLogoIn, frmMain.this, IShopOne, true, "Выберите склад").Show();
                        if (IAfterWho1 == -2) return;
                    }
                }
                if ((IShopOne > 0) && (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 24)) {
                    frmInStoreNum tmpfrmInStoreNum = new frmInStoreNum(frmLogoIn, frmMain.this, IShopOne, true, "Выберите склад, откуда происходит перемещение");
                    IAfterWho1 = tmpfrmInStoreNum.Show();
                    if (IAfterWho1 == -2) return;
                    tmpfrmInStoreNum = new frmInStoreNum(frmLogoIn, frmMain.this, IShopOne, true, "Выберите склад, куда происходит перемещение");
                    IAfterWho2 = tmpfrmInStoreNum.Show();
                    if (IAfterWho2 == -2) return;
                    if (IAfterWho1 == IAfterWho2) {
                        JOptionPane.showMessageDialog(null, "Необходимо выбрать 2 разных склада", "Ошибка", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    if (tmpfrmInStoreNum.GetName().equals("Для возврата") && (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 24)) {
                        if (!new frmChooseDateIncome(frmLogoIn, "Дата планируемого возврата", 3, 8).show()) return;
                    }
                }

                // The stock check runs only for a single current shop, where a store was chosen.
                // Any server error stops the posting, and its first six characters are dropped
                // before display.
                if (!bOperationChange && IShopOne > 0) {
                    try {
                        conn.ExecAsk("SELECT * FROM gf_do_act_check_minus(false,'" +
                                iDeskNum + "'," +
                                localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(),
                                        ShopNum.hasLocal()) + ",'" + IAfterWho1 + "')");
                    } catch (SQLException ee) {
                        JOptionPane.showMessageDialog(null, ee.getMessage().substring(6), "Ошибка", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }

                // A failing purchase-price check arrives as an exception whose text, minus its
                // first nine characters, is shown for confirmation. The user may choose to post
                // anyway.
                if (!bOperationChange) {
                    try {
                        conn.ExecAsk("SELECT * FROM gf_do_act_check_purcprice(false,'" +
                                iDeskNum + "'," +
                                localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(),
                                        ShopNum.hasLocal()) + ")");
                    } catch (SQLException ee) {
                        JTextArea area = new JTextArea(ee.getMessage().substring(9).replaceAll("\\\\n", "\n") + "\nПродолжить?");
                        JScrollPane pane = new JScrollPane(area);
                        area.setLineWrap(true);
                        area.setEditable(false);
                        area.setWrapStyleWord(true);
                        pane.setPreferredSize(new Dimension(500, 150));
                        if (JOptionPane.showConfirmDialog(null, pane, "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                            return;
                    }
                }

                if (!bOperationChange) {
                    try {
                        conn.ExecAsk("SELECT * FROM gf_do_act_check_sup('" + iDeskNum + "'," +
                                localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) + "," +
                                iFrom + ")");
                        String warninig = conn.getWarninig();
                        if (warninig.length() > 0) {
                            JTextArea area = new JTextArea(warninig.replaceAll("\\\\n", "\n") + "\nПродолжить?");
                            JScrollPane pane = new JScrollPane(area);
                            area.setLineWrap(true);
                            area.setEditable(false);
                            area.setWrapStyleWord(true);
                            pane.setPreferredSize(new Dimension(500, 150));
                            if (JOptionPane.showConfirmDialog(null, pane, "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                                return;
                        }
                    } catch (SQLException ee) {
                        String err = ee.getMessage();
                        JTextArea area = new JTextArea(err.replaceAll("\\\\n", "\n"));
                        JScrollPane pane = new JScrollPane(area);
                        area.setLineWrap(true);
                        area.setEditable(false);
                        area.setWrapStyleWord(true);
                        pane.setPreferredSize(new Dimension(500, 150));
                        JOptionPane.showMessageDialog(null, pane, "Ошибка", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }

                try {
                    // A normal post creates a new document from the working lines. Code 23 is
                    // reported as an order, everything else as an invoice.
                    if (!bOperationChange) {
                        conn.ExecAsk("SELECT * FROM gf_do_act_create(" + iDeskNum + "," + IShop + ","
                                + iUserNum + ",'" + IName.getText2() + "','" + Spinner.getValue() + "','" +
                                localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal())
                                + "','" + iWho + "','" + iFrom + "'," + IAfterWho1 + "," + IAfterWho2 + "," + strinputst + ")");
                        if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 23)
                            JOptionPane.showMessageDialog(null, "Заказ создан успешно.", "Ок", JOptionPane.INFORMATION_MESSAGE);
                        else
                            JOptionPane.showMessageDialog(null, "Накладная проведена успешно.", "Ок", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        // In change mode only the new purchase prices are applied, to transaction
                        // idtranz. The header fields are not sent.
                        conn.ExecAsk("SELECT * FROM gf_do_act_change_purcprice(" + iDeskNum + "," + IShop + ","
                                + iUserNum + "," + idtranz + ")");
                        JOptionPane.showMessageDialog(null, "Закупочные цены изменены успешно.", "Ок", JOptionPane.INFORMATION_MESSAGE);

                    }
                    // Unlike the save paths, this keeps IType and ISybType, so the next document
                    // of the same kind can be entered straight away.
                    IName.setText("");
                    IName.setEditable(true);
                    linedata = "";
                    Spinner.setValue(new Date());
                    bOperationChange = false;
                    if (IFrom.getItemCount() > 0) IFrom.setSelectedIndex(0);
                    if (IWho.getItemCount() > 0) IWho.setSelectedIndex(0);
                    if (IMake.getItemCount() > 0) IMake.setSelectedIndex(0);
                    // Only the visible panel is reloaded. bOperationChange was cleared just above,
                    // so the loaders no longer return early.
                    if (pInv.isVisible() == true) piget_list_frm_grp();
                    if (pMake.isVisible() == true) pmake_list_frm_grp();
                    if (pMain.isVisible() == true) {
                        get_list_frm_grp();
                        refresh_bill();
                    }
                    // Automatic numbering is restored for the still-selected operation. Type 1
                    // with subtype 1 uses setting 45 and series 13, subtype 2 uses setting 118 and
                    // series 14, and type 2 uses settings 62 and 136 with series 17 and 23.
                    if (IType.getSelectedIndex() == 1 && ISybType.getSelectedIndex() == 1 && (localConf.bConf[45].equals("1"))) {
                        IName.setEditable(false);
                        IName.setText(get_outnum(13));
                    }
                    if (IType.getSelectedIndex() == 1 && ISybType.getSelectedIndex() == 2 && (localConf.bConf[118].equals("1"))) {
                        IName.setEditable(false);
                        IName.setText(get_outnum(14));
                    }
                    if (IType.getSelectedIndex() == 2 && ISybType.getSelectedIndex() == 2 && (localConf.bConf[62].equals("1"))) {
                        IName.setEditable(false);
                        IName.setText(get_outnum(17));
                    }
                    if (IType.getSelectedIndex() == 2 && ISybType.getSelectedIndex() == 4 && localConf.bConf[136].equals("1")) {
                        IName.setEditable(false);
                        IName.setText(get_outnum(23));
                    }
                    // bShowLast becomes true only here, right after a successful post, and is
                    // passed to the print menu with the current operation code.
                    bShowLast = true;
                    drowcount();
                    if (jpopupreport != null)
                    {
                    jpopupreport.settype(localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()), bShowLast);
                    }
                } catch (SQLException e1) {
                    String errmsg = e1.getMessage();
                    // Everything from the first "Где" in the server message onward is cut off
                    // before display, while the full text is still logged.
                    if (errmsg.indexOf("Где") != -1) errmsg = errmsg.substring(0, errmsg.indexOf("Где"));
                    JOptionPane.showMessageDialog(null, errmsg, "Ошибка", JOptionPane.ERROR_MESSAGE);
                    log.writeOp(e1.getMessage());
                }
            }
        });

        // Saves the working document without posting. Shop, activation time and store choices are
        // sent as null, and linedata is kept as a one-element array.
        menuInvSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int iWho = 0;
                long iFrom = 0;
                // Unlike the posting paths, codes 10, 11, 13, 14 and 23 accept index 0 here, in
                // which case the -1 placeholder is sent.
                switch (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal())) {
                    case 10:
                        if (IFrom.getSelectedIndex() >= 0) {
                            iFrom = imasSupplier[IFrom.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо завести поставщика", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    case 11:
                        if (IWho.getSelectedIndex() >= 0) {
                            iWho = imasStore[IWho.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо завести склад", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    case 13:
                        if (IWho.getSelectedIndex() >= 0) {
                            iWho = imasStore[IWho.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо завести склад", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    case 14:
                        if (IFrom.getSelectedIndex() >= 0) {
                            iFrom = imasSupplier[IFrom.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо завести поставщика", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    case 22:
                        if (IMake.getSelectedIndex() > 0) {
                            iWho = imasMake[IMake.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо выбрать рецепт", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    case 23:
                        if (IFrom.getSelectedIndex() >= 0) {
                            iFrom = imasSupplier[IFrom.getSelectedIndex()];
                        } else {
                            JOptionPane.showMessageDialog(null, "Необходимо завести поставщика", "Ошибка", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        break;
                    default:
                        break;
                }
                String strinputst = "null";
                // Example: linedata "abc" gives strinputst ARRAY['abc']. An empty linedata sends
                // SQL null.
                if (linedata.length() > 0) {
                    strinputst = "ARRAY['" + linedata + "']";
                }


                try {
                    conn.ExecAsk("SELECT * FROM gf_do_act_line_save(" +
                            iDeskNum + ",null," + iUserNum + ",null,'" + IName.getText2() + "','" + Spinner.getValue() + "','" +
                            localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal())
                            + "','" + iWho + "','" + iFrom + "',null,null," + strinputst + ")");
                    JOptionPane.showMessageDialog(null, "Накладная сохранена успешно.", "", JOptionPane.INFORMATION_MESSAGE);
                    IName.setText("");
                    linedata = "";
                    Spinner.setValue(new Date());
                    refresh_bill();
                    IType.setSelectedIndex(0);
                    ISybType.setSelectedIndex(0);
                    if (IFrom.getItemCount() > 0) IFrom.setSelectedIndex(0);
                    if (IWho.getItemCount() > 0) IWho.setSelectedIndex(0);
                    if (IMake.getItemCount() > 0) IMake.setSelectedIndex(0);
                } catch (SQLException e1) {
                    JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                    log.writeOp(e1.getMessage());
                }
            }
        });

        // After confirmation, deletes all working lines for the desk and resets the header, change
        // mode and selectors.
        menuInvClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите удалить накладную?",
                        "Подтверждение", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
                        != JOptionPane.YES_OPTION) return;
                try {
                    conn.ExecAsk("SELECt * FROM gf_do_act_del_all('" + iDeskNum + "')");
                    IName.setText("");
                    linedata = "";
                    Spinner.setValue(new Date());
                    bOperationChange = false;
                    refresh_bill();
                    IType.setSelectedIndex(0);
                    ISybType.setSelectedIndex(0);
                    if (IFrom.getItemCount() > 0) IFrom.setSelectedIndex(0);
                    if (IWho.getItemCount() > 0) IWho.setSelectedIndex(0);
                    if (IMake.getItemCount() > 0) IMake.setSelectedIndex(0);
                } catch (SQLException e1) {
                    JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                    log.writeOp(e1.getMessage());
                }
            }
        });
        // Stock check on demand. The current shop is used, a store is chosen (cancel gives -2),
        // and check_minus is called with true as its first argument instead of false. Success
        // means the quantities are available.
        menuInvCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                int ishopnum = 0;
                try {
                    rs = conn.QueryAsk("SELECT sf_get_cur_id_shop();");
                    if (rs.next()) {
                        ishopnum = rs.getInt(1);
                    }
                    int istorenum = new frmInStoreNum(frmLogoIn, frmMain.this, ishopnum, true, "Выберите склад").Show();
                    if (istorenum == -2) return;
                    conn.ExecAsk("SELECT * FROM gf_do_act_check_minus(true,'" +
                            iDeskNum + "'," +
                            localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(),
                                    ShopNum.hasLocal()) + "," + istorenum + ")");
                    JOptionPane.showMessageDialog(null, "Необходимое количество товара присутствует в системе.", "Ok", JOptionPane.PLAIN_MESSAGE);
                } catch (SQLException e) {
                    JOptionPane.showMessageDialog(null, e.getMessage().substring(6), "Ошибка", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // A failing price check is treated as a report. The text after its first nine characters
        // is shown with the continue prompt removed, because nothing follows it here.
        menuPurcPriceCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                try {
                    conn.ExecAsk("SELECT * FROM gf_do_act_check_purcprice(true,'" +
                            iDeskNum + "'," +
                            localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(),
                                    ShopNum.hasLocal()) + ")");
                    JOptionPane.showMessageDialog(null, "Цены удовлетваряют максимальному отклонению.", "Ok", JOptionPane.PLAIN_MESSAGE);

                } catch (SQLException e) {
                    JTextArea area = new JTextArea(e.getMessage().substring(9).replaceAll("\\\\n", "\n").replace("Продолжить?", ""));
                    JScrollPane pane = new JScrollPane(area);
                    area.setLineWrap(true);
                    area.setEditable(false);
                    area.setWrapStyleWord(true);
                    pane.setPreferredSize(new Dimension(500, 150));
                    JOptionPane.showMessageDialog(null, pane, "Предупреждение", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
        // Mode 2 closes at once. Other modes confirm first. Both save the header before disposing,
        // and only mode 0 ends the JVM.
        menuFileExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (frmLogoIn.Type == 2) {
                    vSaveTitle();
                    dispose();
                } else if (JOptionPane.showConfirmDialog(null,
                        "Закончить работу с программой 'Менеджер магазина'",
                        "Подтверждение", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                    vSaveTitle();
                    dispose();
                    if (frmLogoIn.Type == 0) System.exit(0);
                }
            }
        });
        // The catalog editor opens only if at least one group exists. After it closes, the list
        // for the active panel and the invoice lines are reloaded.
        menuFileEList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (TreeGroup.getChildCount() > 0) {
                    String m = "NULL";
                    if (IFrom.getSelectedIndex() > 0 &&
                            IType.getSelectedIndex() == 0 &&
                            ISybType.getSelectedIndex() == 0)
                        m = "'" + imasSupplier[IFrom.getSelectedIndex()] + "'";
                    new frmList(frmLogoIn, frmMain.this, IFind, false, m);
                    if (IType.getSelectedIndex() == 2 && ISybType.getSelectedIndex() > 0) {
                        piget_list_frm_grp();
                        refresh_bill();
                    } else {
                        get_list_frm_grp();
                        refresh_bill();
                    }
                } else if (JOptionPane.showConfirmDialog(null, "Необходимо завести хотя бы одну группу. Сделать это сейчас?",
                        "Подтверждение", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                    new frmGroup(frmLogoIn, frmMain.this, false);
                    // Rebuilding both trees can fire selection and expansion events. The flag
                    // keeps those events from overwriting curID, picurID or the stored expansion
                    // state.
                    refreshing = true;
                    myJTreeGroup.refresh_grp(false, conn, log, loadini, TreeGroup, TreeGrouppi, curID, picurID);
                    refreshing = false;
                }
            }
        });
        // Each reference editor is followed by a reload of the matching combo box or popup, so its
        // new entries appear without restarting.
        menuFileEStore.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                new frmStore(frmLogoIn, frmMain.this, false);
                vLoadStoreList();
            }
        });
        menuFileEMake.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                new frmMake(frmLogoIn, frmMain.this, false);
                vLoadMakeList();
                pmake_list_frm_grp();
            }
        });
        menuFileECancelReason.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new frmCencelReason(frmLogoIn, frmMain.this, false);
            }
        });
        menuFileESupplier.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                new frmSupplier(frmLogoIn, frmMain.this, false);
                vLoadSupplersList();
            }
        });
        menuFileETax.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                new frmTax(frmLogoIn, frmMain.this, false);
                updatetaxlist();
            }
        });
        menuFileESection.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                new frmSection(frmLogoIn, frmMain.this, false);
            }
        });
        menuFileEGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                new frmGroup(frmLogoIn, frmMain.this, false);
                refreshing = true;
                myJTreeGroup.refresh_grp(false, conn, log, loadini, TreeGroup, TreeGrouppi, curID, picurID);
                refreshing = false;
            }
        });
        menuFileECafeKeys.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                new frmCafeKeys(frmLogoIn, frmMain.this, false);
            }
        });
        // The stock-status report needs exactly one shop (ShowOne returns a negative value on
        // cancel) and then a store, with -2 meaning cancel.
        menureportstatus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int shop = new frmShopNum(frmLogoIn, frmMain.this, false, true).ShowOne(-1);
                if (shop < 0) return;

                int iInStoreNum = new frmInStoreNum(frmLogoIn, frmMain.this, shop, false, "Выберите склад").Show();
                if (iInStoreNum == -2) return;

                new frmStatus(shop, frmLogoIn, frmMain.this, IFind, iInStoreNum);
            }
        });
        menureportinvoice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new frmInvoice(frmLogoIn, frmMain.this);
            }
        });
        menureportweb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new myBrowser(frmLogoIn);
            }
        });
        menuHelpAbout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                frmAbout tmp = new frmAbout();
                JOptionPane.showMessageDialog(null, tmp, "О программе", JOptionPane.PLAIN_MESSAGE);
            }
        });

        // Data-terminal files are loaded with false for codes 16 and 17 and with true for every
        // other operation.
        menuTSDLoad.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 16 ||
                        localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 17) {
                    new myTSDLoader(frmLogoIn, frmMain.this, false);
                } else {
                    new myTSDLoader(frmLogoIn, frmMain.this, true);
                }
            }
        });
        // Errors from the data-terminal export are only printed to the console. The success
        // message appears only when no exception was thrown.
        menuTSDOut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    fileout.CreateForDataMobile(frmMain.this, conn);
                    JOptionPane.showMessageDialog(null, "Выгрука выполнена успешно.", "Выполнено", JOptionPane.PLAIN_MESSAGE);
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
        });
        menuTSDDel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                myTSDLoader.myTSDLoaderDelClean(frmLogoIn, frmMain.this, false);
            }
        });

        menuLoadMsg.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new frmInputMsg(frmLogoIn, frmMain.this, false);
            }
        });
        menuLoadMsgPrice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new frmIncomeMsgPrice(frmLogoIn, frmMain.this);
            }
        });
        // The inventory actions map one-to-one onto server functions. Each failure shows only the
        // message text after its first colon.
        menuInvStart.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    conn.ExecAsk("SELECT gf_do_start_inv(null)");
                    JOptionPane.showMessageDialog(null, "Время начала инвентаризации зарегестрировано.", "Выполнено", JOptionPane.PLAIN_MESSAGE);
                } catch (SQLException e1) {
                    JOptionPane.showMessageDialog(null, e1.getMessage().substring(e1.getMessage().indexOf(':') + 1), "Предупреждение", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

            }
        });

        menuInvBlock1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Sends an empty numeric array. The selective block sends the chosen list
                    // instead, and the unblock action sends null.
                    conn.ExecAsk("SELECT gf_do_setblock_inv(ARRAY[]::numeric[])");
                    JOptionPane.showMessageDialog(null, "Товар заблокирован на продажу.", "Выполнено", JOptionPane.PLAIN_MESSAGE);

                } catch (SQLException e1) {
                    JOptionPane.showMessageDialog(null, e1.getMessage().substring(e1.getMessage().indexOf(':') + 1), "Предупреждение", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }
        });
        menuInvBlock2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // The chooser returns an SQL array expression pre-filled from gd_inv_block. An
                    // empty result means nothing was chosen, and no call is made.
                    String temp = new myChooseList(frmLogoIn, frmMain.this, true).getlist("SELECT unnest(id_list) FROM gd_inv_block");
                    if (temp.length() == 0) return;
                    conn.ExecAsk("SELECT gf_do_setblock_inv(" + temp + ")");
                    JOptionPane.showMessageDialog(null, "Товар заблокирован на продажу.", "Выполнено", JOptionPane.PLAIN_MESSAGE);
                } catch (SQLException e1) {
                    JOptionPane.showMessageDialog(null, e1.getMessage().substring(e1.getMessage().indexOf(':') + 1), "Предупреждение", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }
        });
        menuInvUnblock.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    conn.ExecAsk("SELECT gf_do_setblock_inv(null)");
                    JOptionPane.showMessageDialog(null, "Товар раззаблокирован на продажу.", "Выполнено", JOptionPane.PLAIN_MESSAGE);
                } catch (SQLException e1) {
                    JOptionPane.showMessageDialog(null, e1.getMessage().substring(e1.getMessage().indexOf(':') + 1), "Предупреждение", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }
        });

        menuInvStop.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    conn.ExecAsk("SELECT gf_do_stop_inv()");
                    JOptionPane.showMessageDialog(null, "Инвентаризация отменена.", "Выполнено", JOptionPane.PLAIN_MESSAGE);
                } catch (SQLException e1) {
                    JOptionPane.showMessageDialog(null, e1.getMessage().substring(e1.getMessage().indexOf(':') + 1), "Предупреждение", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }
        });

        // Only windowClosing does anything, and it mirrors the Exit menu item so that the title
        // bar button and the menu behave alike.
        addWindowListener(new WindowListener() {
            public void windowActivated(WindowEvent event) {
            }

            public void windowClosed(WindowEvent event) {

            }

            public void windowClosing(WindowEvent event) {
                if (frmLogoIn.Type == 2) {
                    vSaveTitle();
                    dispose();
                } else if (JOptionPane.showConfirmDialog(null,
                        "Закончить работу с программой 'Менеджер магазина'",
                        "Подтверждение", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
                        == JOptionPane.YES_OPTION) {
                    vSaveTitle();
                    dispose();
                    if (frmLogoIn.Type == 0) System.exit(0);
                }
            }

            public void windowDeactivated(WindowEvent event) {
            }

            public void windowDeiconified(WindowEvent event) {
            }

            public void windowIconified(WindowEvent event) {
            }

            public void windowOpened(WindowEvent event) {
            }
        });
        // The combo boxes and id arrays must be loaded before vLoadTitle, which looks up stored
        // supplier and store ids in imasSupplier and imasStore.
        vLoadMakeList();
        vLoadStoreList();
        vLoadSupplersList();
        updatetaxlist();
        // The header is restored before the first refresh_bill, because it may switch on
        // bOperationChange, and the refresh then disables the editing controls.
        vLoadTitle();
        refresh_bill();
        // The first tree build runs with refreshing set, so its events do not overwrite the saved
        // group ids.
        refreshing = true;
        myJTreeGroup.refresh_grp(true, conn, log, loadini, TreeGroup, TreeGrouppi, curID, picurID);
        refreshing = false;
        TreeGroup.start();
        pmake_list_frm_grp();
        piget_list_frm_grp();
        // Shown last, so that vChangeView's isVisible() tests stayed false during setup and
        // skipped the duplicate panel reloads.
        setVisible(true);
    }


    /**
     * Получение данных для списка
     */
    private void get_list_frm_grp() //Получение данных в список артикулов
    {
        // Reloads the catalog list for the group selected in TreeGroup and the text in IFind. It
        // remembers the current catalog row first and clears the model, and for supplier
        // operations it restricts the list to the chosen supplier. Returns without a query in
        // change mode or when no groups exist.
        String ParamMakerWhere = "null";
        //Защита от внутреннего вызова
        if (bOperationChange) return;
        //-----------Если группы для отображения - пустота завершаем работу-----------
        if (TreeGroup.getChildCount() == 0) return;
        //-----------Запоминаем выбранный артикул------------
        if (LTable.getSelectedRow() == -1) {
        } else {
            Artsel = func.StrToInt(model.getValueAt(LTable.getRowSorter().convertRowIndexToModel(LTable.getSelectedRow()), 0).toString());
            Rowsel = LTable.getRowSorter().convertRowIndexToModel(LTable.getSelectedRow());
        }
        //-----------Очищаем таблицу
        LTable.clearSelection();
        // Rows are removed one by one from the top. Each removal fires a DELETE event, which the
        // LTable model has no listener for.
        while (model.getRowCount() > 0) {
            model.removeRow(0);
        }
        //-------------Получение массива данных для списка-----------------
        try {

            // Codes 10 and 23 pass the supplier as the last argument. Example: with the blank item
            // at index 0 chosen, imasSupplier[0] is sent as '-1'.
            if  (localfunc.GetIDOp(IType.getSelectedIndex(),  ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10 ||
                    localfunc.GetIDOp(IType.getSelectedIndex(),  ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 23 )
            {
                    if (IFrom.getSelectedIndex() >=0 )ParamMakerWhere = "'"+String.valueOf(imasSupplier[IFrom.getSelectedIndex()])+"'";
            }
            // The wait cursor is reset in the finally block, so a failed query does not leave it
            // showing.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            rs = conn.QueryAsk("SELECT * FROM gf_get_list_for_select('"+localfunc.get_path(TreeGroup.getCurPath()).replace("'", "''") +
                    "','" + IFind.getText().replace("'", "''")+"',"+
                            IFind.getConf()+",true,"+
                            ParamMakerWhere+")");

            while (rs.next()) {
                model.addRow(new Object[]{rs.getLong(1), "  " + rs.getString(2)});
            }
        }
        catch (SQLException e) {
            log.writeErr( e.getMessage() );
        }
        finally
        {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Fills both production tables from the working lines joined with the current recipe. Lines
     * with a positive count go to the upper table and the rest to the lower one. Both tables are
     * cleared first, and nothing is loaded while the blank recipe is selected.
     */
    private void pmake_list_frm_grp() //Получение данных в список артикулов
    {
        //Защита от внутреннего вызова
        if (bOperationChange) return;

        pmakeTable.clearSelection();
        pmakeTable2.clearSelection();
        while (pmakemodel.getRowCount() > 0) {
            pmakemodel.removeRow(0);
        }
        while (pmakemodel2.getRowCount() > 0) {
            pmakemodel2.removeRow(0);
        }

        // Clearing happens before this check, so choosing the blank recipe empties both tables.
        if (IMake.getSelectedIndex() == 0) return;

        //-------------Получение массива данных для списка-----------------
        try {
            rs = conn.QueryAsk("select a.id, a.title, a.ct, a.count, CASE WHEN ARRAY_TO_STRING(b.l,',') IS NULL THEN '' ELSE ARRAY_TO_STRING(b.l,',') END, value " +
        "FROM (SELECT gd_list.id, gd_list.title, abs(gd_actions_adm.count) as ct," +
        "         gd_actions_adm.count, gd_make_list.id_make, gd_make_list.num," +
        "         CASE WHEN l.value IS NULL THEN 'шт.' ELSE l.value END," +
        "         CASE WHEN gd_actions_adm.count = 0 THEN 1 ELSE sign(gd_actions_adm.count) END as sg" +
        " FROM gd_actions_adm " +
        " LEFT JOIN (SELECT id_make,num,id_list FROM gd_make_list WHERE id_make="+ iMakeNum +") as gd_make_list ON gd_actions_adm.id_list=gd_make_list.id_list, " +
        " gf_get_list() AS gd_list LEFT JOIN " +
        "(SELECT id_list, value FROM gd_list_addinfo WHERE id_addinfo=6) as l ON l.id_list=gd_list.id" +
        " WHERE gd_list.id=gd_actions_adm.id_list AND id_desk="+ iDeskNum +") as a" +
        " LEFT JOIN (SELECT id_make,num, array_agg(id_list) as l, " +
        "              CASE WHEN gd_make_list.count = 0 THEN 1 ELSE sign(gd_make_list.count) END as sg " +
        "             FROM gd_make_list WHERE id_make="+ iMakeNum +" AND " +
        "             id_list NOT IN (SELECT id_list FROM gd_actions_adm WHERE id_desk="+ iDeskNum +") " +
        "             GROUP BY id_make, num, sg) as b ON a.id_make=b.id_make AND a.num=b.num AND a.sg=b.sg ORDER BY sign(a.ct), a.num");
              while (rs.next()) {
                // Column 4 of the result is the signed count that decides the table. Column 3 is
                // its absolute value, shown as quantity. Column 5 is the comma-joined substitute
                // list, and column 6 the unit, which the query defaults to pieces.
                if (rs.getLong(4) > 0)   pmakemodel.addRow(new Object[]{rs.getLong(1), "  " + rs.getString(2), rs.getString(6), rs.getString(5), rs.getLong(3)});
                else                     pmakemodel2.addRow(new Object[]{rs.getLong(1), "  " + rs.getString(2), rs.getString(6), rs.getString(5), rs.getLong(3)});
            }
     }
        catch (SQLException e) {
            log.writeErr( e.getMessage() );
        }
    }
    /**
     * Получение списка расходных документов
     */
    public void piget_list_frm_grp()
    {
        //Защита от внутреннего вызова
        if (bOperationChange) return;
        //***********************Запоминаем выбранное действие******************************
        if (piTable.getSelectedRow() == -1) {
        } else {
            // Stores the selected inventory article and row in the same Artsel and Rowsel fields
            // as the catalog uses, before clearing the table.
            Artsel = func.StrToInt(pimodel.getValueAt(piTable.getRowSorter().convertRowIndexToModel(piTable.getSelectedRow()), 0).toString());
            Rowsel = piTable.getRowSorter().convertRowIndexToModel(piTable.getSelectedRow());
        }
        //***********************Очищаем таблицу******************************
        piTable.clearSelection();
        while (pimodel.getRowCount() > 0) {
            pimodel.removeRow(0);
        }

//------------------Формирование текста запроса-------------------------------------
        String query; //Основной текст запроса
        // Loads the inventory list for the selected group and search text from the plain or
        // store-specific function, with the differences-only filter appended when it is ticked.
        // Returns at once in change mode.
        String query2 = ""; //Добавка для позиций которые нужно показать

        if (cball.isSelected()) {
            query2 = " WHERE newcount_o IS NOT NULL AND newcount_o!=count_o AND newcount_o!=''";
        }
        if (bInStore)
            query = "SELECT * FROM gf_get_act_list_for_edit_instore('" + iDeskNum + "'," + "'" + localfunc.get_path(TreeGrouppi.getCurPath()).replace("'", "''") + "','" +
                    piEFind.getText().replace("'", "''")+"',"+ piEFind.getConf() + "," + iInStore + ") " + query2;
        else
            query = "SELECT * FROM gf_get_act_list_for_edit('" + iDeskNum + "'," + "'" + localfunc.get_path(TreeGrouppi.getCurPath()).replace("'", "''") + "','" +
                    piEFind.getText().replace("'", "''") + "',"+ piEFind.getConf() + ") " + query2;

        int rows=0;
//------------------выпонение запроса--------------------------------------------------
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            rs = conn.QueryAsk(query);
            while (rs.next()) {
                // Rows whose book count in column 5 is a single space, or whose column 3 flag is
                // true, are skipped. Only added rows are counted.
                if (!rs.getString(5).equals(" ")) //Не показываем пустые
                if (!rs.getBoolean(3))  //Не показываем удаленные
                {
                    pimodel.addRow(new Object[]{rs.getLong(1), "  " + rs.getString(2), rs.getString(5), rs.getString(6)});
                    rows++;
                }
            }
        }
        catch (SQLException e) {
            log.writeErr( e.getMessage() );
        }
        finally
        {
           setCursor(Cursor.getDefaultCursor());
        }
        //Единственную строку сразу выделяем для редактирования
        if (rows == 1)
        {
          // With exactly one result, the row and the actual-count column are selected and focus
          // moves there, so a count can be typed at once.
          piTable.setRowSelectionInterval(0, 0);
          piTable.setColumnSelectionInterval(3, 3);
          piTable.requestFocus();
        }
    }

    /**
     * Return from a customer. Setting 85 set to "0" or "1" opens the receipt chooser and reloads.
     * Value "1" also reports an error when the document is still empty afterwards.
     */
    private void vChooseFromListForReturn() {
        if (localConf.bConf[85].equals("0")) {
            new frmChooseInvoceForReturnUser(frmLogoTmp, frmMain.this);
            refresh_bill();
        }
        if (localConf.bConf[85].equals("1")) {
            new frmChooseInvoceForReturnUser(frmLogoTmp, frmMain.this);
            refresh_bill();

            if (ITable.getRowCount() == 0) {
                JOptionPane.showMessageDialog(null , "Для возврата товара от клиента необходимо выбрать чек из списка чеков.", "Ошибка", JOptionPane.ERROR_MESSAGE);
            }
        }

    }
    /**
     * Функция изменения главного вида(дерево и селекты)
     */
    private void vChangeMainView() {
        // Refills the subtype list for the chosen type. For internal operations, some entries
        // exist only when the shop has local data, so the same subtype index means different
        // things in the two cases.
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
                // Example: with local data, production is index 3, after revaluation, inventory
                // and re-sorting. Without it, production is index 1. vChangeView checks for
                // exactly these two cases.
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
	 * Adjusts the header controls and the visible invoice columns for the current type and
	 * subtype, then chooses the panel. It reloads that panel only when switching from another one
	 * while the window is showing, and it updates the print menu and the permission-based enabling
	 * of posting.
	 */
	private void vChangeView(){
    	bShowLast=false;
    	IName.setEditable(true);
    	menuInvent.setEnabled(false);
    	//Приход
    	if (IType.getSelectedIndex()==0){
            // An incoming receipt shows the supplier box and every value column from 4 to 12. An
            // incoming transfer swaps in the store box.
            if (ISybType.getSelectedIndex() == 0) {
                LFrom.setText("\u041f\u043e\u0441\u0442\u0430\u0432\u0449\u0438\u043a:");
                IFrom.setVisible(true);
                BChooseSup.setVisible(true);
                IWho.setVisible(false);
                IMake.setVisible(false);
                //показать колонки
                for(int i=4;i<13;i++) vHideColumn(i,false);
            }
            else if (ISybType.getSelectedIndex()==1){
            	LFrom.setText("\u0421\u043a\u043b\u0430\u0434:");
            	IFrom.setVisible(false);
            	IWho.setVisible(true);
            	BChooseSup.setVisible(true);
            	//показать колонки
                for(int i=4;i<13;i++) vHideColumn(i,false);
            }
            else {
            	LFrom.setText(" ");
            	IFrom.setVisible(false);
            	IWho.setVisible(false);
            	BChooseSup.setVisible(false);
            	IMake.setVisible(false);
            	//скрыть ненужные колонки
            	vHideColumn(4,false);
                // A customer return shows only the count among the value columns and then opens
                // the receipt chooser.
                for(int i=5;i<13;i++) vHideColumn(i,true);
                vChooseFromListForReturn();
            }
    	}
    	
    	//Расход
    	else if (IType.getSelectedIndex()==1) {
        	// Subtypes 0, 3 and 4 of outgoing need no counterpart and show only the count.
        	if ((ISybType.getSelectedIndex()==0)||(ISybType.getSelectedIndex()==3)||(ISybType.getSelectedIndex()==4)) {
                LFrom.setText(" ");
                IFrom.setVisible(false);
                IWho.setVisible(false);
                BChooseSup.setVisible(false);
            	IMake.setVisible(false);
            	//скрыть ненужные колонки
            	vHideColumn(4,false);
                for(int i=5;i<13;i++) vHideColumn(i,true);
	        }
            else if (ISybType.getSelectedIndex()==1){
	            LFrom.setText("\u0421\u043a\u043b\u0430\u0434:");
	            IFrom.setVisible(false);
                IWho.setVisible(true);
                BChooseSup.setVisible(true);
            	IMake.setVisible(false);
            	//скрыть ненужные колонки
            	vHideColumn(4,false);
                // When setting 45 is "1", an outgoing transfer gets a generated read-only number
                // from series 13.
                if (localConf.bConf[45].equals("1")){
                	IName.setEditable(false);
                	IName.setText(get_outnum(13));
                }
	        	for(int i=5;i<13;i++) vHideColumn(i,true);
            }
        	else {
	        	LFrom.setText("\u041f\u043e\u0441\u0442\u0430\u0432\u0449\u0438\u043a:");
        		IFrom.setVisible(true);
		        BChooseSup.setVisible(true);
                IWho.setVisible(false);
            	IMake.setVisible(false);
            	//скрыть ненужные колонки
            	for(int i=4;i<10;i++) vHideColumn(i,false);
            	for(int i=10;i<13;i++) vHideColumn(i,true);
        		if (localConf.bConf[118].equals("1")){
                	IName.setEditable(false);
                	IName.setText(get_outnum(14));}
	        }
    	}
    	
    	//Внутренние
    	else {
        	if (ISybType.getSelectedIndex()==0) {
                LFrom.setText(" ");
                IFrom.setVisible(false);
                IWho.setVisible(false);
            	IMake.setVisible(false);
                BChooseSup.setVisible(false);
	            // Revaluation hides every value column and then shows the sale price in column 11
	            // again, which is the only value the user changes there.
	            for(int i=4;i<13;i++) vHideColumn(i,true);
	        	vHideColumn(11,false);
	        }
        	else if (ISybType.getSelectedIndex()==1) {
        		// Index 1 is inventory when the shop has local data, which also enables the
        		// inventory menu. Otherwise the same index is production and shows the recipe box.
        		if (ShopNum.hasLocal()){
                    LFrom.setText(" ");
                    IFrom.setVisible(false);
                    IWho.setVisible(false);
                    IMake.setVisible(false);
                    BChooseSup.setVisible(false);
                    menuInvent.setEnabled(true);
        		}
        		else {
        			LFrom.setText("\u0420\u0435\u0446\u0435\u043f\u0442:");
        			IFrom.setVisible(false);
        			IWho.setVisible(false);
                	BChooseSup.setVisible(false);
                	IMake.setVisible(true);
        		}
	        }
        	else if (ISybType.getSelectedIndex()==2) {
                LFrom.setText(" ");
                IFrom.setVisible(false);
                IWho.setVisible(false);
                BChooseSup.setVisible(false);
            	IMake.setVisible(false);
                //
                if (localConf.bConf[62].equals("1")){
                	IName.setEditable(false);
                	IName.setText(get_outnum(17));}
	        }
        	else if (ISybType.getSelectedIndex()==3) {
                // Production with local data shows the recipe box and the chooser button.
                LFrom.setText("\u0420\u0435\u0446\u0435\u043f\u0442:");
                IFrom.setVisible(false);
                IWho.setVisible(false);
                BChooseSup.setVisible(true);
            	IMake.setVisible(true);
	        }
        	else if (ISybType.getSelectedIndex()==4) {
                // An order shows the supplier and only the count column. Setting 136 switches on
                // numbering from series 23.
                LFrom.setText("\u041f\u043e\u0441\u0442\u0430\u0432\u0449\u0438\u043a:");
                IFrom.setVisible(true);
                IWho.setVisible(false);
                BChooseSup.setVisible(true);
            	IMake.setVisible(false);
                //название
                if (localConf.bConf[136].equals("1")){
                	IName.setEditable(false);
                	IName.setText(get_outnum(23));
                }
                //скрыть все ненужные колонки
	            for(int i=4;i<13;i++) vHideColumn(i,true);
	        	//кроме колонки 4
	            vHideColumn(4,false);
	        }
        	else {
                LFrom.setText(" ");
                IFrom.setVisible(false);
                BChooseSup.setVisible(false);
	            IWho.setVisible(false);
            	IMake.setVisible(false);
            	//скрыть ненужные колонки
            	vHideColumn(4,false);
                for(int i=5;i<13;i++) vHideColumn(i,true);
	        }
    	}
    	
        //выбор видимой панели
        if ((IType.getSelectedIndex()==2)&&(ShopNum.hasLocal())&&((ISybType.getSelectedIndex()==1)||(ISybType.getSelectedIndex()==2))){
            //
            if ((pMain.isVisible()||(pMake.isVisible()))&&isVisible()){
                // Inventory panel for internal subtypes 1 and 2 with local data. Its list is
                // reloaded only when another panel was on screen before.
                piget_list_frm_grp();
                }
        	//
            pMain.setVisible(false);
            pMake.setVisible(false);
        	pInv.setVisible(true);
        }
        else if ((IType.getSelectedIndex()==2)&&
        		(((ISybType.getSelectedIndex()==3)&&ShopNum.hasLocal())||
        		((ISybType.getSelectedIndex()==1)&&(!ShopNum.hasLocal())))){
            //
            if ((pMain.isVisible()||(pInv.isVisible()))&&isVisible()){
                // Production panel for internal subtype 3 with local data, or subtype 1 without
                // it.
                pmake_list_frm_grp();
                }
            //
            pMake.setVisible(true);
            pMain.setVisible(false);
            pInv.setVisible(false);
        }
        else {
            //Получить и заполнить список дерева
            if ((pInv.isVisible()||(pMake.isVisible()))&&isVisible()){
                // Every other operation uses the invoice panel. The catalog and lines are reloaded
                // when coming back from the inventory or production panel.
                get_list_frm_grp();
                refresh_bill();
                }
            pInv.setVisible(false);
            pMain.setVisible(true);
            pMake.setVisible(false);
        }
        //
        drowcount();
        //
        if (jpopupreport!=null){
        	//меню отчетов
        	jpopupreport.settype(localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()),bShowLast);
        }
        
        //доступность проведения по правам на операцию
        BOk.setEnabled(localConf.bOper[localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal())]);
        // bOper is indexed by the operation code, so posting now, posting later and BOk are
        // enabled only for operations this user is allowed to perform.
        menuInvCreateNow.setEnabled(localConf.bOper[localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal())]);
        menuInvCreateLater.setEnabled(localConf.bOper[localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal())]);
	}
	
	/**
	 * Rebuilds the supplier box and imasSupplier together. Item i of the box and slot i of the
	 * array describe the same supplier, and slot 0 is the blank item.
	 */
	private void vLoadSupplersList(){
        int i=1;
        String str="";
        IFrom.removeAllItems();
        IFrom.addItem("");
    	try{//вывод списка поставщиков
            // Suppliers that appear in this shop's log get n = 1 and are listed first. The others
            // have null and come after them, each group sorted by title.
            rs=conn.QueryAsk("SELECT id_o, title_o, phone_o, showing_o, tin_o from gf_get_sup_list() " +
            		"LEFT JOIN (SELECT distinct 1 as n, id_supplier " +
            		"FROM gj_log_m, (SELECT sf_get_cur_id_shop() as a) as m " +
            		"WHERE id_shop=m.a) as s ON id_o=id_supplier " +
            		"ORDER BY n NULLS LAST, title_o ASC");
            // The array is sized from the total row count. Moving to the last row and reading
            // getRow() needs a scrollable result set.
            rs.last();
            imasSupplier=new long[rs.getRow()+1];
            imasSupplier[0]=-1;
        	rs.beforeFirst();
        	//обработка списка
	        while (rs.next()){
	            // Only suppliers flagged as shown are added. Hidden ones leave trailing array
	            // slots at 0, beyond the last combo index.
	            if (rs.getBoolean(4)){
	                str = "";
	            	if (loadini.getProperty("server", "shownum", false)) str += rs.getString(1) + " ";
	            	if (loadini.getProperty("server", "showrnn", false) && (rs.getString(5) != null) && (rs.getString(5).length() > 0))
	            		str += rs.getString(2) + " (" + rs.getString(5) + ")";
	            	else 
	            		str += rs.getString(2);
	            	//добавим в список и запомним номер поставщика
	                IFrom.addItem(str);
	                // The label can carry the id in front (shownum option) and the tin in brackets
	                // (showrnn option, when the tin is non-empty). Example: "5 Name (123)".
	                imasSupplier[i++]=rs.getLong(1);
	                 }
	            }
    	}
        catch(SQLException e){log.writeErr(e.getMessage());}
	}
	
	/**
	 * Rebuilds the store box and imasStore in the same aligned way as the supplier list. Integer
	 * slots that are not filled stay null, and vLoadTitle stops at the first null.
	 */
	private void vLoadStoreList(){
        int i=1;
        String str="";
        IWho.removeAllItems();
    	try{//вывод списка складов
        	// The query already filters on showing_o, so the showing test in the loop below does
        	// not change the result.
        	rs=conn.QueryAsk("SELECT id_o,title_o,phone_o,showing_o from gf_get_str_list() " +
        			"LEFT JOIN (SELECT distinct 1 as n, id_store FROM gj_log_m, (SELECT sf_get_cur_id_shop() as a) as m " +
        			"WHERE id_shop=m.a) as s ON id_o=id_store " +
        			"WHERE showing_o=true " +
	            	"ORDER BY n NULLS LAST, title_o ASC");
        	rs.last();
        	imasStore=new Integer[rs.getRow()+1];
        	imasStore[0]=-1;
        	IWho.addItem("");
            rs.beforeFirst();
            while (rs.next()){
                if (rs.getBoolean(4)){
                    str = "";
                    if (loadini.getProperty("server", "shownum", false)) str += rs.getString(1) + " ";
                    str += rs.getString(2);
                    IWho.addItem(str);
                    imasStore[i++]=rs.getInt(1);
                	}
            	}
        	}
    	catch(SQLException e)
    	{log.writeErr(e.getMessage());}
	}
	
	/**
	 * Recipes are listed in id order with a blank first entry, and imasMake is aligned with IMake.
	 */
	private void vLoadMakeList(){
        int i=1;
        IMake.removeAllItems();
        try{rs=conn.QueryAsk("SELECT id_o, title_o FROM gf_get_make_list() " +
        					"where showing_o=true " +
        					"ORDER BY id_o");    	
        	rs.last();
        	imasMake=new Integer[rs.getRow()+1];
        	imasMake[0]=-1;
        	IMake.addItem("");
        	//наполнение списка
        	rs.beforeFirst();
        	while(rs.next()){
		        IMake.addItem(rs.getString(2));
		        imasMake[i++]=rs.getInt(1);
        		}
	        }
    	catch(SQLException e)
    	{log.writeErr(e.getMessage());}
	}
	
	/**
	 * Stores the document header on the server so that it can be restored by vLoadTitle, for
	 * example on the next start. A blank supplier or store is sent as -1, and the transaction id
	 * only in change mode, with -1 otherwise.
	 */
	public void vSaveTitle(){
    	long l=-1;
    	int i=-1;
    	if (IFrom.getSelectedIndex()>0) l=imasSupplier[IFrom.getSelectedIndex()];
    	if (IWho.getSelectedIndex()>0)	i=imasStore[IWho.getSelectedIndex()];
    	//экранирование кавычек в названии для SQL
    	String name=IName.getText2();
    	// Single quotes in the number are doubled, so a number such as O'12 stays inside the SQL
    	// string literal.
    	if (name!=null) name=name.replace("'", "''");
    	try{
    		if (bOperationChange)
    		conn.ExecAsk("SELECT * FROM gf_do_act_caption_save("+iDeskNum+",'"+name+"','"+
                            		Spinner.getValue()+"','"+
                            		localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal())+"','"+
                            		i+"','"+l+"','"+idtranz+"')");
            else
    		conn.ExecAsk("SELECT * FROM gf_do_act_caption_save("+iDeskNum+",'"+name+"','"+
                            		Spinner.getValue()+"','"+
                            		localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal())+"','"+
                            		i+"','"+l+"',-1)");
        	}
    	catch(SQLException e){
    		JOptionPane.showMessageDialog(null, e.getMessage(), "\u041e\u0448\u0438\u0431\u043a\u0430", JOptionPane.ERROR_MESSAGE);
    		log.writeOp(e.getMessage());
    	}
    	}
	
	/**
	 * Restores the header saved for this desk. Result columns are read as operation code (1),
	 * store (2), supplier (3), date (4), number (5) and transaction (6), and the type boxes and
	 * counterparts are set from them.
	 */
	private void vLoadTitle(){
    	String str;
    	String str1;
    	int i1,i2,j,i3;
    	long l;
        j=1;
        // Suppresses the IFrom listener while the combo boxes are set programmatically. It is
        // cleared on both the success and the error path.
        bLoadCaption=true;
    	try{
    		rs=conn.QueryAsk("SELECT * FROM gf_do_act_caption_load("+iDeskNum+")");
	        while (rs.next()){
	        		str=rs.getString(5);
	        		str1=rs.getString(4);
	        		i1=rs.getInt(1);
	                i2=rs.getInt(6);
	        		l=rs.getLong(3);
	        		i3=rs.getInt(2);
	        		IName.setText(str);
	        		Spinner.setValue(str1);
	        		IType.setSelectedIndex(localfunc.GetTypeFromIdOp(i1));
	        		ISybType.setSelectedIndex(localfunc.GetSybTypeFromIdOp(i1, ShopNum.hasLocal()));
	                // A transaction value of -1 means a new document. Any other value enters
	                // purchase-price change mode for that transaction.
	                if (i2==-1){bOperationChange=false;}
	                else {bOperationChange=true;idtranz=i2;}
	        		// Supplier and store ids are matched against the aligned arrays starting at
	        		// index 1. No match leaves the blank entry selected.
	        		if (l>=0)
	        		for(j=1;j<imasSupplier.length;j++)
	        			if (imasSupplier[j]==l) IFrom.setSelectedIndex(j);
	        		if (i3>=0)
	        		for(j=1;j<imasStore.length;j++){
	        			// Stops at the first unfilled slot, because comparing a null Integer with
	        			// an int would throw a NullPointerException when unboxed.
	        			if (imasStore[j]==null) break;
	        			if (imasStore[j]==i3) IWho.setSelectedIndex(j);
	        		}
	            }
                
		        }
    	catch(SQLException e){
    		bLoadCaption=false;
    		log.writeErr(e.getMessage());
    		}
        bLoadCaption=false;
    	}
	
	/**
     * функция для скрытия/появления колонок таблицы
     */
    private void vHideColumn( int columNumber, boolean bhide)
    {
    // Hiding records the current width first, but only when it is non-zero. A second hide
    // therefore keeps the width that was stored by the first one.
    if (bhide){//скрываем
        column = ITable.getColumnModel().getColumn(columNumber);

        if (column.getPreferredWidth()!=0)
            iLenColumn[columNumber]=column.getPreferredWidth();

        column.setMaxWidth(0);
        column.setMinWidth(0);
        column.setPreferredWidth(0);
        }
    else{//показываем
        column = ITable.getColumnModel().getColumn(columNumber);

        // Example: column 5 hidden at width 100 and later shown again gets preferred width 100 and
        // minimum 15. A column whose stored width is 0 stays squeezed to zero.
        if (iLenColumn[columNumber]!=0)
            {column.setMaxWidth(Integer.MAX_VALUE);
            column.setMinWidth(15);
            }
        else{
            column.setMaxWidth(0);
            column.setMinWidth(0);
            }

        column.setPreferredWidth(iLenColumn[columNumber]);
        }
    }

    /**
     * Функция обновления таблицы
     */
    public void refresh_bill(){
       //если что-то выбрано найдем ид-ка привязки и строку
	   if (ITable.getSelectedRow()!=-1) {
	   // Reloads ITable from gf_get_act_list for this desk, joining the unit attribute with pieces
	   // as the default. It first remembers the selected article so that the matching row can be
	   // selected again when it comes back.
	   Artsel=func.StrToInt(imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(ITable.getSelectedRow()),1).toString());
	   Rowsel=ITable.getRowSorter().convertRowIndexToModel(ITable.getSelectedRow());
	   }
       //удаляем данные
       while (imodel.getRowCount()>0) imodel.removeRow(0);
       //заполняем данные таблицы
       countbill=0;
       // The totals restart at zero and are added up row by row below, so they always reflect the
       // freshly loaded lines.
       sumbill=0;
       sumpurc=0;
       try{rs=conn.QueryAsk("SELECT a.*," + 
                                    "CASE WHEN l.value IS NULL THEN '\u0448\u0442.' " +
                                    "ELSE l.value " +
                                    "END " +
                            "FROM gf_get_act_list('"+iDeskNum+"') as a " +
	                                    "LEFT JOIN " + 
                                    "(SELECT id_list, value FROM gd_list_addinfo WHERE id_addinfo=6) as l " +
                                    "ON l.id_list::text=a.o_art");
           while (rs.next()){
	            // Server columns are reordered into the table layout. Result 9 becomes the
	            // purchase price, 8 the purchase sum, 6 and 7 the tax rate and sum, 5 the sum with
	            // tax, 11 and 10 markup and sale price, 12 the sale sum, 13 the date and 14 the
	            // unit.
	            imodel.addRow(new Object[] {
	                Long.valueOf(rs.getLong(1)),
	                Long.valueOf(rs.getLong(2)),
	                "  "+rs.getString(3),
	                rs.getString(14),
	                Integer.valueOf(rs.getInt(4)),
	                rs.getString(9),
	                rs.getString(8),
	                rs.getString(6),
	                rs.getString(7),
	                rs.getString(5),
	                rs.getString(11),
	                rs.getString(10),
	                rs.getString(12),
	                rs.getString(13)
	            });
	            //выберем его в таблице
	            if (rs.getLong(2)==Artsel) ITable.setRowSelectionInterval(ITable.getRowCount()-1, ITable.getRowCount()-1); 
	            // The count comes from column 4, the sale total from column 12 and the purchase
	            // total from column 5, which is the sum with tax.
	            countbill=countbill+rs.getInt(4);
	            sumbill=sumbill+rs.getDouble(12);
	            sumpurc=sumpurc+rs.getDouble(5);
	        }
           }
       catch(SQLException e){log.writeErr(e.getMessage());}
       //меняем активность компонентов
       IName.setEnabled(!(bOperationChange));
       // In purchase-price change mode, the header, catalog, add and delete controls and the
       // save-without-posting and delayed-posting menu items are disabled. Only price editing and
       // posting remain available.
       IType.setEnabled(!(bOperationChange));
       ISybType.setEnabled(!(bOperationChange));
       Spinner.setEnabled(!(bOperationChange));
       IWho.setEnabled(!(bOperationChange));
       IFrom.setEnabled(!(bOperationChange));
       TreeGroup.setEnabled(!(bOperationChange));
       LTable.setEnabled(!(bOperationChange));
       BAdd.setEnabled(!(bOperationChange));
       BDel.setEnabled(!(bOperationChange));
       IFind.setEnabled(!(bOperationChange));
       //
       menuInvSave.setEnabled(!bOperationChange);
       menuInvCreateLater.setEnabled(!bOperationChange);
       //
       drowcount();
    }

    /**
     * Builds the next document number for the given series in the current shop. It takes the
     * latest all-digit number that starts with the shop id, adds one, drops the shop-id prefix and
     * pads the rest to seven digits behind the shop id.
     */
    public String get_outnum(int tranTyp) {
        String t = "0000000";

        try {
            // Local setting 119 set to '0' searches every year. Any other value only considers
            // documents from the current year.
            rs = conn.QueryAsk("WITH m1 AS (SELECT sf_get_one_local_conf(119) as t), "
                    + " m2 AS (SELECT EXTRACT(YEAR FROM now()) as t) "
                    + " SELECT c, m.b FROM sf_get_cur_id_shop() as c LEFT JOIN "
                    + " (SELECT a, regexp_replace((document_num::numeric+1)::text, "
                    + "'^'||a::text, '','g')::numeric as b "
                    + " FROM gj_log_m, sj_tranz, sf_get_cur_id_shop() as a, m1, m2 "
                    + " WHERE sj_tranz.id_shop=a"
                    + " AND gj_log_m.id_shop=sj_tranz.id_shop"
                    + " AND gj_log_m.id_tranz=sj_tranz.trannum"
                    + " AND sj_tranz.trantyp=" + tranTyp + " "
                    + " AND regexp_replace(document_num,E'[0-9]', '', 'g')='' AND document_num LIKE a||'%' "
                    + "   AND (m1.t='0' OR m2.t=EXTRACT(YEAR FROM sj_tranz.timebeg)) "
                    + "    ORDER BY trannum desc LIMIT 1 ) as m ON m.a=c ");

            while (rs.next()) {
                if (rs.getString(2) != null) {
                    t = rs.getString(2);
                    // Example: shop 12, last number 120000041. Adding one gives 120000042, the
                    // leading 12 is removed to leave 42, and the result is "12" + "0000042". A
                    // value with seven or more digits is returned as it is.
                    if (t.length() < 7) {
                        t = rs.getString(1) + String.format("%07d", Integer.valueOf(t));
                    }
                } else {
                    // With no earlier document in the series, numbering starts at the shop id
                    // followed by seven zeros.
                    t = rs.getString(1) + "0000000";
                }
            }


        } catch (SQLException e) {
            log.writeErr(e.getMessage());
        }
        // Returns "0000000" when the query fails or returns no row.
        return t;
    }

    /**
     * When the user has more than one store, adds a radio submenu to the reports menu for choosing
     * the store used for book counts in inventory. The choice is kept in bInStore and iInStore and
     * mirrored into gd_actions_adm_info.
     */
    public void getInStoreList() {
        int t = 0;
        try {
            rs = conn.QueryAsk("SELECT id_o, title_o FROM gf_get_user_instore('" + iDeskNum + "',sf_get_cur_id_shop()::integer)");
            rs.last();
            t = rs.getRow();
            rs.beforeFirst();
            // Zero or one store means no menu and the plain inventory functions.
            if (t <= 1) {
                bInStore = false;
            } else {
                JMenu instrlist = new JMenu("Склад данных по бух. учету");
                ButtonGroup iGroup = new ButtonGroup();
                JRadioButtonMenuItem current_item;
                // "All" is preselected. It clears the stored choice, and if inventory (code 16 or
                // 17) is open, reloads it.
                current_item = new JRadioButtonMenuItem("Все", true);
                current_item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        bInStore = false;
                        iInStore = -1;
                        try {
                            // SQL errors while storing or clearing the choice are swallowed, so
                            // the in-memory choice can differ from the stored row.
                            conn.Exec("DELETE FROM gd_actions_adm_info WHERE id_desk=" + iDeskNum + " AND typ=3 AND sybtyp=9;");
                        } catch (SQLException e) {
                        }
                        int i = localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal());
                        if (i == 16 || i == 17) {
                            piget_list_frm_grp();
                        }
                    }
                });
                instrlist.add(current_item);
                iGroup.add(current_item);
                while (rs.next()) {
                    JRadioButtonMenuItem current_2;
                    current_2 = new JRadioButtonMenuItem(rs.getString(2));
                    // Copied into a final local so that each anonymous listener keeps its own
                    // store id.
                    final int it = rs.getInt(1);
                    current_2.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            bInStore = true;
                            iInStore = it;

                            try {
                                // The old row is deleted before the new one is inserted, which
                                // leaves at most one store choice row per desk from this menu.
                                conn.Exec("DELETE FROM gd_actions_adm_info WHERE id_desk=" + iDeskNum + " AND typ=3 AND sybtyp=9;");
                                conn.Exec("INSERT INTO gd_actions_adm_info( id_desk, typ, sybtyp, value, tvalue) "
                                        + "VALUES (" + iDeskNum + ", 3, 9, '" + it + "' , null);");
                            } catch (SQLException e) {
                            }
                            int i = localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal());
                            if (i == 16 || i == 17) {
                                piget_list_frm_grp();
                            }
                        }
                    });
                    instrlist.add(current_2);
                    iGroup.add(current_2);
                }
                menureport.add(instrlist);
            }
        } catch (SQLException e) {
            log.writeErr(e.getMessage());
        }
    }

    /**
     * Fills the totals label according to the type. Incoming shows count, purchase and sale sums.
     * Outgoing subtypes above 0 show count and purchase sum, outgoing subtype 0 only the count,
     * and internal nothing.
     */
    private void drowcount() {

        if (IType.getSelectedIndex() == 0) {
            LOut.setText("Количество: " + countbill
                    + "шт; Сумма закупки с НДС: " + (new DecimalFormat("0.00")).format(sumpurc) + val
                    + "; Сумма продажи: " + (new DecimalFormat("0.00")).format(sumbill) + val);
        } else if (IType.getSelectedIndex() == 1 && ISybType.getSelectedIndex() > 0) {
            LOut.setText("Количество: " + countbill
                    + "шт; Сумма закупки с НДС: " + (new DecimalFormat("0.00")).format(sumpurc) + val);
        } else if (IType.getSelectedIndex() == 1) {
            LOut.setText("Количество: " + countbill);
        } else {
            LOut.setText("");
        }
    }

    /**
     * Rebuilds the tax popup, one recalculation item per tax rate, and then adds the date, customs
     * number, origin and stock-check items. It also creates the remaining right-click items for
     * jpopuptax2 and the production date item.
     */
    private void updatetaxlist() {
        int i = 0;
        jpopuptax.removeAll();

        try {
            rs = conn.QueryAsk("SELECT * FROM gf_get_tax_list()");
            rs.last();
            // The item array is sized from the row count before the rows are read, so each rate
            // gets exactly one slot.
            mre = new JMenuItem[rs.getRow()];
            rs.beforeFirst();
            while (rs.next()) {
                String t = "";
                // A non-empty name in column 3 is appended in brackets after the rate in the
                // caption.
                if (rs.getString(3).length() > 0) {
                    t = "(" + rs.getString(3) + ")";
                }
                mre[i] = new JMenuItem("Пересчитать НДС:" + rs.getString(2) + "% " + t);
                mre[i].addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        // Example: the caption "Пересчитать НДС:12% (name)" gives "12", the
                        // characters between the 16-character prefix and the percent sign.
                        String s = ae.getActionCommand();
                        // the tax percent sits between the caption prefix and the '%' sign
                        s = s.substring(16, s.indexOf('%'));
                        // The new rate applies to the right-clicked article stored in tmpArt, not
                        // to the current selection.
                        try {
                            conn.ExecAsk("SELECT * FROM gf_mod_tax_percent('" + tmpArt + "','" + s + "','" + iDeskNum + "')");
                            refresh_bill();
                        } catch (SQLException e) {
                            JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                            log.writeOp(e.getMessage());
                        }
                    }
                });
                jpopuptax.add(mre[i]);
                i++;
            }
        } catch (SQLException e) {
            log.writeErr(e.getMessage());
        }
        jpopuptax.addSeparator();
        mre_editdate = new JMenuItem("Установить дату годности");

        mre_editdate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Dates, customs number and origin can only be set while building a new document.
                // In purchase-price change mode, a message is shown instead.
                if (!bOperationChange) {
                    new frmInputRealisation(conn, log, frmMain.this, tmpArt, tmpDate, iDeskNum, 1);
                    refresh_bill();
                } else {
                    JOptionPane.showMessageDialog(null, "Дата годности вводится при создании накладной.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                }

            }
        });
        jpopuptax.add(mre_editdate);

        mre_editdate2 = new JMenuItem("Установить дату производства");
        mre_editdate2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                if (!bOperationChange) {
                    new frmInputRealisation(conn, log, frmMain.this, tmpArt, tmpDate, iDeskNum, 2);
                    refresh_bill();
                } else {
                    JOptionPane.showMessageDialog(null, "Дата производства вводится при создании накладной.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        jpopuptax.add(mre_editdate2);
        jpopuptax.addSeparator();

        mre_editgtd = new JMenuItem("Установить номер ГТД");
        mre_editgtd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                if (!bOperationChange) {
                    new frmInputInvoceListParam(conn, log, frmMain.this, tmpArt, 0, 0, "Номер ГТД", iDeskNum, 1);
                    refresh_bill();
                } else {
                    JOptionPane.showMessageDialog(null, "Номер ГТД вводится при создании накладной.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                }


            }
        });
        jpopuptax.add(mre_editgtd);
        mre_editfrom = new JMenuItem("Установить наименование страны происхождения");
        mre_editfrom.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                if (!bOperationChange) {
                    new frmInputInvoceListParam(conn, log, frmMain.this, tmpArt, 0, 1, "Наименование страны происхождения", iDeskNum, 1);
                    refresh_bill();
                } else {
                    JOptionPane.showMessageDialog(null, "Наименование страны происхождения вводится при создании накладной.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                }


            }
        });
        jpopuptax.add(mre_editfrom);
        mre_editfrom2 = new JMenuItem("Установить код страны происхождения");
        mre_editfrom2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                if (!bOperationChange) {
                    new frmInputInvoceListParam(conn, log, frmMain.this, tmpArt, 0, 2, "Код страны происхождения", iDeskNum, 1);
                    refresh_bill();
                } else {
                    JOptionPane.showMessageDialog(null, "Код страныпроисхождения при создании накладной.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                }


            }
        });
        jpopuptax.add(mre_editfrom2);
        make_editdate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // The production date item passes "-" as the current date, because production rows
                // have no stored realisation date.
                new frmInputRealisation(conn, log, frmMain.this, tmpArt, "-", iDeskNum, 1);
            }
        });
        // Both stock-check items open the browser on the remainder page for the right-clicked
        // article, one in each ITable popup.
        mre_showcount = new JMenuItem("Проверить остаток товара");
        mre_showcount.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                new myBrowser(frmMain.this, "local/ldoc/rem", tmpArt);
            }
        });
        jpopuptax.add(mre_showcount);

        mre_showcount2 = new JMenuItem("Проверить остаток товара");
        mre_showcount2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                new myBrowser(frmMain.this, "local/ldoc/rem", tmpArt);
            }
        });
        jpopuptax2.add(mre_showcount2);
    }

    /**
     * Linear membership test used by renderer to find out whether a view row is among the selected
     * rows. Returns false for an empty array.
     */
    private boolean checkInArry(int[] da, int p) {
        for (int s : da) {
            if (s == p) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared key listener attached to most controls, so the Shift+2 shortcut works from wherever
     * focus is.
     */
    protected class kl implements KeyListener {

        @Override
        public void keyPressed(KeyEvent e) {
            // Shift+2 moves focus to the matching search field
            if (e.getKeyCode() == KeyEvent.VK_2 && e.getModifiers() == KeyEvent.SHIFT_MASK) {
                // On the inventory panel, editing is stopped first so that a half-typed count is
                // committed through the pimodel listener. Then the inventory search is cleared and
                // focused. Elsewhere focus goes to the catalog search.
                if (IType.getSelectedIndex() == 2 && ISybType.getSelectedIndex() > 0) {
                    TableCellEditor cellEditor = piTable.getCellEditor();
                    if (cellEditor != null) {
                        cellEditor.stopCellEditing();
                    }
                    piEFind.setText("");
                    piEFind.requestFocus();
                } else {
                    IFind.requestFocus();
                }

            }
        }

        @Override
        public void keyReleased(KeyEvent arg0) {
        }

        @Override
        public void keyTyped(KeyEvent arg0) {
        }
    }

}

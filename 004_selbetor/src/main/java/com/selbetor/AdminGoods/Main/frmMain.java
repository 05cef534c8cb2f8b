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


public class frmMain extends JFrame
{
    private static final long serialVersionUID = 1L;
    
    JPanel pTop=new JPanel(new FormLayout("5px,fill:40px:grow(1),5px,100px,5px,95px,5px,105px,0px:grow(1), 20px, 0px:grow(1),100px,100px,5px","5px,20px,5px,20px,5px,20px,5px,20px"));
    private JLabel LName=new JLabel("Номер:");
    private JLabel LInfo=new JLabel("Ввод новой накладной:");
    public myJTextField IName=new myJTextField(40,0,false);
    private JLabel LDate=new JLabel("Дата:");
    private JLabel LType=new JLabel("Тип:");
    public JComboBox IType=new JComboBox(new String[]{"Приход","Расход","Внутренние"});
    public JComboBox ISybType=new JComboBox();
    private JLabel LSypType=new JLabel("Подтип:");
    private JButton BOk=new JButton("Провести");
    private JButton BCancel=new JButton("Удалить");
    private JButton BInvoice=new JButton("Печать");
    public myJCalendar Spinner=new myJCalendar();
    private JButton BChooseSup=new JButton("...");

    JPanel pMain=new JPanel(new FormLayout("5px,fill:40px:grow(1),5px,100px,5px,95px,5px,100px,0px:grow(1),0px:grow(1),100px,100px,5px",
	    "5px,fill:1px:grow(1),5px, 20px, 5px,pref, 5px, fill:1px:grow(1),5px"));

    private myJTreeGroup TreeGroup;
    private Object columnNames[]={"Артикул","Наименование"};
    private Object rowData[][]={};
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

    private Object icolumnNames[]={"Номер","Артикул","Наименование","Ед. из.","Кол-во","Цена без НДС","Сумма без НДС","Ставка НДС, %","Сумма НДС","Сумма с НДС","Наценка, %","Цена продажи с НДС","Сумма продажи с НДС","Дата реализации"};
    private Object irowData[][]={};
    private DefaultTableModel imodel=new DefaultTableModel(irowData,icolumnNames)
    {
	public boolean isCellEditable(int rowIndex,int mColIndex)
		{
	    if (mColIndex == 0 || mColIndex == 1 || mColIndex == 2 || mColIndex == 3 || mColIndex == 13)
			{
			    return false;
			}
	    if ((mColIndex == 10 || mColIndex == 11 || mColIndex == 12) && !localConf.isCanChangePrice())
	    {
		return false;
	    }

	    if (bOperationChange && (mColIndex == 4 || mColIndex == 10 || mColIndex == 11 || mColIndex == 12 || mColIndex == 13))
	    {
		return false;
	    }
		    return true;
		}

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
    private JScrollPane ScrollITable=new JScrollPane(ITable);
    private JButton BAdd=new JButton("Добавить");
    private JButton BDel=new JButton("Удалить");
    public myJFind IFind;

    private JTable LTable = new JTable(model);
    private JScrollPane ScrollLTable=new JScrollPane(LTable);
    private JLabel LOut=new JLabel(" ");
    private JLabel LFrom=new JLabel();
    public JComboBox IFrom=new JComboBox();
    public JComboBox IWho=new JComboBox();
    public JComboBox IMake=new JComboBox();

    private int iLenColumn[]={80,80,200,50,100,100,100,100,100,100,100,140,140,0};



    private int Artsel=0;
    private int Rowsel=0;

    //Таблица инвентаризации

    JPanel pInv=new JPanel(new FormLayout("5px,fill:40px:grow(1),5px,100px:grow(2),5px","5px,fill:1px:grow(1),5px,pref,5px"));
    private myJTreeGroup TreeGrouppi;
    private JCheckBox cball=new JCheckBox("Выводить только расхождения");
    private Object picolumnNames[]={"Артикул","Наименование","Остаток по бух. учету","Фактический остаток"};
    private Object pirowData[][]={};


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
    private int piiLenColumn[]={80,250,100,100};
    private int piRowsel=0;
    private int piArtsel=0;





    //************Таблица изготовления*****************
    JPanel pMake=new JPanel(new FormLayout("5px,fill:40px:grow(1),5px","5px,20px,5px,fill:1px:grow(1),5px,20px,5px,fill:1px:grow(1),5px"));
    private  JLabel LMakeIn=new JLabel("Получаем:");
    private  JLabel LMakeOut=new JLabel("Ингредиенты:");
    private Object pmakecolumnNames[]={"Артикул","Наименование","Ед. из.","Заменяемые артикулы","Количество"};
    private Object pmakerowData[][]={};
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
    private DefaultTableModel pmakemodel2=new DefaultTableModel(pmakerowData2,pmakecolumnNames2)
    {
		public boolean isCellEditable(int rowIndex,int mColIndex)
		{
		    return false;
		}
    };
    private JTable pmakeTable2=new JTable(pmakemodel2);
    private JScrollPane pmakeScroll2=new JScrollPane(pmakeTable2);

    private int pMakeLenColumn[]={80,250,80,100,100};


    private InputMap im;
    private KeyStroke key;
    private Action tabAction;

    private int countbill=0;
    private double sumbill=0;
    private double sumpurc=0;

    private int iMakeCount=1;
    private int iMakeNum=1;


    private TableColumn column = null;

    public ConnectDB conn;
    private ResultSet rs=null;
    public LogWriter log;
    int iUserNum=-1;
    int iDeskNum=-1;

    private boolean bLoadCaption=false;

    //Текущая строка

    public String linedata="";

    frmShopNum ShopNum;

    public myGetConfig localConf;
    String val=null;

    boolean refreshing=false;
    int curID=-1;
    int picurID=-1;
    String tmpArt="0";
    String tmpDate="";
    boolean bOperationChange=false;

    int idtranz=0;

    public long[] imasSupplier=null;
    Integer[] imasStore=null;
    Integer[] imasMake=null;

    public INIFile loadini=null;
    public boolean bInStore=false;
    public int iInStore=0;


    private Calendar calendar = new GregorianCalendar();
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

}

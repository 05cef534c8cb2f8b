/*
 * Shows a modal list of finished goods transactions for one month and one operation type, and the
 * line items of the selected transaction. The filter bar has the IAZS shop list, the Istore store
 * list, type, subtype and month. It feeds get_list_done, which builds one SQL query and fills the
 * upper table. Selecting a row there runs refresh_bill, which fills the lower table and appends a
 * totals row. vChangeView hides columns and enables menu items for the chosen type and subtype.
 * The fields onlyone, onlyonestore, masAZS and masInStore, set by refreshAZS and refreshInStore,
 * turn list positions into ids. Menus send the selected transaction back to the main window,
 * reverse it, print the list or open web and Excel reports built from the same filters.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.myBrowser;
import com.selbetor.AdminGoods.mycomp.myJCalendar;
import com.selbetor.AdminGoods.mycomp.myJPopupMenuReport;
import com.selbetor.connect.ConnectDB;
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
import java.awt.print.PrinterException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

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
import javax.swing.RowFilter;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * The dialog is its own KeyListener, and it is registered on itself, the combo boxes, the buttons
 * and both tables, so Escape closes it wherever focus is.
 */
public class frmInvoice extends JDialog implements KeyListener 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Taken from the main window in the constructor, so every query and log entry here goes
	 * through the main window's connection and writer.
	 */
	public ConnectDB conn;
    /**
     * One result set shared by every query in the dialog; each method overwrites it, so a method
     * must finish reading its rows before another query runs.
     */
    private ResultSet rs=null;
    public LogWriter log;
	
	//Область работы с фильтрами
	private	JLabel 	LAZS = new JLabel("АЗС:");
	/**
	 * Index 0 is "Все" when several shops exist, so position k maps to masAZS[k-1].
	 */
	private	JComboBox IAZS = new JComboBox(new String[] { });
	/**
	 * True when refreshAZS found at most one shop (or failed before deciding); then IAZS stays
	 * hidden, and no shop condition goes into the SQL or the report URLs.
	 */
	private	boolean	onlyone = true;
	/**
	 * Shop ids in list order, filled from row numbers; for example, selecting the third shop name
	 * (index 3) reads masAZS[2].
	 */
	private int[] masAZS;
	private	JLabel 	Lstore = new JLabel("Склад:");
	private	JComboBox Istore = new JComboBox(new String[] { });
	/**
	 * Set by refreshInStore; vChangeView hides store column 12 of the upper table when it is true.
	 */
	private	boolean	onlyonestore = true;
	/**
	 * Store ids with the same one-place offset as masAZS, because Istore also starts with "Все".
	 */
	private int[] masInStore;
	private	JLabel 	LType = new JLabel("Тип:");
	/**
	 * The positions of these items and of the subtype items are what localfunc.GetIDOp turns into
	 * an operation id, and vChangeView branches on the same positions, so reordering them changes
	 * what is queried and shown.
	 */
	private JComboBox IType = new JComboBox(new String[] {  "Приход", "Расход", "Внутренние"});
    /**
     * Filled by vChangeMainView each time the type changes.
     */
    private JComboBox ISybType  = new JComboBox();
    private	JLabel 	LSypType = new JLabel("Подтип:");
    private	myJCalendar Spinner;
	private	JLabel 	LMonth = new JLabel("Месяц:");
	private JButton ButOk = new JButton("Вывести");

	
	//Панель списка накладных
	private Object[] icolumnNames = {  "АЗСН", "АЗС", "Номер", "Дата накладной", "Номер накладной", "Поставщик", "Склад", "Сумма закупки", "Сумма продажи", "Переоценка", "Перемещение с", "Перемещение на","Склад","ПОСТАВЩИК","СКЛАД"};
	private Object[][] irowData  = {};
	/**
	 * Read-only; rows are only replaced as a whole by get_list_done.
	 */
	private DefaultTableModel imodel = new DefaultTableModel(irowData,icolumnNames) { 
		private static final long serialVersionUID = 1L;
		public boolean isCellEditable(int row, int column) {return false; }};
	private JTable iLTable = new JTable(imodel) ;
	private JScrollPane iScrollLTable = new JScrollPane(iLTable);
	/**
	 * Remembered widths of the upper columns; ivHideColumn saves the current width here before
	 * collapsing a column and restores it when showing it. The zero entries are columns
	 * vChangeView always hides.
	 */
	private int[] iLenColumn = {0,  50,0,100,100,150,150,100,100,  0,100,100,100,0,0};
	/**
	 * The order matches the row built in refresh_bill; the last three columns start hidden and are
	 * shown only for some internal subtypes.
	 */
	private Object[] oicolumnNames = {  "Артикул", "Наименование", "Кол-во", "Цена без НДС", "Сумма без НДС", "Ставка НДС, %", "Сумма НДС", "Сумма с НДС", "Наценка, %", "Цена продажи с НДС", "Сумма продажи с НДС", "Количество до","Количество после","Количество"};
	private Object[][] oirowData  = {};
	private DefaultTableModel omodel = new DefaultTableModel(oirowData,oicolumnNames) { 
		private static final long serialVersionUID = 1L;
		public boolean isCellEditable(int row, int column) {return false; }};
	private JTable oLTable = new JTable(omodel) ;
	private JScrollPane oScrollLTable = new JScrollPane(oLTable);
	/**
	 * Remembered widths of the lower columns, kept by ovHideColumn in the same way as iLenColumn.
	 */
	private int[] oLenColumn = {80,250,100,100,100,100,100,100,100,100,100,100,100,100};
	/**
	 * A scratch reference reused by ivHideColumn and ovHideColumn; it carries nothing between
	 * calls.
	 */
	private TableColumn column = null;
	private	JButton BInvoice = new JButton("Печать");
	/**
	 * Report menu under BInvoice. It receives the selected transaction number, iPos and the shop
	 * id through settype on every selection, and "-1" after the list is reloaded.
	 */
	private myJPopupMenuReport jpopup;
	/**
	 * Right-click menu of the upper table; it holds load, price edit, reversal and print.
	 */
	private JPopupMenu jpopupload = new JPopupMenu();
	private	JMenuItem mload = new JMenuItem("Загрузить накладную для создания подобной");
	private	JMenuItem mchange = new JMenuItem("Редактировать закупочные цены");
	private	JMenuItem mremote = new JMenuItem("Сторнирование накладной");
	private	JMenuItem mprint = new JMenuItem("Распечатать данный список");
    /**
     * Replaced in the constructor by the main window's desk number, which is sent to the server
     * functions that load or remove a transaction.
     */
    private int DeskNum=100;
    private JButton jBPrint = new JButton("Выгрузить");
    /**
     * Export menu shown under jBPrint; m1 and m2 open the same report as a web page or as Excel.
     */
    private JPopupMenu jpopuplist = new JPopupMenu();
	private	JMenuItem m1 = new JMenuItem("Открыть в Web");
	private	JMenuItem m2 = new JMenuItem("Открыть в Excel");
	private JLabel lblFind = new JLabel("Поиск:");
	private JTextField tfFind= new JTextField();
	private JButton btFind = new JButton("Найти");

	/**
	 * Kept only to pass to myBrowser when a report page is opened.
	 */
	private frmLogo	fLogoMain;
	/**
	 * Escape from any registered component disposes the dialog; the other two key events are
	 * ignored.
	 */
	public void keyPressed(KeyEvent e) {if (e.getKeyCode()==KeyEvent.VK_ESCAPE){dispose();}}
	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}
	
	/**
	 * Renderer for every upper column. row is a view index, so it is converted through the sorter
	 * before reading the model; rows may be sorted or filtered by the search.
	 */
	private DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() { private static final long serialVersionUID = 1L;
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,int row, int column){
            Component y= super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// When the flag is "t", only the name column turns light grey, and this colour wins
			// over the selection colours below.
			if (((String)imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(row),9)).equals("t") && column==1){y.setBackground(Color.LIGHT_GRAY);}
			else{
				// The selected row shows orange while the table owns focus and yellow otherwise;
				// the focus listener repaints so the colour follows focus changes.
				if (row==iLTable.getSelectedRow()) {
					if (iLTable.isFocusOwner()){y.setBackground(Color.ORANGE);}
					else {y.setBackground(Color.YELLOW);}
				}
				else {y.setBackground(Color.WHITE);}
			}
			return y; }};
	/**
	 * Renderer for every lower column; oLTable has no row sorter, so the view row is also the
	 * model row.
	 */
	private DefaultTableCellRenderer renderer2 = new DefaultTableCellRenderer() { private static final long serialVersionUID = 1L;
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,int row, int column){
                Component y= super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // The totals row that refresh_bill appends is always last, so it is the one
                // painted green.
                if ((row+1)==oLTable.getRowCount()) {y.setBackground(Color.GREEN);} //Последняя строка - итоговая сумма
                else {y.setBackground(Color.WHITE);}
                return y; }};
                
	//Конструктор
	public frmInvoice(frmLogo fLogoMain, frmMain Main)
	{
		//Основные настройки
		super(Main, "Список накладных", true);
		// The fixed 1320x600 size is centred on the main window: x = Main.x + Main.width/2 − 660;
		// for example, a main window at x 0 with width 1920 gives x 300.
		Dimension screenSize = new Dimension(1320, 600);//Изначальный размер
		setLayout(null);//Вид раскладки
		setSize(screenSize);//Изначальный размер
		this.setLocation(Main.getX() + Main.getWidth()/2-(int)screenSize.getWidth()/2, Main.getY() + Main.getHeight()/2-(int)screenSize.getHeight()/2);//Изначальная позиция
		addKeyListener(this);//Ловим событие Escape
		conn=Main.conn;//Передача ссылки на подключение к серверу и Лог
		log=Main.log;//
		// The desk number is copied before any menu action can need it.
		DeskNum=Main.iDeskNum;//
		this.fLogoMain=fLogoMain;//Для Browser

		//Формируем выбор данных для выборки (фильтры)
		refreshAZS();
		// Must follow refreshAZS: refreshInStore reads onlyone, masAZS and the IAZS selection that
		// refreshAZS sets.
		refreshInStore();
		//Прячем или вытаскиваем выбор склада
		IAZS.addKeyListener(this);
		Istore.addKeyListener(this);
		// Registered only after both lists are filled, so the items added by refreshAZS trigger no
		// reload; afterwards each newly selected shop rebuilds the store list.
		IAZS.addItemListener(new ItemListener() { public void itemStateChanged(ItemEvent arg0) {if (arg0.getStateChange() == ItemEvent.SELECTED){refreshInStore();}}});
		
		//Формируем панели
	    FormLayout ButLayout = new FormLayout
	    	(
	    		"5px,"+     	/* 1*/
	    		"80px,"+	   	/* 2*/
	    		"200px,"+	   	/* 3*/
	    		"80px,"+		/* 4*/
	    		"100px,"+		/* 5*/
	    		"fill:1px:grow(1),"+	/* 6*/
	    		"80px,"+		/* 7*/
	    		"fill:60px:grow(2),"+	/* 8*/
	    		"5px,"+	    	/* 9*/
	    		"80px,"+		/*10*/
	    		"60px:grow(2),"+		/*11*/
	    		"5px,"+	/*12*/
	    		"80px,"+	/*13*/
	    		"20px:grow(2),"+	/*14*/
	    		"5px,"+	/*15*/
	    		"100px,"+	/*16*/
	    		"5px", 		/*17*/
				"5px,"+     	/*1*/
				"20px,"+	    /*2*/	    
				"5px,"+         /*3*/
				"1px:grow(1),"+ /*4*/
				"5px,"+         /*5*/
				"20px,"+	    /*6*/	    
				"5px,"+         /*7*/
				"1px:grow(1),"+ /*8*/
				"5px,"+         /*9*/
				"20px,"+	    /*10*/	    
				"5px"     		/*11*/
				
	      );
		// The layout has 17 columns and 11 rows. Rows 4 and 8 grow and hold the two tables. Rows
		// 2, 6 and 10 hold the 20px control rows. Columns 6, 8, 11 and 14 share the extra width.
		setLayout(ButLayout);
		
		//Формирую компоненты
		Spinner = new myJCalendar(Main);
		// Escape also closes the dialog from the month picker.
		Spinner.addKeyListener(this);
		
		//Формирую вид таблиц накладных
		for(int i=0;i<11;i++){ovHideColumn(i,false);
			oLTable.getColumnModel().getColumn(i).setCellRenderer(renderer2);}
		for(int i=11;i<14;i++){ovHideColumn(i,true);
			oLTable.getColumnModel().getColumn(i).setCellRenderer(renderer2);}
		
		// All 15 columns get the renderer so the selection colour spans the whole row.
		for(int i=0;i<15;i++){iLTable.getColumnModel().getColumn(i).setCellRenderer(renderer);}
		//Заполняю список подтипов заранее
		IType.setSelectedIndex(0);
		// The subtypes are filled and index 0 is selected before vChangeView, and the IType
		// listener is added only afterwards, so the first view is built once for the first type
		// and subtype.
		vChangeMainView();
		ISybType.setSelectedIndex(0);
		vChangeView();
		// A new type only refills the subtype list; columns and rows change when ButOk is pressed.
		IType.addItemListener(new ItemListener() { public void itemStateChanged(ItemEvent arg0) {if (arg0.getStateChange() == ItemEvent.SELECTED){vChangeMainView();}}});
		IType.addKeyListener(this);
		ISybType.addKeyListener(this);
		//Зависимость элементов от их значения
		ButOk.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {vChangeView();get_list_done();jpopup.settype("-1",iPos,"0");}});
		ButOk.addKeyListener(this);
		//Загружаем накладную
		mload.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			// Defaults kept when the server function returns no row.
			long idcont=-1;
            int idstore=-1,itypeop=1;
			if(JOptionPane.showConfirmDialog(null, "Текущая накладная будет потеряна, продолжить?","Подтверждение",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
				try {
					//Загружаем выбранную накладную
					rs=conn.QueryAsk("SELECT * FROM uaction.gf_manager_do_act_load_from_done('"+imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()),2)+"','"+DeskNum+"','"+imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()),0)+"')");
					while(rs.next()){Main.IName.setText(rs.getString(5));Main.Spinner.setValue(rs.getString(4));
					// Columns read from the server function: 1 operation id, 2 store id, 3
					// supplier id, 4 date, 5 document name; with several rows, the last row's
					// values win.
					itypeop=rs.getInt(1);idcont=rs.getLong(3);idstore=rs.getInt(2);}
					// The main window's type and subtype are derived from the loaded operation id
					// instead of being read from this dialog's filters.
					Main.IType.setSelectedIndex(localfunc.GetTypeFromIdOp(itypeop));
					Main.ISybType.setSelectedIndex(localfunc.GetSybTypeFromIdOp(itypeop, Main.ShopNum.hasLocal()));
					//Если это приказы, то убираем редактируемость и подставляем сразу номер приказа
					if(itypeop==13  && Main.localConf.bConf[45].equals("1"))  {Main.IName.setEditable(false);Main.IName.setText(Main.get_outnum(13));}
					if(itypeop==14  && Main.localConf.bConf[118].equals("1")) {Main.IName.setEditable(false);Main.IName.setText(Main.get_outnum(14));}
					if(itypeop==17  && Main.localConf.bConf[62].equals("1"))  {Main.IName.setEditable(false);Main.IName.setText(Main.get_outnum(17));}
					if(itypeop==23  && Main.localConf.bConf[136].equals("1")) {Main.IName.setEditable(false);Main.IName.setText(Main.get_outnum(23));}
					// Selects the main window's supplier whose id equals the loaded one; if none
					// matches, the selection stays as it was.
					for(int i=0;i<Main.imasSupplier.length-1;i++){if(Main.imasSupplier[i]==idcont){Main.IFrom.setSelectedIndex(i);}}
					// Stores are compared until the first null entry, which ends the filled part
					// of imasStore.
					for(int i=0;i<Main.imasStore.length-1;i++){
						if(Main.imasStore[i] != null){
							if(Main.imasStore[i]==idstore){Main.IWho.setSelectedIndex(i);}}
						else{break;}}//если мы все проверили и ничего не нашли то надо выйти
					// false marks the load as a template for a new transaction, unlike the
					// price-edit action below, which sets true.
					Main.bOperationChange=false;
					JOptionPane.showMessageDialog(null,"Накладная успешно загружена на текущее рабочее место.","",JOptionPane.INFORMATION_MESSAGE);
					//Закрываем и рефрешим
					Main.refresh_bill();
					dispose();
				} catch (SQLException e1) {log.writeOp(e1.getMessage());}
			}
		}});
		jpopupload.add(mload);
		//Изменяем закупочную цену (загружаем для полного переписывания)
		mchange.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			long idcont=-1;
            int idstore=-1;
			if(JOptionPane.showConfirmDialog(null, "Текущая накладная будет потерена, продолжить?","Подтверждение",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
				try {
					//Загружаем выбранную накладную
					rs=conn.QueryAsk("SELECT * FROM uaction.gf_manager_do_act_load_from_done('"+imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()),2)+"','"+DeskNum+"','"+imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()),0)+"')");
					// Unlike the template load, type and subtype are set inside the loop, and no
					// numbering rule locks the name field.
					while(rs.next()){
						Main.IName.setText(rs.getString(5));
						Main.Spinner.setValue(rs.getString(4));
						Main.IType.setSelectedIndex(localfunc.GetTypeFromIdOp(rs.getInt(1)));
						Main.ISybType.setSelectedIndex(localfunc.GetSybTypeFromIdOp(rs.getInt(1), Main.ShopNum.hasLocal()));
						idcont=rs.getLong(3);
						idstore=rs.getInt(2);
					}
					for(int i=0;i<Main.imasSupplier.length-1;i++){if(Main.imasSupplier[i]==idcont){Main.IFrom.setSelectedIndex(i);}}
					for(int i=0;i<Main.imasStore.length-1;i++){
						if(Main.imasStore[i] != null){
							if(Main.imasStore[i]==idstore){Main.IWho.setSelectedIndex(i);}}
						else{break;}}//если мы все проверили и ничего не нашли то надо выйти
					// true, together with idtranz set to the selected transaction number (for
					// example "1534" becomes 1534), tells the main window it is editing that
					// transaction's purchase prices.
					Main.bOperationChange=true;
					Main.idtranz=func.StrToInt((String)imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()),2));
					JOptionPane.showMessageDialog(null,"Накладная успешно загружена для изменения закупочных цен.","",JOptionPane.INFORMATION_MESSAGE);
					//Закрываем и рефрешим
					Main.refresh_bill();
					dispose();
				} catch (SQLException e1) {log.writeOp(e1.getMessage());}
			}
		}});
		jpopupload.add(mchange);
		//Сторнирование документа
		mremote.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			if(JOptionPane.showConfirmDialog(null, "Выбранная накладная будет удалена, продолжить?","Подтверждение",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
				try {
					// Arguments: desk number, shop id (model column 0), current user, transaction
					// number (model column 2) and false. On success the list is reloaded so the
					// row disappears; on an SQL error the message is shown and logged, and the
					// list stays as it was.
					conn.Exec("SELECT * FROM uaction.gf_manager_do_act_remove('"+DeskNum+"','"+imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()),0)+"','"+Main.iUserNum+"','"+imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()),2)+"',false);");
					//Закрываем и рефрешим
					JOptionPane.showMessageDialog(null,"Накладная была удалена.","ОК",JOptionPane.INFORMATION_MESSAGE);
					get_list_done();
				} catch (SQLException e2) {
					JOptionPane.showMessageDialog(null,e2.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
					log.writeOp(e2.getMessage());}
			}
		}});
		jpopupload.add(mremote);
		//Позволяем распечатать информацию
		mprint.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			// Prints the upper table as it is currently sorted and filtered.
			try {iLTable.print();
			} catch (PrinterException e1) {e1.printStackTrace();}
		}});
		jpopupload.add(mprint);
		//Таблица ставит курсор при нажатии правой кнопкой мыши
		iLTable.addMouseListener(new MouseAdapter() {public void mousePressed(MouseEvent e) {
			// Any non-left button press (501 is MOUSE_PRESSED) first selects the row under the
			// pointer. The row is found by integer division, for example y 47 with row height 16
			// gives view row 2.
			if (e.getButton()!=MouseEvent.BUTTON1 && e.getID()==501){
				int iSelRow = Math.round(e.getY()/iLTable.getRowHeight());
				iLTable.setRowSelectionInterval(iSelRow,iSelRow);
			    jpopupload.show(iLTable, e.getX(), e.getY());}}});
		//Если пользователь пометил эллемент, то автоматически подставляем эллемент
		iLTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){public void valueChanged(ListSelectionEvent e) {
			// refresh_bill runs only after the selection settles, so a drag doesn't query on each
			// step. settype runs on every event that leaves a row selected.
			if(e.getValueIsAdjusting()==false){refresh_bill();}
			if(iLTable.getSelectedRow()>=0){
			jpopup.settype((String) (imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()), 2)).toString(),iPos,(String) (imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()), 0)).toString());}
		}});
		iLTable.addFocusListener(new FocusListener() {
		    // Gaining focus selects the first row when none is selected, which loads its items;
		    // both handlers repaint so the renderer switches between orange and yellow.
		    public void focusGained(FocusEvent e) {if(iLTable.getRowCount()>0){if(iLTable.getSelectedRow()==-1)iLTable.setRowSelectionInterval(0, 0);}iLTable.repaint();}
		    public void focusLost(FocusEvent e)   {iLTable.repaint();}});
		//Формируем всплывающие сообщения о генерации накладной
		jpopup = new myJPopupMenuReport(Main,this,0);
		BInvoice.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e)
			{JButton source = (JButton)e.getSource();
			 // The report menu opens right under the button.
			 jpopup.show(source,0,source.getHeight());}});
		//Горячие клавиши для таблиц
		BInvoice.addKeyListener(this);
		iLTable.addKeyListener(this);
		oLTable.addKeyListener(this);
		//Минимальные настройки для таблиц
		iLTable.setAutoCreateRowSorter(true);
		// Single selection, because every action reads one selected row.
		iLTable.setRowSelectionAllowed(true);iLTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		oLTable.setRowSelectionAllowed(true);oLTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With auto-resize off, the wide item table keeps its column widths and scrolls
		// horizontally.
		oLTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		jBPrint.setMargin(new Insets(1, 1, 1, 1));
		jBPrint.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e)
			{JButton source = (JButton)e.getSource();
			jpopuplist.show(source,0,source.getHeight());}});
		jpopuplist.add(m1);
		jpopuplist.add(m2);
		m1.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e)
			{int i_operation = localfunc.GetIDOp(IType.getSelectedIndex(),ISybType.getSelectedIndex(),true);
			iPos=i_operation;
			String sb;
			
			// No shop parameter when there is one shop or "Все" is selected; otherwise the id is
			// taken with the one-place offset.
			if (onlyone==true||IAZS.getSelectedIndex()==0){sb="";}
			else{sb="&azs="+String.valueOf(masAZS[IAZS.getSelectedIndex()-1]);}
			String fb;
			// The store parameter is omitted for operation 15, when the store list is hidden, or
			// when "Все" is selected, the same rule as the SQL filter in get_list_done.
			if(Istore.getSelectedIndex()>0&&Istore.isVisible()&&i_operation!=15){
				fb="&store="+String.valueOf(masInStore[Istore.getSelectedIndex()-1]);}
			else{fb="";}
			
			// The check comes after the strings are built, so an invalid type only shows the error
			// and opens nothing.
			if (i_operation==-1){JOptionPane.showMessageDialog(null,"Ошибка типа операции","Ошибка",JOptionPane.ERROR_MESSAGE);return;}
			// The URL carries tp = operation id, month = the picker value, then the optional store
			// and shop parts; for example, operation 1 with store id 5 gives
			// "...report.cgi?tp=1&month=<month>&store=5".
			new myBrowser(fLogoMain,"doc/listofinvoce/report.cgi?tp="+i_operation+"&month="+Spinner.getValue()+fb+sb);
		}});
		m2.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e)
			{int i_operation = localfunc.GetIDOp(IType.getSelectedIndex(),ISybType.getSelectedIndex(),true);
			iPos=i_operation;
			String sb;
			if (onlyone==true||IAZS.getSelectedIndex()==0){sb="";}
			else{sb="&azs="+String.valueOf(masAZS[IAZS.getSelectedIndex()-1]);}
			String fb;
			if(Istore.getSelectedIndex()>0&&Istore.isVisible()&&i_operation!=15){
				fb="&store="+String.valueOf(masInStore[Istore.getSelectedIndex()-1]);}
			else{fb="";}
			if (i_operation==-1){JOptionPane.showMessageDialog(null,"Ошибка типа операции","Ошибка",JOptionPane.ERROR_MESSAGE);return;}
			// Same parameters as the web report, sent to the Excel page.
			new myBrowser(fLogoMain,"doc/listofinvoce/excel.cgi?tp="+i_operation+"&month="+Spinner.getValue()+fb+sb);
		}});
		
		//Добавление элементов в окно
		add(LAZS,		new CellConstraints(2,2,1,1,		CellConstraints.RIGHT,	CellConstraints.FILL));
		add(IAZS,		new CellConstraints(3,2,1,1,		CellConstraints.FILL,	CellConstraints.FILL));
		add(Lstore,		new CellConstraints(4,2,1,1,		CellConstraints.RIGHT,	CellConstraints.FILL));
		add(Istore,		new CellConstraints(5,2,1,1,		CellConstraints.FILL,	CellConstraints.FILL));
		add(LType,		new CellConstraints(7,2,1,1,		CellConstraints.RIGHT,	CellConstraints.FILL));
		add(IType,		new CellConstraints(8,2,1,1,		CellConstraints.FILL,	CellConstraints.FILL));
		add(LSypType,	new CellConstraints(10,2,1,1,		CellConstraints.RIGHT,	CellConstraints.CENTER));
		add(ISybType,	new CellConstraints(11,2,1,1,		CellConstraints.FILL,	CellConstraints.CENTER));
		add(LMonth,		new CellConstraints(13,2,1,1,		CellConstraints.RIGHT,	CellConstraints.CENTER));
		add(Spinner,	new CellConstraints(14,2,1,1,		CellConstraints.FILL,	CellConstraints.CENTER));
		add(ButOk,		new CellConstraints(16,2,1,1,		CellConstraints.FILL,	CellConstraints.FILL));
		// Both tables span layout columns 2–16, under the filter bar and above the button rows.
		add(iScrollLTable,	new CellConstraints(2,4,15,1,		CellConstraints.FILL,	CellConstraints.FILL));
		add(jBPrint,	new CellConstraints(16,6,1,1,		CellConstraints.FILL,	CellConstraints.FILL));
		add(oScrollLTable,	new CellConstraints(2,8,15,1,		CellConstraints.FILL,	CellConstraints.FILL));
		add(BInvoice,	new CellConstraints(16,10,1,1,		CellConstraints.FILL,	CellConstraints.FILL));
		add(lblFind,	new CellConstraints(2,6,1,1,		CellConstraints.FILL,	CellConstraints.FILL));
		add(tfFind,	new CellConstraints(3,6,1,1,		CellConstraints.FILL,	CellConstraints.FILL));
		add(btFind,	new CellConstraints(4,6,1,1,		CellConstraints.FILL,	CellConstraints.FILL));
		
		// Replaces the automatic sorter set earlier; the renderer and the menu actions keep
		// working because they always go through getRowSorter. It is final so the search listeners
		// can share it.
		final TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(this.imodel);    // создаем сортировщик строк 
		iLTable.setRowSorter(sorter); 
		btFind.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// The search button and Enter in the field apply the same filter.
				pricefilter(tfFind.getText(), sorter);
			}});
		tfFind.addKeyListener(new KeyListener() {public void keyTyped(KeyEvent arg0) { }public void keyReleased(KeyEvent arg0) { }	
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode()==KeyEvent.VK_ENTER){
					pricefilter(tfFind.getText(), sorter);
				}
			}});
		// The dialog is modal, so this call blocks until dispose; every listener and component
		// must be ready before it.
		setVisible(true);
	}
	
	/**
	 * Operation id of the last list load or export, passed to jpopup.settype.
	 */
	int iPos;
	
	/**
	 * Rebuilds the upper table for the current filters and empties the lower one.
	 */
	void get_list_done() {
		//Формируем фильтрационную строку
		int i_operation = localfunc.GetIDOp(IType.getSelectedIndex(),ISybType.getSelectedIndex(),true);
		iPos=i_operation;
		
		String lb;
		// lb ends with " AND " so it can follow WHERE directly in each subquery; it is empty for
		// one shop or for "Все".
		if (onlyone==true||IAZS.getSelectedIndex()==0){lb="";}
		else{lb="sj_tranz.id_shop="+String.valueOf(masAZS[IAZS.getSelectedIndex()-1])+" AND ";}
		
		String sb;
		// Keeps only transactions of the month with at least one nonzero-quantity line in the
		// selected store; skipped for operation 15, a hidden store list or "Все".
		if(Istore.getSelectedIndex()>0&&Istore.isVisible()&&i_operation!=15){
			sb=" AND sj_tranz.trannum IN (SELECT trannum FROM sj_tranz, gj_log_d WHERE "+lb+" sj_tranz.trantyp = "+i_operation+ " AND date_trunc('month', '"+Spinner.getValue()+"-01'::date)=date_trunc('month', sj_tranz.timebeg) AND sj_tranz.trannum=gj_log_d.id_tranz AND sj_tranz.id_shop=gj_log_d.id_shop AND gj_log_d.id_instore = "+String.valueOf(masInStore[Istore.getSelectedIndex()-1])+" AND gj_log_d.quantity!=0) ";}
		else{sb="";}		
		
		if (i_operation==-1){JOptionPane.showMessageDialog(null,"Ошибка типа операции","Ошибка",JOptionPane.ERROR_MESSAGE);return;}
		// Clearing the selection first makes the selection listener run refresh_bill on an empty
		// selection, so it reads no removed rows.
		iLTable.clearSelection();
		// Rows are removed one at a time from index 0 until both models are empty.
		while(this.imodel.getRowCount() > 0){this.imodel.removeRow(0);}
		while(this.omodel.getRowCount() > 0){this.omodel.removeRow(0);}
		// The wait cursor is restored in finally, even when the query fails.
		try {setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		//Получаем список готовых накладных
			rs=conn.QueryAsk("SELECT sd_ident.id, sd_ident.title||' '||sd_ident.doc_num::text, sj_tranz.trannum , to_char(gj_log_m.document_date,'DD/MM/YYYY'), COALESCE(gj_log_m.document_num,''), COALESCE(gd_supplier.title,'') as sutitle, COALESCE(gd_store.title,'') as sttitle, sum(gv_log_d.purc_summ+gv_log_d.tax) as sum_discount, sum(gv_log_d.quantity*gv_log_d.price) as sum_operation, (CASE WHEN sum(sf_func_bool2int((gv_log_d.price-gv_log_d.sum_good)*gv_log_d.count!=0::numeric))=0 THEN 'f' ELSE 't' END) as rprice, CASE WHEN sj_tranz.trantyp=24 THEN (SELECT coalesce(gd_instore2.title, t24v1.tvalue, gd_instore.title, t1.n) FROM (select substring(gj_log_m.document_data,1,CASE WHEN position(',' in gj_log_m.document_data) > 1 THEN position(',' in gj_log_m.document_data)-1  ELSE 1 END)::text as n) as t1 LEFT JOIN gd_instore ON t1.n=gd_instore.id::text LEFT JOIN gd_instore as gd_instore2 ON t24v1.tvalue=gd_instore2.id::text) ELSE '' END, CASE WHEN sj_tranz.trantyp=24 THEN (SELECT coalesce(gd_instore2.title, t24v2.tvalue, gd_instore.title, t1.n) FROM (select substring(gj_log_m.document_data, CASE WHEN position(',' in gj_log_m.document_data) > 1 THEN position(',' in gj_log_m.document_data)+1  ELSE 1 END)::text as n) as t1 LEFT JOIN gd_instore ON t1.n=gd_instore.id::text LEFT JOIN gd_instore as gd_instore2 ON t24v2.tvalue=gd_instore2.id::text) ELSE '' END, COALESCE(stornum.title, stornum.stor::text, ''),COALESCE(UPPER(gd_supplier.title),'') as sutitle2, COALESCE(UPPER(gd_store.title),'') as sttitle2 FROM sd_ident, sj_tranz LEFT JOIN (SELECT id_shop, reserv2 as trannum "+
					" FROM sj_tranz WHERE "+lb+" trantyp="+i_operation+"+1000 "+" AND date_trunc('month', '"+Spinner.getValue()+"-01'::date)<=date_trunc('month', sj_tranz.timebeg) "+
					" ) as mm ON sj_tranz.id_shop=mm.id_shop AND sj_tranz.trannum=mm.trannum "+
					" LEFT JOIN sj_tranz_addinfo as t24v1 ON sj_tranz.id_shop=t24v1.id_shop AND sj_tranz.trannum=t24v1.trannum AND "+
					"                            t24v1.typ=4 AND t24v1.sybtyp=7 "+
					" LEFT JOIN sj_tranz_addinfo as t24v2 ON sj_tranz.id_shop=t24v2.id_shop AND sj_tranz.trannum=t24v2.trannum AND "+
					"                            t24v2.typ=4 AND t24v2.sybtyp=8 , (SELECT ss.id_shop, ss.id_tranz, ss.stor, gd_instore.title FROM (SELECT gj_log_d.id_shop, gj_log_d.id_tranz, max(id_instore*sf_func_bool2int(sj_tranz.trantyp!=24 OR gj_log_d.quantity>0)) as stor FROM sj_tranz, gj_log_d WHERE "+lb+" sj_tranz.id_shop=gj_log_d.id_shop "+
					" AND sj_tranz.trannum=gj_log_d.id_tranz " +
					" AND (gj_log_d.quantity!=0 OR sj_tranz.trantyp IN (15,16,23)) " +
					" AND sj_tranz.trantyp = "+i_operation +
					" AND date_trunc('month', '"+Spinner.getValue()+"-01'::date)=date_trunc('month', sj_tranz.timebeg) GROUP BY gj_log_d.id_shop, gj_log_d.id_tranz) as ss LEFT JOIN gd_instore ON gd_instore.id_shop=ss.id_shop AND gd_instore.id=ss.stor ) as stornum, (SELECT gj_log_d.id_shop, gj_log_d.trannum as id_tranz, gj_log_d.id_list, sum(purc_summ) as purc_summ, "+
					"       sum(tax) as tax, sum(quantity) as quantity, max(price) as price, "+
					"        sum(sum_good) as sum_good, sum(0) as count  "+
					"  FROM utranz.sj_tranz, utranz.gj_log_d                             "+ 
					" LEFT JOIN utranz.gj_log_a as a ON gj_log_d.id_shop=a.id_shop AND gj_log_d.trannum=a.trannum AND gj_log_d.id_list=a.id_list AND gj_log_d.num=a.num AND a.typ=1 AND a.subtyp=1   WHERE "+lb+" date_trunc('month', '"+Spinner.getValue()+"-01'::date)=date_trunc('month', sj_tranz.timebeg) "+
					" AND gj_log_d.id_shop=sj_tranz.id_shop AND sj_tranz.trannum=gj_log_d.trannum AND sj_tranz.trantyp = "+i_operation +
					"  GROUP BY COALESCE(a.value, 1), gj_log_d.id_shop, gj_log_d.trannum, gj_log_d.id_list) as gv_log_d, gj_log_m "+ 
					" LEFT JOIN gd_supplier ON gd_supplier.id=gj_log_m.id_supplier LEFT JOIN gd_store ON gd_store.id=gj_log_m.id_store WHERE "+lb+" sd_ident.id=sj_tranz.id_shop "+
					" AND sj_tranz.trantyp = "+i_operation+" AND sj_tranz.inf=0 AND date_trunc('month', '"+Spinner.getValue()+"-01'::date)=date_trunc('month', sj_tranz.timebeg) "+
					" AND  gv_log_d.id_shop=sj_tranz.id_shop AND gj_log_m.id_shop=sj_tranz.id_shop AND sj_tranz.trannum=stornum.id_tranz AND sj_tranz.id_shop=stornum.id_shop AND sj_tranz.trannum=gj_log_m.id_tranz AND sj_tranz.trannum=gv_log_d.id_tranz "+sb+
					" AND mm.trannum IS NULL GROUP BY sd_ident.id, sd_ident.title, sd_ident.doc_num, sj_tranz.timebeg ,sj_tranz.trannum, gj_log_m.document_date, gj_log_m.document_num, gd_supplier.title, gd_store.title, "+
					" sj_tranz.trantyp, gj_log_m.document_data, stornum.title, stornum.stor, t24v1.tvalue, t24v2.tvalue ORDER BY sj_tranz.timebeg ASC, sd_ident.id");
			// Rows come back in icolumnNames order and sorted by start time, then shop id. The
			// month is the picker value plus "-01" cast to a date; all comparisons truncate to the
			// month. Only rows with inf = 0 are kept. A transaction is dropped when some
			// transaction of type operation+1000, from that month or later, names it in reserv2.
			// For type 24 the move columns come from document_data split at the first comma,
			// resolved through the store titles or sj_tranz_addinfo.
			while(rs.next()){
				// The flag in column 10 is always "t" or "f" from the CASE, which the renderer
				// relies on.
				imodel.addRow(new Object[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9), rs.getString(10), rs.getString(11), rs.getString(12), rs.getString(13), rs.getString(14),rs.getString(15) });
			 }} catch (SQLException e) {log.writeErr(e.getMessage());} finally {setCursor(Cursor.getDefaultCursor());}	
	}

	/**
	 * Each type gets its own subtype list; the positions are what GetIDOp and vChangeView use.
	 */
	private void vChangeMainView(){
		if(IType.getSelectedIndex()==0){
			ISybType.removeAllItems();
			ISybType.addItem("Поступление");
			ISybType.addItem("Перемещение с др. склада");
			ISybType.addItem("Возврат от клиента");
		}else if(IType.getSelectedIndex()==1){
			ISybType.removeAllItems();
			ISybType.addItem("Списание товара");
			ISybType.addItem("Перемещение на др. склад");
			ISybType.addItem("Возврат поставщику");
			ISybType.addItem("Списание по акции");
			ISybType.addItem("Списание на собственные нужды");
		}else{
			ISybType.removeAllItems();
			ISybType.addItem("Переоценка");
			ISybType.addItem("Инвентаризация");
			ISybType.addItem("Пересортица");
			ISybType.addItem("Производство");
			ISybType.addItem("Заказ");
			ISybType.addItem("Внутр. перемещение");
		}
	}
	
	
	/**
	 * First shows upper columns 0–12 with their saved widths, then hides the columns that are
	 * never useful, then hides more and sets the menu items by type and subtype.
	 */
	private void vChangeView(){
		//Работают видимости в таблице накладных
		for(int i=0;i<13;i++){ivHideColumn(i,false);}   //Сначала показываем все
		ivHideColumn(0,true);
		// The shop name column is shown only when there are several shops, and the store column
		// only when a store list exists.
		ivHideColumn(1,onlyone);
		ivHideColumn(2,true);
		ivHideColumn(9,true);
		ivHideColumn(12,onlyonestore);
		ivHideColumn(13,true);
		ivHideColumn(14,true);
		if(IType.getSelectedIndex()==0){
			// For receipts, both transaction menu items are enabled; the store and move columns
			// are hidden, and lower columns 2–10 show while 11–13 stay hidden.
			if(ISybType.getSelectedIndex()==0){
				ivHideColumn(6,true);ivHideColumn(10,true);ivHideColumn(11,true);
				for(int i=2;i<11;i++){ovHideColumn(i,false);}ovHideColumn(11,true);ovHideColumn(12,true);ovHideColumn(13,true);
				mchange.setEnabled(true);
				mremote.setEnabled(true);
			}else if(ISybType.getSelectedIndex()==1){
				// For transfers from another store, the supplier replaces the store as the hidden
				// column; the rest is the same as for receipts.
				ivHideColumn(5,true);ivHideColumn(10,true);ivHideColumn(11,true);
				for(int i=2;i<11;i++){ovHideColumn(i,false);}ovHideColumn(11,true);ovHideColumn(12,true);ovHideColumn(13,true);
				mchange.setEnabled(true);
				mremote.setEnabled(true);
			}else{
				// For client returns, only the quantity of the items shows, and price editing is
				// disabled.
				ivHideColumn(5,true);ivHideColumn(6,true);ivHideColumn(7,true);ivHideColumn(8,true);ivHideColumn(10,true);ivHideColumn(11,true);
				ovHideColumn(2,false);for (int i=3;i<14;i++){ovHideColumn(i,true);}
				mchange.setEnabled(false);
				mremote.setEnabled(true);
			}
		}else if(IType.getSelectedIndex()==1){
			// For subtypes 0, 3 and 4 of outgoing goods, only quantities show and only reversal is
			// allowed.
			if(ISybType.getSelectedIndex()==0||ISybType.getSelectedIndex()==3||ISybType.getSelectedIndex()==4){
				ivHideColumn(5,true);ivHideColumn(6,true);ivHideColumn(7,true);ivHideColumn(8,true);ivHideColumn(10,true);ivHideColumn(11,true);
				ovHideColumn(2,false);for (int i=3;i<14;i++){ovHideColumn(i,true);}
				mchange.setEnabled(false);
				mremote.setEnabled(true);
			}else if(ISybType.getSelectedIndex()==1){
				// For transfers to another store, the store and purchase sum stay visible, while
				// the items show only quantities.
				ivHideColumn(5,true);ivHideColumn(8,true);ivHideColumn(10,true);ivHideColumn(11,true);
				ovHideColumn(2,false);for (int i=3;i<14;i++){ovHideColumn(i,true);}
				mchange.setEnabled(false);
				mremote.setEnabled(true);
			}else{
				// For returns to the supplier, the supplier stays visible, items show quantity
				// through the VAT-included sum, and price editing is enabled.
				ivHideColumn(6,true);ivHideColumn(8,true);ivHideColumn(10,true);ivHideColumn(11,true);
				for(int i=2;i<8;i++){ovHideColumn(i,false);} for (int i=8;i<14;i++){ovHideColumn(i,true);}
				mchange.setEnabled(true);
				mremote.setEnabled(true);
			}
		}else {
			if(ISybType.getSelectedIndex()==0){
				// For repricing, the upper store column is also hidden; in the items everything
				// from column 2 on is hidden except the sale price. Both menu items are disabled.
				ivHideColumn(5,true);ivHideColumn(6,true);ivHideColumn(7,true);ivHideColumn(8,true);ivHideColumn(10,true);ivHideColumn(11,true);ivHideColumn(12,true);
				ovHideColumn(2,true);for (int i=3;i<14;i++){ovHideColumn(i,true);} ovHideColumn(9,false);
			    mchange.setEnabled(false);
			    mremote.setEnabled(false);
			}else if(ISybType.getSelectedIndex()==1||ISybType.getSelectedIndex()==2) {
				// For subtypes 1 and 2 of internal operations, the before and after quantity
				// columns show instead of prices.
				ivHideColumn(5,true);ivHideColumn(6,true);ivHideColumn(7,true);ivHideColumn(8,true);ivHideColumn(10,true);ivHideColumn(11,true);for (int i=3;i<11;i++){ovHideColumn(i,true);}
				ovHideColumn(11,false);
				ovHideColumn(12,false);
				ovHideColumn(13,true);
				mchange.setEnabled(false);
				mremote.setEnabled(false);
			}else if(ISybType.getSelectedIndex()==3){
				// For subtype 3, items show only quantity; only reversal is enabled.
				ivHideColumn(5,true);ivHideColumn(6,true);ivHideColumn(7,true);ivHideColumn(8,true);ivHideColumn(10,true);ivHideColumn(11,true);
				ovHideColumn(2,false);for (int i=3;i<13;i++){ovHideColumn(i,true);}
				mchange.setEnabled(false);
				mremote.setEnabled(true);
		    }else if(ISybType.getSelectedIndex()==4) {
				// For subtype 4, the supplier column stays visible, and in the items only the last
				// quantity column shows.
				ivHideColumn(6,true);ivHideColumn(7,true);ivHideColumn(8,true);ivHideColumn(10,true);ivHideColumn(11,true);
				ovHideColumn(13,false);for (int i=2;i<13;i++){ovHideColumn(i,true);}
				mchange.setEnabled(false);
				mremote.setEnabled(false);
			}
			else{
				// The remaining subtype keeps move columns 10 and 11 visible and hides the store
				// column.
				ivHideColumn(5,true);ivHideColumn(6,true);ivHideColumn(7,true);ivHideColumn(8,true);ivHideColumn(12,true);
				ovHideColumn(2,false);for (int i=3;i<14;i++){ovHideColumn(i,true);}
				mchange.setEnabled(false);
				mremote.setEnabled(false);
			}
		}
	}
	
	/**
	 * When showprice is true, the upper column is collapsed to zero width; when false, it is made
	 * resizable again with its remembered width.
	 */
	private void ivHideColumn(int numc,boolean showprice){
		if (showprice){
			column = iLTable.getColumnModel().getColumn(numc);
			// The width is saved only if it isn't already 0, so hiding an already hidden column
			// doesn't lose the remembered width.
			if (column.getPreferredWidth()!=0){iLenColumn[numc]=column.getPreferredWidth();}
			column.setMaxWidth(0);
			column.setMinWidth(0);
			column.setPreferredWidth(0);
			column.setResizable(false);
		}else{
			column = iLTable.getColumnModel().getColumn(numc);
			// The limits are restored before the preferred width, and setPreferredWidth clamps to
			// them, so a stored 0 comes back as 15.
			column.setMaxWidth(java.lang.Integer.MAX_VALUE);
			column.setMinWidth(15);
			column.setPreferredWidth(iLenColumn[numc]);
			column.setResizable(true);
		}
	}
	
	/**
	 * Same as ivHideColumn, for the lower table and oLenColumn.
	 */
	private void ovHideColumn(int numc,boolean showprice){
		if (showprice){
			column = oLTable.getColumnModel().getColumn(numc);
			if (column.getPreferredWidth()!=0){oLenColumn[numc]=column.getPreferredWidth();}
			column.setMaxWidth(0);
			column.setMinWidth(0);
			column.setPreferredWidth(0);
			column.setResizable(false);
		}else{
			column = oLTable.getColumnModel().getColumn(numc);
			column.setMaxWidth(java.lang.Integer.MAX_VALUE);
			column.setMinWidth(15);
			column.setPreferredWidth(oLenColumn[numc]);
			column.setResizable(true);
		}
	}
	
	
	/**
	 * Reloads the lower table for the selected upper row, then appends a totals row.
	 */
	private void refresh_bill(){
	    // tot[i] accumulates result column i+3 over all rows. Only quantity, VAT-included sum,
	    // VAT, VAT-free sum, sale sum and the last column reach the totals row. It is added after
	    // the try, so it appears even when the query fails; for example, quantities 3 and 2 print
	    // "5".
	    double[] tot={0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    	while(this.omodel.getRowCount() > 0){this.omodel.removeRow(0);}
    	// With no selection, for example right after get_list_done clears it, the table stays
    	// empty without a totals row.
    	if (iLTable.getSelectedRow()<0){return;}    		
    	//Получаем список содержимого накладных
		try{setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Lines are grouped per item and per gj_log_a value (typ 1, subtyp 1, default 1), so
			// one item can give several rows; type 24 keeps only positive quantities. The VAT rate
			// is ((tax+purchase)/purchase)·100−100: tax 20 on 100 gives 20.00, or 0 when purchase
			// is 0. The markup is price/(tax/|qty|+purchase price)·100−100: price 150, tax 40, qty
			// 2, purchase price 100 gives 25.0000, or 0 when a divisor is 0.
			rs=conn.QueryAsk("SELECT gd_list.id, gd_list.title, SUM(gj_log_d.quantity), SUM(gj_log_d.tax+gj_log_d.purc_summ), AVG(CASE WHEN gj_log_d.purc_summ!=0 THEN Round(((gj_log_d.tax+gj_log_d.purc_summ)/gj_log_d.purc_summ)*100-100,2) ELSE Round(0,2) END), SUM(gj_log_d.tax), SUM(gj_log_d.purc_summ), MAX(gj_log_d.purc_price), MAX(gj_log_d.price), "+
					" CASE WHEN SUM(abs(gj_log_d.quantity))=0 THEN 0 WHEN max(gj_log_d.tax)/sum(abs(gj_log_d.quantity))+max(gj_log_d.purc_price)=0 THEN 0 ELSE Round(((max(gj_log_d.price)/(max(gj_log_d.tax)/sum(abs(gj_log_d.quantity))+max(gj_log_d.purc_price))*100)-100),4) END, SUM(gj_log_d.price*abs(gj_log_d.quantity)), "+
                    " MAX(gj_log_d.id_instore), MAX(gj_log_d.id_instore)+SUM(gj_log_d.quantity), "+
					" SUM(Round(gj_log_d.sum_discount,0))  FROM utranz.sj_tranz, utranz.gj_log_d    "+ 
					" LEFT JOIN utranz.gj_log_a as a ON gj_log_d.id_shop=a.id_shop AND gj_log_d.trannum=a.trannum AND gj_log_d.id_list=a.id_list AND gj_log_d.num=a.num AND a.typ=1 AND a.subtyp=1 "+
					" , gd_list WHERE gd_list.id=gj_log_d.id_list AND gj_log_d.trannum="+imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()),2)+" AND gj_log_d.id_shop="+imodel.getValueAt(iLTable.getRowSorter().convertRowIndexToModel(iLTable.getSelectedRow()),0)+" AND sj_tranz.id_shop=gj_log_d.id_shop AND sj_tranz.trannum=gj_log_d.trannum "+
					" AND (sj_tranz.trantyp!=24 OR gj_log_d.quantity>0) GROUP BY COALESCE(a.value, 1), gd_list.id, gd_list.title ORDER BY gd_list.id");
			// Result columns are placed out of order to fit the headers: 8 to the price without
			// VAT, 7 to the sum without VAT, 4 to the sum with VAT, 10 to the markup and 9 to the
			// sale price.
			while(rs.next()){
				//Таблица содержимого накладной
				omodel.addRow(new Object[] {rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(8), rs.getString(7),rs.getString(5), rs.getString(6), rs.getString(4),rs.getString(10),rs.getString(9),rs.getString(11),rs.getString(12),rs.getString(13),rs.getString(14)});
				//цикл вывода общей суммы
				for(int i=0;i<=11;i++){tot[i]=tot[i]+rs.getDouble(i+3);}
	
			}} catch (SQLException e) {log.writeErr(e.getMessage());} finally {setCursor(Cursor.getDefaultCursor());}		
		//Итоговая строка
		omodel.addRow(new Object[] { " ", "Сумма:",new DecimalFormat("0").format(tot[0]),"",new DecimalFormat("0.00").format(tot[4]),"",new DecimalFormat("0.00").format(tot[3]),new DecimalFormat("0.00").format(tot[1]),"","",new DecimalFormat("0.00").format(tot[8]),"","",new DecimalFormat("0").format(tot[11])});

	} 

	
	/**
	 * Fills IAZS with shops of types 0, 1 and 2 ordered by id, and sets onlyone and masAZS.
	 */
	private void refreshAZS(){
		int iSelect=0;
		IAZS.removeAllItems();
    	//Получаем список АЗС
		try{rs=conn.QueryAsk("SELECT sd_ident.id, sd_ident.title||' '||sd_ident.doc_num FROM sd_ident "+
		" WHERE sd_ident.id_shop_type IN (0,1,2) "+
		" ORDER BY sd_ident.id");
		// The row count is found by moving to the last row, then the cursor is rewound so all rows
		// can be read.
		rs.last();int i_select=rs.getRow();rs.beforeFirst();
		// With zero or one shop, the list and its label are hidden and no shop filter is ever
		// built.
		if (i_select<=1){
			onlyone=true;IAZS.setVisible(false);LAZS.setVisible(false);
		}else{
			// "Все" goes first, so combo index k holds the shop stored at masAZS[k-1], which is
			// filled from the 1-based row number.
			masAZS=new int[i_select];IAZS.addItem("Все");
			while(rs.next()){
				IAZS.addItem(rs.getString(2));
				masAZS[rs.getRow()-1]= func.StrToInt(rs.getString(1));
			} 
			onlyone=false;IAZS.setVisible(true);LAZS.setVisible(true);
		}
		} catch (SQLException e) {log.writeErr(e.getMessage());}		
	}
	

	/**
	 * Fills Istore with the stores of the selected shop, or of all stores when there is one shop,
	 * and sets onlyonestore and masInStore.
	 */
	private void refreshInStore(){
		int iSelect=0;
		Istore.removeAllItems();
		// With several shops and "Все" selected, no store choice is offered. onlyonestore becomes
		// false, so the upper table shows the store column instead.
		if (onlyone==false&&IAZS.getSelectedIndex()==0){Istore.setVisible(false);Lstore.setVisible(false);onlyonestore=false; return;}
    	String cWhere="";
		// The shop filter uses the same one-place offset as the combo.
		if (onlyone==false){cWhere=" WHERE gd_instore.id_shop="+String.valueOf(masAZS[IAZS.getSelectedIndex()-1]);}
    	//Получаем список складов
		try{rs=conn.QueryAsk("SELECT gd_instore.id, gd_instore.title "+
				" FROM gd_instore "+cWhere+
				" ORDER BY gd_instore.id");
		// The rows are counted the same way as in refreshAZS.
		rs.last();int i_select=rs.getRow();rs.beforeFirst();
		if (i_select<=1){
			onlyonestore=true;Istore.setVisible(false);Lstore.setVisible(false);
		}else{
			// Same "Все"-first layout as the shop list, so Istore index k maps to masInStore[k-1].
			masInStore=new int[i_select];Istore.addItem("Все");
			while(rs.next()){
				Istore.addItem(rs.getString(2));
				masInStore[rs.getRow()-1]= func.StrToInt(rs.getString(1));
			} 
			onlyonestore=false;Istore.setVisible(true);Lstore.setVisible(true);
		}
		} catch (SQLException e) {log.writeErr(e.getMessage());}		
	}
	
	/**
	 * Filters the upper table by a regular expression found in the date, document number, or
	 * uppercase supplier and store columns.
	 */
	private void pricefilter(String sField, final TableRowSorter<TableModel> sorter) {
	RowFilter filter = null;
	//Если пустое поведение фильтра не определено, показать все строки. 
	List<RowFilter<Object,Object>> filters = new ArrayList<RowFilter<Object,Object>>();
	 try {
		 // Uppercasing the search text matches the uppercase copies in columns 13 and 14, so
		 // supplier and store search ignores case; digits in the date and number are unchanged.
		 sField=sField.toUpperCase();
	     // A row passes when the pattern is found in any of the four columns; an empty text
	     // matches every row.
	     filters.add(RowFilter.regexFilter(sField,3,4,13,14));
	     filter=RowFilter.andFilter(filters);
	 } catch (PatternSyntaxException e) {
	     // An invalid pattern leaves the previous filter in place.
	     return;
	 }

	 // The sorter applies the filter at once, and the renderer and menus keep reading through it.
	 sorter.setRowFilter(filter);

	}
	
}

/*
 * Shows a product catalog window: a group tree, a sortable product table for the selected group, a
 * search field, a Filter menu, and a detail area with barcodes and sections for the selected row.
 * Selecting a tree node, pressing search or changing the filter calls get_list_frm_grp, which
 * rebuilds the table model from one SQL query. A settled table selection calls refresh_inf, which
 * copies the row into the detail labels and loads its barcodes and sections. Buttons and two popup
 * menus send SQL calls to server functions through the shared connection, then reload the list or
 * barcode view.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Config;
import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.myJFind;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.AdminGoods.mycomp.myJTreeGroup;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.print.PrinterJob;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreeNode;

/**
 * One instance serves as the key listener for the window, tree, table, buttons and search field,
 * so the Escape and search-focus shortcuts in keyPressed work from any of them.
 */
public class frmList implements KeyListener

{
	/**
	 * Taken from frmlg in the constructor; every query and server call in this class goes through
	 * it.
	 */
	private ConnectDB conn; // Соединение
	/**
	 * Shared by all queries in this class; each query overwrites it, so every method reads its
	 * rows completely before the next query runs.
	 */
	private ResultSet rs = null; // Результат
	/**
	 * The default of 100 is replaced in the constructor by frmlg.iDeskNum and is passed to every
	 * invoice addition from the popup menu.
	 */
	private int DeskNum = 100; // номер кассы
	public LogWriter log; // лог
	private myJTreeGroup TreeGroup = null; // дерево групп
	/*
	 * Таблица
	 */
	// заголовки столбцов
	private Object[] columnNames = {
			"Артикул","Наименование","Группа","Товар/услуга","Активность","Удаленный","Производитель","Короткое наименование"};
	/**
	 * Starts with no rows; get_list_frm_grp fills the model later.
	 */
	private Object[][] rowData = new Object[0][];
	/**
	 * Rows are appended in columnNames order: article, title padded with two spaces, group path,
	 * goods/service text, activity text, delete/restore text, producer, short title; handlers read
	 * these by fixed index.
	 */
	private DefaultTableModel model = new DefaultTableModel(rowData, columnNames)
	{
		private static final long serialVersionUID = 1L;

		// Cells cannot be edited in place, so every change has to go through the dialogs and
		// server functions below.
		public boolean isCellEditable(int iRowIndex, int iColumnIndex) {
			return false;
		}
		// Reporting Long for the article column makes the automatic row sorter compare articles as
		// numbers, so 9 sorts before 10; every other column is compared as a plain Object.
		public Class<?> getColumnClass(int columnIndex) {

			switch (columnIndex) {
			case 0:
				return Long.class; // артикул

			default:
				return Object.class;
			}
		}
	};
   	/**
   	 * The table has a row sorter (set in the constructor), so view indexes from
   	 * getSelectedRow/getSelectedRows must go through convertRowIndexToModel before reading the
   	 * model.
   	 */
   	private JTable Table = new JTable(model);
	private JScrollPane Scroll = new JScrollPane(Table);
	/**
	 * Reused as a loop cursor while the constructor assigns the renderer and widths to each
	 * column.
	 */
	private TableColumn column;
	/**
	 * Built in the constructor either as a copy of the caller's search field or from the ini
	 * settings; its flags choose which columns the search text is matched against.
	 */
	private myJFind EFind; // Поле для поиска
	/*
	 * Информация
	 */
	private JLabel LInf = new JLabel("Артикул:");
	private JLabel LName = new JLabel("Наименование:");
	private JLabel LGood = new JLabel("Товар/услуга:");
	private JLabel LGroup = new JLabel("Группа:");
	private JLabel Lactiv = new JLabel("Активность:");
	private JLabel Lbarcode = new JLabel("Штрих-код:");
	private JLabel Lprod = new JLabel("Производ.:");
	private JLabel Lsection = new JLabel("Секция:");
	// -- лист - список штрих-кодов ----
    private JList Obarcode = new JList(new DefaultListModel());
    /**
     * The list model holds the strings built by get_barcode_frm_art; a code with a non-zero
     * parameter shows a suffix such as "*(2)".
     */
    private JScrollPane scrollPanelbarcode = new JScrollPane(Obarcode);
    private JButton BCreate = new JButton("Создать");
	private JButton BEdit = new JButton("Изменить");
	private JButton BDel = new JButton("Удалить");
	private JButton BbarcodeAdd = new JButton("Добавить штрих-код");
	private JButton BbarcodeDel = new JButton("Удалить штрих-код");
    private JButton BPic = new JButton("Изображение");
	private JButton Beditinfo = new JButton("Доп. параметры");
	private JButton BSection = new JButton("Секции");
	/**
	 * The O* labels mirror the selected row through refresh_inf and are cleared after each reload;
	 * BEdit, BDel and mcopy treat an empty OInf as no product selected.
	 */
	private JLabel OInf = new JLabel();
	private JLabel OName = new JLabel();
	private JLabel Ogood = new JLabel();
	private JLabel OGroup = new JLabel();
	private JLabel OSection = new JLabel();
	private JLabel OActiv = new JLabel();
	private JLabel OProd = new JLabel();
	/*
	 * Создание записи -----------------------------------------------------------------------
	 */
	private JPanel InsertPan = new JPanel(new GridLayout(8, 2));
	/**
	 * InsertPan's 8x2 grid takes exactly the eight label/field pairs added in the constructor,
	 * from article down to the DataMatrix choice.
	 */
	private JLabel InsertArt = new JLabel("Артикул:  ");
	private JTextField InsertIArt = new myJTextField(13, 1);
	private JLabel InsertName = new JLabel("Наименование:  ");
	private JTextField InsertIName = new myJTextField(80, 0);

	private JLabel InsertNameS = new JLabel("Короткое наименование:  ");
	private JTextField InsertINameS = new myJTextField(80, 0);
	private JLabel InsertProd = new JLabel("Производитель:  ");
	private JTextField InsertIProd = new myJTextField(38, 0);
	private JLabel InsertGroup = new JLabel("Группа:  ");
	private JLabel InsertGoods = new JLabel("Товар/Услуга:  ");
	private JComboBox InsertIGroup = new JComboBox();
	/**
	 * The selected index, 0 for goods or 1 for service, is sent as the service value of a new
	 * card.
	 */
	private JComboBox InsertIGoods = new JComboBox(new String[] { "Товар", "Услуга" });
	private JLabel InsertBarI = new JLabel("Штрих-код:  ");
	private JPanel InsertpnlBar = new JPanel(new BorderLayout());
    private JLabel InsertBarIFlag=new JLabel("Обязательный DataMatrix:  ");
    /**
     * Index 0 adds nothing to the barcode; any other index n is appended as "*n", so code 123456
     * with index 2 is sent as "123456*2".
     */
    private JComboBox Insertbarflg=new JComboBox(new String[] { "Нет", "Сигареты", "Шины", "Молочная продукция и питьевая вода"});
    private JTextField InsertIBar =new myJTextField(13,3);
	private JButton InsertIBarBtn = new JButton("...");
	/**
	 * Изменить данные
	 * -------------------------------------------------------------------------------------
	 */
	private JPanel EditPan = new JPanel(new GridLayout(6, 2));
	/**
	 * EditPan's 6x2 grid takes the six label/field pairs for editing, from article down to
	 * producer.
	 */
	private JLabel EditArt = new JLabel("Артикул:  ");
	/**
	 * Disabled in the constructor unless the ini key money/art_change is true; the edit call
	 * always sends both the old and the field's article.
	 */
	private myJTextField EditIArt = new myJTextField(13, 1);
	private JLabel EditName = new JLabel("Наименование:  ");
	private JTextField EditIName = new myJTextField(80, 0);
	private JLabel EditNameS = new JLabel("Короткое наименование:  ");
	private JTextField EditINameS = new myJTextField(80, 0);
	private JLabel EditProd = new JLabel("Производитель:  ");
	private JTextField EditIProd = new myJTextField(38, 0);
	private JLabel EditGroup = new JLabel("Группа:  ");
	private JComboBox EditIGroup = new JComboBox();
	/**
	 * определим переключалку возмжонности продажи
	 */
	private JLabel EditActiv = new JLabel("Активность:  ");
	/**
	 * The item order matters: BEdit picks index 1 when the activity text starts with "А" and index
	 * 0 otherwise, and the index is sent as the activity value to gf_do_list_change.
	 */
	private JComboBox EditIActiv = new JComboBox (new String[] { "Продажа запрещена", "Активен" });
	/*
	 * Переменные
	 */
	private JComboBox chgrp = new JComboBox();
	private JLabel InfoView = new JLabel("Параметры выбранного товара:");
	/**
	 * One preferred width per table column; a 0 hides columns 5, 6 and 7 by zeroing minimum,
	 * maximum and preferred width, and the array must have as many entries as columnNames.
	 */
	private int[] iLenColumn={120,360,60,120,120,0,0,0};
	/**
	 * Create form plus its confirmation label, shown as the message of the create and copy
	 * dialogs.
	 */
	private JPanel jPAllI=new JPanel(new BorderLayout());
	/**
	 * Edit form plus its confirmation label, shown as the message of the edit dialog.
	 */
	private JPanel jPAllE=new JPanel(new BorderLayout());
	private JLabel lok1=new JLabel("Создать новую карточку?");
	private JLabel lok2=new JLabel("Сохранить изменения?");
	/* --------------------- Штрих-код - begin -------------------------------------------- */
	private JPanel jPIntBar=new JPanel(new GridLayout(2,2));
	/**
	 * jPIntBar holds the add-barcode dialog content: the code field with its generate button, and
	 * the DataMatrix choice.
	 */
	private JLabel LInBar = new JLabel("Введите новый штрих-код: ");
	private JPanel PInBar=new JPanel(new BorderLayout());
	private JTextField TFInBar=new myJTextField(13,3);
	private JButton InBarBtn=new JButton("...");
    private JLabel InBarIFlag=new JLabel("Обязательный DataMatrix:  ");
    private JComboBox Inbarflg=new JComboBox(new String[] { "Нет", "Сигареты", "Шины", "Молочная продукция и питьевая вода"});
	/**
	 * Requests focus on the barcode field; it runs through the timer because the confirm dialog is
	 * modal and takes focus when it opens.
	 */
	private ActionListener al;
	/**
	 * Fires once, 250 ms after start, while the add-barcode dialog is already showing.
	 */
	private Timer timer;
	/* --------------------- Штрих-код - end ---------------------------------------------- */
	/* --------------------- Кол-во - start ------------------------------------------------*/
    private JPanel jPIntCount=new JPanel(new BorderLayout());
	/**
	 * jPIntCount is the message panel of the multi-print dialog; TFInCount is read as the number
	 * of copies.
	 */
	private JLabel LInCount=new JLabel("Введите новый штрих-код: ");
    private JTextField TFInCount=new myJTextField(10,3);
	/* --------------------- Кол-во - end --------------------------------------------------*/
	/**
	 * ---------------------Замена артикулa - start --------------------------------------------------
	 */
	private JPanel jPIntNewArt=new JPanel(new BorderLayout());
	/**
	 * jPIntNewArt collects the article that gf_do_list_del_with_move receives when a card is
	 * deleted in type 2 mode.
	 */
	private JLabel LIntNewArt=new JLabel("Введите артикул товара, на который будут перенесены\n транзакции, если они были: ");
	private JTextField TFIntNewArt=new myJTextField(10,3);
	/**
	 * ---------------------Замена артикулa - end ----------------------------------------------------
	 */
	/*
	 * Поведение по правой клавише
	 */
	private JPopupMenu jpopup=new JPopupMenu();
	/**
	 * jpopup is the table's context menu; mdel is added only when the ini server type is 2.
	 */
	private JMenuItem madd = new JMenuItem("Добавить товар в накладную");
	private JMenuItem mmove= new JMenuItem("Переместить товар в другую группу");
	private JMenuItem mcopy= new JMenuItem("Создать копию данного товара");
	private JMenuItem mdel= new JMenuItem("Заблокировать/разблокировать");
	private JMenuItem mchangeaddinfo= new JMenuItem("Изменить доп. параметры");
	private JMenuItem mchangesection= new JMenuItem("Изменить секции");
	/*
	 * Поведение меню штрих-кодов
	 */
	private JPopupMenu jpopupsh=new JPopupMenu();
	/**
	 * jpopupsh is the barcode list's context menu; both print items use the selected barcode and
	 * the selected table row.
	 */
	private JMenuItem mshprint = new JMenuItem("Печать штрих-кода");
    private JMenuItem mshprints = new JMenuItem("Печать нескольких штрих-кодов");
	/**
	 * refresh_inf does nothing while this is true.
	 */
	private boolean refreshdo=false;
	private INIFile loadini=null;
	/**
	 * Selected title without its two leading spaces; with sNames it prefills the edit and copy
	 * forms.
	 */
	private String sName="";
	private String sNames="";
	private frmLogo frmlg;
	private JFrame frm;
	private JDialog dlg;
	/**
	 * Whichever of frm or dlg the constructor created; layout, sizing, disposal and the owner of
	 * child forms all go through it.
	 */
	private Window ww;
	/*
	 * Меню
	 */
	JMenuBar menuBar = new JMenuBar();
	/**
	 * Filter items map to extra query conditions in get_list_frm_grp: current items add
	 * deleted=false, deleted items deleted=true, the multiplier item ismulticount=true, and "all"
	 * adds nothing.
	 */
	JMenu fileMenu3= new JMenu("Фильтр");
		// --------- Активность --------------------------------------------------------------
	JRadioButtonMenuItem fileMenu311 = new JRadioButtonMenuItem("Текущие товары");
    JRadioButtonMenuItem fileMenu312 = new JRadioButtonMenuItem("Удаленые товары");
    JRadioButtonMenuItem fileMenu313 = new JRadioButtonMenuItem("Все товары");
	JRadioButtonMenuItem fileMenu314 = new JRadioButtonMenuItem("С примененным множителем");
	/**
	 * Keeps exactly one filter item selected; the constructor selects current items first.
	 */
	ButtonGroup directionGroup = new ButtonGroup();
	// передекораторы

	private DefaultTableCellRenderer renderer =  new DefaultTableCellRenderer ()
    {
		private static final long serialVersionUID = 1L;

		// Colors rows rather than cells: deleted rows (column 5 reads "Восстановить") are light
		// gray, selected rows are orange while the table has focus and yellow otherwise, and all
		// others are white.
		public Component getTableCellRendererComponent (JTable table,Object value,boolean isSelected, boolean hasFocus,int row,int column)
		{
        	Component c=super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
            // The view row is converted to a model row because sorting changes the view order.
            if (model.getValueAt(Table.getRowSorter().convertRowIndexToModel(row), 5).equals("Восстановить"))
            {
                c.setBackground(Color.lightGray);
            }
            else if (Table.getSelectedRow()==-1)
            {
           		c.setBackground(Color.WHITE);
            }
            else
            {
            	// Scans the selected rows from last to first; the first match sets the color and
            	// returns.
            	int sel=Table.getSelectedRowCount();
            	while ( --sel >= 0 )
            	{
                	if (row==Table.getSelectedRows()[sel])
                	{
                		// The focus listener repaints the table on focus changes, so this color
                		// switches at once.
                		if (Table.isFocusOwner())
                		{
                			c.setBackground(Color.ORANGE);
                		}
                		else
                		{
                			c.setBackground(Color.YELLOW);
                		}
                		return c;
                	}
            	}
            	c.setBackground(Color.WHITE);
            }
            return c;
        }
    };
	/**
	 * Builds the window, wires every listener and shows it; Type_list picks a stand-alone frame
	 * (true) or a document-modal dialog over owner (false), and SupNum is passed unchanged into
	 * each invoice addition.
	 */
	public frmList (frmLogo frmlg,JFrame owner,myJFind NFind,boolean Type_list,String SupNum)
	{
		// --------------------------------------------------------------------------------------
		if (Type_list)
		{
			// Only one of frm and dlg is set; the other stays null.
			frm = new JFrame("Справочник товаров");
			ww=frm;
		}
		else
		{
			dlg = new JDialog(owner, "Справочник товаров", Dialog.ModalityType.DOCUMENT_MODAL);
			ww=dlg;			
		}
		// Must be set before the popup and print handlers run, since they read printer and type
		// settings from it.
		loadini = frmlg.loadini;
		// --------------------------------------------------------------------------------------
		Dimension DWin =new Dimension(1000,700);
		this.frmlg=frmlg;
		this.conn = frmlg.conn;
		this.log=frmlg.log;
		this.DeskNum = frmlg.iDeskNum;
		// A given search field is copied so its settings carry over; otherwise settings are read
		// from the ini file.
		if (NFind!=null)
			EFind=new myJFind(NFind);
		else
			EFind=new myJFind(frmlg.loadini);
		// --------------------------------------------------------------------------------------
		ww.setLayout(null);
		ww.setSize(DWin);
		// Centers the 1000x700 window on owner: an owner at x=0 with width 1400 gives x = 0 + 700
		// - 500 = 200.
		ww.setLocation(owner.getX() + owner.getWidth() / 2 - (int) DWin.getWidth() / 2, owner.getY() + owner.getHeight() / 2 - (int) DWin.getHeight() / 2);
		ww.addKeyListener(this);
		// --------------------------------------------------------------------------------------
		// передекоратор для всех столбцов
		for (int i=0;i<Table.getColumnCount();i++)
		{
            // The shared renderer is set on every column, so row coloring covers the whole row.
            column=Table.getColumnModel().getColumn(i);
            column.setCellRenderer(renderer);
            // Column 4 (activity) is hidden as well when frmlg.Type is 2, matching the hidden
            // activity labels below.
            if ( (iLenColumn[i]==0) || ((i==4) && (frmlg.Type==2)) )
            {
    				   column.setMaxWidth(0);
    				   column.setMinWidth(0);
    				   column.setPreferredWidth(0);
            }
            else
            {
                column.setPreferredWidth(iLenColumn[i]);
            }
		}
		// In type 2 mode the activity value is neither shown here nor in the table.
		if (frmlg.Type==2)
		{
			OActiv.setVisible(false);
			Lactiv.setVisible(false);
		}
		// --------------------------------------------------------------------------------------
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
    	// al2 is a field initializer, so it already exists when the constructor body runs,
    	// although it is declared at the end of the class.
    	fileMenu311.addActionListener(al2);
	    fileMenu312.addActionListener(al2);
	    fileMenu313.addActionListener(al2);
    	fileMenu314.addActionListener(al2);
		if (Type_list)
			frm.setJMenuBar(menuBar);
		else
			dlg.setJMenuBar(menuBar);
		// --------------------------------------------------------------------------------------
		BCreate.setMargin(new Insets(1,1,1,1));
		// Narrow margins keep the captions readable in the small preferred sizes set later.
		BEdit.setMargin(new Insets(1,1,1,1));
		BDel.setMargin(new Insets(1,1,1,1));
		BSection.setMargin(new Insets(1,1,1,1));
		BbarcodeAdd.setMargin(new Insets(1,1,1,1));
		BbarcodeDel.setMargin(new Insets(1,1,1,1));
		InBarBtn.setMargin(new Insets(1,1,1,1));
		InsertIBarBtn.setMargin(new Insets(1,1,1,1));
		// Odd rows and columns are 5px gaps; the tree spans column 2 and the table row 2, which
		// take the spare space through grow().
		ww.setLayout(new FormLayout("5px,fill:100px:grow(1),5px,120px,5px,150px,0px:grow(2),100px,100px,100px,5px",
				"5px,fill:1px:grow(1),5px,pref,5px, 30px, 5px, pref, 5px, pref, 5px, pref,5px, pref,5px, pref,5px, 60px,5px,pref,5px,pref,5px,pref,5px"));
		// --------------------------------------------------------------------------------------
		madd.addActionListener(new ActionListener()
		{
			// Adds each selected product to the invoice in turn, passing desk number, article, the
			// literal 10 and SupNum; a failure is logged and the loop moves on to the next row.
			public void actionPerformed(ActionEvent e)
			{
				int sel=Table.getSelectedRowCount();
				while ( --sel >= 0 )
				{
						try
						{
							// The article comes from model column 0 of each selected view row,
							// converted through the sorter.
							conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_add('"+ DeskNum + "', '"+model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[sel]),0).toString() + "', 10, "+SupNum+")");
						} catch (SQLException e1)
						{
							log.writeOp(e1.getMessage());
						}
				}
			}});
		jpopup.add(madd);
		// --------------------------------------------------------------------------------------
		mshprint.addActionListener(new ActionListener()
		{
			// Prints one label for the selected barcode; it returns at once if no barcode is
			// selected.
			public void actionPerformed(ActionEvent e)
			{
				if (Obarcode.getSelectedIndex()<0)
				{
					return;
				}
				String tmpname="";
				// Printer name and label template come from the ini server section, falling back
				// to the literal name and Config.barprintercommand.
				String sprinter=loadini.getProperty("server", "shprinter", "zebra");
				String comm=loadini.getProperty("server", "shprintercommand", Config.barprintercommand);
				// The template gets two arguments: the article of the selected table row and the
				// selected barcode text, filling its format specifiers in that order.
				comm=String.format(comm, ((Object) model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),0)).toString(),((Object) Obarcode.getSelectedValue()).toString());
				try
				{
					PrintWriter zpl =null;
					// The label goes into a file in frmlg.dirfortmpdata, overwritten on every
					// print, written as UTF-8.
					zpl=new PrintWriter(new OutputStreamWriter(
						new FileOutputStream(frmlg.dirfortmpdata+"/zebra.zpl"), "UTF8"));
					zpl.write(comm);
					zpl.close();
					tmpname=frmlg.dirfortmpdata+"/zebra.zpl";
					// Hands the file to lpr as raw data and does not wait for the process to
					// finish.
					Runtime.getRuntime().exec("lpr -P "+sprinter+" -o raw "+tmpname);
	            } catch (IOException e1)
		        {
			    	// When writing the file or starting lpr throws IOException, the label bytes go
			    	// to a Java print service whose name equals the printer name; with no match an
			    	// error dialog is shown.
			    	PrintService ps=null;
			    	for (final PrintService psc : PrinterJob.lookupPrintServices())
			    		if (psc.getName().equals(sprinter)) ps=psc;
			    	if (ps!=null)
				    {
				    	final DocPrintJob job = ps.createPrintJob();
				    	 DocFlavor df = DocFlavor.BYTE_ARRAY.AUTOSENSE;
					    	try
					    	{
					    		job.print(new SimpleDoc(comm.getBytes(), df, null),null);
					    	}
					    	catch (PrintException e2)
					    	{
					    		log.writeErr("Ошибка печати на принтер штрих-кодов");
					    		e1.printStackTrace();
					    	}
					    	return;
				    	}
				    	else
				    	{
				    		JOptionPane.showMessageDialog(null,"Отсутствует принтер "+sprinter,"Ошибка",
				    				JOptionPane.ERROR_MESSAGE);
				    		return;
				    	}
				    }
			}});
		jpopupsh.add(mshprint);
		// Like the single print, but asks for a count first and repeats the file write and lpr
		// call that many times.
		mshprints.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			   {
			      if (Obarcode.getSelectedIndex()<0)
			      	{
			      		return;
			      	}
			      String tmpname="";
			      String sprinter=loadini.getProperty("server", "shprinter", "zebra");
			      String comm=loadini.getProperty("server", "shprintercommand", Config.barprintercommand);
			      comm=String.format(comm, ((Object) model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),0)).toString(),((Object) Obarcode.getSelectedValue()).toString());
			      // Printing happens only when the user confirms and the count parses above 0, so
			      // an empty or non-numeric entry prints nothing.
			      if  ((JOptionPane.showConfirmDialog(null,  jPIntCount,"Введите количество", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) && (func.StrToInt(TFInCount.getText())>0))
					{
			      int intcount=func.StrToInt(TFInCount.getText());
				// Each pass rewrites the same file before starting lpr; when no printer is found,
				// the error shows and the handler returns without trying further copies.
				for (int i=0;i<intcount;i++)
				{
				try
					{
						PrintWriter zpl =null;
					zpl=new PrintWriter(new OutputStreamWriter(
						new FileOutputStream(frmlg.dirfortmpdata+"/zebra.zpl"), "UTF8"));								
					zpl.write(comm);
					zpl.close();
					tmpname=frmlg.dirfortmpdata+"/zebra.zpl";
					Runtime.getRuntime().exec("lpr -P "+sprinter+" -o raw "+tmpname);
	            	} catch (IOException e1)
					{
						PrintService ps=null;
						for (final PrintService psc : PrinterJob.lookupPrintServices())
							if (psc.getName().equals(sprinter)) ps=psc;
						if (ps!=null){
							final DocPrintJob job = ps.createPrintJob();
							DocFlavor df = DocFlavor.BYTE_ARRAY.AUTOSENSE;
							try
							{
								job.print(new SimpleDoc(comm.getBytes(), df, null),null);
							} catch (PrintException e2)
							{
								log.writeErr("Ошибка печати на принтер штрих-кодов");
								e1.printStackTrace();
							}
						}
						else
						{
							JOptionPane.showMessageDialog(null,"Отсутствует принтер "+sprinter,"Ошибка", JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
				}
			}}});
		jpopupsh.add(mshprints);
		// --------------------------------------------------------------------------------------
		mmove.addActionListener(new ActionListener()
		{
			// Moves every selected product to the group chosen in chgrp, then reloads the list, so
			// the moved rows leave the current view when the new group does not match the tree
			// selection.
			public void actionPerformed(ActionEvent e)
			{
				if ( (JOptionPane.showConfirmDialog(null,  chgrp,"Выбор новой группы", JOptionPane.YES_NO_OPTION))==JOptionPane.YES_OPTION)
				{
					// The chosen combo item is turned into a group path by localfunc.get_path, the
					// same form used in the query's path comparisons.
					String NG=localfunc.get_path(chgrp.getSelectedItem().toString());
					int sel=Table.getSelectedRowCount();
					while ( --sel >= 0 )
					{
							try
							{
								conn.ExecAsk("SELECT * FROM gf_do_list_change_group('"+model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[sel]),0).toString()+"','"+NG+"',false)");
							} catch (SQLException e1)
							{
								log.writeOp(e1.getMessage());
							}
					}
					get_list_frm_grp();
				}
			}});
		jpopup.add(mmove);
		// --------------------------------------------------------------------------------------
		mdel.addActionListener(new ActionListener()
		{
			// Toggles deletion of each selected product: a row whose column 5 reads "Удалить"
			// (currently active) sends 1, a deleted row sends 0; the list is then reloaded.
			public void actionPerformed(ActionEvent e)
			{
					int sel=Table.getSelectedRowCount();
					while ( --sel >= 0 )
					{
							try
							{
								String Ndel="0";
								if (model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[sel]),5).toString().equals("Удалить"))
								{
									Ndel="1";
								}
								conn.ExecAsk("SELECT * FROM gf_do_list_del_param('"+model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[sel]),0).toString()+"','"+Ndel+"','true')");
							} catch (SQLException e1)
							{
								log.writeOp(e1.getMessage());
							}
					}
					get_list_frm_grp();
			}});
		// The block/unblock item is offered only when the ini server type is 2.
		if (loadini.getProperty("server", "type", 0)==2)
		{
			jpopup.add(mdel);
		}
		// --------------------------------------------------------------------------------------
		mchangeaddinfo.addActionListener(new ActionListener()
		{
			// Joins the selected articles with commas, from the last selected view row to the
			// first, so articles 10, 20, 30 become "30,20,10"; nothing opens when nothing is
			// selected.
			public void actionPerformed(ActionEvent e)
			{
				int sel=Table.getSelectedRowCount();
				String olst="";
				while ( --sel >= 0 )
				{
					if (olst.length()>0)
					 olst+=",";
					olst+=model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[sel]),0).toString();
				}
				if (olst.length()>0)
				 new frmInputListConf(frmlg,ww,olst);
			}});
		jpopup.add(mchangeaddinfo);
		// --------------------------------------------------------------------------------------
		mchangesection.addActionListener(new ActionListener()
		{
			// Same article list as the parameter item, passed to the section chooser instead.
			public void actionPerformed(ActionEvent e)
			{
				int sel=Table.getSelectedRowCount();
				String olst="";
				while ( --sel >= 0 )
				{
					if (olst.length()>0)
					 olst+=",";
					olst+=model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[sel]),0).toString();
				}
				if (olst.length()>0)
				 new frmSectionChoose(frmlg,ww,olst);
			}});
		jpopup.add(mchangesection);
		// --------------------------------------------------------------------------------------
		mcopy.addActionListener(new ActionListener()
		{
			// Opens the create dialog prefilled from exactly one selected product, so a copy
			// starts from its article, names, producer and group; zero or several selected rows
			// give an error.
			public void actionPerformed(ActionEvent e)
			{
				if (Table.getSelectedRowCount()==0)
				{
					JOptionPane.showMessageDialog(null,"Товар не выбран","Ошибка", JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (Table.getSelectedRowCount()>1)
				{
					JOptionPane.showMessageDialog(null,"Необходимо выбрать только один товар","Ошибка", JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (Table.getSelectedRow()==-1 || OInf.getText()=="")
				{
					JOptionPane.showMessageDialog(null,"Товар не выбран","Ошибка", JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					InsertIArt.setText(OInf.getText());
					InsertIName.setText(sName);
					InsertINameS.setText(sNames);
					InsertIProd.setText(OProd.getText());
					// Selects the create combo entry whose path equals the shown group text; when
					// none match, the previous selection stays.
					for (int i = 0; i < InsertIGroup.getItemCount(); i++)
					{
						if (localfunc.get_path(EditIGroup.getItemAt(i).toString()).equals(OGroup.getText()))
							InsertIGroup.setSelectedIndex(i);
					}
				     // The dialog re-opens after a missing name or a server error, and closes
				     // after a success or when the user answers No or closes it.
				     while (JOptionPane.showConfirmDialog(null, jPAllI, "Создание карточки товара",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					{
						{
							if (InsertIName.getText().length() == 0)
							{
								JOptionPane.showMessageDialog(null, "Не введено наименование",
										"Ошибка", JOptionPane.ERROR_MESSAGE);
							}
							else
							{
								try
								{
									// With no barcode the function receives null; otherwise it
									// gets a one-element array holding the code and any "*n"
									// DataMatrix suffix.
									if (InsertIBar.getText().isEmpty())
									{
										conn.ExecAsk("SELECT * FROM gf_do_list_add('" + sqlText(InsertIArt.getText()) + "','"
												+ sqlText(InsertIName.getText()) + "','" + sqlText(InsertINameS.getText()) + "','" + localfunc.get_path(InsertIGroup.getSelectedItem().toString())
												+ "','" + InsertIGoods.getSelectedIndex() + "',null,'" + sqlText(InsertIProd.getText()) + "','0')");
									}
									else
									{
										conn.ExecAsk("SELECT * FROM gf_do_list_add('" + sqlText(InsertIArt.getText()) + "','"
												+ sqlText(InsertIName.getText()) + "','" + sqlText(InsertINameS.getText()) + "','" + localfunc.get_path(InsertIGroup.getSelectedItem().toString())
												+ "','" + InsertIGoods.getSelectedIndex() + "',ARRAY['" + sqlText(InsertIBar.getText()) + (Insertbarflg.getSelectedIndex()==0?"":
													"*"+String.valueOf(Insertbarflg.getSelectedIndex()))+"'],'" + sqlText(InsertIProd.getText()) + "','0')");
									}
									// A warning from the server takes the place of the success
									// text, so the user sees it in the same message.
									String warsave = conn.getWarninig();
									if (warsave.length() == 0)
									{
										warsave = "Запись успешно добавлена.";
									}
									JOptionPane.showMessageDialog(null, warsave, "", JOptionPane.PLAIN_MESSAGE);
									get_list_frm_grp();
									refresh_inf();
									return;
								}
								catch (SQLException e1)
								{
									// The first 7 characters of the error are cut off before
									// display, and only messages longer than 7 characters are
									// shown; the full text is always logged.
									if (e1.getMessage().length() > 7)
										JOptionPane.showMessageDialog(null, e1.getMessage().substring(7), "Ошибка",
											JOptionPane.ERROR_MESSAGE);
									log.writeOp(e1.getMessage());
								}
							}
						}
					}
				}
			}});
		jpopup.add(mcopy);
		// --------------------------------------------------------------------------------------
		TreeGroup=new myJTreeGroup(conn,loadini,log,InsertIGroup,EditIGroup,chgrp);
		// The tree was built with the create, edit and move combo boxes, which the dialogs search
		// for group paths.
		TreeGroup.addKeyListener(this);
		// --------------------------------------------------------------------------------------
		TreeGroup.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged (TreeSelectionEvent evt)
			{
				// A reload happens only when a node is selected, so clearing the tree selection
				// keeps the current rows.
				if (TreeGroup.getLastSelectedPathComponent()!=null)
					get_list_frm_grp();
			}});
		// --------------------------------------------------------------------------------------
		Table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged (ListSelectionEvent evt)
			{
				// Skips intermediate events during a drag or shift selection, so the details and
				// their two queries run once per settled selection.
				if (!evt.getValueIsAdjusting())
				{
					refresh_inf();
				}
			}});
		// --------------------------------------------------------------------------------------
		Table.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mousePressed(java.awt.event.MouseEvent evt)
			{
				// Any press that is not the first button, with event id 501, opens the table popup
				// at the pointer.
				if ((evt.getButton() != java.awt.event.MouseEvent.BUTTON1) && (evt.getID() == 501))
				{
					jpopup.show(Table,evt.getX(),evt.getY());
				}
			}});
		// --------------------------------------------------------------------------------------
		Table.setRowSelectionAllowed(true);
		// Several rows can be selected; the popup items act on all of them, while the buttons use
		// only the lead selected row.
		Table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		Table.setAutoCreateRowSorter(true);
		// Sorts by article ascending from the start.
		Table.getRowSorter().toggleSortOrder(0);
		Table.addKeyListener(this);
		// --------------------------------------------------------------------------------------
		LInf.setHorizontalAlignment(SwingConstants.RIGHT);
		LInf.setVerticalAlignment(SwingConstants.BOTTOM);
		// --------------------------------------------------------------------------------------
		Table.addFocusListener(new FocusListener()
		{
			// When the table gets focus with rows but no selection, the first row is selected so
			// the details and buttons have a product; repainting switches the selected rows
			// between orange and yellow.
			public void focusGained(FocusEvent e)
			{
				if ((Table.getRowCount()>0) && (Table.getSelectedRow()==-1))
				{
					Table.setRowSelectionInterval(0,0);
				}
				Table.repaint();
			}
			public void focusLost(FocusEvent e)
			{
				Table.repaint();
			}
		});
		// --------------------------------------------------------------------------------------
		al=new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				TFInBar.requestFocus();
			}
		};
		// Created with the focus action; started each time the add-barcode dialog opens.
		timer=new Timer(250,al);
		timer.setRepeats(false);
		// --------------------------------------------------------------------------------------
		BbarcodeAdd.setPreferredSize(new Dimension(160,20));
		BbarcodeAdd.addKeyListener(this);
		BbarcodeAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (Table.getSelectedRow()==-1)
				{
					JOptionPane.showMessageDialog(null,"Товар не выбран","Ошибка", JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					TFInBar.setText("");
					Inbarflg.setSelectedIndex(0);
					// Started before the modal dialog is shown, so it fires while the dialog is up
					// and focuses the input field.
					timer.start();
					while (JOptionPane.showConfirmDialog(null, jPIntBar, "Добавление штрих-кода", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					{
						if (TFInBar.getText().length()==0)
						{
							JOptionPane.showMessageDialog(null,"Не введен штрих-код","Ошибка", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							try
							{
								// The article is read from the selected row and the flag becomes a
								// "*n" suffix on the code, so 123456 with flag 1 becomes
								// "123456*1".
								conn.ExecAsk("SELECT * FROM  gf_do_bar_add('"+model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),0)+"','"+sqlText(TFInBar.getText())+
										(Inbarflg.getSelectedIndex()==0?"":"*"+String.valueOf(Inbarflg.getSelectedIndex()))+"','0')");
								String warsave=conn.getWarninig();
								if (warsave.length()==0)
								{
									warsave="Штрих-код добавлен.";
								}
								JOptionPane.showMessageDialog(null,warsave,"", JOptionPane.PLAIN_MESSAGE);
								// Only the barcode list is reloaded, so the table row and its
								// selection stay.
								get_barcode_frm_art(model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),0).toString());
								return;
							} catch (SQLException e1)
							{
								if (e1.getMessage().length()>7)
									JOptionPane.showMessageDialog (null, e1.getMessage().substring(7),"Ошибка",JOptionPane.ERROR_MESSAGE);
								log.writeOp(e1.getMessage());
								// Restarted after an error so focus returns to the code field when
								// the dialog re-opens.
								timer.start();
							}
						}
					}
				}
			}});
		// --------------------------------------------------------------------------------------
		BbarcodeDel.setPreferredSize(new Dimension(160,20));
		BbarcodeDel.addKeyListener(this);
		// Deletes the selected barcode string of the selected product after a confirmation, then
		// reloads the barcode list.
		BbarcodeDel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (Obarcode.getSelectedIndex()==-1)
				{
					JOptionPane.showMessageDialog(null,"Штрих-код не выбран","Ошибка", JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					if (JOptionPane.showConfirmDialog(null,"Вы уверены, что хотите удалить штрих-код '"+Obarcode.getModel().getElementAt(Obarcode.getSelectedIndex())+"'","Подтверждение",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
					{
						try
						{
							// The barcode is sent as the list shows it, including any "*(n)"
							// suffix added by get_barcode_frm_art.
							conn.ExecAsk("SELECT * FROM gf_do_bar_del('"+model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),0)+"','"+Obarcode.getModel().getElementAt(Obarcode.getSelectedIndex())+"',"+"'0"+"')");
							String warsave=conn.getWarninig();
							if (warsave.length()==0)
							{
								warsave="Запись успешно удалена.";
							}
							JOptionPane.showMessageDialog(null,warsave,"", JOptionPane.PLAIN_MESSAGE);
							get_barcode_frm_art(model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),0).toString());
						} catch (SQLException e1)
						{
							if (e1.getMessage().length()>7)
								JOptionPane.showMessageDialog (null, e1.getMessage().substring(7),"Ошибка",JOptionPane.ERROR_MESSAGE);
							log.writeOp(e1.getMessage());
						}
					}
				}
			}});
		// --------------------------------------------------------------------------------------
		Beditinfo.setPreferredSize(new Dimension(160,20));
		Beditinfo.addKeyListener(this);
		// Opens the extra-parameters form for the lead selected product only; the popup item
		// covers several products.
		Beditinfo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (Table.getSelectedRow()==-1)
				{
					JOptionPane.showMessageDialog(null,"Товар не выбран","Ошибка", JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					new frmInputListConf(frmlg,ww,model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),0).toString());
				}
			}});
		BPic.addKeyListener(this);
		// Opens the image form for the selected product, passing 1 and its article.
		BPic.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (Table.getSelectedRow()==-1)
				{
					JOptionPane.showMessageDialog(null,"Товар не выбран","Ошибка", JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					new frmListImage(frmlg,ww,1,model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),0).toString());
				}
			}});
		// --------------------------------------------------------------------------------------
		Obarcode.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mousePressed(java.awt.event.MouseEvent evt)
			{
				if ((evt.getButton() != java.awt.event.MouseEvent.BUTTON1) && (evt.getID() == 501))
				{
					// Selects the list item under the pointer before the popup shows, so the print
					// items act on that barcode.
					int i =Obarcode.getUI().locationToIndex(Obarcode,new Point(evt.getX(),evt.getY()));
					Obarcode.setSelectedIndex(i);
					jpopupsh.show(Obarcode,evt.getX(),evt.getY());
				}
			}});
		// --------------------------------------------------------------------------------------
		OInf.setFont(new Font("Dialog",0,12));
		OName.setFont(new Font("Dialog",0,12));
		Ogood.setFont(new Font("Dialog",0,12));
		OGroup.setFont(new Font("Dialog",0,12));
		OActiv.setFont(new Font("Dialog",0,12));
		OProd.setFont(new Font("Dialog",0,12));
		Obarcode.setFont(new Font("Dialog",0,12));
		OSection.setFont(new Font("Dialog",0,12));
		// --------------------------------------------------------------------------------------
		BCreate.addKeyListener(this);
		// Resets the create form, selects the group that matches the tree's current path, asks the
		// server for a new article and shows the form in a retry loop like the copy item.
		BCreate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				InsertIName.setText("");
				InsertINameS.setText("");
				InsertIBar.setText("");
				InsertIProd.setText("");
				Insertbarflg.setSelectedIndex(0);
				InsertIBar.setBackground(Color.WHITE);
				// isgfind stays false when no combo entry matches the tree path, for example when
				// no group is selected, and the dialog is then refused.
				boolean isgfind=false;
				for (int i=0;i<InsertIGroup.getItemCount();i++)
					if ( localfunc.get_path(InsertIGroup.getItemAt(i).toString()).equals( localfunc.get_path(TreeGroup.getCurPath())) )
					{
						InsertIGroup.setSelectedIndex(i);
						isgfind=true;
					}
				if (!isgfind)
				{
					JOptionPane.showMessageDialog(null,"Группа не выбрана.","Ошибка", JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					try
					{
						// When the server returns no row or fails, the article field keeps its
						// previous text.
						rs = conn.QueryAsk("SELECT * FROM gf_get_list_new_art()");
						if (rs.next())
							InsertIArt.setText(rs.getString(1));
					} catch (SQLException e2)
					{
						log.writeErr(e2.getMessage());
					}
				     // Re-opens after a missing name or a server error; success or a No answer
				     // ends the loop.
				     while (JOptionPane.showConfirmDialog(null, jPAllI, "Создание карточки товара",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					{
						{
							if (InsertIName.getText().length() == 0)
							{
								JOptionPane.showMessageDialog(null, "Не введено наименование",
										"Ошибка", JOptionPane.ERROR_MESSAGE);
							}
							else
							{
								try
								{
									if (InsertIBar.getText().isEmpty())
									{
										conn.ExecAsk("SELECT * FROM gf_do_list_add('" + sqlText(InsertIArt.getText()) + "','"
												+ sqlText(InsertIName.getText()) + "','" + sqlText(InsertINameS.getText()) + "','" + localfunc.get_path(InsertIGroup.getSelectedItem().toString())
												+ "','" + InsertIGoods.getSelectedIndex() + "',null,'" + sqlText(InsertIProd.getText()) + "','0')");
									}
									else
									{
										conn.ExecAsk("SELECT * FROM gf_do_list_add('" + sqlText(InsertIArt.getText()) + "','"
												+ sqlText(InsertIName.getText()) + "','" + sqlText(InsertINameS.getText()) + "','" + localfunc.get_path(InsertIGroup.getSelectedItem().toString())
												+ "','" + InsertIGoods.getSelectedIndex() + "',ARRAY['" + sqlText(InsertIBar.getText()) + (Insertbarflg.getSelectedIndex()==0?"":
													"*"+String.valueOf(Insertbarflg.getSelectedIndex()))+"'],'" + sqlText(InsertIProd.getText()) + "','0')");
									}
									String warsave = conn.getWarninig();
									if (warsave.length() == 0)
									{
										warsave = "Запись успешно добавлена.";
									}
									JOptionPane.showMessageDialog(null, warsave, "", JOptionPane.PLAIN_MESSAGE);
									get_list_frm_grp();
									refresh_inf();
									return;
								}
								catch (SQLException e1)
								{
									if (e1.getMessage().length() > 7)
										JOptionPane.showMessageDialog(null, e1.getMessage().substring(7), "Ошибка",
											JOptionPane.ERROR_MESSAGE);
									log.writeOp(e1.getMessage());
								}
							}
						}
					}
				}
			}});
		BSection.addKeyListener(this);
		// Opens the section chooser for the lead selected product, then reloads the list.
		BSection.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (Table.getSelectedRow()==-1)
				{
					JOptionPane.showMessageDialog(null,"Товар не выбран","Ошибка", JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					new frmSectionChoose(frmlg,ww,model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),0).toString());
					get_list_frm_grp();
				}
			}});
		BEdit.addKeyListener(this);
		// Prefills the edit form from the detail labels and saved names, then loops like the
		// create dialog until a save succeeds or the user cancels.
		BEdit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (Table.getSelectedRow()==-1 || OInf.getText()=="")
				{
					JOptionPane.showMessageDialog(null,"Товар не выбран","Ошибка", JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					EditIArt.setText(OInf.getText());
					EditIName.setText(sName);
					EditINameS.setText(sNames);
					EditIProd.setText(OProd.getText());
					for (int i=0;i<EditIGroup.getItemCount();i++)
					{
						if ( localfunc.get_path(EditIGroup.getItemAt(i).toString()).equals(OGroup.getText()))
							EditIGroup.setSelectedIndex(i);
					}
					// The activity text is "Активен" or "Продажа запрещена", so its first letter
					// picks combo index 1 or 0.
					if (OActiv.getText().charAt(0)=='А')
					{
						EditIActiv.setSelectedIndex(1);
					}
					else
					{
						EditIActiv.setSelectedIndex(0);
					}
				     while (JOptionPane.showConfirmDialog(null, jPAllE, "Изменение карточки товара", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				    {
						{
					if (EditIName.getText().length() == 0)
					{
						JOptionPane.showMessageDialog(null, "Не введено наименование!!!", "Ошибка",
								JOptionPane.ERROR_MESSAGE);
					}
					else
					{
						try
						{
							// The first argument is the article of the row as loaded and the
							// second is the article field, which differs only when art_change
							// allows editing it.
							conn.ExecAsk("SELECT * FROM gf_do_list_change('" +
									model.getValueAt(Table.getRowSorter().
											convertRowIndexToModel(Table.getSelectedRow()),0).toString()+"','" + sqlText(EditIArt.getText()) + 
									"','" + sqlText(EditIName.getText()) + "','" + sqlText(EditINameS.getText()) + "','" + localfunc.get_path(EditIGroup.getSelectedItem().toString())
									+ "','" + EditIActiv.getSelectedIndex() + "','" + sqlText(EditIProd.getText()) + "','0')");
							String warsave=conn.getWarninig();
							if (warsave.length()==0)
							{
								warsave="Запись успешно изменена.";
							}
							JOptionPane.showMessageDialog(null,warsave,"", JOptionPane.PLAIN_MESSAGE);
							get_list_frm_grp();
							refresh_inf();
							return;
						} catch (SQLException e1)
						{
							if (e1.getMessage().length()>7)
								JOptionPane.showMessageDialog (null, e1.getMessage().substring(7),"Ошибка",JOptionPane.ERROR_MESSAGE);
							log.writeOp(e1.getMessage());
						}
					}
				}
			}}}});
		BDel.addKeyListener(this);
		// Deletion depends on frmlg.Type: 0 asks a plain confirmation and calls gf_do_list_del; 2
		// warns that transactions move, asks for a target article and calls
		// gf_do_list_del_with_move.
		BDel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (Table.getSelectedRow()==-1 || OInf.getText()=="")
				{
					JOptionPane.showMessageDialog(null,"Товар не выбран","Ошибка", JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					// In mode 0 a server warning replaces the success message, as in the other
					// handlers.
					if (frmlg.Type==0)
					{
					   String SWar="";
					   // The confirmation wording chooses delete or restore by the first letter of
					   // the button caption.
					   if ( (BDel.getText().charAt(0)=='У'))
					   {						   
						   SWar="Вы уверены, что хотите удалить карточку товара '"+model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),0)
									+"' ?";
					   }
					   else
					   {
						   SWar="Вы уверены, что хотите восстановить карточку товара '"+model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),0)
									+"' ?";
					   }
					if (JOptionPane.showConfirmDialog(null,	SWar,"Подтверждение",	JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION)
					{
						try
						{
							conn.ExecAsk("SELECT * FROM gf_do_list_del('"+
								 model.getValueAt(Table.getRowSorter().
								convertRowIndexToModel(Table.getSelectedRow()),0)+"','"+"0"+"')");
							String warsave=conn.getWarninig();
							if (warsave.length()==0)
							{
								warsave="Карточка успешно удалена.";
							}
							JOptionPane.showMessageDialog (null, warsave,"", JOptionPane.PLAIN_MESSAGE);
							get_list_frm_grp();
							refresh_inf();
						}
						catch (SQLException e1)
						{
							if (e1.getMessage().length()>7)
								JOptionPane.showMessageDialog (null, e1.getMessage().substring(7),"Ошибка",JOptionPane.ERROR_MESSAGE);
							log.writeOp(e1.getMessage());
						}
					}
				}
					// A separate if, not else, but Type cannot be 0 and 2 at once, so only one
					// branch runs.
					if (frmlg.Type==2)
						{
						if (JOptionPane.showConfirmDialog(null,
								"Вы выбрали обцию удаления карточки товара '"+model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),0)+
								"'. \n Все транзакции данного товара будут\n перенесены на другой товар, если они были.\n Операцию необратима. Продолжить?"
								,"Подтверждение",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
						{
							if (JOptionPane.showConfirmDialog(null, jPIntNewArt, "Введите новый артикул", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
					    	{
								try
								{
									// The target article is parsed with func.StrToInt before it is
									// put into the call.
									conn.ExecAsk("SELECT * FROM gf_do_list_del_with_move('"+
										 model.getValueAt(Table.getRowSorter().
												 convertRowIndexToModel(Table.getSelectedRow()),0)+"','"+
										 func.StrToInt(TFIntNewArt.getText())+"','"+"0"+"')");
									JOptionPane.showMessageDialog (null,"Карточка успешно удалена.","", JOptionPane.PLAIN_MESSAGE);
									get_list_frm_grp();
									refresh_inf();
								}
								catch (SQLException e1)
								{
									if (e1.getMessage().length()>7)
										JOptionPane.showMessageDialog (null, e1.getMessage().substring(7),"Ошибка",JOptionPane.ERROR_MESSAGE);
									log.writeOp(e1.getMessage());
								}
							}
						}
					}
				}
			}});
		// With any frmlg.Type other than 0 or 2 there is no delete path, so the button is hidden.
		if (!((frmlg.Type==0) || (frmlg.Type==2)))
		{
			BDel.setVisible(false);
		}
		// The search button reloads the list with the current text and search flags.
		EFind.addKeyListener(this);
		EFind.addActionListenerButton(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				get_list_frm_grp();
			}});
		// Looks up the action bound to Tab in the table's ancestor input map and replaces it in
		// the action map, so Tab moves focus to the add-barcode button instead of to the next
		// cell.
		InputMap im = Table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        KeyStroke tabKey = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);

        AbstractAction tabAction = new AbstractAction()
       {

            private static final long serialVersionUID = 1L;

          public void actionPerformed(ActionEvent e)
            {
                BbarcodeAdd.requestFocus();
            }

        };

        Table.getActionMap().put(im.get(tabKey), tabAction);
		// Both "..." buttons fill their barcode field with a new code from
		// gf_get_list_new_barcode; a failed query is logged and the field keeps its text.
		InsertIBarBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				try
				{
					rs = conn.QueryAsk("SELECT * FROM gf_get_list_new_barcode()");
					if (rs.next())
						InsertIBar.setText(rs.getString(1));
				} catch (SQLException e2)
				{
					log.writeErr(e2.getMessage());
				}
			}});
		InBarBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				try
				{
					rs = conn.QueryAsk("SELECT * FROM gf_get_list_new_barcode()");
					if (rs.next())
						TFInBar.setText(rs.getString(1));
				} catch (SQLException e2)
				{
					log.writeErr(e2.getMessage());
				}
			}});
		// The vertical scroll bar is always shown, so the list width does not change when codes
		// overflow.
		scrollPanelbarcode.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPanelbarcode.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// CellConstraints take column, row, column span and row span; the tree spans rows 2 to 24
		// and the table spans columns 4 to 10.
		ww.add(TreeGroup, new CellConstraints(2, 2, 1, 23,CellConstraints.FILL,CellConstraints.FILL));
		ww.add(Scroll, new CellConstraints(4, 2, 7, 1,CellConstraints.FILL,CellConstraints.FILL));
		ww.add(EFind, new CellConstraints(4, 4, 7, 1,CellConstraints.FILL,CellConstraints.CENTER));
		ww.add(InfoView, new CellConstraints(4, 6, 5, 1,CellConstraints.LEFT,CellConstraints.BOTTOM));
		ww.add(LInf, new CellConstraints(4, 8, 1, 1,CellConstraints.RIGHT,CellConstraints.BOTTOM));
		ww.add(LName, new CellConstraints(4, 10, 1, 1,CellConstraints.RIGHT,CellConstraints.BOTTOM));
		ww.add(LGroup, new CellConstraints(4, 12, 1, 1,CellConstraints.RIGHT,CellConstraints.BOTTOM));
		ww.add(LGood, new CellConstraints(4, 14, 1, 1,CellConstraints.RIGHT,CellConstraints.BOTTOM));
		ww.add(Lactiv, new CellConstraints(4, 16, 1, 1,CellConstraints.RIGHT,CellConstraints.CENTER));
		ww.add(Lbarcode, new CellConstraints(4, 18, 1, 1,CellConstraints.RIGHT,CellConstraints.TOP));
		// Add and delete share one cell, aligned top and center, so they stack beside the barcode
		// list.
		ww.add(BbarcodeAdd, new CellConstraints(7, 18, 3, 1,CellConstraints.LEFT,CellConstraints.TOP));
		ww.add(BbarcodeDel, new CellConstraints(7, 18, 3, 1,CellConstraints.LEFT,CellConstraints.CENTER));
		ww.add(scrollPanelbarcode,new CellConstraints(6, 18, 1, 1,CellConstraints.FILL,CellConstraints.FILL));
		ww.add(BCreate, new CellConstraints(8, 24, 1, 1,CellConstraints.FILL,CellConstraints.CENTER));
		ww.add(BEdit, new CellConstraints(9, 24, 1, 1,CellConstraints.FILL,CellConstraints.CENTER));
		ww.add(BDel, new CellConstraints(10, 24, 1, 1,CellConstraints.FILL,CellConstraints.CENTER));
		ww.add(OInf, new CellConstraints(6, 8, 4, 1,CellConstraints.FILL,CellConstraints.FILL));
		ww.add(OName, new CellConstraints(6, 10, 4, 1,CellConstraints.FILL,CellConstraints.FILL));
		ww.add(OGroup, new CellConstraints(6, 12, 4, 1,CellConstraints.FILL,CellConstraints.FILL));
		ww.add(Ogood, new CellConstraints(6, 14, 4, 1,CellConstraints.FILL,CellConstraints.FILL));
		ww.add(OActiv, new CellConstraints(6, 16, 4, 1,CellConstraints.FILL,CellConstraints.FILL));
		ww.add(Lprod, new CellConstraints(4, 20, 1, 1,CellConstraints.RIGHT,CellConstraints.TOP));
		ww.add(OProd, new CellConstraints(6, 20, 4, 1,CellConstraints.LEFT,CellConstraints.TOP));
		ww.add(Lsection, new CellConstraints(4, 22, 1, 1,CellConstraints.RIGHT,CellConstraints.TOP));
		ww.add(OSection, new CellConstraints(6, 22, 4, 1,CellConstraints.LEFT,CellConstraints.TOP));
		ww.add(BSection, new CellConstraints(7, 22, 4, 1,CellConstraints.LEFT,CellConstraints.FILL));
		ww.add(Beditinfo, new CellConstraints(7, 24, 4, 1,CellConstraints.LEFT,CellConstraints.FILL));
		ww.add(BPic, new CellConstraints(9, 22, 2, 1,CellConstraints.FILL,CellConstraints.FILL));
	    // The generate button sits to the right of the barcode field in the create form.
	    InsertpnlBar.add(InsertIBar,BorderLayout.CENTER);
	    InsertpnlBar.add(InsertIBarBtn,BorderLayout.EAST);
		InsertPan.add(InsertArt, null);
		InsertPan.add(InsertIArt, null);
		InsertPan.add(InsertName, null);
		InsertPan.add(InsertIName, null);
		InsertPan.add(InsertNameS, null);
		InsertPan.add(InsertINameS, null);
		InsertPan.add(InsertGroup, null);
		InsertPan.add(InsertIGroup, null);
		InsertPan.add(InsertGoods, null);
		InsertPan.add(InsertIGoods, null);
		InsertPan.add(InsertProd, null);
		InsertPan.add(InsertIProd, null);
		InsertPan.add(InsertBarI, null);
		InsertPan.add(InsertpnlBar,null);
		InsertPan.add(InsertBarIFlag,null);
		InsertPan.add(Insertbarflg,null);
		lok1.setHorizontalAlignment(SwingConstants.CENTER);
		lok1.setVerticalAlignment(SwingConstants.CENTER);
		jPAllI.add(lok1,BorderLayout.SOUTH);
		jPAllI.add(InsertPan,BorderLayout.CENTER);
		if (!loadini.getProperty("money", "art_change", false))
		{
			// Editing the article is off by default; the disabled text stays black so the value
			// can still be read.
			EditIArt.setEnabled(false);
		}
		EditIArt.setDisabledTextColor(Color.BLACK);
		EditPan.add(EditArt, null);
		EditPan.add(EditIArt, null);
		EditPan.add(EditName, null);
		EditPan.add(EditIName, null);
		EditPan.add(EditNameS, null);
		EditPan.add(EditINameS, null);
		EditPan.add(EditGroup, null);
		EditPan.add(EditIGroup, null);
		EditPan.add(EditActiv, null);
		EditPan.add(EditIActiv, null);
		EditPan.add(EditProd, null);
		EditPan.add(EditIProd, null);
		lok2.setHorizontalAlignment(SwingConstants.CENTER);
		lok2.setVerticalAlignment(SwingConstants.CENTER);
		jPAllE.add(lok2,BorderLayout.SOUTH);
		jPAllE.add(EditPan,BorderLayout.CENTER);
		PInBar.add(TFInBar,BorderLayout.CENTER);
		PInBar.add(InBarBtn,BorderLayout.EAST);
		jPIntBar.add(LInBar, null);
		jPIntBar.add(PInBar, null);
		jPIntBar.add(InBarIFlag, null);
		jPIntBar.add(Inbarflg,null);
		jPIntCount.add(LInCount, BorderLayout.NORTH);
		jPIntCount.add(TFInCount, BorderLayout.CENTER);
		jPIntNewArt.add(LIntNewArt,BorderLayout.NORTH);
		jPIntNewArt.add(TFIntNewArt,BorderLayout.CENTER);
		// --------------------------------------------------------------------------------------
		TreeGroup.start(); // запуск дерева
		// All editing controls follow one permission flag from frmlg.localConf; the print, image,
		// parameter and section buttons stay enabled.
		BCreate.setEnabled(frmlg.localConf.bMakeChange[3]);
		BEdit.setEnabled(frmlg.localConf.bMakeChange[3]);
		BDel.setEnabled(frmlg.localConf.bMakeChange[3]);
		BbarcodeAdd.setEnabled(frmlg.localConf.bMakeChange[3]);
		BbarcodeDel.setEnabled(frmlg.localConf.bMakeChange[3]);
		mmove.setEnabled(frmlg.localConf.bMakeChange[3]);
		mcopy.setEnabled(frmlg.localConf.bMakeChange[3]);
		mdel.setEnabled(frmlg.localConf.bMakeChange[3]);
		mchangeaddinfo.setEnabled(frmlg.localConf.bMakeChange[3]);
		mchangesection.setEnabled(frmlg.localConf.bMakeChange[3]);
		// For the document-modal dialog this call blocks until the window closes; for the frame it
		// returns at once.
		ww.setVisible(true);
	}
	/**
	 * Экранирование апострофов для строкового литерала SQL
	 */
	private static String sqlText(String s)
	{
		// Doubles every apostrophe so the text stays one SQL string literal: O'Neil becomes
		// O''Neil; null stays null.
		return s == null ? null : s.replace("'", "''");
	}
	/**
	 *  Получение списка товаров/услуг из БД выбранной группы
	 */
	void get_list_frm_grp()
	{
		// Clears the selection and empties the model row by row before the query, so the details
		// and renderer never see rows from the old group.
		Table.clearSelection();
		// Удаляем предыдущие записи
		while (model.getRowCount() > 0)
			model.removeRow(0);
		// The path of the selected tree node; an empty path makes the query take products from
		// every group.
		String where=localfunc.get_path((TreeNode) TreeGroup.getLastSelectedPathComponent());
		String stext=EFind.getText();
		String sfindart=EFind.getfindart();
		String sfindbar=EFind.getfindbar();
		String sfindname=EFind.getfindname();
		String sfindinsidegroup=EFind.getfindinsidegroup();
		// Apostrophes are doubled and % signs turned into spaces, so the user cannot add wildcards
		// of their own.
		String stextfind=sqlText(stext).replaceAll("%"," ");
		// Each space becomes "% %" and the whole is wrapped in %: "milk 1l" becomes "%milk% %1l%";
		// empty text becomes "%%", which the query treats as no filter.
		stext="%"+stextfind.replaceAll(" ","% %")+"%";
		String swhere="";
		// Only one radio item is selected at a time, so swhere holds at most one condition; "all
		// products" leaves it empty.
		if (fileMenu311.isSelected())
			swhere=" AND gd_list.deleted=false";
		if (fileMenu312.isSelected())
			swhere=" AND gd_list.deleted=true";
		if (fileMenu314.isSelected())
			swhere=" AND gd_list.ismulticount=true";
	// The wait cursor shows during the query and the finally block restores it, even when the
	// query fails.
	ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// ----------------------------------------------------------------------------------
		try
		{
				// Groups match the path exactly, or by prefix when the inside-group flag is true;
				// the three search flags are inserted as SQL boolean literals, and name search
				// needs every space-separated word of the pattern to match the upper-cased title.
				rs = conn
						.QueryAsk("SELECT DISTINCT gd_list.id, gd_list.title, grp.path, gd_list.service, gd_list.uses, gd_list.deleted, "+
					            "CASE WHEN gd_manager.producer IS NOT NULL THEN gd_manager.producer ELSE '' END, "+
					            "CASE WHEN gd_manager.title_short IS NOT NULL THEN gd_manager.title_short ELSE '' END "+
								"FROM (SELECT id, gf_get_grp_path(id) as path FROM gd_group_list WHERE '" +
					             where +"' = '' OR (gf_get_grp_path(id) = '" + 
								where + "' AND "+ sfindinsidegroup +"=false)OR (gf_get_grp_path(id) LIKE '" + where + "%' AND "+ sfindinsidegroup +"=true)) as grp, gf_get_list() AS gd_list "+
					     		"LEFT JOIN gd_manager ON gd_list.id=gd_manager.id_list "+
					   	   		"LEFT JOIN gd_identification ON gd_list.id=gd_identification.id_list "+
								"WHERE gd_list.id_group=grp.id "+
								"AND ('"+stext+"'= '' OR '"+stext+"'= '%%' OR (" +
								sfindart+" = true AND gd_list.id::text LIKE '"+stext+"') OR " +
								"("+sfindbar+" = true AND gd_identification.id::text LIKE '"+stext+"' AND gd_identification.id::text SIMILAR TO '[0-9]*') OR "+
								"("+sfindname+" = true AND UPPER(gd_list.title) like all (string_to_array(upper('"+stext+"'),' '))))"+
								" "+swhere+" ORDER BY gd_list.id;");
			// Добавляем в таблицу
			while (rs.next())
			{
				// The title gets two leading spaces, which refresh_inf strips with substring(2);
				// booleans become display words that other handlers compare against.
				model.addRow(new Object[] { new Long(rs.getLong(1)), "  " + rs.getString(2),
						rs.getString(3), (rs.getBoolean(4) ? "Услуга" : "Товар"),
						(rs.getBoolean(5) ? "Активен" : "Продажа запрещена"),
						(rs.getBoolean(6) ? "Восстановить" : "Удалить"), rs.getString(7),rs.getString(8) });
			}
		}
		catch (SQLException e1)
		{
			// On a failed query the error is logged and the table stays empty.
			log.writeErr(e1.getMessage());
		}
		finally
		{
			ww.setCursor(Cursor.getDefaultCursor());
		}
		// обновление данных под таблицей
		OInf.setText("");
		// Details are cleared because the reload dropped the selection.
		OName.setText("");
		Ogood.setText("");
		OActiv.setText("");
		OGroup.setText("");
		OSection.setText("");
		((DefaultListModel) Obarcode.getModel()).clear();
	}
	/**
	 * Получаем все штрих-коды товара
	 */
	void get_barcode_frm_art(String CIart)
	{
		((DefaultListModel) Obarcode.getModel()).clear();
				try
				{
						// A non-zero parameter is appended as "*(n)", so code 123456 with
						// parameter 2 is shown as "123456*(2)".
						rs = conn.QueryAsk("SELECT gf_get_ident_list||CASE oparam WHEN 0 THEN '' ELSE '*('||oparam::text||')' END FROM gf_get_ident_list('"+CIart+"')");
						while (rs.next())
						{
							((DefaultListModel) Obarcode.getModel()).addElement(rs.getString(1));
						}
				} catch (SQLException e2)
				{
					log.writeErr(e2.getMessage());
				}
	}
	/**
	 * Loads the section names of one article and shows them joined with ", ", so sections A and B
	 * give "A, B"; with no sections the label is cleared.
	 */
	void get_sector_frm_art(String CIart)
	{
		String ss="";
				try
				{
						// The article is inserted into the query unquoted, as a number.
						rs = conn.QueryAsk("SELECT section FROM gd_section, gd_list_section WHERE gd_section.id=gd_list_section.id_sections AND gd_list_section.id_list="+CIart);
						while (rs.next())
						{
							if (ss.length()==0) 
							{
								ss+=rs.getString(1);
							}
							else
							{
								ss+=", "+rs.getString(1);
							}
						}
				} catch (SQLException e2)
				{
					log.writeErr(e2.getMessage());
				}
		OSection.setText(ss);
	}
	/**
	 * Copies the lead selected row into the detail labels and saved names, then loads its barcodes
	 * and sections with two more queries; nothing changes when no row is selected.
	 */
	void refresh_inf()
	{
		if (Table.getSelectedRow()!=-1 && !refreshdo)
		{
			OInf.setText(model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),0).toString());
			// The shown name is the title without its padding followed by the short name in
			// parentheses, e.g. "Milk(Mlk)".
			OName.setText(model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),1).toString().substring(2)+
					"("+model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),7).toString()+")");
			sName=model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),1).toString().substring(2);
			sNames=model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),7).toString();
			OGroup.setText(model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),2).toString());
			OProd.setText(model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),6).toString());
			Ogood.setText(model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),3).toString());
			OActiv.setText(model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),4).toString());
			get_barcode_frm_art(model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),0).toString());
			get_sector_frm_art(model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),0).toString());					
		}
	}
	/**
	 * Escape disposes the window, whichever registered component has focus.
	 */
	public void keyPressed(KeyEvent arg0)
	{
		if (arg0.getKeyCode()==KeyEvent.VK_ESCAPE)
		{
			ww.dispose();
		}
		// Key code 50 pressed with only Shift held moves focus to the search field.
		if ((arg0.getKeyCode()==50) && (arg0.getModifiers()==InputEvent.SHIFT_MASK))
			{
				EFind.requestFocus();
			}
	}
	public void keyReleased(KeyEvent arg0) {

	}
	public void keyTyped(KeyEvent arg0) {

	}
	/**
	 * Shared by the four Filter items: any change of the filter reloads the list for the current
	 * group.
	 */
	ActionListener al2= new ActionListener()
	{
	public void actionPerformed(ActionEvent e)
	{
        get_list_frm_grp();
	}};
}

/*
 * Shows a goods catalogue window with a group tree, a paged table of goods, a search field, a
 * filter menu and a detail panel for the selected row. Tree selection, the search button, filter
 * items, header sorting and page buttons all call get_list_frm_grp. That method counts the
 * matching rows, rebuilds the page buttons, loads one page with LIMIT/OFFSET and clears the detail
 * panel. Selecting a row calls refresh_inf, which fills the details and loads that item's barcodes
 * and sections. Create, edit, delete, copy, move and barcode handlers send SQL function calls
 * through the shared connection, show the server's warning or error, and then reload either the
 * table or the barcode list. Printing handlers write a label file and send it with lpr; if that
 * throws IOException, they fall back to a Java print service with the same name.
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.TreeNode;

public class frmList implements KeyListener{
	/**
	 * Connection taken from frmLogo; ExecAsk runs calls whose result is not read, QueryAsk returns
	 * a result set.
	 */
	private ConnectDB conn; 
	/**
	 * One result set shared by every query in the class; each QueryAsk replaces it, so a caller
	 * must finish reading it before another query runs.
	 */
	private ResultSet rs=null; 
	/**
	 * Passed as the first argument of gf_manager_do_act_add; the constructor overwrites it with
	 * frmLogo.iDeskNum.
	 */
	private int DeskNum=100;
	/**
	 * Direction and column spliced into the ORDER BY of the page query; LoggingRowSorter.sort
	 * changes them, and the defaults sort by article ascending.
	 */
	String sortDesc = "ASC";
	String sortCol = "gd_list.id";
	
	/**
	 * Options for the DataMatrix requirement combos Insertbarflg and Inbarflg; index 0 adds
	 * nothing, and get_matrix_flag turns any other index into a suffix appended to the barcode
	 * text.
	 */
	String[] MatrixNames = {"Нет",
		    "Предметы одежды, бельё постельное, столовое, туалетное икухонное",
		    "Обувные товары",
		    "Табачная продукция",
		    "Духи и туалетная вода",
		    "Шины и покрышки пневматические резиновые новые",
		    "Фотокамеры (кроме кинокамер), фотовспышки и лампы-вспышки",
		    "Лекарственные препараты для медицинского применения",
		    "Молочная продукция",
		    "Велосипеды и велосипедные рамы",
		    "Медицинские изделия",
		    "Альтернативная табачная продукция",
		    "Упакованная вода",
		    "Товары из натурального меха  ",
		    "Пиво, напитки, изготавливаемые на основе пива,слабоалкогольные напитки",
		    "Никотиносодержащая продукция",
		    "Биологически активные добавки к пище",
		    "Антисептики и дезинфицирующие средства"};
	
	public LogWriter log;
	private myJTreeGroup TreeGroup=null;
	/**
	 * Eight columns in the order get_list_frm_grp fills each row; column 5 holds the text the
	 * renderer and the block/unblock item test, and columns 5 to 7 get zero width from iLenColumn.
	 */
	private Object columnNames[] = { "Артикул", "Наименование", "Группа", "Товар/услуга", "Активность", "Удаленный", "Производитель","Короткое наименование"};
	private Object rowData[][] = new Object[][] {};
	/**
	 * Cells are read-only; column 0 is declared Long so the row sorter compares articles as
	 * numbers, putting 9 before 10 rather than after it.
	 */
	private DefaultTableModel model = new DefaultTableModel(rowData,columnNames) {
		private static final long serialVersionUID = 1L;
		@Override
		public boolean isCellEditable(int row, int column) { return false; }
		public Class<?> getColumnClass(int c) {  
		     return c == 0 ? Long.class : Object.class; 
		  }  
		};
	/**
	 * JTable's default model ignores the isCellEditable override above, so the table uses the
	 * anonymous model class for that behavior.
	 */
	private JTable Table=new JTable(model);
	
	/**
	 * Holds the total count of matching rows from the COUNT query, not a page count;
	 * refreshPageButtonPanel divides it by limit.
	 */
	int count_of_pages = 0;
	private JScrollPane Scroll=new JScrollPane(Table);
	private JPanel contentPanel = new JPanel();
	/**
	 * Rows per page; with currentPage it gives the OFFSET, e.g. page 3 starts at (3-1)*100 = 200.
	 */
	private int  limit = 100;
	/**
	 * Set by get_list_frm_grp and by the page buttons, then read when the panel is rebuilt so the
	 * matching button starts selected.
	 */
	private int currentPage = 1;
	private JPanel pageLinkPanel = new JPanel();
	/**
	 * Above this many pages the button panel switches to a layout with ellipses.
	 */
	private static final int MaxPagingCompToShow=9;
	private static final String Ellipses="...";
	
	private TableColumn column;
	private myJFind EFind;
	
	private JLabel LInf=new JLabel("Артикул:");
	private JLabel LName=new JLabel("Наименование:");
	private JLabel LGood=new JLabel("Товар/услуга:");
	private JLabel LGroup=new JLabel("Группа:");
	private JLabel Lactiv=new JLabel("Активность:");
	private JLabel Lbarcode=new JLabel("Штрих-код:");
	private JLabel Lprod=new JLabel("Производ.:");
	private JLabel Lsection=new JLabel("Секция:");
	/**
	 * Barcode list of the selected item, filled by get_barcode_frm_art; the print and
	 * barcode-delete handlers act on its selected entry.
	 */
	private JList Obarcode = new JList(new DefaultListModel()); 
	private JScrollPane scrollPanelbarcode = new JScrollPane(Obarcode);
	private JButton BCreate=new JButton("Создать");
	private JButton BEdit=new JButton("Изменить");
	private JButton BDel=new JButton("Удалить");
	private JButton BbarcodeAdd=new JButton("Добавить штрих-код");
	private JButton BbarcodeDel=new JButton("Удалить штрих-код");
	private JButton BPic=new JButton("Изображение");
	private JButton Beditinfo=new JButton("Доп. параметры");
	private JButton BSection=new JButton("Секции");
	
	/**
	 * Detail labels for the selected row, filled by refresh_inf and blanked by get_list_frm_grp.
	 */
	private JLabel OInf=new JLabel();
	private JLabel OName=new JLabel();
	private JLabel Ogood=new JLabel(); 
	private JLabel OGroup=new JLabel();
	private JLabel OSection=new JLabel();
	private JLabel OActiv=new JLabel();
	private JLabel OProd=new JLabel();
	
	/**
	 * Body of the create and copy dialogs: eight label/field pairs in a two-column grid.
	 */
	private JPanel InsertPan=new JPanel(new GridLayout(8,2));
	private JLabel InsertArt=new JLabel("Артикул:  ");
	private JTextField InsertIArt=new myJTextField(13,1);
	private JLabel InsertName=new JLabel("Наименование:  ");
	private JTextField InsertIName=new myJTextField(80,0);
	private JLabel InsertNameS=new JLabel("Короткое наименование:  ");
	private JTextField InsertINameS=new myJTextField(80,0);
	private JLabel  InsertProd=new JLabel("Производитель:  ");
	private JTextField InsertIProd=new myJTextField(38,0);
	private JLabel InsertGroup=new JLabel("Группа:  ");
	private JLabel InsertGoods=new JLabel("Товар/Услуга:  ");
	private JComboBox InsertIGroup=new JComboBox();
	private JComboBox InsertIGoods=new JComboBox(new String[]{"Товар","Услуга"});
	private JLabel InsertBarI=new JLabel("Штрих-код:  ");
	private JPanel InsertpnlBar=new JPanel(new BorderLayout());
	private JLabel InsertBarIFlag=new JLabel("Обязательный DataMatrix:  ");
	private JComboBox Insertbarflg = new JComboBox(MatrixNames);
	private JTextField InsertIBar=new myJTextField(13,3);
	private JButton InsertIBarBtn=new JButton("...");
	 
	/**
	 * Body of the edit dialog: six label/field pairs.
	 */
	private JPanel EditPan=new JPanel(new GridLayout(6,2));
	private JLabel EditArt=new JLabel("Артикул:  ");
	private myJTextField EditIArt=new myJTextField(13,1);
	private JLabel EditName=new JLabel("Наименование:  ");
	private JTextField EditIName=new myJTextField(80,0);
	private JLabel EditNameS=new JLabel("Короткое наименование:  ");
	private JTextField EditINameS=new myJTextField(80,0);
	private JLabel  EditProd=new JLabel("Производитель:  ");
	private JTextField EditIProd=new myJTextField(38,0);
	private JLabel EditGroup=new JLabel("Группа:  ");
	private JComboBox EditIGroup=new JComboBox();
	private JLabel EditActiv=new JLabel("Активность:  ");
	private JComboBox EditIActiv=new JComboBox(new String[]{"Продажа запрещена","Активен"});
	/**
	 * Group combo shown by the move-to-group item; it is passed to myJTreeGroup along with the
	 * insert and edit group combos.
	 */
	private JComboBox chgrp=new JComboBox();
	
	private JLabel InfoView=new JLabel("Параметры выбранного товара:");
	/**
	 * Preferred width per column; a zero hides the column, and column 4 is also hidden when
	 * frmlg.Type is 2.
	 */
	private int[] iLenColumn={120,360,60,120,120,0,0,0};
	private JPanel jPAllI=new JPanel(new BorderLayout());
	private JPanel jPAllE=new JPanel(new BorderLayout());
	/**
	 * Shown under the form in the create and edit confirm dialogs.
	 */
	private JLabel lok1 =new JLabel("Создать новую карточку?");
	private JLabel lok2 =new JLabel("Сохранить изменения?");
	/*********************************/
	private JPanel jPIntBar=new JPanel(new GridLayout(2,2));
	private JLabel LInBar=new JLabel("Введите новый штих-код: ");
	private JPanel PInBar=new JPanel(new BorderLayout());
	private JTextField TFInBar=new myJTextField(13,3);
	private JButton InBarBtn=new JButton("...");
	private JLabel InBarIFlag=new JLabel("Обязательный DataMatrix:  ");
	private JComboBox Inbarflg = new JComboBox(MatrixNames);
	private ActionListener al;
	/**
	 * One-shot 250 ms timer that moves focus into TFInBar; it is started before the blocking
	 * confirm dialog opens, so it fires once the dialog is on screen.
	 */
	private Timer timer;
	/*********************************/
	private JPanel jPIntCount=new JPanel(new BorderLayout());
	private JLabel LInCount=new JLabel("Введите новый штрих-код: ");
	private JTextField TFInCount=new myJTextField(10,3);
	/*********************************/
	private JPanel jPIntNewArt=new JPanel(new BorderLayout());
	private JLabel LIntNewArt=new JLabel("Введите артикул товара, на который будут перенесены\n транзакции, если они были: ");
	private JTextField TFIntNewArt=new myJTextField(10,3);
	/*********************************/
	/*********************************/
	private JPopupMenu jpopup=new JPopupMenu();
	 private JMenuItem madd=new JMenuItem("Добавить товар в накладную");
	 private JMenuItem mmove=new JMenuItem("Переместить товар в другую группу");
	 private JMenuItem mcopy=new JMenuItem("Создать копию данного товара");
	 private JMenuItem mdel=new JMenuItem("Заблокировать/разблокировать");
	private JMenuItem mchangeaddinfo=new JMenuItem("Изменить доп. параметры");
	 private JMenuItem mchangesection=new JMenuItem("Изменить секции");
	
	/**
	 * Context menu for the barcode list, holding the two print items.
	 */
	private JPopupMenu jpopupsh=new JPopupMenu();
	 private JMenuItem mshprint=new JMenuItem("Печать штрих-кода"); 
	 private JMenuItem mshprints=new JMenuItem("Печать нескольких штрих-кодов"); 
	 /**
	  * refresh_inf does nothing while this flag is true.
	  */
	 private boolean refreshdo = false;
	 
	 private INIFile loadini=null;
	 /**
	  * Name without its two leading padding spaces and short name, taken from the row last shown
	  * by refresh_inf; the edit and copy forms are prefilled from them.
	  */
	 private String sName = "";
     private String sNames = "";
	 /**
	  * Source of the connection, log, settings, desk number, Type, temp directory and permission
	  * flags read by the constructor and handlers.
	  */
	 private frmLogo frmlg;
	 private JFrame frm;
	 private JDialog dlg;
	 /**
	  * Points to whichever of frm or dlg the constructor created, so the rest of the class works
	  * with either.
	  */
	 private  Window ww;
	 
	 /***********************Меню с фильтром****/
	 JMenuBar menuBar = new JMenuBar();
	JMenu fileMenu3 = new JMenu ("Фильтр");
	  JRadioButtonMenuItem fileMenu311 = new JRadioButtonMenuItem("Текущие товары");
	  JRadioButtonMenuItem fileMenu312 = new JRadioButtonMenuItem("Удаленые товары");
	  JRadioButtonMenuItem fileMenu313 = new JRadioButtonMenuItem("Все товары");
	  JRadioButtonMenuItem fileMenu314 = new JRadioButtonMenuItem("С примененным множителем");
	 ButtonGroup directionGroup = new ButtonGroup();
	 /******************************************************/
 private DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() 
	{
	 private static final long serialVersionUID = 1L;
	 @Override
	 public Component getTableCellRendererComponent(JTable table, Object value,
     boolean isSelected, boolean hasFocus, int row, int column)
	 {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		//здесь проверка значения ячейки по строке
		if(model.getValueAt(row, 5).equals("Восстановить"))
		{
		  c .setBackground(java.awt.Color.lightGray);	
		}
		else{	
		if(Table.getSelectedRow()==-1)
			{
			c .setBackground(java.awt.Color.WHITE);
			}
		else{
			//перебираем массив выделенных строк и проверяем их с текущей
			//если текущая одна из выделенных подсвечиваем и останавливаем поиск
			//если такой нет, устанавливаем белый цвет и продолжаем поиск
		int ii=Table.getSelectedRowCount();
		
		// Walks the selected rows from last to first and returns as soon as the painted row is
		// among them.
		while(ii>0){ii--; if(row==Table.getSelectedRows()[ii]){
			//если таблица в фокусе - оранжевый, иначе желтый
			if(Table.isFocusOwner())
				{c .setBackground(java.awt.Color.ORANGE);
				}
			else c .setBackground(java.awt.Color.YELLOW);
			return c;
			}
		}c .setBackground(java.awt.Color.WHITE);
		
		}}
		return c;
	 } 
	}; 
	/**
	 * Escape closes the window, and Shift+2 moves focus to the search field; the constructor
	 * registers this listener on the window, table, tree, buttons and search field, so the
	 * shortcuts work from each of them.
	 */
	public void keyPressed(KeyEvent e) {
		if(e.getKeyCode()==KeyEvent.VK_ESCAPE){ww.dispose();}
		// The equality test means Shift must be the only modifier held.
		if(e.getKeyCode()==KeyEvent.VK_2&&e.getModifiers()==KeyEvent.SHIFT_MASK){EFind.requestFocus();}
	}
	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}
	public JPanel getContentPanel() {
		return contentPanel;
	}

	// Just create a button for the page, and display a selected page.
	private void addPageButton(JPanel panel, ButtonGroup group, int page) 
	{
		JToggleButton btn = new JToggleButton(Integer.toString(page));
		btn.setMargin(new Insets(1, 3, 1, 3));
		group.add(btn);
		panel.add(btn);
		// Select the current page
		if (page == currentPage) btn.setSelected(true);
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Store the current page and refresh the table
				currentPage = Integer.parseInt(e.getActionCommand());
				System.out.println(currentPage+"= currentPage ="+page);
				get_list_frm_grp(currentPage);
			}
		});
	}
	private Component createEllipsesComponent() {
		return new JLabel(Ellipses, SwingConstants.CENTER);
	}
	/**
	 * Both ends are inclusive, and nothing is added when start exceeds end, e.g. the range 1..0
	 * when there are no rows.
	 */
	private void addPageButtonRange(JPanel panel, ButtonGroup group,
		int start, int end) {
		for (int i = start; i <= end; i++) {
		addPageButton(panel, group, i);
		}
	}

	/**
	 * Builds the window, wires every handler, lays out the components, starts the group tree and
	 * shows the window. isNew selects a top-level frame or a document-modal dialog owned by frmin;
	 * frmin is used for centering in both cases, so it cannot be null. The search field is built
	 * from findin when one is given, otherwise from the settings. SupNum becomes the last argument
	 * of gf_manager_do_act_add. The final setVisible blocks until the window closes when a modal
	 * dialog was created.
	 */
	public frmList(final frmLogo frmlogoin,JFrame frmin,myJFind findin, boolean isNew,final String SupNum)
	{
		if(isNew){
			frm=new JFrame("Справочник товаров");
			ww=frm;
		}else{
			dlg=new JDialog(frmin,"Справочник товаров",Dialog.ModalityType.DOCUMENT_MODAL);
			ww=dlg;
		}
		loadini=frmlogoin.loadini;

		Dimension mySize = new Dimension(1000,700);
		frmlg=frmlogoin;
		conn=frmlogoin.conn;
		log=frmlogoin.log;
		DeskNum=frmlogoin.iDeskNum;
		if(findin!=null){
			EFind=new myJFind(findin);
		}
		else{ EFind=new myJFind(frmlogoin.loadini);}
		ww.setLayout(null);
		//*****************************
		ww.setSize(mySize);
		// Centers the window on frmin, e.g. frmin at x=100 with width 1200 gives x = 100 + 600 -
		// 500 = 200.
		ww.setLocation(frmin.getX()+frmin.getWidth()/2-(int)mySize.getWidth()/2,frmin.getY()+frmin.getHeight()/2-(int)mySize.getHeight()/2);
		ww.addKeyListener(this);
		//************* Таблица (настройка колонок)
		for(int i=0;i<Table.getColumnCount();i++)
		{
			column = Table.getColumnModel().getColumn(i);
			column.setCellRenderer(renderer);
			// A column keeps its width only if its entry is non-zero and it is not the activity
			// column in type 2 mode; otherwise min, max and preferred widths are all forced to
			// zero to hide it.
			if(iLenColumn[i]!=0&&(i!=4||frmlg.Type!=2)){ 
				column.setPreferredWidth(iLenColumn[i]);
			}
			else{ column.setMaxWidth(0);column.setMinWidth(0);column.setPreferredWidth(0);}
		}
		
		if(frmlg.Type==2){OActiv.setVisible(false);Lactiv.setVisible(false);}
		
		/*****************Меню с фильтром*******************************/
		
		  directionGroup.add(fileMenu311);
		  directionGroup.add(fileMenu312);
		  directionGroup.add(fileMenu313);
		  directionGroup.add(fileMenu314);
		  fileMenu311.setSelected (true);
		  fileMenu3.add(fileMenu311);
		  fileMenu3.add(fileMenu312);
		  fileMenu3.add(fileMenu313);
		  fileMenu3.add(fileMenu314);
		  menuBar.add(fileMenu3);
		  fileMenu311.addActionListener ( al2 );
		  fileMenu312.addActionListener ( al2 );
		  fileMenu313.addActionListener ( al2 );
		  fileMenu314.addActionListener ( al2 );
		 
		     
		if(isNew){
	    	   frm.setJMenuBar(menuBar);}
	    	else{dlg.setJMenuBar(menuBar);}
		/*****************************************************/
		//**********************************************************************
		
		//***********************Кнопки******************************
		BCreate.setMargin(new Insets(1,1,1,1));
		BEdit.setMargin(new Insets(1,1,1,1));
		BDel.setMargin(new Insets(1,1,1,1));
		BSection.setMargin(new Insets(1, 1, 1, 1));
		BbarcodeAdd.setMargin(new Insets(1,1,1,1));
		BbarcodeDel.setMargin(new Insets(1,1,1,1));
		InBarBtn.setMargin(new Insets(1,1,1,1));
		InsertIBarBtn.setMargin(new Insets(1,1,1,1));
		//************Расположение***************************************
		ww.setLayout(new FormLayout(
				"5px,fill:100px:grow(1),5px,120px,5px,"+"150px"+",0px:grow(2),100px,100px,100px,5px",
				"5px,"+
				"fill:1px:grow(1),"+//Таблица
				"30px, "+//Страницы
				"5px,"+
				"pref,"+
				"5px, "+
				"30px, "+//Инфо
				"5px, pref, "+
				"5px, pref, "+
				"5px, pref,"+
				"5px, pref,"+
				"5px, pref,"+
				"5px, 60px,"+
				"5px,pref,"+//Производитель
				"5px,pref,"+//Секции о товаре
				"5px,pref,"+//Кнопки
				"5px"));
		madd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sends one call per selected row, walking the selection from last to first; a
				// failing row is logged and the loop moves on to the rest.
				int i=Table.getSelectedRowCount();
				while(i>0)
				{i--;
			try {
				//'рабочий стол', код товара, колличество , код производителя
				conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_add('"+DeskNum+"', '"+ model.getValueAt(Table.getSelectedRows()[i], 0).toString()+"', 10, "+SupNum+")");
			} catch (SQLException e1) {
				log.writeOp(e1.getMessage());
				}
			
			}
			
			}});
		jpopup.add(madd);
		//**********************Подменю***********************************************************************
		mshprint.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The barcode list's mouse handler selects the entry under the pointer before this
				// menu opens, so a selection normally exists.
				if(Obarcode.getSelectedIndex()<0)return;
				//*********************** Печать (куда?) Используется в 2-х местах.********************
				String sprn=loadini.getProperty("server","shprinter","zebra");
	  			java.io.FileOutputStream zpl=null;
				java.io.PrintWriter zpl2=null;
				
				String br=String.format(loadini.getProperty("server","shprintercommand",Config.barprintercommand), model.getValueAt(Table.getSelectedRow(), 0).toString(),Obarcode.getSelectedValue().toString());
			////////////////////////////////////////////////
				try {	
					
					zpl2 = new java.io.PrintWriter(new java.io.OutputStreamWriter(new java.io.FileOutputStream(frmlg.dirfortmpdata+"/zebra.zpl"), "UTF8"));
					
					zpl2.write(br);
					
					zpl2.close();
					java.lang.Runtime.getRuntime().exec("lpr -P "+sprn+" -o raw "+frmlg.dirfortmpdata+"/zebra.zpl");
					
				} catch (IOException e1) {
					//////////Печатаем на WINDOWS
					javax.print.DocPrintJob job;
					javax.print.PrintService pps=null;
					for(javax.print.PrintService ps:  PrinterJob.lookupPrintServices())
					{
						if(ps.getName().equals(sprn))
						{pps=ps;}
						
					}
					if(pps!=null){
					try {
						 job = pps.createPrintJob();
						 byte byte_array[] = br.getBytes();
						javax.print.DocFlavor dof = DocFlavor.BYTE_ARRAY.AUTOSENSE;
						 javax.print.Doc doc = new javax.print.SimpleDoc(byte_array, dof, null);
						 job.print(doc, null);
					} catch (PrintException e2) 
					{log.writeErr("Ошибка печати на принтер штрих-кодов");e1.printStackTrace();}
					
				}
					else{
						JOptionPane.showMessageDialog(null,"Отсутствует принтер "+sprn, "Ошибка", JOptionPane.ERROR_MESSAGE);
					}
			
				
				}
			}});
	
		// Prints the same label as the single-print item as many times as the count prompt asks;
		// each copy rewrites zebra.zpl and runs lpr again.
		mshprints.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if(Obarcode.getSelectedIndex()<0)return;
				//*********************** Печать (куда?) Используется в 2-х местах.********************
				String sprn=loadini.getProperty("server","shprinter","zebra"); 
				String br=String.format(loadini.getProperty("server","shprintercommand",Config.barprintercommand), model.getValueAt(Table.getSelectedRow(), 0).toString(),Obarcode.getSelectedValue().toString());
				// Printing proceeds only on Yes (result 0) and a positive count; the text field
				// keeps its last value between uses.
				if(JOptionPane.showConfirmDialog(null, jPIntCount, "Введите количество", JOptionPane.YES_NO_OPTION)==0
						&& func.StrToInt(TFInCount.getText())>0)
					{
					for(int i=0; i<func.StrToInt(TFInCount.getText()); i++)
					{
					java.io.FileOutputStream zpl=null;
					java.io.PrintWriter zpl2=null;	 
			//////////////////////////////////////////////////
						try {	
							
							zpl2 = new java.io.PrintWriter(new java.io.OutputStreamWriter(new java.io.FileOutputStream(frmlg.dirfortmpdata+"/zebra.zpl"), "UTF8"));
							
							zpl2.write(br);
							
							zpl2.close();
							java.lang.Runtime.getRuntime().exec("lpr -P "+sprn+" -o raw "+frmlg.dirfortmpdata+"/zebra.zpl");
							
						} catch (IOException e1) {
							//////////Печатаем на WINDOWS
							javax.print.DocPrintJob job;
							javax.print.PrintService pps=null;
							for(javax.print.PrintService ps:  PrinterJob.lookupPrintServices())
							{
								if(ps.getName().equals(sprn))
								{pps=ps;}
								
							}
							if(pps!=null){
							try {
								 job = pps.createPrintJob();
								 byte byte_array[] = br.getBytes();
								javax.print.DocFlavor dof = DocFlavor.BYTE_ARRAY.AUTOSENSE;
								 javax.print.Doc doc = new javax.print.SimpleDoc(byte_array, dof, null);
								 job.print(doc, null);
							} catch (PrintException e2) 
							{log.writeErr("Ошибка печати на принтер штрих-кодов");e1.printStackTrace();}
							
						}
							else{
								JOptionPane.showMessageDialog(null,"Отсутствует принтер "+sprn, "Ошибка", JOptionPane.ERROR_MESSAGE);
								// When no matching print service exists, the loop stops after the
								// first error dialog instead of showing it for every copy.
								return;
							}
					
						
						}
					}
					}
			
			}});
		jpopupsh.add(mshprint);
		jpopupsh.add(mshprints);
		//*********************************************************************************
	    mmove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// get_path turns the chosen combo item into the group path passed to
				// gf_do_list_change_group; the table reloads once after all selected rows are
				// sent.
				if(JOptionPane.showConfirmDialog(null, chgrp, "Выбор новой группы", JOptionPane.YES_NO_OPTION)==0)
				{
					String sgr=localfunc.get_path(chgrp.getSelectedItem().toString());
					int i=Table.getSelectedRowCount();
					
					while(i>0)
					{i--;
				try {
					conn.ExecAsk("SELECT * FROM gf_do_list_change_group('"+model.getValueAt(Table.getSelectedRows()[i], 0).toString()+"','"+sgr+"',false)");} catch (SQLException e1) {log.writeOp(e1.getMessage());}
				
				
				}
				get_list_frm_grp(currentPage);
				}
				
				}});
		jpopup.add(mmove);
	    // Toggles blocking per row: a row whose column 5 reads "Удалить" (not deleted) sends '1'
	    // and any other row sends '0'. Selecting one active and one deleted row therefore flips
	    // both.
	    mdel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				
				
				int i=Table.getSelectedRowCount();
				while(i>0)
				{
					i--;
				try {
					String s="0";
					if(model.getValueAt(Table.getSelectedRows()[i], 5).toString().equals("Удалить"))
					{s="1";}
					
					conn.ExecAsk("SELECT * FROM gf_do_list_del_param('"+model.getValueAt(Table.getSelectedRows()[i], 0).toString()+"','"+s+"','true')");

				} catch (SQLException e1) {log.writeOp(e1.getMessage());}
				
				
				}
				get_list_frm_grp(currentPage);
				}
				
				});
		// The item is added only for server type 2, while the enabling at the end of the
		// constructor applies either way.
		if(loadini.getProperty("server","type",0)==2){jpopup.add(mdel);}
/*******************************************************************************************************************************/
		 mchangeaddinfo.addActionListener(new ActionListener() {
		      public void actionPerformed(ActionEvent e) {
		    	 int i=Table.getSelectedRowCount();
		    	 String art="";
		    	 while(i>0)
			 		{i--;
			 		if(art.length()>0)art+=",";
			 		
			 		art+=model.getValueAt(Table.getSelectedRows()[i], 0).toString();
			 		
			 		}
			 	if(art.length()>0){new frmInputListConf(frmlg,ww,art,"");}
		      }
		    });
		 jpopup.add(mchangeaddinfo);
		 /**********************************************************************************************************************************/
		 mchangesection.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) 
				{   int i=Table.getSelectedRowCount();
			    	 String art="";
			    	 while(i>0)
				 		{i--;
				 		if(art.length()>0)art+=",";
				 		
				 		art+=model.getValueAt(Table.getSelectedRows()[i], 0).toString();
				 		
				 		}
				 	if(art.length()>0){new frmSectionChoose(frmlg,ww,art);}
			}});
		 jpopup.add(mchangesection);
	    
		 /**********************************************************************************************************************************/
		mcopy.addActionListener(new ActionListener() {

			// Requires exactly one selected row, prefills the insert form from the current details
			// (including the article), then runs the same create loop as the Create button.
			public void actionPerformed(ActionEvent e) 
			{
				if(Table.getSelectedRowCount()==0)
				{
					JOptionPane.showMessageDialog(null, "Товар не выбран", "Ошибка", JOptionPane.ERROR_MESSAGE);return;
				}
				if(Table.getSelectedRowCount()>1)/////Если больше одного то выкат ошибку
				{
					JOptionPane.showMessageDialog(null, "Необходимо выбрать только один товар", "Ошибка", JOptionPane.ERROR_MESSAGE);return;
				}
				if(Table.getSelectedRow()==-1||OInf.getText()=="")//////Если строка не выбрана
				{
					JOptionPane.showMessageDialog(null, "Товар не выбран", "Ошибка", JOptionPane.ERROR_MESSAGE);return;
				}
				
				InsertIArt .setText(OInf.getText());
				InsertIName .setText(sName);
				InsertINameS.setText(sNames);
				InsertIProd.setText(OProd.getText());
				
				for(int i=0;i<InsertIGroup.getItemCount();i++){if(localfunc.get_path(EditIGroup.getItemAt(i).toString()).equals(OGroup.getText()))InsertIGroup.setSelectedIndex(i);}
				 
				// The dialog reopens after a validation failure or an SQL error so the input can
				// be corrected; success breaks out, and No or closing the dialog ends the loop.
				while(JOptionPane.showConfirmDialog(null, jPAllI, "Создание карточки товара", JOptionPane.YES_NO_OPTION)==0)
				{
					
					if(InsertIName.getText().length()==0)
					{
						JOptionPane.showMessageDialog(null, "Не введено наименование", "Ошибка", JOptionPane.ERROR_MESSAGE);
						continue;
					}
					
				try {
					// An empty barcode sends null for the barcode array; otherwise a one-element
					// ARRAY holds the barcode plus any DataMatrix suffix, e.g. "123" with combo
					// index 3 becomes "123*3".
					if(InsertIBar.getText().isEmpty())
					{
						conn.ExecAsk("SELECT * FROM gf_do_list_add('"+InsertIArt .getText()+"','"+sq(InsertIName.getText())+"','"+sq(InsertINameS.getText())+"','"+localfunc.get_path( InsertIGroup.getSelectedItem().toString())+"','"+InsertIGoods.getSelectedIndex()+"',null,'"+sq(InsertIProd.getText())+"','0')");

					}
					else
					{
						conn.ExecAsk("SELECT * FROM gf_do_list_add('"+InsertIArt .getText()+"','"+sq(InsertIName.getText())+"','"+sq(InsertINameS.getText())+"','"+localfunc.get_path( InsertIGroup.getSelectedItem().toString())+"','"+InsertIGoods.getSelectedIndex()+"',ARRAY['"+InsertIBar.getText()+get_matrix_flag(Insertbarflg)+"'],'"+sq(InsertIProd.getText())+"','0')");
					}
					// A non-empty server warning is shown in place of the default success text.
					String war=conn.getWarninig();
					if(war.length()==0)war="Запись успешно добавлена.";
					JOptionPane.showMessageDialog(null, war, "", JOptionPane.PLAIN_MESSAGE);
					get_list_frm_grp(currentPage);
					refresh_inf();
					break;
				} 
				catch (SQLException e1) 
				{
					// Shows the driver message without its first seven characters; a message of
					// seven characters or fewer is only logged.
					if(e1.getMessage().length()>7)
					{JOptionPane.showMessageDialog(null, e1.getMessage().substring(7), "Ошибка", JOptionPane.ERROR_MESSAGE);}
					log.writeOp(e1.getMessage());
				} 
				}
			}
			});
		jpopup.add(mcopy);
		
		//***********************************************************************************************************
		TreeGroup=new myJTreeGroup(conn,loadini,log,InsertIGroup,EditIGroup,chgrp);
		TreeGroup.addKeyListener(this);
		
		Table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			public void valueChanged(ListSelectionEvent arg0) {
				 // Skips intermediate events while a drag selection is still in progress, so the
				 // details load once per finished selection.
				 if (arg0.getValueIsAdjusting()) {
				      // The mouse button has not yet been released
					 return;
				    }
				refresh_inf();
			}
			});
		
        Table.addMouseListener(new java.awt.event.MouseAdapter() {			
			public void mousePressed(java.awt.event.MouseEvent evt)
			{
				// Any button other than the left one opens the menu at the pointer without
				// changing the selection, so menu items act on the rows already selected.
				if(evt.getButton()!=MouseEvent.BUTTON1&&evt.getID()==MouseEvent.MOUSE_PRESSED)
				{
					jpopup.show(Table,evt.getX(),evt.getY());
				}
				
			}
			});
		
		/*******************Сортировка*********************************/
		Table.setRowSelectionAllowed(true);
		Table.getSelectionModel().setSelectionMode(
        ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Automatic sorter creation is off so the table uses LoggingRowSorter, whose sort reloads
		// from the database instead of reordering rows in memory.
		Table.setAutoCreateRowSorter(false);
		
		
		LoggingRowSorter sorter=new LoggingRowSorter(model);
		Table.setRowSorter(sorter);
		
		
		/**************************************************************/
		Table.addKeyListener(this);
		// SwingConstants values 4 and 3 are RIGHT and BOTTOM.
		LInf.setHorizontalAlignment(4); 
		LInf.setVerticalAlignment(3);
		Table.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
				// Gaining focus selects the first row when none is selected so the detail panel
				// fills; both handlers repaint so the renderer can switch between orange and
				// yellow.
				if(Table.getRowCount()>0&&Table.getSelectedRow()==-1)Table.setRowSelectionInterval(0, 0);
				Table.repaint();
			}
			public void focusLost(FocusEvent e)
			{
				Table.repaint();
			}
		});
		//*************************************************************
		// Слушатель для перевода фокуса в поле ввода штрих-кода
	    al = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	    	TFInBar.requestFocus();
	      }
	    };
	    // Создадим соответствующий таймер
	    timer = new Timer(250,al); timer.setRepeats(false);
		//***************************************************************
		//***************** Кнопка добавления штрих-кода*****************************************************
		BbarcodeAdd.setPreferredSize(new Dimension(160,20));
		BbarcodeAdd.addKeyListener(this);
		BbarcodeAdd.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) 
			{
				
				// The barcode is attached to the article in column 0 of the selected row.
				if(Table.getSelectedRow()==-1)/////Если строка не выбрана
				{
					JOptionPane.showMessageDialog(null, "Товар не выбран", "Ошибка", JOptionPane.ERROR_MESSAGE);return;
				}
				TFInBar.setText("");
				// The form resets on each open; the timer then focuses the barcode field once the
				// dialog appears.
				Inbarflg.setSelectedIndex(0);
				timer.start();	
		while(JOptionPane.showConfirmDialog(null, jPIntBar, "Добавление штрих-кода", JOptionPane.YES_NO_OPTION)==0)
			{
			if(TFInBar.getText().length()==0)
			{
				JOptionPane.showMessageDialog(null, "Не введен штрих-код", "Ошибка", JOptionPane.ERROR_MESSAGE);
				continue;
			}
				
			try {
				
				/**************Добавление признака об обязательном Матрикс коде (по умолчанию ничего не добавляем!****************/
				String mbarcod=get_matrix_flag(Inbarflg);
				System.out.println("выбранная матрица="+mbarcod);
				//*****************************************************************************************************************
				conn.ExecAsk("SELECT * FROM gf_do_bar_add('"+model.getValueAt(Table.getSelectedRow(), 0)+"','"+TFInBar.getText()+mbarcod+"','0')");
				String war=conn.getWarninig();
				if(war.length()==0)war="Штрих-код добавлен.";
				JOptionPane.showMessageDialog(null, war, "", JOptionPane.PLAIN_MESSAGE);
				get_barcode_frm_art(model.getValueAt(Table.getSelectedRow(), 0).toString());
				break;
			} 
			catch (SQLException e1) 
			{if(e1.getMessage().length()>7){JOptionPane.showMessageDialog(null, e1.getMessage().substring(7), "Ошибка", JOptionPane.ERROR_MESSAGE);}log.writeOp(e1.getMessage());
			// Restarting the timer puts focus back in the barcode field when the dialog reopens
			// after an error.
			timer.start();} 
			}
				
			}
			});
		//**************************************************************************************************************
		//***************** Удаление штрих-кода*****************************************************
	
	BbarcodeDel.setPreferredSize(new Dimension(160,20));
	BbarcodeDel.addKeyListener(this);
	BbarcodeDel.addActionListener(new ActionListener() {
		
		public void actionPerformed(ActionEvent e) 
		{
			
			if(Obarcode.getSelectedIndex()==-1)/////Если строка не выбрана
			{
				JOptionPane.showMessageDialog(null, "Штрих-код не выбран", "Ошибка", JOptionPane.ERROR_MESSAGE);return;
			}
			if(JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите удалить штрих-код '"+Obarcode.getModel().getElementAt(Obarcode.getSelectedIndex())+"'", "Подтверждение", JOptionPane.YES_NO_OPTION)==0)
			{
			try {
				
				// The list entry is sent as shown, including any "*(n)" suffix that
				// get_barcode_frm_art appended.
				conn.ExecAsk("SELECT * FROM gf_do_bar_del('"+model.getValueAt(Table.getSelectedRow(), 0)+"','"+Obarcode.getModel().getElementAt(Obarcode.getSelectedIndex())+"','0')");
				String war=conn.getWarninig();
				if(war.length()==0)war="Запись успешно удалена.";
				JOptionPane.showMessageDialog(null, war, "", JOptionPane.PLAIN_MESSAGE);
				get_barcode_frm_art(model.getValueAt(Table.getSelectedRow(), 0).toString());
			} 
			catch (SQLException e1) {if(e1.getMessage().length()>7){JOptionPane.showMessageDialog(null, e1.getMessage().substring(7), "Ошибка", JOptionPane.ERROR_MESSAGE);}log.writeOp(e1.getMessage());} 
			}
			}
		});
	//******************************************************************************************************************
	//**********************Кнопка доп информации**************************************************************************
	Beditinfo.setPreferredSize(new Dimension(160,20));
	Beditinfo.addKeyListener(this);
	Beditinfo.addActionListener(new ActionListener() {
		
		public void actionPerformed(ActionEvent e) 
		{
			
			if(Table.getSelectedRow()==-1)/////Если строка не выбрана
			{
				JOptionPane.showMessageDialog(null, "Товар не выбран", "Ошибка", JOptionPane.ERROR_MESSAGE);return;
			}
			// Opens the extra-parameters form for the single selected article; the context-menu
			// version takes a comma-joined list instead.
			new frmInputListConf(frmlg,ww,model.getValueAt(Table.getSelectedRow(), 0).toString(),"");
			}
		});
	
	//******************************************************************************************************************
	//**********************Кнопка изображение**************************************************************************
	
	BPic.addKeyListener(this);
	BPic.addActionListener(new ActionListener() {
		
		public void actionPerformed(ActionEvent e) 
		{
			
			if(Table.getSelectedRow()==-1)/////Если строка не выбрана
			{
				JOptionPane.showMessageDialog(null, "Товар не выбран", "Ошибка", JOptionPane.ERROR_MESSAGE);return;
			}
			// Opens the image form for the selected article, with 1 as the third argument.
			new frmListImage(frmlg, ww, 1, model.getValueAt(Table.getSelectedRow(), 0).toString());
			}
		});
	
	//******************************************************************************************************************
	//**********************Вызов Печати на принтер кодов**************************************************************************
    
	Obarcode.addMouseListener(new java.awt.event.MouseAdapter() {			
		public void mousePressed(java.awt.event.MouseEvent evt)
		{
			if(evt.getButton()!=MouseEvent.BUTTON1&&evt.getID()==MouseEvent.MOUSE_PRESSED)
			{	
			// Selects the entry under the pointer before the print menu opens, so the print
			// handlers act on the entry that was clicked.
			int index = Obarcode.getUI().locationToIndex(Obarcode, new Point(evt.getX() , evt.getY()));
			Obarcode.setSelectedIndex(index);
			jpopupsh.show(Obarcode,evt.getX(),evt.getY());
			}
		}
		});
	
	//********************Стили шрифтов**********************
	
	
	OInf.setFont(new Font("Dialog",Font.PLAIN,12));
	OName.setFont(new Font("Dialog",Font.PLAIN,12)); 
	Ogood.setFont(new Font("Dialog",Font.PLAIN,12));
	OGroup.setFont(new Font("Dialog",Font.PLAIN,12));
	OActiv.setFont(new Font("Dialog",Font.PLAIN,12));
	OProd.setFont(new Font("Dialog",Font.PLAIN,12));
	Obarcode.setFont(new Font("Dialog",Font.PLAIN,12));
	OSection.setFont(new Font("Dialog", Font.PLAIN, 12));
	//***************************************************************
		//************Создать**********************
		BCreate.addKeyListener(this);
		BCreate.addActionListener(new ActionListener() {
				
			// Clears the insert form, requires the tree's current group to match one of the insert
			// group combo entries, and fills the article field from gf_get_list_new_art. If that
			// query fails, the article field keeps its previous text.
			public void actionPerformed(ActionEvent e) {
				InsertIName .setText("");
				InsertINameS.setText("");
				InsertIBar.setText("");
				InsertIProd.setText("");
				 Insertbarflg.setSelectedIndex(0);InsertIBar.setBackground(Color.WHITE);
				 
				boolean bb=false;
				// The loop does not stop at the first match, so the last matching entry is the one
				// selected.
				for(int i=0;i<InsertIGroup.getItemCount();i++){if(localfunc.get_path(InsertIGroup.getItemAt(i).toString()).equals(localfunc.get_path(TreeGroup.getCurPath()))){InsertIGroup.setSelectedIndex(i); bb=true;}}
				if(!bb){JOptionPane.showMessageDialog(null, "Группа не выбрана.", "Ошибка", JOptionPane.ERROR_MESSAGE);return;}
				try {
					rs=conn.QueryAsk("SELECT * FROM gf_get_list_new_art()");
					if(rs.next())
					{
					InsertIArt.setText(rs.getString(1)); 
					}
				} 
				catch (SQLException e2) {log.writeErr(e2.getMessage());}
			
				while(JOptionPane.showConfirmDialog(null, jPAllI, "Создание карточки товара", JOptionPane.YES_NO_OPTION)==0)
				{
					
					if(InsertIName.getText().length()==0)
					{
						JOptionPane.showMessageDialog(null, "Не введено наименование", "Ошибка", JOptionPane.ERROR_MESSAGE);
						continue;
					}
					
				try {
					
					if(InsertIBar.getText().isEmpty())
					{
						conn.ExecAsk("SELECT * FROM gf_do_list_add('"+InsertIArt .getText()+"','"+sq(InsertIName.getText())+"','"+sq(InsertINameS.getText())+"','"+localfunc.get_path( InsertIGroup.getSelectedItem().toString())+"','"+InsertIGoods.getSelectedIndex()+"',null,'"+sq(InsertIProd.getText())+"','0')");

					}
					else
					{
						conn.ExecAsk("SELECT * FROM gf_do_list_add('"+InsertIArt .getText()+"','"+sq(InsertIName.getText())+"','"+sq(InsertINameS.getText())+"','"+localfunc.get_path( InsertIGroup.getSelectedItem().toString())+"','"+InsertIGoods.getSelectedIndex()+"',ARRAY['"+InsertIBar.getText()+get_matrix_flag(Insertbarflg)+"'],'"+sq(InsertIProd.getText())+"','0')");
					}
					String war=conn.getWarninig();
					if(war.length()==0)war="Запись успешно добавлена.";
					JOptionPane.showMessageDialog(null, war, "", JOptionPane.PLAIN_MESSAGE);
					get_list_frm_grp(currentPage);
					refresh_inf();
					break;
				} 
				catch (SQLException e1) 
				{
					if(e1.getMessage().length()>7)
					{JOptionPane.showMessageDialog(null, e1.getMessage().substring(7), "Ошибка", JOptionPane.ERROR_MESSAGE);}
					log.writeOp(e1.getMessage());
				}
				}
			}
				
			});
	//********************Кнопка составления секций************************************
		BSection.addKeyListener(this);
		BSection.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				if(Table.getSelectedRow()==-1)/////Если строка не выбрана
				{
					JOptionPane.showMessageDialog(null, "Товар не выбран", "Ошибка", JOptionPane.ERROR_MESSAGE);return;
				}
				// The section chooser gets the selected article, and the table reloads once its
				// constructor returns.
				new frmSectionChoose(frmlg,ww,model.getValueAt(Table.getSelectedRow(), 0).toString());
			get_list_frm_grp(currentPage);
			}
		});
		
	//***********************Изменить*************************
		BEdit.addKeyListener(this);
		BEdit.addActionListener(new ActionListener() {
			
			// The old article from the model goes in as the first argument and EditIArt as the new
			// one; EditIArt is editable only when money/art_change is true.
			public void actionPerformed(ActionEvent e) {
				
				if(Table.getSelectedRow()==-1||OInf.getText()=="")/////Если строка не выбрана
				{
					JOptionPane.showMessageDialog(null, "Товар не выбран", "Ошибка", JOptionPane.ERROR_MESSAGE);return;
				}
				
				EditIArt .setText(OInf.getText());
				EditIName .setText(sName);
				EditINameS.setText(sNames);
				EditIProd.setText(OProd.getText());
				
				for(int i=0;i<EditIGroup.getItemCount();i++){if(localfunc.get_path(EditIGroup.getItemAt(i).toString()).equals(OGroup.getText()))EditIGroup.setSelectedIndex(i);}
				// The activity text starts with the Cyrillic 'А' only for "Активен", which maps to
				// index 1; anything else maps to index 0, "Продажа запрещена".
				if(OActiv.getText().charAt(0)=='А'){EditIActiv.setSelectedIndex(1);}else EditIActiv.setSelectedIndex(0);
				 
				while(JOptionPane.showConfirmDialog(null, jPAllE, "Изменение карточки товара", JOptionPane.YES_NO_OPTION)==0)
				{
					
					if(EditIName.getText().length()==0)
					{
						JOptionPane.showMessageDialog(null, "Не введено наименование!!!", "Ошибка", JOptionPane.ERROR_MESSAGE);
						continue;
					}
					
				try {
					conn.ExecAsk("SELECT * FROM gf_do_list_change('"+model.getValueAt(Table.getSelectedRow(), 0).toString()+"','"+EditIArt.getText()+"','"+sq(EditIName.getText())+"','"+sq(EditINameS.getText())+"','"+localfunc.get_path( EditIGroup.getSelectedItem().toString())+"','"+EditIActiv.getSelectedIndex()+"','"+sq(EditIProd.getText())+"','0')");
					
					String war=conn.getWarninig();
					if(war.length()==0)war="Запись успешно изменена.";
					JOptionPane.showMessageDialog(null, war, "", JOptionPane.PLAIN_MESSAGE);
					get_list_frm_grp(currentPage);
					refresh_inf();
					break;
				} 
				catch (SQLException e1)
				{
					if(e1.getMessage().length()>7)
					{JOptionPane.showMessageDialog(null, e1.getMessage().substring(7), "Ошибка", JOptionPane.ERROR_MESSAGE);}
				  log.writeOp(e1.getMessage());}
				}
				}
				
			});
	//*******************************Удалить*****************
		BDel.addKeyListener(this);
		BDel.addActionListener(new ActionListener() {
			
			// Type 0 asks for confirmation and calls gf_do_list_del. Type 2 asks two
			// confirmations, the second for the article that receives transactions, and calls
			// gf_do_list_del_with_move with that article converted by StrToInt. Any other type
			// hides the button.
			public void actionPerformed(ActionEvent e) {
				if(Table.getSelectedRow()==-1||OInf.getText()=="")/////Если строка не выбрана
				{
					JOptionPane.showMessageDialog(null, "Товар не выбран", "Ошибка", JOptionPane.ERROR_MESSAGE);return;				
				}
				else 
				{if(frmlogoin.Type==0)
					{
					String con="Вы уверены, что хотите удалить карточку товара '"+model.getValueAt(Table.getSelectedRow(), 0)+"' ?";
					
					// The confirmation uses delete wording when the button text starts with 'У',
					// and restore wording otherwise.
					if(BDel.getText().charAt(0)=='У'){}
					else{con="Вы уверены, что хотите восстановить карточку товара '"+model.getValueAt(Table.getSelectedRow(), 0)+"' ?";}
				if(JOptionPane.showConfirmDialog(null, con, "Подтверждение", JOptionPane.YES_NO_OPTION)==0)
				{
					
					
					try {
						 
						 conn.ExecAsk("SELECT * FROM gf_do_list_del('"+model.getValueAt(Table.getSelectedRow(), 0)+"','0')");
							String war=conn.getWarninig();
							if(war.length()==0)war="Карточка успешно удалена.";
							JOptionPane.showMessageDialog(null, war, "", JOptionPane.PLAIN_MESSAGE);
							get_list_frm_grp(currentPage);
							refresh_inf();
						}
						catch (SQLException e1) 
						{
							if(e1.getMessage().length()>7)
							{JOptionPane.showMessageDialog(null, e1.getMessage().substring(7), "Ошибка", JOptionPane.ERROR_MESSAGE);}
							log.writeOp(e1.getMessage());
						}
					}
					}
				if(frmlogoin.Type==2)
				{
					if(JOptionPane.showConfirmDialog(null, "Вы выбрали обцию удаления карточки товара '"+model.getValueAt(Table.getSelectedRow(), 0)+"'. \n"
							+ " Все транзакции данного товара будут\n"
							+ " перенесены на другой товар, если они были.\n"
							+ " Операцию необратима. Продолжить?", "Подтверждение", JOptionPane.YES_NO_OPTION)==0
							&&JOptionPane.showConfirmDialog(null, jPIntNewArt, "Введите новый артикул", JOptionPane.YES_NO_OPTION)==0)
						{
						try {
							 
							 conn.ExecAsk("SELECT * FROM gf_do_list_del_with_move('"+model.getValueAt(Table.getSelectedRow(), 0)+"','"+func.StrToInt(TFIntNewArt.getText())+"','0')");
								JOptionPane.showMessageDialog(null, "Карточка успешно удалена.", "", JOptionPane.PLAIN_MESSAGE);
								get_list_frm_grp(currentPage);
								refresh_inf();
							}
							catch (SQLException e1) 
							{
								if(e1.getMessage().length()>7)
								{JOptionPane.showMessageDialog(null, e1.getMessage().substring(7), "Ошибка", JOptionPane.ERROR_MESSAGE);}
								log.writeOp(e1.getMessage());
							}
						
						}
				}
				}
				}
			
			});
	 // The button stays visible only for types 0 and 2, matching the two branches above.
	 if((frmlogoin.Type!=0)&&(frmlogoin.Type!=2)){BDel.setVisible(false);}
	//*******Кнопка поиска*************************************
		 EFind.addKeyListener(this);
		 EFind.addActionListenerButton(new ActionListener(){
				
				public void actionPerformed(ActionEvent e) {
					
					// A new search always starts at page 1, since the result may have fewer pages
					// than the current one.
					get_list_frm_grp(1);
					
				}
				}); 
		 /*************************/
		 InputMap im = Table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

			KeyStroke tab = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);

			AbstractAction tabAction = new AbstractAction()
			{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			  {
			    BbarcodeAdd.requestFocus();
			  }
			};
			// Replaces the action bound to Tab in the table's ancestor input map, so Tab moves
			// focus to the add-barcode button instead of the next cell.
			Table.getActionMap().put(im.get(tab), tabAction);
			
			/*************************/
		
		 //****************Кнопка генерации штрих-кода***************************************************
			
			InsertIBarBtn.addActionListener(new ActionListener() 
					{
						public void actionPerformed(ActionEvent e) {
							try 
							{
								// Fills the insert form's barcode field with a value generated by
								// the server; a failure is only logged.
								rs=conn.QueryAsk("SELECT * FROM gf_get_list_new_barcode()");
								if(rs.next())
								{
									InsertIBar.setText(rs.getString(1));
								}
							} 
							catch (SQLException e1) {log.writeErr(e1.getMessage());}	
						}
					});
			//*******************************************
			InBarBtn.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) {
					try 
					{
						// Same generator as above, feeding the add-barcode dialog's field.
						rs=conn.QueryAsk("SELECT * FROM gf_get_list_new_barcode()");
						if(rs.next())
						{
							TFInBar.setText(rs.getString(1));
						}
					} 
					catch (SQLException e1) {log.writeErr(e1.getMessage());}	
				}
			});
			//****************************************************************************
		
		//*********************************************************
		scrollPanelbarcode.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPanelbarcode.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		//*********************************************************
		ww.add(TreeGroup, new CellConstraints(2,2,1,24,CellConstraints.FILL,CellConstraints.FILL));
		//********************Таблица*************************************
		ww.add(Scroll, new CellConstraints(4,2,7,1,CellConstraints.FILL,CellConstraints.FILL));
		ww.add(pageLinkPanel, new CellConstraints(4,3,7,1,CellConstraints.FILL,CellConstraints.FILL));
		//***************************************************************
		ww.add(EFind, new CellConstraints(4,5,7,1,CellConstraints.FILL,CellConstraints.CENTER));
		
		ww.add(InfoView, new CellConstraints(4,7,5,1,CellConstraints.LEFT,CellConstraints.BOTTOM));
		
		ww.add(LInf, new CellConstraints(4,9,1,1,CellConstraints.RIGHT,CellConstraints.BOTTOM));
		ww.add(LName, new CellConstraints(4,11,1,1,CellConstraints.RIGHT,CellConstraints.BOTTOM));
		ww.add(LGroup, new CellConstraints(4,13,1,1,CellConstraints.RIGHT,CellConstraints.BOTTOM));
		ww.add(LGood, new CellConstraints(4,15,1,1,CellConstraints.RIGHT,CellConstraints.BOTTOM));
		ww.add(Lactiv, new CellConstraints(4,17,1,1,CellConstraints.RIGHT,CellConstraints.CENTER));
		ww.add(Lbarcode, new CellConstraints(4,19,1,1,CellConstraints.RIGHT,CellConstraints.TOP));
		// The add and delete barcode buttons share the cell at column 7, row 19; top and center
		// alignment stack them inside the 60px row.
		ww.add(BbarcodeAdd, new CellConstraints(7,19,3,1,CellConstraints.LEFT,CellConstraints.TOP));
		ww.add(BbarcodeDel, new CellConstraints(7,19,3,1,CellConstraints.LEFT,CellConstraints.CENTER));
		ww.add(scrollPanelbarcode, new CellConstraints(6,19,1,1,CellConstraints.FILL,CellConstraints.FILL));
		//*******************Кнопки******************************************************
		ww.add(BCreate, new CellConstraints(8,25,1,1,CellConstraints.FILL,CellConstraints.CENTER));
		ww.add(BEdit, new CellConstraints(9,25,1,1,CellConstraints.FILL,CellConstraints.CENTER));
		
		ww.add(BDel, new CellConstraints(10,25,1,1,CellConstraints.FILL,CellConstraints.CENTER));
		
		//**************Текстовые поля*****************************************************
		ww.add(OInf, new CellConstraints(6,9,4,1,CellConstraints.FILL,CellConstraints.FILL));
		ww.add(OName, new CellConstraints(6,11,4,1,CellConstraints.FILL,CellConstraints.FILL));
		ww.add(OGroup, new CellConstraints(6,13,4,1,CellConstraints.FILL,CellConstraints.FILL));
		ww.add(Ogood, new CellConstraints(6,15,4,1,CellConstraints.FILL,CellConstraints.FILL));
		ww.add(OActiv, new CellConstraints(6,17,4,1,CellConstraints.FILL,CellConstraints.FILL));
		ww.add(Lprod, new CellConstraints(4,21,1,1,CellConstraints.RIGHT,CellConstraints.TOP));
	    ww.add(OProd, new CellConstraints(6,21,4,1,CellConstraints.LEFT,CellConstraints.TOP));
	    ww.add(Lsection, new CellConstraints(4,23,1,1,CellConstraints.RIGHT,CellConstraints.TOP));
	    ww.add(OSection, new CellConstraints(6,23,4,1,CellConstraints.LEFT,CellConstraints.TOP));
	    ww.add(BSection, new CellConstraints(7,23,4,1,CellConstraints.LEFT,CellConstraints.FILL));
	    ww.add(Beditinfo, new CellConstraints(7,25,4,1,CellConstraints.LEFT,CellConstraints.FILL));
	    
	    ww.add(BPic, new CellConstraints(9,23,2,1,CellConstraints.FILL,CellConstraints.FILL));
		//**********************************************************************************
		sorter.setSortKeys( Arrays.asList( new RowSorter.SortKey(0, SortOrder.ASCENDING)) );
		/**********************Окно Добавления новой вормы**********************************/
		
		//***********************************************************************************
		/**************************Окно ввода информации о добавлении*************************/
		
		InsertpnlBar.add(InsertIBar,BorderLayout.CENTER);
		InsertpnlBar.add(InsertIBarBtn,BorderLayout.EAST);
		
		InsertPan.add(InsertArt,null);InsertPan.add(InsertIArt,null);
		InsertPan.add(InsertName,null);
		InsertPan.add(InsertIName,null);
		InsertPan.add(InsertNameS,null);
		InsertPan.add(InsertINameS,null);
		InsertPan.add(InsertGroup,null);
		InsertPan.add(InsertIGroup,null);
		InsertPan.add(InsertGoods,null);
		InsertPan.add(InsertIGoods,null);
		InsertPan.add(InsertProd,null);
		InsertPan.add(InsertIProd,null);
		InsertPan.add(InsertBarI,null);
		InsertPan.add(InsertpnlBar,null);
		InsertPan.add(InsertBarIFlag,null);
		InsertPan.add(Insertbarflg,null);
	
		lok1.setHorizontalAlignment(SwingConstants.CENTER);
		lok1.setVerticalAlignment(SwingConstants.CENTER);
		
		jPAllI.add(lok1,"South");
		jPAllI.add(InsertPan,"Center");
		

		//***************************************
		//******************************************************************************************
		/**********************Окно Изменения вормы**********************************/
		if(!loadini.getProperty("money","art_change",false))
		{EditIArt.setEnabled(false);}
		EditIArt.setDisabledTextColor(Color.BLACK);
		EditPan.add(EditArt,null);
		EditPan.add(EditIArt,null);
		EditPan.add(EditName,null);
		EditPan.add(EditIName,null);
		EditPan.add(EditNameS,null);
		EditPan.add(EditINameS,null);
		EditPan.add(EditGroup,null);
		EditPan.add(EditIGroup,null);
		EditPan.add(EditActiv,null);
		EditPan.add(EditIActiv,null);
		EditPan.add(EditProd,null);
		EditPan.add(EditIProd,null);
		//**********************************************************
		lok2.setHorizontalAlignment(SwingConstants.CENTER);
		lok2.setVerticalAlignment(SwingConstants.CENTER);
		
		jPAllE.add(lok2,"South");
		jPAllE.add(EditPan,"Center");
		//**********************************************************
		//***********************************************************************************
		/**************************Окно ввода информации о добавлении штрих-кода*************************/
		

		PInBar.add(TFInBar,BorderLayout.CENTER);
		PInBar.add(InBarBtn,BorderLayout.EAST);
		jPIntBar.add(LInBar,null);
		jPIntBar.add(PInBar,null);
		jPIntBar.add(InBarIFlag,null);
		jPIntBar.add(Inbarflg,null);
		
		
		/***********************************************************************************/
		/*********************Окно ввода количества*************************/
		jPIntCount.add(LInCount,"North");
		jPIntCount.add(TFInCount,"Center");
		/******************************************************************************/
		/******************Окно ввода нового артикула**************************************/
		jPIntNewArt.add(LIntNewArt,"North");
		jPIntNewArt.add(TFIntNewArt,"Center");
		/****************************************************************************/
		
		
		TreeGroup.start();
		// Selecting a group node reloads from page 1; a deselection, where no node is selected, is
		// ignored.
		TreeGroup.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
			
			public void valueChanged(TreeSelectionEvent arg0) {
				if(TreeGroup.getLastSelectedPathComponent()!=null){get_list_frm_grp(1);}
			}
			});
		// Permission slot 3 gates every item that changes data; the image, extra-parameters
		// button, sections button, invoice item and print items are not gated.
		BCreate.setEnabled(frmlogoin.localConf.bMakeChange[3]);
		BEdit.setEnabled(frmlogoin.localConf.bMakeChange[3]);
		BDel.setEnabled(frmlogoin.localConf.bMakeChange[3]);
		BbarcodeAdd.setEnabled(frmlogoin.localConf.bMakeChange[3]);
		BbarcodeDel.setEnabled(frmlogoin.localConf.bMakeChange[3]);
		mmove.setEnabled(frmlogoin.localConf.bMakeChange[3]);
		mcopy.setEnabled(frmlogoin.localConf.bMakeChange[3]);
		mdel.setEnabled(frmlogoin.localConf.bMakeChange[3]);
		mchangeaddinfo.setEnabled(frmlogoin.localConf.bMakeChange[3]);
		mchangesection.setEnabled(frmlogoin.localConf.bMakeChange[3]);

		ww.setVisible(true);
	}
	/**
	 * Reloads the table for the selected group, search text, search options and filter, showing
	 * page current_page. It runs a COUNT query over the same FROM/WHERE to size the page buttons,
	 * then loads one page. fa2, fb2, fn2 and fig come from the search field and are spliced in as
	 * SQL boolean literals that switch on the article, barcode, name and include-subgroups
	 * conditions. When fig is true, subgroups are matched by a path prefix with LIKE.
	 */
	void get_list_frm_grp(int current_page) 
	{  
		currentPage=current_page;
		count_of_pages=0;
		// The selection is cleared before rows are removed, so the selection listener does not
		// read rows that are about to disappear.
		Table.clearSelection();
		
		while (model.getRowCount() > 0)model.removeRow(0);
		//*******************************************************
		String fa=localfunc.get_path((TreeNode)TreeGroup.getLastSelectedPathComponent());
		String fi=EFind.getText();
		String fa2=EFind.getfindart();String fb2=EFind.getfindbar();String fn2=EFind.getfindname();String fig=EFind.getfindinsidegroup();
		//*******************************************************

		String str1=fi.replaceAll("%", " ");
		String str2=sq("%"+str1.replaceAll(" ", "% %")+"%");
		/*****************Определение фильтра**************************/
		String fig1="";
		// Only one item can be selected, so at most one fragment applies; "all goods" leaves fig1
		// empty.
		if(fileMenu311.isSelected()){fig1=" AND gd_list.deleted=false";}
		if(fileMenu312.isSelected()){fig1=" AND gd_list.deleted=true";}
		if(fileMenu314.isSelected()){fig1=" AND gd_list.ismulticount=true";}
		/***********************************************/
		ww.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
		try
		{
			 rs=conn.QueryAsk("SELECT COUNT(t.*) from (SELECT DISTINCT gd_list.id, gd_list.title, grp.path, gd_list.service, gd_list.uses, gd_list.deleted, CASE WHEN gd_manager.producer IS NOT NULL THEN gd_manager.producer ELSE '' END,"
	  		  		+" CASE WHEN gd_manager.title_short IS NOT NULL THEN gd_manager.title_short ELSE '' END FROM (SELECT id, gf_get_grp_path(id) as path FROM gd_group_list WHERE '"+fa+"' = '' OR (gf_get_grp_path(id) = '"+fa+"' AND "+fig+"=false)OR (gf_get_grp_path(id) LIKE '"+fa+"%' AND "+fig+"=true)) as grp,"
	  		  		+" gf_get_list() AS gd_list LEFT JOIN gd_manager ON gd_list.id=gd_manager.id_list"
	  		  		+" LEFT JOIN gd_identification ON gd_list.id=gd_identification.id_list"
	  		  		+" WHERE gd_list.id_group=grp.id AND ('"+str2+"'= ''"
	  		  		+" OR '"+str2+"'= '%%'"
	  		  		+" OR ("+ fa2 +" = true AND gd_list.id::text LIKE '"+str2+"')"
	  		  		+" OR ("+ fb2 +" = true AND gd_identification.id::text LIKE '"+str2+"' AND gd_identification.id::text SIMILAR TO '[0-9]*')"
	  		  		+" OR ("+ fn2 +" = true AND UPPER(gd_list.title) like all (string_to_array(upper('"+str2+"'),' '))" +
	  		  		"))"+" "+fig1+" )t;");
	         // The count query returns a single row; the loop keeps its value.
	         while(rs.next())
	         {
	         	count_of_pages=rs.getInt(1);
	         	System.out.println("Количество записей="+count_of_pages);
	         }
	         System.out.println("sortCol="+sortCol+" sortDesc="+sortDesc);
			 
	         // The page buttons are rebuilt from the new count before the page rows load.
	         refreshPageButtonPanel(null);
			}
			catch (SQLException e) 
			{log.writeErr(e.getMessage());}
			finally
			{ww.setCursor( Cursor.getDefaultCursor() );}	 
		/*****************************************************/
	
			int selected_page = currentPage;
			int off_set = (currentPage - 1)*limit  ;
			
			
			 System.out.println("selected_page= "+selected_page+" current_page="+currentPage+" off_set ="+off_set );
			/***********************/
			 
			 
		try{
		// DISTINCT collapses the duplicate rows that the LEFT JOIN to gd_identification produces,
		// one per barcode. Ordering comes from sortCol and sortDesc, and LIMIT/OFFSET select the
		// requested page.
		rs=conn.QueryAsk("SELECT DISTINCT gd_list.id, gd_list.title, grp.path, gd_list.service, gd_list.uses, gd_list.deleted, CASE WHEN gd_manager.producer IS NOT NULL THEN gd_manager.producer ELSE '' END,"
		  		+" CASE WHEN gd_manager.title_short IS NOT NULL THEN gd_manager.title_short ELSE '' END FROM (SELECT id, gf_get_grp_path(id) as path FROM gd_group_list WHERE '"+fa+"' = '' OR (gf_get_grp_path(id) = '"+fa+"' AND "+fig+"=false)OR (gf_get_grp_path(id) LIKE '"+fa+"%' AND "+fig+"=true)) as grp,"
		  		+" gf_get_list() AS gd_list LEFT JOIN gd_manager ON gd_list.id=gd_manager.id_list"
		  		+" LEFT JOIN gd_identification ON gd_list.id=gd_identification.id_list"
		  		+" WHERE gd_list.id_group=grp.id AND ('"+str2+"'= ''"
		  		+" OR '"+str2+"'= '%%'"
		  		+" OR ("+ fa2 +" = true AND gd_list.id::text LIKE '"+str2+"')"
		  		+" OR ("+ fb2 +" = true AND gd_identification.id::text LIKE '"+str2+"' AND gd_identification.id::text SIMILAR TO '[0-9]*')"
		  		+" OR ("+ fn2 +" = true AND UPPER(gd_list.title) like all (string_to_array(upper('"+str2+"'),' '))" +
		  		"))"+" "+fig1+""+" ORDER BY  "+sortCol+" " + sortDesc
		  		+" LIMIT '"+limit+"' OFFSET '"+off_set+"'  ;");
		
		while(rs.next())
		{
			// Titles get two leading spaces that refresh_inf later strips with substring(2); the
			// three booleans become the display texts that the renderer, edit form and block item
			// compare against.
			this.model.addRow(new Object[]{new Long(rs.getLong(1)),("  "+rs.getString(2)),rs.getString(3),(rs.getBoolean(4)?"Услуга":"Товар"),(rs.getBoolean(5)?"Активен":"Продажа запрещена"),(rs.getBoolean(6)?"Восстановить":"Удалить"),rs.getString(7),rs.getString(8)});
		}
		}
		catch (SQLException e) {log.writeErr(e.getMessage());}
		finally
		{ww.setCursor( Cursor.getDefaultCursor() );}	 
	
	
	// The details are blanked because the reload cleared the selection.
	OInf.setText("");
	OName.setText("");
	Ogood.setText(""); 
	OActiv.setText("");
	OGroup.setText("");
	OSection.setText("");
	((DefaultListModel)Obarcode.getModel()).clear();
	/*****************************************************/
} 
	/**
	 * Refreshes the page panel (at the bottom) display elements. This should be called
	 * after the data is refreshed. The current implementation completely refreshes the page
	 * panel.
	 * @param e A table model event or null if the call is not from a table model
	 *        update but can be from page panel display changes.
	 */
	private void refreshPageButtonPanel(TableModelEvent e) 
	{
		pageLinkPanel.removeAll();
		// Calculate the total number of pages based on data size and page size.
		int pages = (int) Math.ceil((double) count_of_pages / (double) limit);
		ButtonGroup group = new ButtonGroup();
		if (pages > MaxPagingCompToShow) 
		{// We will have to use ellipses in the pagination control since there are
		// too many pages to show individually.
			// Always add the first page.
			addPageButton(pageLinkPanel, group, 1);
			if (currentPage > pages - (MaxPagingCompToShow - 4)) {
			// show the last pages
				pageLinkPanel.add(createEllipsesComponent());
				addPageButtonRange(pageLinkPanel, group,
						pages - (MaxPagingCompToShow - 3), pages);
			} 
			else if (currentPage <= (MaxPagingCompToShow - 4)) 
			{ // show the first pages
				addPageButtonRange(pageLinkPanel, group, 2, MaxPagingCompToShow-2);
				pageLinkPanel.add(createEllipsesComponent());
				addPageButton(pageLinkPanel, group, pages);
			} 
			else 
			{
				pageLinkPanel.add(createEllipsesComponent());
				int firstElement = currentPage - ((MaxPagingCompToShow - 5) / 2);
				addPageButtonRange(pageLinkPanel, group, firstElement,
					firstElement + MaxPagingCompToShow - 5);
				pageLinkPanel.add(createEllipsesComponent());
				addPageButton(pageLinkPanel, group, pages);
			}
		} 
		else 
		{ // no need for ellipses, we can display all the pages in a continuum.
			addPageButtonRange(pageLinkPanel, group, 1, pages);
		}
		pageLinkPanel.getParent().validate();
		pageLinkPanel.getParent().repaint();
	}
	
	/**
	 * Index 0 returns an empty string; any other index returns "*" followed by a code. Indices 1
	 * to 10 map to the same number, 11 to 16 to the index plus one, and 17 to 19; e.g. index 11
	 * gives "*12".
	 */
	String get_matrix_flag(JComboBox barflg)
	{
		/*********************Добавление признака об обязательном Матрикс коде (по умолчанию ничего не добавляем!***********/
		String mbarcod="";
		if(barflg.getSelectedIndex()!=0)
		{
			mbarcod+="*";
		switch(barflg.getSelectedIndex())
		{	
			case 1: mbarcod+="1"; break;
			case 2: mbarcod+="2"; break;
			case 3: mbarcod+="3"; break;
			case 4: mbarcod+="4"; break;
			case 5: mbarcod+="5"; break;
			case 6: mbarcod+="6"; break;
			case 7: mbarcod+="7"; break;
			case 8: mbarcod+="8"; break;
			case 9: mbarcod+="9"; break;
			case 10: mbarcod+="10"; break;
			case 11: mbarcod+="12"; break;
			case 12: mbarcod+="13"; break;
			case 13: mbarcod+="14"; break;
			case 14: mbarcod+="15"; break;
			case 15: mbarcod+="16"; break;
			case 16: mbarcod+="17"; break;
			case 17: mbarcod+="19"; break;
			default: break;
		}
		}
		/****************************************************************/
		return mbarcod;
	}
	
	/**
	 * Doubles each single quote so the text can sit inside a single-quoted SQL literal, e.g.
	 * O'Neil becomes O''Neil.
	 */
	private static String sq(String s)
	{
		return s.replace("'", "''");
	}
	
	/**
	 * Each list entry is the identifier plus "*(n)" when oparam is non-zero, e.g. "123*(3)";
	 * entries are kept exactly as text because the delete and print handlers send them back in
	 * that form.
	 */
	void get_barcode_frm_art(String CodeArt)
	{
		((DefaultListModel)Obarcode.getModel()).clear();
		try {
			rs=conn.QueryAsk("SELECT gf_get_ident_list||"
				+"CASE oparam WHEN 0 THEN '' ELSE '*('||oparam::text||')' END "
				+"FROM gf_get_list_ident_list('"+CodeArt+"')");
			
			while(rs.next())
			{
				((DefaultListModel)Obarcode.getModel()).addElement(rs.getString(1));
			}
		} 
		catch (SQLException e) {log.writeErr(e.getMessage());}
	}
	
	// Фун-я для получения секций (и их отображения)
	void get_sector_frm_art(String CodeArt)
	{
		// Joins section names with ", " and shows an empty label when there are none; the article
		// goes into the SQL unquoted, so it must be numeric.
		String result_sections = "";
		try {
			rs=conn.QueryAsk("SELECT section FROM gd_section, gd_list_section"+
					" WHERE gd_section.id=gd_list_section.id_sections"+
					" AND gd_list_section.id_list="+CodeArt);
			while(rs.next())
			{
				if (result_sections.length()==0) result_sections=rs.getString(1);
				else result_sections=result_sections+", "+rs.getString(1);
			}
		} 
		catch (SQLException e) {log.writeErr(e.getMessage());}
		OSection.setText(result_sections);
	}
	
	/**
	 * Copies the selected row's cells into the detail labels, with the name shown as
	 * "title(short)", and saves the name and short name for the edit and copy forms. It then loads
	 * the barcode list and sections with two further queries.
	 */
	void refresh_inf()
	{
		if(Table.getSelectedRow()!=-1&&!refreshdo)
		{
			OInf.setText(model.getValueAt(Table.getSelectedRow(),0).toString());
			OName.setText(model.getValueAt(Table.getSelectedRow(),1).toString().substring(2)+"("+model.getValueAt(Table.getSelectedRow(),7).toString()+")");//отрезать первые 2 символа
			sName=model.getValueAt(Table.getSelectedRow(),1).toString().substring(2);
            sNames=model.getValueAt(Table.getSelectedRow(),7).toString();

			OGroup.setText(model.getValueAt(Table.getSelectedRow(),2).toString());
			OProd.setText(model.getValueAt(Table.getSelectedRow(),6).toString());
			Ogood.setText(model.getValueAt(Table.getSelectedRow(),3).toString());
			OActiv.setText(model.getValueAt(Table.getSelectedRow(),4).toString());
			get_barcode_frm_art(model.getValueAt(Table.getSelectedRow(),0).toString());
			get_sector_frm_art(model.getValueAt(Table.getSelectedRow(),0).toString());
		}
	}
	
	/*************************Сортировка*****************************/
	public class LoggingRowSorter extends TableRowSorter<TableModel>
    {
        public LoggingRowSorter(TableModel model) {
            super(model);
        }

        @Override
        public void sort() {
            List<? extends SortKey> keys = getSortKeys();

            if (keys == null || keys.isEmpty()) {
                System.out.println("Sort cleared (no sort)");
            } else {
                // While JTable supports multi-column sort, we'll read just the first if it exists:
                SortKey key = keys.get(0);
                int colIndex = key.getColumn();
                SortOrder dir = key.getSortOrder();

                String colName = getModel().getColumnName(colIndex);

                System.out.printf("Sort requested: col=%d (%s), order=%s%n",
                        colIndex, colName, dir);
                
            	if(dir.toString().equals("DESCENDING")){sortDesc = "DESC";} else { sortDesc = "ASC";}
                
                switch (colIndex+0)
            	{
            	case 0: sortCol="gd_list.id"; break;
            	case 1: sortCol="gd_list.title"; break;
            	case 2: sortCol="grp.path"; break;
            	case 3: sortCol="gd_list.service"; break;
            	}
                
                get_list_frm_grp(1);
            }
            
        }
    }
	/****************************************************************/
	ActionListener  al2 = new ActionListener()  {
	    public void actionPerformed(ActionEvent event) {
	    									get_list_frm_grp(1);
	                             										 }
	    };
	
}

package com.selbetor.AdminGoods.Main;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;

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
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmSupplier {

    String[] columnNames = {"Ном.", "Наименование", "Договор", "Статус", "Тип"};
    Object[][] data={};

    private DefaultTableModel model = new DefaultTableModel(data, columnNames){
        public boolean isCellEditable(int row, int column){
            return false;
        }

        public Class getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0: return Long.class;
                default: return Object.class;
            }
        }
    };


    private JTable jTable = new JTable(model);
    private TableColumn column = null;

    private JScrollPane JScroll;

    private JButton	jBDel		= new JButton("Удалить");
    private JButton	jBNew 		= new JButton("Создать");
    private JButton	jBEdit		= new JButton("Изменить");
    private JButton	jBPrint 	= new JButton("Выгрузить");

    private JPopupMenu	jpopuplist  = new JPopupMenu();
    private JMenuItem 	m1  		= new JMenuItem("Открыть в Web");
    private JMenuItem 	m2  		= new JMenuItem("Открыть в Excel");

    private myJTextField jTFName    = new myJTextField(128,0);
    private myJTextField jTFIndex   = new myJTextField(10,1);
    private myJTextField jTFTIN	= new myJTextField(1023,0);
    private myJTextField jTFAddress	= new myJTextField(1023,0);
    private myJTextField jTFAddress_real	= new myJTextField(1023,0);
    private myJTextField jTFBank	= new myJTextField(1023,0);
    private myJTextField jTFphone	= new myJTextField(1023,0);
    private myJTextField jTFextra	= new myJTextField(1023,0);
    private myJTextField jTFContract	= new myJTextField(1023,0);
    private JComboBox jCBEnable	= new JComboBox<>();

    private JLabel  jLIndex     = new JLabel("Номер *");
    private JLabel  jLName 		= new JLabel("Наименование *");
    private JLabel  jLIEnable	= new JLabel("Статус *");
    private JLabel  jLTIN;
    private JLabel  jLAddress	= new JLabel("Адрес юридический");
    private JLabel  jLAddress_real	= new JLabel("Адрес фактический");
    private JLabel  jLBank		= new JLabel("Банковские реквизиты");
    private JLabel  jLphone		= new JLabel("Телефон");
    private JLabel  jLextra		= new JLabel("Дополнительно");
    private JLabel  jLContract	= new JLabel("Договор");

    private JPanel	jPInsert 	= new JPanel(new GridLayout(10,2));
    private JScrollPane jInputT;
    private JTextArea JTOut    = new JTextArea();		// Область вывода информации

    private JLabel	lblFind		= new JLabel("Поиск:");
    private JTextField	tfFind		= new JTextField();
    private JButton	btFind		= new JButton("Найти");

    private JPanel	jPAll 		= new JPanel(new BorderLayout());
    private JLabel	jText 		= new JLabel(" ");                  // Строка статуса

    private frmLogo frmLogoInLocal;

    public ConnectDB conn;
    private ResultSet rs=null;

    private JFrame frmMainLocal;

    public LogWriter log;

    private JEditorPane ep = new JEditorPane();

    private long list_num		= -1;
    private String list_name	= "";
    private String list_tin		= "";
    private String list_bank	= "";
    private String list_address	= "";
    private String list_address_real	= "";
    private String list_phone	= "";
    private String list_extra	= "";
    private String list_contract = "";
    private int list_uses		= 0;

    private JPopupMenu      jpopup      = new JPopupMenu();
    private JMenuItem 	msetlist  		= new JMenuItem("Установить товар поставщика");
    private JMenuItem 	mgetlist  		= new JMenuItem("Отобразить товар поставщика");
    private JMenuItem 	mgetlist2 		= new JMenuItem("Отобразить полный список товара поставщика");
    private JMenuItem 	msetprice  		= new JMenuItem("Установить закупочные цены с НДС товара поставщика");
    private JMenuItem 	msetupprice  		= new JMenuItem("Изменить закупочные цены с НДС товара поставщика");
    private JMenuItem 	mgetpricenext  		= new JMenuItem("Отобразить будущие закупочные цены товара поставщика");
    private JMenuItem 	msetazs  		= new JMenuItem("Установить АЗС поставщика");
    private JMenuItem 	mgetazs  		= new JMenuItem("Отобразить АЗС поставщика");
    private JMenuItem 	msetparam  		= new JMenuItem("Установить контрактные условия поставщика");
    private JMenuItem 	mgetparam  		= new JMenuItem("Отобразить контрактные условия поставщика");

    private JFrame frm;
    private JDialog dlg;
    private Window ww;

    private String imasArray = "";
    private String ishopArray = "";

    JMenuBar menuBar = new JMenuBar();
    JMenu fileMenu3 = new JMenu("Фильтр (Выбрано: Все поставщики)");

    // Supplier filter options
    JRadioButtonMenuItem fileMenu311 = new JRadioButtonMenuItem("Все поставщики");
    JRadioButtonMenuItem fileMenu312 = new JRadioButtonMenuItem("Все активные поставщики");
    JRadioButtonMenuItem fileMenu313 = new JRadioButtonMenuItem("Все не активные поставщики");
    JRadioButtonMenuItem fileMenu314 = new JRadioButtonMenuItem("Активные для АЗС");
    JRadioButtonMenuItem fileMenu315 = new JRadioButtonMenuItem("Активные для группы АЗС");
    ButtonGroup directionGroup = new ButtonGroup();


    int curpos = 1;
    String filter = "";

    String sqlprint = "";
    private boolean bmarkunseet = false;

    private String supplierdefaultgroup = "";
    private String supplierdefaultazs = "";
    private String setsupplierdefaultgroup = "";
    private String setsupplierdefaultazs = "";
    private boolean supplierdefaultactive = false;

    private boolean bloading = true;

    private frmShopNum gShopNum;

    KeyListener klExit = new KeyListener() {
        @Override
        public void keyTyped(KeyEvent e) {
        }

        @Override
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                ww.dispose();
            }
        }

        @Override
        public void keyReleased(KeyEvent e) {
        }
    };

    ActionListener al= new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent ev)
        {
            radiofn();

        }
    };

    private DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus,int row, int column) {

            Component cellComponent =  super.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, column);


            if ((table.getSelectedRow()==row) && (column==0)) {
                cellComponent.setBackground(Color.BLUE);
            } else {

                if (table.getModel().getValueAt(row, 4).toString().equals("f")) cellComponent.setBackground(Color.RED);
                else cellComponent.setBackground(Color.WHITE);
            }
            return cellComponent;
        }
    };

    private DefaultTableCellRenderer renderermainwindow = new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component cellComponent =  super.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, column);
            if(isSelected){
                cellComponent.setBackground(new Color(176, 196, 222));
            } else {
                if (model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(row), 4).equals("1")) cellComponent.setBackground(Color.YELLOW);
                else cellComponent.setBackground(Color.WHITE);

            }
            return cellComponent;
        }
    };

}

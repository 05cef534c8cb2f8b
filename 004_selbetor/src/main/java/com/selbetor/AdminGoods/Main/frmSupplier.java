/*
 * Runs the supplier directory window: a sortable table filled from gf_get_sup_list(), a search
 * field and a filter menu that build its WHERE text, a read-only details pane, and buttons that
 * create, change or delete a supplier through database functions. Selecting a row loads that
 * supplier's details into the cached list_* fields, and the edit button reuses them. A right-click
 * menu opens dialogs that show or change the supplier's goods, purchase prices, future prices,
 * access and contract conditions. All queries share conn and the single rs field. The scope
 * dialogs pass chosen ids through imasArray and ishopArray to the query or call made later in the
 * same method.
 */
package com.selbetor.AdminGoods.Main;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Text_RU;
import com.selbetor.AdminGoods.mycomp.myBrowser;
import com.selbetor.AdminGoods.mycomp.myChooseList;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.AdminGoods.mycomp.myJTimer;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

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
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Each instance owns its own window, table model, filter text and cached details, so two open
 * directories do not share selection or filter state.
 */
public class frmSupplier {

    /**
     * The fifth column never shows: its width is forced to zero in the constructor, and it carries
     * the '1'/'0' flag that refresh reads from the query for row highlighting.
     */
    String[] columnNames = {"Ном.", "Наименование", "Договор", "Статус", "Тип"};
    Object[][] data={};

    /**
     * Rows are read-only here; every change goes through a dialog and a database call followed by
     * a full refresh.
     */
    private DefaultTableModel model = new DefaultTableModel(data, columnNames){
        public boolean isCellEditable(int row, int column){
            return false;
        }

        // Column 0 is reported as Long so the auto-created row sorter orders ids as numbers (9
        // before 10) instead of as text; refresh stores rs.getLong values there to match.
        public Class getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0: return Long.class;
                default: return Object.class;
            }
        }
    };


    /**
     * The table gets a row sorter later, so every lookup by selected row converts the view index
     * with convertRowIndexToModel before reading the model.
     */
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

    /**
     * These fields make up the create/edit form inside jPInsert, and the same instances are reused
     * by both the create and the edit dialog.
     */
    private myJTextField jTFName    = new myJTextField(128,0);
    private myJTextField jTFIndex   = new myJTextField(10,1);
    private myJTextField jTFTIN	= new myJTextField(1023,0);
    private myJTextField jTFAddress	= new myJTextField(1023,0);
    private myJTextField jTFAddress_real	= new myJTextField(1023,0);
    private myJTextField jTFBank	= new myJTextField(1023,0);
    private myJTextField jTFphone	= new myJTextField(1023,0);
    private myJTextField jTFextra	= new myJTextField(1023,0);
    private myJTextField jTFContract	= new myJTextField(1023,0);
    /**
     * Index 0 is "Не активный" and index 1 is "Активный"; the selected index is sent directly to
     * the database as the status, and list_uses maps the stored boolean back to the same index.
     */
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

    /**
     * Ten rows of two cells hold exactly the ten label/field pairs added in the constructor, in
     * adding order.
     */
    private JPanel	jPInsert 	= new JPanel(new GridLayout(10,2));
    private JScrollPane jInputT;
    /**
     * Disabled so it cannot be edited; the disabled text colour is set to black so the details
     * stay readable.
     */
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

    /**
     * Details of the supplier last loaded by refresh_info; list_num is that supplier's id, and -1
     * means nothing is cached, which forces the next selection to query again.
     */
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

    /**
     * Context menu for the table; which items it holds depends on frmLogoIn.Type, and single-row
     * items are enabled per click.
     */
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

    /**
     * SQL array text for the chosen group ids (imasArray) and station ids (ishopArray), filled by
     * the frmShopNum dialogs and spliced directly into queries. Each method resets them first, to
     * "" or to "null::integer[]" depending on the method, and that reset value means no selection.
     */
    private String imasArray = "";
    private String ishopArray = "";

    JMenuBar menuBar = new JMenuBar();
    /**
     * The title of this menu is rewritten by radiofn so the bar always names the active filter.
     */
    JMenu fileMenu3 = new JMenu("Фильтр (Выбрано: Все поставщики)");

    // Supplier filter options
    JRadioButtonMenuItem fileMenu311 = new JRadioButtonMenuItem("Все поставщики");
    JRadioButtonMenuItem fileMenu312 = new JRadioButtonMenuItem("Все активные поставщики");
    JRadioButtonMenuItem fileMenu313 = new JRadioButtonMenuItem("Все не активные поставщики");
    JRadioButtonMenuItem fileMenu314 = new JRadioButtonMenuItem("Активные для АЗС");
    JRadioButtonMenuItem fileMenu315 = new JRadioButtonMenuItem("Активные для группы АЗС");
    ButtonGroup directionGroup = new ButtonGroup();


    /**
     * Number of the last filter item that was applied (1 to 5), used by radiofn to restore the
     * previous radio item when a station or group chooser is cancelled.
     */
    int curpos = 1;
    /**
     * SQL fragment starting with " AND", appended after the search condition in refresh; empty
     * means no restriction.
     */
    String filter = "";

    /**
     * URL-encoded copy of the last WHERE condition built by refresh, passed to the web and Excel
     * export pages so they list the same rows.
     */
    String sqlprint = "";
    /**
     * Read from the ini file; when true, renderermainwindow is installed on every column to
     * highlight flagged suppliers.
     */
    private boolean bmarkunseet = false;

    /**
     * Default filter settings from the ini file; the set* fields receive the id returned by AZSIn
     * and are what radiofn uses while loading.
     */
    private String supplierdefaultgroup = "";
    private String supplierdefaultazs = "";
    private String setsupplierdefaultgroup = "";
    private String setsupplierdefaultazs = "";
    private boolean supplierdefaultactive = false;

    /**
     * True only during the constructor. While it is set, radiofn takes the default ids instead of
     * opening a chooser and does not refresh, so the constructor performs a single load at the
     * end.
     */
    private boolean bloading = true;

    /**
     * Created once per window and refreshed with mode 2; its hasNotLocal() decides whether the
     * scope dialogs ask for stations or groups at all.
     */
    private frmShopNum gShopNum;

    /**
     * Key events reach only the focused component, so this listener is attached to most controls
     * to let Escape close the window from anywhere.
     */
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

    /**
     * One listener serves all five filter items; radiofn then checks which item is selected.
     */
    ActionListener al= new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent ev)
        {
            radiofn();

        }
    };

    /**
     * Used only by the left table in showAZSList. The selected row's first cell is painted blue;
     * any other cell is red when that row's status column holds "f" and white otherwise. The row
     * index is used directly, since that table has no sorter.
     */
    private DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus,int row, int column) {

            Component cellComponent =  super.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, column);


            // Only column 0 of the selected row turns blue, so the rest of the selected row keeps
            // its status colour visible.
            if ((table.getSelectedRow()==row) && (column==0)) {
                cellComponent.setBackground(Color.BLUE);
            } else {

                if (table.getModel().getValueAt(row, 4).toString().equals("f")) cellComponent.setBackground(Color.RED);
                else cellComponent.setBackground(Color.WHITE);
            }
            return cellComponent;
        }
    };

    /**
     * Main-table renderer, installed only when bmarkunseet is set. Selected cells get a light blue
     * (176,196,222); other rows turn yellow when the hidden flag column holds "1".
     */
    private DefaultTableCellRenderer renderermainwindow = new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component cellComponent =  super.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, column);
            if(isSelected){
                cellComponent.setBackground(new Color(176, 196, 222));
            } else {
                // The view row must be converted because the main table is sortable. For example,
                // after sorting by name, view row 0 may be model row 7, and the flag must come
                // from model row 7.
                if (model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(row), 4).equals("1")) cellComponent.setBackground(Color.YELLOW);
                else cellComponent.setBackground(Color.WHITE);

            }
            return cellComponent;
        }
    };


    /**
     * With fr true the directory is a standalone JFrame; otherwise it is a document-modal dialog
     * owned by frmMainLocal. ww refers to whichever was built, and all later code works through
     * ww.
     */
    public frmSupplier(frmLogo frmLogoIn, JFrame frmMainLocal, boolean fr) {
        if (fr) {
            frm = new JFrame("Справочник поставщиков");
            frm.setResizable(false);
            ww = frm;
        } else {
            // A modal dialog's setVisible(true) blocks until it closes, which is why the dialog is
            // shown only at the very end of the constructor, after the filters and the first
            // refresh.
            dlg = new JDialog(frmMainLocal, "Справочник поставщиков", Dialog.ModalityType.DOCUMENT_MODAL);
            dlg.setResizable(false);
            ww = dlg;
        }

        Dimension dlm = new Dimension(750, 670);
        // When configuration entry 143 is "1", two price menu items are renamed; their actions
        // stay the same.
        if (frmLogoIn.localConf.bConf[143].equals("1")){
            msetprice.setText("Установить максимальные закупочные цены с НДС товара поставщика");
            msetupprice.setText("Изменить максимальные закупочные цены с НДС товара поставщика");
        }

        this.frmLogoInLocal = frmLogoIn;
        this.conn = frmLogoIn.conn;
        this.log = frmLogoIn.log;
        this.frmMainLocal = frmMainLocal;
        gShopNum = new frmShopNum(frmLogoIn, ww, false, false);
        gShopNum.refresh(2);
        // The default false applies when the ini file has no supplierlight key.
        bmarkunseet = frmLogoIn.loadini.getProperty("server", "supplierlight", false);

        supplierdefaultgroup = frmLogoIn.loadini.getProperty("server", "supplierdefaultgroup", "");
        supplierdefaultazs = frmLogoIn.loadini.getProperty("server", "supplierdefaultazs", "");
        supplierdefaultactive = frmLogoIn.loadini.getProperty("server", "supplierdefaultactive", false);

        // Null layout: every control below is placed with absolute setBounds rectangles inside the
        // fixed 750×670 window.
        ww.setLayout(null);
        ww.setSize(dlm);
            // Centres the window on the main frame. Example: a main frame at x=100 with width 1000
            // gives 100+500−375=225 for the left edge.
            ww.setLocation((frmMainLocal.getX() + frmMainLocal.getWidth()/2) - (int)dlm.getWidth()/2,
            (frmMainLocal.getY() +  frmMainLocal.getHeight()/2) - (int)dlm.getHeight()/2);
        ww.addKeyListener(klExit);

        jPInsert.setSize(300, 150);

        jLTIN = new JLabel(frmLogoIn.loadini.getProperty("server", "innname", Text_RU.text_tin));

        ep.setContentType("text");


        jBDel.setBounds(new Rectangle(210, 590, 100, 25));
        // Deletion needs a selected row and a Yes answer. It calls gf_do_sup_del with the model id
        // of the selected row and then refreshes whether or not the call failed, so the table
        // always reflects the database afterwards.
        jBDel.addActionListener(new java.awt.event.ActionListener()                {
            public void actionPerformed(ActionEvent e) {
                if (jTable.getSelectedRow() < 0) {
                    JOptionPane.showMessageDialog(null,"Не выбран поставщик из списка.","Ошибка",JOptionPane.ERROR_MESSAGE);
                }else{
                    if (JOptionPane.showConfirmDialog(null,"Вы уверены, что хотите удалить карточку с поставщиком '" + model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 1) + "' ?","Подтверждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        try {
                            conn.ExecAsk("SELECT * FROM gf_do_sup_del('" + model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString() + "','0')");
                            String sOut = conn.getWarninig();
                            // The database warning text, when not empty, is shown instead of the
                            // default success message; the other save paths follow the same
                            // pattern.
                            if (sOut.length() == 0) sOut = "Карточка успешно удалена.";
                            JOptionPane.showMessageDialog(null,sOut,"",JOptionPane.PLAIN_MESSAGE);
                        } catch (SQLException ex) {
                            JOptionPane.showMessageDialog(null,ex.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
                            log.writeOp(ex.getMessage());
                        }
                        refresh();
                    }
                }
            }
        });
        jBDel.addKeyListener(klExit);

        // The delete button exists only when frmLogoIn.Type is 0; the rights flag below can still
        // disable it.
        if (frmLogoIn.Type != 0) jBDel.setVisible(false);

        jBNew.setBounds(new Rectangle(10, 590, 100, 25));
        // Create clears the form and proposes getmaxnum() as the number. The status combo keeps
        // whatever index it last had.
        jBNew.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                jTFIndex.setText(String.valueOf(getmaxnum()));
                jTFName.setText("");
                jTFBank.setText("");
                jTFAddress.setText("");
                jTFAddress_real.setText("");
                jTFextra.setText("");
                jTFphone.setText("");
                jTFTIN.setText("");
                jTFContract.setText(""); 
                jText.setText("Создать новую карточку?");
                // The form is shown again after each validation or database error, so typed values
                // survive; only a successful save or a No answer leaves the loop.
                while (true){
                	if (JOptionPane.showConfirmDialog(null,jPAll,"Создание карточки поставщика", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        // Name is checked before number, so an empty form reports the missing name
                        // first.
                        if (jTFName.getText().length() == 0) {
                            JOptionPane.showMessageDialog(null,"Не введено наименование.","Ошибка",JOptionPane.ERROR_MESSAGE);
                        }else if (jTFIndex.getText().length() == 0) {
                            JOptionPane.showMessageDialog(null,"Не введен номер.","Ошибка",JOptionPane.ERROR_MESSAGE);
                        }else{
                            // On success the number field is cleared and the table reloaded before
                            // the loop is left.
                            try {
                                // single quotes are doubled so that they stay inside the SQL string literals
                                conn.ExecAsk("SELECT * FROM gf_do_sup_add('" +
                                        jTFIndex.getText().replace("'", "''") + "','" +
                                        jTFName.getText().replace("'", "''") + "','" +
                                        jTFTIN.getText().replace("'", "''") + "','" +
                                        jTFBank.getText().replace("'", "''") + "','" +
                                        jTFAddress.getText().replace("'", "''") + "','" +
                                        jTFAddress_real.getText().replace("'", "''") + "','" +
                                        jTFphone.getText().replace("'", "''") + "','" +
                                        jTFextra.getText().replace("'", "''") + "','" +
                                        jTFContract.getText().replace("'", "''") + "','" +
                                        jCBEnable.getSelectedIndex() + "','0')");
                                String sOut = conn.getWarninig();
                                if (sOut.length() == 0) sOut = "Карточка успешно создана.";
                                JOptionPane.showMessageDialog(null,sOut,"",JOptionPane.PLAIN_MESSAGE);
                                jTFIndex.setText("");
                                refresh();
                                break;
                            } catch (SQLException ex) {
                                JOptionPane.showMessageDialog(null,ex.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
                                log.writeOp(ex.getMessage());
                            }
                        }
                	}else break;
                }

            }
        });
        jBNew.addKeyListener(klExit);


        jBEdit.setBounds(new Rectangle(110, 590, 100, 25));
        jBEdit.setMargin(new Insets(1,1,1,1));
        jBEdit.addActionListener(new java.awt.event.ActionListener()
        {
            // Edit fills the form from the list_* cache that refresh_info loaded when the row was
            // selected, so the form shows database values rather than the table cells.
            public void actionPerformed(ActionEvent e) {

                if (jTable.getSelectedRow() < 0) {
                    JOptionPane.showMessageDialog(null,"Не выбран поставщик из списка.","Ошибка",JOptionPane.ERROR_MESSAGE);
                }else{
                    jTFIndex.setText(String.valueOf(list_num));
                    jTFName.setText(list_name);
                    jTFTIN.setText(list_tin);
                    jTFBank.setText(list_bank);
                    jTFAddress.setText(list_address);
                    jTFAddress_real.setText(list_address_real);
                    jTFphone.setText(list_phone);
                    jTFextra.setText(list_extra);
                    jTFContract.setText(list_contract);
                    jCBEnable.setSelectedIndex(list_uses);
                    jText.setText("Сохранить изменения?");
                    // Same retry loop as create: errors reshow the form with the user's changes
                    // kept.
                    while (true){
                        if (JOptionPane.showConfirmDialog(null,jPAll,"Изменение карточки поставщика", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            if (jTFName.getText().length() == 0) {
                                JOptionPane.showMessageDialog(null,"Не введено наименование.","Ошибка",JOptionPane.ERROR_MESSAGE);
                            }else if (jTFIndex.getText().length() == 0) {
                                JOptionPane.showMessageDialog(null,"Не введен номер.","Ошибка",JOptionPane.ERROR_MESSAGE);
                            }else{
                                // The first argument is the id of the selected row and the second
                                // is the number typed in the form, so the supplier's number can be
                                // changed; that number is spliced without quotes and must be
                                // numeric text.
                                try {
                                    // single quotes are doubled so that they stay inside the SQL string literals
                                    conn.ExecAsk("SELECT * FROM gf_do_sup_change('" + model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString() +
                                       "'," + jTFIndex.getText() + ", '" +
                                    		 jTFName.getText().replace("'", "''") + "', '" +
                                    		 jTFTIN.getText().replace("'", "''") + "', '" + 
                                    		 jTFBank.getText().replace("'", "''") + "', '" + 
                                    		 jTFAddress.getText().replace("'", "''") + "', '" + 
                                    		 jTFAddress_real.getText().replace("'", "''") + "', '" + 
                                    		 jTFphone.getText().replace("'", "''") + "', '" + 
                                    		 jTFextra.getText().replace("'", "''") + "', '" + 
                                    		 jTFContract.getText().replace("'", "''") + "', '" + 
                                    		 jCBEnable.getSelectedIndex() + "','0')");
                                    String sOut = conn.getWarninig();
                                    if (sOut.length() == 0) sOut = "Карточка успешно изменена.";
                                    JOptionPane.showMessageDialog(null,sOut,"",JOptionPane.PLAIN_MESSAGE);
                                    jTFIndex.setText("");
                                    refresh();
                                    break;
                                } catch (SQLException ex) {
                                    JOptionPane.showMessageDialog(null,ex.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
                                    log.writeOp(ex.getMessage());
                                }
                            }
                    	}else break;
                    }
                }



            }
        });
        jBEdit.addKeyListener(klExit);


        jTable.addKeyListener(klExit);

        // Export button; it only opens a small menu below itself with the web and Excel choices.
        jBPrint.setBounds(new Rectangle(635, 590, 100, 25));
        jBPrint.setMargin(new Insets(1,1,1,1));
        jBPrint.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                JButton c = (JButton) e.getSource();
                jpopuplist.show(c, 0, c.getHeight());
            }
        });
        jBEdit.addKeyListener(klExit);


        jpopuplist.add(m1);
        jpopuplist.add(m2);

        // Both export items send sqlprint, the encoded WHERE of the last refresh, so the export
        // lists what the table currently shows, filter included.
        m1.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                new myBrowser(frmLogoIn, "local/dict/supplier", "sql=" + sqlprint, true);
            }
        });

        m2.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                new myBrowser(frmLogoIn, "local/dict/supplier/excel.cgi?sql=" + sqlprint);
            }
        });

        // Ignores intermediate drag events and the empty selection that refresh causes with
        // clearSelection, so details are queried once per settled selection.
        jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent event){
                if (!event.getValueIsAdjusting()){
                    if (jTable.getSelectedRow() > -1){
                        refresh_info();
                    }
                }
            }
        });


        // Goods, price and access items are added only when Type is 2; otherwise the menu holds
        // just the two contract-condition items.
        if (frmLogoIn.Type == 2) {
            msetlist.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                    // Every menu action takes the id from the first selected row (converted to the
                    // model); the methods that work on several suppliers read jTable's full
                    // selection again themselves.
                    setAZSList(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString(), frmLogoIn);
                }
            });
            jpopup.add(msetlist);

            mgetlist.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                    showAZSList(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
                }
            });
            mgetlist2.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                    showAllList(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
                }
            });
            jpopup.add(mgetlist);
            jpopup.add(mgetlist2);
            jpopup.addSeparator();

            msetprice.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                    setAZSListPrice(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString(), frmLogoIn);
                }
            });
            jpopup.add(msetprice);

            msetupprice.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                    setAZSListPriceUp(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString(), frmLogoIn);
                }
            });
            jpopup.add(msetupprice);

            mgetpricenext.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                    showAZSListPriceNext(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
                }
            });
            jpopup.add(mgetpricenext);
            jpopup.addSeparator();


            msetazs.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                	setAZS(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString(), frmLogoIn);
                }
            });
            jpopup.add(msetazs);

            mgetazs.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                	showAZS(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
                }
            });
            jpopup.add(mgetazs);
            jpopup.addSeparator();
        }

        // The contract-condition items are added for every Type, after any goods and access
        // groups.
        msetparam.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) {

                setParam(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString(), frmLogoIn);
            }
        });
        jpopup.add(msetparam);

        mgetparam.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                showParam(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
            }
        });
        jpopup.add(mgetparam);
        
        

        // On any non-left button press with at least one row selected, the single-supplier items
        // are enabled only when exactly one row is selected, and the menu opens at the click
        // point. msetazs is not touched here, so it keeps the state set by the rights flag.
        jTable.addMouseListener(new MouseAdapter(){public void mousePressed(MouseEvent e){if (e.getButton() != e.BUTTON1){ if (e.getID() == e.MOUSE_PRESSED && jTable.getSelectedRowCount() > 0){msetlist.setEnabled(jTable.getSelectedRowCount() == 1);msetprice.setEnabled(jTable.getSelectedRowCount() == 1);msetupprice.setEnabled(jTable.getSelectedRowCount() == 1);mgetlist.setEnabled(jTable.getSelectedRowCount() == 1);mgetlist2.setEnabled(jTable.getSelectedRowCount() == 1);mgetazs.setEnabled(jTable.getSelectedRowCount() == 1);msetparam.setEnabled(jTable.getSelectedRowCount() == 1);mgetparam.setEnabled(jTable.getSelectedRowCount() == 1);mgetpricenext.setEnabled(jTable.getSelectedRowCount() == 1);jpopup.show(jTable, e.getX(), e.getY());}}}});

        jLIEnable.setBounds(new Rectangle(365, 410, 170, 15));

        // Visible widths: number 150, name 350, contract 220, status 120; the renderer is set per
        // column because JTable has no per-row renderer.
        column = jTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(150);
        if (bmarkunseet) column.setCellRenderer(renderermainwindow);

        column = jTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(350);
        if (bmarkunseet) column.setCellRenderer(renderermainwindow);

        column = jTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(220);
        if (bmarkunseet) column.setCellRenderer(renderermainwindow);

        column = jTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(120);
        if (bmarkunseet) column.setCellRenderer(renderermainwindow);

        // Min, max and preferred widths of zero hide the flag column while keeping its values in
        // the model for the renderer.
        column = jTable.getColumnModel().getColumn(4);
        column.setMaxWidth(0);
        column.setMinWidth(0);
        column.setPreferredWidth(0);
        if (bmarkunseet) column.setCellRenderer(renderermainwindow);


        // Labels and fields alternate, so the GridLayout places each label to the left of its
        // field.
        jPInsert.add(jLIndex, null);
        jPInsert.add(jTFIndex, null);
        jPInsert.add(jLName, null);
        jPInsert.add(jTFName, null);
        jPInsert.add(jLTIN, null);
        jPInsert.add(jTFTIN, null);
        jPInsert.add(jLBank, null);
        jPInsert.add(jTFBank, null);
        jPInsert.add(jLAddress, null);
        jPInsert.add(jTFAddress, null);
        jPInsert.add(jLAddress_real, null);
        jPInsert.add(jTFAddress_real, null);
        jPInsert.add(jLphone, null);
        jPInsert.add(jTFphone, null);
        jPInsert.add(jLextra, null);
        jPInsert.add(jTFextra, null);
        jPInsert.add(jLContract, null);
        jPInsert.add(jTFContract, null);
        jPInsert.add(jLIEnable, null);
        jPInsert.add(jCBEnable, null);
        JTOut.setEnabled(false);
        JTOut.setDisabledTextColor(Color.BLACK);
        JTOut.setBackground(new Color(231, 231, 231));
        JTOut.addKeyListener(klExit);
        // Details pane sits between the search row and the buttons; a horizontal bar is always
        // shown because long address lines are not wrapped.
        jInputT = new JScrollPane(JTOut);
        jInputT.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        jInputT.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        jInputT.setBounds(new Rectangle(10, 480, 725, 108));

        // The auto-created sorter is what makes view and model indexes differ, and is why every
        // model read in this class converts the index first.
        jTable.setAutoCreateRowSorter(true);
        jTable.setRowSelectionAllowed(true);
        // Multiple selection lets the access and price actions apply one change to several
        // suppliers in a loop.
        jTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        jText.setPreferredSize(new Dimension(0,24));
        jText.setHorizontalAlignment(SwingConstants.CENTER);
        jText.setVerticalAlignment(SwingConstants.CENTER);
        // jPAll bundles the status line and the form and is passed as the message of the create
        // and edit confirm dialogs.
        jPAll.add(jText, BorderLayout.SOUTH);
        jPAll.add(jPInsert, BorderLayout.CENTER);

        ww.add(jBEdit, null);
        ww.add(jBNew, null);
        ww.add(jBDel, null);
        ww.add(jBPrint, null);
        ww.add(jInputT, null);

        // Items are added in the order that makes the selected index equal the status value sent
        // to the database.
        jCBEnable.addItem("Не активный");
        jCBEnable.addItem("Активный");
        jCBEnable.setSelectedIndex(1);

        jTFIndex.setText("");

        JScroll = new JScrollPane(jTable);
        JScroll.setBounds(new Rectangle(10, 10, 725, 440));

        ww.add(JScroll);

        /*REFRESH\FIND*/
        lblFind.setBounds(new Rectangle(10, 455, 150, 20));
        lblFind.addKeyListener(klExit);
        ww.add(lblFind, null);
        tfFind.setBounds(new Rectangle(80, 455, 555, 21));
        // Escape with an empty search closes the window; with text, it clears the search and
        // reloads. Enter reloads with the current text; 27 and 10 are the VK_ESCAPE and VK_ENTER
        // key codes.
        tfFind.addKeyListener(new KeyListener() {
                  public void keyTyped(KeyEvent e) {

                  }
                  public void keyReleased(KeyEvent e) {

                  }
                  public void keyPressed(KeyEvent e) {
                      int keyCode = e.getKeyCode();
                      if (keyCode == 27){
                    	  if (tfFind.getText().equals("")) {
    						  ww.dispose();
    					  }else{
    						  tfFind.setText("");
    						  refresh();
    					  }
                      }
                      if (keyCode == 10){
                    	  refresh();
                      }
                  }
           });
        ww.add(tfFind, null);

        /*REFRESH\FIND*/

        btFind.setBounds(new Rectangle(635, 455, 100, 20));
        btFind.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e){
        		refresh();
        	}
        });
        btFind.addKeyListener(klExit);
        ww.add(btFind, null);
        
        //БЛОК ПРАВ

        jBNew.setEnabled(frmLogoIn.localConf.bMakeChange[6]);
        // All editing controls follow the same flag, bMakeChange[6], so a user without it can only
        // browse and open the read-only dialogs.
        jBEdit.setEnabled(frmLogoIn.localConf.bMakeChange[6]);
        jBDel.setEnabled(frmLogoIn.localConf.bMakeChange[6]);
        msetparam.setEnabled(frmLogoIn.localConf.bMakeChange[6]);
        msetazs.setEnabled(frmLogoIn.localConf.bMakeChange[6]);


        //------------------------МЕНЮ-------------------------

        directionGroup.add(fileMenu311);
        // The button group makes the five filter items exclusive. The station item is added only
        // when Type is 2, and the group item only when configuration entry 79 is also "2", though
        // listeners are attached to all five.
        directionGroup.add(fileMenu312);
        directionGroup.add(fileMenu313);
        directionGroup.add(fileMenu314);
        directionGroup.add(fileMenu315);
        fileMenu311.setSelected(true);
        fileMenu3.add(fileMenu311);
        fileMenu3.add(fileMenu312);
        fileMenu3.add(fileMenu313);

        if (frmLogoIn.Type == 2){
            fileMenu3.add(fileMenu314);
            if (frmLogoIn.localConf.bConf[79].equals("2")){fileMenu3.add(fileMenu315);}
        }

        menuBar.add(fileMenu3);
        fileMenu311.addActionListener(al);
        fileMenu312.addActionListener(al);
        fileMenu313.addActionListener(al);
        fileMenu314.addActionListener(al);
        fileMenu315.addActionListener(al);

        if (fr) frm.setJMenuBar(menuBar); else dlg.setJMenuBar(menuBar);
        //------------------------МЕНЮ-------------------------

        if (fr) ww.setVisible(true);
        // Default filter precedence is active-only first, then default group, then default
        // station. AZSIn returning null leaves the "all suppliers" filter. radiofn runs here with
        // bloading still true, so it uses the set* ids and does not refresh.
        if (supplierdefaultactive) {
            fileMenu312.setSelected(true);
            radiofn();
        }else{
            if (supplierdefaultgroup.length() > 0){
                String tempres = new frmShopNum(frmLogoIn, ww, true, false).AZSIn(2, supplierdefaultgroup);
                if (tempres != null){
                    setsupplierdefaultgroup = tempres;
                    fileMenu315.setSelected(true);
                    radiofn();
                }
            }else if (supplierdefaultazs.length() > 0){
                // The station default is looked up with the group flag false, unlike the group
                // lookup above it.
                String tempres = new frmShopNum(frmLogoIn, ww, false, false).AZSIn(2, supplierdefaultazs);
                if (tempres != null) {
                    setsupplierdefaultazs = tempres;
                    fileMenu314.setSelected(true);
                    radiofn();
                }
            }
        }
        // Single initial load, after any default filter has been applied; clearing bloading
        // afterwards lets later menu choices open the choosers and refresh.
        refresh();
        bloading = false;
        if (!fr) ww.setVisible(true);
    }

  private void refresh() {
    String names = "";
    jTable.clearSelection();
    while (model.getRowCount() > 0) {
      model.removeRow(0);
    }
    try {
      ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // search text goes into SQL literals, so its quotes are doubled
      String find = tfFind.getText().replace("'", "''");
      // Loads suppliers with their contract and active flag. The fifth column is '1' for an active
      // supplier that has no rows in gd_supplier_access. The search matches everything when empty,
      // otherwise an exact id or a case-insensitive substring of title or contract; for example
      // "ab" matches "Zabc". The filter fragment is then appended.
      rs = conn.QueryAsk("SELECT id_o, title_o, contract_o, showing_o, CASE WHEN b.id_supplier IS NULL AND showing_o=true THEN '1' ELSE '0' END   FROM gf_get_sup_list() as t LEFT JOIN (SELECT DISTINCT id_supplier FROM gd_supplier_access) as b ON id_o=b.id_supplier  WHERE ('" + find + "'=''  OR id_o::text='" + find + "'  OR UPPER(title_o) LIKE '%'||UPPER('" + find + "')||'%'  OR UPPER(contract_o) LIKE '%'||UPPER('" + find + "')||'%') " + filter + " ORDER BY title_o");
      // The same condition without SELECT and ORDER BY, kept for the export pages via sqlprint.
      String dd = "('" + find + "'=''  OR id_o::text='" + find + "'  OR UPPER(title_o) LIKE '%'||UPPER('" + find + "')||'%'  OR UPPER(contract_o) LIKE '%'||UPPER('" + find + "')||'%') " + filter;
      try {
        sqlprint = URLEncoder.encode(dd, "utf-8");
      } catch (Exception e) {
        e.printStackTrace();
      }
      while (rs.next()) {
        // Status text is derived from the boolean, while the flag column stays a raw '1'/'0'
        // string for the renderer.
        model.addRow(new Object[]{rs.getLong(1), rs.getString(2), rs.getString(3), rs.getBoolean(4) ? "Активный" : "Не активный",rs.getString(5)});
        names += rs.getString(1) + " " + rs.getString(2) + "\n";
      }
    } catch (SQLException se) {
      // A query error is only logged; the table stays empty or partly filled.
      log.writeErr(se.getMessage());
    } finally {
      // The cursor is restored in finally so a failed query does not leave the wait cursor on.
      ww.setCursor(Cursor.getDefaultCursor());
    }
    ep.setText(names);
    // Resetting list_num after the reload makes the next selection query details again even if it
    // lands on the same supplier id.
    model.newRowsAdded(new TableModelEvent(model));
    JTOut.setText(" ");
    list_num = -1;
  }

  /**
   * Returns the next free supplier number as max(id)+1; for example, ids 3 and 7 give 8. n stays 1
   * only if the query fails or returns no row.
   */
  private long getmaxnum() {
    long n = 1;
    try {
      rs = conn.QueryAsk("SELECT max(id_o)+1 FROM gf_get_sup_list()");
      while (rs.next()) {
        n = rs.getLong(1);
      }
    } catch (SQLException se) {
      log.writeErr(se.getMessage());
    }
    return n;
  }

  /**
   * Queries gf_get_sup_info only when the selected id differs from the cached list_num, so
   * repeated selection events for one row cost one query. A selected row is required; the listener
   * guarantees it.
   */
  private void refresh_info() {
    if (list_num != func.StrToInt(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString())) {
      try {
        rs = conn.QueryAsk("SELECT * FROM gf_get_sup_info(" + model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString() + ")");
        if (rs.next()) {
          list_num = rs.getLong(1);
          list_name = rs.getString(2);
          list_tin = rs.getString(3);
          list_bank = rs.getString(4);
          list_address = rs.getString(5);
          list_address_real = rs.getString(6);
          list_phone = rs.getString(7);
          list_extra = rs.getString(8);
          list_contract = rs.getString(9);
          // The boolean status becomes combo index 1 for active and 0 for inactive, matching
          // jCBEnable's item order.
          list_uses = rs.getBoolean(10) ? 1 : 0;
          // The name and tax id share the first line; the addresses, phone, bank details and extra
          // info follow one per line, and the contract is not shown here.
          JTOut.setText(list_name + "  " + list_tin + "\n" + list_address + "\n" + list_address_real + "\n" + list_phone + "\n" + list_bank + "\n" + list_extra);
          JTOut.setCaretPosition(0);
        }
      } catch (SQLException se) {
        log.writeErr(se.getMessage());
      }

    }
  }

  /**
   * Builds one HTML label in three sections: general parameters (shop and group both −1),
   * parameters per station group, and parameters per station. A section appears only when its
   * query returns rows.
   */
  private void showParam(String pid) {
    final JDialog dlgparamshow = new JDialog(ww, "Список параметров поставщика", Dialog.ModalityType.DOCUMENT_MODAL);
    dlgparamshow.setLayout(null);
    dlgparamshow.setSize(new Dimension(600, 500));
    dlgparamshow.setResizable(false);
    dlgparamshow.setLocation(ww.getX() + ww.getWidth() / 2 - dlgparamshow.getWidth() / 2, ww.getY() + ww.getHeight() / 2 - dlgparamshow.getHeight() / 2);
    JLabel lParam = new JLabel();
    lParam.setVerticalAlignment(SwingConstants.TOP);
    JScrollPane sp = new JScrollPane(lParam);
    sp.setBounds(new Rectangle(10, 10, 580, 430));
    sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    JButton cancel = new JButton("Закрыть");
    cancel.setBounds(new Rectangle(490, 447, 100, 20));
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dlgparamshow.dispose();
      }
    });
    dlgparamshow.add(cancel);
    // The label starts empty, so this only opens the HTML that the sections append to.
    lParam.setText(lParam.getText() + "<html>");
    String group = "";
    int firstGr = 1;
    try {
      int firstShop = 1;
      // firstShop opens the general table on the first row and tells the code after the loop
      // whether a table must be closed.
      rs = conn.QueryAsk("SELECT t1.title, t2.value FROM gd_supplier_addinfo_type as t1, gd_supplier_addinfo_global as t2 WHERE t1.id=t2.id_addinfo AND t2.id_supplier=" + pid + " AND t2.id_shop=(-1) AND t2.id_matrix=(-1) ORDER BY t2.id_addinfo");
      while (rs.next()) {
        if (firstShop == 1) {
          lParam.setText(lParam.getText() + "<div>Общие параметры</div><br/><table>");
          firstShop = 0;
        }
        lParam.setText(lParam.getText() + "<tr><td>" + rs.getString(1) + ":" + "</td><td>" + rs.getString(2) + "</td></tr>");
      }
      if (firstShop == 0) {
        lParam.setText(lParam.getText() + "</table><br/><br/>");
      }

      firstGr = 1;
      group = "";
      // Rows come ordered by group id, so all parameters of one group arrive together and one
      // header per group is enough.
      rs = conn.QueryAsk("SELECT t0.title, t1.title, t2.value FROM sd_group_ident AS t0, gd_supplier_addinfo_type as t1, gd_supplier_addinfo_global as t2 WHERE t1.id=t2.id_addinfo AND t2.id_supplier=" + pid + " AND t2.id_shop=(-1) AND t2.id_matrix!=(-1) AND t0.id=t2.id_matrix ORDER BY t0.id, t2.id_addinfo");
      while (rs.next()) {
        // A new header opens on the first row or when the group title changes, after closing the
        // previous table. Example: titles A, A, B give header A, two rows, close, header B, one
        // row.
        if (firstGr == 1 || !group.equals(rs.getString(1))) {
          if (firstGr == 0) {
            lParam.setText(lParam.getText() + "</table><br/><br/>");
          }
          lParam.setText(lParam.getText() + "<div>Для группы АЗС: " + rs.getString(1) + "</div><br/><table>");
          firstGr = 0;
        }
        lParam.setText(lParam.getText() + "<tr><td>" + rs.getString(2) + ":" + "</td><td>" + rs.getString(3) + "</td></tr>");
        group = rs.getString(1);
      }
      if (firstGr == 0) {
        lParam.setText(lParam.getText() + "</table><br/><br/>");
      }

      firstGr = 1;
      group = "";
      // Same grouping as the group section, keyed by station title and document number.
      rs = conn.QueryAsk("SELECT t0.title||' '||t0.doc_num , t1.title, t2.value FROM sd_ident AS t0, gd_supplier_addinfo_type as t1, gd_supplier_addinfo_global as t2 WHERE t1.id=t2.id_addinfo AND t2.id_supplier=" + pid + " AND t2.id_shop!=(-1) AND t2.id_matrix=(-1) AND t0.id=t2.id_shop ORDER BY t0.id, t2.id_addinfo");
      while (rs.next()) {
        if (firstGr == 1 || !group.equals(rs.getString(1))) {
          if (firstGr == 0) {
            lParam.setText(lParam.getText() + "</table><br/><br/>");
          }
          lParam.setText(lParam.getText() + "<div>Для АЗС: " + rs.getString(1) + "</div><br/><table>");
          firstGr = 0;
        }
        lParam.setText(lParam.getText() + "<tr><td>" + rs.getString(2) + ":" + "</td><td>" + rs.getString(3) + "</td></tr>");
        group = rs.getString(1);
      }
      if (firstGr == 0) {
        lParam.setText(lParam.getText() + "</table><br/><br/>");
      }
    } catch (SQLException se) {
      log.writeErr(se.getMessage());
    }
    // Closing the HTML after the catch keeps the label well formed even if a query failed midway.
    lParam.setText(lParam.getText() + "</html>");
    dlgparamshow.add(sp);
    dlgparamshow.setVisible(true);
  }

  /**
   * Edits contract conditions for one supplier. When gShopNum.hasNotLocal() is true it first asks
   * for a scope (all, chosen stations, or chosen groups when entry 79 is "2"), then shows an
   * editable table and saves only the rows that changed.
   */
  private void setParam(String pid, frmLogo mainform) {
    imasArray = "";
    ishopArray = "";
    if (gShopNum.hasNotLocal()) {
      ButtonGroup rbS = new ButtonGroup();
      JRadioButton rbAll = new JRadioButton("Все АЗС");
      JRadioButton rbChk = new JRadioButton("Выбранные АЗС");
      JRadioButton rbGrAll = new JRadioButton("Выбранные группы АЗС");
      rbS.add(rbAll);
      rbS.add(rbChk);
      rbS.add(rbGrAll);
      JPanel panel = new JPanel();
      // The group choice is added only when configuration entry 79 is "2"; otherwise the panel has
      // two rows.
      if (!mainform.localConf.bConf[79].equals("2"))
        panel.setLayout(new GridLayout(2, 1));
      else
        panel.setLayout(new GridLayout(3, 1));

      panel.add(rbAll);
      panel.add(rbChk);
      if (mainform.localConf.bConf[79].equals("2"))
        panel.add(rbGrAll);
      rbAll.setSelected(true);
      int choice = JOptionPane.showConfirmDialog(null, panel, "Изменение контрактных условий поставщика", JOptionPane.YES_NO_OPTION);
      // Any answer other than the first button, including closing the dialog, cancels the whole
      // edit.
      if (choice != JOptionPane.OK_OPTION) {
        return;
      } else {
        if (rbChk.isSelected()) {
          // A null from the chooser means it was cancelled, so the method returns without showing
          // the table.
          ishopArray = new frmShopNum(mainform, ww, false, false).Show(2);
          if (ishopArray == null) {
            return;
          }
        }
        if (rbGrAll.isSelected()) {
          imasArray = new frmShopNum(mainform, ww, true, false).ShowGroup2(2);
          if (imasArray == null) {
            return;
          }
        }
      }
    }
    // Columns are id, name, editable value, and a hidden control copy of the loaded value;
    // comparing the last two finds the edits.
    Object[] Columns = {"Идентификатор", "Наименование", "Значение", "Контрольное значение"};
    Object[][] Data = {};
    DefaultTableModel moder = new DefaultTableModel(Data, Columns) {

      @Override
      public boolean isCellEditable(final int row, final int col) {
        if (col == 2)
          return true;
        else
          return false;
      }
    };
    final JTable pTable = new JTable(moder);
    JScrollPane sp = new JScrollPane(pTable);
    JButton bOK = new JButton("Применить");

    // A zero width hides a column; only the first four entries are read, so the id and control
    // columns are hidden and the name and value columns show.
    final int[] pref = {0, 300, 150, 0, 10};
    final JDialog dlgparamshow = new JDialog(ww, "Список контрактных условий поставщика", Dialog.ModalityType.DOCUMENT_MODAL);
    dlgparamshow.setLayout(null);
    dlgparamshow.setSize(new Dimension(640, 480));
    dlgparamshow.setResizable(false);
    dlgparamshow.setLocation(ww.getX() + ww.getWidth() / 2 - dlgparamshow.getWidth() / 2, ww.getY() + ww.getHeight() / 2 - dlgparamshow.getHeight() / 2);

    final java.awt.Insets insB = new java.awt.Insets(1, 1, 1, 1);
    // FormLayout replaces the null layout: a 5 px margin, a growing table area, a 120 px button
    // column, and a 20 px button row under the table.
    dlgparamshow.setLayout(new FormLayout("5px,fill:1px:grow(1),5px,120px,5px", "5px,fill:1px:grow(1),5px,20px,5px"));
    bOK.setMargin(insB);

    dlgparamshow.add(sp, new CellConstraints(2, 2, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
    dlgparamshow.add(bOK, new CellConstraints(4, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

    for (int x = 0; x < 4; x++) {
      final TableColumn column0 = pTable.getColumnModel().getColumn(x);
      if (pref[x] == 0) {
        column0.setMaxWidth(0);
        column0.setMinWidth(0);
        column0.setPreferredWidth(0);
      } else {
        column0.setMaxWidth(Integer.MAX_VALUE);
        column0.setMinWidth(15);
        column0.setPreferredWidth(pref[x]);
      }
    }
    bOK.setEnabled(mainform.localConf.bMakeChange[6]);

    String sql = "";
// ID, TITLE, VALUE
    if (imasArray.length() == 0 && ishopArray.length() == 0) {
      // General scope: every parameter type is listed, with its value for this supplier where one
      // exists and '' otherwise, sorted by title.
      sql = "SELECT gd_supplier_addinfo_type.id, gd_supplier_addinfo_type.title," +
          "          CASE WHEN a.value IS NULL THEN '' ELSE a.value END " +
          "    FROM gd_supplier_addinfo_type LEFT JOIN " +
          "          (SELECT id_addinfo, value " +
          "             FROM gd_supplier_addinfo_global " +
          "            WHERE id_supplier = " + pid + " AND id_shop=(-1) AND id_matrix=(-1)) as a ON gd_supplier_addinfo_type.id=a.id_addinfo" +
          " ORDER BY gd_supplier_addinfo_type.title";
    } else if (ishopArray.length() > 0) {
      // Station scope: a value is shown only when every chosen station has a row for the parameter
      // (the row count equals the array length), and it is then the maximum. For example, with
      // three stations and the parameter set on two, the cell is empty.
      sql = "SELECT gd_supplier_addinfo_type.id, gd_supplier_addinfo_type.title," +
          "          CASE WHEN a.value IS NULL THEN '' ELSE a.value END " +
          "    FROM gd_supplier_addinfo_type LEFT JOIN " +
          "          (SELECT id_addinfo, CASE WHEN c=c2 THEN vl ELSE '' END as value " +
          "           FROM (SELECT id_addinfo, max(value) as vl, count(*) as c, " +
          "                  (select array_length("+ishopArray+",1)) as c2 " +
          "             FROM gd_supplier_addinfo_global " +
          "            WHERE id_supplier = " + pid + " AND id_shop IN (SELECT unnest(" + ishopArray + ")) AND id_shop!=(-1) AND id_matrix=(-1) GROUP BY id_addinfo) as a2 ) as a ON gd_supplier_addinfo_type.id=a.id_addinfo" +
          " ORDER BY gd_supplier_addinfo_type.title";
    } else {
      // Group scope works like the station scope, counting rows against the number of chosen
      // groups.
      sql = "SELECT gd_supplier_addinfo_type.id, gd_supplier_addinfo_type.title," +
          "          CASE WHEN a.value IS NULL THEN '' ELSE a.value END " +
          "    FROM gd_supplier_addinfo_type LEFT JOIN " +
          "          (SELECT id_addinfo, CASE WHEN c=c2 THEN vl ELSE '' END as value " +
          "           from (SELECT id_addinfo, max(value) as vl, count(*) as c, " +
          "                  (select array_length("+imasArray+",1)) as c2 " +
          "             FROM gd_supplier_addinfo_global " +
          "            WHERE id_supplier = " + pid + " AND id_matrix IN (SELECT unnest(" + imasArray + ")) AND id_shop=(-1) AND id_matrix!=(-1) GROUP BY id_addinfo) as a2) as a ON gd_supplier_addinfo_type.id=a.id_addinfo" +
          " ORDER BY gd_supplier_addinfo_type.title";
    }


    try {
      rs = conn.QueryAsk(sql);
      while (rs.next()) {
        // A null value becomes '' in both the value and the control column, so untouched empty
        // rows compare equal and are not sent.
        if (rs.getString(3) == null)
          moder.addRow(new Object[]{rs.getString(1), rs.getString(2), "", ""});
        else
          moder.addRow(new Object[]{rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(3)});
      }
    } catch (SQLException se) {
      log.writeErr(se.getMessage());
    }
    // Saves only rows whose value differs from the control copy. Ids form a plain list and values
    // a quoted list with doubled quotes; for example, parameter 5 set to x'y gives ids "5" and
    // values "'x''y'".
    bOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {//Выполнить процедуру
        // Stopping the editor first commits text still being typed; without it the last edited
        // cell would keep its old value.
        TableCellEditor cellEditor = pTable.getCellEditor();
        if (cellEditor != null)
          cellEditor.stopCellEditing();
        String iname = "";//ид параметров изменение
        String svalue = "";//значение параметров изменение
        for (int x = 0; x < pTable.getRowCount(); x++) {
          if (!pTable.getModel().getValueAt(x, 2).toString().equals(pTable.getModel().getValueAt(x, 3).toString())) {
            if (iname.length() > 0)
              iname += ",";
            if (svalue.length() > 0)
              svalue += ",";
            iname += pTable.getModel().getValueAt(x, 0).toString();
            svalue += "'" + pTable.getModel().getValueAt(x, 2).toString().replace("'", "''") + "'";
          }
        }


        // Unset scope arrays become the SQL word null so the function receives NULL for them.
        if (iname.length() > 0) {//если изменения были
          if (imasArray.length() == 0)
            imasArray = "null";
          if (ishopArray.length() == 0)
            ishopArray = "null";
          try {
            conn.ExecAsk("SELECT * FROM gf_do_sup_addinfo_change('" + pid + "',ARRAY[" + iname + "]::numeric[], ARRAY[" + svalue + "]::text[]," + ishopArray + "," + imasArray + ",'0')");

            String s = conn.getWarninig();
            if (s.length() == 0) {
              s = "Данные сохранены.";
            }
            JOptionPane.showMessageDialog(null, s, "", JOptionPane.PLAIN_MESSAGE);
            // Hiding the dialog returns control to setParam, whose setVisible(true) call was
            // blocking.
            dlgparamshow.setVisible(false);
          } catch (SQLException se) {
            JOptionPane.showMessageDialog(null, se.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
            log.writeErr(se.getMessage());
          }
        } else
          JOptionPane.showMessageDialog(null, "Отсутствуют данные для изменения.", "", JOptionPane.PLAIN_MESSAGE);
      }
    });

    dlgparamshow.setVisible(true);
  }

	/**
	 * Shows where the supplier is available: by default a single line saying it is open to all
	 * stations, replaced by group and station lists when gd_supplier_access has any rows.
	 */
	private void showAZS(String id)
	{
		JDialog dlgparamshow = new JDialog(ww, "Список АЗС поставщика",Dialog.ModalityType.DOCUMENT_MODAL);
		dlgparamshow.setLayout(null);
		dlgparamshow.setSize(new Dimension(600,500));
		dlgparamshow.setResizable(false);
		dlgparamshow.setLocation(ww.getX()+ww.getWidth()/2-dlgparamshow.getWidth()/2,ww.getY()+ww.getHeight()/2-dlgparamshow.getHeight()/2);
		JLabel dlgparamtitle = new JLabel();
		dlgparamtitle.setVerticalAlignment(SwingConstants.TOP);
		JScrollPane dlgparamscroll = new JScrollPane(dlgparamtitle);
		dlgparamscroll.setBounds(new Rectangle(10, 10, 580, 430));
		dlgparamscroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		dlgparamscroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		JButton btnClose = new JButton("Закрыть");
		btnClose.setBounds(new Rectangle(490, 447, 100, 20));
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dlgparamshow.dispose();
			}
		});
		dlgparamshow.add(btnClose);
		int i =1;
		// first makes the default text be dropped only once, by whichever section finds rows
		// first, so a station list can follow a group list in the same HTML.
		dlgparamtitle.setText(dlgparamtitle.getText()+"<html>Доступно всем АЗС.</html>");
		try {
			// the default text is replaced only once, by the first section found
			int first = 1;
			i =1;
			rs = conn.QueryAsk("SELECT t0.title FROM sd_group_ident AS t0, gd_supplier_access as t1 WHERE t1.id_supplier="+id+" AND t1.id_shop=(-1) AND t1.id_matrix!=(-1) AND t0.id=t1.id_matrix ORDER BY t0.id");
			while (rs.next()) {
				if(i==1)
				{
					if(first==1)dlgparamtitle.setText("<html>");
					dlgparamtitle.setText(dlgparamtitle.getText()+"<div>Для группы АЗС: </div><br/><table>");
					i = 0;
					first = 0;
				}
				dlgparamtitle.setText(dlgparamtitle.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");
			}
		
			if(i==0)dlgparamtitle.setText(dlgparamtitle.getText()+"</table><br/><br/>");
			
			i =1;
			rs = conn.QueryAsk("SELECT t0.title||' '||t0.doc_num FROM sd_ident AS t0, gd_supplier_access as t1 WHERE t1.id_supplier="+id+" AND t1.id_shop!=(-1) AND t1.id_matrix=(-1) AND t0.id=t1.id_shop ORDER BY t0.id");
			while (rs.next()) {
				if(i==1)
				{
					if(first==1)dlgparamtitle.setText("<html>");
					dlgparamtitle.setText(dlgparamtitle.getText()+"<div>Для АЗС: </div><br/><table>");
					i = 0;
					first = 0;
				}
				dlgparamtitle.setText(dlgparamtitle.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");
			}
			if(i==0)dlgparamtitle.setText(dlgparamtitle.getText()+"</table><br/><br/>");
		} catch (SQLException ex) {
			log.writeErr(ex.getMessage());
		}
		dlgparamtitle.setText(dlgparamtitle.getText()+"</html>");
		dlgparamshow.add(dlgparamscroll);
		dlgparamshow.setVisible(true);
	}
	
	/**
	 * Grants or revokes supplier access for stations or groups, applied to every selected
	 * supplier. With entry 79 "2" the user picks stations or groups; otherwise the station chooser
	 * opens directly.
	 */
	void setAZS(String id, frmLogo pfrmLogoInLocal)
	{
		imasArray = "";
		ishopArray = "";
		if(pfrmLogoInLocal.localConf.bConf[79].equals("2"))
		{
			ButtonGroup radioGroup = new ButtonGroup(); 
			JRadioButton btnShops = new JRadioButton("Выбранные АЗС");
			JRadioButton btnGroups = new JRadioButton("Выбранные группы АЗС");
			radioGroup.add(btnShops);
			radioGroup.add(btnGroups);

	        JPanel panel = new JPanel();
	        panel.setLayout(new GridLayout(2, 1));
	        panel.add(btnShops);
	        panel.add(btnGroups);
	        btnShops.setSelected(true);
	        // OK_OPTION is 0, the same value as YES_NO_OPTION, so the dialog shows Yes/No and Yes
	        // returns 0.
	        int result = JOptionPane.showConfirmDialog(null, panel,  
	                "Изменение АЗС поставщика", JOptionPane.OK_OPTION);

	        if (result != JOptionPane.OK_OPTION) 
	        {
	            return;
	        }
	        if (btnShops.isSelected()){
	        	ishopArray = new frmShopNum(pfrmLogoInLocal,ww,false, false).Show(2);
	        	if(ishopArray == null)return;
	        }
	        if (btnGroups.isSelected()){
	        	imasArray = new frmShopNum(pfrmLogoInLocal,ww,true, false).ShowGroup2(2);
	        	if(imasArray == null)return;
	        }
	      
		}else{
			// Without groups only stations can be chosen, so imasArray stays empty.
			ishopArray = new frmShopNum(pfrmLogoInLocal,ww,false, false).Show(2);
			if(ishopArray == null)return;
		}
		
		ButtonGroup radioGroup = new ButtonGroup(); 
		JRadioButton btnOn = new JRadioButton("Дать доступ");
		JRadioButton btnOff = new JRadioButton("Отменить доступ");
        radioGroup.add(btnOn);
        radioGroup.add(btnOff);

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(2, 1));
        panel.add(btnOn);
        panel.add(btnOff);
        btnOn.setSelected(true);
        int result = JOptionPane.showConfirmDialog(null, panel,  
                "Изменение АЗС поставщика", JOptionPane.OK_OPTION);
        // "1" grants and "0" revokes access; cancelling returns before any database call.
        String value="1";
        if (result == JOptionPane.OK_OPTION) 
        {
                if (btnOn.isSelected()) value="1";
                if (btnOff.isSelected()) value="0";
        }
        else 
        {
            return;
        }
        
		// Suppliers are processed from the last selected row to the first; an SQL error stops the
		// loop, and calls already made stay applied.
		int l = jTable.getSelectedRowCount();

	// An empty array text becomes the SQL word null so the unused scope is passed as NULL.
	if(imasArray.length() == 0)imasArray = "null";
	if(ishopArray.length() == 0)ishopArray = "null";
	String resw = "";
	while (l > 0)
	{
		try {
			l--;
			// jTable.getSelectedRows() holds view indexes, so each one is converted before the
			// supplier id is read from the model.
			conn.ExecAsk("SELECT * FROM gf_do_sup_access_change('"+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRows()[l]), 0).toString()+"', '"+value+"' ,"+ishopArray+","+imasArray+",'0')");
			resw = conn.getWarninig(); 
		} catch (SQLException ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage(),"", JOptionPane.PLAIN_MESSAGE);
			log.writeOp(ex.getMessage());
			return;
		}
	    
	    
	}
	if(resw.length() == 0)resw = "Данные сохранены.";
	JOptionPane.showMessageDialog(null, resw,"", JOptionPane.PLAIN_MESSAGE);
	// The message shows only the last call's warning. The refresh updates the highlight flag,
	// which depends on whether access rows exist.
	refresh();
		
	}
	
	/**
	 * Rebuilds filter, the menu titles and curpos from the selected filter item, then reloads
	 * unless the constructor is still running. Setting a radio item with setSelected does not fire
	 * its action listener, so restoring the previous item does not re-enter this method.
	 */
	private void radiofn()
	{
		// The three plain filters reset the station and group item titles, which may still name an
		// earlier choice.
		if( fileMenu311.isSelected()){
			filter = "";
			fileMenu314.setText("Активные для АЗС");
			fileMenu315.setText("Активные для группы АЗС");
			fileMenu3.setText("Фильтр (Выбрано: Все поставщики)");
			curpos = 1;
	    }
		else if( fileMenu312.isSelected()){
			// showing_o is the active flag returned by gf_get_sup_list.
			filter = " AND showing_o=true ";
			fileMenu314.setText("Активные для АЗС");
			fileMenu315.setText("Активные для группы АЗС");
			fileMenu3.setText("Фильтр (Выбрано: Все активные поставщики)");
			curpos = 2;
	    }
		else if( fileMenu313.isSelected()){
			filter = " AND showing_o=false ";
			fileMenu314.setText("Активные для АЗС");
			fileMenu315.setText("Активные для группы АЗС");
			fileMenu3.setText("Фильтр (Выбрано: Все не активные поставщики)");
			curpos = 3;
		}
		else if( fileMenu314.isSelected()){
			// i is the station id used in the SQL fragment and g_name the text shown in the menu
			// titles.
			int i = 0;
			String g_name = "";
			// After loading, a chooser asks for one station; during loading the ini default
			// resolved in the constructor is used instead.
			if(!bloading)
			{
				frmShopNum shopNum = new frmShopNum(this.frmLogoInLocal,ww,false, false);
				i = shopNum.ShowOne(2);
				// −1 means the chooser was cancelled: the previously applied item is re-selected
				// by curpos, and the method returns with filter unchanged.
				if(i == -1)
				{
					if(curpos==1)fileMenu311.setSelected(true);
					if(curpos==2)fileMenu312.setSelected(true);
					if(curpos==3)fileMenu313.setSelected(true);
					if(curpos==5)fileMenu315.setSelected(true);
					return;
				}
				g_name = shopNum.getName();
			}
			else
			{
				i = (Integer.valueOf(setsupplierdefaultazs));
				g_name = setsupplierdefaultazs;
			}
			
			// Active suppliers with no access rows at all, or access through a group containing
			// the station, or direct access to the station.
			filter = " AND showing_o = true "+
					" AND (id_o NOT IN (SELECT DISTINCT id_supplier FROM gd_supplier_access) "+
					"OR "+
					"   id_o IN (SELECT DISTINCT id_supplier FROM gd_supplier_access, sd_group_ident_list WHERE sd_group_ident_list.id_group_ident=gd_supplier_access.id_matrix AND sd_group_ident_list.id_shop="+i+") "+
					"OR "+
					"   id_o IN (SELECT DISTINCT id_supplier FROM gd_supplier_access WHERE id_shop="+i+")) ";
			curpos=4;
			fileMenu3.setText("Фильтр (Выбрано: Активные для АЗС "+g_name+")");
			fileMenu314.setText("Активные для АЗС("+g_name+")");
			fileMenu315.setText("Активные для группы АЗС");

	    }
		else if( fileMenu315.isSelected()){
			// Same flow as the station filter, but the chooser is opened in group mode.
			int i = 0;
			String g_name = "";
			if(!bloading)
			{
				frmShopNum shopNum = new frmShopNum(this.frmLogoInLocal,ww,true, false);
				i = shopNum.ShowOne(2);
				if(i == -1)
				{
					if(curpos==1)fileMenu311.setSelected(true);
					if(curpos==2)fileMenu312.setSelected(true);
					if(curpos==3)fileMenu313.setSelected(true);
					if(curpos==4)fileMenu314.setSelected(true);
					return;
				}
				g_name = shopNum.getName();
			}
			else
			{
				// The group id comes from the resolved default, while the title shows the raw ini
				// value.
				i = Integer.valueOf(setsupplierdefaultgroup);
				g_name = supplierdefaultgroup;
			}
		
			// Active suppliers with no access rows, or with an access row for this group.
			filter = " AND showing_o = true "+
					" AND (id_o NOT IN (SELECT DISTINCT id_supplier FROM gd_supplier_access) "+
					"OR "+
					"   id_o IN (SELECT DISTINCT id_supplier FROM gd_supplier_access WHERE id_matrix="+i+")) ";
			curpos=5;
			fileMenu3.setText("Фильтр (Выбрано: Активные для группы АЗС "+g_name+")");
			fileMenu314.setText("Активные для АЗС");
			fileMenu315.setText("Активные для группы АЗС("+g_name+")");

	    }
		// Skipped during loading so the constructor's own refresh is the only load.
		if(!bloading)refresh();
	}  
	
	/**
	 * Lists the supplier's goods as HTML in three sections: general goods (price rows with typ 0
	 * and value 1 for all stations, plus gd_supplier_list), goods per group, and goods per
	 * station.
	 */
	private void showAZSListOld(String id21)
	{
		JDialog dlgparamshow = new JDialog(ww, "Список товаров поставщика",Dialog.ModalityType.DOCUMENT_MODAL);
		dlgparamshow.setLayout(null);
		dlgparamshow.setSize(new Dimension(600,500));
		dlgparamshow.setResizable(false);
		dlgparamshow.setLocation(ww.getX()+ww.getWidth()/2-dlgparamshow.getWidth()/2,ww.getY()+ww.getHeight()/2-dlgparamshow.getHeight()/2);
		JLabel dlgparamtitle = new JLabel();
		dlgparamtitle.setVerticalAlignment(SwingConstants.TOP);
		JScrollPane dlgparamscroll = new JScrollPane(dlgparamtitle);
		dlgparamscroll.setBounds(new Rectangle(10, 10, 580, 430));
		dlgparamscroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		dlgparamscroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		JButton btnClose = new JButton("Закрыть");
		btnClose.setBounds(new Rectangle(490, 447, 100, 20));
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dlgparamshow.dispose();
			}
		});
		dlgparamshow.add(btnClose);
		dlgparamtitle.setText(dlgparamtitle.getText()+"<html>");
		int i = 1;
		try {
			// The UNION removes duplicates, so a good that is both listed and priced appears once,
			// ordered by id.
			rs = conn.QueryAsk("SELECT DISTINCT id, title FROM (SELECT t2.id, t2.title FROM gd_supplier_price_global as t1, gd_list as t2 WHERE t1.id_list=t2.id AND t1.id_supplier="+id21+" AND t1.id_shop=(-1) AND t1.id_matrix=(-1) AND typ=0 AND value=1 "+
					" UNION "+
					" SELECT gd_list.id, gd_list.title FROM gd_supplier_list, gd_list WHERE id_supplier="+id21+" AND id_list=gd_list.id) as t ORDER BY id");
			while (rs.next()) 
			{
				if(i==1)
				{
					dlgparamtitle.setText(dlgparamtitle.getText()+"<div>Общие товары</div><br/><table>");
					i = 0;
				}
				dlgparamtitle.setText(dlgparamtitle.getText()+"<tr><td>"+rs.getString(1)+":</td><td>"+rs.getString(2)+"</td></tr>");
			}
			
			//Товары только для группы АЗС
			if(i==0)dlgparamtitle.setText(dlgparamtitle.getText()+"</table><br/><br/>");
			
			i = 1;
			String groupname = "";
			// Rows are ordered by group id, then good id, and a header is emitted whenever the
			// group title changes.
			rs = conn.QueryAsk("SELECT t0.title, t2.id, t2.title FROM sd_group_ident AS t0, gd_supplier_price_global as t1, gd_list as t2 WHERE t1.id_list=t2.id AND t1.id_supplier="+id21+" AND t1.id_shop=(-1) AND t1.id_matrix!=(-1) AND t0.id=t1.id_matrix AND typ=0 AND value=1 ORDER BY t0.id, t2.id");
			while (rs.next()) {
				if(i==1 || !groupname.equals(rs.getString(1)))
				{
					if(i==0)dlgparamtitle.setText(dlgparamtitle.getText()+"</table><br/><br/>");
					dlgparamtitle.setText(dlgparamtitle.getText()+"<div>Для группы АЗС: "+rs.getString(1)+"</div><br/><table>");
					i = 0;
				}
				dlgparamtitle.setText(dlgparamtitle.getText()+"<tr><td>"+rs.getString(2)+":</td><td>"+rs.getString(3)+"</td></tr>");
				groupname = rs.getString(1);
			}
		
			//Товары только для АЗС
			if(i==0)dlgparamtitle.setText(dlgparamtitle.getText()+"</table><br/><br/>");
			i = 1;
			String groupname2 = "";
			// Station section, keyed by title plus document number, with the same header logic.
			rs = conn.QueryAsk("SELECT t0.title||' '||t0.doc_num , t2.id, t2.title FROM sd_ident AS t0, gd_supplier_price_global as t1, gd_list as t2 WHERE t1.id_list=t2.id AND t1.id_supplier="+id21+" AND t1.id_shop!=(-1) AND t1.id_matrix=(-1) AND t0.id=t1.id_shop AND typ=0 AND value=1 ORDER BY t0.id, t2.id");
			while (rs.next()) {
				if(i==1 || !groupname2.equals(rs.getString(1)))
				{
					if(i==0)dlgparamtitle.setText(dlgparamtitle.getText()+"</table><br/><br/>");
					dlgparamtitle.setText(dlgparamtitle.getText()+"<div>Для АЗС: "+rs.getString(1)+"</div><br/><table>");
					i = 0;
				}
				dlgparamtitle.setText(dlgparamtitle.getText()+"<tr><td>"+rs.getString(2)+":</td><td>"+rs.getString(3)+"</td></tr>");
				groupname2 = rs.getString(1);
			}
			if(i==0)dlgparamtitle.setText(dlgparamtitle.getText()+"</table><br/><br/>");
		} catch (SQLException ex) {
			log.writeErr(ex.getMessage());
		}
		dlgparamtitle.setText(dlgparamtitle.getText()+"</html>");
		dlgparamshow.add(dlgparamscroll);
		dlgparamshow.setVisible(true);
	}

    /**
     * Two-pane dialog: the left table lists the scopes (general, each group, each station) with
     * the supplier's status in each, and the right table shows the goods and prices for the
     * selected scope, with search and export.
     */
    private void showAZSList(String idSup){
        JDialog dlgparamshow=new JDialog(ww, "Список товаров поставщика", Dialog.ModalityType.DOCUMENT_MODAL);
        dlgparamshow.setLayout(null);
        dlgparamshow.setSize(new Dimension(900, 530));

        dlgparamshow.setResizable(false);
        dlgparamshow.setLocation(ww.getX()+(ww.getWidth()/2)-(dlgparamshow.getWidth()/2),ww.getY()+(ww.getHeight()/2)-(dlgparamshow.getHeight()/2));

        // лево- список объектов показа

        String[] columnNamesA = {"*","Тип точки","typ","id","Статус"};
        // Columns: an empty marker cell, the scope label, and hidden typ (0 general, 1 group, 2
        // station), id and status used by the renderer and the reload.
        Object data2[][] = {};
        DefaultTableModel modelA = new DefaultTableModel(data2, columnNamesA) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        final JTable jTableA= new JTable(modelA);
        JScrollPane scrollPanelA = new JScrollPane(jTableA);
        scrollPanelA.setBounds(new Rectangle(10, 10, 300,490));
        scrollPanelA.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPanelA.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jTableA.setRowSelectionAllowed(true);
        jTableA.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The marker column is 1 px, the label takes the remaining width, and zero entries hide
        // the service columns.
        int columnW[] = {1,1200,0,0,0};

        for (int i = 0; i<jTableA.getColumnCount();i++)  {
            column = jTableA.getColumnModel().getColumn(i);
            if (columnW[i]!=0)
                column.setPreferredWidth(columnW[i]);
            else{
                column.setMaxWidth(0);
                column.setMinWidth(0);
                column.setPreferredWidth(0);
            }
        }

        // The status renderer is installed only on the two visible columns; hidden columns are
        // never painted.
        jTableA.getColumnModel().getColumn(0).setCellRenderer(renderer);
        jTableA.getColumnModel().getColumn(1).setCellRenderer(renderer);

        try {

            // The general row is inactive when any access row exists, else it follows the
            // supplier's showing flag. A group or station row is false when the supplier is
            // inactive, follows showing when no access rows exist, and otherwise is true only if
            // that group or station has an access row. Only groups whose access array contains 2
            // and stations of type 2 that are not deleted are listed.
            rs = conn.QueryAsk("WITH s AS (SELECT showing FROM gd_supplier " +
                    "WHERE id="+idSup+"),  " +
                    "a AS (SELECT id_matrix, id_shop FROM gd_supplier_access " +
                        "WHERE id_supplier="+idSup+"),  " +
                    "t AS (SELECT 0 as sort, '' as n, 'Общие параметры' as t, 0 as typ, 0 as id, " +
                        "CASE WHEN l IS NOT NULL AND l.c>0 THEN false ELSE s.showing END as status " +
                        "FROM s LEFT JOIN (SELECT count(*) as c FROM a) as l " +
                        "ON 1=1  " +
                        "UNION   " +
                        "SELECT 1 as sort, title as n, 'Группа '||title   as t, 1 as typ, id AS id,   " +
                        "CASE WHEN s.showing=false THEN false " +
                        "WHEN (l.c IS NULL OR l.c=0) THEN s.showing " +
                        "ELSE t.id_matrix IS NOT NULL END as status  " +
                        "FROM sd_group_ident " +
                        "LEFT JOIN (SELECT id_matrix FROM a WHERE id_matrix>-1) as t " +
                        "ON sd_group_ident.id=t.id_matrix,   " +
                        "s LEFT JOIN (SELECT count(*) as c FROM a) as l " +
                        "ON 1=1  " +
                        "WHERE 2 IN (SELECT unnest(access))  " +
                        "UNION  " +
                        "SELECT 2 as sort, title||id::text AS n, doc_num||' '||title t, 2 as typ, id AS id,   CASE " +
                        "WHEN s.showing=false THEN false " +
                        "WHEN (l.c IS NULL OR l.c=0) THEN s.showing " +
                        "ELSE t.id_shop IS NOT NULL END as status  " +
                        "FROM sd_ident LEFT JOIN (SELECT id_shop FROM a WHERE id_shop>-1) as t " +
                        "ON sd_ident.id=t.id_shop,  " +
                        "s LEFT JOIN (SELECT count(*) as c FROM a) as l " +
                        "ON 1=1  WHERE id_shop_type=2 AND deleted=false)  " +
                    "SELECT t, typ, id, status FROM t ORDER BY sort, n");
            while (rs.next()) {
                // The leading '' fills the marker column; the query's four columns land in the
                // label, typ, id and status columns.
                modelA.addRow(new Object[]{"", rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)});
            }

        } catch (SQLException e){log.writeErr(e.getMessage());}


        // право- список товаров поставщика с ценой с НДС

        String[] columnNamesL = {"Артикул","Наименование","Цена с НДС","",""};
        Object data3[][] = {};
        // Columns are article, name and price, an empty column, and the upper-cased name; the last
        // two are hidden, and pricefilter searches the first and the last.
        DefaultTableModel modelL = new DefaultTableModel(data3, columnNamesL) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public Class<?> getColumnClass(int col) {
                switch (col) {
                    case 0:
                        return Long.class;
                    default:
                        return Object.class;
                }
            }
        };
        final JTable jTableL= new JTable(modelL);

        // Zero-width columns hide the blank and upper-cased name columns while keeping them
        // available to the filter.
        int columnWL[] = {70,250,50,0,0};
        // An explicit sorter is created so that pricefilter can install its row filter on it.
        final TableRowSorter<TableModel> sorterl = new TableRowSorter<TableModel>(modelL);
        jTableL.setRowSorter(sorterl);

        for (int i = 0; i<jTableL.getColumnCount();i++)  {
            column = jTableL.getColumnModel().getColumn(i);
            if (columnWL[i]!=0)
                column.setPreferredWidth(columnWL[i]);
            else{
                column.setMaxWidth(0);
                column.setMinWidth(0);
                column.setPreferredWidth(0);
            }
        }

        JScrollPane scrollPanelL = new JScrollPane(jTableL);
        scrollPanelL.setBounds(new Rectangle(320, 10, 570,430));
        scrollPanelL.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPanelL.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // кнопка закрыть

        JButton button=new JButton("Закрыть");
        button.setBounds(new Rectangle(790, 477,100,20));
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) {dlgparamshow.dispose();}
        });
        dlgparamshow.add(button);

        // создаем попапменю печати

        final JPopupMenu jpopuplistm = new JPopupMenu();
        JMenuItem mitemOpe = new JMenuItem("Открыть в Web");
        JMenuItem mitemPrint = new JMenuItem("Открыть в Excel");
        jpopuplistm.add(mitemOpe);
        jpopuplistm.add(mitemPrint);

        mitemOpe.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e)
            {
                // The report URL passes the selected scope's hidden typ and id plus the supplier,
                // so the export matches the right-hand table; a scope row must be selected.
                new myBrowser(frmLogoInLocal,"local/dict/supplier/report2.cgi?t="+jTableA.getModel().getValueAt(jTableA.getSelectedRow(),2).toString()+"&f2="+jTableA.getModel().getValueAt(jTableA.getSelectedRow(),3).toString()+"&sup="+idSup);
            }
        });

        mitemPrint.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e)
            {
                new myBrowser(frmLogoInLocal,"local/dict/supplier/excel2.cgi?t="+jTableA.getModel().getValueAt(jTableA.getSelectedRow(),2).toString()+"&f2="+jTableA.getModel().getValueAt(jTableA.getSelectedRow(),3).toString()+"&sup="+idSup);
            }
        });

        JButton buttonPrint=new JButton("Печать");
        buttonPrint.setBounds(new Rectangle(690, 477,100,20));
        buttonPrint.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                JButton b=(JButton)e.getSource();
                jpopuplistm.show(b,0,b.getHeight());
            }
        });
        dlgparamshow.add(buttonPrint);


        dlgparamshow.add(scrollPanelA);
        dlgparamshow.add(scrollPanelL);

        // строка и кнопка поиска

        final JLabel labl2 = new JLabel("Поиск:");
        labl2.setBounds(new Rectangle(320, 447, 50, 20));
        dlgparamshow.add(labl2);

        final JTextField tfind=new JTextField();
        tfind.setBounds(new Rectangle(370, 447,420,20));
        dlgparamshow.add(tfind);

        JButton buttonfind=new JButton("Поиск");
        buttonfind.setBounds(new Rectangle(790, 447,100,20));
        dlgparamshow.add(buttonfind);
        buttonfind.addActionListener(new ActionListener()
        {
            // Search filters the right table in place through its sorter; the database is not
            // queried again.
            public void actionPerformed(ActionEvent e) {pricefilter(tfind.getText(),sorterl);}
        });

        tfind.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {}
            public void keyReleased(KeyEvent e) {}
            public void keyPressed(KeyEvent e) {
                if(e.getKeyCode()==KeyEvent.VK_ENTER) {
                    pricefilter(tfind.getText(),sorterl);
                }
            }
        });

        // события выделения и прочее

        jTableA.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Each settled selection of a scope reloads the right table with that scope's typ
                // and id.
                if ((!e.getValueIsAdjusting())&&(jTableA.getSelectedRow()>-1)){
                    refresh_showAZSList(jTableL,jTableA.getModel().getValueAt(jTableA.getSelectedRow(),2).toString(),jTableA.getModel().getValueAt(jTableA.getSelectedRow(),3).toString(),idSup);}
            }
        });

        // Selecting the first row before showing fires the listener, so the general scope is
        // loaded when the dialog opens; the query yields that row whenever the supplier row
        // exists.
        jTableA.setRowSelectionInterval(0,0);

        dlgparamshow.setVisible(true);

    }

    /**
     * Fills the goods table for one scope: typ "0" general, "1" a group with id idm, "2" a station
     * with id idm. Only current rows (optime NULL) count, and when the scope has no goods a single
     * placeholder row "Не установлен товар." is shown.
     */
    private void refresh_showAZSList(JTable tbl, String typ, String idm, String idsup){
        tbl.clearSelection(); // сбрасываем выделение в списке

        while (tbl.getModel().getRowCount()>0) {
            ((DefaultTableModel)  tbl.getModel()).removeRow(0);
        }

        String query="";

        // General: goods are the typ 0/value 1 rows for all stations plus gd_supplier_list, and
        // the price is the matching typ 1 row rounded to 2 decimals, or '' when there is none.
        if (typ.equals("0")){
            // общие параметры
            query="WITH a AS (SELECT id_list, typ, value " +
                    "FROM gd_supplier_price_global " +
                    "WHERE id_supplier="+idsup+" AND id_shop=-1 AND id_matrix=-1 AND optime IS NULL " +
                        "UNION " +
                        "SELECT id_list, 0  , 1 " +
                    "FROM gd_supplier_list " +
                    "WHERE id_supplier="+idsup+"), " +

                        "    c AS (SELECT count(*) as cc FROM a WHERE typ=0 AND value=1), " +

                        "     m AS (SELECT gd_list.id, gd_list.title, " +
                                "CASE WHEN c2.value IS NULL " +
                                "THEN '' " +
                                "ELSE ROUND(c2.value,2)::text END as s " +
                    "FROM gd_list, c , a " +
                    "                 LEFT JOIN (SELECT id_list, value FROM a WHERE typ=1) as c2 ON a.id_list=c2.id_list " +
                    "WHERE c.cc!=0 AND gd_list.id=a.id_list AND a.typ=0 AND a.value=1)" +
                    "SELECT t, title, s, upper(title) FROM (SELECT id::text as t, title, s, id FROM m UNION SELECT '' as t,'Не установлен товар.' as title,'' as s,0 as id FROM c WHERE c.cc=0) AS y ORDER BY id"; }

        // Group: goods and prices from the general level and this group. row_number ordered by
        // id_matrix descending lets the group's price win. For example, a general price of 10 and
        // a group price of 12 show 12.
        if (typ.equals("1")){
                // группа
            query="WITH a1 AS " +
                        "(SELECT id_list " +
                            "FROM gd_supplier_price_global " +
                            "WHERE id_supplier="+idsup+" " +
                                "AND id_shop=-1 AND (id_matrix=-1 OR id_matrix="+idm+") " +
                                "AND optime IS NULL AND typ=0 AND value=1 " +
                 "              UNION " +
                 "              SELECT id_list " +
                    "FROM gd_supplier_list " +
                    "WHERE id_supplier="+idsup+"), " +
                 "       a2 AS " +
                        "(SELECT id_list, id_matrix, value, row_number() over (partition by id_list order by id_matrix desc) as rn " +
                            "FROM gd_supplier_price_global " +
                            "WHERE id_supplier="+idsup+" " +
                                "AND id_shop=-1 AND (id_matrix=-1 OR id_matrix="+idm+") " +
                                "AND optime IS NULL AND typ=1), " +
                     "       a3 AS " +
                        "(SELECT id_list, value FROM a2 WHERE rn=1), " +
                     "       c AS (SELECT count(*) as cc FROM a1), " +
                     "        m AS (SELECT gd_list.id, gd_list.title, " +
                        "CASE WHEN a3.value IS NULL " +
                        "THEN '' " +
                        "ELSE ROUND(a3.value,2)::text END as s " +
                    "FROM gd_list, c , a1 " +
                "                  LEFT JOIN a3 ON a1.id_list=a3.id_list " +
                "WHERE c.cc!=0 AND gd_list.id=a1.id_list)" +
                "SELECT t, title, s, upper(title) FROM (SELECT id::text as t, title, s, id FROM m UNION SELECT '' as t,'Не установлен товар.' as title,'' as s,0 as id FROM c WHERE c.cc=0) AS y ORDER BY id";
        }

        // Station: goods from general, the station's groups and the station itself. Prices are
        // ranked station (2) over group (1) over general (0), and only the top-ranked value is
        // shown.
        if (typ.equals("2")){
            // АЗС
            query="WITH a1 AS " +
                        "(SELECT id_list " +
                            "FROM gd_supplier_price_global " +
                            "WHERE id_supplier="+idsup+" " +
                                "AND optime IS NULL AND typ=0 AND value=1 AND ((id_shop=-1 AND id_matrix=-1) OR (id_shop=-1 AND id_matrix IN (SELECT id_group_ident FROM sd_group_ident_list WHERE id_shop="+idm+")) OR (id_shop="+idm+" AND id_matrix=-1)) " +
                 "              UNION " +
                 "              SELECT id_list " +
                    "FROM gd_supplier_list " +
                    "WHERE id_supplier="+idsup+"), " +
                    "       a22 AS " +
                        "((SELECT 0 as v, id_list, value " +
                            "FROM gd_supplier_price_global " +
                            "WHERE id_supplier="+idsup+" " +
                                "AND id_shop=-1 AND id_matrix=-1 " +
                                "AND optime IS NULL AND typ=1 " +
                 "   UNION " +
                 "   SELECT 1 as v, id_list, value " +
                            "FROM gd_supplier_price_global " +
                            "WHERE id_supplier="+idsup+" " +
                                "AND id_shop=-1 AND id_matrix IN (SELECT id_group_ident FROM sd_group_ident_list WHERE id_shop="+idm+") " +
                                "AND optime IS NULL AND typ=1 " +
                 "   UNION " +
                 "   SELECT 2 as v, id_list, value " +
                            "FROM gd_supplier_price_global " +
                            "WHERE id_supplier="+idsup+" " +
                                "AND id_shop="+idm+" AND id_matrix=-1 " +
                                "AND optime IS NULL AND typ=1 )), " +
                "       a2 AS " +
                        "(SELECT id_list, value, row_number() over (partition by id_list order by v desc) as rn " +
                "FROM a22), " +
                "       a3 AS " +
                        "(SELECT id_list, value FROM a2 WHERE rn=1), " +
                 "       c AS (SELECT count(*) as cc FROM a1), " +
                 "        m AS (SELECT gd_list.id, gd_list.title, " +
                        "CASE WHEN a3.value IS NULL " +
                        "THEN '' " +
                        "ELSE ROUND(a3.value,2)::text END as s " +
                    "FROM gd_list, c , a1 " +
                "                  LEFT JOIN a3 ON a1.id_list=a3.id_list " +
                "WHERE c.cc!=0 AND gd_list.id=a1.id_list)" +
                "SELECT t, title, s, upper(title) FROM (SELECT id::text as t, title, s, id FROM m UNION SELECT '' as t,'Не установлен товар.' as title,'' as s,0 as id FROM c WHERE c.cc=0) AS y ORDER BY id";
        }

        try {
            rs = conn.QueryAsk(query);
            // The fourth cell stays empty and the fifth gets the upper-cased name used by
            // pricefilter.
            while (rs.next()) {
                ((DefaultTableModel)tbl.getModel()).addRow(new Object[]{rs.getString(1),rs.getString(2),rs.getString(3),"",rs.getString(4)});
            }
        }catch (SQLException e){log.writeErr(e.getMessage());}
    }

    /**
     * Edits the supplier's goods list through myChooseList for the chosen scope, then sends the
     * additions and removals to gf_do_sup_price_change for every selected supplier.
     */
    private void setAZSList(String s, frmLogo mylogo){
        // Typed NULL arrays make array_upper(...) IS NULL true in the query below, which selects
        // the all-stations level.
        imasArray="null::integer[]";
        ishopArray="null::integer[]";
        // Without hasNotLocal() no scope is asked and both arrays stay NULL, so the change applies
        // at the all-stations level.
        if (gShopNum.hasNotLocal()){
            // радиокнопки

            ButtonGroup bgr = new ButtonGroup();
            JRadioButton bB1 = new JRadioButton("Все АЗС");
            JRadioButton bB2 = new JRadioButton("Выбранные АЗС");

            JRadioButton bB3 = new JRadioButton("Выбранные группы АЗС");
            bgr.add(bB1);bgr.add(bB2);bgr.add(bB3);

            JPanel pan = new JPanel();
            if (!mylogo.localConf.bConf[79].equals("2")) pan.setLayout(new GridLayout(2,1)); else pan.setLayout(new GridLayout(3,1));

            pan.add(bB1);pan.add(bB2);if (mylogo.localConf.bConf[79].equals("2")) pan.add(bB3);
            bB1.setSelected(true);

            // 0 is the Yes answer; anything else, including closing the dialog, cancels.
            if (JOptionPane.showConfirmDialog(null,pan
                    ,"Изменение товара поставщика",JOptionPane.YES_NO_OPTION)!=0){return;}
            else {
                if (bB2.isSelected()){
                    // выбрать АЗС
                    ishopArray =new frmShopNum(mylogo,ww,false,false).Show(2);
                    if (this.ishopArray ==null){return;}
                }

                if (bB3.isSelected()){
                    // выбрать группы АЗС
                    imasArray  =new frmShopNum(mylogo,ww,true,false ).ShowGroup2(2);
                    if (this.imasArray ==null){return;}
                }
            }
        }
        // получаем состав

        myChooseList cl = new myChooseList(mylogo, frmMainLocal, mylogo.localConf.bMakeChange[6]);

        // The current list is preloaded only for a single supplier. A station or group part
        // matches only when exactly one id was chosen (array_upper = 1); with several, that part
        // matches nothing. gd_supplier_list rows join only at the all-stations level.
        if (jTable.getSelectedRowCount()==1){
            cl.getlist("SELECT DISTINCT id_list FROM (SELECT id_list FROM gd_supplier_price_global WHERE id_supplier="+s+" AND typ=0 AND value=1 AND " +
                    "(((id_shop = -1) AND array_upper("+ ishopArray +",1) IS NULL) OR " +
                     "(id_shop IN (SELECT unnest("+ ishopArray +") where array_upper("+ ishopArray +",1) = 1))) AND " +
                    "(((id_matrix = -1) AND array_upper("+ imasArray +",1) IS NULL) OR " +
                     "(id_matrix IN (SELECT unnest("+ imasArray +") where array_upper("+ imasArray +",1) = 1))) " +
                 "UNION " +
                "SELECT id_list FROM gd_supplier_list WHERE (array_upper("+ ishopArray +",1) IS NULL) AND (array_upper("+ imasArray +",1) IS NULL) AND id_supplier="+s+") as t");
        }
            else
                cl.getlist("");

        // The six lists come back as SQL text; each add list is concatenated with its delete list
        // using || in the call.
        String q1 = cl.getaddlist();
        String q2 = cl.getdellist();
        String q3 = cl.getaddlistparam();
        String q4 = cl.getdellistparam();
        String q5 = cl.getaddlistval();
        String q6 = cl.getdellistval();
        String msg;

        // Returns before any database call when q1 is the "" literal, compared here with ==.
        if (q1=="") {
            // изменений нет
            return;
        }

        msg = "";
        // Suppliers are processed from the last selected row to the first; the first SQL error
        // stops the loop and reports it, leaving earlier suppliers changed.
        int c = jTable.getSelectedRowCount();
        while (c > 0) {
            try {
                c--;
                conn.ExecAsk("SELECT * " +
                        "FROM gf_do_sup_price_change('" + model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRows()[c]), 0).toString() + "', " +
                        "" + ishopArray + ", " +
                        "" + this.imasArray + ", " +
                        "" + q1 + "||" + q2 + ", " +
                        "" + q3 + "||" + q4 + ", " +
                        "" + q5 + "||" + q6 + ",null, false, false);");
                // Only the last supplier's warning is kept for the final message.
                msg = conn.getWarninig();
            } catch (SQLException e) {
                JOptionPane.showMessageDialog(null, e.getMessage(), "", JOptionPane.PLAIN_MESSAGE);
                log.writeOp(e.getMessage());
                return;
            }
        }
        if (msg.length()==0) {
            msg="Информация успешно изменена.";
        }
        JOptionPane.showMessageDialog(null,msg,"", JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Shows current purchase prices (typ 1, optime NULL), rounded to 2 decimals, as HTML in three
     * sections: all stations, per group, and per station.
     */
    void showAZSListPrice(String idSup)
    {
        final JDialog dlgparamshow = new JDialog(ww, "Список цен товаров поставщика", Dialog.ModalityType.DOCUMENT_MODAL);
        dlgparamshow.setLayout(null);
        dlgparamshow.setSize(new Dimension(600, 500));
        dlgparamshow.setResizable(false);
        dlgparamshow.setLocation(ww.getX()+(ww.getWidth()/2)-(dlgparamshow.getWidth()/2),ww.getY()+(ww.getHeight()/2)-(dlgparamshow.getHeight()/2));

        JLabel label = new JLabel();
        label.setVerticalAlignment(SwingConstants.TOP);
        JScrollPane pp = new JScrollPane(label);
        pp.setBounds(new Rectangle(10, 10, 580, 430));
        pp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        JButton btncls = new JButton("Закрыть");
        btncls.setBounds(new Rectangle(490, 447, 100, 20));
        btncls.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e)
                {dlgparamshow.dispose();}
        });
        dlgparamshow.add(btncls);
        // fss is declared but never read; fs and idid drive the section headers.
        label.setText(label.getText()+"<html>");
        int fss=1;
        String idid="";
        try{
          // fs: 1 - no section opened yet, 0 - a table is open
          int fs=1;
          // General prices are listed as id, name=, price, ordered by good id.
          rs=conn.QueryAsk("SELECT t2.id, t2.title, Round(t1.value,2) FROM gd_supplier_price_global as t1,"+
                                   " gd_list as t2 WHERE t1.id_list=t2.id AND t1.id_supplier="+idSup+
                                   " AND t1.id_shop=(-1) AND t1.id_matrix=(-1) AND typ=1 and optime is null ORDER BY t2.id");
          while(rs.next()){
            if (fs==1)
            {
               label.setText(label.getText()+"<div>Общие цены товаров</div><br/><table>");
               fs=0;
            }
            label.setText(label.getText()+"<tr><td>"+rs.getString(1)+":</td><td>"+rs.getString(2)+"=</td><td>"+rs.getString(3)+"</td></tr>");
          }
          if (fs==0)
          {
            label.setText(label.getText()+"</table><br/><br/>");
          }

          fs=1;
          idid="";
          // Group prices, ordered by group then good, so one header per group suffices.
          rs=conn.QueryAsk("SELECT t0.title, t2.id, t2.title, Round(t1.value,2) FROM sd_group_ident AS t0, gd_supplier_price_global as t1,"+
                                   " gd_list as t2 WHERE t1.id_list=t2.id AND t1.id_supplier="+idSup+
                                   " AND t1.id_shop=(-1) AND t1.id_matrix!=(-1) AND t0.id=t1.id_matrix AND typ=1 and optime is null ORDER BY t0.id, t2.id");
          while(rs.next()){
            // A header opens unless a table is already open for the same key. Example: groups A,
            // A, B give header A, two rows, close, header B.
            if (!(fs==0 && idid.equals(rs.getString(1))))
            {
               if (fs==0) label.setText(label.getText()+"</table><br/><br/>");
               fs=0;
               label.setText(label.getText()+"<div>Для группы АЗС: "+rs.getString(1)+"</div><br/><table>");
            }
            label.setText(label.getText()+"<tr><td>"+rs.getString(2)+":</td><td>"+rs.getString(3)+"=</td><td>"+rs.getString(4)+"</td></tr>");
            idid=rs.getString(1);
          }
          if (fs==0)
          {
            label.setText(label.getText()+"</table><br/><br/>");
          }

          fs=1;
          idid="";
          // Station prices; these rows are written without the "=" after the name.
          rs=conn.QueryAsk("SELECT t0.title||' '||t0.doc_num , t2.id, t2.title, Round(t1.value,2) FROM "+
                                   "sd_ident AS t0, gd_supplier_price_global as t1,"+
                                   " gd_list as t2 WHERE t1.id_list=t2.id AND t1.id_supplier="+idSup+
                                   " AND t1.id_shop!=(-1) AND t1.id_matrix=(-1) AND t0.id=t1.id_shop AND typ=1 and optime is null ORDER BY t0.id, t2.id");
          while(rs.next()){
            if (!(fs==0 && idid.equals(rs.getString(1))))
            {
               if (fs==0) label.setText(label.getText()+"</table><br/><br/>");
               fs=0;
               label.setText(label.getText()+"<div>Для АЗС: "+rs.getString(1)+"</div><br/><table>");
            }
            label.setText(label.getText()+"<tr><td>"+rs.getString(2)+":</td><td>"+rs.getString(3)+"</td><td>"+rs.getString(4)+"</td></tr>");
            idid=rs.getString(1);
          }
          if (fs==0)
          {
            label.setText(label.getText()+"</table><br/><br/>");
          }

         }catch(SQLException ex){
            log.writeErr(ex.getMessage());
         }
        label.setText(label.getText()+"</html>");
        dlgparamshow.add(pp);
        dlgparamshow.setVisible(true);
    }

    //Получить список товара у поставщика
    private void showAllList(final String idSup)
    {
        // Lists every good the supplier currently has in its typ 0/value 1 rows at any scope, and
        // lets selected goods be removed.
        final JDialog dlgparamshow = new JDialog(ww, "Полный список товара поставщика", Dialog.ModalityType.DOCUMENT_MODAL);
        dlgparamshow.setLayout(null);
        dlgparamshow.setSize(new Dimension(600, 500));
        dlgparamshow.setResizable(false);
        dlgparamshow.setLocation(ww.getX()+(ww.getWidth()/2)-(dlgparamshow.getWidth()/2),ww.getY()+(ww.getHeight()/2)-(dlgparamshow.getHeight()/2));
        String[] columnNameslocal = {"Артикул","Наименование"};

        Object[][] dataslocal = {};
        final DefaultTableModel modellocal = new DefaultTableModel(dataslocal, columnNameslocal){
          public boolean isCellEditable(int row, int col) { return false;}
        };
        final JTable Tablelocal = new JTable (modellocal);
        Object selObj = null;
        Tablelocal.getColumnModel().getColumn(0).setPreferredWidth(50);
        Tablelocal.getColumnModel().getColumn(1).setPreferredWidth(250);

        Tablelocal.setRowSelectionAllowed(true);
        Tablelocal.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        JScrollPane pptable = new JScrollPane(Tablelocal);
        pptable.setBounds(new Rectangle(10, 10, 580, 430));
        pptable.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pptable.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        JButton btndel = new JButton("Удалить");
        btndel.setBounds(new Rectangle(390, 447, 100, 20));
        btndel.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                  // Delete needs at least one selected row and a Yes answer.
                  if (Tablelocal.getSelectedRow()<0)
                  {
                     JOptionPane.showMessageDialog(null, "Не выбран товар для удаления из списка поставщика.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                     return;
                  }
                  // The table has no sorter, so selected view rows are model rows and can be read
                  // directly.
                  if (JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите удалить товар из списка поставщика?", "Подтверждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
                    try{
                     int lr=Tablelocal.getSelectedRowCount();
                     String mss="";
                     while(lr>0)
                     {
                       lr--;
                       // One Exec deletes every typ 0 row for the good and supplier, across all
                       // scopes and including future rows, and in the same call updates the
                       // supplier's num_modification.
                       conn.Exec("DELETE FROM gd_supplier_price_global WHERE id_supplier='"+idSup+
                                 "' AND id_list="+modellocal.getValueAt(Tablelocal.getSelectedRows()[lr], 0).toString()+" AND typ=0;"+
                                 "UPDATE gd_supplier SET num_modification=sf_get_cur_id_num('num_modification'::text) WHERE id="+idSup+";");
                       mss=conn.getWarninig();
                     }
                     if (mss.length()==0) mss="Товар успешно удален из списка поставщика.";
                     JOptionPane.showMessageDialog(null, mss, "", JOptionPane.PLAIN_MESSAGE);
                   }catch(SQLException ex){
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                      log.writeOp(ex.getMessage());
                   }
                   // The table is reloaded after success or error, so it shows what remains in the
                   // database.
                   refreshAllList(idSup, modellocal, Tablelocal);
                  }
        }});
        dlgparamshow.add(btndel);

        JButton btncls = new JButton("Закрыть");
        btncls.setBounds(new Rectangle(490, 447, 100, 20));
        btncls.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e)
                {dlgparamshow.dispose();}
        });
        dlgparamshow.add(btncls);

        // The first load happens before the dialog is shown, because setVisible(true) blocks on
        // the modal dialog.
        refreshAllList(idSup, modellocal, Tablelocal);
        dlgparamshow.add(pptable);
        dlgparamshow.setVisible(true);
    }

    //Обновить таблицу со всем товаром поставщика
    void refreshAllList(String idSup, DefaultTableModel modellocal, JTable Tablelocal)
    {
        // Clearing the selection before removing rows keeps the selection model from pointing at
        // deleted rows.
        Tablelocal.clearSelection();
        while(modellocal.getRowCount()>0)
        {
          modellocal.removeRow(0);
        }
        try{
          // DISTINCT because one good can have typ 0 rows at several stations or groups but is
          // listed once, ordered by id.
          rs=conn.QueryAsk("SELECT DISTINCT l.id, l.title FROM gd_list as l, gd_supplier_price_global as s WHERE "+
                           "s.id_supplier = "+idSup+" AND s.id_list=l.id AND s.typ=0 AND s.value=1 AND s.optime IS NULL ORDER BY l.id");
          while(rs.next()){
            modellocal.addRow(new Object[] {rs.getString(1),rs.getString(2)});
          }
        }catch(SQLException e){
           log.writeErr(e.getMessage());
        }
    }

    //Получить список будущих цен
    private void showAZSListPriceNext(final String idSup)
    {
        // Lists scheduled price entries (optime set) and lets the selected ones be deleted.
        final JDialog dlgparamshow = new JDialog(ww, "Список будущих цен товаров поставщика", Dialog.ModalityType.DOCUMENT_MODAL);
        dlgparamshow.setLayout(null);
        dlgparamshow.setSize(new Dimension(600, 500));
        dlgparamshow.setResizable(false);
        dlgparamshow.setLocation(ww.getX()+(ww.getWidth()/2)-(dlgparamshow.getWidth()/2),ww.getY()+(ww.getHeight()/2)-(dlgparamshow.getHeight()/2));
        // The visible columns are scope, article, kind, price and activation date; the last three
        // hold the raw keys needed to find the row again.
        String[] columnNameslocal = {"Точка.","Артикул","Тип","Цена","Дата активации","f1","f2","f3"};

        Object[][] dataslocal = {};
        final DefaultTableModel modellocal = new DefaultTableModel(dataslocal, columnNameslocal){
          public boolean isCellEditable(int row, int col) { return false;}
        };
        final JTable Tablelocal = new JTable (modellocal);
        Object selObj = null;
        Tablelocal.getColumnModel().getColumn(0).setPreferredWidth(200);
        Tablelocal.getColumnModel().getColumn(1).setPreferredWidth(150);
        Tablelocal.getColumnModel().getColumn(2).setPreferredWidth(200);
        Tablelocal.getColumnModel().getColumn(3).setPreferredWidth(150);
        Tablelocal.getColumnModel().getColumn(4).setPreferredWidth(320);
        // hidden service columns: id_shop, id_matrix, typ
        TableColumn tabCol = Tablelocal.getColumnModel().getColumn(5);
        tabCol.setMaxWidth(0);
        tabCol.setMinWidth(0);
        tabCol.setPreferredWidth(0);
        tabCol = Tablelocal.getColumnModel().getColumn(6);
        tabCol.setMaxWidth(0);
        tabCol.setMinWidth(0);
        tabCol.setPreferredWidth(0);
        tabCol = Tablelocal.getColumnModel().getColumn(7);
        tabCol.setMaxWidth(0);
        tabCol.setMinWidth(0);
        tabCol.setPreferredWidth(0);

        Tablelocal.setRowSelectionAllowed(true);
        // Single interval selection keeps deletion to one contiguous block of rows.
        Tablelocal.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        JScrollPane pptable = new JScrollPane(Tablelocal);
        pptable.setBounds(new Rectangle(10, 10, 580, 430));
        pptable.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pptable.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        JButton btndel = new JButton("Удалить");
        btndel.setBounds(new Rectangle(390, 447, 100, 20));
        btndel.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                  // Delete needs a selected row and a Yes answer, then reloads the table after
                  // success or error.
                  if (Tablelocal.getSelectedRow()<0)
                  {
                     JOptionPane.showMessageDialog(null, "Не выбрана строка для удаления из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                     return;
                  }
                  if (JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите удалить выбранную строку?", "Подтверждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
                    try{
                     int lr=Tablelocal.getSelectedRowCount();
                     String mss="";
                     while(lr>0)
                     {
                       lr--;
                       // Every condition comes from the shown row (article, kind, rounded price,
                       // shop, group), and the time is compared in the same 'DD-MM-YYYY HH24:MI'
                       // text format used to display it.
                       conn.Exec("DELETE FROM gd_supplier_price_global WHERE id_supplier='"+idSup+
                                 "' AND id_list="+modellocal.getValueAt(Tablelocal.getSelectedRows()[lr], 1).toString()+
                                 " AND typ="+modellocal.getValueAt(Tablelocal.getSelectedRows()[lr], 7).toString()+
                                 " AND value="+modellocal.getValueAt(Tablelocal.getSelectedRows()[lr], 3).toString()+
                                 " AND id_shop="+modellocal.getValueAt(Tablelocal.getSelectedRows()[lr], 5).toString()+
                                 " AND id_matrix="+modellocal.getValueAt(Tablelocal.getSelectedRows()[lr], 6).toString()+
                                 " AND TO_CHAR(optime,'DD-MM-YYYY HH24:MI')='"+modellocal.getValueAt(Tablelocal.getSelectedRows()[lr], 4).toString()+"';");
                       mss=conn.getWarninig();
                     }
                     if (mss.length()==0) mss="Карточка успешно удалена.";
                     JOptionPane.showMessageDialog(null, mss, "", JOptionPane.PLAIN_MESSAGE);
                   }catch(SQLException ex){
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                      log.writeOp(ex.getMessage());
                   }
                   // Reload after deletion so removed entries disappear and any failure leaves the
                   // table showing what is still stored.
                   refreshAZSListPriceNext(idSup, modellocal, Tablelocal);
                  }
        }});
        dlgparamshow.add(btndel);

        JButton btncls = new JButton("Закрыть");
        btncls.setBounds(new Rectangle(490, 447, 100, 20));
        btncls.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e)
                {dlgparamshow.dispose();}
        });
        dlgparamshow.add(btncls);

        refreshAZSListPriceNext(idSup, modellocal, Tablelocal);
        dlgparamshow.add(pptable);
        dlgparamshow.setVisible(true);
    }

    //Обновпть таблицу с будущими ценами
    void refreshAZSListPriceNext(String idSup, DefaultTableModel modellocal, JTable Tablelocal)
    {
        // Clears the selection first, then empties the model row by row before reloading.
        Tablelocal.clearSelection();
        while(modellocal.getRowCount()>0)
        {
          modellocal.removeRow(0);
        }
        try{
          // Scope text is 'Все АЗС' for shop and group −1, the station title and number for a
          // station, otherwise the group title. Kind is 'Установка' for typ 1, 'Наценка, руб' for
          // 2, else 'Наценка, %'. Rows are ordered by activation time.
          rs=conn.QueryAsk("SELECT CASE WHEN t0.id_shop= -1 AND t0.id_matrix= -1 THEN 'Все АЗС'"+
                           " WHEN t0.id_shop!= -1 THEN 'АЗС '||t1.title||' '||t1.doc_num"+
                           " ELSE t2.title END"+
                           ", id_list, CASE WHEN typ=1 THEN 'Установка'"+
                           " WHEN typ=2 THEN 'Наценка, руб'"+
                           " ELSE 'Наценка, %' END , Round(t0.value,2), TO_CHAR(optime,'DD-MM-YYYY HH24:MI'), id_shop, id_matrix, typ "+
                           "FROM gd_supplier_price_global as t0 "+
                           "LEFT JOIN sd_ident as t1 ON (t0.id_shop!= -1 AND t0.id_shop=t1.id) "+
                           "LEFT JOIN sd_group_ident as t2 ON (t0.id_matrix!= -1 AND t0.id_matrix=t2.id)"+
                           " WHERE t0.id_supplier="+idSup+" AND t0.typ IN (1,2,3) and t0.optime is not null ORDER BY t0.optime");
          while(rs.next()){
            modellocal.addRow(new Object[] {rs.getString(1),rs.getString(2),rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8)});
          }
        }catch(SQLException e){
           log.writeErr(e.getMessage());
        }
    }

	/**
	 * Edits purchase prices for the selected suppliers. It asks for a scope, loads the goods with
	 * their current prices into an editable table, and on apply sends changed rows as typ 1 price
	 * entries, effective now or from a chosen date.
	 */
	void setAZSListPrice(String item, frmLogo logo) {
    	
    	// Typed NULL arrays stand for the all-stations level and are also what the query choice
    	// below compares against.
    	imasArray = "null::integer[]";
    	ishopArray = "null::integer[]";
    	
    	if (gShopNum.hasNotLocal())
    	{
			ButtonGroup plpRG = new ButtonGroup();
			JRadioButton rs1 = new JRadioButton ("Все АЗС");
			JRadioButton rs2 = new JRadioButton ("Выбранные АЗС");
			JRadioButton rs3 = new JRadioButton ("Выбранные группы АЗС");

			plpRG.add(rs1);
			plpRG.add(rs2);
			plpRG.add(rs3);

			JPanel listparam = new JPanel();
			if (!logo.localConf.bConf[79].equals("2")) {
				listparam.setLayout(new GridLayout(2,1));
			} else {
				listparam.setLayout(new GridLayout(3,1));
			}
			listparam.add(rs1);
			listparam.add(rs2);
			if (logo.localConf.bConf[79].equals("2")) {
				listparam.add(rs3);
			}

			rs1.setSelected(true);
			
			// 0 is the Yes answer; any other answer ends the method.
			if (JOptionPane.showConfirmDialog(null, listparam, "Изменение цен поставщика", JOptionPane.YES_NO_OPTION) != 0) return;

			if (rs2.isSelected())
			{
				frmShopNum ff = new frmShopNum(logo, ww, false, false);
				ishopArray = ff.Show(2);
				if (ishopArray == null) return;
			}

			if (rs3.isSelected())
			{
				frmShopNum ff = new frmShopNum(logo, ww, true, false);
				imasArray = ff.ShowGroup2(2);
				if (imasArray == null) return;
			}
		}
    	
		// The third column title takes its currency from the money/val ini key, defaulting to руб.
		Object[] colhead = {"Артикул", "Наименование", "Закупочные цены с НДС, " + frmLogoInLocal.loadini.getProperty("money", "val","руб."), "Контрольное значение", "Большие наим."};
		
		Object[][] data = new Object[0][];

		// Only the price column is editable; the control column keeps the loaded price to detect
		// changes.
		DefaultTableModel modelt = new DefaultTableModel(data, colhead)
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				if (column == 2) return true;
				else return false;
			}
			
			@Override
			public Class<?>getColumnClass(int columnIndex)
			{
				switch (columnIndex)
				{
				case 0 :
					return Long.class;
				default:
					return Object.class;
				}
			}
		};
		final JTable tbl = new JTable(modelt);
		JScrollPane scrollPane = new JScrollPane(tbl);
	    JButton accs = new JButton("Применить");
	    JButton canc = new JButton("Отмена");
	    // The control and upper-cased name columns get zero width; the name column stays
	    // searchable through pricefilter.
	    int[] twidth = {70, 300, 150, 0, 0};

	    final JDialog dlgparamshow = new JDialog(ww, "Список цен товара поставщика", Dialog.ModalityType.DOCUMENT_MODAL);
		dlgparamshow.setLayout(null);
		dlgparamshow.setSize(new Dimension(640, 480));    
		dlgparamshow.setResizable(false);
		dlgparamshow.setLocation(
				ww.getX() + (int)(ww.getWidth() /2) - (int)(dlgparamshow.getWidth() /2),
				ww.getY() + (int)(ww.getHeight() /2) - (int)(dlgparamshow.getHeight() /2));

		// FormLayout: the table fills the top, the search field and button take the next row, and
		// Apply and Cancel take the 120 px columns of the bottom row.
		dlgparamshow.setLayout(new FormLayout(
				"5px," +
				"fill:1px:grow(1),5px," + 
				"120px,120px," +
				"5px",
				"5px," +
				"fill:1px:grow(1),5px," +
				"20px,5px," +
				"20px,5px"));
		
		accs.setMargin(new Insets(1,1,1,1));
		
		final JTextField tffind = new JTextField();
		JButton btnfind = new JButton("Поиск");
		
        // The sorter is what pricefilter filters; the column 0 class of Long makes articles sort
        // numerically.
        final TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(modelt);
        tbl.setRowSorter(sorter);
        
        btnfind.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				pricefilter(tffind.getText(), sorter);
			}
		});
        
        tffind.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent event) {
				
			}

			@Override
			public void keyReleased(KeyEvent event) {
				
			}
			
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					pricefilter(tffind.getText(), sorter);
			}
		});
		
		dlgparamshow.add(scrollPane,
				new CellConstraints(2, 2, 4, 1, CellConstraints.FILL, CellConstraints.FILL));
		dlgparamshow.add(tffind,
				new CellConstraints(2, 4, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
		dlgparamshow.add(btnfind,
				new CellConstraints(5, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		dlgparamshow.add(accs,
				new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		dlgparamshow.add(canc,
				new CellConstraints(5, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

		// columns with zero width are hidden
		for (int i=0;i<5;i++)
		{
			TableColumn column = tbl.getColumnModel().getColumn(i);
			if (twidth[i] == 0)
			{
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
			else
			{
				column.setMaxWidth(Integer.MAX_VALUE);
				column.setMinWidth(15);
				column.setPreferredWidth(twidth[i]);
			}
		}
		
		// Without the rights flag the table still opens, but Apply stays disabled.
		if (!logo.localConf.bMakeChange[6]) 
		{
			accs.setEnabled(false);
		}
		
		String listinfo = "";
		
		
		String SQL = "";
		
		// With several suppliers selected, the union of their goods is listed with NULL prices, so
		// every cell starts empty and any typed price counts as a change.
		if (jTable.getSelectedRowCount() > 1)
		{
			String imas = "";

			int nrow = jTable.getSelectedRowCount();
			while (nrow>0) 
			{
				nrow--;
				if (imas.length()>0) imas += ",";
				imas += model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRows()[nrow]),0).toString();
			}

			SQL = "SELECT gd_list.id, gd_list.title, null, upper(gd_list.title)      FROM gd_list, (SELECT DISTINCT id_list FROM gd_supplier_price_global      WHERE id_supplier IN (SELECT unnest(ARRAY[" + imas + "]))       AND typ=0 AND optime IS NULL) as a WHERE gd_list.id=a.id_list ORDER BY gd_list.id";

		}
		else if ((imasArray == "null::integer[]") && (ishopArray == "null::integer[]"))
		{
			// Entered when both arrays still hold the literal assigned at the start, compared by
			// reference: general goods with their all-stations price.
			SQL = "WITH a AS (SELECT id_list FROM gd_supplier_list WHERE id_supplier=" + item + "   UNION "
				+ "  SELECT id_list FROM gd_supplier_price_global WHERE id_supplier=" + item + " AND typ=0 AND id_shop= -1 AND id_matrix = -1 AND optime IS null), "
				+ " a2 AS (SELECT DISTINCT id_list FROM a),  a3 AS (SELECT id_list, value FROM gd_supplier_price_global WHERE id_supplier=" + item + " AND typ=1 AND optime IS null AND id_shop= -1 AND id_matrix = -1)  SELECT gd_list.id, gd_list.title, Round(a3.value,2), upper(gd_list.title) FROM gd_list, a2 LEFT JOIN  a3 ON a2.id_list=a3.id_list  WHERE gd_list.id=a2.id_list ORDER BY gd_list.id";
		}
		else if (ishopArray != "null::integer[]")
		{
			// Station scope: goods at general level or at any chosen station. Prices are loaded
			// only when exactly one station was chosen (array_upper = 1); otherwise the cells stay
			// empty.
			SQL = "WITH a AS (SELECT id_list FROM gd_supplier_list WHERE id_supplier=" + item + " "
				+ " UNION  SELECT id_list FROM gd_supplier_price_global WHERE id_supplier=" + item + " AND typ=0 AND id_shop= -1 AND id_matrix = -1 AND optime IS null "
				+ " UNION  SELECT id_list FROM gd_supplier_price_global WHERE id_supplier=" + item + " AND typ=0 AND id_shop IN (SELECT unnest(" + ishopArray + ")) AND optime IS null), "
				+ "a2 AS (SELECT DISTINCT id_list FROM a),  a3 AS (SELECT id_list, value FROM gd_supplier_price_global   WHERE id_supplier=" + item + " AND typ=1 AND optime IS null AND id_shop IN (SELECT unnest(" + ishopArray + ")) AND id_shop!= -1 AND array_upper(" + ishopArray + ",1)=1) "
				+ " SELECT gd_list.id, gd_list.title, Round(a3.value,2), upper(gd_list.title) FROM gd_list, a2 LEFT JOIN  a3 ON a2.id_list=a3.id_list WHERE gd_list.id=a2.id_list ORDER BY gd_list.id";
		}
		else
		{
			// Group scope mirrors the station scope, using id_matrix and the chosen groups.
			SQL = "WITH a AS (SELECT id_list FROM gd_supplier_list WHERE id_supplier=" + item + " "
					+ " UNION  SELECT id_list FROM gd_supplier_price_global WHERE id_supplier=" + item + " AND typ=0 AND id_shop= -1 AND id_matrix = -1 AND optime IS null "
					+ " UNION  SELECT id_list FROM gd_supplier_price_global WHERE id_supplier=" + item + " AND typ=0 AND id_matrix IN (SELECT unnest(" + imasArray + ")) AND optime IS null), "
					+ "a2 AS (SELECT DISTINCT id_list FROM a),  a3 AS (SELECT id_list, value FROM gd_supplier_price_global   WHERE id_supplier=" + item + " AND typ=1 AND optime IS null AND id_matrix IN (SELECT unnest(" + imasArray + ")) AND id_matrix!= -1 AND array_upper(" + imasArray + ",1)=1) "
					+ " SELECT gd_list.id, gd_list.title, Round(a3.value,2), upper(gd_list.title) FROM gd_list, a2 LEFT JOIN  a3 ON a2.id_list=a3.id_list WHERE gd_list.id=a2.id_list ORDER BY gd_list.id";
		}
		// nsize counts loaded goods; zero means nothing to price.
		int nsize = 0;
	    try
	    {
	    	rs = conn.QueryAsk(SQL);
	    	while (rs.next())
	    	{
	    		// A NULL price becomes '' in both the value and the control column, so untouched
	    		// rows are not sent.
	    		if (rs.getString(3) == null)
	    			modelt.addRow(new Object[]{rs.getString(1), rs.getString(2), "", "", rs.getString(4)});
	    		else
	    			modelt.addRow(new Object[]{rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(3), rs.getString(4)});
	    		nsize++;
	    	}
	    } catch (SQLException e) {log.writeErr(e.getMessage());}
	    // With no goods the method returns before the dialog is shown.
	    if (nsize == 0)
	    {
	    	JOptionPane.showMessageDialog(null, "Не указан товар поставщика.", "", JOptionPane.PLAIN_MESSAGE);
			return;
	    }
	    
	    // Apply collects the changed rows, checks the numbers, asks for the effective date, and
	    // calls gf_do_sup_price_change once per selected supplier.
	    accs.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				
			    // Committing the open editor first keeps the last typed price from being lost.
			    TableCellEditor cellEditor = tbl.getCellEditor();
			    if (cellEditor != null) 
			    {
			         cellEditor.stopCellEditing();
			    }
			    
				// Three parallel comma lists: good ids, kinds, and prices.
				String imas = "", ival = "", irnd = "";
				String newdate = "null";
				
				// only rows whose price differs from the loaded control value are sent
				for (int i=0;i<modelt.getRowCount();i++)
				{
					if (!tbl.getModel().getValueAt(i,2).toString().equals(tbl.getModel().getValueAt(i,3).toString()))
					{
						if (imas.length()>0) imas += ",";
						if (ival.length()>0) ival += ",";
						if (irnd.length()>0) irnd += ",";
						
						imas += tbl.getModel().getValueAt(i,0).toString();
						// Every changed row is sent as kind 1, the kind listed as 'Установка' by
						// the future-price view.
						ival += "1";

						// A cleared cell is sent as null for that good.
						if (tbl.getModel().getValueAt(i,2).toString().length() == 0)
						{
							irnd += "null";
						}
						else
						{
							// The first non-numeric price stops the whole apply with a message and
							// makes no database call.
							if (!func.StrisNum(tbl.getModel().getValueAt(i,2).toString()))
							{
								JOptionPane.showMessageDialog(null, "У товара " + tbl.getModel().getValueAt(i,0).toString() + " указано не верное значение.", "", JOptionPane.PLAIN_MESSAGE);
								return;
							}
							// A decimal comma becomes a dot, so "12,5" is sent as 12.5.
							irnd += tbl.getModel().getValueAt(i,2).toString().replaceAll(",",".");
						}
					}
				}

				// When nothing changed, a message is shown and nothing is sent.
				if (imas.length() > 0)
				{
			    	ButtonGroup plpRG = new ButtonGroup();
					JRadioButton rs1 = new JRadioButton ("С текущей даты");
					JRadioButton rs2 = new JRadioButton ("С задержкой");

					plpRG.add(rs1);
					plpRG.add(rs2);

					JPanel listparam = new JPanel();
					listparam.setLayout(new GridLayout(2,1));
					listparam.add(rs1);
					listparam.add(rs2);

					rs1.setSelected(true);

					// The first choice keeps newdate as null; the second asks for a date.
					int param = JOptionPane.showConfirmDialog(null, listparam, "Дата вступления в силу", JOptionPane.YES_NO_OPTION);

					if (param != 0) return;
					if (rs2.isSelected())
					{
						// The text from ndata.getDay() is parsed by TO_TIMESTAMP with the
						// 'YYYY-MM-DD HH24MISS' format.
						myJTimer ndata = new myJTimer(false);
						param = JOptionPane.showConfirmDialog(null, 
								new Object[]{
										new JLabel("Укажите время активизации"), 
										new JLabel("закупочных цен"), 
										new JLabel("(День/Месяц/Год):"),
										ndata
										}, "Ввод даты активизации накладной", JOptionPane.OK_CANCEL_OPTION);
						if (param != 0) return;
						newdate = "TO_TIMESTAMP('" + ndata.getDay() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone";
					}
					try
			    	{
						
						// Suppliers are processed from last selected to first; an SQL error stops
						// the loop, is shown, and leaves the dialog open.
						int nrow = jTable.getSelectedRowCount();
						while (nrow>0) 
						{
							nrow--;
							conn.ExecAsk("SELECT * FROM gf_do_sup_price_change('" 
											+ model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRows()[nrow]),0).toString() + "', " 
											+ ishopArray + ", " + imasArray + ", ARRAY[" 
											+ imas + "]::numeric[], ARRAY[" 
											+ ival + "]::numeric[], ARRAY[" 
											+ irnd + "]::numeric[], " + newdate + ", false, false);"
											);
						}
						// The warning read after the loop belongs to the last call.
						String sWarn = conn.getWarninig();
						if (sWarn.length() == 0) sWarn = "Данные сохранены.";
		    			JOptionPane.showMessageDialog(null, sWarn, "", JOptionPane.PLAIN_MESSAGE);
						dlgparamshow.setVisible(false);
			    	} catch (SQLException e2) {JOptionPane.showMessageDialog(null, e2.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE); log.writeErr(e2.getMessage());}
				}
				else
				{
					JOptionPane.showMessageDialog(null, "Отсутствуют данные для изменения.", "", JOptionPane.PLAIN_MESSAGE);			
				}
			}
		});
	    
	    // Cancel only hides the dialog; nothing is sent.
	    canc.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dlgparamshow.setVisible(false);
			}
		});
		dlgparamshow.setVisible(true);    
    }

	/**
	 * Filters a goods table by text matched against columns 0 (article) and 4 (upper-cased name).
	 */
	private void pricefilter(String text, TableRowSorter<TableModel> sorter)
	{
		RowFilter<TableModel, Object> rf = null;
		List<RowFilter<Object,Object>> filters = new ArrayList<RowFilter<Object,Object>>();
		// Upper-casing the text matches the upper-cased name column, so name search ignores case.
		String t = text.toUpperCase();
			
        try {
        	// match the text against the article and upper-cased name columns
            filters.add(RowFilter.regexFilter(t, 0, 4));
            // The text is used as a regular expression; empty text matches all rows and clears the
            // filtering.
            rf = RowFilter.andFilter(filters);
            
        } catch (PatternSyntaxException e) {
            return;
        }
        // An invalid pattern such as "(" returns before this line, so the previous filter stays in
        // place.
        sorter.setRowFilter(rf);
	}

  /*
   * Asks for the stations, the kind and value of the change and its start
   * date, then runs the supplier price change for each selected row.
   */
  private void setAZSListPriceUp(String orgIn, frmLogo frmLogoIn) {
    // Both option dialogs reuse wAZSlst; 0 means Yes.
    int wAZSlst;
    JRadioButton rbAllAzs;
    JRadioButton rbListAzs;
    JRadioButton rbMngList;
    frmLogo parentF = frmLogoIn;
    // Returns at once without the rights flag, before any dialog is shown.
    if (!parentF.localConf.bMakeChange[6]) {
      return;
    }
    // Typed NULL arrays stand for the all-stations level unless a scope is chosen below.
    imasArray = "null::integer[]";
    ishopArray = "null::integer[]";
//Проверяем наличие альтернативных складов
    if (gShopNum.hasNotLocal()) {
      ButtonGroup bGroup = new ButtonGroup();
      rbAllAzs = new JRadioButton("Все АЗС");
      rbListAzs = new JRadioButton("Выбранные АЗС");
      rbMngList = new JRadioButton("Выбранные группы АЗС");
      bGroup.add(rbAllAzs);
      bGroup.add(rbListAzs);
      bGroup.add(rbMngList);

      JPanel panel = new JPanel();
      if (!parentF.localConf.bConf[79].equals("2")) {
        panel.setLayout(new GridLayout(2, 1));
      } else {
        panel.setLayout(new GridLayout(3, 1));
      }
      panel.add(rbAllAzs);
      panel.add(rbListAzs);
      if (parentF.localConf.bConf[79].equals("2")) {
        panel.add(rbMngList);
      }
      rbAllAzs.setSelected(true);

      wAZSlst = JOptionPane.showConfirmDialog(null, panel,
                                              "Изменение цен поставщика",
                                              JOptionPane.
                                              YES_NO_OPTION);
      if (wAZSlst != 0) {
        return;
      }
      if (rbListAzs.isSelected()) {
        ishopArray = new frmShopNum(parentF, ww, false, false).Show(2);
        if (ishopArray == null) {
          return;
        }
      }
      if (rbMngList.isSelected()) {
        imasArray = new frmShopNum(parentF, ww, true, false).
            ShowGroup2(2);
        if (imasArray == null) {
          return;
        }
      }
    }

    // value first holds the effective-date SQL, null for now, and is reused after the loop for the
    // result message.
    String value = "null";
    ButtonGroup bGroup = new ButtonGroup();
    // The first choice is an absolute change in the configured currency; the second, despite its
    // variable name, is a percentage increase.
    JRadioButton rbPInc = new JRadioButton("Увеличить на абсолютное значение, "
                                           + frmLogoInLocal.loadini.
                                           getProperty("money", "val", "руб."));
    JRadioButton rbPDec = new JRadioButton("Увеличить на процент");
    myJTextField fVal = new myJTextField(20, 2);
    bGroup.add(rbPInc);
    bGroup.add(rbPDec);

    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(3, 1));
    panel.add(rbPInc);
    panel.add(rbPDec);
    panel.add(fVal);

    rbPInc.setSelected(true);

    boolean bPtV = false;
    String sVal = "";
    // The value dialog repeats until a parsable number is given or the dialog is cancelled.
    while (!bPtV) {
      int opt = JOptionPane.showConfirmDialog(null, panel,
                                              "Изменение цен поставщика",
                                              JOptionPane.YES_NO_OPTION);
      if (opt != 0) {
        return;
      }
      if (fVal.getText().length() == 0) {
        JOptionPane.showMessageDialog(null, "Не указано значение изменения", "",
                                      JOptionPane.PLAIN_MESSAGE);
      } else {
        try {
          // BigDecimal parsing rejects text that is not a number, and toPlainString removes
          // exponents; for example "1e2" becomes "100".
          sVal = new BigDecimal(fVal.getText().trim()).toPlainString();
          bPtV = true;
        } catch (NumberFormatException ex) {
          JOptionPane.showMessageDialog(null, "Неверное значение изменения", "",
                                        JOptionPane.PLAIN_MESSAGE);
        }
      }
    }

    // Second question: effective now or from a chosen date.
    ButtonGroup bGroup2 = new ButtonGroup();
    JRadioButton rbNow = new JRadioButton("С текущей даты");
    JRadioButton rbDate = new JRadioButton("С задержкой");
    bGroup2.add(rbNow);
    bGroup2.add(rbDate);

    JPanel panel2 = new JPanel();
    panel2.setLayout(new GridLayout(2, 1));
    panel2.add(rbNow);
    panel2.add(rbDate);
    rbNow.setSelected(true);
    wAZSlst = JOptionPane.showConfirmDialog(null, panel2,
                                            "Дата вступления в силу",
                                            JOptionPane.YES_NO_OPTION);
    if (wAZSlst != 0) {
      return;
    }
    // The delayed choice asks for a date, and any answer but OK cancels.
    if (rbDate.isSelected()) {
      myJTimer myTD = new myJTimer(false);
      int iElected = JOptionPane.showConfirmDialog(null,
          new Object[] {
          new JLabel("Укажите дату активизации"),
          new JLabel("закупочных цен"),
          new JLabel("(День/Месяц/Год):"),
          myTD
      }, "Ввод даты активизации накладной",
                                            JOptionPane.OK_CANCEL_OPTION);
      if (iElected != 0) {
        return;
      }
      // The timer's text is parsed with the 'YYYY-MM-DD HH24MISS' format.
      value = "TO_TIMESTAMP('" + myTD.getDay() +
          "','YYYY-MM-DD HH24MISS')::timestamp without time zone";
    }

    try {

      // Suppliers are handled from the last selected row back to the first.
      int longBackupPos = jTable.getSelectedRowCount();
      while (longBackupPos > 0) {
        longBackupPos--;

        int iTimeRes = 0;
        String strA = "";
        String strB = "";
        String strC = "";
        // Collects every good that has a current typ 1 price row for this supplier at any scope;
        // only these goods receive the change.
        rs = conn.QueryAsk("SELECT DISTINCT id_list " +
                           "FROM gd_supplier_price_global " +
                           "WHERE id_supplier=" + model.getValueAt(jTable.
            getRowSorter().convertRowIndexToModel(jTable.getSelectedRows()[
            longBackupPos]),
            0).toString() + " AND typ=1 " + "AND optime IS NULL");
        while (rs.next()) {
          if (strA.length() > 0) {
            strA += ",";
          }
          if (strB.length() > 0) {
            strB += ",";
          }
          if (strC.length() > 0) {
            strC += ",";
          }
          strA += rs.getString(1);
          // The kind is 3 for the absolute change and 4 for the percentage. Example: goods 11 and
          // 12 with +5% give ids "11,12", kinds "4,4" and values "5,5".
          if (rbPInc.isSelected()) {
            strB += "3";
          } else {
            strB += "4";
          }
          strC += sVal;
          iTimeRes++;
        }
        // A supplier with no current prices is reported and skipped, and the loop moves on to the
        // next selected supplier.
        if (iTimeRes == 0) {
          JOptionPane.showMessageDialog(null,
                                        "У поставщика не указаны цены товара поставщика.",
                                        "", JOptionPane.PLAIN_MESSAGE);
          continue;
        }

        // One call per supplier with parallel arrays of ids, kinds and values, plus the chosen
        // scope and date.
        conn.ExecAsk(
            "SELECT * FROM gf_do_sup_price_change('" +
            model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.
            getSelectedRows()[longBackupPos]),
                             0).toString()
            + "', " + ishopArray + ", "
            + imasArray + ", " +
            "ARRAY[" + strA + "]::numeric[], " +
            "ARRAY[" + strB + "]::numeric[], " +
            "ARRAY[" + strC + "]::numeric[], " +
            value + ", false, false" +
            ");");
      }

      // Only the warning after the last call is shown; an empty one becomes the default message.
      value = conn.getWarninig();
      if (value.length() == 0) {
        value = "Данные сохранены.";
      }
      JOptionPane.showMessageDialog(null, value, "", JOptionPane.PLAIN_MESSAGE);
    } catch (SQLException e) {
      JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
      log.writeErr(e.getMessage());
    }
  }

}

/*
 * Builds a Swing window that lists promotion cards (промоакции) from the database and lets the
 * user filter them and create, edit, copy, delete, reorder, attach images to and assign stations
 * (АЗС) to them. The constructor wires every button, menu and popup item, fills three form panels
 * (one for each promotion type 1, 2 or 3) and ends by calling refresh. refresh rebuilds the table
 * from a SELECT put together from the filter controls. The create and edit handlers reuse the same
 * form fields: they clear or load them, show the form in a confirm dialog until the input passes
 * the checks or the user cancels, then call a stored function with SQL text built from the fields
 * and refresh. The ResultSet field Rs and the filter fields stazs and stazsg are shared and
 * overwritten across these methods.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.mycomp.Chooser.myChooseDiscountPanel;
import com.selbetor.AdminGoods.mycomp.Chooser.myChooseGoodsGroupPanel;
import com.selbetor.AdminGoods.mycomp.Chooser.myChooseGoodsListPanel;
import com.selbetor.AdminGoods.mycomp.Chooser.myChooseGoodsPanel;
import com.selbetor.AdminGoods.mycomp.Chooser.myChooseMonthPanel;
import com.selbetor.AdminGoods.mycomp.Chooser.myChooseOilProdPanel;
import com.selbetor.AdminGoods.mycomp.Chooser.myChoosePaymentPanel;
import com.selbetor.AdminGoods.mycomp.Chooser.myChooseTimeArrayPanel;
import com.selbetor.AdminGoods.mycomp.Chooser.myChooseWeekPanel;
import com.selbetor.AdminGoods.mycomp.myJCalendar;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.AdminGoods.mycomp.myJTimer;
import com.selbetor.AdminGoods.mycomp.myJTypeRM;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;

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
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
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
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Acts as the key listener for the window and its four buttons, so pressing Escape while any of
 * them has focus disposes the window through keyPressed.
 */
public class frmDiscount implements KeyListener {
  //<Таблица данных
  private Object columnNames[] = {"Код",
                                  "Тип",
                                  "Наименование",
                                  "Дата начала",
                                  "Дата окончания",
                                  "Активность"};
  /**
   * Starts empty; rows are only added by refresh, which first removes every existing row.
   */
  private Object rowData[][] = new Object[0][];
  /**
   * Backs the list table. refresh adds each row's six values in columnNames order: id, type label,
   * title, start date, end date and the active or disabled text.
   */
  private DefaultTableModel model = new DefaultTableModel(rowData,
                                                          columnNames) {
    private static final long serialVersionUID = 1L;
    // Returning false for every cell makes the table read-only, so every change goes through the
    // create, edit and copy dialogs and the database calls they make.
    public boolean isCellEditable(int row, int col) {
      return false;
    }
    // Declares column 0, the id, as Integer and every other column as Object; the table uses this
    // class to pick a cell renderer for each column.
    public Class getColumnClass(int columnIndex) {
      switch (columnIndex) {
        case 0:
          return Integer.class;
        default:
          return Object.class;
      }
    }
  };
  private JTable Table = new JTable(model);
  private JScrollPane Scroll = new JScrollPane(Table);
  private TableColumn column = null;
  /**
   * Preferred widths in model column order. A 0 entry makes the constructor pin that column to
   * zero width, which hides the id column while every action can still read the id from the model.
   */
  private int[] iLenColumn = {0, 100, 360, 120, 120, 100};
  //>

  //<Кнопки
  private JButton jBNew = new JButton("Создать");
  private JButton jBEdit = new JButton("Изменить");
  private JButton jBPic = new JButton("Изображение");
  private JButton jBDel = new JButton("Удалить");
  //>

  //панель условий создания
  private JPanel pdis1 = new JPanel(new GridLayout(19, 2)) {
    // Fixes the type 1 form at 620 by 440 whatever it holds. Its 19 grid rows equal the number of
    // label and field pairs the constructor adds when the optional user fields are included.
    public Dimension getPreferredSize() {
      return new Dimension(620, 440);
    }
  };
  /**
   * Form for type 2 (set) promotions; its 16 rows match its label and field pairs when the
   * optional user fields are included.
   */
  private JPanel pdis2 = new JPanel(new GridLayout(16, 2)) {
    public Dimension getPreferredSize() {
      return new Dimension(620, 440);
    }
  };
  /**
   * Form for type 3 (conditional) promotions; its 22 rows match its label and field pairs when the
   * optional user fields are included.
   */
  private JPanel pdis3 = new JPanel(new GridLayout(22, 2)) {
    public Dimension getPreferredSize() {
      return new Dimension(620, 440);
    }
  };

  ////// Безусловная промоакция

  private JLabel ltitle1 = new JLabel("Наименование:");
  private myJTextField jTFTitle1 = new myJTextField(1000, 0);

  private JLabel lusertitle1 = new JLabel("Пользовательский заголовок:");
  private myJTextField jTFUserTitle1 = new myJTextField(1000, 0);

  private JLabel luserinfo1 = new JLabel("Пользовательское описание:");
  private myJTextField jTFUserInfo1 = new myJTextField(1000, 0);

  private JLabel ltyprm1 = new JLabel("Тип РМ:");
  private myJTypeRM rmtyp1 = new myJTypeRM();

  private JLabel ltimebeg1 = new JLabel("Начало акции:");
  private myJTimer tmbeg1 = new myJTimer();

  private JLabel ltimeend1 = new JLabel("Окончание акции:");
  private myJTimer tmend1 = new myJTimer();

  private JLabel lweek1 = new JLabel("Дни недели:");
  private myChooseWeekPanel chWeek = new myChooseWeekPanel();

  private JLabel ldays1 = new JLabel("Дни месяца:");
  private myChooseMonthPanel chMonth = new myChooseMonthPanel();

  private JLabel ltime1 = new JLabel("Время:");
  private myChooseTimeArrayPanel chTime = new myChooseTimeArrayPanel();

  private JLabel lpay1 = new JLabel("Виды оплаты:");
  /**
   * Chooser panels declared without an initializer need the database connection. Field
   * initializers run before conn is assigned in the constructor body, so the constructor creates
   * these panels just before adding them to their form.
   */
  private myChoosePaymentPanel chPay;

  private JLabel ldiscount1 = new JLabel("Допустимые промоакции:");
  private myChooseDiscountPanel chDiscount;

  private JLabel lOilProd1 = new JLabel("Сорта топлива:");
  private myChooseOilProdPanel chOilProd;

  private JLabel lGroup11 = new JLabel("Группы товара:");
  private myChooseGoodsGroupPanel chGroup1;

  private JLabel lGroup12 = new JLabel("Исключенные Группы товара:");
  private myChooseGoodsGroupPanel chGroup2;

  private JLabel lList11 = new JLabel("Товары:");
  private myChooseGoodsPanel chList1;

  private JLabel lList12 = new JLabel("Исключенные товары:");
  private myChooseGoodsPanel chList2;

  private JLabel lTp1 = new JLabel("Тип скидки:");
  /**
   * The selected index plus one is sent as the discount type code, and edit_discount puts
   * discounttyp minus one back into this index. For example, Абсолютная с цены at index 1 is sent
   * as 2.
   */
  private JComboBox ITp1 = new JComboBox(new String[] {"Процентная",
                                         "Абсолютная с цены",
                                         "Процентная с отбросом копеек"});

  private JLabel lsum1 = new JLabel("Скидка:");
  private myJTextField jTFSum1 = new myJTextField(20, 5);

  private JLabel lstatus1 = new JLabel("Статус:");
  /**
   * The selected index is sent as quoted status text, '0' for Активная and '1' for Не активная.
   * edit_discount maps deleted true to 1, so a disabled card reopens with Не активная selected.
   */
  private JComboBox Istatus1 = new JComboBox(new String[] {"Активная",
                                                 "Не активная"});

  ////// Промоакция набора

  private JLabel ltitle2 = new JLabel("Наименование:");
  private myJTextField jTFTitle2 = new myJTextField(1000, 0);

  private JLabel lusertitle2 = new JLabel("Пользовательский заголовок:");
  private myJTextField jTFUserTitle2 = new myJTextField(1000, 0);

  private JLabel luserinfo2 = new JLabel("Пользовательское описание:");
  private myJTextField jTFUserInfo2 = new myJTextField(1000, 0);

  private JLabel ltyprm2 = new JLabel("Тип РМ:");
  private myJTypeRM rmtyp2 = new myJTypeRM();

  private JLabel ltimebeg2 = new JLabel("Начало акции:");
  private myJTimer tmbeg2 = new myJTimer();

  private JLabel ltimeend2 = new JLabel("Окончание акции:");
  private myJTimer tmend2 = new myJTimer();

  private JLabel lweek2 = new JLabel("Дни недели:");
  private myChooseWeekPanel chWeek2 = new myChooseWeekPanel();

  private JLabel ldays2 = new JLabel("Дни месяца:");
  private myChooseMonthPanel chMonth2 = new myChooseMonthPanel();

  private JLabel ltime2 = new JLabel("Время:");
  private myChooseTimeArrayPanel chTime2 = new myChooseTimeArrayPanel();

  private JLabel lpay2 = new JLabel("Виды оплаты:");
  private myChoosePaymentPanel chPay2;

  private JLabel ldiscount2 = new JLabel("Допустимые промоакции:");
  private myChooseDiscountPanel chDiscount2;

  private JLabel lList21 = new JLabel("Набор:");
  private myChooseGoodsListPanel chListIn2;

  private JLabel lTpT21 = new JLabel("Один раз в чеке:");
  /**
   * Saved as the tagged entry 0-1 or 0-0 in the additional-info array. It is reloaded from result
   * column 29, the sd_discount_addinfo row with typ 0.
   */
  private JCheckBox cb21 = new JCheckBox("");

  private JLabel lTp2 = new JLabel("Тип скидки:");
  /**
   * Has one more item than ITp1, so Процентная с отбросом копеек sends code 4 here but code 3 from
   * the type 1 combo; the code sent follows the item's position, not its label.
   */
  private JComboBox ITp2 = new JComboBox(new String[] {"Процентная",
                                         "Абсолютная с цены",
                                         "Цена набора",
                                         "Процентная с отбросом копеек"});

  private JLabel lsum2 = new JLabel("Скидка:");
  private myJTextField jTFSum2 = new myJTextField(20, 5);

  private JLabel lstatus2 = new JLabel("Статус:");
  private JComboBox Istatus2 = new JComboBox(new String[] {"Активная",
                                                 "Не активная"});

  ////// Условная промоакция

  private JLabel ltitle3 = new JLabel("Наименование:");
  private myJTextField jTFTitle3 = new myJTextField(1000, 0);

  private JLabel lusertitle3 = new JLabel("Пользовательский заголовок:");
  private myJTextField jTFUserTitle3 = new myJTextField(1000, 0);

  private JLabel luserinfo3 = new JLabel("Пользовательское описание:");
  private myJTextField jTFUserInfo3 = new myJTextField(1000, 0);

  private JLabel ltyprm3 = new JLabel("Тип РМ:");
  private myJTypeRM rmtyp3 = new myJTypeRM();

  private JLabel ltimebeg3 = new JLabel("Начало акции:");
  private myJTimer tmbeg3 = new myJTimer();

  private JLabel ltimeend3 = new JLabel("Окончание акции:");
  private myJTimer tmend3 = new myJTimer();

  private JLabel lweek3 = new JLabel("Дни недели:");
  private myChooseWeekPanel chWeek3 = new myChooseWeekPanel();

  private JLabel ldays3 = new JLabel("Дни месяца:");
  private myChooseMonthPanel chMonth3 = new myChooseMonthPanel();

  private JLabel ltime3 = new JLabel("Время:");
  private myChooseTimeArrayPanel chTime3 = new myChooseTimeArrayPanel();

  private JLabel lpay3 = new JLabel("Виды оплаты:");
  private myChoosePaymentPanel chPay3;

  private JLabel ldiscount3 = new JLabel("Допустимые промоакции:");
  private myChooseDiscountPanel chDiscount3;

  private JLabel lList31 = new JLabel("Набор:");
  private myChooseGoodsListPanel chListIn3;

  private JLabel lList32 = new JLabel("Скидка на:");
  private myChooseGoodsListPanel chListIn32;

  /**
   * Each type 3 option is saved as a tagged entry whose number is the addinfo typ it reloads from:
   * cb31 as 3, cb32 as 1, cb33 as 2, cb34 as 0, cb35 as 4 and cb36 as 5. They are read back from
   * result columns 32, 30, 31, 29, 37 and 38.
   */
  private JLabel lTpT31 = new JLabel("Скидка применяется на товар в самом" +
                                     " наборе:");
  private JCheckBox cb31 = new JCheckBox("");

  private JLabel lTpT34 = new JLabel("Один раз в чеке:");
  private JCheckBox cb34 = new JCheckBox("");

  private JLabel lTpT36 = new JLabel(
      "Скидка только на 1-ну позицию в чеке:");
  private JCheckBox cb36 = new JCheckBox("");

  private JLabel lTpT35 = new JLabel("Не отмечать набор использованным:");
  private JCheckBox cb35 = new JCheckBox("");

  private JLabel lTpT32 = new JLabel(
      "Количество совпадений по товару:");
  /**
   * The count and sum of matches are placed after the 1- and 2- prefixes exactly as typed and
   * reload as text from addinfo typ 1 and 2.
   */
  private myJTextField cb32 = new myJTextField(20, 2);

  private JLabel lTpT33 = new JLabel(
      "Cумма совпадений по товару:");
  private myJTextField cb33 = new myJTextField(20, 2);

  private JLabel lTp3 = new JLabel("Тип скидки:");
  /**
   * Follows the same index-plus-one rule as the other type combos; here index 2, Фиксированная
   * цена, sends code 3.
   */
  private JComboBox ITp3 = new JComboBox(new String[] {"Процентная",
                                         "Абсолютная с цены",
                                         "Фиксированная цена",
                                         "Процентная с отбросом копеек"});

  private JLabel lsum3 = new JLabel("Скидка:");
  private myJTextField jTFSum3 = new myJTextField(20, 5);

  private JLabel lstatus3 = new JLabel("Статус:");
  private JComboBox Istatus3 = new JComboBox(new String[] {"Активная",
                                                 "Не активная"});
  //>

  //<Всплывающее меню
  private JPopupMenu jpopup = new JPopupMenu();
  /**
   * Popup items act on the row that is already selected. The popup opens on a non-left press
   * without changing the selection, so the row under the pointer is not necessarily the one
   * affected.
   */
  private JMenuItem mmoveup = new JMenuItem("Переместить выше");
  private JMenuItem mmovedown = new JMenuItem("Переместить ниже");
  private JMenuItem mcopy = new JMenuItem("Создать копию");

  private JMenuItem msetazs = new JMenuItem("Установить АЗС");
  private JMenuItem mshowazs = new JMenuItem("Отобразить АЗС");
  //>

  public ConnectDB conn;
  private ResultSet Rs = null;
  /**
   * The connection and the log both come from the frmLogo passed to the constructor. They serve
   * every database call here, and the connection is also passed to the chooser panels.
   */
  public LogWriter log;
  private JFrame frm;
  private frmLogo frmlg;
  private JDialog dlg;
  /**
   * Refers to either the JFrame or the JDialog built by the constructor, so layout, centering,
   * Escape handling and child dialogs work the same way for both.
   */
  private Window ww;
  private INIFile loadini = null;
  /**
   * Read from the ini file in the constructor. When false, the included and excluded group
   * choosers and the excluded goods chooser on the type 1 form are disabled.
   */
  boolean tp = true;

  //<Панели фильтра
  private JLabel lblfilter1 = new JLabel("Фильтр:");
  private JLabel lblfilter2 = new JLabel("АЗС             : ");
  private JLabel lblfilter3 = new JLabel("Статус          : ");
  private JLabel lblfilter4 = new JLabel("Дата проведения : ");

  private JLabel lblfilter5 = new JLabel("Наименование    : ");

  private JLabel lblfilname = new JLabel("Все АЗС   ");
  /**
   * Station and station-group filter ids are kept as SQL text, and the literal string null means
   * no filter. The station chooser sets at most one of them, and refresh gives the station id
   * priority when both are set.
   */
  private String stazs = "null";
  private String stazsg = "null";
  private JButton BChooseAZS = new JButton("...");
  /**
   * Status filter: refresh maps index 0 to no condition, 1 to not deleted and not yet ended, 2 to
   * ended but not deleted, and 3 to deleted.
   */
  private JComboBox IStatus = new JComboBox(new String[] {"Все",
                                           "Активные",
                                           "Законченные",
                                           "Выключенные"});
  private myJCalendar Spinner = new myJCalendar();
  private JTextField tfFind = new JTextField();
  private JButton CalDel = new JButton("Очистить");

  private JPanel p1 = new JPanel();
  private JPanel p2 = new JPanel();
  private JPanel p3 = new JPanel();
  private JPanel p4 = new JPanel();
  //>

  //<Кнопки
  private JButton btnsearch = new JButton("Поиск");
  //>

  boolean refreshing = false;

  /**
   * Type filter menu. The four radio items share a ButtonGroup, and refresh adds d1.typ = 1, 2 or
   * 3 for the last three items and no condition for Все.
   */
  JMenuBar menuBar = new JMenuBar();
  JMenu fileMenu3 = new JMenu("Тип");
  JRadioButtonMenuItem fileMenu311 = new JRadioButtonMenuItem("Все");
  JRadioButtonMenuItem fileMenu312 = new JRadioButtonMenuItem("Безусловные");
  JRadioButtonMenuItem fileMenu313 = new JRadioButtonMenuItem("Набора");
  JRadioButtonMenuItem fileMenu314 = new JRadioButtonMenuItem("Условные");
  ButtonGroup directionGroup = new ButtonGroup();

  /**
   * Shared by all four type menu items, so picking any of them reloads the list at once.
   */
  ActionListener al2 = new ActionListener() {
    public void actionPerformed(ActionEvent event) {
      refresh();
    }
  };

  /**
   * Disposes whichever window ww refers to. Only components this listener is registered on react,
   * so Escape in the search field is handled by that field's own listener.
   */
  public void keyPressed(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
      ww.dispose();
    }
  }

  public void keyReleased(KeyEvent event) {}

  public void keyTyped(KeyEvent event) {}

  /**
   * as_frame selects a free-standing JFrame or a document-modal JDialog owned by frm. frm is also
   * used to center the window, so it must be non-null in both cases. frmlgi must carry conn, log,
   * loadini and localConf, because everything below reads them.
   */
  public frmDiscount(final frmLogo frmlgi, JFrame frm, boolean as_frame) {
    if (as_frame) {
      this.frm = new JFrame("Справочник промоакций");
      this.frm.setResizable(false);
      this.ww = this.frm;
    } else {
      this.dlg = new JDialog(frm,
                             "Справочник промоакций",
                             Dialog.ModalityType.DOCUMENT_MODAL);
      this.dlg.setResizable(false);
      this.ww = this.dlg;
    }

    //<Параметры окна
    Dimension dim = new Dimension(750, 580);
    this.frmlg = frmlgi;
    this.conn = frmlgi.conn;
    this.log = frmlgi.log;
    this.loadini = frmlgi.loadini;
    tp = loadini.getProperty("server", "hidediscountfields", true);

    // The window is fixed at 750 by 580. The column spec has nine columns and the row spec
    // thirteen rows; the 5px entries are gaps, and the fourth column and the tenth row grow. The
    // CellConstraints calls below address cells by these 1-based indexes.
    ww.setLayout(new FormLayout(
                   "5px,100px,5px,100px:grow(1),100px,100px,100px,100px,5px",
                   "5px,20px,5px,20px,5px,20px,5px,20px,5px,200px:grow(1),5px, 20px,5px"));
    ww.setSize(dim);
    // Centers the window on the parent. With the parent at x 100 and 1024 wide, x becomes 100 +
    // 512 - 375 = 237; y is computed the same way from the heights.
    ww.setLocation(frm.getX() + frm.getWidth() / 2 - (int) dim.getWidth() / 2,
                   frm.getY() + frm.getHeight() / 2 -
                   (int) dim.getHeight() / 2);
    ww.addKeyListener(this);
    //>

    //<Параметры таблицы
    Table.setRowSelectionAllowed(true);
    // Single selection ties every action, each of which reads the id through getSelectedRow, to
    // exactly one card.
    Table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    //>

    //<DEL
    jBDel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The loop body runs once; the loop only lets break leave early when no row is selected or
        // the user declines the confirmation.
        do {
          if (Table.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(null,
                                          "Не выбрана промоакций из списка",
                                          "Ошибка",
                                          JOptionPane.ERROR_MESSAGE);
            break;
          }

          if (JOptionPane.showConfirmDialog(null,
                                            "Вы уверены, что хотите удалить" +
                                            " карточку с промоакцией?",
                                            "Подтверждение",
                                            JOptionPane.YES_NO_OPTION) !=
              JOptionPane.YES_OPTION) {
            break;
          }

          try {
            // Deletes through the stored function, using the id from hidden column 0. A non-empty
            // text from getWarninig replaces the default success message.
            conn.ExecAsk("SELECT * FROM sf_do_discount_del(" +
                         model.getValueAt(Table.getSelectedRow(), 0) +
                         ",'0')");
            String p1 = conn.getWarninig();

            if (p1.length() == 0) {
              p1 = "Карточка успешно удалена.";
            }
            JOptionPane.showMessageDialog(null, p1, "", -1);
          } catch (SQLException ex) {
            JOptionPane.showMessageDialog(null,
                                          ex.getMessage(),
                                          "Ошибка",
                                          JOptionPane.ERROR_MESSAGE);
            log.writeOp(ex.getMessage());
          }

          // Runs after both success and SQL failure, so the list is reloaded after every delete
          // attempt that reached the database.
          refresh();
          break;
        } while (true);
      }
    });
    jBDel.addKeyListener(this);
    //>

    //<NEW
    jBNew.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        //<Создание набора
        ButtonGroup btng = new ButtonGroup();
        // The first dialog only picks the promotion type; the matching form is then cleared and
        // shown. Answering No here does nothing.
        JRadioButton jrb1 = new JRadioButton("Промоакция безусловная");
        JRadioButton jrb2 = new JRadioButton("Промоакция набора");
        JRadioButton jrb3 = new JRadioButton("Промоакция условная");
        btng.add(jrb1);
        btng.add(jrb2);
        btng.add(jrb3);
        JPanel pmain = new JPanel();
        pmain.setLayout(new GridLayout(3, 1));
        pmain.add(jrb1);
        pmain.add(jrb2);
        pmain.add(jrb3);
        jrb1.setSelected(true);
        //>

        if (JOptionPane.showConfirmDialog(null,
                                          pmain,
                                          "Создание промоакции",
                                          JOptionPane.YES_NO_OPTION) ==
            JOptionPane.YES_OPTION) {

          // Every field of the type 1 form is reset first, because the same components keep the
          // values left by earlier create or edit dialogs.
          if (jrb1.isSelected()) {
            jTFTitle1.setText("");
            chWeek.clear();
            chMonth.clear();
            chTime.clear();
            chPay.clear();
            chDiscount.clear();
            chOilProd.clear();
            chGroup1.clear();
            chGroup2.clear();
            chList1.clear();
            chList2.clear();
            ITp1.setSelectedIndex(0);
            jTFSum1.setText("");
            Istatus1.setSelectedIndex(0);
            jTFUserTitle1.setText("");
            jTFUserInfo1.setText("");
            rmtyp1.setVal("0");

            // Shows the form again and again until the card is saved or the user picks No.
            // Validation failures and SQL errors reshow the same panel with the entered values
            // kept.
            do {
              if (JOptionPane.showConfirmDialog(null,
                                                pdis1,
                                                "Создание промоакции",
                                                JOptionPane.YES_NO_OPTION) !=
                  JOptionPane.YES_OPTION) {
                break;
              }

              // Only the title and the discount are required here; the dates, chooser values and
              // numbers go to the database as they are.
              if (jTFTitle1.getText().length() == 0) {
                JOptionPane.showMessageDialog(null,
                                              "Не введено наименование.",
                                              "Ошибка",
                                              JOptionPane.ERROR_MESSAGE);
                continue;
              }

              if (jTFSum1.getText().length() == 0) {
                JOptionPane.showMessageDialog(null,
                                              "Не введена скидка.",
                                              "Ошибка",
                                              JOptionPane.ERROR_MESSAGE);
                continue;
              }

              try {
                // Without the optional user fields, the additional-info argument is a null text
                // array. With them, it holds the tagged entries 6-title, 7-description and 8-RM
                // type, each passed through convval so that quotes and hyphens cannot close the
                // element or add a separator.
                String userstr = "NULL::text[]";

                // Any set flag at indexes 1 to 4 of localConf.hastype turns on the user fields.
                // The constructor uses the same test when it adds those fields to the form.
                if (frmlgi.localConf.hastype[1] || frmlgi.localConf.hastype[2] ||
                    frmlgi.localConf.hastype[3] || frmlgi.localConf.hastype[4]) {
                  userstr =
                      "ARRAY['6-" +
                      convval(jTFUserTitle1.getText()) +
                      "','7-" +
                      convval(jTFUserInfo1.getText()) +
                      "','8-" +
                      convval(rmtyp1.getVal()) + "']::text[]";
                }

                // Positional call. It passes the title with single quotes doubled, start and end
                // parsed with the YYYY-MM-DD HH24MISS pattern, chooser texts cast to arrays, type
                // code 1, the discount type code, the amount and the status. It then passes two
                // null text arrays, the additional info, and a trailing NULL where a copy would
                // pass its source id.
                conn.ExecAsk(
                    "SELECT * FROM sf_do_discount_add(NULL,'" +
                    jTFTitle1.getText().replace("'", "''") + "',TO_TIMESTAMP('" +
                    tmbeg1.getValue() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone,TO_TIMESTAMP('" +
                    tmend1.getValue() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone, " +
                    chWeek.gettext() + "::integer[]," +
                    chMonth.gettext() + "::integer[]," +
                    chTime.gettext() + "::text[]," +
                    chPay.gettext() + "::integer[]," +
                    chDiscount.gettext() + "::integer[]," +
                    chOilProd.gettext() + "::smallint[]," +
                    chList1.gettext() + "::numeric(13,0)[]," +
                    chList2.gettext() + "::numeric(13,0)[]," +
                    chGroup1.gettext() + "::integer[]," +
                    chGroup2.gettext() + "::integer[]," +
                    1 + "," +
                    (ITp1.getSelectedIndex() + 1) + ",'" +
                    jTFSum1.getText() + "',NULL,'" +
                    Istatus1.getSelectedIndex() +
                    "',NULL::text[],NULL::text[]," + userstr + ",'0',2,null);");
                // An empty warning string counts as success and is replaced by the default
                // message.
                String p1 = conn.getWarninig();
                if (p1.length() == 0) {
                  p1 = "Карточка успешно создана.";
                }
                JOptionPane.showMessageDialog(null, p1, "", -1);

                // Reloads the table and leaves the handler, which also ends the retry loop.
                refresh();
                return;
              } catch (SQLException ex) {
                JOptionPane.showMessageDialog(null,
                                              ex.getMessage(),
                                              "Ошибка",
                                              JOptionPane.ERROR_MESSAGE);
                log.writeOp(ex.getMessage());
              }
            } while (true);
          }

          // Set promotions use the type 2 form; their goods come from the set list chooser, whose
          // text fills the first text array argument.
          if (jrb2.isSelected()) {
            jTFTitle2.setText("");
            chWeek2.clear();
            chMonth2.clear();
            chTime2.clear();
            chPay2.clear();
            chDiscount2.clear();
            chListIn2.clear();
            cb21.setSelected(false);
            ITp2.setSelectedIndex(0);
            jTFSum2.setText("");
            Istatus2.setSelectedIndex(0);
            jTFUserTitle2.setText("");
            jTFUserInfo2.setText("");
            rmtyp2.setVal("0");

            do {
              if (JOptionPane.showConfirmDialog(null,
                                                pdis2,
                                                "Создание промоакции",
                                                JOptionPane.YES_NO_OPTION) !=
                  JOptionPane.YES_OPTION) {
                break;
              }

              if (jTFTitle2.getText().length() == 0) {
                JOptionPane.showMessageDialog(null,
                                              "Не введено наименование.",
                                              "Ошибка",
                                              JOptionPane.ERROR_MESSAGE);
                continue;
              }

              if (jTFSum2.getText().length() == 0) {
                JOptionPane.showMessageDialog(null,
                                              "Не введена скидка.",
                                              "Ошибка",
                                              JOptionPane.ERROR_MESSAGE);
                continue;
              }

              try {
                // Always includes the once-per-receipt flag as 0-1 or 0-0. The user entries 6, 7
                // and 8 are added only when the optional fields are enabled.
                String userstr =
                    "ARRAY['0-" + (cb21.isSelected() ? "1" : "0") + "']::text[]";

                if (frmlgi.localConf.hastype[1] || frmlgi.localConf.hastype[2] ||
                    frmlgi.localConf.hastype[3] || frmlgi.localConf.hastype[4]) {
                  userstr =
                      "ARRAY['0-" + (cb21.isSelected() ? "1" : "0") + "'," +
                      "'6-" +
                      convval(jTFUserTitle2.getText()) +
                      "','7-" +
                      convval(jTFUserInfo2.getText()) +
                      "','8-" +
                      convval(rmtyp2.getVal()) + "']::text[]";
                }

                // For type 2, the oil product, goods and group arguments are sent as typed nulls.
                // The set list goes into the first text array slot and the second slot stays null.
                conn.ExecAsk(
                    "SELECT * FROM sf_do_discount_add(NULL,'" +
                    jTFTitle2.getText().replace("'", "''") + "',TO_TIMESTAMP('" +
                    tmbeg2.getValue() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone,TO_TIMESTAMP('" +
                    tmend2.getValue() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone, " +
                    chWeek2.gettext() + "::integer[]," +
                    chMonth2.gettext() + "::integer[]," +
                    chTime2.gettext() + "::text[]," +
                    chPay2.gettext() + "::integer[]," +
                    chDiscount2.gettext() + "::integer[]," +
                    "NULL::smallint[]," + "NULL::numeric(13,0)[]," +
                    "NULL::numeric(13,0)[]," + "NULL::integer[]," +
                    "NULL::integer[]," + 2 + "," +
                    (ITp2.getSelectedIndex() + 1) + ",'" +
                    jTFSum2.getText() + "',NULL,'" +
                    Istatus2.getSelectedIndex() + "'," +
                    chListIn2.gettext() + "::text[]," + "NULL::text[]," +
                    userstr + ",'0',2,null);");
                String p1 = conn.getWarninig();
                if (p1.length() == 0) {
                  p1 = "Карточка успешно создана.";
                }
                JOptionPane.showMessageDialog(null, p1, "", -1);

                refresh();
                return;
              } catch (SQLException ex) {
                JOptionPane.showMessageDialog(null,
                                              ex.getMessage(),
                                              "Ошибка",
                                              JOptionPane.ERROR_MESSAGE);
                log.writeOp(ex.getMessage());
              }
            } while (true);
          }

          // Conditional promotions use the type 3 form, which has two list choosers: the set that
          // triggers the discount and the goods it applies to.
          if (jrb3.isSelected()) {
            jTFTitle3.setText("");
            chWeek3.clear();
            chMonth3.clear();
            chTime3.clear();
            chPay3.clear();
            chDiscount3.clear();
            chListIn3.clear();
            chListIn32.clear();
            cb31.setSelected(false);
            cb32.setText("");
            cb33.setText("");
            cb34.setSelected(false);
            cb35.setSelected(false);
            cb36.setSelected(false);
            ITp3.setSelectedIndex(0);
            jTFSum3.setText("");
            Istatus3.setSelectedIndex(0);
            jTFUserTitle3.setText("");
            jTFUserInfo3.setText("");
            rmtyp3.setVal("0");

            do {
              if (JOptionPane.showConfirmDialog(null,
                                                pdis3,
                                                "Создание промоакции",
                                                JOptionPane.YES_NO_OPTION) !=
                  JOptionPane.YES_OPTION) {
                break;
              }

              if (jTFTitle3.getText().length() == 0) {
                JOptionPane.showMessageDialog(null,
                                              "Не введено наименование.",
                                              "Ошибка",
                                              JOptionPane.ERROR_MESSAGE);
                continue;
              }

              if (jTFSum3.getText().length() == 0) {
                JOptionPane.showMessageDialog(null,
                                              "Не введена скидка.",
                                              "Ошибка",
                                              JOptionPane.ERROR_MESSAGE);
                continue;
              }

              try {
                // Builds the six option entries 0, 4, 5, 3, 1 and 2 from the checkboxes and the
                // two count fields. edit_discount reads each option back from sd_discount_addinfo
                // by that number, not by its position in this array.
                String userstr =
                    "ARRAY['0-" + (cb34.isSelected() ? "1" : "0") + "'," +
                    "'4-" + (cb35.isSelected() ? "1" : "0") + "'," +
                    "'5-" + (cb36.isSelected() ? "1" : "0") + "'," +
                    "'3-" + (cb31.isSelected() ? "1" : "0") + "'," +
                    "'1-" + cb32.getText() + "'," +
                    "'2-" + cb33.getText() + "']::text[]";

                if (frmlgi.localConf.hastype[1] || frmlgi.localConf.hastype[2] ||
                    frmlgi.localConf.hastype[3] || frmlgi.localConf.hastype[4]) {
                  userstr =
                      "ARRAY['0-" + (cb34.isSelected() ? "1" : "0") + "'," +
                      "'4-" + (cb35.isSelected() ? "1" : "0") + "'," +
                      "'5-" + (cb36.isSelected() ? "1" : "0") + "'," +
                      "'3-" + (cb31.isSelected() ? "1" : "0") + "'," +
                      "'1-" + cb32.getText() + "'," +
                      "'2-" + cb33.getText() + "'," +
                      "'6-" +
                      convval(jTFUserTitle3.getText()) + "','7-" +
                      convval(jTFUserInfo3.getText()) + "','8-" +
                      convval(rmtyp3.getVal()) + "']::text[]";
                }

                // Like type 2, but the trigger set goes into the first text array and the
                // discounted goods from chListIn32 go into the second.
                conn.ExecAsk(
                    "SELECT * FROM sf_do_discount_add(NULL,'" +
                    jTFTitle3.getText().replace("'", "''") + "',TO_TIMESTAMP('" +
                    tmbeg3.getValue() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone,TO_TIMESTAMP('" +
                    tmend3.getValue() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone, " +
                    chWeek3.gettext() + "::integer[]," +
                    chMonth3.gettext() + "::integer[]," +
                    chTime3.gettext() + "::text[]," +
                    chPay3.gettext() + "::integer[]," +
                    chDiscount3.gettext() + "::integer[]," +
                    "NULL::smallint[]," + "NULL::numeric(13,0)[]," +
                    "NULL::numeric(13,0)[]," + "NULL::integer[]," +
                    "NULL::integer[]," + 3 + "," +
                    (ITp3.getSelectedIndex() + 1) + ",'" +
                    jTFSum3.getText() + "',NULL,'" +
                    Istatus3.getSelectedIndex() + "'," +
                    chListIn3.gettext() + "::text[]," +
                    chListIn32.gettext() + "::text[]," + userstr + ",'0',2,null);");
                String p1 = conn.getWarninig();
                if (p1.length() == 0) {
                  p1 = "Карточка успешно создана.";
                }
                JOptionPane.showMessageDialog(null, p1, "", -1);

                refresh();
                return;
              } catch (SQLException ex) {
                JOptionPane.showMessageDialog(null,
                                              ex.getMessage(),
                                              "Ошибка",
                                              JOptionPane.ERROR_MESSAGE);
                log.writeOp(ex.getMessage());
              }
            } while (true);
          }
        }
      }
    });
    jBNew.addKeyListener(this);
    //>

    //<EDIT
    jBEdit.setMargin(new Insets(1, 1, 1, 1));
    // Edit shares edit_discount with the popup copy item; false means the loaded card is changed
    // in place instead of copied.
    jBEdit.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        edit_discount(false);
      }
    });
    jBEdit.addKeyListener(this);
    //>

    //<PIC
    jBPic.setMargin(new Insets(1, 1, 1, 1));
    jBPic.setBounds(new Rectangle(410, 465, 120, 25));
    jBPic.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (Table.getSelectedRow() == -1) {
          JOptionPane.showMessageDialog(null,
                                        "Не выбрана промоакций из списка",
                                        "Ошибка",
                                        JOptionPane.ERROR_MESSAGE);
          return;
        }

        // Opens the image list for the selected card's id, then refreshes the table once that
        // constructor call returns.
        new frmListImage(frmlg, ww, 2,
                         model.getValueAt(Table.
            getSelectedRow(), 0).toString());
        refresh();
      }
    });
    jBPic.addKeyListener(this);
    //>

    //<formDis1
    pdis1.add(ltitle1);
    // Components are added as label and field pairs, so the add order below is the top-to-bottom
    // row order of the two-column grid.
    pdis1.add(jTFTitle1);

    // The optional user title, description and RM type rows are added only when one of hastype
    // flags 1 to 4 is set. The save code checks the same flags before sending those values.
    if (frmlgi.localConf.hastype[1] || frmlgi.localConf.hastype[2] ||
        frmlgi.localConf.hastype[3] || frmlgi.localConf.hastype[4]) {
      pdis1.add(lusertitle1);
      pdis1.add(this.jTFUserTitle1);
      pdis1.add(this.luserinfo1);
      pdis1.add(this.jTFUserInfo1);
      pdis1.add(this.ltyprm1);
      pdis1.add(this.rmtyp1);
    }

    pdis1.add(this.ltimebeg1);
    pdis1.add(this.tmbeg1);
    pdis1.add(this.ltimeend1);
    pdis1.add(this.tmend1);
    pdis1.add(lweek1);
    pdis1.add(this.chWeek);
    pdis1.add(ldays1);
    pdis1.add(this.chMonth);
    pdis1.add(ltime1);
    pdis1.add(this.chTime);
    pdis1.add(lpay1);
    // Created here rather than at its declaration because it needs conn, which is assigned earlier
    // in this constructor.
    this.chPay = new myChoosePaymentPanel(conn);
    pdis1.add(this.chPay);

    pdis1.add(this.ldiscount1);
    this.chDiscount = new myChooseDiscountPanel(conn);
    pdis1.add(this.chDiscount);

    pdis1.add(lOilProd1);
    this.chOilProd = new myChooseOilProdPanel(conn);
    pdis1.add(this.chOilProd);

    pdis1.add(lGroup11);
    this.chGroup1 = new myChooseGoodsGroupPanel(conn);
    pdis1.add(this.chGroup1);
    pdis1.add(lGroup12);
    this.chGroup2 = new myChooseGoodsGroupPanel(conn);
    pdis1.add(this.chGroup2);

    pdis1.add(lList11);
    this.chList1 = new myChooseGoodsPanel(conn);
    pdis1.add(this.chList1);
    pdis1.add(lList12);
    this.chList2 = new myChooseGoodsPanel(conn);
    pdis1.add(this.chList2);

    pdis1.add(lTp1);
    pdis1.add(ITp1);

    pdis1.add(lsum1);
    pdis1.add(jTFSum1);

    pdis1.add(lstatus1);
    pdis1.add(Istatus1);
    pdis1.setSize(300, 150);
    // When the ini setting is false, three of the type 1 choosers are disabled; the included goods
    // chooser chList1 stays enabled.
    if (!tp) {
      chGroup1.setEnabledAll(false);
      chGroup2.setEnabledAll(false);
      chList2.setEnabledAll(false);
    }
    //>

    //<formDis2
    pdis2.setSize(300, 150);
    pdis2.add(ltitle2);
    pdis2.add(jTFTitle2);

    if (frmlgi.localConf.hastype[1] || frmlgi.localConf.hastype[2] ||
        frmlgi.localConf.hastype[3] || frmlgi.localConf.hastype[4]) {
      pdis2.add(lusertitle2);
      pdis2.add(this.jTFUserTitle2);
      pdis2.add(this.luserinfo2);
      pdis2.add(this.jTFUserInfo2);
      pdis2.add(this.ltyprm2);
      pdis2.add(this.rmtyp2);
    }

    pdis2.add(this.ltimebeg2);
    pdis2.add(this.tmbeg2);
    pdis2.add(this.ltimeend2);
    pdis2.add(this.tmend2);
    pdis2.add(lweek2);
    pdis2.add(this.chWeek2);
    pdis2.add(ldays2);
    pdis2.add(this.chMonth2);
    pdis2.add(ltime2);
    pdis2.add(this.chTime2);
    pdis2.add(lpay2);
    this.chPay2 = new myChoosePaymentPanel(conn);
    pdis2.add(this.chPay2);

    pdis2.add(this.ldiscount2);
    this.chDiscount2 = new myChooseDiscountPanel(conn);
    pdis2.add(this.chDiscount2);

    pdis2.add(lList21);
    // The second argument is true for the set choosers chListIn2 and chListIn3, and false for the
    // discounted-goods chooser chListIn32.
    this.chListIn2 = new myChooseGoodsListPanel(conn, true);
    pdis2.add(this.chListIn2);
    pdis2.add(lTpT21);
    pdis2.add(cb21);

    pdis2.add(lTp2);
    pdis2.add(ITp2);

    pdis2.add(lsum2);
    pdis2.add(jTFSum2);

    pdis2.add(lstatus2);
    pdis2.add(Istatus2);
    //>

    //<formDis3
    pdis3.setSize(300, 150);
    pdis3.add(ltitle3);
    pdis3.add(jTFTitle3);

    if (frmlgi.localConf.hastype[1] || frmlgi.localConf.hastype[2] ||
        frmlgi.localConf.hastype[3] || frmlgi.localConf.hastype[4]) {
      pdis3.add(lusertitle3);
      pdis3.add(this.jTFUserTitle3);
      pdis3.add(this.luserinfo3);
      pdis3.add(this.jTFUserInfo3);
      pdis3.add(this.ltyprm3);
      pdis3.add(this.rmtyp3);
    }

    pdis3.add(this.ltimebeg3);
    pdis3.add(this.tmbeg3);
    pdis3.add(this.ltimeend3);
    pdis3.add(this.tmend3);
    pdis3.add(lweek3);
    pdis3.add(this.chWeek3);
    pdis3.add(ldays3);
    pdis3.add(this.chMonth3);
    pdis3.add(ltime3);
    pdis3.add(this.chTime3);
    pdis3.add(lpay3);
    this.chPay3 = new myChoosePaymentPanel(conn);
    pdis3.add(this.chPay3);

    pdis3.add(this.ldiscount3);
    this.chDiscount3 = new myChooseDiscountPanel(conn);
    pdis3.add(this.chDiscount3);

    pdis3.add(lList31);
    this.chListIn3 = new myChooseGoodsListPanel(conn, true);
    pdis3.add(this.chListIn3);
    pdis3.add(lList32);
    this.chListIn32 = new myChooseGoodsListPanel(conn, false);
    pdis3.add(this.chListIn32);

    pdis3.add(lTpT31);
    pdis3.add(cb31);
    pdis3.add(this.lTpT34);
    pdis3.add(cb34);
    pdis3.add(this.lTpT36);
    pdis3.add(cb36);
    pdis3.add(this.lTpT35);
    pdis3.add(cb35);
    pdis3.add(this.lTpT32);
    pdis3.add(cb32);
    pdis3.add(this.lTpT33);
    pdis3.add(cb33);

    pdis3.add(lTp3);
    pdis3.add(ITp3);

    pdis3.add(lsum3);
    pdis3.add(jTFSum3);

    pdis3.add(lstatus3);
    pdis3.add(Istatus3);
    //>

    Table.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // Opens the popup at the click position on any press that is not the first mouse button;
        // the press does not move the selection.
        if (e.getButton() != java.awt.event.MouseEvent.BUTTON1 &&
            e.getID() == java.awt.event.MouseEvent.MOUSE_PRESSED) {
          jpopup.show(Table, e.getX(), e.getY());
        }
      }
    });
    jpopup.add(mmoveup);
    jpopup.add(mmovedown);
    jpopup.add(mcopy);

    // The station assignment items are added to the popup only when frmlgi.Type equals 2;
    // otherwise msetazs and mshowazs are never shown.
    if (frmlgi.Type == 2) {
      jpopup.addSeparator();
      msetazs.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Checks the selection first, because reading the model at row -1 would fail before any
          // dialog could open.
          if (Table.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(null,
                                          "Не выбрана промоакция из списка",
                                          "Ошибка",
                                          JOptionPane.ERROR_MESSAGE);
            return;
          }

          // Passes the selected card id and the login form, whose localConf decides which station
          // choosers setAZS offers.
          setAZS(model.getValueAt(Table.getSelectedRow(), 0).toString(),
                 frmlgi);
        }
      });
      jpopup.add(msetazs);
      mshowazs.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (Table.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(null,
                                          "Не выбрана промоакция из списка",
                                          "Ошибка",
                                          JOptionPane.ERROR_MESSAGE);
            return;
          }

          showAZS(model.getValueAt(Table.getSelectedRow(), 0).toString());
        }
      });
      jpopup.add(mshowazs);
    }

    mmoveup.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        if (Table.getSelectedRow() == -1) {
          JOptionPane.showMessageDialog(null,
                                        "Не выбрана промоакция из списка",
                                        "Ошибка",
                                        JOptionPane.ERROR_MESSAGE);
          return;
        }

        try {
          // Asks the stored function to move the card up (true). refresh orders rows by ordernum
          // and then id, so the new position appears after the refresh below.
          conn.ExecAsk("SELECT * FROM sf_do_discount_move('" +
                       model.getValueAt(Table.getSelectedRow(), 0).toString() +
                       "',true,'0')");
          String p1 = conn.getWarninig();

          if (p1.length() > 0) {
            JOptionPane.showMessageDialog(null, p1, "", -1);
          }
          refresh();
        } catch (SQLException ex) {
          JOptionPane.showMessageDialog(null,
                                        ex.getMessage(),
                                        "Ошибка",
                                        JOptionPane.ERROR_MESSAGE);
          log.writeOp(ex.getMessage());
        }
      }
    });
    mmovedown.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        if (Table.getSelectedRow() == -1) {
          JOptionPane.showMessageDialog(null,
                                        "Не выбрана промоакция из списка",
                                        "Ошибка",
                                        JOptionPane.ERROR_MESSAGE);
          return;
        }
        try {
          // Same call with false, which moves the card down.
          conn.ExecAsk("SELECT * FROM sf_do_discount_move('" +
                       model.getValueAt(Table.getSelectedRow(), 0).toString() +
                       "',false,'0')");
          String p1 = conn.getWarninig();
          if (p1.length() > 0) {
            JOptionPane.showMessageDialog(null, p1, "", -1);
          }
          refresh();
        } catch (SQLException ex) {
          JOptionPane.showMessageDialog(null,
                                        ex.getMessage(),
                                        "Ошибка",
                                        JOptionPane.ERROR_MESSAGE);
          log.writeOp(ex.getMessage());
        }
      }
    });
    // Copy opens the edit dialog filled from the selected card, but saves through
    // sf_do_discount_add with the source id as the last argument.
    mcopy.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        edit_discount(true);
      }
    });

    tfFind.addKeyListener(new KeyListener() {
      //на нажатие Esc поиск отменяется(очищается строка поиска), на нажатие Enter начинается поиск
      public void keyPressed(KeyEvent event) {
        int i = event.getKeyCode();

        // Escape clears a non-empty search and reloads; with an empty field it does nothing. Enter
        // reloads using the current text.
        if (i == KeyEvent.VK_ESCAPE && !tfFind.getText().equals("")) {
          tfFind.setText("");
          refresh();
        }
        if (i == KeyEvent.VK_ENTER) {
          refresh();
        }
      }

      public void keyReleased(KeyEvent event) {
      }

      public void keyTyped(KeyEvent event) {
      }
    });

    //<Ширина столбцов таблицы
    for (int i = 0; i < Table.getColumnCount(); i++) {
      column = Table.getColumnModel().getColumn(i);
      // Expects iLenColumn to hold an entry for each of the six columns. A zero entry also sets
      // the minimum and maximum width to zero, so the user cannot drag the hidden column open.
      if (iLenColumn[i] != 0) {
        column.setPreferredWidth(iLenColumn[i]);
      } else {
        column.setMaxWidth(0);
        column.setMinWidth(0);
        column.setPreferredWidth(0);
      }
    }
    //>

    //<Settings
    jBNew.setEnabled(frmlgi.localConf.bMakeChange[12]);
    // The flag at index 12 of bMakeChange enables the four buttons and the move and station popup
    // items; the copy item mcopy is not switched here.
    jBEdit.setEnabled(frmlgi.localConf.bMakeChange[12]);
    jBPic.setEnabled(frmlgi.localConf.bMakeChange[12]);
    jBDel.setEnabled(frmlgi.localConf.bMakeChange[12]);

    mmoveup.setEnabled(frmlgi.localConf.bMakeChange[12]);
    mmovedown.setEnabled(frmlgi.localConf.bMakeChange[12]);
    msetazs.setEnabled(frmlgi.localConf.bMakeChange[12]);
    mshowazs.setEnabled(frmlgi.localConf.bMakeChange[12]);
    //>

    //<Размещение компонентов
    ww.add(jBNew,
           new CellConstraints(5, 12, 1, 1, CellConstraints.FILL,
                               CellConstraints.FILL));
    // The buttons fill columns 5 to 8 of row 12, the table spans columns 2 to 8 of the growing row
    // 10, and the filter rows use rows 2 to 8.
    ww.add(this.jBEdit,
           new CellConstraints(6, 12, 1, 1, CellConstraints.FILL,
                               CellConstraints.FILL));
    ww.add(this.jBPic,
           new CellConstraints(7, 12, 1, 1, CellConstraints.FILL,
                               CellConstraints.FILL));
    ww.add(jBDel,
           new CellConstraints(8, 12, 1, 1, CellConstraints.FILL,
                               CellConstraints.FILL));

    ww.add(Scroll,
           new CellConstraints(2, 10, 7, 1, CellConstraints.FILL,
                               CellConstraints.FILL));

    //<Компоновка панелей фильтра
    p1.setLayout(new BoxLayout(p1, BoxLayout.X_AXIS));
    // Each filter row is a horizontal box that holds its label and controls side by side.
    p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
    p3.setLayout(new BoxLayout(p3, BoxLayout.X_AXIS));
    p4.setLayout(new BoxLayout(p4, BoxLayout.X_AXIS));

    BChooseAZS.setSize(1, 1);
    BChooseAZS.setBounds(1, 1, 1, 1);

    // The date filter starts hidden, and refresh adds a date condition only while
    // Spinner.getvisible() is true.
    Spinner.hideDate();

    // Очистить hides the date picker but does not reload; the list changes at the next refresh.
    CalDel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        Spinner.hideDate();
      }
    });

    p1.add(lblfilter2);
    p1.add(lblfilname);
    p1.add(BChooseAZS);
    p2.add(lblfilter3);
    p2.add(IStatus);
    p3.add(lblfilter4);
    p3.add(Spinner);
    p3.add(CalDel);
    p4.add(lblfilter5);
    p4.add(tfFind);
    btnsearch.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        refresh();
      }
    });

    // Lets the user pick all stations, one station or one station group as the filter. If the
    // station picker returns -1, the handler returns without changing the filter or the label.
    BChooseAZS.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        frmShopNum NewFrm1;

        //<Радиобоксы
        ButtonGroup btng = new ButtonGroup();
        JRadioButton jrb1 = new JRadioButton("Все АЗС");
        JRadioButton jrb2 = new JRadioButton("Выбранная АЗС");
        JRadioButton jrb3 = new JRadioButton("Выбранная группа АЗС");
        btng.add(jrb1);
        btng.add(jrb2);
        btng.add(jrb3);
        JPanel pmain = new JPanel();
        pmain.setLayout(new GridLayout(3, 1));
        pmain.add(jrb1);
        pmain.add(jrb2);
        pmain.add(jrb3);
        jrb1.setSelected(true);
        //>

        JLabel ack = new JLabel("Все АЗС   ");
        int iid;

        // The loop body runs once; break leaves on No or after the choice has been applied.
        do {
          if (JOptionPane.showConfirmDialog(null,
                                            pmain,
                                            "Выбор фильтра",
                                            JOptionPane.YES_NO_OPTION) !=
              JOptionPane.YES_OPTION) {
            break;
          }

          //<Выбор одной АЗС
          if (jrb2.isSelected()) {
            // Picks one station. An id of -1 ends the handler; any other id becomes stazs, and the
            // group filter is reset to the null text.
            NewFrm1 = new frmShopNum(frmlgi, ww, false, false);
            iid = NewFrm1.ShowOne(5);
            if (iid == -1) {
              return;
            } else {
              ack.setText(NewFrm1.getName() + "   ");
              stazs = String.valueOf(iid);
              stazsg = "null";
            }
          }
          //>

          //<Выбор группы АЗС
          if (jrb3.isSelected()) {
            // Same as above for a station group: its id goes into stazsg, and the station filter
            // is reset.
            NewFrm1 = new frmShopNum(frmlgi, ww, true, false);
            iid = NewFrm1.ShowOne(5);
            if (iid == -1) {
              return;
            } else {
              ack.setText(NewFrm1.getName() + "   ");
              stazs = "null";
              stazsg = String.valueOf(iid);
            }
          }
          //>

          if (jrb1.isSelected()) {
            // All stations resets both filters to the null text, so refresh adds no station
            // condition.
            stazs = "null";
            stazsg = "null";
          }

          // Keeps the filter label to 30 characters; a 42-character name plus its three trailing
          // spaces is cut to its first 30 characters.
          if (ack.getText().length() > 30) {
            ack.setText(ack.getText().substring(0, 30));
          }
          lblfilname.setText(ack.getText());
          refresh();
          break;
        } while (true);
      }
    });

    // The Фильтр label sits in column 2, the four filter rows span columns 4 to 6, and the search
    // button occupies column 8 of the first filter row.
    ww.add(lblfilter1,
           new CellConstraints(2, 2, 1, 1, CellConstraints.FILL,
                               CellConstraints.FILL));
    ww.add(p1,
           new CellConstraints(4, 2, 3, 1, CellConstraints.FILL,
                               CellConstraints.FILL));
    ww.add(p2,
           new CellConstraints(4, 4, 3, 1, CellConstraints.FILL,
                               CellConstraints.FILL));
    ww.add(p3,
           new CellConstraints(4, 6, 3, 1, CellConstraints.FILL,
                               CellConstraints.FILL));
    ww.add(p4,
           new CellConstraints(4, 8, 3, 1, CellConstraints.FILL,
                               CellConstraints.FILL));
    //>

    ww.add(btnsearch,
           new CellConstraints(8, 2, 1, 1, CellConstraints.FILL,
                               CellConstraints.FILL));

    // Only one type item can be selected at a time. Все is selected by default, so the first load
    // shows every type.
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

    fileMenu311.addActionListener(al2);
    fileMenu312.addActionListener(al2);
    fileMenu313.addActionListener(al2);
    fileMenu314.addActionListener(al2);

    // Whichever window was built receives the menu bar.
    if (as_frame) {
      this.frm.setJMenuBar(menuBar);
    } else {
      dlg.setJMenuBar(menuBar);
    }

    // Fills the table before the window appears. For the dialog variant, setVisible on the next
    // line blocks the constructor until the dialog is closed.
    refresh();
    //>

    ww.setVisible(true);
  }

  /**
   * Rebuilds the whole table: it clears the selection and the rows, turns each filter control into
   * an SQL fragment, runs one query and adds one row per result.
   */
  private void refresh() {
    // refreshing is true only while this method runs and is reset at its end, even after an SQL
    // error.
    refreshing = true;
    Table.clearSelection();
    // Removes rows from the front until none remain, so no stale row survives when the query
    // returns fewer rows.
    while (model.getRowCount() > 0) {
      model.removeRow(0);
    }

    String filtazs = "";
    String filtazs2 = "";
    String filtsost = "";
    String filtdate = "";
    String filtfind = "";
    String fitprd = "";

    // Station filtering joins sd_discount_access as d2 and matches either id_shop or id_matrix.
    // When stazs is set, it wins and stazsg is ignored.
    if (stazs.equals("null") && stazsg.equals("null")) {
      filtazs = "";
      filtazs2 = "";
    }
    // Both fragments must be set together: filtazs2 adds d2 to the FROM list, and filtazs joins it
    // to d1 by id_discount.
    if (!stazs.equals("null")) {
      filtazs = " AND d1.id=d2.id_discount AND d2.id_shop=" + stazs + " ";
      filtazs2 = " , sd_discount_access as d2 ";
    }
    if (stazs.equals("null") && !stazsg.equals("null")) {
      filtazs = " AND d1.id=d2.id_discount AND d2.id_matrix=" + stazsg + " ";
      filtazs2 = " , sd_discount_access as d2 ";
    }
    if (IStatus.getSelectedIndex() == 0) {
      filtsost = "";
    }
    // Index 1 produces AND deleted=false AND now()<=timeend, so a card whose end time is still
    // ahead is listed as active.
    if (IStatus.getSelectedIndex() == 1) {
      filtsost = " AND deleted=false AND now()<=timeend ";
    }
    if (IStatus.getSelectedIndex() == 2) {
      filtsost = " AND now()>timeend AND deleted=false ";
    }
    if (IStatus.getSelectedIndex() == 3) {
      filtsost = " AND deleted=true ";
    }
    // Keeps cards whose date range contains the chosen day, comparing dates only. BETWEEN includes
    // both ends, so a card ending on the chosen day still matches.
    if (Spinner.getvisible()) {
      filtdate = " AND (TO_DATE('" + Spinner.getValue() +
                 "','YYYY/MM/DD') BETWEEN timebeg::date AND timeend::date) ";
    }
    // Case-insensitive substring match on the title. Single quotes are doubled, so a search for
    // it's becomes it''s inside the pattern.
    if (tfFind.getText().length() > 0) {
      filtfind = " AND UPPER(title) LIKE UPPER('%" + tfFind.getText().replace("'", "''") + "%')";
    }
    fitprd = "";
    // Only the checked type item adds a typ condition; with Все none of the three conditions
    // applies.
    if (fileMenu312.isSelected()) {
      fitprd = " AND d1.typ = 1";
    }
    if (fileMenu313.isSelected()) {
      fitprd = " AND d1.typ = 2";
    }
    if (fileMenu314.isSelected()) {
      fitprd = " AND d1.typ = 3";
    }
    try {
      // Turns the type code into a label and the deleted flag into Активна or Выключена. It
      // formats dates as DD/MM/YYYY with empty text for null, skips rows with full_del set, and
      // sorts by ordernum and then id.
      Rs = conn.QueryAsk(
          "SELECT d1.id, " +
          "CASE d1.typ WHEN 1 THEN 'Безусловная' WHEN 2 THEN 'Набора' WHEN 3 THEN 'Условная' ELSE '' END, "
          +
          "d1.title, "
          +
          "COALESCE(TO_CHAR(timebeg,'DD/MM/YYYY'),''), "
          +
          "COALESCE(TO_CHAR(timeend,'DD/MM/YYYY'),''), "
          +
          "CASE WHEN deleted THEN 'Выключена' ELSE 'Активна' END "
          +
          "FROM sd_discount as d1 " + filtazs2 +
          " WHERE full_del=false " + filtazs + filtsost + filtdate +
          filtfind + fitprd + "  ORDER BY d1.ordernum, d1.id");
      // Every column is read as a string, including the id, which later actions pass back into SQL
      // through toString.
      while (Rs.next()) {
        model.addRow(new Object[] {Rs.getString(1),
                     Rs.getString(2),
                     Rs.getString(3),
                     Rs.getString(4),
                     Rs.getString(5),
                     Rs.getString(6)});
      }
    } catch (SQLException ex) {
      // A failure is only logged; the table stays empty after the clearing above.
      log.writeErr(ex.getMessage());
    }
    refreshing = false;
  }

  /**
   * Shows, read-only, the station groups and stations a card is limited to, as HTML in a scrolled
   * label. With no access rows, the label keeps the text saying the card is available to every
   * station.
   */
  void showAZS(String id) {
    final JDialog dlgShow = new JDialog(ww, "Список АЗС промоакции",
                                        Dialog.ModalityType.DOCUMENT_MODAL);
    dlgShow.setLayout(null);
    dlgShow.setSize(new Dimension(600, 500));
    dlgShow.setResizable(false);

    //<Размещение окна по центру родительского окна
    dlgShow.setLocation(ww.getX() + ww.getWidth() / 2 - dlgShow.getWidth() / 2,
                        ww.getY() + ww.getHeight() / 2 -
                        dlgShow.getHeight() / 2);
    //>

    JLabel ll = new JLabel();
    // Top alignment keeps a short list at the top of the scroll area instead of centering it
    // vertically.
    ll.setVerticalAlignment(SwingConstants.TOP);

    JScrollPane scroll = new JScrollPane(ll);
    scroll.setBounds(new Rectangle(10, 10, 580, 430));
    scroll.setHorizontalScrollBarPolicy
        (JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scroll.setVerticalScrollBarPolicy
        (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

    JButton jbclose = new JButton("Закрыть");
    jbclose.setBounds(new Rectangle(490, 447, 100, 20));
    jbclose.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        dlgShow.dispose();
      }
    });
    dlgShow.add(jbclose);

    // Default text for a card with no access rows; the first group or station row found replaces
    // it.
    ll.setText(ll.getText() + "<html>Доступно всем АЗС.</html>");
    boolean first = true;
    boolean no_acc = true;

    try {
      //<Группы
      Rs = conn.QueryAsk(
          "SELECT t0.title FROM sd_group_ident AS t0, sd_discount_access as t1 WHERE t1.id_discount=" +
          id +
          " AND t1.id_shop=(-1) AND t1.id_matrix!=(-1) AND t0.id=t1.id_matrix ORDER BY t0.id");
      // Group access rows are those with id_shop -1 and an id_matrix other than -1; their titles
      // come from sd_group_ident and are ordered by id.
      while (Rs.next()) {
        // On the first row of a section, no_acc decides whether the default text is dropped by
        // restarting the label at <html>. first then adds the section heading and opens its table.
        if (first) {
          if (no_acc) {
            ll.setText("<html>");
          }

          ll.setText(ll.getText() + "<div>Для группы АЗС: </div><br/><table>");
          first = false;
          no_acc = false;
        }
        ll.setText(ll.getText() + "<tr><td>" + Rs.getString(1) + "</td></tr>");
      }

      // Closes the group table only if at least one group row was written.
      if (!first) {
        ll.setText(ll.getText() + "</table><br/><br/>");
      }
      //>

      //<Одиночные
      first = true;
      // Station rows are the reverse case, with id_shop set and id_matrix -1; each is shown as its
      // title and doc_num joined by a space.
      Rs = conn.QueryAsk(
          "SELECT t0.title||' '||t0.doc_num FROM sd_ident AS t0, sd_discount_access as t1 WHERE t1.id_discount=" +
          id +
          " AND t1.id_shop!=(-1) AND t1.id_matrix=(-1) AND t0.id=t1.id_shop ORDER BY t0.id");
      while (Rs.next()) {
        if (first) {
          if (no_acc) {
            ll.setText("<html>");
          }
          ll.setText(ll.getText() + "<div>Для АЗС: </div><br/><table>");
          first = false;
          no_acc = false;
        }
        ll.setText(ll.getText() + "<tr><td>" + Rs.getString(1) + "</td></tr>");
      }
      if (!first) {
        ll.setText(ll.getText() + "</table><br/><br/>");
      }
      //>
    } catch (SQLException ex1) {
      log.writeErr(ex1.getMessage());
    }

    // Appends the closing tag after whatever text the sections above produced.
    ll.setText(ll.getText() + "</html>");

    dlgShow.add(scroll);
    dlgShow.setVisible(true);
  }

  /**
   * Removes double quotes, single quotes and hyphens, then trims. A user value therefore cannot
   * close a quoted array element or add another tag separator; for example, A-B's with surrounding
   * spaces becomes ABs.
   */
  String convval(String text) {
    return text.replaceAll("\"", "").replaceAll("\'", "").replaceAll("-", "").
        trim();
  }

  /**
   * Grants or revokes station access for one card. It picks the stations or station groups, asks
   * whether to grant or revoke, then calls sf_do_discount_access_change and refreshes. Cancelling
   * any of these steps returns with no change.
   */
  void setAZS(String id, frmLogo frmlgi) {
    String idms = "";
    String idgs = "";

    // When configuration entry 79 is the text 2, the user chooses between stations and station
    // groups; otherwise only stations can be picked.
    if (frmlgi.localConf.bConf[79].equals("2")) {
      //<Радиобоксы
      ButtonGroup btng = new ButtonGroup();
      JRadioButton jrb1 = new JRadioButton("Выбранные АЗС");
      JRadioButton jrb2 = new JRadioButton("Выбранные группы АЗС");
      btng.add(jrb1);
      btng.add(jrb2);
      JPanel pmain = new JPanel();
      pmain.setLayout(new GridLayout(2, 1));
      pmain.add(jrb1);
      pmain.add(jrb2);
      jrb1.setSelected(true);
      //>

      if (JOptionPane.showConfirmDialog(null,
                                        pmain,
                                        "Изменение АЗС промоакции",
                                        JOptionPane.YES_NO_OPTION) !=
          JOptionPane.YES_OPTION) {
        return;
      }

      if (jrb1.isSelected()) {
        // The picker's text result is placed into the SQL as it is; a null result ends the method.
        idms = (new frmShopNum(frmlgi, ww, false, false)).Show(5);
        if (idms == null) {
          return;
        }
      }

      if (jrb2.isSelected()) {
        // ShowGroup2 plays the same part for station groups; idms stays empty in this branch.
        idgs = (new frmShopNum(frmlgi, ww, true, false)).ShowGroup2(5);
        if (idgs == null) {
          return;
        }
      }
    } else {
      // Without the choice dialog, only stations are picked and idgs stays empty.
      idms = (new frmShopNum(frmlgi, ww, false, false)).Show(5);
      if (idms == null) {
        return;
      }
    }
    // The second dialog picks the direction: Дать доступ sends typ 1 and Отменить доступ sends typ
    // 0.
    ButtonGroup btng = new ButtonGroup();
    JRadioButton jrb1 = new JRadioButton("Дать доступ");
    JRadioButton jrb2 = new JRadioButton("Отменить доступ");
    btng.add(jrb1);
    btng.add(jrb2);
    JPanel pmain = new JPanel();
    pmain.setLayout(new GridLayout(2, 1));
    pmain.add(jrb1);
    pmain.add(jrb2);
    jrb1.setSelected(true);
    if (JOptionPane.showConfirmDialog(null,
                                      pmain,
                                      "Изменение АЗС промоакции",
                                      JOptionPane.YES_NO_OPTION) !=
        JOptionPane.YES_OPTION) {
      return;
    }
    String typ = "1";
    if (jrb1.isSelected()) {
      typ = "1";
    }
    if (jrb2.isSelected()) {
      typ = "0";
    }
    // The list that was not chosen is still empty here and is sent as SQL null.
    if (idgs.length() == 0) {
      idgs = "null";
    }
    if (idms.length() == 0) {
      idms = "null";
    }

    String p1 = "";
    try {
      // The id and typ are quoted, while the two id lists are inserted unquoted, either as the
      // picker returned them or as null.
      conn.ExecAsk("SELECT * FROM sf_do_discount_access_change('" + id + "', '" + typ +
                   "' ," + idms + "," + idgs + ",'0')");
      p1 = conn.getWarninig();
    } catch (SQLException ex1) {
      log.writeErr(ex1.getMessage());
      JOptionPane.showMessageDialog(null,
                                    ex1.getMessage(),
                                    "Ошибка",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The confirmation is shown only after a successful call; a non-empty warning text replaces
    // the default message.
    if (p1.length() == 0) {
      p1 = "Данные сохранены.";
    }
    JOptionPane.showMessageDialog(null, p1, "", -1);
    refresh();
  }

  /**
   * Loads the selected card into its type's form and saves it either as a change (forcrt false) or
   * as a new copy (forcrt true). After a validation failure or SQL error the form reopens with the
   * entered values; cancel leaves the card unchanged.
   */
  void edit_discount(boolean forcrt) {
    if (Table.getSelectedRow() == -1) {
      JOptionPane.showMessageDialog(null,
                                    "Не выбрана промоакция из списка",
                                    "Ошибка",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Stays 0 when the query fails or returns no row, and then none of the three dialogs below
    // opens.
    int typ = 0;
    String id = model.getValueAt(Table.getSelectedRow(), 0).toString();
    try {
      // Returns 41 columns. Each array comes twice: once as an SQL array literal or the text null
      // for the chooser's value, and once as a readable list for display; daysw {1,3} gives
      // ARRAY[1,3] and Пн,Ср. Columns 26 to 28 hold discount type minus one, the amount, and
      // deleted as 0/1. Columns 29 to 32 and 37 to 41 come from sd_discount_addinfo by typ, and 33
      // to 36 hold the typ 0 and typ 1 goods lists.
      Rs = conn.QueryAsk(
          "SELECT " +
          "id, " +
          "title, " +
          "typ, " +
          "TO_CHAR(timebeg,'HH24MI YYYY-MM-DD'), " +
          "TO_CHAR(timeend,'HH24MI YYYY-MM-DD'), " +
          " " +
          " CASE WHEN daysw IS NULL THEN 'null' ELSE 'ARRAY['||array_to_string(daysw,',')||']' END, " +
          " CASE WHEN daysw IS NULL THEN 'Все дни' ELSE array_to_string((SELECT array_agg(CASE a WHEN 1 THEN 'Пн' WHEN 2 THEN 'Вт' WHEN 3 THEN 'Ср' WHEN 4 THEN 'Чт' WHEN 5 THEN 'Пт' WHEN 6 THEN 'Сб' WHEN 7 THEN 'Вс' ELSE '-' END) FROM (SELECT UNNEST(daysw) as a) as t),',') END, "
          +
          " CASE WHEN daysm IS NULL THEN 'null' ELSE 'ARRAY['||array_to_string(daysm,',')||']' END, "
          +
          " CASE WHEN daysm IS NULL THEN 'Все дни' ELSE array_to_string(daysm,',') END , "
          +
          "CASE WHEN daytime IS NULL THEN 'null' ELSE 'ARRAY['''||array_to_string(daytime,''',''')||''']' END, "
          +
          " CASE WHEN daytime IS NULL THEN 'Любое время' ELSE array_to_string(daytime,',') END , "
          +
          "CASE WHEN payments IS NULL THEN 'null' ELSE 'ARRAY['||array_to_string(payments,',')||']' END, "
          +
          " CASE WHEN payments IS NULL THEN 'Все виды оплат' ELSE array_to_string(payments,',') END , "
          +
          "CASE WHEN includediscount IS NULL THEN 'null' ELSE 'ARRAY['||array_to_string(includediscount,',')||']' END, "
          +
          " CASE WHEN includediscount IS NULL THEN 'Все скидки' ELSE array_to_string(includediscount,',') END, "
          +
          "CASE WHEN oilprods IS NULL THEN 'null' ELSE 'ARRAY['||array_to_string(oilprods,',')||']' END, "
          +
          " CASE WHEN oilprods IS NULL THEN 'Все продукты' ELSE array_to_string(oilprods,',') END, "
          +
          "CASE WHEN id_group IS NULL THEN 'null' ELSE COALESCE('ARRAY['||array_to_string((SELECT array_agg(t) FROM UNNEST(id_group) as t WHERE t>0 ),',')||']','ARRAY[]') END, "
          +
          " CASE WHEN id_group IS NULL THEN 'Все группы' ELSE COALESCE(array_to_string((SELECT array_agg(gf_get_grp_path(t)) FROM UNNEST(id_group) as t WHERE t>0 ),','),'') END, "
          +
          " CASE WHEN id_group IS NULL THEN 'ARRAY[]' ELSE COALESCE('ARRAY['||array_to_string((SELECT array_agg(t*(-1)) FROM UNNEST(id_group) as t WHERE t<0 ),',')||']','ARRAY[]') END, "
          +
          " CASE WHEN id_group IS NULL THEN '' ELSE COALESCE(array_to_string((SELECT array_agg(gf_get_grp_path(t*(-1))) FROM UNNEST(id_group) as t WHERE t<0 ),','),'') END, "
          +
          "CASE WHEN id_list IS NULL THEN 'null' ELSE COALESCE('ARRAY['||array_to_string((SELECT array_agg(t) FROM UNNEST(id_list) as t WHERE t>0 ),',')||']','ARRAY[]') END, "
          +
          " CASE WHEN id_list IS NULL THEN 'Все товары' ELSE COALESCE(array_to_string((SELECT array_agg(t) FROM UNNEST(id_list) as t WHERE t>0 ),','),'') END, "
          +
          " CASE WHEN id_list IS NULL THEN 'ARRAY[]' ELSE COALESCE('ARRAY['||array_to_string((SELECT array_agg(t*(-1)) FROM UNNEST(id_list) as t WHERE t<0 ),',')||']','ARRAY[]') END, "
          +
          " CASE WHEN id_list IS NULL THEN '' ELSE COALESCE(array_to_string((SELECT array_agg(t*(-1)) FROM UNNEST(id_list) as t WHERE t<0 ),','),'') END, "
          +
          "discounttyp-1, " +
          "discount, " +
          "CASE WHEN deleted THEN 1 ELSE 0 END, " +
          "(SELECT CASE WHEN value=1 THEN true ELSE false END FROM sd_discount_addinfo WHERE id_discount=" +
          id + " AND typ=0), " +
          "(SELECT tvalue FROM sd_discount_addinfo WHERE id_discount=" + id + " AND typ=1), " +
          "(SELECT tvalue FROM sd_discount_addinfo WHERE id_discount=" + id + " AND typ=2), " +
          "(SELECT CASE WHEN value=1 THEN true ELSE false END FROM sd_discount_addinfo WHERE id_discount=" +
          id + " AND typ=3), " +
          "(SELECT 'ARRAY['||array_to_string(array_agg((CASE WHEN prodcod!=0 THEN '''0-'||prodcod||'-' WHEN id_list!=0 THEN '''1-'||id_list||'-' ELSE '''2-'||id_group||'-' END)||TRIM(TO_CHAR(count,'999990'))||'-'||TRIM(TO_CHAR(pos,'999990'))||''''),',')||']' FROM sd_discount_list WHERE typ=0 AND id_discount=" +
          id + "), " +
          "(SELECT array_to_string(array_agg((CASE WHEN prodcod!=0 THEN '0-'||prodcod||'-' WHEN id_list!=0 THEN '1-'||id_list||'-' ELSE '2-'||id_group||'-' END)||TRIM(TO_CHAR(count,'999990'))||'-'||TRIM(TO_CHAR(pos,'999990'))),',') FROM sd_discount_list WHERE typ=0 AND id_discount=" +
          id + "), " +
          "(SELECT 'ARRAY['||array_to_string(array_agg((CASE WHEN prodcod!=0 THEN '''0-'||prodcod||'-' WHEN id_list!=0 THEN '''1-'||id_list||'-' ELSE '''2-'||id_group||'-' END)||TRIM(TO_CHAR(count,'999990'))||'-'||TRIM(TO_CHAR(pos,'999990'))||''''),',')||']' FROM sd_discount_list WHERE typ=1 AND id_discount=" +
          id + "), " +
          "(SELECT array_to_string(array_agg((CASE WHEN prodcod!=0 THEN '0-'||prodcod||'-' WHEN id_list!=0 THEN '1-'||id_list||'-' ELSE '2-'||id_group||'-' END)||TRIM(TO_CHAR(count,'999990'))||'-'||TRIM(TO_CHAR(pos,'999990'))),',') FROM sd_discount_list WHERE typ=1 AND id_discount=" +
          id + "), " +
          "(SELECT CASE WHEN value=1 THEN true ELSE false END FROM sd_discount_addinfo WHERE id_discount=" +
          id + " AND typ=4), " +
          "(SELECT CASE WHEN value=1 THEN true ELSE false END FROM sd_discount_addinfo WHERE id_discount=" +
          id + " AND typ=5), " +
          "COALESCE((SELECT tvalue FROM sd_discount_addinfo WHERE id_discount=" + id + " AND typ=6),''), " +
          "COALESCE((SELECT tvalue FROM sd_discount_addinfo WHERE id_discount=" + id + " AND typ=7),''), " +
          "COALESCE((SELECT tvalue FROM sd_discount_addinfo WHERE id_discount=" + id + " AND typ=8),'0') "
          + //39-41

          " FROM sd_discount WHERE id=" + id);
      // typ records the card type so the dialog after the loop can be chosen. Only the matching
      // form's fields are overwritten; the other two forms keep their earlier values.
      while (Rs.next()) {
        typ = Rs.getInt(3);

        if (Rs.getInt(3) == 1) {
          jTFTitle1.setText(Rs.getString(2));

          tmbeg1.setValue(Rs.getString(4));
          tmend1.setValue(Rs.getString(5));

          chWeek.settext(Rs.getString(6), Rs.getString(7));
          chMonth.settext(Rs.getString(8), Rs.getString(9));
          chTime.settext(Rs.getString(10), Rs.getString(11));
          chPay.settext(Rs.getString(12), Rs.getString(13));
          chDiscount.settext(Rs.getString(14), Rs.getString(15));
          chOilProd.settext(Rs.getString(16), Rs.getString(17));
          // Groups are stored in one array, with excluded groups as negative ids. {5,-7} gives
          // included ARRAY[5] and excluded ARRAY[7], and a side with no entries becomes ARRAY[]
          // through COALESCE. id_list is split the same way into columns 22 to 25.
          chGroup1.settext(Rs.getString(18), Rs.getString(19));
          chGroup2.settext(Rs.getString(20), Rs.getString(21));
          chList1.settext(Rs.getString(22), Rs.getString(23));
          chList2.settext(Rs.getString(24), Rs.getString(25));
          // The stored discount type minus one becomes the combo index, the reverse of the plus
          // one added when saving.
          ITp1.setSelectedIndex(Rs.getInt(26));
          jTFSum1.setText(Rs.getString(27));
          // Column 28 is 1 for a deleted card, which selects Не активная.
          Istatus1.setSelectedIndex(Rs.getInt(28));

          // The query wraps columns 39 to 41 in COALESCE with empty text and 0, so these fields
          // never receive null here.
          jTFUserTitle1.setText(Rs.getString(39));
          jTFUserInfo1.setText(Rs.getString(40));
          rmtyp1.setVal(Rs.getString(41));
        }

        if (Rs.getInt(3) == 2) {
          jTFTitle2.setText(Rs.getString(2));

          tmbeg2.setValue(Rs.getString(4));
          tmend2.setValue(Rs.getString(5));

          chWeek2.settext(Rs.getString(6), Rs.getString(7));
          chMonth2.settext(Rs.getString(8), Rs.getString(9));
          chTime2.settext(Rs.getString(10), Rs.getString(11));
          chPay2.settext(Rs.getString(12), Rs.getString(13));
          chDiscount2.settext(Rs.getString(14), Rs.getString(15));
          // List entries are encoded as kind-code-count-position, where kind 0 uses prodcod, 1
          // uses id_list and 2 uses id_group. prodcod 123 with count 2 at pos 1 gives 0-123-2-1:
          // quoted inside the ARRAY literal in column 33 and bare in column 34.
          chListIn2.settext(Rs.getString(33), Rs.getString(34));
          cb21.setSelected(Rs.getBoolean(29));
          ITp2.setSelectedIndex(Rs.getInt(26));
          jTFSum2.setText(Rs.getString(27));
          Istatus2.setSelectedIndex(Rs.getInt(28));

          jTFUserTitle2.setText(Rs.getString(39));
          jTFUserInfo2.setText(Rs.getString(40));
          rmtyp2.setVal(Rs.getString(41));
        }

        if (Rs.getInt(3) == 3) {
          jTFTitle3.setText(Rs.getString(2));

          tmbeg3.setValue(Rs.getString(4));
          tmend3.setValue(Rs.getString(5));

          chWeek3.settext(Rs.getString(6), Rs.getString(7));
          chMonth3.settext(Rs.getString(8), Rs.getString(9));
          chTime3.settext(Rs.getString(10), Rs.getString(11));
          chPay3.settext(Rs.getString(12), Rs.getString(13));
          chDiscount3.settext(Rs.getString(14), Rs.getString(15));
          chListIn3.settext(Rs.getString(33), Rs.getString(34));
          chListIn32.settext(Rs.getString(35), Rs.getString(36));
          // The option checkboxes and count fields reload from the addinfo columns whose typ
          // numbers match the tagged entries used when saving.
          cb31.setSelected(Rs.getBoolean(32));
          cb32.setText(Rs.getString(30));
          cb33.setText(Rs.getString(31));
          cb34.setSelected(Rs.getBoolean(29));
          cb35.setSelected(Rs.getBoolean(37));
          cb36.setSelected(Rs.getBoolean(38));
          ITp3.setSelectedIndex(Rs.getInt(26));
          jTFSum3.setText(Rs.getString(27));
          Istatus3.setSelectedIndex(Rs.getInt(28));

          jTFUserTitle3.setText(Rs.getString(39));
          jTFUserInfo3.setText(Rs.getString(40));
          rmtyp3.setVal(Rs.getString(41));
        }
      }
    } catch (SQLException ex1) {
      log.writeErr(ex1.getMessage());
    }

    //<Основное окно
    String newfrmtitle = "";
    // The title tells a copy from a change; both use the same form, checks and retry loop.
    if (forcrt) {
      newfrmtitle = "Создание копии промоакции " + id;
    } else {
      newfrmtitle = "Изменение промоакции " + id;
    }
    // Type 1 editing mirrors the create dialog, except that the fields already hold the loaded
    // values instead of being cleared.
    if (typ == 1) {
      do {
        if (JOptionPane.showConfirmDialog(null,
                                          pdis1,
                                          newfrmtitle,
                                          JOptionPane.YES_NO_OPTION) !=
            JOptionPane.YES_OPTION) {
          break;
        }

        if (jTFTitle1.getText().length() == 0) {
          JOptionPane.showMessageDialog(null,
                                        "Не введено наименование.",
                                        "Ошибка",
                                        JOptionPane.ERROR_MESSAGE);
          continue;
        }

        if (jTFSum1.getText().length() == 0) {
          JOptionPane.showMessageDialog(null,
                                        "Не введена скидка.",
                                        "Ошибка",
                                        JOptionPane.ERROR_MESSAGE);
          continue;
        }

        try {
          String userstr = "";

          // Starts from a null text array and adds the user entries only when the optional fields
          // are enabled.
          userstr = "NULL::text[]";
          if (frmlg.localConf.hastype[1] || frmlg.localConf.hastype[2] ||
              frmlg.localConf.hastype[3] || frmlg.localConf.hastype[4]) {
            userstr =
                "ARRAY['6-" + convval(jTFUserTitle1.getText()) + "','7-" +
                convval(jTFUserInfo1.getText()) + "','8-" +
                convval(rmtyp1.getVal()) + "']::text[]";
          }

          String sqlcom = "";

          // A copy goes through the add function with NULL as the first argument and the source id
          // as the last. A change passes the id first to sf_do_discount_change, which takes no
          // trailing id.
          if (forcrt) { //создание копии
            sqlcom = "SELECT * FROM sf_do_discount_add(NULL,'" +
                jTFTitle1.getText().replace("'", "''") + "',TO_TIMESTAMP('" +
                tmbeg1.getValue() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone,TO_TIMESTAMP('" +
                tmend1.getValue() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone, " +
                chWeek.gettext() + "::integer[]," +
                chMonth.gettext() + "::integer[]," +
                chTime.gettext() + "::text[]," +
                chPay.gettext() + "::integer[]," +
                chDiscount.gettext() + "::integer[]," +
                chOilProd.gettext() + "::smallint[]," +
                chList1.gettext() + "::numeric(13,0)[]," +
                chList2.gettext() + "::numeric(13,0)[]," +
                chGroup1.gettext() + "::integer[]," +
                chGroup2.gettext() + "::integer[]," +
                1 + "," +
                (ITp1.getSelectedIndex() + 1) + ",'" +
                jTFSum1.getText() + "',NULL,'" +
                Istatus1.getSelectedIndex() +
                "',NULL::text[],NULL::text[]," + userstr + ",'0',2," + id +
                ");";
          } else {
            // Passes the same arguments in the same order as the add call, except for the leading
            // id and the missing last argument.
            sqlcom = "SELECT * FROM sf_do_discount_change('" + id + "','" +
                jTFTitle1.getText().replace("'", "''") + "',TO_TIMESTAMP('" +
                tmbeg1.getValue() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone,TO_TIMESTAMP('" +
                tmend1.getValue() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone, " +
                chWeek.gettext() + "::integer[]," +
                chMonth.gettext() + "::integer[]," +
                chTime.gettext() + "::text[]," +
                chPay.gettext() + "::integer[]," +
                chDiscount.gettext() + "::integer[]," +
                chOilProd.gettext() + "::smallint[]," +
                chList1.gettext() + "::numeric(13,0)[]," +
                chList2.gettext() + "::numeric(13,0)[]," +
                chGroup1.gettext() + "::integer[]," +
                chGroup2.gettext() + "::integer[]," +
                1 + "," +
                (ITp1.getSelectedIndex() + 1) + ",'" +
                jTFSum1.getText() + "',NULL,'" + Istatus1.getSelectedIndex() +
                "',NULL::text[],NULL::text[]," + userstr + ",'0',2);";
          }

          // The statement is built before it runs, so copy and change share one call, one warning
          // check and one refresh.
          conn.ExecAsk(sqlcom);

          String p1 = conn.getWarninig();
          if (p1.length() == 0) {
            p1 = "Карточка успешно изменена.";
          }
          JOptionPane.showMessageDialog(null, p1, "", -1);

          refresh();
          return;
        } catch (SQLException ex) {
          JOptionPane.showMessageDialog(null,
                                        ex.getMessage(),
                                        "Ошибка",
                                        JOptionPane.ERROR_MESSAGE);
          log.writeOp(ex.getMessage());
        }
      } while (true);
    }

    if (typ == 2) {
      do {
        if (JOptionPane.showConfirmDialog(null,
                                          pdis2,
                                          newfrmtitle,
                                          JOptionPane.YES_NO_OPTION) !=
            JOptionPane.YES_OPTION) {
          break;
        }

        if (jTFTitle2.getText().length() == 0) {
          JOptionPane.showMessageDialog(null,
                                        "Не введено наименование.",
                                        "Ошибка",
                                        JOptionPane.ERROR_MESSAGE);
          continue;
        }

        if (jTFSum2.getText().length() == 0) {
          JOptionPane.showMessageDialog(null,
                                        "Не введена скидка.",
                                        "Ошибка",
                                        JOptionPane.ERROR_MESSAGE);
          continue;
        }

        try {
          String userstr = "";

          // The once-per-receipt entry 0 is sent even when the optional user fields are off.
          userstr = "ARRAY['0-" + (cb21.isSelected() ? "1" : "0") + "']::text[]";
          if (frmlg.localConf.hastype[1] || frmlg.localConf.hastype[2] ||
              frmlg.localConf.hastype[3] || frmlg.localConf.hastype[4]) {
            userstr =
                "ARRAY['0-" + (cb21.isSelected() ? "1" : "0") + "','6-" +
                convval(jTFUserTitle2.getText()) + "','7-" +
                convval(jTFUserInfo2.getText()) + "','8-" +
                convval(rmtyp2.getVal()) + "']::text[]";
          }

          String sqlcom = "";

          // A type 2 copy keeps the typed nulls for the product, goods and group slots and puts
          // the set list into the first text array.
          if (forcrt) { //создание копии
            sqlcom = "SELECT * FROM sf_do_discount_add(NULL,'" +
                jTFTitle2.getText().replace("'", "''") + "',TO_TIMESTAMP('" +
                tmbeg2.getValue() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone,TO_TIMESTAMP('" +
                tmend2.getValue() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone, " +
                chWeek2.gettext() + "::integer[]," +
                chMonth2.gettext() + "::integer[]," +
                chTime2.gettext() + "::text[]," +
                chPay2.gettext() + "::integer[]," +
                chDiscount2.gettext() + "::integer[]," +
                "NULL::smallint[]," + "NULL::numeric(13,0)[]," +
                "NULL::numeric(13,0)[]," + "NULL::integer[]," +
                "NULL::integer[]," + 2 + "," +
                (ITp2.getSelectedIndex() + 1) + ",'" +
                jTFSum2.getText() + "',NULL,'" + Istatus2.getSelectedIndex() +
                "'," + chListIn2.gettext() + "::text[]," + "NULL::text[]," +
                userstr + ",'0',2," + id + ");";
          } else {
            // A type 2 change uses the same argument layout, led by the card id and without the
            // trailing source id.
            sqlcom = "SELECT * FROM sf_do_discount_change('" + id + "','" +
                jTFTitle2.getText().replace("'", "''") + "',TO_TIMESTAMP('" +
                tmbeg2.getValue() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone,TO_TIMESTAMP('" +
                tmend2.getValue() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone, " +
                chWeek2.gettext() + "::integer[]," +
                chMonth2.gettext() + "::integer[]," +
                chTime2.gettext() + "::text[]," +
                chPay2.gettext() + "::integer[]," +
                chDiscount2.gettext() + "::integer[]," +
                "NULL::smallint[]," + "NULL::numeric(13,0)[]," +
                "NULL::numeric(13,0)[]," + "NULL::integer[]," +
                "NULL::integer[]," + 2 + "," +
                (ITp2.getSelectedIndex() + 1) + ",'" +
                jTFSum2.getText() + "',NULL,'" + Istatus2.getSelectedIndex() +
                "'," + chListIn2.gettext() + "::text[]," + "NULL::text[]," +
                userstr + ",'0',2);";
          }

          conn.ExecAsk(sqlcom);

          String p1 = conn.getWarninig();
          if (p1.length() == 0) {
            p1 = "Карточка успешно изменена.";
          }
          JOptionPane.showMessageDialog(null, p1, "", -1);

          refresh();
          return;
        } catch (SQLException ex) {
          JOptionPane.showMessageDialog(null,
                                        ex.getMessage(),
                                        "Ошибка",
                                        JOptionPane.ERROR_MESSAGE);
          log.writeOp(ex.getMessage());
        }
      } while (true);
    }

    if (typ == 3) {
      do {
        if (JOptionPane.showConfirmDialog(null,
                                          pdis3,
                                          newfrmtitle,
                                          JOptionPane.YES_NO_OPTION) !=
            JOptionPane.YES_OPTION) {
          break;
        }

        if (jTFTitle3.getText().length() == 0) {
          JOptionPane.showMessageDialog(null,
                                        "Не введено наименование.",
                                        "Ошибка",
                                        JOptionPane.ERROR_MESSAGE);
          continue;
        }

        if (jTFSum3.getText().length() == 0) {
          JOptionPane.showMessageDialog(null,
                                        "Не введена скидка.",
                                        "Ошибка",
                                        JOptionPane.ERROR_MESSAGE);
          continue;
        }

        try {
          String userstr = "";

          // Builds the six option entries the same way as on creation, so loading and saving a
          // card keeps each option under its number.
          userstr = "ARRAY['0-" + (cb34.isSelected() ? "1" : "0") + "'," +
              "'4-" + (cb35.isSelected() ? "1" : "0") + "'," +
              "'5-" + (cb36.isSelected() ? "1" : "0") + "'," +
              "'3-" + (cb31.isSelected() ? "1" : "0") + "'," +
              "'1-" + cb32.getText() + "'," +
              "'2-" + cb33.getText() + "']::text[]";

          if (frmlg.localConf.hastype[1] || frmlg.localConf.hastype[2] ||
              frmlg.localConf.hastype[3] || frmlg.localConf.hastype[4]) {
            userstr =
                "ARRAY['0-" + (cb34.isSelected() ? "1" : "0") + "'," +
                "'4-" + (cb35.isSelected() ? "1" : "0") + "'," +
                "'5-" + (cb36.isSelected() ? "1" : "0") + "'," +
                "'3-" + (cb31.isSelected() ? "1" : "0") + "'," +
                "'1-" + cb32.getText() + "'," +
                "'2-" + cb33.getText() + "'," +
                "'6-" +
                convval(jTFUserTitle3.getText()) + "','7-" +
                convval(jTFUserInfo3.getText()) + "','8-" +
                convval(rmtyp3.getVal()) + "']::text[]";
          }

          String sqlcom = "";

          // A type 3 copy passes both list choosers, the trigger set first and the discounted
          // goods second, followed by the source id.
          if (forcrt) { //создание копии
            sqlcom = "SELECT * FROM sf_do_discount_add(NULL,'" +
                jTFTitle3.getText().replace("'", "''") + "',TO_TIMESTAMP('" +
                tmbeg3.getValue() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone,TO_TIMESTAMP('" +
                tmend3.getValue() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone, " +
                chWeek3.gettext() + "::integer[]," +
                chMonth3.gettext() + "::integer[]," +
                chTime3.gettext() + "::text[]," +
                chPay3.gettext() + "::integer[]," +
                chDiscount3.gettext() + "::integer[]," +
                "NULL::smallint[]," + "NULL::numeric(13,0)[]," +
                "NULL::numeric(13,0)[]," + "NULL::integer[]," +
                "NULL::integer[]," + 3 + "," +
                (ITp3.getSelectedIndex() + 1) + ",'" +
                jTFSum3.getText() + "',NULL,'" + Istatus3.getSelectedIndex() +
                "'," +
                chListIn3.gettext() + "::text[]," +
                chListIn32.gettext() + "::text[]," + userstr + ",'0',2," + id +
                ");";
          } else {
            // A type 3 change uses the same argument layout as the copy, led by the card id and
            // without the trailing source id.
            sqlcom = "SELECT * FROM sf_do_discount_change('" + id + "','" +
                jTFTitle3.getText().replace("'", "''") + "',TO_TIMESTAMP('" +
                tmbeg3.getValue() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone,TO_TIMESTAMP('" +
                tmend3.getValue() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone, " +
                chWeek3.gettext() + "::integer[]," +
                chMonth3.gettext() + "::integer[]," +
                chTime3.gettext() + "::text[]," +
                chPay3.gettext() + "::integer[]," +
                chDiscount3.gettext() + "::integer[]," +
                "NULL::smallint[]," + "NULL::numeric(13,0)[]," +
                "NULL::numeric(13,0)[]," + "NULL::integer[]," +
                "NULL::integer[]," + 3 + "," +
                (ITp3.getSelectedIndex() + 1) + ",'" +
                jTFSum3.getText() + "',NULL,'" + Istatus3.getSelectedIndex() +
                "'," +
                chListIn3.gettext() + "::text[]," +
                chListIn32.gettext() + "::text[]," + userstr + ",'0',2);";
          }
          conn.ExecAsk(sqlcom);

          String p1 = conn.getWarninig();
          if (p1.length() == 0) {
            p1 = "Карточка успешно изменена.";
          }
          JOptionPane.showMessageDialog(null, p1, "", -1);

          refresh();
          return;
        } catch (SQLException ex) {
          JOptionPane.showMessageDialog(null,
                                        ex.getMessage(),
                                        "Ошибка",
                                        JOptionPane.ERROR_MESSAGE);
          log.writeOp(ex.getMessage());
        }
      } while (true);
    }
    //>
  }
}

/*
 * Builds a Swing window for viewing and editing per-store pricing rules of goods. The group tree,
 * the search field and the filter menu drive get_list_frm_grp, which fills the item table from one
 * database query; selecting items there drives refresh_inf, which fills the per-store tabs, and in
 * group-accounting mode the per-store-group tabs, with prices, purchase rules, markups and locks.
 * Context menus on the item table, the store tabs and the tree open dialogs whose handlers call
 * gf_do_list_param_set or gf_do_group_list_param_set for the stores picked through getAZSList and
 * then call refresh_inf again. The item ids that refresh_inf records (gart, gartlist, garttext)
 * and the store id set by a right click (gidshop) are shared state those handlers read, so the
 * menus act on whatever was selected last.
 */
package com.selbetor.AdminGoods.Main;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.extcomp.MenuScroller;
import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.myBrowser;
import com.selbetor.AdminGoods.mycomp.myJFind;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.AdminGoods.mycomp.myJTimer;
import com.selbetor.AdminGoods.mycomp.myJTreeGroup;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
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
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreeNode;

/**
 *
 * Форма цен товара.
 *
 */
public class frmListPrice extends JFrame {

    /**
     * Search panel read by get_list_frm_grp for the text and the search flags; the constructor
     * either builds it from the caller's panel or from the settings file, and its button reruns
     * the item query.
     */
    private myJFind EFind;

    /**
     * Serialization version for the frame, required because JFrame is Serializable.
     */
    private static final long serialVersionUID = 1L;

    // key listener for the window
    KeyListener kl = new KeyListener() {
        @Override
        public void keyTyped(KeyEvent e) {
        }

        @Override
        public void keyReleased(KeyEvent e) {
        }

        // Shared by the frame, the group tree, the item table and the search panel, so these
        // shortcuts work whichever of them has focus.
        @Override
        public void keyPressed(KeyEvent e) {
            // Esc closes and releases this window; open modal dialogs install their own Esc
            // listener, which hides only the dialog.
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) { // close the window by Esc key
                dispose();
            }
            // The modifier mask must equal SHIFT_MASK exactly, so Shift+2 focuses the search field
            // but Ctrl+Shift+2 does nothing here.
            if (e.getKeyCode() == KeyEvent.VK_2 && e.getModifiers() == KeyEvent.SHIFT_MASK) { // focus in the search field
                EFind.requestFocus();
            }
        }
    };

	/**
	 * Содержит пункты контекстного меню (эти пункты вызываюся для дерева групп).
	 *
	 */
	private JPopupMenu jpopmenu3 = new JPopupMenu();
	/**
	 * Устанавливает наценку для выбранной группы.
	 *
	 */
	private JMenuItem msetgroupextra = new JMenuItem("Установка наценки");
	/**
	 * Сбрасывает наценку для выбранной группы.
	 *
	 */
	private JMenuItem msetgroupextrac = new JMenuItem("Сброс наценки");

	/**
	 * Содержит пункты контекстного меню (эти пункты вызываюся для таблиц Table1, Table2 и Table3).
	 *
	 */
	private JPopupMenu jpopmenu2 = new JPopupMenu();
	/**
	 * При помощи этого пункта меню выводится протокол отправленных цен.
	 *
	 */
	private JMenuItem mshowtime = new JMenuItem("Протокол отправленных цен");
	/**
	 * При помощи этого пункта меню выводится протокол изменения цен.
	 *
	 */
	private JMenuItem mshowreprice = new JMenuItem("Протокол изменения цен");

	/**
	 * Содержит пункты контекстного меню (эти пункты вызываюся для таблицы Table).
	 *
	 */
	private JPopupMenu jpopmenu = new JPopupMenu();
	/**
	 * Установить закупочную цену для какого-то товара
	 *
	 */
	private JMenuItem msetpurcprice = new JMenuItem("Установить цену закупки");
	/**
	 * Удалить установленную закупочную цену для какого-то товара
	 *
	 */
	private JMenuItem msetpurcpricec = new JMenuItem("Сброс цены закупки");
	/**
	 * Установить закупочную цену с НДС для какого-то товара
	 *
	 */
	private JMenuItem msetpurcpricetax = new JMenuItem("Установить цену закупки c НДС");
	/**
	 * Удалить установленную закупочную цену с НДС для какого-то товара
	 *
	 */
	private JMenuItem msetpurcpricetaxc = new JMenuItem("Сброс цены закупки с НДС");
	/**
	 * Установить наценку для товара.
	 *
	 */
	private JMenuItem msetextra = new JMenuItem("Установить наценку");
	/**
	 * Сбросить наценку для товара.
	 *
	 */
	private JMenuItem msetextrac = new JMenuItem("Сброс наценки");
	/**
	 * Установить цены продажи с датой активизации.
	 *
	 */
	private JMenuItem msetsellprice2 = new JMenuItem("Установить цены продажи");
	/**
	 * Изменить цены продажи для конкретного товара
	 *
	 */
	private JMenuItem msetchangesellprice = new JMenuItem("Изменить цены продажи");
	/**
	 * Сбросить цену продажи для товара.
	 *
	 */
	private JMenuItem msetsellpricec = new JMenuItem("Сброс цены продажи");
	/**
	 * Изменить текущую цену продажи для товара.
	 *
	 */
	private JMenuItem msetsellnowprice = new JMenuItem("Изменение текущей цены продажи ");
    /**
     * Same dialog as msetsellnowprice, but asks for an activation time and sends it as the last
     * argument of the parameter call.
     */
    private JMenuItem msetsellnowpricelater = new JMenuItem("Изменение текущей цены продажи с задержкой");
	/**
	 * Заблокировать приход товара.
	 *
	 */
	private JMenuItem msetblock1 = new JMenuItem("Блокировка прихода товара");
	/**
	 * Заблокировать все операции товара.
	 *
	 */
	private JMenuItem msetblock2 = new JMenuItem("Блокировка всех операций товара");
    /**
     * Upgrades a reception lock to a full lock; the handler issues one call per store and item and
     * each call only takes effect when the latest lock row of that pair is a reception lock.
     */
    private JMenuItem msetblock3 = new JMenuItem("Блокировка всех операций товара для блокированных на приход");
	/**
	 * Сбросить блокировку товара.
	 *
	 */
	private JMenuItem msetblockc = new JMenuItem("Сброс блокировки");

	/**
	 * Соединение с базой данных.
	 *
	 */
	private ConnectDB conn;
	/**
	 * Является указателем на объект ResultSet, который заполняется при помощи conn.
	 *
	 */
	private ResultSet rs = null;
	/**
	 * Журнал, в который записываются ошибки выполнения запросов.
	 *
	 */
	public LogWriter log;

	/**
	 * Это ID-шник пользователя, под которого выполнен вход.
	 *
	 */
	private int iuser = -1;

	/**
	 * Признак учёта по группам: если true, то на форму добавляется панель jTabbedPaneMain
	 * с вкладками групп (jTabbedPane2) и АЗС (jTabbedPane1).
	 */
	private boolean bHaveGroup = false;
	/**
	 * Дерево с группами. Это дерево распологается на самой левой части формы.
	 *
	 */
	private myJTreeGroup TreeGroup = null;

	/**
	 * Это полоса меню. На эту полосу переносятся следующие пункты: <br>
	 * <b>fileMenu</b><br>
	 * <b>fileMenu2</b><br>
	 * <b>fileMenu3</b><br>
	 */
	JMenuBar menuBar = new JMenuBar();
    /**
     * Top menu holding the copy-between-stations item; its enabled state follows the same
     * permission flag as the editing items.
     */
    JMenu fileMenu = new JMenu("Передача");
    JMenu fileMenu2 = new JMenu("Ассортимент");
    JMenu fileMenu21 = new JMenu("АЗС");
    JMenu fileMenu22 = new JMenu("Группы");
    JMenuItem copyItem = new JMenuItem("Копировать данные с АЗС на АЗС");

    /**
     * Filter menu: a station or group choice (radio items in directionGroup) plus a filter type
     * (radio items in directionGroup2); any change reruns get_list_frm_grp.
     */
    JMenu fileMenu3 = new JMenu("Фильтр");
    JMenu fileMenu31 = new JMenu("Точка");
    JMenu fileMenu311 = new JMenu("АЗС");
    JMenu fileMenu312 = new JMenu("Группа");
    JMenu fileMenu32 = new JMenu("Тип фильтра");

    /**
     * Filter type choices; get_list_frm_grp maps the selected one to a parameter type code, where
     * the first means no filter and the group-markup choice maps to an empty code handled
     * separately.
     */
    JRadioButtonMenuItem fileMenu321 = new JRadioButtonMenuItem("Все товары");
    JRadioButtonMenuItem fileMenu322 = new JRadioButtonMenuItem("Установлена закупочная цена");
    JRadioButtonMenuItem fileMenu323 = new JRadioButtonMenuItem("Установлена закупочная цена c НДС");
    JRadioButtonMenuItem fileMenu324 = new JRadioButtonMenuItem("Установлена продажная цена");
    JRadioButtonMenuItem fileMenu325 = new JRadioButtonMenuItem("Установлена наценка для товара");
    JRadioButtonMenuItem fileMenu326 = new JRadioButtonMenuItem("Установлена наценка на группу");
    JRadioButtonMenuItem fileMenu327 = new JRadioButtonMenuItem("Установлена блокировка");
    /**
     * One group spans the station and the group filter submenus, so choosing a station clears a
     * chosen group and vice versa, matching the handlers that blank the other filter string.
     */
    ButtonGroup directionGroup = new ButtonGroup();
    ButtonGroup directionGroup2 = new ButtonGroup();

	/**
	 * Фильтр по группе АЗС.<br>
	 * При выборе фильтра по АЗС (<b>sFilterAZS</b>) или сбросе фильтра<br>
	 * этот фильтр сбрасывается в "".
	 *
	 */
	private String sFilterGrp = "";
    /**
     * Station id chosen in the filter menu, spliced into get_list_frm_grp's SQL; empty means no
     * station filter, and it takes precedence over sFilterGrp when both are set.
     */
    private String sFilterAZS = "";// фильтр по АЗС;

    /**
     * Headers of the group lock table; the hidden fifth column carries a type code that rendererG1
     * reads to decide gray cells.
     */
    private Object[] columnNamesG1 = new Object[]{
            "Группа",
            "Разблокирован",
            "Заблокирован прием",
            "Заблокирован",
            "Тип"
    };

    /**
     * Starts empty; rows are added by refresh_inf and removed by get_list_frm_grp and refresh_inf.
     */
    private Object[][] rowDataG1 = new Object[][]{};
    /**
     * Read-only model for the per-group lock summary; every column reports Object, so cells render
     * as plain text.
     */
    private DefaultTableModel modelG1 = new DefaultTableModel(rowDataG1, columnNamesG1) {
        private static final long serialVersionUID = 1L;

        // Every column is read-only; the switch has only a default branch.
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                default:
                    return false;
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                default:
                    return Object.class;
            }
        }
    };
	/**
	 * Grid for group item data table
	 */
	private JTable TableG1 = new JTable(modelG1);

    /**
     * Scroll pane placed on the first tab of the group tab pane in group-accounting mode.
     */
    private JScrollPane ScrollG1 = new JScrollPane(TableG1);

  /**
   * Four headers for the per-group purchase rule table; the fourth column is hidden by width 0 and
   * holds the bit code that rendererG2 reads.
   */
  private Object[] columnNamesG2 = { "\u0413\u0440\u0443\u043f\u043f\u0430", "\u0426\u0435\u043d\u0430 \u0431\u0435\u0437 \u041d\u0414\u0421", "\u0426\u0435\u043d\u0430 \u0441 \u041d\u0414\u0421", "\u0422\u0438\u043f" };

  private Object[][] rowDataG2 = new Object[0][];

	/**
	 * Read-only model of per-group purchase rules, filled by refresh_inf with title, first rule,
	 * second rule and the difference code.
	 */
	private DefaultTableModel modelG2=new DefaultTableModel(
			rowDataG2, columnNamesG2) { 
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {    
			return false;    
		} 
		
		// Every branch returns Object, so all columns use the default text rendering.
		@Override
	    public Class<?> getColumnClass(int column) {
	        switch (column) {
	            case 0:
	                return Object.class;
	            case 1:
	                return Object.class;
	            case 2:
	                return Object.class;
	            case 3:
	                return Object.class;
	            default:
	                return Object.class;
	        }
	    }
	};

	/**
	 * Grid for group item definition rules data table
	 */
	private JTable TableG2 = new JTable(modelG2);

  private JScrollPane ScrollG2 = new JScrollPane(TableG2);

  /**
   * Four headers for the per-group sale rule table; the hidden fourth column holds the bit code
   * that rendererG3 reads.
   */
  private Object[] columnNamesG3 = { "\u0413\u0440\u0443\u043f\u043f\u0430", "\u041d\u0430\u0446\u0435\u043d\u043a\u0430 \u043d\u0430 \u0442\u043e\u0432\u0430\u0440", "\u0426\u0435\u043d\u0430 \u043d\u0430 \u0442\u043e\u0432\u0430\u0440", "\u0422\u0438\u043f" };

  private Object[][] rowDataG3 = new Object[0][];

	/**
	 * Read-only model of per-group markup and sale price rules, filled by refresh_inf.
	 */
	private DefaultTableModel modelG3=new DefaultTableModel(
			rowDataG3, columnNamesG3) { 
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {    
			return false;    
		} 
		
		@Override
	    public Class<?> getColumnClass(int column) {
	        switch (column) {
	            case 0:
	                return Object.class;
	            case 1:
	                return Object.class;
	            case 2:
	                return Object.class;
	            case 3:
	                return Object.class;
	            default:
	                return Object.class;
	        }
	    }
	};

	/**
	 * Grid for group actual item pricing data table
	 */
	private JTable TableG3 = new JTable(modelG3);

  private JScrollPane ScrollG3 = new JScrollPane(TableG3);

  /**
   * Six headers for the per-station current price tab: column 0 shows the lock state, columns 4
   * and 5 are hidden and hold the lock code and the station id.
   */
  private Object[] columnNames1 = { "*", "\u0410\u0417\u0421", "\u0426\u0435\u043d\u0430 \u043d\u0430 \u0410\u0417\u0421", "\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043d\u0430\u044f \u0446\u0435\u043d\u0430", "\u0422\u0438\u043f", "id" };

  private Object[][] rowData1 = new Object[0][];

  /**
   * Read-only model shared in shape with model2 and model3; refresh_inf adds one row to all three
   * for each station, so their row counts stay equal.
   */
  private DefaultTableModel model1 = new DefaultTableModel(rowData1, columnNames1)
  {
    private static final long serialVersionUID = 1L;

    public boolean isCellEditable(int i, int j)
    {
      return false;
    }

    // Column 1 is declared Long for sorting, while the rows put the station title there.
    public Class<?> getColumnClass(int column)
    {
      switch (column)
      {
        case 1:
          return Long.class;
        default:
          return Object.class;
        }
      }
    };

	/**
	 * Grid for single item data table (current pricing)
	 */
	private JTable Table1 = new JTable(model1);

  private JScrollPane Scroll1 = new JScrollPane(Table1);

  /**
   * Six headers for the per-station purchase rule tab, with the same hidden lock code and station
   * id columns as columnNames1.
   */
  private Object[] columnNames2 = { "*", "\u0410\u0417\u0421", "\u0426\u0435\u043d\u0430 \u0431\u0435\u0437 \u041d\u0414\u0421", "\u0426\u0435\u043d\u0430 \u0441 \u041d\u0414\u0421", "\u0422\u0438\u043f", "id" };

  private Object[][] rowData2 = new Object[0][];

  private DefaultTableModel model2 = new DefaultTableModel(rowData2, columnNames2)
  {
    private static final long serialVersionUID = 1L;

    public boolean isCellEditable(int i, int j)
    {
      return false;
    }

    public Class<?> getColumnClass(int column)
    {
      switch (column)
      {
        case 1:
          return Long.class;
        default:
          return Object.class;
        }
      }
    };

	/**
	 * Grid for single item data table (pricing rules)
	 */
	private JTable Table2 = new JTable(model2);

  private JScrollPane Scroll2 = new JScrollPane(Table2);

  /**
   * Six headers for the per-station markup and sale price tab, with the same hidden columns as
   * columnNames1.
   */
  private Object[] columnNames3 = { "*", "\u0410\u0417\u0421", "\u041d\u0430\u0446\u0435\u043d\u043a\u0430 \u043d\u0430 \u0442\u043e\u0432\u0430\u0440", "\u0426\u0435\u043d\u0430 \u043d\u0430 \u0442\u043e\u0432\u0430\u0440", "\u0422\u0438\u043f", "id" };

  private Object[][] rowData3 = new Object[0][];

  private DefaultTableModel model3 = new DefaultTableModel(rowData3, columnNames3)
  {
    private static final long serialVersionUID = 1L;

    public boolean isCellEditable(int i, int j)
    {
      return false;
    }

    public Class<?> getColumnClass(int column)
    {
      switch (column)
      {
        case 1:
          return Long.class;
        default:
          return Object.class;
        }
      }
    };

	/**
	 * Grid for single price data table (actual pricing)
	 */
	private JTable Table3 = new JTable(model3);

  private JScrollPane Scroll3 = new JScrollPane(Table3);

  /**
   * Four headers of the main item table: item id, title, group path and goods or service label.
   */
  private Object[] columnNames = { "\u0410\u0440\u0442\u0438\u043a\u0443\u043b", "\u041d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u0435", "\u0413\u0440\u0443\u043f\u043f\u0430", "\u0422\u043e\u0432\u0430\u0440/\u0443\u0441\u043b\u0443\u0433\u0430" };

  private Object[][] rowData = new Object[0][];

  /**
   * Main item model, filled by get_list_frm_grp; rows are read back by refresh_inf through the row
   * sorter's index conversion.
   */
  private DefaultTableModel model = new DefaultTableModel(rowData, columnNames)
  {
    private static final long serialVersionUID = 1L;

    public boolean isCellEditable(int i, int j)
    {
      return false;
    }

    // Column 0 is Long so the auto-created row sorter orders ids numerically, for example 9 before
    // 10, instead of as text.
    public Class<?> getColumnClass(int column)
    {
      switch (column)
      {
        case 0:
          return Long.class;
        default:
          return Object.class;
        }
      }
    };

	/**
	 * Grid for the list of items
	 */
	private JTable Table = new JTable(model);

  /**
   * Scroll pane placed at the top of the right column by the form layout.
   */
  private JScrollPane Scroll = new JScrollPane(Table);

  /**
   * Scratch reference reused by every width loop in the constructor and in the protocol dialogs;
   * it holds no state between uses.
   */
  private TableColumn column = null;

  /**
   * Tab pane of the three per-station tabs; added directly to the window, or as the second tab of
   * jTabbedPaneMain in group-accounting mode.
   */
  private JTabbedPane jTabbedPane1 = new JTabbedPane();

  /**
   * Tab pane of the three per-group tabs, only shown in group-accounting mode.
   */
  private JTabbedPane jTabbedPane2 = new JTabbedPane();

  /**
   * Outer tab pane holding the group and station tab panes when group accounting is on.
   */
  private JTabbedPane jTabbedPaneMain = new JTabbedPane();

  /**
   * Preferred widths of the main table columns; a 0 entry would hide the column, but none is 0
   * here.
   */
  private int[] iLenColumn =
    { 120, 360, 60, 120 };

  /**
   * Widths for Table1, Table2 and Table3: the last two entries are 0, so the lock code and station
   * id columns are hidden but stay readable from the models.
   */
  private int[] iLenColumn1 =
    { 10, 60, 260, 260, 0, 0 };

  /**
   * Widths for the group lock table; the trailing 0 hides the type column.
   */
  private int[] iLenColumnG1 =
    { 460, 400, 400, 400, 0 };

  /**
   * Shared by TableG2 and TableG3, which both have four columns; the trailing 0 hides the bit-code
   * column.
   */
  private int[] iLenColumnG2 =
    { 460, 460, 460, 0 };

  /**
   * Settings file taken from the login form, used for the currency label and handed to the search
   * panel and the group tree.
   */
  private INIFile loadini = null;

  /**
   * Renderer for the main item table and the protocol dialogs. It colors a row by the selection of
   * Table, whichever table it is attached to: the lead selected row orange, other selected rows
   * yellow, the rest white.
   */
  private DefaultTableCellRenderer renderer = new DefaultTableCellRenderer()
  {
    private static final long serialVersionUID = 1L;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
      // Counts down through the selected rows so the loop stops at the first match or when the
      // count reaches 0.
      int i = 0;
      Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // The lead row is checked first, so with rows 2, 5 and 7 selected and 5 as lead, row 5 turns
      // orange while 2 and 7 turn yellow.
      if (row == Table.getSelectedRow())
      {
        cell.setBackground(Color.ORANGE);
        return cell;
      }
      // The selected row array is fetched on each pass; for an empty selection the count is 0 and
      // the loop is skipped.
      i = Table.getSelectedRowCount();
      while (i > 0)
      {
        if (row == Table.getSelectedRows()[--i])
        {
          cell.setBackground(Color.YELLOW);
          return cell;
        }
      }
      // Background is reset explicitly because the default renderer component is reused for every
      // cell.
      cell.setBackground(Color.WHITE);
      return cell;
    }
  };

  /**
   * Renderer for the three station tabs that colors only column 0 by the lock code stored in
   * hidden column 4.
   */
  private DefaultTableCellRenderer renderer2 = new DefaultTableCellRenderer()
  {
    private static final long serialVersionUID = 1L;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
      Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // Reads model1 even when painting Table2 or Table3; this works because refresh_inf adds the
      // same rows with the same code to all three models. Code "1" paints yellow, "2" red,
      // anything else white.
      if (((String) model1.getValueAt(row, 4)).equals("1") && column == 0)
        cell.setBackground(Color.YELLOW);
      else if (((String) model1.getValueAt(row, 4)).equals("2") && column == 0)
        cell.setBackground(Color.RED);
      else
        cell.setBackground(Color.WHITE);

      return cell;
    }
  };

  /**
   * Renderer for the group lock table that grays the three lock columns when the hidden type
   * column holds "1".
   */
  private DefaultTableCellRenderer rendererG1 = new DefaultTableCellRenderer()
  {
    private static final long serialVersionUID = 1L;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
      Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // Compares through toString because refresh_inf stores an Integer 0 in that column; columns
      // 0 and 4 stay white.
      if (modelG1.getValueAt(row, 4).toString().equals("1") && column >= 1 && column <= 3)
        cell.setBackground(Color.GRAY);
      else
        cell.setBackground(Color.WHITE);
      return cell;
    }
  };

  /**
   * Grays a rule cell whose value differs between the stations of a group; the hidden column holds
   * a bit code, with bit 1 for the first rule column and bit 2 for the second.
   */
  private DefaultTableCellRenderer rendererG2 = new DefaultTableCellRenderer()
  {
    private static final long serialVersionUID = 1L;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
      Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // Code 3 has both bits set, so both rule cells turn gray; code 1 grays column 1 only, code 2
      // column 2 only.
      if ((modelG2.getValueAt(row, 3).toString().equals("1") || modelG2.getValueAt(row, 3).toString().equals("3"))
          && column == 1)
        cell.setBackground(Color.GRAY);
      else if ((modelG2.getValueAt(row, 3).toString().equals("2") || modelG2.getValueAt(row, 3).toString().equals("3"))
          && column == 2)
        cell.setBackground(Color.GRAY);
      else
        cell.setBackground(Color.WHITE);
      return cell;
    }
  };

  /**
   * Same bit-code coloring as rendererG2, applied to the markup and sale price columns of the
   * group sale table.
   */
  private DefaultTableCellRenderer rendererG3 = new DefaultTableCellRenderer()
  {
    private static final long serialVersionUID = 1L;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
      Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // For example code 2 leaves the markup cell white and grays the price cell.
      if ((modelG3.getValueAt(row, 3).toString().equals("1") || modelG3.getValueAt(row, 3).toString().equals("3"))
          && column == 1)
        cell.setBackground(Color.GRAY);
      else if ((modelG3.getValueAt(row, 3).toString().equals("2") || modelG3.getValueAt(row, 3).toString().equals("3"))
          && column == 2)
        cell.setBackground(Color.GRAY);
      else
        cell.setBackground(Color.WHITE);
      return cell;
    }
  };

  /**
   * Holds this frame for use as the owner of modal dialogs and for cursor changes inside anonymous
   * listeners.
   */
  private JFrame dll;

	/**
	 * Selected list item
	 */
	private String gart = "";

	/**
	 * For text messages - selected item
	 */
	private String garttext = "";

	/**
	 * Selected list items
	 */
	private String gartlist = "";

  /**
   * Station id of the last right-clicked row in a station tab, taken from hidden column 5; the two
   * protocol dialogs put it into their queries.
   */
  private String gidshop = "";

  /**
   * Currency label appended to price captions, read from the settings file with a default when
   * missing.
   */
  private String valmoney = "";

  /**
   * Shared by all filter type radio items so that any change of filter type rebuilds the item
   * list.
   */
  ActionListener al = new ActionListener()
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      get_list_frm_grp();
    }
  };

	/** Creates a new instance of frmListPrice.
	 * @param frmLogoIn главная форма программы, из которой берутся настройки, соединение и журнал.
	 * @param frame родительский фрейм, нужен для определения положения создаваемой формы.
	 * @param find используется (при необходимости) в качестве <b>EFind</b> для текущей формы
	 */
	public frmListPrice(final frmLogo frmLogoIn, JFrame frame, myJFind find)
	{
		// The frame title is set before anything else; fields such as models and renderers are
		// already built by their initializers at this point.
		super("Цены товара");
		dll = this;
		// Settings, connection, log and user id are taken from the login form, so this window
		// works on the same database session.
		loadini = frmLogoIn.loadini;
		valmoney = loadini.getProperty("money", "val", "руб.");
		// Window size used both for setSize and for centering over the parent frame.
		Dimension dim = new Dimension(1000, 700);
		conn = frmLogoIn.conn;
		log = frmLogoIn.log;
		iuser = frmLogoIn.iUserNum;
		// A passed search panel is handed to a new myJFind instead of being placed itself, so the
		// caller keeps its own component.
		if(find != null)
		{
			EFind = new myJFind(find);
		}
		else
		{
			EFind = new myJFind(frmLogoIn.loadini);
		}

		// The null layout is temporary; a FormLayout replaces it before components are added.
		this.setLayout(null);
		this.setSize(dim);
		// Centers the window on the parent: for a parent at x 100 with width 1200, x = 100 + 600 -
		// 500 = 200.
		this.setLocation(
				frame.getX() + (int) (frame.getWidth() / 2) - (int) (dim.getWidth() /
				2), frame.getY() + (int) (frame.getHeight() / 2) - (int) (dim.getHeight() / 2));
		// Lets Esc and Shift+2 work while the frame itself has focus.
		this.addKeyListener(kl);

		// Configuration entry 142 equal to "1" switches the purchase price captions to their
		// maximum price wording; the same entry later hides the deviation fields.
		fileMenu.add(copyItem);
		if(frmLogoIn.localConf.bConf[142].equals("1"))
		{
			msetpurcprice.setText("Установить максимальную цену закупки");
			msetpurcpricec.setText("Сброс максимальной цены закупки");
			msetpurcpricetax.setText("Установить максимальную цену закупки c НДС");
			msetpurcpricetaxc.setText("Сброс максимальной цены закупки с НДС");
		}
		// Reset item for the station filter; it starts selected because no filter is active when
		// the window opens.
		JRadioButtonMenuItem jrbm1 = new JRadioButtonMenuItem("Сброс");

		jrbm1.setSelected(true);
		// Clears both the station and the group filter, since either may be active, then reloads
		// the list.
		jrbm1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				sFilterAZS = "";
				sFilterGrp = "";
				get_list_frm_grp();
			}
		});
		fileMenu311.add(jrbm1);
		directionGroup.add(jrbm1);

		// Station list source; ShowList returns one string that is split below into station
		// entries.
		frmShopNum SH = new frmShopNum(frmLogoIn, frmLogoIn, false, false);
		String result = SH.ShowList(-1);
		// Splits on apostrophes; tokens holding a colon after the first character are "id:name"
		// pairs and other tokens are ignored.
		StringTokenizer stokens = new StringTokenizer(result, "'");
		while(stokens.hasMoreElements())
		{
			String current = stokens.nextToken();
			// A colon at position 0 gives an empty id, which the check excludes.
			if(current.indexOf(":") > 0)
			{
				// Example: the token "12:North" gives id "12" and name "North"; anything after the
				// first colon, including further colons, stays in the name.
				final String id = current.substring(0, current.indexOf(":"));
				final String name = current.substring(current.indexOf(":") + 1);
				// Assortment entry that opens a browser page for this station's list with a list=
				// parameter.
				JMenuItem newitemC2 = new JMenuItem(name);
				newitemC2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						new myBrowser(frmLogoIn, "local/ldoc/list2", "list=" + id, false);
					}
				});
				fileMenu21.add(newitemC2);

				// Filter entry: selecting it makes this station the only filter and clears the
				// group filter.
				JRadioButtonMenuItem jrbm2 = new JRadioButtonMenuItem(name);
				jrbm2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						sFilterAZS = id;
						sFilterGrp = "";
						get_list_frm_grp();
					}
				});
				fileMenu311.add(jrbm2);
				directionGroup.add(jrbm2);
			}
		}

		// Adds scrolling to the two station menus, which hold one entry per station and can exceed
		// the screen height.
		new MenuScroller(fileMenu21);
		new MenuScroller(fileMenu311);

		fileMenu2.add(fileMenu21);

		//УЧЕТ ПО ГРУППАМ - НАЧАЛО
		if(frmLogoIn.localConf.bConf[79].equals("2"))
		{
			// Reset item of the group filter submenu; it joins directionGroup so it also deselects
			// a chosen station.
			JRadioButtonMenuItem jrbm1G3 = new JRadioButtonMenuItem("Сброс");
			jrbm1G3.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					sFilterAZS = "";
					sFilterGrp = "";
					get_list_frm_grp();
				}
			});
			fileMenu312.add(jrbm1G3);
			directionGroup.add(jrbm1G3);

			// Second list, opened with the group flag set, gives store groups in the same
			// "id:name" token format.
			SH = new frmShopNum(frmLogoIn, frmLogoIn, true, false);
			result = SH.ShowList(-1);
			stokens = new StringTokenizer(result, "'");
			while(stokens.hasMoreElements())
			{
				String current = stokens.nextToken();
				if(current.indexOf(":") > 0)
				{
					final String id = current.substring(0, current.indexOf(":"));
					final String name = current.substring(current.indexOf(":") + 1);
					JMenuItem newitemC2 = new JMenuItem(name);
					newitemC2.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							new myBrowser(frmLogoIn, "local/ldoc/list2", "grp=" + id, false);
						}
					});
					fileMenu22.add(newitemC2);

					JRadioButtonMenuItem jrbm2 = new JRadioButtonMenuItem(name);
					jrbm2.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							sFilterAZS = "";
							sFilterGrp = id;
							get_list_frm_grp();
						}
					});
					fileMenu312.add(jrbm2);
					directionGroup.add(jrbm2);
				}
			}
			// Group assortment and group filter submenus only exist in group-accounting mode.
			fileMenu2.add(fileMenu22);

			fileMenu31.add(fileMenu312);
		}
		//УЧЕТ ПО ГРУППАМ - КОНЕЦ

		if(frmLogoIn.localConf.bConf[79].equals("2"))
		{
			// In group-accounting mode the filter has a Point submenu with station and group
			// choices; otherwise the station submenu sits directly in the Filter menu.
			fileMenu31.add(fileMenu311);
			fileMenu3.add(fileMenu31);
		}
		else
		{
			fileMenu3.add(fileMenu311);
		}
		// The unfiltered choice starts selected, matching get_list_frm_grp's first branch.
		fileMenu321.setSelected(true);
		fileMenu321.addActionListener(al);
		fileMenu322.addActionListener(al);
		fileMenu323.addActionListener(al);
		fileMenu324.addActionListener(al);
		fileMenu325.addActionListener(al);
		fileMenu326.addActionListener(al);
		fileMenu327.addActionListener(al);

		// Putting the seven filter types in one group keeps exactly one selected, which the chain
		// of isSelected checks in get_list_frm_grp relies on.
		directionGroup2.add(fileMenu321);
		directionGroup2.add(fileMenu322);
		directionGroup2.add(fileMenu323);
		directionGroup2.add(fileMenu324);
		directionGroup2.add(fileMenu325);
		directionGroup2.add(fileMenu326);
		directionGroup2.add(fileMenu327);

		fileMenu32.add(fileMenu321);
		fileMenu32.add(fileMenu322);
		fileMenu32.add(fileMenu323);
		fileMenu32.add(fileMenu324);
		fileMenu32.add(fileMenu325);
		fileMenu32.add(fileMenu326);
		fileMenu32.add(fileMenu327);

		fileMenu3.add(fileMenu32);

		// The three top menus appear in this order on the menu bar.
		menuBar.add(fileMenu);
		menuBar.add(fileMenu2);
		menuBar.add(fileMenu3);

		setJMenuBar(menuBar);
		// For each group lock column installs the renderer and applies the width table; a 0 width
		// pins min, max and preferred width to 0 to hide the column.
		for(int counter = 0; counter < TableG1.getColumnCount(); counter++)
		{
			column = TableG1.getColumnModel().getColumn(counter);
			column.setCellRenderer(rendererG1);

			if(iLenColumnG1[counter] != 0) //проверяем ширину столбца, если ноль, то скрываем столбец
			{
				column.setPreferredWidth(iLenColumnG1[counter]);
			}
			else
			{
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}

		// The same loop for the group purchase rule table, using iLenColumnG2.
		for(int counter = 0; counter < TableG2.getColumnCount(); counter++)
		{
			column = TableG2.getColumnModel().getColumn(counter);
			column.setCellRenderer(rendererG2);

			if(iLenColumnG2[counter] != 0) //проверяем ширину столбца, если ноль, то скрываем столбец
			{
				column.setPreferredWidth(iLenColumnG2[counter]);
			}
			else
			{
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}

		// TableG3 reuses the iLenColumnG2 widths because both tables have four columns with the
		// same hidden last column.
		for(int counter = 0; counter < TableG3.getColumnCount(); counter++)
		{
			column = TableG3.getColumnModel().getColumn(counter);
			column.setCellRenderer(rendererG3);

			if(iLenColumnG2[counter] != 0) //проверяем ширину столбца, если ноль, то скрываем столбец
			{
				column.setPreferredWidth(iLenColumnG2[counter]);
			}
			else
			{
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}

		// Width loops for the three station tabs all use iLenColumn1 and renderer2, so the lock
		// code and station id columns are hidden in each.
		for(int counter = 0; counter < Table1.getColumnCount(); counter++)
		{
			column = Table1.getColumnModel().getColumn(counter);
			column.setCellRenderer(renderer2);

			if(iLenColumn1[counter] != 0) //проверяем ширину столбца, если ноль, то скрываем столбец
			{
				column.setPreferredWidth(iLenColumn1[counter]);
			}
			else
			{
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}

		for(int counter = 0; counter < Table2.getColumnCount(); counter++)
		{
			column = Table2.getColumnModel().getColumn(counter);
			column.setCellRenderer(renderer2);

			if(iLenColumn1[counter] != 0) //проверяем ширину столбца, если ноль, то скрываем столбец
			{
				column.setPreferredWidth(iLenColumn1[counter]);
			}
			else
			{
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}

		for(int counter = 0; counter < Table3.getColumnCount(); counter++)
		{
			column = Table3.getColumnModel().getColumn(counter);
			column.setCellRenderer(renderer2);

			if(iLenColumn1[counter] != 0) //проверяем ширину столбца, если ноль, то скрываем столбец
			{
				column.setPreferredWidth(iLenColumn1[counter]);
			}
			else
			{
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}

		// Main table columns get the selection-coloring renderer and the widths from iLenColumn.
		for(int counter = 0; counter < Table.getColumnCount(); counter++)
		{
			column = Table.getColumnModel().getColumn(counter);
			column.setCellRenderer(renderer);

			if(iLenColumn[counter] != 0) //проверяем ширину столбца, если ноль, то скрываем столбец
			{
				column.setPreferredWidth(iLenColumn[counter]);
			}
			else
			{
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}

		// Columns: margin, group tree (100 px, weight 1), margin, tables (300 px, weight 2),
		// margin; rows: margin, item table, margin, search field, margin, detail tabs, margin.
		this.setLayout(new FormLayout(
				"5px,fill:100px:grow(1),5px,300px:grow(2),5px", "5px,fill:1px:grow(1),5px,pref,5px,fill:1px:grow(1),5px"));

		// Group tree built on the shared connection and settings; its selection drives the item
		// list.
		TreeGroup = new myJTreeGroup(this.conn, this.loadini, this.log);
		TreeGroup.addKeyListener(kl);
		// Selecting a group reloads the list; a null selection, such as after clearing, triggers
		// nothing.
		TreeGroup.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				if(TreeGroup.getLastSelectedPathComponent() != null)
				{
					get_list_frm_grp();
				}
			}
		});
		// Right clicks on the tree first move the selection to the nearest row, so the group menu
		// acts on the node under the pointer.
		TreeGroup.Tree.addMouseListener(new MouseListener()
		{
			//ожидание события от мыши
			public void mouseReleased(final MouseEvent me)
			{
			}

			public void mousePressed(final MouseEvent me)
			{
			}

			public void mouseExited(final MouseEvent me)
			{
			}

			public void mouseEntered(final MouseEvent me)
			{
			}

			public void mouseClicked(final MouseEvent me)
			{
				if(SwingUtilities.isRightMouseButton(me))
				{//произошел щелчок правой кнопкой мыши
					// Selecting the row also fires the tree selection listener, which reloads the
					// item list before the menu appears.
					TreeGroup.Tree.setSelectionRow(TreeGroup.Tree.getClosestRowForLocation(me.getX(), me.getY()));
					jpopmenu3.show(me.getComponent(), me.getX(), me.getY());
				}
			}
		});
		// Reloads the detail tabs once a selection change settles; intermediate events while
		// dragging are skipped by the adjusting check.
		Table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent lse)
			{
				if(!lse.getValueIsAdjusting())
				{
					refresh_inf();
				}
			}
		});
		// The single selection mode set here is replaced further down by multi-interval selection.
		Table.setRowSelectionAllowed(true);
		Table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Enables column sorting, so view and model row indices can differ; refresh_inf converts
		// indices through the row sorter.
		Table.setAutoCreateRowSorter(true);

		// Lets Esc and Shift+2 work while the item table or search panel has focus.
		Table.addKeyListener(kl);
		EFind.addKeyListener(kl);
		// The search button reloads the item list with the current text and flags.
		EFind.addActionListenerButton(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				get_list_frm_grp();
			}
		});
		// Finds the action bound to Tab in the table's ancestor key map and replaces it with a
		// no-op, so Tab does nothing inside the table.
		InputMap im = Table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT); //карта клавиш таблицы
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0); //событие по нажатию TAB
		AbstractAction no_action = new AbstractAction() //абстрактное действие
			{
				private static final long serialVersionUID = 1;

				public void actionPerformed(ActionEvent ae)
				{
				} //пустое действие
			};
		Table.getActionMap().put(im.get(ks), no_action); //добавляем к таблице обработчик для клавиатуры

		// Station tabs: current and sent prices, purchase rules, markup and sale rules, fed by
		// model1, model2 and model3.
		jTabbedPane1.addTab("Цены на АЗС", Scroll1);
		jTabbedPane1.addTab("Установленные закупочные цены", Scroll2);
		jTabbedPane1.addTab("Установленные продажные цены", Scroll3);

		//УЧЕТ ПО ГРУППАМ - НАЧАЛО
		if(frmLogoIn.localConf.bConf[79].equals("2"))
		{
			// Tells refresh_inf to also fill the per-group tables.
			bHaveGroup = true;

			jTabbedPane2.addTab("Доступный ассортимент", ScrollG1);
			jTabbedPane2.addTab("Установленные закупочные цены", ScrollG2);
			jTabbedPane2.addTab("Установленные продажные цены", ScrollG3);

			// In group-accounting mode the group tabs come first and the station tabs second, both
			// in the bottom cell of the right column.
			jTabbedPaneMain.addTab("Группы", jTabbedPane2);
			jTabbedPaneMain.addTab("АЗС", jTabbedPane1);
			add(jTabbedPaneMain, new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		}
		else
		{
			// Without group accounting only the station tabs are shown in that cell.
			add(jTabbedPane1, new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		}

		// The tree spans rows 2 to 6, the full height next to the item table, search field and
		// tabs.
		add(TreeGroup, new CellConstraints(2, 2, 1, 5, CellConstraints.FILL, CellConstraints.FILL));
		add(Scroll, new CellConstraints(4, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(EFind, new CellConstraints(4, 4, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));
		// Starts the tree; its selection listener is already attached, so a selection made while
		// loading fills the list.
		TreeGroup.start();
		//присоединение MouseListener к Таблице
		Table.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent E)
			{
				// Any button other than the primary one opens the item menu at the pointer without
				// changing the selection.
				if(E.getButton() != 1)
				{
					if(E.getID() == MouseEvent.MOUSE_PRESSED)
					{
						jpopmenu.show(Table, E.getX(), E.getY());
					}
				}
			}
		});
		// Final selection mode for the item table; multi-interval selection lets refresh_inf build
		// a comma-separated gartlist for the menu actions.
		Table.setRowSelectionAllowed(true);
		Table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		//присоединение MouseListener к Таблице
		Table1.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent E)
			{
				if(E.getButton() != 1)
				{
					if(E.getID() == MouseEvent.MOUSE_PRESSED)
					{
						// Row index from the click height by integer division: a click at y 47
						// with row height 16 selects row 2.
						int is = Math.round(E.getY() / Table1.getRowHeight());//определение нажатой строки
						Table1.setRowSelectionInterval(is, is); //назначение нажатой строки на текущюю
						// Stores the station id from hidden column 5 for the protocol dialogs; the
						// station tabs have no row sorter, so the view row is also the model row.
						gidshop = model1.getValueAt(is, 5).toString();
						jpopmenu2.show(Table1, E.getX(), E.getY());
					}
				}
			}
		});
		// Only one station row can be selected at a time, so gidshop always refers to one station.
		Table1.setRowSelectionAllowed(true);
		Table1.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		//присоединение MouseListener к Таблице
		Table2.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent E)
			{
				if(E.getButton() != 1)
				{
					if(E.getID() == MouseEvent.MOUSE_PRESSED)
					{
						int is = Math.round(E.getY() / Table2.getRowHeight());//определение нажатой строки
						Table2.setRowSelectionInterval(is, is); //назначение нажатой строки на текущюю
						gidshop = model2.getValueAt(is, 5).toString();
						jpopmenu2.show(Table2, E.getX(), E.getY());
					}
				}
			}
		});
		Table2.setRowSelectionAllowed(true);
		Table2.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		//присоединение MouseListener к Таблице
		Table3.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent E)
			{
				if(E.getButton() != 1)
				{
					if(E.getID() == MouseEvent.MOUSE_PRESSED)
					{
						int is = Math.round(E.getY() / Table3.getRowHeight());//определение нажатой строки
						Table3.setRowSelectionInterval(is, is); //назначение нажатой строки на текущюю
						gidshop = model3.getValueAt(is, 5).toString();
						jpopmenu2.show(Table3, E.getX(), E.getY());
					}
				}
			}
		});
		Table3.setRowSelectionAllowed(true);
		Table3.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Opens a modal protocol of sent parameters for the item in gart and the station in
		// gidshop, listing each parameter row with its send, delivery and read times.
		mshowtime.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Modal over this window, so the rest of the form is blocked until the dialog is
				// hidden.
				final JDialog showtimeD = new JDialog(dll, true);
				JButton bc = new JButton("Закрыть");

				showtimeD.setLayout(new FormLayout(
						"5px,fill:100px:grow(1),100px,fill:100px:grow(1),5px",
						"5px,fill:1px:grow(1),5px,pref,5px"));
				Dimension dim3 = new Dimension(900, 400);
				showtimeD.setSize(dim3);
				showtimeD.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim3.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim3.getHeight() / 2));
				// Esc hides the dialog instead of closing this window.
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							showtimeD.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				showtimeD.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				// Five columns: parameter description, value, then the sent, delivered and read
				// times.
				Object headerTt[] = { "Тип данных", "Значение", "Отправленно", "Доставленно", "Прочитано"};
				Object dataTt[][] = {};
				DefaultTableModel modelT = new DefaultTableModel(dataTt, headerTt)
					{
						private static final long serialVersionUID = 1;

						public boolean isCellEditable(int row, int column)
						{
							return false;
						}
					};
				final JTable TableT = new JTable(modelT);
				JScrollPane ScrollM = new JScrollPane(TableT);
				TableT.addKeyListener(kl2);

				// Widths as strings; an empty string would hide a column, but all five are set.
				String strarr[] = { "220", "30", "100", "100", "100"};
				for(int counter = 0; counter < TableT.getColumnCount(); counter++)
				{
					column = TableT.getColumnModel().getColumn(counter);
					// This renderer colors rows by the main item table's selection.
					column.setCellRenderer(renderer);

					if(strarr[counter].length() != 0) //проверяем ширину столбца, если ноль, то скрываем столбец
					{
						column.setPreferredWidth(Integer.parseInt(strarr[counter]));
					}
					else
					{
						column.setMaxWidth(0);
						column.setMinWidth(0);
						column.setPreferredWidth(0);
					}
				}

				showtimeD.add(ScrollM, new CellConstraints(2, 2, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
				showtimeD.add(bc, new CellConstraints(3, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						showtimeD.setVisible(false);
					}
				});
				try
				{
					// Joins each parameter row of this station and item to its timestamps of kinds
					// 0, 1 and 2, which fill the sent, delivered and read columns; a missing
					// timestamp leaves that cell empty. Rows come newest first by id.
					String sQuery =
							"SELECT gd_list_param.id, typ, val, val_round_type, val_round_pos, val_change, val_enabled, f1.t, f2.t, f3.t FROM gd_list_param LEFT JOIN " +
							"(SELECT id, TO_CHAR(optime,'HH24:MI:SS DD/MM/YYYY') as t FROM gd_list_param_time WHERE id_shop=" + gidshop +
							" AND id_list=" + gart + " AND typ=0) as f1 ON gd_list_param.id=f1.id " +
							"LEFT JOIN (SELECT id, TO_CHAR(optime,'HH24:MI:SS DD/MM/YYYY') as t FROM gd_list_param_time WHERE id_shop=" +
							gidshop + " AND id_list=" + gart +
							" AND typ=1) as f2 ON gd_list_param.id=f2.id LEFT JOIN (SELECT id, TO_CHAR(optime,'HH24:MI:SS DD/MM/YYYY') as t " +
							"FROM gd_list_param_time WHERE id_shop=" + gidshop + " AND id_list=" + gart +
							" AND typ=2) as f3 ON gd_list_param.id=f3.id " +
							"WHERE id_shop=" + gidshop + " AND id_list=" + gart + " ORDER BY id DESC";
					// The shared result set field is overwritten here; later queries replace it
					// again.
					rs = conn.QueryAsk(sQuery);
					while(rs.next())
					{
						String type = "";
						String val = "";
						String send = "";
						String deliver = "";
						String read = "";

						// Column 2 is the parameter type and column 7 the enable flag; enable "0"
						// is shown as switching the rule off with no value. Type codes other than
						// 0, 1, 2, 3 and 5 leave the description blank.
						if(rs.getString(2).equals("0")) //закупочная цена без НДС
						{
							if(rs.getString(7).equals("0")) //если запрет
							{
								type = "Отключение закупочной цены.";
							}
							else
							{
								type = "Установка закупочной цены.";
								val = rs.getString(3);
							}
						}
						else if(rs.getString(2).equals("1")) //закупочная цена с НДС
						{
							if(rs.getString(7).equals("0")) //если запрет
							{
								type = "Отключение закупочной цены с НДС.";
							}
							else
							{
								type = "Установка закупочной цены с НДС.";
								val = rs.getString(3);
							}
						}
						else if(rs.getString(2).equals("2")) //наценка
						{
							if(rs.getString(7).equals("0")) //если запрет
							{
								type = "Отключение наценки.";
							}
							else
							{
								type = "Установка наценки.";
								val = rs.getString(3);
							}
						}
						else if(rs.getString(2).equals("3")) //цена продажи
						{
							if(rs.getString(7).equals("0")) //если запрет
							{
								type = "Отключение цены продажи.";
							}
							else
							{
								type = "Установка цены продажи.";
								val = rs.getString(3);
							}
						}
						else if(rs.getString(2).equals("5")) //блокировка товара
						{
							if(rs.getString(7).equals("0")) //если запрет
							{
								type = "Отключение блокировки товара.";
							}
							else
							{
								// For a lock the value tells its kind: "0.00" is a reception lock,
								// any other value a full lock.
								if(rs.getString(3).equals("0.00"))
								{
									type = "Установка блокировки на приход.";
								}
								else
								{
									type = "Установка блокировки на товар.";
								}
							}
						}

						// Timestamps are checked with getObject first so that SQL NULL becomes an
						// empty string.
						if(rs.getObject(8) != null)
						{
							send = rs.getString(8);
						}
						if(rs.getObject(9) != null)
						{
							deliver = rs.getString(9);
						}
						if(rs.getObject(10) != null)
						{
							read = rs.getString(10);
						}
						//добавление информации на JTable
						modelT.addRow(new Object[] { type, val, send, deliver, read});
					} //конец цикла while
				}
				catch(java.sql.SQLException ex)
				{
					log.writeOp(ex.getMessage());
				}
				// Shows the dialog after loading; since it is modal, the call blocks until Esc or
				// the close button hides it.
				showtimeD.setVisible(true);
			}
		});
		jpopmenu2.add(mshowtime);

		// Opens a modal list of this item's price changes at the station in gidshop, taken from
		// transaction rows whose recorded price differs from sum_good.
		mshowreprice.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				final JDialog showtimeD = new JDialog(dll, true);
				JButton bc = new JButton("Закрыть");

				showtimeD.setLayout(new FormLayout(
						"5px,fill:100px:grow(1),100px,fill:100px:grow(1),5px",
						"5px,fill:1px:grow(1),5px,pref,5px"));
				Dimension dim3 = new Dimension(900, 400);
				showtimeD.setSize(dim3);
				showtimeD.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim3.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim3.getHeight() / 2));
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							showtimeD.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				showtimeD.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				// Four columns filled in order from the query: transaction time, old price, new
				// price and quantity.
				Object headerTt[] = { "Дата", "Старая цена", "Новая цена", "Кол-во на остатке"};
				Object dataTt[][] = {};
				DefaultTableModel modelT = new DefaultTableModel(dataTt, headerTt)
					{
						private static final long serialVersionUID = 1;

						public boolean isCellEditable(int row, int column)
						{
							return false;
						}
					};
				final JTable TableT = new JTable(modelT);
				JScrollPane ScrollM = new JScrollPane(TableT);
				TableT.addKeyListener(kl2);

				String strarr[] = { "100", "100", "100", "100"};
				for(int counter = 0; counter < TableT.getColumnCount(); counter++)
				{
					column = TableT.getColumnModel().getColumn(counter);
					column.setCellRenderer(renderer);

					if(strarr[counter].length() != 0) //проверяем ширину столбца, если ноль, то скрываем столбец
					{
						column.setPreferredWidth(Integer.parseInt(strarr[counter]));
					}
					else
					{
						column.setMaxWidth(0);
						column.setMinWidth(0);
						column.setPreferredWidth(0);
					}
				}

				showtimeD.add(ScrollM, new CellConstraints(2, 2, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
				showtimeD.add(bc, new CellConstraints(3, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						showtimeD.setVisible(false);
					}
				});
				try
				{
					// Joins transactions of the listed types to their line rows for this station
					// and item, keeps rows where the two price columns differ and sorts by
					// transaction number.
					String sQuery =
							"SELECT TO_CHAR(sj_tranz.timebeg,'HH24:MI:SS DD/MM/YYYY'), " +
							"sum_good, price, count FROM sj_tranz, gj_log_d WHERE sj_tranz.id_shop=" +
							gidshop + " AND trantyp IN (10,11,15,18) AND sj_tranz.id_shop=gj_log_d.id_shop AND " +
							"id_list=" + gart +
							" AND sj_tranz.trannum=gj_log_d.id_tranz AND sum_good!=price ORDER BY sj_tranz.trannum;";
					rs = conn.QueryAsk(sQuery);
					while(rs.next())
					{
						//добавление информации на JTable
						modelT.addRow(new Object[] {
								     rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)});
					} //конец цикла while
				}
				catch(java.sql.SQLException ex)
				{
					log.writeOp(ex.getMessage());
				}
				showtimeD.setVisible(true);
			}
		});
		jpopmenu2.add(mshowreprice);

		// Dialog for a purchase price without VAT, applied to every item in gartlist at every
		// station from getAZSList.
		msetpurcprice.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				final JDialog DIAL = new JDialog(dll, true);
				// The window close button does nothing; the dialog is left with Esc or the Close
				// button.
				DIAL.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				JButton bc = new JButton("Установить");
				JButton bc2 = new JButton("Закрыть");
				JLabel label1 = new JLabel("Установка закупочной цены для " + garttext);
				JLabel label2 = new JLabel("Цена закупки без НДС, " + valmoney + ": ");
				JLabel label3 = new JLabel("Возможное отклонение от цены, %: ");
				// Price field and optional deviation percent field.
				final myJTextField Field1 = new myJTextField(10, 5);
				final myJTextField Field2 = new myJTextField(10, 5);

				DIAL.setLayout(new FormLayout("5px,fill:100px:grow(3),fill:50px:grow(1),fill:50px:grow(1),5px", "5px,20px,5px,20px,5px,20px,5px,20px,5px,30px,5px"));

				Dimension dim = new Dimension(600, 140);
				DIAL.setSize(dim);
				DIAL.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim.getHeight() / 2));
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							DIAL.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				DIAL.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				bc2.addKeyListener(kl2);

				DIAL.add(label1, new CellConstraints(2, 2, 3, 1, CellConstraints.CENTER, CellConstraints.CENTER));
				DIAL.add(label2, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field1, new CellConstraints(3, 4, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				// The deviation field appears only when configuration entry 142 is not "1"; when
				// hidden it stays empty and is sent as "0".
				if(!frmLogoIn.localConf.bConf[142].equals("1"))
				{
					DIAL.add(label3, new CellConstraints(2, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
					DIAL.add(Field2, new CellConstraints(3, 6, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				}
				DIAL.add(bc, new CellConstraints(4, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc2, new CellConstraints(3, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						DIAL.setVisible(false);
					}
				});

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						// An empty price shows an error and keeps the dialog open.
						if(Field1.getText().length() == 0)
						{
							JOptionPane.showMessageDialog(null, "Не указано значение цены.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							String value = Field1.getText();
							String value2 = Field2.getText();
							// An empty deviation is sent as "0".
							if(value2.length() == 0)
							{
								value2 = "0";
							}
							// Decimal commas become dots for the SQL literal: "12,50" is sent as
							// 12.50.
							value = value.replace(",", ".");
							value2 = value2.replace(",", ".");
							// Wait cursor on the main window while the store choice and the update
							// run; it is reset before the dialog hides.
							dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							// Null means the store choice was cancelled, and no update runs.
							String alist = getAZSList(frmLogoIn, DIAL);
							if(alist != null)
							{
								try
								{
									// Cross joins the station array and the item ids, so 3
									// stations and 2 items give 6 calls with type code 0, the
									// price, zero rounding, the deviation and enable flag 1. Item
									// ids are parsed from text with a 13-digit pattern.
									conn.ExecAsk(
											"SELECT gf_do_list_param_set(azs.id,list.id,'','0','" + value +
											"','0','0','" + value2 + "','1',null) " +
											"FROM (SELECT DISTINCT unnest(" + alist +
											") as id) as azs, " +
											"(SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" + gartlist +
											"',',')),'9999999999999') as id) as list");
								}
								catch(java.sql.SQLException ex)
								{
									log.writeOp(ex.getMessage());
								}
								// Reloads the detail tabs so the new rule shows at once; a failed
								// query has only been logged.
								refresh_inf();
							}
							// The cursor is restored and the dialog hidden whether or not a
							// station list was chosen.
							dll.setCursor(Cursor.getDefaultCursor());
							DIAL.setVisible(false);
						}
					}
				});

				DIAL.setVisible(true);
			}
		});
		jpopmenu.add(msetpurcprice);

		// Switches off the purchase price rule (type 0) for the chosen stations and items after a
		// yes/no confirmation; answer 0 is Yes.
		msetpurcpricec.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				//прежде чем делать сброс, спросим - удостоверился ли пользователь в собственных действиях.
				if(JOptionPane.showConfirmDialog(null,
										"Вы уверены, что хотите отменить настройку закупочной цены для " +
										garttext + " ?", "Подтверждение", JOptionPane.YES_NO_OPTION) ==
						0)
				{
					dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					//сброс закупочных цен для выбранных товаров на выбранных АЗС
					String alist = getAZSList(frmLogoIn, dll);
					// A cancelled store choice skips the update and the reload, but the cursor is
					// still restored.
					if(alist != null)
					{
						try
						{
							// Sends type 0 with every value 0 and enable flag 0, which the
							// protocol shows as switching the rule off.
							conn.ExecAsk(
									"SELECT gf_do_list_param_set(azs.id,list.id,'','0','0','0','0','0','0',null) " +
									"FROM (SELECT DISTINCT unnest(" + alist +
									") as id) as azs, (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" +
									gartlist + "',',')),'9999999999999') as id) as list");
						}
						catch(java.sql.SQLException ex)
						{
							log.writeOp(ex.getMessage());
						}
						refresh_inf();
					}
					dll.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		jpopmenu.add(msetpurcpricec);

		// Separators divide the item menu into purchase, VAT, markup, sale price, current price
		// and lock sections.
		jpopmenu.addSeparator();
		// Same dialog as the purchase price, but the call uses type code 1, the purchase price
		// with VAT.
		msetpurcpricetax.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				final JDialog DIAL = new JDialog(dll, true);
				DIAL.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				JButton bc = new JButton("Установить");
				JButton bc2 = new JButton("Закрыть");
				JLabel label1 = new JLabel("Установка закупочной цены с НДС для " + garttext);
				JLabel label2 = new JLabel("Цена закупки с НДС, " + valmoney +": ");
				JLabel label3 = new JLabel("Возможное отклонение от цены, %: ");
				final myJTextField Field1 = new myJTextField(10, 5);
				final myJTextField Field2 = new myJTextField(10, 5);

				DIAL.setLayout(new FormLayout("5px,fill:100px:grow(3),fill:50px:grow(1),fill:50px:grow(1),5px", "5px,20px,5px,20px,5px,20px,5px,20px,5px,30px,5px"));

				Dimension dim = new Dimension(600, 140);
				DIAL.setSize(dim);
				DIAL.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim.getHeight() / 2));
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							DIAL.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				DIAL.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				bc2.addKeyListener(kl2);

				DIAL.add(label1, new CellConstraints(2, 2, 3, 1, CellConstraints.CENTER, CellConstraints.CENTER));
				DIAL.add(label2, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field1, new CellConstraints(3, 4, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				if(!frmLogoIn.localConf.bConf[142].equals("1"))
				{
					DIAL.add(label3, new CellConstraints(2, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
					DIAL.add(Field2, new CellConstraints(3, 6, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				}
				DIAL.add(bc, new CellConstraints(4, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc2, new CellConstraints(3, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						DIAL.setVisible(false);
					}
				});

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						if(Field1.getText().length() == 0)
						{
							JOptionPane.showMessageDialog(null, "Не указано значение цены.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							String value = Field1.getText();
							String value2 = Field2.getText();
							if(value2.length() == 0)
							{
								value2 = "0";
							}
							value = value.replace(",", ".");
							value2 = value2.replace(",", ".");
							dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							String alist = getAZSList(frmLogoIn, DIAL);
							if(alist != null)
							{
								try
								{
									conn.ExecAsk(
											"SELECT gf_do_list_param_set(azs.id,list.id,'','1','" + value +
											"','0','0','" + value2 + "','1',null) " +
											"FROM (SELECT DISTINCT unnest(" + alist +
											") as id) as azs, " +
											"(SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" + gartlist +
											"',',')),'9999999999999') as id) as list");
								}
								catch(java.sql.SQLException ex)
								{
									log.writeOp(ex.getMessage());
								}
								refresh_inf();
							}
							dll.setCursor(Cursor.getDefaultCursor());
							DIAL.setVisible(false);
						}
					}
				});

				DIAL.setVisible(true);
			}
		});
		jpopmenu.add(msetpurcpricetax);

		msetpurcpricetaxc.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				//прежде чем делать сброс, спросим - удостоверился ли пользователь в собственных действиях.
				if(JOptionPane.showConfirmDialog(null,
										"Вы уверены, что хотите отменить настройку закупочной цены с НДС для " +
										garttext + "?", "Подтверждение", JOptionPane.YES_NO_OPTION) ==
						0)
				{
					dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String alist = getAZSList(frmLogoIn, dll);
					if(alist != null)
					{
						try
						{
							conn.ExecAsk(
									"SELECT gf_do_list_param_set(azs.id,list.id,'','1','0','0','0','0','0',null) " +
									"FROM (SELECT DISTINCT unnest(" + alist +
									") as id) as azs, (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" +
									gartlist + "',',')),'9999999999999') as id) as list");
						}
						catch(java.sql.SQLException ex)
						{
							log.writeOp(ex.getMessage());
						}
						refresh_inf();
					}
					dll.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		jpopmenu.add(msetpurcpricetaxc);

		jpopmenu.addSeparator();
		// Item markup dialog: percent, rounding mode, rounding step and optional deviation, sent
		// with type code 2.
		msetextra.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				final JDialog DIAL = new JDialog(dll, true);
				DIAL.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				JButton bc = new JButton("Установить");
				JButton bc2 = new JButton("Закрыть");
				JLabel label1 = new JLabel("Установка наценки " + garttext);
				JLabel label2 = new JLabel("Значение нацени, %: ");
				JLabel label3 = new JLabel("Тип округления: ");
				JLabel label32 = new JLabel("Степерь округления: ");
				JLabel label4 = new JLabel("Возможное отклонение от цены, %: ");
				// Combo box indices, not the captions, are sent as the rounding mode (0 to 3) and
				// rounding step (0 to 3), so reordering the items changes their meaning.
				final JComboBox Field1 = new JComboBox();
				final JComboBox Field12 = new JComboBox();
				Field1.addItem("Всегда в меньшую сторону");
				Field1.addItem("Всегда в большую сторону");
				Field1.addItem("0,4 в меньшую сторону");
				Field1.addItem("0,5 в меньшеую сторону");
				Field12.addItem("До копеек");
				Field12.addItem("До 10 копеек");
				Field12.addItem("До рубля");
				Field12.addItem("До 10 рублей");
				// Field2 holds the markup percent and Field3 the deviation; the error caption
				// mentions price but checks the markup field.
				final myJTextField Field2 = new myJTextField(10, 5);
				final myJTextField Field3 = new myJTextField(10, 5);

				DIAL.setLayout(new FormLayout("5px,fill:100px:grow(3),fill:50px:grow(1),fill:50px:grow(1),5px", "5px,20px,5px,20px,5px,20px,5px,20px,5px,20px,5px,20px,5px,30px,5px"));

				Dimension dim = new Dimension(600, 190);
				DIAL.setSize(dim);
				DIAL.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim.getHeight() / 2));
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							DIAL.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				DIAL.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				bc2.addKeyListener(kl2);

				DIAL.add(label1, new CellConstraints(2, 2, 3, 1, CellConstraints.CENTER, CellConstraints.CENTER));
				DIAL.add(label2, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field2, new CellConstraints(3, 4, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(label3, new CellConstraints(2, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field1, new CellConstraints(3, 6, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(label32, new CellConstraints(2, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field12, new CellConstraints(3, 8, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(label4, new CellConstraints(2, 10, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field3, new CellConstraints(3, 10, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc, new CellConstraints(4, 12, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc2, new CellConstraints(3, 12, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						DIAL.setVisible(false);
					}
				});

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						if(Field2.getText().length() == 0)
						{
							JOptionPane.showMessageDialog(null, "Не указано значение цены.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							String value = Field2.getText();
							String value2 = Field3.getText();
							if(value2.length() == 0)
							{
								value2 = "0";
							}
							value = value.replace(",", ".");
							value2 = value2.replace(",", ".");
							dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							String alist = getAZSList(frmLogoIn, DIAL);
							if(alist != null)
							{
								try
								{
									// For each station and item pair sends type 2, the markup, the
									// two combo indices, the deviation and enable flag 1.
									conn.ExecAsk(
											"SELECT gf_do_list_param_set(azs.id,list.id,'','2','" + value +
											"','" + Field1.getSelectedIndex() + "','" +
											Field12.getSelectedIndex() + "','" + value2 + "','1',null) " +
											"FROM (SELECT DISTINCT unnest(" + alist +
											") as id) as azs, " +
											"(SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" + gartlist +
											"',',')),'9999999999999') as id) as list");
								}
								catch(java.sql.SQLException ex)
								{
									log.writeOp(ex.getMessage());
								}
								refresh_inf();
							}
							dll.setCursor(Cursor.getDefaultCursor());
							DIAL.setVisible(false);
						}
					}
				});

				DIAL.setVisible(true);
			}
		});
		jpopmenu.add(msetextra);

		// Switches off the item markup (type 2) for the chosen stations and items after
		// confirmation.
		msetextrac.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				//прежде чем делать сброс, спросим - удостоверился ли пользователь в собственных действиях.
				if(JOptionPane.showConfirmDialog(null,
										"Вы уверены, что хотите отменить наценку для " + garttext +
										"?", "Подтверждение", JOptionPane.YES_NO_OPTION) ==
						0)
				{
					dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String alist = getAZSList(frmLogoIn, dll);
					if(alist != null)
					{
						try
						{
							conn.ExecAsk(
									"SELECT gf_do_list_param_set(azs.id,list.id,'','2','0','0','0','0','0',null) " +
									"FROM (SELECT DISTINCT unnest(" + alist +
									") as id) as azs, (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" +
									gartlist + "',',')),'9999999999999') as id) as list");
						}
						catch(java.sql.SQLException ex)
						{
							log.writeOp(ex.getMessage());
						}
						refresh_inf();
					}
					dll.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		jpopmenu.add(msetextrac);

		jpopmenu.addSeparator();
		// Sale price dialog with an activation time: sends type 3 with enable flag 2 and the time
		// entered in a second prompt.
		msetsellprice2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				final JDialog DIAL = new JDialog(dll, true);
				DIAL.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				JButton bc = new JButton("Установить");
				JButton bc2 = new JButton("Закрыть");
				JLabel label1 = new JLabel("Установка продажной цены для " + garttext);
				JLabel label2 = new JLabel("Цена продажи, " + valmoney + ": ");
				JLabel label3 = new JLabel("Возможное отклонение от цены, %: ");
				final myJTextField Field1 = new myJTextField(10, 5);
				final myJTextField Field2 = new myJTextField(10, 5);

				DIAL.setLayout(new FormLayout("5px,fill:100px:grow(3),fill:50px:grow(1),fill:50px:grow(1),5px", "5px,20px,5px,20px,5px,20px,5px,20px,5px,30px,5px"));

				Dimension dim = new Dimension(600, 140);
				DIAL.setSize(dim);
				DIAL.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim.getHeight() / 2));
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							DIAL.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				DIAL.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				bc2.addKeyListener(kl2);

				DIAL.add(label1, new CellConstraints(2, 2, 3, 1, CellConstraints.CENTER, CellConstraints.CENTER));
				DIAL.add(label2, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field1, new CellConstraints(3, 4, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(label3, new CellConstraints(2, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field2, new CellConstraints(3, 6, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc, new CellConstraints(4, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc2, new CellConstraints(3, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						DIAL.setVisible(false);
					}
				});

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						if(Field1.getText().length() == 0)
						{
							JOptionPane.showMessageDialog(null, "Не указано значение цены.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							String value = Field1.getText();
							String value2 = Field2.getText();
							if(value2.length() == 0)
							{
								value2 = "0";
							}
							value = value.replace(",", ".");
							value2 = value2.replace(",", ".");

							// Time picker shown in the confirmation prompt; its value is read with
							// getValue2 after OK.
							myJTimer JTime = new myJTimer();

							// Cancelling or closing the time prompt returns from the handler,
							// leaving the price dialog open for another try.
							if(JOptionPane.showConfirmDialog(
									null, new Object[] { new JLabel("Укажите время и дату активизации"), new JLabel("цены"), new JLabel("(ЧЧ:ММ  День/Месяц/Год):"), JTime}, "Ввод даты активизации накладной", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
							{
								return;
							}

							dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							String alist = getAZSList(frmLogoIn, DIAL);
							if(alist != null)
							{
								try
								{
									// The activation time is passed as a quoted literal; the other
									// arguments follow the price, zero rounding, deviation
									// pattern.
									conn.ExecAsk(
											"SELECT gf_do_list_param_set(azs.id,list.id,'','3','" + value +
											"','0','0','" + value2 + "','2','" + JTime.getValue2() +
											"') FROM (SELECT DISTINCT unnest(" + alist +
											") as id) as azs, " +
											"(SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" + gartlist +
											"',',')),'9999999999999') as id) as list");
								}
								catch(java.sql.SQLException ex)
								{
									log.writeOp(ex.getMessage());
								}
								refresh_inf();
							}
							dll.setCursor(Cursor.getDefaultCursor());
							DIAL.setVisible(false);
						}
					}
				});

				DIAL.setVisible(true);
			}
		});
		jpopmenu.add(msetsellprice2);

		// Changes existing sale prices by a percent or by an absolute amount, chosen in a first
		// prompt, with a new activation time.
		msetchangesellprice.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// The radio pair decides the formula; the percent choice starts selected.
				ButtonGroup GrButton = new ButtonGroup();
				final JRadioButton Bu1 = new JRadioButton("Изменить на %");
				final JRadioButton Bu2 = new JRadioButton("Именить на абсолютную величину");
				GrButton.add(Bu1);
				GrButton.add(Bu2);
				JPanel PF = new JPanel();
				PF.setLayout(new GridLayout(2, 1));
				PF.add(Bu1);
				PF.add(Bu2);
				Bu1.setSelected(true);
				int TypeAlg = 0;
				// Only an explicit No or closing the prompt aborts; any other answer opens the
				// amount dialog.
				int choice = JOptionPane.showConfirmDialog(null, PF,
				"Изменение цены  товара", JOptionPane.YES_NO_OPTION);
				if(choice == JOptionPane.NO_OPTION || choice == JOptionPane.CLOSED_OPTION)
				{
					return;
				}

				final JDialog DIAL = new JDialog(dll, true);
				DIAL.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				JButton bc = new JButton("Установить");
				JButton bc2 = new JButton("Закрыть");
				JLabel label1 = new JLabel("Изменение цены продажи");
				JLabel label2 = new JLabel("Цена продажи, " + valmoney + ": ");
				// The amount caption reflects the chosen mode: percent or currency.
				if(Bu1.isSelected())
				{
					label2.setText("Изменить цену продажи, %");
				}
				if(Bu2.isSelected())
				{
					label2.setText("Изменить цену продажи, " + valmoney);
				}
				final myJTextField Field1 = new myJTextField(10, 5);

				DIAL.setLayout(new FormLayout("5px,fill:100px:grow(3),fill:50px:grow(1),fill:50px:grow(1),5px", "5px,20px,5px,20px,5px,20px,5px,30px,5px"));

				Dimension dim = new Dimension(600, 115);
				DIAL.setSize(dim);
				DIAL.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim.getHeight() / 2));
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							DIAL.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				DIAL.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				bc2.addKeyListener(kl2);

				DIAL.add(label1, new CellConstraints(2, 2, 3, 1, CellConstraints.CENTER, CellConstraints.CENTER));
				DIAL.add(label2, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field1, new CellConstraints(3, 4, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc, new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc2, new CellConstraints(3, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						DIAL.setVisible(false);
					}
				});

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						if(Field1.getText().length() == 0)
						{
							JOptionPane.showMessageDialog(null, "Не указано значение изменения цены.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							String value = Field1.getText();
							value = value.replace(",", ".");

							// A time prompt as in msetsellprice2; cancelling keeps the dialog
							// open.
							myJTimer JTime = new myJTimer();

							if(JOptionPane.showConfirmDialog(
									null, new Object[] { new JLabel("Укажите время и дату активизации"), new JLabel("цены"), new JLabel("(ЧЧ:ММ  День/Месяц/Год):"), JTime}, "Ввод даты активизации накладной", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
							{
								return;
							}

							dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							String alist = getAZSList(frmLogoIn, DIAL);
							if(alist != null)
							{
								try
								{
									// Reads the latest type 3 row per station and item that is
									// enabled with flag 1 or 2 and sends a new price Round(val +
									// d*abs + val*d*pct/100, 2): price 100 with 5 percent gives
									// 105.00, with absolute 5 also 105.00. Pairs without such a
									// row get no new price.
									conn.ExecAsk(
											"SELECT gf_do_list_param_set( id_shop, id_list, '', '3', Round(val+(" +
											value + ")*" + (Bu2.isSelected() ? "1" : "0") +
											"+val*(" + value + ")*" + (Bu1.isSelected() ? "1" : "0") +
											"/100, 2),'0','0', val_change, '2', '" + JTime.getValue2() +
											"') FROM  (SELECT gd_list_param.id_shop, gd_list_param.id_list, gd_list_param.val, " +
											"gd_list_param.val_change " +
											" FROM gd_list_param, (SELECT id_shop, id_list, max(id) as id FROM gd_list_param " +
											" WHERE typ=3 AND id_shop IN (SELECT DISTINCT unnest(" + alist +
											") as id)     AND id_list IN (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" + gartlist +
											"',',')),'9999999999999') as id)   GROUP BY id_shop, id_list) as llast " +
											" WHERE gd_list_param.id_shop=llast.id_shop AND gd_list_param.id_list=llast.id_list AND gd_list_param.val_enabled " +
											"IN (1,2) AND gd_list_param.id=llast.id) as t");
								}
								catch(java.sql.SQLException ex)
								{
									log.writeOp(ex.getMessage());
								}
								refresh_inf();
							}
							dll.setCursor(Cursor.getDefaultCursor());
							DIAL.setVisible(false);
						}
					}
				});

				DIAL.setVisible(true);
			}
		});
		jpopmenu.add(msetchangesellprice);

		// Switches off the sale price rule (type 3) for the chosen stations and items after
		// confirmation.
		msetsellpricec.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				//прежде чем делать сброс, спросим - удостоверился ли пользователь в собственных действиях.
				if(JOptionPane.showConfirmDialog(null,
										"Вы уверены, что хотите отменить настройку цены продажи для " +
										garttext + "?", "Подтверждение", JOptionPane.YES_NO_OPTION) ==
						0)
				{
					dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String alist = getAZSList(frmLogoIn, dll);
					if(alist != null)
					{
						try
						{
							conn.ExecAsk(
									"SELECT gf_do_list_param_set(azs.id,list.id,'','3','0','0','0','0','0',null) " +
									"FROM (SELECT DISTINCT unnest(" + alist +
									") as id) as azs, (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" +
									gartlist + "',',')),'9999999999999') as id) as list");
						}
						catch(java.sql.SQLException ex)
						{
							log.writeOp(ex.getMessage());
						}
						refresh_inf();
					}
					dll.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		jpopmenu.add(msetsellpricec);

		jpopmenu.addSeparator();
		// Sets a current sale price with type code 4, enable flag 1 and no activation time.
		msetsellnowprice.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				final JDialog DIAL = new JDialog(dll, true);
				DIAL.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				JButton bc = new JButton("Установить");
				JButton bc2 = new JButton("Закрыть");
				JLabel label1 = new JLabel("Изменение продажной цены для " + garttext);
				JLabel label2 = new JLabel("Цена продажи, " + valmoney + ": ");

				final myJTextField Field1 = new myJTextField(10, 5);

				DIAL.setLayout(new FormLayout("5px,fill:100px:grow(3),fill:50px:grow(1),fill:50px:grow(1),5px", "5px,20px,5px,20px,5px,20px,5px,30px,5px"));

				Dimension dim = new Dimension(600, 115);
				DIAL.setSize(dim);
				DIAL.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim.getHeight() / 2));
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							DIAL.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				DIAL.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				bc2.addKeyListener(kl2);

				DIAL.add(label1, new CellConstraints(2, 2, 3, 1, CellConstraints.CENTER, CellConstraints.CENTER));
				DIAL.add(label2, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field1, new CellConstraints(3, 4, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc, new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc2, new CellConstraints(3, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						DIAL.setVisible(false);
					}
				});

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						if(Field1.getText().length() == 0)
						{
							JOptionPane.showMessageDialog(null, "Не указано значение цены.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							String value = Field1.getText();
							value = value.replace(",", ".");
							dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							String alist = getAZSList(frmLogoIn, DIAL);
							if(alist != null)
							{
								try
								{
									// One call per station and item pair with type 4 and the
									// price; rounding and deviation are sent as 0.
									conn.ExecAsk(
											"SELECT gf_do_list_param_set(azs.id,list.id,'','4','" + value +
											"','0','0','0','1',null) FROM (SELECT DISTINCT unnest(" + alist +
											") as id) as azs, (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" +
											gartlist + "',',')),'9999999999999') as id) as list");
								}
								catch(java.sql.SQLException ex)
								{
									log.writeOp(ex.getMessage());
								}
								refresh_inf();
							}
							dll.setCursor(Cursor.getDefaultCursor());
							DIAL.setVisible(false);
						}
					}
				});

				DIAL.setVisible(true);
			}
		});
		jpopmenu.add(msetsellnowprice);

		// Same as msetsellnowprice, but first asks for an activation time, which is sent as the
		// last argument.
		msetsellnowpricelater.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				final JDialog DIAL = new JDialog(dll, true);
				DIAL.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				JButton bc = new JButton("Установить");
				JButton bc2 = new JButton("Закрыть");
				JLabel label1 = new JLabel("Изменение продажной цены для " + garttext);
				JLabel label2 = new JLabel("Цена продажи, " + valmoney + ": ");

				final myJTextField Field1 = new myJTextField(10, 5);

				DIAL.setLayout(new FormLayout("5px,fill:100px:grow(3),fill:50px:grow(1),fill:50px:grow(1),5px", "5px,20px,5px,20px,5px,20px,5px,30px,5px"));

				Dimension dim = new Dimension(600, 115);
				DIAL.setSize(dim);
				DIAL.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim.getHeight() / 2));
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							DIAL.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				DIAL.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				bc2.addKeyListener(kl2);

				DIAL.add(label1, new CellConstraints(2, 2, 3, 1, CellConstraints.CENTER, CellConstraints.CENTER));
				DIAL.add(label2, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field1, new CellConstraints(3, 4, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc, new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc2, new CellConstraints(3, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						DIAL.setVisible(false);
					}
				});

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						if(Field1.getText().length() == 0)
						{
							JOptionPane.showMessageDialog(null, "Не указано значение цены.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							String value = Field1.getText();
							value = value.replace(",", ".");

							myJTimer JTime = new myJTimer();

							if(JOptionPane.showConfirmDialog(
									null, new Object[] { new JLabel("Укажите время и дату активизации"), new JLabel("цены"), new JLabel("(ЧЧ:ММ  День/Месяц/Год):"), JTime}, "Ввод даты активизации накладной", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
							{
								return;
							}

							dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							String alist = getAZSList(frmLogoIn, DIAL);
							if(alist != null)
							{
								try
								{
									// The only difference from the immediate variant is the
									// activation time literal in place of null.
									conn.ExecAsk(
											"SELECT gf_do_list_param_set(azs.id,list.id,'','4','" + value +
											"','0','0','0','1','" + JTime.getValue2() +
											"') FROM (SELECT DISTINCT unnest(" + alist +
											") as id) as azs, (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" +
											gartlist + "',',')),'9999999999999') as id) as list");
								}
								catch(java.sql.SQLException ex)
								{
									log.writeOp(ex.getMessage());
								}
								refresh_inf();
							}
							dll.setCursor(Cursor.getDefaultCursor());
							DIAL.setVisible(false);
						}
					}
				});

				DIAL.setVisible(true);
			}
		});
		jpopmenu.add(msetsellnowpricelater);

		jpopmenu.addSeparator();
		// Reception lock: type 5 with value 0 and enable 1, the pair that refresh_inf shows as
		// reception locked and the protocol as a reception lock.
		msetblock1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if(JOptionPane.showConfirmDialog(null,
										"Вы уверены, что хотите заблокировать приход " + garttext +
										"?", "Подтверждение", JOptionPane.YES_NO_OPTION) ==
						0)
				{
					dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String alist = getAZSList(frmLogoIn, dll);
					if(alist != null)
					{
						try
						{
							// One call per station and item; the value 0 is what distinguishes
							// this from a full lock.
							conn.ExecAsk(
									"SELECT gf_do_list_param_set(azs.id,list.id,'','5','0','0','0','0','1',null) " +
									"FROM (SELECT DISTINCT unnest(" + alist +
									") as id) as azs, (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" +
									gartlist + "',',')),'9999999999999') as id) as list");
						}
						catch(java.sql.SQLException ex)
						{
							log.writeOp(ex.getMessage());
						}
						refresh_inf();
					}
					dll.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		jpopmenu.add(msetblock1);

		// Full lock: type 5 with value 1 and enable 1, shown as locked by refresh_inf.
		msetblock2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if(JOptionPane.showConfirmDialog(null,
										"Вы уверены, что хотите заблокировать все операции " + garttext +
										"?", "Подтверждение", JOptionPane.YES_NO_OPTION) ==
						0)
				{
					dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String alist = getAZSList(frmLogoIn, dll);
					if(alist != null)
					{
						try
						{
							conn.ExecAsk(
									"SELECT gf_do_list_param_set(azs.id,list.id,'','5','1','0','0','0','1',null) " +
									"FROM (SELECT DISTINCT unnest(" + alist +
									") as id) as azs, (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" +
									gartlist + "',',')),'9999999999999') as id) as list");
						}
						catch(java.sql.SQLException ex)
						{
							log.writeOp(ex.getMessage());
						}
						refresh_inf();
					}
					dll.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		jpopmenu.add(msetblock2);

		// Turns reception locks into full locks for the chosen stations and items, leaving pairs
		// in any other lock state unchanged.
		msetblock3.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if(JOptionPane.showConfirmDialog(null,
										"Вы уверены, что хотите заблокировать все операции " + garttext +
										", у которого запрещен приход?", "Подтверждение", JOptionPane.YES_NO_OPTION) ==
						0)
				{
					// The cursor is not changed here, unlike the other lock handlers.
					String alist = getAZSList(frmLogoIn, dll);
					if(alist != null)
					{
						//список АЗС из строки вида ARRAY[...]
						String[] shops = alist.replace("ARRAY[", "").replace("]", "").split(",");
						// Station ids come from stripping the ARRAY[ prefix and closing bracket:
						// "ARRAY[3,7]" gives "3" and "7".
						for(int shopCounter = 0; shopCounter < shops.length; shopCounter++)
						{
							String cur = shops[shopCounter];
							try
							{
								// Item ids come from splitting gartlist on commas, one call per
								// item.
								for(int counter = 0; counter < gartlist.split(",").length; counter++)
								{
									// The FROM clause keeps a row only when the latest type 5 row
									// of this station and item has value 0 and enable 1, so the
									// full lock is set only where reception was locked.
									conn.ExecAsk(
											"SELECT gf_do_list_param_set('"+cur+"','"+gartlist.split(",")[counter]+"','','5','1','0','0','0','1',null) " +
											"FROM (SELECT val, val_enabled FROM gd_list_param WHERE id_shop="+cur+" AND typ=5 " +
													"AND id=(SELECT max(id) FROM gd_list_param WHERE typ=5 " +
																"AND id_shop="+cur+" AND id_list="+gartlist.split(",")[counter]+")) as a " +
											"WHERE val=0 AND val_enabled=1");
								}
							}
							catch(java.sql.SQLException ex)
							{
								// A failed call is logged and ends the station loop, so later
								// stations are not processed.
								log.writeOp(ex.getMessage());
								break;
							}
						}
						// Reloads the detail tabs once after the loop.
						refresh_inf();
					}
				}
			}
		});
		jpopmenu.add(msetblock3);

		// Unlock: type 5 with enable flag 0, which the protocol shows as switching the lock off.
		msetblockc.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if(JOptionPane.showConfirmDialog(null,
										"Вы уверены, что хотите разблокировать все операции " +
										garttext + "?", "Подтверждение", JOptionPane.YES_NO_OPTION) ==
						0)
				{
					dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String alist = getAZSList(frmLogoIn, dll);
					if(alist != null)
					{
						try
						{
							// Sends value 1 with enable 0 for every station and item pair.
							conn.ExecAsk(
									"SELECT gf_do_list_param_set(azs.id,list.id,'','5','1','0','0','0','0',null) " +
									"FROM (SELECT DISTINCT unnest(" + alist +
									") as id) as azs, (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" +
									gartlist + "',',')),'9999999999999') as id) as list");
						}
						catch(java.sql.SQLException ex)
						{
							log.writeOp(ex.getMessage());
						}
						refresh_inf();
					}
					dll.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		jpopmenu.add(msetblockc);

		// Copies all parameters from one station to another through gf_do_params_copy after two
		// single-station choices.
		copyItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				JOptionPane.showMessageDialog(null,
																"Выберите АЗС, данные которой вы хотите скопировать.",
																"Сообщение", JOptionPane.INFORMATION_MESSAGE);

				frmShopNum SH = new frmShopNum(frmLogoIn, dll, false, false);
				// ShowOne returns -1 when no station is chosen, which ends the handler.
				int shopnum11 = SH.ShowOne(-1);

				if(shopnum11 == -1)
				{
					return;
				}
				JOptionPane.showMessageDialog(null,
																"Выберите АЗС, на которую вы хотите скопировать.",
																"Сообщение", JOptionPane.INFORMATION_MESSAGE);

				SH = new frmShopNum(frmLogoIn, dll, false, false);
				int shopnum12 = SH.ShowOne(-1);

				if(shopnum12 == -1)
				{
					return;
				}

				// Copying a station onto itself is refused before any SQL runs.
				if(shopnum11 == shopnum12)
				{
					JOptionPane.showMessageDialog(null,
																	"Запрещено копировать данные на самого себя.",
																	"Сообщение", JOptionPane.ERROR_MESSAGE);
					return;
				}

				try
				{
					// Station numbers are passed as quoted literals; errors are logged, and the
					// tabs are reloaded either way.
					conn.ExecAsk("SELECT * FROM gf_do_params_copy('" + shopnum11 + "','" + shopnum12 +
										"')");
				}
				catch(java.sql.SQLException ex)
				{
					log.writeOp(ex.getMessage());
				}
				refresh_inf();
			}
		});

		// Group markup dialog for the tree node last selected, applied to every chosen station
		// through gf_do_group_list_param_set.
		msetgroupextra.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				final JDialog DIAL = new JDialog(dll, true);
				DIAL.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				JButton bc = new JButton("Установить");
				JButton bc2 = new JButton("Закрыть");
				// The caption shows the group path built from the selected tree node by
				// localfunc.get_path.
				JLabel label1 = new JLabel(
					"Установка наценки для группы: " +
					localfunc.get_path((TreeNode) TreeGroup.getLastSelectedPathComponent()));
				JLabel label2 = new JLabel("Значение нацени, %: ");
				JLabel label3 = new JLabel("Тип округления: ");
				JLabel label32 = new JLabel("Степерь округления: ");
				JLabel label4 = new JLabel("Возможное отклонение от цены, %: ");
				final JComboBox Field1 = new JComboBox();
				final JComboBox Field12 = new JComboBox();
				Field1.addItem("Всегда в меньшую сторону");
				Field1.addItem("Всегда в большую сторону");
				Field1.addItem("0,4 в меньшую сторону");
				Field1.addItem("0,5 в меньшеую сторону");
				Field12.addItem("До копеек");
				Field12.addItem("До 10 копеек");
				Field12.addItem("До рубля");
				Field12.addItem("До 10 рублей");
				final myJTextField Field2 = new myJTextField(10, 5);
				final myJTextField Field3 = new myJTextField(10, 5);

				DIAL.setLayout(new FormLayout("5px,fill:100px:grow(3),fill:50px:grow(1),fill:50px:grow(1),5px", "5px,20px,5px,20px,5px,20px,5px,20px,5px,20px,5px,20px,5px,30px,5px"));

				Dimension dim = new Dimension(600, 190);
				DIAL.setSize(dim);
				DIAL.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim.getHeight() / 2));
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							DIAL.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				DIAL.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				bc2.addKeyListener(kl2);

				DIAL.add(label1, new CellConstraints(2, 2, 3, 1, CellConstraints.CENTER, CellConstraints.CENTER));
				DIAL.add(label2, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field2, new CellConstraints(3, 4, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(label3, new CellConstraints(2, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field1, new CellConstraints(3, 6, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(label32, new CellConstraints(2, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field12, new CellConstraints(3, 8, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(label4, new CellConstraints(2, 10, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field3, new CellConstraints(3, 10, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc, new CellConstraints(4, 12, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc2, new CellConstraints(3, 12, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						DIAL.setVisible(false);
					}
				});

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						if(Field2.getText().length() == 0)
						{
							JOptionPane.showMessageDialog(null, "Не указано значение цены.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							String value = Field2.getText();
							String value2 = Field3.getText();
							if(value2.length() == 0)
							{
								value2 = "0";
							}
							value = value.replace(",", ".");
							value2 = value2.replace(",", ".");
							dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							String alist = getAZSList(frmLogoIn, DIAL);
							if(alist != null)
							{
								try
								{
									// One call per chosen station with the group path, markup,
									// rounding mode and step indices, deviation and enable flag 1;
									// no item list is involved.
									conn.ExecAsk(
											"SELECT gf_do_group_list_param_set(azs.id,'" +
											localfunc.get_path((TreeNode) TreeGroup.getLastSelectedPathComponent()) +
											"','','" + value + "','" + Field1.getSelectedIndex() + "','" +
											Field12.getSelectedIndex() + "','" + value2 + "','1') " +
											"FROM (SELECT DISTINCT unnest(" + alist + ") as id) as azs");
								}
								catch(java.sql.SQLException ex)
								{
									log.writeOp(ex.getMessage());
								}
								refresh_inf();
							}
							dll.setCursor(Cursor.getDefaultCursor());
							DIAL.setVisible(false);
						}
					}
				});

				DIAL.setVisible(true);
			}
		});
		jpopmenu3.add(msetgroupextra);

		// Switches off the group markup of the selected tree node for the chosen stations after
		// confirmation.
		msetgroupextrac.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if(JOptionPane.showConfirmDialog(null,
										"Вы уверены, что хотите отменить наценку для группы " +
										localfunc.get_path((TreeNode) TreeGroup.getLastSelectedPathComponent()) +
										"?", "Подтверждение", JOptionPane.YES_NO_OPTION) ==
						0)
				{
					dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String alist = getAZSList(frmLogoIn, dll);
					if(alist != null)
					{
						try
						{
							// Sends the group path with every value 0, including the enable flag.
							conn.ExecAsk(
									"SELECT gf_do_group_list_param_set(azs.id,'" +
									localfunc.get_path((TreeNode) TreeGroup.getLastSelectedPathComponent()) +
									"','','0','0','0','0','0') FROM (SELECT DISTINCT unnest(" + alist +
									") as id) as azs");
						}
						catch(java.sql.SQLException ex)
						{
							log.writeOp(ex.getMessage());
						}
						refresh_inf();
					}
					dll.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		jpopmenu3.add(msetgroupextrac);

		// One permission flag from the login form enables or disables the copy item and the
		// fifteen editing entries of the item menu; the protocol items and the group menu are not
		// tied to it.
		copyItem.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetpurcprice.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetpurcpricec.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetpurcpricetax.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetpurcpricetaxc.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetextra.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetextrac.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetsellprice2.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetchangesellprice.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetsellpricec.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetsellnowprice.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetsellnowpricelater.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetblock1.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetblock2.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetblock3.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetblockc.setEnabled(frmLogoIn.localConf.bMakeChange[9]);

		// The window is shown at the end of the constructor, after all menus and listeners exist.
		this.setVisible(true);
	}
	

	/**
	 * Rebuilds the item list for the selected tree group, the search text and the two filters,
	 * then loads it with one query. The detail tables are emptied too, because their rows belonged
	 * to the previous selection.
	 */
	void get_list_frm_grp() {
		Table.clearSelection();
		
    	// Rows are removed from the top until none is left, for each of the seven models.
    	while (model.getRowCount() > 0) 
    		model.removeRow(0);
		
    	while (model1.getRowCount() > 0) 
    		model1.removeRow(0);
		
    	while (model2.getRowCount() > 0) 
    		model2.removeRow(0);
		
    	while (model3.getRowCount() > 0) 
    		model3.removeRow(0);
		
    	while (modelG1.getRowCount() > 0) 
    		modelG1.removeRow(0);
		
    	while (modelG2.getRowCount() > 0) 
    		modelG2.removeRow(0);
		
    	while (modelG3.getRowCount() > 0) 
    		modelG3.removeRow(0);		
						    	
		// Path of the selected group; refresh callers and the SQL treat an empty path as no group
		// restriction.
		String grpPath = localfunc.get_path((TreeNode)TreeGroup.getLastSelectedPathComponent());		
		
		// Search text and the four search flags; the flags are spliced into the SQL as boolean
		// expressions compared with true.
		String findText = EFind.getText();
		String findArt = EFind.getfindart();
		String findBar = EFind.getfindbar();
		String findName = EFind.getfindname();
		String findInsideGroup = EFind.getfindinsidegroup();
				
		// single quotes are doubled so the search text stays inside the SQL literal
		String findTextNoPct = findText.replaceAll("%", " ").replace("'", "''");
		// Each space becomes "% %": "a%b c" turns into "a b c" and then "%a% %b% %c%", so each
		// word is a wildcard term; empty text gives "%%".
		String searchPattern = "%" + findTextNoPct.replaceAll(" ", "% %") + "%";
		
		// Table price type code, station clause and the FROM source that replaces gd_list in the
		// main query.
		String sTablePrice = "";
		String sTypePrice = "";
		String sWhereShop = "";
		String sFrom = "";
		
		// With no filter type the plain item table is the source.
		if (fileMenu321.isSelected())
		{
			sFrom = " gd_list ";
		}
		else
		{
			// Maps the filter type to a parameter type code: 0 purchase, 1 purchase with VAT, 3
			// sale price, 2 item markup, 5 lock; the group markup choice leaves the code empty.
			if (fileMenu322.isSelected())
			{
				sTypePrice = "0";				
			}
			if (fileMenu323.isSelected())
			{
				sTypePrice = "1";
			}
			if (fileMenu324.isSelected())
			{
				sTypePrice = "3";
			}
			if (fileMenu325.isSelected())
			{
				sTypePrice = "2";
			}
			if (fileMenu326.isSelected())
			{
				sTypePrice = "";
			}
			if (fileMenu327.isSelected())
			{
				sTypePrice = "5";
			}
						
			// empty price type means the group extra charge filter
			if (sTypePrice.equals(""))
			{
				// A station filter limits rows to that station; otherwise a group filter limits
				// them to the stations listed for that store group.
				if (!sFilterAZS.equals(""))
					sWhereShop = " AND gd_group_list_param.id_shop=" + sFilterAZS;
				else 
					if (!sFilterGrp.equals(""))
						sWhereShop = " AND gd_group_list_param.id_shop IN (SELECT id_shop FROM sd_group_ident_list WHERE id_group_ident=" + sFilterGrp + ")";
				
				// Items whose group has at least one latest group parameter row per group and
				// station with a nonzero enable flag, restricted by the station clause.
				sFrom = "(SELECT gd_list.id, gd_list.title, gd_list.id_group, gd_list.service " + 
									"  FROM gd_list, gd_group_list, "+ 
									"(SELECT distinct gd_group_list_param.id_group " +
									 "                  FROM gd_group_list_param, " +  
									 "                        (SELECT id_group, id_shop, max(id) as id " +
									 "FROM gd_group_list_param" + 
									 " GROUP BY id_group, id_shop) as lst " +
									 " WHERE gd_group_list_param.id_shop=lst.id_shop " +
									 "       AND gd_group_list_param.id_group=lst.id_group " +
									 "      AND gd_group_list_param.id=lst.id " +
									 "      AND gd_group_list_param.extra_change_enabled!=0 " +
									 sWhereShop +
									 ") as a " +
									 " WHERE gd_group_list.id=a.id_group AND gd_group_list.id=gd_list.id_group) as gd_list";
			}
			else
			{
				// Same station clause for item parameters.
				if (!sFilterAZS.equals(""))
					sWhereShop = " AND gd_list_param.id_shop=" + sFilterAZS;
				else 
					if (!sFilterGrp.equals(""))
						sWhereShop = " AND gd_list_param.id_shop IN (SELECT id_shop FROM sd_group_ident_list WHERE id_group_ident=" + sFilterGrp + ")";
				
				// Items that have, at some station, a latest row of the chosen type with a nonzero
				// enable flag; the inner query takes the maximum id per item, station and type.
				sFrom = "(SELECT gd_list.id, gd_list.title, gd_list.id_group, gd_list.service " + 
							"  FROM gd_list, "+ 
							"(SELECT distinct gd_list_param.id_list " +
							 "                  FROM gd_list_param, " +  
							 "                        (SELECT id_list, id_shop, typ, max(id) as id " +
							 "FROM gd_list_param" + 
							 " WHERE typ=" + sTypePrice + 
							 " GROUP BY id_list, id_shop, typ) as lst " +
							 " WHERE gd_list_param.id_shop=lst.id_shop " +
							 "       AND gd_list_param.id_list=lst.id_list " +
							 "      AND gd_list_param.id=lst.id " +
							 "      AND gd_list_param.typ=lst.typ " +
							 "      AND gd_list_param.val_enabled!=0 " +
							 sWhereShop +
							 ") as a " +
							 " WHERE gd_list.id=a.id_list) as gd_list";
			}
		}
				
		// Wait cursor while the query runs; the finally block restores it even after an SQL error.
		try
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));						
       	
			// Groups match either all (empty path), the exact path, or, with the inside-group
			// flag, any path starting with it. Items pass when the pattern is empty or "%%", or
			// when an enabled flag matches: id text, a numeric barcode, or a title containing
			// every word term.
			rs = conn.QueryAsk(
					"SELECT DISTINCT " +
					"gd_list.id, " +
					"gd_list.title, " +					
					"grp.path, " +
					"gd_list.service " +
					"FROM " +
					"(SELECT id, " +
					"gf_get_grp_path(id) as path " +
					"FROM gd_group_list " +
					"WHERE '" + grpPath + "' = '' " +
					  "OR (gf_get_grp_path(id) = '" + grpPath + "' " +
					  "AND " + findInsideGroup + "=false)" +
					  "OR (gf_get_grp_path(id) LIKE '" + grpPath + "%' " +
					  "AND " + findInsideGroup + "=true)) as grp, " + sFrom + " " +
					  "LEFT JOIN gd_identification ON gd_list.id=gd_identification.id_list " +
					"WHERE " + 
					"gd_list.id_group=grp.id AND " +
					"('" + searchPattern + "'= '' OR '" + searchPattern + "'= '%%' OR " +
					"(" + findArt + " = true AND gd_list.id::text LIKE '" + searchPattern + "') OR " +				
					"(" + findBar + " = true AND gd_identification.id::text LIKE '" + searchPattern + "' AND " +								
					"gd_identification.id SIMILAR TO '[0-9]*') OR " +								
					"(" + findName + " = true AND upper(gd_list.title) like all (string_to_array(" +
					"upper('" + searchPattern + "'),' ')))" +							
					") " +
					"ORDER BY gd_list.id;");
			
			// Each row holds the id as Long for numeric sorting, the title indented by two spaces,
			// the group path and a service or goods label.
			while (rs.next()) 
				model.addRow(new Object[]
					{
					new Long(rs.getLong(1)), 	
					"  " + rs.getString(2), 
					rs.getString(3),
					(rs.getBoolean(4) ? "Услуга" : "Товар")					
					}); 				    		
		} 
		catch (SQLException e) 
		{
				// SQL errors are logged, leaving whatever rows were added before the failure.
				log.writeErr(e.getMessage());			
		}
		finally
		{
			setCursor(Cursor.getDefaultCursor());
		}
		
	}
	
	/**
	 * Refresh the information grids for the selected items
	 */
	void refresh_inf(){
		// Refills the station tabs, and in group-accounting mode the group tabs, for the item
		// selected in the main table; it also records gart, garttext and gartlist for the menu
		// handlers.
		String s1, s2;
		String s3, s4, s5;
		int k;
		int imult;
		int k1, k2, k3;
		int k4, k5;
		int iajust_position, itype_position;
		String c1, c2, c3;
		String c4, c5, c6, c7;
		
		// Get list identifier
		if(Table.getSelectedRow()==-1) return;
		// The lead selected row is converted to a model row because the table is sortable; nothing
		// happens when no row is selected.
		s1 = model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),0).toString();
		// List identifier is numeric
		try {
			// The id is spliced into SQL, so a value that does not parse as a long is logged and
			// the refresh stops.
			Long.parseLong(s1);
		} catch (NumberFormatException e) {
			log.writeErr(e.getMessage());
			return;
		}
		// Clear individual grids
		Table1.clearSelection();
		// Station tables are cleared before the new rows are added, all three together so that
		// their rows stay aligned.
		Table2.clearSelection();
		Table3.clearSelection();
		while(model1.getRowCount()>0)model1.removeRow(0);
		while(model2.getRowCount()>0)model2.removeRow(0);
		while(model3.getRowCount()>0)model3.removeRow(0);
		// Assign selected list item
		gart = s1;
		// With one row, text and list both name that item.
		garttext = "товара "+s1;
		gartlist = s1;
		// With several rows, gartlist becomes the comma-separated ids of all selected rows, for
		// example "15,8,23", while gart and the queries below still use the lead row.
		k = Table.getSelectedRowCount();
		if(k>1){
			// Make the list of selected items
			garttext = "выбранного товара";
			gartlist = "";
			while(k>0)
			{
				if(gartlist.length()>0)gartlist += ",";
				gartlist += model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[--k]),0).toString();
			}
		}
		
		// Wait cursor until the station query ends; the finally block restores it.
		try {
			// Show filling indicator
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Query no.1 - Get store data (ID/NAME), current rules and last price
			rs = conn.QueryAsk("SELECT id_o::integer, title_o, " // Pick up ID, name 
					+ " pr.price, "  // Choose current price
					// Choose pricing rules
					+ " f1.a11, f1.a12, f1.a15, "
					+ " f1.a21, f1.a22, f1.a25, "
					+ " f1.a31, f1.a32, f1.a33, f1.a34, f1.a35, f1.a36, "
					+ " f1.a41, f1.a42, f1.a45, f1.a46, "
					+ " f1.a01, f1.a02, f1.a03, f1.a04, f1.a05, "
					+ " f1.a51, f1.a55 "
					+ "FROM sf_get_shop_list("// Store list
					+ String.valueOf(iuser)
					+ ",1) as sd_ident "
					+ "LEFT JOIN "
					// Collect latest rules per store
					+ "(SELECT id_shop, "
					+ "max(val * sf_func_bool2int(typ=0)) as a11, " // First simple rule value
					+ "max(val_change * sf_func_bool2int(typ=0)) as a12, " // First simple rule deviation
					+ "max(val_enabled * sf_func_bool2int(typ=0)) as a15, " // First simple rule state
					+ "max(val * sf_func_bool2int(typ=1)) as a21, " // Second simple rule value
					+ "max(val_change * sf_func_bool2int(typ=1)) as a22, " // Second simple rule deviation
					+ "max(val_enabled * sf_func_bool2int(typ=1)) as a25, " // Second simple rule state
					+ "max(val * sf_func_bool2int(typ=2)) as a31, " // Item markup value
					+ "max(val_round_type * sf_func_bool2int(typ=2)) as a32, "// Item markup rounding type
					+ "max(val_round_pos * sf_func_bool2int(typ=2)) as a33, "// Item markup rounding position
					+ "max(val_change * sf_func_bool2int(typ=2)) as a34, " // Item markup deviation
					+ "max(val_enabled * sf_func_bool2int(typ=2)) as a35, " // Item markup state
					+ "max(id * sf_func_bool2int(typ=2)) as a36, " // Identifier of item markup rule
					+ "max(val * sf_func_bool2int(typ=3)) as a41, " // Item price value
					+ "max(val_change * sf_func_bool2int(typ=3)) as a42, " // Item price deviation
					+ "max(val_enabled * sf_func_bool2int(typ=3)) as a45, " // Item price state
					+ "max(id * sf_func_bool2int(typ=3)) as a46, " // Identifier of item price rule
					+ "max(val * sf_func_bool2int(typ=100)) as a01, " // Group markup value
					+ "max(val_round_type * sf_func_bool2int(typ=100)) as a02, "// Group markup rounding type
					+ "max(val_round_pos * sf_func_bool2int(typ=100)) as a03, "// Group markup rounding position
					+ "max(val_change * sf_func_bool2int(typ=100)) as a04, "// Group markup deviation
					+ "max(val_enabled * sf_func_bool2int(typ=100)) as a05, " // Group markup state
					+ "max(val * sf_func_bool2int(typ=5)) as a51, "// Lock value
					+ "max(val_enabled * sf_func_bool2int(typ=5)) as a55 "
					+ "FROM ("
					+ "SELECT gd_list_param.id_shop, " 
					+ "gd_list_param.id, "
					+ "gd_list_param.typ, "
					+ "gd_list_param.val, "
					+ "gd_list_param.val_round_type, "
					+ "gd_list_param.val_round_pos, "
					+ "gd_list_param.val_change, "
					+ "gd_list_param.val_enabled "
					+ "FROM ("
					+ "SELECT id_shop, "
					+ "typ, "
					+ "max(id) as id "
					+ "FROM gd_list_param "
					+ "WHERE id_list="+s1+" " 
					+ "GROUP BY id_shop, typ) as tr, gd_list_param "
					+ "WHERE gd_list_param.id_shop=tr.id_shop AND "
					+ "gd_list_param.id=tr.id AND "
					+ "gd_list_param.typ=tr.typ AND "
					+ "gd_list_param.id_list="+s1+" AND "
					+ "gd_list_param.val_enabled IN (0,1,2) "
					+ "UNION "
					+ "SELECT gd_group_list_param.id_shop, "
					+ "0, " 
					+ "100, " 
					+ "gd_group_list_param.extra_change, "
					+ "gd_group_list_param.extra_change_round_type, "
					+ "gd_group_list_param.extra_change_round_pos, "
					+ "gd_group_list_param.extra_change_change, " 
					+ "gd_group_list_param.extra_change_enabled "
					+ "FROM ("
					+ "SELECT gd_group_list_param.id_shop, "
					+ "max(gd_group_list_param.id) as id "
					+ "FROM gd_group_list_param, gd_list "
					+ "WHERE gd_group_list_param.id_group=gd_list.id_group AND "
					+ "gd_list.id="+s1+" "
					+ "GROUP BY id_shop) as tr, gd_group_list_param, gd_list "
					+ "WHERE gd_group_list_param.id_shop=tr.id_shop AND "
					+ "gd_group_list_param.id=tr.id AND "
					+ "gd_group_list_param.id_group=gd_list.id_group AND "
					+ "gd_list.id="+s1+" AND "
					+ "gd_group_list_param.extra_change_enabled IN (0,1) "
					+ ") as a GROUP BY id_shop) as f1 ON sd_ident.id_o::integer=f1.id_shop "
					// Get actual price
					+ "LEFT JOIN (SELECT DISTINCT gj_log_d.id_shop, gj_log_d.price "
					+ " FROM (SELECT id_shop, max(id_tranz) as tr FROM gj_log_d WHERE id_list="+s1+" GROUP BY id_shop) as a, "
					+ "           gj_log_d "
					+ "    WHERE a.id_shop=gj_log_d.id_shop AND a.tr=gj_log_d.id_tranz AND gj_log_d.id_list="+s1+""
					+ ") as pr ON sd_ident.id_o::integer=pr.id_shop "
					+ " ORDER BY id_o::integer;"); 
			// Result columns: 1 station id, 2 title, 3 last sold price, 4 to 6 first purchase
			// rule, 7 to 9 second, 10 to 15 item markup with its rule id, 16 to 19 sale price with
			// its rule id, 20 to 24 group markup, 25 and 26 lock value and state.
			while(rs.next())
			{
				c2 = ""; 
				// An SQL NULL price becomes an empty cell.
				if(rs.getObject(3)==null)s2 = ""; else s2 = rs.getString(3);
				c3 = "0";
				c1 = "Разблокирован";
				// Lock code: state 1 with value 0 gives code "1" (reception locked), state 1 with
				// value 1 gives "2" (locked), anything else code "0" (unlocked).
				if(rs.getObject(25)!=null && rs.getObject(26)!=null)
				{
					if(rs.getInt(26)==1)
					{
						if(rs.getInt(25)==0){c3="1";c1="Прием бл.";}
						if(rs.getInt(25)==1){c3="2";c1="Заблокирован";}
					}
				}				
				// Gather simple rules 
				c4 = "";
				c5 = "";
				// A purchase rule is shown only when its state is 1; the deviation is appended
				// only when nonzero, as in "12.50 с отклонением в 5%".
				if(rs.getObject(4)!=null && rs.getObject(5)!=null && rs.getObject(6)!=null)
				{
					if(rs.getInt(6)==1)
					{
						c4 = rs.getString(4);
						if(rs.getInt(5)!=0)c4+=(" с отклонением в "+rs.getString(5)+"%");
					}					
				} 
				// Same formatting for the second purchase rule column.
				if(rs.getObject(7)!=null && rs.getObject(8)!=null && rs.getObject(9)!=null)
				{
					if(rs.getInt(9)==1)
					{
						c5 = rs.getString(7);
						if(rs.getInt(8)!=0)c5+=(" с отклонением в "+rs.getString(8)+"%");
					}					
				} 
				// Pick up highest priority rules
				s3 = "";
				// s3 is the markup text, s4 the sale price text and s5 the rule that sets the
				// price; the positions start at -1 as "no rule".
				s4 = "";
				s5 = "";
				iajust_position = -1;
				itype_position = -1;
				// An enabled group markup fills s3 and becomes the default price rule in s5.
				if(rs.getObject(20)!=null && rs.getObject(23)!=null && rs.getObject(24)!=null)
				{
					if(rs.getInt(24)==1)
					{
						s3 = "Группа: наценка "+rs.getString(20);
						if(rs.getInt(23)!=0)s3+=(" с отклонением в "+rs.getString(23)+"%");
					}
					// Assigned even when the group markup is disabled, when s3 is still empty.
					s5 = s3; // Group markup deemed a price by default
				} 
				// Process advanced rules
				if(rs.getObject(10)!=null && rs.getObject(13)!=null && rs.getObject(14)!=null)
				{
					if(rs.getInt(14)==1)
					{
						iajust_position = rs.getInt(15);
						s3 = "Товар: наценка "+rs.getString(10);
						if(rs.getInt(13)!=0)s3+=(" с отклонением в "+rs.getString(13)+"%");
					}					
				} 
				// A sale price with state 1 or 2 counts, and its rule id is kept as its position.
				if(rs.getObject(16)!=null && rs.getObject(17)!=null && rs.getObject(18)!=null)
				{
					if(rs.getInt(18)==1 || rs.getInt(18)==2)
					{
						itype_position = rs.getInt(19);
						s4 = "Товар: цена "+rs.getString(16);
						if(rs.getInt(17)!=0)s4+=(" с отклонением в "+rs.getString(17)+"%");
					}					
				} 
				// Item markup is the later rule
				if(iajust_position>itype_position)
				{
					// The rule with the larger id wins: markup id 120 against price id 95 makes
					// the markup the price rule and blanks the price text.
					s5 = s3;
					s4 = "";  
				}
				// Item price is the later rule
				if(iajust_position<itype_position)
				{
					// When the price rule is newer the markup text is blanked; equal positions,
					// such as both -1, keep both texts.
					s5 = s4;  
					s3 = "";
				}
				// Current price tab: lock label, station title, last sold price, winning rule,
				// then the hidden lock code and station id.
				model1.addRow(new Object[]{c1, rs.getString(2), s2, s5, c3, rs.getString(1)});
				// Purchase tab with the two purchase rule texts.
				model2.addRow(new Object[]{c1, rs.getString(2), c4, c5, c3, rs.getString(1)});
				// Sale rule tab with the markup and price texts after the ordering step.
				model3.addRow(new Object[]{c1, rs.getString(2), s3, s4, c3, rs.getString(1)});
			} 
			// In case any error
		} catch (SQLException e) {
			// SQL errors are logged; the group part still runs afterwards.
			log.writeErr(e.getMessage());
		}
		finally
		{
			setCursor(Cursor.getDefaultCursor());
		}
		// Without group accounting the group tables are left as they are.
		if(bHaveGroup==false)return;		
		// Clear group grids
		TableG1.clearSelection();
		// Group tables are cleared before the summary query.
		TableG2.clearSelection();
		TableG3.clearSelection();
		while(modelG1.getRowCount()>0)modelG1.removeRow(0);
		while(modelG2.getRowCount()>0)modelG2.removeRow(0);
		while(modelG3.getRowCount()>0)modelG3.removeRow(0);
				
		// Result columns: 1 group title; for each rule its maxima plus a flag that is true when
		// the group's stations agree or the rule is off everywhere (5, 9, 15, 20, 27); 16 and 21
		// rule ids; 28 reception lock count, 29 full lock count, 30 row count.
		try {
			// Show filling indicator
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Fetch group pricing summary per store group
			rs = conn.QueryAsk("SELECT sd_identmain.title_o, max(a11), max(a12), max(a15), "
					+ "(max(a11)=min(a11))and(max(a12)=min(a12))and(max(a15)=min(CASE WHEN a15 IS NULL THEN 0 ELSE a15 END))or(max(CASE WHEN a15 IS NULL THEN 0 ELSE a15 END)=0), "
					+ "max(a21), max(a22), max(a25), "
					+ "(max(a21)=min(a21))and(max(a22)=min(a22))and(max(a25)=min(CASE WHEN a25 IS NULL THEN 0 ELSE a25 END))or(max(CASE WHEN a25 IS NULL THEN 0 ELSE a25 END)=0), "
					+ "max(a31), max(a32), max(a33), max(a34), max(a35), "
					+ "(max(a31)=min(a31))and(max(a32)=min(a32))and(max(a33)=min(a33))and(max(a34)=min(a34))and(max(a35)=min(CASE WHEN a35 IS NULL THEN 0 ELSE a35 END))or(max(CASE WHEN a35 IS NULL THEN 0 ELSE a35 END)=0), "
					+ "max(a36), "
					+ "max(a41), max(a42), max(a45), "
					+ "(max(a41)=min(a41))and(max(a42)=min(a42))and(max(a45)=min(CASE WHEN a45 IS NULL THEN 0 ELSE a45 END))or(max(CASE WHEN a45 IS NULL THEN 0 ELSE a45 END)=0), "
					+ "max(a46), "
					+ "max(a01), max(a02), max(a03), max(a04), max(a05), "
					+ "(max(a01)=min(a01))and(max(a02)=min(a02))and(max(a03)=min(a03))and(max(a04)=min(a04))and(max(a05)=min(CASE WHEN a05 IS NULL THEN 0 ELSE a05 END))or(max(CASE WHEN a05 IS NULL THEN 0 ELSE a05 END)=0), "
					+ "sum(a51), sum(a52), count(*) "
					+ "FROM "
					+ "(SELECT regexp_split_to_table(id_o, ',') as shoparr, title_o "
					+ " FROM sf_get_shop_list("+String.valueOf(iuser)+",2)) as sd_identmain "
					+ "LEFT JOIN "
					+ " (SELECT id_o, title_o, f1.a11, f1.a12, f1.a15, f1.a21, f1.a22, f1.a25, f1.a31, f1.a32, f1.a33, f1.a34, f1.a35, f1.a36, f1.a41, f1.a42, f1.a45, f1.a46, "
					+ " f1.a01, f1.a02, f1.a03, f1.a04, f1.a05, "
					+ " f1.a51, f1.a52 FROM sf_get_shop_list("+String.valueOf(iuser)+",1) as sd_ident "
					+ "LEFT JOIN "
					+ " (SELECT id_shop, "
					+ "max(val * sf_func_bool2int(typ=0)) as a11, " // First simple rule value
					+ "max(val_change * sf_func_bool2int(typ=0)) as a12, " // First simple rule deviation
					+ "max(val_enabled * sf_func_bool2int(typ=0)) as a15, " // First simple rule state
					+ "max(val * sf_func_bool2int(typ=1)) as a21, " // Second simple rule value
					+ "max(val_change * sf_func_bool2int(typ=1)) as a22, " // Second simple rule deviation
					+ "max(val_enabled * sf_func_bool2int(typ=1)) as a25, " // Second simple rule state
					+ "max(val * sf_func_bool2int(typ=2)) as a31, " // Item markup
					+ "max(val_round_type * sf_func_bool2int(typ=2)) as a32, "
					+ "max(val_round_pos * sf_func_bool2int(typ=2)) as a33, "
					+ "max(val_change * sf_func_bool2int(typ=2)) as a34, "
					+ "max(val_enabled * sf_func_bool2int(typ=2)) as a35, "
					+ "max(id * sf_func_bool2int(typ=2)) as a36, "
					+ "max(val * sf_func_bool2int(typ=3)) as a41, " // Item price
					+ "max(val_change * sf_func_bool2int(typ=3)) as a42, " // item price deviation
					+ "max(val_enabled * sf_func_bool2int(typ=3)) as a45, " // item price state
					+ "max(id * sf_func_bool2int(typ=3)) as a46, " // item price rule identifier
					+ "max(val * sf_func_bool2int(typ=100)) as a01, " // Group markup
					+ "max(val_round_type * sf_func_bool2int(typ=100)) as a02, "
					+ "max(val_round_pos * sf_func_bool2int(typ=100)) as a03, "
					+ "max(val_change * sf_func_bool2int(typ=100)) as a04, "
					+ "max(val_enabled * sf_func_bool2int(typ=100)) as a05, "
					+ "max(sf_func_bool2int((typ=5) AND (val_enabled=1) AND (val=0))) as a51, " // reception lock
					+ "max(sf_func_bool2int((typ=5) AND (val_enabled=1) AND (val=1))) as a52 " // full lock
					+ " FROM  (SELECT gd_list_param.id_shop, "
					+ "gd_list_param.id, "
					+ "gd_list_param.typ, "
					+ "gd_list_param.val, "
					+ "gd_list_param.val_round_type, "
					+ "gd_list_param.val_round_pos, "
					+ "gd_list_param.val_change, "
					+ "gd_list_param.val_enabled "
					+ " FROM (SELECT id_shop, typ, max(id) as id FROM gd_list_param "
					+ "WHERE id_list=" +s1+" GROUP BY id_shop, typ) as tr, gd_list_param "
					+ " WHERE gd_list_param.id_shop=tr.id_shop AND gd_list_param.id=tr.id AND "
					+ " gd_list_param.typ=tr.typ AND "
					+ " gd_list_param.id_list=" +s1+" AND gd_list_param.val_enabled IN (0,1,2) "
					+ " UNION "
					+ " SELECT gd_group_list_param.id_shop, "
					+ " 0, "
					+ " 100, "
					+ " gd_group_list_param.extra_change, "
					+ "gd_group_list_param.extra_change_round_type, "
					+ "gd_group_list_param.extra_change_round_pos, "
					+ "gd_group_list_param.extra_change_change, "
					+ "gd_group_list_param.extra_change_enabled "
					+ " FROM (SELECT gd_group_list_param.id_shop, "
					+ " max(gd_group_list_param.id) as id FROM gd_group_list_param, gd_list "
					+ " WHERE gd_group_list_param.id_group=gd_list.id_group AND gd_list.id="+s1+" "
					+ " GROUP BY id_shop) as tr, "
					+ " gd_group_list_param, "
					+ " gd_list "
					+ " WHERE gd_group_list_param.id_shop=tr.id_shop AND "
					+ " gd_group_list_param.id=tr.id AND "
					+ " gd_group_list_param.id_group=gd_list.id_group AND "
					+ " gd_list.id="+s1+" AND "
					+ " gd_group_list_param.extra_change_enabled IN (0,1)) as a GROUP BY id_shop) as f1 ON sd_ident.id_o::integer=f1.id_shop) as l "
					+ " ON l.id_o = sd_identmain.shoparr GROUP BY sd_identmain.title_o ORDER BY sd_identmain.title_o");	
			// One row per store group; sums and counts cover the stations of that group.
			while(rs.next())
			{
				// k3 collects the difference bits of the sale rules, k5 those of the purchase
				// rules.
				k1 = 0;
				k2 = 0;
				k3 = 0;
				// Lock states; counts are shown when stores of the group differ
				c5 = "";
				// c5, c6 and c7 become "+" for unlocked, reception locked and fully locked
				// stations.
				c6 = "";
				c7 = "";
				imult = 0;
				// Stores without lock, with reception lock, with full lock
				k4 = rs.getInt(30) -rs.getInt(28)-rs.getInt(29); 
				// Unlocked stations are the total minus both lock counts: 5 stations with 2
				// reception locks and 0 full locks give 3 unlocked.
				k = rs.getInt(28);
				// imult is 1 when at least two lock states occur, so counts are added only for
				// mixed groups; in the example both cells read "+(Кол-во 3)" and "+(Кол-во 2)".
				if(k>0 && k4>0)imult = 1;
				if(k>0 && (rs.getInt(29))>0)imult = 1;
				if(k4>0 && rs.getInt(29)>0)imult = 1;
				// Marks each lock state present in the group.
				if(k4>0)
				{
					c5 = "+";
					if(imult==1)c5+="(Кол-во "+k4+")";
				}
				if(k>0)
				{
					c6 = "+";
					if(imult==1)c6+="(Кол-во "+k+")";
				}
				if((rs.getInt(29))>0)
				{
					c7 = "+";
					if(imult==1)c7+="(Кол-во "+rs.getInt(29)+")";
				}
				// c4 and c2 hold the two purchase rule texts taken from the group maxima.
				c4 = "";
				c2 = "";
				k5 = 0;
				// The first purchase rule is shown when its maximum state is 1.
				if(rs.getObject(2)!=null && rs.getObject(3)!=null && rs.getObject(4)!=null)
				{
					if(rs.getInt(4)==1)
					{
						c4 = rs.getString(2);
						if(rs.getInt(3)!=0)
						c4+=(" с отклонением в "+rs.getString(3)+"%");
					}
				}
				// A false agreement flag sets bit 1 of k5, graying the first rule cell.
				if(rs.getObject(5)!=null && rs.getBoolean(5)==false)k5++;
				// The second purchase rule is formatted the same way.
				if(rs.getObject(6)!=null && rs.getObject(7)!=null && rs.getObject(8)!=null)
				{
					if(rs.getInt(8)==1)
					{
						c2 = rs.getString(6);
						if(rs.getInt(7)!=0)
						c2+=(" с отклонением в "+rs.getString(7)+"%");
					}
				}
				// Disagreement on the second rule sets bit 2, so k5 ranges from 0 to 3.
				if(rs.getObject(9)!=null && rs.getBoolean(9)==false)k5+=2;
				// Process rules
				s3 = "";
				// The same markup versus price ordering as the station part, with k3 tracking
				// disagreement.
				s4 = "";
				k3 = 0;
				// Positions start at -1, meaning no rule found.
				iajust_position = -1;
				itype_position = -1;
				// An enabled group markup fills s3; its agreement flag sets k3 to 1 or back to 0.
				if(rs.getObject(22)!=null && rs.getObject(25)!=null && rs.getObject(26)!=null)
				{
					if(rs.getInt(26)==1)
					{
						s3 = "Группа: наценка "+rs.getString(22);
						if(rs.getInt(25)!=0)
						s3+=(" с отклонением в "+rs.getString(25)+"%");
						if(rs.getObject(27)!=null)
						{
							if(rs.getBoolean(27)==false)k3 = 1;else k3 = 0;
						}
					}
				}
				// An enabled item markup replaces the group text and its own agreement flag
				// decides bit 1.
				if(rs.getObject(10)!=null && rs.getObject(13)!=null && rs.getObject(14)!=null)
				{
					if(rs.getInt(14)==1)
					{
						iajust_position = rs.getInt(16);
						s3 = "Товар: наценка "+rs.getString(10);
						if(rs.getInt(13)!=0)
						s3+=(" с отклонением в "+rs.getString(13)+"%");
						if(rs.getObject(15)!=null)
						{
							if(rs.getBoolean(15)==false)k3 = 1;else k3 = 0;
						}
					}
				}
				// A sale price with state 1 or 2 fills s4 and keeps its rule id.
				if(rs.getObject(17)!=null && rs.getObject(18)!=null && rs.getObject(19)!=null)
				{
					if(rs.getInt(19)==1 || rs.getInt(19)==2)
					{
						itype_position = rs.getInt(21);
						s4 = "Товар: цена "+rs.getString(17);
						if(rs.getInt(18)!=0)
						s4+=(" с отклонением в "+rs.getString(18)+"%");
					}
					// Price disagreement adds bit 2 even when the price is not enabled.
					if(rs.getObject(20)!=null && rs.getBoolean(20)==false)k3+=2;
				}
				// Rules ordering
				if(iajust_position>itype_position){s4 = "";  if(k3==2 || k3==3)k3-=2;}
				// Whichever rule is older is blanked and its bit removed: k3 3 with a newer markup
				// becomes 1, with a newer price becomes 2.
				if(iajust_position<itype_position){s3 = "";if(k3==1 || k3==3)k3--;}
				// The fifth cell is always 0, so rendererG1 leaves the lock cells white.
				modelG1.addRow(new Object[]{rs.getString(1), c5, c6, c7, 0});
				// The difference code goes into the hidden fourth column read by rendererG2.
				modelG2.addRow(new Object[]{rs.getString(1), c4, c2, k5});
				// The difference code goes into the hidden fourth column read by rendererG3.
				modelG3.addRow(new Object[]{rs.getString(1), s3, s4, k3});
			} 
		// In case any error
		} catch (SQLException e) {
			log.writeErr(e.getMessage());
		}
		finally
		{
			setCursor(Cursor.getDefaultCursor());
		}
	}


    /**
     * Asks which stations an edit applies to and returns their ids as the array text that callers
     * pass to unnest, such as "ARRAY[3,7]"; null means the user gave up.
     */
    private String getAZSList(frmLogo obLogoA,Window obWin)
    {
        String sAZS;
         // Only group-accounting mode asks whether to pick single stations or store groups first.
         if(obLogoA.localConf.bConf[79].equals("2"))
        {
            ButtonGroup azsGroup = new ButtonGroup();
            JRadioButton radioOne = new JRadioButton("Выбранные АЗС");
            JRadioButton radioMoltyple = new JRadioButton("Выбранные группы АЗС");
            
            azsGroup.add(radioOne);
	    azsGroup.add(radioMoltyple);
           
            JPanel inflateControlPanelOne = new JPanel();
	    inflateControlPanelOne.setLayout(new GridLayout(2, 1));
	    inflateControlPanelOne.add(radioOne);
	    inflateControlPanelOne.add(radioMoltyple);
   
            
            radioOne.setSelected(true);
        
            // YES_OPTION and OK_OPTION are both 0, so Yes continues and No or closing the prompt
            // returns null.
            int selection = JOptionPane.showConfirmDialog(null,inflateControlPanelOne,"Изменение АЗС поставщика", JOptionPane.YES_NO_OPTION);
            // The nested if and else chain returns null in the fallback branches as well.
            if(selection == JOptionPane.OK_OPTION)
                if (radioOne.isSelected())         
                {
                    // Single-station choice through the station picker's Show.
                    frmShopNum obShopNum=new frmShopNum(obLogoA,obWin,false,false);
                    sAZS=obShopNum.Show(-1);                                            
                }
                else if (radioMoltyple.isSelected())  
                    {
                        // Store group choice through the group picker's ShowGroup, opened with the
                        // group flag set.
                        frmShopNum obShopNum=new frmShopNum(obLogoA,obWin,true,false);
                        sAZS=obShopNum.ShowGroup(-1);
                    }
                    else return null;
            
            else return null; 
           
        }
            else
        {
            // Without group accounting the station picker opens directly.
            frmShopNum obShopNum=new frmShopNum(obLogoA,obWin,false,false);
            sAZS=obShopNum.Show(-1);
        }
         // Whatever the picker returned is passed on; callers skip the update only when it is
         // null.
         return sAZS;
    }
}

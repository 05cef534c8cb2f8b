package com.selbetor.AdminGoods.Main;
import com.selbetor.AdminGoods.mycomp.myJFind;
import com.selbetor.AdminGoods.mycomp.myJTreeGroup;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class frmListPrice extends JFrame {

    private myJFind EFind;

    private static final long serialVersionUID = 1L;

    // key listener for the window
    KeyListener kl = new KeyListener() {
        @Override
        public void keyTyped(KeyEvent e) {
        }

        @Override
        public void keyReleased(KeyEvent e) {
        }

        @Override
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) { // close the window by Esc key
                dispose();
            }
            if (e.getKeyCode() == KeyEvent.VK_2 && e.getModifiers() == KeyEvent.SHIFT_MASK) { // focus in the search field
                EFind.requestFocus();
            }
        }
    };

    private JPopupMenu jpopmenu3 = new JPopupMenu(); // context menu for the table with groups
    private JMenuItem msetgroupextra = new JMenuItem("Установка наценки");
    private JMenuItem msetgroupextrac = new JMenuItem("Сброс наценки");

    private JPopupMenu jpopmenu2 = new JPopupMenu(); // context menu with price protocols
    private JMenuItem mshowtime = new JMenuItem("Протокол отправленных цен");
    private JMenuItem mshowreprice = new JMenuItem("Протокол изменения цен");

    private JPopupMenu jpopmenu = new JPopupMenu(); // context menu for the table with goods
    private JMenuItem msetpurcprice = new JMenuItem("Установить цену закупки");
    private JMenuItem msetpurcpricec = new JMenuItem("Сброс цены закупки");
    private JMenuItem msetpurcpricetax = new JMenuItem("Установить цену закупки c НДС");
    private JMenuItem msetpurcpricetaxc = new JMenuItem("Сброс цены закупки с НДС");
    private JMenuItem msetextra = new JMenuItem("Установить наценку");
    private JMenuItem msetextrac = new JMenuItem("Сброс наценки");
    private JMenuItem msetsellprice2 = new JMenuItem("Установить цены продажи");
    private JMenuItem msetchangesellprice = new JMenuItem("Изменить цены продажи");
    private JMenuItem msetsellpricec = new JMenuItem("Сброс цены продажи");
    private JMenuItem msetsellnowprice = new JMenuItem("Изменение текущей цены продажи ");
    private JMenuItem msetsellnowpricelater = new JMenuItem("Изменение текущей цены продажи с задержкой");
    private JMenuItem msetblock1 = new JMenuItem("Блокировка прихода товара");
    private JMenuItem msetblock2 = new JMenuItem("Блокировка всех операций товара");
    private JMenuItem msetblock3 = new JMenuItem("Блокировка всех операций товара для блокированных на приход");
    private JMenuItem msetblockc = new JMenuItem("Сброс блокировки");

    private ConnectDB conn;
    private ResultSet rs = null;
    public LogWriter log;

    private int iuser = -1;

    private boolean bHaveGroup = false;
    private myJTreeGroup TreeGroup = null;

    JMenuBar menuBar = new JMenuBar();
    JMenu fileMenu = new JMenu("Передача");
    JMenu fileMenu2 = new JMenu("Ассортимент");
    JMenu fileMenu21 = new JMenu("АЗС");
    JMenu fileMenu22 = new JMenu("Группы");
    JMenuItem copyItem = new JMenuItem("Копировать данные с АЗС на АЗС");

    JMenu fileMenu3 = new JMenu("Фильтр");
    JMenu fileMenu31 = new JMenu("Точка");
    JMenu fileMenu311 = new JMenu("АЗС");
    JMenu fileMenu312 = new JMenu("Группа");
    JMenu fileMenu32 = new JMenu("Тип фильтра");

    JRadioButtonMenuItem fileMenu321 = new JRadioButtonMenuItem("Все товары");
    JRadioButtonMenuItem fileMenu322 = new JRadioButtonMenuItem("Установлена закупочная цена");
    JRadioButtonMenuItem fileMenu323 = new JRadioButtonMenuItem("Установлена закупочная цена c НДС");
    JRadioButtonMenuItem fileMenu324 = new JRadioButtonMenuItem("Установлена продажная цена");
    JRadioButtonMenuItem fileMenu325 = new JRadioButtonMenuItem("Установлена наценка для товара");
    JRadioButtonMenuItem fileMenu326 = new JRadioButtonMenuItem("Установлена наценка на группу");
    JRadioButtonMenuItem fileMenu327 = new JRadioButtonMenuItem("Установлена блокировка");
    ButtonGroup directionGroup = new ButtonGroup();
    ButtonGroup directionGroup2 = new ButtonGroup();

    private String sFilterGrp = "";// фильтр по группам;
    private String sFilterAZS = "";// фильтр по АЗС;

    private Object[] columnNamesG1 = new Object[]{
            "Группа",
            "Разблокирован",
            "Заблокирован прием",
            "Заблокирован",
            "Тип"
    };

    private Object[][] rowDataG1 = new Object[][]{};
    private DefaultTableModel modelG1 = new DefaultTableModel(rowDataG1, columnNamesG1) {
        private static final long serialVersionUID = 1L;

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
    private JTable TableG1 = new JTable(modelG1);

    private JScrollPane ScrollG1 = new JScrollPane(TableG1);
}

package com.selbetor.AdminGoods.Main;
import com.selbetor.AdminGoods.mycomp.myJMenuReport;
import com.selbetor.AdminGoods.mycomp.myJPopupMenuReport;

import java.awt.Color;
import java.awt.Component;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

public class frmMain extends JFrame {

    /*   Заполняемые таблицы   */
    private JTable ITable = new JTable(imodel) {
        public Component prepareEditor(TableCellEditor editor, int row, int column) {
            Component c = super.prepareEditor(editor, row, column);
            if (c instanceof JTextComponent) {
                ((JTextField) c).selectAll();
            }
            return c;
        }
    };

    private JTable LTable = new JTable(model);

    private JTable piTable = new JTable(pimodel) {
        public Component prepareEditor(TableCellEditor editor, int row, int column) {
            Component c = super.prepareEditor(editor, row, column);
            if (c instanceof JTextComponent) {
                ((JTextField) c).selectAll();
            }
            return c;
        }
    };

    private JMenuItem menuInvStart = new JMenuItem("Установить время начала инвентаризации");
    private JMenuItem menuInvBlock1 = new JMenuItem("Заблокировать весь товар на продажу");
    private JMenuItem menuInvBlock2 = new JMenuItem("Выбрать товар на блокировку");
    private JMenuItem menuInvUnblock = new JMenuItem("Разблокировать товар на продажу");
    private JMenuItem menuInvStop = new JMenuItem("Отменить инвентаризацию");
    private JMenuItem menuInvClear = new JMenuItem("Удалить");
    private JMenuItem menuInvReprice = new JMenuItem("Загрузка переоценки");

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
    private JMenuItem menuFileEDiscount = new JMenuItem("Справочник промоакций");
    private JMenuItem menuFileEImages = new JMenuItem("Справочник изображений");
    private JMenuItem menuFileEPaymentList = new JMenuItem("Справочник товара вида оплаты");
    private JMenuItem menuListPrice = new JMenuItem("Справочник спецификаций товаров");
    private JMenuItem menuMatrix = new JMenuItem("Ассортиментная матрица");
    private JMenuItem menuAZSGroups = new JMenuItem("Справочник групп АЗС");
    private JMenuItem menuInstore = new JMenuItem("Справочник внутренних складов");


    private JMenu menuLoad = new JMenu("Загрузка");
    private JMenu menuTSD = new JMenu("Данные ТСД");
    private JMenuItem menuTSDLoad = new JMenuItem("Загрузить данные ТСД");
    private JMenuItem menuTSDOut = new JMenuItem("Выгрузка данных для ТСД(DataMobile 8)");
    private JMenuItem menuTSDOut_android = new JMenuItem("Выгрузка данных для ТСД(DataMobile Android)");
    private JMenuItem menuTSDDel = new JMenuItem("Сброс товара не из накладной");
    private JMenu menuExcel = new JMenu("Excel файл");
    private JMenuItem menuExcelPrice = new JMenuItem("Загрузка цен");
    private JMenuItem menuExcelCount = new JMenuItem("Загрузка количества");
    private JMenuItem menuLoadMsg = new JMenuItem("Документы");
    private JMenuItem menuLoadMsgPrice = new JMenuItem("Документы");


    private JMenu menureport = new JMenu("Отчеты");
    private JMenuItem menureportstatus = new JMenuItem("Состояние товара");
    private JMenuItem menureportinvoice = new JMenuItem("Список накладных");
    private JMenuItem menureportweb = new JMenuItem("Отчеты Web");
    private JMenuItem menudataoutlog = new JMenuItem("Продажи, остатки и поступления");

    private myJMenuReport menureportshift;

    private JMenu menuHelp = new JMenu("Помощь");
    private JMenuItem menuHelpAbout = new JMenuItem("О программе");


    private JPopupMenu jpopuptax = new JPopupMenu();
    private JPopupMenu jpopuptax2 = new JPopupMenu();

    private JMenuItem[] mre;

    private JMenuItem mre_editdate, mre_editdate2;
    private JMenuItem mre_editgtd, mre_editfrom;
    private JMenuItem mre_editfrom2;
    private JMenuItem mre_showcount, mre_showcount2;

    private JMenuItem mre_input_dm;

    private JMenuItem make_editdate = new JMenuItem("Установить дату годности");

    private int type = 0;


    private myJPopupMenuReport jpopupreport;

    private frmLogo frmLogoTmp;

    private boolean bShowLast = false;

    private String titleline = "";

    private DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (ITable.getSelectedRow() != -1) {
                if (checkInArry(ITable.getSelectedRows(), row)) {
                    if (ITable.isFocusOwner() && (ITable.getSelectedColumn() == column) && (ITable.getSelectedRow() == row)) {
                        c.setBackground(Color.ORANGE);
                    } else {
                        c.setBackground(Color.YELLOW);
                    }
                } else {
                    if (ITable.getRowSorter().convertRowIndexToModel(row) == 0)
                        c.setBackground(Color.GREEN);
                    else
                        c.setBackground(Color.WHITE);
                }
            } else {
                if (ITable.getRowSorter().convertRowIndexToModel(row) == 0)
                    c.setBackground(Color.GREEN);
                else
                    c.setBackground(Color.WHITE);

            }
            return c;
        }
    };

    private DefaultTableCellRenderer renderer2 = new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (LTable.getSelectedRow() != -1) {
                if (row == LTable.getSelectedRow()) {
                    if (LTable.isFocusOwner()) {
                        c.setBackground(Color.ORANGE);
                    } else {
                        c.setBackground(Color.YELLOW);
                    }
                } else {
                    c.setBackground(Color.WHITE);
                }
            } else {
                c.setBackground(Color.WHITE);
            }
            return c;
        }
    };

    private DefaultTableCellRenderer pirenderer = new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (piTable.getSelectedRow() != -1) {
                if (row == piTable.getSelectedRow()) {
                    if (piTable.isFocusOwner()) {
                        c.setBackground(Color.ORANGE);
                    } else {
                        c.setBackground(Color.YELLOW);
                    }
                } else {
                    c.setBackground(Color.WHITE);
                }
            } else {
                c.setBackground(Color.WHITE);
            }
            return c;
        }
    };

}

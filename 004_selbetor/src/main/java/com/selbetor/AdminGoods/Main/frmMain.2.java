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

public class frmMain extends JFrame {

    // Selects the whole cell text when editing starts
    private JTable ITable = new JTable(imodel) {

        public Component prepareEditor(TableCellEditor editor,
                                       int row, int column) {
            Component c = super.prepareEditor(editor, row, column);
            if (c instanceof javax.swing.text.JTextComponent) {
                ((JTextField) c).selectAll();
            }
            return c;
        }
    };

    private JTable LTable = new JTable(model);

    private JTable piTable = new JTable(pimodel) {

        public Component prepareEditor(TableCellEditor editor,
                                       int row, int column) {
            Component c = super.prepareEditor(editor, row, column);
            if (c instanceof javax.swing.text.JTextComponent) {
                ((JTextField) c).selectAll();
            }
            return c;
        }
    };

    private JMenuItem menuOutSup = new JMenuItem(
            "Справочник поставщиков");

    private JMenuItem menuOutStr = new JMenuItem(
            "Справочник складов");

    private JMenuItem menuOutTax = new JMenuItem(
            "Справочник НДС");

    private JMenuItem menuOutSection = new JMenuItem(
            "Справочник секций");

    private JMenuItem menuOutMake = new JMenuItem(
            "Справочник рецептов");

    private JMenuItem menuOutCancelReason = new JMenuItem(
            "Справочник причин списания");

    private JMenuItem menuOutCafeKeys = new JMenuItem(
            "Справочник кнопок кафе");

    private JMenuItem menuListPrice = new JMenuItem("Цены товара");

    private JMenuItem menuMatrix = new JMenuItem("Ассортиментная матрица");

    private JMenu menuLoad = new JMenu("Загрузка");

    private JMenu menuTSD = new JMenu("Данные ТСД");
    private JMenuItem menuTSDLoad = new JMenuItem(
            "Загрузить данные ТСД");
    private JMenuItem menuTSDOut = new JMenuItem(
            "Выгрузка данных для ТСД(DataMobile 8)");
    private JMenuItem menuTSDDel = new JMenuItem(
            "Сброс товара не из накладной");

    private JMenuItem menuLoadMsg = new JMenuItem("Документы");

    private JMenuItem menuLoadMsgPrice = new JMenuItem("Документы");

    private JMenu menureport = new JMenu("Отчеты");

    private JMenuItem menureportstatus = new JMenuItem("Состояние товара");

    private JMenuItem menureportinvoice = new JMenuItem("Список накладных");

    private JMenuItem menureportweb = new JMenuItem("Отчеты Web");

    private myJMenuReport menureportshift;

    private JMenu menuHelp = new JMenu("Помощь");
    private JMenuItem menuHelpAbout = new JMenuItem("О программе");

    private JPopupMenu jpopuptax = new JPopupMenu();

    private JPopupMenu jpopuptax2 = new JPopupMenu();

    private JMenuItem[] mre;

    private JMenuItem mre_editdate;
    private JMenuItem mre_editdate2;

    private JMenuItem mre_editgtd;

    private JMenuItem mre_editfrom;
    private JMenuItem mre_editfrom2;

    private JMenuItem mre_showcount;
    private JMenuItem mre_showcount2;

    private JMenuItem make_editdate = new JMenuItem("Установить дату годности");

    private int type = 0;
    private myJPopupMenuReport jpopupreport;

    private frmLogo frmLogoTmp;

    private boolean bShowLast = false;

    // Renderer for ITable: selected rows yellow (focused cell orange), model row 0 green
    private DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {

            Component cellComponent = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);

            if (ITable.getSelectedRow() != -1) {
                if (checkInArry(ITable.getSelectedRows(), row)) {
                    if ((ITable.isFocusOwner()) && (ITable.getSelectedColumn() == column)
                            && (ITable.getSelectedRow() == row))
                        cellComponent.setBackground(Color.ORANGE);
                    else
                        cellComponent.setBackground(Color.YELLOW);
                } else {
                    if (ITable.getRowSorter().convertRowIndexToModel(row) == 0)
                        cellComponent.setBackground(Color.GREEN);
                    else
                        cellComponent.setBackground(Color.WHITE);
                }
            } else {
                if (ITable.getRowSorter().convertRowIndexToModel(row) == 0)
                    cellComponent.setBackground(Color.GREEN);
                else
                    cellComponent.setBackground(Color.WHITE);
            }

            return cellComponent;
        }
    };

    // Renderer for LTable: selected row highlighted
    private DefaultTableCellRenderer renderer2 = new DefaultTableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {

            Component cellComponent = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);

            if (LTable.getSelectedRow() != -1) {
                if (row == LTable.getSelectedRow()) {
                    if (LTable.isFocusOwner()) {
                        cellComponent.setBackground(Color.ORANGE);
                    } else {
                        cellComponent.setBackground(Color.YELLOW);
                    }
                } else
                    cellComponent.setBackground(Color.WHITE);
            } else {
                cellComponent.setBackground(Color.WHITE);
            }
            return cellComponent;
        }
    };

    // Renderer for piTable: selected row highlighted
    private DefaultTableCellRenderer pirenderer = new DefaultTableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {

            Component cellComponent = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);

            if (piTable.getSelectedRow() != -1) {
                if (row == piTable.getSelectedRow()) {
                    if (piTable.isFocusOwner()) {
                        cellComponent.setBackground(Color.ORANGE);
                    } else {
                        cellComponent.setBackground(Color.YELLOW);
                    }
                } else
                    cellComponent.setBackground(Color.WHITE);
            } else {
                cellComponent.setBackground(Color.WHITE);
            }
            return cellComponent;
        }
    };

}

package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.myGetConfig;
import com.selbetor.AdminGoods.mycomp.myJFind;
import com.selbetor.AdminGoods.mycomp.myJTreeGroup;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;
import java.awt.Component;
import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

public class frmMain extends JFrame {

    public JComboBox IType = new JComboBox<>(new String[]{"Приход", "Расход", "Внутренние"});
    public JComboBox ISybType = new JComboBox<>();
    private myJTreeGroup TreeGroup;
    private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {

        @Override
        public boolean isCellEditable(int i, int i1) {
            return false;
        }

        @Override
        public Class<?> getColumnClass(int i) {
            switch (i) {
                case 0:
                    return Long.class;
                default:
                    return Object.class;
            }
        }
    };
    @SuppressWarnings("serial")
	private JTable ITable = new JTable(imodel) {

        @Override
        public Component prepareEditor(TableCellEditor editor, int i, int i1) {
            Component component = super.prepareEditor(editor, i, i1);
            if (component instanceof JTextComponent) {
                ((JTextField) component).selectAll();
            }
            return component;
        }
    };
    public myJFind IFind;
    private JTable LTable = new JTable(model);
    public JComboBox IFrom = new JComboBox<>();
    public JComboBox IMake = new JComboBox<>();
    private int Artsel = 0;
    private int Rowsel = 0;
    private myJTreeGroup TreeGrouppi;
    private JCheckBox cball = new JCheckBox("Выводить только расхождения");
    private JTable piTable = new JTable(pimodel) {

        @Override
        public Component prepareEditor(TableCellEditor editor, int i, int i1) {
            Component component = super.prepareEditor(editor, i, i1);
            if (component instanceof JTextComponent) {
                ((JTextField) component).selectAll();
            }
            return component;
        }
    };
    private myJFind piEFind;
    private DefaultTableModel pmakemodel = new DefaultTableModel(pmakerowData, pmakecolumnNames) {

        @Override
        public boolean isCellEditable(int i, int i1) {
            return false;
        }
    };
    private JTable pmakeTable = new JTable(pmakemodel);
    private DefaultTableModel pmakemodel2 = new DefaultTableModel(pmakerowData2, pmakecolumnNames2) {

        @Override
        public boolean isCellEditable(int i, int i1) {
            return false;
        }
    };
    private JTable pmakeTable2 = new JTable(pmakemodel2);
    private int iMakeNum = 1;
    public ConnectDB conn;
    private ResultSet rs = null;
    public LogWriter log;
    int iDeskNum = -1;
    frmShopNum ShopNum;
    public myGetConfig localConf;
    boolean bOperationChange = false;
    boolean bOperationFromUpDisable = false;
    public long[] imasSupplier = null;
    public boolean bInStore = false;
    public int iInStore = 0;
    private frmLogo frmLogoTmp;
    private boolean bShowLast = false;

    private void get_list_frm_grp() {
        String strSupp = "null";
        if (bOperationChange || bOperationFromUpDisable) {
            return;
        }
        if (TreeGroup.getChildCount() == 0) {
            return;
        }
        if (LTable.getSelectedRow() != -1) {
            Artsel = func.StrToInt(model.getValueAt(LTable.getRowSorter()
                    .convertRowIndexToModel(LTable.getSelectedRow()), 0)
                    .toString());
            Rowsel = LTable.getRowSorter().convertRowIndexToModel(LTable
                    .getSelectedRow());
        }
        LTable.clearSelection();
        while (model.getRowCount() > 0) {
            model.removeRow(0);
        }
        try {
            // operations 10 and 23 are filtered by the selected supplier
        	if ((localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10)
                    || (localfunc.GetIDOp(IType.getSelectedIndex(), ISybType
							.getSelectedIndex(), ShopNum.hasLocal()) == 23)) {
        		if (IFrom.getSelectedIndex() >= 0) {
        			strSupp = "'" + String.valueOf(imasSupplier[IFrom.getSelectedIndex()]) + "'";
        		}
        	}
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            rs = conn.QueryAsk("SELECT * FROM uaction.gf_manager_get_list_for_invoce('" + localfunc
                    .get_path(TreeGroup.getCurPath()) + "','" + String.valueOf(IFind
                    .getText()).replace("'", "''") + "'," + IFind.getConf() + ",true," + strSupp + ")");
            while (rs.next()) {
                model.addRow(new Object[]{rs.getLong(1), "  " + rs.getString(2)});
            }
        } catch (SQLException ex) {
            log.writeErr(ex.getMessage());
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void pmake_list_frm_grp() {
        String strSql = "";
        if (bOperationChange || bOperationFromUpDisable) {
            return;
        }
        pmakeTable.clearSelection();
        pmakeTable2.clearSelection();
        while (pmakemodel.getRowCount() > 0) {
            pmakemodel.removeRow(0);
        }
        while (pmakemodel2.getRowCount() > 0) {
            pmakemodel2.removeRow(0);
        }
        if (IMake.getSelectedIndex() == 0) return;
        try {
            strSql = "select a.id, a.title, a.ct, a.count, " +
                    "CASE WHEN ARRAY_TO_STRING(b.l,',') IS NULL THEN '' ELSE ARRAY_TO_STRING(b.l,',') END, value FROM " +
                    "(SELECT gd_list.id, gd_list.title, abs(gd_manager_list.count) as ct, " +
                    "        gd_manager_list.count, gd_make_list.id_make, gd_make_list.num, " +
                    "        CASE WHEN l.value IS NULL THEN 'шт.' ELSE l.value END, " +
                    "        CASE WHEN gd_manager_list.count = 0 THEN 1 ELSE sign(gd_manager_list.count) END as sg " +
                    "FROM uaction.gd_manager_list  LEFT JOIN (SELECT id_make,num,id_list FROM gd_make_list " +
                    "WHERE id_make=" + iMakeNum + ") as gd_make_list ON gd_manager_list.id_list=gd_make_list.id_list, " +
                    " gf_get_list() AS gd_list LEFT JOIN (SELECT id_list, value " +
                    "FROM gd_list_addinfo WHERE id_addinfo=6) as l ON l.id_list=gd_list.id " +
                    "WHERE gd_list.id=gd_manager_list.id_list AND id_desk=" + iDeskNum + ") as a " +
                    "LEFT JOIN (SELECT id_make,num, array_agg(id_list) as l, " +
                    "              CASE WHEN gd_make_list.count = 0 THEN 1 ELSE sign(gd_make_list.count) END as sg " +
                    "             FROM gd_make_list WHERE id_make=" + iMakeNum + " AND " +
                    "             id_list NOT IN (SELECT id_list FROM uaction.gd_manager_list WHERE id_desk=" + iDeskNum + ")" +
                    "             GROUP BY id_make, num, sg) as b " +
                    "ON a.id_make=b.id_make AND a.num=b.num AND a.sg=b.sg " +
                    "ORDER BY sign(a.ct), a.num";

            rs = conn.QueryAsk(strSql);

            while (rs.next()) {
                if (rs.getLong(4) > 0) {
                    pmakemodel.addRow(new Object[]{rs.getLong(1), "  " + rs.getString(2), rs.getString(6), rs.getString(5), rs.getLong(3)});
                } else {
                    pmakemodel2.addRow(new Object[]{rs.getLong(1), "  " + rs.getString(2), rs.getString(6), rs.getString(5), rs.getLong(3)});
                }
            }
        } catch (SQLException ex) {
            log.writeErr(ex.getMessage());
        }
    }

    public void piget_list_frm_grp() {
        String strSql = "";
        int ipi = 0;
        if (bOperationChange || bOperationFromUpDisable) {
            return;
        }
        if (piTable.getSelectedRow() != -1) {
            Artsel = func.StrToInt(pimodel.getValueAt(piTable.getRowSorter()
                    .convertRowIndexToModel(piTable.getSelectedRow()), 0)
                    .toString());
            Rowsel = piTable.getRowSorter().convertRowIndexToModel(piTable
                    .getSelectedRow());
        }

        piTable.clearSelection();
        while (pimodel.getRowCount() > 0) {
            pimodel.removeRow(0);
        }
        strSql = "";
        if (cball.isSelected()) {
            strSql = " WHERE newcount_o IS NOT NULL AND newcount_o!=count_o AND newcount_o!=''";
        }
        if (bInStore) {
            strSql = "SELECT * FROM uaction.gf_manager_get_act_list_for_edit_instore('" + iDeskNum + "','" + localfunc.
                    get_path(TreeGrouppi.getCurPath()) + "','" + String.valueOf(piEFind.getText()).replace("'", "''") + "'," + piEFind.getConf() + "," + iInStore + ") " + strSql;
        } else {
            strSql = "SELECT * FROM uaction.gf_manager_get_act_list_for_edit('" + iDeskNum + "','" + localfunc.
                    get_path(TreeGrouppi.getCurPath()) + "','" + String.valueOf(piEFind.getText()).replace("'", "''") + "'," + piEFind.getConf() + ") " + strSql;
        }
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            rs = conn.QueryAsk(strSql);

            while (rs.next()) {
                if (!rs.getString(5).equals(" ") && !rs.getBoolean(3)) {
                    pimodel.addRow(new Object[]{rs.getLong(1), "  " + rs.getString(2), rs.getString(5), rs.getString(6)});
                    ipi++;
                }
            }
        } catch (SQLException ex) {
            log.writeErr(ex.getMessage());
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }

        if (ipi == 1) {
            piTable.setRowSelectionInterval(0, 0);
            piTable.setColumnSelectionInterval(3, 3);
            piTable.requestFocus();
        }
    }


    private void vChooseFromListForReturn() {
        if (localConf.bConf[85].equals("0")) {
            new frmChooseInvoceForReturnUser(frmLogoTmp, this);
            refresh_bill();
        }
        if (localConf.bConf[85].equals("1")) {
            //Проверка включена
            new frmChooseInvoceForReturnUser(frmLogoTmp, this);
            refresh_bill();
            if (ITable.getRowCount() == 0) {
                JOptionPane.showMessageDialog(null,
                        "Для возврата товара от клиента необходимо выбрать чек из списка чеков.",
                        "Ошибка", 0);
            }
        }
    }

    private void vChangeMainView() {
        bShowLast = false;
        if (IType.getSelectedIndex() == 0) {
            ISybType.removeAllItems();
            ISybType.addItem("Поступление");
            ISybType.addItem("Перемещение с др. склада");
            ISybType.addItem("Возврат от покупателя");
        } else if (IType.getSelectedIndex() == 1) {
            ISybType.removeAllItems();
            ISybType.addItem("Списание товара");
            ISybType.addItem("Перемещение на др. склад");
            ISybType.addItem("Возврат поставщику");
            ISybType.addItem("Списание по акции");
            ISybType.addItem("Списание на собственные нужды");
        } else {
            ISybType.removeAllItems();
            ISybType.addItem("Переоценка");
            if (ShopNum.hasLocal()) {
                ISybType.addItem("Инвентаризация");
                ISybType.addItem("Пересортица");
            }
            ISybType.addItem("Производство");
            if (ShopNum.hasLocal()) {
                ISybType.addItem("Заказ");
                ISybType.addItem("Внутреннее перемещение");
            }
        }
    }

}

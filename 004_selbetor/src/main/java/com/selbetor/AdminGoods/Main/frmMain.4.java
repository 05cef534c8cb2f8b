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
    //Local
    public JComboBox IType = new JComboBox(new String[]{"Приход", "Расход", "Внутренние"});
    public JComboBox ISybType = new JComboBox();
    //Данные для дерева групп
    private myJTreeGroup TreeGroup;
    //---Модель для ******************Приходит***********************
    private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {

        public boolean isCellEditable(int row, int column) {
            return false;
        }

        public Class<?> getColumnClass(int column) {
            switch (column) {
                case 0: return Long.class;
            default:
                    return Object.class;
            }
        }
    };

    //********************Конец*******************************************
    //********************Редактирование(пачки таблица)*******************************************
    //---Таблица
    private JTable ITable = new JTable(imodel) {

        public Component prepareEditor(
                TableCellEditor editor, int editorRow, int editorColumn) {
            Component component = super.prepareEditor(editor, editorRow, editorColumn);
            if (component instanceof JTextComponent) {
                ((JTextField) component).selectAll();
            }
            return component;
        }
    };
    //********************Конец*******************************************
    //********************Список артикулов*******************************************
    //Поиск
    public myJFind IFind;
    //Таблица
    private JTable LTable = new JTable(model);
    //С кем работаем поставщик / покупатель
    public JComboBox IFrom = new JComboBox();
    //Производитель
    public JComboBox IMake = new JComboBox();
    //Для получения выбранного артикула(когда идит редактирвание количества чтоб в этот же раз вернуться на него)
    private int Artsel = 0;
    private int Rowsel = 0;
    //Данные для дерева групп
    private myJTreeGroup TreeGrouppi;
    //При редактированиям показываем только отредактированные позиции
    private JCheckBox cball = new JCheckBox("Выводить только расхождения");
    //********************Конец*******************************************
    //********************Внутренние*******************************************
    private JTable piTable = new JTable(pimodel) {

        public Component prepareEditor(
                TableCellEditor editor, int editorRow, int editorColumn) {
            Component component = super.prepareEditor(editor, editorRow, editorColumn);
            if (component instanceof JTextComponent) {
                ((JTextField) component).selectAll();
            }
            return component;
        }
    };
    private myJFind piEFind;
    //********************Конец*******************************************
    //********************Производство******************************************* производитель
    private DefaultTableModel pmakemodel = new DefaultTableModel(pmakerowData, pmakecolumnNames) {
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    //---Таблица
    private JTable pmakeTable = new JTable(pmakemodel);
    //********************Конец*******************************************
    //********************Производство*******************************************Расход по себе
    private DefaultTableModel pmakemodel2 = new DefaultTableModel(pmakerowData2, pmakecolumnNames2) {
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    //---Таблица
    private JTable pmakeTable2 = new JTable(pmakemodel2);
    private int iMakeNum = 1;//Номер расчета который мы делаем
    //********************Конец*******************************************
    //БД
    public ConnectDB conn;
    private ResultSet rs = null;
    //Для записи в лог
    public LogWriter log;
    int iDeskNum = -1;
    frmShopNum ShopNum;//Интерфейс подключения мест проведения расходов
    public myGetConfig localConf;
    boolean bOperationChange = false;//Используется для сброса(в методах обновления типа записей распроведение которых вбл );
    public long[] imasSupplier = null;//Используется для массива "С кем работаем"
    public boolean bInStore = false;//Режим маленьких остатков - если от 1 до N не показываем если от N и больше показываем
    public int iInStore = 0 ;//Режим маленьких остатков - какое количество подставлать
    private frmLogo frmLogoTmp;
    private boolean bShowLast = false;

    /**
     * Получение данных для списка
     */
    private void get_list_frm_grp() //Получение данных в список артикулов
    {
        String ParamMakerWhere = "null";
        //Защита от внутреннего вызова
        if (bOperationChange) return;
        //-----------Если группы для отображения - пустота завершаем работу-----------
        if (TreeGroup.getChildCount() == 0) return;
        //-----------Запоминаем выбранный артикул------------
        if (LTable.getSelectedRow() == -1) {
        } else {
            Artsel = func.StrToInt(model.getValueAt(LTable.getRowSorter().convertRowIndexToModel(LTable.getSelectedRow()), 0).toString());
            Rowsel = LTable.getRowSorter().convertRowIndexToModel(LTable.getSelectedRow());
        }
        //-----------Очищаем таблицу
        LTable.clearSelection();
        while (model.getRowCount() > 0) {
            model.removeRow(0);
        }
        //-------------Получение массива данных для списка-----------------
        try {

            if  (localfunc.GetIDOp(IType.getSelectedIndex(),  ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 10 ||
                    localfunc.GetIDOp(IType.getSelectedIndex(),  ISybType.getSelectedIndex(), ShopNum.hasLocal()) == 23 )
            {
                    if (IFrom.getSelectedIndex() >=0 )ParamMakerWhere = "'"+String.valueOf(imasSupplier[IFrom.getSelectedIndex()])+"'";
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            rs = conn.QueryAsk("SELECT * FROM gf_get_list_for_select('"+localfunc.get_path(TreeGroup.getCurPath()).replace("'", "''") +
                    "','" + IFind.getText().replace("'", "''")+"',"+
                            IFind.getConf()+",true,"+
                            ParamMakerWhere+")");

            while (rs.next()) {
                model.addRow(new Object[]{rs.getLong(1), "  " + rs.getString(2)});
            }
        }
        catch (SQLException e) {
            log.writeErr( e.getMessage() );
        }
        finally
        {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void pmake_list_frm_grp() //Получение данных в список артикулов
    {
        //Защита от внутреннего вызова
        if (bOperationChange) return;

        pmakeTable.clearSelection();
        pmakeTable2.clearSelection();
        while (pmakemodel.getRowCount() > 0) {
            pmakemodel.removeRow(0);
        }
        while (pmakemodel2.getRowCount() > 0) {
            pmakemodel2.removeRow(0);
        }

        if (IMake.getSelectedIndex() == 0) return;

        //-------------Получение массива данных для списка-----------------
        try {
            rs = conn.QueryAsk("select a.id, a.title, a.ct, a.count, CASE WHEN ARRAY_TO_STRING(b.l,',') IS NULL THEN '' ELSE ARRAY_TO_STRING(b.l,',') END, value " +
        "FROM (SELECT gd_list.id, gd_list.title, abs(gd_actions_adm.count) as ct," +
        "         gd_actions_adm.count, gd_make_list.id_make, gd_make_list.num," +
        "         CASE WHEN l.value IS NULL THEN 'шт.' ELSE l.value END," +
        "         CASE WHEN gd_actions_adm.count = 0 THEN 1 ELSE sign(gd_actions_adm.count) END as sg" +
        " FROM gd_actions_adm " +
        " LEFT JOIN (SELECT id_make,num,id_list FROM gd_make_list WHERE id_make="+ iMakeNum +") as gd_make_list ON gd_actions_adm.id_list=gd_make_list.id_list, " +
        " gf_get_list() AS gd_list LEFT JOIN " +
        "(SELECT id_list, value FROM gd_list_addinfo WHERE id_addinfo=6) as l ON l.id_list=gd_list.id" +
        " WHERE gd_list.id=gd_actions_adm.id_list AND id_desk="+ iDeskNum +") as a" +
        " LEFT JOIN (SELECT id_make,num, array_agg(id_list) as l, " +
        "              CASE WHEN gd_make_list.count = 0 THEN 1 ELSE sign(gd_make_list.count) END as sg " +
        "             FROM gd_make_list WHERE id_make="+ iMakeNum +" AND " +
        "             id_list NOT IN (SELECT id_list FROM gd_actions_adm WHERE id_desk="+ iDeskNum +") " +
        "             GROUP BY id_make, num, sg) as b ON a.id_make=b.id_make AND a.num=b.num AND a.sg=b.sg ORDER BY sign(a.ct), a.num");
              while (rs.next()) {
                if (rs.getLong(4) > 0)   pmakemodel.addRow(new Object[]{rs.getLong(1), "  " + rs.getString(2), rs.getString(6), rs.getString(5), rs.getLong(3)});
                else                     pmakemodel2.addRow(new Object[]{rs.getLong(1), "  " + rs.getString(2), rs.getString(6), rs.getString(5), rs.getLong(3)});
            }
     }
        catch (SQLException e) {
            log.writeErr( e.getMessage() );
        }
    }
    /**
     * Получение списка расходных документов
     */
    public void piget_list_frm_grp()
    {
        //Защита от внутреннего вызова
        if (bOperationChange) return;
        //***********************Запоминаем выбранное действие******************************
        if (piTable.getSelectedRow() == -1) {
        } else {
            Artsel = func.StrToInt(pimodel.getValueAt(piTable.getRowSorter().convertRowIndexToModel(piTable.getSelectedRow()), 0).toString());
            Rowsel = piTable.getRowSorter().convertRowIndexToModel(piTable.getSelectedRow());
        }
        //***********************Очищаем таблицу******************************
        piTable.clearSelection();
        while (pimodel.getRowCount() > 0) {
            pimodel.removeRow(0);
        }

//------------------Формирование текста запроса-------------------------------------
        String query; //Основной текст запроса
        String query2 = ""; //Добавка для позиций которые нужно показать

        if (cball.isSelected()) {
            query2 = " WHERE newcount_o IS NOT NULL AND newcount_o!=count_o AND newcount_o!=''";
        }
        if (bInStore)
            query = "SELECT * FROM gf_get_act_list_for_edit_instore('" + iDeskNum + "'," + "'" + localfunc.get_path(TreeGrouppi.getCurPath()).replace("'", "''") + "','" +
                    piEFind.getText().replace("'", "''")+"',"+ piEFind.getConf() + "," + iInStore + ") " + query2;
        else
            query = "SELECT * FROM gf_get_act_list_for_edit('" + iDeskNum + "'," + "'" + localfunc.get_path(TreeGrouppi.getCurPath()).replace("'", "''") + "','" +
                    piEFind.getText().replace("'", "''") + "',"+ piEFind.getConf() + ") " + query2;

        int rows=0;
//------------------выпонение запроса--------------------------------------------------
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            rs = conn.QueryAsk(query);
            while (rs.next()) {
                if (!rs.getString(5).equals(" ")) //Не показываем пустые
                if (!rs.getBoolean(3))  //Не показываем удаленные
                {
                    pimodel.addRow(new Object[]{rs.getLong(1), "  " + rs.getString(2), rs.getString(5), rs.getString(6)});
                    rows++;
                }
            }
        }
        catch (SQLException e) {
            log.writeErr( e.getMessage() );
        }
        finally
        {
           setCursor(Cursor.getDefaultCursor());
        }
        //Единственную строку сразу выделяем для редактирования
        if (rows == 1)
        {
          piTable.setRowSelectionInterval(0, 0);
          piTable.setColumnSelectionInterval(3, 3);
          piTable.requestFocus();
        }
    }

    private void vChooseFromListForReturn() {
        if (localConf.bConf[85].equals("0")) {
            new frmChooseInvoceForReturnUser(frmLogoTmp, frmMain.this);
            refresh_bill();
        }
        if (localConf.bConf[85].equals("1")) {
            new frmChooseInvoceForReturnUser(frmLogoTmp, frmMain.this);
            refresh_bill();

            if (ITable.getRowCount() == 0) {
                JOptionPane.showMessageDialog(null , "Для возврата товара от клиента необходимо выбрать чек из списка чеков.", "Ошибка", JOptionPane.ERROR_MESSAGE);
            }
        }

    }
    /**
     * Функция изменения главного вида(дерево и селекты)
     */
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

package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.mycomp.myBrowser;
import com.selbetor.AdminGoods.mycomp.myChooseList;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class frmSupplier {

    private DefaultTableModel model = new DefaultTableModel(data, columnNames) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        @Override
        public Class<?> getColumnClass(int col){
            switch (col){
                case 0:
                    return Long.class;
                default:
                    return Object.class;
            }
        }
    };
    private JTable jTable= new JTable(model);
    private TableColumn column=null;
    private frmLogo frmLogoInLocal;
    public ConnectDB conn;
    private ResultSet rs = null;
    private JFrame frmMainLocal;
    public LogWriter log;
    private Window ww;
    private String imasArray = "";
    private String ishopArray = "";
    private frmShopNum gShopNum;

    private void showAZSList(String idSup){
        JDialog dlgparamshow=new JDialog(ww, "Список товаров поставщика", Dialog.ModalityType.DOCUMENT_MODAL);
        dlgparamshow.setLayout(null);
        dlgparamshow.setSize(new Dimension(900, 530));

        dlgparamshow.setResizable(false);
        dlgparamshow.setLocation(ww.getX()+(ww.getWidth()/2)-(dlgparamshow.getWidth()/2),ww.getY()+(ww.getHeight()/2)-(dlgparamshow.getHeight()/2));

        // лево- список объектов показа

        String[] columnNamesA = {"*","Тип точки","typ","id","Статус"};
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

        jTableA.getColumnModel().getColumn(0).setCellRenderer(renderer);
        jTableA.getColumnModel().getColumn(1).setCellRenderer(renderer);

        try {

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
                modelA.addRow(new Object[]{"", rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)});
            }

        } catch (SQLException e){log.writeErr(e.getMessage());}


        // право- список товаров поставщика с ценой с НДС

        String[] columnNamesL = {"Артикул","Наименование","Цена с НДС","",""};
        Object data3[][] = {};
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

        int columnWL[] = {70,250,50,0,0};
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
                if ((!e.getValueIsAdjusting())&&(jTableA.getSelectedRow()>-1)){
                    refresh_showAZSList(jTableL,jTableA.getModel().getValueAt(jTableA.getSelectedRow(),2).toString(),jTableA.getModel().getValueAt(jTableA.getSelectedRow(),3).toString(),idSup);}
            }
        });

        jTableA.setRowSelectionInterval(0,0);

        dlgparamshow.setVisible(true);

    }

    private void refresh_showAZSList(JTable tbl, String typ, String idm, String idsup){
        tbl.clearSelection(); // сбрасываем выделение в списке

        while (tbl.getModel().getRowCount()>0) {
            ((DefaultTableModel)  tbl.getModel()).removeRow(0);
        }

        String query="";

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
            while (rs.next()) {
                ((DefaultTableModel)tbl.getModel()).addRow(new Object[]{rs.getString(1),rs.getString(2),rs.getString(3),"",rs.getString(4)});
            }
        }catch (SQLException e){log.writeErr(e.getMessage());}
    }

    private void setAZSList(String s, frmLogo mylogo){
        imasArray="null::integer[]";
        ishopArray="null::integer[]";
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

        String q1 = cl.getaddlist();
        String q2 = cl.getdellist();
        String q3 = cl.getaddlistparam();
        String q4 = cl.getdellistparam();
        String q5 = cl.getaddlistval();
        String q6 = cl.getdellistval();
        String msg;

        if (q1=="") {
            // изменений нет
            return;
        }

        msg = "";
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
}

package com.selbetor.AdminGoods.Main;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmSupplier
{
    public ConnectDB conn;
    private ResultSet rs=null;
    public LogWriter log;
    private Window ww;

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
        label.setText(label.getText()+"<html>");
        int fss=1;
        String idid="";
        try{
          // fs: 1 - no section opened yet, 0 - a table is open
          int fs=1;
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
          rs=conn.QueryAsk("SELECT t0.title, t2.id, t2.title, Round(t1.value,2) FROM sd_group_ident AS t0, gd_supplier_price_global as t1,"+
                                   " gd_list as t2 WHERE t1.id_list=t2.id AND t1.id_supplier="+idSup+
                                   " AND t1.id_shop=(-1) AND t1.id_matrix!=(-1) AND t0.id=t1.id_matrix AND typ=1 and optime is null ORDER BY t0.id, t2.id");
          while(rs.next()){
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
                  if (Tablelocal.getSelectedRow()<0)
                  {
                     JOptionPane.showMessageDialog(null, "Не выбран товар для удаления из списка поставщика.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                     return;
                  }
                  if (JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите удалить товар из списка поставщика?", "Подтверждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
                    try{
                     int lr=Tablelocal.getSelectedRowCount();
                     String mss="";
                     while(lr>0)
                     {
                       lr--;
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

        refreshAllList(idSup, modellocal, Tablelocal);
        dlgparamshow.add(pptable);
        dlgparamshow.setVisible(true);
    }

    //Обновить таблицу со всем товаром поставщика
    void refreshAllList(String idSup, DefaultTableModel modellocal, JTable Tablelocal)
    {
        Tablelocal.clearSelection();
        while(modellocal.getRowCount()>0)
        {
          modellocal.removeRow(0);
        }
        try{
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
        final JDialog dlgparamshow = new JDialog(ww, "Список будущих цен товаров поставщика", Dialog.ModalityType.DOCUMENT_MODAL);
        dlgparamshow.setLayout(null);
        dlgparamshow.setSize(new Dimension(600, 500));
        dlgparamshow.setResizable(false);
        dlgparamshow.setLocation(ww.getX()+(ww.getWidth()/2)-(dlgparamshow.getWidth()/2),ww.getY()+(ww.getHeight()/2)-(dlgparamshow.getHeight()/2));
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
        Tablelocal.clearSelection();
        while(modellocal.getRowCount()>0)
        {
          modellocal.removeRow(0);
        }
        try{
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
}

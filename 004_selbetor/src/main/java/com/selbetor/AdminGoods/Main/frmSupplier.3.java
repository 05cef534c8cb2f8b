package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class frmSupplier {
  private DefaultTableModel model = new DefaultTableModel(data, columnNames) {

    public boolean isCellEditable(final int row, final int col) {
      return false;
    }

    public Class<?> getColumnClass(int columnIndex) {
      switch (columnIndex) {
        case 0:
          return Long.class;
        default:
          return Object.class;
      }
    }
  };
  private JTable jTable = new JTable(model);
  private TableColumn column = null;
  private JTextArea JTOut = new JTextArea();
  private JTextField tfFind = new JTextField();
  public ConnectDB conn;
  private ResultSet rs = null;
  public LogWriter log;
  private JEditorPane ep = new JEditorPane();
  private long list_num = -1;
  private String list_name = "";
  private String list_tin = "";
  private String list_bank = "";
  private String list_address = "";
  private String list_address_real = "";
  private String list_phone = "";
  private String  list_extra = "";
  private String list_contract = "";
  private int list_uses = 0;
  private Window ww;
  private String imasArray = "";
  private String ishopArray = "";
  String filter = "";
  String sqlprint = "";
  private frmShopNum gShopNum;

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
      rs = conn.QueryAsk("SELECT id_o, title_o, contract_o, showing_o, CASE WHEN b.id_supplier IS NULL AND showing_o=true THEN '1' ELSE '0' END   FROM gf_get_sup_list() as t LEFT JOIN (SELECT DISTINCT id_supplier FROM gd_supplier_access) as b ON id_o=b.id_supplier  WHERE ('" + find + "'=''  OR id_o::text='" + find + "'  OR UPPER(title_o) LIKE '%'||UPPER('" + find + "')||'%'  OR UPPER(contract_o) LIKE '%'||UPPER('" + find + "')||'%') " + filter + " ORDER BY title_o");
      String dd = "('" + find + "'=''  OR id_o::text='" + find + "'  OR UPPER(title_o) LIKE '%'||UPPER('" + find + "')||'%'  OR UPPER(contract_o) LIKE '%'||UPPER('" + find + "')||'%') " + filter;
      try {
        sqlprint = URLEncoder.encode(dd, "utf-8");
      } catch (Exception e) {
        e.printStackTrace();
      }
      while (rs.next()) {
        model.addRow(new Object[]{rs.getLong(1), rs.getString(2), rs.getString(3), rs.getBoolean(4) ? "Активный" : "Не активный",rs.getString(5)});
        names += rs.getString(1) + " " + rs.getString(2) + "\n";
      }
    } catch (SQLException se) {
      log.writeErr(se.getMessage());
    } finally {
      ww.setCursor(Cursor.getDefaultCursor());
    }
    ep.setText(names);
    model.newRowsAdded(new TableModelEvent(model));
    JTOut.setText(" ");
    list_num = -1;
  }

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
          list_uses = rs.getBoolean(10) ? 1 : 0;
          JTOut.setText(list_name + "  " + list_tin + "\n" + list_address + "\n" + list_address_real + "\n" + list_phone + "\n" + list_bank + "\n" + list_extra);
          JTOut.setCaretPosition(0);
        }
      } catch (SQLException se) {
        log.writeErr(se.getMessage());
      }

    }
  }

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
    lParam.setText(lParam.getText() + "<html>");
    String group = "";
    int firstGr = 1;
    try {
      int firstShop = 1;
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
      rs = conn.QueryAsk("SELECT t0.title, t1.title, t2.value FROM sd_group_ident AS t0, gd_supplier_addinfo_type as t1, gd_supplier_addinfo_global as t2 WHERE t1.id=t2.id_addinfo AND t2.id_supplier=" + pid + " AND t2.id_shop=(-1) AND t2.id_matrix!=(-1) AND t0.id=t2.id_matrix ORDER BY t0.id, t2.id_addinfo");
      while (rs.next()) {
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
    lParam.setText(lParam.getText() + "</html>");
    dlgparamshow.add(sp);
    dlgparamshow.setVisible(true);
  }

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
      if (choice != JOptionPane.OK_OPTION) {
        return;
      } else {
        if (rbChk.isSelected()) {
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

    final int[] pref = {0, 300, 150, 0, 10};
    final JDialog dlgparamshow = new JDialog(ww, "Список контрактных условий поставщика", Dialog.ModalityType.DOCUMENT_MODAL);
    dlgparamshow.setLayout(null);
    dlgparamshow.setSize(new Dimension(640, 480));
    dlgparamshow.setResizable(false);
    dlgparamshow.setLocation(ww.getX() + ww.getWidth() / 2 - dlgparamshow.getWidth() / 2, ww.getY() + ww.getHeight() / 2 - dlgparamshow.getHeight() / 2);

    final java.awt.Insets insB = new java.awt.Insets(1, 1, 1, 1);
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
      sql = "SELECT gd_supplier_addinfo_type.id, gd_supplier_addinfo_type.title," +
          "          CASE WHEN a.value IS NULL THEN '' ELSE a.value END " +
          "    FROM gd_supplier_addinfo_type LEFT JOIN " +
          "          (SELECT id_addinfo, value " +
          "             FROM gd_supplier_addinfo_global " +
          "            WHERE id_supplier = " + pid + " AND id_shop=(-1) AND id_matrix=(-1)) as a ON gd_supplier_addinfo_type.id=a.id_addinfo" +
          " ORDER BY gd_supplier_addinfo_type.title";
    } else if (ishopArray.length() > 0) {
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
        if (rs.getString(3) == null)
          moder.addRow(new Object[]{rs.getString(1), rs.getString(2), "", ""});
        else
          moder.addRow(new Object[]{rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(3)});
      }
    } catch (SQLException se) {
      log.writeErr(se.getMessage());
    }
    bOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {//Выполнить процедуру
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
            dlgparamshow.setVisible(false);
          } catch (SQLException se) {
            log.writeErr(se.getMessage());
          }
        } else
          JOptionPane.showMessageDialog(null, "Отсутствуют данные для изменения.", "", JOptionPane.PLAIN_MESSAGE);
      }
    });

    dlgparamshow.setVisible(true);
  }


}

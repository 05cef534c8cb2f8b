package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.AdminGoods.mycomp.myJTimer;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import java.awt.GridLayout;
import java.awt.Window;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class frmSupplier {

  private String imasArray = "";
  private String ishopArray = "";
  private DefaultTableModel model =
      new DefaultTableModel(data, columnNames) {
    public boolean isCellEditable(int rowIndex, int vColIndex) {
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

  private frmShopNum gShopNum = null;

  /*
   * Asks for the stations, the kind and value of the change and its start
   * date, then runs the supplier price change for each selected row.
   */
  private void setAZSListPriceUp(String orgIn, frmLogo frmLogoIn) {
    int wAZSlst;
    JRadioButton rbAllAzs;
    JRadioButton rbListAzs;
    JRadioButton rbMngList;
    frmLogo parentF = frmLogoIn;
    imasArray = "null::integer[]";
    ishopArray = "null::integer[]";
//Проверяем наличие альтернативных складов
    if (gShopNum.hasNotLocal()) {
      ButtonGroup bGroup = new ButtonGroup();
      rbAllAzs = new JRadioButton("Все АЗС");
      rbListAzs = new JRadioButton("Выбранные АЗС");
      rbMngList = new JRadioButton("Выбранные группы АЗС");
      bGroup.add(rbAllAzs);
      bGroup.add(rbListAzs);
      bGroup.add(rbMngList);

      JPanel panel = new JPanel();
      if (!parentF.localConf.bConf[79].equals("2")) {
        panel.setLayout(new GridLayout(2, 1));
      } else {
        panel.setLayout(new GridLayout(3, 1));
      }
      panel.add(rbAllAzs);
      panel.add(rbListAzs);
      if (parentF.localConf.bConf[79].equals("2")) {
        panel.add(rbMngList);
      }
      rbAllAzs.setSelected(true);

      wAZSlst = JOptionPane.showConfirmDialog(null, panel,
                                              "Изменение цен поставщика",
                                              JOptionPane.
                                              YES_NO_OPTION);
      if (wAZSlst != 0) {
        return;
      }
      if (rbListAzs.isSelected()) {
        ishopArray = new frmShopNum(parentF, ww, false, false).Show(2);
        if (ishopArray == null) {
          return;
        }
      }
      if (rbMngList.isSelected()) {
        imasArray = new frmShopNum(parentF, ww, true, false).
            ShowGroup2(2);
        if (imasArray == null) {
          return;
        }
      }
    }

    String value = "null";
    ButtonGroup bGroup = new ButtonGroup();
    JRadioButton rbPInc = new JRadioButton("Увеличить на абсолютное значение, "
                                           + frmLogoInLocal.loadini.
                                           getProperty("money", "val", "руб."));
    JRadioButton rbPDec = new JRadioButton("Увеличить на процент");
    myJTextField fVal = new myJTextField(20, 2);
    bGroup.add(rbPInc);
    bGroup.add(rbPDec);

    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(3, 1));
    panel.add(rbPInc);
    panel.add(rbPDec);
    panel.add(fVal);

    rbPInc.setSelected(true);

    boolean bPtV = false;
    String sVal = "";
    while (!bPtV) {
      int opt = JOptionPane.showConfirmDialog(null, panel,
                                              "Изменение цен поставщика",
                                              JOptionPane.YES_NO_OPTION);
      if (opt != 0) {
        return;
      }
      if (fVal.getText().length() == 0) {
        JOptionPane.showMessageDialog(null, "Не указано значение изменения", "",
                                      JOptionPane.PLAIN_MESSAGE);
      } else {
        try {
          sVal = new BigDecimal(fVal.getText().trim()).toPlainString();
          bPtV = true;
        } catch (NumberFormatException ex) {
          JOptionPane.showMessageDialog(null, "Неверное значение изменения", "",
                                        JOptionPane.PLAIN_MESSAGE);
        }
      }
    }

    ButtonGroup bGroup2 = new ButtonGroup();
    JRadioButton rbNow = new JRadioButton("С текущей даты");
    JRadioButton rbDate = new JRadioButton("С задержкой");
    bGroup2.add(rbNow);
    bGroup2.add(rbDate);

    JPanel panel2 = new JPanel();
    panel2.setLayout(new GridLayout(2, 1));
    panel2.add(rbNow);
    panel2.add(rbDate);
    rbNow.setSelected(true);
    wAZSlst = JOptionPane.showConfirmDialog(null, panel2,
                                            "Дата вступления в силу",
                                            JOptionPane.YES_NO_OPTION);
    if (wAZSlst != 0) {
      return;
    }
    if (rbDate.isSelected()) {
      myJTimer myTD = new myJTimer(false);
      int iElected = JOptionPane.showConfirmDialog(null,
          new Object[] {
          new JLabel("Укажите дату активизации"),
          new JLabel("закупочных цен"),
          new JLabel("(День/Месяц/Год):"),
          myTD
      }, "Ввод даты активизации накладной",
                                            JOptionPane.OK_CANCEL_OPTION);
      if (iElected != 0) {
        return;
      }
      value = "TO_TIMESTAMP('" + myTD.getDay() +
          "','YYYY-MM-DD HH24MISS')::timestamp without time zone";
    }

    try {

      int longBackupPos = jTable.getSelectedRowCount();
      while (longBackupPos > 0) {
        longBackupPos--;

        int iTimeRes = 0;
        String strA = "";
        String strB = "";
        String strC = "";
        rs = conn.QueryAsk("SELECT DISTINCT id_list " +
                           "FROM gd_supplier_price_global " +
                           "WHERE id_supplier=" + model.getValueAt(jTable.
            getRowSorter().convertRowIndexToModel(jTable.getSelectedRows()[
            longBackupPos]),
            0).toString() + " AND typ=1 " + "AND optime IS NULL");
        while (rs.next()) {
          if (strA.length() > 0) {
            strA += ",";
          }
          if (strB.length() > 0) {
            strB += ",";
          }
          if (strC.length() > 0) {
            strC += ",";
          }
          strA += rs.getString(1);
          if (rbPInc.isSelected()) {
            strB += "3";
          } else {
            strB += "4";
          }
          strC += sVal;
          iTimeRes++;
        }
        if (iTimeRes == 0) {
          JOptionPane.showMessageDialog(null,
                                        "У поставщика не указаны цены товара поставщика.",
                                        "", JOptionPane.PLAIN_MESSAGE);
          continue;
        }

        conn.ExecAsk(
            "SELECT * FROM gf_do_sup_price_change('" +
            model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.
            getSelectedRows()[longBackupPos]),
                             0).toString()
            + "', " + ishopArray + ", "
            + imasArray + ", " +
            "ARRAY[" + strA + "]::numeric[], " +
            "ARRAY[" + strB + "]::numeric[], " +
            "ARRAY[" + strC + "]::numeric[], " +
            value + ", false, false" +
            ");");
      }

      value = conn.getWarninig();
      if (value.length() == 0) {
        value = "Данные сохранены.";
      }
      JOptionPane.showMessageDialog(null, value, "", JOptionPane.PLAIN_MESSAGE);
    } catch (SQLException e) {
      log.writeErr(e.getMessage());
    }
  }
  private frmLogo frmLogoInLocal;
  public ConnectDB conn;
  private ResultSet rs = null;
  public LogWriter log;
  private Window ww;

}

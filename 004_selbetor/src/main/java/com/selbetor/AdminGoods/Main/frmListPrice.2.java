package com.selbetor.AdminGoods.Main;
import com.selbetor.AdminGoods.mycomp.myJFind;
import com.selbetor.func.INIFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmListPrice
  extends JFrame
{
  private DefaultTableModel modelG1 = new DefaultTableModel(rowDataG1, columnNamesG1)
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
        default:
          return Object.class;
        }
      }
    };

  private Object[] columnNamesG2 = { "\u0413\u0440\u0443\u043f\u043f\u0430", "\u0426\u0435\u043d\u0430 \u0431\u0435\u0437 \u041d\u0414\u0421", "\u0426\u0435\u043d\u0430 \u0441 \u041d\u0414\u0421", "\u0422\u0438\u043f" };
  private Object[][] rowDataG2 = new Object[0][];
  private DefaultTableModel modelG2 = new DefaultTableModel(rowDataG2, columnNamesG2)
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
        default:
          return Object.class;
        }
      }
    };

  private JTable TableG2 = new JTable(modelG2);

  private JScrollPane ScrollG2 = new JScrollPane(TableG2);

  private Object[] columnNamesG3 = { "\u0413\u0440\u0443\u043f\u043f\u0430", "\u041d\u0430\u0446\u0435\u043d\u043a\u0430 \u043d\u0430 \u0442\u043e\u0432\u0430\u0440", "\u0426\u0435\u043d\u0430 \u043d\u0430 \u0442\u043e\u0432\u0430\u0440", "\u0422\u0438\u043f" };
  private Object[][] rowDataG3 = new Object[0][];
  private DefaultTableModel modelG3 = new DefaultTableModel(rowDataG3, columnNamesG3)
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
        default:
          return Object.class;
        }
      }
    };

  private JTable TableG3 = new JTable(modelG3);

  private JScrollPane ScrollG3 = new JScrollPane(TableG3);

  private Object[] columnNames1 = { "*", "\u0410\u0417\u0421", "\u0426\u0435\u043d\u0430 \u043d\u0430 \u0410\u0417\u0421", "\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043d\u0430\u044f \u0446\u0435\u043d\u0430", "\u0422\u0438\u043f", "id" };
  private Object[][] rowData1 = new Object[0][];
  private DefaultTableModel model1 = new DefaultTableModel(rowData1, columnNames1)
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

  private JTable Table1 = new JTable(model1);

  private JScrollPane Scroll1 = new JScrollPane(Table1);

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

  private JTable Table2 = new JTable(model2);

  private JScrollPane Scroll2 = new JScrollPane(Table2);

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

  private JTable Table3 = new JTable(model3);

  private JScrollPane Scroll3 = new JScrollPane(Table3);

  private Object[] columnNames = { "\u0410\u0440\u0442\u0438\u043a\u0443\u043b", "\u041d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u0435", "\u0413\u0440\u0443\u043f\u043f\u0430", "\u0422\u043e\u0432\u0430\u0440/\u0443\u0441\u043b\u0443\u0433\u0430" };
  private Object[][] rowData = new Object[0][];
  private DefaultTableModel model = new DefaultTableModel(rowData, columnNames)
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
        case 0:
          return Long.class;
        default:
          return Object.class;
        }
      }
    };

  private JTable Table = new JTable(model);

  private JScrollPane Scroll = new JScrollPane(Table);

  private TableColumn column = null;

  private JTabbedPane jTabbedPane1 = new JTabbedPane();
  private JTabbedPane jTabbedPane2 = new JTabbedPane();
  private JTabbedPane jTabbedPaneMain = new JTabbedPane();

  private myJFind EFind;

  private int[] iLenColumn =
    { 120, 360, 60, 120 };
  private int[] iLenColumn1 =
    { 10, 60, 260, 260, 0, 0 };
  private int[] iLenColumnG1 =
    { 460, 400, 400, 400, 0 };
  private int[] iLenColumnG2 =
    { 460, 460, 460, 0 };

  private INIFile loadini = null;

  private DefaultTableCellRenderer renderer = new DefaultTableCellRenderer()
  {
    private static final long serialVersionUID = 1L;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
      int i = 0;
      Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      if (row == Table.getSelectedRow())
      {
        cell.setBackground(Color.ORANGE);
        return cell;
      }
      i = Table.getSelectedRowCount();
      while (i > 0)
      {
        if (row == Table.getSelectedRows()[--i])
        {
          cell.setBackground(Color.YELLOW);
          return cell;
        }
      }
      cell.setBackground(Color.WHITE);
      return cell;
    }
  };

  private DefaultTableCellRenderer renderer2 = new DefaultTableCellRenderer()
  {
    private static final long serialVersionUID = 1L;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
      Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      if (((String) model1.getValueAt(row, 4)).equals("1") && column == 0)
        cell.setBackground(Color.YELLOW);
      else if (((String) model1.getValueAt(row, 4)).equals("2") && column == 0)
        cell.setBackground(Color.RED);
      else
        cell.setBackground(Color.WHITE);

      return cell;
    }
  };

  private DefaultTableCellRenderer rendererG1 = new DefaultTableCellRenderer()
  {
    private static final long serialVersionUID = 1L;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
      Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      if (modelG1.getValueAt(row, 4).toString().equals("1") && column >= 1 && column <= 3)
        cell.setBackground(Color.GRAY);
      else
        cell.setBackground(Color.WHITE);
      return cell;
    }
  };

  private DefaultTableCellRenderer rendererG2 = new DefaultTableCellRenderer()
  {
    private static final long serialVersionUID = 1L;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
      Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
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

  private DefaultTableCellRenderer rendererG3 = new DefaultTableCellRenderer()
  {
    private static final long serialVersionUID = 1L;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
      Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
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
  private JFrame dll;
  private String gart = "";
  private String garttext = "";
  private String gartlist = "";
  private String gidshop = "";
  private String valmoney = "";

  ActionListener al = new ActionListener()
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      get_list_frm_grp();
    }
  };

}

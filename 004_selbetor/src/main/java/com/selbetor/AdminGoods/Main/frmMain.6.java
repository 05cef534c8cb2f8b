package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.myBrowser;
import com.selbetor.AdminGoods.mycomp.myJFind;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

public class frmMain extends JFrame {

    public JComboBox IType = new JComboBox(new String[]{"Приход", "Расход", "Внутренние"});
    public JComboBox ISybType = new JComboBox();
    public myJFind IFind;
    private JLabel LOut = new JLabel(" ");
    private JTable piTable = new JTable(pimodel) {
        @Override
        public Component prepareEditor(TableCellEditor editor, int row, int column) {
            Component c = super.prepareEditor(editor, row, column);
            if (c instanceof JTextComponent) {
                ((JTextField) c).selectAll();
            }
            return c;
        }
    };
    private myJFind piEFind;
    private int countbill = 0;
    private double sumbill = 0;
    private double sumpurc = 0;
    public ConnectDB conn;
    private ResultSet rs = null;
    public LogWriter log;
    int iDeskNum = -1;
    frmShopNum ShopNum;
    String val = null;
    String tmpArt = "0";
    String tmpDate = "";
    boolean bOperationChange = false;
    public boolean bInStore = false;
    public int iInStore = 0;
    private JMenu menureport = new JMenu("Отчеты");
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

    public String get_outnum(int tranTyp) {
        String t = "0000000";

        try {
            rs = conn.QueryAsk("WITH m1 AS (SELECT sf_get_one_local_conf(119) as t), "
                    + " m2 AS (SELECT EXTRACT(YEAR FROM now()) as t) "
                    + " SELECT c, m.b FROM sf_get_cur_id_shop() as c LEFT JOIN "
                    + " (SELECT a, regexp_replace((document_num::numeric+1)::text, "
                    + "'^'||a::text, '','g')::numeric as b "
                    + " FROM gj_log_m, sj_tranz, sf_get_cur_id_shop() as a, m1, m2 "
                    + " WHERE sj_tranz.id_shop=a"
                    + " AND gj_log_m.id_shop=sj_tranz.id_shop"
                    + " AND gj_log_m.id_tranz=sj_tranz.trannum"
                    + " AND sj_tranz.trantyp=" + tranTyp + " "
                    + " AND regexp_replace(document_num,E'[0-9]', '', 'g')='' AND document_num LIKE a||'%' "
                    + "   AND (m1.t='0' OR m2.t=EXTRACT(YEAR FROM sj_tranz.timebeg)) "
                    + "    ORDER BY trannum desc LIMIT 1 ) as m ON m.a=c ");

            while (rs.next()) {
                if (rs.getString(2) != null) {
                    t = rs.getString(2);
                    if (t.length() < 7) {
                        t = rs.getString(1) + String.format("%07d", Integer.valueOf(t));
                    }
                } else {
                    t = rs.getString(1) + "0000000";
                }
            }


        } catch (SQLException e) {
            log.writeErr(e.getMessage());
        }
        return t;
    }

    public void getInStoreList() {
        int t = 0;
        try {
            rs = conn.QueryAsk("SELECT id_o, title_o FROM gf_get_user_instore('" + iDeskNum + "',sf_get_cur_id_shop()::integer)");
            rs.last();
            t = rs.getRow();
            rs.beforeFirst();
            if (t <= 1) {
                bInStore = false;
            } else {
                JMenu instrlist = new JMenu("Склад данных по бух. учету");
                ButtonGroup iGroup = new ButtonGroup();
                JRadioButtonMenuItem current_item;
                current_item = new JRadioButtonMenuItem("Все", true);
                current_item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        bInStore = false;
                        iInStore = -1;
                        try {
                            conn.Exec("DELETE FROM gd_actions_adm_info WHERE id_desk=" + iDeskNum + " AND typ=3 AND sybtyp=9;");
                        } catch (SQLException e) {
                        }
                        int i = localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal());
                        if (i == 16 || i == 17) {
                            piget_list_frm_grp();
                        }
                    }
                });
                instrlist.add(current_item);
                iGroup.add(current_item);
                while (rs.next()) {
                    JRadioButtonMenuItem current_2;
                    current_2 = new JRadioButtonMenuItem(rs.getString(2));
                    final int it = rs.getInt(1);
                    current_2.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            bInStore = true;
                            iInStore = it;

                            try {
                                conn.Exec("DELETE FROM gd_actions_adm_info WHERE id_desk=" + iDeskNum + " AND typ=3 AND sybtyp=9;");
                                conn.Exec("INSERT INTO gd_actions_adm_info( id_desk, typ, sybtyp, value, tvalue) "
                                        + "VALUES (" + iDeskNum + ", 3, 9, '" + it + "' , null);");
                            } catch (SQLException e) {
                            }
                            int i = localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal());
                            if (i == 16 || i == 17) {
                                piget_list_frm_grp();
                            }
                        }
                    });
                    instrlist.add(current_2);
                    iGroup.add(current_2);
                }
                menureport.add(instrlist);
            }
        } catch (SQLException e) {
            log.writeErr(e.getMessage());
        }
    }

    private void drowcount() {

        if (IType.getSelectedIndex() == 0) {
            LOut.setText("Количество: " + countbill
                    + "шт; Сумма закупки с НДС: " + (new DecimalFormat("0.00")).format(sumpurc) + val
                    + "; Сумма продажи: " + (new DecimalFormat("0.00")).format(sumbill) + val);
        } else if (IType.getSelectedIndex() == 1 && ISybType.getSelectedIndex() > 0) {
            LOut.setText("Количество: " + countbill
                    + "шт; Сумма закупки с НДС: " + (new DecimalFormat("0.00")).format(sumpurc) + val);
        } else if (IType.getSelectedIndex() == 1) {
            LOut.setText("Количество: " + countbill);
        } else {
            LOut.setText("");
        }
    }

    private void updatetaxlist() {
        int i = 0;
        jpopuptax.removeAll();

        try {
            rs = conn.QueryAsk("SELECT * FROM gf_get_tax_list()");
            rs.last();
            mre = new JMenuItem[rs.getRow()];
            rs.beforeFirst();
            while (rs.next()) {
                String t = "";
                if (rs.getString(3).length() > 0) {
                    t = "(" + rs.getString(3) + ")";
                }
                mre[i] = new JMenuItem("Пересчитать НДС:" + rs.getString(2) + "% " + t);
                mre[i].addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        String s = ae.getActionCommand();
                        // the tax percent sits between the caption prefix and the '%' sign
                        s = s.substring(16, s.indexOf('%'));
                        try {
                            conn.ExecAsk("SELECT * FROM gf_mod_tax_percent('" + tmpArt + "','" + s + "','" + iDeskNum + "')");
                            refresh_bill();
                        } catch (SQLException e) {
                            JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                            log.writeOp(e.getMessage());
                        }
                    }
                });
                jpopuptax.add(mre[i]);
                i++;
            }
        } catch (SQLException e) {
            log.writeErr(e.getMessage());
        }
        jpopuptax.addSeparator();
        mre_editdate = new JMenuItem("Установить дату годности");

        mre_editdate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                if (!bOperationChange) {
                    new frmInputRealisation(conn, log, frmMain.this, tmpArt, tmpDate, iDeskNum, 1);
                    refresh_bill();
                } else {
                    JOptionPane.showMessageDialog(null, "Дата годности вводится при создании накладной.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                }

            }
        });
        jpopuptax.add(mre_editdate);

        mre_editdate2 = new JMenuItem("Установить дату производства");
        mre_editdate2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                if (!bOperationChange) {
                    new frmInputRealisation(conn, log, frmMain.this, tmpArt, tmpDate, iDeskNum, 2);
                    refresh_bill();
                } else {
                    JOptionPane.showMessageDialog(null, "Дата производства вводится при создании накладной.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        jpopuptax.add(mre_editdate2);
        jpopuptax.addSeparator();

        mre_editgtd = new JMenuItem("Установить номер ГТД");
        mre_editgtd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                if (!bOperationChange) {
                    new frmInputInvoceListParam(conn, log, frmMain.this, tmpArt, 0, 0, "Номер ГТД", iDeskNum, 1);
                    refresh_bill();
                } else {
                    JOptionPane.showMessageDialog(null, "Номер ГТД вводится при создании накладной.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                }


            }
        });
        jpopuptax.add(mre_editgtd);
        mre_editfrom = new JMenuItem("Установить наименование страны происхождения");
        mre_editfrom.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                if (!bOperationChange) {
                    new frmInputInvoceListParam(conn, log, frmMain.this, tmpArt, 0, 1, "Наименование страны происхождения", iDeskNum, 1);
                    refresh_bill();
                } else {
                    JOptionPane.showMessageDialog(null, "Наименование страны происхождения вводится при создании накладной.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                }


            }
        });
        jpopuptax.add(mre_editfrom);
        mre_editfrom2 = new JMenuItem("Установить код страны происхождения");
        mre_editfrom2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                if (!bOperationChange) {
                    new frmInputInvoceListParam(conn, log, frmMain.this, tmpArt, 0, 2, "Код страны происхождения", iDeskNum, 1);
                    refresh_bill();
                } else {
                    JOptionPane.showMessageDialog(null, "Код страныпроисхождения при создании накладной.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                }


            }
        });
        jpopuptax.add(mre_editfrom2);
        make_editdate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                new frmInputRealisation(conn, log, frmMain.this, tmpArt, "-", iDeskNum, 1);
            }
        });
        mre_showcount = new JMenuItem("Проверить остаток товара");
        mre_showcount.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                new myBrowser(frmMain.this, "local/ldoc/rem", tmpArt);
            }
        });
        jpopuptax.add(mre_showcount);

        mre_showcount2 = new JMenuItem("Проверить остаток товара");
        mre_showcount2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                new myBrowser(frmMain.this, "local/ldoc/rem", tmpArt);
            }
        });
        jpopuptax2.add(mre_showcount2);
    }

    private boolean checkInArry(int[] da, int p) {
        for (int s : da) {
            if (s == p) {
                return true;
            }
        }
        return false;
    }

    protected class kl implements KeyListener {

        @Override
        public void keyPressed(KeyEvent e) {
            // Shift+2 moves focus to the matching search field
            if (e.getKeyCode() == KeyEvent.VK_2 && e.getModifiers() == KeyEvent.SHIFT_MASK) {
                if (IType.getSelectedIndex() == 2 && ISybType.getSelectedIndex() > 0) {
                    TableCellEditor cellEditor = piTable.getCellEditor();
                    if (cellEditor != null) {
                        cellEditor.stopCellEditing();
                    }
                    piEFind.setText("");
                    piEFind.requestFocus();
                } else {
                    IFind.requestFocus();
                }

            }
        }

        @Override
        public void keyReleased(KeyEvent arg0) {
        }

        @Override
        public void keyTyped(KeyEvent arg0) {
        }
    }
}

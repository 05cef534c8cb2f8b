package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.mycomp.myBrowser;
import com.selbetor.AdminGoods.mycomp.myGetConfig;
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
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

public class frmMain extends javax.swing.JFrame {
    public JComboBox IType = new JComboBox<>(new String[]{"Приход", "Расход", "Внутренние"});
    public JComboBox ISybType = new JComboBox<>();
    public myJFind IFind;
    private JLabel LOut = new JLabel(" ");
    private JTable piTable = new JTable(pimodel) {
        public Component prepareEditor(TableCellEditor editor, int row, int column) {
            Component c = super.prepareEditor(editor, row, column);
            if (c instanceof javax.swing.text.JTextComponent) ((JTextField)c).selectAll(); 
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
    public myGetConfig localConf;
    String val = null;
    
    String tmpArt  = "0";
    String tmpPos  = "0";
    String tmpDate = "";
    
    boolean bOperationChange        = false; //- display opeation - not edit
    boolean bOperationFromUpDisable = false; //- display opeation - not edit
    
    private JPopupMenu jpopuptax  = new JPopupMenu();
    private JPopupMenu jpopuptax2 = new JPopupMenu();
    
    private JMenuItem[]   mre;
    private JMenuItem     mre_editdate;
    private JMenuItem     mre_editdate2;
    private JMenuItem     mre_editgtd;
    private JMenuItem     mre_editfrom;
    private JMenuItem     mre_editfrom2;
    
    private JMenuItem     mre_showcount;
    private JMenuItem     mre_showcount2;
        
    private JMenuItem     mre_input_dm;
    
    private JMenuItem make_editdate     = new JMenuItem("Установить дату годности");
    
    private void drowcount() {
        if (IType.getSelectedIndex() == 0) {
            LOut.setText("Количество: "+countbill+"шт; Сумма закупки с НДС: "+new DecimalFormat("0.00").format(sumpurc) + val +"; Сумма продажи: "+new DecimalFormat("0.00").format(sumbill) + val);
        } else if (IType.getSelectedIndex() == 1 && ISybType.getSelectedIndex() > 0) {
            LOut.setText("Количество: "+countbill+"шт; Сумма закупки с НДС: "+new DecimalFormat("0.00").format(sumpurc) + val );                    
        } else if (IType.getSelectedIndex() == 1) {
            LOut.setText("Количество: "+countbill);
        } else {
            LOut.setText("");
        }
    }
    
    private boolean checkInArry(int[] source, int find) {
        for(int i : source) { if (find == i) return true;} 
        return false;
    }
    
    // Shift+2 moves the focus to the matching search field
    protected class kl implements KeyListener {
        public void keyReleased(KeyEvent event) {
        }
        public void keyPressed(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.VK_2 && event.getModifiers() == KeyEvent.SHIFT_MASK) {
                if (IType.getSelectedIndex() == 2 && ISybType.getSelectedIndex() > 0) {
                    TableCellEditor tcEtor = piTable.getCellEditor();
                    if (tcEtor != null) { tcEtor.stopCellEditing(); }
                    piEFind.setText("");
                    piEFind.requestFocus();
                } else IFind.requestFocus();
                
            }
        }
        public void keyTyped(KeyEvent event) {
        }
    }
    
    private void updatetaxlist() {
        jpopuptax.removeAll();
        try {
            rs = conn.QueryAsk("SELECT * FROM gf_get_tax_list()");
            rs.last();
            mre = new JMenuItem[rs.getRow()];
            rs.beforeFirst();
            int k=0;
            while (rs.next()) {
                String ncode = "";
                if (rs.getString(3).length()>0) {
                    ncode = "("+rs.getString(3)+")";
                }
                mre[k] = new JMenuItem("Пересчитать НДС:"+rs.getString(2)+"% "+ncode);
                mre[k].addActionListener (new ActionListener () {
                    public void actionPerformed(ActionEvent ev) {
                        // пересчитываем 
                        String cmdpresed = ev.getActionCommand();
                        cmdpresed = cmdpresed.substring(16,cmdpresed.indexOf('%'));
                        try {
                                  conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_tax_percent('"+iDeskNum+"', '"+tmpPos+"','"+cmdpresed+"')");                          
                                  refresh_bill();
                        } catch (SQLException ex) {
                                  JOptionPane.showMessageDialog(null, ex.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);  
                                  log.writeOp(ex.getMessage()); 
                        }
                    }
                });
                jpopuptax.add(mre[k++]);                           
            }
        } catch (SQLException e) { log.writeErr(e.getMessage()); }   
        jpopuptax.addSeparator();
        
        mre_editdate = new JMenuItem("Установить дату годности");
        mre_editdate.addActionListener (new ActionListener () {
                 public void actionPerformed(ActionEvent ev) {
                  if(bOperationChange || bOperationFromUpDisable)
                  {
                   JOptionPane.showMessageDialog(null, "Дата годности вводится при создании накладной.",
                                                       "Ошибка",JOptionPane.ERROR_MESSAGE);
                  }
                  else
                  {
                  new frmInputRealisation(conn, log, frmMain.this, tmpArt, tmpPos, tmpDate, iDeskNum, 1);
                  refresh_bill();                   
                  }
                 }
        });
        jpopuptax.add (mre_editdate);

        mre_editdate2 = new JMenuItem("Установить дату производства");
        mre_editdate2.addActionListener (new ActionListener () {
                 public void actionPerformed(ActionEvent ev) {
                  if(bOperationChange || bOperationFromUpDisable)
                  {
                   JOptionPane.showMessageDialog(null, "Дата производства вводится при создании накладной.",
                                                       "Ошибка",JOptionPane.ERROR_MESSAGE);
                  }
                  else
                  {
                  new frmInputRealisation(conn, log, frmMain.this, tmpArt, tmpPos, tmpDate, iDeskNum, 2);
                  refresh_bill();                   
                  }
                 }
        });
        jpopuptax.add (mre_editdate2);        

        //добавление пункта меню отмечать кодами DataMatrix
        if (localConf.bConf[171].equals("1")) {
            jpopuptax.addSeparator();
            mre_input_dm = new JMenuItem("Сканировать DataMatrix код");
            mre_input_dm.addActionListener (new ActionListener () {
                     public void actionPerformed(ActionEvent ev) {
                      if(bOperationChange || bOperationFromUpDisable)
                      {
                       JOptionPane.showMessageDialog(null, "Сканирование DataMatrix производится для операций списание и возврат поставщику.",
                                                           "Ошибка",JOptionPane.ERROR_MESSAGE);
                      }
                      else
                      {
                      new frmInputDataMatrix(conn, log, frmMain.this, localConf, tmpArt, tmpPos, iDeskNum);                
                      refresh_bill();                           
                      }                    
                     }
            });
            jpopuptax.add (mre_input_dm);
        }

        jpopuptax.addSeparator();
        
        mre_editgtd = new JMenuItem("Установить номер ГТД");
        mre_editgtd.addActionListener (new ActionListener () {
                 public void actionPerformed(ActionEvent ev) {
                  if(bOperationChange || bOperationFromUpDisable)
                  {
                   JOptionPane.showMessageDialog(null, "Номер ГТД вводится при создании накладной.",
                                                       "Ошибка",JOptionPane.ERROR_MESSAGE);
                  }
                  else
                  {                  
                  new frmInputInvoceListParam(conn, log, frmMain.this, tmpArt, tmpPos, 0,0,"Номер ГТД", iDeskNum, 1);
                  refresh_bill();                   
                  }
                 }
        });
        jpopuptax.add (mre_editgtd);
        
        mre_editfrom = new JMenuItem("Установить наименование страны происхождения");
        mre_editfrom.addActionListener (new ActionListener () {
                 public void actionPerformed(ActionEvent ev) {
                  if(bOperationChange || bOperationFromUpDisable)
                  {
                   JOptionPane.showMessageDialog(null, "Наименование страны происхождения вводится при создании накладной.",
                                                       "Ошибка",JOptionPane.ERROR_MESSAGE);
                  }
                  else
                  {                  
                  new frmInputInvoceListParam(conn, log, frmMain.this, tmpArt, tmpPos, 0,1,"Наименование страны происхождения", iDeskNum, 1);
                  refresh_bill();                   
                  }
                 }
        });
        jpopuptax.add (mre_editfrom);
        
        mre_editfrom2 = new JMenuItem("Установить код страны происхождения");
        mre_editfrom2.addActionListener (new ActionListener () {
                 public void actionPerformed(ActionEvent ev) {
                  if(bOperationChange || bOperationFromUpDisable)
                  {
                   JOptionPane.showMessageDialog(null, "Код страныпроисхождения при создании накладной.",
                                                       "Ошибка",JOptionPane.ERROR_MESSAGE);
                  }
                  else
                  {                   
                  new frmInputInvoceListParam(conn, log, frmMain.this, tmpArt, tmpPos, 0,2,"Код страны происхождения", iDeskNum, 1);
                  refresh_bill();                   
                  }
                 }
        });
        jpopuptax.add (mre_editfrom2);        

        make_editdate.addActionListener (new ActionListener () {
                 public void actionPerformed(ActionEvent ev) {
                  new frmInputRealisation(conn, log, frmMain.this, tmpArt, tmpPos, "-", iDeskNum, 1);
                 }
        });

        mre_showcount = new JMenuItem("Проверить остаток товара");     
        mre_showcount.addActionListener (new ActionListener () {
                 public void actionPerformed(ActionEvent ev) {                  
                  new myBrowser( frmMain.this, "local/ldoc/rem", tmpArt );
                 }
        });
        jpopuptax.add(mre_showcount);
        
        mre_showcount2 = new JMenuItem("Проверить остаток товара");     
        mre_showcount2.addActionListener (new ActionListener () {
                 public void actionPerformed(ActionEvent ev) {                  
                  new myBrowser( frmMain.this, "local/ldoc/rem", tmpArt );
                 }
        });
        jpopuptax2.add(mre_showcount2);               
    }
                
}

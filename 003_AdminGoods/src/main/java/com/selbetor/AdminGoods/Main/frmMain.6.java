package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.myGetConfig;
import com.selbetor.AdminGoods.mycomp.myJCalendar;
import com.selbetor.AdminGoods.mycomp.myJFind;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.AdminGoods.mycomp.myJTreeGroup;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

public class frmMain extends JFrame
{   
        
    public myJTextField IName = new myJTextField (40, 0, false);

    public JComboBox    IType = new JComboBox   (new String[] { "Приход", "Расход", "Внутренние"} );
    public JComboBox    ISybType= new JComboBox ();
    public myJCalendar  Spinner = new myJCalendar();
    
    public JTextField ISNT = new JTextField("");
    private JButton BInputSNT =new JButton("...");
    
    public JTextField IOrderNum = new JTextField("");
    private JButton BInputOrderNum =new JButton("...");
    
    private myJTreeGroup TreeGroup; 
    
    @SuppressWarnings("serial")
	private JTable ITable   = new JTable(imodel) {     
            // при начале редактирования выделяем весь текст ячейки
            @Override
            public Component prepareEditor(TableCellEditor editor, int row, int column) 
            {
                final Component c = super.prepareEditor(editor, row, column);                
                if(c instanceof JTextComponent) 
                {
                    ((JTextField) c).selectAll();
                }       
                return c;
            }             
        };
   
    private JButton BAdd    =new JButton("Добавить");
    private JButton BDel    =new JButton("Удалить");
    public myJFind IFind;
        
    private JTable LTable=new JTable(model);
    
    public JComboBox    IFrom = new JComboBox();   
    public JComboBox    IWho = new JComboBox();
    
    private int[] iLenColumn = new int[] {80,0,0,80,200,50,100,100,100,100,100,100,100,140,140,0,0};                                        
    private int[] iLenColumn2 = new int[] {80,100,100,80,200,50,100,100,100,100,100,100,100,140,140,0,0};                                        
    private int Artsel=0;
    private int iPossel=0;
    private int Rowsel=0;
    private int countbill=0;
    private double sumbill =0;
    private double sumpurc =0;
	private TableColumn column = null;
    
    public ConnectDB conn;
    private ResultSet rs = null;
    private ResultSet rs2 = null;

    public LogWriter log;
    
    int iDeskNum=-1;
    
    private boolean bLoadCaption=false;
    
    frmShopNum ShopNum;
    
    public myGetConfig localConf;

    boolean bOperationChange=false;           // к документу привязана операция (idtranz)
    boolean bOperationFromUpDisable=false;           // в доп. информации документа есть признак subtyp=11

    int idtranz=0;
    
    public long[] imasSupplier=null;
    Integer[] imasStore=null;

    public boolean bInStore=false;
    public int iInStore=0;
    
   
    private JMenuItem menuInvCreateLater = new JMenuItem("Провести с задержкой");
    private JMenuItem menuInvSave = new JMenuItem("Сохранить без проведения");

    
    private JMenu menureport = new JMenu("Отчеты");
       
    public void vSaveTitle()
    {
        
        long val1=-1;
        int val2=-1;
        
        if(IFrom.getSelectedIndex()>0)
        {
            val1=imasSupplier[IFrom.getSelectedIndex()];
        }
      
        if(IWho.getSelectedIndex()>0)
        {
            val2=imasStore[IWho.getSelectedIndex()];
        }

        try
        {
           if(bOperationChange)
           {
               conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_caption_save("+iDeskNum+"," +               /* номер рабочего стола */
                    "'"+IName.getText2()+"'," +              /* наименование документа */
                    "'"+Spinner.getValue()+"'," +            /* дата документа */
                    "'"+localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(),ShopNum.hasLocal())+"'," +                  /* тип опеации */
                    "'"+val2+"'," +
                    "'"+val1+"'," +
                    "'"+idtranz+"')");                                /* номер операции */     
           }
           else
           {
            conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_caption_save("+iDeskNum+"," +               /* номер рабочего стола */
                    "'"+IName.getText2()+"'," +              /* наименование документа */
                    "'"+Spinner.getValue()+"'," +            /* дата документа */
                    "'"+localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(),ShopNum.hasLocal())+"'," +                  /* тип опеации */
                    "'"+val2+"'," +
                    "'"+val1+"'," +
                    "-1)");                                              /* операции нет */        
           }
        }
        catch(SQLException ex)
        {
            JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
            log.writeOp(ex.getMessage());
        }                       
    }            
    
    private void vLoadTitle()
    {
      int selrow=1;
      
      bLoadCaption=true;  
        
      try
      {
          rs = conn.QueryAsk("SELECT * FROM uaction.gf_manager_do_act_caption_load("+iDeskNum+")");            
            
          while(rs.next()) 
          {             
              String cIname= rs.getString(5);
              String cIspin= rs.getString(4);
              int iIType= rs.getInt(1);
              int iblock= rs.getInt(6);                           
              long isuppp=rs.getLong(3);
              int iwhoo= rs.getInt(2);     
              
              IName.setText(cIname);
              Spinner.setValue(cIspin);
              
              IType.setSelectedIndex(localfunc.GetTypeFromIdOp(iIType));
              ISybType.setSelectedIndex(localfunc.GetSybTypeFromIdOp(iIType,ShopNum.hasLocal()));
                      
              if(iblock==-1)
              {
                  bOperationChange=false;
              }
              else
              {
                  bOperationChange=true;
                  idtranz=iblock;                 
              }
              
              if(isuppp>=0)
              {
                  for(int i=1;i<imasSupplier.length;i++)
                  {
                      if(imasSupplier[i]==isuppp)
                      {
                        IFrom.setSelectedIndex(i);
                      }
                  }
              }
              
              if(iwhoo>=0)
              {
                  for(int i=1;i<imasStore.length;i++)
                  {
                      if(imasStore[i]==null) break;
                      
                      if(imasStore[i]==iwhoo)
                      {
                        IWho.setSelectedIndex(i);
                      }
                  }
              }
          }
      }
      catch(SQLException ex)
      {
          bLoadCaption=false;  
          log.writeErr(ex.getMessage());
          return;
      }
      
      try
      {
        rs2 = conn.QueryAsk("SELECT subtyp, tvalue FROM uaction.gd_manager_addinfo WHERE id_desk="+iDeskNum+" AND typ=4 AND subtyp IN (10,11,12)");  
        
        IOrderNum.setText("");  
        ISNT.setText("");
        bOperationFromUpDisable=false;
        
        while(rs2.next()) 
          {
            if(rs2.getInt(1)==10) ISNT.setText(rs2.getString(2));
            
            if(rs2.getInt(1)==11) bOperationFromUpDisable = true;
            
            if(rs2.getInt(1)==12) IOrderNum.setText(rs2.getString(2));
          }
      } catch(SQLException ex)
        {
          bLoadCaption=false;  
          log.writeErr(ex.getMessage());
          return;
        }
     
      bLoadCaption=false;  
    }

    private void vHideColumn(int index, boolean state)
    {
        column = ITable.getColumnModel().getColumn(index);

        if(state)
        {
            // скрывам 
            if(column.getPreferredWidth()!=0)
            {
                if(localConf.bConf[165].equals("1"))
                iLenColumn2[index]=column.getPreferredWidth();
                else
                iLenColumn[index]=column.getPreferredWidth();
            }

            column.setMaxWidth(0);
            column.setMinWidth(0);
            column.setPreferredWidth(0);

            return;
        }

        // показываем
        if(localConf.bConf[165].equals("1"))
        {
            if(iLenColumn2[index]!=0)
            {
                column.setMaxWidth(Integer.MAX_VALUE);
                column.setMinWidth(15);
            }
            else
            {
                column.setMaxWidth(0);
                column.setMinWidth(0);
            }
            column.setPreferredWidth(iLenColumn2[index]);
        }
        else
        {
            if(iLenColumn[index]!=0)
            {
                column.setMaxWidth(Integer.MAX_VALUE);
                column.setMinWidth(15);
            }
            else
            {
                column.setMaxWidth(0);
                column.setMinWidth(0);
            }
            column.setPreferredWidth(iLenColumn[index]);
        }
    }
    public void refresh_bill()
    {
        if(ITable.getSelectedRow()!=-1)
        {
            Artsel=func.StrToInt(imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(ITable.getSelectedRow()),1).toString());
            iPossel=func.StrToInt(imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(ITable.getSelectedRow()),14).toString());
            Rowsel=ITable.getRowSorter().convertRowIndexToModel(ITable.getSelectedRow());
        }
        while(imodel.getRowCount()>0)
        {
            imodel.removeRow(0);
        }
        
        countbill=0;
        sumbill =0;
        sumpurc =0;
        
        try
        {
            String sql = "SELECT * FROM uaction.gf_manager_get_act_list('"+iDeskNum+"')";            
           
            int iinv=0;
            if(localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(),ShopNum.hasLocal())==10) iinv=1;
                        
            rs = conn.QueryAsk(sql);
            
            while(rs.next()) 
            {                                  
                imodel.addRow(new Object[]{rs.getLong(1), rs.getString(17),rs.getString(18),rs.getLong(2), "  "+rs.getString(3),iinv!=0?rs.getString(16):rs.getString(15),rs.getInt(4),rs.getString(9),rs.getString(8),rs.getString(6),rs.getString(7),rs.getString(5),rs.getString(11),rs.getString(10),rs.getString(12),rs.getString(13),rs.getString(14)});  

                if(rs.getLong(2)==Artsel)
                {
                    ITable.setRowSelectionInterval(ITable.getRowCount()-1,ITable.getRowCount()-1);
                }
                                      
                countbill+=rs.getInt(4);                          
                sumbill +=rs.getDouble(12) ;                          
                sumpurc +=rs.getDouble(5) ;  
            }                       
        }        
        catch (SQLException ex)
        {
           log.writeErr(ex.getMessage());            
        }
        
        IName.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        BInputSNT.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        BInputOrderNum.setEnabled(!(bOperationChange || bOperationFromUpDisable));   
        IType.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        ISybType.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        Spinner.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        IWho.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        IFrom.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        TreeGroup.setEnabled(!(bOperationChange || bOperationFromUpDisable));      
        LTable.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        BAdd.setEnabled(!(bOperationChange || bOperationFromUpDisable));                
        BDel.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        IFind.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        menuInvSave.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        menuInvCreateLater.setEnabled(!(bOperationChange || bOperationFromUpDisable));
        
        drowcount();
    }

    public String get_outnum(int ivido)
    {
        String outnum = "0000000";    
        try
        {               
           String s = "WITH m1 AS (SELECT sf_get_one_local_conf(119) as t), "+
                "     m2 AS (SELECT EXTRACT(YEAR FROM now()) as t),   "
                 +" a AS (SELECT sf_get_cur_id_shop() as id_shop) "+

                 "SELECT TO_CHAR(a.id_shop,'FM00000')|| "+
                 "       TO_CHAR(COALESCE((SELECT TO_NUMBER(regexp_replace((document_num)::text, '^'||TO_CHAR(a.id_shop,'FM00000'), '','g'),'9999999')+1 as b "+
                 "           FROM gj_log_m, sj_tranz, a, m1, m2          "+
                 "          WHERE sj_tranz.id_shop=a.id_shop AND gj_log_m.id_shop=sj_tranz.id_shop AND gj_log_m.id_tranz=sj_tranz.trannum "
                 +" AND sj_tranz.trantyp="   +ivido+ 
                 "               AND regexp_replace(document_num,E'[0-9]', '', 'g')='' "+
                 "            AND document_num LIKE TO_CHAR(a.id_shop,'FM00000')||'%' AND length(document_num)=12                 "+
                 "                AND (m1.t='0' OR m2.t=EXTRACT(YEAR FROM sj_tranz.timebeg)) "+
                 "        ORDER BY trannum desc LIMIT 1 "+
                 "        ),1),'FM0000000')   "+
                 "FROM a ;";
            
            rs = conn.QueryAsk( s ); 
            
            while(rs.next()) 
            {
                outnum = rs.getString(1);  
            }
            
        }
        catch(SQLException ex)
        {
            log.writeErr(ex.getMessage());                
        }
        
        return outnum;
    }


    public void getInStoreList()
    {
        int iStoreSel=0;
        
        try
        {         
          rs = conn.QueryAsk("SELECT id_o, title_o FROM uaction.gf_manager_get_user_instore('"+iDeskNum+"',sf_get_cur_id_shop()::integer)");
          
          rs.last();
          int iRowCount = rs.getRow();
          rs.beforeFirst();                

          if(iRowCount<=1)
          {  
            bInStore=false;
            return;
          }

          JMenu submMenu = new JMenu("Склад данных по бух. учету");            
          ButtonGroup groupMenu=new ButtonGroup();
          
          JRadioButtonMenuItem mnVse = new JRadioButtonMenuItem("Все",true);               

          mnVse.addActionListener(new ActionListener() 
            {
                @Override
                public void actionPerformed(ActionEvent evt) 
                {                
                    bInStore=false;
                    iInStore=-1;  
                // удаляем для все строчку
               try
                {
                  conn.Exec("DELETE FROM uaction.gd_manager_addinfo WHERE id_desk="+iDeskNum+" AND typ=3 AND subtyp=9;");  
                }
                catch (SQLException ex)
                {                    
                }
                
                // перечитывания накладных
                int iop=localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(),ShopNum.hasLocal());
                
                if((iop==16) || (iop==17))
                {
                 piget_list_frm_grp();        
                }        
                }
            }
            );
            
            submMenu.add(mnVse);            
            groupMenu.add(mnVse);            
          
          while(rs.next()) 
          {                                  
            JRadioButtonMenuItem mn1 = new JRadioButtonMenuItem(rs.getString(2));               

            final int it = rs.getInt(1);
            
            mn1.addActionListener(new ActionListener() 
            {
                @Override
                public void actionPerformed(ActionEvent evt) 
                {                
                    bInStore=true;
                    iInStore=it;  

                    try
                    {
                      conn.Exec("DELETE FROM uaction.gd_manager_addinfo WHERE id_desk="+iDeskNum+" AND typ=3 AND subtyp=9;");  
                      conn.Exec("INSERT INTO uaction.gd_manager_addinfo( "+
                                "id_desk, typ, subtyp, value, tvalue) VALUES ("+iDeskNum+", 3, 9, '"+it+"' , null);");
                    }
                    catch (SQLException ex)
                    {                    
                    }
                    
                    // перечитывания накладных
                    int iop=localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(),ShopNum.hasLocal());
                    if((iop==16) || (iop==17))
                    {
                     piget_list_frm_grp();        
                    }                
                }
                });
              
              submMenu.add(mn1);            
              groupMenu.add(mn1);            
          }
          
          menureport.add(submMenu);
        } catch (SQLException ex)
        {
            log.writeErr(ex.getMessage());            
        }
    }
   
}

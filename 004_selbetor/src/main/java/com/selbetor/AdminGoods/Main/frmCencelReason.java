/*
 * Shows a window listing the non-deleted cancellation reasons from gd_cancellation_reason and lets
 * the user create, edit and delete them through the gf_do_cancellation_reason_* database
 * functions. The constructor builds either a JFrame or a document-modal JDialog, keeps it in ww,
 * wires the buttons and fills the table through refresh(). Every change action calls refresh(),
 * which clears the table model and reloads it, so the table always mirrors the database after an
 * edit. When frmLogoIn.Type is 2, a right-click menu on the table adds two actions. setAZS grants
 * or revokes access to the selected reasons for chosen shops or groups, and showAZS lists the
 * current access for one reason. The model, conn, rs and the two array strings are shared fields
 * that these methods overwrite in turn.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

public class frmCencelReason
{
  /**
   * Column 0 holds the numeric reason id and column 1 its description; code reads the id back from
   * model column 0.
   */
  String[] columnNames = {"\u041d\u043e\u043c.", "\u041f\u0440\u0438\u0447\u0438\u043d\u0430"};
  Object[][] data = {};
  /**
   * Cells are read-only, so all edits go through the dialogs. Column 0 reports Long.class so the
   * auto-created row sorter compares ids as numbers: 2 sorts before 10, which a text comparison
   * would reverse.
   */
  private DefaultTableModel model = new DefaultTableModel(data,columnNames)
  {
    public boolean isCellEditable(int row, int column)
    {
      return false;
    }
    public Class<?> getColumnClass(int column)
    { 
       switch (column)
       {         
         case 0 : return Long.class;
         default: return Object.class;
       }
    }
   };
  private JTable jTable = new JTable(model);
  private JScrollPane JScroll;
  private JButton jBDel=new JButton();
  private JButton jBNew=new JButton();
  private JButton jBEdit=new JButton();
  /**
   * One text field serves both the create and the edit form, so each action sets its text before
   * showing the form.
   */
  private myJTextField jTFName = new myJTextField(39,0); 
  private JLabel jLName=new JLabel("\u041f\u0440\u0438\u0447\u0438\u043d\u0430 *");
  /**
   * jPInsert (label plus field) and the prompt label jText are combined in jPAll, which is passed
   * as the message body of the create and edit confirm dialogs.
   */
  private JPanel jPInsert = new JPanel(new GridLayout(1,2));
  private JPanel jPAll=new JPanel(new BorderLayout());  
  private JLabel jText=new JLabel(" ");
  public ConnectDB conn;
  /**
   * Shared result set, replaced by each query in refresh() and showAZS().
   */
  private ResultSet rs=null;
  public LogWriter log;
  private JPopupMenu jpopup = new JPopupMenu();
  private JMenuItem msetazs=new JMenuItem("\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u0410\u0417\u0421, \u0438\u043c\u0435\u044e\u0449\u0438\u0435 \u0434\u043e\u0441\u0442\u0443\u043f \u043a \u043f\u0440\u0438\u0447\u0438\u043d\u0435");
  private JMenuItem mgetazs=new JMenuItem("\u041e\u0442\u043e\u0431\u0440\u0430\u0437\u0438\u0442\u044c \u0410\u0417\u0421, \u0438\u043c\u0435\u044e\u0449\u0438\u0435 \u0434\u043e\u0441\u0442\u0443\u043f \u043a \u043f\u0440\u0438\u0447\u0438\u043d\u0435");
  private JFrame frm;
  private JDialog dlg;
  /**
   * Points to whichever of frm or dlg the constructor created; sizing, layout, cursor changes and
   * Escape handling all go through it.
   */
  private Window ww;
  /**
   * Results returned by frmShopNum for groups (imasArray) and shops (ishopArray); setAZS resets
   * both at its start and turns an empty value into the SQL word null.
   */
  private String imasArray="";
  private String ishopArray="";

  /**
   * Attached to the window, the three buttons and the table, so Escape closes the window from
   * whichever of them has focus.
   */
  KeyListener klExit = new KeyListener()
  {
    public void keyPressed(KeyEvent e)
    {
      if (e.getKeyCode()==KeyEvent.VK_ESCAPE) ww.dispose();
    }
    public void keyReleased(KeyEvent e){}
    public void keyTyped(KeyEvent e){}
  };

  /**
   * Fer true creates a standalone frame, and false creates a dialog owned by frmIn that blocks
   * input to frmIn's document while open. frmIn is used for centering in both cases, so it must
   * not be null.
   */
  public frmCencelReason(frmLogo frmLogoIn, JFrame frmIn, boolean Fer )
  {    
    if (Fer)
    { 
      frm = new JFrame("\u0421\u043f\u0440\u0430\u0432\u043e\u0447\u043d\u0438\u043a \u043f\u0440\u0438\u0447\u0438\u043d \u0441\u043f\u0438\u0441\u0430\u043d\u0438\u044f");
      frm.setResizable(false);
      ww=frm;
    }
    else
    {
      dlg=new JDialog(frmIn,"\u0421\u043f\u0440\u0430\u0432\u043e\u0447\u043d\u0438\u043a \u043f\u0440\u0438\u0447\u0438\u043d \u0441\u043f\u0438\u0441\u0430\u043d\u0438\u044f", Dialog.ModalityType.DOCUMENT_MODAL);
      dlg.setResizable(false);
      ww=dlg;    
    }

    Dimension DimentionFormLogo = new Dimension(650, 600);

    // The connection and log come from frmLogoIn and must be set before the refresh() call at the
    // end of the constructor.
    conn=frmLogoIn.conn;
    log=frmLogoIn.log;
        
    // With a null layout, every component is placed by its setBounds rectangle, so all sizes here
    // are fixed pixels.
    ww.setLayout(null);
    ww.setSize(DimentionFormLogo);
    // Centers the window on frmIn: for frmIn at x=100 with width 800, x becomes 100+400-325=175,
    // and y is computed the same way from the height 600.
    ww.setLocation(frmIn.getX()+frmIn.getWidth()/2-(int)(DimentionFormLogo.getWidth())/2,frmIn.getY()+frmIn.getHeight()/2-(int)(DimentionFormLogo.getHeight())/2);
        
    jPInsert.setSize(300,150);

    ww.addKeyListener(klExit);

    jBDel.setText("\u0423\u0434\u0430\u043b\u0438\u0442\u044c");
    jBDel.setBounds(new Rectangle(210,535,100,25));
    jBDel.addActionListener(new java.awt.event.ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
          // getSelectedRow() returns -1 when nothing is selected, so this guard prevents an index
          // error in the model lookups below.
          if (jTable.getSelectedRow()<0)
          {
            JOptionPane.showMessageDialog(null,"\u041d\u0435 \u0432\u044b\u0431\u0440\u0430\u043d\u0430 \u043f\u0440\u0438\u0447\u0438\u043d\u0430 \u0441\u043f\u0438\u0441\u0430\u043d\u0438\u044f \u0438\u0437 \u0441\u043f\u0438\u0441\u043a\u0430.","\u041e\u0448\u0438\u0431\u043a\u0430",JOptionPane.ERROR_MESSAGE); 
            return;
          }
                    
          // The view row is converted to a model row because the auto row sorter may have
          // reordered the table. Without the conversion, a header-sorted table would show and
          // delete a different reason. getRowSorter() is non-null because
          // setAutoCreateRowSorter(true) runs before the window becomes visible.
          if (JOptionPane.showConfirmDialog(null, "\u0412\u044b \u0443\u0432\u0435\u0440\u0435\u043d\u044b, \u0447\u0442\u043e \u0445\u043e\u0442\u0438\u0442\u0435 \u0443\u0434\u0430\u043b\u0438\u0442\u044c \u043f\u0440\u0438\u0447\u0438\u043d\u0443 \u0441\u043f\u0438\u0441\u0430\u043d\u0438\u044f '"+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),1)+"' ?" , "\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
          {
            try
            {
              // Only the row from getSelectedRow(), the lowest selected view index, is deleted,
              // even when several rows are selected.
              conn.ExecAsk("SELECT gf_do_cancellation_reason_del("+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),0).toString()+",'0')");
              // A non-empty warning from the connection is shown instead of the default success
              // text.
              String us=conn.getWarninig();
              if (us.length()==0)us="\u041a\u0430\u0440\u0442\u043e\u0447\u043a\u0430 \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u0443\u0434\u0430\u043b\u0435\u043d\u0430."; 
              JOptionPane.showMessageDialog(null,us,"",JOptionPane.PLAIN_MESSAGE);   
            }
            catch (SQLException ex)
            {
              JOptionPane.showMessageDialog(null,ex.getMessage(),"\u041e\u0448\u0438\u0431\u043a\u0430",JOptionPane.ERROR_MESSAGE);
              log.writeOp(ex.getMessage());
            }
            // Reloads after both success and failure, so the table reflects whatever the database
            // now holds.
            refresh();
          }           
        }
    });
    jBDel.addKeyListener(klExit);
        
    jBNew.setText("\u0421\u043e\u0437\u0434\u0430\u0442\u044c");
    jBNew.setBounds(new Rectangle(10,535,100,25));
    jBNew.addActionListener(new java.awt.event.ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
          jTFName.setText("");
          jText.setText("\u0421\u043e\u0437\u0434\u0430\u0442\u044c \u043d\u043e\u0432\u0443\u044e \u043f\u0440\u0438\u0447\u0438\u043d\u0443 \u0441\u043f\u0438\u0441\u0430\u043d\u0438\u044f?");
          // The form reopens until the user declines. An empty name shows an error and asks again,
          // and a database error also asks again with the typed text kept. Only success returns.
          while (JOptionPane.showConfirmDialog(null,jPAll,"\u0421\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u043f\u0440\u0438\u0447\u0438\u043d\u044b \u0441\u043f\u0438\u0441\u0430\u043d\u0438\u044f",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
          {
            if (jTFName.getText().length()==0)
            {
              JOptionPane.showMessageDialog(null,"\u041d\u0435 \u0432\u0432\u0435\u0434\u0435\u043d\u0430 \u043f\u0440\u0438\u0447\u0438\u043d\u0430.","\u041e\u0448\u0438\u0431\u043a\u0430",JOptionPane.ERROR_MESSAGE);
              continue;
            }
            else
            {
              try
              {
                // Single quotes are doubled so the typed text stays a single SQL string literal;
                // for example O'Neil is sent as 'O''Neil'.
                conn.ExecAsk("SELECT gf_do_cancellation_reason_add( NULL, '"+jTFName.getText().replace("'", "''")+"', FALSE)");
                String us=conn.getWarninig();
                if (us.length()==0)us="\u041f\u0440\u0438\u0447\u0438\u043d\u0430 \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u0441\u043e\u0437\u0434\u0430\u043d\u0430."; 
                JOptionPane.showMessageDialog(null,us,"",JOptionPane.PLAIN_MESSAGE);
                refresh(); 
                return;
              }
              catch (SQLException ex)
              {
                JOptionPane.showMessageDialog(null,ex.getMessage(),"\u041e\u0448\u0438\u0431\u043a\u0430",JOptionPane.ERROR_MESSAGE);
                log.writeOp(ex.getMessage());
              }  
            }
          }
        }        
    });
    jBNew.addKeyListener(klExit);

    jBEdit.setText("\u0418\u0437\u043c\u0435\u043d\u0438\u0442\u044c");
    jBEdit.setBounds(new Rectangle(110,535,100,25));
    jBEdit.setMargin(new Insets(1,1,1,1));
    jBEdit.addActionListener(new java.awt.event.ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
          if (jTable.getSelectedRow()<0)
          {
            JOptionPane.showMessageDialog(null,"\u041d\u0435 \u0432\u044b\u0431\u0440\u0430\u043d\u0430 \u043f\u0440\u0438\u0447\u0438\u043d\u0430 \u0441\u043f\u0438\u0441\u0430\u043d\u0438\u044f \u0438\u0437 \u0441\u043f\u0438\u0441\u043a\u0430.","\u041e\u0448\u0438\u0431\u043a\u0430",JOptionPane.ERROR_MESSAGE); 
          }
          else
          {
            // The field is prefilled with the selected row's current description, read from the
            // model row after sorter conversion.
            jTFName.setText(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),1).toString());                         
            jText.setText("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f?");
            while (JOptionPane.showConfirmDialog(null,jPAll,"\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u043f\u0440\u0438\u0447\u0438\u043d\u044b \u0441\u043f\u0438\u0441\u0430\u043d\u0438\u044f",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
            {
              if (jTFName.getText().length()==0)
              {
                JOptionPane.showMessageDialog(null,"\u041d\u0435 \u0432\u0432\u0435\u0434\u0435\u043d\u0430 \u043f\u0440\u0438\u0447\u0438\u043d\u0430 \u0441\u043f\u0438\u0441\u0430\u043d\u0438\u044f.","\u041e\u0448\u0438\u0431\u043a\u0430",JOptionPane.ERROR_MESSAGE);
                continue;
              }
              else
              {
                try
                {
                  // The selected row's id is passed as both the first and the second argument,
                  // followed by the quote-escaped new text.
                  conn.ExecAsk("SELECT gf_do_cancellation_reason_change("+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),0).toString()+","+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),0).toString()+", '"+jTFName.getText().replace("'", "''")+"','0');");
                  String us=conn.getWarninig();
                  if (us.length()==0)us="\u041f\u0440\u0438\u0447\u0438\u043d\u0430 \u0441\u043f\u0438\u0441\u0430\u043d\u0438\u044f \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0430."; 
                  JOptionPane.showMessageDialog(null,us,"",JOptionPane.PLAIN_MESSAGE);
                  refresh(); 
                  return;
                }
                catch (SQLException ex) 
                {
                  JOptionPane.showMessageDialog(null,ex.getMessage(),"\u041e\u0448\u0438\u0431\u043a\u0430",JOptionPane.ERROR_MESSAGE);
                  log.writeOp(ex.getMessage());
                }  
              }
            }    
          }
        }        
    });
    jBEdit.addKeyListener(klExit);

    jTable.getColumnModel().getColumn(0).setPreferredWidth(50);
    jTable.getColumnModel().getColumn(1).setPreferredWidth(350);
    jTable.addKeyListener(klExit);
     
    jPInsert.add(jLName);
    jPInsert.add(jTFName);

    jTable.setAutoCreateRowSorter(true);

    jTable.setRowSelectionAllowed(true);
    // Multiple selection matters only for setAZS, which processes every selected row. Edit and
    // delete use only getSelectedRow().
    jTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    jText.setPreferredSize(new Dimension(0,24));
    jText.setHorizontalAlignment(JLabel.CENTER);
    jText.setVerticalAlignment(JLabel.CENTER);
    
    jPAll.add(jText,BorderLayout.SOUTH);
    jPAll.add(jPInsert,BorderLayout.CENTER);

    // The access menu and its mouse listener exist only for Type 2; other types get a plain table.
    if (frmLogoIn.Type==2)
    {
      msetazs.addActionListener(new java.awt.event.ActionListener()
      {
          public void actionPerformed(ActionEvent e)
          {
            setAZS(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),0).toString(),frmLogoIn); 
          }
      });
      jpopup.add(msetazs);

      mgetazs.addActionListener(new java.awt.event.ActionListener()
      {
          public void actionPerformed(ActionEvent e)
          {
            showAZS(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),0).toString());
          }
      });
      jpopup.add(mgetazs);

      jTable.addMouseListener(new MouseAdapter()
      { 
        public void mousePressed(MouseEvent e) 
        {
          // Any non-left mouse press opens the menu, but only when rows are already selected, so
          // both menu actions always have a row to read.
          if ((e.getButton()!=MouseEvent.BUTTON1)&&(e.getID()==MouseEvent.MOUSE_PRESSED))
          {          
            Math.round(e.getY()/ (jTable.getRowHeight()));
            if (jTable.getSelectedRowCount()>0)
            {
              // Showing access is enabled only for exactly one selected row because showAZS lists
              // a single reason, while setting access applies to all selected rows.
              mgetazs.setEnabled(jTable.getSelectedRowCount()==1);
              jpopup.show(jTable, e.getX(), e.getY()); 
            } 
          }
        }
      });
    }
    
    ww.add(jBEdit,null);
    ww.add(jBNew,null);
    ww.add(jBDel,null);
    JScroll=new JScrollPane(jTable);
    JScroll.setBounds(new Rectangle(10,10,625,510));
    ww.add(JScroll);
            
    // All three editing buttons share the same permission flag, so a user either has full
    // create/edit/delete rights here or none.
    jBNew.setEnabled(frmLogoIn.localConf.bMakeChange[0x0A]);
    jBEdit.setEnabled(frmLogoIn.localConf.bMakeChange[0x0A]);
    jBDel.setEnabled(frmLogoIn.localConf.bMakeChange[0x0A]);
         
    // The table is filled before the window is shown. For the dialog variant, setVisible blocks
    // until the dialog closes.
    refresh();
    ww.setVisible(true);
  }

  /**
   * Rebuilds the table model from the database; every change action calls it afterwards.
   */
  private void refresh()
  {
    // Wait cursor during the query; the finally block restores it even when the query throws.
    ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
    // Selection is cleared before the rows are removed, so no selection index points past the
    // shrinking model.
    jTable.clearSelection();
    while (model.getRowCount()>0)
    {
      model.removeRow(0);
    }
    try
    {
     // Only rows with full_del = false are loaded, sorted by description. The id is read with
     // getLong to match the Long class of column 0.
     rs=conn.QueryAsk("SELECT id, description " +
                          "  FROM gd_cancellation_reason " +
                          " WHERE full_del = false" +
                          " ORDER BY description");
      while (rs.next())
      {
        model.addRow(new Object[] {rs.getLong(1),rs.getString(2) });
      }
    }
    catch (SQLException e)
    {
      // A query failure is only logged; the user sees an empty or partly filled table and no
      // message.
      log.writeErr(e.getMessage());
    }
    finally
    {
      ww.setCursor(Cursor.getDefaultCursor());
    }
    model.newRowsAdded(new TableModelEvent(model));
  }
    
  /**
   * Builds an HTML listing in a scrolling label from two queries. The first finds access rows tied
   * to a group (id_shop = -1) and the second finds rows tied to a single shop (id_matrix = -1). If
   * both return nothing, the default text stays.
   */
  void showAZS(String cencelid)
  {
    JDialog dlgparamshow = new JDialog(ww,"\u0421\u043f\u0438\u0441\u043e\u043a \u0410\u0417\u0421, \u0438\u043c\u0435\u044e\u0449\u0438\u0435 \u0434\u043e\u0441\u0442\u0443\u043f \u043a \u043f\u0440\u0438\u0447\u0438\u043d\u0435", Dialog.ModalityType.DOCUMENT_MODAL);
    dlgparamshow.setLayout(null);
    dlgparamshow.setSize(new Dimension(600,500));
    dlgparamshow.setResizable(false);
    dlgparamshow.setLocation((int)(ww.getX()+ww.getWidth()/2)-dlgparamshow.getWidth()/2,(int)(ww.getY()+ww.getHeight()/2)-dlgparamshow.getHeight()/2);
 
    JLabel lbl=new JLabel();
    
    lbl.setVerticalAlignment(SwingConstants.TOP);
    
    JScrollPane JShow=new JScrollPane(lbl);
    JShow.setBounds(new Rectangle(10,10,580,430));
    JShow.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);    
    JShow.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    
    JButton jBOk=new JButton("\u0417\u0430\u043a\u0440\u044b\u0442\u044c");
    jBOk.setBounds(new Rectangle(490,447,100,20));
    jBOk.addActionListener(new java.awt.event.ActionListener()
    {
         public void actionPerformed(ActionEvent e){dlgparamshow.dispose();}
    });
    dlgparamshow.add(jBOk);

    // i_razdel: the default text is still shown and gets replaced by the first found section
    int i_len=1, i_razdel=1;

    // The label starts with empty text, so this sets the default message shown when no access rows
    // are found.
    lbl.setText(lbl.getText()+"<html>\u0414\u043e\u0441\u0442\u0443\u043f\u043d\u043e \u0432\u0441\u0435\u043c \u0410\u0417\u0421.</html>");
    
    try
    {

     rs=conn.QueryAsk(
        "SELECT t0.title"
       +"  FROM sd_group_ident AS t0, gd_cancellation_reason_access as t1"
       +" WHERE t1.id_cancellation_reason="+cencelid
       +"   AND t1.id_shop=(-1)"
       +"   AND t1.id_matrix!=(-1)"
       +"   AND t0.id=t1.id_matrix"
       +" ORDER BY t0.id");      
      
      while (rs.next())
      {
        // i_len is 1 until the current section has written its heading, so the heading and opening
        // table tag are emitted only once, on the section's first row.
        if (i_len!=0)
        {
          if (i_razdel!=0) lbl.setText("<html>");
          lbl.setText(lbl.getText()+"<div>\u0414\u043b\u044f \u0433\u0440\u0443\u043f\u043f\u044b \u0410\u0417\u0421: </div><br/><table>");
          i_len=0;
          i_razdel=0;
        }
        lbl.setText(lbl.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");                
      }
      // The table is closed only if this section produced at least one row.
      if (i_len==0)lbl.setText(lbl.getText()+"</table><br/><br/>");

      // The heading flag is reset for the shop section. i_razdel is left as it is, so group rows
      // already written are kept rather than replaced by a new opening tag.
      i_len=1;
      
     rs=conn.QueryAsk(
        "SELECT t0.title||' '||t0.doc_num"
       +"  FROM sd_ident AS t0, gd_cancellation_reason_access as t1"
       +" WHERE t1.id_cancellation_reason="+cencelid
       +"   AND t1.id_shop!=(-1)"
       +"   AND t1.id_matrix=(-1)"
       +"   AND t0.id=t1.id_shop"
       +" ORDER BY t0.id");            
      while (rs.next())
      {
        if (i_len!=0)
        {
          if (i_razdel!=0) lbl.setText("<html>");
          lbl.setText(lbl.getText()+"<div>\u0414\u043b\u044f \u0410\u0417\u0421: </div><br/><table>");
          i_len=0;
          i_razdel=0;
        }
        lbl.setText(lbl.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");                
      }
      if (i_len==0)lbl.setText(lbl.getText()+"</table><br/><br/>");
    }
    catch (SQLException e)
    {
      log.writeErr(e.getMessage());
    }
    // Appended whether or not any query succeeded, including when an exception stopped the listing
    // partway.
    lbl.setText(lbl.getText()+"</html>");
    dlgparamshow.add(JShow);    
    dlgparamshow.setVisible(true);      
    
  }
    
  /**
   * First asks which shops (or, when configured, which groups) to use, then whether to grant or
   * revoke, then calls the access function once for every selected table row. Cancelling any step
   * returns without changes.
   */
  void setAZS(String cencelid, frmLogo frmLogoIn)
  {
    imasArray = "";
    ishopArray = "";
    
    // Configuration entry 79 equal to "2" allows choosing between shops and groups; otherwise only
    // a shop selection is offered.
    if (frmLogoIn.localConf.bConf[79].equals("2"))
    {
      ButtonGroup jBGroup = new ButtonGroup();                
      JRadioButton jRBShop = new JRadioButton("\u0412\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0435 \u0410\u0417\u0421");
      JRadioButton jRBGroup =new JRadioButton("\u0412\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0435 \u0433\u0440\u0443\u043f\u043f\u044b \u0410\u0417\u0421");
          
      jBGroup.add(jRBShop);
      jBGroup.add(jRBGroup);
      
      JPanel jPRBSelect = new JPanel();
      jPRBSelect.setLayout(new GridLayout(2, 1));
      jPRBSelect.add(jRBShop);
      jPRBSelect.add(jRBGroup);

      jRBShop.setSelected(true);
      // YES_OPTION and OK_OPTION both equal 0, so pressing Yes passes this check and No or closing
      // the dialog returns.
      if (JOptionPane.showConfirmDialog(null,jPRBSelect, "\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0410\u0417\u0421, \u0438\u043c\u0435\u044e\u0449\u0438\u0435 \u0434\u043e\u0441\u0442\u0443\u043f \u043a \u043f\u0440\u0438\u0447\u0438\u043d\u0435 \u0441\u043f\u0438\u0441\u0430\u043d\u0438\u044f", JOptionPane.YES_NO_OPTION ) != JOptionPane.OK_OPTION )
      {
        return;
      }
      
      if (jRBShop.isSelected())
      {
        // A null result from frmShopNum means the selection was cancelled, so nothing is changed.
        ishopArray =new frmShopNum(frmLogoIn, ww, false, false).Show(3);
        if (ishopArray==null)
          return;
      }

      if (jRBGroup.isSelected())
      {
        imasArray=new frmShopNum(frmLogoIn, ww, true , false).ShowGroup2(3);
        if (imasArray==null)
          return;
      }
    }
    else
    {  
      ishopArray =new frmShopNum(frmLogoIn, ww, false, false).Show(3);
      if (ishopArray==null) return;      
    }
    
    ButtonGroup jBGroup = new ButtonGroup();
            
    JRadioButton jRBon = new JRadioButton("\u0414\u0430\u0442\u044c \u0434\u043e\u0441\u0442\u0443\u043f");
    JRadioButton jRBoff =new JRadioButton("\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c \u0434\u043e\u0441\u0442\u0443\u043f");
          
    jBGroup.add(jRBon);
    jBGroup.add(jRBoff);
      
    JPanel jPRBSelect = new JPanel();
    jPRBSelect.setLayout(new GridLayout(2, 1));
    jPRBSelect.add(jRBon);
    jPRBSelect.add(jRBoff);
     
    jRBon.setSelected(true);
     
    if (JOptionPane.showConfirmDialog(null,jPRBSelect, "\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0410\u0417\u0421, \u0438\u043c\u0435\u044e\u0449\u0438\u0435 \u0434\u043e\u0441\u0442\u0443\u043f \u043a \u043f\u0440\u0438\u0447\u0438\u043d\u0435 \u0441\u043f\u0438\u0441\u0430\u043d\u0438\u044f", JOptionPane.YES_NO_OPTION ) != JOptionPane.OK_OPTION ) return;

    // "1" grants access and "0" revokes it; the value is sent as a quoted string.
    String defaultChoise="1";
          
    if (jRBon.isSelected()) { defaultChoise="1"; }
    if (jRBoff.isSelected())  { defaultChoise="0"; }

    // The kind that was not chosen is sent as SQL NULL. For example, picking shops leaves
    // imasArray empty, so the call carries ishopArray then null.
    if (imasArray.length()==0) imasArray="null";
    if (ishopArray.length()==0) ishopArray="null";
    
    // Selected rows are processed from last to first. A warning or error on one row is collected
    // and the loop continues, so one failure does not stop the rest.
    int k=jTable.getSelectedRowCount();

    String warning="";
    while (k>0)
    {
      try
      {
        k--;
        conn.ExecAsk("SELECT gf_do_cancellation_reason_access_change('"+(String)(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRows()[k]),0).toString())+"', '"+defaultChoise+"' ," + ishopArray + ","+imasArray+",'0')");
        String w=conn.getWarninig();
        if (w.length()>0) warning+=w+"\n";
       }
      catch (SQLException e)
      {
        warning+=e.getMessage()+"\n";
        log.writeErr(e.getMessage());
      }
    }

    // One summary message covers all rows: the collected warnings and errors, or a success text
    // when there were none.
    if (warning.length()==0) warning="\u0414\u0430\u043d\u043d\u044b\u0435 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u044b.";
    JOptionPane.showMessageDialog(null,warning,"",JOptionPane.PLAIN_MESSAGE);
    refresh();
         
  }

}

/*
 * Shows a window with a read-only table of tax rates and lets the user create, change or delete a
 * rate through stored database functions. Each of the three buttons reuses one shared form panel
 * (number, rate, description) inside a confirm dialog. After each database call, refresh() reloads
 * the table and returns the highest number, and the number field is prefilled with that value plus
 * one. Escape closes the window from any component that has this class registered as its key
 * listener.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmTax implements KeyListener
{

	  String[] columnNames = {"Ном.","Ставка","Описание"};
	  Object[][] data = {};

      /**
       * Cells are never editable in place, so every change goes through the create or edit form
       * and a database call.
       */
      private DefaultTableModel model = new DefaultTableModel(data, columnNames)
      {
    	private static final long	serialVersionUID	= 1L;

		public boolean isCellEditable(int rowIndex, int mColIndex)
			{
		      return false;
			}
      };
      
      private JTable jTable = new JTable(model);
      private TableColumn column = null;
      private JScrollPane JScroll; 
      private JButton jBDel = new JButton();
      private JButton jBNew = new JButton();
      private JButton jBEdit = new JButton();
      
      /**
       * The form fields keep their contents between dialog rounds, so a user who fails validation
       * sees their own input again.
       */
      private myJTextField jTFIndex = new myJTextField(39,1,true);
      private myJTextField jTFCount = new myJTextField(5,2,true);
      private myJTextField jTFDesc = new myJTextField(1023,0,true);
      private JLabel jLIndex = new JLabel("Номер *");
      private JLabel jLName = new JLabel("Ставка *");
      private JLabel jLIDesc = new JLabel("Описание");
      /**
       * Three rows of label and field pairs, filled in the order added in the constructor.
       */
      private JPanel jPInsert = new JPanel(new GridLayout(3,2) );
      /**
       * Body of the create and edit confirm dialogs: the form sits in the centre and jText holds
       * the question, which each action sets before showing it.
       */
      private JPanel jPAll = new JPanel(new BorderLayout() );
      private JLabel jText = new JLabel(" ");


      public ConnectDB conn;
      private ResultSet rs = null;
      public LogWriter log;
      private JFrame frm;
      private JDialog dlg;
      /**
       * Whichever window the constructor built, the frame or the dialog; the layout, the placement
       * and the Escape key all act on it.
       */
      private Window ww;

      
      
      // KeyListener функции
  	  @Override
  	public void keyPressed(KeyEvent paramKeyEvent)
  	{
  		// Key code 27 is Escape; it disposes the whole window, not just the focused control.
  		if(paramKeyEvent.getKeyCode() == 27) ww.dispose();		
  	}
  	@Override
  	public void keyReleased(KeyEvent paramKeyEvent) {}
  	@Override
  	public void keyTyped(KeyEvent paramKeyEvent) {}

      /**
       * When ModalDialog is true the code builds a plain JFrame; otherwise it builds a
       * document-modal JDialog owned by Owner. In both cases the window is centred on Owner: an
       * owner at x=100 with width 1000 puts the 550-wide window at 100+500-275=325.
       */
      public frmTax(frmLogo logo, JFrame Owner, boolean ModalDialog)
      {
          if (ModalDialog)
          {
              frm = new JFrame("Справочник налогов");
              frm.setResizable(false);
              ww = frm;
          }
          else
          {
        	  dlg = new JDialog(Owner,"Справочник налогов",Dialog.ModalityType.DOCUMENT_MODAL);
              dlg.setResizable(false);
              ww = dlg;
          }
          Dimension dim = new Dimension(550, 420);
          conn = logo.conn;         
          log = logo.log;         
          // With a null layout, the setBounds calls below alone decide where the buttons and table
          // go.
          ww.setLayout(null);
          ww.setSize(dim);
          ww.setLocation(Owner.getX()+Owner.getWidth()/2-(int)dim.getWidth()/2,Owner.getY()+Owner.getHeight()/2-(int)dim.getHeight()/2);

          jPInsert.setSize(300,150);
          ww.addKeyListener(this);

          
          jBDel.setText("Удалить");
          jBDel.setBounds(new Rectangle(210, 360, 100, 25));
          jBDel.addActionListener(new ActionListener()
          {
        	  @Override
              public void actionPerformed(ActionEvent e)
              {
                  if (jTable.getSelectedRow() < 0)
                  {
                      JOptionPane.showMessageDialog(null, "Не выбран налог из списка.","Ошибка",JOptionPane.ERROR_MESSAGE);
                  }
                  else
                  {
                      // The prompt shows the rate (column 1), while the delete call passes the
                      // number (column 0). A return value of 0 is YES_OPTION.
                      if (JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите удалить карточку с налогом '" + model.getValueAt(jTable.getSelectedRow(), 1) + "' ?", "Подтверждение", JOptionPane.YES_NO_OPTION) == 0)
                      {
                          try
                          {
                        	  conn.ExecAsk("SELECT * FROM gf_do_tax_del(" + model.getValueAt(jTable.getSelectedRow(), 0) + ",'0')");
                              // An empty warning from the connection counts as success; otherwise
                              // the server's warning text is shown in place of the success
                              // message.
                              String msg = conn.getWarninig();
                              if (msg.length() == 0) msg = "Карточка успешно удалена.";
                              JOptionPane.showMessageDialog(null,msg,"",JOptionPane.CLOSED_OPTION);
                          }
                          catch (SQLException error)
                          {
                              JOptionPane.showMessageDialog(null,error.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
                              log.writeOp(error.getMessage());
                          }
                          // Reloads the table whether the delete succeeded or failed, so the table
                          // matches the database and the number field suggests the next free
                          // value.
                          jTFIndex.setText(String.valueOf((refresh() + 1)));
                      } 
                  }
              }
          });
          jBDel.addKeyListener(this);
          if (logo.Type != 0) jBDel.setVisible(false);


          
          jBNew.setText("Создать");
          jBNew.setBounds(new Rectangle(10, 360, 100, 25));
          jBNew.addActionListener(new ActionListener()
          {
        	  @Override
              public void actionPerformed(ActionEvent e)
              {
                  // Suggests the next number: if the largest existing number is 7, the field shows
                  // "8".
                  jTFIndex.setText(String.valueOf((refresh() + 1)));
                  jTFCount.setText("");
                  jTFDesc.setText("");
                  jText.setText("Создать новую карточку?");
                  // The loop shows the form again after each validation or database error.
                  // Pressing No or closing the dialog ends it, and a successful save leaves
                  // through the return.
                  while (JOptionPane.showConfirmDialog(null, jPAll, "Создание карточки налога", JOptionPane.YES_NO_OPTION) == 0)
                  {
                      if (jTFCount.getText().length() == 0)
                      {
                          JOptionPane.showMessageDialog(null, "Не введен налог.","Ошибка",JOptionPane.ERROR_MESSAGE);
                          continue;
                      }
                      if (jTFIndex.getText().length() == 0)
                      {
                          JOptionPane.showMessageDialog(null, "Не введен номер.","Ошибка",JOptionPane.ERROR_MESSAGE);
                          continue;
                      }
                      // The number must parse as an integer; the normalised digits, not the raw
                      // text, go into the SQL.
                      String sIndex = toIntegerText(jTFIndex.getText());
                      if (sIndex == null)
                      {
                          JOptionPane.showMessageDialog(null, "Неверный номер.","Ошибка",JOptionPane.ERROR_MESSAGE);
                          continue;
                      }
                      try
                      {
                    	  // Single quotes in the description are doubled so they stay inside the
                    	  // SQL string literal.
                    	  conn.ExecAsk("SELECT * FROM gf_do_tax_add(" + sIndex + ",'" + func.StrToNumStr(jTFCount.getText()) + "','" + jTFDesc.getText().replace("'", "''") + "','0')");
                          String msg = conn.getWarninig();
                          if (msg.length() == 0) msg = "Карточка успешно создана.";
                          JOptionPane.showMessageDialog(null,msg,"",JOptionPane.CLOSED_OPTION);
                          jTFIndex.setText(String.valueOf((refresh() + 1)));
                          return;
                      }
                      catch (SQLException error)
                      {
                          JOptionPane.showMessageDialog(null,error.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
                          log.writeOp(error.getMessage());
                          // After a failed insert, the number is reset to the next free value
                          // before the form reopens; the rate and description keep what was typed.
                          jTFIndex.setText(String.valueOf((refresh() + 1)));
                      }
                  }
              }                  
			}
          );          
          jBNew.addKeyListener(this);


          jBEdit.setText("Изменить");
          jBEdit.setBounds(new Rectangle(110, 360, 100, 25));
          jBEdit.setMargin(new Insets(1,1,1,1));
          jBEdit.addActionListener(new ActionListener()
          {
        	  @Override
              public void actionPerformed(ActionEvent e)
              {
                  if (jTable.getSelectedRow() < 0)
                  {
                      JOptionPane.showMessageDialog(null, "Не выбран налог из списка.","Ошибка",JOptionPane.ERROR_MESSAGE);
                  }
                  else
                  {
                      // Prefills the form from the selected row; the number can be changed as well
                      // as the rate and description.
                      jTFIndex.setText(model.getValueAt(jTable.getSelectedRow(), 0).toString());
                      jTFCount.setText(model.getValueAt(jTable.getSelectedRow(), 1).toString());
                      jTFDesc.setText(model.getValueAt(jTable.getSelectedRow(), 2).toString());
                      jText.setText("Сохранить изменения?");
                      while (JOptionPane.showConfirmDialog(null, jPAll, "Изменение карточки налога", JOptionPane.YES_NO_OPTION) == 0)
                      {
                          if (jTFCount.getText().length() == 0)
                          {
                              JOptionPane.showMessageDialog(null, "Не введен налог.","Ошибка",JOptionPane.ERROR_MESSAGE);
                              continue;
                          }
                          if (jTFIndex.getText().length() == 0)
                          {
                              JOptionPane.showMessageDialog(null, "Не введен номер.","Ошибка",JOptionPane.ERROR_MESSAGE);
                              continue;
                          }
                          String sIndex = toIntegerText(jTFIndex.getText());
                          if (sIndex == null)
                          {
                              JOptionPane.showMessageDialog(null, "Неверный номер.","Ошибка",JOptionPane.ERROR_MESSAGE);
                              continue;
                          }
                          
                          try
                          {
                        	  // Passes the row's current number first and the possibly new number
                        	  // second, so the stored function can find the record and renumber
                        	  // it.
                        	  conn.ExecAsk(
                        			  "SELECT * FROM gf_do_tax_change(" +
                        			  model.getValueAt(jTable.getSelectedRow(), 0) +"," +
                        			  sIndex + "," +
                        			  " '" + func.StrToNumStr(jTFCount.getText()) + "'," +
                        			  " '" + jTFDesc.getText().replace("'", "''") +"','0');");
                              String msg = conn.getWarninig();
                              if (msg.length() == 0) msg = "Карточка успешно изменена.";
                              JOptionPane.showMessageDialog(null,msg,"",JOptionPane.CLOSED_OPTION);
                              jTFIndex.setText(String.valueOf((refresh() + 1)));
                              return;
                          }
                          catch (SQLException err)
                          {
                              // A failure here does not call refresh(), so the selection stays in
                              // place and the next round can still read the original number from
                              // the selected row.
                              JOptionPane.showMessageDialog(null,err.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
                              log.writeOp(err.getMessage());
                          }
                      } 
                  }
              }                  
			}
          );
          jBEdit.addKeyListener(this);

		  jTable.addKeyListener(this);

          column = jTable.getColumnModel().getColumn(0);
          column.setPreferredWidth(50);
          column = jTable.getColumnModel().getColumn(1);
          column.setPreferredWidth(50);
          column = jTable.getColumnModel().getColumn(2);
          column.setPreferredWidth(220);


          jPInsert.add(jLIndex);
          jPInsert.add(jTFIndex);
          jPInsert.add(jLName);
          jPInsert.add(jTFCount);
          jPInsert.add(jLIDesc);
          jPInsert.add(jTFDesc);
          
          jTable.setRowSelectionAllowed(true);
          // Single selection makes getSelectedRow() name exactly one tax for edit and delete.
          jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
          
        jText.setPreferredSize(new Dimension(0, 24));
        jText.setHorizontalAlignment(SwingConstants.CENTER);
        jText.setVerticalAlignment(SwingConstants.CENTER);
                
        jPAll.add(jText, BorderLayout.SOUTH);
        jPAll.add(jPInsert, BorderLayout.CENTER);        

        ww.add(jBNew, null);
        ww.add(jBEdit, null);
        ww.add(jBDel, null);
        // The first load both fills the table and sets the suggested number before the window is
        // shown.
        jTFIndex.setText(String.valueOf((refresh() + 1)));
    	JScroll = new JScrollPane(jTable); 
        JScroll.setBounds(new Rectangle(10, 10, 525, 340));
        ww.add(JScroll, null);

        
        // All three buttons depend on the same permission flag at index 1, independent of the
        // visibility rule for delete.
        jBNew.setEnabled(logo.localConf.bMakeChange[1]);
        jBEdit.setEnabled(logo.localConf.bMakeChange[1]);
        jBDel.setEnabled(logo.localConf.bMakeChange[1]);
        
        
        ww.setVisible(true);
    }

    /**
     * Returns the trimmed text as a canonical integer string, or null if it is not an integer. For
     * example, " 007 " becomes "7", "-3" stays "-3", and "1.5" or an all-blank string gives null.
     * There is no size limit, because BigInteger is used.
     */
    private static String toIntegerText(String text)
    {
        try
        {
            return new BigInteger(text.trim()).toString();
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /**
     * Empties the model, reloads it from gf_get_tax_list() with each column stored as a string,
     * and returns the largest value of column 1 read as an int. It returns 0 when the list is
     * empty or the query fails; a failure is logged, not shown to the user.
     */
    private int refresh()
    {
        int iMax = 0;
        // Clears the selection before rows are removed, so no listener sees a selection that
        // points past the shrinking model.
        jTable.clearSelection();
        while (model.getRowCount() > 0)
        {
        	model.removeRow(0);
        }
        try
        {
        	rs = conn.QueryAsk("SELECT * FROM gf_get_tax_list()");
            while (rs.next())
            {
                model.addRow(new Object[] { rs.getString(1), rs.getString(2), rs.getString(3)});
                if (iMax < rs.getInt(1)) iMax = rs.getInt(1);
            }
        }
        catch (SQLException err)
        {
            log.writeErr(err.getMessage());  
        }
        model.newRowsAdded(new TableModelEvent(model));
        return iMax;
    }

}

/*
 * Shows a modal dialog for editing one parameter of a desk as a whole. The constructor loads the
 * current value for a desk, type and subtype from uaction.gd_manager_addinfo, shows it in a text
 * field laid out on a FormLayout grid, and blocks in setVisible until the dialog closes. Apply
 * passes the text to uaction.gf_manager_do_act_param, Reset passes NULLs, and Cancel or Escape
 * close without saving. tval chooses the column: 0 is the numeric value and other numbers the text
 * tvalue, and 2 also demands a fixed text format before anything is sent.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Serves as key listener for the dialog, the text field and the Apply and Cancel buttons, so
 * Escape pressed in any of them disposes the dialog.
 */
public class frmInputInvoceParam implements KeyListener {
  private JDialog JDDialog;
  private JButton jOK = new JButton("Применить");
  private JButton jNull = new JButton("Сбросить");
  private JButton jCancel = new JButton("Отмена");
  private JLabel jLData  = new JLabel("");
  private myJTextField tf =new myJTextField(1024, 4);
  public ConnectDB conn;
  private ResultSet rs = null;
  public LogWriter log;
  /**
   * Keeps the value read at start-up; it stays null when no row matches or the query throws.
   */
  public String scurval;
  
  @Override
  public void keyPressed(KeyEvent arg0) {
      if (arg0.getKeyCode()==KeyEvent.VK_ESCAPE)
        JDDialog.dispose();
      
  }

  @Override
  public void keyReleased(KeyEvent arg0) {}

  @Override
  public void keyTyped(KeyEvent arg0) {}

  public frmInputInvoceParam(ConnectDB conn, LogWriter log, Window parent, int typ, int sybtyp, String cap, int iDesk, int tval, int maxLen) {
      JDDialog = new JDialog(parent, cap, Dialog.ModalityType.DOCUMENT_MODAL);
      
      Dimension dim = new Dimension(400, 140);
      
      this.conn = conn;
      this.log = log;
      // Six columns and seven rows: 5px margins surround a growing column and three 100px button
      // columns, and the three 20px rows for label, field and buttons are separated by 5px gaps.
      JDDialog.setLayout(new FormLayout(
          " 5px, fill:1px:grow(1), 100px, 100px, 100px, 5px",  // columns
          " 5px, 20px, 5px, 20px, 5px, 20px, 5px"));              // rows
      JDDialog.setSize(dim);
      JDDialog.setLocation((int)parent.getX()+parent.getWidth()/2-(int)dim.getWidth()/2, (int)parent.getY()+parent.getHeight()/2-(int)dim.getHeight()/2);
      JDDialog.setResizable(false);
      
      JDDialog.addKeyListener(this);
  
      jOK.setMargin(new Insets(1, 1, 1, 1));
      jCancel.setMargin(new Insets(1, 1, 1, 1));

      try {
        rs = this.conn.QueryAsk("SELECT value, tvalue FROM uaction.gd_manager_addinfo WHERE id_desk="+iDesk+" AND typ="+typ+" AND subtyp="+sybtyp+" LIMIT 1");
        if (rs.next())
          if (tval ==0)
            scurval = rs.getString(1);
          else
            scurval = rs.getString(2);

      } catch (SQLException e) {
        this.log.writeErr(e.getMessage());
      }
      tf.setText(scurval);
      jOK.addActionListener( new  ActionListener() {
              @Override
              public void actionPerformed(ActionEvent event) {
                  // tval 2 requires exactly five digits, a hyphen and six digits, such as
                  // 12345-123456. On a mismatch the error is shown and the method returns early,
                  // leaving the dialog open for correction.
                  if (tval==2 && !tf.getText().matches("^[0-9]{5}-[0-9]{6}$")) {
                    JOptionPane.showMessageDialog(null, 
                      "Ошибка формата данных. Должно быть [кодАЗС(5 символов)]-[номерЗаказа(6 символов)].",
                        "Ошибка", JOptionPane.ERROR_MESSAGE);
                    return;
                  }
                    try {
                      // The database trims the text and cuts it to maxLen characters, so with
                      // maxLen 5 the input ' abcdefg ' is stored as 'abcde'. Only tval 0 also
                      // converts the text with TO_NUMBER; every other tval, including 2, passes
                      // the literal '0' as the number.
                      if (tval==0) 
                        conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_param('"+iDesk+"', "+typ+","+sybtyp+", TO_NUMBER('"+tf.getText().replace("'", "''")+"','9999999999.999'), SUBSTRING(TRIM('"+tf.getText().replace("'", "''")+"'),1,"+maxLen+"))");
                      else
                        conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_param('"+iDesk+"', "+typ+","+sybtyp+", '0', SUBSTRING(TRIM('"+tf.getText().replace("'", "''")+"'),1,"+maxLen+"))");    
                          
                    } catch (SQLException e) {
                      JOptionPane.showMessageDialog(null, 
                        "Ошибка сохранения введенных данных"+e.toString(),
                        "Ошибка", JOptionPane.ERROR_MESSAGE);
                    }
                    // Reached after a failed save as well, so an error still closes the dialog
                    // once its message box is dismissed.
                    JDDialog.dispose();
                }
          } );
      jOK.addKeyListener(this);
      
      jNull.addActionListener( new  ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                conn.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_param('"+iDesk+"', "+typ+","+sybtyp+",  NULL, NULL)");  
                    
                } catch (SQLException e) {
                  JOptionPane.showMessageDialog(null, 
                    "Ошибка сохранения введенных данных"+e.toString(),
                    "Ошибка", JOptionPane.ERROR_MESSAGE);
                }
                JDDialog.dispose();
              }
            } );

      
      jCancel.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent arg0) {
                  JDDialog.dispose();
              }
          });
      jCancel.addKeyListener(this);
      
      jLData.setText("Введите \""+cap+"\":");      

      tf.addKeyListener(this);
      
      // Apply, Cancel and Reset sit left to right in the three 100px columns of row 6, while the
      // label and the field span columns 2 to 5 on rows 2 and 4.
      JDDialog.add(jOK, new CellConstraints(3, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
      JDDialog.add(jCancel, new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
      JDDialog.add(jNull, new CellConstraints(5, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
      JDDialog.add(jLData, new CellConstraints(2, 2, 4, 1, CellConstraints.FILL, CellConstraints.FILL));
      JDDialog.add(tf, new CellConstraints(2, 4, 4, 1, CellConstraints.FILL, CellConstraints.FILL));
      
      JDDialog.setVisible(true);
    } 
}

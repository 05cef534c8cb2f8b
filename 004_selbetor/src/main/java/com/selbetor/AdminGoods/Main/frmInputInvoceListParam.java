/*
 * Edits one parameter of one item for one desk in a document-modal dialog. The constructor reads
 * the current value from gd_actions_adm_a into a text field and then shows the dialog, so it
 * blocks until the dialog closes. OK saves the text through gf_mod_art_param, Reset sends NULLs
 * through the same function, and Cancel or Escape close without writing.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class frmInputInvoceListParam implements KeyListener
{
  private JDialog JDDialog;
  private JButton jOK = new JButton("Применить");
  private JButton jNull = new JButton("Сбросить");
  private JButton jCancel = new JButton("Отмена");
  private JLabel jLData = new JLabel("");
  private myJTextField tf = new myJTextField(1024,4);
  public ConnectDB conn;
  private ResultSet rs = null;
  public LogWriter log;
  /**
   * Holds the loaded value, taken from the numeric column when tval is 0 and from the text column
   * otherwise.
   */
  public String scurval;

  public void keyPressed(KeyEvent e)
  {
    // Escape closes without saving anything.
    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) JDDialog.dispose();
  }
  public void keyReleased(KeyEvent e)
  {
  }

  public void keyTyped(KeyEvent e)
  {
  }

  public frmInputInvoceListParam(final ConnectDB conn, LogWriter log, Window frm, final String tmpArt, final int typ, final int sybtyp, String Capt, final int iDesk, final int tval)
  {
    JDDialog = new JDialog(frm,Capt, Dialog.ModalityType.DOCUMENT_MODAL);
    Dimension size = new Dimension(350,130);
    this.conn = conn;
    this.log = log;
    JDDialog.setLayout(null);
    JDDialog.setSize(size);

    JDDialog.setLocation((frm.getX()+(frm.getWidth()/2))-((int)size.getWidth()/2),(frm.getY()+(frm.getHeight()/2))-((int)size.getHeight()/2));
    JDDialog.setResizable(false);
    JDDialog.addKeyListener(this);

    jOK.setMargin(new Insets(1, 1, 1, 1));
    jCancel.setMargin(new Insets(1, 1, 1, 1));

    try
    {
      // tmpArt and the numeric keys are placed into the SQL unquoted, and LIMIT 1 keeps only the
      // first match.
      rs = this.conn.QueryAsk("SELECT value, tvalue FROM gd_actions_adm_a WHERE id_desk="+iDesk+" AND id_list="+tmpArt+" AND typ="+typ+" AND sybtyp="+sybtyp+" LIMIT 1");
      if (rs.next())
        if(tval == 0)scurval = rs.getString(1);
        else scurval = rs.getString(2);
    }
    catch (SQLException sqle) {this.log.writeErr(sqle.getMessage());}
    // Runs even after a failed query, with scurval still unset.
    tf.setText(scurval);

    jOK.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // When tval is 0 the text is parsed with TO_NUMBER against the pattern 9999999999.999
            // and also passed as text, so "12.5" sends 12.5 and '12.5'. Otherwise a fixed '0' goes
            // in the numeric slot.
            try
            {
              // quotes are doubled so the entered text stays inside its SQL literal
              if(tval == 0)
                    conn.ExecAsk("SELECT * FROM gf_mod_art_param('"+tmpArt+"', "+typ+","+sybtyp+", TO_NUMBER('"+tf.getText().replace("'", "''")+"','9999999999.999'), '"+tf.getText().replace("'", "''")+"' ,'"+iDesk+"')");
              else conn.ExecAsk("SELECT * FROM gf_mod_art_param('"+tmpArt+"', "+typ+","+sybtyp+", '0', '"+tf.getText().replace("'", "''")+"' ,'"+iDesk+"')");
            }
            catch (SQLException sqle) {JOptionPane.showMessageDialog(null,"Ошибка сохранения введенных данных"+sqle.toString(), "Ошибка", JOptionPane.ERROR_MESSAGE); }
            // The dialog closes even when saving failed, after the error message.
            JDDialog.dispose();
          }
        });
    jOK.addKeyListener(this);

    jNull.addActionListener(new java.awt.event.ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Passes NULL for both the numeric and the text value.
                conn.ExecAsk("SELECT * FROM gf_mod_art_param('"+tmpArt+"', "+typ+","+sybtyp+",  NULL, NULL, '"+iDesk+"')");
            }
            catch (SQLException sqle) {JOptionPane.showMessageDialog(null,"Ошибка сохранения введенных данных"+sqle.toString(), "Ошибка", JOptionPane.ERROR_MESSAGE); }
            JDDialog.dispose();
        }
    });

    jCancel.addActionListener(new java.awt.event.ActionListener(){
      public void actionPerformed(ActionEvent e){JDDialog.dispose();}
    });
    jCancel.addKeyListener(this);

    jLData.setText("Введите \""+Capt+"\" для товара "+tmpArt+":");
    jLData.setBounds(new Rectangle(10, 10,330, 25));
    tf.setBounds(new Rectangle(10, 40,330, 25));

    // The buttons run right to left as OK, Reset, Cancel.
    jOK.setBounds(new Rectangle(235,70,100, 25));
    jNull.setBounds(new Rectangle(135,70,100, 25));
    jCancel.setBounds(new Rectangle(35,70,100, 25));

    tf.addKeyListener(this);

    JDDialog.add(jOK, null);
    JDDialog.add(jCancel, null);
    JDDialog.add(jNull, null);
    JDDialog.add(jLData, null);
    JDDialog.add(tf, null);

    // Called last so that every control and listener is in place before the modal dialog blocks
    // the constructor.
    JDDialog.setVisible(true);
  }
}

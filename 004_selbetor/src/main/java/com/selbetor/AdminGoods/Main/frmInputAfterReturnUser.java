package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.mycomp.myJCalendar;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Dialog;
import java.awt.Dimension;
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

/**
 * Dialog asking for the sale shift number and sale date. It returns a four-element ARRAY literal
 * string, or null when cancelled.
 */
public class frmInputAfterReturnUser implements KeyListener
{
  private ConnectDB conn;
  private ResultSet rs=null;
  private LogWriter log;

  private JDialog JDDialog;
  private JButton jOK = new JButton("Создать");
  private JButton jCancel = new JButton("Отмена");
  private myJTextField jTFName;
  private myJCalendar cl = new myJCalendar();
  private JLabel jLName = new JLabel("Номер смены продажи");
  private JLabel jLDate = new JLabel("Дата продажи");
  String result;

  public void keyPressed(KeyEvent e)
  {
    if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
    {
      result = null;
      JDDialog.dispose();
    }
  }

  public void keyReleased(KeyEvent e)
  {
  }

  public void keyTyped(KeyEvent e)
  {
  }

  public frmInputAfterReturnUser(frmLogo frmLog, Window frm)
  {
    JDDialog = new JDialog(frm,"Доп. информация", Dialog.ModalityType.DOCUMENT_MODAL);
    Dimension size = new Dimension(350,130);
    conn = frmLog.conn;
    log = frmLog.log;
    jTFName = new myJTextField(39,4);
    JDDialog.setLayout(null);
    JDDialog.setSize(size);

    JDDialog.setLocation((frm.getX()+(frm.getWidth()/2))-((int)size.getWidth()/2),(frm.getY()+(frm.getHeight()/2))-((int)size.getHeight()/2));
    JDDialog.setResizable(false);
    JDDialog.addKeyListener(this);

    jOK.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // The same date fills the first and third positions and the second is empty. This
            // matches the order of the first four elements built by frmInputAfterReturn.
            result = "ARRAY['"+cl.getShortValue()+"','','"+cl.getShortValue()+"','"+jTFName.getText2()+"']";
            JDDialog.dispose();
          }
        });
    jOK.addKeyListener(this);

    jCancel.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            result = null;
            JDDialog.dispose();
          }
        });
    jCancel.addKeyListener(this);

    jLName.setBounds(new Rectangle(10, 10, 170, 25));
    jLDate.setBounds(new Rectangle(10, 40, 170, 25));
    jTFName.setBounds(new Rectangle(180, 10, 155, 25));
    cl.setBounds(new Rectangle(180, 40, 155, 25));

    jOK.setBounds(new Rectangle(235, 70, 100, 25));
    jCancel.setBounds(new Rectangle(135, 70, 100, 25));

    jTFName.addKeyListener(this);
    cl.addKeyListener(this);

    JDDialog.add(jOK, null);
    JDDialog.add(jCancel, null);
    JDDialog.add(jTFName, null);
    JDDialog.add(jLName, null);
    JDDialog.add(jLDate, null);
    JDDialog.add(cl, null);

    // Prefills shift and date from the sj_tranz row selected by this desk's typ 3 settings (sybtyp
    // 4 gives the shop, sybtyp 3 the transaction number). SQL errors are only logged.
    try
    {
      rs = conn.QueryAsk("SELECT shift::text, TO_CHAR(timebeg,'YYMMDD') " +
                          "FROM sj_tranz WHERE id_shop=(SELECT Round(value) " +
                                                       "FROM gd_actions_adm_info " +
                                                       "WHERE typ=3 AND sybtyp=4 AND id_desk="+frmLog.iDeskNum+") " +
                          "AND trannum=(SELECT Round(value) " +
                                       "FROM gd_actions_adm_info " +
                                       "WHERE typ=3 AND sybtyp=3 AND id_desk="+frmLog.iDeskNum+") LIMIT 1;");

      if (rs.next()){
        jTFName.setText(rs.getString(1));
        cl.setValueYYMMDD(rs.getString(2));
      }
    } catch (SQLException sqle) {log.writeErr(sqle.getMessage());}
  }

  /**
   * If the query prefilled a shift number, the dialog is never shown and the prefilled values are
   * returned at once. Otherwise it opens modally and returns what OK, Cancel or Escape left.
   */
  public String Show()
  {
    if (jTFName.getText().length()>0)
      return "ARRAY['"+cl.getShortValue()+"','','"+cl.getShortValue()+"','"+jTFName.getText2()+"']";
    else
    {
      jTFName.setText("");
      JDDialog.setVisible(true);
      return result;
    }
  }
}

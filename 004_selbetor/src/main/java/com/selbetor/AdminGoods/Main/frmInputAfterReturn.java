/*
 * Shows a document-modal dialog that collects an invoice number and date, a receipt note number
 * and date, and a contract number and date, then hands them back as one string. The constructor
 * builds the fixed layout and prefills the receipt note fields from the database. Show must be
 * called after construction: it blocks until the dialog is disposed and returns the string that
 * OK, Cancel or Escape left in the shared result field.
 */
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
import javax.swing.JOptionPane;

/**
 * Listens to its own dialog and controls so that Escape behaves like Cancel.
 */
public class frmInputAfterReturn implements KeyListener
{
  private ConnectDB conn;
  private ResultSet rs=null;
  private LogWriter log;

  private JDialog JDDialog;
  private JButton jOK = new JButton("Создать");
  private JButton jCancel = new JButton("Отмена");
  private myJTextField jTFName;
  private myJCalendar cl = new myJCalendar();
  private myJTextField jTFName2 = new myJTextField(39,4);
  private myJCalendar cl2 = new myJCalendar();
  private JLabel jLName = new JLabel("Номер счет-фактуры");
  private JLabel jLDate = new JLabel("Дата счет-фактуры");
  private JLabel jLName2 = new JLabel("Номер приходной накладной");
  private JLabel jLDate2 = new JLabel("Дата приходной накладной");
  private myJTextField jTFDoc = new myJTextField(39,4);
  private myJCalendar cldoc = new myJCalendar();
  private JLabel jLDoc = new JLabel("Номер договора");
  private JLabel jLDocDate = new JLabel("Дата договора");
  /**
   * Stays null unless OK passes validation, so Show returns null for Cancel, Escape or a closed
   * window.
   */
  String result;
  /**
   * Passed as the second argument of the invoice number field, and a value of 1 also makes both
   * number fields required on OK.
   */
  int inputMode = 4;

  public void keyPressed(KeyEvent e)
  {
    if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
    {
      // Clearing result here makes Escape return null from Show even after an earlier OK attempt.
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

  public frmInputAfterReturn(frmLogo frmLog, Window frm, int iBarCode)
  {
    JDDialog = new JDialog(frm,"Доп. информация", Dialog.ModalityType.DOCUMENT_MODAL);
    Dimension size = new Dimension(350,250);
    conn = frmLog.conn;
    log = frmLog.log;
    // Any iBarCode other than 0 or 1 keeps the default of 4.
    if (iBarCode==0)inputMode = 4;
    if (iBarCode==1)inputMode = 1;
    jTFName = new myJTextField(39,inputMode);
    JDDialog.setLayout(null);
    JDDialog.setSize(size);


    // Centers the dialog on the owner window, for example an owner at x=100 and 800 wide gives
    // 100+400-175=325.
    JDDialog.setLocation((frm.getX()+(frm.getWidth()/2))-((int)size.getWidth()/2),(frm.getY()+(frm.getHeight()/2))-((int)size.getHeight()/2));
    JDDialog.setResizable(false);
    JDDialog.addKeyListener(this);

    jOK.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // When validation fails, the handler returns before disposing, so the dialog stays
            // open for correction.
            if ((inputMode==1)&&(jTFName.getText2().length()==0))
            {
              JOptionPane.showMessageDialog(null,"Номер счет-фактуры не введен.", "Ошибка", JOptionPane.ERROR_MESSAGE);
              return;
            }
            if ((inputMode==1)&&(jTFName2.getText2().length()==0))
            {
              JOptionPane.showMessageDialog(null,"Номер приходной накладной не введен.", "Ошибка", JOptionPane.ERROR_MESSAGE);
              return;
            }
            // Order is invoice date, invoice number, receipt date, receipt number, contract date,
            // contract number, each in single quotes inside an SQL ARRAY literal.
            result = "ARRAY['"+cl.getShortValue()+"','"+jTFName.getText2()+"','"+cl2.getShortValue()+"','"+jTFName2.getText2()+"','"+cldoc.getShortValue()+"','"+jTFDoc.getText2()+"']";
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

    jLName2.setBounds(new Rectangle(10, 70, 170, 25));
    jLDate2.setBounds(new Rectangle(10, 100, 170, 25));
    jTFName2.setBounds(new Rectangle(180, 70, 155, 25));
    cl2.setBounds(new Rectangle(180, 100, 155, 25));

    jLDoc.setBounds(new Rectangle(10, 130, 170, 25));
    jLDocDate.setBounds(new Rectangle(10, 160, 170, 25));
    jTFDoc.setBounds(new Rectangle(180, 130, 155, 25));
    cldoc.setBounds(new Rectangle(180, 160, 155, 25));

    jOK.setBounds(new Rectangle(235, 190, 100, 25));
    jCancel.setBounds(new Rectangle(135, 190, 100, 25));

    jTFName.addKeyListener(this);
    cl.addKeyListener(this);
    JDDialog.add(jOK, null);
    JDDialog.add(jCancel, null);
    JDDialog.add(jTFName, null);
    JDDialog.add(jLName, null);
    JDDialog.add(jLDate, null);
    JDDialog.add(cl, null);
    JDDialog.add(jTFName2, null);
    JDDialog.add(jLName2, null);
    JDDialog.add(jLDate2, null);
    JDDialog.add(cl2, null);

    JDDialog.add(jTFDoc, null);
    JDDialog.add(jLDoc, null);
    JDDialog.add(jLDocDate, null);
    JDDialog.add(cldoc, null);

    try
    {
      // Takes the first gj_log_m row whose shop and transaction ids match the rounded values
      // stored for this desk in gd_actions_adm_info. The date comes back as YYMMDD text to suit
      // setValueYYMMDD.
      rs = conn.QueryAsk("SELECT document_num, TO_CHAR(document_date,'YYMMDD') " +
                          "FROM gj_log_m WHERE id_shop=(SELECT Round(value) " +
                                                       "FROM gd_actions_adm_info " +
                                                       "WHERE typ=3 AND sybtyp=2 AND id_desk="+frmLog.iDeskNum+") " +
                          "AND id_tranz=(SELECT Round(value) " +
                                        "FROM gd_actions_adm_info " +
                                        "WHERE typ=3 AND sybtyp=1 AND id_desk="+frmLog.iDeskNum+") LIMIT 1;");

      // With no matching row the receipt note fields stay empty.
      if (rs.next()){
        jTFName2.setText(rs.getString(1));
        cl2.setValueYYMMDD(rs.getString(2));
      }
    } catch (SQLException sqle) {log.writeErr(sqle.getMessage());}

  }

  public String Show(String caption)
  {
    jTFName.setText("");
    // For this modal dialog setVisible blocks until a handler disposes it, so result is read only
    // after the user has finished.
    JDDialog.setVisible(true);
    return result;
  }
}

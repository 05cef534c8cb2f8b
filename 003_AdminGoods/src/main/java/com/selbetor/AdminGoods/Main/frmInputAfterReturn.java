/*
 * Collects the invoice, receipt-note and contract numbers and dates for a return in a
 * document-modal dialog. The constructor lays out the form and prefills the receipt-note number
 * and date from the gj_log_m row whose shop and transaction ids the desk holds in
 * uaction.gd_manager_addinfo under typ 3. Show then fills the invoice and contract fields from typ
 * 4 rows of the same table, and blocks until the dialog is disposed. OK saves all six values back
 * through gf_manager_do_act_param and leaves an SQL ARRAY literal in result. Cancel or Escape
 * leaves null instead.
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
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class frmInputAfterReturn implements KeyListener
{
    private ConnectDB conn;
    /**
     * Shared by the constructor and the four lookups in Show; each query replaces the previous
     * result set.
     */
    private ResultSet rs = null; 
    private LogWriter log;
    
    private JDialog JDDialog; 
    
    /**
     * Desk number taken from the logo form; every lookup and every parameter call keys its rows on
     * it.
     */
    int iDesc = 0;
    
    private JButton jOK = new JButton("Создать");
    private JButton jCancel = new JButton("Отмена");
    private myJTextField jTFName;
    private myJCalendar cl = new myJCalendar();
    private myJTextField jTFName2 = new myJTextField(39, 4);
    private myJCalendar cl2 = new myJCalendar();
    private JLabel jLName = new JLabel("Номер счет-фактуры");
    private JLabel jLDate = new JLabel("Дата счет-фактуры");
    private JLabel jLName2 = new JLabel("Номер приходной накладной");
    private JLabel jLDate2 = new JLabel("Дата приходной накладной");
    private myJTextField jTFDoc = new myJTextField(39, 4);
    private myJCalendar cldoc = new myJCalendar();    
    private JLabel jLDoc = new JLabel("Номер договора");
    private JLabel jLDocDate = new JLabel("Дата договора");
    /**
     * Stays null unless OK is pressed; Show returns whatever the button and key handlers left here
     * once the modal dialog closes.
     */
    String result;
    /**
     * Passed as the second argument when jTFName is built; a value of 1 also makes OK require both
     * document numbers.
     */
    int mode = 4;

    public void keyPressed(KeyEvent event) 
    {
        // Escape closes the dialog as a cancel would, but only from the components this form
        // registers as key listeners.
        if(event.getKeyCode() == KeyEvent.VK_ESCAPE)
        { 
            result = null;
            JDDialog.dispose();   
        }
    }
    public void keyReleased(KeyEvent event) {}
    public void keyTyped(KeyEvent event) {}

    // Doubles single quotes so the text can go inside an SQL string literal
    private static String sqlText(String s)
    {
        return s == null ? null : s.replace("'", "''");
    }
    
    public frmInputAfterReturn(frmLogo logo, Window _father, int where)
    {
        JDDialog = new JDialog(_father, "Доп. информация", Dialog.ModalityType.DOCUMENT_MODAL);
        Dimension dim = new Dimension(350,250);
        
        conn = logo.conn;
        log = logo.log;
        iDesc = logo.iDeskNum;
        // A where other than 0 or 1 keeps the default of 4.
        if (where==0) mode = 4;
        if (where==1) mode = 1;
        jTFName = new myJTextField(39, mode);
        JDDialog.setLayout(null);
        JDDialog.setSize(dim);   
        // Centres the dialog on its owner: an owner at x 100 with width 800 gives 100 + 400 - 175
        // = 325.
        JDDialog.setLocation(_father.getX() + _father.getWidth()/2 - ((int) dim.getWidth())/2,
                             _father.getY() + _father.getHeight()/2 - ((int)dim.getHeight())/2);
        JDDialog.setResizable(false);                        
        JDDialog.addKeyListener(this);
        
        jOK.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // In mode 4 both numbers may be left empty and OK still saves them as empty
                // strings.
                if(mode == 1 && jTFName.getText2().length() == 0)
                {
                    JOptionPane.showMessageDialog(null,"Номер счет-фактуры не введен.","Ошибка",JOptionPane.ERROR_MESSAGE); 
                    return;
                }
                if(mode == 1 && jTFName2.getText2().length() == 0)
                {
                    JOptionPane.showMessageDialog(null,"Номер приходной накладной не введен.","Ошибка",JOptionPane.ERROR_MESSAGE); 
                    return;
                }
                try
                {
                    // Each value is stored under typ 4 with its own subtyp: 0 and 1 for the
                    // invoice number and date, 2 and 3 for the receipt note, 4 and 5 for the
                    // contract. Show reads subtyps 0, 1, 4 and 5 back on the next call.
                    conn.Exec("SELECT uaction.gf_manager_do_act_param("+iDesc+", 4, 1, 0, '"+cl.getShortValue()+"' );");
                    conn.Exec("SELECT uaction.gf_manager_do_act_param("+iDesc+", 4, 0, 0, '"+sqlText(jTFName.getText2())+"' );");
                    conn.Exec("SELECT uaction.gf_manager_do_act_param("+iDesc+", 4, 3, 0, '"+cl2.getShortValue()+"' );");
                    conn.Exec("SELECT uaction.gf_manager_do_act_param("+iDesc+", 4, 2, 0, '"+sqlText(jTFName2.getText2())+"' );");
                    conn.Exec("SELECT uaction.gf_manager_do_act_param("+iDesc+", 4, 5, 0, '"+cldoc.getShortValue()+"' );");
                    conn.Exec("SELECT uaction.gf_manager_do_act_param("+iDesc+", 4, 4, 0, '"+sqlText(jTFDoc.getText2())+"' );");
                }    
                catch (SQLException ex) {}
                // Six strings in pairs, each date before its number: invoice, receipt note,
                // contract. In subtyp terms the order is 1, 0, 3, 2, 5, 4.
                result = "ARRAY['" + cl.getShortValue() + "','" + sqlText(jTFName.getText2()) + "','" + cl2.getShortValue() + "','" + sqlText(jTFName2.getText2()) + "','" + cldoc.getShortValue() + "','" + sqlText(jTFDoc.getText2()) + "']";
                JDDialog.dispose();
            }
         }); 
         jOK.addKeyListener(this); 
        
        jCancel.addActionListener(new ActionListener()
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
        // Only the dialog, both buttons, jTFName and cl carry this listener, so Escape closes the
        // form only while one of them has focus.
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
            // Both inner selects read the desk's typ 3 rows, with subtyp 2 as the shop and subtyp
            // 1 as the transaction. The date comes back as YYMMDD, which is the format
            // setValueYYMMDD takes.
            rs = conn.QueryAsk("SELECT document_num, TO_CHAR(document_date,'YYMMDD') FROM gj_log_m WHERE id_shop=(SELECT Round(value) FROM uaction.gd_manager_addinfo WHERE typ=3 AND subtyp=2 AND id_desk=" + logo.iDeskNum + ") AND id_tranz=(SELECT Round(value) FROM uaction.gd_manager_addinfo WHERE typ=3 AND subtyp=1 AND id_desk=" + logo.iDeskNum + ") LIMIT 1;");
            if(rs.next())
            {
                jTFName2.setText(rs.getString(1));
                // With no matching row the receipt-note fields keep their initial contents.
                cl2.setValueYYMMDD(rs.getString(2));
            }
        }    
        catch (SQLException ex)
        {
            log.writeErr(ex.getMessage());
        }
    }
        
    public String Show()
    {
        String tmp = "";
        // The invoice and contract numbers are cleared first, so a missing or failed lookup leaves
        // them empty rather than showing a value from an earlier call.
        jTFName.setText("");
        jTFDoc.setText("");
        // Номер счет-фактуры
        tmp = "";
        try
        {
            rs = conn.QueryAsk("SELECT tvalue FROM uaction.gd_manager_addinfo WHERE id_desk="+iDesc+" AND typ=4 AND subtyp=0 LIMIT 1");
            if (rs.next()) tmp = rs.getString(1);
        }
        catch (SQLException e)
        {
            log.writeErr(e.getMessage());
        }
        // An empty stored value leaves the field blank.
        if(tmp.length()> 0)  jTFName.setText(tmp);
        // Дата
        tmp = "";
        try
        {
            rs = conn.QueryAsk("SELECT tvalue FROM uaction.gd_manager_addinfo WHERE id_desk="+iDesc+" AND typ=4 AND subtyp=1 LIMIT 1");
            if (rs.next()) tmp = rs.getString(1);
        }
        catch (SQLException e)
        {
            log.writeErr(e.getMessage());
        }
        // Only a value of at least six characters, such as a full YYMMDD string, is passed to the
        // calendar. An empty or shorter one leaves the calendar's current value.
        if(tmp.length()>5)  cl.setValueYYMMDD(tmp);
        // Договор
        tmp = "";
        try
        {
            rs = conn.QueryAsk("SELECT tvalue FROM uaction.gd_manager_addinfo WHERE id_desk="+iDesc+" AND typ=4 AND subtyp=4 LIMIT 1");
            if (rs.next()) tmp = rs.getString(1);
        }
        catch (SQLException e)
        {
            log.writeErr(e.getMessage());
        }
        if(tmp.length()> 0)  jTFDoc.setText(tmp);
        // Дата договора
        tmp = "";
        try
        {
            rs = conn.QueryAsk("SELECT tvalue FROM uaction.gd_manager_addinfo WHERE id_desk="+iDesc+" AND typ=4 AND subtyp=5 LIMIT 1");
            if (rs.next()) tmp = rs.getString(1);
        }
        catch (SQLException e)
        {
            log.writeErr(e.getMessage());
        }
        if(tmp.length()>5)  cldoc.setValueYYMMDD(tmp);
        // Вывести форму на экран
        JDDialog.setVisible(true); 
        // Reached only after the dialog is disposed, because setVisible blocks for a modal dialog.
        return result;
    }
}

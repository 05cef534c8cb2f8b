/*
 * Shows a modal dialog that collects an invoice number and date plus a contract number and date.
 * Show pre-fills the fields from a comma-separated string, blocks until OK, Cancel or Escape
 * disposes the dialog, and then returns the result. OK builds an SQL ARRAY[...] expression as
 * text, while Cancel and Escape return null.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.mycomp.myJCalendar;
import com.selbetor.AdminGoods.mycomp.myJTextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class frmInputAfter implements KeyListener {
    private JDialog JDDialog; 
    private JButton jOK = new JButton("Создать");
    private JButton jCancel = new JButton("Отмена");
    private myJTextField jTFName;
    private myJCalendar cl = new myJCalendar();
    private JLabel jLName = new JLabel("Номер счет-фактуры");
    private JLabel jLDate = new JLabel("Дата счет-фактуры");
    private myJTextField jTFDoc = new myJTextField(39, 4);
    private myJCalendar cldoc = new myJCalendar();
    private JLabel jLDoc = new JLabel("Номер договора");
    private JLabel jLDocDate = new JLabel("Дата договора");
    
    /**
     * Null until OK builds it; Cancel and Escape set it back to null.
     */
    String result;
    /**
     * Passed as the kind argument to myJTextField. iType 1 gives 1 and makes the invoice number
     * required, any other iType keeps 4.
     */
    int nameKind=4;
    
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode()==KeyEvent.VK_ESCAPE) { 
          result=null;
          JDDialog.dispose();
        }
    }
    public void keyReleased(KeyEvent e) {}
    public void keyTyped(KeyEvent e) {}    
       
    /**
     * Builds the dialog without showing it; Show displays it.
     */
    public frmInputAfter(Window ParentFrame, int iType){
        JDDialog = new JDialog(ParentFrame, "Доп. информация", Dialog.ModalityType.DOCUMENT_MODAL);

        Dimension DSize = new Dimension(350, 195);

        if (iType ==0) nameKind=4;
        if (iType ==1) nameKind=1;
        jTFName = new myJTextField(39, nameKind);

        JDDialog.setLayout(null);
        JDDialog.setSize(DSize);
        JDDialog.setLocation(ParentFrame.getX()+ParentFrame.getWidth()/2-(int)DSize.getWidth()/2,ParentFrame.getY()+ParentFrame.getHeight()/2-(int)DSize.getHeight()/2);
        JDDialog.setResizable(false);
        
        JDDialog.addKeyListener(this);

        //### КНОПКИ        
        jOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                
                // An empty invoice number is rejected only when nameKind is 1. Otherwise result
                // becomes ARRAY['<invoice date>','<invoice number>','<contract date>','<contract
                // number>'], each value in single quotes.
                if ((nameKind==1) && (jTFName.getText2().length() == 0))  {
                    JOptionPane.showMessageDialog( null, "Номер счет-фактуры не введен.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                } else {
                    //собираем
                    result = "ARRAY['"+cl.getShortValue()+"',"+"'"+jTFName.getText2()+"',"+"'"+cldoc.getShortValue()+"',"+"'"+jTFDoc.getText2()+"']";
                    JDDialog.dispose();
                }
            }
        });
        jOK.addKeyListener(this);
        jCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                result = null;
                JDDialog.dispose();
            }
        });
        jCancel.addKeyListener(this);
                   
        jLName.setBounds(new Rectangle(10, 10, 170, 25));
        jLDate.setBounds(new Rectangle(10, 40, 170, 25));
        jTFName.setBounds(new Rectangle(180, 10, 155, 25));
        cl.setBounds(new Rectangle(180, 40, 155, 25));
        jLDoc.setBounds(new Rectangle(10, 70, 170, 25));
        jLDocDate.setBounds(new Rectangle(10, 100, 170, 25));
        jTFDoc.setBounds(new Rectangle(180, 70, 155, 25));
        cldoc.setBounds(new Rectangle(180, 100, 155, 25));        
        jOK.setBounds(new Rectangle(235, 130, 100, 25));
        jCancel.setBounds(new Rectangle(135, 130, 100, 25));
                        
        // Only the invoice number field and its calendar get the Escape listener; the contract
        // fields do not.
        jTFName.addKeyListener(this);
        cl.addKeyListener(this);

        JDDialog.add(jOK, null);
        JDDialog.add(jCancel, null);
        JDDialog.add(jTFName, null);
        JDDialog.add(jLName, null);
        JDDialog.add(jLDate, null);
        JDDialog.add(cl, null);
        JDDialog.add(jTFDoc, null);
        JDDialog.add(jLDoc, null);
        JDDialog.add(jLDocDate, null);
        JDDialog.add(cldoc, null);
    }
    
    /**
     * Parses "invoiceDate,invoiceNumber,contractDate,contractNumber". For "d1,N5,d2,D7", cl gets
     * d1, the number gets N5, cldoc gets d2 and the contract number gets D7. A date is taken only
     * when its text is non-empty (index > 0), while the number step accepts an empty piece (index
     * >= 0). Calendars without a date keep their previous value, since only the text fields are
     * cleared.
     */
    public String Show(String sVal) {
        jTFName.setText("");
        jTFDoc.setText("");
        if (sVal.length()>0) {
            String sTmp="";
            if (sVal.indexOf(',')>0) {
                sTmp = sVal.substring(0, sVal.indexOf(','));
                sVal = sVal.substring(sVal.indexOf(',')+1);
                cl.setValueYYMMDD(sTmp);
            }
            if (sVal.indexOf(',')>=0) {
                sTmp = sVal.substring(0, sVal.indexOf(','));
                sVal = sVal.substring(sVal.indexOf(',')+1);
                jTFName.setText(sTmp);
            }            
            
            if (sVal.indexOf(',')>0) {
                sTmp = sVal.substring(0, sVal.indexOf(','));
                sVal = sVal.substring(sVal.indexOf(',')+1);
                cldoc.setValueYYMMDD(sTmp);
            }
            if (sVal.length()>0) {
                jTFDoc.setText(sVal);
            }

        }
        
        // The modal dialog blocks here until one of the handlers disposes it.
        JDDialog.setVisible(true);
      
        return result;
    }
}

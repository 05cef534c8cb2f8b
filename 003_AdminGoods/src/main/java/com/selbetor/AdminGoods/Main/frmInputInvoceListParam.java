/*
 * Shows a modal dialog for editing one stored parameter of one item. The constructor reads the
 * current value for a desk, position, type and subtype from uaction.gd_manager_list_addinfo, puts
 * it in a text field, then blocks in setVisible until the dialog is disposed. Apply sends the text
 * to uaction.gf_manager_mod_art_param, Reset sends NULL for both values, and Cancel or Escape just
 * close. The tval argument picks the stored column: 0 means the numeric value column, and any
 * other number means the text tvalue column.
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
 * Doubles as the Escape key listener for the dialog, the text field and the Apply and Cancel
 * buttons; the Reset button does not register it.
 */
public class frmInputInvoceListParam implements KeyListener {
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
     * Holds the value loaded when the dialog opened, not the edited text, and stays null when no
     * row matches or the query fails.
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

    public frmInputInvoceListParam(ConnectDB conn, LogWriter log, Window parent, String item, String tmpPos, int typ, int sybtyp, String cap, int iDesk, int tval) {
        JDDialog = new JDialog(parent, cap, Dialog.ModalityType.DOCUMENT_MODAL);
        
        Dimension dim = new Dimension(350, 170);
        
        this.conn = conn;
        this.log = log;
        // With a null layout, every component below is placed only by its setBounds call.
        JDDialog.setLayout(null);
        JDDialog.setSize(dim);
        // Centres the dialog over parent: a parent at x=100 with width 800 gives 100+400-175=325
        // for the 350-pixel-wide dialog.
        JDDialog.setLocation((int)parent.getX()+parent.getWidth()/2-(int)dim.getWidth()/2, (int)parent.getY()+parent.getHeight()/2-(int)dim.getHeight()/2);
        JDDialog.setResizable(false);
        
        JDDialog.addKeyListener(this);
    
        jOK.setMargin(new Insets(1, 1, 1, 1));
        jCancel.setMargin(new Insets(1, 1, 1, 1));
        try {
          rs = this.conn.QueryAsk("SELECT value, tvalue FROM uaction.gd_manager_list_addinfo WHERE id_desk="+iDesk+" AND pos="+tmpPos+" AND typ="+typ+" AND subtyp="+sybtyp+" LIMIT 1");
          // The else binds to the inner if: when a row is found, tval 0 reads the value column and
          // anything else reads tvalue.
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
                    try {
                      // For tval 0 the text goes in twice, once as a number through TO_NUMBER with
                      // the mask 9999999999.999 and once as text; otherwise the number argument is
                      // the literal '0'. Doubling single quotes keeps the typed text inside its
                      // SQL string literal.
                      if (tval==0) 
                        conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_art_param('"+iDesk+"', '"+tmpPos+"', "+typ+","+sybtyp+", TO_NUMBER('"+tf.getText().replace("'", "''")+"','9999999999.999'), '"+tf.getText().replace("'", "''")+"')");
                      else
                        conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_art_param('"+iDesk+"', '"+tmpPos+"', "+typ+","+sybtyp+", '0', '"+tf.getText().replace("'", "''")+"')");    
                        
                    } catch (SQLException e) {
                      JOptionPane.showMessageDialog(null, 
                        "Ошибка сохранения введенных данных"+e.toString(),
                        "Ошибка", JOptionPane.ERROR_MESSAGE);
                    }
                    // Runs after a failed save too, so the dialog closes whether or not the error
                    // box was shown.
                    JDDialog.dispose();
          	  }
          	} );
        jOK.addKeyListener(this);
        
        jNull.addActionListener( new  ActionListener() {
              @Override
              public void actionPerformed(ActionEvent event) {
                  try {
                    conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_art_param('"+iDesk+"', '"+tmpPos+"', "+typ+","+sybtyp+",  NULL, NULL)");  
                      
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
        
        jLData.setText("Введите \""+cap+"\" для товара "+item+":");      
        jLData.setBounds(new Rectangle(10, 10, 330, 25));
        tf.setBounds(new Rectangle(10, 40, 330, 25));
        
        jOK.setBounds(new Rectangle(235, 70, 100, 25));
        jNull.setBounds(new Rectangle(135, 70, 100, 25));
        jCancel.setBounds(new Rectangle(35, 70, 100, 25));

        tf.addKeyListener(this);
        
        JDDialog.add(jOK, null);
        JDDialog.add(jCancel, null);
        JDDialog.add(jNull, null);
        JDDialog.add(jLData, null);
        JDDialog.add(tf, null);
        
        // The dialog is document-modal, so this call, and with it the constructor, returns only
        // once Apply, Reset, Cancel or Escape disposes it.
        JDDialog.setVisible(true);
      } 
}

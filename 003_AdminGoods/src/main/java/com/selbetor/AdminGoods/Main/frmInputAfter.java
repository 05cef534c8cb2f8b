/*
 * Collects invoice and contract numbers and dates for the current desk in a small modal dialog.
 * Show first loads any values already stored for that desk from gd_manager_addinfo rows with typ
 * 4, fills the fields, and then blocks while the dialog is open. The OK handler writes the four
 * values back through gf_manager_do_act_param, one call each, and sets result to an SQL ARRAY
 * literal. Escape and Cancel set result to null, and Show returns result to the caller.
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

public class frmInputAfter  implements KeyListener
{
	public LogWriter log;
	 private JDialog JDDialog;
	 private ConnectDB conn;
	 private ResultSet rs = null;
	
	/**
	 * Holds the desk number taken from frmLogo. It keys both the reads in Show and the writes on
	 * OK.
	 */
	int iDesc = 0;
	
	private JButton jOK = new JButton("Создать"); 
	private JButton jCancel = new JButton("Отмена");
	
	private myJTextField jTFName ;
	private myJCalendar cl = new myJCalendar();
	private JLabel jLName = new JLabel("Номер счет-фактуры");
	private JLabel jLDate = new JLabel("Дата счет-фактуры");
	
	private myJTextField jTFDoc = new myJTextField(39,4);
	private myJCalendar cldoc = new myJCalendar();
	private JLabel jLDoc = new JLabel("Номер договора");
	private JLabel jLDocDate = new JLabel("Дата договора");
	
	String result;
	
	/**
	 * Passed to the invoice number field. Mode 1 gives 1; mode 0 or any other value keeps 4. With
	 * 1, the OK handler also refuses an empty invoice number.
	 */
	int nameMode = 4;
	
	@Override
	public void keyPressed(KeyEvent e) 
	{
		// Escape discards the input: result becomes null and the dialog is disposed, so Show
		// returns null.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) 
			{
				result = null;
				JDDialog.dispose();
			}		
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
	}
	
	public frmInputAfter(frmLogo f,Window p, int mode)
	{
		 JDDialog = new JDialog(p,"Доп. информация",Dialog.ModalityType.DOCUMENT_MODAL);
		
		 Dimension D = new Dimension(350,230);
		 conn = f.conn;
		 
		 iDesc = f.iDeskNum;
		 
		 log = f.log;
		 
		 if (mode == 0) nameMode = 4; 
		 if (mode == 1) nameMode = 1;
		 
		 jTFName = new myJTextField(39,nameMode);
			
			JDDialog.setLayout(null);
			JDDialog.setSize(D);
			JDDialog.setLocation(p.getX()+ p.getWidth()/2 - (int) D.getWidth()/2,
								p.getY()+ p.getHeight()/2 - (int) D.getHeight()/2);	
			
			JDDialog.setResizable(false);
			
			JDDialog.addKeyListener(this);
			
			jOK.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) 
				{
					// The invoice number is required only when nameMode is 1. If it is empty, the
					// dialog stays open.
					if ((nameMode == 1) && (jTFName.getText2().length() == 0))
					{
						JOptionPane.showMessageDialog(null,"Номер счет-фактуры не введен.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						return;
					}
					  
					// кавычки экранируются для SQL-литерала
					String sName = jTFName.getText2().replace("'", "''");
					String sDoc = jTFDoc.getText2().replace("'", "''");
					
					try
					{
						// Each value is stored under typ 4 with its own subtyp, using the same
						// codes that Show reads: 1 for the invoice date, 0 for the invoice number,
						// 5 for the contract date and 4 for the contract number.
						conn.Exec("SELECT uaction.gf_manager_do_act_param("+String.valueOf(iDesc)+",4, 1, 0, '"+ cl.getShortValue() +"' );");
						
						conn.Exec("SELECT uaction.gf_manager_do_act_param("+String.valueOf(iDesc)+",4, 0, 0, '"+ sName +"' );");
						
						conn.Exec("SELECT uaction.gf_manager_do_act_param("+String.valueOf(iDesc)+",4, 5, 0, '"+ cldoc.getShortValue() +"' );");
						conn.Exec("SELECT uaction.gf_manager_do_act_param("+String.valueOf(iDesc)+",4, 4, 0, '"+ sDoc +"' );");
						
					}
					catch (SQLException e1)
					{
						// The first failing call stops the sequence. The error is logged and
						// shown, the later calls are skipped, and result is left unchanged with
						// the dialog still open.
						log.writeErr(e1.getMessage());
						JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					// For example, invoice number A'1 and contract number 7 give
					// ARRAY['<date>','A''1','<date>','7'], with the quotes already doubled.
					result = "ARRAY['"+cl.getShortValue()+"','"+ sName+"','"+cldoc.getShortValue()+"','"+sDoc+"']";
				    JDDialog.dispose();
				    
				}
				
			});
			
				
			jOK.addKeyListener(this);
			
			jCancel.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) 
				{
						result = null;
						JDDialog.dispose();
				}
				
			});
				
		
			jCancel.addKeyListener(this);			
			

			// Places the controls by absolute position: labels at x 10, inputs at x 180, rows 30
			// pixels apart, and the buttons below the fourth row.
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

			
			jTFName.addKeyListener(this);
			cl.addKeyListener(this);
			
			
			
			JDDialog.add(jOK, null);
			JDDialog.add(jCancel, null);
			
			
			
			JDDialog.add(jTFName, null);  // ввод названия
			JDDialog.add(jLName, null);
			JDDialog.add(jLDate, null);
	
			JDDialog.add(cl, null);  // дата
			
			JDDialog.add(jTFDoc, null);  // ввод договора
			JDDialog.add(jLDoc, null);
			JDDialog.add(jLDocDate, null);

			JDDialog.add(cldoc, null);  // дата договора
			
	}
	
	public String Show()
	{
		String NameText = "";
		String DateText = "";
		
		// The text fields are cleared first, so a number from an earlier call does not remain when
		// no stored value is found.
		jTFName.setText("");
		jTFDoc.setText("");
		
		String NameTextDoc = "";
		String DateTextDoc= "";
		
		try
        {
          // Each of the four reads takes the first row for its subtyp. A query error is only
          // logged, and the field keeps its cleared or current value.
          rs = conn.QueryAsk("SELECT tvalue FROM uaction.gd_manager_addinfo "+
          		             " WHERE id_desk="+iDesc+" AND typ=4 AND subtyp=0 LIMIT 1");
          
          if (rs.next())
          {
        	NameText = rs.getString(1);     
          }
        }
        catch (SQLException ex)
        {
          log.writeErr(ex.getMessage());
        }

        if (NameText.length() > 0) jTFName.setText(NameText);

        try
        {
          rs = conn.QueryAsk("SELECT tvalue FROM uaction.gd_manager_addinfo "+
          		             " WHERE id_desk="+iDesc+" AND typ=4 AND subtyp=1 LIMIT 1");
          
          if (rs.next())
          {
        	 DateText = rs.getString(1);     
          }
        }
        catch (SQLException ex)
        {
          log.writeErr(ex.getMessage());
        }

        // Only stored strings longer than five characters are passed to the calendar; shorter or
        // missing dates leave its current value.
        if (DateText.length() > 5) cl.setValueYYMMDD(DateText);
        
        try
        {
          rs = conn.QueryAsk("SELECT tvalue FROM uaction.gd_manager_addinfo "+
          		             " WHERE id_desk="+iDesc+" AND typ=4 AND subtyp=4 LIMIT 1");
          
          if (rs.next())
          {
        	 NameTextDoc = rs.getString(1);     
          }
        }
        catch (SQLException ex)
        {
          log.writeErr(ex.getMessage());
        }

        if (NameTextDoc.length() > 0) jTFDoc.setText(NameTextDoc);

        try
        {
          rs = conn.QueryAsk("SELECT tvalue FROM uaction.gd_manager_addinfo "+
          		             " WHERE id_desk="+iDesc+" AND typ=4 AND subtyp=5 LIMIT 1");
          
          if (rs.next())
          {
        	 DateTextDoc = rs.getString(1);     
          }
        }
        catch (SQLException ex)
        {
          log.writeErr(ex.getMessage());
        }

        if (DateTextDoc.length() > 5) cldoc.setValueYYMMDD(DateTextDoc);
        
		// Blocks, because the dialog is document-modal, until OK, Cancel or Escape disposes it.
		JDDialog.setVisible(true);
		return result;
		
	}


}

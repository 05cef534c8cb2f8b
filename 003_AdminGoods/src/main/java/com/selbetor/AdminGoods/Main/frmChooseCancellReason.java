/*
 * Fills a combo box with the active cancellation reasons, read in id order, and lets the user pick
 * one in a yes/no dialog. The constructor takes the connection, log and desk number from frmLogo
 * and sets action parameter 3/5 to NULL before loading the list. show() writes the chosen text
 * back as that parameter.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class frmChooseCancellReason{
	private static final long serialVersionUID = 1L;
    private ConnectDB conn;
    private ResultSet rs = null;
    LogWriter log;
    private JComboBox combobox=new JComboBox();
    int iCount=0; 
    int iUserNum = -1;
    int iDesc=0;
    
	public frmChooseCancellReason(frmLogo f) {
		
		conn=f.conn;
		log=f.log;
		iDesc=f.iDeskNum;
		refreshlist(f);

	}
	
	public boolean show(){
		// With zero or one reason, no dialog appears and true is returned, so the parameter keeps
		// the NULL written during construction.
		if (iCount<=1) return true;
	    if (JOptionPane.showConfirmDialog(null, combobox, "Выбор причины списания", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return false;
	    else{   		
	    	try {
				// Single quotes in the reason are doubled so the text stays one SQL string
				// literal. An SQLException here is not reported, and show() still returns true.
				conn.Exec("SELECT uaction.gf_manager_do_act_param("+ iDesc +", 3, 5, 0, '"+combobox.getSelectedItem().toString().replace("'", "''")+"');");	
			} catch (SQLException e) {
			}
	    }			

		return true;
	}
	
	
    private void refreshlist(frmLogo fgoods){
   	
    	iCount=0;
    	
		try {
			conn.Exec("SELECT uaction.gf_manager_do_act_param("+ fgoods.iDeskNum +", 3, 5, NULL, NULL);");
			rs=conn.QueryAsk("SELECT description FROM gd_cancellation_reason "+
    				"WHERE full_del=false "+
    				"ORDER BY id");
		
    		// iCount ends as the number of reasons added; show() uses it to decide whether to ask.
    		while (rs.next()){
    			iCount++;
    			combobox.addItem(rs.getString(1));
		    	
    		}
    		
		} catch (SQLException e) {
			log.writeErr(e.getMessage());
		}	    	
	};	
	
}

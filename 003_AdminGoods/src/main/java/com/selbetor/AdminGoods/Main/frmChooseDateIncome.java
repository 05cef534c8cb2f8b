/*
 * Shows a myJCalendar in a yes/no dialog titled lbl. On Yes, it writes the calendar's value line
 * for this desk as action parameter t1/t2 through uaction.gf_manager_do_act_param.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.mycomp.myJCalendar;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.sql.SQLException;

import javax.swing.JOptionPane;

public class frmChooseDateIncome {
    private ConnectDB conn;
    LogWriter log;
    int iUserNum = -1;
    int iDesc=0;

    private myJCalendar cl = new myJCalendar();
    
    String lbl="";
    int t1=-1;
    int t2=-1;
	public frmChooseDateIncome(frmLogo fgoods,String lbl, int t1,int t2)
	{

	
		conn=fgoods.conn;
		log=fgoods.log;
		iDesc=fgoods.iDeskNum;
		
		this.lbl=lbl;
		this.t1=t1;
		this.t2=t2;
		
	}
	public boolean show()
	{
		
		// showConfirmDialog returns 0 for YES_OPTION, so No or closing the dialog makes show()
		// return false and writes nothing.
		if (JOptionPane.showConfirmDialog(
				null, cl, lbl,JOptionPane.YES_NO_OPTION)==0)
		{
		    try {
				// A failed write is not reported, and show() still returns true.
				conn.Exec("SELECT uaction.gf_manager_do_act_param("+ iDesc +", "+t1+", "+t2+", 0, '"+cl.getValueLine()+"');");
				
			} catch (SQLException e) {
			}
			
		} else return false;
		
		return true;
	
		
	}
    

}

package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.mycomp.myJCalendar;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.sql.SQLException;

import javax.swing.JOptionPane;

public class frmChooseDateIncome {
	private ConnectDB conn;
	LogWriter log;
	int iUserNum=-1;
	int iDesc=0;
	private myJCalendar cl = new myJCalendar();
	String lbl="";
	int t1=-1;
	int t2=-1;	

	public frmChooseDateIncome(frmLogo frm, String lbl, int t1, int t2)
	{
		// Устанавливаем соединение с БД
	    conn=frm.conn;
	    // Устанавливаем указатель на log-файл
	    log=frm.log;
	    // Рабочий стол
	    iDesc=frm.iDeskNum;
	    this.lbl=lbl;
	    this.t1=t1;
	    this.t2=t2;
    }
	
	public boolean show()
	{
		// Вызов диалогового окна
    	if (JOptionPane.showConfirmDialog(null, cl, lbl, JOptionPane.YES_NO_OPTION)!=0)
    		return false;
    	else
    	{
			try{
				conn.Exec("DELETE FROM gd_actions_adm_info WHERE id_desk="+iDesc+" AND typ="+t1 +" AND sybtyp="+t2+";");
				conn.Exec("INSERT INTO gd_actions_adm_info( id_desk, typ, sybtyp, value, tvalue) " +
					      "VALUES (" + iDesc +", "+t1+", "+t2+", null , '"+cl.getValueLine()+"')");
			}
			catch(SQLException e)
			{}
    		return true;
    	}
	}
}

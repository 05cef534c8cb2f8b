package com.selbetor.AdminGoods.Main;

import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class frmChooseCancellReason {
	private static final long serialVersionUID = 1L;
	private ConnectDB conn;
	private ResultSet rs = null;
	LogWriter log;
	private JComboBox combobox=new JComboBox (new String[]{});
	int iCount=0;
	int iUserNum=-1;
	int iDesc=0;
	

	
	public frmChooseCancellReason(frmLogo frm)
	{
		// Устанавливаем соединение с БД
	    conn=frm.conn;
	    // Устанавливаем указатель на log-файл
	    log=frm.log;
	    // Рабочий стол
	    iDesc=frm.iDeskNum;
	    
	    refreshlist(frm);
	}
	
	public boolean show()
	{
		if (iCount<=1)
			return true;
		// Вызов диалогового окна
    	if (JOptionPane.showConfirmDialog(null, combobox, "Выбор причины списания", JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)
    		return false;
    	else
    	{
			try{
				conn.Exec("INSERT INTO gd_actions_adm_info( id_desk, typ, sybtyp, value, tvalue) " +
					      "VALUES (" + iDesc +", 3, 5, null , '"+combobox.getSelectedItem().toString().replace("'", "''")+"')");

			}
			catch(SQLException e)
			{
			}
		
    		return true;
    	}
	}
	private void refreshlist(frmLogo frm)
	{
		iCount=0;
		try{
			// Очищаем таблицу
			conn.Exec("DELETE FROM gd_actions_adm_info WHERE id_desk="+frm.iDeskNum+" AND typ=3 AND sybtyp=5");
			
			//Заполняем combobox
			rs=conn.QueryAsk("SELECT description FROM gd_cancellation_reason WHERE full_del=false ORDER BY id");
                while(rs.next()){
                	iCount++;
                	combobox.addItem(rs.getString(1));
            }
        }
        catch(SQLException e)
        {log.writeErr(e.getMessage());}
	}

}

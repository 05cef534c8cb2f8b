/*
 * Loads the currently valid, visible specifications of one supplier and lets the user choose one.
 * The constructor fills the list, and show asks only when more than one specification exists.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class frmSelectSupplierSpecification {
	private static final long serialVersionUID = 1L;
	// Data base
	private ConnectDB conn;
	private ResultSet rs=null;
	// log
	LogWriter log;
	private JComboBox combobox=new JComboBox<String>();
	public int[] imasSpec=null;
	int iCount=0;
	int iUserNum=-1,iDesc=0;
	long isup=0L;
	int ispec=-1;
	
	public frmSelectSupplierSpecification(frmLogo frmlogo, long isup) {
		conn=frmlogo.conn;
		log=frmlogo.log;
		iDesc=frmlogo.iDeskNum;
		this.isup=isup;
		refreshlist(frmlogo);
	}
	
	/**
	 * With 0 or 1 rows, returns ispec without asking: -1 when there are none, otherwise the only
	 * id. Returns -2 when the dialog is cancelled.
	 */
	public int show() {
		if(iCount<=1)
			return ispec;
		if(JOptionPane.showConfirmDialog(null, combobox, "Выбор спецификации поставщика", JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) {
			return -2;
		}
		return imasSpec[combobox.getSelectedIndex()];
	}
	
	private void refreshlist(frmLogo frmlogo) {
		iCount=0;
		try {
			rs=conn.QueryAsk("SELECT id_specification, title FROM gd_supplier_specification WHERE id_supplier="+isup+" AND showing=true AND full_del=false AND (timebeg<now() OR timebeg IS NULL) AND (timeend>now() OR timeend IS NULL) ORDER BY id_specification;");

			// Moving to the last row sizes the array from its row number and then rewinds, so the
			// result set must be scrollable.
			rs.last();
			imasSpec=new int[rs.getRow()];
			rs.beforeFirst();
			while (rs.next()) {
				imasSpec[iCount]=rs.getInt(1);
				iCount++;
				combobox.addItem(rs.getString(2));
				ispec=rs.getInt(1);
			}
		} catch (SQLException e) {
			log.writeErr(e.getMessage());
		}
	}
}

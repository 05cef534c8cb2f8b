package com.selbetor.AdminGoods.Main;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class frmSupplier {
	private DefaultTableModel model = new DefaultTableModel(data, columnNames) {
		@Override
		public boolean isCellEditable(int rowIndex, int mColIndex) {
		   return false;
		}
		
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
	        switch (columnIndex) {
	            case 0:
	                return Long.class;
	            default:
	            	return Object.class;
	        }
	    }
		
	};

	private JTable jTable = new JTable(model);
	private frmLogo frmLogoInLocal;
	public ConnectDB conn; 
	private ResultSet rs = null;
	public LogWriter log;
	private Window ww;
	private String imasArray = "";
	private String ishopArray = "";
	JMenu fileMenu3 = new JMenu("Фильтр (Выбрано: Все поставщики)");
	JRadioButtonMenuItem  fileMenu311 = new JRadioButtonMenuItem ("Все поставщики");
	JRadioButtonMenuItem  fileMenu312 = new JRadioButtonMenuItem ("Все активные поставщики");
	JRadioButtonMenuItem  fileMenu313 = new JRadioButtonMenuItem ("Все не активные поставщики");
	JRadioButtonMenuItem  fileMenu314 = new JRadioButtonMenuItem ("Активные для АЗС");
	JRadioButtonMenuItem  fileMenu315 = new JRadioButtonMenuItem ("Активные для группы АЗС");
	int curpos = 1;
	String filter = "";
	private String supplierdefaultgroup = "";
	private String setsupplierdefaultgroup = "";
	private String setsupplierdefaultazs = "";
	private boolean bloading = true;

	private void showAZS(String id)
	{
		JDialog dlgparamshow = new JDialog(ww, "Список АЗС поставщика",Dialog.ModalityType.DOCUMENT_MODAL);
		dlgparamshow.setLayout(null);
		dlgparamshow.setSize(new Dimension(600,500));
		dlgparamshow.setResizable(false);
		dlgparamshow.setLocation(ww.getX()+ww.getWidth()/2-dlgparamshow.getWidth()/2,ww.getY()+ww.getHeight()/2-dlgparamshow.getHeight()/2);
		JLabel dlgparamtitle = new JLabel();
		dlgparamtitle.setVerticalAlignment(SwingConstants.TOP);
		JScrollPane dlgparamscroll = new JScrollPane(dlgparamtitle);
		dlgparamscroll.setBounds(new Rectangle(10, 10, 580, 430));
		dlgparamscroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		dlgparamscroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		JButton btnClose = new JButton("Закрыть");
		btnClose.setBounds(new Rectangle(490, 447, 100, 20));
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dlgparamshow.dispose();
			}
		});
		dlgparamshow.add(btnClose);
		int i =1;
		dlgparamtitle.setText(dlgparamtitle.getText()+"<html>Доступно всем АЗС.</html>");
		try {
			// the default text is replaced only once, by the first section found
			int first = 1;
			i =1;
			rs = conn.QueryAsk("SELECT t0.title FROM sd_group_ident AS t0, gd_supplier_access as t1 WHERE t1.id_supplier="+id+" AND t1.id_shop=(-1) AND t1.id_matrix!=(-1) AND t0.id=t1.id_matrix ORDER BY t0.id");
			while (rs.next()) {
				if(i==1)
				{
					if(first==1)dlgparamtitle.setText("<html>");
					dlgparamtitle.setText(dlgparamtitle.getText()+"<div>Для группы АЗС: </div><br/><table>");
					i = 0;
					first = 0;
				}
				dlgparamtitle.setText(dlgparamtitle.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");
			}
		
			if(i==0)dlgparamtitle.setText(dlgparamtitle.getText()+"</table><br/><br/>");
			
			i =1;
			rs = conn.QueryAsk("SELECT t0.title||' '||t0.doc_num FROM sd_ident AS t0, gd_supplier_access as t1 WHERE t1.id_supplier="+id+" AND t1.id_shop!=(-1) AND t1.id_matrix=(-1) AND t0.id=t1.id_shop ORDER BY t0.id");
			while (rs.next()) {
				if(i==1)
				{
					if(first==1)dlgparamtitle.setText("<html>");
					dlgparamtitle.setText(dlgparamtitle.getText()+"<div>Для АЗС: </div><br/><table>");
					i = 0;
					first = 0;
				}
				dlgparamtitle.setText(dlgparamtitle.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");
			}
			if(i==0)dlgparamtitle.setText(dlgparamtitle.getText()+"</table><br/><br/>");
		} catch (SQLException ex) {
			log.writeErr(ex.getMessage());
		}
		dlgparamtitle.setText(dlgparamtitle.getText()+"</html>");
		dlgparamshow.add(dlgparamscroll);
		dlgparamshow.setVisible(true);
	}
	
	void setAZS(String id, frmLogo pfrmLogoInLocal)
	{
		imasArray = "";
		ishopArray = "";
		if(pfrmLogoInLocal.localConf.bConf[79].equals("2"))
		{
			ButtonGroup radioGroup = new ButtonGroup(); 
			JRadioButton btnShops = new JRadioButton("Выбранные АЗС");
			JRadioButton btnGroups = new JRadioButton("Выбранные группы АЗС");
			radioGroup.add(btnShops);
			radioGroup.add(btnGroups);

	        JPanel panel = new JPanel();
	        panel.setLayout(new GridLayout(2, 1));
	        panel.add(btnShops);
	        panel.add(btnGroups);
	        btnShops.setSelected(true);
	        int result = JOptionPane.showConfirmDialog(null, panel,  
	                "Изменение АЗС поставщика", JOptionPane.OK_OPTION);

	        if (result != JOptionPane.OK_OPTION) 
	        {
	            return;
	        }
	        if (btnShops.isSelected()){
	        	ishopArray = new frmShopNum(pfrmLogoInLocal,ww,false, false).Show(2);
	        	if(ishopArray == null)return;
	        }
	        if (btnGroups.isSelected()){
	        	imasArray = new frmShopNum(pfrmLogoInLocal,ww,true, false).ShowGroup2(2);
	        	if(imasArray == null)return;
	        }
	      
		}else{
			ishopArray = new frmShopNum(pfrmLogoInLocal,ww,false, false).Show(2);
			if(ishopArray == null)return;
		}
		
		ButtonGroup radioGroup = new ButtonGroup(); 
		JRadioButton btnOn = new JRadioButton("Дать доступ");
		JRadioButton btnOff = new JRadioButton("Отменить доступ");
        radioGroup.add(btnOn);
        radioGroup.add(btnOff);

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(2, 1));
        panel.add(btnOn);
        panel.add(btnOff);
        btnOn.setSelected(true);
        int result = JOptionPane.showConfirmDialog(null, panel,  
                "Изменение АЗС поставщика", JOptionPane.OK_OPTION);
        String value="1";
        if (result == JOptionPane.OK_OPTION) 
        {
                if (btnOn.isSelected()) value="1";
                if (btnOff.isSelected()) value="0";
        }
        else 
        {
            return;
        }
        
		int l = jTable.getSelectedRowCount();

	if(imasArray.length() == 0)imasArray = "null";
	if(ishopArray.length() == 0)ishopArray = "null";
	String resw = "";
	while (l > 0)
	{
		try {
			l--;
			conn.ExecAsk("SELECT * FROM gf_do_sup_access_change('"+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRows()[l]), 0).toString()+"', '"+value+"' ,"+ishopArray+","+imasArray+",'0')");
			resw = conn.getWarninig(); 
		} catch (SQLException ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage(),"", JOptionPane.PLAIN_MESSAGE);
			log.writeOp(ex.getMessage());
			return;
		}
	    
	    
	}
	if(resw.length() == 0)resw = "Данные сохранены.";
	JOptionPane.showMessageDialog(null, resw,"", JOptionPane.PLAIN_MESSAGE);
	refresh();
		
	}
	
	private void radiofn()
	{
		if( fileMenu311.isSelected()){
			filter = "";
			fileMenu314.setText("Активные для АЗС");
			fileMenu315.setText("Активные для группы АЗС");
			fileMenu3.setText("Фильтр (Выбрано: Все поставщики)");
			curpos = 1;
	    }
		else if( fileMenu312.isSelected()){
			filter = " AND showing_o=true ";
			fileMenu314.setText("Активные для АЗС");
			fileMenu315.setText("Активные для группы АЗС");
			fileMenu3.setText("Фильтр (Выбрано: Все активные поставщики)");
			curpos = 2;
	    }
		else if( fileMenu313.isSelected()){
			filter = " AND showing_o=false ";
			fileMenu314.setText("Активные для АЗС");
			fileMenu315.setText("Активные для группы АЗС");
			fileMenu3.setText("Фильтр (Выбрано: Все не активные поставщики)");
			curpos = 3;
		}
		else if( fileMenu314.isSelected()){
			int i = 0;
			String g_name = "";
			if(!bloading)
			{
				frmShopNum shopNum = new frmShopNum(this.frmLogoInLocal,ww,false, false);
				i = shopNum.ShowOne(2);
				if(i == -1)
				{
					if(curpos==1)fileMenu311.setSelected(true);
					if(curpos==2)fileMenu312.setSelected(true);
					if(curpos==3)fileMenu313.setSelected(true);
					if(curpos==5)fileMenu315.setSelected(true);
					return;
				}
				g_name = shopNum.getName();
			}
			else
			{
				i = (Integer.valueOf(setsupplierdefaultazs));
				g_name = setsupplierdefaultazs;
			}
			
			filter = " AND showing_o = true "+
					" AND (id_o NOT IN (SELECT DISTINCT id_supplier FROM gd_supplier_access) "+
					"OR "+
					"   id_o IN (SELECT DISTINCT id_supplier FROM gd_supplier_access, sd_group_ident_list WHERE sd_group_ident_list.id_group_ident=gd_supplier_access.id_matrix AND sd_group_ident_list.id_shop="+i+") "+
					"OR "+
					"   id_o IN (SELECT DISTINCT id_supplier FROM gd_supplier_access WHERE id_shop="+i+")) ";
			curpos=4;
			fileMenu3.setText("Фильтр (Выбрано: Активные для АЗС "+g_name+")");
			fileMenu314.setText("Активные для АЗС("+g_name+")");
			fileMenu315.setText("Активные для группы АЗС");

	    }
		else if( fileMenu315.isSelected()){
			int i = 0;
			String g_name = "";
			if(!bloading)
			{
				frmShopNum shopNum = new frmShopNum(this.frmLogoInLocal,ww,false, false);
				i = shopNum.ShowOne(2);
				if(i == -1)
				{
					if(curpos==1)fileMenu311.setSelected(true);
					if(curpos==2)fileMenu312.setSelected(true);
					if(curpos==3)fileMenu313.setSelected(true);
					if(curpos==4)fileMenu314.setSelected(true);
					return;
				}
				g_name = shopNum.getName();
			}
			else
			{
				i = Integer.valueOf(setsupplierdefaultgroup);
				g_name = supplierdefaultgroup;
			}
		
			filter = " AND showing_o = true "+
					" AND (id_o NOT IN (SELECT DISTINCT id_supplier FROM gd_supplier_access) "+
					"OR "+
					"   id_o IN (SELECT DISTINCT id_supplier FROM gd_supplier_access WHERE id_matrix="+i+")) ";
			curpos=5;
			fileMenu3.setText("Фильтр (Выбрано: Активные для группы АЗС "+g_name+")");
			fileMenu314.setText("Активные для АЗС");
			fileMenu315.setText("Активные для группы АЗС("+g_name+")");

	    }
		if(!bloading)refresh();
	}  
	
	private void showAZSListOld(String id21)
	{
		JDialog dlgparamshow = new JDialog(ww, "Список товаров поставщика",Dialog.ModalityType.DOCUMENT_MODAL);
		dlgparamshow.setLayout(null);
		dlgparamshow.setSize(new Dimension(600,500));
		dlgparamshow.setResizable(false);
		dlgparamshow.setLocation(ww.getX()+ww.getWidth()/2-dlgparamshow.getWidth()/2,ww.getY()+ww.getHeight()/2-dlgparamshow.getHeight()/2);
		JLabel dlgparamtitle = new JLabel();
		dlgparamtitle.setVerticalAlignment(SwingConstants.TOP);
		JScrollPane dlgparamscroll = new JScrollPane(dlgparamtitle);
		dlgparamscroll.setBounds(new Rectangle(10, 10, 580, 430));
		dlgparamscroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		dlgparamscroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		JButton btnClose = new JButton("Закрыть");
		btnClose.setBounds(new Rectangle(490, 447, 100, 20));
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dlgparamshow.dispose();
			}
		});
		dlgparamshow.add(btnClose);
		dlgparamtitle.setText(dlgparamtitle.getText()+"<html>");
		int i = 1;
		try {
			rs = conn.QueryAsk("SELECT DISTINCT id, title FROM (SELECT t2.id, t2.title FROM gd_supplier_price_global as t1, gd_list as t2 WHERE t1.id_list=t2.id AND t1.id_supplier="+id21+" AND t1.id_shop=(-1) AND t1.id_matrix=(-1) AND typ=0 AND value=1 "+
					" UNION "+
					" SELECT gd_list.id, gd_list.title FROM gd_supplier_list, gd_list WHERE id_supplier="+id21+" AND id_list=gd_list.id) as t ORDER BY id");
			while (rs.next()) 
			{
				if(i==1)
				{
					dlgparamtitle.setText(dlgparamtitle.getText()+"<div>Общие товары</div><br/><table>");
					i = 0;
				}
				dlgparamtitle.setText(dlgparamtitle.getText()+"<tr><td>"+rs.getString(1)+":</td><td>"+rs.getString(2)+"</td></tr>");
			}
			
			//Товары только для группы АЗС
			if(i==0)dlgparamtitle.setText(dlgparamtitle.getText()+"</table><br/><br/>");
			
			i = 1;
			String groupname = "";
			rs = conn.QueryAsk("SELECT t0.title, t2.id, t2.title FROM sd_group_ident AS t0, gd_supplier_price_global as t1, gd_list as t2 WHERE t1.id_list=t2.id AND t1.id_supplier="+id21+" AND t1.id_shop=(-1) AND t1.id_matrix!=(-1) AND t0.id=t1.id_matrix AND typ=0 AND value=1 ORDER BY t0.id, t2.id");
			while (rs.next()) {
				if(i==1 || !groupname.equals(rs.getString(1)))
				{
					if(i==0)dlgparamtitle.setText(dlgparamtitle.getText()+"</table><br/><br/>");
					dlgparamtitle.setText(dlgparamtitle.getText()+"<div>Для группы АЗС: "+rs.getString(1)+"</div><br/><table>");
					i = 0;
				}
				dlgparamtitle.setText(dlgparamtitle.getText()+"<tr><td>"+rs.getString(2)+":</td><td>"+rs.getString(3)+"</td></tr>");
				groupname = rs.getString(1);
			}
		
			//Товары только для АЗС
			if(i==0)dlgparamtitle.setText(dlgparamtitle.getText()+"</table><br/><br/>");
			i = 1;
			String groupname2 = "";
			rs = conn.QueryAsk("SELECT t0.title||' '||t0.doc_num , t2.id, t2.title FROM sd_ident AS t0, gd_supplier_price_global as t1, gd_list as t2 WHERE t1.id_list=t2.id AND t1.id_supplier="+id21+" AND t1.id_shop!=(-1) AND t1.id_matrix=(-1) AND t0.id=t1.id_shop AND typ=0 AND value=1 ORDER BY t0.id, t2.id");
			while (rs.next()) {
				if(i==1 || !groupname2.equals(rs.getString(1)))
				{
					if(i==0)dlgparamtitle.setText(dlgparamtitle.getText()+"</table><br/><br/>");
					dlgparamtitle.setText(dlgparamtitle.getText()+"<div>Для АЗС: "+rs.getString(1)+"</div><br/><table>");
					i = 0;
				}
				dlgparamtitle.setText(dlgparamtitle.getText()+"<tr><td>"+rs.getString(2)+":</td><td>"+rs.getString(3)+"</td></tr>");
				groupname2 = rs.getString(1);
			}
			if(i==0)dlgparamtitle.setText(dlgparamtitle.getText()+"</table><br/><br/>");
		} catch (SQLException ex) {
			log.writeErr(ex.getMessage());
		}
		dlgparamtitle.setText(dlgparamtitle.getText()+"</html>");
		dlgparamshow.add(dlgparamscroll);
		dlgparamshow.setVisible(true);
	}
}

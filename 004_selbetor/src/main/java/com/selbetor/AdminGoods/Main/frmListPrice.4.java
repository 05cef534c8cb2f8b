package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.myJFind;
import com.selbetor.AdminGoods.mycomp.myJTreeGroup;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.swing.JFrame;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreeNode;

public class frmListPrice extends JFrame {
	
	private ConnectDB conn; //класс соединения с БД
	private ResultSet rs = null; //класс для работы с набором данных
	public  LogWriter log;		//класс лога
	private myJTreeGroup TreeGroup = null;
	
	JRadioButtonMenuItem fileMenu321 = new JRadioButtonMenuItem("Все товары");
	JRadioButtonMenuItem fileMenu322 = new JRadioButtonMenuItem("Установлена закупочная цена");
	JRadioButtonMenuItem fileMenu324 = new JRadioButtonMenuItem("Установлена продажная цена");
	JRadioButtonMenuItem fileMenu325 = new JRadioButtonMenuItem("Установлена наценка для товара");
	JRadioButtonMenuItem fileMenu326 = new JRadioButtonMenuItem("Установлена наценка на группу");
	JRadioButtonMenuItem fileMenu327 = new JRadioButtonMenuItem("Установлена блокировка");
	
	private String sFilterGrp = "";
	private String sFilterAZS = "";

	private DefaultTableModel modelG1=new DefaultTableModel(
			rowDataG1, columnNamesG1) { 
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {    
			return false;    
		} 
		
		@Override
	    public Class<?> getColumnClass(int column) {
	        switch (column) {
	            case 0:
	                return Object.class;
	            case 1:
	                return Object.class;
	            case 2:
	                return Object.class;
	            case 3:
	                return Object.class;
	            default:
	                return Object.class;
	        }
	    }
	};

	private DefaultTableModel modelG2=new DefaultTableModel(
			rowDataG2, columnNamesG2) { 
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {    
			return false;    
		} 
		
		@Override
	    public Class<?> getColumnClass(int column) {
	        switch (column) {
	            case 0:
	                return Object.class;
	            case 1:
	                return Object.class;
	            case 2:
	                return Object.class;
	            case 3:
	                return Object.class;
	            default:
	                return Object.class;
	        }
	    }
	};

	private DefaultTableModel modelG3=new DefaultTableModel(
			rowDataG3, columnNamesG3) { 
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {    
			return false;    
		} 
		
		@Override
	    public Class<?> getColumnClass(int column) {
	        switch (column) {
	            case 0:
	                return Object.class;
	            case 1:
	                return Object.class;
	            case 2:
	                return Object.class;
	            case 3:
	                return Object.class;
	            default:
	                return Object.class;
	        }
	    }
	};

	
	private JTable Table = new JTable(model);
	private myJFind EFind;
	

	void get_list_frm_grp() {
		Table.clearSelection();
		
    	while (model.getRowCount() > 0) 
    		model.removeRow(0);
		
    	while (model1.getRowCount() > 0) 
    		model1.removeRow(0);
		
    	while (model2.getRowCount() > 0) 
    		model2.removeRow(0);
		
    	while (model3.getRowCount() > 0) 
    		model3.removeRow(0);
		
    	while (modelG1.getRowCount() > 0) 
    		modelG1.removeRow(0);
		
    	while (modelG2.getRowCount() > 0) 
    		modelG2.removeRow(0);
		
    	while (modelG3.getRowCount() > 0) 
    		modelG3.removeRow(0);		
						    	
		String grpPath = localfunc.get_path((TreeNode)TreeGroup.getLastSelectedPathComponent());		
		
		String findText = EFind.getText();
		String findArt = EFind.getfindart();
		String findBar = EFind.getfindbar();
		String findName = EFind.getfindname();
		String findInsideGroup = EFind.getfindinsidegroup();
				
		// single quotes are doubled so the search text stays inside the SQL literal
		String findTextNoPct = findText.replaceAll("%", " ").replace("'", "''");
		String searchPattern = "%" + findTextNoPct.replaceAll(" ", "% %") + "%";
		
		String sTablePrice = "";
		String sTypePrice = "";
		String sWhereShop = "";
		String sFrom = "";
		
		if (fileMenu321.isSelected())
		{
			sFrom = " gd_list ";
		}
		else
		{
			if (fileMenu322.isSelected())
			{
				sTypePrice = "0";				
			}
			if (fileMenu323.isSelected())
			{
				sTypePrice = "1";
			}
			if (fileMenu324.isSelected())
			{
				sTypePrice = "3";
			}
			if (fileMenu325.isSelected())
			{
				sTypePrice = "2";
			}
			if (fileMenu326.isSelected())
			{
				sTypePrice = "";
			}
			if (fileMenu327.isSelected())
			{
				sTypePrice = "5";
			}
						
			// empty price type means the group extra charge filter
			if (sTypePrice.equals(""))
			{
				if (!sFilterAZS.equals(""))
					sWhereShop = " AND gd_group_list_param.id_shop=" + sFilterAZS;
				else 
					if (!sFilterGrp.equals(""))
						sWhereShop = " AND gd_group_list_param.id_shop IN (SELECT id_shop FROM sd_group_ident_list WHERE id_group_ident=" + sFilterGrp + ")";
				
				sFrom = "(SELECT gd_list.id, gd_list.title, gd_list.id_group, gd_list.service " + 
									"  FROM gd_list, gd_group_list, "+ 
									"(SELECT distinct gd_group_list_param.id_group " +
									 "                  FROM gd_group_list_param, " +  
									 "                        (SELECT id_group, id_shop, max(id) as id " +
									 "FROM gd_group_list_param" + 
									 " GROUP BY id_group, id_shop) as lst " +
									 " WHERE gd_group_list_param.id_shop=lst.id_shop " +
									 "       AND gd_group_list_param.id_group=lst.id_group " +
									 "      AND gd_group_list_param.id=lst.id " +
									 "      AND gd_group_list_param.extra_change_enabled!=0 " +
									 sWhereShop +
									 ") as a " +
									 " WHERE gd_group_list.id=a.id_group AND gd_group_list.id=gd_list.id_group) as gd_list";
			}
			else
			{
				if (!sFilterAZS.equals(""))
					sWhereShop = " AND gd_list_param.id_shop=" + sFilterAZS;
				else 
					if (!sFilterGrp.equals(""))
						sWhereShop = " AND gd_list_param.id_shop IN (SELECT id_shop FROM sd_group_ident_list WHERE id_group_ident=" + sFilterGrp + ")";
				
				sFrom = "(SELECT gd_list.id, gd_list.title, gd_list.id_group, gd_list.service " + 
							"  FROM gd_list, "+ 
							"(SELECT distinct gd_list_param.id_list " +
							 "                  FROM gd_list_param, " +  
							 "                        (SELECT id_list, id_shop, typ, max(id) as id " +
							 "FROM gd_list_param" + 
							 " WHERE typ=" + sTypePrice + 
							 " GROUP BY id_list, id_shop, typ) as lst " +
							 " WHERE gd_list_param.id_shop=lst.id_shop " +
							 "       AND gd_list_param.id_list=lst.id_list " +
							 "      AND gd_list_param.id=lst.id " +
							 "      AND gd_list_param.typ=lst.typ " +
							 "      AND gd_list_param.val_enabled!=0 " +
							 sWhereShop +
							 ") as a " +
							 " WHERE gd_list.id=a.id_list) as gd_list";
			}
		}
				
		try
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));						
       	
			rs = conn.QueryAsk(
					"SELECT DISTINCT " +
					"gd_list.id, " +
					"gd_list.title, " +					
					"grp.path, " +
					"gd_list.service " +
					"FROM " +
					"(SELECT id, " +
					"gf_get_grp_path(id) as path " +
					"FROM gd_group_list " +
					"WHERE '" + grpPath + "' = '' " +
					  "OR (gf_get_grp_path(id) = '" + grpPath + "' " +
					  "AND " + findInsideGroup + "=false)" +
					  "OR (gf_get_grp_path(id) LIKE '" + grpPath + "%' " +
					  "AND " + findInsideGroup + "=true)) as grp, " + sFrom + " " +
					  "LEFT JOIN gd_identification ON gd_list.id=gd_identification.id_list " +
					"WHERE " + 
					"gd_list.id_group=grp.id AND " +
					"('" + searchPattern + "'= '' OR '" + searchPattern + "'= '%%' OR " +
					"(" + findArt + " = true AND gd_list.id::text LIKE '" + searchPattern + "') OR " +				
					"(" + findBar + " = true AND gd_identification.id::text LIKE '" + searchPattern + "' AND " +								
					"gd_identification.id SIMILAR TO '[0-9]*') OR " +								
					"(" + findName + " = true AND upper(gd_list.title) like all (string_to_array(" +
					"upper('" + searchPattern + "'),' ')))" +							
					") " +
					"ORDER BY gd_list.id;");
			
			while (rs.next()) 
				model.addRow(new Object[]
					{
					new Long(rs.getLong(1)), 	
					"  " + rs.getString(2), 
					rs.getString(3),
					(rs.getBoolean(4) ? "Услуга" : "Товар")					
					}); 				    		
		} 
		catch (SQLException e) 
		{
				log.writeErr(e.getMessage());			
		}
		finally
		{
			setCursor(Cursor.getDefaultCursor());
		}
		
	}
	
}

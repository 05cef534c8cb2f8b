package com.selbetor.AdminGoods.Main;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Form with pricing information about the items selected in the list
 */
public class frmListPrice extends JFrame{
	private ConnectDB conn;
	private ResultSet rs = null;
	public LogWriter log;
	/**
	 * User identifier
	 */
	private int iuser = -1;
	/**
	 * Group grids are filled too
	 */
	private boolean bHaveGroup = false;
	/**
	 * The model for group item data table
	 */
	private DefaultTableModel modelG1 = new DefaultTableModel(rowDataG1, columnNamesG1){
		private static final long serialVersionUID = 1L;
	    @Override
	    public boolean isCellEditable(int rowIndex, int columnIndex) {
	        return false;
	    }
	    @Override
	    public Class<?> getColumnClass(int columnIndex) {
	        switch (columnIndex) {

	            default:
	                return Object.class;
	        }
	    }
	};
	/**
	 * Grid for group item data table
	 */
	private JTable TableG1 = new JTable(modelG1);
	/**
	 * The model for group item definition rules data table
	 */
	private DefaultTableModel modelG2 = new DefaultTableModel(rowDataG2, columnNamesG2){
		private static final long serialVersionUID = 1L;
	    @Override
	    public boolean isCellEditable(int rowIndex, int columnIndex) {
	        return false;
	    }
	    @Override
	    public Class<?> getColumnClass(int columnIndex) {
	        switch (columnIndex) {

	            default:
	                return Object.class;
	        }
	    }
	};
	/**
	 * Grid for group item definition rules data table
	 */
	private JTable TableG2 = new JTable(modelG2);
	/**
	 * The model for group actual item pricing data table
	 */
	private DefaultTableModel modelG3 = new DefaultTableModel(rowDataG3, columnNamesG3){
		private static final long serialVersionUID = 1L;
	    @Override
	    public boolean isCellEditable(int rowIndex, int columnIndex) {
	        return false;
	    }
	    @Override
	    public Class<?> getColumnClass(int columnIndex) {
	        switch (columnIndex) {

	            default:
	                return Object.class;
	        }
	    }
	};
	/**
	 * Grid for group actual item pricing data table
	 */
	private JTable TableG3 = new JTable(modelG3);
	/**
	 * Grid for single item data table (current pricing)
	 */
	private JTable Table1 = new JTable(model1);
	/**
	 * Grid for single item data table (pricing rules)
	 */
	private JTable Table2 = new JTable(model2);
	/**
	 * Grid for single price data table (actual pricing)
	 */
	private JTable Table3 = new JTable(model3);	
	/**
	 * Grid for the list of items
	 */
	private JTable Table = new JTable(model);
	/**
	 * Selected list item
	 */
	private String gart = "";
	/**
	 * For text messages - selected item
	 */
	private String garttext = "";
	/**
	 * Selected list items
	 */
	private String gartlist = "";
	
	/**
	 * Refresh the information grids for the selected items
	 */
	void refresh_inf(){
		String s1, s2;
		String s3, s4, s5;
		int k;
		int imult;
		int k1, k2, k3;
		int k4, k5;
		int iajust_position, itype_position;
		String c1, c2, c3;
		String c4, c5, c6, c7;
		
		// Get list identifier
		if(Table.getSelectedRow()==-1) return;
		s1 = model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()),0).toString();
		// List identifier is numeric
		try {
			Long.parseLong(s1);
		} catch (NumberFormatException e) {
			log.writeErr(e.getMessage());
			return;
		}
		// Clear individual grids
		Table1.clearSelection();
		Table2.clearSelection();
		Table3.clearSelection();
		while(model1.getRowCount()>0)model1.removeRow(0);
		while(model2.getRowCount()>0)model2.removeRow(0);
		while(model3.getRowCount()>0)model3.removeRow(0);
		// Assign selected list item
		gart = s1;
		garttext = "товара "+s1;
		gartlist = s1;
		k = Table.getSelectedRowCount();
		if(k>1){
			// Make the list of selected items
			garttext = "выбранного товара";
			gartlist = "";
			while(k>0)
			{
				if(gartlist.length()>0)gartlist += ",";
				gartlist += model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[--k]),0).toString();
			}
		}
		
		try {
			// Show filling indicator
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Query no.1 - Get store data (ID/NAME), current rules and last price
			rs = conn.QueryAsk("SELECT id_o::integer, title_o, " // Pick up ID, name 
					+ " pr.price, "  // Choose current price
					// Choose pricing rules
					+ " f1.a11, f1.a12, f1.a15, "
					+ " f1.a21, f1.a22, f1.a25, "
					+ " f1.a31, f1.a32, f1.a33, f1.a34, f1.a35, f1.a36, "
					+ " f1.a41, f1.a42, f1.a45, f1.a46, "
					+ " f1.a01, f1.a02, f1.a03, f1.a04, f1.a05, "
					+ " f1.a51, f1.a55 "
					+ "FROM sf_get_shop_list("// Store list
					+ String.valueOf(iuser)
					+ ",1) as sd_ident "
					+ "LEFT JOIN "
					// Collect latest rules per store
					+ "(SELECT id_shop, "
					+ "max(val * sf_func_bool2int(typ=0)) as a11, " // First simple rule value
					+ "max(val_change * sf_func_bool2int(typ=0)) as a12, " // First simple rule deviation
					+ "max(val_enabled * sf_func_bool2int(typ=0)) as a15, " // First simple rule state
					+ "max(val * sf_func_bool2int(typ=1)) as a21, " // Second simple rule value
					+ "max(val_change * sf_func_bool2int(typ=1)) as a22, " // Second simple rule deviation
					+ "max(val_enabled * sf_func_bool2int(typ=1)) as a25, " // Second simple rule state
					+ "max(val * sf_func_bool2int(typ=2)) as a31, " // Item markup value
					+ "max(val_round_type * sf_func_bool2int(typ=2)) as a32, "// Item markup rounding type
					+ "max(val_round_pos * sf_func_bool2int(typ=2)) as a33, "// Item markup rounding position
					+ "max(val_change * sf_func_bool2int(typ=2)) as a34, " // Item markup deviation
					+ "max(val_enabled * sf_func_bool2int(typ=2)) as a35, " // Item markup state
					+ "max(id * sf_func_bool2int(typ=2)) as a36, " // Identifier of item markup rule
					+ "max(val * sf_func_bool2int(typ=3)) as a41, " // Item price value
					+ "max(val_change * sf_func_bool2int(typ=3)) as a42, " // Item price deviation
					+ "max(val_enabled * sf_func_bool2int(typ=3)) as a45, " // Item price state
					+ "max(id * sf_func_bool2int(typ=3)) as a46, " // Identifier of item price rule
					+ "max(val * sf_func_bool2int(typ=100)) as a01, " // Group markup value
					+ "max(val_round_type * sf_func_bool2int(typ=100)) as a02, "// Group markup rounding type
					+ "max(val_round_pos * sf_func_bool2int(typ=100)) as a03, "// Group markup rounding position
					+ "max(val_change * sf_func_bool2int(typ=100)) as a04, "// Group markup deviation
					+ "max(val_enabled * sf_func_bool2int(typ=100)) as a05, " // Group markup state
					+ "max(val * sf_func_bool2int(typ=5)) as a51, "// Lock value
					+ "max(val_enabled * sf_func_bool2int(typ=5)) as a55 "
					+ "FROM ("
					+ "SELECT gd_list_param.id_shop, " 
					+ "gd_list_param.id, "
					+ "gd_list_param.typ, "
					+ "gd_list_param.val, "
					+ "gd_list_param.val_round_type, "
					+ "gd_list_param.val_round_pos, "
					+ "gd_list_param.val_change, "
					+ "gd_list_param.val_enabled "
					+ "FROM ("
					+ "SELECT id_shop, "
					+ "typ, "
					+ "max(id) as id "
					+ "FROM gd_list_param "
					+ "WHERE id_list="+s1+" " 
					+ "GROUP BY id_shop, typ) as tr, gd_list_param "
					+ "WHERE gd_list_param.id_shop=tr.id_shop AND "
					+ "gd_list_param.id=tr.id AND "
					+ "gd_list_param.typ=tr.typ AND "
					+ "gd_list_param.id_list="+s1+" AND "
					+ "gd_list_param.val_enabled IN (0,1,2) "
					+ "UNION "
					+ "SELECT gd_group_list_param.id_shop, "
					+ "0, " 
					+ "100, " 
					+ "gd_group_list_param.extra_change, "
					+ "gd_group_list_param.extra_change_round_type, "
					+ "gd_group_list_param.extra_change_round_pos, "
					+ "gd_group_list_param.extra_change_change, " 
					+ "gd_group_list_param.extra_change_enabled "
					+ "FROM ("
					+ "SELECT gd_group_list_param.id_shop, "
					+ "max(gd_group_list_param.id) as id "
					+ "FROM gd_group_list_param, gd_list "
					+ "WHERE gd_group_list_param.id_group=gd_list.id_group AND "
					+ "gd_list.id="+s1+" "
					+ "GROUP BY id_shop) as tr, gd_group_list_param, gd_list "
					+ "WHERE gd_group_list_param.id_shop=tr.id_shop AND "
					+ "gd_group_list_param.id=tr.id AND "
					+ "gd_group_list_param.id_group=gd_list.id_group AND "
					+ "gd_list.id="+s1+" AND "
					+ "gd_group_list_param.extra_change_enabled IN (0,1) "
					+ ") as a GROUP BY id_shop) as f1 ON sd_ident.id_o::integer=f1.id_shop "
					// Get actual price
					+ "LEFT JOIN (SELECT DISTINCT gj_log_d.id_shop, gj_log_d.price "
					+ " FROM (SELECT id_shop, max(id_tranz) as tr FROM gj_log_d WHERE id_list="+s1+" GROUP BY id_shop) as a, "
					+ "           gj_log_d "
					+ "    WHERE a.id_shop=gj_log_d.id_shop AND a.tr=gj_log_d.id_tranz AND gj_log_d.id_list="+s1+""
					+ ") as pr ON sd_ident.id_o::integer=pr.id_shop "
					+ " ORDER BY id_o::integer;"); 
			while(rs.next())
			{
				c2 = ""; 
				if(rs.getObject(3)==null)s2 = ""; else s2 = rs.getString(3);
				c3 = "0";
				c1 = "Разблокирован";
				if(rs.getObject(25)!=null && rs.getObject(26)!=null)
				{
					if(rs.getInt(26)==1)
					{
						if(rs.getInt(25)==0){c3="1";c1="Прием бл.";}
						if(rs.getInt(25)==1){c3="2";c1="Заблокирован";}
					}
				}				
				// Gather simple rules 
				c4 = "";
				c5 = "";
				if(rs.getObject(4)!=null && rs.getObject(5)!=null && rs.getObject(6)!=null)
				{
					if(rs.getInt(6)==1)
					{
						c4 = rs.getString(4);
						if(rs.getInt(5)!=0)c4+=(" с отклонением в "+rs.getString(5)+"%");
					}					
				} 
				if(rs.getObject(7)!=null && rs.getObject(8)!=null && rs.getObject(9)!=null)
				{
					if(rs.getInt(9)==1)
					{
						c5 = rs.getString(7);
						if(rs.getInt(8)!=0)c5+=(" с отклонением в "+rs.getString(8)+"%");
					}					
				} 
				// Pick up highest priority rules
				s3 = "";
				s4 = "";
				s5 = "";
				iajust_position = -1;
				itype_position = -1;
				if(rs.getObject(20)!=null && rs.getObject(23)!=null && rs.getObject(24)!=null)
				{
					if(rs.getInt(24)==1)
					{
						s3 = "Группа: наценка "+rs.getString(20);
						if(rs.getInt(23)!=0)s3+=(" с отклонением в "+rs.getString(23)+"%");
					}
					s5 = s3; // Group markup deemed a price by default
				} 
				// Process advanced rules
				if(rs.getObject(10)!=null && rs.getObject(13)!=null && rs.getObject(14)!=null)
				{
					if(rs.getInt(14)==1)
					{
						iajust_position = rs.getInt(15);
						s3 = "Товар: наценка "+rs.getString(10);
						if(rs.getInt(13)!=0)s3+=(" с отклонением в "+rs.getString(13)+"%");
					}					
				} 
				if(rs.getObject(16)!=null && rs.getObject(17)!=null && rs.getObject(18)!=null)
				{
					if(rs.getInt(18)==1 || rs.getInt(18)==2)
					{
						itype_position = rs.getInt(19);
						s4 = "Товар: цена "+rs.getString(16);
						if(rs.getInt(17)!=0)s4+=(" с отклонением в "+rs.getString(17)+"%");
					}					
				} 
				// Item markup is the later rule
				if(iajust_position>itype_position)
				{
					s5 = s3;
					s4 = "";  
				}
				// Item price is the later rule
				if(iajust_position<itype_position)
				{
					s5 = s4;  
					s3 = "";
				}
				model1.addRow(new Object[]{c1, rs.getString(2), s2, s5, c3, rs.getString(1)});
				model2.addRow(new Object[]{c1, rs.getString(2), c4, c5, c3, rs.getString(1)});
				model3.addRow(new Object[]{c1, rs.getString(2), s3, s4, c3, rs.getString(1)});
			} 
			// In case any error
		} catch (SQLException e) {
			log.writeErr(e.getMessage());
		}
		finally
		{
			setCursor(Cursor.getDefaultCursor());
		}
		if(bHaveGroup==false)return;		
		// Clear group grids
		TableG1.clearSelection();
		TableG2.clearSelection();
		TableG3.clearSelection();
		while(modelG1.getRowCount()>0)modelG1.removeRow(0);
		while(modelG2.getRowCount()>0)modelG2.removeRow(0);
		while(modelG3.getRowCount()>0)modelG3.removeRow(0);
				
		try {
			// Show filling indicator
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Fetch group pricing summary per store group
			rs = conn.QueryAsk("SELECT sd_identmain.title_o, max(a11), max(a12), max(a15), "
					+ "(max(a11)=min(a11))and(max(a12)=min(a12))and(max(a15)=min(CASE WHEN a15 IS NULL THEN 0 ELSE a15 END))or(max(CASE WHEN a15 IS NULL THEN 0 ELSE a15 END)=0), "
					+ "max(a21), max(a22), max(a25), "
					+ "(max(a21)=min(a21))and(max(a22)=min(a22))and(max(a25)=min(CASE WHEN a25 IS NULL THEN 0 ELSE a25 END))or(max(CASE WHEN a25 IS NULL THEN 0 ELSE a25 END)=0), "
					+ "max(a31), max(a32), max(a33), max(a34), max(a35), "
					+ "(max(a31)=min(a31))and(max(a32)=min(a32))and(max(a33)=min(a33))and(max(a34)=min(a34))and(max(a35)=min(CASE WHEN a35 IS NULL THEN 0 ELSE a35 END))or(max(CASE WHEN a35 IS NULL THEN 0 ELSE a35 END)=0), "
					+ "max(a36), "
					+ "max(a41), max(a42), max(a45), "
					+ "(max(a41)=min(a41))and(max(a42)=min(a42))and(max(a45)=min(CASE WHEN a45 IS NULL THEN 0 ELSE a45 END))or(max(CASE WHEN a45 IS NULL THEN 0 ELSE a45 END)=0), "
					+ "max(a46), "
					+ "max(a01), max(a02), max(a03), max(a04), max(a05), "
					+ "(max(a01)=min(a01))and(max(a02)=min(a02))and(max(a03)=min(a03))and(max(a04)=min(a04))and(max(a05)=min(CASE WHEN a05 IS NULL THEN 0 ELSE a05 END))or(max(CASE WHEN a05 IS NULL THEN 0 ELSE a05 END)=0), "
					+ "sum(a51), sum(a52), count(*) "
					+ "FROM "
					+ "(SELECT regexp_split_to_table(id_o, ',') as shoparr, title_o "
					+ " FROM sf_get_shop_list("+String.valueOf(iuser)+",2)) as sd_identmain "
					+ "LEFT JOIN "
					+ " (SELECT id_o, title_o, f1.a11, f1.a12, f1.a15, f1.a21, f1.a22, f1.a25, f1.a31, f1.a32, f1.a33, f1.a34, f1.a35, f1.a36, f1.a41, f1.a42, f1.a45, f1.a46, "
					+ " f1.a01, f1.a02, f1.a03, f1.a04, f1.a05, "
					+ " f1.a51, f1.a52 FROM sf_get_shop_list("+String.valueOf(iuser)+",1) as sd_ident "
					+ "LEFT JOIN "
					+ " (SELECT id_shop, "
					+ "max(val * sf_func_bool2int(typ=0)) as a11, " // First simple rule value
					+ "max(val_change * sf_func_bool2int(typ=0)) as a12, " // First simple rule deviation
					+ "max(val_enabled * sf_func_bool2int(typ=0)) as a15, " // First simple rule state
					+ "max(val * sf_func_bool2int(typ=1)) as a21, " // Second simple rule value
					+ "max(val_change * sf_func_bool2int(typ=1)) as a22, " // Second simple rule deviation
					+ "max(val_enabled * sf_func_bool2int(typ=1)) as a25, " // Second simple rule state
					+ "max(val * sf_func_bool2int(typ=2)) as a31, " // Item markup
					+ "max(val_round_type * sf_func_bool2int(typ=2)) as a32, "
					+ "max(val_round_pos * sf_func_bool2int(typ=2)) as a33, "
					+ "max(val_change * sf_func_bool2int(typ=2)) as a34, "
					+ "max(val_enabled * sf_func_bool2int(typ=2)) as a35, "
					+ "max(id * sf_func_bool2int(typ=2)) as a36, "
					+ "max(val * sf_func_bool2int(typ=3)) as a41, " // Item price
					+ "max(val_change * sf_func_bool2int(typ=3)) as a42, " // item price deviation
					+ "max(val_enabled * sf_func_bool2int(typ=3)) as a45, " // item price state
					+ "max(id * sf_func_bool2int(typ=3)) as a46, " // item price rule identifier
					+ "max(val * sf_func_bool2int(typ=100)) as a01, " // Group markup
					+ "max(val_round_type * sf_func_bool2int(typ=100)) as a02, "
					+ "max(val_round_pos * sf_func_bool2int(typ=100)) as a03, "
					+ "max(val_change * sf_func_bool2int(typ=100)) as a04, "
					+ "max(val_enabled * sf_func_bool2int(typ=100)) as a05, "
					+ "max(sf_func_bool2int((typ=5) AND (val_enabled=1) AND (val=0))) as a51, " // reception lock
					+ "max(sf_func_bool2int((typ=5) AND (val_enabled=1) AND (val=1))) as a52 " // full lock
					+ " FROM  (SELECT gd_list_param.id_shop, "
					+ "gd_list_param.id, "
					+ "gd_list_param.typ, "
					+ "gd_list_param.val, "
					+ "gd_list_param.val_round_type, "
					+ "gd_list_param.val_round_pos, "
					+ "gd_list_param.val_change, "
					+ "gd_list_param.val_enabled "
					+ " FROM (SELECT id_shop, typ, max(id) as id FROM gd_list_param "
					+ "WHERE id_list=" +s1+" GROUP BY id_shop, typ) as tr, gd_list_param "
					+ " WHERE gd_list_param.id_shop=tr.id_shop AND gd_list_param.id=tr.id AND "
					+ " gd_list_param.typ=tr.typ AND "
					+ " gd_list_param.id_list=" +s1+" AND gd_list_param.val_enabled IN (0,1,2) "
					+ " UNION "
					+ " SELECT gd_group_list_param.id_shop, "
					+ " 0, "
					+ " 100, "
					+ " gd_group_list_param.extra_change, "
					+ "gd_group_list_param.extra_change_round_type, "
					+ "gd_group_list_param.extra_change_round_pos, "
					+ "gd_group_list_param.extra_change_change, "
					+ "gd_group_list_param.extra_change_enabled "
					+ " FROM (SELECT gd_group_list_param.id_shop, "
					+ " max(gd_group_list_param.id) as id FROM gd_group_list_param, gd_list "
					+ " WHERE gd_group_list_param.id_group=gd_list.id_group AND gd_list.id="+s1+" "
					+ " GROUP BY id_shop) as tr, "
					+ " gd_group_list_param, "
					+ " gd_list "
					+ " WHERE gd_group_list_param.id_shop=tr.id_shop AND "
					+ " gd_group_list_param.id=tr.id AND "
					+ " gd_group_list_param.id_group=gd_list.id_group AND "
					+ " gd_list.id="+s1+" AND "
					+ " gd_group_list_param.extra_change_enabled IN (0,1)) as a GROUP BY id_shop) as f1 ON sd_ident.id_o::integer=f1.id_shop) as l "
					+ " ON l.id_o = sd_identmain.shoparr GROUP BY sd_identmain.title_o ORDER BY sd_identmain.title_o");	
			while(rs.next())
			{
				k1 = 0;
				k2 = 0;
				k3 = 0;
				// Lock states; counts are shown when stores of the group differ
				c5 = "";
				c6 = "";
				c7 = "";
				imult = 0;
				// Stores without lock, with reception lock, with full lock
				k4 = rs.getInt(30) -rs.getInt(28)-rs.getInt(29); 
				k = rs.getInt(28);
				if(k>0 && k4>0)imult = 1;
				if(k>0 && (rs.getInt(29))>0)imult = 1;
				if(k4>0 && rs.getInt(29)>0)imult = 1;
				if(k4>0)
				{
					c5 = "+";
					if(imult==1)c5+="(Кол-во "+k4+")";
				}
				if(k>0)
				{
					c6 = "+";
					if(imult==1)c6+="(Кол-во "+k+")";
				}
				if((rs.getInt(29))>0)
				{
					c7 = "+";
					if(imult==1)c7+="(Кол-во "+rs.getInt(29)+")";
				}
				c4 = "";
				c2 = "";
				k5 = 0;
				if(rs.getObject(2)!=null && rs.getObject(3)!=null && rs.getObject(4)!=null)
				{
					if(rs.getInt(4)==1)
					{
						c4 = rs.getString(2);
						if(rs.getInt(3)!=0)
						c4+=(" с отклонением в "+rs.getString(3)+"%");
					}
				}
				if(rs.getObject(5)!=null && rs.getBoolean(5)==false)k5++;
				if(rs.getObject(6)!=null && rs.getObject(7)!=null && rs.getObject(8)!=null)
				{
					if(rs.getInt(8)==1)
					{
						c2 = rs.getString(6);
						if(rs.getInt(7)!=0)
						c2+=(" с отклонением в "+rs.getString(7)+"%");
					}
				}
				if(rs.getObject(9)!=null && rs.getBoolean(9)==false)k5+=2;
				// Process rules
				s3 = "";
				s4 = "";
				k3 = 0;
				iajust_position = -1;
				itype_position = -1;
				if(rs.getObject(22)!=null && rs.getObject(25)!=null && rs.getObject(26)!=null)
				{
					if(rs.getInt(26)==1)
					{
						s3 = "Группа: наценка "+rs.getString(22);
						if(rs.getInt(25)!=0)
						s3+=(" с отклонением в "+rs.getString(25)+"%");
						if(rs.getObject(27)!=null)
						{
							if(rs.getBoolean(27)==false)k3 = 1;else k3 = 0;
						}
					}
				}
				if(rs.getObject(10)!=null && rs.getObject(13)!=null && rs.getObject(14)!=null)
				{
					if(rs.getInt(14)==1)
					{
						iajust_position = rs.getInt(16);
						s3 = "Товар: наценка "+rs.getString(10);
						if(rs.getInt(13)!=0)
						s3+=(" с отклонением в "+rs.getString(13)+"%");
						if(rs.getObject(15)!=null)
						{
							if(rs.getBoolean(15)==false)k3 = 1;else k3 = 0;
						}
					}
				}
				if(rs.getObject(17)!=null && rs.getObject(18)!=null && rs.getObject(19)!=null)
				{
					if(rs.getInt(19)==1 || rs.getInt(19)==2)
					{
						itype_position = rs.getInt(21);
						s4 = "Товар: цена "+rs.getString(17);
						if(rs.getInt(18)!=0)
						s4+=(" с отклонением в "+rs.getString(18)+"%");
					}
					if(rs.getObject(20)!=null && rs.getBoolean(20)==false)k3+=2;
				}
				// Rules ordering
				if(iajust_position>itype_position){s4 = "";  if(k3==2 || k3==3)k3-=2;}
				if(iajust_position<itype_position){s3 = "";if(k3==1 || k3==3)k3--;}
				modelG1.addRow(new Object[]{rs.getString(1), c5, c6, c7, 0});
				modelG2.addRow(new Object[]{rs.getString(1), c4, c2, k5});
				modelG3.addRow(new Object[]{rs.getString(1), s3, s4, k3});
			} 
		// In case any error
		} catch (SQLException e) {
			log.writeErr(e.getMessage());
		}
		finally
		{
			setCursor(Cursor.getDefaultCursor());
		}
	}
}

/*
 * Loads one user's settings for one workplace into public fields, all inside the constructor,
 * through five queries run in this order: user rights, local config values, price-tag types, place
 * settings and shop-wide counts. The arrays are first filled with false or empty strings, so slots
 * with no loaded value are never null. A later query can overwrite an earlier result, as the place
 * query does with inputtest. An SQLException is logged and stops loading, so the remaining fields
 * keep their defaults.
 */
package com.selbetor.AdminGoods.mycomp;

import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class myGetConfig {

	public boolean bCanChangePrice=false; //возможность менять цены в карточке
	public boolean bDelOrder=false; //возможность удалять заказ поставщику
	public boolean bHaveSubAZS=false; //есть подчинённые АЗС
	public boolean bHaveAutoOrder=false; //есть точки с автозаказом
	
	public boolean[] bOper=new boolean[46];//основные функции 
	
	/**
	 * Indexed directly by config id, so the length must stay above the largest id read, 242.
	 */
	public String[] bConf=new String[243];
	
	public boolean[] bMakeChange=new boolean[21]; //доступные смены
	public boolean[] bCennic=new boolean[11]; //доступные ценники
	public String[] sCennic=new String[11]; //наименования ценников
	
	public int inputsttype=1;//тип ввода остатков в УРМ
	public boolean inputtest=false; //режим тестирования ввода остатков в УРМ
	public boolean tablemax=false; //режим таблицы на полный экран

	private ResultSet rs=null; 
	   
	//конструктор класса
	public myGetConfig(int userid,int place, ConnectDB conn, LogWriter log) {
		
		Arrays.fill(bOper, false);
		Arrays.fill(bMakeChange, false);
		Arrays.fill(bConf, "");
		Arrays.fill(bCennic, false);
		Arrays.fill(sCennic, "");
		
		try {
			//заполняем параметры возможностей местного пользователя
			rs=conn.QueryAsk("SELECT * FROM sf_get_user_list_rule('"+userid+"')");
			while (rs.next()) {
				switch (rs.getInt(1)) {
					case 6: bCanChangePrice=(rs.getInt(2)!=0); break;
					case 11: bOper[10]=(rs.getInt(2)!=0); break;
					case 12: bOper[11]=(rs.getInt(2)!=0); break;
					case 13: bOper[12]=(rs.getInt(2)!=0); break;
					case 14: bOper[13]=(rs.getInt(2)!=0); break;
					case 15: bOper[14]=(rs.getInt(2)!=0); break;
					case 16: bOper[15]=(rs.getInt(2)!=0); break;
					case 17: bOper[16]=(rs.getInt(2)!=0); break;
					case 18: bOper[17]=(rs.getInt(2)!=0); break;
					case 20: bOper[20]=(rs.getInt(2)!=0); break;
					case 21: bOper[21]=(rs.getInt(2)!=0); break;
					case 22: bOper[22]=(rs.getInt(2)!=0); break;
					case 25: bOper[23]=(rs.getInt(2)!=0); break;
					case 26: bMakeChange[18]=(rs.getInt(2)!=0); break;
					case 27: bMakeChange[19]=(rs.getInt(2)!=0); break;
					case 29: bMakeChange[20]=(rs.getInt(2)!=0); break;
					case 30: bOper[24]=(rs.getInt(2)!=0); break;
					case 33: bMakeChange[1]=(rs.getInt(2)!=0); break;
					case 34: bMakeChange[2]=(rs.getInt(2)!=0); break;
					case 35: bMakeChange[3]=(rs.getInt(2)!=0); break;
					case 36: bMakeChange[4]=(rs.getInt(2)!=0); break;
					case 37: bMakeChange[5]=(rs.getInt(2)!=0); break;
					case 38: bMakeChange[6]=(rs.getInt(2)!=0); break;
					case 39: bMakeChange[7]=(rs.getInt(2)!=0); break;
					case 40: bMakeChange[8]=(rs.getInt(2)!=0); break;
					case 41: bMakeChange[9]=(rs.getInt(2)!=0); break;
					case 42: bOper[25]=(rs.getInt(2)!=0); break;
					case 56: bDelOrder=(rs.getInt(2)!=0); break;
					case 58: bMakeChange[10]=(rs.getInt(2)!=0); break;
					case 65: bMakeChange[11]=(rs.getInt(2)!=0); break;
					case 66: bMakeChange[12]=(rs.getInt(2)!=0); break;
					case 70: bMakeChange[13]=(rs.getInt(2)!=0); break;
					case 80: bMakeChange[14]=(rs.getInt(2)!=0); break;
					case 81: bMakeChange[15]=(rs.getInt(2)!=0); break;
					case 82: bMakeChange[16]=(rs.getInt(2)!=0); break;
					case 88: bMakeChange[17]=(rs.getInt(2)!=0); break;
				}
			}
			
			//заполняем основные конфигурационные параметры
			rs=conn.QueryAsk("SELECT a.id, sf_get_one_local_conf(a.id)"+
							 " FROM (SELECT unnest(ARRAY[39,45,46,47,62,79,84,85,110,111,118,120,136,142,143,165,171,172,173,242]::integer[]) as id) as a");
			while (rs.next()) {
				// A null value is skipped and keeps the empty default. Id 39 is not stored in
				// bConf and sets inputtest only when the value is exactly "1".
				if (rs.getString(2)==null) continue;
				switch (rs.getInt(1)) {
					case 39: if (rs.getString(2).equals("1")) inputtest=true; break;
					case 45: bConf[45]=rs.getString(2); break;
					case 46: bConf[46]=rs.getString(2); break;
					case 47: bConf[47]=rs.getString(2); break;
					case 62: bConf[62]=rs.getString(2); break;
					case 79: bConf[79]=rs.getString(2); break;
					case 84: bConf[84]=rs.getString(2); break;
					case 85: bConf[85]=rs.getString(2); break;
					case 110: bConf[110]=rs.getString(2); break;
					case 111: bConf[111]=rs.getString(2); break;
					case 118: bConf[118]=rs.getString(2); break;
					case 120: bConf[120]=rs.getString(2); break;
					case 136: bConf[136]=rs.getString(2); break;
					case 142: bConf[142]=rs.getString(2); break;
					case 143: bConf[143]=rs.getString(2); break;
					case 165: bConf[165]=rs.getString(2); break;
					case 171: bConf[171]=rs.getString(2); break;
					case 172: bConf[172]=rs.getString(2); break;
					case 173: bConf[173]=rs.getString(2); break;
					case 242: bConf[242]=rs.getString(2); break;
				}
			}

			
			//заполняем список доступных типов ценников
			rs=conn.QueryAsk("SELECT id, title FROM gd_cennic_type WHERE full_del=false");
			while (rs.next()) {
				
				// Type ids index the arrays directly, so they must lie in 0..10. A larger id
				// throws ArrayIndexOutOfBoundsException, which the SQLException handler does not
				// catch.
				bCennic[rs.getInt(1)]=true;
				sCennic[rs.getInt(1)]=rs.getString(2);
				
			}
			
			//заполняем параметры зависимые от места
			rs=conn.QueryAsk("SELECT "+
							 "TO_NUMBER('0'||COALESCE((xpath('/data/inputsttype/text()', xmlval))[1]::text,'1'),'999'), "+
							 "TO_NUMBER('0'||COALESCE((xpath('/data/inputtest/text()', xmlval))[1]::text,'0'),'999'), "+
							 "TO_NUMBER('0'||COALESCE((xpath('/data/tablemax/text()', xmlval))[1]::text,'0'),'999') "+
							 "FROM sd_placelist WHERE id_shop=sf_get_cur_id_shop() AND place="+place+" AND typ=4");
			while (rs.next()) {
				inputsttype=rs.getInt(1);
				inputtest=(rs.getInt(2)==1);
				tablemax=(rs.getInt(3)==1);
			} 
			
			// The first sum counts shops of type 2, the second counts type-9 shops whose setting
			// 15 is missing or '0'. With no shops, SUM is NULL and getInt reads it as 0, so both
			// flags stay false.
			rs=conn.QueryAsk("SELECT sum((id_shop_type=2)::int), sum((id_shop_type=9 AND COALESCE(f.tvalue,'0')='0')::int) "+
							 " FROM sd_ident LEFT JOIN uremote.sd_remote_conf as f ON sd_ident.id=f.id_shop AND f.typ=15 WHERE deleted=false");
			while (rs.next()) {
				bHaveSubAZS=(rs.getInt(1)>0);
				bHaveAutoOrder=(rs.getInt(2)>0);
			} 
			
			
		} catch(SQLException e) {
          log.writeErr(e.getMessage());			
		}
	}
		
	public boolean isCanChangePrice() {
		return bCanChangePrice;
	}

	public boolean isCanDelOrder() {
		return bDelOrder;
	}

}

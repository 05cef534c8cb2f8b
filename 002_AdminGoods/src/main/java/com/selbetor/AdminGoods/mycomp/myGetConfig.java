/*
 * Loads the current user's permissions and the workstation settings from the database once, in the
 * constructor, into public fields that other code reads directly. The constructor first resets the
 * arrays to false or "" and then runs six queries in a fixed order: user rules, selected local
 * config values, price-tag types, this place's XML settings, shop counts and workstation type
 * counts. Later steps can overwrite earlier ones, as inputtest is set by both the second and the
 * fourth query. An SQLException is only logged; it skips the remaining queries and leaves the
 * fields at whatever values had been reached.
 */
package com.selbetor.AdminGoods.mycomp;

import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class myGetConfig {
	
	public boolean bCanChangePrice=false;
	public boolean bDelOrder=false;
	
	
	public boolean bHaveSubAZS=false; 
	public boolean bHaveAutoOrder=false;
	public int iIdShop=-1;
	
	/**
	 * Operation permissions indexed by operation id (the ids GetIDOp produces), not by rule id;
	 * only the slots named in the rule switch, 10..17 and 20..25, are ever set.
	 */
	public boolean[] bOper = new boolean[46];

	//Номенклатура & прием бежЦен & внутреннее & наличие & состояние & недостача & возврат 
	
	public String[] bConf = new String[273];
	
	/**
	 * Rights for reference-book and admin actions; each slot is filled from one rule id in the
	 * constructor, e.g. rule 33 goes to slot 1 and rule 89 to slot 21.
	 */
	public boolean[] bMakeChange = new boolean[22];

	/**
	 * Indexed by price-tag type id, so the ids in gd_cennic_type must lie in 0..100; bCennic marks
	 * which ids exist and sCennic holds their titles.
	 */
	public boolean[] bCennic = new boolean[101];	
	public String[] sCennic = new String[101];
	
	/**
	 * These three keep their defaults when this place has no typ=4 row in sd_placelist.
	 */
	public int inputsttype = 1;
	public boolean inputtest=false;
	public boolean tablemax=false;
	
	/**
	 * Each slot becomes true when at least one place of that kind exists in sd_placelist.
	 */
	public boolean[] hastype = new boolean[5]; //0-операторШДП, 1-самообсл., 2-ТСО, 3-CSO, 4-УличныйТСО
	
	/**
	 * Reused for every query in the constructor; each QueryAsk replaces the previous result set.
	 */
	private ResultSet rs = null;
	
	public myGetConfig(int UserId,int PlaceId, ConnectDB conn, LogWriter MLog){
		// Reset before loading, so any rule or setting the queries do not return reads as false or
		// "".
		Arrays.fill(bOper, false);
		Arrays.fill(bMakeChange, false);
		Arrays.fill(bConf, "");
		Arrays.fill(bCennic, false);
		Arrays.fill(sCennic, "");
		try{
			// Each row holds a rule id and its value; any nonzero value counts as granted, and ids
			// without a case are ignored.
			rs=conn.QueryAsk("SELECT * FROM sf_get_user_list_rule('"+UserId+"')");
			while (rs.next()){
				switch (rs.getInt(1)){
				case 6://SYS_R_IDENT_CHANGE
					bCanChangePrice=rs.getInt(2)!=0?true:false;
					break;
				case 11://SYS_R_OPERATION_N
					bOper[10]=rs.getInt(2)!=0?true:false;
					break;
				case 12://SYS_R_OPERATION_PR
					bOper[11]=rs.getInt(2)!=0?true:false;
					break;
				case 13://SYS_R_OPERATION_TIN
					bOper[12]=rs.getInt(2)!=0?true:false;
					break;					
				case 14://SYS_R_OPERATION_TSUB
					bOper[13]=rs.getInt(2)!=0?true:false;
					break;
				case 15://SYS_R_OPEARTION_TOUT
					bOper[14]=rs.getInt(2)!=0?true:false;
					break;		
				case 16://SYS_R_OPERATION_AP
					bOper[15]=rs.getInt(2)!=0?true:false;
					break;						
				case 17://SYS_R_OPERATION_IL
					bOper[16]=rs.getInt(2)!=0?true:false;
					break;								
				case 18://SYS_R_OPERATION_RL
					bOper[17]=rs.getInt(2)!=0?true:false;
					break;				
				case 20://SYS_R_OPERATION_OK
					bOper[20]=rs.getInt(2)!=0?true:false;
					break;							
				case 21://SYS_R_OPERATION_OS
					bOper[21]=rs.getInt(2)!=0?true:false;
					break;								
				case 22://SYS_R_OPERATION_MAKE
					bOper[22]=rs.getInt(2)!=0?true:false;
					break;							
				case 25://SYS_R_OPERATION_RTOUT
					bOper[23]=rs.getInt(2)!=0?true:false;
					break;						
				case 26://SYS_R_REPORT
					bMakeChange[18]=rs.getInt(2)!=0?true:false;
					break;							
				case 27://SYS_R_REPORT_CREATOR
					bMakeChange[19]=rs.getInt(2)!=0?true:false;
					break;							
				case 29://SYS_R_AUTOOPERATION_ADD
					bMakeChange[20]=rs.getInt(2)!=0?true:false;
					break;							
				case 30://SYS_R_OPERATION_DIFF
					bOper[24]=rs.getInt(2)!=0?true:false;
					break;						
				case 33://SYS_R_MANAGER_ADD
					bMakeChange[1]=rs.getInt(2)!=0?true:false;
					break;							
				case 34://SYS_R_CLEAR_N
					bMakeChange[2]=rs.getInt(2)!=0?true:false;
					break;								
				case 35://SYS_R_EMPLOYEE_ADD
					bMakeChange[3]=rs.getInt(2)!=0?true:false;
					break;						
				case 36://SYS_R_SUPL_ADD
					bMakeChange[4]=rs.getInt(2)!=0?true:false;
					break;							
				case 37://SYS_R_M_ADD
					bMakeChange[5]=rs.getInt(2)!=0?true:false;
					break;								
				case 38://SYS_R_N_ADD
					bMakeChange[6]=rs.getInt(2)!=0?true:false;
					break;						
				case 39://SYS_R_SHOP_ADD
					bMakeChange[7]=rs.getInt(2)!=0?true:false;
					break;							
				case 40://SYS_R_PLACEKASSA_MODE
					bMakeChange[8]=rs.getInt(2)!=0?true:false;
					break;					
				case 41://SYS_R_PLACE_ADD
					bMakeChange[9]=rs.getInt(2)!=0?true:false;
					break;					
				case 42://SYS_R_OPERATION_CARD
					bOper[25]=rs.getInt(2)!=0?true:false;
					break;						
				case 56://SYS_R_IDENT_ORDERDEL
					bDelOrder=rs.getInt(2)!=0?true:false;
					break;
				case 58://SYS_R_CLEAR_N_ADD
					bMakeChange[10]=rs.getInt(2)!=0?true:false;
					break;	
				case 65://SYS_R_OPERATION_IL_ADDALL
					bMakeChange[11]=rs.getInt(2)!=0?true:false;
					break;
				case 66://SYS_R_CAN_GROUP_WRITE_TYP
					bMakeChange[12]=rs.getInt(2)!=0?true:false;
					break;
				case 70://SYS_R_UREMOTESETTINGS
					bMakeChange[13]=rs.getInt(2)!=0?true:false;
					break;
				case 80://SYS_R_SUBSHOP_NORIGHT
					bMakeChange[14]=rs.getInt(2)!=0?true:false;
					break;
				case 81://SYS_R_LINK_SET
					bMakeChange[15]=rs.getInt(2)!=0?true:false;
					break;
				case 82://SYS_R_G3G_BRAND
					bMakeChange[16]=rs.getInt(2)!=0?true:false;
					break;
				case 88://SYS_R_IDENT_MKKKT13
					bMakeChange[17]=rs.getInt(2)!=0?true:false;
					break;
				case 89://SYS_R_LIST_CENNIC
					bMakeChange[21]=rs.getInt(2)!=0?true:false;
					break;
				}
			}
			// Requests a fixed list of config ids, and each value is stored in bConf at the index
			// equal to its id. The largest id, 272, is why bConf needs 273 slots. Adding a setting
			// needs both a new id in this SQL array and a new case below.
			rs=conn.QueryAsk("SELECT a.id, sf_get_one_local_conf(a.id) FROM (SELECT unnest(ARRAY[39,45,46,47,62,79,84,85,110,111,118,120,136,142,143,165,171,172,173,242,272]::integer[]) as id) as a");
					
			while (rs.next()){
				// A null value is skipped, leaving its slot at "" and inputtest unchanged.
				if (rs.getString(2) == null)
					continue;
				switch (rs.getInt(1)){
				case 39: //inputtest
					// Only the exact string "1" switches inputtest on; any other value leaves it
					// as it was.
					if (rs.getString(2).equals("1"))
						inputtest=true;
					break;
				case 45: //AutoathorityKNF
					bConf[45]=rs.getString(2);
					break;
				case 46: //REGNUM
					bConf[46]=rs.getString(2);
					break;
				case 47: //CustomerLogin
					bConf[47]=rs.getString(2);
					break;
				case 62: //MaxStateAuto
					bConf[62]=rs.getString(2);
					break;
				case 79: //showmessengericon
					bConf[79]=rs.getString(2);
					break;
				case 84: //firsttime
					bConf[84]=rs.getString(2);
					break;
				case 85: //litmitAloneCheck
					bConf[85]=rs.getString(2);
					break;
				case 110: //inputlastpak
					bConf[110]=rs.getString(2);
					break;
				case 111: //barcode11
					bConf[111]=rs.getString(2);
					break;
				case 118: //disableactivstate
					bConf[118]=rs.getString(2);
					break;
				case 120: //checkrestall
					bConf[120]=rs.getString(2);
					break;
				case 136: //andalive
					bConf[136]=rs.getString(2);
					break;
				case 142: //onlyactive
					bConf[142]=rs.getString(2);
					break;
				case 143: //usenewform
					bConf[143]=rs.getString(2);
					break;
				case 165: //antifrodtime
					bConf[165]=rs.getString(2);
					break;
				case 171: //relogincafe
					bConf[171]=rs.getString(2);
					break;
				case 172: //relogincafetime
					bConf[172]=rs.getString(2);
					break;
				case 173: //onlyactivityl
					bConf[173]=rs.getString(2);
					break;
				case 242: //alkohol agent config
					bConf[242]=rs.getString(2);
					break;
				case 272: //SelfServAddr
					bConf[272]=rs.getString(2);
					break;				}
			}
			
			rs=conn.QueryAsk("SELECT id, title FROM gd_cennic_type WHERE full_del=false");
			while (rs.next()){
				// An id above 100 would throw ArrayIndexOutOfBoundsException, which the
				// SQLException handler does not catch, so the constructor would not complete.
				bCennic[rs.getInt(1)]=true;
				sCennic[rs.getInt(1)]=rs.getString(2);
			}

			// Each value is read from this place's XML settings. COALESCE supplies the default
			// when the element is missing, and the '0' prefix keeps TO_NUMBER from getting an
			// empty string. For example, "1" becomes "01" and parses to 1, while an empty element
			// becomes "0".
			rs=conn.QueryAsk("SELECT TO_NUMBER('0'||COALESCE((xpath('/data/inputsttype/text()', xmlval))[1]::text,'1'),'999'), " +
					"  TO_NUMBER('0'||COALESCE((xpath('/data/inputtest/text()', xmlval))[1]::text,'0'),'999'), " +
					"  TO_NUMBER('0'||COALESCE((xpath('/data/tablemax/text()', xmlval))[1]::text,'0'),'999') " +
					" FROM sd_placelist" +
					" WHERE id_shop=sf_get_cur_id_shop() AND place="+PlaceId+" AND typ=4");
			while (rs.next()){
				inputsttype=rs.getInt(1);
				// Overrides the inputtest value read from config id 39 whenever this place has a
				// settings row.
				inputtest=rs.getInt(2)==1?true:false;
				tablemax=rs.getInt(3)==1?true:false;
			}
			
			// An aggregate with no GROUP BY, so exactly one row comes back. With no matching shops
			// the sums are NULL, and getInt reads them as 0, which leaves both flags false.
			rs=conn.QueryAsk("SELECT sum((id_shop_type=2)::int)," +
					" sum((id_shop_type=9 AND COALESCE(f.tvalue,'0')='0')::int), " +
					" max(sf_get_cur_id_shop())::int FROM sd_ident LEFT JOIN uremote.sd_remote_conf as f ON sd_ident.id=f.id_shop AND f.typ=15" +
					" WHERE deleted=false");
			while (rs.next()){
				bHaveSubAZS=(rs.getInt(1)>0);
				// True when some non-deleted shop of type 9 has no typ=15 remote setting, or has
				// that setting at '0'.
				bHaveAutoOrder=(rs.getInt(2)>0);
				iIdShop=rs.getInt(3);
			}
			// Counts places of each kind. Places of typ 0 and 1 feed slot 0, and they also feed
			// slot 1 when their XML flag screenselfservice equals 1.
			rs=conn.QueryAsk("SELECT sum((typ IN (0,1))::integer) as b0, " +
					" sum((typ IN (0,1) AND TO_NUMBER('0'||COALESCE((xpath('/data/screenselfservice/text()', xmlval))[1]::text,'0'),'999')=1)::integer) as b1, " +
					" sum((typ=2)::integer) as b2, " +
					" sum((typ=10)::integer) as b3, " +
					" sum((typ=8)::integer) as b4 " +
					" FROM sd_placelist");
			while (rs.next()){
				hastype[0]=rs.getInt(1)>0;
				hastype[1]=rs.getInt(2)>0;
				hastype[2]=rs.getInt(3)>0;
				hastype[3]=rs.getInt(4)>0;
				hastype[4]=rs.getInt(5)>0;
			}
			
		}catch(SQLException e){
			// Only the message is logged; the constructor still returns normally with partly
			// loaded fields.
			MLog.writeErr(e.getMessage());
		}		
	}
	
	
	public boolean isCanChangePrice() {
		return bCanChangePrice;
	}

	public boolean isCanDelOrder() {
		return bDelOrder;
	}
}

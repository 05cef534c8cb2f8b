/*
 * Static helpers shared by the admin screens: lenient number parsing from text, a keystroke check
 * for decimal input, building a code string from tree-node labels, and lookup tables that turn a
 * list/operation pair into an operation id and map that id back to list, screen and sub-type
 * categories. The methods keep no state. GetIDOp produces the ids that the GetType and bNeed
 * methods consume, so a new operation id has to appear in each of these switches to be classified
 * the same way everywhere.
 */
package com.selbetor.AdminGoods.func;

import javax.swing.tree.TreeNode;

public class localfunc {
	/**
	 * Reads every decimal digit in order and drops any other character; a '-' anywhere makes the
	 * result negative, so "12a-3" gives -123 and "" gives 0. There is no range check, so more
	 * digits than a long can hold wrap around under Java arithmetic.
	 */
	public static long StrToLong(String val){
		int pref=1;
		long ret=0;
		int i;
		for (i=0;i<val.length();i++){
			char c=val.charAt(i);
			if ('0'<=c&&c<='9'){
				ret=ret*10+c-'0';
			}
			if (c=='-'){
				pref=-1;
			}
		}
		return ret*pref;
	}
	
	/**
	 * Same digit scan as StrToLong but in int arithmetic, so it overflows on shorter inputs.
	 */
	public static int StrToInt(String val){
		int pref=1;
		int ret=0;
		int i;
		for (i=0;i<val.length();i++){
			char c=val.charAt(i);
			if ('0'<=c&&c<='9'){
				ret=ret*10+c-'0';
			}
			if (c=='-'){
				pref=-1;
			}
		}
		return ret*pref;
	}

	/**
	 * Returns true in two cases. The first is when the key is '.' and the text is empty or already
	 * has a dot after its first character; a dot at index 0 gives pc=0 and is not counted. The
	 * second is when the text already has dignum characters after a dot, e.g. dignum=2 and
	 * "12.34": length 5 > 3 and charAt(2) is '.'.
	 */
	public static boolean moneyFormat(String s, int KeyChar,int dignum){
		int pc=s.indexOf(".");
		if (KeyChar=='.'&&(s.length()==0||pc>0)){
			return true;
		}
		if (s.length()>dignum+1&&s.charAt(s.length()-dignum-1)=='.'){
			return true;
		}
		return false;
	}

	/**
	 * Walks from the node toward the root and prepends the part of each label before its first
	 * space, leaving out the root itself. Nodes "01 Food" > "02 Milk" under a root give "0102",
	 * and a null node gives "". Each label on the way must contain a space, because indexOf
	 * returning -1 makes substring throw.
	 */
	public static String get_path(TreeNode a){
		TreeNode temp=a;
		String code="";
		if (temp==null){
			return code;
		}
		while (temp.getParent()!=null){
			code=temp.toString().substring(0,temp.toString().indexOf(' '))+code;
			
			temp=temp.getParent();
		}
		return code;
	}

	/**
	 * Single-label form: returns the text before the first space, and it has the same need for a
	 * space.
	 */
	public static String get_path(String temp){
		return temp.toString().substring(0,temp.toString().indexOf(' '))+"";
	}
	
	public static int GetIDOp(int typlist,int typoper,boolean namber){
		// Joins both arguments into one two-digit key. For example, typlist 2 and typoper 1 give
		// 21, which yields 16 when namber is true and 22 otherwise. Keys with no case return 0,
		// and the scheme relies on typoper staying within 0..9.
		int temp=typlist*10+typoper;
		int idOp=0;
		switch (temp){
			case 0:
				//номенклатура
				idOp=10;
				break;
			case 1: //подсчет
				idOp=11;
				break;
			case 2:
				//состояние
				idOp=25;
				break;
			case 10:  //внутреннеее
				idOp=12;
				break;
			case 11: //подсчет
				idOp=13;
				break;
			case 12:
				//снятие
				idOp=14;
				break;
			case 13:
				//наличие
				idOp=20;
				break;
			case 14:
				//прорабленные
				idOp=21;
				break;
			case 20:
				//возврат поставщику
				idOp=15;
				break;
			case 21:
				//списание или возврат
				if (namber){
					idOp=16;
				}else{
					idOp=22;
				}
				break;
			case 22: 
				//возврат
				idOp=17;
				break;
			case 23: //переоценка
				idOp=22;
				break;
			case 24: //недостача
				idOp=23;
				break;
			case 25: //продажа
				idOp=24;
				break;
		}
		return idOp;
	}

	public static int GetTypeFromIdOp(int idOp){
		// 0-номенклатура, 1-движение, 2-состояние
		int il=-1;
		switch (idOp){
			case 10:	//прием
				il=0;
				break;
			case 11:	//прием
				il=0;
				break;
			case 12:	// внутреннее
				il=1;
				break;
			case 13:	// внутреннее
				il=1;
				break;
			case 14:	// снятие или прорабленные
				il=1;
				break;
			case 15:	//возврат поставщика
				il=2;
				break;
			case 16:	//списание
				il=2;
				break;
			case 17:	//возврат
				il=2;
				break;
			case 18:	//остатки
				il=2;
				break;
			case 20:	//наличие
				il=1;
				break;
			case 21:	//прорабленные
				il=1;
				break;
			case 22:	//возврат
				il=2;
				break;
			case 23:	//недостача
				il=2;
				break;
			case 24:	//продажа
				il=2;
				break;
			case 25:	//продажа
				il=0;
				break;
		}
		return il;
	}

	public static int GetTypeFromIdOpForDos(int idOp){
		// 0-номенклатура/продажа/состояние 
		// 1-подсчет и наличие
        // 2-оприходование
        // 3-перемещение
        // 4-списание
		int il=0;
		switch (idOp){
			case 10:	//прием
				il=0;
				break;
			case 11:	//подсчет
				il=1;
				break;
			case 12:	//состояние
				il=0;
				break;
			case 13:	//наличие
				il=1;
				break;
			case 14:	//прорабленные
				il=3;
				break;
			case 15:	//возврат поствщику
				il=3;
				break;
			case 16:	//списание
				il=2;
				break;
			case 17:	//возврат
				il=4;
				break;
			case 18:	//остатки
				il=0;
				break;
			case 20:	//наличие
				il=0;
				break;
			case 21:	//прорабленные
				il=0;
				break;
			case 22:	//возврат
				il=0;
				break;
			case 23:	//недостача
				il=0;
				break;
			case 24:	//продажа
				il=0;
				break;
			case 25:	//продажа
				il=0;
				break;
		}
		return il;
	}

	public static int GetSybTypeFromIdOp(int oper,boolean bNotNull ){
		//0 - номенклатура, 
		//1 - наличие
		//2 - бежЦены
		//3 - оприходование
		//4 - списание
		//(5) - недостача
		int il;
		// Unknown ids give -1 through the default branch.
		switch (oper){
			case 10:	//прием
				il=0;
				break;
			case 11:	//прием
				il=1;
				break;
			case 12:	// внутреннее
				il=0;
				break;
			case 13:	// внутреннее
				il=1;
				break;
			case 14:	// снятие или прорабленные
				il=2;
				break;
			case 15:	//возврат поставщику
				il=0;
				break;
			case 16:	//списание
				il=1;
				break;
			case 17:	//возврат
				il=2;
				break;
			case 18:	//остатки
				il=0;
				break;
			case 20:	//наличие
				il=3;
				break;
			case 21:	//прорабленные
				il=4;
				break;
			case 22:	//возврат
				// Id 22 is the only one whose sub-type depends on the flag.
				if (bNotNull)
					il=3;
				else 
					il=1;
				break;
			case 23:	//недостача
				il=4;
				break;
			case 24:	//продажа
				il=5;
				break;
			case 25:	//продажа
				il=2;
				break;
			default:
				il=-1;
		}
		return il;
	}

	/**
	 * This and the two checks below return true only for the ids they list.
	 */
	public static boolean bNeedSupplier(int idOp){
		if (idOp==10||idOp==14||idOp==23)
			return true;
		return false;
	}

	public static boolean bNeedStore(int idOp){
		if (idOp==11||idOp==13)
			return true;
		return false;
	}

	public static boolean bNeedMake(int idOp){
		if (idOp==22)
			return true;
		return false;
	}


	public static String sGetInt(String txt) {
		// Keeps only the digits, in their order, so "a1-2" gives "12"; the sign is dropped, unlike
		// StrToInt.
		String tempStr="";
		if (txt.length()==0)
			return "";
		for (int bp=0;bp<txt.length();bp++)
			if (txt.charAt(bp)>='0'&&txt.charAt(bp)<='9')
				tempStr=tempStr+txt.charAt(bp);
		return tempStr;
	}

	public static String sErrorDBShowText(String serr){
		// replaceAll takes regular expressions. The first two calls remove the error prefixes
		// wherever they occur, and the pattern "\\\\n" matches a literal backslash followed by n,
		// which is replaced with a real line break.
		return serr
		.replaceAll("ERROR:", "")
		.replaceAll("ОШИБКА:", "")
		.replaceAll("\\\\n", "\n");
	}

}

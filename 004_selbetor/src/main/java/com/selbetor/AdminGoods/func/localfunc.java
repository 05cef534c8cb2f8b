/*
 * Static helpers: digit extraction from strings, a check on typed money text, code paths built
 * from tree node labels, and tables that map an operation's type and form to an operation id, then
 * map that id to a type, a subtype and whether a supplier, store or make step applies.
 */
package com.selbetor.AdminGoods.func;

import java.awt.event.KeyEvent;

import javax.swing.tree.TreeNode;

public class localfunc {

	//#############################################
	public static long StrToLong(String sin){
		boolean neg_mark = false;
		long rez = 0;

		// Appends every digit wherever it occurs and negates the result if a '-' appears at any
		// position, so "-1a2" gives -12, "12-3" gives -123 and an empty string gives 0; a very
		// long run of digits overflows silently.
		for (int i=0; i<sin.length(); i++){
			if (('0' <= sin.charAt(i)) && (sin.charAt(i) <= '9')){
				rez = rez*10 + (sin.charAt(i) - '0');
			}
			if (sin.charAt(i) == '-') neg_mark = true;
		}

		if (neg_mark){
			rez *= -1;
		}

		return rez;
	}
	//#############################################
	public static boolean moneyFormat(String moneyString, int charPress, int PostfixFigures){
		int ret = moneyString.indexOf(".");


		// True for a '.' key when the text is empty or already has a point past index 0.
		if(charPress == KeyEvent.VK_PERIOD && (moneyString.length() == 0 ||  ret > 0)) return true;

		// Also true once PostfixFigures characters follow the point: with 2, "12.34" has its '.'
		// at index 5-3=2.
		if(moneyString.length() > PostfixFigures + 1 && moneyString.charAt(moneyString.length() - (PostfixFigures + 1)) =='.') return true;

		return false;

	}
	//#############################################
	public static String get_path(TreeNode tr_nod){

		String mupath = "";
		TreeNode cur = tr_nod;

		if (cur == null) return mupath;

		while (cur.getParent() != null){
			// Puts each label's text before its first space in front of the path, so "3 x" under
			// "1 y" under the root gives "13"; the root's label is never added, and a label
			// without a space throws.
			mupath = cur.toString().substring(0, cur.toString().indexOf(' ')) + mupath;
			cur = cur.getParent();
		}

		return mupath;

	}
	//#############################################
	public static String get_path(String str){

		String mupath = "";
		mupath = str.toString().substring(0, str.toString().indexOf(' ')) + "";

		return mupath;
	}
	//#############################################
	// operation id from the operation type (tens) and its form (units)
    public static int GetIDOp(int TOper, int FOper, boolean TypeSlid){
    	int Rez = 0;
    	// The key is type*10+form, which is unique only while FOper stays in 0..9: TOper 1 with
    	// FOper 4 gives key 14 and id 21; unlisted pairs give 0.
    	switch(TOper*10+FOper){
    		case 0: Rez = 10; break;
    		case 1: Rez = 11; break;
    		case 2: Rez = 25; break;
    		case 10: Rez = 12; break;
    		case 11: Rez = 13; break;
    		case 12: Rez = 14; break;
    		case 13: Rez = 20; break;
    		case 14: Rez = 21; break;
    		case 20: Rez = 15; break;
    		// Only form 1 of type 2 depends on TypeSlid, giving 16, or otherwise 22 like case 23.
    		case 21: if (TypeSlid)  Rez = 16; else  Rez = 22; break;

    		case 22: Rez = 17; break;
    		case 23: Rez = 22; break;
    		case 24: Rez = 23; break;
    		case 25: Rez = 24; break;
    		default: Rez = 0;
    	}
    	return Rez;
    }

    public static int GetTypeFromIdOp(int op) {
		switch (op){
		case 10:  		return 0;
		case 11:	    return 0;
		case 12:  		return 1;
		case 13:  		return 1;
		case 14:  		return 1;
		case 15:     	return 2;
		case 16: 		return 2;
		case 17:		return 2;
		case 18:		return 2;
		case 20:  		return 1;
		case 21:  		return 1;
		case 22:		return 2;
		case 23:		return 2;
		case 24:		return 2;
		case 25:		return 0;


		}

		// Unlisted ids, including the 0 that GetIDOp returns, give -1.
		return -1;
    }


    public static int GetTypeFromIdOpForDos(int op) {
		switch (op){
		case 10:  		return 0;
		case 11:	    return 1;
		case 12:  		return 0;
		case 13:  		return 1;
		case 14:  		return 3;
		case 15:     	return 3;
		case 16: 		return 2;
		case 17:		return 4;
		case 18:		return 0;
		case 20:  		return 0;
		case 21:  		return 0;
		case 22:		return 0;
		case 23:		return 0;
		case 24:		return 0;
		case 25:		return 0;


		}

		// Unknown ids fall back to 0, the same value many known ids also return.
		return 0;

    }

    public static int GetSybTypeFromIdOp(int op, boolean typeSlid) {
		switch (op){
		case 10:  		return 0;
		case 11:	    return 1;
		case 12:  		return 0;
		case 13:  		return 1;
		case 14:  		return 2;
		case 15:     	return 0;
		case 16: 		return 1;
		case 17:		return 2;
		case 18:		return 0;
		case 20:		return 3;
		case 21:		return 4;
		case 22: 	{
			if (typeSlid){
				return 3;
			}else{
				return 1;
			}
		}
		case 23:		return 4;
		case 24:		return 5;
		case 25:		return 2;


		}

		return -1;
    }

    public static boolean bNeedSupplier(int idOp){
    	if ((idOp == 10) ||
    		(idOp == 14) ||
    		(idOp == 23))
    		return true;
    	else
    		return false;
    }

    public static boolean bNeedStore(int idOp){
    	if ((idOp == 11) ||
    		(idOp == 13))
    		return true;
    	else
    		return false;
    }

    public static boolean bNeedMake(int idOp){
    	if (idOp == 22)
    		return true;
    	else
    		return false;
    }


	public static String sGetInt(String Sin){
		String rez = "";

		if (Sin.length() == 0) return "";

		// Keeps only ASCII digits, so "-12.5" becomes "125".
		for (int i=0; i < Sin.length(); i++){
			if ((Sin.charAt(i) >= '0') && (Sin.charAt(i) <= '9'))
				rez += Sin.charAt(i);
		}


		return rez;
	}


}

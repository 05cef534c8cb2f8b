/*
 * Holds group rows as three parallel arrays of id, path and hidden flag, filled slot by slot with
 * put. Each lookup scans from the start and uses the first matching id or path, while reput
 * updates every row that has the path.
 */
package com.selbetor.AdminGoods.mycomp;

public class arraygroup {

	public int id[];
	public String path[];
	public boolean hide[];


	public arraygroup(int length) {
		id = new int[length];
		path = new String[length];
		hide = new boolean[length];
	}

	public void put(int iter, int ID, String pt, boolean hd){
		id[iter] = ID;
		path[iter] = pt;
		hide[iter] = hd;
	}
	public boolean gethide(int idt){
		for(int i=0; i<id.length; i++){
			if(id[i] == idt) return hide[i];
		}
		return false;
	}
	public void reput(String pt, boolean hd){
		for(int i=0; i<path.length; i++){
			if (path[i].equals(pt)) hide[i] = hd;
		}
	}

	public int getid(String str){
		for (int i=0; i<path.length; i++){
			if (path[i].equals(str)) return id[i];
		}
		return -1;
	}

	public boolean isVisible(String path_){
		for (int i=0; i<path.length; i++){
			// Null slots are skipped, and a path counts as hidden if any row with it is flagged;
			// unknown paths are visible.
			if (path[i] != null){
				if ((path[i].equals(path_)) && (hide[i] == true)){
					return false;
				}
			}
		}

		return true;
	}

	public int getLength(){
		return id.length;
	}


}

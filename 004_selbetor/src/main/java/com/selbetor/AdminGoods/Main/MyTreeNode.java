package com.selbetor.AdminGoods.Main;

import javax.swing.tree.DefaultMutableTreeNode;

class MyTreeNode extends DefaultMutableTreeNode{
	private static final long serialVersionUID = 1L;
	public int id;
    public String title;
    public String title_prev;
    public int path;
    public int typ;
    public String id_list;
    public boolean isenable;
    public int parent;
    public boolean bPicture;
    
    public MyTreeNode(String userOhject, int id, String titile, int typ, int path,String id_list, boolean isenable, String title_prev, int parent,boolean bPicture){
        super();
        this.setUserObject(userOhject);
        this.id=id;
        this.title=titile;
        this.typ=typ;
        this.path=path;
        this.id_list=id_list;
        this.isenable=isenable;
        this.title_prev=title_prev;
        this.parent=parent;
        this.bPicture=bPicture;
    }
}

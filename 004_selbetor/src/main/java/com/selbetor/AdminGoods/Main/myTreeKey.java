/*
 * A scroll pane that wraps a JTree built from gf_get_cafe_keys_list(): groups (type 0) and items
 * (type 1), nested under a fixed "Все" root. refresh_grp rebuilds the tree from rows ordered by
 * num_o, using the first column as depth. It also refills two combo boxes with a root entry plus
 * every group. Key and focus handling are forwarded to the inner tree. The getCur* methods read
 * fields of the currently selected node.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.Config;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class myTreeKey extends JScrollPane
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * The fixed root node with id -1. Because of that id, getCurid() returns -1 when the root is
	 * selected.
	 */
	private MyTreeNode top = new MyTreeNode(" Все", -1, "", -1, -1, "", true, "", -1, true);
	public JTree Tree = new JTree(top);
	private TreeCellRenderer render = new TreeCellRenderer()
	{
	    JLabel jLabel = new JLabel();
	    // For type 1 nodes the label is prefixed with id_list, and suffixes mark disabled nodes
	    // and nodes without an image. Selected text is blue; unselected text is black when enabled
	    // and red when disabled. Type 0 and the root (type -1) get the folder icon; every other
	    // type gets the file icon.
	    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	    {
	        MyTreeNode node = (MyTreeNode)value;
	        jLabel.setBackground(selected ? (node.isenable?Color.BLACK:Color.RED) :  Color.BLUE);
	        jLabel.setForeground(selected ? Color.BLUE : (node.isenable?Color.BLACK:Color.RED));
			jLabel.setFont( new java.awt.Font("Dialog", 0, 12) );
	        String str = (node.typ==1?node.id_list+" ":"");
	        str += node.getUserObject().toString();
	        str += (node.isenable?"":" (Отключено)");
	        str += (node.bPicture?"":" (Отсутствует изображение)");
	        jLabel.setText(str);
			if (node.typ == 0||node.typ == -1)
			{
				jLabel.setIcon(Config.group_folder);
			}
			else
			{
				jLabel.setIcon(Config.file_icon);
			}
	        return jLabel;
	    }
	};
	private FocusListener fl = new FocusListener()
	{
		@Override
		public void focusGained(FocusEvent paramFocusEvent)
		{
			// Passes focus from the scroll pane to the tree, so keyboard navigation works however
			// the pane was focused.
			Tree.requestFocus();
		}
		@Override
		public void focusLost(FocusEvent paramFocusEvent) {}		
	};
	
	/**
	 * Listeners attach to the tree, not the pane, so they receive key events while the tree has
	 * focus.
	 */
	@Override
	public void addKeyListener(KeyListener paramKeyListener) {
	    Tree.addKeyListener(paramKeyListener);
	}

	public void addTreeSelectionListener(TreeSelectionListener paramTreeSelectionListener){
		Tree.addTreeSelectionListener(paramTreeSelectionListener);
	};
	public void addTreeExpansionListener(TreeExpansionListener paramTreeExpansionListener){
		Tree.addTreeExpansionListener(paramTreeExpansionListener);	
	};

	
	
	
	public myTreeKey(ConnectDB conn, INIFile conf, LogWriter log, JComboBox<ComboItem> jCBGroup,  JComboBox<ComboItem> jCBComp)
	{
		super();
		this.setViewportView(this.Tree);
		this.top.id = -1;
		this.Tree.setCellRenderer(render);
		this.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		this.setFocusable(true);
		this.addFocusListener(fl);
		
        refresh_grp(conn, conf,log, jCBGroup, jCBComp);
	}

	
	
	
	
	public void refresh_grp(ConnectDB conn, INIFile conf,LogWriter log, JComboBox<ComboItem> jCBGroup, JComboBox<ComboItem> jCBComp)
	{
		ResultSet rs = null; 
	    int iRoot = 0;
	    // Clears the old nodes and reloads the model before rebuilding, so the view drops stale
	    // nodes.
	    top.removeAllChildren();
	    ((DefaultTreeModel)(Tree.getModel())).reload(top);
	    TreeNode root = top.getRoot();
	    jCBGroup.removeAllItems();
	    jCBComp.removeAllItems();
        // One shared item with value "null" and key "-1" stands for the top level in both combo
        // boxes.
        ComboItem rootItem = new ComboItem(" Корень","null","-1");
        jCBGroup.addItem(rootItem);
        jCBComp.addItem(rootItem);
	    try
	    {
            // Column 10 turns a missing parent into -1. Column 11 is true only when an image row
            // exists that is not fully deleted: a key image for groups, a list image for items.
            rs = conn.QueryAsk("SELECT in_o, id_o, title_o, path_o, typ_o, id_list_o, isenable_o, num_o, " +
            		 " CASE WHEN gd_list.title IS NULL THEN '' ELSE gd_list.title END, " +
            		 " CASE WHEN id_parent_o IS NULL THEN -1 ELSE id_parent_o END, " +
            		 " CASE WHEN typ_o=0 AND gd_cafe_keys_img.full_del=false AND gd_cafe_keys_img.id IS NOT NULL THEN true " +
            		 "      WHEN typ_o=1 AND gd_list_img.full_del=false AND gd_list_img.id_list IS NOT NULL THEN true  " +
            		 "  ELSE false END  " +
            		 "  FROM gf_get_cafe_keys_list() " +
            		 "       LEFT JOIN gd_list ON id_list_o=gd_list.id AND typ_o=1 " +
            		 "       LEFT JOIN gd_list_img ON id_list_o=gd_list_img.id_list AND typ_o=1 " +
            		 "       LEFT JOIN gd_cafe_keys_img ON id_o=gd_cafe_keys_img.id AND typ_o=0 " +
            		 " ORDER by num_o");
	        // Walks depth in column 1 with root as the parent of the current level. Rows with
	        // depths 0,1,1,0 put the first row under the root, the next two under the first row,
	        // and the last one back under the root. The first row must have depth 0, because the
	        // root has no child to descend into. A rise of more than one still descends only a
	        // single level.
	        while (rs.next())
	        {
	            if (iRoot > rs.getInt(1))
	            {
	                for (int i = rs.getInt(1); i < iRoot; i++)
	                {
	                	// Climbs one parent per level dropped: a change from depth 3 to depth 1
	                	// climbs two levels.
	                	root = root.getParent();
	                }
	            }
	            if (iRoot < rs.getInt(1))
	            {
	            	root = root.getChildAt(root.getChildCount()-1);
	            }
	            iRoot = rs.getInt(1);
	            // Only groups (type 0) become combo choices, with their id as both value and key.
	            if (rs.getInt(5) == 0)
	            {
	                ComboItem groupItem = new ComboItem(rs.getString(3),rs.getString(2),rs.getString(2));
	       	        jCBGroup.addItem(groupItem);
	       	        jCBComp.addItem(groupItem);
	            }
	            MyTreeNode node = (MyTreeNode)root;
	            MyTreeNode treener = new MyTreeNode(rs.getString(3),rs.getInt(2),rs.getString(3),rs.getInt(5),rs.getInt(4),rs.getString(6),rs.getBoolean(7), rs.getString(9), rs.getInt(10), rs.getBoolean(11));
	            ((DefaultTreeModel)Tree.getModel()).insertNodeInto(treener, node, node.getChildCount());
	     	    // Expands the parent after each insert, so the whole tree shows fully expanded.
	     	    Tree.expandPath(new TreePath(node.getPath()));
	     	    treener.id = rs.getInt(2);
	        }
		}
		catch (SQLException err)
		{
		     log.writeErr(err.getMessage());
		}
	    // Selects the root after a rebuild, including after a failed query, so the getters that
	    // read the selection have a node to read.
	    Tree.setSelectionPath(new TreePath(top.getPath()));
	    
	}
	
	/**
	 * The only getter that checks for an empty selection; the others read the selected node
	 * directly and rely on a selection such as the one refresh_grp and start() set.
	 */
	public int getCurid(){
		return (Tree!=null && Tree.getLastSelectedPathComponent()!=null)?((MyTreeNode)Tree.getLastSelectedPathComponent()).id:-1;
	}
	public String getCurTitle(){
		return (Tree!=null)?((MyTreeNode)Tree.getLastSelectedPathComponent()).title:"";
	}
	public int getCurTyp(){
		return (Tree!=null)?((MyTreeNode)Tree.getLastSelectedPathComponent()).typ:-1;
	}
	public int getCurParent(){
		return (Tree!=null)?((MyTreeNode)Tree.getLastSelectedPathComponent()).parent:-1;
	}
	public String getCurIdList(){
		return (Tree!=null)?((MyTreeNode)Tree.getLastSelectedPathComponent()).id_list:"";
	}
	public boolean getCurEnable(){
		return (Tree!=null)?((MyTreeNode)Tree.getLastSelectedPathComponent()).isenable:true;
	}
	/**
	 * Selects the root again, for example to reset the view without reloading.
	 */
	public void start(){
		Tree.setSelectionPath(new TreePath(top.getPath()));
	}
}

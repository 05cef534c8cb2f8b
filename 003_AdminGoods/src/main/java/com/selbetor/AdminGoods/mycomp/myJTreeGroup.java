/*
 * Shows the group hierarchy returned by gf_get_grp_list() as a JTree inside a scroll pane, and can
 * also fill one to three combo boxes with the same groups. Each refresh_grp variant clears the
 * root and walks the result rows in order. It uses the level column to climb to, or descend into,
 * the parent node, then appends a child labelled from columns 4 and 3. While building, it records
 * each group's id, path string and hide flag in an arraygroup. toHide then walks the finished
 * tree, expanding or collapsing each node by that flag and selecting the node whose path equals
 * curPath, and the listener and selection methods forward to the inner tree.
 */
package com.selbetor.AdminGoods.mycomp;

import com.selbetor.AdminGoods.Config;
import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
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
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class myJTreeGroup extends JScrollPane {

	private static final long serialVersionUID = 1L;

	/**
	 * Root of every tree built here; refreshes clear its children and rebuild beneath it, so this
	 * node object stays the root across reloads.
	 */
	private DefaultMutableTreeNode top = new DefaultMutableTreeNode(" Все");

	public JTree Tree = new JTree(top);

	/**
	 * Holds each group's id, path and hide flag from the last load. toHide reads isVisible from
	 * it, and the non-INI refresh branches read gethide from it, so it must already be filled
	 * before those run.
	 */
	private arraygroup arrgrp = null;

	/**
	 * Path string of the group that toHide selects; only the (sel, checkfile) refresh changes it,
	 * when a row's id equals sel.
	 */
	private String curPath = "-1";

	/**
	 * One JLabel is reused for every row; the value is cast to DefaultMutableTreeNode, so every
	 * node must be of that type, and all nodes, root included, get the same folder icon.
	 */
	private TreeCellRenderer render = new TreeCellRenderer() {
		JLabel jLabel = new JLabel();
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean selected, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			jLabel.setBackground( selected ? Color.BLACK : Color.BLUE );
			jLabel.setForeground( selected ? Color.BLUE: Color.BLACK );
			jLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			DefaultMutableTreeNode nodes = (DefaultMutableTreeNode) value;
			jLabel.setText(nodes.getUserObject().toString());
			jLabel.setIcon(Config.group_folder);
			return jLabel;
		}
	};

	/**
	 * Passes focus from the scroll pane to the tree, so key listeners added through addKeyListener
	 * receive input.
	 */
	private FocusListener fl = new FocusListener() {
		public void focusGained(FocusEvent e) {
			Tree.requestFocus();
		}

		public void focusLost(FocusEvent e) {

		}
	};

	/**
	 * Only the root exists and arrgrp stays null here, so toHide must wait until a refresh or
	 * SetArray supplies an array.
	 */
	public myJTreeGroup() {
		super();
		setViewportView(Tree);
		Tree.setCellRenderer(render);
		setFocusable(true);
		addFocusListener(fl);
		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
	}

	public myJTreeGroup(ConnectDB connect, INIFile ini, LogWriter wr) {
		super();
		setViewportView(Tree);
		Tree.setCellRenderer(render);
		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		setFocusable(true);
		addFocusListener(fl);
		// This refresh_grp overload does not call toHide, so the hide flags read from the INI are
		// applied here.
		refresh_grp(connect, ini, wr);
		toHide();
	}

	public myJTreeGroup(ConnectDB connect, INIFile ini, LogWriter wr,
			JComboBox cb) {
		super();
		setViewportView(Tree);
		Tree.setCellRenderer(render);
		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		setFocusable(true);
		addFocusListener(fl);
		// sel of -1 leaves curPath at its initial value unless a group has id -1; this overload
		// calls toHide itself.
		refresh_grp(-1, true, connect, ini, wr, cb);
	}

	public myJTreeGroup(ConnectDB connect, INIFile ini, LogWriter wr,
			JComboBox cb1, JComboBox cb2) {
		super();
		setViewportView(Tree);
		Tree.setCellRenderer(render);
		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		setFocusable(true);
		addFocusListener(fl);
		refresh_grp(connect, ini, wr, cb1, cb2);
		toHide();
	}

	public myJTreeGroup(ConnectDB connect, INIFile ini, LogWriter wr,
			JComboBox cb1, JComboBox cb2, JComboBox cb3) {
		super();
		setViewportView(Tree);
		Tree.setCellRenderer(render);
		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		setFocusable(true);
		addFocusListener(fl);
		refresh_grp(connect, ini, wr, cb1, cb2, cb3);
		toHide();
	}

	/**
	 * Listeners go to the inner tree, so events originate from the tree rather than from the
	 * scroll pane.
	 */
	public void addKeyListener(KeyListener l) {
		Tree.addKeyListener(l);
	}

	public void addTreeSelectionListener(TreeSelectionListener lis) {
		Tree.addTreeSelectionListener(lis);
	}

	public void addTreeExpansionListener(TreeExpansionListener lis) {
		Tree.addTreeExpansionListener(lis);
	}

	public void addMouseListener(MouseListener l) {
		Tree.addMouseListener(l);
	}

	/**
	 * Rebuilds the tree with hide flags from the INI and fills no combo box; it leaves every
	 * parent expanded, so callers run toHide afterwards.
	 */
	public void refresh_grp(ConnectDB connect, INIFile ini, LogWriter wr) {
		ResultSet res = null;
		String text = null;
		int level = 0, num = 0;
		top.removeAllChildren();
		((DefaultTreeModel) Tree.getModel()).reload(top);
		TreeNode node = top.getRoot();
		try {
			res = connect.QueryAsk("SELECT * FROM gf_get_grp_list()");
			// Moving to the last row yields the row count that sizes the arraygroup, then
			// beforeFirst rewinds, so the result set must be scrollable; with no rows the count is
			// 0 and the loop adds nothing.
			res.last();
			arrgrp = new arraygroup(res.getRow());
			res.beforeFirst();
			// column 1 holds the nesting level; move up or down the tree to the parent node
			while (res.next()) {
				// Example with levels 0, 1, 0: the first row goes under top; the second is deeper,
				// so node becomes the child just added; the third is 0 while level is 1, so the
				// loop climbs one parent back to top. A rise of more than one level descends only
				// one step, so rows must come in depth-first order rising by at most one.
				if (level > res.getInt(1)) {
					for (int i = res.getInt(1); i < level; i++) {
						node = node.getParent();
					}
				}
				if (level < res.getInt(1)) {
					node = node.getChildAt(node.getChildCount() - 1);
				}
				// level now equals the depth of the children of node, which the next row is
				// compared against.
				level = res.getInt(1);
				DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) node;
				// Label is column 4, a dot, then column 3; column 2 is the id used in arrgrp and
				// in the INI key.
				text = res.getString(4) + ". "
						+ res.getString(3);

				DefaultMutableTreeNode node1 = new DefaultMutableTreeNode(text);
				((DefaultTreeModel) Tree.getModel()).insertNodeInto(node1,
						node2, node2.getChildCount());
				// Expanding the parent makes the new child reachable before toHide sets the final
				// state.
				Tree.expandPath(new TreePath(node2.getPath()));
				// num is the zero-based row index; the hide flag is read from section "group", key
				// "g" followed by the id.
				this.arrgrp.put(num, res.getInt(2), localfunc.get_path(node1),
						ini.getProperty("group", "g" + res.getString(2), false));
				num++;
			}
		} catch (SQLException e) {
			// Errors are only logged; nodes inserted before the failure remain in the tree.
			wr.writeErr(e.getMessage());
		}
	}

	/**
	 * Replaces the tree model and fills one combo box. Node labels add column 5 as a percentage
	 * and column 7 as the VAT rate. With checkfile true, hide flags come from the INI; otherwise
	 * each id keeps the flag from the current arrgrp, so expansion survives a reload.
	 */
	public void refresh_grp(int sel, boolean checkfile, ConnectDB connect,
			INIFile ini, LogWriter wr, JComboBox cb) {
		ResultSet res = null;
		String text = null;
		int level = 0, num = 0;
		top.removeAllChildren();
		// A new model on the same root does not carry over listeners registered on the previous
		// model.
		DefaultTreeModel m = new DefaultTreeModel(this.top);
		Tree.setModel(m);
		((DefaultTreeModel) this.Tree.getModel()).reload(top);
		TreeNode node = (TreeNode) top.getRoot();
		arraygroup arr = null;
		DefaultTreeModel tm = (DefaultTreeModel) Tree.getModel();
		cb.removeAllItems();
		// The root entry comes first, so combo index i+1 matches query row i.
		cb.addItem( " Корень" );
		if (node != null) {
			try {
				res = connect.QueryAsk("SELECT * FROM gf_get_grp_list()");
				res.last();
				arr = new arraygroup(res.getRow());
				res.beforeFirst();
				while (res.next()) {
					if (level > res.getInt(1)) {
						for (int i = res.getInt(1); i < level; i++) {
							node = node.getParent();
						}
					}
					if (level < res.getInt(1)) {
						node = node.getChildAt(node.getChildCount() - 1);
					}
					level = res.getInt(1);
					DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) node;
					
					// Example: columns 4 "3", 3 "Tools", 5 "10", 7 "20" give "3. Tools (10%)[НДС:
					// 20%]".
					text = res.getString(4) + ". "
					+ res.getString(3) + " ("+res.getString(5)+"%)"+"[НДС: "+res.getString(7)+"%]";
					DefaultMutableTreeNode node1 = new DefaultMutableTreeNode(
							text);
					tm.insertNodeInto(node1, node2, node2.getChildCount());
					
					cb.addItem( localfunc.get_path(node1)+" "+res.getString(3));
					
					if (checkfile)
						arr.put(num, res.getInt(2), localfunc
								.get_path(node1), ini.getProperty("group", "g"
										+ res.getString(2), false));
					else
						arr.put(num, res.getInt(2), localfunc
								.get_path(node1), this.arrgrp.gethide(res
								.getInt(2)));
					// Remembers the path of the requested group so toHide can select it.
					if (res.getInt(2) == sel)
						curPath = localfunc.get_path(node1);
					num++;
				}

			} catch (SQLException e) {
				wr.writeErr(e.getMessage());
			}
		}
		// The new array replaces arrgrp only after the loop, because the else branch above still
		// reads the old one.
		this.arrgrp = arr;
		toHide();
	}

	/**
	 * Same build as the INI-only variant, plus two combo boxes with identical entries and no root
	 * entry; no toHide is run.
	 */
	public void refresh_grp(ConnectDB connect, INIFile ini, LogWriter wr,
			JComboBox cb1, JComboBox cb2) {
		ResultSet res = null;
		String text = null;
		int level = 0, num = 0;
		top.removeAllChildren();
		((DefaultTreeModel) Tree.getModel()).reload(top);
		TreeNode node = (TreeNode) top.getRoot();
		cb1.removeAllItems();
		cb2.removeAllItems();
		try {
			res = connect.QueryAsk("SELECT * FROM gf_get_grp_list()");
			res.last();
			arrgrp = new arraygroup(res.getRow());
			res.beforeFirst();
			while (res.next()) {
				if (level > res.getInt(1)) {
					for (int i = res.getInt(1); i < level; i++) {
						node = node.getParent();
					}
				}
				if (level < res.getInt(1)) {
					node = node.getChildAt(node.getChildCount() - 1);
				}
				level = res.getInt(1);
				DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) node;
				
				text = res.getString(4) + ". "
				+ res.getString(3);
				DefaultMutableTreeNode node1 = new DefaultMutableTreeNode(
						text);
				( (DefaultTreeModel) Tree.getModel()).insertNodeInto(node1, node2,
						node2.getChildCount());

				cb1.addItem( localfunc.get_path(node1)+" "+res.getString(3));
				cb2.addItem( localfunc.get_path(node1)+" "+res.getString(3));
				
				Tree.expandPath(new TreePath(node2.getPath()));
				this.arrgrp.put(num, res.getInt(2), localfunc
						.get_path(node1), ini.getProperty("group", "g"
								+ res.getString(2), false));
				num++;
			}

		} catch (SQLException e) {
			wr.writeErr(e.getMessage());
		}
	}
	
	/**
	 * Three-combo form of the previous method; each box gets the same path-and-name entry per row.
	 */
	public void refresh_grp(ConnectDB connect, INIFile ini, LogWriter wr,
			JComboBox cb1, JComboBox cb2, JComboBox cb3) {
		ResultSet res = null;
		String text = null;
		int level = 0, num = 0;
		top.removeAllChildren();
		((DefaultTreeModel) Tree.getModel()).reload(top);
		TreeNode node = (TreeNode) top.getRoot();
		cb1.removeAllItems();
		cb2.removeAllItems();
		cb3.removeAllItems();
		try {
			res = connect.QueryAsk("SELECT * FROM gf_get_grp_list()");
			res.last();
			arrgrp = new arraygroup(res.getRow());
			res.beforeFirst();
			while (res.next()) {
				if (level > res.getInt(1)) {
					for (int i = res.getInt(1); i < level; i++) {
						node = node.getParent();
					}
				}
				if (level < res.getInt(1)) {
					node = node.getChildAt(node.getChildCount() - 1);
				}
				level = res.getInt(1);
				DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) node;
				
				text = res.getString(4) + ". "
				+ res.getString(3);
				DefaultMutableTreeNode node1 = new DefaultMutableTreeNode(
						text);
				( (DefaultTreeModel) Tree.getModel()).insertNodeInto(node1, node2,
						node2.getChildCount());

				cb1.addItem( localfunc.get_path(node1)+" "+res.getString(3));
				cb2.addItem( localfunc.get_path(node1)+" "+res.getString(3));
				cb3.addItem( localfunc.get_path(node1)+" "+res.getString(3));
				
				Tree.expandPath(new TreePath(node2.getPath()));
				this.arrgrp.put(num, res.getInt(2), localfunc
						.get_path(node1), ini.getProperty("group", "g"
								+ res.getString(2), false));
				num++;
			}

		} catch (SQLException e) {
			wr.writeErr(e.getMessage());
		}
	}

	public void toHide() {
		toHide(new TreePath(top));
	}

	/**
	 * Post-order walk: children are handled before their parent. Expanding a child path also
	 * expands its ancestors, so the parent's own flag, applied last, decides whether it ends up
	 * collapsed.
	 */
	private void toHide(TreePath path) {
		TreeNode node = (TreeNode) path.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			for (int i = 0; i < node.getChildCount(); i++) {
				TreeNode n = node.getChildAt(i);
				TreePath p = path.pathByAddingChild(n);
				toHide(p);
			}
		}
		// Selection is matched by comparing path strings, not node identity.
		if (curPath != null && curPath.equals(localfunc.get_path(node)))
			Tree.setSelectionPath(path);
		if (arrgrp.isVisible(localfunc.get_path(node)))	Tree.expandPath(path);
		else	Tree.collapsePath(path);
	}	

	/**
	 * Returns null when nothing is selected.
	 */
	public TreeNode getCurPath() {
		return (TreeNode) Tree.getLastSelectedPathComponent();
	}

	public Object getLastSelectedPathComponent() {
		return Tree.getLastSelectedPathComponent();
	}

	/**
	 * Selects the root node.
	 */
	public void start() {
		Tree.setSelectionPath(new TreePath(top.getPath()));
	}

	/**
	 * Same walk as the instance toHide, but tree, array and target path are passed in, so the
	 * static two-tree refresh can apply it to each tree.
	 */
	private static void toHide(TreePath path,
			String curPath, JTree Tree, arraygroup arr) {
		TreeNode node = (TreeNode) path.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			for (int i = 0; i < node.getChildCount(); i++) {
				TreeNode n = node.getChildAt(i);
				TreePath p = path.pathByAddingChild(n);
				toHide(p, curPath, Tree, arr);
			}
		}
		if (curPath != null && curPath.equals(localfunc.get_path(node)))
			Tree.setSelectionPath(path);
		if (arr.isVisible(localfunc.get_path(node)))
			Tree.expandPath(path);
		else
			Tree.collapsePath(path);
	}

	public arraygroup GetArray() {
		return this.arrgrp;
	}

	public void SetArray(arraygroup arr) {
		this.arrgrp = arr;
	}

	public int getChildCount() {
		return top.getChildCount();
	}

	public DefaultMutableTreeNode getTop() {
		return top;
	}

	public JTree getTree() {
		return Tree;
	}

	/**
	 * Rebuilds two trees from one query. With hide true, flags come from the INI; otherwise each
	 * tree keeps its previous flags by id. The group whose id equals curidttl is selected in grp1,
	 * and the one equal to curidrtl in grp2.
	 */
	public static void refresh_grp(boolean hide, ConnectDB connect,
			LogWriter wr, INIFile ini, myJTreeGroup grp1, myJTreeGroup grp2,
			int curidttl, int curidrtl) {
		ResultSet res = null;
		int level = 0, num = 0;
		String curpath1 = null, curpath2 = null;
		TreeNode node = null;

		arraygroup arr1 = null;
		arraygroup arr2 = null;

		grp1.getTop().removeAllChildren();
		DefaultTreeModel m = new DefaultTreeModel(grp1.getTop());
		grp1.getTree().setModel(m);
		m.reload(grp1.getTop());

		grp2.getTop().removeAllChildren();
		m = new DefaultTreeModel(grp2.getTop());
		grp2.getTree().setModel(m);
		m.reload(grp2.getTop());
		
		// node and node2 follow the same level changes, so both trees get the same shape.
		node = grp1.getTop();
		TreeNode node2 = grp2.getTop();
		DefaultMutableTreeNode nodes1, nodes2;
		DefaultTreeModel tmp1 = (DefaultTreeModel) grp1.getTree().getModel(), tmp2 = (DefaultTreeModel) grp2
				.getTree().getModel();
		if (node != null) {
			try {
				res = connect.QueryAsk("SELECT * FROM gf_get_grp_list()");
				res.last();
				// Both arrays are sized to the same row count because each row is stored once in
				// each.
				arr1 = new arraygroup(res.getRow());
				arr2 = new arraygroup(res.getRow());
				res.beforeFirst();
				while (res.next()) {
					if (level > res.getInt(1)) {
						for (int i = res.getInt(1); i < level; i++) {
							node = node.getParent();
							node2 = node2.getParent();
						}
					}
					if (level < res.getInt(1)) {
						node = node.getChildAt(node.getChildCount() - 1);
						node2 = node2.getChildAt(node2.getChildCount() - 1);
					}
					level = res.getInt(1);

					nodes1 = (DefaultMutableTreeNode) node;
					DefaultMutableTreeNode node1 = new DefaultMutableTreeNode(
							res.getString(4) + ". " + res.getString(3));
					tmp1.insertNodeInto(node1, nodes1, nodes1.getChildCount());

					nodes2 = (DefaultMutableTreeNode) node2;
					DefaultMutableTreeNode node21 = new DefaultMutableTreeNode(
							res.getString(4) + ". " + res.getString(3));
					tmp2.insertNodeInto(node21, nodes2, nodes2.getChildCount());
					// это в файле
					if (hide) {
						arr1.put(num, res.getInt(2), localfunc
								.get_path(node1), ini.getProperty("group", "g"
								+ res.getString(2), false));
						arr2.put(num, res.getInt(2), localfunc
								.get_path(node21), ini.getProperty("group", "g"
								+ res.getString(2), false));
					} else {
						arr1.put(num, res.getInt(2), localfunc
								.get_path(node1), grp1.GetArray().gethide(
								res.getInt(2)));
						arr2.put(num, res.getInt(2), localfunc
								.get_path(node21), grp2.GetArray().gethide(
								res.getInt(2)));
					}
					if (res.getInt(2) == curidttl)
						curpath1 = localfunc.get_path(node1);
					// Both selection paths are computed from grp1's node; curpath2 is then matched
					// against grp2's nodes in toHide.
					if (res.getInt(2) == curidrtl)
						curpath2 = localfunc.get_path(node1);
					num++;
				}
			} catch (SQLException e) {
				wr.writeErr(e.getMessage());
			}
		}

		// Arrays are installed before the walks, since toHide receives them through GetArray.
		grp1.SetArray(arr1);
		grp2.SetArray(arr2);

		toHide(new TreePath(grp1.getTop()), curpath1, grp1.getTree(), grp1
				.GetArray());
		toHide(new TreePath(grp2.getTop()), curpath2, grp2.getTree(), grp2
				.GetArray());
	}

	/**
	 * Only the inner tree is enabled or disabled; the scroll pane itself keeps its state.
	 */
	@Override
	public void setEnabled(boolean b) {
		Tree.setEnabled(b);
	}

	/**
	 * Coordinates are in the tree's own space, not the scroll pane's.
	 */
	public int getRowForLocation(int x, int y) {
		return Tree.getRowForLocation(x, y);
	}

	public TreePath getPathForLocation(int x, int y) {
		return Tree.getPathForLocation(x, y);
	}

	public void setSelectionPath(TreePath treePath) {
		Tree.setSelectionPath(treePath);
	}

	public void setSelectionRow(int row) {
		Tree.setSelectionRow(row);
	}
}

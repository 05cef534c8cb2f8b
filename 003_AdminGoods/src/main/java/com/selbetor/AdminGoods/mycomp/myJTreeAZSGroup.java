/*
 * Scrollable tree with a root node "Все" and one child per station group that sf_get_shop_list
 * returns for the user, ordered by title. The constructor fills the tree once and selects the
 * root. getPath then gives the id of the selected group, or an empty string for the root.
 * Selection listeners and keyboard focus given to the scroll pane are passed on to the inner tree.
 */
package com.selbetor.AdminGoods.mycomp;

import com.selbetor.AdminGoods.Config;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class myJTreeAZSGroup extends JScrollPane {

	private static final long serialVersionUID = 1L;

	/**
	 * The root holds a plain string, not an AZSGroup, which is why getPath checks for it before
	 * casting.
	 */
	private DefaultMutableTreeNode top = new DefaultMutableTreeNode(" Все");

	private JTree Tree = new JTree(top);

	// группа АЗС: код и наименование
	private static class AZSGroup {
		private String id;
		private String title;

		AZSGroup(String id, String title) {
			this.id = id;
			this.title = title;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	private TreeCellRenderer render = new TreeCellRenderer() {
		// One label is reused for every row; each call sets all of its properties again.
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
	 * Focus gained by the scroll pane is moved to the tree so that keys reach the tree.
	 */
	private FocusListener fl = new FocusListener() {
		public void focusGained(FocusEvent e) {
			Tree.requestFocus();
		}

		public void focusLost(FocusEvent e) {

		}
	};

	public myJTreeAZSGroup(ConnectDB connect, LogWriter wr, int iuser) {
		super();
		setViewportView(Tree);
		Tree.setCellRenderer(render);
		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		setFocusable(true);
		addFocusListener(fl);
		refresh_grp(connect, wr, iuser);
	}

	// группы АЗС, доступные пользователю
	private void refresh_grp(ConnectDB connect, LogWriter wr, int iuser) {
		ResultSet res = null;
		// Removes earlier children and reloads the model before the query, so the tree holds only
		// the rows of this call.
		top.removeAllChildren();
		((DefaultTreeModel) Tree.getModel()).reload(top);
		try {
			// Only rows with reserv_o 5 or null are kept.
			res = connect.QueryAsk("SELECT id_num_o, title_o FROM sf_get_shop_list(" + iuser + ", 2)"
					+ " WHERE (reserv_o=5 OR reserv_o IS NULL) ORDER BY title_o");
			while (res.next()) {
				DefaultMutableTreeNode node1 = new DefaultMutableTreeNode(
						new AZSGroup(res.getString(1), res.getString(2)));
				((DefaultTreeModel) Tree.getModel()).insertNodeInto(node1,
						top, top.getChildCount());
			}
		} catch (SQLException e) {
			wr.writeErr(e.getMessage());
		}
		// Expands and selects the root, so getPath returns an empty string until the user picks a
		// group; this also happens when the query failed.
		Tree.expandPath(new TreePath(top.getPath()));
		Tree.setSelectionPath(new TreePath(top.getPath()));
	}

	public void addTreeSelectionListener(TreeSelectionListener lis) {
		Tree.addTreeSelectionListener(lis);
	}

	// число строк дерева вместе с корнем
	public int getCount() {
		// The root plus its direct children, for example 4 for three groups.
		return top.getChildCount() + 1;
	}

	// код выбранной группы АЗС, пустая строка - все АЗС
	public String getPath() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) Tree.getLastSelectedPathComponent();
		// No selection counts the same as the root.
		if (node == null || node == top) {
			return "";
		}
		return ((AZSGroup) node.getUserObject()).id;
	}
}

package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.myJFind;
import com.selbetor.AdminGoods.mycomp.myJTreeGroup;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreeNode;

/**
 * Товар набора товаров (ценника, ассортиментной матрицы): выбор товара, входящего в набор.
 */
abstract class frmListInclude extends JDialog {
	private static final long serialVersionUID = 1L;

	private ConnectDB conn;
	private ResultSet rs = null;
	LogWriter log;

	private String idset;
	/* запрос кодов товаров, входящих в набор */
	private String sInQuery;

	private myJTreeGroup TreeGroup = null;

	private Object[] columnNames;
	private Object[][] rowData = new Object[0][];
	private DefaultTableModel model;
	private JTable Table;
	private JScrollPane Scroll;
	private TableColumn column;
	private int[] iLenColumn = { 120, 360, 60, 60 };

	private myJFind EFind;
	private JButton BSave = new JButton("Сохранить");
	private JButton BCancel = new JButton("Отменить");

	private JPopupMenu jpopup = new JPopupMenu();
	private JMenuItem madd = new JMenuItem("Выбрать");
	private JMenuItem mdel = new JMenuItem("Отменить");

	private ArrayList<Long> listin = new ArrayList<Long>();
	private ArrayList<Long> listout = new ArrayList<Long>();

	private boolean bEdit;

	KeyListener kl = new KeyListener() {
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				dispose();
			}
		}

		public void keyReleased(KeyEvent e) {
		}

		public void keyTyped(KeyEvent e) {
		}
	};

	/**
	 * @param sColumn - заголовок столбца отметки вхождения в набор
	 * @param sInQuery - запрос кодов товаров, входящих в набор
	 * @param sFunc - функция изменения набора (код набора, добавляемые и исключаемые товары)
	 * @param sSaved - сообщение о сохранении изменений
	 */
	protected frmListInclude(frmLogo main, Window owner, String title, String idset, int iChange,
			String sColumn, String sInQuery, final String sFunc, final String sSaved) {
		super(owner, title, Dialog.ModalityType.DOCUMENT_MODAL);
		columnNames = new Object[] { "Артикул", "Наименование", "Группа", sColumn };
		model = new DefaultTableModel(rowData, columnNames) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return column == 3 && bEdit;
			}

			@Override
			public Class<?> getColumnClass(int column) {
				switch (column) {
				case 0:
					return Long.class;
				case 3:
					return Boolean.class;
				default:
					return Object.class;
				}
			}
		};
		Table = new JTable(model);
		Scroll = new JScrollPane(Table);
		conn = main.conn;
		log = main.log;
		this.idset = idset;
		this.sInQuery = sInQuery;
		bEdit = main.localConf.bMakeChange[iChange];
		EFind = new myJFind(main.loadini);

		Dimension dSize = new Dimension(1000, 700);
		setSize(dSize);
		setLocation(owner.getX() + owner.getWidth() / 2 - (int) dSize.getWidth() / 2,
				owner.getY() + owner.getHeight() / 2 - (int) dSize.getHeight() / 2);
		addKeyListener(kl);
		setLayout(new FormLayout("5px,fill:100px:grow(1),5px,fill:100px:grow(2),5px,100px,100px,100px,100px,5px",
				"5px,fill:1px:grow(1),5px,30px,5px,30px,5px"));

		for (int i = 0; i < Table.getColumnCount(); i++) {
			column = Table.getColumnModel().getColumn(i);
			column.setPreferredWidth(iLenColumn[i]);
		}
		BSave.setMargin(new Insets(1, 1, 1, 1));
		BCancel.setMargin(new Insets(1, 1, 1, 1));

		TreeGroup = new myJTreeGroup(conn, main.loadini, log);
		TreeGroup.addKeyListener(kl);
		TreeGroup.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				if (TreeGroup.getLastSelectedPathComponent() != null) {
					get_list_frm_grp();
				}
			}
		});

		Table.setRowSelectionAllowed(true);
		Table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		Table.setAutoCreateRowSorter(true);
		Table.addKeyListener(kl);

		BSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (listin.isEmpty() && listout.isEmpty()) {
					JOptionPane.showMessageDialog(null, "Изменения не выполнены", "Ошибка", JOptionPane.ERROR_MESSAGE);
					return;
				}
				String arrIn = "ARRAY[";
				String arrOut = "ARRAY[";
				for (int i = 0; i < listin.size(); i++) {
					if (arrIn.length() > 6) arrIn += ",";
					arrIn += listin.get(i);
				}
				for (int i = 0; i < listout.size(); i++) {
					if (arrOut.length() > 6) arrOut += ",";
					arrOut += listout.get(i);
				}
				arrIn += "]::numeric[]";
				arrOut += "]::numeric[]";
				try {
					conn.ExecAsk("SELECT * FROM " + sFunc + "('" + frmListInclude.this.idset + "',"
							+ arrIn + "," + arrOut + ",'0')");
					String s = conn.getWarninig();
					if (s.length() == 0) {
						s = sSaved;
					}
					JOptionPane.showMessageDialog(null, s, "", JOptionPane.PLAIN_MESSAGE);
					listin.clear();
					listout.clear();
					dispose();
				} catch (SQLException ex) {
					if (ex.getMessage().length() > 7) {
						JOptionPane.showMessageDialog(null, ex.getMessage().substring(7), "Ошибка", JOptionPane.ERROR_MESSAGE);
					}
					log.writeOp(ex.getMessage());
				}
			}
		});
		BCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		EFind.addKeyListener(kl);
		EFind.addActionListenerButton(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				get_list_frm_grp();
			}
		});

		madd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setChecked(true);
			}
		});
		jpopup.add(madd);
		mdel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setChecked(false);
			}
		});
		jpopup.add(mdel);
		Table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.getButton() != MouseEvent.BUTTON1 && e.getID() == MouseEvent.MOUSE_PRESSED && bEdit) {
					jpopup.show(Table, e.getX(), e.getY());
				}
			}
		});

		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				if (e.getType() == TableModelEvent.UPDATE && e.getColumn() == 3 && e.getFirstRow() >= 0) {
					int r = e.getFirstRow();
					Long id = (Long) model.getValueAt(r, 0);
					if (Boolean.TRUE.equals(model.getValueAt(r, 3))) {
						addtolist(listin, id);
						delfromlist(listout, id);
					} else {
						addtolist(listout, id);
						delfromlist(listin, id);
					}
				}
			}
		});

		BSave.setEnabled(bEdit);

		add(TreeGroup, new CellConstraints(2, 2, 1, 3, CellConstraints.FILL, CellConstraints.FILL));
		add(Scroll, new CellConstraints(4, 2, 6, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(EFind, new CellConstraints(4, 4, 6, 1, CellConstraints.FILL, CellConstraints.CENTER));
		add(BSave, new CellConstraints(8, 6, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));
		add(BCancel, new CellConstraints(9, 6, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));

		TreeGroup.start();
		setVisible(true);
	}

	private void setChecked(boolean value) {
		int i = Table.getSelectedRowCount();
		while (i > 0) {
			i--;
			model.setValueAt(Boolean.valueOf(value), Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[i]), 3);
		}
	}

	private void get_list_frm_grp() {
		Table.clearSelection();
		while (model.getRowCount() > 0) {
			model.removeRow(0);
		}
		String path = localfunc.get_path((TreeNode) TreeGroup.getLastSelectedPathComponent()).replace("'", "''");
		String sfindart = EFind.getfindart();
		String sfindbar = EFind.getfindbar();
		String sfindname = EFind.getfindname();
		String sfindgrp = EFind.getfindinsidegroup();
		String st_find1 = EFind.getText().replaceAll("%", " ").replace("'", "''");
		String st_find2 = "%" + st_find1.replaceAll(" ", "% %") + "%";
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			rs = conn.QueryAsk("SELECT DISTINCT gd_list.id, gd_list.title, grp.path, "
					+ "CASE WHEN m.id_list IS NULL THEN FALSE ELSE TRUE END "
					+ "FROM (SELECT id, gf_get_grp_path(id) as path FROM gd_group_list WHERE '" + path + "' = '' OR "
					+ "(gf_get_grp_path(id) = '" + path + "' AND " + sfindgrp + "=false) OR "
					+ "(gf_get_grp_path(id) LIKE '" + path + "%' AND " + sfindgrp + "=true)) as grp, gd_list "
					+ "LEFT JOIN (" + sInQuery + ") as m ON gd_list.id=m.id_list "
					+ "LEFT JOIN gd_identification ON gd_list.id=gd_identification.id_list "
					+ "WHERE gd_list.full_del=false AND gd_list.id_group=grp.id AND "
					+ "('" + st_find2 + "'= '' OR '" + st_find2 + "'= '%%' OR "
					+ "(" + sfindart + " = true AND gd_list.id::text LIKE '" + st_find2 + "') OR "
					+ "(" + sfindbar + " = true AND gd_identification.id::text LIKE '" + st_find2 + "' AND "
					+ "gd_identification.id::text SIMILAR TO '[0-9]*') OR "
					+ "(" + sfindname + " = true AND UPPER(gd_list.title) like all (string_to_array(upper('" + st_find2 + "'),' ')))"
					+ ") ORDER BY gd_list.id");
			while (rs.next()) {
				boolean b = rs.getBoolean(4);
				if (listin.contains(rs.getLong(1))) b = true;
				if (listout.contains(rs.getLong(1))) b = false;
				model.addRow(new Object[] { Long.valueOf(rs.getLong(1)), "  " + rs.getString(2), rs.getString(3), Boolean.valueOf(b) });
			}
		} catch (SQLException e) {
			log.writeErr(e.getMessage());
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	private void addtolist(ArrayList<Long> list, Long val) {
		if (!list.contains(val)) {
			list.add(val);
		}
	}

	private void delfromlist(ArrayList<Long> list, Long val) {
		list.remove(val);
	}
}

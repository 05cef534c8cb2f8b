/*
 * Shows the supplier directory in a Swing window and lets the user create, change and delete
 * supplier cards and grant or revoke shop access for them. The constructor builds either a JFrame
 * or a document-modal JDialog, both reached through `ww`. It lays out the table, a read-only
 * detail area, a search row and buttons, wires every listener and calls refresh once before
 * showing the window. refresh reloads all rows from a query built from the search text and the
 * `filter` fragment that radiofn sets. Selecting a row runs refresh_info, which caches that record
 * in the list_* fields that the edit handler later copies into the shared input panel jPAll.
 * Writes go through stored functions called via conn.ExecAsk, and a non-empty warning from the
 * connection replaces the default success text.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Text_RU;
import com.selbetor.AdminGoods.mycomp.myBrowser;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Окно справочника поставщиков
 * 
 **/
public class frmSupplier {
	/**
	 * Column headers. Index 0 is the supplier number, and the order matches the arrays that
	 * refresh adds to the model.
	 */
	String[] columnNames = { "Ном.", "Наименование",
			"ИНН/КПП", "GLN", "Наименование ЮЛ",
			"Филиал", "Договор", "Статус",
			"Последнее изменение", "Изменение внес" };
	/**
	 * Empty initial data, so the model starts with zero rows and columnNames alone fixes the
	 * column count at ten.
	 */
	Object[][] data = {};

	/**
	 * Read-only table model. Column 0 reports Long so the auto row sorter compares numbers, not
	 * text: 9 sorts before 10, whereas as strings "10" would come first.
	 */
	private DefaultTableModel model = new DefaultTableModel(data, columnNames) {

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			switch (column) {
			case 0:
				return Long.class;
			default:
				return Object.class;
			}
		}
	};

	/**
	 * Sorted through an auto row sorter, so every handler converts the view row to a model row
	 * before reading values.
	 */
	private JTable jTable = new JTable(model);

	/**
	 * Scratch reference reused by the width loop in the constructor.
	 */
	private TableColumn column = null;

	private JScrollPane JScroll;

	/**
	 * Preferred widths used when localConf.tablemax is true. There is one entry per column by
	 * index, and a zero entry hides that column.
	 */
	private int[] iLenColumn1 = new int[] { 50, 100, 100, 70, 70, 70, 70, 70,
			100, 100 };

	/**
	 * Compact widths used otherwise. Zero hides a column by pinning its min, max and preferred
	 * widths to 0, which leaves number, name, contract and status visible.
	 */
	private int[] iLenColumn2 = new int[] { 50, 100, 0, 0, 0, 0, 70, 70, 0, 0 };

	private JButton jBNew = new JButton("Создать");

	private JButton jBDel = new JButton("Удалить");

	private JButton jBEdit = new JButton("Изменить");
	
	private myJTextField jTFName = new myJTextField(128, 0);
	private myJTextField jTFIndex = new myJTextField(10, 1);
	private myJTextField jTFTIN = new myJTextField(1023, 0);
	private myJTextField jTFAddress = new myJTextField(1023, 0);
	private myJTextField jTFAddress_real = new myJTextField(1023, 0);
	private myJTextField jTFBank = new myJTextField(1023, 0);
	private myJTextField jTFphone = new myJTextField(1023, 0);
	private myJTextField jTFextra = new myJTextField(1023, 0);
	private myJTextField jTFContract = new myJTextField(1023, 0);
	/**
	 * Status choice. Items are added in the constructor as index 0 inactive and index 1 active,
	 * and the selected index is sent to the database as the status value.
	 */
	private JComboBox jCBEnable = new JComboBox();
	
	private JLabel jLIndex = new JLabel("Номер *");
	private JLabel jLName = new JLabel("Наименование *");
	private JLabel jLIEnable = new JLabel("Статус *");
	/**
	 * Created in the constructor because its text comes from the ini file.
	 */
	private JLabel jLTIN;
	private JLabel jLAddress = new JLabel("Адрес юридический");
	private JLabel jLAddress_real = new JLabel("Адрес фактический");
	private JLabel jLBank = new JLabel("Банковские реквизиты");
	private JLabel jLphone = new JLabel("Телефон");
	private JLabel jLextra = new JLabel("Дополнительно");
	private JLabel jLContract = new JLabel("Договор");
	/**
	 * Ten rows by two columns, filled with label/field pairs in the order they are added. Shown
	 * inside jPAll by both the create and edit dialogs.
	 */
	private JPanel jPInsert = new JPanel(new GridLayout(10, 2));
	private JScrollPane jInputT;

	/**
	 * Detail area for the selected supplier, written by refresh_info and reset by refresh.
	 */
	private JTextArea JTOut = new JTextArea();

	private JLabel lblFind = new JLabel("Поиск:");

	private JTextField tfFind = new JTextField();

	private JButton btFind = new JButton("Найти");

	private JPanel jPAll = new JPanel(new BorderLayout());

	/**
	 * Prompt line at the bottom of jPAll. Its text is switched between the create and edit
	 * questions before each dialog.
	 */
	private JLabel jText = new JLabel(" ");

	private frmLogo frmLogoInLocal;

	public ConnectDB conn;

	/**
	 * Shared result set. Each query method overwrites it, so a method must finish reading before
	 * calling another query.
	 */
	private ResultSet rs = null;

	private JFrame frmMainLocal;

	public LogWriter log;

	private JEditorPane ep = new JEditorPane();

	/**
	 * Number of the supplier whose details are cached in the list_* fields. -1 means nothing is
	 * cached, so the next selection always reloads.
	 */
	private long list_num = -1;
	private String list_name = "";
	private String list_tin = "";
	private String list_bank = "";
	private String list_address = "";
	private String list_address_real = "";
	private String list_phone = "";
	private String list_extra = "";
	private String list_contract = "";
	/**
	 * Status of the cached supplier as a combo index: 1 when active, 0 when not.
	 */
	private int list_uses = 0;
	private JPopupMenu jpopup = new JPopupMenu();

	private JMenuItem maddinfo = new JMenuItem("Дополнительная информация");
	private JMenuItem mspec = new JMenuItem("Спецификация поставщика");

	private JMenuItem m1 = new JMenuItem("Открыть в Web");
	private JMenuItem m2 = new JMenuItem("Открыть в Excel");

	private JMenuItem mprint = new JMenuItem("Распечатать данный список");

	private JMenuItem msetazs = new JMenuItem("Установить АЗС поставщика");
	private JMenuItem mgetazs = new JMenuItem("Отобразить АЗС поставщика");

	/**
	 * Only one of frm and dlg is set, depending on isFrame. ww points at whichever exists, and the
	 * rest of the class works through ww.
	 */
	private JFrame frm;
	private JDialog dlg;
	private Window ww;

	/**
	 * Shop-group and shop lists chosen in setAZS. When empty they are replaced by the SQL literal
	 * null before the stored function call.
	 */
	private String imasArray = "";
	private String ishopArray = "";

	JMenuBar menuBar = new JMenuBar();
	JMenu fileMenu3 = new JMenu(
			"Фильтр (Выбрано: Все поставщики)");
	JRadioButtonMenuItem fileMenu311 = new JRadioButtonMenuItem(
			"Все поставщики");
	JRadioButtonMenuItem fileMenu312 = new JRadioButtonMenuItem(
			"Все активные поставщики");
	JRadioButtonMenuItem fileMenu313 = new JRadioButtonMenuItem(
			"Все не активные поставщики");
	JRadioButtonMenuItem fileMenu314 = new JRadioButtonMenuItem(
			"Активные для АЗС");
	JRadioButtonMenuItem fileMenu315 = new JRadioButtonMenuItem(
			"Активные для группы АЗС");
	ButtonGroup directionGroup = new ButtonGroup();
	JMenu fileMenu4 = new JMenu("Дополнительно");
	JMenuItem fileMenu411 = new JMenuItem("Спецификации поставщиков");
	/**
	 * Which filter item was last applied, 1 to 5. A cancelled shop or group pick uses it to
	 * restore the previous radio selection.
	 */
	int curpos = 1;
	/**
	 * SQL fragment appended after "WHERE 1=1" in refresh. Empty means no extra condition.
	 */
	String filter = "";
	/**
	 * URL-encoded query tail from the last refresh, passed to the web and Excel views.
	 */
	String sqlprint = "";
	/**
	 * Конструктор окна поставщиков
	 * 
	 * @param frmLogoIn
	 *            -- основной объект программы
	 * @param frmMainLocal
	 *            -- форма, которая вызвала текущую
	 * @param isFrame
	 *            -- true - если ты фрейм, false - если диалог
	 */
	public frmSupplier(frmLogo frmLogoIn, JFrame frmMainLocal, boolean isFrame) {
		// A frame is independent; a dialog is owned by frmMainLocal and blocks its document while
		// shown.
		if (isFrame) {
			frm = new JFrame("Справочник поставщиков");
			ww = frm;
		} else {
			dlg = new JDialog(frmMainLocal, "Справочник поставщиков",
					Dialog.ModalityType.DOCUMENT_MODAL);
			ww = dlg;
		}
		// 1000x700, centred on the caller. For example, a parent at x=100 with width 1200 gives x
		// = 100 + 600 - 500 = 200.
		Dimension dd = new Dimension(1000, 700);
		frmLogoInLocal = frmLogoIn;
		conn = frmLogoIn.conn;
		log = frmLogoIn.log;

		this.frmMainLocal = frmMainLocal;
		// Columns have 5px margins with column 3 growing. Rows are: 2 the growing table, 4 the
		// search row, 6 the 180px detail area and 8 the buttons.
		ww.setLayout(new FormLayout(
				" 5px, 100px, fill:100px:grow(1), 100px, 100px, 100px, 5px",
				" 5px, fill:1px:grow(1), 5px, 20px, 5px, 180px, 5px, 20px, 5px"));
		ww.setSize(dd);
		ww.setLocation(frmMainLocal.getX() + frmMainLocal.getWidth() / 2
				- (int) dd.getWidth() / 2, frmMainLocal.getY()
				+ frmMainLocal.getHeight() / 2 - (int) dd.getHeight() / 2);
		ww.addKeyListener(klExit);

		jPInsert.setSize(300, 150); 
		// Label text is read from the ini section "server", key "innname", falling back to
		// Text_RU.text_tin.
		jLTIN = new JLabel(frmLogoIn.loadini.getProperty("server", "innname",
				Text_RU.text_tin));  
		
		ep.setContentType("text");

		jBDel.setMargin(new Insets(1, 1, 1, 1));
		jBDel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// The model row is found through the row sorter because the view order differs
				// from the model order. Model column 0 holds the supplier number sent to
				// gf_do_sup_del.
				if (jTable.getSelectedRow() < 0)
					JOptionPane.showMessageDialog(null, "Не выбран поставщик из списка.",
							"Ошибка", JOptionPane.ERROR_MESSAGE);
				else {
					if (JOptionPane.showConfirmDialog(null,
					"Вы уверены, что хотите удалить карточку с поставщиком '"+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 1)+"' ?", 
							"Подтверждение",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						try {
							conn
									.ExecAsk("SELECT * FROM gf_do_sup_del('"
											+ model
													.getValueAt(
															jTable
																	.getRowSorter().convertRowIndexToModel(
																			jTable
																					.getSelectedRow()),
															0).toString()
											+ "','0')");
							// An empty warning means the call raised nothing, so the default
							// success text is shown instead.
							String warn = conn.getWarninig();
							if (warn.length() == 0)
								warn = "Карточка успешно удалена.";
							JOptionPane.showMessageDialog(null, warn, "",
									-1);
						} catch (SQLException bbb) {
							JOptionPane.showMessageDialog(null, bbb.getMessage(),
									"Ошибка", JOptionPane.ERROR_MESSAGE);
							log.writeOp(bbb.getMessage());
						}
						// Reloads after both success and failure, which also clears the selection
						// and the cached details.
						refresh();
					}
				}
			};
		});
		jBDel.addKeyListener(klExit);
		// The delete button is shown only when frmLogoIn.Type is 0.
		if (frmLogoIn.Type != 0) {
			jBDel.setVisible(false);
		}

		jBNew.setMargin(new Insets(1, 1, 1, 1));
		jBNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// Prefills the next free number from getmaxnum and clears the text fields. The
				// status combo keeps whatever index it last had.
				jTFIndex.setText(String.valueOf(getmaxnum()));
				jTFName.setText("");
				jTFBank.setText("");
				jTFAddress.setText("");
				jTFAddress_real.setText("");
				jTFextra.setText("");
				jTFphone.setText("");
				jTFTIN.setText("");
				jTFContract.setText("");
				jText.setText("Создать новую карточку?");
				// Repeats while the user answers Yes (0). A missing name or number, or an SQL
				// error, shows a message and reopens the same panel with the typed values kept. A
				// successful insert returns from the handler, and No or closing ends the loop.
				while (JOptionPane.showConfirmDialog(null, jPAll, "Создание карточки поставщика",
						JOptionPane.YES_NO_OPTION) == 0) {
					if (jTFName.getText().length() == 0)
						JOptionPane.showMessageDialog(null, "Не введено наименование.",
								"Ошибка", JOptionPane.ERROR_MESSAGE);
					else {
						if (jTFIndex.getText().length() == 0)
							JOptionPane.showMessageDialog(null, "Не введен номер.",
									"Ошибка", JOptionPane.ERROR_MESSAGE);
						else
						try {
							// Text fields go through escapeSql, so a name such as A'B is sent as
							// A''B. The status is the combo index, 0 or 1.
							conn
							.ExecAsk("SELECT * FROM gf_do_sup_add('"
									+ jTFIndex.getText() + "','" + escapeSql(jTFName.getText())+"','" + escapeSql(jTFTIN.getText())
									+"','" +escapeSql(jTFBank.getText()) + "','" + escapeSql(jTFAddress.getText())+"','" +escapeSql(jTFAddress_real.getText()) + "','" + escapeSql(jTFphone.getText())
									+"','" +escapeSql(jTFextra.getText()) + "','" + escapeSql(jTFContract.getText()) 
									+"','" +jCBEnable.getSelectedIndex() + "','0')");
				String warn = conn.getWarninig();
				if (warn.length() == 0)
					warn = "Карточка успешно создана.";
				JOptionPane.showMessageDialog(null, warn, "", -1);
				// The number field is cleared after a successful write so the next dialog starts
				// from getmaxnum or the cached record.
				jTFIndex.setText("");
				refresh();
						return;
			} catch (SQLException bbb) {
				JOptionPane.showMessageDialog(null, bbb.getMessage(),
						"Ошибка", JOptionPane.ERROR_MESSAGE);
				log.writeOp(bbb.getMessage());
			}
					}
				}
			}
		});
		jBNew.addKeyListener(klExit);

		jBEdit.setMargin(new Insets(1, 1, 1, 1));
		jBEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				if (jTable.getSelectedRow() < 0)
					JOptionPane.showMessageDialog(null, "Не выбран поставщик из списка.",
							"Ошибка", JOptionPane.ERROR_MESSAGE);
				else {
				// Fills the fields from the list_* cache that refresh_info loaded for the current
				// selection.
				jTFIndex.setText(String.valueOf(list_num));
				jTFName.setText(list_name);
				jTFTIN.setText(list_tin);
				jTFBank.setText(list_bank);
				jTFAddress.setText(list_address);
				jTFAddress_real.setText(list_address_real);
				jTFphone.setText(list_phone);
				jTFextra.setText(list_extra);
				jTFContract.setText(list_contract);
				jCBEnable.setSelectedIndex(list_uses);
				jText.setText("Сохранить изменения?");
				while (JOptionPane.showConfirmDialog(null, jPAll, "Изменение карточки поставщика",
						JOptionPane.YES_NO_OPTION) == 0) {
					if (jTFName.getText().length() == 0)
						JOptionPane.showMessageDialog(null, "Не введено наименование.", 
								"Ошибка", JOptionPane.ERROR_MESSAGE);
					else {
						if (jTFIndex.getText().length() == 0)
							JOptionPane.showMessageDialog(null, "Не введен номер.",
									"Ошибка", JOptionPane.ERROR_MESSAGE);
						else
			    	try {
						// The first argument is the number currently stored in the table row. The
						// second is the possibly edited number from jTFIndex, so the supplier
						// number itself can be changed.
						conn
								.ExecAsk("SELECT * FROM gf_do_sup_change('"
										+ model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),
																0).toString() + "',"
										+ jTFIndex.getText() + ", '"
										+ escapeSql(jTFName.getText()) +"', '"+escapeSql(jTFTIN.getText()) +"', '"
										+ escapeSql(jTFBank.getText()) +"', '"
										+ escapeSql(jTFAddress.getText()) +"', '"
										+ escapeSql(jTFAddress_real.getText()) +"', '"
										+ escapeSql(jTFphone.getText()) +"', '"						
										+ escapeSql(jTFextra.getText()) +"', '"
										+ escapeSql(jTFContract.getText()) +"', '"
										+ jCBEnable.getSelectedIndex() 
										+ "','0')");						
						String warn = conn.getWarninig();						
			    	if (warn.length() == 0)
						warn = "Карточка успешно изменена.";
				    JOptionPane.showMessageDialog(null, warn, "",
						 -1);
					jTFIndex.setText("");
					refresh();
					return;
			    } catch (SQLException bbb) {
							JOptionPane.showMessageDialog(null, bbb.getMessage(),
									"Ошибка", JOptionPane.ERROR_MESSAGE);
							log.writeOp(bbb.getMessage());
				    	    }
					}
				}
			};
		}} );
		jBEdit.addKeyListener(klExit);

		jTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent ev) {
						// Skips intermediate events while the selection is still adjusting, and
						// skips an empty selection, which refresh produces when it clears the
						// table.
						if ((!ev.getValueIsAdjusting())
								&& (jTable.getSelectedRow() > -1))
							refresh_info();
					}

				});
		jTable.addKeyListener(klExit);

		// Applies one of the two width sets per column. The arrays must have at least as many
		// entries as the table has columns.
		for (int i = 0; i < jTable.getColumnCount(); i++) {
			column = jTable.getColumnModel().getColumn(i);
			if (frmLogoInLocal.localConf.tablemax) {
				if (iLenColumn1[i] != 0)
					column.setPreferredWidth(iLenColumn1[i]);
				else {
					column.setMaxWidth(0);
					column.setMinWidth(0);
					column.setPreferredWidth(0);
				}
			} else if (iLenColumn2[i] != 0)
				column.setPreferredWidth(iLenColumn2[i]);
			else {
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}
		jPInsert.add(jLIndex);
		jPInsert.add(jTFIndex);
		jPInsert.add(jLName);
		jPInsert.add(jTFName);
		jPInsert.add(jLTIN);
		jPInsert.add(jTFTIN);
		jPInsert.add(jLBank);
		jPInsert.add(jTFBank);
		jPInsert.add(jLAddress);
		jPInsert.add(jTFAddress);
		jPInsert.add(jLAddress_real);
		jPInsert.add(jTFAddress_real);		
		jPInsert.add(jLphone);
		jPInsert.add(jTFphone);
		jPInsert.add(jLextra);
		jPInsert.add(jTFextra);
		jPInsert.add(jLContract);
		jPInsert.add(jTFContract);
		jPInsert.add(jLIEnable);
		jPInsert.add(jCBEnable);
		// Disabled so the text cannot be edited. The disabled text colour is set to black so it
		// stays readable on the grey background.
		JTOut.setEnabled(false);
		JTOut.setDisabledTextColor(Color.BLACK);
		JTOut.setBackground(new Color(231, 231, 231));
		JTOut.addKeyListener(klExit);
		jInputT = new JScrollPane(JTOut);
		jInputT.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		jInputT.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		// The initial sort is ascending by supplier number, although the query orders by title.
		// Because of this, every lookup converts view indexes.
		jTable.setAutoCreateRowSorter(true);
		jTable.getRowSorter().toggleSortOrder(0);
		jTable.setRowSelectionAllowed(true);
		// With single selection, getSelectedRows in setAZS returns at most one row.
		jTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);

		jText.setPreferredSize(new Dimension(0, 24));
		jText.setHorizontalAlignment(SwingConstants.CENTER);
		jText.setVerticalAlignment(SwingConstants.CENTER);
		jPAll.add(jText, BorderLayout.SOUTH);
		jPAll.add(jPInsert, BorderLayout.CENTER);

		maddinfo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {	
		    	// Opens the extra-information window for the selected supplier number. The list
		    	// reloads once that call returns.
		    	new frmSupplierInputConf(frmLogoInLocal, ww, model
						.getValueAt(
								jTable.getRowSorter().convertRowIndexToModel(
										jTable.getSelectedRow()), 0).toString());
		    	refresh();
			}
		});
		jpopup.add(maddinfo);
		
		mspec.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// Passes the selected supplier's number and name from model columns 0 and 1.
				new frmSupplierSpecification(model.getValueAt(jTable.getRowSorter()
						.convertRowIndexToModel(jTable.getSelectedRow()),
						0).toString(), model.getValueAt(jTable.getRowSorter()
								.convertRowIndexToModel(jTable.getSelectedRow()),
								1).toString(),frmLogoInLocal,ww);
			}
		});
		jpopup.add(mspec);
		
		mprint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
		    	try {
					jTable.print();
				} catch (PrinterException e) {
					e.printStackTrace();
				}
			}
		});
		jpopup.add(mprint);

		m1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// Both views receive sqlprint, which reflects the search text and filter of the
				// latest refresh.
				new myBrowser(frmLogoIn, "local/dict/supplier","sql="+sqlprint,true);
			}
		});
		jpopup.add(m1);
		m2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				new myBrowser(frmLogoIn, "local/dict/supplier/excel.cgi?sql="+sqlprint);
			}
		});
		jpopup.add(m2);		
		
		// Shop access items are added only when frmLogoIn.Type is 2.
		if (frmLogoIn.Type == 2) {
			jpopup.addSeparator();
			msetazs.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					setAZS(model.getValueAt(jTable.getRowSorter()
							.convertRowIndexToModel(jTable.getSelectedRow()),
							0).toString(), frmLogoIn);
				}
			});
			jpopup.add(msetazs);
			
			mgetazs.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					showAZS(model.getValueAt(jTable.getRowSorter()
							.convertRowIndexToModel(jTable.getSelectedRow()),
							0).toString());
				}
			});
			jpopup.add(mgetazs);
		}
		jTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				// Reacts to a press (event id 501 is MOUSE_PRESSED) of any button except the left
				// one. The row is found by integer division, e.g. y=47 with a row height of 16
				// gives row 2. That row is selected first, so the popup actions act on the clicked
				// row.
				if (!(me.getButton() == 1) && me.getID() == 501) {
					int index = Math.round(me.getY() / jTable.getRowHeight());
					jTable.setRowSelectionInterval(index, index);
					if (jTable.getSelectedRowCount() > 0) {
						// The show-shops item is enabled only when exactly one row is selected.
						mgetazs.setEnabled(jTable.getSelectedRowCount() == 1);
						jpopup.show(jTable, me.getX(), me.getY());
					}
				}
			}
		});

		// The three action buttons sit in row 8, in columns 4 to 6.
		ww.add(jBNew, new CellConstraints(4, 8, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		ww.add(jBEdit, new CellConstraints(5, 8, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		
		ww.add(jBDel, new CellConstraints(6, 8, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		// The detail area spans columns 2 to 6 of row 6.
		ww.add(jInputT, new CellConstraints(2, 6, 5, 1, CellConstraints.FILL,
				CellConstraints.FILL));

		// Item order defines the status index: 0 inactive, 1 active. Index 1 is the default for
		// new cards.
		jCBEnable.addItem("Не активный");
		jCBEnable.addItem("Активный");

		jCBEnable.setSelectedIndex(1);
		JScroll = new JScrollPane(jTable);

		ww.add(JScroll, new CellConstraints(2, 2, 5, 1, CellConstraints.FILL,
				CellConstraints.FILL));

		lblFind.addKeyListener(klExit);
		ww.add(lblFind, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));

		tfFind.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent ev) {
			}

			public void keyReleased(KeyEvent ev) {
			}

			// Escape on an empty search field closes the window. With text, Escape clears it and
			// reloads the full list, and Enter reloads with the typed text.
			public void keyPressed(KeyEvent ev) {
				int kk = ev.getKeyCode();
				if (kk == KeyEvent.VK_ESCAPE) {
					if (tfFind.getText().equals(""))
						ww.dispose();
					else {
						tfFind.setText("");
						refresh();
					}
				}
				if (kk == KeyEvent.VK_ENTER)
					refresh();
			}
		});
		ww.add(tfFind, new CellConstraints(3, 4, 3, 1, CellConstraints.FILL,
				CellConstraints.FILL));

		btFind.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				refresh();
			}
		});
		btFind.addKeyListener(klExit);
		ww.add(btFind, new CellConstraints(6, 4, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		
		// Element 6 of bMakeChange gates all editing controls, including the set-shops item.
		jBNew.setEnabled(frmLogoIn.localConf.bMakeChange[6]);
		jBEdit.setEnabled(frmLogoIn.localConf.bMakeChange[6]);
		jBDel.setEnabled(frmLogoIn.localConf.bMakeChange[6]);
		msetazs.setEnabled(frmLogoIn.localConf.bMakeChange[6]);
		
		directionGroup.add(fileMenu311);
		directionGroup.add(fileMenu312);
		directionGroup.add(fileMenu313);
		directionGroup.add(fileMenu314);
		directionGroup.add(fileMenu315);
		
		// Starts on the unfiltered item, matching the empty filter and curpos 1.
		fileMenu311.setSelected(true);

		fileMenu3.add(fileMenu311);
		fileMenu3.add(fileMenu312);
		fileMenu3.add(fileMenu313);
		// The per-shop filter exists only for Type 2. The per-group filter also needs bConf[79] to
		// be "2", the same condition setAZS uses to offer group selection.
		if (frmLogoIn.Type == 2) {
			fileMenu3.add(fileMenu314);
			if (frmLogoIn.localConf.bConf[79].equals("2")) {
				fileMenu3.add(fileMenu315);
			}
		}

		menuBar.add(fileMenu3);
		
		// All five items share one listener, so radiofn decides the filter from which item is
		// selected.
		fileMenu311.addActionListener(al);
		fileMenu312.addActionListener(al);
		fileMenu313.addActionListener(al);
		fileMenu314.addActionListener(al);
		fileMenu315.addActionListener(al);
		
		fileMenu411.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// Empty number and name open the specification window for all suppliers.
				new frmSupplierSpecification("", "",frmLogoInLocal,ww);
			}
		});
		fileMenu4.add(fileMenu411);
		menuBar.add(fileMenu4);

		if (isFrame) {
			frm.setJMenuBar(menuBar);
		} else {
			dlg.setJMenuBar(menuBar);
		}

		// The list is loaded before showing the window. For the modal dialog, setVisible blocks
		// until it is closed.
		refresh();
		ww.setVisible(true);

	}	
	
	/*
	 * Экранирование апострофов для строкового литерала SQL
	 */
	private static String escapeSql(String s) {
		// Doubles every apostrophe so the text stays inside a single-quoted SQL literal, e.g. it's
		// becomes it''s.
		return s.replace("'", "''");
	}
	
	/**
	 * Reloads the table from the database using the search text and filter, rebuilds sqlprint, and
	 * resets the detail area and the cache.
	 */
	private void refresh() {
		String res = "";
		// The selection is cleared before rows are removed, so the selection listener does not run
		// refresh_info on rows being deleted.
		jTable.clearSelection();
		while (model.getRowCount() > 0) {
			model.removeRow(0);
		}
		try {
			ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// CTE A keeps, per supplier, only the newest history row with typ below 10: DISTINCT
			// ON with timeop DESC keeps the first, newest row. The left join leaves suppliers
			// without history with '-' as user and an empty time.
			rs = conn
					.QueryAsk("WITH A AS (SELECT DISTINCT ON (id_supplier) id_supplier, TO_CHAR(timeop,'YYYY-MM-DD HH24:MI') as t, username "+
                                 " FROM gd_supplier_history "+
                                 " WHERE typ<10 "+
                                 " ORDER BY id_supplier, timeop DESC)"+
							        	   "SELECT id_o, title_o, tin_o, Gln_o, ownname_o, branch_o, contract_o||' от '||contract_date_o , showing_o, COALESCE(username,'-'), COALESCE(t,'') "+
							        	   "  FROM gf_get_sup_list('"+escapeSql(tfFind.getText())+"') as t "+
                                   " LEFT JOIN A ON id_o=A.id_supplier "+
						        		   " WHERE 1=1 "+filter+
							        	   " ORDER BY title_o");
			// The same supplier list without the history join, URL-encoded for the web and Excel
			// views.
			String qq = "gf_get_sup_list('"+escapeSql(tfFind.getText())+"') as t "+
         	   " WHERE 1=1 "+filter+
	           " ORDER BY title_o";
			
			try {
				sqlprint = URLEncoder.encode(qq,"utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			while (rs.next()) {
				// Result columns 10 (time) and 9 (user) are placed at model indexes 8 and 9 to
				// match the header order. The boolean in column 8 is turned into the status text.
				model.addRow(new Object[] { rs.getLong(1), rs.getString(2),
						rs.getString(3), rs.getString(4), rs.getString(5),
						rs.getString(6), rs.getString(7),
						(rs.getBoolean(8) ? "Активный" : "Не активный"),
						rs.getString(10), rs.getString(9) });
				res = res + rs.getString(1) + " " + rs.getString(2) + "\n";
			}

		} catch (SQLException ex) {
			// On a query error the table stays empty and only the log records the message. The
			// finally block restores the cursor in both cases.
			log.writeErr(ex.getMessage());
		} finally {
			ww.setCursor(Cursor.getDefaultCursor());
		}
		ep.setText(res);
		model.newRowsAdded(new TableModelEvent(model));
		JTOut.setText(" ");
		// Forgets the cached supplier so the next selection reloads details even for the same
		// number.
		list_num = -1;
	}
	
	/**
	 * Proposes the next supplier number as the largest existing number plus one, e.g. 57 gives 58.
	 * COALESCE makes it 1 when the list is empty, and a query error also leaves 1.
	 */
	private long getmaxnum() {
		long res=1;
		try {
	    rs = conn.QueryAsk("SELECT COALESCE(max(id_o),0)+1 FROM gf_get_sup_list('')");
	    while (rs.next()) {    
			res=rs.getLong(1);
		}     
	    } catch (SQLException ex) {
	    	log.writeErr(ex.getMessage());
	    }	
		return res;
	}
	
	/**
	 * Loads the selected supplier's full card into the list_* cache and writes it to JTOut,
	 * followed by optional transfer status lists.
	 */
	private void refresh_info() {
		boolean flag = true;
		long iid = -1;
		// Skips all queries when the selected row's number, converted by func.StrToInt, equals the
		// cached list_num, so reselecting the same supplier costs nothing.
		if (list_num != func.StrToInt(
				model.getValueAt(
						jTable.getRowSorter().convertRowIndexToModel(
								jTable.getSelectedRow()), 0).toString())) {
			try {
				rs = conn
						.QueryAsk("SELECT t.*, gd_supplier.num_modification "+
								" FROM gf_get_sup_list('') as t, gd_supplier "+
								" WHERE id_o="
								+ model.getValueAt(
										jTable.getRowSorter().convertRowIndexToModel(
												jTable.getSelectedRow()), 0).toString()+ 
												" AND t.id_o=gd_supplier.id");
				// Fields are read by position from the gf_get_sup_list columns. iid is read from
				// column 15 and used below as the modification threshold; it stays -1 if no row
				// matched.
				if (rs.next()) {
					list_num = rs.getLong(1);
					list_name = rs.getString(2);
					list_tin = rs.getString(5);
					list_bank = rs.getString(8);
					list_address = rs.getString(6);
					list_address_real = rs.getString(7);
					list_phone = rs.getString(3);
					list_extra = rs.getString(9);
					list_contract = rs.getString(10);
					list_uses = rs.getBoolean(4) ? 1 : 0;
					iid=rs.getLong(15);
					JTOut.setText("Наименование: " + list_name + "  "
							+ list_tin +  "\nАдрес: " + list_address
							+  "\nТелефон: " + list_phone +  "\nБанк: "
							+ list_bank +  "\nДополнительно: " + list_extra +"\n");
				}
				// Lists non-deleted shops of type 2 whose transferred modification number is below
				// iid, or missing, which counts as 0. flag makes the heading appear only once and
				// only if at least one row exists.
				if (frmLogoInLocal.localConf.bHaveSubAZS) {
			    rs = conn.QueryAsk("SELECT sd_ident.id, sd_ident.doc_num, sd_ident.title "+
			    		           " FROM sd_ident LEFT JOIN uremote.sd_transfer_code as t "+
			    		           "   ON sd_ident.id=t.id_shop WHERE id_shop_type=2 AND deleted=false AND COALESCE(t.num_modification,0) < "+iid+
			    		           " ORDER BY sd_ident.title, sd_ident.doc_num");
			    while (rs.next()) {
			    	if (flag) {
			    		JTOut.setText(JTOut.getText()+"\nПоследнее изменение не передано:\n");
			    		flag=false;
			    	}
			    	JTOut.setText(JTOut.getText()+rs.getString(3)+" "+rs.getString(2)+"(id:"+rs.getString(1)+")\n");
			    }
				}
				if (frmLogoInLocal.localConf.bHaveAutoOrder) {
					flag=true;
				    // A is non-deleted type 9 shops without a typ 15 setting other than '0'. B is
				    // each such shop's earliest transfer time with a modification number at or
				    // above iid. Shops with no such transfer show the 'Не передано' text.
				    rs = conn.QueryAsk("WITH A AS (SELECT id, title FROM sd_ident"+
			                                  " LEFT JOIN uremote.sd_remote_conf as f ON sd_ident.id=f.id_shop AND f.typ=15"+
			                                  " WHERE id_shop_type=9 AND deleted=false AND COALESCE(f.tvalue,'0')='0'), "+
			                             "    B AS (SELECT DISTINCT ON (A.id) A.id, TO_CHAR(timeop,'YYYY-MM-DD HH24:MI') as t "+
			                             "            FROM A, uremote.sj_transfer_code as t "+
			                             "           WHERE A.id=t.id_shop AND num_modification>="+iid+" "+
			                             "           ORDER BY A.id, t.timeop)"+
			                             " SELECT A.title, COALESCE(B.t, 'Не передано' ) "+
			                             " FROM A LEFT JOIN B ON A.id=B.id");
				    while (rs.next()) {
				    	if (flag) {
				    		JTOut.setText(JTOut.getText()+"\nВыгрузка в систему автозаказа:\n");
				    		flag=false;
				    	}
				    	JTOut.setText(JTOut.getText()+rs.getString(1)+" "+rs.getString(2)+"\n");
				    }
					}				
			    // Moves the caret to the start so the area shows the top after all the appending.
			    JTOut.setCaretPosition(0);
			} catch (SQLException ex) {
				log.writeErr(ex.getMessage());
			}
		}
	}
	/**
	 * Shows an HTML list of the groups and shops that have access to supplier sss, in a
	 * fixed-layout modal dialog.
	 */
	private void showAZS(String sss) {
		JDialog dlgparamshow = new JDialog(ww, "Список АЗС поставщика", Dialog.ModalityType.DOCUMENT_MODAL);
		dlgparamshow.setLayout(null);
	    dlgparamshow.setSize(new Dimension(600, 500));
	    dlgparamshow.setResizable(false);
	    
	    dlgparamshow.setLocation(ww.getX()+ww.getWidth()/2 - dlgparamshow.getWidth()/2, ww.getY()+ww.getHeight()/2 - dlgparamshow.getHeight()/2);
	    JLabel text1 = new JLabel();
	    text1.setVerticalAlignment(SwingConstants.TOP);
	    JScrollPane scroll1 = new JScrollPane(text1);
	    scroll1.setBounds(new Rectangle(10,10,580,430));
	    scroll1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	    scroll1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);	    
	    JButton btexit1 = new JButton("Закрыть");
	    btexit1.setBounds(new Rectangle(490,447,100,20));
	    btexit1.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent ev) { 
					dlgparamshow.dispose();
					}});
	    dlgparamshow.add(btexit1);
	    // This text stays only when neither query returns a row. The first heading replaces it
	    // with a bare "<html>".
	    text1.setText(text1.getText()+"<html>Доступно всем АЗС.</html>");
			boolean bb = true;
			// Stays 1 until the first section heading is written, so the "<html>" reset happens
			// only once across both sections.
			char fff = 1;
			try {	
			// First section: access rows tied to a shop group, where id_shop is -1 and id_matrix
			// is set.
			rs = conn.QueryAsk("SELECT t0.title FROM sd_group_ident AS t0, gd_supplier_access as t1 "+
                  "WHERE t1.id_supplier="+sss+" AND t1.id_shop=(-1) AND t1.id_matrix!=(-1) AND t0.id=t1.id_matrix "+
                  "ORDER BY t0.id");
			while (rs.next()) {
				if (bb) {
					if (fff==1)
				    	text1.setText("<html>");
					text1.setText(text1.getText()+"<div>Для группы АЗС: </div><br/>");
					text1.setText(text1.getText()+"<table>");
					fff=0;
				}
				bb = false;
				text1.setText(text1.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");
			}
			if (!bb)
				text1.setText(text1.getText()+"</table><br/><br/>");
			bb = true;
			// Second section: access rows tied to a single shop, where id_matrix is -1.
			rs = conn.QueryAsk("SELECT t0.title||' '||t0.doc_num FROM sd_ident AS t0, gd_supplier_access as t1 "+
                  "WHERE t1.id_supplier="+sss+" AND t1.id_shop!=(-1) AND t1.id_matrix=(-1) AND t0.id=t1.id_shop "+
                  "ORDER BY t0.id");
			while (rs.next()) {
				if (bb) {
					if (fff==1)
				    	text1.setText("<html>");
					text1.setText(text1.getText()+"<div>Для АЗС: </div><br/>");
					text1.setText(text1.getText()+"<table>");
					fff=0;
				}
				bb = false;
				text1.setText(text1.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");					
			}
			if (!bb)
				text1.setText(text1.getText()+"</table><br/><br/>");

			} catch (SQLException bbb) {
				// On an SQL error the dialog still opens with whatever text was built so far.
				log.writeErr(bbb.getMessage());
			}	
			text1.setText(text1.getText()+"</html>");
		dlgparamshow.add(scroll1);
			dlgparamshow.setVisible(true);		
		}
	
	/**
	 * Grants or revokes access to supplier sss for chosen shops or shop groups. Up to three
	 * dialogs run in turn: target type, the shop or group picker, then grant or revoke.
	 */
	void setAZS(String sss, frmLogo sl) {
	imasArray = "";
	ishopArray = "";
		String outsh = "";
		// When bConf[79] is "2" the user first chooses between shops and groups. Otherwise the
		// shop picker opens directly.
		if (sl.localConf.bConf[79].equals("2")) {
		    ButtonGroup directionGroup = new ButtonGroup();
		    JRadioButton meDPChooseShop = new JRadioButton("Выбранные АЗС");
			JRadioButton meDPChooseGroup = new JRadioButton("Выбранные группы АЗС");
		    directionGroup.add(meDPChooseShop);
		    directionGroup.add(meDPChooseGroup);
		    JPanel ppp = new JPanel();
		    ppp.setLayout(new GridLayout(2, 1));
		    ppp.add(meDPChooseShop);
		    ppp.add(meDPChooseGroup);
		    meDPChooseShop.setSelected(true);
			if (JOptionPane.showConfirmDialog(null,ppp, 
					"Изменение АЗС поставщика",JOptionPane.YES_NO_OPTION) == 0) {
				if (meDPChooseShop.isSelected()) {
					frmShopNum sn = new frmShopNum(sl, ww, false, false);
					ishopArray = sn.Show(2);
					// A null result from the picker means it was cancelled, so nothing is sent.
					if (ishopArray == null)
					return;
			        outsh=sn.getNameList();
			    }
				if (meDPChooseGroup.isSelected()) {
					frmShopNum sn = new frmShopNum(sl, ww, true, false);
					imasArray = sn.ShowGroup2(2);
					if (imasArray == null)
						return;
			        outsh=sn.getNameList();
					}

			}
			else
				return;
		}
        else {
			frmShopNum sn = new frmShopNum(sl, ww, false, false);
			ishopArray = sn.Show(2);
			if (ishopArray == null)
			return;
	        outsh=sn.getNameList();
		}
		    // This local ButtonGroup and the radio buttons shadow the fields of the same name and
		    // are used only for the grant/revoke choice.
		    ButtonGroup directionGroup = new ButtonGroup();
		    JRadioButton meDPChooseShop = new JRadioButton("Дать доступ");
			JRadioButton meDPChooseGroup = new JRadioButton("Отменить доступ");
		    directionGroup.add(meDPChooseShop);
		    directionGroup.add(meDPChooseGroup);
		    JPanel ppp = new JPanel();
		    ppp.setLayout(new GridLayout(2, 1));
		    ppp.add(meDPChooseShop);
		    ppp.add(meDPChooseGroup);
		    meDPChooseShop.setSelected(true);
			if (JOptionPane.showConfirmDialog(null,ppp, 
					"Изменение АЗС поставщика " + outsh,JOptionPane.YES_NO_OPTION) == 0) {
				// "1" grants and "0" revokes. The default "1" covers the case where neither button
				// reports selected.
				String giveaccess = "1";
				if (meDPChooseShop.isSelected())
					giveaccess = "1";
				if (meDPChooseGroup.isSelected())
					giveaccess = "0";					
			// Exactly one of the two lists was filled. The other becomes the SQL literal null so
			// the stored function receives NULL for it.
			if (imasArray.length()==0) imasArray = "null";
			if (ishopArray.length()==0) ishopArray = "null";
			int[] ll = jTable.getSelectedRows();
			int iii = ll.length;
			String res = "";
			// Walks the selected rows from last to first. The first SQL error shows its message
			// and returns without refreshing, while on success res holds the warning from the last
			// call.
			while (iii>0)
				try {
				iii--;
				conn.ExecAsk("SELECT * FROM gf_do_sup_access_change('"+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(ll[iii]), 0).toString()+"', '"+giveaccess+"' ,"+ishopArray+","+imasArray+",'0')");
				res = conn.getWarninig();
				} catch (SQLException aaa) {
  				    JOptionPane.showMessageDialog(null, aaa.getMessage(), "", -1);
			        log.writeOp(aaa.getMessage());
			        return;
				}
			if (res.length()==0)
				res = "Данные сохранены.";
			JOptionPane.showMessageDialog(null, res, "", -1);
			refresh();
	     	}
	}
	/*
	 * Изменение настройки фильтра
	 */
	private void radiofn() {
		if (fileMenu311.isSelected()) {
			filter ="";
			fileMenu314.setText("Активные для АЗС");
			fileMenu315.setText("Активные для группы АЗС");
			fileMenu3.setText("Фильтр (Выбрано: Все поставщики)");
			curpos = 1;
		} else if (fileMenu312.isSelected()) {
			filter =" AND showing_o=true ";
			fileMenu314.setText("Активные для АЗС");
			fileMenu315.setText("Активные для группы АЗС");
			fileMenu3.setText("Фильтр (Выбрано: Все активные поставщики)");
			curpos = 2;
		} else if (fileMenu313.isSelected()) {
			filter =" AND showing_o=false ";
			fileMenu314.setText("Активные для АЗС");
			fileMenu315.setText("Активные для группы АЗС");
			fileMenu3.setText("Фильтр (Выбрано: Все не активные поставщики)");
			curpos = 3;
		} else if (fileMenu314.isSelected()) {
			// The user picks one shop. ShowOne returning -1 means cancelled.
			int newid = 0;
			String newname = "";
			frmShopNum smaga = new frmShopNum(frmLogoInLocal, ww, false, false);
			newid = smaga.ShowOne(2);
			// On cancel the previous item is reselected from curpos and nothing reloads. curpos 4
			// needs no restore because the clicked item is already selected.
			if (newid==-1) {
        		if (curpos==1)
        			fileMenu311.setSelected(true);
        		if (curpos==2)
        			fileMenu312.setSelected(true);
        		if (curpos==3)
        			fileMenu313.setSelected(true);
        		if (curpos==5)
        			fileMenu315.setSelected(true);
        		return;
			} else {
				newname = smaga.getName();
			// Active suppliers that have no access rows at all, or have access through a group
			// containing the chosen shop, or have direct access for that shop.
			filter =" AND showing_o = true "+
					" AND (id_o NOT IN (SELECT DISTINCT id_supplier FROM gd_supplier_access) OR "+
                    "   id_o IN (SELECT DISTINCT id_supplier FROM gd_supplier_access, sd_group_ident_list WHERE sd_group_ident_list.id_group_ident=gd_supplier_access.id_matrix AND sd_group_ident_list.id_shop="+newid+") OR "+
                    "   id_o IN (SELECT DISTINCT id_supplier FROM gd_supplier_access WHERE id_shop="+newid+")) ";
			}
			curpos = 4;
			fileMenu3.setText("Фильтр (Выбрано: Активные для АЗС "+newname+")");
			fileMenu314.setText("Активные для АЗС("+newname+")");
			fileMenu315.setText("Активные для группы АЗС");
		} else if (fileMenu315.isSelected()) {
			int newid = 0;
			String newname = "";
			frmShopNum smaga = new frmShopNum(frmLogoInLocal, ww, true, false);
			newid = smaga.ShowOne(2);
			// Same cancel handling as the shop branch. curpos 5 needs no restore because this item
			// is already selected.
			if (newid==-1) {
        		if (curpos==1)
        			fileMenu311.setSelected(true);
        		if (curpos==2)
        			fileMenu312.setSelected(true);
        		if (curpos==3)
        			fileMenu313.setSelected(true);
        		if (curpos==4)
        			fileMenu314.setSelected(true);
        		return;
			} else {
			newname = smaga.getName();	
			// Active suppliers with no access rows at all, or with an access row for the chosen
			// group.
			filter =" AND showing_o = true "+
			        " AND (id_o NOT IN (SELECT DISTINCT id_supplier FROM gd_supplier_access) OR "+
			        "   id_o IN (SELECT DISTINCT id_supplier FROM gd_supplier_access WHERE id_matrix="+newid+")) ";
			}
			curpos = 5;
			fileMenu3.setText("Фильтр (Выбрано: Активные для группы АЗС "+newname+")");
			fileMenu314.setText("Активные для АЗС");
			fileMenu315.setText("Активные для группы АЗС("+newname+")");
		}
		refresh();
	}
	
	/**
	 * Shared by all five filter items.
	 */
	ActionListener al = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			radiofn();	
		}

	};
/**
 * Escape closes the window. It is attached to most components so it works wherever focus is, while
 * tfFind uses its own Escape handling instead.
 */
KeyListener klExit = new KeyListener() {
	public void keyPressed(KeyEvent ev) {
		if (ev.getKeyCode()==KeyEvent.VK_ESCAPE)
			ww.dispose();
	}
	public void keyReleased(KeyEvent ev) {}
	public void keyTyped(KeyEvent ev) {}
};

}

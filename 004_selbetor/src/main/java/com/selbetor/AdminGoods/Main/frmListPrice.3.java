package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.extcomp.MenuScroller;
import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.myBrowser;
import com.selbetor.AdminGoods.mycomp.myJFind;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.AdminGoods.mycomp.myJTimer;
import com.selbetor.AdminGoods.mycomp.myJTreeGroup;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.ResultSet;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreeNode;

/**
 *
 * Форма цен товара.
 *
 */
public class frmListPrice extends JFrame
{
	/**
	 * Устанавливает наценку для выбранной группы.
	 *
	 */
	private JMenuItem msetgroupextra = new JMenuItem("Установка наценки");
	/**
	 * Сбрасывает наценку для выбранной группы.
	 *
	 */
	private JMenuItem msetgroupextrac = new JMenuItem("Сброс наценки");
	/**
	 * Содержит пункты контекстного меню (эти пункты вызываюся для дерева групп).
	 *
	 */
	private JPopupMenu jpopmenu3 = new JPopupMenu();
	/**
	 * При помощи этого пункта меню выводится протокол отправленных цен.
	 *
	 */
	private JMenuItem mshowtime = new JMenuItem("Протокол отправленных цен");
	/**
	 * При помощи этого пункта меню выводится протокол изменения цен.
	 *
	 */
	private JMenuItem mshowreprice = new JMenuItem("Протокол изменения цен");
	/**
	 * Содержит пункты контекстного меню (эти пункты вызываюся для таблиц Table1, Table2 и Table3).
	 *
	 */
	private JPopupMenu jpopmenu2 = new JPopupMenu();
	/**
	 * Содержит пункты контекстного меню (эти пункты вызываюся для таблицы Table).
	 *
	 */
	private JPopupMenu jpopmenu = new JPopupMenu();
	/**
	 * Установить закупочную цену для какого-то товара
	 *
	 */
	private JMenuItem msetpurcprice = new JMenuItem("Установить цену закупки");
	/**
	 * Удалить установленную закупочную цену для какого-то товара
	 *
	 */
	private JMenuItem msetpurcpricec = new JMenuItem("Сброс цены закупки");
	/**
	 * Установить закупочную цену с НДС для какого-то товара
	 *
	 */
	private JMenuItem msetpurcpricetax = new JMenuItem("Установить цену закупки c НДС");
	/**
	 * Удалить установленную закупочную цену с НДС для какого-то товара
	 *
	 */
	private JMenuItem msetpurcpricetaxc = new JMenuItem("Сброс цены закупки с НДС");
	/**
	 * Установить наценку для товара.
	 *
	 */
	private JMenuItem msetextra = new JMenuItem("Установить наценку");
	/**
	 * Сбросить наценку для товара.
	 *
	 */
	private JMenuItem msetextrac = new JMenuItem("Сброс наценки");
	/**
	 * Установить цены продажи с датой активизации.
	 *
	 */
	private JMenuItem msetsellprice2 = new JMenuItem("Установить цены продажи");
	/**
	 * Изменить цены продажи для конкретного товара
	 *
	 */
	private JMenuItem msetchangesellprice = new JMenuItem("Изменить цены продажи");
	/**
	 * Сбросить цену продажи для товара.
	 *
	 */
	private JMenuItem msetsellpricec = new JMenuItem("Сброс цены продажи");
	/**
	 * Изменить текущую цену продажи для товара.
	 *
	 */
	private JMenuItem msetsellnowprice = new JMenuItem("Изменение текущей цены продажи ");
	/**
	 * Заблокировать приход товара.
	 *
	 */
	private JMenuItem msetblock1 = new JMenuItem("Блокировка прихода товара");
	/**
	 * Заблокировать все операции товара.
	 *
	 */
	private JMenuItem msetblock2 = new JMenuItem("Блокировка всех операций товара");
	/**
	 * Сбросить блокировку товара.
	 *
	 */
	private JMenuItem msetblockc = new JMenuItem("Сброс блокировки");
	/**
	 * Соединение с базой данных.
	 *
	 */
	private ConnectDB conn;
	/**
	 * Является указателем на объект ResultSet, который заполняется при помощи conn.
	 *
	 */
	private ResultSet rs = null;
	/**
	 * Журнал, в который записываются ошибки выполнения запросов.
	 *
	 */
	public LogWriter log;
	/**
	 * Это ID-шник пользователя, под которого выполнен вход.
	 *
	 */
	private int iuser = -1;
	/**
	 * Признак учёта по группам: если true, то на форму добавляется панель jTabbedPaneMain
	 * с вкладками групп (jTabbedPane2) и АЗС (jTabbedPane1).
	 */
	private boolean bHaveGroup = false;
	/**
	 * Дерево с группами. Это дерево распологается на самой левой части формы.
	 *
	 */
	private myJTreeGroup TreeGroup = null;
	/**
	 * Это полоса меню. На эту полосу переносятся следующие пункты: <br>
	 * <b>fileMenu</b><br>
	 * <b>fileMenu2</b><br>
	 * <b>fileMenu3</b><br>
	 */
	JMenuBar menuBar = new JMenuBar();
	/**
	 * Фильтр по группе АЗС.<br>
	 * При выборе фильтра по АЗС (<b>sFilterAZS</b>) или сбросе фильтра<br>
	 * этот фильтр сбрасывается в "".
	 *
	 */
	private String sFilterGrp = "";

	/** Creates a new instance of frmListPrice.
	 * @param frmLogoIn главная форма программы, из которой берутся настройки, соединение и журнал.
	 * @param frame родительский фрейм, нужен для определения положения создаваемой формы.
	 * @param find используется (при необходимости) в качестве <b>EFind</b> для текущей формы
	 */
	public frmListPrice(final frmLogo frmLogoIn, JFrame frame, myJFind find)
	{
		super("Цены товара");
		dll = this;
		loadini = frmLogoIn.loadini;
		valmoney = loadini.getProperty("money", "val", "руб.");
		Dimension dim = new Dimension(1000, 700);
		conn = frmLogoIn.conn;
		log = frmLogoIn.log;
		iuser = frmLogoIn.iUserNum;
		if(find != null)
		{
			EFind = new myJFind(find);
		}
		else
		{
			EFind = new myJFind(frmLogoIn.loadini);
		}

		this.setLayout(null);
		this.setSize(dim);
		this.setLocation(
				frame.getX() + (int) (frame.getWidth() / 2) - (int) (dim.getWidth() /
				2), frame.getY() + (int) (frame.getHeight() / 2) - (int) (dim.getHeight() / 2));
		this.addKeyListener(kl);

		fileMenu.add(copyItem);
		if(frmLogoIn.localConf.bConf[142].equals("1"))
		{
			msetpurcprice.setText("Установить максимальную цену закупки");
			msetpurcpricec.setText("Сброс максимальной цены закупки");
			msetpurcpricetax.setText("Установить максимальную цену закупки c НДС");
			msetpurcpricetaxc.setText("Сброс максимальной цены закупки с НДС");
		}
		JRadioButtonMenuItem jrbm1 = new JRadioButtonMenuItem("Сброс");

		jrbm1.setSelected(true);
		jrbm1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				sFilterAZS = "";
				sFilterGrp = "";
				get_list_frm_grp();
			}
		});
		fileMenu311.add(jrbm1);
		directionGroup.add(jrbm1);

		frmShopNum SH = new frmShopNum(frmLogoIn, frmLogoIn, false, false);
		String result = SH.ShowList(-1);
		StringTokenizer stokens = new StringTokenizer(result, "'");
		while(stokens.hasMoreElements())
		{
			String current = stokens.nextToken();
			if(current.indexOf(":") > 0)
			{
				final String id = current.substring(0, current.indexOf(":"));
				final String name = current.substring(current.indexOf(":") + 1);
				JMenuItem newitemC2 = new JMenuItem(name);
				newitemC2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						new myBrowser(frmLogoIn, "local/ldoc/list2", "list=" + id, false);
					}
				});
				fileMenu21.add(newitemC2);

				JRadioButtonMenuItem jrbm2 = new JRadioButtonMenuItem(name);
				jrbm2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						sFilterAZS = id;
						sFilterGrp = "";
						get_list_frm_grp();
					}
				});
				fileMenu311.add(jrbm2);
				directionGroup.add(jrbm2);
			}
		}

		new MenuScroller(fileMenu21);
		new MenuScroller(fileMenu311);

		fileMenu2.add(fileMenu21);

		//УЧЕТ ПО ГРУППАМ - НАЧАЛО
		if(frmLogoIn.localConf.bConf[79].equals("2"))
		{
			JRadioButtonMenuItem jrbm1G3 = new JRadioButtonMenuItem("Сброс");
			jrbm1G3.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					sFilterAZS = "";
					sFilterGrp = "";
					get_list_frm_grp();
				}
			});
			fileMenu312.add(jrbm1G3);
			directionGroup.add(jrbm1G3);

			SH = new frmShopNum(frmLogoIn, frmLogoIn, true, false);
			result = SH.ShowList(-1);
			stokens = new StringTokenizer(result, "'");
			while(stokens.hasMoreElements())
			{
				String current = stokens.nextToken();
				if(current.indexOf(":") > 0)
				{
					final String id = current.substring(0, current.indexOf(":"));
					final String name = current.substring(current.indexOf(":") + 1);
					JMenuItem newitemC2 = new JMenuItem(name);
					newitemC2.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							new myBrowser(frmLogoIn, "local/ldoc/list2", "grp=" + id, false);
						}
					});
					fileMenu22.add(newitemC2);

					JRadioButtonMenuItem jrbm2 = new JRadioButtonMenuItem(name);
					jrbm2.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							sFilterAZS = "";
							sFilterGrp = id;
							get_list_frm_grp();
						}
					});
					fileMenu312.add(jrbm2);
					directionGroup.add(jrbm2);
				}
			}
			fileMenu2.add(fileMenu22);

			fileMenu31.add(fileMenu312);
		}
		//УЧЕТ ПО ГРУППАМ - КОНЕЦ

		if(frmLogoIn.localConf.bConf[79].equals("2"))
		{
			fileMenu31.add(fileMenu311);
			fileMenu3.add(fileMenu31);
		}
		else
		{
			fileMenu3.add(fileMenu311);
		}
		fileMenu321.setSelected(true);
		fileMenu321.addActionListener(al);
		fileMenu322.addActionListener(al);
		fileMenu323.addActionListener(al);
		fileMenu324.addActionListener(al);
		fileMenu325.addActionListener(al);
		fileMenu326.addActionListener(al);
		fileMenu327.addActionListener(al);

		directionGroup2.add(fileMenu321);
		directionGroup2.add(fileMenu322);
		directionGroup2.add(fileMenu323);
		directionGroup2.add(fileMenu324);
		directionGroup2.add(fileMenu325);
		directionGroup2.add(fileMenu326);
		directionGroup2.add(fileMenu327);

		fileMenu32.add(fileMenu321);
		fileMenu32.add(fileMenu322);
		fileMenu32.add(fileMenu323);
		fileMenu32.add(fileMenu324);
		fileMenu32.add(fileMenu325);
		fileMenu32.add(fileMenu326);
		fileMenu32.add(fileMenu327);

		fileMenu3.add(fileMenu32);

		menuBar.add(fileMenu);
		menuBar.add(fileMenu2);
		menuBar.add(fileMenu3);

		setJMenuBar(menuBar);
		for(int counter = 0; counter < TableG1.getColumnCount(); counter++)
		{
			column = TableG1.getColumnModel().getColumn(counter);
			column.setCellRenderer(rendererG1);

			if(iLenColumnG1[counter] != 0) //проверяем ширину столбца, если ноль, то скрываем столбец
			{
				column.setPreferredWidth(iLenColumnG1[counter]);
			}
			else
			{
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}

		for(int counter = 0; counter < TableG2.getColumnCount(); counter++)
		{
			column = TableG2.getColumnModel().getColumn(counter);
			column.setCellRenderer(rendererG2);

			if(iLenColumnG2[counter] != 0) //проверяем ширину столбца, если ноль, то скрываем столбец
			{
				column.setPreferredWidth(iLenColumnG2[counter]);
			}
			else
			{
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}

		for(int counter = 0; counter < TableG3.getColumnCount(); counter++)
		{
			column = TableG3.getColumnModel().getColumn(counter);
			column.setCellRenderer(rendererG3);

			if(iLenColumnG2[counter] != 0) //проверяем ширину столбца, если ноль, то скрываем столбец
			{
				column.setPreferredWidth(iLenColumnG2[counter]);
			}
			else
			{
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}

		for(int counter = 0; counter < Table1.getColumnCount(); counter++)
		{
			column = Table1.getColumnModel().getColumn(counter);
			column.setCellRenderer(renderer2);

			if(iLenColumn1[counter] != 0) //проверяем ширину столбца, если ноль, то скрываем столбец
			{
				column.setPreferredWidth(iLenColumn1[counter]);
			}
			else
			{
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}

		for(int counter = 0; counter < Table2.getColumnCount(); counter++)
		{
			column = Table2.getColumnModel().getColumn(counter);
			column.setCellRenderer(renderer2);

			if(iLenColumn1[counter] != 0) //проверяем ширину столбца, если ноль, то скрываем столбец
			{
				column.setPreferredWidth(iLenColumn1[counter]);
			}
			else
			{
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}

		for(int counter = 0; counter < Table3.getColumnCount(); counter++)
		{
			column = Table3.getColumnModel().getColumn(counter);
			column.setCellRenderer(renderer2);

			if(iLenColumn1[counter] != 0) //проверяем ширину столбца, если ноль, то скрываем столбец
			{
				column.setPreferredWidth(iLenColumn1[counter]);
			}
			else
			{
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}

		for(int counter = 0; counter < Table.getColumnCount(); counter++)
		{
			column = Table.getColumnModel().getColumn(counter);
			column.setCellRenderer(renderer);

			if(iLenColumn[counter] != 0) //проверяем ширину столбца, если ноль, то скрываем столбец
			{
				column.setPreferredWidth(iLenColumn[counter]);
			}
			else
			{
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}

		this.setLayout(new FormLayout(
				"5px,fill:100px:grow(1),5px,300px:grow(2),5px", "5px,fill:1px:grow(1),5px,pref,5px,fill:1px:grow(1),5px"));

		TreeGroup = new myJTreeGroup(this.conn, this.loadini, this.log);
		TreeGroup.addKeyListener(kl);
		TreeGroup.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				if(TreeGroup.getLastSelectedPathComponent() != null)
				{
					get_list_frm_grp();
				}
			}
		});
		TreeGroup.Tree.addMouseListener(new MouseListener()
		{
			//ожидание события от мыши
			public void mouseReleased(final MouseEvent me)
			{
			}

			public void mousePressed(final MouseEvent me)
			{
			}

			public void mouseExited(final MouseEvent me)
			{
			}

			public void mouseEntered(final MouseEvent me)
			{
			}

			public void mouseClicked(final MouseEvent me)
			{
				if(SwingUtilities.isRightMouseButton(me))
				{//произошел щелчок правой кнопкой мыши
					TreeGroup.Tree.setSelectionRow(TreeGroup.Tree.getClosestRowForLocation(me.getX(), me.getY()));
					jpopmenu3.show(me.getComponent(), me.getX(), me.getY());
				}
			}
		});
		Table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent lse)
			{
				if(!lse.getValueIsAdjusting())
				{
					refresh_inf();
				}
			}
		});
		Table.setRowSelectionAllowed(true);
		Table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		Table.setAutoCreateRowSorter(true);

		Table.addKeyListener(kl);
		EFind.addKeyListener(kl);
		EFind.addActionListenerButton(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				get_list_frm_grp();
			}
		});
		InputMap im = Table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT); //карта клавиш таблицы
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0); //событие по нажатию TAB
		AbstractAction no_action = new AbstractAction() //абстрактное действие
			{
				private static final long serialVersionUID = 1;

				public void actionPerformed(ActionEvent ae)
				{
				} //пустое действие
			};
		Table.getActionMap().put(im.get(ks), no_action); //добавляем к таблице обработчик для клавиатуры

		jTabbedPane1.addTab("Цены на АЗС", Scroll1);
		jTabbedPane1.addTab("Установленные закупочные цены", Scroll2);
		jTabbedPane1.addTab("Установленные продажные цены", Scroll3);

		//УЧЕТ ПО ГРУППАМ - НАЧАЛО
		if(frmLogoIn.localConf.bConf[79].equals("2"))
		{
			bHaveGroup = true;

			jTabbedPane2.addTab("Доступный ассортимент", ScrollG1);
			jTabbedPane2.addTab("Установленные закупочные цены", ScrollG2);
			jTabbedPane2.addTab("Установленные продажные цены", ScrollG3);

			jTabbedPaneMain.addTab("Группы", jTabbedPane2);
			jTabbedPaneMain.addTab("АЗС", jTabbedPane1);
			add(jTabbedPaneMain, new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		}
		else
		{
			add(jTabbedPane1, new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		}

		add(TreeGroup, new CellConstraints(2, 2, 1, 5, CellConstraints.FILL, CellConstraints.FILL));
		add(Scroll, new CellConstraints(4, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(EFind, new CellConstraints(4, 4, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));
		TreeGroup.start();
		//присоединение MouseListener к Таблице
		Table.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent E)
			{
				if(E.getButton() != 1)
				{
					if(E.getID() == MouseEvent.MOUSE_PRESSED)
					{
						jpopmenu.show(Table, E.getX(), E.getY());
					}
				}
			}
		});
		Table.setRowSelectionAllowed(true);
		Table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		//присоединение MouseListener к Таблице
		Table1.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent E)
			{
				if(E.getButton() != 1)
				{
					if(E.getID() == MouseEvent.MOUSE_PRESSED)
					{
						int is = Math.round(E.getY() / Table1.getRowHeight());//определение нажатой строки
						Table1.setRowSelectionInterval(is, is); //назначение нажатой строки на текущюю
						gidshop = model1.getValueAt(is, 5).toString();
						jpopmenu2.show(Table1, E.getX(), E.getY());
					}
				}
			}
		});
		Table1.setRowSelectionAllowed(true);
		Table1.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		//присоединение MouseListener к Таблице
		Table2.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent E)
			{
				if(E.getButton() != 1)
				{
					if(E.getID() == MouseEvent.MOUSE_PRESSED)
					{
						int is = Math.round(E.getY() / Table2.getRowHeight());//определение нажатой строки
						Table2.setRowSelectionInterval(is, is); //назначение нажатой строки на текущюю
						gidshop = model2.getValueAt(is, 5).toString();
						jpopmenu2.show(Table2, E.getX(), E.getY());
					}
				}
			}
		});
		Table2.setRowSelectionAllowed(true);
		Table2.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		//присоединение MouseListener к Таблице
		Table3.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent E)
			{
				if(E.getButton() != 1)
				{
					if(E.getID() == MouseEvent.MOUSE_PRESSED)
					{
						int is = Math.round(E.getY() / Table3.getRowHeight());//определение нажатой строки
						Table3.setRowSelectionInterval(is, is); //назначение нажатой строки на текущюю
						gidshop = model3.getValueAt(is, 5).toString();
						jpopmenu2.show(Table3, E.getX(), E.getY());
					}
				}
			}
		});
		Table3.setRowSelectionAllowed(true);
		Table3.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		mshowtime.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				final JDialog showtimeD = new JDialog(dll, true);
				JButton bc = new JButton("Закрыть");

				showtimeD.setLayout(new FormLayout(
						"5px,fill:100px:grow(1),100px,fill:100px:grow(1),5px",
						"5px,fill:1px:grow(1),5px,pref,5px"));
				Dimension dim3 = new Dimension(900, 400);
				showtimeD.setSize(dim3);
				showtimeD.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim3.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim3.getHeight() / 2));
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							showtimeD.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				showtimeD.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				Object headerTt[] = { "Тип данных", "Значение", "Отправленно", "Доставленно", "Прочитано"};
				Object dataTt[][] = {};
				DefaultTableModel modelT = new DefaultTableModel(dataTt, headerTt)
					{
						private static final long serialVersionUID = 1;

						public boolean isCellEditable(int row, int column)
						{
							return false;
						}
					};
				final JTable TableT = new JTable(modelT);
				JScrollPane ScrollM = new JScrollPane(TableT);
				TableT.addKeyListener(kl2);

				String strarr[] = { "220", "30", "100", "100", "100"};
				for(int counter = 0; counter < TableT.getColumnCount(); counter++)
				{
					column = TableT.getColumnModel().getColumn(counter);
					column.setCellRenderer(renderer);

					if(strarr[counter].length() != 0) //проверяем ширину столбца, если ноль, то скрываем столбец
					{
						column.setPreferredWidth(Integer.parseInt(strarr[counter]));
					}
					else
					{
						column.setMaxWidth(0);
						column.setMinWidth(0);
						column.setPreferredWidth(0);
					}
				}

				showtimeD.add(ScrollM, new CellConstraints(2, 2, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
				showtimeD.add(bc, new CellConstraints(3, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						showtimeD.setVisible(false);
					}
				});
				try
				{
					String sQuery =
							"SELECT gd_list_param.id, typ, val, val_round_type, val_round_pos, val_change, val_enabled, f1.t, f2.t, f3.t FROM gd_list_param LEFT JOIN " +
							"(SELECT id, TO_CHAR(optime,'HH24:MI:SS DD/MM/YYYY') as t FROM gd_list_param_time WHERE id_shop=" + gidshop +
							" AND id_list=" + gart + " AND typ=0) as f1 ON gd_list_param.id=f1.id " +
							"LEFT JOIN (SELECT id, TO_CHAR(optime,'HH24:MI:SS DD/MM/YYYY') as t FROM gd_list_param_time WHERE id_shop=" +
							gidshop + " AND id_list=" + gart +
							" AND typ=1) as f2 ON gd_list_param.id=f2.id LEFT JOIN (SELECT id, TO_CHAR(optime,'HH24:MI:SS DD/MM/YYYY') as t " +
							"FROM gd_list_param_time WHERE id_shop=" + gidshop + " AND id_list=" + gart +
							" AND typ=2) as f3 ON gd_list_param.id=f3.id " +
							"WHERE id_shop=" + gidshop + " AND id_list=" + gart + " ORDER BY id DESC";
					rs = conn.QueryAsk(sQuery);
					while(rs.next())
					{
						String type = "";
						String val = "";
						String send = "";
						String deliver = "";
						String read = "";

						if(rs.getString(2).equals("0")) //закупочная цена без НДС
						{
							if(rs.getString(7).equals("0")) //если запрет
							{
								type = "Отключение закупочной цены.";
							}
							else
							{
								type = "Установка закупочной цены.";
								val = rs.getString(3);
							}
						}
						else if(rs.getString(2).equals("1")) //закупочная цена с НДС
						{
							if(rs.getString(7).equals("0")) //если запрет
							{
								type = "Отключение закупочной цены с НДС.";
							}
							else
							{
								type = "Установка закупочной цены с НДС.";
								val = rs.getString(3);
							}
						}
						else if(rs.getString(2).equals("2")) //наценка
						{
							if(rs.getString(7).equals("0")) //если запрет
							{
								type = "Отключение наценки.";
							}
							else
							{
								type = "Установка наценки.";
								val = rs.getString(3);
							}
						}
						else if(rs.getString(2).equals("3")) //цена продажи
						{
							if(rs.getString(7).equals("0")) //если запрет
							{
								type = "Отключение цены продажи.";
							}
							else
							{
								type = "Установка цены продажи.";
								val = rs.getString(3);
							}
						}
						else if(rs.getString(2).equals("5")) //блокировка товара
						{
							if(rs.getString(7).equals("0")) //если запрет
							{
								type = "Отключение блокировки товара.";
							}
							else
							{
								if(rs.getString(3).equals("0.00"))
								{
									type = "Установка блокировки на приход.";
								}
								else
								{
									type = "Установка блокировки на товар.";
								}
							}
						}

						if(rs.getObject(8) != null)
						{
							send = rs.getString(8);
						}
						if(rs.getObject(9) != null)
						{
							deliver = rs.getString(9);
						}
						if(rs.getObject(10) != null)
						{
							read = rs.getString(10);
						}
						//добавление информации на JTable
						modelT.addRow(new Object[] { type, val, send, deliver, read});
					} //конец цикла while
				}
				catch(java.sql.SQLException ex)
				{
					log.writeOp(ex.getMessage());
				}
				showtimeD.setVisible(true);
			}
		});
		jpopmenu2.add(mshowtime);

		mshowreprice.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				final JDialog showtimeD = new JDialog(dll, true);
				JButton bc = new JButton("Закрыть");

				showtimeD.setLayout(new FormLayout(
						"5px,fill:100px:grow(1),100px,fill:100px:grow(1),5px",
						"5px,fill:1px:grow(1),5px,pref,5px"));
				Dimension dim3 = new Dimension(900, 400);
				showtimeD.setSize(dim3);
				showtimeD.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim3.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim3.getHeight() / 2));
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							showtimeD.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				showtimeD.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				Object headerTt[] = { "Дата", "Старая цена", "Новая цена", "Кол-во на остатке"};
				Object dataTt[][] = {};
				DefaultTableModel modelT = new DefaultTableModel(dataTt, headerTt)
					{
						private static final long serialVersionUID = 1;

						public boolean isCellEditable(int row, int column)
						{
							return false;
						}
					};
				final JTable TableT = new JTable(modelT);
				JScrollPane ScrollM = new JScrollPane(TableT);
				TableT.addKeyListener(kl2);

				String strarr[] = { "100", "100", "100", "100"};
				for(int counter = 0; counter < TableT.getColumnCount(); counter++)
				{
					column = TableT.getColumnModel().getColumn(counter);
					column.setCellRenderer(renderer);

					if(strarr[counter].length() != 0) //проверяем ширину столбца, если ноль, то скрываем столбец
					{
						column.setPreferredWidth(Integer.parseInt(strarr[counter]));
					}
					else
					{
						column.setMaxWidth(0);
						column.setMinWidth(0);
						column.setPreferredWidth(0);
					}
				}

				showtimeD.add(ScrollM, new CellConstraints(2, 2, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
				showtimeD.add(bc, new CellConstraints(3, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						showtimeD.setVisible(false);
					}
				});
				try
				{
					String sQuery =
							"SELECT TO_CHAR(sj_tranz.timebeg,'HH24:MI:SS DD/MM/YYYY'), " +
							"sum_good, price, count FROM sj_tranz, gj_log_d WHERE sj_tranz.id_shop=" +
							gidshop + " AND trantyp IN (10,11,15,18) AND sj_tranz.id_shop=gj_log_d.id_shop AND " +
							"id_list=" + gart +
							" AND sj_tranz.trannum=gj_log_d.id_tranz AND sum_good!=price ORDER BY sj_tranz.trannum;";
					rs = conn.QueryAsk(sQuery);
					while(rs.next())
					{
						//добавление информации на JTable
						modelT.addRow(new Object[] {
								     rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)});
					} //конец цикла while
				}
				catch(java.sql.SQLException ex)
				{
					log.writeOp(ex.getMessage());
				}
				showtimeD.setVisible(true);
			}
		});
		jpopmenu2.add(mshowreprice);

		msetpurcprice.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				final JDialog DIAL = new JDialog(dll, true);
				DIAL.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				JButton bc = new JButton("Установить");
				JButton bc2 = new JButton("Закрыть");
				JLabel label1 = new JLabel("Установка закупочной цены для " + garttext);
				JLabel label2 = new JLabel("Цена закупки без НДС, " + valmoney + ": ");
				JLabel label3 = new JLabel("Возможное отклонение от цены, %: ");
				final myJTextField Field1 = new myJTextField(10, 5);
				final myJTextField Field2 = new myJTextField(10, 5);

				DIAL.setLayout(new FormLayout("5px,fill:100px:grow(3),fill:50px:grow(1),fill:50px:grow(1),5px", "5px,20px,5px,20px,5px,20px,5px,20px,5px,30px,5px"));

				Dimension dim = new Dimension(600, 140);
				DIAL.setSize(dim);
				DIAL.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim.getHeight() / 2));
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							DIAL.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				DIAL.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				bc2.addKeyListener(kl2);

				DIAL.add(label1, new CellConstraints(2, 2, 3, 1, CellConstraints.CENTER, CellConstraints.CENTER));
				DIAL.add(label2, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field1, new CellConstraints(3, 4, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				if(!frmLogoIn.localConf.bConf[142].equals("1"))
				{
					DIAL.add(label3, new CellConstraints(2, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
					DIAL.add(Field2, new CellConstraints(3, 6, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				}
				DIAL.add(bc, new CellConstraints(4, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc2, new CellConstraints(3, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						DIAL.setVisible(false);
					}
				});

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						if(Field1.getText().length() == 0)
						{
							JOptionPane.showMessageDialog(null, "Не указано значение цены.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							String value = Field1.getText();
							String value2 = Field2.getText();
							if(value2.length() == 0)
							{
								value2 = "0";
							}
							value = value.replace(",", ".");
							value2 = value2.replace(",", ".");
							dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							String alist = getAZSList(frmLogoIn, DIAL);
							if(alist != null)
							{
								try
								{
									conn.ExecAsk(
											"SELECT gf_do_list_param_set(azs.id,list.id,'','0','" + value +
											"','0','0','" + value2 + "','1',null) " +
											"FROM (SELECT DISTINCT unnest(" + alist +
											") as id) as azs, " +
											"(SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" + gartlist +
											"',',')),'9999999999999') as id) as list");
								}
								catch(java.sql.SQLException ex)
								{
									log.writeOp(ex.getMessage());
								}
								refresh_inf();
							}
							dll.setCursor(Cursor.getDefaultCursor());
							DIAL.setVisible(false);
						}
					}
				});

				DIAL.setVisible(true);
			}
		});
		jpopmenu.add(msetpurcprice);

		msetpurcpricec.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				//прежде чем делать сброс, спросим - удостоверился ли пользователь в собственных действиях.
				if(JOptionPane.showConfirmDialog(null,
										"Вы уверены, что хотите отменить настройку закупочной цены для " +
										garttext + " ?", "Подтверждение", JOptionPane.YES_NO_OPTION) ==
						0)
				{
					dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					//сброс закупочных цен для выбранных товаров на выбранных АЗС
					String alist = getAZSList(frmLogoIn, dll);
					if(alist != null)
					{
						try
						{
							conn.ExecAsk(
									"SELECT gf_do_list_param_set(azs.id,list.id,'','0','0','0','0','0','0',null) " +
									"FROM (SELECT DISTINCT unnest(" + alist +
									") as id) as azs, (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" +
									gartlist + "',',')),'9999999999999') as id) as list");
						}
						catch(java.sql.SQLException ex)
						{
							log.writeOp(ex.getMessage());
						}
						refresh_inf();
					}
					dll.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		jpopmenu.add(msetpurcpricec);

		jpopmenu.addSeparator();
		msetpurcpricetax.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				final JDialog DIAL = new JDialog(dll, true);
				DIAL.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				JButton bc = new JButton("Установить");
				JButton bc2 = new JButton("Закрыть");
				JLabel label1 = new JLabel("Установка закупочной цены с НДС для " + garttext);
				JLabel label2 = new JLabel("Цена закупки с НДС, " + valmoney +": ");
				JLabel label3 = new JLabel("Возможное отклонение от цены, %: ");
				final myJTextField Field1 = new myJTextField(10, 5);
				final myJTextField Field2 = new myJTextField(10, 5);

				DIAL.setLayout(new FormLayout("5px,fill:100px:grow(3),fill:50px:grow(1),fill:50px:grow(1),5px", "5px,20px,5px,20px,5px,20px,5px,20px,5px,30px,5px"));

				Dimension dim = new Dimension(600, 140);
				DIAL.setSize(dim);
				DIAL.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim.getHeight() / 2));
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							DIAL.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				DIAL.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				bc2.addKeyListener(kl2);

				DIAL.add(label1, new CellConstraints(2, 2, 3, 1, CellConstraints.CENTER, CellConstraints.CENTER));
				DIAL.add(label2, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field1, new CellConstraints(3, 4, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				if(!frmLogoIn.localConf.bConf[142].equals("1"))
				{
					DIAL.add(label3, new CellConstraints(2, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
					DIAL.add(Field2, new CellConstraints(3, 6, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				}
				DIAL.add(bc, new CellConstraints(4, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc2, new CellConstraints(3, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						DIAL.setVisible(false);
					}
				});

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						if(Field1.getText().length() == 0)
						{
							JOptionPane.showMessageDialog(null, "Не указано значение цены.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							String value = Field1.getText();
							String value2 = Field2.getText();
							if(value2.length() == 0)
							{
								value2 = "0";
							}
							value = value.replace(",", ".");
							value2 = value2.replace(",", ".");
							dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							String alist = getAZSList(frmLogoIn, DIAL);
							if(alist != null)
							{
								try
								{
									conn.ExecAsk(
											"SELECT gf_do_list_param_set(azs.id,list.id,'','1','" + value +
											"','0','0','" + value2 + "','1',null) " +
											"FROM (SELECT DISTINCT unnest(" + alist +
											") as id) as azs, " +
											"(SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" + gartlist +
											"',',')),'9999999999999') as id) as list");
								}
								catch(java.sql.SQLException ex)
								{
									log.writeOp(ex.getMessage());
								}
								refresh_inf();
							}
							dll.setCursor(Cursor.getDefaultCursor());
							DIAL.setVisible(false);
						}
					}
				});

				DIAL.setVisible(true);
			}
		});
		jpopmenu.add(msetpurcpricetax);

		msetpurcpricetaxc.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				//прежде чем делать сброс, спросим - удостоверился ли пользователь в собственных действиях.
				if(JOptionPane.showConfirmDialog(null,
										"Вы уверены, что хотите отменить настройку закупочной цены с НДС для " +
										garttext + "?", "Подтверждение", JOptionPane.YES_NO_OPTION) ==
						0)
				{
					dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String alist = getAZSList(frmLogoIn, dll);
					if(alist != null)
					{
						try
						{
							conn.ExecAsk(
									"SELECT gf_do_list_param_set(azs.id,list.id,'','1','0','0','0','0','0',null) " +
									"FROM (SELECT DISTINCT unnest(" + alist +
									") as id) as azs, (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" +
									gartlist + "',',')),'9999999999999') as id) as list");
						}
						catch(java.sql.SQLException ex)
						{
							log.writeOp(ex.getMessage());
						}
						refresh_inf();
					}
					dll.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		jpopmenu.add(msetpurcpricetaxc);

		jpopmenu.addSeparator();
		msetextra.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				final JDialog DIAL = new JDialog(dll, true);
				DIAL.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				JButton bc = new JButton("Установить");
				JButton bc2 = new JButton("Закрыть");
				JLabel label1 = new JLabel("Установка наценки " + garttext);
				JLabel label2 = new JLabel("Значение нацени, %: ");
				JLabel label3 = new JLabel("Тип округления: ");
				JLabel label32 = new JLabel("Степерь округления: ");
				JLabel label4 = new JLabel("Возможное отклонение от цены, %: ");
				final JComboBox Field1 = new JComboBox();
				final JComboBox Field12 = new JComboBox();
				Field1.addItem("Всегда в меньшую сторону");
				Field1.addItem("Всегда в большую сторону");
				Field1.addItem("0,4 в меньшую сторону");
				Field1.addItem("0,5 в меньшеую сторону");
				Field12.addItem("До копеек");
				Field12.addItem("До 10 копеек");
				Field12.addItem("До рубля");
				Field12.addItem("До 10 рублей");
				final myJTextField Field2 = new myJTextField(10, 5);
				final myJTextField Field3 = new myJTextField(10, 5);

				DIAL.setLayout(new FormLayout("5px,fill:100px:grow(3),fill:50px:grow(1),fill:50px:grow(1),5px", "5px,20px,5px,20px,5px,20px,5px,20px,5px,20px,5px,20px,5px,30px,5px"));

				Dimension dim = new Dimension(600, 190);
				DIAL.setSize(dim);
				DIAL.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim.getHeight() / 2));
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							DIAL.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				DIAL.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				bc2.addKeyListener(kl2);

				DIAL.add(label1, new CellConstraints(2, 2, 3, 1, CellConstraints.CENTER, CellConstraints.CENTER));
				DIAL.add(label2, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field2, new CellConstraints(3, 4, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(label3, new CellConstraints(2, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field1, new CellConstraints(3, 6, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(label32, new CellConstraints(2, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field12, new CellConstraints(3, 8, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(label4, new CellConstraints(2, 10, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field3, new CellConstraints(3, 10, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc, new CellConstraints(4, 12, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc2, new CellConstraints(3, 12, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						DIAL.setVisible(false);
					}
				});

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						if(Field2.getText().length() == 0)
						{
							JOptionPane.showMessageDialog(null, "Не указано значение цены.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							String value = Field2.getText();
							String value2 = Field3.getText();
							if(value2.length() == 0)
							{
								value2 = "0";
							}
							value = value.replace(",", ".");
							value2 = value2.replace(",", ".");
							dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							String alist = getAZSList(frmLogoIn, DIAL);
							if(alist != null)
							{
								try
								{
									conn.ExecAsk(
											"SELECT gf_do_list_param_set(azs.id,list.id,'','2','" + value +
											"','" + Field1.getSelectedIndex() + "','" +
											Field12.getSelectedIndex() + "','" + value2 + "','1',null) " +
											"FROM (SELECT DISTINCT unnest(" + alist +
											") as id) as azs, " +
											"(SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" + gartlist +
											"',',')),'9999999999999') as id) as list");
								}
								catch(java.sql.SQLException ex)
								{
									log.writeOp(ex.getMessage());
								}
								refresh_inf();
							}
							dll.setCursor(Cursor.getDefaultCursor());
							DIAL.setVisible(false);
						}
					}
				});

				DIAL.setVisible(true);
			}
		});
		jpopmenu.add(msetextra);

		msetextrac.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				//прежде чем делать сброс, спросим - удостоверился ли пользователь в собственных действиях.
				if(JOptionPane.showConfirmDialog(null,
										"Вы уверены, что хотите отменить наценку для " + garttext +
										"?", "Подтверждение", JOptionPane.YES_NO_OPTION) ==
						0)
				{
					dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String alist = getAZSList(frmLogoIn, dll);
					if(alist != null)
					{
						try
						{
							conn.ExecAsk(
									"SELECT gf_do_list_param_set(azs.id,list.id,'','2','0','0','0','0','0',null) " +
									"FROM (SELECT DISTINCT unnest(" + alist +
									") as id) as azs, (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" +
									gartlist + "',',')),'9999999999999') as id) as list");
						}
						catch(java.sql.SQLException ex)
						{
							log.writeOp(ex.getMessage());
						}
						refresh_inf();
					}
					dll.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		jpopmenu.add(msetextrac);

		jpopmenu.addSeparator();
		msetsellprice2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				final JDialog DIAL = new JDialog(dll, true);
				DIAL.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				JButton bc = new JButton("Установить");
				JButton bc2 = new JButton("Закрыть");
				JLabel label1 = new JLabel("Установка продажной цены для " + garttext);
				JLabel label2 = new JLabel("Цена продажи, " + valmoney + ": ");
				JLabel label3 = new JLabel("Возможное отклонение от цены, %: ");
				final myJTextField Field1 = new myJTextField(10, 5);
				final myJTextField Field2 = new myJTextField(10, 5);

				DIAL.setLayout(new FormLayout("5px,fill:100px:grow(3),fill:50px:grow(1),fill:50px:grow(1),5px", "5px,20px,5px,20px,5px,20px,5px,20px,5px,30px,5px"));

				Dimension dim = new Dimension(600, 140);
				DIAL.setSize(dim);
				DIAL.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim.getHeight() / 2));
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							DIAL.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				DIAL.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				bc2.addKeyListener(kl2);

				DIAL.add(label1, new CellConstraints(2, 2, 3, 1, CellConstraints.CENTER, CellConstraints.CENTER));
				DIAL.add(label2, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field1, new CellConstraints(3, 4, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(label3, new CellConstraints(2, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field2, new CellConstraints(3, 6, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc, new CellConstraints(4, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc2, new CellConstraints(3, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						DIAL.setVisible(false);
					}
				});

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						if(Field1.getText().length() == 0)
						{
							JOptionPane.showMessageDialog(null, "Не указано значение цены.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							String value = Field1.getText();
							String value2 = Field2.getText();
							if(value2.length() == 0)
							{
								value2 = "0";
							}
							value = value.replace(",", ".");
							value2 = value2.replace(",", ".");

							myJTimer JTime = new myJTimer();

							if(JOptionPane.showConfirmDialog(
									null, new Object[] { new JLabel("Укажите время и дату активизации"), new JLabel("цены"), new JLabel("(ЧЧ:ММ  День/Месяц/Год):"), JTime}, "Ввод даты активизации накладной", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
							{
								return;
							}

							dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							String alist = getAZSList(frmLogoIn, DIAL);
							if(alist != null)
							{
								try
								{
									conn.ExecAsk(
											"SELECT gf_do_list_param_set(azs.id,list.id,'','3','" + value +
											"','0','0','" + value2 + "','2','" + JTime.getValue2() +
											"') FROM (SELECT DISTINCT unnest(" + alist +
											") as id) as azs, " +
											"(SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" + gartlist +
											"',',')),'9999999999999') as id) as list");
								}
								catch(java.sql.SQLException ex)
								{
									log.writeOp(ex.getMessage());
								}
								refresh_inf();
							}
							dll.setCursor(Cursor.getDefaultCursor());
							DIAL.setVisible(false);
						}
					}
				});

				DIAL.setVisible(true);
			}
		});
		jpopmenu.add(msetsellprice2);

		msetchangesellprice.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				ButtonGroup GrButton = new ButtonGroup();
				final JRadioButton Bu1 = new JRadioButton("Изменить на %");
				final JRadioButton Bu2 = new JRadioButton("Именить на абсолютную величину");
				GrButton.add(Bu1);
				GrButton.add(Bu2);
				JPanel PF = new JPanel();
				PF.setLayout(new GridLayout(2, 1));
				PF.add(Bu1);
				PF.add(Bu2);
				Bu1.setSelected(true);
				int TypeAlg = 0;
				int choice = JOptionPane.showConfirmDialog(null, PF,
				"Изменение цены  товара", JOptionPane.YES_NO_OPTION);
				if(choice == JOptionPane.NO_OPTION || choice == JOptionPane.CLOSED_OPTION)
				{
					return;
				}

				final JDialog DIAL = new JDialog(dll, true);
				DIAL.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				JButton bc = new JButton("Установить");
				JButton bc2 = new JButton("Закрыть");
				JLabel label1 = new JLabel("Изменение цены продажи");
				JLabel label2 = new JLabel("Цена продажи, " + valmoney + ": ");
				if(Bu1.isSelected())
				{
					label2.setText("Изменить цену продажи, %");
				}
				if(Bu2.isSelected())
				{
					label2.setText("Изменить цену продажи, " + valmoney);
				}
				final myJTextField Field1 = new myJTextField(10, 5);

				DIAL.setLayout(new FormLayout("5px,fill:100px:grow(3),fill:50px:grow(1),fill:50px:grow(1),5px", "5px,20px,5px,20px,5px,20px,5px,30px,5px"));

				Dimension dim = new Dimension(600, 115);
				DIAL.setSize(dim);
				DIAL.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim.getHeight() / 2));
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							DIAL.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				DIAL.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				bc2.addKeyListener(kl2);

				DIAL.add(label1, new CellConstraints(2, 2, 3, 1, CellConstraints.CENTER, CellConstraints.CENTER));
				DIAL.add(label2, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field1, new CellConstraints(3, 4, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc, new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc2, new CellConstraints(3, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						DIAL.setVisible(false);
					}
				});

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						if(Field1.getText().length() == 0)
						{
							JOptionPane.showMessageDialog(null, "Не указано значение изменения цены.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							String value = Field1.getText();
							value = value.replace(",", ".");

							myJTimer JTime = new myJTimer();

							if(JOptionPane.showConfirmDialog(
									null, new Object[] { new JLabel("Укажите время и дату активизации"), new JLabel("цены"), new JLabel("(ЧЧ:ММ  День/Месяц/Год):"), JTime}, "Ввод даты активизации накладной", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
							{
								return;
							}

							dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							String alist = getAZSList(frmLogoIn, DIAL);
							if(alist != null)
							{
								try
								{
									conn.ExecAsk(
											"SELECT gf_do_list_param_set( id_shop, id_list, '', '3', Round(val+(" +
											value + ")*" + (Bu2.isSelected() ? "1" : "0") +
											"+val*(" + value + ")*" + (Bu1.isSelected() ? "1" : "0") +
											"/100, 2),'0','0', val_change, '2', '" + JTime.getValue2() +
											"') FROM  (SELECT gd_list_param.id_shop, gd_list_param.id_list, gd_list_param.val, " +
											"gd_list_param.val_change " +
											" FROM gd_list_param, (SELECT id_shop, id_list, max(id) as id FROM gd_list_param " +
											" WHERE typ=3 AND id_shop IN (SELECT DISTINCT unnest(" + alist +
											") as id)     AND id_list IN (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" + gartlist +
											"',',')),'9999999999999') as id)   GROUP BY id_shop, id_list) as llast " +
											" WHERE gd_list_param.id_shop=llast.id_shop AND gd_list_param.id_list=llast.id_list AND gd_list_param.val_enabled " +
											"IN (1,2) AND gd_list_param.id=llast.id) as t");
								}
								catch(java.sql.SQLException ex)
								{
									log.writeOp(ex.getMessage());
								}
								refresh_inf();
							}
							dll.setCursor(Cursor.getDefaultCursor());
							DIAL.setVisible(false);
						}
					}
				});

				DIAL.setVisible(true);
			}
		});
		jpopmenu.add(msetchangesellprice);

		msetsellpricec.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				//прежде чем делать сброс, спросим - удостоверился ли пользователь в собственных действиях.
				if(JOptionPane.showConfirmDialog(null,
										"Вы уверены, что хотите отменить настройку цены продажи для " +
										garttext + "?", "Подтверждение", JOptionPane.YES_NO_OPTION) ==
						0)
				{
					dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String alist = getAZSList(frmLogoIn, dll);
					if(alist != null)
					{
						try
						{
							conn.ExecAsk(
									"SELECT gf_do_list_param_set(azs.id,list.id,'','3','0','0','0','0','0',null) " +
									"FROM (SELECT DISTINCT unnest(" + alist +
									") as id) as azs, (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" +
									gartlist + "',',')),'9999999999999') as id) as list");
						}
						catch(java.sql.SQLException ex)
						{
							log.writeOp(ex.getMessage());
						}
						refresh_inf();
					}
					dll.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		jpopmenu.add(msetsellpricec);

		jpopmenu.addSeparator();
		msetsellnowprice.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				final JDialog DIAL = new JDialog(dll, true);
				DIAL.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				JButton bc = new JButton("Установить");
				JButton bc2 = new JButton("Закрыть");
				JLabel label1 = new JLabel("Изменение продажной цены для " + garttext);
				JLabel label2 = new JLabel("Цена продажи, " + valmoney + ": ");

				final myJTextField Field1 = new myJTextField(10, 5);

				DIAL.setLayout(new FormLayout("5px,fill:100px:grow(3),fill:50px:grow(1),fill:50px:grow(1),5px", "5px,20px,5px,20px,5px,20px,5px,30px,5px"));

				Dimension dim = new Dimension(600, 115);
				DIAL.setSize(dim);
				DIAL.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim.getHeight() / 2));
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							DIAL.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				DIAL.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				bc2.addKeyListener(kl2);

				DIAL.add(label1, new CellConstraints(2, 2, 3, 1, CellConstraints.CENTER, CellConstraints.CENTER));
				DIAL.add(label2, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field1, new CellConstraints(3, 4, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc, new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc2, new CellConstraints(3, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						DIAL.setVisible(false);
					}
				});

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						if(Field1.getText().length() == 0)
						{
							JOptionPane.showMessageDialog(null, "Не указано значение цены.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							String value = Field1.getText();
							value = value.replace(",", ".");
							dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							String alist = getAZSList(frmLogoIn, DIAL);
							if(alist != null)
							{
								try
								{
									conn.ExecAsk(
											"SELECT gf_do_list_param_set(azs.id,list.id,'','4','" + value +
											"','0','0','0','1',null) FROM (SELECT DISTINCT unnest(" + alist +
											") as id) as azs, (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" +
											gartlist + "',',')),'9999999999999') as id) as list");
								}
								catch(java.sql.SQLException ex)
								{
									log.writeOp(ex.getMessage());
								}
								refresh_inf();
							}
							dll.setCursor(Cursor.getDefaultCursor());
							DIAL.setVisible(false);
						}
					}
				});

				DIAL.setVisible(true);
			}
		});
		jpopmenu.add(msetsellnowprice);

		msetsellnowpricelater.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				final JDialog DIAL = new JDialog(dll, true);
				DIAL.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				JButton bc = new JButton("Установить");
				JButton bc2 = new JButton("Закрыть");
				JLabel label1 = new JLabel("Изменение продажной цены для " + garttext);
				JLabel label2 = new JLabel("Цена продажи, " + valmoney + ": ");

				final myJTextField Field1 = new myJTextField(10, 5);

				DIAL.setLayout(new FormLayout("5px,fill:100px:grow(3),fill:50px:grow(1),fill:50px:grow(1),5px", "5px,20px,5px,20px,5px,20px,5px,30px,5px"));

				Dimension dim = new Dimension(600, 115);
				DIAL.setSize(dim);
				DIAL.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim.getHeight() / 2));
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							DIAL.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				DIAL.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				bc2.addKeyListener(kl2);

				DIAL.add(label1, new CellConstraints(2, 2, 3, 1, CellConstraints.CENTER, CellConstraints.CENTER));
				DIAL.add(label2, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field1, new CellConstraints(3, 4, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc, new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc2, new CellConstraints(3, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						DIAL.setVisible(false);
					}
				});

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						if(Field1.getText().length() == 0)
						{
							JOptionPane.showMessageDialog(null, "Не указано значение цены.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							String value = Field1.getText();
							value = value.replace(",", ".");

							myJTimer JTime = new myJTimer();

							if(JOptionPane.showConfirmDialog(
									null, new Object[] { new JLabel("Укажите время и дату активизации"), new JLabel("цены"), new JLabel("(ЧЧ:ММ  День/Месяц/Год):"), JTime}, "Ввод даты активизации накладной", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
							{
								return;
							}

							dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							String alist = getAZSList(frmLogoIn, DIAL);
							if(alist != null)
							{
								try
								{
									conn.ExecAsk(
											"SELECT gf_do_list_param_set(azs.id,list.id,'','5','" + value +
											"','0','0','0','1','" + JTime.getValue2() +
											"') FROM (SELECT DISTINCT unnest(" + alist +
											") as id) as azs, (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" +
											gartlist + "',',')),'9999999999999') as id) as list");
								}
								catch(java.sql.SQLException ex)
								{
									log.writeOp(ex.getMessage());
								}
								refresh_inf();
							}
							dll.setCursor(Cursor.getDefaultCursor());
							DIAL.setVisible(false);
						}
					}
				});

				DIAL.setVisible(true);
			}
		});
		jpopmenu.add(msetsellnowpricelater);

		jpopmenu.addSeparator();
		msetblock1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if(JOptionPane.showConfirmDialog(null,
										"Вы уверены, что хотите заблокировать приход " + garttext +
										"?", "Подтверждение", JOptionPane.YES_NO_OPTION) ==
						0)
				{
					dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String alist = getAZSList(frmLogoIn, dll);
					if(alist != null)
					{
						try
						{
							conn.ExecAsk(
									"SELECT gf_do_list_param_set(azs.id,list.id,'','5','0','0','0','0','1',null) " +
									"FROM (SELECT DISTINCT unnest(" + alist +
									") as id) as azs, (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" +
									gartlist + "',',')),'9999999999999') as id) as list");
						}
						catch(java.sql.SQLException ex)
						{
							log.writeOp(ex.getMessage());
						}
						refresh_inf();
					}
					dll.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		jpopmenu.add(msetblock1);

		msetblock2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if(JOptionPane.showConfirmDialog(null,
										"Вы уверены, что хотите заблокировать все операции " + garttext +
										"?", "Подтверждение", JOptionPane.YES_NO_OPTION) ==
						0)
				{
					dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String alist = getAZSList(frmLogoIn, dll);
					if(alist != null)
					{
						try
						{
							conn.ExecAsk(
									"SELECT gf_do_list_param_set(azs.id,list.id,'','5','1','0','0','0','1',null) " +
									"FROM (SELECT DISTINCT unnest(" + alist +
									") as id) as azs, (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" +
									gartlist + "',',')),'9999999999999') as id) as list");
						}
						catch(java.sql.SQLException ex)
						{
							log.writeOp(ex.getMessage());
						}
						refresh_inf();
					}
					dll.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		jpopmenu.add(msetblock2);

		msetblock3.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if(JOptionPane.showConfirmDialog(null,
										"Вы уверены, что хотите заблокировать все операции " + garttext +
										", у которого запрещен приход?", "Подтверждение", JOptionPane.YES_NO_OPTION) ==
						0)
				{
					String alist = getAZSList(frmLogoIn, dll);
					if(alist != null)
					{
						//список АЗС из строки вида ARRAY[...]
						String[] shops = alist.replace("ARRAY[", "").replace("]", "").split(",");
						for(int shopCounter = 0; shopCounter < shops.length; shopCounter++)
						{
							String cur = shops[shopCounter];
							try
							{
								for(int counter = 0; counter < gartlist.split(",").length; counter++)
								{
									conn.ExecAsk(
											"SELECT gf_do_list_param_set('"+cur+"','"+gartlist.split(",")[counter]+"','','5','1','0','0','0','1',null) " +
											"FROM (SELECT val, val_enabled FROM gd_list_param WHERE id_shop="+cur+" AND typ=5 " +
													"AND id=(SELECT max(id) FROM gd_list_param WHERE typ=5 " +
																"AND id_shop="+cur+" AND id_list="+gartlist.split(",")[counter]+")) as a " +
											"WHERE val=0 AND val_enabled=1");
								}
							}
							catch(java.sql.SQLException ex)
							{
								log.writeOp(ex.getMessage());
								break;
							}
						}
						refresh_inf();
					}
				}
			}
		});
		jpopmenu.add(msetblock3);

		msetblockc.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if(JOptionPane.showConfirmDialog(null,
										"Вы уверены, что хотите разблокировать все операции " +
										garttext + "?", "Подтверждение", JOptionPane.YES_NO_OPTION) ==
						0)
				{
					dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String alist = getAZSList(frmLogoIn, dll);
					if(alist != null)
					{
						try
						{
							conn.ExecAsk(
									"SELECT gf_do_list_param_set(azs.id,list.id,'','5','1','0','0','0','0',null) " +
									"FROM (SELECT DISTINCT unnest(" + alist +
									") as id) as azs, (SELECT DISTINCT TO_NUMBER(unnest(string_to_array('" +
									gartlist + "',',')),'9999999999999') as id) as list");
						}
						catch(java.sql.SQLException ex)
						{
							log.writeOp(ex.getMessage());
						}
						refresh_inf();
					}
					dll.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		jpopmenu.add(msetblockc);

		copyItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				JOptionPane.showMessageDialog(null,
																"Выберите АЗС, данные которой вы хотите скопировать.",
																"Сообщение", JOptionPane.INFORMATION_MESSAGE);

				frmShopNum SH = new frmShopNum(frmLogoIn, dll, false, false);
				int shopnum11 = SH.ShowOne(-1);

				if(shopnum11 == -1)
				{
					return;
				}
				JOptionPane.showMessageDialog(null,
																"Выберите АЗС, на которую вы хотите скопировать.",
																"Сообщение", JOptionPane.INFORMATION_MESSAGE);

				SH = new frmShopNum(frmLogoIn, dll, false, false);
				int shopnum12 = SH.ShowOne(-1);

				if(shopnum12 == -1)
				{
					return;
				}

				if(shopnum11 == shopnum12)
				{
					JOptionPane.showMessageDialog(null,
																	"Запрещено копировать данные на самого себя.",
																	"Сообщение", JOptionPane.ERROR_MESSAGE);
					return;
				}

				try
				{
					conn.ExecAsk("SELECT * FROM gf_do_params_copy('" + shopnum11 + "','" + shopnum12 +
										"')");
				}
				catch(java.sql.SQLException ex)
				{
					log.writeOp(ex.getMessage());
				}
				refresh_inf();
			}
		});

		msetgroupextra.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				final JDialog DIAL = new JDialog(dll, true);
				DIAL.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				JButton bc = new JButton("Установить");
				JButton bc2 = new JButton("Закрыть");
				JLabel label1 = new JLabel(
					"Установка наценки для группы: " +
					localfunc.get_path((TreeNode) TreeGroup.getLastSelectedPathComponent()));
				JLabel label2 = new JLabel("Значение нацени, %: ");
				JLabel label3 = new JLabel("Тип округления: ");
				JLabel label32 = new JLabel("Степерь округления: ");
				JLabel label4 = new JLabel("Возможное отклонение от цены, %: ");
				final JComboBox Field1 = new JComboBox();
				final JComboBox Field12 = new JComboBox();
				Field1.addItem("Всегда в меньшую сторону");
				Field1.addItem("Всегда в большую сторону");
				Field1.addItem("0,4 в меньшую сторону");
				Field1.addItem("0,5 в меньшеую сторону");
				Field12.addItem("До копеек");
				Field12.addItem("До 10 копеек");
				Field12.addItem("До рубля");
				Field12.addItem("До 10 рублей");
				final myJTextField Field2 = new myJTextField(10, 5);
				final myJTextField Field3 = new myJTextField(10, 5);

				DIAL.setLayout(new FormLayout("5px,fill:100px:grow(3),fill:50px:grow(1),fill:50px:grow(1),5px", "5px,20px,5px,20px,5px,20px,5px,20px,5px,20px,5px,20px,5px,30px,5px"));

				Dimension dim = new Dimension(600, 190);
				DIAL.setSize(dim);
				DIAL.setLocation(
					dll.getX() + (int) (dll.getWidth() / 2) - (int) (dim.getWidth() / 2),
					dll.getY() + (int) (dll.getHeight() / 2) - (int) (dim.getHeight() / 2));
				KeyListener kl2 = new KeyListener()
				{
					public void keyTyped(KeyEvent ke)
					{
					}

					public void keyPressed(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							DIAL.setVisible(false);
						}
					}

					public void keyReleased(KeyEvent ke)
					{
					}
				};
				DIAL.addKeyListener(kl2);
				bc.addKeyListener(kl2);
				bc2.addKeyListener(kl2);

				DIAL.add(label1, new CellConstraints(2, 2, 3, 1, CellConstraints.CENTER, CellConstraints.CENTER));
				DIAL.add(label2, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field2, new CellConstraints(3, 4, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(label3, new CellConstraints(2, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field1, new CellConstraints(3, 6, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(label32, new CellConstraints(2, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field12, new CellConstraints(3, 8, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(label4, new CellConstraints(2, 10, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(Field3, new CellConstraints(3, 10, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc, new CellConstraints(4, 12, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				DIAL.add(bc2, new CellConstraints(3, 12, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

				bc2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						DIAL.setVisible(false);
					}
				});

				bc.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						if(Field2.getText().length() == 0)
						{
							JOptionPane.showMessageDialog(null, "Не указано значение цены.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							String value = Field2.getText();
							String value2 = Field3.getText();
							if(value2.length() == 0)
							{
								value2 = "0";
							}
							value = value.replace(",", ".");
							value2 = value2.replace(",", ".");
							dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							String alist = getAZSList(frmLogoIn, DIAL);
							if(alist != null)
							{
								try
								{
									conn.ExecAsk(
											"SELECT gf_do_group_list_param_set(azs.id,'" +
											localfunc.get_path((TreeNode) TreeGroup.getLastSelectedPathComponent()) +
											"','','" + value + "','" + Field1.getSelectedIndex() + "','" +
											Field12.getSelectedIndex() + "','" + value2 + "','1') " +
											"FROM (SELECT DISTINCT unnest(" + alist + ") as id) as azs");
								}
								catch(java.sql.SQLException ex)
								{
									log.writeOp(ex.getMessage());
								}
								refresh_inf();
							}
							dll.setCursor(Cursor.getDefaultCursor());
							DIAL.setVisible(false);
						}
					}
				});

				DIAL.setVisible(true);
			}
		});
		jpopmenu3.add(msetgroupextra);

		msetgroupextrac.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if(JOptionPane.showConfirmDialog(null,
										"Вы уверены, что хотите отменить наценку для группы " +
										localfunc.get_path((TreeNode) TreeGroup.getLastSelectedPathComponent()) +
										"?", "Подтверждение", JOptionPane.YES_NO_OPTION) ==
						0)
				{
					dll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String alist = getAZSList(frmLogoIn, dll);
					if(alist != null)
					{
						try
						{
							conn.ExecAsk(
									"SELECT gf_do_group_list_param_set(azs.id,'" +
									localfunc.get_path((TreeNode) TreeGroup.getLastSelectedPathComponent()) +
									"','','0','0','0','0','0') FROM (SELECT DISTINCT unnest(" + alist +
									") as id) as azs");
						}
						catch(java.sql.SQLException ex)
						{
							log.writeOp(ex.getMessage());
						}
						refresh_inf();
					}
					dll.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		jpopmenu3.add(msetgroupextrac);

		copyItem.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetpurcprice.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetpurcpricec.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetpurcpricetax.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetpurcpricetaxc.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetextra.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetextrac.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetsellprice2.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetchangesellprice.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetsellpricec.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetsellnowprice.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetsellnowpricelater.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetblock1.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetblock2.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetblock3.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		msetblockc.setEnabled(frmLogoIn.localConf.bMakeChange[9]);

		this.setVisible(true);
	}
}

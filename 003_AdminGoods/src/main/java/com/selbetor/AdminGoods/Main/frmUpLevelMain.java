/*
 * Builds the shop manager's top-level window: a column of buttons, each opening one section, and a
 * description panel whose label shows the help text of whichever control the mouse is over.
 * Closing the window either hides it to the system tray or, when no tray was set up, asks whether
 * to end the whole program. When the tray is supported, a tray icon with a show and exit menu is
 * added, and a background thread checks the database once a minute for pending documents, changing
 * the icon, tooltip and balloon only when that state changes.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Config;
import com.selbetor.AdminGoods.mycomp.myBrowser;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class frmUpLevelMain extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Help text shown in the label at start and whenever the mouse leaves any button or the exit
	 * menu item. These texts are HTML because JLabel renders a string beginning with <html> as
	 * HTML, so each <br/> forces a line break the label would not otherwise make.
	 */
	private String mesdefault = "<html><br/>Основное окно менеджера сетевого магазина.<br/>При наведении на кнопку появится подсказка о<br/>действиях внутри выбранного раздела.</html>";
	
	// Список товаров
	private JButton BList = new JButton("Справочник товаров");
	private String mesList = "<html><br/>Справочник товаров используется для управления<br/>списком товаров.<br/>В данном разделе можно:<br/>- Создавать товар<br/>- Изменять свойства товара<br/>- Удалять товар<br/>- Изменять группу товар<br/>- Редактировать штрих-кода товаров<br/>- Присвоить секций товару</html>";
	// Список налогов
	private JButton BTax = new JButton("Справочник налогов");
	private String mesTax = "<html><br/>Справочник налогов используется для управления<br/>списком налогов.<br/>В данном разделе можно:<br/>- Создавать налог<br/>- Изменять налог<br/>- Удалять налог</html>";
	
	// Список складов
	private JButton BStore = new JButton("Справочник складов");
	private String mesStore = "<html><br/>Справочник складов используется для управления<br/>списком складов.<br/>В данном разделе можно:<br/>- Создавать склады<br/>- Изменять склады</html>";
	// Список поставщиков
	private JButton BSuplier = new JButton("Справочник поставщиков");
	private String mesSupplier = "<html><br/>Справочник поставщиков используется для<br/>управления списком поставщиков.<br/>В данном разделе можно:<br/>- Создавать поставщиков<br/>- Изменять поставщиков</html>";

	// Список групп
	private JButton BGroup = new JButton("Справочник групп");
	private String mesGroup = "<html><br/>Справочник групп товаров используется для<br/>управления списком групп товаров.<br/>В данном разделе можно:<br/>- Создавать группы<br/>- Изменять группы<br/>- Удалять группы<br/>- Перемещать группы</html>";
	// Список секций
	private JButton BSection = new JButton("Справочник секций");
	private String mesSection = "<html><br/>Справочник секций товаров используется для<br/>управления списком секций.<br/>Секции используются для дополнительной<br/>группировки товаров с возможностью установки<br/>специальных действий на товар в секции.<br/>В данном разделе можно:<br/>- Создавать секции<br/>- Изменять секции<br/>- Удалять секции</html>";

	// Список рецептов
	private JButton BMake = new JButton("Справочник рецептов");
	private String mesMake = "<html><br/>Справочник рецептов используется для управления<br/>списком рецептов приготовления кафе.<br/>В данном разделе можно:<br/>- Создавать рецепты<br/>- Изменять рецепты<br/>- Удалять рецепты</html>";

		
	// Список причин списания
	private JButton BCancelReason = new JButton("Справочник причин списания");
	private String mesCanselReason = "<html><br/>Справочник причин списания используется для<br/>управления списком причин списания, из которого<br/>товаровед выбирает причину документа списания<br/>товара.<br/>В данном разделе можно:<br/>- Создавать причину списания<br/>- Изменять причину списания<br/>- Удалять причину списания</html>";

	// Список кнопок для кафе
	private JButton BCafeKeys = new JButton("Справочник кнопок кафе");
	private String mesCafeKeys = "<html><br/>Справочник кнопок кафе используется для<br/>управления группами и товарами в окне выбора товара кафе<br/>на месте оператора и ТСО.</html>";

	// Список Промоакций
	private JButton BDiscount = new JButton("Справочник промоакций");
	private String mesDiscount = "<html><br/>Справочник промоакций используется для<br/>управления промоакциями.<br/>В данном разделе можно:<br/>- Создавать промоакцию<br/>- Изменять промоакцию<br/>- Удалить промоакцию</html>";
	
	
	// Список Изображений
	private JButton BImages = new JButton("Справочник изображений");
	private String mesImages = "<html><br/>Справочник изображений используется для<br/>управления изображений, которые отображаются<br/> на экранах АЗС.<br/>В данном разделе можно:<br/>- Создавать изображение<br/>- Изменять изображение<br/>- Удалить изоюражение</html>";

	
	// Накладные
	private JButton BInv = new JButton("Накладные");
	private String mesInv = "<html><br/>Накладные используется для создания накладных<br/>для подчиненных АЗС.<br/>В данном разделе можно выполнить операции:<br/>- Приход от поставщика<br/>- Приход с др. склада<br/>- Списание<br/>- Возврат поставщику<br/>- Перемещение на др. склад<br/>- Переоценка<br/>- Производство<br/>на подчиненных АЗС.</html>";

	
	
	// Список спецификаций товаров
	private JButton BListPrice = new JButton("Справочник спец. товаров");
	private String mesListPrice = "<html><br/>Справочник спецификаций товаров используется для управления ценами<br/>на подчиненных АЗС.<br/>В данном разделе можно установить:<br/>- Цены продажи<br/>- Наценку<br/>- Цены закупки без НДС<br/>- Цены закупки с НДС<br/>- Отмена цен<br/>на подчиненных АЗС.<br/>После установки цен товаровед на АЗС сможет<br/>выполнять все операции только используя цены,<br/>установленные из офиса</html>";


	// Список документов
	private JButton BDoc = new JButton("Документы");
	private String mesDoc = "<html><br/>Документы используются для отображение списком<br/>сообщений от АЗС.<br/>Если на подчиненных АЗС вводят изменения<br/>справочников,в данном разделе отобразятся<br/>внесенные изменения.<br/>Только после подтверждения изменения в данном<br/>разделе, изменения вступят в силу и отправятся<br/>на подчиненные АЗС.</html>";

	// Список ассортиментная матрица
	private JButton BMatrix = new JButton("Ассортиментная матрица");
	private String mesMatrix = "<html><br/>Данный раздел предназначен для выбора <br/>ассортимента, разрешенного к продаже на каждой <br/>АЗС.</html>";


	// Товар вида оплаты
	private JButton BPaymentList = new JButton("Товар вида оплаты");
	private String mesPaymentList = "<html><br/>Данный раздел предназначен для выбора <br/>установки товара, который можно продавать<br/> по видам оплат АЗС.</html>";

	
	
	// Отчет
	private JButton BReports = new JButton("Отчеты");
	private String mesReports = "<html><br/>Данный раздел предназначен для построения <br/>отчетов.</html>";

	// ******------------- MENU ----------**********
	private JMenuBar menuBar = new JMenuBar();
	private JMenu menuFile = new JMenu("Файл");
	private JMenuItem menuFileExit = new JMenuItem("Выход");
	/**
	 * Shown while hovering over the exit item. Hiding to the tray, as the text describes, happens
	 * only when trayok is true.
	 */
	private String mesFileExit = "<html><br/>Данное окно будет закрыто.<br/>Программа будет продолжать работать в системном<br/>меню. Для вызова данного окна, после закрытия,<br/>нажмите дважды на левой кнопкой мыши на<br/>значек в системном меню.</html>";

	private JMenu menuAdd = new JMenu("Дополнительно");
	/**
	 * Added to the menu only when the configuration check in the constructor passes.
	 * menudataoutlog likewise depends on bHaveAutoOrder, while menuInStore is added
	 * unconditionally.
	 */
	private JMenuItem menuAZSGroups = new JMenuItem("Справочник групп АЗС");
	private JMenuItem menuInStore = new JMenuItem("Справочник внутренних складов");
	private JMenuItem menudataoutlog = new JMenuItem("Продажи, остатки и поступления");

	private JPanel infopanel = new JPanel();
	/**
	 * The only label inside infopanel. Every hover handler overwrites its text, so it shows the
	 * text of the last control entered, or the default.
	 */
	private JLabel lbl = new JLabel();
	
	frmShopNum ShopNum;
	
	/**
	 * Assigned only when the system tray is supported. The polling thread that uses it is started
	 * in that same branch, after the assignment.
	 */
	TrayIcon trayIcon;
	/**
	 * Becomes true at the end of tray setup. It decides whether the close button and the exit item
	 * hide the window or ask to exit.
	 */
	boolean trayok = false;
	
	/**
	 * The frmLogo passed to the constructor. The polling thread takes its database connection and
	 * error log from here.
	 */
	frmLogo lnfrmLogo;
	
	/**
	 * Last result of the pending-documents check, written only by MyRunnable. It starts false to
	 * match the initial tray_ok icon, and comparing each new result against it limits icon updates
	 * and the balloon to changes of state.
	 */
	boolean haveMessage = false;

	/**
	 * Wires every control to its handler, lays out the window, shows it, and only then sets up the
	 * tray. frmLogoIn supplies the configuration flags, is passed to every section that is opened,
	 * and is kept for the polling thread.
	 */
	public frmUpLevelMain(final frmLogo frmLogoIn) {
		super("Менеджер сетевого магазина");
		
		lnfrmLogo = frmLogoIn;
		
		this.addWindowListener(new WindowListener() {
			
			public void windowOpened(WindowEvent e) {			
			}
			
			public void windowIconified(WindowEvent e) {}
			
			public void windowDeiconified(WindowEvent e) {}
			
			public void windowDeactivated(WindowEvent e) {}
			
			// With DO_NOTHING_ON_CLOSE set, this listener is the only reaction to the window's
			// close button. Without a tray the user must confirm: showConfirmDialog returns 0
			// (YES_OPTION) for Yes, which exits, and No leaves the window open. With a tray the
			// window is only hidden and can be restored from the tray icon.
			public void windowClosing(WindowEvent e) {
				if(!trayok) {
					if (JOptionPane.showConfirmDialog(null,
			        	    "Закончить работу с программой 'Менеджер сетевого магазина'",
			        	    "Подтверждение", JOptionPane.YES_NO_OPTION) == 0) {
						dispose();
						System.exit(0);
					}
				}
				
				// When exit was confirmed above, System.exit has already ended the program, so
				// this branch only matters in the tray case.
				if(trayok)
					setVisible(false);
			}
			
			public void windowClosed(WindowEvent e) {
			
			}
			
			public void windowActivated(WindowEvent e) {}
		});

		
		
		this.setJMenuBar(menuBar);
		menuFile.add(menuFileExit);
		menuBar.add(menuFile);
		
		// The AZS groups item appears only when element 79 of bConf equals the string "2". The
		// check runs once, while the menu is built.
		if(frmLogoIn.localConf.bConf[79].equals("2"))
			menuAdd.add(menuAZSGroups);
		menuAdd.add(menuInStore);
		if(frmLogoIn.localConf.bHaveAutoOrder) menuAdd.add(menudataoutlog);

		menuBar.add(menuAdd);
		
		this.setSize(700,700);
		this.setLocationRelativeTo(null);
		// Column 2 holds the buttons and column 4 the description panel, with 5px gutters; extra
		// width goes twice as much to column 4 (grow(2) versus grow(1)). Even rows 2 to 34 are
		// seventeen 30px button rows separated by 5px rows; row 35 absorbs leftover height and row
		// 36 is the bottom margin.
		this.setLayout(new FormLayout(
				"5px,100px:grow(1),5px,100px:grow(2),5px",
				"5px,30px,5px,30px,5px," +
				"30px,5px,30px,5px,30px,5px," +
				"30px,5px,30px,5px,30px,5px," +
				"30px,5px,30px,5px,30px,5px," +
				"30px,5px,30px,5px,30px,5px," +
				"30px,5px,30px,5px,30px," +
				"5px:grow(1),5px"));
		// Turns off Swing's default hide-on-close, so the window listener alone decides between
		// exiting and hiding to the tray.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		// Created before the listeners are attached and before the window is shown, with this
		// frame passed in as an argument.
		ShopNum = new frmShopNum(frmLogoIn, this, false, false);
		
		// Every button follows the same pattern: mouseEntered shows its help text, mouseExited
		// restores mesdefault, and mouseClicked opens the section. Because opening happens in
		// mouseClicked rather than an ActionListener, it fires only on a mouse press and release
		// on the button, not on keyboard activation.
		BList.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {}
			
			public void mousePressed(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {
				lbl.setText(mesdefault);
			}
			
			public void mouseEntered(MouseEvent e) {
				lbl.setText(mesList);
				
			}
			
			public void mouseClicked(MouseEvent e) {
				// The section gets a new owner frame that copies this window's location and size,
				// instead of this window itself. That owner is never made visible here. The same
				// three steps come before most of the sections below.
				JFrame myparent = new JFrame();
				myparent.setLocation(getLocation());
				myparent.setSize(getSize());

				// Passes null and the string "NULL" along with the owner and true; frmList defines
				// what they mean.
				new frmList(frmLogoIn, myparent, null, true, "NULL");
			}
		});
		
		//****************************************************//
		BSuplier.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {}
			
			public void mousePressed(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {
				lbl.setText(mesdefault);
			}
			
			public void mouseEntered(MouseEvent e) {
				lbl.setText(mesSupplier);
				
			}
			
			public void mouseClicked(MouseEvent e) {
				JFrame myparent = new JFrame();
				myparent.setLocation(getLocation());
				myparent.setSize(getSize());

				new frmSupplier(frmLogoIn, myparent, true);
			}
		});
		//****************************************************//
		BStore.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {}
			
			public void mousePressed(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {
				lbl.setText(mesdefault);
			}
			
			public void mouseEntered(MouseEvent e) {
				lbl.setText(mesStore);
				
			}
			
			public void mouseClicked(MouseEvent e) {
				JFrame myparent = new JFrame();
				myparent.setLocation(getLocation());
				myparent.setSize(getSize());

				new frmStore(frmLogoIn, myparent, true);
				
			}
		});
		BMake.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {}
			
			public void mousePressed(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {
				lbl.setText(mesdefault);
			}
			
			public void mouseEntered(MouseEvent e) {
				lbl.setText(mesMake);
				
			}
			
			public void mouseClicked(MouseEvent e) {
				JFrame myparent = new JFrame();
				myparent.setLocation(getLocation());
				myparent.setSize(getSize());

				new frmMake(frmLogoIn, myparent, true);
				
			}
		});
		
		BCancelReason.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {}
			
			public void mousePressed(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {
				lbl.setText(mesdefault);
			}
			
			public void mouseEntered(MouseEvent e) {
				lbl.setText(mesCanselReason);
				
			}
			
			public void mouseClicked(MouseEvent e) {
				JFrame myparent = new JFrame();
				myparent.setLocation(getLocation());
				myparent.setSize(getSize());

				new frmCencelReason(frmLogoIn, myparent, true);
				
			}
		});
		
		BGroup.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {}
			
			public void mousePressed(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {
				lbl.setText(mesdefault);
			}
			
			public void mouseEntered(MouseEvent e) {
				lbl.setText(mesGroup);
				
			}
			
			public void mouseClicked(MouseEvent e) {
				JFrame myparent = new JFrame();
				myparent.setLocation(getLocation());
				myparent.setSize(getSize());

				new frmGroup(frmLogoIn, myparent, true);
				
			}
		});
		
		BSection.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {}
			
			public void mousePressed(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {
				lbl.setText(mesdefault);
			}
			
			public void mouseEntered(MouseEvent e) {
				lbl.setText(mesSection);
				
			}
			
			public void mouseClicked(MouseEvent e) {
				JFrame myparent = new JFrame();
				myparent.setLocation(getLocation());
				myparent.setSize(getSize());

				new frmSection(frmLogoIn, myparent, true);
				
			}
		});
		
		BTax.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {}
			
			public void mousePressed(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {
				lbl.setText(mesdefault);
			}
			
			public void mouseEntered(MouseEvent e) {
				lbl.setText(mesTax);
				
			}
			
			public void mouseClicked(MouseEvent e) {
				JFrame myparent = new JFrame();
				myparent.setLocation(getLocation());
				myparent.setSize(getSize());

				new frmTax(frmLogoIn, myparent, true);
				
			}
		});
		
		BCafeKeys.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {}
			
			public void mousePressed(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {
				lbl.setText(mesdefault);
			}
			
			public void mouseEntered(MouseEvent e) {
				lbl.setText(mesCafeKeys);
				
			}
			
			public void mouseClicked(MouseEvent e) {
				JFrame myparent = new JFrame();
				myparent.setLocation(getLocation());
				myparent.setSize(getSize());

				new frmCafeKeys(frmLogoIn, myparent, true);
				
			}
		});
		
		BDiscount.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {}
			
			public void mousePressed(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {
				lbl.setText(mesdefault);
			}
			
			public void mouseEntered(MouseEvent e) {
				lbl.setText(mesDiscount);
				
			}
			
			public void mouseClicked(MouseEvent e) {
				JFrame myparent = new JFrame();
				myparent.setLocation(getLocation());
				myparent.setSize(getSize());

				new frmDiscount(frmLogoIn, myparent, true);
				
			}
		});
		
		BImages.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {}
			
			public void mousePressed(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {
				lbl.setText(mesdefault);
			}
			
			public void mouseEntered(MouseEvent e) {
				lbl.setText(mesImages);
				
			}
			
			public void mouseClicked(MouseEvent e) {
				JFrame myparent = new JFrame();
				myparent.setLocation(getLocation());
				myparent.setSize(getSize());

				new frmImages(frmLogoIn, myparent, true);
				
			}
		});	
		
		BInv.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {}
			
			public void mousePressed(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {
				lbl.setText(mesdefault);
			}
			
			public void mouseEntered(MouseEvent e) {
				lbl.setText(mesInv);
				
			}
			
			public void mouseClicked(MouseEvent e) {
				// Unlike most sections, invoices open as frmMain, built from frmLogoIn alone with
				// no owner frame.
				new frmMain(frmLogoIn);
			}
		});
		BListPrice.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {}
			
			public void mousePressed(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {
				lbl.setText(mesdefault);
			}
			
			public void mouseEntered(MouseEvent e) {
				lbl.setText(mesListPrice);
				
			}
			
			public void mouseClicked(MouseEvent e) {
				JFrame myparent = new JFrame();
				myparent.setLocation(getLocation());
				myparent.setSize(getSize());
				
				
				new frmListSpecification(frmLogoIn, myparent, true);
			}
		});
		
		BDoc.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {}
			
			public void mousePressed(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {
				lbl.setText(mesdefault);
			}
			
			public void mouseEntered(MouseEvent e) {
				lbl.setText(mesDoc);
				
			}
			
			public void mouseClicked(MouseEvent e) {
				JFrame myparent = new JFrame();
				myparent.setLocation(getLocation());
				myparent.setSize(getSize());
				
				
				new frmInputMsg(frmLogoIn, myparent, true);
			}
		});
		
		BMatrix.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {}
			
			public void mousePressed(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {
				lbl.setText(mesdefault);
			}
			
			public void mouseEntered(MouseEvent e) {
				lbl.setText(mesMatrix);
				
			}
			
			public void mouseClicked(MouseEvent e) {
				JFrame myparent = new JFrame();
				myparent.setLocation(getLocation());
				myparent.setSize(getSize());
				
				
				new frmListMatrix(frmLogoIn, myparent, true);

			}
		});
		BPaymentList.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {}
			
			public void mousePressed(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {
				lbl.setText(mesdefault);
			}
			
			public void mouseEntered(MouseEvent e) {
				lbl.setText(mesPaymentList);
				
			}
			
			public void mouseClicked(MouseEvent e) {
				JFrame myparent = new JFrame();
				myparent.setLocation(getLocation());
				myparent.setSize(getSize());
				
				
				new frmPaymentList(frmLogoIn, myparent, true);
			
			}
		});

		
		
		// This item acts in mouseReleased rather than through an ActionListener, so it runs when
		// the mouse button is released over it. Otherwise it follows the same tray-or-exit rule as
		// the window's close button.
		menuFileExit.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {
				if(!trayok) {
					if (JOptionPane.showConfirmDialog(null,
		        	    "Закончить работу с программой 'Менеджер сетевого магазина'",
		        	    "Подтверждение", JOptionPane.YES_NO_OPTION) == 0) {
						dispose();
						System.exit(0);
					}
				}
				
				if(trayok)
					setVisible(false);

				
			}
			
			public void mousePressed(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {
				lbl.setText(mesdefault);
			}
			
			public void mouseEntered(MouseEvent e) {
				// Hovering over the menu item also drives the description label, just like the
				// buttons.
				lbl.setText(mesFileExit);
			}
			
			public void mouseClicked(MouseEvent e) {}
		});
		
		// These extra-menu items use ActionListener, so they open on mouse or keyboard menu
		// selection. Each one gets a fresh owner frame that copies this window's bounds.
		menuAZSGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFrame myparent = new JFrame();
				myparent.setLocation(getLocation());
				myparent.setSize(getSize());

				new frmGroupIdent(frmLogoIn, myparent, true);
			}
		});
		
		menuInStore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFrame myparent = new JFrame();
				myparent.setLocation(getLocation());
				myparent.setSize(getSize());

				new frmInStore(frmLogoIn, myparent, true);
			}
		});
		
		menudataoutlog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFrame myparent = new JFrame();
				myparent.setLocation(getLocation());
				myparent.setSize(getSize());

				new frmAutoOrderReports(frmLogoIn, myparent, true);
			}
		});
		
		BReports.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {}
			
			public void mousePressed(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {
				lbl.setText(mesdefault);
			}
			
			public void mouseEntered(MouseEvent e) {
				lbl.setText(mesReports);
				
			}
			
			public void mouseClicked(MouseEvent e) {
				// Reports open in myBrowser, built from frmLogoIn alone with no owner frame.
				new myBrowser(frmLogoIn);

			}
		});

		
		// Buttons go in column 2, one per 30px row: rows 2, 4, 6 and so on up to 34. The literals
		// 02, 04 and 06 are octal in Java, but each equals its decimal value.
		this.add(BList, new CellConstraints(2, 02, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BSuplier, new CellConstraints(2, 04, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BStore, new CellConstraints(2, 06, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BStore, new CellConstraints(2, 06, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

		this.add(BGroup, new CellConstraints(2, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BTax, new CellConstraints(2, 10, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BSection, new CellConstraints(2, 12, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		
		this.add(BMake, new CellConstraints(2, 14, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		
		this.add(BCancelReason, new CellConstraints(2, 16, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BCafeKeys, new CellConstraints(2, 18, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BDiscount, new CellConstraints(2, 20, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BImages, new CellConstraints(2, 22, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BInv, new CellConstraints(2, 24, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BListPrice, new CellConstraints(2, 26, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BMatrix, new CellConstraints(2, 28, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BPaymentList, new CellConstraints(2, 30, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BDoc, new CellConstraints(2, 32, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BReports, new CellConstraints(2, 34, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

		// Spans 30 rows starting at row 2, so it covers rows 2 through 31, ending beside the
		// BPaymentList row at 30. The buttons in rows 32 and 34 sit beside the empty row 33 and
		// beyond.
		this.add(infopanel, new CellConstraints(4, 2, 1, 30, CellConstraints.FILL, CellConstraints.FILL));
		infopanel.setBorder(BorderFactory.createTitledBorder("Описание"));
		infopanel.add(lbl);
		// Sets the default text before any hover, so the panel is not empty at start.
		lbl.setText(mesdefault);
		
		
		// The window is shown before tray setup, so it appears whether or not the platform
		// supports a tray.
		this.setVisible(true);
				
		
		// START TRAY
		
		if(SystemTray.isSupported()) {
			
			// Everything in this block runs only when the platform has a system tray. Without one,
			// trayok stays false and closing the window always offers to exit.
			final SystemTray systemTray = SystemTray.getSystemTray();
			
			PopupMenu trayMenu = new PopupMenu();
			
			// Создаем элемент с действием exit, примен=> завершение программы.
			MenuItem exitItem = new MenuItem("Завершение программы");
		    // The tray exit item asks for confirmation regardless of trayok, and it can be reached
		    // only once the tray exists.
		    exitItem.addActionListener(new ActionListener() {
		        public void actionPerformed(ActionEvent e) {
		        	if (JOptionPane.showConfirmDialog(null,
		        	    "Закончить работу с программой 'Менеджер сетевого магазина'",
		        	    "Подтверждение", JOptionPane.YES_NO_OPTION) == 0) {
						dispose();
						System.exit(0);
					}
		        }
		    });
			
			
		    
		    MenuItem showItem = new MenuItem("Менеджер сетевого магазина");
		    showItem.addActionListener(new ActionListener() {
		        public void actionPerformed(ActionEvent e) {
		        	// Re-shows the hidden window; the double-click handler below does the same.
		        	setVisible(true);
		        }
		    });
		    
		    trayMenu.add(showItem);
			trayMenu.addSeparator();
		    trayMenu.add(exitItem);

		    // The icon starts with the tray_ok image and the "no new documents" tooltip. This
		    // matches the initial false value of haveMessage, so a first check that finds nothing
		    // changes nothing.
		    trayIcon = new TrayIcon(Config.tray_ok, "Новые документы отсутствуют", trayMenu);
		          
		    // Lets AWT scale the image to the icon size the tray uses.
		    trayIcon.setImageAutoSize(true);
		          
		    trayIcon.addMouseListener(new MouseAdapter() {
		        @Override
		        public void mouseClicked(MouseEvent e) {
		            // Only a double click restores the window; a single click does nothing in this
		            // handler.
		            if (e.getClickCount() == 2) {
		            	setVisible(true);
		            } 
		        }
		    });
		        
		        try
		        {
		        	
		          // If the tray rejects the icon, the error is printed to stderr and setup carries
		          // on, including starting the polling thread.
		          systemTray.add(trayIcon);
		        }
		        catch (AWTException awtException)
		        {
		          System.err.println("Ошибка элемента Tray");
		        }

		    
		    // The thread starts only after trayIcon is assigned, so it never sees a null icon. It
		    // keeps running until it is interrupted.
		    MyRunnable runnable = new MyRunnable();
	        new Thread(runnable).start();
		    // Set last, after the thread starts; the close handlers read it on the Swing event
		    // thread.
		    trayok = true;
		}
		// END TRAY
	}
	
	// Раз в минуту проверяет наличие непроведенных документов и обновляет значок в трее
	class MyRunnable implements Runnable {
        /**
         * Each pass first sleeps 1000*10*6 = 60000 ms, one minute, so the first check comes a
         * minute after startup. It then asks whether any gj_send row for the current shop is not
         * done, asked and not marked. An interrupt breaks the loop and ends the thread, while an
         * SQLException is logged and the loop goes on to its next sleep.
         */
        public void run() {
                    for(;;) {
                            try {
                                    try {
										Thread.sleep(1000*10*6);   
	                                    
			                            // sf_get_cur_id_shop() is evaluated once in the WITH
			                            // clause and joined as A.idshop. The limit of 1 suffices
			                            // because only whether a row exists matters, and that is
			                            // read through rs.next().
			                            String strSQL = "WITH A AS (SELECT sf_get_cur_id_shop() as idshop) select id from gj_send, A " +
			                            				"where done=false and ask=true and mark=false and id_shop=A.idshop limit 1";
			                            
			                            ResultSet rs = null;
			                            
		                                rs = lnfrmLogo.conn.QueryAsk(strSQL);
		                                	                                
		                                if(rs.next()) {
		                                	// The icon and tooltip switch only on the change from
		                                	// no pending documents to some, so repeated finds
		                                	// leave them alone.
		                                	if(!haveMessage) {
		                                		trayIcon.setImage(Config.tray_mes);
		                                		trayIcon.setToolTip("Существуют непроведенные документы");
		                                	}
		                                	
		                                	// The balloon appears only on that same change, and
		                                	// only while the window is hidden. For example, if
		                                	// documents appear while the window is open, the icon
		                                	// changes but no balloon shows. haveMessage is then
		                                	// true, so hiding the window later shows no balloon
		                                	// either, until a check finds nothing and the state
		                                	// resets.
		                                	if(!haveMessage && !isVisible())
		                                		trayIcon.displayMessage("Внимание", "Существуют непроведенные документы",
				                                        TrayIcon.MessageType.INFO);
		                                	haveMessage = true;
		                                } else {
		                                	// On the change back to no pending documents, the icon
		                                	// and tooltip return to their initial state.
		                                	if(haveMessage) {
		                                		trayIcon.setImage(Config.tray_ok);
		                                		trayIcon.setToolTip("Новые документы отсутствуют");
		                                	}
		                                	haveMessage = false;
		                                }
                                            

									} catch (InterruptedException e) {
										// An interrupt during the sleep ends the loop and with it
										// the thread.
										break;
									}
                                    
                            } catch (SQLException e) {
                            	// Query errors are only written to frmLogo's error log.
                            	// haveMessage and the icon keep their last state until a later
                            	// check succeeds.
                            	lnfrmLogo.log.writeErr(e.getMessage());
							}
                    }
            }
    }
	
}

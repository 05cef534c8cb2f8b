/*
 * Builds the launcher window of the network-shop manager: a column of eighteen buttons, each
 * opening its own reference or document form, next to a titled panel whose label shows the help
 * text for the button or exit item under the mouse. The is_strkey flag of the passed-in frmLogo
 * disables the buttons and the extra menu at construction, and most click handlers check it again.
 * When the platform has a system tray, the constructor adds a tray icon with restore and exit
 * items. It also starts a polling thread that switches the icon between Config.tray_ok and
 * Config.tray_mes as unprocessed documents appear and disappear in the database. Finally it sets
 * trayok, which turns closing the window into hiding it.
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

/**
 * The main window. All wiring happens in the constructor. Afterwards the frame reacts only to
 * mouse, menu and tray events and to the background poll.
 */
public class frmUpLevelMain extends JFrame {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Put into lbl at startup and restored by every mouseExited handler, so the panel falls back
	 * to this text whenever the pointer leaves a button or the exit item.
	 */
	private String mesdefault="<html><br/>Основное окно менеджера сетевого магазина.<br/>При наведении на кнопку появится подсказка о<br/>действиях внутри выбранного раздела.</html>";
		
	/**
	 * Each button below is paired with an HTML help string that its mouseEntered handler puts into
	 * lbl. The <html> wrapper makes JLabel honour the <br/> line breaks.
	 */
	private JButton BList=new JButton("Справочник товаров");
	private String mesList="<html><br/>Справочник товаров используется для управления<br/>списком товаров.<br/>В данном разделе можно:<br/>- Создавать товар<br/>- Изменять свойства товара<br/>- Удалять товар<br/>- Изменять группу товар<br/>- Редактировать штрих-кода товаров<br/>- Присвоить секций товару</html>";
	
	private JButton BTax=new JButton("Справочник налогов");
	private String mesTax="<html><br/>Справочник налогов используется для управления<br/>списком налогов.<br/>В данном разделе можно:<br/>- Создавать налог<br/>- Изменять налог<br/>- Удалять налог</html>";
	
	private JButton BStore=new JButton("Справочник складов");
	private String mesStore="<html><br/>Справочник складов используется для управления<br/>списком складов.<br/>В данном разделе можно:<br/>- Создавать склады<br/>- Изменять склады</html>";
	
	private JButton BSuplier=new JButton("Справочник поставщиков");
	private String mesSupplier="<html><br/>Справочник поставщиков используется для<br/>управления списком поставщиков.<br/>В данном разделе можно:<br/>- Создавать поставщиков<br/>- Изменять поставщиков</html>";
	
	private JButton BGroup=new JButton("Справочник групп");
	private String mesGroup="<html><br/>Справочник групп товаров используется для<br/>управления списком групп товаров.<br/>В данном разделе можно:<br/>- Создавать группы<br/>- Изменять группы<br/>- Удалять группы<br/>- Перемещать группы</html>";
	
	private JButton BSection=new JButton("Справочник секций");
	private String mesSection="<html><br/>Справочник секций товаров используется для<br/>управления списком секций.<br/>Секции используются для дополнительной<br/>группировки товаров с возможностью установки<br/>специальных действий на товар в секции.<br/>В данном разделе можно:<br/>- Создавать секции<br/>- Изменять секции<br/>- Удалять секции</html>";
	
	private JButton BMake=new JButton("Справочник рецептов");
	private String mesMake="<html><br/>Справочник рецептов используется для управления<br/>списком рецептов приготовления кафе.<br/>В данном разделе можно:<br/>- Создавать рецепты<br/>- Изменять рецепты<br/>- Удалять рецепты</html>";
	
	private JButton BCancelReason=new JButton("Справочник причин списания");
	private String mesCanselReason="<html><br/>Справочник причин списания используется для<br/>управления списком причин списания, из которого<br/>товаровед выбирает причину документа списания<br/>товара.<br/>В данном разделе можно:<br/>- Создавать причину списания<br/>- Изменять причину списания<br/>- Удалять причину списания</html>";
	
	private JButton BCafeKeys=new JButton("Справочник кнопок кафе");
	private String mesCafeKeys="<html><br/>Справочник кнопок кафе используется для<br/>управления группами и товарами в окне выбора товара кафе<br/>на месте оператора и ТСО.</html>";
	
	private JButton BDiscount=new JButton("Справочник промоакций");
	private String mesDiscount="<html><br/>Справочник промоакций используется для<br/>управления промоакциями.<br/>В данном разделе можно:<br/>- Создавать промоакцию<br/>- Изменять промоакцию<br/>- Удалить промоакцию</html>";
	
	private JButton BImages=new JButton("Справочник изображений");
	private String mesImages="<html><br/>Справочник изображений используется для<br/>управления изображений, которые отображаются<br/> на экранах АЗС.<br/>В данном разделе можно:<br/>- Создавать изображение<br/>- Изменять изображение<br/>- Удалить изоюражение</html>";
	
	private JButton BInv=new JButton("Накладные");
	private String mesInv="<html><br/>Накладные используется для создания накладных<br/>для подчиненных АЗС.<br/>В данном разделе можно выполнить операции:<br/>- Приход от поставщика<br/>- Приход с др. склада<br/>- Списание<br/>- Возврат поставщику<br/>- Перемещение на др. склад<br/>- Переоценка<br/>- Производство<br/>на подчиненных АЗС.</html>";
	
	private JButton BListPrice = new JButton("Справочник спец. товаров");
	private String mesListPrice="<html><br/>Справочник спецификаций товаров используется для управления ценами<br/>на подчиненных АЗС.<br/>В данном разделе можно установить:<br/>- Цены продажи<br/>- Наценка<br/>- Цены закупки без НДС<br/>- Цены закупки с НДС<br/>- Отмена цен<br/>на подчиненных АЗС.<br/>После установки цен товаровед на АЗС сможет<br/>выполнять все операции только используя цены,<br/>установленные из офиса</html>";
	
	private JButton BListCennic = new JButton("Справочник ценников товаров");
	private String mesListCennic="<html><br/>Справочник ценников товаров используется для управления ценниками<br/>на товары.<br/>В данном разделе можно установить:<br/>- Цены продажи<br/>- Наценка<br/>- Тип ценника для выбранного товара<br/>- Дополнительные поля для ценника товара</html>";
	
	private JButton BDoc=new JButton("Документы");
	private String mesDoc="<html><br/>Документы используются для отображение списком<br/>сообщений от АЗС.<br/>Если на подчиненных АЗС вводят изменения<br/>справочников,в данном разделе отобразятся<br/>внесенные изменения.<br/>Только после подтверждения изменения в данном<br/>разделе, изменения вступят в силу и отправятся<br/>на подчиненные АЗС.</html>";
	
	private JButton BMatrix=new JButton("Ассортиментная матрица");
	private String mesMatrix="<html><br/>Данный раздел предназначен для выбора <br/>ассортимента, разрешенного к продаже на каждой <br/>АЗС.</html>";
	
	private JButton BPaymentList = new JButton("Товар вида оплаты");
	private String mesPaymentList="<html><br/>Данный раздел предназначен для выбора <br/>установки товара, который можно продавать<br/> по видам оплат АЗС.</html>";
	
	private JButton BReports=new JButton("Отчеты");
	private String mesReports="<html><br/>Данный раздел предназначен для построения <br/>отчетов.</html>";
	
	/**
	 * Holds two menus: File, which is never disabled so exiting stays possible, and the extra
	 * menu, which is disabled together with the buttons.
	 */
	private JMenuBar menuBar=new JMenuBar();
	
	private JMenu menuFile=new JMenu("Файл");
	private JMenuItem menuFileExit=new JMenuItem("Выход");
	/**
	 * Hover text for the exit item. It is used only by that item's mouseEntered handler.
	 */
	private String mesFileExit="<html><br/>Данное окно будет закрыто.<br/>Программа будет продолжать работать в системном<br/>меню. Для вызова данного окна, после закрытия,<br/>нажмите дважды на левой кнопкой мыши на<br/>значек в системном меню.</html>";
	
	private JMenu menuAdd=new JMenu("Дополнительно");
	/**
	 * Its listener is always registered, but the item is added to menuAdd only when the
	 * configuration check in the constructor passes.
	 */
	private JMenuItem menuAZSGroups=new JMenuItem("Справочник групп АЗС");
	private JMenuItem menuInStore=new JMenuItem("Справочник внутренних складов");
	/**
	 * Added to menuAdd only when localConf.bHaveAutoOrder is true.
	 */
	private JMenuItem menudataoutlog=new JMenuItem("Продажи, остатки и поступления");
	
	/**
	 * Right-hand panel in layout column 4. Its single child lbl is the only component whose text
	 * changes on hover.
	 */
	private JPanel infopanel=new JPanel();
	private JLabel lbl=new JLabel();
	
	frmShopNum ShopNum;
	
	/**
	 * Stays null when SystemTray is unsupported. In that case the polling thread is never started,
	 * so run() never dereferences it.
	 */
	TrayIcon trayIcon;
	
	/**
	 * False until the tray icon and polling thread are set up at the end of the constructor. While
	 * false, both the window close and the exit item offer to end the program instead of hiding
	 * the window.
	 */
	boolean trayok=false;
	
	/**
	 * Kept so the polling thread can reach the shared database connection (conn) and error log
	 * (log).
	 */
	frmLogo lnfrmLogo;
	
	/**
	 * Result of the previous poll, read and written only inside MyRunnable.run(). It lets the loop
	 * touch the tray icon only when the result changes.
	 */
	boolean haveMessage=false;
	
	/**
	 * Background poller started once from the constructor. It checks the database every 60 seconds
	 * for pending documents of the current shop and mirrors the answer in the tray icon.
	 */
	class MyRunnable implements Runnable {
		public void run() {
			for(;;) {
				try {
					try {
						// Sleeping before the query means the first check runs a full minute after
						// start. An interrupt during the sleep ends the thread through return.
						Thread.sleep(60_000);
					} catch (InterruptedException e) {
						return;
					}
					// Asks for at most one id in gj_send for the shop returned by
					// sf_get_cur_id_shop() with done=false, ask=true and mark=false. Because of
					// limit 1 and the single next() call, only whether such a row exists matters.
					ResultSet exe = lnfrmLogo.conn.QueryAsk("WITH A AS (SELECT sf_get_cur_id_shop() as idshop) select id from gj_send, A where done=false and ask=true and mark=false and id_shop=A.idshop limit 1");
					// Example: the first poll finds a row while haveMessage is false, so the icon
					// and tooltip switch to the message state and haveMessage becomes true. Later
					// polls that still find a row change nothing. The first poll that finds none
					// switches back.
					if(exe.next()) {
						if(!haveMessage) {
							trayIcon.setImage(Config.tray_mes);
							trayIcon.setToolTip("Существуют непроведенные документы");					
						}
						// The balloon shows only on the false-to-true change and only while the
						// window is hidden. If the window is visible, just the icon and tooltip
						// change.
						if(!haveMessage && !isVisible())
							trayIcon.displayMessage("Внимание", "Существуют непроведенные документы", TrayIcon.MessageType.INFO);
						haveMessage=true;
					} else {
						// Reverse change. The icon and tooltip are reset only when the previous
						// poll had reported pending documents.
						if(haveMessage) {
							trayIcon.setImage(Config.tray_ok);
							trayIcon.setToolTip("Новые документы отсутствуют");
						}
						haveMessage=false;
					}
				} catch (SQLException e) {
					lnfrmLogo.log.writeErr(e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Order inside the constructor: permission gating, close handling and menus, then layout and
	 * listeners, then component placement and setVisible. The tray and polling thread come last,
	 * because the thread needs trayIcon assigned and trayok must only turn true once the tray
	 * setup has run.
	 */
	public frmUpLevelMain(frmLogo frmLogoIn) {
		super("Менеджер сетевого магазина");
		
		lnfrmLogo=frmLogoIn;
		
		// Without is_strkey, every button except BDiscount and the whole extra menu are greyed
		// out. The File menu stays enabled so the exit item still works.
		if(!frmLogoIn.is_strkey) {
			BList.setEnabled(false);
			BTax.setEnabled(false);
			BStore.setEnabled(false);
			BSuplier.setEnabled(false);
			BGroup.setEnabled(false);
			BSection.setEnabled(false);
			BMake.setEnabled(false);
			BCancelReason.setEnabled(false);
			BCafeKeys.setEnabled(false);
			BImages.setEnabled(false);
			BInv.setEnabled(false);
			BListPrice.setEnabled(false);
			BListCennic.setEnabled(false);
			BDoc.setEnabled(false);
			BMatrix.setEnabled(false);
			BPaymentList.setEnabled(false);
			BReports.setEnabled(false);
			menuAdd.setEnabled(false);
		}
		
		// Only windowClosing does anything. The other callbacks exist because WindowListener
		// requires them.
		addWindowListener(new WindowListener() {

			@Override
			public void windowActivated(WindowEvent arg0) {
				
			}

			@Override
			public void windowClosed(WindowEvent arg0) {
				
			}

			@Override
			public void windowClosing(WindowEvent arg0) {
				// With no tray, the user is asked whether to end the program, and answering No
				// leaves the window open because of DO_NOTHING_ON_CLOSE. With a tray, the window
				// is only hidden. It can be reopened by double-clicking the tray icon or from its
				// popup menu.
				if (!trayok) {
	                if (JOptionPane.showConfirmDialog(null, "Закончить работу с программой 'Менеджер сетевого магазина'", "Подтверждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
	                    // dispose() releases the window and System.exit(0) then ends the whole
	                    // JVM, including the endless polling thread.
	                    dispose();
	                    System.exit(0);
	                }
				} else {
					setVisible(false);
				}
				
			}

			@Override
			public void windowDeactivated(WindowEvent arg0) {
				
			}

			@Override
			public void windowDeiconified(WindowEvent arg0) {
				
			}

			@Override
			public void windowIconified(WindowEvent arg0) {
				
			}

			@Override
			public void windowOpened(WindowEvent arg0) {
				
			}
			
		});
		
		setJMenuBar(menuBar);
		
		menuFile.add(menuFileExit);
		
		menuBar.add(menuFile);
		
		// menuAZSGroups is placed in the extra menu only when this configuration entry equals the
		// string "2". menuInStore is always added.
		if (frmLogoIn.localConf.bConf[79].equals("2"))
			menuAdd.add(menuAZSGroups);
		menuAdd.add(menuInStore);
		if (frmLogoIn.localConf.bHaveAutoOrder)
			menuAdd.add(menudataoutlog);
		
		menuBar.add(menuAdd);
		
		// A fixed 700 by 740 window. Passing null to setLocationRelativeTo centres it on the
		// screen.
		this.setSize(700,740);
		setLocationRelativeTo(null);
		
		// Column 2 holds the buttons and column 4 the description panel, each starting at 100 px.
		// Their grow weights 1 and 2 split any extra width so that every 3 px go 1 to the buttons
		// and 2 to the panel. Even rows 2 to 36 are the 30 px button rows, the 5 px rows between
		// them are gaps, and the growing 5 px row after them absorbs extra height.
		setLayout(new FormLayout("5px,100px:grow(1),5px,100px:grow(2),5px",
				"5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px:grow(1),5px"));
		// Without DO_NOTHING_ON_CLOSE, Swing's default of hiding the frame would apply even when
		// the user answers No in the close dialog.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		
		ShopNum = new frmShopNum(frmLogoIn,this,false,false);
		
		// Buttons get only MouseListeners, so keyboard activation of a button opens nothing. Swing
		// still delivers mouse events to listeners on a disabled button, so the is_strkey check
		// inside mouseClicked is what stops the form from opening.
		BList.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				if(frmLogoIn.is_strkey) {
					// A throwaway JFrame with this window's position and size is passed to the
					// form as its frame argument. It is never made visible here.
					JFrame Nframe=new JFrame();
					Nframe.setLocation(getLocation());
					Nframe.setSize(getSize());
					new frmList(frmLogoIn,Nframe,null,true,"NULL");
				}
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbl.setText(mesList);
				
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				lbl.setText(mesdefault);
				
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				
			}
			
		});
		
		// Same pattern as BList: a gated click opens the supplier form and hovering swaps the help
		// text.
		BSuplier.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				if(frmLogoIn.is_strkey) {
					JFrame Nframe=new JFrame();
					Nframe.setLocation(getLocation());
					Nframe.setSize(getSize());
					new frmSupplier(frmLogoIn,Nframe,true);
				}
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbl.setText(mesSupplier);
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				lbl.setText(mesdefault);
				
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				
			}
			
		});
		
		BStore.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				if(frmLogoIn.is_strkey) {
					JFrame Nframe=new JFrame();
					Nframe.setLocation(getLocation());
					Nframe.setSize(getSize());
					new frmStore(frmLogoIn,Nframe,true);
				}
				
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbl.setText(mesStore);
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				lbl.setText(mesdefault);
				
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				
			}
			
		});
		
		// Same pattern, opening the recipe form.
		BMake.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				if(frmLogoIn.is_strkey) {
					JFrame Nframe=new JFrame();
					Nframe.setLocation(getLocation());
					Nframe.setSize(getSize());
					new frmMake(frmLogoIn,Nframe,true);
				}
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbl.setText(mesMake);
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				lbl.setText(mesdefault);
				
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				
			}
			
		});
		
		// Same pattern, opening the cancellation-reason form.
		BCancelReason.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				if(frmLogoIn.is_strkey) {
					JFrame Nframe=new JFrame();
					Nframe.setLocation(getLocation());
					Nframe.setSize(getSize());
					new frmCencelReason(frmLogoIn,Nframe,true);
				}		
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbl.setText(mesCanselReason);	
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				lbl.setText(mesdefault);
				
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				
			}
			
		});
		
		BGroup.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				if(frmLogoIn.is_strkey) 
					{
					JFrame Nframe=new JFrame();
					Nframe.setLocation(getLocation());
					Nframe.setSize(getSize());
					new frmGroup(frmLogoIn,Nframe,true);
				}
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbl.setText(mesGroup);
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				lbl.setText(mesdefault);
				
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				
			}
			
		});
		
		BSection.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				if(frmLogoIn.is_strkey) {
					JFrame Nframe=new JFrame();
					Nframe.setLocation(getLocation());
					Nframe.setSize(getSize());
					new frmSection(frmLogoIn,Nframe,true);
				}	
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbl.setText(mesSection);				
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				lbl.setText(mesdefault);
				
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				
			}
			
		});
		
		BTax.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				if(frmLogoIn.is_strkey) {
					JFrame Nframe=new JFrame();
					Nframe.setLocation(getLocation());
					Nframe.setSize(getSize());
					new frmTax(frmLogoIn,Nframe,true);
				}			
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbl.setText(mesTax);
				
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				lbl.setText(mesdefault);
				
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				
			}
			
		});
		
		// Same pattern, opening the cafe-key form.
		BCafeKeys.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				if(frmLogoIn.is_strkey) {
					JFrame Nframe=new JFrame();
					Nframe.setLocation(getLocation());
					Nframe.setSize(getSize());
					new frmCafeKeys(frmLogoIn,Nframe,true);
				}		
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbl.setText(mesCafeKeys);
				
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				lbl.setText(mesdefault);
				
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				
			}
			
		});
		
		BListCennic.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				if(frmLogoIn.is_strkey) {
			    	JFrame Nframe=new JFrame();
			    	Nframe.setLocation(getLocation());
			    	Nframe.setSize(getSize());
					new frmListCennic(frmLogoIn,Nframe,true);
				}	
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbl.setText(mesListCennic);
				
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				lbl.setText(mesdefault);
				
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				
			}
			
		});
		
		// This handler has no is_strkey check, and the button is not in the disable list, so the
		// promotion form opens for every user.
		BDiscount.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				JFrame Nframe=new JFrame();
				Nframe.setLocation(getLocation());
				Nframe.setSize(getSize());
				new frmDiscount(frmLogoIn,Nframe,true);
				
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbl.setText(mesDiscount);
				
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				lbl.setText(mesdefault);
				
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				
			}
			
		});
		
		BImages.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				if(frmLogoIn.is_strkey) {
					JFrame Nframe=new JFrame();
					Nframe.setLocation(getLocation());
					Nframe.setSize(getSize());
					new frmImages(frmLogoIn,Nframe,true);
				}	
				
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbl.setText(mesImages);
				
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				lbl.setText(mesdefault);
				
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				
			}
			
		});
		
		// Unlike the other handlers, this one opens frmMain with only frmLogoIn and builds no
		// helper frame.
		BInv.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				if(frmLogoIn.is_strkey) {
					new frmMain(frmLogoIn);
				}
				
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbl.setText(mesInv);
				
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				lbl.setText(mesdefault);
				
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				
			}
			
		});
		
		BListPrice.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				if(frmLogoIn.is_strkey) {
					JFrame Nframe=new JFrame();
					Nframe.setLocation(getLocation());
					Nframe.setSize(getSize());
					new frmListSpecification(frmLogoIn,Nframe,true);
				}			
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbl.setText(mesListPrice);
				
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				lbl.setText(mesdefault);
				
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				
			}
			
		});
		
		// Opens the incoming-message form under the same is_strkey gate.
		BDoc.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				if(frmLogoIn.is_strkey) {
					JFrame Nframe=new JFrame();
					Nframe.setLocation(getLocation());
					Nframe.setSize(getSize());
					new frmInputMsg(frmLogoIn,Nframe,true);
				}
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbl.setText(mesDoc);
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				lbl.setText(mesdefault);
			}

			@Override
			public void mousePressed(MouseEvent arg0) {}

			@Override
			public void mouseReleased(MouseEvent arg0) {}		
		});
		
		BMatrix.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				if(frmLogoIn.is_strkey) {
					JFrame Nframe=new JFrame();
					Nframe.setLocation(getLocation());
					Nframe.setSize(getSize());
					new frmListMatrix(frmLogoIn,Nframe,true);
				}			
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbl.setText(mesMatrix);			
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				lbl.setText(mesdefault);				
			}

			@Override
			public void mousePressed(MouseEvent arg0) {				
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {				
			}
			
		});
		
		BPaymentList.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				if(frmLogoIn.is_strkey) {
					JFrame Nframe=new JFrame();
					Nframe.setLocation(getLocation());
					Nframe.setSize(getSize());
					new frmPaymentList(frmLogoIn,Nframe,true);
				}				
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbl.setText(mesPaymentList);				
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				lbl.setText(mesdefault);				
			}

			@Override
			public void mousePressed(MouseEvent arg0) {				
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {				
			}
			
		});
		
		// The exit item acts in mouseReleased rather than through an ActionListener. Its behaviour
		// matches the window close: offer to end the program when there is no tray, otherwise just
		// hide the window.
		menuFileExit.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {			
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbl.setText(mesFileExit);
				
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				lbl.setText(mesdefault);
				
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				if (!trayok) {
					if (JOptionPane.showConfirmDialog(null, "Закончить работу с программой 'Менеджер сетевого магазина'", "Подтверждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
		                    dispose();
		                    System.exit(0);
		                }
				} else {
					setVisible(false);
				}
			}
			
		});
		
		// The extra-menu items use ActionListeners and do not check is_strkey. Without is_strkey,
		// menuAdd is disabled, so its items cannot be reached.
		menuAZSGroups.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
		    	JFrame Nframe=new JFrame();
		    	Nframe.setLocation(getLocation());
		    	Nframe.setSize(getSize());
				new frmGroupIdent(frmLogoIn,Nframe,true);
			
				
			}
			
		});
		
		menuInStore.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
			    	JFrame Nframe=new JFrame();
			    	Nframe.setLocation(getLocation());
			    	Nframe.setSize(getSize());
					new frmInStore(frmLogoIn,Nframe,true);			
			}
			
		});
		
		// Reachable only when bHaveAutoOrder added this item to the menu.
		menudataoutlog.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
			    	JFrame Nframe=new JFrame();
			    	Nframe.setLocation(getLocation());
			    	Nframe.setSize(getSize());
					new frmAutoOrderReports(frmLogoIn,Nframe,true);
				
			}
			
		});
		
		// The reports button opens myBrowser with frmLogoIn, again gated by is_strkey.
		BReports.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				if(frmLogoIn.is_strkey) {
					new myBrowser(frmLogoIn);
				}		
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbl.setText(mesReports);
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				lbl.setText(mesdefault);
			}

			@Override
			public void mousePressed(MouseEvent arg0) {			
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {			
			}			
		});
        
        // Buttons fill column 2 from top to bottom in even rows 2 to 36. The on-screen order here,
        // not the field order, decides what the user sees, so a new button needs a new 30 px row
        // and gap in the layout.
        this.add(BList, new CellConstraints(2, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        this.add(BSuplier, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        this.add(BStore, new CellConstraints(2, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        this.add(BStore, new CellConstraints(2, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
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
        
        this.add(BListCennic, new CellConstraints(2, 34, 1, 1, CellConstraints.FILL, CellConstraints.FILL));     
        
        this.add(BReports, new CellConstraints(2, 36, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        
        // The panel starts at row 2 and spans 32 rows, covering rows 2 to 33. Its bottom therefore
        // lines up with the gap after BDoc at row 32, and the last two buttons have nothing beside
        // them.
        this.add(infopanel, new CellConstraints(4, 2, 1, 32, CellConstraints.FILL, CellConstraints.FILL));
        infopanel.setBorder(BorderFactory.createTitledBorder("Описание"));
        infopanel.add(lbl);
        // Seeds the label so the panel is not empty before the first hover.
        lbl.setText(mesdefault);
        
        // The window is shown before tray setup. If the tray is unsupported, the constructor stops
        // here with trayok still false, and closing the window ends the program.
        this.setVisible(true);
        
        // The tray icon, its menu and the polling thread are created only when the platform
        // reports tray support.
        if(SystemTray.isSupported()) {
        	SystemTray systemTray = SystemTray.getSystemTray();
            PopupMenu menu = new PopupMenu();
            MenuItem menuItem2 = new MenuItem("Завершение программы");
            // The tray exit item always asks for confirmation, whether the window is visible or
            // hidden.
            menuItem2.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	if (JOptionPane.showConfirmDialog(null, "Закончить работу с программой 'Менеджер сетевого магазина'", "Подтверждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
	                    dispose();
	                    System.exit(0);
	                }
                }
            });
            MenuItem menuItem3 = new MenuItem("Менеджер сетевого магазина");
            // Restores the hidden window without changing its position or size.
            menuItem3.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
	                setVisible(true);
                }
            });
            // Popup order is restore, separator, exit.
            menu.add(menuItem3);
            menu.addSeparator();
            menu.add(menuItem2);
            // Starting with tray_ok and the no-documents tooltip matches haveMessage=false, so the
            // first poll that finds a pending document produces a visible change.
            trayIcon = new TrayIcon(Config.tray_ok, "Новые документы отсутствуют", menu);
            // Scales the image to whatever size the platform's tray slot uses.
            trayIcon.setImageAutoSize(true);
            trayIcon.addMouseListener(new MouseAdapter() {

              public void mouseClicked(MouseEvent e) {
                // Only a double click restores the window. Single clicks are ignored.
                if (e.getClickCount()==2){
                	setVisible(true);
                }
              }
            });  
            // If adding the icon fails, a line goes to standard error and construction continues.
            try {
            	systemTray.add(trayIcon);
            } catch (AWTException e) {
                System.err.println("Ошибка элемента Tray");
            }  
            // Started only after trayIcon is assigned, since every state change in run() writes to
            // it.
            MyRunnable mr = new MyRunnable();  
            new Thread(mr).start();
            // Set last, so the close handlers only hide the window once the tray icon and poller
            // have been set up.
            trayok=true;
		} 
	}
}

/*
 * Builds the top-level window of the store network manager. It has fourteen buttons that each open
 * a catalogue editor or other section, and a description panel whose label shows help text for
 * whatever button or menu item is under the mouse. It also has an export menu that sends a full
 * catalogue to one shop, picked in frmShopNum, by running a database function. The constructor
 * does all the wiring and ends by showing the window and, when a system tray exists, adding a tray
 * icon and starting a poller thread. The poller swaps the icon when unprocessed documents appear
 * or vanish, and trayok decides whether closing exits or hides.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Config;
import com.selbetor.AdminGoods.mycomp.myBrowser;

import java.awt.AWTException;
import java.awt.Cursor;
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
 * Holds only widgets, help strings and a few flags; every action goes through the frmLogo passed
 * in, whose conn runs the SQL and whose log records failures.
 */
public class frmUpLevelMain extends JFrame {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Default description text; every mouseExited handler puts it back into lbl, so the panel
	 * falls back to it whenever the pointer leaves a button or menu item.
	 */
	private String mesdefault="<html><br/>Основное окно менеджера сетевого магазина.<br/>При наведении на кнопку появится подсказка о<br/>действиях внутри выбранного раздела.</html>";
	
	/**
	 * Each button below is paired with an HTML help string that its mouseEntered handler shows in
	 * lbl; the html wrapper makes JLabel render the br tags as line breaks.
	 */
	private JButton BList=new JButton("Справочник товаров");
	private String mesList="<html><br/>Справочник товаров используется для управления"+
	"<br/>списком товаров."+
	"<br/>В данном разделе можно:"+
	"<br/>- Создавать товар"+
	"<br/>- Изменять свойства товара"+
	"<br/>- Удалять товар"+
	"<br/>- Изменять группу товар"+
	"<br/>- Редактировать штрих-кода товаров"+
	"<br/>- Присвоить секций товару</html>";
	
	private JButton BTax=new JButton("Справочник налогов");
	private String mesTax="<html><br/>Справочник налогов используется для управления"+
	"<br/>списком налогов."+
	"<br/>В данном разделе можно:"+
	"<br/>- Создавать налог"+
	"<br/>- Изменять налог"+
	"<br/>- Удалять налог</html>";

	
	private JButton BStore=new JButton("Справочник складов");
	private String mesStore="<html><br/>Справочник складов используется для управления"+
	"<br/>списком складов."+
	"<br/>В данном разделе можно:"+
	"<br/>- Создавать склады"+
	"<br/>- Изменять склады</html>";
	
	private JButton BSuplier=new JButton("Справочник поставщиков");
	private String mesSupplier="<html><br/>Справочник поставщиков используется для"+
	"<br/>управления списком поставщиков."+
	"<br/>В данном разделе можно:"+
	"<br/>- Создавать поставщиков"+
	"<br/>- Изменять поставщиков</html>";

	private JButton BGroup=new JButton("Справочник групп");
	private String mesGroup="<html><br/>Справочник групп товаров используется для"+
	"<br/>управления списком групп товаров."+
	"<br/>В данном разделе можно:"+
	"<br/>- Создавать группы"+
	"<br/>- Изменять группы"+
	"<br/>- Удалять группы"+
	"<br/>- Перемещать группы</html>";
	
	private JButton BSection=new JButton("Справочник секций");
	private String mesSection="<html><br/>Справочник секций товаров используется для"+
	"<br/>управления списком секций."+
	"<br/>Секции используются для дополнительной"+
	"<br/>группировки товаров с возможностью установки"+
	"<br/>специальных действий на товар в секции."+
	"<br/>В данном разделе можно:"+
	"<br/>- Создавать секции"+
	"<br/>- Изменять секции"+
	"<br/>- Удалять секции</html>";

	private JButton BMake=new JButton("Справочник рецептов");
	private String mesMake="<html><br/>Справочник рецептов используется для управления"+
	"<br/>списком рецептов приготовления кафе."+
	"<br/>В данном разделе можно:"+
	"<br/>- Создавать рецепты"+
	"<br/>- Изменять рецепты"+
	"<br/>- Удалять рецепты</html>";

	private JButton BCancelReason=new JButton("Справочник причин списания");
	private String mesCanselReason="<html><br/>Справочник причин списания используется для"+
	"<br/>управления списком причин списания, из которого"+
	"<br/>товаровед выбирает причину документа списания"+
	"<br/>товара."+
	"<br/>В данном разделе можно:"+
	"<br/>- Создавать причину списания"+
	"<br/>- Изменять причину списания"+
	"<br/>- Удалять причину списания</html>";
	
	private JButton BCafeKeys=new JButton("Справочник кнопок кафе");
	private String mesCafeKeys="<html><br/>Справочник кнопок кафе используется для"+
	"<br/>управления группами и товарами в окне выбора товара кафе"+
	"<br/>на месте оператора и ТСО.</html>";
	
	private JButton BInv=new JButton("Накладные");
	
	private String mesInv = "<html><br/>Накладные используется для создания накладных"+
	"<br/>для подчиненных АЗС."+
	"<br/>В данном разделе можно выполнить операции:"+
	"<br/>- Приход от поставщика"+
	"<br/>- Приход с др. склада"+
	"<br/>- Списание"+
	"<br/>- Возврат поставщику"+
	"<br/>- Перемещение на др. склад"+
	"<br/>- Переоценка"+
	"<br/>- Производство"+
	"<br/>на подчиненных АЗС.</html>";
	
	private JButton BListPrice=new JButton("Цены товара");
	private String mesListPrice="<html><br/>Цены товара используется для управления ценами"+
	"<br/>на подчиненных АЗС."+
	"<br/>В данном разделе можно установить:"+
	"<br/>- Цены продажи"+
	"<br/>- Наценка"+
	"<br/>- Цены закупки без НДС"+
	"<br/>- Цены закупки с НДС"+
	"<br/>- Отмена цен"+
	"<br/>на подчиненных АЗС."+
	"<br/>После установки цен товаровед на АЗС сможет"+
	"<br/>выполнять все операции только используя цены,"+
	"<br/>установленные из офиса</html>";
	
	private JButton BDoc=new JButton("Документы");
	private String mesDoc="<html><br/>Документы используются для отображение списком"+
	"<br/>сообщений от АЗС."+
	"<br/>Если на подчиненных АЗС вводят изменения"+
	"<br/>справочников,в данном разделе отобразятся"+
	"<br/>внесенные изменения."+
	"<br/>Только после подтверждения изменения в данном"+
	"<br/>разделе, изменения вступят в силу и отправятся"+
	"<br/>на подчиненные АЗС.</html>";
	
	private JButton BMatrix=new JButton("Ассортиментная матрица");
	private String mesMatrix="<html><br/>Данный раздел предназначен для выбора <br/>ассортимента, разрешенного к продаже на каждой <br/>АЗС.</html>";
	
	private JButton BReports=new JButton("Отчеты");
	private String mesReports="<html><br/>Данный раздел предназначен для построения <br/>отчетов.</html>";

	
	/**
	 * Menu bar with a File menu holding only Exit, plus the export menu; the menus are filled in
	 * the constructor.
	 */
	private JMenuBar menuBar = new JMenuBar();
	private JMenu menuFile=new JMenu("Файл");
	private JMenuItem menuFileExit=new JMenuItem("Выход");
	/**
	 * Help text for Exit; it describes hiding to the tray, which is what happens once trayok is
	 * true.
	 */
	private String mesFileExit="<html><br/>Данное окно будет закрыто.<br/>Программа будет продолжать работать в системном<br/>меню. Для вызова данного окна, после закрытия,<br/>нажмите дважды на левой кнопкой мыши на<br/>значек в системном меню.</html>";

	/**
	 * Export menu; each item shows its help string on hover and, when triggered, asks frmShopNum
	 * for a target shop before calling its database export function.
	 */
	private JMenu menuOut=new JMenu("Выгрузить");
	private JMenuItem menuOutList=new JMenuItem("Справочник товаров");
	private String mesOutList="<html><br/>Данный раздел предназначен для отправки полного<br/>справочника товаров на подчиненную АЗС.<br/>Операция необходима после добавления новой<br/>АЗС в системе.</html>";
	
	private JMenuItem menuOutGrp=new JMenuItem("Справочник групп товаров");
	private String mesOutGrp="<html><br/>Данный раздел предназначен для отправки полного<br/>справочника групп товаров на подчиненную АЗС.<br/>Операция необходима после добавления новой<br/>АЗС в системе.</html>";

	private JMenuItem menuOutSup=new JMenuItem("Справочник поставщиков");
	private String mesOutSup="<html><br/>Данный раздел предназначен для отправки полного<br/>справочника поставщиков на подчиненную АЗС.<br/>Операция необходима после добавления новой<br/>АЗС в системе.</html>";

	private JMenuItem menuOutStr=new JMenuItem("Справочник складов");
	private String mesOutStr="<html><br/>Данный раздел предназначен для отправки полного<br/>справочника складов на подчиненную АЗС.<br/>Операция необходима после добавления новой<br/>АЗС в системе.</html>";

	private JMenuItem menuOutTax=new JMenuItem("Справочник НДС");
	private String mesOutTax="<html><br/>Данный раздел предназначен для отправки полного<br/>справочника налогов на подчиненную АЗС.<br/>Операция необходима после добавления новой<br/>АЗС в системе.</html>";

	private JMenuItem menuOutSection=new JMenuItem("Справочник секций");
	private String mesOutSection="<html><br/>Данный раздел предназначен для отправки полного<br/>справочника секций на подчиненную АЗС.<br/>Операция необходима после добавления новой<br/>АЗС в системе.</html>";
	
	private JMenuItem menuOutMake=new JMenuItem("Справочник рецептов");
	private String mesOutMake="<html><br/>Данный раздел предназначен для отправки полного<br/>справочника рецептов кафе на подчиненную АЗС.<br/>Операция необходима после добавления новой<br/>АЗС в системе.</html>";

	private JMenuItem menuOutCancelReason=new JMenuItem("Справочник причин списания");
	private String mesOutCanselReason="<html><br/>Данный раздел предназначен для отправки полного<br/>справочника причин списания на подчиненную АЗС.<br/>Операция необходима после добавления новой<br/>АЗС в системе.</html>";

	private JMenuItem menuOutCafeKays=new JMenuItem("Справочник кнопок кафе");
	private String mesOutCafeKays="<html><br/>Данный раздел предназначен для отправки полного<br/>справочника кнопок кафе на подчиненную АЗС.<br/>Операция необходима после добавления новой<br/>АЗС в системе.</html>";
	
	/**
	 * Right-hand panel with a titled border; it holds only lbl, whose text every hover handler
	 * replaces.
	 */
	private JPanel infopanel = new JPanel();
	private JLabel lbl=new JLabel();
	
	/**
	 * Shop picker shared by every export item; it is built once in the constructor and reused, so
	 * each export calls Show on the same instance.
	 */
	frmShopNum ShopNum;
	
	/**
	 * Created only when SystemTray.isSupported() is true; the poller thread changes its image and
	 * tooltip.
	 */
	TrayIcon trayIcon;
	
	/**
	 * False until the tray icon and poller are set up. While false, the close box and Exit ask to
	 * quit the program; once true, both only hide the window so it can be reopened from the tray.
	 */
	boolean trayok=false;
	
	/**
	 * Kept as a field so MyRunnable can reach the logo form's connection and error log.
	 */
	frmLogo lnfrmLogo;
	
	/**
	 * Last state seen by the poller, true after it found an unprocessed document. Comparing
	 * against it means the icon and tooltip change only on a transition, and the balloon message
	 * appears at most once per transition instead of every minute.
	 */
	boolean haveMessage=false;
	
	/**
	 * Expects frmLogoIn to carry a usable conn and log, since every export and the poller use
	 * them.
	 */
	public frmUpLevelMain(final frmLogo frmLogoIn){
		super("Менеджер сетевого магазина");
		lnfrmLogo=frmLogoIn;
		// Only windowClosing does anything. Because the default close operation is
		// DO_NOTHING_ON_CLOSE, returning here without disposing keeps the window open when the
		// user answers No.
		super.addWindowListener(new WindowListener(){
			public void windowClosing(WindowEvent e) {
		    		// Without a tray there is no way back to a hidden window, so closing asks to
		    		// end the program; with a tray it just hides the frame.
		    		if (!trayok)   
						if (JOptionPane.showConfirmDialog(null, "Закончить работу с программой 'Менеджер сетевого магазина'", "Подтверждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
					    	dispose();
					    	// System.exit ends the JVM at once, including any other threads still
					    	// running.
					    	System.exit(0);
						}else
							return ;
		    		else
		    			setVisible(false);
		    }
			public void windowActivated(WindowEvent e) {				
			}
	    	public void windowClosed(WindowEvent e) {				
			}
	    	public void windowDeactivated(WindowEvent e) {
	    	}
	    	public void windowDeiconified(WindowEvent e) {
			}
	    	public void windowIconified(WindowEvent e) {
			}	    	
			public void windowOpened(WindowEvent e) {			
			}
		});
		
		this.setJMenuBar(menuBar);
		menuFile.add(menuFileExit);
		menuBar.add(menuFile);
		menuOut.add(menuOutList);
		menuOut.add(menuOutSup);
		menuOut.add(menuOutStr);
		menuOut.add(menuOutGrp);
		menuOut.add(menuOutMake);
		menuOut.add(menuOutSection);
		menuOut.add(menuOutTax);
		menuOut.add(menuOutCancelReason);
		menuOut.add(menuOutCafeKays);
		menuBar.add(menuOut);
		
		// 700 by 585 pixels, then centred on the screen because the reference component is null.
		setSize(700,585);setLocationRelativeTo(null);
        // Five columns: 5-pixel gutters around a button column and a description column, both at
        // least 100 pixels wide. Extra width is split 1:2, so widening the window by 300 pixels
        // gives the buttons 100 and the panel 200. Rows alternate a 5-pixel gap with a 30-pixel
        // button row fourteen times (button rows 2, 4, … 28). Row 29 grows to take all extra
        // height, and row 30 is the bottom gutter.
        setLayout(
        		new FormLayout("5px,100px:grow(1),5px,100px:grow(2),5px"
        			, "5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px:grow(1),5px"));
        // Leaves the choice between exit, hide and staying open to the window listener instead of
        // letting Swing close the frame.
        setDefaultCloseOperation(JFrame. DO_NOTHING_ON_CLOSE);
        // Made once with this frame as owner; the two boolean flags are passed through as given.
        ShopNum=new frmShopNum(frmLogoIn, this, false, false);

        
		// Each section button follows one pattern. mouseClicked builds a new bare JFrame at this
		// window's position and size and hands it to the section's form constructor. The form
		// object is not stored, so each click opens a separate one. mouseEntered and mouseExited
		// swap the help text.
		BList.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e){
				JFrame JFrmList=new JFrame();
				JFrmList.setLocation(getLocation());
				JFrmList.setSize(getSize());
				// The null and the string "NULL" are passed as they stand; their meaning lies in
				// frmList.
				frmList lnfrmList=new frmList(frmLogoIn, JFrmList, null, true, "NULL");
			}
			// Entering shows this section's text and leaving restores mesdefault, so the panel
			// never keeps a stale description.
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesList);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){
			};
		});	
		// Export handlers here run on mouseReleased and leave mouseClicked empty. The sequence is:
		// pick a shop, set the wait cursor, run the export function, restore the normal cursor,
		// then show the success message.
		menuOutList.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e){
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesOutList);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){

				// Product catalogue export alone asks for confirmation first, warning that the
				// shop must be stopped until the catalogue is fully loaded. Any answer but Yes,
				// including closing the dialog, aborts before a shop is picked.
				if (JOptionPane.showConfirmDialog(null, "После отправки справочника товаров необходима остановка\n"+
				"торговой точки до полной загрузки справочника,\n"+
				"продолжить операцию выгрузки справочника товаров?", "Подтверждение", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					return;
				
				// Show(-1) returns the chosen shop id as a string; a null result means no shop was
				// chosen and nothing is sent.
				String idshop=ShopNum.Show(-1);
				if (idshop!=null){

					try {
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// The id goes straight into the SQL text; for example, id 7 gives SELECT *
						// FROM gf_do_list_out(7). The export work itself happens inside the
						// database function.
						frmLogoIn.conn.ExecAsk("SELECT * FROM gf_do_list_out("+idshop+")");
						// Reset before the success dialog so the cursor is normal while the dialog
						// waits.
						setCursor(Cursor.getDefaultCursor());
						JOptionPane.showMessageDialog(null, "Справочник успешно выгружен.", "", JOptionPane.INFORMATION_MESSAGE);						
					} catch (SQLException e1) {
						// On failure the database message is shown and written through writeOp,
						// and the success message is skipped.
						JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
						frmLogoIn.log.writeOp(e1.getMessage());
					}

					
					
					// This second reset covers the exception path, where the reset inside the try
					// was skipped.
					setCursor(Cursor.getDefaultCursor());
				}				
			};
		});
		
		
		BSuplier.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e){
				JFrame frmSuppl=new JFrame();
				frmSuppl.setLocation(getLocation());
				frmSuppl.setSize(getSize());
				frmSupplier lnfrmLogo=new frmSupplier(frmLogoIn, frmSuppl, true);
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesSupplier);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){
			};
		});
		menuOutSup.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e){
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesOutSup);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			// No confirmation step for suppliers; the shop dialog opens directly.
			public void mouseReleased(MouseEvent e){
				String idshop=ShopNum.Show(-1);
				if (idshop!=null){

					try {
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// Suppliers go out in two calls, in this order; if the first throws, the
						// second is not run and the error dialog appears instead.
						frmLogoIn.conn.ExecAsk("SELECT * FROM gf_do_sup_out("+idshop+")");	
						// The second argument is sent as SQL null.
						frmLogoIn.conn.ExecAsk("SELECT * FROM gf_do_sup_list_out("+idshop+",null)");	
						setCursor(Cursor.getDefaultCursor());
						JOptionPane.showMessageDialog(null, "Справочник успешно выгружен.", "", JOptionPane.INFORMATION_MESSAGE);						
					} catch (SQLException e1) {
						JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
						frmLogoIn.log.writeOp(e1.getMessage());
					}

					
					
					setCursor(Cursor.getDefaultCursor());
				}				
			};
		});

		
		BStore.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e){
				JFrame frmStore=new JFrame();
				frmStore.setLocation(getLocation());
				frmStore.setSize(getSize());
				frmStore lnFrmStore=new frmStore(frmLogoIn, frmStore, true);
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesStore);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){				
			};
		});
		menuOutStr.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e){
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesOutStr);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){
				String idshop=ShopNum.Show(-1);
				if (idshop!=null){

					try {
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						frmLogoIn.conn.ExecAsk("SELECT * FROM gf_do_str_out("+idshop+")");
						setCursor(Cursor.getDefaultCursor());
						JOptionPane.showMessageDialog(null, "Справочник успешно выгружен.", "", JOptionPane.INFORMATION_MESSAGE);						
					} catch (SQLException e1) {
						JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
						frmLogoIn.log.writeOp(e1.getMessage());
					}

					
					
					setCursor(Cursor.getDefaultCursor());
				}				
			};
		});


		
		
		BMake.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e){
				JFrame frmList=new JFrame();
				frmList.setLocation(getLocation());
				frmList.setSize(getSize());
				frmMake lnfrmLogo=new frmMake(frmLogoIn, frmList, true);
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesMake);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){
			};
		});
		menuOutMake.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e){
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesOutMake);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){
				String idshop=ShopNum.Show(-1);
				if (idshop!=null){

					try {
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// Recipe export also sends SQL null as its second argument.
						frmLogoIn.conn.ExecAsk("SELECT * FROM gf_do_make_out("+idshop+", null)");
						setCursor(Cursor.getDefaultCursor());
						JOptionPane.showMessageDialog(null, "Справочник успешно выгружен.", "", JOptionPane.INFORMATION_MESSAGE);						
					} catch (SQLException e1) {
						JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
						frmLogoIn.log.writeOp(e1.getMessage());
					}

					
					
					setCursor(Cursor.getDefaultCursor());
				}				
			};
		});

		
		BCancelReason.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e){
				JFrame frmList=new JFrame();
				frmList.setLocation(getLocation());
				frmList.setSize(getSize());
				frmCencelReason lnfrmLogo=new frmCencelReason(frmLogoIn, frmList, true);
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesCanselReason);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){
			};
		});
		menuOutCancelReason.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e){
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesOutCanselReason);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){
				String idshop=ShopNum.Show(-1);
				if (idshop!=null){

					try {
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						frmLogoIn.conn.ExecAsk("SELECT * FROM gf_do_cancellation_reason_out("+idshop+")");
						setCursor(Cursor.getDefaultCursor());
						JOptionPane.showMessageDialog(null, "Справочник успешно выгружен.", "", JOptionPane.INFORMATION_MESSAGE);						
					} catch (SQLException e1) {
						JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
						frmLogoIn.log.writeOp(e1.getMessage());
					}

					
					
					setCursor(Cursor.getDefaultCursor());
				}				
			};
		});

		BGroup.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e){
				JFrame frmGroup=new JFrame();
				frmGroup.setLocation(getLocation());
				frmGroup.setSize(getSize());
				frmGroup lnfrmLogo=new frmGroup(frmLogoIn, frmGroup, true);
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesGroup);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){
			};
		});
		menuOutGrp.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e){
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesOutGrp);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){
				String idshop=ShopNum.Show(-1);
				if (idshop!=null){

					try {
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						frmLogoIn.conn.ExecAsk("SELECT * FROM gf_do_grp_out("+idshop+")");
						setCursor(Cursor.getDefaultCursor());
						JOptionPane.showMessageDialog(null, "Справочник успешно выгружен.", "", JOptionPane.INFORMATION_MESSAGE);						
					} catch (SQLException e1) {
						JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
						frmLogoIn.log.writeOp(e1.getMessage());
					}

					
					
					setCursor(Cursor.getDefaultCursor());
				}				
			};
		});

		
		BSection.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e){
				JFrame frmSection=new JFrame();
				frmSection.setLocation(getLocation());
				frmSection.setSize(getSize());
				frmSection lnfrmLogo=new frmSection(frmLogoIn, frmSection, true);
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesSection);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){
			};
		});	
		menuOutSection.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e){
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesOutSection);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){
				String idshop=ShopNum.Show(-1);
				if (idshop!=null){

					try {
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						frmLogoIn.conn.ExecAsk("SELECT * FROM gf_do_section_out("+idshop+")");
						setCursor(Cursor.getDefaultCursor());
						JOptionPane.showMessageDialog(null, "Справочник успешно выгружен.", "", JOptionPane.INFORMATION_MESSAGE);						
					} catch (SQLException e1) {
						JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
						frmLogoIn.log.writeOp(e1.getMessage());
					}

					
					
					setCursor(Cursor.getDefaultCursor());
				}				
			};
		});

		
		BTax.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e){
				JFrame frmTax=new JFrame();
				frmTax.setLocation(getLocation());
				frmTax.setSize(getSize());
				frmTax lnfrmLogo=new frmTax(frmLogoIn, frmTax, true);
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesTax);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){
			};
		});	
		menuOutTax.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e){
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesOutTax);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			// Tax export starts on mousePressed rather than mouseReleased, so the shop dialog
			// opens as soon as the mouse button goes down.
			public void mousePressed(MouseEvent e){
				String idshop=ShopNum.Show(-1);
				if (idshop!=null){

					try {
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						frmLogoIn.conn.ExecAsk("SELECT * FROM gf_do_tax_out("+idshop+")");
						setCursor(Cursor.getDefaultCursor());
						JOptionPane.showMessageDialog(null, "Справочник успешно выгружен.", "", JOptionPane.INFORMATION_MESSAGE);						
					} catch (SQLException e1) {
						JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
						frmLogoIn.log.writeOp(e1.getMessage());
					}

					
					
					setCursor(Cursor.getDefaultCursor());
				}				
			};
			// Empty because the work already ran on press.
			public void mouseReleased(MouseEvent e){
			};
		});

		
		BCafeKeys.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e){
				JFrame frmList=new JFrame();
				frmList.setLocation(getLocation());
				frmList.setSize(getSize());
				frmCafeKeys lnfrmLogo=new frmCafeKeys(frmLogoIn, frmList, true);
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesCafeKeys);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){
			};
		});
		menuOutCafeKays.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e){
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesOutCafeKays);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			// Cafe keys export also runs on press, the same way as the tax export.
			public void mousePressed(MouseEvent e){
				String idshop=ShopNum.Show(-1);
				if (idshop!=null){

					try {
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						frmLogoIn.conn.ExecAsk("SELECT * FROM gf_do_cafe_keys_out("+idshop+")");
						setCursor(Cursor.getDefaultCursor());
						JOptionPane.showMessageDialog(null, "Справочник успешно выгружен.", "", JOptionPane.INFORMATION_MESSAGE);						
					} catch (SQLException e1) {
						JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
						frmLogoIn.log.writeOp(e1.getMessage());
					}

					
					
					setCursor(Cursor.getDefaultCursor());
				}				
			};
			public void mouseReleased(MouseEvent e){
			};
		});

		
		BInv.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e){
				// Invoices open in frmMain, which receives only the logo form and no host frame
				// from here.
				frmMain lnfrmMain=new frmMain(frmLogoIn);
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesInv);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){				
			};
		});

		BListPrice.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e){
				JFrame JFrmListPrice=new JFrame();
				JFrmListPrice.setLocation(getLocation());
				JFrmListPrice.setSize(getSize());
				// The third argument is passed as null.
				frmListPrice lnfrmListPrice=new frmListPrice(frmLogoIn, JFrmListPrice, null);
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesListPrice);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){
			};
		});

		BDoc.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e){
				JFrame JFrmListPrice=new JFrame();
				JFrmListPrice.setLocation(getLocation());
				JFrmListPrice.setSize(getSize());
				// Documents open frmInputMsg in a new frame, the same way as the catalogue
				// buttons.
				frmInputMsg lnfrmInputMsg=new frmInputMsg(frmLogoIn, JFrmListPrice, true);
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesDoc);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){
			};
		});

		BMatrix.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e){
				JFrame FrmMatrix=new JFrame();
				FrmMatrix.setLocation(getLocation());
				FrmMatrix.setSize(getSize());
				frmMatrix lnfrmMatrix=new frmMatrix(frmLogoIn, FrmMatrix, true);
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesMatrix);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){
			};
		});

		
		// Exit uses the same rule as the close box: quit after confirmation when no tray exists,
		// otherwise just hide the window.
		menuFileExit.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e){
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesFileExit);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){
		    		if (!trayok)   
						if (JOptionPane.showConfirmDialog(null, "Закончить работу с программой 'Менеджер сетевого магазина'", "Подтверждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
					    	dispose();
					    	System.exit(0);
						}else
							return ;
		    		else
		    			setVisible(false);
			};
		});

		
		BReports.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e){
				// Reports open in myBrowser, built with only the logo form.
				myBrowser lnMyBrowser=new myBrowser(frmLogoIn);
			}
			public void mouseEntered(MouseEvent e){
				lbl.setText(mesReports);
			}
			public void mouseExited(MouseEvent e){
				lbl.setText(mesdefault);				
			}
			public void mousePressed(MouseEvent e){
			};
			public void mouseReleased(MouseEvent e){				
			};
		});

        // Buttons go in column 2 at the even rows 2 to 28, each filling its 30-pixel cell; the odd
        // rows between them are the 5-pixel gaps.
        add(BList, new CellConstraints(2, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        add(BSuplier, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        add(BStore, new CellConstraints(2, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        add(BStore, new CellConstraints(2, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        add(BGroup, new CellConstraints(2, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        add(BTax, new CellConstraints(2, 10, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        add(BSection, new CellConstraints(2, 12, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        add(BMake, new CellConstraints(2, 14, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        add(BCancelReason, new CellConstraints(2, 16, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        add(BCafeKeys, new CellConstraints(2, 18, 1, 1, CellConstraints.FILL, CellConstraints.FILL));        
        add(BInv, new CellConstraints(2, 20, 1, 1, CellConstraints.FILL, CellConstraints.FILL));        
        add(BListPrice, new CellConstraints(2, 22, 1, 1, CellConstraints.FILL, CellConstraints.FILL));        
        add(BMatrix, new CellConstraints(2, 24, 1, 1, CellConstraints.FILL, CellConstraints.FILL));        
        add(BDoc, new CellConstraints(2, 26, 1, 1, CellConstraints.FILL, CellConstraints.FILL));        
        add(BReports, new CellConstraints(2, 28, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        
        // The description panel starts at column 4, row 2 and spans 28 rows, so it covers rows 2
        // through 29. That includes the growing row, so the panel takes all the extra height.
        add(infopanel, new CellConstraints(4, 2, 1, 28, CellConstraints.FILL, CellConstraints.FILL));
        infopanel.setBorder(BorderFactory.createTitledBorder("Описание"));        
        
  
        // JPanel's default FlowLayout keeps lbl at its preferred size, centred along the top of
        // the panel.
        infopanel.add(lbl);
        // Initial text, the same one every mouseExited handler restores.
        lbl.setText(mesdefault);
        // Shown before tray setup, so the window appears even when no tray is available.
        setVisible(true);
		 // Tray support is optional; without it trayok stays false and no poller runs, so closing
		 // the window quits the program.
		 if (SystemTray.isSupported()){
			 SystemTray tray = SystemTray.getSystemTray();
			 // Popup holds a restore item, a separator and a quit item.
			 PopupMenu popup2=new PopupMenu();
			 MenuItem item10 = new MenuItem("Завершение программы");
			 // Quitting from the tray always asks for confirmation and then exits, whatever the
			 // window state.
			 item10.addActionListener(new ActionListener() {
	    	      public void actionPerformed(ActionEvent e) {
					if (JOptionPane.showConfirmDialog(null, "Закончить работу с программой 'Менеджер сетевого магазина'", "Подтверждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
				    	dispose();
				    	System.exit(0);
				    }
	    	      }
	    	 });
	    	 MenuItem item11 = new MenuItem("Менеджер сетевого магазина");
	    		       item11.addActionListener(new ActionListener() {
	    		         public void actionPerformed(ActionEvent e) {
				    		 // Restoring only makes the window visible again; it was hidden, not
				    		 // disposed, so its contents are intact.
				    		 setVisible(true);
	    		         }
	    		       });
	    	 popup2.add(item11);
	    	 popup2.addSeparator();
	    	 popup2.add(item10);

	    	 // Starts with the no-new-documents image and tooltip, matching haveMessage being
	    	 // false.
	    	 trayIcon = new TrayIcon(Config.tray_ok,"Новые документы отсутствуют", popup2); 
	    	 // Scales the image to the tray's icon size.
	    	 trayIcon.setImageAutoSize(true);
	    	 trayIcon.addMouseListener(new MouseAdapter() {
	    		 public void mouseClicked(MouseEvent e) {
	    			 // Only a double click restores the window; single clicks do nothing in this
	    			 // handler.
	    			 if (e.getClickCount()==2){
	    				 setVisible(true);
	    			 	}
	    		 }
			 });

	    	 // If adding the icon fails, the error is only printed to standard error and setup
	    	 // continues.
	    	 try {
				    tray.add(trayIcon);
			 } catch (AWTException e) {
					System.err.println("Ошибка элемента Tray");
			 }
	    	 // The poller runs on its own thread so its sleeps and queries do not block the Swing
	    	 // event thread.
	    	 MyRunnable MyRun=new MyRunnable();
	    	 new Thread(MyRun).start();
	    	 // Set last, after the icon and poller exist.
	    	 trayok=true;
		  }
        
	}
	
	// Checks once a minute for unprocessed documents and updates the tray icon accordingly
	class MyRunnable implements Runnable {
		  /**
		   * Loops until interrupted. The outer loop keeps the thread alive after a database error:
		   * the error is logged and polling resumes with a fresh sleep.
		   */
		  public void run() {
			  while (true){
			   try {
				   while (true){
					   try {
						   // Sleeps 60 000 ms before each query, so the first check comes one
						   // minute after start and later checks about a minute apart plus query
						   // time.
						   Thread.sleep(60000L);
					   } catch(InterruptedException e) { 
						   // An interrupt ends the thread for good; it is the only way out of both
						   // loops.
						   return; 
						   }
					   Object Param = null;
					   // Existence check for the current shop, whose id comes from
					   // sf_get_cur_id_shop(). It looks for a gj_send row with done false, ask
					   // true and mark false. With limit 1 at most one row comes back, and only
					   // whether a row exists matters.
					   ResultSet rs=lnfrmLogo.conn.QueryAsk("WITH A AS (SELECT sf_get_cur_id_shop() as idshop) select id from gj_send, A where done=false and ask=true and mark=false and id_shop=A.idshop limit 1");

					   if (rs.next()){
						   // Trace: with haveMessage false, finding a row switches the image to
						   // tray_mes and sets the tooltip. A later minute that still finds a row
						   // changes nothing. A minute with no row switches back to tray_ok and
						   // clears the flag.
						   if (!haveMessage){
							   trayIcon.setImage(Config.tray_mes);
							   trayIcon.setToolTip("Существуют непроведенные документы");
						   }
							   // The balloon pops up only on the transition and only while the
							   // window is hidden.
							   if (!haveMessage && !isVisible())
								   trayIcon.displayMessage("Внимание", "Существуют непроведенные документы", TrayIcon.MessageType.INFO);
							   haveMessage=true;
					   }else{
						   if (haveMessage){
							   trayIcon.setImage(Config.tray_ok);
							   trayIcon.setToolTip("Новые документы отсутствуют");
						   }
						   haveMessage=false;
					   }
				   }
				   }
				  catch (SQLException e) {
					// Logged through writeErr on the outer instance's logo form. Control then
					// returns to the outer loop, which re-enters the inner loop and its sleep.
					frmUpLevelMain.this.lnfrmLogo.log.writeErr(e.getMessage());
				}
			  }
		    }
		  }

}

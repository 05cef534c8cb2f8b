/*
 * Starts the goods administration client and logs the user in. main reads the command-line
 * switches and then does one of three things: prints a computed key or the version, runs a one-off
 * action through createAct, or builds this splash window. The constructor does the rest in order.
 * It reads the INI options and may offer a server update found by checkUpdate. It then connects to
 * the database, checks the connection key, logs the user in and shows notices. Finally it passes
 * itself to one of three main windows, which read the public fields such as conn, log, iUserNum
 * and iDeskNum from it.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.Config;
import com.selbetor.AdminGoods.Text_RU;
import com.selbetor.AdminGoods.func.Version;
import com.selbetor.AdminGoods.func.fileout;
import com.selbetor.AdminGoods.mycomp.myGetConfig;
import com.selbetor.AdminGoods.mycomp.myJPassField;
import com.selbetor.AdminGoods.mycomp.myUSBGuard;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.AppLock;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.UIManager;

public class frmLogo extends JFrame {
	private static final long serialVersionUID = 1L;
	//connection db
	public ConnectDB conn;
	/**
	 * Shared by every query in the constructor; each query replaces the previous result.
	 */
	private ResultSet rs=null;
	public INIFile loadini=null;

	public LogWriter log;
	myGetConfig localConf;
	
	private Image image = null;
	private JPanel lAll=new JPanel();
	private JPanel lInsert=new JPanel();
	private JLabel lUser=new JLabel("Имя пользователя:  ");
	private JLabel lPass=new JLabel("Пароль:  ");
	private JComboBox cbUser=new JComboBox<String>();
	private myJPassField lIPass=new myJPassField(100);
	private JLabel lLab=new JLabel("Введите имя пользователя и пароль:");
	/**
	 * Set only after a successful login check, which ends the interactive login loop.
	 */
	boolean bLogName=false;
	public String User;
	public String Password;
	public int Type;
	/**
	 * iUserNum stays -1 until the login check returns a row, so the first myGetConfig is built
	 * with -1.
	 */
	public int iUserNum=-1,iDeskNum=-1;
	// ключ подключения проверен
	public boolean is_strkey=false;
	// timer
	ActionListener al;
	/**
	 * Single-shot timer that moves focus to the user combo box after the login dialog opens.
	 */
	Timer timer;
	// path
	public String dirfortmpdata=Config.dirtmp;
	public String dirforolddata=Config.dirold;


	/**
	 * Runs one numbered action through fileout.MakeLater without showing any window or asking for
	 * a login; a non-empty connection status exits the program.
	 */
	public static void createAct(String sLogPath, String sConfigPath, int iAct) {
		LogWriter log;

		log = new LogWriter(sLogPath);
		INIFile loadini = new INIFile(sConfigPath + "/" + Config.config_file, log);
		ConnectDB conn = new ConnectDB(sLogPath, sConfigPath);
		if(!conn.GetStatus().equals("")) {
			JOptionPane.showMessageDialog(null, conn.GetStatus(), "Ошибка", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		
		try {
			// Failures of the action are only logged; the method returns normally either way.
			fileout.MakeLater(conn, iAct, loadini);
		} catch(Exception e) {
			log.writeErr(e.getMessage());
		}
		return;
	}

	/**
	 * Blocks on modal dialogs while it works and ends by creating the next main window, so the
	 * constructor returns only after that window has been built.
	 */
	public frmLogo(String sLogPath, String sConfigPath, String sTmpPath, boolean bNoKey, String sKey, boolean bNoUpdate) {
		super(Config.logo_title);

		log = new LogWriter(sLogPath);
		// init config file
		loadini = new INIFile(sConfigPath + "/" + Config.config_file, log);

		// A -t path replaces the default temp directory; it is also the default tmp_dir passed to
		// the updater.
		if(sTmpPath != null)
			this.dirfortmpdata = sTmpPath;

		this.setImageFile(Config.logo_file);
		this.setUndecorated(true);
		this.setSize(444,274);

		// Блок переопределения надписей
		UIManager.put("OptionPane.cancelButtonText", "Отмена"); 
		UIManager.put("OptionPane.noButtonText", "Нет");
		UIManager.put("OptionPane.okButtonText", "Ок");
		UIManager.put("OptionPane.yesButtonText", "Да");
		this.setLocationRelativeTo(null);
		// Shown before the slow steps so the splash image is visible during them.
		this.setVisible(true);
		// Считывание опций

		iDeskNum = loadini.getProperty("server", "desk", Config.Desk);
		// An empty autoname selects the interactive login dialog below; otherwise the stored name
		// and password are checked directly.
		User = loadini.getProperty("server", "autoname", "");
		Password = loadini.getProperty("server", "autopass", "");
		Type = loadini.getProperty("server", "type", 0);

		if(!bNoUpdate) {
			// An update is offered only when the updater jar exists and -noupdate was not given.
			if(new File(Config.update_soft).exists()) {
				INIFile loadini2 = new INIFile(sConfigPath + "/" + Config.config_file_connect, log);
				String sUpdatehost = loadini2.getProperty("update", "userver", "");
				if(sUpdatehost.length() == 0)
					sUpdatehost = loadini2.getProperty("db", "ip", "127.0.0.1");
				if(sUpdatehost.indexOf(":") > 0)
					sUpdatehost = sUpdatehost.substring(0, sUpdatehost.indexOf(":"));
				int iUpdateport = loadini2.getProperty("update", "uport", 50010);
				String sUpdatetmpdir = loadini2.getProperty("update", "tmp_dir", dirfortmpdata);
				String sUpdateolddir = loadini2.getProperty("update", "old_dir", dirforolddata);
				// A local server is not asked for updates.
				if(!sUpdatehost.equals("localhost") && !sUpdatehost.equals("127.0.0.1")) {
					String sVerNumber = checkUpdate(sUpdatehost, iUpdateport);
					if(sVerNumber != null) {
						Version ver = new Version(Config.version);
						Version newVer = new Version(sVerNumber);
						String sAddText = "";
						// A result of 1 means the local version is newer; the warning is added but
						// installing the server version is still offered.
						if(ver.compareTo(newVer) == 1)
							sAddText = "Внимание. Текущая версия больше версии сервера.\n";
						// A return of 0 is the Yes button.
						if(JOptionPane.showConfirmDialog(null, "Текущая версия программы " + Config.version + ".\n" + sAddText + "Установить версию сервера " + sVerNumber + "?", "Обновление", JOptionPane.YES_NO_OPTION) == 0) {
							log.writeOp("Запуск обновления. " + Config.update_soft);
							log.writeOp("Обновление с " + Config.version + " до " + sVerNumber + ".");
							try {
								Runtime.getRuntime().exec("java -jar " + Config.update_soft + " " + sUpdatehost + " " + iUpdateport + " " + sLogPath + " " + sUpdatetmpdir + " " + sUpdateolddir);
							} catch (IOException e) {
								log.writeErr("Ошибка программы для обновления. java -jar " + Config.update_soft + " ");
							}
							// Exits once Yes was chosen, whether or not the updater process could
							// be started.
							System.exit(0);
						}
					}
				}
			} else {
				log.writeErr("Отсутствует программа для обновления. " + Config.update_soft);
			}
		}

		// пауза для открытия окна
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			log.writeErr("Ошибка паузы в frmLogo");
		}
		// Вход в систему
		conn = new ConnectDB(sLogPath, sConfigPath);
		if(!conn.GetStatus().equals("")) {
			JOptionPane.showMessageDialog(null, conn.GetStatus(), "Ошибка", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		// This first config, built before login, is needed only for the database-version check at
		// bConf[46] and bConf[47]; it is rebuilt after login.
		localConf=new myGetConfig(iUserNum, iDeskNum, conn, log);
		// Проверка электронного ключа подключения
		if (!bNoKey) {
			if (sKey != null) {
				// A key given with -key must equal crc16 of the web address, the same value main
				// prints for -getkey.
				if(!myUSBGuard.crc16(conn.getWebAddress()).equals(sKey)) {
					JOptionPane.showMessageDialog(null, "Ошибка ключа подключения", "Ошибка", JOptionPane.ERROR_MESSAGE);
					log.writeErr("Ошибка ключа подключения");
					System.exit(0);
				}
			} else {
				// Without -key, the USB guard is checked instead, and any nonzero status exits.
				myUSBGuard usbKey = new myUSBGuard(conn.getWebAddress(), conn.getUSBPort());
				if (usbKey.getiStatus() != 0) {
					JOptionPane.showMessageDialog(null, usbKey.getStatus(), "Ошибка", JOptionPane.ERROR_MESSAGE);
					log.writeErr(usbKey.getStatus2());
					System.exit(0);
				}
			}
		}
		// Also reached when -nokey skipped both checks.
		is_strkey = true;
		// When bConf[46] is "1", the stored database version must match exactly.
		if(localConf.bConf[46].equals("1")) {
			if(!localConf.bConf[47].equals(Config.db_version)) {
				JOptionPane.showMessageDialog(null, "Ошибка версии менеджера магазина. Произведите обновление.", "Ошибка", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		}
		lInsert.setLayout(new GridLayout(2,2));
		lInsert.add(lUser); lInsert.add(cbUser); lInsert.add(lPass); lInsert.add(lIPass);
		lLab.setHorizontalAlignment(JLabel.CENTER);
		// Width 0 leaves the width to the layout; the height is twice the label's own height.
		lLab.setPreferredSize(new Dimension(0, 2*lLab.getPreferredSize().height));
		lAll.setLayout(new BorderLayout());
		lAll.add(lLab,BorderLayout.NORTH);
		lAll.add(lInsert,BorderLayout.CENTER);
		// timer
		al=new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				cbUser.requestFocusInWindow();
			}
		};
		// 250 ms, started before each dialog so the focus request runs after the modal dialog is
		// showing.
		timer=new Timer(250,al);
		timer.setRepeats(false);

		try {
			// If this query fails, the combo box stays empty and every attempt ends in the "enter
			// name and password" message.
			rs=conn.QueryAsk("SELECT * FROM sf_get_active_user_list(2)");
			while (rs.next()) {
				cbUser.addItem(rs.getString(1));
			}
		} catch (SQLException e) {
			log.writeOp(e.getMessage());
		}
		if(User.length()==0) { 
			do {
				timer.start();
				// OK_OPTION and YES_OPTION are both 0, so this is the Yes button; No or closing
				// the dialog exits.
				if (JOptionPane.showConfirmDialog(null, lAll, "Вход в систему", JOptionPane.YES_NO_OPTION)==JOptionPane.OK_OPTION) {
					if((cbUser.getItemCount()>0)&&(lIPass.getPassword().length>0)) {
						try {
							// Single quotes are doubled before being placed in the SQL literal,
							// e.g. O'Neil becomes O''Neil.
							rs=conn.QueryAsk("SELECT * FROM sf_do_login_check(2,'"+cbUser.getSelectedItem().toString().replace("'", "''")+"', '"+(new String(lIPass.getPassword())).replace("'", "''")+"')");
							// No row means the login was rejected; the loop shows the dialog again
							// without a message.
							if (rs.next()) {
								iUserNum=rs.getInt(1);
								User=cbUser.getSelectedItem().toString();
								Password=new String(lIPass.getPassword());
								bLogName=true;
							} 
						} catch (SQLException e) {
							// The database message is shown from character 7 onward; a message of
							// 7 characters or fewer is only logged.
							if(e.getMessage().length() > 7)
								JOptionPane.showMessageDialog(null, e.getMessage().substring(7), "Ошибка", JOptionPane.ERROR_MESSAGE);
							log.writeOp(e.getMessage());
						}
					} else {
						JOptionPane.showMessageDialog(null, "Необходимо ввести имя пользователя и пароль.", "Ошибка", JOptionPane.ERROR_MESSAGE);
					}		
				} else {
					System.exit(0);
				}
			} while(!bLogName);
		} else {
			try {
				// With stored credentials, a rejection or any SQL error exits instead of asking
				// again.
				rs=conn.QueryAsk("SELECT * FROM sf_do_login_check(2,'"+User.replace("'", "''")+"', '"+Password.replace("'", "''")+"')");
				if(rs.next()) {
					iUserNum=rs.getInt(1);
				} else {
					JOptionPane.showMessageDialog(null, "Ошибка имя пользователя или пароля.", "Ошибка", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
			} catch (SQLException e) {
				JOptionPane.showMessageDialog(null, "Ошибка имя пользователя или пароля.", "Ошибка", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		}
		// Uses the same "2" as the first argument of the login functions.
		conn.setActiveUser("2", User, Password);
		// Rebuilt with the real user number now that login has succeeded.
		localConf=new myGetConfig(iUserNum, iDeskNum, conn, log);
		// сообщение о сохраненных документах
		try {
			rs=conn.QueryAsk("SELECT count(*) FROM uaction.gf_manager_get_line_list(false);");
			while(rs.next())
				if(rs.getInt(1) > 0)
					JOptionPane.showMessageDialog(null, "В системе есть сохраненные документы.", "Сообщение", JOptionPane.PLAIN_MESSAGE);
		} catch(SQLException e) {
			log.writeOp(e.getMessage());
		}
		// сообщение о переоценке
		try {
			// The boolean result is cast to 1 or 0, so a notice appears only for true.
			rs=conn.QueryAsk("SELECT (uaction.gf_manager_do_list_price_check()=true)::integer;");
			while(rs.next())
				if(rs.getInt(1) > 0)
					JOptionPane.showMessageDialog(null, "В системе есть товар для переоценки.", "Сообщение", JOptionPane.PLAIN_MESSAGE);
		} catch(SQLException e) {
			log.writeOp(e.getMessage());
		}
		// The hidden splash window is passed on as the holder of the connection, log and user
		// data.
		this.setVisible(false);
		if(Type == 0)
			new frmMain(this);
		else if(Type == 1)
			new frmDownLevelMain(this);
		else
			new frmUpLevelMain(this);
	}

	/**
	 * Draws only the image and does not call super.paint, so no child components are painted.
	 */
	public void paint(Graphics g) {
		if(image != null)
			g.drawImage(image,0,0,null);
	}

	/**
	 * Expects a non-null icon; the new image appears on the next repaint.
	 */
	public void setImageFile(ImageIcon icon) {
		image = icon.getImage();
		repaint();
	}

	/**
	 * Switches that take a value consume the next argument, and a missing value sets iExit;
	 * unknown arguments are ignored.
	 */
	public static void main(String[] args) {
		int iExit = 0;
		String sLogPath = null, sConfigPath = null, sTmpPath = null, sKey = null, sCalcKey = null;
		boolean bVersion = false, bNoKey = false, bNoUpdate = false;
		int iAct = -1;
		boolean bLock = false;

		for(int iCount = 0; iCount < args.length; iCount++) {
			if(args[iCount].equals("-l")) {
				iCount++;
				if(iCount < args.length)
					sLogPath = args[iCount];
				else
					iExit = 1;
			} else if(args[iCount].equals("-c")) {
				iCount++;
				if(iCount < args.length)
					sConfigPath = args[iCount];
				else
					iExit = 1;
			} else if(args[iCount].equals("-a")) {
				iCount++;
				// A non-numeric value throws NumberFormatException here.
				if(iCount < args.length)
					iAct = Integer.valueOf(args[iCount]);
				else
					iExit = 1;
			} else if(args[iCount].equals("-t")) {
				iCount++;
				if(iCount < args.length)
					sTmpPath = args[iCount];
				else
					iExit = 1;
			} else if(args[iCount].equals("-key")) {
				iCount++;
				if(iCount < args.length)
					sKey = args[iCount];
				else
					iExit = 1;
			} else if(args[iCount].equals("-getkey")) {
				iCount++;
				if(iCount < args.length)
					sCalcKey = args[iCount];
				else
					iExit = 1;
			} else if(args[iCount].equals("-o")) {
				bLock = true;
			} else if(args[iCount].equals("-nokey")) {
				bNoKey = true;
			} else if(args[iCount].equals("-version") || args[iCount].equals("--version") || args[iCount].equals("-v") || args[iCount].equals("-ver")) {
				bVersion = true;
			} else if(args[iCount].equals("-noupdate")) {
				bNoUpdate = true;
			}
		}
		// -getkey and -version are handled before the required-path check, so they work without -l
		// and -c.
		if(sCalcKey != null) {
			System.out.println(myUSBGuard.crc16(sCalcKey));
			System.exit(0);
		}
		if(bVersion) {
			System.out.println(Config.version);
			System.exit(0);
		}
		// -l and -c are always required, and -o also needs -t for the lock file.
		if(iExit == 1 || sLogPath == null || sConfigPath == null || (bLock && sTmpPath == null)) {
			System.out.println(Text_RU.input_error_msg);
			System.out.println(Text_RU.input_error_msg2);
			System.exit(0);
		}
		// Блок проверки lockfile
		if(iAct >= 0) {
			createAct(sLogPath, sConfigPath, iAct);
			return;
		} else if(bLock && AppLock.isRunned(sTmpPath, "AdminGoods")) {
			JOptionPane.showMessageDialog(null, "Копия приложения уже запущена.", "Ошибка", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		new frmLogo(sLogPath, sConfigPath, sTmpPath, bNoKey, sKey, bNoUpdate);
	}

	/**
	 * Sends "verinfo" and reads until the server closes the stream. Returns the trimmed reply only
	 * when it differs from Config.version; returns null on an I/O error, an empty reply or the
	 * same version.
	 */
	private static String checkUpdate(String sHost, int iPort) {
		Socket sock = null;
		OutputStream outStream = null;
		InputStream inStream = null;
		String sReturn = "";

		try {
			sock = new Socket(sHost, iPort);

			outStream = sock.getOutputStream();
			inStream = sock.getInputStream();

			byte[] bArray = new byte[1024];
			int iReadByte;

			String aCmd = "verinfo" + "\n";
			outStream.write(aCmd.getBytes());

			// Each byte is appended as one char, so the reply is read byte by byte until end of
			// stream.
			while((iReadByte = inStream.read()) != -1) {
				sReturn += (char)iReadByte;
			}
		} catch(IOException e) {
			return null;
		} finally {
			try {
				if(sock != null)
					sock.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(sReturn.length() == 0)
			return null;
		sReturn = sReturn.trim();

		if(!sReturn.equals(Config.version)) {
			return sReturn;
		}

		return null;
	}
}

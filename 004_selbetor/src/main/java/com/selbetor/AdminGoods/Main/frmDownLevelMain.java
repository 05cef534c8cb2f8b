/*
 * Puts the application in the system tray: it creates the frmMain window and a tray icon whose
 * menu item or double-click shows it, plus a menu item that exits after confirmation. When the
 * tray is supported, a background thread polls gj_messages every 10 seconds. It switches the icon
 * and tooltip between the no-documents and pending-documents states. haveMessage makes the balloon
 * appear only when the state changes to pending. Without tray support, only the window is created
 * and no polling starts.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.Config;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;

import javax.swing.JOptionPane;

public class frmDownLevelMain
{
	private static final long serialVersionUID = 1L;
	
	frmMain frm;
	TrayIcon trayIcon;
	/**
	 * Set once the tray setup runs, even if adding the icon failed.
	 */
	boolean trayok = false;
	frmLogo lnfrmLogo;
	/**
	 * Written only by the polling thread, to tell state changes from repeats.
	 */
	boolean haveMessage=false;
	
	public frmDownLevelMain(frmLogo lnfrmLogo)
	{
		this.lnfrmLogo=lnfrmLogo;
		frm = new frmMain(lnfrmLogo);
		if(SystemTray.isSupported())
		{
			SystemTray tray = SystemTray.getSystemTray();
			PopupMenu popup = new PopupMenu();
			MenuItem item1 = new MenuItem("Завершение программы");
			item1.addActionListener(new ActionListener()
			{public void actionPerformed(ActionEvent e){vCloseProgram();}});
	
			MenuItem item2 = new MenuItem("Менеджер магазина");
			item2.addActionListener(new ActionListener()
			{public void actionPerformed(ActionEvent e){frm.setVisible(true);}});
			
			popup.add(item2);
			popup.addSeparator();
			popup.add(item1);
			
			//create tray icon
			trayIcon = new TrayIcon(Config.tray_ok, "Новые документы отсутствуют", popup);
			trayIcon.setImageAutoSize(true);
			trayIcon.addMouseListener((new MouseAdapter()
	    		{
	                public void mouseClicked(MouseEvent e)
	                {
	                	if(e.getClickCount()==2){frm.setVisible(true);}
	                }
				}));
	        try
	        {
	            tray.add(trayIcon);
	        }
	        catch(AWTException e)
	        {
	            // A failed add is only printed, and the polling thread still starts.
	            System.err.println("Ошибка элемента Tray");
	        }
	        MyRunnable myrun=new MyRunnable();
			Thread thr1=new Thread(myrun);
			thr1.start();
			trayok = true;
		}
	}

	private void vCloseProgram()
	{
        // The process exits only when the user confirms with Yes.
        if(JOptionPane.showConfirmDialog(null, "Закончить работу с программой 'Менеджер магазина'", "Подтверждение", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){System.exit(0);}
	}
	
	class MyRunnable implements Runnable
	{
		public void run()
		{
			while(true)
			{
				try
				{
					try
					{
						// Sleeps before each query, so the first check runs after 10 seconds; an
						// interrupt ends the loop.
						Thread.sleep(10000);
					} 
					catch (InterruptedException e) {break;}
					
					// Looks for any message not in read state 5 whose income time has passed.
					boolean b=lnfrmLogo.conn.QueryAsk("select id from gj_messages where toread!=5 AND now()>income limit 1").next();
					if(b)//Есть новые документы
					{
						if(!haveMessage)
						{
							trayIcon.setImage(Config.tray_mes);
							trayIcon.setToolTip("Существуют непроведенные документы");
							trayIcon.displayMessage("Внимание", "Существуют непроведенные документы", TrayIcon.MessageType.INFO);
						}
						haveMessage=true;
					}
					else
					{
						if(haveMessage)
						{
							trayIcon.setImage(Config.tray_ok);
							trayIcon.setToolTip("Новые документы отсутствуют");
						}
						haveMessage=false;
					}
				}
				catch(SQLException e){lnfrmLogo.log.writeErr(e.getMessage());}
			}
		}
	}
}

package com.selbetor.AdminGoods;

import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

public class Config {
	// версия программы
	static public String version = "5.10.7";
	// версия БД
	static public String db_version="12";
	// имя конфигурационного файла
	static public String config_file = "admgoods.cfg";
	// имя конфигурационного файла для соединения
	static public String config_file_connect = "jconmod.cfg";
	// имя программы обновления
	static public String update_soft = "updater.jar";
	// подпись логотипа
	static public String logo_title="Менеджер магазина";
	static public ImageIcon logo_file = new ImageIcon(Config.class.getResource("/com/selbetor/AdminGoods/resource/start_logo.png"));
	static public ImageIcon arrow_up = new ImageIcon(Config.class.getResource("/com/selbetor/AdminGoods/resource/uparrow.png"));
	static public ImageIcon arrow_down = new ImageIcon(Config.class.getResource("/com/selbetor/AdminGoods/resource/downarrow.png"));
	static public ImageIcon icon_ok=new ImageIcon(Config.class.getResource("/com/selbetor/AdminGoods/resource/ok.png"));
	static public ImageIcon icon_cancel=new ImageIcon(Config.class.getResource("/com/selbetor/AdminGoods/resource/cancel.png"));
	static public ImageIcon group_folder=new ImageIcon(Config.class.getResource("/com/selbetor/AdminGoods/resource/folder.png"));
	static public ImageIcon file_icon=new ImageIcon(Config.class.getResource("/com/selbetor/AdminGoods/resource/file.png"));
	
	static public Image tray_ok=Toolkit.getDefaultToolkit().getImage(Config.class.getResource("/com/selbetor/AdminGoods/resource/tray_ok.png"));
	static public Image tray_mes=Toolkit.getDefaultToolkit().getImage(Config.class.getResource("/com/selbetor/AdminGoods/resource/tray_mes.png"));
	
	static public int Desk=100;
	static public int type=2;
	static public String browser="firefox";
	static public String barprinter="zebra";
	static public String barprintercommand="^XA^FO100,20^GB410,270,2,^FS^FO115,30^AD^FD%s^FS^FO160,70^BY3^BEN,167,Y,N^FD%s^FS^XZ";

	static public String dirtmp="/var/opt/bukshop/tmp";
	static public String dirold="/var/opt/bukshop/old_jar";
}

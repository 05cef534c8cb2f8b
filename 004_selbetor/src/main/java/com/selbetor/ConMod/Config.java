package com.selbetor.ConMod;

/**
 * Кофигурационные данные для системы по умолчанию
 * 
 */

public class Config {
	/**
	 * Program version string; nothing in these files reads it.
	 */
	public static String version = "0.0.2";
	
	/**
	 * ConnectDB joins this name to the -c directory, so the settings file is always
	 * <configdir>/jconmod.cfg.
	 */
	public static String  config_file      = "jconmod.cfg";
	
	/**
	 * Параметры протоколирования 
	 */
	public static boolean print_all_on_screan = true;
	public static boolean print_error_on_screan = true;
	public static boolean print_all_in_file = true;
	public static boolean print_error_in_file = true;
	/**
	 * Used by LogWriter for the screen prefix and for each file line, for example "14-05-09".
	 */
	public static String  print_date_format   ="HH-mm-ss";
	
	/**
	 *  Параметры по умолчанию для подключения к БД
	 */
	public static String DB_class ="org.postgresql.Driver";
	public static String DB_user ="goods_user";
	public static String DB_password ="pass";
	public static String DB_encoding ="UTF-8";
	public static String DB_useUnicode ="true";
	public static String DB_address ="localhost";
	public static String DB_dbname ="ubuk";
	
	/** веб-адрес и порты по умолчанию */
	public static String web_address ="localhost";
	public static String web_port ="50000";
	/**
	 * Used when [db] usbport is absent. The value is read through Integer.decode, so the setting
	 * may also be written as hex.
	 */
	public static int usbport = 65520;
	
	/** параметры протоколирования работы системы */
	public static String log_postfix =".log";
	public static String log_prefix ="cmd.gsrv.";
	/**
	 * Log file name is dir + "/" + log_prefix + this date + log_postfix, so one file is written
	 * per day.
	 */
	public static String log_date_format ="yyMMdd";
	
	/** путь к счетам */
	public static String dir_bill ="/home/bukts/bills";

	/** путь к каталогу пула */
	public static String dir_pool ="/var/opt/mmodem/spool/00000/pool"; 
	
	/** путь к каталогу файлов для отправки */
	public static String dir_file_pool ="/var/opt/mmodem/spool/00000/send";
	

}

/*
 * Holds the user-facing message strings as static fields. INIFile logs the config read, write and
 * delete messages, ConnectDB logs the driver and connection messages, and Main prints the two
 * input messages as usage help.
 */
package com.selbetor.ConMod;

public class Text_RU {

	public static String config_error_read = "Ошибка чтения файла конфигурации";
	public static String config_error_write ="Ошибка записи файла конфигурации";
	public static String config_error_del_tmp ="Ошибка удаления временного файла конфигурации";
	
	/** Инициализация подключения в ДБ */
	public static String connect_error_driver ="Ошибка драйвера БД";
	public static String connect_ok_db ="Подключение к базе прошло успешно";
	public static String disconnect_ok_db ="Отключение от базы прошло успешно";
	public static String connect_error_db ="Ошибка подключения к базе";
	public static String connect_error_disconnect ="Ошибка отсоединения от БД базе";
	
	/** Ошибки ввода параметров и общие сообщения об ошибках */
	public static String input_error_msg="Ошибка входных параметров.";
	/**
	 * Usage line: -l gives the log directory and -c the directory that holds the config file.
	 */
	public static String input_error_msg2="ConMod -l \"Путь к папке log\" -c \"Путь к файлу конфигураций\"";
	
	/**
	 * ConnectDB starts its status with this value and switches to one of the two error statuses
	 * below when loading the driver or connecting fails.
	 */
	public static String status_ok="";
	public static String status_error_driver="Ошибка драйвера БД";
	public static String status_error_connect="Ошибка подключения к базе";
	
}

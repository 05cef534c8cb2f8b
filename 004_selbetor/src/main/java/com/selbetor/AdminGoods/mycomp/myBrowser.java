/*
 * Opens a page of the web server in a browser. Each constructor reads the host and port from the
 * form's connection and a browser command from its ini settings, with Config.browser as the
 * default. It then builds an http URL under /pgdb/ and launches it. The launch prefers
 * Desktop.browse; it falls back to running the configured command with the URL as its argument
 * when the desktop API or its BROWSE action is missing, or when browse throws. Failures go to the
 * form's error log instead of being thrown, and since all the work happens in the constructor, the
 * object afterwards only keeps the log, the final URL and the browser command.
 */
package com.selbetor.AdminGoods.mycomp;

import com.selbetor.AdminGoods.Config;
import com.selbetor.AdminGoods.Main.frmLogo;
import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.func.LogWriter;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

public class myBrowser {

	public LogWriter log;
	/**
	 * Holds the bare host first, then is overwritten with the full URL that gets opened.
	 */
	public String address="";
	/**
	 * Every constructor replaces this with the connection's web port before building the URL, so
	 * the initial value is never used.
	 */
	public String port = "50000";
	public String browser="";

	public myBrowser(frmMain f, String namebase, String f_path, String path, String t, String doing){
		log = f.log;
		address = f.conn.getWebAddress();
		port = f.conn.getWebPort();
		browser = f.loadini.getProperty("server", "browser", Config.browser ) ;
		address = "http://"+address+":" + port + "/pgdb/" +namebase + "/report.cgi?node="+path+":1" + f_path + "&t="+t+"&doing="+doing;

		if (!Desktop.isDesktopSupported()){
			try {
				// Runtime.exec(String) splits the command on whitespace, so a browser command or
				// URL containing spaces is passed as several arguments.
				Runtime.getRuntime().exec(browser+" "+address);
			} catch (IOException e) {
				log.writeErr("браузер " + browser + " недоступен.");
			}
			// Returning here keeps the Desktop calls below from running on platforms without
			// desktop support.
			return;
		}
		Desktop desk = Desktop.getDesktop();
		if (!desk.isSupported(Desktop.Action.BROWSE)){
			try {
				Runtime.getRuntime().exec(browser+" "+address);
			} catch (IOException e) {
				log.writeErr("браузер " + browser + " недоступен.");
			}
			return;
		}

		try {
			desk.browse(new URI(address));
		} catch (Exception e) {
			log.writeErr(e.getMessage());
			// A failed browse is logged with its message, and the external browser command is then
			// tried as a second attempt.
			try {
				Runtime.getRuntime().exec(browser+" "+address);
			} catch (IOException e1) {
				log.writeErr("браузер " + browser + " недоступен.");
			}
		}


	}

	public myBrowser(frmMain f, String namebase, String list){
		log = f.log;
		address = f.conn.getWebAddress();
		port = f.conn.getWebPort();
		browser = f.loadini.getProperty("server", "browser", Config.browser ) ;
		// The list value is appended exactly as given after list=.
		address = "http://"+address+":" + port+ "/pgdb/" + namebase + "/report.cgi?list="+list;

		if (!Desktop.isDesktopSupported()){
			try {
				Runtime.getRuntime().exec(browser+" "+address);
			} catch (IOException e) {
				log.writeErr("браузер " + browser + " недоступен.");
			}
			return;
		}
		Desktop desk = Desktop.getDesktop();
		if (!desk.isSupported(Desktop.Action.BROWSE)){
			try {
				Runtime.getRuntime().exec(browser+" "+address);
			} catch (IOException e) {
				log.writeErr("браузер " + browser + " недоступен.");
			}
			return;
		}

		try {
			desk.browse(new URI(address));
		} catch (Exception e) {
			log.writeErr(e.getMessage());
			try {
				Runtime.getRuntime().exec(browser+" "+address);
			} catch (IOException e1) {
				log.writeErr("браузер " + browser + " недоступен.");
			}
		}


	}

	public myBrowser(frmLogo f, String namebase, String specAdresse, boolean sp){
		log = f.log;
		address = f.conn.getWebAddress();
		port = f.conn.getWebPort();
		browser = f.loadini.getProperty("server", "browser", Config.browser ) ;
		// specAdresse supplies the whole query string; the sp flag is not read.
		address = "http://"+address+":" + port+ "/pgdb/" + namebase + "/report.cgi?"+specAdresse;

		if (!Desktop.isDesktopSupported()){
			try {
				Runtime.getRuntime().exec(browser+" "+address);
			} catch (IOException e) {
				log.writeErr("браузер " + browser + " недоступен.");
			}
			return;
		}
		Desktop desk = Desktop.getDesktop();
		if (!desk.isSupported(Desktop.Action.BROWSE)){
			try {
				Runtime.getRuntime().exec(browser+" "+address);
			} catch (IOException e) {
				log.writeErr("браузер " + browser + " недоступен.");
			}
			return;
		}

		try {
			desk.browse(new URI(address));
		} catch (Exception e) {
			log.writeErr(e.getMessage());
			try {
				Runtime.getRuntime().exec(browser+" "+address);
			} catch (IOException e1) {
				log.writeErr("браузер " + browser + " недоступен.");
			}
		}
	}

	public myBrowser(frmLogo f, String namebase){
		log = f.log;
		address = f.conn.getWebAddress();
		port = f.conn.getWebPort();
		browser = f.loadini.getProperty("server", "browser", Config.browser ) ;
		// This URL has no report script and points at the base's root under /pgdb/.
		address = "http://"+address+":" + port+ "/pgdb/" + namebase;

		if (!Desktop.isDesktopSupported()){
			try {
				Runtime.getRuntime().exec(browser+" "+address);
			} catch (IOException e) {
				log.writeErr("браузер " + browser + " недоступен.");
			}
			return;
		}
		Desktop desk = Desktop.getDesktop();
		if (!desk.isSupported(Desktop.Action.BROWSE)){
			try {
				Runtime.getRuntime().exec(browser+" "+address);
			} catch (IOException e) {
				log.writeErr("браузер " + browser + " недоступен.");
			}
			return;
		}

		try {
			desk.browse(new URI(address));
		} catch (Exception e) {
			log.writeErr(e.getMessage());
			try {
				Runtime.getRuntime().exec(browser+" "+address);
			} catch (IOException e1) {
				log.writeErr("браузер " + browser + " недоступен.");
			}
		}
	}

	public myBrowser(frmLogo f){
		log = f.log;
		address = f.conn.getWebAddress();
		port = f.conn.getWebPort();
		browser = f.loadini.getProperty("server", "browser", Config.browser ) ;
		// Only the /pgdb/ root, with no base name.
		address = "http://"+address+":" + port + "/pgdb/";

		if (!Desktop.isDesktopSupported()){
			try {
				Runtime.getRuntime().exec(browser+" "+address);
			} catch (IOException e) {
				log.writeErr("браузер " + browser + " недоступен.");
			}
			return;
		}
		Desktop desk = Desktop.getDesktop();
		if (!desk.isSupported(Desktop.Action.BROWSE)){
			try {
				Runtime.getRuntime().exec(browser+" "+address);
			} catch (IOException e) {
				log.writeErr("браузер " + browser + " недоступен.");
			}
			return;
		}

		try {
			desk.browse(new URI(address));
		} catch (Exception e) {
			log.writeErr(e.getMessage());
			try {
				Runtime.getRuntime().exec(browser+" "+address);
			} catch (IOException e1) {
				log.writeErr("браузер " + browser + " недоступен.");
			}
		}

	}





}

/*
 * Opens a PostgreSQL connection over JDBC using INI settings, with Config values for any missing
 * keys, and runs SQL text on one shared scrollable, read-only Statement. Connection failures are
 * not thrown; they are recorded in the status string and the log. Before running SQL, each query
 * method logs it and calls reconnect if the connection is null or closed. If setActiveUser has
 * stored a login, reconnect repeats the login check on the new session.
 */
package com.selbetor.connect;

import com.selbetor.ConMod.Config;
import com.selbetor.ConMod.Text_RU;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

public class ConnectDB {

   /**
    * conn, stmt and rs are shared by all query methods; finalize closes all three.
    */
   private Connection conn = null;
   private Properties connInfo = null;
   private Statement stmt = null;
   private ResultSet rs = null;
   private LogWriter log;
   private INIFile loadini;
   /**
    * Once a driver or connection failure replaces it, a later successful reconnect does not reset
    * it.
    */
   private String status = Text_RU.status_ok;
   private String address = "";
   private String webaddress = "";
   private String webport = "";
   private String dirbill = "";
   private String dirpool = "";
   private String dirfilepool = "";
   /**
    * Login stored by setActiveUser; reconnect skips the login check while luser is empty.
    */
   private String ltyp = "";
   private String luser = "";
   private String lpassword = "";
   private SQLWarning warn = null;
   private int iUSBPort = 65520;

   public ConnectDB(String logPath, String configPath) {
      log = new LogWriter(logPath);
      if (configPath != null) {
         loadini = new INIFile(configPath + "/" + Config.config_file, log);
      } else {
         loadini = new INIFile();
      }
      try {
         // Loads the driver class for DriverManager; if this fails, only the status is set and the
         // connection is still attempted.
         Class.forName(Config.DB_class);
      } catch (java.lang.ClassNotFoundException e) {
         status = Text_RU.status_error_driver;
         log.writeErr(Text_RU.connect_error_driver);
      }
      connInfo = new Properties();
      connInfo.put("user", loadini.getProperty("db", "user", Config.DB_user));
      connInfo.put("password", loadini.getProperty("db", "password", Config.DB_password));
      connInfo.put("useUnicode", Config.DB_useUnicode);
      connInfo.put("characterEncoding", Config.DB_encoding);
      connInfo.put("logServerErrorDetail", "false");
      try {
         conn = DriverManager.getConnection("jdbc:postgresql://" + loadini.getProperty("db", "ip", Config.DB_address) + "/" + loadini.getProperty("db", "dbname", Config.DB_dbname), connInfo);
         stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
         log.writeOp(Text_RU.connect_ok_db);
      } catch (SQLException e) {
         // The driver's message is appended in parentheses on a new line; stmt stays null after a
         // failed first connect.
         status = Text_RU.status_error_connect + "\n(" + e.getMessage() + ")";
         log.writeErr(Text_RU.connect_error_db);
      }
      address = loadini.getProperty("db", "ip", Config.DB_address);
      // Strips the port: dbhost:5432 becomes dbhost. A colon at position 0 is kept because indexOf
      // must be above 0.
      if (address.indexOf((int) ':') > 0) {
         address = address.substring(0, address.indexOf((int) ':'));
      }
      webaddress = loadini.getProperty("db", "wip", address);
      webport = loadini.getProperty("db", "wport", Config.web_port);
      // The int overload parses with Integer.decode, so decimal or 0x-prefixed values are
      // accepted.
      iUSBPort = loadini.getProperty("db", "usbport", Config.usbport);
      dirbill = loadini.getProperty("dirs", "dirbill", Config.dir_bill);
      dirpool = loadini.getProperty("dirs", "dirpool", Config.dir_pool);
      dirfilepool = loadini.getProperty("dirs", "dirfilepool", Config.dir_file_pool);
   }

   /**
    * Repeats the constructor's driver and connect steps and replaces conn and stmt without closing
    * the old ones. It does not reread the web, port or directory settings.
    */
   public void reconnect() {
      try {
         Class.forName(Config.DB_class);
      } catch (java.lang.ClassNotFoundException e) {
         status = Text_RU.status_error_driver;
         log.writeErr(Text_RU.connect_error_driver);
      }
      connInfo = new Properties();
      connInfo.put("user", loadini.getProperty("db", "user", Config.DB_user));
      connInfo.put("password", loadini.getProperty("db", "password", Config.DB_password));
      connInfo.put("useUnicode", Config.DB_useUnicode);
      connInfo.put("characterEncoding", Config.DB_encoding);
      connInfo.put("logServerErrorDetail", "false");
      try {
         conn = DriverManager.getConnection("jdbc:postgresql://" + loadini.getProperty("db", "ip", Config.DB_address) + "/" + loadini.getProperty("db", "dbname", Config.DB_dbname), connInfo);
         stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
         // The logged text masks the password, while the prepared statement binds the real one.
         if (luser.length() > 0) {
            // Restore the active user session; the password is bound, not logged
            log.writeOp("SELECT * FROM sf_do_login_check(" + ltyp + ",'" + luser + "', '***')");
            PreparedStatement loginCheck = conn.prepareStatement("SELECT * FROM sf_do_login_check(?, ?, ?)");
            try {
               loginCheck.setObject(1, ltyp, Types.OTHER);
               loginCheck.setString(2, luser);
               loginCheck.setString(3, lpassword);
               loginCheck.execute();
            } finally {
               loginCheck.close();
            }
         }
         log.writeOp(Text_RU.reconnect_ok_db);
      } catch (SQLException e) {
         status = Text_RU.status_error_connect + "\n(" + e.getMessage() + ")";
         log.writeErr(Text_RU.connect_error_db);
      }
   }

   public String GetStatus() {
      return status;
   }

   public void setActiveUser(String ltyp, String luser, String lpassword) {
      this.ltyp = ltyp;
      this.luser = luser;
      this.lpassword = lpassword;
   }

   /**
    * The SQL is logged before it runs, so failing statements are logged too. The returned
    * ResultSet is also kept in rs; JDBC closes it when the shared Statement executes again.
    */
   public ResultSet QueryAsk(String sql) throws SQLException {
      log.writeOp(sql);
      if (conn == null || conn.isClosed()) {
         reconnect();
      }
      rs = stmt.executeQuery(sql);
      return rs;
   }

   /**
    * Like QueryAsk, but it stores the statement's warnings for getWarninig; executeQuery requires
    * SQL that returns rows.
    */
   public void ExecAsk(String sql) throws SQLException {
      log.writeOp(sql);
      if (conn == null || conn.isClosed()) {
         reconnect();
      }
      rs = stmt.executeQuery(sql);
      warn = stmt.getWarnings();
   }

   /**
    * stmt.execute accepts SQL with or without a result, and warnings are not captured here.
    */
   public void Exec(String sql) throws SQLException {
      log.writeOp(sql);
      if (conn == null || conn.isClosed()) {
         reconnect();
      }
      stmt.execute(sql);
   }

   @Override
   protected void finalize() throws Throwable {
      try {
         if (rs != null) {
            rs.close();
         }
         if (stmt != null) {
            stmt.close();
         }
         if (conn != null) {
            conn.close();
         }
         log.writeOp(Text_RU.disconnect_ok_db);
      } catch (SQLException e) {
         log.writeErr(Text_RU.connect_error_disconnect);
      }
      super.finalize();
   }

   public String getWebAddress() {
      return webaddress;
   }

   public String getWebPort() {
      return webport;
   }

   public String getDirBill() {
      return dirbill;
   }

   public String getDirPool() {
      return dirpool;
   }

   public String getPoolDirBill() {
      return dirfilepool;
   }

   public int getUSBPort() {
      return iUSBPort;
   }

   /**
    * Returns only the first warning from the last ExecAsk, or an empty string when there was none.
    */
   public String getWarninig() {
      if (warn == null) {
         return "";
      }
      return warn.getMessage();
   }

   public Connection getConn() {
      return conn;
   }
}

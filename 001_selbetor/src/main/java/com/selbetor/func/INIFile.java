/*
 * Reads an INI file into a flat Properties map keyed "section.key" and answers lookups with
 * caller-supplied defaults, converting to int or boolean when asked. loadFile walks the lines
 * while tracking the current section header, and addProperty splits each key=value line.
 * writePrivateProfileString rewrites the file through a .tmp copy with one key set, swaps the copy
 * in, and updates the map.
 */
package com.selbetor.func;

import com.selbetor.ConMod.Text_RU;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Properties;

public class INIFile {

   /**
    * Stays empty with the no-argument constructor, so every getter then returns its default.
    */
   Properties iniProperty = new Properties();
   String config_file;
   LogWriter logini = null;

   /**
    * A load failure is logged, not thrown, and any keys read before it are kept.
    */
   public INIFile(String config_file, LogWriter logini) {
      this.config_file = config_file;
      this.logini = logini;
      try {
         loadFile(config_file);
      } catch (Exception ex) {
         if (this.logini != null) {
            this.logini.writeErr(Text_RU.config_error_read);
         }
      }
   }

   public INIFile(String config_file) {
      this.config_file = config_file;
      try {
         loadFile(config_file);
      } catch (Exception ex) {
         // Не делаем ничего в catch, чтобы избежать цыкла
      }
   }

   public INIFile() {
   }

   private void loadFile(String s) throws Exception {
      BufferedReader inifile = new BufferedReader(new InputStreamReader(new FileInputStream(s)));
      try {
         String line;
         String section = "";
         while ((line = inifile.readLine()) != null) {
            // Removes a U+FEFF byte order mark, which would otherwise sit in front of the first
            // header or key.
            line = line.replace("\uFEFF", "");
            // Only lines starting with ';' are skipped as comments; indented ones reach
            // addProperty.
            if (line.startsWith(";")) {
               continue;
            }
            if (line.startsWith("[")) {
               // The name is taken between '[' and the last ']' and trimmed. A header without ']'
               // makes substring throw, which ends loading. Keys that come before any header are
               // stored as ".name".
               section = line.substring(1, line.lastIndexOf("]")).trim();
               continue;
            }
            addProperty(section, line);
         }
      } finally {
         inifile.close();
      }
   }

   /**
    * In section db, "port = 5432 ; main" gives key db.port with value 5432. Lines with no '=', or
    * with '=' first, are skipped. A ';' before the '=' does not cut the value.
    */
   private void addProperty(String section, String line) {
      int equalSignPos = line.indexOf("=");
      int commentSignPos = line.indexOf(";");

      if (commentSignPos > equalSignPos && equalSignPos > 0) {
         String key = section + "." + line.substring(0, equalSignPos).trim();
         String value = line.substring(equalSignPos + 1, commentSignPos).trim();
         iniProperty.put(key, value);
      } else if (equalSignPos > 0) {
         String key = section + "." + line.substring(0, equalSignPos).trim();
         String value = line.substring(equalSignPos + 1).trim();
         iniProperty.put(key, value);
      }
   }

   public String getProperty(String section, String key, String defaultValue) {
      return iniProperty.getProperty(section + "." + key, defaultValue);
   }

   /**
    * Integer.decode also accepts 0x, # and leading-zero octal forms; an unparsable value throws
    * NumberFormatException to the caller.
    */
   public int getProperty(String section, String key, int defaultValue) {
      return Integer.decode(getProperty(section, key, Integer.toString(defaultValue)));
   }

   public boolean getProperty(String section, String key, boolean defaultValue) {
      String s = getProperty(section, key, defaultValue ? "True" : "False");
      return (s.equalsIgnoreCase("Yes") || s.equalsIgnoreCase("True"));
   }

   /**
    * Writes the key value into the given section of the INI file,
    * creating the section if it is missing.
    */
   public boolean writePrivateProfileString(String section, String key, String value) {

      String configFile = this.config_file;
      String sectionName = section;
      String keyName = key;
      String keyValue = value;
      String line = "";
      boolean isWritten = false; // было ли уже записано
      boolean isSectionFound = false; // найдена ли нужная секция
      String tmpFile = this.config_file + ".tmp";

      try {
         // Удаляем временной файл если он остался
         File tmpfile = new File(tmpFile);
         if (tmpfile.exists()) {
            tmpfile.delete();
         }
         // Mode rw creates the file if it is missing; the loop then reads nothing, and the section
         // and key are appended.
         RandomAccessFile fp = new RandomAccessFile(configFile, "rw");
         RandomAccessFile outFile = new RandomAccessFile(tmpFile, "rw");
         // readLine widens each byte to a char and writeBytes writes each char's low byte, so
         // copied lines keep their bytes. Each line is written trimmed, with CRLF endings.
         while ((line = fp.readLine()) != null) {
            String str = line.trim();
            boolean needWriteSource = true;    //Нужно ли писать данные из существующего файла
            if (str.length() > 0) {
               if ((str.charAt(0) == '[') && (str.charAt(str.length() - 1) == ']')) { //Поиск и проверка секции
                  if (str.substring(1, str.length() - 1).equalsIgnoreCase(sectionName)) { // Секция найдена - продолжаем
                     isSectionFound = true;
                  } else { // Возможно была найдена нужная секция, но не найден нужный ключ и это следующая секция
                     // The key was not found in the target section, so it is written at that
                     // section's end, before the next header.
                     if ((isSectionFound) && (!isWritten)) {
                        outFile.writeBytes(keyName + "=" + keyValue + "\r\n");
                        isWritten = true;
                        isSectionFound = false;
                     } else {
                        isSectionFound = false;
                     }
                  }
               } else if (isSectionFound && str.indexOf('=') >= 0) {
                  // The key is everything before '=' in the trimmed line, so "port = 1" keeps the
                  // space and does not match port; case is ignored.
                  String lineKey = str.substring(0, str.indexOf('='));
                  if (lineKey.equalsIgnoreCase(keyName)) {
                     outFile.writeBytes((lineKey + "=" + keyValue + "\r\n"));
                     isWritten = true;
                     needWriteSource = false;
                  }
               }
            }
            if (needWriteSource) {
               outFile.writeBytes(str + "\r\n");
            }
         }
         if (!isWritten) {
            if (!isSectionFound) { //если не нашли секцию
               outFile.writeBytes("[" + sectionName + "]" + "\r\n"); //создаём её
            }
            outFile.writeBytes(keyName + "=" + keyValue + "\r\n");
         }
         outFile.close();
         fp.close();

         // The map is updated before the file swap, so lookups see the new value even if the
         // rename fails.
         this.iniProperty.put(sectionName + "." + keyName, keyValue);

      } catch (IOException e) {
         if (logini != null) {
            logini.writeErr(Text_RU.config_error_write);
         }
         return false;
      }
      File oldf = new File(configFile);
      File newf = new File(tmpFile);
      // The original is deleted so the temp file can take its name. A failed delete is only
      // logged, and renameTo's result is returned.
      if (!oldf.delete()) {
         if (logini != null) {
            logini.writeErr(Text_RU.config_error_del_tmp);
         }
      }
      return newf.renameTo(new File(configFile));
   }
}

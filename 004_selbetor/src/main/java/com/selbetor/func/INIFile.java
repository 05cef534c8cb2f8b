/*
 * Reads a simple INI file into a Properties map keyed "section.key" and serves string, int and
 * boolean lookups with defaults. Loading happens once, in the constructor. A missing or unreadable
 * file leaves the map empty, and only the two-argument constructor logs this, so lookups then
 * return their defaults. writePrivateProfileString rewrites the file through a ".tmp" copy, stores
 * the value in the map and renames the copy over the original.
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

/**
 * Загрузка параметров из ini файла 
 *
 */
public class INIFile {
	/**
	 * Keys that appear before any section header are stored with a leading ".", since the section
	 * starts as the empty string.
	 */
	Properties iniProperty = new Properties ();
	String config_file;
	LogWriter logini = null;
    
	public INIFile (String cf, LogWriter log)
	{
		config_file=cf;
		logini = log;
		try
		{
			loadFile(cf);
		}
		catch (Exception e)
		{
			if (logini != null)
				logini.writeErr(Text_RU.config_error_read);
		}
	}
	
	public INIFile (String cf)
	{
		config_file=cf;
		try
		{
			loadFile(cf);
		}
		catch (Exception e)
		{
		}
	}
	
	public INIFile ()
	{
	  // используются значения по умолчанию   	
	}

    /**
     * Reading stops at the first exception, which the constructor catches; keys read before that
     * point stay in the map.
     */
    private void loadFile (String sFileName) throws Exception {
    	/* параметры входящие */
    	String sLine = null;

    	String sParam = "";
    	BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(sFileName)));
    	try {
    		while ((sLine = br.readLine()) != null) {
    			/* вырезаем не нужный нам как есть текст */
    			String temptext = "\ufeff";
    			sLine=sLine.replace(temptext, "");
    			if (sLine.startsWith(";")) //комментарий
    				continue;
    			if (sLine.startsWith("[")) { // секция параметров
    				// The section name is the text after the first character up to the last ']',
    				// trimmed, so "[ db ]" gives "db"; a '[' line without ']' throws here and ends
    				// loading.
    				sParam = sLine.substring(1,sLine.lastIndexOf("]"));
    				sParam = sParam.trim();
    			} else {
    				addProperty(sParam, sLine);
    			}
    		}
    	} finally {
    		br.close();
    	}
    }

    /**
     * Splits at the first '='; a ';' after it cuts off an inline comment, e.g. "port = 5432 ;
     * main" under [db] stores "db.port" as "5432". Lines with no '=' or starting with '=' are
     * ignored, and a repeated key keeps its last value.
     */
    private void addProperty (String sParam, String sLine) {
    	int iIndexEqual = sLine.indexOf("=");
    	int iIndexComment = sLine.indexOf(";");
    	String sKey = "";
    	String sValue = "";
    	if (iIndexComment > iIndexEqual && iIndexEqual > 0) {
    		sKey = sParam + "." + sLine.substring(0,iIndexEqual).trim();
    		sValue = sLine.substring(iIndexEqual+1,iIndexComment).trim();
    		iniProperty.put(sKey,sValue);
    	} else if (iIndexEqual > 0) {
    		sKey = sParam + "." + sLine.substring(0,iIndexEqual).trim();
    		sValue = sLine.substring(iIndexEqual+1).trim();
    		iniProperty.put(sKey,sValue);
    	}
    }

    public String getProperty (String sParam, String sKey, String sDefault) {
    	return iniProperty.getProperty(sParam + "." + sKey,sDefault);
    }

    public int getProperty (String sParam, String sKey, int iDefault) {
    	// Integer.decode also accepts hex and octal, e.g. "0x10" gives 16 and "010" gives 8;
    	// non-numeric text throws NumberFormatException.
    	return Integer.decode(getProperty(sParam,sKey,Integer.toString(iDefault)));
    }

    public boolean getProperty (String sParam, String sKey, boolean bDefault) {
    	String sValue = getProperty(sParam,sKey,bDefault ? "True" : "False");
    	// Only "yes" or "true", in any case, give true, so "1" is false; a missing key falls back
    	// to the default through "True" or "False".
    	return ( sValue.equalsIgnoreCase("Yes") ||  sValue.equalsIgnoreCase("True"));
    }

    /** записать в конфигурационный файл */
    public boolean writePrivateProfileString(String section, String name_key, String value) 
    {
    	// Lines are written with CRLF endings, and writeBytes keeps only the low byte of each
    	// char, so values must be single-byte characters to be written intact.
    	final String lineSeparator = "\r\n";
    	String sPath;
    	String sAppName;
    	String sValue;
    	final String cEqually = "=";
    	/* признак того , что требуемая строка записана в файл */
    	boolean bValues = false;
    	/* признак наличия секции в файле */
    	boolean bSection = false;
    	
    	String fileName;
    	
    	sPath = config_file;
    	sAppName = section;
    	/* ключ */
    	fileName = name_key;
    	sValue = value;
    	
    	// Deletes a leftover temp file first, because "rw" mode does not truncate and stale bytes
    	// would remain past the new end.
    	String tempFileName = config_file+".tmp";
    	
    	try {
    		/* проверка на существование временного файла */
    		File whatfile = new File(tempFileName);
    		if (whatfile.exists()) {
    			whatfile.delete();
    		}
    		
    		String line;
    		String sTemp1;
    		// "rw" creates the config file if it is absent, so the loop copies nothing and the
    		// section and key are appended below.
    		RandomAccessFile rIni = new RandomAccessFile(sPath,"rw");
    		RandomAccessFile rTemp = new RandomAccessFile(tempFileName,"rw");
    		/* построчно читаем данные */
    		while ((line = rIni.readLine()) != null) {
    			/* признак переноса исходной строки во временный файл */
    			boolean bWrite = true;
    			sTemp1= "";
    			
    			// Each copied line is trimmed, so rewriting drops the indentation and trailing
    			// spaces of unchanged lines too.
    			line = line.trim();
    			
    			if (line.length() > 0 ) {
    				if (line.charAt(0) == '[' && line.charAt(line.length()-1)==']') {
    					sTemp1 = line.substring(1,line.length()-1);
    					if (sTemp1.equalsIgnoreCase(sAppName)) { // если эта секция значит начинаем записывать переменные
    						bSection = true;
    					} 
    					else 
    					{ 	// если открывается другая секция
    						// When the target section ends without the key, the key is inserted
    						// just before the next header, e.g. setting port in [db] followed by
    						// [dirs] writes "port=..." right before "[dirs]".
    						if (bSection == true && bValues == false) 
    						{ //если эта секция была моя, то я пишу вначале переменную
    							sTemp1 = fileName + cEqually + sValue;
    							sTemp1 = sTemp1 + lineSeparator;
    							rTemp.writeBytes(sTemp1);
    							bValues = true;
    						}
    						bSection = false;
    					}
    				}
    				else if (bSection == true)
    				{
    					/* ищем среди переменных нашу переменную */
    					int pos = line.indexOf('=');
    					if (pos >= 0)
    					{
    						sTemp1 = line.substring(0,pos);
    						// Matching ignores case, but the text before '=' is not trimmed, so
    						// "port =1" does not match "port"; a match keeps the file's spelling
    						// of the key.
    						if (sTemp1.equalsIgnoreCase(fileName))
    						{
    							sTemp1 = sTemp1 + cEqually + sValue;
    							sTemp1 = sTemp1 + lineSeparator;
    							rTemp.writeBytes(sTemp1);
    							bValues = true;
    							bWrite = false;
    						}
    					}
					}
				}

    			if (bWrite) {
    				sTemp1 = line + lineSeparator;
    				rTemp.writeBytes(sTemp1);
    			}
    		}
    		// If the key was not placed, it goes at the file's end: directly when the target
    		// section was the last one, otherwise after a new section header.
    		if (!bValues)
    		{
    			if (!bSection)
    			{ 	//если секции не было в INI файле
    				sTemp1 = '[' + sAppName + ']' + lineSeparator;
    				rTemp.writeBytes(sTemp1);
				}
				/* добавляем переменную */
				sTemp1 = fileName + cEqually + sValue;
				sTemp1 = sTemp1 + lineSeparator;
				rTemp.writeBytes(sTemp1);
			}

			rTemp.close();
			rIni.close();
			/* занесение нового значения в хранимую базу параметров */
			iniProperty.put(sAppName + "." + fileName, sValue);

		} catch (IOException ioe) {
			if (logini != null)
				logini.writeErr(Text_RU.config_error_write);
			return false;
		}
		
		
		File fold = new File(config_file);
		File fnew = new File(tempFileName);
		// A failed delete is only logged; the rename result is the return value, so true means the
		// new file now has the config name.
		if (!fold.delete())
			if (logini != null)
				logini.writeErr(Text_RU.config_error_del_tmp);
		
		return fnew.renameTo(new File(config_file));
		
    }
}

/*
 * Writes timestamped lines to standard output and appends them to one file per day in the given
 * directory, named log_prefix, then the yyMMdd date, then log_postfix. Operations and errors are
 * switched on separately by the Config print flags and are tagged ":O:" or ":E:" in the file. A
 * LogWriter made with the no-argument constructor writes nothing.
 */
package com.selbetor.func;

import com.selbetor.ConMod.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter
{
	private static SimpleDateFormat fileDateFormat = new SimpleDateFormat(Config.log_date_format);
	private static SimpleDateFormat printDateFormat = new SimpleDateFormat(Config.print_date_format);
	String DirPath = "";
	boolean noaction = false;
	
	public LogWriter (String dir)
	{
		DirPath=dir;
	    File f = new File (DirPath);
	    // The mkdirs result is not checked; if the directory is missing, each file write fails
	    // with an IOException whose stack trace is printed, and logging goes on.
	    if (!f.exists())
	    	f.mkdirs();
	}
	
	public LogWriter ()
	{
		noaction = true;
	}
	
	      
	    public void writeOp (String s)
	    {
	    	if (Config.print_all_on_screan && (!noaction))
	    	{
	    		System.out.println ("("+printDateFormat.format(new Date())+")"+s);
	    	}
	    	if (Config.print_all_in_file && (!noaction))
	    	{
		        try
		        {
		          // The file is opened in append mode and closed on every call, and its name is
		          // rebuilt from the current date each time, so output moves to a new file when
		          // the date changes.
		          FileWriter fstream = new FileWriter(DirPath+"/"+Config.log_prefix+fileDateFormat.format(new Date())+Config.log_postfix, true);      
		          PrintWriter out = new PrintWriter (fstream);
		          out.println (printDateFormat.format (new Date()) + ":O:" + s);
		          out.close();  
		        }
		        catch (IOException e)
		        {
		          e.printStackTrace();
		        }
	    	}
	    }
	    
        public void writeErr (String s)
	    {
	    	if (Config.print_error_on_screan && (!noaction))
	    	{
	    		// Screen lines carry the time in brackets but no ":E:" tag, so errors and
	    		// operations look alike on screen.
	    		System.out.println ("("+printDateFormat.format(new Date())+")"+s);
	    	}
	    	if (Config.print_error_in_file && (!noaction))
	    	{
		        try
		        {
		          FileWriter fstream = new FileWriter(DirPath+"/"+Config.log_prefix+fileDateFormat.format(new Date())+Config.log_postfix, true);      
		          PrintWriter out = new PrintWriter (fstream);
		          out.println (printDateFormat.format(new Date()) + ":E:" + s);
		          out.close();  
		        }
		        catch (IOException e)
		        {
		          e.printStackTrace();
		        }
	        }
	    }
}

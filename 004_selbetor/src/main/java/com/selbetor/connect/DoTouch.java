/*
 * Connects with the given directories, calls gf_do_act_line_create once and ignores any
 * SQLException.
 */
package com.selbetor.connect;

import java.sql.SQLException;

public class DoTouch {
	
	public DoTouch (String logdir, String configdir)
	{
		ConnectDB cdb = new ConnectDB(logdir,configdir);
		try
		{
			cdb.ExecAsk("SELECT gf_do_act_line_create()");
		}
		catch(SQLException sqle)
		{ 
		}
	}
}

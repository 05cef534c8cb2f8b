/*
 * Parses -l (log directory, required) and -c (config directory, optional), prints usage and exits
 * with status 0 on bad input, otherwise runs DoTouch once.
 */
package com.selbetor.connect;

import com.selbetor.ConMod.Text_RU;

public class Main {

	public static void main(String[] args) {
		/* параметры входные */
		int error=0;
		int i =0;
		String logdir = null;
		String configdir = null;
		
		/* разбор параметров */
		if (args.length == 0)
		{
			error = 1;
		}
		else 
		{
			for (; i < args.length; i++)
			{
				/* путь к файлу лога */
				if (args[i].equals("-l"))
				{
					// A flag's value is the next argument; a flag given last is an error, and
					// unknown arguments are skipped.
					i = i + 1;
					if (i < args.length)
						logdir = args[i];
					else
						error = 1;
				}
				else if (args[i].equals("-c"))
				{
					i = i + 1;
					if (i < args.length)
						configdir = args[i];
					else
						error = 1;
					
				}
			
			}
			
		}

		
		if (logdir == null)
			error = 1;
		if (error == 1)
		{
			System.out.println(Text_RU.input_error_msg);
			System.out.println(Text_RU.input_error_msg2);
			System.exit(0);
		}
		
		
		new DoTouch(logdir, configdir);
	}
	
	

}

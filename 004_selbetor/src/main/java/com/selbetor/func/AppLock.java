package com.selbetor.func;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class AppLock {
	
	/** блокирование запуска программы если она уже запущенна */
	public static boolean isRunned(String lockPath, String lockName) {
		
		File file = new File(lockPath, lockName + ".lock");
	    if (file.exists()) {
	      try {
	        file.createNewFile();
	      } catch (IOException e) {
	        return true;
	      }
	    }
	    
	    try {
	      // создаем канал для доступа к файлу, лочим его
	      RandomAccessFile raf = new RandomAccessFile(file, "rw");
	      FileChannel test = raf.getChannel();
	      if (test.tryLock(0L, raf.length(), false) == null)
	    	  return true;
	    } catch (IOException e) {
	      return true;
	    }
	    
	    return false;
	}
}

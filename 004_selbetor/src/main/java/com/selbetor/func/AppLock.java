package com.selbetor.func;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class AppLock {
	/** блокировка держится, пока программа работает */
	private static FileLock lock;
	
	/** блокирование запуска программы если она уже запущенна */
	public static boolean isRunned(String lockPath, String lockName) {
		
		File file = new File(lockPath, lockName + ".lock");
	    // For an existing file, createNewFile does nothing. An IOException is treated as "already
	    // running".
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
	      // The static field keeps the lock referenced for the life of the process. A null result
	      // means another process holds it.
	      lock = test.tryLock(0L, raf.length(), false);
	      if (lock == null)
	    	  return true;
	    } catch (IOException e) {
	      return true;
	    }
	    
	    return false;
	}
}

/*
 * Returns a storage root path: the first of three fixed mount paths that is a directory, checked
 * in order, or else the platform's external storage directory.
 */
package com.obledor.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {
	
	public static String getExternalSdCard()
	{
		// This value is kept as the result if no fixed path matches or a check throws.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		try
		{
			File home = new File("/mnt/extSdCard");
			if(home.isDirectory())
			{
				path = home.getAbsolutePath();
			}
			else
			{
				home = new File("/mnt/sdcard0");
				if(home.isDirectory())
				{
					path = home.getAbsolutePath();
				}
				else
				{
					home = new File("/mnt/sdcard");
					if(home.isDirectory())
					{
						path = home.getAbsolutePath();
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		
		return path;
	}

}

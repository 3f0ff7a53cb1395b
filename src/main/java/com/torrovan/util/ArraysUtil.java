/*
 * Linear search that returns the first index whose element equals the target, or -1 if none does.
 */
package com.torrovan.util;

public class ArraysUtil {
	
	public static int getIndexOf(Object[] arrays, Object toSearch){
		
		for(int i = 0 ; i < arrays.length ; i++){
			if(arrays[i].equals(toSearch)){
				return i;
			}
		}
		
		return -1;
	}

}

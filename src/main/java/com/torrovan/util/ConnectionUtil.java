package com.torrovan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtil {
	
	/**
	 * True only when mobile or wifi is connected, or wifi is connecting, and the active network is
	 * available and connected.
	 */
	public static boolean getConnectionStatus(Context context){
		boolean isConnected = false;
		ConnectivityManager conMgr = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		
		// getActiveNetworkInfo returns null with no active network, so info must be non-null
		// before the last two checks run; a device without a mobile radio has no mobile info.
		isConnected = (   ( conMgr.getNetworkInfo( ConnectivityManager.TYPE_MOBILE ) != null && conMgr.getNetworkInfo( ConnectivityManager.TYPE_MOBILE ).getState( ) == NetworkInfo.State.CONNECTED ) ||
				          conMgr.getNetworkInfo( ConnectivityManager.TYPE_WIFI ).getState( ) == NetworkInfo.State.CONNECTED ||
				          conMgr.getNetworkInfo( ConnectivityManager.TYPE_WIFI ).getState( ) == NetworkInfo.State.CONNECTING ) && 
				          info != null && info.isAvailable() && info.isConnected( );
		
		return isConnected;
	}
	
	/**
	 * Throws when offline, using throwString as the message or a default when it is null.
	 */
	public static void getConnectionStatus(Context context, String throwString) throws Exception{
		boolean isConnected = getConnectionStatus(context);
		if(!isConnected){
			if(throwString == null){
				throw new Exception("No internet connection.");
			}else{
				throw new Exception(throwString);
			}	
		}
	}

}

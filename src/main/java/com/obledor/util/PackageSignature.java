/*
 * Checks the running app's own signing certificates against fixed values. The constructor looks up
 * the package's signatures once. isValidate parses each signature as an X.509 certificate and
 * accepts it when its subject matches the debug name, or when it matches the second name while one
 * of the SHA hashes from getAppSignature equals the stored hash string.
 */
package com.obledor.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.security.auth.x500.X500Principal;

public class PackageSignature {
	
	/**
	 * The line separator is appended because Base64.DEFAULT output from getAppSignature ends in a
	 * newline, and equals matches only with it in place.
	 */
	private static final String SIGNATURE_ECART = "NZf+xz5nwSYyck6usSKIxMgzZUU="+System.getProperty ("line.separator"); //keyhash
	private String PACKAGE_NAME;
	private Activity activity;
	private PackageInfo pinfo;
	private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");
	private static final X500Principal DEBUG_VALIDATE = new X500Principal("CN=Sample Developer, OU=Sample Unit, O=Example Studio, L=Sample District, ST=Sample Province, C=TH");
	
	public PackageSignature(Activity activity)
	{
		this.activity = activity;
		this.PACKAGE_NAME = activity.getPackageName();
		try {
			// If the lookup fails, pinfo stays null; isValidate then returns false through its
			// catch, and getAppSignature returns an empty list.
			this.pinfo = activity.getPackageManager()
					.getPackageInfo(PACKAGE_NAME, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
	}
	
	public boolean isValidate() 
	{
		
		try{
			
			
			for (Signature signature : pinfo.signatures) {
		        
				CertificateFactory cf = 
		        CertificateFactory.getInstance("X.509");
				 X509Certificate cert = (X509Certificate)
					        cf.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));

				// The hash list covers every signature of the package, not just the one whose
				// certificate is being checked.
				ArrayList<String> hashs =  getAppSignature();
				boolean isValidHash = false;
				for(String hash : hashs)
				{
					isValidHash = hash.equals(SIGNATURE_ECART);
					if(isValidHash) break;
				}
				
				if (cert.getSubjectX500Principal().equals(DEBUG_DN)||
						(cert.getSubjectX500Principal().equals(DEBUG_VALIDATE) && isValidHash)){
					return true;
					}
				
		    }
			
		}catch(Exception e){
			
			e.printStackTrace();
			
		}

		return false;
			
	}

	
	public ArrayList<String> getAppSignature() {

		ArrayList<String> hash = new ArrayList<String>();
		try {
		
			Signature[] signatures = pinfo.signatures;
			for (Signature signature : signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Each entry is a Base64 digest ending in a newline, one per signature, in order.
				hash.add(Base64.encodeToString(md.digest(),Base64.DEFAULT));
			}
			
		} catch (Exception e) {
			Log.i(PACKAGE_NAME, "Some error  " + e);
			e.printStackTrace();
		}
		return hash;
	}
}

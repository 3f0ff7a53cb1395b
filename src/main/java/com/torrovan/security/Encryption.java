/*
 * Derives a Base64 PBKDF2 hash of a password. The text is passed through Android's HTML
 * conversion, the salt is appended, and the result is stretched with the same salt as the PBKDF2
 * salt.
 */
package com.torrovan.security;

import android.text.Html;
import android.text.SpannableString;
import android.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Encryption {
	/**
	 * Salt kept by the no-argument constructor; the one-argument constructor replaces it.
	 */
	private String SALT = "YOUR_SALT_HERE";
	private String computedHash = null;
	
	public Encryption(String s) {
		SALT = s;
		computedHash = null;
	}
	public Encryption() {
		computedHash = null;		
	}
	
	public String computeHash(String password) {
		String hash;
		try {
			// Add salt	
			{		

				String html = Html.toHtml(new SpannableString(password)).replace("<p dir=ltr>","").replace("</p>","");				
				password = html + SALT;
			}

			// Compute hash
			{
				// Derive the hash from text and salt with PBKDF2, stretched over 10000 rounds
				PBEKeySpec spec = new PBEKeySpec(Html.fromHtml(password.replace("\n","").replace("<p>","")).toString().toCharArray(), SALT.getBytes("UTF-8"), 10000, 128);

				// Retrieve byte hash
				byte[] bytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();

				// Build Base64-encoded string
				hash = Base64.encodeToString(bytes, Base64.DEFAULT).replace("\n", "");
			}						
		}
		catch ( Exception e ) {
			// Any failure, such as a missing algorithm or encoding, makes the method return null.
			e.printStackTrace();
			hash = null;
		}
		
		return hash;
	}
}

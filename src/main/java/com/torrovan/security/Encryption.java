package com.torrovan.security;

import android.text.Html;
import android.text.SpannableString;
import android.util.Base64;

import java.security.MessageDigest;

import org.apache.http.util.EncodingUtils;

public class Encryption {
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
				// Calculate new digest from text
				MessageDigest digester = MessageDigest.getInstance("MD5");
				digester.update(EncodingUtils.getBytes(Html.fromHtml(password.replace("\n","").replace("<p>","")).toString(), "UTF-16LE"));	    

				// Retrieve byte hash
				byte[] bytes = digester.digest();

				// Build Base64-encoded string
				hash = Base64.encodeToString(bytes, Base64.DEFAULT).replace("\n", "");
			}						
		}
		catch ( Exception e ) {
			e.printStackTrace();
			hash = null;
		}
		
		return hash;
	}
}

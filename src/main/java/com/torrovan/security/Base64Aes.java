/*
 * Converts text to and from Base64 by hand. encode takes the string's UTF-8 bytes, packs every
 * three bytes into four 6-bit indexes into the alphabet and adds '=' padding. decode turns the
 * symbols back into bytes and reads them as UTF-8. Both fill an array of per-group strings that
 * join concatenates, skipping empty slots.
 */
package com.torrovan.security;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

//------------------------------------------------- Base64Aes -----------------------------------------------------
public class Base64Aes {
	
	/**
	 * The 64 Base64 symbols in index order, followed by '=' at index 64, which decode uses to
	 * detect padding.
	 */
	private static final String code = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
	
//----------------------------------------------- Encode Base64 ---------------------------------------------------
	public static String encode( String s) {
		
		// Work on the UTF-8 bytes, one char (0..255) each, so every character survives
		s = new String(s.getBytes(Charset.forName("UTF-8")), Charset.forName("ISO-8859-1"));
		// Sized larger than the number of groups; unfilled slots stay null and join skips them.
		String[] groups = new String[s.length() + 3];
		String filler = "";
		int c = s.length()%3;
		// Pad the input to a multiple of 3 characters and remember how many '=' to append
		if( c > 0)
		   for (int i = c++;i < 3;i++) {
			   filler+="=";
			   s+="\0";
		   }
		
		for (int i = 0;i < s.length();i+=3) {
			byte b1 = (byte)s.charAt(i),
				 b2 = (byte)s.charAt(i+1),
				 b3 = (byte)s.charAt(i + 2);
			
			// Example: "ab" padded to 0x61,0x62,0 gives bits 0x616200, split into 24,22,8,0, which
			// is "YWIA"; the final step turns this into "YWI=".
			int bits = ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | (b3 & 0xFF),
				 b4 = (byte)((bits >> 18) & 63),
				 b5 = (byte)((bits >> 12) & 63),
				 b6 = (byte)((bits >> 6) & 63),
				 b7 = (byte)(bits & 63);
			char[] arr = new char[] {code.charAt(b4&0xFF), code.charAt(b5&0xFF),code.charAt(b6&0xFF),code.charAt(b7&0xFF)};	 
			groups[i/3] = new String(arr);
		}
		
		String joined = join(groups);
	    
		return  joined.substring(0,joined.length()-filler.length()) + filler; 
		
	}
	
	
	
//-------------------------------------------- Decode Base64 -----------------------------------------------------	
	
	public static String decode(String s) throws UnsupportedEncodingException {
		
		// The input length must be a multiple of four; a trailing partial group makes charAt
		// throw.
		String[] groups = new String[s.length()/4];
		char[] arr;
		for (int i = 0;i < s.length();i += 4) {
			byte h1 = (byte) code.indexOf(s.charAt(i)),
				  h2 = (byte) code.indexOf(s.charAt(i+1)),
				  h3 = (byte) code.indexOf(s.charAt(i + 2)),
				  h4 = (byte) code.indexOf(s.charAt(i + 3));
			
			System.out.println("H : " + h1 + " " + h2 + " " + h3 + " " + h4);
				int bits = (h1<<18) | (h2<<12) | (h3<<6) | h4;
				System.out.println("Bits : " + bits);
				byte o1 = (byte)((bits >>> 16) & 0xff),
					 o2 = (byte)((bits >>> 8) & 0xff),
					 o3 = (byte)(bits & 0xff);
				
				System.out.println("o : " + (o1 & 0xFF) + " " + (o2 & 0xFF)+ " " + (o3 & 0xFF));
				 arr = new char[] {(char)(o1 & 0xFF), (char)(o2 & 0xFF) ,(char)(o3 & 0xFF)};
				groups[i/4] = String.valueOf(arr);
				// Index 64 is '=' padding: drop the trailing padded bytes
				if ( h4 == 64)  arr = new char[] {(char)(o1 & 0xFF),(char)(o2 & 0xFF)};
				// A '=' in the third position means there is only one real byte, so this overrides
				// the two-byte case.
				if (h3 == 64) arr = new char[] {(char)(o1 & 0xFF)};
				groups[i/4] = String.valueOf(arr);
		}
		
		// The bytes are UTF-8, as encode wrote them
		return new String(join(groups).getBytes("ISO-8859-1"), "UTF-8");
		
	} 
	
	
//------------------------------------------Join String---------------------------------------------------	
	private static String join(String[] strings) {
		StringBuilder stringBuilder = new StringBuilder();
		for (String str : strings)
			if(str != null)
				stringBuilder.append(str);
		return stringBuilder.toString();
    }
	
	
	/**
	 * Concatenates the strings with x between each pair, logging each length; an empty array gives
	 * an empty string.
	 */
	private static String implode(String[] s , String x) {
		if ( s.length == 0) return "";
		StringBuilder sb = new StringBuilder();
		int i;
		for ( i=0;i < s.length-1;i++) {
			sb.append(s[i]+x);
			System.out.println("len : " + s[i].length());
		  }
		System.out.println("len : " + s[i].length());
		return sb.toString() + s[i];
	}

}

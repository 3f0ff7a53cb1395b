/*
 * Holds one secret key and uses it to encrypt and decrypt text, by default with AES-256 in CBC
 * mode with PKCS5 padding. A random key is made when the object is built. Setters can replace the
 * key, algorithm, transformation, key size and text encoding before later calls. encrypter draws a
 * random IV for each call, writes it before the ciphertext and Base64-encodes the whole. decrypter
 * reverses these steps, and both methods return null on any failure.
 */
package com.obledor.encryption;

import android.util.Base64;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecretKeyUtil {
	private String SECRET_KEY_TYPE = Encryption.Algorithm.AES.getValue();
	private String SECRET_KEY_TRANSFORM = Encryption.Transformation.AES_CBC_PKCS5PADDING.getValue();
	private int KEYSIZE=256;
	/**
	 * Holds the key bytes one char each (ISO-8859-1), so any byte round-trips; generated after the
	 * algorithm and key size above are set.
	 */
	private String SECRET_KEY = new String(generateSecretKey(), Charset.forName("ISO-8859-1"));
	private String ENCODING = Xml.Encoding.UTF_8.name().replace("_", "-");
	
	/**
	 * The checked exceptions are declared here because the SECRET_KEY initializer calls
	 * generateSecretKey, which throws them.
	 */
	public SecretKeyUtil() throws NoSuchAlgorithmException, InvalidKeySpecException, IOException
	{    
	}
	
	
	public void setSecretKey(String secretKey) throws IllegalBlockSizeException
	{
		// Length is counted in the default charset's bytes: 32 ASCII characters give 32 * 8 = 256
		// bits and pass at the default size, while a multi-byte character adds more than 8 bits.
		if(secretKey.getBytes().length*8 != KEYSIZE)
			throw new IllegalBlockSizeException("Secret key must size "+KEYSIZE+" bits"); 
		
		// Decoding as ISO-8859-1 maps each byte to one char, so readSecretKey gets the same bytes
		// back.
		this.SECRET_KEY = new String(secretKey.getBytes(), Charset.forName("ISO-8859-1"));
	}
	
	public void setAlgorithm(Encryption.Algorithm algorithm)  
	{
		this.SECRET_KEY_TYPE = algorithm.getValue();	
	}
	
	public void setTransformation(Encryption.Transformation transformation)
	{
		this.SECRET_KEY_TRANSFORM = transformation.getValue();
	}
	
	public void setKeySize(int size)
	{
		// The key already held is not regenerated; the new size applies only to later
		// generateSecretKey calls and to the check in setSecretKey.
		this.KEYSIZE = size;
	}
	
	public void setEncoding(Xml.Encoding encoding)
	{
		// Turns the enum name into a charset name, for example UTF_8 becomes UTF-8.
		this.ENCODING = encoding.name().replace("_", "-");
	}
	
	/**
	 * Returns fresh random key bytes without storing them; wrapping them in a SecretKeySpec hands
	 * back the same bytes.
	 */
	public byte[] generateSecretKey() throws NoSuchAlgorithmException, InvalidKeySpecException, IOException
	{
		KeyGenerator keyGen = KeyGenerator.getInstance(SECRET_KEY_TYPE);
		keyGen.init(KEYSIZE);
		SecretKey secretKey = keyGen.generateKey();
		byte[] secretKeyBytes = secretKey.getEncoded();
		SecretKeySpec key = new SecretKeySpec(secretKeyBytes, SECRET_KEY_TYPE);
		return key.getEncoded();
	}


	public SecretKey getSecretkey() throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, InvalidKeyException
	{
        return readSecretKey();
	}
	
	public  SecretKey readSecretKey() throws IOException, NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException
	{
		  
	        SecretKeySpec keyspec = new SecretKeySpec(SECRET_KEY.getBytes(Charset.forName("ISO-8859-1")), SECRET_KEY_TYPE);
	        return keyspec;
	   
	}
		
	public String encrypter (String textToEncode)
	{
		try
		{
			SecretKey secretKey = getSecretkey();
			Cipher cipher = Cipher.getInstance(SECRET_KEY_TRANSFORM);
			// A fresh random IV for each message, sent ahead of the ciphertext.
			byte[] iv = new byte[cipher.getBlockSize()];
		    new SecureRandom().nextBytes(iv);
		    IvParameterSpec ivSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey,ivSpec);
			byte[] bytesToEncode = textToEncode.getBytes(ENCODING);
			ByteArrayOutputStream ivAndEncoded = new ByteArrayOutputStream();
			ivAndEncoded.write(iv);
			ivAndEncoded.write(cipher.doFinal(bytesToEncode));
			textToEncode = Base64.encodeToString(ivAndEncoded.toByteArray(),Base64.DEFAULT);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			textToEncode = null;
		}
		return textToEncode;		
	}

	public String decrypter (String strToDecode)
	{
		try
		{
			SecretKey secretKey = getSecretkey();
			Cipher cipher = Cipher.getInstance(SECRET_KEY_TRANSFORM);
			byte[] bytesToDecode = Base64.decode(strToDecode ,Base64.DEFAULT);
			// The IV is the first block, as encrypter writes it.
			byte[] iv = Arrays.copyOf(bytesToDecode, cipher.getBlockSize());
		    IvParameterSpec ivSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, secretKey,ivSpec);
			// The input must hold a block-sized IV plus ciphertext; a shorter input gives a
			// negative length, the call throws, and null is returned.
			byte[] bytesDecrypted = cipher.doFinal(bytesToDecode, iv.length, bytesToDecode.length - iv.length);
			strToDecode = new String(bytesDecrypted, ENCODING);	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			strToDecode = null;
		}
		return strToDecode;		
	}
}

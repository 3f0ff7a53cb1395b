package com.obledor.encryption;

import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecretKeyUtil {
	private String SECRET_KEY = new String(generateSecretKey());
	private String SECRET_KEY_TYPE = Encryption.Algorithm.AES.getValue();
	private String SECRET_KEY_TRANSFORM = Encryption.Transformation.AES_CBC_PKCS5PADDING.getValue();
	private int KEYSIZE=256;
	private String ENCODING = Xml.Encoding.UTF_8.name().replace("_", "-");
	
	public SecretKeyUtil() throws NoSuchAlgorithmException, InvalidKeySpecException, IOException
	{    
	}
	
	
	public void setSecretKey(String secretKey) throws IllegalBlockSizeException
	{
		if(secretKey.getBytes().length*8 != KEYSIZE)
			throw new IllegalBlockSizeException("Secret key must size "+KEYSIZE+" bits"); 
		
		this.SECRET_KEY = secretKey;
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
		this.KEYSIZE = size;
	}
	
	public void setEncoding(Xml.Encoding encoding)
	{
		this.ENCODING = encoding.name().replace("_", "-");
	}
	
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
		  
	        SecretKeySpec keyspec = new SecretKeySpec(SECRET_KEY.getBytes(), SECRET_KEY_TYPE);
	        return keyspec;
	   
	}
		
	public String encrypter (String textToEncode)
	{
		try
		{
			SecretKey secretKey = getSecretkey();
			Cipher cipher = Cipher.getInstance(SECRET_KEY_TRANSFORM);
			byte[] iv = new byte[cipher.getBlockSize()];
		    for (int i = 0; i < iv.length; i++) {
		      iv[i] = 0;
		    }
		    IvParameterSpec ivSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey,ivSpec);
			byte[] bytesToEncode = textToEncode.getBytes(ENCODING);
			textToEncode = Base64.encodeToString(cipher.doFinal(bytesToEncode),Base64.DEFAULT);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return textToEncode;		
	}

	public String decrypter (String strToDecode)
	{
		try
		{
			SecretKey secretKey = getSecretkey();
			Cipher cipher = Cipher.getInstance(SECRET_KEY_TRANSFORM);
			byte[] iv = new byte[cipher.getBlockSize()];
		    for (int i = 0; i < iv.length; i++) {
		      iv[i] = 0;
		    }
		    IvParameterSpec ivSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, secretKey,ivSpec);
			byte[] bytesToDecode = Base64.decode(strToDecode ,Base64.DEFAULT);
			byte[] bytesDecrypted = cipher.doFinal(bytesToDecode);
			strToDecode = new String(bytesDecrypted, ENCODING);	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return strToDecode;		
	}
}

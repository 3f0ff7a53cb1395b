package com.obledor.encryption;

import android.util.Base64;

import java.security.Key;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

public class Cryption {

	private Encryption.Algorithm algorithm;
	private byte[] key;
	private Encryption.Transformation transformation;


	public Cryption(Encryption.Algorithm algorithm, Encryption.Transformation transformation,String key) {
		this.algorithm = algorithm;
		this.key = key.getBytes();
		this.transformation = transformation;
	}


	public String encrypt(final String data) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation.getValue());
		cipher.init(Cipher.ENCRYPT_MODE, generateKey());
		return Base64.encodeToString(cipher.doFinal(data.getBytes()),Base64.DEFAULT);
	}


	public String decrypt(final String data) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation.getValue());
		cipher.init(Cipher.DECRYPT_MODE, generateKey());
		byte[] decValue = cipher.doFinal(Base64.decode(data.getBytes(),Base64.DEFAULT));
		return new String(decValue);
	}



	private Key generateKey() throws Exception{

		KeySpec keySpec = new SecretKeySpec(key,algorithm.getValue());
		SecretKey secretKey = SecretKeyFactory.getInstance(algorithm.getValue()).generateSecret(keySpec);
		Key key = new SecretKeySpec(secretKey.getEncoded(), algorithm.getValue());

		return key;
	}


}

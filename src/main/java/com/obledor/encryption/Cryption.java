/*
 * Encrypts and decrypts strings with a key built from the bytes of a string, using the algorithm
 * and transformation chosen at construction. encrypt lets the cipher create its own IV, writes it
 * before the ciphertext and Base64-encodes both. decrypt splits the decoded bytes at one block
 * size and reads the first block as the IV. Each call builds a fresh Cipher and key, so calls
 * share only the fields set once.
 */
package com.obledor.encryption;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cryption {

	private Encryption.Algorithm algorithm;
	private byte[] key;
	private Encryption.Transformation transformation;


	/**
	 * The key bytes come from the platform default charset, so the number of bytes, and thus the
	 * key size, depends on the characters given.
	 */
	public Cryption(Encryption.Algorithm algorithm, Encryption.Transformation transformation,String key) {
		this.algorithm = algorithm;
		this.key = key.getBytes();
		this.transformation = transformation;
	}


	public String encrypt(final String data) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation.getValue());
		cipher.init(Cipher.ENCRYPT_MODE, generateKey());
		// The cipher's random IV goes ahead of the ciphertext, for decrypt to read back.
		ByteArrayOutputStream ivAndData = new ByteArrayOutputStream();
		ivAndData.write(cipher.getIV());
		ivAndData.write(cipher.doFinal(data.getBytes()));
		return Base64.encodeToString(ivAndData.toByteArray(),Base64.DEFAULT);
	}


	public String decrypt(final String data) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation.getValue());
		byte[] ivAndData = Base64.decode(data.getBytes(),Base64.DEFAULT);
		cipher.init(Cipher.DECRYPT_MODE, generateKey(), new IvParameterSpec(ivAndData, 0, cipher.getBlockSize()));
		byte[] decValue = cipher.doFinal(ivAndData, cipher.getBlockSize(), ivAndData.length - cipher.getBlockSize());
		return new String(decValue);
	}



	private Key generateKey() throws Exception{

		KeySpec keySpec = new SecretKeySpec(key,algorithm.getValue());
		// A SecretKeySpec is itself the key: the JCA has no SecretKeyFactory for AES.
		SecretKey secretKey = (SecretKey) keySpec;
		Key key = new SecretKeySpec(secretKey.getEncoded(), algorithm.getValue());

		return key;
	}


}

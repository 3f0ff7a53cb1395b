/*
 * Round-trips text through SecretKeyUtil and Cryption. Also checks that SecretKeyUtil returns null
 * for a key that does not fit its key size and for input it never produced.
 */
package com.obledor.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AES text ciphers: SecretKeyUtil with its own key, Cryption with a given one. */
@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

	@Test
	public void secretKeyUtilDecryptsWhatItEncrypted() throws Exception {
		SecretKeyUtil util = new SecretKeyUtil();
		String sealed = util.encrypter("Victory Monument");
		assertNotEquals("Victory Monument", sealed);
		assertEquals("Victory Monument", util.decrypter(sealed));
	}

	@Test
	public void secretKeyUtilSealsTheSameTextDifferentlyEachTime() throws Exception {
		SecretKeyUtil util = new SecretKeyUtil();
		// Two encryptions of one text must differ, so no caller can compare ciphertexts for
		// equality.
		assertNotEquals(util.encrypter("Victory Monument"), util.encrypter("Victory Monument"));
	}

	@Test
	public void secretKeyUtilGivesNoTextWhenTheKeyDoesNotFit() throws Exception {
		SecretKeyUtil util = new SecretKeyUtil();
		// The key size is set before the key; with size 64, the eight-character key makes
		// encrypter return null instead of throwing.
		util.setKeySize(64);
		util.setSecretKey("8bytekey");
		assertNull(util.encrypter("Victory Monument"));
	}

	@Test
	public void secretKeyUtilGivesNoTextForTextItDidNotSeal() throws Exception {
		// Input that encrypter never produced decrypts to null rather than to an exception.
		assertNull(new SecretKeyUtil().decrypter("Victory"));
	}

	@Test
	public void cryptionDecryptsWhatItEncrypted() throws Exception {
		// One Cryption instance, built with a sixteen-character key, both encrypts and decrypts.
		Cryption cryption = new Cryption(Encryption.Algorithm.AES, Encryption.Transformation.AES_CBC_PKCS5PADDING, "0123456789abcdef");
		assertEquals("Victory Monument", cryption.decrypt(cryption.encrypt("Victory Monument")));
	}
}

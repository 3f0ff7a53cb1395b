/*
 * Checks that Base64Aes.encode gives the standard Base64 of a string's UTF-8 bytes, using text
 * with accented and non-Latin characters, and that decode gives back the original text.
 */
package com.torrovan.security;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

public class Base64AesTest {

	@Test
	public void encodesTextBeyondAsciiAsBase64OfItsUtf8AndDecodesItBack() throws Exception {
		String text = "Café อนุสาวรีย์";
		String encoded = Base64Aes.encode(text);
		assertEquals(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)), encoded);
		assertEquals(text, Base64Aes.decode(encoded));
	}
}

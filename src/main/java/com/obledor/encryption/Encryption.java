/*
 * Two enums that each carry one JCA name string, read through getValue: the key algorithm, and the
 * full cipher transformation with its mode and padding.
 */
package com.obledor.encryption;

/**
 * Names handed to the JCA by Cryption and SecretKeyUtil.
 */
public class Encryption {

	public enum Algorithm {
		AES("AES");

		private final String value;

		private Algorithm(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum Transformation {
		AES_CBC_PKCS5PADDING("AES/CBC/PKCS5Padding");

		private final String value;

		private Transformation(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}

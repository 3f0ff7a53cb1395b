package com.torrovan.sam.voice;

/**
 * A voice player cannot be made for the chosen voice data.
 */
public class CommandPlayerException extends Exception {

	/**
	 * Fixed so serialized instances stay readable while the fields don't change.
	 */
	private static final long serialVersionUID = 1L;

	public CommandPlayerException(String message) {
		super(message);
	}
}

package com.ds.enovia.XPG.Event;

/**
 * The XPDM gateway can't be reached.
 */
public class XPGServerException extends Exception {

	/**
	 * Keeps the underlying I/O failure as cause so its stack trace survives.
	 */
	public XPGServerException(String message, Throwable cause) {
		super(message, cause);
	}
}

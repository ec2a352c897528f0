/*
 * Stand-in for the exchange processing engine's result: whether it went well, a short name and a message.
 */
package com.ds.enovia.XPG.Adaptor.ProcessingServices;

public class XPGExchangeProcessingResult {

	private final boolean ok;

	private final String friendlyName;

	private final String message;

	public XPGExchangeProcessingResult(boolean ok, String friendlyName, String message) {
		this.ok = ok;
		this.friendlyName = friendlyName;
		this.message = message;
	}

	public boolean isOk() {
		return ok;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getMessage() {
		return message;
	}
}

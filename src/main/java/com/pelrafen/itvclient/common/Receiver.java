package com.pelrafen.itvclient.common;

public interface Receiver extends ReceiverBase {
	/**
	 * Supplies the instance for the named class to be read into. Null means the object is not
	 * decoded.
	 */
	public CObject getReusableObject(String className);
}

package com.pelrafen.itvclient.common;

/**
 * Callbacks for received objects and link state changes.
 */
public interface ReceiverBase {
	void onReceive(CObject msg);
	void onDisconnect(String remoteId);
	void onConnect(String remoteId);
}

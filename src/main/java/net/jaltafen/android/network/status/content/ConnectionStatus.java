/*
 * Maps each connection state, plain or Wi-Fi, to the name of the matching NetworkInfo.State; the
 * WIFI_ constants share those names, so WIFI_CONNECTED.getName() and CONNECTED.getName() both
 * return "CONNECTED".
 */
package net.jaltafen.android.network.status.content;

import android.net.NetworkInfo;

public enum ConnectionStatus {

	CONNECTING(NetworkInfo.State.CONNECTING.name()),
	CONNECTED(NetworkInfo.State.CONNECTED.name()),
	DISCONNECTING(NetworkInfo.State.DISCONNECTING.name()),
	DISCONNECTED(NetworkInfo.State.DISCONNECTED.name()),
	WIFI_CONNECTING(NetworkInfo.State.CONNECTING.name()),
	WIFI_CONNECTED(NetworkInfo.State.CONNECTED.name()),
	WIFI_DISCONNECTING(NetworkInfo.State.DISCONNECTING.name()),
	WIFI_DISCONNECTED(NetworkInfo.State.DISCONNECTED.name());
	
	/**
	 * Holds the NetworkInfo.State name passed to the constructor, never the constant's own name.
	 */
	private String mName;
	
	ConnectionStatus(String name)
	{
		mName = name;
	}

	public String getName()
	{
		return mName;
	}
	
}

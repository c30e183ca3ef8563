/*
 * Forwards system connectivity and Wi-Fi network-state broadcasts to one ChangedListener. It does
 * so only while a boolean preference is set. The receiver does not register itself; whoever
 * registers it passes LISTENING_INTENT_FILTER so that both handled actions arrive. A connectivity
 * broadcast passes its NetworkInfo along, while a Wi-Fi broadcast passes nothing and leaves the
 * listener to query state itself.
 */
package net.jaltafen.android.network.status.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import net.jaltafen.android.network.status.R;

public final class ConnectivityListener extends BroadcastReceiver {

	public ConnectivityListener(ChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The preference defaults to false, so until it is written, every broadcast is ignored.
		boolean listening = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getResources().getString(
						R.string.pref_key_network_status_listening), false);
		if (listening && (intent != null)) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// The extra is passed on as read, so the listener must accept whatever value the
				// broadcast carries, including a missing one.
				NetworkInfo networkInfo = intent.getParcelableExtra(
						ConnectivityManager.EXTRA_NETWORK_INFO);
				mListener.onConnectivityChanged(networkInfo);
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				mListener.onWifiStateChanged();
			}
		}
	}

	public interface ChangedListener {
		void onConnectivityChanged(NetworkInfo info);
		void onWifiStateChanged();
	}
	
	private ChangedListener mListener;
	
	/**
	 * Holds exactly the two actions onReceive branches on; registering with any other filter
	 * delivers intents that are silently dropped.
	 */
	public static final IntentFilter LISTENING_INTENT_FILTER
			= new IntentFilter();
	static {
		LISTENING_INTENT_FILTER.addAction(
				ConnectivityManager.CONNECTIVITY_ACTION);
		LISTENING_INTENT_FILTER.addAction(
				WifiManager.NETWORK_STATE_CHANGED_ACTION);
	}
}

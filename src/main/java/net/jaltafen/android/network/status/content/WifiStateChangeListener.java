/*
 * Keeps a CheckBoxPreference in step with the Wi-Fi radio and lets the user switch Wi-Fi from it.
 * A tap only asks WifiManager for the change; the box's checked, enabled and summary values follow
 * the WIFI_STATE_CHANGED broadcasts that come back. Text from the Notifier service, read once on
 * binding and refreshed by its broadcasts, becomes the summary while Wi-Fi is on. resume()
 * registers the receiver, sets the change listener and binds the service, and pause() undoes all
 * three, so the two calls must alternate, starting with resume().
 */
package net.jaltafen.android.network.status.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.Toast;

import net.jaltafen.android.network.status.R;
import net.jaltafen.android.network.status.app.INotifier;
import net.jaltafen.android.network.status.app.Notifier;
import net.jaltafen.android.util.AppUtils;

public class WifiStateChangeListener extends BroadcastReceiver
		implements Preference.OnPreferenceChangeListener, ServiceConnection {

	private final Context mContext;
	private final CheckBoxPreference mCheckBox;
	private final WifiManager mWifiManager;
	/**
	 * The summary set before any state text replaced it; restored when Wi-Fi reaches DISABLED.
	 */
	private final CharSequence mOriginalSummary;
	private final IntentFilter mIntentFilter;
	/**
	 * Latest Notifier text, or null once the Notifier reports it was destroyed; it is used as the
	 * summary only when non-empty.
	 */
	private CharSequence mContentText;

	public WifiStateChangeListener(Context context, CheckBoxPreference checkBox) {
		mContext = context;
		mCheckBox = checkBox;
		mOriginalSummary = checkBox.getSummary();
		// The box reflects the live radio state, so its value is not written to shared
		// preferences.
		checkBox.setPersistent(false);

		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		// Radio, supplicant and network changes arrive from the system, and the last two actions
		// from Notifier.
		mIntentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mIntentFilter.addAction(Notifier.NOTIFIER_NOTIFIED_ACTION);
		mIntentFilter.addAction(Notifier.NOTIFIER_DESTROYED_ACTION);
	}

	/**
	 * @see android.content.BroadcastReceiver#onReceive(Context, Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent gives a null action, which matches no branch and is ignored.
		String action = (intent != null) ? intent.getAction() : null;

		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			// A missing extra falls back to WIFI_STATE_UNKNOWN, which reaches the default case and
			// shows the error summary.
			handleWifiStateChanged(intent.getIntExtra(
					WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
		} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
			SupplicantState state =
					intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
			// Converts the supplicant state into the same DetailedState form that network-state
			// broadcasts carry.
			handleStateChanged(WifiInfo.getDetailedStateOf(state));
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			handleStateChanged(networkInfo.getDetailedState());
		} else if (Notifier.NOTIFIER_NOTIFIED_ACTION.equals(action)) {
			mContentText = intent.getCharSequenceExtra(Notifier.EXTRA_NOTIFIED_CONTENT_TEXT);
			// An empty or absent text keeps the current summary instead of blanking it.
			if (mContentText != null && mContentText.length() > 0) {
				mCheckBox.setSummary(mContentText);
			}
		} else if (Notifier.NOTIFIER_DESTROYED_ACTION.equals(action)) {
			// Only the stored text is cleared; the summary already shown stays until the next
			// radio state change.
			mContentText = null;
		}
	}

	/**
	 * @see android.preference.Preference.OnPreferenceChangeListener
	 *     #onPreferenceChange(Preference, Object)
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// A CheckBoxPreference delivers its new checked value as a Boolean.
		final boolean enabled = (Boolean) newValue;

		// Enabling is refused in airplane mode with a toast, while disabling still goes through.
		if (enabled && isAirplaneModeOn(mContext)) {
			Toast.makeText(mContext,
					R.string.wifi_in_airplane_mode, Toast.LENGTH_SHORT).show();
			AppUtils.sendUserAction(mContext, "pref_key_enable_wifi", "airplane mode");
		} else {
			final int wifiState = mWifiManager.getWifiState();
			
			if (enabled
					&& ((wifiState == WifiManager.WIFI_STATE_ENABLING)
							|| (wifiState == WifiManager.WIFI_STATE_ENABLED))) {
				mWifiManager.setWifiEnabled(enabled);
			}

			// On success the box is greyed out until the ENABLED, DISABLED or unknown broadcast
			// re-enables it; on failure it stays usable and shows the error summary.
			if (mWifiManager.setWifiEnabled(enabled)) {
				mCheckBox.setEnabled(false);
			} else {
				mCheckBox.setSummary(R.string.wifi_error);
			}
		}

		// Returning false stops the framework from applying newValue, so the checked state changes
		// only in handleWifiStateChanged once the radio confirms it.
		return false;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		INotifier notifier = INotifier.Stub.asInterface(service);
		try {
			// Seeds the summary text on binding, so a Notifier that is already running supplies
			// text before its next broadcast.
			mContentText = notifier.getWifiInfoString();
		} catch (RemoteException e) {
			Toast.makeText(mContext, "RemoteException: " + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	/**
	 * Must not be called twice without pause() in between, since each call registers and binds
	 * again.
	 */
	public void resume() {
		// Only this app's broadcasts (and the system's) may drive the box.
		mContext.registerReceiver(this, mIntentFilter, Notifier.INTERNAL_BROADCAST_PERMISSION, null);
		mCheckBox.setOnPreferenceChangeListener(this);
		// Flags 0: binding only reads a running Notifier and does not create it.
		mContext.bindService(new Intent(mContext, Notifier.class), this, 0);
	}

	/**
	 * unregisterReceiver throws if the receiver is not registered, so this works only after
	 * resume().
	 */
	public void pause() {
		mContext.unregisterReceiver(this);
		mCheckBox.setOnPreferenceChangeListener(null);
		mContext.unbindService(this);
	}

	/**
	 * Returns whether airplane mode is on or not.
	 * @see android.provider.Settings#System
	 * @param context a {@code Context}
	 * @return {@code true} if airplane mode is on, otherwise - {@code false}.
	 */
	private static boolean isAirplaneModeOn(Context context) {
		// A setting that is absent reads as 0, which counts as airplane mode off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * Handles Wifi state changes that are broadcast as an
	 * {@code Intent} with extra field
	 * {@link WifiManager#EXTRA_WIFI_STATE}.
	 * @param state a state
	 * @see android.net.wifi.WifiManager#WIFI_STATE_CHANGED_ACTION
	 */
	private void handleWifiStateChanged(int state) {
		// Transitional states grey out the box and show progress text, and final states re-enable
		// it; for example, WIFI_STATE_ENABLING shows the starting text with the box disabled.
		switch (state) {
			case WifiManager.WIFI_STATE_ENABLING:
				mCheckBox.setSummary(R.string.wifi_starting);
				mCheckBox.setEnabled(false);
				break;

			case WifiManager.WIFI_STATE_ENABLED:
				mCheckBox.setChecked(true);
				mCheckBox.setEnabled(true);
				// Without Notifier text, the summary left by the previous state stays, such as the
				// starting text from ENABLING.
				if (mContentText != null && mContentText.length() > 0) {
					mCheckBox.setSummary(mContentText);
				}
				AppUtils.sendUserAction(mContext, "pref_key_enable_wifi", "enabled");
				break;

			case WifiManager.WIFI_STATE_DISABLING:
				mCheckBox.setSummary(R.string.wifi_stopping);
				mCheckBox.setEnabled(false);
				break;

			case WifiManager.WIFI_STATE_DISABLED:
				mCheckBox.setChecked(false);
				mCheckBox.setSummary(mOriginalSummary);
				mCheckBox.setEnabled(true);
				AppUtils.sendUserAction(mContext, "pref_key_enable_wifi", "disabled");
				break;

			// Covers WIFI_STATE_UNKNOWN and any other value, leaving the box unchecked but usable.
			default:
				mCheckBox.setChecked(false);
				mCheckBox.setSummary(R.string.wifi_error);
				mCheckBox.setEnabled(true);
				break;
		}
	}

	private void handleStateChanged(NetworkInfo.DetailedState state) {
		// Acts only for a known state while the box is checked and the Notifier service is
		// running.
		if ((state != null) && (mCheckBox.isChecked())
				&& AppUtils.isServiceRunning(mContext, Notifier.class.getName())) {
			mWifiManager.getConnectionInfo();
		}
	}

}

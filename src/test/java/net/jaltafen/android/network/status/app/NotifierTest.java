/*
 * Robolectric tests of the Notifier service: each test gets a fresh ServiceController, creates and
 * starts or binds the service, then feeds it connectivity and Wi-Fi broadcasts through AndroidHost
 * and reads the posted notification's icon, title, text and action. setUp turns Wi-Fi on and names
 * the mobile operator "Carrier", which the expected texts for mobile networks rely on. The
 * listening and vibrate flags are plain default SharedPreferences keys, written directly between
 * broadcasts to switch the service's behaviour.
 */
package net.jaltafen.android.network.status.app;

import static net.jaltafen.android.network.status.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import net.jaltafen.android.network.status.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {

    /**
     * A connected LTE mobile network, used both as the active network and as the one a broadcast
     * reports.
     */
    private final NetworkInfo mMobile = network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "LTE", State.CONNECTED);

    private ServiceController<Notifier> mController;

    @Before
    public void setUp() {
        wifiManager().setWifiEnabled(true);
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperatorName("Carrier");
        // Only built here; each test decides whether to create, start or bind the service.
        mController = Robolectric.buildService(Notifier.class);
    }

    private boolean listening() {
        // A missing key reads as false, that is, not listening.
        return PreferenceManager.getDefaultSharedPreferences(app())
                .getBoolean("pref_key_network_status_listening", false);
    }

    private static void setPreference(String key, boolean value) {
        // commit writes synchronously, so the value is in place before the next broadcast is
        // handled.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(key, value).commit();
    }

    @Test
    public void startCommandShowsTheStartNotificationAndDestroyClearsIt() {
        Notifier notifier = mController.create().startCommand(0, 1).get();

        // Starting turns listening on and posts the foreground notification, whose single action
        // reads "Off" because setUp left Wi-Fi enabled.
        assertTrue(listening());
        Notification start = shadowOf(notifier).getLastForegroundNotification();
        assertEquals("Network Status", title(start));
        assertEquals(app().getString(R.string.start_listening), text(start));
        assertEquals("Off", start.actions[0].title.toString());

        // Destroying turns listening off and removes the notification.
        mController.destroy();
        assertFalse(listening());
        assertNull(notification());
    }

    @Test
    public void networkChangesAreNotifiedWhileListening() throws Exception {
        mController.create().startCommand(0, 1);

        // Connected mobile: blue icon, title from type and subtype names, text from the state and
        // the operator name set in setUp.
        connectivityChanged(mMobile, mMobile);
        assertEquals(R.drawable.stat_blue, notification().icon);
        assertEquals("MOBILE LTE", title(notification()));
        assertEquals("CONNECTED(Carrier)", text(notification()));

        // Wi-Fi with an address: the title is the quoted SSID and the text carries the address.
        wifiChanged("home", "192.168.1.20");
        assertEquals(R.drawable.stat_blue, notification().icon);
        assertEquals("\"home\"", title(notification()));
        assertEquals("CONNECTED(192.168.1.20)", text(notification()));

        // Once listening is off, later Wi-Fi changes leave the last notification as it was.
        setPreference("pref_key_network_status_listening", false);
        wifiChanged("office", "192.168.1.30");
        assertEquals("\"home\"", title(notification()));
    }

    @Test
    public void notificationRules() throws Exception {
        mController.create().startCommand(0, 1);

        // An SSID without an address is still connecting.
        wifiChanged("home", null);
        // A yellow icon marks the connecting state.
        assertEquals(R.drawable.stat_yellow, notification().icon);
        assertEquals("CONNECTING", text(notification()));

        // A mobile disconnect while Wi-Fi is the active network is not notified.
        connectivityChanged(mMobile, mMobile);
        // Mobile is first shown as connected; the later mobile disconnect, with Wi-Fi active,
        // leaves that text in place.
        connectivityChanged(network(ConnectivityManager.TYPE_WIFI, "WIFI", "", State.CONNECTED),
                network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "LTE", State.DISCONNECTED));
        assertEquals("CONNECTED(Carrier)", text(notification()));
    }

    @Test
    public void notificationActionTogglesWifi() throws Exception {
        mController.create().startCommand(0, 1);

        // With Wi-Fi on, the action turns it off; deliver waits for the receiver and any thread it
        // starts.
        deliver(() -> notification().actions[0].actionIntent.send());
        assertFalse(wifiManager().isWifiEnabled());

        // The notification is built again; its action now turns Wi-Fi back on, once.
        wifiChanged("home", null);
        assertEquals("On", notification().actions[0].title.toString());
        deliver(() -> notification().actions[0].actionIntent.send());
        assertTrue(wifiManager().isWifiEnabled());

        // Another app's broadcast of the action's string does not reach the receiver. Robolectric
        // hands a receiver the sender's context, so the sender's Wi-Fi is the one to watch.
        Context otherApp = otherApp();
        WifiManager otherWifi = (WifiManager) otherApp.getSystemService(Context.WIFI_SERVICE);
        otherWifi.setWifiEnabled(true);
        deliver(() -> otherApp.sendBroadcast(
                new Intent("net.jaltafen.android.network.status.app.WIFI_STATE_CHANGE_ACTION")));
        assertTrue(otherWifi.isWifiEnabled());
    }

    @Test
    public void connectedNotificationVibratesOnlyWhenChecked() throws Exception {
        mController.create().startCommand(0, 1);
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);

        // The vibrate preference is unset, so a connected notification does not vibrate.
        wifiChanged("home", "192.168.1.20");
        assertFalse(shadowOf(vibrator).isVibrating());

        setPreference("pref_key_notification_setting_vibrate", true);
        wifiChanged("home", "192.168.1.20");
        // Pattern: no delay, 100 ms on, 100 ms off, 100 ms on.
        assertArrayEquals(new long[] {0, 100, 100, 100}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void boundInterfaceDrivesTheNotifier() throws Exception {
        // Created but not started; asInterface on a binder from the same process gives the
        // service's own object, so calls below run directly.
        Notifier notifier = mController.create().get();
        INotifier bound = INotifier.Stub.asInterface(notifier.onBind(null));

        // Starting the foreground through the binder posts the same "Network Status" notification
        // as a start command.
        bound.startForeground();
        assertEquals("Network Status", title(shadowOf(notifier).getLastForegroundNotification()));

        assertNotNull(notification());
        bound.removeNotification();
        assertNull(notification());

        // notifyByCurrent builds the notification from the active network set here, with no
        // broadcast involved.
        setActiveNetwork(mMobile);
        deliver(bound::notifyByCurrent);
        assertEquals("MOBILE LTE", title(notification()));

        // Listening must be on for the Wi-Fi change to be taken in; getWifiInfoString then gives
        // the quoted SSID.
        setPreference("pref_key_network_status_listening", true);
        wifiChanged("home", "192.168.1.20");
        assertEquals("\"home\"", bound.getWifiInfoString());
    }
}

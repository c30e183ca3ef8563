/*
 * Drives one Robolectric application from the tests: it sets shadow state for connectivity, Wi-Fi,
 * running services and installed packages, then sends broadcasts and drains the main looper so
 * receivers have run before any assertion. broadcast, connectivityChanged and wifiChanged all go
 * through deliver, which also joins new threads named with the default "Thread-" prefix so that
 * work done off the main thread has finished. All state lives in the shadows of the single
 * application, so state a receiver reads (active network, connection info) must be set before the
 * broadcast that triggers it.
 */
package net.jaltafen.android.network.status;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Set;

import net.jaltafen.android.network.status.app.Notifier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Plays Android's part in the tests: broadcasts, running services, Wi-Fi and network state. */
public final class AndroidHost {

    /**
     * Component of the Notifier service, used both to list it as running and to bind it, or refuse
     * binding, when MainTest launches Main.
     */
    public static final ComponentName NOTIFIER =
            new ComponentName("net.jaltafen.android.network.status", Notifier.class.getName());

    private AndroidHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static WifiManager wifiManager() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    public interface Action {
        void run() throws Exception;
    }

    /** Runs send, delivers what it posted and waits for the threads that Notifier started. */
    public static void deliver(Action send) throws Exception {
        // Snapshot of the live threads before send, so only threads started by send or by the
        // receivers it reaches are joined afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        send.run();
        // The first idle runs the receivers posted to the main looper; they may start the threads
        // waited for below.
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only unnamed threads, which get the default "Thread-N" name, are joined, and each
            // for at most 5 seconds, so a stuck thread lets the test go on instead of hanging it.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
        // The second idle runs whatever those threads posted back to the main looper, such as
        // notification updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void broadcast(Intent intent) throws Exception {
        deliver(() -> app().sendBroadcast(intent));
    }

    public static void setActiveNetwork(NetworkInfo active) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(active);
    }

    /** A connectivity broadcast for the changed network while active is the active one. */
    public static void connectivityChanged(NetworkInfo active, NetworkInfo changed) throws Exception {
        // The active network is set first because a receiver may ask ConnectivityManager for it
        // while handling the broadcast's extra.
        setActiveNetwork(active);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, changed));
    }

    public static NetworkInfo network(int type, String typeName, String subtypeName,
                                      NetworkInfo.State state) {
        // Arguments are detailed state (none), type, subtype 0, available and state; the shadow
        // factory takes no names, so the fields behind getTypeName and getSubtypeName are set by
        // reflection below.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        return info;
    }

    /** A Wi-Fi network broadcast after the connection info becomes ssid at address (or none). */
    public static void wifiChanged(String ssid, String address) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // With a null address the connection info carries no InetAddress, which NotifierTest
        // expects to be shown as still connecting.
        if (address != null) {
            info.setInetAddress(InetAddress.getByName(address));
        }
        shadowOf(wifiManager()).setConnectionInfo(info);
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    /** A context of another installed app, to send broadcasts from. */
    public static Context otherApp() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        shadowOf(app().getPackageManager()).installPackage(other);
        return app().createPackageContext(other.packageName, 0);
    }

    public static void setNotifierRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = NOTIFIER;
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(info));
    }

    public static Notification notification() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(Notifier.NOTIFICATION_ID);
    }

    /**
     * String.valueOf turns a missing title into the text "null" instead of throwing, so an
     * assertion fails with a readable value.
     */
    public static String title(Notification notification) {
        return String.valueOf(shadowOf(notification).getContentTitle());
    }

    public static String text(Notification notification) {
        return String.valueOf(shadowOf(notification).getContentText());
    }
}

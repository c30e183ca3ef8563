/*
 * Static helpers that check whether a service class is running and send Google Analytics screen
 * views and events. All analytics calls go through getGATracker, which builds one Tracker on first
 * use and keeps it in a static field for every later call. sendUserAction and sendAppAction differ
 * only in the event category, "User" or "App", that they pass to sendAction.
 */
package net.jaltafen.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import net.jaltafen.android.network.status.R;

public final class AppUtils {

    /**
     * Null until the first getGATracker call, then reused for the life of the process.
     */
    private static Tracker sDefaultTracker;

    private AppUtils() {
    }

    /**
     * Returns true only when a running service's component class name equals serviceClassName
     * exactly; null arguments return false without querying the system.
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {

        if (context == null || serviceClassName == null) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE as the limit asks for every running service.
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);

        // Comparing service
        int size = serviceList.size();
        for (int i = 0; i < size; i++) {
            ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
            // A service with no component keeps className null, and equals(null) is false, so such
            // entries never match.
            String className = null;
            if (serviceInfo.service != null) {
                className = serviceInfo.service.getClassName();
            }

            if (serviceClassName.equals(className)) {
                return true;
            }
        }

        return false;
    }

    /* Google Analytics */
    public static Tracker getGATracker(final Context ctx) {
        return getGATracker(ctx, R.xml.ga_config);
    }

    /**
     * xmlId is used only when the tracker is first created; later calls return the cached tracker
     * whatever id they pass. The tracker is built from the application context rather than ctx.
     */
    public static Tracker getGATracker(final Context ctx, int xmlId) {

        if (sDefaultTracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(ctx.getApplicationContext());
            sDefaultTracker = ga.newTracker(xmlId);
        }

        return sDefaultTracker;
    }

    public static void sendScreenView(Context ctx, String screen) {
        sendScreenView(ctx, null, screen);
    }

    public static void sendScreenView(Context ctx, Intent intent, String screen) {
        // Make google analytics tracker
        Tracker gaTracker = getGATracker(ctx);

        // Set the screen. It is analagous to a traditional view change.
        gaTracker.setScreenName(screen);

        // Get intent data and set it to the tracker.
        HitBuilders.ScreenViewBuilder gaBuilder = new HitBuilders.ScreenViewBuilder();
        // Campaign parameters are read from the intent's data URI only when both the intent and
        // its data exist.
        if (intent != null && intent.getData() != null) {
            gaBuilder.setCampaignParamsFromUrl(intent.getData().toString());
        }

        gaTracker.send(gaBuilder.build());

    }

    public static void sendUserAction(final Context ctx, final String action, final String label) {
        sendAction(ctx, "User", action, label);
    }

    public static void sendAppAction(final Context ctx, final String action, final String label) {
        sendAction(ctx, "App", action, label);
    }

    /**
     * Sends a single event hit with the given category, action and label on the shared tracker.
     */
    private static void sendAction(final Context ctx, String category, final String action,
                                   final String label) {
        Tracker gaTracker = getGATracker(ctx);
        gaTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build()
        );

    }

}

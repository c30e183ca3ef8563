/*
 * Background service that watches connectivity and Wi-Fi changes through a ConnectivityListener
 * receiver and mirrors the current state in one ongoing notification, which carries a button that
 * toggles Wi-Fi. onStartCommand stores the listening flag and calls startForeground(), which posts
 * the start notification and registers the listener. The listener callbacks turn a NetworkInfo or
 * WifiInfo into a ConnectionStatus with a title and text and pass them to notify(). notify() works
 * on a new thread: it updates the notification, may vibrate, broadcasts NOTIFIER_NOTIFIED_ACTION
 * and keeps the latest Wi-Fi title for bound clients. Wi-Fi connections are also saved through
 * HistoryDao. onDestroy undoes all of this and broadcasts NOTIFIER_DESTROYED_ACTION.
 */
package net.jaltafen.android.network.status.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import net.jaltafen.android.network.status.Main;
import net.jaltafen.android.network.status.R;
import net.jaltafen.android.network.status.content.ConnectionStatus;
import net.jaltafen.android.network.status.content.ConnectivityListener;
import net.jaltafen.android.network.status.database.HistoryDao;
import net.jaltafen.android.network.status.entity.History;
import net.jaltafen.android.util.AppUtils;
import net.jaltafen.android.util.StringUtils;

public final class Notifier extends Service
        implements ConnectivityListener.ChangedListener {

    /**
     * Extra key for the notified broadcast; it is only filled for WIFI_CONNECTED, and its value is
     * the content title (the SSID).
     */
    public static final String EXTRA_NOTIFIED_CONTENT_TEXT = "net.jaltafen.android.network.status.app.Notifier_NOTIFIED_CONTENT_TEXT";

    public static final String NOTIFIER_DESTROYED_ACTION = "net.jaltafen.android.network.status.app.Notifier_DESTROYED";

    public static final String NOTIFIER_NOTIFIED_ACTION = "net.jaltafen.android.network.status.app.Notifier_NOTIFIED";

    /**
     * Every notification from this service, the foreground one included, uses this id, so each
     * post replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Returned by the makeContentTitle and makeContentText helpers when their input is null.
     */
    private static final String EMPTY = "";

    /**
     * Fixed request code for the Wi-Fi toggle PendingIntent, so the same PendingIntent is reused
     * on every rebuild.
     */
    private static final int REQUEST_CODE_WIFI_STATE_CHANGE = 1001;

    /**
     * Action sent by the notification's Wi-Fi button and handled by sWifiActionReceiver.
     */
    private static final String WIFI_STATE_CHANGE_ACTION = "net.jaltafen.android.network.status.app.WIFI_STATE_CHANGE_ACTION";

    /**
     * The receiver is registered with this permission, so it only gets broadcasts from senders
     * that hold it.
     */
    public static final String INTERNAL_BROADCAST_PERMISSION = "net.jaltafen.android.network.status.permission.INTERNAL_BROADCAST";

    /**
     * Written by notify()'s worker thread and read on binder threads, hence volatile. It holds the
     * SSID title only while the last notified status was WIFI_CONNECTED, and null after any other
     * status.
     */
    private static volatile CharSequence sLatestWifiInfoString;

    @Override
    public void onCreate() {
        super.onCreate();

        // The receiver is static but is registered once per service instance, and it is removed
        // again at the end of onDestroy.
        registerReceiver(sWifiActionReceiver, new IntentFilter(WIFI_STATE_CHANGE_ACTION), INTERNAL_BROADCAST_PERMISSION, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // commit writes synchronously, so the listening flag is already stored when the service
        // goes to the foreground.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(getText(R.string.pref_key_network_status_listening).toString(), true)
                .commit();

        startForeground();

        // START_STICKY lets the system recreate the service after a kill; the intent is never read
        // here, so a null intent on restart does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        // The notification is cancelled and foreground dropped before the receivers are removed
        // and the flag is cleared.
        cancelNotification();
        stopForeground(true);

        unregisterListener();

        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(getText(R.string.pref_key_network_status_listening).toString(), false)
                .commit();

        // Tells other components that listening has ended; the flag above is already false when
        // this is sent.
        Intent intent = new Intent(NOTIFIER_DESTROYED_ACTION);
        sendBroadcast(intent);

        unregisterReceiver(sWifiActionReceiver);
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get the INotifier stub defined below.
        return mBinder;
    }

    /**
     * ConnectivityListener.ChangedListener
     *
     * @param networkInfo current activated NetworkInfo
     */
    @Override
    public void onConnectivityChanged(NetworkInfo networkInfo) {

        // A null NetworkInfo is ignored and nothing is posted.
        if (networkInfo != null) {
            ConnectionStatus status = getConnectionStatus(networkInfo);

            // Non-Wi-Fi statuses get the title "type subtype" and the text "status(operator)".
            // WIFI_CONNECTED, WIFI_CONNECTING and WIFI_DISCONNECTING are not posted from here;
            // onWifiStateChanged reports those.
            if (ConnectionStatus.CONNECTED == status
                    || ConnectionStatus.DISCONNECTED == status
                    || ConnectionStatus.CONNECTING == status
                    || ConnectionStatus.DISCONNECTING == status) {

                notify(this, status, makeContentTitle(networkInfo), makeContentText(this, networkInfo));

            } else if (ConnectionStatus.WIFI_DISCONNECTED == status) {
                // A Wi-Fi drop seen here uses the status name as its text, because no operator
                // applies.
                notify(this, status, makeContentTitle(networkInfo), status.getName());
            }
        }

    }

    /**
     * ConnectivityListener.ChangedListener
     */
    @Override
    public void onWifiStateChanged() {

        // The status comes from the SSID and IP address, not from a NetworkInfo state.
        WifiInfo wifiInfo = getWifiInfo(this);
        ConnectionStatus connectionStatus = getConnectionStatus(wifiInfo);
        // getConnectionStatus(WifiInfo) returns null only for a null WifiInfo, so both checks
        // guard the same case.
        if (connectionStatus != null && wifiInfo != null) {

            switch (connectionStatus) {
                // A connection is saved to history first and then falls through to the shared
                // notify call.
                case WIFI_CONNECTED:

                    // insert history
                    insertHistory(wifiInfo);

                    // fall through
                case WIFI_CONNECTING:
                case WIFI_DISCONNECTED:

                    notify(this, connectionStatus, makeContentTitle(wifiInfo), makeContentText(wifiInfo));
                    break;
                // getConnectionStatus(WifiInfo) never returns WIFI_DISCONNECTING, so this branch
                // only guards against other enum values.
                default:
                    break;
            }
        }
    }

    /**
     * Flips Wi-Fi when the notification button is pressed: enabled turns it off, disabled turns it
     * on, and the enabling, disabling and unknown states are left alone.
     */
    private static final BroadcastReceiver sWifiActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            WifiManager wifiManager = getWifiManager(context);
            int state = wifiManager.getWifiState();
            if (WifiManager.WIFI_STATE_ENABLED == state) {

                wifiManager.setWifiEnabled(false);
                AppUtils.sendUserAction(context, "notification_action_wifi_state_change", "off");

            } else if (WifiManager.WIFI_STATE_DISABLED == state) {

                wifiManager.setWifiEnabled(true);
                AppUtils.sendUserAction(context, "notification_action_wifi_state_change", "on");
            }
        }
    };

    /**
     * Remote entry points for bound clients; each one delegates to the service's own methods.
     */
    private final INotifier.Stub mBinder = new INotifier.Stub() {

        @Override
        public void startForeground() throws RemoteException {
            Notifier.this.startForeground();
        }

        @Override
        public void stopForeground() throws RemoteException {
            // The notification is cancelled before foreground is dropped. stopForeground() still
            // re-registers the listener, so events keep arriving without foreground status.
            Notifier.this.cancelNotification();
            Notifier.this.stopForeground();
        }

        @Override
        public void removeNotification() throws RemoteException {
            Notifier.this.cancelNotification();
        }

        @Override
        public void notifyByCurrent() throws RemoteException {
            Notifier.notifyByActiveNetworkInfo(Notifier.this);
        }

        @Override
        public String getWifiInfoString() throws RemoteException {
            // The volatile field is read once into a local, so the null check and toString use the
            // same value.
            CharSequence wifiInfoString = sLatestWifiInfoString;
            return wifiInfoString != null ? wifiInfoString.toString() : null;
        }
    };

    private ConnectivityListener mConnectivityListener;

    /**
     * Notifierを開始する
     *
     * @param context Context
     * @see #startForeground()
     */
    public static void start(Context context) {

        // The guard skips startService while the service is running, which would otherwise call
        // onStartCommand again.
        if (!AppUtils.isServiceRunning(context, Notifier.class.getName())) {
            Intent intent = new Intent();
            intent.setClass(context, Notifier.class);
            context.startService(intent);
        }
    }

    /**
     * Notifierを停止する
     *
     * @param context Context
     * @see #stopForeground()
     */
    public static void stop(Context context) {
        // Stopping only when running avoids a needless stopService call.
        if (AppUtils.isServiceRunning(context, Notifier.class.getName())) {
            Intent intent = new Intent(context, Notifier.class);
            context.stopService(intent);
        }
    }

    /**
     * StartListenerNotificationを表示し、ConnectivityListenerを登録する
     */
    public void startForeground() {

        Notification notification = getStartListenerNotification(this);
        // It uses the same NOTIFICATION_ID as updateNotification, so later status posts replace
        // this start notification.
        startForeground(NOTIFICATION_ID, notification);

        // Unregistering first prevents a double registration when this is called again;
        // unregisterListener ignores the error raised when nothing is registered.
        unregisterListener();
        registerListener();
    }

    /**
     * foregroundを停止する
     */
    public void stopForeground() {
        // true removes the notification. The listener is re-registered, so the next notify() posts
        // a normal, non-foreground notification.
        stopForeground(true);

        unregisterListener();
        registerListener();
    }

    private static void notify(final Context context,
                               final ConnectionStatus status,
                               final CharSequence contentTitle,
                               final CharSequence contentText) {

        // Each call starts its own thread, so the checks, posting, vibration and broadcast stay
        // off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                //
                // アクティブなネットワークと異なる種別の切断は通知しない
                // (DISCONNECTED,WIFI_DISCONNECTED)
                //
                NetworkInfo currentNetworkInfo = getActiveNetworkInfo(context);
                if (currentNetworkInfo != null) {

                    int activeType = currentNetworkInfo.getType();
                    // For example, while mobile is active a WIFI_DISCONNECTED is dropped, and
                    // while Wi-Fi is active a DISCONNECTED (the mobile side going down) is
                    // dropped. With no active network both are posted.
                    if ((activeType == ConnectivityManager.TYPE_MOBILE
                            && status == ConnectionStatus.WIFI_DISCONNECTED)
                            || (activeType == ConnectivityManager.TYPE_WIFI
                            && status == ConnectionStatus.DISCONNECTED)) {
                        return;
                    }
                }

                // 通知の更新
                Notification notification = getNotification(context, status, contentTitle, contentText, 0);
                // Flags 0 here replace the builder's flags, so a status notification is not
                // auto-cancelled when it is tapped.
                updateNotification(context, notification);

                // vibration
                String prefKeyVibrate = context.getResources().getString(R.string.pref_key_notification_setting_vibrate);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Vibration is off unless the user has enabled it, and the four transitional
                // statuses never vibrate.
                boolean vibrate = prefs.getBoolean(prefKeyVibrate, false);
                if (vibrate
                        && (ConnectionStatus.CONNECTED == status
                        || ConnectionStatus.DISCONNECTED == status
                        || ConnectionStatus.WIFI_CONNECTED == status
                        || ConnectionStatus.WIFI_DISCONNECTED == status)) {

                    // バイブレーション(0.1秒→無音で0.1秒→0.1秒)
                    Vibrator v = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
                    long[] pattern = {0, 100, 100, 100};
                    // -1 plays the pattern once without repeating.
                    v.vibrate(pattern, -1);
                }

                Intent intent = new Intent(NOTIFIER_NOTIFIED_ACTION);
                // Only a Wi-Fi connection adds the title extra; other statuses broadcast the bare
                // action.
                if (ConnectionStatus.WIFI_CONNECTED == status) {
                    intent.putExtra(EXTRA_NOTIFIED_CONTENT_TEXT, contentTitle);
                }

                // 通知の送信
                context.sendBroadcast(intent);

                // Any status other than WIFI_CONNECTED clears the cached string, so
                // getWifiInfoString returns null after a disconnect.
                sLatestWifiInfoString = (ConnectionStatus.WIFI_CONNECTED == status) ? contentTitle : null;
            }
        }).start();
    }


    private static void notifyByActiveNetworkInfo(final Context context) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                NetworkInfo networkInfo = getActiveNetworkInfo(context);

                // With no active network the notification shows WIFI_DISCONNECTED with a null
                // title and text.
                ConnectionStatus status = ConnectionStatus.WIFI_DISCONNECTED;
                String contentTitle = null;
                String contentText = null;
                if (networkInfo != null) {

                    int type = networkInfo.getType();
                    switch (type) {
                        case ConnectivityManager.TYPE_WIFI:
                            WifiInfo wifiInfo = getWifiInfo(context);
                            // On Wi-Fi the status, title and text come from WifiInfo (SSID and
                            // IP), as in onWifiStateChanged.
                            status = getConnectionStatus(wifiInfo);

                            contentTitle = makeContentTitle(wifiInfo);
                            contentText = makeContentText(wifiInfo);

                            break;
                        default:
                            status = getConnectionStatus(networkInfo);

                            contentTitle = makeContentTitle(networkInfo);
                            contentText = makeContentText(context, networkInfo);
                    }
                }

                // 通知の更新
                Notification notification = getNotification(context, status, contentTitle, contentText, Notification.FLAG_AUTO_CANCEL);

                // Unlike notify(), this post is auto-cancelled when tapped and skips the type
                // filter, vibration and broadcast.
                updateNotification(context, notification);
            }
        }).start();
    }

    /**
     * Mainを起動するPendingIntentを取得する
     *
     * @param context Context
     * @return PendingIntent
     */
    private static PendingIntent getMainContentIntent(Context context) {
        Intent mainIntent = new Intent(context, Main.class);

        // Request code 0 and flags 0 reuse any matching PendingIntent that already exists.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);

        return contentIntent;
    }

    /**
     * ActiveなNetworkInfoを取得する
     *
     * @param context Context
     * @return NetworkInfo
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; every caller checks for that.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo;
    }

    /**
     * WiFi接続が有効な場合のWifiInfoを取得する
     * @param context Context
     * @return WifiInfo
     */
    private static WifiInfo getWifiInfo(Context context) {

        WifiManager wifiManager = getWifiManager(context);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        return wifiInfo;
    }

    /**
     * WifiManagerを取得する
     * @param context Context
     * @return WifiManager
     */
    private static WifiManager getWifiManager(Context context) {

        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * NetworkOperator名を取得する
     *
     * @param context Context
     * @return NetworkOperator名
     */
    private static String getNetworkOperatorName(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = telephonyManager.getNetworkOperatorName();

        return operatorName;
    }

    /**
     * ConnectionStatusを取得する
     * @param networkInfo NetworkInfo
     * @return ConnectionStatus
     */
    private static ConnectionStatus getConnectionStatus(NetworkInfo networkInfo) {

        // Stays null only for a null NetworkInfo.
        ConnectionStatus status = null;

        if (networkInfo != null) {

            int networkType = networkInfo.getType();
            boolean isWifi = (networkType == ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State state = networkInfo.getState();
            // Wi-Fi maps to the WIFI_* values and every other type to the plain values. Any state
            // other than connected, connecting or disconnecting (for example SUSPENDED or UNKNOWN)
            // counts as disconnected.
            if (isWifi) {

                switch (state) {
                    case CONNECTED:
                        status = ConnectionStatus.WIFI_CONNECTED;
                        break;
                    case CONNECTING:
                        status = ConnectionStatus.WIFI_CONNECTING;
                        break;
                    case DISCONNECTING:
                        status = ConnectionStatus.WIFI_DISCONNECTING;
                        break;
                    default:
                        status = ConnectionStatus.WIFI_DISCONNECTED;
                }
            } else {

                switch (state) {
                    case CONNECTED:
                        status = ConnectionStatus.CONNECTED;
                        break;
                    case CONNECTING:
                        status = ConnectionStatus.CONNECTING;
                        break;
                    case DISCONNECTING:
                        status = ConnectionStatus.DISCONNECTING;
                        break;
                    default:
                        status = ConnectionStatus.DISCONNECTED;
                }
            }
        }

        return status;
    }

    /**
     * ConnectionStatusを取得する
     * @param wifiInfo WifiInfo
     * @return ConnectionStatus
     */
    private static ConnectionStatus getConnectionStatus(WifiInfo wifiInfo) {
        ConnectionStatus status = null;

        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            int ipaddr = wifiInfo.getIpAddress();

            // For example, an SSID with IP 0 is WIFI_CONNECTING, an SSID with a non-zero IP is
            // WIFI_CONNECTED, and a null or empty SSID is WIFI_DISCONNECTED.
            if (ssid != null && ssid.length() > 0) {

                if (ipaddr == 0) {
                    status = ConnectionStatus.WIFI_CONNECTING;
                } else {
                    status = ConnectionStatus.WIFI_CONNECTED;
                }
            } else {
                status = ConnectionStatus.WIFI_DISCONNECTED;
            }
        }

        return status;
    }

    private static void updateNotification(Context context, Notification notification) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the shared id replaces whatever notification this service currently shows.
        nm.notify(NOTIFICATION_ID, notification);
    }

    /**
     * 通知開始時のNotificationを作成する
     * @param context Context
     * @return Notification
     */
    private static Notification getStartListenerNotification(Context context) {

        CharSequence contentTitle = context.getString(R.string.app_name);
        CharSequence contentText = context.getString(R.string.start_listening);

        Intent intent = new Intent(context, Main.class);
        // FLAG_CANCEL_CURRENT replaces any existing PendingIntent for this request code and
        // intent, so getMainContentIntent gets the new one afterwards.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.stat_icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setColor(context.getResources().getColor(R.color.primary_dark));

        // wifi
        addWiFiAction(context, builder);

        // Adds the status category and public visibility on Lollipop and later.
        setValuesToNotificationBuilder(builder);

        return builder.build();
    }

    private static Notification getNotification(Context context,
                                                ConnectionStatus status,
                                                CharSequence contentTitle,
                                                CharSequence contentText,
                                                int flags) {

        PendingIntent contentIntent = getMainContentIntent(context);

        // get small icon
        int smallIcon;
        // Blue marks connected, yellow a connect or disconnect in progress, and red everything
        // else (the disconnected statuses).
        switch (status) {
            case CONNECTED:
            case WIFI_CONNECTED:
                smallIcon = R.drawable.stat_blue;
                break;
            case WIFI_CONNECTING:
            case CONNECTING:
            case DISCONNECTING:
            case WIFI_DISCONNECTING:
                smallIcon = R.drawable.stat_yellow;
                break;
            default:
                smallIcon = R.drawable.stat_red;
        }

        // get ticker
        CharSequence ticker = status.getName();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setColor(context.getResources().getColor(R.color.primary_dark));

        // wifi
        addWiFiAction(context, builder);

        setValuesToNotificationBuilder(builder);

        Notification notification = builder.build();

        // This overwrites every flag set by the builder with the caller's value.
        notification.flags = flags;

        // The analytics event is sent only when a title is present.
        if (contentTitle != null) {

            AppUtils.sendAppAction(context, "getNotification", contentTitle.toString());
        }

        return notification;
    }

    /**
     * Lollipop以降のカテゴリと公開範囲を設定する
     *
     * @param builder {@link NotificationCompat.Builder}
     */
    private static void setValuesToNotificationBuilder(@NonNull NotificationCompat.Builder builder) {

        // Category and visibility are set only on Lollipop and later; older versions keep the
        // builder's defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            builder.setCategory(NotificationCompat.CATEGORY_STATUS);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
    }

    /**
     * WiFiの通知アクションを生成する
     *
     * @param context Context
     * @param builder {@link NotificationCompat.Builder}
     */
    private static void addWiFiAction(Context context, @NonNull NotificationCompat.Builder builder) {

        Intent intent = new Intent(WIFI_STATE_CHANGE_ACTION);
        // Same action, request code and flags every time, so the existing broadcast PendingIntent
        // is reused.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_WIFI_STATE_CHANGE, intent, 0);

        // The button label reflects the Wi-Fi state when the notification is built: enabled shows
        // "off", and any other state, transitional ones included, shows "on".
        int state = getWifiManager(context).getWifiState();
        if (WifiManager.WIFI_STATE_ENABLED == state) {

            builder.addAction(R.drawable.stat_red, context.getText(R.string.off), pendingIntent);
        } else {

            builder.addAction(R.drawable.stat_blue, context.getText(R.string.on), pendingIntent);
        }
    }

    /**
     * ContentTitleの文字列を作成する
     *
     * @param networkInfo {@link NetworkInfo}
     * @return ContentTitle
     */
    private static String makeContentTitle(NetworkInfo networkInfo) {

        String contentTitle = EMPTY;
        if (networkInfo != null) {

            // Type name and subtype name joined by a space.
            contentTitle = networkInfo.getTypeName() + " " + networkInfo.getSubtypeName();
        }

        return contentTitle;
    }

    private static String makeContentText(Context context, NetworkInfo networkInfo) {

        String contentText = EMPTY;
        if (networkInfo != null) {

            ConnectionStatus status = getConnectionStatus(networkInfo);
            // The status is worked out again from the same NetworkInfo and followed by the
            // operator name in parentheses.
            contentText = status.getName() + "(" + getNetworkOperatorName(context) + ")";
        }

        return contentText;
    }

    private static String makeContentTitle(WifiInfo wifiInfo) {

        String contentTitle = EMPTY;
        if (wifiInfo != null) {

            // The SSID exactly as WifiInfo reports it.
            contentTitle = wifiInfo.getSSID();
        }

        return contentTitle;
    }

    private static String makeContentText(WifiInfo wifiInfo) {

        String contentText = EMPTY;
        if (wifiInfo != null) {

            ConnectionStatus status = getConnectionStatus(wifiInfo);

            int ipaddr = wifiInfo.getIpAddress();
            // The int IP address is turned into text by StringUtils. Only the connected case shows
            // it.
            String sip = StringUtils.ipToString(ipaddr);

            String connText = status.getName();
            // Only three statuses can come from a WifiInfo; connecting and disconnected show the
            // status name alone.
            switch (status) {
                case WIFI_CONNECTED:
                    contentText = connText + "(" + sip + ")";
                    break;
                case WIFI_CONNECTING:
                case WIFI_DISCONNECTED:
                    contentText = connText;
                    break;
            }
        }

        return contentText;
    }

    /**
     * ConnectivityListenerを登録する
     */
    private void registerListener() {

        // The receiver is created once and reused across every unregister and register cycle.
        if (mConnectivityListener == null) {
            mConnectivityListener = new ConnectivityListener(this);
        }

        registerReceiver(mConnectivityListener, ConnectivityListener.LISTENING_INTENT_FILTER);
    }

    /**
     * ConnectivityListenerを解除する
     */
    private void unregisterListener() {

        if (mConnectivityListener != null) {

            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is why unregisterListener can safely be called first every time.
                unregisterReceiver(mConnectivityListener);
            } catch (IllegalArgumentException e) {
                // not registered
            }
        }
    }

    /**
     * 現在表示中の通知を削除する
     */
    private void cancelNotification() {

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);
    }

    /**
     * WifiInfoを履歴として保存する
     *
     * @param wifiInfo WifiInfo
     */
    private void insertHistory(WifiInfo wifiInfo) {

        String ssid = wifiInfo.getSSID();
        int ipAddress = wifiInfo.getIpAddress();

        History h = new History();
        h.ssid = ssid;
        h.ipAddress = ipAddress;
        // The timestamp is the time of saving, not the time Wi-Fi connected.
        h.timestamp = System.currentTimeMillis();

        HistoryDao dao = new HistoryDao(this);
        dao.insert(h);
    }
}

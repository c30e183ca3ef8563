package net.jaltafen.android.network.status.app;

/** The bound interface of Notifier. */
interface INotifier {
    void startForeground();
    void stopForeground();
    void removeNotification();
    void notifyByCurrent();
    String getWifiInfoString();
}

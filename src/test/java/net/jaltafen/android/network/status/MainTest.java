/*
 * Robolectric tests of the Main preference screen: each test builds Main through launch, with or
 * without a started Notifier bound in, then finds preferences by their string keys, taps their
 * list rows and checks checked states, summaries, started or stopped services, the history dialog
 * and toasts. Notifier, Wi-Fi and history state are set up through AndroidHost before launching,
 * because Main reads them when it is created and bound. The analytics check depends on the stub
 * Tracker writing each hit to the log.
 */
package net.jaltafen.android.network.status;

import static net.jaltafen.android.network.status.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.jaltafen.android.network.status.app.Notifier;
import net.jaltafen.android.network.status.database.HistoryDao;
import net.jaltafen.android.network.status.preference.HistoryPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Main as the launcher starts it; Notifier answers its bind only when given. */
    private static Main launch(Notifier running) {
        // Given a Notifier, it is listed as running and bindService for NOTIFIER hands Main that
        // service's own binder; given null, binding is refused, so Main sees no service.
        if (running != null) {
            setNotifierRunning();
            shadowOf(app()).setComponentNameAndServiceForBindService(NOTIFIER, running.onBind(null));
        } else {
            shadowOf(app()).declareComponentUnbindable(NOTIFIER);
        }
        // setup carries Main through creation to a resumed, visible state, so the preference
        // screen and its list exist before find or click.
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    private static Notifier startNotifier() {
        // startCommand with flags 0 and start id 1; NotifierTest shows this turns the listening
        // preference on.
        return Robolectric.buildService(Notifier.class).create().startCommand(0, 1).get();
    }

    /**
     * Preference keys are string resources, so lookup goes by the resolved text.
     */
    private static Preference find(Main main, int key) {
        return main.findPreference(main.getText(key));
    }

    /** Taps the preference's row in Main's list. */
    private static void click(Main main, Preference preference) {
        ListView list = main.getListView();
        ListAdapter adapter = list.getAdapter();
        // Rows are matched by identity with the adapter item and clicked with position and id both
        // set to the index; a preference not in the list is silently not clicked.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        // Runs the handlers the click posted, such as starting or stopping the service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensThePreferenceScreen() {
        Main main = launch(null);

        assertTrue(find(main, R.string.pref_key_network_status_listening) instanceof CheckBoxPreference);
        assertTrue(find(main, R.string.pref_key_enable_wifi) instanceof CheckBoxPreference);
        // This category is found by a literal key, not a resource string like the others.
        PreferenceCategory history = (PreferenceCategory) main.findPreference("ssid_history");
        assertTrue(history.getPreference(0) instanceof HistoryPreference);
        assertTrue(find(main, R.string.pref_key_notification_setting_vibrate) instanceof CheckBoxPreference);
        // Main's screen view goes through the stub Tracker, which logs under the tag
        // "GoogleAnalytics"; get(0) fails if nothing was logged.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg.contains("screen=Main"));
    }

    @Test
    public void listeningBoxStartsAndStopsNotifier() {
        Main main = launch(null);
        CheckBoxPreference box = (CheckBoxPreference) find(main, R.string.pref_key_network_status_listening);
        assertFalse(box.isChecked());

        // Unchecked because no Notifier was running; the click starts the service and shows the
        // start summary.
        click(main, box);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(Notifier.class.getName(), started.getComponent().getClassName());
        assertEquals(main.getText(R.string.pref_network_status_listening_start), box.getSummary());

        // Relaunched with a started, bound Notifier, the box opens checked and a click now stops
        // the service.
        main = launch(startNotifier());
        box = (CheckBoxPreference) find(main, R.string.pref_key_network_status_listening);
        assertTrue(box.isChecked());
        click(main, box);
        assertEquals(Notifier.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(main.getText(R.string.pref_network_status_listening_stop), box.getSummary());
    }

    @Test
    public void historyListsJoinedWifiAndClears() throws Exception {
        Notifier notifier = startNotifier();
        wifiChanged("home", "192.168.1.20");
        // The short sleep keeps the two history rows from sharing a timestamp, so newest-first
        // order is fixed.
        Thread.sleep(5);
        wifiChanged("office", "10.0.0.7");

        Main main = launch(notifier);
        HistoryPreference history = (HistoryPreference) find(main, R.string.pref_key_ssid_histories);
        assertTrue(history.isEnabled());
        click(main, history);
        AlertDialog dialog = (AlertDialog) history.getDialog();
        ListView list = dialog.findViewById(R.id.hisotry_list);
        // Two Wi-Fi changes gave two rows, newest first: "office" then "home"; each cell text
        // starts with a tab and the SSID keeps its quotes.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("\t\"office\"", text(row, R.id.history_cell_ssid));
        assertEquals("\t10.0.0.7", text(row, R.id.history_cell_ipaddr));
        assertEquals("\t\"home\"", text(list.getAdapter().getView(1, null, list), R.id.history_cell_ssid));

        // The positive button clears the stored history; after the looper runs, the DAO is empty
        // and the preference is disabled.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new HistoryDao(app()).findAll().isEmpty());
        assertFalse(history.isEnabled());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void wifiBoxFollowsWifiState() throws Exception {
        Notifier notifier = startNotifier();
        wifiChanged("home", "192.168.1.20");
        Main main = launch(notifier);
        CheckBoxPreference box = (CheckBoxPreference) find(main, R.string.pref_key_enable_wifi);

        // An enabled-state broadcast checks the box and sets its summary to the SSID joined above.
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertTrue(box.isChecked());
        assertEquals("\"home\"", box.getSummary().toString());
        // Another app's broadcast in Notifier's name does not change the summary.
        deliver(() -> otherApp().sendBroadcast(new Intent(Notifier.NOTIFIER_NOTIFIED_ACTION)
                .putExtra(Notifier.EXTRA_NOTIFIED_CONTENT_TEXT, "other")));
        assertEquals("\"home\"", box.getSummary().toString());

        // An unknown Wi-Fi state unchecks the box and shows the error summary.
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
        assertFalse(box.isChecked());
        assertEquals(main.getText(R.string.wifi_error), box.getSummary());

        // With Wi-Fi off and airplane mode on, tapping the box leaves Wi-Fi off and shows the
        // airplane-mode toast instead.
        wifiManager().setWifiEnabled(false);
        Settings.System.putInt(app().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        click(main, box);
        assertFalse(wifiManager().isWifiEnabled());
        assertEquals(main.getString(R.string.wifi_in_airplane_mode), ShadowToast.getTextOfLatestToast());
    }
}

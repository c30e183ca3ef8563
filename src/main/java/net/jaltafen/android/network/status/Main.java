/*
 * Settings screen that starts or stops the Notifier service through a checkbox, hosts a Wi-Fi
 * checkbox driven by WifiStateChangeListener, and lists saved SSID history. onCreate inflates the
 * preferences and keeps the needed ones in fields. onResume sets the listening checkbox from
 * whether the service is really running, then reloads history from HistoryDao. onResume and
 * onPause resume and pause the Wi-Fi listener. The history category is enabled only while the DAO
 * returns at least one entry, and it is disabled when HistoryPreference reports a clear.
 */
package net.jaltafen.android.network.status;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import java.text.DateFormat;
import java.util.List;

import net.jaltafen.android.network.status.app.Notifier;
import net.jaltafen.android.network.status.content.WifiStateChangeListener;
import net.jaltafen.android.network.status.database.HistoryDao;
import net.jaltafen.android.network.status.entity.History;
import net.jaltafen.android.network.status.preference.HistoryPreference;
import net.jaltafen.android.util.AppUtils;

public class Main extends PreferenceActivity
        implements HistoryPreference.HistoryListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must be inflated before any findPreference call below; otherwise those
        // lookups find nothing and the casts and listener calls that follow fail.
        addPreferencesFromResource(R.xml.main_preference);

        // for the enable/disable listening
        CharSequence prefKeyListening = getText(R.string.pref_key_network_status_listening);
        mPrefListening = (CheckBoxPreference) findPreference(prefKeyListening);
        mPrefListening.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the checkbox's new checked state, boxed as a Boolean.
                boolean start = (boolean) newValue;
                if (start) {
                    Notifier.start(Main.this);
                    mPrefListening.setSummary(getText(R.string.pref_network_status_listening_start));

                    AppUtils.sendUserAction(Main.this, "pref_key_network_status_listening", "true");
                } else {
                    Notifier.stop(Main.this);
                    mPrefListening.setSummary(getText(R.string.pref_network_status_listening_stop));

                    AppUtils.sendUserAction(Main.this, "pref_key_network_status_listening", "false");
                }

                // The history list is reloaded after every toggle, whichever way it went.
                updateHistoryPreference();

                // Returning true accepts the change, so the checkbox stores and shows the new
                // state.
                return true;
            }
        });

        // for Wi-Fi control
        CharSequence prefKeyWifi = getText(R.string.pref_key_enable_wifi);
        mPrefWifi = (CheckBoxPreference) findPreference(prefKeyWifi);

        // The listener gets the Wi-Fi checkbox to drive, and it only runs between the resume and
        // pause calls made in onResume and onPause.
        mWifiListener = new WifiStateChangeListener(this, mPrefWifi);

        // for SSID history
        mHistoryCategory = (PreferenceCategory) findPreference("ssid_history");

        CharSequence prefKeySsidHistories = getText(R.string.pref_key_ssid_histories);
        mHistoryPreference = (HistoryPreference) findPreference(prefKeySsidHistories);
        // This registration is what routes onCleared back to this activity.
        mHistoryPreference.setHistoryListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.sendScreenView(this, "Main");
    }

    /**
     * onResume()でCheckBoxの状態を復元する
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The checked state comes from the live service, not from the stored preference, so the
        // screen is correct even when the service was stopped elsewhere.
        boolean listening = AppUtils.isServiceRunning(this, Notifier.class.getName());

        mPrefListening.setChecked(listening);
        if (listening) {
            mPrefListening.setSummary(R.string.pref_network_status_listening_start);
        } else {
            mPrefListening.setSummary(R.string.pref_network_status_listening_stop);
        }

        // HistoryPreferenceをセットする
        updateHistoryPreference();

        if (mWifiListener != null) {

            mWifiListener.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mWifiListener != null) {
            mWifiListener.pause();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    public void onCleared() {

        // Only the category is disabled; the history is not reloaded until the next
        // updateHistoryPreference call.
        mHistoryCategory.setEnabled(false);
    }

    /*
     * SSID履歴を取得する
     */
    private List<History> getHistories() {

        // 履歴の取得
        HistoryDao dao = new HistoryDao(this);
        List<History> histories = dao.findAll();

        // 日付と時刻表示フォーマットの設定
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
        // Both formats come from the device's user settings and are shared by every History entry
        // in the list.
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);

        for (History history : histories) {
            history.dateFormat = dateFormat;
            history.timeFormat = timeFormat;
        }

        return histories;
    }

    /*
     * HistoryPreferenceを更新する
     * 履歴がある場合は表示する
     * 履歴がない場合は未表示にする
     */
    private void updateHistoryPreference() {
        List<History> entries = getHistories();

        // On an empty list setHistories is not called, so the preference keeps its previous
        // entries but the category is greyed out.
        if (entries.size() > 0) {

            mHistoryCategory.setEnabled(true);
            mHistoryPreference.setHistories(entries);

        } else {

            mHistoryCategory.setEnabled(false);
        }
    }

    private CheckBoxPreference mPrefListening;

    private CheckBoxPreference mPrefWifi;

    private PreferenceCategory mHistoryCategory;

    private HistoryPreference mHistoryPreference;

    private WifiStateChangeListener mWifiListener;
}

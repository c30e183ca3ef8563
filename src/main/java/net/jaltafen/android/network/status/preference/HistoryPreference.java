/*
 * Shows a dialog preference listing history entries (timestamp, SSID, IP address) that the owner
 * supplies through setHistories, with Clear and Close buttons. When a list has been set,
 * onPrepareDialogBuilder inflates the list layout, attaches HistoryAdapter to it and gives both
 * buttons one HistoryDialogClickListener. Each of these actions reports an analytics event through
 * AppUtils.sendUserAction. Clear calls deleteAll on a new HistoryDao and then notifies the
 * registered HistoryListener. setHistories must be called before the dialog opens, or the dialog
 * gets no list and no buttons.
 */
package net.jaltafen.android.network.status.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.jaltafen.android.network.status.R;
import net.jaltafen.android.network.status.database.HistoryDao;
import net.jaltafen.android.network.status.entity.History;
import net.jaltafen.android.util.AppUtils;
import net.jaltafen.android.util.StringUtils;

public class HistoryPreference extends DialogPreference {

    /**
     * Sent as the analytics action for every event here; the label ("click", "clear" or "close")
     * tells them apart.
     */
    private static final String KEY_SSID_HISTORIES = "pref_key_ssid_histories";

    /**
     * Held by reference and read by the adapter on each row draw; null makes
     * onPrepareDialogBuilder add neither content nor buttons.
     */
    private List<History> mHistories;
    private HistoryListener mListener;

    private LayoutInflater mLayoutInflater;

    /**
     * Both constructors cache an inflater from the preference's context, so the adapter can
     * inflate rows without fetching one each time.
     */
    public HistoryPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLayoutInflater = LayoutInflater.from(getContext());
    }

    public HistoryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutInflater = LayoutInflater.from(getContext());
    }

    public void setHistories(List<History> histories) {
        mHistories = histories;
    }

    public void setHistoryListener(HistoryListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Without histories the builder is left as DialogPreference prepared it, and no click
        // event is reported.
        if (mHistories != null) {
            // Inflated with no parent; setView below makes it the dialog's content.
            View v = mLayoutInflater.inflate(R.layout.history, null, false);

            HistoryAdapter adapter = new HistoryAdapter();
            ListView listView = (ListView) v.findViewById(R.id.hisotry_list);
            listView.setAdapter(adapter);

            builder.setView(v);

            // One listener serves both buttons and tells them apart by the which argument.
            HistoryDialogClickListener cl = new HistoryDialogClickListener();
            builder.setPositiveButton(getContext().getString(R.string.clear), cl);
            builder.setNegativeButton(getContext().getString(R.string.close), cl);

            AppUtils.sendUserAction(getContext(), KEY_SSID_HISTORIES, "click");
        }
    }

    protected class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows.
            return mHistories != null ? mHistories.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getHistory(position);
        }

        @Override
        public long getItemId(int position) {
            // IDs are row positions, so they change if entries are reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its ViewHolder as its tag, so findViewById runs only
            // once per inflated row view.
            ViewHolder holder = null;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mLayoutInflater.inflate(R.layout.history_cell, null, false);

                holder = new ViewHolder();
                holder.datetime = (TextView) convertView.findViewById(R.id.history_cell_datetime);
                holder.ssid = (TextView) convertView.findViewById(R.id.history_cell_ssid);
                holder.ipaddr = (TextView) convertView.findViewById(R.id.history_cell_ipaddr);

                convertView.setTag(holder);
            }

            History history = getHistory(position);
            // Skipped when getHistory returns null, which happens for a position at or past the
            // list size.
            if (history != null) {
                holder.datetime.setText(history.timestampToString());
                // The tab prefix indents the SSID and IP text within their views.
                holder.ssid.setText("\t" + history.ssid);
                holder.ipaddr.setText("\t" + StringUtils.ipToString(history.ipAddress));
            }

            return convertView;
        }

        /**
         * With three entries, position 2 returns the third entry and position 3 returns null; a
         * null list also gives null because getCount is then 0.
         */
        public History getHistory(final int position) {
            return getCount() > position ? mHistories.get(position) : null;
        }

        /**
         * Caches a row's three text views and is stored as that row's tag.
         */
        class ViewHolder {
            TextView datetime;
            TextView ssid;
            TextView ipaddr;
        }
    }

    protected class HistoryDialogClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                // Clear deletes through the DAO first and then notifies the listener, if one is
                // set, so the listener runs after deleteAll returns.
                case DialogInterface.BUTTON_POSITIVE: {
                    HistoryDao dao = new HistoryDao(getContext());
                    dao.deleteAll();

                    if (mListener != null) {
                        mListener.onCleared();
                    }

                    AppUtils.sendUserAction(getContext(), KEY_SSID_HISTORIES, "clear");
                    break;
                }
                // Close dismisses the dialog explicitly and then reports the action.
                case DialogInterface.BUTTON_NEGATIVE: {
                    dialog.dismiss();
                    AppUtils.sendUserAction(getContext(), KEY_SSID_HISTORIES, "close");
                    break;
                }
                default:
                    break;
            }

        }
    }

    /**
     * Registered through setHistoryListener; onCleared is called only from the Clear button, after
     * the deletion.
     */
    public interface HistoryListener {

        void onCleared();
    }

}

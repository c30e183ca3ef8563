/*
 * Holds one history row and formats it for display. toString gives "ssid[ip]" followed by the time
 * alone for today, or the time and date for other days. The two DateFormat fields are not stored
 * with the row, so the caller must set them first; with timeFormat null no time part appears.
 */
package net.jaltafen.android.network.status.entity;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Date;

import net.jaltafen.android.util.StringUtils;

public class History {

	public String ssid;
	public int ipAddress;
	public long timestamp;
	public DateFormat dateFormat;
	public DateFormat timeFormat;

	/* (非 Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder().append(ssid);
		builder.append("[").append(StringUtils.ipToString(ipAddress)).append("]");
		Date date = new Date(timestamp);
		// Today needs only timeFormat, while other days need both formats, or nothing is appended.
		if (DateUtils.isToday(timestamp) && timeFormat != null) {
			builder.append(" ").append(timeFormat.format(date)).append(" ");
		} else if (dateFormat != null && timeFormat != null) {
			builder.append(" ").append(timeFormat.format(date)).append(" ")
                    .append(dateFormat.format(date));
		}
		return builder.toString();
	}

	public String timestampToString() {
		String s = "";
		Date date = new Date(timestamp);
		// Returns "" when the needed formats are not set, such as a past day with dateFormat null.
		if (DateUtils.isToday(timestamp) && timeFormat != null) {
			s = timeFormat.format(date);
		} else if (dateFormat != null && timeFormat != null) {
			s = timeFormat.format(date) + " " + dateFormat.format(date); //$NON-NLS-1$
		}
		return s;
	}

}

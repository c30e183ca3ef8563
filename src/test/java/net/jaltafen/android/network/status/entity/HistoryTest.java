/*
 * Robolectric tests of the History entity: the DAO's newest-ten query, the time-or-date formatting
 * of a timestamp against today, and the byte order of the IP helper.
 */
package net.jaltafen.android.network.status.entity;

import static org.junit.Assert.*;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.List;

import net.jaltafen.android.network.status.database.HistoryDao;
import net.jaltafen.android.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void findAllGivesTheTenNewest() {
        HistoryDao dao = new HistoryDao(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 12; i++) {
            History h = new History();
            h.ssid = "ssid" + i;
            // Odd i gets 2000+i and even i 1000+i, so newest first is ssid11, 9, 7, 5, 3, 1, then
            // ssid12, 10, 8, 6; the tenth is ssid6 and ssid4 and ssid2 drop out.
            h.timestamp = (i % 2 == 0 ? 1000 : 2000) + i;
            dao.insert(h);
        }

        List<History> all = dao.findAll();
        assertEquals(10, all.size());
        assertEquals("ssid11", all.get(0).ssid);
        assertEquals("ssid6", all.get(9).ssid);
    }

    @Test
    public void timestampShowsTheDateOnlyBeforeToday() {
        History h = new History();
        h.timeFormat = new SimpleDateFormat("HH:mm");
        h.dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        h.timestamp = ShadowSystem.currentTimeMillis(); // the host's clock, which DateUtils reads
        assertEquals(h.timeFormat.format(h.timestamp), h.timestampToString());

        // Two days back is before today, so the date follows the time.
        h.timestamp -= 2 * DateUtils.DAY_IN_MILLIS;
        assertEquals(h.timeFormat.format(h.timestamp) + " " + h.dateFormat.format(h.timestamp),
                h.timestampToString());
    }

    @Test
    public void ipToStringReadsTheLowestByteFirst() {
        // Bytes from the lowest: C0 is 192, A8 is 168, 01 is 1, 14 is 20.
        assertEquals("192.168.1.20", StringUtils.ipToString(0x1401A8C0));
    }
}

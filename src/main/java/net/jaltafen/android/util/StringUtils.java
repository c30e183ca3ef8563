/*
 * String helpers: an empty-string constant and conversion of an IPv4 address packed in an int into
 * dotted text.
 */
package net.jaltafen.android.util;

public final class StringUtils {

    public static final String EMPTY = "";

    private StringUtils() {
    }

    public static String ipToString(int ipaddr) {
        StringBuilder ip = new StringBuilder();

        int mask = 0xFF; // 11111111
        int offset = 0;

        int value = 0;
        for (int i = 0; i < 4; i++) {
            // next 8 bits, lowest byte first
            value = ((ipaddr >>> offset) & mask);
            ip.append(value);
            offset += 8;
            if (i != 3) {
                ip.append(".");
            }
        }

        return ip.toString();
    }

}

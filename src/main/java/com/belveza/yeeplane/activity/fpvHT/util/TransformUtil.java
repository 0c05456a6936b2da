/*
 * Formats raw values for display: byte arrays as space-separated lowercase hex, and millisecond
 * counts as zero-padded hours:minutes:seconds strings.
 */
package com.belveza.yeeplane.activity.fpvHT.util;

public class TransformUtil {


    private static final char[] HEX_CHAR = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
            'd', 'e', 'f'};

    /**
     * Each byte takes exactly three chars, two hex digits and a space, so the result always ends
     * in a space; {0x0A, (byte)0xFF} gives "0a ff " and an empty array gives an empty string.
     */
    public static String bytesToHexStr(byte src[]) {
        char buffer[] = new char[3 * src.length];
        int index = 0;
        byte bytes[] = src;
        int len = bytes.length;
        for (int i = 0; i < len; i++) {
            byte b = bytes[i];
            // The byte is sign-extended to int before the shift, and the mask removes that; for
            // (byte)0xFF, b >>> 4 is 0x0FFFFFFF and & 0xf leaves 15, so 'f'.
            buffer[index++] = HEX_CHAR[b >>> 4 & 0xf];
            buffer[index++] = HEX_CHAR[b & 0xf];
            buffer[index++] = ' ';
        }

        return new String(buffer);
    }

    /**
     * The text is parsed as a decimal int, so non-numeric input throws NumberFormatException;
     * leftover milliseconds are truncated and hours do not wrap at 24, so "3723999" gives
     * "01:02:03".
     */
    public static String ms2sec(String sms) {
        int old_sec = Integer.parseInt(sms);
        old_sec /= 1000;

        StringBuilder sb = new StringBuilder();
        int tmp = old_sec / 3600;
        if (tmp < 10) {
            sb.append("0");
        }
        sb.append("" + tmp);

        sb.append(":");
        tmp = old_sec / 60 % 60;
        if (tmp < 10) {
            sb.append("0");
        }
        sb.append("" + tmp);

        sb.append(":");
        tmp = old_sec % 60;
        if (tmp < 10) {
            sb.append("0");
        }
        sb.append("" + tmp);

        return sb.toString();
    }

    /**
     * Same formatting for an int: 90000000 gives "25:00:00", and hours of 100 or more print
     * without padding.
     */
    public static String ms2sec(int old_sec) {
        old_sec /= 1000;

        StringBuilder sb = new StringBuilder();
        int tmp = old_sec / 3600;
        if (tmp < 10) {
            sb.append("0");
        }
        sb.append("" + tmp);

        sb.append(":");
        tmp = old_sec / 60 % 60;
        if (tmp < 10) {
            sb.append("0");
        }
        sb.append("" + tmp);

        sb.append(":");
        tmp = old_sec % 60;
        if (tmp < 10) {
            sb.append("0");
        }
        sb.append("" + tmp);

        return sb.toString();
    }

}

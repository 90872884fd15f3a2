/*
 * Static helpers for the screens: server-time conversion, the device's GMT offset, rounding,
 * simple text checks, keyboard hiding and case-insensitive comparators for sorting. The three date
 * methods differ only in their output pattern and share convert, which parses, sets the zone and
 * formats, and never throws on bad text. All comparators go through compareText, so a null name is
 * compared as the text "null".
 */
package com.alnenex.common;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alnenex.ResponseBean.StationResponseBean;
import com.alnenex.bean.SensorValueBean;
import com.alnenex.bean.SiteBean;
import com.alnenex.bean.StationTreeBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens. The service sends times in UTC as "yyyy-MM-dd HH:mm:ss"; they are
 * shown in the user's time zone (UserBean.getTimeZone, a Java zone id).
 */
public class Utils {
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** A server time in the user's zone, same format; text that is no time is returned as it is. */
    public static String covertedDate(String serverDate, String timeZone) {
        return convert(serverDate, timeZone, SERVER_FORMAT);
    }

    /** The time of a station's latest value, shown in the station list. */
    public static String dateConvert(String serverDate, String timeZone) {
        return convert(serverDate, timeZone, "dd MMM yyyy HH:mm");
    }

    /** An x-axis label of a chart. */
    public static String graphDateConvert(String serverDate, String timeZone) {
        return convert(serverDate, timeZone, "MM/dd HH:mm");
    }

    private static String convert(String serverDate, String timeZone, String outFormat) {
        // Text under 16 characters cannot hold yyyy-MM-dd HH:mm, so it is returned unchanged, and
        // null becomes the empty string.
        if (serverDate == null || serverDate.trim().length() < 16) {
            return serverDate == null ? "" : serverDate;
        }
        String text = serverDate.trim().replace('T', ' ');
        // Once a T has become a space, text of 19 or more characters is read with seconds and text
        // of 16 to 18 without; anything past the 19th character, such as fractions or a zone
        // suffix, is cut off below and ignored.
        SimpleDateFormat in = new SimpleDateFormat(text.length() >= 19 ? SERVER_FORMAT : "yyyy-MM-dd HH:mm", Locale.US);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = in.parse(text.substring(0, Math.min(text.length(), 19)));
            SimpleDateFormat out = new SimpleDateFormat(outFormat, Locale.getDefault());
            // A null or empty zone id falls back to the device's zone, and an id that
            // TimeZone.getTimeZone does not know gives GMT.
            out.setTimeZone(timeZone == null || timeZone.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone));
            return out.format(date);
        } catch (ParseException e) {
            // Text that is long enough but is not a time comes back unchanged.
            return serverDate;
        }
    }

    /** The device's offset from GMT, as "GMT+05:30". */
    public static String getGMTOffset() {
        // getOffset at the current instant includes daylight saving; 19800000 ms is 330 minutes,
        // shown as GMT+05:30, and -210 minutes is shown as GMT-03:30.
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    public static double roundTo2Decimal(double value) {
        // BigDecimal.valueOf starts from the double's shortest decimal text, so 2.675 rounds
        // HALF_UP to 2.68 rather than the 2.67 its binary value would give.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static boolean isContainAtoZChar(String value) {
        // True if any ASCII letter occurs; accented or other non-ASCII letters do not count, and
        // null gives false.
        return value != null && value.matches(".*[a-zA-Z]+.*");
    }

    public static boolean isValidEmailId(String email) {
        // Surrounding spaces are ignored, and the last domain label needs two or more letters, so
        // a domain ending in a one-letter label fails.
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static void hideSoftkeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Nothing happens without the input service or a view; the view's window token tells the
        // service which window's keyboard to close.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static int compareText(String a, String b) {
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }

    public static final Comparator<SiteBean> ALPHABETICAL_ORDER = new Comparator<SiteBean>() {
        @Override
        public int compare(SiteBean a, SiteBean b) {
            return compareText(a.getSitename1(), b.getSitename1());
        }
    };

    public static final Comparator<SensorValueBean> ALPHABETICAL_ORDER_SENSOR = new Comparator<SensorValueBean>() {
        @Override
        public int compare(SensorValueBean a, SensorValueBean b) {
            return compareText(a.getSensorname(), b.getSensorname());
        }
    };

    public static final Comparator<StationTreeBean> ALPHABETICAL_ORDER_STATION = new Comparator<StationTreeBean>() {
        @Override
        public int compare(StationTreeBean a, StationTreeBean b) {
            return compareText(a.getTitle(), b.getTitle());
        }
    };

    public static final Comparator<StationResponseBean> ALPHABETICAL_ORDER_STATION_SENSOR_NAME = new Comparator<StationResponseBean>() {
        @Override
        public int compare(StationResponseBean a, StationResponseBean b) {
            return compareText(a.getSensorname(), b.getSensorname());
        }
    };
}

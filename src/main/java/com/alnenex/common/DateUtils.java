/*
 * Static helpers that read date-time strings, move them between text layouts and time zones, and
 * build dates offset from today or from a given date. Most string-taking methods first call
 * parseDate, which keeps the first 19 characters, rewrites them to "yyyy/MM/dd HH:mm:ss" and reads
 * them in the device's default zone. The result is then formatted either in that same zone, which
 * only reshapes the text, or in UTC, which shifts it by the device offset. Every method builds its
 * own SimpleDateFormat, so calls share no mutable state. Some methods pass a month-first
 * "MMddyyyyHHmmss" string from one to the next.
 */
package com.alnenex.common;

import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * These values equal the java.util.Calendar field numbers YEAR, MONTH, DAY_OF_MONTH, HOUR,
     * MINUTE and SECOND, so they can go straight into Calendar.get or Calendar.add.
     */
    public static final int SUB_YEAR = 1;
    public static final int SUB_MONTH = 2;
    public static final int SUB_DAY = 5;
    public static final int SUB_HOUR = 10;
    public static final int SUB_MINUTE = 12;
    public static final int SUB_SECOND = 13;
    private static final String TAG = DateUtils.class.getSimpleName();
    /**
     * FORMAT_ONE is the layout that getCurrDate produces for getCurrentDate, and parseDate accepts
     * it because its dashes become slashes and its space stays. FORMAT_TWO and FORMAT_J hold the
     * same pattern.
     */
    public static final String LONG_DATE_FORMAT = "MM/dd/yyyy";
    public static final String SHORT_DATE_FORMAT = "MM-dd";
    public static final String MONTG_DATE_FORMAT = "yyyy-MM";
    public static final String LONG_TIME_FORMAT = "HH:mm";
    public static final String LONG_TIME_FORMAT_SS = "HH:mm:ss";
    public static final String FORMAT_ONE = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_TWO = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_THREE = "yyyyMMdd-HHmmss";
    public static final String FORMAT_J = "yyyy-MM-dd HH:mm";
    /**
     * Index 0 is a blank so that Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for
     * Saturday, indexes the names directly.
     */
    static final String[] dayNames = new String[]{" ", " Sunday ", " Monday ", " Tuesday ", " Wednesday ", " Thursday ", " Friday ", " Saturday "};


    /**
     * The string is read in the default zone by parseDate and written in UTC, so
     * "2020-05-01T10:00:00" with "HH:mm" on a UTC+2 device gives "08:00". A null from parseDate is
     * handed to format without a check.
     */
    public static String getUtcTime(String time, String format) {
        Date date = DateUtils.parseDate(time);
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * Same conversion as getUtcTime, with the output fixed to hours and minutes.
     */
    public static String getUtcTimeFormated(String time) {
        Date date = DateUtils.parseDate(time);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * Returns null for null input, for input shorter than 19 characters, or for text that does not
     * parse. For example, "2020-05-01T10:15:30.123Z" is cut to "2020-05-01T10:15:30" and read as
     * 10:15:30 local time, so any zone suffix is ignored.
     */
    public static Date parseDate(String input) {

        String date;
        if (input == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer().append(input);

        /**
         * Only the first 19 characters (date and time up to seconds) are kept,
         * any fraction or zone suffix is dropped
         */


        try {
            // substring throws when the input has fewer than 19 characters. The catch turns that
            // into a null, which the check below returns.
            date = sb.substring(0, 19).toString();
        } catch (Exception e) {
            e.printStackTrace();
            date = null;
        }

        if (date == null) {
            return null;
        }

        // The ISO "T" separator and the dashes are rewritten so that both "2020-05-01T10:15:30"
        // and "2020-05-01 10:15:30" match the slash pattern used below.
        date = date.replace("T", " ").replaceAll("-", "/");


        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            // The formatter is lenient by default, so out-of-range fields roll over instead of
            // failing. For example, month 13 becomes January of the next year.
            return format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Reads the text as UTC, formats that instant in the default zone and parses the text again in
     * the same zone. When the pattern covers every field down to its smallest unit, the round trip
     * returns the same instant. Fields missing from the pattern come back at their defaults. The
     * caller's formatter is left set to the default zone, and parse errors go to the caller.
     */
    public static Date toLocalTime(final String parse, final SimpleDateFormat serverFormater) throws Exception {
        Date date;
        serverFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date utc_Date = serverFormater.parse(parse);

        serverFormater.setTimeZone(TimeZone.getDefault());
        date = serverFormater.parse(serverFormater.format(utc_Date));
        return date;

    }


    /**
     * Uses a default-zone Calendar, the same zone parseDate used, so the weekday is the one
     * written in the input. For example, "2024-01-01 08:00:00" gives "Mon". Unparseable input
     * gives null.
     */
    public static String getDayOfWeekAbbreviated(String input) {
        String dayOfTheWeek = "";
        Date date = parseDate(input);

        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                dayOfTheWeek = "Sun";
                break;
            case 2:
                dayOfTheWeek = "Mon";
                break;
            case 3:
                dayOfTheWeek = "Tue";
                break;
            case 4:
                dayOfTheWeek = "Wed";
                break;
            case 5:
                dayOfTheWeek = "Thu";
                break;
            case 6:
                dayOfTheWeek = "Fri";
                break;
            case 7:
                dayOfTheWeek = "Sat";
                break;
        }

        return dayOfTheWeek;
    }

    /**
     * Calendar.MONTH counts from 0, so "2020-05-01 10:00:00" yields MONTH 4, which maps to "May".
     * Unparseable input gives null.
     */
    public static String getMonth(String input) {
        String monthOfTheYear = "";
        Date date = parseDate(input);

        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        switch (cal.get(Calendar.MONTH)) {
            case 0:
                monthOfTheYear = "January";
                break;
            case 1:
                monthOfTheYear = "February";
                break;
            case 2:
                monthOfTheYear = "March";
                break;
            case 3:
                monthOfTheYear = "April";
                break;
            case 4:
                monthOfTheYear = "May";
                break;
            case 5:
                monthOfTheYear = "June";
                break;
            case 6:
                monthOfTheYear = "July";
                break;
            case 7:
                monthOfTheYear = "August";
                break;
            case 8:
                monthOfTheYear = "September";
                break;
            case 9:
                monthOfTheYear = "October";
                break;
            case 10:
                monthOfTheYear = "November";
                break;
            case 11:
                monthOfTheYear = "December";
                break;
        }

        return monthOfTheYear;
    }

    /**
     * Same zero-based month lookup as getMonth, returning three-letter names.
     */
    public static String getMonthAbbreviated(String input) {
        String monthOfTheYear = "";
        Date date = parseDate(input);

        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        switch (cal.get(Calendar.MONTH)) {
            case 0:
                monthOfTheYear = "Jan";
                break;
            case 1:
                monthOfTheYear = "Feb";
                break;
            case 2:
                monthOfTheYear = "Mar";
                break;
            case 3:
                monthOfTheYear = "Apr";
                break;
            case 4:
                monthOfTheYear = "May";
                break;
            case 5:
                monthOfTheYear = "Jun";
                break;
            case 6:
                monthOfTheYear = "Jul";
                break;
            case 7:
                monthOfTheYear = "Aug";
                break;
            case 8:
                monthOfTheYear = "Sep";
                break;
            case 9:
                monthOfTheYear = "Oct";
                break;
            case 10:
                monthOfTheYear = "Nov";
                break;
            case 11:
                monthOfTheYear = "Dec";
                break;
        }

        return monthOfTheYear;
    }

    /**
     * Get current date
     *
     * @param format - Desired format
     * @return - Current date in desired format
     */
    public static String getCurrDate(String format) {
        Date dToday = new Date();
        return dateToString(dToday, format);
    }


    /**
     * The pattern is compiled outside the try, so an invalid pattern still throws. Any failure
     * while formatting, including a null date, is swallowed and yields "".
     */
    public static String dateToString(Date date, String strFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
        String strRetVal = "";
        try {
            strRetVal = sdf.format(date);
        } catch (Exception ex) {

        }
        return strRetVal;
    }

    /**
     * format date
     *
     * @param date  date
     * @param month month
     * @param year  year
     * @return formated date in format mm/dd/yyyy
     */
    public static String getDisplayDateFormat(int date, int month, int year) {
        // Writes month first, with the parameter named date used as the day. For example, (5, 3,
        // 2021) gives "03/05/2021".
        return String.format("%02d", month) + "/" + String.format("%02d", date) + "/" + String.format("%04d", year);
    }

    /**
     * reverse format date
     *
     * @param date formatted date
     * @return unformatted date
     */
    public static String reverseDisplayDateFormat(String date) {
        // Returns null whenever StringUtils.isEmpty accepts the input.
        if (StringUtils.isEmpty(date)) {
            return null;
        }

        // Strips every slash, so "03/05/2021" becomes "03052021", which
        // getDisplayDateFormat(String) turns back into the slashed form.
        return date.replace("/", "");
    }

    /**
     * format date
     *
     * @param date unformated date, format in mmddyyyy
     * @return formated date in format mm/dd/yyyy
     */
    public static String getDisplayDateFormat(String date) {
        if (StringUtils.isEmpty(date)) {
            return date;
        }

        try {
            StringBuffer sb = new StringBuffer(date);
            // The second insert index counts the slash already added, so "03052021" becomes
            // "03/052021" and then "03/05/2021". Inputs under four characters make insert throw,
            // and the input is returned unchanged.
            sb.insert(2, "/");
            sb.insert(5, "/");

            return sb.toString();
        } catch (Exception ex) {
            Logger.e(ex);

            return date;
        }
    }

    /**
     * Despite its name, the pattern writes month first in the default zone. For example,
     * 2020-05-01 10:15:30 becomes "05012020101530", the layout that extractTime and formatDateTime
     * read.
     */
    private static String getDateYYYYMMDDHHMMSS(String date) {

        Date utcDate = parseDate(date);

        SimpleDateFormat format = new SimpleDateFormat("MMddyyyyHHmmss", Locale.getDefault());


        return format.format(utcDate);

    }


    /**
     * Formats in the same default zone that parseDate used, so only the text changes. For example,
     * "2020-05-01T10:15:30.5" becomes "2020-05-01 10:15:30".
     */
    public static String getDateMMDDYYYY(String date) {

        Date utcDate = parseDate(date);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


        return format.format(utcDate);

    }
    /**
     * Unlike getDateMMDDYYYY, the output is in UTC, so on a UTC+2 device "2020-05-01 10:15:30"
     * becomes "2020-05-01 08:15:30".
     */
    public static String getDateMMDDYYYYHHMMSS(String date) {

        Date utcDate = parseDate(date);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        return format.format(utcDate);

    }


    /**
     * Because the output is in UTC, the day can change. On a UTC+2 device, "2020-05-01T00:30:00"
     * gives "04/30/2020".
     */
    public static String getDateMMDDYYYYLong(String date) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String serverDate = format.format(parseDate(date));

        return serverDate;

    }

    public static String getCurrentDate() {


        // Both steps use the default zone, so the result is the current local time as "yyyy-MM-dd
        // HH:mm:ss".
        String dateMMDDYYYY = getCurrDate(DateUtils.FORMAT_ONE);


        String date = getDateMMDDYYYY(dateMMDDYYYY);


        return date;
    }

    public static String getCurrentDateAndTimeYYYYMMDDHHMMSS() {


        // Produces the month-first 14-digit form of the current local time, for example
        // "05012020101530".
        String dateMMDDYYYY = getCurrDate(DateUtils.FORMAT_ONE);


        String date = getDateYYYYMMDDHHMMSS(dateMMDDYYYY);


        return date;
    }

    public static String extractTime(String dateMMDDYYYYHHMMSS) {
        StringBuffer sb = new StringBuffer();
        try {
            // substring(8) skips the eight MMddyyyy digits and the first four remaining are HHmm,
            // so "05012020101530" gives "10:15". Input under 12 characters throws, and the empty
            // buffer makes the result "".
            String hhmm = dateMMDDYYYYHHMMSS.substring(8).substring(0, 4);
            sb = new StringBuffer(hhmm);
            sb.insert(2, ":");


        } catch (Exception ex) {
            Logger.e(ex);
        }

        return sb.toString();
    }

    public static String getDateYYYYMMDD(String date) {

        Date utcDate = parseDate(date);

        // The output is in UTC, so near midnight the day can differ from the local date in the
        // input.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        return format.format(utcDate);

    }

    /**
     * Date format mm/dd/yyyy
     *
     * @param mDay   day
     * @param mMonth month
     * @param mYear  year
     * @return formated date
     */
    public static String getDateMMDDYYYY(int mDay, int mMonth, int mYear) {
        // Same month-first layout as getDisplayDateFormat(int, int, int), but the arguments come
        // in day, month, year order.
        return String.format("%02d", mMonth) + "/" + String.format("%02d", mDay) + "/" + String.format("%04d", mYear);
    }

    public static String getDateYYYYMMDD(int mDay, int mMonth, int mYear) {
        // (5, 3, 2021) gives "2021-03-05".
        return String.format("%04d", mYear) + "-" + String.format("%02d", mMonth) + "-" + String.format("%02d", mDay);
    }

    public static String getDateYYYYMMDDHHmmss(int mDay, int mMonth, int mYear) {
        return String.format("%04d", mYear) + "-" + String.format("%02d", mMonth) + "-" + String.format("%02d", mDay) + " " + "00:00:00";
    }


    /**
     * Reads the month-first 14-digit form. Null, blank or unparseable input returns "".
     */
    public static String formatDateTime(String mdyhms) {

        if (mdyhms == null || mdyhms.trim().length() == 0) {
            return "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyyHHmmss");
        Date sdfDate = null;
        try {
            sdfDate = sdf.parse(mdyhms);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            return "";
        }

        // "kk" is the 1 to 24 hour, so midnight shows as 24. For example, "05012020001530" gives
        // "24:15".
        sdf = new SimpleDateFormat("kk:mm");
        return sdf.format(sdfDate);
    }

    /**
     * Both patterns use the default locale and zone. For example, "2021-03-05" read with
     * "yyyy-MM-dd" and written with "MM/dd/yyyy" gives "03/05/2021". A java.text.ParseException
     * returns null.
     */
    public static String changeDateFormat(String inputDate, String currentFormat, String expectedFormat) {

        SimpleDateFormat sdf = new SimpleDateFormat(currentFormat);
        SimpleDateFormat sdfe = new SimpleDateFormat(expectedFormat);
        String s = null;
        try {
            Date date = null;
            try {
                date = sdf.parse(inputDate);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
                return s;
            }
            s = sdfe.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }


    public static String lastDaysDate(int numberOfDays) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dd = new SimpleDateFormat(
                "yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        dateFormat.format(cal.getTimeInMillis());
        // Calendar is lenient, so a day at or below zero rolls back into the earlier month. For
        // example, on March 3 of a non-leap year with 5 days, day -2 becomes February 26.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - numberOfDays);
        String dateString = dd.format(cal.getTimeInMillis());

        // The time of day is discarded and midnight is written instead.
        String lastDate = dateString + " " + "00:00:00";

        return lastDate;
    }


    public static String nextDaysDate(int numberOfDays) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dd = new SimpleDateFormat(
                "yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        dateFormat.format(cal.getTimeInMillis());
        // An overflowing day rolls forward, so January 30 plus 5 becomes February 4.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + numberOfDays);
        String dateString = dd.format(cal.getTimeInMillis());

        String lastDate = dateString + " " + "00:00:00";

        return lastDate;
    }

    /**
     * The date must match "yyyy-MM-dd HH:mm:ss", otherwise null is returned. For example,
     * "2021-03-05 14:20:00" with 3 gives "2021-03-08 00:00:00".
     */
    public static String nextDaysDateAfterParticularDate(int numberOfDays, String date) {
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dd = new SimpleDateFormat(
                "yyyy-MM-dd");

        Date convertedCurrentDate = null;
        try {
            convertedCurrentDate = dateTimeFormat.parse(date);
        } catch (java.text.ParseException e1) {
            e1.printStackTrace();
            return null;
        }
        Calendar cal = Calendar.getInstance();
        dateTimeFormat.format(cal.getTimeInMillis());
        // setTime replaces the current moment that getInstance put in the calendar, so the offset
        // counts from the given date.
        cal.setTime(convertedCurrentDate);
        cal.add(Calendar.DATE, numberOfDays);
        String dateString = dd.format(cal.getTimeInMillis());

        return dateString + " " + "00:00:00";

    }

    public static String previousDaysDateAfterParticularDate(int numberOfDays, String date) {

        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dd = new SimpleDateFormat(
                "yyyy-MM-dd");

        Date convertedCurrentDate = null;
        try {
            convertedCurrentDate = dateTimeFormat.parse(date);
        } catch (java.text.ParseException e1) {
            e1.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        dateTimeFormat.format(cal.getTimeInMillis());
        cal.setTime(convertedCurrentDate);
        // The count is added as given, so a date earlier than the input comes only from a negative
        // count. For example, -2 applied to "2021-03-01 09:00:00" gives "2021-02-27 00:00:00".
        cal.add(Calendar.DATE, numberOfDays);
        String dateString = dd.format(cal.getTimeInMillis());

        String lastDate = dateString + " " + "00:00:00";
        Logger.e("Date ", "-------------////---------------"+lastDate);
        return lastDate;

    }

    public static String afterIntervalTime(int interval) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal1 = Calendar.getInstance();
        // interval is in milliseconds, added as whole minutes
        cal1.add(Calendar.MINUTE, interval / 60000);


        // Integer division truncates toward zero, so 90000 adds 1 minute, anything under 60000
        // adds nothing, and -90000 subtracts 1 minute. The result is local time as "yyyy-MM-dd
        // HH:mm:ss".
        String mdyhms = dateFormat.format(cal1.getTimeInMillis());

        return mdyhms;
    }


}

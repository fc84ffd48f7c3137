package quarivex.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the database keeps them: "yyyy-MM-dd" and "HH:mm:ss" in separate columns, joined by a
 * space where a call's start is read back.
 */
public class DateUtil {

    private static final String DATABASE_DATE = "yyyy-MM-dd";
    private static final String DATABASE_TIME = "HH:mm:ss";
    private static final String DATABASE_DATE_TIME = DATABASE_DATE + " " + DATABASE_TIME;

    public static String getDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * Throws IllegalArgumentException when the text is not a date in the pattern.
     */
    public static Date getDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date);
        } catch (ParseException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    public static Date getCurrentDateTime() {
        return new Date();
    }

    public static String getCurrentDateForDatabase() {
        return getDate(getCurrentDateTime(), DATABASE_DATE);
    }

    public static String getCurrentTimeForDatabase() {
        return getDate(getCurrentDateTime(), DATABASE_TIME);
    }

    public static String getCurrentDateTimeForDatabase() {
        return getDate(getCurrentDateTime(), DATABASE_DATE_TIME);
    }

    public static Date getStringToDateTimeDatabase(String dateTime) {
        return getDate(dateTime, DATABASE_DATE_TIME);
    }

    public static String getFileName() {
        return getDate(getCurrentDateTime(), "yyyyMMdd_HHmmss");
    }
}

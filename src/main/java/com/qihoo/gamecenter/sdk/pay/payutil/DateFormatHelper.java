/*
 * Formats and parses dates with the pattern yyyy-MM-dd HH:mm:ss. Each thread keeps its own
 * SimpleDateFormat in a ThreadLocal, because that class is not thread-safe. Both formatDate and
 * parseDate go through getDateFormat.
 */
package com.qihoo.gamecenter.sdk.pay.payutil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatHelper {
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static ThreadLocal<DateFormat> formatHolder = new ThreadLocal<DateFormat>();

    /**
     * Creates the formatter lazily on a thread's first call and reuses it afterwards.
     */
    public static DateFormat getDateFormat() {
        DateFormat dateFormat = formatHolder.get();
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(DATE_PATTERN);
            formatHolder.set(dateFormat);
        }
        return dateFormat;
    }

    public static String formatDate(Date date) throws ParseException {
        return getDateFormat().format(date);
    }

    public static Date parseDate(String strDate) throws ParseException {
        return getDateFormat().parse(strDate);
    }

}

/*
 * Reformats a date-time string from yyyy/MM/dd kk:mm to MM-dd kk:mm and returns an empty string
 * when parsing fails.
 */
package com.almeto.model.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatUtils {

    /**
     * kk is the 1–24 hour-of-day field, so a midnight time prints as 24 rather than 00.
     */
    public static final String DEFAULT_FORMAT = "yyyy/MM/dd kk:mm";
    public static final String TIME_FORMAT = "MM-dd kk:mm";

    /**
     * 日期转化
     * @param timeStr '2014/05/23 20:14'
     * @return '05-23 20:14'
     */
    public static String formatTime(String timeStr) {
        StringBuilder builder = new StringBuilder();
        
        SimpleDateFormat dateformat1 = new SimpleDateFormat(TIME_FORMAT);
        SimpleDateFormat dateformat2 = new SimpleDateFormat(DEFAULT_FORMAT);
        try {
            Date d1 = dateformat2.parse(timeStr);
            return dateformat1.format(d1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after a parse failure, with the builder still empty; for example, the input
        // 2014-05-23 gives an empty string.
        return builder.toString();
    }
}

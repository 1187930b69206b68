/*
 * Turns today's date into a yyyy-MM-dd string and turns such strings back into epoch milliseconds.
 * Each call builds its own formatter, so no formatter is shared across threads.
 */
package com.torvolix.zsrm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 观看历史的日期：按天记录（"今天"/"更早"按字符串相等比较）
 */
public class TimeUtil {
    private static final String PATTERN = "yyyy-MM-dd";

    /**
     * 当天日期，如 2024-05-01
     */
    public static String getShortTime() {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date());
    }

    /**
     * getShortTime 格式的日期转毫秒，解析失败返回 0
     */
    public static long stringToLong(String time) {
        try {
            // Parsing uses the default time zone, so "2024-05-01" gives local midnight of that
            // day.
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}

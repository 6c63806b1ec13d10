/*
 * Static date helpers built on Hutool for formatting with a fixed or given pattern, lenient
 * parsing and whole-day differences. The format overloads chain down to format(Date, String),
 * which holds the only null check among them.
 */
package com.calnelor.evat.common.utils;

import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * 日期工具
 */
public class DateUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 按 yyyy-MM-dd HH:mm:ss 格式化
     */
    public static String format(Date date) {
        return format(date, DATE_TIME_PATTERN);
    }

    /**
     * 毫秒时间戳按 yyyy-MM-dd HH:mm:ss 格式化
     */
    public static String format(long timeMillis) {
        return format(new Date(timeMillis));
    }

    /**
     * 按给定格式格式化，日期为空时返回 null
     */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return DateUtil.format(date, pattern);
    }

    /**
     * 解析日期字符串（yyyyMMdd、yyyy-MM-dd、yyyy-MM-dd HH:mm:ss 等常用格式），为空时返回 null
     */
    public static Date convertStringToDate(String str) {
        if (StringUtils.isBlank(str)) {
            return null;
        }
        // Exceptions from the parser are not caught and reach the caller.
        return DateUtil.parse(str.trim());
    }

    /**
     * endDate 与 beginDate 相差的天数，任一日期为空时为 0
     */
    public static long getDays(Date endDate, Date beginDate) {
        if (endDate == null || beginDate == null) {
            return 0;
        }
        // Both dates are first cut to the start of their day and the difference is signed. So
        // 23:00 on one day to 01:00 the next gives 1, and an end before the begin gives a negative
        // count.
        return DateUtil.between(DateUtil.beginOfDay(beginDate), DateUtil.beginOfDay(endDate), DateUnit.DAY, false);
    }
}

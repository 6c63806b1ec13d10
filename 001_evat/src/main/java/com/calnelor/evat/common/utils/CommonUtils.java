/*
 * Static helpers for random ids and for stripping input down to a small allowed character set.
 */
package com.calnelor.evat.common.utils;

import cn.hutool.core.util.IdUtil;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * 32位无横线的UUID
     */
    public static String genUUID() {
        return IdUtil.simpleUUID();
    }

    /**
     * 过滤外部传入的字符串，只保留字母、数字及 - _ . ，去掉换行、引号、尖括号、路径分隔符等字符
     */
    public static String strSecurityFilter(String str) {
        if (str == null) {
            return null;
        }
        // Every other character is removed, including spaces, slashes and non-ASCII letters, so "a
        // b/c.txt" becomes "abc.txt".
        return str.replaceAll("[^A-Za-z0-9_.\\-]", "");
    }
}

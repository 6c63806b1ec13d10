/*
 * Builds a request signature from six named parameters and a secret.
 */
package com.calnelor.evat.common.utils;

import cn.hutool.crypto.SecureUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 接口签名：参数按名称排序后以 名称+值 拼接，首尾加密钥，取 MD5 大写
 */
public class SignUtils {

    private SignUtils() {
    }

    public static String getSign(String appName, String source, String timestamp, String format, String version, String param, String appSecret) {
        Map<String, String> params = new TreeMap<>();
        params.put("appName", appName);
        params.put("source", source);
        params.put("timestamp", timestamp);
        params.put("format", format);
        params.put("version", version);
        params.put("param", param);
        StringBuilder builder = new StringBuilder(appSecret == null ? "" : appSecret);
        // The TreeMap orders names alphabetically, so with secret k and values a, s, 1, json, v1,
        // p the text is kappNameaformatjsonparampsourcestimestamp1versionv1k before hashing; a
        // null value adds only its name.
        params.forEach((name, value) -> builder.append(name).append(value == null ? "" : value));
        builder.append(appSecret == null ? "" : appSecret);
        return SecureUtil.md5(builder.toString()).toUpperCase();
    }
}

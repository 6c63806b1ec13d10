/*
 * 替代库：电子发票PDF解析库的反射工具（注册中心没有该库），只保留项目调用的 trimParse。
 */
package com.ele.parse.utils;

import java.lang.reflect.Method;

/**
 * 反射工具
 */
public final class InvokeUtil {

    private InvokeUtil() {
    }

    /**
     * 去掉对象每个字符串属性两端的空白
     */
    public static void trimParse(Object obj) {
        if (obj == null) {
            return;
        }
        try {
            for (Method getter : obj.getClass().getMethods()) {
                if (!getter.getName().startsWith("get") || getter.getParameterCount() != 0 || getter.getReturnType() != String.class) {
                    continue;
                }
                String value = (String) getter.invoke(obj);
                if (value != null) {
                    obj.getClass().getMethod("set" + getter.getName().substring(3), String.class).invoke(obj, value.trim());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("trimParse failed: " + obj.getClass().getName(), e);
        }
    }
}

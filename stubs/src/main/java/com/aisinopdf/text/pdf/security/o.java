/*
 * 替代库：com.aisinopdf（注册中心没有的 PDF 库）的外部签名接口，只保留项目调用的成员。
 */
package com.aisinopdf.text.pdf.security;

/** 外部签名：对签名范围的摘要给出放入 PDF 的签名数据。 */
public interface o {
    String getHashAlgorithm();

    byte[] sign(byte[] hash);
}

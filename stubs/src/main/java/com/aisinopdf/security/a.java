/*
 * 替代库：com.aisinopdf（注册中心没有的 PDF 库）的签名密钥接口：由调用方实现，c 通过它取得签名。
 */
package com.aisinopdf.security;

public interface a {
    /** 对摘要 data 做分离式 PKCS#7 签名；hashAlgorithm 为摘要算法名。 */
    byte[] P7SignHashDetach(byte[] data, String hashAlgorithm);
}

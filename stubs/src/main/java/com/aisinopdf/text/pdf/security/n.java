/*
 * 替代库：com.aisinopdf（注册中心没有的 PDF 库）的摘要接口，只保留项目调用的成员。
 */
package com.aisinopdf.text.pdf.security;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/** 按算法名给出摘要器。 */
public interface n {
    MessageDigest getMessageDigest(String hashAlgorithm) throws GeneralSecurityException;
}

/*
 * 替代库：com.aisinopdf（注册中心没有的 PDF 库）的摘要实现，只保留项目调用的成员。
 */
package com.aisinopdf.security;

import com.aisinopdf.text.pdf.security.n;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public class b implements n {
    @Override
    public MessageDigest getMessageDigest(String hashAlgorithm) throws GeneralSecurityException {
        return MessageDigest.getInstance(hashAlgorithm);
    }
}

/*
 * 替代库：com.aisinopdf（注册中心没有的 PDF 库）的外部签名实现，只保留项目调用的成员。
 */
package com.aisinopdf.security;

import com.aisinopdf.text.pdf.security.o;

/** 把摘要交给密钥 key，取回分离式 PKCS#7。 */
public class c implements o {
    private final a key;
    private final String hashAlgorithm;

    public c(a key, String hashAlgorithm) {
        this.key = key;
        this.hashAlgorithm = hashAlgorithm;
    }

    @Override
    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    @Override
    public byte[] sign(byte[] hash) {
        return key.P7SignHashDetach(hash, hashAlgorithm);
    }
}

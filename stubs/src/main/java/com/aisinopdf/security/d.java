/*
 * 替代库：com.aisinopdf（注册中心没有的 PDF 库）的 SM3 摘要，工作交给 BouncyCastle。
 */
package com.aisinopdf.security;

import org.bouncycastle.crypto.digests.SM3Digest;

public class d extends SM3Digest {
    public byte[] digest(byte[] data) {
        update(data, 0, data.length);
        byte[] out = new byte[getDigestSize()];
        doFinal(out, 0);
        return out;
    }
}

/*
 * 替代库：com.aisinopdf（注册中心没有的 PDF 库）的分离式签名，只保留项目调用的成员，工作交给 OpenPDF。
 */
package com.aisinopdf.text.pdf.security;

import com.aisinopdf.text.pdf.bX;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class u {
    /** 签名格式 */
    public enum a {
        /** adbe.pkcs7.detached */
        CMS
    }

    /**
     * 预留 estimatedSize 字节的 /Contents，对其余字节（签名范围）求摘要，交给 externalSignature 得到
     * PKCS#7，写入后关闭文档。证书随 PKCS#7 而来，chain、crlList、ocspClient、tsaClient 不使用。
     */
    public static void a(bX sap, n externalDigest, o externalSignature, Certificate[] chain,
            Collection<?> crlList, Object ocspClient, Object tsaClient, int estimatedSize, a sigtype)
            throws IOException, DocumentException, GeneralSecurityException {
        PdfSignatureAppearance appearance = sap.appearance;
        PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
        dic.setReason(appearance.getReason());
        dic.setLocation(appearance.getLocation());
        dic.setDate(new PdfDate(appearance.getSignDateNullSafe()));
        appearance.setCryptoDictionary(dic);
        appearance.preClose(Map.of(PdfName.CONTENTS, estimatedSize * 2 + 2));

        MessageDigest md = externalDigest.getMessageDigest(externalSignature.getHashAlgorithm());
        try (InputStream in = new DigestInputStream(appearance.getRangeStream(), md)) {
            in.transferTo(OutputStream.nullOutputStream());
        }
        byte[] p7 = externalSignature.sign(md.digest());
        if (p7 == null || p7.length > estimatedSize) {
            throw new IOException("PKCS#7 签名为空或超过预留的 " + estimatedSize + " 字节");
        }
        PdfDictionary update = new PdfDictionary();
        update.put(PdfName.CONTENTS, new PdfString(Arrays.copyOf(p7, estimatedSize)).setHexWriting(true));
        appearance.close(update);
    }
}

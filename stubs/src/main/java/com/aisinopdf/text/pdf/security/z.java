/*
 * 替代库：com.aisinopdf（注册中心没有的 PDF 库）读回的签名，只保留项目调用的成员，工作交给 OpenPDF。
 */
package com.aisinopdf.text.pdf.security;

import com.lowagie.text.pdf.PdfPKCS7;

import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Calendar;

public class z {
    private final PdfPKCS7 pkcs7;
    private final boolean coversWhatItMust;

    public z(PdfPKCS7 pkcs7, boolean coversWhatItMust) {
        this.pkcs7 = pkcs7;
        this.coversWhatItMust = coversWhatItMust;
    }

    /** 签名证书 */
    public X509Certificate yr() {
        return pkcs7.getSigningCertificate();
    }

    /** 签名时间 */
    public Calendar oO() {
        return pkcs7.getSignDate();
    }

    /** 签名范围的摘要与签名都对得上，且覆盖了应覆盖的范围。 */
    public boolean verify() throws SignatureException {
        return coversWhatItMust && pkcs7.verify();
    }
}

/*
 * 替代库：com.aisinopdf（注册中心没有的 PDF 库）的签名用 stamper，只保留项目调用的成员，工作交给 OpenPDF。
 */
package com.aisinopdf.text.pdf;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfStamper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ca {
    private final PdfStamper stamper;

    private ca(PdfStamper stamper) {
        this.stamper = stamper;
    }

    /** 为签名打开 reader；append 为 true 时以增量更新写出，保留已有签名。 */
    public static ca a(bO reader, OutputStream os, char pdfVersion, File tempFile, boolean append)
            throws DocumentException, IOException {
        return new ca(PdfStamper.createSignature(reader, os, pdfVersion, tempFile, append));
    }

    /** 签名外观。 */
    public bX pr() {
        return new bX(stamper.getSignatureAppearance());
    }
}

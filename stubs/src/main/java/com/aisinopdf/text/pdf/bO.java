/*
 * 替代库：com.aisinopdf（注册中心没有的 PDF 库）的 PDF 读取器，只保留项目调用的成员，工作交给 OpenPDF。
 */
package com.aisinopdf.text.pdf;

import com.lowagie.text.pdf.PdfReader;

import java.io.IOException;

public class bO extends PdfReader {
    public bO(byte[] pdf) throws IOException {
        super(pdf);
    }

    /** 表单域，含签名域。 */
    public a od() {
        return new a(getAcroFields());
    }
}

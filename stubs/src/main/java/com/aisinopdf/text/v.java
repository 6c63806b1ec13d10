/*
 * 替代库：com.aisinopdf（注册中心没有的 PDF 库）的图片，只保留项目调用的成员，工作交给 OpenPDF。
 */
package com.aisinopdf.text;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Image;

import java.io.IOException;

/**
 * 由 PNG/JPEG/GIF 等字节得到的图片。
 */
public class v extends Image {
    public v(Image image) {
        super(image);
    }

    public static v e(byte[] data) throws BadElementException, IOException {
        return new v(Image.getInstance(data));
    }
}

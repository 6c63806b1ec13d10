/*
 * 替代库：com.aisinopdf（注册中心没有的 PDF 库）的矩形，只保留项目调用的成员，工作交给 OpenPDF。
 */
package com.aisinopdf.text;

import com.lowagie.text.Rectangle;

/**
 * 矩形框 (llx, lly, urx, ury)。cS() 为左边，cU() 为调用方作为 top 传入的 lly。
 */
public class O extends Rectangle {
    public O(float llx, float lly, float urx, float ury) {
        super(llx, lly, urx, ury);
    }

    public float cS() {
        return getLeft();
    }

    public float cU() {
        return getBottom();
    }
}

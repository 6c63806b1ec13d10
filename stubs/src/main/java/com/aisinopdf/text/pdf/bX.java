/*
 * 替代库：com.aisinopdf（注册中心没有的 PDF 库）的签名外观，只保留项目调用的成员，工作交给 OpenPDF。
 */
package com.aisinopdf.text.pdf;

import com.aisinopdf.text.O;
import com.aisinopdf.text.v;
import com.lowagie.text.pdf.PdfSignatureAppearance;

public class bX {
    /** 外观的显示方式 */
    public enum a {
        /** 只显示图片 */
        GRAPHIC(PdfSignatureAppearance.SignatureRenderGraphic);

        private final int render;

        a(int render) {
            this.render = render;
        }
    }

    /** 交给 com.aisinopdf.text.pdf.security.u 完成签名 */
    public final PdfSignatureAppearance appearance;

    bX(PdfSignatureAppearance appearance) {
        this.appearance = appearance;
        // 不画旧式的“未验证”问号层
        appearance.setAcro6Layers(true);
    }

    public void setReason(String reason) {
        appearance.setReason(reason);
    }

    public void setLocation(String location) {
        appearance.setLocation(location);
    }

    /** 在第 page 页的 box 处放可见签名域；fieldName 为 null 时自动命名。 */
    public void a(O box, int page, String fieldName) {
        appearance.setVisibleSignature(box, page, fieldName);
    }

    public void i(v image) {
        appearance.setSignatureGraphic(image);
    }

    public void a(a mode) {
        appearance.setRender(mode.render);
        // 只画图片时不需要说明文字（否则 OpenPDF 会从证书链生成它）
        appearance.setLayer2Text("");
    }
}

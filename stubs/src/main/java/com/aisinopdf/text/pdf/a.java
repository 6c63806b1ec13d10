/*
 * 替代库：com.aisinopdf（注册中心没有的 PDF 库）的表单域，只保留项目调用的成员，工作交给 OpenPDF。
 */
package com.aisinopdf.text.pdf;

import com.aisinopdf.text.O;
import com.aisinopdf.text.pdf.security.z;
import com.lowagie.text.pdf.AcroFields;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class a {
    private final AcroFields fields;

    a(AcroFields fields) {
        this.fields = fields;
    }

    /** 签名域名称，按签署先后排列。 */
    public List<String> eh() {
        List<String> names = new ArrayList<>(fields.getSignedFieldNames());
        names.sort(Comparator.comparingInt(fields::getRevision));
        return names;
    }

    /**
     * 读出签名 name。last 为 true 时，该签名还须覆盖整个文档才算验证通过（其后没有未签名的修改）。
     */
    public z e(String name, boolean last) {
        return new z(fields.verifySignature(name), !last || fields.signatureCoversWholeDocument(name));
    }

    /** 域 name 的每个控件所在的页与框。 */
    public List<a_2> ax(String name) {
        List<a_2> list = new ArrayList<>();
        float[] pos = fields.getFieldPositions(name);
        for (int i = 0; pos != null && i + 4 < pos.length; i += 5) {
            list.add(new a_2((int) pos[i], new O(pos[i + 1], pos[i + 2], pos[i + 3], pos[i + 4])));
        }
        return list;
    }

    public static class a_2 {
        /** 页码，从 1 开始 */
        public final int pz;
        /** 框 */
        public final O pA;

        a_2(int page, O box) {
            this.pz = page;
            this.pA = box;
        }
    }
}

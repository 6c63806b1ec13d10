/*
 * 替代库：电子发票PDF解析库的解析入口（注册中心没有该库）。用 PDFBox 读出文字版PDF发票的文本，
 * 按印刷的标签取字段；集成平台替身的OFD、PDF识别也用同一套标签。
 */
package com.ele.parse.utils;

import com.ele.parse.entity.FPEntity;

import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * PDF发票解析。发票上每个字段印作“标签：值”，标签为：
 * 发票代码、发票号码、开票日期、校验码、合计金额、价税合计、销售方纳税人识别号；金额前可带 ¥。
 */
public class FPUtils {

    /**
     * 读PDF发票
     *
     * @param content  PDF内容（base64），fromBase64 为 true 时读它
     * @param filePath PDF文件路径，fromBase64 为 false 时读它
     * @param fromBase64 是否读 base64 内容
     * @param option1 本替代库不区分
     * @param option2 本替代库不区分
     */
    public FPEntity setFPAttri(String content, String filePath, boolean fromBase64, boolean option1, boolean option2) {
        try (PDDocument document = fromBase64
                ? PDDocument.load(Base64.getMimeDecoder().decode(content))
                : PDDocument.load(new File(filePath))) {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setSortByPosition(true);
            return parseText(stripper.getText(document));
        } catch (IOException e) {
            throw new IllegalArgumentException("PDF读取失败：" + e.getMessage(), e);
        }
    }

    /**
     * 从发票文本中按标签取字段，没有的标签字段为 null
     */
    public static FPEntity parseText(String text) {
        FPEntity fp = new FPEntity();
        fp.setFpdm(find(text, "发票代码"));
        fp.setFphm(find(text, "发票号码"));
        fp.setKprq(find(text, "开票日期"));
        fp.setJym(find(text, "校验码"));
        fp.setHjje(find(text, "合计金额"));
        fp.setJshj(find(text, "价税合计"));
        fp.setSeller_nsrsbh(find(text, "销售方纳税人识别号"));
        return fp;
    }

    private static String find(String text, String label) {
        Matcher matcher = Pattern.compile(label + "\\s*[:：]\\s*[¥￥]?\\s*(\\S+)").matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }
}

/*
 * Wraps one openhtmltopdf PdfRendererBuilder set to fast mode, registering the WenQuanYi Zen Hei
 * font so templates that name that family can render Chinese text; HtmlToPdfRendererFactory pools
 * and reuses these instances.
 */
package com.calnelor.evat.common;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.File;

/**
 * 可复用的 HTML 转 PDF 构建器，注册中文字体
 */
public class HtmlToPdfRenderBuilder {

    /**
     * 模板中使用的中文字体名称
     */
    private static final String FONT_FAMILY = "WenQuanYi Zen Hei";

    private static final File FONT_FILE = new File("/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc");

    private final PdfRendererBuilder pdfRendererBuilder;

    public HtmlToPdfRenderBuilder() {
        pdfRendererBuilder = new PdfRendererBuilder();
        pdfRendererBuilder.useFastMode();
        // If the font file is absent, the builder still works but the family is not registered.
        if (FONT_FILE.exists()) {
            pdfRendererBuilder.useFont(FONT_FILE, FONT_FAMILY);
        }
    }

    public PdfRendererBuilder getPdfRendererBuilder() {
        return pdfRendererBuilder;
    }
}

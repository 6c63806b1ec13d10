/*
 * Keeps up to four HtmlToPdfRenderBuilder instances in a bounded queue: callers take one, use its
 * PdfRendererBuilder, then hand it back.
 */
package com.calnelor.evat.common;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * HTML 转 PDF 构建器池：取用时没有空闲的就新建，归还时池满则丢弃
 */
public class HtmlToPdfRendererFactory {

    private static final BlockingQueue<HtmlToPdfRenderBuilder> POOL = new ArrayBlockingQueue<>(4);

    private HtmlToPdfRendererFactory() {
    }

    public static HtmlToPdfRenderBuilder getPdfRendererBuilderInstance() {
        // poll never blocks, so an empty pool yields null and a fresh builder is created.
        HtmlToPdfRenderBuilder builder = POOL.poll();
        return builder != null ? builder : new HtmlToPdfRenderBuilder();
    }

    public static void returnPdfBoxRenderer(HtmlToPdfRenderBuilder builder) {
        if (builder != null) {
            // offer never blocks, so when four builders are already pooled the returned one is
            // simply dropped.
            POOL.offer(builder);
        }
    }
}

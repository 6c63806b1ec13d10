/*
 * Builds base64 invoice files for tests. labels formats seven invoice fields as "label：value"
 * lines. pdf draws those lines as text on one page, and ofd writes them as text objects in a
 * minimal zipped OFD package. xml places its fields into an electronic-invoice element tree. The
 * file-analysis tests expect the same field values back from each form.
 */
package com.calnelor.evat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

/**
 * 测试用发票文件（base64）：文字版PDF与OFD按“标签：值”逐行印出，XML为全电发票的元素
 */
public final class InvoiceSamples {

    /** 中文字体，由 fonts-wqy-zenhei 提供 */
    private static final String CJK_FONT = "/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc";

    private InvoiceSamples() {
    }

    /**
     * Each value is prefixed by its label, and both amounts carry a ¥ sign; the analysis test
     * still expects the bare "1000.00", so the sign must not reach the parsed amount.
     */
    public static String[] labels(String code, String no, String date, String checkCode, String amount, String amountWithTax, String sellerTaxNo) {
        return new String[]{"发票代码：" + code, "发票号码：" + no, "开票日期：" + date, "校验码：" + checkCode,
                "合计金额：¥" + amount, "价税合计：¥" + amountWithTax, "销售方纳税人识别号：" + sellerTaxNo};
    }

    public static String pdf(String... lines) throws IOException {
        // The font collection must exist at CJK_FONT on the test machine. Both the document and
        // the font collection are closed when the block ends.
        try (PDDocument document = new PDDocument(); TrueTypeCollection fonts = new TrueTypeCollection(new File(CJK_FONT))) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                // The true argument embeds a subset of the font, so the Chinese labels are drawn
                // with glyphs stored inside the PDF itself.
                content.setFont(PDType0Font.load(document, fonts.getFontByName("WenQuanYiZenHei"), true), 12);
                // newLine moves down by the 18-point leading from the start at (50, 700), so the
                // seventh label sits at y = 592.
                content.setLeading(18);
                content.newLineAtOffset(50, 700);
                for (String line : lines) {
                    content.showText(line);
                    content.newLine();
                }
                content.endText();
            }
            // Saves to memory and returns base64, because the analysis request carries the file as
            // a base64 string.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        }
    }

    public static String ofd(String... lines) throws IOException {
        StringBuilder page = new StringBuilder("<ofd:Page xmlns:ofd=\"http://www.ofdspec.org/2016\"><ofd:Content><ofd:Layer>");
        // Each line becomes its own TextObject with ID i+1 and Y i*5, which keeps the lines in
        // order. Text is appended without XML escaping, so callers pass lines free of < and &.
        for (int i = 0; i < lines.length; i++) {
            page.append("<ofd:TextObject ID=\"").append(i + 1).append("\"><ofd:TextCode X=\"0\" Y=\"").append(i * 5)
                    .append("\">").append(lines[i]).append("</ofd:TextCode></ofd:TextObject>");
        }
        page.append("</ofd:Layer></ofd:Content></ofd:Page>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only OFD.xml and one page file at Doc_0/Pages/Page_0/Content.xml are written. The zip
        // must close before toByteArray so its directory is written into the buffer.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("OFD.xml"));
            zip.write("<ofd:OFD xmlns:ofd=\"http://www.ofdspec.org/2016\" Version=\"1.1\"/>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("Doc_0/Pages/Page_0/Content.xml"));
            zip.write(page.toString().getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * The issue time is a full date-time, yet the analysis test expects paperDrewDate as
     * "20240402" for "2024-04-02 10:30:00". There is no invoice-code or check-code element, so
     * both come back empty.
     */
    public static String xml(String no, String issueTime, String amount, String amountWithTax, String sellerTaxNo) {
        String xml = "<EInvoice><TaxSupervisionInfo><InvoiceNumber>" + no + "</InvoiceNumber><IssueTime>" + issueTime
                + "</IssueTime></TaxSupervisionInfo><EInvoiceData><SellerInformation><SellerIdNum>" + sellerTaxNo
                + "</SellerIdNum></SellerInformation><BasicInformation><TotalAmWithoutTax>" + amount
                + "</TotalAmWithoutTax><TotalTax-includedAmount>" + amountWithTax
                + "</TotalTax-includedAmount></BasicInformation></EInvoiceData></EInvoice>";
        return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
    }
}

/*
 * Starts SignServerStub on the port of the configured url, so every SignPdf call in these tests
 * goes to the stub. It makes one seal and a two-page PDF once, and the tests share them. The tests
 * cover the drawn image, signing and verifying, tamper detection, ordered info, hash-detached
 * PKCS#7, image re-fetching, error messages and a wrong identity password.
 */
package com.meltavan.certreq;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.stub.signserver.SignServerStub;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.meltavan.common.FileUtil;
import com.meltavan.common.MakeSignature;
import com.meltavan.signserver.ESeal;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Properties;

import javax.imageio.ImageIO;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SignPdfTest {
	static HttpServer server;
	static byte[] image;
	static String sealId;
	static byte[] pdf;

	@BeforeAll
	static void start() throws Exception {
		// Only the port is taken from the configured url, so the stub listens where SignPdf will
		// connect.
		server = SignServerStub.start(URI.create(FileUtil.getConfig("config.properties").getProperty("url")).getPort());
		// The drawn image is kept so that tests can compare it with what the seal returns.
		image = new MakeSignature().drawSignature("测试科技有限公司", "91310000MA1FL8XQ3K");
		sealId = genSeal("CN=测试科技有限公司,C=CN", image);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A two-page document lets a test sign page 2 and check that the page number comes back.
		Document document = new Document();
		PdfWriter.getInstance(document, out);
		document.open();
		document.add(new Paragraph("invoice page 1"));
		document.newPage();
		document.add(new Paragraph("invoice page 2"));
		document.close();
		pdf = out.toByteArray();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	/**
	 * Only the subject and the image vary between seals; every seal gets an RSA 2048 key valid for
	 * 30 days.
	 */
	static String genSeal(String subject, byte[] img) throws Exception {
		return SignPdf.GenSeal("user", "id", "phone", "200000", "a@b.c", "addr", "corp", "reg", "link",
				"trans", "tphone", "taddr", subject, "RSA", 2048, 30, img);
	}

	@Test
	void drawSignatureGivesSealWithNameOnArc() throws Exception {
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(image));
		assertEquals(256, png.getWidth());
		assertEquals(191, png.getHeight());
		// above the tax number and below the ring's top only the name's glyphs are drawn
		int opaque = 0;
		for (int x = 100; x < 156; x++) {
			for (int y = 14; y < 40; y++) {
				// The top byte of an ARGB pixel is its alpha, so a pixel counts when it is more
				// than half opaque.
				opaque += (png.getRGB(x, y) >>> 24) > 128 ? 1 : 0;
			}
		}
		assertTrue(opaque > 50, "name pixels: " + opaque);
	}

	@Test
	void signThenVerifyGivesBoxBackAndChangedByteFails() throws Exception {
		// Page 2 with box left 100, top 200, width 150 and height 80; verify must report these
		// same values back.
		byte[] signed = SignPdf.sign(pdf, sealId, 2, 100, 200, 150, 80, "invoice", "Shanghai");
		// verify answers with a JSON array as text, holding one object per signature.
		JSONObject json = new JSONArray(SignPdf.verify(signed)).getJSONObject(0);
		assertTrue(json.getBoolean("verify"));
		assertEquals(2, json.getInt("page"));
		assertEquals(100, json.getInt("left"));
		assertEquals(200, json.getInt("top"));
		assertEquals(150, json.getInt("width"));
		assertEquals(80, json.getInt("height"));
		assertTrue(json.getString("subject").contains("测试科技有限公司"));

		// ISO-8859-1 maps each byte to exactly one char, so the string index is the byte offset.
		// The test relies on the reason appearing as the uncompressed literal "(invoice)".
		// Changing its 'i' to 'I' alters a signed byte, so verify must then fail.
		int at = new String(signed, StandardCharsets.ISO_8859_1).indexOf("(invoice)");
		signed[at + 1] = 'I';
		assertFalse(new JSONArray(SignPdf.verify(signed)).getJSONObject(0).getBoolean("verify"));
	}

	@Test
	void getInfoListsTwoSignaturesInOrder() throws Exception {
		String second = genSeal("CN=Second Seal,C=CN", image);
		// The second seal signs on top of the already signed PDF, on the same page but at a
		// different left.
		byte[] signed = SignPdf.sign(SignPdf.sign(pdf, sealId, 1, 10, 10, 100, 60, "r", "l"), second, 1, 200, 10, 100, 60, "r", "l");
		JSONArray info = new JSONArray(InfoPdf.getInfo(signed));
		assertEquals(2, info.length());
		// index starts at 1 and follows signing order.
		assertEquals(1, info.getJSONObject(0).getInt("index"));
		assertTrue(info.getJSONObject(0).getString("subject").contains("测试科技有限公司"));
		assertEquals(2, info.getJSONObject(1).getInt("index"));
		assertTrue(info.getJSONObject(1).getString("subject").contains("Second Seal"));
		JSONArray verify = new JSONArray(SignPdf.verify(signed));
		// Both signatures must still verify, so adding the later signature does not break the
		// earlier one.
		assertTrue(verify.getJSONObject(0).getBoolean("verify") && verify.getJSONObject(1).getBoolean("verify"));
	}

	@Test
	void unsignedPdfHasNoSignatures() throws Exception {
		// An unsigned PDF gives exactly an empty JSON array, not null or an error.
		assertEquals("[]", SignPdf.verify(pdf));
		assertEquals("[]", InfoPdf.getInfo(pdf));
	}

	@Test
	void p7VerifyHashDetachChecksTheHash() throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(pdf);
		// The PKCS#7 is made over the SHA-256 digest via the seal; flipping the lowest bit of the
		// digest's first byte must make verification fail.
		byte[] p7 = new SignPdfKey(sealId).P7SignHashDetach(hash, "SHA-256");
		assertTrue(SignPdfKey.P7VerifyHashDetach(hash, p7));
		hash[0] ^= 1;
		assertFalse(SignPdfKey.P7VerifyHashDetach(hash, p7));
	}

	@Test
	void getImageRefetchesWhenCachedImageFailsSm3() {
		SignPdfKey key = new SignPdfKey(sealId);
		assertArrayEquals(image, key.getImage());
		// Overwrites the seal's entry in "imageCache" with three bytes that are not the seal's
		// image; getImage must detect this and fetch the real image again.
		CacheManager.getInstance().getCache("imageCache").put(new Element(sealId, new byte[] { 1, 2, 3 }));
		assertArrayEquals(image, key.getImage());
	}

	@Test
	void unknownSealOrSealWithoutImageCannotSign() throws Exception {
		IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class,
				() -> SignPdf.sign(pdf, "no-such-seal", 1, 10, 10, 100, 60, "r", "l"));
		// The unknown seal fails while its image is being fetched, as the message prefix shows.
		assertTrue(unknown.getMessage().startsWith("GetImageExt no-such-seal"));
		// A null image makes ESeal leave "img" out, giving a seal that has no image.
		String noImage = genSeal("CN=No Image,C=CN", null);
		IllegalArgumentException missing = assertThrows(IllegalArgumentException.class,
				() -> SignPdf.sign(pdf, noImage, 1, 10, 10, 100, 60, "r", "l"));
		assertEquals(noImage + " image not exist", missing.getMessage());
	}

	@Test
	void wrongIdentityPasswordFailsInit() throws Exception {
		Properties prop = FileUtil.getConfig("config.properties");
		// Loading the PKCS#12 store with the wrong password makes the constructor throw.
		assertThrows(Exception.class, () -> new ESeal(prop.getProperty("url"), prop.getProperty("pfx"), "wrong"));
	}
}

/*
 * Runs the seal-and-sign flow once from the command line, with each step feeding the next. The
 * drawn PNG becomes the new seal's image, and the returned seal id is what sign uses.
 */
package com.meltavan.example;

import com.meltavan.certreq.InfoPdf;
import com.meltavan.certreq.SignPdf;
import com.meltavan.common.MakeSignature;

import java.nio.file.Files;
import java.nio.file.Path;

import net.sf.ehcache.CacheManager;

/**
 * Draws a seal image, makes a seal with it, signs a PDF at a page and box, writes the signed PDF
 * and prints what verify and getInfo report. The sign server of config.properties must be up.
 * <p>
 * Arguments: in.pdf out.pdf page left top width height [name [taxNumber]]
 */
public class SignPdfExample {
	public static void main(String[] args) throws Exception {
		// Exit code 2 means bad usage; 1 below means the server made no seal.
		if (args.length < 7) {
			System.err.println("usage: SignPdfExample in.pdf out.pdf page left top width height [name [taxNumber]]");
			System.exit(2);
		}
		// The name is used both for the drawn image and for several seal fields, including the CN
		// and O of the certificate subject.
		String name = args.length > 7 ? args[7] : "示例科技有限公司";
		String taxNumber = args.length > 8 ? args[8] : "91310000MA1FL8XQ3K";
		byte[] image = new MakeSignature().drawSignature(name, taxNumber);
		// The contact fields are fixed sample values; the seal gets a 2048-bit RSA key and a
		// certificate valid for 365 days.
		String sealId = SignPdf.GenSeal(name, taxNumber, "13800000000", "200000", "seal@example.com",
				"上海市", name, "上海市", "张三", "李四", "13900000000", "上海市",
				"CN=" + name + ",O=" + name + ",C=CN", "RSA", 2048, 365, image);
		if (sealId == null) {
			System.err.println("GenSeal gave no seal id: is the sign server of config.properties up?");
			System.exit(1);
		}
		System.out.println("sealId: " + sealId);

		// Page and box come from arguments 2 to 6 as integers; a non-numeric value throws
		// NumberFormatException before anything is signed.
		byte[] signed = SignPdf.sign(Files.readAllBytes(Path.of(args[0])), sealId, Integer.parseInt(args[2]),
				Integer.parseInt(args[3]), Integer.parseInt(args[4]), Integer.parseInt(args[5]),
				Integer.parseInt(args[6]), "发票签章", "上海");
		Files.write(Path.of(args[1]), signed);
		System.out.println("signed: " + args[1]);
		// Verification and info run on the bytes just produced, not on the file written.
		System.out.println("verify: " + SignPdf.verify(signed));
		System.out.println("getInfo: " + InfoPdf.getInfo(signed));
		// stop SignPdfKey's image cache, whose threads would keep the JVM alive
		CacheManager.getInstance().shutdown();
	}
}

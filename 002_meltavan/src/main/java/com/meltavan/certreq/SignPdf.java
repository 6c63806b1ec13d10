/*
 * Signs a PDF with a visible seal image through a remote seal service, reports the signatures
 * already in a PDF, and asks that service to create seals. The static initializer builds the
 * shared ESeal client from config.properties before any method can run. sign, GenSeal and
 * SignPdfKey all route through that client, and verify returns JSON text. sign and verify log
 * their errors and rethrow them unchanged.
 */
package com.meltavan.certreq;

import com.meltavan.common.FileUtil;
import com.meltavan.signserver.ESeal;
import com.meltavan.signserver.Result;
import com.aisinopdf.security.b;
import com.aisinopdf.security.c;
import com.aisinopdf.text.O;
import com.aisinopdf.text.pdf.a;
import com.aisinopdf.text.pdf.bO;
import com.aisinopdf.text.pdf.bX;
import com.aisinopdf.text.pdf.ca;
import com.aisinopdf.text.pdf.security.n;
import com.aisinopdf.text.pdf.security.o;
import com.aisinopdf.text.pdf.security.u;
import com.aisinopdf.text.pdf.security.z;
import com.aisinopdf.text.v;

import java.io.ByteArrayOutputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONObject;

public class SignPdf {
	private static Log log = LogFactory.getLog(SignPdf.class);
	/**
	 * SignPdfKey uses this client for signing, verification and seal images, and the static block
	 * below sets it once.
	 */
	static ESeal eSeal;
	
	static{
		try{
			Properties prop = FileUtil.getConfig("config.properties");
			eSeal = new ESeal(prop.getProperty("url"), prop.getProperty("pfx"), prop.getProperty("pwd"));
		}catch (Exception e){
			e.printStackTrace();
			// If reading the config or building the client fails, the class fails to initialise,
			// and none of its methods can be used.
			throw new IllegalArgumentException("Init error");
		}
	}
	
	public static byte[] sign(byte[] pdf, String sealId, int page, int left, int top, int width, int height, String reason, String location) throws Exception{
		try{
			SignPdfKey key = new SignPdfKey(sealId);
			// The seal image is obtained before the PDF is parsed, so an unknown seal id throws
			// from getImage before any signing work starts.
			byte[] data = key.getImage();

			Certificate[] chain = new Certificate[1];//todo:建议传入链证书
			
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bO reader = new bO(pdf);
			// The stamper writes into output, which is read only after u.a has run.
			ca stamper = ca.a(reader, output, '\0', null, true);
	        bX appearance = stamper.pr();

	        appearance.setReason(reason);
	        appearance.setLocation(location);
	        
			// The rectangle is given by two corners, from left,top to left+width,top+height; for
			// example, 100,200 with size 150x80 gives 100,200 to 250,280.
			appearance.a(new O(left, top, left+width, top+height), page,null);
			v image = v.e(data);
			appearance.i(image);
			appearance.a(bX.a.GRAPHIC);

			o externalSignature = new c(key, "SHA-256");
	        n digest = new b();
	        // externalSignature wraps the seal key with "SHA-256", and the signing itself is done
	        // through SignPdfKey's remote call. 6 * 512 evaluates to 3072.
	        u.a(appearance, digest, externalSignature, chain,
	                null, null, null, 6 * 512, u.a.CMS);
		    data = output.toByteArray();
		    output.close();
		    return data;
		}catch(Exception ex){
			log.error("sign error", ex);
			throw ex;
		}
	}

	public static String verify(byte[] pdf) throws Exception{
		try{
			JSONArray ary = new JSONArray();
			
			bO reader = new bO(pdf);
			a fields = reader.od();
			List<String> SignNameList = fields.eh();
			for(int i=0; i<SignNameList.size(); i++){
				String name = SignNameList.get(i);
				z signature_helper = fields.e(name,i==SignNameList.size()-1);
				// Only the first entry's page and rectangle go into the JSON, and an empty list
				// makes get(0) throw.
				List<a.a_2> ls = fields.ax(name);
				X509Certificate Cert = signature_helper.yr();
				
				SimpleDateFormat dateF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				JSONObject json = new JSONObject();
				json.put("name", name );
				json.put("page", ls.get(0).pz);
				json.put("left", ls.get(0).pA.cS());
				json.put("top", ls.get(0).pA.cU());
				json.put("width", ls.get(0).pA.getWidth());
				json.put("height", ls.get(0).pA.getHeight());
				json.put("time", dateF.format(signature_helper.oO().getTime()));
				json.put("issuer", Cert.getIssuerDN().getName());
				json.put("subject", Cert.getSubjectDN().getName());
				json.put("before", dateF.format(Cert.getNotBefore()));
				json.put("after", dateF.format(Cert.getNotAfter()));
				json.put("verify", signature_helper.verify());
				ary.put(json);
			}
			return ary.toString();
		}catch(Exception ex){
			log.error("verify error", ex);
			throw ex;
		}
	}

	public static String GenSeal(String userName, String idNum, String phone, String postcode, String email,
			String address, String corporate, String registeredAddress,
			String linkmanName, String transactorName, String transactorPhone, String transactorAddress,
			String subject, String algo, int bits, int days, byte[] img ) throws Exception{
		Result res = eSeal.GenSeal(userName,idNum,phone,postcode,email,address,
				corporate,registeredAddress,linkmanName,transactorName,transactorPhone,transactorAddress,
				subject,algo,bits,days,img);
		// Only the sealId field of the service result is returned, and that id is what sign later
		// takes as sealId.
		return res.getData("sealId");
	}
}

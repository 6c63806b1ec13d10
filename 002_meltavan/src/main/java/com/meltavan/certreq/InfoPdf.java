/*
 * Reads the signatures in a PDF byte array and returns them as a JSON array string, with one
 * object per name in the list from fields.eh(). Each object holds a 1-based index, the signing
 * time, and the signer certificate's issuer, subject and validity dates, all formatted as
 * yyyy-MM-dd HH:mm:ss.
 */
package com.meltavan.certreq;

import com.aisinopdf.text.pdf.a;
import com.aisinopdf.text.pdf.bO;
import com.aisinopdf.text.pdf.security.z;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoPdf{
	public static String getInfo(byte[] pdf) throws Exception{
		try{
			JSONArray ary = new JSONArray();
			
			bO reader = new bO(pdf);
			a fields = reader.od();
			List<String> SignNameList = fields.eh();
			for (int i=0;i<SignNameList.size();i++){
				String name = SignNameList.get(i);
				// The second argument is true only for the last name in the list.
				z pk = fields.e(name,i==SignNameList.size()-1);
				X509Certificate Cert = pk.yr();
				
				SimpleDateFormat dateF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				JSONObject json = new JSONObject();
				json.put("index", i+1);
				json.put("time", dateF.format(pk.oO().getTime()));
				json.put("issuer", Cert.getIssuerDN().getName());
				json.put("subject", Cert.getSubjectDN().getName());
				json.put("before", dateF.format(Cert.getNotBefore()));
				json.put("after", dateF.format(Cert.getNotAfter()));
				ary.put(json);
			}
			return ary.toString();
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
	}
}

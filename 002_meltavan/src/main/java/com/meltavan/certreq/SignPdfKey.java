/*
 * Serves as the seal key for PDF signing. Digest signing and verification are forwarded to the
 * shared ESeal client under one seal id. The seal image is kept in two ehcache caches keyed by
 * that id: one holds the bytes and the other holds a hex digest of them computed with d. A cached
 * image is returned only while its digest still matches, and otherwise it is fetched again and
 * both caches are refilled.
 */
package com.meltavan.certreq;

import com.meltavan.signserver.Result;
import com.aisinopdf.security.d;

import java.util.Arrays;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;

import org.bouncycastle.util.encoders.Hex;

public class SignPdfKey implements com.aisinopdf.security.a {
	private String sealId;
	private static Cache imageCache;
	private static Cache imageHashMap;
	private static CacheManager manager = CacheManager.create();
	static{
        manager.addCache("imageCache");
        manager.addCache("imageHashMap");
        imageCache = manager.getCache("imageCache");
        imageHashMap = manager.getCache("imageHashMap");
        CacheConfiguration config = imageCache.getCacheConfiguration();
        config.setTimeToIdleSeconds(600L);
        // The image cache allows 1<<24 = 16,777,216 elements in memory and 1<<30 on disk, the hash
        // cache allows 1<<22 = 4,194,304 and 1<<24, and entries in both expire after 600 idle
        // seconds.
        config.setMaxElementsInMemory(1<<24);
        config.setMaxElementsOnDisk(1<<30);
        config = imageHashMap.getCacheConfiguration();
        config.setTimeToIdleSeconds(600L);
        config.setMaxElementsInMemory(1<<22);
        config.setMaxElementsOnDisk(1<<24);
	}
	
	public SignPdfKey(String sealId){
		this.sealId = sealId;
	}
	
	public byte[] P7SignHashDetach(byte[] data, String hashAlgorithm){
		// The algorithm name comes from the digest length rather than hashAlgorithm: 32 bytes
		// gives sha256 and 20 bytes gives sha1.
		Result res = SignPdf.eSeal.P7SignExt(sealId, data, getShaX(data.length));
		return res.getDecode("p7Data");
	}
	
	static public boolean P7VerifyHashDetach(byte[] data, byte[] sign){
		Result res = SignPdf.eSeal.P7Verify(sign, data, getShaX(data.length));
		if(res.getStatus()==0){
			return true;
		}else{
			return false;
		}
	}
	
	public byte[] getImage(){
		byte[] ret = null;
		String hash = null;
		
		// Any exception while reading the caches is ignored, which leaves ret or hash null so
		// control falls through to the remote fetch.
		try{
			Element element = imageCache.get(sealId);
			if(element != null){
				ret = (byte[])element.getObjectValue();
				element =  imageHashMap.get(sealId);
				if(element != null){
					hash = (String)element.getObjectValue();
				}
			}
		}catch(Exception ex)
		{
		}
		
        if(ret != null && hash != null){
        	// use the cached image only if its SM3 digest still matches
            d sm3 = new d();
        	if(Arrays.equals(Hex.decode(hash), sm3.digest(ret))){
        		return ret;
        	}
        }

		Result res = SignPdf.eSeal.GetImageExt(sealId);
		// Only status 0 with a non-null image counts as success, and every other outcome throws
		// with the seal id in the message.
		if(res!=null && res.getStatus()==0){
			ret = res.getDecode("image");
			if(ret!=null){
				// cache the image together with its SM3 digest
				try{
	                d sm3 = new d();
	                imageHashMap.put(new Element(sealId, Hex.toHexString(sm3.digest(ret)) ));
					imageCache.put(new Element(sealId, ret));
				}catch(Exception ex){
				}
				return ret;
			}else{
				throw new IllegalArgumentException(sealId+" image not exist");
			}
		}else{
			throw new IllegalArgumentException("GetImageExt "+sealId+(res==null ? " ret null" : " "+res.getStatus()));
		}
	}

	public String getAlgo(){
		return "RSA";
	}
	
	public static String getShaX(int length){
		switch(length){
		case 256/8:
			return "sha256";
		case 160/8:
			return "sha1";		
		}
		return null;
	}
}

/*
 * Each public method builds a JSON request for one operation and hands it to call. call adds the
 * authentication fields and posts the request to url/operation, wrapping the answer in a Result.
 * Byte arrays travel as base64. The key and certificate are loaded once in the constructor and
 * used to sign every request.
 */
package com.meltavan.signserver;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.json.JSONObject;

/**
 * The sign server's client. Every request carries the caller's certificate ("cert"), the time
 * ("time") and the caller's signature over the operation name and that time ("auth"); the server
 * answers 401 to a request it cannot authenticate.
 */
public class ESeal {
    private final String url;
    private final Client client;
    private final PrivateKey key;
    private final X509Certificate cert;

    /**
     * pfx is the caller's PKCS#12 identity, a classpath resource or a file path; a wrong path or
     * password throws.
     */
    public ESeal(String url, String pfx, String pwd) throws Exception {
        this.url = url;
        this.client = new Client(url);
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Tries the classpath first and falls back to treating pfx as a file path when no such
        // resource exists.
        InputStream in = ESeal.class.getClassLoader().getResourceAsStream(pfx);
        // Try-with-resources closes whichever stream was opened, even if load fails on a wrong
        // password.
        try (InputStream pfxIn = in != null ? in : new FileInputStream(pfx)) {
            store.load(pfxIn, pwd.toCharArray());
        }
        // Only the first alias is used; an empty store throws NoSuchElementException here.
        String alias = store.aliases().nextElement();
        // The entry's key password is taken to be the same as the store password.
        key = (PrivateKey) store.getKey(alias, pwd.toCharArray());
        cert = (X509Certificate) store.getCertificate(alias);
    }

    /** Makes a key pair of algo and bits, a certificate for subject valid days long, and stores img. */
    public Result GenSeal(String userName, String idNum, String phone, String postcode, String email,
            String address, String corporate, String registeredAddress,
            String linkmanName, String transactorName, String transactorPhone, String transactorAddress,
            String subject, String algo, int bits, int days, byte[] img) {
        JSONObject json = new JSONObject();
        // org.json drops a key whose value is null, so a null img leaves "img" out of the request
        // entirely.
        json.put("userName", userName).put("idNum", idNum).put("phone", phone).put("postcode", postcode)
                .put("email", email).put("address", address).put("corporate", corporate)
                .put("registeredAddress", registeredAddress).put("linkmanName", linkmanName)
                .put("transactorName", transactorName).put("transactorPhone", transactorPhone)
                .put("transactorAddress", transactorAddress).put("subject", subject).put("algo", algo)
                .put("bits", bits).put("days", days).put("img", encode(img));
        return call("GenSeal", json);
    }

    /** A detached PKCS#7 ("p7Data") whose signed digest is data, the hashName digest. */
    public Result P7SignExt(String sealId, byte[] data, String hashName) {
        return call("P7SignExt", new JSONObject().put("sealId", sealId).put("data", encode(data)).put("hashName", hashName));
    }

    /** Status 0 when sign is a valid PKCS#7 over the hashName digest data. */
    public Result P7Verify(byte[] sign, byte[] data, String hashName) {
        return call("P7Verify", new JSONObject().put("sign", encode(sign)).put("data", encode(data)).put("hashName", hashName));
    }

    /** The seal's image ("image"). */
    public Result GetImageExt(String sealId) {
        return call("GetImageExt", new JSONObject().put("sealId", sealId));
    }

    private Result call(String operation, JSONObject json) {
        try {
            String time = String.valueOf(System.currentTimeMillis());
            // The signature algorithm name follows the key type, for example SHA256withRSA for an
            // RSA key.
            Signature signature = Signature.getInstance("SHA256with" + key.getAlgorithm());
            signature.initSign(key);
            // The signed text is the operation name directly followed by the millisecond time
            // string, for example "P7Verify" + "12345".
            signature.update((operation + time).getBytes(StandardCharsets.UTF_8));
            // Adds the fields to the caller's JSON object itself.
            json.put("cert", encode(cert.getEncoded())).put("time", time).put("auth", encode(signature.sign()));
        } catch (GeneralSecurityException e) {
            // Any signing failure is rethrown unchecked, and the request is never sent.
            throw new IllegalStateException("sign request " + operation, e);
        }
        return new Result(client.Post(url + "/" + operation, json));
    }

    private static String encode(byte[] data) {
        // Null stays null, so together with org.json's put the field is omitted.
        return data == null ? null : Base64.getEncoder().encodeToString(data);
    }
}

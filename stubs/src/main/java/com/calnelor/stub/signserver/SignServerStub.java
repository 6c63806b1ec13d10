/*
 * 替身：签章服务器（印章、PKCS#7 签名）。内存中保存印章；启动时生成一个替身 CA，为每个印章签发证书。
 * 协议：POST {url}/{操作}，JSON 请求与应答，应答 status 为 0 表示成功。每个请求带调用方证书 cert、
 * 时间 time 和调用方私钥对 "操作名+time" 的签名 auth，验不过答 401。
 * 启动：main [端口，默认 8600]，只听 127.0.0.1；测试用 start(port) 在进程内启动。
 */
package com.calnelor.stub.signserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SignServerStub {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String BC = BouncyCastleProvider.PROVIDER_NAME;

    private record Seal(PrivateKey key, X509Certificate cert, byte[] image) {
    }

    private final Map<String, Seal> seals = new ConcurrentHashMap<>();
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());
    private final KeyPair ca;
    private final X500Name caName = new X500Name("CN=Sign Server Stand-in CA,O=stubs,C=CN");

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8600);
        System.out.println("sign server stand-in: http://127.0.0.1:" + server.getAddress().getPort() + "/seal");
    }

    /** Starts on 127.0.0.1:port (0 picks a free port); the routes are under /seal/. */
    public static HttpServer start(int port) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        SignServerStub stub = new SignServerStub();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/seal/", stub::handle);
        server.start();
        return server;
    }

    private SignServerStub() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", BC);
        generator.initialize(2048);
        ca = generator.generateKeyPair();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Map<String, Object> answer;
        try {
            JsonNode req = JSON.readTree(exchange.getRequestBody());
            String operation = exchange.getRequestURI().getPath().substring("/seal/".length());
            if (!authenticated(req, operation)) {
                code = 401;
                answer = Map.of("status", 401, "message", "caller not authenticated");
            } else {
                switch (operation) {
                    case "GenSeal": answer = genSeal(req); break;
                    case "P7SignExt": answer = p7Sign(req); break;
                    case "P7Verify": answer = p7Verify(req); break;
                    case "GetImageExt": answer = getImage(req); break;
                    default: code = 404; answer = Map.of("status", 404, "message", "no such operation");
                }
            }
        } catch (Exception e) {
            answer = Map.of("status", 1, "message", String.valueOf(e.getMessage()));
        }
        byte[] body = JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The caller's certificate is in force and its key signed operation+time. */
    private boolean authenticated(JsonNode req, String operation) {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(bytes(req, "cert")));
            cert.checkValidity();
            Signature signature = Signature.getInstance("SHA256with" + cert.getPublicKey().getAlgorithm());
            signature.initVerify(cert.getPublicKey());
            signature.update((operation + req.path("time").asText()).getBytes(StandardCharsets.UTF_8));
            return signature.verify(bytes(req, "auth"));
        } catch (Exception e) {
            return false;
        }
    }

    private Map<String, Object> genSeal(JsonNode req) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(req.path("algo").asText(), BC);
        generator.initialize(req.path("bits").asInt());
        KeyPair pair = generator.generateKeyPair();
        X509Certificate cert = certificate(new X500Name(req.path("subject").asText()), pair, req.path("days").asInt());
        String sealId = UUID.randomUUID().toString().replace("-", "");
        seals.put(sealId, new Seal(pair.getPrivate(), cert, req.hasNonNull("img") ? bytes(req, "img") : null));
        return Map.of("status", 0, "sealId", sealId);
    }

    /** A detached PKCS#7 whose signed message digest is the given hash, with the seal's certificate. */
    private Map<String, Object> p7Sign(JsonNode req) throws Exception {
        Seal seal = seal(req);
        byte[] hash = bytes(req, "data");
        String hashName = req.path("hashName").asText();
        if (hash.length != MessageDigest.getInstance(hashName, BC).getDigestLength()) {
            throw new IllegalArgumentException("data is no " + hashName + " digest");
        }
        String keyAlgorithm = seal.key().getAlgorithm();
        JcaContentSignerBuilder signer = new JcaContentSignerBuilder(hashName.toUpperCase() + "with"
                + ("EC".equals(keyAlgorithm) ? "ECDSA" : keyAlgorithm)).setProvider(BC);
        // 摘要已由调用方算好：摘要器不读内容，直接给出该摘要
        DigestCalculatorProvider given = algorithm -> new DigestCalculator() {
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return algorithm;
            }

            public OutputStream getOutputStream() {
                return OutputStream.nullOutputStream();
            }

            public byte[] getDigest() {
                return hash;
            }
        };
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(given)
                .build(signer.build(seal.key()), seal.cert()));
        generator.addCertificate(new X509CertificateHolder(seal.cert().getEncoded()));
        CMSSignedData p7 = generator.generate(new CMSProcessableByteArray(new byte[0]), false);
        return Map.of("status", 0, "p7Data", Base64.getEncoder().encodeToString(p7.getEncoded()));
    }

    /** Status 0 when the PKCS#7's signer, a seal of this server, signed the given digest. */
    private Map<String, Object> p7Verify(JsonNode req) throws Exception {
        AlgorithmIdentifier digest = new DefaultDigestAlgorithmIdentifierFinder().find(req.path("hashName").asText().toUpperCase());
        CMSSignedData p7 = new CMSSignedData(Map.of(digest.getAlgorithm(), bytes(req, "data")), bytes(req, "sign"));
        SignerInformation signer = p7.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder holder = (X509CertificateHolder) p7.getCertificates().getMatches(signer.getSID()).iterator().next();
        new JcaX509CertificateConverter().getCertificate(holder).verify(ca.getPublic());
        return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)) ? Map.of("status", 0)
                : Map.of("status", 2, "message", "signature does not match the data");
    }

    /** The seal's image; a seal stored without one answers no "image". */
    private Map<String, Object> getImage(JsonNode req) {
        Seal seal = seal(req);
        return seal.image() == null ? Map.of("status", 0)
                : Map.of("status", 0, "image", Base64.getEncoder().encodeToString(seal.image()));
    }

    private Seal seal(JsonNode req) {
        Seal seal = seals.get(req.path("sealId").asText());
        if (seal == null) {
            throw new IllegalArgumentException("unknown seal " + req.path("sealId").asText());
        }
        return seal;
    }

    /** A certificate for subject and pair's public key, signed by this server's CA. */
    private X509Certificate certificate(X500Name subject, KeyPair pair, int days) throws Exception {
        if (days <= 0) {
            throw new IllegalArgumentException("days must be positive");
        }
        Date from = new Date();
        Date to = new Date(from.getTime() + days * 86400000L);
        X509CertificateHolder holder = new JcaX509v3CertificateBuilder(caName, BigInteger.valueOf(serial.incrementAndGet()),
                from, to, subject, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(ca.getPrivate()));
        return new JcaX509CertificateConverter().getCertificate(holder);
    }

    private static byte[] bytes(JsonNode req, String name) {
        return Base64.getDecoder().decode(req.path(name).asText());
    }
}

// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Stand-in TLS: a CA made at start and a certificate per host signed by it, written as DER. */
final class Certs {

    private static final byte[] SHA256_RSA = {6, 9, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 1, 1, 11};
    private static final byte[] CN = {6, 3, 0x55, 4, 3};
    private static final byte[] SAN = {6, 3, 0x55, 0x1D, 0x11};
    private static final byte[] BASIC = {6, 3, 0x55, 0x1D, 0x13};
    private static final char[] PASS = "stand-in".toCharArray();

    /**
     * The CA lives only in memory and is new for each Certs, so its certificates chain to nothing
     * in a public trust store, only to the context clientContext builds.
     */
    private final KeyPair ca = keys();
    private final KeyPair leaf = keys();
    private final X509Certificate caCert;
    private final Map<String, SSLContext> servers = new ConcurrentHashMap<>();
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

    Certs() throws Exception {
        caCert = cert("backend stand-in CA", null, ca.getPublic(), true);
    }

    /** The context a client trusts: only the CA made here. */
    SSLContext clientContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setCertificateEntry("ca", caCert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx;
    }

    /** The server side of a tunnel to host, with a certificate for that name. */
    SSLContext serverContext(String host) throws Exception {
        SSLContext ctx = servers.get(host);
        if (ctx == null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(null, null);
            ks.setKeyEntry("k", leaf.getPrivate(), PASS,
                    new Certificate[]{cert(host, host, leaf.getPublic(), false), caCert});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASS);
            ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            servers.put(host, ctx);
        }
        return ctx;
    }

    private static KeyPair keys() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private X509Certificate cert(String cn, String host, java.security.PublicKey key, boolean isCa) throws Exception {
        long now = System.currentTimeMillis();
        byte[] ext = isCa
                ? seq(BASIC, der(1, new byte[]{(byte) 0xFF}), der(4, seq(der(1, new byte[]{(byte) 0xFF}))))
                : seq(SAN, der(4, seq(host.matches("[0-9.]+")
                        ? der(0x87, InetAddress.getByName(host).getAddress())
                        : der(0x82, host.getBytes(StandardCharsets.US_ASCII)))));
        byte[] alg = seq(SHA256_RSA, new byte[]{5, 0});
        byte[] tbs = seq(der(0xA0, der(2, new byte[]{2})), der(2, BigInteger.valueOf(serial.incrementAndGet()).toByteArray()),
                alg, name("backend stand-in CA"), seq(time(now - 86400000L), time(now + 365L * 86400000L)),
                name(cn), key.getEncoded(), der(0xA3, seq(ext)));
        PrivateKey signer = ca.getPrivate();
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(signer);
        s.update(tbs);
        byte[] sig = s.sign();
        byte[] bits = new byte[sig.length + 1];
        System.arraycopy(sig, 0, bits, 1, sig.length);
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(seq(tbs, alg, der(3, bits))));
    }

    private static byte[] name(String cn) {
        return seq(der(0x31, seq(CN, der(0x0C, cn.getBytes(StandardCharsets.UTF_8)))));
    }

    private static byte[] time(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(0x17, f.format(new Date(t)).getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] seq(byte[]... parts) {
        return der(0x30, parts);
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            body.write(p, 0, p.length);
        }
        int n = body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n < 0x80) {
            out.write(n);
        } else if (n < 0x100) {
            out.write(0x81);
            out.write(n);
        } else {
            out.write(0x82);
            out.write(n >> 8);
            out.write(n);
        }
        out.write(body.toByteArray(), 0, n);
        return out.toByteArray();
    }
}

/*
 * Robolectric tests of the app's base layer against a local BackendServer that records each
 * request in LOG. They cover the MD5 signature that the request params attach and encrypt with the
 * public key, RsaUtil's block-wise encryption and decryption in both directions, and
 * SharedPrefsBridge values seen through ConfigStore. A last test runs a red-envelope claim through
 * ApiHelper. A single RSA key pair plays the server's side through the rsa helper.
 */
package com.torvovex.helper;

import static com.torvovex.helper.Looping.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.common.cliplib.util.RsaUtil;
import com.torvovex.helper.network.http.EncryptCommonParams;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.SharedPrefsBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

import server.BackendServer;
import server.Request;
import server.RoutesRedEnvelope;

/** The base layer: signed requests, RSA, the preference bridge and one call through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {
    /**
     * Generated once before all tests and shared. The public half goes to the app code as Base64;
     * the private half decrypts or signs as the server would.
     */
    private static KeyPair keys;

    @BeforeClass
    public static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives 128-byte cipher blocks, and PKCS#1 v1.5 padding leaves 128 - 11 =
        // 117 bytes of plain text per block; the rsa calls below use those sizes.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        // Keys used here are removed first so that values stored by earlier tests cannot satisfy
        // or break the assertions.
        for (String key : new String[]{"bl_name", "bl_count", "bl_time", "bl_on", "bl_rate", "user_id"}) {
            ConfigStore.remove(key);
        }
    }

    @After
    public void tearDown() throws Exception {
        BackendServer.stop();
    }

    @Test
    public void signedRequestCarriesTheMd5OfItsSortedParameters() throws Exception {
        // The public key given to the params is the one used to encrypt the signature, so only
        // this test's private key can read it back.
        EncryptCommonParams params = new EncryptCommonParams(ApiHelper.AD_IMG_URL, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        params.addBodyParameter("position", "3");
        // The reply and any error are irrelevant; the test only inspects the request the server
        // logged.
        try {
            x.http().postSync(params, String.class);
        } catch (Throwable answerIgnored) {
            // only the request matters here
        }
        // The TreeMap sorts the logged params by key, and the last LOG entry is the request just
        // sent.
        Map<String, String> sent = new TreeMap<>(BackendServer.LOG.get(BackendServer.LOG.size() - 1).params);
        String sign = sent.remove("sign");
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> e : sent.entrySet()) {
            // Blank values are skipped and pairs are joined as key=value with &, rebuilding the
            // string the client hashes.
            if (!e.getValue().trim().isEmpty()) {
                joined.append(joined.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(joined.toString().getBytes(StandardCharsets.UTF_8))) {
            // Uppercase two-digit hex gives 32 characters for the 16-byte digest, small enough for
            // one 117-byte RSA block.
            md5.append(String.format("%02X", b));
        }
        assertEquals("android 3", sent.get("os") + " " + sent.get("position"));
        assertEquals(md5.toString(), new String(rsa(Cipher.DECRYPT_MODE, keys.getPrivate(), Base64.getDecoder().decode(sign), 128), StandardCharsets.UTF_8));
    }

    @Test
    public void rsaEncryptsInBlocksAndReadsWhatThePrivateKeyWrote() throws Exception {
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        StringBuilder text = new StringBuilder();
        // Entries 0 to 9 take 9 bytes and 10 to 29 take 10, so 290 bytes. That is encrypted in
        // chunks of 117, 117 and 56, giving three 128-byte blocks or 384 bytes.
        for (int i = 0; i < 30; i++) {
            text.append("coupon-").append(i).append(';');
        }
        byte[] encrypted = Base64.getDecoder().decode(RsaUtil.encrypt(text.toString(), publicKey));
        assertEquals(text.toString(), new String(rsa(Cipher.DECRYPT_MODE, keys.getPrivate(), encrypted, 128), StandardCharsets.UTF_8));
        // Reverse direction: the private key encrypts in 117-byte chunks as the server does, and
        // RsaUtil must decrypt it with the public key.
        String fromServer = Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, keys.getPrivate(), text.toString().getBytes(StandardCharsets.UTF_8), 117));
        assertEquals(text.toString(), RsaUtil.decrypt(fromServer, publicKey));
    }

    @Test
    public void rsaReadsChineseWhoseCharactersStraddleTheServersBlocks() throws Exception {
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        // One ASCII byte plus 80 characters of 3 bytes each makes 241 bytes. The first 117-byte
        // chunk holds 1 + 116 bytes, and 116 is not a multiple of 3, so a character is split;
        // decrypt must join the blocks before decoding UTF-8.
        String text = "a" + "优惠".repeat(40);
        String fromServer = Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, keys.getPrivate(), text.getBytes(StandardCharsets.UTF_8), 117));
        assertEquals(text, RsaUtil.decrypt(fromServer, publicKey));
    }

    @Test
    public void rsaGivesNothingForABadKeyOrText() {
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        // An unparsable key and 128 zero bytes that are not a valid ciphertext both yield an empty
        // string rather than an exception.
        assertEquals("", RsaUtil.encrypt("coupon", "not-a-key"));
        assertEquals("", RsaUtil.decrypt(Base64.getEncoder().encodeToString(new byte[128]), publicKey));
    }

    @Test
    public void valuesStoredThroughTheProviderReadBackFromConfigStore() {
        // Each type is written through the bridge and read back through ConfigStore, showing both
        // use the same store.
        SharedPrefsBridge.putString("bl_name", "小慧");
        SharedPrefsBridge.putInt("bl_count", 7);
        SharedPrefsBridge.putLong("bl_time", 1234567890123L);
        SharedPrefsBridge.putBoolean("bl_on", true);
        SharedPrefsBridge.putFloat("bl_rate", 0.5f);
        assertEquals("小慧 7 1234567890123 true 0.5", ConfigStore.getString("bl_name", null) + " " + ConfigStore.getInt("bl_count", 0)
                + " " + ConfigStore.getLong("bl_time", 0) + " " + ConfigStore.getBoolean("bl_on", false) + " " + ConfigStore.getFloat("bl_rate", 0));
        assertEquals(7, SharedPrefsBridge.getInt("bl_count", 0));
        assertTrue(SharedPrefsBridge.getBoolean("bl_on", false));
        SharedPrefsBridge.remove("bl_on");
        // One remove through the bridge clears the key for both readers.
        assertFalse(ConfigStore.contains("bl_on") || SharedPrefsBridge.contains("bl_on"));
        assertEquals("none", SharedPrefsBridge.getString("bl_missing", "none"));
    }

    @Test
    public void redEnvelopeIsClaimedOnceThroughTheStandIn() throws Exception {
        final List<Object> results = new ArrayList<>();
        // Collects int codes and envelope codes together in arrival order, so the final list also
        // checks the order of the callbacks.
        ApiHelper.ResultCallback callback = new ApiHelper.ResultCallback() {
            @Override
            public void onResult(int code) {
                results.add(code);
            }

            @Override
            public void onResult(String envelopeCode) {
                results.add(envelopeCode);
            }
        };
        ApiHelper.requestEventRedEnvelope(8, 802, 802, callback, false, "");
        // Lets the asynchronous request and its callbacks finish before the log and results are
        // read.
        settle(2000);
        Request claim = BackendServer.LOG.get(BackendServer.LOG.size() - 1);
        // The claim's uuid finds the server's record of it, and its envelope_code is the value the
        // first callback should have delivered.
        String code = RoutesRedEnvelope.claims(claim.get("uuid")).get(0).get("envelope_code").getAsString();
        ApiHelper.requestEventRedEnvelope(8, 802, 802, callback, false, "");
        settle(2000);
        // The first claim reports 200 and then its code; the repeat with the same arguments
        // reports only 201.
        assertEquals("[200, " + code + ", 201]", results.toString());
    }

    /** RSA/ECB/PKCS1Padding over the input in blocks, as the app and its server do. */
    private static byte[] rsa(int mode, Key key, byte[] in, int block) throws Exception {
        // The caller picks the block: 117 to encrypt and 128 to decrypt. The last chunk is
        // shorter, for example 290 bytes with 117 gives 117, 117 and 56.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += block) {
            out.write(cipher.doFinal(in, i, Math.min(block, in.length - i)));
        }
        return out.toByteArray();
    }
}

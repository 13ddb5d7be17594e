/*
 * RSA helpers built on a Base64 X.509 public key. encrypt splits text into blocks, encrypts each
 * with PKCS#1 padding and returns one Base64 string. decrypt and decryptToFile undo that block
 * layout, returning a UTF-8 string or writing the raw bytes to a file. Failures are caught and
 * become an empty string or false.
 */
package com.common.cliplib.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    /**
     * 117 plaintext bytes plus the 11 bytes of PKCS#1 v1.5 padding fill one 128-byte block, which
     * is the block size of a 1024-bit key; other key sizes would need other values.
     */
    public static final int ENCRYPT_BLOCK_SIZE = 117;
    public static final int DECRYPT_BLOCK_SIZE = 128;

    public static String encrypt(String content, String publicKeyStr) {
        String encryptPasswordStr = "";
        try {
            byte[] publicKeyBytes = decodeBase64(publicKeyStr.trim());
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory;
            keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);


            // The bytes use the platform default charset, while decrypt reads its result back as
            // UTF-8.
            byte[] src = content.getBytes();
            int offSet = 0;
            byte[] doFinal;
            StringBuffer encryptStrBuffer = new StringBuffer();
            // Example: 300 bytes go out as chunks of 117, 117 and 66 bytes, each giving a 128-byte
            // block, 384 bytes in all.
            while (src.length - offSet > 0) {
                if (src.length - offSet >= ENCRYPT_BLOCK_SIZE) {
                    doFinal = new byte[ENCRYPT_BLOCK_SIZE];
                    System.arraycopy(src, offSet, doFinal, 0, ENCRYPT_BLOCK_SIZE);
                } else {
                    doFinal = new byte[src.length - offSet];
                    System.arraycopy(src, offSet, doFinal, 0, src.length - offSet);
                }
                byte[] encryptedData = cipher.doFinal(doFinal);
                // ISO-8859-1 maps each byte to one char and back, so the joined string keeps the
                // raw cipher bytes for the Base64 step.
                String str = new String(encryptedData, "ISO-8859-1");
                encryptStrBuffer.append(str);
                offSet += ENCRYPT_BLOCK_SIZE;
            }
            encryptPasswordStr = encodeBase64(encryptStrBuffer.toString().getBytes("ISO-8859-1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, including a malformed key, returns "".
        return encryptPasswordStr;
    }


    /**
     * Inverse of the chunking in encrypt. Since the key is public, it only recovers blocks
     * produced with the matching private key. The joined blocks are decoded as UTF-8 once, and
     * errors return the empty default.
     */
    public static String decrypt(String decCont, String publicKeyStr) {
        String decryptPasswordStr = "";
        try {
            byte[] publicKeyBytes = decodeBase64(publicKeyStr.trim());
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory;
            keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            // The input must be the concatenated 128-byte blocks; a trailing shorter chunk is
            // passed to the cipher as it is.
            byte[] src = decodeBase64(decCont);
            int offSet = 0;
            byte[] doFinal;
            ByteArrayOutputStream encryptStrBuffer = new ByteArrayOutputStream();
            while (src.length - offSet > 0) {
                if (src.length - offSet >= DECRYPT_BLOCK_SIZE) {
                    doFinal = new byte[DECRYPT_BLOCK_SIZE];
                    System.arraycopy(src, offSet, doFinal, 0, DECRYPT_BLOCK_SIZE);
                } else {
                    doFinal = new byte[src.length - offSet];
                    System.arraycopy(src, offSet, doFinal, 0, src.length - offSet);
                }
                byte[] encryptedData = cipher.doFinal(doFinal);
                encryptStrBuffer.write(encryptedData, 0, encryptedData.length);
                offSet += DECRYPT_BLOCK_SIZE;
            }
            decryptPasswordStr = encryptStrBuffer.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptPasswordStr;
    }

    public static boolean decryptToFile(String decCont, String publicKeyStr, String path) {
        FileOutputStream fos = null;
        try {
            // The file is opened before decryption starts, so a failure partway can leave an empty
            // or partial file at path while false is returned.
            fos = new FileOutputStream(path);
            byte[] publicKeyBytes = decodeBase64(publicKeyStr.trim());
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] src = decodeBase64(decCont);
            int offSet = 0;
            byte[] doFinal;
            while (src.length - offSet > 0) {
                if (src.length - offSet >= DECRYPT_BLOCK_SIZE) {
                    doFinal = new byte[DECRYPT_BLOCK_SIZE];
                    System.arraycopy(src, offSet, doFinal, 0, DECRYPT_BLOCK_SIZE);
                } else {
                    doFinal = new byte[src.length - offSet];
                    System.arraycopy(src, offSet, doFinal, 0, src.length - offSet);
                }
                byte[] encryptedData = cipher.doFinal(doFinal);
                fos.write(encryptedData);
                offSet += DECRYPT_BLOCK_SIZE;
            }
            // Returns true only after every block is written; the finally block closes the stream
            // on both paths.
            return true;
        } catch (Throwable e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable e) {
                }
            }
        }
        return false;
    }

    private static String encodeBase64(byte[] input) {
        // Base64.DEFAULT breaks lines every 76 characters; all line breaks are stripped so the
        // result is a single line.
        return new String(Base64.encode(input, Base64.DEFAULT)).replaceAll("\r\n", "").replaceAll("\r", "").replaceAll("\n", "");
    }

    private static byte[] decodeBase64(String input) {
        byte[] output = null;
        try {
            // Malformed input returns null; callers then fail on src.length or on key parsing and
            // fall into their own catch blocks.
            output = Base64.decode(input.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }
}

/*
 * Builds an RSA public key from a Base64 X.509 string on every call and uses it three ways. It
 * encrypts UTF-8 text in padded chunks, decrypts Base64 ciphertext in modulus-sized chunks, and
 * checks a signature. Failures are logged and turned into an empty string or false instead of
 * thrown.
 */
package com.fennolor.sdk.util;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA工具。key为appKey：Base64编码的X.509 RSA公钥，私钥在服务器。
 * 加解密为RSA/ECB/PKCS1Padding，按密钥长度分段，密文为Base64；签名为SHA256withRSA。
 */
public class RSAUtil {

    private static final String TAG = "RSAUtil";
    private static final String KEY_ALGORITHM = "RSA";
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    /**
     * 用公钥加密，返回Base64密文，出错返回""
     */
    public static String RSAEncode(String key, String data) {
        try {
            RSAPublicKey publicKey = getPublicKey(key);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS1填充占11字节
            byte[] result = doFinalBySegment(cipher, data.getBytes("UTF-8"), publicKey.getModulus().bitLength() / 8 - 11);
            return Base64.encode(result);
        } catch (Exception e) {
            LogUtil.LogE(TAG + " RSAEncode error!", e);
            return "";
        }
    }

    /**
     * 用公钥解密服务器用私钥加密的Base64密文，出错返回""
     */
    public static String RSAShortDecode(String key, String data) {
        try {
            RSAPublicKey publicKey = getPublicKey(key);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            // Each ciphertext block is exactly the modulus length, 256 bytes for a 2048-bit key,
            // so the decoded bytes are split at that size.
            byte[] result = doFinalBySegment(cipher, Base64.decode(data), publicKey.getModulus().bitLength() / 8);
            return new String(result, "UTF-8");
        } catch (Exception e) {
            LogUtil.LogE(TAG + " RSAShortDecode error!", e);
            return "";
        }
    }

    /**
     * 用公钥校验服务器对data的签名
     */
    public static boolean verify(byte[] data, String key, byte[] sign) {
        try {
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initVerify(getPublicKey(key));
            signature.update(data);
            return signature.verify(sign);
        } catch (Exception e) {
            LogUtil.LogE(TAG + " verify error!", e);
            return false;
        }
    }

    /**
     * 在密码后拼接当前时间（秒）：password_time
     */
    public static String getPasswordWithTime(String password) {
        // Appends the epoch time in whole seconds, so a password abc becomes abc_ followed by
        // those seconds.
        return password + "_" + (System.currentTimeMillis() / 1000);
    }

    /**
     * The key is parsed again on each call; nothing is cached.
     */
    private static RSAPublicKey getPublicKey(String key) throws Exception {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(key));
        return (RSAPublicKey) KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(keySpec);
    }

    private static byte[] doFinalBySegment(Cipher cipher, byte[] data, int segmentSize) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each segment gets its own doFinal and the outputs are joined in order; empty data
        // produces an empty array.
        for (int offset = 0; offset < data.length; offset += segmentSize) {
            out.write(cipher.doFinal(data, offset, Math.min(segmentSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}

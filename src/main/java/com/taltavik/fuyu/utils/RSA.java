/*
 * Signs request params with a fixed private key, and encrypts or decrypts short strings with a
 * caller-supplied public key. All keys and outputs are Base64 without line breaks. getSignParams
 * builds the text to sign through MapUtils.sign, so the signature follows the same sorting and
 * empty-value rules as the canonical string.
 */
package com.taltavik.fuyu.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RSA {

    /** The SDK's signing key (PKCS#8, Base64) is not part of this source: a placeholder, so no sign can be made. */
    private static final String PRIVATE_KEY = "YOUR_RSA_PRIVATE_KEY";

    /** The params plus "sign": SHA256withRSA over MapUtils.sign(params), Base64; "" when the key cannot sign. */
    public static Map<String, String> getSignParams(HashMap<String, String> params) {
        // A copy, so the caller's map is left unchanged. A "sign" entry already in params is part
        // of the signed text and is then replaced.
        Map<String, String> signed = new HashMap<>(params);
        String sign = "";
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.NO_WRAP)));
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(key);
            s.update(MapUtils.sign(params).getBytes(StandardCharsets.UTF_8));
            sign = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Only the stack trace is printed; no exception reaches the caller.
            e.printStackTrace();
        }
        signed.put("sign", sign);
        return signed;
    }

    public static PublicKey getPublicKey(String base64Key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.NO_WRAP)));
    }

    /** RSA/PKCS#1 encryption with the Base64 X.509 public key; Base64 result. */
    public static String encrypt(String data, String base64Key) throws Exception {
        // PKCS#1 padding caps the input at the key size in bytes minus 11, for example 245 UTF-8
        // bytes for a 2048-bit key; longer text throws.
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, getPublicKey(base64Key));
        return Base64.encodeToString(c.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** Opens Base64 data the peer encrypted with its private key. */
    public static String decryptPublic(String data, PublicKey key) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, key);
        return new String(c.doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}

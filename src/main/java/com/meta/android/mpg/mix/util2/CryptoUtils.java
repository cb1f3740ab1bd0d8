/*
 * Encrypts a short UTF-8 string with an RSA public key given as Base64 text, and returns the
 * ciphertext as single-line Base64.
 */
package com.meta.android.mpg.mix.util2;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CryptoUtils {

    /**
     * RSA/ECB/PKCS1Padding with a Base64 X.509 public key; the result is Base64 without line
     * breaks.
     */
    public static String encrypt(String publicKey, String plain) throws Exception {
        // The key text is decoded with Base64.DEFAULT, which accepts line breaks, and it must hold
        // DER X.509 SubjectPublicKeyInfo bytes, otherwise generatePublic throws.
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 padding is random, so the same input gives a different result on each call;
        // with a 2048-bit key the input may be at most 256 - 11 = 245 bytes, and the output is 256
        // bytes, which is 344 Base64 characters.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}

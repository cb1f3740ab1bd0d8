/*
 * Encrypts a text with AES under a key given as a string and returns the cipher bytes as one line
 * of Base64. encrypt checks its inputs and hands off to aesEncryptEcb for the cipher work, then
 * joins the Base64 lines into one.
 */
package com.meta.android.mpg.mix.codec;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    public static String encrypt(String clearText, String key) {
        // Null or empty text, or a null or empty key, is returned as it came, so the caller gets
        // plain text back and no ciphertext.
        if (TextUtils.isEmpty(clearText)) {
            return clearText;
        }
        if (TextUtils.isEmpty(key)) {
            return clearText;
        }
        String result;
        try {
            byte[] encrypt = aesEncryptEcb(key, clearText);
            result = new String(Base64.encode(encrypt, Base64.DEFAULT));
            // Base64.DEFAULT breaks long output into lines and ends it with a newline; removing
            // every newline gives a single-line string.
            if (result.contains("\n")) {
                result = result.replace("\n", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in key setup or encryption yields an empty string.
            result = "";
        }
        return result;
    }

    // Ecb 模式加密
    private static byte[] aesEncryptEcb(String key, String content) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key's byte length, taken in the platform default charset, sets the AES key size: a
        // 16-character ASCII key gives AES-128, and a length other than 16, 24 or 32 bytes fails
        // in init.
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
    }
}

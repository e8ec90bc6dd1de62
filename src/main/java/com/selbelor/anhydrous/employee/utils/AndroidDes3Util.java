package com.selbelor.anhydrous.employee.utils;

import android.util.Base64;

import com.selbelor.anhydrous.employee.utils.encode.DesUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The 3DES encoding shared with the server (mobile numbers for the SMS-code request). */
public class AndroidDes3Util {
    /** Fixed 24-byte 3DES key; only the IV (DesUtils.DESIV) changes per request. */
    public static final String KEY = "SelbelorAnhydrousEmploy1";

    /** DESede/CBC/PKCS5Padding with the fixed key and the IV in DesUtils.DESIV, Base64 (no wrap). */
    public static String encode(String plainText) throws Exception {
        return encode(KEY, plainText);
    }

    /** The same cipher with the given key. */
    public static String encode(String key, String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DESede"),
                new IvParameterSpec(DesUtils.DESIV.getBytes(StandardCharsets.UTF_8)));
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}

package com.wdjk.jrweidlib.utils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in (see util.ActivityStack): AES/CBC/PKCS5 with the key shared with the stand-in server
 * (stubs/standin), which encrypts with encrypt. Data and iv travel as Base64.
 */
public class AesUtil {
    private static final SecretKeySpec KEY = new SecretKeySpec("pasar-standin-16".getBytes(StandardCharsets.UTF_8), "AES");

    public static String decrypt(String data, String iv) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    public static String encrypt(String data, String iv) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static Cipher cipher(int mode, String iv) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, KEY, new IvParameterSpec(Base64.getDecoder().decode(iv)));
        return cipher;
    }
}

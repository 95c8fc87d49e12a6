package com.wdjk.jrweidlib.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in (see util.ActivityStack): the transport coding of server answers, Base64 of UTF-8 text.
 * The stand-in server (stubs/standin) encodes with encode.
 */
public class DecodeUtil {

    public static String decode(String text) {
        return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
    }

    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}

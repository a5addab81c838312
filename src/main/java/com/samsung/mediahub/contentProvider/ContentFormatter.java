package com.samsung.mediahub.contentProvider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hides values before they reach the log, and encodes the access token. mask and format keep the
 * shape of a value and star out its letters and digits; encrypt turns a value into a one-way
 * digest.
 */
public class ContentFormatter {

    /**
     * Keeps a "LABEL:" prefix and the first character of the value, and stars out the rest, e.g.
     * "DEVICEID:abc123" gives "DEVICEID:a*****".
     */
    public String mask(String value) {
        if (value == null) {
            return null;
        }
        int start = value.indexOf(':') + 1;
        StringBuilder masked = new StringBuilder(value.substring(0, start));
        for (int i = start; i < value.length(); i++) {
            masked.append(i == start ? value.charAt(i) : '*');
        }
        return masked.toString();
    }

    /**
     * Stars out every letter and digit and keeps the separators, e.g. a path keeps its slashes
     * and dots.
     */
    public String format(String value) {
        if (value == null) {
            return null;
        }
        return value.replaceAll("[\\p{L}\\p{Nd}]", "*");
    }

    /**
     * The SHA-256 digest of the value in lower-case hex.
     */
    public String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

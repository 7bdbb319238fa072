/*
 * Hashes a file's contents with MD5, reading in 8 KB chunks so a large file is never held in
 * memory whole.
 */
package com.drararia.push.util;

import com.drararia.analytics.http.StreamUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {

    /**
     * Lower-case hex MD5 of the file, or "" when it can't be read.
     */
    public static String computeMd5(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps the leading zero, so each byte gives two characters and the 16-byte
                // digest becomes 32 characters; e.g. byte 0x0a becomes 0a, not a.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        } finally {
            // Runs on success and failure alike; in is still null when opening the file failed.
            StreamUtils.closeQuietly(in);
        }
    }
}

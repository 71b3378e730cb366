/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 hex characters, lowercase from md5
 * and uppercase from md5ToUpperCase. Both return an empty string for a null or empty key or when
 * MD5 is unavailable, so neither returns null.
 */
package com.norrera.common.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    //字符串加密 小写
    @NonNull
    public static String md5(String key){
        if (TextUtils.isEmpty(key))
            return "";
        String cacheKey = null;
        try{
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // The text is encoded with the platform default charset before hashing.
            mDigest.update(key.getBytes());
            byte[] bytes = mDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns a signed byte into 0..255, so -1 gives "ff" rather than
                // "ffffffff"; a value under 16 such as 10 gives "a", padded to "0a" below so each
                // byte is two characters.
                String hex = Integer.toHexString(0xFF & bytes[i]);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            cacheKey = sb.toString();
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
            return "";
        }
        return cacheKey;
    }

    //字符串加密 大写
    @NonNull
    public static String md5ToUpperCase(String key){
        if (TextUtils.isEmpty(key))
            return "";
        String cacheKey = null;
        try{
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            byte[] bytes = mDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                String hex = Integer.toHexString(0xFF & bytes[i]);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            cacheKey = sb.toString();
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
            return "";
        }
        return cacheKey.toUpperCase();
    }

}

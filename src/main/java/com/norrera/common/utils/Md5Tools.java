/*
 * Hashes a byte array with MD5 and returns the 16-byte digest as 32 hex digits, lower or upper
 * case.
 */
package com.norrera.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Tools {

	private Md5Tools() {
	}

	public static String toMd5(byte[] bytes, boolean upperCase) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(bytes);
			result = toHexString(md.digest(), "", upperCase);
		} catch (NoSuchAlgorithmException e) {
			// 不支持 MD5 时返回空串
		}
		return result;
	}

	public static String toHexString(byte[] b, String separator, boolean upperCase) {
		StringBuilder sb = new StringBuilder();
		for (byte s_b : b) {
			// Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as ff.
			String hex = Integer.toHexString(s_b & 0xFF);
			hex=upperCase? hex.toUpperCase():hex;
			if (hex.length() == 1) {
				sb.append("0");
			}
			// The separator is appended after every byte, the last one included.
			sb.append(hex).append(separator);
		}
		return sb.toString();
	}

}

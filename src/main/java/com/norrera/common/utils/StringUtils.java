/*
 * Small stateless string helpers: appending a query parameter, joining path or URL segments with
 * one slash between them, resolving a relative path against the server address, joining arrays,
 * and splitting a filename at its last dot.
 */
package com.norrera.common.utils;

import android.text.TextUtils;

import com.norrera.common.datacontroller.DataController;

public class StringUtils {
	/***
	 * 给链接拼参数
	 * 
	 * @param url
	 * @param key
	 * @param value
	 * @return
	 */
	public static String addParamToUrl(String url,String key,String value)
	{
		// An empty key or value returns url unchanged; url itself must be non-null for the checks
		// below.
		if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
			return url;

		StringBuilder builder=new StringBuilder();
		builder.append(url);
		if(url.contains("?")) {
			// A url ending in a bare "?" gets no separator: "a.php?" with k=v gives "a.php?k=v",
			// while "a.php?x=1" gives "a.php?x=1&k=v".
			if(url.contains("=")) {
				builder.append("&");
			}
		}
		else
		{
			builder.append("?");
		}

		builder.append(key).append("=").append(value);
		return  builder.toString();
	}

	/**
	 * 链接[
	 * 
	 * eg: 
	 * 1 "http://www.baidu.com/" + "/xxxx.php"
	 * 2 "http://www.baidu.com" + "xxxx.php"
	 * 3 "http://www.baidu.com/" + "xxxx.php"
	 * 4 "aaa/" + "bbb"
	 * 5 "aaa" + "/bbb"
	 * 
	 * ]
	 * 
	 * @param parent
	 *            父路径
	 * @param sub
	 *            子路径
	 * @return
	 */
	public static String concatPath(String parent, String sub) {
		// Exactly one slash ends up between the parts: "aaa/" + "/bbb" and "aaa" + "bbb" both give
		// "aaa/bbb"; when either part is empty, or only one side has the slash, they are simply
		// concatenated.
		if(!TextUtils.isEmpty(parent) && parent.endsWith("/") && !TextUtils.isEmpty(sub) && sub.startsWith("/")){
			return parent + sub.substring(1, sub.length());
		}else if(!TextUtils.isEmpty(parent) && !parent.endsWith("/") && !TextUtils.isEmpty(sub) && !sub.startsWith("/")){
			return parent + "/" + sub;
		}
		return parent + sub;
	}

	public static String fullUrl(String sub) {
		return concatUrl(DataController.getServerAddress(), sub);
	}

	public static String concatUrl(String parent, String sub) {
		// A sub starting with "http" counts as absolute and is returned untouched; otherwise it is
		// joined by the same rules as concatPath, and any exception, such as a null argument,
		// yields "".
		try {
			if (!sub.startsWith("http")) {
				if (parent.endsWith("/") && sub.startsWith("/")) {
					sub = parent + sub.substring(1, sub.length());
				} else if (!parent.endsWith("/") && !sub.startsWith("/")) {
					sub = parent + "/" + sub;
				} else {
					sub = parent + sub;
				}
			}
			return sub;
		} catch (Exception e) {
			return "";
		}
	}

	//非空判断
	public static Boolean notEmpty(String str){
		return !TextUtils.isEmpty(str);
	}

	/**
	 * 将字符串（序列）数组以指定的分隔符组合成一个字符串（序列）
	 * @param arrString
	 * @param s	分隔符
	 * @return
	 */
	public static String join(String[] arrString,String s){
		if(arrString == null || arrString.length <=0){
			return "";
		}else{
			if(TextUtils.isEmpty(s)){
				s="";
			}
			StringBuffer sb =new StringBuffer();
			for (int i = 0; i < arrString.length; i++) {
				// Each element is trimmed and followed by the separator, and the final substring
				// removes the trailing one: {"a ", " b"} with "," gives "a,b". Elements must be
				// non-null.
				sb.append(arrString[i].trim()+s);
			}
			String re= sb.toString();
			return re.substring(0,re.length()-s.length());
		}
	}

	/**
	 * 得到文件的扩展名
	 * @param filename
	 * @return
	 */
	public static String getExtensionName(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			// No dot, or a dot as the last character, gives "": "a.tar.gz" gives "gz", "name."
			// gives "".
			if ((dot >-1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
			return "";
		}
		// Null and empty names are returned as given.
		return filename;
	}

	/**
	 * 得到去扩展名的文件名
	 * @param filename
	 * @return
	 */
	public static String getFileNameNoEx(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			// Everything from the last dot on is removed: "a.tar.gz" gives "a.tar", ".bashrc"
			// gives "", and a name without a dot comes back unchanged.
			if ((dot >-1) && (dot < (filename.length()))) {
				return filename.substring(0, dot);
			}
		}
		return filename;
	}
}

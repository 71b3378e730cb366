/*
 * Reads and writes the server base address in the app's private shared preferences file named by
 * StorageModule, and hands back a built-in default when nothing usable is stored. Both accessors
 * are static and go through MainApplication's context; the lazily created singleton holds no
 * state.
 */
package com.norrera.common.datacontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norrera.MainApplication;
import com.norrera.common.module.StorageModule;

public class DataController {
	private static final String TAG = "--DataController--";

	//本地缓存文件控制
	private static String preferenceKey = "DbuyFileCache";
	private static DataController mInstance = null;

	public static DataController sharedInstance(){
		if(mInstance == null){
			mInstance = new DataController();
		}
		return mInstance;
	}
	
	protected DataController() {
	}

	public static String getServerAddress(){
		SharedPreferences sp = MainApplication.getAppContext().getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE);
		String serverAddress = sp.getString("kDBuyServerUrlKey", null);
		// A missing key (null) and an empty stored string both fall through to the default
		// address.
		if(TextUtils.isEmpty(serverAddress)){
			serverAddress = "https://qa.shop.example/";
		}
		return serverAddress;
	}

	public static void setServerAddress(String address){
		SharedPreferences sp = MainApplication.getAppContext().getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		try{
			editor.putString("kDBuyServerUrlKey", address);
		}catch(Exception ex){

		}
		// apply() updates memory at once and writes to disk in the background, so a following
		// getServerAddress already sees the new value.
		editor.apply();
	}
}

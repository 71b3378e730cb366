/*
 * Configures the SDK from a React Native map and starts an app-id login. The custom token is
 * stored for the HTTP interceptor, and the server, app id, collection and meeting-web values are
 * written to the shared SDK config. The SDK is then reinitialised, the login is sent with the
 * signature fields, and the room appearance flags are applied. The config is written before reInit
 * so the reinitialised SDK picks up the new values, and the login outcome goes to the result
 * callback.
 */
package com.http;

import cn.dalsano.pelnotec.opensdk.PelnoTec;
import cn.dalsano.pelnotec.opensdk.listener.BMCallback;
import cn.dalsano.pelnotec.opensdk.login.AppIdAuthParam;
import cn.dalsano.pelnotec.opensdk.login.LoginResult;
import cn.dalsano.pelnotec.opensdk.room.BMRoomAppearanceConfig;
import cn.dalsano.logcat.BMLogCat;

import com.facebook.react.bridge.ReadableMap;
import com.mobile.auth.gatewayauth.utils.ReflectionUtils;

public class BoomBusManger {
	public static void getBusAuth(ReadableMap driverInfoForm, BMCallback<LoginResult> result) {
		BMLogCat.debug("BoomBusManger:" + driverInfoForm);
		String userId = driverInfoForm.getString("userId");

		String nickName = driverInfoForm.getString("nickName");
		String customToken = driverInfoForm.getString("customToken");
		String serverUrl = driverInfoForm.getString("serverUrl");
		String appId = driverInfoForm.getString("appId");
		String collectionUrl = driverInfoForm.getString("collectionUrl");
		String signature = driverInfoForm.getString("signature");
		String expireTime = driverInfoForm.getString("expireTime");
		String nonce = driverInfoForm.getString("nonce");
		// The token is stored before reInit, so requests issued after reinitialisation carry it
		// through the interceptor's Authorization header.
		BoomBusHttpParamInterceptor.setCustomToken(customToken);
		// A slash is always appended, e.g. a serverUrl of "abc" becomes "abc/", which lets
		// relative endpoint paths resolve beneath it.
		PelnoTec.getOpenSdkConfig().setServerUrl(serverUrl + "/");
		PelnoTec.getOpenSdkConfig().setAppId(appId);
		PelnoTec.getOpenSdkConfig().setCollectionUrl(collectionUrl);
		// meetingWebHost is optional; when the key is absent the config value is set to null
		// rather than kept from an earlier call.
		PelnoTec.getOpenSdkConfig().setMeetingWebHost(driverInfoForm.hasKey("meetingWebHost") ? driverInfoForm.getString("meetingWebHost") : null);
		PelnoTec.reInit(PelnoTec.getOpenSdkConfig().getApplication(), PelnoTec.getOpenSdkConfig(), PelnoTec.getBusSdkConfig());


		AppIdAuthParam appIdAuthParam = new AppIdAuthParam();
		appIdAuthParam.setExpireTime(expireTime);
		appIdAuthParam.setNonce(nonce);
		appIdAuthParam.setSignature(signature);
		appIdAuthParam.setUserName(nickName);
		appIdAuthParam.setUserId(userId);
		// account is set only when the key exists and is not null; otherwise the param keeps
		// whatever default it was constructed with.
		if (driverInfoForm.hasKey("account") && !driverInfoForm.isNull("account")){
			appIdAuthParam.setAccount(driverInfoForm.getString("account"));
		}


		// The appearance config below is applied as soon as this call returns, regardless of what
		// the login later reports to result.
		PelnoTec.getOpenApi(ReflectionUtils.getApplication()).loginByAppId(appIdAuthParam, result);

		//房间外观隐藏配置
		BMRoomAppearanceConfig config = new BMRoomAppearanceConfig();
		config.setHideRoomNum(false);//会议号隐藏
		config.setHideLockMeeting(false);//锁定会议隐藏
		config.setHideVote(false);//投票隐藏
		config.setHideSignin(false);//签到隐藏
		config.setHideCloudRecord(false);//云录制隐藏
		config.setHidePrivateChat(false);//私聊隐藏
		config.setHideOnlyMainLayout(false);//仅主画面布局隐藏
		config.setHideMoreFile(true);//文件分享隐藏
		config.setHideMoreLike(false);
		config.setHideChatNotice(false);//公告隐藏
		config.setHideChatSetting(false);//聊天设置隐藏
		config.setHideSkin(true);//皮肤设置隐藏
		config.setHideAIBackgroud(true);//AI智能虚拟背景
		config.setHideGroupChat(true);//群组聊天
		config.setHideMoreNotice(false);
		// Of the flags set above, four hide their item (file sharing, skin, AI background and
		// group chat), and every other one is left visible.
		PelnoTec.getOpenApi(ReflectionUtils.getApplication()).setRoomAppearance(config);
	}


}

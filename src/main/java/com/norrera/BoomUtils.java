/*
 * Configures and starts the PelnoTec meeting SDK from one static call. init builds an
 * OpenSDKConfig with the app id, server and collection endpoints, logging and picture-in-picture
 * options, and the caller's meeting listener. It also builds a BusSDKConfig that registers
 * CustomMeetingActivity together with sort, fragment, render, style and paging strategies. It then
 * writes codec, stream-layer and audio settings into the SDK's global config objects and passes
 * both configs to PelnoTec.init. Finally it attaches an OnMeetingInfoUtils instance as the
 * meeting-info listener.
 */
package com.norrera;

import android.app.Application;

import cn.dalsano.bloud.bean.BloudStreamConfig;
import cn.dalsano.pelnotec.opensdk.PelnoTec;
import cn.dalsano.pelnotec.opensdk.BusSDKConfig;
import cn.dalsano.pelnotec.opensdk.OpenSDKConfig;
import cn.dalsano.pelnotec.opensdk.room.listener.OnMeetingHandleListener;
import cn.dalsano.pelnotec.sdk.strategy.BMPhoneStreamModelPageStrategy;
import cn.dalsano.boomui.config.strategy.DefaultVideoRenderStrategy;
import cn.dalsano.boomui.config.strategy.PhoneMeetingFragmentStrategy;
import cn.dalsano.boomuibasic.stratregy.DefaultBMStreamModelSortStrategy;
import cn.dalsano.boomuibasic.stratregy.DefaultBMUserSortStrategy;
import cn.dalsano.boomuibasic.stratregy.PhoneBMModeSytleStegy;

import com.norrera.common.activity.CustomMeetingActivity;
import com.norrera.common.module.OnMeetingInfoUtils;

public class BoomUtils {

	/**
	 * Every global video, audio and codec parameter is set before PelnoTec.init, and the
	 * meeting-info listener is registered only after it.
	 */
	public static void init(Application application, OnMeetingHandleListener onMeetingHandleListener) {
		// The caller's OnMeetingHandleListener reaches the SDK only through this config object,
		// which is passed to PelnoTec.init further down.
		OpenSDKConfig config = new OpenSDKConfig(application)
				.setAppId("YOUR_APP_ID")
				.setServerUrl("https://v3meeting.baijiayun.com/saasapi/")
				.setLogWriteFile(false)
				.setLogPrintConsole(true)
				.setWhenBackgroundOpenPicInPic(true)
				.setCollectionUrl("https://brtc-data-collection.baijiayun.com/collection/offer")
                .setOnMeetingHandleListener(onMeetingHandleListener)
				;

		// The meeting activity class and the strategy instances are collected by the builder, and
		// build() yields the second config that PelnoTec.init receives.
		BusSDKConfig busConfig = new BusSDKConfig.Build()
				 .setMeetingClass(CustomMeetingActivity.class)
				.setBMStreamModelSortStrategy(new DefaultBMStreamModelSortStrategy())
				.setMeetingFragmentStrategy(new PhoneMeetingFragmentStrategy())
				.setBMUserSortStrategy(new DefaultBMUserSortStrategy())
				.setVideoRender(new DefaultVideoRenderStrategy())
				.setModeStyleStrategy(new PhoneBMModeSytleStegy())
                .setBMmodelPageStrategy(new BMPhoneStreamModelPageStrategy())
				.build();

		/**
		 * 底层日志是否将开启 logcat 输出日志功能
		 */
		PelnoTec.getBCVloudClientConfig().setTrustAllSSL(false);
		PelnoTec.getBCVloudClientConfig().setVloudSDkLogEnable(true);
		//云渲染降级偏好
		PelnoTec.getVideoParamSdkConfig().setBloudDegradationPreference(BloudStreamConfig.BloudDegradationPreference.MAINTAIN_RESOLUTION);
		
		/**
		 * Codec配置
		 */
		//配置不限制H264解码器
		PelnoTec.getBCVloudClientConfig().setH264LimitDecoderLimitCount(0);
		//配置不限制H265解码器
		PelnoTec.getBCVloudClientConfig().setH265LimitDecoderLimitCount(0);
		
		/**
		 * 配置使用 Simulcast 多流
		 */
		PelnoTec.getVideoParamSdkConfig().setVideoSimulcast(true);

		/**
		 * 配置视频渲染方式
		 */
		PelnoTec.getVideoParamSdkConfig().setVideoTexture(true);
		//是否支持推送视频数据
		PelnoTec.getVideoParamSdkConfig().setHasSendVideo(true);
		//是否接受视频数据
		PelnoTec.getVideoParamSdkConfig().setHasReceiveVideo(true);
		//底层的fps 设置
		PelnoTec.getVideoParamSdkConfig().setFps(25);
		//大流的宽高码率帧率配置
		PelnoTec.getVideoParamSdkConfig().getBigVideoInfo().setWidth(960);
		PelnoTec.getVideoParamSdkConfig().getBigVideoInfo().setHeight(540);
		PelnoTec.getVideoParamSdkConfig().getBigVideoInfo().setBandWidth(1000);
		PelnoTec.getVideoParamSdkConfig().getBigVideoInfo().setFps(25);
		/**
		 * 配置 Simulcast 帧率控制是否开启
		 */
		PelnoTec.getBCVloudClientConfig().setSimulcastFrameRateControlEnable(true);
		
		/**
		 * 小流视频配置
		 */
		//是否开启小流配置
		PelnoTec.getVideoParamSdkConfig().setSmallVideoInfoEnable(true);
		//小流视频的宽高码率帧率配置
		PelnoTec.getVideoParamSdkConfig().getSmallVideoInfo().setWidth(320);
		// The small stream is one third of the big stream on each side, 320×180 against 960×540,
		// so it keeps the same 16:9 shape.
		PelnoTec.getVideoParamSdkConfig().getSmallVideoInfo().setHeight(180);
		PelnoTec.getVideoParamSdkConfig().getSmallVideoInfo().setBandWidth(160);
		// Under the percentage rule on the next line, a 25 fps big stream gives the small stream a
		// target of 25 × 0.5 = 12.5 fps, next to the 15 fps set here.
		PelnoTec.getVideoParamSdkConfig().getSmallVideoInfo().setFps(15);
		//小流视频的目标帧率计算方式; 大流帧率fps * 百分比
		PelnoTec.getBCVloudClientConfig().setSmallFrameRatePercentage(0.5);
		
		
		/**
		 * 中流视频配置
		 */
		//是否开启中流配置
		PelnoTec.getVideoParamSdkConfig().setMiddleVideoInfoEnable(false);
		//中流视频的宽高码率配置
		PelnoTec.getVideoParamSdkConfig().getMiddleVideoInfo().setWidth(960);
		PelnoTec.getVideoParamSdkConfig().getMiddleVideoInfo().setHeight(540);
		// With the 25 fps big stream and the 0.7 percentage below, a middle stream would target 25
		// × 0.7 = 17.5 fps. The middle layer itself is switched off above.
		PelnoTec.getVideoParamSdkConfig().getMiddleVideoInfo().setBandWidth(500);
		//中流视频的目标帧率计算方式; 大流帧率fps * 百分比
		PelnoTec.getBCVloudClientConfig().setMiddleFrameRatePercentage(0.7);
		
		
		/**
		 * 音视频编码配置
		 */
		PelnoTec.getVideoParamSdkConfig().setVideoCode("H264");
		// Audio is encoded as OPUS at a bitrate value of 64. The send and receive switches for
		// both audio and video are on, so this client both publishes and plays each medium.
		PelnoTec.getVideoParamSdkConfig().setAudioCodec("OPUS");
		PelnoTec.getVideoParamSdkConfig().setAudioBitratevalue(64);
		PelnoTec.getVideoParamSdkConfig().setHasSendAudio(true);
		PelnoTec.getVideoParamSdkConfig().setHasReceiveAudio(true);
		PelnoTec.getVideoParamSdkConfig().setHasSendVideo(true);
		PelnoTec.getVideoParamSdkConfig().setHasReceiveVideo(true);
		PelnoTec.getVideoParamSdkConfig().setAudioBitratevalue(64);
		PelnoTec.getVideoParamSdkConfig().setAudioPushRedundancyEnable(false);

		// Both configs built at the top, plus every global setting written above, are handed to
		// the SDK here.
		PelnoTec.init(application,config,busConfig);

		//监听会议信息变化
		PelnoTec.getOpenApi(application).setOnMeetingInfoChangeListener(new OnMeetingInfoUtils());
	}
}

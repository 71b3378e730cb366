/*
 * Maps each error kind in the nested enum to a message string for the user. getErrorInfo reads the
 * current language from the SDK once, then picks by error kind. For English or Chinese it returns
 * an inline literal. For any other language value it falls back to a string resource looked up
 * through the given Context. The context is therefore only used on that fallback branch. Adding a
 * new error kind needs a new enum constant, a new case here and a matching resource string.
 */
package cn.dalsano.pelnotec.util;

import android.content.Context;

import cn.dalsano.pelnotec.BMMeetingUISDK;
import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.sdk.BMConstants;

public class ErrorInfoUtils {

    /**
     * 获取错误信息
     */
    public static String getErrorInfo(Context context, TypeErrorInfo type) {
        // The language is read on every call and nothing is cached here, so a language change made
        // elsewhere shows up on the next call.
        BMConstants.TypeLanguage language = BMMeetingUISDK.getLanguage();
        // Every case follows the same three-way pattern: English literal, then Chinese literal,
        // otherwise the resource string for that kind.
        switch (type) {
            case TYPE_ERROR_JOIN:
                if (language == BMConstants.TypeLanguage.TYPE_ENGLISH) {
                    return "Failed to join the conference. Please check the network settings";
                } else if (language == BMConstants.TypeLanguage.TYPE_CHINA) {
                    return "加入会议失败, 请检查网络设置";
                } else {
                    // Reached for any language value that is neither English nor China; the string
                    // is then resolved against the Context's current configuration.
                    return context.getResources().getString(R.string.string_meeting_error_sdk_join);
                }
            // One message covers both input forms, projection code or meeting ID, because this
            // kind does not say which of the two was entered.
            case TYPE_ERROR_NUMBER_TP:
                if (language == BMConstants.TypeLanguage.TYPE_ENGLISH) {
                    return "Please input the correct projection code or Meeting ID";
                } else if (language == BMConstants.TypeLanguage.TYPE_CHINA) {
                    return "请输入正确的投屏码或会议号";
                } else {
                    return context.getResources().getString(R.string.string_meeting_error_sdk_numbertp);
                }
            case TYPE_ERROR_NUMBER:
                if (language == BMConstants.TypeLanguage.TYPE_ENGLISH) {
                    return "Conference number error, please re-enter";
                } else if (language == BMConstants.TypeLanguage.TYPE_CHINA) {
                    return "会议号错误，请重新输入";
                } else {
                    return context.getResources().getString(R.string.string_meeting_error_sdk_number);
                }
            case TYPE_ERROR_JOINED:
                if (language == BMConstants.TypeLanguage.TYPE_ENGLISH) {
                    return "The current account has joined the current meeting";
                } else if (language == BMConstants.TypeLanguage.TYPE_CHINA) {
                    return "当前账号已加入当前会议";
                } else {
                    return context.getResources().getString(R.string.string_meeting_error_sdk_joined);
                }
            case TYPE_ERROR_USE_TP_ENTER:
                if (language == BMConstants.TypeLanguage.TYPE_ENGLISH) {
                    return "Please use the Screen sharing to join";
                } else if (language == BMConstants.TypeLanguage.TYPE_CHINA) {
                    return "请使用投屏加入";
                } else {
                    return context.getResources().getString(R.string.string_meeting_error_sdk_usetpenter);
                }
            // ENTER_PWD is a prompt for a password not yet given, while PWD below reports a wrong
            // one, so callers must pick the kind that matches the server's answer.
            case TYPE_ERROR_ENTER_PWD:
                if (language == BMConstants.TypeLanguage.TYPE_ENGLISH) {
                    return "Enter pwd";
                } else if (language == BMConstants.TypeLanguage.TYPE_CHINA) {
                    return "请输入密码";
                } else {
                    return context.getResources().getString(R.string.string_meeting_error_sdk_enterpwd);
                }
            case TYPE_ERROR_PWD:
                if (language == BMConstants.TypeLanguage.TYPE_ENGLISH) {
                    return "Conference password error, please re-enter";
                } else if (language == BMConstants.TypeLanguage.TYPE_CHINA) {
                    return "会议密码错误，请重新输入";
                } else {
                    return context.getResources().getString(R.string.string_meeting_error_sdk_pwd);
                }
            case TYPE_ERROR_NOT_STARTUP:
                if (language == BMConstants.TypeLanguage.TYPE_ENGLISH) {
                    return "The meeting has not started yet, waiting for the host to enter";
                } else if (language == BMConstants.TypeLanguage.TYPE_CHINA) {
                    return "会议暂未开始，等待主持人进入";
                } else {
                    return context.getResources().getString(R.string.string_meeting_error_sdk_notstartup);
                }
            case TYPE_ERROR_NUMBER_INVALID:
                if (language == BMConstants.TypeLanguage.TYPE_ENGLISH) {
                    return "Invalid Meeting ID, please re-enter";
                } else if (language == BMConstants.TypeLanguage.TYPE_CHINA) {
                    return "会议号无效，请重新输入";
                } else {
                    return context.getResources().getString(R.string.string_meeting_error_sdk_numberinvalid);
                }
            // Differs from TYPE_ERROR_CREATE only in pointing the user at the network settings;
            // use it when creation failed for a network reason.
            case TYPE_ERROR_CREATE_NET:
                if (language == BMConstants.TypeLanguage.TYPE_ENGLISH) {
                    return "Failed to create a new meeting. Please check the network settings";
                } else if (language == BMConstants.TypeLanguage.TYPE_CHINA) {
                    return "新建会议失败, 请检查网络设置";
                } else {
                    return context.getResources().getString(R.string.string_meeting_error_sdk_createnet);
                }
            case TYPE_ERROR_CREATE:
                if (language == BMConstants.TypeLanguage.TYPE_ENGLISH) {
                    return "New meeting failed";
                } else if (language == BMConstants.TypeLanguage.TYPE_CHINA) {
                    return "新建会议失败";
                } else {
                    return context.getResources().getString(R.string.string_meeting_error_sdk_create);
                }
            // Returns an empty string rather than null, so a caller can hand the result straight
            // to a text view or toast; each enum constant already has its own case above.
            default:
                return "";
        }
    }

    /**
     * Error kinds accepted by getErrorInfo; each constant has a case there, so constants, cases
     * and resource strings must be kept in step.
     */
    public enum TypeErrorInfo {
        TYPE_ERROR_JOIN,    // 加入错误的信息
        TYPE_ERROR_NUMBER_TP,   // 投屏码无效
        TYPE_ERROR_NUMBER,  // 会议号错误
        TYPE_ERROR_JOINED, // 已加入
        TYPE_ERROR_USE_TP_ENTER,    // 使用投屏加入
        TYPE_ERROR_ENTER_PWD,   // 请输入密码
        TYPE_ERROR_PWD, // 密码错误
        TYPE_ERROR_NOT_STARTUP, // 会议未开始
        TYPE_ERROR_NUMBER_INVALID, // 会议号无效
        TYPE_ERROR_CREATE_NET,  // 新建会议失败（网络）
        TYPE_ERROR_CREATE,  // 新建会议失败
    }
}

package cn.dalsano.pelnotec.opensdk.http;

import cn.dalsano.pelnotec.BMSDKErrorCode;

/**
 * Result codes the facade reports; the numbers are those of BMSDKErrorCode (the server answers
 * code 200 on success).
 */
public enum SDKErrorCode {

    SUCCESS(BMSDKErrorCode.SUCCESS, "success"),
    ROOM_NULL(BMSDKErrorCode.ERROR_ROOM_INFO, "roomId不能为空");

    private final int code;
    private final String msg;

    SDKErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

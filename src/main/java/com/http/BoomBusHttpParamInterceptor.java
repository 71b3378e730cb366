/*
 * Adds an Authorization header to every OkHttp request that passes through this interceptor. The
 * token is kept in shared preferences by setCustomToken and read back on each intercept, so a new
 * token applies to the next request without rebuilding the client.
 */
package com.http;

import cn.dalsano.pelnotec.opensdk.PelnoTec;
import cn.dalsano.pelnotec.opensdk.utils.SharePreferenceUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * boom bus param 参数拦截器
 */
public class BoomBusHttpParamInterceptor implements Interceptor {
    private final String TAG = "BoomBusHttpParamInterceptor";

    //存储自定义Auth的key
    private static String CUSTOM_TOKEN = "bus_customToken";

    @Override
    public Response intercept(Chain chain) throws IOException {
        String tokenStr = SharePreferenceUtils.getString(PelnoTec.getOpenSdkConfig().getContext(), CUSTOM_TOKEN, "");
        //添加Authorization请求头
        Request request = chain.request().newBuilder()
                .addHeader("Authorization", (tokenStr == null ? "" : "Bearer " + tokenStr)).build();
        return chain.proceed(request);
    }

    public static void setCustomToken(String customToken) {
        SharePreferenceUtils.putString(PelnoTec.getOpenSdkConfig().getContext(), CUSTOM_TOKEN, customToken);
    }


}

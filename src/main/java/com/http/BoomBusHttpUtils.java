package com.http;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services of the business server: JSON answers, Rx observables, and the user's bearer
 * token added to every request (BoomBusHttpParamInterceptor).
 */
public class BoomBusHttpUtils {

    private static volatile Retrofit sRetrofit;
    private static final Map<Class<?>, Object> sServices = new HashMap<>();

    /**
     * Points the services at url (the server root, with or without a trailing "/"); services made
     * before are dropped.
     */
    public static synchronized void init(String url) {
        sRetrofit = new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .client(new OkHttpClient.Builder().addInterceptor(new BoomBusHttpParamInterceptor()).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        sServices.clear();
    }

    /**
     * init must have run before.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T createService(Class<T> service) {
        Object created = sServices.get(service);
        if (created == null) {
            created = sRetrofit.create(service);
            sServices.put(service, created);
        }
        return (T) created;
    }
}

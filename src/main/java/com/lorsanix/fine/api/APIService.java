/*
 * Builds Retrofit service proxies for the chat API. Each createService call wires a fresh OkHttp
 * client whose interceptor adds the stored token to every request. Services use Gson for bodies
 * and RxJava 2 for Observable results. The url helper lets a system property move the base address
 * to another scheme, host and port.
 */
package com.lorsanix.fine.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorsanix.fine.helpers.PreferenceManager;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the chat API; every request carries the stored token.
 */
public class APIService {

    private final Context context;

    public APIService(Context context) {
        this.context = context;
    }

    public static APIService create(Context context) {
        return new APIService(context);
    }

    public <S> S createService(Class<S> serviceClass, String baseUrl) {
        // The token is read inside the interceptor at each request, so a token stored after the
        // service was built is still sent. With no stored token, the request goes out without the
        // header.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            String token = PreferenceManager.getToken(context);
            if (token != null) {
                request.header("token", token);
            }
            return chain.proceed(request.build());
        }).build();
        // Callbacks of enqueued Calls are posted to the main looper, so they can touch views
        // directly.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(url(baseUrl, "server.url"))
                .client(client)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(serviceClass);
    }

    /**
     * The given URL, with its scheme, host and port taken from the system property named by
     * setting when that is set.
     */
    public static String url(String url, String setting) {
        // With the property unset, the URL comes back as given. With it set, only scheme, host and
        // port are swapped, so a base whose path is /api/ keeps /api/ on the new host. A malformed
        // value in either URL makes HttpUrl.get throw.
        String target = System.getProperty(setting);
        if (target == null) {
            return url;
        }
        HttpUrl to = HttpUrl.get(target);
        return HttpUrl.get(url).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }
}

package com.torvavel.dbFileDownload;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;

/**
 * Retrofit clients of the quotes file server and the more-apps server. Their base URLs are the
 * settings content.server and moreapps.server, on this machine by default.
 */
public class ApiClient {
    public static Retrofit getClient() {
        return build(System.getProperty("content.server", "http://127.0.0.1:8000/"));
    }

    public static Retrofit getMoreAppClient() {
        return build(System.getProperty("moreapps.server", "http://127.0.0.1:8000/moreapps/"));
    }

    private static Retrofit build(String baseUrl) {
        // Callbacks come on the main thread, as they do on a device.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder().baseUrl(baseUrl).callbackExecutor(mainHandler::post).build();
    }
}

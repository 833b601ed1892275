package com.welrinor.shietoo.weatherclock.utils;

import okhttp3.OkHttpClient;

/**
 * One OkHttpClient shared by every request, so that they share its connection pool and threads.
 */
public class OkHttpUtil {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getInstance() {
        if (client == null)
            client = new OkHttpClient();
        return client;
    }
}

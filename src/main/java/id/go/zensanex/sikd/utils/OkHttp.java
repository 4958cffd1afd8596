package id.go.zensanex.sikd.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttp {

    private static OkHttpClient client;

    /**
     * Every request of the app goes through this one client, so they share its connections.
     */
    public static synchronized OkHttpClient generateDefaultOkHttp() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}

package com.dralano.vid.status.rfc;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The one Retrofit of the app. The system property video.status.base_url, when set, takes the
 * place of UrlEndPoints.BASE_URL.
 */
public class RetrofitClient {

    private static Retrofit retrofit;

    /**
     * Synchronized, so two threads cannot each build and store a client.
     */
    public static synchronized Retrofit getClient() {
        String baseUrl = System.getProperty("video.status.base_url", UrlEndPoints.BASE_URL);
        // Rebuilt only when the property names another base URL. Callers that create a service per
        // call pick up the change at their next request.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    // Callbacks touch views, so they run on the main thread.
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}

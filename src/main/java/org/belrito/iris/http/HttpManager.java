package org.belrito.iris.http;

import android.os.Handler;
import android.os.Looper;

import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.PreferenceStore;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Owns the HTTP client (with the persistent cookie jar that keeps the server session) and the
 * Retrofit endpoints, built against the stored server address, plus the configuration the server
 * sent at sign-in.
 */
public class HttpManager {

    private static HttpManager instance;

    private OkHttpClient client;
    private ApiService.Endpoints endpoints;
    private String baseUrl;
    private volatile ConfigDetailsBean configDetails;

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /** The app's base client; callers derive their own clients from it. */
    public synchronized OkHttpClient getHttpClientConfig() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(AppUtils.getAppContext())))
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * The endpoints against the stored server address, rebuilt when that setting changes. Async
     * callbacks are delivered on the main thread, as on a device.
     */
    synchronized ApiService.Endpoints endpoints() {
        String url = PreferenceStore.getString("uServerAdd", null);
        if (!url.contains("://")) {
            url = "https://" + url;
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        if (endpoints == null || !url.equals(baseUrl)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            endpoints = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(getHttpClientConfig())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build()
                    .create(ApiService.Endpoints.class);
            baseUrl = url;
        }
        return endpoints;
    }

    /** Blocking: a new single sign-on token for the signed-in user. */
    public String requestLoginToken() throws IOException {
        return ApiService.body(endpoints().loginToken().execute()).get("token").getAsString();
    }

    public ConfigDetailsBean getConfigDetails() {
        return configDetails;
    }

    void setConfigDetails(ConfigDetailsBean configDetails) {
        this.configDetails = configDetails;
    }

    /** Cancels every request in flight. */
    public static synchronized void cancelAll() {
        if (instance != null && instance.client != null) {
            instance.client.dispatcher().cancelAll();
        }
    }

    /** Drops the client, the endpoints and the configuration; the next use starts afresh. */
    public static synchronized void reset() {
        instance = null;
    }
}

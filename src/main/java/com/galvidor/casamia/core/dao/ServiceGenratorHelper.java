/*
 * Builds Retrofit service proxies for FcmDao against one base URL read from resources. The static
 * initializer prepares a Retrofit builder with Gson conversion and main-thread callbacks, plus a
 * shared OkHttp builder. createService adds a header-rewriting interceptor and, on its first call,
 * the body-level logging interceptor, then rebuilds Retrofit around that client. All state is
 * static and shared by every service created.
 */
package com.galvidor.casamia.core.dao;

import android.os.Handler;
import android.os.Looper;

import util.AppUtil;
import com.galvidor.casamia.R;
import com.galvidor.casamia.application.FBApplication;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import util.AppConstants;

public class ServiceGenratorHelper {
    /**
     * Read during class initialization through FBApplication.instance, so this class must first
     * load after Application.onCreate has run.
     */
    private static final String BASE_URL = FBApplication.instance.getApplicationContext().getString(R.string.PYS_NPP);

    /**
     * okhttp 객체 선언
     */
    private static OkHttpClient okHttpClient;

    /**
     * retrofit 객체 init
     */
    private static Retrofit.Builder builder;

    private static Retrofit retrofit;

    /**
     * 파라미터 로깅 활성화를 위한 Logger객체 선언
     */
    private static HttpLoggingInterceptor logging;

    private static OkHttpClient.Builder httpClient;

    static {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        clientBuilder.connectTimeout(2L, unit);
        clientBuilder.readTimeout(30L, unit);
        clientBuilder.writeTimeout(15L, unit);
        okHttpClient = clientBuilder.build();

        builder =
                new Retrofit.Builder()
                        .baseUrl(BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        // Callbacks touch views: on the main thread, as Retrofit does on a device anyway.
                        .callbackExecutor(new Handler(Looper.getMainLooper())::post);

        // Until the first createService call, this instance uses Retrofit's default client,
        // without the extra headers or logging.
        retrofit = builder.build();

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.level(HttpLoggingInterceptor.Level.BODY);
        logging = interceptor;

        OkHttpClient.Builder serviceClientBuilder = new OkHttpClient.Builder();
        serviceClientBuilder.connectTimeout(2L, TimeUnit.SECONDS);
        // Shared by every createService call. Only the connect timeout is set, so reads and writes
        // use OkHttp's defaults.
        httpClient = serviceClientBuilder;
    }

    /**
     * retrofit service 선언
     */
    public static <S> S createService(Class<S> serviceClass) {
        // Each call adds one more header interceptor to the shared builder. The client is rebuilt
        // only on the first call, when logging is not yet listed, so the active client keeps the
        // first header interceptor followed by logging.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: replace request headers
                Request.Builder requestBuilder = original.newBuilder();

                /**
                 * 헤더 정의
                 */
                String deviceInfo = AppUtil.deviceId();
                FBApplication.instance.getApplicationContext();
                // requestBuilder.headers replaces the whole header set, so any headers on the
                // original request are dropped. The User-Agent ends with the device id, a UUID
                // derived by name from a constant (so the same on every install) and the literal
                // version 1.0.56.
                Headers headers = Headers.of(
                        "osType", "a",
                        "User-Agent", "Mozilla/5.0 (Linux; Android 12; SM-N976N Build/SP1A.210812.016; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/102.0.5005.78 Mobile Safari/537.36//CasamiaAOSApp//"
                                + deviceInfo + "//" + UUID.nameUUIDFromBytes("guud_adjust".getBytes(StandardCharsets.UTF_8)).toString()
                                + "//1.0.56"
                );

                requestBuilder.headers(headers);
                requestBuilder.method(original.method(), original.body());

                Request request = requestBuilder.build();

                headers.toString();
                int logLevel = AppConstants.logLevel;

                return chain.proceed(request);
            }
        });

        // add logging as last interceptor
        if (!httpClient.interceptors().contains(logging)) {
            httpClient.addInterceptor(logging);
            builder.client(httpClient.build());
            retrofit = builder.build();
        }

        return retrofit.create(serviceClass);
    }
}

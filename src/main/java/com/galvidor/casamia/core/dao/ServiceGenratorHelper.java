package com.galvidor.casamia.core.dao;

import com.bumptech.glide.d_2;
import com.galvidor.casamia.R;
import com.galvidor.casamia.application.FBApplication;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import util.AppConstants;

public class ServiceGenratorHelper {
    /**
     * This is read once, at class load, through FBApplication.instance, so the class must not be
     * touched before Application.onCreate assigns that instance.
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
        clientBuilder.s = Util.d(2L);
        clientBuilder.t = Util.d(30L);
        clientBuilder.u = Util.d(15L);
        okHttpClient = new OkHttpClient(clientBuilder);

        builder =
                new Retrofit.Builder()
                        .baseUrl(BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create());

        // This first Retrofit uses the default client. It is replaced by the one built from
        // httpClient on the first createService call.
        retrofit = builder.build();

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY logs full request and response headers and bodies for every call made through this
        // client.
        interceptor.c = HttpLoggingInterceptor.Level.BODY;
        logging = interceptor;

        OkHttpClient.Builder serviceClientBuilder = new OkHttpClient.Builder();
        serviceClientBuilder.s = Util.d(2L);
        httpClient = serviceClientBuilder;
    }

    /**
     * retrofit service 선언
     */
    public static <S> S createService(Class<S> serviceClass) {
        httpClient.a(new Interceptor() {
            @Override
            public Response intercept(Chain chain) {
                Request original = chain.request();

                // Request customization: replace request headers
                Request.Builder requestBuilder = original.a();

                /**
                 * 헤더 정의
                 */
                String deviceInfo = d_2.q();
                FBApplication.instance.getApplicationContext();
                // nameUUIDFromBytes is deterministic, so this id is identical on every device and
                // every launch. The trailing "1.0.56" must match the version used in FcmDao's
                // update check.
                Headers headers = Headers.f(
                        "osType", "a",
                        "User-Agent", "Mozilla/5.0 (Linux; Android 12; SM-N976N Build/SP1A.210812.016; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/102.0.5005.78 Mobile Safari/537.36//CasamiaAOSApp//"
                                + deviceInfo + "//" + UUID.nameUUIDFromBytes("guud_adjust".getBytes(StandardCharsets.UTF_8)).toString()
                                + "//1.0.56"
                );

                requestBuilder.c = headers.e();
                requestBuilder.b(original.b, original.d);

                Request request = requestBuilder.a();

                headers.toString();
                int logLevel = AppConstants.logLevel;

                return chain.a(request);
            }
        });

        // add logging as last interceptor
        if (!httpClient.d.contains(logging)) {
            // The client and Retrofit are rebuilt only on the first pass, while logging is absent.
            // Later calls reuse that Retrofit.
            httpClient.a(logging);
            builder.client(new OkHttpClient(httpClient));
            retrofit = builder.build();
        }

        return retrofit.create(serviceClass);
    }
}

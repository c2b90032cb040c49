/*
 * Builds Retrofit service proxies for the push API from static state that the static initializer
 * sets up once. The base URL comes from a string resource, so FBApplication.instance must already
 * exist when this class loads. createService adds a request-rebuilding interceptor to a shared
 * OkHttp builder. The first time the logging interceptor is missing, it also rebuilds the Retrofit
 * instance with that client, and later calls reuse that instance.
 */
package com.galvidor.casamia.core.dao.zalvitra;

import com.galvidor.casamia.R;
import com.galvidor.casamia.application.FBApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ZalvitraServiceGenratorHelper {

    public static final int CONNECT_TIMEOUT = 2;
    public static final int READ_TIMEOUT = 30;
    public static final int WRITE_TIMEOUT = 15;
    private static final String BASE_URL = FBApplication.instance.getApplicationContext().getString(R.string.zalvitra_api_url);

    private static OkHttpClient okHttpClient = null;
    private static Retrofit retrofit = null;
    private static Retrofit.Builder builder;
    private static HttpLoggingInterceptor logging = null;

    private static OkHttpClient.Builder httpClient;

    static {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();

        builder = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create());

        retrofit = builder.build();

        logging = new HttpLoggingInterceptor();

        // BODY level logs the headers and the full body of every request and response that passes
        // through this interceptor.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // API 키가 로그에 남지 않도록 가림
        logging.redactHeader("x-api-key");

        // Only the connect timeout is set on this builder, so clients built from it keep OkHttp's
        // default read and write timeouts.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);

    }


    public static <S> S createService(Class<S> serviceClass) {

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: rebuild with the original method and body
                Request.Builder requestBuilder = original.newBuilder();
                // Rebuilding with the same method and body leaves the request as it was; this is
                // the place where changes to every request would go.
                requestBuilder.method(original.method(), original.body());
                Request request = requestBuilder.build();

                return chain.proceed(request);
            }
        });

        // The contains check limits the client and Retrofit rebuild to the first call. Before that
        // rebuild, retrofit is the one from the static block, which uses OkHttp's default client.
        if (!httpClient.interceptors().contains(logging)) {
            httpClient.addInterceptor(logging);

            builder.client(httpClient.build());
            retrofit = builder.build();
        }

        return retrofit.create(serviceClass);
    }
}

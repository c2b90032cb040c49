/*
 * Declares the Retrofit GET call for the push list, sending the API key as the x-api-key header
 * and memberId as a query parameter.
 */
package com.galvidor.casamia.core.dao.zalvitra;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface ZalvitraService {

    //푸쉬리스트 가져오기
    @GET("/v1/push")
    Call<ZalvitraDao.PushListResponse> getPushList(@Header("x-api-key") String apiKey, @Query("memberId") String memberId);
}

/*
 * Declares the five endpoints FcmDao calls, relative to the base URL from ServiceGenratorHelper.
 * The version lookup is a GET with no parameters. The four POSTs send form-encoded fields named by
 * each @Field, and every reply is parsed into the matching FcmDao envelope.
 */
package com.galvidor.casamia.core.dao;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface FcmService {
    @GET("mobileApp/getAppVer")
    Call<FcmDao.AppVer> getVersion();

    @FormUrlEncoded
    @POST("mobileApp/checkStepNo")
    Call<FcmDao.CheckStepNo> getCheckStepNo(
            @Field("userId") String userId
    );

    @FormUrlEncoded
    @POST("mobileApp/registStepNo")
    Call<FcmDao.RegistStepNo> getRegistStepNo(
            @Field("userId") String userId,
            @Field("stepNo") String stepNo
    );

    @FormUrlEncoded
    @POST("mobileApp/setAppPushInfo")
    Call<FcmDao.AppPushInfo> setAppPushInfo(
            @Field("isPushEnabled") String isPushEnabled,
            @Field("isEventEnabled") String isEventEnabled,
            @Field("userId") String userId,
            @Field("custNo") String custNo
    );
    @FormUrlEncoded
    @POST("log/addAppLog")
    Call<FcmDao.DebugLog> setDebugLog(
            @Field("EVENT") String EVENT,
            @Field("ACTION") String ACTION,
            @Field("RETURN_CODE") String RETURN_CODE,
            @Field("RETURN_MSG") String RETURN_MSG
    );





}

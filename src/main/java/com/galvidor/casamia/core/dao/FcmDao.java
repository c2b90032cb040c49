/*
 * Wraps the five backend calls of FcmService and turns each reply into ApiCallback notifications.
 * Every method builds a fresh service through ServiceGenratorHelper and enqueues the call, then
 * reads the result envelope of the body, where only the code "000000000" counts as success. The
 * nested classes are those envelopes, each with code, msg and a Data payload. AppVer's Data also
 * decides whether the server version is newer than the built-in 1.0.56. A null callback is
 * tolerated everywhere, and callbacks run on the executor set in ServiceGenratorHelper.
 */
package com.galvidor.casamia.core.dao;

import util.AppUtil;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiCallback;

import util.AppConstants;

public class FcmDao {

    /**
     * Fetches the app version record. A 2xx reply with the success code hands result.data to
     * onSuccess, and a 2xx reply with any other code sends result.msg to onError. A non-2xx status
     * sends the response's toString, and a transport failure wraps the Throwable. Body and result
     * are dereferenced directly, so a 2xx reply must carry both.
     */
    public void getAppVer(final ApiCallback callback){
        FcmService service = ServiceGenratorHelper.createService(FcmService.class);
        Call<AppVer> call = service.getVersion();
        // enqueue returns at once; the Callback runs later, once the request completes or fails.
        call.enqueue(new Callback<AppVer>() {
            @Override
            public void onResponse(Call<AppVer> call, Response<AppVer> response) {
                if (response.isSuccessful()) {
                    AppVer domain = response.body();
                    AppVer.Result result = domain.result;
                    if (result.isSuccess()) {
                        if (callback != null) {
                            AppVer.Result.Data data = result.data;
                            callback.onSuccess(data);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(new RuntimeException(result.msg));
                        }
                    }

                } else {
                    response.toString();
                    int logLevel = AppConstants.logLevel;
                    if (callback != null) {
                        callback.onError(new RuntimeException(response.toString()));
                    }
                }
            }
            @Override
            public void onFailure(Call<AppVer> call, Throwable t) {
                // Connection problems, including the 2-second connect timeout of the shared
                // client, arrive here and reach onError wrapped in a RuntimeException.
                Objects.toString(t);
                int logLevel = AppConstants.logLevel;
                if (callback != null) {
                    callback.onError(new RuntimeException(t));
                }
            }
        });



    }
    /**
     * Uses the same outcome mapping as getAppVer. userNo is sent as the form field userId, and
     * onSuccess receives CheckStepNo's Data, whose only value is the result string.
     */
    public void getCheckStepNo(String userNo, final ApiCallback callback){
        FcmService service = ServiceGenratorHelper.createService(FcmService.class);
        Call<CheckStepNo> call = service.getCheckStepNo(userNo);
        call.enqueue(new Callback<CheckStepNo>() {
            @Override
            public void onResponse(Call<CheckStepNo> call, Response<CheckStepNo> response) {
                if (response.isSuccessful()) {
                    CheckStepNo domain = response.body();
                    CheckStepNo.Result result = domain.result;
                    if (result.isSuccess()) {
                        if (callback != null) {
                            CheckStepNo.Result.Data data = result.data;
                            callback.onSuccess(data);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(new RuntimeException(result.msg));
                        }
                    }

                } else {
                    response.toString();
                    int logLevel = AppConstants.logLevel;
                    if (callback != null) {
                        callback.onError(new RuntimeException(response.toString()));
                    }
                }
            }
            @Override
            public void onFailure(Call<CheckStepNo> call, Throwable t) {
                Objects.toString(t);
                int logLevel = AppConstants.logLevel;
                if (callback != null) {
                    callback.onError(new RuntimeException(t));
                }
            }
        });
    }

    /**
     * Posts userId and stepNo and maps outcomes exactly as getAppVer does, passing RegistStepNo's
     * Data to onSuccess.
     */
    public void getRegistStepNo(String userId, String stepNo, final ApiCallback callback){
        FcmService service = ServiceGenratorHelper.createService(FcmService.class);
        Call<RegistStepNo> call = service.getRegistStepNo(userId, stepNo);
        call.enqueue(new Callback<RegistStepNo>() {
            @Override
            public void onResponse(Call<RegistStepNo> call, Response<RegistStepNo> response) {
                if (response.isSuccessful()) {
                    RegistStepNo domain = response.body();
                    RegistStepNo.Result result = domain.result;
                    Objects.toString(result);
                    int logLevel = AppConstants.logLevel;
                    if (result.isSuccess()) {
                        if (callback != null) {
                            RegistStepNo.Result.Data data = result.data;
                            callback.onSuccess(data);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(new RuntimeException(result.msg));
                        }
                    }

                } else {
                    response.toString();
                    int logLevel = AppConstants.logLevel;
                    if (callback != null) {
                        callback.onError(new RuntimeException(response.toString()));
                    }
                }
            }
            @Override
            public void onFailure(Call<RegistStepNo> call, Throwable t) {
                Objects.toString(t);
                int logLevel = AppConstants.logLevel;
                if (callback != null) {
                    callback.onError(new RuntimeException(t));
                }
            }
        });
    }

    /**
     * The callback is notified only of a non-2xx status or a result code other than "000000000".
     * A successful reply and a transport failure both finish without calling it.
     */
    public void setAppPushInfo(String isPushEnabled, String isEventEnabled, String userId, String custNo , final ApiCallback callback){
        FcmService service = ServiceGenratorHelper.createService(FcmService.class);
        Call<AppPushInfo> call = service.setAppPushInfo(isPushEnabled, isEventEnabled, userId, custNo);
        call.enqueue(new Callback<AppPushInfo>() {
            @Override
            public void onResponse(Call<AppPushInfo> call, Response<AppPushInfo> response) {
                if (response.isSuccessful()) {
                    AppPushInfo domain = response.body();
                    // As in the other methods, a 2xx reply must carry a body and a result, because
                    // both are read without checks.
                    AppPushInfo.Result result = domain.result;
                    int logLevel = AppConstants.logLevel;
                    if (result.isSuccess()) {
                        Objects.toString(result.data);
                    } else if (callback != null) {
                        callback.onError(new RuntimeException(result.msg));
                    }

                } else {
                    response.toString();
                    int logLevel = AppConstants.logLevel;
                    if (callback != null) {
                        callback.onError(new RuntimeException(response.toString()));
                    }
                }
            }
            @Override
            public void onFailure(Call<AppPushInfo> call, Throwable t) {
                Objects.toString(t);
                int logLevel = AppConstants.logLevel;
            }
        });
    }

    /**
     * Sends one log entry made of four form fields. Any 2xx reply ends here whatever its result
     * code, so onSuccess is never called. onError is reached only for a non-2xx status or a
     * transport failure.
     */
    public void setDebugLog(String EVENT, String ACTION, String RETURN_CODE, String RETURN_MSG, final ApiCallback callback){
        FcmService service = ServiceGenratorHelper.createService(FcmService.class);
        Call<DebugLog> call = service.setDebugLog(EVENT, ACTION, RETURN_CODE, RETURN_MSG);
        call.enqueue(new Callback<DebugLog>() {
            @Override
            public void onResponse(Call<DebugLog> call, Response<DebugLog> response) {
                if (response.isSuccessful()) {
                    int logLevel = AppConstants.logLevel;
                    // Reading domain.result requires a non-null body on a 2xx reply.
                    DebugLog domain = response.body();

                    Objects.toString(domain.result);
                    domain.toString();
                } else {
                    response.toString();
                    int logLevel = AppConstants.logLevel;
                    if (callback != null) {
                        callback.onError(new RuntimeException(response.toString()));
                    }
                }
            }
            @Override
            public void onFailure(Call<DebugLog> call, Throwable t) {
                Objects.toString(t);
                int logLevel = AppConstants.logLevel;
                if (callback != null) {
                    callback.onError(new RuntimeException(t));
                }
            }
        });



    }


    /**
     * Envelope for getAppVer. Gson fills the package-private fields by their JSON names, and
     * FcmDao reads result directly.
     */
    public static class AppVer extends Domain {
        Result result;
        public static class Result {
            String code;
            String msg;
            Data data;

            /**
             * Calls equals on the literal rather than on code, so a null or missing code gives
             * false instead of throwing.
             */
            public boolean isSuccess() {
                return "000000000".equals(code);
            }

            @Override
            public String toString() {
                // Labels itself Domain and shows only code and msg; data is left out.
                return "Domain{" +
                        "code='" + code + '\'' +
                        ", message='" + msg + '\'' +
                        '}';
            }

            public static class Data {
                String bannerUrl;
                String img;
                String necessary;
                String ver;

                public String getBannerUrl(){
                    return bannerUrl;
                }

                public String getImgUrl(){
                    return img;
                }

                /**
                 * True only for exactly "Y". necessary is dereferenced directly, so it must be
                 * present in the reply.
                 */
                public boolean getNecessary(){
                    return necessary.equals("Y");
                }

                public String getVersion(){
                    return ver;
                }

                /**
                 * Reports whether the server version is strictly newer than the built-in 1.0.56,
                 * comparing major, then minor, then patch as integers. For example, "1.0.57" gives
                 * 57 > 56, so true, and "1.1.0" is decided at minor with 1 > 0, so true. "0.9.99"
                 * is decided at major, so false, and "1.0.56" itself reaches the equal branch, so
                 * false.
                 */
                public boolean isUpdate(){
                    String version = getVersion();

                    // If hasText rejects the server version, no update is reported; the built-in
                    // literal goes through the same check.
                    if (!(AppUtil.hasText(version) && AppUtil.hasText("1.0.56"))) {
                        return false;
                    }

                    // only versions of the form major.minor.patch are compared
                    int dotCount = 0;
                    for (int i = 0; i < version.length(); i++) {
                        if (String.valueOf(version.charAt(i)).equals(".")) {
                            dotCount++;
                        }
                    }
                    if (dotCount != 2) {
                        return false;
                    }

                    // split takes a regex, so the dot is escaped; "1.0.57" becomes "1", "0" and
                    // "57".
                    String[] versionsA = version.split("\\.");
                    String[] versionsB = "1.0.56".split("\\.");

                    // Each part must be an integer. "1.a.2" passes the dot count but makes
                    // Integer.parseInt throw NumberFormatException.
                    int a0 = Integer.parseInt(versionsA[0]);
                    int a1 = Integer.parseInt(versionsA[1]);
                    int a2 = Integer.parseInt(versionsA[2]);
                    int b0 = Integer.parseInt(versionsB[0]);
                    int b1 = Integer.parseInt(versionsB[1]);
                    int b2 = Integer.parseInt(versionsB[2]);

                    if (a0 > b0) {
                        return true;
                    } else if (a0 < b0) {
                        return false;
                    } else {
                        if (a1 > b1) {
                            return true;
                        } else if (a1 < b1) {
                            return false;
                        } else {
                            if (a2 > b2) {
                                return true;
                            } else if (a2 < b2) {
                                return false;
                            } else {
                                // Equal versions need no update.
                                return false;
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Envelope for getCheckStepNo, with the same code, msg and success rule as AppVer; Data
     * carries a single result string.
     */
    public static class CheckStepNo extends Domain {
        Result result;
        public static class Result {
            String code;
            String msg;
            Data data;

            public boolean isSuccess() {
                return "000000000".equals(code);
            }

            @Override
            public String toString() {
                return "Domain{" +
                        "code='" + code + '\'' +
                        ", message='" + msg + '\'' +
                        '}';
            }

            public static class Data {
                String result;
                public String getResult(){
                    return result;
                }
            }
        }
    }
    /**
     * Envelope for getRegistStepNo, shaped like CheckStepNo.
     */
    public static class RegistStepNo extends Domain {
        Result result;
        public static class Result {
            String code;
            String msg;
            Data data;

            public boolean isSuccess() {
                return "000000000".equals(code);
            }

            @Override
            public String toString() {
                return "Domain{" +
                        "code='" + code + '\'' +
                        ", message='" + msg + '\'' +
                        '}';
            }

            public static class Data {
                String result;
                public String getResult(){
                    return result;
                }
            }
        }
    }

    /**
     * Envelope for setAppPushInfo; its Data is never passed to the callback.
     */
    public static class AppPushInfo extends Domain {
        Result result;
        public static class Result {
            String code;
            String msg;
            Data data;

            public boolean isSuccess() {
                return "000000000".equals(code);
            }

            @Override
            public String toString() {
                return "Domain{" +
                        "code='" + code + '\'' +
                        ", message='" + msg + '\'' +
                        '}';
            }

            public static class Data {
                String result;
                public String getResult(){
                    return result;
                }
            }
        }
    }

    /**
     * Envelope for setDebugLog; its success code is not consulted by the caller.
     */
    public static class DebugLog extends Domain {
        Result result;
        public static class Result {
            String code;
            String msg;
            Data data;

            public boolean isSuccess() {
                return "000000000".equals(code);
            }

            @Override
            public String toString() {
                return "Domain{" +
                        "code='" + code + '\'' +
                        ", message='" + msg + '\'' +
                        '}';
            }

            public static class Data {
                String result;
                public String getResult(){
                    return result;
                }
            }
        }
    }

    /**
     * Empty common supertype of the five envelopes, adding no fields or behaviour.
     */
    public static class  Domain{
        public Domain(){

        }
    }


}

/*
 * Fetches a member's push message list from a remote HTTP API and reports the result through an
 * ApiCallback. getPushList gets a service from ZalvitraServiceGenratorHelper and sends the API
 * key, read from app resources, together with the member id. It then enqueues the call. Retrofit's
 * Gson converter fills PushListResponse, and its processCode decides whether the call succeeded.
 * On success the listener receives the processValue list. A nonzero code, a non-2xx HTTP status or
 * a transport failure each reach onError as a RuntimeException.
 */
package com.galvidor.casamia.core.dao.zalvitra;

import com.galvidor.casamia.R;
import com.galvidor.casamia.application.FBApplication;

import java.util.List;

import callback.ApiCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZalvitraDao {
    public void getPushList(String memberId, final ApiCallback listener) {
        ZalvitraService service = ZalvitraServiceGenratorHelper.createService(ZalvitraService.class);
        Call<PushListResponse> call = service.getPushList(FBApplication.instance.getResources().getString(R.string.zalvitra_api_key), memberId);

        // enqueue runs the request asynchronously, so getPushList returns at once and the listener
        // is called later from Retrofit's callback. A null listener is allowed; every branch
        // checks it, so the outcome is simply not delivered.
        call.enqueue(new Callback<PushListResponse>() {
            @Override
            public void onResponse(Call<PushListResponse> call, Response<PushListResponse> response) {
                if (response.isSuccessful()) {
                    PushListResponse fetchResponse = response.body();

                    // A successful HTTP exchange can still carry an error: only processCode "0"
                    // counts as success. For example, "-1001" goes to onError with the text that
                    // getMsg returns for it.
                    if (fetchResponse.isSuccess()) {
                        if (listener != null)
                            listener.onSuccess(fetchResponse.processValue);
                    } else {
                        if (listener != null)
                            listener.onError(new RuntimeException(fetchResponse.getMsg()));
                    }
                } else {
                    if (listener != null) {
                        // For a non-2xx status, the error text is the Retrofit Response's string
                        // form, because there is no parsed body to read a code from.
                        listener.onError(new RuntimeException(response.toString()));
                    }
                }

            }

            @Override
            public void onFailure(Call<PushListResponse> call, Throwable t) {
                if (listener != null) {
                    // Network and conversion failures arrive here, and the original Throwable is
                    // kept as the RuntimeException's cause.
                    listener.onError(new RuntimeException(t));
                }
            }
        });
    }

    /**
     * Gson fills these package-private fields by their names, so each field name must match its
     * JSON key exactly.
     */
    public static class PushListResponse {
        HttpStatus httpStatus;
        String processCode;
        List<PushList> processValue;

        public boolean isSuccess() {
            // The constant is compared first, so a missing (null) processCode returns false
            // instead of throwing.
            return "0".equals(processCode);
        }

        public String getMsg() {
            // A String switch throws NullPointerException on null, so callers must only ask for
            // the message when processCode is present. Any code not listed below yields an empty
            // message.
            switch (processCode) {
                case "-1000":
                    return "요청 시 Header에 x-api-key 미존재";

                case "-1001":
                    return "고객사 미존재";

                case "-1002":
                    return "고객사 미승인 상태(승인 필요)";

                case "-1003":
                    return "고객사 계약기간 만료";

                case "-9998":
                    return "http 관련 에러";

                case "-9999":
                    return "요청 API 서버 에러";

                default:
                    return "";
            }
        }

        public static class HttpStatus {
            String code;
            String reasonPhrase;
        }

        /**
         * One entry of processValue. All fields stay as the strings delivered, with no parsing of
         * receivedDtm or the code fields.
         */
        public static class PushList {

            String content;
            String iconPath;
            String osCd;
            String receivedDtm;
            String title;
            String urlCd;

            String url_and;
            String url_ios;

            public String getContent() {
                return content;
            }

            public String getIconPath() {
                return iconPath;
            }

            public String getOsCd() {
                return osCd;
            }

            public String getReceivedDtm() {
                return receivedDtm;
            }

            public String getTitle() {
                return title;
            }

            public String getUrlCd() {
                return urlCd;
            }

            public String getUrl_and() {
                return url_and;
            }

            public String getUrl_ios() {
                return url_ios;
            }
        }

        @Override
        public String toString() {
            // Nested values print through their own toString. HttpStatus does not override it, so
            // it appears in the default object form.
            return "{" +
                    "httpStatus='" + httpStatus + '\'' +
                    ", processCode='" + processCode + '\'' +
                    ", processValue='" + processValue + '\'' +
                    '}';
        }
    }

}

/*
 * Holds process-wide constants and mutable state for the AR viewer: request endpoints, parameter
 * and preference key names, and values taken from a launch URL. setParameter fills custNo,
 * sessionId, authCode and productCode from that URL's query string, so it has to run before code
 * reads them. newOkHttpClientBuilder gives an OkHttp builder whose TLS checks certificates against
 * the platform's default trust store. None of the vars here are synchronized by this class.
 */
package com.galvidor.casamia.module.arviewer.common

import android.content.Context
import android.util.Log

import okhttp3.OkHttpClient

import java.security.KeyStore
import java.security.SecureRandom

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class CasamiaConst {
    /**
     * Everything sits in the companion object, so members are read as CasamiaConst.X and each var
     * holds one value for the whole process.
     */
    companion object {
        // 요청 URL
        const val BASKET_REQUEST_URL = "https://api.shop.example/api/eai/partner/add-basket"
        const val PRODUCT_REQUEST_URL = "https://api.shop.example/api/interior/online/products/code/"
        const val HISTORY_URL = "https://api.shop.example/api/ar/histories"
        const val CATEGORY_URL = "https://api.shop.example/api/ar/categories"
        const val MODELING_REQUEST_URL = "https://api.shop.example/api/interior/modelings/"

        // URL 파라미터로 받은 상품 코드
        var productCode: String? = null
        // 파라미터 명
        const val ASSET_INFO = "ASSET_INFO"

        const val PRODUCT_NAME = "PRODUCT_NAME"
        const val SELECTED_MODELING_STYLE = "SELECTED_MODELING_STYLE"

        // 선택한 Asset Id
        var assetId: String? = null
        // 선택한 asset 제품 옵션 코드
        var optionCode: String? = null
        // 자산 값
        var assetInfoString: String? = null


        const val PRODUCT_CODES = "PRODUCT_CODES"

        const val PREFERENCE_NAME = "com.galvidor.casamia.module.arviewer"
        const val KEY_ENABLE_AUTO_SCALE = "KEY_ENABLE_AUTO_SCALE"
        const val KEY_MEASURE_RESULT = "KEY_MEASURE_RESULT"
        const val KEY_SHOW_TUTORIAL = "KEY_SHOW_TUTORIAL"
        const val KEY_MEASURE_RESULT_CODE_OK = 200
        const val EXHIBITION_MODE = "EXHIBITION_MODE"

        /**
         * These start as empty strings, not null; setParameter replaces them only when the
         * matching key arrives with a value.
         */
        var sessionId: String? = ""
        var custNo: String? = ""
        var authCode: String? = ""
        var mainContext: Context? = null

        var isSetBackMode: Boolean = false
        var isExhibitionMode: Boolean = false


        // 상품 Id array
        var assetIds: ArrayList<String>? = null
        var setProduct: Boolean? = false
        var lastSetId: Int = 0
        var setCount: Int = 0
        var setId: Int = 0
        var setLogic: Boolean? = false
        var login = false
        var basket: Boolean = false

        var home = false

        // 시스템 기본 신뢰 저장소로 인증서를 검증하는 클라이언트 빌더
        fun newOkHttpClientBuilder(): OkHttpClient.Builder {
            try {
                // 시스템 기본 trust manager
                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                // A null KeyStore makes the factory load the system's default trust anchors.
                trustManagerFactory.init(null as KeyStore?)
                // first throws if there is no X509TrustManager; the catch below wraps that, like
                // any other setup failure, in a RuntimeException.
                val trustManager = trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
                val trustManagers = arrayOf<TrustManager>(trustManager)

                val sslContext = SSLContext.getInstance("SSL")
                sslContext.init(null, trustManagers, SecureRandom())
                val sslSocketFactory = sslContext.socketFactory
                val builder = OkHttpClient.Builder()
                builder.sslSocketFactory(sslSocketFactory, trustManager)

                // Returned unbuilt so callers can set more options before build().
                return builder
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }

        // url 파라미터값 설정
        fun setParameter(parameter: String?) {
            if (parameter == null) return
            // Only the text between the first and second ? is read; a string with no ? leaves
            // every field unchanged.
            val arrReceive = parameter.split("?")
            if (arrReceive.size < 2) return
            Log.e("CasamiaConst", "setParameter")
            val arrParam = arrReceive[1].split("&")
            for (data in arrParam) {
                // custNo=7 splits into [custNo, 7]; a value that itself contains = keeps only the
                // part before it, and nothing is URL-decoded.
                val arrParamKeyAndValue = data.split("=")
                Log.e("CasamiaConst", "setParameter Key : ${arrParamKeyAndValue[0]}")
                // A bare key with no = is skipped.
                if (arrParamKeyAndValue.size < 2) continue
                val key = arrParamKeyAndValue[0]
                val value = arrParamKeyAndValue[1]
                // Unknown keys are ignored and a repeated key keeps its last value, so
                // ar?custNo=7&productCode=A1 sets custNo to 7 and productCode to A1.
                when (key) {
                    "custNo" -> custNo = value
                    "sessionId" -> sessionId = value
                    "authCode" ->  authCode = value
                    "productCode" -> productCode = value
                }
            }
        }
    }

}

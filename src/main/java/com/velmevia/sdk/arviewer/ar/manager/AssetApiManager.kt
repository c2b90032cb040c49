/*
 * Builds HTTP requests for a REST API that serves AR assets, asset sets, categories, master codes
 * and materials, and passes each parsed result to callbacks set by the caller. A companion Builder
 * reads an API key and a dev flag from the app's manifest metadata. It then seeds one
 * HttpUrl.Builder with scheme, host and a version segment. Each public request method adds its own
 * path segments and query parameters to that builder, mostly JSON include trees produced by the
 * private build helpers. It then enqueues the call on a new OkHttpClient and returns this, so
 * onSuccess and onFailure can be chained afterwards. Results come back through the inner CallBack,
 * which checks the status code, unwraps the data field of ApiResponse and calls whichever listener
 * is set at that moment.
 */
package com.velmevia.sdk.arviewer.ar.manager

import android.content.Context
import android.content.pm.PackageManager
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.velmevia.sdk.arviewer.R
import com.velmevia.sdk.arviewer.common.Const
import com.velmevia.sdk.arviewer.common.UBEnums
import com.velmevia.sdk.arviewer.model.network.ApiResponse
import com.velmevia.sdk.arviewer.model.network.request.ConfirmationDto
import com.velmevia.sdk.arviewer.model.query.IncludeRequiredQueryData
import com.velmevia.sdk.arviewer.model.query.base.UBBaseQueryUnit
import com.velmevia.sdk.arviewer.model.query.base.UBQueryAttributesData
import com.velmevia.sdk.arviewer.model.query.base.UBQueryIncludeData
import com.velmevia.sdk.arviewer.model.query.base.UBQueryJoinData
import com.velmevia.sdk.arviewer.model.query.base.UBQueryLimitData
import com.velmevia.sdk.arviewer.model.query.base.UBQueryOffsetData
import com.velmevia.sdk.arviewer.model.query.base.UBQueryOrderData
import com.velmevia.sdk.arviewer.model.query.base.UBQueryWhereData
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

class AssetApiManager{

    /**
     * Read only inside CallBack when a response arrives, not when the request is sent, so it may
     * be assigned after a request method has returned. It receives the data element of the parsed
     * ApiResponse, or null when the body is missing or could not be parsed.
     */
    private var mOnSuccessListener: ((JsonObject?)->Unit)? = null
    /**
     * Receives either the IOException's toString text for transport failures or the fixed text
     * "onResponse Fail" when the status code is not one of the two success codes in Const.
     */
    private var mOnFailListener: ((String)->Unit)? = null

    /**
     * Replaces any earlier success listener. Passing null clears it, and CallBack's safe invoke
     * then drops successful results without notice.
     */
    fun onSuccess(onSuccessListener: ((JsonObject?) -> Unit)?) {
        this.mOnSuccessListener = onSuccessListener
    }

    /**
     * Replaces any earlier failure listener. With null set, both transport failures and rejected
     * status codes pass unreported.
     */
    fun onFailure(onFailListener: ((String) -> Unit)?) {
        this.mOnFailListener = onFailListener
    }

    /**
     * The one URL under construction for this instance. It is created once with scheme, host and
     * version segment, and each request method only appends to it. Nothing is ever removed, so a
     * second request method on the same instance adds its segments after the first one's:
     * getPrivateAssetList followed by getSearchCategoryList would produce the path
     * /v3/assets/categories, and the earlier query parameters would be kept as well.
     */
    private var requestBuilder: HttpUrl.Builder?= null
    /**
     * Selects the version segment in applyApiVersion: true gives dev3 and false gives v3.
     */
    private var isDev = false
    /**
     * Sent as the X-Api-Key header value on every request. Builder fills it from manifest
     * metadata.
     */
    private var apiKey = ""

    /**
     * Defaults used by the one-argument Builder. The three-argument Builder overwrites both before
     * createRequestBuilder reads them.
     */
    private var baseUrlScheme = "https"
    private var baseUrlHost = "apis.service.example"


    /**
     * Holds the header name, the two numeric filter values used by the query builders, and the
     * factory functions that configure new instances.
     */
    companion object {
        const val API_KEY_HEADER = "X-Api-Key"
        /**
         * Sent as a number filter against m_material_type_id in both material category queries, so
         * only materials of that type are listed.
         */
        const val MATERIAL_TYPE_ID = "489"
        /**
         * Sent as a number filter against m_device_id in each category_thumbnails include of the
         * category tree built by buildCategoryListQuery.
         */
        const val THUMBNAIL_DEVICE_ID = "506"
        /**
         * Returned as is by both Builder overloads when it is non-null, instead of configuring a
         * new instance.
         */
        private var assetApiManager: AssetApiManager? = null
        /**
         * Overwritten by every Builder call and read later by getCategoryList,
         * getCategoryAssetList and getCategoryMaterialList for the query_order string resource.
         * The context passed to the most recent Builder call is therefore the one those requests
         * use.
         */
        private var appContext: Context? = null

        /**
         * Records the context, then returns assetApiManager if it is set. Otherwise it returns a
         * new instance configured from this app's own manifest metadata, pointing at the default
         * scheme and host.
         */
        fun Builder(context: Context): AssetApiManager {
            appContext = context
            return assetApiManager ?: AssetApiManager().apply {
                // Looks up the app's own ApplicationInfo with GET_META_DATA so the metaData bundle
                // is filled. orEmpty turns a missing bundle or key into an empty string.
                apiKey = appContext?.packageManager?.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )?.metaData?.getString("com.velmevia.sdk.arviewer.apis.key").orEmpty()

                // A missing bundle or entry yields false, which selects the v3 segment.
                isDev = appContext?.packageManager?.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )?.metaData?.getBoolean("com.velmevia.sdk.arviewer.debug.isdev", false) ?: false
                // Must run before applyApiVersion. That method goes through requestBuilder with a
                // safe call and would add no segment while the builder is still null.
                createRequestBuilder()
                applyApiVersion()
            }
        }

        /**
         * Works like the one-argument overload, except that the scheme and host come from the
         * arguments rather than from the defaults.
         */
        fun Builder(context: Context, scheme: String, host: String): AssetApiManager {
            appContext = context
            return assetApiManager ?: AssetApiManager().apply {
                apiKey = appContext?.packageManager?.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )?.metaData?.getString("com.velmevia.sdk.arviewer.apis.key").orEmpty()

                isDev = appContext?.packageManager?.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )?.metaData?.getBoolean("com.velmevia.sdk.arviewer.debug.isdev", false) ?: false

                // Assigned before createRequestBuilder because that method copies these fields
                // into the HttpUrl.Builder only once. Setting them afterwards would leave the
                // default scheme and host in every URL.
                this.baseUrlScheme = scheme
                this.baseUrlHost = host
                createRequestBuilder()
                applyApiVersion()
            }
        }

    }

    /**
     * Creates a new HttpUrl.Builder from baseUrlScheme and baseUrlHost and stores it, replacing
     * any earlier builder. OkHttp's scheme() accepts only http or https and throws
     * IllegalArgumentException for anything else.
     */
    private fun createRequestBuilder() {
        HttpUrl.Builder().apply {
            scheme(baseUrlScheme)
            host(baseUrlHost)
        }.also {
            requestBuilder = it
        }
    }

    /**
     * Adds the first path segment, so every URL this instance builds starts with /dev3 or /v3
     * before the resource name.
     */
    private fun applyApiVersion() {
        requestBuilder?.addPathSegment(
            if (isDev) {
                "dev3"
            } else {
                "v3"
            }
        )
    }

    /**
     * Sends a GET to the assets collection with an attribute list, ascending order by created_date
     * and a limit of 100. No where clause or offset is sent.
     */
    fun getPrivateAssetList(): AssetApiManager {

        requestBuilder?.addPathSegment("assets")

        // These ten columns are the only ones requested, so any field a caller reads from the
        // result must be listed here.
        val queryAttributesData = UBQueryAttributesData().apply {
            addAttribute("asset_uuid")
            addAttribute("title")
            addAttribute("thumbnail_path")
            addAttribute("type")
            addAttribute("publish")
            addAttribute("ar_mode")
            addAttribute("magic_code")
            addAttribute("enabled")
            addAttribute("created_date")
            addAttribute("updated_date")
        }

        // Each order entry is a list of column and direction. A second addOrder call would add a
        // further sort key.
        val queryOrderData = UBQueryOrderData().apply {
            addOrder(arrayListOf("created_date", "ASC"))
        }

        val queryLimitData = UBQueryLimitData().apply {
            limit = 100
        }

        // Each helper object is serialized by its own toQueryValueString. OkHttp percent-encodes
        // the value when build() assembles the URL.
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.ATTRIBUTES.value, queryAttributesData.toQueryValueString())
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.ORDER.value, queryOrderData.toQueryValueString())
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.LIMIT.value, queryLimitData.toQueryValueString())

        val request = Request.Builder().apply {
            // Passes the HttpUrl text straight to Request.Builder.url. Most other methods convert
            // through toUri() first.
            url(requestBuilder?.build().toString())
            addHeader(
                API_KEY_HEADER,
                apiKey
            )
        }.build()

        // Uses a new OkHttpClient for each call. enqueue returns at once, and CallBack runs later
        // on an OkHttp worker thread, so listeners must switch to the main thread before touching
        // views.
        OkHttpClient().newCall(request).enqueue(CallBack())
        // Returning this lets the caller chain onSuccess and onFailure after the call is already
        // queued. This works because CallBack reads the listener fields only when the response
        // arrives.
        return this
    }

    /**
     * Sends a GET to the categories collection with the CUSTOM query key set to product. No
     * include tree, order or limit is added.
     */
    fun getSearchCategoryList(): AssetApiManager {
        requestBuilder?.addPathSegment("categories")

        requestBuilder?.addQueryParameter(
            UBEnums.QueryKey.CUSTOM.value,
            "product"
        )

        val request = Request.Builder().apply {
            url(requestBuilder?.build().toString())
            addHeader(
                API_KEY_HEADER,
                apiKey
            )
        }.build()

        OkHttpClient().newCall(request).enqueue(CallBack())
        return this
    }

    /**
     * Sends a GET to the asset-sets collection with a single include parameter from
     * buildAssetSetsQuery. No where, order or limit parameters are sent.
     */
    fun getAllSetList(): AssetApiManager {
        requestBuilder?.addPathSegment("asset-sets")

        val query = buildAssetSetsQuery()
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.INCLUDE.value, query)

        val request = Request.Builder().apply {
            // Converts the HttpUrl to a java.net.URI before taking its string, as the remaining
            // GET methods also do.
            url(requestBuilder?.build()?.toUri().toString())
            addHeader(
                API_KEY_HEADER,
                apiKey
            )
        }.build()

        OkHttpClient().newCall(request).enqueue(CallBack())
        return this
    }

    /**
     * Sends a GET to categories, then one path segment per id, then an empty segment that OkHttp
     * renders as a trailing slash. For example, ids [3, 7] give the path /v3/categories/3/7/, and
     * an empty list gives /v3/categories/. The category tree include and the order resource are
     * added as query parameters.
     */
    fun getCategoryList(categoryIds: ArrayList<Int>): AssetApiManager {
        requestBuilder?.apply {
            addPathSegment("categories")
            // The ids become consecutive path segments in list order, not a comma-separated list.
            for (id in categoryIds) {
                addPathSegment(id.toString())
            }
            // The empty segment produces the trailing slash. Removing it changes the exact path
            // the server receives.
            addPathSegment("")
        }

        val query = buildCategoryListQuery()
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.INCLUDE.value, query)
        // The order value comes from the query_order string resource through appContext. If
        // appContext is null, the value is null and OkHttp adds the order key with no value.
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.ORDER.value, appContext?.getString(R.string.query_order))

        val request = Request.Builder().apply {
            url(requestBuilder?.build()?.toUri().toString())
            addHeader(
                API_KEY_HEADER,
                apiKey
            )
        }.build()

        OkHttpClient().newCall(request).enqueue(CallBack())
        return this
    }

    /**
     * Sends a GET to the whole categories collection, filtered to rows whose path begins with the
     * parent id and a slash. It adds the same category tree include as getCategoryList and a limit
     * of 500.
     */
    fun getCategoryListAtAll(parentCategoryId: Int): AssetApiManager {
        requestBuilder?.apply {
            addPathSegment("categories")
        }

        val query = buildCategoryListQuery()
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.INCLUDE.value, query)


        // Builds the where clause. For parentCategoryId 12 this gives {"path":{"$iLike":"12/%"}}.
        // The backslash before the dollar sign stops Kotlin from reading $iLike as a string
        // template.
        val queryWhere = JsonObject().apply {
            add("path", JsonObject().apply {
                addProperty("\$iLike", "${parentCategoryId}/%")
            })
        }
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.WHERE.value, queryWhere.toString())
        // Limit of 500 rows for this request, sent as a top-level parameter rather than inside the
        // include tree.
        val queryLimit = UBQueryLimitData().apply {
            limit = 500
        }
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.LIMIT.value, queryLimit.toQueryValueString())

        val request = Request.Builder().apply {
            url(requestBuilder?.build()?.toUri().toString())
            addHeader(
                API_KEY_HEADER,
                apiKey
            )
        }.build()

        // 비동기호출
        OkHttpClient().newCall(request).enqueue(CallBack())
        return this
    }

    /**
     * Sends a GET to categories followed by the id segments, with assets nested under
     * asset_categories. Offset and limit are applied inside that include, not as top-level
     * parameters. When account is non-null, each asset also carries a likes include filtered by
     * that email. There is no trailing empty segment here, unlike getCategoryList.
     */
    fun getCategoryAssetList(account: String? = null, categoryIds: ArrayList<Int>, offset: Int = 0, limit: Int = 1000): AssetApiManager {
        requestBuilder?.apply {
            addPathSegment("categories")
            for (id in categoryIds) {
                addPathSegment(id.toString())
            }
        }

        // For example, offset 0 and limit 1000 page the first thousand asset links of the
        // requested categories, newest asset first.
        val query = buildAssetCategoriesQuery(offset, limit, account)
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.INCLUDE.value, query)
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.ORDER.value, appContext?.getString(R.string.query_order))


        val request = Request.Builder().apply {
            url(requestBuilder?.build()?.toUri().toString())
            addHeader(
                API_KEY_HEADER,
                apiKey
            )
        }.build()

        OkHttpClient().newCall(request).enqueue(CallBack())
        return this
    }

    /**
     * Works like getCategoryAssetList, but nests materials under material_categories and has no
     * account option. Paging again happens inside the include.
     */
    fun getCategoryMaterialList(categoryIds: ArrayList<Int>, offset: Int = 0, limit: Int = 1000): AssetApiManager {
        requestBuilder?.apply {
            addPathSegment("categories")
            for (id in categoryIds) {
                addPathSegment(id.toString())
            }
        }

        val query = buildMaterialCategoriesQuery(offset, limit)
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.INCLUDE.value, query)
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.ORDER.value, appContext?.getString(R.string.query_order))


        val request = Request.Builder().apply {
            url(requestBuilder?.build()?.toUri().toString())
            addHeader(
                API_KEY_HEADER,
                apiKey
            )
        }.build()

        OkHttpClient().newCall(request).enqueue(CallBack())
        return this
    }

    /**
     * 자재 검색 (카테고리 아래에서 검색어 제목으로 검색)
     */
    fun searchMaterial(searchWord: String, offset: Int = 0, limit: Int = 1000): AssetApiManager {
        // The path is categories followed by the ITEM base category id from UBEnums, so the search
        // runs under that single category. searchWord, offset and limit all go into the
        // material_categories include built below.
        requestBuilder?.apply {
            addPathSegment("categories")
            addPathSegment(UBEnums.BaseCategoryCode.ITEM.id)
        }

        // The search word is not sent as a top-level parameter. It is placed inside the nested
        // material where clause.
        val query = buildMaterialSearchQuery(searchWord, offset, limit)
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.INCLUDE.value, query)

        val request = Request.Builder().apply {
            url(requestBuilder?.build()?.toUri().toString())
            addHeader(
                API_KEY_HEADER,
                apiKey
            )
        }.build()

        OkHttpClient().newCall(request).enqueue(CallBack())
        return this
    }

    /**
     * Unlike searchMaterial, this method sends its filters as top-level parameters on the assets
     * collection: include, where, attributes, offset and limit.
     */
    fun searchAsset(searchWord: String, offset: Int = 0, limit: Int = 1000): AssetApiManager {
        requestBuilder?.apply {
            addPathSegment("assets")
        }

        val query = buildSearchAssetQuery()
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.INCLUDE.value, query)

        // For example, searchWord sofa gives {"title":{"$iLike":"%sofa%"},"ar_mode":true}. Gson
        // escapes any quote or backslash in the word when serializing.
        val queryWhere = JsonObject().apply {
            add("title", JsonObject().apply {
                addProperty("\$iLike", "%${searchWord}%")
            })
            // Added as a JSON boolean, so the server receives true rather than the text "true".
            addProperty("ar_mode", true)
        }
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.WHERE.value, queryWhere.toString())
        val queryAttributes = UBQueryAttributesData().apply {
            addAttribute("id")
            addAttribute("asset_uuid")
            addAttribute("title")
            addAttribute("created_date")
        }
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.ATTRIBUTES.value, queryAttributes.toQueryValueString())

        val queryOffset = UBQueryOffsetData().apply {
            this.offset = offset
        }
        // The key is the literal text offset rather than a UBEnums.QueryKey value, unlike the
        // other parameters here.
        requestBuilder?.addQueryParameter("offset", queryOffset.toQueryValueString())

        val queryLimit = UBQueryLimitData().apply {
            this.limit = limit
        }
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.LIMIT.value, queryLimit.toQueryValueString())

        val request = Request.Builder().apply {
            url(requestBuilder?.build()?.toUri().toString())
            addHeader(
                API_KEY_HEADER,
                apiKey
            )
        }.build()

        OkHttpClient().newCall(request).enqueue(CallBack())
        return this
    }

    /**
     * Sends a GET to assets/<assetId> with products and makers, formats, and styles with their
     * geometry materials included. addPathSegment percent-encodes a slash inside assetId, so the
     * id stays a single segment.
     */
    fun getAssetInfo(assetId: String): AssetApiManager {
        requestBuilder?.apply {
            addPathSegment("assets")
            addPathSegment(assetId)
        }

        val query = buildAssetInfoQuery()
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.INCLUDE.value, query)

        val request = Request.Builder().apply {
            url(requestBuilder?.build()?.toUri().toString())
            addHeader(
                API_KEY_HEADER,
                apiKey
            )
        }.build()

        OkHttpClient().newCall(request).enqueue(CallBack())
        return this
    }

    /**
     * Uses the same path as getAssetInfo, but includes only asset_formats whose format equals sfb.
     */
    fun getAssetFormat(assetId: String): AssetApiManager {
        requestBuilder?.apply {
            addPathSegment("assets")
            addPathSegment(assetId)
        }

        val query = buildAssetFormatsQuery()
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.INCLUDE.value, query)

        val request = Request.Builder().apply {
            url(requestBuilder?.build()?.toUri().toString())
            addHeader(
                API_KEY_HEADER,
                apiKey
            )
        }.build()

        OkHttpClient().newCall(request).enqueue(CallBack())
        return this
    }

    /**
     * Sends a GET to materials/<materialId> with the material type, the default thumbnail path and
     * the optional product and maker chain included.
     */
    fun getMaterialInfo(materialId: String): AssetApiManager {
        requestBuilder?.apply {
            addPathSegment("materials")
            addPathSegment(materialId)
        }

        val query = buildMaterialInfoQuery()
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.INCLUDE.value, query)

        val request = Request.Builder().apply {
            url(requestBuilder?.build()?.toUri().toString())
            addHeader(
                API_KEY_HEADER,
                apiKey
            )
        }.build()

        OkHttpClient().newCall(request).enqueue(CallBack())
        return this
    }

    /**
     * Sends a GET to master-codes filtered by an $or of up to two conditions. For example,
     * spaceCode living with interiorCode null gives
     * {"$or":[{"category":"space","code":"living"}]}. When both codes are null, the $or array is
     * empty.
     */
    fun getSetList(spaceCode: String?, interiorCode:String?): AssetApiManager {
        val jsonObject = JsonObject()
        val orArray = JsonArray()
        val paramCheckArray = ArrayList<JsonObject>()
        // A null code adds no condition, so only the codes that were given take part in the $or.
        spaceCode?.let {
            paramCheckArray.add(JsonObject().apply {
                addProperty("category", "space")
                addProperty("code", it)
            })
        }
        interiorCode?.let {
            paramCheckArray.add(JsonObject().apply {
                addProperty("category", "interior_style")
                addProperty("code", it)
            })
        }

        // Items are copied into the JsonArray in insertion order, so the space condition, when
        // present, comes before the interior_style one.
        paramCheckArray.forEach {
            orArray.add(it)
        }

        // The dollar sign is escaped so that the key stays the literal text $or.
        jsonObject.add("\$or", orArray)
        requestBuilder?.apply {
            addPathSegment("master-codes")
        }

        requestBuilder?.addQueryParameter(UBEnums.QueryKey.WHERE.value, jsonObject.toString())

        // Master codes come back with their linked asset sets through the space and interior style
        // relations, plus thumbnails for the Mobile device.
        val query = buildSetListQuery()
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.INCLUDE.value, query)

        val request = Request.Builder().apply {
            url(requestBuilder?.build()?.toUri().toString())
            addHeader(
                API_KEY_HEADER,
                apiKey
            )
        }.build()

        OkHttpClient().newCall(request).enqueue(CallBack())
        return this
    }

    /**
     * Sends a GET to asset-sets/<setID> with the set's assets, each asset's product and maker
     * chain, and its default-style thumbnail.
     */
    fun getAssetListFromSet(setID: String): AssetApiManager {
        requestBuilder?.apply {
            addPathSegment("asset-sets")
            addPathSegment(setID)
        }

        val query = buildAssetListFromSetQuery()
        requestBuilder?.addQueryParameter(UBEnums.QueryKey.INCLUDE.value, query)

        val request = Request.Builder().apply {
            url(requestBuilder?.build()?.toUri().toString())
            addHeader(
                API_KEY_HEADER,
                apiKey
            )
        }.build()

        OkHttpClient().newCall(request).enqueue(CallBack())
        return this
    }

    /**
     * Sends a POST to confirmations/apps with a JSON body built from appId. The same listeners
     * receive the outcome, and the accepted status codes include Const.SUCCESS_WITH_WRITE_CODE.
     */
    fun getServiceValidation(appId: String): AssetApiManager {
        requestBuilder?.apply {
            addPathSegment("confirmations")
            addPathSegment("apps")
        }

        val confirmationDto = ConfirmationDto(appId)
        // Gson serializes the DTO's fields into the body text, which is sent with a JSON UTF-8
        // media type.
        val requestBody = Gson().toJson(confirmationDto)
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val request = Request.Builder().apply {
            // String interpolation of the HttpUrl gives the same text as calling toString on it.
            url("${requestBuilder?.build()}")
            addHeader(
                API_KEY_HEADER,
                apiKey
            )
            // Sets the POST method with the JSON body. Without this line the request would go out
            // as a GET with no body.
            method("POST", requestBody)
        }.build()

        OkHttpClient().newCall(request)
            .enqueue(CallBack())
        return this
    }

    /**
     * Creates a bare include node for a relation name. Callers then fill in attributes, filters,
     * ordering, paging and children.
     */
    private fun newInclude(includeKeyName: String): UBQueryIncludeData {
        return UBQueryIncludeData().apply {
            this.includeKeyName = includeKeyName
        }
    }

    /**
     * Returns an asset include that keeps only assets that are enabled, published and AR-mode and
     * have a null deleted_date, selecting only id, asset_uuid and title.
     */
    private fun buildAssetQuery(additionalTitleFilter: String? = null): UBQueryIncludeData {
        return newInclude("asset").apply {
            qAttributes = UBQueryAttributesData().apply {
                addAttribute("id")
                addAttribute("asset_uuid")
                addAttribute("title")
            }
            qWhere = UBQueryWhereData().apply {
                addWhere(
                    UBBaseQueryUnit(
                        name = "enabled",
                        value = "true",
                        type = UBBaseQueryUnit.QueryUnitDataType.UNIT_BOOL
                    )
                )
                addWhere(
                    UBBaseQueryUnit(
                        name = "publish",
                        value = "true",
                        type = UBBaseQueryUnit.QueryUnitDataType.UNIT_BOOL
                    )
                )
                addWhere(
                    UBBaseQueryUnit(
                        name = "ar_mode",
                        value = "true",
                        type = UBBaseQueryUnit.QueryUnitDataType.UNIT_BOOL
                    )
                )
                addWhere(
                    UBBaseQueryUnit(
                        name = "deleted_date",
                        value = "null",
                        type = UBBaseQueryUnit.QueryUnitDataType.UNIT_NULL
                    )
                )

                // With a filter such as a"b, the value becomes {"$iLike": "%a\"b%"}. JsonPrimitive
                // supplies the surrounding quotes and the escaping.
                additionalTitleFilter?.let {
                    addWhere(
                        UBBaseQueryUnit(
                            name = "title",
                            // the search word is written as an escaped JSON string
                            value = "{\"\$iLike\": ${JsonPrimitive("%${it}%")}}",
                            type = UBBaseQueryUnit.QueryUnitDataType.UNIT_OBJECT
                        )
                    )
                }
            }
        }
    }

    /**
     * Returns an include of asset_styles marked non-required through qRequired false. It is
     * limited to the default style and selects its thumbnail, color chip and name.
     */
    private fun buildAssetStylesInclude(): UBQueryIncludeData {
        return IncludeRequiredQueryData().apply {
            includeKeyName = "asset_styles"
            qRequired = false
            qAttributes = UBQueryAttributesData().apply {
                addAttribute("is_default")
                addAttribute("thumbnail_path")
                addAttribute("color_chip_path")
                addAttribute("name")
            }
            qWhere = UBQueryWhereData().apply {
                addWhere(UBBaseQueryUnit(
                    name = "is_default",
                    value = "true",
                    type = UBBaseQueryUnit.QueryUnitDataType.UNIT_BOOL
                ))
            }
        }
    }

    /**
     * Builds a chain from includeKeyName to commercial_property to maker, selecting
     * commercial_property_id, m_maker_id and the maker's name. A null isRequired leaves qRequired
     * at whatever IncludeRequiredQueryData sets by default. Material callers pass false, while
     * asset callers pass nothing.
     */
    private fun buildProductsInclude(includeKeyName: String, isRequired: Boolean? = null): UBQueryIncludeData {
        return IncludeRequiredQueryData().apply {
            this.includeKeyName = includeKeyName
            qAttributes = UBQueryAttributesData().apply {
                addAttribute("commercial_property_id")
            }
            isRequired?.let {
                this.qRequired = it
            }
            // The nested nodes are plain UBQueryIncludeData, so only the outer node carries a
            // required flag.
            subIncludeData = arrayListOf(
                UBQueryIncludeData().apply {
                    this.includeKeyName = "commercial_property"
                    qAttributes = UBQueryAttributesData().apply {
                        addAttribute("m_maker_id")
                    }

                    subIncludeData = arrayListOf(
                        UBQueryIncludeData().apply {
                            this.includeKeyName = "maker"
                            qAttributes = UBQueryAttributesData().apply {
                                addAttribute("name")
                            }
                        }
                    )
                }
            )
        }
    }

    /**
     * Wraps five include strings in one pair of braces: set assets with their asset, interior
     * styles, spaces, thumbnails joined to a device include whose code is Mobile, and multilingual
     * names with their language.
     */
    private fun buildAssetSetsQuery(): String {
        val setAssets = newInclude("set_assets")
        val assetSetInteriorStyles = newInclude("asset_set_interior_styles")
        val assetSetSpaces = newInclude("asset_set_spaces")
        // The join flag is set only on the thumbnail include, which holds the Mobile device
        // filter.
        val assetSetThumbnails = newInclude("asset_set_thumbnails").apply {
            qJoin = UBQueryJoinData().apply {
                join = true
            }
        }
        val device = newInclude("device").apply {
            qWhere = UBQueryWhereData().apply {
                addWhere(UBBaseQueryUnit("code", "Mobile", type = UBBaseQueryUnit.QueryUnitDataType.UNIT_STRING))
            }
        }
        val multilingualAssetSets = newInclude("multilingual_asset_sets").apply {
            subIncludeData = arrayListOf(
                newInclude("language")
            )
        }

        // Children are attached after the nodes are created. They only need to be in place before
        // getQueryIncludeString is called in the return line.
        assetSetSpaces.subIncludeData = arrayListOf(
            newInclude("space")
        )
        assetSetInteriorStyles.subIncludeData = arrayListOf(
            newInclude("interior_style")
        )
        setAssets.subIncludeData = arrayListOf(
            newInclude("asset")
        )
        assetSetThumbnails.subIncludeData = arrayListOf(
            device
        )

        // The braces and commas are written here around each getQueryIncludeString result. Other
        // builders in this class separate entries with a comma and a space instead.
        return "{${setAssets.getQueryIncludeString()},${assetSetInteriorStyles.getQueryIncludeString()},${assetSetSpaces.getQueryIncludeString()},${assetSetThumbnails.getQueryIncludeString()},${multilingualAssetSets.getQueryIncludeString()}}"
    }

    /**
     * Builds three top-level includes for one asset: products with commercial property and maker,
     * all formats, and styles with their geometry materials and material.
     */
    private fun buildAssetInfoQuery(): String {
        val assetProductsInclude = newInclude("asset_products").apply {

            subIncludeData = arrayListOf(
                newInclude("commercial_property").apply {
                    subIncludeData = arrayListOf(
                        newInclude("maker")
                    )
                }
            )
        }

        val assetFormatsInclude = newInclude("asset_formats")
        // Orders styles by is_default descending, so a default style, if one exists, comes first
        // in the list.
        val assetStyleInclude = newInclude("asset_styles").apply {
            this.qOrder = UBQueryOrderData().apply {
                addOrder(arrayListOf("is_default", "DESC"))
            }
            this.subIncludeData = arrayListOf(
                newInclude("asset_geometry_materials").apply {
                    this.subIncludeData = arrayListOf(
                        newInclude("material")
                    )
                }
            )
        }

        return "{${assetProductsInclude.getQueryIncludeString()},${assetFormatsInclude.getQueryIncludeString()},${assetStyleInclude.getQueryIncludeString()}}"
    }

    private fun buildAssetFormatsQuery(): String {
        val qInclude = newInclude("asset_formats").apply {
            qWhere = UBQueryWhereData().apply {
                // Only format rows whose value equals sfb are included, so an asset without one
                // comes back with an empty formats list.
                addWhere(UBBaseQueryUnit(name = "format", value = "sfb", type = UBBaseQueryUnit.QueryUnitDataType.UNIT_STRING))
            }
        }

        return "{${qInclude.getQueryIncludeString()}}"
    }


    /**
     * Builds includes for one material: its type, the path of its default thumbnail, and the
     * product chain marked non-required.
     */
    private fun buildMaterialInfoQuery(): String {
        val materialTypeInclude = newInclude("material_type")
        val materialThumbnailsInclude = newInclude("material_thumbnails").apply {
            qAttributes = UBQueryAttributesData().apply {
                addAttribute("path")
            }
            qWhere = UBQueryWhereData().apply {
                addWhere(UBBaseQueryUnit("is_default", "true", type = UBBaseQueryUnit.QueryUnitDataType.UNIT_BOOL ))
            }
        }

        val materialProductsInclude = buildProductsInclude("material_products", false)

        return "{${materialTypeInclude.getQueryIncludeString()}, ${materialThumbnailsInclude.getQueryIncludeString()}, ${materialProductsInclude.getQueryIncludeString()}}"
    }

    /**
     * Builds includes for master codes: interior styles and spaces, each nesting its asset_set,
     * and thumbnails with an empty where object, a join flag and a device restricted to code
     * Mobile.
     */
    private fun buildSetListQuery(): String {
        val assetSetInteriorStyles = newInclude("asset_set_interior_styles")
        val assetSetSpaces = newInclude("asset_set_spaces")
        val assetSetThumbnails = newInclude("asset_set_thumbnails").apply {
            qWhere = UBQueryWhereData()
            qJoin = UBQueryJoinData().apply {
                join = true
            }

            subIncludeData = arrayListOf(
                newInclude("device").apply{
                    qWhere = UBQueryWhereData().apply {
                        addWhere(UBBaseQueryUnit("code", "Mobile", type = UBBaseQueryUnit.QueryUnitDataType.UNIT_STRING))
                    }
                }
            )
        }

        // The interior style and space nodes nest separate asset_set includes.
        assetSetInteriorStyles.subIncludeData = arrayListOf(
            newInclude("asset_set")
        )

        assetSetSpaces.subIncludeData = arrayListOf(
            newInclude("asset_set")
        )

        return "{${assetSetInteriorStyles.getQueryIncludeString()}, ${assetSetSpaces.getQueryIncludeString()}, ${assetSetThumbnails.getQueryIncludeString()}}"
    }

    /**
     * Builds a single set_assets include that selects asset_id, nesting the asset with its id,
     * uuid, title, product chain and default-style thumbnail path.
     */
    private fun buildAssetListFromSetQuery(): String {
        val setAssets = newInclude("set_assets").apply {
            qAttributes = UBQueryAttributesData().apply {
                addAttribute("asset_id")
            }

            val assetInclude = newInclude("asset").apply {
                qAttributes = UBQueryAttributesData().apply {
                    addAttribute("id")
                    addAttribute("asset_uuid")
                    addAttribute("title")
                }

                subIncludeData = arrayListOf(
                    buildProductsInclude("asset_products"),
                    newInclude("asset_styles").apply {
                        qAttributes = UBQueryAttributesData().apply {
                            addAttribute("thumbnail_path")
                        }
                        qWhere = UBQueryWhereData().apply {
                            addWhere(UBBaseQueryUnit("is_default", "true", type = UBBaseQueryUnit.QueryUnitDataType.UNIT_BOOL))
                        }
                    }
                )
            }

            subIncludeData = arrayListOf(
                assetInclude
            )
        }
        return "{${setAssets.getQueryIncludeString()}}"
    }

    private fun buildCategoryListQuery(): String {
        // The first subcategories level below the requested categories. Each of the first four
        // levels is ordered by sort ascending.
        val includeTree = newInclude("subcategories").apply {
            qOrder = UBQueryOrderData().apply {
                addOrder(arrayListOf("sort", "asc"))
            }

            val treeSubcategories = newInclude("subcategories").apply {
                qOrder = UBQueryOrderData().apply {
                    addOrder(arrayListOf("sort", "asc"))
                }

                val treeTreeSubcategories = newInclude("subcategories").apply {
                    qOrder = UBQueryOrderData().apply {
                        addOrder(arrayListOf("sort", "asc"))
                    }

                    // Fourth level. It carries names but no thumbnails, and nests a fifth
                    // subcategories level that has no order, thumbnails or names.
                    val treeTreeTreeSubcategories = newInclude("subcategories").apply {
                        qOrder = UBQueryOrderData().apply {
                            addOrder(arrayListOf("sort", "asc"))
                        }

                        val leafSubcategories = newInclude("subcategories")
                        // Names at each level come through multilingual_categories with the
                        // language nested, so each translation carries its language.
                        val leafMultilingualCategories = newInclude("multilingual_categories").apply {
                            subIncludeData = arrayListOf(
                                newInclude("language")
                            )
                        }

                        subIncludeData = arrayListOf(
                            leafSubcategories,
                            leafMultilingualCategories
                        )
                    }

                    // Third-level thumbnails. Every thumbnail include in this tree uses the same
                    // number filter on m_device_id.
                    val treeTreeTreeSubCategoryThumbnails = newInclude("category_thumbnails").apply {
                        qWhere = UBQueryWhereData().apply {
                            addWhere(UBBaseQueryUnit(name = "m_device_id",value = THUMBNAIL_DEVICE_ID, type = UBBaseQueryUnit.QueryUnitDataType.UNIT_NUMBER))
                        }
                    }
                    val treeTreeTreeMultilingualCategories = newInclude("multilingual_categories").apply {
                        subIncludeData = arrayListOf(
                            newInclude("language")
                        )
                    }

                    subIncludeData = arrayListOf(
                        treeTreeTreeSubcategories,
                        treeTreeTreeSubCategoryThumbnails,
                        treeTreeTreeMultilingualCategories
                    )
                }

                val treeTreeSubCategoryThumbnails = newInclude("category_thumbnails").apply {
                    qWhere = UBQueryWhereData().apply {
                        addWhere(UBBaseQueryUnit(name = "m_device_id",value = THUMBNAIL_DEVICE_ID, type = UBBaseQueryUnit.QueryUnitDataType.UNIT_NUMBER))
                    }
                }
                val treeTreeMultilingualCategories = newInclude("multilingual_categories").apply {
                    subIncludeData = arrayListOf(
                        newInclude("language")
                    )
                }

                subIncludeData = arrayListOf(
                    treeTreeSubcategories,
                    treeTreeSubCategoryThumbnails,
                    treeTreeMultilingualCategories
                )
            }
            val treeSubCategoryThumbnails = newInclude("category_thumbnails").apply {
                qWhere = UBQueryWhereData().apply {
                    addWhere(UBBaseQueryUnit(name = "m_device_id",value = THUMBNAIL_DEVICE_ID, type = UBBaseQueryUnit.QueryUnitDataType.UNIT_NUMBER))
                }
            }
            val treeMultilingualCategories = newInclude("multilingual_categories").apply {
                subIncludeData = arrayListOf(
                    newInclude("language")
                )
            }
            subIncludeData = arrayListOf(
                treeSubcategories, treeSubCategoryThumbnails, treeMultilingualCategories
            )
        }

        // Thumbnails and names for the categories addressed by the URL itself, placed beside the
        // subcategory tree in the top-level braces.
        val categoryTreeSubCategoryThumbnails = newInclude("category_thumbnails").apply {
            qWhere = UBQueryWhereData().apply {
                addWhere(UBBaseQueryUnit("m_device_id", THUMBNAIL_DEVICE_ID, type = UBBaseQueryUnit.QueryUnitDataType.UNIT_NUMBER))
            }
        }

        val categoryTreeMultilingualCategories = newInclude("multilingual_categories").apply {
            subIncludeData = arrayListOf(
                newInclude("language")
            )
        }

        // Results are written as three comma-joined entries inside one pair of braces: the tree,
        // the top-level thumbnails and the top-level names.
        return "{${includeTree.getQueryIncludeString()},${categoryTreeSubCategoryThumbnails.getQueryIncludeString()},${categoryTreeMultilingualCategories.getQueryIncludeString()}}"
    }

    /**
     * Builds includes for asset search: asset_type limited to code product, the default style's
     * thumbnail path, and products with their commercial property, brand and maker.
     */
    private fun buildSearchAssetQuery(): String {
        val qInclude = newInclude("asset_type").apply {
            qWhere = UBQueryWhereData().apply {
                addWhere(UBBaseQueryUnit(name = "code", value = "product", type = UBBaseQueryUnit.QueryUnitDataType.UNIT_STRING))
            }
        }

        val assetStyles = newInclude("asset_styles").apply {
            qAttributes = UBQueryAttributesData().apply {
                addAttribute("thumbnail_path")
            }
            qWhere = UBQueryWhereData().apply {
                addWhere(UBBaseQueryUnit("is_default", "true", type = UBBaseQueryUnit.QueryUnitDataType.UNIT_BOOL))
            }
        }

        val assetProducts = newInclude("asset_products").apply {
            qAttributes = UBQueryAttributesData().apply {
                addAttribute("id")
                addAttribute("commercial_property_id")
            }
            subIncludeData = arrayListOf(
                newInclude("commercial_property").apply {
                    qAttributes = UBQueryAttributesData().apply {
                        addAttribute("id")
                    }

                    subIncludeData = arrayListOf(
                        newInclude("brand"),
                        newInclude("maker")
                    )
                }
            )
        }

        return "{${qInclude.getQueryIncludeString()},${assetStyles.getQueryIncludeString()},${assetProducts.getQueryIncludeString()}}"
    }

    /**
     * Builds the same tree as buildMaterialCategoriesQuery, with an added title filter on the
     * material. Order, offset and limit sit on material_categories. The order entry names the
     * material relation, its created_date and DESC.
     */
    private fun buildMaterialSearchQuery(searchWord: String, offset: Int, limit: Int): String {
        val materialCategories = newInclude("material_categories").apply {
            qOrder = UBQueryOrderData().apply {
                addOrder(arrayListOf("material", "created_date", "DESC"))
            }
            qOffset = UBQueryOffsetData().apply {
                this.offset = offset
            }
            qLimit = UBQueryLimitData().apply {
                this.limit = limit
            }

            // Only id and title are selected for each material. Thumbnails and products come from
            // the children attached below.
            val materialInclude = newInclude("material").apply {
                qAttributes = UBQueryAttributesData().apply {
                    addAttribute("id")
                    addAttribute("title")
                }

                qWhere = UBQueryWhereData().apply {
                    addWhere(UBBaseQueryUnit(name = "enabled", value = "true", type = UBBaseQueryUnit.QueryUnitDataType.UNIT_BOOL))
                    addWhere(UBBaseQueryUnit(name = "deleted_date", value = "null", type = UBBaseQueryUnit.QueryUnitDataType.UNIT_NULL))
                    addWhere(UBBaseQueryUnit(name = "m_material_type_id", value = MATERIAL_TYPE_ID, type = UBBaseQueryUnit.QueryUnitDataType.UNIT_NUMBER))
                    // the search word is written as an escaped JSON string
                    addWhere(UBBaseQueryUnit(name = "title", value ="{\"\$iLike\": ${JsonPrimitive("%${searchWord}%")}}", type = UBBaseQueryUnit.QueryUnitDataType.UNIT_OBJECT))
                }

                // The product chain and the thumbnail include are both marked non-required through
                // qRequired false.
                val materialProductsInclude = buildProductsInclude("material_products", false)
                val materialThumbnailsInclude = IncludeRequiredQueryData().apply {
                    includeKeyName = "material_thumbnails"
                    this.qRequired = false
                    qAttributes = UBQueryAttributesData().apply {
                        addAttribute("path")
                    }
                    qWhere = UBQueryWhereData().apply {
                        addWhere(UBBaseQueryUnit(name = "is_default", value = "true", type = UBBaseQueryUnit.QueryUnitDataType.UNIT_BOOL))
                    }
                }

                subIncludeData = arrayListOf(
                    materialProductsInclude,
                    materialThumbnailsInclude
                )
            }

            subIncludeData = arrayListOf(
                materialInclude
            )
        }
        return "{${materialCategories.getQueryIncludeString()}}"
    }

    /**
     * Builds the material listing tree: material_categories paged by offset and limit and ordered
     * by the linked material's created_date, newest first. Each nested material is enabled, not
     * deleted and of MATERIAL_TYPE_ID, with its products and default thumbnail.
     */
    private fun buildMaterialCategoriesQuery(offset: Int, limit: Int): String {
        val materialCategories = newInclude("material_categories").apply {
            qOrder = UBQueryOrderData().apply {
                addOrder(arrayListOf("material", "created_date", "DESC"))
            }
            qOffset = UBQueryOffsetData().apply {
                this.offset = offset
            }
            qLimit = UBQueryLimitData().apply {
                this.limit = limit
            }

            val materialInclude = newInclude("material").apply {
                qAttributes = UBQueryAttributesData().apply {
                    addAttribute("id")
                    addAttribute("title")
                }

                qWhere = UBQueryWhereData().apply {
                    addWhere(UBBaseQueryUnit(name = "enabled", value = "true", type = UBBaseQueryUnit.QueryUnitDataType.UNIT_BOOL))
                    addWhere(UBBaseQueryUnit(name = "deleted_date", value = "null", type = UBBaseQueryUnit.QueryUnitDataType.UNIT_NULL))
                    addWhere(UBBaseQueryUnit(name = "m_material_type_id", value = MATERIAL_TYPE_ID, type = UBBaseQueryUnit.QueryUnitDataType.UNIT_NUMBER))
                }

                val materialProductsInclude = buildProductsInclude("material_products", false)
                val materialThumbnailsInclude = IncludeRequiredQueryData().apply {
                    includeKeyName = "material_thumbnails"
                    this.qRequired = false
                    qAttributes = UBQueryAttributesData().apply {
                        addAttribute("path")
                    }
                    qWhere = UBQueryWhereData().apply {
                        addWhere(UBBaseQueryUnit(name = "is_default", value = "true", type = UBBaseQueryUnit.QueryUnitDataType.UNIT_BOOL))
                    }
                }

                subIncludeData = arrayListOf(
                    materialProductsInclude,
                    materialThumbnailsInclude
                )
            }

            subIncludeData = arrayListOf(
                materialInclude
            )
        }
        return "{${materialCategories.getQueryIncludeString()}}"
    }

    private fun buildAssetCategoriesQuery(offset: Int, limit: Int, account: String?): String {
        // Builds the asset listing tree: asset_categories paged by offset and limit and ordered by
        // the linked asset's created_date, newest first, with the filtered asset include nested
        // beneath it.
        val assetCategories = newInclude("asset_categories").apply {
            qOrder = UBQueryOrderData().apply {
                addOrder(arrayListOf("asset", "created_date", "DESC"))
            }

            qOffset = UBQueryOffsetData().apply {
                this.offset = offset
            }

            qLimit = UBQueryLimitData().apply {
                this.limit = limit
            }

            // buildAssetQuery supplies the enabled, published, AR-mode and not-deleted filters.
            // Its children are set here to the default style and the product chain.
            val assetInclude = buildAssetQuery().apply {
                val assetStylesInclude = buildAssetStylesInclude()
                val assetProductsInclude = buildProductsInclude("asset_products")

                subIncludeData = arrayListOf(
                    assetStylesInclude, assetProductsInclude
                )
                // Only a non-null account adds the likes include. A null account leaves two
                // children.
                account?.let {
                    // Likes are limited to enabled rows, with the nested user matched by email
                    // equal to account. Both id and email of the user are selected.
                    val qInclude = newInclude("user_likes_assets").apply {
                        qWhere = UBQueryWhereData().apply {
                            addWhere(UBBaseQueryUnit("enabled", "true", UBBaseQueryUnit.QueryUnitDataType.UNIT_BOOL ))
                        }
                        subIncludeData = arrayListOf(
                            UBQueryIncludeData().apply {
                                includeKeyName = "user"
                                qAttributes = UBQueryAttributesData().apply {
                                    addAttribute("id")
                                    addAttribute("email")
                                }
                                qWhere = UBQueryWhereData().apply {
                                    addWhere(UBBaseQueryUnit(
                                        name = "email",
                                        value = it,
                                        type = UBBaseQueryUnit.QueryUnitDataType.UNIT_STRING
                                    ))
                                }
                            }
                        )
                    }
                    // Must come after the assignment above, which would otherwise replace the list
                    // and drop this include. With an account, the children end up as styles,
                    // products, likes.
                    subIncludeData?.add(qInclude)
                }
            }
            subIncludeData = arrayListOf(
                assetInclude
            )
        }

        return "{${assetCategories.getQueryIncludeString()}}"
    }


    /**
     * Declared inner so that it reads the enclosing instance's listener fields at response time.
     * Each request method enqueues a new CallBack.
     */
    inner class CallBack: Callback {
        override fun onFailure(call: Call, e: IOException) {
            // The text is the exception's toString, which is its class name followed by its
            // message when a message exists.
            mOnFailListener?.invoke(e.toString())
        }

        override fun onResponse(call: Call, response: Response) {
            // 상태 코드 체크
            if (response.code !in arrayListOf(Const.SUCCESS_CODE, Const.SUCCESS_WITH_WRITE_CODE)) {
                mOnFailListener?.invoke("onResponse Fail")
            } else {
                // let is called without a safe call, so a null body still goes on to parsing and
                // the success listener instead of being skipped.
                response.body?.string().let {
                    var resultData: ApiResponse? = null
                    try {
                        // Parses twice: first into a Gson JsonObject, then that tree into
                        // ApiResponse. A body that is valid JSON but not an object, such as an
                        // array, throws and lands in the catch.
                        resultData = Gson().fromJson(Gson().fromJson(it, JsonObject::class.java), ApiResponse::class.java)
                    } catch (e: Exception) {
                        // an unparsable body is reported to the listener as null data
                    }
                    // Also runs after a parse failure or when ApiResponse has no data, and in
                    // those cases passes null.
                    mOnSuccessListener?.invoke(resultData?.data)
                }
            }
        }
    }

}

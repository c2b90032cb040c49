/*
 * Turns asset-service JSON responses into the UB* model objects and lists that callers receive
 * through optional success and failure callbacks. Each public method builds a fresh request from
 * AssetApiManager.Builder(context) and attaches two handlers to it. The success handler parses the
 * response with Gson, prefixes relative thumbnail paths with contentsBaseUrl, and fills maker
 * names with a "-" fallback before passing the result on. The failure handler passes the message
 * through unchanged. Asset and material detail lookups also store their parsed result in
 * FigureLoadManager's caches, but only the first result for each id is kept. The loadingDialogs
 * list is shared with DismissLoadingDialogRunnable, which dismisses and clears it.
 */
package com.velmevia.sdk.arviewer.ar.manager

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.velmevia.sdk.arviewer.model.network.Asset
import com.velmevia.sdk.arviewer.model.network.AssetInfo
import com.velmevia.sdk.arviewer.model.network.CategoryAsset
import com.velmevia.sdk.arviewer.model.network.CategoryMaterial
import com.velmevia.sdk.arviewer.model.network.MaterialInfo
import com.velmevia.sdk.arviewer.model.network.SearchCategoryAsset
import com.velmevia.sdk.arviewer.model.network.StyleSet
import com.velmevia.sdk.arviewer.model.network.UBAsset
import com.velmevia.sdk.arviewer.model.network.UBAssetInfo
import com.velmevia.sdk.arviewer.model.network.UBCategory
import com.velmevia.sdk.arviewer.model.network.UBCategoryAsset
import com.velmevia.sdk.arviewer.model.network.UBCategoryMaterial
import com.velmevia.sdk.arviewer.model.network.UBConfirmationResult
import com.velmevia.sdk.arviewer.model.network.UBMaterialInfo
import com.velmevia.sdk.arviewer.model.network.UBStyleSet
import com.velmevia.sdk.arviewer.ui.view.LoadingDialog
import java.lang.reflect.Type

/**
 * contentsBaseUrl is only a constructor parameter here. A non-null value replaces the default
 * field value in the init block at the end of the class.
 */
class UBAssetApiManager @JvmOverloads constructor(private val context: Context, contentsBaseUrl: String? = null) {
    /**
     * Internal so that DismissLoadingDialogRunnable can dismiss these dialogs and clear the list.
     */
    internal val loadingDialogs = ArrayList<LoadingDialog>()
    /**
     * This initializer runs before the init block because Kotlin runs initializers in declaration
     * order. That is why a caller-supplied URL wins, and why the field is never left null.
     */
    private var contentsBaseUrl: String? = "https://contents.example/"
    fun getAllSetList(
        onSuccess: ((styleSetList: ArrayList<UBStyleSet>) -> Unit)? = null,
        onFailure: ((message: String) -> Unit)? = null
    ) {
        // Each call gets its own request object, so no request state is shared between method
        // calls.
        val api = AssetApiManager.Builder(context).getAllSetList()
        api.onSuccess { response ->
            val assetSets = response?.get("asset_sets") as JsonArray

            // Gson parses the raw "asset_sets" array into typed UBStyleSet elements through the
            // ArrayList type built by getParameterizedType.
            val apiSetList =
                Gson().fromJson<ArrayList<UBStyleSet>>(
                    assetSets,
                    getParameterizedType(UBStyleSet::class.java)
                )
            // Only the first thumbnail of each set is used. A set with no thumbnails keeps
            // whatever thumbnail_path Gson gave it. Example: a base of "B/" and a path of
            // "t/1.png" give "B/t/1.png".
            for (set in apiSetList) {
                set.asset_set_thumbnails?.firstOrNull()?.let {
                    set.thumbnail_path = contentsBaseUrl + it.path
                }
            }
            onSuccess?.invoke(apiSetList)
        }
        api.onFailure {
            onFailure?.invoke(it)
        }
    }

    fun getAssetFormat(
        assetUUID: String,
        onSuccess: ((signedUrl: String?) -> Unit)? = null,
        onFailure: ((message: String) -> Unit)? = null
    ) {
        val api = AssetApiManager.Builder(context).getAssetFormat(assetUUID)
        api.onSuccess { response ->
            val assetInfo = Gson().fromJson(response, AssetInfo::class.java)
            // Returns the signed URL of the first format only. If the asset has no formats, the
            // callback receives null.
            val signedUrl = assetInfo.asset_formats.firstOrNull()?.signed_url
            onSuccess?.invoke(signedUrl)
        }
        api.onFailure {
            onFailure?.invoke(it)
        }

    }

    /**
     * Resolves one asset's details and caches the richer AssetInfo form for FigureLoadManager,
     * keyed by the UUID.
     */
    fun getAssetInfo(
        assetUUID: String,
        onSuccess: ((assetInfo: UBAssetInfo) -> Unit)? = null,
        onFailure: ((message: String) -> Unit)? = null
    ) {
        val api = AssetApiManager.Builder(context).getAssetInfo(assetUUID)
        api.onSuccess { response ->
            val ubAssetInfo = Gson().fromJson(response, UBAssetInfo::class.java)
            val assetInfo = Gson().fromJson(response, AssetInfo::class.java)
            // When the styles list is present but empty, the default thumbnail becomes "" rather
            // than the bare base URL.
            assetInfo.asset_styles?.let { styles ->
                ubAssetInfo.default_thumbnail_path =
                    styles.firstOrNull()?.let { contentsBaseUrl + it.thumbnail_path } ?: ""
            }
            // Style thumbnails are copied by matching index from the AssetInfo parse of the same
            // JSON. Color chip paths are prefixed only when they are present.
            ubAssetInfo.asset_styles.forEachIndexed { index, style ->
                if (assetInfo.asset_styles.isNotEmpty()) {
                    style.thumbnail_path = contentsBaseUrl + assetInfo.asset_styles[index].thumbnail_path
                }
                style.color_chip_path?.let {
                    style.color_chip_path = contentsBaseUrl + it
                }
            }
            // Takes the maker name from the first product's commercial property. If any step of
            // that chain is missing, the maker is "-".
            ubAssetInfo.maker =
                assetInfo.asset_products?.firstOrNull()?.commercial_property?.maker?.name ?: "-"
            // The first result for a UUID is kept, and later calls for the same UUID do not
            // replace the cached entry, even if the data has changed.
            if (!FigureLoadManager.cachedAssetInfos.containsKey(assetUUID)) {
                // The base URL is stored with the cached entry, with "" when it is null.
                assetInfo.contentsBaseUrl = contentsBaseUrl ?: ""
                assetInfo.ubAssetInfo = ubAssetInfo
                FigureLoadManager.cachedAssetInfos[assetUUID] = assetInfo
            }
            onSuccess?.invoke(ubAssetInfo)
        }
        api.onFailure {
            onFailure?.invoke(it)
        }

    }

    /**
     * Lists the assets of one set. Each entry's "asset" object becomes a UBAssetInfo carrying a
     * default thumbnail and a maker name.
     */
    fun getAssetListFromSet(
        setID: String,
        onSuccess: ((assetInfoList: ArrayList<UBAssetInfo>) -> Unit)? = null,
        onFailure: ((message: String) -> Unit)? = null
    ) {
        val api = AssetApiManager.Builder(context).getAssetListFromSet(setID)
        api.onSuccess { response ->
            val assetInfoList = ArrayList<UBAssetInfo>()
            val setAssets
                    = response?.get("set_assets") as JsonArray
            // The whole array is also parsed as CategoryAsset so that the maker can be read from
            // the nested product data. Its indices line up with setAssets because both come from
            // the same array.
            val apiAssetList =
                    Gson().fromJson<ArrayList<CategoryAsset>>(
                            setAssets,
                            getParameterizedType(CategoryAsset::class.java)
                    )
            setAssets.forEachIndexed { index, jsonElement ->
                val assetInfo = Gson().fromJson(jsonElement.asJsonObject.get("asset"), UBAssetInfo::class.java)
                assetInfo.default_thumbnail_path =
                        assetInfo.asset_styles.firstOrNull()?.let { contentsBaseUrl + it.thumbnail_path } ?: ""
                // The maker is "-" when the asset, its products, the first product or its maker
                // name is missing.
                assetInfo.maker =
                        apiAssetList[index].asset?.asset_products?.firstOrNull()?.commercial_property?.maker?.name
                                ?: "-"
                assetInfoList.add(assetInfo)
            }
            onSuccess?.invoke(assetInfoList)
        }
        api.onFailure {
            onFailure?.invoke(it)
        }

    }

    /**
     * This search variant lists matching assets. The results have no category, so each
     * UBCategoryAsset gets the search id in both of its first two fields and null for the
     * category.
     */
    fun getCategoryAssetList(
        searchWord: String, offset: Int = 0, limit: Int = 1000,
        onSuccess: ((categoryAssetList: ArrayList<UBCategoryAsset>) -> Unit)? = null,
        onFailure: ((message: String) -> Unit)? = null
    ) {
        val api = AssetApiManager.Builder(context).searchAsset(searchWord, offset, limit)
        api.onSuccess { response ->
            val ubCategoryAssetList = ArrayList<UBCategoryAsset>()
            val assets
                    = response?.get("assets") as JsonArray
            val apiAssetList =
                    Gson().fromJson<ArrayList<SearchCategoryAsset.SearchAsset>>(
                            assets,
                            getParameterizedType(SearchCategoryAsset.SearchAsset::class.java)
                    )
            // The loop walks the raw array only to get each index into apiAssetList. The two lists
            // have the same length because apiAssetList was parsed from this array.
            assets.forEachIndexed { index, jsonElement ->
                val maker: String = when (apiAssetList[index].asset_products!!.size > 0) {
                    true -> {
                        apiAssetList[index].asset_products?.firstOrNull()?.commercial_property?.maker?.name ?: "-"
                    }
                    false -> {
                        "-"
                    }
                }
                // The thumbnail is the first style's path with the base URL prefix. It is null
                // when there are no styles, and the constructor call below then passes "".
                val thumbnailPath = apiAssetList[index].asset_styles?.firstOrNull()?.let { contentsBaseUrl + it.thumbnail_path }
                val categoryAsset = UBCategoryAsset(
                        apiAssetList[index].id,
                        apiAssetList[index].id,
                        null,
                        apiAssetList[index].created_date,
                        apiAssetList[index].asset_uuid,
                        apiAssetList[index].title,
                        thumbnailPath ?: "",
                        maker
                )
                ubCategoryAssetList.add(
                        categoryAsset
                )
            }
            onSuccess?.invoke(ubCategoryAssetList)
        }
        api.onFailure {
            onFailure?.invoke(it)
        }
    }

    /**
     * Lists the assets that belong to the given categories, using the offset and limit paging
     * parameters. By default it returns up to 1000 entries starting at 0.
     */
    fun getCategoryAssetList(
        account: String? = null,
        categoryIds: java.util.ArrayList<Int>,
        offset: Int = 0, limit: Int = 1000,
        onSuccess: ((categoryAssetList: ArrayList<UBCategoryAsset>) -> Unit)? = null,
        onFailure: ((message: String) -> Unit)? = null
    ) {
        // account may be null, so listing can be filtered by category ids alone.
        val api = AssetApiManager.Builder(context).getCategoryAssetList(account, categoryIds, offset, limit)
        api.onSuccess { response ->
            val ubCategoryAssetList = ArrayList<UBCategoryAsset>()
            // Each "asset_categories" element links one asset to one category and holds the asset
            // itself nested inside.
            val assetCategories
                    = response?.get("asset_categories") as JsonArray
            val apiAssetList =
                    Gson().fromJson<ArrayList<CategoryAsset>>(
                            assetCategories,
                            getParameterizedType(CategoryAsset::class.java)
                    )
            assetCategories.forEachIndexed { index, jsonElement ->
                val maker : String =
                        when(apiAssetList[index].asset?.asset_products!!.size > 0){
                    true->{
                        apiAssetList[index].asset?.asset_products?.firstOrNull()?.commercial_property?.maker?.name?:"-"
                    }
                    false->{
                        "-"
                    }
                }
                // An asset with an empty style list is only logged. It is still added to the
                // result with an empty thumbnail path.
                if (apiAssetList[index].asset?.asset_styles?.size == 0){
                    Log.i("UBAssetApiManager","size 0 id: ${apiAssetList[index].asset?.asset_uuid}")
                }
                val thumbnailPath = apiAssetList[index].asset?.asset_styles?.firstOrNull()?.let { contentsBaseUrl + it.thumbnail_path }
                // Unlike the search variant, this one fills the link id, the asset_id and the
                // category_id from the category link record.
                val categoryAsset = UBCategoryAsset(
                    apiAssetList[index].id,
                    apiAssetList[index].asset_id,
                    apiAssetList[index].category_id,
                    apiAssetList[index].created_date,
                    apiAssetList[index].asset?.asset_uuid,
                    apiAssetList[index].asset?.title,
                    thumbnailPath ?: "",
                    maker
                )
                ubCategoryAssetList.add(
                    categoryAsset
                )
            }
            onSuccess?.invoke(ubCategoryAssetList)
        }
        api.onFailure {
            onFailure?.invoke(it)
        }
    }

    /**
     * Fetches the given categories. Thumbnail paths are rewritten on the top level and on up to
     * four nested levels of subcategories.
     */
    fun getCategoryList(
        categoryIds: java.util.ArrayList<Int>,
        onSuccess: ((categoryList: ArrayList<UBCategory>) -> Unit)?,
        onFailure: ((message: String) -> Unit)?
    ) {
        val api = AssetApiManager.Builder(context).getCategoryList(categoryIds)
        // The response is required to be non-null here, unlike the handlers that use the safe call
        // operator.
        api.onSuccess { response ->
            val categoryList
                    = response!!["categories"] as JsonArray
            val apiCategoryList =
                    Gson().fromJson<ArrayList<UBCategory>>(
                            categoryList,
                            getParameterizedType(UBCategory::class.java)
                    )
            for (apiCategory in apiCategoryList) {
                // Only the first thumbnail is used. A category with an empty thumbnail list keeps
                // its parsed thumbnail_path.
                if(apiCategory.category_thumbnails!!.size > 0){
                    apiCategory.thumbnail_path = contentsBaseUrl + apiCategory.category_thumbnails?.get(0)?.path
                }
                apiCategory.subcategories?.let {
                    for (subCategory in it) {
                        if(subCategory.category_thumbnails!!.size > 0){
                            subCategory.thumbnail_path = contentsBaseUrl + subCategory.category_thumbnails?.get(0)?.path
                        }
                        subCategory.subcategories?.let {
                            for (subsubCategory in it) {
                                if(subsubCategory.category_thumbnails!!.size > 0){
                                    subsubCategory.thumbnail_path = contentsBaseUrl + subsubCategory.category_thumbnails?.get(0)?.path
                                }
                                subsubCategory.subcategories?.let {
                                    for (subsubsubCategory in it) {
                                        if(subsubsubCategory.category_thumbnails!!.size > 0){
                                            subsubsubCategory.thumbnail_path = contentsBaseUrl + subsubsubCategory.category_thumbnails?.get(0)?.path
                                        }
                                        subsubsubCategory.subcategories?.let {
                                            // This is the deepest level that gets rewritten: five
                                            // levels counting the top. Subcategories below this
                                            // level keep the paths exactly as parsed.
                                            for (subsubsubsubCategory in it) {
                                                if(subsubsubsubCategory.category_thumbnails!!.size > 0){
                                                    subsubsubsubCategory.thumbnail_path = contentsBaseUrl + subsubsubsubCategory.category_thumbnails?.get(0)?.path
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            onSuccess?.invoke(apiCategoryList)
        }
        api.onFailure {
            onFailure?.invoke(it)
        }
    }

    /**
     * Fetches the categories under one parent. Only the returned top-level entries get base-URL
     * thumbnail paths, and their subcategories are left exactly as parsed.
     */
    fun getCategoryListAtAll(
        parentCategoryId: Int,
        onSuccess: ((categoryList: ArrayList<UBCategory>) -> Unit)?,
        onFailure: ((message: String) -> Unit)?
    ) {
        val api = AssetApiManager.Builder(context).getCategoryListAtAll(parentCategoryId)
        api.onSuccess { response ->
            val categoryList
                    = response!!["categories"] as JsonArray
            val apiCategoryList =
                    Gson().fromJson<ArrayList<UBCategory>>(
                            categoryList,
                            getParameterizedType(UBCategory::class.java)
                    )
            for (apiCategory in apiCategoryList) {
                if(apiCategory.category_thumbnails!!.size > 0){
                    apiCategory.thumbnail_path = contentsBaseUrl + apiCategory.category_thumbnails?.get(0)?.path
                }
            }
            onSuccess?.invoke(apiCategoryList)
        }
        api.onFailure {
            onFailure?.invoke(it)
        }
    }


    /**
     * This search variant lists materials matching a word. It uses the same mapping as the
     * category-id variant below, applied to the "material_categories" array.
     */
    fun getCategoryMaterialList(
        searchWord: String, offset: Int = 0, limit: Int = 1000,
        onSuccess: ((categoryMaterialList: ArrayList<UBCategoryMaterial>) -> Unit)? = null,
        onFailure: ((message: String) -> Unit)? = null
    ) {
        val api = AssetApiManager.Builder(context).searchMaterial(searchWord, offset, limit)
        api.onSuccess { response ->
            val ubCategoryMaterialList = ArrayList<UBCategoryMaterial>()
            val materialCategories
                    = response?.get("material_categories") as JsonArray
            val apiMaterialList =
                    Gson().fromJson<ArrayList<CategoryMaterial>>(
                            materialCategories,
                            getParameterizedType(CategoryMaterial::class.java)
                    )
            // The loop index pairs each raw element with its parsed CategoryMaterial, because both
            // lists come from the same array.
            materialCategories.forEachIndexed { index, jsonElement ->
                val maker : String =
                        when(apiMaterialList[index].material!!.material_products!!.size > 0){
                    true->{
                        apiMaterialList[index].material?.material_products?.firstOrNull()?.commercial_property?.maker?.name?:"-"
                    }
                    false->{
                        "-"
                    }
                }
                // The thumbnail is taken from the material's first thumbnail entry, not from a
                // style. It stays null when there is none, because UBCategoryMaterial is given
                // thumbnailPath with no "" fallback.
                val thumbnailPath = apiMaterialList[index].material?.material_thumbnails?.firstOrNull()?.let { contentsBaseUrl + it.path }
                val categoryMaterial = UBCategoryMaterial(
                    apiMaterialList[index].id,
                    apiMaterialList[index].material_id,
                    apiMaterialList[index].category_id,
                    apiMaterialList[index].created_date,
                    apiMaterialList[index].material?.title,
                    thumbnailPath,
                    maker

                )
                ubCategoryMaterialList.add(
                    categoryMaterial
                )
            }
            onSuccess?.invoke(ubCategoryMaterialList)
        }
        api.onFailure {
            onFailure?.invoke(it)
        }
    }

    /**
     * Lists the materials of the given categories. By default it returns up to 1000 entries
     * starting at offset 0.
     */
    fun getCategoryMaterialList(
        categoryIds: java.util.ArrayList<Int>,
        offset: Int = 0, limit: Int = 1000,
        onSuccess: ((categoryMaterialList: ArrayList<UBCategoryMaterial>) -> Unit)? = null,
        onFailure: ((message: String) -> Unit)? = null
    ) {
        val api = AssetApiManager.Builder(context).getCategoryMaterialList(categoryIds, offset, limit)
        api.onSuccess { response ->
            val ubCategoryMaterialList = ArrayList<UBCategoryMaterial>()
            val materialCategories
                    = response?.get("material_categories") as JsonArray
            val apiMaterialList =
                    Gson().fromJson<ArrayList<CategoryMaterial>>(
                            materialCategories,
                            getParameterizedType(CategoryMaterial::class.java)
                    )
            materialCategories.forEachIndexed { index, jsonElement ->
                val maker : String =
                        when(apiMaterialList[index].material!!.material_products!!.size > 0){
                    true->{
                        apiMaterialList[index].material?.material_products?.firstOrNull()?.commercial_property?.maker?.name?:"-"
                    }
                    false->{
                        "-"
                    }
                }
                val thumbnailPath = apiMaterialList[index].material?.material_thumbnails?.firstOrNull()?.let { contentsBaseUrl + it.path }
                val categoryMaterial = UBCategoryMaterial(
                        apiMaterialList[index].id,
                        apiMaterialList[index].material_id,
                        apiMaterialList[index].category_id,
                        apiMaterialList[index].created_date,
                        apiMaterialList[index].material?.title,
                        thumbnailPath,
                        maker

                )
                ubCategoryMaterialList.add(
                        categoryMaterial
                )
            }
            onSuccess?.invoke(ubCategoryMaterialList)
        }
        api.onFailure {
            onFailure?.invoke(it)
        }
    }

    /**
     * Resolves one material and caches the MaterialInfo form by the given materialID. Unlike the
     * asset cache, no base URL is stored with the entry.
     */
    fun getMaterialInfo(
        materialID: String,
        onSuccess: ((materialInfo: UBMaterialInfo) -> Unit)? = null,
        onFailure: ((message: String) -> Unit)? = null
    ) {
        val api = AssetApiManager.Builder(context).getMaterialInfo(materialID)
        api.onSuccess { response ->
            val ubMaterialInfo = Gson().fromJson(response, UBMaterialInfo::class.java)
            // The response is parsed twice. UBMaterialInfo is what the caller receives, and
            // MaterialInfo supplies the thumbnails and products and is what gets cached.
            val materialInfo = Gson().fromJson(response, MaterialInfo::class.java)
            // When the thumbnail list is present but empty, the default thumbnail is "".
            materialInfo.material_thumbnails?.let { thumbnails ->
                ubMaterialInfo.default_thumbnail_path =
                    thumbnails.firstOrNull()?.let { contentsBaseUrl + it.path } ?: ""
            }
            ubMaterialInfo.maker =
                    materialInfo.material_products.firstOrNull()?.commercial_property?.maker?.name?:"-"
            // The first result for a material id is kept, and later lookups leave the cached entry
            // unchanged.
            if (!FigureLoadManager.cachedMaterialInfos.containsKey(materialID)) {
                materialInfo.ubMaterialInfo = ubMaterialInfo
                FigureLoadManager.cachedMaterialInfos[materialID] = materialInfo
            }
            onSuccess?.invoke(ubMaterialInfo)
        }
        api.onFailure {
            onFailure?.invoke(it)
        }

    }

    /**
     * Lists the caller's private assets. Here the "assets" entry is read with the safe call
     * operator and converted with asJsonArray, instead of being cast.
     */
    fun getPrivateAssetList(
        onSuccess: ((assetList: ArrayList<UBAsset>) -> Unit)? = null,
        onFailure: ((message: String) -> Unit)? = null
    ) {
        val api = AssetApiManager.Builder(context).getPrivateAssetList()
        api.onSuccess { response ->
            val ubAssetList = ArrayList<UBAsset>()
            val assets
                    = response?.get("assets")?.asJsonArray
            val apiAssetList =
                    Gson().fromJson<ArrayList<Asset>>(
                            assets,
                            getParameterizedType(Asset::class.java)
                    )
            for (asset in apiAssetList) {
                // thumbnail_path is passed on as received, without the contentsBaseUrl prefix that
                // the other list methods add.
                ubAssetList.add(UBAsset(asset.asset_uuid, asset.title, asset.thumbnail_path, asset.enabled, asset.created_date))
            }
            onSuccess?.invoke(ubAssetList)
        }
        api.onFailure {
            onFailure?.invoke(it)
        }

    }

    /**
     * Returns the search categories exactly as parsed, without rewriting any thumbnail paths.
     */
    fun getSearchCategoryList(
        onSuccess: ((searchCategoryList: ArrayList<UBCategory>) -> Unit)? = null,
        onFailure: ((message: String) -> Unit)? = null
    ) {
        val api = AssetApiManager.Builder(context).getSearchCategoryList()
        api.onSuccess { response ->
            val searchCategoryList
                    = response!!["categories"] as JsonArray
            val apiSearchCategoryList =
                    Gson().fromJson<ArrayList<UBCategory>>(
                            searchCategoryList,
                            getParameterizedType(UBCategory::class.java)
                    )
            onSuccess?.invoke(apiSearchCategoryList)
        }
        api.onFailure {
            onFailure?.invoke(it)
        }

    }

    /**
     * Internal check of an app id. The callback receives only the is_valid flag from the
     * confirmation result.
     */
    internal fun getServiceValidation(
        appId: String,
        onSuccess: ((isValid: Boolean) -> Unit)?,
        onFailure: ((message: String) -> Unit)?
    ) {
        val api = AssetApiManager.Builder(context).getServiceValidation(appId)
        api.onSuccess { response ->
            val result = Gson().fromJson(response, UBConfirmationResult::class.java)
            onSuccess?.invoke(result.is_valid)
        }
        api.onFailure {
            onFailure?.invoke(it)
        }

    }

    /**
     * Builds the style-set list for a space code and an interior code. Space sets and plate sets
     * are merged so that sets present in both groups come first.
     */
    fun getSetList(
        spaceCode: String?,
        interiorCode: String?,
        onSuccess: ((styleSetList: ArrayList<UBStyleSet>) -> Unit)? = null,
        onFailure: ((message: String) -> Unit)? = null
    ) {
        val api = AssetApiManager.Builder(context).getSetList(spaceCode, interiorCode)
        // These lists are created once per call, outside the success handler, and the handler
        // appends to them.
        var allSets = arrayListOf<StyleSet>()
        var ubAllSets = arrayListOf<UBStyleSet>()
        api.onSuccess { response ->
            var spaceSets = arrayListOf<StyleSet> ()
            var plateSets = arrayListOf<StyleSet> ()
            var spacePlateSets = arrayListOf<StyleSet>()
            var spaceAndPlateSets = arrayListOf<StyleSet>()
            val masterCodes = response?.get("master_codes") as JsonArray
            // Each master code is sorted by its "category" value. "space" goes to spaceSets and
            // every other value goes to plateSets. If several master codes share a group, the last
            // one replaces the earlier ones rather than being added to them.
            masterCodes.forEach{
                val masterObj = it as JsonObject
                val category = masterObj.get("category")
                if(category.asString == "space") {
                    spaceSets  = Gson().fromJson<ArrayList<StyleSet>>(
                        masterObj.get("asset_set_interior_styles") as JsonArray,
                        getParameterizedType(StyleSet::class.java)
                    )
                } else {
                    plateSets = Gson().fromJson<ArrayList<StyleSet>>(
                        masterObj.get("asset_set_interior_styles") as JsonArray,
                        getParameterizedType(StyleSet::class.java)
                    )
                }
            }

            // Plate sets sharing an asset set with a space set are moved out of plateSets and listed first
            spaceSets.forEach { spaceSet ->
                var itr = plateSets.iterator()
                // matched records whether this space set shared an asset_set_id with at least one
                // plate set. If it did not, the space set itself is kept.
                var matched = false
                while (itr.hasNext()) {
                    val plateSet = itr.next()
                    if(spaceSet.asset_set_id == plateSet.asset_set_id) {
                        // Removing through the iterator lets plate sets be taken out of the list
                        // while it is being walked, and it keeps each moved plate set from also
                        // appearing in the remainder.
                        itr.remove()
                        spaceAndPlateSets.add(plateSet)
                        matched = true
                    }
                }
                if (!matched) spacePlateSets.add(spaceSet)
            }

            // Resulting order: plate sets matched to a space set, then space sets that matched no
            // plate set, then unmatched plate sets.
            allSets.addAll(spaceAndPlateSets)
            allSets.addAll(spacePlateSets)
            allSets.addAll(plateSets)

            // Example: space ids [1,2] and plate ids [2,3] give spaceAndPlateSets [plate 2],
            // spacePlateSets [space 1] and the remaining plateSets [plate 3]. The final order is
            // therefore plate 2, space 1, plate 3. Space set 2 is dropped because its plate set
            // took its place.
            for(set in allSets){
                // The title, dates and thumbnail come from the nested asset_set object, and the
                // thumbnail gets the base URL prefix.
                val style = UBStyleSet(set.id,set.asset_set_id,set.asset_set.title,contentsBaseUrl + set.asset_set.thumbnail_path,set.asset_set.created_date,set.asset_set.updated_date,set.asset_set.deleted_date)
                ubAllSets.add(style)
            }
            onSuccess?.invoke(ubAllSets)
        }
        api.onFailure {
            onFailure?.invoke(it)
        }
    }

    /**
     * Builds the runtime type for ArrayList<T> so that Gson creates elements of the given class
     * rather than generic maps.
     */
    private fun <T> getParameterizedType(clazz: Class<T>): Type {
        return TypeToken.getParameterized(ArrayList::class.java, clazz).type
    }

    /**
     * Runs after the field initializer above. A null argument leaves the default base URL in
     * place.
     */
    init {
        if (contentsBaseUrl != null) {
            this.contentsBaseUrl = contentsBaseUrl
        }
    }
}

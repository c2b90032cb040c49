/*
 * Shows a product's 3D model in an embedded product viewer, lets the user step through the
 * product's options and choose among an option's assets and styles, then passes the chosen asset
 * to the AR screen or back to the caller. Startup runs onCreate → initControls → loadProduct,
 * which records the code in a history preference and fetches the product JSON on a background
 * thread; applyProductData then picks the option matching CasamiaConst.optionCode, and
 * setOption/applyOption rebuild the spinner and load the first selectable asset. Asset loading
 * runs loadAssetInfo → fetchAssetInfo (background network) → applyAssetInfo (UI thread) →
 * loadFigure, whose listener attaches the figure and applies its style. While an asset loads,
 * isLoading blocks option, asset and AR actions until a load callback or an early return clears
 * it. Much of the state, such as the asset ids in use, set ids and mode flags, lives in
 * CasamiaConst and is shared with other screens.
 */
package com.galvidor.casamia.module.arviewer.product

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.galvidor.casamia.R
import com.galvidor.casamia.module.arviewer.ar.ARCustomActivity
import com.galvidor.casamia.module.arviewer.common.AssetInfoData
import com.galvidor.casamia.module.arviewer.common.CasamiaConst
import com.galvidor.casamia.module.arviewer.common.ProductInfoData
import com.galvidor.casamia.module.arviewer.common.ProductOptionAsset
import com.galvidor.casamia.module.arviewer.product.adapter.CustomStyleItemAdapter
import com.galvidor.casamia.module.arviewer.product.adapter.StyleItemDecoration
import com.velmevia.sdk.arviewer.ar.UBArViewer
import com.velmevia.sdk.arviewer.ar.UBProductViewer
import com.velmevia.sdk.arviewer.ar.listener.OnLoadListener
import com.velmevia.sdk.arviewer.ar.manager.FigureLoadManager
import com.velmevia.sdk.arviewer.ar.node.Figure
import com.velmevia.sdk.arviewer.model.network.AssetInfo
import com.velmevia.sdk.arviewer.model.network.AssetStyle
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * Holds the fetched product and two indexes into it: optionNumber selects an entry of
 * mProductInfoData.option, and assetNumber selects a position in that option's
 * onlineProductOptionAssets.
 */
class ProductCustomActivity : AppCompatActivity() {
    var TAG = "ProductCustomActivity"
    private var mProductInfoData : ProductInfoData? = null
    private var mAssetInfo : AssetInfo? = null
    var ubProductViewer: UBProductViewer? = null
    private var styleRecyclerView : RecyclerView? = null
    private var styleAdapter : CustomStyleItemAdapter? = null
    /**
     * Style id last applied through setStyleForColorChip, sent as SELECTED_MODELING_STYLE when
     * leaving for AR or returning a result; it stays empty until a style is applied.
     */
    private var selectedStyle = ""
    var selectedStyleTextView : TextView? = null

    private var loadFigureBtn : Button? = null

    private var mainTitle : TextView? = null
    private var subTitle : TextView? = null
    var arBtnCover: ConstraintLayout? = null
    private var closeBtn : Button? = null

    private var goToARBtn : Button? = null
    private var spinnerDropdown: Spinner? = null

    private var styleLeftBtn : Button? = null
    private var styleRightBtn : Button? = null

    /**
     * Set at the start of loadAssetInfo and cleared by each of its early returns, by the catch
     * around fetchAssetInfo, and by the figure listener's onFinally or onLoadFail.
     */
    var isLoading = false
    var lastAttachedFigure : Figure? = null

    private var assetNumber = 0
    private var optionNumber = 0
    /**
     * Positions in the current option's asset list whose assets are selectable, meaning they were
     * not consumed from CasamiaConst.assetIds; elementPositions[i] gives the asset position behind
     * spinner row i, and the two lists are compared through it.
     */
    var assetNumbers = ArrayList<Int>()
    //스피너 항목별 전체 목록 인덱스
    private var elementPositions = ArrayList<Int>()



    /**
     * Builds the spinner for the current option: one row per asset that has a loaded_style label,
     * with rows enabled only for assets not already in use. It also updates the shared set
     * counters in CasamiaConst. If the spinner, the product data or the option's asset list is
     * null, it returns before changing anything.
     */
    private fun initDropdown() {
        spinnerDropdown?: return
        mProductInfoData?: return
        val assetList = mProductInfoData?.option?.get(optionNumber)?.onlineProductOptionAssets ?: return
        //모델 이름 리스트
        val elements = ArrayList<String>()
        //버튼 비활성화를 위한 모델 넘버 리스트
        assetNumbers = ArrayList<Int>()
        elementPositions = ArrayList<Int>()

        // Working copy of the in-use asset ids; each match removes one entry. Example: in-use [A,
        // A] and assets A, A, A → the first two assets consume both entries and are disabled, and
        // the third finds no match and becomes selectable.
        val assetIdArray = ArrayList<String>()
        CasamiaConst.assetIds?.forEach { assetIdArray.add(it) }

        // position is incremented before the skip for assets without asset data, so it stays a
        // true index into onlineProductOptionAssets even when rows are skipped.
        var position = -1
        val matchOption = mProductInfoData?.option?.get(optionNumber)
        matchOption?.onlineProductOptionAssets?.let { itm ->
            itm.forEach loop@ {
                position++
                //어셋을 소유하고 있지 않다면 패스
                it.asset?: return@loop
                //사용 중인 에셋 리스트에서 지워준다
                var findIndex = -1
                var outAssetId = false
                // return@nestedLoop only ends the current lambda call, so the scan continues and
                // findIndex holds the last matching entry; either way only one entry is removed.
                assetIdArray.forEachIndexed nestedLoop@ { index, assetId ->
                    //사용 중인 에셋과 일치한다면
                    if (it.assetId == assetId) {
                        outAssetId = true
                        findIndex = index
                        return@nestedLoop
                    }
                }

                if (outAssetId) {
                    assetIdArray.removeAt(findIndex)
                }

                it.asset?.let { innerIt ->
                    innerIt.styles?.forEach { st ->
                        if (st.styleId == it.styleId) {
                            // The label joins the option names of the style's sap items, each
                            // found through a matching ifVr005Options goods code. Example: names
                            // Oak then Red → "Oak" after the first item and "Oak, Red" after the
                            // second.
                            var styleName = ""
                            st.sapItems?.forEach { innerSapItem ->
                                Log.d(TAG, "ifVr005Options : ${it.ifVr005Options?.size}")
                                var optionName = ""
                                it.ifVr005Options?.forEach { insideIfVr005Option ->
                                    Log.d(TAG, "ifVr005Options Code : ${insideIfVr005Option.il_GOODS_CODE} / ${innerSapItem.sapCode}")
                                    if (insideIfVr005Option.il_GOODS_CODE == innerSapItem.sapCode) {
                                        Log.d(TAG, "ifVr005Options Name : ${insideIfVr005Option.optn_NAME}")
                                        // If several options share a goods code, the last match
                                        // wins.
                                        optionName = insideIfVr005Option.optn_NAME!!
                                    }
                                }

                                if (styleName != "") {
                                    styleName = "$styleName, "
                                }
                                if (optionName != "") {
                                    styleName = "$styleName$optionName"
                                }

                                // Takes option_name from the ifVr005List entry whose detail id
                                // equals this option's optionCode; the loop repeats for each sap
                                // item and writes the same value each time.
                                mProductInfoData?.ifVr005List?.forEach { info ->
                                    //옵션 id 매칭 성공하면
                                    if (info.m_IL_ITEM_OPTN_DETL_ID.equals(matchOption?.optionCode)) {
                                        it.option_name = info.optn_NAME
                                    }
                                }
                            }
                            // loaded_style is set here only when the asset's styleId matches one
                            // of its styles; otherwise the object keeps whatever value it already
                            // held.
                            it.loaded_style = styleName
                        }
                    }
                }
                Log.d(TAG, "Product Option Name : ${it.asset?.name}")

                // Only labelled assets become rows, and a row is selectable only if its asset was
                // not found among the in-use ids.
                if (it.loaded_style != null) {
                    elements.add(it.loaded_style!!)
                    elementPositions.add(position)
                    if (!outAssetId) {
                        assetNumbers.add(position)
                    }
                }
            }
        }

        // A new set id is drawn only while setLogic isn't already true. Example: lastSetId 3 →
        // both lastSetId and setId become 4; later calls made while setLogic stays true keep 4.
        if (CasamiaConst.setLogic != true) {
            CasamiaConst.lastSetId = CasamiaConst.lastSetId + 1
            CasamiaConst.setId = CasamiaConst.lastSetId
        }
        CasamiaConst.setCount = elements.size
        CasamiaConst.setProduct = if (elements.size > 1) true else false
        // setLogic becomes true only when more than one asset in this option is selectable, and it
        // then controls both this counter and whether applyOption keeps the in-use ids.
        CasamiaConst.setLogic = if (assetNumbers.size > 1) true else false

        // With one row or none the spinner is hidden; INVISIBLE still keeps its space in the
        // layout.
        if (elements.size > 1) {
            spinnerDropdown?.visibility = View.VISIBLE
            Log.d(TAG, "ItemSize : ${elements.size}")
            spinnerDropdown?.adapter = object: ArrayAdapter<String>(this@ProductCustomActivity, android.R.layout.simple_spinner_dropdown_item, elements) {
                //BaseAdapter(ArrayAdapter extends from BaseAdapter)
                override fun getDropDownView(i: Int, view: View?, viewGroup: ViewGroup): View {
                    val mView = super.getDropDownView(i, view, viewGroup)
                    val background = mView.background
                    background?.alpha = 128
                    val tv = mView.findViewById<View>(android.R.id.text1) as TextView
                    Log.d(TAG,"Spinner Adapter : ${mView}, ${tv}")
                    tv.setTextColor(Color.LTGRAY)
                    for (itm: Int in assetNumbers) {
                        if (elementPositions[i] == itm) {
                            Log.d(TAG,"Spinner Same Number : ${i}, ${itm}")
                            background?.alpha = 255
                            tv.setTextColor(Color.BLACK)
                        }
                    }
                    mView.requestLayout()
                    return mView
                }
                // Disabled rows cannot be picked; for selectable rows the base adapter decides.
                override fun isEnabled(position: Int): Boolean {
                    for (itm: Int in assetNumbers) {
                        if (elementPositions[position] == itm) {
                            return super.isEnabled(position)
                        }
                    }
                    return false
                }
            }
            spinnerDropdown?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // Loads the asset behind the chosen row only if it is selectable. The setSelection
                // call in refreshStyleButton can also reach this listener, and the isLoading check
                // in setAsset keeps it from starting a second load during the first.
                override fun onItemSelected(parent: AdapterView<*>, view: View, i: Int, id: Long) {
                    for (itm: Int in assetNumbers) {
                        if (itm == elementPositions[i]) {
                            setAsset(itm)
                        }
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        } else {
            spinnerDropdown?.visibility = View.INVISIBLE
        }
    }

    /**
     * Runs on the AsyncTask thread started by loadAssetInfo. It makes a blocking GET for the asset
     * JSON and stores the raw string on the option asset, on this activity and in CasamiaConst. It
     * then parses the string with Gson and hands the data to applyAssetInfo on the UI thread.
     * JSONObject parsing comes first, so a body that is not a JSON object throws here, and the
     * caller's catch clears isLoading.
     */
    private fun fetchAssetInfo(assetId: String?, optionAsset: ProductOptionAsset) {
        val assetUrl = "https://api.shop.example/api/interior/modelings/" + assetId
        val client = CasamiaConst.newOkHttpClientBuilder()
        val getRequest = Request.Builder().url(assetUrl).build()
        val response: Response? = client?.let { cl ->
            cl.build().newCall(getRequest).execute()
        }
        val jsonStr = response?.body?.string()

        val indentedJson = JSONObject(jsonStr).toString(2)
        // assetJson, with "devvcnt" replaced by "vcnt", is only logged; the stored and parsed
        // strings are the unmodified response body.
        var assetJson = indentedJson.replace("devvcnt", "vcnt")
        optionAsset.assetInfoString = jsonStr
        assetInfoString = jsonStr
        CasamiaConst.assetInfoString = jsonStr
        Log.d("loadAssetInfo", "Asset Json String : $assetJson")

        val assetInfoData = Gson().fromJson(jsonStr, AssetInfoData::class.java)
        // Each early exit clears isLoading itself, because no figure load follows to clear it.
        if (assetInfoData == null) {
            Log.d("loadAssetInfo", "No AssetInfoData")
            isLoading = false
            return
        }
        val assetInfo = assetInfoData.data
        if (assetInfo == null) {
            Log.d("loadAssetInfo", "No assetInfo")
            isLoading = false
            return
        }
        runOnUiThread {
            applyAssetInfo(assetInfo, this, optionAsset)
        }
    }

    /**
     * Background-thread product fetch. The indented JSON is also written to a timestamped file in
     * the ShopData folder. When statusCode is "404", the response's detail text is shown as a
     * toast and the data is not applied; otherwise the result replaces mProductInfoData and
     * applyProductData runs on the UI thread.
     */
    private fun fetchProduct(productId: String, activity: ProductCustomActivity) {
        val url = "https://api.shop.example/api/interior/online/products/code/" + productId
        val client = CasamiaConst.newOkHttpClientBuilder()
        val getRequest = Request.Builder().url(url).build()
        val response: Response? = client?.let { cl ->
            cl.build().newCall(getRequest).execute()
        }
        val jsonStr = response?.body?.string()
        Log.d(TAG, "Load Product Response : $jsonStr")
        val indentedJson = JSONObject(jsonStr).toString(2)
        saveText(indentedJson, baseContext, "ShopData")
        Log.d(TAG, "Product Json String : $indentedJson")
        val productInfo = Gson().fromJson(jsonStr, ProductInfoData::class.java)
        if (productInfo == null) {
            Log.d("loadProduct", "No ProductInfoData")
            return
        }
        if (productInfo.statusCode == "404") {
            runOnUiThread {
                showProductDetail(this, productInfo)
            }
            return
        }
        mProductInfoData = productInfo
        runOnUiThread {
            applyProductData(this)
        }
    }

    private fun showProductDetail(activity: ProductCustomActivity, data: ProductInfoData) {
        Toast.makeText(activity, data.detail, Toast.LENGTH_SHORT).show()
    }

    private var assetInfoString : String? = null

    private var productCode : String? = null

    /**
     * Moves productId to the front of the comma-separated PRODUCT_CODES history, drops its older
     * copies and any empty entries, and then fetches the product. Example: history "B,A,C" and id
     * "A" → others [B, C] → "A,B,C".
     */
    private fun loadProduct(productId : String?) {
        if (productId == null) return
        //historu save
        val pref = getSharedPreferences("com.galvidor.casamia.module.arviewer", Context.MODE_PRIVATE)
        val editor = pref.edit() //Class that modifies the data in the SharedPreferences. Access via edit().
        var pCodes = pref.getString("PRODUCT_CODES", "") //Load previously searched codes - if no value, return empty string

        //if previous history exists.
        if (pCodes != null && pCodes != "") {
            var pCodesArray = pCodes.split(",")
            var pCodesArrayResult = ArrayList<String>();

            pCodesArray.forEach {
                if (it != productId) pCodesArrayResult.add(it)
            }

            pCodes = productId
            if (pCodesArrayResult.size>0) {
                pCodesArrayResult.forEach {
                    if (it != "") pCodes += "," + it
                }
            }

            editor.putString("PRODUCT_CODES", pCodes)
        } else { //previous history doesn't exist.
            editor.putString("PRODUCT_CODES", productId)
        }
        editor.apply()
        Log.d(TAG, "History Product Codes ${pCodes}")

        Log.d("loadProduct", "Product ID $productId")
        // fetchProduct does blocking network I/O, so it runs on the AsyncTask executor; any
        // exception there, including a parse failure, is only printed.
        AsyncTask.execute {
            try {
                fetchProduct(productId, this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Picks the option whose optionCode equals CasamiaConst.optionCode; if several match the last
     * wins, and with no match index 0 is used.
     */
    private fun applyProductData(activity: ProductCustomActivity) {
        mainTitle?.text = mProductInfoData?.name

        optionNumber = 0
        var index = 0
        mProductInfoData?.option?.forEach {
            if (CasamiaConst.optionCode == it.optionCode) {
                optionNumber = index
            }
            index++
        }

        setOption(optionNumber)
    }

    //view ui
    private fun initControls() {
        ubProductViewer = findViewById(R.id.ub_product_viewer)
        styleRecyclerView = findViewById(R.id.rv_asset_style)
        styleRecyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        styleRecyclerView?.addItemDecoration(StyleItemDecoration(20, 20))
        // StyleSelected is the callback the adapter calls when a style is tapped.
        styleAdapter = CustomStyleItemAdapter(this, StyleSelected(this))
        styleRecyclerView?.adapter = styleAdapter

        selectedStyleTextView = findViewById(R.id.tv_style_select)

        loadFigureBtn = findViewById(R.id.btn_load_figure)
        loadFigureBtn?.setOnClickListener { button ->
            noOpClick(button)
        }
        loadFigureBtn?.visibility = View.GONE

        mainTitle = findViewById(R.id.txt_info_title)
        subTitle = findViewById(R.id.txt_subtitle)
        arBtnCover = findViewById(R.id.ar_btn_cover)

        mainTitle?.text = ""
        subTitle?.text = ""

        closeBtn = findViewById(R.id.btn_info_close)
        closeBtn?.setOnClickListener { button ->
            onCloseClick(button)
        }

        goToARBtn = findViewById(R.id.btn_go_ar)
        goToARBtn?.setOnClickListener(View.OnClickListener { button ->
            onArButtonClick(button)
        })

        spinnerDropdown = findViewById(R.id.spinner)

        styleLeftBtn = findViewById(R.id.btn_style_left)
        styleLeftBtn?.setOnClickListener(View.OnClickListener { button ->
            onPreviousOptionClick(button)
        })

        styleRightBtn = findViewById(R.id.btn_style_right)
        styleRightBtn?.setOnClickListener(View.OnClickListener { button ->
            onNextOptionClick(button)
        })


        // The product load starts only after every view is bound, because the results are written
        // into them.
        loadProduct(productCode)
    }

    private fun onNextOptionClick(button: View) {
        if (isLoading) return
        // Stops at the last index. Example: with 3 options and optionNumber 2 the click does
        // nothing.
        if (optionNumber >= mProductInfoData?.option?.size?.minus(1)!!) return
        setOption(optionNumber + 1)
        refreshStyleButton()
    }

    private fun onPreviousOptionClick(button: View) {
        if (isLoading) return
        if (optionNumber <= 0) return
        setOption(optionNumber - 1)
        refreshStyleButton()
    }

    /**
     * Dims an arrow to alpha 50 at either end of the option list and restores 255 elsewhere, then
     * moves the spinner to the current asset's row.
     */
    private fun refreshStyleButton() {
        if (mProductInfoData?.option != null) {
            styleLeftBtn?.visibility = View.VISIBLE
            styleRightBtn?.visibility = View.VISIBLE
            // 옵션 목록의 처음과 끝에서는 화살표 버튼을 흐리게 표시
            if (optionNumber <= 0) {
                styleLeftBtn?.background?.alpha = 50
            } else {
                styleLeftBtn?.background?.alpha = 255
            }
            if (optionNumber >= mProductInfoData?.option?.size?.minus(1)!!) {
                styleRightBtn?.background?.alpha = 50
            } else {
                styleRightBtn?.background?.alpha = 255
            }
            styleLeftBtn?.requestLayout()
            styleRightBtn?.requestLayout()
            // indexOf turns the asset position back into a spinner row. Example: elementPositions
            // [0, 2, 3] and assetNumber 2 → row 1.
            spinnerDropdown!!.setSelection(elementPositions.indexOf(assetNumber))
            return
        }
        Log.d(TAG, "refreshStyleButton : failed")
    }

    /**
     * Sets isLoading first so other actions are blocked. If the asset already holds its AssetInfo
     * from an earlier fetch, it goes straight to loadFigure; otherwise it records the asset id in
     * CasamiaConst and fetches the info in the background.
     */
    private fun loadAssetInfo(optionAsset: ProductOptionAsset?) {
        isLoading = true
        if (optionAsset == null) {
            isLoading = false
            return
        }
        if (optionAsset.assetInfo != null) {
            runOnUiThread {
                loadFigureForAsset(this, optionAsset)
            }
            return
        }
        val assetID = optionAsset.assetId
        CasamiaConst.assetId = assetID
        Log.d("loadAssetInfo", "assetID : ${assetID}")
        AsyncTask.execute {
            try {
                fetchAssetInfo(assetID, optionAsset)
            } catch (e: Exception) {
                e.printStackTrace()
                isLoading = false
            }
        }
    }

    private fun loadFigureForAsset(activity: ProductCustomActivity, optionAsset: ProductOptionAsset) {
        activity.loadFigure(optionAsset)
    }

    /**
     * Changes "devvcnt" to "vcnt" in each material's diffuse map, sets opacity to 1, clears
     * contentsBaseUrl, and fills the style list and its label. It then caches the info on the
     * option asset so later selections skip the fetch, and loads the figure.
     */
    private fun applyAssetInfo(
        assetInfo: AssetInfo,
        activity: ProductCustomActivity,
        optionAsset: ProductOptionAsset
    ) {
        assetInfo.asset_styles.forEach {
            it.asset_geometry_materials?.forEach { material ->
                var mapDiffuse = material.material?.data?.map_diffuse
                mapDiffuse = mapDiffuse?.replace("devvcnt", "vcnt")
                material.material?.data?.map_diffuse = mapDiffuse
                material.material?.data?.attr_opacity = 1f
                Log.d("loadAssetInfo", "Material Map Diffuse : $mapDiffuse")
            }
        }

        // base contents url 변경
        assetInfo.contentsBaseUrl = ""
        Log.d(TAG, "Load Asset Info Base URL : ${assetInfo.contentsBaseUrl}")

        val styles = assetInfo.asset_styles
        if (styles != null) {
            styleAdapter?.setItems(styles)
            styles.forEach {
                Log.d(TAG, "Load Style List : ${it.id} / ${it.name}")
                // If several styles are marked default, the last one's name is shown.
                if (it.is_default == true) {
                    Log.d(TAG, "Selected Style : ${it.id}")
                    selectedStyleTextView?.text = it.name
                }
            }
        }

        optionAsset.assetInfo = assetInfo
        loadFigure(optionAsset)

    }

    /**
     * Below API level 24 (N) nothing is shown and the load just ends.
     */
    private fun loadFigure(optionAsset: ProductOptionAsset?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            isLoading = false
            return
        } else {
            if (optionAsset == null) {
                isLoading = false
                return
            }

            arBtnCover?.visibility = View.INVISIBLE
            ubProductViewer?.visibility = View.VISIBLE
            // The old figure is removed before the null check, so an asset without AssetInfo
            // leaves the viewer empty.
            ubProductViewer?.removeFigure()

            if (optionAsset.assetInfo == null) {
                isLoading = false
                return
            }
            // 3D 모델 로딩
            CasamiaConst.mainContext?.let { context ->
                Log.d(TAG, "Load Figure : ${optionAsset.assetInfo!!.asset_uuid}")
                FigureLoadManager.getInstance(context)
                    .loadFigure(optionAsset.assetInfo!!, null, true)
                    .setOnLoadListener(object : OnLoadListener {
                        override fun onLoad(figure: Figure) {
                            Log.d(
                                TAG,
                                "FigureLoadManager loadFigure onLoad : ${figure.height}"
                            )
                        }

                        override fun onFinally(
                            figures: ArrayList<Figure>,
                            requestCount: Int,
                            successCount: Int,
                            failCount: Int
                        ) {
                            Log.d(
                                TAG,
                                "FigureLoadManager loadFigure onFinally : $figures, requestCount : $requestCount, successCount : $successCount, failCount : $failCount"
                            )
                            // If any figure fails, the viewer is hidden; figures are attached only
                            // after a fully successful load. isLoading is cleared in both cases.
                            if (failCount > 0) {
                                runOnUiThread {
                                    hideViewer(this@ProductCustomActivity)
                                }
                            } else {
                                runOnUiThread {
                                    attachFiguresAndShow(this@ProductCustomActivity, figures, optionAsset)
                                }
                            }
                            isLoading = false
                        }

                        override fun onLoadFail(
                            assetUUID: String,
                            errorCode: Int,
                            errorMessage: String
                        ) {
                            Log.d(
                                TAG,
                                "FigureLoadManager loadFigure onLoadFail : [$assetUUID] errorCode : $errorCode, errorMessage : $errorMessage"
                            )
                            isLoading = false
                        }

                        override fun onLoadProgress(
                            assetUUID: String,
                            progress: Int,
                            total: Int
                        ) {
                            Log.d(
                                TAG,
                                "FigureLoadManager loadFigure [$assetUUID] Progress : $progress / $total"
                            )
                            runOnUiThread {
                                updateProgress(this@ProductCustomActivity, progress)
                            }
                        }
                    })
            }
        }
    }

    private fun hideViewer(activity: ProductCustomActivity) {
        activity.ubProductViewer?.visibility = View.INVISIBLE
    }

    /**
     * Attaches only the first loaded figure, applies the asset's styleId to it, and shows the AR
     * button cover again.
     */
    private fun attachFiguresAndShow(
        activity: ProductCustomActivity,
        figures: ArrayList<Figure>,
        optionAsset: ProductOptionAsset
    ) {
        activity.lastAttachedFigure = figures.first()
        activity.ubProductViewer?.attachFigure(activity.lastAttachedFigure!!)
        activity.setStyleForColorChip(optionAsset.styleId)
        activity.arBtnCover?.visibility = View.VISIBLE
    }

    private fun updateProgress(activity: ProductCustomActivity, progress: Int) {
        activity.ubProductViewer?.setProgress(progress)
    }

    /**
     * itemNumber is a position in the current option's asset list, not a spinner row. The size is
     * read before the isLoading check and is used only for the log.
     */
    private fun setAsset(itemNumber: Int) {
        val size: Int? = mProductInfoData?.option?.get(optionNumber)?.onlineProductOptionAssets?.size
        Log.d(TAG, "setAsset : $size - $itemNumber")
        if (isLoading) return

        assetNumber = itemNumber
        val optionAsset = mProductInfoData?.option?.get(optionNumber)?.onlineProductOptionAssets?.get(assetNumber)

        loadAssetInfo(optionAsset)

        refreshStyleButton()
    }

    /**
     * runOnUiThread runs the action at once when already on the UI thread, so after a button click
     * optionNumber is already updated when refreshStyleButton reads it.
     */
    private fun setOption(optionNumber: Int) {
        val size: Int? = mProductInfoData?.option?.size
        Log.d(TAG, "setOption : $size - $optionNumber")

        //set data for using figure view
        runOnUiThread {
            applyOption(this, optionNumber)
        }
    }

    /**
     * Unless setLogic is true, the in-use asset ids are reset. The spinner is then rebuilt and the
     * first selectable asset is loaded, falling back to position 0 when none is selectable. The
     * subtitle comes from the first asset's option_name, which initDropdown may have filled.
     */
    private fun applyOption(activity: ProductCustomActivity, optionNumber: Int) {
        activity.optionNumber = optionNumber
        if (CasamiaConst.setLogic != true) {
            CasamiaConst.assetIds = ArrayList<String>()
        }
        activity.initDropdown()
        if (activity.assetNumbers.size > 0) {
            activity.setAsset(activity.assetNumbers[0])
        } else {
            activity.setAsset(0)
        }
        val asset = activity.mProductInfoData?.option?.get(activity.optionNumber)?.onlineProductOptionAssets?.get(0)
        activity.subTitle?.text = asset?.option_name
    }

    private fun noOpClick(button: View) {

    }

    /**
     * Saves the current optionCode so the next product load reopens this option. In exhibition or
     * set-back mode, the selection goes back to the caller as a RESULT_OK intent and the screen
     * closes; otherwise ARCustomActivity starts with request code 1. Both intents carry the style
     * id, the product name and the asset's raw JSON.
     */
    private fun onArButtonClick(button: View) {
        if (isLoading) return
        CasamiaConst.optionCode =  mProductInfoData?.option?.get(optionNumber)?.optionCode
        if (CasamiaConst.isExhibitionMode || CasamiaConst.isSetBackMode) {
            val assetData = mProductInfoData?.option?.get(optionNumber)?.onlineProductOptionAssets?.get(assetNumber)
            val assetInfoString = assetData?.assetInfoString
            val intent = Intent()
            intent.putExtra("SELECTED_MODELING_STYLE", selectedStyle)
            intent.putExtra("PRODUCT_NAME", mProductInfoData?.name)
            intent.putExtra("ASSET_INFO", assetInfoString)
            setResult(RESULT_OK, intent)

            CasamiaConst.isSetBackMode = false

            finish()
        } else {
            val intent = Intent(this, ARCustomActivity::class.java)
            intent.putExtra("SELECTED_MODELING_STYLE", selectedStyle)
            intent.putExtra("PRODUCT_NAME", mProductInfoData?.name)
            val assetData = mProductInfoData?.option?.get(optionNumber)?.onlineProductOptionAssets?.get(assetNumber)
            val assetInfoString = assetData?.assetInfoString
            intent.putExtra("ASSET_INFO", assetInfoString)
            startActivityForResult(intent, 1)
        }
    }

    /**
     * Returns RESULT_CANCELED. Outside exhibition and set-back modes, the shared product state is
     * wiped through resetData. setLogic is set back to setProduct, which records whether the last
     * spinner had more than one row.
     */
    private fun onCloseClick(button: View) {
        setResult(RESULT_CANCELED)

        if (!CasamiaConst.isExhibitionMode && !CasamiaConst.isSetBackMode) {
            //set again
            resetData()
        }
        CasamiaConst.isSetBackMode = false
        CasamiaConst.assetInfoString = ""
        CasamiaConst.setLogic = CasamiaConst.setProduct
        finish()

    }

    /**
     * A null id is ignored, and the previous selectedStyle stays in place.
     */
    fun setStyleForColorChip(styleId: String?) {
        if (styleId == null) return
        selectedStyle = styleId
        ubProductViewer?.setProductStyle(styleId)
    }

    //activity function
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product)
        // Stored before initControls so that loadFigure can get a context through CasamiaConst.
        CasamiaConst.mainContext = this

        productCode = CasamiaConst.productCode

        initControls()

    }

    /**
     * The viewer starts only if the support check passes; an exception from the check is logged
     * and not rethrown.
     */
    override fun onResume() {
        super.onResume()
        try {
            UBArViewer.isSupported(this) { result ->
                if (result) {
                    ubProductViewer?.startProductViewer()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "ProductViewer start failed")
        }
    }

    override fun onPause() {
        super.onPause()
        ubProductViewer?.stopProductViewer()
    }

    /**
     * Stops and then finishes the viewer before the activity's own teardown; onPause only stops
     * it, so it can start again in onResume.
     */
    override fun onDestroy() {
        ubProductViewer?.stopProductViewer()
        ubProductViewer?.finishProductViewer()

        super.onDestroy()
    }

    /**
     * Function object given to CustomStyleItemAdapter. Both updates are posted to the UI thread,
     * so the adapter may call it from any thread.
     */
    private inner class StyleSelected(val activity: ProductCustomActivity) : (AssetStyle) -> Unit {

        override fun invoke(style: AssetStyle) {
            activity.runOnUiThread {
                selectedStyleTextView?.text = style.name
                activity.setStyleForColorChip(style.id)
            }
        }
    }

    /**
     * Every request's result is handled the same way: if the login, home or basket flag is set in
     * CasamiaConst, shared state is reset and this screen closes too.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data:Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (CasamiaConst.login || CasamiaConst.home || CasamiaConst.basket) {
            //set again
            resetData()
            finish()
        }
    }

    /**
     * Clears the product, option, asset, set and mode state and custNo and authCode in
     * CasamiaConst. lastSetId is left alone, so later set ids keep counting up.
     */
    private fun resetData() {
        CasamiaConst.isExhibitionMode = false
        CasamiaConst.isSetBackMode = false
        CasamiaConst.productCode = ""
        CasamiaConst.optionCode = ""
        CasamiaConst.assetId = ""
        CasamiaConst.setId = 0
        CasamiaConst.assetInfoString = ""

        CasamiaConst.custNo = ""
        CasamiaConst.authCode = ""

        CasamiaConst.assetIds?.clear()
        CasamiaConst.assetIds = ArrayList<String>()
    }

    /**
     * Appends dataString to a new file named after the current time in milliseconds inside the
     * name folder of the app's external files directory. If that directory is unavailable, the
     * path starts at "/". Write errors are printed, not thrown.
     */
    private fun saveText(dataString: String, context: Context, name: String) {
        // dataString : 파일에 저장할 문자열

        // 경로 : 외부기기의 files/(name) 폴더에 저장됨
        val storageRoot = "${context.getExternalFilesDir(null)?.path ?: ""}/${name}"

        Log.d(TAG, "saveText : $storageRoot")

        val dir = File(storageRoot)

        if (!dir.exists()) {
            dir.mkdirs()
        }

        val fileName = "${System.currentTimeMillis()}.txt"
        val file = File("$storageRoot/ $fileName")
        if (!file.exists()) {
            file.createNewFile()
        }
        Log.d(TAG, "Save Text : $dir/$fileName")

        val fos = FileOutputStream(file, true)
        val writer = BufferedWriter(OutputStreamWriter(fos))
        try {
            writer.write(dataString)
            writer.flush()
            writer.close()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}

/*
 * Runs an AR placement screen. A WebView catalog picks a product, a product activity returns its
 * asset JSON, and the AR viewer loads that asset as a figure the user can preview, drop, select,
 * copy or remove. Each loaded figure is recorded in itemList with the product, option, set and
 * style values read from the shared CasamiaConst fields when the load finishes, so those fields
 * must be set before loadFigure runs. Viewer and figure callbacks switch overlay layouts and track
 * lastSelectedFigure. The item list later builds the basket request, and screenshots of the viewer
 * can be saved to the gallery or shared.
 */
package com.galvidor.casamia.module.arviewer.ar

import android.Manifest
import android.annotation.TargetApi
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import okhttp3.FormBody
import okhttp3.Request

import com.galvidor.casamia.R
import com.galvidor.casamia.module.arviewer.common.ARItemData
import com.galvidor.casamia.module.arviewer.common.AddBasketRequestData
import com.galvidor.casamia.module.arviewer.common.AssetInfoData
import com.galvidor.casamia.module.arviewer.common.BasketItemData
import com.galvidor.casamia.module.arviewer.common.CasamiaConst
import com.galvidor.casamia.module.arviewer.common.SetProductData
import com.galvidor.casamia.module.arviewer.product.ProductCustomActivity
import com.velmevia.sdk.arviewer.ar.UBArViewer
import com.velmevia.sdk.arviewer.ar.manager.FigureLoadManager
import com.velmevia.sdk.arviewer.ar.node.Figure
import com.velmevia.sdk.arviewer.common.UBEnums
import com.velmevia.sdk.arviewer.model.network.AssetInfo

import com.google.gson.Gson

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

import kotlin.math.roundToInt

import org.json.JSONObject

/**
 * Registers itself as the listener for figure state changes and viewer events. It is also the
 * click listener for the edit buttons wired with setOnClickListener(this), and onClick tells those
 * buttons apart by view id.
 */
class ARCustomActivity : AppCompatActivity(), Figure.OnFigureStateListener,
    UBArViewer.UBArViewerListener,
    View.OnClickListener {
    var TAG = "ARCustomActivity"

    private var arViewer: UBArViewer? = null
    private var webView: WebView? = null
    private var assetUUID: String? = null
    private var webViewCover: ConstraintLayout? = null
    private var setBackCover: ConstraintLayout? = null
    private var rootLayout: ConstraintLayout? = null
    private var rootView: ConstraintLayout? = null
    private var defaultLayout: ConstraintLayout? = null
    private var dropButton: ImageButton? = null
    private var infoLayout: ConstraintLayout? = null
    private var styleLayout: ConstraintLayout? = null
    private var setBackButton: Button? = null
    private var bottomView: ConstraintLayout? = null
    private var closeButton: Button? = null
    private var homeButton: Button? = null
    private var historyButton: Button? = null

    var productNameTextView: TextView? = null
    /**
     * Name stored on the next item added. The launching intent or the product activity result
     * replaces the empty default, possibly with null when the extra is absent.
     */
    var productName:String? = ""

    private var loadFigureBtn: Button? = null
    private var styleCloseButton: ImageButton? = null
    private var copyButton: ImageButton? = null
    private var removeButton: ImageButton? = null
    private var checkButton: ImageButton? = null
    private var clearButton: Button? = null
    private var shadowButton: ImageButton? = null
    private var shopButton: Button? = null
    /**
     * Style id passed to FigureLoadManager.loadFigure and copied into each new ARItemData. It
     * comes from the launching intent, the product activity result, or the item being copied.
     */
    var selectedStyleId: String? = null

    private var captureView: ConstraintLayout? = null
    private var captureLoading: ConstraintLayout? = null
    private var captureImageView: ImageView? = null
    /**
     * Latest viewer screenshot. It is recycled and cleared before each new capture and when the
     * capture view closes, so save and share see a bitmap only while the capture view is up.
     */
    private var captureBitmap: Bitmap? = null
    private var captureButton: Button? = null
    private var captureSaveBtn: Button? = null
    private var captureShareBtn: Button? = null
    private var captureCloseBtn: Button? = null

    private var llStyleWrapper: LinearLayout? = null
    private var scaleTextView: TextView? = null

    private var addBasketPopup: ConstraintLayout? = null
    private var addBasketYesBtn: Button? = null
    private var addBasketNoBtn: Button? = null

    private var moveBasketPopup: ConstraintLayout? = null
    private var moveBasketYesBtn: Button? = null
    private var moveBasketNoBtn: Button? = null

    private var moveLoginPopup: ConstraintLayout? = null
    private var moveLoginYesBtn: Button? = null
    private var moveLoginNoBtn: Button? = null

    private var helpView: ConstraintLayout? = null
    private var helpBottomView: ConstraintLayout? = null
    private var helpDefaultView: ConstraintLayout? = null
    private var helpButton: Button? = null
    private var helpCloseButton: Button? = null
    private var logoButton: Button? = null
    private var arHelpView1: ConstraintLayout? = null
    private var arHelpView2: ConstraintLayout? = null
    private var isArViewerInitialized = false

    /**
     * Last asset parsed by initAssetInfo. A failed parse leaves it unchanged, so initAssets then
     * loads the previous asset again instead of nothing.
     */
    private var mAssetInfo: AssetInfo? = null
    /**
     * Starts true, so the first tap on the shadow button turns shadows off.
     */
    private var isShadowEnabled = true
    /**
     * Figure that the edit controls act on. onSingleClick sets it; check, remove, drop and
     * placement clear it. The close button and go3DViewer deselect it when its isSelected is true
     * and remove it otherwise.
     */
    var lastSelectedFigure: Figure? = null
    /**
     * One entry per loaded figure, in load order. Entries are matched to viewer figures by
     * comparing figure with ==, and the clear button replaces the whole list rather than emptying
     * it.
     */
    private var itemList = ArrayList<ARItemData>()
    private var setCount = 0
    /**
     * Guards loadFigure so only one load runs at a time. The load listener clears it when it
     * reports the JSON step as finished or failed.
     */
    var isLoadingFigure: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ar_default)

        // Exhibition mode is kept in shared CasamiaConst state because resetExhibitionData,
        // onActivityResult and the layout branches below all read it from there.
        CasamiaConst.isExhibitionMode = intent.getBooleanExtra("EXHIBITION_MODE", false)

        productName = intent.getStringExtra("PRODUCT_NAME")
        selectedStyleId = intent.getStringExtra("SELECTED_MODELING_STYLE")
        // Only a non-null extra replaces the shared asset JSON. Without one, initAssets reuses
        // whatever string CasamiaConst already holds.
        intent.getStringExtra("ASSET_INFO")?.let { CasamiaConst.assetInfoString = it }

        webViewCover = findViewById(R.id.wv_cover)
        webView = findViewById(R.id.wv_home)
        // The catalog cover starts hidden. Exhibition mode, the home and history buttons, and the
        // close link in the page toggle it.
        webViewCover?.visibility = View.INVISIBLE

        webView?.also {
            // Every callback except shouldOverrideUrlLoading only logs and defers to the default
            // WebViewClient behaviour.
            it.setWebViewClient(object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    Log.d(TAG, "onPageStarted : $url\n")
                    super.onPageStarted(view, url, favicon)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    Log.d(TAG, "onPageFinished : $url\n")
                    super.onPageFinished(view, url)
                }

                override fun onLoadResource(view: WebView?, url: String?) {
                    Log.d(TAG, "onLoadResource : $url\n")
                    super.onLoadResource(view, url)
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldInterceptRequest(
                    view: WebView?,
                    request: WebResourceRequest?
                ): WebResourceResponse? {
                    Log.d(
                        TAG,
                        StringBuilder().append("shouldInterceptRequest : ").append(request?.url)
                            .append('\n').toString()
                    )
                    return super.shouldInterceptRequest(view, request)
                }

                @TargetApi(Build.VERSION_CODES.M)
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    Log.d(
                        TAG,
                        StringBuilder().append("onReceivedError : ")
                            .append(error?.description).append('\n').toString()
                    )
                    super.onReceivedError(view, request, error)
                }

                @TargetApi(Build.VERSION_CODES.N)
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    Log.d(
                        TAG,
                        StringBuilder().append("shouldOverrideUrlLoading : ")
                            .append(request?.url).append('\n').toString()
                    )

                    // With a null request this yields the string "null", which matches none of the
                    // checks below, so the request falls through to default handling.
                    val url = request?.url.toString()

                    // Links in the custom scheme are always consumed by returning true, so the
                    // WebView never tries to load them itself. An open3dviewer link starts the
                    // product flow and a close link hides the cover; any other link in the scheme
                    // is swallowed silently.
                    if (url.startsWith("guudar:")) {
                        if (url.contains("open3dviewer")) {
                            Log.d(TAG, "guudar Scheme - $url")
                            // checkSetProduct compares against CasamiaConst.productCode, so it
                            // runs after setParameter has received the link and before go3DViewer
                            // starts the product activity.
                            CasamiaConst.setParameter(url)
                            checkSetProduct()
                            go3DViewer()
                        } else if (url.contains("close")) {
                            webViewCover?.visibility = View.INVISIBLE
                        }

                        return true

                    } else if (url.contains("/api/ar/histories")) {
                        if (openHistory()) {
                            return true
                        }
                    }

                    return super.shouldOverrideUrlLoading(view, request)
                }

            })
            it.settings.javaScriptEnabled = true
            // The category page is loaded after the client is installed, so its link taps reach
            // shouldOverrideUrlLoading.
            it.loadUrl("https://vapi.shop.example/api/ar/categories")
        }

        rootLayout = findViewById(R.id.root)
        rootView = findViewById(R.id.view_root)
        bottomView = findViewById(R.id.view_bottom)
        defaultLayout = findViewById(R.id.cl_ar_default_layout)
        infoLayout = findViewById(R.id.cl_info_layout)
        styleLayout = findViewById(R.id.cl_ar_style_layout)
        llStyleWrapper = findViewById(R.id.ll_ar_asset_info_style_wrapper)
        scaleTextView = findViewById(R.id.tv_scale)

        homeButton = findViewById(R.id.btn_home)
        historyButton = findViewById(R.id.btn_history)
        productNameTextView = findViewById(R.id.txt_product)

        closeButton = findViewById(R.id.btn_close)
        closeButton?.setOnClickListener {
            // Below Android N the close button does nothing, because every figure call here needs
            // API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // A pending figure turns the first tap into cleanup: a selected figure is only
                // deselected, an unselected one is removed. The screen does not close until a
                // later tap finds lastSelectedFigure null.
                if (lastSelectedFigure != null) {
                    if (lastSelectedFigure?.isSelected == true) {
                        checkSelected()
                    } else {
                        removeSelected()
                    }
                    return@setOnClickListener
                }

                // Detaches and resets every placed figure and drops the references, so no figure
                // outlives the activity.
                for (item in itemList) {
                    if (item.figure != null) {
                        item.figure?.detach()
                        item.figure?.resetFigure()
                        item.figure = null
                    }
                }
                // Shared exhibition state is cleared before finish so the next launch of the
                // screen starts from empty CasamiaConst fields.
                resetExhibitionData()
                finish()
            }
        }

        captureButton = findViewById(R.id.btn_capture)
        captureButton?.setOnClickListener {
            showCapture()
        }
        if (checkWriteExternalPermission()) {
            captureButton?.visibility = View.VISIBLE
        } else {
            captureButton?.visibility = View.VISIBLE
        }

        captureLoading = findViewById(R.id.view_loading)
        captureView = findViewById(R.id.view_capture)

        // Consumes clicks so they do not reach the views below
        captureView?.setOnClickListener { }

        captureImageView = findViewById(R.id.img_capture)

        captureSaveBtn = findViewById(R.id.btn_capture_save)
        captureSaveBtn?.setOnClickListener {
            save()
        }

        captureShareBtn = findViewById(R.id.btn_capture_share)
        captureShareBtn?.setOnClickListener {
            share()
        }

        captureCloseBtn = findViewById(R.id.btn_capture_close)
        // Frees the screenshot, then returns the viewer to its normal state: plane dots back on,
        // capture view gone, default controls shown.
        captureCloseBtn?.setOnClickListener {
            if (captureBitmap != null) {
                captureBitmap?.recycle()
                captureBitmap = null
            }
            // showCapture switched plane dots off so they would not appear in the screenshot; they
            // are restored here.
            arViewer?.setPlaneDot(true)
            captureView?.visibility = View.GONE
            showDefaultLayout(true)
        }

        captureView?.visibility = View.GONE

        copyButton = findViewById(R.id.ib_copy)
        copyButton?.setOnClickListener(this)

        shadowButton = findViewById(R.id.ib_shadow)
        shadowButton?.setOnClickListener(this)

        removeButton = findViewById(R.id.ib_remove)
        removeButton?.setOnClickListener(this)

        styleCloseButton = findViewById(R.id.ib_style_close)
        styleCloseButton?.setOnClickListener(this)

        checkButton = findViewById(R.id.ib_check)
        checkButton?.setOnClickListener(this)

        dropButton = findViewById(R.id.ib_drop)
        dropButton?.setOnClickListener(this)

        clearButton = findViewById(R.id.ib_clear)
        clearButton?.setOnClickListener(this)

        shopButton = findViewById(R.id.ib_shop)
        shopButton?.setOnClickListener(this)

        arHelpView1 = findViewById(R.id.ar_help_view1)
        arHelpView2 = findViewById(R.id.ar_help_view2)

        helpView = findViewById(R.id.view_help)
        helpView?.setOnClickListener { }

        helpBottomView = findViewById(R.id.view_help_bottom)
        helpDefaultView = findViewById(R.id.view_help_default)
        helpButton = findViewById(R.id.btn_help)
        // requestLayout after the visibility change makes the help overlay measure and draw on
        // this pass.
        helpButton?.setOnClickListener {
            helpView?.visibility = View.VISIBLE
            helpView?.requestLayout()
        }

        helpCloseButton = findViewById(R.id.btn_help_close)
        helpCloseButton?.setOnClickListener {
            helpView?.visibility = View.INVISIBLE
        }

        // The logo, the move-to-basket yes button and the move-to-login yes button all leave the
        // same way. Each raises one CasamiaConst flag, clears exhibition state and finishes.
        logoButton = findViewById(R.id.ib_logo)
        logoButton?.setOnClickListener {
            CasamiaConst.home = true
            resetExhibitionData()
            finish()
        }

        setBackButton = findViewById(R.id.ib_set_back)
        // Raises isSetBackMode, which resetExhibitionData clears again, then opens the product
        // activity the same way an open3dviewer link does.
        setBackButton?.setOnClickListener {
            CasamiaConst.isSetBackMode = true
            go3DViewer()
        }
        setBackCover = findViewById(R.id.bg_set_back)
        setBackCover?.visibility = View.VISIBLE

        loadFigureBtn = findViewById(R.id.btn_load_figure)
        loadFigureBtn?.setOnClickListener(this)
        // The load-figure button is hidden from the start, and nothing in this class shows it.
        loadFigureBtn?.visibility = View.GONE

        addBasketPopup = findViewById(R.id.popup_add_basket)
        moveBasketPopup = findViewById(R.id.popup_move_basket)
        moveLoginPopup = findViewById(R.id.popup_move_login)

        // The empty listeners make each popup consume touches, so taps do not reach the viewer or
        // the buttons behind it.
        addBasketPopup?.setOnClickListener { }

        moveBasketPopup?.setOnClickListener { }

        moveLoginPopup?.setOnClickListener { }

        addBasketYesBtn = findViewById(R.id.btn_popup_add_basket_yes)
        addBasketNoBtn = findViewById(R.id.btn_popup_add_basket_no)

        // The click already runs on the UI thread, so runOnUiThread executes the block at once.
        // The popup hides before addBasket starts its background request.
        addBasketYesBtn?.setOnClickListener {
            runOnUiThread {
                addBasketPopup?.visibility = View.INVISIBLE
                addBasket()
            }
        }

        addBasketNoBtn?.setOnClickListener {
            runOnUiThread {
                addBasketPopup?.visibility = View.INVISIBLE
            }
        }

        moveBasketYesBtn = findViewById(R.id.btn_popup_move_basket_yes)
        moveBasketNoBtn = findViewById(R.id.btn_popup_move_basket_no)

        moveBasketYesBtn?.setOnClickListener {
            runOnUiThread {
                moveBasketPopup?.visibility = View.INVISIBLE
                goBasket()
            }
        }

        moveBasketNoBtn?.setOnClickListener {
            runOnUiThread {
                moveBasketPopup?.visibility = View.INVISIBLE
            }
        }

        moveLoginYesBtn = findViewById(R.id.btn_popup_move_login_yes)
        moveLoginNoBtn = findViewById(R.id.btn_popup_move_login_no)

        moveLoginYesBtn?.setOnClickListener {
            runOnUiThread {
                moveLoginPopup?.visibility = View.INVISIBLE
                CasamiaConst.login = true
                resetExhibitionData()
                finish()
            }
        }

        moveLoginNoBtn?.setOnClickListener {
            runOnUiThread {
                moveLoginPopup?.visibility = View.INVISIBLE
            }
        }

        // Exhibition mode shows a bottom bar and lifts the help and root views above it by the
        // same margin. The other branch sets the margin back to zero.
        if (CasamiaConst.isExhibitionMode) {
            helpBottomView?.visibility = View.VISIBLE
            bottomView?.visibility = View.VISIBLE

            // The bar height is 89 dp converted to pixels and rounded. At density 2.0 that is 178
            // px; at 2.625 it is 233.625, which rounds to 234 px.
            val bottomHeight = 89f
            val heightPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                bottomHeight,
                resources.displayMetrics
            )
            val heightIntValue = heightPx.roundToInt()

            helpDefaultView?.layoutParams.also {
                val params = it as ConstraintLayout.LayoutParams
                params.bottomMargin = heightIntValue
                helpDefaultView?.layoutParams = params
                helpDefaultView?.requestLayout()
            }

            rootView?.layoutParams.also {
                val params = it as ConstraintLayout.LayoutParams
                params.bottomMargin = heightIntValue
                rootView?.layoutParams = params
                rootView?.requestLayout()
            }

            // Home reloads the category page unless the WebView is already on a product page, and
            // it shows the cover in either case. A null URL also skips the reload.
            homeButton?.setOnClickListener {
                val url = webView?.url
                if (url != null && !url.contains("/api/ar/products")) {
                    webView?.loadUrl("https://vapi.shop.example/api/ar/categories")
                }
                webViewCover?.visibility = View.VISIBLE
            }
            // History loads the history page, filtered when product codes are stored, and shows
            // the cover whatever openHistory returns.
            historyButton?.setOnClickListener {
                openHistory()
                webViewCover?.visibility = View.VISIBLE
            }
        } else {
            helpBottomView?.visibility = View.GONE
            bottomView?.visibility = View.GONE

            helpDefaultView?.layoutParams.also {
                val params = it as ConstraintLayout.LayoutParams
                params.bottomMargin = 0
                helpDefaultView?.layoutParams = params
                helpDefaultView?.requestLayout()
            }

            rootView?.layoutParams.also {
                val params = it as ConstraintLayout.LayoutParams
                params.bottomMargin = 0
                rootView?.layoutParams = params
                rootView?.requestLayout()
            }
        }

        // The viewer and its listeners must be in place before initAssets, because loadFigure and
        // its callbacks use arViewer.
        initARViewer()

        // In exhibition mode nothing loads yet: the cover shows the catalog and a link starts the
        // flow. Otherwise the asset passed by the launching intent loads at once.
        if (CasamiaConst.isExhibitionMode) {
            setExhibitionMode()
            webViewCover?.visibility = View.VISIBLE
        } else {
            initAssets()
        }

    }

    /**
     * Reports whether the caller or this app holds WRITE_EXTERNAL_STORAGE.
     */
    private fun checkWriteExternalPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        } else {
            checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * After this call, figure state and viewer events arrive at this activity's listener methods.
     */
    private fun initARViewer() {
        Log.d(TAG, "initARViewer")
        arViewer = findViewById(R.id.ub_arviewer)
        arViewer?.setArViewerListener(this)
        arViewer?.setFigureStateListener(this)
    }

    /**
     * Parses the shared asset JSON into mAssetInfo and loads it as a new figure. Parsing leaves
     * mAssetInfo unchanged on failure, so a previous asset may load again.
     */
    private fun initAssets() {

        initAssetInfo(CasamiaConst.assetInfoString)
        Log.d(TAG, "initAssets : Standalone ${CasamiaConst.assetInfoString}")

        if (this.mAssetInfo != null) {
            loadFigure(this.mAssetInfo!!)
        }

    }

    /**
     * Parses the wrapper JSON with Gson. A null string parses to null, and a wrapper or data field
     * that is null ends the method without touching mAssetInfo.
     */
    private fun initAssetInfo(assetJson: String?) {
        val gson = Gson()
        val assetInfoData = gson.fromJson(assetJson, AssetInfoData::class.java)

        if (assetInfoData == null) {
            Log.d(TAG, "No AssetInfoData")
            return
        }

        val assetInfo = assetInfoData.data

        if (assetInfo == null) {
            Log.d(TAG, "No assetInfo")
            return
        }

        // Before the asset reaches the loader, every material in every style has its diffuse map
        // URL run through the same substring replacement and its opacity forced to 1.0.
        for (assetStyle in assetInfo.asset_styles) {
            for (assetGeometryMaterial in assetStyle.asset_geometry_materials) {
                val mapDiffuse = assetGeometryMaterial.material?.data
                    ?.map_diffuse?.replace("devvcnt", "vcnt")
                assetGeometryMaterial.material?.data?.map_diffuse = mapDiffuse
                assetGeometryMaterial.material?.data?.attr_opacity = 1.0f
                Log.d(TAG, "Material Map Diffuse : $mapDiffuse")
            }
        }

        assetInfo.contentsBaseUrl = ""
        Log.d(TAG, "Load Asset Info Base URL : ${assetInfo.contentsBaseUrl}")

        // The asset is stored only after all rewriting, so loadFigure never sees a half-edited
        // asset.
        this.mAssetInfo = assetInfo
    }

    private fun loadAssetInfo(assetUUID: String) {
        CasamiaConst.assetId = assetUUID

        Log.d("loadAssetInfo", "assetID : $assetUUID")

        AsyncTask.execute {
            try {
                val url = "https://vapi.shop.example/api/interior/modelings/$assetUUID"
                val client = CasamiaConst.newOkHttpClientBuilder()
                val requestBuilder = Request.Builder()
                requestBuilder.url(url)
                val request = requestBuilder.build()
                val response = if (client != null) {
                    client.build().newCall(request).execute()
                } else {
                    null
                }
                val body = response?.body?.string()
                val indentedJson = JSONObject(body).toString(2)
                val assetJson = indentedJson.replace("devvcnt", "vcnt")
                Log.d("loadAssetInfo", "Asset Json String : $assetJson")
                initAssetInfo(assetJson)
                mAssetInfo?.let {
                    loadFigure(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Starts an asynchronous figure load and shows the viewer's progress indicator. It does
     * nothing below Android N or while another load is running.
     */
    private fun loadFigure(info: AssetInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isLoadingFigure) {
                return
            } else {
                isLoadingFigure = true
                runOnUiThread {
                    arViewer?.setLoadingProgress(true)
                }
                // The style id is read at call time. The copy path sets selectedStyleId just
                // before calling here so the copy keeps the source item's style.
                val loadManager = FigureLoadManager.getInstance(this).loadFigure(info, selectedStyleId, true)
                loadManager.setOnLoadListener(object : FigureLoadManager.OnFigureLoadListener {
                    // The loaded figure goes to the viewer to be placed, and to the placed items.
                    override fun onLoad(figure: Figure) {
                        // The figure goes to the viewer first and is then recorded. addItem copies
                        // the current CasamiaConst values, so they must still describe this
                        // product when the callback fires.
                        arViewer?.attachFigure(figure)
                        addItem(figure)
                        super.onLoad(figure)
                    }

                    // The loading flag and the spinner are cleared on both JSON success and JSON
                    // failure; onLoad leaves them alone.
                    override fun onJsonLoad() {
                        isLoadingFigure = false
                        runOnUiThread {
                            arViewer?.setLoadingProgress(false)
                        }
                    }

                    override fun onJsonFail() {
                        isLoadingFigure = false
                        runOnUiThread {
                            arViewer?.setLoadingProgress(false)
                        }
                    }

                    override fun onTextureLoad() {
                    }
                })
            }
        }
    }

    /**
     * Records a loaded figure with a snapshot of the shared product fields at this moment. For
     * example, after a copy the snapshot holds the copied item's product and option and a setId
     * one higher than before.
     */
    fun addItem(figure: Figure?) {
        val item = ARItemData()
        item.productCode = CasamiaConst.productCode
        item.productName = productName
        item.optionCode = CasamiaConst.optionCode
        item.setProduct = CasamiaConst.setProduct
        item.assetId = CasamiaConst.assetId
        item.styleId = selectedStyleId
        item.setCount = CasamiaConst.setCount
        item.setId = CasamiaConst.setId
        item.figure = figure
        itemList.add(item)

        // This loop only logs each item's figure position, scale, planed flag and visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d(TAG, "addItem - ${figure?.assetInfo?.asset_id}")
            var index = 0
            for (data in itemList) {
                Log.d(
                    TAG,
                    "ItemList[$index] - ${data.figure?.worldPosition} / ${data.figure?.worldScale}" +
                            " / ${data.figure?.planedFlag} / ${data.figure?.isVisibility}"
                )
                index++
            }
        }
    }

    /**
     * Detaches the figure held in lastSelectedFigure, drops its item and resets the edit overlays.
     * The default controls reappear only when other items remain.
     */
    private fun removeSelected() {
        var remainCount = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (lastSelectedFigure == null) return

            Log.d(TAG, "removeSelected")
            var target: ARItemData? = null
            // Counts the items that survive. The matching item is held in target and removed after
            // the loop, because removing while iterating would throw.
            for (item in itemList) {
                if (item.figure == lastSelectedFigure) {
                    item.figure = null
                    target = item
                    continue
                }
                remainCount++
            }

            if (target != null) {
                lastSelectedFigure?.detach()
                lastSelectedFigure?.resetFigure()
                arViewer?.cancelAttach()
                itemList.remove(target)

                // A removed set piece also leaves CasamiaConst.assetIds, so the set progress
                // tracked there and in onPlaned drops by one.
                if (target.setProduct == true) {
                    CasamiaConst.assetIds?.remove(target.assetId)
                }
            }
        }

        showDropButton(false)
        lastSelectedFigure = null
        arHelpView1?.visibility = View.INVISIBLE
        arHelpView2?.visibility = View.INVISIBLE
        showStyleLayout(false)
        showInfoLayout(false)
        showControlLayout(false)
        // For example, removing one of three items gives remainCount 2 and shows the default
        // layout. Removing the only item gives 0 and keeps it hidden.
        showDefaultLayout(remainCount > 0)
    }

    /**
     * Confirms the current figure: it stays in the scene and in itemList, but is deselected and
     * released as the edit target.
     */
    private fun checkSelected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lastSelectedFigure?.setSelectFigure(false)
            lastSelectedFigure = null
            arHelpView1?.visibility = View.INVISIBLE
            arHelpView2?.visibility = View.INVISIBLE
        }
        showInfoLayout(false)
        showControlLayout(false)
        showDefaultLayout(true)
    }

    /**
     * Rebuilds set progress for the product that was just chosen from the items already placed.
     * For set items with the same product code, assetIds collects their asset ids group by group,
     * and setLogic becomes true while fewer than setCount pieces are present. For example, with
     * setCount 3 and pieces A and B under setId 1, assetIds is [A, B], setLogic is true and setId
     * becomes 1. Adding a third piece C completes the set, empties assetIds and leaves setId
     * unchanged.
     */
    private fun checkSetProduct() {
        var isSetChanged = false
        var setId = 0
        for (item in itemList) {
            if (item.setProduct == false) continue
            if (!CasamiaConst.productCode.equals(item.productCode)) continue

            if (setId != item.setId) {
                CasamiaConst.assetIds = ArrayList()
                setId = item.setId
                isSetChanged = true
            }

            CasamiaConst.assetIds?.add(item.assetId!!)
            CasamiaConst.optionCode = item.optionCode
            CasamiaConst.setProduct = true
            CasamiaConst.setLogic = CasamiaConst.assetIds?.size!! < item.setCount

            Log.d(TAG, "AssetIds : ${CasamiaConst.assetIds?.size!!} / Set Count : ${item.setCount}")

            if (CasamiaConst.setLogic == false) {
                CasamiaConst.assetIds = ArrayList()
                isSetChanged = false
            }
        }

        if (isSetChanged) {
            CasamiaConst.setId = setId
        }
    }

    /**
     * Settles any pending figure, then opens the product activity with request code 1. Its result
     * returns to onActivityResult, which loads the chosen asset.
     */
    private fun go3DViewer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (lastSelectedFigure != null) {
                if (lastSelectedFigure?.isSelected == true) {
                    checkSelected()
                } else {
                    removeSelected()
                }
            }
        }

        // The activity starts 500 ms later on the UI thread, after the selection or removal above
        // has updated the layouts.
        Handler().postDelayed({
            runOnUiThread {
                val intent = Intent(this, ProductCustomActivity::class.java)
                intent.putExtra("EXHIBITION_MODE", true)
                startActivityForResult(intent, 1)
            }
        }, 500)
    }

    private fun goBasket() {
        CasamiaConst.basket = true
        resetExhibitionData()
        finish()
    }

    /**
     * Loads the history page, filtered by stored product codes when any exist. It returns true
     * only in that case, which lets shouldOverrideUrlLoading cancel the original history
     * navigation.
     */
    private fun openHistory(): Boolean {
        // A missing key yields the empty default and leads to the unfiltered history page.
        val productCodes = getSharedPreferences("com.galvidor.casamia.module.arviewer", Context.MODE_PRIVATE)
            .getString("PRODUCT_CODES", "")

        if (productCodes != null && productCodes.isNotEmpty()) {
            Log.d(TAG, "History - $productCodes")
            webView?.loadUrl("https://vapi.shop.example/api/ar/histories?productHistoryCodes=$productCodes")
            return true
        }

        webView?.loadUrl("https://vapi.shop.example/api/ar/histories")
        return false
    }

    /**
     * Clears the shared exhibition fields, including customer number and auth code, only when
     * exhibition mode is on, so a regular session's values are left alone.
     */
    private fun resetExhibitionData() {
        if (CasamiaConst.isExhibitionMode) {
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
            CasamiaConst.assetIds = ArrayList()
        }
    }

    private fun setExhibitionMode() {
    }

    /**
     * Builds the basket request on a background thread. Placed items with the same product code
     * and option code merge into one basket line whose quantity comes from per-asset set counts.
     */
    private fun addBasket() {
        AsyncTask.execute {
            val requestData = AddBasketRequestData()
            requestData.AUTH_CODE = CasamiaConst.authCode
            requestData.CUST_NO = CasamiaConst.custNo
            requestData.ITEM_LIST = ArrayList()
            for (basketItem in requestData.ITEM_LIST.orEmpty()) {
                basketItem.SET_PRODUCT_LIST = ArrayList()
            }

            // For example, a figure and its copy share asset A but have setIds 1 and 2. The first
            // creates a line with entry (A, 1, count 1) and QTY 1. The second matches that line,
            // raises the entry's count to 2 because the setId differs, and sets QTY to 2. Two
            // pieces of one set, B and C under setId 5, instead add separate count-1 entries and
            // leave QTY at 1.
            for (item in itemList) {
                var isExistItem = false
                for (basketItem in requestData.ITEM_LIST.orEmpty()) {
                    if (item.productCode == basketItem.IL_ITEM_ID
                        && item.optionCode == basketItem.IL_ITEM_OPTN_DETL_ID
                    ) {
                        var isExistSetProduct = false
                        var maxCount = 0
                        for (setProduct in basketItem.SET_PRODUCT_LIST.orEmpty()) {
                            if (item.assetId == setProduct.assetId && item.setId != setProduct.setId) {
                                Log.d(TAG, "SetProduct Test : Same AssetId")
                                setProduct.count = setProduct.count?.plus(1)
                                isExistSetProduct = true
                            }
                            if (maxCount < setProduct.count!!) {
                                maxCount = setProduct.count!!
                                Log.d(TAG, "SetProduct Test : Count = $maxCount")
                            }
                        }

                        if (!isExistSetProduct) {
                            Log.d(TAG, "SetProduct Test : Init SetProductData ${item.assetId}")
                            val setProduct = SetProductData()
                            setProduct.assetId = item.assetId
                            setProduct.setId = item.setId
                            setProduct.count = 1
                            basketItem.SET_PRODUCT_LIST?.add(setProduct)
                            if (maxCount < 1) {
                                maxCount = 1
                            }
                        }

                        basketItem.QTY = maxCount
                        isExistItem = true
                    }
                }

                if (isExistItem) continue

                val basketItem = BasketItemData()
                basketItem.IL_ITEM_ID = item.productCode
                basketItem.IL_ITEM_OPTN_DETL_ID = item.optionCode
                basketItem.QTY = 1
                basketItem.VR_CODE = ""
                basketItem.VR_TYPE = "VRI001"
                basketItem.SET_PRODUCT_LIST = ArrayList()

                val setProduct = SetProductData()
                setProduct.assetId = item.assetId
                setProduct.setId = item.setId
                setProduct.count = 1
                basketItem.SET_PRODUCT_LIST?.add(setProduct)

                requestData.ITEM_LIST?.add(basketItem)
                Log.d(
                    TAG,
                    "SetProduct Test : Init BasketItemData ${item.productCode} / ${item.optionCode} / ${item.assetId}"
                )
            }

            // The form carries auth code, customer number and, per line, ITEM_LIST[i] fields with
            // index i. The set-product entries are used only to compute QTY and are not sent.
            val formBuilder = FormBody.Builder()
            formBuilder.add("AUTH_CODE", requestData.AUTH_CODE!!)
            formBuilder.add("CUST_NO", requestData.CUST_NO!!)
            var index = 0
            for (basketItem in requestData.ITEM_LIST.orEmpty()) {
                formBuilder.add("ITEM_LIST[$index].IL_ITEM_ID", basketItem.IL_ITEM_ID!!)
                formBuilder.add("ITEM_LIST[$index].IL_ITEM_OPTN_DETL_ID", basketItem.IL_ITEM_OPTN_DETL_ID!!)
                formBuilder.add("ITEM_LIST[$index].QTY", basketItem.QTY.toString())
                formBuilder.add("ITEM_LIST[$index].VR_CODE", basketItem.VR_CODE!!)
                formBuilder.add("ITEM_LIST[$index].VR_TYPE", basketItem.VR_TYPE!!)
                index++
            }

            val client = CasamiaConst.newOkHttpClientBuilder()
            val requestBuilder = Request.Builder()
            requestBuilder.header("Content-Type", "application/x-www-form-urlencoded")
            requestBuilder.url("https://vapi.shop.example/api/eai/guud/add-basket")
            requestBuilder.method("POST", formBuilder.build())
            val request = requestBuilder.build()
            // The response body is only logged, and an IOException is only printed, so the user
            // sees no result of the request.
            try {
                val response = if (client != null) {
                    client.build().newCall(request).execute()
                } else {
                    null
                }

                Log.d(TAG, "Add Basket Response : ${response?.body?.string()}")
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // The move-to-basket popup is posted right after the task is queued, without waiting for
        // the request to finish.
        runOnUiThread {
            moveBasketPopup?.visibility = View.VISIBLE
            moveBasketPopup?.requestLayout()
        }
    }

    override fun onDoubleTab(figure: Figure?) {
    }

    /**
     * Makes the tapped figure the edit target: it deselects the previous one, selects the new one,
     * shows the matching item's product name and swaps the default controls for the info and check
     * controls.
     */
    override fun onSingleClick(figure: Figure?) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (lastSelectedFigure != null && lastSelectedFigure?.isSelected == true) {
                lastSelectedFigure?.setSelectFigure(false)
            }

            lastSelectedFigure = figure
            figure?.setSelectFigure(true)

            for (item in itemList) {
                if (item.figure == lastSelectedFigure) {
                    productNameTextView?.text = item.productName
                }
            }
        }
        showDefaultLayout(false)
        showInfoLayout(true)
        showControlLayout(true)
    }

    override fun onLongClick(figure: Figure?) {
    }

    override fun onNotPlaned(figure: Figure?) {
        showDropButton(false)
    }

    /**
     * When the current product is part of a set, the placed piece's asset id joins
     * CasamiaConst.assetIds. The overlays then return to the default state with no edit target.
     */
    override fun onPlaned(figure: Figure?) {
        if (CasamiaConst.setProduct == true) {
            CasamiaConst.assetIds?.add(CasamiaConst.assetId!!)
        }

        showInfoLayout(false)
        showControlLayout(false)
        showDefaultLayout(true)
        lastSelectedFigure = null
        arHelpView1?.visibility = View.INVISIBLE
        arHelpView2?.visibility = View.INVISIBLE
    }

    override fun onRotateChanged(figure: Figure?) {
    }

    /**
     * The label shows the action node's current scale ratio, or 100% when it is unavailable.
     */
    override fun onScaleChanged(figure: Figure?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.e(TAG, "Figure Scale Changed : ${figure?.actionNode?.currentScaleRatio}")
            runOnUiThread {
                setScaleText(figure?.actionNode?.currentScaleRatio ?: 1.0f)
            }
        }
    }

    override fun onAmbiguousPlaned(figure: Figure?) {
        showDropButton(false)
    }

    /**
     * Default controls hide while a new figure is being prepared for placement.
     */
    override fun onPrepared(figure: Figure?) {
        showDefaultLayout(false)
    }

    /**
     * A valid preview position enables the drop button; the not-planed and ambiguous callbacks
     * hide it again.
     */
    override fun onPreviewPlaned(figure: Figure?) {
        showDropButton(true)
    }

    override fun onSelected(figure: Figure?) {
    }

    /**
     * After a figure detaches, the default controls return and the edit controls hide.
     */
    override fun onDetached() {
        showDefaultLayout(true)
        showInfoLayout(false)
        showControlLayout(false)
    }

    /**
     * A failed load cancels the viewer's pending attach, so no empty placement stays active.
     */
    override fun onLoadFail() {
        arViewer?.cancelAttach()
    }

    private fun showDefaultLayout(show: Boolean) {
        defaultLayout?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        defaultLayout?.requestLayout()
    }

    /**
     * Both help hints are hidden first, so at most one shows afterwards. With no selected figure,
     * hint 2 goes with the visible drop button and hint 1 with the hidden one.
     */
    private fun showDropButton(show: Boolean) {
        run {
            arHelpView1?.visibility = View.INVISIBLE
            arHelpView2?.visibility = View.INVISIBLE
        }

        if (show) {
            dropButton?.visibility = View.VISIBLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (lastSelectedFigure == null || !lastSelectedFigure!!.isSelected) {
                    arHelpView1?.visibility = View.INVISIBLE
                    arHelpView2?.visibility = View.VISIBLE
                }
            }
        } else {
            dropButton?.visibility = View.INVISIBLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (lastSelectedFigure == null || !lastSelectedFigure!!.isSelected) {
                    arHelpView1?.visibility = View.VISIBLE
                    arHelpView2?.visibility = View.INVISIBLE
                }
            }
        }
        dropButton?.requestLayout()
    }

    private fun showInfoLayout(show: Boolean) {
        infoLayout?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        infoLayout?.requestLayout()
    }

    private fun showControlLayout(show: Boolean) {
        checkButton?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        checkButton?.requestLayout()
    }

    /**
     * Returns before touching visibility when the style layout was not found in the content view.
     */
    private fun showStyleLayout(show: Boolean) {

        styleLayout ?: return

        styleLayout?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    override fun onArViewerClick(clicked: Boolean) {

    }

    override fun onArViewerInitialized() {
        if (this.assetUUID != null) {
            run {
                UBArViewer.isSupported(this) { isSupported ->
                    if (isSupported) {
                        if (!isArViewerInitialized) {
                            isArViewerInitialized = true
                        }
                    }
                }
            }

        }
    }

    override fun onArViewerTrackingState(state: UBEnums.GuideTrackingState) {

    }

    /**
     * Releases every figure before the default back handling finishes the activity. Unlike the
     * close button, it leaves the shared exhibition fields as they are.
     */
    override fun onBackPressed() {
        for (item in itemList) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                item.figure?.detach()
                item.figure?.resetFigure()
                item.figure = null
            }
        }

        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Copies the selected figure by reloading its asset as a new item. Set pieces cannot
            // be copied and show a toast instead; nothing happens when no item matches or the
            // figure has no asset info.
            R.id.ib_copy -> {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    var target: ARItemData? = null
                    // When several items hold the same figure, the last match wins.
                    for (item in itemList) {
                        if (item.figure == lastSelectedFigure) {
                            target = item
                        }
                    }
                    if (target != null && target.setProduct == true) {
                        // toast 세트상품은 복제할 수 없습니다.
                        Toast.makeText(this, "세트상품은 복제할 수 없습니다.", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (target == null || lastSelectedFigure?.assetInfo == null) return

                    // The copy gets the next setId. For example, copying an item with setId 3
                    // gives the copy 4, so addBasket counts it as an extra unit of the same asset
                    // instead of the same unit.
                    CasamiaConst.setId = CasamiaConst.setId + 1
                    CasamiaConst.productCode = target.productCode
                    CasamiaConst.optionCode = target.optionCode
                    CasamiaConst.setProduct = target.setProduct
                    CasamiaConst.assetId = target.assetId
                    this.selectedStyleId = target.styleId
                    this.productName = target.productName

                    lastSelectedFigure?.setSelectFigure(false)
                    // The shared fields and selectedStyleId set above are what addItem records
                    // once this load completes.
                    loadFigure(lastSelectedFigure?.assetInfo!!)

                    showInfoLayout(false)
                    showControlLayout(false)
                }
            }

            R.id.ib_shadow -> {
                isShadowEnabled = !isShadowEnabled
                arViewer?.setShadowEnable(isShadowEnabled)
            }

            R.id.ib_remove -> {
                removeSelected()
            }

            R.id.ib_style_close -> {
                showStyleLayout(false)
            }

            R.id.ib_check -> {
                checkSelected()
            }

            // Lets the viewer drop the previewed figure and releases the edit target; onPlaned
            // then restores the default layout.
            R.id.ib_drop -> {
                arViewer?.dropFigure()
                showDropButton(false)
                lastSelectedFigure = null
                arHelpView1?.visibility = View.INVISIBLE
                arHelpView2?.visibility = View.INVISIBLE
            }

            // Removes every figure from the viewer, detaches and resets each item's figure, clears
            // set progress and replaces itemList.
            R.id.ib_clear -> {
                arViewer?.removeAllFigures()

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    for (item in itemList) {
                        if (item.figure != null) {
                            item.figure?.detach()
                            item.figure?.resetFigure()
                            item.figure = null
                        }
                    }
                }

                CasamiaConst.assetIds?.clear()

                itemList = ArrayList()

                showInfoLayout(false)
                showControlLayout(false)
                showDefaultLayout(false)
                // initAssets then loads the current shared asset again, so the scene restarts with
                // one new figure.
                initAssets()
            }

            // Without a customer number, a null or empty string, the login popup opens instead of
            // the add-to-basket popup.
            R.id.ib_shop -> {
                if (CasamiaConst.custNo == null
                    || CasamiaConst.custNo == "") {
                    moveLoginPopup?.visibility = View.VISIBLE
                    moveLoginPopup?.requestLayout()

                    return
                }

                this.addBasketPopup?.visibility = View.VISIBLE
                this.addBasketPopup?.requestLayout()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d("ARActivity", "onResume")
        // Resets the window's system UI flags so the status and navigation bars show whenever the
        // screen resumes.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    /**
     * Handles results from the product activity (request 1) and from sharing (request 100).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returns only when the result is not OK and the request is not 100. So a share result
        // continues whatever its code, while a cancelled product pick stops here and loads
        // nothing.
        if (resultCode != RESULT_OK && requestCode != 100) return
        Log.d(
            "ARActivity",
            "onActivityResult + ${this@ARCustomActivity.supportActionBar?.isShowing}"
        )

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

        this@ARCustomActivity.supportActionBar?.hide()

        if (CasamiaConst.isExhibitionMode) {
            Handler().postDelayed({
                setExhibitionMode()
            }, 500)
        }

        when (requestCode) {
            100 -> {
                // Hides the loading overlay that share showed before it launched the chooser.
                captureLoading?.visibility = View.INVISIBLE
            }
            1 -> {
                // A product was chosen: the cover hides, the returned name, style and asset JSON
                // replace the current ones, and the asset loads as a new figure.
                webViewCover?.visibility = View.GONE
                productName = data?.getStringExtra("PRODUCT_NAME")
                selectedStyleId = data?.getStringExtra("SELECTED_MODELING_STYLE")
                data?.getStringExtra("ASSET_INFO")?.let { CasamiaConst.assetInfoString = it }
                initAssets()
            }
        }

    }

    /**
     * Frees the previous screenshot, hides plane dots, then 500 ms later takes the screenshot,
     * shows it in the capture view and hides the default controls.
     */
    private fun showCapture() {
        if (captureBitmap != null) {
            captureBitmap?.recycle()
            captureBitmap = null
        }
        arViewer?.setPlaneDot(false)

        Handler().postDelayed({
            val bitmap = arViewer?.takeScreenShot()
            captureBitmap = bitmap
            captureImageView?.setImageBitmap(bitmap)
            runOnUiThread {
                captureView?.visibility = View.VISIBLE
                showDefaultLayout(false)
            }
        }, 500)
    }

    /**
     * Inserts the screenshot into the gallery and offers it to other apps with ACTION_SEND. The
     * loading overlay stays until onActivityResult handles request 100.
     */
    private fun share() {
        captureLoading?.visibility = View.VISIBLE

        val shareIntent = Intent(Intent.ACTION_SEND).setType("image/*")
        val baos = ByteArrayOutputStream()
        captureBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, baos)

        // insertImage returns the new image's content URI as a string, or null when the insert
        // fails; null shows a failure toast and ends here.
        val imagePath = MediaStore.Images.Media.insertImage(
            contentResolver, captureBitmap, "tempimage", null
        )
        if (imagePath == null) {
            Toast.makeText(this, "저장을 실패했습니다.", Toast.LENGTH_SHORT).show()
            captureLoading?.visibility = View.INVISIBLE
            return
        }
        val imageUri = Uri.parse(imagePath)

        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
        startActivityForResult(shareIntent, 100)
    }

    /**
     * Does nothing without a screenshot. Otherwise the loading overlay is posted to the UI thread
     * and the image is written on a background thread.
     */
    private fun save() {
        if (captureBitmap == null) return

        AsyncTask.execute {
            runOnUiThread {
                captureLoading?.visibility = View.VISIBLE
            }
            saveImage(captureBitmap!!, this, "ArCapture")
        }
    }

    /**
     * Writes the bitmap as a PNG under a folder named by folderName and reports success or failure
     * with a toast, always hiding the loading overlay.
     */
    private fun saveImage(bitmap: Bitmap, context: Context, folderName: String) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = contentValues()
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/$folderName")
            // From Android Q on, the entry stays pending while bytes are written and is published
            // by setting IS_PENDING false afterwards. A null insert URI falls through to the
            // failure toast.
            values.put(MediaStore.Images.Media.IS_PENDING, true)

            val uri = context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            )
            if (uri != null) {
                saveImageToStream(bitmap, context.contentResolver.openOutputStream(uri))
                values.put(MediaStore.Images.Media.IS_PENDING, false)
                context.contentResolver.update(uri, values, null, null)
                runOnUiThread {
                    Toast.makeText(this, "저장됐습니다.", Toast.LENGTH_SHORT).show()
                    captureLoading?.visibility = View.INVISIBLE
                }
                return
            }
        } else {
            // Before Q the file goes straight to a folder under the external storage root, and its
            // path is then registered with the media store through the DATA column.
            val directory =
                File(
                    Environment.getExternalStorageDirectory().toString() + '/'.toString() + folderName
                )

            if (!directory.exists()) {
                directory.mkdirs()
            }
            // Naming the file by the current time in milliseconds keeps names unique for saves
            // made at least a millisecond apart.
            val fileName = System.currentTimeMillis().toString() + ".png"
            val file = File(directory, fileName)
            saveImageToStream(bitmap, FileOutputStream(file))
            if (file.absolutePath != null) {
                val values = contentValues()
                values.put(MediaStore.Images.Media.DATA, file.absolutePath)
                context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )
                runOnUiThread {
                    Toast.makeText(this, "저장됐습니다.", Toast.LENGTH_SHORT).show()
                    captureLoading?.visibility = View.INVISIBLE
                }
                return
            }
        }
        runOnUiThread {
            Toast.makeText(this, "저장을 실패했습니다.", Toast.LENGTH_SHORT).show()
            captureLoading?.visibility = View.INVISIBLE
        }
    }

    /**
     * A null stream writes nothing. Compression or close errors are only printed, and the stream
     * is not closed when compress throws.
     */
    private fun saveImageToStream(bitmap: Bitmap, outputStream: OutputStream?) {
        if (outputStream != null) {
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                outputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Media store fields shared by both save paths. DATE_ADDED is in seconds and DATE_TAKEN in
     * milliseconds, as those columns expect.
     */
    private fun contentValues(): ContentValues {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
        return values
    }

    /**
     * The ratio becomes a truncated percentage. For example, 1.25 shows as 125% and 0.999 as 99%.
     */
    private fun setScaleText(scale: Float) {
        scaleTextView?.text = "Scale\n${(scale * 100).toInt()}%"
    }

}

/*
 * Hosts an H5 signing flow in an X5WebView: a caller starts it for a result, the WebView is set up
 * and bridged, and the first URL is loaded only after EsignSdk init succeeds. JavaScript reaches
 * native code through the router, notification and close handlers. The notification handler can
 * start PreviewActivity to record a video, and onActivityResult returns that file to the page as
 * base64. The companion object holds the WebView, title view and context as statics, which the
 * nested WebView and Chrome clients read directly. Each new activity overwrites them in initView.
 * A posted CloseEvent finishes the activity.
 */
package com.belretra.esignsdk.h5

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.belretra.lib.util.Base64Utils
import com.belretra.lib.util.FileChooserHelper
import com.belretra.lib.util.FileUtils

import com.belretra.base.base.BaseActivity
import com.belretra.esignsdk.EsignSdk
import com.belretra.esignsdk.R
import com.belretra.esignsdk.data.AuthEvent
import com.belretra.esignsdk.data.CloseEvent
import com.belretra.esignsdk.h5.base.BaseWebViewClient
import com.belretra.esignsdk.h5.handle.CloseBridgeHandler
import com.belretra.esignsdk.h5.handle.NotificationBridgeHandler
import com.belretra.esignsdk.h5.handle.RouterBridgeHandler
import com.belretra.esignsdk.h5.jsbridge.BridgeWebView
import com.belretra.esignsdk.h5.view.CustomDialog
import com.belretra.esignsdk.h5.view.X5WebView
import com.belretra.esignsdk.video.PreviewActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import java.io.File
import java.io.UnsupportedEncodingException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class H5Activity : BaseActivity(), View.OnClickListener {

    /**
     * Title-bar controls and the error panel are looked up in initView and stay null until then.
     */
    private var mClose: TextView? = null
    private var mBack: ImageView? = null
    private var rlTitle: RelativeLayout? = null
    private var llException: LinearLayout? = null

    companion object {

        /**
         * These statics let the nested client classes reach the most recently initialised
         * activity's views without holding an outer reference.
         */
        var mTitle: TextView? = null
        var mWebView: X5WebView? = null
        /**
         * Intent extra key under which startActivity passes the page URL to processExtraData.
         */
        val URL = "url"
        /**
         * Name of the JavaScript handler that receives the recorded video in uploadFile.
         */
        val H5_FUNC = "getRecordFile"
        val VIDEO_BASE64_PREFIX = "data:video/mp4;base64,"
        var curContext: Context? = null

        /**
         * Starts the activity with EsignSdk.REQUEST_CODE_H5, so the calling activity gets this
         * screen's result in its own onActivityResult.
         */
        @JvmStatic
        fun startActivity(activity: Activity, url: String?) {
            val intent = Intent(activity, H5Activity::class.java)
            intent.putExtra(URL, url)
            activity.startActivityForResult(intent, EsignSdk.REQUEST_CODE_H5)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_h5
    }

    /**
     * Called by EventBus for each posted CloseEvent while this activity is registered, which is
     * between onCreate and onDestroy.
     */
    @Subscribe
    fun closeActivity(event: CloseEvent) {
        finish()
    }

    /**
     * Picks the page to load. A data URI supplies its realnameUrl query parameter; otherwise the
     * URL extra is used. With no data URI and no extra, nothing loads. It runs after SDK init
     * succeeds and again from onNewIntent.
     */
    private fun processExtraData() {
        val uri = intent.data

        if (uri != null) {

            // 完整的url信息
            val realnameUrl = uri.getQueryParameter("realnameUrl")
            if (!TextUtils.isEmpty(realnameUrl)) {
                try {
                    mWebView!!.loadUrl(realnameUrl!!)
                    SensorsDataAutoTrackHelper.loadUrl2(mWebView, realnameUrl)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

            }
        } else {

            // An extra starting with "alipay" is handed to an external app first. If no activity
            // can take it, the exception is swallowed and the URL loads in the WebView instead.
            val url = intent.getStringExtra(URL) ?: return

            if (url.startsWith("alipay")) {
                try {
                    val aliPayIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(aliPayIntent)
                    return
                } catch (e: Exception) {
                }
            }

            // Only the first extra URL is kept, so later intents from onNewIntent do not replace
            // it. The realnameUrl branch never sets it.
            if (curUrl == null) {
                curUrl = url
            }
            mWebView!!.loadUrl(url)
            SensorsDataAutoTrackHelper.loadUrl2(mWebView, url)
        }


    }

    var curUrl: String? = null


    override fun initView() {
        // Published to the companion so MyWebViewClient can use this activity for the Alipay check
        // and dialogs.
        curContext = this
        mWebView = findViewById<X5WebView>(R.id.webview)
        llException = findViewById<LinearLayout>(R.id.ll_exception)
        mTitle = findViewById<TextView>(R.id.tv_title)
        rlTitle = findViewById<RelativeLayout>(R.id.rl_title)
        mBack = findViewById<ImageView>(R.id.back)
        mBack?.setOnClickListener(this)
        mClose = findViewById<TextView>(R.id.close)
        mClose?.setOnClickListener(this)

        //声明WebSettings子类
        val webSettings = mWebView!!.settings

        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        // 8.toLong() binds first, so 1024 * 1024 * 8L gives 8388608 bytes as a Long.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8.toLong())
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.allowFileAccess = true // 允许访问文件
        webSettings.setAppCacheEnabled(true)
        val appCachePath = application.cacheDir.absolutePath
        webSettings.setAppCachePath(appCachePath)
        webSettings.databaseEnabled = true  // 开启database storage API功能
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE // 不加载缓存内容
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is on only when the app is built with the debuggable flag.
            WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }
        // Handlers and clients are attached before any URL loads, which happens in the init
        // success callback below.
        setJSBridge()

        FileChooserHelper.getInstance().init(mWebView, applicationContext)

        // On failure the WebView is hidden behind the exception panel and no page is loaded. On
        // success the panel is hidden and processExtraData loads the page.
        EsignSdk.getInstance().init(this, object : EsignSdk.Callback {
            override fun onFail() {
                llException?.visibility = View.VISIBLE
                mWebView?.visibility = View.GONE
            }

            override fun onSuccess() {
                mWebView?.visibility = View.VISIBLE
                llException?.visibility = View.GONE
                processExtraData()
            }
        })

    }

    private fun setJSBridge() {
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        // setAcceptThirdPartyCookies exists only from API 21 on, so older devices rely on
        // setAcceptCookie alone.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies(mWebView, true)
        }
        cookieManager.setAcceptCookie(true)

        mWebView?.registerHandler("router", RouterBridgeHandler(this))
        // The notification bridge does three things: it relays business results as an AuthEvent on
        // EventBus, finishes the screen, or starts video recording.
        mWebView?.registerHandler("notification", NotificationBridgeHandler(this, object : NotificationBridgeHandler.OnNotification {
            override fun businessResult(value: String) {
                val event = AuthEvent()
                event.result = value
                EventBus.getDefault().post(event)

            }

            override fun backToFinish() {
                finish()
            }

            override fun record(value: String?) {
                recordVideo(value)
            }
        }))
        mWebView?.registerHandler("close", CloseBridgeHandler(this))
        // `it` is the non-null WebView, which MyWebViewClient's constructor requires as a
        // BridgeWebView.
        mWebView?.let {
            mWebView?.webViewClient = MyWebViewClient(this, it)
        }

        mWebView?.setWebChromeClient(H5FaceWebChromeClient(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The file chooser sees every result first and returns true when it consumes one, so its
        // request codes never reach the video branch.
        if (FileChooserHelper.getInstance().onActivityResult(requestCode, resultCode, intent)) return
        if (requestCode == PreviewActivity.REQUEST_CODE_SDK && resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                return
            }
            // The preview screen reports the path of the recorded file under FILE_NAME.
            val fileName = intent.getStringExtra(PreviewActivity.FILE_NAME)
            uploadFile(fileName!!)
        }
    }

    /**
     * Reads the whole video into memory and prefixes the base64 text so the page receives a data
     * URI, for example "data:video/mp4;base64,AAAA". The value is wrapped as {"file": ...}, and
     * the local file is deleted before the JavaScript handler is called.
     */
    public fun uploadFile(fileName: String) {
        val videoFile = File(fileName)
        val videoBytes = FileUtils.convertByteArray(videoFile)
        val videoBase64 = VIDEO_BASE64_PREFIX + Base64Utils.encode(videoBytes)
        val jsonObject = JSONObject()
        jsonObject.put("file", videoBase64)
        videoFile.delete()
        mWebView?.callHandler(H5_FUNC, jsonObject.toString()) { }
    }

    class MyWebViewClient(activity: Activity,
                          view: BridgeWebView) : BaseWebViewClient(activity, view) {

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
        }

        // 证书校验失败时取消加载
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
            handler.cancel()
        }

        /**
         * Returning true means the navigation is handled here. Returning false lets the WebView
         * load the URL itself. http and https are reloaded in the same view, so links never leave
         * the app. js and jsbridge URLs and the SDK's real-name and sign schemes are consumed
         * without loading.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val uri = Uri.parse(url)
            Log.e("test", "要加载的地址:" + uri.scheme + " " + url + " ")
            if (uri.scheme == "http" || uri.scheme == "https") {
                view.loadUrl(url)
                SensorsDataAutoTrackHelper.loadUrl2(view, url)
                return true
            } else if (uri.scheme == "js" || uri.scheme == "jsbridge") {
                return true
            } else if (url.startsWith(EsignSdk.getInstance().realScheme) || url.startsWith(EsignSdk.getInstance().signScheme)) {
                return true
            } else if (uri.scheme == "alipays") {

                // The check runs through the static curContext, so it uses whichever H5Activity
                // last ran initView.
                val aliPayInstalled = (curContext as? H5Activity)?.isAliPayInstalled(curContext!!)!!

                if (aliPayInstalled == false) {

                    val dialog = CustomDialog.Builder(curContext)
                            .setMessage("使用此功能，请确保安装支付宝")
                            .setTitle("提示").setMessageCenter(true)
                            .setPositiveButton("确定") { dialog, which ->
                                dialog.dismiss()

                                // After the user confirms, the static WebView steps back one page
                                // if it has history, leaving the page that asked for Alipay.
                                if (mWebView?.canGoBack() == true) mWebView?.goBack()

                                SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                            }
                            .create()
                    dialog.setCanceledOnTouchOutside(false)
                    val display = mActivity.windowManager.defaultDisplay
                    val dialogWindow = dialog.window
                    val lp = dialogWindow!!.attributes
                    // The dialog is sized to 80% of the display width; on a 1080-pixel-wide screen
                    // that is 864 pixels.
                    lp.width = (display.width * 0.8).toInt()
                    dialogWindow.attributes = lp
                    dialog.show()
                    return false
                }

                // With Alipay present, the URL opens in it. A launch failure is logged and falls
                // through to return false.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    curContext?.startActivity(intent)
                    return true
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            return false
        }


    }

    class H5FaceWebChromeClient(private val activity: Activity) : WebChromeClient() {

        override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
            return super.onJsPrompt(view, url, message, defaultValue, result)
        }

        override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            return super.onJsConfirm(view, url, message, result)
        }

        @TargetApi(Build.VERSION_CODES.FROYO)
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            return super.onConsoleMessage(consoleMessage)
        }

        /**
         * Returning true tells the WebView that FileChooserHelper now owns filePathCallback and
         * will complete it.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onShowFileChooser(webView: WebView, 
                                       filePathCallback: ValueCallback<Array<Uri>>, 
                                       fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
            FileChooserHelper.getInstance().onShowFileChooser(webView, filePathCallback, activity, fileChooserParams)
            return true
        }

        /**
         * Sets the shared title view from the companion, so the title always goes to the most
         * recently initialised activity.
         */
        override fun onReceivedTitle(arg0: WebView?, title: String) {
            mTitle?.text = title
        }

        // 旧版 WebView 选择文件时调用
        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String?) {
            FileChooserHelper.getInstance().openFileChooser(uploadMsg, acceptType, activity)
        }

        /**
         * Two-argument form used by older WebView versions without the capture parameter. It is
         * handled the same way as the three-argument override.
         */
        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
            FileChooserHelper.getInstance().openFileChooser(uploadMsg, acceptType, activity)
        }
    }

    /**
     * setIntent must come before processExtraData, which reads the activity's current intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        processExtraData()
    }

    /**
     * The hardware back key walks WebView history first and finishes only when there is none. It
     * always consumes the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mWebView!!.canGoBack()) {
                mWebView!!.goBack()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    interface onResultListener {
        fun result(value: String)
    }

    override fun start() {
    }

    override fun initData() {
    }

    override fun setNoTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * The title-bar back button mirrors the back key; the close button finishes immediately
     * regardless of history.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        if (v?.id == R.id.back) {
            if (mWebView?.canGoBack()!!) {
                mWebView?.goBack()
            } else {
                finish()
            }
        } else if (v?.id == R.id.close) {
            finish()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Alipay counts as installed when some activity resolves a VIEW intent for an alipays URI; a
     * null component means nothing can handle it.
     */
    public fun isAliPayInstalled(context: Context): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName = intent.resolveActivity(context.packageManager)
        return componentName != null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * The JSON string from the page is passed through unchanged under ACTION_LIST. The result
     * returns to onActivityResult with REQUEST_CODE_SDK.
     */
    public fun recordVideo(value: String?) {
        Log.e("rec:", value.toString())
        var intent = Intent()
        intent.setClass(this, PreviewActivity::class.java)
        intent.putExtra(PreviewActivity.ACTION_LIST, value)
        this.startActivityForResult(intent, PreviewActivity.REQUEST_CODE_SDK)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Finishes without checking WebView history. Back-key presses are already consumed in
     * onKeyDown.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * After any permission request, FileChooserHelper gets a chance to continue a pending file
     * choice.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        FileChooserHelper.getInstance().onRequestPermissionsResult(this)
    }
}

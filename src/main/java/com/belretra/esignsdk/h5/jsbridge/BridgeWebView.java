/*
 * Native half of a two-way message bridge between this WebView and its page. Page calls go from
 * the script's callHandler to NativeBridge.send, which runs the handler registered under that name
 * and returns any answer through _handleResponseFromNative. Native calls go the other way through
 * callHandler and come back through NativeBridge.response. Each side tracks its pending answers by
 * its own id prefix, js_ or native_.
 */
package com.belretra.esignsdk.h5.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView with a JavaScript bridge. The page gets window.WebViewJavascriptBridge
 * (registerHandler(name, fn(data, respond)), callHandler(name, data, callback)); its calls reach
 * the native object "EsignNative" (send, response), and native calls reach the page through
 * evaluateJavascript. Native handlers run on the main thread.
 */
public class BridgeWebView extends WebView {

    public static final String NATIVE_NAME = "EsignNative";

    /**
     * The guard leaves an existing bridge untouched, str sends null as '' and objects as JSON
     * text, and the ready event lets page scripts waiting for it register their handlers.
     */
    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},seq=0;"
            + "function str(d){return d==null?'':(typeof d==='string'?d:JSON.stringify(d));}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='js_'+(++seq);callbacks[id]=cb;}"
            + NATIVE_NAME + ".send(name,str(data),id);},"
            + "_handleMessageFromNative:function(name,data,id){var fn=handlers[name];if(!fn)return;"
            + "fn(data,function(r){if(id)" + NATIVE_NAME + ".response(id,str(r));});},"
            + "_handleResponseFromNative:function(id,data){var cb=callbacks[id];delete callbacks[id];if(cb)cb(data);}"
            + "};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    /**
     * Holds native callbacks by native_N id until the page answers; an entry stays here if the
     * page never answers.
     */
    private final Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int callbackSeq;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // The interface is added before any page loads, so every page can reach it under that
        // name.
        addJavascriptInterface(new NativeBridge(), NATIVE_NAME);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /**
     * Calls the handler the page registered under handlerName; its answer goes to callback.
     */
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        // An empty id tells the page that no answer is wanted: its script only calls response when
        // the id is non-empty.
        String callbackId = "";
        if (callback != null) {
            // The first call with a callback gets "native_1", the second "native_2".
            callbackId = "native_" + (++callbackSeq);
            callbacks.put(callbackId, callback);
        }
        // If the page registered no handler under that name, the script returns and the callback
        // stays stored.
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + quote(handlerName) + ","
                + quote(data) + "," + quote(callbackId) + ")", null);
    }

    /**
     * Defines the page side of the bridge; run each time a page has loaded.
     */
    public void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    private static String quote(String s) {
        // JSONObject.quote yields a double-quoted string literal with quotes and backslashes
        // escaped, e.g. a"b becomes "a\"b"; null is sent as "".
        return JSONObject.quote(s == null ? "" : s);
    }

    /**
     * Called by the page, on the WebView's JavaScript thread.
     */
    public class NativeBridge {

        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            // JavascriptInterface calls arrive off the main thread, so the handler and its answer
            // are posted to the main thread, where evaluateJavascript must be called.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(handlerName);
                    // A name with no native handler is dropped, and the page's callback, if any,
                    // is never called.
                    if (handler == null) {
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String responseData) {
                            if (!TextUtils.isEmpty(callbackId)) {
                                evaluateJavascript("WebViewJavascriptBridge._handleResponseFromNative("
                                        + quote(callbackId) + "," + quote(responseData) + ")", null);
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void response(final String callbackId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // remove makes each callback run at most once; an unknown or repeated id finds
                    // nothing.
                    CallBackFunction callback = callbacks.remove(callbackId);
                    if (callback != null) {
                        callback.onCallBack(data);
                    }
                }
            });
        }
    }
}

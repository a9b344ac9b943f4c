/*
 * Base for plugins that answer calls from a web page. A subclass overrides executePlugin, works
 * out a result and passes it to successReturn or errorReturn. Those wrap it in a QTPluginResult
 * carrying the caller's ctx and hand it to the page's scriptReturnCall function.
 */
package com.fenrario.kiosk.webcore.plugin

import android.content.Context
import android.webkit.WebView
import org.json.JSONException
import java.net.URLEncoder

open class QTBasePlugin {
    var context: Context? = null
    protected var webView: WebView? = null
    protected var ctx: String? = null

    /*
        Javascript 호출 시 결과 반한 함수
     */
    fun resultWebView(webView: WebView, returnValue: QTPluginResult) {
        try {
            // evaluateJavascript must run on the WebView's thread, so posting lets replies come
            // from any thread. The JSON is percent-encoded because it sits inside a single-quoted
            // JavaScript string, where a raw quote would end the literal.
            webView.post {
                webView.evaluateJavascript("javascript:scriptReturnCall('" + urlEncoding(returnValue.jsonString) + "')", null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun successReturn(webView: WebView, ctx: String, result: Any?) {
        resultWebView(webView, QTPluginResult(ctx, "200", "", result))
    }

    fun errorReturn(webView: WebView, ctx: String, code: String, message: String) {
        try {
            val errReturn = QTPluginResult(ctx, code, message, null)
            webView.post { webView.evaluateJavascript("javascript:scriptReturnCall('" + urlEncoding(errReturn.jsonString) + "')", null) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Common Function
     */
    private fun urlEncoding(str: String): String {
        var str = str
        try {
            str = URLEncoder.encode(str, "UTF-8")
            // URLEncoder writes spaces as '+', so "a b" becomes "a+b" and then "a%20b". A literal
            // '+' was already turned into %2B and stays as it is.
            str = str.replace("+", "%20")
            str = str.replace("/", "%2F")
            str = str.replace("=", "%3D")
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the page receives an empty string instead of JSON.
            return ""
        }
        return str
    }

    @Throws(JSONException::class)
    open fun executePlugin(webView: WebView, ctx: String, action: String, param: Any?) {
    }
}

/*
 * Hosts the kiosk page in a WebView, with a solid-colour cover view stacked on top, and exposes
 * the activity to the page's JavaScript as "QTBridge". Page calls to execute are routed by plugin
 * name to the plugin map. They run on the UI thread because WebView calls JavaScript interface
 * methods on another thread. closeSplash hides the cover. Camera results go to whichever ImageUtil
 * last registered itself on the activity.
 */
package com.fenrario.kiosk

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import com.fenrario.kiosk.service.ImageUtil
import com.fenrario.kiosk.webcore.plugin.QTDeviceInfoPlugin

class MainActivity : Activity() {
    // The kiosk page, on this machine.
    var startUrl = "http://localhost/"
    lateinit var webView: WebView
    lateinit var splash: View
    var imageUtil: ImageUtil? = null
    /**
     * Each plugin is given this activity as its context when the map is built.
     */
    private val plugins = mapOf("DeviceInfo" to QTDeviceInfoPlugin().also { it.context = this })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(this, "QTBridge")
        splash = View(this) // placeholder for the missing splash art
        splash.setBackgroundColor(Color.rgb(0, 90, 160))
        // The cover is added after the WebView, so it draws on top until hidden.
        setContentView(FrameLayout(this).apply { addView(webView); addView(splash) })
        webView.loadUrl(startUrl)
    }

    @JavascriptInterface
    fun execute(plugin: String, ctx: String, action: String, param: String?) {
        // An unknown plugin name finds no entry and is silently ignored.
        runOnUiThread { plugins[plugin]?.executePlugin(webView, ctx, action, param) }
    }

    fun closeSplash() {
        splash.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // imageUtil stays null until openBarcodeScan sets it, so earlier results are dropped.
        imageUtil?.onActivityResult(requestCode, resultCode, data)
    }
}

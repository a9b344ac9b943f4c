/*
 * Answers device requests from the web page, choosing the work by the action string and replying
 * through the base class with the same ctx. Most actions reply at once. "barcode" replies later
 * from the scanner callback, and "splash" and "finish" send no reply. context must be set before
 * any action that reads it, and for barcode, splash and finish it must be a MainActivity. Unknown
 * actions get error E0003.
 */
package com.fenrario.kiosk.webcore.plugin

import android.content.Context
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Build
import android.webkit.WebView
import com.fenrario.kiosk.MainActivity
import com.fenrario.kiosk.service.ImageUtil
import com.fenrario.kiosk.service.QTPreferenceService
import org.json.JSONObject

class QTDeviceInfoPlugin : QTBasePlugin() {
    override fun executePlugin(webView: WebView, ctx: String, action: String, param: Any?) {
        when (action) {
            "info" -> {
                // Version fields fall back to empty strings when the package lookup fails.
                val data = JSONObject()
                try {
                    data.put("modelName", Build.MODEL)
                    data.put("osVersion", Build.VERSION.RELEASE)
                    data.put("osType", "Android")
                    data.put("appVersion", getAppVersion())
                    data.put("buildVersion", getBuildNo())
                    successReturn(webView, ctx, data)
                } catch (e: Exception) {
                    // If anything here throws, no reply is sent for this ctx.
                    e.printStackTrace()
                }
            }
            "battery" -> {
                val bm = context!!.applicationContext.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                // The reply is a bare integer percentage, such as 57, not a JSON object.
                val batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                successReturn(webView, ctx, batLevel)
            }
            "barcode" -> {
                val imgUtil = ImageUtil(context as MainActivity)
                // The lambda keeps webView and ctx, so the later scan result goes to the request
                // that started it.
                imgUtil.openBarcodeScan { data, format ->
                    val retData = JSONObject()
                    try {
                        retData.put("data", data)
                        retData.put("format", format)
                        successReturn(webView, ctx, retData)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            "splash" -> {
                (context as MainActivity).closeSplash()
            }
            "finish" -> {
                (context as MainActivity).finish()
            }
            "fcmToken" -> {
                // Sends an empty string when no token has been stored.
                successReturn(webView, ctx, QTPreferenceService.getInstance().getPreference(context!!, "fcmToken", ""))
            }
            else -> {
                errorReturn(webView, ctx, "E0003", "No action plugin")
            }
        }
    }

    // 앱 빌드 번호
    fun getBuildNo(): String {
        var build: String = ""
        val packageManager = context!!.packageManager
        val packageName = context!!.packageName

        try {
            // The long version code is turned into text, so 42 becomes "42".
            build = "" + packageManager.getPackageInfo(packageName, 0).getLongVersionCode()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return build
    }

    // 앱 버전
    fun getAppVersion(): String {
        var version: String = ""
        val packageManager = context!!.packageManager
        val packageName = context!!.packageName

        try {
            // versionName can be null, which is sent as an empty string.
            version = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return version
    }
}

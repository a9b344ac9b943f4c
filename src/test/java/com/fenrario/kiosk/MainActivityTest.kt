/*
 * Robolectric tests drive MainActivity through its QTBridge object as the page would, then read
 * the JavaScript the DeviceInfo plugin evaluated as its reply. Each call idles the main looper,
 * because execute posts its work to the UI thread. The cases cover loading the start URL and
 * hiding the cover, device info, battery level, a camera barcode scan, finishing, an unknown
 * action and the stored push token.
 */
package com.fenrario.kiosk

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import com.fenrario.kiosk.service.QTMessagingService
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    // Calls the bridge as the page does, if given an action; returns the page's last reply, decoded.
    private fun call(action: String?): JSONObject? {
        // Fetching the registered interface means the test calls the same object the page sees;
        // "c1" is the ctx the reply should echo.
        if (action != null) (shadowOf(activity.webView).getJavascriptInterface("QTBridge") as MainActivity).execute("DeviceInfo", "c1", action, null)
        shadowOf(Looper.getMainLooper()).idle()
        // This is null when nothing has been evaluated yet in this test's fresh activity.
        val script = shadowOf(activity.webView).lastEvaluatedJavascript ?: return null
        // The reply is read as a single-quoted, URL-encoded JSON argument: the text between "('"
        // and "')" is decoded and then parsed.
        return JSONObject(URLDecoder.decode(script.substringAfter("('").removeSuffix("')"), "UTF-8"))
    }

    @Test
    fun launch() {
        assertEquals(activity.startUrl, shadowOf(activity.webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, activity.splash.visibility)
        call("splash")
        assertEquals(View.GONE, activity.splash.visibility)
    }

    @Test
    fun info() {
        val result = call("info")!!.getJSONObject("result")
        assertEquals("Android 1.0 1", result.getString("osType") + " " + result.getString("appVersion") + " " + result.getString("buildVersion"))
    }

    @Test
    fun battery() {
        shadowOf(activity.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 85)
        val reply = call("battery")!!
        // The reply should carry code 200 with the capacity set on the shadow, 85.
        assertEquals("200 85", reply.getString("code") + " " + reply.getInt("result"))
    }

    @Test
    fun barcode() {
        val picture = Bitmap.createBitmap(99, 99, Bitmap.Config.ARGB_8888)
        // A blank picture holds no barcode, so no reply is evaluated and scan returns null.
        assertNull(scan(picture))
        val matrix = QRCodeWriter().encode("kiosk-42", BarcodeFormat.QR_CODE, 99, 99)
        // Index it maps to column it % 99 and row it / 99; set modules become opaque black
        // (0xFF000000) and the rest opaque white (-1).
        picture.setPixels(IntArray(99 * 99) { if (matrix[it % 99, it / 99]) -0x1000000 else -1 }, 0, 99, 0, 0, 99, 99)
        assertEquals("""{"data":"kiosk-42","format":"QR_CODE"}""", scan(picture)!!.getJSONObject("result").toString())
    }

    // The page asks for a scan; the camera returns the picture.
    private fun scan(picture: Bitmap): JSONObject? {
        call("barcode")
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        // The picture is returned as the "data" extra, as a camera app returns its thumbnail.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", picture))
        // A null action only idles the looper and reads the reply, without making a new bridge
        // call.
        return call(null)
    }

    @Test
    fun finish() {
        call("finish")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unknownAction() {
        val reply = call("nope")!!
        assertEquals("E0003 No action plugin", reply.getString("code") + " " + reply.getString("message"))
    }

    @Test
    fun fcmToken() {
        // Before any token is stored, the result is the empty string.
        assertEquals("", call("fcmToken")!!.getString("result"))
        // The space, quote, plus, slash and equals signs must survive the URL encoding and the
        // quoted script unchanged.
        val token = "tok en'+/=x"
        Robolectric.buildService(QTMessagingService::class.java).create().get().onNewToken(token)
        assertEquals(token, call("fcmToken")!!.getString("result"))
    }
}

/*
 * Starts the camera app for a picture and decodes a barcode from it with ZXing. openBarcodeScan
 * stores the callback and registers this instance on the activity, so that
 * MainActivity.onActivityResult forwards the result here. The callback then gets the decoded text
 * and the format name. Only one scan is tracked at a time, because a later call replaces the
 * callback.
 */
package com.fenrario.kiosk.service

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import com.fenrario.kiosk.MainActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

private const val REQUEST_BARCODE = 1001

class ImageUtil(private val activity: MainActivity) {
    private var callback: ((String, String) -> Unit)? = null

    fun openBarcodeScan(callback: (String, String) -> Unit) {
        this.callback = callback
        activity.imageUtil = this
        activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_BARCODE)
    }

    // A cancel or a picture with no barcode is only logged.
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_BARCODE) return
        try {
            check(resultCode == Activity.RESULT_OK) { "camera cancelled" }
            // Without an output URI, the camera returns only a small thumbnail in the "data"
            // extra; a missing one throws and is caught below.
            val bitmap = data!!.getParcelableExtra<Bitmap>("data")!!
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val source = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
            // decode throws when no barcode is found, so the callback never runs in that case.
            val result = MultiFormatReader().decode(source)
            callback?.invoke(result.text, result.barcodeFormat.name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

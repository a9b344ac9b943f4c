/*
 * Serialises a plugin reply as JSON with ctx, code, message and result; a null result becomes JSON
 * null.
 */
package com.fenrario.kiosk.webcore.plugin

import org.json.JSONObject

class QTPluginResult(ctx: String, code: String, message: String, result: Any?) {
    val jsonString: String = JSONObject().put("ctx", ctx).put("code", code).put("message", message)
        .put("result", result ?: JSONObject.NULL).toString()
}

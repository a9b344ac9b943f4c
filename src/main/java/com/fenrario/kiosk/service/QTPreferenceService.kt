/*
 * Shares one instance that reads and writes strings in the private "QTPreference" file, with the
 * caller's Context passed on every call.
 */
package com.fenrario.kiosk.service

import android.content.Context

class QTPreferenceService private constructor() {
    fun getPreference(context: Context, key: String, default: String) =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, default) ?: default

    fun setPreference(context: Context, key: String, value: String) =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()

    companion object {
        private const val NAME = "QTPreference"
        private val instance = QTPreferenceService()
        fun getInstance() = instance
    }
}

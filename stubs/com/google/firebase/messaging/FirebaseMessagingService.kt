// Stand-in for Firebase Cloud Messaging's service (its servers can't be had here): onNewToken gets each push token.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent

/**
 * Unlike Firebase, this never delivers tokens itself; onNewToken runs only when called directly.
 */
open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?) = null

    open fun onNewToken(token: String) {}
}

/*
 * Stores each new push-messaging token under the "fcmToken" preference, replacing the previous
 * one.
 */
package com.fenrario.kiosk.service

import com.google.firebase.messaging.FirebaseMessagingService

class QTMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        QTPreferenceService.getInstance().setPreference(this, "fcmToken", token)
    }
}

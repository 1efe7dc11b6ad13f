package com.tordevio.app.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.tordevio.sdk.auth.event.RequestDriveAxleVerifyEvent
import de.greenrobot.event.EventBus

/**
 * Receives Firebase's push token: it is kept and DriveAxle is told it through a new verify.
 */
class PushMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        MessageSubscriptionManager.saveToken(this, token)
        EventBus.getDefault().post(RequestDriveAxleVerifyEvent())
    }
}

/*
 * Reads, writes and removes the push token under a single key in the private preferences file
 * named push. All three functions open that same file on each call.
 */
package com.tordevio.app.push

import android.content.Context

/**
 * Keeps the push token Firebase gives the app in its preferences.
 */
class MessageSubscriptionManager {
    companion object {
        private const val PREFS_NAME = "push"
        private const val PREF_TOKEN = "token"

        /**
         * Null when no token has been saved or it was cleared.
         */
        fun getToken(context: Context): String? =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREF_TOKEN, null)

        fun saveToken(context: Context, token: String) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PREF_TOKEN, token).apply()
        }

        fun clearToken(context: Context) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(PREF_TOKEN).apply()
        }
    }
}

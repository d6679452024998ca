/*
 * Keeps the signed-in user (token, name, id, avatar) and the app's own choices (header text, last
 * patch shown, dark mode, this install's device id) in SharedPreferences, so they outlive a restart
 * of the app. init must run once, in App.onCreate, before any member is read.
 */
package ir.fennevex.app.api

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

object Session {

    private lateinit var prefs: SharedPreferences

    fun init(ctx: Context) {
        prefs = ctx.applicationContext.getSharedPreferences("session", Context.MODE_PRIVATE)
    }

    var token: String
        get() = prefs.getString("token", "") ?: ""
        set(v) = prefs.edit().putString("token", v).apply()

    var username: String
        get() = prefs.getString("username", "") ?: ""
        set(v) = prefs.edit().putString("username", v).apply()

    var avatar: String
        get() = prefs.getString("avatar", "") ?: ""
        set(v) = prefs.edit().putString("avatar", v).apply()

    var headerText: String
        get() = prefs.getString("header_text", "") ?: ""
        set(v) = prefs.edit().putString("header_text", v).apply()

    var userId: Int
        get() = prefs.getInt("user_id", 0)
        set(v) = prefs.edit().putInt("user_id", v).apply()

    var lastPatchId: Int
        get() = prefs.getInt("last_patch_id", 0)
        set(v) = prefs.edit().putInt("last_patch_id", v).apply()

    var darkMode: Boolean
        get() = prefs.getBoolean("dark_mode", false)
        set(v) = prefs.edit().putBoolean("dark_mode", v).apply()

    /** Made on first use and kept, so every start of this install reports the same id. */
    val deviceId: String
        get() = prefs.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }

    val isLoggedIn: Boolean
        get() = token.isNotEmpty()

    /** Signs the user out; the device id, the dark-mode choice and the last patch id stay. */
    fun clear() {
        prefs.edit().remove("token").remove("username").remove("user_id").remove("avatar").apply()
    }
}

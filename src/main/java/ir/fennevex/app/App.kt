/*
 * Sets up the app-wide singletons at startup and applies the stored dark-mode choice before any
 * screen is shown.
 */
package ir.fennevex.app

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import ir.fennevex.app.api.Api
import ir.fennevex.app.api.Session

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Api.init(this)
        Session.init(this)
        val mode = if (Session.darkMode) AppCompatDelegate.MODE_NIGHT_YES
                   else AppCompatDelegate.MODE_NIGHT_NO
        // As the default night mode, this applies to every activity created afterwards.
        AppCompatDelegate.setDefaultNightMode(mode)
    }

    companion object {
        lateinit var instance: App
            private set
    }
}

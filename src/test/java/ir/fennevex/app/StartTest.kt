/*
 * Jobs 1-3: the start from the launcher, the service-off screen and the new-patch notice.
 */
package ir.fennevex.app

import android.content.DialogInterface
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import ir.fennevex.app.api.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubhost.Stub

@RunWith(StubRunner::class)
class StartTest {

    @Test
    fun guestStartReportsVisitAndOpensLogin() {
        val screen = next(launchApp())
        println("App reached ${screen.javaClass.simpleName}")
        assertEquals(LoginActivity::class.java, screen.javaClass)
        assertEquals(1, Stub.backend.totalVisits)
        assertTrue(Stub.requests.any { it.endsWith("visit.php?device_id=${Session.deviceId}") })
        assertEquals(Stub.backend.settings["header_text"], Session.headerText)
    }

    @Test
    fun signedInStartOpensMain() {
        Session.token = "t"
        assertEquals(MainActivity::class.java, next(launchApp()).javaClass)
        assertTrue(Stub.requests.any { it.endsWith("visit.php?device_id=${Session.deviceId}&token=t") })
    }

    @Test
    fun leftSplashNeitherChecksLaterNorActsOnItsReply() {
        Robolectric.buildActivity(SplashActivity::class.java).setup().apply { get().finish() }.pause().stop().destroy()
        // The stand-in is held until the second splash is left.
        val late = synchronized(Stub.backend) {
            Robolectric.buildActivity(SplashActivity::class.java).setup()
                .also { until("the check") { Stub.requests.any { "check.php" in it } } }
                .apply { get().finish() }.pause().stop().destroy()
        }
        settle()
        assertEquals(1, Stub.requests.count { "check.php" in it })
        assertNull(shadowOf(late.get()).nextStartedActivity)
    }

    @Test
    fun serviceOffShowsServerMessageAndRetryStartsSplashAgain() {
        Stub.backend.settings["status"] = "offline"
        val offline = next(launchApp())
        assertEquals(Stub.backend.settings["offline_message"], offline.view<TextView>(R.id.tvOfflineMessage).text.toString())
        offline.click(R.id.btnRetry)
        assertEquals(SplashActivity::class.java, next(offline).javaClass)
    }

    @Test
    fun failedCheckShowsConnectionError() {
        Stub.status = 503
        val offline = next(launchApp()) as OfflineActivity
        assertEquals(app.getString(R.string.connection_error), offline.view<TextView>(R.id.tvOfflineMessage).text.toString())
    }

    @Test
    fun webPatchIsShownOnceAndOpensInApp() {
        Stub.backend.patch = arrayOf("7", "2.0", "بهبودها", "شرح", "web", "https://example.com/p")
        val splash = launchApp()
        val d = dialog()
        assertTrue(app.getString(R.string.new_patch, "2.0") in d.window!!.decorView.texts())
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(LoginActivity::class.java, next(splash).javaClass)
        val web = next(splash)
        assertEquals("بهبودها", web.view<TextView>(R.id.tvTitle).text.toString())
        assertEquals("https://example.com/p", shadowOf(web.view<WebView>(R.id.webView)).lastLoadedUrl)
        // The same patch is not announced again.
        assertEquals(LoginActivity::class.java, next(launchApp()).javaClass)
    }

    @Test
    fun otherPatchGoesToViewerAndLaterGoesOn() {
        installViewer()
        Stub.backend.patch = arrayOf("8", "2.1", "t", "d", "update", "https://example.com/f.apk")
        val splash = launchApp()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java, next(splash).javaClass)
        val view = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.com/f.apk", view.dataString)

        Stub.backend.patch = arrayOf("9", "2.2", "t", "d", "update", "")
        val again = launchApp()
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        assertEquals(LoginActivity::class.java, next(again).javaClass)
    }
}

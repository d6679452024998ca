/*
 * What the tests share: a Robolectric runner that serves the backend stand-in, starting the app
 * from its launcher, following the activity it starts, and waiting for Volley's replies.
 */
package ir.fennevex.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import stubhost.Stub
import java.time.Duration

class StubRunner(k: Class<*>) : RobolectricTestRunner(k) {
    init { Stub.reset() }

    override fun createClassLoaderConfig(method: FrameworkMethod?): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("stubhost").doNotAcquirePackage("backend").build()
}

val app: App get() = RuntimeEnvironment.getApplication() as App

/** Runs the main looper, its clock moving on, until the condition holds (at most 10 s). */
fun until(what: String = "condition", cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }
}

fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
    Robolectric.buildActivity(cls, intent).setup().get()

/** The app as its users start it: the manifest's launcher activity. */
fun launchApp(): Activity {
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
}

/** Waits for the activity to start another one, then starts that one as the system would. */
fun next(from: Activity): Activity {
    var intent: Intent? = null
    until("an activity to start") { intent = shadowOf(from).nextStartedActivity; intent != null }
    @Suppress("UNCHECKED_CAST")
    return launch(Class.forName(intent!!.component!!.className) as Class<Activity>, intent!!)
}

fun <T : View> Activity.view(id: Int): T = findViewById(id)

/*
 * What the tests share: a Robolectric runner that serves the backend stand-in, starting the app
 * from its launcher, following the activity it starts, and waiting for Volley's replies.
 */
package ir.fennevex.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.content.ComponentName
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.junit.runner.notification.RunNotifier
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import stubhost.Stub
import java.time.Duration
import java.lang.reflect.Method
import com.android.volley.RequestQueue
import ir.fennevex.app.api.Api

class StubRunner(k: Class<*>) : RobolectricTestRunner(k) {
    // Every test starts with a fresh stand-in.
    override fun runChild(method: FrameworkMethod, notifier: RunNotifier) {
        Stub.reset()
        super.runChild(method, notifier)
    }

    override fun createClassLoaderConfig(method: FrameworkMethod?): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("stubhost").doNotAcquirePackage("backend").build()

    // Api's queue outlives each test, so a reply still on its way would reach the next test's app
    // before that app is set up: the test's requests are cancelled when it ends.
    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        bootstrappedMethod.declaringClass.classLoader.loadClass("ir.fennevex.app.TestSupportKt")
            .getMethod("dropReplies").invoke(null)
        super.afterTest(method, bootstrappedMethod)
    }
}

fun dropReplies() {
    val queue = Api::class.java.getDeclaredField("queue").apply { isAccessible = true }.get(null)
    (queue as RequestQueue?)?.cancelAll { true }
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

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper for a second, so that replies still on their way arrive. */
fun settle() = repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }

fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
    Robolectric.buildActivity(cls, intent).setup().get()

/** The app as its users start it: the manifest's launcher activity. */
fun launchApp(): Activity {
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
}

/**
 * Waits for the activity to start another one, then starts the latest one that it started as the
 * system would.
 */
fun next(from: Activity): Activity {
    var intent: Intent? = null
    until("an activity to start") { intent = shadowOf(from).nextStartedActivity; intent != null }
    @Suppress("UNCHECKED_CAST")
    return launch(Class.forName(intent!!.component!!.className) as Class<Activity>, intent!!)
}

fun <T : View> Activity.view(id: Int): T = findViewById(id)

fun Activity.type(id: Int, text: String) = view<EditText>(id).setText(text)

fun Activity.click(id: Int) = view<View>(id).performClick()

/** Waits for a toast and gives its text. */
fun toast(): String {
    until("a toast") { ShadowToast.getTextOfLatestToast() != null }
    return ShadowToast.getTextOfLatestToast().toString()
}

/** Waits for a dialog to show and gives it. */
fun dialog(): AlertDialog {
    until("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
    return ShadowDialog.getLatestDialog() as AlertDialog
}

/** Signs in through the login screen and gives the main screen that it opens. */
fun signIn(name: String = "demo", password: String = "1234"): MainActivity {
    val login = launch(LoginActivity::class.java)
    login.type(R.id.etUsername, name)
    login.type(R.id.etPassword, password)
    login.click(R.id.btnLogin)
    return next(login) as MainActivity
}

/** The texts of every TextView in this view's tree. */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** An app that opens web links, as a phone has, so that links handed to a viewer resolve. */
fun installViewer() {
    val viewer = ComponentName("viewer", "viewer.Browser")
    shadowOf(app.packageManager).addActivityIfNotPresent(viewer)
    shadowOf(app.packageManager).addIntentFilterForActivity(viewer,
        IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
}

/** Pulls the screen's SwipeRefreshLayout down, as a user's swipe would. */
fun Activity.refresh() {
    val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (field.get(view<SwipeRefreshLayout>(R.id.swipeRefresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** Waits for the list to hold this many items. */
fun Activity.list(id: Int, count: Int): RecyclerView {
    val rv = view<RecyclerView>(id)
    until("$count items") { rv.adapter?.itemCount == count }
    idle()
    return rv
}

/** The row at this position, laid out. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Selects a bottom tab, as a user does. */
fun MainActivity.tab(id: Int): MainActivity {
    view<BottomNavigationView>(R.id.bottomNav).selectedItemId = id
    idle()
    return this
}

/*
 * Jobs 15-22: stats, the profile and its actions, subscription and contact.
 */
package ir.fennevex.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputLayout
import ir.fennevex.app.api.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubhost.Stub
import java.io.File
import java.time.LocalDate
import javax.imageio.ImageIO

@RunWith(StubRunner::class)
class ProfileTest {

    private fun text(a: Activity, id: Int) = a.view<TextView>(id).text.toString()


    /** The profile tab of a signed-in user, loaded. */
    private fun profile(name: String = "demo"): MainActivity {
        val main = signIn(name).tab(R.id.nav_profile)
        until("the profile") { text(main, R.id.tvMemberSince).isNotEmpty() }
        return main
    }

    @Test
    fun statsShowSixCountersInPersianDigitsAndRankedTopMovies() {
        Stub.backend.movies.first { it.id == 3 }.views = 7
        Stub.backend.movies.first { it.id == 5 }.views = 3
        val main = launch(MainActivity::class.java).tab(R.id.nav_stats)
        until { text(main, R.id.tvMovies) == "۱۲" }
        assertEquals("۲", text(main, R.id.tvUsers))
        assertEquals("۱۰", text(main, R.id.tvMovieViews))
        assertEquals("۰", text(main, R.id.tvComments))
        assertEquals("۰", text(main, R.id.tvAppVisits))
        assertEquals("۰", text(main, R.id.tvTodayVisits))
        val top = main.list(R.id.topRv, 10)
        assertEquals(listOf("۱", "همسایه‌ها", "۷ بازدید"), top.row(0).texts().filter { it != "VIP" })
        assertEquals(listOf("۲", "نامه‌های قدیمی", "۳ بازدید"), top.row(1).texts().filter { it != "VIP" })
    }

    @Test
    fun profileShowsCachedNameThenServerDetailsWithVipState() {
        val main = signIn("vip")
        main.tab(R.id.nav_profile)
        assertEquals("vip", text(main, R.id.tvUsername))
        until { text(main, R.id.tvMemberSince).isNotEmpty() }
        assertEquals(app.getString(R.string.member_since, LocalDate.now().toString()), text(main, R.id.tvMemberSince))
        assertEquals(app.getString(R.string.user_comments, 0), text(main, R.id.tvCommentsCount))
        assertEquals(app.getString(R.string.subscription_days_left, "۳۰"), text(main, R.id.tvSubscription))
        assertEquals(View.VISIBLE, main.view<View>(R.id.tvSubState).visibility)
        assertEquals(View.GONE, profile("demo").view<View>(R.id.tvSubState).visibility)
    }

    @Test
    fun tabsLeftBeforeTheirRepliesArriveKeepTheAppRunning() {
        signIn()
        // The stand-in is held until home and profile are left.
        val main = synchronized(Stub.backend) { launch(MainActivity::class.java).tab(R.id.nav_profile).tab(R.id.nav_stats) }
        until { text(main, R.id.tvMovies) == "۱۲" }
        settle()
    }

    @Test
    fun pickedAvatarIsScaledSentAsJpegAndShown() {
        val main = profile()
        val file = File(app.cacheDir, "big.png")
        file.outputStream().use { Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        main.click(R.id.btnCamera)
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The user leaves the profile while the upload is on its way.
        main.tab(R.id.nav_home)
        until("the upload") { Session.avatar.isNotEmpty() }
        assertEquals("تصویر پروفایل ذخیره شد", toast())
        val image = ImageIO.read(java.net.URL(Session.avatar))
        assertEquals(750, image.width)
        assertEquals(500, image.height)
    }

    @Test
    fun passwordDialogChecksFieldsKeepsOpenOnWrongPasswordAndChangesIt() {
        val main = profile()
        main.click(R.id.btnChangePassword)
        val d = dialog()
        fun submit(old: String, new: String, rep: String) {
            d.findViewById<TextView>(R.id.etOld)!!.text = old
            d.findViewById<TextView>(R.id.etNew)!!.text = new
            d.findViewById<TextView>(R.id.etRepeat)!!.text = rep
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        fun error(id: Int) = d.findViewById<TextInputLayout>(id)!!.error?.toString()
        submit("", "5678", "5678")
        assertEquals(app.getString(R.string.old_password), error(R.id.tilOld))
        submit("1234", "567", "567")
        assertEquals("رمز جدید حداقل ۴ کاراکتر باشد", error(R.id.tilNew))
        submit("1234", "5678", "5679")
        assertEquals(null, error(R.id.tilNew))
        assertEquals("تکرار رمز مطابقت ندارد", error(R.id.tilRepeat))
        submit("0000", "5678", "5678")
        assertEquals("رمز فعلی اشتباه است", toast())
        assertTrue(d.isShowing)
        submit("1234", "5678", "5678")
        until { !d.isShowing }
        assertEquals("رمز عبور تغییر کرد", toast())
        signIn("demo", "5678")
    }

    @Test
    fun darkModeIsStoredAppliedAndAppliedAgainAtNextStart() {
        val main = profile()
        main.view<MaterialSwitch>(R.id.switchDark).isChecked = true
        assertTrue(Session.darkMode)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun logoutAfterConfirmClearsSessionAndOpensLoginAsNewTask() {
        val main = profile()
        main.click(R.id.btnLogout)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val login = next(main)
        assertEquals(LoginActivity::class.java, login.javaClass)
        assertTrue(login.intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(Session.isLoggedIn)
        assertEquals("", Session.username)
        assertEquals(LoginActivity::class.java, next(launchApp()).javaClass)
    }

    @Test
    fun subscriptionShowsStatusTextsAndPlansAndRetryLoadsAgain() {
        val main = profile()
        main.click(R.id.btnSubscription)
        val sub = next(main)
        until { sub.view<LinearLayout>(R.id.llPlans).childCount == 2 }
        assertEquals(app.getString(R.string.subscription_none), text(sub, R.id.tvSubStatus))
        assertEquals(Stub.backend.settings["sub_title"], text(sub, R.id.tvSubTitle))
        assertEquals(Stub.backend.settings["sub_note"], text(sub, R.id.tvSubNote))
        val plan = sub.view<LinearLayout>(R.id.llPlans).getChildAt(0)
        assertEquals(app.getString(R.string.plan_days, "۳۰"), plan.findViewById<TextView>(R.id.tvPlanDays).text.toString())
        assertEquals(View.GONE, sub.view<LinearLayout>(R.id.llPlans).getChildAt(1).findViewById<View>(R.id.tvPlanDesc).visibility)

        signIn("vip")
        Stub.status = 500
        val vip = launch(SubscriptionActivity::class.java)
        assertEquals("خطای سرور (500)", toast())
        assertEquals(View.VISIBLE, vip.view<View>(R.id.btnRetry).visibility)
        Stub.status = 200
        vip.click(R.id.btnRetry)
        until { vip.view<LinearLayout>(R.id.llPlans).childCount == 2 }
        assertEquals(app.getString(R.string.subscription_active), text(vip, R.id.tvSubStatus))
        assertEquals(app.getString(R.string.subscription_days_left, "۳۰") + "\n" +
            app.getString(R.string.subscription_until, LocalDate.now().plusDays(30).toString()), text(vip, R.id.tvSubDetail))
    }

    @Test
    fun contactShowsBubblesSendsAndDeletesOwnMessage() {
        val main = profile()
        main.click(R.id.btnContact)
        val chat = next(main)
        val rv = chat.list(R.id.rvMessages, 1)
        fun gravity(i: Int) = (rv.row(i).findViewById<View>(R.id.bubbleRoot).layoutParams as LinearLayout.LayoutParams).gravity
        assertEquals(Gravity.START, gravity(0))
        chat.type(R.id.etMessage, " ")
        chat.click(R.id.btnSend)
        chat.type(R.id.etMessage, "سلام")
        chat.click(R.id.btnSend)
        chat.list(R.id.rvMessages, 2)
        assertEquals(1, Stub.requests.count { "action=send" in it })
        assertEquals(Gravity.END, gravity(1))
        assertEquals("", text(chat, R.id.etMessage))
        rv.row(1).findViewById<View>(R.id.bubbleRoot).performLongClick()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        chat.list(R.id.rvMessages, 1)
        assertEquals(1, Stub.backend.messages.size)
    }
}

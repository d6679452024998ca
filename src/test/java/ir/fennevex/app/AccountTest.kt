/*
 * Jobs 4 and 5: logging in and registering, with the checks of their forms.
 */
package ir.fennevex.app

import android.content.Intent
import com.google.android.material.textfield.TextInputLayout
import ir.fennevex.app.api.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(StubRunner::class)
class AccountTest {

    private fun error(a: android.app.Activity, id: Int) = a.view<TextInputLayout>(id).error?.toString()

    @Test
    fun loginFlagsEmptyFieldsRejectsWrongPasswordAndSignsInAsNewTask() {
        val a = launch(LoginActivity::class.java)
        a.click(R.id.btnLogin)
        assertEquals(a.getString(R.string.username), error(a, R.id.tilUsername))
        a.type(R.id.etUsername, "demo")
        a.click(R.id.btnLogin)
        assertEquals(null, error(a, R.id.tilUsername))
        assertEquals(a.getString(R.string.password), error(a, R.id.tilPassword))

        a.type(R.id.etPassword, "9999")
        a.click(R.id.btnLogin)
        assertEquals("رمز عبور اشتباه است", toast())
        assertTrue(a.view<android.view.View>(R.id.btnLogin).isEnabled)

        a.type(R.id.etPassword, "1234")
        a.click(R.id.btnLogin)
        val main = next(a)
        assertEquals(MainActivity::class.java, main.javaClass)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            main.intent.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        assertEquals("demo", Session.username)
        assertEquals(1, Session.userId)
        // Still signed in when the app starts again.
        assertEquals(MainActivity::class.java, next(launchApp()).javaClass)
    }

    @Test
    fun registerChecksEachFieldThenSignsInTheNewUser() {
        val login = launch(LoginActivity::class.java)
        login.click(R.id.tvGoRegister)
        val r = next(login)
        fun fill(u: String, p: String, rep: String) {
            r.type(R.id.etUsername, u); r.type(R.id.etPassword, p); r.type(R.id.etRepeat, rep)
            r.click(R.id.btnRegister)
        }
        fill("ab", "1234", "1234")
        assertEquals("نام کاربری حداقل ۳ کاراکتر باشد", error(r, R.id.tilUsername))
        fill("sara", "123", "123")
        assertEquals(null, error(r, R.id.tilUsername))
        assertEquals("رمز عبور حداقل ۴ کاراکتر باشد", error(r, R.id.tilPassword))
        fill("sara", "1234", "4321")
        assertEquals("تکرار رمز عبور مطابقت ندارد", error(r, R.id.tilRepeat))
        fill("sara", "1234", "1234")
        assertEquals(MainActivity::class.java, next(r).javaClass)
        assertEquals("sara", Session.username)
        assertTrue(Session.isLoggedIn)
    }

    @Test
    fun registerWithTakenNameShowsServerMessage() {
        val r = launch(RegisterActivity::class.java)
        r.type(R.id.etUsername, "demo"); r.type(R.id.etPassword, "1234"); r.type(R.id.etRepeat, "1234")
        r.click(R.id.btnRegister)
        assertEquals("این نام کاربری قبلاً ثبت شده است", toast())
        assertTrue(r.view<android.view.View>(R.id.btnRegister).isEnabled)
        assertEquals(null, shadowOf(r).nextStartedActivity)
    }
}

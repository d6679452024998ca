/*
 * Signs the user in. The login button checks both fields, then doLogin posts them to login.php. On
 * success it copies the token and user details into Session and starts MainActivity as a fresh
 * task. On failure it re-enables the button and shows the server's message.
 */
package ir.fennevex.app

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import ir.fennevex.app.api.Api
import ir.fennevex.app.api.Session
import ir.fennevex.app.databinding.ActivityLoginBinding

// صفحهٔ ورود با نام کاربری و رمز عبور.
class LoginActivity : AppCompatActivity() {

    private lateinit var b: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(b.root)

        b.btnLogin.setOnClickListener {
            val username = b.etUsername.text.toString().trim()
            val password = b.etPassword.text.toString()
            // Earlier errors are cleared first, so only the current problem is shown.
            b.tilUsername.error = null
            b.tilPassword.error = null
            // Only the first empty field gets an error. The password is not trimmed, so a password
            // of spaces counts as filled in.
            when {
                username.isEmpty() -> b.tilUsername.error = getString(R.string.username)
                password.isEmpty() -> b.tilPassword.error = getString(R.string.password)
                else -> doLogin(username, password)
            }
        }
        b.tvGoRegister.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    private fun doLogin(username: String, password: String) {
        // Disabled so repeated taps cannot send duplicate requests. Only the failure callback
        // enables it again.
        b.btnLogin.isEnabled = false
        Api.post("login.php", mapOf("username" to username, "password" to password), { res ->
            val user = res.optJSONObject("user")
            Session.token = res.optString("token", "")
            // A missing user object falls back to the typed username, id 0 and an empty avatar.
            Session.username = user?.optString("username", username) ?: username
            Session.userId = user?.optInt("id", 0) ?: 0
            Session.avatar = user?.optString("avatar", "") ?: ""
            enterApp()
        }, { msg ->
            b.btnLogin.isEnabled = true
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        })
    }

    private fun enterApp() {
        startActivity(Intent(this, MainActivity::class.java).apply {
            // Clearing the task removes the login screen from the back stack, so Back from
            // MainActivity does not return here.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
        finish()
    }
}

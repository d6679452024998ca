/*
 * Checks the register form, then posts the username and password to the register endpoint. On
 * success it fills the shared Session with the returned token, name and id, clears the avatar, and
 * restarts the task at MainActivity. All three field errors are cleared before each check, and
 * only the first failing rule gets a message. The button stays disabled while a request is in
 * flight.
 */
package ir.fennevex.app

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import ir.fennevex.app.api.Api
import ir.fennevex.app.api.Session
import ir.fennevex.app.databinding.ActivityRegisterBinding

/**
 * ثبت‌نام کاربر جدید.
 */
class RegisterActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any click listener can read it.
     */
    private lateinit var binding: ActivityRegisterBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnRegister.setOnClickListener {
            val username = binding.etUsername.text.toString().trim()
            val password = binding.etPassword.text.toString()
            val repeat = binding.etRepeat.text.toString()

            // Clearing every error first means a field the user has corrected loses its old
            // message even when a later rule fails.
            binding.tilUsername.error = null
            binding.tilPassword.error = null
            binding.tilRepeat.error = null

            when {
                // The when stops at the first failing rule; e.g. a 2-character username is flagged
                // and the password is not checked until it is fixed. Only the username is trimmed,
                // so spaces count toward password length.
                username.length < 3 -> binding.tilUsername.error = "نام کاربری حداقل ۳ کاراکتر باشد"
                password.length < 4 -> binding.tilPassword.error = "رمز عبور حداقل ۴ کاراکتر باشد"
                password != repeat -> binding.tilRepeat.error = "تکرار رمز عبور مطابقت ندارد"
                else -> doRegister(username, password)
            }
        }
        binding.tvGoLogin.setOnClickListener { finish() }
    }

    private fun doRegister(username: String, password: String) {
        // Only the error path turns the button back on, since success finishes the activity.
        binding.btnRegister.isEnabled = false
        // If the response has no user object, the typed username and an id of 0 are stored.
        // NEW_TASK with CLEAR_TASK drops this and earlier screens, so Back cannot return to the
        // form.
        Api.post("register.php", mapOf("username" to username, "password" to password),
            onSuccess = { res ->
                val user = res.optJSONObject("user")
                Session.token = res.optString("token", "")
                Session.username = user?.optString("username", username) ?: username
                Session.userId = user?.optInt("id", 0) ?: 0
                Session.avatar = ""
                startActivity(Intent(this, MainActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            },
            onError = { msg ->
                binding.btnRegister.isEnabled = true
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            })
    }
}

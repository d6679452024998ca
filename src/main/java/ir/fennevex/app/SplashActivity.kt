/*
 * Waits 800 ms on the main looper, then asks the check endpoint for service status and routes on
 * the answer. An offline status or a failed request opens OfflineActivity with a message.
 * Otherwise the activity stores the header text, fires a visit report, and then either shows a
 * patch dialog or moves straight on. Every path ends in finish(), so the splash never stays in the
 * back stack. goNext picks MainActivity for a logged-in session and LoginActivity otherwise.
 */
package ir.fennevex.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ir.fennevex.app.api.Api
import ir.fennevex.app.api.Session
import org.json.JSONObject

/**
 * اسپلش: بررسی روشن/خاموش بودن سرویس و دریافت پیام خاموشی، ثبت بازدید همه کاربران،
 * سپس هدایت به لاگین یا اصلی. اگر پچ جدید باشد و از نوع "وبی" باشد در برنامه باز می‌شود.
 */
class SplashActivity : AppCompatActivity() {

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // کمی مکث برای نمایش اسپلش
        handler.postDelayed({ checkStatus() }, 800)
    }

    override fun onDestroy() {
        // A splash that is left no longer runs its check.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * A status field that is missing defaults to "online", so only an explicit "offline" stops the
     * app. A reply that comes after the splash is left is dropped.
     */
    private fun checkStatus() {
        Api.get("check.php", emptyMap(),
            onSuccess = { res ->
                if (isFinishing || isDestroyed) return@get
                if (res.optString("status", "online") == "offline") {
                    // پیام خاموشی
                    startActivity(Intent(this, OfflineActivity::class.java)
                        .putExtra("message", res.optString("offline_message", "")))
                    finish()
                } else {
                    Session.headerText = res.optString("header_text", "")
                    // ثبت بازدید همه کاربران (لاگین یا مهمان)
                    val vp = mutableMapOf("device_id" to Session.deviceId)
                    // The token is added only when logged in, so guests are reported by device id
                    // alone.
                    if (Session.isLoggedIn) vp["token"] = Session.token
                    // Both callbacks are empty; navigation never waits for or reacts to the visit
                    // result.
                    Api.post("visit.php", vp, onSuccess = {}, onError = {})

                    // بررسی پچ جدید
                    val patch = res.optJSONObject("latest_patch")
                    // A missing or zero id means no patch. E.g. with stored lastPatchId 5, a
                    // latest id of 5 skips the dialog and an id of 6 shows it.
                    if (patch != null && patch.optInt("id", 0) != 0
                        && patch.optInt("id", 0) != Session.lastPatchId) {
                        // Stored before the dialog opens, so choosing "later" still keeps the same
                        // patch from appearing again.
                        Session.lastPatchId = patch.optInt("id", 0)
                        showPatchDialog(patch)
                    } else {
                        goNext()
                    }
                }
            },
            onError = {
                if (isFinishing || isDestroyed) return@get
                // خطا در اتصال هنگام شروع
                startActivity(Intent(this, OfflineActivity::class.java)
                    .putExtra("message", getString(R.string.connection_error)))
                finish()
            })
    }

    private fun showPatchDialog(patch: JSONObject) {
        val version = patch.optString("version", "")
        val body = patch.optString("title", "") + "\n\n" + patch.optString("description", "")
        // The type defaults to "update", so only an explicit "web" opens the in-app
        // PatchWebActivity; any other type hands file_url to an external viewer.
        val isWeb = patch.optString("type", "update") == "web"
        val fileUrl = patch.optString("file_url", "")
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.new_patch, version))
            .setMessage(body)
            .setCancelable(false)
            .setPositiveButton(if (isWeb) R.string.patch_view else R.string.patch_download) { _, _ ->
                if (isWeb) {
                    startActivity(Intent(this, PatchWebActivity::class.java)
                        .putExtra("title", patch.optString("title", "پچ جدید"))
                        .putExtra("url", fileUrl))
                } else if (fileUrl.isNotEmpty()) {
                    // An exception from the launch is caught here, so goNext still runs.
                    try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl))) } catch (e: Exception) {}
                }
                // Runs after either branch, including when file_url is empty and nothing was
                // opened.
                goNext()
            }
            .setNeutralButton(R.string.patch_later) { _, _ -> goNext() }
            .show()
    }

    private fun goNext() {
        startActivity(Intent(this, if (Session.isLoggedIn) MainActivity::class.java else LoginActivity::class.java))
        finish()
    }
}

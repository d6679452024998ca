/*
 * Shows the signed-in user's profile screen: it fills the name and avatar from Session at once,
 * then refreshes them and the membership details from profile.php, and wires buttons for avatar
 * upload, subscription, password change, contact, night mode and logout. A new avatar URL from the
 * server is written back into Session, so later screens see it. Avatar upload goes in two steps:
 * picking an image through the system content picker, then shrinking and re-encoding it as JPEG
 * before posting it. The password dialog checks its fields locally and calls the server only when
 * all checks pass.
 */
package ir.fennevex.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputLayout
import ir.fennevex.app.api.Api
import ir.fennevex.app.api.Session
import java.io.ByteArrayOutputStream

class ProfileFragment : Fragment(R.layout.fragment_profile) {

    /**
     * Assigned in onViewCreated, before loadAvatar or any upload callback can reach it.
     */
    private lateinit var ivAvatar: ImageView

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment is started; a null uri, as on a cancelled pick, does nothing.
     */
    private val pickImage = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? -> if (uri != null) uploadAvatar(uri) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivAvatar = view.findViewById(R.id.ivAvatar)
        // Cached session values are shown first so the screen is filled while load() waits for the
        // server.
        view.findViewById<TextView>(R.id.tvUsername).text = Session.username
        loadAvatar(Session.avatar)

        view.findViewById<View>(R.id.btnCamera).setOnClickListener {
            pickImage.launch("image/*")
        }
        view.findViewById<View>(R.id.btnSubscription).setOnClickListener {
            startActivity(Intent(requireContext(), SubscriptionActivity::class.java))
        }
        view.findViewById<View>(R.id.btnChangePassword).setOnClickListener {
            showPasswordDialog()
        }
        view.findViewById<View>(R.id.btnContact).setOnClickListener {
            startActivity(Intent(requireContext(), ContactActivity::class.java))
        }
        // سوییچ متریال برای تم شب/روز
        val sw = view.findViewById<MaterialSwitch>(R.id.switchDark)
        // The stored state is set before the listener is attached, so restoring it does not fire
        // the listener and re-apply night mode.
        sw.isChecked = Session.darkMode
        sw.setOnCheckedChangeListener { _, checked ->
            Session.darkMode = checked
            // setDefaultNightMode applies app-wide and recreates running activities, which is why
            // the choice is saved in Session first.
            AppCompatDelegate.setDefaultNightMode(
                if (checked) AppCompatDelegate.MODE_NIGHT_YES
                else AppCompatDelegate.MODE_NIGHT_NO
            )
        }
        view.findViewById<View>(R.id.btnLogout).setOnClickListener {
            // دیالوگ متریال برای تأیید خروج
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.logout)
                .setMessage(R.string.logout_confirm)
                .setPositiveButton(R.string.ok) { _, _ ->
                    Session.clear()
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the login
                    // screen cannot return here after Session.clear().
                    startActivity(Intent(requireContext(), LoginActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }

        load()
    }

    private fun load() {
        // Captured once; the success callback writes into this view rather than looking it up
        // again.
        val v = requireView()
        // A logged-out session sends no parameters. Errors are ignored, leaving the cached values
        // from onViewCreated on screen, and a reply without a "user" object changes nothing, as
        // does one that comes after the fragment has left the screen.
        Api.get(
            "profile.php",
            if (Session.isLoggedIn) mapOf("token" to Session.token, "action" to "get") else emptyMap(),
            onSuccess = { res ->
                if (!isAdded) return@get
                val u = res.optJSONObject("user") ?: return@get
                v.findViewById<TextView>(R.id.tvUsername).text =
                    u.optString("username", Session.username)
                v.findViewById<TextView>(R.id.tvMemberSince).text =
                    getString(R.string.member_since, u.optString("created_at", ""))
                v.findViewById<TextView>(R.id.tvCommentsCount).text =
                    getString(R.string.user_comments, u.optInt("comments_count", 0))
                val avatar = u.optString("avatar", "")
                if (avatar.isNotEmpty()) {
                    // Only a non-empty avatar replaces the cached one, so a missing field keeps
                    // the current image.
                    Session.avatar = avatar
                    loadAvatar(avatar)
                }
                val tvSub = v.findViewById<TextView>(R.id.tvSubscription)
                if (u.optBoolean("is_vip", false)) {
                    // is_vip drives both tvSubscription and tvSubState; for example is_vip true
                    // with days_left 12 shows both, the first with the formatted 12, while false
                    // hides both.
                    tvSub.visibility = View.VISIBLE
                    tvSub.text = getString(R.string.subscription_days_left,
                        Api.num(u.optInt("days_left", 0)))
                } else {
                    tvSub.visibility = View.GONE
                }
                v.findViewById<TextView>(R.id.tvSubState)
                    .visibility = if (u.optBoolean("is_vip", false)) View.VISIBLE else View.GONE
            },
            onError = { }
        )
    }

    private fun loadAvatar(url: String) {
        // Empty URLs are skipped so Glide is never given an empty model and the current image
        // stays; so is a fragment that has left the screen, for which Glide cannot load.
        if (url.isEmpty() || !isAdded) return
        Glide.with(this).load(url).placeholder(R.drawable.ic_avatar_placeholder).into(ivAvatar)
    }

    private fun uploadAvatar(uri: Uri) {
        val ctx = requireContext()
        // A null result means the image could not be read or encoded; the user is told and nothing
        // is sent.
        val bytes = readScaledImage(uri)
        if (bytes == null) {
            Toast.makeText(ctx, "خواندن تصویر ممکن نشد", Toast.LENGTH_SHORT).show()
            return
        }
        // On success the server's avatar URL, if any, replaces the session value and the image;
        // its message, or a default text, is shown.
        Api.postFile(
            "profile.php",
            mapOf("token" to Session.token, "action" to "avatar"),
            fileField = "avatar", fileName = "avatar.jpg",
            mime = "image/jpeg", fileData = bytes,
            onSuccess = { res ->
                val url = res.optString("avatar", "")
                if (url.isNotEmpty()) { Session.avatar = url; loadAvatar(url) }
                Toast.makeText(ctx, res.optString("message", "ذخیره شد"), Toast.LENGTH_SHORT).show()
            },
            onError = { msg -> Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show() }
        )
    }

    // کاهش حجم عکس قبل از آپلود (حداکثر 1024 پیکسل، JPEG 85)
    private fun readScaledImage(uri: Uri): ByteArray? {
        // Any exception while opening, decoding or compressing yields null, as does a missing
        // stream or an undecodable image.
        return try {
            val stream = requireContext().contentResolver.openInputStream(uri)
            var bmp = stream?.use { BitmapFactory.decodeStream(it) } ?: return null
            var sample = 1
            // The divisor doubles until both sides fit in 1024; for 3000×2000, sample goes 1, 2
            // (1500 still too wide), 4, giving 750×500 with integer division.
            while (bmp.width / sample > 1024 || bmp.height / sample > 1024) sample *= 2
            if (sample > 1) {
                bmp = Bitmap.createScaledBitmap(bmp, bmp.width / sample, bmp.height / sample, true)
            }
            val out = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, out)
            out.toByteArray()
        } catch (e: Exception) { null }
    }

    private fun showPasswordDialog() {
        val ctx = requireContext()
        // Inflated with no parent because the dialog supplies the container.
        val dialogView = LayoutInflater.from(ctx).inflate(R.layout.dialog_change_password, null)
        val dialog = MaterialAlertDialogBuilder(ctx)
            .setTitle(R.string.change_password)
            .setView(dialogView)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.cancel, null).create()
        // The button exists only after show(); replacing its listener stops the dialog closing by
        // itself, so it stays open on a validation error and is dismissed only in onSuccess.
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // اعتبارسنجی مستقیم روی TextInputLayout
            val old = dialogView.findViewById<EditText>(R.id.etOld).text.toString()
            val new = dialogView.findViewById<EditText>(R.id.etNew).text.toString()
            val rep = dialogView.findViewById<EditText>(R.id.etRepeat).text.toString()
            val tilOld = dialogView.findViewById<TextInputLayout>(R.id.tilOld)
            val tilNew = dialogView.findViewById<TextInputLayout>(R.id.tilNew)
            val tilRep = dialogView.findViewById<TextInputLayout>(R.id.tilRepeat)
            // Earlier errors are cleared so only the current failure is shown.
            tilOld.error = null; tilNew.error = null; tilRep.error = null
            // Checks run in order and only the first failure is reported; with old "a", new "abc"
            // and a different repeat, only the length error appears.
            when {
                old.isEmpty() -> tilOld.error = getString(R.string.old_password)
                new.length < 4 -> tilNew.error = "رمز جدید حداقل ۴ کاراکتر باشد"
                new != rep -> tilRep.error = "تکرار رمز مطابقت ندارد"
                else -> Api.post(
                    "profile.php",
                    mapOf("token" to Session.token, "action" to "password",
                        "old_password" to old, "new_password" to new),
                    onSuccess = { res ->
                        Toast.makeText(ctx, res.optString("message", "انجام شد"), Toast.LENGTH_SHORT).show()
                        dialog.dismiss()
                    },
                    onError = { msg -> Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show() }
                )
            }
        }
    }
}

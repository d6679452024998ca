/*
 * Shows one movie's details, fetched by id from the server, with its comments, and lets the user
 * start playback or post a comment. onCreate reads the id and title from the launching intent,
 * wires the views and then calls load. Each successful load fills movieUrl and isLocked, and the
 * watch button's click handler reads them later. Until the first load succeeds, movieUrl is empty
 * and isLocked is false, so a tap on watch shows the no-link toast. A posted comment triggers a
 * full reload so the list includes it.
 */
package ir.fennevex.app

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ir.fennevex.app.adapters.CommentAdapter
import ir.fennevex.app.api.Api
import ir.fennevex.app.api.Session
import org.json.JSONArray

class MovieDetailsActivity : AppCompatActivity() {

    /**
     * Server id from the "movie_id" extra; it stays 0 when the extra is missing and is then sent
     * as "0".
     */
    private var movieId = 0
    /**
     * Playback link set on each successful load; empty means there is nothing to play, and the
     * player is never started with it.
     */
    private var movieUrl = ""
    private var movieTitle = ""
    /**
     * True when the server sends locked, or when the movie is VIP and came back with no link; it
     * sends watch taps to the VIP dialog.
     */
    private var isLocked = false

    private lateinit var commentAdapter: CommentAdapter
    private lateinit var etComment: EditText
    private lateinit var swipe: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movie_details)

        movieId = intent.getIntExtra("movie_id", 0)
        movieTitle = intent.getStringExtra("title") ?: ""
        // The intent's title is shown at once so the header is not blank while the request runs;
        // load overwrites it with the server's title if one is present.
        findViewById<TextView>(R.id.tvTitle).text = movieTitle

        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { finish() }

        // لیست نظرات
        commentAdapter = CommentAdapter()
        findViewById<RecyclerView>(R.id.rvComments).apply {
            layoutManager = LinearLayoutManager(this@MovieDetailsActivity)
            adapter = commentAdapter
        }

        etComment = findViewById(R.id.etComment)
        findViewById<ImageButton>(R.id.btnSendComment).setOnClickListener { sendComment() }

        // Branch order matters: the lock is checked before the empty link. For example, is_vip=1
        // with movie_url="" gives isLocked=true, so the user sees the subscription dialog rather
        // than the no-link toast.
        findViewById<MaterialButton>(R.id.btnWatch).setOnClickListener {
            when {
                isLocked -> showVipDialog()
                movieUrl.isEmpty() -> Toast.makeText(
                    this, "لینک پخش برای این فیلم ثبت نشده است", Toast.LENGTH_SHORT
                ).show()
                else -> startActivity(
                    Intent(this, PlayerActivity::class.java)
                        .putExtra("url", movieUrl)
                        .putExtra("title", movieTitle)
                )
            }
        }

        load()
    }

    /**
     * The token is added only for a logged-in session, so an anonymous request carries just id and
     * device_id. A response without a "movie" object returns early and leaves the screen and
     * fields as they were, and that includes the comment list.
     */
    private fun load() {
        val params = mutableMapOf(
            "id" to movieId.toString(),
            "device_id" to Session.deviceId
        )
        if (Session.isLoggedIn) params["token"] = Session.token

        // A reply that comes after the screen is closed is dropped.
        Api.get("movie.php", params, onSuccess = { res ->
            if (isDestroyed) return@get
            val m = res.optJSONObject("movie") ?: return@get
            movieTitle = m.optString("title", movieTitle)
            movieUrl = m.optString("movie_url", "")
            val isVip = m.optInt("is_vip", 0) == 1
            isLocked = m.optBoolean("locked", false) || (isVip && movieUrl.isEmpty())

            findViewById<TextView>(R.id.tvVipBadge).visibility =
                if (isVip) View.VISIBLE else View.GONE
            findViewById<MaterialButton>(R.id.btnWatch).apply {
                // Both branches set text, icon, background, text colour and icon tint, so a reload
                // that flips the lock state fully restyles the button.
                if (isLocked) {
                    text = getString(R.string.vip_watch_button)
                    setIconResource(R.drawable.ic_lock)
                    backgroundTintList = ColorStateList.valueOf(
                        getColor(R.color.vip_gold)
                    )
                    setTextColor(getColor(R.color.vip_on_gold))
                    iconTint = ColorStateList.valueOf(
                        getColor(R.color.vip_on_gold)
                    )
                } else {
                    text = getString(R.string.watch)
                    setIconResource(R.drawable.ic_play)
                    backgroundTintList = ColorStateList.valueOf(
                        getColor(R.color.accent)
                    )
                    setTextColor(getColor(R.color.on_accent))
                    iconTint = ColorStateList.valueOf(
                        getColor(R.color.on_accent)
                    )
                }
            }

            findViewById<TextView>(R.id.tvMovieTitle).text = movieTitle
            findViewById<TextView>(R.id.tvYear).text = m.optString("year", "")
            findViewById<TextView>(R.id.tvDuration).text = m.optString("duration", "")
            findViewById<TextView>(R.id.tvCategory).text =
                m.optString("category_name", getString(R.string.no_category))
            findViewById<TextView>(R.id.tvViews).text =
                getString(R.string.views_count, Api.num(m.optInt("views", 0)))
            findViewById<TextView>(R.id.tvDescription).text = m.optString("description", "")

            Glide.with(this).load(m.optString("poster_url", ""))
                .placeholder(R.drawable.ic_movie_placeholder).centerCrop()
                .into(findViewById<ImageView>(R.id.ivPoster))

            // نظرات
            val comments = res.optJSONArray("comments") ?: JSONArray()
            commentAdapter.setItems(comments)
            findViewById<TextView>(R.id.tvNoComments).visibility =
                if (comments.length() == 0) View.VISIBLE else View.GONE
        }, onError = { msg ->
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * The positive button opens SubscriptionActivity, and cancel only dismisses the dialog.
     */
    private fun showVipDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.vip_locked_title)
            .setMessage(R.string.vip_locked_message)
            .setPositiveButton(R.string.btn_go_subscription) { _, _ ->
                startActivity(Intent(this, SubscriptionActivity::class.java))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * The input is trimmed first, so text made only of spaces counts as empty; it gets the hint
     * toast and no request is sent.
     */
    private fun sendComment() {
        val text = etComment.text.toString().trim()
        if (text.isEmpty()) {
            Toast.makeText(this, getString(R.string.add_comment_hint), Toast.LENGTH_SHORT).show()
            return
        }

        // On success the field is cleared and load runs again, which refreshes the movie and its
        // comments together. On failure the typed text is kept and the server's message is shown.
        Api.post("comment.php", mapOf(
            "token" to Session.token,
            "movie_id" to movieId.toString(),
            "text" to text
        ), onSuccess = {
            etComment.text.clear()
            Toast.makeText(this, "نظر شما ثبت شد", Toast.LENGTH_SHORT).show()
            load()
        }, onError = { msg ->
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        })
    }
}

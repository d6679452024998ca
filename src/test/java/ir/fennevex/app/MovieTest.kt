/*
 * Jobs 11-14: paged movie lists, movie details, watching and commenting.
 */
package ir.fennevex.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.bumptech.glide.Glide
import ir.fennevex.app.adapters.CommentAdapter
import org.json.JSONArray
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubhost.Stub

@RunWith(StubRunner::class)
class MovieTest {

    private fun text(a: Activity, id: Int) = a.view<TextView>(id).text.toString()

    private fun details(id: Int): Activity {
        val a = launch(MovieDetailsActivity::class.java,
            Intent(app, MovieDetailsActivity::class.java).putExtra("movie_id", id).putExtra("title", ""))
        until("the movie") { text(a, R.id.tvMovieTitle).isNotEmpty() }
        return a
    }

    @Test
    fun listPagesOnScrollUntilNoMoreAndRefreshStartsAtPageOne() {
        val a = launch(MoviesActivity::class.java)
        assertEquals(app.getString(R.string.all_movies), text(a, R.id.tvTitle))
        val rv = a.list(R.id.rvMovies, 10)
        // A page that fails is asked for again on the next scroll.
        Stub.status = 503
        rv.scrollBy(0, 10_000)
        assertEquals(app.getString(R.string.connection_error), toast())
        Stub.status = 200
        rv.scrollBy(0, -10_000)
        rv.scrollBy(0, 10_000)
        a.list(R.id.rvMovies, 12)
        rv.scrollBy(0, 10_000)
        idle()
        assertEquals(listOf("page=1", "page=2", "page=2"), Stub.requests.filter { "movies.php" in it }.map { it.substringAfter("?") })
        a.refresh()
        a.list(R.id.rvMovies, 10)
        assertEquals(View.GONE, a.view<View>(R.id.tvEmpty).visibility)

        val none = launch(MoviesActivity::class.java, Intent(app, MoviesActivity::class.java).putExtra("search", "هیچ"))
        until { none.view<View>(R.id.tvEmpty).visibility == View.VISIBLE }
    }

    @Test
    fun tappedMovieShowsDetailsAndEachViewIsCounted() {
        val list = launch(MoviesActivity::class.java)
        list.list(R.id.rvMovies, 10).row(0).performClick()
        val a = next(list)
        until { text(a, R.id.tvMovieTitle) == "کلاس ششم" }
        assertEquals("2024", text(a, R.id.tvYear))
        assertEquals("۹۲ دقیقه", text(a, R.id.tvDuration))
        assertEquals("کمدی", text(a, R.id.tvCategory))
        assertEquals(app.getString(R.string.views_count, "۱"), text(a, R.id.tvViews))
        assertEquals("دانش‌آموزان و معلم تازه.", text(a, R.id.tvDescription))
        assertEquals(View.GONE, a.view<View>(R.id.tvVipBadge).visibility)
        assertEquals(View.VISIBLE, a.view<View>(R.id.tvNoComments).visibility)
        assertEquals(app.getString(R.string.views_count, "۲"), text(details(12), R.id.tvViews))
        // A details screen left before its reply arrives (the stand-in held meanwhile) is not filled.
        synchronized(Stub.backend) {
            Robolectric.buildActivity(MovieDetailsActivity::class.java,
                Intent(app, MovieDetailsActivity::class.java).putExtra("movie_id", 3)).setup().pause().stop().destroy()
        }
        settle()
    }

    @Test
    fun watchOpensPlayerWhosePlayPauseAndSeekDrivePlayback() {
        val a = details(1)
        a.click(R.id.btnWatch)
        val player = next(a)
        assertTrue(player.intent.getStringExtra("url")!!.endsWith("/media/movie1.mp4"))
        assertEquals("جادهٔ خاکی", text(player, R.id.tvTitle))
        val video = player.view<VideoView>(R.id.playerView)
        shadowOf(video).onPreparedListener.onPrepared(null)
        assertEquals(View.GONE, player.view<View>(R.id.progressBuffering).visibility)
        assertTrue(video.isPlaying)
        player.click(R.id.btnPlayPause)
        assertFalse(video.isPlaying)
        val seek = player.view<SeekBar>(R.id.seekBar)
        val listener = SeekBar::class.java.getDeclaredField("mOnSeekBarChangeListener").apply { isAccessible = true }
        (listener.get(seek) as SeekBar.OnSeekBarChangeListener).onProgressChanged(seek, 5000, true)
        assertEquals(5000, video.currentPosition)
        player.click(R.id.btnPlayPause)
        assertTrue(video.isPlaying)
    }

    @Test
    fun lockedVipMovieLeadsToSubscriptionAndVipUserGetsItsLink() {
        val a = details(4)
        assertEquals(View.VISIBLE, a.view<View>(R.id.tvVipBadge).visibility)
        assertEquals(app.getString(R.string.vip_watch_button), text(a, R.id.btnWatch))
        a.click(R.id.btnWatch)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(SubscriptionActivity::class.java, next(a).javaClass)

        signIn("vip")
        val vip = details(4)
        assertEquals(app.getString(R.string.watch), text(vip, R.id.btnWatch))
        vip.click(R.id.btnWatch)
        assertEquals(PlayerActivity::class.java, next(vip).javaClass)
    }

    @Test
    fun movieWithoutLinkShowsToast() {
        Stub.backend.movies.first { it.id == 2 }.url = ""
        details(2).click(R.id.btnWatch)
        assertEquals("لینک پخش برای این فیلم ثبت نشده است", toast())
    }

    @Test
    fun blankCommentIsNotSentAndPostedCommentIsListed() {
        signIn()
        val a = details(1)
        a.type(R.id.etComment, "  ")
        a.click(R.id.btnSendComment)
        assertEquals(app.getString(R.string.add_comment_hint), toast())
        a.type(R.id.etComment, "عالی بود")
        a.click(R.id.btnSendComment)
        val rv = a.list(R.id.rvComments, 1)
        assertEquals("", text(a, R.id.etComment))
        assertEquals("عالی بود", rv.row(0).findViewById<TextView>(R.id.tvText).text.toString())
        assertEquals("demo", rv.row(0).findViewById<TextView>(R.id.tvUsername).text.toString())
        assertEquals(1, Stub.requests.count { it.contains("comment.php") })
        assertEquals(View.GONE, a.view<View>(R.id.tvNoComments).visibility)

        // A row rebound from a comment with an avatar to one without keeps the placeholder. Glide
        // outlives an earlier test's app, so it starts afresh here.
        Glide.tearDown()
        val adapter = CommentAdapter()
        adapter.setItems(JSONArray("""[{"avatar": "${System.getProperty("api.base_url")}/media/poster.png"}, {}]"""))
        val recycled = adapter.onCreateViewHolder(rv, 0)
        val other = adapter.onCreateViewHolder(rv, 0)
        adapter.onBindViewHolder(recycled, 0)
        adapter.onBindViewHolder(other, 0)
        adapter.onBindViewHolder(recycled, 1)
        val placeholder = recycled.ivAvatar.drawable
        val loading = other.ivAvatar.drawable
        until("the avatar") { other.ivAvatar.drawable !== loading }
        idle()
        assertSame(placeholder, recycled.ivAvatar.drawable)
    }
}

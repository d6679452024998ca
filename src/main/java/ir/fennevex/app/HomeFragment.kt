/*
 * Builds the home screen: a right-to-left strip of featured movies, a two-column grid of the
 * latest movies, an ad banner and a search box. onViewCreated sets up the two MovieAdapter
 * instances, pull-to-refresh and the click handlers, then calls load once. load requests home.php
 * and applies the reply to the header, both lists and the banner. The ad fields are written by
 * load and read by the banner's click handler. A tap in either list goes through openMovie.
 */
package ir.fennevex.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import ir.fennevex.app.adapters.MovieAdapter
import ir.fennevex.app.api.Api
import ir.fennevex.app.api.Session
import org.json.JSONArray
import org.json.JSONObject

// صفحهٔ اصلی: بنر تبلیغ + لیست افقی فیلم‌های ویژه + شبکهٔ «جدیدترین‌ها».
class HomeFragment : Fragment(R.layout.fragment_home) {

    /**
     * Both adapters are assigned in onViewCreated before load is first called, so load's callback
     * can always reach them.
     */
    private lateinit var featuredAdapter: MovieAdapter
    private lateinit var latestAdapter: MovieAdapter
    /**
     * Holds the ad from the most recent load. Until an ad arrives adLink is empty, so a banner
     * click does nothing.
     */
    private var adId = 0
    private var adLink = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rvFeatured = view.findViewById<RecyclerView>(R.id.featuredRv)
        val rvLatest = view.findViewById<RecyclerView>(R.id.latestRv)

        featuredAdapter = MovieAdapter(R.layout.item_movie_featured) { openMovie(it) }
        rvFeatured.layoutManager = LinearLayoutManager(
            requireContext(), LinearLayoutManager.HORIZONTAL, true)   // از راست به چپ
        rvFeatured.adapter = featuredAdapter

        latestAdapter = MovieAdapter(R.layout.item_movie_grid) { openMovie(it) }
        // Two columns, so for example five latest movies fill three rows and the last row holds
        // one card.
        rvLatest.layoutManager = GridLayoutManager(requireContext(), 2)
        rvLatest.adapter = latestAdapter

        // Shows the cached header right away, before home.php replies.
        view.findViewById<TextView>(R.id.tvHeader).text = Session.headerText

        val swipe = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        swipe.setColorSchemeResources(R.color.accent)
        // Pull-to-refresh runs load again. Both callbacks clear the spinner, so it stops on
        // success and on failure.
        swipe.setOnRefreshListener { load() }

        view.findViewById<View>(R.id.btnSearch).setOnClickListener { doSearch(view) }
        view.findViewById<View>(R.id.adBanner).setOnClickListener {
            if (adLink.isNotBlank()) {
                // The click is reported with empty callbacks, so its result is ignored and the
                // link opens without waiting for it.
                Api.get("ads.php", mapOf("action" to "click", "id" to adId.toString()), {}, {})
                // Any exception from starting the viewer, such as no app handling the link, is
                // swallowed so the tap does nothing.
                try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(adLink))) } catch (_: Exception) {}
            }
        }

        // Stays hidden until load finds no latest movies or the request fails.
        view.findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
        load()
    }

    private fun doSearch(view: View) {
        // The query is trimmed, so a query of only spaces returns without opening MoviesActivity.
        val q = view.findViewById<EditText>(R.id.etSearch).text.toString().trim()
        if (q.isEmpty()) return
        startActivity(Intent(requireContext(), MoviesActivity::class.java).putExtra("search", q))
    }

    private fun openMovie(m: JSONObject) {
        // A movie without an id is sent as 0, and one without a title is sent as an empty string.
        startActivity(Intent(requireContext(), MovieDetailsActivity::class.java)
            .putExtra("movie_id", m.optInt("id", 0))
            .putExtra("title", m.optString("title", "")))
    }

    private fun load() {
        val v = requireView()
        val tvHeader = v.findViewById<TextView>(R.id.tvHeader)
        val labelFeatured = v.findViewById<TextView>(R.id.labelFeatured)
        val rvFeatured = v.findViewById<RecyclerView>(R.id.featuredRv)
        val rvLatest = v.findViewById<RecyclerView>(R.id.latestRv)
        val tvEmpty = v.findViewById<TextView>(R.id.tvEmpty)
        val swipe = v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)

        // A reply that comes after the fragment has left the screen is dropped.
        Api.get("home.php", emptyMap(), { res ->
            if (!isAdded) return@get
            swipe.isRefreshing = false
            // Falls back to the cached header and writes the result back to Session, so the next
            // screen shows the newest header text.
            tvHeader.text = res.optString("header_text", Session.headerText)
            Session.headerText = tvHeader.text.toString()

            val featured = res.optJSONArray("featured") ?: JSONArray()
            // An empty featured array hides the label with the list. The adapter is not updated
            // then, so it keeps its earlier items.
            if (featured.length() > 0) {
                labelFeatured.visibility = View.VISIBLE
                rvFeatured.visibility = View.VISIBLE
                featuredAdapter.setItems(featured)
            } else {
                labelFeatured.visibility = View.GONE
                rvFeatured.visibility = View.GONE
            }

            val latest = res.optJSONArray("latest") ?: JSONArray()
            latestAdapter.setItems(latest)
            // Depends only on latest, so three featured movies and zero latest still show the
            // empty message.
            tvEmpty.visibility = if (latest.length() == 0) View.VISIBLE else View.GONE

            val ad = res.optJSONObject("ad")
            val adBanner = v.findViewById<View>(R.id.adBanner)
            // The banner shows only when the ad has a non-blank image. Otherwise it is hidden, and
            // the earlier adId and adLink stay set but cannot be clicked.
            if (ad != null && !ad.optString("image").isBlank()) {
                adId = ad.optInt("id", 0)
                adLink = ad.optString("link", "")
                Glide.with(this).load(ad.optString("image")).centerInside()
                    .into(v.findViewById<ImageView>(R.id.ivAd))
                adBanner.visibility = View.VISIBLE
            } else {
                adBanner.visibility = View.GONE
            }
        }, {
            // On failure the lists keep what they last showed, and the empty message appears on
            // top.
            swipe.isRefreshing = false
            tvEmpty.visibility = View.VISIBLE
        })
    }
}

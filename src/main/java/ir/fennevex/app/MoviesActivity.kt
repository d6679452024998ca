/*
 * Lists movies in a two-column grid, filtered by an optional category id or search term from the
 * intent, and pages through the server's results as the user scrolls. reset starts again at page 1
 * with an empty adapter. load requests one page and appends its items. The scroll listener asks
 * for the next page near the end of the list. The loading and hasMore flags gate that listener so
 * only one request runs at a time and no page past the last one is requested.
 */
package ir.fennevex.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ir.fennevex.app.adapters.MovieAdapter
import ir.fennevex.app.api.Api
import org.json.JSONArray

class MoviesActivity : AppCompatActivity() {

    private var categoryId = 0
    private var searchQuery = ""
    private lateinit var adapter: MovieAdapter
    private lateinit var swipe: SwipeRefreshLayout
    private var page = 1
    private var hasMore = true
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movies)

        categoryId = intent.getIntExtra("category_id", 0)
        searchQuery = intent.getStringExtra("search") ?: ""
        // Title precedence is the category name extra, then the quoted search term, then the
        // all-movies string; with no name and search "x" the title is «x».
        val title = intent.getStringExtra("category_name")
            ?: if (searchQuery.isNotEmpty()) "«$searchQuery»"
            else getString(R.string.all_movies)

        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { finish() }

        val rv = findViewById<RecyclerView>(R.id.rvMovies)
        // A tap opens the details screen with the item's id, which defaults to 0, and its title.
        adapter = MovieAdapter(layoutRes = R.layout.item_movie_grid) { m ->
            startActivity(
                Intent(this, MovieDetailsActivity::class.java)
                    .putExtra("movie_id", m.optInt("id", 0))
                    .putExtra("title", m.optString("title", ""))
            )
        }
        val grid = GridLayoutManager(this, 2)
        rv.layoutManager = grid
        rv.adapter = adapter

        // از این طریق با اسکرول پایین خودکار صفحه‌ی بعدی لود می‌شود
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Upward scrolls and dy=0 layout passes are ignored, as are scrolls while a page
                // is loading or after the server has said there is no more.
                if (dy <= 0 || loading || !hasMore) return
                val last = grid.findLastVisibleItemPosition()
                // This prefetches four items early: with 20 items loaded, a last visible position
                // of 16 or more requests page + 1.
                if (last >= adapter.itemCount - 4) load(page + 1)
            }
        })

        swipe = findViewById(R.id.swipeRefresh)
        swipe.setColorSchemeResources(R.color.accent)
        swipe.setOnRefreshListener { reset() }

        // The empty label is hidden before the first load so it does not show while page 1 is in
        // flight.
        findViewById<View>(R.id.tvEmpty).visibility = View.GONE
        reset()
    }

    private fun reset() {
        page = 1
        hasMore = true
        // The adapter is cleared before page 1 is loaded, so a pull-to-refresh replaces the list
        // instead of appending to it.
        adapter.clearItems()
        load(1)
    }

    private fun load(targetPage: Int) {
        loading = true
        // page records the page requested, so the next scroll asks for the one after it; a page
        // that fails is given back, so the next scroll asks for it again.
        page = targetPage
        val params = mutableMapOf("page" to targetPage.toString())
        // Category 0 and an empty search are left out of the request, so the server returns all
        // movies.
        if (categoryId > 0) params["category_id"] = categoryId.toString()
        if (searchQuery.isNotEmpty()) params["search"] = searchQuery

        // A missing has_more counts as false, which stops paging. The empty label appears only if
        // the adapter still has no items after this page is appended. Both callbacks stop the
        // refresh spinner and clear loading. A reply for a page that a refresh has replaced, or
        // for a page that has already come, is dropped.
        Api.get("movies.php", params, onSuccess = { res ->
            if (targetPage != page || !loading) return@get
            swipe.isRefreshing = false
            loading = false
            val list = res.optJSONArray("movies") ?: JSONArray()
            for (i in 0 until list.length()) {
                // Entries that are not JSON objects are skipped.
                list.optJSONObject(i)?.let { adapter.appendItem(it) }
            }
            hasMore = res.optBoolean("has_more", false)
            findViewById<View>(R.id.tvEmpty).visibility =
                if (adapter.itemCount == 0) View.VISIBLE else View.GONE
        }, onError = {
            if (targetPage != page || !loading) return@get
            swipe.isRefreshing = false
            loading = false
            page = targetPage - 1
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_SHORT).show()
        })
    }
}

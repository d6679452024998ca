/*
 * Shows app-wide counts and a most-viewed list from the stats endpoint, and reloads on
 * pull-to-refresh. onViewCreated sets up the list adapter and the refresh layout before the first
 * load, because load writes to both. Each load fills six counters formatted by Api.num and
 * replaces the adapter's items. Both callbacks stop the refresh spinner, so a failed request
 * leaves the old numbers in place.
 */
package ir.fennevex.app

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ir.fennevex.app.adapters.TopMovieAdapter
import ir.fennevex.app.api.Api
import org.json.JSONArray

/** تب آمار: آمار کلی برنامه و لیست پربازدیدها. */
class StatsFragment : Fragment(R.layout.fragment_stats) {

    /**
     * Created in onViewCreated before load runs, since every successful load writes to it.
     */
    private lateinit var topAdapter: TopMovieAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        topAdapter = TopMovieAdapter()
        view.findViewById<RecyclerView>(R.id.topRv).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = topAdapter
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).apply {
            setColorSchemeResources(R.color.accent)
            setOnRefreshListener { load() }
        }
        load()
    }

    private fun load() {
        // The view and refresh layout are looked up when the request starts and captured by both
        // callbacks. Any missing counter shows as 0 through its default. A missing top_movies
        // array becomes an empty one, which empties the list.
        val v = requireView()
        val refresh = v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        Api.get("stats.php", emptyMap(),
            onSuccess = { res ->
                refresh.isRefreshing = false
                v.findViewById<TextView>(R.id.tvAppVisits).text = Api.num(res.optInt("total_visits", 0))
                v.findViewById<TextView>(R.id.tvTodayVisits).text = Api.num(res.optInt("today_visits", 0))
                v.findViewById<TextView>(R.id.tvMovies).text = Api.num(res.optInt("total_movies", 0))
                v.findViewById<TextView>(R.id.tvUsers).text = Api.num(res.optInt("total_users", 0))
                v.findViewById<TextView>(R.id.tvComments).text = Api.num(res.optInt("total_comments", 0))
                v.findViewById<TextView>(R.id.tvMovieViews).text = Api.num(res.optInt("total_movie_views", 0))
                topAdapter.setItems(res.optJSONArray("top_movies") ?: JSONArray())
            },
            onError = { refresh.isRefreshing = false })
    }
}

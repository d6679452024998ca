/*
 * Shows the category list loaded from home.php and opens MoviesActivity for the tapped category,
 * passing its id and name as extras. The same load runs when the view is created and on
 * pull-to-refresh. The swipe spinner is stopped in both the success and the failure callback.
 */
package ir.fennevex.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ir.fennevex.app.adapters.CategoryAdapter
import ir.fennevex.app.api.Api
import org.json.JSONArray

class CategoriesFragment : Fragment(R.layout.fragment_categories) {

    private lateinit var adapter: CategoryAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rv = view.findViewById<RecyclerView>(R.id.rvCategories)
        // The callback receives the category's JSON object, and a missing id falls back to 0
        // through optInt.
        adapter = CategoryAdapter { cat ->
            startActivity(
                Intent(requireContext(), MoviesActivity::class.java).apply {
                    putExtra("category_id", cat.optInt("id"))
                    putExtra("category_name", cat.optString("name"))
                }
            )
        }
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter

        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).apply {
            setColorSchemeResources(R.color.accent)
            setOnRefreshListener { load() }
        }

        load()
    }

    private fun load() {
        // Views are looked up through requireView on every call, so load must only run while the
        // fragment's view exists.
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        val tvEmpty = requireView().findViewById<TextView>(R.id.tvEmpty)
        Api.get("home.php", mapOf(), { res ->
            refreshLayout.isRefreshing = false
            // A response without a categories array is treated as an empty list, which reveals the
            // empty message.
            val cats = res.optJSONArray("categories") ?: JSONArray()
            adapter.setItems(cats)
            tvEmpty.visibility = if (cats.length() == 0) View.VISIBLE else View.GONE
        }, {
            refreshLayout.isRefreshing = false
            tvEmpty.visibility = View.VISIBLE
        })
    }
}

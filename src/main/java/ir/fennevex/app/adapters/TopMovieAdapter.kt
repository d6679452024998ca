/*
 * Shows a ranked list of movies in a RecyclerView from a JSON array. setItems copies the array's
 * objects into the adapter's own list and redraws every row. Each row is then bound by its
 * position, and the rank comes from that position rather than from the data.
 */
package ir.fennevex.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ir.fennevex.app.R
import ir.fennevex.app.api.Api

import org.json.JSONArray
import org.json.JSONObject

class TopMovieAdapter : RecyclerView.Adapter<TopMovieAdapter.VH>() {

    private val items = mutableListOf<JSONObject>()

    fun setItems(list: JSONArray) {
        items.clear()
        // Entries that are not JSON objects are skipped, so ranks follow only the kept items; for
        // example, [obj, 5, obj] gives two rows ranked 1 and 2.
        for (i in 0 until list.length()) items.add(list.optJSONObject(i) ?: continue)
        notifyDataSetChanged()
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val tvRank: TextView = view.findViewById(R.id.tvRank)
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        // ممکن است در چیدمان وجود نداشته باشد
        val tvVip: TextView? = view.findViewById(R.id.tvVip)
        val tvViews: TextView = view.findViewById(R.id.tvViews)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_top_movie, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val m = items[position]
        holder.tvRank.text = Api.num(position + 1)          // ۱ ۲ ۳ … به فارسی
        holder.tvTitle.text = m.optString("title", "")
        // If the layout has no tvVip view, nothing is set; otherwise the badge is shown only when
        // is_vip is exactly 1.
        holder.tvVip?.visibility =
            if (m.optInt("is_vip", 0) == 1) View.VISIBLE else View.GONE
        holder.tvViews.text = holder.itemView.context.getString(
            R.string.views_count,
            Api.num(m.optInt("views", 0))                   // عدد فارسی
        )
    }
}

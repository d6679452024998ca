/*
 * Binds movie JSON objects to rows of a layout the caller chooses, so one adapter serves layouts
 * with or without the view count and VIP badge. Items come either in bulk through setItems, or one
 * at a time through appendItem after clearItems, which adds rows without redrawing the earlier
 * ones. Tapping a row passes its movie object to onClick.
 */
package ir.fennevex.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import ir.fennevex.app.R
import ir.fennevex.app.api.Api
import org.json.JSONArray
import org.json.JSONObject

class MovieAdapter(
    private val layoutRes: Int,
    private val onClick: (JSONObject) -> Unit
) : RecyclerView.Adapter<MovieAdapter.VH>() {

    private val items = mutableListOf<JSONObject>()

    fun setItems(list: JSONArray) {
        items.clear()
        for (i in 0 until list.length()) list.optJSONObject(i)?.let { items.add(it) }
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    /** Appends a single item incrementally. */
    fun appendItem(movie: JSONObject) {
        items.add(movie)
        // Notifies only the new last position, so existing rows are not rebound; appending to 4
        // items notifies position 4.
        notifyItemInserted(items.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return VH(v)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val movie = items[position]
        holder.itemView.setOnClickListener { onClick(movie) }

        // A missing poster_url becomes an empty string. centerCrop fills the poster view and crops
        // any overflow.
        Glide.with(holder.itemView).load(movie.optString("poster_url", ""))
            .placeholder(R.drawable.ic_movie_placeholder)
            .centerCrop()
            .into(holder.ivPoster)

        holder.tvTitle.text = movie.optString("title", "")
        // Only an is_vip of exactly 1 shows the badge; 0, any other number or a missing key hides
        // it.
        holder.tvVip?.visibility = if (movie.optInt("is_vip", 0) == 1) View.VISIBLE else View.GONE
        // A missing views count is treated as 0 and goes through Api.num before being placed into
        // views_count.
        holder.tvViews?.text = holder.itemView.context.getString(R.string.views_count, Api.num(movie.optInt("views", 0)))
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val ivPoster: ImageView = view.findViewById(R.id.ivPoster)
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        /**
         * Nullable because findViewById returns null when layoutRes has no such view; the safe
         * calls in onBindViewHolder then skip that field.
         */
        val tvViews: TextView? = view.findViewById(R.id.tvViews)
        val tvVip: TextView? = view.findViewById(R.id.tvVipBadge)
    }
}

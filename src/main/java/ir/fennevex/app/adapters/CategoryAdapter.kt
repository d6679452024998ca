/*
 * Holds category JSON objects for a RecyclerView, shows each one's name in an item_category row,
 * and passes the tapped object to the onClick callback supplied by the caller.
 */
package ir.fennevex.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.fennevex.app.R
import org.json.JSONArray
import org.json.JSONObject

class CategoryAdapter(private val onClick: (JSONObject) -> Unit) :
    RecyclerView.Adapter<CategoryAdapter.VH>() {

    private val items = mutableListOf<JSONObject>()

    /**
     * Replaces the whole list rather than merging, drops any entries that are not objects, and
     * redraws every row.
     */
    fun setItems(list: JSONArray) {
        items.clear()
        for (i in 0 until list.length()) list.optJSONObject(i)?.let { items.add(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return VH(v)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.tvName.text = item.optString("name", "")
        // The listener captures this row's object, so a recycled view reports the item it is
        // currently bound to.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
    }
}

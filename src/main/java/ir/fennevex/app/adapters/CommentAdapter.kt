/*
 * Shows comment JSON objects in a RecyclerView, each row holding a username, a creation time, the
 * text and a round avatar. setItems replaces the list and refreshes every row. Binding reads each
 * field with an empty-string default, so a missing key gives blank text rather than an error.
 */
package ir.fennevex.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView
import ir.fennevex.app.R
import org.json.JSONArray
import org.json.JSONObject

class CommentAdapter : RecyclerView.Adapter<CommentAdapter.VH>() {

    private val items = mutableListOf<JSONObject>()

    /**
     * Entries that are not JSON objects are skipped, so positions count only the objects kept.
     */
    fun setItems(list: JSONArray) {
        items.clear()
        for (i in 0 until list.length()) list.optJSONObject(i)?.let { items.add(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false)
        return VH(v)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.tvUsername.text = item.optString("username", "")
        holder.tvDate.text = item.optString("created_at", "")
        holder.tvText.text = item.optString("text", "")

        // آواتار: اگر عضو عکس داشته باشد با Glide بارگذاری می‌شود، وگرنه سایه پیش‌فرض.
        val avatarUrl = item.optString("avatar", "")
        // Rows without an avatar get the same placeholder drawable that Glide shows while a real
        // avatar is loading, once a load still running for the row's earlier comment is cleared.
        if (avatarUrl.isNotEmpty()) {
            Glide.with(holder.itemView)
                .load(avatarUrl)
                .placeholder(R.drawable.ic_avatar_placeholder)
                .into(holder.ivAvatar)
        } else {
            Glide.with(holder.itemView).clear(holder.ivAvatar)
            holder.ivAvatar.setImageResource(R.drawable.ic_avatar_placeholder)
        }
    }

    /**
     * Each view is looked up once per holder and reused on every later bind.
     */
    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val ivAvatar: CircleImageView = view.findViewById(R.id.ivAvatar)
        val tvUsername: TextView = view.findViewById(R.id.tvUsername)
        val tvDate: TextView = view.findViewById(R.id.tvDate)
        val tvText: TextView = view.findViewById(R.id.tvText)
    }
}

/*
 * Binds chat messages to item_message rows. The sender field decides everything that differs
 * between admin and user rows: alignment, bubble drawable, text and meta colours, and the meta
 * label. setItems replaces the list wholesale. This adapter never removes anything itself; it only
 * hands the long-pressed message object to onDelete.
 */
package ir.fennevex.app.adapters

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.fennevex.app.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * Chat bubbles: admin messages align to the start, user messages to the end.
 * A long press on a bubble passes the message to [onDelete].
 */
class MessageAdapter(
    private val onDelete: (JSONObject) -> Unit
) : RecyclerView.Adapter<MessageAdapter.VH>() {

    private val items = mutableListOf<JSONObject>()

    fun setItems(list: JSONArray) {
        items.clear()
        for (i in 0 until list.length()) list.optJSONObject(i)?.let { items.add(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false)
        return VH(v)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        // Any sender other than "admin", including a missing one, is treated as the user's own
        // message.
        val isAdmin = item.optString("sender", "user") == "admin"

        // New LayoutParams are assigned on every bind, so a recycled holder takes the alignment of
        // its current message and not the previous one's.
        holder.bubbleRoot.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = if (isAdmin) Gravity.START else Gravity.END
        }
        holder.bubbleRoot.setBackgroundResource(if (isAdmin) R.drawable.bg_bubble_admin else R.drawable.bg_bubble_user)

        holder.tvText.text = item.optString("text", "")
        // Both branches set both the text and the meta colour, so no colour carries over from an
        // earlier binding of the same holder.
        holder.tvText.setTextColor(if (isAdmin) Color.parseColor("#171A21") else Color.WHITE)
        // The meta line is a sender label, a dash, then created_at; a missing timestamp leaves
        // just the label and the dash.
        holder.tvMeta.text = if (isAdmin) "ادمین — ${item.optString("created_at", "")}"
                             else "شما — ${item.optString("created_at", "")}"
        holder.tvMeta.setTextColor(
            if (isAdmin) Color.parseColor("#98A1AD") else Color.parseColor("#33FFFFFF")
        )

        // Returning true marks the long press as consumed.
        holder.bubbleRoot.setOnLongClickListener {
            onDelete(item)
            true
        }
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val bubbleRoot: LinearLayout = view.findViewById(R.id.bubbleRoot)
        val tvText: TextView = view.findViewById(R.id.tvText)
        val tvMeta: TextView = view.findViewById(R.id.tvMeta)
    }
}

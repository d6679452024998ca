/*
 * Lets the session's user read, send and delete contact messages. Every call goes to contact.php
 * with an action parameter and the session token. A successful send or delete triggers a full
 * reload instead of changing the list locally. Each reload stops the refresh spinner and scrolls
 * to the newest message, and errors are shown as toasts.
 */
package ir.fennevex.app

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ir.fennevex.app.adapters.MessageAdapter
import ir.fennevex.app.api.Api
import ir.fennevex.app.api.Session
import org.json.JSONArray
import org.json.JSONObject

class ContactActivity : AppCompatActivity() {

    private lateinit var adapter: MessageAdapter
    private lateinit var etMessage: EditText
    private lateinit var swipe: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)

        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.contact_us)
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { finish() }
        etMessage = findViewById(R.id.etMessage)

        val rv = findViewById<RecyclerView>(R.id.rvMessages)
        // stackFromEnd anchors the items to the bottom, so a short conversation sits next to the
        // input, like a chat.
        val lm = LinearLayoutManager(this).apply { stackFromEnd = true }
        rv.layoutManager = lm
        // The adapter's callback sends a message to the confirmation dialog rather than deleting
        // it directly.
        adapter = MessageAdapter { msg -> confirmDelete(msg) }
        rv.adapter = adapter

        swipe = findViewById(R.id.swipeRefresh)
        swipe.setColorSchemeResources(R.color.accent)
        swipe.setOnRefreshListener { load() }

        findViewById<ImageButton>(R.id.btnSend).setOnClickListener { send() }

        load()
    }

    private fun load() {
        Api.get("contact.php", mapOf("action" to "list", "token" to Session.token), { res ->
            swipe.isRefreshing = false
            val msgs = res.optJSONArray("messages") ?: JSONArray()
            adapter.setItems(msgs)
            findViewById<TextView>(R.id.tvEmpty).visibility =
                if (msgs.length() == 0) View.VISIBLE else View.GONE
            // This runs after setItems, so the last index refers to the newly loaded list.
            rvScrollToEnd()
        }, { err ->
            swipe.isRefreshing = false
            Toast.makeText(this, err, Toast.LENGTH_LONG).show()
        })
    }

    private fun send() {
        val text = etMessage.text.toString().trim()
        // Blank or whitespace-only input is dropped without making a request.
        if (text.isEmpty()) return
        Api.post("contact.php", mapOf(
            "action" to "send", "text" to text, "token" to Session.token
        ), {
            // The field is cleared only on success, so text that failed to send stays available
            // for another try.
            etMessage.text.clear()
            load()
        }, { err ->
            Toast.makeText(this, err, Toast.LENGTH_LONG).show()
        })
    }

    private fun confirmDelete(msg: JSONObject) {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.delete_message)
            .setMessage(R.string.confirm_delete_message)
            .setPositiveButton(R.string.ok) { _, _ ->
                Api.post("contact.php", mapOf(
                    "action" to "delete", "id" to msg.optInt("id").toString(), "token" to Session.token
                ), {
                    // Reloading after the delete shows the server's list without the removed
                    // message.
                    load()
                }, { err ->
                    Toast.makeText(this, err, Toast.LENGTH_SHORT).show()
                })
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun rvScrollToEnd() {
        val rv = findViewById<RecyclerView>(R.id.rvMessages)
        // Posting defers the scroll until the RecyclerView has processed the new items.
        rv.post { rv.scrollToPosition(adapter.itemCount - 1) }
    }
}

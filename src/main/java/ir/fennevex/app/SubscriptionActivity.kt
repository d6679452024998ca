/*
 * Fetches the user's subscription from the server and shows it. load() shows the spinner and
 * starts the request. On success it hands the JSON to render(), which fills in the status, the
 * explanatory texts and one inflated row per plan. On failure it hides the spinner, shows the
 * retry button and shows the error message as a toast. Retry calls load() again, so render()
 * clears what it adds before adding it.
 */
package ir.fennevex.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import ir.fennevex.app.api.Api
import ir.fennevex.app.api.Session
import org.json.JSONArray
import org.json.JSONObject

class SubscriptionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<View>(R.id.btnRetry).setOnClickListener { load() }
        load()
    }

    private fun load() {
        findViewById<View>(R.id.progress).visibility = View.VISIBLE
        // Hidden at the start of every attempt; only the failure callback shows it again.
        findViewById<View>(R.id.btnRetry).visibility = View.GONE
        // Both callbacks wrap their view work in runOnUiThread, so the views are changed on the
        // main thread whichever thread Api.get reports on.
        Api.get("subscription.php", mapOf("token" to Session.token),
            { res -> runOnUiThread { render(res) } },
            { msg ->
                runOnUiThread {
                    findViewById<View>(R.id.progress).visibility = View.GONE
                    findViewById<View>(R.id.btnRetry).visibility = View.VISIBLE
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                }
            })
    }

    private fun render(res: JSONObject) {
        findViewById<View>(R.id.progress).visibility = View.GONE

        // ---- وضعیت اشتراک فعلی ----
        val isVip = res.optBoolean("is_vip", false)
        val tvStatus = findViewById<TextView>(R.id.tvSubStatus)
        val tvDetail = findViewById<TextView>(R.id.tvSubDetail)
        // A missing or false is_vip takes the non-VIP branch, which also blanks the detail line.
        if (isVip) {
            tvStatus.text = getString(R.string.subscription_active)
            tvStatus.setTextColor(getColor(R.color.vip_gold))
            val days = Api.num(res.optInt("days_left", 0))
            val until = res.optString("vip_until", "")
            // With days_left 12 and vip_until set, the detail shows the days line, a newline, then
            // the until line; an empty vip_until leaves only the days line.
            tvDetail.text = if (until.isNotEmpty())
                getString(R.string.subscription_days_left, days) + "\n" +
                    getString(R.string.subscription_until, until)
            else
                getString(R.string.subscription_days_left, days)
        } else {
            tvStatus.text = getString(R.string.subscription_none)
            tvStatus.setTextColor(getColor(R.color.text_secondary))
            tvDetail.text = ""
        }

        // ---- متن‌های توضیحی ----
        val texts = res.optJSONObject("texts") ?: JSONObject()
        // A missing texts object becomes an empty one, so the title falls back to the generic
        // subscription string and the other two fields to empty text.
        findViewById<TextView>(R.id.tvSubTitle).text =
            texts.optString("title", getString(R.string.subscription))
        findViewById<TextView>(R.id.tvSubDescription).text = texts.optString("description", "")
        findViewById<TextView>(R.id.tvSubNote).text = texts.optString("note", "")

        // ---- پلن‌های قابل خرید ----
        val plans = res.optJSONArray("plans") ?: JSONArray()
        val container = findViewById<LinearLayout>(R.id.llPlans)
        // Cleared first because every successful load, including a retry, runs render() again and
        // would otherwise add the plan rows twice.
        container.removeAllViews()
        val inflater = LayoutInflater.from(this)
        for (i in 0 until plans.length()) {
            val p = plans.optJSONObject(i) ?: continue
            // Inflated with the container so the row gets its layout params, but not attached;
            // addView below attaches it.
            val row = inflater.inflate(R.layout.item_plan, container, false)
            row.findViewById<TextView>(R.id.tvPlanTitle).text = p.optString("title", "")
            row.findViewById<TextView>(R.id.tvPlanDays).text =
                getString(R.string.plan_days, Api.num(p.optInt("days", 0)))
            val price = p.optString("price", "")
            row.findViewById<TextView>(R.id.tvPlanPrice).apply {
                // An empty price hides its view instead of leaving a blank line; the description
                // below follows the same rule.
                text = price; visibility = if (price.isEmpty()) View.GONE else View.VISIBLE
            }
            val desc = p.optString("description", "")
            row.findViewById<TextView>(R.id.tvPlanDesc).apply {
                text = desc; visibility = if (desc.isEmpty()) View.GONE else View.VISIBLE
            }
            container.addView(row)
        }
        findViewById<View>(R.id.tvPlansEmpty).visibility =
            if (plans.length() == 0) View.VISIBLE else View.GONE
    }
}

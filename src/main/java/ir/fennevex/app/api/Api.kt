/*
 * Sends Volley requests to the backend and turns each JSON reply into one of two callbacks: onSuccess for
 * a reply whose success flag is true, or onError with a Persian message for everything else, network
 * errors included. All requests share one queue, so init must run before any call. get and post
 * put their parameters in the query string, while postFile sends them in a multipart body.
 */
package ir.fennevex.app.api

import android.content.Context
import android.net.Uri

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley

import java.text.NumberFormat
import java.util.Locale

import org.json.JSONObject

/**
 * لایه ارتباط با بک‌اند.
 */
object Api {
    const val BASE_URL = "https://sample-cinema.example/app/backend"
    // The system property "api.base_url" points runs and tests at another server, e.g. a local one.
    private val baseUrl = System.getProperty("api.base_url") ?: BASE_URL

    private lateinit var queue: RequestQueue
    fun init(ctx: Context) {
        // Repeat calls keep the first queue, and only the application context is passed, so the
        // queue does not hold on to an activity.
        if (!::queue.isInitialized) queue = Volley.newRequestQueue(ctx.applicationContext)
    }

    private fun q(): RequestQueue {
        if (!::queue.isInitialized) throw IllegalStateException("ابتدا Api.init فراخوانی شود")
        return queue
    }

    private fun url(path: String, p: Map<String, String> = emptyMap()): String {
        // Parameters are URL-encoded by Uri.Builder; for example, path "x" with q = "a b" yields
        // BASE_URL/api/x?q=a%20b.
        val b = Uri.parse("$baseUrl/api/$path").buildUpon()
        p.forEach { (k, v) -> b.appendQueryParameter(k, v) }
        return b.build().toString()
    }

    /** GET - پاسخ فقط وقتی $success=true باشد به $onSuccess می‌رود، وگرنه $onError(پیام فارسی) */
    fun get(path: String, params: Map<String, String> = emptyMap(),
            onSuccess: (JSONObject) -> Unit, onError: (String) -> Unit) {
        val req = JsonObjectRequest(Request.Method.GET, url(path, params), null,
            Response.Listener { handle(it, onSuccess, onError) },
            Response.ErrorListener { e -> onError(errorMsg(e)) })
        // Volley's backoff adds timeout times multiplier to the timeout on each retry, so with a
        // multiplier of 1 the first try waits 15 s and a retry waits 30 s.
        req.retryPolicy = DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        q().add(req)
    }

    /** POST (پارامترها در آدرس فرستاده می‌شوند) */
    fun post(path: String, params: Map<String, String> = emptyMap(),
             onSuccess: (JSONObject) -> Unit, onError: (String) -> Unit) {
        val req = JsonObjectRequest(Request.Method.POST, url(path, params), null,
            Response.Listener { handle(it, onSuccess, onError) },
            Response.ErrorListener { e -> onError(errorMsg(e)) })
        req.retryPolicy = DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        q().add(req)
    }

    /** POST چندبخشی برای آپلود فایل */
    fun postFile(path: String, params: Map<String, String>, fileField: String,
                 fileName: String, mime: String, fileData: ByteArray,
                 onSuccess: (JSONObject) -> Unit, onError: (String) -> Unit) {
        val req = MultipartRequest(url(path), params, fileField, fileName, fileData, mime,
            { res -> handle(res, onSuccess, onError) }, { msg -> onError(msg) })
        // Uploads get one retry; by the same rule the attempts wait 30 s and then 60 s.
        req.retryPolicy = DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        q().add(req)
    }

    private fun handle(res: JSONObject, ok: (JSONObject) -> Unit, fail: (String) -> Unit) {
        // A missing success field counts as false, so such replies go to fail with the server's
        // message or a generic one.
        if (res.optBoolean("success")) ok(res) else fail(res.optString("message", "خطایی رخ داد"))
    }

    private fun errorMsg(err: VolleyError?): String = when {
        err is TimeoutError -> "پاسخی از سرور دریافت نشد — دوباره تلاش کنید"
        err is NoConnectionError -> "اتصال به سرور برقرار نشد — اینترنت و آدرس BASE_URL را بررسی کنید"
        err is AuthFailureError -> "خطای احراز هویت — دوباره وارد شوید"
        // The checks run in order, so timeout, no-connection and auth errors keep their own text;
        // any other failure that has a response shows its HTTP status, for example 500.
        err?.networkResponse != null -> "خطای سرور (${err.networkResponse.statusCode})"
        else -> "خطا در برقراری ارتباط با سرور"
    }

    /** عدد به فارسی (مثلاً ۱۲۳۴۵) */
    fun num(n: Int): String = NumberFormat.getIntegerInstance(Locale("fa", "IR")).format(n)
}

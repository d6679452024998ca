/*
 * Builds a multipart/form-data POST body from text fields plus one file, parses the reply as UTF-8
 * JSON and delivers the result itself. A reply with success true goes to ok; any other reply or
 * failure goes to fail with a message. The boundary is fixed when the object is built and is
 * shared by the content type and every part of the body.
 */
package ir.fennevex.app.api

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError

import java.io.ByteArrayOutputStream

import org.json.JSONObject

/** درخواست POST چندبخشی برای آپلود یک فایل + فیلدهای متنی */
class MultipartRequest(
    url: String,
    private val params: Map<String, String>,
    private val fileField: String,
    private val fileName: String,
    private val bytes: ByteArray,
    private val mimeType: String,
    private val ok: (JSONObject) -> Unit,
    private val fail: (String) -> Unit
) : Request<JSONObject>(Request.Method.POST, url, null) {

    /**
     * The boundary must not appear inside any field value or in the file bytes, or the parts would
     * split at that point.
     */
    private val boundary = "FormBoundary-${System.currentTimeMillis()}"

    override fun getBodyContentType() = "multipart/form-data;boundary=$boundary"

    override fun getParams(): MutableMap<String, String>? = params.toMutableMap()

    override fun getBody(): ByteArray {
        val out = ByteArrayOutputStream()
        val lineEnd = "\r\n"
        // Every part opens with two dashes plus the boundary and a CRLF; the body ends with the
        // boundary followed by two more dashes, which marks the last part.
        val dash = "--$boundary$lineEnd"
        // فیلدهای متنی
        for ((k, v) in params) {
            out.write(dash.toByteArray())
            out.write("Content-Disposition: form-data; name=\"$k\"$lineEnd$lineEnd".toByteArray())
            out.write("$v$lineEnd".toByteArray())
        }
        // فایل
        out.write(dash.toByteArray())
        out.write(("Content-Disposition: form-data; name=\"$fileField\"; filename=\"$fileName\"$lineEnd").toByteArray())
        out.write("Content-Type: $mimeType$lineEnd$lineEnd".toByteArray())
        out.write(bytes)
        out.write(lineEnd.toByteArray())
        out.write(("--$boundary--$lineEnd").toByteArray())
        return out.toByteArray()
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> = try {
        val json = JSONObject(String(response.data, Charsets.UTF_8))
        // Passing a null cache entry means the reply is never cached.
        Response.success(json, null)
    } catch (e: Exception) {
        Response.error(ParseError(e))
    }

    override fun deliverResponse(response: JSONObject) {
        // A missing success field counts as false, so such replies go to fail.
        if (response.optBoolean("success")) ok(response) else fail(response.optString("message", "خطا در آپلود"))
    }

    override fun deliverError(error: VolleyError) {
        // The error body is read as UTF-8 JSON; if there is no body, it does not parse or it has no
        // message, the generic upload message is used.
        val body = error.networkResponse?.data?.toString(Charsets.UTF_8)
        val msg = body?.let { runCatching { JSONObject(it).optString("message").ifEmpty { null } }.getOrNull() }
        fail(msg ?: "خطا در آپلود فایل")
    }
}

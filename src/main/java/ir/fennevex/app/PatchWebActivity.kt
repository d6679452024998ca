/*
 * Shows a web patch announced by check.php: the "title" extra in the top bar and the page at the
 * "url" extra in a WebView. Back finishes the screen.
 */
package ir.fennevex.app

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class PatchWebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patch_web)
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title") ?: ""
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { finish() }
        val web = findViewById<WebView>(R.id.webView)
        // A client of its own keeps the page and its redirects inside this WebView.
        web.webViewClient = WebViewClient()
        web.loadUrl(intent.getStringExtra("url") ?: "")
    }
}

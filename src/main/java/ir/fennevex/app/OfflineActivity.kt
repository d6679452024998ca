/*
 * Shows the text from the "message" extra, or nothing if it is absent, with a retry button. Retry
 * starts SplashActivity again and finishes this screen so it is removed from the back stack.
 */
package ir.fennevex.app

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton

class OfflineActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline)

        val message = intent.getStringExtra("message") ?: ""
        findViewById<TextView>(R.id.tvOfflineMessage).text = message

        findViewById<MaterialButton>(R.id.btnRetry).setOnClickListener {
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        }
    }
}

/*
 * Hosts the fragment container and the bottom navigation shown after login. On first creation it
 * shows HomeFragment. After recreation it reads the restored fragment and moves the navigation
 * selection to match. Each selection replaces the container with a new fragment instance, so the
 * screen loads from scratch.
 */
package ir.fennevex.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import ir.fennevex.app.databinding.ActivityMainBinding

// پوستهٔ اصلی بعد از ورود که ناوبری پایین (خانه/دسته‌ها/آمار/حساب) و محتوا را کنترل می‌کند.
class MainActivity : AppCompatActivity() {

    private lateinit var b: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityMainBinding.inflate(layoutInflater)
        setContentView(b.root)

        // پس از بازسازی (چرخش و…) انتخاب ناوبری پایین با صفحهٔ جاری هماهنگ شود
        if (savedInstanceState == null) openFragment(HomeFragment())
        else {
            val current = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            // Maps the restored fragment's type to its menu item. Any other fragment, or none,
            // maps to home.
            val id = when (current) {
                is CategoriesFragment -> R.id.nav_categories
                is StatsFragment -> R.id.nav_stats
                is ProfileFragment -> R.id.nav_profile
                else -> R.id.nav_home
            }
            // This runs before the listener below is registered, so syncing the selection does not
            // create another fragment.
            if (b.bottomNav.selectedItemId != id) b.bottomNav.selectedItemId = id
        }

        b.bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> openFragment(HomeFragment())
                R.id.nav_categories -> openFragment(CategoriesFragment())
                R.id.nav_stats -> openFragment(StatsFragment())
                R.id.nav_profile -> openFragment(ProfileFragment())
            }
            // Returning true marks the tapped item as selected.
            true
        }
    }

    private fun openFragment(fragment: Fragment) {
        // replace removes the current fragment. The transaction is not added to the back stack, so
        // Back does not step through the tabs.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
            .commit()
    }
}

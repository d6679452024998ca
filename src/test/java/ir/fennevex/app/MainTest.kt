/*
 * Jobs 6-10: the main tabs, the home feed, the ad banner, search and categories.
 */
package ir.fennevex.app

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import ir.fennevex.app.api.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubhost.Stub

@RunWith(StubRunner::class)
class MainTest {


    private fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.javaClass

    private fun text(a: android.app.Activity, id: Int) = a.view<TextView>(id).text.toString()

    @Test
    fun eachTabOpensItsFragmentAndRecreationKeepsTheSelection() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        assertEquals(HomeFragment::class.java, main.shown())
        for ((id, cls) in listOf(R.id.nav_categories to CategoriesFragment::class.java,
                R.id.nav_profile to ProfileFragment::class.java, R.id.nav_home to HomeFragment::class.java,
                R.id.nav_stats to StatsFragment::class.java)) {
            main.tab(id)
            assertEquals(cls, main.shown())
        }
        val again = controller.recreate().get()
        assertEquals(StatsFragment::class.java, again.shown())
        assertEquals(R.id.nav_stats, again.view<BottomNavigationView>(R.id.bottomNav).selectedItemId)
    }

    @Test
    fun homeShowsFeedHidesEmptyFeaturedAndShowsEmptyMessageOnFailureOrNoMovies() {
        val main = launch(MainActivity::class.java)
        main.list(R.id.latestRv, 10)
        assertEquals(Stub.backend.settings["header_text"], text(main, R.id.tvHeader))
        assertEquals(3, main.view<RecyclerView>(R.id.featuredRv).adapter!!.itemCount)
        assertEquals(View.GONE, main.view<View>(R.id.tvEmpty).visibility)

        Stub.backend.settings["header_text"] = "سرتیتر تازه"
        Stub.backend.movies.forEach { it.featured = false }
        main.refresh()
        until { text(main, R.id.tvHeader) == "سرتیتر تازه" }
        assertEquals("سرتیتر تازه", Session.headerText)
        assertEquals(View.GONE, main.view<View>(R.id.labelFeatured).visibility)
        assertEquals(View.GONE, main.view<View>(R.id.featuredRv).visibility)

        Stub.status = 500
        main.refresh()
        until { main.view<View>(R.id.tvEmpty).visibility == View.VISIBLE }
        Stub.status = 200
        main.refresh()
        until { main.view<View>(R.id.tvEmpty).visibility == View.GONE }
        Stub.backend.movies.clear()
        main.refresh()
        until { main.view<View>(R.id.tvEmpty).visibility == View.VISIBLE }
    }

    @Test
    fun adBannerTapReportsClickAndOpensLinkAndHidesWithoutImage() {
        installViewer()
        val main = launch(MainActivity::class.java)
        val banner = main.view<View>(R.id.adBanner)
        until { banner.visibility == View.VISIBLE }
        banner.performClick()
        assertEquals("https://example.com/offer", shadowOf(main).nextStartedActivity.dataString)
        until { Stub.backend.adClicks == 1 }
        assertTrue(Stub.requests.any { it.contains("ads.php?action=click&id=1") })

        Stub.backend.ad = null
        main.refresh()
        until { banner.visibility == View.GONE }
    }

    @Test
    fun searchIgnoresBlankAndOpensMatchesTitledWithQuery() {
        val main = launch(MainActivity::class.java)
        main.type(R.id.etSearch, "   ")
        main.click(R.id.btnSearch)
        assertNull(shadowOf(main).nextStartedActivity)
        main.type(R.id.etSearch, "تاکسی")
        main.click(R.id.btnSearch)
        val movies = next(main)
        assertEquals("«تاکسی»", text(movies, R.id.tvTitle))
        movies.list(R.id.rvMovies, 1)
        assertEquals("تاکسی شب", movies.view<RecyclerView>(R.id.rvMovies).row(0).findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun categoriesOpenMoviesOfTheTappedCategoryAndShowEmptyMessage() {
        val main = launch(MainActivity::class.java)
        main.tab(R.id.nav_categories)
        main.list(R.id.rvCategories, 3).row(1).performClick()
        val movies = next(main)
        assertEquals("درام", text(movies, R.id.tvTitle))
        movies.list(R.id.rvMovies, 4)

        Stub.backend.categories.clear()
        main.refresh()
        until { main.view<View>(R.id.tvEmpty).visibility == View.VISIBLE }
    }
}

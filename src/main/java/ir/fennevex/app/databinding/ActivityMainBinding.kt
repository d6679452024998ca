/*
 * View binding for activity_main: the fragment container and the bottom navigation.
 */
package ir.fennevex.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import ir.fennevex.app.R

class ActivityMainBinding private constructor(val root: View) {

    val fragmentContainer: FrameLayout = root.findViewById(R.id.fragmentContainer)
    val bottomNav: BottomNavigationView = root.findViewById(R.id.bottomNav)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false))
    }
}

/*
 * Hosts the baby-station screens in a navigation layout, and on each start leaves for MainActivity
 * unless the monitor service runs with a session that is not disconnected.
 */
package com.eldalix.android.babymonitor3g.activity

import android.os.Bundle
import androidx.navigation.Navigation
import com.eldalix.android.babymonitor3g.R

class BabyStationActivity : BaseConnectedFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_station)
    }

    override fun onStart() {
        returnToMainScreen()
        super.onStart()
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController =
            Navigation.findNavController(this, R.id.nav_host_fragment)
        // Up navigation follows the nav host's graph.
        return navController.navigateUp()
    }
}

/*
 * The class has a private constructor and no navigation actions.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station

class NotificationsExplanationFragmentDirections private constructor()

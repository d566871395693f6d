package com.eldalix.android.babymonitor3g.ui.parent_station

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieOnCompositionLoadedListener
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.base_fragment.BaseFragment
import com.eldalix.android.babymonitor3g.utils.AndroidUtils

class NotificationsDisabledFragment : BaseFragment(R.layout.fragment_notifications_disabled) {

    /**
     * Called when the view previously created by {@link #onCreateView} has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after {@link #onStop()} and before {@link #onDestroy()}.  It is called
     * <em>regardless</em> of whether {@link #onCreateView} returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = requireView().findViewById<View>(R.id.toolbar) as Toolbar
        toolbar.title = null
        toolbar.setNavigationIcon(R.drawable.ic_close_cross_grey)
        toolbar.setNavigationOnClickListener {
            // Closing only pops this screen off the back stack.
            findNavController().popBackStack()
        }
        requireView().findViewById<Button>(R.id.btnOpenSettings).setOnClickListener {
            context?.let {
                // The action is given as a literal string. From API 26 the package goes in
                // EXTRA_APP_PACKAGE. Older versions read the "app_package" and "app_uid" extras
                // instead.
                val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, it.packageName)
                } else {
                    intent.putExtra("app_package", it.packageName)
                    intent.putExtra("app_uid", it.applicationInfo.uid)
                }
                // Needed because the activity is started through a plain Context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.startActivity(intent)
            }
        }
        requireView().findViewById<Button>(R.id.btnMoreInfo).setOnClickListener {
            findNavController().navigate(ActionOnlyNavDirections(R.id.action_notificationsDisabledFragment_to_notificationsExplanationFragment))
        }

        requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView).apply {
            val lottieListener = LottieOnCompositionLoadedListener { _: LottieComposition? ->
                run {
                    //hide the animation when there is not enough room for it
                    val lottieView: ImageView = requireView().findViewById<ImageView>(R.id.lottieAnimationView)
                    // The 120 dp limit is converted to pixels. The height is checked only once the
                    // composition has loaded, and the view is removed from layout if it is
                    // shorter.
                    if (lottieView.height < AndroidUtils.dpToPx(120f))
                        lottieView.visibility = View.GONE
                }
            }
            addLottieOnCompositionLoadedListener(lottieListener)
        }

    }
}

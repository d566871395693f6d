package com.eldalix.android.babymonitor3g.ui.parent_station;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.eldalix.android.babymonitor3g.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A parent-station screen comes up from the parent graph with its layout's title, and its button follows the graph. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsDisabledScreenTest {

    @Test
    public void showsItsTitleAndNavigatesToTheExplanation() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NavHostFragment host = new NavHostFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        NavController controller = host.getNavController();
        NavGraph graph = controller.getNavInflater().inflate(R.xml.nav_graph_parent);
        graph.setStartDestination(R.id.notificationsDisabledFragment);
        controller.setGraph(graph);
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = activity.findViewById(R.id.txtNotificationsDisabledTitle);
        assertEquals(activity.getString(R.string.fragment_notifications_disabled_txtnotificationsdisabledtitle), title.getText().toString());

        activity.findViewById(R.id.btnMoreInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.notificationsExplanationFragment, controller.getCurrentDestination().getId());
    }
}

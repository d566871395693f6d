package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.eldalix.android.tappytapsappdialogs.R;
import com.eldalix.android.tappytapsappdialogs.dialog.BetaVersionDialog;
import com.eldalix.android.tappytapsappdialogs.dialog.NewMessageDialog;
import com.eldalix.android.tappytapsappdialogs.dialog.TtRateAppDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's example of the bundled rate-app dialogs library, run under Robolectric: it shows the rate dialog, taps
 * "rate now" (which opens the store) and "later", then shows the new-message and beta dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDialogsExample {

    private FragmentActivity activity;

    private Dialog show(DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog dialog, int id) {
        return String.valueOf(((TextView) dialog.findViewById(id)).getText());
    }

    @Test
    public void run() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);

        Dialog rate = show(new TtRateAppDialog());
        System.out.println("rate dialog: \"" + text(rate, R.id.title) + "\" / \"" + text(rate, R.id.desc) + "\" buttons: "
                + text(rate, R.id.btn_rate_now) + ", " + text(rate, R.id.btn_later) + ", " + text(rate, R.id.btn_no_thanks));
        rate.findViewById(R.id.btn_rate_now).performClick();
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        System.out.println("rate now -> " + store.getAction() + " " + store.getData() + "; dialog showing: " + rate.isShowing()
                + "; dontshowagain=" + prefs.getBoolean("dontshowagain", false));

        rate = show(new TtRateAppDialog());
        rate.findViewById(R.id.btn_later).performClick();
        System.out.println("later -> dialog showing: " + rate.isShowing() + "; remindmelater=" + prefs.getBoolean("remindmelater", false)
                + ", dontshowagain=" + prefs.getBoolean("dontshowagain", true));

        Dialog message = show(new NewMessageDialog());
        System.out.println("new-message dialog showing: " + message.isShowing() + ", button: " + text(message, R.id.btn_lets_go));

        show(new BetaVersionDialog());
        ShadowAlertDialog beta = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        System.out.println("beta dialog: \"" + beta.getTitle() + "\" / \"" + beta.getMessage() + "\"");
    }
}

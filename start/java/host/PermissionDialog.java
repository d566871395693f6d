package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.android.controller.ActivityController;

/**
 * The system's answer to the app's runtime-permission request (Activity.requestPermissions starts the permission
 * controller with this action): the question "Allow ... ?" over the activity that asked, with Allow and Don't allow.
 * Allow grants the permissions for the process; Don't allow refuses them, and the app may then show its rationale. The
 * result goes back to the activity (and from there to the fragment that asked) as Android delivers it. A request for
 * permissions that are all granted is answered at once, with no question.
 */
final class PermissionDialog {

    static final String ACTION = PackageManager.ACTION_REQUEST_PERMISSIONS;

    private PermissionDialog() {
    }

    /** Asks the user, or answers at once when every permission is granted already. */
    static void ask(ActivityController<? extends Activity> asking, Intent request) {
        Activity activity = asking.get();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        StringBuilder missing = new StringBuilder();
        for (String name : names) {
            if (activity.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
                missing.append(missing.length() == 0 ? "" : ", ").append(name.substring(name.lastIndexOf('.') + 1));
            }
        }
        if (missing.length() == 0) {
            answer(activity, request, names, true);
            return;
        }
        asking.pause(); // the system's window comes over the activity
        // The system's own window: the platform's dialog theme and views, not the app's.
        new AlertDialog.Builder(activity.getApplicationContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setTitle("Allow " + activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + " to use " + missing + "?")
                .setPositiveButton("Allow", (dialog, which) -> answer(activity, request, names, true))
                .setNegativeButton("Don't allow", (dialog, which) -> answer(activity, request, names, false))
                .setOnDismissListener(dialog -> asking.resume())
                .setCancelable(false)
                .show();
    }

    private static void answer(Activity activity, Intent request, String[] names, boolean allow) {
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (allow) shadowOf(activity.getApplication()).grantPermissions(names[i]);
            results[i] = activity.checkSelfPermission(names[i]);
            // Once refused, Android lets the app explain why it asks before it asks again.
            if (results[i] != PackageManager.PERMISSION_GRANTED) shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(names[i], true);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }
}

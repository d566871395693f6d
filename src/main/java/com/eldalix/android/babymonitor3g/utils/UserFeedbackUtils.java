/*
 * Collects details for a support e-mail and opens the user's mail app with them.
 * buildFeedbackEmailInfo fills a UserFeedbackEmailInfo with the subject, the recipient from a
 * string resource and a footer giving the app version, the Android release and SDK level, and the
 * device. sendComposeMailIntent takes those values separately, together with a leading about text,
 * and launches a chooser for a mailto intent.
 */
package com.eldalix.android.babymonitor3g.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import app.util.Utilities;

import com.eldalix.android.babymonitor3g.R;
import com.eldalix.ttm.backend.app.TTMonitorApp;

import java.io.Serializable;

public class UserFeedbackUtils {

    public static UserFeedbackEmailInfo buildFeedbackEmailInfo(final Context context, final String subject) {
        UserFeedbackEmailInfo feedbackInfo = new UserFeedbackEmailInfo();
        feedbackInfo.subject = subject;
        feedbackInfo.emailTo = context.getString(R.string.feedback_email_address);
        // The footer opens with a blank line and a "--" separator, then has lines for Version:
        // name (code), Android OS: release (SDK level) and Device.
        StringBuilder versionInfo = Utilities.builderOf("\n\n--\nVersion: ");

        // APP VERSION
        versionInfo.append(AndroidUtils.getVersionName(context))
            .append(" (");
        // Stays 0 if the package manager can't find this app's own package, so the footer shows
        // "(0)" instead of failing.
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            // version code stays 0
        }
        versionInfo.append(versionCode);
        versionInfo.append(")");

        // ANDROID OS VERSION
        versionInfo.append("\nAndroid OS: ")
            .append(Build.VERSION.RELEASE)
            .append(" (")
            .append(Build.VERSION.SDK_INT)
            .append(")");

        // DEVICE INFO
        versionInfo.append("\nDevice: ");
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. With manufacturer "acme", model "acme X100" is used alone,
        // while model "Acme X100" gives "Acme Acme X100" and model "X100" gives "Acme X100".
        if (model.startsWith(manufacturer)) {
            versionInfo.append(model);
        }
        else {
            versionInfo.append(capitalize(manufacturer))
                .append(" ")
                .append(model);
        }
        feedbackInfo.versionInfo = versionInfo.toString();
        return feedbackInfo;
    }

    /**
     * Opens the user's e-mail app on a message to emailTo: the subject, then a body that begins with what the
     * message is about and ends with the version information.
     */
    public static void sendComposeMailIntent(Context context, String subject, String versionInfo, String emailTo, String about) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailTo));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The footer's leading blank lines keep it apart from the about text, which comes first.
        intent.putExtra(Intent.EXTRA_TEXT, about + versionInfo);
        context.startActivity(Intent.createChooser(intent, subject));
    }

    /**
     * Returns "" for null or empty input and returns s unchanged when it already starts uppercase;
     * otherwise it uppercases only the first character, so "acme" becomes "Acme".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        }
        return Character.toUpperCase(first) + s.substring(1);
    }

    public static class UserFeedbackEmailInfo implements Serializable {

        public String subject;

        public String versionInfo;

        public String emailTo;

        public UserFeedbackEmailInfo() {
        }

        /**
         * Read from the app singleton at each call rather than stored in a field, so it is not
         * part of the serialized state.
         */
        public String getBackendInfo() {
            return TTMonitorApp.getInstance().monitorConfiguration.backendInfo;
        }
    }
}

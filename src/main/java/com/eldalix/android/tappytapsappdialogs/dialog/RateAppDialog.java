/*
 * Builds a cancelable three-button AlertDialog asking the user to rate the app, titled with the
 * app's label from the PackageManager. The positive, neutral and negative buttons each get an
 * AppRater listener sharing one editor on the private apprater SharedPreferences, and the positive
 * one also receives the Context. NewMessageDialog subclasses it but replaces onCreateDialog.
 */
package com.eldalix.android.tappytapsappdialogs.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.eldalix.android.tappytapsappdialogs.AppRater$1;
import com.eldalix.android.tappytapsappdialogs.AppRater$2;
import com.eldalix.android.tappytapsappdialogs.AppRater$3;
import com.eldalix.android.tappytapsappdialogs.ApplicationRatingInfo;
import com.eldalix.android.tappytapsappdialogs.R;

public class RateAppDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context ctx = getContext();
		// Edits made through this shared editor stay pending until a listener calls commit or
		// apply on it.
		final SharedPreferences.Editor editor = ctx.getSharedPreferences("apprater",
				Context.MODE_PRIVATE).edit();
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		PackageManager pm = ctx.getPackageManager();
		ApplicationInfo appInfo = null;
		PackageInfo packageInfo = null;
		try{
			appInfo = pm.getApplicationInfo(
					ctx.getApplicationInfo().packageName, 0);
			packageInfo = pm.getPackageInfo(ctx.getApplicationInfo().packageName, 0);
		}
		catch(final PackageManager.NameNotFoundException e) {}
		ApplicationRatingInfo appRatingInfo = new ApplicationRatingInfo();

		// getApplicationLabel returns the package name when the app declares no label.
		final String appName = pm.getApplicationLabel( appInfo ).toString();
		// The packageName field receives the display label here, not the package id.
		appRatingInfo.packageName = appName;
		int versionCode = packageInfo.versionCode;

		// rate_dialog_title is used as a format string, with the label as its argument.
		builder.setTitle(String.format(ctx.getString(R.string.rate_dialog_title), appRatingInfo.packageName));
		builder.setMessage(ctx.getString(R.string.rate_dialog_message));
		builder.setCancelable(true);
		builder.setPositiveButton(ctx.getString(R.string.rate_dialog_ok),
				new AppRater$1(ctx, editor));
		builder.setNeutralButton(ctx.getString(R.string.rate_dialog_cancel),
				new AppRater$2(editor));
		builder.setNegativeButton(ctx.getString(R.string.rate_dialog_no),
				new AppRater$3(editor));
        return builder.create();
    }



}

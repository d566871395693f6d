/*
 * DialogFragment that builds a standard AlertDialog announcing a beta version, with a title, a
 * message and a single OK button whose DialogFactory$6 listener dismisses it.
 */
package com.eldalix.android.tappytapsappdialogs.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.eldalix.android.tappytapsappdialogs.R;
import com.eldalix.android.tappytapsappdialogs.helper.DialogFactory;
import com.eldalix.android.tappytapsappdialogs.helper.DialogFactory$6;

public class BetaVersionDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogFactory factory = new DialogFactory();
		Context ctx = getContext();

		// A missing view is tolerated: setView runs only when getView() returns one, and otherwise
		// the dialog shows just the title, message and button.
		View v = getView();
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.beta_version_title);
		builder.setMessage(ctx.getString(R.string.beta_version_msg));
		if(v != null) {
			builder.setView(v);
		}
		builder.setPositiveButton(R.string.beta_version_ok, new DialogFactory$6(factory));
        return builder.create();
    }
}

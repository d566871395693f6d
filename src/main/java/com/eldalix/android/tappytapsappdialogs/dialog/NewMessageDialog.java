/*
 * Builds a title-less custom Dialog from the dialog_new_message layout, clears its image
 * background, title, description and button text, and sizes its window to the screen minus fixed
 * paddings. It extends RateAppDialog but overrides onCreateDialog without calling super, so none
 * of the rating dialog setup runs. Its one button dismisses the dialog through DialogFactory$7.
 */
package com.eldalix.android.tappytapsappdialogs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.eldalix.android.tappytapsappdialogs.R;
import com.eldalix.android.tappytapsappdialogs.helper.DialogFactory;
import com.eldalix.android.tappytapsappdialogs.helper.DialogFactory$7;

public class NewMessageDialog extends RateAppDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogFactory factory = new DialogFactory();
		Context ctx = getContext();



		final Dialog dialog = new Dialog(ctx);
		// The no-title feature must be requested before setContentView, because requesting window
		// features after content has been added throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_new_message);

		// tady se nastavuje obrazek
		dialog.findViewById(R.id.main_image).setBackgroundResource(0);

		// tady se nastavuje nadpis
		((TextView) dialog.findViewById(R.id.title)).setText(null);

		// tady se nastavuje zprava
		((TextView) dialog.findViewById(R.id.desc)).setText(null);

		// tady se nastavuji tlacitka
        final Button btnLetsGo = (Button) dialog.findViewById(R.id.btn_lets_go);
        btnLetsGo.setText(null);
        btnLetsGo.setOnClickListener(new DialogFactory$7(factory, dialog));


		// print the dialog in correct format
		int width = 0;
		int height = 0;
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// Width and height are the screen size minus the padding dimensions, truncated to int;
		// e.g. a 1080 px wide screen with 64 px side padding gives a width of 1016.
		width = size.x - (int) ctx.getResources().getDimension(R.dimen.dialog_side_padding);
		height = size.y - (int) ctx.getResources().getDimension(R.dimen.dialog_top_bot_padding);

		WindowManager.LayoutParams dialogLayoutParams = new WindowManager.LayoutParams();
		// Start from the window's current attributes so that only width and height are replaced
		// when setAttributes runs.
		dialogLayoutParams.copyFrom(dialog.getWindow().getAttributes());
		dialogLayoutParams.width = width;
		dialogLayoutParams.height = height;

		dialog.getWindow().setAttributes(dialogLayoutParams);

		return dialog;
    }
}

/*
 * Builds a title-less custom rating Dialog whose layout, image, background, texts and button
 * styling are read from static AppRater fields, where a value of zero or null keeps the default.
 * The no thanks, rate now and later buttons each get an AppRater listener holding one shared
 * editor on the private apprater preferences and the dialog, and rate now also gets the Context.
 * The layout in use must contain the three button ids, because they are dereferenced without null
 * checks.
 */
package com.eldalix.android.tappytapsappdialogs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.eldalix.android.tappytapsappdialogs.AppRater;
import com.eldalix.android.tappytapsappdialogs.AppRater$4;
import com.eldalix.android.tappytapsappdialogs.AppRater$5;
import com.eldalix.android.tappytapsappdialogs.AppRater$6;
import com.eldalix.android.tappytapsappdialogs.R;

public class TtRateAppDialog extends DialogFragment {

	/**
	 * Public instance field; 864000000 equals 10 × 86400000 ms per day.
	 */
	public long promptDelayMillis = 864000000L; // 10 days in milliseconds
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context ctx = getContext();
		SharedPreferences.Editor editor = ctx.getSharedPreferences("apprater",
				Context.MODE_PRIVATE).edit();

		// Start CUSTOM dialog
		final Dialog dialog = new Dialog(ctx); 
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// A nonzero AppRater.minRating is passed as a layout resource id; zero selects
		// dialog_rate_us_custom.
		if (AppRater.minRating != 0) 
			dialog.setContentView(AppRater.minRating); 
		else 
			dialog.setContentView(R.layout.dialog_rate_us_custom);
		
		// Check if image is there 
		if (AppRater.minLaunches != 0) { 
			dialog.findViewById(R.id.main_image); 
			// A nonzero AppRater.minLaunches becomes the image's background drawable resource;
			// zero leaves the layout's own background.
			dialog.findViewById(R.id.main_image).setBackgroundResource(AppRater.minLaunches);
		}
		
		// tady se nastavuje pozadi 
		if (AppRater.minDays != 0) { 
			dialog.findViewById(R.id.main_container); 
			// Likewise, a nonzero AppRater.minDays becomes the container's background resource.
			dialog.findViewById(R.id.main_container).setBackgroundResource(AppRater.minDays);
		}
		
		// tady se nastavuje nadpis 
		if (AppRater.title != null) 
			((TextView) dialog.findViewById(R.id.title)).setText(AppRater.title);
		
		// tady se nastavuje zprava 
		if (AppRater.message != null) 
			((TextView) dialog.findViewById(R.id.desc)).setText(AppRater.message);
		
		// tady se nastavuji tlacitka
		final Button btnLater = (Button) dialog.findViewById(R.id.btn_later);
		final Button btnNoThanks = (Button) dialog.findViewById(R.id.btn_no_thanks);
		btnNoThanks.setVisibility(View.GONE);
		
		final Button btnRateNow = (Button) dialog.findViewById(R.id.btn_rate_now); 
		
		if(AppRater.minEvents != 0) { 
			// A nonzero AppRater.minEvents is applied as the color int for the text of all three
			// buttons.
			btnLater.setTextColor(AppRater.minEvents); 
			btnNoThanks.setTextColor(AppRater.minEvents); 
			btnRateNow.setTextColor(AppRater.minEvents); 
		}
		
		if(AppRater.minEvents != 0) { 
			// setTextSize takes AppRater.minRatingValue as a size in scaled pixels.
			btnLater.setTextSize(AppRater.minRatingValue); 
			btnNoThanks.setTextSize(AppRater.minRatingValue); 
			btnRateNow.setTextSize(AppRater.minRatingValue); 
		}
		
		btnNoThanks.setVisibility(View.VISIBLE); 
		btnNoThanks.setOnClickListener(new AppRater$4(editor, dialog));
		btnRateNow.setOnClickListener(new AppRater$5(ctx, editor, dialog));
		btnLater.setOnClickListener(new AppRater$6(editor, dialog));
				
        return dialog;
    }

}

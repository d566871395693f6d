package com.eldalix.android.babymonitor3g.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;


import com.eldalix.android.babymonitor3g.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoiseMeterTest {

    private static int tint(ImageView ball) {
        return ball.getImageTintList().getDefaultColor();
    }

    @Test
    public void lightsBallsInProportionToTheLevelWithTheResourceColours() {
        Context context = RuntimeEnvironment.getApplication();
        PSBabyNoiseMeter meter = new PSBabyNoiseMeter(context);
        int active = ContextCompat.getColor(context, R.color.white);
        int inactive = ContextCompat.getColor(context, R.color.bs_monitor_noise_level_inactive_vect);

        assertEquals(7, meter.ballViews.size());
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.zoom_noise_meter_ball_size),
                meter.ballViews.get(0).getLayoutParams().width);

        meter.setNoiseLevel(0.3d);
        for (int i = 0; i < 7; i++) {
            assertEquals("ball " + i, i < 3 ? active : inactive, tint(meter.ballViews.get(i)));
        }

        meter.setNoiseLevel(0d);
        assertEquals(inactive, tint(meter.ballViews.get(0)));
    }
}

package com.eldalix.android.babymonitor3g.ui.settings.baby_station;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.eldalix.android.babymonitor3g.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sensitivity dialog's meter: the first two lit balls are the normal colour, from the third on the warning one. */
@RunWith(RobolectricTestRunner.class)
public class NoiseMeterSetupSensitivityTest {

    @Test
    public void ballsFromTheThirdOnWarn() {
        Context context = RuntimeEnvironment.getApplication();
        NoiseMeterSetupSensitivity meter = new NoiseMeterSetupSensitivity(context);
        int normal = ContextCompat.getColor(context, R.color.primary_dark);
        int warning = ContextCompat.getColor(context, R.color.warning);
        int inactive = ContextCompat.getColor(context, R.color.bs_monitor_noise_level_inactive_vect);

        meter.setNoiseLevel(0.3d); // 7 balls: ceil(30 / 14.29) = 3 lit
        int[] expected = {normal, normal, warning, inactive, inactive, inactive, inactive};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("ball " + i, expected[i], meter.ballViews.get(i).getImageTintList().getDefaultColor());
        }

        meter.setNoiseLevel(0.1d); // 1 lit: the warning ball goes back to inactive
        assertEquals(normal, meter.ballViews.get(0).getImageTintList().getDefaultColor());
        assertEquals(inactive, meter.ballViews.get(2).getImageTintList().getDefaultColor());
    }
}

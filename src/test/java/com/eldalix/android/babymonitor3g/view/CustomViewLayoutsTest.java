package com.eldalix.android.babymonitor3g.view;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ContextThemeWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The custom views that inflate their own layout find every view they look up in it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CustomViewLayoutsTest {
    private static final String P = "com.eldalix.android.babymonitor3g.";
    // Views still on the exclusion list are not built yet and are skipped. PSSubInfoBarView starts
    // empty by design (an empty merge layout; it adds its muted and recording views when shown).
    private static final String[] VIEWS = {
        "view.actionmenu.FabWithSubtitle", "view.actionmenu.BasicMenuItem", "view.actionmenu.SwitchMenuItem",
        "view.BatteryProgressView", "view.ButtonProgressView", "view.EnterPairingCodeView", "view.PSTrialCounterView",
        "view.SeeMeVideoView", "ui.baby_station.BSBottomBarView", "ui.views.JumpingDotsView",
        "ui.parent_station.views.PSBlinkingDotView", "ui.parent_station.views.PSButtonBarView",
        "ui.parent_station.views.PSSeeMePreview", "ui.parent_station.views.infobars.PSInfoBarView",
        "ui.parent_station.views.infobars.PSMutedView",
        "ui.parent_station.views.infobars.PSVideoRecordView",
    };

    @Test
    public void eachCustomViewInflatesItsLayout() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        int built = 0;
        for (String name : VIEWS) {
            Class<?> c;
            try {
                c = Class.forName(P + name);
            } catch (ClassNotFoundException notBuiltYet) {
                continue;
            }
            ViewGroup view = (ViewGroup) c.getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
            assertNotEquals(name, 0, view.getChildCount());
            built++;
        }
        assertTrue(built > 0);
    }
}

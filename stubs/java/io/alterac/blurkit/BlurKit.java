// Stands in for BlurKit (io.alterac.blurkit, not served): the shared instance and RenderScript that MyApp sets up
// under the field names it uses (a, b); nothing in the app blurs through it.
package io.alterac.blurkit;

import android.renderscript.RenderScript;

public class BlurKit {
    public static BlurKit a;
    public static RenderScript b;
}

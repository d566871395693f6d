package host;

import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Links inside a text: the text view gets a touch (down, then up) where the link's words are drawn, as from a finger,
 * and its movement method finds the link under the touch. A click on the whole view reaches none. Like the console's
 * other taps, it reaches a view below the small screen's edge too.
 */
final class Links {
    private Links() {
    }

    /** Touches the link with this text shown in the view (a window) or in a view inside it; false if none shows one. */
    static boolean touch(View shown, String what) {
        if (!shown.isShown()) return false;
        if (shown instanceof ViewGroup) {
            for (int i = ((ViewGroup) shown).getChildCount() - 1; i >= 0; i--) {
                if (touch(((ViewGroup) shown).getChildAt(i), what)) return true;
            }
        }
        if (!(shown instanceof TextView) || !(((TextView) shown).getText() instanceof Spanned)) return false;
        TextView view = (TextView) shown;
        Spanned text = (Spanned) view.getText();
        Layout layout = view.getLayout();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            int start = text.getSpanStart(link), end = text.getSpanEnd(link);
            if (layout == null || !what.equalsIgnoreCase(text.subSequence(start, end).toString().trim())) continue;
            int middle = (start + end) / 2, line = layout.getLineForOffset(middle);
            int x = view.getTotalPaddingLeft() - view.getScrollX() + (int) layout.getPrimaryHorizontal(middle);
            int y = view.getTotalPaddingTop() - view.getScrollY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2;
            long now = SystemClock.uptimeMillis();
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
                view.dispatchTouchEvent(event);
                event.recycle();
            }
            return true;
        }
        return false;
    }
}

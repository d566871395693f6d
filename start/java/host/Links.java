package host;

import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Links inside a text: a finger touches the link's words where they are drawn (down, then up, scrolled into sight
 * first), and the text view's movement method finds the link under the touch. A click on the whole view reaches none.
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
            view.requestRectangleOnScreen(new Rect(x, y, x + 1, y + 1), true); // scrolled into sight first, as a user does
            int[] at = new int[2];
            view.getLocationInWindow(at);
            long now = SystemClock.uptimeMillis();
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
                view.getRootView().dispatchTouchEvent(event);
                event.recycle();
            }
            return true;
        }
        return false;
    }
}

/*
 * Delivers a load failure, with the code and exception fixed at construction, to an activity log
 * list listener through onLoadFailed.
 */
package app.notify.activitylog;

import com.eldalix.ttm.backend.app.tasks.activitylog.history.ActivityLogListFunctionality;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class ActivityLogFailureNotifier implements SafeListener.SafeListenerCallback {
    private final int code;
    private final Exception error;

    public ActivityLogFailureNotifier(int n, Exception exception) {
        this.code = n;
        this.error = exception;
    }

    @Override
    public final void invoke(Object object) {
        // The object given to invoke must be an ActivityLogListListener; any other type makes the
        // cast throw ClassCastException.
        int n = this.code;
        Exception exception = this.error;
        ((ActivityLogListFunctionality.ActivityLogListListener)object).onLoadFailed(n, exception);
    }
}

/*
 * Delivers a stored exception to an activity log list listener as a load failure, always passing 0
 * as the code because the constructor takes no code of its own.
 */
package app.notify.activitylog;

import com.eldalix.ttm.backend.app.tasks.activitylog.history.ActivityLogListFunctionality;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class ActivityLogErrorNotifier implements SafeListener.SafeListenerCallback {
    private final Exception error;

    public ActivityLogErrorNotifier(Exception exception) {
        this.error = exception;
    }

    @Override
    public final void invoke(Object object) {
        Exception exception = this.error;
        ((ActivityLogListFunctionality.ActivityLogListListener)object).onLoadFailed(0, exception);
    }
}

/*
 * Hands a code and a list of items, both fixed at construction, to an activity log list listener
 * as more loaded entries through onMoreLoaded.
 */
package app.notify.activitylog;

import com.eldalix.ttm.backend.app.tasks.activitylog.history.ActivityLogListFunctionality;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

import java.util.ArrayList;

public final class ActivityLogListNotifier implements SafeListener.SafeListenerCallback {
    private final int code;
    private final ArrayList items;

    public ActivityLogListNotifier(int n, ArrayList arrayList) {
        this.code = n;
        this.items = arrayList;
    }

    @Override
    public final void invoke(Object object) {
        int n = this.code;
        // The stored list reference is passed as it is, with no copy made here.
        ArrayList arrayList = this.items;
        ((ActivityLogListFunctionality.ActivityLogListListener)object).onMoreLoaded(n, arrayList);
    }
}

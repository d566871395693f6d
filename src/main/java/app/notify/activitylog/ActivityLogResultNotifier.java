/*
 * Passes a list fixed at construction to an activity log list listener through onReloaded; unlike
 * the more-loaded notifier it carries no code, only the items.
 */
package app.notify.activitylog;

import com.eldalix.ttm.backend.app.tasks.activitylog.history.ActivityLogListFunctionality;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

import java.util.ArrayList;

public final class ActivityLogResultNotifier implements SafeListener.SafeListenerCallback {
    private final ArrayList items;

    public ActivityLogResultNotifier(ArrayList arrayList) {
        this.items = arrayList;
    }

    @Override
    public final void invoke(Object object) {
        ArrayList arrayList = this.items;
        ((ActivityLogListFunctionality.ActivityLogListListener)object).onReloaded(arrayList);
    }
}

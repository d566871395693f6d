package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the phone's system shows over the app: a toast for as long as it lasts (2 s, or 3.5 s when long), and the
 * notification shade, where a tap on a notification or on one of its actions sends its PendingIntent.
 */
final class SystemUi {
    private final Application app;
    /** The toasts still on screen, with the time they go at (real time, as "wait" counts it; the looper's clock runs ahead). */
    private final Map<Toast, Long> toasts = new LinkedHashMap<>();
    private int toastsSeen;

    SystemUi(Application app) {
        this.app = app;
    }

    /** Notes the toasts the app has shown since the last look, and lets those whose time is up go. */
    void look() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toastsSeen < shown.size(); toastsSeen++) {
            Toast toast = shown.get(toastsSeen);
            toasts.put(toast, System.currentTimeMillis() + (toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000));
        }
        toasts.entrySet().removeIf(toast -> toast.getValue() < System.currentTimeMillis() || shadowOf(toast.getKey()).isCancelled());
    }

    /** Prints the toasts on screen and the notifications in the shade (title, text and action titles). */
    void show() {
        look();
        for (Toast toast : toasts.keySet()) System.out.println("-- toast \"" + ReflectionHelpers.getField(shadowOf(toast), "text") + "\"");
        StatusBarNotification[] posted = app.getSystemService(NotificationManager.class).getActiveNotifications();
        if (posted.length > 0) System.out.println("-- notifications");
        for (StatusBarNotification one : posted) {
            Notification notification = one.getNotification();
            StringBuilder line = new StringBuilder("  notification");
            for (String key : new String[] {Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
                CharSequence text = notification.extras.getCharSequence(key);
                if (text != null) line.append(" \"").append(text).append('"');
            }
            if (notification.actions != null) {
                for (Notification.Action action : notification.actions) line.append(" [action \"").append(action.title).append("\"]");
            }
            System.out.println(line);
        }
    }

    /** A tap in the shade: on a notification's title or text it sends its content intent, on an action's title the action's; false if none shows the text. */
    boolean tap(String what) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (StatusBarNotification one : manager.getActiveNotifications()) {
            Notification notification = one.getNotification();
            if (what.equalsIgnoreCase(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || what.equalsIgnoreCase(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                if (notification.contentIntent != null) send(notification.contentIntent);
                if ((notification.flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_FOREGROUND_SERVICE)) == Notification.FLAG_AUTO_CANCEL) {
                    manager.cancel(one.getTag(), one.getId());
                }
                return true;
            }
            for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                if (what.equalsIgnoreCase(String.valueOf(action.title))) {
                    send(action.actionIntent);
                    return true;
                }
            }
        }
        return false;
    }

    private static void send(PendingIntent intent) {
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            System.out.println("(the notification's intent was cancelled)");
        }
    }
}

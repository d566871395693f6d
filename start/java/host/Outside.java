package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.TreeSet;

/**
 * Activity results, and what lies outside the app (a chooser, a mail app, a gallery): an intent that leaves the app is
 * printed in full, and if its activity asked for a result, the console's "pick" answers it as the image chooser does.
 * A result an activity of the app finishes with goes back to the activity that started it for one, as Android does.
 */
final class Outside {
    private Activity asking;
    private Intent request;
    private int picked;

    /** An intent that no activity of the app handles leaves it: printed; one that asks for content waits for "pick" if it wants a result. */
    void leave(Intent intent, Activity from) {
        System.out.println("(outside the app: " + describe(intent, "  ") + ")");
        Intent asked = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        if (from != null && asked != null && Intent.ACTION_GET_CONTENT.equals(asked.getAction()) && requestCode(intent) >= 0) {
            asking = from;
            request = intent;
        }
    }

    /** The image file goes back to the waiting request as the chooser returns it: a content URI that reads the file. */
    void pick(String path) {
        if (request == null) {
            System.out.println("(no outside request waits for a result)");
            return;
        }
        byte[] image;
        try {
            image = Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + ++picked);
        shadowOf(asking.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image));
        Activity to = asking;
        Intent answered = request;
        asking = null;
        request = null;
        shadowOf(to).receiveResult(answered, Activity.RESULT_OK, new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /** A finished activity of the app: its result goes back to the activity under it if that one started it for a result. */
    static void returned(Activity finished, Activity below) {
        if (requestCode(finished.getIntent()) >= 0) {
            shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
    }

    /** The request code the intent was started with (-1 without one, or when the host started it). */
    private static int requestCode(Intent intent) {
        Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        try {
            Object started = ReflectionHelpers.callInstanceMethod(instrumentation, "getTargetAndRequestCodeForIntent", ClassParameter.from(Intent.class, intent));
            return ReflectionHelpers.getField(started, "requestCode");
        } catch (NullPointerException e) {
            return -1;
        }
    }

    /** Action, data, type, categories, component and every extra; an intent inside (a chooser's) is described the same way. */
    static String describe(Intent intent, String indent) {
        StringBuilder s = new StringBuilder("act=" + intent.getAction());
        if (intent.getData() != null) s.append(" data=").append(intent.getData());
        if (intent.getType() != null) s.append(" type=").append(intent.getType());
        if (intent.getCategories() != null) s.append(" cat=").append(intent.getCategories());
        if (intent.getComponent() != null) s.append(" cmp=").append(intent.getComponent().flattenToShortString());
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            s.append('\n').append(indent).append(key).append(" = ").append(value instanceof Intent ? describe((Intent) value, indent + "  ")
                    : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return s.toString();
    }
}

package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The start: Robolectric is this app's host here. It creates the Application from the manifest, starts the launcher
 * activity, and then reads commands on standard input (type "help"). It only does the host's part: it starts the
 * activities and services the app asks for, routes taps, text and back presses, lets the main looper run, and shows
 * the screen as text and as a PNG. Everything on the screen is the app's own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Console {

    private static final String HELP = "commands: show | tap <id or text> (also a link's or a notification's text) | type <id> <text> | back | wait <seconds>\n  | mic <silence|noise|tone|file PATH> (PATH: raw 16-bit little-endian mono PCM, looped)\n  | network <off|on> (airplane mode: the network goes away / comes back)\n  | pick <path> (an image file answers the app's outside request, as the image chooser does)\n  | home (the home button) | open (the launcher icon) | quit";

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;
    private SystemUi systemUi;
    private final Outside outside = new Outside();
    private int screenshots;
    /** What the microphone hears (the "mic" command): null is silence, else 16-bit samples played in a loop. */
    private volatile short[] micSamples;
    private volatile String micMode = "silence";
    /** After "home": the app's activities are stopped, its process and services run on. */
    private boolean atHome;

    public static void main(String[] args) {
        PhoneRuntime.install();
        org.junit.runner.Result result = new JUnitCore().run(Console.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        boot();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println(HELP);
        for (String line; (line = prompt(in)) != null && execute(line); ) {
        }
    }

    /** The phone starts: MyApp from the manifest, then the launcher activity (the tests start the app this way too). */
    public void boot() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PhoneRuntime.provision(app);
        systemUi = new SystemUi(app);
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> mics = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> mics.computeIfAbsent(record, this::micSource));
        launch(launcherIntent());
        settle(Duration.ofMillis(500));
    }

    private Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        return main.setClassName(app, launchers.get(0).activityInfo.name);
    }

    /** Runs one console command; false on "quit". */
    public boolean execute(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 3);
        try {
            switch (words[0]) {
                case "": return true;
                case "quit": return false;
                case "show": show(); return true;
                case "tap": tap(line.trim().substring(4).trim()); break;
                case "type": type(words[1], words.length > 2 ? words[2] : ""); break;
                case "back": back(); break;
                case "pick": outside.pick(line.trim().substring(4).trim()); break;
                case "home": home(); break;
                case "open": open(); break;
                case "mic": mic(words.length > 1 ? words[1] : "", words.length > 2 ? words[2] : ""); return true;
                case "network": if (line.matches("\\s*network\\s+(on|off)\\s*")) PhoneRuntime.network(app, words[1].equals("on")); else System.out.println(HELP); return true;
                case "wait": settle(Duration.ofMillis((long) (Double.parseDouble(words[1]) * 1000))); return true;
                default: System.out.println(HELP); return true;
            }
            settle(Duration.ofMillis(300));
        } catch (IllegalArgumentException e) {
            System.out.println("error: " + e); // the console's own: no such view or field
        } catch (RuntimeException e) {
            // the app's code threw on the main thread: the app crashes, as on a phone
            Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
        return true;
    }

    /** The activity on top. */
    public Activity current() {
        return activities.peek().get();
    }

    /** Sets what Robolectric's AudioRecord reads: silence, white noise, a 440 Hz tone or a PCM file. */
    private void mic(String mode, String path) throws java.io.IOException {
        switch (mode) {
            case "silence": case "noise": case "tone": micSamples = null; break;
            case "file":
                byte[] b = Files.readAllBytes(Paths.get(path));
                short[] pcm = new short[Math.max(1, b.length / 2)];
                for (int i = 0; i + 1 < b.length; i += 2) pcm[i / 2] = (short) ((b[i] & 0xff) | (b[i + 1] << 8));
                micSamples = pcm;
                break;
            default: System.out.println(HELP); return;
        }
        micMode = mode;
        System.out.println("mic: " + mode);
    }

    /** One source per AudioRecord (the provider is asked on every read); reads take as long as the samples last, as a real microphone's do. */
    private ShadowAudioRecord.AudioRecordSource micSource(AudioRecord record) {
        int rate = record.getSampleRate() > 0 ? record.getSampleRate() : 16000;
        Random random = new Random();
        long[] position = {0};
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, position[0]++) data[offset + i] = sample(position[0]);
                pace(size);
                return size;
            }

            @Override public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                size &= ~1;
                for (int i = 0; i < size; i += 2, position[0]++) {
                    short v = sample(position[0]);
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                pace(size / 2);
                return size;
            }

            private short sample(long n) {
                short[] file = micSamples;
                switch (micMode) {
                    case "noise": return (short) (random.nextGaussian() * 8000);
                    case "tone": return (short) (Math.sin(2 * Math.PI * 440 * n / rate) * 12000);
                    case "file": return file == null ? 0 : file[(int) (n % file.length)];
                    default: return 0;
                }
            }

            private void pace(int samples) {
                try {
                    Thread.sleep(samples * 1000L / rate);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
    }

    private static String prompt(BufferedReader in) throws java.io.IOException {
        System.out.print("> ");
        System.out.flush();
        return in.readLine();
    }

    /** Lets the app run: the main looper and its clock advance while real time passes for network threads. */
    public void settle(Duration duration) throws InterruptedException {
        long end = System.currentTimeMillis() + duration.toMillis();
        do {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            hostRequests();
            systemUi.look();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        hostRequests();
    }

    /** Starts the activities and services the app asked for and finishes what it finished. */
    private void hostRequests() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            launch(intent);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName name = component(intent, true);
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(serviceClass(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(component(intent, true));
            if (service != null) service.destroy();
        }
        for (ServiceController<? extends Service> service : new ArrayList<>(services.values())) {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                services.values().remove(service);
                service.destroy();
            }
        }
        // one the app finished under another (navigateUp's new task finishes the old one) is destroyed there: back never reaches it
        for (ActivityController<? extends Activity> under : new ArrayList<>(activities)) {
            if (under != activities.peek() && under.get().isFinishing()) { activities.remove(under); under.destroy(); }
        }
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            Activity finished = activities.pop().pause().stop().destroy().get();
            if (activities.isEmpty()) {
                System.out.println("(the app closed its last activity)");
                return;
            }
            if (!atHome) {
                Outside.returned(finished, activities.peek().restart().get());
                activities.peek().resume().visible();
            }
        }
    }

    /** The home button: the activity on top pauses and stops (those under it are stopped already); the process and its services go on. */
    private void home() {
        if (atHome || activities.isEmpty()) return;
        activities.peek().pause().stop();
        atHome = true;
        System.out.println("(home screen: the app is in the background)");
    }

    /** The launcher icon: the app's task comes back to the front as it was, or the launcher activity starts when the app has none. */
    private void open() {
        if (activities.isEmpty()) {
            launch(launcherIntent());
        } else if (atHome) {
            atHome = false;
            activities.peek().restart().resume().visible();
        }
    }

    private ComponentName component(Intent intent, boolean service) {
        if (intent.getComponent() != null) return intent.getComponent();
        ResolveInfo info = service ? app.getPackageManager().resolveService(intent, 0) : app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) throw new IllegalStateException("nothing handles " + intent);
        return service ? new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name)
                : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Service> serviceClass(ComponentName name) {
        try {
            return (Class<? extends Service>) Class.forName(name.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        if (PermissionDialog.ACTION.equals(intent.getAction())) { PermissionDialog.ask(activities.peek(), intent); return; }
        ComponentName name;
        try {
            name = component(intent, false);
        } catch (IllegalStateException e) {
            outside.leave(intent, activities.isEmpty() ? null : current());
            return;
        }
        if (!name.getPackageName().equals(app.getPackageName())) {
            outside.leave(intent, activities.isEmpty() ? null : current());
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(name.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (ActivityController<? extends Activity> existing : activities) {
                if (existing.get().getClass() == cls) {
                    boolean below = activities.peek() != existing;
                    while (activities.peek() != existing) activities.pop().pause().stop().destroy();
                    existing.newIntent(intent);
                    if (below) existing.restart().resume().visible(); // it was stopped under those: it comes back to the front
                    return;
                }
            }
        }
        if (!activities.isEmpty() && !atHome) activities.peek().pause().stop();
        atHome = false;
        activities.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** The visible windows, bottom first: the activity and any dialog or popup over it. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : all) {
            if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) roots.add(root);
        }
        return roots;
    }

    private void show() throws Exception {
        if (activities.isEmpty() || atHome) {
            System.out.println(atHome ? "(home screen: the app is in the background)" : "(no activity)");
            systemUi.show();
            return;
        }
        System.out.println("== " + activities.peek().get().getClass().getSimpleName());
        List<View> roots = windows();
        int seen = roots.size() - 1;
        while (seen > 0 && !opaqueOver(roots.get(seen), activities.peek().get().getWindow().getDecorView())) seen--;
        for (View root : roots.subList(seen, roots.size())) {
            System.out.println("-- window " + root.getClass().getSimpleName());
            dump(root, "  ");
        }
        systemUi.show();
        System.out.println("screenshot: " + screenshot());
    }

    private void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder();
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (id != null) line.append(" #").append(id);
        if (text != null && text.length() > 0) line.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
        if (view instanceof EditText && ((EditText) view).getHint() != null) line.append(" hint=\"").append(((EditText) view).getHint()).append('"');
        if (view.getContentDescription() != null) line.append(" desc=\"").append(view.getContentDescription()).append('"');
        if (line.length() > 0 || view.isClickable()) {
            if (!view.isEnabled()) line.append(" [disabled]");
            if (view instanceof Checkable) line.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
            if (view.isSelected()) line.append(" [selected]");
            if (view.isClickable()) line.append(" [tappable]");
            System.out.println(indent + view.getClass().getSimpleName() + line);
        }
        if (view instanceof WebView) WebPage.text((WebView) view).lines().filter(page -> !page.isBlank()).forEach(page -> System.out.println(indent + "  \"" + page.trim() + '"'));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = firstSeen(group); i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ");
        }
    }

    /** A window the user sees nothing through (those under it are left out of the text dump). */
    private static boolean opaqueOver(View root, View base) {
        return root.getBackground() != null && root.getBackground().getOpacity() == PixelFormat.OPAQUE
                && root.getWidth() >= base.getWidth() && root.getHeight() >= base.getHeight();
    }

    /** The first child a user sees: a later child with an opaque background over the whole group hides those before it. */
    private static int firstSeen(ViewGroup group) {
        for (int i = group.getChildCount() - 1; i > 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child.getBackground() != null && child.getBackground().getOpacity() == PixelFormat.OPAQUE
                    && child.getLeft() <= 0 && child.getTop() <= 0 && child.getRight() >= group.getWidth() && child.getBottom() >= group.getHeight()) return i;
        }
        return 0;
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() >>> 24 == 0) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Draws every window into one PNG: the activity, then each window over it where the window manager put it. */
    private String screenshot() throws Exception {
        View base = activities.peek().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : windows()) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            if (root != base && root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(0x80000000);
            }
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        File dir = new File(System.getProperty("console.screens", "target/screens/" + ProcessHandle.current().pid()));
        dir.mkdirs();
        File file = new File(dir, "screen-" + (++screenshots) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** The view a user sees with this id or text: in the top window, or below it where that window lets touches through. */
    public View find(String what) {
        if (atHome) throw new IllegalArgumentException("the app is in the background (open brings it back)");
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), what);
            if (found != null) return found;
            if (!flag(roots.get(i), WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)) break;
        }
        throw new IllegalArgumentException("no visible view with id or text \"" + what + "\"");
    }

    private View find(View view, String what) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= firstSeen(group); i--) {
                View found = find(group.getChildAt(i), what);
                if (found != null) return found;
            }
        }
        boolean text = view instanceof TextView && what.equalsIgnoreCase(((TextView) view).getText().toString().trim());
        boolean desc = view.getContentDescription() != null && what.equalsIgnoreCase(view.getContentDescription().toString());
        return what.equals(idName(view)) || text || desc ? view : null;
    }

    private void tap(String what) {
        List<View> roots = windows();
        if (!atHome && Links.touch(roots.get(roots.size() - 1), what)) return;
        View view;
        try {
            view = find(what);
        } catch (IllegalArgumentException e) {
            if (systemUi.tap(what)) return;
            throw e;
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) { // a list row: the list takes the touch and clicks its item
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                list.performItemClick(view, list.getPositionForView(view), list.getItemIdAtPosition(list.getPositionForView(view)));
                return;
            }
            view = (View) view.getParent();
        }
        if (!view.performClick()) System.out.println("(nothing handled the tap)");
    }

    private void type(String id, String text) {
        View view = find(id);
        if (!(view instanceof EditText)) throw new IllegalArgumentException(id + " is no text field");
        view.requestFocus();
        ((EditText) view).setText(text);
    }

    /** The back key goes to the top window that takes keys, as a key press (its window's own key handling runs). */
    private void back() {
        if (atHome) return;
        List<View> roots = windows();
        int i = roots.size() - 1;
        while (i > 0 && flag(roots.get(i), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) i--;
        long now = SystemClock.uptimeMillis();
        roots.get(i).dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        roots.get(i).dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    /** A window touches only what it covers and passes the rest on (popups), or takes no keys, by these flags. */
    private static boolean flag(View root, int flags) {
        return root.getLayoutParams() instanceof WindowManager.LayoutParams
                && (((WindowManager.LayoutParams) root.getLayoutParams()).flags & flags) != 0;
    }
}

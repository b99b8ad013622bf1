package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.aigestudio.wheelpicker.WheelPicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the phone's screen and touch: hosts the app under Robolectric, starts its launcher activity, follows
 * the activities it starts and finishes, and plays a user's steps:
 * type ID TEXT | tap ID-OR-TEXT | hold ID-OR-TEXT | item N | button TEXT | pull | more | link URL | back | wait MS
 * | shot FILE.png | photo FILE | frame FILE | wheel ID ROW | date YYYY-MM-DD | start CLASS [KEY=VALUE ...]
 * | fill NAME TEXT | send
 * (an id name ending in #N is the Nth view shown with that id)
 * After each step it prints the current activity, its title and the visible texts with their id names, and the
 * address, text and links of a web page shown. It plays the web engine of a WebView: each page loaded enters its
 * history and reports itself finished. The phone's owner has allowed the permissions the app asks for, and its crop
 * screen takes the crop the app asks for as it opens.
 */
public class Device {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Activity> callers = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final PrintStream out;
    /** Toasts shown so far (the app shows one Toast again and again), as far as the last print. */
    private int lastToasts;
    /** The last page each WebView loaded, as far as browse has seen. */
    private final Map<WebView, String> loaded = new WeakHashMap<>();
    /** The photo picker or camera the app waits for an answer from (photo FILE), and who asked. */
    private Intent photoIntent;
    private Activity photoCaller;
    /** What fill typed into the fields of the web page's form, by their names, until send sends it. */
    private final Map<String, String> filled = new LinkedHashMap<>();

    public Device(PrintStream out) {
        this.out = out;
        // A phone's VM: libraries such as Retrofit read it to hand their callbacks to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the launcher activity and gives a splash screen three seconds to move on. */
    public Activity launch() {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        settle(3000);
        print();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Plays one step of a script; blank lines and lines starting with # are skipped. */
    public void play(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        out.println("> " + line);
        String[] w = line.split("\\s+", 3);
        String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
        long wait = 0;
        switch (w[0]) {
            case "type":
                EditText edit = (EditText) find(w[1]);
                edit.requestFocus();
                edit.setText(w.length > 2 ? w[2] : "");
                break;
            case "tap":
                click(find(arg));
                break;
            case "button":
                if (roots().size() < 2) throw new IllegalArgumentException("no dialog is shown");
                click(find(arg));
                break;
            case "item":
                pick(Integer.parseInt(arg));
                break;
            case "hold":
                hold(find(arg));
                break;
            case "pull":
                pull(list());
                break;
            case "more":
                more(list());
                break;
            case "link":
                link(arg);
                break;
            case "fill":
                if (!form().contains("name=\"" + w[1] + "\"")) throw new IllegalArgumentException("no form field " + w[1]);
                filled.put(w[1], w.length > 2 ? w[2] : "");
                break;
            case "send":
                send();
                break;
            case "back":
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                wait = Long.parseLong(arg);
                break;
            case "photo":
                photo(arg);
                break;
            case "frame":
                frame(arg);
                break;
            case "wheel":
                wheel((WheelPicker) find(w[1]), w[2]);
                break;
            case "date":
                date(LocalDate.parse(arg));
                break;
            case "start":
                start(arg.split("\\s+"));
                break;
            case "shot":
                settle(0);
                shot(arg);
                out.println("[screenshot " + arg + "]");
                return;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        settle(wait);
        print();
    }

    /**
     * Runs the main looper in step with real time until the screen has stayed the same for a second, or its activity,
     * windows and toast for three (while only a text such as a countdown ticks).
     */
    public void settle(long atLeastMs) {
        long start = System.currentTimeMillis();
        long still = start, shapeStill = start;
        String last = signature(), lastShape = shape();
        while (System.currentTimeMillis() - start < 30000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            browse();
            String now = signature(), nowShape = shape();
            long time = System.currentTimeMillis();
            if (!nowShape.equals(lastShape)) {
                lastShape = nowShape;
                shapeStill = time;
            }
            if (!now.equals(last)) {
                last = now;
                still = time;
            }
            if ((time - still > 1000 || time - shapeStill > 3000) && time - start >= atLeastMs) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private String shape() {
        return current() + " " + roots().size() + " " + ShadowToast.shownToastCount();
    }

    private String signature() {
        StringBuilder s = new StringBuilder(String.valueOf(current()));
        for (View root : roots()) texts(root, s);
        return s.toString() + ShadowToast.shownToastCount();
    }

    /** Starts what the app asked for and closes what it finished. */
    private void follow() {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            open(next.intent, current(), next.requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) close(i);
        }
    }

    private void open(Intent intent, Activity from, int requestCode) {
        ComponentName cn = intent.resolveActivity(app.getPackageManager());
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            if (from != null && requestCode >= 0 && "com.android.camera.action.CROP".equals(intent.getAction())) {
                crop(intent, from);
                return;
            }
            if (from != null && requestCode >= 0 && (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())
                    || String.valueOf(intent.getType()).startsWith("image/"))) {
                photoIntent = intent;
                photoCaller = from;
                out.println("[the " + (intent.getType() == null ? "camera" : "photo picker") + " waits: photo FILE]");
                return;
            }
            out.println("[no app on this device handles " + intent + "]");
            if (from != null && requestCode >= 0) shadowOf(from).receiveResult(intent, Activity.RESULT_CANCELED, null);
            return;
        }
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(cn, 0);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<?> c : stack) c.get().finish();
                follow();
            } else if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (int i = 0; i < stack.size(); i++) {
                    if (stack.get(i).get().getClass().getName().equals(cn.getClassName())) {
                        // As on a phone, the new intent comes before the activity resumes.
                        for (int j = stack.size() - 1; j > i; j--) stack.get(j).get().finish();
                        stack.get(i).newIntent(intent);
                        follow();
                        return;
                    }
                }
            }
            if (current() != null) stack.get(stack.size() - 1).pause();
            ActivityController<? extends Activity> c =
                    Robolectric.buildActivity(Class.forName(cn.getClassName()).asSubclass(Activity.class), intent.setComponent(cn));
            stack.add(c);
            callers.add(from);
            requestCodes.add(requestCode);
            c.setup();
            surfaces(c.get().getWindow().getDecorView());
            if (stack.size() > 1) stack.get(stack.size() - 2).stop();
        } catch (Exception e) {
            throw new RuntimeException("can't start " + cn.getClassName(), e);
        }
    }

    /** Starts an activity by its class name with string extras KEY=VALUE, as `am start` does. */
    private void start(String[] classAndExtras) {
        Intent intent = new Intent().setClassName(app, classAndExtras[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (int i = 1; i < classAndExtras.length; i++) {
            String[] keyValue = classAndExtras[i].split("=", 2);
            intent.putExtra(keyValue[0], keyValue[1]);
        }
        open(intent, null, -1);
    }

    /** The screen gives each surface view of a new activity its surface. */
    private static void surfaces(View v) {
        if (v instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    private void close(int i) {
        ActivityController<? extends Activity> c = stack.remove(i);
        Activity from = callers.remove(i);
        int requestCode = requestCodes.remove(i);
        boolean top = i == stack.size();
        if (top) c.pause();
        c.stop().destroy();
        if (from != null && requestCode >= 0 && stack.contains(controllerOf(from))) {
            shadowOf(from).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        }
        if (top && !stack.isEmpty()) {
            stack.get(stack.size() - 1).restart().resume();
        } else if (stack.isEmpty()) {
            out.println("[the app has closed]");
        }
    }

    private ActivityController<?> controllerOf(Activity a) {
        for (ActivityController<?> c : stack) if (c.get() == a) return c;
        return null;
    }

    /**
     * Answers the photo picker or camera the app waits for with an image file: the camera writes it where the app
     * asked, or answers it as its small picture ("data"); the picker answers its address.
     */
    private void photo(String file) {
        if (photoIntent == null) throw new IllegalStateException("no photo picker or camera is open");
        Intent asked = photoIntent, result = new Intent();
        photoIntent = null;
        Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (asked.getType() != null) {
            result.setData(Uri.fromFile(new File(file).getAbsoluteFile()));
        } else if (output != null) {
            write(picture(file), output);
            result = null;
        } else {
            result.putExtra("data", picture(file));
        }
        if (controllerOf(photoCaller) != null) shadowOf(photoCaller).receiveResult(asked, Activity.RESULT_OK, result);
    }

    /**
     * The phone's crop screen, taken as it opens: the middle of the picture in the aspect asked for, at the size
     * asked for, answered as its bitmap ("data") or written where the app asked.
     */
    private void crop(Intent asked, Activity from) {
        Bitmap picture;
        try (InputStream in = app.getContentResolver().openInputStream(asked.getData())) {
            picture = BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        int w = picture.getWidth(), h = picture.getHeight();
        int ax = asked.getIntExtra("aspectX", 0), ay = asked.getIntExtra("aspectY", 0);
        if (ax > 0 && ay > 0 && w * ay > h * ax) w = h * ax / ay;
        else if (ax > 0 && ay > 0) h = w * ay / ax;
        Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - w) / 2, (picture.getHeight() - h) / 2, w, h);
        int ox = asked.getIntExtra("outputX", 0), oy = asked.getIntExtra("outputY", 0);
        if (ox > 0 && oy > 0) cropped = Bitmap.createScaledBitmap(cropped, ox, oy, true);
        Bundle extras = new Bundle();
        Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (asked.getBooleanExtra("return-data", false) || output == null) extras.putParcelable("data", cropped);
        else write(cropped, output);
        out.println("[the picture is cropped to " + cropped.getWidth() + "x" + cropped.getHeight() + "]");
        shadowOf(from).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtras(extras));
    }

    private static Bitmap picture(String file) {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void write(Bitmap picture, Uri to) {
        try (OutputStream file = new FileOutputStream(to.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, file);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Shows the camera that the current screen has open a picture, fitted into one of its preview frames (NV21: the
     * grey picture, then neutral colour).
     */
    private void frame(String file) {
        Camera camera = null;
        for (Class<?> c = current().getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == Camera.class) {
                    f.setAccessible(true);
                    try {
                        if (f.get(current()) != null) camera = (Camera) f.get(current());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        if (camera == null || !shadowOf(camera).isPreviewing()) throw new IllegalStateException("no camera is previewing");
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap picture = picture(file);
        float scale = Math.min((float) size.width / picture.getWidth(), (float) size.height / picture.getHeight());
        Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.WHITE);
        canvas.translate((size.width - picture.getWidth() * scale) / 2, (size.height - picture.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        canvas.drawBitmap(picture, 0, 0, null);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int p = frame.getPixel(x, y);
                nv21[y * size.width + x] = (byte) ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000);
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** The windows of the current activity (its own, then its dialogs and popups), bottom to top. */
    @SuppressWarnings("unchecked")
    public List<View> roots() {
        List<View> result = new ArrayList<>();
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            for (View v : new ArrayList<>((List<View>) views.get(global))) {
                Activity a = current();
                if (a != null && (v == a.getWindow().getDecorView() || owner(v.getContext()) == a) && v.isShown()) {
                    result.add(v);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    private static Activity owner(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /**
     * A shown view of the window on top (a dialog is modal), by id name, else by its text. An id name ending in #N
     * (from 1) is the Nth view shown with that id, as in list rows.
     */
    public View find(String idOrText) {
        View top = top();
        String[] idN = idOrText.split("#(?=\\d+$)");
        int id = app.getResources().getIdentifier(idN[0], "id", app.getPackageName());
        View v = id == 0 ? null
                : idN.length == 1 ? top.findViewById(id) : nth(top, id, new int[] {Integer.parseInt(idN[1])});
        if (v == null || !v.isShown()) v = withText(top, idOrText);
        if (v == null) throw new IllegalArgumentException("nothing shown on top is called " + idOrText);
        return v;
    }

    private static View nth(View v, int id, int[] n) {
        if (!v.isShown()) return null;
        if (v.getId() == id && --n[0] == 0) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = nth(((ViewGroup) v).getChildAt(i), id, n);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View top() {
        List<View> roots = roots();
        if (roots.isEmpty()) throw new IllegalStateException("nothing is shown");
        return roots.get(roots.size() - 1);
    }

    private static View withText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps a view as a finger on its middle does: the nearest view there that takes clicks (the view, one beneath it
     * such as a button under its label, or a parent), or the list row it sits in.
     */
    public void click(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            View target = p.hasOnClickListeners() || p.isClickable() ? p : beneath(p, v);
            if (target != null) {
                target.performClick();
                return;
            }
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int position = list.getPositionForView(p);
                list.performItemClick(p, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /** A sibling drawn beneath p that takes clicks at the middle of v, or null. */
    private static View beneath(View p, View v) {
        if (!(p.getParent() instanceof ViewGroup)) return null;
        ViewGroup parent = (ViewGroup) p.getParent();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
        for (int i = parent.indexOfChild(p) - 1; i >= 0; i--) {
            View under = parent.getChildAt(i);
            under.getLocationInWindow(at);
            if (under.isShown() && (under.hasOnClickListeners() || under.isClickable()) && x >= at[0]
                    && x < at[0] + under.getWidth() && y >= at[1] && y < at[1] + under.getHeight()) return under;
        }
        return null;
    }

    /**
     * Turns a wheel to a row (from 1, or the row showing that text) as a finger does: drags it that many rows (a
     * wheel row is 18sp text times 2.2), holds still so it doesn't fling, and lets go; the wheel snaps to the row.
     */
    private void wheel(WheelPicker wheel, String row) {
        int to = row.matches("\\d+") ? Integer.parseInt(row) - 1 : wheel.getData().indexOf(row);
        if (to < 0 || to >= wheel.getData().size()) throw new IllegalArgumentException("the wheel has no row " + row);
        float rows = to - wheel.getCurrentItemPosition();
        float y = wheel.getHeight() / 2f, dy = rows * 18 * app.getResources().getDisplayMetrics().scaledDensity * 2.2f;
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 0, 0}, {MotionEvent.ACTION_MOVE, 100, 1},
                {MotionEvent.ACTION_MOVE, 600, 1}, {MotionEvent.ACTION_UP, 700, 1}};
        for (int[] m : moves) {
            MotionEvent e = MotionEvent.obtain(t, t + m[1], m[0], wheel.getWidth() / 2f, y - m[2] * dy, 0);
            wheel.dispatchTouchEvent(e);
            e.recycle();
        }
        // The screen redraws while the wheel rolls on to its row: drawing its parent moves it (computeScroll).
        View parent = (View) wheel.getParent();
        Canvas canvas = new Canvas(Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            parent.draw(canvas);
        }
    }

    /** Picks a date in the date picker shown on top and confirms it. */
    private void date(LocalDate date) {
        DatePicker picker = first(top(), DatePicker.class);
        if (picker == null) throw new IllegalArgumentException("no date picker is shown on top");
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        click(top().findViewById(android.R.id.button1));
    }

    /** Picks row n (from 1) of the list shown on top. */
    private void pick(int n) {
        AdapterView<?> list = firstList(top());
        if (list == null) throw new IllegalArgumentException("no list is shown on top");
        int position = n - 1 + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static AdapterView<?> firstList(View v) {
        return first(v, AdapterView.class);
    }

    /** The first shown view of that type in v's tree, or null. */
    private static <T extends View> T first(View v, Class<T> type) {
        if (!v.isShown()) return null;
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first list (an AdapterView, else a RecyclerView) shown on top. */
    private View list() {
        View list = firstList(top());
        if (list == null) list = first(top(), RecyclerView.class);
        if (list == null) throw new IllegalArgumentException("no list is shown on top");
        return list;
    }

    /** Long-presses a view: the nearest view that takes long presses, or the list row it sits in. */
    private void hold(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isLongClickable() || p.getParent() instanceof AdapterView) {
                p.performLongClick();
                return;
            }
        }
    }

    /**
     * A finger drags over the list down (dir 1: pull to refresh at the top) or up (-1) by 60% of its height, rests
     * and lifts, so nothing flings on.
     */
    private void drag(View list, int dir) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + list.getHeight() * (dir > 0 ? 0.2f : 0.8f), by = dir * list.getHeight() * 0.6f;
        long t = SystemClock.uptimeMillis();
        View root = top();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x, y + by * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + by, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Scrolls the list back to its top, as a finger would, and pulls it down there: pull to refresh. */
    private void pull(View list) {
        if (list instanceof AdapterView) ((AdapterView<?>) list).setSelection(0);
        else ((RecyclerView) list).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(list, 1);
    }

    /** Scrolls the list to its end by dragging up; the last drag, at the end, asks for more. */
    private void more(View list) {
        for (int i = 0; i < 50; i++) {
            drag(list, -1);
            if (!list.canScrollVertically(1)) return;
        }
    }

    /** Follows a link in the web page on top (relative to the page, as a browser does); its client may take it over. */
    private void link(String url) {
        WebView web = first(top(), WebView.class);
        if (web == null) throw new IllegalArgumentException("no web page is shown on top");
        if (web.getUrl() != null) url = URI.create(web.getUrl()).resolve(url).toString();
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
    }

    /** The form of the web page on top, as its HTML. */
    private String form() {
        WebView web = first(top(), WebView.class);
        if (web == null || web.getUrl() == null) throw new IllegalArgumentException("no web page is shown on top");
        Matcher form;
        try {
            form = Pattern.compile("(?is)<form[^>]*>.*?</form>").matcher(html(web.getUrl()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (!form.find()) throw new IllegalArgumentException("the web page shows no form");
        return form.group();
    }

    /**
     * Sends the form of the web page on top as its button does, as a GET form: its action's address with its fields
     * as the query, each with the text filled in, else its own value.
     */
    private void send() {
        String form = form();
        StringBuilder query = new StringBuilder();
        Matcher input = Pattern.compile("(?i)<input[^>]*name=\"([^\"]*)\"[^>]*>").matcher(form);
        while (input.find()) {
            Matcher value = Pattern.compile("value=\"([^\"]*)\"").matcher(input.group());
            String text = filled.getOrDefault(input.group(1), value.find() ? value.group(1) : "");
            query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(input.group(1), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(text, StandardCharsets.UTF_8));
        }
        filled.clear();
        Matcher action = Pattern.compile("action=\"([^\"?]*)").matcher(form);
        link((action.find() ? action.group(1) : "") + query);
    }

    /** The web engine: a page that a WebView shown has loaded since the last look enters its history and finishes. */
    private void browse() {
        for (View root : roots()) {
            WebView web = first(root, WebView.class);
            String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
            // Each loadUrl hands over a string of its own, so a new load is told by the string's identity.
            if (url != null && url != loaded.get(web)) {
                loaded.put(web, url);
                shadowOf(web).pushEntryToHistory(url);
                WebViewClient client = shadowOf(web).getWebViewClient();
                if (client != null) {
                    client.onPageStarted(web, url, null);
                    client.onPageFinished(web, url);
                }
            }
        }
    }

    /**
     * The address of the page a WebView shows, then its text a line per block, each link as "TEXT (HREF)" and each
     * form field as "[NAME]".
     */
    private static void page(WebView web, StringBuilder s) {
        if (web == null || web.getUrl() == null) return;
        s.append("  web: ").append(web.getUrl()).append('\n');
        String html;
        try {
            html = html(web.getUrl());
        } catch (IOException e) {
            s.append("  page: (").append(e).append(")\n");
            return;
        }
        html = html.replaceAll("(?is)<head>.*?</head>", "")
                .replaceAll("(?is)<a [^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", "$2 ($1)")
                .replaceAll("(?i)<input(?![^>]*type=\"hidden\")[^>]*name=\"([^\"]*)\"[^>]*>", "[$1]")
                .replaceAll("(?i)<(br|/p|/li|/div|/h\\d|/tr)[^>]*>", "\n")
                .replaceAll("<[^>]*>", "").replace("&amp;", "&");
        for (String line : html.split("\n")) {
            if (!line.isBlank()) s.append("  page: ").append(line.trim()).append('\n');
        }
    }

    private static String html(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The current screen as text: activity, title, then each window's visible texts as "id: text". */
    public String screen() {
        Activity a = current();
        if (a == null) return "== (no activity)\n";
        int titleId = app.getResources().getIdentifier("title", "id", app.getPackageName());
        View title = a.findViewById(titleId);
        StringBuilder s = new StringBuilder("== " + a.getClass().getSimpleName() + " «"
                + (title instanceof TextView ? ((TextView) title).getText() : a.getTitle()) + "»\n");
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) s.append("  [window]\n");
            texts(roots.get(i), s);
            page(first(roots.get(i), WebView.class), s);
        }
        if (ShadowToast.shownToastCount() > lastToasts) s.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        return s.toString();
    }

    private void print() {
        out.print(screen());
        lastToasts = ShadowToast.shownToastCount();
    }

    private void texts(View v, StringBuilder s) {
        if (!v.isShown()) return;
        if (v instanceof WheelPicker && !((WheelPicker) v).getData().isEmpty()) {
            WheelPicker wheel = (WheelPicker) v;
            s.append("  ").append(app.getResources().getResourceEntryName(v.getId())).append(": ")
                    .append(wheel.getData().get(wheel.getCurrentItemPosition())).append('\n');
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text.length() == 0 && v instanceof EditText) text = "(" + ((EditText) v).getHint() + ")";
            if (text.length() > 0) {
                String name = v.getId() > 0 ? app.getResources().getResourceEntryName(v.getId()) : "-";
                s.append("  ").append(name).append(": ").append(text.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), s);
        }
    }

    /** Draws the current activity and the windows over it into a PNG file. */
    public void shot(String file) {
        List<View> roots = roots();
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        base.draw(canvas);
        for (View root : roots.subList(1, roots.size())) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(0x88000000);
            int gravity = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int y = gravity == Gravity.BOTTOM ? base.getHeight() - root.getHeight()
                    : gravity == Gravity.TOP ? lp.y : (base.getHeight() - root.getHeight()) / 2;
            canvas.save();
            canvas.translate((base.getWidth() - root.getWidth()) / 2f, y);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}

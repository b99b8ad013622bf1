package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import com.aigestudio.wheelpicker.WheelPicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the phone's screen and touch: hosts the app under Robolectric, starts its launcher activity, follows
 * the activities it starts and finishes, and plays a user's steps:
 * type ID TEXT | tap ID-OR-TEXT | item N | button TEXT | back | wait MS | shot FILE.png | wheel ID ROW |
 * date YYYY-MM-DD
 * After each step it prints the current activity, its title and the visible texts with their id names.
 */
public class Device {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Activity> callers = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final PrintStream out;
    private Toast lastToast;

    public Device(PrintStream out) {
        this.out = out;
        // A phone's VM: libraries such as Retrofit read it to hand their callbacks to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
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
            case "back":
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                wait = Long.parseLong(arg);
                break;
            case "wheel":
                wheel((WheelPicker) find(w[1]), w[2]);
                break;
            case "date":
                date(LocalDate.parse(arg));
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

    /** Runs the main looper in step with real time until the screen has stayed the same for a second. */
    public void settle(long atLeastMs) {
        long start = System.currentTimeMillis();
        long still = start;
        String last = signature();
        while (System.currentTimeMillis() - start < 30000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            String now = signature();
            if (!now.equals(last)) {
                last = now;
                still = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - still > 1000 && System.currentTimeMillis() - start >= atLeastMs) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private String signature() {
        StringBuilder s = new StringBuilder(String.valueOf(current()));
        for (View root : roots()) texts(root, s);
        return s + String.valueOf(ShadowToast.getLatestToast());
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
                        for (int j = stack.size() - 1; j > i; j--) stack.get(j).get().finish();
                        follow();
                        stack.get(i).newIntent(intent);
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
            if (stack.size() > 1) stack.get(stack.size() - 2).stop();
        } catch (Exception e) {
            throw new RuntimeException("can't start " + cn.getClassName(), e);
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

    /** A shown view of the window on top (a dialog is modal), by id name, else by its text. */
    public View find(String idOrText) {
        View top = top();
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        View v = id == 0 ? null : top.findViewById(id);
        if (v == null || !v.isShown()) v = withText(top, idOrText);
        if (v == null) throw new IllegalArgumentException("nothing shown on top is called " + idOrText);
        return v;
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

    /** Taps a view: the nearest view that takes clicks, or the list row it sits in. */
    public void click(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.hasOnClickListeners() || p.isClickable()) {
                p.performClick();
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
        DatePicker picker = (DatePicker) firstOf(top(), DatePicker.class);
        if (picker == null) throw new IllegalArgumentException("no date picker is shown on top");
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        click(top().findViewById(android.R.id.button1));
    }

    private static View firstOf(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = firstOf(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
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
        if (!v.isShown()) return null;
        if (v instanceof AdapterView) return (AdapterView<?>) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdapterView<?> found = firstList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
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
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) s.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        return s.toString();
    }

    private void print() {
        out.print(screen());
        lastToast = ShadowToast.getLatestToast();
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

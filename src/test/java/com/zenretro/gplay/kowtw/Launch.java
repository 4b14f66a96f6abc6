package com.zenretro.gplay.kowtw;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.sdkserver.SdkServer;
import com.games.HZ.SDK.AccessPermission;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.ui.dialog.manger.DialogPage;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.LogManager;

/**
 * Starts the app under Robolectric against the SDK server stand-in and plays a script, one step a
 * line (not a test; surefire runs it only when named):
 * <pre>mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Dscript=stubs/game.txt</pre>
 * Steps: {@code SDKConnector.Pay a b "c d" ...} (a static call of SDKConnector, SDKInfo,
 * BDCSDKConnector, MarketSDKConnector or MyAlarmManager; an Activity or Context parameter gets the
 * game's activity, "null" gives null), {@code tap <view id name or shown text>},
 * {@code type <view id name> <text>} on the top window, {@code wait <ms>}; # starts a comment.
 * After each step it prints what Unity received and the texts shown in the window on top.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    private static final String[] GAME_CLASSES = {
            "com.games.HZ.SDK.SDKConnector", "com.games.HZ.SDK.SDKInfo",
            "com.games.HZ.SDK.BDCSDK.BDCSDKConnector", "com.games.HZ.SDK.MarketSDK.MarketSDKConnector",
            "com.games.HZ.SDK.MyAlarmManager"};

    /** A started activity as Android keeps it: who started it, for which request, whether resumed. */
    private static class Running {
        ActivityController<? extends Activity> controller;
        Activity caller;
        Intent intent;
        int requestCode;
        boolean resumed;
    }

    private final List<Running> running = new ArrayList<>();
    private int unitySeen;
    private int toastsSeen;

    @Test
    public void play() throws Exception {
        String script = System.getProperty("script");
        if (script == null) {
            throw new IllegalArgumentException("no script: run with -Dscript=<file>, e.g. -Dscript=stubs/game.txt");
        }
        // On a device java.util.logging goes to logcat, not to this console.
        LogManager.getLogManager().reset();
        SdkServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An installed app is signed; the SDK sends its certificate's MD5 with INIT.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("Launch signing key".getBytes())};

        System.out.println("> start " + AccessPermission.class.getName());
        start(new Intent(app, AccessPermission.class), null, -1);
        settle(1500);
        report();

        try (BufferedReader reader = new BufferedReader(new FileReader(script))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                try {
                    long wait = step(line);
                    settle(wait);
                } catch (Exception e) {
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    System.out.println("  failed: " + cause);
                    settle(500);
                }
                report();
            }
        }
    }

    // ---- steps ----

    /** Runs one step; returns how long to let the app work afterwards (ms). */
    private long step(String line) throws Exception {
        List<String> words = split(line);
        String command = words.get(0);
        if (command.equals("wait")) {
            return Long.parseLong(words.get(1));
        }
        if (command.equals("tap")) {
            View view = findView(line.substring(line.indexOf(' ') + 1).trim());
            if (view == null) {
                System.out.println("  no such view on top: " + words.get(1));
            } else {
                view.performClick();
            }
            return 1500;
        }
        if (command.equals("type")) {
            View view = findView(words.get(1));
            if (!(view instanceof EditText)) {
                System.out.println("  no such text field on top: " + words.get(1));
            } else {
                ((EditText) view).setText(words.size() > 2 ? words.get(2) : "");
            }
            return 300;
        }
        call(command, words.subList(1, words.size()));
        return 1500;
    }

    /** "Class.Method" with its arguments, converted to the parameter types. */
    private void call(String target, List<String> args) throws Exception {
        int dot = target.lastIndexOf('.');
        if (dot < 0) throw new IllegalArgumentException("unknown step: " + target);
        Class<?> cls = null;
        for (String name : GAME_CLASSES) {
            if (name.endsWith("." + target.substring(0, dot))) cls = Class.forName(name);
        }
        if (cls == null) throw new IllegalArgumentException("not a game-facing class: " + target);
        String methodName = target.substring(dot + 1);
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.size()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(args.get(i), types[i]);
                }
                Object result = method.invoke(null, values);
                if (method.getReturnType() != void.class) {
                    System.out.println("  returned: " + result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(target + " with " + args.size() + " arguments");
    }

    private Object convert(String text, Class<?> type) {
        if (Context.class.isAssignableFrom(type)) return gameActivity();
        if (text.equals("null") && !type.isPrimitive()) return null;
        if (type == String.class) return text;
        if (type == int.class || type == Integer.class) return Integer.valueOf(text);
        if (type == long.class || type == Long.class) return Long.valueOf(text);
        if (type == float.class || type == Float.class) return Float.valueOf(text);
        if (type == double.class || type == Double.class) return Double.valueOf(text);
        if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(text);
        throw new IllegalArgumentException("cannot pass \"" + text + "\" as " + type.getSimpleName());
    }

    private Activity gameActivity() {
        for (int i = running.size() - 1; i >= 0; i--) {
            Activity activity = running.get(i).controller.get();
            if (activity instanceof UnityPlayerActivity) return activity;
        }
        return null;
    }

    /** Words split at spaces; "double quotes" keep spaces. */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                any = true;
            } else if (c == ' ' && !quoted) {
                if (any) words.add(word.toString());
                word.setLength(0);
                any = false;
            } else {
                word.append(c);
                any = true;
            }
        }
        if (any) words.add(word.toString());
        return words;
    }

    // ---- activities, as Android would run them ----

    private void start(Intent intent, Activity caller, int requestCode) {
        Class<?> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            cls = null;
        }
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            System.out.println("  (started outside the app: " + intent + ")");
            return;
        }
        if (!running.isEmpty()) {
            Running top = running.get(running.size() - 1);
            if (top.resumed) {
                top.controller.pause();
                top.resumed = false;
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) cls;
        Running started = new Running();
        started.caller = caller;
        started.intent = intent;
        started.requestCode = requestCode;
        running.add(started);
        started.controller = Robolectric.buildActivity(activityClass, intent).setup();
        started.resumed = true;
    }

    /** Starts what the app asked to start and ends what finished, until nothing changes. */
    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
            Activity caller = running.isEmpty() ? null : running.get(running.size() - 1).controller.get();
            if (caller != null) {
                ShadowActivity shadow = shadowOf(caller);
                ShadowActivity.IntentForResult next;
                while ((next = shadow.getNextStartedActivityForResult()) != null) {
                    starts.add(next);
                }
                while (shadow.getNextStartedActivity() != null) {
                    // the same starts, listed without their request codes
                }
            }
            Collections.reverse(starts);
            for (ShadowActivity.IntentForResult next : starts) {
                start(next.intent, caller, next.requestCode);
                changed = true;
            }
            for (int i = running.size() - 1; i >= 0; i--) {
                Running entry = running.get(i);
                Activity activity = entry.controller.get();
                if (!activity.isFinishing()) continue;
                boolean wasTop = i == running.size() - 1;
                if (entry.resumed) entry.controller.pause();
                entry.controller.stop().destroy();
                running.remove(i);
                changed = true;
                if (entry.requestCode >= 0 && entry.caller != null && !entry.caller.isFinishing()) {
                    shadowOf(entry.caller).receiveResult(entry.intent,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                if (wasTop && !running.isEmpty()) {
                    Running top = running.get(running.size() - 1);
                    if (!top.resumed && !top.controller.get().isFinishing()) {
                        top.controller.resume();
                        top.resumed = true;
                    }
                }
            }
        }
    }

    /**
     * Lets the app work: runs the main looper with the clock moving on, follows started and
     * finished activities, and waits for the server's answers; at least minMillis, then until
     * 300 ms pass with no request open.
     */
    private void settle(long minMillis) throws InterruptedException {
        long begin = System.currentTimeMillis();
        long quietSince = begin;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            long now = System.currentTimeMillis();
            if (SdkServer.start().inFlight() > 0) quietSince = now;
            if ((now - begin >= minMillis && now - quietSince >= 300) || now - begin > minMillis + 30000) break;
            Thread.sleep(20);
        }
    }

    // ---- what the player sees ----

    private void report() {
        List<String> messages = UnityPlayer.getSentMessages();
        for (; unitySeen < messages.size(); unitySeen++) {
            String message = messages.get(unitySeen);
            String[] parts = message.split("\\|", 3);
            System.out.println("  unity: " + (parts.length == 3 ? parts[2] : message));
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        View top = topWindow();
        if (top == null) {
            System.out.println("  [no window]");
            return;
        }
        List<String> texts = new ArrayList<>();
        collectTexts(top, texts);
        System.out.println("  [" + windowName(top) + "] " + String.join(" | ", texts));
    }

    private String windowName(View root) {
        for (int i = running.size() - 1; i >= 0; i--) {
            Activity activity = running.get(i).controller.get();
            if (activity.getWindow() != null && activity.getWindow().getDecorView() == root) {
                return activity.getClass().getSimpleName();
            }
            DialogPage page = DialogManager.peekDialog(activity);
            if (page != null && page.getContentView() != null && page.getContentView().getRootView() == root) {
                return page.getClass().getSimpleName();
            }
        }
        return "window";
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * The window on top: the shown root views of the window manager, those of a later activity
     * above an earlier one's, an activity's own window below its dialogs, later added above;
     * windows of no activity (popups over a dialog) on top.
     */
    @SuppressWarnings("unchecked")
    private View topWindow() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field field = global.getDeclaredField("mViews");
            field.setAccessible(true);
            View top = null;
            int topRank = -1;
            for (View view : new ArrayList<>((List<View>) field.get(instance))) {
                if (view.getVisibility() != View.VISIBLE
                        || !(view.getLayoutParams() instanceof WindowManager.LayoutParams)) continue;
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
                int rank = 2 * running.size();
                for (int i = 0; i < running.size(); i++) {
                    Window window = running.get(i).controller.get().getWindow();
                    if (window != null && params.token != null && params.token == window.getAttributes().token) {
                        rank = 2 * i + (params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0 : 1);
                    }
                }
                if (rank >= topRank) {
                    top = view;
                    topRank = rank;
                }
            }
            return top;
        } catch (Exception e) {
            System.out.println("  (windows not readable: " + e + ")");
        }
        return null;
    }

    /** A shown view of the top window by id name, or else by its text. */
    private View findView(String name) {
        View root = topWindow();
        if (root == null) return null;
        Context context = RuntimeEnvironment.getApplication();
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return find(root, id, name);
    }

    private static View find(View view, int id, String text) {
        if (!view.isShown()) return null;
        if (id != 0 ? view.getId() == id
                : view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

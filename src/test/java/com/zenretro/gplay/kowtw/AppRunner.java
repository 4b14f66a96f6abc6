package com.zenretro.gplay.kowtw;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.sdkserver.SdkServer;
import com.games.HZ.SDK.AccessPermission;
import com.ralsatec.global.global.GlobalSwitches;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.ui.dialog.manger.DialogPage;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.logging.LogManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app under Robolectric as Android would, for Launch and the tests: starts the launcher
 * against the SDK server stand-in, creates each activity the app starts, ends those that finish
 * (handing their results back), keeps screens started outside the app (sign-in, share) until an
 * answer is given, and reads and taps the window on top. The SDK keeps its state in static fields,
 * so a JVM runs the app once: surefire forks a JVM for each test class.
 */
public class AppRunner {

    /** A started activity as Android keeps it: who started it, for which request, whether resumed. */
    private static class Running {
        /**
         * controller drives the lifecycle. caller and requestCode say where the result goes.
         * resumed tracks whether pause is still owed.
         */
        ActivityController<? extends Activity> controller;
        Activity caller;
        Intent intent;
        /**
         * -1 marks a plain start, so no result is handed back when it finishes.
         */
        int requestCode;
        boolean resumed;
    }

    /** A screen of another app (sign-in, share) started for a result, waiting for its answer. */
    public static class Outside {
        /**
         * The activity that started this screen for a result. The answer is delivered to it.
         */
        public final Activity caller;
        public final Intent intent;
        public final int requestCode;

        Outside(Activity caller, Intent intent, int requestCode) {
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final List<Running> running = new ArrayList<>();
    /**
     * Kept in start order. answerOutside takes the latest one.
     */
    public final List<Outside> outside = new ArrayList<>();
    public final SdkServer server;

    private AppRunner() {
        // On a device java.util.logging goes to logcat, not to this console.
        LogManager.getLogManager().reset();
        server = SdkServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // An installed app is signed; the SDK sends its certificate's MD5 with INIT.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("Launch signing key".getBytes())};
    }

    /** The server stand-in and a signed package, without starting the app. */
    public static AppRunner prepare() {
        return new AppRunner();
    }

    /** Starts the app from its launcher with the storage permission granted, up to the game and the SDK's init. */
    public static AppRunner startGame() throws InterruptedException {
        AppRunner runner = new AppRunner();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The launcher has no caller and request code -1, so its result goes nowhere.
        runner.start(new Intent(RuntimeEnvironment.getApplication(), AccessPermission.class), null, -1);
        runner.settle(1500);
        // the SDK's start ends with INIT's answer; on a busy machine it may come later
        runner.await(GlobalSwitches::isReady, 20000);
        return runner;
    }

    // ---- activities, as Android would run them ----

    public void start(Intent intent, Activity caller, int requestCode) {
        Class<?> cls;
        try {
            // A class that cannot be loaded, or is not an Activity, belongs to another app
            // (sign-in, share, the permission prompt). It waits in outside for an answer.
            cls = Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            cls = null;
        }
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            outside.add(new Outside(caller, intent, requestCode));
            return;
        }
        // The old top is paused so that only one activity is resumed. follow resumes it when the
        // one above finishes.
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
        // setup takes the activity through create, start and resume, and makes it visible.
        started.controller = Robolectric.buildActivity(activityClass, intent).setup();
        started.resumed = true;
    }

    /** Starts what the app asked to start and ends what finished, until nothing changes. */
    private void follow() {
        // Repeat until a pass neither starts nor ends anything, because each may cause the other.
        boolean changed = true;
        while (changed) {
            changed = false;
            List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
            // Only the top activity is asked for starts. What it starts becomes the top, and the
            // caller, on the next pass.
            Activity caller = running.isEmpty() ? null : running.get(running.size() - 1).controller.get();
            if (caller != null) {
                ShadowActivity shadow = shadowOf(caller);
                ShadowActivity.IntentForResult next;
                // Robolectric hands these back newest first. Reversed, they start in the order
                // they were asked, so the last one asked ends on top.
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
            // Walk from the top down, so removing index i leaves the lower indexes valid.
            for (int i = running.size() - 1; i >= 0; i--) {
                Running entry = running.get(i);
                Activity activity = entry.controller.get();
                // finish() only marks the activity as finishing. The runner takes it through stop
                // and destroy.
                if (!activity.isFinishing()) continue;
                // Taken before removal: only the end of the top activity resumes the one below.
                boolean wasTop = i == running.size() - 1;
                if (entry.resumed) entry.controller.pause();
                entry.controller.stop().destroy();
                running.remove(i);
                changed = true;
                // A result goes back only for a start for result (code 0 or more) whose caller is
                // still alive. It carries the code and data from setResult.
                if (entry.requestCode >= 0 && entry.caller != null && !entry.caller.isFinishing()) {
                    shadowOf(entry.caller).receiveResult(entry.intent,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                if (wasTop && !running.isEmpty()) {
                    Running top = running.get(running.size() - 1);
                    // A new top that is finishing as well is not resumed. It sits lower in this
                    // walk and is ended next.
                    if (!top.resumed && !top.controller.get().isFinishing()) {
                        top.controller.resume();
                        top.resumed = true;
                    }
                }
            }
        }
    }

    /** Answers the latest screen started outside the app, as its app would, and lets the app work. */
    public void answerOutside(int resultCode, Intent data) throws InterruptedException {
        // The most recent outside screen is the one answered. With none open this throws.
        Outside screen = outside.remove(outside.size() - 1);
        shadowOf(screen.caller).receiveResult(screen.intent, resultCode, data);
        settle(1500);
    }

    /**
     * Answers the latest permission prompt of the system (started outside the app) as the player
     * would, granted or denied, delivers the answer to the activity that asked, and lets the app work.
     */
    public void answerPermissions(boolean granted) throws InterruptedException {
        Outside screen = null;
        // Searched from the newest, since other outside screens may be open beneath the prompt.
        for (int i = outside.size() - 1; i >= 0 && screen == null; i--) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(outside.get(i).intent.getAction())) {
                screen = outside.remove(i);
            }
        }
        if (screen == null) throw new AssertionError("no permission prompt is open");
        // The names come from the caller's last request, so the answer covers exactly what was
        // asked.
        String[] permissions = shadowOf(screen.caller).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            if (granted) {
                // The application records the grant or denial as well, so later checks agree with
                // the answer.
                shadowOf(screen.caller.getApplication()).grantPermissions(permissions[i]);
            } else {
                shadowOf(screen.caller.getApplication()).denyPermissions(permissions[i]);
            }
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // A permission answer comes back as an activity result with these name and result extras.
        shadowOf(screen.caller).receiveResult(screen.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        settle(1500);
    }

    /**
     * Lets the app work: runs the main looper with the clock moving on, follows started and
     * finished activities, and waits for the server's answers; at least minMillis, then until
     * 300 ms pass with no request open.
     */
    public void settle(long minMillis) throws InterruptedException {
        long begin = System.currentTimeMillis();
        long quietSince = begin;
        while (true) {
            // Each pass moves the looper's clock 50 ms while real time moves about 20 ms plus the
            // work. Posted delays therefore run out faster than on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            long now = System.currentTimeMillis();
            // Any open request restarts the quiet spell.
            if (server.inFlight() > 0) quietSince = now;
            // Stop after minMillis with 300 ms quiet, or 30 s past minMillis whatever is open.
            // With minMillis 1500 the cap is 31500 ms.
            if ((now - begin >= minMillis && now - quietSince >= 300) || now - begin > minMillis + 30000) break;
            Thread.sleep(20);
        }
    }

    /** The running game activity (UnityPlayerActivity), or null. */
    public Activity gameActivity() {
        // Searched from the top, so the newest game activity is the one found.
        for (int i = running.size() - 1; i >= 0; i--) {
            Activity activity = running.get(i).controller.get();
            if (activity instanceof UnityPlayerActivity) return activity;
        }
        return null;
    }

    /** The activity on top, or null. */
    public Activity topActivity() {
        return running.isEmpty() ? null : running.get(running.size() - 1).controller.get();
    }

    /** Google Play services installed on the device, as Google sign-in and the advertising id need. */
    public static void installPlayServices() {
        android.content.pm.PackageInfo playServices = new android.content.pm.PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    /** The uid of the last login Unity received (callback 1). */
    public static String lastLoginUid() throws org.json.JSONException {
        List<String> messages = unityMessages();
        // substring(2) drops the callback code and its bar, as in "1|{...}". The code before the
        // bar must be a single character.
        return new org.json.JSONObject(messages.get(messages.size() - 1).substring(2)).getString("uid");
    }

    /** What Unity received, the texts after "object|method|". */
    public static List<String> unityMessages() {
        List<String> texts = new ArrayList<>();
        for (String message : UnityPlayer.getSentMessages()) {
            // Split into at most three parts, so bars inside the text stay in it. A message with
            // fewer parts is kept whole.
            String[] parts = message.split("\\|", 3);
            texts.add(parts.length == 3 ? parts[2] : message);
        }
        return texts;
    }

    // ---- what the player sees ----

    /** The class name of the page or activity whose window is on top. */
    public String topName() {
        View root = topWindow();
        if (root == null) return "no window";
        // From the top down, each activity is matched by its own window and then by the dialog
        // page it shows.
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
        // A top window that belongs to no activity or page, such as a popup, reads as "window".
        return "window";
    }

    /** The shown texts (or hints) of the window on top, in view order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        View top = topWindow();
        if (top != null) collectTexts(top, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field shows its hint, so the hint is collected instead.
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
     * windows of no activity (popups over a dialog) on top, unless the window they hang on is gone.
     */
    @SuppressWarnings("unchecked")
    public View topWindow() {
        try {
            // WindowManagerGlobal is hidden API, reached by reflection. Its mViews holds the added
            // root views in the order they were added.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field field = global.getDeclaredField("mViews");
            field.setAccessible(true);
            View top = null;
            int topRank = -1;
            // Copied, so the loop never walks the framework's live list.
            List<View> views = new ArrayList<>((List<View>) field.get(instance));
            List<Object> windowTokens = new ArrayList<>();
            for (View view : views) windowTokens.add(view.getWindowToken());
            for (View view : views) {
                if (view.getVisibility() != View.VISIBLE
                        || !(view.getLayoutParams() instanceof WindowManager.LayoutParams)) continue;
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
                // Activity i ranks 2i for its own window and 2i+1 for its dialogs. A window of no
                // activity ranks 2n. With two activities that gives 0,1 / 2,3 / 4.
                int rank = 2 * running.size();
                for (int i = 0; i < running.size(); i++) {
                    Window window = running.get(i).controller.get().getWindow();
                    if (window != null && params.token != null && params.token == window.getAttributes().token) {
                        rank = 2 * i + (params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0 : 1);
                    }
                }
                // a popup goes with the window it hangs on: Android removes them together
                if (rank == 2 * running.size() && params.token != null && !windowTokens.contains(params.token)) continue;
                // >= lets the later added window win among equal ranks.
                if (rank >= topRank) {
                    top = view;
                    topRank = rank;
                }
            }
            return top;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("windows not readable", e);
        }
    }

    /** A shown view of the top window by id name, or else by its text; null when there is none. */
    public View findView(String name) {
        View root = topWindow();
        if (root == null) return null;
        Context context = RuntimeEnvironment.getApplication();
        // getIdentifier gives 0 for an unknown name, and find then matches by text instead.
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return find(root, id, name);
    }

    private static View find(View view, int id, String text) {
        // isShown fails when the view or any of its ancestors is not visible.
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

    /**
     * Lets the app work until the condition holds (an answer of the server that settle's quiet
     * spell missed on a busy machine); false when it does not within maxMillis.
     */
    public boolean await(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        long begin = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            // maxMillis counts real time, not the looper's clock.
            if (System.currentTimeMillis() - begin > maxMillis) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * Lets the app work only until a view with that id name or text is shown on top (a page that
     * closes by itself, such as the welcome banner, can then still be tapped); false when none
     * shows within maxMillis.
     */
    public boolean awaitView(String name, long maxMillis) throws InterruptedException {
        return await(() -> findView(name) != null, maxMillis);
    }

    /** Taps the shown view of the top window with that id name or text, then lets the app work. */
    public void tap(String name) throws InterruptedException {
        View view = findView(name);
        if (view == null) throw new AssertionError("no such view on top (" + topName() + "): " + name + " " + texts());
        view.performClick();
        settle(1500);
    }

    /** Types into the text field of the top window with that id name. */
    public void type(String name, String text) {
        View view = findView(name);
        if (!(view instanceof EditText)) throw new AssertionError("no such text field on top (" + topName() + "): " + name);
        ((EditText) view).setText(text);
    }

    /** Taps the row of a list or grid on top that shows this text (its item click), then lets the app work. */
    public void tapItem(String text) throws InterruptedException {
        View view = findView(text);
        if (view == null) throw new AssertionError("no such row on top (" + topName() + "): " + text + " " + texts());
        // Climb to the row, the direct child of the list, which is the view performItemClick and
        // getPositionForView expect.
        while (view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (!(view.getParent() instanceof AdapterView)) throw new AssertionError("not in a list: " + text);
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        settle(1500);
    }

    /**
     * Taps a link of the page in the web view on top (waiting for one to show), as the page would
     * go there: reads the shown page from its address, finds the link with this text, asks for its
     * address and tells the web view's client that the page started; then lets the app work.
     */
    public void tapLink(String text) throws Exception {
        if (!await(() -> findWebView(topWindow()) != null, 20000)) {
            throw new AssertionError("no web page on top (" + topName() + ")");
        }
        WebView webView = findWebView(topWindow());
        String page = fetch(shadowOf(webView).getLastLoadedUrl());
        // Only an exact <a href="...">text</a> with no other attributes matches. The text is
        // quoted so its characters count literally.
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(page);
        if (!link.find()) throw new AssertionError("no link " + text + " in " + page);
        String url = link.group(1);
        // Fetching the link's address makes the request at the server, as following the link
        // would.
        fetch(url);
        // onPageStarted is where the web view's client sees the new address.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        settle(1500);
    }

    /**
     * Calls the SDK's JS bridge of the web page on top as the page's heroJsBridge.invokeSdkMethod(name, {})
     * would, with that task id (Robolectric's WebView runs no JS), then lets the app work.
     */
    public void invokeSdkMethod(String taskId, String methodName) throws Exception {
        // The interface object registered on the web view under this name, called as the page's
        // script would call it.
        Object task = shadowOf(findWebView(topWindow())).getJavascriptInterface("__j000_invoke_func_invokeSdkMethod");
        task.getClass().getMethod("task", String.class, String.class)
                .invoke(task, taskId, "{\"method_name\":\"" + methodName + "\",\"params\":{}}");
        settle(500);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            // Runs whether reading succeeded or threw.
            connection.disconnect();
        }
    }
}

package com.zenretro.gplay.kowtw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.billingclient.api.PlayStoreStandIn;
import com.example.sdkserver.SdkServer;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric against the SDK server stand-in and plays a script, one step a
 * line (not a test; surefire runs it only when named):
 * <pre>mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Dscript=stubs/game.txt</pre>
 * Steps: {@code SDKConnector.Pay a b "c d" ...} (a static call of SDKConnector, SDKInfo,
 * BDCSDKConnector, MarketSDKConnector or MyAlarmManager; an Activity or Context parameter gets the
 * game's activity, "null" gives null), {@code tap <view id name or shown text>},
 * {@code type <view id name> <text>} on the top window, {@code answer ok|cancel [name=value ...]}
 * for the screen of another app, {@code link <text>} on the web page on top, {@code wait <ms>};
 * # starts a comment. After each step it prints what Unity received and the texts shown in the
 * window on top. The device has Play services, and the store sells the server's goods.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Only static methods of these classes can be called from a script. A step names them by their
     * simple name.
     */
    private static final String[] GAME_CLASSES = {
            "com.games.HZ.SDK.SDKConnector", "com.games.HZ.SDK.SDKInfo",
            "com.games.HZ.SDK.BDCSDK.BDCSDKConnector", "com.games.HZ.SDK.MarketSDK.MarketSDKConnector",
            "com.games.HZ.SDK.MyAlarmManager"};

    /**
     * The system's permission request is answered by granting or denying, not with an activity
     * result.
     */
    private static final String PERMISSION_PROMPT = "android.content.pm.action.REQUEST_PERMISSIONS";

    private AppRunner app;
    /**
     * These counters record what report() has already printed, so each report shows only what is
     * new.
     */
    private int unitySeen;
    private int toastsSeen;
    private int outsideSeen;

    @Test
    public void play() throws Exception {
        String script = System.getProperty("script");
        if (script == null) {
            throw new IllegalArgumentException("no script: run with -Dscript=<file>, e.g. -Dscript=stubs/game.txt");
        }
        System.out.println("> start " + com.games.HZ.SDK.AccessPermission.class.getName());
        AppRunner.installPlayServices();
        // Every good on the server is added to the Play store before the game starts.
        for (SdkServer.Goods item : SdkServer.start().goods()) {
            PlayStoreStandIn.addProduct(item.googleGoodsId, item.price, item.currency);
        }
        app = AppRunner.startGame();
        report();

        try (BufferedReader reader = new BufferedReader(new FileReader(script))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                try {
                    long wait = step(line);
                    app.settle(wait);
                } catch (Exception | AssertionError e) {
                    // Reflection wraps what the called method threw; its cause is what gets
                    // printed.
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    System.out.println("  failed: " + cause);
                    app.settle(500);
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
            // The number becomes the settle time. A missing or non-numeric argument throws, and
            // play() reports it as a failed step.
            return Long.parseLong(words.get(1));
        }
        if (command.equals("tap")) {
            // The rest of the line is taken as written, quotes included, so a shown text with
            // spaces needs no quotes.
            String name = line.substring(line.indexOf(' ') + 1).trim();
            View view = app.findView(name);
            if (view == null) {
                System.out.println("  no such view on top: " + words.get(1));
            } else if (view.hasOnClickListeners()) {
                view.performClick();
            } else {
                // a row of a list or grid: its item click
                app.tapItem(name);
            }
            // Settle times: 1500 ms after taps, answers, links and calls, 300 ms after typing.
            return 1500;
        }
        if (command.equals("answer")) {
            // Any word other than "ok" counts as a cancel.
            answer(words.get(1).equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, words.subList(2, words.size()));
            return 1500;
        }
        if (command.equals("link")) {
            app.tapLink(line.substring(line.indexOf(' ') + 1).trim());
            return 1500;
        }
        if (command.equals("type")) {
            View view = app.findView(words.get(1));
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

    /**
     * Answers the stand-in's Facebook screen on top, else the latest screen started outside the
     * app, with the result and name=value extras (Strings). A cancel without extras hands back no
     * Intent, as a closed screen does. The system's permission prompt is answered with its
     * permissions: ok grants them, cancel denies them.
     */
    private void answer(int resultCode, List<String> extras) throws InterruptedException {
        Activity top = app.topActivity();
        boolean facebook = top instanceof FacebookActivity;
        if (!facebook && app.outside.isEmpty()) {
            System.out.println("  no screen of another app to answer");
            return;
        }
        // Only the latest screen started outside the app is checked for being the permission
        // prompt.
        if (!facebook && PERMISSION_PROMPT.equals(app.outside.get(app.outside.size() - 1).intent.getAction())) {
            app.answerPermissions(resultCode == Activity.RESULT_OK);
            return;
        }
        // A cancel with no extras gives a null Intent, as a closed screen does. An ok without
        // extras still gets an empty Intent.
        Intent data = extras.isEmpty() && resultCode == Activity.RESULT_CANCELED ? null : new Intent();
        for (String extra : extras) {
            // Split at the first '=', so a value may contain '='. An extra without '=' throws.
            data.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        }
        if (facebook) {
            // The Facebook screen runs inside the app, so it is answered by finishing it with the
            // result.
            top.setResult(resultCode, data);
            top.finish();
        } else {
            app.answerOutside(resultCode, data);
        }
    }

    /** "Class.Method" with its arguments, converted to the parameter types. */
    private void call(String target, List<String> args) throws Exception {
        // The last dot separates the method, so "BDCSDKConnector.X" finds the nested package's
        // class through the suffix match below.
        int dot = target.lastIndexOf('.');
        if (dot < 0) throw new IllegalArgumentException("unknown step: " + target);
        Class<?> cls = null;
        for (String name : GAME_CLASSES) {
            // No break: if several names matched, the last would win. The simple names here are
            // distinct.
            if (name.endsWith("." + target.substring(0, dot))) cls = Class.forName(name);
        }
        if (cls == null) throw new IllegalArgumentException("not a game-facing class: " + target);
        String methodName = target.substring(dot + 1);
        // The first public static method with this name and argument count wins. Same-count
        // overloads come in getMethods order, which is unspecified.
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
        // Any Context parameter gets the game's activity, whatever word stands in the script.
        if (Context.class.isAssignableFrom(type)) return app.gameActivity();
        // "null" works only for object types. For a primitive int it throws; for boolean it gives
        // false.
        if (text.equals("null") && !type.isPrimitive()) return null;
        if (type == String.class) return text;
        if (type == int.class || type == Integer.class) return Integer.valueOf(text);
        if (type == long.class || type == Long.class) return Long.valueOf(text);
        if (type == float.class || type == Float.class) return Float.valueOf(text);
        if (type == double.class || type == Double.class) return Double.valueOf(text);
        // Boolean.valueOf is true only for "true", in any case; every other word gives false.
        if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(text);
        throw new IllegalArgumentException("cannot pass \"" + text + "\" as " + type.getSimpleName());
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

    // ---- what the player sees ----

    private void report() {
        List<String> messages = AppRunner.unityMessages();
        for (; unitySeen < messages.size(); unitySeen++) {
            System.out.println("  unity: " + messages.get(unitySeen));
        }
        // Only the latest toast's text is available, so several toasts between reports print as
        // one.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (; outsideSeen < app.outside.size(); outsideSeen++) {
            System.out.println("  (started outside the app: " + app.outside.get(outsideSeen).intent + ")");
        }
        // With no window on top there are no texts to print.
        if (app.topWindow() == null) {
            System.out.println("  [no window]");
            return;
        }
        System.out.println("  [" + app.topName() + "] " + String.join(" | ", app.texts()));
    }
}

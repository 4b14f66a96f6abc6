package com.ralsatec.global.ui.layout.manager;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * 支付半二层的容器: one stack of pay layers per host activity (HgActivity in pay mode). Closing the
 * last layer leaves the host open; closeAll closes the layers and finishes the host.
 */
public final class LayoutManager {

    /**
     * Keyed by activity instance. An entry, and the activity it holds, stays until closeAll
     * removes it.
     */
    private static Map<Activity, Stack<BaseLayout>> stackMap = new HashMap<>();

    public static Params<String, Object> builder() {
        return new Params<>();
    }

    /**
     * Builds the layout with the activity, gives it the params and shows it; finishSelf closes the
     * layer it replaces first.
     */
    public static void show(Activity activity, Class<? extends BaseLayout> clazz,
                            Params<String, Object> params, boolean finishSelf) {
        BaseLayout layout;
        try {
            // Layer classes need a public constructor taking only an Activity. Otherwise show
            // throws a RuntimeException wrapping the reflection error.
            layout = clazz.getConstructor(Activity.class).newInstance(activity);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        // params must not be null. The map is handed over as it is, not copied.
        layout.setParams(params.toMap());
        Stack<BaseLayout> stack = stackMap.get(activity);
        if (stack == null) {
            stack = new Stack<>();
            stackMap.put(activity, stack);
        }
        // With an empty stack, finishSelf is ignored and the layout is simply pushed.
        if (finishSelf && !stack.empty()) {
            // Only the top layer is replaced. It closes before the new layer shows, and lower
            // layers stay open.
            stack.pop().close();
        }
        stack.push(layout);
        layout.show();
    }

    public static void closeAll(Activity activity) {
        closeAll(activity, true);
    }

    /**
     * Closes every layer of the activity; finishHost also finishes the activity.
     */
    public static void closeAll(Activity activity, boolean finishHost) {
        // The stack is removed from the map before any layer closes, so a closeAll reached again
        // meanwhile finds nothing left to close.
        Stack<BaseLayout> stack = stackMap.remove(activity);
        if (stack != null) {
            // A Stack iterates from the bottom, so the first layer pushed closes first.
            for (Iterator<BaseLayout> itr = stack.iterator(); itr.hasNext(); ) {
                BaseLayout layout = itr.next();
                itr.remove();
                layout.close();
            }
        }
        // The isFinishing check keeps a repeated closeAll from finishing the host twice.
        if (finishHost && !activity.isFinishing()) {
            activity.finish();
            // 0, 0 finishes the host without an exit animation.
            activity.overridePendingTransition(0, 0);
        }
    }

    public static void onActivityResume(Activity activity) {
        // Only the top layer receives resume, pause and activity results.
        BaseLayout top = peekLayout(activity);
        if (top != null) {
            top.onResume();
        }
    }

    public static void onActivityPause(Activity activity) {
        BaseLayout top = peekLayout(activity);
        if (top != null) {
            top.onPause();
        }
    }

    public static void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        BaseLayout top = peekLayout(activity);
        if (top != null) {
            top.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static BaseLayout peekLayout(Activity activity) {
        Stack<BaseLayout> stack = stackMap.get(activity);
        return stack == null || stack.empty() ? null : stack.peek();
    }

    /**
     * Chaining builder of a layout's params (put returns the builder).
     */
    public static class Params<K, V> {
        private final Map<K, V> map = new HashMap<>();

        public Params<K, V> put(K key, V value) {
            map.put(key, value);
            return this;
        }

        public Map<K, V> toMap() {
            // Returns the builder's own map. Puts made after show() still reach the layer's
            // params.
            return map;
        }
    }
}

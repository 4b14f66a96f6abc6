/*
 * Keeps a stack of DialogPage per Activity in a static map and drives the pages' lifecycle from
 * activity callbacks. showDialog builds a BaseDialog subclass by reflection, initializes it,
 * pauses or delay-closes the current top page, then shows and pushes the new page. Activity events
 * are forwarded only to the topmost page that is not finished, and finished pages found above it
 * are removed along the way; closeDialog itself leaves pages on the stack for these scans to
 * prune. When closing leaves no live page and the activity implements DialogMarker, the activity
 * receives a back press. The resumed flag is one static value shared by all activities.
 */
package com.ralsatec.global.ui.dialog.manger;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * 全局的Dialog容器
 */
public final class DialogManager {

    /**
     * Keyed by Activity instance; an entry is created on the first push and removed only by
     * closeAll.
     */
    private static Map<Activity, Stack<DialogPage>> stackMap =
            new HashMap<>();

    /**
     * Set by onActivityResume and cleared by onActivityPause for any activity; while it is true,
     * showDialog gives each new page onResume right away.
     */
    private static boolean resumed = false;

    public static DialogParams<String, Object> createParams() {
        return new DialogParams<>();
    }

    /**
     * Removes finished pages at any depth, not only from the top, through the Stack iterator; null
     * entries are skipped and kept.
     */
    public static void removeFinished(Activity activity) {
        try {
            Stack<DialogPage> stack = getStack(activity);
            if (stack != null) {
                if (stack.empty()) {
                    return;
                }
                for (Iterator<DialogPage> itr = stack.iterator();
                     itr.hasNext(); ) {
                    DialogPage dialog = itr.next();
                    if (dialog == null) {
                        continue;
                    }
                    if (dialog.isReady()) {
                        itr.remove();
                    }
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Walks down from the top, removing finished pages until a live one receives the result. With
     * live A under finished B and C (C on top), C and B are removed and A receives the result; a
     * null on top ends the walk with nothing delivered.
     */
    public static void dispatchActivityResult(Activity ctx, int requestCode,
                                              int resultCode, Intent data) {
        try {
            Stack<DialogPage> stack = getStack(ctx);
            if (stack == null) {
                return;
            }
            while (!stack.empty()) {
                DialogPage dialog = stack.peek();
                if (dialog == null) {
                    return;
                }
                if (!dialog.isReady()) {
                    dialog.onActivityResult(requestCode,
                            resultCode, data);
                    return;
                } else {
                    // remove drops the first equal element, which is the peeked top, because
                    // pushDialog never lets the same page in twice.
                    stack.remove(dialog);
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Uses the same top-down walk as dispatchActivityResult.
     */
    public static void dispatchPermissionsResult(Activity ctx, int requestCode, String[] permissions, int[] grantResults) {
        try {
            Stack<DialogPage> stack = getStack(ctx);
            if (stack == null) {
                return;
            }
            while (!stack.empty()) {
                DialogPage dialog = stack.peek();
                if (dialog == null) {
                    return;
                }
                if (!dialog.isReady()) {
                    dialog.onRequestPermissionsResult(
                            requestCode,
                            permissions,
                            grantResults
                    );
                    return;
                } else {
                    stack.remove(dialog);
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Uses the same walk, ending with break instead of return.
     */
    public static void dispatchNewIntent(Activity ctx, Intent intent) {
        try {
            Stack<DialogPage> stack = getStack(ctx);
            if (stack == null) {
                return;
            }
            while (!stack.empty()) {
                DialogPage dialog = stack.peek();
                if (dialog == null) {
                    break;
                }
                if (!dialog.isReady()) {
                    dialog.onNewIntent(intent);
                    break;
                } else {
                    stack.remove(dialog);
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Uses the same walk, but failures are only printed instead of rethrown.
     */
    public static void dispatchConfigurationChanged(Activity ctx, Configuration newConfig) {
        try {
            Stack<DialogPage> stack = getStack(ctx);
            if (stack == null) {
                return;
            }
            while (!stack.empty()) {
                DialogPage dialog = stack.peek();
                if (dialog == null) {
                    break;
                }
                if (!dialog.isReady()) {
                    dialog.onConfigurationChanged(newConfig);
                    break;
                } else {
                    stack.remove(dialog);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the activity's stack on demand; null pages and pages already on the stack are
     * ignored, so each page appears at most once.
     */
    public synchronized static void pushDialog(Activity activity,
                                               DialogPage dialog) {
        try {
            Stack<DialogPage> stack = getOrCreateStack(activity, true);
            if (stack == null) {
                return;
            }
            if (dialog != null
                    && !stack.contains(dialog)) {
                stack.push(dialog);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Shorthand with no params; the previous top is paused rather than closed.
     */
    public static void showDialog(Activity activity,
                                  Class<? extends BaseDialog> clazz) {
        showDialog(activity, clazz, false);
    }

    public static void showDialog(Activity activity,
                                  Class<? extends BaseDialog> clazz,
                                  Map<String, Object> params) {
        showDialog(activity, clazz, params, false);
    }

    /**
     * setParams runs before initDialog because initDialog reads the parameters. When resumed is
     * true, onResume already shows the page, and the later show call finds it showing. The
     * previous top is peeked before the push. With useDelay it is closed 500 ms later on the new
     * page's Handler and stays on the stack as finished; otherwise it is only paused and stays
     * live underneath. A subclass without a public (Activity) constructor fails here as a
     * RuntimeException.
     */
    public static void showDialog(Activity activity,
                                  Class<? extends BaseDialog> clazz,
                                  Map<String, Object> params,
                                  boolean useDelay) {
        try {
            removeFinished(activity);
            Constructor<? extends BaseDialog> constructor = clazz.getConstructor(Activity.class);
            BaseDialog dialog = constructor.newInstance(activity);

            dialog.setParams(params);

            dialog.initDialog();

            if (resumed) {
                dialog.onResume();
            }

            final DialogPage last = peekDialog(activity);
            if (last != null) {
                if (useDelay) {
                    // 延时0.5秒
                    dialog.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDialog(last);
                        }
                    }, 500);
                } else {
                    last.onPause();
                }
            }
            dialog.show();
            pushDialog(activity, dialog);
            dialog.onShown();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Same as the full overload with params set to null.
     */
    public static void showDialog(Activity activity,
                                  Class<? extends BaseDialog> clazz,
                                  boolean useDelay) {
        showDialog(activity, clazz, null, useDelay);
    }

    public static void showDialogWithParams(Activity activity, Class<? extends BaseDialog> clazz, Map<String, Object> params) {
        showDialog(activity, clazz, params);
    }

    public static void showDialogWithOptions(Activity activity, Class<? extends BaseDialog> clazz, Map<String, Object> params, boolean useDelay) {
        showDialog(activity, clazz, params, useDelay);
    }

    /**
     * Presses back only when allowBack is true, the activity is not finishing and it implements
     * DialogMarker; overridePendingTransition(0, 0) turns off the activity transition animation.
     */
    public synchronized static void backPressActivity(Activity ctx,
                                                      boolean allowBack) {
        try {
            if (allowBack && !ctx.isFinishing()) {
                if (ctx instanceof DialogMarker) {
                    ctx.onBackPressed();
                    ctx.overridePendingTransition(0, 0);
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * finish runs first so the page is marked finished before its pause and destroy callbacks.
     */
    public static void closeDialog(DialogPage dialog) {
        try {
            // The stack is not touched here; the finished page is pruned by a later scan.
            dialog.finish();
            dialog.onPause();
            dialog.onDestroy();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public synchronized static void
    closeAllDialogs(Activity activity) {
        closeAll(activity, true);
    }

    /**
     * The Stack iterator runs from bottom to top, so live pages close bottom first. Every entry is
     * removed, the map entry is dropped, and the back press is attempted even when the activity
     * had no stack.
     */
    public synchronized static void
    closeAll(Activity activity, boolean allowBack) {
        try {
            Stack<DialogPage> stack = getStack(activity);
            if (stack == null) {
                backPressActivity(activity, allowBack);
                return;
            }
            for (Iterator<DialogPage> itr = stack.iterator();
                 itr.hasNext(); ) {
                DialogPage dialog = itr.next();
                if (dialog != null && !dialog.isReady()) {
                    closeDialog(dialog);
                }
                itr.remove();
            }
            stackMap.remove(activity);

            backPressActivity(activity, allowBack);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static Stack<DialogPage>
    getOrCreateStack(Activity activity, boolean create) {
        try {
            Stack<DialogPage> stack = stackMap.get(activity);
            if (stack == null && create) {
                stack = new Stack<>();
                stackMap.put(activity, stack);
            }
            return stack;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Pops finished pages until one live page is popped and closed; unlike closeDialog, this
     * removes the closed page from the stack. A null on top is popped and ends the loop.
     */
    public static void dismissTop(Activity activity) {
        try {
            Stack<DialogPage> stack = getStack(activity);
            if (stack == null) {
                return;
            }
            while (true) {
                if (stack.empty()) {
                    // 已经没有了
                    break;
                }
                DialogPage top = stack.pop();
                if (top == null) {
                    break;
                }
                if (top.isReady()) {
                    // 已关闭
                    continue;
                }
                // 关闭
                closeDialog(top);
                break;
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * May return a finished page; only removeFinished and the top-down walks prune those.
     */
    public static DialogPage peekDialog(Activity activity) {
        try {
            Stack<DialogPage> stack = getStack(activity);
            if (stack == null) {
                return null;
            }

            if (stack.empty()) {
                // 已经没有了
                return null;
            }
            return stack.peek();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static Stack<DialogPage> getStack(Activity activity) {
        return getOrCreateStack(activity, false);
    }

    /**
     * Also counts finished pages that are still on the stack.
     */
    public static int getDialogCount(Activity activity) {
        try {
            Stack<DialogPage> stack = getStack(activity);
            if (stack == null) {
                return 0;
            }
            return stack.size();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Closes the top live page, then shows the next live one, or presses back on a DialogMarker
     * activity when none remains.
     */
    public static void closeTop(Activity activity) {
        try {
            dismissTop(activity);
            resumeTopDialog(activity);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Unlike closeAll, this does nothing when the activity has no stack, so no back press happens.
     */
    public static void closeAllIfAny(Activity activity) {
        try {
            Stack<DialogPage> stack = getStack(activity);
            if (stack == null) {
                return;
            }
            closeAllDialogs(activity);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @SuppressWarnings({"ConstantConditions", "Duplicates"})
    public static void onActivityPause(Activity activity) {
        resumed = false;
        pauseTopDialog(activity);
    }

    /**
     * Only the topmost live page is resumed; pages below it stay paused.
     */
    public static void onActivityResume(Activity activity) {
        try {
            resumed = true;

            Stack<DialogPage> stack = getStack(activity);
            if (stack == null) {
                return;
            }
            while (!stack.empty()) {
                DialogPage dialog = stack.peek();
                if (dialog == null) {
                    return;
                }

                if (!dialog.isReady()) {
                    dialog.onResume();
                    return;
                } else {
                    stack.remove(dialog);
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @SuppressWarnings("Duplicates")
    private static void pauseTopDialog(Activity activity) {
        try {
            Stack<DialogPage> stack = getStack(activity);
            if (stack == null) {
                return;
            }
            while (!stack.empty()) {
                DialogPage dialog = stack.peek();
                if (dialog == null) {
                    return;
                }

                if (!dialog.isReady()) {
                    dialog.onPause();
                    return;
                } else {
                    stack.remove(dialog);
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * When the walk empties the stack or reaches a null, control falls through to the back press
     * below.
     */
    private static void resumeTopDialog(Activity activity) {
        try {
            Stack<DialogPage> stack = getStack(activity);
            if (stack == null) {
                return;
            }
            while (!stack.empty()) {
                DialogPage dialog = stack.peek();
                if (dialog == null) {
                    break;
                }
                if (!dialog.isReady()) {
                    dialog.onResume();
                    dialog.show();
                    return;
                } else {
                    stack.remove(dialog);
                }
            }

            // 返回
            if (activity instanceof DialogMarker) {
                activity.onBackPressed();
                activity.overridePendingTransition(0, 0);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * A HashMap with a chainable add, for example createParams().add("key_title", "Sign
     * in").add("key_show_back", true).
     */
    public static class DialogParams<K, V> extends HashMap<K, V> {
        public DialogParams<K, V>
        add(K key, V value) {
            super.put(key, value);
            return this;
        }

    }
}

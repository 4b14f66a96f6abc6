// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer from unity-classes.jar):
// no engine runs; the view stays empty and every UnitySendMessage is kept in order so that the
// start and the tests can read what the game would have received.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    private static final String TAG = "UnityPlayer";

    /**
     * Every message sent to the game, oldest first, as "gameObject|method|message".
     */
    private static final List<String> sentMessages = new ArrayList<>();

    private final Bundle settings = new Bundle();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d(TAG, "UnitySendMessage " + gameObject + "." + method + ": " + message);
        synchronized (sentMessages) {
            sentMessages.add(gameObject + "|" + method + "|" + message);
        }
    }

    public static List<String> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<>(sentMessages);
        }
    }

    public Bundle getSettings() {
        return settings;
    }

    /**
     * These do nothing in this stub; in Unity they start, pause, resume and stop the engine.
     */
    public void start() {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void lowMemory() {
    }

    /**
     * The game takes every input event.
     */
    public boolean injectEvent(InputEvent event) {
        return true;
    }
}

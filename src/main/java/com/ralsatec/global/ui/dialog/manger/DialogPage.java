/*
 * Declares what a dialog page must answer: supplying its content view and readiness, being shown
 * and finished, and receiving the host's activity and permission results, configuration changes,
 * new intents and lifecycle events.
 */
package com.ralsatec.global.ui.dialog.manger;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

/**
 * Lifecycle contract of a dialog page
 */
public interface DialogPage {

    View getContentView();
    boolean isReady();
    void show();
    void finish();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults);
    void onConfigurationChanged(Configuration newConfig);
    void onDestroy();
    void onPause();
    void onResume();
    void onNewIntent(Intent intent);
}

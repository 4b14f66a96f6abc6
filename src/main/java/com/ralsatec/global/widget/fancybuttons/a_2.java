package com.ralsatec.global.widget.fancybuttons;

import android.app.Activity;

/**
 * Screen orientation helper.
 */
public class a_2 {

    /**
     * The activity's current orientation, one of the Configuration.ORIENTATION_* values.
     */
    public static int h(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }
}

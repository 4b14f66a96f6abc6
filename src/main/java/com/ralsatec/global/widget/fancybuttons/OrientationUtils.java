package com.ralsatec.global.widget.fancybuttons;

import android.app.Activity;

/**
 * Screen orientation helper.
 */
public class OrientationUtils {

    /**
     * The activity's current orientation, one of the Configuration.ORIENTATION_* values.
     */
    public static int getOrientation(Activity activity) {
        // Unlike getScreenMode, this reads the configuration, not the pixel sizes.
        return activity.getResources().getConfiguration().orientation;
    }
}

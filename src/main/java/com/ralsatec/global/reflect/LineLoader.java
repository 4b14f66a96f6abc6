/*
 * Resolves the optional ThirdLine class by name, so callers get null instead of an error when it
 * is not packaged.
 */
package com.ralsatec.global.reflect;

import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.Logger;

public class LineLoader {

    private static final String TAG = "hgsdk." + LineLoader.class.getSimpleName();

    /**
     * Class.forName initializes the class; the unchecked cast does not check that it extends
     * BaseThird.
     */
    public static Class<? extends BaseThird> getThirdClass() {
        Class<? extends BaseThird> clsThirdLine = null;
        try {
            Logger.d(TAG, "getThirdLine");
            clsThirdLine = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.line.ThirdLine");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdLine...return null");

            return null;
        } catch (Exception e) {

        }
        return clsThirdLine;
    }
}

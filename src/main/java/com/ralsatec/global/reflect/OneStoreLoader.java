/*
 * Resolves the optional ThirdOneStore class by name, so callers get null instead of an error when
 * it is not packaged.
 */
package com.ralsatec.global.reflect;

import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.Logger;

public class OneStoreLoader {

    private static final String TAG = "hgsdk." + OneStoreLoader.class.getSimpleName();

    /**
     * Class.forName initializes the class; the unchecked cast does not check that it extends
     * BaseThird.
     */
    public static Class<? extends BaseThird> getThirdClass() {
        Class<? extends BaseThird> clsThirdOneStore = null;
        try {
            Logger.d(TAG, "getThirdOneStore");
            clsThirdOneStore = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.onestore.ThirdOneStore");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdOneStore...return null");

            return null;
        } catch (Exception e) {

        }
        return clsThirdOneStore;

    }
}

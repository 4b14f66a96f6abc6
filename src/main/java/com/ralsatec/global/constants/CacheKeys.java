/*
 * String constants for stored-value keys, each starting with the hgsdk prefix. The fields are
 * public static but not final, so any code can reassign them.
 */
package com.ralsatec.global.constants;

public class CacheKeys {

    public static final class Prefix {
        /**
         * Same text as the keys' prefix, but the keys are literals and do not read this field.
         */
        public static String prefix = "hgsdk";
    }

    // Sp
    public static String suidLk = "hgsdkSuidLk";
    public static String suidUn = "hgsdkSuidUn";
    public static String suidPsd = "hgsdkSuidPsd";

    public static String accountName = "hgsdkAccountName";
    public static String accountPsd = "hgsdkAccountPsd";

    // Tourist no longer prompt
    public static String touristNoLongerNotice = "hgsdkTouristNoLongerNotice";

}

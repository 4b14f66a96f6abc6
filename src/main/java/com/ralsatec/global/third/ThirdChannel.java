package com.ralsatec.global.third;

/**
 * 第三方渠道. The value is the server's "userType" (6 = suid and 9 = account login have no channel);
 * the tag names the channel in analytics. The pay-only channels carry values no user type uses.
 */
public enum ThirdChannel {
    TOURIST(0, "tourist", null),
    FB(1, "facebook", "com.facebook.login.LoginManager"),
    GOOGLE(2, "google", "com.ralsatec.global.third.google.ThirdGoogle"),
    TWITTER(5, "twitter", "com.ralsatec.global.third.tweet.ThirdTwitter"),
    LINE(8, "line", "com.ralsatec.global.third.line.ThirdLine"),
    HMS_LOGIN(10, "hms", "com.ralsatec.global.third.hms.ThirdHMS"),
    OPPO_LOGIN(11, "oppo", "com.ralsatec.global.third.oppo.ThirdOPPO"),
    /**
     * HMS and HMS_LOGIN share a tag and a class, and so do the two OPPO entries. The tag is not
     * unique; only the value tells login from pay.
     */
    HMS(20, "hms", "com.ralsatec.global.third.hms.ThirdHMS"),
    OPPO(21, "oppo", "com.ralsatec.global.third.oppo.ThirdOPPO"),
    VIVO(22, "vivo", "com.ralsatec.global.third.vivo.ThirdVivo"),
    ONE_STORE(23, "onestore", "com.ralsatec.global.third.onestore.ThirdOneStore"),
    BAZAAR(24, "bazaar", "com.ralsatec.global.third.bazaar.ThirdBazaar");

    private final int value;
    private final String tag;
    // null: built into the SDK (the tourist login)
    private final String className;

    ThirdChannel(int value, String tag, String className) {
        this.value = value;
        this.tag = tag;
        this.className = className;
    }

    public int getValueInt() {
        return value;
    }

    public String getTag() {
        return tag;
    }

    /**
     * True when the channel's implementation is packaged: its class is on the classpath.
     */
    public boolean isSupport() {
        if (className == null) {
            return true;
        }
        try {
            // Passing false only checks that the class is present, without running its static
            // setup. For FB the check is on the Facebook SDK itself.
            Class.forName(className, false, ThirdChannel.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * The channel of a user type, or null (suid, account and unknown types).
     */
    public static ThirdChannel create(int userType) {
        // The first match is returned. The values are distinct, so at most one channel fits.
        for (ThirdChannel channel : values()) {
            if (channel.value == userType) {
                return channel;
            }
        }
        return null;
    }

    /**
     * The analytics login_type of a user type.
     */
    public static String getLoginType(int userType) {
        // 9 and 6 are checked first because create has no channel for them.
        if (userType == 9) {
            return "account";
        }
        if (userType == 6) {
            return "suid";
        }
        ThirdChannel channel = create(userType);
        // An unknown type gives "", never null; e.g. 2 gives "google" and 3 gives "".
        return channel == null ? "" : channel.tag;
    }
}

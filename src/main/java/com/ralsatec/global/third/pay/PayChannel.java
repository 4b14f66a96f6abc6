/*
 * Lists each payment channel with its server code, a display label, and the class whose presence
 * decides availability. The MyCard sub-channels point at MY_CARD as their parent. fromCode maps
 * codes from server JSON to constants and skips invalid ones. isAvailable checks for the channel's
 * class by reflection. __MAX__ is the only constant built as invalid, and it is the fallback for
 * any unknown code.
 */
package com.ralsatec.global.third.pay;

public enum PayChannel {
    GOOGLE_PLAY(2, "Google Pay", "com.ralsatec.global.third.google.ThirdGoogle"),
    MY_CARD(-2, "MyCard", "1"),
    HMS(11, "HMS Pay", "com.ralsatec.global.third.hms.ThirdHMS"),
    VIVO(12, "VIVO Pay", "com.ralsatec.global.third.vivo.ThirdVivo"),
    ONE_STORE(13, "OneStore Pay", "com.ralsatec.global.third.onestore.ThirdOneStore"),
    OPPO(14, "OPPO Pay", "com.ralsatec.global.third.oppo.ThirdOPPO"),
    BAZAAR(15, "Cafe Bazaar", "com.ralsatec.global.third.bazaar.ThirdBazaar"),
    MYCARDBILLING_ZH839(MY_CARD, 3, "中華支付行動電話帳單", "1"),
    MYCARDBILLING_SNDH(MY_CARD, 4, "中華支付市內電話帳單", "1"),
    MYCARDBILLING_TGD(MY_CARD, 5, "台灣大哥大電信", "1"),
    MYCARDBILLING_YT(MY_CARD, 6, "亞太電信", "1"),
    MYCARDBILLING_WB(MY_CARD, 7, "台灣之星", "1"),
    MYCARDBILLING_YC(MY_CARD, 8, "遠傳電信", "1"),
    MYCARDPOINT(MY_CARD, 9, "MyCard會員扣點", "1"),
    MYCARDINGAME(MY_CARD, 10,  "MyCard點卡儲值", "1"),
    __MAX__(false, -1, null, "1");

    private final PayChannel parent;
    private boolean valid;
    private final int code;
    private final String label;
    private final String className;

    PayChannel(int code, String label, String className) {
        this(true, code, label, className);
    }

    PayChannel(PayChannel parent, int code, String label, String className) {
        this(parent, true, code, label, className);
    }

    /**
     * Every other constructor delegates here. A null parent marks a top-level channel, and valid
     * controls whether fromCode and isUsable accept the channel.
     */
    PayChannel(PayChannel parent, boolean valid, int code, String label, String className) {
        this.parent = parent;
        this.valid = valid;
        this.code = code;
        this.label = label;
        this.className = className;
    }

    PayChannel(boolean valid, int code, String label, String className) {
        this(null, valid, code, label, className);
    }

    /**
     * Returns the first valid constant with a matching code, in declaration order; for example,
     * code 9 gives MYCARDPOINT. Any other code falls through to __MAX__, and -1 does too, because
     * __MAX__ itself is skipped for being invalid.
     */
    public static final PayChannel fromCode(int code) {
        for (PayChannel payChannel : values()) {
            if (payChannel.isValid() && payChannel.getCode() == code) return payChannel;
        }
        return __MAX__;
    }

    public String getLabel() {
        return label;
    }

    public PayChannel getParent() {
        return parent;
    }

    public int getCode() {
        return code;
    }

    // "1" marks a channel that needs no optional SDK class
    public boolean isAvailable() {
        if (className.equals("1")) {
            return true;
        }
        // If the lookup throws an exception, such as ClassNotFoundException, the channel reports
        // itself unavailable.
        try {
            Class.forName(className);
            return true;
        } catch (Exception ignored) {}
        return false;
    }

    public boolean isValid() {
        return valid;
    }
}

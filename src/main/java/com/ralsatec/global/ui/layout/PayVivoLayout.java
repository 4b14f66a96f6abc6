package com.ralsatec.global.ui.layout;

import android.app.Activity;

import com.ralsatec.global.third.ThirdChannel;

/**
 * Payment two-tier: pays the order ("result") through vivo, whose server confirms the order itself.
 */
public class PayVivoLayout extends PayOppoLayout {

    public PayVivoLayout(Activity activity) {
        super(activity);
    }

    @Override
    protected ThirdChannel getChannel() {
        return ThirdChannel.VIVO;
    }
}

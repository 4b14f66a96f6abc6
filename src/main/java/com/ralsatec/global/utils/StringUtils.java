package com.ralsatec.global.utils;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.global.Global;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * Receives a tap on one of the agreement links set by setLinkText.
     */
    public interface OnLinkClickListener {
        /**
         * A null listener is only noticed on the first tap, in newUrlSpan.
         */
        void onClick(View widget, URLSpan span);
    }

    public static boolean isEmpty(CharSequence str) {
        // Whitespace counts as text: " " is not empty.
        return str == null || str.length() == 0;
    }

    /**
     * Only letters and digits are accepted; callers check the length themselves.
     */
    public static boolean isValidPassword(String password) {
        // The whole string must match, and "+" needs at least one character. "abc123" passes; "",
        // "abc 123" and non-ASCII letters fail.
        return password != null && password.matches("[A-Za-z0-9]+");
    }

    /**
     * Sets the lead-in text of strResId followed by the user agreement and privacy policy links
     * (and the rule agreement when Global has its address). Each link is a URLSpan of the address
     * Global holds, and a tap on it is handed to the listener.
     */
    public static void setLinkText(Context context, TextView textView, int strResId, final OnLinkClickListener listener) {
        Global global = Global.getInstance();
        // The lead-in text comes first, so appendLink puts a space before the first link label
        // too.
        SpannableStringBuilder builder = new SpannableStringBuilder(context.getText(strResId));
        appendLink(builder, context.getString(ResUtils.id(context, R.string.hg_str_user_agreement)), newUrlSpan(global.getUserAgrUrl(), listener));
        appendLink(builder, context.getString(ResUtils.id(context, R.string.hg_str_personnel_agreement)), newUrlSpan(global.getPrivacyAgrUrl(), listener));
        // The rule link is added only when Global has its address. The other two are always added.
        if (!TextUtils.isEmpty(global.getRuleAgrUrl())) {
            appendLink(builder, context.getString(ResUtils.id(context, R.string.hg_str_rule_agreement)), newUrlSpan(global.getRuleAgrUrl(), listener));
        }
        textView.setText(builder);
        // Without LinkMovementMethod, taps on the spans do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Fills the agreement line of a dialog with the user agreement and privacy policy labels (and
     * the rule agreement when Global has its address); a tap opens that agreement through
     * ProtocolHelper.
     */
    public static void setupAgreementText(final Activity activity, TextView textView) {
        // Starts empty, so the first label has no leading space.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendLink(builder, activity.getString(ResUtils.id(activity, R.string.hg_str_user_agreement)), newProtocolSpan(activity, "p_type_user"));
        appendLink(builder, activity.getString(ResUtils.id(activity, R.string.hg_str_personnel_agreement)), newProtocolSpan(activity, "p_type_privacy"));
        if (!TextUtils.isEmpty(Global.getInstance().getRuleAgrUrl())) {
            appendLink(builder, activity.getString(ResUtils.id(activity, R.string.hg_str_rule_agreement)), newProtocolSpan(activity, "p_type_rule"));
        }
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setupUserAgreement(Activity activity, TextView textView) {
        setupAgreementText(activity, textView);
    }

    public static void initAgreementText(Activity activity, TextView textView) {
        setupAgreementText(activity, textView);
    }

    private static void appendLink(SpannableStringBuilder builder, String label, Object span) {
        // The space goes only between items, never before the first.
        if (builder.length() > 0) {
            builder.append(' ');
        }
        int start = builder.length();
        builder.append(label);
        // EXCLUSIVE_EXCLUSIVE keeps text appended later, such as the next separating space,
        // outside this span.
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static URLSpan newUrlSpan(String url, final OnLinkClickListener listener) {
        return new URLSpan(url) {
            @Override
            public void onClick(View widget) {
                // Replaces URLSpan's own handling of the address. The listener receives the span
                // and can read its address.
                listener.onClick(widget, this);
            }
        };
    }

    private static ClickableSpan newProtocolSpan(final Activity activity, final String protocolId) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The protocol id is one of "p_type_user", "p_type_privacy" or "p_type_rule", as
                // set by setupAgreementText.
                ProtocolHelper.showProtocol(activity, protocolId);
            }
        };
    }
}

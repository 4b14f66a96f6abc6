/*
 * Full-screen dialog that shows agreement text, read line by line from a raw resource chosen by
 * the "protocol_type" param. A value of 0 selects one resource and any other value selects the
 * second. Type 0 shows a close icon and hides the covering text view. Other types hide the icon
 * and send touches on that view to a GestureDetector, where a single tap closes the dialog.
 * setParams must run before initViews, because both the visibility choices and the loaded text
 * depend on protocolType.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.ResUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * 服务协议
 */
public class ProtocolDialog extends BaseDialog implements View.OnTouchListener {

    private ImageView closeImage;
    private TextView protocolText;

    /**
     * Stays 0 when the param is absent.
     */
    private int protocolType = 0;

    private GestureDetector gestureDetector;
    private TextView covertText;


    public ProtocolDialog(Activity activity) {
        super(activity);
    }

    /**
     * A single tap-up closes the dialog and is reported as handled. Scrolls return false and are
     * not handled by this listener.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onBackClick();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return false;
        }
    }


    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        if (params.get("protocol_type") != null) {
            // A non-Integer value throws ClassCastException.
            protocolType = (Integer) params.get("protocol_type");
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_dialog_user_agreement;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == closeImage) {
            onBackClick();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event goes to the detector and is reported as consumed, so the covering view takes
        // all its touches whatever the detector decides.
        gestureDetector.onTouchEvent(event);
        return true;
    }


    @Override
    protected void initViews() {
        protocolText = findViewByResId(R.id.txt_protocol);
        closeImage = findViewByResId(R.id.img_close);
        covertText = findViewByResId(R.id.txt_covert);
        closeImage.setOnClickListener(this);
        //类型不为0时，增加触摸监听
        gestureDetector = new GestureDetector(activity, new GestureListener());
        // The detector is built for both types, but it only receives events when the touch
        // listener is attached in the else branch.
        if (protocolType == 0) {
            closeImage.setVisibility(View.VISIBLE);
            covertText.setVisibility(View.GONE);
            covertText.setOnTouchListener(null);
        } else {
            closeImage.setVisibility(View.GONE);
            covertText.setOnTouchListener(this);
        }
        protocolText.setText(loadProtocolText());
    }

    private CharSequence loadProtocolText() {
        Resources resources = getActivity().getResources();
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            // A missing raw resource throws a runtime exception that the IOException handler below
            // does not catch.
            if (protocolType == 0) {
                is = resources.openRawResource(ResUtils.id(activity, R.raw.hg_sdk_protocol));
            } else {
                is = resources.openRawResource(ResUtils.id(activity, R.raw.hg_sdk_heroid));
            }
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = br.readLine()) != null) {
                // readLine strips each line ending, including \r\n, and one "\n" is appended per
                // line. The text therefore always ends with a newline.
                sb.append(line).append("\n");
            }
            // The StringBuilder itself is returned as the CharSequence, and the finally block
            // closes the streams before the caller receives it.
            return sb;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when reading throws an IOException.
        return "";
    }

    @Override
    public void setContentView(View contentView) {
        // This uses the same full-screen, centered window as the other dialogs in this package.
        super.setContentView(contentView, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }
}

/*
 * Shows the available pay channels in a grid inside an untitled, non-cancelable dialog with a
 * transparent background. Tapping a cell marks it selected in PayChannelDialogAdapter, and 50 ms
 * later the dialog closes and passes the cell's position to the registered
 * OnPayChannelSelectListener. That position indexes the payChannels list given to the constructor.
 */
package com.ralsatec.global.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralsatec.global.R;
import com.ralsatec.global.third.pay.PayItem;
import com.ralsatec.global.ui.adapter.PayChannelDialogAdapter;
import com.ralsatec.global.ui.dialog.manger.ScreenSizedDialog;
import com.ralsatec.global.utils.ResUtils;

import java.util.List;

public class PayChannelDialog extends ScreenSizedDialog {

    private GridView gridView;
    private OnPayChannelSelectListener itemListener;
    private PayChannelDialogAdapter payAdapter;
    private List<PayItem> payChannels;

    public PayChannelDialog(Context context, List<PayItem> payChannels) {
        super(context);
        // Stored before initDialog runs, because initGridView hands this list to the adapter.
        this.payChannels = payChannels;
        initDialog();
    }

    private void initDialog() {
        // Window.requestFeature must run before setContentView, so this order is required.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(ResUtils.id(context, R.layout.hg_sdk_layout_paylist_dialog));
        // Neither back nor an outside touch closes the dialog; within this class it closes only
        // through an item tap.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);//禁止弹出框消失
        initGridView();

    }

    private void initGridView() {
        gridView = findViewById(ResUtils.id(context, R.id.gridview));
        payAdapter = new PayChannelDialogAdapter(context, payChannels, 0);
        gridView.setAdapter(payAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                payAdapter.setSelectedIndex(position);
                // setSelectedIndex marks the cell first, and the dismissal and callback are posted
                // 50 ms later. The dialog is dismissed before the listener runs, and with no
                // listener a tap only closes it.
                gridView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        if (itemListener != null) {
                            itemListener.onItemSelected(position);
                        }
                    }
                }, 50);

            }
        });
    }

    /**
     * The listener is read at tap time, so it can be set at any point before a channel is picked;
     * null is allowed.
     */
    public void setItemListener(PayChannelDialog.OnPayChannelSelectListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface OnPayChannelSelectListener {
        void onItemSelected(int position);
    }


}

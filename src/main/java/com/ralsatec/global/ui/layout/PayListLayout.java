/*
 * Shows the order's pay items in a two-column grid and starts an order for the one the player
 * taps. A grouped item opens PayChannelDialog with its members, and the member chosen there is
 * launched instead. While an order is being launched a loading spinner covers the layer; only a
 * result code of -2 ends the pay, and other codes leave the list open. Back opens PayTipDialog
 * rather than closing.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralsatec.global.R;
import com.ralsatec.global.third.pay.GroupedPayItem;
import com.ralsatec.global.third.pay.PayItem;
import com.ralsatec.global.third.pay.PayOrderLauncher;
import com.ralsatec.global.ui.adapter.PayChannelAdapter;
import com.ralsatec.global.ui.dialog.PayChannelDialog;
import com.ralsatec.global.ui.dialog.PayTipDialog;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.ResUtils;

import java.util.List;

/**
 * 支付列表: the pay items of the order ("channels"), one a row. Choosing one places the order
 * through PayOrderLauncher; a grouped item first lets the player choose one of its items. Back asks
 * through PayTipDialog whether to give up the pay.
 */
public class PayListLayout extends BaseLayout {

    /**
     * Used both for the grid's columns and by the adapter, so the two stay in step.
     */
    private static final int COLUMN_COUNT = 2;

    private List<PayItem> payItems;
    private PayChannelAdapter adapter;

    public PayListLayout(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_layout_paylist_dialog;
    }

    @Override
    protected View inflateContent() {
        View content = super.inflateContent();
        // The list comes from the caller's params; getParam returns null when none was passed.
        payItems = getParam("channels");
        GridView gridView = content.findViewById(ResUtils.id(activity, R.id.gridview));
        gridView.setNumColumns(COLUMN_COUNT);
        adapter = new PayChannelAdapter(activity, payItems, COLUMN_COUNT);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row as selected before acting, even when a group dialog
                // follows.
                adapter.setSelectedIndex(position);
                PayItem item = payItems.get(position);
                if (item instanceof GroupedPayItem) {
                    chooseInGroup(((GroupedPayItem) item).getItems());
                } else {
                    launchOrder(item);
                }
            }
        });
        return content;
    }

    @Override
    protected void onWindowShown() {
    }

    @Override
    protected void onBackPressed() {
        new PayTipDialog(activity).show();
    }

    private void chooseInGroup(final List<PayItem> items) {
        PayChannelDialog dialog = new PayChannelDialog(activity, items);
        dialog.setItemListener(new PayChannelDialog.OnPayChannelSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // position indexes the group's own list, not payItems.
                launchOrder(items.get(position));
            }
        });
        dialog.show();
    }

    private void launchOrder(PayItem item) {
        showLoading();
        PayOrderLauncher.launchOrder(activity, item, orderInfo, new PayOrderLauncher.PayCallback() {
            @Override
            public void onResult(int code, String message) {
                hideLoading();
                // -2 is the failure code, which finishWithResult passes to the game before closing
                // every layer and the host; any other code only hides the spinner and keeps the
                // list so the player can choose again.
                if (code == -2) {
                    finishWithResult(code, message);
                }
            }
        });
    }
}

/*
 * Fetches the payment channels for the order's goods and routes to the next step, with no content
 * layout of its own. onShowAfter shows loading and posts the request. GroupedPayItem.groupItems
 * groups the reply, and the size of the resulting list decides the path. A single entry that
 * resolves to one payment method is launched directly through PayOrderLauncher. A group with
 * several methods, or more than one entry, opens PayListLayout with the list. An empty, failed or
 * non-zero reply finishes with -2, and with several entries a bind reminder dialog may be overlaid
 * for tourists.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.constants.CacheKeys;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.PayTypeListResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.http.AbstractDomainCallback;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.pay.GroupedPayItem;
import com.ralsatec.global.third.pay.PayItem;
import com.ralsatec.global.third.pay.PayOrderLauncher;
import com.ralsatec.global.ui.dialog.BindDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.RequestUtils;

import java.util.HashMap;
import java.util.List;

/**
 * index interface
 * This interface is responsible for requesting the payment channel list and has no layout of its own
 * The display process is:
 * 1. Open the interface and show the loading animation
 * 2. Get the list of channels from the server. If there is no list of channels, then return to the SDK
 * 3. If you only have one, you can directly jump to payment; if you have two or more, you will jump to the payment list interface
 * ，PayListLayout
 */
public class PayIndexLayout extends BaseLayout {

    public PayIndexLayout(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }


    @Override
    protected int getNarrowWidth() {
        return 0;
    }

    @Override
    protected void onWindowShown() {
        // Tracks that the pay list window appeared, before any request is made.
        DataAnalyzeUtils.showPayListWindow(activity,null, orderInfo);
    }

    @Override
    protected void onHideWindow() {

    }

    @Override
    public void onShowAfter() {
        // Loading stays up until the list reply arrives; it is shown again if an order is
        // launched.
        showLoading();
        DataAnalyzeUtils.track(activity, "g_p_list_layout_end");
        requestPayList();
    }

    // request list
    private void requestPayList() {
        DataAnalyzeUtils.getPayList(activity,null, orderInfo);
        HashMap<String, Object> params = new HashMap<>();
        // The list is requested per goods, with the order's goods id sent as propId.
        params.put("propId", orderInfo.getGoodsId());
        RequestUtils.post(activity, ServerConfig.Endpoint.PAY_TYPE_LIST.getUrl(), params,
                new AbstractDomainCallback<PayTypeListResult>(PayTypeListResult.class) {
                    @Override
                    public void onSuccess(PayTypeListResult model, boolean cached) {
                        // Tracked before the null check, so a null model is recorded as the string
                        // "null".
                        DataAnalyzeUtils.returnPayList(activity,null, orderInfo, String.valueOf(model),  "1", "success");
                        hideLoading();
                        if (model == null || model.getCode() != 0) {
                            // A null model finishes with an empty message, and a non-zero code
                            // finishes with the server's message.
                            finishWithResult(-2, model == null ? "" : model.getMsg());
                            return;
                        }
                        PayItem[] items = model.payTypes;
                        StringBuilder debugSb = new StringBuilder();
                        if (items != null) {
                            for (PayItem item : items) {
                                debugSb.append(item.channelName);
                                debugSb.append(",");
                            }
                        }
                        if (items == null || items.length == 0) {
                            finishWithResult(-2, "No payment channel");
                            return;
                        }
                        // The grouped list, not the raw array, drives routing, so its emptiness is
                        // checked separately.
                        final List<PayItem> payItems = GroupedPayItem.groupItems(items, activity);
                        if (payItems == null || payItems.size() == 0) {
                            finishWithResult(-2, "No valid payment channel");
                            return;
                        }
                        if (payItems.size() == 1) {
                            final PayItem payItem = payItems.get(0);
                            // A lone grouped entry is unwrapped: zero children fail, one child is
                            // launched directly, and several children open PayListLayout with the
                            // one-entry list.
                            if (payItem instanceof GroupedPayItem) {
                                GroupedPayItem groupedPayItem = (GroupedPayItem) payItem;
                                if (groupedPayItem.getItems() == null
                                        || groupedPayItem.getItems().isEmpty()) {
                                    finishWithResult(-2, "No valid payment channel");
                                    return;
                                } else if (groupedPayItem.getItems().size() == 1) {
                                    // Single payment method, launch the order directly
                                    showLoading();
                                    // Loading was hidden when the reply arrived, so it is shown
                                    // again for the launch. The callback hides it, and only code
                                    // -2 finishes this layout; other codes leave it open here.
                                    PayOrderLauncher.launchOrder(activity,
                                            groupedPayItem.getItems().get(0), orderInfo,
                                            new PayOrderLauncher.PayCallback() {
                                                @Override
                                                public void onResult(int code, String message) {
                                                    hideLoading();
                                                    if (code == -2) {
                                                        finishWithResult(code, message);
                                                    }
                                                }
                                            });
                                } else {
                                    // Multiple payment methods，Go to channel display layout
                                    openLayout(PayListLayout.class,
                                            createParams().put("channels", payItems), true);
                                }
                            } else {
                                // Single payment method, launch the order directly
                                showLoading();
                                // A lone plain item is launched as is, with the same callback rule
                                // that only -2 ends the layout.
                                PayOrderLauncher.launchOrder(activity, payItem, orderInfo,
                                        new PayOrderLauncher.PayCallback() {
                                            @Override
                                            public void onResult(int code, String message) {
                                                hideLoading();
                                                if (code == -2) {
                                                    finishWithResult(code, message);
                                                }
                                            }
                                        });
                            }
                        } else {
                                // Multiple payment methods，Go to channel display layout, the reminder over it
                                openLayout(PayListLayout.class,
                                        createParams().put("channels", payItems), true);
                            // The bind reminder is checked only when the login result's bind
                            // notice flag is 1. It comes after PayListLayout is opened, so the
                            // dialog sits over the list.
                            if (Global.getInstance().getLoginResult().getBindNoticeFlag() == 1) {
                                // A missing preference counts the same as "0", meaning the tourist
                                // has not turned the reminder off.
                                String touristNoLongerNotice = ConfigUtil.readConfigFromSharedPreferences(
                                        activity,
                                        CacheKeys.touristNoLongerNotice);
                                if (Global.getInstance().getLoginResult().getLoginType() == ThirdChannel.TOURIST.getValueInt()
                                        && (touristNoLongerNotice == null || touristNoLongerNotice.equals("0"))) {
                                    DialogManager.showDialog(activity, BindDialog.class, DialogManager.createParams()
                                            .add("key_overlay", true)
                                            .add("key_not_show", 1)
                                            .add("type", "pay_layout"));
                                }
                            }
                            }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Errors are tracked with an empty list and status "0" and then finish
                        // with -2 and the error message.
                        DataAnalyzeUtils.returnPayList(activity,null, orderInfo, "",
                                "0", msg);
                        // Loading failed
                        finishWithResult(-2, msg);
                    }

                });
    }
}

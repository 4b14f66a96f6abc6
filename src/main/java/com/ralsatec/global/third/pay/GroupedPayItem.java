/*
 * Filters a raw array of pay items down to those usable right now and folds every item whose
 * channel has a parent channel into one GroupedPayItem per parent, so the MyCard sub-channels show
 * up as a single entry. groupItems is the entry point, and the constructor and addItem exist only
 * to build groups for it. getItems exposes the members. getRoot and getChannel consult parent when
 * it is set; otherwise the group reports the parent channel it was built for.
 */
package com.ralsatec.global.third.pay;

import android.content.Context;

import com.ralsatec.global.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupedPayItem extends PayItem {
    private List<PayItem> items;
    private PayItem parent;

    /**
     * The group takes the parent of the first item's channel, so the item passed in must have a
     * channel with a parent, or the group's channel is null.
     */
    public GroupedPayItem(PayItem payItem, Context context) {
        channel = payItem.channel.getParent();
        items = new ArrayList<>(1);
        items.add(payItem);
    }

    /**
     * Input order is kept, and a group sits where its first member appeared. For GOOGLE_PLAY,
     * MYCARDPOINT, MYCARDBILLING_YT the result is the Google item followed by one MY_CARD group
     * holding both MyCard items. A null array gives an empty list.
     */
    public static List<PayItem> groupItems(PayItem[] payItems, Context context) {
        int netType = NetworkUtils.getNetworkType(context);
        List<PayItem> resultList = new ArrayList<>();
        if (payItems == null) return resultList;
        List<GroupedPayItem> groups = new ArrayList<>();
        for (PayItem item : payItems) {
            // An item is dropped if its channel's class cannot be loaded, or if it fails the
            // validity and network check in PayChannelUtils.isUsable.
            if (!item.getChannel().isAvailable() || !item.isAvailable(netType)) {
                continue;
            }
            PayChannel parentChannel = item.channel.getParent();
            if (parentChannel != null) {
                GroupedPayItem group = null;
                for (GroupedPayItem groupItem : groups) {
                    // Enum constants are unique, so identity comparison is enough to find the
                    // existing group for this parent.
                    if (groupItem.channel == parentChannel) {
                        group = groupItem;
                        break;
                    }
                }
                if (group == null) {
                    GroupedPayItem groupedPayItem = new GroupedPayItem(item, context);
                    groups.add(groupedPayItem);
                    resultList.add(groupedPayItem);
                } else {
                    group.addItem(item);
                }
                continue;
            }
            resultList.add(item);
        }
        return resultList;
    }

    private void addItem(PayItem item) {
        items.add(item);
    }

    @Override
    public PayItem getRoot() {
        return parent == null ? null : parent.getRoot();
    }

    @Override
    public PayChannel getChannel() {
        return parent == null ? channel : parent.getChannel();
    }

    public List<PayItem> getItems() {
        return items;
    }
}

/*
 * Shows payment channels in columnCount columns with one checked item. It keeps the caller's list
 * by reference. selectedIndex, -1 for none, is set by setSelectedIndex, which redraws every row,
 * and is read back through getSelectedChannel. getView draws each channel's icon and name, the
 * check mark, and dividers placed according to columnCount.
 */
package com.ralsatec.global.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.third.pay.PayChannelUtils;
import com.ralsatec.global.third.pay.PayItem;
import com.ralsatec.global.utils.ResUtils;

import java.util.List;

public class PayChannelAdapter extends BaseAdapter {

    private Context context;
    private List<PayItem> payChannels;
    class ViewHolder {

        public ImageView logoView;
        public TextView nameView;
        public ImageView checkView;
        public TextView horizontalDividerView;
        public TextView verticalDividerView;

    }

    private int selectedIndex = -1;
    private int columnCount;

    public PayChannelAdapter(Context context, List<PayItem> payChannels, int columnCount) {
        this.context = context;
        this.payChannels = payChannels;
        this.columnCount = columnCount;
    }

    /**
     * Out-of-range values, including those left after the list shrinks, are reported as -1, so
     * getSelectedChannel returns null rather than throwing.
     */
    private int getSelectedIndex() {
        if(selectedIndex < 0 || payChannels == null || selectedIndex >= payChannels.size())
            return -1;
        return selectedIndex;
    }

    /**
     * The index is not range-checked here; getView compares it directly, so an out-of-range value
     * checks no row.
     */
    public void setSelectedIndex(int i) {
        selectedIndex = i;
        notifyDataSetChanged();
    }

    public PayItem getSelectedChannel() {
        int i = getSelectedIndex();
        if(i == -1)
            return null;
        else
            return payChannels.get(i);
    }

    @Override
    public int getCount() {
        return payChannels == null ? 0 : payChannels.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of an exception.
        return payChannels != null && position >= 0 && position < payChannels.size() ? payChannels.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return  position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null list gives a count of 0, so this guard is reached only by direct calls.
        if (payChannels == null)
            return convertView;

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, ResUtils.id(context, R.layout.hg_sdk_layout_paylist_item), null);
            holder.logoView = convertView.findViewById(ResUtils.id(context, R.id.logo));
            holder.nameView = convertView.findViewById(ResUtils.id(context, R.id.name));
            holder.checkView = convertView.findViewById(ResUtils.id(context, R.id.check));
            holder.horizontalDividerView = convertView.findViewById(ResUtils.id(context, R.id.horizontalDivider));
            holder.verticalDividerView = convertView.findViewById(ResUtils.id(context, R.id.verticalDivider));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PayItem channel = payChannels.get(position);
        holder.logoView.setBackgroundResource(ResUtils.id(context, PayChannelUtils.getPayIconRes(channel.getChannel())));
        // channelName is shown when it is non-empty; otherwise the channel's label is used.
        holder.nameView.setText(!TextUtils.isEmpty(channel.channelName) ? channel.channelName : channel.getChannel().getLabel());
        //最后一行不显示横分割线
        boolean isLastRow = columnCount == 2 ? (getCount()%2 == 0 ? position >= getCount()-2 : position >= getCount()-1) : position >= getCount()-1;
        if(isLastRow){
            holder.horizontalDividerView.setVisibility(View.GONE);
        } else {
            holder.horizontalDividerView.setVisibility(View.VISIBLE);
        }
        //双列时偶数位显示竖分割线
        if(columnCount == 2 && position % 2 == 0){
            holder.verticalDividerView.setVisibility(View.VISIBLE);
        } else {
            holder.verticalDividerView.setVisibility(View.GONE);
        }

        // Compares the raw selectedIndex, so -1 leaves every row unchecked.
        if(position == selectedIndex)
            holder.checkView.setBackgroundResource(ResUtils.id(context,R.drawable.hg_sdk_icon_pay_check));
        else
            holder.checkView.setBackgroundResource(ResUtils.id(context,R.drawable.hg_sdk_icon_pay_uncheck));

        return convertView;

    }
}

/*
 * Lists payment channels for a dialog and gives the row at selectedIndex its own text and
 * background colours. setSelectedIndex stores the index and redraws. getView sets each row's name
 * and colours through the rounded layout's delegate. The list is kept by reference.
 */
package com.ralsatec.global.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.third.pay.PayItem;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.widget.roundview.RoundLinearLayout;
import com.ralsatec.global.widget.roundview.RoundViewDelegate;

import java.util.List;

public class PayChannelDialogAdapter extends BaseAdapter {

    private Context context;
    private List<PayItem> payChannels;
    class ViewHolder {

        public RoundLinearLayout rootLayout;
        public TextView nameView;

    }

    private int selectedIndex = -1;

    public PayChannelDialogAdapter(Context context, List<PayItem> payChannels, int columnCount) {
        this.context = context;
        this.payChannels = payChannels;
    }



    /**
     * There is no range check: -1 or an index past the end leaves every row in the unselected
     * style.
     */
    public void setSelectedIndex(int i) {
        selectedIndex = i;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return payChannels == null ? 0 : payChannels.size();
    }

    @Override
    public Object getItem(int position) {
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
        // A new row stores its holder as the tag, so recycled views reuse the looked-up children.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, ResUtils.id(context, R.layout.hg_sdk_layout_paylist_dialog_item), null);
            holder.rootLayout = convertView.findViewById(ResUtils.id(context, R.id.root));
            holder.nameView = convertView.findViewById(ResUtils.id(context, R.id.name));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Unlike PayChannelAdapter, the name is channelName with no fallback label.
        PayItem channel = (PayItem) getItem(position);
        // 样式相关
        holder.nameView.setText(channel.channelName);
        RoundViewDelegate delegate = holder.rootLayout.getDelegate();
        // Both branches set the text and background colour, so a recycled row never keeps the
        // selected look.
        if(position == selectedIndex){// 选中状态
            holder.nameView.setTextColor(Color.parseColor("#ffffffff"));
            delegate.setBackgroundColor(Color.parseColor("#fff33a48"));
        } else {
            holder.nameView.setTextColor(Color.parseColor("#ff393d40"));
            delegate.setBackgroundColor(Color.parseColor("#ffe3e3e3"));
        }

        return convertView;

    }
}

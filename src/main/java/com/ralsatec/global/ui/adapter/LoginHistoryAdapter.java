/*
 * Feeds a list view of past login accounts; each row shows a type name and icon, an optional
 * common-use tag and the last login time. The constructor copies the given users into its own
 * list. getView binds each row through a ViewHolder cached in the view tag. A tap on a row's
 * delete area hands that row's SdkUser to the listener set by setOnDeleteListener.
 */
package com.ralsatec.global.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.oversea.DateFormatUtils;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<SdkUser> items;
    private OnHistoryItemClickListener listener;

    /**
     * userList must not be null. Later changes to it are not seen, because the items live in a
     * separate list.
     */
    public LoginHistoryAdapter(Context context, ArrayList<SdkUser> userList) {
        this.context = context;
        items = new ArrayList<SdkUser>();
        items.addAll(userList);
    }

    /**
     * With no listener set, taps do nothing.
     */
    private void notifyItemClicked(int position, View view) {
        if (listener != null)
            listener.onItemClick(items.get(position));
    }

    @Override
    public SdkUser getItem(int index) {
        return items.get(index);
    }

    public void setOnDeleteListener(
            OnHistoryItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int index) {
        // Ids are plain positions, so they change when the data changes.
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row's ViewHolder stores itself as the tag, so recycled rows recover it with
        // getTag.
        if (convertView == null) {
            convertView = View.inflate(context,
                    ResUtils.id(context,R.layout.hg_sdk_item_login_history_popwindow), null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SdkUser user = getItem(position);
        if (user == null) {
            // INVISIBLE rather than GONE keeps the row's height for a null user.
            holder.contentLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.contentLayout.setVisibility(View.VISIBLE);
            CommonUtils.setUserTypeName(context, holder.nameView, user);
            CommonUtils.setUserTypeDrawable(holder.iconView, user.loginType);
            // Every branch sets the tag visibility and the time text, so a recycled row never
            // keeps values from an earlier user. An empty formatted time clears the text.
            if (user.isCommonUse) {
                holder.commonTagView.setVisibility(View.VISIBLE);
            } else {
                holder.commonTagView.setVisibility(View.GONE);
            }
            String timeStr = DateFormatUtils.formatLoginTime(context, user.lastLoginTime);
            if (!TextUtils.isEmpty(timeStr)) {
                holder.timeView.setText(context.getString(ResUtils.id(context, R.string.hg_str_last_login))+"："+ timeStr);
            } else {
                holder.timeView.setText("");
            }


            holder.deleteAccountLayout.setVisibility(View.VISIBLE);
            // The listener is reset on each bind, so the captured position always matches the
            // row's current user.
            holder.deleteAccountLayout.setOnClickListener(v -> {
                notifyItemClicked(position, v);
            });
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    /**
     * Receives the SdkUser of the row whose delete area was tapped.
     */
    public interface OnHistoryItemClickListener {
        void onItemClick(SdkUser user);
    }

    public class ViewHolder {
        public final ImageView iconView;
        public final TextView nameView;
        public final TextView timeView;
        public final TextView commonTagView;
        public final LinearLayout deleteAccountLayout;
        public final LinearLayout contentLayout;

        public ViewHolder(View convertView) {
            Context c = convertView.getContext();
            iconView = convertView.findViewById(ResUtils.id(c, R.id.imgAcIcon));
            nameView = convertView.findViewById(ResUtils.id(c, R.id.txtName));
            timeView = convertView.findViewById(ResUtils.id(c, R.id.txtTime));
            commonTagView = convertView.findViewById(ResUtils.id(c, R.id.txtCommon));
            deleteAccountLayout = convertView.findViewById(ResUtils.id(c, R.id.layout_del_account));
            contentLayout = convertView.findViewById(ResUtils.id(c, R.id.item_content));
            convertView.setTag(this);
        }

    }


}

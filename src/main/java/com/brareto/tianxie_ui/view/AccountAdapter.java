/*
 * Binds a caller-owned list of UserInfo to dropdown rows that show each account and a delete icon.
 * Layout and view ids are looked up by name at runtime through getIdentifier. The row holder is
 * cached on the view under the "view_holder" id, so recycled rows skip findViewById. Tapping the
 * delete icon only reports the position; removing the entry and calling notifyDataSetChanged are
 * left to the listener.
 */
package com.brareto.tianxie_ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareto.core.common.bean.UserInfo;

import java.util.List;

/**
 * 已保存账号的下拉列表：每行显示账号和删除按钮。
 * 使用调用方传入的列表本身，调用方删除条目后调用 notifyDataSetChanged 刷新。
 */
public class AccountAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<UserInfo> mUserInfos;
    private OnItemClickListener mOnItemClickListener;

    public AccountAdapter(Activity activity, List<UserInfo> userInfos) {
        this.mActivity = activity;
        this.mUserInfos = userInfos;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty dropdown.
        return mUserInfos == null ? 0 : mUserInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this expects a non-null list and a position inside it.
        return mUserInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the ids after a removed entry shift down by one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Resolved by name, so the host resources must define an id named view_holder; the holder
        // is stored under that key rather than as the plain tag.
        int holderKey = mActivity.getResources().getIdentifier("view_holder", "id", mActivity.getPackageName());
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(
                    mActivity.getResources().getIdentifier("brareto_item_account", "layout", mActivity.getPackageName()), parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvAccount = (TextView) convertView.findViewById(
                    mActivity.getResources().getIdentifier("brareto_tv_item_account", "id", mActivity.getPackageName()));
            viewHolder.ivDelete = (ImageView) convertView.findViewById(
                    mActivity.getResources().getIdentifier("brareto_iv_item_delete", "id", mActivity.getPackageName()));
            convertView.setTag(holderKey, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(holderKey);
        }
        viewHolder.tvAccount.setText(mUserInfos.get(position).getUserAccount());
        // 删除按钮：交给外部确认后删除
        viewHolder.ivDelete.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position);
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Receives the row's position as it was when the row was last bound.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private static class ViewHolder {
        TextView tvAccount;
        ImageView ivDelete;
    }
}

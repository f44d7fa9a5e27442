/*
 * Shows a full-screen user-center dialog with a list of tabs on the left and a ViewPager of web
 * pages on the right, one page per TabBean. A caller gets an instance from getInstance(Activity)
 * and must call init before showing it, because init inflates the layout, builds every page, picks
 * the first tab and registers a broadcast receiver that can replace the tab list. Tapping a tab
 * switches the pager page and the web view that back presses act on, except the share tab, which
 * opens a share chooser. Each tab's red badge depends on the tab's point value and a number stored
 * in preferences under the tab's event key. onStop unregisters the receiver, and back steps
 * through web history before dismissing.
 */
package com.brareto.user_center;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brareto.core.beans.TabBean;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.PreferenceUtil;
import com.brareto.user_center.ui.BaseWebView;
import com.brareto.user_center.util.AndroidBug5497Workaround;
import com.brareto.user_center.view.CheckableRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class UserCenterDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Replaced by every getInstance(Activity) call and cleared by release.
     */
    public static UserCenterDialog sInstance;
    private Activity mActivity;
    private ViewPagerAdapter viewPagerAdapter;
    private UserCenterAdapter userCenterAdapter;
    /**
     * Static, so init's values stay reachable through the class after the dialog is gone.
     */
    public static String sGameInfo;
    public static String sDeviceInfo;
    private List<TabBean> tabList;
    private UnionUserInfo userInfo;

    private ViewPager viewPager;
    private View transparentView;
    private ListView leftBarLv;
    private UserCenterReceiver userCenterReceiver;
    /**
     * registerReceiver appends the host package name, so a sender must broadcast this string plus
     * the same package name.
     */
    public final String ACITON_USER_CENTER_UPDATE = "com.dalan.userCenter.update" ;
    private BaseWebView webView;
    private CheckableRelativeLayout preCheckBox;
    /**
     * Passed to UserCenterCallback.resetLoop when the receiver is unregistered;
     * NORMAL_INTERVAL_TIME is passed when it is registered.
     */
    public final int FREE_INTERVAL_TIME = 2;
    public final int NORMAL_INTERVAL_TIME = 1;

    /**
     * Index into tabList of the tab shown first; stays 0 when targetTab is null or matches
     * nothing.
     */
    private int targetTabPosition = 0;


    View view;
    /**
     * Page i belongs to tab i; initView fills it once, and the pager only attaches and detaches
     * these views.
     */
    private List<View> mViews = new ArrayList<View>();
    /**
     * Stored under the view_holder id tag because getView overwrites the plain tag with the tab's
     * event string.
     */
    private static class ViewHolder {
        CheckedTextView textView;
    }

    /**
     * Always builds a new dialog; any earlier instance is only dropped from the static field.
     */
    public static UserCenterDialog getInstance(Activity ctx) {
        sInstance = new UserCenterDialog(ctx);
        return sInstance;
    }

    /**
     * Returns null before the first getInstance(Activity) call and after release.
     */
    public static UserCenterDialog getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        return null;
    }

    /**
     * Clears the static reference only when this class currently holds an instance; dismissing
     * also leads to onStop, which unregisters the receiver.
     */
    public void release() {
        if (sInstance != null) {
            if (isShowing()) {
                dismiss();
            }
            sInstance = null;
        }
    }


    private UserCenterDialog(Activity activity) {
        // The theme is looked up by name in the host package; getIdentifier returns 0 when no such
        // style exists.
        super(activity, activity.getResources().getIdentifier("Dialog_Fullscreen", "style", activity.getPackageName()));
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * The first tab whose image name contains targetTab wins; for example, with image names
     * "usercenter_button_gift" and "usercenter_button_account" and targetTab "account",
     * targetTabPosition becomes 1.
     */
    public void init(UnionUserInfo userInfo, List<TabBean> list, String targetTab, String deviceInfo, String gameInfo) {
        this.userInfo = userInfo;
        this.tabList = list;
        sGameInfo = gameInfo;
        sDeviceInfo = deviceInfo;
        LogUtil.d("userInfo = " + userInfo);
        LogUtil.d("tabList = " + list);
        LogUtil.d("targetTab = " + targetTab);
        if (targetTab != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getImage_name().contains(targetTab)) {
                    targetTabPosition = i;//找到精准的位置
                    break;
                }
            }
        }
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(mActivity.getResources().getIdentifier("dialog_usercenter", "layout", mActivity.getPackageName()), null);
        setContentView(view);
        // Both adapters read tabList and mViews when called, so they may be created before the
        // pages exist.
        userCenterAdapter = new UserCenterAdapter();
        viewPagerAdapter = new ViewPagerAdapter();
        transparentView = view.findViewById(mActivity.getResources().getIdentifier("dalan_uc_transparent", "id", mActivity.getPackageName()));
        leftBarLv = (ListView) view.findViewById(mActivity.getResources().getIdentifier("dalan_uc_lv_left_bar", "id", mActivity.getPackageName()));
        viewPager = (ViewPager) view.findViewById(mActivity.getResources().getIdentifier("dalan_viewpager", "id", mActivity.getPackageName()));
        leftBarLv.setAdapter(userCenterAdapter);
        leftBarLv.setOnItemClickListener(this);
        LogUtil.d("targetTabPosition = " + targetTabPosition);
        leftBarLv.setItemChecked(targetTabPosition, true);
        initListener();
        registerReceiver();
        // Must run before viewPager.setAdapter so the pager's first getCount already sees every
        // page.
        initView();
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(targetTabPosition, false);
        // Pages within seven positions of the current one stay attached; pages further away are
        // detached by destroyItem but kept in mViews, so their web views are not rebuilt.
        viewPager.setOffscreenPageLimit(7);
        setCanceledOnTouchOutside(true);
        AndroidBug5497Workaround.assistActivity(mActivity);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // lp is read and written back unchanged, so only gravity and cancel-on-outside-touch
        // differ from the theme.
        dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
        setCanceledOnTouchOutside(true);
        WindowManager windowManager = mActivity.getWindowManager();
        windowManager.getDefaultDisplay();
        dialogWindow.setAttributes(lp);
    }


    /**
     * Every tab's URL starts loading here, during init, not when the tab is first selected; the
     * target tab's web view is kept so back presses work before any tap.
     */
    private void initView() {
        for (int i = 0; i < tabList.size(); i++) {
            view=mActivity.getLayoutInflater().inflate(mActivity.getResources().getIdentifier("dalan_uc_viewpager_webview", "layout", mActivity.getPackageName()), null);
            BaseWebView webView = (BaseWebView) view.findViewById(mActivity.getResources().getIdentifier("dalan_uc_wb", "id", mActivity.getPackageName()));
            ImageView noNetIv = (ImageView) view.findViewById(mActivity.getResources().getIdentifier("dalan_uc_iv_no_net", "id", mActivity.getPackageName()));
            Button reloadBtn = (Button) view.findViewById(mActivity.getResources().getIdentifier("dalan_uc_btn_reload", "id", mActivity.getPackageName()));
            webView.setImageView(noNetIv);
            webView.setReloadBtn(reloadBtn);
            webView.setUserInfo(userInfo);
            webView.loadUrl(tabList.get(i).getUrl());
            if (i == targetTabPosition) {
                this.webView = webView;
            }
            LogUtil.e("union 加载地址 = " + tabList.get(i).getUrl());

            mViews.add(view);
        }

    }

    protected void initListener() {
        leftBarLv.setOnItemClickListener(this);
        transparentView.setOnClickListener(this);
    }

    private void registerReceiver() {
        // The loop interval is set before the receiver goes live; unRegisterReceiver sets the
        // other value.
        UserCenterCallback.resetLoop(NORMAL_INTERVAL_TIME);
        userCenterReceiver = new UserCenterReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACITON_USER_CENTER_UPDATE+ mActivity.getPackageName());
        // Android 13 and later require an export flag for runtime receivers; RECEIVER_NOT_EXPORTED
        // keeps out broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(userCenterReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(userCenterReceiver, intentFilter);
        }
        LogUtil.d("registerReceiver "+"ACITON_USER_CENTER_UPDATE");
    }

    private void unRegisterReceiver() {
        // The loop is reset on every call, but the null check makes sure the receiver is
        // unregistered only once.
        UserCenterCallback.resetLoop(FREE_INTERVAL_TIME);
        if (userCenterReceiver != null) {
            mActivity.unregisterReceiver(userCenterReceiver);
            userCenterReceiver = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d("usercenter -  onitemclick") ;
        TabBean tabBean = tabList.get(position);
        if (!tabBean.getText().equals("分享") && mViews.size() > position) {
            webView = (BaseWebView) mViews.get(position).findViewById(mActivity.getResources().getIdentifier("dalan_uc_wb", "id", mActivity.getPackageName()));
            viewPager.setCurrentItem(position, false);
            ((CheckableRelativeLayout) view).setChecked(true);
            preCheckBox = (CheckableRelativeLayout) view;
        } else {
            shareGame();
            ((CheckableRelativeLayout) view).setChecked(false);
            if (preCheckBox != null) {
                preCheckBox.setChecked(true);
            } else {
                leftBarLv.setItemChecked(targetTabPosition, true);
            }
        }
    }



    /**
     * Reads tabList on every call, so after the receiver swaps the list, notifyDataSetChanged
     * shows the new tabs.
     */
    private class UserCenterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tabList.size();
        }

        @Override
        public Object getItem(int position) {
            return tabList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            LogUtil.e("----------------------1");
            if (convertView == null) {
                convertView = new CheckableRelativeLayout(mActivity);
                viewHolder = new ViewHolder();
                viewHolder.textView = ((CheckableRelativeLayout) convertView).getTextView();
                convertView.setTag(mActivity.getResources().getIdentifier("view_holder", "id", mActivity.getPackageName()), viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag(mActivity.getResources().getIdentifier("view_holder", "id", mActivity.getPackageName()));
            }
            viewHolder.textView.setText(tabList.get(position).getText());
            // The drawable name comes from the image name; for example, "usercenter_button_gift"
            // becomes "dalan_uc_selector_img_gift".
            int drawableId = mActivity.getResources().getIdentifier(tabList.get(position).getImage_name().replace("usercenter_button", "dalan_uc_selector_img"), "drawable", mActivity.getPackageName());
            Drawable drawable = mActivity.getResources().getDrawable(drawableId);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.textView.setCompoundDrawables(null, drawable, null, null);
            LogUtil.e("----------------------2");
            LogUtil.d("position = " + position);
            int exist_tab_point = PreferenceUtil.getInt(mActivity.getApplicationContext(), tabList.get(position).getEvent());
            ImageView redPointIv = (ImageView) convertView.findViewById(mActivity.getResources().getIdentifier("dalan_uc_item_iv_ren_point", "id", mActivity.getPackageName()));
            // The badge is hidden only when the tab point is not -1 and is at most the stored
            // value: a point of 3 with a stored 3 hides it, a stored 2 shows it, and a point of -1
            // always shows it.
            if (tabList.get(position).getTab_point() <= exist_tab_point && tabList.get(position).getTab_point() != -1) {
                redPointIv.setVisibility(View.GONE);

            } else {
                redPointIv.setVisibility(View.VISIBLE);

            }
            LogUtil.e("----------------------3");
            // Both branches are needed because recycled rows keep the divider visibility from
            // their previous position.
            if (position == tabList.size() - 1) {
                convertView.findViewById(mActivity.getResources().getIdentifier("dalan_uc_item_tv_driver", "id", mActivity.getPackageName())).setVisibility(View.GONE);
            }
            if (position != tabList.size() - 1) {
                convertView.findViewById(mActivity.getResources().getIdentifier("dalan_uc_item_tv_driver", "id", mActivity.getPackageName())).setVisibility(View.VISIBLE);
            }
            convertView.setTag(tabList.get(position).getEvent());
            return convertView;
        }
    }

    /**
     * 分享游戏
     */
    private void shareGame() {
        // Nothing happens when no "shareInfo" text is stored or it is empty.
        String message = PreferenceUtil.getString(mActivity, "shareInfo");
        if (!TextUtils.isEmpty(message)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            mActivity.startActivity(Intent.createChooser(intent, "游戏分享"));
        }
    }

    @Override
    public void onClick(View v) {
        // The transparent area around the content works as a close area.
        if (v == transparentView) {
            dismiss();
        }
    }

    private class ViewPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        /**
         * A page can still be attached from an earlier pass, so it is detached before being added
         * at index 0.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //当前页滑动被选中的view有父节点则删除
            View view = mViews.get(position);
            if(view.getParent()!= null){
                ((ViewPager)view.getParent()).removeView(view);
            }
            ((ViewPager)container).addView(view, 0);
            return view;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only removes the view from the container; mViews keeps it for the next
            // instantiateItem.
            container.removeView(mViews.get(position));
        }
    }

    /**
     * Acts on the first tab whose event matches and stores its point value, so getView hides the
     * badge on later binds; the view work is posted to the UI thread, so callers on any thread may
     * use it.
     */
    public void hideTabPoint(final String event){
        for (int i = 0; i < tabList.size(); i++) {
            if (tabList.get(i).getEvent().equals(event)) {
                if (tabList.get(i).getTab_point()!=-1) {
                    PreferenceUtil.putInt(mActivity, event, tabList.get(i).getTab_point());
                }
                final int finalI = i;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("finalI ="+finalI);
                        LogUtil.e("getChildAt ="+leftBarLv.getChildAt(finalI - leftBarLv.getFirstVisiblePosition()));
                        LogUtil.e("getChildAt ="+tabList.size());
                        // ListView children cover only the visible rows, so the index is made
                        // relative to them; for example, tab 5 with first visible row 2 is child
                        // 3, and a row off screen gives null.
                        View itemView = leftBarLv.getChildAt(finalI - leftBarLv.getFirstVisiblePosition());
                        if (itemView != null) {
                            ImageView iv = (ImageView) itemView.findViewById(mActivity.getResources().getIdentifier("dalan_uc_item_iv_ren_point", "id", mActivity.getPackageName()));
                            iv.setVisibility(View.GONE);
                            userCenterAdapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            }
        }
    }

    public class UserCenterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("UserCenterReceiver onReceive");
            // Replaces the whole list from the "tab_list" extra; mViews and their web views are
            // not rebuilt.
            tabList = (List<TabBean>) intent.getSerializableExtra("tab_list");
            LogUtil.e(tabList.toString());
            userCenterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        LogUtil.e("停止");
        super.onStop();
        unRegisterReceiver();
    }


    @Override
    public void onBackPressed() {
        LogUtil.e("返回");
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            mActivity.setResult(Activity.RESULT_OK);
            dismiss();
        }
    }
}

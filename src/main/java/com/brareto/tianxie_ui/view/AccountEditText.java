/*
 * Drives the account input on the login and one-key-register screens: binding the activity's
 * views, a clear icon and a dropdown of saved accounts. initVariable loads the saved users from
 * UserDao in time order and must run before initView and initListener, which read that list and
 * those views. The dropdown is a PopupWindow listing the users; tapping a row passes that user to
 * the reset listener, and its delete action opens a confirm dialog that removes the user from the
 * database and from the list. After a delete the code keeps the stored cur account pointing at the
 * first remaining user and tells the reset or clear listener what the field should show.
 */
package com.brareto.tianxie_ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.db.UserDao;
import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.core.utils.DimensionUtil;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.activity.BaseActivity;
import com.brareto.tianxie_ui.activity.LoginActivity;
import com.brareto.tianxie_ui.activity.OneKeyRegisterActivity;
import com.brareto.tianxie_ui.present.LoginPresent;

import java.util.List;

public class AccountEditText extends IComponentEditText implements TextWatcher, View.OnClickListener {

    private EditText mEtxAccount;
    private LinearLayout mLlytAccount;


    private Activity mActivity;

    private ImageView mIvClearAccount, mIvShowAccount;
    private OnResetAccountInfoListener onResetAccountInfoListener;
    private OnResetAccountInfoListener onClearAccountInfoListener;
    private OnAccountChangeListener onAccountChange;

    private PopupWindow popupWindow;

    /**
     * Tracks whether this class opened the popup; the toggle in showRecentlyList reads it to
     * choose between closing and reopening.
     */
    private Boolean isPopupWindowShow = false;

    /**
     * Saved users newest first as returned by findAllByTimeOrder; deletions remove entries here as
     * well as in the database.
     */
    private List<UserInfo> userInfos;

    private AccountAdapter accountAdapter;

    public AccountEditText(Activity activity) {

        this.mActivity = activity;

    }

    @Override
    protected void initVariable() {
        mLlytAccount =  mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_llyt_account", "id", mActivity.getPackageName()));
        mEtxAccount =  mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_etx_account", "id", mActivity.getPackageName()));
        mIvClearAccount = (ImageView) mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_iv_clear_account", "id", mActivity.getPackageName()));
        mIvShowAccount = (ImageView) mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_iv_show_account", "id", mActivity.getPackageName()));

        // Loaded once per initVariable call, so accounts saved later are not in the dropdown until
        // it is called again.
        userInfos = UserDao.getInstance(mActivity).findAllByTimeOrder();

        //为下拉框设置默认 tag
        mIvShowAccount.setTag("sdk_second_accountlogin_account_dropdown");
        //注册或登陆的区分 tag添加
        if(mActivity.getLocalClassName().equals(OneKeyRegisterActivity.class.getName())) {
            // The tags set in this method are values stored on the two icons, chosen by which
            // screen hosts the field and, on login, by whether the BaseActivity reports a first
            // entry.
            mIvClearAccount.setTag("sdk_first_accountregister_account_delete");
            //限制输入字符
            mEtxAccount.setKeyListener(new NumberKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    // On the register screen only ASCII letters and digits are accepted; any other
                    // character typed is dropped.
                    return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                }
                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_TEXT;
                }
            });
        } else if(mActivity.getLocalClassName().equals(LoginActivity.class.getName())) {
            // Casts the host to BaseActivity, so this branch needs a BaseActivity host.
            if (!getBaseActivity().isFirstIn()) {
                //仅用于登陆页面，且不是首次进入
                mIvClearAccount.setTag("sdk_second_accountlogin_account_delete");
                mIvShowAccount.setTag("sdk_second_accountlogin_account_list_delete");
            }
        }
    }

    @Override
    protected void initView() {

        // The dropdown icon is shown only when LoginPresent reports this is not a first entry, the
        // host is LoginActivity and at least one saved user exists; otherwise it keeps the
        // visibility it has in the layout.
        if (!LoginPresent.isFirstIn(mActivity)) {
            if (mActivity instanceof LoginActivity
                    && userInfos != null && userInfos.size() > 0) {
                mIvShowAccount.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initListener() {
        mIvClearAccount.setOnClickListener(this);
        mIvShowAccount.setOnClickListener(this);
        mEtxAccount.addTextChangedListener(this);

    }

    @Override
    public EditText getEditText() {
        return mEtxAccount;
    }

    @Override
    public void setViewVisibility(@IdRes int resId, int visibility) {
        mActivity.findViewById(resId).setVisibility(visibility);
    }

    @Override
    public IComponentEditText setOnClearClickListener(View.OnClickListener onClearClickListener) {
        return null;
    }


    @Override
    public void onClick(View v) {
        // The click is passed to UiUtil together with the activity before the icon-specific
        // handling.
        UiUtil.onClick(mActivity,v);
        int id = v.getId();
        if (id == mIvClearAccount.getId()) {
            mEtxAccount.setText("");
            mIvClearAccount.setVisibility(View.GONE);

        } else if (id == mIvShowAccount.getId()) {

            showRecentlyList();

        }
    }

    /**
     * 显示最近列表
     */
    private void showRecentlyList() {

        // Acts as a toggle: a second tap closes the open popup, otherwise a new popup and adapter
        // are built over the current list.
        if(popupWindow != null && isPopupWindowShow) {
            //关闭 PP
            isPopupWindowShow = false;
            popupWindow.dismiss();

        }else{
            //打开 PP
            mIvShowAccount.setImageResource(
                    mActivity.getResources().getIdentifier("brareto_arrow_up","drawable",mActivity.getPackageName()));
            // 获取layout
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View view = inflater.inflate(
                    mActivity.getResources().getIdentifier("brareto_lv_account","layout",mActivity.getPackageName()),
                    null);
            ListView accountLv = (ListView) view.findViewById(
                    mActivity.getResources().getIdentifier("brareto_lv_account","id",mActivity.getPackageName()));

            // 隐藏垂直滚动条
            accountLv.setVerticalScrollBarEnabled(false);
            // 创建账号列表 adapter
            accountAdapter = new AccountAdapter(mActivity, userInfos);
            accountLv.setAdapter(accountAdapter);
            // 给账号列表中的 item 设置删除动作
            accountAdapter.setOnItemClickListener(position -> {
                showSureDialog(position);
            });
            // 账号列表中的 item 的点击事件
            accountLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position,
                                        long id) {

                    if (onResetAccountInfoListener != null) {
                        // The row position indexes userInfos directly.
                        onResetAccountInfoListener.onResetAccountInfo(userInfos.get(position));
                    }
                    //关闭 PP
                    isPopupWindowShow = false;
                    popupWindow.dismiss();
                }
            });
            // 设置显示个数
            double showItemNum = userInfos.size() < 4 ? userInfos.size() : 3.5;
            // 设置popupwindow 的大小
            int inputWidth = DimensionUtil.dip2px(304f, mActivity);
            // Height is 45dp per row plus 2px per row; with 2 users it is dip2px(45)*2+4, and with
            // 5 users, if dip2px(45f) returns 90, it is 90*3.5+7 = 322.
            popupWindow = new PopupWindow(view,
                    inputWidth,
                    (int) (DimensionUtil.dip2px(45f, mActivity) * showItemNum + 2 * showItemNum));

            popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(null);
            // 设置popupwindow 的位置
            // 获取账号输入框的在屏幕位置的 x y 坐标
            int[] xyinput = new int[2];
            // The popup is placed from the account row's on-screen position, 5dp below its
            // measured bottom edge.
            mLlytAccount.getLocationOnScreen(xyinput);
            popupWindow.showAtLocation(mLlytAccount, Gravity.RIGHT | Gravity.TOP,
                    xyinput[0],
                    xyinput[1] + mLlytAccount.getMeasuredHeight() + DimensionUtil.dip2px(5f, mActivity));
            isPopupWindowShow = true;
            // Whatever dismisses the popup, the arrow icon returns to the down state.
            popupWindow.setOnDismissListener(() -> mIvShowAccount.setImageResource(
                    mActivity.getResources().getIdentifier("brareto_arrow_down", "drawable", mActivity.getPackageName())));
        }
    }

    /**
     * Builds the confirm dialog for deleting the user at this position; the position indexes
     * userInfos, which the confirm action then edits.
     */
    private void showSureDialog(final int position) {
        UserDao userDao = UserDao.getInstance(mActivity);
        final Dialog dialog = new Dialog(mActivity,
                mActivity.getResources().getIdentifier("sure_dialog","style",mActivity.getPackageName()));
        dialog.setContentView(
                mActivity.getResources().getIdentifier("brareto_sure_dialog","layout",mActivity.getPackageName()));
        // 点击布局外部是否消失
        dialog.setCancelable(false);

        // 获取布局中的id
        RelativeLayout rlSureRoot = (RelativeLayout) dialog.findViewById(
                mActivity.getResources().getIdentifier("drakhorse_sure_root","id",mActivity.getPackageName()));
        TextView tvSure = (TextView) dialog.findViewById(
                mActivity.getResources().getIdentifier("drakhorse_tv_sure","id",mActivity.getPackageName()));
        TextView tvCancle = (TextView) dialog.findViewById(
                mActivity.getResources().getIdentifier("drakhorse_tv_cancle","id",mActivity.getPackageName()));
        TextView tvContent = (TextView) dialog.findViewById(
                mActivity.getResources().getIdentifier("drakhorse_content","id",mActivity.getPackageName()));
        // 给布局赋值
        tvContent.setText("确定要删除帐号" + userInfos.get(
                position).getUserAccount());

        // 区别横竖屏显示
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the dialog root is narrowed to 265dp; landscape keeps the layout's
            // width.
            ViewGroup.LayoutParams layoutParams = rlSureRoot.getLayoutParams();
            layoutParams.width = DimensionUtil.dip2px(265, mActivity);
            rlSureRoot.setLayoutParams(layoutParams);
        }

        // 给布局中的控件设置监听事件
        tvSure.setOnClickListener(v -> {
            // 设置确定框消失
            dialog.dismiss();

            // 从数据库删除帐号
            userDao.delete(userInfos.get(position).getUserAccount());

            // 长度等于1时，删除后，下拉图标消失
            if (userInfos.size() == 1) {
                // Checked before the removal below, so a size of 1 means the list is about to
                // become empty.
                mIvShowAccount.setVisibility(View.GONE);
                popupWindow.dismiss();
            }
            //获取此时输入框账号，用于后面帐号删除之后更新界面的判断
            //输入账号
            String inputAccount = mEtxAccount.getText().toString().trim();

            //cur 当前帐号
            String curAccount = userDao.findPassword("cur");


            //现帐号删除后更新 cur frag
            UserInfo deleteUserInfo = userInfos.get(position);
            // The stored cur account was read before any update in this handler, so the check
            // after this branch compares against the value from before the delete. If the deleted
            // user is the one typed in the field, the field is refilled with the new first user,
            // or cleared through the clear listener when none remain.
            if (deleteUserInfo.getUserAccount().equals(inputAccount)) {
                isPopupWindowShow = false;
                popupWindow.dismiss();
                //删除帐号
                userInfos.remove(position);
                if (userInfos.size() > 0) {
                    // 如果长度大于 0，则带出第一个帐号密码
                    if (onResetAccountInfoListener != null) {
                        onResetAccountInfoListener.onResetAccountInfo(userInfos.get(0));
                    }
                } else {
                    // 如果长度为 0，则清空数据
                    if (onClearAccountInfoListener != null) {
                        onClearAccountInfoListener.onResetAccountInfo(deleteUserInfo);
                    }
                }

            } else {
                //其他帐号删除后更新 cur frag
                //删除帐号
                userInfos.remove(position);
                //先清
                userDao.update("cur", "");
                //在刷
                if (userInfos.size() > 0) {
                    // Deleting another user resets cur to the first remaining user, or leaves it
                    // empty when the list is now empty, then tells the clear listener.
                    userDao.update("cur", userInfos.get(0).getUserAccount());
                }
                if (onClearAccountInfoListener != null) {

                    onClearAccountInfoListener.onResetAccountInfo(deleteUserInfo);

                }

            }
            // If the deleted user was the stored cur account, cur is moved to the first remaining
            // user or left empty.
            if (deleteUserInfo.getUserAccount().equals(curAccount)) {
                //先清
                userDao.update("cur", "");
                //在刷
                if (userInfos.size() > 0) {
                    userDao.update("cur", userInfos.get(0).getUserAccount());
                }
            }
            // adapter 更新
            accountAdapter.notifyDataSetChanged();
            // Sent on every confirmed delete, after the list and database are updated.
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_accountlogin_account_list_delete_yes", mActivity));
            // 重新设置窗口大小
            if (userInfos.size() < 4 && userInfos.size() > 0 && popupWindow != null && popupWindow.isShowing()) {
                // Within this branch the size is 1 to 3, so the count always equals the size and
                // the popup shrinks to fit the remaining rows.
                double showItemNum = userInfos.size() < 4 ? userInfos.size() : 3.5;
                popupWindow.update(DimensionUtil.dip2px(304f, mActivity),
                        (int) (DimensionUtil.dip2px(45f, mActivity) * showItemNum + 2 * showItemNum));

            }
        });

        tvCancle.setOnClickListener(v -> {
            //埋点 删除帐号确认框 取消。
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_accountlogin_account_list_delete_no", mActivity));
            // 设置框消失
            dialog.dismiss();
        });

        dialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The clear icon appears when text is entered into an empty field, that is when after is
        // nonzero; afterTextChanged hides it again once the field is empty.
        if (TextUtils.isEmpty(s)) {
            if (after != 0) {
                mIvClearAccount.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The account change is reported only when the field becomes empty, and only to a set
        // listener (OneKeyRegisterActivity sets none).
        if (TextUtils.isEmpty(s)) {
            mIvClearAccount.setVisibility(View.GONE);
            if (onAccountChange != null) onAccountChange.onAccountChange(mEtxAccount.getText().toString());
        }

    }

    public void setOnResetAccountInfoListener(OnResetAccountInfoListener onResetAccountInfoListener){
        this.onResetAccountInfoListener = onResetAccountInfoListener;
    }

    public void setOnClearAccountInfoListener(OnResetAccountInfoListener onClearAccountInfoListener) {
        this.onClearAccountInfoListener = onClearAccountInfoListener;
    }

    public void setOnAccountChange(OnAccountChangeListener onAccountChange) {
        this.onAccountChange = onAccountChange;
    }

    public interface OnResetAccountInfoListener{
        void onResetAccountInfo(UserInfo info);
    }

    public interface OnAccountChangeListener{
        void onAccountChange(String account);
    }

    /**
     * Returns the list this class holds, so the caller sees later deletions.
     */
    public List<UserInfo> getUserInfos() {
        return userInfos;
    }

    private BaseActivity getBaseActivity(){
        return (BaseActivity)mActivity;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // A showing popup would stay at its old screen position, so it is closed and rebuilt 300ms
        // later when the new layout has been measured.
        if (popupWindow != null && popupWindow.isShowing()) {
            if (mEtxAccount != null) {
                popupWindow.dismiss();
                isPopupWindowShow = false;
                mEtxAccount.postDelayed(() -> showRecentlyList(), 300);
            }
        }
    }
}

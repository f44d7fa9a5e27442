package com.brareto.user_center.invoke;

import android.app.Activity;

import com.brareto.core.beans.TabBean;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.user_center.UserCenterDialog;

import java.util.List;

public class InvokeUi {

    public void showUserCenter(Activity activity, UnionUserInfo userInfo, List<TabBean> tabsItems, String loadPicType, String pointsJsonStr, String loadUrl) {
        UserCenterDialog userCenterDialog = UserCenterDialog.getInstance(activity);
        userCenterDialog.init(userInfo, tabsItems, loadPicType, pointsJsonStr,loadUrl);
        userCenterDialog.show();
    }

    public void dimissUserCenter(Activity activity) {
        UserCenterDialog userCenterDialog = UserCenterDialog.getInstance();
        userCenterDialog.dismiss();
    }

}

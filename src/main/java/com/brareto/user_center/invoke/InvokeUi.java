/*
 * Thin entry point that opens and closes the user-center dialog obtained from
 * UserCenterDialog.getInstance.
 */
package com.brareto.user_center.invoke;

import android.app.Activity;

import com.brareto.core.beans.TabBean;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.user_center.UserCenterDialog;

import java.util.List;

public class InvokeUi {

    public void showUserCenter(Activity activity, UnionUserInfo userInfo, List<TabBean> tabsItems, String targetTab, String deviceInfo, String gameInfo) {
        UserCenterDialog userCenterDialog = UserCenterDialog.getInstance(activity);
        // Fills the dialog with the user, tab, target-tab, device and game data before show
        // displays it.
        userCenterDialog.init(userInfo, tabsItems, targetTab, deviceInfo,gameInfo);
        userCenterDialog.show();
    }

    public void dimissUserCenter(Activity activity) {
        // Uses the argument-less getInstance, so it reaches the dialog that an earlier
        // showUserCenter created.
        UserCenterDialog userCenterDialog = UserCenterDialog.getInstance();
        userCenterDialog.dismiss();
    }

}

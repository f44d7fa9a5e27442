/*
 * Carries out the user-center actions that UserCenterCallback reaches by reflection, mostly by
 * delegating to the UnionSDK singleton: its logout callback, floating window, loop reset and
 * current user's token.
 */
package com.brareto.user_center;

import android.content.Context;
import android.widget.Toast;

import com.brareto.core.UnionSDK;
import com.brareto.core.common.bean.SdkInfo;
import com.brareto.core.utils.PreferenceUtil;
import com.brareto.core.utils.UiUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterCallbackInner {
    public static void logout(Context context, String message){
        // The logout callback is notified with a null result before the toast and before the
        // floating window is hidden.
        UnionSDK.sLogoutInnerCallback.onSuccess(null);
        Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
        UnionSDK.getInstance().hideFloatWindow();
    }

    public static void backToLogin(Context context, String message){
        // 显示登录tab
        PreferenceUtil.putBoolean(UnionSDK.getInstance().getContext(), "is_show_login_tab", true);
        // Unlike logout, this path first stores the is_show_login_tab flag, then notifies the
        // callback and hides the window, and shows the toast last.
        UnionSDK.sLogoutInnerCallback.onSuccess(null);
        UnionSDK.getInstance().hideFloatWindow();
        Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
    }

    public static void jumpToBrowser(Context context, String url) {
        UiUtil.jumpToBrowser(context, url);
    }

    public static void invokeRealName(Context context){

    }

    public static void realNameCallback(Context context, int result){

    }

    public static void resetLoop(int duration) {
        UnionSDK.getInstance().resetLoop(duration);
    }

    public static String getAddicaionInfo(){
        // Builds a JSON object with the current access token under accessToken and the SDK app id
        // under appId.
        String token = UnionSDK.getInstance().getUserInfo().getAccess_token();
        JSONObject json = new JSONObject();
        try {
            json.put("accessToken", token);
            json.put("appId", SdkInfo.getInstance().getAppId());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only if a put throws JSONException.
        return null;
    }
}

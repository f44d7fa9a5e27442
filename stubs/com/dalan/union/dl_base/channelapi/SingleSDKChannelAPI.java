// Stand-in for the channel framework's single-SDK channel base (com.dalan.union, not available
// here). A channel adapter extends SingleSDK; ChannelInterface creates it by name and forwards the
// game's calls to it.
package com.dalan.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Intent;

import com.dalan.union.dl_base.channelapi.bean.DLUserInfo;
import com.dalan.union.dl_base.interfaces.IAccountActionListener;
import com.dalan.union.dl_base.interfaces.IDispatcherCb;

import org.json.JSONObject;

public class SingleSDKChannelAPI {

    public abstract static class SingleSDK {

        /** Set by login; the channel reports an account logout to it. */
        protected IAccountActionListener accountActionListener;
        /** The logged-in user, filled by the channel. */
        protected DLUserInfo dLUserInfo;
        /** Channel id from the app's meta-data, set by ChannelInterface when it loads the channel. */
        protected String mChannelId;

        public abstract void init(Activity activity, boolean debug, IDispatcherCb callback);

        public void login(Activity activity, IDispatcherCb callback, IAccountActionListener accountListener) {
            accountActionListener = accountListener;
        }

        public abstract void logout(Activity activity, IDispatcherCb callback);

        public abstract void buy(Activity activity, String orderId, String roleId, String roleName, String roleLevel,
                                 String serverId, String serverName, String productName, String productID,
                                 String price, int count, int totalPrice, String callBackUrl, String ext,
                                 IDispatcherCb callback);

        public abstract void exit(Activity activity, IDispatcherCb callback);

        public abstract void openUserCenter(Activity activity, IDispatcherCb callback);

        public void onCreate(Activity activity) {
        }

        public void onStart(Activity activity) {
        }

        public void onResume(Activity activity, IDispatcherCb callback) {
        }

        public void onPause(Activity activity) {
        }

        public void onStop(Activity activity) {
        }

        public void onDestroy(Activity activity) {
        }

        public void onRestart(Activity activity) {
        }

        public void onNewIntent(Activity activity, Intent intent) {
        }

        public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        }

        public void uploadUserData(Activity activity, JSONObject params) {
        }

        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        }

        /** Returns whether the login answer was taken. */
        public boolean onLoginRsp(String resultJson) {
            return true;
        }

        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                               int[] grantResults) {
        }
    }
}

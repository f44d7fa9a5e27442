/*
 * Sends the activation request and turns its JSON answer into one callback result. Parsing happens
 * inside the BCallback handed to BHttpUtil.post, so the UnionCallBack runs on whatever thread that
 * callback runs on. Three failures are kept apart, each with its own text from
 * NewAccountHttpHelper: no answer, an answer whose "ret" is not 1, and a body that does not parse.
 */
package com.brareto.core.httpServer;

import android.text.TextUtils;

import com.brareto.core.UnionApplication;
import com.brareto.core.common.constants.Url;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.utils.BCallback;
import com.brareto.core.utils.BHttpUtil;
import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.PreferenceUtil;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Init activation. A successful answer ("ret" == 1) hands its "content" to the callback and keeps
 * the share text it carries ("share_info") under the preference "shareInfo", which the user
 * center reads.
 */
public class AccountHttpHelper {

    private static AccountHttpHelper sInstance;

    private AccountHttpHelper() {
    }

    public static synchronized AccountHttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AccountHttpHelper();
        }
        return sInstance;
    }

    public void activate(Map<String, Object> params, final UnionCallBack unionCallBack) {
        BHttpUtil.getInstance().post(Url.ACTIVATE_URL, params, new BCallback() {
            @Override
            public void onResponse(String result) {
                LogUtil.d("activate : " + result);
                try {
                    JSONObject body = new JSONObject(result);
                    // getInt throws when "ret" is missing or not a number, so such a body ends in
                    // the parse-failure branch, not the server-error one.
                    if (body.getInt("ret") == 1) {
                        JSONObject content = body.getJSONObject("content");
                        // optString gives "" when share_info is absent, so such an answer
                        // overwrites an older stored share text with an empty one.
                        PreferenceUtil.putString(UnionApplication.getContext(), "shareInfo", content.optString("share_info"));
                        unionCallBack.onSuccess(content);
                    } else {
                        String msg = body.optString("msg");
                        // A missing or empty "msg" falls back to the generic network text.
                        unionCallBack.onFailure(TextUtils.isEmpty(msg) ? NewAccountHttpHelper.ERROR_NET_EXCEPTION_O : msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    unionCallBack.onFailure(NewAccountHttpHelper.ERROR_DATA_ANALAYSIS);
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure(NewAccountHttpHelper.ERROR_NET_EXCEPTION);
            }
        });
    }
}

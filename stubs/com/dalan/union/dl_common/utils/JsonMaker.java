// Stand-in for the channel framework's JSON helper (com.dalan.union, not available here): builds
// the login result the game bridge reads ("uid", "session_id").
package com.dalan.union.dl_common.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMaker {

    public static JSONObject makeLoginResponse(String uid, String name, String sessionId, String channelId,
                                               boolean guest, String extra) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("name", name);
            json.put("session_id", sessionId);
            json.put("channel_id", channelId);
            json.put("guest", guest);
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

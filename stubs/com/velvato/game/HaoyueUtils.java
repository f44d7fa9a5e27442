// Stand-in for the game's helper that hands the login result to the game's scripts (game code, not
// available here): the values go to Unity as one JSON message.
package com.velvato.game;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class HaoyueUtils {

    public static void unitySendLoginInfo(String uid, String sessionId, String userId, String gameId,
                                          String gameChannelId, String channelId, String gameName,
                                          String gameVersion) {
        JSONObject info = new JSONObject();
        try {
            info.put("uid", uid);
            info.put("session_id", sessionId);
            info.put("user_id", userId);
            info.put("game_id", gameId);
            info.put("game_channel_id", gameChannelId);
            info.put("channel_id", channelId);
            info.put("game_name", gameName);
            info.put("game_version", gameVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("driver", "LoginInfo", info.toString());
    }
}

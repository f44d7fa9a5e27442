/*
 * Keeps one GameSDK in a static field: createGameSDK always replaces it, getGameSDK creates one
 * only when none is held yet, and getSDKType reads the channel's type from that instance's hy
 * config.
 */
package com.velvato.game.sdks;

import com.dalan.union.dl_base.channelapi.ChannelInterface;
import com.velvato.game.GameActivity;

/**
 * Game-side holder of the GameSDK bridge. GameSDK reads GameActivity.This when it is built, so the
 * bridge is made only once that activity exists.
 */
public class GameSDKManager {
	private static final String DEFAULT_SDK_TYPE = "000021";
	private static GameSDK sGameSDK;

	/**
	 * Makes a new bridge for the activity now in GameActivity.This and keeps it.
	 */
	public static GameSDK createGameSDK() {
		sGameSDK = new GameSDK();
		return sGameSDK;
	}

	public static GameSDK getGameSDK() {
		// A bridge made lazily here stays in place until createGameSDK replaces it.
		if (sGameSDK == null) {
			sGameSDK = new GameSDK();
		}
		return sGameSDK;
	}

	/**
	 * The hy channel type for this package: the value of hyconfig.properties under the channel ID,
	 * else "000021". Resolved here without GameSDK.getSdkType, which calls this method.
	 */
	public static String getSDKType() {
		String channelId = ChannelInterface.getChannelID();
		// Checked before getGameSDK so that no bridge is built without an activity; e.g. a null or
		// empty channel ID gives "000021" in the same way.
		if (GameActivity.This == null || channelId == null || channelId.equals("")) {
			return DEFAULT_SDK_TYPE;
		}
		String type = getGameSDK().getHyConfig().getProperty(channelId);
		if (type == null || type.equals("")) {
			return DEFAULT_SDK_TYPE;
		}
		return type;
	}
}

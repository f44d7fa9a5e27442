/*
 * Connects the Unity game to the ChannelInterface channel SDK. Unity-side calls arrive here, often
 * as JSON strings; they are parsed and forwarded to ChannelInterface, and results go back to
 * Unity's "driver" object through UnitySendMessage or HaoyueUtils. init2 must run first, because
 * its callback sets isInit and login checks that flag. The role fields are shared state:
 * createRole, enterScene and roleUpgrade overwrite them on the UI thread, then uploadUserData
 * reports them. setUid stores the id that extFunc later pairs with a token, and each lifecycle
 * method calls the superclass hook before the matching ChannelInterface hook.
 */
package com.velvato.game.sdks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dalan.union.dl_base.adapter.ActionListenerAdapter;
import com.dalan.union.dl_base.channelapi.ChannelInterface;
import com.dalan.union.dl_base.interfaces.IDispatcherCb;
import com.velvato.game.GameActivity;
import com.velvato.game.HaoyueUtils;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSDK extends GameSDKInterface {
	private String TAG = "Unity";
	
	/**
	 * Read once when the object is built, so every later call uses whatever Activity
	 * GameActivity.This held at that moment.
	 */
	private Activity activity = GameActivity.This;
	/**
	 * Only the init2 callback sets this, and only on result code 0; until then login just logs and
	 * returns.
	 */
	private boolean isInit = false;
	/**
	 * Controls only showLog; the direct Log.d and Log.e calls elsewhere log regardless of this
	 * flag.
	 */
	private boolean isDebug = true;
	/**
	 * Written by setUid and read by extFunc; stays "" if setUid is never called.
	 */
	private String user_id = "";//用户唯一ID
	private String access_token = "";//第三方验证使用
	private String roleId = "";//角色ID
	private String roleName = "";//角色名称	
	private String roleLevel = "";//角色等级	
	private String serverId = "";//服务器ID（不带格式如：1）
	private String serverName = "";//服务器名称（带格式如：1区）
	private String diamond = "";//角色货币
	private String guildName = "";//工会名称
	private String vipLevel = "";//VIP等级
	private String regTime = "";//角色创建时间，Unix时间戳(10)，需要到秒

	/**
	 * Does no SDK work: it reports "1_success" to Unity at once. The real SDK setup is done in
	 * init2.
	 */
	public void init() {
		showLog("---init---");
		// 返回初始化成功
        UnityPlayer.UnitySendMessage("driver", "SDKKitOnResponse", "1_success");
	}
	// ***********通用接口************//

	public void init2(Bundle savedInstanceState) {
		showLog("---OnCreate---");
		// The SDK's onCreate runs before init, inside the same UI-thread task. Because the init
		// callback can arrive later, a login made before it fires is refused.
		activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	ChannelInterface.onCreate(activity);
                Log.d(TAG, "SDK start init");
                ChannelInterface.init(activity, true, new IDispatcherCb()
                {
					@Override
					public void onFinished(int code, JSONObject jsonObject) {
						if (code == 0) {
							isInit = true;
							Log.d(TAG, "SDK init success");
						} else {
							Log.d(TAG, "SDK init fail");
						}
					}
                    
                });
            }
        });
		
	}
	
	/**
	 * The value from GameSDKManager is only logged, since every branch below overwrites it. For
	 * example, a channel id "7" that maps to "abc" in hyconfig.properties gives "abc". An empty
	 * channel id, or one with no mapping or an empty mapping, gives "000021".
	 */
	public String getSdkType() {
		String hychannel = GameSDKManager.getSDKType();
		
		String ChannelId = ChannelInterface.getChannelID();
		showLog("配置前hychannel:"+hychannel+",ChannelId:"+ChannelId);
		if (ChannelId == null || ChannelId.equals("")) {
			hychannel = "000021"; 
		} else {
			// Reloads the properties file on each call; if loading failed, the set is empty,
			// getProperty returns null and the fallback is used.
			String getCid = getHyConfig().getProperty(ChannelId);
			if (getCid == null || getCid.equals("") || getCid.isEmpty()) {
				hychannel = "000021";
			} else {
				hychannel = getCid;
			}
			showLog("子包hychannel:"+hychannel);
		}
		showLog("配置后hychannel--:"+hychannel);
		return hychannel;
	}
	
	public void setUid(String uid){
		showLog("---setUid---uid="+uid);
		user_id = uid;
	}
	
	/**
	 * Only type "DLAuth" is handled, and any other type does nothing. A missing "DLToken" key
	 * throws JSONException, which is caught and printed, so no login response reaches the SDK.
	 */
	public void extFunc(final String type, final String data){
		showLog("---extFunc---type="+type);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(type.equals("DLAuth")){
						JSONObject obj = new JSONObject(data);
						access_token = obj.getString("DLToken");
						JSONObject result = new JSONObject();
						
						JSONObject loginInfo = new JSONObject();
						// user_id comes from an earlier setUid call; without one the SDK receives
						// an empty uid.
						loginInfo.put("uid", user_id);
						loginInfo.put("token", access_token);
						
						result.put("code", 0);
						result.put("loginInfo", loginInfo);
						
						ChannelInterface.onLoginRsp(result.toString());
					}
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
	}

	public void login() {
		showLog("---login---");
		if(isInit){
			Log.d(TAG, "SDK start login");
			// Unlike most other entry points, this is not posted to the UI thread, so it runs on
			// the caller's thread.
			ChannelInterface.login(activity, new IDispatcherCb() {
				
				@Override
				public void onFinished(int code, JSONObject jsonObject) {
					showLog("login"+code);
					if (code == 0) { 
						// optString yields "" for a missing key, so a success result lacking uid
						// or session_id still forwards empty strings to Unity.
						String uid = jsonObject.optString("uid");
						String session_id = jsonObject.optString("session_id");
						String GameId = ChannelInterface.getGameId();
						String GameChannelId = ChannelInterface.getGameChannelId();
						String ChannelId = ChannelInterface.getChannelID();
						String GameName = ChannelInterface.getGameName();
						String GameVer = ChannelInterface.getGameVersion();
						HaoyueUtils.unitySendLoginInfo(uid, session_id, uid, GameId, GameChannelId,ChannelId, GameName, GameVer);
					} else {
						Log.d(TAG, "SDK login fail");
					}
				}
			}, new ActionListenerAdapter() {
				// Fires when the SDK logs the account out during an account switch; Unity is asked
				// to show its login view again.
				@Override
				public void onAccountLogout() { // 该接口表示在切换账号重新登录时，账号已经被登出（即注销账号），此时游戏需要重新弹出登录界面
					Log.d(TAG, "11-SDK logout success");
					UnityPlayer.UnitySendMessage("driver", "ShowTencentLoginView", "true");
				}
			});
		}else{
			Log.d(TAG, "please call init method first");
		}
	}

	public void logout() {
		showLog("---logout---");
		Log.d(TAG, "22-SDK start logout");
		ChannelInterface.logout(activity, new IDispatcherCb() {
			@Override
			public void onFinished(int code, JSONObject jsonObject) {
				// Logout counts as successful only on code 22, not 0 as in the init and login
				// callbacks.
				if (22 == code) {
					Log.d(TAG, "22-SDK logout success");
					UnityPlayer.UnitySendMessage("driver", "ShowTencentLoginView", "true");
				} else {
					Log.d(TAG, "SDK logout fail");
				}
			}
		});
	}

	public void quitGame(String data) {
		showLog("---quitGame---");
		Log.d(TAG, "SDK start exit");
		ChannelInterface.exit(activity, new IDispatcherCb() {
			
			@Override
			public void onFinished(int retCode, JSONObject data) {
				// Code 26 means the channel has no exit dialog, so Unity shows its own quit view.
				// Code 25 means the channel showed its dialog, and the "content" value decides the
				// outcome. Any other code is ignored.
				switch (retCode) {
				case 26:
					Log.d(TAG, "channel has not exit ui");
					UnityPlayer.UnitySendMessage("driver", "ShowQuitView", "");
					break;
				case 25:
					Log.d(TAG, "channel has exit ui");
					int result = 33; // 默认值为33
					// A missing "content" also yields 33, so the game keeps running unless the
					// channel sends some other value.
					result = data.optInt("content", 33);
					if (result == 33) {
						Log.d(TAG, "continue game");
					} else {
						Log.d(TAG, "quit game");
						// Finishing the activity and then calling System.exit ends the whole
						// process, not just the screen.
						activity.finish();
						System.exit(0);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Each field read with getString or getInt is required. A missing key, or a non-numeric amount
	 * or itemType, throws JSONException, and the purchase is dropped with only a log.
	 */
	public void pay(final String data){
		showLog("---pay---");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(data);
					String productId = json.getString("goodsCode");//商品编码            
					String orderId = json.getString("orderId");//订单ID
					int amount = json.getInt("amount");//商品原始价格（游戏内配置的价格，单位：元）					
					String productNum = json.getString("productNum");//数量
					String productName = json.getString("productName");//商品名称
					String roleId = json.getString("roleId");//角色ID					
					String roleName = json.getString("roleName");//角色名称					
					String roleLevel = json.getString("roleLevel");//角色等级					
					String serverId = json.getString("serverId");//服务器ID (不带格式)					
					String serverName = json.getString("serverName");//服务器名称						
					int itemType = json.getInt("itemType");//物品类型					
					// For example, SDK type "abc" with itemType 2 gives "abc_2".
					String extParam = GameSDKManager.getSDKType() + "_" + itemType;//扩展参数,透传字段,格式：{channel}_{type}
					
					if(productId.equals("") || productId == null){
						Toast.makeText(activity, "商品编码为空", Toast.LENGTH_SHORT).show();
						return;
					}
					Log.e("Unity", "支付参数->productId:"+productId+",order:"+orderId+",amount:"+amount+",productNum:"+productNum+",productName:"+productName+",roleId:"+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",serverId:"+serverId+",serverName:"+serverName+",extParam:"+extParam);
					
					Log.d(TAG, "SDK start buy");
					// The server notification address is fixed here, not taken from the request
					// data.
					String notifyUrl ="http://pay.example/api/pay/notify.php";
					// amount is in yuan and is sent multiplied by 100, so 6 becomes 600.
					// productNum must be a decimal integer string for Integer.valueOf; any other
					// aborts the purchase with only a log.
					ChannelInterface.buy(activity, orderId, roleId, roleName, roleLevel, serverId, serverName, productName, productId, productName, Integer.valueOf(productNum), amount*100, notifyUrl, extParam, new IDispatcherCb() {

						@Override
						public void onFinished(int code, JSONObject jsonObject) {
							if (code == 0) {
								Log.d(TAG,"SDK buy success");
							} else {
								Log.d(TAG, "SDK buy fail");
							}
						}
					});
				} catch (JSONException | NumberFormatException e) {
					Log.e("Unity", "支付数据解析异常->data:"+data);
					e.printStackTrace();
				}
			}
		});
	}

	// 上报角色数据：1 进入游戏; 2 创建角色; 3 角色升级
	public void uploadUserData(int action) {
		// Reads whatever the role fields last held. Before any role event they are all "", so the
		// report carries empty values.
		HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("action", action);
        params.put("serverID", serverId);
        params.put("serverName", serverName);
        params.put("roleID", roleId);
        params.put("roleName", roleName);
        params.put("roleLevel", roleLevel);
        params.put("vipLevel", vipLevel);
        params.put("balance", diamond);
        // An empty guild name is reported as "unknown" instead of "".
        params.put("partyName", guildName.equals("") ? "unknown" : guildName);
        params.put("role_create_time", regTime);
        // Seconds rather than milliseconds: 12345 ms becomes 12 through integer division.
        params.put("role_update_time", System.currentTimeMillis() / 1000);

        Log.d(TAG, "uploadUserInfo params: " + params);

        // 上传用户数据
        ChannelInterface.uploadUserData(activity, params);
	}
	
	@Override
	public void createRole(final String data) {
		showLog("---createRole---");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject obj = new JSONObject(data);					
					roleId = obj.getString("roleId");//角色ID
					roleName = obj.getString("roleName");//角色名称	
					roleLevel = obj.getString("level");//角色等级
					
					serverId = obj.getString("serverId");//服务器ID（不带格式如：1）
					serverName = obj.getString("serverName");//服务器名称（带格式如：1区）
					
					diamond = obj.getString("diamond");//角色货币
					guildName = obj.getString("guildName");//工会名称	
					vipLevel = obj.getString("vipLevel");//VIP等级
					regTime = obj.getString("regTime");//角色创建时间，Unix时间戳(10)，需要到秒
				    
					showLog("createRole->roleId:"+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",serverId:"+serverId+",serverName:"+serverName+",diamond:"+diamond+",guildName:"+guildName+",vipLevel:"+vipLevel+",regTime:"+regTime);
					
					// Action 2 is sent on the UI thread after the fields are set, so the report
					// reflects this call's data.
					uploadUserData(2);//1 进入游戏; 2 创建角色; 3 角色升级
				} catch (JSONException e) {
					Log.e("Unity", "创建角色异常->data:"+data);
					e.printStackTrace();
				}
				
			}
		});
	}
	
	@Override
	public void enterScene(final String data) {
		showLog("---enterScene---");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject obj = new JSONObject(data);
					roleId = obj.getString("roleId");//角色ID
					roleName = obj.getString("roleName");//角色名称	
					roleLevel = obj.getString("level");//角色等级
					
					serverId = obj.getString("serverId");//服务器ID（不带格式如：1）
					serverName = obj.getString("serverName");//服务器名称（带格式如：1区）
					
					diamond = obj.getString("diamond");//角色货币
					guildName = obj.getString("guildName");//工会名称	
					vipLevel = obj.getString("vipLevel");//VIP等级
					regTime = obj.getString("regTime");//角色创建时间，Unix时间戳(10)，需要到秒
				    
					showLog("enterScene->roleId:"+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",serverId:"+serverId+",serverName:"+serverName+",diamond:"+diamond+",guildName:"+guildName+",vipLevel:"+vipLevel+",regTime:"+regTime);
					
					uploadUserData(1);//1 进入游戏; 2 创建角色; 3 角色升级
				} catch (JSONException e) {
					Log.e("Unity", "进入游戏异常->data:"+data);
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void roleUpgrade(final String data) {
		showLog("---roleUpgrade---");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject obj = new JSONObject(data);					
					roleId = obj.getString("roleId");//角色ID
					roleName = obj.getString("roleName");//角色名称	
					roleLevel = obj.getString("level");//角色等级
					
					serverId = obj.getString("serverId");//服务器ID（不带格式如：1）
					serverName = obj.getString("serverName");//服务器名称（带格式如：1区）
					
					diamond = obj.getString("diamond");//角色货币
					guildName = obj.getString("guildName");//工会名称	
					vipLevel = obj.getString("vipLevel");//VIP等级
					regTime = obj.getString("regTime");//角色创建时间，Unix时间戳(10)，需要到秒
				    
					showLog("roleUpgrade->roleId:"+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",serverId:"+serverId+",serverName:"+serverName+",diamond:"+diamond+",guildName:"+guildName+",vipLevel:"+vipLevel+",regTime:"+regTime);
					
					uploadUserData(3);//1 进入游戏; 2 创建角色; 3 角色升级
				} catch (JSONException e) {
					Log.e("Unity", "角色升级异常->data:"+data);
					e.printStackTrace();
				}
			}
		});
	}
	
	private void showLog(String str){
		if (isDebug) {
			Log.d(TAG, str);
		}
	}
	
	// Activity需要调用ChannelInterface的几个方法:

	public void resume() {
		// The superclass hooks in GameSDKInterface are empty, so only the ChannelInterface call
		// has an effect; the same pattern holds for each lifecycle method below.
		super.resume();
		ChannelInterface.onResume(activity);
	}

	public void pause() {
		super.pause();
		ChannelInterface.onPause(activity);
	}

	public void stop() {
		super.stop();
		ChannelInterface.onStop(activity);
	}

	public void restart() {
		super.restart();
		ChannelInterface.onRestart(activity);
	}

	public void destroy() {
		super.destroy();
		ChannelInterface.onDestroy(activity);
	}
	
	public void start() {
		super.start();
		ChannelInterface.onStart(activity);
	}

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ChannelInterface.onNewIntent(activity, intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ChannelInterface.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ChannelInterface.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ChannelInterface.onWindowFocusChanged(activity, hasFocus);
	}

	/**
	 * Opens assets/hyconfig.properties and decodes it as UTF-8 on every call. Any exception is
	 * printed and swallowed, and the method returns the properties loaded so far, possibly none.
	 */
	public Properties getHyConfig() {
		Properties props = new Properties();
		try {
			String config_file = "hyconfig.properties";
			InputStream in = activity.getApplicationContext().getAssets().open(config_file);
			props.load(new InputStreamReader(in, "utf-8"));
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return props;
	}
}

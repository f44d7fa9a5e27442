/*
 * Base class whose hooks mostly do nothing, so a subclass such as GameSDK overrides only what its
 * channel needs while callers can invoke any hook safely. The string getters return "", and
 * quitGame alone has a default action: it asks Unity's "driver" object to show its own quit view.
 */
package com.velvato.game.sdks;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * 底层SDK通用接口
 * 注：如果开发者接入的SDK没有如下方法则无需重写
 * 例如：开发者接入的某SDK登陆只需传Application对象，那其它方法内参数无用都可置空则可
 */
public class GameSDKInterface {
	public void init() {}

	public void init2(Bundle savedInstanceState) {}

	public void login() {}
	
	public void auth(String data) {}

	public void logout() {}

	public void switchAccount() {
		
	}

	public void pay(String data) {
		
	}

	/**
	 * Subclasses that override this, as GameSDK does, replace this default and must show a quit
	 * view themselves when the channel offers none.
	 */
	public void quitGame(String data) {
		UnityPlayer.UnitySendMessage("driver", "ShowQuitView", "");
	}

	public void killGame(){
		
	}

	public void userCenter() {
		
	}

	public void pause() { 
		
	}

	public void resume() {
		
	}

	public void stop() { 
		
	}

	public void start() {
		
	}
	

	public void restart() { 
		
	}

	public void finish() { 
		
	}

	public void destroy() { 
		
	}

	public void configurationChanged(Configuration newConfig) {
		
	}

	public void saveInstanceState(Bundle outState) {
		
	}
	
	public void realNameRegister() {
		
	}
	
	public void enterScene(String data) {
		
	}
	
	public void setGoodsCode(String data) {
		
	}
	
	public void payFeedback(String data) {
		
	}

	/**
	 * 个别游戏另加的方法，需要调用ChannelInterface的几个方法
	 */
	public void createRole(String data) {

	}
	public void loginStastic(String data) {

	}
	public void roleUpgrade(String data) {

	}
	public void uploadScore(String topnid, String score) {
		
	}
	public void setUid(String uid) {
		
	}
	
	public void extFunc(String type, String data) {
		
	}
	
	public void onWindowFocusChanged(boolean hasFocus){
		
	}

	/**
	 * The empty string is what callers get when a subclass does not supply a channel code.
	 */
	public String getSdkType(){
		return "";
	}
	
	/**
	 * 推送Key
	 */
	public String getPushKey(){
		// Returns "" unless overridden; the same holds for getPushAppId.
		return "";
	}
	
	/**
	 * 推送Id
	 */
	public String getPushAppId(){
		return "";
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		
	}

	public void onNewIntent(Intent intent){
		
	}

	public void backPressed(){
		
	}
}

// Stand-in for the game's Unity activity (game code, not available here). Like the Unity activity it
// sets This, creates the GameSDK through GameSDKManager (the game's scripts then call init2, init,
// login, ...) and forwards its lifecycle, activity results, new intents, window focus and permission
// results to it.
package com.velvato.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvato.game.sdks.GameSDKManager;

public class GameActivity extends Activity {

    public static Activity This;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        This = this;
        GameSDKManager.createGameSDK();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameSDKManager.getGameSDK().start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GameSDKManager.getGameSDK().restart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSDKManager.getGameSDK().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameSDKManager.getGameSDK().pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameSDKManager.getGameSDK().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameSDKManager.getGameSDK().destroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameSDKManager.getGameSDK().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameSDKManager.getGameSDK().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GameSDKManager.getGameSDK().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GameSDKManager.getGameSDK().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

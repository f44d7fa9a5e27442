package com.brareto.core.interfaces;

/**
 * The player's choice on the exit screen.
 */
public interface ExitCallBack {

    /**
     * 选择继续游戏
     */
    void onContinueGame();

    /**
     * 选择退出游戏
     */
    void onExitGame();
}

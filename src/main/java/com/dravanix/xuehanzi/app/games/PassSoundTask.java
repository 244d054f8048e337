/*
 * Loads one named sound clip from the game's resources into the sound pool with a loop count of 0.
 * It first removes the pool's load-complete listener, so finishing the load does not start
 * playback through SoundLoadListener.
 */
package com.dravanix.xuehanzi.app.games;

import com.dravanix.common.utils.NativeMethodUtils;

class PassSoundTask implements Runnable {
    final TszGame game;
    PassSoundTask(TszGame game) {this.game = game;}
    @Override
    public void run() {
        try {
            if (game.soundPlayer != null && !game.isFinishing()) {
                game.soundPlayer.setOnLoadCompleteListener(null);
                game.soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(game.gameHandle, "游戏过关音效", ""), 0);
            }
        } catch (Exception ex) {}
    }
}

/*
 * Hands the game's current voiceData bytes to its playMusicBytes method.
 */
package com.dravanix.xuehanzi.app.games;

class VoicePlayTask implements Runnable {
    final TszGame game;
    VoicePlayTask(TszGame game) {this.game = game;}
    @Override
    public void run() { game.playMusicBytes(game.voiceData); }
}

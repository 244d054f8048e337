/*
 * Moves the correct-answer cell down the screen 10 pixels per pass, reposting itself on the task
 * handler until its drawn bottom is within 20 pixels of the screen height from DisplayScaler; then
 * it stops the given sound stream, sets the game's completion listener on the media player and
 * plays a natively fetched voice clip.
 */
package com.dravanix.xuehanzi.app.games;

import android.view.View;

import com.dravanix.common.utils.DisplayScaler;
import com.dravanix.common.utils.NativeMethodUtils;

class DropTileTask implements Runnable {
    final TszGame game;
    private final int streamId;

    DropTileTask(TszGame game, int streamId) {
        this.game = game;
        this.streamId = streamId;
    }

    @Override
    public void run() {
        View view = this.game.cells[this.game.correctCell];
        // Bottom 900 with translation 60 on a 1000-pixel screen gives 960, below 980, so the cell
        // drops again.
        if (view.getBottom() + view.getTranslationY() < DisplayScaler.screenHeight - 20) {
            view.setTranslationY(view.getTranslationY() + 10.0f);
            this.game.taskHandler.post(this);
            return;
        }
        this.game.soundPlayer.stop(this.streamId);
        // Installing the listener first makes it run when this clip finishes.
        this.game.mediaPlayer.setOnCompletionListener(this.game.completionListener);
        this.game.playMusicBytes(NativeMethodUtils.GeneralGetVoiceData(this.game.gameHandle, "打地鼠-答对音效", ""));
    }
}

package com.dravanix.xuehanzi.app.HappyEnglish;

import android.os.SystemClock;

import com.dravanix.common.utils.NativeMethodUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Reads per-word scores and picks the starting word. It then keeps the pages around currentPage
 * cached until the activity finishes.
 */
class ScoreLoaderThread extends Thread {
    final TheGJYB activity;

    ScoreLoaderThread(TheGJYB gjyb) {
        this.activity = gjyb;
    }

    @Override
    public void run() {
        this.activity.drawingData = new byte[NativeMethodUtils.MiaoHongGetBmpDrawingSize(this.activity.fileHandle, 24, this.activity.delayMs)];
        this.activity.pageCount = NativeMethodUtils.MiaoHongGetTotalNum(this.activity.fileHandle);
        // Pads pageDataList with nulls so every word index can be addressed with get and set.
        if (this.activity.pageDataList.size() < this.activity.pageCount) {
            for (int i = this.activity.pageDataList.size(); i < this.activity.pageCount; i++) {
                this.activity.pageDataList.add(null);
            }
        }
        this.activity.scores = new byte[this.activity.pageCount];
        int lowestScore = 1000;
        // One score file per book key, one byte per word.
        File scoreFile = new File(this.activity.getExternalFilesDir(null) + "/scores." + this.activity.shelfType);
        if (scoreFile.exists()) {
            try {
                RandomAccessFile is2 = new RandomAccessFile(scoreFile, "r");
                // A short or failed read leaves the remaining scores at 0.
                is2.read(this.activity.scores);
                is2.close();
            } catch (Exception e) {
            }
            // Start at the word with the lowest score.
            for (int t = 0; t < this.activity.pageCount; t++) {
                // Strict less-than keeps the first of equal lowest scores. Because 1000 exceeds
                // any byte, the first word always sets an initial focus.
                if (this.activity.scores[t] < lowestScore) {
                    lowestScore = this.activity.scores[t];
                    this.activity.currentPage = t;
                }
            }
        } else {
            // A new file starts every word at score 0.
            Arrays.fill(this.activity.scores, (byte) 0);
            try {
                RandomAccessFile os = new RandomAccessFile(scoreFile, "rw");
                os.write(this.activity.scores);
                os.close();
            } catch (Exception e2) {
            }
        }
        int lastFocus = -1;
        this.activity.loadPageData(this.activity.currentPage);
        int i2;
        while (!this.activity.isFinishing()) {
            if (this.activity.paused) {
                // Paused, it checks every 700 ms; with an unchanged focus, every 10 ms.
                SystemClock.sleep(700);
            } else if (lastFocus != this.activity.currentPage) {
                System.gc();
                lastFocus = this.activity.currentPage;
                // Keep only the three pages around the focused word cached.
                int start = lastFocus - 1;
                if (lastFocus >= this.activity.pageCount - 2) {
                    start = this.activity.pageCount - 3;
                }
                // Checked last, so a book of fewer than three words starts at its first page.
                if (start < 0) {
                    start = 0;
                }
                for (i2 = 0; i2 < start; i2++) {
                    this.activity.pageDataList.set(i2, null);
                }
                for (i2 = start + 3; i2 < this.activity.pageCount; i2++) {
                    this.activity.pageDataList.set(i2, null);
                }
                for (i2 = 0; !this.activity.isFinishing() && i2 < 3 && start + i2 < this.activity.pageCount; i2++) {
                    if (((PageData) this.activity.pageDataList.get(i2 + start)) == null) {
                        this.activity.loadPageData(i2 + start);
                    }
                }
                SystemClock.sleep(0);
            } else {
                SystemClock.sleep(10);
            }
        }
    }
}

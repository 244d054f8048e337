/*
 * Lets the player drag tiles with ids 1001 to 1011 onto three targets with ids 2001 to 2003.
 * Pressing a resting tile claims the drag through draggedTileId, stores the touch point in the
 * view's tag and speaks the tile's text; each move shifts the tile by the finger's travel; the
 * release looks for a target with the same text under the release point. A match shrinks the tile
 * and snaps it into the target; a miss records a wrong drop against the current gate and sends the
 * tile home. Once the first six cells have all left rest, the score rises and the next step is
 * scheduled.
 */
package com.dravanix.xuehanzi.app.games;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dravanix.common.utils.NativeMethodUtils;

class TileTouchListener implements View.OnTouchListener {
    final TszGame game;

    TileTouchListener(TszGame game) {
        this.game = game;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While another tile is being dragged, touches on other views are consumed
        if (0 != this.game.draggedTileId && v.getId() != this.game.draggedTileId) {
            return true;
        }
        switch (v.getId()) {
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1008:
            case 1009:
            case 1010:
            case 1011:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A drag starts only from a tile at zero vertical translation, so a tile
                    // already moved vertically cannot be picked up again.
                    if (0.0f == v.getTranslationY()) {
                        this.game.draggedTileId = v.getId();
                        v.startAnimation(this.game.shakeAnimation);
                        // The press point, in the view's own coordinates, anchors the move deltas
                        // below.
                        v.setTag(new Point((int) event.getX(), (int) event.getY()));
                        v.bringToFront();
                        this.game.playMusicBytes(NativeMethodUtils.GeneralGetVoiceData(this.game.gameHandle, ((TextView) v).getText().toString(), ""));
                    }
                } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    Point tag = (Point) v.getTag();
                    if (tag != null) {
                        // Event coordinates are relative to the view, which already carries its
                        // translation, so the difference from the anchor is the travel since the
                        // last event: an anchor of (40, 30) and an event at (52, 25) move the tile
                        // 12 right and 5 up.
                        float translationX = v.getTranslationX() + (event.getX() - tag.x);
                        float translationY = v.getTranslationY();
                        v.setTranslationX(translationX);
                        v.setTranslationY((event.getY() - tag.y) + translationY);
                    }
                } else if ((MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_OUTSIDE == event.getAction()) && v.getTag() != null) {
                    TextView target = null;
                    // The drag lock is released first, so other tiles accept touches again whether
                    // or not this drop succeeds.
                    this.game.draggedTileId = 0;
                    v.startAnimation(this.game.shakeAnimation);
                    v.setTag(null);
                    // The release point in the parent's coordinates, as the targets' bounds are:
                    // its screen point less the parent's place on the screen.
                    int[] parentOrigin = new int[2];
                    ((View) v.getParent()).getLocationOnScreen(parentOrigin);
                    float rawX = event.getRawX() - parentOrigin[0];
                    float rawY = event.getRawY() - parentOrigin[1];
                    TextView draggedText = (TextView) v;
                    TextView lastTarget = null;
                    int matchedId = 0;
                    int targetId = 2001;
                    // Look for a drop target with the same text under the release point
                    while (true) {
                        if (targetId >= 2004) {
                            break;
                        }
                        target = (TextView) this.game.findViewById(targetId);
                        if (draggedText.getText().equals(target.getText()) && rawX >= target.getLeft() && rawX <= target.getRight() && rawY >= target.getTop() && rawY <= target.getBottom()) {
                            matchedId = targetId;
                        } else {
                            // Target stays null on misses, so after the loop it holds the matched
                            // view exactly when matchedId is set.
                            target = lastTarget;
                        }
                        if (matchedId != 0) {
                            break;
                        }
                        targetId++;
                        lastTarget = target;
                    }
                    if (matchedId == 0) {
                        int dropId = 2001;
                        target = lastTarget;
                        while (true) {
                            if (dropId < 2004) {
                                target = (TextView) this.game.findViewById(dropId);
                                if (rawX >= target.getLeft() && rawX <= target.getRight() && rawY >= target.getTop() && rawY <= target.getBottom()) {
                                    // A release over a target with no match records one wrong
                                    // drop: gateIndex 1 to 3 maps to slot 3 - gateIndex, so
                                    // gateIndex 2 adds to wrongCounts[1], and a gate below 1
                                    // counts in slot 0. A release over no target records nothing.
                                    if (this.game.gateIndex >= 1) {
                                        this.game.wrongCounts[3 - this.game.gateIndex]++;
                                        break;
                                    } else {
                                        this.game.wrongCounts[0]++;
                                        break;
                                    }
                                } else {
                                    dropId++;
                                }
                            } else {
                                break;
                            }
                        }
                        // The error sound plays and the tile returns home whether or not it landed
                        // over a target.
                        this.game.soundPlayer.play(this.game.soundPlayer.soundIds[1], 1.0f, 1.0f, 1, 0, 1.0f);
                        v.setTranslationX(0.0f);
                        v.setTranslationY(0.0f);
                    } else {
                        // The tile shrinks to 40% and is moved into the target only along an axis
                        // where it sticks out.
                        v.setRotationY(0.0f);
                        v.setScaleX(0.4f);
                        v.setScaleY(0.4f);
                        if (v.getLeft() + v.getTranslationX() < target.getLeft() || v.getRight() + v.getTranslationX() > target.getRight()) {
                            // Aligns the tile, less a third of its width, with the target's left
                            // edge plus 10 converted units, and fans tiles apart by 10 units per
                            // id step; id 1003 adds 3 × 10 units.
                            v.setTranslationX((target.getLeft() + ((float) this.game.convertSize(this.game.gameHandle, 10))) - ((float) ((v.getWidth() / 3) + v.getLeft())) + ((float) ((v.getId() - 1000) * this.game.convertSize(this.game.gameHandle, 10))));
                        }
                        // Type 7 always sets y with a 6-unit step per id; other types adjust y
                        // only when the tile lies outside the target, allowing 10 pixels of slack
                        // below.
                        if (7 == this.game.gameType) {
                            v.setTranslationY((target.getTop() + ((float) this.game.convertSize(this.game.gameHandle, 10))) - ((float) ((v.getHeight() / 3) + v.getTop())) + ((float) ((v.getId() - 1000) * this.game.convertSize(this.game.gameHandle, 6))));
                        } else if (v.getTop() + v.getTranslationY() < target.getTop() || v.getBottom() + v.getTranslationY() > ((float) (target.getBottom() + 10))) {
                            v.setTranslationY((target.getTop() + ((float) this.game.convertSize(this.game.gameHandle, 10))) - ((float) ((v.getHeight() / 3) + v.getTop())) + ((float) ((v.getId() - 1000) * this.game.convertSize(this.game.gameHandle, 10))));
                        }
                        this.game.soundPlayer.play(this.game.soundPlayer.soundIds[2], 1.0f, 1.0f, 1, 0, 1.0f);
                        int cell = 0;
                        // If no cell among the first six is still at zero vertical translation,
                        // all six have been placed.
                        while (cell < 6 && 0.0f != this.game.cells[cell].getTranslationY()) {
                            cell++;
                        }
                        if (cell >= 6) {
                            // Each completed set adds 34, capped at 100, so three sets give 34, 68
                            // and 100.
                            this.game.score = this.game.score + 34;
                            if (this.game.score > 100) {
                                this.game.score = 100;
                            }
                            // Pending handler work is dropped so that tasks posted earlier cannot
                            // run after the next step.
                            this.game.taskHandler.removeCallbacksAndMessages(null);
                            // Rounds below 3 get a fresh set after a second; from round 3 on, the
                            // round ends.
                            if (this.game.roundCount < 3) {
                                this.game.taskHandler.postDelayed(new TileResetTask(this), 1000);
                            } else {
                                this.game.finishRound(1000);
                            }
                        }
                    }
                }
                // Returning false passes every event on to the view's own touch handling.
                return false;
            default:
                return false;
        }
    }
}

/*
 * Posted by CoverFlowTouchListener on each touch-down; its run does nothing.
 */
package com.dravanix.xuehanzi.app.coverflow;

class EmptyRunnable implements Runnable {
    final CoverFlowTouchListener listener;

    EmptyRunnable(CoverFlowTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
    }
}

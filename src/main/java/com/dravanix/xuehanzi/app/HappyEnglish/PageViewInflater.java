/*
 * Builds the adapter's view for the widget's current index and installs it, hidden, as both front
 * and back view; it is added only once because both fields point to the same view.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.view.View;

class PageViewInflater implements Runnable {
    final PageWidget widget;

    PageViewInflater(PageWidget pageWidget) {
        this.widget = pageWidget;
    }

    @Override
    public void run() {
        this.widget.frontView = this.widget.adapter.getView(this.widget.currentIndex, null, null);
        this.widget.backView = this.widget.frontView;
        this.widget.frontView.setVisibility(View.INVISIBLE);
        this.widget.backView.setVisibility(View.INVISIBLE);
        this.widget.addView(this.widget.frontView);
    }
}

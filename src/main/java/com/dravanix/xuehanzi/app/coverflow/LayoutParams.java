/*
 * A Gallery.LayoutParams subtype whose only constructor inflates the params from XML attributes.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class LayoutParams extends Gallery.LayoutParams {

    public LayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Background drawable ids, held as an array with the single hanzi_bg entry.
 */
package com.dravanix.xuehanzi.app.resource;

import com.dravanix.xuehanzi.R;

public interface ImageResources {
    public static final int[] backgroundIds = new int[]{R.drawable.hanzi_bg};
}

/*
 * Supplies the page list; PageFlipAdapter indexes the returned list by position itself.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import java.util.ArrayList;

public interface PageSource
{
	ArrayList getPageItems(int position);
}

package com.dravanix.xuehanzi.ui.myControl;

/**
 * Told by TztMiaoHong when a traced stroke ends.
 */
public interface HandwritingCallback {
	/**
	 * 1 keeps the stroke, -1 rejects it, 0 means the judge is busy; the pad keeps the stroke only
	 * on 1.
	 */
	int onWriteFinished();
}

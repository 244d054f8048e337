package com.dravanix.common.zhenum;

/**
 * Main keys of a lesson pack's data table; MiaoHongGetData(h, main, sub) reads the pack entry
 * data/<main>/<sub>, so the value names that entry's folder.
 */
public enum MAINK_MOD {
	SCRIPT_HEAD_SCENEID(0);

	private final int value;

	MAINK_MOD(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

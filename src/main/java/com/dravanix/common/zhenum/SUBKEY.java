package com.dravanix.common.zhenum;

/**
 * Sub keys of a lesson pack's data table: the last part of the entry data/<main>/<sub>.
 */
public enum SUBKEY {
	SUBK_BACKGROUND(0);

	private final int value;

	SUBKEY(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

package com.dravanix.common.zhenum;

/**
 * Module ids as the packs carry them. Each constant's ordinal equals its value, because some
 * callers compare ordinals and others values with the id read from a pack; the value is also the
 * slot in IntentActions.bookActions. The reserved slots hold modules this app does not open.
 */
public enum MODULE_ID {
	MODID_Reserved0(0),
	MODID_Reserved1(1),
	MODID_Reserved2(2),
	MODID_Reserved3(3),
	MODID_ShiZiMiaoHong(4),
	MODID_ShuZiMiaoHong(5),
	MODID_ZiMuMiaoHong(6),
	MODID_PinYinMiaoHong(7),
	MODID_DanCiMiaoHong(8),
	MODID_YinBiaoMiaoHong(9),
	MODID_Reserved10(10),
	MODID_GameDaDiShu(11),
	MODID_GameDaQiQiu(12),
	MODID_GameDuiDuiPeng(13);

	private final int value;

	MODULE_ID(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

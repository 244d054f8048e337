package com.dravanix.xuehanzi.db.store;

/**
 * Getters hand out the stored arrays themselves, so callers share and can change them.
 */
public class GlyphData {
	private byte [] byteData;
	private short [] shortData;
	/**
	 * @return the byteData
	 */
	public byte[] getByteData() {
		return byteData;
	}
	/**
	 * @return the shortData
	 */
	public short[] getShortData() {
		return shortData;
	}
}

package com.dravanix.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class DataReader {
	private static DataReader instance = null;

	public static DataReader getInstance() {
		if (instance == null) {
			instance = new DataReader();
		}
		return instance;
	}

	/**
	 * Reads the app-private file of that name, or the shipped asset of that name when no private
	 * copy exists; null when neither can be read.
	 */
	public byte[] readData(Context context, String name) {
		try {
			return readAll(context.openFileInput(name));
		} catch (IOException e) {
			try {
				return readAll(context.getAssets().open(name));
			} catch (IOException ex) {
				return null;
			}
		}
	}

	private byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * Null data gives an empty builder.
	 */
	public StringBuilder toStringBuilder(byte[] data, String coding) {
		StringBuilder sb = new StringBuilder();
		if (data != null) {
			try {
				sb.append(new String(data, coding));
			} catch (UnsupportedEncodingException e) {
				sb.append(new String(data));
			}
		}
		return sb;
	}
}

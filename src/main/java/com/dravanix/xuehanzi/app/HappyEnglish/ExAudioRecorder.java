package com.dravanix.xuehanzi.app.HappyEnglish;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file: 16-bit mono PCM at 44.1 kHz, the rate every device
 * records. The platform tells RecordPositionListener each time a buffer is full, and it appends
 * the buffer; stop writes the sizes into the header, so the file plays back and reads whole.
 */
public class ExAudioRecorder {
	private static final int SAMPLE_RATE = 44100;
	/** The listener is told every 120 ms of sound. */
	private static final int PERIOD_FRAMES = SAMPLE_RATE * 120 / 1000;

	AudioRecord audioRecord = null;
	byte[] buffer = null;
	RandomAccessFile outputStream = null;
	int bytesRecorded = 0;
	short bitsPerSample = 16;
	int peakLevel = 0;
	private String filePath = null;

	/**
	 * A new recorder. Only uncompressed recording is made, which the lesson asks for with false.
	 */
	public static ExAudioRecorder getInstance(Boolean compressed) {
		return new ExAudioRecorder();
	}

	public void setOutputFile(String path) {
		filePath = path;
	}

	/** Opens the microphone and the file, with room left for the header. */
	public void prepare() throws IOException {
		buffer = new byte[PERIOD_FRAMES * bitsPerSample / 8];
		int size = Math.max(buffer.length * 2, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));

		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size);
		audioRecord.setRecordPositionUpdateListener(new RecordPositionListener(this));
		audioRecord.setPositionNotificationPeriod(PERIOD_FRAMES);
		outputStream = new RandomAccessFile(filePath, "rw");
		outputStream.setLength(0);
		outputStream.write(new byte[44]);
	}

	public void start() {
		bytesRecorded = 0;
		peakLevel = 0;
		audioRecord.startRecording();
	}

	/** Stops the microphone and completes the header; a second call does nothing. */
	public void stop() {
		if (null == audioRecord) {
			return;
		}
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;
		try {
			outputStream.seek(0);
			outputStream.writeBytes("RIFF");
			outputStream.writeInt(Integer.reverseBytes(36 + bytesRecorded));
			outputStream.writeBytes("WAVEfmt ");
			outputStream.writeInt(Integer.reverseBytes(16));
			// PCM, one channel
			outputStream.writeShort(Short.reverseBytes((short) 1));
			outputStream.writeShort(Short.reverseBytes((short) 1));
			outputStream.writeInt(Integer.reverseBytes(SAMPLE_RATE));
			outputStream.writeInt(Integer.reverseBytes(SAMPLE_RATE * bitsPerSample / 8));
			outputStream.writeShort(Short.reverseBytes((short) (bitsPerSample / 8)));
			outputStream.writeShort(Short.reverseBytes(bitsPerSample));
			outputStream.writeBytes("data");
			outputStream.writeInt(Integer.reverseBytes(bytesRecorded));
			outputStream.close();
		} catch (IOException e) {
		}
	}

	/** A little-endian 16-bit sample from its two bytes. */
	short combineBytes(byte low, byte high) {
		return (short) ((low & 0xFF) | (high << 8));
	}
}

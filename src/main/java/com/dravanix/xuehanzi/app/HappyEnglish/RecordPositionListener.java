/*
 * AudioRecord callback that, on each periodic notification, reads a full buffer into the
 * ExAudioRecorder's shared buffer and appends it to its output stream. It adds the buffer length
 * to bytesRecorded and raises peakLevel to the largest sample value seen. It does nothing once
 * audioRecord is null; any exception while writing is logged and stops the recorder.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.media.AudioRecord;
import android.util.Log;

class RecordPositionListener implements AudioRecord.OnRecordPositionUpdateListener
{
	final ExAudioRecorder recorder;
	
	RecordPositionListener(ExAudioRecorder recorder) {
		this.recorder=recorder;
	}
	@Override
	public void onMarkerReached(AudioRecord recorder)
	{
		// NOT USED
	}

	@Override
	public void onPeriodicNotification(AudioRecord recorder)
	{
		if(this.recorder.audioRecord != null){
			// Here, recorder is the AudioRecord parameter, which shadows the field of the same
			// name.
			recorder.read(this.recorder.buffer, 0, this.recorder.buffer.length); // Fill buffer
			try
			{		
				this.recorder.outputStream.write(this.recorder.buffer); // Write buffer to output stream
				this.recorder.bytesRecorded += this.recorder.buffer.length;
				if (this.recorder.bitsPerSample == 16)
				{
					for (int i = 0; i < this.recorder.buffer.length / 2; i++)
					{ // 16bit sample size
						// Joins each byte pair into one 16-bit sample with combineBytes; an odd
						// trailing byte is skipped.
						short curSample =this.recorder.combineBytes(this.recorder.buffer[i * 2], this.recorder.buffer[i * 2 + 1]);
						if (curSample > this.recorder.peakLevel)
						{
							this.recorder.peakLevel = curSample;
						}
					}
				}
				else
				{ // 8bit sample size
					for (int i = 0; i <this.recorder.buffer.length; i++)
					{
						if (this.recorder.buffer[i] > this.recorder.peakLevel)
						{
							this.recorder.peakLevel =this.recorder.buffer[i];
						}
					}
				}
			
			}
			catch (Exception e)
			{
				Log.e(ExAudioRecorder.class.getName(), "recording is aborted");
				this.recorder.stop();
			}
		}
	}
}

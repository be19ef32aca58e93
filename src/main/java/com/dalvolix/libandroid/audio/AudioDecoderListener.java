package com.dalvolix.libandroid.audio;

/**
 * Told by AudioDecoder about one decode, on the decoding thread.
 */
public interface AudioDecoderListener {
	/**
	 * Called before the first frame with the output format; false stops the decode.
	 */
	boolean onStart(int sampleRate, int bitsPerSample, int channels, int reserved);

	/**
	 * Called once per output PCM frame. position of length bytes of the source are read so far;
	 * the samples are each channel's absolute amplitude (0..32767) shifted left by 16. False
	 * stops the decode.
	 */
	boolean onProgress(long position, long length, int leftSamples, int rightSamples);

	/**
	 * Called exactly once when the decode ends, whether or not it succeeded.
	 */
	void onCompleted(boolean success);
}

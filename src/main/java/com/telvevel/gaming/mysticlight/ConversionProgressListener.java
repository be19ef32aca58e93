/*
 * Receives decoder callbacks on the decoding thread. onStart opens the fragment's data file, and
 * onProgress appends a 16-bit value whenever the left sample is non-negative. onProgress also
 * posts a progress update, but only when none is already waiting. onCompleted closes the file and
 * posts the dialog teardown. The shared pending flag is set here and cleared by
 * ProgressUpdateRunnable on the UI thread, which limits posts to the pace of the UI. Returning
 * false from onProgress is how a cancel reaches the decoder.
 */
package com.telvevel.gaming.mysticlight;

import com.dalvolix.libandroid.audio.AudioDecoderListener;
import com.dalvolix.util.IoUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

class ConversionProgressListener implements AudioDecoderListener {
    final PlayerFragment owner;
    private final AtomicBoolean pending;
    /**
     * Opened in onStart and closed in onCompleted; readSamples later reads the same file back as
     * big-endian shorts.
     */
    DataOutputStream output;

    ConversionProgressListener(PlayerFragment fragment, AtomicBoolean value) {
        this.owner = fragment;
        this.pending = value;
    }

    public boolean onStart(int sampleRate, int bitsPerSample, int channels, int reserved) {
        boolean result = false;

        try {
            this.output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(this.owner.dataFile)));
            result = true;
        } catch (FileNotFoundException ex) {
            result = false;
        }

        return result;
    }

    public boolean onProgress(long position, long length, int leftSamples, int rightSamples) {
        if (leftSamples >= 0) {
            try {
                // only the upper 16 bits of the sample are stored
                this.output.writeShort(leftSamples >> 16);
            } catch (IOException ex) {
                // A data file that cannot be written stops the decoding, which then fails.
                return false;
            }
        }

        // getAndSet checks and claims the flag in one step, so callbacks that arrive before the UI
        // has shown the last value are dropped rather than queued.
        if (!this.pending.getAndSet(true)) {
            this.owner.handler.post(new ProgressUpdateRunnable(this, position, length, pending));
        }

        // Once the user confirms stopping, this returns false and the decoding ends.
        return !this.owner.cancelRequested.get();
    }

    public void onCompleted(boolean success) {
        // Closing flushes the buffered samples to disk; it runs on success and failure alike.
        IoUtils.closeQuietly(this.output);
        this.owner.handler.post(new ConversionDoneRunnable(this));
    }
}

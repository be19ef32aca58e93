/*
 * Streams a raw 16-bit stereo PCM file to an AudioTrack and posts light frames to a command queue
 * in step with the audio, wherever a beat table marks a beat. play opens the file and runs playPcm
 * on the calling thread, which blocks until the data runs out, an error occurs or stop is called.
 * stop, called from another thread, clears the running state, pauses the track and closes the
 * stream so the read loop ends. The stopped flag also acts as a guard so that only one playback
 * runs at a time.
 */
package com.telvevel.gaming.mysticlight.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.dalvolix.dispatch.CommandQueue;
import com.dalvolix.util.Log;
import com.dalvolix.util.audio.beat.BeatTable;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class WavPlayer {
    private final String logTag = getClass().getSimpleName();
    private AudioTrack audioTrack;
    private InputStream inputStream;
    /**
     * True while idle. play claims the player by switching it to false, and playPcm's loop runs
     * only while it stays false.
     */
    private AtomicBoolean stopped = new AtomicBoolean(true);
    private AtomicBoolean userStopped = new AtomicBoolean(false);
    /**
     * Bytes written to the track during the current playback; both play and playPcm reset it.
     */
    private int bytesPlayed;

    /**
     * Reads until length bytes have arrived or read returns zero or -1, and returns how many were
     * read: asking for 4096 with 1000 left gives 1000.
     */
    protected static int readFully(InputStream in, byte[] buffer, int offset,
                                   int length) throws IOException {
        int remaining = length;
        while (remaining > 0) {
            int location = in.read(buffer, offset, remaining);
            if (location <= 0) {
                break;
            } else {
                remaining -= location;
                offset += location;
            }
        }
        return length - remaining;
    }

    private void playPcm(int soundRate, BeatTable ioTable, FrameSource source, CommandQueue sender) {
        try {
            // Other rates are refused, and the return still runs finally, which posts the idle
            // command and frees the player.
            if (soundRate != 11025 && soundRate != 22050 && soundRate != 44100) {
                Log.print(logTag, "pcm format not supported! (" + soundRate + ",)");
                return;
            }
            // A stop that arrived before playback began ends the call here, still through finally.
            if (stopped.get()) return;
            // 4096 bytes is 1024 stereo 16-bit sample frames, about 23 ms at 44100 Hz, and each
            // chunk is one step in the beat table.
            final int chunkSize = 1024 * 4;
            bytesPlayed = 0;
            final byte data[] = new byte[chunkSize];
            final int minBufferSize = AudioTrack.getMinBufferSize(soundRate, // sample rate
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);
            Log.print(logTag, "Min Buf Size = " + minBufferSize);
            // Starting at -2 skips beat lookups for the first two chunks: the third chunk checks
            // beat 0 and the fourth checks beat 1.
            int sampleIndex = -2;
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    soundRate,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, // bit format
                    minBufferSize * 2,
                    AudioTrack.MODE_STREAM);
            // start audioTrack
            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.play();
            }
            while (!stopped.get()) {
                int len = readFully(inputStream, data, 0, data.length);
                if (len <= 0) break;
                bytesPlayed += len;
                audioTrack.write(data, 0, len);
                // A short read means the file ended partway through a chunk; the tail is written,
                // then the loop stops without a beat lookup.
                if ((len != data.length)) {
                    Log.print(logTag, "remain bytes =" + len);
                    audioTrack.flush();
                    break;
                }
                // Chunks past the end of the table play with no light frames.
                if (sampleIndex >= 0 && sampleIndex < ioTable.getCount()) {
                    if (ioTable.getBeats()[sampleIndex] > 0) {
                        final byte frame[] = source.nextFrame();
                        sender.post(new FrameCallback(frame));
                    }
                }
                ++sampleIndex;
            }// while ends
            Log.print(logTag, "total=" + bytesPlayed);
        } catch (Exception e) {
            Log.print(logTag, "Exception:" + e.toString());
        } finally {
            // Runs on every exit from playPcm, errors included, so the device is sent back to
            // idle.
            sender.post(new IdleCallback());
            try {
                inputStream.close();
            } catch (Exception ign) {
            }

            if (audioTrack != null) {
                if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    try {
                        audioTrack.stop();
                    } catch (Exception stopException) {
                        Log.print(logTag, "Stop exception");
                    }
                }
                Log.print(logTag, "play finished " + bytesPlayed);
                //sleep delay
                try {
                    // Waits one second after stopping, before the track is released; the calling
                    // thread stays blocked for that time.
                    Thread.sleep(1000L);
                } catch (Exception e) {
                }
                audioTrack.release();
            }
            // Set last, so a new play call is refused until cleanup has finished.
            stopped.set(true);
        }
    }

    public void stop() {
        this.userStopped.set(true);
        stopped.set(true);
        if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            Log.print(logTag, "User Stop WavPlayback");
            audioTrack.pause();
        }
        // Closing the stream makes the loop's next read fail or end, so playPcm leaves the loop.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ign) {
            }
        }
    }

    public void play(int soundRate, File rawDataFile, BeatTable ioTable, FrameSource source, CommandQueue sender) {
        // getAndSet tests and claims the player in one step, so two concurrent play calls cannot
        // both pass; a missing file is checked first and leaves the flag unchanged.
        if (rawDataFile == null || !rawDataFile.exists() || !stopped.getAndSet(false)) {
            Log.print(logTag, "Audio file not exists or played already");
            return;
        }
        try {
            userStopped.set(false);
            bytesPlayed = 0;
            inputStream = new DataInputStream(new FileInputStream(rawDataFile));
            // Blocks until playback finishes or is stopped.
            playPcm(soundRate, ioTable, source, sender);
        } catch (FileNotFoundException e) {
            Log.print(logTag, e);
            // Nothing plays, so the player is free again.
            stopped.set(true);
        }
    }

}

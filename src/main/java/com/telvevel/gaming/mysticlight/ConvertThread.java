/*
 * Runs the blocking decode off the UI thread, writing the chosen source to the fragment's format
 * file. Exceptions are swallowed, so progress and completion reach the UI only through the
 * decoder's listener.
 */
package com.telvevel.gaming.mysticlight;

import com.dalvolix.libandroid.audio.AudioDecoder;

import java.io.File;

class ConvertThread extends Thread {
    private final AudioDecoder converter;
    private final String path;
    final PlayerFragment owner;

    ConvertThread(PlayerFragment fragment, AudioDecoder decoder, String sourcePath) {
        this.owner = fragment;
        this.converter = decoder;
        this.path = sourcePath;
    }

    public void run() {
        File target = this.owner.formatFile;

        try {
            this.converter.decode(this.path, target.getAbsolutePath());
        } catch (Exception ex) {
        }

    }
}

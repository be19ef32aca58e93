/*
 * Opens the music file picker from the folder button but ignores clicks while playback runs, so
 * the source cannot change mid-play.
 */
package com.telvevel.gaming.mysticlight;

import android.view.View;

class FolderClickListener implements View.OnClickListener {
    final PlayerFragment owner;

    FolderClickListener(PlayerFragment fragment) {
        this.owner = fragment;
    }

    public void onClick(View view) {
        if (!this.owner.playing.get()) {
            this.owner.openFilePicker();
        }

    }
}

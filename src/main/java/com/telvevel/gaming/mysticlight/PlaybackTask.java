/*
 * Worker-thread body of one playback. It reads the decoded samples back from the data file,
 * analyses their spectrum, attaches the beat pipeline to the session and plays the format file
 * through the player, blocking until that returns. The finally block resets the UI even on an
 * early return or an exception.
 */
package com.telvevel.gaming.mysticlight;

import com.dalvolix.util.audio.analysis.AnalysisResult;
import com.dalvolix.util.audio.analysis.SpectrumAnalyzer;
import com.telvevel.gaming.mysticlight.audio.FrameSource;

class PlaybackTask implements Runnable {
    final PlayClickListener clickListener;

    PlaybackTask(PlayClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void run() {
        try {
            // No format file means no track has been decoded yet, so nothing plays.
            if (!this.clickListener.owner.formatFile.exists()) {
                return;
            }

            short[] samples = this.clickListener.owner.readSamples();
            if (samples == null) {
                return;
            }

            // 44100 matches the sample rate the decoder is built with in startConversion.
            SpectrumAnalyzer analyzer = new SpectrumAnalyzer(44100, 1024);
            AnalysisResult soundField = analyzer.analyze(samples);
            this.clickListener.owner.session.setPipelineConfigurator(new ConversionCallback(this));
            this.clickListener.owner.processor.play(44100, this.clickListener.owner.formatFile, soundField, new FrameSource(), this.clickListener.owner.session);
        } finally {
            this.clickListener.owner.handler.post(new PlaybackFinishedRunnable(this));
        }

    }
}

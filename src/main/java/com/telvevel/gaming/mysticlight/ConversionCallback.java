/*
 * Pipeline configurator that PlaybackTask installs on the session before playback; it adds one
 * beat effect to each pipeline it configures.
 */
package com.telvevel.gaming.mysticlight;

import com.dalvolix.core.Pipeline;
import com.dalvolix.core.PipelineConfigurator;
import com.dalvolix.effect.audio.light.beat.BeatEffect;

class ConversionCallback implements PipelineConfigurator {
    final PlaybackTask task;

    ConversionCallback(PlaybackTask playbackTask) {
        this.task = playbackTask;
    }

    public void configure(Pipeline pipeline) {
        pipeline.add(new BeatEffect());
    }
}

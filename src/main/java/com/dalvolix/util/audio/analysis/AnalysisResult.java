package com.dalvolix.util.audio.analysis;

import com.dalvolix.util.audio.beat.BeatTable;

/**
 * The beats SpectrumAnalyzer found, one entry per analysis window.
 */
public class AnalysisResult implements BeatTable {
	private final int[] beats;

	AnalysisResult(int[] beats) {
		this.beats = beats;
	}

	@Override
	public int getCount() {
		return beats.length;
	}

	@Override
	public int[] getBeats() {
		return beats;
	}
}

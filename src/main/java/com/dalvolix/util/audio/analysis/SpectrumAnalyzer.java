package com.dalvolix.util.audio.analysis;

/**
 * Finds beats in an amplitude envelope, window by window. A window is a beat where its energy
 * first rises clearly above the average of the windows of about the last second, and above a
 * floor that silence and noise stay under.
 */
public class SpectrumAnalyzer {
	private static final double RATIO = 1.5;
	// Mean square of an amplitude of 500, about -36 dB of full scale.
	private static final double MIN_ENERGY = 500.0 * 500.0;
	private final int windowSize;
	private final int historySize;

	public SpectrumAnalyzer(int sampleRate, int windowSize) {
		this.windowSize = windowSize;
		this.historySize = Math.max(1, sampleRate / windowSize);
	}

	/**
	 * One entry per full window of samples; a trailing part window is left out.
	 */
	public AnalysisResult analyze(short[] samples) {
		int count = samples.length / windowSize;
		double[] energy = new double[count];
		int[] beats = new int[count];
		double historySum = 0;
		boolean loud = false;
		for (int i = 0; i < count; i++) {
			double sum = 0;
			for (int j = i * windowSize; j < (i + 1) * windowSize; j++) {
				sum += (double) samples[j] * samples[j];
			}
			energy[i] = sum / windowSize;
			int history = Math.min(i, historySize);
			double average = history == 0 ? 0 : historySum / history;
			boolean wasLoud = loud;
			loud = energy[i] > MIN_ENERGY && energy[i] > RATIO * average;
			// Only the window where the rise starts counts, not the rest of the same hit.
			if (loud && !wasLoud) {
				beats[i] = 1;
			}
			historySum += energy[i];
			if (i >= historySize) {
				historySum -= energy[i - historySize];
			}
		}
		return new AnalysisResult(beats);
	}
}

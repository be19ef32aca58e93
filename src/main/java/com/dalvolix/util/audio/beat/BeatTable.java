package com.dalvolix.util.audio.beat;

/**
 * One entry per step of the audio; an entry above 0 marks a beat in that step.
 */
public interface BeatTable {
	int getCount();

	int[] getBeats();
}

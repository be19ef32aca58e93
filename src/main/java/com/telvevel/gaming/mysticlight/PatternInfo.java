/*
 * Holds one pattern's label, position, image resource and colour list. nextColor cycles through
 * the colours; with three colours it returns indices 0, 1, 2, then 0 again.
 */
package com.telvevel.gaming.mysticlight;

class PatternInfo{
	final String name;
	final int id;
	final int imageRes;
	private int cursor;
	private final int[] colors;

	PatternInfo(final String name, final int id, final int imageRes, final int[] colors){
		this.name = name;
		this.id = id;
		this.imageRes = imageRes;
		this.colors = colors;
	}

	int nextColor(){
		final int index = cursor;
		cursor = (cursor + 1) % this.colors.length;

		return this.colors[index];
	}
}

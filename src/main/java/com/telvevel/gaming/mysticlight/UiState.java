package com.telvevel.gaming.mysticlight;

// UI state enumerates the ids of fragments
public enum UiState {
	/**
	 * No fragment; only the starting state before binding.
	 */
	UI_NONE,
	/**
	 * No event leaves this state; dispatchEvent ignores everything here.
	 */
	UI_EXIT,
	UI_BIND, 
	UI_LIST, // saved list 
	UI_SCAN, // scan
	UI_ITEMEDITOR, // item editor
	UI_LIGHT, // lighting
	UI_PATTERN, // pattern running
	UI_ROCK; // rolling the rock
}

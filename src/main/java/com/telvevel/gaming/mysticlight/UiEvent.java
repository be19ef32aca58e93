/*
 * Inputs to dispatchEvent, from buttons, the back key, fragments and service callbacks.
 */
package com.telvevel.gaming.mysticlight;

// UI events
public enum UiEvent {
	NONE,
	
	BINDING,
	BOUND,
	
	KEYBACK,
	TERMINATED,

	SCANSTART,
	SCANSTOP,

	EDITTING,
	EDITTED,

	LISTING,
	LIGHTING, 
	RUNPATTERN, 
	ROCKING, 
}

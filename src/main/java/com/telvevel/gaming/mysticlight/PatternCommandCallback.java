/*
 * Queues a clear command, then a pattern command built from the colour value chosen by the click
 * listener, with zero as its second argument. PatternSendRunnable creates one per click.
 */
package com.telvevel.gaming.mysticlight;

import com.dalvolix.bridge.CommandQueue;
import com.dalvolix.bridge.CommandWriter;
import com.dalvolix.protocol.hid.feature.led.ClearCommand;
import com.dalvolix.protocol.hid.feature.led.PatternCommand;

class PatternCommandCallback implements CommandWriter {
	final PatternSendRunnable parent;
	private final int value;

	PatternCommandCallback(final PatternSendRunnable parent, final int value) {
		this.parent = parent;
		this.value = value;
	}

	@Override
	public void write(final CommandQueue output) {
		output.add(new ClearCommand());
		// color
		output.add(new PatternCommand(value, (byte) 0));

	}
}

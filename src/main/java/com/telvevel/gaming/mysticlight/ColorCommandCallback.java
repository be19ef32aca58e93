/*
 * Writes the lighting commands for one colour send. It queues a clear command, then a seven-byte
 * command that carries the parent runnable's colour as blue, green and red, in that order.
 */
package com.telvevel.gaming.mysticlight;

import android.graphics.Color;

import com.dalvolix.bridge.CommandQueue;
import com.dalvolix.bridge.CommandWriter;
import com.dalvolix.device.protocol.command.bytecmd.table.SevenByteCommand;
import com.dalvolix.protocol.hid.feature.led.ClearCommand;

class ColorCommandCallback implements CommandWriter {
	final ColorSendRunnable parent;

	ColorCommandCallback(final ColorSendRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void write(final CommandQueue output) {
		// Each channel is shifted right by four bits, so only its top nibble is sent. For example,
		// 0xff8010 gives red 0x0f, green 0x08 and blue 0x01.
		output.add(new ClearCommand());
		// color
		output.add(new SevenByteCommand((byte) 0, (byte) 0, (byte) 0x3e,
				(byte) 0xff, (byte) (Color.blue(parent.color) >> 4), (byte) (Color
						.green(parent.color) >> 4), (byte) (Color.red(parent.color) >> 4)));

	}
}

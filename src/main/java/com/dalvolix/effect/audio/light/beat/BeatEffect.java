package com.dalvolix.effect.audio.light.beat;

import com.dalvolix.bridge.Bridge;
import com.dalvolix.protocol.command.sender.CommandSender;

/**
 * Lights the devices on the beats: each beat's frame goes to every connected device.
 */
public class BeatEffect {
	public void apply(CommandSender frame, Bridge bridge) {
		bridge.send(frame);
	}
}

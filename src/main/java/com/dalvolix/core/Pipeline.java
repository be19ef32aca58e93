package com.dalvolix.core;

import com.dalvolix.bridge.Bridge;
import com.dalvolix.dispatch.CommandSink;
import com.dalvolix.effect.audio.light.beat.BeatEffect;
import com.dalvolix.protocol.command.sender.CommandSender;

import java.util.ArrayList;
import java.util.List;

/**
 * The effects that a session's commands pass through to the devices; a command reaches them
 * through each effect, and not at all while the pipeline is empty.
 */
public class Pipeline implements CommandSink {
	private final Bridge bridge;
	private final List<BeatEffect> effects = new ArrayList<BeatEffect>();

	Pipeline(Bridge bridge) {
		this.bridge = bridge;
	}

	public void add(BeatEffect effect) {
		effects.add(effect);
	}

	@Override
	public void send(CommandSender command) {
		for (BeatEffect effect : effects)
			effect.apply(command, bridge);
	}
}

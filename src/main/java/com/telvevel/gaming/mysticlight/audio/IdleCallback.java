/*
 * A queued task that sends one fixed seven-byte command through the sink; WavPlayer posts it when
 * a playback attempt ends.
 */
package com.telvevel.gaming.mysticlight.audio;

import com.dalvolix.dispatch.CommandSink;
import com.dalvolix.dispatch.CommandTask;
import com.dalvolix.device.protocol.command.bytecmd.table.SevenByteCommand;

class IdleCallback implements CommandTask {
    @Override
    public void execute(CommandSink sink) {
        sink.send(new SevenByteCommand((byte) 0x00, (byte) 0x00, (byte) 0x3F,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00));
    }
}

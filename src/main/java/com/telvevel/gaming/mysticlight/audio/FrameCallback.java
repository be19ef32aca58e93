/*
 * Wraps one decoded frame as a task that, when run, sends it through the sink as a line color
 * table command.
 */
package com.telvevel.gaming.mysticlight.audio;

import com.dalvolix.dispatch.CommandSink;
import com.dalvolix.dispatch.CommandTask;
import com.dalvolix.device.protocol.command.bytecmd.table.LineColorTableCommand;

import java.util.Arrays;

class FrameCallback implements CommandTask {
    private final byte[] frame;
    FrameCallback(byte[] frame){
        this.frame = frame;
    }
    @Override
    public void  execute(CommandSink sink) {
        // Byte 7 goes in as its own argument and bytes 8 onward form the table, so a frame needs
        // at least eight bytes.
        sink.send(new LineColorTableCommand(
                frame[7], Arrays.copyOfRange(frame,8,frame.length),true));
    }
}

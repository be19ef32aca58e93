package com.dalvolix.protocol;

import com.dalvolix.device.protocol.command.boolcmd.BooleanCommand;
import com.dalvolix.device.protocol.command.bytecmd.ByteCommand;
import com.dalvolix.device.protocol.command.bytecmd.ThreeByteCommand;
import com.dalvolix.device.protocol.command.control.BusyCheckSender;
import com.dalvolix.device.protocol.command.control.GetAreaDataDeprecated;
import com.dalvolix.device.protocol.command.control.NopCommand;
import com.dalvolix.device.protocol.command.control.PaddedVerifier;
import com.dalvolix.device.protocol.command.control.ReadTenBytes;
import com.dalvolix.device.protocol.command.control.SystemOptionsControl;
import com.dalvolix.device.protocol.command.file.FetchFileCommand;
import com.dalvolix.device.protocol.command.flag.FlagCommand;
import com.dalvolix.device.protocol.command.read.ByteReader;
import com.dalvolix.device.protocol.command.read.ReadFlagCommand;
import com.dalvolix.device.protocol.command.system.ResetCommand;
import com.dalvolix.device.transport.ResponseFuture;

import java.io.File;
import java.io.OutputStream;

/**
 * Each method builds one command, sends it through owner and waits in invoke. A null result
 * becomes the given default (-1, false or null), so a missing reply cannot be told apart from that
 * value.
 */
class DeviceApiProxy implements StreamingDeviceApi {
	final DeviceEndpoint owner;

	DeviceApiProxy(DeviceEndpoint owner) {
		this.owner = owner;
	}

	@Override
	public int sendPair(byte a, byte b) {
		ByteReader cmd = new ByteReader(a, b);
		ResponseFuture future = owner.send(cmd);
		// Integer-returning reads wait with intTimeout rather than timeout.
		Object result = owner.invoke(future, owner.intTimeout, Integer
				.valueOf(-1));
		// The cast assumes the command yields an Integer. Any other type throws
		// ClassCastException.
		return ((Integer) result).intValue();
	}

	@Override
	public int sendBytes(byte[] data) throws DeviceCommandException {
		PaddedVerifier cmd = new PaddedVerifier(data);
		ResponseFuture future = owner.send(cmd);
		Object result = owner.invoke(future, owner.timeout, Integer
				.valueOf(-1));
		return ((Integer) result).intValue();
	}


	@Override
	public boolean sendByte(byte op) {
		ByteCommand cmd = new ByteCommand(op);
		ResponseFuture future = owner.send(cmd);
		Object result = owner.invoke(future, owner.timeout, Boolean.FALSE);
		return ((Boolean) result).booleanValue();
	}

	@Override
	public boolean sendByteTriple(byte op, byte a, byte b) {
		ThreeByteCommand cmd = new ThreeByteCommand(op, a, b);
		ResponseFuture future = owner.send(cmd);
		Object result = owner.invoke(future, owner.timeout, Boolean.FALSE);
		return ((Boolean) result).booleanValue();
	}

	@Override
	public boolean sendByteFlag(byte op, boolean bool) {
		BooleanCommand cmd = new BooleanCommand(op, bool);
		ResponseFuture future = owner.send(cmd);
		Object result = owner.invoke(future, owner.timeout, Boolean.FALSE);
		return ((Boolean) result).booleanValue();
	}
	
	@Override
	public boolean sendCode(int code) {
		FlagCommand cmd = new FlagCommand(code);
		ResponseFuture future = owner.send(cmd);
		Object result = owner.invoke(future, owner.timeout, Boolean.FALSE);
		return ((Boolean) result).booleanValue();
	}

	@Override
	public boolean transferRange(int offset, int count, OutputStream out)
			throws DeviceCommandException {
		GetAreaDataDeprecated cmd = new GetAreaDataDeprecated(offset, count, out);
		ResponseFuture future = owner.send(cmd);
		// Waits with infiniteTimeout, unlike the fixed timeout used by the other boolean commands.
		Object result = owner.invoke(future, owner.infiniteTimeout, Boolean.FALSE);
		return ((Boolean) result).booleanValue();
	}

	@Override
	public byte[] readBytes() {
		ReadTenBytes reader = new ReadTenBytes();
		ResponseFuture future = owner.send(reader);
		// Null when the device returns no data.
		return (byte[]) owner.invoke(future, owner.timeout, null);
	}

	@Override
	public File fetchFile(int fileId) {
		FetchFileCommand cmd = new FetchFileCommand(fileId);
		ResponseFuture future = owner.send(cmd);
		// Waits with infiniteTimeout. Null if no file comes back.
		return (File) owner
				.invoke(future, owner.infiniteTimeout, null);
	}

	@Override
	public void reset() {
		ResetCommand cmd = new ResetCommand();
		ResponseFuture future = owner.send(cmd);
		// The result is discarded. Only failures surface, as exceptions from invoke.
		owner.invoke(future, owner.timeout, null);
	}

	@Override
	public void sendCommand(byte cmd) {
		SystemOptionsControl control = new SystemOptionsControl(cmd);
		ResponseFuture future = owner.send(control);
		owner.invoke(future, owner.timeout, null);
	}
	
	@Override
	public int readCount() {
		ReadFlagCommand cmd = new ReadFlagCommand();
		ResponseFuture future = owner.send(cmd);
		Object result = owner.invoke(future, owner.intTimeout, Integer
				.valueOf(-1));
		return ((Integer) result).intValue();

	}

	@Override
	public boolean isReady() {
		BusyCheckSender cmd = new BusyCheckSender();
		ResponseFuture future = owner.send(cmd);
		Object result = owner.invoke(future, owner.timeout, Boolean.FALSE);
		return ((Boolean) result).booleanValue();
	}

	@Override
	public void ping() {
		NopCommand cmd = new NopCommand();
		ResponseFuture future = owner.send(cmd);
		owner.invoke(future, owner.timeout, null);
	}

	/**
	 * Nothing to release. This is called from the owner's shutdown.
	 */
	protected void stop() {
	}
}

package com.dalvolix.protocol;

import java.io.File;

/**
 * Device commands. Each call sends one command and waits for its result.
 */
public interface DeviceApi {

	int sendPair(byte a, byte b);

	int sendBytes(byte[] data) throws DeviceCommandException;

	boolean sendByte(byte op);

	boolean sendByteTriple(byte op, byte a, byte b);

	boolean sendByteFlag(byte op, boolean bool);
	
	boolean sendCode(int code);
	
	byte[]  readBytes();
	
	File fetchFile(int fileId);

	void reset();

	void sendCommand(byte cmd);

	int readCount();

	boolean isReady();

	void ping();
}

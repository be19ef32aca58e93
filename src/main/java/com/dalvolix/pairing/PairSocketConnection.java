package com.dalvolix.pairing;

import com.dalvolix.service.PairConnection;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Owns the socket and its streams once the handshake has succeeded.
 */
class PairSocketConnection implements PairConnection {
	final PairConnectionProvider owner;
	private final InputStream input;
	private final OutputStream output;
	private final Socket socket;

	PairSocketConnection(PairConnectionProvider owner, InputStream input,
			OutputStream output, Socket socket) {
		this.owner = owner;
		this.input = input;
		this.output = output;
		this.socket = socket;
	}
	
	@Override
	public InputStream getInputStream() {
		return input;
	}

	@Override
	public OutputStream getOutputStream() {
		return output;
	}

	@Override
	public void close() {
		// Each close is tried on its own, so one failure does not leave the others open.
		try {
			input.close();
		}
		catch (Exception e) {
			
		}
		
		try {
			output.close();
		}
		catch (Exception e) {
			
		}
		
		try {
			socket.close(); 			
		}
		catch (Exception e) {
			
		} 
	}

	@Override
	public boolean isAlive() {
		// Checks local socket state only; it does not probe the remote side.
		return socket.isConnected() && !socket.isClosed() && !socket.isOutputShutdown() &&
			!socket.isInputShutdown();
	}
}

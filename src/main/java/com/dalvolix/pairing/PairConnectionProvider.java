package com.dalvolix.pairing;

import com.dalvolix.lan.UdpDeviceScanner;
import com.dalvolix.service.PairConnection;
import com.dalvolix.service.PairingService;
import com.dalvolix.service.ServiceType;
import com.dalvolix.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Opens connections to paired devices. LAN pairings are reached through a cached session that is
 * found by a UDP scan. TCP pairings are reached through an address written in the pairing info.
 */
public class PairConnectionProvider implements PairingService {
	private String tag = PairConnectionProvider.class.getSimpleName();
	Map sessions = new HashMap();
	
	@Override
	public final ServiceType getServiceType() {
		return ServiceType.PAIRCONNECTION_SERVICE;
	}

	@Override
	public void release() {
	}

	@Override
	public void setTimeout(long timeout) {
	}

	/**
	 * Sessions are keyed as "ip@mac". The result is null when no session has been cached for that
	 * key.
	 */
	private PairSession getSession(String ip, String mac) {
		String key = ip + "@" + mac;
		synchronized (sessions) {
			if (sessions.containsKey(key))
				return (PairSession) sessions.get(key);
			return null;
		}
	}
	
	/**
	 * Synchronized, so only one scan runs at a time. The result is null if the scan cached no
	 * session, or if the wait was interrupted before the scan finished.
	 */
	private synchronized PairSession openSession(String ip, String mac, int timeout) throws UnknownHostException {
		String key = ip + "@" + mac;
		
		final AtomicBoolean finished = new AtomicBoolean(false);
		UdpDeviceScanner scanner = new PairSessionScanner(this, ip, mac, key, finished);
		scanner.setTimeout(timeout);
		new Thread(scanner).start();
		// block until the scanner reports that it is done
		synchronized (finished) {
			try {
				while (!finished.get())
					finished.wait();
			} catch (InterruptedException e) {
				Log.error(tag, e);
			}
		}
		return getSession(ip, mac);

	}
	
	/**
	 * Expects "LUPI_LAN@ip:mac" or "LUPI_TCP@a:b:c:d:port". Any other form, and any IOException,
	 * gives null.
	 */
	private Socket openSocket(Object pairInfo) {
		String parts[] = pairInfo.toString().split("@");
		Socket socket = null;
		try {
			if (parts.length < 2) return null;
			if (parts[0].equals("LUPI_LAN")) {
				parts = parts[1].split(":");
				if (parts.length != 2) return null;
				String ip = parts[0].trim();
				String mac = parts[1].trim();
				// At most two passes. A cached session is tried first; if connecting fails, it is
				// dropped and a new scan runs. The loop stops early when the scan finds nothing.
				for (int i = 0; i < 2; i++) {
					PairSession session = getSession(ip, mac);
					if (session != null) {
						int port = session.port;
						String host = session.host;
						Log.debug(tag, "open socket ip=" + host + " , "+ port);
						try {
							socket = new Socket();
							socket.connect(new InetSocketAddress(host, port), 3000);
							return socket;
						} catch (IOException e) {
							synchronized (sessions) {
								sessions.remove(ip + "@" + mac);
							}
						}
					}
					if (openSession(ip, mac, 5000) == null) break;
				}
			} else if (parts[0].equals("LUPI_TCP")) {
				parts = parts[1].split(":");
				if (parts.length != 5) return null;
				// Long.decode also accepts "0x" and "#" hex, and reads a leading 0 as octal, so
				// "0x1F90" gives port 8080.
				int port = Long.decode(parts[4]).intValue();
				String host = parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3];
				Log.debug(tag, "open socket ip=" + host + " , "+ port);
				socket = new Socket();
				socket.connect(new InetSocketAddress(host, port), 8000);
				return socket;
			}
		} catch (IOException | NumberFormatException ioe) {
		}
		return null;
	}
	
	@Override
	public PairConnection connect(Object pairingInfo, long timeout) throws IOException {
		Socket socket = openSocket(pairingInfo);
		
		// An unusable address or a failed connect throws. A failed handshake below returns null
		// instead, so callers must handle both.
		if (socket == null) {
			Log.debug(tag, "can't open socket: " + pairingInfo);
			throw new IOException("Invalid PairInfo or connection failed");
		}
		socket.setTcpNoDelay(true);
		// This 20 s read timeout covers only the handshake. It is cleared to 0 once the reply is
		// read.
		socket.setSoTimeout(20000);
		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();

		try {

			// handshake: 0xF0 followed by the pairing info, padded to 257 bytes
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeByte(240);
			dos.writeUTF(pairingInfo.toString());
			dos.close();

			// Contains 0xF0, a 2-byte length, then the UTF bytes. copyOf pads with zeros to 257,
			// or cuts off pairing info whose encoded form is longer than 254 bytes.
			byte[] data = Arrays.copyOf(baos.toByteArray(), 257);
			out.write(data);
			// the remote answers with 256 bytes, which are read and discarded
			int len = 256;
			while (len > 0) {
				// Reuses the send buffer for the reply. Only the byte count matters.
				int n = in.read(data, 0, len);
				if (n < 0) {
					Log.debug(tag, "disconnect by remote");
					socket.close();
					return null;
				}
				len -= n;
			}
			socket.setSoTimeout(0);
		} catch (Exception e) {
			socket.close();
			return null;
		}
		return new PairSocketConnection(this, in, out, socket);
	}

}

package com.dalvolix.lan;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * Sends one "LUPI_SCAN" datagram and reports each answer "protocol|name|mac|tcpPort" until the
 * timeout runs out or stop is called. The target is the setting lupi.scan.address (a broadcast
 * by default) or the address given, on port lupi.scan.port (47800 by default).
 */
public class UdpDeviceScanner implements Runnable {
	private final InetAddress target;
	private final int port = Integer.getInteger("lupi.scan.port", 47800);
	private int timeout = 3000;
	private volatile DatagramSocket socket;
	private volatile boolean stopped;

	public UdpDeviceScanner() throws UnknownHostException {
		this(System.getProperty("lupi.scan.address", "255.255.255.255"));
	}

	public UdpDeviceScanner(String address) throws UnknownHostException {
		this.target = InetAddress.getByName(address);
	}

	/**
	 * How long the scan waits for answers, in milliseconds.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void stop() {
		stopped = true;
		DatagramSocket s = socket;
		if (s != null)
			s.close();
	}

	@Override
	public void run() {
		try {
			socket = new DatagramSocket();
			if (stopped)
				return;
			socket.setBroadcast(true);
			byte[] scan = "LUPI_SCAN".getBytes(StandardCharsets.US_ASCII);
			socket.send(new DatagramPacket(scan, scan.length, target, port));
			long deadline = System.currentTimeMillis() + timeout;
			byte[] buffer = new byte[512];
			while (!stopped) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0)
					break;
				socket.setSoTimeout((int) left);
				DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(answer);
				} catch (SocketTimeoutException e) {
					break;
				}
				String[] fields = new String(answer.getData(), 0, answer.getLength(),
						StandardCharsets.UTF_8).split("\\|");
				if (fields.length == 4) {
					try {
						onDeviceFound(fields[0], fields[1], fields[2],
								answer.getAddress().getHostAddress(), Integer.parseInt(fields[3].trim()));
					} catch (NumberFormatException e) {
					}
				}
			}
		} catch (IOException e) {
		} finally {
			if (socket != null)
				socket.close();
			onScanFinished();
		}
	}

	/**
	 * One answer: the device's protocol, name, MAC, and where its TCP session is.
	 */
	protected void onDeviceFound(String protocol, String name, String mac, String host, int port) {
	}

	protected void onScanFinished() {
	}
}

// A plain stand-in for the LED device (a device, not rebuilt), for runs and tests.
// It answers the scan on UDP and commands on TCP as in the wire protocol, poses as several
// devices at once and prints every command it gets.
// Run from the repo root:
//   java stubs/device/LedDevice.java [--scan-port 47800] [--port 47801] <protocol>:<name> ...
package device;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LedDevice {
	private static final String HOST = "127.0.0.1";

	private final PrintStream out;
	private final int scanPort;
	private final int basePort;
	private final String[] protocols;
	private final String[] names;
	private final List<Closeable> sockets = new ArrayList<>();
	private DatagramSocket scanSocket;

	public LedDevice(PrintStream out, int scanPort, int basePort, String... devices) {
		this.out = out;
		this.scanPort = scanPort;
		this.basePort = basePort;
		protocols = new String[devices.length];
		names = new String[devices.length];
		for (int i = 0; i < devices.length; i++) {
			int colon = devices[i].indexOf(':');
			protocols[i] = devices[i].substring(0, colon);
			names[i] = devices[i].substring(colon + 1);
		}
	}

	public static void main(String[] args) throws IOException {
		int scanPort = 47800;
		int basePort = 47801;
		List<String> devices = new ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--scan-port")) {
				scanPort = Integer.parseInt(args[++i]);
			} else if (args[i].equals("--port")) {
				basePort = Integer.parseInt(args[++i]);
			} else {
				devices.add(args[i]);
			}
		}
		new LedDevice(System.out, scanPort, basePort, devices.toArray(new String[0])).start();
	}

	public void start() throws IOException {
		InetAddress loopback = InetAddress.getByName(HOST);
		scanSocket = new DatagramSocket(new InetSocketAddress(loopback, scanPort));
		track(scanSocket);
		for (int i = 0; i < names.length; i++) {
			ServerSocket server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(loopback, basePort + i));
			track(server);
			int device = i;
			new Thread(() -> accept(server, device), "accept-" + names[i]).start();
		}
		print("READY scan=" + scanPort);
		for (int i = 0; i < names.length; i++) {
			print("DEVICE " + names[i] + " " + protocols[i] + " " + pairingInfo(i));
		}
		new Thread(this::answerScans, "scan").start();
	}

	public void stop() {
		synchronized (sockets) {
			for (Closeable socket : sockets) {
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
			sockets.clear();
		}
	}

	private void track(Closeable socket) {
		synchronized (sockets) {
			sockets.add(socket);
		}
	}

	private String pairingInfo(int device) {
		return protocols[device] + "@" + HOST.replace('.', ':') + ":" + (basePort + device);
	}

	private String mac(int device) {
		return String.format("0011223344%02X", 0xA0 + device + 1);
	}

	private synchronized void print(String line) {
		out.println(line);
		out.flush();
	}

	private void answerScans() {
		byte[] buffer = new byte[512];
		try {
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				scanSocket.receive(packet);
				String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
				if (!text.equals("LUPI_SCAN")) {
					continue;
				}
				print("SCAN from " + packet.getAddress().getHostAddress() + ":" + packet.getPort());
				for (int i = 0; i < names.length; i++) {
					String answer = protocols[i] + "|" + names[i] + "|" + mac(i) + "|" + (basePort + i);
					byte[] data = answer.getBytes(StandardCharsets.UTF_8);
					scanSocket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
				}
			}
		} catch (IOException closed) {
			// socket closed by stop()
		}
	}

	private void accept(ServerSocket server, int device) {
		try {
			while (true) {
				Socket socket = server.accept();
				track(socket);
				new Thread(() -> serve(socket, device), "conn-" + names[device]).start();
			}
		} catch (IOException closed) {
			// socket closed by stop()
		}
	}

	private void serve(Socket socket, int device) {
		String name = names[device];
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream reply = new DataOutputStream(socket.getOutputStream());
			byte[] handshake = new byte[257];
			in.readFully(handshake);
			String peerInfo = new DataInputStream(new ByteArrayInputStream(handshake, 1, 256)).readUTF();
			print("HANDSHAKE " + name + " " + peerInfo);
			reply.write(Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 256));
			reply.flush();
			int frames = 0;
			while (true) {
				int opcode = in.read();
				if (opcode < 0) {
					break;
				}
				byte[] payload = new byte[in.readUnsignedShort()];
				in.readFully(payload);
				frames++;
				print("CMD " + name + " op=0x" + String.format("%02x", opcode) + " " + opName(opcode)
						+ " len=" + payload.length + " bytes=" + hex(payload));
				answer(opcode, payload, frames, device, in, reply);
				reply.flush();
			}
		} catch (IOException closed) {
			// peer closed mid-frame, or socket closed by stop()
		}
		print("CLOSED " + name);
	}

	private void answer(int opcode, byte[] payload, int frames, int device, DataInputStream in,
			DataOutputStream reply) throws IOException {
		ByteBuffer args = ByteBuffer.wrap(Arrays.copyOf(payload, Math.max(payload.length, 16)));
		switch (opcode) {
		case 0x00, 0x41, 0x40, 0x80, 0x71, 0x10, 0xF8, 0x30, 0x31 -> reply.write(0);
		case 0x60 -> {
			reply.write(0);
			reply.write(args.get(0) ^ args.get(1));
		}
		case 0xFD -> {
			int pc = args.get(0) & 0xFF;
			reply.write(0);
			reply.write(pc);
			for (int i = 0; i < 15 - (pc & 0x0F); i++) {
				reply.write((pc + i + 1) & 0xFF);
			}
		}
		case 0xFF -> {
			reply.write(0);
			reply.write(Arrays.copyOf(names[device].getBytes(StandardCharsets.UTF_8), 10));
		}
		case 0xFE -> {
		}
		case 0x27 -> reply.write(0xFE);
		case 0x35 -> reply.write(0xE0 | (frames & 0x1F));
		case 0x13 -> {
			int area = args.getInt(4);
			int count = args.getInt(8);
			if (args.get(12) == 10) {
				reply.write(0xFC);
				break;
			}
			int n = Math.max(0, Math.min(count, 65536));
			reply.write(0);
			reply.writeInt(n);
			for (int i = 0; i < n; i++) {
				reply.write((area + i) & 0xFF);
			}
		}
		case 0x14 -> {
			int fileId = args.getInt(0);
			reply.write(0);
			reply.writeInt(16);
			for (int i = 0; i < 16; i++) {
				reply.write((fileId + i) & 0xFF);
			}
		}
		case 0xF5 -> {
			int line = in.readUnsignedByte();
			byte[] table = new byte[line + 4];
			in.readFully(table);
			print("TABLE " + names[device] + " line=0x" + String.format("%02x", line) + " bytes=" + hex(table));
			reply.write(0);
			reply.write(0);
		}
		default -> reply.write(1);
		}
	}

	private static String opName(int opcode) {
		return switch (opcode) {
		case 0x00 -> "Flag";
		case 0x41 -> "Byte";
		case 0x40 -> "ThreeByte";
		case 0x80 -> "Boolean";
		case 0x60 -> "ByteReader";
		case 0xFD -> "PaddedVerifier";
		case 0xFF -> "ReadTenBytes";
		case 0x71 -> "SystemOptions";
		case 0xFE -> "Nop";
		case 0x27 -> "BusyCheck";
		case 0x35 -> "ReadFlag";
		case 0x13 -> "ReceiveData";
		case 0x14 -> "FetchFile";
		case 0x10 -> "Reset";
		case 0xF8 -> "SevenByte";
		case 0x30 -> "Clear";
		case 0x31 -> "Pattern";
		case 0xF5 -> "LineColorTable";
		default -> "Unknown";
		};
	}

	private static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(text.length() == 0 ? "" : " ").append(String.format("%02x", b & 0xFF));
		}
		return text.toString();
	}
}

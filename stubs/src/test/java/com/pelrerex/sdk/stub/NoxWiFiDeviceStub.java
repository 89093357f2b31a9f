package com.pelrerex.sdk.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for the WiFi nox aroma device: the aroma nox of {@link NoxDeviceStub} (its records,
 * state and answers) reached first over BLE for the WiFi set-up and then over TCP on 127.0.0.1 at
 * the device's port, where the same 7-byte-head frames travel. Set-up messages: WiFi info (0x25:
 * SSID and password kept, the WiFi then reported connected), WiFi status (0x43), the device's
 * "ip:port" (0x4e); firmware: the upgrade order (0x51: versions, type and URL kept, the upgrade
 * then waiting) and the upgrade status (0x4f: status, version, progress). While a TCP link is up,
 * answers and pushes go over it.
 */
public class NoxWiFiDeviceStub extends NoxDeviceStub {
	public String ssid, password;
	/** WiFi status: 0 access point, 1 to 5 joining, 2 is what the app waits for. */
	public byte wifiStatus;
	public short upgradeCurVer, upgradeNewVer;
	public byte upgradeType;
	public String upgradeUrl;
	/** Upgrade status (0 idle, 1 waiting), version and progress. */
	public byte upgradeStatus;
	public short upgradeVer;
	public int upgradeProgress;

	private final ServerSocket server;
	private volatile OutputStream link;

	public NoxWiFiDeviceStub(String address, int tcpPort) throws IOException {
		super(address, TYPE_NOX_SAB);
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), tcpPort));
		answer(0x25, r -> {
			ByteBuffer b = r.bodyBuffer();
			b.get();
			ssid = text(b, 33);
			b.get();
			password = text(b, 65);
			wifiStatus = 2;
			return new byte[] { 0 };
		});
		answer(0x43, r -> new byte[] { 0, wifiStatus });
		answer(0x4e, r -> body((byte) 0, Arrays.copyOf((server.getInetAddress().getHostAddress() + ":"
				+ server.getLocalPort()).getBytes(), 32)));
		answer(0x4f, r -> body((byte) 0, upgradeStatus, upgradeVer, upgradeProgress));
		answer(0x51, r -> {
			ByteBuffer b = r.bodyBuffer();
			upgradeCurVer = b.getShort();
			upgradeNewVer = b.getShort();
			upgradeType = b.get();
			upgradeUrl = text(b, b.remaining());
			upgradeStatus = 1;
			return new byte[] { 0 };
		});
		Thread accept = new Thread(this::accept, "nox-wifi-device");
		accept.setDaemon(true);
		accept.start();
	}

	private static String text(ByteBuffer b, int n) {
		byte[] bytes = new byte[n];
		b.get(bytes);
		return new String(bytes).trim();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				link = socket.getOutputStream();
				InputStream in = socket.getInputStream();
				Thread read = new Thread(() -> read(in), "nox-wifi-link");
				read.setDaemon(true);
				read.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Frames end at their tail, so the bytes go to the frame decoder one at a time. */
	private void read(InputStream in) {
		try {
			for (int c = in.read(); c >= 0; c = in.read()) {
				onWrite(new byte[] { (byte) c });
			}
		} catch (IOException e) {
			// link closed
		}
	}

	@Override
	public void notifyApp(byte[] data) {
		OutputStream out = link;
		if (out == null) {
			super.notifyApp(data);
			return;
		}
		try {
			synchronized (server) {
				out.write(data);
				out.flush();
			}
		} catch (IOException e) {
			link = null;
		}
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}
}

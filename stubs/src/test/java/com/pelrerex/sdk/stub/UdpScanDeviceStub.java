package com.pelrerex.sdk.stub;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for a WiFi device's discovery side: listens on 127.0.0.1 at the scan port for the
 * app's JSON scan ({"func":"scan","param":{"devname":…}}) and, when the name is its own, answers
 * the sender with {"ret":0,"msg":…,"info":{"devname","devid","ip","mac","ver"}} from its values.
 */
public class UdpScanDeviceStub {
	public final String devname, devid, ip, mac, ver;
	/** The names the app scanned for, in order. */
	public final java.util.List<String> scans = new java.util.concurrent.CopyOnWriteArrayList<String>();
	private final DatagramSocket socket;

	public UdpScanDeviceStub(int port, String devname, String devid, String ip, String mac, String ver)
			throws IOException {
		this.devname = devname;
		this.devid = devid;
		this.ip = ip;
		this.mac = mac;
		this.ver = ver;
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread t = new Thread(this::serve, "udp-scan-device");
		t.setDaemon(true);
		t.start();
	}

	private void serve() {
		byte[] buf = new byte[1024];
		while (!socket.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				socket.receive(in);
				JSONObject scan = new JSONObject(new String(in.getData(), 0, in.getLength()));
				String name = scan.getJSONObject("param").optString("devname");
				scans.add(name);
				if (!"scan".equals(scan.optString("func")) || !devname.equals(name)) {
					continue;
				}
				JSONObject info = new JSONObject().put("devname", devname).put("devid", devid).put("ip", ip)
						.put("mac", mac).put("ver", ver);
				byte[] out = new JSONObject().put("ret", 0).put("msg", "ok").put("info", info).toString().getBytes();
				socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
			} catch (Exception e) {
				if (socket.isClosed()) {
					return;
				}
			}
		}
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void close() {
		socket.close();
	}
}

package com.pelrerex.sdk.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a device's classic-Bluetooth side that takes a file over OBEX: it accepts bonding
 * and, on an RFCOMM connection to it, serves OBEX: CONNECT, PUT packets (Name, Body and
 * End-of-Body headers collected into the file) and DISCONNECT, answering a non-final packet with
 * Continue (0x90) and a final one with Success (0xA0). The RFCOMM link is Robolectric's
 * {@link ShadowBluetoothSocket}; a test that uses this peer runs with {@link ShadowRfcommSocket}
 * in its shadows so that a connecting socket reaches the peer of its device's address.
 */
public class ObexPeerStub {
	private static final Map<String, ObexPeerStub> PEERS = new ConcurrentHashMap<String, ObexPeerStub>();

	/** The socket shadow that hands each connection to the peer at the remote address. */
	@Implements(BluetoothSocket.class)
	public static class ShadowRfcommSocket extends ShadowBluetoothSocket {
		@RealObject
		private BluetoothSocket realSocket;

		@Override
		@Implementation
		protected void connect() throws IOException {
			// Robolectric's own shadow lets connect() succeed for any address; this one throws
			// IOException unless an ObexPeerStub was created for the remote address first.
			ObexPeerStub peer = PEERS.get(realSocket.getRemoteDevice().getAddress());
			if (peer == null) {
				throw new IOException("connection refused");
			}
			super.connect();
			peer.serve(getOutputStreamSink(), getInputStreamFeeder());
		}
	}

	public final String address;
	/** The received file's name and content; finished once the final PUT is answered. */
	public volatile String fileName;
	public final ByteArrayOutputStream file = new ByteArrayOutputStream();
	public volatile boolean finished;
	/** When set, the End-of-Body packet is answered with Forbidden (0xC3) instead of Success. */
	public volatile boolean refuse;
	/** The OBEX packets received, by opcode, in order. */
	public final StringBuilder opcodes = new StringBuilder();

	public ObexPeerStub(String address) {
		this.address = address;
		shadowOf(BleDeviceStub.adapter().getRemoteDevice(address)).setCreatedBond(true);
		PEERS.put(address, this);
	}

	private void serve(InputStream fromApp, OutputStream toApp) {
		Thread t = new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(fromApp);
				while (true) {
					int opcode = in.readUnsignedByte();
					byte[] rest = new byte[in.readUnsignedShort() - 3];
					in.readFully(rest);
					opcodes.append(String.format("%02X ", opcode));
					boolean isFinal = (opcode & 0x80) != 0;
					if (opcode == 0x80) {
						// version 1.0, no flags, our maximum packet size
						toApp.write(new byte[] { (byte) 0xA0, 0, 7, 0x10, 0, 0x10, 0 });
					} else {
						headers(ByteBuffer.wrap(rest));
						finished |= opcode == 0x82 && file.size() > 0;
						toApp.write(new byte[] { (byte) (refuse && opcode == 0x82 && file.size() > 0 ? 0xC3 : isFinal ? 0xA0 : 0x90), 0, 3 });
					}
					toApp.flush();
					if (opcode == 0x81) {
						return;
					}
				}
			} catch (IOException e) {
				// the app closed the link
			}
		});
		t.start();
	}

	private void headers(ByteBuffer b) {
		while (b.hasRemaining()) {
			int id = b.get() & 0xff;
			int kind = id & 0xc0;
			if (kind == 0x80) {
				b.get();
			} else if (kind == 0xc0) {
				b.getInt();
			} else {
				byte[] value = new byte[(b.getShort() & 0xffff) - 3];
				b.get(value);
				if (id == 0x01) {
					fileName = new String(value, 0, Math.max(0, value.length - 2), StandardCharsets.UTF_16BE);
				} else if (id == 0x48 || id == 0x49) {
					file.write(value, 0, value.length);
				}
			}
		}
	}
}

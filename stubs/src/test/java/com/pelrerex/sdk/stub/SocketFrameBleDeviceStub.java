package com.pelrerex.sdk.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Stand-in for a BLE device that carries SocketFrame over its link: the chunks the app writes go to
 * a {@link SocketServerStub.Link} of the given peer, which records and answers the frames as set
 * there, and each answer goes back to the app as notifications.
 */
public class SocketFrameBleDeviceStub extends BleDeviceStub {
	public final SocketServerStub peer;
	private final SocketServerStub.Link link;

	public SocketFrameBleDeviceStub(String address, SocketServerStub peer) {
		super(address);
		this.peer = peer;
		link = peer.new Link(new OutputStream() {
			@Override
			public void write(int b) {
				notifyApp(new byte[] { (byte) b });
			}

			@Override
			public void write(byte[] b, int off, int len) {
				notifyApp(Arrays.copyOfRange(b, off, off + len));
			}
		});
	}

	@Override
	protected void onWrite(byte[] chunk) {
		try {
			link.feed(chunk);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

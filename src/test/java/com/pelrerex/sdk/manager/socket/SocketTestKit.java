package com.pelrerex.sdk.manager.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.stub.SocketServerStub;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Shared by the tests of the families on the cloud server. */
public final class SocketTestKit {

	private SocketTestKit() {
	}

	/** Collects results as the app receives them. */
	public static class Got<T> implements IResultCallback<T> {
		/**
		 * Each call to next takes one result in arrival order, so a Got can be reused for repeated
		 * requests.
		 */
		private final BlockingQueue<CallbackData<T>> results = new LinkedBlockingQueue<CallbackData<T>>();

		@Override
		public void onResultCallback(CallbackData<T> result) {
			results.add(result);
		}

		public CallbackData<T> next() throws InterruptedException {
			// Waits up to 5 s and fails the test if nothing arrived.
			CallbackData<T> cd = results.poll(5, TimeUnit.SECONDS);
			assertNotNull("no result", cd);
			return cd;
		}
	}

	public static <T> T poll(BlockingQueue<T> q) throws InterruptedException {
		T t = q.poll(5, TimeUnit.SECONDS);
		assertNotNull("nothing pushed", t);
		return t;
	}

	/** The content of the server's last notice with this code, after checking its device id. */
	public static ByteBuffer notice(SocketServerStub server, int code, String deviceId) {
		SocketFrame f = server.last(SocketServerStub.NOTICE, code);
		// Frames carry the hash code of the device id, so that hash is what gets compared.
		assertEquals(deviceId.hashCode(), f.getGallery());
		return ByteBuffer.wrap(f.getMsgContent());
	}

	/** Big-endian bytes: a String fills a zero-padded 14-byte device id field. */
	public static byte[] bytes(Object... values) {
		// ByteBuffer writes big-endian by default. All values together must fit in 256 bytes, or
		// put throws BufferOverflowException.
		ByteBuffer b = ByteBuffer.allocate(256);
		for (Object v : values) {
			if (v instanceof String) {
				b.put(((String) v).getBytes());
				// Skipping ahead leaves the pad as zeros, since a freshly allocated buffer is
				// zero-filled. For example, "DEV1" takes 4 bytes plus 10 zero bytes.
				b.position(b.position() + 14 - ((String) v).length());
			} else if (v instanceof Short) {
				b.putShort((Short) v);
			} else if (v instanceof Byte) {
				b.put((Byte) v);
			} else {
				// Any value that is not a String, Short or Byte is cast to Integer and written as
				// 4 bytes; other types throw ClassCastException.
				b.putInt((Integer) v);
			}
		}
		// Only the bytes written so far are returned.
		byte[] r = new byte[b.position()];
		System.arraycopy(b.array(), 0, r, 0, r.length);
		return r;
	}
}

package com.pelrerex.sdk.stub;

import com.pelrerex.sdk.manager.socket.SocketFrame;
import com.pelrerex.sdk.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

/**
 * Stand-in for the cloud TCP server that relays the app's requests to devices, and for a device
 * answering SocketFrame requests itself (its access-point server on a fixed port, or over BLE
 * through {@link Link}). It listens on 127.0.0.1 (ephemeral or given port) and speaks SocketFrame: version, from, gallery, type, frame count and
 * number, serial, the optional device-type extension, message type, content, CRC32 and "$_@-".
 * Every frame it sends goes out in one write.
 * <ul>
 * <li>Logins (message type 0x205, content 0 + session id) are accepted with status 0 and their
 * session ids recorded in {@link #logins}.</li>
 * <li>A request (type 2) is answered with a response (type 3) carrying status + body set with
 * {@link #answer}; a notice (type 1, message type 0x100) with an ack (type 0) carrying the status
 * set with {@link #answerNotice} for its 2-byte notify code, another post (type 1) with an ack
 * carrying what {@link #answer} set for its message type. Replies echo the serial, gallery and
 * device type. Unregistered requests get no reply. A heartbeat (type 1, message type 0) is
 * answered with an empty ack.</li>
 * <li>{@link #post} pushes a frame (type 1) to every connected app.</li>
 * </ul>
 * Every frame received is kept in {@link #received}.
 */
public class SocketServerStub implements Closeable {
	public static final short LOGIN = 0x205;
	public static final short NOTICE = 0x100;

	public final List<String> logins = new CopyOnWriteArrayList<String>();
	public final List<SocketFrame> received = new CopyOnWriteArrayList<SocketFrame>();

	private final ServerSocket server;
	private final List<OutputStream> clients = new CopyOnWriteArrayList<OutputStream>();
	private final Map<Integer, byte[]> answers = new ConcurrentHashMap<Integer, byte[]>();
	private static final byte[] END = SocketFrame.FRAME_END.getBytes();

	public SocketServerStub() throws IOException {
		this(0);
	}

	public SocketServerStub(int port) throws IOException {
		server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						Thread r = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(s);
							}
						});
						r.setDaemon(true);
						r.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public String getHost() {
		return "127.0.0.1";
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Answers requests of this message type with the status and the body after it; null withdraws it. */
	public void answer(short msgType, short status, byte[] body) {
		if (body == null) {
			answers.remove(msgType & 0xFFFF);
		} else {
			answers.put(msgType & 0xFFFF, concat(ByteUtil.short2byte(status), body));
		}
	}

	/** Acknowledges notices with this notify code with the status. */
	public void answerNotice(short notifyCode, short status) {
		answers.put(0x10000 | (notifyCode & 0xFFFF), ByteUtil.short2byte(status));
	}

	/** Pushes a frame of this message type to every connected app. */
	public void post(short msgType, byte[] content) throws IOException {
		for (SocketFrame f : SocketFrame.createFrames(content, (byte) 1, msgType, (short) 0, "")) {
			for (OutputStream out : clients) {
				write(out, f);
			}
		}
	}

	/** The last received frame of this message type (and notify code, for notices), or null. */
	public SocketFrame last(short msgType, int notifyCode) {
		for (int i = received.size() - 1; i >= 0; i--) {
			SocketFrame f = received.get(i);
			if (f.getMsgType() == msgType && (msgType != NOTICE || notifyCode(f) == notifyCode)) {
				return f;
			}
		}
		return null;
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			clients.add(out);
			Link link = new Link(out);
			int b;
			while ((b = in.read()) != -1) {
				link.feed(new byte[] { (byte) b });
			}
			clients.remove(out);
		} catch (IOException e) {
			// the app closed the link
		}
	}

	/** One link from the app: reassembles the frames it sends and answers each on out. */
	public class Link {
		private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
		private final OutputStream out;
		private SocketFrame msg;

		public Link(OutputStream out) {
			this.out = out;
		}

		public synchronized void feed(byte[] data) throws IOException {
			for (byte b : data) {
				buf.write(b);
				byte[] bytes = buf.toByteArray();
				if (!endsWithEnd(bytes) || !crcOk(bytes)) {
					continue;
				}
				buf.reset();
				SocketFrame f = SocketFrame.byte2Frame(bytes);
				// Frames of one message after the first add their content to it.
				if (f.getFrameNum() == 0) {
					msg = f;
				} else {
					msg.setMsgContent(concat(msg.getMsgContent(), f.getMsgContent()));
				}
				if (f.getFrameNum() + 1 == f.getFrameCount()) {
					received.add(msg);
					reply(out, msg);
				}
			}
		}
	}

	private void reply(OutputStream out, SocketFrame req) throws IOException {
		byte type;
		byte[] content;
		if (req.getType() == 1 && req.getMsgType() == 0) {
			type = 0;
			content = ByteUtil.short2byte((short) 0);
		} else if (req.getType() == 1) {
			type = 0;
			// a notice is acked by its notify code, another post by its message type
			content = answers.get(req.getMsgType() == NOTICE ? 0x10000 | notifyCode(req) : req.getMsgType() & 0xFFFF);
		} else if (req.getMsgType() == LOGIN && !answers.containsKey(LOGIN & 0xFFFF)) {
			byte[] c = req.getMsgContent();
			logins.add(new String(c, 1, c.length - 1));
			type = 3;
			content = ByteUtil.short2byte((short) 0);
		} else {
			type = 3;
			content = answers.get(req.getMsgType() & 0xFFFF);
		}
		if (content == null) {
			return;
		}
		for (SocketFrame f : SocketFrame.createFrames(content, type, req.getMsgType(), req.getDeviceType(),
				req.getSerailNo(), "")) {
			f.setGallery(req.getGallery());
			write(out, f);
		}
	}

	private static int notifyCode(SocketFrame f) {
		return ByteUtil.byte2short(f.getMsgContent(), 0) & 0xFFFF;
	}

	private static synchronized void write(OutputStream out, SocketFrame f) throws IOException {
		out.write(SocketFrame.frame2Byte(f));
		out.flush();
	}

	private static boolean endsWithEnd(byte[] b) {
		return b.length > END.length
				&& Arrays.equals(Arrays.copyOfRange(b, b.length - END.length, b.length), END);
	}

	private static boolean crcOk(byte[] b) {
		if (b.length < 23) {
			return false;
		}
		CRC32 crc = new CRC32();
		crc.update(b, 0, b.length - 8);
		return (int) crc.getValue() == ByteUtil.byte2Int(b, b.length - 8);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}

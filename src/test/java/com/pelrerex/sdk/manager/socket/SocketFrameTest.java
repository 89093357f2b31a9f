/*
 * Round-trips SocketFrame through frame2Byte and byte2Frame. The first test fixes the extended
 * layout. It is a 19-byte head with SPECIAL_INDENTIFY at offset 13, then the content, a CRC32 over
 * everything before it, and the four-byte end mark "$_@-". The test also decodes a frame built
 * without a device type. The second test shows that content containing the end mark is split into
 * frames that share one serial number and rebuild the content when joined in frame order.
 */
package com.pelrerex.sdk.manager.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelrerex.sdk.util.ByteUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

public class SocketFrameTest {

	@Test
	public void extendedFrameEncodesWithCrcAndDecodes() {
		byte[] content = { 0, 0, 5, 6 };
		SocketFrame f = SocketFrame.createFrames(content, (byte) 2, (short) 0x401, (short) 0x16, (short) 9, "DEV1").get(0);
		byte[] b = SocketFrame.frame2Byte(f);

		// For example, 4 content bytes give 19 + 4 + 8 = 31 bytes, where the 8 are the CRC and the
		// end mark.
		assertEquals(19 + content.length + 8, b.length);
		assertEquals(SocketFrame.SPECIAL_INDENTIFY, ByteUtil.byte2short(b, 13));
		CRC32 crc = new CRC32();
		crc.update(b, 0, b.length - 8);
		// Cast to int because CRC32 returns its unsigned 32-bit value in a long.
		assertEquals((int) crc.getValue(), ByteUtil.byte2Int(b, b.length - 8));
		assertEquals("$_@-", new String(b, b.length - 4, 4));

		SocketFrame d = SocketFrame.byte2Frame(b);
		assertEquals(0x401, d.getMsgType());
		assertEquals(0x16, d.getDeviceType());
		assertEquals(9, d.getSerailNo());
		assertEquals("DEV1".hashCode(), d.getGallery());
		assertArrayEquals(content, d.getMsgContent());

		// without a device type the head is 15 bytes and the gallery 0
		SocketFrame plain = SocketFrame.byte2Frame(SocketFrame.frame2Byte(
				SocketFrame.createFrames(content, (byte) 2, (short) 0x401, (short) 0, (short) 9, "").get(0)));
		assertEquals(0, plain.getDeviceType());
		assertEquals(0, plain.getGallery());
		assertArrayEquals(content, plain.getMsgContent());
	}

	@Test
	public void contentHoldingTheEndMarkIsSplitIntoFramesOfOneSerial() {
		byte[] content = "ab$_@-cd".getBytes();
		List<SocketFrame> frames = SocketFrame.createFrames(content, (byte) 1, (short) 0x100, (short) 0, (short) 3, "");
		// The end mark inside the content forces a second frame, and frame numbers start at 0.
		assertEquals(2, frames.size());
		byte[] joined = new byte[0];
		for (int i = 0; i < frames.size(); i++) {
			SocketFrame f = frames.get(i);
			assertEquals(3, f.getSerailNo());
			assertEquals(2, f.getFrameCount());
			assertEquals(i, f.getFrameNum());
			byte[] c = f.getMsgContent();
			joined = Arrays.copyOf(joined, joined.length + c.length);
			System.arraycopy(c, 0, joined, joined.length - c.length, c.length);
		}
		assertArrayEquals(content, joined);
	}
}

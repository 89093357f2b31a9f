/*
 * Sends a file over a pair of byte streams as a series of request packets, each followed by a
 * reply. The public sendFile overloads lead into the stream-based one. It writes a connect packet,
 * then a name packet, then the content in chunks of at most bufSize bytes, then a disconnect
 * packet. Every packet is built here and starts with an opcode byte and a two-byte big-endian
 * total length. Each reply is judged only by its first byte.
 */
package com.pelrerex.sdk.core.light.util;

import android.text.TextUtils;

import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class ObexUtil {
	private InputStream inStream;
	private OutputStream outStream;
	/**
	 * Largest chunk read from the file for one content packet, and the size announced in the
	 * connect packet; 10240 fits in a short.
	 */
	private short bufSize = (short) (10*1024);

	public ObexUtil(InputStream inStream, OutputStream outStream) {
		this.inStream = inStream;
		this.outStream = outStream;
	}

	/**
	 * Seven-byte packet whose length field says 7; its last two bytes carry bufSize in the byte
	 * order ByteUtil.short2byte produces.
	 */
	private byte[] getConnectCmd() {
		byte[] size = ByteUtil.short2byte(bufSize);
		byte[] bs = {(byte) 0x80, 0x00, 0x07, 0x10, 0x00, size[0], size[1]};
		return bs;
	}

	private byte[] getDisconnectCmd() {
		byte[] bs = {(byte) 0x81, 0x00, 0x03};
		return bs;
	}

	/**
	 * Example: "a.txt" encodes to 10 bytes of UTF-16 big-endian, so the packet is 18 bytes, the
	 * packet length field holds 18 and the name length field holds 15 (3 header bytes, 10 name
	 * bytes and 2 terminator bytes).
	 */
	private byte[] getFileNameCmd(String filename) {
		byte[] name = null;
		try {
			name = filename.getBytes("UnicodeBigUnmarked");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The 8 extra bytes are the 3-byte packet header, the 3-byte name header and the 2 zero
		// bytes that end the name.
		byte[] data = new byte[8 + name.length];
		data[0] = (byte) (0x82 & 0xff);
		data[1] = (byte) ((data.length >> 8) & 0xff);
		data[2] = (byte) (data.length & 0xff);
		data[3] = (byte) (0x01 & 0xff);
		data[4] = (byte) (((name.length + 5) >> 8) & 0xff);
		data[5] = (byte) ((name.length + 5) & 0xff);
		
		int i=0;
		for (i = 0; i < name.length; i++) {
			data[6 + i] = name[i];
		}
		
		data[6 + i++] = (byte) (0x00 & 0xff);
		data[6 + i++] = (byte) (0x00 & 0xff);
		return data;
	}
	
	public boolean sendFile(File file) {
		return sendFile(file, null);
	}

	/**
	 * The stream opened here is handed on, and the three-argument overload closes it in its
	 * finally block once its try block is entered.
	 */
	public boolean sendFile(File file, IResultCallback<Integer> progressListener) {
		if (file == null || !file.exists()) {
			return false;
		}
		InputStream is = null;
		try {
			String fileName = file.getName();
			is = new FileInputStream(file);
			return sendFile(fileName, is, progressListener);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns true only when the connect, name and every content reply were accepted; the
	 * disconnect reply is read but not checked. Any exception is logged and gives false.
	 */
	public boolean sendFile(String fileName, InputStream is, IResultCallback<Integer> progressListener) {
		if (TextUtils.isEmpty(fileName) || is == null) {
			return false;
		}
		try {
			outStream.write(getConnectCmd());
			outStream.flush();
			SdkLog.log("bt write------connect");
			// Each reply is taken from a single read, and only its first byte is examined.
			byte[] tmp = new byte[7];
			int len = inStream.read(tmp);
			SdkLog.log("read--------len:" + len + ",data:" + Arrays.toString(tmp));
			if (len > 0 && tmp[0] == (byte) 0xa0) {// 连接成功
				outStream.write(getFileNameCmd(fileName));
				outStream.flush();
				SdkLog.log("bt write------filename:" + fileName);

				tmp = new byte[3];
				len = inStream.read(tmp);
				SdkLog.log("read--------len:" + len + ",data:" + Arrays.toString(tmp));
				if (len > 0 && tmp[0] == (byte) 0xa0) {//清单成功，开始发送内容包
					// totallen is taken from available() before sending and decides which chunk is
					// last. With 30000 bytes and 10240-byte chunks, sendLen goes 10240, 20480,
					// 30000, so the third chunk goes out as the end packet.
					int readLen = 0, sendLen = 0, progress=-1, totallen = is.available();
					byte[] fileBuf = new byte[bufSize];
					boolean sendNext=true;
					// The read runs before sendNext is tested, so after a rejected body packet one
					// more chunk is read from the stream and dropped before the loop ends.
					while ((readLen = is.read(fileBuf)) != -1 && sendNext) {
						sendLen += readLen;
						byte[] data = new byte[readLen];
						System.arraycopy(fileBuf, 0, data, 0, readLen);
						if (sendLen < totallen) {
							outStream.write(buildFileBody(data));
							outStream.flush();
							SdkLog.log("bt write------body");
							len = inStream.read(tmp);
							SdkLog.log("read--------len:" + len + ",data:" + Arrays.toString(tmp));
							// A body packet must be answered with first byte 0x90 to continue; any
							// other byte, or a read that returns -1, stops the transfer.
							if (len > 0 && tmp[0] == (byte) 0x90) {
								sendNext = true;
							} else {
								sendNext = false;
							}
						} else {
							if (sendNext) {
								outStream.write(buildFileEnd(data));
								outStream.flush();
								SdkLog.log("bt write------endbody");
								len = inStream.read(tmp);
								SdkLog.log("read--------len:" + len + ",data:" + Arrays.toString(tmp));
								// The end packet expects 0xa0 as its first reply byte instead of
								// 0x90.
								if (len > 0 && tmp[0] == (byte) 0xa0) {
									sendNext = true;
								} else {
									sendNext = false;
								}
							} else {
								break;
							}
						}
						if(progressListener!=null) {
							// The percentage is truncated: 10240, 20480 and 30000 of 30000 give
							// 34, 68 and 100. It is reported only when it rises, with status 0 and
							// type 1004, and it is reported even after a rejected packet.
							int tmpPro = (int) ((float) sendLen / totallen * 100);
							if (tmpPro > progress) {
								progress = tmpPro;
								CallbackData<Integer> cData = new CallbackData<>();
								cData.setStatus((short) 0);
								cData.setCallbackType((short) 1004);
								cData.setResult(progress);
								progressListener.onResultCallback(cData);
							}
						}
					}
					
					if(sendNext) {
						outStream.write(getDisconnectCmd());
						outStream.flush();
						SdkLog.log("bt write------disconnect:");
						len = inStream.read(tmp);
						SdkLog.log("read--------len:" + len + ",data:" + Arrays.toString(tmp));
					}else {
						return false;
					}
				}else {
					return false;
				}
			} else {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.log("send file err----------"+e.getMessage());
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The 6-byte header is the opcode, the two-byte packet length, a data header byte and a
	 * two-byte length that counts its own 3 bytes plus the data. For example, 10240 data bytes
	 * give 10246 and 10243.
	 */
	public static byte[] buildFileBody(byte[] fileData) {
		byte[] data = new byte[6 + fileData.length];
		data[0] = (byte) (0x02 & 0xff);
		data[1] = (byte) ((data.length >> 8) & 0xff);
		data[2] = (byte) (data.length & 0xff);
		data[3] = (byte) (0x48 & 0xff);
		data[4] = (byte) (((fileData.length + 3) >> 8) & 0xff);
		data[5] = (byte) ((fileData.length + 3) & 0xff);

		for (int i = 0; i < fileData.length; i++) {
			data[6 + i] = fileData[i];
		}

		return data;
	}

	/**
	 * Same layout as buildFileBody; only the opcode byte and the data header byte differ.
	 */
	public static byte[] buildFileEnd(byte[] fileData) {
		byte[] data = new byte[6 + fileData.length];
		data[0] = (byte) (0x82 & 0xff);
		data[1] = (byte) ((data.length >> 8) & 0xff);
		data[2] = (byte) (data.length & 0xff);
		data[3] = (byte) (0x49 & 0xff);
		data[4] = (byte) (((fileData.length + 3) >> 8) & 0xff);
		data[5] = (byte) ((fileData.length + 3) & 0xff);

		for (int i = 0; i < fileData.length; i++) {
			data[6 + i] = fileData[i];
		}
		return data;
	}
}

/*
 * Builds and reads binary frames over a big-endian ByteBuffer. Each frame is a 13-byte PacketHead,
 * a 2-byte message type, a payload whose layout depends on that type, a 4-byte CRC32 and the
 * 4-byte DIVIDER. fill writes head and body from position 0 and then appends the checksum and
 * divider. check verifies a received frame's checksum, and parse decodes it; during decoding,
 * PacketBody picks a payload class from the message type together with the head's frame type. The
 * static counters in PacketHead are shared by every packet and hand out frame numbers and sequence
 * numbers.
 */
package com.pelrerex.sdk.sdc100;

import android.text.TextUtils;

import com.pelrerex.sdk.manager.ble.DataPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Holds one head, one body and one 2 KB buffer for its whole life. Each fill or parseBuffer call
 * overwrites that same state, so the fields describe only the most recent frame.
 */
public class SDC100DataPacket extends DataPacket {
	private static final String TAG = SDC100DataPacket.class.getSimpleName();
	private SDC100BleManager deviceMgr;
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Appended after the CRC by fill. check and parseBuffer treat it as the last 4 of the 8
	 * trailing bytes, so its encoded length has to stay 4.
	 */
	public final static byte[] DIVIDER= "$_@-".getBytes();
	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");
	/**
	 * The buffer is big-endian, so every multi-byte field in the head and the payloads is written
	 * and read most significant byte first. A filled frame must fit in 2048 bytes, because put
	 * past the limit throws BufferOverflowException.
	 */
	public SDC100DataPacket(SDC100BleManager deviceMgr) {
		this.deviceMgr = deviceMgr;
		head = new PacketHead();
        msg = new PacketBody(deviceMgr);
        buffer = ByteBuffer.allocate(2 * 1024);
        buffer.order(ByteOrder.BIG_ENDIAN);
	}

	@Override
	public String buildCallbackKey(){
		return new StringBuilder().append(((PacketBody) msg).msgType).append("_").append(((PacketHead) head)
				.frameSeq).toString();
	}

	/**
	 * Recomputes CRC32 over the backing array from index 0 up to limit-8 and compares it with the
	 * int stored at limit-8. The buffer must be array-backed, its frame must start at array index
	 * 0, and its position is ignored. Example: a 40-byte frame hashes bytes 0..31 and reads the
	 * stored CRC from bytes 32..35.
	 */
	public boolean check(ByteBuffer buffer) {
		if (buffer == null)
			return false;
		CRC32 crc32 = new CRC32();
		crc32.update(buffer.array(), 0, buffer.limit()-8);
		// Keeps the low 32 bits of the unsigned CRC value and casts them to int, so the comparison
		// with the signed int from getInt matches bit for bit.
		int checkSum = (int) (crc32.getValue() & 0x00FFFFFFFFL);
		if (checkSum != buffer.getInt(buffer.limit() - 8))
			return false;
		return true;
	}

	/**
	 * Returns false only for a null buffer; a frame whose body parse yields null still returns
	 * true.
	 */
	public boolean parse(ByteBuffer buffer) {
		if (buffer == null)
			return false;
		parseBuffer(buffer);
		return true;
	}

	/**
	 * Head parsing rewinds to 0 and consumes 13 bytes, which leaves position at the message type
	 * for the body. A null from the body stops here before the CRC is read.
	 */
	public ByteBuffer parseBuffer(ByteBuffer buffer) {
		head.parseBuffer(buffer);
		if (msg.parseBuffer(head, buffer) == null)
			return null;
		// Absolute read at limit-8, the same slot check verifies, so it doesn't depend on how far
		// the payload class advanced the position.
		crc32 = buffer.getInt(buffer.limit()-8);
		return buffer;
	}

	/**
	 * Sets the head with a frame count of 1, writes head and body, then appends a CRC32 over
	 * everything written and then DIVIDER. Afterwards position marks the end of the frame and the
	 * limit is left unchanged. Example: a 3-byte payload leaves position at 13+2+3+4+4 = 26.
	 */
	public boolean fill(byte frameType, short frameNum, short frameSeq) {

		((PacketHead) head).set(frameType,(short) 1, frameNum, frameSeq);
		fillBuffer(buffer);
		CRC32 crc32 = new CRC32();
		// Covers bytes 0 up to the current position, that is, head plus body. This is the range
		// check recomputes when the receiver's limit sits at the frame end, since that end minus 8
		// is this position.
		crc32.update(buffer.array(), 0, buffer.position());
		// Stored in the inherited crc32 field as well as written into the frame.
		this.crc32 = (int) (crc32.getValue() & 0x00FFFFFFFFL);
		buffer.putInt(this.crc32);
		buffer.put(DIVIDER);
		return true;
	}

	public ByteBuffer fillBuffer(ByteBuffer buffer) {
		// Starting at 0 overwrites any earlier frame. The head leaves position at 13, which is
		// where the body writes its type and payload.
		buffer.position(0);
		head.fillBuffer(buffer);
		msg.fillBuffer(head, buffer);
		return buffer;
	}

	/**
	 * Fixed 13-byte header in this order: version 1, source 1, channelID 4, frameType 1,
	 * frameCount 2, frameNum 2, frameSeq 2. parseBuffer and fillBuffer must keep this order in
	 * step, and SIZE must match the total.
	 */
	public static class PacketHead extends DataPacket.BasePacketHead {
		public static final int SIZE = 13;
		/**
		 * Process-wide counters shared by every PacketHead. Each counter is read and advanced only
		 * inside its own synchronized static getter.
		 */
		private static short mFrameNum = 0;
		private static short mFrameSeq = 0;
		public byte source;
		public int channelID;
		public byte frameType;
		public short frameCount;
		public short frameNum;
		public short frameSeq;

		public PacketHead() {

		}

		public PacketHead(byte frameType, short frameCount, short frameNum, short frameSeq) {
			set(frameType, frameCount,frameNum, frameSeq);
		}
		/**
		 * Returns values 1..32767. Once the counter reaches Short.MAX_VALUE it is reset to 0
		 * before the increment, so the call after 32767 returns 1, and 0 is never returned.
		 */
		public synchronized static short getFrameNum(){
			if (mFrameNum >= Short.MAX_VALUE){
				mFrameNum = 0;
			}
			mFrameNum++;
			return mFrameNum;
		}
		/**
		 * Follows the same wrap rule as getFrameNum but uses its own counter, so frame numbers and
		 * sequence numbers advance independently.
		 */
		public synchronized static short getFrameSeq(){
			if (mFrameSeq >= Short.MAX_VALUE){
				mFrameSeq = 0;
			}
			mFrameSeq++;
			return mFrameSeq;
		}
		/**
		 * Leaves version, source and channelID untouched; they keep whatever values they already
		 * hold.
		 */
		public void set(byte frameType, short frameCount, short frameNum, short frameSeq){
			this.frameType = frameType;
			this.frameCount = frameCount;
			this.frameNum = frameNum;
			this.frameSeq = frameSeq;
		}

		/**
		 * Only checks that the array is exactly SIZE bytes long. It decodes nothing and leaves the
		 * fields unchanged.
		 */
		public boolean parse(byte[] buf) {
			if (buf == null || buf.length != SIZE)
				return false;
			return true;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			// Rewinds regardless of the caller's position, so the header is always read from the
			// start of the buffer.
			buffer.position(0);
			version = buffer.get();
			source = buffer.get();
			channelID = buffer.getInt();
			frameType = buffer.get();
			frameCount = buffer.getShort();
			frameNum = buffer.getShort();
			frameSeq = buffer.getShort();
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			// Rewinds regardless of the caller's position, so the header always lands at the start
			// of the frame.
			buffer.position(0);
			buffer.put(version);
			buffer.put(source);
			buffer.putInt(channelID);
			buffer.put(frameType);
			buffer.putShort(frameCount);
			buffer.putShort(frameNum);
			buffer.putShort(frameSeq);
			return buffer;
		}
	}

	/**
	 * Pairs a message type with a payload object. The payload object's parseBuffer and fillBuffer
	 * handle the bytes after the type.
	 */
	public static class PacketBody extends DataPacket.BasePacketBody {
		private SDC100BleManager deviceMgr;
		public short msgType;
		public PacketBody(SDC100BleManager deviceMgr){
			this.deviceMgr = deviceMgr;
		}
		public PacketBody(SDC100BleManager deviceMgr, short msgType, DataPacket.BasePacket body){
			this(deviceMgr);
			this.msgType = msgType;
			this.content = body;
		}

		@Override
		public ByteBuffer parseBuffer(DataPacket.BasePacketHead head, ByteBuffer buffer) {
			this.msgType = buffer.getShort();
			PacketHead head1 = (PacketHead) head;
			if (head1.frameType == 0) {
				this.content = new DataPacket.BaseRspPacket();
			} else {
				switch (this.msgType){
					case SDC100DataPacket.MsgType.MSG_DEVICE_INFO:
						if (head1.frameType == 3) {
							this.content = new ProductInfoRsp();
						}
						break;
					case SDC100DataPacket.MsgType.MSG_STOP_SNORE_GET:
						if (head1.frameType == 3) {
							this.content = new StopSnorePacket();
						}
						break;
					case SDC100DataPacket.MsgType.MSG_NIGHT_LIGHT_GET:
						if (head1.frameType == 3) {
							this.content = new NightLightPacket();
						}
						break;
					case SDC100DataPacket.MsgType.MSG_WORK_STATUS:
						if (head1.frameType == 3) {
							this.content = new WorkStatusPacket();
						}
						break;
					case MsgType.MSG_SERVER_CONFIG_GET:
						if (head1.frameType == 3) {
							this.content = new ServerConfigPacket();
						}
						break;
					case MsgType.MSG_WIFI_CONFIG_GET:
						if (head1.frameType == 3) {
							this.content = new WiFiConfigPacket();
						}
						break;
					case MsgType.MSG_SLEEP_CONFIG_GET:
						if (head1.frameType == 3) {
							this.content = new SleepConfigPacket();
						}
						break;
					case MsgType.MSG_DATA_UPLOAD_TIME_GET:
						if (head1.frameType == 3) {
							this.content = new DataUploadPacket();
						}
						break;
					case MsgType.MSG_EXPAND_SENSOR_CONFIG_GET:
						if (head1.frameType == 3) {
							this.content = new ExpandSensorConfigPacket();
						}
						break;
					// With isPost false, the payload starts with the fields
					// BaseRspPacket.parseBuffer reads. Frame type 1 carries the data without them.
					case MsgType.MSG_DEVICE_SAMPLING_STATUS:
						if (head1.frameType == 3) {
							this.content = new CollectStatusRsp(false);
						} else if (head1.frameType == 1) {
							this.content = new CollectStatusRsp(true);
						}
						break;
					case MsgType.MSG_OUT_OF_BED_SENSOR_STATE:
					case MsgType.MSG_PRESSURE_SENSOR_INIT_STATE:
					case MsgType.MSG_EXPAND_SENSOR_STATUS:
						if (head1.frameType == 3) {
							this.content = new SensorStateRsp(false);
						} else if (head1.frameType == 1) {
							this.content = new SensorStateRsp(true);
						}
						break;
					case MsgType.MSG_REALTIME_DATA_INTERVAL_GET:
						if (head1.frameType == 3) {
							this.content = new RealtimeDataIntervalPacket();
						}
						break;
					case MsgType.MSG_SLEEP_STATE:
						if (head1.frameType == 3) {
							this.content = new SleepStateRsp(false);
						} else if (head1.frameType == 1) {
							this.content = new SleepStateRsp(true);
						}
						break;
					case MsgType.MSG_REALTIME_DATA:
						if (head1.frameType == 1) {
							this.content = new RealtimeDataRsp();
						}
						break;
					case MsgType.MSG_RAW_DATA:
						if (head1.frameType == 1) {
							this.content = new RawDataRsp();
						}
						break;
					case MsgType.MSG_HISTORY_DATA_QUERY:
						if (head1.frameType == 3) {
							this.content = new HistoryDataQueryRsp();
						}
						break;
					case MsgType.MSG_HISTORY_DATA_DOWNLOAD:
						if (head1.frameType == 3) {
							this.content = new HistoryDataRsp(false);
						}
						break;
					case MsgType.MSG_HISTORY_DATA:
						if (head1.frameType == 2) {
							this.content = new HistoryDataRsp(true);
						}
						break;
					case MsgType.MSG_FIRMWARE_UPDATE_SUMMARY:
						if (head1.frameType == 3) {
							this.content = new UpgradeRsp();
						}
						break;
					case MsgType.MSG_WIFI_CONFIG_SET:
					case MsgType.MSG_DATA_UPLOAD_TIME_SET:
					case MsgType.MSG_SET_ALARM_HB:
					case MsgType.MSG_GET_ALARM_HB:
					case MsgType.MSG_SLEEP_CONFIG_SET:
					case MsgType.MSG_SERVER_CONFIG_SET:
					// The set-style types listed above and every code with no case of its own get
					// a BaseRspPacket.
					default:
						this.content = new DataPacket.BaseRspPacket();
						break;
				}
			}
			// keep a copy of the remaining payload, then rewind so the content can parse it
			int start = buffer.position();
			// Counts the bytes from the payload start up to 4 before the limit. With limit 40 and
			// position 15, that copies 21 values.
			int tempLen = buffer.limit() - 4 - start;
			if (tempLen > 0) {
				short[] data = new short[tempLen];
				for (int i = 0; i < tempLen; i++) {
					// The mask keeps each value in 0..255, so byte 0xF0 is stored as 240 rather
					// than -16.
					data[i] = (short) (buffer.get() & 0xFF);
				}
				// When tempLen is 0 or less, nothing is copied and setPacketBody isn't called, so
				// any earlier copy stays in place.
				setPacketBody(data);
				buffer.position(start);
			}
			// The payload class's return value becomes this method's result, and
			// SDC100DataPacket.parseBuffer treats null as failure.
			return content.parseBuffer(buffer);
		}

		@Override
		public ByteBuffer fillBuffer(DataPacket.BasePacketHead head, ByteBuffer buffer) {
			buffer.putShort(msgType);
			return content.fillBuffer(buffer);
		}
	}

	/**
	 * 13-byte payload: timestamp int, timezone int, season byte, seasonOffset int. parseBuffer and
	 * fillBuffer use the same order.
	 */
	public static class SyncTimePacket extends DataPacket.BasePacket{
		public int timestamp;
		public int timezone;
		public byte season;
		public int seasonOffset;

		public SyncTimePacket(){}

		public SyncTimePacket(int timestamp, int timezone, byte season, int seasonOffset){
			this.timestamp = timestamp;
			this.timezone = timezone;
			this.season = season;
			this.seasonOffset = seasonOffset;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			timestamp = buffer.getInt();
			timezone = buffer.getInt();
			season = buffer.get();
			seasonOffset = buffer.getInt();
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putInt(this.timestamp);
			buffer.putInt(this.timezone);
			buffer.put(this.season);
			buffer.putInt(this.seasonOffset);
			return buffer;
		}
	}

	/**
	 * Outgoing payload is 3 bytes: action, value, position. A reply carries only the base response
	 * fields.
	 */
	public static class BedControlPacket extends DataPacket.BaseRspPacket {
		public byte action;
		public byte value;
		public byte position;

		public BedControlPacket(){}

		public BedControlPacket(byte action,byte value,byte position){
			this.action = action;
			this.value = value;
			this.position = position;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(action);
			buffer.put(value);
			buffer.put(position);
			return buffer;
		}
	}

	public static class WiFiConfigPacket extends DataPacket.BaseRspPacket {
		public byte[] ssidRaw;
		public String pwd;

		public WiFiConfigPacket(){}

		public WiFiConfigPacket(byte[] ssidRaw, String pwd){
			this.ssidRaw = ssidRaw;
			this.pwd = pwd;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			if (rspCode == 0) {
				byte[] temp = new byte[33];
				buffer.get(temp);
				this.ssidRaw = temp;
				buffer.get();
				temp = new byte[65];
				buffer.get(temp);
				// The 65-byte field is zero-padded; the password ends at the first zero byte.
				pwd = new String(temp).split("\0", 2)[0];
			}
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			byte[] ssid = new byte[33];
			System.arraycopy(ssidRaw, 0, ssid, 0, ssidRaw.length);
			byte[] pwd = new byte[65];
			byte hasPwd = 0;
			if (TextUtils.isEmpty(this.pwd)){
				hasPwd = 0;
			} else {
				hasPwd = 1;
				// getBytes uses the default charset, so the 65-byte limit counts encoded bytes,
				// not characters.
				byte[] pwdBuf = this.pwd.getBytes();
				System.arraycopy(pwdBuf, 0, pwd, 0, pwdBuf.length);
			}
			buffer.put(ssid);
			buffer.put(hasPwd);
			buffer.put(pwd);
			buffer.put((byte)0);
			// This one 4-byte zero block is written five times, giving 20 bytes in all.
			byte[] temp = new byte[4];
			buffer.put(temp);
			buffer.put(temp);
			buffer.put(temp);
			buffer.put(temp);
			buffer.put(temp);

			return buffer;
		}
	}

	public static class ServerConfigPacket extends DataPacket.BaseRspPacket {
		public String ip;
		public short port;

		public ServerConfigPacket(){}

		public ServerConfigPacket(String ip, short port){
			this.ip = ip;
			this.port = port;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			if (rspCode == 0) {
				byte[] temp = new byte[32];
				buffer.get(temp);
				this.ip = new String(temp).trim();
				port = buffer.getShort();
			}
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			byte[] temp = new byte[32];
			System.arraycopy(ip.getBytes(), 0, temp, 0, ip.getBytes().length);
			buffer.put(temp);
			buffer.putShort(port);
			temp = new byte[128];
			buffer.put(temp);
			return buffer;
		}
	}

	public static class StopSnorePacket extends DataPacket.BaseRspPacket {
		public byte onoff;

		public StopSnorePacket(){}

		public StopSnorePacket(byte onoff){
			this.onoff = onoff;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			if (rspCode == 0) {
				onoff = buffer.get();
			}
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(onoff);
			buffer.put((byte) 2);
			return buffer;
		}
	}

	/**
	 * 1-byte request. A reply carries only the base response fields.
	 */
	public static class BedBottomLightPacket extends DataPacket.BaseRspPacket {
		public byte onoff;

		public BedBottomLightPacket(){}

		public BedBottomLightPacket(byte onoff){
			this.onoff = onoff;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(onoff);
			return buffer;
		}
	}

	/**
	 * Six bytes in the same order in both directions: two on/off flags, then start hour and
	 * minute, then end hour and minute.
	 */
	public static class NightLightPacket extends DataPacket.BaseRspPacket {
		public byte offBedLightOnOff;
		public byte bedBottomLightOnOff;
		public byte startHour;
		public byte startMinute;
		public byte endHour;
		public byte endMinute;

		public NightLightPacket(){}

		public NightLightPacket(byte offBedLightOnOff, byte bedBottomLightOnOff,
								byte startHour, byte startMinute,
								byte endHour, byte endMinute){
			this.offBedLightOnOff = offBedLightOnOff;
			this.bedBottomLightOnOff = bedBottomLightOnOff;
			this.startHour = startHour;
			this.startMinute = startMinute;
			this.endHour = endHour;
			this.endMinute = endMinute;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			if (rspCode == 0) {
				offBedLightOnOff = buffer.get();
				bedBottomLightOnOff = buffer.get();
				startHour = buffer.get();
				startMinute = buffer.get();
				endHour = buffer.get();
				endMinute = buffer.get();
			}
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(offBedLightOnOff);
			buffer.put(bedBottomLightOnOff);
			buffer.put(startHour);
			buffer.put(startMinute);
			buffer.put(endHour);
			buffer.put(endMinute);
			return buffer;
		}
	}

	public static class WorkStatusPacket extends DataPacket.BaseRspPacket {
		public byte mode;
		public byte pushRodState;
		public byte lockState;
		public byte bedBottomLightState;
		public short backAngle;
		public short legAngle;
		public short headAngle;
		public short waistAngle;

		public WorkStatusPacket(){ }

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			if (rspCode == 0) {
				mode = buffer.get();
				pushRodState = buffer.get();
				lockState = buffer.get();
				bedBottomLightState = buffer.get();
				backAngle = buffer.getShort();
				legAngle = buffer.getShort();
				headAngle = buffer.getShort();
				waistAngle = buffer.getShort();
			}
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			return buffer;
		}
	}

	public static class SleepConfigPacket extends DataPacket.BaseRspPacket {
		public String deviceId;
		public short deviceType;
		public byte num;
		public byte weight;
		public byte height;
		public byte mattressThickness;
		public byte mattressMaterial;

		public SleepConfigPacket(){}

		public SleepConfigPacket(String deviceId, short deviceType, byte num, byte weight,
								 byte height, byte mattressThickness, byte mattressMaterial){
			this.deviceId = deviceId;
			this.deviceType = deviceType;
			this.num = num;
			this.weight = weight;
			this.height = height;
			this.mattressThickness = mattressThickness;
			this.mattressMaterial = mattressMaterial;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			if (rspCode == 0) {
				byte[] temp = new byte[14];
				buffer.get(temp);
				deviceId = new String(temp).trim();
				deviceType = buffer.getShort();
				num = buffer.get();
				weight = buffer.get();
				height = buffer.get();
				mattressThickness = buffer.get();
				mattressMaterial = buffer.get();
			}
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			byte[] temp = new byte[14];
			if (!TextUtils.isEmpty(deviceId)) {
				byte[] buf = this.deviceId.getBytes();
				System.arraycopy(buf, 0, temp, 0, buf.length);
			}
			buffer.put(temp);
			buffer.putShort(deviceType);
			buffer.put(num);
			buffer.put(weight);
			buffer.put(height);
			buffer.put(mattressThickness);
			buffer.put(mattressMaterial);
			return buffer;
		}
	}

	/**
	 * 17-byte payload in both directions: a 14-byte device ID, the device type and an hour byte.
	 */
	public static class DataUploadPacket extends DataPacket.BaseRspPacket {
		public String deviceId;
		public short deviceType;
		public byte hour;

		public DataUploadPacket(){}

		public DataUploadPacket(String deviceId, short deviceType, byte hour){
			this.deviceId = deviceId;
			this.deviceType = deviceType;
			this.hour = hour;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			if (rspCode == 0) {
				byte[] temp = new byte[14];
				buffer.get(temp);
				deviceId = new String(temp).trim();
				deviceType = buffer.getShort();
				hour = buffer.get();
			}
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			byte[] byteId = new byte[14];
			if (!TextUtils.isEmpty(deviceId)) {
				byte[] buf = deviceId.getBytes();
				System.arraycopy(buf, 0, byteId, 0, buf.length);
			}
			buffer.put(byteId);
			buffer.putShort(deviceType);
			buffer.put(hour);
			return buffer;
		}
	}

	/**
	 * Request prefix of a 14-byte ID, the device type and an optional num byte. Subclasses append
	 * their own fields after calling super.fillBuffer.
	 */
	public static class DevicePacket extends DataPacket.BasePacket{
		public String deviceId;
		public short deviceType;
		public byte num;

		public DevicePacket(){}

		public DevicePacket(String deviceId, short deviceType, byte num){
			this.deviceId = deviceId;
			this.deviceType = deviceType;
			this.num = num;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			byte[] byteId = new byte[14];
			if (!TextUtils.isEmpty(deviceId)) {
				byte[] buf = deviceId.getBytes();
				System.arraycopy(buf, 0, byteId, 0, buf.length);
			}
			buffer.put(byteId);
			buffer.putShort(deviceType);
			// A negative num, such as -1, drops this byte, shortening the prefix from 17 to 16
			// bytes.
			if (num >= 0)
				buffer.put(num);
			return buffer;
		}
	}

	/**
	 * 22-byte data block: ID 14, type 2, num 1, status 1, timestamp 4.
	 */
	public static class CollectStatusRsp extends DataPacket.BaseRspPacket {
		public String deviceId;
		public short deviceType;
		public byte num;
		public byte status;
		public int timestamp;
		public boolean isPost;

		public CollectStatusRsp(boolean isPost) {
			this.isPost = isPost;
		}
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			// With isPost set, no response fields are read. Because of the ||, rspCode is not
			// consulted, and the data block is read immediately.
			if (!isPost) {
				super.parseBuffer(buffer);
			}
			if (isPost || rspCode == 0) {
				byte[] temp = new byte[14];
				buffer.get(temp);
				deviceId = new String(temp).trim();
				deviceType = buffer.getShort();
				num = buffer.get();
				status = buffer.get();
				timestamp = buffer.getInt();
			}
			return buffer;
		}
	}

	/**
	 * The exist flag is the single payload byte in both directions.
	 */
	public static class ExpandSensorConfigPacket extends DataPacket.BaseRspPacket {
		public byte exist;
		public ExpandSensorConfigPacket(){}
		public ExpandSensorConfigPacket(byte exist) {
			this.exist = exist;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(exist);
			return buffer;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			if (rspCode == 0) {
				this.exist = buffer.get();
			}
			return buffer;
		}
	}

	/**
	 * Two bytes in both directions: num, then interval.
	 */
	public static class RealtimeDataIntervalPacket extends DataPacket.BaseRspPacket {
		public byte num;
		public byte interval;
		public RealtimeDataIntervalPacket(){}
		public RealtimeDataIntervalPacket(byte num, byte interval) {
			this.num = num;
			this.interval = interval;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(num);
			buffer.put(interval);
			return buffer;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			if (rspCode == 0) {
				this.num = buffer.get();
				this.interval = buffer.get();
			}
			return buffer;
		}
	}

	/**
	 * 18-byte data block: ID 14, type 2, num 1, state 1. The same isPost rule as CollectStatusRsp
	 * decides whether response fields come first.
	 */
	public static class SensorStateRsp extends DataPacket.BaseRspPacket {
		public String deviceId;
		public short deviceType;
		public byte num;
		public byte state;
		public boolean isPost;
		public SensorStateRsp(boolean isPost) {
			this.isPost = isPost;
		}
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			if (!isPost) {
				super.parseBuffer(buffer);
			}
			if (isPost || rspCode == 0) {
				byte[] temp = new byte[14];
				buffer.get(temp);
				deviceId = new String(temp).trim();
				deviceType = buffer.getShort();
				num = buffer.get();
				state = buffer.get();
			}
			return buffer;
		}
	}

	/**
	 * 42-byte data block: a 17-byte ID, type and num prefix, then five pairs of a 1-byte flag and
	 * a 4-byte time.
	 */
	public static class SleepStateRsp extends DataPacket.BaseRspPacket {
		public String deviceId;
		public short deviceType;
		public byte num;
		public byte asleepFlag;
		public int asleepTime;
		public byte wakeupFlag;
		public int wakeupTime;
		public byte outOfBedFlag;
		public int outOfBedTime;
		public byte sleepState;
		public int sleepStateTime;
		public byte situpFlag;
		public int situpTime;
		public boolean isPost;
		public SleepStateRsp(boolean isPost) {
			this.isPost = isPost;
		}
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			if (!isPost) {
				super.parseBuffer(buffer);
			}
			if (isPost || rspCode == 0) {
				byte[] temp = new byte[14];
				buffer.get(temp);
				deviceId = new String(temp).trim();
				deviceType = buffer.getShort();
				num = buffer.get();
				asleepFlag = buffer.get();
				asleepTime = buffer.getInt();
				wakeupFlag = buffer.get();
				wakeupTime = buffer.getInt();
				outOfBedFlag = buffer.get();
				outOfBedTime = buffer.getInt();
				sleepState = buffer.get();
				sleepStateTime = buffer.getInt();
				situpFlag = buffer.get();
				situpTime = buffer.getInt();
			}
			return buffer;
		}
	}

	/**
	 * Extends BasePacket, so no response fields are read. The data starts at the payload start.
	 */
	public static class RealtimeDataRsp extends DataPacket.BasePacket {
		
		public String deviceId;
		public short deviceType;
		public byte num;
		public int timestamp;
		public short breathRate;
		public short heartRate;
		public byte status;
		public byte sleepState;
		public byte situpState;
		public byte bodymoveCount;
		public int onbedTime;
		public int wakeTime;
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			byte[] temp = new byte[14];
			buffer.get(temp);
			deviceId = new String(temp).trim();
			deviceType = buffer.getShort();
			num = buffer.get();
			// count is a signed byte. Values 0..127 read that many records, while 0x80 and above
			// are negative and the loop reads none.
			byte count = buffer.get();
			// Each record is 20 bytes and overwrites the same fields, so after the loop only the
			// last record's values remain. With count 0 the fields keep their defaults.
			for (int i = 0; i<count; i++) {
				timestamp = buffer.getInt();
				// The mask makes the rates unsigned, so byte 0xC8 gives 200 rather than -56.
				breathRate = (short) (buffer.get() & 0xff);
				heartRate = (short) (buffer.get() & 0xff);
				status = buffer.get();
				sleepState = buffer.get();
				situpState = buffer.get();
				bodymoveCount = buffer.get();
				onbedTime = buffer.getInt();
				wakeTime = buffer.getInt();
				// Consumes and discards two more bytes per record, so the next record starts
				// aligned.
				buffer.getShort();
			}
			return buffer;
		}

		@Override
		public String toString() {
			return "RealtimeDataRsp{" +
					"deviceId='" + deviceId + '\'' +
					", deviceType=" + deviceType +
					", num=" + num +
					", timestamp=" + timestamp +
					", breathRate=" + breathRate +
					", heartRate=" + heartRate +
					", status=" + status +
					", sleepState=" + sleepState +
					", situpState=" + situpState +
					", bodymoveCount=" + bodymoveCount +
					", onbedTime=" + onbedTime +
					", wakeTime=" + wakeTime +
					'}';
		}
	}

	/**
	 * 25 bytes of fixed fields, then an unsigned 16-bit count, then that many signed 16-bit
	 * samples. For example, a count of 100 adds 200 bytes.
	 */
	public static class RawDataRsp extends DataPacket.BasePacket {
		public String deviceId;
		public short deviceType;
		public byte num;
		public int startPosition;
		public short interval;
		public short pressureRawValue;
		public short[] rawData;
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			byte[] temp = new byte[14];
			buffer.get(temp);
			deviceId = new String(temp).trim();
			deviceType = buffer.getShort();
			num = buffer.get();
			startPosition = buffer.getInt();
			interval = buffer.getShort();
			pressureRawValue = buffer.getShort();
			// The mask gives 0..65535, so 0x8000 becomes 32768 rather than a negative size, which
			// would make the array allocation throw.
			int count = buffer.getShort() & 0xFFFF;
			rawData = new short[count];
			for (int i = 0; i < count; i ++) {
				rawData[i] = buffer.getShort();
			}
			return buffer;
		}
	}

	/**
	 * Appends start time, end time and order after the DevicePacket prefix: 26 bytes with num
	 * present, 25 without.
	 */
	public static class HistoryDataQueryReq extends DevicePacket{
		public int startTime;
        public int endTime;
        public byte order;
		public HistoryDataQueryReq(String deviceId, short deviceType, byte num,
								  int startTime, int endTime, byte order) {
		    super(deviceId, deviceType, num);
			this.startTime = startTime;
            this.endTime = endTime;
            this.order = order;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			super.fillBuffer(buffer);
			buffer.putInt(startTime);
			buffer.putInt(endTime);
            buffer.put(order);
			return buffer;
		}
	}

    /**
     * Appends start time, offset and count after the DevicePacket prefix: 27 bytes with num
     * present, 26 without.
     */
    public static class HistoryDataDownloadReq extends DevicePacket {
        public int startTime;
	    public int offset;
        public short count;
        public HistoryDataDownloadReq(String deviceId, short deviceType, byte num,
									 int startTime, int offset, short count) {
            super(deviceId, deviceType, num);
            this.startTime = startTime;
            this.offset = offset;
            this.count = count;
        }

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			super.fillBuffer(buffer);
			buffer.putInt(startTime);
			buffer.putInt(offset);
			buffer.putShort(count);
			return buffer;
		}
	}

	public static class HistoryDataQueryRsp extends DataPacket.BaseRspPacket {
		
		public String deviceId;
		public short deviceType;
		public byte num;
		public int userId;
		public int totalCount;
		public byte count;
		public List<HistorySummary> list = new ArrayList<HistorySummary>();

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			// Reads a 24-byte header when rspCode is 0, then the summaries.
			super.parseBuffer(buffer);
			if (rspCode == 0) {
				byte[] temp = new byte[14];
				buffer.get(temp);
				deviceId = new String(temp).trim();
				deviceType = buffer.getShort();
				num = buffer.get();
				userId = buffer.getInt();
				// Read as a signed short and then widened, so values over 32767 become negative;
				// 0x8000 gives -32768.
				totalCount = buffer.getShort();
				// The loop takes the summary count unsigned (0..255), but the count field stores
				// it back as a signed byte, so 200 appears there as -56.
				int len = 0xFF & buffer.get();
				count = (byte) len;
				// Each HistorySummary consumes 23 bytes and is appended to the list created with
				// this instance.
				for (int i = 0; i<len; i++) {
					HistorySummary hisSum = new HistorySummary();
					hisSum.parseBuffer(buffer);
					list.add(hisSum);
				}
				return buffer;
			} else {
				return buffer;
			}
		}
	}
	
	/**
	 * 23-byte record: 12 bytes of version text, then timestamp 4, interval 2, recordCount 4 and
	 * stopWay 1.
	 */
	public static class HistorySummary extends DataPacket.BasePacket{
		public String algorithmVersion;
		public int timestamp;
		public short interval;
		public int recordCount;
		public byte stopWay;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			byte[] temp = new byte[12];
			buffer.get(temp);
			// bytes2String cuts at the first zero byte, so any bytes after it are dropped, unlike
			// the plain trim used for device IDs.
			algorithmVersion = bytes2String(temp);
			timestamp = buffer.getInt();
			interval = buffer.getShort();
			recordCount = buffer.getInt();
			stopWay = buffer.get();
			return buffer;
		}

		@Override
		public String toString() {
			return "HistorySummary{" +
					", algorithmVersion='" + algorithmVersion + '\'' +
					", timestamp=" + timestamp +
					", interval=" + interval +
					", recordCount=" + recordCount +
					", stopWay=" + stopWay +
					'}';
		}
	}
	
	/**
	 * 48 bytes of fixed fields, then an unsigned 16-bit record count, then that many 13-byte
	 * records. The same isPost rule as the other state classes decides whether response fields
	 * come first.
	 */
	public static class HistoryDataRsp extends DataPacket.BaseRspPacket {
		
		public String deviceId;
		public short deviceType;
		public byte num;
		public int userId;
		public String algorithmVersion;
		public int timestamp;
		public short interval;
		public int recordCount;
		public byte stopWay;
		public int offset;
		public byte[][] data;
		public boolean isPost;
		public HistoryDataRsp(boolean isPost) {
			this.isPost = isPost;
		}
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			if (!isPost) {
				super.parseBuffer(buffer);
			}
			if (isPost || rspCode == 0) {
				byte[] temp = new byte[14];
				buffer.get(temp);
				deviceId = new String(temp).trim();
				deviceType = buffer.getShort();
				num = buffer.get();
				userId = buffer.getInt();
				temp = new byte[12];
				buffer.get(temp);
				algorithmVersion = bytes2String(temp);
				timestamp = buffer.getInt();
				interval = buffer.getShort();
				recordCount = buffer.getInt();
				stopWay = buffer.get();
				offset = buffer.getInt();
				int len = buffer.getShort() & 0xFFFF;
				// Rows are allocated at 13 bytes each and then replaced one by one with freshly
				// read arrays.
				data = new byte[len][13];
				for (int i = 0; i<len; i++) {
					temp = new byte[13];
					buffer.get(temp);
					data[i] = temp;
				}
				return buffer;
			} else {
				return buffer;
			}
		}

		@Override
		public String toString() {
			return "HistoryDataRsp{" +
					"deviceId='" + deviceId + '\'' +
					", deviceType=" + deviceType +
					", num=" + num +
					", userId=" + userId +
					", algorithmVersion='" + algorithmVersion + '\'' +
					", timestamp=" + timestamp +
					", interval=" + interval +
					", recordCount=" + recordCount +
					", stopWay=" + stopWay +
					", offset=" + offset +
					", data=" + Arrays.toString(data) +
					'}';
		}
	}
	/**
	 * Sends the given bytes as the whole payload. A null array makes put throw
	 * NullPointerException.
	 */
	public static class CommonReq extends DataPacket.BasePacket{
		private byte[] data;
		public CommonReq(){}

		public CommonReq(byte[] data){
			this.data = data;
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(data);
			return buffer;
		}
	}

	/**
	 * 17-byte summary. deviceType, type and version are written before the inherited length,
	 * desCrc32 and binCrc32.
	 */
	public static class UpdateSummary extends DataPacket.BaseUpdateSummary {
		public short deviceType;
		public byte type;
		public short version;

		public UpdateSummary(int length, int desCrc32, int binCrc32, short deviceType,
							 byte type, short version) {
			super(length, desCrc32, binCrc32);
			this.deviceType = deviceType;
			this.type = type;
			this.version = version;
		};

		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putShort(deviceType);
			buffer.put(type);
			buffer.putShort(version);
			buffer.putInt(length);
			buffer.putInt(desCrc32);
			buffer.putInt(binCrc32);
			return buffer;
		};

		/**
		 * Reads nothing and leaves position where it was.
		 */
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			return buffer;
		};
	}

	/**
	 * Writes a type byte followed by the nested content's bytes. When content is null nothing is
	 * written, not even the type.
	 */
	public static class UpgradeReq extends DataPacket.BasePacket {
		public byte type;
		public DataPacket.BasePacket content;

		public UpgradeReq() {

		}

		public UpgradeReq(byte type, DataPacket.BasePacket content) {
			this.type = type;
			this.content = content;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			if (content != null) {
				buffer.put(type);
				this.content.fillBuffer(buffer);
			}
			return buffer;
		}
	}

	public static class UpgradeRsp extends DataPacket.BaseRspPacket {
		public int count;

		@Override
		public String toString() {
			return "rspCode:" + rspCode + ",count:" + count;
		}

		/**
		 * Reads a 4-byte count only when rspCode is 0.
		 */
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			if (rspCode == 0) {
				count = buffer.getInt();
			}
			return buffer;
		}
	}

	/**
	 * 30-byte data block: ID 14, type 2, two version shorts, productTime 4, then three shorts.
	 */
	public static class ProductInfoRsp extends DataPacket.BaseRspPacket {
		public String deviceId;
		public short deviceType;
		public String curFirmwareVer;
		public String factoryFirmwareVer;
		public int productTime;
		public short manufacturerNum;
		public short partnerNum;
		public short pcbVer;

		public ProductInfoRsp(){}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			byte[] temp = new byte[14];
			if (rspCode == 0) {
				buffer.get(temp);
				this.deviceId = new String(temp).trim();
				deviceType = buffer.getShort();
				// Versions arrive as signed shorts in hundredths and are formatted with two
				// decimals; 123 gives "1.23" and 100 gives "1.00".
				curFirmwareVer = DECIMAL_FORMAT.format(buffer.getShort()/(100.0f));
				factoryFirmwareVer = DECIMAL_FORMAT.format(buffer.getShort()/(100.0f));
				productTime = buffer.getInt();
				manufacturerNum = buffer.getShort();
				partnerNum = buffer.getShort();
				pcbVer = buffer.getShort();
			}
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			return super.fillBuffer(buffer);
		}

		@Override
		public String toString() {
			return "ProductInfoRsp{" +
					"deviceId='" + deviceId + '\'' +
					", deviceType=" + deviceType +
					", curFirmwareVer='" + curFirmwareVer + '\'' +
					", factoryFirmwareVer='" + factoryFirmwareVer + '\'' +
					", productTime=" + productTime +
					", manufacturerNum=" + manufacturerNum +
					", partnerNum=" + partnerNum +
					", pcbVer=" + pcbVer +
					", rspCode=" + rspCode +
					'}';
		}
	}

	/**
	 * Short codes written just after the head and matched in PacketBody.parseBuffer. Codes with no
	 * case there, such as MSG_TIME_SYNC, fall to the default BaseRspPacket.
	 */
	public static class MsgType{
		public final static short MSG_NOTICE = 0x0100;
		public final static short MSG_LOGIN = 0x0205;
		public final static short MSG_TIME_SYNC = 0x0201;
		public final static short MSG_DEVICE_INFO = 0x0202;

		public final static short MSG_BED_CONTROL = 0x2500;

		public final static short MSG_BED_BOTTOM_LIGHT_SET = 0x2502;
		public final static short MSG_STOP_SNORE_SET = 0x2513;
		public final static short MSG_STOP_SNORE_GET = 0x2514;
		public final static short MSG_NIGHT_LIGHT_SET = 0x250f;
		public final static short MSG_NIGHT_LIGHT_GET = 0x2510;
		public final static short MSG_WORK_STATUS = 0x2505;
		public static final short MSG_MIC_STATE = 0x25f3;

		public final static short MSG_WIFI_CONFIG_SET = 0x03a0;
		public final static short MSG_WIFI_CONFIG_GET = 0x03a1;
		public final static short MSG_SERVER_CONFIG_SET = 0x03a2;
		public final static short MSG_SERVER_CONFIG_GET = 0x03a3;
		public final static short MSG_SET_ALARM_HB = 0x03b0;
		public final static short MSG_GET_ALARM_HB = 0x03b1;
		public final static short MSG_SLEEP_CONFIG_SET = 0x03b2;
		public final static short MSG_SLEEP_CONFIG_GET = 0x03b3;
		public final static short MSG_DATA_UPLOAD_TIME_SET = 0x03b4;
		public final static short MSG_DATA_UPLOAD_TIME_GET = 0x03b5;
		public static final short MSG_EXPAND_SENSOR_CONFIG_SET = 0x03c2;
		public static final short MSG_EXPAND_SENSOR_CONFIG_GET = 0x03c3;

		public static final short MSG_DEVICE_ONLINE_STATE = 0x0401;
		public static final short MSG_DEVICE_SAMPLING_STATUS = 0x0402;
		public static final short MSG_DEVICE_SLEEP_STATE = 0x0406;
		public static final short MSG_OUT_OF_BED_SENSOR_STATE = 0x04a3;
		public static final short MSG_PRESSURE_SENSOR_INIT_STATE = 0x04a6;
		public static final short MSG_EXPAND_SENSOR_STATUS = 0x04a8;


		public static final short MSG_SLEEP_STATE = 0x1104;

		public static final short MSG_REALTIME_DATA_INTERVAL_SET = 0x1012;
		public static final short MSG_REALTIME_DATA_INTERVAL_GET = 0x1011;
		public static final short MSG_REALTIME_DATA = 0x0500;
		public static final short MSG_RAW_DATA = 0x050a;
		public static final short MSG_HISTORY_DATA = 0x1107;
		public static final short MSG_HISTORY_DATA_QUERY = 0x1108;
		public static final short MSG_HISTORY_DATA_DOWNLOAD = 0x1109;

		public static final short MSG_FIRMWARE_UPDATE_SUMMARY = 0x0506;
		public static final short MSG_FIRMWARE_UPDATE_DETAIL = 0x0507;

		public static final short MSG_REALTIME_DATA_START = 0x0007;
		public static final short MSG_REALTIME_DATA_STOP = 0x0008;
		public static final short MSG_COLLECT_STOP = 0x000a;
		public static final short MSG_RAW_DATA_START = 0x000f;
		public static final short MSG_RAW_DATA_STOP = 0x0010;
		public static final short MSG_DEVICE_UPGRADE = 0x0020;
		public static final short MSG_REBOOT = 0x0044;
	}

	public static class ACKType{
		public final static byte PACKAGE_ACK_OK = 0;
		public final static byte PACKAGE_ACK_INVALID_TYPE = 1;
		public final static byte PACKAGE_ACK_INVALID_LENGTH = 2;
		public final static byte PACKAGE_ACK_INVALID_CHECK_SUM = 3;
		public final static byte PACKAGE_ACK_UNKOWN = -1;

	}

	/**
	 * MSG_ERROR_OK is 0, the rspCode value the response classes above require before they read
	 * their fields.
	 */
	public static class ErrType {
		public final static byte MSG_ERROR_OK = 0;
		public final static byte MSG_ERROR_INVALID_TYPE = 1;
		public final static byte MSG_ERROR_PARAMETER = 2;
		public final static byte MSG_ERROR_DATABASE = 3;
		public final static byte MSG_ERROR_USERNAME = 4;
		public final static byte MSG_ERROR_PASSWORD = 5;
		public final static byte MSG_ERROR_PRIVILEGE = 6;
		public final static byte MSG_ERROR_INACTIVE = 7;
		public final static byte MSG_ERROR_DEVICEID = 8;
		public final static byte MSG_ERROR_UNBOUND = 9;
		public final static byte MSG_ERROR_NOT_LOGIN = 10;
		public final static byte MSG_ERROR_INVALID_DATA = 11;
		public final static byte MSG_ERROR_UPDATE_HW_VER = 12;
		public final static byte MSG_ERROR_UPDATE_CHECK = 13;
		public final static byte MSG_ERROR_INVALID_SUMMARY = 14;
		public final static byte MSG_ERROR_INVALID_PRODUCT_INFO = 15;

		public final static byte MSG_ERROR_UNKOWN = -1;
	}
	
	public static class DeviceStatusType {
		public final static byte DEV_NORMAL = 0;
		public final static byte DEV_LOW_POWER = 1;
	}
	
	public static class SamplingStatusType {
		public final static byte SAMPLING_NONE = 0;
		public final static byte SAMPLING_ING = 1;
	}
	
	public static class LoginType {
		public final static byte LOGIN_PASSWORD = 0;
		public final static byte LOGIN_EMAIL = 1;
		public final static byte LOGIN_MEMBER_ID = 2;
		public final static byte LOGIN_TIMEZONE = 3;
	}

    public static class UpdateMsgType{
        public final static byte U_UP_SUMMARY = 0;
        public final static byte U_UP_DETAIL = 1;
    }
    
    public static class HistoryQueryType{
        public final static byte H_QUERY_SUMMARY = 0;
        public final static byte H_QUERY_RANGE = 1;
    }

	public static class DeviceConfigType {
		public final static byte DEVICE_CONFIG_THRESHOLD_GAIN = 0;
		public final static byte DEVICE_CONFIG_THRESHOLD_BODYMOVE_T = 1;
		public final static byte DEVICE_CONFIG_THRESHOLD_TURNOVER_T = 2;
		/**
		 * The casts give negative bytes: 0xf0 is -16 and 0xff is -1, so a raw byte equals these
		 * constants, not 240 or 255.
		 */
		public final static byte DEVICE_CONFIG_REAL_TIME = (byte)0xf0;
		public final static byte DEVICE_CONFIG_INVALID = (byte)0xff;
	}

	public static class NoticeType {
		public static final byte NOTICE_GEBIN_REAL = 0;
		public static final byte NOTICE_END_REAL = 1;
		public static final byte NOTICE_GEBIN_REAL_RAW = 2;
		public static final byte NOTICE_END_REAL_RAW = 3;
		public static final byte NOTICE_CLEAR_STATUS = 0x10;
	}

	/**
	 * The codes fall into groups by high nibble: 0x0_, 0x1_, 0x2_ and 0x3_.
	 */
	public static class MonitorType {
		public final static byte MONITOR_DESC_BR = 0;
		public final static byte MONITOR_DESC_HR = 1;
		public final static byte MONITOR_DESC_BR_HR_STATUS = 2;
		public final static byte MONITOR_DESC_STATUS_VALUE = 3;
		public final static byte MONITOR_DESC_QUALITY = 4;
		public final static byte MONITOR_DESC_SLEEP = 5;
		public final static byte MONITOR_DESC_WAKE = 6;

		public final static byte MONITOR_DESC_ENV_TEMPERATURE = 0x10;
		public final static byte MONITOR_DESC_ENV_HUMIDITY = 0x11;
		public final static byte MONITOR_DESC_ENV_LIGHT = 0x12;
		public final static byte MONITOR_DESC_ENV_CO2 = 0x13;

		public final static byte MONITOR_DESC_PAD_TEMPERATURE = 0x20;
		public final static byte MONITOR_DESC_PAD_HUMIDITY = 0x21;

		public final static byte MONITOR_DESC_RAW = 0x30;
		public final static byte MONITOR_DESC_BREATH_RAW = 0x31;
		public final static byte MONITOR_DESC_HEART_RAW = 0x32;
	}

    /**
     * Returns the text before the first zero byte, trimmed. With no zero byte the whole array is
     * used, and null or empty input gives an empty string. Example: bytes 'A', '1', 0, 'Z' give
     * "A1".
     */
    private static final String bytes2String(byte[] bytes){
        int length = bytes == null ? 0 : bytes.length;
        if (length > 0){
            for (int i=0;i<length;i++){
                if (bytes[i] == 0){
                    return new String(bytes,0,i).trim();
                }
            }
            return new String(bytes).trim();
        }
        return "";
    }
}

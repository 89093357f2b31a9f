/*
 * Encodes and decodes one framed message of the Z400T protocol over ByteBuffers. A frame is an
 * 8-byte PacketHead (two preamble bytes, 16-bit total length, version, type, sequence, CRC-8 over
 * the first seven head bytes), then a PacketBody (message type byte, 16-bit sequence, and a
 * content object picked from the message type and head type), then a 4-byte CRC32 over every
 * earlier byte. On receive, check tests the CRC32 trailer, and parse or parseBuffer rebuild the
 * head, then the body, then its content, in that order. On send, fill writes head, body and a
 * placeholder CRC, then patches in the real length, head CRC-8 and CRC32. The other nested classes
 * are payload layouts and constant tables used by the body dispatch.
 */
package com.pelrerex.sdk.z400t;

import com.pelrerex.sdk.manager.CRC;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.util.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.zip.CRC32;

/**
 * Owns one reusable frame buffer plus the inherited head, msg, crc32 and buffer fields that parse
 * and fill share, so one instance holds one frame at a time.
 */
public class Z400TDataPacket extends DataPacket {
	
	/**
	 * Sends use a 2048-byte big-endian buffer. An encoded frame larger than that makes the
	 * ByteBuffer puts throw BufferOverflowException.
	 */
	public Z400TDataPacket() {
		buffer = ByteBuffer.allocate(2048);
		buffer.order(ByteOrder.BIG_ENDIAN);
		head = new PacketHead();
	}
	
	/**
	 * Same as the default constructor, but the caller picks the capacity. It must hold the 8-byte
	 * head, the 3-byte body prefix, the content and the 4-byte trailer.
	 */
	public Z400TDataPacket(int size) {
		buffer = ByteBuffer.allocate(size);
		buffer.order(ByteOrder.BIG_ENDIAN);
		head = new PacketHead();
	}
	
	/**
	 * Recomputes CRC32 over the backing array from index 0 up to the last four bytes before the
	 * limit, and compares it with the int stored in those four bytes. A null buffer gives false.
	 */
	public boolean check(ByteBuffer buffer) {
		if(buffer != null) {
			CRC32 crc32 = new CRC32();  
			// Reads buffer.array() directly, so the frame must start at index 0 of a heap buffer,
			// and the limit must mark the frame end.
			crc32.update(buffer.array(), 0, buffer.limit()-4);
			// The cast keeps the low 32 bits of the long checksum, so it can be compared with the
			// signed int read from the buffer.
			int crc = (int)(crc32.getValue()&0xFFFFFFFF);
			// An absolute read, so the buffer position is left unchanged for a later parse.
			int value = buffer.getInt(buffer.limit()-4);
			if(crc == value) {
				return true;
			}  			
		}
		return false;
	}
	
	/**
	 * Reports only whether parseBuffer built a head and a content object. It does not verify
	 * either CRC, so call check first if integrity matters.
	 */
	public boolean parse(ByteBuffer buffer)  {
		if(buffer != null) {
			return parseBuffer(buffer) != null;
		}
		
		return false;
	}
	
	/**
	 * Replaces head and msg with fresh objects before reading, so a failed parse leaves this
	 * packet holding a partial head and an empty body rather than the previous frame.
	 */
	public ByteBuffer parseBuffer(ByteBuffer buffer) {
		head = new PacketHead();
		msg = new PacketBody();
		// Reads the 8 head bytes relative to the current position. The head CRC-8 is not compared
		// here.
		head.parseBuffer(buffer);
		// A null return comes from the body dispatch, when the head type does not match what the
		// message type allows. That failure ends the whole parse.
		if(msg.parseBuffer(head, buffer) == null) {
			return null;
		}
		
		// Stores the trailer from the last four bytes before the limit. This is an absolute read,
		// so it does not depend on how far the content parse advanced.
		crc32 = buffer.getInt(buffer.limit()-4);
		return buffer;
	}
	
	/**
	 * Needs msg to already hold a PacketBody with its content. The head and buffer are updated in
	 * place, and true is returned unless a buffer write throws.
	 */
	public boolean fill(byte type, byte senquence) {
		PacketHead head = null;
		// The head is created or reset with length 0 first, because the real length is only known
		// after the whole frame has been written once.
		if(this.head == null) {
			this.head = head = new PacketHead(0, type, senquence);
		}else {
			head = (PacketHead)this.head;
			head.set(0, type, senquence);
		}

		// fillBuffer writes head, body and the old crc32 value, and the resulting position is the
		// total frame length. Example: a LogoutReq body has 1 type byte, 2 sequence bytes and a
		// 4-byte timestamp, so 8 + 7 + 4 = 19. Calling set again recomputes crc8 for that length.
		head.set(fillBuffer(buffer).position(), type, senquence);
		// Limiting to the frame length makes later readers and check see exactly this frame.
		// Rewriting the head from position 0 replaces the placeholder length and CRC-8 written on
		// the first pass.
		buffer.limit(head.length);
		buffer.position(0);
		head.fillBuffer(buffer); //fill buffer length, type, sequence
		
		CRC32 crc32 = new CRC32();  
		// The CRC32 covers every byte before the trailer. In the 19-byte example that is bytes 0
		// to 14, and the int is then stored at offset 15 with an absolute put, which leaves
		// position unchanged.
		crc32.update(buffer.array(), 0, head.length-4);
		this.crc32 = (int)(crc32.getValue()&0xFFFFFFFF);
		buffer.putInt(head.length-4, this.crc32);
		return true;
	}
	
	/**
	 * Writes the full frame from offset 0 and leaves the position at the frame end. The trailer
	 * holds whatever crc32 currently is, which is why fill patches it afterwards.
	 */
	public ByteBuffer fillBuffer(ByteBuffer buffer) {
		buffer.position(0);
		head.fillBuffer(buffer);
		msg.fillBuffer(head, buffer);
		buffer.putInt(crc32);
		return buffer;
	}
	
	
	@Override
	public String toString() {
		return "DataPacket [TAG=" + TAG + ", head=" + head + ", msg=" + msg
				+ ", crc32=" + crc32 + ", buffer=" + buffer + "]";
	}

	/**
	 * Fixed 8-byte frame head. The crc8 field protects the first seven bytes: preamble, length,
	 * version, type and sequence.
	 */
	public static class PacketHead extends BasePacketHead{
		public final static int SIZE = 8;
		
		public static final byte PRECODE_0 = 0x12;
		public static final byte PRECODE_1 = (byte)0xEF;
		
		//protocol data
		public byte[] preCode = new byte[2];
		public short length; // length of packet(packet head plus packet body)
		public byte crc8;
		
		/**
		 * Private 8-byte scratch buffer used to serialise the head for CRC-8. parse(byte[]) also
		 * reuses it as the source to decode from.
		 */
		private ByteBuffer packetBuffer = ByteBuffer.allocate(SIZE).order(ByteOrder.BIG_ENDIAN);
		
		public PacketHead() {
			clear();
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("len:").append(length);
			sb.append(",ver:").append(version);
			sb.append(",type:").append(type);
			sb.append(",senquence:").append(senquence);
			return sb.toString();
		}
		
		public PacketHead(int length, byte type, byte senquence){
			set((short)(length&0xFFFF), type, senquence);
		}
		
		public PacketHead(short length, byte type, byte senquence){
			set(length, type, senquence);
		}
		
		/**
		 * get crc value
		 * @return crc
		 */
		private byte crc(){
			// Serialises all eight head bytes, including the current crc8, but runs CRC.CRC8 over
			// only the first limit - 1 = 7 bytes, so the stale crc8 value does not affect the
			// result.
			fillBuffer(packetBuffer);
			return CRC.CRC8((byte)0, packetBuffer.array(), packetBuffer.limit()-1);
		}
		
		public void set(int length, byte type, byte senquence) {
			set((short)(length&0xFFFF), type, senquence);
		}
		
		/**
		 * Always restores the preamble and forces version to 0, then computes crc8 from the new
		 * fields. Any field changed directly afterwards makes check return false until set is
		 * called again.
		 */
		public void set(short length, byte type, byte senquence){
			preCode[0] = PRECODE_0;
			preCode[1] = PRECODE_1;
			this.length = length;
			version = 0;
			this.type = type;
			this.senquence = senquence;
			this.crc8 = crc();
		}
		
		/**
		 * Resets every field except the preamble to zero. This leaves crc8 at 0 instead of the CRC
		 * of the cleared head.
		 */
		public void clear() {
			preCode[0] = PRECODE_0;
			preCode[1] = PRECODE_1;
			length = 0;
			version = 0;
			type = 0;
			senquence = 0;
			crc8 = 0;
		}
		
		/**
		 * check crc
		 * @return
		 */
		public boolean check() {
			// Compares the stored crc8 with one recomputed from the current fields, so it only
			// means something right after parseBuffer has loaded received bytes.
			if(crc8 == crc()) {
				return true;
			}
			return false;
		}
		
		/**
		 * Accepts exactly SIZE = 8 bytes, and any other length or null returns false. The fields
		 * are decoded even when the CRC-8 then fails to match.
		 */
		public boolean parse(byte[] buf) {
			if(buf != null && buf.length==SIZE) {
				packetBuffer.clear();
				packetBuffer.put(buf);
				// After the put, the position of packetBuffer is 8. parseBuffer rewinds
				// packetBuffer to 0 before reading, and that rewind is what lets the head decode
				// its own scratch buffer from the start.
				parseBuffer(packetBuffer);
				// Uses the scratch buffer's limit of 8, so the CRC runs over the first seven raw
				// input bytes.
				if(crc8 == CRC.CRC8((byte)0, buf, packetBuffer.limit()-1)) {
					return true;
				}
			}
			
			return false;
		}
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			// Rewinds only the scratch buffer. The buffer passed in is read from its current
			// position, and this rewind matters only when the two are the same object.
			packetBuffer.position(0);
			
			preCode[0] = buffer.get();
			preCode[1] = buffer.get();
			length = buffer.getShort();
			version = buffer.get();
			type = buffer.get();
			senquence = buffer.get();
			crc8 = buffer.get();
			
			return buffer;		
		}
		
		@Override
		public  ByteBuffer fillBuffer(ByteBuffer buffer) {
			// Always writes at offset 0 of the target, whatever its position was, and leaves the
			// position at 8.
			buffer.position(0);
			
			buffer.put(preCode);
			buffer.putShort(length);
			buffer.put(version);
			buffer.put(type);
			buffer.put(senquence);
			buffer.put(crc8);
			
			return buffer;
		}
	}
	
	/**
	 * Body prefix of type byte and 16-bit sequence, followed by a content object. The content
	 * class is chosen from the message type together with the frame head type.
	 */
	public static class PacketBody extends BasePacketBody {		
		private static short msgSenquence = 0;

		/**
		 * Shared across all packets and synchronized, so concurrent senders never get the same
		 * value within one cycle. Example: 0 becomes 1. After 32767 the short increment gives
		 * -32768, which is reset to 1, so returned values stay in 1 to 32767.
		 */
		public synchronized static short getPackSenquence() {
			msgSenquence++;
			// wrap back to 1 once the short counter overflows
			if (msgSenquence <= 0) {
				msgSenquence = 1;
			}
			return msgSenquence;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("type:").append(type);
			sb.append(",senquence:").append(senquence);		
			return sb.toString();
		}
		
		public short senquence;
		
		public PacketBody(){
		}
		
		public PacketBody(byte type, short senquence, BasePacket content){
			super(type, content);
			this.senquence = senquence;
		}
		
		/**
		 * When the head type is 0, no body type or sequence is read, and the remaining bytes go to
		 * a BaseRspPack. Otherwise the type and sequence are read first, and a content class is
		 * picked, or null is returned to reject the frame.
		 */
		@Override
		public ByteBuffer parseBuffer(BasePacketHead head, ByteBuffer buffer) {
			if(head.type == 0) {    //retPack
				content = new BaseRspPack();
			}else {
				type = buffer.get();
				senquence = buffer.getShort();

				// head.type: 2 request, 3 response
				switch (type) {
				// For each message type, only the listed head types are accepted. Types pushed by
				// the device (status, notice, realtime, raw data) accept only head type 1, and a
				// mismatch returns null with no content parsed.
				case PacketMsgType.MSG_LOGIN:
					if(head.type == 2){
						content = new LoginReq();
					}else if(head.type == 3){
						content = new LoginRsp();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_LOGOUT:
					if(head.type == 2){
						content = new LogoutReq();
					}else if(head.type == 3){
						content = new LoginRsp();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_DEVICE_STATUS:
					if(head.type == 1){
						content = new DeviceStatusRsp();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_NOTICE:
					if(head.type == 1){
						content = new NoticeRsp();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_REALTIME_DATA_UP:
					if(head.type == 1){
						content = new RealtimeDataRsp();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_HISTORY_DATA_QUERY:
					if(head.type == 2){
						content = new HistoryQueryReq();
					}else if(head.type == 3){
						content = new HistoryQueryRsp();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_HISTORY_DATA_DOWN:
					if(head.type == 2){
						content = new HistoryDataReq();
					}else if(head.type == 3){
						content = new HistoryDataRsp();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_DEVICE_CONFIG_UP:
					if(head.type == 2){
						content = new DeviceStatusReq();
					}else if(head.type == 3){
						content = new BaseRspPack();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_DEVICE_CONFIG_DOWN:
					if(head.type == 2){
						content = new DeviceConfigReq();
					}else if(head.type == 3){
						content = new DeviceConfigRsp();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_DEVICE_VERSION:
					if(head.type == 2){
						content = new BasePacket();
					}else if(head.type == 3){
						content=new DeviceVersionRsp();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_UPDATE_UP:
					if(head.type == 2){
						content = new BasePacket();
					}else if(head.type == 3){
						content = new UpgradeRsp();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_DEVICE_SET_SAMPLING:
					if(head.type == 2){
						content = new CollectStatusReq();
					}else if(head.type == 3){
						content = new BaseRspPack();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_DEVICE_GET_SAMPLING:
					if(head.type == 2){
						content = new BasePacket();
					}else if(head.type == 3){
						content = new CollectStatusRsp();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_DEVICE_GET_POWER_STATUS:
					if(head.type == 2){
						content = new BasePacket();
					}else if(head.type == 3){
						content = new DevicePowerRsp();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_RAWDATA_POST:
					if(head.type == 1){
						content = new RawDataRsp();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_GET_SLEEP_REMIND:
					if(head.type == 3){
						content = new SleepRemindPacket();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_SET_SLEEP_REMIND:
					if(head.type == 2){
						content = new SleepRemindPacket();
					}else if(head.type == 3){
						content = new BaseRspPack();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_DEVICE_GET_PRODUCT_INFO:
					if(head.type == 2){
						content = new ProductInfoRsp();
					}else if(head.type == 3){
						content = new ProductInfoRsp();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_SET_ALARMTIME:
					if(head.type == 2){
						content = new AlarmPacket();
					}else if(head.type == 3){
						content = new BaseRspPack();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_GET_ALARMTIME:
					if(head.type == 3){
						content = new AlarmPacket();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_GET_ENVIRONMENT_DATA:
					// This message type is the only listed one that accepts any head type.
					content = new BaseEnvironmentPacket();
					break;
				case PacketMsgType.MSG_DOWNLOAD_DATA:
					if(head.type == 3){
						content = new Z400TDetailRsp(false);
					}else {
						return null;
					}
					break;
					
				case PacketMsgType.MSG_QUERY_DATA:
					if(head.type == 3){
						content = new HistoryQueryRsp();
					}else {
						return null;
					}
					break;
				case PacketMsgType.MSG_DOWNLOAD_DATA_NEW:
					if(head.type == 3){
						content = new Z400TDetailRsp(false);
					}else {
						return null;
					}
					break;
				default:
					// Message types not listed fall back to a plain BasePacket, so unknown types
					// still parse instead of failing.
					content = new BasePacket();
					break;
				}
			
			}
			
			// The content bytes run from here up to the 4-byte trailer. Example: a 20-byte frame
			// at position 11 after the head and body prefix gives 20 - 4 - 11 = 5 bytes.
			int position = buffer.position();
			int len = buffer.limit() - 4 - position; //4字节crc处理
			if(len > 0) {
				// Each byte is stored as an unsigned value 0 to 255 in a short array, and handed
				// to setPacketBody as a raw copy of the payload.
				short[] data = new short[len];
				for (int i = 0; i < data.length; i++) {
					data[i] = (short) (buffer.get() & 0xFF);
				}
				setPacketBody(data);
				// Rewinds to the start of the content, so the typed parse below reads the same
				// bytes the raw copy just consumed.
				buffer.position(position);
			}

			// The content's return value becomes the body's result, so a content parse that
			// returns null also fails the outer parse.
			return content.parseBuffer(buffer);
		}
		
		/**
		 * Writes the type and sequence fields as they are. The caller must set them, for example
		 * the sequence from getPackSenquence, and must set a non-null content.
		 */
		@Override
		public ByteBuffer fillBuffer(BasePacketHead head, ByteBuffer buffer) {
			buffer.put(type);
			buffer.putShort(senquence);
			return content.fillBuffer(buffer);
		}
	}
	
	/**
	 * Message type codes carried in the first body byte, matched by the switch in
	 * PacketBody.parseBuffer. Codes without a case there parse as a plain BasePacket.
	 */
	public static class PacketMsgType {
		public static final byte MSG_LOGIN = 0;
		public static final byte MSG_LOGOUT = 1;
		public static final byte MSG_TIME_SYNC = 2;
		public static final byte MSG_SERVER_VERSION = 3;
		public static final byte MSG_DEVICE_HEATBEAT = 4;
		public static final byte MSG_DEVICE_STATUS = 5;
		public static final byte MSG_NOTICE = 6;
		public static final byte MSG_REALTIME_DATA_UP = 7;
		public static final byte MSG_REALTIME_DATA_DOWN = 8;
		public static final byte MSG_HISTORY_DATA_QUERY = 9;
		public static final byte MSG_HISTORY_DATA_UP = 10;
		public static final byte MSG_HISTORY_DATA_DOWN = 11;
		public static final byte MSG_STATISTICS_DATA_UP = 12;
		public static final byte MSG_STATISTICS_DATA_DOWN = 13;
		public static final byte MSG_USER_CONFIG_UP = 14;
		public static final byte MSG_USER_CONFIG_DOWN = 15;
		public static final byte MSG_DEVICE_CONFIG_UP = 16;
		public static final byte MSG_DEVICE_CONFIG_DOWN = 17;
		public static final byte MSG_DEVICE_LOG_UP = 18;
		public static final byte MSG_DEVICE_LOG_DOWN = 19;
		public static final byte MSG_DEVICE_VERSION = 20;
		public static final byte MSG_UPDATE_UP = 21;
		public static final byte MSG_UPDATE_DOWN = 22;
		public static final byte MSG_ADVICE_UP = 23;
		public static final byte MSG_ADVICE_DOWN = 24;
		public static final byte MSG_DEVICE_SET_SAMPLING = 25;
		public static final byte MSG_DEVICE_GET_SAMPLING = 26;
		public static final byte MSG_DEVICE_GET_PRODUCT_INFO = 27;
		public static final byte MSG_DEVICE_GET_POWER_STATUS = 28;
		public static final byte MSG_RAWDATA_POST = 29;
		public static final byte MSG_SET_SLEEP_REMIND = 30;
		public static final byte MSG_GET_SLEEP_REMIND = 31;
		public static final byte MSG_SET_ALARMTIME = 32;
		public static final byte MSG_GET_ALARMTIME = 33;
		
		public static final byte MSG_GET_ENVIRONMENT_DATA = 34;
		
		public static final byte MSG_DOWNLOAD_DATA_NEW = 37;
		public static final byte MSG_DOWNLOAD_DATA = 35;
		public static final byte MSG_QUERY_DATA = 36;
	}
	
	/**
	 * One-byte acknowledgement codes. 0xFF is stored as the signed byte -1.
	 */
	public static class ACKType {
		public static final byte PACKAGE_ACK_OK = 0x00;
		public static final byte PACKAGE_ACK_INVALID_TYPE = 0x01;
		public static final byte PACKAGE_ACK_INVALID_LENGTH = 0x02;
		public static final byte PACKAGE_ACK_INVALID_CHECK_SUM = 0x03;
		public static final byte PACKAGE_ACK_UNKOWN = (byte)0xFF;
	}
	
	/**
	 * One-byte error codes for responses. Like the ACK codes, 0xFF is stored as -1.
	 */
	public static class ErrType {
		public static final byte MSG_ERROR_OK = 0x00;
		public static final byte MSG_ERROR_INVALID_TYPE = 0x01;
		public static final byte MSG_ERROR_PARAMETER = 0x02;
		public static final byte MSG_ERROR_DATABASE = 0x03;
		public static final byte MSG_ERROR_USERNAME = 0x04;
		public static final byte MSG_ERROR_PASSWORD = 0x05;
		public static final byte MSG_ERROR_PRIVILEGE = 0x06;
		public static final byte MSG_ERROR_INACTIVE = 0x07;
		public static final byte MSG_ERROR_DEVICEID = 0x08;
		public static final byte MSG_ERROR_UNBOUND = 0x09;
		public static final byte MSG_ERROR_NOT_LOGIN = 0x0A;
		public static final byte MSG_ERROR_INVALID_DATA = 0x0B;
		public static final byte MSG_ERROR_UPDATE_HW_VER = 0x0C;
		public static final byte MSG_ERROR_UPDATE_CHECK = 0x0D;
		public static final byte MSG_ERROR_INVALID_SUMMARY = 0x0E;
		public static final byte MSG_ERROR_INVALID_PRODUCT_INFO = 0x0F;
		public static final byte MSG_ERROR_UNKOWN = (byte)0xFF;
	}
	
	/**
	 * Login payload: a fixed-size device id, a 4-byte timestamp, a StructureDesc, and then one
	 * value per described field, whose layout follows that field's type.
	 */
	public static class LoginReq extends BasePacket{
		public byte[] deviceId = new byte[13];
		public int timestamp;
		public StructureDesc desc;
		public Object values[];
		
		public LoginReq() {

		}
		
		public LoginReq(byte[] deviceId, int timestamp, StructureDesc desc, Object values[]) {
			this.deviceId = deviceId;
			this.timestamp = timestamp;
			this.desc = desc;
			this.values = values;
		}
	
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			if(desc == null){
				desc = new StructureDesc();
			}
			
			// Reads exactly deviceId.length bytes. That is 13 by default, but a different array
			// passed to the constructor changes how many bytes are read.
			buffer.get(deviceId);
			timestamp = buffer.getInt();
			desc.parseBuffer(buffer);
			// count is a signed byte, so a descriptor count of 0 and counts of 128 or more both
			// take the path that sets values to null.
			if(desc.count > 0){
				values = new Object[desc.count];
				for (int i = 0; i < values.length; i++) {
					// Field types 0 and 1 are byte arrays whose length comes from the descriptor.
					// Types 2 and 3 are 4-byte ints. Any other type reads nothing and leaves that
					// slot null.
					switch(desc.descs[i].type){
					case 0:
					case 1:
						values[i] = new byte[desc.descs[i].len];
						buffer.get((byte[])values[i]);
						break;
					case 2:
						values[i] = buffer.getInt();
						break;
					case 3:
						values[i] = buffer.getInt();
						break;				
					}
				}
				return buffer;
			}
			
			values = null;
			return buffer;
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(deviceId);
			buffer.putInt(timestamp);
			desc.fillBuffer(buffer);
			// The write mirrors the parse. Values for types 2 and 3 must be Integer objects, and
			// values for types 0 and 1 must be byte arrays.
			if(desc.count > 0){
				for (int i = 0; i < values.length; i++) {
					switch(desc.descs[i].type){
					case 0:
					case 1:
						buffer.put((byte[])values[i]);
						break;
					case 2:
						buffer.putInt((Integer)values[i]);
						break;
					case 3:
						buffer.putInt((Integer)values[i]);
						break;				
					}
				}
			}		
			
			return buffer;
		}
	}
	
	public static class LoginRsp extends BaseRspPack{
		/**
		 * SIZE 5 is the one-byte rspCode plus the 4-byte timestamp. The timestamp is present only
		 * when rspCode is 0.
		 */
		public final static int SIZE = 5;
		
		public int timestamp;
		
		public LoginRsp() {
			super();
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[rspCode:").append(rspCode);
			sb.append(",timestamp:").append(timestamp);
			sb.append("]");
			return sb.toString();
		}
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if(rspCode == 0) {
				timestamp = buffer.getInt();
			}

			return buffer;
		}
	}
	
	/**
	 * Carries only a 4-byte timestamp in both directions.
	 */
	public static class LogoutReq extends BasePacket{
		public int timestamp;
		
		public LogoutReq() {
			super();
		}
		
		public LogoutReq(int timestamp){
			this.timestamp = timestamp;
		}
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			timestamp = buffer.getInt();
			
			return buffer;
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putInt(timestamp);
			return buffer;
		}
	}
	
	
	/**
	 * Field layout descriptor: a count byte, then one (type, len) byte pair per field. The
	 * containing message uses it to decode the values that follow it.
	 */
	public static class StructureDesc extends BasePacket{
		public byte count;
		public FieldDesc descs[];
		
		public StructureDesc() {
			super();
		}
		
		public StructureDesc(FieldDesc[] descs) {
			if(descs != null) {
				// Keeps only the low 8 bits of the array length. Example: 300 descriptors give a
				// count of 44.
				this.count = (byte)(descs.length&0xFF);
				this.descs = descs;
			}
		}
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			count = buffer.get();
			// Masking makes the count unsigned, so 0x80 to 0xFF give 128 to 255 descriptors
			// instead of a negative array size.
			descs = new FieldDesc[(count&0xFF)];
			for (int i = 0; i < descs.length; i++) {
				descs[i] = new FieldDesc(buffer.get(), buffer.get());
			}
			return buffer;
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			// A descriptor with no field list writes nothing, not even a zero count byte.
			if (descs == null) {
				return buffer;
			}
			buffer.put(count);
			for (FieldDesc desc : descs) {
				buffer.put(desc.type);
				buffer.put(desc.len);
			}
			return buffer;
		}
		public static class FieldDesc{
			public final static int SIZE = 2;
			
			public byte type;
			public byte len;
			
			public FieldDesc(byte type, byte len) {
				this.type = type;
				this.len = len;
			}
		}
	}
	
	/**
	 * History query request: a query type byte, then a start/end time pair.
	 */
	public static class HistoryQueryReq extends BasePacket{
		public byte type;
		public BasePacket queryMsg;
		
		public HistoryQueryReq() {
			super();
		}
		
		public HistoryQueryReq(byte type, BasePacket queryMsg) {
			this.type = type;
			this.queryMsg = queryMsg;
		}
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			type = buffer.get();
			// A queryMsg that is already set is reused whatever type was read. Otherwise both
			// known query types decode into a HistoryQuery.
			if(queryMsg == null){
				switch(type){
				case HistoryQueryType.H_QUERY_SUMMARY:
					queryMsg = new HistoryQuery();
					break;
				case HistoryQueryType.H_QUERY_RANGE:
					queryMsg = new HistoryQuery();
					break;
				// An unknown query type returns null after consuming the type byte, and PacketBody
				// passes that null on as a failed parse.
				default:
					return null;
				}
			}
			
			queryMsg.parseBuffer(buffer);
			return buffer;
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			// Without a queryMsg, nothing is written, not even the type byte.
			if(queryMsg != null){
				buffer.put(type);
				queryMsg.fillBuffer(buffer);
			}
			
			return buffer;
		}
	}
	
	public static class HistoryQuery extends BasePacket{
		/**
		 * SIZE 8 is two 4-byte ints: start time and end time.
		 */
		public final static int SIZE = 8;
		
		public int startTime;
		public int endTime;
		
		public HistoryQuery() {
			
		}
		
		public HistoryQuery(int startTime, int endTime) {
			this.startTime = startTime;
			this.endTime = endTime;
		}
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			startTime = buffer.getInt();
			endTime = buffer.getInt();
			
			return buffer;
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putInt(startTime);
			buffer.putInt(endTime);
			
			return buffer;
		}
	}
	
	/**
	 * History query response. After a zero rspCode, a type byte selects either a list of summaries
	 * or a range header.
	 */
	public static class HistoryQueryRsp extends BaseRspPack{
		public byte type;
		public int count;
		
		public BasePacket responseMsg[];
		
		public HistoryQueryRsp() {
			super();
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[rspCode:").append(rspCode);
			sb.append(",type:").append(type);
			sb.append(",count:").append(count);
			sb.append("]");
			return sb.toString();
		}
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if(rspCode == 0){
				type = buffer.get();
				switch (type) {
				case HistoryQueryType.H_QUERY_SUMMARY:
					count = buffer.getShort();
					// The array length is the unsigned 16-bit count, so 0xFFFF yields 65535
					// summaries.
					responseMsg = new HistorySummary[(count&0xFFFF)];
					for (int i = 0; i < responseMsg.length; i++) {
						responseMsg[i] = new HistorySummary();
						responseMsg[i].parseBuffer(buffer);
					}			
					break;
				case HistoryQueryType.H_QUERY_RANGE:
					// The range form reads a 16-bit range count, a 32-bit data count and two
					// 32-bit times in seconds. Only count is kept, and the times are multiplied by
					// 1000 to format them as Date milliseconds for the log line. responseMsg stays
					// unset.
					short rangeCount = buffer.getShort();
					count = buffer.getInt();
					int stime = buffer.getInt();
					int etime = buffer.getInt();
					SdkLog.log("query range rc:"+rangeCount+",dc:"+count+",stime:"+stime+",sdate:"+StringUtil.DATE_FORMAT.format(new Date(stime*1000L))+",etime:"+etime+",edate:"+StringUtil.DATE_FORMAT.format(new Date(etime*1000L)));
					break;
				default:
					// An unknown type returns null, which PacketBody turns into a failed parse. A
					// non-zero rspCode skips the type byte entirely.
					return null;
				}
			}
			
			return buffer;
		}
	}
	
	/**
	 * One history summary: 11 fixed bytes (start time, time step, record count, stop mode),
	 * optionally followed by a 12-byte algorithm version.
	 */
	public static class HistorySummary extends BasePacket{
		public int startTime;
		public short timeStep;
		public int recordCount;
		public byte stopMode;
		public String algorithmVer;
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			startTime = buffer.getInt();
			timeStep = buffer.getShort();
			recordCount = buffer.getInt();
			stopMode = buffer.get();
			if(buffer.hasRemaining()) {
				// The remaining count runs to the buffer limit. Inside a full frame that includes
				// the 4 trailer bytes, so a summary with no version leaves only 4 bytes and the
				// version is skipped.
				int len = buffer.limit()-buffer.position();
				if(len >= 12) {   // algorithm version 12 byte
					byte[] buf = new byte[12];
					buffer.get(buf);
					// The 12 bytes are decoded with the platform default charset, and only the
					// first 8 characters are kept.
					algorithmVer =  (new String(buf)).substring(0, 8);
				}
			}
			
			return buffer;
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			// Writes only the 11 fixed bytes. algorithmVer is never serialised.
			buffer.putInt(startTime);
			buffer.putShort(timeStep);
			buffer.putInt(recordCount);
			buffer.put(stopMode);
			
			return buffer;
		}
	}
	
	public static class HistoryRange extends BasePacket{
		/**
		 * SIZE 12 is three 4-byte ints: count, first time and last time.
		 */
		public final static int SIZE = 12;
		
		public int count;
		public int firstTime;
		public int lastTime;
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			count = buffer.getInt();
			firstTime = buffer.getInt();
			lastTime = buffer.getInt();
			
			return buffer;
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putInt(count);
			buffer.putInt(firstTime);
			buffer.putInt(lastTime);
			
			return buffer;
		}
	}
	
	/**
	 * History data request: start time, start index, a 16-bit record count, and an optional field
	 * descriptor.
	 */
	public static class HistoryDataReq extends BasePacket{
		public int startTime;
		public int startIndex;
		public short count;
		public StructureDesc desc;
		
		public HistoryDataReq() {
			super();
		}
		
		public HistoryDataReq(int startTime, int startIndex, short count, StructureDesc desc){
			this.startTime = startTime;
			this.startIndex = startIndex;
			this.count = count;
			this.desc = desc;
		}
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			if(desc == null) {
				desc = new StructureDesc();
			}
			
			startTime = buffer.getInt();
			startIndex = buffer.getInt();
			count = buffer.getShort();
			desc.parseBuffer(buffer);
			return buffer;
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putInt(startTime);
			buffer.putInt(startIndex);
			buffer.putShort(count);
			// The descriptor is written only when it has at least one field. Parsing always reads
			// one, so an empty descriptor is not symmetric between the two directions.
			if(desc != null && desc.count > 0){
				desc.fillBuffer(buffer);
			}
			
			return buffer;
		}
	}
	
	
	/**
	 * History data response: after a zero rspCode, a header, a descriptor, and then count rows
	 * with one value per described field.
	 */
	public static class HistoryDataRsp extends BaseRspPack{
		public int startTime;
		public int startIndex;
		public short count;
		public StructureDesc desc;
		public int values[][];
		
		public HistoryDataRsp() {
			super();
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[rspCode:").append(rspCode);
			sb.append(",startTime:").append(startTime);
			sb.append(",startIndex:").append(startIndex);
			sb.append(",count:").append(count);
			sb.append("]");
			return sb.toString();
		}
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			if(desc == null) {
				desc = new StructureDesc();
			}
			rspCode = buffer.get();
			if(rspCode == 0){
				startTime = buffer.getInt();
				startIndex = buffer.getInt();
				count = buffer.getShort();
				desc.parseBuffer(buffer);
				// count is a signed short, so 0 and values of 32768 or more take the path that
				// sets values to null.
				if(count > 0){
					values = new int[(count&0xFFFF)][desc.count];
					for (int i = 0; i < values.length; i++) {
						// Each cell's width comes from that column's descriptor len. A len other
						// than 1, 2 or 4 consumes nothing and leaves the cell 0.
						for (int j = 0; j < values[0].length; j++) {
							switch(desc.descs[j].len){
							case 1:
								// The cast back to byte sign-extends, so 0xF0 is stored as -16.
								values[i][j] = (byte)(buffer.get()&0xFF);
								break;
							case 2:
								// The cast back to short sign-extends, so 0xFFFF is stored as -1.
								values[i][j] = (short)(buffer.getShort()&0xFFFF);
								break;
							case 4:
								values[i][j] = buffer.getInt();
								break;				
							}
						}
					}
					return buffer;
				}
				
				values = null;
			}
			
			return buffer;
		}
	}
	/**
	 * Detail download response. After the big-endian header (start time, start index, unsigned
	 * 16-bit count), count fixed-width records follow in little-endian order.
	 */
	public static class Z400TDetailRsp extends BaseRspPack{
		public int startTime;
		public int startIndex;
		public int count;
		public int values[][];
		/**
		 * Set only by the constructor. Both uses in PacketBody pass false, so they take the
		 * 6-column layout.
		 */
		private boolean isZip;
		public Z400TDetailRsp(boolean isZip) {
			super();
			this.isZip = isZip;
		}
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[rspCode:").append(rspCode);
			sb.append(",startTime:").append(startTime);
			sb.append(",startIndex:").append(startIndex);
			sb.append(",count:").append(count);
			sb.append("]");
			return sb.toString();
		}
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if(rspCode == 0){
				if(isZip) {
					// In the compact form, only format 0 is decoded. Any other format byte leaves
					// the fields unset and returns the buffer.
					byte format = buffer.get();
					if(format == 0x00) {
						startTime = buffer.getInt();
						startIndex = buffer.getInt();
						count = (buffer.getShort()&0xFFFF);
						if(count > 0){
							values = new int[count][4];
							// The little-endian switch stays on the caller's buffer, so the
							// trailer getInt in Z400TDataPacket.parseBuffer that runs after this
							// also reads little-endian.
							buffer.order(ByteOrder.LITTLE_ENDIAN);
							for (int i = 0; i < values.length; i++) {
								for (int j = 0; j < values[0].length; j++) {
									// A compact record is 5 bytes: an int in column 0 and a signed
									// byte in column 2. Columns 1 and 3 are filled with -1 because
									// they are not present.
									if(j == 0) {
										values[i][j] = buffer.getInt();
									}else if(j == 1 || j == 3) {
										values[i][j] = -1;
									}else {
										values[i][j] = buffer.get();
									}
								}
							}
							return buffer;
						}
					}
				} else {
					// The header fields are read before the byte-order switch, so they stay
					// big-endian.
					startTime = buffer.getInt();
					startIndex = buffer.getInt();
					count = (buffer.getShort()&0xFFFF);
					if(count > 0){
						values = new int[count][6];
						buffer.order(ByteOrder.LITTLE_ENDIAN);
						for (int i = 0; i < values.length; i++) {
							for (int j = 0; j < values[0].length; j++) {
								// A full record is 18 bytes: four little-endian ints in columns 0
								// to 3 and two signed bytes in columns 4 and 5. Example: a count
								// of 2 consumes 36 bytes.
								if(j == 4 || j == 5) {
									values[i][j] = buffer.get();
								}else {
									values[i][j] = buffer.getInt();
								}
							}
						}
						return buffer;
					}
				}
			}
			return buffer;
		}
	}

	
	public static class LoginType {
		public static final byte LOGIN_PASSWORD = 0;
		public static final byte LOGIN_EMAIL = 1;
		public static final byte LOGIN_MEMBER_ID = 2;
		public static final byte LOGIN_TIMEZONE = 3;
	}
	
	public static class DeviceStatusType {
		public static final byte DEV_NORMAL		= 0x00;
		public static final byte DEV_LOW_POWER		= 0x01;
	}
	
	public static class SamplingStatusType {
		public static final byte SAMPLING_NONE = 0x00;
		public static final byte SAMPLING_ING = 0x01;  //sampling
	}
	
	/**
	 * Notice item type codes. The begin and end pairs come in plain and raw variants.
	 */
	public static class NoticeType {
		public static final byte NOTICE_GEBIN_REAL	 = 0X00;	//begin real data
		public static final byte NOTICE_END_REAL	= 0X01;	//end real data
		public static final byte NOTICE_GEBIN_REAL_RAW	= 0X02;	
		public static final byte NOTICE_END_REAL_RAW	= 0X03;
		public static final byte NOTICE_CLEAR_STATUS = 0x10; //clear status
	}
	
	/**
	 * Descriptor type codes. Values 0x10 and above are grouped into environment, mattress and raw
	 * ranges.
	 */
	public static class MonitorType{
		public static final byte MONITOR_DESC_BR	 = 0x00;
		public static final byte MONITOR_DESC_HR	= 0x01;


		public static final byte MONITOR_DESC_BR_HR_STATUS= 0x02;


		public static final byte MONITOR_DESC_STATUS_VALUE= 0x03;
		public static final byte MONITOR_DESC_QUALITY= 0x04; //sleep quality
		public static final byte MONITOR_DESC_SLEEP= 0x05; //sleep
		public static final byte MONITOR_DESC_WAKE= 0x06; //wake
		
		public static final byte MONITOR_DESC_ENV_TEMPERATURE= 0x10; //environment temperature
		public static final byte MONITOR_DESC_ENV_HUMIDITY = 0x11; //environment humidity
		public static final byte MONITOR_DESC_ENV_LIGHT = 0x12; //environment light
		public static final byte MONITOR_DESC_ENV_CO2 = 0x13; //environment CO2
		public static final byte MONITOR_DESC_PAD_TEMPERATURE = 0x20; //mattress temperature
		public static final byte MONITOR_DESC_PAD_HUMIDITY = 0x21; //mattress humidity
		public static final byte MONITOR_DESC_RAW = 0x30; //raw data
		public static final byte MONITOR_DESC_BREATH_RAW = 0x31; //breath raw data
		public static final byte MONITOR_DESC_HEART_RAW = 0x32; //heart raw data
		
	}
	
	public static class UpdateMsgType {
		public static final byte U_UP_SUMMARY	= 0x00;	//update summary
		public static final byte U_UP_DETAIL		= 0x01;   //update detail
	}
	
	public static class DeviceConfigType {
		public static final byte DEVICE_CONFIG_THRESHOLD_GAIN	= 0x00;	//sleep threshold gain
		public static final byte DEVICE_CONFIG_THRESHOLD_BODYMOVE_T		= 0x01;	//bodymove threshold
		public static final byte DEVICE_CONFIG_THRESHOLD_TURNOVER_T	= 0x02;	//turnover threshold
		public static final byte DEVICE_CONFIG_REAL_TIME = (byte)0xF0;
		public static final byte DEVICE_CONFIG_INVALID = (byte)0xFF;
	}
	
	public static class HistoryQueryType {
		public static final byte H_QUERY_SUMMARY		= 0x00;	//query history record summary 
		public static final byte H_QUERY_RANGE			= 0x01;  //query history record range
	}

	/**
	 * Status list: a count byte, then (type, value) byte pairs. The parse masks count to read up
	 * to 255 items.
	 */
	public static class DeviceStatus extends BasePacket{
		public byte count;
		public DeviceStatusItem[] items;
		
		public DeviceStatus() {
			
		}
		
		/**
		 * An empty or null array leaves count 0 and items null, and fillBuffer then writes
		 * nothing.
		 */
		public DeviceStatus(DeviceStatusItem[] items) {
			if(items != null && items.length > 0) {
				count = (byte)(items.length&0xFF);
				this.items = items;
			}
		}
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			count = buffer.get();
			items = new DeviceStatusItem[(count&0xFF)];
			for (int i = 0; i < items.length; i++) {
				items[i] = new DeviceStatusItem(buffer.get(),buffer.get());
			}            
			return buffer;
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			// No items means no bytes written, not even a zero count.
			if(items == null || items.length <= 0){
				return buffer;
			}
			
			buffer.put(count);
			for(DeviceStatusItem item : items){
				buffer.put(item.type);
				buffer.put(item.value);
			}
			return buffer;
		}
		
		public static class DeviceStatusItem{
			public final static int SIZE = 2;
			
			public byte type;
			public byte value;
			
			public DeviceStatusItem(){
				
			}
			
			public DeviceStatusItem(byte type, byte value){
				this.type = type;
				this.value = value;
			}
		}
	}
	
	/**
	 * Thin wrapper that parses into, or writes from, a DeviceStatus, creating one on parse when it
	 * is unset. fillBuffer needs status to be set.
	 */
	public static class DeviceStatusRsp extends BasePacket {
		public DeviceStatus status;
		
		public DeviceStatusRsp(DeviceStatus status) {
			this.status = status;
		}
		
		public DeviceStatusRsp() {

		}
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			if(status == null) {
				status = new DeviceStatus();
			}
			status.parseBuffer(buffer);
			return buffer;
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			status.fillBuffer(buffer);
			
			return buffer;				
		}
	}
	
	
	/**
	 * Same count-plus-pairs layout as DeviceStatus, but with notice items.
	 */
	public static class NoticeRsp extends BasePacket {
		public byte count;
		public NoticeItem[] items;
		
		public NoticeRsp() {
			
		}
		
		public NoticeRsp(NoticeItem[] items) {
			if(items != null && items.length > 0) {
				count = (byte)(items.length&0xFF);
				this.items = items;
			}
		}
		
		/**
		 * Convenience form for a single notice, with count fixed at 1.
		 */
		public NoticeRsp(NoticeItem item) {
			count = 1;
			items = new NoticeItem[] {item};
		}
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			count = buffer.get();
			items = new NoticeItem[(count&0xFF)];
			for (int i = 0; i < items.length; i++) {
				items[i] = new NoticeItem(buffer.get(),buffer.get());
			}            
			return buffer;
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			if(items == null || items.length <= 0){
				return buffer;
			}
			
			buffer.put(count);
			for(NoticeItem item : items){
				buffer.put(item.type);
				buffer.put(item.value);
			}
			return buffer;				
		}
		
		public static class NoticeItem{
			public final static int SIZE = 2;
			
			public byte type;
			public byte value;
			
			public NoticeItem(byte type){
				this.type = type;
				value = 0;
			}
			
			public NoticeItem(byte type, byte value){
				this.type = type;
				this.value = value;
			}
		}
	}
	
	
	/**
	 * Realtime data push: time, a 16-bit offset, a 16-bit count, a descriptor, then rows of cells
	 * sized by the descriptor, as in HistoryDataRsp.
	 */
	public static class RealtimeDataRsp extends BasePacket {
		public int time;
		public short offset;
		public short count;
		public StructureDesc desc;
		public int values[][];
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			if(desc == null) {
				desc = new StructureDesc();
			}
			time = buffer.getInt();
			offset = buffer.getShort();
			count = buffer.getShort();
			desc.parseBuffer(buffer);
			if(count > 0){
				values = new int[(count&0xFF)][desc.count];
				for (int i = 0; i < values.length; i++) {
					for (int j = 0; j < values[0].length; j++) {
						switch(desc.descs[j].len){
						case 1:
							// One-byte cells are signed here, so 0xFF is -1.
							values[i][j] = buffer.get();
							break;
						case 2:
							// Two-byte cells are masked to unsigned here, so 0xFFFF is 65535,
							// unlike the signed two-byte cells in HistoryDataRsp.
							values[i][j] = (int)(buffer.getShort()&0xFFFF);
							break;
						case 4:
							values[i][j] = buffer.getInt();
							break;				
						}
					}
				}
				return buffer;
			}
			
			return buffer;
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putInt(time);
			buffer.putShort(offset);
			buffer.putShort(count);
			// Writes the descriptor, then the cells truncated to each field's width. values must
			// have a row for every counted record.
			desc.fillBuffer(buffer);
			if(count > 0){
				for(int i = 0; i < (count&0xFF); i++){
					for (int j = 0; j < desc.count; j++) {
						switch(desc.descs[j].len){
						case 1:
							buffer.put((byte)(values[i][j]&0xFF));
							break;
						case 2:
							buffer.putShort((short)(values[i][j]&0xFFFF));
							break;
						case 4:
							buffer.putInt(values[i][j]);
							break;				
						}
					}
				}
				return buffer;
			}
			
			return buffer;
		}
	}
	
	public static class Version{
		/**
		 * Two bytes, major then minor, each a signed byte in the fields.
		 */
		public final static int SIZE = 2;
		
		public byte major;
		public byte minor;
		
		public Version(){
			
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("major:").append(major);
			sb.append(",minor:").append(minor);
			return sb.toString();
		}

		public Version(byte major, byte minor){
			this.major = major;
			this.minor = minor;
		}
		
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			major = buffer.get();
			minor = buffer.get();
			
			return buffer;
		}
		
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(major);
			buffer.put(minor);
			
			return buffer;
		}
		
		public int size(){
			return SIZE;
		}
	}
	
	/**
	 * Lists config types to request: a count byte followed by one type byte each. Nothing is
	 * written when the list is empty.
	 */
	public static class DeviceConfigReq extends BasePacket {
		public byte count;
		public byte typeList[];
		
		public DeviceConfigReq() {
			
		}
		
		public DeviceConfigReq(byte[] typeList) {
			if(typeList != null && typeList.length > 0) {
				count = (byte)(typeList.length&0xFF);
				this.typeList = typeList;
			}
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			if(typeList == null || typeList.length <= 0){
				return buffer;
			}
			
			buffer.put(count);
			for(byte type : typeList){
				buffer.put(type);
			}
			return buffer;
		}
	}
	
	/**
	 * After a zero rspCode, reads a count byte and then that many 5-byte (type, int value) items.
	 * A non-zero code reads nothing more.
	 */
	public static class DeviceConfigRsp extends BaseRspPack {
		public byte count;
		public DeviceConfigItem items[];
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if(rspCode == 0){
				count = buffer.get();
				items = new DeviceConfigItem[(count&0xFF)];
				for (int i = 0; i < items.length; i++) {
					items[i] = new DeviceConfigItem(buffer.get(), buffer.getInt());
				}
				return buffer;
			}else{
				return buffer;
			}
		}
	}
	
	/**
	 * After a zero rspCode, reads two single bytes: charge status, then battery percentage.
	 */
	public static class DevicePowerRsp extends BaseRspPack{
		public byte chargeStatus;
		public byte batteryPer;
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if(rspCode == 0){
				chargeStatus = buffer.get();
				batteryPer = buffer.get();
			}
			
			return buffer;
		}
	}
	
	/**
	 * Raw sample block: a 4-byte index, a 16-bit offset, a 16-bit count, then count unsigned
	 * 16-bit samples.
	 */
	public static class RawDataRsp extends BasePacket { 
		public int index;
		public short offset;
		public short count;
		public int values[];
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {	
			index = buffer.getInt();
			offset = buffer.getShort();
			count = buffer.getShort();
			if(count > 0){
				values = new int[(count&0xFFFF)];
				for (int i = 0; i < values.length; i++) {
					// Masking keeps each sample in 0 to 65535.
					values[i] = (int)(buffer.getShort()&0xFFFF);
				}
				
				return buffer;
			}
			
			return buffer;
		}
		
		/**
		 * Same layout as parseBuffer, but it first jumps to absolute offset 16, ignoring the
		 * current position.
		 */
		public ByteBuffer parseBufferNox1(ByteBuffer buffer){
			buffer.position(16);
			index = buffer.getInt();
			offset = buffer.getShort();
			count = buffer.getShort();
						
			if(count > 0){
				values = new int[(count&0xFFFF)];
				for (int i = 0; i < values.length; i++) {
					values[i] = (int)(buffer.getShort()&0xFFFF);
				}
				
				return buffer;
			}
			return buffer;
		}
		
	}
	
	public static class DeviceConfigItem{
		/**
		 * SIZE 5 is one type byte plus a 4-byte int value.
		 */
		public final static int SIZE = 5;
		
		public byte type;
		public int value;
		
		public DeviceConfigItem(){
			
		}
		
		public DeviceConfigItem(byte type, int value){
			this.type = type;
			this.value = value;
		}
	}
	
	/**
	 * Config-upload payload: a count byte, then 5-byte (type, int value) items. Nothing is written
	 * when there are no items.
	 */
	public static class DeviceStatusReq extends BasePacket {
		public byte count;
		public DeviceConfigItem items[];
		
		public DeviceStatusReq() {
			
		}
		
		public DeviceStatusReq(DeviceConfigItem[] items) {
			if(items != null && items.length > 0) {
				count = (byte)(items.length&0xFF);
				this.items = items;
			}
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			if(items == null || items.length <= 0){
				return buffer;
			}
			
			buffer.put(count);
			for(DeviceConfigItem item : items){
				buffer.put(item.type);
				buffer.putInt(item.value);
			}
			return buffer;
		}
	}
	
	/**
	 * After a zero rspCode, reads hardware then software Version, two bytes each.
	 */
	public static class DeviceVersionRsp extends BaseRspPack{
		public Version HWVersion; 
		public Version SWVersion;
		public String version;
		
		public DeviceVersionRsp() {
			super();
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("rspCode:").append(rspCode);
			sb.append(",hwv:").append(HWVersion);
			sb.append(",swv:").append(SWVersion);
			return sb.toString();
		}
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if(rspCode == 0){
				if(HWVersion == null){
					HWVersion = new Version();
				}
				
				if(SWVersion == null){
					SWVersion = new Version();
				}
				
				HWVersion.parseBuffer(buffer);
				SWVersion.parseBuffer(buffer);
			}
			// This runs whatever the rspCode, so after a failed response it formats a SWVersion
			// left from an earlier parse, and it is skipped if none exists. Example: major 1,
			// minor 5 gives "1.05". Masking makes 0xC8 read as 200.
			if(SWVersion != null){
				int major = SWVersion.major&0xFF;
				int minor = SWVersion.minor&0xFF;
				version = new StringBuilder().append(major)
							.append(".")
							.append(String.format("%02d", minor))
							.toString();
			}
			return buffer;
		}
	}
	
	/**
	 * After a zero rspCode, reads a 16-bit count.
	 */
	public static class UpgradeRsp extends BaseRspPack {
		public short count;
		
		public UpgradeRsp() {
			super();
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("rspCode:").append(rspCode);
			sb.append(",count:").append(count);
			return sb.toString();
		}
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if(rspCode == 0){
				count = buffer.getShort();
			}
			return buffer;
		}

	}
	
	/**
	 * Upgrade request: a type byte followed by the content. Nothing is written when content is
	 * null.
	 */
	public static class UpgradeReq extends BasePacket {
		public byte type;
		public BasePacket content;
		
		public UpgradeReq() {
			
		}
		
		public UpgradeReq(byte type, BasePacket content) {
			this.type = type;
			this.content = content;
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			if(content != null){
				buffer.put(type);
				content.fillBuffer(buffer);
			}
			
			return buffer;
		}
	}
	
	/**
	 * Update summary layout: hardware Version, software Version, then length, desCrc32 and
	 * binCrc32 as 4-byte ints, 16 bytes in all.
	 */
	public static class UpdateSummary extends BaseUpdateSummary{
		public Version HWVersion;
		public Version SWVersion;
		
		public UpdateSummary() {
			super();
		}
		
		public UpdateSummary(Version HWVersion, Version SWVersion,int length, int desCrc32, int binCrc32){
			super(length, desCrc32, binCrc32);
			this.HWVersion = HWVersion;
			this.SWVersion = SWVersion;
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			// Writes nothing unless both versions are set.
			if(SWVersion == null || HWVersion == null){
				return buffer;
			}
			
			HWVersion.fillBuffer(buffer);
			SWVersion.fillBuffer(buffer);
			buffer.putInt(length);
			buffer.putInt(desCrc32);
			buffer.putInt(binCrc32);
			return buffer;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			return null;
		}
	}
	
	/**
	 * Sampling control request: a 4-byte timestamp, then a 1-byte status, 5 bytes in all.
	 */
	public static class CollectStatusReq extends BasePacket{
		public int timestamp;
		public byte status; // see SamplingStatusType
		
		public CollectStatusReq() {
		}
		
		public CollectStatusReq(int timestamp, byte status) {
			this.timestamp = timestamp;
			this.status = status;
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putInt(timestamp);
			buffer.put(status);
			return buffer;
		}
	}
	
	/**
	 * setting sleep remind time
	 * MsgReq:enable,hour,minute,repeat
	 */
	public static class SleepRemindPacket extends BaseRspPack{
		/**
		 * The four bytes below follow the rspCode read by the base parse, and they are written
		 * without any code.
		 */
		public byte enable;
		public byte hour;
		public byte minute;
		public byte repeat;
		
		public SleepRemindPacket() {
		}
		
		/**
		 * The boolean is stored as 1 or 0, and hour, minute and repeat are narrowed to byte.
		 * Example: hour 23 stays 23, while a repeat above 127 becomes negative.
		 */
		public SleepRemindPacket(boolean enable, int hour, int minute, int repeat) {
			this.enable = (byte) (enable?1:0);
			this.hour = (byte) hour;
			this.minute = (byte) minute;
			this.repeat = (byte) repeat;
		}
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			// The four remind bytes are read only when the rspCode left by the base parse is 0.
			super.parseBuffer(buffer);
			if(rspCode == 0){
				enable = buffer.get();
				hour = buffer.get();
				minute = buffer.get();
				repeat = buffer.get();
			}
			return buffer;
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(enable);
			buffer.put(hour);
			buffer.put(minute);
			buffer.put(repeat);
			return buffer;
		}
	}
	
	/**
	 * Description: Getting product information
	 */
	public static class ProductInfoRsp extends BaseRspPack{
		public byte hardwareMainVer;
		public byte hardwareMinorVer;
		public byte softwareMainVer;
		public byte softwareMinorVer;
		public int productTime;
		public String deviceId;

		@Override
		public String toString() {
			return "MsgDeviceProductInfo [hardwareMainVer=" + hardwareMainVer
					+ ", hardwareMinorVer=" + hardwareMinorVer
					+ ", softwareMainVer=" + softwareMainVer
					+ ", softwareMinorVer=" + softwareMinorVer
					+ ", productTime=" + productTime + ", deviceId=" + deviceId
					+ "]";
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			// After four version bytes and a 4-byte production time, the device id is a fixed 13
			// bytes decoded with the platform default charset, so trailing padding bytes stay in
			// the string.
			byte[] data = new byte[13];
			if(rspCode == 0){
				hardwareMainVer = buffer.get();
				hardwareMinorVer = buffer.get();
				softwareMainVer = buffer.get();
				softwareMinorVer = buffer.get();
				productTime = buffer.getInt();
				buffer.get(data);
				
				deviceId = new String(data);
			}
			return buffer;
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			// Writes only what the base class writes. None of the product fields are serialised.
			return super.fillBuffer(buffer);
		}
		
	}
	
	/**
	 * MsdReq:Autoget,timeRange,hourOfday,minute,week
	 */
	public static class AlarmPacket extends BaseRspPack{
		public byte autoGet = (byte) 0xff; //only for get, keep invalid;
		public byte timeRange;
		public byte hourOfDay;
		public byte minute;
		public byte week;
		
		/**
		 * 0xFF is the signed byte -1. It fails the autoGet >= 0 test in fillBuffer, so a
		 * default-built packet sends an empty payload.
		 */
		public AlarmPacket() {
			autoGet = (byte) 0xff;
		}
		
		public AlarmPacket(byte autoGet, byte timeRange, byte hourOfDay,
				byte minute, byte week) {
			this.autoGet = autoGet;
			this.timeRange = timeRange;
			this.hourOfDay = hourOfDay;
			this.minute = minute;
			this.week = week;
		}
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);
			if(rspCode == 0){
				autoGet = buffer.get();
				timeRange = buffer.get();
				hourOfDay = buffer.get();
				minute = buffer.get();
				week = buffer.get();
			}
			return buffer;
		}
		
		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			// Any autoGet from 0 to 127 writes all five bytes. Values 0x80 to 0xFF are negative as
			// a byte and write nothing.
			if(autoGet >= 0){
				buffer.put(autoGet);
				buffer.put(timeRange);
				buffer.put(hourOfDay);
				buffer.put(minute);
				buffer.put(week);
			}			
			return buffer;
		}
	}
	
	/**
	 * After a zero rspCode, reads a status byte and then a 4-byte timestamp, 5 bytes in all.
	 */
	public static class CollectStatusRsp extends BaseRspPack{
		public byte status;
		public int timestamp; //  如果sampling, 标记时间戳
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[rspCode:").append(rspCode);
			sb.append(",status:").append(status);
			sb.append(",timestamp:").append(timestamp);
			sb.append("]");
			return sb.toString();
		}
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if(rspCode == 0){
				status = buffer.get();
				timestamp = buffer.getInt();
			}

			return buffer;
		}
	}
}

/*
 * Builds and parses the binary frames exchanged with the sleep device. Each frame is a 7-byte
 * big-endian head, then for most frame types a one-byte message type, then a type-specific body, a
 * 4-byte CRC32 and the 4-byte tail '$_@-'. On receive, check validates the CRC, and parse reads
 * the head, picks a body class from frameType and the message type, and lets that class read its
 * fields from the shared buffer position. On send, the caller sets msg to a PacketBody holding a
 * request and then calls fill, which writes head and body from position 0 and appends CRC and
 * tail. The nested classes read or write their fields in a fixed order that defines the byte
 * layout.
 */
package com.pelrerex.sdk.sleepdot;

import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.SdkLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.CRC32;

public class SleepDotPacket extends DataPacket{
	
	/**
	 * Default frame capacity is 1024 bytes; fill throws BufferOverflowException if head, body, CRC
	 * and tail together exceed the capacity.
	 */
	public SleepDotPacket(){
		buffer=ByteBuffer.allocate(1024);
		// Every multi-byte field, such as deviceType, the CRC and the timestamps, is read and
		// written in this byte order.
		buffer.order(ByteOrder.BIG_ENDIAN);
	}
	
	public SleepDotPacket(int capacity){
		buffer=ByteBuffer.allocate(capacity);
		buffer.order(ByteOrder.BIG_ENDIAN);
	}

	/**
	 * 校验
	 */
	public boolean check(){
		return check(buffer);
	}

	/**
	 * Computes the CRC32 over the backing array from index 0 up to limit-8, which is everything
	 * except the trailing CRC and tail, and compares it with the int stored at limit-8. For a
	 * 24-byte frame the sum covers bytes 0..15 and is compared with bytes 16..19. A null buffer
	 * gives false, and the buffer needs a limit of at least 8.
	 */
	public boolean check(ByteBuffer p){
		if(p != null) {
			CRC32 crc = new CRC32();
			crc.update(p.array(), 0, p.limit() - 8);//remove crc32 and tail
			// The int cast keeps the low 32 bits of the CRC value, so it can be compared with the
			// signed int that getInt returns.
			int cc = (int) (crc.getValue() & 0xFFFFFFFF);
			int oc= p.getInt(p.limit() - 8);
			if(cc == oc) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 解析数据包
	 * 
	 * @param p
	 *            数据包
	 * @return true 如果数据包不为空 ,反之 false
	 */
	public boolean parse(ByteBuffer p){
		if(p != null) {
			parseBuffer(p);//解析数据
			return true;
		}
		return false;
	}

	/**
	 * Replaces head and msg with fresh objects on each call, so one instance can be reused for
	 * incoming frames. Returns null when the frame type is unsupported or the body fails to parse;
	 * head is already filled in that case.
	 */
	public ByteBuffer parseBuffer(ByteBuffer p){
		head = new PacketHead();//初始化协议头
		msg = new PacketBody();//初始化消息体
		head.parseBuffer(p);//解析协议头
		if(msg.parseBuffer(head, p) == null) {//解析消息体
			return null;
		}
		
		// Stores the int formed by the last four bytes of the frame in crc32.
		crc32 = p.getInt(p.limit() - 4);//获取校验码
		return p;
	}
	
	/**
	 * 填充消息数据
	 */
	public boolean fill(byte frameType, byte frameCount, byte frameNum, byte msgSeq,short deviceType){		
		head = new SleepDotPacket.PacketHead(frameType,frameCount, frameNum, msgSeq, deviceType);
		buffer.position(0);//填pos的起始位置
		fillBuffer(buffer);//填充head和msg的内容
		CRC32 crc = new CRC32();
		crc.update(buffer.array(), 0, buffer.position());//计算校验crc32
		crc32 = (int) (crc.getValue() & 0xFFFFFFFF);
		buffer.putInt(crc32);
		buffer.put(new byte[] { '$', '_', '@', '-' });
		// The limit marks the end of the frame; check and parse locate the CRC and tail from the
		// limit.
		buffer.limit(buffer.position());
		return true;
	}

	/**
	 * Resets position to 0 so the head always starts the frame; the message type and content
	 * follow it.
	 */
	public ByteBuffer fillBuffer(ByteBuffer buffer){
		buffer.position(0);
		head.fillBuffer(buffer);
		msg.fillBuffer(head, buffer);
		return buffer;
	}
	
	/**
	 * Fixed 7-byte head: version, frameType, frameCount, frameNum and msgSeq at one byte each,
	 * then a 2-byte deviceType.
	 */
	public static class PacketHead extends BasePacketHead{
		
		
		public PacketHead(byte frameType, byte frameCount, byte frameNum, byte msgSeq,short deviceType){
			init(frameType,frameCount,frameNum,msgSeq,deviceType);
		}
		
		public PacketHead(){
		}

		public void init(byte frameType, byte frameCount, byte frameNum, byte msgSeq, short deviceType){
			// Outgoing heads always carry version 0.
			version=0;
			this.frameType=frameType;
			this.frameCount=frameCount;
			this.frameNum=frameNum;
			this.msgSeq=msgSeq;
			this.deviceType=deviceType;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer){
			buffer.position(0);
			version = buffer.get();
			frameType = buffer.get();
			frameCount = buffer.get();
			frameNum = buffer.get();
			msgSeq = buffer.get();
			deviceType = buffer.getShort();
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer){
			buffer.position(0);
			// Writes 0 as the version byte, whatever the version field holds.
			buffer.put((byte) 0);
			buffer.put(frameType);
			buffer.put((byte) frameCount);
			buffer.put((byte) frameNum);
			buffer.put(msgSeq);
			buffer.putShort(deviceType);
			return buffer;
		}

	}
	/**
	 * Response codes compared with rspCode; most response classes below read their data fields
	 * only when rspCode equals ERR_CODE_OK.
	 */
	public static class ErrType{
		public final static byte ERR_CODE_OK = (byte)0x00; 
		public final static byte ERR_TYPE = (byte)0x01;
		public final static byte ERR_PARAM = (byte)0x02;
		public final static byte ERR_NOTLOGIN = (byte)0x03;
		public final static byte ERR_NODATA = (byte)0x04;
		public final static byte ERR_MODEL = (byte)0x05;
		public final static byte ERR_UPDATE_CHECK = (byte)0x06;
		public final static byte ERR_DEV_INFO = (byte)0x07;
		public final static byte ERR_UNKNOWN = (byte)0xFF;

	}

	public static class ParamType{
		public final static byte PARAM_COLLECT_STOP = 0;
		public final static byte PARAM_COLLECT_START = 1;
	}
	public static class ModelType{
		public final static short MODEL_BLE_RESTON = 1;
		public final static short MODEL_NOX = 2;
		public final static short MODEL_BLE_SP = 3;
		public final static short MODEL_BLE_MAT_ONE = 5; 
		public final static short MODEL_WIFI_MAT_ONE = 6;
		public final static short MODEL_BLE_MAT_TWO = 7;
		public final static short MODEL_WIFI_MAT_TWO = 8;
		public final static short MODEL_BLE_RESTON2 = 9;
		public final static short MODEL_BLE_B100 = 10;
	}
	
	/**
	 * Message-type byte that follows the head in frames of type 1 and 3; PacketBody.parseBuffer
	 * uses it to choose the response class, and types without a case there are parsed as a plain
	 * BaseRspPacket.
	 */
	public static class PacketMsgType{
		public final static byte MSG_TYPE_HEARTBEAT = 0x00;//蓝牙心跳
		public final static byte MSG_TYPE_TIME_SYNC 			= 0x10;//时间同步
		public final static byte MSG_TYPE_DEVICE_INFO 			= 0x11;//设备信息
		public final static byte MSG_TYPE_DEVICE_VER 			= 0x12;//获取版本
		public final static byte MSG_TYPE_LOGIN 			= 0x20;//用户配置
		public final static byte MSG_TYPE_SLEEP_CFG 			= 0x21;//休眠时间配置 
		public final static byte MSG_TYPE_SET_ALARM_CFG	    = 0x23;//闹钟配置
		public final static byte MSG_TYPE_COLLECT_STATUS_CHANGE = 0x30;//数据采集状态改变
		public final static byte MSG_TYPE_BATTARY_QUERY 	    = 0x40;//电池电量查询
		public final static byte MSG_TYPE_SLEEPSTATE_QUERY	    = 0x41;//睡眠状态查询
		public final static byte MSG_TYPE_COLLECTSTATE_QUERY    = 0x42;//采集状态查询
		public final static byte MSG_TYPE_ENVIRONMENT_QUERY     = 0x43;//环境数据查询
		public final static byte MSG_TYPE_HISTORY_SUMM_DATA     = 0x50;//历史总况查询
		public final static byte MSG_TYPE_HISTORY_DETAIL_DATA   = 0x51;//历史详情查询
		public final static byte MSG_TYPE_UPDATE_SUMM_DATA      = 0x52;//在线更新发送升级总况
		public final static byte MSG_TYPE_UPDATE_DETAIL_DATA    = 0x53;//在线更新发送升级详情
	}
	public static class OperateType{
		public final static byte GET = 0;
		public final static byte SET = 1;
	}
	
	/**
	 * 通用包体
	 * 
	 *
	 */
	public static class PacketBody extends BasePacketBody{
		

		public PacketBody(){
		}

		public PacketBody(byte type, BasePacket content){
			super(type,content);
		}

		@Override
		public ByteBuffer parseBuffer(BasePacketHead head, ByteBuffer buffer){
			// Frame type 0 has no message-type byte and gets a generic response. Types 1 and 3
			// carry a message-type byte. Any other frame type returns null without reading
			// further.
			if(head.frameType==0){//心跳应答帧
				content=new BaseRspPacket();
			}else if(head.frameType==1||head.frameType==3){//带消息类型的帧
				type = buffer.get();
				switch(type){
				case SleepDotPacket.PacketMsgType.MSG_TYPE_DEVICE_INFO:
					content = new DeviceInfoRsp();//设备信息
					break;
				case SleepDotPacket.PacketMsgType.MSG_TYPE_DEVICE_VER:
					content = new DevVerInfoRsp();//设备版本
					break;
				case SleepDotPacket.PacketMsgType.MSG_TYPE_LOGIN:
					content = new UserCfgRsp();//配置用户id
					break;
				case SleepDotPacket.PacketMsgType.MSG_TYPE_SLEEP_CFG:
					content = new SleepCfgRsp();//配置睡眠时间
					break;
				case SleepDotPacket.PacketMsgType.MSG_TYPE_BATTARY_QUERY:
					content = new DevicePowerRsp();//查询设备电量
					break;
				case SleepDotPacket.PacketMsgType.MSG_TYPE_SLEEPSTATE_QUERY:
					// The frame type is passed on because SleepStatusRsp reads a response code for
					// every frame type except 1.
					content = new SleepStatusRsp(head.frameType);//实时睡眠状态
					break;
				case SleepDotPacket.PacketMsgType.MSG_TYPE_COLLECTSTATE_QUERY:
					content = new CollectStatusRsp();//数据采集状态查询
					break;
				case SleepDotPacket.PacketMsgType.MSG_TYPE_ENVIRONMENT_QUERY:
					content = new EnvironmentDataRsp();//环境数据查询
					break;
				case SleepDotPacket.PacketMsgType.MSG_TYPE_HISTORY_SUMM_DATA:
					content = new HistoryQueryRsp();//历史总况查询
					break;
				case SleepDotPacket.PacketMsgType.MSG_TYPE_HISTORY_DETAIL_DATA:
					// The device type from the head decides which record class, and so how many
					// bytes per record, is used.
					content = new HistoryDetailQueryRsp(head.deviceType);//历史详情查询
					break;
				default:
					content = new BaseRspPacket();
					break;
				}
			}else{
					return null;
			}
			// Copies every byte from the body start up to the last four bytes of the frame into
			// the packet body as values 0..255, then restores position so content parses the same
			// bytes. Example: limit 20 and position 8 after the head and type byte give len 8.
			int p=buffer.position();
			int len=buffer.limit()-4-p;
			SdkLog.log("PacketBody parseBuffer pos:"+p+",limit:" + buffer.limit()+",len:"+len);
			if(len>0){
				short[]data=new short[len];
				for(int i=0;i<len;i++){
					data[i]=(short)(buffer.get()&0xFF);
				}
				setPacketBody(data);//设置PacketBody
				buffer.position(p);
			}
			try{
				content.parseBuffer(buffer);//BasePacket里的方法，循环调用，每个类里子类的parseBuffer实现解析数据
			}catch(Exception e){
				return null;
			}
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(BasePacketHead head, ByteBuffer buffer){
			buffer.put(type);
			content.fillBuffer(buffer);
			return buffer;
		}
	}
	
	/**
	 * 更新设置发送包体
	 * 
	 *
	 */	
	public static class UpdateSummary extends BaseUpdateSummary{
		public short usVerCode;	
		
		public UpdateSummary(){
		}
		
		public UpdateSummary(short usVerCode, int length, int desCrc32, int binCrc32){
			super(length,desCrc32,binCrc32);
			this.usVerCode = usVerCode;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer){
			usVerCode = buffer.getShort();
			length = buffer.getInt();
			desCrc32 = buffer.getInt();
			binCrc32 = buffer.getInt();
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer){
			buffer.putShort(usVerCode);
			buffer.putInt(length);
			buffer.putInt(desCrc32);
			buffer.putInt(binCrc32);
			return buffer;
		}
		
	}
	
	/**
	 * 历史总况数据
	 * 
	 *
	 */	
	public static class HistorySummary extends BasePacket{
		public int startTime;
		public byte timeStep;
		public short recordCount;
		public byte stopMode;
		
		@Override
		public String toString(){
			return "SleepDotHistorySummary [startTime=" + startTime + ", timeStep=" + timeStep + ", recordCount=" + recordCount + ", stopMode=" + stopMode + "]";
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer){
			startTime = buffer.getInt();
			timeStep = buffer.get();
			recordCount = buffer.getShort();
			stopMode = buffer.get();
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer){
			buffer.putInt(startTime);
			buffer.put(timeStep);
			buffer.putShort(recordCount);
			buffer.put(stopMode);
			return buffer;
		}
	}
	
	/**
	 * 历史详情查询应答包体
	 * 
	 *
	 */
	public static class HistoryDetailQueryRsp extends BaseRspPacket{
		public int count;
		private DeviceType deviceType;
		public BasePacket[] responseMsg;

		public HistoryDetailQueryRsp(short deviceType){
			this.deviceType=DeviceType.getDeviceType(deviceType);
		}

		/**
		 * Holds the buffer most recently passed to parseBuffer.
		 */
		public ByteBuffer buffer;
		@Override
		public String toString(){
			return "SleepDotHistoryDetailQueryRsp{" + "count=" + count +", deviceType=" + deviceType + '}';
		}
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer){
			this.buffer=buffer;
			rspCode = buffer.get();
			if(rspCode==ErrType.ERR_CODE_OK){
					// The mask reads the byte as unsigned, so 0xC8 gives 200 rather than -56, and
					// count ranges over 0..255.
					count = buffer.get()&0xff;//获取数据点个数
					if(count > 0) {
						if(responseMsg == null) {
							if(deviceType==DeviceType.DEVICE_TYPE_SLEEPDOT_502T){
								responseMsg = new Dot502THistoryDetail[count & 0xFFFF];
							}else {
								responseMsg = new SleepDotPacket.HistoryDetail[count & 0xFFFF];
							}
							for(int i = 0; i < responseMsg.length; i++) {
								if(deviceType==DeviceType.DEVICE_TYPE_SLEEPDOT_502T){
									responseMsg[i] = new Dot502THistoryDetail();
								}else {
									responseMsg[i] = new SleepDotPacket.HistoryDetail();
								}
								responseMsg[i].parseBuffer(buffer);//解析数据点们
							}
							return buffer;
						}else {
							for(int i = 0; i < responseMsg.length; i++) {
								if(responseMsg[i] != null) {
									responseMsg[i].parseBuffer(buffer);
								}
							}
							return buffer;
						}
					}else {
						responseMsg = null;
					}					
			}
			return buffer;
		}
	}
	
	/**
	 * 历史详情数据点
	 * 
	 *
	 */
	public static class HistoryDetail extends BasePacket{
		public char feature1;
		public char feature2;
		public byte statusFlag;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer){
			feature1 = buffer.getChar();
			feature2 = buffer.getChar();
			statusFlag = buffer.get();
			return buffer;
		}
		
	}
	/**
	 * 温湿度属性
	 * 
	 *
	 */
	public static class Dot502THistoryDetail extends HistoryDetail{
		/**
		 * These two single bytes follow the base 5 bytes, making 7 bytes per record for this
		 * device.
		 */
		public byte eTem;
		public byte eHumidity;
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer){
			super.parseBuffer(buffer);
			eTem = buffer.get();
			eHumidity = buffer.get();
			return buffer;
		}
		
	}
	/**
	 * 历史总况查询应答包体
	 * 
	 *
	 */	
	public static class HistoryQueryRsp extends BaseRspPacket{
		/**
		 * On success, count is read as an unsigned byte and that many 8-byte HistorySummary
		 * records follow. A count of 0 sets responseMsg to null, and a failing rspCode leaves
		 * earlier values in place.
		 */
		public short count;
		public BasePacket[] responseMsg;//SleepDotHistorySummary

		@Override
		public String toString(){
			return "SleepDotHistoryQueryRsp [rspCode=" + rspCode + ", count=" + count + ", responseMsg=" + Arrays.toString(responseMsg) + "]";
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer){
			rspCode = buffer.get();
			if(rspCode==ErrType.ERR_CODE_OK){
				count = (short)(buffer.get()&0xff);//获取数据点个数
				if(count > 0) {
					responseMsg = new SleepDotPacket.HistorySummary[count & 0xFFFF];
					for(int i = 0; i < responseMsg.length; i++) {
						responseMsg[i] = new SleepDotPacket.HistorySummary();
						responseMsg[i].parseBuffer(buffer);//解析数据点们
					}
				}else {
					responseMsg = null;
				}
			}
			return buffer;

		}		
	}
	
	/**
	 * 历史详情查询请求包体
	 * 
	 *
	 */
	public static class HistoryDetailQueryReq extends BasePacket{
		/**
		 * Matches the 7 bytes written by fillBuffer: a 4-byte start time, a 2-byte offset and a
		 * 1-byte count.
		 */
		public static final int SIZE = 7;
		public int startTime;
		public short offset;
		public byte count;

		public HistoryDetailQueryReq(int startTime, short offset, byte count){
			this.startTime = startTime;
			this.offset = offset;
			this.count = count;
		}
		
		public HistoryDetailQueryReq(){
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer){
			startTime = buffer.getInt();
			offset = buffer.getShort();
			count = buffer.get();
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer){
			buffer.putInt(startTime);
			buffer.putShort(offset);
			buffer.put(count);
			return buffer;
		}
	}
	
	/**
	 * 历史总况查询请求包体
	 * 
	 *
	 */	
	public static class HistoryQueryReq extends BasePacket{
		/**
		 * Matches the 8 bytes of the two 4-byte times written by fillBuffer.
		 */
		public static final int SIZE = 8;
		public int startTime;
		public int endTime;

		public HistoryQueryReq(int startTime, int endTime){
			this.startTime = startTime;
			this.endTime = endTime;
		}
		
		public HistoryQueryReq(){

		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer){
			startTime = buffer.getInt();
			endTime = buffer.getInt();
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer){
			buffer.putInt(startTime);
			buffer.putInt(endTime);
			return buffer;
		}
	}
	
	
	/**
	 * 设置时间同步请求包体
	 * 
	 *
	 */
	public static class SetTimeSyncReq extends BasePacket {
		public int ulTimestamp;
		public int nTimezone;	// 当前时区位置，单位分钟
		public byte btSpecial;	// 当前时间是否夏令时  1 + 夏令时， 0 + 无时令时
		public int nSpecialOfs; // 夏令时偏移

		public SetTimeSyncReq(int ulTimestamp, int nTimezone,byte btSpecial, int nSpecialOfs) {
			this.ulTimestamp = ulTimestamp;
			this.nTimezone = nTimezone;
			this.btSpecial = btSpecial;
			this.nSpecialOfs = nSpecialOfs;
		}
		
		public SetTimeSyncReq(){
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer){
			buffer.putInt(ulTimestamp);
			buffer.putInt(nTimezone);
			buffer.put(btSpecial);
			buffer.putInt(nSpecialOfs);
			return buffer;
		}

	}
	
	/**
	 * 星期重复设置
	 * 
	 *
	 */
	public static class WeekBase{
		public boolean bMON;
		public boolean bTUE;
		public boolean bWED;
		public boolean bTHU;
		public boolean bFRI;
		public boolean bSTA;
		public boolean bSUN;
		public WeekBase(){
			
		}
		
		
		public WeekBase(byte btWeek){
			parse(btWeek);
		}
		
		public WeekBase parse(byte btWeek){
			bMON = (btWeek&0x01)!=0;
			bTUE = (btWeek&0x02)!=0;
			bWED = (btWeek&0x04)!=0;
			bTHU = (btWeek&0x08)!=0;
			bFRI = (btWeek&0x10)!=0;
			bSTA = (btWeek&0x20)!=0;
			bSUN = (btWeek&0x40)!=0;
			SdkLog.log("WeekBase parse week:"+toString());
			return this;
		}

		/**
		 * Inverse of parse: with only Monday and Friday set, the result is 0x01|0x10 = 17.
		 */
		public byte getByte(){
			byte btVal = 0;
			btVal |= bMON?0x01:0;
			btVal |= bTUE?0x02:0;
			btVal |= bWED?0x04:0;
			btVal |= bTHU?0x08:0;
			btVal |= bFRI?0x10:0;
			btVal |= bSTA?0x20:0;
			btVal |= bSUN?0x40:0;
			SdkLog.log("WeekBase getByte val:"+btVal +",week:"+toString());
			return btVal;
		}

		@Override
		public String toString(){
			return (bMON?"1":"0")+","+(bTUE?"1":"0")+","+(bWED?"1":"0")+","+(bTHU?"1":"0")+","+(bFRI?"1":"0")+","+(bSTA?"1":"0")+","+(bSUN?"1":"0");
		}
		
	}
	
	/**
	 * On write the action byte comes first, and the five schedule bytes follow only when action is
	 * 1, so a no-arg instance writes a single 0 byte. On read there is no action byte: hour,
	 * minute, the 2-byte count and the week byte are read directly, as SleepCfgRsp supplies them
	 * after its mode byte.
	 */
	public static class SleepCfg extends BasePacket{
		public byte action;// 0: 关闭; 1: 打开 
		public byte btHour;
		public byte btMin;
		public short usCount;
		public WeekBase xWeek;

		public SleepCfg(byte btHour, byte btMin, short usCount, WeekBase xWeek){
			action = 1;
			this.btHour = btHour;
			this.btMin = btMin;
			this.usCount = usCount;
			this.xWeek = xWeek;
		}
		
		public SleepCfg(){
			action = 0;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer){
			btHour = buffer.get();
			btMin = buffer.get();
			usCount = buffer.getShort();
			byte week = buffer.get();
			xWeek = new WeekBase(week);
			SdkLog.log("SleepCfg get hour:"+btHour+",min:"+btMin+",duration:"+usCount+",week:"+week);
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer){
			buffer.put(action);
			if(action==1){
				buffer.put(btHour);
				buffer.put(btMin);
				buffer.putShort(usCount);
				// xWeek must be non-null whenever action is 1.
				buffer.put(xWeek.getByte());
			}
			return buffer;
		}
		
		public String toString(){
			return "SleepCfg hour:"+btHour+",min:"+btMin+",duration:"+usCount+",week:"+xWeek.getByte();
		}
		
		
	}
	
	/**
	 * 用户配置应答包体
	 * 
	 *
	 */
	public static class UserCfgRsp extends BaseRspPacket{
		/**
		 * On success the mode byte is read, and the 4-byte user id follows only when the mode is
		 * 0.
		 */
		public byte btCfgMode;
		public int ulUserId;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer){
			rspCode = buffer.get();
			if(rspCode==ErrType.ERR_CODE_OK){
				btCfgMode = buffer.get();
				if(btCfgMode == 0)
				{
					ulUserId = buffer.getInt();
				}
			}
			return buffer;
		}
	}
	
	/**
	 * 睡眠状态采集包体属性
	 * 
	 *
	 */
	public static class SleepStatusRsp extends BaseRspPacket{
		/**
		 * For frame type 1 no response code is read from the buffer, so the two status bytes are
		 * read only if rspCode already equals 0. Every other frame type starts with a
		 * response-code byte.
		 */
		private byte frameType;
		public byte sleepStatus;
		public byte wakeupStatus;

		public SleepStatusRsp(byte frameType){
			this.frameType=frameType;
		}
		@Override
		public String toString(){
			return "SleepStatusRsp{"+"sleepStatus=" + sleepStatus + ", wakeupStatus=" + wakeupStatus + '}';
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer){
			if(frameType!=1){//其他都多个rspCode
				rspCode = buffer.get();
			}
			if(rspCode==0) {
				sleepStatus = buffer.get();
				wakeupStatus = buffer.get();
			}
			return buffer;
		}	
	}
	
	/**
	 * 睡眠时间配置应答包体
	 * 
	 *
	 */
	public static class SleepCfgRsp extends BaseRspPacket{
		/**
		 * A schedule is read only for mode 0; for any other mode xCfg stays null.
		 */
		public byte btCfgMode;//0查询 1配置
		public SleepCfg xCfg;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer){
			rspCode = buffer.get();
			if(rspCode == ErrType.ERR_CODE_OK) {
				btCfgMode = buffer.get();
				if(btCfgMode == 0) {
					xCfg = new SleepCfg();
					xCfg.parseBuffer(buffer);
				}
			}
			return buffer;
		}
		@Override
		public String toString(){
			return "rspCode:"+rspCode+",mode:"+btCfgMode+",xCfg:"+xCfg;
		}	
	}
	
	/**
	 * 数据采集状态广播应答包体
	 * 
	 *
	 */
	public static class CollectStatusRsp extends BaseRspPacket{
		public byte status;
		public int startTime;
		/**
		 * Holds the 2-byte field read as unsigned, giving a range of 0..65535.
		 */
		public int countTime;

		@Override		
		public ByteBuffer parseBuffer(ByteBuffer buffer){
			rspCode = buffer.get();
			if(rspCode==ErrType.ERR_CODE_OK){
				status = buffer.get();
				startTime = buffer.getInt();
				countTime = buffer.getShort() & 0xFFFF;
			}
			return buffer;
		}
	}
	
	/**
	 * 设备电池状态应答包体
	 * 
	 *
	 */
	public static class DevicePowerRsp extends BaseRspPacket{
		/**
		 * Read only on success; otherwise it keeps its earlier value, which the log line then
		 * prints.
		 */
		public byte batteryPer;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer){
			rspCode = buffer.get();
			if(rspCode==ErrType.ERR_CODE_OK){
				batteryPer = buffer.get();
			}
			SdkLog.log("DevicePowerRsp rspCode:"+rspCode+",batteryPer:"+batteryPer);
			return buffer;
		}
	}
	
	/**
	 * 设备信息查询应答包体
	 * 
	 *
	 */
	public static class DeviceInfo extends BasePacket{
		/**
		 * 38-byte layout: a 14-byte name, a 14-byte id, three 2-byte codes, a 4-byte time and two
		 * 2-byte ids. fillBuffer writes the two arrays at whatever length they have, so they must
		 * be 14 bytes each to keep the layout.
		 */
		private byte[] xDeviceName = new byte[14];
		private byte[] xDeviceId = new byte[14];
		public String deviceName;
		public String deviceId;
		public short usModel;
		public short usVerCode;
		public short usFactoryVerCode;
		public int ulFactoryTime;
		public short usFactoryID;
		public short usCoopId;
		public DeviceInfo(){}
		
		public DeviceInfo(byte[] xDeviceName, byte[] xDeviceId, short usModel, short usVerCode, short usFactoryVerCode, int ulFactoryTime, short usFactoryID, short usCoopId){
			this.xDeviceName = xDeviceName;
			this.xDeviceId = xDeviceId;
			this.usModel = usModel;
			this.usVerCode = usVerCode;
			this.usFactoryVerCode = usFactoryVerCode;
			this.ulFactoryTime = ulFactoryTime;
			this.usFactoryID = usFactoryID;
			this.usCoopId = usCoopId;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer){
			buffer.get(xDeviceName);
			buffer.get(xDeviceId);
			
			// Decodes with the platform default charset; trim drops leading and trailing
			// characters up to 0x20, which includes NUL padding.
			deviceName = new String(xDeviceName).trim();
			deviceId = new String(xDeviceId).trim();
			
			usModel = buffer.getShort();
			usVerCode = buffer.getShort();
			usFactoryVerCode = buffer.getShort();
			ulFactoryTime = buffer.getInt();
			usFactoryID = buffer.getShort();
			usCoopId = buffer.getShort();
			return buffer;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer){
			buffer.put(xDeviceName);
			buffer.put(xDeviceId);
			
			buffer.putShort(usModel);
			buffer.putShort(usVerCode);
			buffer.putShort(usFactoryVerCode);
			buffer.putInt(ulFactoryTime);
			buffer.putShort(usFactoryID);
			buffer.putShort(usCoopId);
			return buffer;
		}

	}

	public static class DeviceInfoRsp extends BaseRspPacket{
		/**
		 * Created only on success; it stays null otherwise.
		 */
		public  DeviceInfo xDeviceInfo;//设备信息
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer){
			rspCode = buffer.get();
			if(rspCode == ErrType.ERR_CODE_OK) {
				xDeviceInfo = new DeviceInfo();
				xDeviceInfo.parseBuffer(buffer);
			}
			return buffer;
		}
	}


	/**
	 * 设备版本信息查询应答包体
	 * 
	 *
	 */
	public static class DevVerInfoRsp extends BaseRspPacket{
		public short usVerCode;
		public String version;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer){
			rspCode = buffer.get();
			if(rspCode == ErrType.ERR_CODE_OK) {
				usVerCode = buffer.getShort();
				// Splits the code into a major part and a two-digit minor part: 123 gives 1.23 and
				// 205 gives 2.05.
				version = String.format("%d.%02d", usVerCode/100, usVerCode%100);
			}
			return buffer;
		}
		@Override
		public String toString(){
			return super.toString() + ",ver:"+version;
		}
	}
	/**
	 * 环境数据查询应答包体 2byte温度，2byte湿度
	 * 
	 *
	 */
	public static class EnvironmentDataRsp extends BaseRspPacket{
		public short eTemperature;
		public short eHumidity;
		
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer){
			// The base class parse runs first; then two signed 2-byte values for temperature and
			// humidity are read.
			super.parseBuffer(buffer);
			eTemperature = buffer.getShort();
			eHumidity = buffer.getShort();
			return buffer;
		}
	}
	
	/**
	 * 用户配置请求包体
	 * 
	 *
	 */
	public static class SetUserCfgReq extends BasePacket{
		/**
		 * The body is 5 bytes: this mode byte, 1 by default, followed by the 4-byte user id.
		 */
		public byte btCfgMode=1;
		public int ulUserId;
		public SetUserCfgReq(){}
		
		public SetUserCfgReq(int ulUserId){
			this.ulUserId = ulUserId;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer){
			buffer.put(btCfgMode);
			buffer.putInt(ulUserId);
			return buffer;
		}
	}
	
	/**
	 * Joins the message type and the sequence number, both in decimal; for example, type 0x41 and
	 * sequence 3 give 65_3. Both msg and head must be set, by parse or fill, before this is
	 * called.
	 */
	public Object buildCallbackKey(){
		return msg.type +"_"+head.msgSeq;
	}
}

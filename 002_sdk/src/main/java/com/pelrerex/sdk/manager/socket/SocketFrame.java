/*
 * Builds and parses the binary frames sent over the socket, and holds the message-type codes they
 * carry. On send, createFrames cuts a payload wherever the end mark appears. It wraps each piece
 * in a frame that shares one serial number with the others and carries its own index and the total
 * count. frame2Byte lays each frame out as header, optional device-type pair, message type,
 * content, CRC-32 and end mark. On receipt, byte2Frame reads the same header offsets back and
 * drops the trailing 8 bytes; the static FromCode and serial counter are shared by every frame, so
 * setFromCode changes the source byte of every frame encoded after it.
 */
package com.pelrerex.sdk.manager.socket;

import android.text.TextUtils;

import com.pelrerex.sdk.manager.Queue;
import com.pelrerex.sdk.util.ByteUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

public class SocketFrame {
	public static int ChannelID;
	public static final short SUCCESS=0x00;
	public static final short FAIL=0x100;
	public static final short HEARTPACKAGE=0x00;//心跳
	/**
	 * Appended after the CRC of every encoded frame; createFrames also splits outgoing payloads
	 * wherever this sequence occurs inside them.
	 */
	public static final String FRAME_END="$_@-";
	
	  /**请求服务器地址*/
	public static final short REQUEST_SOCKET_ADDRESS_GET=0x0404;
	public static final short REQUEST_REALDATA=0x0500;
	public static final short REQUEST_RAWDATA=0x506;//请求/取消实时体动
	public static final short REQUEST_NOTICE=0x100;//推送
	/**获取更新*/
	public static final int REQUEST_GET_UPDATEINFO=0x457897;
	
	//*********************通用
	public static final short REQUEST_SET_CLOCK_SLEEP=0x326;//设置闹钟和睡眠模式
	public static final short REQUEST_SET_DAY_MODEL=0x324;//设置白天还是夜晚
	public static final short REQUEST_LOGIN_BY_USER=0x00000200;//用户登录
	public static final short REQUEST_LOGIN=0x205;//设备登录
	public static final short REQUEST_GET_COLLECT_STATE=0x402;//获取当前是否在采集中
	/**设置闹钟数据，传入的数据包含所有的闹钟**/
	public static final short REQUEST_ADD_ALARM_CONFIG=0x300;
	/**删除***/
	public static final short REQUEST_REMOVE_ALARM_CONFIG=0x320;
	/**修改单个**/
	public static final short REQUEST_SET_ALARM_NEW=0x333;
	/**获取闹钟，*/
	public static final short REQUEST_GET_ALARM_NEW=0x334;
	

	public static final short REQUEST_SET_MUSIC_LIST=0x32f;
	public static final short REQUEST_SET_LIGHT_NIGHT=0x32d;
	
	/**储存助眠模式**/
	public static final short REQUEST_SAVE_HELPER_CONFIG=0x302;
	/**获取工作模式*/
	public static final short REQUEST_GET_WORK_MODEL=0x414;
	/**设置是否自动运行*/
	public static final short REQUEST_SET_AUTOSTART=0x302;
	public static final short REQUEST_SET_AUTOSTART_NEW=0x322;
	public static final short REQUEST_GET_AUTOSTART=0x323;
	/**get Device Onlinestate */
	public static final short REQUEST_GET_ONLINE_STATE=0x401;
	public static final short REQUEST_GET_DEVICE_WIFI_STATE=0x4a0;
	public static final short REQUEST_GET_DEVICE_WIFI_SSID=0x3a1;

	public static final short REQUEST_GET_LIGHT_INFO=0x325;

	/**和REQUEST_GET_ONLINE_STATE一样**/
	public static final short REQUEST_GET_BLE_POWER_NEW=0x401;
	public static final short REQUEST_GET_BLE_POWER=0x403;
	/**设置场景**/
	public static final short REQUEST_SET_SCENE_CONFIG=0x331;
	/**配网***/
	public static final short REQUEST_SET_WIFI_CONFIG=0x3a0;
	public static final short REQUEST_SET_SERVER_ADDRESS=0x3a2;

	//**********************push
	public static final short POST_SET_COLOR=0x3a;
	/**手机上线**/
	public static final short POST_PHONE_ONLINE=0x00;
	/**手机下线*/
	public static final short POST_PHONE_OFFLINE=0x01;
	
	public static final short POST_START_VIEW_REALDATA=0x07;
	public static final short POST_STOP_VIEW_REALDATA=0x08;
	/**开始采集**/
	public static final short POST_START_COLLECT=0x09;
	/**停止采集**/
	public static final short POST_STOP_COLLECT=0x0a;
	public static final short POST_REGULATION=0x30;
	/**音乐调节音量*/
	public static final short POST_MUSIC_VOICE=0x31;
	/**播放音乐*/
	public static final short POST_PLAY_MUSIC=0x32;
	/**停止播放*/
	public static final short POST_STOP_MUSIC=0x33;
	/**开启Nox灯*/
	public static final short POST_OPEN_NOX_LIGHT=0x02;
	/**关闭NOX灯 */
	public static final short POST_CLOSE_NOX_LIGHT=0x03;
	/**调整灯光完毕*/
	public static final short POST_ADJUST_LIGHT_OVER=0x34;
	/**采集上传控制数据*/
	public static final short POST_UPLOAD_ENVIRONMENT_DATA=0x43;
	
	/**场景控制*/
	public static final short POST_SCENE_CONTROL=0x51;
	public static final short POST_LIGHT_CONTROL=0x52;
	public static final short POST_ALARM_CONTROL=0x53;
	public static final short POST_MUSIC_CONTROL=0x54;
	/**控制设备做一些事情*/
	public static final short POST_HELPER_ACTION=0x37;
	
	public static final short POST_VIEW_RAW_DATA=0x0f;//手机请求/停止预览体动
	public static final short POST_STOP_VIEW_RAW_DATA=0x10;//手机请求/停止预览体动
	/**手机推送给设备固件升级的**/
	public static final short POST_DEVICE_UPDATE=0x20;
	/**设备网络状态变化通知**/
	public static final short POST_DEVICE_NETWORK=0x42;
	/**开始预览**/
	public static final short POST_PREVIEW_START=0x38;
	/**停止预览**/
	public static final short POST_PREVIEW_STOP=0x39;
	/**下载音乐 */
	public static final short POST_DOWNLOAD_MUSIC=0x44;
	/**停止采集****/
	public static final short POST_STOP_COLLECT_NEW=0x03;
	/**低电量推送***/
	public static final short POST_LOW_POWER_NEW=0x04;
	/**stopcollection for some cause ,if have data saved on server ,it will be true**/
	public static final short POST_SERVER_HAD_SLEEPDATA=0x22;
	public static final short POST_MUSIC_DOWNLOAD_STATE=0x45;
	/**历史数据上传状态*/
	public static final short POST_HISTORY_UPLOAD_STATE=0x50;
	public static final short POST_DEVICE_UPDATE_NOTICE=0x21;
	
	/**
	 * Z4MsgType and Z3MsgType give the same name GET_DEVICE_INFO two different codes, 0x206 and
	 * 0x202, so a use must name the holder class.
	 */
	public static final class Z4MsgType{
		public static final short GET_DEVICE_INFO=0x206;
	}
	public static final class Z3MsgType{
		public static final short GET_DEVICE_INFO=0x202;
	}
	
	/**
	 * Last value handed out by createNewSerialCode, shared by every frame built in the process.
	 */
	private static short serialCode=0;
	/**
	 * Value written at offset 13 when a frame carries a device type; byte2Frame compares that
	 * offset with this exact value to choose the 19-byte header over the 15-byte one.
	 */
	public static final short SPECIAL_INDENTIFY=-15536;
	
	/**
	 * createFrame always sets this to 0; byte2Frame copies byte 0 of the received frame.
	 */
	private byte versonCode;
	public final static byte CONN_NET_CODE_NOX=0x00;//0000.0000
	public final static byte CONN_NET_CODE_WIFI_RESTON=0x01;//0000.0001
	public final static byte CONN_NET_CODE_M500=0x02;//0000.0010
	public final static byte CONN_NET_CODE_M600=0x03;//0000.0011 
	/**
	 * Written into byte 1 of every encoded frame; frame2Byte uses this static value, not the
	 * frame's own from field, which byte2Frame fills from received data.
	 */
	public static byte FromCode=0x01 ;
	private byte from;//000 0 0000
	/**
	 * In built frames this is the hash code of the device id, or 0 when the id is empty; in
	 * decoded frames it is bytes 2 to 5.
	 */
	public int gallery;
	private byte type;//0x01推送 0x00请求  0x02 响应
	private short frameCount;//帧数量
	private short frameNum;//该帧在消息中的位置
	private short serailNo;//消息流水號
	private short  msgType;//功能编码
	private byte[] msgContent;
	/**
	 * Filled only by byte2Frame, from the first two content bytes; frame2Byte never writes it on
	 * its own.
	 */
	private short msgStatus;
	/**
	 * Zero means absent: frame2Byte writes each of these two shorts only when it is nonzero.
	 */
	private short specialIndentify;
	private short deviceType;
	/** The reply body a family parsed from its own packet. */
	private Object resObj;
	
	
	public static void setFromCode(byte conn_net_code){
		// Keeps bit 0 set and shifts the connection code up by 3, e.g. CONN_NET_CODE_M500 (0x02)
		// gives 0x10 | 0x01 = 0x11, and CONN_NET_CODE_NOX gives 0x01.
		FromCode=(byte) (0x01 | conn_net_code<<3);
	}
	public static short createNewSerialCode(){
		// The first call returns 1; after 32767 the short wraps to -32768, which the check turns
		// back into 1, so results stay in 1..32767 and 0 is never returned.
		serialCode++;
		if(serialCode<0){
			serialCode=1;
		}

		return serialCode;
	} 
	
	/**
	 * Totals 23 fixed bytes plus the content, e.g. 33 for 10 content bytes; it leaves out the 4
	 * bytes of the marker and device type that frame2Byte adds when those fields are nonzero.
	 */
	public int getPakcageSize() {
		return 1+1//verson from
				+4//gallery 
				+1//type
				+2*3///frameCount frmeNum serailNo
				+2//msgType
				+msgContent.length 
				+4//crc32 
				+4;//end
	}
	
	/**
	 * Needs a non-null msgContent, which createFrame and byte2Frame always set; the byte order
	 * written here is the one byte2Frame reads back by offset.
	 */
	public static byte[] frame2Byte(SocketFrame bean){
		List<Byte> bbList=new ArrayList<Byte>();
		bbList.add(bean.versonCode);
		bbList.add(FromCode);
		addInt2List(bean.gallery, bbList);
		bbList.add(bean.type);
		addShort2List(bean.frameCount,bbList);
		addShort2List(bean.frameNum,bbList);
		addShort2List(bean.getSerailNo(),bbList);
		// The marker and device type belong together: byte2Frame only sees a device type when the
		// marker comes first, so a device type written alone would be read back as msgType.
		if(bean.getSpecialIndentify()!=0){
			addShort2List(bean.getSpecialIndentify(),bbList);
		}
		if(bean.getDeviceType()!=0){
			addShort2List(bean.getDeviceType(),bbList);
		}
		addShort2List(bean.msgType,bbList);
		for (int i = 0; i < bean.msgContent.length; i++) {
			byte b=bean.msgContent[i];
			bbList.add(b);
		}
//		添加crc32校验码
		CRC32 crc=new CRC32();
		byte[] bb=new byte[bbList.size()];
		for (int i = 0; i < bb.length; i++) {
			bb[i]=bbList.get(i);
		}
		crc.update(bb);
		// Keeps the low 32 bits of the CRC value as an int, which then follows the content.
		int c=(int) (crc.getValue()&0x00000000ffffffff);
		addInt2List(c,bbList);
		//添加包末尾标识
		byte[] ends=FRAME_END.getBytes();
		for (int i = 0; i < ends.length; i++) {
			bbList.add(ends[i]);
		}
	
		byte[] pacg=new byte[bbList.size()];
		for (int i = 0; i < pacg.length; i++) {
			pacg[i]=bbList.get(i);
		}
		return pacg;
	}
	public static List<SocketFrame> createFrames(byte[] msg,byte type, short msgType,short deviceType,String deviceId){
		// Draws a fresh serial number, so every frame from one call shares a new message id.
		return createFrames(msg, type, msgType, deviceType, createNewSerialCode(),deviceId);
	}
	
	/**
	 * Splits msg around each match of the end mark so no piece holds the whole mark, then builds
	 * one frame per piece; msg must not be null.
	 */
	public static List<SocketFrame> createFrames(byte[] msg,byte type, short msgType,short deviceType,short serialCode,String deviceId){
		List<ByteBuffer> pags=new ArrayList<ByteBuffer>();
		// A Queue keeps one slot free, so 5 slots hold the 4 bytes of the end mark.
		Queue queue=new Queue(5);
		List<Integer> lit=new ArrayList<Integer>();
		
		for (int i = 0; i < msg.length; i++) {
		
			queue.write(msg[i]) ;
			// The queue holds the last 4 bytes, indices i-3..i. On a match the cut goes at i-2 and
			// the window restarts empty. Otherwise tryMatchEnd drops the oldest byte so the window
			// slides by one.
			if(queue.full()){
			if(queue.tryMatchEnd()){
				// E.g. for msg "ab$_@-cd" the match ends at i=5, so the cut is 3 and the pieces
				// become "ab$" and "_@-cd".
				lit.add(i-2);
				queue.clear();
			}
			
			}			
		}
		
		// p marks the start of the next piece; each cut index closes the piece [p, index).
		int p=0;
		for (int i = 0; i < lit.size(); i++) {
			int index=lit.get(i);
		
			ByteBuffer bBuffer=ByteBuffer.allocate(index-p);
			bBuffer.position(0);
			bBuffer.put(msg,p, index-p);
			pags.add(bBuffer);
			p=index;
		}
		
		// A cut index is at most msg.length-3, so any non-empty msg leaves a final piece here; it
		// uses a direct buffer and the earlier pieces heap buffers, and createFrame reads both the
		// same way.
		if(p<msg.length){
			ByteBuffer bBuffer=ByteBuffer.allocateDirect(msg.length-p);
			bBuffer.position(0);
		
			bBuffer.put(msg,p, msg.length-p);
			pags.add(bBuffer);
		}
		
		
		List<SocketFrame> results=new ArrayList<SocketFrame>();
		int pagCount=pags.size();
		// frameNum runs from 0 to pagCount-1 and frameCount is pagCount, both as shorts.
		if(pagCount>0){
			for (short i = 0; i < pagCount; i++) {
				SocketFrame bean=createFrame(deviceType,deviceId,type, msgType, serialCode, pags.get(i),(short)pagCount, i);
				results.add(bean);
			}
		}else{//空消息
			SocketFrame bean=createFrame(deviceType, deviceId,type, msgType, serialCode, null, (short)1, (short)0);
			results.add(bean);
		}
		return results;
	}
	
	/**
	 * Leaves msgStatus and resObj unset.
	 */
	private static  SocketFrame createFrame(short deviceType,String deviceId,byte type, short msgType,short serialCode,ByteBuffer pag,short count,short num){
		SocketFrame bean=new SocketFrame();
		// A nonzero deviceType also sets the marker, so frame2Byte writes both shorts and
		// byte2Frame can find them.
		if(deviceType!=0){
			bean.setDeviceType(deviceType);
			bean.setSpecialIndentify(SocketFrame.SPECIAL_INDENTIFY);
		}
		bean.setSerailNo(serialCode);
		bean.setFrameCount(count);
		bean.setFrameNum(num);
		 bean.setFrom(FromCode);
		 
		 // TextUtils.isEmpty treats null and "" alike, and both give gallery 0.
		 if(!TextUtils.isEmpty(deviceId)){
			 bean.setGallery(deviceId.hashCode());
		 }else{
			 bean.setGallery(0);
		 }
		 byte[] bb=null;
		if(pag!=null){
			 // The piece was filled to capacity, so its limit equals its size; flip moves the
			 // limit to the position, the same value, and rewinds to 0 so the loop reads every
			 // byte.
			 bb=new byte[pag.limit()];
			pag.flip();
			for (int j = 0; j < bb.length; j++) {
			bb[j]=pag.get();
			}
		}else{
			bb=new byte[0];
		}

		bean.setMsgContent(bb);
		bean.setMsgType(msgType);
		bean.setType(type);
		bean.setVersonCode((byte) 0);
		return bean;
	}
	/**
	 * Appends bytes in the order ByteUtil.int2byte returns them; byte2Frame's offsets expect 4
	 * bytes per int here and 2 per short in addShort2List.
	 */
	public static void addInt2List(int source,List<Byte> to){
		byte[] bb=ByteUtil.int2byte(source);
		for (int i = 0; i < bb.length; i++) {
			to.add(bb[i]);
		}
	}
	
	public static void addShort2List(short souce,List<Byte> to){
		byte[] bb=ByteUtil.short2byte(souce);
		for (int i = 0; i < bb.length; i++) {
			to.add(bb[i]);
		}
	}
	
	public static SocketFrame byte2Frame(byte[] pcg){
		// 23 is the 15-byte header plus the 8 trailing bytes; shorter input and null give null,
		// and the trailing CRC and end mark are dropped without being read.
		if(pcg==null || pcg.length<15+8){
			return null;
		}
		SocketFrame bean= new SocketFrame();
		bean.setVersonCode(pcg[0]);
		// from keeps the sender's byte; the static FromCode is not changed.
		bean.setFrom(pcg[1]);
		bean.setGallery(ByteUtil.byte2Int(pcg, 2));
		bean.setType(pcg[6]);	
		bean.setFrameCount(ByteUtil.byte2short(pcg, 7));
		bean.setFrameNum(ByteUtil.byte2short(pcg, 9));
		bean.setSerailNo(ByteUtil.byte2short(pcg, 11));
		short sepecailIndentify=ByteUtil.byte2short(pcg, 13);
		// With the marker, deviceType sits at 15, msgType at 17 and content starts at 19, so 27
		// bytes are needed; without it, offset 13 is msgType and content starts at 15, and a
		// 23-byte frame decodes with empty content.
		if(sepecailIndentify==SocketFrame.SPECIAL_INDENTIFY){
			if(pcg.length<19+8){
				return null;
			}
			bean.setDeviceType(ByteUtil.byte2short(pcg, 15));
			bean.setSpecialIndentify(SocketFrame.SPECIAL_INDENTIFY);
			bean.setMsgType(ByteUtil.byte2short(pcg, 17));
			byte[] content=new byte[pcg.length-19-8];
			for (int i = 0; i < content.length; i++) {
				content[i]=pcg[19+i];
			}
			// msgStatus only copies the first two content bytes; the content array still includes
			// them.
			if(content.length>=2){
				bean.msgStatus=ByteUtil.byte2short(content, 0);
			}
			bean.setMsgContent(content);
		}else{
			bean.setMsgType(ByteUtil.byte2short(pcg, 13));
			byte[] content=new byte[pcg.length-15-8];
			for (int i = 0; i < content.length; i++) {
				content[i]=pcg[15+i];
			}
			if(content.length>=2){
				bean.msgStatus=ByteUtil.byte2short(content, 0);
			}
			bean.setMsgContent(content);
		}

		return bean;
		
	}
	public static void sendHeartFrames(SocketHelper helper) throws IOException{
		// Sends one frame with empty content, type 0x01, msgType HEARTPACKAGE, no device type and
		// gallery 0, under a new serial number; an IOException from writeBytes goes to the caller.
		List<SocketFrame> frames=SocketFrame.createFrames(new byte[0], (byte)0x01, HEARTPACKAGE, (short)0,createNewSerialCode(),"");
		for (int i = 0; i < frames.size(); i++) {
			helper.writeBytes(SocketFrame.frame2Byte(frames.get(i)));
		}

	}
	
	public static List<SocketFrame> getResponeHeartFrames(short seralNo){
		// Builds, without sending, one reply frame of type 0x00 whose content is the HEARTPACKAGE
		// short, reusing seralNo rather than drawing a new serial number.
		return SocketFrame.createFrames(ByteUtil.short2byte(HEARTPACKAGE), (byte)0x00, HEARTPACKAGE, (short)0,seralNo,"");
	}
	
	public byte getVersonCode() {
		return versonCode;
	}
	public void setVersonCode(byte versonCode) {
		this.versonCode = versonCode;
	}
	public byte getFrom() {
		return from;
	}
	public void setFrom(byte from) {
		this.from = from;
	}
	public int getGallery() {
		return gallery;
	}
	public void setGallery(int gallery) {
		this.gallery = gallery;
	}
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public short getFrameCount() {
		return frameCount;
	}
	public void setFrameCount(short frameCount) {
		this.frameCount = frameCount;
	}
	public short getFrameNum() {
		return frameNum;
	}
	public void setFrameNum(short frameNum) {
		this.frameNum = frameNum;
	}
	public short getSerailNo() {
		return serailNo;
	}
	/**
	 * The frame sequence of families that frame their own packets is the serial number.
	 */
	public short getFrameSeq() {
		return serailNo;
	}
	/**
	 * Writes the same field as setSerailNo.
	 */
	public void setFrameSeq(short frameSeq) {
		this.serailNo = frameSeq;
	}
	public Object getResObj() {
		return resObj;
	}
	public void setResObj(Object resObj) {
		this.resObj = resObj;
	}
	public void setSerailNo(short serailNo) {
		this.serailNo = serailNo;
	}
	public short getMsgType() {
		return msgType;
	}
	public void setMsgType(short msgType) {
		this.msgType = msgType;
	}
	public byte[] getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(byte[] msgContent) {
		this.msgContent = msgContent;
	}
	

	@Override
	public String toString() {
		// Omits msgStatus, specialIndentify and resObj; a negative short prints as eight hex
		// digits because Integer.toHexString gets the sign-extended int.
		return "{verCode:"+versonCode+",from:"+from+",gallery:"+gallery+",type:"+type+",fCount:"+frameCount+",fNum:"+frameNum+",fXuHao:"+serailNo+",msgType:0x"+Integer.toHexString(msgType)+",deviceType:0x"+Integer.toHexString(deviceType)+",msgContent:"+Arrays.toString(msgContent)+"}";
	}
	
	public short getSpecialIndentify() {
		return specialIndentify;
	}
	public void setSpecialIndentify(short specialIndentify) {
		this.specialIndentify = specialIndentify;
	}
	
	
	
	

	public short getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}
	
	
	public short getMsgStatus() {
		return msgStatus;
	}
	public void setMsgStatus(short msgStatus) {
		this.msgStatus = msgStatus;
	}
	
	/**
	 * Returns true for the first group of codes and false for the second group and for any code
	 * not listed. The switch compares values, so a constant equal to a listed one gets the same
	 * answer: HEARTPACKAGE and SUCCESS (0) match POST_PHONE_ONLINE, POST_STOP_COLLECT_NEW (0x03)
	 * matches POST_CLOSE_NOX_LIGHT, and REQUEST_SET_AUTOSTART (0x302) matches
	 * REQUEST_SAVE_HELPER_CONFIG, all giving true.
	 */
	public static boolean needDeviceIdCode(short msgType,short notice){
		
		boolean need=false;
		switch(msgType){
			case REQUEST_SOCKET_ADDRESS_GET: //0x0404   
			case REQUEST_REALDATA:      //0x0500  
			case REQUEST_SET_CLOCK_SLEEP://0x326
			case REQUEST_SET_DAY_MODEL://0x324         
			case REQUEST_GET_COLLECT_STATE://0x402     
			case REQUEST_ADD_ALARM_CONFIG://0x300      
			case REQUEST_REMOVE_ALARM_CONFIG://0x320   
			case REQUEST_SAVE_HELPER_CONFIG://0x302    
			case REQUEST_SET_MUSIC_LIST://0x32f        
			case REQUEST_SET_LIGHT_NIGHT://0x32d       
			case REQUEST_GET_WORK_MODEL://0x414        
			case REQUEST_SET_ALARM_NEW://0x333         
			case REQUEST_GET_ALARM_NEW://0x334         
			case REQUEST_SET_AUTOSTART_NEW://0x322     
			case REQUEST_GET_AUTOSTART://0x323         
			case REQUEST_GET_LIGHT_INFO://0x325        
			case REQUEST_SET_SCENE_CONFIG://0x331      
			case REQUEST_SET_WIFI_CONFIG://0x3a0          
			case REQUEST_GET_DEVICE_WIFI_SSID://0x3a1 
			case REQUEST_SET_SERVER_ADDRESS://0x3a2  
			case REQUEST_RAWDATA://1286
			case POST_SET_COLOR://58
			case POST_START_VIEW_REALDATA://7             
            case POST_STOP_VIEW_REALDATA://8             
            case POST_START_COLLECT://9                  
            case POST_STOP_COLLECT://10                  
            case POST_REGULATION://48                    
            case POST_MUSIC_VOICE://49                  
            case POST_PLAY_MUSIC://50                    
            case POST_STOP_MUSIC://51                  
            case POST_OPEN_NOX_LIGHT://2                 
            case POST_CLOSE_NOX_LIGHT://3                
            case POST_LOW_POWER_NEW://4
            case POST_ADJUST_LIGHT_OVER://52             
            case POST_UPLOAD_ENVIRONMENT_DATA://67      
            case POST_SCENE_CONTROL://81                 
            case POST_LIGHT_CONTROL://82                 
            case POST_ALARM_CONTROL://83                 
            case POST_MUSIC_CONTROL://84                 
            case POST_VIEW_RAW_DATA://15                 
            case POST_STOP_VIEW_RAW_DATA://16            
            case POST_PREVIEW_START://56                 
            case POST_PREVIEW_STOP://57                  
            case POST_DOWNLOAD_MUSIC://68
            case POST_HELPER_ACTION://55
            case POST_MUSIC_DOWNLOAD_STATE://69 
            case POST_HISTORY_UPLOAD_STATE://80
            case POST_PHONE_ONLINE://0
            case POST_PHONE_OFFLINE://1
            	need=true;
            	break;
            case POST_DEVICE_NETWORK://66
            case POST_SERVER_HAD_SLEEPDATA://34
            case REQUEST_LOGIN://0x205
            case REQUEST_LOGIN_BY_USER://0x200
           	case SocketFrame.REQUEST_GET_ONLINE_STATE://0x401
           	case SocketFrame.REQUEST_GET_BLE_POWER://0x403
           	case SocketFrame.REQUEST_GET_DEVICE_WIFI_STATE://0x4a0
           	case POST_DEVICE_UPDATE://32
            	need=false;
            	break;
            // For REQUEST_NOTICE the answer depends on notice: false only when it equals
            // POST_DEVICE_NETWORK (0x42), true for any other value.
            case REQUEST_NOTICE://0x100
            	if(notice==SocketFrame.POST_DEVICE_NETWORK){//需要网络推送
            		need=false;
            	}else{
            		need=true;
            	}
            	break;
	            // Unlisted codes such as POST_DEVICE_UPDATE_NOTICE (0x21) land here and keep the
	            // initial false.
	            default:
	            	break;
        	}

		return need;
	}
	
}

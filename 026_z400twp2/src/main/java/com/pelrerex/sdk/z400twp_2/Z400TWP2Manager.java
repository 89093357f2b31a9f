/*
 * Singleton socket client for devices identified by a string id and a short type. It builds
 * fixed-layout binary requests, sends them through the inherited requestServer or postServer on
 * the shared sTheadExecutor, and reports each outcome through dataCallback under a
 * request-specific callback type. Replies to requests come back through parseRespone, which fills
 * the pending CallbackData's result according to the frame's message type. Frames pushed by the
 * server arrive in parsePost, which decodes them and either calls dataCallback or fans them out to
 * four listener lists. Every public request first checks the device id and then the socket
 * connection before any work is queued.
 */
package com.pelrerex.sdk.z400twp_2;

import android.content.Context;
import android.text.TextUtils;

import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.socket.SocketFrame;
import com.pelrerex.sdk.manager.socket.SocketManager;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.core.heartbreath.domain.EnvironmentData;
import com.pelrerex.sdk.z400twp.domain.RealTimeData;
import com.pelrerex.sdk.z400twp.domain.SleepState;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts both as the socket manager and as its own IBaseCallback, so the constructor can register
 * the instance with itself.
 */
public class Z400TWP2Manager extends SocketManager implements IBaseCallback {
	private Context mContext;
	private static Z400TWP2Manager instance;
	/**
	 * A zero-length array used only as the monitor for creating the singleton.
	 */
	private static final byte[] mLock=new byte[0];
	/**
	 * Copy-on-write lists let pushes be dispatched while listeners are added or removed on other
	 * threads, because each iteration walks a snapshot.
	 */
	private CopyOnWriteArrayList<OnlineStateListener> mOnlineStateListeners=new CopyOnWriteArrayList<OnlineStateListener>();
	private CopyOnWriteArrayList<SleepReportUploadStateListener> mSleepReportStateListeners=new CopyOnWriteArrayList<SleepReportUploadStateListener>();
	private CopyOnWriteArrayList<RealtimeDataListener> mRealtimeDataListeners=new CopyOnWriteArrayList<RealtimeDataListener>();
	private CopyOnWriteArrayList<RealtimeSleepStateListener> mRealtimeSleepStateListeners=new CopyOnWriteArrayList<RealtimeSleepStateListener>();
	/**
	 * Registers itself with registCallBack so that dataCallback results reach this instance;
	 * release undoes this.
	 */
	private Z400TWP2Manager(Context context) {
		this.mContext = context;
		registCallBack(this);
	}
	
	/**
	 * Double-checked creation keeps only the first caller's context, and contexts passed on later
	 * calls are ignored.
	 */
	public static Z400TWP2Manager getInstance(Context context) {
		if (instance == null) {
			synchronized (mLock) {
				if(instance==null){					
					instance = new Z400TWP2Manager(context);
				}
			}
		}
		return instance;
	}
	
	public IDeviceManager getMaster() {
		return this;
	}
	
	/**
	 * Null listeners and listeners already registered are ignored, so each listener is notified at
	 * most once per event.
	 */
	public void registOnlineStateListener(OnlineStateListener onlineState) {
		if (onlineState != null) {
			if (!mOnlineStateListeners.contains(onlineState)) {
				mOnlineStateListeners.add(onlineState);
			}
		}
	}

	/**
	 * Removing a listener that was never registered leaves the list unchanged.
	 */
	public void unregistOnlineStateListener(OnlineStateListener onlineState) {
		mOnlineStateListeners.remove(onlineState);
	}
	
	public void registSleepReportUploadStateListener(SleepReportUploadStateListener sleepReportUploadState) {
		if (sleepReportUploadState != null) {
			if (!mSleepReportStateListeners.contains(sleepReportUploadState)) {
				mSleepReportStateListeners.add(sleepReportUploadState);
			}
		}
	}

	public void unregistSleepReportUploadStateListener(SleepReportUploadStateListener onlineState) {
		mSleepReportStateListeners.remove(onlineState);
	}
	
	public void registRealtimeDataListener(RealtimeDataListener realtimeDataListener) {
		if (realtimeDataListener != null) {
			if (!mRealtimeDataListeners.contains(realtimeDataListener)) {
				mRealtimeDataListeners.add(realtimeDataListener);
			}
		}
	}

	public void unregistRealtimeDataListener(RealtimeDataListener realtimeDataListener) {
		mRealtimeDataListeners.remove(realtimeDataListener);
	}
	
	public void registRealtimeSleepStateListener(RealtimeSleepStateListener realtimeSleepStateListener) {
		if (realtimeSleepStateListener != null) {
			if (!mRealtimeSleepStateListeners.contains(realtimeSleepStateListener)) {
				mRealtimeSleepStateListeners.add(realtimeSleepStateListener);
			}
		}
	}

	public void unregistRealtimeSleepStateListener(RealtimeSleepStateListener realtimeSleepStateListener) {
		mRealtimeSleepStateListeners.remove(realtimeSleepStateListener);
	}
	

	@Override
	public void onResultCallback(CallbackData callbackData) {
		
	}
	
	/**
	 * 查询设备在线信息
	 * @param deviceType
	 * @param deviceId
	 */
	public void queryDeviceOnlineState(final short deviceType, final String deviceId) {
		// A null or empty id produces a status -5 callback tagged 1014, and nothing is sent.
		if(TextUtils.isEmpty(deviceId)){
			parameterErr((short)1014);
			return;
		}
		
		// When this returns false, nothing is queued and the request ends here.
		if(!checkSocketConnectState(mContext, (short)1014, (short)0, null)){
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			public void run() {
				// The 16-byte payload holds the id bytes from offset 0 and the device type at
				// offsets 14–15. For example, id "ABC" fills bytes 0–2 and leaves bytes 3–13 zero.
				byte[] buf = new byte[0x10];
				byte[] deviceid = ByteUtil.str2Byte(deviceId);
				System.arraycopy(deviceid, 0, buf, 0, deviceid.length);
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 0x0e, 2);
				// Message type 1025 is decoded by the 1025 case of parseRespone, and the result is
				// then retagged 1014 so the caller sees this query's code.
				CallbackData callbackData = requestServer(buf, (short)1025, deviceId);
				callbackData.setCallbackType((short)1014);
				dataCallback(callbackData);
			}
		});
	}
	
	/**
	 * 查询睡眠状态信息
	 * @param deviceType
	 * @param deviceId
	 */
	public void querySleepState(final short deviceType, final String deviceId) {
		if(TextUtils.isEmpty(deviceId)){
			parameterErr((short)1015);
			return;
		}
		
		if(!checkSocketConnectState(mContext, (short)1015, (short)0, null)){
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			public void run() {
				// Uses the same layout as the online query plus one trailing byte at offset 16.
				// Java has already zeroed that byte, so the explicit assignment only makes it
				// visible.
				byte[] buf = new byte[0x11];
				byte[] deviceid = ByteUtil.str2Byte(deviceId);
				System.arraycopy(deviceid, 0, buf, 0, deviceid.length);
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 0x0e, 2);
				buf[buf.length-1]=0;
				// The reply to message type 1030 is turned into a SleepState by parseRespone.
				CallbackData callbackData = requestServer(buf, (short)1030, deviceId);
				callbackData.setCallbackType((short)1015);
				dataCallback(callbackData);
			}
		});
	}
	
	/**
	 * 查询环境温湿度信息
	 * @param deviceId
	 */
	public void queryEnvironmentData(final String deviceId) {
		if(TextUtils.isEmpty(deviceId)){
			parameterErr((short)1016);
			return;
		}
		
		if(!checkSocketConnectState(mContext, (short)1016, (short)0, null)){
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			public void run() {
				// No payload is built here; only the id is passed, and the 1031 reply is decoded
				// into an EnvironmentData.
				CallbackData callbackData = requestServer((short)1031, deviceId);
				callbackData.setCallbackType((short)1016);
				dataCallback(callbackData);
			}
		});

	}
	
	/**
	 * 开始传输实时数据
	 * @param deviceType
	 * @param deviceId
	 */
	public void startRealTimeData(final short deviceType, final String deviceId) {
		if(TextUtils.isEmpty(deviceId)){
			parameterErr((short)2006);
			return;
		}
		
		if(!checkSocketConnectState(mContext, (short)2006, (short)0, null)){
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			public void run() {
				// The 19-byte layout is a leading short of 7 at offsets 0–1, the id from offset 2,
				// the type at offsets 16–17 and a zero byte at 18.
				byte[] buf = new byte[19];
				System.arraycopy(ByteUtil.short2byte((short)7), 0, buf, 0, 2);
				byte[] deviceid = ByteUtil.str2Byte(deviceId);
				System.arraycopy(deviceid, 0, buf, 2, deviceid.length);
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 16, 2);
				buf[buf.length-1]=0;
				// Sent through postServer with message type 0, so parseRespone falls to its
				// default case and the result is the frame status.
				CallbackData callbackData = postServer(buf, (short)0, deviceId);
				callbackData.setCallbackType((short)2006);
				dataCallback(callbackData);
			}
		});
	}
	
	/**
	 * 停止传输实时数据
	 * @param deviceType
	 * @param deviceId
	 */
	public void stopRealTimeData(final short deviceType, final String deviceId) {
		if(TextUtils.isEmpty(deviceId)){
			parameterErr((short)2007);
			return;
		}
		
		if(!checkSocketConnectState(mContext, (short)2007, (short)0, null)){
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			public void run() {
				// Same layout as the start request; only the leading short differs (8 instead of
				// 7).
				byte[] buf = new byte[19];
				System.arraycopy(ByteUtil.short2byte((short)8), 0, buf, 0, 2);
				byte[] deviceid = ByteUtil.str2Byte(deviceId);
				System.arraycopy(deviceid, 0, buf, 2, deviceid.length);
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 16, 2);
				buf[buf.length-1]=0;
				CallbackData callbackData = postServer(buf, (short)0, deviceId);
				callbackData.setCallbackType((short)2007);
				dataCallback(callbackData);
			}
		});
	}
	
	/**
	 * 停止采集
	 * @param userId
	 * @param deviceType
	 * @param deviceId
	 */
	public void stopCollection(final int userId, final short deviceType, final String deviceId) {
		if(TextUtils.isEmpty(deviceId)){
			parameterErr((short)2005);
			return;
		}
		
		if(!checkSocketConnectState(mContext, (short)2005, (short)0, null)){
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			public void run() {
				// The 27-byte layout is a leading short of 0x0a, the id at offsets 2–15, the type
				// at 16–17, a zero at 18, the user id at 19–22 and the end time at 23–26.
				byte[] buf = new byte[27];
				System.arraycopy(ByteUtil.short2byte((short)0x0a), 0, buf, 0, 2);
				byte[] deviceid = ByteUtil.str2Byte(deviceId);
				System.arraycopy(deviceid, 0, buf, 2, deviceid.length);
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 16, 2);
				buf[18]=0;
				System.arraycopy(ByteUtil.int2byte(userId), 0, buf, 19, 4);
				// Converts milliseconds to whole seconds with the remainder dropped, then narrows
				// to int; for example, 5,999 ms becomes 5.
				int endTime = (int) (System.currentTimeMillis() / 1000L);
				System.arraycopy(ByteUtil.int2byte(endTime), 0, buf, 23, 4);
				CallbackData callbackData = postServer(buf, (short)0, deviceId);
				callbackData.setCallbackType((short)2005);
				dataCallback(callbackData);
			}
		});

	}
	
	/**
	 * 上报服务器升级设备
	 * @param deviceVersion
	 * @param deviceType
	 * @param deviceId
	 */
	public void upgradeDevice(final float deviceVersion, final short deviceType, final String deviceId) {
		// A negative version is rejected together with an empty id, and both cases report under
		// callback type 1004.
		if(deviceVersion < 0 || TextUtils.isEmpty(deviceId)){
			parameterErr((short)1004);
			return;
		}
		
		if(!checkSocketConnectState(mContext, (short)1004, (short)0, null)){
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			public void run() {
				// The 21-byte layout is a leading short of 32, the id at offsets 2–15, the type at
				// 16–17, the byte 3 at offset 18 (length minus 3) and the version short at 19–20.
				byte[] buf = new byte[21];
				System.arraycopy(ByteUtil.short2byte((short)32), 0, buf, 0, 2);
				byte[] deviceid = ByteUtil.str2Byte(deviceId);
				System.arraycopy(deviceid, 0, buf, 2, deviceid.length);
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 16, 2);
				buf[buf.length-3]=3;
				// The version is sent as hundredths, rounded. For example, 2.5
				// becomes 250. Values whose hundredths exceed 32767 overflow the short.
				short version = (short) Math.round(deviceVersion*100);
				System.arraycopy(ByteUtil.short2byte(version), 0, buf, 19, 2);
				CallbackData callbackData = postServer(buf, (short)0, deviceId);
				callbackData.setCallbackType((short)1004);
				// The result is forced to 0 whatever postServer returned. Upgrade progress arrives
				// later through the postType 33 branch of parsePost under the same callback type
				// 1004.
				callbackData.setResult(0);
				dataCallback(callbackData);
			}
		});

	}
	
	/**
	 * The shared rejection path for every public request: a CallbackData with status -5 and no
	 * result, delivered synchronously on the caller's thread.
	 */
	private void parameterErr(short type) {
		CallbackData callbackData = new CallbackData();
		callbackData.setCallbackType(type);
		callbackData.setStatus((short)-5);
		dataCallback(callbackData);
	}

	@Override
	public void release() {
		// Releases the socket resources first, then removes this instance from the callbacks it
		// added in the constructor.
		super.release();
		unRegistCallBack(this);
	}

	@Override
	protected void parseRespone(CallbackData callbackData, SocketFrame socketFrame) {
		ByteBuffer receiverBuf = ByteBuffer.wrap(socketFrame.getMsgContent());
		short status = socketFrame.getMsgStatus();
		int msgType=socketFrame.getMsgType();
		SdkLog.log(TAG + " parse response msgType:" + msgType + ",status:" + status + ",data:" + Arrays.toString(socketFrame.getMsgContent()));
		switch (msgType) {
		case 517:
			// Message 517 stores the frame's gallery value in the static SocketFrame.ChannelID,
			// which every frame shares afterwards.
			SocketFrame.ChannelID = socketFrame.getGallery();
			callbackData.setResult(status);
			break;
		case 1025:{
			// The layout is skipped bytes 0–1, the id at 2–15, the type at 16–17 and the online
			// byte at 18. Only the online byte becomes the result; the id and type are just
			// logged.
			int pos=2;
			receiverBuf.position(pos);
			byte[] deviceIds = new byte[14];
			receiverBuf.get(deviceIds, 0, deviceIds.length);
			String deviceId = new String(deviceIds);
			pos+=deviceIds.length;
			
			receiverBuf.position(pos);
			short dType = receiverBuf.getShort();
			pos+=2;
			
			receiverBuf.position(pos);
			byte onlineState = receiverBuf.get();
			callbackData.setResult(onlineState);
			SdkLog.log(TAG + " parse response online deviceId:" + deviceId + ",dType:" + dType + ",lineState:" + onlineState);
		}
			
			break;
			
		case 1030:{
			int pos=2;
			receiverBuf.position(pos);
			// Advances past the 2-byte prefix, the 14-byte id, the 2-byte type and one byte to
			// land on offset 19.
			pos+=14;
			pos+=2;
			pos+=1;
			receiverBuf.position(pos);
			
			SleepState sleepState=new SleepState();
			sleepState.setAsleepFlag(receiverBuf.get());
			sleepState.setWakeupFlag(receiverBuf.get());
			sleepState.setOutOfBedFlag(receiverBuf.get());
			// Offset 22 is read and discarded so that the sit-up flag is taken from offset 23.
			receiverBuf.get();
			// The sit-up flag is optional, so a reply that ends at offset 22 still decodes with
			// the remaining flags.
			if(receiverBuf.hasRemaining()){
				sleepState.setSitupFlag(receiverBuf.get());
			}
			callbackData.setResult(sleepState);
		}
			
			break;
			
		case 1031:{
			int pos=2;
			receiverBuf.position(pos);
			
			EnvironmentData environmentData=new EnvironmentData();
			// Temperature and humidity are single signed bytes at offsets 2 and 3.
			environmentData.setTemperature(receiverBuf.get());
			environmentData.setHumidity(receiverBuf.get());
			callbackData.setResult(environmentData);
		}
			
			break;
			
		default:
			// Any other message type, including the postServer requests, just reports the frame
			// status.
			callbackData.setResult(status);
			break;	
		}
	}  

	@Override
	protected void parsePost(SocketFrame socketFrame) {
		ByteBuffer receiverBuf = ByteBuffer.wrap(socketFrame.getMsgContent());
		short status = socketFrame.getMsgStatus();
		short msgType=socketFrame.getMsgType();
		SdkLog.log(TAG + " parse post msgType:" + msgType + ",status:" + status);
		switch (msgType) {
		case 256:
			// For message 256 the first two bytes choose the sub-type, and the remaining offsets
			// below count from 2.
			short postType = receiverBuf.getShort();
			switch (postType) {
			case 33:{
				byte[] deviceIds = new byte[14];
				receiverBuf.get(deviceIds, 0, deviceIds.length);

				receiverBuf.getShort();
				byte upgradeSate = receiverBuf.get();
				int progress = receiverBuf.get();
				CallbackData<Integer> data = new CallbackData<Integer>();
				// An upgrade state of 2 becomes status -3, and any other state becomes status 0.
				// The progress byte is the result under callback type 1004, matching
				// upgradeDevice.
				data.setStatus(upgradeSate == 2 ? (short)-3 : (short)0);
				data.setCallbackType((short)1004);
				data.setResult(progress);
				dataCallback(data);
			}
				
				break;
			
			case 0x22:{
				// This sub-type only consumes its int, and nothing is reported.
				receiverBuf.getInt();
			}
				
				break;
			
			case 80:{
				// The single state byte is forwarded unchanged to every sleep-report listener.
				byte processState = receiverBuf.get();
				sleepReportUploadStateChanged(processState);
			}
				
				break;
			}
			break;
		
		case 1025:{
			// Unlike the 256 frames, this layout has no prefix: the id is at offsets 0–13, the
			// type at 14–15 and the online byte at 16.
			byte[] deviceIds = new byte[14];
			receiverBuf.get(deviceIds, 0, deviceIds.length);
			String deviceId = new String(deviceIds);
			
			receiverBuf.position(deviceIds.length);
			short dType = receiverBuf.getShort();
			
			byte onlineState = receiverBuf.get();
			SdkLog.log(TAG + " parse parsePost deviceId:" + deviceId + ",dType:" + dType + ",online:" + onlineState);
			// Only the online byte reaches the listeners; the id and type are logged only.
			onlineStateChanged(onlineState);	
		}
			
			break;
		
		case 1030:{
			byte[] deviceIds = new byte[14];
			receiverBuf.get(deviceIds, 0, deviceIds.length);
			
			// The layout is the id at 0–13, a short and one skipped byte, asleep, wakeup and
			// out-of-bed flags at 17–19, a skipped byte at 20 and the sit-up flag at 21, which is
			// read unconditionally here.
			receiverBuf.position(deviceIds.length);
			receiverBuf.getShort();
			receiverBuf.get();
			SleepState sleepState=new SleepState();
			sleepState.setAsleepFlag(receiverBuf.get());
			sleepState.setWakeupFlag(receiverBuf.get());
			sleepState.setOutOfBedFlag(receiverBuf.get());
			receiverBuf.get();
			sleepState.setSitupFlag(receiverBuf.get());
			
			callbackRealtimeSleepState(sleepState);
		}
			
			break;
			
		case 1536:{
			byte[] deviceIds = new byte[14];
			receiverBuf.get(deviceIds, 0, deviceIds.length);
			receiverBuf.position(deviceIds.length);
			receiverBuf.getShort();
			receiverBuf.get();
			// The record count is a signed byte at offset 17. A count of zero or below yields no
			// records and so no callback.
			byte count = receiverBuf.get();
			ArrayList<RealTimeData> datas=new ArrayList<RealTimeData>();
			// Parsing stops at the count or when the buffer runs out, whichever comes first.
			// RealTimeData.byteBuffer2RealTimeData advances the shared buffer for each record.
			for(int i=0;i<count && receiverBuf.hasRemaining();i++){
				RealTimeData rtd=RealTimeData.byteBuffer2RealTimeData(receiverBuf);
				datas.add(rtd);
			}
			if(!datas.isEmpty()){
				// Of all decoded records, only the first is delivered to listeners.
				callbackRealtimeData(datas.get(0));	
			}
		}
			
			break;
		
		}
		
	}
	
	@Override
	public CallbackData deviceOper(byte paramByte1, byte paramByte2, byte[] paramArrayOfByte, int paramInt) {
		return null;
	}
	
	@Override
	public void getDeviceInfo(int paramInt) {
		
	}

	@Override
	public void getDeviceVersion(int paramInt) {
		
	}
	
	@Override
	public void connectDevice(String address, DeviceType deviceType, int timeout) {
		
	}
	
	@Override
	public void deviceOper(byte paramByte1, byte paramByte2, byte[] paramArrayOfByte, int timeout,
			IResultCallback callback) {

	}
	
	/**
	 * Listeners run synchronously on the thread that called parsePost, in registration order.
	 */
	private void onlineStateChanged(byte onlineState) {
		for (OnlineStateListener listener : mOnlineStateListeners) {
			listener.onlineStateChanged(onlineState);
		}
	}
	
	private void sleepReportUploadStateChanged(byte state) {
		for (SleepReportUploadStateListener listener : mSleepReportStateListeners) {
			listener.onStateChanged(state);
		}
	}
	
	private void callbackRealtimeData(RealTimeData realTimeData){
		for(RealtimeDataListener listener : mRealtimeDataListeners){
			listener.onReceive(realTimeData);
		}
	}
	
	private void callbackRealtimeSleepState(SleepState sleepState){
		for(RealtimeSleepStateListener listener : mRealtimeSleepStateListeners){
			listener.onReceive(sleepState);
		}
	}
	
	/**
	 * Receives the online byte pushed in message 1025.
	 */
	public interface OnlineStateListener {
		void onlineStateChanged(byte onlineState);
	}
	
	/**
	 * Receives the state byte from postType 80 of message 256.
	 */
	public interface SleepReportUploadStateListener {
		void onStateChanged(byte state);
	}
	
	/**
	 * Receives the first real-time record of each 1536 frame.
	 */
	public interface RealtimeDataListener {
		void onReceive(RealTimeData realTimeData);
	}
	
	/**
	 * Receives the flags pushed in message 1030.
	 */
	public interface RealtimeSleepStateListener {
		void onReceive(SleepState sleepState);
	}

	@Override
	public byte[] getHeartbeatData() {
		List<SocketFrame> socketFrames = SocketFrame.createFrames(new byte[0], (byte) 1, (short) 0,
				(short) 0, SocketFrame.createNewSerialCode(), "");
		SocketFrame sf = socketFrames.get(0);
		byte[] b = SocketFrame.frame2Byte(sf);
		return b;
	}


}

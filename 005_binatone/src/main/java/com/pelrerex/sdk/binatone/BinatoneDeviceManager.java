/*
 * Turns the byte stream from a Binatone sleep monitor into packets and drives the monitor's
 * commands over a BLE link. Incoming bytes go through handleData, which finds an 8-byte frame
 * header, fills a buffer of the length that header declares, then checks and parses it.
 * Device-initiated frames (frame type 1) become CallbackData for dataCallback; every other frame
 * is queued by sequence number for the request helpers inherited from BleManager. Most public
 * commands check the Bluetooth state on the caller's thread and then run a requestDevice or
 * postDevice call on sTheadExecutor, so results arrive later through dataCallback. The history and
 * last-24-hour downloads fetch day data in chunks of up to 90 records with retries, and the two
 * abort flags stop these loops.
 */
package com.pelrerex.sdk.binatone;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelrerex.sdk.binatone.BinatoneDevicePacket.Alarm;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.AutoCollectPacket;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.BirthdayPacket;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.CollectStatusReq;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.CollectStatusRsp;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.CommonReq;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.DevicePowerRsp;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.DeviceStatusRsp;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.DeviceVersionRsp;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.ExceptionStatePacket;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.HistoryDataRsp;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.HistoryQuery;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.HistoryQueryReq;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.HistoryQueryRsp;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.HistorySummary;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.Last24HourDataReq;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.LoginReq;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.NoticeRsp;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.NoticeRsp.NoticeItem;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.PacketBody;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.PacketHead;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.ProductInfoRsp;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.RealtimeDataRsp;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.StructureDesc;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.StructureDesc.FieldDesc;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.UpgradeReq;
import com.pelrerex.sdk.binatone.BinatoneDevicePacket.UpgradeRsp;
import com.pelrerex.sdk.binatone.domain.AlarmConfig;
import com.pelrerex.sdk.binatone.domain.Analysis;
import com.pelrerex.sdk.binatone.domain.BatteryBean;
import com.pelrerex.sdk.binatone.domain.Birthday;
import com.pelrerex.sdk.binatone.domain.Detail;
import com.pelrerex.sdk.binatone.domain.DeviceInfo;
import com.pelrerex.sdk.binatone.domain.HistoryData;
import com.pelrerex.sdk.binatone.domain.RealTimeData;
import com.pelrerex.sdk.binatone.domain.Summary;
import com.pelrerex.sdk.binatone.util.AnalysisUtil;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.Queue;
import com.pelrerex.sdk.manager.ble.BleManager;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.manager.ble.DataPacket.BasePacket;
import com.pelrerex.sdk.manager.ble.DataPacket.BasePacketHead;
import com.pelrerex.sdk.manager.ble.DataPacket.BaseRspPack;
import com.pelrerex.sdk.manager.ble.DataPacket.BaseUpdateSummary;
import com.pelrerex.sdk.manager.ble.DataPacket.UpdateDetail;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.util.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Inherits the BLE request and callback machinery from BleManager. Most methods map one monitor
 * feature to a message type number sent through requestDevice or postDevice.
 */
public class BinatoneDeviceManager extends BleManager implements IMonitorManager {
	/**
	 * Cleared by downHistory and set by abortHistoryDownload; querySummarySync and the downHistory
	 * loops poll it between requests.
	 */
	private boolean isAbortDownloadData = false;
	/**
	 * Cleared by getLast24HourData and set by abortGetLast24HourData; only the chunk loop in
	 * getLast24HourData polls it.
	 */
	private boolean isAbortGetLast24HourData = false;
	/**
	 * Callback types for the two download flows. They are cast to short and passed to
	 * checkBluetoothState and CallbackData.
	 */
	public final static short METHOD_DOWNLOAD_HISTORY = 2100; // 下载历史
	public final static short METHOD_GET_LAST_24HOUR = 2101; // 获取最后24小时
	public BinatoneDeviceManager(Context context) {
		super(context);
	}

	@Override
	public void release() {
		super.release();
	}

	@Override
	public BleManager getMaster() {
		return this;
	}

	

	/**
	 * headBuf holds one candidate 8-byte frame header. headQueue has 9 slots and holds 8 bytes
	 * (the ring keeps one slot free), so a header is tested as soon as its last byte arrives.
	 */
	private byte[] headBuf = new byte[8];
	/**
	 * Sliding window fed one byte at a time by tryMatchHead; it is cleared when a header matches.
	 */
	private Queue headQueue = new Queue(9);
	/**
	 * Scratch header that tryMatchHead parses into; handleData reads its length to size the next
	 * packet buffer.
	 */
	private PacketHead heade = new PacketHead();;
	/**
	 * Packet being assembled while bMatchFlag is true; a new instance is made for each matched
	 * header.
	 */
	private BinatoneDevicePacket packet;
	/**
	 * Holds a whole frame, header included. Its capacity and limit are the header's declared
	 * length.
	 */
	private ByteBuffer msgBuffer;
	/*
	 * 是否在接收数据包
	 */
	private boolean bMatchFlag = false;
	
	/**
	 * Slides an 8-byte window over the stream. It returns true once the 8 bytes form a header
	 * that parses, and the window is then cleared. A window counts as a candidate only if it
	 * starts with 0x12, 0xef and has 0x00 at offset 4.
	 */
	private boolean tryMatchHead(Queue qHead, byte[] headBuf, byte ch,
			PacketHead head) {
		// Each new byte goes into the ring; a test runs only once the window holds a full header.
		qHead.write(ch);
		// 判断缓冲是否已经被填满
		if (qHead.full()) {
			// 判断是否是数据包头
			if (qHead.get(0) == 0x12 && qHead.get(1) == (byte) 0xef && qHead.get(4) == 0x00) {
				// 复制出将被处理的数据
				for (int i = 0; i < qHead.size() - 1; i++) {
					// Copies the window, oldest byte first, into headBuf so that parse sees the
					// bytes in stream order.
					headBuf[i] = qHead.get(i);
				}

				// A successful parse empties the window so that the header bytes are not tested
				// again as part of a later candidate.
				if (head.parse(headBuf)) {
					qHead.clear();
					return true;
				} else {
					// On a parse failure two bytes are dropped, so the next test starts two bytes
					// further on.
					qHead.read();
					qHead.read();
				}
			} else {
				// Not a candidate: dropping only the oldest byte slides the window by one, so a
				// header that starts at any offset is still found.
				qHead.read();
			}
		}

		return false;
	}

	
	/**
	 * Milliseconds during which realtime values are masked after a status 4 or 6 sample.
	 */
	private int turnOverInterval = 10 * 1000;
	/**
	 * Set by processBodyMoveAndTurnOverIfNeed and cleared by the timer task; handleData reads it
	 * for each realtime report.
	 */
	private boolean turnOverFlag = false;
	/**
	 * At most one timer is live; it is replaced each time a new masking window starts.
	 */
	private Timer timer;
	private TurnOverTimeoutTask turnOverTimeoutTask;

	/**
	 * Ends the masking window. Cancelling the timer from its own task stops that thread, since the
	 * task is scheduled only once.
	 */
	private class TurnOverTimeoutTask extends TimerTask {
		@Override
		public void run() {
			SdkLog.log(TAG + " clear turnOverFlag-----------");
			turnOverFlag = false;
			if (null != timer) {
				timer.cancel();
				timer.purge();
			}
		}
	}

	/**
	 * Starts a 10 s masking window when a realtime sample has status 4 or 6. The triggering sample
	 * itself is reported unchanged.
	 */
	private void processBodyMoveAndTurnOverIfNeed(RealTimeData realTimeValue) {
		// Other statuses leave the flag and timer alone; handleData calls this method only while
		// turnOverFlag is false.
		if (realTimeValue.getStatus() == 4 || realTimeValue.getStatus() == 6) {
			turnOverFlag = true;
			if (null != timer) {
				timer.cancel();
				timer.purge();
			}
			// A fresh Timer is needed because a cancelled Timer cannot schedule again.
			timer = new Timer();
			turnOverTimeoutTask = new TurnOverTimeoutTask();
			timer.schedule(turnOverTimeoutTask, turnOverInterval);
		}
	}

	/**
	 * State machine over the incoming bytes: bMatchFlag false means a header is being sought, true
	 * means body bytes are being collected into msgBuffer. The state persists across calls, so a
	 * frame may span several BLE notifications.
	 */
	public void handleData(byte[] data) {
		for (byte value : data) {
			// Header mode. A parsed header shorter than headBuf is ignored, because the buffer
			// must at least hold the 8 header bytes already consumed.
			if (!bMatchFlag) {
				//还没有开始接收数据包时，先判断是否是数据包头
				if (tryMatchHead(headQueue, headBuf, value, heade) && heade.length >= headBuf.length) {
					//是数据包头开始新的数据包解析
					bMatchFlag = true;
					
					// The packet is created with this manager as its owner, which buildDataPacket
					// also does for outgoing packets.
					packet = new BinatoneDevicePacket(this);
					//用数据包头的长度初始化数据接收缓冲长度
					msgBuffer = ByteBuffer.allocate(heade.length)
							.order(ByteOrder.BIG_ENDIAN);
					// Example: a declared length of 20 gives a 20-byte buffer; the 8 header bytes
					// go in now and the next 12 stream bytes complete it.
					msgBuffer.limit(heade.length);
					msgBuffer.position(0);
					
					((PacketHead) packet.head).parse(headBuf);
					// The header is written into msgBuffer because check and parse read the frame
					// from position 0, header included.
					msgBuffer.put(headBuf);
				}
			} else {
				//缓冲区未满时写入
				if (msgBuffer.position() < msgBuffer.limit()) {
					// The guard keeps put from overflowing; with a full buffer the frame is
					// processed in the same iteration.
					msgBuffer.put(value);
				}
				//判断缓冲区是否填满
				if (msgBuffer.position() == msgBuffer.limit()) {
					// Resetting the flag first means the next byte is treated as a possible header
					// whatever the check result is.
					bMatchFlag = false;

					// 复位位置
					msgBuffer.position(0);
					// Both calls run on the same buffer from position 0; the frame is used only
					// when check and parse both succeed, otherwise it is dropped.
					boolean check = packet.check(msgBuffer);
					boolean parse = packet.parse(msgBuffer);
					if (check && parse) {
						// Frame type 1 carries reports the device sends on its own; each message
						// type picks its callback type and result below.
						if (packet.head.type == 1) {
							CallbackData callbackData = new CallbackData();
							callbackData.setStatus((short)0);
							callbackData.setFrameType(packet.head.type);
							callbackData.setData(packet.msg.getPacketBody());
							callbackData.setMsgType((short) packet.msg.type);
							// Message 50 reports an exception state; its state value becomes the
							// result.
							if (packet.msg.type == 50) {
								ExceptionStatePacket statePacket = (ExceptionStatePacket) packet.msg.content;
								callbackData.setCallbackType(IMonitorManager.METHOD_EXCEPTION_STATE);
								callbackData.setResult(statePacket.state);
							}
							else if (packet.msg.type == 5) {
								// 设备状态上报
								DeviceStatusRsp rsp = (DeviceStatusRsp) packet.msg.content;
								SdkLog.log(TAG + " handleLeData---post----device status:"+ rsp);
								callbackData.setCallbackType(IMonitorManager.METHOD_DEVICE_STATUS_POST);
								callbackData.setResult(rsp);
								// Only the status report (message 5) is acknowledged. The ack
								// reuses the frame and message sequence numbers with a zeroed
								// BaseRspPack.
								ackDevice(packet.head.senquence, packet.msg.type, ((PacketBody) packet.msg).senquence, new BaseRspPack((byte)0, (byte)0));
							}
							else if(packet.msg.type == 28){
								DevicePowerRsp rsp = (DevicePowerRsp) packet.msg.content;
								callbackData.setCallbackType(METHOD_ELECTR_GET);
								callbackData.setResult(rsp.batteryPer);
							}
							else if (packet.msg.type == 26) {
								CollectStatusRsp resp = (CollectStatusRsp) packet.msg.content;
								callbackData.setCallbackType(METHOD_COLLECT_STATUS);
								byte deviceStatus = 0;
								// Pushed collect status is reduced to 1 when the device reports 1
								// and to 0 for any other value; collectStatusGet returns the raw
								// value.
								if(resp.status == 1) {
									deviceStatus = 1;
								}
								callbackData.setResult(deviceStatus);
							}
							else if(packet.msg.type == 7){
								RealtimeDataRsp realUpReport = (RealtimeDataRsp)packet.msg.content;
								if(null != realUpReport){
									RealTimeData realTimeValue = new RealTimeData();
									// Only the first row of values is read. Each column is matched
									// to its field through desc type: 0 breath rate, 1 heart rate,
									// 2 status, 3 status value.
									int[] values = realUpReport.values[0];
									// The loop stops at the shorter of the row and the field list,
									// so a short row leaves the remaining RealTimeData fields
									// unset.
									for (int i = 0; i < values.length && i < realUpReport.desc.descs.length; i++) {
										switch (realUpReport.desc.descs[i].type) {
										case 0:
											realTimeValue
													.setBreathRate((short) (values[i] & 0xffff));
											break;
										case 1:
											realTimeValue
													.setHeartRate((short) (values[i] & 0xffff));
											break;
										case 2:
											realTimeValue.setStatus((byte) (values[i] & 0xff));
											break;
										case 3:
											realTimeValue.setStatusValue(values[i]);
											break;
										default:
											break;
										}
									}
									SdkLog.log(TAG + " realtime addr:" + getAddress() + ",data:" + realTimeValue + ",turnOverFlag:" + turnOverFlag);
									// Outside a masking window the sample may open one; inside it
									// the sample is overwritten.
									if (!turnOverFlag) {
										processBodyMoveAndTurnOverIfNeed(realTimeValue);
									} else {
										// During the window every sample is reported as status 1
										// with zero heart and breath rates.
										realTimeValue.setStatus((byte) 1);
										realTimeValue.setHeartRate((short) 0);
										realTimeValue.setBreathRate((short) 0);
									}
									callbackData.setCallbackType(METHOD_REALTIME_DATA);
									callbackData.setResult(realTimeValue);
								}
							}
							else if(packet.msg.type != 29){
								// Message 29 and a realtime frame with null content get no
								// callback type or result here; they are still passed to
								// dataCallback below.
								callbackData.setCallbackType((short)packet.msg.type);
								callbackData.setResult(packet.msg.content);
							}
							// Every parsed type 1 frame reaches dataCallback, with status 0 and
							// its raw body as data.
							dataCallback(callbackData);
						}
						else {
							// Frames of other types are queued by frame sequence number for
							// whatever waits on mReceiveDataPack.
							mReceiveDataPack.offer(packet, packet.head.senquence);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws the next frame and message sequence numbers from the shared counters, so each call
	 * advances them.
	 */
	public DataPacket buildDataPacket(byte packetType, byte msgType,
			BasePacket basePack) {
		byte frameSenquence = BasePacketHead.getSenquence();
		short msgSenquence = BinatoneDevicePacket.PacketBody.getPackSenquence();
		return buildDataPacket(packetType, frameSenquence, msgType,
				msgSenquence, basePack);
	}

	/**
	 * Lets a caller reuse known sequence numbers, for example when the reply must echo the
	 * sequence of a received frame.
	 */
	public DataPacket buildDataPacket(byte packetType, byte frameSenquence,
			byte msgType, short msgSenquence, BasePacket basePack) {
		BinatoneDevicePacket pack = new BinatoneDevicePacket(this);
		pack.msg = new BinatoneDevicePacket.PacketBody(this, msgType,
				msgSenquence, basePack);
		// fill applies the frame type and sequence after the body is set.
		pack.fill(packetType, frameSenquence);
		return pack;
	}

	/**
	 * Adds nothing to BleManager's handling of connection state changes.
	 */
	@Override
	protected void callbackState(CONNECTION_STATE state) {
		super.callbackState(state);
	}

	
	/**
	 * Validates the arguments, then logs in on the executor. An empty deviceId or a userId of 0 or
	 * less gives a METHOD_LOGIN callback with status -3 and sends nothing.
	 */
	public void login(final String deviceId, final int userId, final int timestamp, final int timezone) {
		if (TextUtils.isEmpty(deviceId) || userId <=0) {
			CallbackData cd = new CallbackData();
			cd.setCallbackType(METHOD_LOGIN);
			cd.setStatus((short) -3);
			dataCallback(cd);
			return;
		}
		// A failed Bluetooth check returns before reconnect is turned on.
		if(!checkBluetoothState(METHOD_LOGIN)){
			return;
		}
		// Reconnect is enabled before the attempt starts and stays on after a success.
		setReconnect(true);
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Waits one second on the worker thread before the first request.
				SystemClock.sleep(1000);
				String log = TAG + " login deviceId:" + deviceId + ",memId:" + userId + ",timezone:" + timezone + ",timestamp:" + timestamp + ",date:" + StringUtil.getDate(timestamp);
				SdkLog.log(log);
				// The login body describes two extra 4-byte fields by type code: type 2 carries
				// userId and type 3 carries timezone, filled in desc order below.
				StructureDesc desc = new StructureDesc(
						new FieldDesc[] {
								new FieldDesc((byte)2, (byte)4),
								new FieldDesc((byte)3, (byte)4),
						});
				Object[] values = new Object[desc.descs.length];
				for (int i = 0; i < values.length; i++) {
					switch (desc.descs[i].type) {
					case 2:		
						values[i] = userId;
						break;
					case 3:		
						values[i] = timezone;
						break;
					}
				}
				// The device id is sent in a fixed 13-byte field, encoded with the platform
				// default charset: longer ids are cut to 13 bytes and shorter ones are
				// zero-padded, so "ABC" becomes three bytes followed by ten zeros.
				byte[] deviceIdBytes = new byte[13];
				byte[] tmp = deviceId.getBytes();
				int tmpLen = tmp.length;
				if(tmpLen > deviceIdBytes.length){
					tmpLen = deviceIdBytes.length;
				}
				System.arraycopy(tmp, 0, deviceIdBytes, 0, tmpLen);
				BasePacket content = new LoginReq(deviceIdBytes, timestamp, desc, values);
				// Up to six login requests. After any success, up to six product info reads
				// follow, and the first non-null reply is reported as a DeviceInfo holding its
				// device id and version.
				for (int i = 0; i < 6; i++) {					
					CallbackData data = requestDevice((byte)0, content);
					data.setCallbackType(IDeviceManager.METHOD_LOGIN);
					SdkLog.log(TAG + " login i:" + i + ",res:" + data);
					if(data.isSuccess()){
						// If all six info reads fail, the outer loop sends the login request
						// again.
						for (int j = 0; j < 6; j++) {
							ProductInfoRsp rsp = getProductInfo();
							SdkLog.log(TAG + " login getProductInfo j:"+j+",info:"+rsp);
							if(null != rsp){
								DeviceInfo info = new DeviceInfo();
								info.setDeviceId(rsp.deviceId);
								info.setHardwareVersion(rsp.version);
								data.setResult(info);
								dataCallback(data);
								String ver = rsp.version.substring(rsp.version.indexOf(".")+1);
								Float.valueOf(ver);
								return;
							}
						}
					}
				}
				// With no login and product info success after all tries, status -3 is reported
				// and the link is dropped.
				CallbackData cd = new CallbackData();
				cd.setCallbackType(IDeviceManager.METHOD_LOGIN);
				cd.setStatus((short) -3);
				dataCallback(cd);
				disconnect(false);
			}
		});
	}
	
	
	/**
	 * Sends message 25 with the current Unix time in seconds; the int cast keeps the low 32 bits.
	 * Status 1 starts collection and 0 stops it.
	 */
	private CallbackData setDeviceStatus(byte status, int timeout) {
		int timestamp = (int)((System.currentTimeMillis()/1000)&0xffffffff);
		BasePacket content = new CollectStatusReq(timestamp, status);
		CallbackData data = requestDevice((byte)25, content, timeout);
		return data;
	} 
	
	/**
	 * Starts collection on the executor and reports METHOD_COLLECT_START with the status of the
	 * request.
	 */
	public void collectStart(final int timeout) {
		if(!checkBluetoothState(METHOD_COLLECT_START)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData data = setDeviceStatus((byte)1, timeout);
				data.setCallbackType(IMonitorManager.METHOD_COLLECT_START);
				dataCallback(data);
			}
		});
	}
	
	/**
	 * Sends a raw payload on the executor and hands the result to callback, on the worker thread,
	 * instead of to dataCallback. A null callback drops the result.
	 */
	public void deviceOper(final byte frameType, final byte msgType, final byte[] payload, final int timeout, final IResultCallback callback) {
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData data = deviceOper(frameType, msgType, payload, timeout);
				if(null != callback){
					callback.onResultCallback(BinatoneDeviceManager.this.getMaster(), data);
				}
			}
		});
	}
	
	/**
	 * Blocks until sendDevice returns. Status -4 means Bluetooth is off and -1 means not
	 * connected; otherwise only the reply's status and raw data are copied into the result.
	 */
	public CallbackData deviceOper(byte frameType, byte msgType, byte[] payload, int timeout) {
		CallbackData cd = new CallbackData();
		cd.setCallbackType(METHOD_DEVICE_OPER);
		cd.setMsgType((short)msgType);
		if (!isBluetoothOpen()) {		//复查是否打开了蓝牙
			cd.setStatus((short) -4);
			return cd;
		}
		if(!isConnected()){
			cd.setStatus((short) -1);
			return cd;
		}
		CommonReq packet = new CommonReq(payload);
		SdkLog.log(TAG + " deviceOper frameType:"+frameType+",msgType:"+msgType+",packet:"+packet+",timeout:"+timeout);
		CallbackData data = sendDevice(frameType, msgType, packet, timeout);
		SdkLog.log(TAG + " deviceOper sync data:"+data);
		cd.setStatus(data.getStatus());
		cd.setData(data.getData());
		return cd;
	}

	/**
	 * Blocks the calling thread for up to 3 s, with no retry.
	 */
	public boolean collectStartSyn() {
		if(checkBluetoothState()){
			CallbackData data = setDeviceStatus((byte)1, 3*1000);
			return data.isSuccess();
		}
		return false;
	}
	
	/**
	 * Stops collection on the executor and reports METHOD_COLLECT_STOP.
	 */
	public void collectStop(final int timeout) {
		if(!checkBluetoothState(METHOD_COLLECT_STOP)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData data = setDeviceStatus((byte)0, timeout);
				data.setCallbackType(IMonitorManager.METHOD_COLLECT_STOP);
				dataCallback(data);
			}
		});
	}
	
	public boolean collectStopSyn() {
		if(checkBluetoothState()){
			CallbackData data = setDeviceStatus((byte)0, 3*1000);
			return data.isSuccess();
		}
		return false;
	}
	
	/**
	 * Notice item type 0 opens the realtime stream; the type 7 reports that follow are decoded in
	 * handleData.
	 */
	public void realDataView(final int timeout) {
		if(!checkBluetoothState(METHOD_REALTIME_DATA_OPEN)){
			return;
		}
		postNotify((byte)0, (byte)0, METHOD_REALTIME_DATA_OPEN, timeout);
	}
	
	/**
	 * Sends the same open notice as realDataView, on the calling thread, using postDevice's
	 * default timeout.
	 */
	public boolean realDataViewSyn() {
		if(checkBluetoothState()){
			NoticeItem item = new NoticeItem((byte)0, (byte)0);
			NoticeRsp content = new NoticeRsp(item);
			CallbackData data = postDevice((byte)6, content);
			return data.isSuccess();
		}
		return false;
	}
	
	/**
	 * Notice item type 1 closes the realtime stream.
	 */
	public void realDataStopView(final int timeout) {
		if(!checkBluetoothState(METHOD_REALTIME_DATA_CLOSE)){
			return;
		}
		postNotify((byte)1, (byte)0, METHOD_REALTIME_DATA_CLOSE, timeout);
	}
	
	public boolean realDataStopViewSyn() {
		if(checkBluetoothState()){
			NoticeItem item = new NoticeItem((byte)1, (byte)0);
			NoticeRsp content = new NoticeRsp(item);
			CallbackData data = postDevice((byte)6, content);
			return data.isSuccess();
		}
		return false;
	}
	
	/**
	 * Notice item types 2 and 3 open and close the raw data stream.
	 */
	public void startSeeRawData(int timeout){
		if(!checkBluetoothState(METHOD_RAW_DATA_OPEN)){
			return;
		}
		postNotify((byte)2, (byte)0, METHOD_RAW_DATA_OPEN, timeout);
	}
	
	public void stopSeeRawData(int timeout){
		if(!checkBluetoothState(METHOD_RAW_DATA_CLOSE)){
			return;
		}
		postNotify((byte)3, (byte)0, METHOD_RAW_DATA_CLOSE, timeout);
	}
	
	/**
	 * Sends a one-item notice as message 6 on the executor. A callbackType of 0 keeps the callback
	 * type already set by postDevice.
	 */
	private void postNotify(final byte notifyType, final byte notifyValue, final short callbackType, final int timeout){
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				NoticeItem item = new NoticeItem(notifyType, notifyValue);
				NoticeRsp content = new NoticeRsp(item);
				CallbackData data = postDevice((byte)6, content, timeout);
				if(callbackType != 0){
					data.setCallbackType(callbackType);
				}
				dataCallback(data);
			}
		});
	}
	
	/**
	 * Asks for the number of records between startTime and endTime (query mode 1). Returns -1 when
	 * the request fails or gives no result.
	 */
	private int queryHistoryRange(int startTime, int endTime){
		HistoryQuery query = new HistoryQuery(startTime, endTime);
		BasePacket content = new HistoryQueryReq((byte)1, query);
		HistoryQueryRsp rangeData = null;
		CallbackData<HistoryQueryRsp> cd = requestDevice((byte)9, content);
		SdkLog.log(TAG + " queryHistoryRange cd:"+cd);
		if(cd.isSuccess()){
			rangeData = cd.getResult();
		}
		if(null != rangeData){
			return rangeData.count;
		}
		return -1;
	}
	
	/**
	 * Reads the history summaries in the range (query mode 0) and returns them as Summary objects.
	 * Returns null if the Bluetooth check fails, the download is aborted or all tries fail, and an
	 * empty list when a successful reply has no body.
	 */
	private List<Summary> querySummarySync(int startTime, int endTime){
		if(checkBluetoothState()){
			HistoryQuery query = new HistoryQuery(startTime, endTime);
			BasePacket content = new HistoryQueryReq((byte)0, query);
			CallbackData data = null;
			// Up to six tries with a 10 s timeout and a 200 ms pause. The summary step of
			// getLast24HourData also uses this method, so it watches isAbortDownloadData.
			for(int i=0;i<6 && !isAbortDownloadData;i++){
				data = requestDevice((byte)9, content, 10000);
				SdkLog.log(TAG + " querySummarySync i:"+i+",data:"+data);
				if(data.isSuccess()){
					break;
				}
				SystemClock.sleep(200);
			}
			// This check comes before data is read because an abort that was already set skips the
			// loop and leaves data null.
			if(isAbortDownloadData){
				return null;
			}
			HistorySummary[] summarys = null;
			String log = TAG + " querySummary stime:" + StringUtil.DATE_FORMAT.format(new Date(startTime*1000L)) + 
					",etime:" + StringUtil.DATE_FORMAT.format(new Date(endTime*1000L)) + ",cd:" + data;
			SdkLog.log(log);
			if(data.isSuccess()){
				List<Summary> list = new ArrayList<Summary>();
				HistoryQueryRsp summaryData = (HistoryQueryRsp)data.getResult();
				// A summary array of null counts as zero entries.
				if(null == summaryData){
					return list;
				}
				summarys = (HistorySummary[]) summaryData.responseMsg;
				int summDataLen = (summarys == null ? 0 : summarys.length);
				for(int i=0; i<summDataLen && !isAbortDownloadData; i++) {
					Summary summ = new Summary();
					summ.setStartTime(summarys[i].startTime);
					summ.setRecordCount(summarys[i].recordCount);
					list.add(summ);
				}
				return list;
			}
		}		
		return null;
	}
	
	/**
	 * Downloads whole days of history from the local midnight of the earliest summary through the
	 * local midnight of endTime, and reports a list of HistoryData with per-day analysis, or
	 * status -3 and no result when aborted or a chunk fails.
	 */
	public void downHistory(final int startTime, final int endTime, final int sex){
		if(!checkBluetoothState((short)BinatoneDeviceManager.METHOD_DOWNLOAD_HISTORY)){
			return;
		}
		// An empty or reversed range reports status 0 with no result and sends no request.
		if(endTime <= startTime){
			CallbackData cd = new CallbackData();
			cd.setCallbackType((short)BinatoneDeviceManager.METHOD_DOWNLOAD_HISTORY);
			cd.setStatus((short) 0);
			dataCallback(cd);
			return;
		}
		// Cleared here, on the caller's thread, so an abort from an earlier download does not
		// cancel this one.
		isAbortDownloadData = false;
		sTheadExecutor.execute(new Runnable() {	
			@Override
			public void run() {
				CallbackData cd = new CallbackData();
				cd.setCallbackType((short)BinatoneDeviceManager.METHOD_DOWNLOAD_HISTORY);
				// The summaries only give the first day to fetch; no summaries means status 0 with
				// no result.
				List<Summary> summs = querySummarySync(startTime, endTime);
				final int size = (summs == null ? 0 : summs.size());
				SdkLog.log(TAG + " downHistory summ size:" + size + ",before sort summs:"+summs);
				if(size == 0){
					cd.setStatus((short) 0);
					dataCallback(cd);
					return;
				}
				// The comparator sorts newest first, so the last element has the earliest start
				// time.
				Collections.sort(summs, comparator);
				SdkLog.log(TAG + " downHistory summ size:" + size + ",after sort summs:"+summs);
				// Example: earliest summary at 23:00 on day D and endTime at 07:00 on day D+2 give
				// stime at midnight of D and etime at midnight of D+2, so count is 2*86400/86400 +
				// 1 = 3 days.
				int stime = summs.get(size-1).getStartTime();
				int month,year,day;
				Calendar cal = Calendar.getInstance();
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH);
				day = cal.get(Calendar.DATE);
				// The calendar uses the default time zone, so both bounds round down to local
				// midnight.
				cal.setTimeInMillis((long)stime*1000);	//从当天0点0分0秒开始请求数据
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				stime = (int)(cal.getTimeInMillis()/1000);
				// endTime is widened to long before multiplying, which keeps seconds near the int
				// limit from overflowing.
				cal.setTimeInMillis(endTime*1000L);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				int etime = (int)(cal.getTimeInMillis()/1000);
				int daySeconds = 24*60*60;
				final int count = (etime - stime) / daySeconds + 1;
				SdkLog.log(TAG + " downHistory stime:" + StringUtil.DATE_FORMAT.format(new Date(stime*1000L)) + 
						",etime:" + StringUtil.DATE_FORMAT.format(new Date(etime*1000L)) + ",count:"+count);
				// The capacity is only a starting size; one entry is added per fetched day.
				List<HistoryData> list = new ArrayList<HistoryData>(size);
				for(int idx = 0;idx < count && !isAbortDownloadData;idx++){
					final int time = stime + idx * daySeconds;
					// Each day has 24*60 = 1440 slots. Slots the device never fills stay 0 in all
					// four arrays.
					final int recordCount = 24*60;
					int startIndex = 0;
					Summary summ = new Summary();
					summ.setStartTime(time);
					summ.setRecordCount(recordCount);
					short[] breats = new short[recordCount];
					short[] hearts = new short[recordCount];
					short[] statu = new short[recordCount];
					short[] statusValue = new short[recordCount];
					while(!isAbortDownloadData){
						CallbackData data = null;
						// Chunks are at most 90 records and the last one is cut to what remains;
						// with full replies a day takes 1440 / 90 = 16 requests.
						short reqCount = (short)90;
						if(startIndex + reqCount > recordCount){
							reqCount = (short)(recordCount - startIndex);
						}
						Last24HourDataReq query = new Last24HourDataReq(time, startIndex, reqCount);
						// Each chunk gets up to six tries with a 10 s timeout and a 200 ms pause.
						for(int i=0;i<6 && !isAbortDownloadData;i++){
							data = requestDevice((byte)12, query, 10000);
							SdkLog.log(TAG + " downHistory i:"+i+",time:"+time + ",startIndex:"+startIndex+",reqCount:"+reqCount+",data:"+data);
							if(data.isSuccess()){
								break;
							}
							SystemClock.sleep(200);
						}
						// One failed chunk ends the whole download with status -3, and days
						// already fetched are discarded.
						BaseRspPack rspData = (BaseRspPack)data.getResult();
						if(!data.isSuccess() || null == rspData || isAbortDownloadData){
							cd.setStatus((short) -3);
							dataCallback(cd);
							return;
						}
						HistoryDataRsp historyDataRsp = (HistoryDataRsp)rspData;
						// Records are written at startIndex + j. The loop is bounded by the
						// reported count, the rows actually present and the 1440 slots, so a reply
						// longer than claimed cannot write past the arrays.
						for(int j=0;j<historyDataRsp.count && j<historyDataRsp.values.length && j+startIndex<recordCount && !isAbortDownloadData;j++){
							int[] values = historyDataRsp.values[j];
							for(int i=0;i<values.length && i<historyDataRsp.desc.descs.length && !isAbortDownloadData;i++){
								switch (historyDataRsp.desc.descs[i].type) {
								case 0:
									breats[j+startIndex] = (short)values[i];
									break;
								case 1:
									hearts[j+startIndex] = (short)values[i];
									break;
								case 2:
									statu[j+startIndex] = (short)values[i];
									break;
								case 3:
									statusValue[j+startIndex] = (short)values[i];
									break;
								}
							}
						}
						// The index advances by the count the device reports, not by the count
						// requested, so a short reply leads to a request for the rest.
						startIndex += historyDataRsp.count;
						if(startIndex >= recordCount){
							break;
						}
						// A reply of zero records ends this day early, which avoids asking for the
						// same chunk forever.
						if(historyDataRsp.count == 0){
							break;
						}
						if(isAbortDownloadData){
							break;
						}
						SystemClock.sleep(200);
					}
					// The four arrays are passed on to Detail and AnalysisUtil together with the
					// summary built for this day.
					Detail detail = new Detail();
					detail.setHeartRate(hearts);
					detail.setBreathRate(breats);
					detail.setStatus(statu);
					detail.setStatusValue(statusValue);
					// Each day is analysed separately, using the sex argument.
					Analysis analys = AnalysisUtil.analysData(summ, detail, sex);
					HistoryData sleepData = new HistoryData();
					sleepData.setSummary(summ);
					sleepData.setDetail(detail);
					sleepData.setAnalysis(analys);
					list.add(sleepData);
				}
				// The abort flag is checked again because the day loop can exit through it without
				// a failure.
				cd.setStatus(isAbortDownloadData ? (short) -3 : (short) 0);
				cd.setResult(isAbortDownloadData ? null : list);
				dataCallback(cd);
			}
		});
	}
	
	/**
	 * Only sets the flag; the running download notices it at its next check and then reports
	 * status -3.
	 */
	public void abortHistoryDownload(){
		isAbortDownloadData = true;
	}
	
	/**
	 * Orders summaries by descending start time. It returns -1 when sum1 starts later, so the
	 * newest comes first.
	 */
	private Comparator<Summary> comparator = new Comparator<Summary>(){
        @Override
        public int compare(Summary sum1, Summary sum2) {
                if(sum1.getStartTime() - sum2.getStartTime() > 0){
                        return -1;
                }else if(sum1.getStartTime() - sum2.getStartTime() < 0){
                        return 1;
                }
                return 0;
        }
    };
    
	/**
	 * Fetches the 24 hours that end at endTime as one 1440-slot day, starting at endTime - 86400
	 * with no rounding to midnight, and reports a single analysed HistoryData, or status -3 on
	 * failure or abort.
	 */
	public void getLast24HourData(final int endTime, final int sex){
		if(!checkBluetoothState((short)BinatoneDeviceManager.METHOD_GET_LAST_24HOUR)){
			return;
		}
		isAbortGetLast24HourData = false;
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Example: endTime 1,000,000 gives startTime 913,600.
				final int startTime = endTime - 24*60*60;
				final int count = 24*60;
				int startIndex = 0;
				CallbackData cbData = new CallbackData();
				cbData.setCallbackType((short)BinatoneDeviceManager.METHOD_GET_LAST_24HOUR);
				// The summary list only tells whether the device has any data in the window; an
				// empty list reports status 0 with a null result.
				List<Summary> summs = querySummarySync(startTime, endTime);
				final int size = (summs == null ? 0 : summs.size());
				SdkLog.log(TAG + " getLast24HourData summ size:" + size + ",before sort summs:"+summs);
				// This also covers a failed summary query, since null gives size 0.
				if(size == 0){
					cbData.setStatus((short) 0);
					cbData.setResult(null);
					dataCallback(cbData);
					return;
				}
				// The summary uses the unrounded window start and a fixed count of 1440, whatever
				// the device summaries said.
				Summary summ = new Summary();
				summ.setStartTime(startTime);
				summ.setRecordCount(count);
				short[] breats = new short[count];
				short[] hearts = new short[count];
				short[] statu = new short[count];
				short[] statusValue = new short[count];
				CallbackData cd = null;
				boolean res = false;
				// Same chunked scheme as downHistory, except that each chunk gets a 6 s timeout
				// and any failure leaves the loop instead of reporting at once.
				while(!isAbortGetLast24HourData){
					// res is reset for each chunk, so it is true at the end only when the last
					// chunk requested returned a body.
					res = false;
					short reqCount = (short)90;
					if(startIndex + reqCount > count){
						reqCount = (short)(count % reqCount);
					}
					Last24HourDataReq query = new Last24HourDataReq(startTime, startIndex, reqCount);
					for(int i=0;i<6 && !isAbortGetLast24HourData;i++){
						cd = requestDevice((byte)12, query, 6*1000);
						if(cd.isSuccess()){
							break;
						}
						SystemClock.sleep(200);
					}
					BaseRspPack rspData = (BaseRspPack)cd.getResult();
					// A null body, including the one left after all tries fail, ends the loop with
					// res false, which is reported as status -3.
					if(null == rspData || isAbortGetLast24HourData){
						break;
					}
					// Marks that this chunk produced data; a later null body clears this through
					// the reset at the top of the loop.
					res = true;
					HistoryDataRsp historyDataRsp = (HistoryDataRsp)rspData;
					for(int j=0;j<historyDataRsp.count && j<historyDataRsp.values.length && j+startIndex<count && !isAbortGetLast24HourData;j++){
						int[] values = historyDataRsp.values[j];
						for(int i=0;i<values.length && i<historyDataRsp.desc.descs.length && !isAbortGetLast24HourData;i++){
							switch (historyDataRsp.desc.descs[i].type) {
							case 0:
								breats[j+startIndex] = (short)values[i];
								break;
							case 1:
								hearts[j+startIndex] = (short)values[i];
								break;
							case 2:
								statu[j+startIndex] = (short)values[i];
								break;
							case 3:
								statusValue[j+startIndex] = (short)values[i];
								break;
							}
						}
					}
					// The index advances by the reported count; a count of 0 stops the loop with
					// the data gathered so far.
					startIndex += historyDataRsp.count;
					if(startIndex >= count){
						break;
					}
					if(historyDataRsp.count == 0){
						break;
					}
					if(isAbortGetLast24HourData){
						break;
					}
					SystemClock.sleep(200);
				}
				// An abort that comes after the last chunk also gives status -3, with no result.
				if(res && !isAbortGetLast24HourData){
					Detail detail = new Detail();
					detail.setHeartRate(hearts);
					detail.setBreathRate(breats);
					detail.setStatus(statu);
					detail.setStatusValue(statusValue);
					String log = TAG + " getLast24HourData startTime:"+startTime+",endTime:"+endTime+",sex:"+sex+",detail:"+detail;
					SdkLog.log(log);
					Analysis analys = AnalysisUtil.analysData(summ, detail, sex);
					HistoryData sleepData = new HistoryData();
					sleepData.setSummary(summ);
					sleepData.setDetail(detail);
					sleepData.setAnalysis(analys);
					cbData.setStatus((short) 0);
					cbData.setResult(sleepData);
				}
				else{
					cbData.setStatus((short) -3);
				}
				dataCallback(cbData);
			}
		});
	}
	
	/**
	 * Only sets the flag; the summary query at the start of getLast24HourData does not watch it.
	 */
	public void abortGetLast24HourData(){
		isAbortGetLast24HourData = true;
	}
	
	/**
	 * Runs sendUpdateSummarySync on the executor and reports only success (0) or failure (-3).
	 */
	public void sendUpdateSummary(final BaseUpdateSummary summary, final int timeout){
		if(!checkBluetoothState(IDeviceManager.METHOD_UPGRADE_SUMMARY)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				boolean res = sendUpdateSummarySync(summary, timeout);
				CallbackData data = new CallbackData();
				data.setCallbackType(IDeviceManager.METHOD_UPGRADE_SUMMARY);
				data.setStatus(res ? (short) 0 : (short) -3);
				dataCallback(data);
			}
		});
	}
	
	/**
	 * Sends the firmware upgrade summary (UpgradeReq mode 0, message 21) up to six times with 500
	 * ms between tries, on the calling thread.
	 */
	public boolean sendUpdateSummarySync(BaseUpdateSummary summary, int timeout){
		 if(checkBluetoothState()){
	        	BasePacket content = new UpgradeReq((byte)0, summary);
	        	for(int i=0;i<6;i++){
	        		CallbackData data = requestDevice((byte)21, content, timeout);
	        		UpgradeRsp resp = (UpgradeRsp)data.getResult();
	        		// The summary is accepted only when the reply's count is exactly 1.
	        		if(data.isSuccess() && resp.count == 1){
	        			return true;
	        		}
	        		SystemClock.sleep(500);
	        	}
	        }
		return false;
	}
	
	public void sendUpdateDetail(final UpdateDetail detail, final int timeout){
		if(!checkBluetoothState(IDeviceManager.METHOD_UPGRADE_DETAIL)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				boolean res = sendUpdateDetailSync(detail, timeout);	
				CallbackData data = new CallbackData();
				data.setCallbackType(IDeviceManager.METHOD_UPGRADE_DETAIL);
				data.setStatus(res ? (short) 0 : (short) -3);
				dataCallback(data);
			}
		});
	}
	
	/**
	 * Sends one upgrade detail block (UpgradeReq mode 1) up to six times with 100 ms between
	 * tries; any positive count in the reply counts as accepted.
	 */
	public boolean sendUpdateDetailSync(UpdateDetail detail, int timeout){
		if(checkBluetoothState()){
        	BasePacket content = new UpgradeReq((byte)1, detail);
        	for(int i=0;i<6;i++){
        		CallbackData data = requestDevice((byte)21, content, timeout);
        		UpgradeRsp resp = (UpgradeRsp)data.getResult();
        		SdkLog.log(TAG + " sendUpdateDetail i:"+i+",data:"+data);
        		if(data.isSuccess() && resp.count > 0){
        			return true;
        		}
        		SystemClock.sleep(100);
        	}
        }
		return false;
	}
	
	/**
	 * Notice item type 16 with value 1 turns off the low battery warning.
	 */
	public void closeLowPowerWarnning(int timeout) {
		if(!checkBluetoothState(IMonitorManager.METHOD_WARNNING_LOW_ELECTR_CLOSE)){
			return;
		}
		postNotify((byte)16, (byte)1, METHOD_WARNNING_LOW_ELECTR_CLOSE, timeout);
	}

	/**
	 * Writes the automatic collection schedule as message 30 and reports the raw request status.
	 */
	public void setAutoStart(final boolean enable, final int hour, final int minute, final int repeat, final int timeout) {
		if(!checkBluetoothState(IMonitorManager.METHOD_AUTO_START_SET)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BasePacket content = new AutoCollectPacket(enable, hour, minute, repeat);
				CallbackData data = requestDevice((byte)30, content, timeout);
				data.setCallbackType(IMonitorManager.METHOD_AUTO_START_SET);
				dataCallback(data);
			}
		});
	}
    
	/**
	 * Reads the schedule with message 31; the result is passed on as requestDevice returns it,
	 * with no conversion.
	 */
	public void getAutoStartConfig(final int timeout) {
		if(!checkBluetoothState(IMonitorManager.METHOD_AUTO_START_GET)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData data = requestDevice((byte)31, timeout);
				data.setCallbackType(IMonitorManager.METHOD_AUTO_START_GET);
				dataCallback(data);
			}
        	});
	}
	
	/**
	 * Sets the breath pause alarm with message 35; out of bed uses 48 and the same Alarm layout.
	 */
	public void setBreathPauseAlarm(final boolean enable, final int hour, final int minute, final int duration, final int timeout) {
		if(!checkBluetoothState(IMonitorManager.METHOD_BP_ALARM_SET)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BasePacket content = new Alarm(enable, hour, minute, duration);
				CallbackData data = requestDevice((byte)35, content, timeout);
				data.setCallbackType(IMonitorManager.METHOD_BP_ALARM_SET);
				dataCallback(data);
			}
		});
	}

	/**
	 * Reads the breath pause alarm with message 36 and converts a non-null Alarm into an
	 * AlarmConfig; with no result, the callback carries none.
	 */
	public void getBreathPauseAlarm(final int timeout) {
		if(!checkBluetoothState(IMonitorManager.METHOD_BP_ALARM_GET)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {		
				CallbackData data = requestDevice((byte)36, timeout);
				data.setCallbackType(IMonitorManager.METHOD_BP_ALARM_GET);
				Alarm rsp = (Alarm)data.getResult();
				if(null != rsp){
					AlarmConfig bean = new AlarmConfig();
					// The device encodes enable as a number; only 1 means enabled.
					bean.setEnable(rsp.enable == 1);
					bean.setHour(rsp.hour);
					bean.setMinute(rsp.minute);
					bean.setDuration(rsp.duration);
					data.setResult(bean);
				}
				dataCallback(data);
			}
		});
	}
	
	/**
	 * Same Alarm content as setBreathPauseAlarm, sent as message 48.
	 */
	public void setOutOfBedAlarm(final boolean enable, final int hour, final int minute, final int duration, final int timeout) {
		if(!checkBluetoothState(IMonitorManager.METHOD_OUT_OF_BED_ALARM_SET)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BasePacket content = new Alarm(enable, hour, minute, duration);
				CallbackData data = requestDevice((byte)48, content, timeout);
				data.setCallbackType(IMonitorManager.METHOD_OUT_OF_BED_ALARM_SET);
				dataCallback(data);
			}
		});
	}
	
	/**
	 * Message 49 reads the out of bed alarm; the conversion matches getBreathPauseAlarm.
	 */
	public void getOutOfBedAlarm(final int timeout) {
		if(!checkBluetoothState(IMonitorManager.METHOD_OUT_OF_BED_ALARM_GET)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {		
				CallbackData data = requestDevice((byte)49, timeout);
				data.setCallbackType(IMonitorManager.METHOD_OUT_OF_BED_ALARM_GET);
				Alarm rsp = (Alarm)data.getResult();
				if(null != rsp){
					AlarmConfig bean = new AlarmConfig();
					bean.setEnable(rsp.enable == 1);
					bean.setHour(rsp.hour);
					bean.setMinute(rsp.minute);
					bean.setDuration(rsp.duration);
					data.setResult(bean);
				}
				dataCallback(data);
			}
		});
	}

	/**
	 * Writes the birthday as year, month and day in message 38.
	 */
	public void setBirthday(final int year, final int month, final int day, final int timeout) {
		if(!checkBluetoothState(IDeviceManager.METHOD_BIRTHDAY_SET)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BasePacket content = new BirthdayPacket(year, month, day);
				CallbackData data = requestDevice((byte)38, content, timeout);
				data.setCallbackType(IDeviceManager.METHOD_BIRTHDAY_SET);
				dataCallback(data);
			}
		});
	}

	/**
	 * Message 39 reads the birthday; the BirthdayPacket is turned into a Birthday only on success.
	 */
	public void getBirthday(final int timeout) {
		if(!checkBluetoothState(IDeviceManager.METHOD_BIRTHDAY_GET)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData data = requestDevice((byte)39, timeout);
				data.setCallbackType(IDeviceManager.METHOD_BIRTHDAY_GET);
				// Conversion happens only on success, so a failed read passes on whatever result
				// requestDevice set.
				if(data.isSuccess()){
					BirthdayPacket packet = (BirthdayPacket)data.getResult();
					Birthday birthday = new Birthday();
					birthday.setYear(packet.year);
					birthday.setMonth(packet.month);
					birthday.setDay(packet.day);
					data.setResult(birthday);
				}
				dataCallback(data);
			}
		});
	}
	 
	/**
	 * Message 26 reads the collection status. Unlike the pushed type 26 report in handleData, the
	 * raw status value is returned without reduction to 0 or 1.
	 */
	public void collectStatusGet(final int timeout) {
		if(!checkBluetoothState(IMonitorManager.METHOD_COLLECT_STATUS)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData data = requestDevice((byte)26, timeout);
				if(data.isSuccess()){
					CollectStatusRsp rsp = (CollectStatusRsp) data.getResult();
					data.setResult(rsp.status);
				}
				data.setCallbackType(IMonitorManager.METHOD_COLLECT_STATUS);
				dataCallback(data);
			}
		});
	}

	/**
	 * Message 28 reads the battery; on success the result becomes a BatteryBean with charging
	 * state and percentage.
	 */
	public void electrGet(final int timeout) {
		if(!checkBluetoothState(IMonitorManager.METHOD_ELECTR_GET)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData data = requestDevice((byte)28, timeout);
				data.setCallbackType(IMonitorManager.METHOD_ELECTR_GET);
				if(data.isSuccess()){
					DevicePowerRsp rsp = (DevicePowerRsp)data.getResult();
					BatteryBean bean = new BatteryBean();
					bean.setChargingState(rsp.chargeStatus);
					bean.setQuantity(rsp.batteryPer);
					data.setResult(bean);
				}
				dataCallback(data);
			}
		});
	}
	
	
	/**
	 * Sends message 28's neighbour, message 27, with an empty ProductInfoRsp as body and the
	 * default timeout. Returns the reply, or null when the request fails.
	 */
	private ProductInfoRsp getProductInfo() {
		ProductInfoRsp info = null;
		BasePacket content = new ProductInfoRsp();
		CallbackData data = requestDevice((byte)27, content);
		if(data.isSuccess()){
			info = (ProductInfoRsp)data.getResult();
		}
		return info;
	}
	
	/**
	 * Message 20 reads the firmware version; on success only its version field is passed on.
	 */
	public void getDeviceVersion(final int timeout) {
		if(!checkBluetoothState(METHOD_DEVICE_VERSION_GET)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData cd = requestDevice((byte)20, timeout);
				cd.setCallbackType(IDeviceManager.METHOD_DEVICE_VERSION_GET);
				if(cd.isSuccess()){
					DeviceVersionRsp resp = (DeviceVersionRsp)cd.getResult();
					cd.setResult(resp.version);
				}
				dataCallback(cd);
			}
		});
	}
	
	/**
	 * Reports status -2 when no product info arrives. Otherwise the hardware version is built from
	 * the software numbers as main "." two-digit minor, so 1 and 5 give "1.05"; login reports the
	 * version field instead.
	 */
	public void getDeviceInfo(final int timeout) {
		if(!checkBluetoothState(METHOD_DEVICE_INFO_GET)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				ProductInfoRsp rsp = getProductInfo();
				CallbackData<DeviceInfo> cd = new CallbackData<DeviceInfo>();
				cd.setCallbackType(IDeviceManager.METHOD_DEVICE_INFO_GET);
				cd.setStatus(rsp != null ? (short) 0 : (short) -2);
				if(cd.isSuccess()){
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.setDeviceId(rsp.deviceId);		
					deviceInfo.setHardwareVersion(rsp.softwareMainVer +"."+String.format("%02d", rsp.softwareMinorVer));
					cd.setResult(deviceInfo);
				}
				dataCallback(cd);
			}
		});
	}
	
	/**
	 * Message 41 with no body; the raw status is reported as METHOD_RESTORE_FACTORY_SETTING.
	 */
	public void restoreFactorySettings(final int timeout) {
		if(!checkBluetoothState(METHOD_RESTORE_FACTORY_SETTING)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData cd = requestDevice((byte)41, timeout);
				cd.setCallbackType(IDeviceManager.METHOD_RESTORE_FACTORY_SETTING);
				dataCallback(cd);
			}
		});
	}

	/**
	 * No heartbeat payload is defined for this device.
	 */
	public byte[] getHeartbeatData() {
		return null;
	}
}

/*
 * Decodes the byte stream from a heart and breath monitor into framed packets and turns them into
 * callbacks, and drives request exchanges with the device for login, collection control, history
 * download, firmware upgrade and status queries. handleData searches for an 8-byte header with a
 * sliding queue, collects the rest of the frame into msgBuffer, then checks and parses it. Frames
 * whose head type is 1 become CallbackData passed to dataCallback; frames of any other head type
 * go to mReceiveDataPack under their frame sequence. The parsing fields keep their state between
 * handleData calls, so a frame split across several data arrays is finished by later calls. Most
 * public operations check Bluetooth state, run on sTheadExecutor and report through dataCallback,
 * while the *Syn and *Sync variants block the calling thread.
 */
package com.pelrerex.sdk.core.heartbreath;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.medica.xiangshui.jni.AlgorithmUtils;
import com.pelrerex.sdk.z400t.Z400TDataPacket.CollectStatusRsp;
import com.pelrerex.sdk.z400t.Z400TDataPacket.DevicePowerRsp;
import com.pelrerex.sdk.z400t.Z400TDataPacket.HistoryDataReq;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket.HistoryDataRsp;
import com.pelrerex.sdk.z400t.Z400TDataPacket.HistoryQuery;
import com.pelrerex.sdk.z400t.Z400TDataPacket.HistoryQueryReq;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket.HistoryQueryRsp;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket.HistorySummary;
import com.pelrerex.sdk.z400t.Z400TDataPacket.NoticeRsp;
import com.pelrerex.sdk.z400t.Z400TDataPacket.NoticeRsp.NoticeItem;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket.RawDataRsp;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket.RealtimeDataRsp;
import com.pelrerex.sdk.z400t.Z400TDataPacket.SleepRemindPacket;
import com.pelrerex.sdk.z400t.Z400TDataPacket.StructureDesc;
import com.pelrerex.sdk.z400t.Z400TDataPacket.StructureDesc.FieldDesc;
import com.pelrerex.sdk.z400t.Z400TDataPacket.UpgradeReq;
import com.pelrerex.sdk.z400t.Z400TDataPacket.UpgradeRsp;
import com.pelrerex.sdk.core.heartbreath.domain.Analysis;
import com.pelrerex.sdk.core.heartbreath.domain.BatteryBean;
import com.pelrerex.sdk.z400twp.domain.Detail;
import com.pelrerex.sdk.core.heartbreath.domain.EnvironmentData;
import com.pelrerex.sdk.core.heartbreath.domain.HistoryData;
import com.pelrerex.sdk.core.heartbreath.domain.LoginBean;
import com.pelrerex.sdk.p401m.domain.OriginalData;
import com.pelrerex.sdk.core.heartbreath.domain.RealTimeData;
import com.pelrerex.sdk.core.heartbreath.domain.Summary;
import com.pelrerex.sdk.core.heartbreath.util.AnalysisUtil;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.Queue;
import com.pelrerex.sdk.manager.ble.BleManager;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.manager.ble.DataPacket.BaseEnvironmentPacket;
import com.pelrerex.sdk.manager.ble.DataPacket.BasePacketHead;
import com.pelrerex.sdk.manager.ble.DataPacket.BaseRspPack;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.util.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that is both the BLE transport (getMaster returns itself) and the monitor
 * API.
 */
public class HeartBreathDeviceManager extends BleManager implements IMonitorManager {
	/**
	 * Set on the first getInstance call and cleared by release, so the next getInstance after a
	 * release builds a fresh manager.
	 */
	private static HeartBreathDeviceManager sManager;

	private HeartBreathDeviceManager(Context context) {
		super(context);
	}

	/**
	 * Synchronized so concurrent first calls create one instance; the context is used only when
	 * the instance is created and is ignored on later calls.
	 */
	public static synchronized HeartBreathDeviceManager getInstance(Context context) {
		if (sManager == null) {
			sManager = new HeartBreathDeviceManager(context);
		}
		return sManager;
	}

	/**
	 * 是否初始化了算法库
	 */
	private boolean isAlgorithmInit = false;

	/**
	 * Resetting this to false makes the next non-empty raw-data frame call
	 * AlgorithmUtils.filterInit again before filtering.
	 */
	public void setAlgorithmInit(boolean isAlgorithmInit) {
		this.isAlgorithmInit = isAlgorithmInit;
	}

	public boolean isAlgorithmInit() {
		return isAlgorithmInit;
	}

	@Override
	public void release() {
		// The singleton reference is cleared after the base release, so this object is not handed
		// out again.
		super.release();
		sManager = null;
	}

	@Override
	public BleManager getMaster() {
		return this;
	}

	/**
	 * Holds the last 8 header bytes copied out of headQueue; handleData writes them at the start
	 * of each new frame buffer.
	 */
	private byte[] headBuf = new byte[8];
	private Queue headQueue = new Queue(9);
	/**
	 * Receives the parsed header during matching; its length field sets the size of the frame
	 * buffer.
	 */
	private HeartBreathDevicePacket.PacketHead heade = new HeartBreathDevicePacket.PacketHead();

	/**
	 * Each byte goes into a queue of 9 slots, which holds 8 bytes (the ring keeps one slot free),
	 * and a header is only tried once the queue is full. A candidate needs the fixed marker bytes
	 * at offsets 0, 1 and 4. All 8 bytes (size - 1) are copied into headBuf for parsing.
	 */
	private boolean tryMatchHead(Queue queue, byte[] headBuf, byte ch, HeartBreathDevicePacket.PacketHead head) {
		// The byte is always queued first; a candidate header is only examined once the window is
		// full.
		queue.write(ch);
		if (queue.full()) {
			if (queue.get(0) == (byte) 0x12 && queue.get(1) == (byte) 0xef
					&& queue.get(4) == (byte) 0x00) {
				for (int i = 0; i < queue.size() - 1; i++) {
					headBuf[i] = queue.get(i);
				}
				// A header that parses clears the window, so the search after this frame starts
				// from empty bytes.
				if (head.parse(headBuf)) {
					queue.clear();
					return true;
				}
				// The markers matched but the header did not parse, so two bytes are dropped and
				// the window slides past the first marker byte.
				queue.read();
				queue.read();
				return false;
			} else {
				// No marker match: only the oldest byte is dropped, sliding the window by one
				// byte.
				queue.read();
			}
		}
		return false;
	}

	private HeartBreathDevicePacket packet;
	private ByteBuffer msgBuffer;
	private boolean bMatchFlag = false;

	/**
	 * Feeds bytes through two states: header search while bMatchFlag is false, and body collection
	 * while it is true; one data array can finish a frame and start the next.
	 */
	public void handleData(byte[] data) {
		for (byte b : data) {
			if (!bMatchFlag) {
				// heade.length is the whole frame length including the 8 header bytes, and shorter
				// values are rejected so the header always fits. Example: length 20 gives a
				// 20-byte buffer with the header at offsets 0 to 7 and 12 body bytes still to
				// come.
				if (tryMatchHead(headQueue, headBuf, b, heade) && heade.length >= headBuf.length) {
					bMatchFlag = true;
					packet = new HeartBreathDevicePacket();
					msgBuffer = ByteBuffer.allocate(heade.length).order(ByteOrder.BIG_ENDIAN);
					msgBuffer.limit(heade.length);
					msgBuffer.position(0);
					((HeartBreathDevicePacket.PacketHead) packet.head).parse(headBuf);
					// The header goes into the buffer as well, so check and parse see the complete
					// frame from offset 0.
					msgBuffer.put(headBuf);
				}
			} else {
				if (msgBuffer.position() < msgBuffer.limit()) {
					msgBuffer.put(b);
				}
				// The flag is cleared before validation, so the next byte restarts the header
				// search whether or not this frame is accepted.
				if (msgBuffer.position() == msgBuffer.limit()) {
					bMatchFlag = false;
					msgBuffer.position(0);
					// Both check and parse always run on the rewound buffer; the frame is used
					// only when both succeed and is otherwise dropped silently.
					boolean check = packet.check(msgBuffer);
					boolean parse = packet.parse(msgBuffer);
					if (check && parse) {
						// Head type 1 frames are dispatched by message type here; frames of any
						// other head type are queued for whatever waits on their sequence.
						if (packet.head.type == 1) {
							CallbackData callbackData = new CallbackData();
							callbackData.setStatus((short) 0);
							callbackData.setFrameType(packet.head.type);
							callbackData.setData(packet.msg.getPacketBody());
							callbackData.setMsgType(packet.msg.type);
							SdkLog.log(TAG + " handleLeData---post----msgType:" + packet.msg.type);
							// Message type 5 is acknowledged with the incoming frame and message
							// sequences and a zero response. The frame is still passed to
							// dataCallback with only its body and message type set.
							if (packet.msg.type == 5) {
								ackDevice(packet.head.senquence, packet.msg.type,
										((HeartBreathDevicePacket.PacketBody) packet.msg).senquence,
										new BaseRspPack((byte) 0x00, (byte) 0x00));
							} else if (packet.msg.type == 28) {
								// The content is cast to DevicePowerRsp, and only the battery
								// percentage becomes the result.
								DevicePowerRsp rsp = (DevicePowerRsp) packet.msg.content;
								callbackData.setCallbackType(METHOD_ELECTR_GET);
								callbackData.setResult(rsp.batteryPer);
							} else if (packet.msg.type == 26) { //采集状态
								CollectStatusRsp rsp = (CollectStatusRsp) packet.msg.content;
								callbackData.setCallbackType(METHOD_COLLECT_STATUS);
								// Any status other than 1 is reported as 0.
								byte status = 0;
								if (rsp.status == 1) {
									status = 1;
								} else {
									status = 0;
								}
								callbackData.setResult(status);
							} else if (packet.msg.type == 7) {
								RealtimeDataRsp realUpReport = (RealtimeDataRsp) packet.msg.content;
								if (realUpReport != null) {
									RealTimeData realTimeValue = new RealTimeData();
									// Only the first row of values is used; a missing row gives an
									// empty array, so no fields are set and an empty RealTimeData
									// is reported.
									int[] values = realUpReport.values != null && realUpReport.values.length > 0
											? realUpReport.values[0] : new int[0];
									// Values and descriptors are paired by index up to the shorter
									// list. Example: 4 descriptors and 3 values fill only the
									// first three fields.
									int fieldCount = Math.min(values.length, realUpReport.desc.descs.length);
									for (int i = 0; i < fieldCount; i++) {
										// Each value is stored by its descriptor type, not its
										// position; other types such as 4 are ignored, and the
										// masks keep the low 16 or 8 bits.
										switch (realUpReport.desc.descs[i].type) {
											case 0: //呼吸率
												realTimeValue.setBreathRate((short)(values[i] & 0xffff));
												break;
											case 1: //心率
												realTimeValue.setHeartRate((short)(values[i] & 0xffff));
												break;
											case 2: //状态
												realTimeValue.setStatus((byte)(values[i] & 0xff));
												break;
											case 3: //状态值
												realTimeValue.setStatusValue(values[i]);
												break;
											case 5: //入睡
												realTimeValue.setSleepFlag(values[i] & 0xffff);
												break;
											case 6: //清醒
												realTimeValue.setWakeFlag(values[i] & 0xffff);
												break;
										}
									}
									// A separate METHOD_SLEEP_STATUS callback fires first when
									// either flag is 1, and it shares the same RealTimeData object
									// as the realtime callback below.
									if (realTimeValue.getWakeFlag() == 1 || realTimeValue.getSleepFlag() == 1) {
										CallbackData cbData = new CallbackData();
										cbData.setCallbackType(METHOD_SLEEP_STATUS);
										cbData.setStatus((short) 0);
										cbData.setResult(realTimeValue);
										dataCallback(cbData);
									}

									callbackData.setCallbackType(METHOD_REALTIME_DATA);
									callbackData.setResult(realTimeValue);
								}
							} else if (packet.msg.type == 29) { //原始数据

								RawDataRsp rawData = (RawDataRsp) packet.msg.content;
								int len = 0;
								// len stays 0 when the content or its values are missing;
								// OriginalData then carries only the raw values, which may be
								// null, and no rates.
								if (rawData != null && rawData.values != null) {
									len = rawData.values.length;
								}
								OriginalData orData = new OriginalData();
								orData.setRawData(rawData != null ? rawData.values : null);
								if (len > 0) {
									//算法解析
									if (!isAlgorithmInit()) {
										setAlgorithmInit(true);
										AlgorithmUtils.filterInit();
									}
									float[] res = AlgorithmUtils.filterParse(rawData.values, 0);
									int resLen = res == null ? 0 : res.length;
									// filterParse output is read as groups of 4 floats per sample,
									// of which only the first two are used; integer division drops
									// a trailing partial group. Example: 10 floats give resLen 2,
									// breath from indexes 0 and 4, heart from 1 and 5.
									resLen = resLen / 4;
									float[] breathRate = new float[resLen];
									float[] heartRate = new float[resLen];
									for (int i = 0; i < resLen; i++) {
										breathRate[i] = res[i * 4 + 0];
										heartRate[i] = res[i * 4 + 1];
									}
									orData.setBreathRate(breathRate);
									orData.setHeartRate(heartRate);
								}
								callbackData.setCallbackType(METHOD_RAW_DATA);
								callbackData.setResult(orData);
							} else {
								// Other message types pass their message type as the callback type
								// and their parsed content unchanged.
								callbackData.setCallbackType(packet.msg.type);
								callbackData.setResult(packet.msg.content);
							}

							dataCallback(callbackData);
						} else {
							// These frames are not reported here; they are queued by frame
							// sequence in mReceiveDataPack.
							mReceiveDataPack.offer(packet, packet.head.senquence);
						}
					}
				}
			}
		}
	}

	/**
	 * Takes the next frame sequence from BasePacketHead and the next message sequence from
	 * PacketBody, so every call advances both counters, then delegates to the overload below.
	 */
	public DataPacket buildDataPacket(byte packetType, byte msgType,
									  DataPacket.BasePacket basePack) {
		byte frameSenquence = BasePacketHead.getSenquence();
		short msgSenquence = HeartBreathDevicePacket.PacketBody.getPackSenquence();
		SdkLog.log(TAG + " buildDataPacket packetType:" + packetType + ",msgType:" + msgType + ",frameSeq:" + frameSenquence
				+ ",msgSeq:" + msgSenquence);
		return buildDataPacket(packetType, frameSenquence, msgType, msgSenquence, basePack);
	}

	/**
	 * Wraps basePack in a PacketBody with the given message type and sequence; fill then completes
	 * the header from the packet type and frame sequence.
	 */
	public DataPacket buildDataPacket(byte packetType, byte frameSenquence, byte msgType, short msgSenquence,
									  DataPacket.BasePacket basePack) {
		HeartBreathDevicePacket pack = new HeartBreathDevicePacket();
		pack.msg = new HeartBreathDevicePacket.PacketBody(msgType, msgSenquence, basePack);
		pack.fill(packetType, frameSenquence);
		return pack;
	}


	@Override
	protected void callbackState(CONNECTION_STATE state) {
		super.callbackState(state);
	}

	/**
	 * 登录
	 */
	public void login(final String deviceId, final int userId, final int timeStamp, final int timezone) {
		// A blank device id or a non-positive user id fails with -3 at once, without checking
		// Bluetooth or starting the worker.
		if (TextUtils.isEmpty(deviceId) || userId <= 0) {
			CallbackData cd = new CallbackData();
			cd.setCallbackType(METHOD_LOGIN);
			cd.setStatus((short) -3);
			dataCallback(cd);
			return;
		}

		if (!checkBluetoothState(METHOD_LOGIN)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				SystemClock.sleep(1000);
				String log = TAG + " login deviceId:" + deviceId + ",memId:" + userId + ",timezone:" + timezone + ",timestamp:" + timeStamp + ",date:" + StringUtil.getDate(timeStamp);
				SdkLog.log(log);
				// The login payload describes two 4-byte fields of types 2 and 3, and the loop
				// fills values in descriptor order with userId and timezone.
				StructureDesc desc = new StructureDesc(new FieldDesc[]{
						new FieldDesc((byte) 2, (byte) 4),
						new FieldDesc((byte) 3, (byte) 4)});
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
				// The device id is sent as exactly 13 bytes, using the platform default charset:
				// longer ids are cut and shorter ones padded with zero bytes. Example: a 12-byte
				// id leaves one trailing zero.
				int macLen = 13;
				byte[] tmp = new byte[macLen];
				byte[] mac = deviceId.getBytes();
				int len = mac.length;
				if (len > macLen) {
					len = macLen;
				}
				System.arraycopy(mac, 0, tmp, 0, len);
				DataPacket.BasePacket content = new HeartBreathDevicePacket.LoginReq(tmp, timeStamp, desc, values);
				// Up to 6 login attempts. After each successful one, up to 6 product-info queries
				// run, and the first non-null info completes the login. If all of them fail the
				// outer loop logs in again, which allows up to 36 queries.
				for (int i = 0; i < 6; i++) {
					CallbackData data = requestDevice((byte) 0, content);//登录
					data.setCallbackType(METHOD_LOGIN);
					SdkLog.log(TAG + " login i:" + i + ",res:" + data);
					if (data.isSuccess()) {
						for (int j = 0; j < 6; j++) {
							HeartBreathDevicePacket.ProductInfoRsp info = getProductInfo();
							SdkLog.log(TAG + " login getProductInfo j:" + j + ",info:" + info);
							if (info != null) {
								LoginBean bean = new LoginBean();
								bean.setDeviceId(info.deviceId);
								// The hardware version joins the main version read as a character
								// with the minor version as a number. Example: main 65 and minor 2
								// give "A2".
								bean.setHardwareVersion(String.valueOf((char) info.hardwareMainVer) + String.valueOf(info.hardwareMinorVer));
								data.setResult(bean);
								dataCallback(data);
								return;
							}
						}
					}
				}
				// Reached only when every attempt fails: a -3 callback is reported, then the link
				// is disconnected.
				CallbackData cd = new CallbackData();
				cd.setCallbackType(METHOD_LOGIN);
				cd.setStatus((short) -3);
				dataCallback(cd);

				disconnect(false);
			}
		});
	}

	/**
	 * Sends message 25 with the current time in whole seconds since the epoch, cut to int, and the
	 * status byte: 1 starts collection and 0 stops it.
	 */
	private CallbackData setDeviceStatus(byte status, int timeout) {
		int timestamp = (int) (System.currentTimeMillis() / 1000);
		DataPacket.BasePacket content = new HeartBreathDevicePacket.CollectStatusReq(timestamp, status);
		CallbackData data = requestDevice((byte) 25, content, timeout);
		return data;
	}
	/**
	 * 开启采集
	 */
	public void collectStart(final int timeout) {
		// On failure checkBluetoothState is handed the callback type and the method returns
		// without queuing work.
		if (!checkBluetoothState(METHOD_COLLECT_START)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData data = setDeviceStatus((byte) 1, timeout);
				data.setCallbackType(METHOD_COLLECT_START);
				dataCallback(data);
			}
		});
	}

	/**
	 * Runs the blocking deviceOper on sTheadExecutor and hands its result to the given callback,
	 * not to dataCallback; a null callback discards the result.
	 */
	public void deviceOper(final byte frameType, final byte msgType, final byte[] payload, final int timeout, final IResultCallback callback) {
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData data = deviceOper(frameType, msgType, payload, timeout);
				if (callback != null) {
					callback.onResultCallback(data);
				}
			}
		});
	}

	/**
	 * Sends a caller-built payload. It returns -4 when Bluetooth is off and -1 when not connected;
	 * otherwise it copies only the status and raw data of the reply into a METHOD_DEVICE_OPER
	 * result.
	 */
	public CallbackData deviceOper(final byte frameType, final byte msgType, final byte[] payload, final int timeout) {
		CallbackData cd = new CallbackData();
		cd.setCallbackType(METHOD_DEVICE_OPER);
		cd.setMsgType(msgType);
		if (!isBluetoothOpen()) {
			cd.setStatus((short) -4);//蓝牙未开启
			return cd;
		} else if (!isConnected()) {
			cd.setStatus((short) -1);
			return cd;
		}

		DataPacket.CommonReq packet = new DataPacket.CommonReq(payload);
		SdkLog.log(TAG + " deviceOper frameType:" + frameType + ",msgType:" + msgType + ",packet:" + packet + ",timeout:" + timeout);
		CallbackData data = sendDevice(frameType, msgType, packet, timeout);
		SdkLog.log(TAG + " deviceOper sync data:" + data);
		cd.setStatus(data.getStatus());
		cd.setData(data.getData());
		return cd;
	}

	/**
	 * Blocks the caller for up to 3000 ms and returns false at once when the Bluetooth check
	 * fails.
	 */
	public boolean collectStartSyn() {
		boolean res = false;
		if (checkBluetoothState()) {
			CallbackData data = setDeviceStatus((byte) 1, 3000);
			res = data.isSuccess();
		}
		return res;
	}

	/**
	 * Same flow as collectStart but with status 0, reported as METHOD_COLLECT_STOP.
	 */
	public void collectStop(final int timeout) {
		if (!checkBluetoothState(METHOD_COLLECT_STOP)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData data = setDeviceStatus((byte) 0, timeout);
				data.setCallbackType(METHOD_COLLECT_STOP);
				dataCallback(data);
			}
		});
	}

	/**
	 * Blocking counterpart of collectStop with a fixed 3000 ms timeout.
	 */
	public boolean collectStopSyn() {
		boolean res = false;
		if (checkBluetoothState()) {
			CallbackData data = setDeviceStatus((byte) 0, 3000);
			res = data.isSuccess();

		}
		return res;
	}


	/**
	 * Notice type 0 with value 0 turns on realtime data; the reply arrives asynchronously as
	 * METHOD_REALTIME_DATA_OPEN.
	 */
	public void realDataView(final int timeout) {
		if (!checkBluetoothState(METHOD_REALTIME_DATA_OPEN)) {
			return;
		}

		postNotify((byte) 0, (byte) 0, METHOD_REALTIME_DATA_OPEN, timeout);
	}

	/**
	 * Sends the same notice as realDataView on the calling thread through postDevice with no
	 * explicit timeout.
	 */
	public boolean realDataViewSyn() {
		boolean res = false;
		if (checkBluetoothState()) {
			NoticeItem item = new NoticeItem((byte) 0, (byte) 0);
			NoticeRsp content = new NoticeRsp(item);
			CallbackData data = postDevice((byte) 6, content);
			res = data.isSuccess();
		}
		return res;
	}

	/**
	 * 停止查看实时数据
	 */
	public void realDataStopView(final int timeout) {
		if (!checkBluetoothState(METHOD_REALTIME_DATA_CLOSE)) {
			return;
		}

		// Notice type 1 turns realtime data off.
		postNotify((byte) 1, (byte) 0, METHOD_REALTIME_DATA_CLOSE, timeout);
	}

	/**
	 * Blocking form of realDataStopView; only the success flag is returned.
	 */
	public boolean realDataStopViewSyn() {
		boolean res = false;
		if (checkBluetoothState()) {
			NoticeItem item = new NoticeItem((byte) 1, (byte) 0);
			NoticeRsp content = new NoticeRsp(item);
			CallbackData data = postDevice((byte) 6, content);
			res = data.isSuccess();
		}
		return res;
	}

	/**
	 * 开始查看原始数据
	 */
	public void startSeeRawData(final int timeout) {
		if (!checkBluetoothState(METHOD_RAW_DATA_OPEN)) {
			return;
		}

		// Notice type 2 turns on raw data, which then arrives as message 29 frames in handleData.
		postNotify((byte) 2, (byte) 0, METHOD_RAW_DATA_OPEN, timeout);
	}

	/**
	 * 停止查看原始数据
	 */
	public void stopSeeRawData(final int timeout) {
		if (!checkBluetoothState(METHOD_RAW_DATA_CLOSE)) {
			return;
		}

		// Notice type 3 turns raw data off.
		postNotify((byte) 3, (byte) 0, METHOD_RAW_DATA_CLOSE, timeout);
	}

	/**
	 * Shared path for notice commands: wraps one NoticeItem in a NoticeRsp and posts it as message
	 * 6. A callbackType of 0 keeps whatever type postDevice set.
	 */
	private void postNotify(final byte notifyType, final byte notifyValue, final short callbackType, final int timeout) {
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				NoticeItem item = new NoticeItem(notifyType, notifyValue);
				NoticeRsp content = new NoticeRsp(item);
				CallbackData data = postDevice((byte) 6, content, timeout);
				if (callbackType != 0) {
					data.setCallbackType(callbackType);
				}
				dataCallback(data);
			}
		});
	}

	/**
	 * Query mode 1 of message 9 returns only the record count of the range; any failure or missing
	 * result gives -1.
	 */
	private int queryHistoryRange(int startTime, int endTime) {

		HistoryQuery query = new HistoryQuery(startTime, endTime);
		DataPacket.BasePacket content = new HistoryQueryReq((byte) 1, query);
		CallbackData<HistoryQueryRsp> cd = requestDevice((byte) 9, content);
		SdkLog.log(TAG + " queryHistoryRange cd:" + cd);
		HistoryQueryRsp rangeData = null;
		if (cd.isSuccess()) {
			rangeData = (HistoryQueryRsp) cd.getResult();
		}
		if (rangeData != null) {
			return rangeData.count;
		}
		return -1;
	}

	/**
	 * Query mode 0 of message 9 lists session summaries, with up to 6 attempts 500 ms apart. It
	 * returns null when Bluetooth is unavailable or the last status is non-zero, and an empty list
	 * when the device returns no result.
	 */
	private List<Summary> querySummarySync(int startTime, int endTime) {

		if (checkBluetoothState()) {
			HistoryQuery query = new HistoryQuery(startTime, endTime);
			DataPacket.BasePacket content = new HistoryQueryReq((byte) 0, query);
			CallbackData data = null;
			HistorySummary[] summarys = null;
			for (int i = 0; i < 6; i++) {
				data = requestDevice((byte) 9, content);
				if (data.isSuccess()) {
					break;
				}
				SystemClock.sleep(500);
			}

			if (data.getStatus() == 0) {
				List<Summary> list = new ArrayList<Summary>();
				HistoryQueryRsp summaryData = (HistoryQueryRsp) data.getResult();
				if (summaryData == null) {
					return list;
				}
				summarys = (HistorySummary[]) summaryData.responseMsg;
				int summDataLen = summarys == null ? 0 : summarys.length;
				for (int i = 0; i < summDataLen; i++) {
					Summary summ = new Summary();
					summ.setStartTime(summarys[i].startTime);
					summ.setRecordCount(summarys[i].recordCount);
					summ.setStopMode(summarys[i].stopMode);
					list.add(summ);
				}
				return list;
			}
		}
		return null;
	}

	/**
	 * Requests one page of message 11 history. Devices with material 3 also ask for fields 16 and
	 * 17; count is cut to its low 16 bits, so 70000 becomes 4464.
	 */
	private CallbackData getHistoryData(int startTime, int startIndex, int count) {

		StructureDesc desc = null;
		if (deviceType.getMaterial() == 3) {
			//有温度湿度数据
			desc = new StructureDesc(new FieldDesc[]{
					new FieldDesc((byte) 0, (byte) 1),
					new FieldDesc((byte) 1, (byte) 1),
					new FieldDesc((byte) 2, (byte) 1),
					new FieldDesc((byte) 3, (byte) 1),
					new FieldDesc((byte) 16, (byte) 1),
					new FieldDesc((byte) 17, (byte) 1)});
		} else {
			//无温度湿度数据
			desc = new StructureDesc(new FieldDesc[]{
					new FieldDesc((byte) 0, (byte) 1),
					new FieldDesc((byte) 1, (byte) 1),
					new FieldDesc((byte) 2, (byte) 1),
					new FieldDesc((byte) 3, (byte) 1)});
		}

		DataPacket.BasePacket content = new HistoryDataReq(startTime, startIndex, (short) (count & 0xffff), desc);
		return requestDevice((byte) 11, content);
	}

	/**
	 * Pages history into arrays of length count, with each reply filling from startIndex onward.
	 * Example: count 100 and a first reply of 60 fill indexes 0 to 59; the next request starts at
	 * 60 and is clipped to 40.
	 */
	private Detail queryDetailSync(int startTime, int startIndex, int count) {
		if (!checkBluetoothState()) {
			return null;
		}
		if (count < 0 || startIndex < 0) {
			return null;
		}

		int[] breats = new int[count];
		int[] hearts = new int[count];
		int[] statu = new int[count];
		int[] statusValue = new int[count];
		int[] temp = new int[count];//测试环境温度
		int[] humidity = new int[count];//测试环境湿度
		CallbackData callbackData = null;
		while (true) {
			HistoryDataRsp data = null;
			// Each page gets up to 6 attempts 500 ms apart; if all of them fail the method returns
			// null and drops the rows already read.
			for (int i = 0; i < 6; i++) {
				callbackData = getHistoryData(startTime, startIndex, count);
				if (callbackData.isSuccess()) {
					data = (HistoryDataRsp) callbackData.getResult();
					break;
				}
				SystemClock.sleep(500);
			}
			if (data == null) {
				return null;
			}

			// received is the smallest of the reported count, the rows present and the slots left,
			// so a reply can never write past the arrays.
			int received = data.values == null ? 0 : Math.min(data.count, data.values.length);
			received = Math.min(received, count - startIndex);
			// An empty page ends the loop early, leaving the remaining slots at 0.
			if (received <= 0) {
				break;
			}

			for (int j = 0; j < received; j++) {
				int[] values = data.values[j];
				int fieldCount = Math.min(values.length, data.desc.descs.length);
				for (int i = 0; i < fieldCount; i++) {
					switch (data.desc.descs[i].type) {
						case 0: //呼吸率
							breats[j + startIndex] = values[i];
							break;
						case 1: //心率
							hearts[j + startIndex] = values[i];
							break;
						case 2: //状态
							statu[j + startIndex] = values[i];
							break;
						case 3: //状态值
							statusValue[j + startIndex] = values[i];
							break;
						case 16: //温度*100
							// The device value is multiplied by 100 when stored.
							temp[j + startIndex] = values[i] * 100;
							break;
						case 17: //湿度
							humidity[j + startIndex] = values[i];
							break;
					}
				}
			}

			startIndex += received;
			if (startIndex >= count) {
				break;
			}
			SystemClock.sleep(100);
		}

		// temp and humidity stay all zero when the device does not send fields 16 and 17.
		Detail detail = new Detail();
		detail.setBreathRate(breats);
		detail.setHeartRate(hearts);
		detail.setStatus(statu);
		detail.setStatusValue(statusValue);
		detail.setTemp(temp);
		detail.setHumidity(humidity);
		return detail;
	}

	/**
	 * 下载历史数据
	 */
	public void downHistory(final int startTime, final int endTime, final int sex) {
		if (!checkBluetoothState(METHOD_SYNC_DATA)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// A null summary list is reported as -3; an empty list succeeds with an empty
				// result.
				List<Summary> summarys = querySummarySync(startTime, endTime);
				int size = summarys == null ? -1 : summarys.size();
				SdkLog.log(TAG + " downHistory querySummarySync size:" + size + ",dType:" + getDeviceType());
				CallbackData cd = new CallbackData();
				cd.setCallbackType(METHOD_SYNC_DATA);
				if (size == -1) {
					cd.setStatus((short) -3);
					dataCallback(cd);
					return;
				}
				cd.setStatus((short) 0);
				List<HistoryData> list = new ArrayList<HistoryData>();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						Summary summ = summarys.get(i);
						// Each summary is downloaded in full from index 0. Summaries whose detail
						// fails are skipped, so the result can hold fewer entries than size.
						Detail detail = queryDetailSync(
								summ.getStartTime(), 0, summ.getRecordCount());
						if (detail != null) {
							//数据处理
							Analysis analys = AnalysisUtil.analysData(summ, detail, sex, getDeviceType());
							HistoryData sleepData = new HistoryData();
							sleepData.setSummary(summ);
							sleepData.setDetail(detail);
							sleepData.setAnalysis(analys);
							list.add(sleepData);
						}
					}
				}
				cd.setResult(list);
				dataCallback(cd);
			}
		});
	}

	/**
	 * 发送汇总的升级信息，与UpdateDetail分开发送
	 */
	public void sendUpdateSummary(final DataPacket.BaseUpdateSummary summary, final int timeout) {
		if (!checkBluetoothState(METHOD_UPGRADE_SUMMARY)) {
			return;
		}
		// Runs sendUpdateSummarySync on the worker and reports 0 on success or -3 on failure.
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				boolean res = sendUpdateSummarySync(summary, timeout);
				CallbackData data = new CallbackData();
				data.setCallbackType(METHOD_UPGRADE_SUMMARY);
				data.setStatus(res ? (short) 0 : (short) -3);
				dataCallback(data);
			}
		});
	}

	/**
	 * Upgrade mode 0 of message 21 succeeds only when the reply count is exactly 1, with up to 6
	 * tries 500 ms apart. resp is read only after isSuccess, because of the short-circuit check.
	 */
	public boolean sendUpdateSummarySync(DataPacket.BaseUpdateSummary summary, final int timeout) {
		boolean res = false;
		if (checkBluetoothState()) {
			DataPacket.BasePacket content = new UpgradeReq((byte) 0, summary);
			for (int i = 0; i < 6; i++) {
				CallbackData data = requestDevice((byte) 21, content, timeout);
				UpgradeRsp resp = (UpgradeRsp) data.getResult();
				if (data.isSuccess() && resp.count == 1) {
					res = true;
					break;
				}
				SystemClock.sleep(500);
			}
		}
		return res;
	}

	/**
	 * 发送一包升级信息
	 */
	public void sendUpdateDetail(final DataPacket.UpdateDetail detail, final int timeout) {
		if (!checkBluetoothState(METHOD_UPGRADE_DETAIL)) {
			return;
		}
		// Runs sendUpdateDetailSync on the worker and reports 0 on success or -3 on failure.
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				boolean res = sendUpdateDetailSync(detail, timeout);
				CallbackData data = new CallbackData();
				data.setCallbackType(METHOD_UPGRADE_DETAIL);
				data.setStatus(res ? (short) 0 : (short) -3);
				dataCallback(data);
			}
		});
	}

	/**
	 * Upgrade mode 1 carries one data packet and succeeds on any positive reply count; it has the
	 * same 6-try, 500 ms retry as the summary.
	 */
	public boolean sendUpdateDetailSync(DataPacket.UpdateDetail detail, final int timeout) {
		boolean res = false;
		if (checkBluetoothState()) {
			DataPacket.BasePacket content = new UpgradeReq((byte) 1, detail);

			for (int i = 0; i < 6; i++) {
				CallbackData data = requestDevice((byte) 21, content, timeout);
				UpgradeRsp resp = (UpgradeRsp) data.getResult();
				SdkLog.log(TAG + " sendUpdateDetail i:" + i + ",data:" + data);
				if (data.isSuccess() && resp.count > 0) {
					res = true;
					break;
				}
				SystemClock.sleep(500);
			}
		}
		return res;
	}

	/**
	 * Notice type 16 with value 1 is reported as METHOD_WARNNING_LOW_ELECTR_CLOSE.
	 */
	public void closeLowPowerWarnning(final int timeout) {
		if (!checkBluetoothState(IMonitorManager.METHOD_WARNNING_LOW_ELECTR_CLOSE)) {
			return;
		}
		postNotify((byte) 16, (byte) 1,
				IMonitorManager.METHOD_WARNNING_LOW_ELECTR_CLOSE, timeout);
	}

	/**
	 * Sends message 30 with the enable flag, time and repeat value packed by SleepRemindPacket,
	 * and reports the raw reply.
	 */
	public void setAutoStart(final boolean enable, final int hour, final int minute, final int repeat, final int timeout) {
		if (!checkBluetoothState(IMonitorManager.METHOD_AUTO_START_SET)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {

				DataPacket.BasePacket content = new SleepRemindPacket(enable, hour, minute, repeat);
				CallbackData data = requestDevice((byte) 30, content, timeout);
				data.setCallbackType(METHOD_AUTO_START_SET);
				dataCallback(data);
			}
		});
	}

	/**
	 * Unlike pushed status frames in handleData, the raw status value is reported here without
	 * being turned into 0 or 1.
	 */
	public void collectStatusGet(final int timeout) {
		if (!checkBluetoothState(IMonitorManager.METHOD_COLLECT_STATUS)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData data = requestDevice((byte) 26, timeout);
				if (data.isSuccess()) {
					CollectStatusRsp rsp = (CollectStatusRsp) data.getResult();
					data.setResult(rsp.status);
				}
				data.setCallbackType(IMonitorManager.METHOD_COLLECT_STATUS);
				dataCallback(data);
			}
		});
	}

	/**
	 * On success the power reply is turned into a BatteryBean holding the charging state and
	 * percentage; on failure the original result is reported unchanged.
	 */
	public void electrGet(final int timeout) {
		if (!checkBluetoothState(IMonitorManager.METHOD_ELECTR_GET)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData data = requestDevice((byte) 28, timeout);
				data.setCallbackType(METHOD_ELECTR_GET);
				if (data.isSuccess()) {
					DevicePowerRsp rsp = (DevicePowerRsp) data.getResult();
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
	 * Returns null when Bluetooth is unavailable or the reply status fails
	 * checkCallbackDataStatus; login relies on this null to retry.
	 */
	private HeartBreathDevicePacket.ProductInfoRsp getProductInfo() {
		HeartBreathDevicePacket.ProductInfoRsp info = null;
		if (checkBluetoothState()) {
			DataPacket.BasePacket content = new HeartBreathDevicePacket.ProductInfoRsp();
			CallbackData data = requestDevice((byte) 27, content);
			if (checkCallbackDataStatus(data)) {
				info = (HeartBreathDevicePacket.ProductInfoRsp) data.getResult();
			}
		}
		return info;
	}

	/**
	 * On success the result is replaced by the version field of the message 20 reply.
	 */
	public void getDeviceVersion(final int timeout) {
		if (!checkBluetoothState(METHOD_DEVICE_VERSION_GET)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData cd = requestDevice((byte) 20, timeout);
				cd.setCallbackType(METHOD_DEVICE_VERSION_GET);
				if (cd.isSuccess()) {
					HeartBreathDevicePacket.DeviceVersionRsp resp = (HeartBreathDevicePacket.DeviceVersionRsp) cd.getResult();
					cd.setResult(resp.version);
				}

				dataCallback(cd);
			}
		});
	}

	public void getDeviceInfo(final int timeout) {
	}

	/**
	 * 获取测试环境的温度和湿度
	 */
	public void getEnvironmentData(final int timeout) {
		// Only a Z4 whose material is 3 is queried. Any other device gets status -5 at once,
		// delivered on the calling thread.
		if (deviceType != null && deviceType == DeviceType.DEVICE_TYPE_Z4 && deviceType.getMaterial() == 3) {
			if (!checkBluetoothState(IMonitorManager.METHOD_ENVIRONMENT_DATA_GET)) {
				return;
			}
			sTheadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Message 34 is read as a BaseEnvironmentPacket and its temperature and
					// humidity are copied into EnvironmentData.
					CallbackData cd = requestDevice((byte) 34, timeout);
					cd.setCallbackType(METHOD_ENVIRONMENT_DATA_GET);
					if (cd.isSuccess()) {
						BaseEnvironmentPacket envir = (BaseEnvironmentPacket) cd.getResult();
						EnvironmentData bean = new EnvironmentData();
						bean.setTemperature(envir.eTemperature);
						bean.setHumidity(envir.eHumidity);
						cd.setResult(bean);
					}
					dataCallback(cd);
				}
			});
		} else {
			CallbackData cd = new CallbackData();
			cd.setCallbackType(IMonitorManager.METHOD_ENVIRONMENT_DATA_GET);
			cd.setStatus((short) -5);
			dataCallback(cd);
		}
	}


}

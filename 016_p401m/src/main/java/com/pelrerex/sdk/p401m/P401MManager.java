/*
 * Drives a BLE sleep-monitoring device through one shared manager that turns app calls into typed
 * protocol messages and turns incoming frames into callbacks. Most public commands check the
 * Bluetooth state, then on sTheadExecutor send a message with requestDevice or postDevice, map a
 * successful reply into a domain bean and hand it to dataCallback tagged with a callback-type
 * string. Incoming bytes go the other way through handleData. It slides a window to find a packet
 * header, then buffers the frame up to the header's length. Device-initiated frames (frame type 1)
 * go to listeners and dataCallback, and other frames are queued in mReceiveDataPack. dataCallback
 * also fans device-state and work-status posts out to their listener lists. History download
 * chains a summary query, a per-summary detail read and an analysis step.
 */
package com.pelrerex.sdk.p401m;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.medica.xiangshui.jni.AlgorithmUtils;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.Queue;
import com.pelrerex.sdk.manager.ble.BleManager;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.p401m.P401MDataPacket.AlarmConfigReq;
import com.pelrerex.sdk.p401m.P401MDataPacket.AlarmGetReq;
import com.pelrerex.sdk.p401m.P401MDataPacket.AlarmGetRsp;
import com.pelrerex.sdk.p401m.P401MDataPacket.AlarmPreviewReq;
import com.pelrerex.sdk.p401m.P401MDataPacket.CollectStatusReq;
import com.pelrerex.sdk.p401m.P401MDataPacket.CollectStatusRsp;
import com.pelrerex.sdk.p401m.P401MDataPacket.DetailResponse;
import com.pelrerex.sdk.p401m.P401MDataPacket.DevicePowerRsp;
import com.pelrerex.sdk.p401m.P401MDataPacket.DeviceStateRsp;
import com.pelrerex.sdk.p401m.P401MDataPacket.DeviceVersionRsp;
import com.pelrerex.sdk.p401m.P401MDataPacket.HistoryDataReq;
import com.pelrerex.sdk.p401m.P401MDataPacket.HistoryQuery;
import com.pelrerex.sdk.p401m.P401MDataPacket.HistoryQueryReq;
import com.pelrerex.sdk.p401m.P401MDataPacket.HistoryQueryRsp;
import com.pelrerex.sdk.p401m.P401MDataPacket.HistorySummary;
import com.pelrerex.sdk.p401m.P401MDataPacket.LoginReq;
import com.pelrerex.sdk.p401m.P401MDataPacket.MusicConfigReq;
import com.pelrerex.sdk.p401m.P401MDataPacket.MusicConfigRsp;
import com.pelrerex.sdk.p401m.P401MDataPacket.NoticeRsp;
import com.pelrerex.sdk.p401m.P401MDataPacket.NoticeRsp.NoticeItem;
import com.pelrerex.sdk.p401m.P401MDataPacket.OffPillowAlarmConfigReq;
import com.pelrerex.sdk.p401m.P401MDataPacket.OffPillowAlarmConfigRsp;
import com.pelrerex.sdk.p401m.P401MDataPacket.PacketBody;
import com.pelrerex.sdk.p401m.P401MDataPacket.PacketHead;
import com.pelrerex.sdk.p401m.P401MDataPacket.ProductInfoRsp;
import com.pelrerex.sdk.p401m.P401MDataPacket.RawDataRsp;
import com.pelrerex.sdk.p401m.P401MDataPacket.RealtimeDataRsp;
import com.pelrerex.sdk.p401m.P401MDataPacket.SleepAidConfigReq;
import com.pelrerex.sdk.p401m.P401MDataPacket.SleepAidConfigRsp;
import com.pelrerex.sdk.p401m.P401MDataPacket.StructureDesc;
import com.pelrerex.sdk.p401m.P401MDataPacket.StructureDesc.FieldDesc;
import com.pelrerex.sdk.p401m.P401MDataPacket.UpgradeReq;
import com.pelrerex.sdk.p401m.P401MDataPacket.UpgradeRsp;
import com.pelrerex.sdk.p401m.P401MDataPacket.WorkStatusRsp;
import com.pelrerex.sdk.p401m.domain.AlarmInfo;
import com.pelrerex.sdk.p401m.domain.Analysis;
import com.pelrerex.sdk.p401m.domain.BatteryBean;
import com.pelrerex.sdk.p401m.domain.CollectStatus;
import com.pelrerex.sdk.p401m.domain.Detail;
import com.pelrerex.sdk.p401m.domain.DeviceState;
import com.pelrerex.sdk.p401m.domain.HistoryData;
import com.pelrerex.sdk.p401m.domain.LoginBean;
import com.pelrerex.sdk.p401m.domain.MusicConfig;
import com.pelrerex.sdk.p401m.domain.OriginalData;
import com.pelrerex.sdk.p401m.domain.RealTimeData;
import com.pelrerex.sdk.p401m.domain.SleepAidConfig;
import com.pelrerex.sdk.p401m.domain.Summary;
import com.pelrerex.sdk.p401m.domain.WorkStatus;
import com.pelrerex.sdk.p401m.util.AnalysisUtil;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.util.StringUtil;
import com.pelrerex.sdk.util.TimeUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A singleton: release drops the static reference, so the next getInstance builds a fresh manager
 * with empty listener lists and a cleared parser state.
 */
public class P401MManager extends BleManager implements IMonitorManager {
	/**
	 * Created lazily under the class lock by getInstance and set back to null by release.
	 */
	private static P401MManager sManager;
	/**
	 * Set on the first non-empty raw-data chunk so that AlgorithmUtils.filterInit runs before the
	 * first filterParse; it stays true until changed through setAlgorithmInit.
	 */
	private boolean isAlgorithmInit = false;

	private P401MManager(Context context) {
		super(context);
	}

	/**
	 * The context is used only when the instance is created; later calls return the existing
	 * instance and ignore their argument.
	 */
	public synchronized static P401MManager getInstance(Context context) {
		if (sManager == null) {
			sManager = new P401MManager(context);
		}
		return sManager;
	}

	/**
	 * Setting this to false makes the next non-empty raw-data chunk call filterInit again.
	 */
	public void setAlgorithmInit(boolean isAlgorithmInit) {
		this.isAlgorithmInit = isAlgorithmInit;
	}

	public boolean isAlgorithmInit() {
		return this.isAlgorithmInit;
	}

	/**
	 * Listener lists ignore null and duplicate entries. They are copy-on-write, so a listener may
	 * be added or removed from inside a callback while these lists are being iterated.
	 */
	private CopyOnWriteArrayList<P401MHelper.WorkStatusListener> workStatusListeners = new CopyOnWriteArrayList<P401MHelper.WorkStatusListener>();
	public void addWorkStatusListener(P401MHelper.WorkStatusListener workStatusListener) {
		if (workStatusListener != null && !workStatusListeners.contains(workStatusListener)) {
			workStatusListeners.add(workStatusListener);
		}
	}

	public void removeWorkStatusListener(P401MHelper.WorkStatusListener workStatusListener) {
		workStatusListeners.remove(workStatusListener);
	}

	/**
	 * Called from dataCallback for work_status_post results, on the thread that runs dataCallback.
	 */
	private void callbackWorkStatus(WorkStatus workStatus) {
		for (P401MHelper.WorkStatusListener workStatusListener : workStatusListeners) {
			workStatusListener.onWorkStatusChanged(workStatus);
		}
	}

	@Override
	public void release() {
		// The superclass is released first, then the static reference is cleared; listeners
		// registered on this instance are not carried over to the next one.
		super.release();
		sManager = null;
	}

	/**
	 * Takes fresh frame and message sequence numbers from the static counters on BasePacketHead
	 * and PacketBody, then delegates to the full overload.
	 */
	public DataPacket buildDataPacket(byte frameType, short msgType, DataPacket.BasePacket basePack) {
		byte frameSenquence = DataPacket.BasePacketHead.getSenquence();
		short msgSenquence = PacketBody.getPackSenquence();
		return buildDataPacket(frameType, frameSenquence, msgType, msgSenquence, basePack);
	}

	/**
	 * frameSeq and msgType arrive as short but are narrowed to byte, so only their low 8 bits
	 * reach the packet; a frameSeq of 300, for example, is sent as 44.
	 */
	public DataPacket buildDataPacket(byte frameType, short frameSeq, short msgType, short msgSeq, DataPacket.BasePacket basePack) {
		P401MDataPacket pack = new P401MDataPacket();
		pack.msg = new PacketBody((byte) msgType, msgSeq, basePack);
		pack.fill(frameType, (byte) frameSeq);
		return pack;
	}

	//**************************************************************
	// 设备API实现

	public void login(final String deviceId, final int memId, final int timestamp, final int timezone) {
		// An empty device id or a member id of zero or less is rejected at once with status -3 on
		// login_device, before Bluetooth is checked or anything is sent.
		if (TextUtils.isEmpty(deviceId) || memId <= 0) {
			CallbackData cd = new CallbackData();
			cd.setCallbackType("login_device");
			cd.setStatus((short) -3);
			dataCallback(cd);
			return;
		}
		if (!checkBluetoothState("login_device")) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The worker thread waits one second before the first login request goes out.
				SystemClock.sleep(1000);
				String log = TAG + " login deviceId:" + deviceId + ",memId:" + memId + ",timezone:" + timezone + ",timestamp:" + timestamp + ",date:"
						+ StringUtil.getDate(timestamp);
				SdkLog.log(log);
				// The login body carries a self-describing field list: field type 2, 4 bytes wide,
				// for the member id and field type 3, 4 bytes wide, for the timezone. values is
				// filled in the order of desc.descs by matching each field type.
				StructureDesc desc = new StructureDesc(new FieldDesc[]{new FieldDesc((byte) 2, (byte) 4), new FieldDesc((byte) 3, (byte) 4)});
				Object[] values = new Object[desc.descs.length];
				for (int i = 0; i < values.length; i++) {
					switch (desc.descs[i].type) {
					case 2:
						values[i] = memId;
						break;
					case 3:
						values[i] = timezone;
						break;
					}
				}

				// The id is encoded with the platform default charset into a fixed 13-byte field:
				// longer ids are cut to 13 bytes and shorter ones are zero-padded, so a 10-byte id
				// leaves the last 3 bytes 0.
				byte[] deviceIdBytes = new byte[13];
				byte[] tmp = deviceId.getBytes();
				int tmpLen = tmp.length;
				if (tmpLen > deviceIdBytes.length) {
					tmpLen = deviceIdBytes.length;
				}
				System.arraycopy(tmp, 0, deviceIdBytes, 0, tmpLen);

				DataPacket.BasePacket content = new LoginReq(deviceIdBytes, timestamp, desc, values);
				// Up to 6 login attempts, each followed on success by up to 6 product-info reads;
				// the first non-null info ends the task with a LoginBean. A successful login whose
				// 6 product-info reads all return null moves on to the next login attempt.
				for (int i = 0; i < 6; i++) {
					CallbackData cd = requestDevice((short) 0, content);
					cd.setCallbackType("login_device");
					SdkLog.log(TAG + " login i:" + i + ",res:" + cd);
					if (cd.isSuccess()) {
						for (int j = 0; j < 6; j++) {
							ProductInfoRsp info = getProductInfo();
							SdkLog.log(TAG + " login getProductInfo j:" + j + ",info:" + info);
							if (info != null) {
								LoginBean bean = new LoginBean();
								bean.setDeviceId(info.deviceId);
								// The hardware version is the main version read as a character
								// followed by the decimal minor version, so a main value of 65 and
								// a minor of 2 give "A2".
								bean.setHardwareVersion((char) (info.hardwareMainVer) + String.valueOf(info.hardwareMinorVer));
								cd.setResult(bean);
								dataCallback(cd);
								return;
							}
						}
					}
				}

				// Reached only when no attempt produced product info: the failure is reported with
				// status -3, and then the connection is dropped.
				CallbackData cd = new CallbackData();
				cd.setCallbackType("login_device");
				cd.setStatus((short) -3);
				dataCallback(cd);
				disconnect(false);
			}
		});
	}

	/**
	 * Returns null when Bluetooth is not ready or checkCallbackDataStatus rejects the reply to
	 * message 27; login retries on null.
	 */
	private ProductInfoRsp getProductInfo() {
		ProductInfoRsp info = null;
		if (checkBluetoothState()) {
			CallbackData cd = requestDevice((short) 27);
			if (checkCallbackDataStatus(cd)) {
				info = (ProductInfoRsp) cd.getResult();
			}
		}
		return info;
	}

	/**
	 * Message 26; on success the raw CollectStatusRsp is replaced by a CollectStatus bean holding
	 * state and timestamp, and on failure the CallbackData is reported as returned.
	 */
	public void collectStatusGet(int timeout) {
		if (!checkBluetoothState("collect_status_get")) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				CallbackData cd = requestDevice((short) 26);
				cd.setCallbackType("collect_status_get");
				if (cd.isSuccess()) {
					CollectStatusRsp rsp = (CollectStatusRsp) cd.getResult();
					CollectStatus bean = new CollectStatus();
					bean.setCollectState(rsp.status);
					bean.setTimestamp(rsp.timestamp);
					cd.setResult(bean);
				}
				dataCallback(cd);
			}
		});

	}

	/**
	 * Stamps the request with the current Unix time in seconds, narrowed to int, and sends message
	 * 25 with the given status byte and timeout.
	 */
	private CallbackData setDeviceStatus(byte status, int timeout) {
		int timestamp = (int) ((System.currentTimeMillis() / 1000) & 0xffffffff);
		DataPacket.BasePacket content = new CollectStatusReq(timestamp, status);
		CallbackData cd = requestDevice((short) 25, content, timeout);
		return cd;
	}

	public void collectStart(int timeout) {

	}

	public boolean collectStartSyn() {
		return false;
	}

	/**
	 * Stops collection by sending status 0 through setDeviceStatus with the caller's timeout.
	 */
	public void collectStop(int timeout) {
		if (!checkBluetoothState("collect_stop")) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData cd = setDeviceStatus((byte) 0, timeout);
				cd.setCallbackType("collect_stop");
				dataCallback(cd);
			}
		});
	}

	public boolean collectStopSyn() {
		return false;
	}

	/**
	 * Notice type 0 starts realtime data, 1 stops it, and 2 and 3 start and stop raw data. All
	 * four go out through postNotify with notice value 0.
	 */
	public void realDataView(int timeout) {
		if (!checkBluetoothState("realtime_data_start")) {
			return;
		}
		postNotify((byte) 0, (byte) 0, "realtime_data_start", timeout);
	}

	public boolean realDataViewSyn() {
		return false;
	}

	public void realDataStopView(int timeout) {
		if (!checkBluetoothState("realtime_data_stop")) {
			return;
		}
		postNotify((byte) 1, (byte) 0, "realtime_data_stop", timeout);
	}

	public boolean realDataStopViewSyn() {
		return false;
	}

	public void startSeeRawData(int timeout) {
		if (!checkBluetoothState("raw_data_start")) {
			return;
		}
		postNotify((byte) 2, (byte) 0, "raw_data_start", timeout);
	}

	public void stopSeeRawData(int timeout) {
		if (!checkBluetoothState("raw_data_stop")) {
			return;
		}
		postNotify((byte) 3, (byte) 0, "raw_data_stop", timeout);
	}

	/**
	 * Message 28; on success the result becomes a BatteryBean with the charging state and battery
	 * level from DevicePowerRsp.
	 */
	public void electrGet(int timeout) {
		if (!checkBluetoothState("battery_get")) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData cd = requestDevice((short) 28, timeout);
				cd.setCallbackType("battery_get");
				if (cd.isSuccess()) {
					DevicePowerRsp rsp = (DevicePowerRsp) cd.getResult();
					BatteryBean bean = new BatteryBean();
					bean.setChargingState(rsp.chargeStatus);
					bean.setQuantity(rsp.batteryPer);
					cd.setResult(bean);
				}
				dataCallback(cd);
			}
		});

	}

	/**
	 * Parser state for handleData, kept across calls so that a frame may arrive split over several
	 * chunks. It is not synchronized, so calls to handleData must not overlap.
	 */
	private byte[] headBuf = new byte[8];
	private Queue headQueue = new Queue(9);
	private PacketHead heade = new PacketHead();
	private P401MDataPacket packet;
	/**
	 * False while searching for a header, true while msgBuffer is being filled with the rest of
	 * the frame.
	 */
	private boolean bMatchFlag = false;
	/**
	 * Allocated to the header's length, which must cover the 8 header bytes as well, because the
	 * header is put into it first.
	 */
	private ByteBuffer msgBuffer;

	/**
	 * Byte-by-byte header sync: the queue holds 8 bytes and a candidate header is accepted only
	 * when bytes 0 and 1 match the 18/-17 marker and byte 4 is zero. When the queue is full and
	 * the marker does not match, one byte is dropped so the window slides forward by one.
	 */
	private boolean tryMatchHead(Queue queue, byte[] headBuf, byte ch, PacketHead head) {
		queue.write(ch);
		if (queue.full()) {
			if ((queue.get(0) == 18) && (queue.get(1) == -17) && (queue.get(4) == 0)) {

				// The 8 queued bytes (queue size minus one, as the ring keeps one slot free) are
				// copied, filling the 8-byte headBuf.
				for (int i = 0; i < queue.size() - 1; i++)
					headBuf[i] = queue.get(i);
				// A candidate with the marker that fails to parse has two bytes dropped, so the
				// same false marker at positions 0 and 1 is not tried again and the window resumes
				// from the old byte 2.
				if (head.parse(headBuf)) {
					// Emptying the queue makes the next header search start with the first byte
					// after this frame.
					queue.clear();
					return true;
				} else {
					queue.read();
					queue.read();
					return false;
				}
			} else {
				queue.read();
			}
		}
		return false;
	}

	/**
	 * Accepts chunks of any length. For example, a header length of 20 means the 8 header bytes
	 * plus 12 more bytes, possibly spread over later chunks, are collected before check and parse
	 * run.
	 */
	public void handleData(byte[] data) {
		for (byte value : data) {
			if (!bMatchFlag) {
				if (tryMatchHead(headQueue, headBuf, value, heade)) {
					bMatchFlag = true;
					packet = new P401MDataPacket();
					msgBuffer = ByteBuffer.allocate(heade.length).order(ByteOrder.BIG_ENDIAN);
					msgBuffer.limit(heade.length);
					msgBuffer.position(0);
					((PacketHead) packet.head).parse(headBuf);
					msgBuffer.put(headBuf);
				}
			} else {
				// The guard keeps put within the buffer; once position reaches limit the frame is
				// complete and is processed.
				if (msgBuffer.position() < msgBuffer.limit()) {
					msgBuffer.put(value);
				}
				if (msgBuffer.position() == msgBuffer.limit()) {
					bMatchFlag = false;
					// Rewinding lets check and parse each read the whole frame, header included;
					// both run before either result is used.
					msgBuffer.position(0);
					boolean check = packet.check(msgBuffer);
					boolean parse = packet.parse(msgBuffer);
					if (check && parse) {
						// 处理接收的数据
						if (packet.head.frameType == 1) {
							// Each device-initiated frame ends in exactly one dataCallback at the
							// bottom of this branch, with status 0, the frame type, the raw body
							// and the message type, whatever that type is.
							CallbackData callbackData = new CallbackData();
							callbackData.setStatus((short) 0);
							callbackData.setFrameType(packet.head.frameType);
							callbackData.setData(packet.msg.getPacketBody());
							callbackData.setMsgType(packet.msg.type);
							// Of the device-initiated types handled here, only type 5 gets an
							// acknowledgement. It is sent after the state list is parsed and
							// carries the frame number, message type, body sequence and a success
							// response.
							if (packet.msg.type == 5) {
								parsePostData(packet.msg.type, packet.msg.content, callbackData);

								ackDevice(packet.head.frameNum, packet.msg.type, ((PacketBody) packet.msg).senquence, new DataPacket.BaseRspPacket(0, true));

							} else if (packet.msg.type == 26) {
								// The collect-status post passes on only the status value, not the
								// timestamp.
								CollectStatusRsp rsp = (CollectStatusRsp) packet.msg.content;
								callbackData.setCallbackType("collect_status_post");
								callbackData.setResult(rsp.status);
							} else if (packet.msg.type == 7) {
								RealtimeDataRsp realUpReport = (RealtimeDataRsp) packet.msg.content;
								if (realUpReport != null) {
									RealTimeData realTimeValue = new RealTimeData();
									// Only the first row of values is read. Each column is routed
									// by its field type, and columns beyond the shorter of the two
									// lengths are ignored. Heart rate, breath rate and status keep
									// the low 8 bits, so 0x1234 as heart rate becomes 0x34, which
									// is 52. The two flags, temperature and humidity keep the low
									// 16 bits, and the status value is kept whole.
									int[] values = realUpReport.values[0];
									for (int i = 0; i < values.length && i < realUpReport.desc.descs.length; i++) {
										switch (realUpReport.desc.descs[i].type) {
										case 1:
											realTimeValue.setHeartRate((short) ((values[i]) & 0xff));
											break;
										case 0:
											realTimeValue.setBreathRate((short) ((values[i]) & 0xff));
											break;
										case 2:
											realTimeValue.setStatus((byte) ((values[i]) & 0xff));
											break;
										case 3:
											realTimeValue.setStatusValue((values[i]));
											break;
										case 5:
											realTimeValue.setSleepFlag((values[i]) & 0xffff);
											break;
										case 6:
											realTimeValue.setWakeFlag((values[i]) & 0xffff);
											break;
										case 16:
											realTimeValue.setTemp((values[i]) & 0xffff);
											break;
										case 17:
											realTimeValue.setHumidity((values[i]) & 0xffff);
											break;
										}
									}

									// A sleep or wake flag of exactly 1 raises an extra
									// sleep_state_post callback ahead of the realtime_data one.
									if (realTimeValue.getWakeFlag() == 1 || realTimeValue.getSleepFlag() == 1) {
										CallbackData cbData = new CallbackData();
										cbData.setCallbackType("sleep_state_post");
										cbData.setStatus((short) 0);
										cbData.setResult(realTimeValue);
										dataCallback(cbData);
									}

									callbackData.setCallbackType("realtime_data");
									callbackData.setResult(realTimeValue);
									// Realtime listeners are called directly here, in addition to
									// the dataCallback that follows.
									callbackRealtimeData(realTimeValue);
								}
							} else if (packet.msg.type == 29) {
								RawDataRsp rawData = (RawDataRsp) packet.msg.content;
								int len = 0;
								if (rawData != null && rawData.values != null) {
									len = rawData.values.length;
								}
								OriginalData orData = new OriginalData();
								orData.setRawData(rawData.values);

								if (len > 0) {

									// The filter is set up on the first non-empty raw chunk,
									// before filterParse is first used.
									if (!isAlgorithmInit()) {
										setAlgorithmInit(true);
										AlgorithmUtils.filterInit();
									}
									// The result is read as groups of 4 floats. Element 0 of each
									// group is taken as breath rate and element 1 as heart rate,
									// the other two are dropped, and a trailing partial group is
									// ignored, so 10 floats give 2 samples.
									float[] res = AlgorithmUtils.filterParse(rawData.values, 0);
									int resLen = (res == null) ? 0 : res.length;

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
								callbackData.setCallbackType("raw_data");
								callbackData.setResult(orData);
								callbackOriginalData(orData);
							} else {
								// Remaining device-initiated types go through parsePostData; only
								// type 68 gets a callback type and result there.
								parsePostData(packet.msg.type, packet.msg.content, callbackData);
							}
							dataCallback(callbackData);
						} else {
							// Frames that are not device-initiated are offered to mReceiveDataPack
							// under the key built by buildCallbackKey.
							mReceiveDataPack.offer(packet, packet.buildCallbackKey());
						}
					}
				}
			}
		}
	}

	/**
	 * Fills in the callback type and result in place and returns the same object; for types other
	 * than 5 and 68 only the log line is written.
	 */
	protected CallbackData parsePostData(byte msgType, DataPacket.BasePacket packet, CallbackData callbackData) {
		SdkLog.log(TAG + " parsePost msgType:" + msgType);
		switch (msgType) {
		case 5:
			DeviceStateRsp rsp = (DeviceStateRsp) packet;
			callbackData.setCallbackType("device_state_post");
			callbackData.setResult(rsp.list);
			break;
		case 68:
			WorkStatusRsp wsr = (WorkStatusRsp) packet;
			callbackData.setCallbackType("work_status_post");
			callbackData.setResult(wsr.bean);
			break;

		}

		return callbackData;
	}

	/**
	 * Synchronized, so calls from different threads pass through super.dataCallback and the
	 * listener fan-out one at a time. The superclass always sees the callback first. After that, a
	 * device_state_post is sent item by item to device-state listeners and a work_status_post goes
	 * to work-status listeners.
	 */
	@Override
	public synchronized void dataCallback(CallbackData callbackData) {
		super.dataCallback(callbackData);
		// Callback types are compared by value, so an equal string built some other way matches
		// too.
		if ("device_state_post".equals(callbackData.getCallbackTypeName())) {
			// A null or empty state list reaches no listener.
			List<DeviceState> list = (List<DeviceState>) callbackData.getResult();
			if (list != null && list.size() > 0) {
				for (DeviceState item : list) {
					callbackDeviceState(item);
				}
			}

		} else if ("work_status_post".equals(callbackData.getCallbackTypeName())) {
			WorkStatus item = (WorkStatus) callbackData.getResult();
			callbackWorkStatus(item);
		}
	}

	/**
	 * Message 66 with the on/off byte and duration; the reply is reported unchanged under
	 * music_config_set.
	 */
	public void musicConfigSet(final byte onoff, final short duration) {
		if (!checkBluetoothState("music_config_set")) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				DataPacket.BasePacket basePack = new MusicConfigReq(onoff, duration);
				CallbackData cd = requestDevice((short) 66, basePack);
				cd.setCallbackType("music_config_set");
				dataCallback(cd);
			}
		});

	}

	public void musicConfigGet() {
		if (!checkBluetoothState("music_config_get")) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// The callback type is set after the mapping, so it is attached on success and on
				// failure alike.
				CallbackData cd = requestDevice((short) 67);
				if (cd.isSuccess()) {
					MusicConfigRsp rsp = (MusicConfigRsp) cd.getResult();
					MusicConfig config = new MusicConfig();
					config.setOnoff(rsp.onoff);
					config.setDuration(rsp.duration);
					cd.setResult(config);
				}
				cd.setCallbackType("music_config_get");
				dataCallback(cd);
			}
		});
	}

	/**
	 * Bundles all six values into a SleepAidConfig and sends it as message 55; the reply is
	 * reported unchanged.
	 */
	public void sleepAidConfigSet(final byte musicFlag, final short musicId, final byte volume, final byte circleMode, final byte smartFlag,
			final short sleepAidDuration) {
		if (!checkBluetoothState("sleepaid_config_set")) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				SleepAidConfig config = new SleepAidConfig(musicFlag, musicId, volume, circleMode, smartFlag, sleepAidDuration);
				SleepAidConfigReq packet = new SleepAidConfigReq(config);
				CallbackData cd = requestDevice((short) 55, packet);
				cd.setCallbackType("sleepaid_config_set");
				dataCallback(cd);
			}
		});
	}

	/**
	 * Message 56; on success the result is replaced by the config carried in SleepAidConfigRsp.
	 */
	public void sleepAidConfigGet() {
		if (!checkBluetoothState("sleepaid_config_get")) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData cd = requestDevice((short) 56);
				if (cd.isSuccess()) {
					SleepAidConfigRsp rsp = (SleepAidConfigRsp) cd.getResult();
					cd.setResult(rsp.config);
				}
				cd.setCallbackType("sleepaid_config_get");
				dataCallback(cd);
			}
		});
	}

	/**
	 * Message 64 for the given alarm id; on success the result is replaced by the response's list.
	 */
	public void alarmGet(final byte alarmId) {
		if (!checkBluetoothState("alarm_get")) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				AlarmGetReq packet = new AlarmGetReq(alarmId);
				CallbackData cd = requestDevice((short) 64, packet);
				if (cd.isSuccess()) {
					AlarmGetRsp rsp = (AlarmGetRsp) cd.getResult();
					cd.setResult(rsp.list);
				}
				cd.setCallbackType("alarm_get");
				dataCallback(cd);
			}
		});
	}

	/**
	 * Copies all thirteen arguments into an AlarmInfo and sends it as message 57; the reply is
	 * reported unchanged under alarm_set.
	 */
	public void alarmSet(final byte alarmId, final byte enable, final byte smartAwaken, final byte smartOffset, final byte hour, final byte minute,
			final byte repeat, final byte snoozeCount, final byte snoozeDuration, final byte volume, final short musicId, final int timestamp,
			final byte useFul) {
		if (!checkBluetoothState("alarm_set")) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				AlarmInfo config = new AlarmInfo();
				config.setAlarmId(alarmId);
				config.setEnable(enable);
				config.setSmartAwaken(smartAwaken);
				config.setSmartOffset(smartOffset);
				config.setHour(hour);
				config.setMinute(minute);
				config.setRepeat(repeat);
				config.setSnoozeCount(snoozeCount);
				config.setSnoozeDuration(snoozeDuration);
				config.setVolume(volume);
				config.setMusicId(musicId);
				config.setTimestamp(timestamp);
				config.setUseFul(useFul);
				AlarmConfigReq packet = new AlarmConfigReq(config);
				CallbackData cd = requestDevice((short) 57, packet);
				cd.setCallbackType("alarm_set");
				dataCallback(cd);
			}
		});
	}

	/**
	 * Message 65 with the action, music id and volume; the reply is reported unchanged.
	 */
	public void alarmPreview(final byte action, final short musicId, final byte volume) {
		if (!checkBluetoothState("alarm_preview")) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				AlarmPreviewReq packet = new AlarmPreviewReq(action, musicId, volume);
				CallbackData cd = requestDevice((short) 65, packet);
				cd.setCallbackType("alarm_preview");
				dataCallback(cd);
			}
		});
	}

	/**
	 * Message 69 with the enable and action bytes; the reply is reported unchanged.
	 */
	public void offPillowAlarmSet(final byte enable, final byte action) {
		if (!checkBluetoothState("off_pillow_alarm_set")) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				OffPillowAlarmConfigReq packet = new OffPillowAlarmConfigReq(enable, action);
				CallbackData cd = requestDevice((short) 69, packet);
				cd.setCallbackType("off_pillow_alarm_set");
				dataCallback(cd);
			}
		});
	}

	/**
	 * Message 70; on success the result is replaced by the config carried in
	 * OffPillowAlarmConfigRsp.
	 */
	public void offPillowAlarmGet() {
		if (!checkBluetoothState("off_pillow_alarm_get")) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData cd = requestDevice((short) 70);
				if (cd.isSuccess()) {
					OffPillowAlarmConfigRsp rsp = (OffPillowAlarmConfigRsp) cd.getResult();
					cd.setResult(rsp.config);
				}
				cd.setCallbackType("off_pillow_alarm_get");
				dataCallback(cd);
			}
		});
	}

	/**
	 * Message 68 is the same type the device posts by itself, but this reply is tagged
	 * work_status_get, so dataCallback does not forward it to work-status listeners.
	 */
	public void workStatusGet() {
		if (!checkBluetoothState("work_status_get")) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData cd = requestDevice((short) 68);
				if (cd.isSuccess()) {
					WorkStatusRsp rsp = (WorkStatusRsp) cd.getResult();
					cd.setResult(rsp.bean);
				}
				cd.setCallbackType("work_status_get");
				dataCallback(cd);
			}
		});
	}

	/**
	 * Notice type -16 with value 0 and a fixed timeout of 3000, tagged wait_confirm.
	 */
	public void waitConfirm() {
		if (!checkBluetoothState("wait_confirm")) {
			return;
		}
		postNotify((byte) -16, (byte) 0, "wait_confirm", 3000);
	}

	/**
	 * Wraps a single notice item in NoticeRsp, sends it as message 6 through postDevice rather
	 * than requestDevice, and reports the outcome under the given callback type.
	 */
	protected void postNotify(final byte notifyType, final byte notifyValue, final String callbackType, final int timeout) {
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				NoticeItem item = new NoticeItem(notifyType, notifyValue);
				NoticeRsp content = new NoticeRsp(item);
				CallbackData cd = postDevice((short) 6, content, timeout);
				cd.setCallbackType(callbackType);
				dataCallback(cd);
			}
		});
	}

	public void deviceOper(byte type, byte id, byte[] param, int timeout, IResultCallback callback) {

	}

	public CallbackData deviceOper(byte type, byte id, byte[] param, int timeout) {
		return null;
	}

	public void getDeviceInfo(int timeout) {

	}

	/**
	 * Query type 1 on message 9; returns the record count from the reply, or -1 when the request
	 * fails or has no result.
	 */
	private int queryHistoryRange(int startTime, int endTime) {
		HistoryQuery query = new HistoryQuery(startTime, endTime);
		DataPacket.BasePacket content = new HistoryQueryReq((byte) 1, query);
		CallbackData cd = requestDevice((short) 9, content);
		SdkLog.log(TAG + " queryHistoryRange cd:" + cd);
		HistoryQueryRsp rangeData = null;
		if (cd.isSuccess()) {
			rangeData = (HistoryQueryRsp) cd.getResult();
		}
		return rangeData != null ? rangeData.count : -1;
	}

	/**
	 * Returns null when Bluetooth is not ready or the last of up to 6 attempts, spaced 500 ms
	 * apart, has a non-zero status. With status 0 it returns an empty list when there is no
	 * result, and otherwise one Summary per HistorySummary.
	 */
	private List<Summary> querySummarySync(int startTime, int endTime) {
		if (checkBluetoothState()) {
			HistoryQuery query = new HistoryQuery(startTime, endTime);
			DataPacket.BasePacket content = new HistoryQueryReq((byte) 0, query);
			CallbackData cd = null;
			for (int i = 0; i < 6; i++) {
				cd = requestDevice((short) 36, content);
				SdkLog.log(TAG + " querySummarySync i:" + i + ",data:" + cd);
				if (cd.isSuccess()) {
					break;
				}
				SystemClock.sleep(500);
			}
			HistorySummary[] summarys = null;
			// The seconds are multiplied by 1000L, so the arithmetic is done in long; int
			// arithmetic would overflow for a value such as 1,700,000,000 seconds.
			String log = TAG + " querySummary stime:" + StringUtil.DATE_FORMAT.format(new Date(startTime * 1000L)) + ",etime:"
					+ StringUtil.DATE_FORMAT.format(new Date(endTime * 1000L)) + ",cd:" + cd;
			SdkLog.log(log);
			if (cd.getStatus() == 0) {
				ArrayList<Summary> list = new ArrayList<Summary>();
				HistoryQueryRsp summaryData = (HistoryQueryRsp) cd.getResult();
				if (summaryData == null) {
					return list;
				}
				summarys = (HistorySummary[]) summaryData.responseMsg;
				int summDataLen = (summarys == null) ? 0 : summarys.length;
				for (int i = 0; i < summDataLen; i++) {
					Summary summ = new Summary();
					summ.setStartTime(summarys[i].startTime);
					// The timezone comes from the phone through TimeUtil, not from the device's
					// reply.
					summ.setTimezone(TimeUtil.getTimeZoneSecond());
					summ.setRecordCount(summarys[i].recordCount);
					summ.setStopMode(summarys[i].stopMode);
					summ.setArithmeticVer(summarys[i].algorithmVer);
					list.add(summ);
				}
				return list;
			}
		}
		return null;
	}

	/**
	 * count is sent as 16 bits, so 70000, for example, goes out as 4464.
	 */
	private CallbackData getHistoryData(int startTime, int startIndex, int count) {
		DataPacket.BasePacket content = new HistoryDataReq(startTime, startIndex, (short) (count & 0xffff), null);
		CallbackData cd = requestDevice((short) 38, content);
		return cd;
	}

	/**
	 * Fills four parallel arrays of length count, one column each, by requesting from startIndex
	 * and advancing by the rows received. Each round tries up to 6 times, 100 ms apart, and rounds
	 * are 100 ms apart. A negative count or start index, or Bluetooth not ready, gives null.
	 */
	private Detail queryDetailSync(int startTime, int startIndex, int count) {
		if (!checkBluetoothState()) {
			return null;
		}
		if (count < 0 || startIndex < 0) {
			return null;
		}
		int[] data1 = new int[count];
		int[] data2 = new int[count];
		int[] data3 = new int[count];
		int[] data4 = new int[count];
		CallbackData cd = null;
		while (true) {
			DetailResponse data = null;
			for (int i = 0; i < 6; i++) {
				cd = getHistoryData(startTime, startIndex, count);
				if (cd.isSuccess()) {
					data = (DetailResponse) cd.getResult();
					break;
				}
				SystemClock.sleep(100);
			}
			if (data == null || data.values == null) {
				return null;
			}

			// received is capped by the response's count, by the rows actually present and by the
			// space left, so count 100, startIndex 90 and a 20-row reply copy only 10 rows.
			int received = Math.min(data.count, data.values.length);
			received = Math.min(received, count - startIndex);
			for (int j = 0; j < received; j++) {
				int[] value = data.values[j];
				// A single row with fewer than 4 values abandons the whole read with null.
				if (value == null || value.length < 4) {
					return null;
				}
				data1[startIndex + j] = value[0];
				data2[startIndex + j] = value[1];
				data3[startIndex + j] = value[2];
				data4[startIndex + j] = value[3];
			}
			if (received > 0) {
				startIndex += received;
			}
			// Completion is tested before progress, so a count of 0 returns an empty Detail after
			// one successful request.
			if (startIndex >= count) {
				Detail detail = new Detail();
				detail.setData1(data1);
				detail.setData2(data2);
				detail.setData3(data3);
				detail.setData4(data4);
				return detail;
			}
			// A round that adds no rows returns null instead of repeating the same request
			// forever.
			if (received <= 0) {
				return null;
			}
			SystemClock.sleep(100);
		}
	}

	// 下载历史数据，需要调详情、统计数据接口
	public void downHistory(final int startTime, final int endTime, final int sex) {
		// A null summary list reports -3. Otherwise the status is 0 with one HistoryData per
		// summary whose detail read succeeded; summaries with a failed detail read are dropped, so
		// the list may be shorter than the summaries or empty.
		if (!checkBluetoothState("history_data_download")) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				SdkLog.log(TAG + " downHistory stime:" + StringUtil.DATE_FORMAT.format(new Date(startTime * 1000L)) + ",etime:"
						+ StringUtil.DATE_FORMAT.format(new Date(endTime * 1000L)) + ",sex:" + sex);
				List<Summary> summarys = querySummarySync(startTime, endTime);
				int size = (summarys == null) ? -1 : summarys.size();
				SdkLog.log(TAG + " downHistory querySummarySync size:" + size + ",dType:" + getDeviceType());
				CallbackData cd = new CallbackData();
				cd.setCallbackType("history_data_download");
				if (size == -1) {
					cd.setStatus((short) -3);
					dataCallback(cd);
				} else {
					cd.setStatus((short) 0);
					List<HistoryData> list = new ArrayList<HistoryData>();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							Summary summ = summarys.get(i);
							SdkLog.log(TAG + " downHistory i:" + i + ",summ:" + summ);
							// Each detail read starts at index 0 and asks for the summary's record
							// count.
							Detail detail =queryDetailSync(summ.getStartTime(), 0, summ.getRecordCount());
							SdkLog.log(TAG + " downHistory i:" + i + ",detail:" + detail);
							if (detail != null) {
								// sex is used only here, as input to AnalysisUtil.analysData.
								Analysis analys = AnalysisUtil.analysData(summ, detail, sex);
								 SdkLog.log(TAG + " downHistory i:" + i + ",analys:" + analys);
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
			}
		});
	}

	public void sendUpdateSummary(DataPacket.BaseUpdateSummary data, int timeout) {

	}

	/**
	 * Upgrade type 0 on message 21, up to 6 attempts 500 ms apart; an attempt succeeds only when
	 * the reply reports a count of exactly 1.
	 */
	public boolean sendUpdateSummarySync(DataPacket.BaseUpdateSummary data, int timeout) {
		if (checkBluetoothState()) {
			DataPacket.BasePacket content = new UpgradeReq((byte) 0, data);
			for (int i = 0; i < 6; i++) {
				CallbackData cd = requestDevice((short) 21, content, timeout);
				UpgradeRsp resp = (UpgradeRsp) cd.getResult();
				SdkLog.log(TAG + " sendUpdateSummary i:" + i + ",data:" + cd);
				if (cd.isSuccess() && resp.count == 1) {
					return true;
				}
				SystemClock.sleep(500);
			}
			return false;
		}
		return false;
	}

	public void sendUpdateDetail(DataPacket.UpdateDetail data, int timeout) {

	}

	/**
	 * Upgrade type 1 on message 21 with the same retry pattern, but here any positive count in the
	 * reply counts as success.
	 */
	public boolean sendUpdateDetailSync(DataPacket.UpdateDetail data, int timeout) {
		if (checkBluetoothState()) {
			DataPacket.BasePacket content = new UpgradeReq((byte) 1, data);
			for (int i = 0; i < 6; i++) {
				CallbackData cd = requestDevice((short) 21, content, timeout);
				UpgradeRsp resp = (UpgradeRsp) cd.getResult();
				SdkLog.log(TAG + " sendUpdateDetail i:" + i + ",data:" + cd);
				if (cd.isSuccess() && resp.count > 0) {
					return true;
				}
				SystemClock.sleep(500);
			}
			return false;
		}
		return false;
	}

	/**
	 * Message 20 with the caller's timeout; on success the result is replaced by the version from
	 * DeviceVersionRsp.
	 */
	public void getDeviceVersion(int timeout) {
		if (!checkBluetoothState("device_version")) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData cd = requestDevice((short) 20, timeout);
				cd.setCallbackType("device_version");
				if (cd.isSuccess()) {
					DeviceVersionRsp resp = (DeviceVersionRsp) cd.getResult();
					cd.setResult(resp.version);
				}
				dataCallback(cd);
			}
		});
	}

	public byte[] getHeartbeatData() {
		return null;
	}

	/**
	 * Fed from dataCallback, which hands it one DeviceState per item of a device_state_post list.
	 */
	private CopyOnWriteArrayList<DeviceStateListener> deviceStateListeners = new CopyOnWriteArrayList<DeviceStateListener>();

	public void addDeviceStateListener(DeviceStateListener deviceStateListener) {
		if (deviceStateListener != null && !deviceStateListeners.contains(deviceStateListener)) {
			deviceStateListeners.add(deviceStateListener);
		}
	}

	public void removeDeviceStateListener(DeviceStateListener deviceStateListener) {
		deviceStateListeners.remove(deviceStateListener);
	}

	private void callbackDeviceState(DeviceState deviceState) {
		for (DeviceStateListener deviceStateListener : deviceStateListeners) {
			deviceStateListener.onDeviceStateChanged(deviceState);
		}
	}

	/**
	 * Called on the thread that runs dataCallback, once for each state in a posted list.
	 */
	public static interface DeviceStateListener {
		public void onDeviceStateChanged(DeviceState deviceState);
	}

	/**
	 * Called directly from handleData, on whatever thread delivers the bytes, before the matching
	 * realtime_data dataCallback.
	 */
	private CopyOnWriteArrayList<RealtimeDataListener> mRealtimeDataListeners = new CopyOnWriteArrayList<RealtimeDataListener>();

	public void addRealtimeDataListener(RealtimeDataListener realtimeDataListener) {
		if (realtimeDataListener != null && !mRealtimeDataListeners.contains(realtimeDataListener)) {
			mRealtimeDataListeners.add(realtimeDataListener);
		}
	}

	public void removeRealtimeDataListener(RealtimeDataListener realtimeDataListener) {
		mRealtimeDataListeners.remove(realtimeDataListener);
	}

	private void callbackRealtimeData(RealTimeData realTimeData) {
		for (RealtimeDataListener realtimeDataListener : mRealtimeDataListeners) {
			realtimeDataListener.onReceive(realTimeData);
		}
	}

	public static interface RealtimeDataListener {
		public void onReceive(RealTimeData realTimeData);
	}

	/**
	 * Called from handleData once per raw-data frame; breath and heart rates are set only when the
	 * chunk was non-empty.
	 */
	private CopyOnWriteArrayList<OriginalDataListener> mOriginalDataListeners = new CopyOnWriteArrayList<OriginalDataListener>();

	public void addOriginalDataListener(OriginalDataListener originalDataListener) {
		if (originalDataListener != null && !mOriginalDataListeners.contains(originalDataListener)) {
			mOriginalDataListeners.add(originalDataListener);
		}
	}

	public void removeOriginalDataListener(OriginalDataListener originalDataListener) {
		mOriginalDataListeners.remove(originalDataListener);
	}

	private void callbackOriginalData(OriginalData originalData) {
		for (OriginalDataListener originalDataListener : mOriginalDataListeners) {
			originalDataListener.onReceive(originalData);
		}
	}

	public static interface OriginalDataListener {
		public void onReceive(OriginalData originalData);
	}

}

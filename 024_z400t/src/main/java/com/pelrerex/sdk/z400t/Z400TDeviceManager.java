/*
 * Turns a byte stream from a BLE device into framed messages and offers request operations for
 * that device on top of `BleManager`. `handleData` scans incoming bytes for an 8-byte header,
 * collects the rest of the frame into a buffer sized by the header length, then checks and parses
 * it. Frames of type 1 become `CallbackData` and go to `dataCallback`; all other frames go into
 * `mReceiveDataPack` under their frame sequence. Public operations check Bluetooth state, usually
 * run on `sTheadExecutor`, send through `requestDevice` or `postDevice`, map replies into domain
 * beans and report them with a numeric callback type. The header-matching fields are shared across
 * successive `handleData` calls, and `deviceVersion` is set by `login`.
 */
package com.pelrerex.sdk.z400t;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.Queue;
import com.pelrerex.sdk.manager.ble.BleManager;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.manager.ble.DataPacket.BaseEnvironmentPacket;
import com.pelrerex.sdk.manager.ble.DataPacket.BasePacket;
import com.pelrerex.sdk.manager.ble.DataPacket.BasePacketHead;
import com.pelrerex.sdk.manager.ble.DataPacket.BaseUpdateSummary;
import com.pelrerex.sdk.manager.ble.DataPacket.CommonReq;
import com.pelrerex.sdk.manager.ble.DataPacket.UpdateDetail;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.util.StringUtil;
import com.pelrerex.sdk.util.TimeUtil;
import com.pelrerex.sdk.z400t.Z400TDataPacket.CollectStatusReq;
import com.pelrerex.sdk.z400t.Z400TDataPacket.CollectStatusRsp;
import com.pelrerex.sdk.z400t.Z400TDataPacket.DevicePowerRsp;
import com.pelrerex.sdk.z400t.Z400TDataPacket.DeviceVersionRsp;
import com.pelrerex.sdk.z400t.Z400TDataPacket.HistoryDataReq;
import com.pelrerex.sdk.z400t.Z400TDataPacket.HistoryQuery;
import com.pelrerex.sdk.z400t.Z400TDataPacket.HistoryQueryReq;
import com.pelrerex.sdk.z400t.Z400TDataPacket.HistoryQueryRsp;
import com.pelrerex.sdk.z400t.Z400TDataPacket.HistorySummary;
import com.pelrerex.sdk.z400t.Z400TDataPacket.LoginReq;
import com.pelrerex.sdk.z400t.Z400TDataPacket.NoticeRsp;
import com.pelrerex.sdk.z400t.Z400TDataPacket.NoticeRsp.NoticeItem;
import com.pelrerex.sdk.z400t.Z400TDataPacket.PacketBody;
import com.pelrerex.sdk.z400t.Z400TDataPacket.PacketHead;
import com.pelrerex.sdk.z400t.Z400TDataPacket.ProductInfoRsp;
import com.pelrerex.sdk.z400t.Z400TDataPacket.RealtimeDataRsp;
import com.pelrerex.sdk.z400t.Z400TDataPacket.StructureDesc;
import com.pelrerex.sdk.z400t.Z400TDataPacket.StructureDesc.FieldDesc;
import com.pelrerex.sdk.z400t.Z400TDataPacket.UpgradeReq;
import com.pelrerex.sdk.z400t.Z400TDataPacket.UpgradeRsp;
import com.pelrerex.sdk.z400t.Z400TDataPacket.Z400TDetailRsp;
import com.pelrerex.sdk.z400t.domain.Analysis;
import com.pelrerex.sdk.z400t.domain.BatteryBean;
import com.pelrerex.sdk.z400t.domain.CollectStatus;
import com.pelrerex.sdk.z400t.domain.Detail;
import com.pelrerex.sdk.z400t.domain.HistoryData;
import com.pelrerex.sdk.z400t.domain.LoginBean;
import com.pelrerex.sdk.z400t.domain.RealTimeData;
import com.pelrerex.sdk.z400t.domain.Summary;
import com.pelrerex.sdk.z400t.domain.TempData;
import com.pelrerex.sdk.z400t.util.AnalysisUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Z400TDeviceManager extends BleManager implements IMonitorManager{
	
	/**
	 * Written only through `setAlgorithmInit` and read only through `isAlgorithmInit`; nothing
	 * else in this class touches it.
	 */
	private boolean isAlgorithmInit=false;
	
	/**
	 * Set by `login` from the product info reply by joining the main and minor software versions
	 * as "main.minor", so 2 and 3 give 2.3. It is only logged afterwards, in `downHistory`.
	 */
	private float deviceVersion=0;
	
	/**
	 * Private, so instances come only from `getInstance`.
	 */
	private Z400TDeviceManager(Context context) {
		super(context);
	}

	private static Z400TDeviceManager sManager;

	/**
	 * 单例获取
	 * 
	 * @param context
	 *            Context
	 * @return Z400TDeviceManager
	 */
	public static synchronized Z400TDeviceManager getInstance(Context context) {

		// The first call creates the instance; later calls return the same one and ignore the
		// context they pass. `synchronized` makes concurrent first calls create a single instance.
		if (sManager == null) {
			sManager = new Z400TDeviceManager(context);
		}
		return sManager;
	}
	
	public void setAlgorithmInit(boolean isAlgorithmInit) {
		this.isAlgorithmInit=isAlgorithmInit;
	}
	
	public boolean isAlgorithmInit() {
		return isAlgorithmInit;
	}
	
	@Override
	public void release() {
		super.release();
		// Clearing the singleton makes the next `getInstance` call build a new manager on a fresh
		// context.
		sManager=null;
	}

	/**
	 * This manager acts as its own master.
	 */
	@Override
	public BleManager getMaster() {
		return this;
	}

	/**
	 * Receives the 8 header bytes of a matched candidate. It is reused for every frame and copied
	 * to the start of `msgBuffer`.
	 */
	private byte[] headBuf = new byte[8];
	/**
	 * Sliding window over incoming bytes used only while searching for a header.
	 */
	private Queue headQueue = new Queue(9);
	/**
	 * Header parsed during matching; its `length` decides the size of the frame buffer.
	 */
	private PacketHead heade = new PacketHead();
	/**
	 * Allocated anew for each frame. It holds the whole frame, header included, and is full when
	 * position reaches limit.
	 */
	private ByteBuffer msgBuffer;
	// 是否匹配包头成功
	private boolean bMatchFlag = false;

	/**
	 * Frame currently being assembled; a new object is created on every header match.
	 */
	private Z400TDataPacket packet;

	/**
	 * 尝试解析包头
	 * @param queue
	 * @param headBuf
	 * @param ch
	 * @param head
	 * @return true包头解析成功，false包头解析失败
	 */
	private boolean tryMatchHead(Queue queue, byte[] headBuf, byte ch, PacketHead head) {
		// Each byte enters the window; until the window is full no header can match and the method
		// returns false.
		queue.write(ch);
		if (queue.full()) {
			// The queue of 9 slots holds 8 bytes, as the ring keeps one slot free; a header
			// candidate needs the two marker bytes at positions 0 and 1 and a zero at position 4.
			// All 8 bytes are copied into headBuf.
			if (queue.get(0) == 18 && queue.get(1) == -17 && queue.get(4) == 0) {
				for (int i = 0; i < queue.size() - 1; i++) {
					headBuf[i] = queue.get(i);
				}
				if (head.parse(headBuf)) {
					// Clearing the window after a parsed header means the search for the next
					// header starts empty once this frame is complete.
					queue.clear();
					return true;
				} else {
					// read出两个上面的write
					queue.read();
					// Dropping both marker bytes moves the window two places past a candidate
					// whose header failed to parse.
					queue.read();
					return false;
				}
			} else {
				// 表示没有匹配到包头
				queue.read();
			}
		}
		// Reached on a partial window, a non-matching window, or a rejected candidate.
		return false;
	}

	@Override
	public void handleData(byte[] data) {
		super.handleData(data);
		// Each byte is handled by a two-state machine: while `bMatchFlag` is false it feeds header
		// matching, otherwise it fills `msgBuffer`.
		for (byte br : data) {
			// 这里表示没有解析出包头，继续寻找包头中
			if (!bMatchFlag) {
				// The header length counts the header itself, so a length under 8 could not even
				// hold `headBuf` and `put` would overflow; such headers are ignored. For example,
				// length 20 gives a 20-byte buffer: 8 header bytes, then 12 more bytes collected
				// from the stream.
				if (tryMatchHead(headQueue, headBuf, br, heade) && heade.length >= headBuf.length) {
					bMatchFlag = true;
					packet = new Z400TDataPacket();
					msgBuffer = ByteBuffer.allocate(heade.length).order(ByteOrder.BIG_ENDIAN);
					msgBuffer.limit(heade.length);
					msgBuffer.position(0);
					((PacketHead) packet.head).parse(headBuf);
					// The queue held only the header and was cleared on a match, so body
					// collection starts with the next incoming byte.
					msgBuffer.put(headBuf);
				}
			} else {
				// 包头已经解析出，开始解析其余部分
				if (msgBuffer.position() < msgBuffer.limit()) {
					// Guards against writing past the limit; the frame is finished in the same
					// iteration that fills the last byte.
					msgBuffer.put(br);
				}
				// 这里表示已经收集到了所有包的数据，开始解析数据包封装，最后进行数据回调等等
				if (msgBuffer.position() == msgBuffer.limit()) {
					// The flag is reset before checking and parsing, so the next byte starts a new
					// header search even when this frame is rejected. Rejected frames are dropped
					// with no callback.
					bMatchFlag = false;
					msgBuffer.position(0);
					boolean check = packet.check(msgBuffer);
					boolean parse = packet.parse(msgBuffer);
					// 这里解析成功，进行进一步处理
					if (check && parse) {

						// Only frames of type 1 are reported through `dataCallback`; every other
						// frame type is queued for threads waiting on that sequence.
						if (packet.head.type == 1) {

							CallbackData callbackData = new CallbackData();
							callbackData.setStatus((short) 0);
							callbackData.setFrameType(packet.head.type);
							callbackData.setData(packet.msg.getPacketBody());
							callbackData.setMsgType(packet.msg.type);

							if (packet.msg.type == 5) {
								// Message type 5 is answered with an acknowledgment that reuses
								// the frame and message sequences and carries a zero response. No
								// callback type is set in this branch, but the data is still
								// passed to `dataCallback` below.
								ackDevice(packet.head.senquence, packet.msg.type, ((PacketBody) packet.msg).senquence, new DataPacket.BaseRspPack((byte) 0, (byte) 0));
							} else if (packet.msg.type == 28) {
								// Battery report: only the percentage is passed on, as callback
								// 2009.
								DevicePowerRsp rsp = (DevicePowerRsp) packet.msg.content;
								callbackData.setCallbackType((short) 2009);
								callbackData.setResult(rsp.batteryPer);
							} else if (packet.msg.type == 26) {

								CollectStatusRsp resp = (CollectStatusRsp) packet.msg.content;
								callbackData.setCallbackType((short) 2003);
								// Any status other than 1 is reported as 0.
								callbackData.setResult(resp.status == 1 ? (byte) 1 : (byte) 0);
							} else if (packet.msg.type == 7) {

								RealtimeDataRsp realUpReport = (RealtimeDataRsp) packet.msg.content;
								if (realUpReport != null) {
									RealTimeData realTimeValue = new RealTimeData();
									// Only the first row of values is read.
									int[] values = realUpReport.values[0];

									// Taking the smaller count keeps the two arrays aligned: 4
									// values with 6 descriptors read only the first 4 descriptors.
									int fieldCount = Math.min(values.length, realUpReport.desc.descs.length);
									for (int i = 0; i < fieldCount; i++) {
										// Each descriptor's type decides which field the value at
										// the same index fills; types not listed here are ignored.
										switch (realUpReport.desc.descs[i].type) {
										case 0:
											// Only the low 16 bits are kept, so 0x12345 becomes
											// 0x2345.
											realTimeValue.setBreathRate((short) (values[i] & 0xffff));
											break;
										case 1:
											realTimeValue.setHeartRate((short) (values[i] & 0xffff));
											break;
										case 2:
											realTimeValue.setStatus((byte) values[i]);
											break;
										case 3:
											realTimeValue.setStatusValue(values[i]);
											break;
										case 5:
											realTimeValue.setSleepFlag(values[i]);
											break;
										case 6:
											realTimeValue.setWakeFlag(values[i]);
											break;
										case 16:
											realTimeValue.setTemp(values[i]);
											break;
										case 17:
											realTimeValue.setHumidity(values[i]);
											break;
										default:
											break;
										}
									}
									// A sleep or wake flag of 1 raises an extra 2002 callback with
									// the same bean, before the 2008 callback below.
									if (realTimeValue.getWakeFlag() == 1 || realTimeValue.getSleepFlag() == 1) {
										CallbackData cbData = new CallbackData();
										cbData.setCallbackType((short) 2002);
										cbData.setStatus((short) 0);
										cbData.setResult(realTimeValue);
										dataCallback(cbData);
									}
									callbackData.setCallbackType((short) 2008);
									callbackData.setResult(realTimeValue);
								}
							} else {
								// 其他不用处理，直接回调
								callbackData.setCallbackType(packet.msg.type);
								callbackData.setResult(packet.msg.content);
							}
							dataCallback(callbackData);
						} else {
							// 这里是拿来被其他线程使用的
							mReceiveDataPack.offer(packet, packet.head.senquence);
						}
					}
				}
			}
		}

	}
	
	public DataPacket buildDataPacket(byte packetType, byte msgType, BasePacket basePack) {
		// Takes the next frame and message sequences from the shared counters, then delegates.
		byte frameSenquence = BasePacketHead.getSenquence();
		short msgSenquence = PacketBody.getPackSenquence();
		return buildDataPacket(packetType, frameSenquence, msgType, msgSenquence, basePack);
	}

	/**
	 * Lets the caller supply both sequences, as the type 5 acknowledgment in `handleData` does.
	 * The body wraps the payload, and `fill` sets the header from the frame type and frame
	 * sequence.
	 */
	public DataPacket buildDataPacket(byte packetType, byte frameSenquence, byte msgType, short msgSenquence,
			BasePacket basePack) {

		Z400TDataPacket pack = new Z400TDataPacket();
		pack.msg = new PacketBody(msgType, msgSenquence, basePack);
		pack.fill(packetType, frameSenquence);
		return pack;
	}
	
	@Override
	protected void callbackState(CONNECTION_STATE state) {
		super.callbackState(state);
	}

	public void login(final String deviceId, final int memId, final int timestamp, final int timezone) {

		// An empty id or a non-positive member id fails at once with status -3 on callback 1001,
		// before any Bluetooth check or background work.
		if (TextUtils.isEmpty(deviceId) || memId <= 0) {
			CallbackData cd = new CallbackData();
			cd.setCallbackType((short) 1001);
			cd.setStatus((short) -3);
			dataCallback(cd);
			return;
		}
		if (!checkBluetoothState((short) 1001)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {

				// Waits one second on the worker thread before the first request.
				SystemClock.sleep(1000);
				SdkLog.log(TAG + " login" + " deviceId:" + deviceId + ",memId:" + memId + ",timezone:" + timezone
						+ ",timestamp:" + timestamp + ",date:" + StringUtil.getDate(timestamp));
				// Two 4-byte fields of types 2 and 3; the loop below fills each value by type,
				// memId for 2 and timezone for 3.
				StructureDesc desc = new StructureDesc(new FieldDesc[] { new FieldDesc((byte) 2, (byte) 4),
						new FieldDesc((byte) 3, (byte) 4) });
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
				// The id goes into a zero-padded 13-byte field using the platform default charset.
				// "ABC" fills 3 bytes and leaves 10 zeros; anything past 13 bytes is cut off.
				int len = 13;
				byte[] deviceIdBytes = new byte[len];
				byte[] tmp = deviceId.getBytes();
				int tmpLen = tmp.length;
				if (tmpLen > len) {
					tmpLen = len;
				}
				System.arraycopy(tmp, 0, deviceIdBytes, 0, tmpLen);

				BasePacket content = new LoginReq(deviceIdBytes, timestamp, desc, values);

				CallbackData cd = null;

				// Up to 6 login attempts. After each successful login, up to 6 product info reads
				// follow, so at worst 36 reads run. The first non-null info completes with
				// success.
				for (int i = 0; i < 6; i++) {
					cd = requestDevice((byte) 0, content);
					cd.setCallbackType((short) 1001);
				
					SdkLog.log(TAG + " login i:" + i + ",res:" + cd);
					if (cd.isSuccess()) {

						ProductInfoRsp info = null;

						for (int k = 0; k < 6; k++) {
							info = getProductInfo();
							SdkLog.log(TAG + " login getProductInfo j:" + k + ",info:" + info);
							if (info != null) {
								
								deviceVersion=Float.valueOf(info.softwareMainVer+"."+info.softwareMinorVer);
								
								LoginBean bean = new LoginBean();
								bean.setDeviceId(info.deviceId);
								// The main hardware version is cast to a char and the minor is
								// appended as a number, so 65 and 1 give "A1".
								bean.setHardwareVersion((char) info.hardwareMainVer + "" + info.hardwareMinorVer);
								cd.setResult(bean);
								dataCallback(cd);
								return;
							}
						}
					}
				}
				// Reached only when no attempt produced product info. It reports status -3 and
				// then disconnects.
				cd = new CallbackData();
				cd.setCallbackType((short) 1001);
				cd.setStatus((short) -3);
				dataCallback(cd);
				disconnect(false);
			}
		});
	}

	private CallbackData setDeviceStatus(byte status, int timeout) {
		// A mask with every bit set changes nothing; the value is the current epoch seconds
		// narrowed to int.
		int timestamp = (int) ((System.currentTimeMillis() / 1000) & 0xFFFF_FFFF_FFFF_FFFFl);
		BasePacket content = new CollectStatusReq(timestamp, status);
		// Sends message 25 carrying the time and the requested status.
		CallbackData cd = requestDevice((byte) 25, content, timeout);
		return cd;
	}

	public void collectStart(int timeout) {

	}

	public boolean collectStartSyn() {
		return true;
	}

	public void collectStop(int timeout) {
		if (!checkBluetoothState((short) 2005)) {
			return;
		}
		// Sends status 0 on the worker thread and reports the reply as callback 2005.
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {

				CallbackData data = setDeviceStatus((byte) 0, timeout);
				data.setCallbackType((short) 2005);
				dataCallback(data);
			}
		});

	}

	public boolean collectStopSyn() {
		if (checkBluetoothState()) {
			// Same request as `collectStop`, but on the caller's thread with a fixed 5000 ms
			// timeout.
			CallbackData data = setDeviceStatus((byte) 0, 5000);
			return data.isSuccess();
		} else {
			return false;
		}

	}

	public void realDataView(int timeout) {
		if (!checkBluetoothState((short) 2006)) {
			return;
		}
		// Notice type 0, value 0, reported as callback 2006.
		postNotify((byte) 0, (byte) 0, (short) 2006, timeout);
	}

	public boolean realDataViewSyn() {
		if (checkBluetoothState()) {

			NoticeItem item = new NoticeItem((byte) 0, (byte) 0);
			NoticeRsp content = new NoticeRsp(item);
			// Sends the same notice as `realDataView` through the `postDevice` overload that takes
			// no timeout.
			CallbackData cd = postDevice((byte) 6, content);

			return cd.isSuccess();
		} else {
			return false;
		}
	}

	public void realDataStopView(int timeout) {
		if (!checkBluetoothState((short) 2007)) {
			return;
		}
		// Notice type 1, value 0, reported as callback 2007.
		postNotify((byte) 1, (byte) 0, (short) 2007, timeout);
	}

	public boolean realDataStopViewSyn() {
		if (checkBluetoothState()) {

			NoticeItem item = new NoticeItem((byte) 1, (byte) 0);
			NoticeRsp content = new NoticeRsp(item);
			CallbackData cd = postDevice((byte) 6, content);

			return cd.isSuccess();
		} else {
			return false;
		}
	}

	/**
	 * 开启看见原始数据
	 * 
	 * @param timeout
	 */
	public void startSeeRawData(int timeout) {
		if (!checkBluetoothState((short) 2010)) {
			return;
		}
		// Notice type 2, value 0, reported as callback 2010.
		postNotify((byte) 2, (byte) 0, (short) 2010, timeout);
	}

	/**
	 * 停止看见原始数据
	 * 
	 * @param timeout
	 */
	public void stopSeeRawData(int timeout) {
		if (!checkBluetoothState((short) 2011)) {
			return;
		}
		// Notice type 3, value 0, reported as callback 2011.
		postNotify((byte) 3, (byte) 0, (short) 2011, timeout);
	}

	/**
	 * Shared path for notices: runs on the worker thread, sends message 6 with a single
	 * `NoticeItem`, and reports whatever comes back.
	 */
	private void postNotify(byte notifyType, byte notifyValue, short callbackType, int timeout) {
		final Runnable run = new Runnable() {

			@Override
			public void run() {
				NoticeItem item = new NoticeItem(notifyType, notifyValue);
				NoticeRsp content = new NoticeRsp(item);
				CallbackData cd = postDevice((byte) 6, content, timeout);
				// A callback type of 0 keeps the type already set on the reply; every caller here
				// passes a non-zero code.
				if (callbackType != 0) {
					cd.setCallbackType(callbackType);
				}
				dataCallback(cd);
			}
		};
		sTheadExecutor.execute(run);
	}

	private int queryHistoryRange(int startTime, int endTime) {
		HistoryQuery query = new HistoryQuery(startTime, endTime);
		// Query mode 1 as message 9. The count in the reply is returned, or -1 when the request
		// fails or has no result.
		BasePacket content = new HistoryQueryReq((byte) 1, query);
		CallbackData<HistoryQueryRsp> cd = requestDevice((byte) 9, content);
		SdkLog.log(TAG + " queryHistoryRange cd:" + cd);
		HistoryQueryRsp rangeData = null;
		if (cd.isSuccess()) {
			rangeData = (HistoryQueryRsp) cd.getResult();
		}
		if (rangeData != null) {
			return rangeData.count;
		} else {
			return -1;
		}

	}

	private List<Summary> querySummarySync(final int startTime, final int endTime) {

		if (checkBluetoothState()) {
			HistoryQuery query = new HistoryQuery(startTime, endTime);
			BasePacket content = new HistoryQueryReq((byte) 0, query);
			CallbackData data = null;
			// Query mode 0 as message 36, with up to 6 attempts spaced 500 ms apart; only the last
			// reply is used below.
			for (int i = 0; i < 6; i++) {
				data = requestDevice((byte) 36, content);
				SdkLog.log(TAG + " querySummarySync i:" + i + ",data:" + data);
				if (data.isSuccess()) {
					break;
				} else {
					SystemClock.sleep(500);
				}
			}

			HistorySummary[] summarys = null;

			// Multiplying by 1000L promotes to long. Second values such as 1,700,000,000 would
			// overflow int as milliseconds.
			String log = TAG + " querySummary" + " stime:" + StringUtil.DATE_FORMAT.format(new Date(startTime * 1000L))
					+ ",etime:" + StringUtil.DATE_FORMAT.format(new Date(endTime * 1000L)) + ",cd:" + data;
			SdkLog.log(log);
			// Status 0 gives a list, which is empty when there is no result. Any other status
			// gives null, which `downHistory` reports as failure.
			if (data.getStatus() == 0) {
				ArrayList<Summary> list = new ArrayList<Summary>();

				HistoryQueryRsp summaryData = (HistoryQueryRsp) data.getResult();
				if (summaryData == null) {
					return list;
				}
				summarys = (HistorySummary[]) summaryData.responseMsg;
				int summDataLen = summarys == null ? 0 : summarys.length;
				for (int i = 0; i < summDataLen; i++) {
					Summary summ = new Summary();

					summ.setStartTime(summarys[i].startTime);
					// The timezone comes from `TimeUtil.getTimeZoneSecond`, not from the device's
					// summary.
					summ.setTimezone(TimeUtil.getTimeZoneSecond());
					summ.setRecordCount(summarys[i].recordCount);
					summ.setStopMode(summarys[i].stopMode);
					summ.setFirmwareVers(summarys[i].algorithmVer);
					list.add(summ);
				}
				return list;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	private CallbackData getHistoryData(int startTime, int startIndex, int count) {

		// The count is masked to 16 bits, so 65536 records would be requested as 0. Each request
		// waits up to 30000 ms.
		BasePacket content = new HistoryDataReq(startTime, startIndex, (short) (count & 0xFFFF), null);
		CallbackData cd = requestDevice((byte) 37, content, 3000 * 10);
		return cd;
	}

	/**
	 * Fills six columns of `count` entries in chunks. Each request sends the current `startIndex`
	 * with the full count and gets up to 6 tries, 100 ms apart. Any failed or short reply discards
	 * the whole record by returning null.
	 */
	private Detail queryDetailSync(int startTime, int startIndex, int count) {

		if (checkBluetoothState()) {
			int[] data1 = new int[count];
			int[] data2 = new int[count];
			int[] data3 = new int[count];
			int[] data4 = new int[count];
			int[] temp = new int[count];
			int[] humidity = new int[count];

			CallbackData callbackData = null;

			while (true) {
				Z400TDetailRsp data = null;
				for (int i = 0; i < 6; i++) {
					callbackData = getHistoryData(startTime, startIndex, count);
					SdkLog.log(TAG + " queryDetailSync i:" + i + ",startTime:" + startTime + ",startIndex:" + startIndex
							+ ",count:" + count + ",callbackData:" + callbackData);
					if (callbackData.isSuccess()) {
						data = (Z400TDetailRsp) callbackData.getResult();
						break;
					} else {
						SystemClock.sleep(100);
					}
				}

				if (data == null) {
					return null;
				}

				// Caps the rows taken from a reply at what is still missing. With `count` 250 and
				// `startIndex` 200, a reply of 100 rows contributes 50. A record with `count` 0
				// always ends here with null.
				int received = Math.min(data.count, count - startIndex);
				if (received <= 0 || data.values == null || data.values.length < received) {
					return null;
				}

				for (int j = 0; j < received; j++) {
					int[] values = data.values[j];
					// Each row needs at least six values, in column order: data1 to data4, then
					// temperature, then humidity.
					if (values == null || values.length < 6) {
						return null;
					}
					data1[startIndex + j] = values[0];
					data2[startIndex + j] = values[1];
					data3[startIndex + j] = values[2];
					data4[startIndex + j] = values[3];
					temp[startIndex + j] = values[4];
					humidity[startIndex + j] = values[5];

				}
				// Moving `startIndex` makes the next request resume after the rows already stored.
				startIndex += received;
				if (startIndex >= count) {
					break;
				}
				SystemClock.sleep(100);
			}

			Detail detail = new Detail();
			detail.setData1(data1);
			detail.setData2(data2);
			detail.setData3(data3);
			detail.setData4(data4);
			detail.setTemp(temp);
			detail.setHumidity(humidity);

			return detail;
		} else {
			return null;
		}

	}

	public void downHistory(final int startTime, final int endTime, final int sex) {

		if (!checkBluetoothState((short) 2014)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				SdkLog.log(TAG + " downHistory stime:" + StringUtil.DATE_FORMAT.format(new Date(startTime * 1000L))
						+ ",etime:" + StringUtil.DATE_FORMAT.format(new Date(endTime * 1000L)));

				int size;
				// A null summary list becomes -1, which ends the download with status -3.
				List<Summary> summarys = querySummarySync(startTime, endTime);
				size = summarys == null ? -1 : summarys.size();

				SdkLog.log(
						TAG + " downHistory querySummarySync size:" + size + ",dType:" + getDeviceType() + ",ver:" + deviceVersion);
				
				CallbackData cd = new CallbackData();
				cd.setCallbackType((short) 2014);

				if (size == -1) {
					cd.setStatus((short) -3);
					dataCallback(cd);
					return;
				} else {
					cd.setStatus((short) 0);
				}

				List<HistoryData> list = new ArrayList<HistoryData>();

				if (size > 0) {
					for (int i = 0; i < size; i++) {
						Summary summ = summarys.get(i);
						// Each summary's details are fetched from index 0 for its full record
						// count.
						Detail detail = queryDetailSync(summ.getStartTime(), 0, summ.getRecordCount());
						SdkLog.log(TAG + " downHistory i:" + i + ",summ:" + summ + ",detail:" + detail);
						// Summaries whose details fail are skipped, so the list reported with
						// status 0 can be shorter than the summary count.
						if (detail != null) {
							
							// `sex` is passed only to the analysis step.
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
		});

	}

	public void sendUpdateSummary(final BaseUpdateSummary summary, final int timeout) {

		if (!checkBluetoothState((short) 1005)) {

			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Runs the blocking upgrade-summary request on the worker thread and turns its
				// boolean into status 0 or -3 on callback 1005.
				boolean res = sendUpdateSummarySync(summary, timeout);
				CallbackData data = new CallbackData();
				data.setCallbackType((short) 1005);
				data.setStatus(res ? (short) 0 : (short) -3);
				dataCallback(data);

			}
		});
	}

	public boolean sendUpdateSummarySync(BaseUpdateSummary summary, int timeout) {
		if (checkBluetoothState()) {
			// Upgrade subtype 0 as message 21. Up to 6 attempts 500 ms apart; success needs a
			// reply count of exactly 1.
			BasePacket content = new UpgradeReq((byte) 0, summary);
			CallbackData cd = null;
			UpgradeRsp resp = null;
			for (int i = 0; i < 6; i++) {
				cd = requestDevice((byte) 21, content, timeout);
				resp = (UpgradeRsp) cd.getResult();
				// `isSuccess` is tested first, so `resp` is read only from a successful reply.
				if (cd.isSuccess() && resp.count == 1) {
					return true;
				} else {
					SystemClock.sleep(500);
				}
			}
			return false;
		} else {
			return false;
		}
	}

	public void sendUpdateDetail(final UpdateDetail detail, final int timeout) {

		if (!checkBluetoothState((short) 1006)) {

			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Same pattern as `sendUpdateSummary`, reported as callback 1006.
				boolean res = sendUpdateDetailSync(detail, timeout);
				CallbackData data = new CallbackData();
				data.setCallbackType((short) 1006);
				data.setStatus(res ? (short) 0 : (short) -3);
				dataCallback(data);

			}
		});

	}

	public boolean sendUpdateDetailSync(final UpdateDetail detail, final int timeout) {

		if (checkBluetoothState()) {
			// Upgrade subtype 1 as message 21. Up to 6 attempts 500 ms apart; any positive reply
			// count counts as success.
			BasePacket content = new UpgradeReq((byte) 1, detail);
			CallbackData data = null;
			UpgradeRsp resp = null;
			for (int i = 0; i < 6; i++) {
				data = requestDevice((byte) 21, content, timeout);
				resp = (UpgradeRsp) data.getResult();
				SdkLog.log(TAG + " sendUpdateDetail i:" + i + ",data:" + data);
				if (data.isSuccess() && resp.count > 0) {
					return true;
				}
				SystemClock.sleep(500);
			}
			return false;
		} else {
			return false;
		}

	}

	public void closeLowPowerWarnning(int timeout) {
		if (!checkBluetoothState((short) 2013)) {
			return;
		}
		// Notice type 16, value 1, reported as callback 2013.
		postNotify((byte) 16, (byte) 1, (short) 2013, timeout);

	}

	public void collectStatusGet(int timeout) {
		if (!checkBluetoothState((short) 2003)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Message 26 is sent without content. On success the raw reply is swapped for a
				// `CollectStatus`; on failure the reply is reported as it is.
				CallbackData cd = requestDevice((byte) 26, timeout);
				cd.setCallbackType((short) 2003);
				if (cd.isSuccess()) {
					CollectStatusRsp resp = (CollectStatusRsp) cd.getResult();
					CollectStatus collectStatus = new CollectStatus();
					collectStatus.setStatus(resp.status);
					collectStatus.setTimestamp(resp.timestamp);
					cd.setResult(collectStatus);
				}
				dataCallback(cd);

			}
		});

	}

	public void electrGet(int timeout) {
		if (!checkBluetoothState((short) 2009)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Message 28. On success both the charge state and the percentage go into a
				// `BatteryBean`.
				CallbackData data = requestDevice((byte) 28, timeout);
				data.setCallbackType((short) 2009);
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
	 * Sends message 27 with an empty `ProductInfoRsp` as content. It returns null when Bluetooth
	 * is unavailable or `checkCallbackDataStatus` rejects the reply.
	 */
	private ProductInfoRsp getProductInfo(){
		
		ProductInfoRsp info=null;
		
		if(checkBluetoothState()){
			BasePacket content = new ProductInfoRsp();
			CallbackData callbackData = requestDevice((byte) 27, content);
			boolean success=checkCallbackDataStatus(callbackData);
			if(success){
				info=(ProductInfoRsp)callbackData.getResult();
			}
		}
		return info;
	}

	public void getDeviceInfo(int timeout) {
		
	}

	public void getDeviceVersion(int timeout) {
		if (!checkBluetoothState((short) 1002)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Message 20. On success the result is reduced to the version field alone.
				CallbackData cd = requestDevice((byte) 20, timeout);
				cd.setCallbackType((short) 1002);
				if (cd.isSuccess()) {
					DeviceVersionRsp resp = (DeviceVersionRsp) cd.getResult();
					cd.setResult(resp.version);
				}
				dataCallback(cd);

			}
		});


	}

	public void getTempData(int timeout) {
		if (!checkBluetoothState((short) 2017)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Message 34. Temperature and humidity are copied from the environment reply into
				// a `TempData`.
				CallbackData cd = requestDevice((byte) 34, timeout);
				cd.setCallbackType((short) 2017);
				if (cd.isSuccess()) {
					BaseEnvironmentPacket resp = (BaseEnvironmentPacket) cd.getResult();
					TempData resObj=new TempData();
					resObj.setTemp(resp.eTemperature);
					resObj.setHumidity(resp.eHumidity);
					cd.setResult(resObj);
				}
				dataCallback(cd);

			}
		});

	}

	public byte[] getHeartbeatData() {
		return null;
	}

	/**
	 * Pass-through for raw payloads, always tagged as callback 1008. Status is -4 when Bluetooth
	 * is off and -1 when not connected; otherwise only the status and raw data of the reply are
	 * copied. It returns the result and does not call `dataCallback`.
	 */
	public CallbackData deviceOper(byte frameType, byte msgType, byte[] payload, int timeout) {
		CallbackData cd = new CallbackData();
		cd.setCallbackType((short) 1008);
		cd.setMsgType(msgType);
		if (!isBluetoothOpen()) {
			cd.setStatus((short) -4);
		}else if (!isConnected()) {
			cd.setStatus((short) -1);
		}else{
			CommonReq packet=new CommonReq(payload);
			SdkLog.log(TAG + " deviceOper frameType:" + frameType + ",msgType:" + msgType + ",packet:" + packet + ",timeout:" + timeout);
			CallbackData data = sendDevice(frameType, msgType, packet, timeout);
			SdkLog.log(TAG + " deviceOper sync data:" + data);
			cd.setStatus(data.getStatus());
			cd.setData(data.getData());
		}
		return cd;
	}

	/**
	 * Runs the blocking overload on the worker thread and hands its result to `callback` instead
	 * of `dataCallback`. With a null callback the result is dropped.
	 */
	public void deviceOper(final byte frameType, final byte msgType, final byte[] payload, final int timeout, final IResultCallback callback) {
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData data=deviceOper(frameType, msgType, payload, timeout);
				if(callback!=null){
					callback.onResultCallback(data);
				}
			}
		});
		
	}

}

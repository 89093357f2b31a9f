/*
 * Drives a sleep-monitoring Bluetooth device through one shared manager. Most public commands
 * check the Bluetooth state, then on the shared executor send a message type via requestDevice,
 * reduce the reply to a domain value and report it through dataCallback tagged with a METHOD_
 * constant. Incoming bytes reach handleData, which assembles frames into mReceivePack, pushes
 * type-65 sleep-status messages straight to the callback and hands head-type-3 frames to
 * mReceiveDataPack by sequence number. Login sets the user configuration, syncs the clock and
 * reads device identity. History sync chains a summary query, paged detail queries per session and
 * analysis.
 */
package com.pelrerex.sdk.core.sleepdot;

import android.content.Context;
import android.os.SystemClock;

import com.pelrerex.sdk.core.sleepdot.domain.Analysis;
import com.pelrerex.sdk.core.sleepdot.domain.Detail;
import com.pelrerex.sdk.core.sleepdot.domain.HistoryData;
import com.pelrerex.sdk.core.sleepdot.domain.LoginBean;
import com.pelrerex.sdk.core.sleepdot.domain.SleepStatus;
import com.pelrerex.sdk.core.sleepdot.domain.Summary;
import com.pelrerex.sdk.core.sleepdot.util.AnalysisUtil;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.BleManager;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.SdkLog;

import java.util.ArrayList;
import java.util.List;

public class SleepDotManager extends BleManager implements IMonitorManager {

	/**
	 * Process-wide singleton, created lazily by getInstance and cleared by release so the next
	 * getInstance builds a fresh manager.
	 */
	private static SleepDotManager sManager;

	protected SleepDotManager(Context context) {
		super(context);
	}

	/**
	 * Synchronized so concurrent first calls cannot build two managers; the context passed on
	 * later calls is ignored while an instance exists.
	 */
	public synchronized static SleepDotManager getInstance(Context context) {
		if (sManager == null) {// 避免多次new Instance()
			sManager = new SleepDotManager(context);
		}
		return sManager;
	}

	@Override
	public void release() {
		super.release();
		// Cleared after the base release so getInstance does not hand back the released manager.
		sManager = null;
	}
	
	public void getDeviceVersion(final int timeout) {
		if (!checkBluetoothState(IDeviceManager.METHOD_DEVICE_VERSION_GET)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Message type 18 carries no payload; on success the callback result is only the
				// version field, not the whole response object.
				CallbackData cd = requestDevice((byte) 18, timeout);
				cd.setCallbackType(METHOD_DEVICE_VERSION_GET);
				if (cd.isSuccess()) {
					SleepDotPacket.DevVerInfoRsp devVerInfoRsp = (SleepDotPacket.DevVerInfoRsp) cd.getResult();
					cd.setResult(devVerInfoRsp.version);
				}
				dataCallback(cd);
			}
		});
	}

	public void getDeviceInfo(int timeout) {

	}

	/**
	 * Frame currently being assembled by handleData; it is replaced after every complete frame,
	 * whether or not that frame parsed.
	 */
	private SleepDotPacket mReceivePack = new SleepDotPacket();

	public void login(final String deviceId, final int userId, final int timestamp, final int timezone) {
		// A non-positive user id is rejected with status -3 before the Bluetooth check, without
		// contacting the device.
		if (userId <= 0) {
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

				CallbackData data = null;
				// The one-second pause blocks only the executor thread, not the caller.
				SystemClock.sleep(1000);
				// Up to six attempts with no pause between them; data keeps the last reply, so
				// after six failures it is the sixth failed result.
				for (int i = 0; i < 6; i++) {
					data = setUserCfg(userId);// 1设置用户信息
					SdkLog.log(TAG + " setUserCfg i:" + i + ",data:" + data);
					if (data.isSuccess()) {
						break;
					}
				}
				data.setCallbackType(METHOD_LOGIN);
				if (data.isSuccess()) {
					// The clock-sync reply is not checked; only the product-info read below
					// decides whether login succeeds.
					syncTime(timestamp, timezone);// 2syncTime 设置时间至设备
					SleepDotPacket.DeviceInfo info = getProductInfo();// 3获取设备id与hardwareVersion
					if (info != null) {
						LoginBean bean = new LoginBean();
						bean.setDeviceId(info.deviceId);
						bean.setHardwareVersion(String.valueOf(info.usVerCode));
						data.setResult(bean);
					} else {
						// Missing device info reports login failure (-3) but keeps the connection,
						// whereas a user-config failure below also disconnects.
						data.setStatus((short) -3);
					}
					dataCallback(data);

				} else {
					data.setStatus((short) -3);
					dataCallback(data);
					// The callback is sent before the link is dropped.
					disconnect(false);
				}
			}
		});
	}

	/**
	 * Bytes are appended one at a time, so a frame may span several calls and one call may
	 * complete several frames; the buffer position is how much of the current frame has arrived.
	 */
	public void handleData(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			mReceivePack.buffer.put(data[i]);
			if (mReceivePack.buffer.position() >= 4) {
				int endFlag = 0;

				// 检查包尾标志
				endFlag = mReceivePack.buffer.getInt(mReceivePack.buffer.position() - 4);
				// A frame is complete when its last four bytes, read as an int in the buffer's
				// byte order, equal this end marker; until then bytes keep accumulating.
				if (endFlag != 610222125) {
					continue;
				}

				// Setting the limit to the received length lets check and parse see exactly this
				// frame.
				mReceivePack.buffer.limit(mReceivePack.buffer.position());
				if (mReceivePack.check() && mReceivePack.parse(mReceivePack.buffer)) {
					// Any parsed frame with message type 65, the type sleepStatusGet sends,
					// becomes a METHOD_SLEEP_STATUS callback with status 0, whether or not a
					// request asked for it.
					if (mReceivePack.msg.type == 65) {
						CallbackData callbackData = new CallbackData();
						callbackData.setStatus((short) 0);
						callbackData.setCallbackType(METHOD_SLEEP_STATUS);
						SleepDotPacket.SleepStatusRsp response = (SleepDotPacket.SleepStatusRsp) mReceivePack.msg.content;
						SleepStatus bean = new SleepStatus();
						bean.setSleepStatus(response.sleepStatus);
						bean.setWakeupStatus(response.wakeupStatus);
						callbackData.setResult(bean);
						dataCallback(callbackData);
					}
					if (mReceivePack.head.type == 3) {
						// Head type 3 frames go to mReceiveDataPack under their head sequence
						// number, independently of the type-65 branch above.
						mReceiveDataPack.offer(mReceivePack, mReceivePack.head.senquence);
					}

				}

				mReceivePack = new SleepDotPacket();
				mReceivePack.head = new SleepDotPacket.PacketHead();

			}
		}
	}

	// 自动生成帧序列号
	public DataPacket buildDataPacket(byte packetType, byte msgType, DataPacket.BasePacket basePack) {
		// The frame sequence comes from the shared counter in BasePacketHead, cast to a byte; the
		// message sequence is fixed at 0.
		byte frameSenquence = (byte) DataPacket.BasePacketHead.getSenquence();
		return buildDataPacket(packetType, frameSenquence, msgType, (short) 0, basePack);
	}

	public DataPacket buildDataPacket(byte packetType, byte frameSenquence, byte msgType, short msgSenquence, DataPacket.BasePacket basePack) {
		SleepDotPacket pack = new SleepDotPacket();
		pack.msg = new SleepDotPacket.PacketBody(msgType, basePack);
		pack.fill(packetType, frameSenquence);
		return pack;
	}

	private CallbackData setUserCfg(int userId) {

		SleepDotPacket.SetUserCfgReq user = new SleepDotPacket.SetUserCfgReq(userId);
		// Uses the requestDevice overload without a timeout argument, as does the clock sync
		// below.
		return requestDevice((byte) 32, user);
	}

	private void syncTime(int time, int zoneRawOfsSec) {
		// Timestamp and zone offset pass straight through; the last two fields are sent as zero.
		SleepDotPacket.SetTimeSyncReq time_ = new SleepDotPacket.SetTimeSyncReq(time, zoneRawOfsSec, (byte) 0, 0);
		requestDevice((byte) 16, time_);
	}

	// 2获取电量
	public void electrGet(final int timeout) {
		if (!checkBluetoothState(METHOD_ELECTR_GET)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// On success the callback result is reduced to the battery percentage field.
				CallbackData data = requestDevice((byte) 64, timeout);
				data.setCallbackType(METHOD_ELECTR_GET);
				if (data.isSuccess()) {
					SleepDotPacket.DevicePowerRsp rsp = (SleepDotPacket.DevicePowerRsp) data.getResult();
					data.setResult(rsp.batteryPer);
				}
				dataCallback(data);
			}
		});

	}

	// 3停止监测
	public void collectStop(final int timeout) {
		if (!checkBluetoothState(METHOD_COLLECT_STOP)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData data = requestDevice((byte) 48, timeout);
				data.setCallbackType(METHOD_COLLECT_STOP);
				dataCallback(data);
			}
		});
	}
	

	/**
	 * Runs on the caller's thread with no Bluetooth-state check and no callback; only the success
	 * flag is returned.
	 */
	public boolean collectStopSyn() {
		CallbackData cd = requestDevice((byte) 48);
		return cd.isSuccess();
	}

	// 5开始显示实时原始数据
	public void startSeeRawData(final int timeout) {

	}

	// 6停止显示实时原始数据
	public void stopSeeRawData(final int timeout) {

	}

	// 4开始显示实时数据
	public void realDataView(int timeout) {

	}

	public boolean realDataViewSyn() {
		return true;
	}

	// 5停止显示实时数据
	public void realDataStopView(int timeout) {

	}

	public boolean realDataStopViewSyn() {
		return true;
	}

	// 4同步数据
	public void downHistory(final int startTime, final int endTime) {
		if (!checkBluetoothState(METHOD_SYNC_DATA)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// 1 获取历史数据的summary
				List<Summary> summarys = querySummarySync(startTime, endTime);
				// A null summary list marks a failed query, mapped to size -1 and status -3; an
				// empty list is still a success with an empty result.
				int size = summarys == null ? -1 : summarys.size();
				CallbackData cd = new CallbackData();
				cd.setCallbackType(METHOD_SYNC_DATA);
				if (size == -1) {
					cd.setStatus((short) -3);
					dataCallback(cd);
					return;
				} else {
					cd.setStatus((short) 0);
				}
				// 2 获取历史数据的detail
				List<HistoryData> list = new ArrayList<HistoryData>();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						HistoryData sleepData = new HistoryData();
						Summary sum = summarys.get(i);
						// Detail is fetched by the session's start time and record count; a failed
						// detail query yields null, which is stored as is and handed to
						// AnalysisUtil.
						Detail detail = queryDetailSync(sum.getStartTime(), sum.getRecordCount());
						sleepData.setSummary(sum);
						sleepData.setDetail(detail);
						Analysis analys = AnalysisUtil.analysData(sleepData);
						sleepData.setAnaly(analys);
						list.add(sleepData);
					}
				}
				cd.setResult(list);
				dataCallback(cd);
			}
		});
	}

	// 7设置自动开启监测
	public void setAutoStart(final int hour, final int minute, final int timeLength, final int timeout) {

		if (!checkBluetoothState(METHOD_AUTO_START_SET)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// All seven days are enabled, so the schedule repeats daily whatever the input.
				SleepDotPacket.WeekBase week = new SleepDotPacket.WeekBase();
				week.bMON = true;
				week.bTUE = true;
				week.bWED = true;
				week.bTHU = true;
				week.bFRI = true;
				week.bSTA = true;
				week.bSUN = true;

				int m = minute;
				int h = hour;
				int t = timeLength;

				// 提前90分钟开始，时长增加90分钟
				m -= 30;
				h -= 1;
				t += 90;
				if (m < 0) {
					m += 60;
					h -= 1;
				}
				// For an input hour of 0 to 23, h falls to at least -2, so a single +24 wraps it
				// into the previous day.
				if (h < 0) {
					h += 24;
				}
				// Masks keep the low 8 and 16 bits before narrowing, so a length above 65535
				// minutes wraps.
				SleepDotPacket.SleepCfg cfg = new SleepDotPacket.SleepCfg((byte) (h & 0xff), (byte) (m & 0xff), (short) (t & 0xffff), week);
				SleepDotPacket.SetSleepCfgReq sleep = new SleepDotPacket.SetSleepCfgReq(cfg);
				CallbackData data = requestDevice((byte) 33, sleep, timeout);
				data.setCallbackType(METHOD_AUTO_START_SET);
				dataCallback(data);
			}
		});
	}

	public void collectStatusGet(final int timeout) {
		if (!checkBluetoothState(IMonitorManager.METHOD_COLLECT_STATUS)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Message type 66; the callback result is only the status field of the reply.
				CallbackData data = requestDevice((byte) 66, timeout);
				data.setCallbackType(IMonitorManager.METHOD_COLLECT_STATUS);
				if (data.isSuccess()) {
					SleepDotPacket.CollectStatusRsp rsp = (SleepDotPacket.CollectStatusRsp) data.getResult();
					data.setResult(rsp.status);
				}
				dataCallback(data);
			}
		});
	}

	public void sleepStatusGet(final int timeout) {

		if (!checkBluetoothState(IMonitorManager.METHOD_SLEEP_STATUS)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData data = requestDevice((byte) 65, timeout);
				data.setCallbackType(IMonitorManager.METHOD_SLEEP_STATUS);
				if (data.isSuccess()) {
					// Builds the same SleepStatus bean handleData builds for pushed type-65
					// messages.
					SleepDotPacket.SleepStatusRsp response = (SleepDotPacket.SleepStatusRsp) data.getResult();
					SleepStatus bean = new SleepStatus();
					bean.setSleepStatus(response.sleepStatus);
					bean.setWakeupStatus(response.wakeupStatus);
					data.setResult(bean);
				}
				dataCallback(data);
			}
		});
	}

	public void collectStart(int timeout) {
		// Reports success at once, without contacting the device or checking Bluetooth.
		CallbackData data = new CallbackData();
		data.setCallbackType(METHOD_COLLECT_START);
		data.setStatus((short) 0);
		dataCallback(data);
	}

	public boolean collectStartSyn() {
		return true;
	}

	private Detail queryDetailSync(final int startTime, final int count) {
		if (!checkBluetoothState()) {
			return null;
		}
		if (count < 0) {
			return null;
		}
		// Pages hold 100 records: count 250 gives circle 2 and lastCount 50, so pages start at 0,
		// 100 and 200 with sizes 100, 100 and 50.
		int circle = count / 100;// 循环的次数
		int lastCount = count % 100;// 最后一次需要同步的数据量
		int startPos = 0;
		int pageCount = 100;
		int[] feature1 = new int[count];
		int[] feature2 = new int[count];
		int[] statusFlag = new int[count];
		int[] eHumidity = new int[count];
		int[] eTemp = new int[count];
		// The loop runs circle+1 times; for count 200 the last pass still asks for 100 records at
		// offset 200, and the pos check below drops whatever comes back.
		for (int j = 0; j <= circle; j++) {
			startPos = j * 100;
			if (j == circle && lastCount != 0) {
				pageCount = lastCount;
			}
			
			SleepDotPacket.HistoryDetailQueryReq reqObj = new SleepDotPacket.HistoryDetailQueryReq(startTime, (short) (startPos & 0xffff), (byte) (pageCount & 0xff));
			CallbackData data = requestDevice((byte) 81, reqObj);
			// Any failed page makes the whole query return null, discarding pages already copied.
			if (data != null && data.getStatus() == 0) {
				SleepDotPacket.HistoryDetailQueryRsp queryData = (SleepDotPacket.HistoryDetailQueryRsp) data.getResult();
				SleepDotPacket.HistoryDetail[] details = (SleepDotPacket.HistoryDetail[]) queryData.responseMsg;
				if (details != null) {
					int len = details.length;
					for (int i = 0; i < len; i++) {
						SleepDotPacket.HistoryDetail detailBean = details[i];
						int pos = startPos + i;
						// Stops at the first null entry or once the index reaches count, so writes
						// stay inside the arrays.
						if (detailBean == null || pos >= count) {
							break;
						}
						feature1[pos] = detailBean.feature1;
						feature2[pos] = detailBean.feature2;
						statusFlag[pos] = detailBean.statusFlag;

						// Only the 502T type is cast to the subclass with humidity and
						// temperature; for other types those arrays stay zero.
						if (getDeviceType() == DeviceType.DEVICE_TYPE_SLEEPDOT_502T) {
							SleepDotPacket.Dot502THistoryDetail res = (SleepDotPacket.Dot502THistoryDetail) detailBean;
							eHumidity[pos] = res.eHumidity;
							eTemp[pos] = res.eTem;
						}

					}
				}
			} else {
				return null;
			}

		}
		// Every array has length count; slots no page filled remain 0.
		Detail detail = new Detail();
		detail.setFeature1(feature1);
		detail.setFeature2(feature2);
		detail.setStatusFlag(statusFlag);
		detail.seteHumidity(eHumidity);
		detail.seteTemp(eTemp);
		return detail;
	}

	private List<Summary> querySummarySync(final int startTime, final int endTime) {
		if (!checkBluetoothState()) {
			return null;
		}
		SleepDotPacket.HistoryQueryReq content = new SleepDotPacket.HistoryQueryReq(startTime, endTime);
		CallbackData data = null;
		// Up to six attempts, with a 500 ms pause after each failure, including the last.
		for (int i = 0; i < 6; i++) {
			data = requestDevice((byte) 80, content);
			if (data.isSuccess()) {
				break;
			}
			SystemClock.sleep(500);
		}
		if (data.isSuccess()) {
			List<Summary> list = new ArrayList<Summary>();
			SleepDotPacket.HistoryQueryRsp rsp = (SleepDotPacket.HistoryQueryRsp) data.getResult();
			// A successful reply without a response object counts as zero sessions, not as
			// failure.
			if (rsp == null) {
				return list;
			}
			SleepDotPacket.HistorySummary[] queryData = (SleepDotPacket.HistorySummary[]) rsp.responseMsg;
			int nowSecond = (int) (System.currentTimeMillis() / 1000);
			if (queryData != null) {
				for (int i = 0; i < queryData.length; i++) {
					// Keeps sessions that started within the last 12*30 days (31,104,000 seconds)
					// by the phone's clock; the product fits in an int.
					if (queryData[i].startTime >= nowSecond - 12*30 * 24 * 60 * 60) {

						Summary summ = new Summary();
						summ.setStartTime(queryData[i].startTime);
						summ.setRecordCount(queryData[i].recordCount);
						summ.setStopMode(queryData[i].stopMode);
						list.add(summ);
					}
				}
			}
			return list;
		} else {
			// downHistory turns this null into status -3.
			return null;
		}
	}

	public void sendUpdateSummary(final DataPacket.BaseUpdateSummary summary, final int timeout) {
		if (!checkBluetoothState(METHOD_UPGRADE_SUMMARY)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				boolean res = sendUpdateSummarySync(summary, timeout);
				CallbackData data = new CallbackData();
				data.setCallbackType(METHOD_UPGRADE_SUMMARY);
				// The boolean maps to status 0 or -3; the device's own status is not passed on.
				data.setStatus(res ? (short) 0 : (short) -3);
				dataCallback(data);
			}
		});

	}

	// 发送更新summary命令,成功则表示已经下发给单片机了
	public boolean sendUpdateSummarySync(final DataPacket.BaseUpdateSummary summary, final int timeout) {
		if (!checkBluetoothState()) {
			return false;
		}
		CallbackData cd = null;
		// Six tries with a 500 ms pause after each failure; only the success flag is read, no
		// reply content.
		for (int i = 0; i < 6; i++) {
			cd = requestDevice((byte) 82, summary, timeout);
			if (cd.isSuccess()) {
				return true;
			}
			SystemClock.sleep(500);
		}
		return false;
	}

	public void sendUpdateDetail(final DataPacket.UpdateDetail detail, final int timeout) {
		if (!checkBluetoothState(METHOD_UPGRADE_DETAIL)) {
			return;
		}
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

	public boolean sendUpdateDetailSync(final DataPacket.UpdateDetail detail, final int timeout) {
		if (!checkBluetoothState()) {
			return false;
		}
		CallbackData cd = null;
		// Same retry scheme as sendUpdateSummarySync, logging each attempt's result.
		for (int i = 0; i < 6; i++) {
			cd = requestDevice((byte) 83, detail, timeout);
			SdkLog.log(TAG + " sendUpdateDetailSync i:" + i + ",cd:" + cd);
			if (cd.isSuccess()) {
				return true;
			}
			SystemClock.sleep(500);
		}
		return false;
	}

	// 3获取设备id与hardwareVersion
	private SleepDotPacket.DeviceInfo getProductInfo() {

		// Null when Bluetooth is unusable or the type-17 request fails; login treats null as a
		// failed login.
		SleepDotPacket.DeviceInfo info = null;
		if (checkBluetoothState()) {
			CallbackData data = requestDevice((byte) 17);
			if (data.isSuccess()) {
				SleepDotPacket.DeviceInfoRsp rsp = (SleepDotPacket.DeviceInfoRsp) data.getResult();
				info = rsp.xDeviceInfo;
			}
		}
		return info;
	}

	public void deviceOper(final byte frameType, final byte msgType, final byte[] payload, final int timeout, final IResultCallback callback) {
		// Runs the synchronous overload on the executor; without a callback the result is dropped,
		// and dataCallback is not used.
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

	public CallbackData deviceOper(final byte frameType, final byte msgType, final byte[] payload, final int timeout) {
		// Status -4 means Bluetooth is off and -1 not connected; otherwise sendDevice's status and
		// raw data are copied onto this result, which keeps METHOD_DEVICE_OPER and the message
		// type.
		CallbackData cd = new CallbackData();
		cd.setCallbackType(METHOD_DEVICE_OPER);
		cd.setMsgType(msgType);
		if (!isBluetoothOpen()) {
			cd.setStatus((short) -4);
			return cd;
		}
		if (!isConnected()) {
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
}

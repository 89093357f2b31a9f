/*
 * Singleton Bluetooth LE manager for a sleep-monitoring device. Most public request methods first
 * check Bluetooth state, then run on sTheadExecutor: they call requestDevice with a numeric
 * message type, reduce the typed SleepDotPacket response to a simpler result, stamp a CallbackType
 * and deliver it through dataCallback. Incoming bytes go through handleData, which builds frames
 * in mReceivePack. Pushed sleep-state frames are reported directly, while response frames are
 * offered to mReceiveDataPack under buildCallbackKey. login chains user config, time sync and
 * product info; downHistory chains a summary query with one paged detail query per summary.
 */
package com.pelrerex.sdk.sleepdot;

import android.content.Context;
import android.os.SystemClock;

import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.BleManager;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.core.sleepdot.domain.Analysis;
import com.pelrerex.sdk.core.sleepdot.domain.Detail;
import com.pelrerex.sdk.core.sleepdot.domain.HistoryData;
import com.pelrerex.sdk.core.sleepdot.domain.LoginBean;
import com.pelrerex.sdk.core.sleepdot.domain.SleepStatus;
import com.pelrerex.sdk.core.sleepdot.domain.Summary;
import com.pelrerex.sdk.core.sleepdot.util.AnalysisUtil;
import com.pelrerex.sdk.util.SdkLog;

import java.util.ArrayList;
import java.util.List;

public class SleepDotManager extends BleManager implements IMonitorManager {
	
	/**
	 * The one shared instance; release clears it so the next getInstance builds a new manager.
	 */
	private static SleepDotManager sManager = null;
	
	/**
	 * Frame currently being assembled by handleData. After each end marker it is replaced by a new
	 * packet, whether or not that frame passed the check.
	 */
	private SleepDotPacket mReceivePack = new SleepDotPacket();
	
	protected SleepDotManager(Context context) {
		super(context);
	}
	
/**
 * Synchronized so concurrent first calls create only one instance; the context passed to later
 * calls is ignored while an instance exists.
 */
public static synchronized SleepDotManager getInstance(Context context) {
		
		if(sManager == null) {
			sManager = new SleepDotManager(context);
		}
		
		return sManager;
	}
	
	@Override
	public void release() {
		super.release();
		sManager = null;
	}

	/**
	 * Sends message type 18 with the given timeout. On success it replaces the DevVerInfoRsp
	 * result with its version field; a failed CallbackData is delivered with its status unchanged.
	 */
	public void getDeviceVersion(final int timeout) {
		if(!checkBluetoothState(CallbackType.DEVICE_VERSION_GET))
			return;
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				CallbackData cd = requestDevice((short) 18, timeout);
				cd.setCallbackType(CallbackType.DEVICE_VERSION_GET);
				if(cd.isSuccess()){
					SleepDotPacket.DevVerInfoRsp resp = (SleepDotPacket.DevVerInfoRsp) cd.getResult();
					cd.setResult(resp.version);
				}
				dataCallback(cd);
			}
		});
	}

	public void getDeviceInfo(int timeout) {

	}

	/**
	 * A userId of 0 or less is rejected with status -5 on the caller's thread, without any
	 * Bluetooth check. Otherwise the background task runs setUserCfg, then syncTime, then
	 * getProductInfo. Any failing step turns the result into status -3 and disconnects before the
	 * callback. On success the result is a LoginBean.
	 */
	public void login(final String deviceId, final int userId, final int timestamp, final int timezone) {
		if(userId<=0){
			CallbackData cd = new CallbackData();
			cd.setCallbackType(CallbackType.LOGIN_DEVICE);
			cd.setStatus((short) -5);
			dataCallback(cd);
			return;
		}
		
		if(!checkBluetoothState(CallbackType.LOGIN_DEVICE))
			return;
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Worst case before the time sync starts is 500 ms plus six setUserCfg attempts,
				// each followed by a 100 ms sleep (600 ms), plus the request times.
				SystemClock.sleep(500);
				CallbackData data = null;
				for (int i = 0; i < 6; i++) {
					data = setUserCfg(userId);
					SdkLog.log(TAG + " setUserCfg i:" + i + ",data:" + data);
					if(data.isSuccess()){
						break;
					}
					SystemClock.sleep(100);
				}
				// data is non-null here because the loop always runs at least once.
				data.setCallbackType(CallbackType.LOGIN_DEVICE);
				
				if (data.isSuccess()) {
					CallbackData cd = syncTime(timestamp, timezone);
					if (cd.isSuccess()) {
						SleepDotPacket.DeviceInfo info = getProductInfo();
						if (info != null) {
							LoginBean bean = new LoginBean();
							bean.setDeviceId(info.deviceId);
							bean.setHardwareVersion(String.valueOf(info.usVerCode));
							data.setResult(bean);
						} else {
							// Even when user config and time sync succeeded, missing product info
							// still fails the whole login.
							data.setStatus((short) -3);
						}
					}else{
						data.setStatus((short) -3);
					}
				} else {
					data.setStatus((short) -3);
				}
				
				// Disconnects on every failure path, so a failed login does not leave the
				// connection open.
				if(!data.isSuccess())
					disconnect(false);
				dataCallback(data);
			}
		});
	}

	/**
	 * Appends incoming bytes one at a time. After each byte, once at least four are buffered, it
	 * reads the int that ends at the current position. Frames that fail check or parse are dropped
	 * silently, and the buffer starts over either way.
	 */
	public void handleData(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			mReceivePack.buffer.put(data[i]);

			if (mReceivePack.buffer.position() >= 4) {
				// a frame is complete once its 4-byte end marker has been received
				int last = mReceivePack.buffer.getInt(mReceivePack.buffer.position() - 4);
				// The frame length is not consulted, so the first occurrence of these four bytes
				// ends the frame.
				if (last == 610222125) {

					// Limiting to the current position makes check and parse see only this frame's
					// bytes.
					mReceivePack.buffer.limit(mReceivePack.buffer.position());
					boolean check = mReceivePack.check();
					if (check) {
						if(mReceivePack.parse(mReceivePack.buffer)){
							
							// Frame type 1 carries device-initiated messages, and only message
							// type 0x41 is handled. Frame type 3 is handed to mReceiveDataPack.
							// Frames of any other type, and other type-1 messages, are discarded.
							if (mReceivePack.head.frameType == 1) {
								if (mReceivePack.msg.type == (byte)0x41) {
									CallbackData callbackData = new CallbackData();
									callbackData.setStatus((short) 0);
									callbackData.setCallbackType(CallbackType.SLEEP_STATE_POST);
									SleepDotPacket.SleepStatusRsp rsp = (SleepDotPacket.SleepStatusRsp) mReceivePack.msg.content;
									SleepStatus bean = new SleepStatus();
									bean.setSleepStatus(rsp.sleepStatus);
									bean.setWakeupStatus(rsp.wakeupStatus);
									callbackData.setResult(bean);
									dataCallback(callbackData);
								} 
							} else if (mReceivePack.head.frameType == 3) {
								// The queued object is this same mReceivePack instance. The field
								// is reassigned below rather than cleared, so later bytes never
								// overwrite the queued frame.
								mReceiveDataPack.offer(mReceivePack, mReceivePack.buildCallbackKey());
							}
						}
						
					}
					mReceivePack = new SleepDotPacket();
					mReceivePack.head = new SleepDotPacket.PacketHead();
				}
			}
		}
	}
	
	/**
	 * Uses frame number 1 and takes the next message sequence from getSenquence.
	 */
	public DataPacket buildDataPacket(byte frameType, short msgType, DataPacket.BasePacket basePack) {
		byte msgSeq = DataPacket.BasePacketHead.getSenquence();
		return buildDataPacket(frameType, (short) 1, msgType, msgSeq, basePack);
	}
	
	/**
	 * frameNum, msgType and msgSeq are narrowed to byte, so only the low 8 bits survive. For
	 * example, a msgSeq of 300 (0x12C) is sent as 44 (0x2C).
	 */
	public DataPacket buildDataPacket(byte frameType, short frameNum, short msgType, short msgSeq, DataPacket.BasePacket basePack) {
		SleepDotPacket packet = new SleepDotPacket();
		packet.msg = new SleepDotPacket.PacketBody((byte)msgType, basePack);
		packet.fill(frameType, (byte)1, (byte)frameNum, (byte)msgSeq, deviceType.getType());
		return packet;
	}
	
	/**
	 * Returns null if the Bluetooth check fails or request 17 fails; login treats null as a failed
	 * login.
	 */
	private SleepDotPacket.DeviceInfo getProductInfo(){
		SleepDotPacket.DeviceInfo info = null;
		if(checkBluetoothState()) {
			CallbackData data = requestDevice((short) 17);
			if (data.isSuccess()) {
				SleepDotPacket.DeviceInfoRsp rsp = (SleepDotPacket.DeviceInfoRsp) data.getResult();
				info = rsp.xDeviceInfo;
			}
		}
		return info;
	}
	
	private CallbackData setUserCfg(int userId){
		SleepDotPacket.SetUserCfgReq userReq = new SleepDotPacket.SetUserCfgReq(userId);
		return requestDevice((short) 32, userReq);
	}
	
	private CallbackData syncTime(int timestamp, int timezone){
		// The last two time-sync fields are always sent as 0.
		SleepDotPacket.SetTimeSyncReq req = new SleepDotPacket.SetTimeSyncReq(timestamp, timezone, (byte) 0, 0);
		return requestDevice((short) 16, req);
	}

	/**
	 * Sends message type 64; on success the result becomes the DevicePowerRsp batteryPer value.
	 */
	public void electrGet(final int timeout) {
		if(!checkBluetoothState(CallbackType.ELECTR_GET))
			return;
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				CallbackData data = requestDevice((short) 64, timeout);
				data.setCallbackType(CallbackType.ELECTR_GET);
				if(data.isSuccess()){
					SleepDotPacket.DevicePowerRsp rsp = (SleepDotPacket.DevicePowerRsp) data.getResult();
					data.setResult(rsp.batteryPer);
				}
				dataCallback(data);
			}
		});
	}

	public void collectStop(final int timeout) {
		if(!checkBluetoothState(CallbackType.COLLECT_STOP))
			return;
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				CallbackData data = requestDevice((short) 48, timeout);
				data.setCallbackType(CallbackType.COLLECT_STOP);
				dataCallback(data);
			}
		});
		
	}

	/**
	 * Blocks the calling thread and skips the Bluetooth-state check that collectStop makes before
	 * requesting.
	 */
	public boolean collectStopSyn() {
		CallbackData data = requestDevice((short) 48);
		return data.isSuccess();
	}

	public void startSeeRawData(int timeout) {

	}

	public void stopSeeRawData(int timeout) {

	}

	public void realDataView(int timeout) {

	}

	public boolean realDataViewSyn() {
		return true;
	}

	public void realDataStopView(int timeout) {

	}

	public boolean realDataStopViewSyn() {
		return true;
	}

	/**
	 * Status -3 is reported only when querySummarySync returns null (Bluetooth check failed, or
	 * all six attempts failed). An empty summary list still reports status 0 with an empty result
	 * list.
	 */
	public void downHistory(final int startTime, final int endTime) {
		if(!checkBluetoothState(CallbackType.DOWNLOAD_HISTORY_DATA))
			return;
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				List<Summary> summarys = querySummarySync(startTime, endTime);
				// -1 marks the null case so that it is distinguishable from an empty list.
				int size = summarys==null?-1:summarys.size();
				
				CallbackData cd = new CallbackData();
				cd.setCallbackType(CallbackType.DOWNLOAD_HISTORY_DATA);
				
				if(size==-1){
					cd.setStatus((short) -3);
					dataCallback(cd);
					return;
				}else{
					cd.setStatus((short) 0);
				}
				
				List<HistoryData> list = new ArrayList<HistoryData>();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						HistoryData sleepData = new HistoryData();
						Summary summ = summarys.get(i);
						// Detail is fetched page by page for this summary's record count. Its
						// result is stored as-is even when queryDetailSync returns null.
						Detail detail = queryDetailSync(summ.getStartTime(), summ.getRecordCount());
						sleepData.setSummary(summ);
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

	/**
	 * All seven WeekBase day flags are set, so the schedule applies every day. Example: hour 0,
	 * minute 10 and timeLength 480 give minute -20, corrected to 40 with the hour decremented to
	 * -2, then wrapped to 22. That sends 22:40 with a duration of 570.
	 */
	public void setAutoStart(final int hour, final int minute, final int timeLength, final int timeout) {
		if(!checkBluetoothState(CallbackType.AUTO_START_SET))
			return;
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				SleepDotPacket.WeekBase week = new SleepDotPacket.WeekBase();
				week.bMON = true;
				week.bTUE = true;
				week.bWED = true;
				week.bTHU = true;
				week.bFRI = true;
				week.bSTA = true;
				week.bSUN = true;
				
				// start 1.5 hours before the requested time and extend the duration by the same amount
				int sleepMin = minute - 30;
				int sleepHour = hour - 1;
				int sleepTime = timeLength + 90;
				if (sleepMin < 0) {
					sleepMin = 60 + sleepMin;
					--sleepHour;
				}

				// Only negative hours are wrapped. An input hour of 24 or more passes through
				// unchanged, and so does a minute of 90 or more.
				if (sleepHour < 0) {
					sleepHour = 24 + sleepHour;
				}
				// The masks narrow the values to the field widths; sleepTime keeps only its low 16
				// bits.
				SleepDotPacket.SleepCfg sleepReq = new SleepDotPacket.SleepCfg((byte) (sleepHour & 0xFF), (byte) (sleepMin & 0xFF), (short) (sleepTime & 0xFFFF), week);
				CallbackData data = requestDevice((short) 33, sleepReq, timeout);
				data.setCallbackType(CallbackType.AUTO_START_SET);
				dataCallback(data);
			}
		});
		
	}

	public void getMonitorTime(final int timeout) {
		if(!checkBluetoothState(CallbackType.AUTO_START_GET))
			return;
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Uses the same message type 33 as setAutoStart but sends an empty SleepCfg. The
				// result is delivered exactly as requestDevice returns it.
				SleepDotPacket.SleepCfg sleepReq = new SleepDotPacket.SleepCfg();
				CallbackData data = requestDevice((short) 33, sleepReq, timeout);
				data.setCallbackType(CallbackType.AUTO_START_GET);
				dataCallback(data);
			}
		});
	}

	public void collectStatusGet(final int timeout) {
		if(!checkBluetoothState(CallbackType.COLLECT_STATUS_GET))
			return;
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Message type 66; on success the result becomes the CollectStatusRsp status
				// value.
				CallbackData data = requestDevice((short) 66, timeout);
				data.setCallbackType(CallbackType.COLLECT_STATUS_GET);
					if(data.isSuccess()){
						SleepDotPacket.CollectStatusRsp rsp = (SleepDotPacket.CollectStatusRsp) data.getResult();
						data.setResult(rsp.status);
					}
					dataCallback(data);
				}
		});	
	}

	public void sleepStatusGet(final int timeout) {
		if(!checkBluetoothState(CallbackType.SLEEP_STATE_GET))
			return;
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Message type 65 is 0x41, the same message type that handleData receives
				// unsolicited and reports as SLEEP_STATE_POST with the same SleepStatus shape.
				CallbackData data = requestDevice((short) 65, timeout);
				data.setCallbackType(CallbackType.SLEEP_STATE_GET);
				if(data.isSuccess()){
					SleepDotPacket.SleepStatusRsp rsp = (SleepDotPacket.SleepStatusRsp) data.getResult();
					SleepStatus bean = new SleepStatus();
					bean.setSleepStatus(rsp.sleepStatus);
					bean.setWakeupStatus(rsp.wakeupStatus);
					data.setResult(bean);
				}
				dataCallback(data);
			}
		});
	}

	public void collectStart(int timeout) {

	}

	public boolean collectStartSyn() {
		return true;
	}

	/**
	 * Fetches records in pages of 100. For count 250, circle is 2 and leave is 50, so the requests
	 * are 100 at 0, 100 at 100 and 50 at 200. For count 200, leave is 0, so a third page of 100 is
	 * requested at 200 and any entries it returns are dropped by the index check. A negative
	 * count, a failed Bluetooth check or any failed page returns null.
	 */
	private Detail queryDetailSync(int startTime,  int count){
		if(!checkBluetoothState())
			return null;
		
		if(count < 0)
			return null;
		
		int reqCount = 100;
		int circle = count/reqCount;
		int leave = count%reqCount;
		int startPos = 0;
		int[] feature1 = new int[count];
		int[] feature2 = new int[count];
		int[] statusFlag = new int[count];
		int[] eHumidity = new int[count];
		int[] eTemp = new int[count];
		for(int j=0; j<=circle; j++){
			startPos = j*reqCount;
			
			if(j==circle && leave!=0){
				reqCount = leave;
			}
			// startPos is masked to 16 bits and reqCount to 8 bits; a page size of 100 or less
			// fits.
			SleepDotPacket.HistoryDetailQueryReq req = new SleepDotPacket.HistoryDetailQueryReq(startTime, (short)(startPos&0xFFFF), (byte)(reqCount&0xFF));
			CallbackData rsp = requestDevice((short) 81, req);
			// Pages are not retried here, unlike the summary query; one failed page discards every
			// page already read.
			if(rsp==null || rsp.getStatus()!= 0)
				return null;
			
			SleepDotPacket.HistoryDetailQueryRsp result = (SleepDotPacket.HistoryDetailQueryRsp) rsp.getResult();
			SleepDotPacket.HistoryDetail[] historyDetails = (SleepDotPacket.HistoryDetail[]) result.responseMsg;
			if(historyDetails!=null){
				for(int i=0, len = historyDetails.length; i<len; i++){
					SleepDotPacket.HistoryDetail historyDetail = historyDetails[i];
					int index = startPos + i;
					// A null entry ends the page early, leaving its remaining slots at 0.
					if(historyDetail == null || index >= count)
						break;
					feature1[index] = historyDetail.feature1;
					feature2[index] = historyDetail.feature2;
					statusFlag[index] = historyDetail.statusFlag;
					// Humidity and temperature are filled only for the 502T device type; for other
					// types those arrays stay all zeros.
					if(getDeviceType()==DeviceType.DEVICE_TYPE_SLEEPDOT_502T){
						SleepDotPacket.Dot502THistoryDetail b502tDetail = (SleepDotPacket.Dot502THistoryDetail) historyDetail;
						eHumidity[index] = b502tDetail.eHumidity;
						eTemp[index] = b502tDetail.eTem;
					}
				}
			}
		}
		Detail detail = new Detail();
		detail.setFeature1(feature1);
		detail.setFeature2(feature2);
		detail.setStatusFlag(statusFlag);
		detail.seteHumidity(eHumidity);
		detail.seteTemp(eTemp);
		return detail;
	}
	
	/**
	 * Sends message type 80 up to six times, 500 ms apart. It returns null if the Bluetooth check
	 * fails or every attempt fails, and an empty list if the response body is null.
	 */
	private List<Summary> querySummarySync(int startTime, int endTime) {
		if (checkBluetoothState()) {
			SleepDotPacket.HistoryQueryReq content = new SleepDotPacket.HistoryQueryReq(startTime, endTime);
			CallbackData data = null;
			for (int i = 0; i < 6; i++) {
				data = requestDevice((short) 80, content);
				if (data.isSuccess()) {
					break;
				}
				SystemClock.sleep(500);
			}

			if (data.isSuccess()) {
				ArrayList<Summary> list = new ArrayList<Summary>();
				SleepDotPacket.HistoryQueryRsp summaryData = (SleepDotPacket.HistoryQueryRsp) data.getResult();
				if(summaryData==null)
					return list;
				SleepDotPacket.HistorySummary[] summarys = (SleepDotPacket.HistorySummary[]) summaryData.responseMsg;

				int nowTimeSecond = (int) (System.currentTimeMillis() / 1000);
				if (summarys != null) {
					for(int i=0; i<summarys.length; i++){
						// Keeps only records that started within the last 360 days: 360 * 24 *
						// 3600 = 31,104,000 seconds, which fits in an int.
						if (summarys[i].startTime >= nowTimeSecond - 360 * 24 * 3600) {
							Summary summ = new Summary();
							summ.setStartTime(summarys[i].startTime);
							summ.setRecordCount(summarys[i].recordCount);
							summ.setStopMode(summarys[i].stopMode);
							list.add(summ);
						}
					}
				}
				return list;
			}
		}
		return null;
	}
	
	public void sendUpdateSummary(final DataPacket.BaseUpdateSummary summary, final int timeout) {
		if(!checkBluetoothState(CallbackType.DEVICE_UPGRADE_SUMMARY))
			return;
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// The synchronous send already retries; this wrapper only maps its boolean to
				// status 0 or -3.
				boolean res = sendUpdateSummarySync(summary, timeout);
				CallbackData data = new CallbackData();
				data.setCallbackType(CallbackType.DEVICE_UPGRADE_SUMMARY);
				data.setStatus(res ? (short) 0 : (short) -3);
				dataCallback(data);
			}
		});
	}

	/**
	 * Sends message type 82 up to six times, 500 ms apart, and returns true on the first success.
	 */
	public boolean sendUpdateSummarySync(DataPacket.BaseUpdateSummary summary, int timeout) {
		if (checkBluetoothState()) {
			CallbackData data = null;
			for (int i = 0; i < 6; i++) {
				data = requestDevice((short) 82, summary, timeout);
				if (data.isSuccess()) {
					return true;
				}
				SystemClock.sleep(500);
			}
		}
		return false;
	}

	public void sendUpdateDetail(final DataPacket.UpdateDetail detail, final int timeout) {
		if(!checkBluetoothState(CallbackType.DEVICE_UPGRADE_DETAIL))
			return;
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				boolean res = sendUpdateDetailSync(detail, timeout);
				CallbackData data = new CallbackData();
				data.setCallbackType(CallbackType.DEVICE_UPGRADE_DETAIL);
				data.setStatus(res ? (short) 0 : (short) -3);
				dataCallback(data);
			}
		});
	}

	/**
	 * Same retry pattern as sendUpdateSummarySync, with message type 83 and a log line per
	 * attempt.
	 */
	public boolean sendUpdateDetailSync(DataPacket.UpdateDetail detail, int timeout) {
		if(checkBluetoothState()) {
			CallbackData cd = null;
			for (int i = 0; i < 6; i++) {
				cd = requestDevice((short) 83, detail, timeout);
				SdkLog.log(TAG + " sendUpdateDetailSync i:" + i + ",cd:" + cd);
				if (cd.isSuccess()) {
					return true;
				}
				SystemClock.sleep(500);
			}
		}
		return false;
	}

	/**
	 * Queues the request without a Bluetooth check, since the synchronous overload reports that in
	 * its status. The result goes to the given callback instead of dataCallback, and is discarded
	 * when callback is null.
	 */
	public void deviceOper(final byte frameType, final byte msgType, final byte[] payload, final int timeout, final IResultCallback callback){
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				CallbackData data = deviceOper(frameType, msgType, payload, timeout);
				if(callback!=null){
					callback.onResultCallback(data);
				}
			}
		});
	}
	
	/**
	 * Sends a raw payload with caller-chosen frame and message types. It returns status -4 when
	 * Bluetooth is off and -1 when not connected; otherwise it copies the status and data from
	 * sendDevice into a DEVICE_OPER result.
	 */
	public CallbackData deviceOper(byte frameType, byte msgType, byte[] payload, int timeout){
		CallbackData cd = new CallbackData();
		cd.setCallbackType(CallbackType.DEVICE_OPER);
		cd.setMsgType(msgType);
		if(!isBluetoothOpen()){
			cd.setStatus((short) -4);
			return cd;
		}
		if(!isConnected()){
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

	public byte[] getHeartbeatData() {
		return null;
	}

}

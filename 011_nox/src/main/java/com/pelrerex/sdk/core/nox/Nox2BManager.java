/*
 * Adapts the BleManager request/response machinery to a device that speaks the Nox2Packet frame
 * format. Most public control methods build a Nox2Packet request body and run requestDevice on the
 * shared sTheadExecutor. They then stamp a numeric callback type on the returned CallbackData,
 * sometimes unwrap the typed response into a simpler result, and pass it to dataCallback. Inbound
 * bytes arrive through handleData, which reassembles frames in mReceivePack and either hands
 * type-3 frames to mReceiveDataPack or turns type-1 frames directly into callbacks. One instance
 * is kept in sManager until release clears it, and several interface methods have empty bodies or
 * return fixed values.
 */
package com.pelrerex.sdk.core.nox;

import android.content.Context;

import com.pelrerex.sdk.core.nox.domain.BleNoxAlarmInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxDeviceInfo;
import com.pelrerex.sdk.core.light.domain.LogInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxNightLightInfo;
import com.pelrerex.sdk.core.nox.domain.BleNoxTimeMission;
import com.pelrerex.sdk.core.nox.domain.BleNoxWorkStatus;
import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.light.domain.SPTimeInfo;
import com.pelrerex.sdk.core.nox.domain.SPAlbum;
import com.pelrerex.sdk.core.nox.domain.SPMusic;
import com.pelrerex.sdk.core.nox.domain.WaveCustomColor;
import com.pelrerex.sdk.core.nox.interfs.INoxManager;
import com.pelrerex.sdk.core.nox.interfs.ISleepAidManager;
import com.pelrerex.sdk.domain.Device;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.ble.BleManager;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.SdkLog;

import java.util.List;

public class Nox2BManager extends BleManager implements INoxManager{
	
	/**
	 * Lazily created singleton shared by all getInstance callers; release resets it to null so the
	 * next getInstance builds a fresh manager with the Context given at that time.
	 */
	private static Nox2BManager sManager;
	
	/**
	 * Protected so callers normally go through getInstance rather than constructing extra
	 * managers.
	 */
	protected Nox2BManager(Context context) {
		super(context);
	}
	
	@Override
	public void release() {
		super.release();
		// Clearing after super.release means a later getInstance call creates a new object rather
		// than handing back the released one.
		sManager = null;
	}
	
	/**
	 * Synchronized so two threads racing on the first call cannot each construct a manager; the
	 * Context argument is only used on the call that creates the instance, and later calls ignore
	 * it.
	 */
	public static synchronized Nox2BManager getInstance(Context context){
		if(sManager==null){
			sManager = new Nox2BManager(context);
		}
		return sManager;
	}

	@Override
	public BleManager getMaster() {
		return this;
	}
	
	/**
	 * Returns null; no heartbeat bytes are built by this manager.
	 */
	public byte[] getHeartbeatData() {
		return null;
	}
	
	/**
	 * Reassembly state for the frame being received; it persists across handleData calls so a
	 * frame split over several notifications is joined, and it is replaced each time a tail marker
	 * is seen.
	 */
	private Nox2Packet mReceivePack=new Nox2Packet();
	/**
	 * Puts bytes one at a time into the receive buffer and, after each byte, reads the last four
	 * buffered bytes as an int to compare with the tail constant. For example, a 20-byte frame
	 * arriving as a 12-byte and then an 8-byte notification is only treated as complete when its
	 * 20th byte is put.
	 */
	public void handleData(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			mReceivePack.buffer.put(data[i]);
			// Four bytes are needed before a tail can be read; the absolute getInt does not move
			// the position, so the put sequence carries on undisturbed.
			if(mReceivePack.buffer.position()>=4){
				// frame ends with a fixed 4-byte tail marker
				int tail=mReceivePack.buffer.getInt(mReceivePack.buffer.position()-4);
				if(tail==610222125){
					// Setting the limit to the current position makes check and parse see exactly
					// this frame's bytes and nothing past them.
					mReceivePack.buffer.limit(mReceivePack.buffer.position());
					// A frame that fails check or parse is dropped without a callback; control
					// still reaches the reset below, so the next byte starts a new frame.
					if(mReceivePack.check()){
						if(mReceivePack.parse(mReceivePack.buffer)){
							// Type 3 frames go to mReceiveDataPack together with head.senquence,
							// type 1 frames become a CallbackData here, and frames of any other
							// type produce nothing.
							if(mReceivePack.head.type==3){
								mReceiveDataPack.offer(mReceivePack, mReceivePack.head.senquence);
							}else if(mReceivePack.head.type==1){
								CallbackData cd=new CallbackData();
								cd.setMsgType(mReceivePack.msg.type);
								cd.setFrameType(mReceivePack.head.type);
								cd.setData(mReceivePack.msg.getPacketBody());
								// Message type 65 carries a WorkModeRsp whose BleNoxWorkStatus is
								// unwrapped, so the listener gets the same result type that
								// workModeGet delivers, but under callback type 5025 instead of
								// 5024.
								if(mReceivePack.msg.type==65){
									cd.setCallbackType((short)5025);
									Nox2Packet.WorkModeRsp work=(Nox2Packet.WorkModeRsp)mReceivePack.msg.content;
									BleNoxWorkStatus st=work.workMode;
									cd.setResult(st);
									
								}else{
									// Type 69 is tagged 4009; every other message type keeps the
									// callback type a new CallbackData starts with, and the parsed
									// content object itself becomes the result.
									if(mReceivePack.msg.type==69){
										cd.setCallbackType((short)4009);
									}
									cd.setResult(mReceivePack.msg.content);
								}
								// Status 0 is set for every frame that reaches this point, since
								// it has already passed both check and parse.
								cd.setStatus((short)0);
								dataCallback(cd);
							}
						}
					}
					// A new packet object is made instead of clearing the old one, because the
					// previous instance may now be held by mReceiveDataPack or by the delivered
					// callback data; the head is assigned explicitly on each reset.
					mReceivePack=new Nox2Packet();
					mReceivePack.head=new Nox2Packet.Nox2PacketHead();
				}
			}
		}
	}

	/**
	 * Convenience overload that takes the next frame sequence from
	 * DataPacket.BasePacketHead.getSenquence and uses a message sequence of 0.
	 */
	public DataPacket buildDataPacket(byte frameType, byte msgType, DataPacket.BasePacket body) {
		byte senquence = DataPacket.BasePacketHead.getSenquence();
		return buildDataPacket(frameType, senquence, msgType, (short)0, body);
	}

	/**
	 * Synchronized so concurrent senders do not interleave packet construction; the message body
	 * is assigned before fill stamps the frame type and frame sequence onto the packet.
	 */
	public synchronized DataPacket buildDataPacket(byte frameType, byte frameSenquence, byte msgType, short msgSenquence, DataPacket.BasePacket body) {
		Nox2Packet packet = new Nox2Packet();
		packet.msg = new Nox2Packet.Nox2PacketBody(msgType, body);
		packet.fill(frameType, frameSenquence);
		
		return packet;
	}

	/**
	 * The update-summary and update-detail overrides, like getDeviceVersion, send nothing: the
	 * void ones have empty bodies and the Sync ones return false.
	 */
	public void sendUpdateSummary(DataPacket.BaseUpdateSummary summary, int timeout) {
	}

	public boolean sendUpdateSummarySync(DataPacket.BaseUpdateSummary summary, int timeout) {
		return false;
	}
	
	public void sendUpdateDetail(DataPacket.UpdateDetail detail, int timeout) {
	}

	public boolean sendUpdateDetailSync(DataPacket.UpdateDetail detail, int timeout) {
		return false;
	}
	
	public void getDeviceVersion(int timeout) {
		
	}

	/**
	 * Sends message 17 with no body; on success the DeviceInfoRsp is flattened into a
	 * BleNoxDeviceInfo holding the ID, firmware version and Bluetooth address. On failure the
	 * CallbackData keeps whatever result requestDevice left, but it is still tagged 1003 and
	 * delivered.
	 */
	public void getDeviceInfo(final int timeout) {
		// checkBluetoothState receives the same code later used for the callback, and when it
		// returns false nothing is queued; most commands below follow this pattern.
		if (!checkBluetoothState((short)1003)) {
			return;
		}

		// The request and its callback run on sTheadExecutor, so getDeviceInfo returns at once and
		// the result arrives later through dataCallback.
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData cd = requestDevice((byte)17, timeout);
				if(cd.isSuccess()){
					BleNoxDeviceInfo sn=new BleNoxDeviceInfo();
					Nox2Packet.DeviceInfoRsp rsp=(Nox2Packet.DeviceInfoRsp)cd.getResult();
					sn.setDeviceID(rsp.xDeviceInfo.deviceId);
					sn.setFirmwareVersion(rsp.xDeviceInfo.versionName);
					sn.setBtAddress(rsp.xDeviceInfo.btAddress);
					cd.setResult(sn);
				}
				cd.setCallbackType((short)1003);
				dataCallback(cd);
			}
		});
	}

	/***
	 * 同步设备时间
	 * @param timeout
	 */
	public void syncTime(final SPTimeInfo time, final int timeout, final IResultCallback callback) {
		// Sends message 16 built from the caller's timestamp, timezone, season and offset, and
		// delivers the result through dataCallback as type 1007.
		if (!checkBluetoothState((short)1007)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// All four time fields come from the caller's SPTimeInfo; a null time fails
					// inside the executor task, not on the calling thread.
					Nox2Packet.TimeSyncReq cmd=new Nox2Packet.TimeSyncReq(time.getTimestamp()
							,time.getTimezone(),time.getSeason(),time.getOffset());
				
					CallbackData cd=requestDevice((byte)16, cmd, timeout);
					cd.setCallbackType((short)1007);
					dataCallback(cd);
				}
			});
		
	}

	@Override
	public void sleepAidLightOpen(final SPLight light, final byte brightness, final int timeout) {
		if (!checkBluetoothState((short)6003)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Nox2Packet.LightCtrlReq cmd=new Nox2Packet.LightCtrlReq((byte)1,
						ISleepAidManager.SleepAidCtrlMode.SLEEPAID,
						(byte)1, brightness, light);
				CallbackData cd=requestDevice((byte)48, cmd, timeout);
				cd.setCallbackType((short)6003);
				dataCallback(cd);
			}
		});
	}

	@Override
	public void sleepAidMusicStart(final int musicID, final byte volume, final byte playMode, final int timeout) {
		if (!checkBluetoothState((short)6004)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Nox2Packet.MusicCtrlReq cmd=new Nox2Packet.MusicCtrlReq((byte)1,
						ISleepAidManager.SleepAidCtrlMode.SLEEPAID,musicID, volume,playMode);
				CallbackData cd=requestDevice((byte)49, cmd, timeout);
				cd.setCallbackType((short)6004);
				dataCallback(cd);
			}
		});
	}
	
	@Override
	public void sleepAidMusicStop(final int timeout) {
		if (!checkBluetoothState((short)6005)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Action 0 on message 49 is also what musicStop sends; the ID, volume and play
				// mode fields are sent as zero.
				Nox2Packet.MusicCtrlReq cmd=new Nox2Packet.MusicCtrlReq((byte)0,
						ISleepAidManager.SleepAidCtrlMode.SLEEPAID,
						0, (byte)0, (byte)0);
				CallbackData cd=requestDevice((byte)49, cmd, timeout);
				cd.setCallbackType((short)6005);
				dataCallback(cd);
			}
		});
	}

	@Override
	public void sleepAidBrightnessSet(final byte brightness, final int timeout) {
		if (!checkBluetoothState((short)6006)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Action 2 with a null SPLight carries just the brightness; lightBrightness sends
				// the same shape with LIGHT mode.
				Nox2Packet.LightCtrlReq cmd=new Nox2Packet.LightCtrlReq((byte)2,
						ISleepAidManager.SleepAidCtrlMode.SLEEPAID,(byte)0, brightness, null);
				CallbackData cd=requestDevice((byte)48, cmd, timeout);
				cd.setCallbackType((short)6006);
				dataCallback(cd);
			}
		});
	}

	@Override
	public void sleepAidVolumeSet(final byte volume, final int timeout) {
		if (!checkBluetoothState((short)6007)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Action 3 on message 49 carries only the volume; musicVolumeSet uses the same
				// action with a mode chosen from operFlag.
				Nox2Packet.MusicCtrlReq cmd=new Nox2Packet.MusicCtrlReq((byte)3,
						ISleepAidManager.SleepAidCtrlMode.SLEEPAID,0, volume,(byte)0);
				CallbackData cd=requestDevice((byte)49, cmd, timeout);
				cd.setCallbackType((short)6007);
				dataCallback(cd);
			}
		});
		
	}

	/**
	 * Message 33 carries a SceneConfigReq made from getDeviceType plus volume, brightness, RGBW
	 * colour and stopTime. sleepAidConfigGet sends the same message 33 through the shorter
	 * constructor, so the body, not the message number, separates writing from reading.
	 */
	public void sleepAidConfigSet(final byte musicVolume, final byte lightBrightness, final byte r, final byte g, final byte b, final byte w,final short stopTime, final int timeout){
		if (!checkBluetoothState((short)6000)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Nox2Packet.SceneConfigReq cmd=new Nox2Packet.SceneConfigReq(getDeviceType(),musicVolume,lightBrightness,r,g,b,w,stopTime);
				CallbackData cd=requestDevice((byte)33, cmd, timeout);
				cd.setCallbackType((short)6000);
				dataCallback(cd);
			}
		});
	}
	
	/**
	 * Message 98 writes the delay-close time; getDelayCloseInfo reads it back with message 99.
	 */
	public void delayCloseTimeConfig(final short delayTime,final int timeout){
		if (!checkBluetoothState((short)6014)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Nox2Packet.DelayCloseReq cmd=new Nox2Packet.DelayCloseReq(delayTime);
				CallbackData cd=requestDevice((byte)98, cmd, timeout);
				cd.setCallbackType((short)6014);
				dataCallback(cd);
			}
		});
	}
	
	public void getDelayCloseInfo(final int timeout){
		if (!checkBluetoothState((short)6015)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Message 99 has no body; on success the DelayCloseRsp is replaced by its
				// delayTime so listeners receive the bare value.
				CallbackData cd=requestDevice((byte)99, timeout);
				cd.setCallbackType((short)6015);
				if(cd.isSuccess()){
					Nox2Packet.DelayCloseRsp rsp=(Nox2Packet.DelayCloseRsp)cd.getResult();
					cd.setResult(rsp.delayTime);
				}
				dataCallback(cd);		
				
			}
		});
	}

	
	/**
	 * Message 96 writes one timer mission; getTimeMissionList reads with message 97 and delivers
	 * only rsp.list on success.
	 */
	public void timeMissionConfig(final BleNoxTimeMission timer,final int timeout){
		if (!checkBluetoothState((short)6012)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Nox2Packet.TimerTaskReq cmd=new Nox2Packet.TimerTaskReq(timer);
				CallbackData cd=requestDevice((byte)96, cmd, timeout);
				cd.setCallbackType((short)6012);
				dataCallback(cd);				
			}
		});
	}
	
	public void getTimeMissionList(final int timeout){
		if (!checkBluetoothState((short)6013)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData cd=requestDevice((byte)97, timeout);
				cd.setCallbackType((short)6013);
				if(cd.isSuccess()){
					Nox2Packet.TimerTaskRsp rsp=(Nox2Packet.TimerTaskRsp)cd.getResult();
					cd.setResult(rsp.list);
				}
				dataCallback(cd);	
			}
		});
	}
	
	/**
	 * Message 100 sends the whole wave-colour list in one request; getWaveColorList reads it with
	 * 101, and previewCustomColor uses 102 with an action byte and a light.
	 */
	public void waveColorListConfig(final List<WaveCustomColor> list,final int timeout){
		if (!checkBluetoothState((short)6016)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Nox2Packet.GestureColorReq cmd=new Nox2Packet.GestureColorReq(list);
				CallbackData cd=requestDevice((byte)100, cmd, timeout);
				cd.setCallbackType((short)6016);
				dataCallback(cd);			
			}
		});
	}
	
	public void getWaveColorList(final int timeout){
		if (!checkBluetoothState((short)6017)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData cd=requestDevice((byte)101, timeout);
				cd.setCallbackType((short)6017);
				if(cd.isSuccess()){
					Nox2Packet.GestureColorRsp rsp=(Nox2Packet.GestureColorRsp)cd.getResult();
					cd.setResult(rsp.list);
				}
				dataCallback(cd);			
			}
		});			
	}
	
	public void previewCustomColor(final byte action, final SPLight light,final int timeout){
		if (!checkBluetoothState((short)6018)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Nox2Packet.GestureColorPreviewReq cmd=new Nox2Packet.GestureColorPreviewReq(action,light);
				CallbackData cd=requestDevice((byte)102, cmd, timeout);
				cd.setCallbackType((short)6018);
				dataCallback(cd);			
			}
		});		
	}

	public void sleepAidConfigGet(final int timeout){
		if (!checkBluetoothState((short)6011)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// The two-argument SceneConfigReq with a trailing 0 forms the read request; on
				// success only aidInfo from SceneConfigRsp is delivered under 6011.
				Nox2Packet.SceneConfigReq cmd=new Nox2Packet.SceneConfigReq(getDeviceType(),(byte)0);
				CallbackData cd=requestDevice((byte)33, cmd, timeout);
				cd.setCallbackType((short)6011);
				if(cd.isSuccess()){
					Nox2Packet.SceneConfigRsp rs=(Nox2Packet.SceneConfigRsp)cd.getResult();
					cd.setResult(rs.aidInfo);
				}
				dataCallback(cd);
			}
		});	
	}
	
	@Override
	public void sleepAidStop(final boolean isSlowlyStop) {
		if (!checkBluetoothState((short)6008)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Nox2Packet.SleepAidOperationReq cmd=new Nox2Packet.SleepAidOperationReq(isSlowlyStop?(byte)5:(byte)2,(byte)0,(byte)0);
				CallbackData cd=requestDevice((byte)51, cmd);
				cd.setCallbackType((short)6008);
				dataCallback(cd);				
			}
		});		
	}
	
	@Override
	public void sleepAidPause() {
		if (!checkBluetoothState((short)6009)) {
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Pause (3) and resume (4) pass 0xFF for both control bytes, while sleepAidStop
				// passes 0 for them.
				Nox2Packet.SleepAidOperationReq cmd=new Nox2Packet.SleepAidOperationReq((byte)3,(byte)0xFF,(byte)0xFF);
				CallbackData cd=requestDevice((byte)51, cmd);
				cd.setCallbackType((short)6009);
				dataCallback(cd);					
			}
		});
		
	}

	@Override
	public void sleepAidResume() {
		if (!checkBluetoothState((short)6010)) {
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.SleepAidOperationReq cmd=new Nox2Packet.SleepAidOperationReq((byte)4,(byte)0xFF,(byte)0xFF);
				CallbackData cd=requestDevice((byte)51, cmd);
				cd.setCallbackType((short)6010);
				dataCallback(cd);				
			}
		});		
	}
	
	/**
	 * The task is queued without a checkBluetoothState call first; the four-argument
	 * SleepAidOperationReq adds an aroma control byte, and the result is tagged 5034.
	 */
	@Override
	public void sleepAidControl(final byte operation, final byte lightControl, final byte musicContrl, final byte aromaControl, final int timeout){
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.SleepAidOperationReq cmd=new Nox2Packet.SleepAidOperationReq(operation,lightControl,musicContrl,aromaControl);
				CallbackData cd=requestDevice((byte)51, cmd, timeout);
				cd.setCallbackType((short)5034);
				dataCallback(cd);					
			}
		});		
	}
	
	/**
	 * The running-state queries have empty bodies or return false without contacting the device.
	 */
	@Override
	public void sleepAidIsRunning() {
		
	}

	@Override
	public boolean sleepAidIsRunningSync() {
		return false;
	}

	
	@Override
	public boolean sleepAidIsSmartStop() {
		return false;
	}

	@Override
	public void alarmGet(final int timeout) {
		if (!checkBluetoothState((short)3000)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Nox2Packet.GetReq cmd=new Nox2Packet.GetReq();
				CallbackData cd=requestDevice((byte)35, cmd, timeout);
				cd.setCallbackType((short)3000);
				if(cd.isSuccess()){
					Nox2Packet.AlarmGetRsp rsp=(Nox2Packet.AlarmGetRsp)cd.getResult();
					cd.setResult(rsp.list);
				}
				dataCallback(cd);
			}
		});					
	}

	@Override
	public void alarmAdd(BleNoxAlarmInfo alarm) {

		// Adding shares the update path with a fixed 5000 timeout, so the device receives the same
		// AlarmConfigReq for a new alarm and for a changed one.
		alarmUpdate(alarm,5000);

	}

	@Override
	public void alarmUpdate(final BleNoxAlarmInfo alarm, final int timeout) {
		if (!checkBluetoothState((short)3002)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Nox2Packet.AlarmConfigReq cmd=new Nox2Packet.AlarmConfigReq(alarm,getDeviceType());
				CallbackData cd=requestDevice((byte)35, cmd, timeout);
				cd.setCallbackType((short)3002);
				dataCallback(cd);
			}
		});		
	}

	/**
	 * The list overload has an empty body and sends nothing.
	 */
	@Override
	public void alarmUpdate(List<BleNoxAlarmInfo> alarms){
		
	}
	
	@Override
	public void alarmDelete(final long alarmID, final int timeout) {
		if (!checkBluetoothState((short)3003)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Message 52 carries an AlarmCtrlReq whose action byte precedes the alarm ID; this
				// file uses 1 for start, 0 for stop, -27 for delete, -25 for enable and -26 for
				// disable.
				Nox2Packet.AlarmCtrlReq cmd=new Nox2Packet.AlarmCtrlReq((byte)-27, alarmID);
				CallbackData cd=requestDevice((byte)52, cmd, timeout);
				cd.setCallbackType((short)3003);
				dataCallback(cd);
			}
		});	
		
	}

	@Override
	public void alarmStart(final long alarmID, final int timeout) {
		if (!checkBluetoothState((short)3004)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Nox2Packet.AlarmCtrlReq cmd=new Nox2Packet.AlarmCtrlReq((byte)1,alarmID);
				CallbackData cd=requestDevice((byte)52, cmd, timeout);
				cd.setCallbackType((short)3004);
				dataCallback(cd);
			}
		});			

	}

	@Override
	public void alarmStop(final long alarmID, final int timeout) {
		if (!checkBluetoothState((short)3005)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Nox2Packet.AlarmCtrlReq cmd=new Nox2Packet.AlarmCtrlReq((byte)0,alarmID);
				CallbackData cd=requestDevice((byte)52, cmd, timeout);
				cd.setCallbackType((short)3005);
				dataCallback(cd);
			}
		});	

	}
	
	

	/**
	 * Preview also goes over message 52 but as an AlarmPreviewReq: action 3 starts it with the
	 * given volume, brightness and musicID, and alarmPreviewStop sends action 4 with those fields
	 * zeroed.
	 */
	public void alarmPreviewStart(final byte volume,final byte brightness,final int musicID, final int timeout){
		if (!checkBluetoothState((short)3006)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Nox2Packet.AlarmPreviewReq cmd=new Nox2Packet.AlarmPreviewReq(getDeviceType(),(byte)3,
						volume,brightness,musicID);
				CallbackData cd=requestDevice((byte)52, cmd, timeout);
				cd.setCallbackType((short)3006);
				dataCallback(cd);
			}
		});			
	}
	
	@Override
	public void alarmPreviewStop(final int timeout) {
		if (!checkBluetoothState((short)3007)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Nox2Packet.AlarmPreviewReq cmd=new Nox2Packet.AlarmPreviewReq(getDeviceType(),(byte)4,(byte)0,(byte)0, (byte)0,0);
				CallbackData cd=requestDevice((byte)52, cmd, timeout);
				cd.setCallbackType((short)3007);
				dataCallback(cd);
			}
		});							
	}
	
	@Override
	public void alarmEnable(final long alarmID, final int timeout) {
		if (!checkBluetoothState((short)3008)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Nox2Packet.AlarmCtrlReq cmd=new Nox2Packet.AlarmCtrlReq((byte)-25,alarmID);
				CallbackData cd=requestDevice((byte)52, cmd, timeout);
				cd.setCallbackType((short)3008);
				dataCallback(cd);
			}
		});		
	}

	@Override
	public void alarmDiable(final long alarmID, final int timeout) {
		if (!checkBluetoothState((short)3009)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Nox2Packet.AlarmCtrlReq cmd=new Nox2Packet.AlarmCtrlReq((byte)-26,alarmID);
				CallbackData cd=requestDevice((byte)52, cmd, timeout);
				cd.setCallbackType((short)3009);
				dataCallback(cd);
			}
		});	

	}

	/**
	 * Returns false without querying the device.
	 */
	@Override
	public boolean musicIsPlaying() {
		return false;
	}

	@Override
	public void musicStart(final byte operFlag, final int musicID, final byte volume, final byte playMode, final int timeout) {
		if (!checkBluetoothState((short)4000)) {
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				
				// Unlike sleepAidMusicStart, the control mode comes from operFlag through
				// SleepAidCtrlMode.value2Type, so the same action 1 can target different modes;
				// the result is tagged 4000.
				Nox2Packet.MusicCtrlReq cmd=new Nox2Packet.MusicCtrlReq((byte)1,ISleepAidManager.SleepAidCtrlMode.value2Type(operFlag),musicID, volume, playMode);
				CallbackData cd = requestDevice((byte)49, cmd, timeout);
				cd.setCallbackType((short)4000);
				dataCallback(cd);
			}
		});
	}
	
	@Override
	public void musicVolumeSet(final byte operFlag, final byte volume, final int timeout) {
		if (!checkBluetoothState((short)4002)) {
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				
				Nox2Packet.MusicCtrlReq cmd=new Nox2Packet.MusicCtrlReq((byte)3,ISleepAidManager.SleepAidCtrlMode.value2Type(operFlag),0, volume,(byte)0);
				CallbackData cd = requestDevice((byte)49, cmd, timeout);
				cd.setCallbackType((short)4002);
				dataCallback(cd);
			}
		});
	}
	

	@Override
	public void musicStop(final byte operFlag, final int timeout) {
		if (!checkBluetoothState((short)4001)) {
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				
				Nox2Packet.MusicCtrlReq cmd=new Nox2Packet.MusicCtrlReq((byte)0,ISleepAidManager.SleepAidCtrlMode.value2Type(operFlag),0, (byte)0,(byte)0);
				CallbackData cd = requestDevice((byte)49, cmd, timeout);
				cd.setCallbackType((short)4001);
				dataCallback(cd);
			}
		});
		
	}

	@Override
	public void musicPause(final byte operFlag, final int timeout){
		if (!checkBluetoothState((short)4004)) {
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				
				// Action 2 on message 49 pauses, with the remaining fields sent as zero and the
				// mode again taken from operFlag.
				Nox2Packet.MusicCtrlReq cmd=new Nox2Packet.MusicCtrlReq((byte)2,ISleepAidManager.SleepAidCtrlMode.value2Type(operFlag),0, (byte)0,(byte)0);
				CallbackData cd = requestDevice((byte)49, cmd, timeout);
				cd.setCallbackType((short)4004);
				dataCallback(cd);
			}
		});		
		
	}

	@Override
	public void musicDelete(SPMusic music) {
		
	}

	@Override
	public void musicListSet(final SPAlbum album) {
		if (!checkBluetoothState((short)4006)) {
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				
				Nox2Packet.MusicListReq cmd=new Nox2Packet.MusicListReq(album);
				CallbackData cd=requestDevice((byte)39, cmd);
				cd.setCallbackType((short)4006);
				dataCallback(cd);
			}
		});			
		
	}

	@Override
	public void musicPlayModeSet(final byte playMode, final int musicID, final byte volume, final int timeout) {
		if (!checkBluetoothState((short)4007)) {
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				
				// Action 4 sets the play mode; the mode is fixed to SLEEPAID whatever the caller
				// uses elsewhere, and musicID and volume are sent along with it.
				Nox2Packet.MusicCtrlReq cmd=new Nox2Packet.MusicCtrlReq((byte)4,ISleepAidManager.SleepAidCtrlMode.SLEEPAID,musicID, volume,playMode);
				CallbackData cd = requestDevice((byte)49, cmd, timeout);
				cd.setCallbackType((short)4007);
				dataCallback(cd);
			}
		});			
		
	}
	
	/**
	 * Next, previous, state query and preview have empty bodies and send nothing.
	 */
	@Override
	public void musicPlayNext() {
		
	}

	@Override
	public void musicPlayPre() {
		
	}

	@Override
	public void musicStateGet() {
		
	}

	@Override
	public void preview(byte operFlag, byte exitFlag, byte rebootFlag) {
		
	}

	@Override
	public void lightOpen(final byte lightMode,final byte brightness,final SPLight light, final int timeout) {
		short callBacktype=5001;
		switch (lightMode) {
		case 0:
			callBacktype=5001;
			break;

		case 1:
			callBacktype=5002;
			break;

		case 2:
			callBacktype=5003;
			break;
		}
		if(!checkBluetoothState(callBacktype)){
			return;
		}
		// Copied into a final local so the anonymous Runnable can capture it; callBacktype is
		// reassigned in the switch, so it cannot be captured directly.
		final short methodType=callBacktype;
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.LightCtrlReq cmd=new Nox2Packet.LightCtrlReq(
						(byte)1,
						ISleepAidManager.SleepAidCtrlMode.LIGHT, lightMode,
						brightness, light);
				CallbackData cd = requestDevice(
						(byte)48, cmd, timeout);
				cd.setCallbackType(methodType);
				dataCallback(cd);
			}
		});

	}

	/**
	 * Sends a fixed SPLight with R, G and B set to -1 and W set to 100 under COMMON mode, and
	 * reports as 5001 for any lightMode, unlike lightOpen.
	 */
	public void whiteLightOpen(final byte lightMode, final byte brightness, final int timeout) {
		short callBacktype=5001;
		if(!checkBluetoothState(callBacktype)){
			return;
		}
		// The SPLight is built on the calling thread before the task is queued, and the Runnable
		// captures it as an effectively final local.
		SPLight light = new SPLight();
		light.setR((byte)-1);
		light.setG((byte)-1);
		light.setB((byte)-1);
		light.setW((byte)100);
		final short methodType=callBacktype;
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.LightCtrlReq cmd=new Nox2Packet.LightCtrlReq(
						(byte)1,
						ISleepAidManager.SleepAidCtrlMode.COMMON, lightMode,
						brightness, light);
				CallbackData cd = requestDevice(
						(byte)48, cmd, timeout);
				cd.setCallbackType(methodType);
				dataCallback(cd);
			}
		});
	}
	
	@Override
	public void lightClose(final int timeout) {
		if(!checkBluetoothState((short)5004)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Action 0 on message 48 under LIGHT mode, with zero mode and brightness and a
				// null light.
				Nox2Packet.LightCtrlReq cmd=new Nox2Packet.LightCtrlReq(
						(byte)0,
						ISleepAidManager.SleepAidCtrlMode.LIGHT, (byte) 0,
						(byte) 0, null);
				CallbackData cd = requestDevice(
						(byte)48, cmd, timeout);
				cd.setCallbackType((short)5004);
				dataCallback(cd);
			}
		});	
	}

	@Override
	public void lightBrightness(final byte brightness, final int timeout) {
		if(!checkBluetoothState((short)5005)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.LightCtrlReq cmd=new Nox2Packet.LightCtrlReq(
						(byte)2,
						ISleepAidManager.SleepAidCtrlMode.LIGHT, (byte) 0,
						brightness, null);
				CallbackData cd = requestDevice(
						(byte)48, cmd, timeout);
				cd.setCallbackType((short)5005);
				dataCallback(cd);
			}
		});	
		
	}

	@Override
	public void setMonitorDevice(Device monitorDevice) {
		
	}
	
	/**
	 * Message 36 handles gestures: GestureConfigReq action 3 sets gesture to oper, gestrureDelete
	 * sends action 2, and getstureGet reads the list with an empty GetReq.
	 */
	@Override
	public void gestrureSet(final byte gesture,final byte oper, final int timeout) {
		if(!checkBluetoothState((short)5006)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.GestureConfigReq cmd=new Nox2Packet.GestureConfigReq((byte)3,gesture,oper);
				CallbackData cd = requestDevice(
						(byte)36, cmd, timeout);
				cd.setCallbackType((short)5006);
				dataCallback(cd);
			}
		});
	}

	public void getstureGet(final int timeout) {
		if(!checkBluetoothState((short)5007)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.GetReq cmd=new Nox2Packet.GetReq();
				CallbackData cd = requestDevice(
						(byte)36, cmd, timeout);
				cd.setCallbackType((short)5007);
				if(cd.isSuccess()){
					Nox2Packet.GesttureGetRsp rsp=(Nox2Packet.GesttureGetRsp)cd.getResult();
					cd.setResult(rsp.list);
				}
				dataCallback(cd);
			}
		});
	}

	@Override
	public void gestrureDelete(final byte gesture, final int timeout) {
		if(!checkBluetoothState((short)5026)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.GestureConfigReq cmd=new Nox2Packet.GestureConfigReq((byte)2,gesture,(byte)0);
				CallbackData cd = requestDevice(
						(byte)36, cmd, timeout);
				cd.setCallbackType((short)5026);
				dataCallback(cd);
			}
		});
	}

	@Override
	public void bluthoothPlayModeCtrl(boolean open) {
		
	}

	/**
	 * Message 38 writes the night-light info; nightLightGet sends an empty GetReq on the same
	 * message and delivers rsp.light on success.
	 */
	@Override
	public void nightLightSet(final BleNoxNightLightInfo light, final int timeout) {
		if(!checkBluetoothState((short)5009)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.NightLightSetReq cmd=new Nox2Packet.NightLightSetReq(light);
				CallbackData cd = requestDevice(
						(byte)38, cmd, timeout);
				cd.setCallbackType((short)5009);
				dataCallback(cd);
			}
		});
	}

	public void nightLightGet(final int timeout){
		if(!checkBluetoothState((short)5010)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.GetReq cmd=new Nox2Packet.GetReq();
				CallbackData cd = requestDevice(
						(byte)38, cmd, timeout);
				cd.setCallbackType((short)5010);
				if(cd.isSuccess()){
					Nox2Packet.NightLightRsp rsp=(Nox2Packet.NightLightRsp)cd.getResult();
					cd.setResult(rsp.light);
				}
				dataCallback(cd);
			}
		});		
	}

	@Override
	public CallbackData upgradeStatusGet() {
		// Returns null; no upgrade status is tracked here.
		return null;
	}

	@Override
	public void courseSet(String path) {
		
	}

	@Override
	public void centerKeySet(final boolean lightEnable,final boolean musicEnable,final boolean aromaEnable, final int timeout) {
		if(!checkBluetoothState((short)5016)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.CenterKeySetReq cmd=new Nox2Packet.CenterKeySetReq(lightEnable, musicEnable, aromaEnable);
				CallbackData cd = requestDevice(
						(byte)44, cmd, timeout);
				cd.setCallbackType((short)5016);
				dataCallback(cd);
			}
		});
	}

	@Override
	public void getCenterKey(final int timeout) {
		if(!checkBluetoothState((short)5017)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.GetReq cmd=new Nox2Packet.GetReq();
				CallbackData cd = requestDevice(
						(byte)44, cmd, timeout);
				cd.setCallbackType((short)5017);
				if(cd.isSuccess()){
					Nox2Packet.CenterKeyRsp rsp=(Nox2Packet.CenterKeyRsp)cd.getResult();
					cd.setResult(rsp.centerKey);
				}
				dataCallback(cd);
			}
		});
	}

	@Override
	public void netSet(INoxManager.NetType type, String ip, int port, String httpUrl) {
		
	}

	@Override
	public void restoreDefaultSetting(final INoxManager.RecoveryMode mode, final int timeout) {
		if(!checkBluetoothState((short)5027)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.RecoveryModeReq cmd=new Nox2Packet.RecoveryModeReq(mode);
				CallbackData cd = requestDevice(
						(byte)19, cmd, timeout);
				cd.setCallbackType((short)5027);
				dataCallback(cd);
			}
		});
	
	}

	@Override
	public void logGet(final int timeout) {
		if(!checkBluetoothState((short)5023)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// cd starts as null, but the do-while body runs at least once, so cd is always
				// assigned by the time it is used after the loop.
				CallbackData cd=null;
				StringBuilder sb=new StringBuilder();
				// read log chunks until the device answers with "04" or fails
				do{
					// The request is identical on every iteration, so successive chunks differ
					// only by what the device returns each time.
					Nox2Packet.LogGetReq cmd=new Nox2Packet.LogGetReq((short)0);
					cd=requestDevice((byte)95, cmd, timeout);
					if(!cd.isSuccess()){
						break;
					}
					Nox2Packet.LogGetRsp rsp=(Nox2Packet.LogGetRsp)cd.getResult();
					if(rsp.msg!=null&&!rsp.msg.equals("04")){
						sb.append(rsp.msg+"\n");
					}else{
						break;
					}
				}while(true);
				
				LogInfo info=new LogInfo();
				info.setFinished(true);
				info.setLog(sb.toString());
				
				cd.setCallbackType((short)5023);
				cd.setResult(info);
				dataCallback(cd);
			}
		});		
	}

	@Override
	public void workModeGet(final int timeout) {
		if(!checkBluetoothState((short)5024)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Message 65 with no body; on success the WorkModeRsp is unwrapped to its
				// BleNoxWorkStatus, matching the shape of the unsolicited type 65 frames handled
				// in handleData.
				CallbackData cd = requestDevice((byte)65, timeout);
				if(cd.isSuccess()){
					Nox2Packet.WorkModeRsp work=(Nox2Packet.WorkModeRsp)cd.getResult();
					cd.setResult(work.workMode);
				}
				cd.setCallbackType((short)5024);
				dataCallback(cd);
	
			}
		});				
	}
	
	/**
	 * Synchronous raw-command path that checks Bluetooth itself instead of calling
	 * checkBluetoothState. It returns status -4 when Bluetooth is off and -1 when not connected;
	 * otherwise it copies status, data and result from sendDevice. It runs on the calling thread,
	 * so the caller waits for as long as sendDevice takes.
	 */
	public CallbackData deviceOper(final byte frameType,final byte msgType, byte[] payLoad, final int timeout){
		// A fresh CallbackData is built so the caller always gets type 1008 and the requested
		// msgType, whatever sendDevice set on its own object.
		CallbackData cd=new CallbackData();
		cd.setCallbackType((short)1008);
		cd.setMsgType(msgType);
		if (!isBluetoothOpen()) {     //蓝牙未开启
			cd.setStatus((short)-4);
			return cd;
		}
		
		if (!isConnected()) {  //蓝牙未连接
			cd.setStatus((short)-1);
			return cd;
		}
		
		DataPacket.CommonReq body=new DataPacket.CommonReq(payLoad);
		CallbackData reqCd=sendDevice(frameType, msgType,body, timeout);
		cd.setStatus(reqCd.getStatus());
		cd.setData(reqCd.getData());
		cd.setResult(reqCd.getResult());
		
		return cd;
	}
	
	/**
	 * Asynchronous variant: the same -4 and -1 early results go straight to callback on the
	 * calling thread, while the send itself runs on sTheadExecutor and its result goes to
	 * callback, not to dataCallback. A null callback is allowed; the command is then still sent,
	 * but no one receives the outcome.
	 */
	public void deviceOper(final byte frameType,final byte msgType, final byte[] payLoad, final int timeout, final IResultCallback callback){
		
		if (!isBluetoothOpen()) {// 蓝牙未开启
			if (callback != null) {
				CallbackData cd = new CallbackData();
				cd.setMsgType(msgType);
				cd.setStatus((short)-4);
				callback.onResultCallback(cd);
			}
			return;
		}

		if (!isConnected()) { // 蓝牙未连接
			if (callback != null) {
				CallbackData cd = new CallbackData();
				cd.setMsgType(msgType);
				cd.setStatus((short)-1);
				callback.onResultCallback(cd);
			}
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {

				DataPacket.CommonReq body = new DataPacket.CommonReq(payLoad);
				CallbackData cd=sendDevice(frameType, msgType, body, timeout);
				// Logs the frame type, message type, body, timeout and resulting CallbackData for
				// each raw command.
				SdkLog.log(TAG+" deviceOper frameType:"+frameType+",msgType:"+msgType+",packet:"+body+",timeout:"+timeout+",data:"+cd);
				// Type and msgType are overwritten after sendDevice, so the callback always sees
				// 1008 and the msgType that was requested.
				cd.setCallbackType((short)1008);
				cd.setMsgType(msgType);
				
				if (callback != null) {
					callback.onResultCallback(cd);
				}				
			}
		});
	}

	
	/**
	 * A PinStatusReq with false first and enable mapped to 1 or 0 writes the setting on message
	 * 46; getPINStatus sends true with 0 on the same message and delivers rsp.status on success.
	 */
	@Override
	public void configurePIN(final boolean enable,final int timeout) {
		if(!checkBluetoothState((short)5028)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.PinStatusReq req = new Nox2Packet.PinStatusReq(false, (byte)(enable?1:0));
				CallbackData cd = requestDevice((byte)46, req, timeout);
				cd.setCallbackType((short)5028);
				dataCallback(cd);
			}
		});
	}

	@Override
	public void getPINStatus(final int timeout) {
		if(!checkBluetoothState((short)5029)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.PinStatusReq req = new Nox2Packet.PinStatusReq(true, (byte)0);
				CallbackData cd = requestDevice((byte)46, req, timeout);
				if(cd.isSuccess()){
					Nox2Packet.PinStatusRsp rsp=(Nox2Packet.PinStatusRsp)cd.getResult();
					cd.setResult(rsp.status);
				}
				cd.setCallbackType((short)5029);
				dataCallback(cd);
			}
		});
	}
	
}

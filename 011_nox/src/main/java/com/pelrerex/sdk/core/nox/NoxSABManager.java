/*
 * Adds aroma, one-key start/stop, aroma timer and alarm preview commands on top of Nox2BManager,
 * as a process-wide singleton. Each public command first passes its callback type to
 * checkBluetoothState and stops there if that returns false. Otherwise it queues a task on
 * sTheadExecutor. The task builds a Nox2Packet request, sends it with requestDevice using a
 * command byte and the caller's timeout, tags the returned CallbackData with the same callback
 * type, and hands it to dataCallback.
 */
package com.pelrerex.sdk.core.nox;

import android.content.Context;

import com.pelrerex.sdk.core.nox.domain.AromaTimer;
import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.nox.interfs.INoxManager;
import com.pelrerex.sdk.core.nox.interfs.ISleepAidManager;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.ble.BleManager;

import java.util.List;

public class NoxSABManager extends Nox2BManager{
	/**
	 * Private to this class, so the subclass keeps its own separate singleton field.
	 */
	private static NoxSABManager sManager;
	
	protected NoxSABManager(Context context) {
		super(context);
	}
	
	@Override
	public void release() {
		super.release();
		// Clearing the field after super.release makes the next getInstance build a fresh manager
		// instead of returning the released one.
		sManager=null;
	}
	
	/**
	 * Synchronized so concurrent first calls create only one instance; the context of any later
	 * call is ignored once the instance exists.
	 */
	public static synchronized NoxSABManager getInstance(Context context){
		if(sManager==null){
			sManager=new NoxSABManager(context);
		}
		return sManager;
	}

	@Override
	public BleManager getMaster() {
		return this;
	}			
	
	public void aromaOpt(final ISleepAidManager.SleepAidCtrlMode aidCtrlMode, 
			final INoxManager.AromaSpeed speed, final int timeout) {
		if (!checkBluetoothState(
				(short) 5015)) {
			return;
		}

		// The blocking requestDevice wait, up to timeout, runs on the shared executor, so the
		// caller returns at once and gets the result only through dataCallback.
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Nox2Packet.AromatherapyReq req = new Nox2Packet.AromatherapyReq(
						aidCtrlMode, speed);
				CallbackData callbackData = requestDevice(
						 (byte) 55,
						req, timeout);
				callbackData.setCallbackType(
						(short) 5015);
				dataCallback(callbackData);
			}
		});
	}
	
	public void oneKeyStart(final byte aromaRate, final byte lightBrightness, 
			final byte lightMode, final SPLight light, final int timeout){
		if (!checkBluetoothState(
				(short) 5020)) {
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {			
			@Override
			public void run() {
				Nox2Packet.OneKeyStartReq req = new Nox2Packet.OneKeyStartReq(aromaRate, lightBrightness, lightMode, light);
				// oneKeyStart and oneKeyStop send the same command byte 56; only the request body
				// and the callback type (5020 or 5021) tell them apart.
				CallbackData callbackData = requestDevice((byte) 56, req, timeout);
				callbackData.setCallbackType((short) 5020);
				dataCallback(callbackData);				
			}
		});		
	}
	
	public void oneKeyStop(final int timeout){
		if (!checkBluetoothState(
				(short) 5021)) {
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {			
			@Override
			public void run() {
				Nox2Packet.OneKeyStopReq req = new Nox2Packet.OneKeyStopReq();
				CallbackData callbackData = requestDevice((byte) 56, req, timeout);
				callbackData.setCallbackType((short) 5021);
				dataCallback(callbackData);				
			}
		});
	}
	
	public void aromaTimerSet(final INoxManager.AromaCtrlMode cmd, final List<AromaTimer> timers, final int timeout){
		if (!checkBluetoothState(
				(short) 5018)) {
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Nox2Packet.AromatherapyTimerReq req = new Nox2Packet.AromatherapyTimerReq(
						cmd, timers);
				// The timer set and get calls share command byte 45; the get variant sends an
				// empty GetReq body.
				CallbackData callbackData = requestDevice(
						 (byte) 45, 
						req, timeout);
				callbackData.setCallbackType(
						(short) 5018);
				dataCallback(callbackData);
			}
		});
	}
	
	public void aromaTimerGet(final int timeout){
		if (!checkBluetoothState(
				(short) 5019)) {
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Nox2Packet.GetReq req = new Nox2Packet.GetReq();
				CallbackData callbackData = requestDevice(
						 (byte) 45, 
						req, timeout);
				callbackData.setCallbackType(
						(short) 5019);
				// On success the response is replaced by its list, so the listener receives the
				// timer list directly; on failure the result is passed on unchanged.
				if(callbackData.isSuccess()){
					Nox2Packet.TimerGetRsp rsp=(Nox2Packet.TimerGetRsp)callbackData.getResult();
					callbackData.setResult(rsp.list);
				}
				dataCallback(callbackData);
			}
		});
	}
	
	public void alarmPreviewStart(final byte aromaRate, final byte volume, final byte brightness, final int musicID, final int timeout){
		if (!checkBluetoothState(
				(short) 3006)) {
			return;
		}
		
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {

				// The packet takes volume, brightness and aromaRate in that order, which differs
				// from this method's parameter order, where aromaRate comes first.
				Nox2Packet.AlarmPreviewReq req = new Nox2Packet.AlarmPreviewReq(getDeviceType(), (byte) 3, volume, brightness, aromaRate, musicID);
				CallbackData cbData = requestDevice((byte) 52, req, timeout);
				cbData.setCallbackType((short) 3006);
				dataCallback(cbData);
			}
		});
	}

}

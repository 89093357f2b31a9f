package com.pelrerex.sdk.manager;

import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.util.SdkLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What every device manager shares: the connection state, the registered app callbacks and the
 * executor that runs blocking requests.
 */
public abstract class DeviceManager implements IDeviceManager {

	/**
	 * Requests block their thread until the reply or the timeout, so several run at once.
	 */
	protected static final ExecutorService sTheadExecutor = Executors.newCachedThreadPool();

	/**
	 * Takes the subclass's simple name for the logs.
	 */
	protected String TAG = getClass().getSimpleName();

	protected CONNECTION_STATE mConnectionState = CONNECTION_STATE.DISCONNECT;

	public ConnectType mConnectType;

	protected String address;

	protected DeviceType deviceType;

	/**
	 * Copy-on-write, so a callback may unregister itself while dispatch is running.
	 */
	private final List<IBaseCallback> mCallbacks = new CopyOnWriteArrayList<IBaseCallback>();

	public enum ConnectType {
		BLE, TCP
	}

	/**
	 * Callback type names shared by the families that name their callbacks with a String.
	 */
	public interface BaseCallbackType {
	}

	public String getAddress() {
		return address;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	/**
	 * The bytes sent to keep an idle link alive, or null for none; families override it.
	 */
	public byte[] getHeartbeatData() {
		return null;
	}

	@Override
	public void registCallBack(IBaseCallback callBack) {
		// A null or already registered callback is ignored.
		if (callBack != null && !mCallbacks.contains(callBack)) {
			mCallbacks.add(callBack);
		}
	}

	@Override
	public void unRegistCallBack(IBaseCallback callBack) {
		mCallbacks.remove(callBack);
	}

	/**
	 * Hands a result or a pushed datum, with this manager, to every registered callback.
	 */
	@SuppressWarnings("unchecked")
	public void dataCallback(CallbackData callbackData) {
		for (IBaseCallback callback : mCallbacks) {
			callback.onResultCallback(this, callbackData);
		}
	}

	/**
	 * The state is stored before callbacks run, so isConnected called inside a callback already
	 * sees it.
	 */
	protected void callbackState(CONNECTION_STATE connectionState) {
		SdkLog.log(TAG + " callbackState:" + connectionState);
		mConnectionState = connectionState;
		for (IBaseCallback callback : mCallbacks) {
			callback.onStateChanged(this, connectionState);
		}
	}

	@Override
	public CONNECTION_STATE getConnectionState() {
		return mConnectionState;
	}

	@Override
	public boolean isConnected() {
		return mConnectionState == CONNECTION_STATE.CONNECTED;
	}

	/**
	 * Bytes from the link; the families parse their own frames and call this first.
	 */
	public void handleData(byte[] data) {
	}

	protected boolean checkCallbackDataStatus(CallbackData callbackData) {
		// A null result counts as a failure.
		return callbackData != null && callbackData.isSuccess();
	}
}

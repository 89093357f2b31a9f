/*
 * Wraps one device message around a payload of type T: device id, device type, a left/right byte
 * and a message type travel together with configJson, which holds the typed payload. Construction
 * only logs type information, and the accessors store and return values unchanged.
 */
package com.pelrerex.sdk.wifidevice.bean;

import com.pelrerex.sdk.domain.BaseBean;
import com.pelrerex.sdk.util.SdkLog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

public class BaseConfig<T> extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String deviceId;
	private short deviceType;
	private byte leftRight;
	private short messageType;
	private T configJson;
	
	public BaseConfig() {
		// logs the generic type arguments of the concrete subclass, if any
		Type t = this.getClass().getGenericSuperclass();
		SdkLog.log("BaseConfig type:" + t);
		// For new BaseConfig<Foo>(), getClass() is BaseConfig itself, and its declared superclass
		// BaseBean carries no type arguments, so the else branch logs. Only a subclass such as new
		// BaseConfig<Foo>(){} yields a ParameterizedType and logs Foo in the array.
		if (t instanceof ParameterizedType) {
			Type[] ts = ((ParameterizedType) t).getActualTypeArguments();
			SdkLog.log("BaseConfig types:" + Arrays.toString(ts));
		} else {
			SdkLog.log("BaseConfig types----------");
		}
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public short getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}

	public byte getLeftRight() {
		return leftRight;
	}

	public void setLeftRight(byte leftRight) {
		this.leftRight = leftRight;
	}

	public short getMessageType() {
		return messageType;
	}

	public void setMessageType(short messageType) {
		this.messageType = messageType;
	}

	public T getConfigJson() {
		return configJson;
	}

	public void setConfigJson(T configJson) {
		this.configJson = configJson;
	}

	@Override
	public String toString() {
		return "BaseConfig [deviceId=" + deviceId + ", deviceType="
				+ deviceType + ", leftRight=" + leftRight + ", messageType="
				+ messageType + ", configJson=" + configJson + "]";
	}
}

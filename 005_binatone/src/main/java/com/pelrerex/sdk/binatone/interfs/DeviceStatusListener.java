package com.pelrerex.sdk.binatone.interfs;

/**
 * Callback for status events pushed by the device; statusType is one of the STATUS_ constants.
 */
public interface DeviceStatusListener {

	/**
	 * 低电压
	 */
	public byte STATUS_LOW_POWER = 0x01;

	/**
	 * 开始采集数据
	 */
	public byte STATUS_START_COLLECT = 0x02;

	/**
	 * 结束采集数据
	 */
	public byte STATUS_STOP_COLLECT = 0x03;
	
	/**
	 * 呼吸暂停报警
	 */
	public byte STATUS_BREATH_PAUSE = 0x04;
	
	/**
	 * 离床报警
	 */
	public byte STATUS_OUT_OF_BED = 0x05;
	
	/**
	 * 报警停止
	 */
	public byte STATUS_STOP_ALARM = 0x06;
	
	/**
	 * 设备状态改变通知
	 * @param devId
	 * @param statusType
	 * @param statusValue
	 */
	public void onStatusTriggered(String devId,byte statusType, byte statusValue);
}

package com.pelrerex.sdk.sa1001_wan.interfs;

import com.pelrerex.sdk.sa1001_wan.domain.WorkStatus;

/**
 * 主动上报监听器
 * 
 * 
 */
public interface WorkStatusListener {

	/**
	 * 设备工作状态变化上报
	 * 
	 * @param status 工作状态
	 */
	void onWorkStatusChanged(WorkStatus status);
	
}

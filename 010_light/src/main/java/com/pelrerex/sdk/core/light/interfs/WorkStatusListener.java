package com.pelrerex.sdk.core.light.interfs;

import com.pelrerex.sdk.core.light.domain.LightWorkStatus;

/**
 * @ClassName: WorkStatusListener
 * @Description: 设备状态监听事件
 */
public interface WorkStatusListener {
	/**
	 * 工作状态改变
	 * @param status
	 */
	public void onWorkStatusChanged(LightWorkStatus status);
}

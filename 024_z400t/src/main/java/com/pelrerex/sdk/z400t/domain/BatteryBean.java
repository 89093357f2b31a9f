package com.pelrerex.sdk.z400t.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * Battery state: charging state and charge level in percent.
 */
public class BatteryBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private int chargingState;
	private int quantity;

	public int getChargingState() {
		return chargingState;
	}

	public void setChargingState(int chargingState) {
		this.chargingState = chargingState;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}

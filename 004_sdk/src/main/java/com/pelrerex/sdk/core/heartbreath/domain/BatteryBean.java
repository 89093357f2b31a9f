/*
 * Carries one battery reading as two raw bytes, set through plain setters with no range check.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * Battery of the device: charging state and charge in percent.
 */
public class BatteryBean extends BaseBean {
	private static final long serialVersionUID = 1L;

	private byte chargingState;
	/**
	 * Held as a signed Java byte, so a stored value above 127 reads back negative.
	 */
	private byte quantity;

	public byte getChargingState() {
		return chargingState;
	}

	public void setChargingState(byte chargingState) {
		this.chargingState = chargingState;
	}

	public byte getQuantity() {
		return quantity;
	}

	public void setQuantity(byte quantity) {
		this.quantity = quantity;
	}
}

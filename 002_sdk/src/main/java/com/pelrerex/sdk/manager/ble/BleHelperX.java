package com.pelrerex.sdk.manager.ble;

import android.content.Context;

/**
 * The name newer families use for the BLE link; it is the same helper.
 */
public class BleHelperX extends BleHelper {

	/**
	 * Adds no behaviour; every call goes to BleHelper.
	 */
	public BleHelperX(Context context) {
		super(context);
	}
}

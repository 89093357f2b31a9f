package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.core.light.domain.NightLightConfig;

/**
 * Night light settings of a nox device: the light's night light settings.
 */
public class BleNoxNightLightInfo extends NightLightConfig {
	/**
	 * Adds no fields: nox code uses the light module's settings under this type.
	 */
	private static final long serialVersionUID = 1L;
}

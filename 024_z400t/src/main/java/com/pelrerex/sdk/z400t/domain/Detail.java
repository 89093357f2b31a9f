package com.pelrerex.sdk.z400t.domain;

/**
 * The records of one stored session: the four raw columns as downloaded and the heart/breath series
 * the analysis keeps, as for the P401M pillow.
 */
public class Detail extends com.pelrerex.sdk.p401m.domain.Detail {

	/**
	 * Adds no fields; changing this value breaks reading serialized instances.
	 */
	private static final long serialVersionUID = 1L;
}

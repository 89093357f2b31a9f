/*
 * Serializable base for data beans whose TAG holds the runtime subclass's simple name.
 */
package com.pelrerex.sdk.domain;

import java.io.Serializable;

public abstract class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String TAG = getClass().getSimpleName();

}

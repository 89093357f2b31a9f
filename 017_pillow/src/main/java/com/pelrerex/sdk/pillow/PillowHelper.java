/*
 * Provides one shared PillowHelper, created lazily from the first Context passed in.
 */
package com.pelrerex.sdk.pillow;

import android.content.Context;

import com.pelrerex.sdk.HeartBreathDeviceHelper;

public class PillowHelper extends HeartBreathDeviceHelper{
	private final static byte[] mLock=new byte[0];
	private static PillowHelper instance;

	private PillowHelper(Context context) {
		super(context);
	}
	
	
	public static PillowHelper getInstance(Context context){
		if(instance == null){
			synchronized (mLock) {
				// Checked again under the lock so that racing callers build only one instance; any
				// Context passed on a later call is ignored.
				if(instance==null){
					instance = new PillowHelper(context);
				}
			}
		}
		return instance;
	}


}

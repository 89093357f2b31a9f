/*
 * Loads the native z400t library when the class initializes, then exposes one native analysis that
 * returns a Z400TAlgorithmOut.
 */
package com.pelrerex.sdk.z400t.algorithm;

public class AlgorithmUtils{

	static{
		System.loadLibrary("z400t");
	}
	
	public native static Z400TAlgorithmOut z400tAnalysis(int[] breathRateAry, int[] heartRateAry, int[] statusAry,
			int[] statusValueAry, int offsetZero, int len, int start_time,
			int minMonitorTime,String version);
}

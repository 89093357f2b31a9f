/*
 * Runs the reston sleep algorithm over one session's Summary and Detail and copies its output into
 * an Analysis.
 */
package com.pelrerex.sdk.binatone.util;

import com.medica.xiangshui.jni.AlgorithmUtils;
import com.medica.xiangshui.jni.reston.RestonAlgorithmOut;
import com.pelrerex.sdk.binatone.domain.Analysis;
import com.pelrerex.sdk.binatone.domain.Detail;
import com.pelrerex.sdk.binatone.domain.Summary;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.TimeUtil;

public class AnalysisUtil {

	public static Analysis analysData(Summary summ, Detail detail, int sex) {
		// With either input missing there is nothing to analyse, so the caller gets null.
		if (summ == null || detail == null) {
			return null;
		}
		int startTime = summ.getStartTime();
		// Zone offset in seconds, passed beside the epoch start time.
		int timezone = TimeUtil.getTimeZoneSecond();

		// ByteUtil turns each Detail series into a byte array, the form the algorithm call takes.
		byte[] heartRate = ByteUtil.short2ByteArray(detail.getHeartRate());
		byte[] breathRate = ByteUtil.short2ByteArray(detail.getBreathRate());
		byte[] status = ByteUtil.short2ByteArray(detail.getStatus());
		byte[] statusValue = ByteUtil.short2ByteArray(detail.getStatusValue());
		Analysis result = new Analysis();

		RestonAlgorithmOut sleepanalysis = AlgorithmUtils.reston(startTime, timezone, sex, 60,
				summ.getRecordCount(), breathRate, heartRate, status,
				statusValue, (byte) DeviceType.DEVICE_TYPE_BINATONE.getType());

		if (sleepanalysis != null) {
			// Version string, e.g. major 2, minor 0, minor_2 5 gives "2.0.5".
			result.setAlgorithmVer(sleepanalysis.major + "." + sleepanalysis.minor + "." + sleepanalysis.minor_2);
			result.setAvgHeartRate(sleepanalysis.hrate_mean);
			result.setAvgBreathRate(sleepanalysis.brate_mean);
			result.setDuration(sleepanalysis.min_of_asleep);
			result.setWake(sleepanalysis.min_of_awake);
			result.setOutOfBedDuration(sleepanalysis.min_of_offbed);
			result.setDiscTime(sleepanalysis.min_of_disc);
			result.setSca_array(sleepanalysis.SleepStages);
			result.setErrCode(sleepanalysis.exceptioncode);
		}else{
			// A null algorithm result is reported only through this code.
			result.setErrCode(-100);
		}


		return result;
	}

}

package com.medica.xiangshui.jni;

import com.medica.xiangshui.jni.sleepdot.SleepDotAlgorithmOut;

/**
 * Stand-in for the native sleep-analysis library. Each result is worked out from the inputs:
 * minutes the device flagged are trimmed from both ends, each monitored minute is staged by its
 * activity against the record's minimum, mean and maximum, and the totals, shares and deductions
 * are counted from those stages.
 */
public class AlgorithmUtils {
	public static final String VERSION = "stub-1";

	/**
	 * One sleep-dot record: per minute a motion feature, a second activity feature and the
	 * device's status flag (nonzero: not monitored). Null when the arrays are empty or differ in
	 * length.
	 */
	public static SleepDotAlgorithmOut sleepdot(int startTime, char[] feature1, char[] feature2, char[] statusFlag,
			int flag, int timezoneSecond) {
		int n = feature1.length;
		if (n == 0 || feature2.length != n || statusFlag.length != n) {
			return null;
		}
		SleepDotAlgorithmOut out = new SleepDotAlgorithmOut();
		out.analysVer = VERSION;
		int first = 0;
		while (first < n && statusFlag[first] != 0) {
			first++;
		}
		int last = n - 1;
		while (last >= first && statusFlag[last] != 0) {
			last--;
		}
		int mins = last - first + 1;
		out.offsetMS = first;
		out.monitormins = mins;
		out.motion_intensity = new int[mins];
		out.sleep_stage = new int[mins];
		out.sleep_curve = new float[mins];
		out.sleep_event = new short[mins];
		if (mins == 0) {
			out.flaginvalid = 0x100 | 0x200;
			return out;
		}

		int[] activity = new int[mins];
		long sum = 0;
		long motionSum = 0;
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		int flagged = 0;
		for (int i = 0; i < mins; i++) {
			int a = feature1[first + i] + feature2[first + i];
			activity[i] = a;
			out.motion_intensity[i] = feature1[first + i];
			if (statusFlag[first + i] != 0) {
				flagged++;
			} else {
				sum += a;
				motionSum += feature1[first + i];
				min = Math.min(min, a);
				max = Math.max(max, a);
			}
		}
		int valid = mins - flagged;
		float mean = valid == 0 ? 0 : (float) sum / valid;
		float motionMean = valid == 0 ? 0 : (float) motionSum / valid;
		for (int i = 0; i < mins; i++) {
			int a = activity[i];
			int stage;
			if (statusFlag[first + i] != 0 || a > (mean + max) / 2) {
				stage = 0;
			} else if (a > mean) {
				stage = 1;
			} else if (a > (min + mean) / 2) {
				stage = 2;
			} else {
				stage = 3;
			}
			out.sleep_stage[i] = stage;
			out.sleep_curve[i] = max == min ? 0 : (float) (max - Math.min(a, max)) / (max - min);
			if (stage == 0) {
				out.wakemins++;
			} else if (stage == 1) {
				out.lightmins++;
			} else if (stage == 2) {
				out.transmins++;
			} else {
				out.deepmins++;
			}
			if (out.motion_intensity[i] > motionMean) {
				out.motionfreq++;
			}
		}
		out.flaginvalid = flagged > 0 ? 0x1 : 0;

		int sleepStart = 0;
		while (sleepStart < mins && out.sleep_stage[sleepStart] == 0) {
			sleepStart++;
		}
		int sleepEnd = mins - 1;
		while (sleepEnd >= sleepStart && out.sleep_stage[sleepEnd] == 0) {
			sleepEnd--;
		}
		out.latencymins = sleepStart;
		out.getupwakemins = mins - 1 - sleepEnd;
		if (sleepStart == mins) {
			out.flaginvalid |= 0x200;
		} else {
			out.sleep_event[sleepStart] = 1;
			if (sleepEnd + 1 < mins) {
				out.sleep_event[sleepEnd + 1] = 2;
			}
			for (int i = sleepStart; i <= sleepEnd; i++) {
				if (out.sleep_stage[i] == 0) {
					out.wakeminsdurs++;
					if (out.sleep_stage[i - 1] != 0) {
						out.waketimesdurs++;
					}
				}
			}
		}

		int sleepMins = mins - out.wakemins;
		out.wakepercent = out.wakemins * 100 / mins;
		out.lightpercent = out.lightmins * 100 / mins;
		out.transpercent = out.transmins * 100 / mins;
		out.deeppercent = out.deepmins * 100 / mins;
		out.sleepefficient = sleepMins * 100 / mins;
		// deductions, each from one measure of the night
		out.markitem01 = (short) (sleepMins - out.wakemins);
		out.markitem02 = (short) (out.latencymins * 100 / mins);
		out.markitem03 = (short) out.waketimesdurs;
		out.markitem04 = (short) (100 - out.sleepefficient);
		out.markitem05 = (short) (100 - out.deeppercent - out.transpercent);
		out.markitem06 = (short) (out.motionfreq * 100 / mins);
		// local hour the monitoring started
		out.markitem07 = (short) (Math.floorMod(startTime + first * 60 + timezoneSecond, 86400) / 3600);
		out.sleepscore = Math.max(0, out.sleepefficient - out.markitem02 - out.waketimesdurs);
		return out;
	}
}

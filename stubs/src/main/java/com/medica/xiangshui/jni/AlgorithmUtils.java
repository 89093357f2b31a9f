package com.medica.xiangshui.jni;

import com.medica.xiangshui.jni.reston.RestonAlgorithmOut;
import com.medica.xiangshui.jni.sleepdot.SleepDotAlgorithmOut;

/**
 * Stand-in for the native sleep-analysis library: the sleep report of one night from the
 * per-record breath rate, heart rate, status and status value ({@link #reston}; the pillow's
 * records through {@link #autoPillow}), and the filter
 * that turns raw sensor samples into breath and heart rates ({@link #filterInit},
 * {@link #filterParse}, {@link #filterEnd}), and the report of one sleep-dot record
 * ({@link #sleepdot}). Every output is computed from the inputs: means, minima, maxima, counts and
 * shares of the record states.
 */
public class AlgorithmUtils {
	// Record states as the devices report them.
	private static final int B_STOP = 2, H_STOP = 3, BODYMOVE = 4, LEAVE = 5, TURN_OVER = 6, BODYMOVE_TEMP = 7,
			INVALID = 0xFF;
	// Sleep stages and record flags as the callers read them.
	private static final byte WAKE = 0, LIGHT = 1, REM = 2, DEEP = 3;
	private static final short F_SLEEP_IN = 1, F_WAKE_UP = 2, F_LEAVE = 4, F_TURN_OVER = 6, F_B_STOP = 8,
			F_H_STOP = 16;

	/**
	 * Analyses count records of step seconds each, starting at startTime (UTC seconds; timezone is
	 * the local offset in seconds). Each array holds one unsigned byte per record.
	 */
	public static RestonAlgorithmOut reston(int startTime, int timezone, int sex, int step, int count, byte[] brate,
			byte[] hrate, byte[] status, byte[] statusValue, byte deviceType) {
		RestonAlgorithmOut out = new RestonAlgorithmOut();
		int n = Math.max(0, Math.min(Math.min(count, brate.length), Math.min(hrate.length,
				Math.min(status.length, statusValue.length))));
		int[] br = new int[n], hr = new int[n], st = new int[n], sv = new int[n];
		out.breathRateAry_o = new short[n];
		out.heartRateAry_o = new short[n];
		out.statusAry_o = new short[n];
		out.statusValueAry_o = new short[n];
		for (int i = 0; i < n; i++) {
			br[i] = brate[i] & 0xFF;
			hr[i] = hrate[i] & 0xFF;
			st[i] = status[i] & 0xFF;
			sv[i] = statusValue[i] & 0xFF;
			out.breathRateAry_o[i] = (short) br[i];
			out.heartRateAry_o[i] = (short) hr[i];
			out.statusAry_o[i] = (short) st[i];
			out.statusValueAry_o[i] = (short) sv[i];
		}

		// Rates over the records in bed with both rates present.
		long hSum = 0, bSum = 0;
		int valid = 0, hMax = 0, bMax = 0, hMin = Integer.MAX_VALUE, bMin = Integer.MAX_VALUE;
		int hHigh = 0, hLow = 0, bHigh = 0, bLow = 0;
		int breathLow = sex == 1 ? 10 : 12;
		for (int i = 0; i < n; i++) {
			if (inBed(st[i]) && hr[i] > 0 && br[i] > 0) {
				valid++;
				hSum += hr[i];
				bSum += br[i];
				hMax = Math.max(hMax, hr[i]);
				bMax = Math.max(bMax, br[i]);
				hMin = Math.min(hMin, hr[i]);
				bMin = Math.min(bMin, br[i]);
				hHigh += hr[i] > 100 ? 1 : 0;
				hLow += hr[i] < 60 ? 1 : 0;
				bHigh += br[i] > 20 ? 1 : 0;
				bLow += br[i] < breathLow ? 1 : 0;
			}
		}
		int hMean = valid == 0 ? 0 : (int) Math.round((double) hSum / valid);
		int bMean = valid == 0 ? 0 : (int) Math.round((double) bSum / valid);
		out.MdAverHeartRate = out.hrate_mean = (short) hMean;
		out.MdAverBreathRate = out.brate_mean = (short) bMean;
		out.MdHeartRateMax = (short) hMax;
		out.MdBreathRateMax = (short) bMax;
		out.MdHeartRateMin = (short) (valid == 0 ? 0 : hMin);
		out.MdBreathRateMin = (short) (valid == 0 ? 0 : bMin);
		out.MdHeartRateHigthAllTime = min(hHigh, step);
		out.MdHeartRateLowAllTime = min(hLow, step);
		out.MdBreathRateHigthAllTime = min(bHigh, step);
		out.MdBreathRateLowAllTime = min(bLow, step);

		// Stage of each record: movement, missing rates or a heart rate far above the mean is
		// wake; below the mean light, well below deep, above it REM.
		byte[] stage = new byte[n];
		int first = -1, last = -1, firstBed = -1, lastBed = -1;
		for (int i = 0; i < n; i++) {
			if (inBed(st[i])) {
				firstBed = firstBed < 0 ? i : firstBed;
				lastBed = i;
			}
			boolean moving = st[i] == BODYMOVE || st[i] == TURN_OVER || st[i] == BODYMOVE_TEMP;
			if (!inBed(st[i]) || moving || hr[i] == 0 || br[i] == 0 || hr[i] > hMean + 10) {
				stage[i] = WAKE;
			} else if (hMean - hr[i] >= 4) {
				stage[i] = DEEP;
			} else if (hr[i] <= hMean) {
				stage[i] = LIGHT;
			} else {
				stage[i] = REM;
			}
			if (stage[i] != WAKE) {
				first = first < 0 ? i : first;
				last = i;
			}
		}
		out.SleepStages = stage;

		int deep = 0, light = 0, rem = 0, wake = 0, wakeRuns = 0;
		for (int i = first; first >= 0 && i <= last; i++) {
			deep += stage[i] == DEEP ? 1 : 0;
			light += stage[i] == LIGHT ? 1 : 0;
			rem += stage[i] == REM ? 1 : 0;
			if (stage[i] == WAKE && inBed(st[i])) {
				wake++;
				wakeRuns += stage[i - 1] != WAKE ? 1 : 0;
			}
		}
		int asleep = deep + light + rem;
		out.MdDeepAllTime = min(deep, step);
		out.MdLightAllTime = min(light, step);
		out.MdRemAllTime = min(rem, step);
		out.MdWakeAllTime = out.min_of_awake = min(wake, step);
		out.MdWakeAllTimes = (short) wakeRuns;
		out.min_of_asleep = min(asleep, step);
		int night = asleep + wake;
		out.MdDeepSleepPerc = (short) (night == 0 ? 0 : deep * 100 / night);
		out.MdLightSleepPerc = (short) (night == 0 ? 0 : light * 100 / night);
		out.MdRemSleepPerc = (short) (night == 0 ? 0 : rem * 100 / night);
		out.MdWakeSleepPerc = (short) (night == 0 ? 0 : wake * 100 / night);
		out.MdFallasleepTime = min(first < 0 ? 0 : first, step);
		out.MdWakeUpTime = min(first < 0 ? 0 : Math.max(0, lastBed - last), step);
		out.mdSleepAllTime = min(first < 0 ? 0 : last - first + 1, step);

		// Events: runs of a state count once; pause lengths are the summed status values.
		int offbed = 0, disc = 0;
		short[] flags = new short[n];
		for (int i = 0; i < n; i++) {
			boolean run = i == 0 || st[i - 1] != st[i];
			switch (st[i]) {
			case B_STOP:
				out.MdBreathStopCnt += run ? 1 : 0;
				out.MdBreathStopAllTime += sv[i];
				flags[i] |= F_B_STOP;
				break;
			case H_STOP:
				out.MdHeartStopCnt += run ? 1 : 0;
				out.MdHeartStopAllTime += sv[i];
				flags[i] |= F_H_STOP;
				break;
			case LEAVE:
				out.MdLeaveBedCnt += run ? 1 : 0;
				offbed++;
				flags[i] |= F_LEAVE;
				break;
			case TURN_OVER:
				out.MdTurnOverCnt += run ? 1 : 0;
				flags[i] |= F_TURN_OVER;
				break;
			case BODYMOVE:
			case BODYMOVE_TEMP:
				out.MdBodyMoveCnt += run ? 1 : 0;
				break;
			case INVALID:
				disc++;
				break;
			}
		}
		if (first >= 0) {
			flags[first] |= F_SLEEP_IN;
			flags[last] |= F_WAKE_UP;
		}
		out.SleepFlag_array = flags;
		out.min_of_offbed = min(offbed, step);
		out.MdLeaveBedAllTime = min(offbed, step);
		out.min_of_disc = min(disc, step);

		float[] plot = new float[n];
		for (int i = 0; i < n; i++) {
			int from = Math.max(0, i - 1), to = Math.min(n - 1, i + 1);
			float sum = 0;
			for (int j = from; j <= to; j++) {
				sum += stage[j];
			}
			plot[i] = sum / (to - from + 1);
		}
		out.SleepCycle_plot = plot;

		// The kept range: from the first to the last record in bed.
		out.offset_final_o = (short) Math.max(0, firstBed);
		out.len_final_o = (short) (firstBed < 0 ? 0 : lastBed - firstBed + 1);
		out.start_time_final_o = startTime + (long) out.offset_final_o * step;

		// Score deductions, each from its measure.
		int asleepMin = out.min_of_asleep;
		int localHour = (int) (((startTime + (long) timezone) / 3600 % 24 + 24) % 24);
		out.md_body_move_decrease_scale = (short) Math.min(10, out.MdBodyMoveCnt);
		out.md_leave_bed_decrease_scale = (short) (Math.max(0, out.MdLeaveBedCnt - 2) * 2);
		out.md_wake_cnt_decrease_scale = (short) (Math.max(0, wakeRuns - 2) * 2);
		out.md_start_time_decrease_scale = (short) (localHour < 6 ? (localHour + 1) * 2 : 0);
		out.md_fall_asleep_time_decrease_scale = (short) (Math.max(0, out.MdFallasleepTime - 30) / 5);
		out.md_perc_deep_decrease_scale = (short) (night > 0 && out.MdDeepSleepPerc < 20 ? (20 - out.MdDeepSleepPerc) / 2 : 0);
		out.md_is_sleep_time_long = (short) (asleepMin > 600 ? 1 : 0);
		out.md_sleep_time_decrease_scale = (short) (asleepMin > 600 ? (asleepMin - 600) / 30
				: asleepMin < 360 ? (360 - asleepMin) / 30 : 0);
		out.md_breath_stop_decrease_scale = (short) (out.MdBreathStopCnt * 2);
		out.md_heart_stop_decrease_scale = (short) (out.MdHeartStopCnt * 2);
		out.md_heart_low_decrease_scale = (short) (out.MdHeartRateLowAllTime / 30);
		out.md_heart_high_decrease_scale = (short) (out.MdHeartRateHigthAllTime / 30);
		out.md_breath_low_decrease_scale = (short) (out.MdBreathRateLowAllTime / 30);
		out.md_breath_high_decrease_scale = (short) (out.MdBreathRateHigthAllTime / 30);
		out.md_perc_effective_sleep_decrease_scale = (short) (night > 0 && asleep * 100 / night < 80
				? (80 - asleep * 100 / night) / 2 : 0);
		int deduction = out.md_body_move_decrease_scale + out.md_leave_bed_decrease_scale
				+ out.md_wake_cnt_decrease_scale + out.md_start_time_decrease_scale
				+ out.md_fall_asleep_time_decrease_scale + out.md_perc_deep_decrease_scale
				+ out.md_sleep_time_decrease_scale + out.md_breath_stop_decrease_scale
				+ out.md_heart_stop_decrease_scale + out.md_heart_low_decrease_scale
				+ out.md_heart_high_decrease_scale + out.md_breath_low_decrease_scale
				+ out.md_breath_high_decrease_scale + out.md_perc_effective_sleep_decrease_scale;
		out.sleepScore = (short) (first < 0 ? 0 : Math.max(0, 100 - deduction));
		// 1: no record in bed; 2: in bed but no sleep found.
		out.exceptioncode = (short) (firstBed < 0 ? 1 : first < 0 ? 2 : 0);
		return out;
	}

	/**
	 * The pillow's night: count one-minute records in four columns as the pillow stores them. The
	 * first packs breath rate (bits 0-7), heart rate (bits 8-15) and status value (bits 16-31), the
	 * third is the status; the pillow keeps nothing in the second and fourth (-1). Analysed as
	 * {@link #reston}; the version comes from the digits of the record's algorithm version.
	 */
	public static RestonAlgorithmOut autoPillow(int[] data1, int[] data2, int[] data3, int[] data4, int count,
			int startTime, int timezone, int sex, String arithmeticVer) {
		int n = Math.max(0, Math.min(count, Math.min(data1.length, data3.length)));
		byte[] brate = new byte[n], hrate = new byte[n], status = new byte[n], statusValue = new byte[n];
		for (int i = 0; i < n; i++) {
			brate[i] = (byte) data1[i];
			hrate[i] = (byte) (data1[i] >> 8);
			statusValue[i] = (byte) Math.min(0xFF, data1[i] >>> 16);
			status[i] = (byte) data3[i];
		}
		RestonAlgorithmOut out = reston(startTime, timezone, sex, 60, n, brate, hrate, status, statusValue, (byte) 0);
		String[] ver = (arithmeticVer == null ? "" : arithmeticVer).replaceAll("[^0-9]+", " ").trim().split(" ");
		out.major = ver.length > 0 && !ver[0].isEmpty() ? (short) Integer.parseInt(ver[0]) : 0;
		out.minor = ver.length > 1 ? (short) Integer.parseInt(ver[1]) : 0;
		out.minor_2 = ver.length > 2 ? (short) Integer.parseInt(ver[2]) : 0;
		return out;
	}

	private static boolean inBed(int status) {
		return status != LEAVE && status != INVALID;
	}

	/** Records of step seconds as minutes. */
	private static short min(int records, int step) {
		return (short) (records * (long) step / 60);
	}

	/** Samples per second of the raw sensor stream the filter reads. */
	private static final int SAMPLE_RATE = 50;
	private static double sLevel;
	private static boolean sStarted;

	/** Starts a new raw stream: the filter forgets the level of the last one. */
	public static synchronized void filterInit() {
		sLevel = 0;
		sStarted = false;
	}

	/**
	 * Filters one block of raw samples from index offset on and returns one group of four: breath
	 * rate and heart rate (per minute, from the crossings of the slow and the fast part of the
	 * signal), the signal's peak-to-peak amplitude and the number of samples read.
	 */
	public static synchronized float[] filterParse(int[] raw, int offset) {
		int n = raw == null ? 0 : raw.length - offset;
		if (n <= 0) {
			return new float[0];
		}
		int window = SAMPLE_RATE / 2;
		double[] slow = new double[n];
		double[] fast = new double[n];
		int max = Integer.MIN_VALUE, min = Integer.MAX_VALUE;
		double sum = 0;
		for (int i = 0; i < n; i++) {
			int v = raw[offset + i];
			max = Math.max(max, v);
			min = Math.min(min, v);
			sum += v;
		}
		// The slow part is the mean over one second around each sample.
		for (int i = 0; i < n; i++) {
			int from = Math.max(0, i - window), to = Math.min(n, i + window);
			double s = 0;
			for (int j = from; j < to; j++) {
				s += raw[offset + j];
			}
			slow[i] = s / (to - from);
			fast[i] = raw[offset + i] - slow[i];
		}
		// The level follows the stream across blocks.
		sLevel = sStarted ? (sLevel + sum / n) / 2 : sum / n;
		sStarted = true;
		double minutes = n / (double) SAMPLE_RATE / 60;
		return new float[] { (float) (risingCrossings(slow, sLevel) / minutes),
				(float) (risingCrossings(fast, 0) / minutes), max - min, n };
	}

	private static int risingCrossings(double[] signal, double level) {
		int count = 0;
		for (int i = 1; i < signal.length; i++) {
			if (signal[i - 1] < level && signal[i] >= level) {
				count++;
			}
		}
		return count;
	}

	/** Ends the raw stream. */
	public static synchronized void filterEnd() {
		sStarted = false;
	}

	/** The version the sleep-dot report names. */
	public static final String SLEEPDOT_VERSION = "stub-1";

	/**
	 * One sleep-dot record of one value per minute: motion (feature1), a second activity feature
	 * and the device's status flag (nonzero: not monitored). Flagged minutes are trimmed from both
	 * ends; each minute left is staged by its activity against the record's minimum, mean and
	 * maximum. Null when the arrays are empty or differ in length.
	 */
	public static SleepDotAlgorithmOut sleepdot(int startTime, char[] feature1, char[] feature2, char[] statusFlag,
			int flag, int timezoneSecond) {
		int n = feature1.length;
		if (n == 0 || feature2.length != n || statusFlag.length != n) {
			return null;
		}
		SleepDotAlgorithmOut out = new SleepDotAlgorithmOut();
		out.analysVer = SLEEPDOT_VERSION;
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

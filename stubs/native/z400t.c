/*
 * Stand-in for the native sleep-analysis library "z400t" that
 * com.pelrerex.sdk.z400t.algorithm.AlgorithmUtils loads. It builds a Z400TAlgorithmOut and fills
 * every field from the four input series (one sample per minute: breath rate, heart rate,
 * status, status value). The sample count is taken from the arrays themselves. The scalars are
 * read as z400t.util.AnalysisUtil passes them: sample count, start time, timezone (seconds), sex.
 * Thresholds are those of z400t.constants.SleepConfig.
 *
 * Rules: a sample is in bed unless its status is leave-bed (5) or invalid (-1). The kept window
 * (offset_final_o, len_final_o) runs from the first to the last in-bed sample. A sample is wake
 * (stage 0) when out of bed, moving (4, 6, 7) or with an unusable rate (0 or 255); else deep (3)
 * when its heart rate is at least 3 below the window's mean, REM (2) when at least 3 above, light
 * (1) otherwise. Sleep runs from the first to the last non-wake sample of the window.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>

#define ST_INVALID -1
#define ST_B_STOP 2
#define ST_H_STOP 3
#define ST_BODYMOVE 4
#define ST_LEAVE 5
#define ST_TURN_OVER 6
#define ST_BODYMOVE_TEMP 7

#define RATE_INVALID 255
#define HEART_LOW 60
#define HEART_HIGH 100
#define BREATH_LOW 10
#define BREATH_HIGH 20
#define FALL_ASLEEP_HIGH 30
#define WAKE_TIMES_HIGH 2
#define LEAVE_BED_TIMES_HIGH 2
#define LESS_REPORT_MIN 180

#define FLAG_SLEEP_IN 0x01
#define FLAG_WAKE_UP 0x02
#define FLAG_LEAVE_BED 0x04
#define FLAG_BREATH_PAUSE 0x08
#define FLAG_HEART_PAUSE 0x10
#define FLAG_TURN_OVER 0x06

static int kind(int status) {
	return status == ST_INVALID ? ST_INVALID : (status & 0x07);
}

static int in_bed(int status) {
	int k = kind(status);
	return k != ST_INVALID && k != ST_LEAVE;
}

static int rate_ok(int rate) {
	return rate > 0 && rate != RATE_INVALID;
}

static int cap(int v, int max) {
	return v < 0 ? 0 : (v > max ? max : v);
}

static void set_short(JNIEnv *env, jclass cls, jobject obj, const char *name, int value) {
	(*env)->SetShortField(env, obj, (*env)->GetFieldID(env, cls, name, "S"), (jshort) value);
}

static void set_int(JNIEnv *env, jclass cls, jobject obj, const char *name, int value) {
	(*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"), (jint) value);
}

static void set_shorts(JNIEnv *env, jclass cls, jobject obj, const char *name, const jshort *values, int n) {
	jshortArray array = (*env)->NewShortArray(env, n);
	(*env)->SetShortArrayRegion(env, array, 0, n, values);
	(*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, "[S"), array);
}

JNIEXPORT jobject JNICALL Java_com_pelrerex_sdk_z400t_algorithm_AlgorithmUtils_z400tAnalysis(JNIEnv *env,
		jclass clazz, jintArray breathRateAry, jintArray heartRateAry, jintArray statusAry,
		jintArray statusValueAry, jint offsetZero, jint len, jint start_time, jint minMonitorTime,
		jstring version) {
	jclass cls = (*env)->FindClass(env, "com/pelrerex/sdk/z400t/algorithm/Z400TAlgorithmOut");
	if (cls == NULL) {
		return NULL;
	}
	jobject out = (*env)->AllocObject(env, cls);
	int n = breathRateAry == NULL ? 0 : (*env)->GetArrayLength(env, breathRateAry);
	jintArray inputs[3] = { heartRateAry, statusAry, statusValueAry };
	for (int i = 0; i < 3; i++) {
		int l = inputs[i] == NULL ? 0 : (*env)->GetArrayLength(env, inputs[i]);
		n = l < n ? l : n;
	}
	jint *br = calloc(n + 1, sizeof(jint)), *hr = calloc(n + 1, sizeof(jint));
	jint *st = calloc(n + 1, sizeof(jint)), *sv = calloc(n + 1, sizeof(jint));
	if (n > 0) {
		(*env)->GetIntArrayRegion(env, breathRateAry, 0, n, br);
		(*env)->GetIntArrayRegion(env, heartRateAry, 0, n, hr);
		(*env)->GetIntArrayRegion(env, statusAry, 0, n, st);
		(*env)->GetIntArrayRegion(env, statusValueAry, 0, n, sv);
	}

	/* Kept window: first to last in-bed sample. */
	int first = -1, last = -1;
	for (int i = 0; i < n; i++) {
		if (in_bed(st[i])) {
			if (first < 0) {
				first = i;
			}
			last = i;
		}
	}
	int off = first < 0 ? 0 : first;
	int wlen = first < 0 ? 0 : last - first + 1;
	int end = off + wlen;

	/* Rates over the window's in-bed samples. */
	long hrSum = 0, brSum = 0;
	int hrN = 0, brN = 0, hrMax = 0, brMax = 0, hrMin = 0, brMin = 0;
	int hrHigh = 0, hrLow = 0, brHigh = 0, brLow = 0;
	for (int i = off; i < end; i++) {
		if (!in_bed(st[i])) {
			continue;
		}
		if (rate_ok(hr[i])) {
			hrSum += hr[i];
			hrMax = hrN == 0 || hr[i] > hrMax ? hr[i] : hrMax;
			hrMin = hrN == 0 || hr[i] < hrMin ? hr[i] : hrMin;
			hrN++;
			hrHigh += hr[i] > HEART_HIGH;
			hrLow += hr[i] < HEART_LOW;
		}
		if (rate_ok(br[i])) {
			brSum += br[i];
			brMax = brN == 0 || br[i] > brMax ? br[i] : brMax;
			brMin = brN == 0 || br[i] < brMin ? br[i] : brMin;
			brN++;
			brHigh += br[i] > BREATH_HIGH;
			brLow += br[i] < BREATH_LOW;
		}
	}
	int hrAvg = hrN ? (int) ((hrSum + hrN / 2) / hrN) : 0;
	int brAvg = brN ? (int) ((brSum + brN / 2) / brN) : 0;

	/* Events and stages. */
	jbyte *stages = calloc(n + 1, 1);
	jshort *flags = calloc(n + 1, sizeof(jshort));
	int leaveCnt = 0, leaveTime = 0, turnCnt = 0, moveCnt = 0;
	int bStopCnt = 0, bStopTime = 0, bStopMax = 0, hStopCnt = 0, hStopTime = 0;
	int csaCnt = 0, csaDur = 0, csaMax = 0, osaCnt = 0, osaDur = 0, osaMax = 0;
	int hours = (wlen + 59) / 60;
	jshort *ahiAry = calloc(hours + 1, sizeof(jshort));
	for (int i = off; i < end; i++) {
		int k = kind(st[i]);
		int prev = i > off ? kind(st[i - 1]) : -2;
		int wake = !in_bed(st[i]) || k == ST_BODYMOVE || k == ST_TURN_OVER || k == ST_BODYMOVE_TEMP
				|| !rate_ok(hr[i]) || !rate_ok(br[i]);
		stages[i] = wake ? 0 : (hr[i] <= hrAvg - 3 ? 3 : (hr[i] >= hrAvg + 3 ? 2 : 1));
		if (k == ST_LEAVE) {
			leaveTime++;
			leaveCnt += prev != ST_LEAVE;
			flags[i] |= FLAG_LEAVE_BED;
		} else if (k == ST_TURN_OVER) {
			turnCnt++;
			flags[i] |= FLAG_TURN_OVER;
		} else if (k == ST_BODYMOVE || k == ST_BODYMOVE_TEMP) {
			moveCnt++;
		} else if (k == ST_B_STOP) {
			int d = sv[i] > 0 ? sv[i] : 0;
			bStopCnt++;
			bStopTime += d;
			bStopMax = d > bStopMax ? d : bStopMax;
			ahiAry[(i - off) / 60]++;
			flags[i] |= FLAG_BREATH_PAUSE;
			/* central when breathing reads 0, obstructive otherwise */
			if (br[i] == 0) {
				csaCnt++;
				csaDur += d;
				csaMax = d > csaMax ? d : csaMax;
			} else {
				osaCnt++;
				osaDur += d;
				osaMax = d > osaMax ? d : osaMax;
			}
		} else if (k == ST_H_STOP) {
			hStopCnt++;
			hStopTime += sv[i] > 0 ? sv[i] : 0;
			flags[i] |= FLAG_HEART_PAUSE;
		}
	}

	int sleepStart = -1, sleepEnd = -1;
	for (int i = off; i < end; i++) {
		if (stages[i] != 0) {
			if (sleepStart < 0) {
				sleepStart = i;
			}
			sleepEnd = i;
		}
	}
	int stageTime[4] = { 0, 0, 0, 0 };
	int wakeTimes = 0, sleepTime = 0, fallAsleep = wlen, wakeUp = 0;
	if (sleepStart >= 0) {
		flags[sleepStart] |= FLAG_SLEEP_IN;
		flags[sleepEnd] |= FLAG_WAKE_UP;
		sleepTime = sleepEnd - sleepStart + 1;
		fallAsleep = sleepStart - off;
		wakeUp = end - 1 - sleepEnd;
		for (int i = sleepStart; i <= sleepEnd; i++) {
			stageTime[(int) stages[i]]++;
			wakeTimes += stages[i] == 0 && stages[i - 1] != 0;
		}
	}
	int perc[4] = { 0, 0, 0, 0 };
	if (sleepTime > 0) {
		perc[3] = stageTime[3] * 100 / sleepTime;
		perc[2] = stageTime[2] * 100 / sleepTime;
		perc[1] = stageTime[1] * 100 / sleepTime;
		perc[0] = 100 - perc[1] - perc[2] - perc[3];
	}

	/* Sleep curve: stages smoothed over five minutes. */
	jfloat *plot = calloc(n + 1, sizeof(jfloat));
	for (int i = 0; i < n; i++) {
		int sum = 0, cnt = 0;
		for (int j = i - 2; j <= i + 2; j++) {
			if (j >= 0 && j < n) {
				sum += stages[j];
				cnt++;
			}
		}
		plot[i] = (jfloat) sum / cnt;
	}

	/* Score deductions. */
	int inSleep = sleepTime - stageTime[0];
	int dMove = cap(moveCnt, 10);
	int dLeave = cap((leaveCnt - LEAVE_BED_TIMES_HIGH) * 5, 10);
	int dWake = cap((wakeTimes - WAKE_TIMES_HIGH) * 3, 10);
	jlong startTime = len, localStart = (jlong) len + start_time;
	int startHour = (int) ((localStart % 86400 + 86400) % 86400 / 3600);
	int dStart = startHour < 6 ? 6 - startHour : 0;
	int dFall = cap((fallAsleep - FALL_ASLEEP_HIGH) / 6, 10);
	int dDeep = sleepTime > 0 ? cap(10 - perc[3], 10) : 0;
	int iLong = cap((inSleep - 600) / 60, 10);
	int dShort = cap((360 - inSleep) / 18, 20);
	int dBStop = cap(bStopCnt, 10);
	int dHStop = cap(hStopCnt, 10);
	int dHLow = hrN ? cap(hrLow * 10 / hrN, 10) : 0;
	int dHHigh = hrN ? cap(hrHigh * 10 / hrN, 10) : 0;
	int dBLow = brN ? cap(brLow * 10 / brN, 10) : 0;
	int dBHigh = brN ? cap(brHigh * 10 / brN, 10) : 0;
	int effective = wlen ? inSleep * 100 / wlen : 0;
	int dEff = cap((80 - effective) / 4, 10);
	int score = cap(100 - dMove - dLeave - dWake - dStart - dFall - dDeep - iLong - dShort - dBStop - dHStop
			- dHLow - dHHigh - dBLow - dBHigh - dEff, 100);

	set_short(env, cls, out, "MdAverHeartRate", hrAvg);
	set_short(env, cls, out, "MdAverBreathRate", brAvg);
	set_short(env, cls, out, "MdFallasleepTime", fallAsleep);
	set_short(env, cls, out, "MdWakeUpTime", wakeUp);
	set_short(env, cls, out, "MdLeaveBedCnt", leaveCnt);
	set_short(env, cls, out, "MdTurnOverCnt", turnCnt);
	set_short(env, cls, out, "MdBodyMoveCnt", moveCnt);
	set_short(env, cls, out, "MdHeartStopCnt", hStopCnt);
	set_short(env, cls, out, "MdBreathStopCnt", bStopCnt);
	set_short(env, cls, out, "MdDeepSleepPerc", perc[3]);
	set_short(env, cls, out, "MdRemSleepPerc", perc[2]);
	set_short(env, cls, out, "MdLightSleepPerc", perc[1]);
	set_short(env, cls, out, "MdWakeSleepPerc", perc[0]);
	set_short(env, cls, out, "MdWakeAllTime", stageTime[0]);
	set_short(env, cls, out, "MdLightAllTime", stageTime[1]);
	set_short(env, cls, out, "MdRemAllTime", stageTime[2]);
	set_short(env, cls, out, "MdDeepAllTime", stageTime[3]);
	set_short(env, cls, out, "MdWakeAllTimes", wakeTimes);
	set_int(env, cls, out, "MdBreathStopAllTime", bStopTime);
	set_int(env, cls, out, "MdHeartStopAllTime", hStopTime);
	set_int(env, cls, out, "MdLeaveBedAllTime", leaveTime);
	set_short(env, cls, out, "MdHeartRateMax", hrMax);
	set_short(env, cls, out, "MdBreathRateMax", brMax);
	set_short(env, cls, out, "MdHeartRateMin", hrMin);
	set_short(env, cls, out, "MdBreathRateMin", brMin);
	set_short(env, cls, out, "MdHeartRateHigthAllTime", hrHigh);
	set_short(env, cls, out, "MdHeartRateLowAllTime", hrLow);
	set_short(env, cls, out, "MdBreathRateHigthAllTime", brHigh);
	set_short(env, cls, out, "MdBreathRateLowAllTime", brLow);
	set_short(env, cls, out, "mdSleepAllTime", sleepTime);
	set_short(env, cls, out, "ahIndex", inSleep > 0 ? bStopCnt * 60 / inSleep : 0);
	set_short(env, cls, out, "ahiDur", bStopTime);
	set_short(env, cls, out, "ahiCnt", bStopCnt);
	set_short(env, cls, out, "ahiMaxDur", bStopMax);
	set_short(env, cls, out, "csaDur", csaDur);
	set_short(env, cls, out, "csaCnt", csaCnt);
	set_short(env, cls, out, "csaMaxDur", csaMax);
	set_short(env, cls, out, "osaDur", osaDur);
	set_short(env, cls, out, "osaCnt", osaCnt);
	set_short(env, cls, out, "osaMaxDur", osaMax);
	set_short(env, cls, out, "offset_final_o", off);
	set_short(env, cls, out, "len_final_o", wlen);
	(*env)->SetLongField(env, out, (*env)->GetFieldID(env, cls, "start_time_final_o", "J"),
			startTime + (jlong) off * 60);
	set_short(env, cls, out, "exceptioncode", wlen < LESS_REPORT_MIN ? 1 : 0);
	set_short(env, cls, out, "md_body_move_decrease_scale", dMove);
	set_short(env, cls, out, "md_leave_bed_decrease_scale", dLeave);
	set_short(env, cls, out, "md_wake_cnt_decrease_scale", dWake);
	set_short(env, cls, out, "md_start_time_decrease_scale", dStart);
	set_short(env, cls, out, "md_fall_asleep_time_decrease_scale", dFall);
	set_short(env, cls, out, "md_perc_deep_decrease_scale", dDeep);
	set_short(env, cls, out, "md_is_sleep_time_long", iLong);
	set_short(env, cls, out, "md_sleep_time_decrease_scale", dShort);
	set_short(env, cls, out, "md_breath_stop_decrease_scale", dBStop);
	set_short(env, cls, out, "md_heart_stop_decrease_scale", dHStop);
	set_short(env, cls, out, "md_heart_low_decrease_scale", dHLow);
	set_short(env, cls, out, "md_heart_high_decrease_scale", dHHigh);
	set_short(env, cls, out, "md_breath_low_decrease_scale", dBLow);
	set_short(env, cls, out, "md_breath_high_decrease_scale", dBHigh);
	set_short(env, cls, out, "md_perc_effective_sleep_decrease_scale", dEff);
	set_short(env, cls, out, "sleepScore", score);

	/* Series, sized to all samples so offset + len fits. */
	jshort *tmp = calloc(n + 1, sizeof(jshort));
	jint *series[4] = { br, hr, st, sv };
	const char *names[4] = { "breathRateAry_o", "heartRateAry_o", "statusAry_o", "statusValueAry_o" };
	for (int s = 0; s < 4; s++) {
		for (int i = 0; i < n; i++) {
			tmp[i] = (jshort) series[s][i];
		}
		set_shorts(env, cls, out, names[s], tmp, n);
	}
	jbyteArray stageArray = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, stageArray, 0, n, stages);
	(*env)->SetObjectField(env, out, (*env)->GetFieldID(env, cls, "SleepStages", "[B"), stageArray);
	jfloatArray plotArray = (*env)->NewFloatArray(env, n);
	(*env)->SetFloatArrayRegion(env, plotArray, 0, n, plot);
	(*env)->SetObjectField(env, out, (*env)->GetFieldID(env, cls, "SleepCycle_plot", "[F"), plotArray);
	set_shorts(env, cls, out, "SleepFlag_array", flags, n);
	set_shorts(env, cls, out, "ahiAry", ahiAry, hours);

	/* The version given, "major.minor.minor_2". */
	int ver[3] = { 0, 0, 0 };
	if (version != NULL) {
		const char *v = (*env)->GetStringUTFChars(env, version, NULL);
		sscanf(v, "%d.%d.%d", &ver[0], &ver[1], &ver[2]);
		(*env)->ReleaseStringUTFChars(env, version, v);
	}
	set_short(env, cls, out, "major", ver[0]);
	set_short(env, cls, out, "minor", ver[1]);
	set_short(env, cls, out, "minor_2", ver[2]);

	free(br);
	free(hr);
	free(st);
	free(sv);
	free(stages);
	free(flags);
	free(ahiAry);
	free(plot);
	free(tmp);
	return out;
}

/*
 * Turns one night's summary and per-record detail into an Analysis by running the
 * AlgorithmUtils.reston routine once and copying its output into the Analysis fields. Score
 * deductions are gathered from that output into an array, a report flag is set from the record
 * count, and fall-asleep and wake-up timestamps are derived. Four per-record event arrays are then
 * split out of the status values using the returned status flags. Several fields are set twice and
 * the later setter wins, so the order of steps decides what the caller sees; thresholds and flag
 * bits come from SleepConfig.
 */
package com.pelrerex.sdk.core.heartbreath.util;

import com.medica.xiangshui.jni.AlgorithmUtils;
import com.medica.xiangshui.jni.reston.RestonAlgorithmOut;
import com.pelrerex.sdk.core.heartbreath.domain.Analysis;
import com.pelrerex.sdk.core.heartbreath.domain.Analysis.ScoreDeduction;
import com.pelrerex.sdk.z400twp.domain.Detail;
import com.pelrerex.sdk.core.heartbreath.domain.Summary;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.TimeUtil;

import java.util.ArrayList;

public class AnalysisUtil {

	/**
	 * Returns null when summ or detail is null; devtype must be non-null because its type byte is
	 * read for the algorithm call, and sex is passed through to reston unchanged.
	 */
	public static Analysis analysData(Summary summ, Detail detail, int sex, DeviceType devtype) {
		if (summ != null && detail != null) {
			// startTime feeds both the algorithm call and the timestamp arithmetic below, which
			// adds the returned durations multiplied by 60 to it.
			int startTime = summ.getStartTime();
			int timezone = TimeUtil.getTimeZoneSecond();
			// The four detail arrays go to reston as byte arrays built by ByteUtil.int2ByteArray,
			// together with the summary's record count.
			byte[] brate = ByteUtil.int2ByteArray(detail.getBreathRate());
			byte[] hrate = ByteUtil.int2ByteArray(detail.getHeartRate());
			byte[] block = ByteUtil.int2ByteArray(detail.getStatus());
			byte[] bcall = ByteUtil.int2ByteArray(detail.getStatusValue());
			// This single reston call produces every value copied below; the literal 60 and the
			// device type byte are passed as given.
			RestonAlgorithmOut sleepanalysis = AlgorithmUtils.reston(startTime, timezone, sex, 60, summ.getRecordCount(), brate, hrate, block, bcall,
					(byte) devtype.getType());
			Analysis analysis = new Analysis();
			StringBuilder algver = new StringBuilder();
			// Builds the version text as major.minor.minor_2, so outputs 1, 2 and 3 give "1.2.3".
			algver.append(sleepanalysis.major).append(".").append(sleepanalysis.minor).append(".").append(sleepanalysis.minor_2);
			analysis.setAlgorithmVer(algver.toString());
			analysis.setBreathPauseTimes(sleepanalysis.MdBreathStopCnt);
			analysis.setBreathPauseAllTime((sleepanalysis.MdBreathStopAllTime));
			analysis.setFallAlseepAllTime((sleepanalysis.MdFallasleepTime));
			analysis.setAvgBreathRate(sleepanalysis.MdAverBreathRate);
			analysis.setAvgHeartRate(sleepanalysis.MdAverHeartRate);
			analysis.setBodyMovementTimes(sleepanalysis.MdBodyMoveCnt);
			analysis.setHeartBeatRateSlowAllTime((sleepanalysis.MdHeartRateLowAllTime));
			analysis.setBreathRateSlowAllTime((sleepanalysis.MdBreathRateLowAllTime));
			analysis.setDeepSleepAllTime((sleepanalysis.MdDeepAllTime));
			// This is the duration the timestamps use, because setDuration is called again with
			// min_of_asleep only after they are computed.
			analysis.setDuration(sleepanalysis.mdSleepAllTime);

			analysis.setHeartBeatPauseTimes(sleepanalysis.MdHeartStopCnt);
			analysis.setHeartBeatPauseAllTime((sleepanalysis.MdHeartStopAllTime));
			analysis.setLightSleepAllTime((sleepanalysis.MdLightAllTime));
			analysis.setMaxBreathRate(sleepanalysis.MdBreathRateMax);
			analysis.setMaxHeartBeatRate(sleepanalysis.MdHeartRateMax);

			analysis.setDeepSleepPerc(sleepanalysis.MdDeepSleepPerc);
			analysis.setLightSleepPerc(sleepanalysis.MdLightSleepPerc);
			analysis.setInSleepPerc(sleepanalysis.MdRemSleepPerc);
			analysis.setWakeSleepPerc(sleepanalysis.MdWakeSleepPerc);

			analysis.setWakeAndLeaveBedBeforeAllTime((sleepanalysis.MdWakeUpTime));
			analysis.setMinBreathRate(sleepanalysis.MdBreathRateMin);
			analysis.setMinHeartBeatRate(sleepanalysis.MdHeartRateMin);
			analysis.setLeaveBedTimes(sleepanalysis.MdLeaveBedCnt);
			analysis.setOutOfBedDuration(sleepanalysis.MdLeaveBedAllTime);
			analysis.setInSleepAllTime((sleepanalysis.MdRemAllTime));
			analysis.setSleepScore(sleepanalysis.sleepScore);
			analysis.setHeartBeatRateFastAllTime((sleepanalysis.MdHeartRateHigthAllTime));
			analysis.setBreathRateFastAllTime((sleepanalysis.MdBreathRateHigthAllTime));
			analysis.setTrunOverTimes(sleepanalysis.MdTurnOverCnt);
			analysis.setWake((sleepanalysis.MdWakeAllTime));
			analysis.setWakeTimes(sleepanalysis.MdWakeAllTimes);

			// Each deduction follows one pattern: store the raw value in its Analysis field, then
			// add an entry only when it is above zero, so zero or negative values leave no entry;
			// entries keep the order of the checks, with type codes 0 to 14.
			ArrayList<ScoreDeduction> list = new ArrayList<Analysis.ScoreDeduction>();
			analysis.setMd_body_move_decrease_scale(sleepanalysis.md_body_move_decrease_scale);
			if (analysis.getMd_body_move_decrease_scale() > 0) {
				ScoreDeduction sd = new ScoreDeduction();
				sd.setType(0);
				sd.setScore(analysis.getMd_body_move_decrease_scale());
				list.add(sd);
			}
			analysis.setMd_leave_bed_decrease_scale(sleepanalysis.md_leave_bed_decrease_scale);
			if (analysis.getMd_leave_bed_decrease_scale() > 0) {
				ScoreDeduction sd = new ScoreDeduction();
				sd.setType(1);
				sd.setScore(analysis.getMd_leave_bed_decrease_scale());
				list.add(sd);
			}
			analysis.setMd_wake_cnt_decrease_scale(sleepanalysis.md_wake_cnt_decrease_scale);
			if (analysis.getMd_wake_cnt_decrease_scale() > 0) {
				ScoreDeduction sd = new ScoreDeduction();
				sd.setType(2);
				sd.setScore(analysis.getMd_wake_cnt_decrease_scale());
				list.add(sd);
			}
			analysis.setMd_start_time_decrease_scale(sleepanalysis.md_start_time_decrease_scale);
			if (analysis.getMd_start_time_decrease_scale() > 0) {
				ScoreDeduction sd = new ScoreDeduction();
				sd.setType(3);
				sd.setScore(analysis.getMd_start_time_decrease_scale());
				list.add(sd);
			}
			analysis.setMd_fall_asleep_time_decrease_scale(sleepanalysis.md_fall_asleep_time_decrease_scale);
			if (analysis.getMd_fall_asleep_time_decrease_scale() > 0) {
				ScoreDeduction sd = new ScoreDeduction();
				sd.setType(4);
				sd.setScore(analysis.getMd_fall_asleep_time_decrease_scale());
				list.add(sd);
			}
			analysis.setMd_perc_deep_decrease_scale(sleepanalysis.md_perc_deep_decrease_scale);
			if (analysis.getMd_perc_deep_decrease_scale() > 0) {
				ScoreDeduction sd = new ScoreDeduction();
				sd.setType(5);
				sd.setScore(analysis.getMd_perc_deep_decrease_scale());
				list.add(sd);
			}

			// Both branches read md_sleep_time_decrease_scale; md_is_sleep_time_long only picks
			// the target field and code, 1 giving the increase field with type 6 and 0 giving the
			// decrease field with type 7, while any other flag value stores neither field and adds
			// no entry.
			if (sleepanalysis.md_is_sleep_time_long == 1) {
				analysis.setMd_sleep_time_increase_scale(sleepanalysis.md_sleep_time_decrease_scale);
				if (analysis.getMd_sleep_time_increase_scale() > 0) {
					ScoreDeduction sd = new ScoreDeduction();
					sd.setType(6);
					sd.setScore(analysis.getMd_sleep_time_increase_scale());
					list.add(sd);
				}
			} else if (sleepanalysis.md_is_sleep_time_long == 0) {
				analysis.setMd_sleep_time_decrease_scale(sleepanalysis.md_sleep_time_decrease_scale);
				if (analysis.getMd_sleep_time_decrease_scale() > 0) {
					ScoreDeduction sd = new ScoreDeduction();
					sd.setType(7);
					sd.setScore(analysis.getMd_sleep_time_decrease_scale());
					list.add(sd);
				}
			}

			analysis.setMd_breath_stop_decrease_scale(sleepanalysis.md_breath_stop_decrease_scale);
			if (analysis.getMd_breath_stop_decrease_scale() > 0) {
				ScoreDeduction sd = new ScoreDeduction();
				sd.setType(8);
				sd.setScore(analysis.getMd_breath_stop_decrease_scale());
				list.add(sd);
			}
			analysis.setMd_heart_stop_decrease_scale(sleepanalysis.md_heart_stop_decrease_scale);
			if (analysis.getMd_heart_stop_decrease_scale() > 0) {
				ScoreDeduction sd = new ScoreDeduction();
				sd.setType(9);
				sd.setScore(analysis.getMd_heart_stop_decrease_scale());
				list.add(sd);
			}
			analysis.setMd_heart_low_decrease_scale(sleepanalysis.md_heart_low_decrease_scale);
			if (analysis.getMd_heart_low_decrease_scale() > 0) {
				ScoreDeduction sd = new ScoreDeduction();
				sd.setType(10);
				sd.setScore(analysis.getMd_heart_low_decrease_scale());
				list.add(sd);
			}
			analysis.setMd_heart_high_decrease_scale(sleepanalysis.md_heart_high_decrease_scale);
			if (analysis.getMd_heart_high_decrease_scale() > 0) {
				ScoreDeduction sd = new ScoreDeduction();
				sd.setType(11);
				sd.setScore(analysis.getMd_heart_high_decrease_scale());
				list.add(sd);
			}

			analysis.setMd_breath_low_decrease_scale(sleepanalysis.md_breath_low_decrease_scale);
			if (analysis.getMd_breath_low_decrease_scale() > 0) {
				ScoreDeduction sd = new ScoreDeduction();
				sd.setType(12);
				sd.setScore(analysis.getMd_breath_low_decrease_scale());
				list.add(sd);
			}
			analysis.setMd_breath_high_decrease_scale(sleepanalysis.md_breath_high_decrease_scale);

			if (analysis.getMd_breath_high_decrease_scale() > 0) {
				ScoreDeduction sd = new ScoreDeduction();
				sd.setType(13);
				sd.setScore(analysis.getMd_breath_high_decrease_scale());
				list.add(sd);
			}

			analysis.setMd_perc_effective_sleep_decrease_scale(sleepanalysis.md_perc_effective_sleep_decrease_scale);
			if (analysis.getMd_perc_effective_sleep_decrease_scale() > 0) {
				ScoreDeduction sd = new ScoreDeduction();
				sd.setType(14);
				sd.setScore(analysis.getMd_perc_effective_sleep_decrease_scale());
				list.add(sd);
			}

			// The list is copied into an exactly sized array, which is empty when no deduction was
			// positive.
			int length = list.size();
			ScoreDeduction[] ary = new ScoreDeduction[length];
			list.toArray(ary);
			analysis.setScoreDeductionAry(ary);
			// The report flag depends only on the record count: 180 or more records give 1, so 179
			// records give 2.
			if (summ.getRecordCount() >= SleepConfig.LESS_REPORT_MIN) {
				analysis.setReportFlag(1);
			} else {
				analysis.setReportFlag(2);
			}

			// Fall-asleep time is startTime plus the fall-asleep value times 60, and wake-up is
			// that plus the duration times 60; startTime 1000 with 15 and 420 gives 1900 and
			// 27100.
			int fallsleepTimeStamp = 0, wakeupTimeStamp = 0;
			fallsleepTimeStamp = startTime + analysis.getFallAlseepAllTime() * 60;
			wakeupTimeStamp = fallsleepTimeStamp + analysis.getDuration() * 60;
			analysis.setFallsleepTimeStamp(fallsleepTimeStamp);
			analysis.setWakeupTimeStamp(wakeupTimeStamp);

			analysis.setSleepCurveArray(sleepanalysis.SleepCycle_plot);
			analysis.setSleepCurveStatusArray(sleepanalysis.SleepFlag_array);
			// These setters replace the average rates, duration, wake time and out-of-bed duration
			// set earlier from the Md fields, so callers see the later values while the timestamps
			// above keep the earlier duration.
			analysis.setAvgHeartRate(sleepanalysis.hrate_mean);
			analysis.setAvgBreathRate(sleepanalysis.brate_mean);
			analysis.setDuration(sleepanalysis.min_of_asleep);
			analysis.setWake(sleepanalysis.min_of_awake);
			analysis.setOutOfBedDuration(sleepanalysis.min_of_offbed);
			analysis.setDiscTime(sleepanalysis.min_of_disc);
			analysis.setScaArray(sleepanalysis.SleepStages);

			// The four event arrays are sized to the record count and start as zeros, so a record
			// with no matching flag stays 0.
			int recordLen = summ.getRecordCount();
			int[] breathStatusAry = new int[recordLen];
			int[] heartStatusAry = new int[recordLen];
			int[] leftBedStatusAry = new int[recordLen];
			int[] turnOverStatusAry = new int[recordLen];

			// The arrays are filled only when reston returns exactly one status flag per record; a
			// null or differently sized flag array leaves all four at zero, and indexing
			// detail.getStatusValue() by i needs that array to hold at least recordLen entries.
			int sleepCurveStatusLen = analysis.getSleepCurveStatusArray() == null ? 0 : analysis.getSleepCurveStatusArray().length;
			if (sleepCurveStatusLen == recordLen) {
				// The else-if chain puts each record into at most one array, tested in the order
				// breath pause, heart pause, leave bed, turn over; leave bed also needs a positive
				// status value, and since NewTurnOver is 6 it needs both the 4 and 2 bits, so flag
				// 12 (8 plus 4) lands only in the breath array.
				for (int i = 0; i < recordLen; i++) {
					if ((analysis.getSleepCurveStatusArray()[i] & SleepConfig.NewBreathPause) == SleepConfig.NewBreathPause) { // 呼吸暂停
						breathStatusAry[i] = detail.getStatusValue()[i];
					} else if ((analysis.getSleepCurveStatusArray()[i] & SleepConfig.NewHeartPause) == SleepConfig.NewHeartPause) { // 心跳暂停
						heartStatusAry[i] = detail.getStatusValue()[i];
					} else if ((analysis.getSleepCurveStatusArray()[i] & SleepConfig.NewLeaveBed) == SleepConfig.NewLeaveBed
							&& detail.getStatusValue()[i] > 0) { // 离床
						leftBedStatusAry[i] = detail.getStatusValue()[i];
					} else if ((analysis.getSleepCurveStatusArray()[i] & SleepConfig.NewTurnOver) == SleepConfig.NewTurnOver) { // 翻身
						turnOverStatusAry[i] = detail.getStatusValue()[i];
					}
				}
			}
			// All four arrays are stored even when untouched, so callers always get arrays of
			// length recordCount rather than null.
			analysis.setBreathRateStatusAry(breathStatusAry);
			analysis.setHeartRateStatusAry(heartStatusAry);
			analysis.setLeftBedStatusAry(leftBedStatusAry);
			analysis.setTurnOverStatusAry(turnOverStatusAry);

			return analysis;
		}

		return null;

	}
}

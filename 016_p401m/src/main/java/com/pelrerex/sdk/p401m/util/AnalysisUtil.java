/*
 * Runs a native sleep analysis over one night's raw detail samples and turns its output into an
 * Analysis result. analysData takes the four raw data arrays from Detail, and the start time,
 * timezone and algorithm version from Summary, and passes them with sex to
 * AlgorithmUtils.autoPillow. It then copies the scalar results, builds a list of score deductions,
 * and trims the per-sample arrays to the window of samples that the algorithm reports as valid. It
 * also writes back into its inputs: Summary gets the trimmed record count and start time, and
 * Detail gets the trimmed rate and status arrays.
 */
package com.pelrerex.sdk.p401m.util;

import com.medica.xiangshui.jni.AlgorithmUtils;
import com.medica.xiangshui.jni.reston.RestonAlgorithmOut;
import com.pelrerex.sdk.p401m.domain.Analysis;
import com.pelrerex.sdk.p401m.domain.Analysis.ScoreDeduction;
import com.pelrerex.sdk.p401m.domain.Detail;
import com.pelrerex.sdk.p401m.domain.Summary;

import java.util.ArrayList;
import java.util.List;

public class AnalysisUtil {

	/**
	 * Both inputs are changed in place as a side effect, so a caller that needs the raw summary or
	 * detail afterwards must keep its own copy; a null result means no analysis was run.
	 */
	public static Analysis analysData(Summary summ, Detail detailInfo, int sex) {
		if (summ == null || detailInfo == null) {
			return null;
		}

		int startTime = summ.getStartTime();
		int timezone = summ.getTimezone();
		// The sample count passed to the algorithm is taken from data1 alone.
		RestonAlgorithmOut sleepanalysis = AlgorithmUtils.autoPillow(detailInfo.getData1(), detailInfo.getData2(),
				detailInfo.getData3(), detailInfo.getData4(), detailInfo.getData1().length, startTime, timezone,
				sex, summ.getArithmeticVer());

		Analysis analysis = new Analysis();
		// Joins the three version parts with dots; for example, major 2, minor 1 and minor_2 0
		// give "2.1.0".
		analysis.setAlgorithmVer(sleepanalysis.major + "." + sleepanalysis.minor + "." + sleepanalysis.minor_2);
		analysis.setBreathPauseTimes(sleepanalysis.MdBreathStopCnt);
		analysis.setBreathPauseAllTime(sleepanalysis.MdBreathStopAllTime);
		analysis.setFallAlseepAllTime(sleepanalysis.MdFallasleepTime);
		analysis.setAvgBreathRate(sleepanalysis.MdAverBreathRate);
		analysis.setAvgHeartRate(sleepanalysis.MdAverHeartRate);
		analysis.setBodyMovementTimes(sleepanalysis.MdBodyMoveCnt);
		analysis.setHeartBeatRateSlowAllTime(sleepanalysis.MdHeartRateLowAllTime);
		analysis.setBreathRateSlowAllTime(sleepanalysis.MdBreathRateLowAllTime);
		analysis.setDeepSleepAllTime(sleepanalysis.MdDeepAllTime);
		analysis.setDuration(sleepanalysis.mdSleepAllTime);
		analysis.setHeartBeatPauseTimes(sleepanalysis.MdHeartStopCnt);
		analysis.setHeartBeatPauseAllTime(sleepanalysis.MdHeartStopAllTime);
		analysis.setLightSleepAllTime(sleepanalysis.MdLightAllTime);
		analysis.setMaxBreathRate(sleepanalysis.MdBreathRateMax);
		analysis.setMaxHeartBeatRate(sleepanalysis.MdHeartRateMax);
		analysis.setDeepSleepPerc(sleepanalysis.MdDeepSleepPerc);
		analysis.setLightSleepPerc(sleepanalysis.MdLightSleepPerc);
		analysis.setInSleepPerc(sleepanalysis.MdRemSleepPerc);
		analysis.setWakeSleepPerc(sleepanalysis.MdWakeSleepPerc);
		analysis.setWakeAndLeaveBedBeforeAllTime(sleepanalysis.MdWakeUpTime);
		analysis.setMinBreathRate(sleepanalysis.MdBreathRateMin);
		analysis.setMinHeartBeatRate(sleepanalysis.MdHeartRateMin);
		analysis.setLeaveBedTimes(sleepanalysis.MdLeaveBedCnt);
		analysis.setOutOfBedDuration(sleepanalysis.MdLeaveBedAllTime);
		analysis.setInSleepAllTime(sleepanalysis.MdRemAllTime);
		analysis.setSleepScore(sleepanalysis.sleepScore);
		analysis.setHeartBeatRateFastAllTime(sleepanalysis.MdHeartRateHigthAllTime);
		analysis.setBreathRateFastAllTime(sleepanalysis.MdBreathRateHigthAllTime);
		analysis.setTrunOverTimes(sleepanalysis.MdTurnOverCnt);
		analysis.setWake(sleepanalysis.MdWakeAllTime);
		analysis.setWakeTimes(sleepanalysis.MdWakeAllTimes);

		// Deductions are added in fixed type order from 0 to 14. A scale that is zero or negative
		// is still stored on analysis but is left out of the list, so the final array holds only
		// real deductions and may be empty.
		List<ScoreDeduction> list = new ArrayList<ScoreDeduction>();

		analysis.setMd_body_move_decrease_scale(sleepanalysis.md_body_move_decrease_scale);
		if(analysis.getMd_body_move_decrease_scale()>0){
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(0);
			sd.setScore(analysis.getMd_body_move_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_leave_bed_decrease_scale(sleepanalysis.md_leave_bed_decrease_scale);
		if(analysis.getMd_leave_bed_decrease_scale()>0){
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(1);
			sd.setScore(analysis.getMd_leave_bed_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_wake_cnt_decrease_scale(sleepanalysis.md_wake_cnt_decrease_scale);
		if(analysis.getMd_wake_cnt_decrease_scale()>0){
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(2);
			sd.setScore(analysis.getMd_wake_cnt_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_start_time_decrease_scale(sleepanalysis.md_start_time_decrease_scale);
		if(analysis.getMd_start_time_decrease_scale()>0){
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(3);
			sd.setScore(analysis.getMd_start_time_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_fall_asleep_time_decrease_scale(sleepanalysis.md_fall_asleep_time_decrease_scale);
		if(analysis.getMd_fall_asleep_time_decrease_scale()>0){
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(4);
			sd.setScore(analysis.getMd_fall_asleep_time_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_perc_deep_decrease_scale(sleepanalysis.md_perc_deep_decrease_scale);
		if(analysis.getMd_perc_deep_decrease_scale()>0){
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(5);
			sd.setScore(analysis.getMd_perc_deep_decrease_scale());
			list.add(sd);
		}
		// The native flag picks the sleep-length deduction: 1 gives type 6 and 0 gives type 7,
		// both read from md_sleep_time_decrease_scale. Any other flag value sets neither scale and
		// adds neither type.
		if(sleepanalysis.md_is_sleep_time_long==1){
			analysis.setMd_sleep_time_increase_scale(sleepanalysis.md_sleep_time_decrease_scale);
			if(analysis.getMd_sleep_time_increase_scale()>0){
				ScoreDeduction sd = new ScoreDeduction();
				sd.setType(6);
				sd.setScore(analysis.getMd_sleep_time_increase_scale());
				list.add(sd);
			}
			
		}else if(sleepanalysis.md_is_sleep_time_long==0){
			analysis.setMd_sleep_time_decrease_scale(sleepanalysis.md_sleep_time_decrease_scale);
			if(analysis.getMd_sleep_time_decrease_scale()>0){
				ScoreDeduction sd = new ScoreDeduction();
				sd.setType(7);
				sd.setScore(analysis.getMd_sleep_time_decrease_scale());
				list.add(sd);
			}
			
		}
		analysis.setMd_breath_stop_decrease_scale(sleepanalysis.md_breath_stop_decrease_scale);
		if(analysis.getMd_breath_stop_decrease_scale()>0){
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(8);
			sd.setScore(analysis.getMd_breath_stop_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_heart_stop_decrease_scale(sleepanalysis.md_heart_stop_decrease_scale);
		if(analysis.getMd_heart_stop_decrease_scale()>0){
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(9);
			sd.setScore(analysis.getMd_heart_stop_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_heart_low_decrease_scale(sleepanalysis.md_heart_low_decrease_scale);
		if(analysis.getMd_heart_low_decrease_scale()>0){
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(10);
			sd.setScore(analysis.getMd_heart_low_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_heart_high_decrease_scale(sleepanalysis.md_heart_high_decrease_scale);
		if(analysis.getMd_heart_high_decrease_scale()>0){
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(11);
			sd.setScore(analysis.getMd_heart_high_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_breath_low_decrease_scale(sleepanalysis.md_breath_low_decrease_scale);
		if(analysis.getMd_breath_low_decrease_scale()>0){
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(12);
			sd.setScore(analysis.getMd_breath_low_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_breath_high_decrease_scale(sleepanalysis.md_breath_high_decrease_scale);
		if(analysis.getMd_breath_high_decrease_scale()>0){
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(13);
			sd.setScore(analysis.getMd_breath_high_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_perc_effective_sleep_decrease_scale(sleepanalysis.md_perc_effective_sleep_decrease_scale);
		if(analysis.getMd_perc_effective_sleep_decrease_scale()>0){
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(14);
			sd.setScore(analysis.getMd_perc_effective_sleep_decrease_scale());
			list.add(sd);
		}
		// The array is sized exactly to the list, so toArray fills it in place; with no deductions
		// it has length zero, not null.
		ScoreDeduction[] sds = new ScoreDeduction[list.size()];
		list.toArray(sds);
		analysis.setScoreDeductionAry(sds);

		// 截取正确数据的偏移位置
		short offset = sleepanalysis.offset_final_o;
		// 截取正确数据的长度
		short finalLen = sleepanalysis.len_final_o;
		// 起始时间戳
		int finalStartTime = (int) sleepanalysis.start_time_final_o;

		// offset and finalLen mark the valid window inside the native per-sample arrays, and
		// finalStartTime is the timestamp of its first sample.
		analysis.setOffset(offset);
		analysis.setFinalLen(finalLen);
		analysis.setStartTime(finalStartTime);
		analysis.setExceptioncode(sleepanalysis.exceptioncode);

		// Summary now describes the trimmed window, not the raw recording. Below, a window of at
		// least LESS_REPORT_MIN (180) records sets report flag 1 and anything shorter sets 2; for
		// example, finalLen 150 gives flag 2.
		summ.setRecordCount(finalLen);
		summ.setStartTime(finalStartTime);
		// 正常长度不应该小于3个小时
		if (finalLen >= SleepConfig.LESS_REPORT_MIN)
			analysis.setReportFlag(1);
		else
			analysis.setReportFlag(2);

		int fallsleepTimeStamp = 0;//入睡时间戳
		int wakeupTimeStamp = 0;//醒来时间戳
		// The fall-asleep and duration counts are multiplied by 60 before being added to the start
		// timestamp. For example, start 1000, fall-asleep 15 and duration 420 give a fall-asleep
		// stamp of 1900 and a wake-up stamp of 1900 + 25200 = 27100.
		fallsleepTimeStamp = finalStartTime + analysis.getFallAlseepAllTime()*60;
		wakeupTimeStamp = fallsleepTimeStamp + analysis.getDuration()*60;
		analysis.setFallsleepTimeStamp(fallsleepTimeStamp);
		analysis.setWakeupTimeStamp(wakeupTimeStamp);
		
		// A zero or negative length skips every per-sample copy, so these analysis arrays and the
		// detail arrays keep whatever they held before. Otherwise the range offset to offset +
		// finalLen must lie inside each source array, or arraycopy throws
		// IndexOutOfBoundsException.
		if (finalLen > 0) {
			float[] sleepCurveArray = new float[finalLen];
			System.arraycopy(sleepanalysis.SleepCycle_plot, offset, sleepCurveArray, 0, finalLen);
			analysis.setSleepCurveArray(sleepCurveArray);

			short[] sleepCurveStatusArray = new short[finalLen];
			System.arraycopy(sleepanalysis.SleepFlag_array, offset, sleepCurveStatusArray, 0, finalLen);
			analysis.setSleepCurveStatusArray(sleepCurveStatusArray);

			byte[] scaArray = new byte[finalLen];
			System.arraycopy(sleepanalysis.SleepStages, offset, scaArray, 0, finalLen);
			analysis.setScaArray(scaArray);
			
			// Each element is copied with an offset shift; an index past the end of the source
			// throws ArrayIndexOutOfBoundsException.
			int[] breathRateAry = new int[finalLen];
			for (int i = 0; i < breathRateAry.length; i++) {
				breathRateAry[i] = sleepanalysis.breathRateAry_o[i+offset];
			}
			detailInfo.setBreathRate(breathRateAry);
			
			int[] heartRateAry = new int[finalLen];
			for (int i = 0; i < heartRateAry.length; i++) {
				heartRateAry[i] = sleepanalysis.heartRateAry_o[i+offset];
			}
			detailInfo.setHeartRate(heartRateAry);
			
			int[] statusAry = new int[finalLen];
			for (int i = 0; i < statusAry.length; i++) {
				statusAry[i] = sleepanalysis.statusAry_o[i+offset];
			}
			detailInfo.setStatus(statusAry);
			
			int[] statusValueAry = new int[finalLen];
			for (int i = 0; i < statusValueAry.length; i++) {
				statusValueAry[i] = sleepanalysis.statusValueAry_o[i+offset];
			}
			detailInfo.setStatusValue(statusValueAry);
			
			
			// These four arrays split statusValue by event type. Each index carries its value only
			// in the array that matches its status, and every other array holds 0 there.
			int[] breathRateStatusAry = new int[finalLen];
			int[] heartRateStatusAry = new int[finalLen];
			int[] leftBedStatusAry = new int[finalLen];
			int[] turnOverStatusAry = new int[finalLen];
			for (int i = 0; i < finalLen; i++) {
				// Status and statusValue are read back through detailInfo after the setters above,
				// so those setters must run before this loop. The mask keeps the low three bits;
				// for example, 0x0D becomes 5, which is SLEEP_LEAVE. Codes 0, 1, 4 and 7 fill none
				// of the arrays.
				byte status = (byte) (detailInfo.getStatus()[i] & 0x07);
				if (status == SleepStatusType.SLEEP_B_STOP) {
					breathRateStatusAry[i] = detailInfo.getStatusValue()[i];
				} else if (status == SleepStatusType.SLEEP_H_STOP) {
					heartRateStatusAry[i] = detailInfo.getStatusValue()[i];
				} else if (status == SleepStatusType.SLEEP_LEAVE) {
					// Leave-bed values are copied only when positive, so a zero or negative value
					// leaves 0 at that index.
					if (detailInfo.getStatusValue()[i] > 0)
						leftBedStatusAry[i] = detailInfo.getStatusValue()[i];
				} else if (status == SleepStatusType.SLEEP_TURN_OVER) {
					turnOverStatusAry[i] = detailInfo.getStatusValue()[i];
				} 
			}
			analysis.setBreathRateStatusAry(breathRateStatusAry);
			analysis.setHeartRateStatusAry(heartRateStatusAry);
			analysis.setLeftBedStatusAry(leftBedStatusAry);
			analysis.setTurnOverStatusAry(turnOverStatusAry);
		}

		return analysis;
	}

}

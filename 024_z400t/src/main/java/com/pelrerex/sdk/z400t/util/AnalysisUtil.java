/*
 * Runs the z400t sleep analysis over one recording and packages the result. analysData takes the
 * header values from a Summary and four sample arrays from a Detail and passes them to
 * AlgorithmUtils.z400tAnalysis. It then copies the returned metrics into a new Analysis. It also
 * changes both inputs: the Summary's firmware field is replaced by the algorithm version, and the
 * Detail gets per-sample breath, heart, status and status-value arrays cut to the window the
 * result marks by offset and length. Positive score adjustments are gathered in a fixed order, and
 * status codes are split into four per-sample arrays by event type.
 */
package com.pelrerex.sdk.z400t.util;

import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.z400t.algorithm.AlgorithmUtils;
import com.pelrerex.sdk.z400t.algorithm.Z400TAlgorithmOut;
import com.pelrerex.sdk.z400t.domain.Analysis;
import com.pelrerex.sdk.z400t.domain.Detail;
import com.pelrerex.sdk.z400t.domain.Summary;

import java.util.ArrayList;

/**
 * 数据解析工具类
 */
public class AnalysisUtil {

    /**
     * 解析睡眠数据
     */
    public static Analysis analysData(Summary summ, Detail detai, int sex) {
        // Returns null instead of throwing when either input is missing, so callers must check the
        // result before using it.
        if (summ == null || detai == null) {
            return null;
        }
        int startTime = summ.getStartTime();
        int timezone=summ.getTimezone();
        SdkLog.log("analysData startTime:"+startTime +",timezone:"+timezone+",sex:"+sex+",firmwareVers:"+summ.getFirmwareVers());
        // The sample count passed in is the length of data1 alone, so the other three arrays are
        // expected to cover at least that many samples. A null data1 throws NullPointerException
        // here, because only the containers were checked.
        Z400TAlgorithmOut res = AlgorithmUtils.z400tAnalysis(detai.getData1(), detai.getData2(), detai.getData3(), detai.getData4(), detai.getData1().length, startTime,timezone, sex,summ.getFirmwareVers());
        SdkLog.log("analysData res:"+res);
        // Joins three result fields with dots; for example, values 1, 2 and 3 give "1.2.3".
        String algorithm=res.major+"."+res.minor+"."+res.minor_2;
        // Overwrites the caller's Summary, so after this call the firmware version it held
        // survives only in the log line above.
        summ.setFirmwareVers(algorithm);
        
        Analysis analysis = new Analysis();
        analysis.setAlgorithmVer(algorithm);
        analysis.setBreathPauseTimes(res.MdBreathStopCnt);
        analysis.setBreathPauseAllTime(res.MdBreathStopAllTime);
        analysis.setFallAlseepAllTime(res.MdFallasleepTime);

        analysis.setAvgBreathRate(res.MdAverBreathRate);
        analysis.setAvgHeartRate(res.MdAverHeartRate);

        analysis.setBodyMovementTimes(res.MdBodyMoveCnt);
        analysis.setHeartBeatRateSlowAllTime(res.MdHeartRateLowAllTime);
        analysis.setBreathRateSlowAllTime(res.MdBreathRateLowAllTime);
        analysis.setDeepSleepAllTime(res.MdDeepAllTime);

        analysis.setDuration(res.mdSleepAllTime);
        analysis.setHeartBeatPauseTimes(res.MdHeartStopCnt);
        analysis.setHeartBeatPauseAllTime(res.MdHeartStopAllTime);
        analysis.setLightSleepAllTime(res.MdLightAllTime);
        analysis.setMaxBreathRate(res.MdBreathRateMax);
        analysis.setMaxHeartBeatRate(res.MdHeartRateMax);
        analysis.setDeepSleepPerc(res.MdDeepSleepPerc);
        analysis.setLightSleepPerc(res.MdLightSleepPerc);
        // The algorithm's REM percentage is stored under the in-sleep name; the REM total time
        // further down is stored the same way.
        analysis.setInSleepPerc(res.MdRemSleepPerc);
        analysis.setWakeSleepPerc(res.MdWakeSleepPerc);

        analysis.setWakeAndLeaveBedBeforeAllTime(res.MdWakeUpTime);

        analysis.setMinBreathRate(res.MdBreathRateMin);
        analysis.setMinHeartBeatRate(res.MdHeartRateMin);

        analysis.setLeaveBedTimes(res.MdLeaveBedCnt);
        analysis.setOutOfBedDuration(res.MdLeaveBedAllTime);

        analysis.setInSleepAllTime(res.MdRemAllTime);
        analysis.setSleepScore(res.sleepScore);
        analysis.setHeartBeatRateFastAllTime(res.MdHeartRateHigthAllTime);

        analysis.setBreathRateFastAllTime(res.MdBreathRateHigthAllTime);
        analysis.setTrunOverTimes(res.MdTurnOverCnt);

        analysis.setWake(res.MdWakeAllTime);
        analysis.setWakeTimes(res.MdWakeAllTimes);
        
        analysis.setAhIndex(res.ahIndex);
        analysis.setAhiDur(res.ahiDur);
        analysis.setAhiCnt(res.ahiCnt);
        analysis.setAhiMaxDur(res.ahiMaxDur);
        analysis.setCsaDur(res.csaDur);
        analysis.setCsaCnt(res.csaCnt);
        analysis.setCsaMaxDur(res.csaMaxDur);
        analysis.setOsaDur(res.osaDur);
        analysis.setOsaCnt(res.osaCnt);
        analysis.setOsaMaxDur(res.osaMaxDur);
        analysis.setAhiAry(res.ahiAry);
        // Gathers one entry per positive score adjustment. The type number tells which result
        // field it came from, from 0 for body movement up to 14 for effective-sleep percentage, in
        // the order the checks run.
        ArrayList<Analysis.ScoreDeduction> ssList=new ArrayList<>();
        
        analysis.setMd_body_move_decrease_scale(res.md_body_move_decrease_scale);
        // Only a value above zero adds an entry; a zero or negative value is still stored on the
        // Analysis but adds nothing to the list.
        if(analysis.getMd_body_move_decrease_scale()>0){
        	Analysis.ScoreDeduction sd=new Analysis.ScoreDeduction();
        	sd.setType(0);
        	sd.setScore(analysis.getMd_body_move_decrease_scale());
        	ssList.add(sd);
        }
        
        analysis.setMd_leave_bed_decrease_scale(res.md_leave_bed_decrease_scale);
        if(analysis.getMd_leave_bed_decrease_scale()>0){
        	Analysis.ScoreDeduction sd=new Analysis.ScoreDeduction();
        	sd.setType(1);
        	sd.setScore(analysis.getMd_leave_bed_decrease_scale());
        	ssList.add(sd);
        }
        
        analysis.setMd_wake_cnt_decrease_scale(res.md_wake_cnt_decrease_scale);
        if(analysis.getMd_wake_cnt_decrease_scale()>0){
        	Analysis.ScoreDeduction sd=new Analysis.ScoreDeduction();
        	sd.setType(2);
        	sd.setScore(analysis.getMd_wake_cnt_decrease_scale());
        	ssList.add(sd);
        }

        analysis.setMd_start_time_decrease_scale(res.md_start_time_decrease_scale);
        if(analysis.getMd_start_time_decrease_scale()>0){
    		Analysis.ScoreDeduction sd=new Analysis.ScoreDeduction();
        	sd.setType(3);
        	sd.setScore(analysis.getMd_start_time_decrease_scale());
        	ssList.add(sd);
        }
        
        analysis.setMd_fall_asleep_time_decrease_scale(res.md_fall_asleep_time_decrease_scale);
        if(analysis.getMd_fall_asleep_time_decrease_scale()>0){
    		Analysis.ScoreDeduction sd=new Analysis.ScoreDeduction();
        	sd.setType(4);
        	sd.setScore(analysis.getMd_fall_asleep_time_decrease_scale());
        	ssList.add(sd);
        }
        
        analysis.setMd_perc_deep_decrease_scale(res.md_perc_deep_decrease_scale);
        if(analysis.getMd_perc_deep_decrease_scale()>0){
    		Analysis.ScoreDeduction sd=new Analysis.ScoreDeduction();
        	sd.setType(5);
        	sd.setScore(analysis.getMd_perc_deep_decrease_scale());
        	ssList.add(sd);
        }

        // Type 6 comes from md_is_sleep_time_long and is stored as an increase scale, yet it joins
        // the same list as the deductions with its value unchanged.
        analysis.setMd_sleep_time_increase_scale(res.md_is_sleep_time_long);
        if(analysis.getMd_sleep_time_increase_scale()>0){
        	Analysis.ScoreDeduction sd=new Analysis.ScoreDeduction();
        	sd.setType(6);
        	sd.setScore(analysis.getMd_sleep_time_increase_scale());
        	ssList.add(sd);
        }
        
        analysis.setMd_sleep_time_decrease_scale(res.md_sleep_time_decrease_scale);
        if(analysis.getMd_sleep_time_decrease_scale()>0){
        	Analysis.ScoreDeduction sd=new Analysis.ScoreDeduction();
        	sd.setType(7);
        	sd.setScore(analysis.getMd_sleep_time_decrease_scale());
        	ssList.add(sd);
        }
        
        analysis.setMd_breath_stop_decrease_scale(res.md_breath_stop_decrease_scale);
        if(analysis.getMd_breath_stop_decrease_scale()>0){
        	Analysis.ScoreDeduction sd=new Analysis.ScoreDeduction();
        	sd.setType(8);
        	sd.setScore(analysis.getMd_breath_stop_decrease_scale());
        	ssList.add(sd);
        }
        
        analysis.setMd_heart_stop_decrease_scale(res.md_heart_stop_decrease_scale);
        if(analysis.getMd_heart_stop_decrease_scale()>0){
        	Analysis.ScoreDeduction sd=new Analysis.ScoreDeduction();
        	sd.setType(9);
        	sd.setScore(analysis.getMd_heart_stop_decrease_scale());
        	ssList.add(sd);
        }
        
        analysis.setMd_heart_low_decrease_scale(res.md_heart_low_decrease_scale);
        if(analysis.getMd_heart_low_decrease_scale()>0){
        	Analysis.ScoreDeduction sd=new Analysis.ScoreDeduction();
        	sd.setType(10);
        	sd.setScore(analysis.getMd_heart_low_decrease_scale());
        	ssList.add(sd);
        }
        
        analysis.setMd_heart_high_decrease_scale(res.md_heart_high_decrease_scale);
        if(analysis.getMd_heart_high_decrease_scale()>0){
        	Analysis.ScoreDeduction sd=new Analysis.ScoreDeduction();
        	sd.setType(11);
        	sd.setScore(analysis.getMd_heart_high_decrease_scale());
        	ssList.add(sd);
        }
        
        analysis.setMd_breath_low_decrease_scale(res.md_breath_low_decrease_scale);
        if(analysis.getMd_breath_low_decrease_scale()>0){
        	Analysis.ScoreDeduction sd=new Analysis.ScoreDeduction();
        	sd.setType(12);
        	sd.setScore(analysis.getMd_breath_low_decrease_scale());
        	ssList.add(sd);
        }
        
        analysis.setMd_breath_high_decrease_scale(res.md_breath_high_decrease_scale);
        if(analysis.getMd_breath_high_decrease_scale()>0){
        	Analysis.ScoreDeduction sd=new Analysis.ScoreDeduction();
        	sd.setType(13);
        	sd.setScore(analysis.getMd_breath_high_decrease_scale());
        	ssList.add(sd);
        }
        
        analysis.setMd_perc_effective_sleep_decrease_scale(res.md_perc_effective_sleep_decrease_scale);
        if(analysis.getMd_perc_effective_sleep_decrease_scale()>0){
        	Analysis.ScoreDeduction sd=new Analysis.ScoreDeduction();
        	sd.setType(14);
        	sd.setScore(analysis.getMd_perc_effective_sleep_decrease_scale());
        	ssList.add(sd);
        } 
        
        // Sizes the array to exactly the entries found, so with no positive adjustments the
        // Analysis gets an empty array rather than null.
        int size=ssList.size();
        Analysis.ScoreDeduction ssAry[]=new Analysis.ScoreDeduction[size];
        ssList.toArray(ssAry);
        analysis.setScoreDeductionAry(ssAry);
        // Offset and len mark the part of the algorithm's per-sample output that belongs in the
        // report; every copy below starts at offset and takes len elements.
        short offset = res.offset_final_o;
        short len = res.len_final_o;
        analysis.setOffset(offset);
        analysis.setFinalLen(len);
        analysis.setStartTime(startTime);
        
        // A window of 180 or more samples sets report flag 1; anything shorter, including zero,
        // sets 2.
        if(len>=180){
        	analysis.setReportFlag(1);
        }else{
        	analysis.setReportFlag(2);
        }
        
        // Both timestamps are built from startTime by turning minutes into seconds. For example,
        // startTime 1000 with 15 minutes to fall asleep and 420 minutes of sleep gives 1900 and
        // 27100.
        int fallsleepTimeStamp=0;
        int wakeupTimeStamp=0;

		// 入睡时间
		fallsleepTimeStamp = startTime + analysis.getFallAlseepAllTime() * 60;
		// 睡醒时间
		wakeupTimeStamp = fallsleepTimeStamp + analysis.getDuration() * 60;

		analysis.setFallsleepTimeStamp(fallsleepTimeStamp);
		analysis.setWakeupTimeStamp(wakeupTimeStamp);
		
        // The per-sample arrays are built only when len is positive, which also keeps negative
        // sizes away from the array allocations. With len zero or below, none of these setters
        // run.
        if(len>0){
	        float[] icycleplot=new float[len];
	        // System.arraycopy throws IndexOutOfBoundsException if offset plus len runs past the
	        // source array, so the window must lie within the algorithm's output arrays.
	        System.arraycopy(res.SleepCycle_plot, offset, icycleplot, 0, len);
	        analysis.setSleepCurveArray(icycleplot);
	        
	        short[] sCurveStatus = new short[len];
	        System.arraycopy(res.SleepFlag_array, offset, sCurveStatus, 0, len);
	        analysis.setSleepCurveStatusArray(sCurveStatus);
	        
	        byte[] sca = new byte[len];
	        System.arraycopy(res.SleepStages, offset, sca, 0, len);
	        analysis.setScaArray(sca);

	        // Copies each value one by one into an int array; the same window bound applies as for
	        // the arraycopy calls above.
	        int[] br = new int[len];
	        for(int i=0;i<len;i++){
	        	br[i]=res.breathRateAry_o[i+offset];
	        }
	        // Writes back onto the caller's Detail, replacing its breath rate with the trimmed
	        // window; heart rate, status and status value are replaced the same way below.
	        detai.setBreathRate(br);

	        int[] hr = new int[len];
	        for(int i=0;i<len;i++){
	        	hr[i]=res.heartRateAry_o[i+offset];
	        }
	        detai.setHeartRate(hr);
	        
	        int[] sts = new int[len];
	        for(int i=0;i<len;i++){
	        	sts[i]=res.statusAry_o[i+offset];
	        }
	        detai.setStatus(sts);
	        
	        int[] stv = new int[len];
	        for(int i=0;i<len;i++){
	        	stv[i]=res.statusValueAry_o[i+offset];
	        }
	        detai.setStatusValue(stv);
	        // The loop below reads status and status values back through the Detail getters, so
	        // both setters above must run before it.
	        int[] breathRateStatusAry=new int[len];
	        int[] heartRateStatusAry=new int[len];
	        int[] leftBedStatusAry=new int[len];
	        int[] turnOverStatusAry=new int[len];
	        for (int i = 0; i < len; i++) {
				// Only the low three bits pick the event type; for example, status 0x0A gives 2
				// and counts as a breath-rate event, and the higher bits are ignored.
				byte status= (byte)( detai.getStatus()[i]&0x07);
				// Each sample fills at most one of the four arrays; codes 0, 1, 4 and 7 fill none,
				// and unfilled slots stay 0.
				if(status==2){
					breathRateStatusAry[i]=detai.getStatusValue()[i];
				}else if(status==3){
					heartRateStatusAry[i]=detai.getStatusValue()[i];
				}else if(status==5){
					// Leave-bed values are kept only when positive, while the other three types
					// copy the value even when it is zero or negative.
					if(detai.getStatusValue()[i]>0){
						leftBedStatusAry[i]=detai.getStatusValue()[i];
					}
				}else if(status==6){
					turnOverStatusAry[i]=detai.getStatusValue()[i];
				}
			}
	        analysis.setBreathRateStatusAry(breathRateStatusAry);
	        analysis.setHeartRateStatusAry(heartRateStatusAry);
	        analysis.setLeftBedStatusAry(leftBedStatusAry);
	        analysis.setTurnOverStatusAry(turnOverStatusAry);
        }
        

        // Returned even when len is not positive, with all metrics, flags and timestamps set but
        // no per-sample arrays.
        return analysis;
    }


}

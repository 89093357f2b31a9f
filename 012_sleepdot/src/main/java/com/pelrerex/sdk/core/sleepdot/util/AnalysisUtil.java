/*
 * Turns a stored sleep record (a summary plus per-minute detail) into an Analysis by running the
 * native sleepdot algorithm and copying its results. As a side effect it sets the record's data
 * status: -1 when rejected, 1 when the algorithm raised a flag but the record is long enough, 0
 * when there is no flag. It also rewrites the summary's start time and record count in place, so
 * callers see the adjusted values afterwards. Null is returned whenever the status is negative.
 */
package com.pelrerex.sdk.core.sleepdot.util;

import com.medica.xiangshui.jni.AlgorithmUtils;
import com.medica.xiangshui.jni.sleepdot.SleepDotAlgorithmOut;
import com.pelrerex.sdk.core.sleepdot.domain.Analysis;
import com.pelrerex.sdk.core.sleepdot.domain.Detail;
import com.pelrerex.sdk.core.sleepdot.domain.HistoryData;
import com.pelrerex.sdk.core.sleepdot.domain.Summary;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.TimeUtil;

public class AnalysisUtil {

    /**
     * Returns null and sets status -1 early when the summary or detail is missing, when the record
     * is shorter than LESS_REPORT_MIN minutes, or when the algorithm yields nothing.
     */
    public static Analysis analysData(HistoryData historyData) {

        Summary summary = historyData.getSummary();
        Detail detail = historyData.getDetail();

        if (summary == null || detail == null) {
            historyData.setDataStatus(-1);
            return null;
        }
        int monitorMin = summary.getRecordCount();
        if (monitorMin < SleepConfig.LESS_REPORT_MIN) {
            historyData.setDataStatus(-1);
            return null;
        }
        // The algorithm call takes char arrays, so each int array from the detail is converted
        // first.
        char[] feature1 = ByteUtil.int2CharArray(detail.getFeature1());
        char[] feature2 = ByteUtil.int2CharArray(detail.getFeature2());
        char[] statusFlag = ByteUtil.int2CharArray(detail.getStatusFlag());

        SleepDotAlgorithmOut algMat = AlgorithmUtils.sleepdot(summary.getStartTime(), feature1, feature2, statusFlag,
                0, TimeUtil.getTimeZoneSecond());
        if (algMat == null) {
            historyData.setDataStatus(-1);
            return null;
        }

        // Checked in order: any nonzero flag on a record under 270 minutes rejects it; flag bits
        // 0x300 reject at any length; other nonzero flags on 270 or more minutes give status 1; a
        // zero flag gives 0. For example, flag 0x100 on 300 minutes is rejected by the second
        // branch.
        if (algMat.getFlaginvalid() != 0
                && summary.getRecordCount() < 270)
        {
            historyData.setDataStatus(-1);
            return null;
        } else if ((algMat.getFlaginvalid()&0x300) != 0) {
            historyData.setDataStatus(-1);
            return null;
        } else if (algMat.getFlaginvalid() != 0 && summary.getRecordCount() >= 270){
            historyData.setDataStatus(1);

        }
        else if (algMat.getFlaginvalid() == 0 && summary.getRecordCount() >= SleepConfig.LESS_REPORT_MIN) {
            historyData.setDataStatus(0);
        }
        else {
                historyData.setDataStatus(-1);
        }
        Analysis analysis = new Analysis();

        // The offset is in minutes, hence the multiplication by 60; an offset of 5 moves a start
        // of 1000 to 1300.
        int startTime = summary.getStartTime() + algMat.getOffsetMS() * 60;
        summary.setStartTime(startTime);

        // The record count is replaced only when the algorithm reports a nonzero length; the
        // arrays below are still sized from that value, so a zero leaves them empty.
        if(algMat.getMonitormins() !=0)
        {
            summary.setRecordCount(algMat.getMonitormins());
        }

        int min = algMat.getMonitormins();


        int[] tempSleepBodyMoveArray = new int[min];
        byte[] SleepStatusArray = new byte[min];

        float[] tempSleepStageArray = new float[min]; //睡眠曲线
        short[] tempSleepEventArray = new short[min];//每分钟睡眠事件

        // Copies the first min entries of each per-minute algorithm array, which relies on those
        // arrays being at least that long.
        for (int i = 0; i < min; i++) {
            tempSleepBodyMoveArray[i] = algMat.getMotion_intensity()[i];
            SleepStatusArray[i] = (byte) algMat.getSleep_stage()[i];
            tempSleepStageArray[i] = algMat.getSleep_curve()[i];
            tempSleepEventArray[i] = algMat.getSleep_event()[i];
        }

        analysis.setAlgorithmVer(algMat.getAnalysVer());
       analysis.setFallAlseepAllTime(algMat.getLatencymins());

        analysis.setSleepScore(algMat.getSleepscore());
        // Excludes the latency and the awake minutes before getting up: 480 monitored, 20 latency
        // and 10 before getting up give 450.
        analysis.setDuration(min - algMat.getGetupwakemins() - algMat.getLatencymins());
        analysis.setSleepEfficient(algMat.getSleepefficient());

        analysis.setMotionfreqLevel(algMat.getMotionfreq());
        analysis.setSleepCurveArray(tempSleepStageArray);
        analysis.setSleepCurveStatusArray(tempSleepEventArray);
        analysis.setMotionIntensityArray(tempSleepBodyMoveArray);
        analysis.setWakeTimes(algMat.getWaketimesdurs());
        analysis.setWakeAllTime(algMat.getWakeminsdurs());
        analysis.setDeepSleepPerc(algMat.getDeeppercent());
        analysis.setInSleepPerc(algMat.getTranspercent());
        analysis.setLightSleepPerc(algMat.getLightpercent());
        analysis.setWakeSleepPerc(algMat.getWakepercent());

        analysis.setDeepSleepAllTime(algMat.getDeepmins());
        analysis.setWakeAndLeaveBedBeforeAllTime(algMat.getGetupwakemins());
        analysis.setWakeAllTime(algMat.getWakemins());
        analysis.setLightSleepAllTime(algMat.getLightmins());
        analysis.setInSleepAllTime(algMat.getTransmins());
        analysis.setDeepSleepAllTime(algMat.getDeepmins());

        /*记录scale数据*/
        if(algMat.getMarkitem01() >0){
            analysis.setMd_sleep_time_increase_scale(algMat.getMarkitem01());
        }
        else if(algMat.getMarkitem01()  < 0)
        {
            analysis.setMd_sleep_time_decrease_scale((short) Math.abs(algMat.getMarkitem01()));
        }
        analysis.setMd_fall_asleep_time_decrease_scale(algMat.getMarkitem02());
        analysis.setMd_wake_cnt_decrease_scale(algMat.getMarkitem03());
        analysis.setMd_sleep_efficiency_decrease_scale(algMat.getMarkitem04());
        analysis.setMd_perc_effective_sleep_decrease_scale(algMat.getMarkitem05());
        analysis.setMd_body_move_decrease_scale(algMat.getMarkitem06());
        analysis.setMd_start_time_decrease_scale(algMat.getMarkitem07());


        // Uses the record count as possibly replaced above, so flag 2 appears when the algorithm's
        // monitored minutes fall below 180.
        if (summary.getRecordCount() >= SleepConfig.LESS_REPORT_MIN) {
            analysis.setReportFlag(1);
        } else {
            analysis.setReportFlag(2);
        }

        // With a start S, a count of 480 and 10 minutes awake before getting up, the wake-up stamp
        // is S + 28200 seconds.
        int fallasleeptime = summary.getStartTime() + analysis.getFallAlseepAllTime() * 60;
        int wakeuptime = summary.getStartTime() + (summary.getRecordCount() - analysis.getWakeAndLeaveBedBeforeAllTime()) * 60;
        analysis.setFallsleepTimeStamp(fallasleeptime);
        analysis.setWakeupTimeStamp(wakeuptime);

        // Only a non-negative status returns the filled Analysis.
        if (historyData.getDataStatus() >= 0) {
            return analysis;
        }
        return null;
    }


}

package com.medica.xiangshui.jni.sleepdot;

/**
 * Stand-in for the native sleep-analysis library's result for one sleep-dot record, filled by
 * {@link com.medica.xiangshui.jni.AlgorithmUtils#sleepdot}. Minutes unless said otherwise;
 * stages per minute are 0 wake, 1 light, 2 transition, 3 deep.
 */
public class SleepDotAlgorithmOut {
	public String analysVer;
	/** 0x1 device-flagged minutes inside the record, 0x100 nothing monitored, 0x200 no sleep. */
	public int flaginvalid;
	/** Leading minutes left out before monitoring starts. */
	public int offsetMS;
	public int monitormins;
	public int[] motion_intensity;
	public int[] sleep_stage;
	public float[] sleep_curve;
	/** 1 where sleep starts, 2 where the sleeper wakes for good. */
	public short[] sleep_event;
	public int latencymins;
	public int getupwakemins;
	public int sleepscore;
	public int sleepefficient;
	public int motionfreq;
	public int waketimesdurs;
	public int wakeminsdurs;
	public int wakemins;
	public int lightmins;
	public int transmins;
	public int deepmins;
	public int wakepercent;
	public int lightpercent;
	public int transpercent;
	public int deeppercent;
	public short markitem01;
	public short markitem02;
	public short markitem03;
	public short markitem04;
	public short markitem05;
	public short markitem06;
	public short markitem07;

	public String getAnalysVer() {
		return analysVer;
	}

	public int getFlaginvalid() {
		return flaginvalid;
	}

	public int getOffsetMS() {
		return offsetMS;
	}

	public int getMonitormins() {
		return monitormins;
	}

	public int[] getMotion_intensity() {
		return motion_intensity;
	}

	public int[] getSleep_stage() {
		return sleep_stage;
	}

	public float[] getSleep_curve() {
		return sleep_curve;
	}

	public short[] getSleep_event() {
		return sleep_event;
	}

	public int getLatencymins() {
		return latencymins;
	}

	public int getGetupwakemins() {
		return getupwakemins;
	}

	public int getSleepscore() {
		return sleepscore;
	}

	public int getSleepefficient() {
		return sleepefficient;
	}

	public int getMotionfreq() {
		return motionfreq;
	}

	public int getWaketimesdurs() {
		return waketimesdurs;
	}

	public int getWakeminsdurs() {
		return wakeminsdurs;
	}

	public int getWakemins() {
		return wakemins;
	}

	public int getLightmins() {
		return lightmins;
	}

	public int getTransmins() {
		return transmins;
	}

	public int getDeepmins() {
		return deepmins;
	}

	public int getWakepercent() {
		return wakepercent;
	}

	public int getLightpercent() {
		return lightpercent;
	}

	public int getTranspercent() {
		return transpercent;
	}

	public int getDeeppercent() {
		return deeppercent;
	}

	public short getMarkitem01() {
		return markitem01;
	}

	public short getMarkitem02() {
		return markitem02;
	}

	public short getMarkitem03() {
		return markitem03;
	}

	public short getMarkitem04() {
		return markitem04;
	}

	public short getMarkitem05() {
		return markitem05;
	}

	public short getMarkitem06() {
		return markitem06;
	}

	public short getMarkitem07() {
		return markitem07;
	}
}

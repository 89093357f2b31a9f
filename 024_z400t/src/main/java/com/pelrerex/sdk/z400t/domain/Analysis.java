/*
 * Adds apnea results to the P401M report in three parallel groups, ahi, csa and osa. Each group
 * has a total duration, an event count and a longest duration. The class also holds the ahIndex
 * value and the ahiAry series. The setters store values as given, with no check that the groups
 * agree with each other. setAhiAry keeps a reference to the array it gets, so a caller that edits
 * that array afterwards changes what getAhiAry returns.
 */
package com.pelrerex.sdk.z400t.domain;

/**
 * The sleep analysis of one stored session: the P401M pillow's report (the heart/breath one plus the
 * window the algorithm kept) and the apnea figures.
 */
public class Analysis extends com.pelrerex.sdk.p401m.domain.Analysis {

	private static final long serialVersionUID = 1L;
	private int ahIndex;
	private int ahiDur;
	private int ahiCnt;
	private int ahiMaxDur;
	private int csaDur;
	private int csaCnt;
	private int csaMaxDur;
	private int osaDur;
	private int osaCnt;
	private int osaMaxDur;
	/**
	 * Short elements cap each entry at 32767.
	 */
	private short[] ahiAry;

	public int getAhIndex() {
		return ahIndex;
	}

	public void setAhIndex(int ahIndex) {
		this.ahIndex = ahIndex;
	}

	public int getAhiDur() {
		return ahiDur;
	}

	public void setAhiDur(int ahiDur) {
		this.ahiDur = ahiDur;
	}

	public int getAhiCnt() {
		return ahiCnt;
	}

	public void setAhiCnt(int ahiCnt) {
		this.ahiCnt = ahiCnt;
	}

	public int getAhiMaxDur() {
		return ahiMaxDur;
	}

	public void setAhiMaxDur(int ahiMaxDur) {
		this.ahiMaxDur = ahiMaxDur;
	}

	public int getCsaDur() {
		return csaDur;
	}

	public void setCsaDur(int csaDur) {
		this.csaDur = csaDur;
	}

	public int getCsaCnt() {
		return csaCnt;
	}

	public void setCsaCnt(int csaCnt) {
		this.csaCnt = csaCnt;
	}

	public int getCsaMaxDur() {
		return csaMaxDur;
	}

	public void setCsaMaxDur(int csaMaxDur) {
		this.csaMaxDur = csaMaxDur;
	}

	public int getOsaDur() {
		return osaDur;
	}

	public void setOsaDur(int osaDur) {
		this.osaDur = osaDur;
	}

	public int getOsaCnt() {
		return osaCnt;
	}

	public void setOsaCnt(int osaCnt) {
		this.osaCnt = osaCnt;
	}

	public int getOsaMaxDur() {
		return osaMaxDur;
	}

	public void setOsaMaxDur(int osaMaxDur) {
		this.osaMaxDur = osaMaxDur;
	}

	public short[] getAhiAry() {
		return ahiAry;
	}

	public void setAhiAry(short[] ahiAry) {
		this.ahiAry = ahiAry;
	}
}

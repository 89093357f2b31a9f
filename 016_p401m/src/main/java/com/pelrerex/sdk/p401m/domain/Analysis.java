package com.pelrerex.sdk.p401m.domain;

/**
 * The report of one night, as for the heart/breath monitors, plus the window the analysis kept
 * (offset, length and start time) and its exception code.
 */
public class Analysis extends com.pelrerex.sdk.core.heartbreath.domain.Analysis {
	private static final long serialVersionUID = 1L;

	/**
	 * offset and finalLen are signed shorts; values above 32767 come back negative.
	 */
	private short offset;
	private short finalLen;
	private int startTime;
	private short exceptioncode;

	public short getOffset() {
		return offset;
	}

	public void setOffset(short offset) {
		this.offset = offset;
	}

	public short getFinalLen() {
		return finalLen;
	}

	public void setFinalLen(short finalLen) {
		this.finalLen = finalLen;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public short getExceptioncode() {
		return exceptioncode;
	}

	public void setExceptioncode(short exceptioncode) {
		this.exceptioncode = exceptioncode;
	}

	/**
	 * One score deduction: its type and points.
	 */
	public static class ScoreDeduction extends com.pelrerex.sdk.core.heartbreath.domain.Analysis.ScoreDeduction {
		/**
		 * Adds nothing to the heart/breath deduction; it only gives this package its own type.
		 */
		private static final long serialVersionUID = 1L;
	}
}

package com.pelrerex.sdk.p401m.domain;

/**
 * The records of one night: the four columns as the pillow stores them (data1 to data4) and, after
 * the analysis, the per-record rates and states of the heart/breath monitor's detail.
 */
public class Detail extends com.pelrerex.sdk.z400twp.domain.Detail {
	private static final long serialVersionUID = 1L;

	/**
	 * The arrays are stored and returned as given, not copied, so a caller's later changes show
	 * through. They stay null until set.
	 */
	private int[] data1;
	private int[] data2;
	private int[] data3;
	private int[] data4;

	public int[] getData1() {
		return data1;
	}

	public void setData1(int[] data1) {
		this.data1 = data1;
	}

	public int[] getData2() {
		return data2;
	}

	public void setData2(int[] data2) {
		this.data2 = data2;
	}

	public int[] getData3() {
		return data3;
	}

	public void setData3(int[] data3) {
		this.data3 = data3;
	}

	public int[] getData4() {
		return data4;
	}

	public void setData4(int[] data4) {
		this.data4 = data4;
	}
}

/*
 * Holds five int arrays, each kept by reference through a plain getter and setter with no copy,
 * null check or length check.
 */
package com.pelrerex.sdk.core.sleepdot.domain;

import com.pelrerex.sdk.domain.BaseBean;

import java.util.Arrays;

public class Detail extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int[] feature1;
	
	private int[] feature2;
	
	private int[] statusFlag;
	
	private int[] eHumidity;
	
	private int[] eTemp;
	
	

	public int[] getFeature1() {
		return feature1;
	}

	public void setFeature1(int[] feature1) {
		this.feature1 = feature1;
	}

	public int[] getFeature2() {
		return feature2;
	}

	public void setFeature2(int[] feature2) {
		this.feature2 = feature2;
	}

	public int[] getStatusFlag() {
		return statusFlag;
	}

	public void setStatusFlag(int[] statusFlag) {
		this.statusFlag = statusFlag;
	}

	
	public int[] geteHumidity() {
		return eHumidity;
	}

	public void seteHumidity(int[] eHumidity) {
		this.eHumidity = eHumidity;
	}

	public int[] geteTemp() {
		return eTemp;
	}

	public void seteTemp(int[] eTemp) {
		this.eTemp = eTemp;
	}

	/**
	 * Prints only statusFlag via Arrays.toString, which gives null for an unset array; feature1,
	 * feature2, eHumidity and eTemp never appear.
	 */
	@Override
	public String toString() {
		return "Detail [ statusFlag=" + Arrays.toString(statusFlag) + "]";
	}
}

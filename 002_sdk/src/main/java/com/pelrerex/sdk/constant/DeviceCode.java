/*
 * Device code strings in "a-b" form, grouped by product. For Pillow and Z4 the number after the
 * hyphen matches the material constants in DeviceMaterial. For example, PILLOW_3_5 pairs with
 * material 5 and Z4_22_3 pairs with material 3.
 */
package com.pelrerex.sdk.constant;

public class DeviceCode {
	/**	Z2 */
	public static final String Z2_9_0 = "9-0";
	/**	Z4 */
	public static final String Z4_22_3 = "22-3";//物料：3-带温湿度
	public static final String Z4_22_4 = "22-4";//物料：4-不带温湿度
	/**	Pillow */
	public static final String PILLOW_3_0 = "3-0";//默认
	public static final String PILLOW_3_1 = "3-1";//化纤压电实心
	public static final String PILLOW_3_2 = "3-2";//记忆棉绳
	public static final String PILLOW_3_3 = "3-3";//化纤压电片状
	public static final String PILLOW_3_4 = "3-4";//化纤压电香包
	public static final String PILLOW_3_5 = "3-5";//可拆卸改进型聚脂半圆枕芯（物料：5）
	public static final String PILLOW_3_6 = "3-6";//可拆卸改进型记忆棉全圆枕芯（物料：6）
	/**	Dot */
	public static final String DOT_10_0 = "10-0";//物料：无
	public static final String DOT_16_0 = "16-0";
	public static final String DOT_17_0 = "17-0";
	
}

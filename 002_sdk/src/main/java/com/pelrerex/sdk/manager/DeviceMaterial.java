/*
 * Material codes for Pillow and Z4 devices, plus a check that a material value suits a device
 * type. The device type is compared with the type values from DeviceType.
 */
package com.pelrerex.sdk.manager;

public class DeviceMaterial {
	
	/**
	 * Pillow 物料
	 */
	public static class Pillow {
		/** 默认-聚脂透气 */
		public static final int MATERIAL_DEFAULT = 0;
		/** 化纤压电实心 */
		public static final int MATERIAL_CHEMICAL_FIBER_PIEZOELECTRIC_SOLID = 1;
		/** 记忆棉绳 */
		public static final int MATERIAL_MEMORY_COTTON_CABLE = 2;
		/** 化纤压电片状 */
		public static final int MATERIAL_CHEMICAL_FIBER_PIEZOELECTRIC_PIECE = 3;
		/** 化纤压电香包 */
		public static final int MATERIAL_CHEMICAL_FIBER_PIEZOELECTRIC_PERFUME = 4;
		/** 可拆卸改进型聚脂半圆枕芯 */
		public static final int MATERIAL_REMOVABLE_POLYESTER = 5;
		/** 可拆卸改进型记忆棉全圆枕芯 */
		public static final int MATERIAL_REMOVABLE_MEMORY_SLIVER = 6;
	}
	
	/**
	 * Z4 物料
	 */
	public static class Z4 {
		/** 物料带温湿度 */
		public static final int MATERIAL_WITH_TEMPERATURE_HUMIDITY = 3;
		/** 物料不带温湿度 */
		public static final int MATERIAL_NO_TEMPERATURE_HUMIDITY = 4;
	}
	
	/**
	 * 判断设备材料值的合法性
	 * @param deviceType 设备类型
	 * @param material  材料值
	 * @return		true 合法  false不合法
	 */
	public static boolean checkDeviceMaterial(short deviceType, int material) {
		// Pillow accepts materials 0 to 6, one for each of its seven constants, so 7 or -1 fails.
		if(deviceType == DeviceType.DEVICE_TYPE_PILLOW.getType()) {
			if(material>=0&&material<=6) {
				return true;
			}
			return false;
		}else if(deviceType == DeviceType.DEVICE_TYPE_Z4.getType()) {
			// Z4 accepts only 3 or 4, its two materials, so 0 fails even though it is a valid
			// Pillow value.
			if(material>=3&&material<=4) {
				return true;
			}
			return false;
		}else {
			// Any other device type passes with any material, including negative values.
			return true;
		}
		
	}
}

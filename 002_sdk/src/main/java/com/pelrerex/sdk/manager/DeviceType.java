/*
 * Maps numeric device type codes, optionally with a material number, to enum constants and offers
 * predicates that group constants into product families. Lookups enter through getDeviceType,
 * either from a "type-material" string or from a short code, and scan the constants in declaration
 * order, checking the material through DeviceMaterial. Each constant's code and material sit in
 * mutable fields. A successful lookup therefore stamps its material onto the shared constant, and
 * customType rewrites the single custom constant; every holder of those constants sees the change.
 * The predicates compare by identity, so a null argument makes each of them return false.
 */
package com.pelrerex.sdk.manager;

import com.pelrerex.sdk.util.StringUtil;

public enum DeviceType {
	/**
	 * The first argument is the numeric type code matched during lookup, the second the starting
	 * material; only the Z4 constant starts with a nonzero material, 4.
	 */
	DEVICE_TYPE_PHONE(-1, 0),
	DEVICE_TYPE_Z2(9, 0),
	DEVICE_TYPE_Z3(4, 0),
	DEVICE_TYPE_PILLOW(3, 0),
	DEVICE_TYPE_Z4(22, 4),
	DEVICE_TYPE_Z4_TWB(26, 0),
	DEVICE_TYPE_Z4_TWP(27, 0),
	DEVICE_TYPE_SLEEPDOT(10, 0),
	DEVICE_TYPE_SLEEPDOT_502(16, 0),
	DEVICE_TYPE_SLEEPDOT_502T(17, 0),
	DEVICE_TYPE_NOX1(2, 0),
	DEVICE_TYPE_NOX_2B(11, 0),
	DEVICE_TYPE_NOX_2W(12, 0),
	DEVICE_TYPE_NOX_SAW(23, 0),
	DEVICE_TYPE_NOX_SAB(24, 0),
	DEVICE_TYPE_EW_B(29, 0),
	DEVICE_TYPE_EW_W(30, 0),
	DEVICE_TYPE_BINATONE(33, 0),
	DEVICE_TYPE_P3(34, 0),
	DEVICE_TYPE_BM8701_2_BLE(35, 0),
	DEVICE_TYPE_Z400TWP_2(36, 0),
	DEVICE_TYPE_Z400TWP_3(37, 0),
	DEVICE_TYPE_M600(38, 0),
	DEVICE_TYPE_M800(39, 0),
	DEVICE_TYPE_BM8701(40, 0),
	DEVICE_TYPE_BM8701_2(41, 0),
	DEVICE_TYPE_BG001A(42, 0),
	DEVICE_TYPE_M8701W(43, 0),
	DEVICE_TYPE_M901L(44, 0),
	DEVICE_TYPE_FH601W(45, 0),
	DEVICE_TYPE_SM100(46, 0),
	DEVICE_TYPE_SM200(47, 0),
	DEVICE_TYPE_SM300(48, 0),
	DEVICE_TYPE_EW201W(49, 0),
	DEVICE_TYPE_SN913E(50, 0),
	DEVICE_TYPE_EW202W(51, 0),
	DEVICE_TYPE_BG002(52, 0),
	DEVICE_TYPE_SDC100(53, 0),
	/**
	 * Declared last with code 0, so when customType gives it a code that a listed constant already
	 * uses, the lookup scan returns the listed constant first.
	 */
	DEVICE_TYPE_CUSTOM(0, 0);

	/**
	 * Non-final because setCustomType rewrites it for the custom constant; the constructor narrows
	 * the int code to short, and every declared code fits in that range.
	 */
	private short deviceType;
	/**
	 * Mutable per constant; getDeviceType overwrites it on every successful match.
	 */
	private int material;

    private DeviceType(int deviceType, int material) {
		this.deviceType = (short) deviceType;
		this.material = material;
    }

    public short getType() {
        return deviceType;
    }

    /**
     * Because enum constants are singletons, this changes the material seen by every other holder
     * of the same constant.
     */
    public void setMaterial(int material) {
        this.material = material;
    }

    public int getMaterial() {
        return material;
    }

    /**
     * Covers the same constants as isBleDevice: the five Reston constants, the pillow and the
     * three SleepDot constants.
     */
    public static boolean isMonitorDevice(DeviceType deviceType) {
        return isReston(deviceType) || isPillow(deviceType) || isSleepDot(deviceType);
    }

	/**
	 * Same as isMonitorDevice minus the SleepDot constants.
	 */
	public static boolean isHeartBreathDevice(DeviceType deviceType){
		return isReston(deviceType) || isPillow(deviceType);
	}

    public static boolean isBleDevice(DeviceType deviceType) {
        return isReston(deviceType) || isPillow(deviceType) || isSleepDot(deviceType);
    }

    /**
     * True for Z2, Z3, Z4 and both Z4 TW variants.
     */
    public static boolean isReston(DeviceType deviceType) {
        return isZ2(deviceType) || isZ3(deviceType) || isZ4(deviceType) || isZ4TW(deviceType);
    }

    public static boolean isZ2(DeviceType deviceType) {
        if (deviceType == DEVICE_TYPE_Z2) {
            return true;
        }
        return false;
    }

    public static boolean isZ3(DeviceType deviceType) {
        if (deviceType == DEVICE_TYPE_Z3) {
            return true;
        }
        return false;
    }

    public static boolean isZ4(DeviceType deviceType) {
        if (deviceType == DEVICE_TYPE_Z4) {
            return true;
        }
        return false;
    }

    public static boolean isZ4TW(DeviceType deviceType) {
        return isZ4TWB(deviceType) || isZ4TWP(deviceType);
    }

    public static boolean isZ4TWB(DeviceType deviceType) {
        if (deviceType == DEVICE_TYPE_Z4_TWB) {
            return true;
        }
        return false;
    }

    public static boolean isZ4TWP(DeviceType deviceType) {
        if (deviceType == DEVICE_TYPE_Z4_TWP) {
            return true;
        }
        return false;
    }

    public static boolean isPillow(DeviceType deviceType) {
        if (deviceType == DEVICE_TYPE_PILLOW) {
            return true;
        }
        return false;
    }

    public static boolean isSleepDot(DeviceType deviceType) {
        return (deviceType == DEVICE_TYPE_SLEEPDOT || deviceType == DEVICE_TYPE_SLEEPDOT_502 || deviceType == DEVICE_TYPE_SLEEPDOT_502T);
    }

    public static boolean isNox1(DeviceType deviceType) {
        if (deviceType == DEVICE_TYPE_NOX1) {
            return true;
        }
        return false;
    }

    public static boolean isNox2(DeviceType deviceType) {
        return isNox2B(deviceType) || isNox2W(deviceType);
    }

    public static boolean isNox2B(DeviceType deviceType) {
        if (deviceType == DEVICE_TYPE_NOX_2B) {
            return true;
        }
        return false;
    }

    public static boolean isNox2W(DeviceType deviceType) {
        if (deviceType == DEVICE_TYPE_NOX_2W) {
            return true;
        }
        return false;
    }

    public static boolean isNoxSA(DeviceType deviceType) {
        return isNoxSAB(deviceType) || isNoxSAW(deviceType);
    }

    public static boolean isNoxSAB(DeviceType deviceType) {
        if (deviceType == DEVICE_TYPE_NOX_SAB) {
            return true;
        }
        return false;
    }

    public static boolean isNoxSAW(DeviceType deviceType) {
        if (deviceType == DEVICE_TYPE_NOX_SAW) {
            return true;
        }
        return false;
    }

	public static boolean isP3(DeviceType deviceType) {
		if (deviceType == DEVICE_TYPE_P3) {
			return true;
		}
		return false;
	}
	
	public static boolean isEWB(DeviceType deviceType) {
		if (deviceType == DEVICE_TYPE_EW_B) {
			return true;
		}
		return false;
	}
	
	public static boolean isEWW(DeviceType deviceType) {
		if (deviceType == DEVICE_TYPE_EW_W) {
			return true;
		}
		return false;
	}

	public static boolean isZ400TWP3(DeviceType deviceType) {
		return deviceType == DEVICE_TYPE_Z400TWP_3;
	}

	public static boolean isM600(DeviceType deviceType) {
		return deviceType == DEVICE_TYPE_M600;
	}

	public static boolean isM800(DeviceType deviceType) {
		return deviceType == DEVICE_TYPE_M800;
	}

	public static boolean isBM8701(DeviceType deviceType) {
		return deviceType == DEVICE_TYPE_BM8701;
	}

	public static boolean isBM8701_2(DeviceType deviceType) {
		return deviceType == DEVICE_TYPE_BM8701_2;
	}

	public static boolean isBG001A(DeviceType deviceType) {
		return deviceType == DEVICE_TYPE_BG001A;
	}

	public static boolean isM8701W(DeviceType deviceType) {
		return deviceType == DEVICE_TYPE_M8701W;
	}

	public static boolean isM901L(DeviceType deviceType) {
		return deviceType == DEVICE_TYPE_M901L;
	}

	public static boolean isFH601W(DeviceType deviceType) {
		return deviceType == DEVICE_TYPE_FH601W;
	}

	public static boolean isEW201W(DeviceType deviceType) {
		return deviceType == DEVICE_TYPE_EW201W;
	}

	public static boolean isSN913E(DeviceType deviceType) {
		return deviceType == DEVICE_TYPE_SN913E;
	}

	public static boolean isEW202W(DeviceType deviceType) {
		return deviceType == DEVICE_TYPE_EW202W;
	}

	public static boolean isBG002(DeviceType deviceType) {
		return deviceType == DEVICE_TYPE_BG002;
	}

    /**
     * 根据蓝牙设备码获得设备类型
     */
    public static DeviceType getDeviceType(String deviceCode) {
        // Only a code accepted by StringUtil.checkDeviceCode is split; anything else yields null.
        if (StringUtil.checkDeviceCode(deviceCode)) {
            // The part before the first dash is the type code and the next part the material, so
            // "22-4" becomes type 22 with material 4 and resolves to the Z4 constant if
            // DeviceMaterial accepts that pair.
            String[] ss = deviceCode.split("-");
            short dType = Short.valueOf(ss[0]);
            int material = Integer.valueOf(ss[1]);
            return getDeviceType(dType, material);
        }
        return null;
    }

	/**
	 * Material defaults to 0 when only the type code is known; Z4, which accepts only 3 or 4, gets
	 * its declared default 4.
	 */
	public static DeviceType getDeviceType(short deviceType) {
		return getDeviceType(deviceType, deviceType == DEVICE_TYPE_Z4.getType()
				? DeviceMaterial.Z4.MATERIAL_NO_TEMPERATURE_HUMIDITY : 0);
	}

	/**
	 * 根据蓝牙设备类型获得设备类型
	 */
	public static DeviceType getDeviceType(short deviceType, int material) {
		// Returns the first constant in declaration order whose current code matches and whose
		// material passes the check; the material check does not depend on the constant, so a
		// rejected material or an unknown code both end in null.
		DeviceType[] types = DeviceType.values();
		for (DeviceType type : types) {
		    if (type.getType() == deviceType
		            && DeviceMaterial.checkDeviceMaterial(deviceType, material)) {
		        // Stamps the requested material onto the shared constant before returning it,
		        // replacing whatever an earlier lookup stored.
		        type.setMaterial(material);
                return type;
            }
		}
		return null;
	}
	
	public static DeviceType customType(short deviceType) {
		return customType(deviceType,0);
	}
	
	/**
     * 获取自定义设备类型
     */
    public static DeviceType customType(short deviceType,int material) {
    	// There is only one custom constant, so each call overwrites the code and material given
    	// by the previous call, also for references already returned.
    	DeviceType.DEVICE_TYPE_CUSTOM.setCustomType(deviceType, material);
        return DeviceType.DEVICE_TYPE_CUSTOM;
    }
    
    /**
     * 设置自定义设备类型
     */
    public void setCustomType(short deviceType) {
		setCustomType(deviceType,0);
	}
    
    public void setCustomType(short deviceType,int material) {
        // Called on any other constant this does nothing, which keeps the listed codes fixed.
        if(this == DeviceType.DEVICE_TYPE_CUSTOM) {
            this.deviceType = deviceType;
            this.material = material;
        }
    }
}

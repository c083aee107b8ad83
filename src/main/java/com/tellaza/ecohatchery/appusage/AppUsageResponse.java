/*
 * Gson fills the private code field from the answer's JSON; it stays 0 when the answer has no code
 * field.
 */
package com.tellaza.ecohatchery.appusage;

/**
 * The usage service's JSON answer, read by JsonParser with Gson. Its code is
 * EcoConstants.DEVICE_EXIST_SUCCESS for a device reported the first time, else DEVICE_EXIST_FAIL.
 */
public class AppUsageResponse {

	private int code;

	public int getCode() {
		return code;
	}
}

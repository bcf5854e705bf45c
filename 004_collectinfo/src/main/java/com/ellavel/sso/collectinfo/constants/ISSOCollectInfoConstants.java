/*
 * Short key names under which the collector stores each client value in its map, and so in the
 * serialized text sent to the page.
 */
package com.ellavel.sso.collectinfo.constants;

public interface ISSOCollectInfoConstants {

	String HDD_ID = "HDD-ID";
	String LOCAL_HOST_IP = "L-H-IP";
	String LOCAL_HOST_NAME = "L-H-NAME";
	String WINDOW_ID = "WND-ID";
	String OS_NAME = "OS-NAME";
	String OS_VERSION = "OS-VER";
	String OS_PATCH = "OS-PATCH";
	String OS_ARCH_NAME = "OS-ARCH-NAME";
	String OS_ARCH_MODEL = "OS-ARCH-MODEL";
	String OS_USER_NAME = "OS-USR-NAME";
	String OS_USER_LANG = "OS-USR-LANG";
	String OS_USER_COUNTRY = "OS-USR-CNTRY";

}

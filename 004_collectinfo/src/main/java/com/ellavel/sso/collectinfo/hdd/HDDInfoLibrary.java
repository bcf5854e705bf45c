/*
 * JNA mapping of the extracted disk DLL: Init returns the disk count, and GetPhysicInfo writes the
 * field chosen by an INFO_TYPE code into the buffer.
 */
package com.ellavel.sso.collectinfo.hdd;

import com.sun.jna.Library;

interface HDDInfoLibrary extends Library {

	public static final int INFO_TYPE_BOOT_DISK_INDEX = 6;
	public static final int INFO_TYPE_TYPE = 3;
	public static final int INFO_TYPE_MODEL = 1;
	public static final int INFO_TYPE_SERIAL_NUMBER = 0;
	public static final int INFO_TYPE_REVISION_NUMBER = 2;
	public static final int INFO_TYPE_SIZE = 4;
	public static final int INFO_TYPE_BUFFER_SIZE = 5;

	int Init(String name, String id);

	int GetPhysicInfo(int diskIndex, int infoType, byte[] buffer);

}

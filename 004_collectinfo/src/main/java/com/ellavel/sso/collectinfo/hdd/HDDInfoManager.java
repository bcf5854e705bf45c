/*
 * Loads a bundled native disk-information DLL through JNA and reads the fields of a physical disk
 * from it. On first use the 32- or 64-bit DLL is copied from the class path to a temporary file
 * and loaded, then asked for the disk count and the boot-disk index. All of this is held in static
 * fields shared by every caller. destroy unloads the library and deletes the file, so a later call
 * repeats the setup.
 */
package com.ellavel.sso.collectinfo.hdd;

import static com.ellavel.sso.collectinfo.hdd.HDDInfoLibrary.INFO_TYPE_BOOT_DISK_INDEX;
import static com.ellavel.sso.collectinfo.hdd.HDDInfoLibrary.INFO_TYPE_BUFFER_SIZE;
import static com.ellavel.sso.collectinfo.hdd.HDDInfoLibrary.INFO_TYPE_MODEL;
import static com.ellavel.sso.collectinfo.hdd.HDDInfoLibrary.INFO_TYPE_REVISION_NUMBER;
import static com.ellavel.sso.collectinfo.hdd.HDDInfoLibrary.INFO_TYPE_SERIAL_NUMBER;
import static com.ellavel.sso.collectinfo.hdd.HDDInfoLibrary.INFO_TYPE_SIZE;
import static com.ellavel.sso.collectinfo.hdd.HDDInfoLibrary.INFO_TYPE_TYPE;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Platform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

public class HDDInfoManager {

	private static final String APPEND_CHAR = "@";

	/**
	 * init0 assigns this last, so a non-null value means the other static fields are already set.
	 */
	private static HDDInfoLibrary instance;
	private static File dllFile;
	private static int disksCount;
	private static int bootDiskIndex;

	public static void init() {
		if (instance == null) {
			init0();
		}
	}

	public static int getDisksCount() {
		init();
		return disksCount;
	}

	public static int getBootDiskIndex() {
		init();
		return bootDiskIndex;
	}

	public static String getBootDiskInfo() {
		init();
		return getDiskInfo(bootDiskIndex);
	}

	/**
	 * Returns type@model@serial@revision@size@buffersize: six fields and five separators, even
	 * when some fields are empty.
	 */
	public static synchronized String getDiskInfo(int hddIndex) {
		init();

		final StringBuilder hddInfo = new StringBuilder();
		final byte[] buffer = new byte[1024];
		int writeCount = 0;
		final byte zero = 0;

		writeCount = instance.GetPhysicInfo(hddIndex, INFO_TYPE_TYPE, buffer);
		hddInfo.append(Native.toString(buffer));
		hddInfo.append(APPEND_CHAR);
		// Zeroes the bytes just written so a shorter next value cannot pick up this value's tail.
		// The native count must lie between 0 and 1024, or Arrays.fill throws.
		Arrays.fill(buffer, 0, writeCount, zero);

		writeCount = instance.GetPhysicInfo(hddIndex, INFO_TYPE_MODEL, buffer);
		hddInfo.append(Native.toString(buffer));
		hddInfo.append(APPEND_CHAR);
		Arrays.fill(buffer, 0, writeCount, zero);

		writeCount = instance.GetPhysicInfo(hddIndex, INFO_TYPE_SERIAL_NUMBER, buffer);
		hddInfo.append(Native.toString(buffer));
		hddInfo.append(APPEND_CHAR);
		Arrays.fill(buffer, 0, writeCount, zero);

		writeCount = instance.GetPhysicInfo(hddIndex, INFO_TYPE_REVISION_NUMBER, buffer);
		hddInfo.append(Native.toString(buffer));
		hddInfo.append(APPEND_CHAR);
		Arrays.fill(buffer, 0, writeCount, zero);

		writeCount = instance.GetPhysicInfo(hddIndex, INFO_TYPE_SIZE, buffer);
		hddInfo.append(Native.toString(buffer));
		hddInfo.append(APPEND_CHAR);
		Arrays.fill(buffer, 0, writeCount, zero);

		instance.GetPhysicInfo(hddIndex, INFO_TYPE_BUFFER_SIZE, buffer);
		hddInfo.append(Native.toString(buffer));

		return hddInfo.toString();
	}

	public static synchronized void destroy() {
		try {
			if (instance != null) {
				// Cleared before unloading so later calls reload the library even if dispose or
				// delete fails, since those errors are swallowed.
				instance = null;
				NativeLibrary.getInstance(dllFile.getName()).dispose();
				dllFile.delete();
				dllFile = null;
			}
		} catch (Throwable e) {
		}
	}

	private static synchronized void init0() {
		if (instance != null) {
			return;
		}
		// Only Windows is supported; on other systems setup fails with a bare RuntimeException,
		// which the collector swallows.
		if (!Platform.isWindows()) {
			throw new RuntimeException();
		}
		File tmpDllFile = extractDll();
		// Registers the temp directory for that library name so loadLibrary can find the file by
		// name alone.
		NativeLibrary.addSearchPath(tmpDllFile.getName(), tmpDllFile.getParent());
		HDDInfoLibrary tmpInstance = Native.loadLibrary(tmpDllFile.getName(),
				HDDInfoLibrary.class);
		disksCount = tmpInstance.Init("LICENSE_NAME", "LICENSE_KEY");
		// The boot-disk index is queried with no buffer, and the return value is the index itself.
		bootDiskIndex = tmpInstance.GetPhysicInfo(0, INFO_TYPE_BOOT_DISK_INDEX, null);
		dllFile = tmpDllFile;
		instance = tmpInstance;
	}

	private static File extractDll() {
		String dllRes = String.format("/com/ellavel/sso/collectinfo/hdd/resources/%s.dll",
				Platform.is64Bit() ? "64" : "32");
		InputStream is = null;
		FileOutputStream fos = null;
		File tmpDllFile = null;
		try {
			is = HDDInfoManager.class.getResourceAsStream(dllRes);
			if (is == null) {
				throw new IllegalStateException();
			}
			tmpDllFile = File.createTempFile("hddinfo", ".dll");
			tmpDllFile.deleteOnExit();
			fos = new FileOutputStream(tmpDllFile);
			byte[] buffer = new byte[1024];
			int readCount = 0;
			// Copies until read reports end of stream; any failure during the copy surfaces as a
			// bare RuntimeException.
			while ((readCount = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readCount);
			}
		} catch (Throwable e) {
			throw new RuntimeException();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Throwable e) {
				}
			}
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (Throwable e) {
					throw new RuntimeException();
				}
			}
		}
		return tmpDllFile;
	}

}

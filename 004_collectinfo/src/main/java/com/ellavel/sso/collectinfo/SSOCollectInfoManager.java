/*
 * Builds a string-to-string map describing the client machine from selected JVM system properties,
 * the local host address and name, a boot-disk description and an identifier for the window that
 * owns a given AWT window. init fills the map once, and getClientInfo hands out that same map.
 * destroy empties and drops the map, so a later init builds it again. Each collection step
 * swallows its own failures, so the map holds only the entries that could be read.
 */
package com.ellavel.sso.collectinfo;

import static com.ellavel.sso.collectinfo.constants.ISSOCollectInfoConstants.HDD_ID;
import static com.ellavel.sso.collectinfo.constants.ISSOCollectInfoConstants.LOCAL_HOST_IP;
import static com.ellavel.sso.collectinfo.constants.ISSOCollectInfoConstants.LOCAL_HOST_NAME;
import static com.ellavel.sso.collectinfo.constants.ISSOCollectInfoConstants.OS_ARCH_MODEL;
import static com.ellavel.sso.collectinfo.constants.ISSOCollectInfoConstants.OS_ARCH_NAME;
import static com.ellavel.sso.collectinfo.constants.ISSOCollectInfoConstants.OS_NAME;
import static com.ellavel.sso.collectinfo.constants.ISSOCollectInfoConstants.OS_PATCH;
import static com.ellavel.sso.collectinfo.constants.ISSOCollectInfoConstants.OS_USER_COUNTRY;
import static com.ellavel.sso.collectinfo.constants.ISSOCollectInfoConstants.OS_USER_LANG;
import static com.ellavel.sso.collectinfo.constants.ISSOCollectInfoConstants.OS_USER_NAME;
import static com.ellavel.sso.collectinfo.constants.ISSOCollectInfoConstants.OS_VERSION;
import static com.ellavel.sso.collectinfo.constants.ISSOCollectInfoConstants.WINDOW_ID;

import com.ellavel.sso.collectinfo.hdd.HDDInfoManager;
import com.ellavel.sso.collectinfo.window.WindowInfoManager;

import java.awt.Window;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class SSOCollectInfoManager {

	/**
	 * Null before init and after destroy, and getClientInfo returns it directly, so callers see
	 * null at those times.
	 */
	private Map<String, String> clientInfoMap;

	public Map<String, String> getClientInfo() {
		return clientInfoMap;
	}

	public void init(Window window) {
		if (clientInfoMap == null) {
			init0(window);
		}
	}

	public void destroy() {
		if (clientInfoMap != null) {
			destroy0();
		}
	}

	/**
	 * The null check is repeated under the lock because init tests it without locking, so two
	 * racing callers fill the map only once.
	 */
	private synchronized void init0(Window window) {
		if (clientInfoMap != null) {
			return;
		}
		clientInfoMap = new HashMap<String, String>();
		// The steps run in this order and each catches its own errors, so a failure in the native
		// steps still leaves the OS and host entries.
		addOSInfo();
		addLocalHostInfo();
		addHDDInfo();
		addRootWindowId(window);
	}

	private synchronized void destroy0() {
		if (clientInfoMap != null) {
			// Values are nulled before the clear, then the field is reset so init treats the
			// manager as fresh.
			for (Map.Entry<String, String> entry : clientInfoMap.entrySet()) {
				entry.setValue(null);
			}
			clientInfoMap.clear();
			clientInfoMap = null;
		}
	}

	private void addHDDInfo() {
		try {
			String info = HDDInfoManager.getBootDiskInfo();
			clientInfoMap.put(HDD_ID, info);
		} catch (Throwable e) {
			// eat exception
		} finally {
			// Runs even on failure and unloads the disk library after every collection, so each
			// init extracts and loads it again.
			HDDInfoManager.destroy();
		}
	}

	private void addOSInfo() {
		addSystemProperty("os.name", OS_NAME);
		addSystemProperty("os.version", OS_VERSION);
		addSystemProperty("sun.os.patch.level", OS_PATCH);
		addSystemProperty("os.arch", OS_ARCH_NAME);
		addSystemProperty("sun.arch.data.model", OS_ARCH_MODEL);
		addSystemProperty("user.name", OS_USER_NAME);
		addSystemProperty("user.country", OS_USER_COUNTRY);
		addSystemProperty("user.language", OS_USER_LANG);
	}

	private void addSystemProperty(String propertyName, String propertyKey) {
		String propertyValue = null;
		try {
			propertyValue = System.getProperty(propertyName);
		} catch (Throwable e) {
			// eat exception
		}
		// Blank values are dropped: a property of "  " trims to empty, becomes null and adds no
		// key.
		if (propertyValue != null) {
			propertyValue = propertyValue.trim();
			if (propertyValue.length() == 0) {
				propertyValue = null;
			}
		}
		if (propertyValue != null) {
			clientInfoMap.put(propertyKey, propertyValue);
		}
	}

	private void addLocalHostInfo() {
		try {
			InetAddress localHost = InetAddress.getLocalHost();
			clientInfoMap.put(LOCAL_HOST_IP, localHost.getHostAddress());
			clientInfoMap.put(LOCAL_HOST_NAME, localHost.getCanonicalHostName());
		} catch (Throwable e) {
			// eat exception
		}
	}

	private void addRootWindowId(Window window) {
		WindowInfoManager windowInfoManager = WindowInfoManager.getInstance();
		try {
			windowInfoManager.init();
			String windowId = windowInfoManager.getRootWindowId(window);
			clientInfoMap.put(WINDOW_ID, windowId);
		} catch (Throwable e) {
			// eat exception
		} finally {
			windowInfoManager.destroy();
		}
	}

}

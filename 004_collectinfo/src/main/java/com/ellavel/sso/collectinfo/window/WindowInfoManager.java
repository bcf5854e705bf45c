/*
 * Builds a text identifier for the top-level owner of an AWT window by calling user32 through JNA.
 * It finds the root-owner handle, reads that window's process and thread ids, and formats all
 * three.
 */
package com.ellavel.sso.collectinfo.window;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.awt.Window;

/**
 * Process-wide singleton; user32 is loaded lazily and released by destroy.
 */
public class WindowInfoManager {

	private static final WindowInfoManager instance = new WindowInfoManager();

	public static WindowInfoManager getInstance() {
		return instance;
	}

	private User32 user32;

	public void init() {
		if (!Platform.isWindows()) {
			throw new RuntimeException();
		}
		if (user32 == null) {
			init0();
		}
	}

	public synchronized String getRootWindowId(Window window) {
		init();

		Pointer hWnd = Native.getWindowPointer(window);
		final int GA_ROOTOWNER = 3;
		Pointer hTopWnd = user32.GetAncestor(hWnd, GA_ROOTOWNER);
		IntByReference processId = new IntByReference();
		int threadId = user32.GetWindowThreadProcessId(hTopWnd, processId);
		// Three zero-padded uppercase hex fields joined by dots: process 4660, thread 16 and
		// handle 0xABCDEF give 00001234.00000010.00ABCDEF.
		return String
				.format("%08X.%08X.%08X", processId.getValue(), threadId, Pointer.nativeValue(hTopWnd));
	}

	public synchronized void destroy() {
		destroyUser32();
	}

	private synchronized void init0() {
		initUser32();
	}

	private void initUser32() {
		if (user32 != null) {
			return;
		}
		user32 = Native.loadLibrary("user32", User32.class);
	}

	private void destroyUser32() {
		try {
			if (user32 != null) {
				// Cleared before disposal so that init loads user32 again next time; any disposal
				// error becomes a bare RuntimeException.
				user32 = null;
				NativeLibrary.getInstance("user32").dispose();
			}
		} catch (Throwable e) {
			throw new RuntimeException();
		}
	}

}

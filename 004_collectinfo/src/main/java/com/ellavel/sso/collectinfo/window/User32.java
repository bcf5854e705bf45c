/*
 * JNA stdcall binding to the two user32 functions that WindowInfoManager uses to find a window's
 * root owner.
 */
package com.ellavel.sso.collectinfo.window;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;

public interface User32 extends StdCallLibrary {

	Pointer GetAncestor(Pointer hWnd, int gaFlags);

	int GetWindowThreadProcessId(Pointer hWnd, IntByReference procId);

}

/*
 * Applet entry point that gathers the client map, serializes it with Java object serialization,
 * Base64-encodes it and passes the text to the page's setInfoAppletInfo script function before
 * calling setInfoAppletDone.
 */
package com.ellavel.sso.collectinfo.applet;

import com.ellavel.common.util.Base64Utils;
import com.ellavel.sso.collectinfo.SSOCollectInfoManager;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

public class SSOCollectInfoApplet extends JApplet {

	private static final long serialVersionUID = 1L;

	@Override
	public void init() {
		try {
			try {
				getAppletContext().showDocument(
						new URL(String.format("javascript:setInfoAppletInfo('%s')", getInfo())));
			} catch (MalformedURLException me) {
				// eat exception
			}
		} catch (Throwable e) {
			// eat exception
		}
		// This sits outside the first try, so the page is told that collection finished even when
		// gathering or encoding failed.
		try {
			getAppletContext().showDocument(new URL("javascript:setInfoAppletDone()"));
		} catch (MalformedURLException me) {
			// eat exception
		}
	}

	private String getInfo() throws Throwable {
		SSOCollectInfoManager collectInfoManager = new SSOCollectInfoManager();
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			collectInfoManager.init(SwingUtilities.getWindowAncestor(this));
			final Map<String, String> clientInfoMap = collectInfoManager.getClientInfo();
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(clientInfoMap);
			oos.flush();
			return Base64Utils.encodeToString(baos.toByteArray(), false);
		} finally {
			if (oos != null) {
				oos.close();
			}
			if (baos != null) {
				baos.close();
			}
			// Releases the map and native resources whether or not encoding succeeded, after the
			// result string is already built.
			collectInfoManager.destroy();
		}
	}

}

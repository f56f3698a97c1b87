/*
 * Forwards session, social-variable, reward, URL-opening and new-player requests to a single
 * DisplayHost. The host is held in a static field, so it is shared by every instance. Until
 * setDisplayHost supplies a host, the getters return null and the other calls do nothing.
 */
package com.pelmevex.android.adviewfuncs;

import com.pelmevex.android.utils.Loggy;

import java.util.HashMap;

public class DelegateFuncs {

	private static DisplayHost _host;

	public static void setDisplayHost(DisplayHost displayHost) {
		_host = displayHost;
	}

	public static DisplayHost getDisplayHost() {
		return _host;
	}

	public HashMap<String, String> getSession() {
		if (_host == null)
			return null;

		// Asks the host for the session twice, once for the log line and once for the returned
		// value.
		Loggy.delegate("getSessionCalled ="+_host.getSession());
		return _host.getSession();
		
	}

	public HashMap<String, String> getSocialVars() {
		return _host != null ? _host.getSocialVars() : null;
	}
	
	public void rewardConfirmation() {
		if (_host != null)
			_host.rewardConfirmation();
	}
	
	public void openURL(String url) {
		if (_host != null)
			_host.openURL(url);	
	}
	
	public void newPlayer(String url) {
		if (_host != null)
			_host.newPlayer(url);
	}
}

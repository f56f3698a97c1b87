/*
 * Passes video playback commands, control style and frame changes to a single DisplayHost. The
 * host is kept in a static field, so every instance drives whichever host setDisplayHost set last.
 * Without a host, commands are ignored and queries return 0.
 */
package com.pelmevex.android.adviewfuncs;

public class VideoFuncs {

	private static DisplayHost _host; 
	
	public static void setDisplayHost(DisplayHost host) {
		_host = host;
	}
	
	public static DisplayHost getDisplayHost() {
		return _host;
	}
	
	public float currentPlaybackTime() {
		
		return _host != null ? _host.getCurrentPlaybackTime() : 0; 
	}

	public void controlStyle(int style) {
		if (_host != null)
			_host.setControlStyle(style);
	}
	
	/**
	 * The host's style, or 0 without a host.
	 */
	public int getControlStyle() {
		if (_host != null)
			return _host.getControlStyle();
		return 0;
	}
	
	public void play() {
		if (_host != null)
			_host.play();
	}
	
	public void pause() {
		if (_host != null)
			_host.pause();
	}

	public void stop() {
		if (_host != null)
			_host.stop();
	}
	
	/**
	 * Position and size are forwarded unchanged, with no range checks here.
	 */
	public void setFrame(int x, int y, int width, int height) {
		if (_host != null)
			_host.setFrame(x, y, width, height);
	}
}

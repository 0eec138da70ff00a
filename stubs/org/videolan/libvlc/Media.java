/*
 * Stand-in for VLC's native player (a renderer, not rebuilt here): one media, kept by its address.
 */
package org.videolan.libvlc;

public class Media {
	private final String mrl;

	public Media(LibVLC libvlc, String mrl) {
		this.mrl = mrl;
	}

	public String getMrl() {
		return mrl;
	}
}

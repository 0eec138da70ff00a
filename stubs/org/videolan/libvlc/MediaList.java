/*
 * Stand-in for VLC's native player (a renderer, not rebuilt here): the media to play, in order,
 * and the network cache they are opened with.
 */
package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.List;

public class MediaList {
	private final List<Media> media = new ArrayList<Media>();
	private int networkCache;

	public void clear() {
		media.clear();
	}

	public void add(Media m, boolean noVideo) {
		media.add(m);
	}

	public Media getMedia(int index) {
		return media.get(index);
	}

	public void setNetwork_cache(int networkCache) {
		this.networkCache = networkCache;
	}
}

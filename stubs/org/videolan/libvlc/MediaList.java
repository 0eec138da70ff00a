/*
 * Stand-in for VLC's native player (a renderer, not rebuilt here): the media to play, in order.
 */
package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.List;

public class MediaList {
	private final List<Media> media = new ArrayList<Media>();

	public void clear() {
		media.clear();
	}

	/**
	 * noVideo is ignored here, unlike VLC, which disables video.
	 */
	public void add(Media m, boolean noVideo) {
		media.add(m);
	}

	public Media getMedia(int index) {
		return media.get(index);
	}

	/* Nothing is opened over the network here, so the cache has no effect. */
	public void setNetwork_cache(int networkCache) {
	}
}

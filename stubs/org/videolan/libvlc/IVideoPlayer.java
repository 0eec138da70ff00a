/*
 * Stand-in for VLC's native player (a renderer, not rebuilt here): told the video's size.
 */
package org.videolan.libvlc;

public interface IVideoPlayer {
	void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}

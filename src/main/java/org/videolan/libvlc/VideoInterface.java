/*
 * VideoActivity implements it by writing the width and height into its SurfaceView's layout.
 */
package org.videolan.libvlc;

/**
 * The screen that shows the video: VlcEngine gives it the size that fits the video in.
 */
public interface VideoInterface {
	void setSize(int width, int height);
}

/*
 * A single callback with no arguments; the implementer learns only that a write failed.
 */
package com.tortetec.util;

/**
 * Called back when a heartbeat can't be written to the camera's notify socket.
 */
public interface SocketHBModel {
	void onHBReturn();
}

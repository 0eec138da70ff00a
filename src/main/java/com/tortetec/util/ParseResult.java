/*
 * Holds one reply, with a getter and setter per field. CameraClient fills only the fields that
 * match the reply's shape and leaves the rest null, as its tests show.
 */
package com.tortetec.util;

import java.util.ArrayList;
import java.util.Map;

/**
 * What CameraClient reads out of one reply of the camera.
 */
public class ParseResult {
	private String cmd;
	private String status;
	private String value;
	private String string;
	private String SSID;
	private String PASSPHRASE;
	/**
	 * Raw lists: recInfoList holds menu item names and recIndexList their indexes at the same
	 * positions. In the test, an item of Type 2 is left out of both lists.
	 */
	private ArrayList recIndexList;
	private ArrayList recInfoList;
	/**
	 * A raw list of FileItem objects, one per File in reply order; readers cast each element.
	 */
	private ArrayList fileItemList;
	/**
	 * Set for a reply with several Cmd/Status pairs, mapping each Cmd to its Status.
	 */
	private Map deviceStatusMap;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String SSID) {
		this.SSID = SSID;
	}

	public String getPASSPHRASE() {
		return PASSPHRASE;
	}

	public void setPASSPHRASE(String PASSPHRASE) {
		this.PASSPHRASE = PASSPHRASE;
	}

	public ArrayList getRecIndexList() {
		return recIndexList;
	}

	public void setRecIndexList(ArrayList recIndexList) {
		this.recIndexList = recIndexList;
	}

	public ArrayList getRecInfoList() {
		return recInfoList;
	}

	public void setRecInfoList(ArrayList recInfoList) {
		this.recInfoList = recInfoList;
	}

	public ArrayList getFileItemList() {
		return fileItemList;
	}

	public void setFileItemList(ArrayList fileItemList) {
		this.fileItemList = fileItemList;
	}

	public Map getDeviceStatusMap() {
		return deviceStatusMap;
	}

	public void setDeviceStatusMap(Map deviceStatusMap) {
		this.deviceStatusMap = deviceStatusMap;
	}
}

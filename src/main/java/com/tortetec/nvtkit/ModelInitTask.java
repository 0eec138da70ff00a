/*
 * Writes its outcome to the static NVTKitModel.state and the links to Util's static fields, so
 * readers always see the result of the latest run.
 */
package com.tortetec.nvtkit;

import com.tortetec.util.Util;

import java.util.Map;

/**
 * Asks the camera for its live-view links (cmd 2019) and sets NVTKitModel's init state: no answer
 * is a connection failure, an answer without links a bad command, and links are stored in Util.
 */
class ModelInitTask implements Runnable {
	private NVTKitModel model;

	ModelInitTask(NVTKitModel model) {
		this.model = model;
	}

	@Override
	public void run() {
		String responseString = CameraClient.fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2019");
		if (responseString == null) {
			NVTKitModel.state = NVTKitModel.INIT_FAIL_CONNECTION_FAIL;
			return;
		}
		// The whole-word test keeps a tag such as MovieLiveViewLinks from counting, and the reply
		// is parsed only when the word is present.
		Map links = Util.isContainExactWord(responseString, "MovieLiveViewLink")
				? CameraClient.parseLiveViewLinks(responseString) : null;
		if (links == null || links.get("MovieLiveViewLink") == null) {
			NVTKitModel.state = NVTKitModel.INIT_FAIL_BAD_COMMAND;
			return;
		}
		Util.movie_url = (String) links.get("MovieLiveViewLink");
		// The photo link may be absent; photo_url then becomes null while init still succeeds.
		Util.photo_url = (String) links.get("PhotoLiveViewLink");
		NVTKitModel.state = NVTKitModel.INIT_SUCCESS;
	}
}

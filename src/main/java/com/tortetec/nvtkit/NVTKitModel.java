/*
 * Static facade over CameraClient and a VLC engine. Device commands pass straight to CameraClient
 * methods and return their replies, while video calls drive one shared VlcEngine. Constructing an
 * instance runs ModelInitTask and blocks until it ends, and getInitState exposes the resulting
 * state. The live-view and photo play methods create the engine on first use and start it from a
 * worker thread; releaseNVTKitModel discards it, so the next play call builds a fresh one. Events
 * are delivered by giving CameraClient a Handler and starting or stopping its heartbeat.
 */
package com.tortetec.nvtkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;

import java.util.Map;
import java.util.TreeMap;

import org.videolan.libvlc.VideoInterface;
import org.videolan.libvlc.VlcEngine;

public class NVTKitModel {
	/**
	 * Null until a play method creates it and again after releaseNVTKitModel; the methods that
	 * call getVLC without a null check need a play call to have run first.
	 */
	static VlcEngine mVlcEngine;
	static String TAG = "NVTKitModel";
	/**
	 * Kept so resetWifiEventListener can give the same handler back to CameraClient after
	 * removeWifiEventListener.
	 */
	private static Handler eventHandler;
	private static String sdk_version = "1.1.8";
	public static final int MODE_PHOTO = 0;
	public static final int MODE_MOVIE = 1;
	public static final int MODE_PLAYBACK = 2;
	public static final int INIT_SUCCESS = 0;
	public static final int INIT_FAIL_CONNECTION_FAIL = 1;
	public static final int INIT_FAIL_BAD_COMMAND = 2;
	public static final int INIT_FAIL_UNKNOWN_DEVICE = 3;
	
	static boolean isTvFormat = false;
	static boolean isSupGsensor = false;
	static boolean isHeartbeatAble = false;
	private static boolean isValid = true;
	public static boolean isHeartbeat = true;
	/**
	 * This initial value already passes the check in the play methods, so they proceed even before
	 * initialisation sets another state.
	 */
	static int state = INIT_FAIL_CONNECTION_FAIL;
	
	Context mContext;

	
	
	/**
	 * Runs the initialisation task on a worker thread and waits for it to finish.
	 * 
	 * @param context context kept by the model
	 */
	public NVTKitModel(Context context) {
		mContext = context;
		// join makes the constructor block its caller until ModelInitTask ends; if the wait is
		// interrupted, the constructor returns while the task may still run.
		Thread startTask = new Thread(new ModelInitTask(this));
		
		startTask.start();
		try {
			startTask.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static String autoTestDone() {
		// Sends command 3034 with par=0 to the device's test page and returns the raw reply.
		return CameraClient.fetchUrl("http://" + Util.getDeciceIP() + "/test.htm?custom=1&cmd=3034&par=0");
	}

	public static String changeMode(int mode) {
		return CameraClient.changeMode(mode);
	}
	
	public static void closeNotifySocket() {
		CameraClient.stopHeartbeat();
	}

	public static String customFunctionForCommand(String cmdString) {
		return CameraClient.fetchUrl(cmdString);
	}

	public static String delAllDeviceFile() {
		return CameraClient.deleteAllFiles();
	}

	public static String delFileFromUrl(String url) {
		return CameraClient.deleteFile(url);
	}

	public static String devAPPSessionOpen() {
		return CameraClient.openAppSession();
	}

	public static String devExeFWUpdate() {
		return CameraClient.updateFirmware();
	}

	public static String devFormatStorage(String key) {
		return CameraClient.formatStorage(key);
	}

	public static String devHeartBeat() {
		return CameraClient.getSuccessText();
	}

	public static String devQryFWUploadURL() {
		return CameraClient.getFirmwareUploadUrl();
	}

	public static String devSaveAllSettings() {
		return CameraClient.saveAllSettings();
	}

	public static String devSysReset() {
		return CameraClient.resetSystem();
	}

	public static String getFileInfoFromUrl(String url) {
		return CameraClient.getFileInfo(url);
	}

	public static ParseResult getFileList() {
		return CameraClient.getFileList();
	}

	public static int getInitState() {
		return state;
	}

	/**
	 * The network cache is a static VlcEngine setting, so this and setNetwork_cache work without
	 * an engine instance.
	 */
	public static int getNetwork_cache() {
		return VlcEngine.getNetwork_cache();
	}

	public static Bitmap getScreenImageFromURL(String url) {
		return CameraClient.fetchScreenImage(url);
	}

	public static Bitmap getThumbnailImageFromURL(String url) {
		return CameraClient.fetchThumbnail(url);
	}

	public static String getVersion() {
		return sdk_version;
	}

	public static Map get_liveView_FMT() {
		return CameraClient.getMovieLiveViewLinks();
	}

	public static void initNotifySocket() {
		CameraClient.startHeartbeat();
	}

	/**
	 * True when the engine exists but holds no player; needs a play call to have created the
	 * engine.
	 */
	public static boolean isVideoEngineNull() {
		return mVlcEngine.getVLC() == null;
	}

	public static void netReConnect() {
		CameraClient.reconnectWifi();
	}

	public static String netRemoveLast() {
		return CameraClient.removeLastWifi();
	}

	public static String netSetPassword(String password) {
		return CameraClient.setPassword(password);
	}

	public static String netSetSSID(String ssid) {
		return CameraClient.setSsid(ssid);
	}
	public static String qryBatteryStatus() {
		return CameraClient.getBatteryStatus();
	}

	public static String qryCardStatus() {
		return CameraClient.getCardStatus();
	}

	public static String qryDeviceCapForTVOut() {
		return CameraClient.getTvOutCapability();
	}

	public static ParseResult qryDeviceRecSizeList() {
		return CameraClient.getRecSizeList();
	}

	public static Map qryDeviceStatus() {
		return CameraClient.getDeviceStatusMap();
	}
	public static String qryDiskSpace() {
		return CameraClient.getDiskSpace();
	}
	public static String qryFWVersion() {
		return CameraClient.getFirmwareVersion();
	}

	public static String qryMaxPhotoNum() {
		return CameraClient.getMaxPhotoNum();
	}
	public static String qryMaxRecSec() {
		return CameraClient.getMaxRecSec();
	}

	public static TreeMap qryMenuItemList() {
		return CameraClient.getMenuTree();
	}

	public static String qryMode() {
		return CameraClient.getMode();
	}

	public static String qryRecTime() {
		return CameraClient.getRecTime();
	}

	public static Map qrySSID() {
		return CameraClient.getWifiSettings();

	}

	public static String qryStatus() {
		return CameraClient.queryStatus();
	}

	/**
	 * The recording flag is sent as text: "1" here starts recording, "0" in recordStop ends it.
	 */
	public static String recordStart() {
		return CameraClient.setRecording("1");
	}
	public static String recordStop() {
		return CameraClient.setRecording("0");
	}
	/**
	 * Clearing the field makes the next videoPlayFor call build a new engine.
	 */
	public static void releaseNVTKitModel() {
		VlcEngine.releasePlayer();
		mVlcEngine = null;
	}

	/**
	 * Stops the heartbeat but leaves the handler registered with CameraClient.
	 */
	public static void removeWifiEventListener() {
		Log.e("WifiEvent", "remove eventHandler");
		CameraClient.stopHeartbeat();
	}

	public static void resetWifiEventListener() {
		Log.e("WifiEvent", "reset eventHandler");
		CameraClient.setHandler(eventHandler);
		CameraClient.startHeartbeat();

	}

	public static void sendSockectHB() {
		CameraClient.sendHeartbeat();

	}

	public static String send_hotspot_ssid_pwd(String ssid, String pwd) {
		return CameraClient.sendHotspotSsidPassword(ssid, pwd);
	}

	public static String setDeviceLanguage(String key) {
		return CameraClient.setLanguage(key);
	}

	public static void setHBCallback(SocketHBModel callback) {
		CameraClient.setHbModel(callback);
	}

	public static String setMovieAudio(boolean desired) {
		return CameraClient.setMovieAudio(desired);
	}

	public static String setMovieCyclicRec(String key) {
		return CameraClient.setMovieCyclicRec(key);
	}

	public static String setMovieDTOSD(boolean desired) {
		return CameraClient.setMovieDTOSD(desired);
	}

	public static String setMovieDate(String y, String m, String d) {
		return CameraClient.setDate(y, m, d);
	}

	public static String setMovieEV(String key) {
		return CameraClient.setMovieEV(key);
	}

	public static String setMovieGSensorSens(String key) {
		return CameraClient.setMovieGSensorSens(key);
	}

	public static String setMovieMotionDet(boolean desired) {
		return CameraClient.setMovieMotionDet(desired);
	}

	public static String setMovieRecOnConnect(boolean desired) {
		return CameraClient.setMovieRecOnConnect(desired);
	}

	public static String setMovieRecordSize(String key) {
		return CameraClient.setMovieRecordSize(key);
	}
	
	public static String setMovieTime(String h, String m, String s) {
		return CameraClient.setTime(h, m, s);
	}

	public static String setMovieWDR(boolean desired) {
		return CameraClient.setMovieWDR(desired);
	}

	public static void setNetwork_cache(int time) {
		VlcEngine.setNetwork_cache(time);
	}

	public static String setPhotoSize(String key) {
		return CameraClient.setPhotoSize(key);
	}

	public static String setPowerOffTime(String key) {
		return CameraClient.setPowerOffTime(key);
	}

	
	public static String setTVFormat(String key) {
		return CameraClient.setTvFormat(key);
	}

	public static void setVideoBlockLevel(int time) {
		CameraClient.setPollIntervalMode(time);

	}

	public static void setWifiEventListener(Handler handler) {
		Log.e("WifiEvent", "set eventHandler");
		eventHandler = handler;
		CameraClient.setHandler(eventHandler);
	}
	
	public static void setWificmdTimeout(int time) {
		CameraClient.setTimeout(time);

	}

	public static String set_station_mode(boolean on) {
		return CameraClient.setStationMode(on);
	}

	/**
	 * Only logs; the handler and heartbeat stay as they are.
	 */
	public static void stopWifiEventListener() {
		Log.e("WifiEvent", "stop eventHandler");
	}

	public static Map takePhoto() {
		return CameraClient.takePhoto();
	}

	public static String takePictureOnRecord() {
		return CameraClient.takePictureOnRecord();
	}

	public static void videoPause() {
		mVlcEngine.getVLC().pause();
	}

	/**
	 * @param filePath file path
	 * @param mContext
	 * @param vi video interface
	 * @param handler handler object to receive player Messages
	 * @param textturer surface holder to render on
	 */
	public static void videoPlayForFile(String filePath, Context mContext, VideoInterface vi, Handler handler,
			SurfaceHolder textturer) {
		// Always builds a new engine, replacing any existing one, and creates the player directly
		// on the calling thread rather than from a worker task.
		mVlcEngine = new VlcEngine(mContext);
		VlcEngine.createPlayer(filePath, textturer, false, handler);
		mVlcEngine.attachSurface(textturer.getSurface(), vi);
	}

	/**
	 * @param mContext
	 * @param vi video interface
	 * @param handler handler object to receive player Messages
	 * @param textturer surface holder to render on
	 */
	public static void videoPlayForLiveView(Context mContext, VideoInterface vi, Handler handler,
			SurfaceHolder textturer) {
		// Runs after a successful init or a connection failure, and does nothing for a bad command
		// or an unknown device. The first call builds the engine and initialises it on a worker
		// thread. Later calls stop the current stream and replay the movie URL; while the engine
		// has no player they do nothing.
		if (state == INIT_SUCCESS || state == INIT_FAIL_CONNECTION_FAIL) {
			if (mVlcEngine == null) {

				mVlcEngine = new VlcEngine(mContext);
				new Thread(new LiveViewInitTask(textturer, handler, vi)).start();
			} else {

				if (mVlcEngine.getVLC() != null) {
					mVlcEngine.getVLC().stop();
					VlcEngine.getAlive(true);
					mVlcEngine.getVLC().playMRL(Util.movie_url);
				}
			}
		}
	}

	/**
	 * @param mContext
	 * @param vi video interface
	 * @param handler handler object to receive player Messages
	 * @param texturer surface holder to render on
	 */
	public static void videoPlayForPhotoCapture(Context mContext, VideoInterface vi, Handler handler,
			SurfaceHolder texturer) {

		// Same flow as videoPlayForLiveView but with PhotoViewInitTask and Util.photo_url, and no
		// getAlive call on replay.
		if (state == INIT_SUCCESS || state == INIT_FAIL_CONNECTION_FAIL) {
			if (mVlcEngine == null) {

				mVlcEngine = new VlcEngine(mContext);
				new Thread(new PhotoViewInitTask(texturer, handler, vi)).start();
			} else {
				if (mVlcEngine.getVLC() != null) {
					mVlcEngine.getVLC().stop();
					mVlcEngine.getVLC().playMRL(Util.photo_url);
				}
			}
		}
	}

	public static float videoQryCurtime() {
		// Returns -1 when there is no engine, otherwise the player's own time; videoQryLenth
		// follows the same rule for the length.
		return (mVlcEngine != null) ? mVlcEngine.getVLC().getTime() : -1.0F;
	}

	public static float videoQryLenth() {
		return (mVlcEngine != null) ? mVlcEngine.getVLC().getLength() : -1.0F;
	}

	public static boolean videoQryisPlaying() {
		return mVlcEngine.getVLC().isPlaying();
	}

	public static void videoResumePlay() {
		mVlcEngine.getVLC().play();
	}

	public static void videoSetPosition(long position) {
		mVlcEngine.getVLC().setTime(position);
	}

	public static void videoSetSpeed(int speed) {
		mVlcEngine.getVLC().setRate(speed);
	}

	public static void videoStop() {
		// Unlike videoStopPlay, this also clears VlcEngine.isPlay; videoStopPlay instead checks
		// that the engine holds a player.
		if (mVlcEngine != null) {
			mVlcEngine.getVLC().stop();
			VlcEngine.isPlay = false;
		}
	}

	public static void videoStopPlay() {
		if (mVlcEngine != null && mVlcEngine.getVLC() != null)
			mVlcEngine.getVLC().stop();
	}

}

/*
 * Start screen with three buttons: the local album, connecting to the device, and app settings.
 * The connect path checks that Wi-Fi is up and that the DHCP server is one of two fixed device
 * addresses, then stores the result in the application object and records the current network id.
 * A worker thread sends the phone's date and time to the device. It opens live video only if the
 * device's replies contain a fixed marker string; otherwise it shows a toast through eventHandler.
 * The recorded network is disabled and Wi-Fi dropped on destroy or on a double back press.
 */
package com.tortetec.example;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.MainApplication;
import com.tortetec.util.PreferencesService;
import com.tortetec.util.Util;
import com.rjfksecond.sz.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashActivity extends BaseActivity {
	private Button connectdevice, album, appsettings;
	private MainApplication mydevicestates;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows it.
	 */
	private long exitTime;
	private WifiManager mWifiManager;
	
	private WifiInfo mWifiInfo;
	private int debugflg = 0;
	private int card_detect = 2;
	/**
	 * 99999 means no network was recorded; onDestroy and onKeyDown then leave Wi-Fi untouched.
	 */
	private int NetworkId = 99999;
	PreferencesService preferences = new PreferencesService(SplashActivity.this);
	private String str_Language2, date2, time;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		mydevicestates = (MainApplication) getApplication();
		album = (Button) findViewById(R.id.album);
		album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SplashActivity.this, LocalFileActivity.class);
				startActivity(intent);
			}
		});
		connectdevice = (Button) findViewById(R.id.connectdevice);
		connectdevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// camisConnected also assigns mWifiManager, which the next lines and
					// disconnectWifi use, so it must run first.
					mydevicestates.setIsdeviceconnect(camisConnected(SplashActivity.this));
					if (mydevicestates.getIsdeviceconnect()){
						// Records the current network id so it can be disabled on exit.
						mWifiInfo = mWifiManager.getConnectionInfo();
						NetworkId = getNetworkId();
						// The pattern has no separator between date and time, so the output is 18
						// characters: the first 10 are yyyy-MM-dd and characters 10 to 17 are
						// HH:mm:ss.
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
						String date = sDateFormat.format(new Date());
						date2 = date.substring(0, 10);
						time = date.substring(10, 18); 
						// Each command is an http request to the device, so they run off the main
						// thread; results reach the UI only by starting VideoActivity or through
						// eventHandler.
						new Thread(new Runnable(){

							@Override
							public void run() {
								NVTKitModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3005&str=" + date2);
								NVTKitModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3006&str=" + time);	
								String reply3036 = NVTKitModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3036");
								String reply8036 = NVTKitModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8036");
								Log.e("PPPii",""+reply3036);
								// Video opens when the 3036 reply contains the marker, or when
								// that reply is non-null and the 8036 reply contains it; a null
								// 3036 reply always leads to toast 1110, whatever 8036 returned.
								if(reply3036!=null){
										if (reply3036.contains("Miotone.corp")||(reply8036!=null&&reply8036.contains("Miotone.corp"))) {
											Intent intent = new Intent(SplashActivity.this,
													VideoActivity.class);
											startActivity(intent);
											SplashActivity.this.overridePendingTransition(R.anim.alphain,
													R.anim.alphaout);
										} else {
											eventHandler.sendEmptyMessage(1110);
										}
								}
								else {
									eventHandler.sendEmptyMessage(1110);
								}
							}
						}).start();
						
						
					}
					else{
						// Shown when the Wi-Fi check fails; Yes opens the system Wi-Fi settings
						// and Cancel only closes the dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
						builder.setTitle(R.string.Lidconnection_failed);
						builder.setMessage(R.string.Lidchoose_wifi);
						// Add the buttons
						builder.setNegativeButton(R.string.LidCancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
						builder.setPositiveButton(R.string.LidYes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
								startActivity(intent);
							}
						});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
						SplashActivity.this.overridePendingTransition(R.anim.alphain, R.anim.alphaout);
					}
				}
		});
		appsettings = (Button) findViewById(R.id.appsettings);
		appsettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SplashActivity.this, SetupActivity.class);
				startActivity(intent);
			}
		});	
	}
	public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1991;
	@Override
	protected void onResume() {
		super.onResume();
		// Only logs whether READ_CONTACTS is granted on each resume; nothing here requests it.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) !=
				PackageManager.PERMISSION_GRANTED) {
			LogUtils.e("未获取权限");
		}else
		{
			LogUtils.e("已获取权限");
		}
	}



	/**
	 * True only when Wi-Fi is connected and the DHCP server address, rendered by intToIp, equals
	 * one of the two fixed strings. The context argument is used only for the connectivity
	 * service.
	 */
	private boolean camisConnected(Context context) {
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		DhcpInfo mDhcpInfo = mWifiManager.getDhcpInfo();
		String camseverip = intToIp(mDhcpInfo.serverAddress);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
			if (camseverip.equals("192.168.1.254") || camseverip.equals("192.168.1.10"))
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	/**
	 * Created during construction on the main thread, so messages from the connect worker are
	 * handled on the UI thread, where Toast may run; 291 shows the no-card toast and 1110 the
	 * firmware-update toast.
	 */
	private Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				Toast.makeText(SplashActivity.this.getBaseContext(), R.string.Lidno_memory_card, Toast.LENGTH_SHORT)
						.show();
			} 
			else if (msg.what == 1110) {
				Toast.makeText(SplashActivity.this.getBaseContext(), R.string.Lidno_update_firmware, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	public int getNetworkId() {
		return (mWifiInfo == null) ? 0 : mWifiInfo.getNetworkId();
	}

	/**
	 * Disables the saved network so it is not rejoined automatically, then drops the current
	 * connection; mWifiManager was set on the same path that stored the id.
	 */
	public void disconnectWifi(int networkId) {
		mWifiManager.disableNetwork(networkId);
		mWifiManager.disconnect();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (NetworkId != 99999) {
			disconnectWifi(NetworkId);
		}
	}

	/**
	 * DhcpInfo holds the first octet in the low byte, so bytes are read lowest first; for example
	 * 0x04030201 becomes 1.2.3.4.
	 */
	private String intToIp(int i) {
		return new StringBuilder().append(i & 0xFF).append(".").append((i >> 8) & 0xFF).append(".")
				.append((i >> 16) & 0xFF).append(".").append((i >> 24) & 0xFF).toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A press more than 2000 ms after the recorded one only shows the toast and records
			// the time. A second press within 2000 ms, say 1500 ms later, disconnects the recorded
			// network and ends the process.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				if (NetworkId != 99999) {
					disconnectWifi(NetworkId);
				}
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Reports network reachability by asking Android's ConnectivityManager and WifiManager, both
 * obtained through the activity returned by MainActivity.getCurrentInstance(). The static
 * getNetworkStatus gives Wi-Fi priority and falls back to the active network, which it labels
 * WWAN. The instance methods turn the Wi-Fi NetworkInfo's detailed state into a WifiNetworkStatus,
 * and read the WifiManager that was captured when the object was built. When there is no current
 * activity, every query returns None, or 4 for getWiFiState, so callers see "not connected"
 * instead of an exception.
 */
package com.sina.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;

import com.sina.sinababyfaq.activity.MainActivity;

public class Reachability {
	// define the status of network
	public enum NetworkStatus {
		None, // No network access
		WiFi, // WIFI access
		WWAN, // the ability to access the phone network
	};

	public enum WifiNetworkStatus {
		None, Connecting, Connected, Disconnected, Idle, SCANNING
	};

	public static final int WIFI_AP_STATE_UNKNOWN = -1;
	public static final int WIFI_AP_STATE_DISABLING = 0;
	public static final int WIFI_AP_STATE_DISABLED = 1;
	public static final int WIFI_AP_STATE_ENABLING = 2;
	public static final int WIFI_AP_STATE_ENABLED = 3;
	public static final int WIFI_AP_STATE_FAILED = 4;

	private WifiManager _wifiMgr;

	// 得到网络的状态
	public static NetworkStatus getNetworkStatus() {
		NetworkStatus result = NetworkStatus.None;
	
		MainActivity mainActivity = MainActivity.getCurrentInstance();
		if (mainActivity == null)
			return NetworkStatus.None;
	
		ConnectivityManager cm = (ConnectivityManager) mainActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	
		// Wi-Fi is checked first, so a connected or connecting Wi-Fi link wins even when another
		// network is also up.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info != null && info.isAvailable() && info.isConnectedOrConnecting()) {
			result = NetworkStatus.WiFi;
			
			
		} else {
			// is mobile network

			info = cm.getActiveNetworkInfo();
			// Any available active network that reaches this branch is reported as WWAN, whatever
			// its actual type.
			if (info != null && info.isAvailable()
					&& info.isConnectedOrConnecting()) {
				result = NetworkStatus.WWAN;
			}
		}

		return result;
	}

	public static Reachability getInstance() {
		return new Reachability();
	}

	/**
	 * getInstance builds a new object on every call, so _wifiMgr is captured at that moment and
	 * stays null if no activity existed then.
	 */
	Reachability() {
		MainActivity mainActivity = MainActivity.getCurrentInstance();
		if (mainActivity != null)
			_wifiMgr = (WifiManager) mainActivity
					.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWiFiConnected() {
		return (getWifiNetWorkStatus() == WifiNetworkStatus.Connected);
	}

	public boolean isWifiConnecting() {

		return getWifiNetWorkStatus() == WifiNetworkStatus.Connecting;
	}

	public WifiNetworkStatus getWifiNetWorkStatus() {
		WifiNetworkStatus wifiStatus = WifiNetworkStatus.None;
		NetworkInfo networkInfo = null;

		MainActivity mainActivity = MainActivity.getCurrentInstance();

		if (mainActivity != null) {
			ConnectivityManager cm = (ConnectivityManager) mainActivity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			}
		}
		
		if (networkInfo == null) {
			wifiStatus = WifiNetworkStatus.None;
		} else if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected())  {
			wifiStatus = WifiNetworkStatus.Connected;
		} else {
			DetailedState detailedState = networkInfo.getDetailedState();
			
			Utility.LogD("Debug", "state=" + detailedState);
			
			// For example, OBTAINING_IPADDR maps to Connecting, while states not listed here, such
			// as FAILED or SUSPENDED, end up as None.
			if (detailedState == DetailedState.AUTHENTICATING
					|| detailedState == DetailedState.CONNECTING
					|| detailedState == DetailedState.OBTAINING_IPADDR) {
				wifiStatus = WifiNetworkStatus.Connecting;
			} else if (detailedState == DetailedState.SCANNING) {
				wifiStatus = WifiNetworkStatus.SCANNING;
			} else if (detailedState == DetailedState.DISCONNECTED
					|| detailedState == DetailedState.DISCONNECTING) {
				wifiStatus = WifiNetworkStatus.Disconnected;
			} else if (detailedState == DetailedState.IDLE) {
				wifiStatus = WifiNetworkStatus.Idle;
			} else {
				wifiStatus = WifiNetworkStatus.None;
			}
		}
		return wifiStatus;
	}

	public int getWiFiState() {
		// With no WifiManager the result is 4, which equals WIFI_AP_STATE_FAILED here, so
		// isWiFiEnabled returns false.
		int retVal = 4;
		if (_wifiMgr != null) {
			retVal = _wifiMgr.getWifiState();
		}
		return retVal;
	}

	public boolean isWiFiEnabled() {
		return (getWiFiState() == WIFI_AP_STATE_ENABLED);
	}
}

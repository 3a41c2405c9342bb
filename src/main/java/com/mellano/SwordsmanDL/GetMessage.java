/*
 * Static bridge between the native game library and SwordsmanDL. The Java methods that native code
 * calls forward to SwordsmanDL's static entry points, and most of those post handler messages. The
 * native declarations let Java pull reminder data and report login, payment and save events back.
 */
package com.mellano.SwordsmanDL;

import android.provider.Settings;

public class GetMessage {
	public static void finishgame() {
		SwordsmanDL.mHandler.sendEmptyMessage(SwordsmanDL.FINISHGAME);
	}

	public static void openGoldWebView(String urlBackInfo, String urlFailed, String urlNomoney) {
		SwordsmanDL.openWebView(urlBackInfo);
	}

	public static void openPasswordView() {
		SwordsmanDL.openWebView("http://www.portal.example/chpwdscale.aspx?scale=1");
	}

	public static void openUrl(String url) {
		SwordsmanDL.openWebView(url);
	}

	public static void openTopUp(String url) {
		SwordsmanDL.openTopUpView(url);
	}
	
	public static String getAndroidId(){
		// Relies on SwordsmanDL.onCreate having set mContext.
		String a_id = Settings.System.getString(SwordsmanDL.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return a_id;
	}
	
	public static void localMsg() {
		SwordsmanDL.localMsg();
	}
	
	public static void sdklogin() {
		SwordsmanDL.sdkLogin();
	}

	public static String getMNumber() {
		// Null until the SDK reports a successful login.
		return SwordsmanDL._memberId;
	}

	public static void sdkLogout() {
		SwordsmanDL.sdkLogout();
	}

	public static void sdkPay(String sAmount, String payDesc, String data) {
		SwordsmanDL.sdkPay(sAmount, payDesc, data);
	}
	
	public static void sdkCenter() {
		SwordsmanDL.sdkCenter();
	}
	
	//获取本地消息提示
	public static native int getLocalCount();
	/**
	 * The LOCAL_MSG handler reads these. Entry i has a text and a delay in seconds; begin and end
	 * are multiplied by 60 there, so they are minutes of the day.
	 */
	public static native String getLocalContents(int i);
	public static native int getLocalSeconds(int i);
	public static native int getLocalBeginTime();
	public static native int getLocalEndTime();
	
	public static native void saveGuideInfo();
	public static native void updateAction();
	public static native void sdkLoginOK();
}

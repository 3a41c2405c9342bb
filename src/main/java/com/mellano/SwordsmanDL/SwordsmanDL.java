/*
 * Hosts the Cocos2d-x game and routes requests from native code to the UI thread. Static entry
 * points store their arguments in static fields and post a message to mHandler. MainHandler then
 * opens web pages, confirms exit, schedules reminder alarms or drives the Downjoy SDK's login,
 * logout, payment and member-center dialogs. onCreate must run first, because it sets mContext,
 * mActivity and mHandler, which every static entry point uses.
 */
package com.mellano.SwordsmanDL;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;

import java.util.Calendar;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SwordsmanDL extends Cocos2dxActivity {

	// handler action
	public static final byte OPURL = 1;
	public static final byte FINISHGAME = 2;
	public static final byte TOP_UP = 3;
	public static final byte LOCAL_MSG = 4;
	public static final byte INITSDK = 7;
	public static final byte LOGIN = 8;
	public static final byte LOGOUT = 9;
	public static final byte SDKPAY = 10;
	public static final byte SDKCENTER = 11;
	public static final String MT_ACTION="com.mellano.SwordsmanDL.START_MY_APP";
	public static final String MT_SERVER="com.mellano.SwordsmanDL.START_SREVER";
	public static final String rmsname="setting"; //本地存储名称

    static {
        // Loads the native game library before any native method can be called.
        System.loadLibrary("game");
    }
    
	public static Context mContext;
	public static SwordsmanDL mActivity;

	/**
	 * Set only by initSDK, and null again after onDestroy, so the lifecycle methods check it
	 * first.
	 */
	Downjoy _downjoy = null;
	static String _memberId;
	static float _Money;
	static String _ProductName;
	static String _ExtInfo;
	
	public static String murl;
	public static String topUpUrl;
	public static Handler mHandler;
	public static ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		mActivity = this;
		
		acquireWakeLock(mContext);  
		
		mHandler = new MainHandler();
		// Posted rather than called, so SDK setup runs after onCreate returns; the first onResume
		// can therefore still see _downjoy as null.
		mHandler.sendEmptyMessage(INITSDK);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sWakeLock.release();
		sWifiLock.release();
		if (_downjoy != null) {
			// Logs out without a listener, so teardown never triggers reLogin.
			_downjoy.logout(SwordsmanDL.this, null);
			_downjoy.destroy();
			_downjoy = null;
		}

	}

	@Override
	protected void onResume() {
		if (_downjoy != null)
			_downjoy.resume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (_downjoy != null)
			_downjoy.pause();
		// Native guide progress is saved on every pause, before the activity can be stopped.
		GetMessage.saveGuideInfo();
		super.onPause();
	}

	/**
	 * The URL waits in the static murl until the OPURL message is handled; a second call before
	 * then overwrites it.
	 */
	public static void openWebView(String url) {
		murl = url;
		mHandler.sendEmptyMessage(OPURL);
	}
	
	public static void openTopUpView(String url) {
		topUpUrl = url;
		mHandler.sendEmptyMessage(TOP_UP);
	}
	
    /**
     * Back posts the exit prompt and returns false without reaching super.onKeyDown, so the
     * default back handling is skipped; every other key goes to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {
			mHandler.sendEmptyMessage(FINISHGAME);
			result = false;
		}
			break;
		default: {
			result = super.onKeyDown(keyCode, event);
		}
			break;
		}
		return result;
	}
    
	 private static PowerManager.WakeLock sWakeLock;  
	 private static WifiManager.WifiLock sWifiLock;
	 
	 private static void acquireWakeLock(Context ctx) {  
	 		// The locks are created once. They are reference-counted by default, so each call adds
	 		// another hold, which onDestroy releases.
	 		if (sWakeLock == null) {  
	 			PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE); 
	 			sWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "com.mellano.SwordsmanDL.WakeLock");
	 			//再创建一个WifiLock。  
	 			WifiManager wm = (WifiManager) ctx.getSystemService(WIFI_SERVICE);  
	 			sWifiLock = wm.createWifiLock("com.mellano.SwordsmanDL.WifiLock");  
	 		}  
	 	
	 		
	 		sWakeLock.acquire();
	 		sWifiLock.acquire();
	}
    
	public static void localMsg() {
		mHandler.sendEmptyMessage(LOCAL_MSG);
	}
	
	/**
	 * Runs on the looper of the thread that built it in onCreate, so every case may touch views
	 * and start activities.
	 */
	public class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOP_UP:
				murl = topUpUrl; // falls through: the top-up page opens like any other page
			case OPURL:
				Intent intent = new Intent(mContext, WebLayer.class);
				intent.putExtra("webUrl", murl);
				startActivity(intent);
				break;
			case FINISHGAME:
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle("提示");
				builder.setMessage("是否退出游戏？");
				builder.setIcon(R.drawable.icon);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								android.os.Process.killProcess(android.os.Process
										.myPid());
								System.exit(0);
							}
						});
				builder.setNegativeButton("取消", new  DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				
				});
				builder.show();
				// show() does not wait for an answer, so guide data is saved before the user
				// chooses; confirming then kills the process.
				GetMessage.saveGuideInfo();
				break;
			// Rebuilds the reminder schedule: it wipes the saved preferences and cancels earlier
			// alarms. It then saves and arms the entries that native code now reports.
			case LOCAL_MSG:
				SharedPreferences settings = mContext.getSharedPreferences(rmsname, MODE_WORLD_READABLE);
				SharedPreferences.Editor editor = settings.edit();
				editor.clear().commit();
				
				AlarmManager am = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
				// Cancelling matches on action and request code, not extras, so the empty message
				// still cancels alarms set with request codes 0 to 29.
				for( int i =0; i < 30; ++i ){
					Intent cancelIntent = new Intent(MT_ACTION);  
			        cancelIntent.putExtra("message", "");
			        PendingIntent pi = PendingIntent.getBroadcast(mContext, i, cancelIntent, 0);
					am.cancel(pi);
				}

				
				int rowCount = GetMessage.getLocalCount();
		        Log.v("initWebUi", "rowCount"+rowCount);
		        if( rowCount > 0 ){
		        	SharedPreferences settings1 = mContext.getSharedPreferences(rmsname, MODE_WORLD_READABLE);
					SharedPreferences.Editor editor1 = settings1.edit();
					editor1.putInt("count", rowCount);
					editor1.putInt("BeingTime", GetMessage.getLocalBeginTime());
					editor1.putInt("EndTime", GetMessage.getLocalEndTime());
					// The save time lets CompletedService subtract the time already elapsed when
					// it re-arms these alarms.
					editor1.putLong("CurrentTimeMillis", System.currentTimeMillis());
					
		        	Calendar c = Calendar.getInstance();
	                Date date = new Date();
	                c.setTime(date);
	                int hour = c.get(c.HOUR_OF_DAY);
	                int minute = c.get(c.MINUTE);
	                
	                int BeginSecond = GetMessage.getLocalBeginTime()*60;
	                int EndSecond = GetMessage.getLocalEndTime()*60;
	                // Seconds since midnight, to the minute; e.g. 21:15 gives 76500, which is
	                // compared with begin and end minutes times 60.
	                int thisSecond = hour*60*60 + minute*60;
		        	for( int i =0; i < rowCount; ++i ){
		        		long sendSecond = 0;
		        		if( thisSecond >= BeginSecond && thisSecond <= EndSecond ){
		        			sendSecond = GetMessage.getLocalSeconds(i);
		        		}
		        		else
		        		{
		        			// Outside the window the reminder is pushed by a day. E.g. with a 480
		        			// to 1320 minute window, 6:00 (21600 s) is before 28800, so a 600 s
		        			// delay becomes 87000 s.
		        			sendSecond = GetMessage.getLocalSeconds(i)+(60*60*24);
		        		}

		        		// The stored delay is the raw value, not sendSecond; CompletedService
		        		// applies the window check again, using the time at which it runs.
		        		editor1.putInt("DelaySecond"+i, GetMessage.getLocalSeconds(i));
		        		editor1.putString("SendCont"+i, GetMessage.getLocalContents(i));
		        		
		        		// A zero delay inside the window schedules nothing, though the entry is
		        		// still saved.
		        		if( sendSecond != 0 ){
				            Intent alarmIntent = new Intent(MT_ACTION);  
					        alarmIntent.putExtra("message", GetMessage.getLocalContents(i));
					        // Request code i gives each entry its own PendingIntent, and
					        // FLAG_UPDATE_CURRENT replaces its message text.
					        PendingIntent pi = PendingIntent.getBroadcast(mContext, i, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000*sendSecond, pi);
		        		}
		        	}
		        	
		        	editor1.commit();
		        }
		        break;
			case INITSDK:
				mActivity.initSDK();
				break;
			case LOGIN:
				mActivity.loginSDK();
				break;
			case LOGOUT:
				mActivity.logoutSDK();
				break;
			case SDKPAY:
				mActivity.paySDK();
				break;
			case SDKCENTER:
				mActivity.openSdkCenter();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Requests a fresh launch of this activity and then ends the process, so the game restarts
	 * from its launcher entry; a successful SDK logout calls this.
	 */
	private void reLogin() {
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		launchIntent.setClass(mContext, SwordsmanDL.class);
		startActivity(launchIntent);
		android.os.Process
				.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	public void initSDK() {
		// Creates the SDK instance that every later SDK call and lifecycle hook uses.
		_downjoy = Downjoy.getInstance(this, "MERCHANT_ID", "APP_ID", "1", "APP_KEY");
		_downjoy.showDownjoyIconAfterLogined(true);
	}
	
	public static void sdkLogin() {
		mHandler.sendEmptyMessage(LOGIN);
	}
	
	public void loginSDK() {
		CallbackListener loginListener = new CallbackListener() {
			@Override
			public void onLoginSuccess(Bundle bundle) {
				// The member id from the "dj_mid" key is kept for GetMessage.getMNumber, and then
				// native code is told the login succeeded.
				SwordsmanDL._memberId = bundle.getString("dj_mid");
				GetMessage.sdkLoginOK();
			}
			@Override
			public void onLoginError(DownjoyError error) {}
			@Override
			public void onError(Error error) {}
		};
		
		_downjoy.openLoginDialog(SwordsmanDL.this, loginListener);
	}
	
	public static void sdkLogout() {
		mHandler.sendEmptyMessage(LOGOUT);
	}
	
	public void logoutSDK() {
		CallbackListener logoutListener = new CallbackListener() {
			@Override
			public void onLogoutSuccess() {
				// A successful logout restarts the whole game instead of returning to a login
				// screen in place.
				reLogin();
			}

			@Override
			public void onLogoutError(DownjoyError error) {}

			@Override
			public void onError(Error error) {}
		};
		_downjoy.logout(SwordsmanDL.this, logoutListener);
	}
	
	static void sdkPay(String sAmount, String payDesc, String data) {
		// Float.parseFloat throws NumberFormatException on a malformed amount before any message
		// is posted; the three values wait in static fields for paySDK.
		_Money = Float.parseFloat(sAmount);
		_ProductName = payDesc;
		_ExtInfo = data;
		mHandler.sendEmptyMessage(SDKPAY);
	}
	
	public void paySDK() {
		CallbackListener paymentListener = new CallbackListener() {
			@Override
			public void onPaymentSuccess(String orderNo) {
				GetMessage.updateAction();
			}
			@Override
			public void onPaymentError(DownjoyError error, String orderNo) {}
			@Override
			public void onError(Error error) {}
		};

		// Money 类型为float ,请以你游戏的实际情况传入正确的值
		_downjoy.openPaymentDialog(SwordsmanDL.this, _Money, _ProductName, _ExtInfo, paymentListener);
	}
	
	static void sdkCenter() {
		mHandler.sendEmptyMessage(SDKCENTER);
	}
	
	public void openSdkCenter() {
		CallbackListener memberCenterListener = new CallbackListener() {
			@Override
			public void onMemberCenterBack() {}
			@Override
			public void onMemberCenterError(DownjoyError error) {}
			@Override
			public void onError(Error error) {}
		};
		_downjoy.openMemberCenterDialog(SwordsmanDL.this, memberCenterListener);
	}
}

/*
 * Turns a started reminder into a status-bar notification. onStart reads the "message" extra and
 * builds a notification that plays the default sound and clears itself when tapped. Tapping it
 * opens SwordsmanDL through its launcher entry. Every notification uses id 0, so a newer reminder
 * replaces the one still shown.
 */
package com.mellano.SwordsmanDL;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

public class AlarmService extends Service {
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
 
    @Override
    public void onCreate() {  
        super.onCreate();  
    }
     
    @Override  
    public void onStart(Intent intent, int startId) {  
        super.onStart(intent, startId);   
        
		SharedPreferences settings = getSharedPreferences(SwordsmanDL.rmsname, MODE_PRIVATE);
		//读取已保存的提醒条数
		int count = settings.getInt("count", 0);
 
		//通过系统服务打开通知管理器
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		int icon = R.drawable.icon;//通知图标
		
		CharSequence tickerText = "《幻想武侠》";//通知摘要
		long when = System.currentTimeMillis();//通知毫秒数

		//构建一个通知对象（图标，摘要，毫秒数）
		Notification notification = new Notification(icon, tickerText, when);
		notification.defaults = Notification.DEFAULT_SOUND;//播放系统默认声音
		notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后自动消失

		CharSequence contentTitle = "《幻想武侠》";
		
		// A restarted service can get a null intent, and an intent without extras gives a null
		// bundle; either one ends the call before anything is posted.
		if( intent == null ) return;  
        final Bundle bundle = intent.getExtras(); 
		if( bundle == null ) return;  
		String message = bundle.getString("message");
		CharSequence contentText = message+"\n点击进入游戏！";
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClass(this, SwordsmanDL.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context,
		// which has no task of its own.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
		notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
	
		mNotificationManager.notify(0, notification);//把信息展示到通知管理器并发出系统的通知信息
		
		
	}
}

/*
 * Re-arms reminder alarms from the values that SwordsmanDL's LOCAL_MSG handler saved in the
 * "setting" preferences. For each saved entry with a positive delay, it subtracts the seconds
 * passed since that save. It then sets an RTC_WAKEUP alarm that broadcasts MT_ACTION with the
 * saved text. The entry index is the request code, so each alarm replaces its own earlier one.
 */
package com.mellano.SwordsmanDL;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Calendar;
import java.util.Date;

public class CompletedService extends Service {
	public static final String SERVER="com.mellano.SwordsmanDL.BOOT_SERVICE";
	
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
        int count = settings.getInt("count", 0);
        if( count > 0 ){
        	int BeginTime = settings.getInt("BeingTime", 0);
        	int EndTime = settings.getInt("EndTime", 0);
        	// Begin and end are stored as minutes of the day; a negative value for either stops
        	// all rescheduling.
        	if( BeginTime < 0 || EndTime < 0 ) return;
        	long thisCurrentTimeMillis = System.currentTimeMillis();
        	long theCurrentTimeMillis = settings.getLong("CurrentTimeMillis", 0);
        	// Nothing is scheduled unless a save time exists and the clock has moved past it.
        	if(theCurrentTimeMillis > 0 && thisCurrentTimeMillis > theCurrentTimeMillis ){
        		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        		Calendar c = Calendar.getInstance();
                Date date = new Date();
                c.setTime(date);
                int thishour = c.get(c.HOUR_OF_DAY);
                int thisminute = c.get(c.MINUTE);            
        		// 保存的是分钟，换算成秒
        		BeginTime *= 60;
        		EndTime *= 60;
        		int thisSecond = thishour*60*60 + thisminute*60;
	        	for( int i =0; i < count; ++i ){
	        		long DelaySecond = settings.getInt("DelaySecond"+i, 0);
	        		String SendCont  = settings.getString("SendCont"+i, "");
	        		if( DelaySecond > 0 ){
	        			// Outside the window the delay is pushed a full day. E.g. a 480 to 1320
	        			// minute window is 28800 to 79200 s; at 23:00 thisSecond is 82800, so a
	        			// 3600 s delay becomes 90000 s.
	        			if( thisSecond < BeginTime || thisSecond > EndTime ) DelaySecond += (60*60*24);
	        			// Entries whose delay has already elapsed are dropped. E.g. 90000 s with
	        			// 1200 s since the save leaves an alarm in 88800 s.
	        			if( DelaySecond > (thisCurrentTimeMillis - theCurrentTimeMillis)/1000 ){
			                DelaySecond = DelaySecond - (thisCurrentTimeMillis - theCurrentTimeMillis)/1000;
			                
			                Intent intent1 = new Intent(SwordsmanDL.MT_ACTION);  
					        intent1.putExtra("message", SendCont);
					        PendingIntent pi = PendingIntent.getBroadcast(this, i, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
					        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000*DelaySecond, pi);
	        			}
	        		}
	        	}
        	}
        }  
         
    }  
}

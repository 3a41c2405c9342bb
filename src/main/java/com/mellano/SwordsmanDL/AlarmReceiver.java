/*
 * Relays a reminder alarm to a service: when the action is MT_ACTION, the broadcast's extras are
 * copied onto an MT_SERVER intent, which is then started within this package.
 */
package com.mellano.SwordsmanDL;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AlarmReceiver extends BroadcastReceiver  {
    @Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction(); 
		if (SwordsmanDL.MT_ACTION.equals(action)) {   //此Action代表Alarm定时提醒  
			Bundle bundle = intent.getExtras(); 
			Intent i = new Intent(SwordsmanDL.MT_SERVER);
			i.putExtras(bundle);
			i.setPackage(context.getPackageName());
			
			context.startService(i);
		}    
    }
}

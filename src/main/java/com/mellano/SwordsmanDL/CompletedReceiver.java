/*
 * Forwards one custom broadcast to a service. The action com.mellano.SwordsmanDL.BOOT_RECEIVER
 * starts an intent whose action string equals CompletedService.SERVER, and setPackage limits that
 * intent to this package.
 */
package com.mellano.SwordsmanDL;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CompletedReceiver extends BroadcastReceiver  {  
    @Override  
    public void onReceive(Context context, Intent intent) {  
    	//接收开机发送的BroadcastReceiver   
        String action = intent.getAction();  
        if ("com.mellano.SwordsmanDL.BOOT_RECEIVER".equals(action)) {  
            Intent i = new Intent("com.mellano.SwordsmanDL.BOOT_SERVICE");  
            i.setPackage(context.getPackageName());
            context.startService(i);
        }  
    }  
}

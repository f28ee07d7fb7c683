/*
 * Broadcast receiver whose onReceive does nothing, so any broadcast delivered to it has no effect.
 */
package com.zalrilix.KidPhoneTimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyWarning extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}

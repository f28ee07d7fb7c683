/*
 * Keeps an ongoing notification showing the time left until a target moment given in epoch
 * milliseconds. The constructor stores the context and target and runs the update once. Each
 * update computes the remaining time, queues itself on the Handler one second later and reposts
 * the notification as HH:MM:SS, until the target passes. cancelTimer removes the queued callback,
 * which is how MyAlarm stops the countdown.
 */
package com.zalrilix.KidPhoneTimer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class CountDown extends Activity 
{
    private Context m_context;
    private long m_alarm;
    /**
     * Same id MyAlarm uses for its notification, so each tick replaces that notification and
     * cancelling this id clears whichever one is showing.
     */
    private int notID = 998899;
    private NotificationManager notificationManager;
    private Handler mHandler = new Handler();
    Runnable runnable = new Runnable() { 
        @Override
        public void run() { 
            updateTimer(); 
        }
    };
    public CountDown(Context context, long milli) 
    {
    	m_context = context;
    	m_alarm = milli;
    	// Runs the first update at once; every later one comes from postDelayed.
    	runnable.run(); 
    }
	private void updateTimer() 
	{
        long now = System.currentTimeMillis(); 
        // Example: diff 3,725,000 ms gives 3725 s, 62 min and 1 h, then 3725 % 60 = 5 s and 62 %
        // 60 = 2 min, shown as "01:02:05".
        long diff = m_alarm - now;
        // Seconds Left 
        int diffSeconds = (int) (diff / 1000); 
        // Minutes Left 
        int diffMinutes = diffSeconds / 60; 
        // Hours Left 
        int diffHours = diffMinutes / 60; 
        diffSeconds = diffSeconds % 60; 
        diffMinutes = diffMinutes % 60;
        
        
        if (diff > 0) { 
           // The next tick is queued before the notification is built, so the loop keeps going one
           // second at a time while diff stays positive.
           if (mHandler.postDelayed(runnable, 1000)) { 
        	 //display notification
               String sSec;
               String sMin;
               String sHr;
               // Each part is padded to two digits; hours of 10 or more print as they are, so 100
               // hours shows "100".
               if (diffSeconds < 10)
                   sSec = ":0" + diffSeconds;
               else
                   sSec = ":" + diffSeconds;
               if (diffMinutes < 10)
                   sMin = ":0" + diffMinutes;
               else
            	   sMin = ":" + diffMinutes;
               if (diffHours < 10)
            	   sHr = "0" + diffHours;
               else
            	   sHr = "" + diffHours;
               
               // Define the Notification's expanded message and Intent: 
               //creating notification
                notificationManager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
           		//When user clicks the notification, this is executed...
                Intent notificationIntent = new Intent(m_context, Main.class);
                // Tapping the notification opens Main.
                PendingIntent contentIntent = PendingIntent.getActivity(m_context, 0, notificationIntent, 0);
                Notification noti = new NotificationCompat.Builder(m_context)
               .setContentTitle("Timer Started...")
               .setContentText("Time left - " + sHr + sMin + sSec)
               .setContentIntent(contentIntent)
               .setSmallIcon(R.drawable.smallclock_icon)
               .setWhen(System.currentTimeMillis())
               .build();
               notificationManager.notify(notID, noti);
           } 
           else { 
              Log.d("updateTimer", "Error placing runnable in queue");
              mHandler.postDelayed(runnable, 1000); 
           } 
        } 
        else { 
           // Once the target is reached no new callback is posted, which ends the loop; the
           // notification keeps its last text.
           mHandler.removeCallbacks(runnable); 
           Log.d("updateTimer", "Stopped");
        } 
    }
	void cancelTimer(){
		mHandler.removeCallbacks(runnable);
		Log.d("cancelTimer", "Cancelled");
	}
}

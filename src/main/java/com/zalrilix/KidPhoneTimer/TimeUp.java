/*
 * Shows a full-screen time-up lock that stays until the saved password is typed. On first creation
 * it does three things: it starts a timer that relaunches this screen every half second, posts a
 * notification that reopens it, and plays the default alarm sound. All three are kept in static
 * fields so close_clicked can stop them from whichever instance is showing. A correct password
 * clears the stored alarm time, stops all three and finishes. A wrong password shows a red toast
 * instead.
 */
package com.zalrilix.KidPhoneTimer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class TimeUp extends Activity 
{

	private int notID=998899;
	private static Timer timer;
	private static Ringtone ringtone;
	private static NotificationManager notificationManager; 
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.time_up);
        
        // Only a fresh launch starts the timer, notification and sound; a recreated instance, for
        // example after rotation, reuses the static ones, so recreation does not start a second
        // timer or ringtone.
        if(savedInstanceState==null)
        {
	        // Create Timer
	        timer=new Timer();
	    	// Runs rePost at once and then every 500 ms, pulling this screen back to the front
	    	// until the timer is cancelled.
	    	timer.schedule(new rePost(this.getBaseContext()),0,500);  
		    
	    	// Create Alarm Notification
	        try
	        {         
	            Intent notificationIntent = new Intent(getApplicationContext(), TimeUp.class);     
	            // Reorder-to-front lets a tap on the notification bring the existing instance
	            // forward instead of stacking another.
	            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            PendingIntent contentIntent = PendingIntent.getActivity(  
	            getApplicationContext(), 0, notificationIntent, 0); 
	        
	            Notification noti=new NotificationCompat.Builder(getApplicationContext())         
	              .setTicker("Time Up!") 
	              .setContentTitle("Time Up!")         
	              .setContentText("Enter password")         
	              .setContentIntent(contentIntent)         
	              .setSmallIcon(R.drawable.smallclock_icon)         
	              .setWhen(System.currentTimeMillis())         
	              .build();                    

	            notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);        
	            notificationManager.notify(notID, noti);          
	        }
	        catch(Exception ex){}  
	     	        
	        // Play the default alarm sound through the app
	        Uri alarmSound =RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	        ringtone = RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
	        ringtone.play(); 
        }
    }
    
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // On platforms older than Eclair, a first press of Back or Home goes to the empty
        // onBackPressed; the key then still reaches the default handling below.
        if( ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR )
            && ( keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME )
            && event.getRepeatCount() == 0 )
        {
            this.onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }    
    
    // Back is ignored so the screen can only be closed with the password
    @Override
    public void onBackPressed() {
    }
    
    public void close_clicked(View v)
    {
    	// Load the currently saved password
	    SharedPreferences settings = getSharedPreferences("com.zalrilix.TimesUp", MODE_PRIVATE); 
	    
	    // Check the typed password with the one saved
	    EditText txtPass=(EditText)findViewById(R.id.txtPass);
   		// Compares the typed text with the value stored under "password" in the same preferences
   		// file.
   		if(settings.getString("password", "").equals(txtPass.getText().toString()))
	    {
   			// Clear the running alarm
	    	SharedPreferences.Editor editor=settings.edit();
	    	// Zero marks no running alarm; WidgetProvider reads this key from the same file to
	    	// decide whether to start a new countdown.
	    	editor.putLong("currAlarm",0);
	    	editor.commit();
	    	
	    	// Cancel stops further rePost runs, and purge then drops the cancelled task from the
	    	// timer's queue.
	    	timer.cancel(); // End the Timer
	    	timer.purge();
	    	ringtone.stop(); // Kill the sound
	    	notificationManager.cancelAll();
        	finish(); // Kill Password Activity
	    }
	    else	    
	    {
	    	Toast toast=Toast.makeText(v.getContext(), String.format("*** Incorrect Password, %s ***" , txtPass.getText().toString()), Toast.LENGTH_LONG);
	    	toast.setGravity(Gravity.CENTER, 0, 0);
	    	toast.getView().setBackgroundColor(Color.RED);
	    	toast.show();
	    }     			
    }
    
    class rePost extends TimerTask
	{
		Context ctx;  
		
		public rePost(Context c)
		{
			ctx=c;
		}
		
		@Override
		public void run()
		{			
			// Exceptions are swallowed so that one failed launch does not end the Timer thread and
			// stop later ticks.
			try
			{
				// This loop simulates the repeating of the password form
		        Intent intent = new Intent(ctx, TimeUp.class);
	            // Reorder-to-front brings the existing instance forward instead of opening a new
	            // one on each tick; NEW_TASK is needed because ctx is not an Activity.
	            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			    intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            ctx.startActivity(intent); 
			}
			catch(Exception ex){}
		}
	} 
    
    @Override
    public void onPause() {
       super.onPause();
    }
    
}

/*
 * Schedules, delivers and cancels the timer alarm. The five-argument constructor can register the
 * calling Context as a MyAlarm_Listener and sets an RTC_WAKEUP alarm timeoutInSeconds from now. It
 * then tells listeners through set and posts a "Time Up at" notification, starting a CountDown
 * when showCD is true. When the alarm fires, onReceive launches TimeUp. cancelAlarm asks for the
 * saved password and, on a match, cancels the alarm and notification, stops the countdown and
 * tells listeners. The countdown and its flag are static, so a later instance can stop a countdown
 * started by an earlier one.
 */
package com.zalrilix.KidPhoneTimer;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.method.PasswordTransformationMethod;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyAlarm extends BroadcastReceiver {
	/**
	 * Static so the instance built for cancelling can reach the countdown started by the instance
	 * that set the alarm.
	 */
	private static CountDown cd;
	private static boolean m_showCD;
	private final String REMINDER_BUNDLE = "MyReminderBundle";
    private int notID = 998899;
    private NotificationManager notificationManager;
    /**
     * Per instance: only listeners added to this object hear set and canceled.
     */
    List<MyAlarm_Listener> listeners = new ArrayList<MyAlarm_Listener>();
    public MyAlarm() {
    }    
    public MyAlarm(Context context, Bundle extras, int timeoutInSeconds, boolean showCD, boolean withEvents) {
		m_showCD = showCD;
		if (withEvents) {
			try {
				// A context that is not a MyAlarm_Listener fails the cast, the error is dropped
				// and no callbacks happen.
				addListener((MyAlarm_Listener) context);
			} catch (Exception e) {}
		}
		AlarmManager alarmMgr;
		alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, MyAlarm.class);
		intent.putExtra(REMINDER_BUNDLE, extras);
		// Request code 0 with the same target each time, so a new alarm reuses this PendingIntent
		// and replaces any alarm scheduled with it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(System.currentTimeMillis());
		// Example: 5400 seconds puts the alarm 1 hour 30 minutes from now.
		time.add(Calendar.SECOND, timeoutInSeconds);
						
		alarmMgr.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
		set(time.getTimeInMillis());
		createNotification(context, time);
	}
    public void addListener(MyAlarm_Listener toAdd) {
		listeners.add(toAdd);
    }
    public synchronized void canceled() {
		for (MyAlarm_Listener listener : listeners)
			listener.alarmCanceled();
	}
    /**
     * The boxed Long is unboxed for each listener's alarmSet(long).
     */
    public synchronized void set(Long milli) {
		for (MyAlarm_Listener listener : listeners)
			listener.alarmSet(milli);
	}
    
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, TimeUp.class);
		// A receiver's context is not an Activity, so starting TimeUp needs a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	public void cancelAlarm(final Context context){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("Cancel Alarm - Enter Password");
        final EditText input = new EditText(context);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        alert.setView(input);
        input.requestFocus();
		alert.setPositiveButton("Cancel", new Dialog.OnClickListener() { 	
		     @Override
	         public void onClick(DialogInterface dialog, int whichButton) {
		    	 SharedPreferences settings = context.getSharedPreferences("com.zalrilix.TimesUp", Context.MODE_PRIVATE);
		    	 if (settings.getString("password", "").equals(input.getText().toString())){
		    		 AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		    		 Intent intent = new Intent(context, MyAlarm.class);
		    		 // This intent matches the one used when setting (same component, request code
		    		 // 0; extras are not compared), so cancel removes the scheduled alarm.
		    		 PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		    		 alarmMgr.cancel(pendingIntent);
		    		 Toast.makeText(context, "Alarm Canceled.", Toast.LENGTH_SHORT).show();
		    		 notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    		 notificationManager.cancel(notID);
		    		 // m_showCD comes from the most recently scheduled alarm and decides whether a
		    		 // countdown exists to stop.
		    		 if (m_showCD){
		    			 cd.cancelTimer();
		    			 cd.finish();
		    		 }
		    		 canceled();
		    	 }else{
		    		 Toast.makeText(context, "Incorrect Password", Toast.LENGTH_SHORT).show();
		    	 }
	         }
		});  
		alert.setNegativeButton("Don't Cancel", new Dialog.OnClickListener() {   
		     @Override
	         public void onClick(DialogInterface dialog, int whichButton) {
		         // Canceled.
	         }
		});
		Dialog dlg = alert.show();
		// Keeps the keyboard visible so the password can be typed right away.
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	void createNotification(Context context, Calendar time){
		// Any failure while building or posting the notification is ignored, and the countdown
		// below still starts.
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss:a", Locale.US);
	   		Date resultdate = new Date(time.getTimeInMillis());
	   		Notification noti = new NotificationCompat.Builder(context)
			.setTicker("Timer Started...")
			.setContentTitle("Time Up at:")
			.setContentText(sdf.format(resultdate))
			.setSmallIcon(R.drawable.smallclock_icon)
			.setWhen(System.currentTimeMillis())
			.build();
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Pass the Notification to the NotificationManager:
			notificationManager.notify(notID, noti);
		}catch(Exception ex){}
		// CountDown updates at once in its constructor and reuses the same notification id, so its
		// countdown text replaces this notification.
		if (m_showCD)
			cd = new CountDown(context, time.getTimeInMillis());
	}

}

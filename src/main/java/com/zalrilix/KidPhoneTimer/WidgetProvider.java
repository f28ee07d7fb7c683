/*
 * Handles the widget's force-update broadcast by either starting a countdown or opening the main
 * screen. If the shared currAlarm value is zero, it converts the stored Hr and Min strings to
 * seconds, saves now plus that span as the alarm time in milliseconds, and passes the seconds to
 * MyAlarm. Otherwise an alarm is already running and Main is launched.
 */
package com.zalrilix.KidPhoneTimer;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;

public class WidgetProvider extends AppWidgetProvider {

	SharedPreferences settings;
	public static String FORCE_WIDGET_UPDATE = "android.appwidget.action.FORCE_UPDATE";
	  @Override
	  public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			  int[] appWidgetIds) {
		  
	  }
	  @Override
	  public void onReceive(Context context, Intent intent)
	  {
	    super.onReceive(context, intent);
	    Log.d("Action",intent.getAction()+"");
	    if (FORCE_WIDGET_UPDATE.equals(intent.getAction()) ) 
	    {
	    	try
			{   			
	    		Context appContext=context.getApplicationContext();
	    		SharedPreferences settings = appContext.getSharedPreferences("com.zalrilix.TimesUp", Context.MODE_PRIVATE);
	        	if(settings.getLong("currAlarm",0)==0)
	        	{
	        		Bundle b=new Bundle();
		    		// Turn on timer
			    	int mHr=3600*Integer.parseInt(settings.getString("Hr", "00"));
			    	int mMin=60*Integer.parseInt(settings.getString("Min", "00"));

			    	Calendar nextCalendar = Calendar.getInstance();
			    	nextCalendar.setTimeInMillis(System.currentTimeMillis());
			    	// Alarm time is now plus the configured hours and minutes
			    	nextCalendar.add(Calendar.SECOND, mHr+mMin); 
			    	SharedPreferences.Editor editor=settings.edit();
			    	editor.putLong("currAlarm",nextCalendar.getTimeInMillis());
			    	editor.commit();

					new MyAlarm(appContext,b,(mHr+mMin),true,false);
	        	}
	        	else
	        	{ 
	        		// Launch main activity
	        		Intent i=new Intent(appContext,Main.class);    
				    i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				    // NEW_TASK is needed because the launch comes from a receiver's context, not
				    // an Activity.
				    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    appContext.startActivity(i); 
	                
	        	}
			}
			catch(Exception e)
			{
				// A non-numeric Hr or Min makes parseInt throw before anything is saved; the error
				// is only logged.
				Log.d("Error",e.getMessage()); 
			}	    
	    }
	  }
}

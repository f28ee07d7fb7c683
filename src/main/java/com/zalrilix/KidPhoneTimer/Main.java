/*
 * Main screen where the hours, minutes and password for the timer are entered. onCreate loads
 * saved values, starts loading an interstitial ad, attaches ShakeIt to the minutes field and
 * redraws the widgets. showAd shows a loaded interstitial and defers setAlarm until it closes, or
 * runs setAlarm at once. setAlarm converts the fields to seconds and creates a MyAlarm, which
 * calls alarmSet to save the inputs and alarm time. The menu's cancel item goes through
 * MyAlarm.cancelAlarm, which calls alarmCanceled after a matching password. onResume uses the
 * stored "currAlarm" to keep the start button disabled while an alarm is pending.
 */
package com.zalrilix.KidPhoneTimer;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Main extends Activity implements MyAlarm_Listener{

	ShakeIt si;
	SharedPreferences settings;
	TextView txtCurrAlarm;
	Button btnStart;
	CheckBox chkCD_Not;
	EditText txtHr, txtMin, txtPass;
	InterstitialAd mInterstitialAd;
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Create the interstitial.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(this.getString(R.string.inter_ad_unit_id));
        // Closing the ad preloads the next one and then sets the alarm, so the alarm is only set
        // after the ad is dismissed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            	 requestNewInterstitial();
                 setAlarm();
            }
        });

        // Begin loading your interstitial.
        requestNewInterstitial();
        
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        settings = getSharedPreferences("com.zalrilix.TimesUp", MODE_PRIVATE);
        
        txtCurrAlarm = (TextView)findViewById(R.id.txtCurrAlarm);
        txtPass = (EditText)findViewById(R.id.txtPass);
        txtHr = (EditText)findViewById(R.id.txtHr);
        txtMin = (EditText)findViewById(R.id.txtMin);
        chkCD_Not = (CheckBox)findViewById(R.id.chkCD_Not);
        btnStart = (Button)findViewById(R.id.btnStart);
        
        txtPass.setText(settings.getString("password", ""));
        
        txtHr.setText(settings.getString("Hr", "0"));
        txtMin.setText(settings.getString("Min", "30"));
        
        // The countdown notification is on unless it was saved as off.
        chkCD_Not.setChecked(settings.getBoolean("showNot", true));
        
        // ShakeIt writes random minute values into txtMin and shows or hides lblShake depending on
        // whether an accelerometer exists.
        si = new ShakeIt(this, txtMin, (TextView)findViewById(R.id.lblShake));
        updateWidget();
        
    }

    @Override
    public void onResume()
    {
    	// "currAlarm" holds the pending alarm's epoch milliseconds, with 0 meaning none. A future
    	// value is shown and keeps start disabled; a past value is reset to 0 and re-enables
    	// start.
    	if (settings.getLong("currAlarm", 0) != 0){
    		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss:a", Locale.US);
       		Date resultdate = new Date(settings.getLong("currAlarm", 0));
       		if (settings.getLong("currAlarm", 0) > System.currentTimeMillis()){
	       		txtCurrAlarm.setText("Current Alarm - " + sdf.format(resultdate));
	       		btnStart.setEnabled(false);
       		}
       		else{
       			SharedPreferences.Editor editor = settings.edit();
            	editor.putLong("currAlarm", 0);
               	editor.commit();
               	btnStart.setEnabled(true);
       		}
       	}else{
       		btnStart.setEnabled(true);
       	}
    	super.onResume();
    }
    
    @Override
    public void onDestroy()
    {
    	// Stop listening to the accelerometer once the screen is gone
    	si.unregister();
    	super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public void showAd(View v){
    	if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            setAlarm();
        }
    }
    public void setAlarm(){
    	// Sent empty as the alarm intent's extras.
    	Bundle bundle = new Bundle();
    	if (isEmpty(txtHr))
        	txtHr.setError("Enter Hours");
		else if (isEmpty(txtMin))
        	txtMin.setError("Enter Minutes");
		else if (isEmpty(txtPass))
        	txtPass.setError("Enter Password");
		else{
			// Fields are parsed as base-10 integers; text that is not a number makes parseInt
			// throw.
			int mHr = Integer.parseInt(txtHr.getText().toString());
			int mMin =  Integer.parseInt(txtMin.getText().toString());
			// Example: 1 hour and 30 minutes gives 3600 + 1800 = 5400 seconds.
			mMin = mMin * 60;
			mHr = mHr * 60 * 60;
 			// withEvents true registers this activity as the listener, so alarmSet runs inside
 			// this constructor and saves "Hr" and "Min" before updateWidget reads them.
 			new MyAlarm(this, bundle, mHr + mMin, chkCD_Not.isChecked(), true);
            updateWidget();
 			// Closing the screen after setting leaves the countdown notification as the visible
 			// state.
 			finish();
		}
    }
    /**
     * Redraws every widget instance from saved preferences; unlike the input fields, missing
     * minutes default to "0" here.
     */
    private void updateWidget(){
        AppWidgetManager AWM = AppWidgetManager.getInstance(this);
        ComponentName thisWidget = new ComponentName(this, WidgetProvider.class);
		int[] IDs = AWM.getAppWidgetIds(thisWidget);
		for(int i = 0; i < IDs.length; i++) { 
			int w = IDs[i]; 
			RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget); 
			updateViews.setTextViewText(R.id.txtWidgetHr, settings.getString("Hr", "0")); 
			updateViews.setTextViewText(R.id.txtWidgetMin, settings.getString("Min", "0"));
			// Clicking the widget asks the provider to refresh
			Intent intent = new Intent(this, WidgetProvider.class);
			intent.setAction("android.appwidget.action.FORCE_UPDATE");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
			updateViews.setOnClickPendingIntent(R.id.btnWidget, pendingIntent);
			AWM.updateAppWidget(w, updateViews);
			Log.d("WidgetID", Integer.toString(w));
		}
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
                // Handle item selection
                switch (item.getItemId()) {
                	case R.id.cancelcurrent:
                		// A fresh MyAlarm whose only listener is this activity, so a successful
                		// cancel calls back alarmCanceled.
                		MyAlarm ma = new MyAlarm();
        				ma.addListener(this);
        				ma.cancelAlarm(this);
                        break;
                    default:
                        break;
                }
                return super.onOptionsItemSelected(item);
        }
    private boolean isEmpty(EditText etText) {
        if (etText.getText().toString().trim().length() > 0)
                return false;
        else
                return true;
        }
    public void cancel_clicked(View v){
    	finish();
    }
    @Override
	public void alarmCanceled() {
    	txtCurrAlarm.setText("");
		btnStart.setEnabled(true);
		SharedPreferences.Editor editor = settings.edit();
    	editor.putLong("currAlarm", 0);
       	editor.commit();
		
	}
	@Override
	public void alarmSet(long milli) {
		SharedPreferences.Editor editor = settings.edit();
	   	editor.putString("password", txtPass.getText().toString());
	   	editor.putString("Hr", txtHr.getText().toString());
	   	editor.putString("Min", txtMin.getText().toString());
	   	editor.putBoolean("showNot", chkCD_Not.isChecked());
	   	editor.putLong("currAlarm",milli);
	   	editor.commit();
	}
	private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}

/*
 * Lets the user set hours, minutes and a password for the home-screen widget, with the fields
 * filled from saved preferences. onCreate loads the saved values and reads the widget id from the
 * launching intent. The OK handler checks that no field is blank, then writes the values back
 * under "password", "Hr" and "Min". It then redraws each WidgetProvider instance with the new
 * hours and minutes and returns RESULT_OK carrying that widget id.
 */
package com.zalrilix.KidPhoneTimer;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RemoteViews;

/**
 * Configuration screen for the home-screen widget. It uses the same "com.zalrilix.TimesUp"
 * preferences as Main, so values saved here become Main's starting values.
 */
public class ConfigWidget extends Activity {
   SharedPreferences settings;
   EditText txtHr, txtMin, txtPass;
   Button btnOK;
   /**
    * Id of the widget being configured; it stays 0 when the launching intent has no extras, and
    * becomes INVALID_APPWIDGET_ID when extras exist but lack the id.
    */
   int mAppWidgetId;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config);
        settings = getSharedPreferences("com.zalrilix.TimesUp", MODE_PRIVATE);
        
        txtHr = (EditText)findViewById(R.id.txtConfigHr);
        txtMin = (EditText)findViewById(R.id.txtConfigMin);
        txtPass = (EditText)findViewById(R.id.txtConfigPass);
        btnOK = (Button)findViewById(R.id.btnOK);
        
        txtPass.setText(settings.getString("password", ""));
        
        // "0" hours and "30" minutes are used only when nothing has been saved under these keys
        // yet.
        txtHr.setText(settings.getString("Hr", "0"));
        txtMin.setText(settings.getString("Min", "30"));
        
        // Find the widget id from the intent. 
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
              
        btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first blank field, which gets an error mark
				// while preferences stay untouched; whitespace-only text counts as blank.
				if (isEmpty(txtHr))
                	txtHr.setError("Enter Hours");
        		else if (isEmpty(txtMin))
                	txtMin.setError("Enter Minutes");
        		else if (isEmpty(txtPass))
                	txtPass.setError("Enter Password");
        		else {
					SharedPreferences.Editor editor = settings.edit();
                    editor.putString("password", txtPass.getText().toString());
                    editor.putString("Hr", txtHr.getText().toString());
                    editor.putString("Min", txtMin.getText().toString());
                    // commit writes synchronously, so the values are stored before the widgets are
                    // redrawn and the screen closes.
                    editor.commit();
                    
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
					ComponentName thisWidget = new ComponentName(getApplicationContext(), WidgetProvider.class);
					// Every placed instance of the widget is redrawn, not only mAppWidgetId, so
					// all copies show the same hours and minutes.
					int[] IDs = appWidgetManager.getAppWidgetIds(thisWidget);
					for(int count = 0; count < IDs.length; ++count) { 
						int widgetId = IDs[count]; 
						RemoteViews updateViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget); 
						updateViews.setTextViewText(R.id.txtWidgetHr, txtHr.getText().toString()); 
						updateViews.setTextViewText(R.id.txtWidgetMin, txtMin.getText().toString());
						// Clicking the widget asks the provider to refresh
						Intent intent = new Intent(getApplicationContext(), WidgetProvider.class);
						intent.setAction("android.appwidget.action.FORCE_UPDATE");
						PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
						updateViews.setOnClickPendingIntent(R.id.btnWidget, pendingIntent);
						appWidgetManager.updateAppWidget(widgetId, updateViews); 
					}
					// Make sure we pass back the original appWidgetId
					Intent resultValue = new Intent();
					// The result echoes the id read in onCreate, so the widget host can match
					// RESULT_OK to the widget being added.
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
					setResult(RESULT_OK, resultValue);
        			finish();
        		}
			}
		});
        
    }
    
    /**
     * Trims before measuring, so "  " counts as empty and " 5" does not.
     */
    private boolean isEmpty(EditText etText) {
        if (etText.getText().toString().trim().length() > 0)
                return false;
        else
                return true;
	}
    @Override
    public void onResume() {
		super.onResume();
	}
    
}

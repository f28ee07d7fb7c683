/*
 * Detects shakes from the accelerometer and writes a random minute value into an EditText. The
 * constructor registers a listener only when an accelerometer exists and shows or hides the given
 * label to match; unregister detaches it. Each sensor event moves the last reading into the Pre
 * fields and stores the new one. A change counts when at least two axes moved by more than 3.5
 * since the last event. One such event arms shakeInitiated, each further one in a row changes the
 * minutes, and a calm event disarms.
 */
package com.zalrilix.KidPhoneTimer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

public class ShakeIt {
    /**
     * Makes the first reading its own previous one, so the first event always shows zero change.
     */
    private boolean firstUpdate = true;
	private final float shakeThreshold = 3.5f;
	private boolean shakeInitiated = false;
	private float xAccel, yAccel, zAccel;
    private float xPreAccel, yPreAccel, zPreAccel;
	private SensorManager mySensorManager;
   
	private final SensorEventListener mySensorEventListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
		@Override
		public void onSensorChanged(SensorEvent se) {
			updateAccelParameters(se.values[0], se.values[1], se.values[2]);
			// Example: changed, changed, changed, calm arms on the first event, sets minutes on
			// the second and third, then disarms.
			if ((!shakeInitiated) && isAccelerationChanged()) {
				shakeInitiated = true;
			} else if ((shakeInitiated) && isAccelerationChanged()) {
				executeShakeAction();
			} else if ((shakeInitiated) && (!isAccelerationChanged())) {
				shakeInitiated = false;
			}
		}

	};
	private EditText m_min;

	public ShakeIt(Context context, EditText txtMin, TextView lbl){
		mySensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensorList = mySensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensorList.size() > 0) {
			mySensorManager.registerListener(mySensorEventListener, mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
			// m_min is set only when an accelerometer exists; only then is the listener registered
			// and able to reach executeShakeAction.
			m_min = txtMin;
			lbl.setVisibility(View.VISIBLE);
		}else{
			lbl.setVisibility(View.GONE);
		}
		
	}
	public void unregister(){
		mySensorManager.unregisterListener(mySensorEventListener);
	}
	private void updateAccelParameters(float xNewAccel, float yNewAccel, float zNewAccel) {
        if (firstUpdate) {
                xPreAccel = xNewAccel;
                yPreAccel = yNewAccel;
                zPreAccel = zNewAccel;
                firstUpdate = false;
        } else {
                xPreAccel = xAccel;
                yPreAccel = yAccel;
                zPreAccel = zAccel;
        }
        xAccel = xNewAccel;
        yAccel = yNewAccel;
        zAccel = zNewAccel;
	}
	private boolean isAccelerationChanged() {
        float deltaX = Math.abs(xPreAccel - xAccel);
        float deltaY = Math.abs(yPreAccel - yAccel);
        float deltaZ = Math.abs(zPreAccel - zAccel);
        // Example: deltas 4, 5 and 1 pass because X and Y both exceed 3.5, while 4, 1 and 1 fail
        // with only one axis over.
        return (deltaX > shakeThreshold && deltaY > shakeThreshold)
                || (deltaX > shakeThreshold && deltaZ > shakeThreshold)
                || (deltaY > shakeThreshold && deltaZ > shakeThreshold);
	}
	private void executeShakeAction()
	{
		// Shaking picks a random minute value from 1 to 59
		m_min.setText(Integer.toString((int) (Math.random() * 59.0) + 1));
	}
}

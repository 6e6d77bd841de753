/*
 * A SensorEventListener whose two callbacks are empty, so any events delivered to it are received
 * and ignored.
 */
package com.renritor.asia.global;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class SensorEventHelper3D implements SensorEventListener {

	@Override
	public void onSensorChanged(SensorEvent event) {

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

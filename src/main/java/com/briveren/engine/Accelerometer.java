/*
 * Reads the accelerometer through the activity's SensorManager and hands every reading to the
 * SensorHandler given to startListening. It also reports a shake when the sum of the three axes
 * changes quickly. All state is static, so one listener and one handler serve the whole process.
 * startListening must run after createEngine, because it takes the activity from
 * Engine.getInstance(). The shake test compares each reading with the last kept sample, and that
 * sample is replaced only once SHAKE_INTERVAL ms have passed.
 */
package com.briveren.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.briveren.engine.handlers.SensorHandler;

/**
 * Listens to the accelerometer and forwards every reading to a {@link SensorHandler}, plus a shake
 * when the summed acceleration changes fast enough between samples at least SHAKE_INTERVAL ms apart.
 */
public class Accelerometer {
    /**
     * The test below is strictly greater, so a sum change of 8 over 100 ms gives exactly 800 and
     * is not a shake.
     */
    private static final float SHAKE_THRESHOLD = 800f;
    private static final long SHAKE_INTERVAL = 100;

    private static SensorManager sensorManager;
    private static SensorHandler _handler;
    private static long _lastUpdate;
    private static float _lastSum;

    private static final SensorEventListener _sensorEventListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Timestamps come from the engine clock, as in Orientation.
            long now = Engine.getTime();
            float x = event.values[0], y = event.values[1], z = event.values[2];
            float sum = x + y + z;

            // A zero _lastUpdate marks the first reading after startListening; it only records a
            // baseline and never reports a shake.
            if (_lastUpdate == 0) {
                _lastUpdate = now;
                _lastSum = sum;
            } else if (now - _lastUpdate >= SHAKE_INTERVAL) {
                // Change of the summed axes per ms, scaled up: 20 m/s^2 in 100 ms gives 2000.
                float force = Math.abs(sum - _lastSum) / (now - _lastUpdate) * 10000;
                _lastUpdate = now;
                _lastSum = sum;
                if (force > SHAKE_THRESHOLD) {
                    _handler.onShake(force);
                }
            }
            // Every reading reaches onChanged, including those that come too soon for the shake
            // test.
            _handler.onChanged(x, y, z);
        }
    };

    /**
     * Starts listening; needs a running engine with an activity.
     */
    public static void startListening(SensorHandler handler) {
        _handler = handler;
        // Clearing the timestamp makes the next reading a fresh baseline, so a sum kept from an
        // earlier session cannot trigger a shake.
        _lastUpdate = 0;
        sensorManager = (SensorManager) Engine.getInstance().getActivity()
                .getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(_sensorEventListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Stops listening; does nothing when never started.
     */
    public static void stopListening() {
        // Without this check, a call before any startListening would dereference a null manager.
        if (sensorManager != null) {
            sensorManager.unregisterListener(_sensorEventListener);
        }
    }
}

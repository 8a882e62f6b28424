/*
 * All state is static, so one listener and one handler serve the whole app. startListening
 * registers the orientation sensor at game rate. Each event stores the raw values in x, y and z,
 * then either feeds the calibration buffers or goes to the handler. startCalibrating begins
 * collecting; the event after 100 samples ends calibration, and endCalibrating can also be called
 * sooner.
 */
package com.briveren.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.briveren.engine.handlers.SensorHandler;

import java.util.List;

/**
 * Listens to the orientation sensor and forwards its values, with the x value
 * offset by the calibrated x value, to a {@link SensorHandler}.
 * <p>
 * While calibrating, up to 100 samples are collected and averaged.
 */
public class Orientation {
    private static SensorManager sensorManager;

    private static SensorHandler _handler;
    private static boolean _running = false;

    private static Sensor _sensor;
    private static long _lastUpdate = 0l;

    public static float x = 0f;
    public static float y = 0f;
    public static float z = 0f;

    private static float _lastX = 0f;
    private static float _lastY = 0f;

    private static float _lastZ = 0f;

    /**
     * Averages from the last calibration, of which only cali_x is subtracted from forwarded
     * readings; e.g. after calibrating at x = 10, a reading of 12 is forwarded as 2.
     */
    public static float cali_x = 0.0f;
    public static float cali_y = 0.0f;
    public static float cali_z = 0.0f;

    private static boolean mInvert;

    private static boolean mCalibrating;
    private static int mCaliCount;
    private static final int MAX_CALI_VALUES = 100;
    public static float cali_x_tmp[] = new float[MAX_CALI_VALUES];
    public static float cali_y_tmp[] = new float[MAX_CALI_VALUES];
    public static float cali_z_tmp[] = new float[MAX_CALI_VALUES];
    
    
    private static SensorEventListener _sensorEventListener = new SensorEventListener() {

        private long now;
        private long timeDiff;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            // Engine.getTime supplies the timestamp that keeps _lastUpdate and the last values in
            // step.
            now = Engine.getTime();

            x = event.values[0];
            y = event.values[1];
            z = event.values[2];

            // A _lastUpdate of 0 marks the first event, which seeds the last values; later events
            // replace them only when time has advanced.
            if (_lastUpdate == 0) {
                _lastUpdate = now;
                _lastX = x;
                _lastY = y;
                _lastZ = z;
            } else {
                timeDiff = now - _lastUpdate;
                if (timeDiff > 0) {
                    _lastX = x;
                    _lastY = y;
                    _lastZ = z;
                    _lastUpdate = now;
                }
            }

            // While calibrating, nothing reaches the handler; the event that finds the buffers
            // full ends calibration and is itself neither stored nor forwarded.
            if (mCalibrating) {
                if (mCaliCount < MAX_CALI_VALUES) {
                    cali_x_tmp[mCaliCount] = x;
                    cali_y_tmp[mCaliCount] = y;
                    cali_z_tmp[mCaliCount] = z;
                    mCaliCount++;
                } else {
                    endCalibrating();
                }
            } else {

                // _handler is set by startListening; y and z pass through unchanged.
                _handler.onChanged(x - cali_x, y, z);

            }

        }

    };

    /**
     * Checks whether the sensor is currently listening for data.
     */
    public static boolean isListening() {
        return _running;
    }

    /**
     * Stops listening to the sensor data.
     */
    public static void stopListening() {
        _running = false;
        try {
            // sensorManager is null until startListening has run, and any exception from
            // unregistering is ignored.
            if (sensorManager != null && _sensorEventListener != null) {
                sensorManager.unregisterListener(_sensorEventListener);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts the listening for sensor data.
     */
    public static void startListening(SensorHandler handler) {
        // Uses the engine's activity, so an Engine instance must exist.
        sensorManager = (SensorManager) Engine.getInstance().getActivity()
                .getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager
                .getSensorList(Sensor.TYPE_ORIENTATION);
        // Without an orientation sensor, _sensor keeps whatever it held before (null on first
        // use), and registration still runs with it.
        if (sensors.size() > 0) {
            _sensor = sensors.get(0);
        }
        sensorManager.registerListener(_sensorEventListener, _sensor,
                SensorManager.SENSOR_DELAY_GAME);
        // The handler is assigned only after the listener is registered.
        _handler = handler;
        _running = true;
    }

    public static void startCalibrating() {
        // Starts a fresh sample count; old buffer contents past the new count are never read.
        mCaliCount = 0;
        mCalibrating = true;
    }

    public static void endCalibrating() {
        // Does nothing unless calibrating; if called before any sample, mCaliCount is 0 and each
        // average is 0f/0, which is NaN.
        if (mCalibrating) {

            float sum = 0f;
            for (int i = 0; i < mCaliCount; ++i) {
                sum += cali_x_tmp[i];
            }

            cali_x = sum / mCaliCount;

            sum = 0f;
            for (int i = 0; i < mCaliCount; ++i) {
                sum += cali_y_tmp[i];
            }

            cali_y = sum / mCaliCount;

            sum = 0f;
            for (int i = 0; i < mCaliCount; ++i) {
                sum += cali_z_tmp[i];
            }

            cali_z = sum / mCaliCount;

            // mInvert records whether the calibrated z average is negative.
            if (cali_z < 0) {
                mInvert = true;
            } else {
                mInvert = false;
            }

            mCalibrating = false;

        }
    }

}

/*
 * Turns accelerometer readings into a shake gesture and reports it to a single listener. onResume
 * and onPause register and unregister the sensor listener, guarded by a flag so repeated calls do
 * nothing. onSensorChanged counts strong readings that arrive close together.
 */
package com.kwai.allin.testsuite;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.kwai.common.internal.log.Flog;

import java.util.concurrent.atomic.AtomicBoolean;

public class TestSuiteShake implements SensorEventListener {
    private final static String TAG = "TestSuiteShake";
    /**
     * Threshold in m/s² on any single axis; gravity alone is about 9.8, so a device lying still
     * stays below it.
     */
    private final static int SENSOR_VALUE = 14;
    private final static int SHAKE_COUNT = 3;
    private int mShakeCount = 0;
    private long mCurTime = 0L;
    private SensorManager mSensorManager = null;
    private OnShakeListener mOnShakeListener = null;
    private AtomicBoolean mIsBegin = new AtomicBoolean(false);

    public TestSuiteShake(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mOnShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;

        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            if ((Math.abs(values[0]) > SENSOR_VALUE || Math.abs(values[1]) > SENSOR_VALUE || Math
                    .abs(values[2]) > SENSOR_VALUE)) {
                long curTime = System.currentTimeMillis();
                Flog.d(TAG, "time:" + (curTime - mCurTime));
                // A strong reading within 1000 ms of the previous one adds to the count, and a
                // longer gap restarts it at 0. Since mCurTime starts at 0, the first reading
                // restarts the count: readings at 0, 300, 600 and 900 ms give 0, 1, 2 and 3, and
                // the fourth fires.
                if (curTime - mCurTime <= 1000) {
                    mShakeCount++;
                } else {
                    mShakeCount = 0;
                }

                mCurTime = curTime;
                Flog.d(TAG, "mShakeCount:" + mShakeCount);
                if (mShakeCount >= SHAKE_COUNT && mOnShakeListener != null) {
                    mOnShakeListener.onShake();
                    // Reset after firing, so three more close readings are needed before the
                    // listener is called again.
                    mShakeCount = 0;
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void onResume() {
        // The flag keeps at most one registration at a time; SENSOR_DELAY_NORMAL sets the sampling
        // rate.
        if (!mIsBegin.get()) {
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(
                            Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
            mIsBegin.set(true);
        }
    }

    public void onPause() {
        if (mIsBegin.get()) {
            mSensorManager.unregisterListener(this);
            mIsBegin.set(false);
        }
    }

    public interface OnShakeListener {
        void onShake();
    }
}

/*
 * Wraps the device orientation sensor and reports the azimuth to a single listener when it moves
 * by more than one degree between consecutive sensor events. start registers at UI rate only if
 * the sensor exists, stop unregisters, and onSensorChanged does the filtering.
 */
package com.pelvaro.smokepay.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向检测
 */
public class OrientationDetector implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor orientationSensor;
    private float lastValue = 0;
    private OrientationListener listener;
    private Context context;

    public OrientationDetector(Context context) {
        this.context = context;
    }

    public void start() {
        //获取传感器服务的对象
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }
        //检测是否支持该传感器
        if (orientationSensor != null) {
            assert sensorManager != null;
            sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Relies on start having run first, since sensorManager is only assigned there.
     */
    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            //方位角
            float x = event.values[0];
            // Each reading is compared with the previous event rather than the last reported
            // value, and lastValue is updated on every event. Readings 10, 10.8, 11.6 never fire,
            // while a jump from 10 to 11.5 does. The listener must be set before events arrive,
            // because it is called without a null check.
            if (Math.abs(x - lastValue) > 1.0) {
                this.listener.onOrientationChanged(x);
            }
            lastValue = x;
        }
    }

    public void setOrientationListener(OrientationListener listener) {
        this.listener = listener;
    }

    public interface OrientationListener{
        void onOrientationChanged(float x);
    }
}

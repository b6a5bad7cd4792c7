/*
 * Base activity that turns proximity-sensor readings into an earpiece or speaker state for
 * subclasses. The sensor is looked up in onCreate, registered in onResume and unregistered in
 * onPause. Each reading sets proximityState and, on a real change, calls onProximityChanged. A
 * stored per-user earpiece setting or a subclass override through shouldIgnoreSensor pins the
 * state without any callback.
 */
package com.meltabex.station01.core

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import app.util.SpUtils

/**
 * 听筒模式基类
 */
abstract class BaseSensorActivity :BaseAct(),SensorEventListener {
    private lateinit var mSensorManager: SensorManager
    private var lightSensor: Sensor? = null
    private var isPaused = false
    /**
     * 0 means far, 2 means near or forced earpiece, and 1 means sensor ignored.
     */
    var proximityState = 0
        private set
    fun initSensorManager() {
        mSensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        lightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initSensorManager()

    }

    override fun onPause() {
        // Unregistered before pausing, so no readings arrive while the activity is hidden.
        mSensorManager.unregisterListener(this)
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        // Devices without a proximity sensor skip registration and never get readings.
        try {
            if (lightSensor != null) {
                mSensorManager.registerListener(
                    this,
                    lightSensor,
                    SensorManager.SENSOR_DELAY_NORMAL
                )
            }
        } catch (ignored: Exception) {
        }
        super.onResume()
    }

    open fun shouldIgnoreSensor(): Boolean {

        return false
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onSensorChanged(event: SensorEvent?) {
        try {

            if (shouldIgnoreSensor()) {
                proximityState = 1
                return
            }
            // Key is per user, so each account has its own earpiece setting.
            val openEar = SpUtils.getBoolean(
                this,
                "modelEar" + App.userId,
                false
            )
            /**为true一直保持听筒模式，false跟随系统听筒和扬声器模式切换 **/
            if (openEar) {
                proximityState = 2
                return
            }
            // isPaused is still true for the first reading after a resume, so that reading changes
            // nothing and only clears the flag below.
            if (!isPaused && lightSensor != null) {
                // Far is a reading at or above the sensor's maximum range, and the callback fires
                // once per change. Note the callback gets 1 while the state becomes 0. Example:
                // with range 5, readings 0 then 5 give state 2 with callback 2, then state 0 with
                // callback 1.
                if (event!!.values[0] >= lightSensor!!.maximumRange && proximityState != 0) {
                    proximityState = 0
                    onProximityChanged(1)
                } else if (proximityState != 2) {
                    if (event.values[0] < lightSensor!!.maximumRange) {
                        proximityState = 2
                        onProximityChanged(2)
                    }
                }
            }
        } catch (ignored: Exception) {
        }
        isPaused = false
    }

    open fun onProximityChanged(state: Int) {}
}

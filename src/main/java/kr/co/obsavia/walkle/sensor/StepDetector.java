/*
 * Turns sensor events into step counts for every registered StepListener. Step-counter events are
 * treated as a running total, and only the rise since the last value is reported. Accelerometer
 * events go through a peak detector that keeps its state in m_bAbovePeak and m_lLastStepTime. Both
 * paths end in notifyStep, which loops over a copy of the listener list, so a listener may add or
 * remove listeners during onStep.
 */
package kr.co.obsavia.walkle.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

/**
 * StepService 의 센서 리스너.
 * TYPE_STEP_COUNTER 는 누적값의 차이를, TYPE_ACCELEROMETER 는 가속도 크기의 봉우리를 걸음으로 센다.
 */
public class StepDetector implements SensorEventListener {
	// A peak must rise above this magnitude (m/s^2) to count as a step.
	private static final float PEAK_THRESHOLD = SensorManager.GRAVITY_EARTH + 2.0f;
	// The magnitude must fall back below this before the next peak can count.
	private static final float RESET_THRESHOLD = SensorManager.GRAVITY_EARTH + 0.5f;
	// Peaks closer than this (ns) are one shake, not two steps.
	private static final long MIN_STEP_INTERVAL_NS = 250L * 1000 * 1000;

	private ArrayList<StepListener> m_arrListeners = new ArrayList<StepListener>();

	private float m_fCounterBase = -1;

	private boolean m_bAbovePeak;
	private long m_lLastStepTime = Long.MIN_VALUE;

	public void addStepListener(StepListener listener) {
		m_arrListeners.add(listener);
	}

	public void removeStepListener(StepListener listener) {
		m_arrListeners.remove(listener);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int type = event.sensor.getType();
		if (type == Sensor.TYPE_STEP_COUNTER) {
			onStepCounter(event.values[0]);
		} else if (type == Sensor.TYPE_ACCELEROMETER) {
			onAcceleration(event.values[0], event.values[1], event.values[2], event.timestamp);
		}
	}

	// The counter gives the total since boot: the first value and any value that went down
	// (a reboot) only set the base.
	private void onStepCounter(float total) {
		if (m_fCounterBase < 0 || total < m_fCounterBase) {
			m_fCounterBase = total;
			return;
		}
		// Example: base 1200 and total 1205 report 5 steps and move the base to 1205. A total
		// equal to the base reports nothing.
		int steps = (int) (total - m_fCounterBase);
		if (steps > 0) {
			m_fCounterBase = total;
			notifyStep(steps);
		}
	}

	private void onAcceleration(float x, float y, float z, long timestamp) {
		// At rest the magnitude is about GRAVITY_EARTH, 9.81. A peak therefore needs about 11.81,
		// and a reset needs a fall below about 10.31. The gap keeps noise around one threshold
		// from counting one peak twice.
		double magnitude = Math.sqrt(x * x + y * y + z * z);
		if (!m_bAbovePeak && magnitude > PEAK_THRESHOLD) {
			m_bAbovePeak = true;
			// The MIN_VALUE test comes first because timestamp minus Long.MIN_VALUE would
			// overflow. Take peaks at 1.0 s and 1.2 s: the second is only 200 ms later and is not
			// counted. It still sets m_bAbovePeak, so the magnitude must fall below
			// RESET_THRESHOLD before another peak can count.
			if (m_lLastStepTime == Long.MIN_VALUE || timestamp - m_lLastStepTime >= MIN_STEP_INTERVAL_NS) {
				m_lLastStepTime = timestamp;
				notifyStep(1);
			}
		} else if (m_bAbovePeak && magnitude < RESET_THRESHOLD) {
			m_bAbovePeak = false;
		}
	}

	private void notifyStep(int steps) {
		for (StepListener listener : new ArrayList<StepListener>(m_arrListeners)) {
			listener.onStep(steps);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

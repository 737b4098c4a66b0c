/*
 * One shared detector lives in a static field. register, configure, start, stop and release are
 * synchronized on the class and act on that detector; before register or after release they do
 * nothing. register releases any earlier detector first, so at most one listener is attached to
 * the sensor. onSensorChanged turns each reading into g and counts hits.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Tells its listener of a shake: {@code count} accelerometer readings above {@code threshold} g, each less
 * than a second after the one before; after a shake it waits a second before counting again.
 */
public final class ShakeDetector implements SensorEventListener {

	public interface ShakeListener {
		void onShake();
	}

	private static ShakeDetector instance;

	private final SensorManager manager;
	private final Sensor sensor;
	private final ShakeListener listener;
	private float threshold = 2.6F;
	private int count = 2;
	private int hits;
	private long lastHit;
	/**
	 * Starts far in the past, so the first reading is not inside the one-second pause. Using half
	 * of MIN_VALUE keeps now - lastShake from overflowing.
	 */
	private long lastShake = Long.MIN_VALUE / 2;
	private boolean started;

	private ShakeDetector(SensorManager manager, Sensor sensor, ShakeListener listener) {
		this.manager = manager;
		this.sensor = sensor;
		this.listener = listener;
	}

	/** Takes the accelerometer for {@code listener}; false when the device has none. */
	public static synchronized boolean register(Context context, ShakeListener listener) {
		release();
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null) {
			return false;
		}
		instance = new ShakeDetector(manager, sensor, listener);
		return true;
	}

	public static synchronized void configure(float threshold, int count) {
		if (instance != null) {
			instance.threshold = threshold;
			instance.count = count;
		}
	}

	public static synchronized void start() {
		if (instance != null && !instance.started) {
			// The registerListener result is stored, so a failed registration leaves started false
			// and stop does not unregister.
			instance.started = instance.manager.registerListener(instance, instance.sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public static synchronized void stop() {
		if (instance != null && instance.started) {
			instance.manager.unregisterListener(instance);
			instance.started = false;
			instance.hits = 0;
		}
	}

	public static synchronized void release() {
		stop();
		instance = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		long now = SystemClock.elapsedRealtime();
		// This is the vector magnitude in g. At rest it is about 1, so the default of 2.6 needs a
		// hard jerk.
		if (Math.sqrt(x * x + y * y + z * z) <= threshold || now - lastShake < 1000) {
			return;
		}
		// Example with count 2: hits at 0 ms and 700 ms give 1 then 2, and the listener fires. A
		// gap over 1000 ms restarts the count at 1.
		hits = now - lastHit > 1000 ? 1 : hits + 1;
		lastHit = now;
		if (hits >= count) {
			hits = 0;
			lastShake = now;
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

/*
 * Holds at most one screen-waking wake lock in a static field that every caller in the process
 * shares; acquire swaps in a fresh lock and release drops it.
 */
package np.com.focusone.eonepal;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLocker {
	private static PowerManager.WakeLock wakeLock;

	/**
	 * Takes a new wake lock, releasing the one still held.
	 */
	public static void acquire(Context context) {
		// Releasing first keeps a second acquire from losing the only reference to a lock that is
		// still held.
		if (wakeLock != null) wakeLock.release();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
				PowerManager.ACQUIRE_CAUSES_WAKEUP |
				PowerManager.ON_AFTER_RELEASE, "eonepal:WakeLock");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null) wakeLock.release();
		wakeLock = null;
	}
}

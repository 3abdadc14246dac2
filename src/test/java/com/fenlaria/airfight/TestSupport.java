/*
 * Static helpers shared by the test classes: polling while pumping the main looper, and collecting
 * log messages by tag.
 */
package com.fenlaria.airfight;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Waits for background work, running the main looper meanwhile; reads what the stand-ins logged. */
public final class TestSupport {
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times with a 10 ms sleep each, about five seconds, and pumps the main
		// looper so posted callbacks run. The final assert fails if the condition never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The messages logged under tag, one a line. */
	public static String logs(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}
}

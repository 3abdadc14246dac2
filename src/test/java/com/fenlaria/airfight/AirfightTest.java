/*
 * Robolectric checks of the game activity's start-up. A splash dialog must close after exactly two
 * seconds of main-looper time, and a wake lock must be held until pause. The SDK must receive the
 * activity as its context and register its relogin callback. The float window must log show, hide
 * and destroy as the activity moves through its lifecycle.
 */
package com.fenlaria.airfight;

import static com.fenlaria.airfight.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.fenlaria.plane.sdkmgr.SDKMgr;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AirfightTest {
	@Test
	public void startShowsSplashForTwoSecondsAndInitialisesTheSdk() {
		ActivityController<Airfight> controller = Robolectric.buildActivity(Airfight.class).setup();
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertSame(controller.get(), SDKMgr.getContext());
		assertTrue(logs("JYGameSDKApi").contains("relogin callback registered"));

		// 1900 ms leaves the splash up and 100 ms more closes it, which pins the delay to the
		// two-second boundary.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertTrue(splash.isShowing());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertFalse(splash.isShowing());

		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void floatWindowFollowsTheLifecycle() {
		ActivityController<Airfight> controller = Robolectric.buildActivity(Airfight.class).setup();
		controller.pause().stop().destroy();
		// The regex drops a trailing " (was state)" note from each line, so only the order of
		// events is compared.
		assertEquals("float window shown\nfloat window hidden\nfloat window destroyed\n",
				logs("FloatWindowManager").replaceAll(" \\(was \\w+\\)", ""));
	}
}

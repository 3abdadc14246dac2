/*
 * Launches the game through the app's real launch Intent and prints to stdout what the screen
 * shows: the splash and wake lock at start, then the state after two seconds of main-looper time.
 * It is a JUnit method only so that Robolectric supplies the Android runtime, and it asserts
 * nothing.
 */
package com.fenlaria.airfight;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The start, not a test: launches the game under Robolectric as the launcher would and prints what
 * a person would see and what the stand-ins were told. Run: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start() {
		// Routing ShadowLog to stdout mixes the app's own log lines in with the printed ones. It
		// is reset at the end so that later classes in the same run stay quiet.
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		System.out.println("launching " + launch.getComponent().flattenToShortString());
		ActivityController<Airfight> game = Robolectric.buildActivity(Airfight.class, launch).setup();
		Dialog splash = ShadowDialog.getLatestDialog();
		System.out.println("splash (wm_flashactivity) showing: " + splash.isShowing()
				+ "; wake lock held: " + ShadowPowerManager.getLatestWakeLock().isHeld());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		System.out.println("after 2 s, splash showing: " + splash.isShowing() + "; the game's activity, "
				+ game.get().getLocalClassName() + ", is running and waits for the Lua side");
		ShadowLog.stream = null;
	}
}

/*
 * Checks Utils against the app's manifest meta-data and Robolectric's device shadows. It covers
 * the string conversion of meta-data, the typed getters, device ids and their fallback, resource
 * lookup by name, and which activities accept work for the GL thread.
 */
package com.fenlaria.plane.sdkmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.fenlaria.airfight.Airfight;
import com.fenlaria.airfight.jiuyao.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void metaDataIsReadAndConverted() throws Exception {
		// Adds entries to the installed package's meta-data, so boolean and float conversion can
		// be checked next to the manifest's own values.
		Bundle metaData = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
		metaData.putBoolean("flag", true);
		metaData.putFloat("ratio", 1.5f);

		assertEquals("http://127.0.0.1:8081/gameuser-1.0", Utils.getString(context, "order_server"));
		assertEquals("1001", Utils.getString(context, "cid"));
		assertEquals("true", Utils.getString(context, "flag"));
		// getString renders a float entry and a missing key alike as "0", while getFloat below
		// still returns the float itself.
		assertEquals("0", Utils.getString(context, "ratio"));
		assertEquals("0", Utils.getString(context, "missing"));
		assertEquals("1", Utils.getString(context, "IsDelay"));
		// getInt parses the same entry that getString returns as the text "1001".
		assertEquals(1001, Utils.getInt(context, "cid"));
		assertTrue(Utils.getBoolean(context, "flag"));
		assertFalse(Utils.getBoolean(context, "missing"));
		assertEquals(1.5f, Utils.getFloat(context, "ratio"), 0f);
	}

	@Test
	public void deviceHelpers() {
		// The versionCode of the test build's manifest is 1.
		assertEquals(1, Utils.getAPKVersion(context));

		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// The keys MAC and imei read device data instead of meta-data.
		assertEquals("aa:bb:cc:dd:ee:ff", Utils.getString(context, "MAC"));
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setDeviceId("865000000000001");
		assertEquals("865000000000001", Utils.getString(context, "imei"));
		telephony.setDeviceId(null);
		// A null device id and a null argument both fall back to "0".
		assertEquals("0", Utils.getIMEI(context));
		assertEquals("0", Utils.getMAC(null));

		assertEquals(R.id.wel, Utils.getResourceId(context, "wel", "id"));
		assertEquals(R.layout.download_dialog, Utils.getResourceId(context, "download_dialog", "layout"));
		// An empty name matches no resource and yields 0.
		assertEquals(0, Utils.getResourceId(context, "", "drawable"));
	}

	@Test
	public void threadHelpersRunOnTheGlThreadOnlyOfTheEngine() {
		StringBuilder ran = new StringBuilder();
		Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		Utils.runOnUiThread(plain, () -> ran.append("ui "));
		// Work handed over with a plain Activity is dropped. Only the game activity accepts it,
		// and no looper is pumped before the check reads the result.
		Utils.runOnGlThread(plain, () -> ran.append("dropped "));
		Utils.runOnGlThread(Robolectric.buildActivity(Airfight.class).setup().get(), () -> ran.append("gl"));
		assertEquals("ui gl", ran.toString());
	}
}

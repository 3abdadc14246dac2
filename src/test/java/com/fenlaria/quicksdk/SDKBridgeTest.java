/*
 * Calls SDKBridge's static Lua-facing methods with the game activity and a local order server, and
 * reads the results from the log tags that SDK calls and Lua callbacks write. It covers login and
 * the account JSON handed to Lua, and a login request held until SDK init finishes on the main
 * looper. It also covers logout and exit reporting, which submitted role data payment uses, and
 * the order-then-bill path through HttpAsyncTask and its progress dialog.
 */
package com.fenlaria.quicksdk;

import static com.fenlaria.airfight.TestSupport.logs;
import static com.fenlaria.airfight.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.fenlaria.airfight.Airfight;
import com.zqhy.sdk.platform.JYGameSDKApi;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import orderserver.OrderServer;

@RunWith(RobolectricTestRunner.class)
public class SDKBridgeTest {
	private static OrderServer orders;
	private ActivityController<Airfight> game;

	@BeforeClass
	public static void startOrderServer() throws Exception {
		// The port matches the order_server meta-data, so the app's order requests reach this
		// server. The server is shared by all tests and its order map keeps growing, which is why
		// tests count from a before value.
		orders = new OrderServer(8081);
	}

	@AfterClass
	public static void stopOrderServer() {
		orders.stop();
	}

	@Before
	public void startGame() throws Exception {
		// The SDK singleton outlives a test: each test starts from a fresh one, as a new process does.
		Field manager = SDKManager.class.getDeclaredField("sManager");
		manager.setAccessible(true);
		manager.set(null, null);
		// Only create() is run here, so SDK init stays pending on the main looper until a test
		// idles it.
		game = Robolectric.buildActivity(Airfight.class).create();
	}

	private JSONObject login() throws Exception {
		// The first idle lets SDK init complete, and the second delivers the login result to Lua.
		ShadowLooper.idleMainLooper();
		SDKBridge.doLogin();
		ShadowLooper.idleMainLooper();
		String lua = logs("Lua");
		assertTrue(lua, lua.startsWith("onSDKLoginSuccessNew "));
		return new JSONObject(lua.substring("onSDKLoginSuccessNew ".length()));
	}

	@Test
	public void loginHandsTheAccountToLua() throws Exception {
		JSONObject account = login();
		assertEquals("jiuyao", account.getString("platformId"));
		assertEquals("/action/jiuyao/login", account.getString("platformUrl"));
		assertEquals("jiuyao", account.getString("id"));
		assertTrue(account.getString("username").startsWith("player"));
		assertFalse(account.getString("token").isEmpty());
		assertEquals("/action/jiuyao/createOrder", account.getString("orderUrl"));
	}

	@Test
	public void loginAskedBeforeInitRunsOnceInitSucceeds() {
		SDKBridge.doLogin();
		// Until init finishes, neither Lua nor the SDK sees the request. A single idle then runs
		// init and the held login.
		assertEquals("", logs("Lua"));
		assertFalse(logs("JYGameSDKApi").contains("login player"));
		ShadowLooper.idleMainLooper();
		assertTrue(logs("Lua").startsWith("onSDKLoginSuccessNew {"));
	}

	@Test
	public void logoutAndExitReportLogout() throws Exception {
		ShadowLooper.idleMainLooper();
		SDKBridge.doLogout();
		ShadowLooper.idleMainLooper();
		assertEquals("", logs("Lua"));
		login();
		SDKBridge.doLogout();
		ShadowLooper.idleMainLooper();
		assertTrue(logs("Lua").endsWith("onSDKLogoutSuccess nodata\n"));
		// The game calls clearWhenLeft from its GL thread: the SDK exit must wait for the UI thread.
		String sdkCalls = logs("JYGameSDKApi");
		// Calling clearWhenLeft off the UI thread makes no SDK call by itself. The exit is posted,
		// and only the next idle runs it and produces a second logout report.
		Thread glThread = new Thread(SDKBridge::clearWhenLeft);
		glThread.start();
		glThread.join();
		assertEquals(sdkCalls, logs("JYGameSDKApi"));
		ShadowLooper.idleMainLooper();
		assertEquals(2, logs("Lua").split("onSDKLogoutSuccess nodata").length - 1);
	}

	@Test
	public void onlyValidRoleDataOfType1IsKeptForPayment() throws Exception {
		login();
		SDKBridge.doRealPay("acc", "3", 1, 6f, "{}", "order-0");
		// With no role data submitted, payment sends role id 0 and an empty role name and server
		// name.
		assertTrue(logs("JYGameSDKApi").contains(" role=0/ servername= "));
		SDKBridge.doSubmitData(1, "{\"role_id\":\"7\",\"role_name\":\"Ace\",\"server_name\":\"East\"}");
		SDKBridge.doSubmitData(2, "{\"role_id\":\"8\",\"role_name\":\"Other\",\"server_name\":\"West\"}");
		// Type 2 and unparseable data are both ignored, so the earlier type-1 entry for Ace stays
		// in use.
		SDKBridge.doSubmitData(1, "not json");
		SDKBridge.doRealPay("acc", "3", 1, 6f, "{}", "order-1");
		assertTrue(logs("JYGameSDKApi").contains(" role=7/Ace servername=East "));
	}

	@Test
	public void payCreatesTheOrderThenHandsItToBilling() throws Exception {
		JSONObject account = login();
		SDKBridge.doSubmitData(1, "{\"role_id\":\"7\",\"role_name\":\"Ace\",\"server_name\":\"East\"}");
		int before = orders.orders.size();
		SDKBridge.doPay("acc9", "3", 2, 6f, "{\"product_name\":\"Gems\"}");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// The order request runs on a background thread, so this polls until the SDK pay call is
		// logged. By then the dialog has been dismissed.
		waitUntil(() -> logs("JYGameSDKApi").contains("pay "));
		assertFalse(progress.isShowing());

		assertEquals(before + 1, orders.orders.size());
		// Relies on the order map keeping insertion order, so the new order sits at index before.
		String orderId = orders.orders.keySet().toArray(new String[0])[before];
		Map<String, String> order = orders.orders.get(orderId);
		assertEquals("acc9 3 6.0 2 1001 Gems", order.get("acc") + " " + order.get("serid") + " " + order.get("money") + " "
				+ order.get("rechtype") + " " + order.get("regid") + " " + order.get("subject"));
		assertTrue(logs("JYGameSDKApi").contains("pay order=" + orderId + " username=" + account.getString("username")
				+ " token=" + account.getString("token") + " serverid=3 amount=6.0 role=7/Ace servername=East product="));
		ShadowLooper.idleMainLooper();
		// A pay call alone reports nothing to Lua. onSDKPayDone follows only when the SDK reports
		// the order as paid.
		assertFalse(logs("Lua").contains("onSDKPayDone"));

		JYGameSDKApi.getInstance().setPaid(true);
		try {
			SDKBridge.doRealPay("acc9", "3", 2, 6f, "{}", orderId);
			ShadowLooper.idleMainLooper();
		} finally {
			// Reset in finally so the paid flag on the shared SDK instance cannot leak into later
			// tests.
			JYGameSDKApi.getInstance().setPaid(false);
		}
		assertTrue(logs("Lua").endsWith("onSDKPayDone pay done\n"));
	}

	@Test
	public void aRefusedOrderStopsBeforeBilling() throws Exception {
		login();
		int before = orders.orders.size();
		// An empty account makes the server refuse the order. The dialog still closes, no order is
		// stored, and billing is never called.
		SDKBridge.doPay("", "3", 2, 6f, "{\"product_name\":\"Gems\"}");
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
		assertEquals(before, orders.orders.size());
		assertFalse(logs("JYGameSDKApi").contains("pay "));
	}
}

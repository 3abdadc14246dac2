package com.zqhy.sdk.platform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zqhy.sdk.callback.ExitCallBack;
import com.zqhy.sdk.callback.InitCallBack;
import com.zqhy.sdk.callback.LoginCallBack;
import com.zqhy.sdk.callback.PayCallBack;
import com.zqhy.sdk.callback.ReLoginCallBack;
import com.zqhy.sdk.model.PayParams;

import java.util.UUID;

/**
 * Stand-in for the login/pay SDK, a sign-in and billing service that is not rebuilt here. It logs
 * each call under the tag "JYGameSDKApi" and answers on the main thread, as the SDK does: init
 * succeeds; login signs in a new account with a uid, username and token that it makes; exit
 * exits; pay answers unpaid, unless a test has called setPaid(true).
 */
public class JYGameSDKApi {
	private static final String TAG = "JYGameSDKApi";
	private static JYGameSDKApi sInstance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mAccounts = 0;
	private boolean mPaid = false;

	public static JYGameSDKApi getInstance() {
		if (sInstance == null) {
			sInstance = new JYGameSDKApi();
		}
		return sInstance;
	}

	public void setLogger(boolean enable) {
		Log.i(TAG, "logger " + enable);
	}

	public void setFloatWindowLogger(boolean enable) {
		Log.i(TAG, "float window logger " + enable);
	}

	public void init(Activity activity, String pid, String appKey, final InitCallBack callBack) {
		Log.i(TAG, "init pid=" + pid);
		mHandler.post(new Runnable() {
			public void run() {
				callBack.onInitSuccess();
			}
		});
	}

	public void registerReLoginCallBack(ReLoginCallBack callBack) {
		Log.i(TAG, "relogin callback registered");
	}

	public void login(Activity activity, final LoginCallBack callBack) {
		final String uid = String.valueOf(++mAccounts);
		final String username = "player" + uid;
		final String token = UUID.randomUUID().toString();
		Log.i(TAG, "login " + username);
		mHandler.post(new Runnable() {
			public void run() {
				callBack.onLoginSuccess(uid, username, token);
			}
		});
	}

	public void exit(Activity activity, int type, final ExitCallBack callBack, Object extra) {
		Log.i(TAG, "exit");
		mHandler.post(new Runnable() {
			public void run() {
				callBack.onExit();
			}
		});
	}

	/** Billing: only a test's own call makes it answer paid. */
	public void setPaid(boolean paid) {
		mPaid = paid;
	}

	public void pay(Activity activity, PayParams p, final PayCallBack callBack) {
		Log.i(TAG, "pay order=" + p.out_trade_no + " username=" + p.username + " token=" + p.token
				+ " serverid=" + p.serverid + " amount=" + p.amount + " role=" + p.role_id + "/" + p.role_name
				+ " servername=" + p.servername + " product=" + p.product_name);
		final boolean paid = mPaid;
		mHandler.post(new Runnable() {
			public void run() {
				if (paid) {
					callBack.onPaySuccess("paid");
				} else {
					callBack.onPayFailure("unpaid");
				}
			}
		});
	}
}

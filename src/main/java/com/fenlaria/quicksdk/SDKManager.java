/*
 * Wraps the game SDK's init, login, logout and pay flow and keeps its state between calls.
 * onCreate stores the activity, enables SDK debug logging and starts init; a login asked for
 * before init succeeds is held by mGoLogin and replayed from onInitSuccess. Login success saves
 * the username and token and passes a JSON login record to the callback from the last doLogin.
 * Payment first creates an order on the order server, then doRealPay sends it to the SDK with the
 * saved login fields and the role data stored by doSubmitData.
 */
package com.fenlaria.quicksdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenlaria.plane.sdkmgr.Utils;
import com.zqhy.sdk.callback.ExitCallBack;
import com.zqhy.sdk.callback.InitCallBack;
import com.zqhy.sdk.callback.LoginCallBack;
import com.zqhy.sdk.callback.PayCallBack;
import com.zqhy.sdk.callback.ReLoginCallBack;
import com.zqhy.sdk.model.PayParams;
import com.zqhy.sdk.platform.JYGameSDKApi;
import com.zqhy.sdk.ui.FloatWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager 
{
	private static SDKManager sManager = null;
	/**
	 * Activity from onCreate; the lifecycle hooks and every SDK call use it, so onCreate must run
	 * before them.
	 */
	private Activity mContext = null;
	private SDKCallback mCallback = null;
	private Boolean isAdult = false; 
	private boolean mInitSuccess = false;
	private boolean mGoLogin = false;
    private String sGuid = "";
    
    /**
     * Role data saved by doSubmitData with type 1; empty until then.
     */
    private JSONObject jsonExData = new JSONObject();
    private String uid;


	
	public static SDKManager getInstance()
	{
		if(sManager == null)
		{
			sManager = new SDKManager();
		}
		
		return sManager;
	}
	
	public static Activity getContext()
	{
		return sManager == null ? null : sManager.mContext;
	}
	
    public void onAppCreate(Application app)
    {
    	
    }
    
    public void onAppTerminate(Application app)
    {
    	
    }
    
    public void onCreate(Activity act, Bundle savedInstanceState)
    {
        mContext = act;
        
    	JYGameSDKApi.getInstance().setLogger(true);//开启SDK控制台debug输出
    	JYGameSDKApi.getInstance().setFloatWindowLogger(true);//开启悬浮窗debug输出
        
        init();
    }
    
    public void onStart(Activity act)
    {
    	
    }
    
    public void onResume(Activity act)
    {	
    	FloatWindowManager.getInstance(mContext.getApplicationContext()).showFloat();

    }
    
    public void onPause(Activity act)
    {

    }
    
    public void onStop(Activity act)
    {
    	FloatWindowManager.getInstance(mContext.getApplicationContext()).hideFloat();
    }
    
    public void onRestart(Activity act)
    {
    	
    }

    public void onDestroy(Activity act)
    {
    	release();
    	FloatWindowManager.getInstance(mContext.getApplicationContext()).destroyFloat();
    }
    
    public void onNewIntent(Activity act,Intent intent)
    {
    	
    }

    public void onActivityResult(Activity act,int requestCode,int resultCode,Intent data)
    {
    }

    public void init() 
    {
        try 
        {
        	String strPid = "YOUR_PID";
    		String strAppkey = "YOUR_APP_KEY";
    		
    		JYGameSDKApi.getInstance().init(mContext, strPid, strAppkey, new InitCallBack() {
    			@Override
    			public void onInitSuccess() {
                    // Set before the pending login is replayed, so the doLogin below takes its SDK
                    // branch instead of setting mGoLogin again.
                    mInitSuccess = true;


    				JYGameSDKApi.getInstance().registerReLoginCallBack(reLoginCallBack);
    				// A login asked before init runs now.
    				if(mGoLogin)
    				{
    					mGoLogin = false;
    					doLogin(mCallback);
    				}
    			}
    			
    			@Override
    			public void onInitFailure(String message) {
    			}
    		});
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    
    public void release()
    {

    }
    
    
    ReLoginCallBack reLoginCallBack = new ReLoginCallBack() {
        
        @Override
        public void onReLogin() {

        }
    };

    public void doLogin(SDKCallback callback)
    {
    	// Each call replaces the stored callback, so results go to the last caller, including a
    	// login replayed after init.
    	mCallback = callback;
    	// Before init succeeds, only the flag is set; onInitSuccess then calls the SDK login.
    	if(!mInitSuccess)
    	{
    		mGoLogin = true;
    	}
    	else
    	{    		
			JYGameSDKApi.getInstance().login(mContext, new LoginCallBack() {
				@Override
				public void onLoginSuccess(String uid, String username, String token) 
				{
					// These fields are kept for doRealPay, which sends the username and token with
					// each payment.
					strUid = uid;
					strUsername = username;
					strToken = token;
					// The id passed on is the fixed platform string, not the SDK uid, which stays
					// only in strUid.
					onLoginCallback("jiuyao", token);
				}
				
				@Override
				public void onLoginFailure(String message)
				{
				}
				
				@Override
				public void onLoginCancel()
				{
				}
			});
    	}
    }

    String strUsername = "";
    String strToken = "";
    String strUid = "";
    private void onLoginCallback(String id, String token)
    {
    	try 
        {
            JSONObject jsonLogin = new JSONObject();
            // These keys form the login record the Lua side receives: a fixed platform id and
            // server paths, plus the id, token and username.
            jsonLogin.put("platformId", "jiuyao");
            jsonLogin.put("platformUrl", "/action/jiuyao/login");
            jsonLogin.put("id", id);
            jsonLogin.put("token", token);
            jsonLogin.put("username", strUsername);
            jsonLogin.put("orderUrl", "/action/jiuyao/createOrder");
            String strInfo = jsonLogin.toString();
            Log.e("55", strInfo);
            // mCallback is the SDKBridge from doLogin, which posts this text to the GL thread.
            mCallback.onLoginCallback(strInfo);
            
        } 
        catch (JSONException e) 
        {
            e.printStackTrace();
        }

    }

    public void doLogout() 
    {
    	JYGameSDKApi.getInstance().exit(mContext, 1, new ExitCallBack() {
			@Override
			public void onExit()
			{
				// The game is told before killProcess, since no code after that line runs in this
				// process.
				onLogoutCallback();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			
			@Override
			public void onContinueGame() 
			{
			}
			
			@Override
			public void onCancel()
			{
			}
			
		}, null);
    }
    
    private void onLogoutCallback()
    {
    	 // No login was asked yet, so there is no game callback to tell.
    	 if(mCallback != null)
    		 mCallback.onLogoutCallback();
    }

    public void doPay(String account, String server, int type, float money, String data)
    {
    	String productName = "";
		try {
			// If data is not JSON or has no product_name, productName stays empty and the order is
			// still requested.
			productName = new JSONObject(data).getString("product_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	// Both order_server and cid come from manifest meta-data through Utils.getString, which
    	// returns "0" for a missing key.
    	String url = Utils.getString(getContext(), "order_server") + "/action/jiuyao/createOrder";
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("acc", account);
    	params.put("serid", server);
    	// A money of 6.0f is sent as "6.0", and type 3 as "3".
    	params.put("money", String.valueOf(money));
    	params.put("rechtype", type+"");
    	String cid = Utils.getString(getContext(), "cid");
    	params.put("regid", cid);
    	params.put("subject", productName);
    	
    	// 先向服务器创建订单，成功后再调用SDK支付
    	HttpAsyncTask task = new HttpAsyncTask(getContext(), url, params, 
				new HttpAsyncTaskListener(){
			@Override
			public void onHttpFinish(boolean result, String httpData) {
				// Only a finished request whose JSON status is 0 leads to payment; any other
				// status, bad JSON or a failed request ends the flow with no callback.
				if(result){
					try {
						JSONObject json = new JSONObject(httpData);
						int status = json.getInt("status");
						if(status == 0){
							String order = json.getString("orderId");
							doRealPay(account,server,type, money, data,order);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		task.setMessage("姝ｅ湪鍒涘缓璁㈠崟...");
		task.execute();
    }
    
	public void doRealPay(String account,String server,int type, float money, String data, String order){
        String roleId = "0";
        String roleName = "";
        String serverName = "";
        
        try {
			// Fields are read in order and the first missing one throws, so with no submitted role
			// data all three keep their defaults "0", "" and "".
			roleId = jsonExData.getString("role_id");
			roleName = jsonExData.getString("role_name");
			serverName = jsonExData.getString("server_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		String goodName = "\u95bd\u8364\u7176" + money ;
		
		PayParams payParams = new PayParams();
		payParams.out_trade_no = order;
		payParams.username = strUsername;
		payParams.token = strToken;
		// server must be decimal integer text; otherwise Integer.valueOf throws
		// NumberFormatException.
		payParams.serverid = Integer.valueOf(server);
		payParams.amount = money;
		payParams.role_id = roleId;
		payParams.role_name = roleName;
		payParams.product_name = goodName;
		payParams.servername = serverName;
		
		JYGameSDKApi.getInstance().pay(mContext, payParams, new PayCallBack() {
			@Override
			public void onPaySuccess(String message) {
				Log.e("paysuccess",message);
				
				// Only success reaches the game; failure and cancel are only logged.
				onPayCallback();
			}
			
			@Override
			public void onPayFailure(String message) {
				Log.e("payfailure",message);
			}
			
			@Override
			public void onPayCancel() {
				Log.e("payCancel","payCancel");
			}
		});
    	
    }
    
    private void onPayCallback()
    {
    	mCallback.onPayCallback();
    }
    
    public void doSubmitData(final int type, final String jsonData){
    	
    	// Other types are ignored; a type-1 payload that is not JSON leaves the previous role data
    	// in place.
    	if(type == 1){
    		try {
				jsonExData = new JSONObject(jsonData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
}

package com.zqhy.sdk.model;

/** Stand-in for the login/pay SDK's payment parameters: the fields that SDKManager.doRealPay sets. */
public class PayParams {
	public String out_trade_no;
	public String username;
	public String token;
	public int serverid;
	public float amount;
	public String role_id;
	public String role_name;
	public String product_name;
	public String servername;
}

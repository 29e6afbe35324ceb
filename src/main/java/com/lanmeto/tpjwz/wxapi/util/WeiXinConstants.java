/*
 * Static WeChat constants giving the app id, app secret, merchant partner id and the fixed pay
 * package value.
 */
package com.lanmeto.tpjwz.wxapi.util;

public class WeiXinConstants {
	public static final String PARTNER_ID = "商户号";  
	public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";  
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";  
	public static final String PACKAGE_VALUE = "Sign=WXPay"; 
}

/*
 * Exposes WeChat sharing, payment and login calls to page scripts as a Rhino scriptable object.
 * Construction copies the app id, secret and partner id from the OA settings into static fields
 * and initialises the SDK engine. Share and pay methods parse a JSON options object from the first
 * script argument, take a callback from the second, and hand both to ExmobiSdkWeixinEngine. The
 * OAuth methods instead build a request URL, post it as a WeiXinRequestEvent coded 601 to 604, and
 * keep the script callback in a static field. The static handler later matches the reply's arg1 to
 * that field, so each kind notifies only its latest caller; onDestroy clears them all.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.WeiXinRequestEvent;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.export.weixin.ExmobiSdkWeixinEngine;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;
import org.mozilla.javascript.ScriptableObject;

public class JSWeixinUtil extends ScriptableObject{
	/**
	 * Replaced in initWeiXinUtil whenever the OA settings hold a non-empty weixinkey; used in the
	 * access-token and refresh URLs and as the starting appId in payOrder.
	 */
	public static String APPID = "YOUR_WEIXIN_APP_ID";
	public static String AppSecret = "YOUR_WEIXIN_APP_SECRET";
	public static int loginCode = 11011;
	public static String PARTNERID = "";
	/**
	 * These four callbacks are static so the static handler can reach them; each is overwritten by
	 * the latest request of its kind and read when the matching reply arrives.
	 */
	public static Function getAccessTokenCallBackFun;
	public static Function authAccessTokenCallBackFun;
	public static Function refreshAccessTokenCallBackFun;
	public static Function getUserInfoCallBackFun;
	private static final int THUMB_SIZE = 150;
	
	public JSWeixinUtil(){
		
	};
	/**
	 * Prefers the page's own context and falls back to the application context when the window has
	 * no page or the page has no context, then runs the shared static initialisation.
	 */
	public JSWeixinUtil(JSWindowValue glob_){
		this.glob_ = glob_;
		Context appcontext = null;
		if (glob_.page_ != null && glob_.page_.context_ != null) {
			appcontext = glob_.page_.context_;
		} else {
			appcontext = GaeaMain.getContext();
		}
		JSWeixinUtil.initWeiXinUtil(glob_, appcontext);
	}
	
	public JSWeixinUtil(JSWindowValue glob_,Object[] arg0){
		this(glob_);
	};
	
	/**
	 * Besides unregistering from the engine, clearing the static callbacks means a reply that
	 * reaches the handler afterwards finds a null callback and is not delivered.
	 */
	@Override
	public void onDestroy() {
        super.onDestroy();
        unRegisterApp();
        getAccessTokenCallBackFun = null;
        authAccessTokenCallBackFun = null;
        refreshAccessTokenCallBackFun = null;
        getUserInfoCallBackFun = null;
    }
	public void unRegisterApp() {
		ExmobiSdkWeixinEngine.unRegisterApp();
	}
	/**
	 * Each setting overrides its field only when the settings object exists and the value is
	 * non-empty; otherwise the earlier value, from a previous call or the initial one, is kept.
	 * The engine is then initialised with whatever APPID results.
	 */
	public static void initWeiXinUtil(JSWindowValue glob_ , Context context) {
		if (Global.getOaSetInfo()!=null && Global.getOaSetInfo().weixinkey!=null &&  Global.getOaSetInfo().weixinkey.length()>0) {
			APPID = Global.getOaSetInfo().weixinkey;
		}
		if (Global.getOaSetInfo()!=null && Global.getOaSetInfo().weixinappsecret!=null &&  Global.getOaSetInfo().weixinappsecret.length()>0) {
			AppSecret = Global.getOaSetInfo().weixinappsecret;
		}
		if (Global.getOaSetInfo()!=null && Global.getOaSetInfo().weixinpartnerid!=null &&  Global.getOaSetInfo().weixinpartnerid.length()>0) {
			PARTNERID = Global.getOaSetInfo().weixinpartnerid;
		}
		ExmobiSdkWeixinEngine.init(glob_, APPID, context);
	}
	 @Override
	public String getClassName(){
	    	return "JSWeixinUtil";
	 }
	    
	 public boolean jsFunction_isWeixinInstalled(Object[] arg0){
		 return ExmobiSdkWeixinEngine.isWeixinInstalled();
	  }

	/**
	 * Records the last share kind requested, 0 text, 1 image, 2 web page, and is -1 until a share
	 * is called; this instance is passed to the engine alongside each share.
	 */
	public int sendType = -1;
	public Function onTextcallback = null;
	public Function onimagecallback = null;
	public Function webPageCallback = null;
	
	
	
	/**
	 * sendType is set before the argument count is checked, but sending happens only with exactly
	 * two arguments: an options object with type and text keys, and a callback. A missing key
	 * keeps its default, and empty text sends nothing. For example {type:'timeline', text:'hi'}
	 * sends 'hi' with scene 1; any other type gives scene 0.
	 */
	public void jsFunction_shareText(Object[] arg0){
		if (arg0!=null && arg0.length>0) {
			sendType = 0;
			String type = "session";
			String text = "";
				if (arg0!=null) {
					switch (arg0.length) {
					case 2:
	// The script value is serialised to a JSON string and reparsed with org.json; a parse failure
	// leaves jsonData null, so both keys keep their defaults and nothing is sent.
	String jsonArg0= org.mozilla.javascript.Context.jsonToString(arg0[0]);
						JSONObject jsonData = null;
						if (jsonArg0!=null && jsonArg0.length()>0) {
							try {
								jsonData = new JSONObject(jsonArg0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (jsonData!=null) {
							try {
								type = jsonData.getString("type");
								} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (jsonData!=null) {
							try {
								text= jsonData.getString("text");
								} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						onTextcallback= JSUtil.getParamFunction(arg0, 1);
						
						if (text != null && text.length() != 0) {
							int mType = 0;
							if (type != null && type.equals("timeline")) {
								mType = 1;
				}
			
							ExmobiSdkWeixinEngine.sendText(text, mType, null, this,null);
			}
			
						
						break;
					default:
						break;
			}
		}
	}
	}
	
	
	/**
	 * Same two-argument shape as shareText, with imgPath in place of text. A non-empty path is
	 * resolved through Utils.getFilePath against the page's app id, or an empty id when there is
	 * no page context, before the image is sent.
	 */
	public void jsFunction_shareImage(Object[] arg0){
		if (arg0!=null && arg0.length>0) {
			sendType = 1;
			String type = "session";
			String imgPath = "";
			if (arg0!=null) {
				switch (arg0.length) {
				case 2:
	String jsonArg0= org.mozilla.javascript.Context.jsonToString(arg0[0]);
				JSONObject jsonData = null;
				if (jsonArg0!=null && jsonArg0.length()>0) {
						try {
							jsonData = new JSONObject(jsonArg0);
						} catch (JSONException e) {
							e.printStackTrace();
			}
				}
				if (jsonData!=null) {
						try {
							type = jsonData.getString("type");
						} catch (JSONException e) {
							e.printStackTrace();
			}
				}
				if (jsonData!=null) {
						try {
							imgPath= jsonData.getString("imgPath");
						} catch (JSONException e) {
							e.printStackTrace();
			}
				}
				
				onimagecallback= JSUtil.getParamFunction(arg0, 1);
				
				if (imgPath != null && imgPath.length() != 0) {
					String appid;
	
					if (glob_.page_ != null && glob_.page_.context_ != null) {
						appid = glob_.page_.appid_;
					} else {
						appid = "";
	}

					imgPath = Utils.getFilePath(appid, imgPath, "");
					int mType = 0;
					if (type != null && type.equals("timeline")) {
						mType = 1;
	}
				
					ExmobiSdkWeixinEngine.sendImage(imgPath, mType, null, this, null);
	}
				
				
				
				break;
				default:
					break;
			}
		}
	}
	}
	
	/**
	 * Accepts one or more arguments, and the whole options JSON string, not single fields, goes to
	 * sendWebPage. Only type is read here to choose the scene, and a second argument, if given,
	 * supplies webPageCallback.
	 */
	public void jsFunction_shareNews(Object[] arg0){
		String type = "session";
		if (arg0!=null && arg0.length>0) {
			sendType = 2;
			String jsonArg0= org.mozilla.javascript.Context.jsonToString(arg0[0]);
			if(jsonArg0 != null && jsonArg0.length()>0){
				JSONObject jsonData = null;
				try {
					jsonData = new JSONObject(jsonArg0);
				} catch (JSONException e) {
					e.printStackTrace();
					// An options value that does not parse as a JSON object ends the call before
					// anything is sent.
					return;
				}
				try {
					if (jsonData!=null) {
							try {
								type = jsonData.getString("type");
								} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					
					webPageCallback= JSUtil.getParamFunction(arg0, 1);
					} catch (Exception e1) {
						e1.printStackTrace();
				return;
			}
			
	
				int mType = 0;
				if (type != null && type.equals("timeline")) {
					mType = 1;
			}
			
				ExmobiSdkWeixinEngine.sendWebPage(jsonArg0, mType,null, this, null);
			}
		}
	}
		
	
	
	/**
	 * Reads eight order fields. appId, appSecret and partnerId start from the configured statics,
	 * and the rest from empty strings. A missing key keeps its starting value: {appId:'x',
	 * orderId:'1'} pays with appId x, the configured partner id, and empty nonce, timestamp,
	 * package and sign.
	 */
	public void jsFunction_payOrder(Object[] arg0){
		if (arg0!=null && arg0.length>0) {
	String jsonArg0= org.mozilla.javascript.Context.jsonToString(arg0[0]);
			if (jsonArg0!=null && jsonArg0.length()>0) {
				JSONObject jsonData = null;
				try {
					jsonData = new JSONObject(jsonArg0);
				} catch (JSONException e1) {
					e1.printStackTrace();
					// An order string that does not parse ends the call without reaching the
					// engine.
					return;
				}
				String appId = APPID;
				String appSecret = AppSecret;
				String partnerId = PARTNERID;
				String orderId = "";
				String nonceStr = "";
				String timestamp = "";
				String packagevalue = "";
				String sign = "";
	
				try {
					if (jsonData!=null) {
						try {
							appId = jsonData.getString("appId");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (jsonData!=null) {
						try {
							appSecret = jsonData.getString("appSecret");
						} catch (JSONException e) {
							e.printStackTrace();
						}
							}
					if (jsonData!=null) {
						try {
							partnerId = jsonData.getString("partnerId");
						} catch (JSONException e) {
							e.printStackTrace();
						}
							}
					if (jsonData!=null) {
						try {
							orderId = jsonData.getString("orderId");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					if (jsonData!=null) {
						try {
							nonceStr = jsonData.getString("nonceStr");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					if (jsonData!=null) {
						try {
							timestamp = jsonData.getString("timestamp");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (jsonData!=null) {
						try {
							packagevalue = jsonData.getString("package");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (jsonData!=null) {
						try {
							sign = jsonData.getString("sign");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// Re-initialisation runs only when the order names a different appId. It
					// reloads config, then initialises the engine with the order's appId, the
					// same id that sendPayReq below receives.
					if (appId!=null && appId.length()>0 && !appId.equals(APPID)) {
						Context appcontext = null;
						if (glob_.page_ != null && glob_.page_.context_ != null) {
							appcontext = glob_.page_.context_;
						} else {
							appcontext = GaeaMain.getContext();
						}
						JSWeixinUtil.initWeiXinUtil(glob_, appcontext);
						ExmobiSdkWeixinEngine.init(glob_,appId,appcontext);
					}
					
					// This callback goes directly to sendPayReq instead of into a field on this
					// object or a static.
					Function onSentCallback= JSUtil.getParamFunction(arg0, 1);
					
					ExmobiSdkWeixinEngine.sendPayReq(appId, partnerId,
							orderId, nonceStr, timestamp, packagevalue, sign,onSentCallback);
	
					} catch (Exception e) {
					// Any runtime failure while reading fields or calling the engine is only
					// printed; nothing is reported back to the script from here.
					e.printStackTrace();
									}
								}
							}
						}
					
    
    /**
     * 是否支持微信支付
     */
	 public boolean jsFunction_isSupportPay(Object[] arg0){
		 return ExmobiSdkWeixinEngine.isSupportPay();
	  }
	 /**
	  * With exactly two arguments, scope and state are read (each empty if missing or if the JSON
	  * fails to parse) and passed with the callback to the engine. Unlike the token calls, nothing
	  * is posted to the event manager and no static callback is kept.
	  */
	 public void jsFunction_getAuthCode(Object[] arg0){
			if (arg0!=null) {
				switch (arg0.length) {
				case 2:
	String jsonArg0= org.mozilla.javascript.Context.jsonToString(arg0[0]);
					if (jsonArg0!=null && jsonArg0.length()>0) {
						JSONObject jsonData = null;
						try {
							jsonData = new JSONObject(jsonArg0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String scope = "";
						if (jsonData != null) {
							try {
								scope = jsonData.getString("scope");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						String state = "";
						if (jsonData != null) {
							try {
								state = jsonData.getString("state");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Function getAuthCodeCallBackFun = JSUtil.getParamFunction(arg0, 1);
						
						ExmobiSdkWeixinEngine.getAuthCode(scope, state, getAuthCodeCallBackFun);
					}
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Exchanges an authorisation code for a token. The oauth2 access_token URL is built from
		 * the static APPID and AppSecret plus the script's code, so code 'abc' ends the query with
		 * code=abc&grant_type=authorization_code. It is posted as event type 3 with request code
		 * 601, which the handler routes to getAccessTokenCallBackFun.
		 */
		public void jsFunction_getAccessToken(Object[] arg0) {
			if (arg0 != null) {
				switch (arg0.length) {
				case 2:
					String jsonArg1 = org.mozilla.javascript.Context.jsonToString(arg0[0]);
					if (jsonArg1!=null && jsonArg1.length()>0) {
						JSONObject jsonData = null;
						try {
							jsonData = new JSONObject(jsonArg1);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if (jsonData != null) {
							String code = "";
							try {
								code = jsonData.getString("code");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (code != null && code.length() > 0) {
								String accessTokenApi = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
										+ APPID
										+ "&secret="
										+ AppSecret
										+ "&code=" + code + "&grant_type=authorization_code";
								
								WeiXinRequestEvent eventReq = new WeiXinRequestEvent(601);
		        				eventReq.url_ = accessTokenApi;
		        				
	        					EventManager.getInstance(). postEvent(3, eventReq,GaeaMain.getContext());
							}
						}
					}
					// The callback is stored even when no request was posted because the code was
					// missing or empty, replacing any earlier getAccessToken callback.
					getAccessTokenCallBackFun = JSUtil.getParamFunction(arg0, 1);
					break;
				default:
					break;
				}
			}
		}
		
		/**
		 * Posts request 602 with access_token and openid in the query. Unlike getAccessToken there
		 * is no emptiness check, so missing keys still post a request with empty values, such as
		 * access_token=&openid=.
		 */
		public void jsFunction_authAccessToken(Object[] arg0) {
			if (arg0 != null) {
				switch (arg0.length) {
				case 2:
					String jsonArg1 = org.mozilla.javascript.Context.jsonToString(arg0[0]);
					if (jsonArg1!=null && jsonArg1.length()>0) {
						JSONObject jsonData = null;
						try {
							jsonData = new JSONObject(jsonArg1);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if (jsonData != null) {
							String access_token = "";
							try {
								access_token = jsonData.getString("access_token");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String openid = "";
							try {
								openid = jsonData.getString("openid");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							String refreshTokenApi = "https://api.weixin.qq.com/sns/auth?access_token="
									+ access_token
									+ "&openid="
									+ openid;
							WeiXinRequestEvent eventReq = new WeiXinRequestEvent(602);
	        				eventReq.url_ = refreshTokenApi;
	        				
				        	EventManager.getInstance(). postEvent(3, eventReq,GaeaMain.getContext());
						}
					}
					authAccessTokenCallBackFun = JSUtil.getParamFunction(arg0, 1);
					break;
				default:
					break;
				}
			}
		}
		
		/**
		 * Posts request 603 to the refresh endpoint with the static APPID and the script's
		 * refresh_token; a missing refresh_token leaves that parameter empty. Unlike the other
		 * token calls, there is no check that the serialised options are non-empty.
		 */
		public void jsFunction_refreshAccessToken(Object[] arg0) {
			if (arg0 != null) {
				switch (arg0.length) {
				case 2:
					String jsonArg1 = org.mozilla.javascript.Context.jsonToString(arg0[0]);
					JSONObject jsonData = null;
					try {
						jsonData = new JSONObject(jsonArg1);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (jsonData != null) {
						String refresh_token = "";
						try {
							refresh_token = jsonData.getString("refresh_token");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						String authApi = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid="
								+ APPID
								+ "&grant_type=refresh_token"
								+ "&refresh_token="
								+ refresh_token;
						WeiXinRequestEvent eventReq = new WeiXinRequestEvent(603);
        				eventReq.url_ = authApi;
        				
			        	EventManager.getInstance(). postEvent(3, eventReq,GaeaMain.getContext());
					}
					refreshAccessTokenCallBackFun = JSUtil.getParamFunction(arg0, 1);
					break;
				default:
					break;
				}
			}
		}


		/**
		 * Delivers HTTP replies to script. arg1 selects the callback, with 601 to 604 matching the
		 * request codes above; any other value leaves it null, so the reply is parsed but not
		 * delivered. obj is read as the response body string. Built with the no-argument Handler
		 * constructor, it runs on the Looper of the thread that first initialises this class.
		 */
		public final static Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Function callback = null;
				JSONObject jsonObj = null;
				String showMsg = "";
				switch (msg.arg1) {
				case 601:
					callback = getAccessTokenCallBackFun;
					break;
				case 602:
					callback = authAccessTokenCallBackFun;
					break;
				case 603:
					callback = refreshAccessTokenCallBackFun;
					break;
				case 604:
					callback = getUserInfoCallBackFun;
					break;
				default:
					break;
				}
				try {
					if (msg.obj != null) {
						jsonObj = new JSONObject((String) msg.obj);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonObj != null) {
					String errcode = "";
					try {
						errcode = jsonObj.getString("errcode");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					// getString throws when errcode is absent, leaving it empty, so a body without
					// errcode is given errcode 0; a body that already carries one is passed
					// through unchanged.
					if (errcode==null || errcode.length() <= 0) {
						try {
							jsonObj.put("errcode", 0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// A null or unparsable body is replaced by an object holding errcode 7001 and
					// the localised network-failure message.
					jsonObj = new JSONObject();
					int showCode = 7001;
					try {
						jsonObj.put("errcode", showCode);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					showMsg = ResMng.getResString("exmobi_res_msg_netconnectfail", GaeaMain.getContext());
					try {
						jsonObj.put("errmsg", showMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				String jsonStr = "";
				if (jsonObj != null) {
					jsonStr = jsonObj.toString();
				}
				// jsonObj is never null at this point, so the reply is wrapped as NativeJson and
				// passed whenever a callback is registered for its code.
				if (jsonStr!=null && jsonStr.length() > 0) {
					NativeJson object = new NativeJson(jsonStr);
					try {
						if (callback != null) {
							Object[] obj = new Object[1];
							obj[0] = object;
							callback.call(obj);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		};
		
		/**
		 * Same shape as authAccessToken, but it queries the userinfo endpoint and posts request
		 * 604, so the reply reaches getUserInfoCallBackFun.
		 */
		public void jsFunction_getUserInfo(Object[] arg0) {
			if (arg0 != null) {
				switch (arg0.length) {
				case 2:
					String jsonArg1 = org.mozilla.javascript.Context.jsonToString(arg0[0]);
					if (jsonArg1!=null && jsonArg1.length()>0) {
						JSONObject jsonData = null;
						try {
							jsonData = new JSONObject(jsonArg1);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if (jsonData != null) {
							String access_token = "";
							try {
								access_token = jsonData.getString("access_token");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String openid = "";
							try {
								openid = jsonData.getString("openid");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							String userInfoApi = "https://api.weixin.qq.com/sns/userinfo?access_token="
									+ access_token
									+ "&openid="
									+ openid;
							WeiXinRequestEvent eventReq = new WeiXinRequestEvent(604);
	        				eventReq.url_ = userInfoApi;
	        				
				        	EventManager.getInstance(). postEvent(3, eventReq,GaeaMain.getContext());
						}
					}
					getUserInfoCallBackFun = JSUtil.getParamFunction(arg0, 1);
					break;
				default:
					break;
				}
			}
		}
	 
	 
}

/*
 * Lets scripts query and drive a QQ login and share engine through ExmobiSdkQQEngine, which is
 * initialised with the page context whenever a window-taking constructor runs. Most functions
 * expect two arguments: an options object, which is serialised with Context.jsonToString and
 * parsed as a JSONObject, and a callback function. Options that are missing or unreadable fall
 * back to defaults, and the errors are only printed. The three share functions differ in the share
 * type code passed to shareQQMessage, their default target, and whether title, url and description
 * are read. Image paths are resolved against the calling page before they are handed to the
 * engine.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.export.qq.ExmobiSdkQQEngine;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class JSQqUtil extends ScriptableObject {

	public static String mAppid = null;

	public JSQqUtil() {

	}

	/**
	 * Both window constructors initialise the engine, so a second instance initialises it again
	 * with the current page's context.
	 */
	public JSQqUtil(JSWindowValue win, Object[] initArgs) {
		super();
		glob_ = win;
		init(glob_.getWindow().page_.getContext());
	}

	public JSQqUtil(JSWindowValue win) {
		super();
		glob_ = win;
		init(glob_.getWindow().page_.getContext());
	}

	private void init(Context context) {
		ExmobiSdkQQEngine.init(context);

	}

	/**
	 * Scans every installed package for an exact package-name match. The params argument is
	 * ignored.
	 */
	public boolean jsFunction_isQQInstalled(Object[] params) {
		String packageName = "com.tencent.mobileqq";// QQ
		List<PackageInfo> list = GaeaMain.getContext().getPackageManager()
				.getInstalledPackages(0);

		for (PackageInfo p : list) {
			if (packageName != null && packageName.equals(p.packageName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Acts only with exactly two arguments; other counts, or a null args array, return without
	 * calling the engine.
	 */
	public void jsFunction_login(Object[] args) {
		if (args != null) {
			switch (args.length) {
			case 2: {
				// A null or empty string, or a parse failure, leaves jsonParams null, so scope is
				// sent as "".
				String paramsStr = org.mozilla.javascript.Context
						.jsonToString(args[0]);
				JSONObject jsonParams = null;
				if ((paramsStr != null) && (paramsStr.length() > 0)) {
					try {
						jsonParams = new JSONObject(paramsStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				String scope = "";
				if (jsonParams != null) {
					try {
						// A missing "scope" key throws JSONException, which is printed, and scope
						// keeps "".
						scope = (String) jsonParams.getString("scope");
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// The callback is taken from the second argument and handed to the engine, which
				// reports the login result through it.
				Function onLoginFunction = JSUtil.getParamFunction(args, 1);
				ExmobiSdkQQEngine.login( scope, onLoginFunction);
				break;
			}
			default:
				break;
			}
		}

	}

	public void jsFunction_logout(Object[] params) {
		ExmobiSdkQQEngine.logout();
	}

	public boolean jsFunction_isLogin(Object[] params) {
		return ExmobiSdkQQEngine.isLogin();

	}

	public void jsFunction_getUserInfo(Object[] args) {
		if (args != null) {
			switch (args.length) {
			case 2: {
				String paramsStr = org.mozilla.javascript.Context
						.jsonToString(args[0]);
				JSONObject jsonParams = null;
				if ((paramsStr != null) && (paramsStr.length() > 0)) {
					try {
						jsonParams = new JSONObject(paramsStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// As with scope in login, a missing or unparsable "token" leaves it as "".
				String token = "";
				if (jsonParams != null) {
					try {
						token = (String) jsonParams.getString("token");

					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				Function getUserInfoFuntion = JSUtil.getParamFunction(args, 1);

				ExmobiSdkQQEngine.getUserInfo(token, getUserInfoFuntion);
				break;
			}
			default:
				break;
			}
		}
	}

	public void jsFunction_shareImage(Object[] args) {
		if (args != null) {
			switch (args.length) {
			case 2: {
				String paramsStr = org.mozilla.javascript.Context
						.jsonToString(args[0]);
				JSONObject jsonParams = null;
				if ((paramsStr != null) && (paramsStr.length() > 0)) {
					try {
						jsonParams = new JSONObject(paramsStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Defaults to "QFriend" when the options are unreadable or have no "type".
				String type = "QFriend";
				if (jsonParams != null) {
					try {
						type = (String) jsonParams
								.getString("type");

					}catch (JSONException e) {
						e.printStackTrace();
					}
				}

				String imagePath = "";
				if (jsonParams != null) {
					try {
						// If "imgPath" is missing, the throw skips path resolution and imagePath
						// stays "".
						imagePath = (String) jsonParams
								.getString("imgPath");
						HtmlPage targetPage = null;
						// Relative paths resolve against this window's page, or against the page
						// returned by Utils.getPageButAlertPage when the window has none.
						if (glob_.page_ != null) {
							targetPage = glob_.page_;
						} else {
							targetPage = Utils.getPageButAlertPage();
						}

						imagePath = Utils.getFileFullPath(targetPage.appid_,
								imagePath, targetPage.pageLocation_,
								targetPage.pushidentifier_);

					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Function onShareImageFuntion = JSUtil.getParamFunction(args, 1);
				// Type code 1 is sent with empty title, url and description; only the image path
				// and target come from the options.
				int shareType = 1;
				String title="";
				String url="";
				String description="";
				String thumimgPath = null;
				ExmobiSdkQQEngine.shareQQMessage(title, description, shareType, url, imagePath, type, onShareImageFuntion, null);
				break;
			}
			default:
				break;
			}
		}
	}

	public void jsFunction_shareNews(Object[] args) {
		if (args != null) {
			switch (args.length) {
			case 2: {
				String paramsStr = org.mozilla.javascript.Context
						.jsonToString(args[0]);
				JSONObject jsonParams = null;
				if ((paramsStr != null) && (paramsStr.length() > 0)) {
					try {
						jsonParams = new JSONObject(paramsStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Unlike shareImage, the default target here is "QZone".
				String type = "QZone";
				if (jsonParams != null) {
					try {
						type = (String) jsonParams
								.getString("type");

					}catch (JSONException e) {
						e.printStackTrace();
					}
				}

				String imagePath = "";
				if (jsonParams != null) {
					try {
						imagePath = (String) jsonParams
								.getString("imgPath");
						HtmlPage targetPage = null;
						if (glob_.page_ != null) {
							targetPage = glob_.page_;
						} else {
							targetPage = Utils.getPageButAlertPage();
						}

						imagePath = Utils.getFileFullPath(targetPage.appid_,
								imagePath, targetPage.pageLocation_,
								targetPage.pushidentifier_);

					}catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Function onShareImageFuntion = JSUtil.getParamFunction(args, 1);
				// Type code 2 also reads title, url and description, each falling back to ""
				// independently when its key is absent.
				int shareType = 2;
				String title="";
				if (jsonParams != null) {
					try {
						title = (String) jsonParams
								.getString("title");

					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
				String url="";
				if (jsonParams != null) {
					try {
						url = (String) jsonParams
								.getString("url");

					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				String description="";
				if (jsonParams != null) {
					try {
						description = (String) jsonParams
								.getString("description");

					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
				String thumimgPath = null;
				ExmobiSdkQQEngine.shareQQMessage(title, description, shareType, url, imagePath, type, onShareImageFuntion, null);
				break;
			}
			default:
				break;
			}
		}
	}

	public void jsFunction_shareMusic(Object[] args) {
		if (args != null) {
			switch (args.length) {
			case 2: {
				String paramsStr = org.mozilla.javascript.Context
						.jsonToString(args[0]);
				JSONObject jsonParams = null;
				if ((paramsStr != null) && (paramsStr.length() > 0)) {
					try {
						jsonParams = new JSONObject(paramsStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				String type = "QZone";
				if (jsonParams != null) {
					try {
						type= (String) jsonParams
								.getString("type");

					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
				String imagePath = "";
				if (jsonParams != null) {
					try {
						imagePath = (String) jsonParams
								.getString("imgPath");

						HtmlPage targetPage = null;
						if (glob_.page_ != null) {
							targetPage = glob_.page_;
						} else {
							targetPage = Utils.getPageButAlertPage();
						}

						imagePath = Utils.getFileFullPath(targetPage.appid_,
								imagePath, targetPage.pageLocation_,
								targetPage.pushidentifier_);

					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Function onShareImageFuntion = JSUtil.getParamFunction(args, 1);
				// Type code 3 reads the same fields as shareNews and has the same "QZone" default;
				// only the code passed to shareQQMessage differs.
				int shareType = 3;
				String title="";
				if (jsonParams != null) {
					try {
						title= (String) jsonParams
								.getString("title");

					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
				String url="";
				if (jsonParams != null) {
					try {
						url= (String) jsonParams
								.getString("url");

					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				String description="";
				if (jsonParams != null) {
					try {
						description= (String) jsonParams
								.getString("description");

					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
				String thumimgPath = null;
				ExmobiSdkQQEngine.shareQQMessage(title, description, shareType, url, imagePath, type, onShareImageFuntion, null);
				break;
			}
			default:
				break;
			}
		}
	}

}

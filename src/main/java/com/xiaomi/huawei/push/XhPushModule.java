/*
 * Bridges JavaScript calls from the web container's module API (the jsmethod_ methods) to the
 * Alibaba Cloud push SDK's CloudPushService. Each call checks its required options, calls the SDK,
 * and turns the result into a JSON reply: a status flag, plus an errorCode/errorMessage object on
 * failure. Push events reach the page through four static listener contexts. When a listener
 * registers, events queued in LitePrefs under that event's key prefix are replayed to it and then
 * deleted. Registration state is polled from LitePrefs once a second until a final answer exists.
 * Sound-file paths are resolved to a local File, and asset files are copied out to external
 * storage first.
 */
package com.xiaomi.huawei.push;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.BasicCustomPushNotification;
import com.alibaba.sdk.android.push.notification.CustomNotificationBuilder;
import com.duanze.litepreferences.LitePrefs;
import com.duanze.litepreferences.model.Pref;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DefaultLocale is suppressed for the locale-free toLowerCase call that getRealPath applies to
 * asset file names.
 */
@SuppressLint({ "UseSparseArrays", "DefaultLocale" })
public class XhPushModule extends UZModule {
	
	// Used only as the tag for the debug logs in addEventListener.
	static String TAG = "com.xiaomi.huawei.push.XhPushModule";
	// Fills the static error map that isRegisterEvenType uses for messages. Because the map is
	// static, each new module instance replaces it with a fresh map that holds the same entries.
	public XhPushModule(UZWebView webView) {
		super(webView);
		errorPublicDic = new HashMap<String, String>();
		
        // This class uses -1 itself for rejected arguments. A stored -2 means initialisation is
        // unfinished, so isRegisterEvenType keeps polling instead of reporting it.
        errorPublicDic.put("-1", "错误的参数");
        errorPublicDic.put("-2", "初始化未完成");
        errorPublicDic.put("1011","appKey配置错误");
		errorPublicDic.put("1012","appSecret配置错误");
		errorPublicDic.put("1013","session初始化失败");
		errorPublicDic.put("1014","连接AS错误，检查网络连接");
		errorPublicDic.put("1015","sid获取失败");
		errorPublicDic.put("2001","标签输入为空");
		errorPublicDic.put("2002","appId错误");
		errorPublicDic.put("2003","标签请求错误");
		errorPublicDic.put("3001","acount参数输入错误");
		errorPublicDic.put("3002","推送通道关闭");
		errorPublicDic.put("3003","绑定账号请求超时");
		errorPublicDic.put("3004","绑定账号状态码错误");
		errorPublicDic.put("4001","别名输入为空");
		errorPublicDic.put("5001","VIP请求状态码错误");
		errorPublicDic.put("5002","VIP请求连接错误");
		errorPublicDic.put("5003","VIP请求服务错误");
		errorPublicDic.put("5004","VIP参数生成错误");
		errorPublicDic.put("6001","其他输入错误");
	}
	// The last four constants are the LitePrefs key prefixes that addEventListener scans for
	// queued events of each kind.
	public static String RegisterMessageKey = "RegisterMessage";
	public static String OnMessageKey = "onMessage";
	public static String OnNotificationKey = "onNotification";
	public static String OnNotificationOpenedKey = "onNotificationOpened";
	public static String OnNotificationRemovedKey = "onNotificationRemoved";

	// One listener context per event kind, held statically, so it is shared by every module
	// instance. Registering again for the same name replaces the previous context.
	public static UZModuleContext onMessageJsCallback;
	public static UZModuleContext onNotificationJsCallback;
	public static UZModuleContext onNotificationOpenedJsCallback;
	public static UZModuleContext onNotificationRemovedJsCallback;

	// Keys are error codes as strings. A lookup with "1011" finds its entry, but a code stored in
	// any other form falls back to the unknown-error text.
	private static HashMap<String, String> errorPublicDic = new HashMap<String, String>();

	// Stores the context under the event name given in the name option, then replays queued events
	// for that name. Each LitePrefs key with the matching prefix whose value is non-empty is
	// parsed as JSON, sent to the new listener, and removed. Names other than the four known ones
	// are ignored.
	public void jsmethod_addEventListener(UZModuleContext moduleContext) {
		String name = moduleContext.optString("name");
		if (name.equals("onMessage")) {
			if (onMessageJsCallback != null) {
				onMessageJsCallback = null;
			}
			onMessageJsCallback = moduleContext;

			// The whole preference map is walked. Events are replayed in the map's own iteration
			// order, which this code does not sort.
			Map<String, Pref> mapPref = LitePrefs.getPrefsMap();
			Set<String> keySet = mapPref.keySet();
			Iterator<String> iter = keySet.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				if (key.startsWith(OnMessageKey)) {
					String value = LitePrefs.getString(key);
					// Empty values are skipped and left in storage.
					if (!TextUtils.isEmpty(value)) {
						try {
							JSONObject ret = new JSONObject(value);
							onMessageJsCallback.success(ret, false);
							// The key is removed only after parsing and delivery succeed. A value
							// that is not valid JSON stays stored and is tried again the next time
							// this event is registered.
							LitePrefs.remove(key);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else if (name.equals("onNotification")) {
			Log.d(TAG,"onNotification"+">>>");
			if (onNotificationJsCallback != null) {
				onNotificationJsCallback = null;
			}
			onNotificationJsCallback = moduleContext;

			Map<String, Pref> mapPref = LitePrefs.getPrefsMap();
			Set<String> keySet = mapPref.keySet();
			Iterator<String> iter = keySet.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				// OnNotificationKey is also a prefix of OnNotificationOpenedKey and
				// OnNotificationRemovedKey, so only the key followed by the queued time is taken,
				// leaving queued opened and removed events to their own listeners.
				if (key.matches(OnNotificationKey + "\\d+")) {
					String value = LitePrefs.getString(key);
					if (!TextUtils.isEmpty(value)) {
						try {
							JSONObject ret = new JSONObject(value);
							onNotificationJsCallback.success(ret, false);
							LitePrefs.remove(key);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}else if (name.equals("onNotificationOpened")) {
			Log.d(TAG,"onNotificationOpened"+">>>");
			if (onNotificationOpenedJsCallback != null) {
				onNotificationOpenedJsCallback = null;
			}
			onNotificationOpenedJsCallback = moduleContext;

			Map<String, Pref> mapPref = LitePrefs.getPrefsMap();
			Set<String> keySet = mapPref.keySet();
			Iterator<String> iter = keySet.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				// The opened prefix is not a prefix of any other event key, so a plain startsWith
				// is enough here.
				if (key.startsWith(OnNotificationOpenedKey)) {
					String value = LitePrefs.getString(key);
					if (!TextUtils.isEmpty(value)) {
						try {
							JSONObject ret = new JSONObject(value);
							onNotificationOpenedJsCallback.success(ret, false);
							LitePrefs.remove(key);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}else if (name.equals("onNotificationRemoved")) {
			Log.d(TAG,"onNotificationRemoved"+">>>");
			if (onNotificationRemovedJsCallback != null) {
				onNotificationRemovedJsCallback = null;
			}
			onNotificationRemovedJsCallback = moduleContext;

			Map<String, Pref> mapPref = LitePrefs.getPrefsMap();
			Set<String> keySet = mapPref.keySet();
			Iterator<String> iter = keySet.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				// As with the opened listener, no other event key begins with the removed prefix.
				if (key.startsWith(OnNotificationRemovedKey)) {
					String value = LitePrefs.getString(key);
					if (!TextUtils.isEmpty(value)) {
						try {
							JSONObject ret = new JSONObject(value);
							onNotificationRemovedJsCallback.success(ret, false);
							LitePrefs.remove(key);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	// Entry point for JavaScript; all the work is in isRegisterEvenType.
	public void jsmethod_isRegister(UZModuleContext moduleContext) {
		isRegisterEvenType(moduleContext);
	}

	// Reports registration state to the caller, polling once per second until an answer is final.
	// A stored registerFlag of true gives status true. Otherwise the stored registerErrorCode is
	// reported with a message from the error map. This class only reads these two LitePrefs keys
	// and never writes them.
	public void isRegisterEvenType(final UZModuleContext moduleContext) {
		// Every attempt, including each retry, waits 1000 ms on the UI thread. The reply therefore
		// comes at least one second after the call, and later in whole-second steps.
		runOnUiThreadDelay(new Runnable() {
			@Override
			public void run() {
				boolean isRegistered = false;
				try {
					// If reading the flag throws, the same check is scheduled again rather than
					// answering.
					isRegistered = LitePrefs.getBoolean("registerFlag");
				} catch (Exception e) {
					isRegisterEvenType(moduleContext);
					return;
				}
				if (isRegistered) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", true);
						// This one-shot reply passes true, unlike the event replays and SDK
						// callbacks, which pass false.
						moduleContext.success(ret, true);
					} catch (Exception e) {
						
					}
				} else {
					try {
						String errcode = LitePrefs.getString("registerErrorCode");
						// -2 表示初始化还未完成，稍后再查
						if ("-2".equals(errcode)) {
							isRegisterEvenType(moduleContext);
						} else {
							JSONObject ret = new JSONObject();
							JSONObject err = new JSONObject();
							ret.put("status", false);
							err.put("errorCode", errcode);
							err.put("errorMessage",
									(errorPublicDic.get(errcode) == null) ? "未知错误" : errorPublicDic.get(errcode));

							moduleContext.error(ret, err, true);
						}
					} catch (Exception e) {
						
					}
				}
			}
		}, 1000);
	}
	
	// Answers at once with the SDK's device id under the key DeviceId.
	public void jsmethod_getDeviceId(UZModuleContext moduleContext){
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		try {
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			ret.put("DeviceId", pushService.getDeviceId());
			moduleContext.success(ret, true);
		} catch (Exception e) {
			
		}
	}
	
	// Forwards the app-start signal to the SDK and reports success without waiting for any SDK
	// result.
	public void jsmethod_onAppStart(final UZModuleContext moduleContext){
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.onAppStart();
		try {
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			
			moduleContext.success(ret, false);
		} catch (Exception e) {
			
		}
	}
	
	// Binds space-separated tags for a target, which defaults to ALIAS_TARGET. The alias target
	// requires a non-empty alias. Every other target requires a non-empty tag. Invalid input is
	// answered with code -1 before the SDK is called.
	public void jsmethod_addTag(final UZModuleContext moduleContext){
		final int target = moduleContext.optInt("target",CloudPushService.ALIAS_TARGET);//1、本设备 2、本设备绑定账号 3、别名
		final String tag = moduleContext.optString("tag");//标签
		final String alias = moduleContext.optString("alias");//别名
		// With the alias target the tag is not checked, so an empty tag string still reaches the
		// split below.
		if(target == CloudPushService.ALIAS_TARGET){
			if(TextUtils.isEmpty(alias)){
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", -1);
					err.put("errorMessage", "别名不能为空");
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
					
				}
				return;
			}
		}else{
			if(TextUtils.isEmpty(tag)){
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", -1);
					err.put("errorMessage", "标签不能为空");
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
					
				}
				return ;
			}
		}
		// Splitting on single spaces turns "vip news" into two tags. "vip  news", with two spaces,
		// gives three entries, the middle one empty. An empty string gives one empty entry.
		String[] tagArr = tag.split(" ");
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		// The alias is passed for every target, not just the alias target.
		pushService.bindTag(target, tagArr, alias, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					// An empty SDK response is replaced by a fixed success message, so the reply
					// always carries response text.
					if(TextUtils.isEmpty(response)){
						ret.put("response", "设备标签绑定成功");
					}else{
						ret.put("response", response);
					}
					moduleContext.success(ret, false);
				} catch (Exception e) {
					
				}
			}
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
					
				}
			}
		});
	}
	
	// Same validation, splitting and reply shape as jsmethod_addTag, but calls unbindTag.
	public void jsmethod_removeTag(final UZModuleContext moduleContext){
		final int target = moduleContext.optInt("target",CloudPushService.ALIAS_TARGET);//1、本设备 2、本设备绑定账号 3、别名
		final String tag = moduleContext.optString("tag");//标签
		final String alias = moduleContext.optString("alias");//别名
		if(target == CloudPushService.ALIAS_TARGET){
			if(TextUtils.isEmpty(alias)){
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", -1);
					err.put("errorMessage", "别名不能为空");
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
					
				}
				return;
			}
		}else{
			if(TextUtils.isEmpty(tag)){
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", -1);
					err.put("errorMessage", "标签不能为空");
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
					
				}
				return;
			}
		}
		String[] tagArr = tag.split(" ");
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.unbindTag(target, tagArr, alias, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					if(TextUtils.isEmpty(response)){
						ret.put("response", "解绑设备标签成功");
					}else{
						ret.put("response", response);
					}
					moduleContext.success(ret, false);
				} catch (Exception e) {
					
				}
			}
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
					
				}
			}
		});
	}
	
	// Always lists tags for the device target, whatever options are given, and returns the SDK
	// response unchanged.
	public void jsmethod_listTags(final UZModuleContext moduleContext){
		final int target = CloudPushService.DEVICE_TARGET;
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.listTags(target, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("response", response);
					moduleContext.success(ret, false);
				} catch (Exception e) {
					
				}
			}
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
					
				}
			}
		});
	}
	
	// Rejects an empty alias with code -1. Otherwise it adds the alias through the SDK and fills
	// in a default message when the response is empty.
	public void jsmethod_addAlias(final UZModuleContext moduleContext){
		final String alias = moduleContext.optString("alias");//别名
		if(TextUtils.isEmpty(alias)){
			try {
				JSONObject ret = new JSONObject();
				ret.put("status", false);
				JSONObject err = new JSONObject();
				err.put("errorCode", -1);
				err.put("errorMessage", "别名不能为空");
				moduleContext.error(ret, err, false);
			} catch (Exception e) {

			}
		}else{
			CloudPushService pushService = PushServiceFactory.getCloudPushService();
			pushService.addAlias(alias, new CommonCallback() {
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", true);
						if(TextUtils.isEmpty(response)){
							ret.put("response", "设备别名绑定成功");
						}else{
							ret.put("response", response);
						}
						moduleContext.success(ret, false);
					} catch (Exception e) {
						
					}
				}
				@Override
				public void onFailed(String errorCode, String errorMessage) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						JSONObject err = new JSONObject();
						err.put("errorCode", errorCode);
						err.put("errorMessage", errorMessage);
						moduleContext.error(ret, err, false);
					} catch (Exception e) {
						
					}
				}
			});
		}
		
	}
	
	// Forwards the alias option to the SDK as given and relays the callback result.
	public void jsmethod_removeAlias(final UZModuleContext moduleContext){
		final String alias = moduleContext.optString("alias");//别名
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.removeAlias(alias, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					if(TextUtils.isEmpty(response)){
						ret.put("response", "删除设备别名成功");
					}else{
						ret.put("response", response);
					}
					moduleContext.success(ret, false);
				} catch (Exception e) {
					
				}
			}
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
					
				}
			}
		});
	}
	
	
	// Relays the SDK's alias list as the raw response string.
	public void jsmethod_listAliases(final UZModuleContext moduleContext){
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.listAliases(new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("response", response);
					moduleContext.success(ret, false);
				} catch (Exception e) {
					
				}
			}
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
					
				}
			}
		});
	}
	
	// Sets the notification sound from a file path. An empty filePath is answered with -1.
	// Otherwise the path goes through the inherited makeRealPath and is then resolved to a File by
	// getRealPath.
	public void jsmethod_setNotificationSoundFilePath(final UZModuleContext moduleContext){
		String pathTemp = moduleContext.optString("filePath");
		if(TextUtils.isEmpty(pathTemp)){
			try {
				JSONObject ret = new JSONObject();
				ret.put("status", false);
				JSONObject err = new JSONObject();
				err.put("errorCode", -1);
				err.put("errorMessage", "声音文件不能为空");
				moduleContext.error(ret, err, false);
			} catch (Exception e) {
				
			}
			
		}else{
			String filePath = makeRealPath(pathTemp);
			File file = getRealPath(filePath);
			// getRealPath returns null only when copying an asset throws. Other paths yield a File
			// whether or not it exists.
			if(file == null){
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				try {
					ret.put("status", false);
					err.put("errorCode", -1);
					err.put("errorMessage", "声音文件不存在");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				moduleContext.error(ret, err, false);
			}else{
				CloudPushService pushService = PushServiceFactory.getCloudPushService();
				// The resolved local path is what the SDK receives, so an asset sound is used from
				// its copy on external storage.
				pushService.setNotificationSoundFilePath(file.getPath());
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					moduleContext.success(ret, true);
				} catch (Exception e) {
					
				}
			}
		}
	}
	
	// Rejects an empty account with code -1. Otherwise it binds the account and fills in a default
	// message for an empty response.
	public void jsmethod_bindAccount(final UZModuleContext moduleContext){
		String account = moduleContext.optString("account");
		if(TextUtils.isEmpty(account)){
			try {
				JSONObject ret = new JSONObject();
				ret.put("status", false);
				JSONObject err = new JSONObject();
				err.put("errorCode", -1);
				err.put("errorMessage", "账号名称不能为空");
				moduleContext.error(ret, err, false);
			} catch (Exception e) {
				
			}
			
		}else{
			CloudPushService pushService = PushServiceFactory.getCloudPushService();
			pushService.bindAccount(account, new CommonCallback(){
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", true);
						if(TextUtils.isEmpty(response)){
							ret.put("response", "账号绑定成功");
						}else{
							ret.put("response", response);
						}
						moduleContext.success(ret, false);
					} catch (Exception e) {
						
					}
				}
				
				@Override
				public void onFailed(String errorCode, String errorMessage) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						JSONObject err = new JSONObject();
						err.put("errorCode", errorCode);
						err.put("errorMessage", errorMessage);
						moduleContext.error(ret, err, false);
					} catch (Exception e) {
						
					}
				}
			});
		}
	}
	
	// Unbinds the current account through the SDK; no options are read.
	public void jsmethod_unbindAccount(final UZModuleContext moduleContext){
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.unbindAccount(new CommonCallback(){
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					if(TextUtils.isEmpty(response)){
						ret.put("response", "解绑账号成功");
					}else{
						ret.put("response", response);
					}
					moduleContext.success(ret, false);
				} catch (Exception e) {
					
				}
			}
			
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
					
				}
			}
			
		});
	}
	
	// Any missing option defaults to 0, so a call with no options sends 0:00 to 0:00. The values
	// are passed on unchecked.
	public void jsmethod_setDoNotDisturb(final UZModuleContext moduleContext){
		int startHour = moduleContext.optInt("startHour", 0);
		int startMinute = moduleContext.optInt("startMinute", 0);
		int endHour = moduleContext.optInt("endHour", 0);
		int endMinute = moduleContext.optInt("endMinute", 0);
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.setDoNotDisturb(startHour, startMinute, endHour, endMinute, new CommonCallback(){
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					// Unlike the bind methods, an empty response is left out of the reply instead
					// of being replaced by default text.
					if(!TextUtils.isEmpty(response)){
						ret.put("response", response);
					}
					moduleContext.success(ret, false);
				} catch (Exception e) {
					
				}
			}
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
					
				}
			}
		});
	}
	
	// Rejects an empty phoneNumber with code -1. Otherwise it binds the number and fills in a
	// default message for an empty response.
	public void jsmethod_bindPhoneNumber(final UZModuleContext moduleContext){
		String phoneNumber = moduleContext.optString("phoneNumber");
		if(TextUtils.isEmpty(phoneNumber)){
			try {
				JSONObject ret = new JSONObject();
				ret.put("status", false);
				JSONObject err = new JSONObject();
				err.put("errorCode", -1);
				err.put("errorMessage", "电话号码不能为空");
				moduleContext.error(ret, err, false);
			} catch (Exception e) {
				
			}
			
		}else{
			CloudPushService pushService = PushServiceFactory.getCloudPushService();
			pushService.bindPhoneNumber(phoneNumber, new CommonCallback(){
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", true);
						if(TextUtils.isEmpty(response)){
							ret.put("response", "绑定电话号码成功");
						}else{
							ret.put("response", response);
						}
						moduleContext.success(ret, false);
					} catch (Exception e) {
						
					}
				}
				
				@Override
				public void onFailed(String errorCode, String errorMessage) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", false);
						JSONObject err = new JSONObject();
						err.put("errorCode", errorCode);
						err.put("errorMessage", errorMessage);
						moduleContext.error(ret, err, false);
					} catch (Exception e) {
						
					}
				}
			});
		}
	}
	
	// Unbinds the phone number through the SDK; no options are read.
	public void jsmethod_unbindPhoneNumber(final UZModuleContext moduleContext){
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.unbindPhoneNumber(new CommonCallback(){
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					if(TextUtils.isEmpty(response)){
						ret.put("response", "解绑电话号码成功");
					}else{
						ret.put("response", response);
					}
					moduleContext.success(ret, false);
				} catch (Exception e) {
					
				}
			}
			
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
					
				}
			}
			
		});
	}
	
	// Calls the SDK synchronously and reports success at once.
	public void jsmethod_closeDoNotDisturbMode(UZModuleContext moduleContext){
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.closeDoNotDisturbMode();
		try {
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			moduleContext.success(ret, true);
		} catch (Exception e) {
			
		}
	}
	
	// Clears notifications through the SDK and reports success without any SDK result.
	public void jsmethod_clearNotifications(UZModuleContext moduleContext){
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.clearNotifications();
		try {
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			moduleContext.success(ret, true);
		} catch (Exception e) {
			
		}
	}
	
	// Reports the SDK outcome; as with do-not-disturb, an empty response is omitted.
	public void jsmethod_turnOnPushChannel(final UZModuleContext moduleContext){
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.turnOnPushChannel(new CommonCallback(){
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					if(!TextUtils.isEmpty(response)){
						ret.put("response", response);
					}
					moduleContext.success(ret, false);
				} catch (Exception e) {
					
				}
			}
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
					
				}
			}
		});
	}
	
	// Mirrors jsmethod_turnOnPushChannel, but closes the channel.
	public void jsmethod_turnOffPushChannel(final UZModuleContext moduleContext){
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.turnOffPushChannel(new CommonCallback(){
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					if(!TextUtils.isEmpty(response)){
						ret.put("response", response);
					}
					moduleContext.success(ret, false);
				} catch (Exception e) {
					
				}
			}
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
					
				}
			}
		});
	}
	
	// Returns the SDK's channel status string unchanged as response.
	public void jsmethod_checkPushChannelStatus(final UZModuleContext moduleContext){
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.checkPushChannelStatus(new CommonCallback(){
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("response", response);
					moduleContext.success(ret, false);
				} catch (Exception e) {
					
				}
			}
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
					
				}
			}
		});
	}
	
	// Registers a custom notification style under a numeric id and reports whether the SDK
	// accepted it. The id is echoed back only on success, so the page learns which id to use after
	// any clamping.
	public void jsmethod_setAdvCusNotif(UZModuleContext moduleContext){
		int notificationId = moduleContext.optInt("notificationId", 2);
		int remindType = moduleContext.optInt("remindType",0);
		boolean serverOptionFirst = moduleContext.optBoolean("serverOptionFirst",true);
		boolean appInForeground = moduleContext.optBoolean("appInForeground", false);
		// Ids from 0 to 100 are kept. Anything else, such as 150 or -5, becomes 1.
		if(notificationId < 0 || notificationId > 100){
			notificationId = 1;
		}
		// 1、2、3 原样传给 SDK，其余值一律按 0 处理
		int notificationRemindType;
		if(remindType==1){
			notificationRemindType = 1;
		}else if(remindType==2){
			notificationRemindType = 2;
		}else if(remindType==3){
			notificationRemindType = 3;
		}else{
			notificationRemindType = 0;
		}
		boolean result = false;
		BasicCustomPushNotification notification = new BasicCustomPushNotification();
		notification.setServerOptionFirst(serverOptionFirst);
		notification.setBuildWhenAppInForeground(appInForeground);
		// A negative remindType leaves the notification's remind type unset. A value of 4 or more
		// still sets type 0. For example, -1 sets nothing, while 7 sets 0.
		if(remindType>-1){
			notification.setRemindType(notificationRemindType);
		}
		// The reply status is exactly the boolean the builder returns.
		result = CustomNotificationBuilder.getInstance().setCustomNotification(
				notificationId, notification);
		
		try {
			JSONObject ret = new JSONObject();
			ret.put("status", result);
			if(result){
				ret.put("notificationId", notificationId);
			}
			moduleContext.success(ret, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	// Only reports success; it calls neither the SDK nor storage.
	public void jsmethod_syncBadgeNum(UZModuleContext moduleContext){
		try {
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			moduleContext.success(ret, false);
		} catch (Exception e) {
			
		}
	
	}

	public File getRealPath(String path) {
		File file = null;

		if (path.contains("android_asset")) {
			int slashPosition = path.lastIndexOf('/');
			// For example, .../android_asset/widget/res/Ding.MP3 becomes ding.mp3 in the external
			// storage root.
			String fileName = path.substring(slashPosition + 1, path.length()).toLowerCase();
			file = new File(Environment.getExternalStorageDirectory(), fileName);
			// The copy happens only when no file of that name exists. An existing ding.mp3 is
			// reused, even if it came from a different asset with the same lower-cased name.
			if (!file.exists()) {
				try {
					InputStream input = UZUtility.guessInputStream(path);
					if (input != null) {
						copy(input, file);
					}
				} catch (Exception e) {
					
					// A null result tells the caller that the asset could not be copied.
					file = null;
				}
			}
		} else if (path.contains("file://")) {
			file = new File(substringAfter(path, "file://"));
		} else {
			file = new File(path);
		}

		return file;
	}

	// Streams the input into the output file and closes both streams, passing any failure up to
	// the caller.
	private void copy(InputStream input, File output) throws Exception {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(output);
			if (!output.exists()) {
				output.createNewFile();
			}

			// Copies in chunks of up to 1024 bytes. A 2500-byte asset is written as 1024, 1024 and
			// then 452 bytes.
			byte[] buf = new byte[1024];
			int c = -1;
			while ((c = input.read(buf)) != -1) {
				out.write(buf, 0, c);
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			// The input is closed first. If that close throws, the output is still closed before
			// the error is rethrown, so neither stream is left open.
			try {
				if (input != null) {
					input.close();
				}
			} catch (Throwable e) {
				if (out != null) {
					out.close();
				}
				throw e;
			}
			if (out != null) {
				out.close();
			}

		}
	}

	// Returns the text after the first occurrence of separator. For example, "a=b=c" with "="
	// gives "b=c". Null or empty input comes back unchanged. A null separator or one that is not
	// found gives "".
	public static String substringAfter(final String str, final String separator) {
		if (isEmpty(str)) {
			return str;
		}
		if (separator == null) {
			return "";
		}
		final int pos = str.indexOf(separator);
		if (pos == -1) {
			return "";
		}
		return str.substring(pos + separator.length());
	}

	// True for null as well as for zero length, which lets substringAfter test both in one call.
	public static boolean isEmpty(final CharSequence cs) {
		return cs == null || cs.length() == 0;
	}
}

/*
 * Receives push callbacks and forwards each event to the JavaScript side as a JSON object. For
 * message, notification, opened and removed events, it calls the matching XhPushModule callback
 * when one is set. Otherwise it stores the JSON string in LitePrefs under the event's key prefix
 * plus the current time in milliseconds, so the event can be read later. Opening a notification
 * also brings the app to the front. Two other callbacks only log, and two static helpers turn a
 * string map into JSON.
 */
package com.xiaomi.huawei.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.duanze.litepreferences.LitePrefs;
import com.duanze.litepreferences.model.Pref;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class XhPushMessageReceiver extends MessageReceiver
{

	@Override
	protected void onMessage(Context context, CPushMessage cPushMessage)
	{
		super.onMessage(context, cPushMessage);
		JSONObject jsonobj = new JSONObject();
		// Any exception while filling the object is swallowed, so the event is still delivered
		// with whatever fields were set before it.
		try
		{
			jsonobj.put("status", true);
			jsonobj.put("messageId", cPushMessage.getMessageId());
			jsonobj.put("title", cPushMessage.getTitle());
			jsonobj.put("summary", cPushMessage.getContent());
			jsonobj.put("appid", cPushMessage.getAppId());
		} catch (Exception e)
		{
		}
		if (XhPushModule.onMessageJsCallback != null)
		{
			XhPushModule.onMessageJsCallback.success(jsonobj, false);
		} else
		{
			// The key joins the prefix with the epoch milliseconds, so events stored at different
			// moments get distinct keys.
			Pref pref = new Pref(XhPushModule.OnMessageKey + new Date().getTime(), jsonobj.toString());
			LitePrefs.putToMap(pref.key, pref);
		}
	}

	/**
	 * 推送通知到达<br/>
	 * 
	 * @param title
	 *            标题
	 * @param summary
	 *            内容
	 * @param extraMap
	 *            额外的键值对
	 */
	@Override
	protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap)
	{

		super.onNotification(context, title, summary, extraMap);
		JSONObject jsonobj = new JSONObject();
		try
		{
			jsonobj.put("status", true);
			jsonobj.put("title", title);
			jsonobj.put("summary", summary);
			// Here extraMap is nested as a JSON object, unlike onNotificationOpened, which stores
			// the string it is given.
			jsonobj.put("extraMap", simpleMapToJson(extraMap));
		} catch (Exception e)
		{
		}
		if (XhPushModule.onNotificationJsCallback != null)
		{
			XhPushModule.onNotificationJsCallback.success(jsonobj, false);
		} else
		{
			Pref pref = new Pref(XhPushModule.OnNotificationKey + new Date().getTime(), jsonobj.toString());
			LitePrefs.putToMap(pref.key, pref);
		}
	}

	/**
	 * 点击通知打开时调用
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param summary
	 *            摘要
	 * @param extraMap
	 *            参数的json字符串
	 */
	@Override
	protected void onNotificationOpened(Context context, String title, String summary, String extraMap)
	{
		super.onNotificationOpened(context, title, summary, extraMap);
		JSONObject jsonobj = new JSONObject();
		try
		{
			jsonobj.put("status", true);
			jsonobj.put("title", title);
			jsonobj.put("summary", summary);
			jsonobj.put("extraMap", extraMap);
		} catch (Exception e)
		{
		}
		if (XhPushModule.onNotificationOpenedJsCallback != null)
		{
			XhPushModule.onNotificationOpenedJsCallback.success(jsonobj, false);
		} else
		{
			Pref pref = new Pref(XhPushModule.OnNotificationOpenedKey + new Date().getTime(), jsonobj.toString());
			LitePrefs.putToMap(pref.key, pref);
		}
		// The app's own launch intent is started from the receiver's context;
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context, and
		// RESET_TASK_IF_NEEDED lets an existing task be brought forward.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(launchIntent);
	}

	/**
	 * 通知删除回调
	 */
	@Override
	protected void onNotificationRemoved(Context context, String messageId)
	{
		super.onNotificationRemoved(context, messageId);
		JSONObject jsonobj = new JSONObject();
		try
		{
			jsonobj.put("status", true);
			jsonobj.put("messageId", messageId);
		} catch (Exception e)
		{
		}
		if (XhPushModule.onNotificationRemovedJsCallback != null)
		{
			XhPushModule.onNotificationRemovedJsCallback.success(jsonobj, false);
		} else
		{
			Pref pref = new Pref(XhPushModule.OnNotificationRemovedKey + new Date().getTime(), jsonobj.toString());
			LitePrefs.putToMap(pref.key, pref);
		}
	}

	/**
	 * <br/>
	 * 无跳转动作的通知被点击时回调，只记录日志
	 */
	@Override
	protected void onNotificationClickedWithNoAction(Context context, String title, String content, String extraMap)
	{
		// Only logs; nothing is forwarded or stored for this event.
		Log.e("MyMessageReceiver", "onNotificationClickedWithNoAction, title: " + title + ", summary: "
				+ content + ", extraMap:" + extraMap);
	}

	/**
	 * <br/>
	 * 应用程序在前台时，通知到达回调。
	 */
	@Override
	protected void onNotificationReceivedInApp(Context context, String title, String content,
	                                           Map<String, String> extraMap, int openType, String openActivity, String openUrl)
	{
		// Likewise only logs, so foreground notifications reach neither the callback nor the
		// prefs.
		Log.e("MyMessageReceiver", "onNotificationReceivedInApp, title: " + title + ", summary: " + content
				+ ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:"
				+ openUrl);

	}

	/**
	 * Map转成JSON格式字符串
	 * 
	 * @param map
	 *            Map<String, String>
	 * @return JSON格式字符串
	 */
	public static String simpleMapToJsonStr(Map<String, String> map)
	{

		JSONObject jsonObject = new JSONObject();

		// A null or empty map yields "{}" rather than null.
		if (null == map || map.isEmpty())
		{
			return jsonObject.toString();
		}

		Set<?> keySet = map.keySet();
		for (Object key : keySet) {
			try
			{
				// org.json drops a key whose value is null, so null map values do not appear; a
				// failed put is printed and the loop moves on to the next key.
				jsonObject.put(String.valueOf(key), map.get(key));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return jsonObject.toString();
	}

	/**
	 * Map转成JSON对象
	 * 
	 * @param map
	 *            Map<String, String>
	 * @return JSON对象
	 */
	public static JSONObject simpleMapToJson(Map<String, String> map)
	{

		JSONObject jsonObject = new JSONObject();

		if (null == map || map.isEmpty())
		{
			// Returns an empty object, never null, for a null or empty map.
			return jsonObject;
		}

		Set<?> keySet = map.keySet();
		for (Object key : keySet) {
			try
			{
				jsonObject.put(String.valueOf(key), map.get(key));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return jsonObject;
	}
}

/*
 * Popup activity whose onSysNoticeOpened handles a tapped system notification. It records the open
 * event in LitePrefs under OnNotificationOpenedKey plus the current time, then starts the app's
 * launch intent and finishes itself. Unlike the receiver, it always stores the event and never
 * checks for a JavaScript callback. Its map helpers match those in XhPushMessageReceiver.
 */
package com.xiaomi.huawei.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.duanze.litepreferences.LitePrefs;
import com.duanze.litepreferences.model.Pref;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoMiPushActivity extends AndroidPopupActivity
{

	final static String TAG = "XiaoMiPushActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onSysNoticeOpened(String title, String summary, Map<String, String> extMap)
	{
		Log.d("OnMiPushSysNoticeOpened", "title: " + title + ", content: " + summary + ", extMap: " + extMap);

		// 将通知打开事件存入本地配置，并且打开应用程序
		JSONObject jsonobj = new JSONObject();
		try
		{
			jsonobj.put("status", true);
			jsonobj.put("title", title);
			jsonobj.put("summary", summary);
			// extraMap is stored as a JSON string, matching the string extraMap that
			// XhPushMessageReceiver.onNotificationOpened writes under the same prefix.
			jsonobj.put("extraMap", simpleMapToJsonStr(extMap));
		} catch (Exception e)
		{
		}
		// Stored unconditionally, so the event waits in the prefs even when a callback is set.
		Pref pref = new Pref(XhPushModule.OnNotificationOpenedKey + new Date().getTime(), jsonobj.toString());
		LitePrefs.putToMap(pref.key, pref);
		Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		this.startActivity(launchIntent);
		// finish removes this popup, so the user lands in the launched app.
		this.finish();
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

		// Returns "{}" for a null or empty map.
		if (null == map || map.isEmpty())
		{
			return jsonObject.toString();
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

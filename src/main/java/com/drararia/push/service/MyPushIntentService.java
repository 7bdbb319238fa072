/*
 * Receives push messages and posts them as custom notifications. onMessage passes the raw JSON
 * body to showNotification, which parses it with parsePushMessage and logs its arrival. It then
 * downloads the optional icons and builds a normal layout and, on Jelly Bean and later, an
 * expanded one. The push id serves as the notification id and as the request code of both pending
 * intents. The click and dismiss intents carry the same body to NotifycationClickOrDismisse, which
 * parses it again with parsePushMessage.
 */
package com.drararia.push.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.drararia.analytics.Analytics;
import com.drararia.analytics.http.HttpClient;
import com.drararia.analytics.http.HttpClient.ResponseObj;
import com.drararia.push.R;
import com.drararia.push.receiver.NotifycationClickOrDismisse;
import com.drararia.push.util.AppDirs;
import com.umeng.message.UmengMessageService;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {
	private static final String TAG = MyPushIntentService.class.getName();

	@Override
	public void onMessage(Context context, Intent intent) {
		String body;
		try {
			body = intent.getStringExtra("body");
			Log.e(TAG, body);
			showNotification(context, body);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void showNotification(Context c, String body) {
		Bitmap iconBm = null;
		Bitmap bigIconBm = null;
		String clickAction = c.getPackageName() + ".broad.actionclick";
		String dismissAction = c.getPackageName() + ".borad.actiondismisse";
		// Bodies that are not custom or cannot be parsed give null, and then no notification is
		// posted.
		PushMessage pushMessage = parsePushMessage(body);
		if (pushMessage != null) {
			Map<String, Object> pushClickMap = new HashMap<String, Object>();
			pushClickMap.put("pushId", pushMessage.pushId);
			Analytics.onEvent(this, "pushArrivaled", pushClickMap);
			Analytics.flush(c);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
			Intent clickIntent = new Intent(c, NotifycationClickOrDismisse.class);
			clickIntent.setAction(clickAction);
			clickIntent.putExtra("body", body);
			// The click and dismiss intents share pushId as their request code but differ in
			// action, so they stay two separate PendingIntents. FLAG_CANCEL_CURRENT replaces any
			// earlier one with the same action and id, so a new push with the same id carries its
			// own body.
			PendingIntent pClickIntent = PendingIntent.getBroadcast(c, pushMessage.pushId, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			Intent dismissIntent = new Intent(c, NotifycationClickOrDismisse.class);
			dismissIntent.setAction(dismissAction);
			dismissIntent.putExtra("body", body);
			PendingIntent pDismissIntent = PendingIntent.getBroadcast(c, pushMessage.pushId, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			builder.setContentIntent(pClickIntent);
			builder.setDeleteIntent(pDismissIntent);
			builder.setTicker(pushMessage.ticker);
			builder.setSmallIcon(R.drawable.ic_discuss);
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			builder.setSound(soundUri);
			// The platform reads this pattern as off, on, off: wait 2000 ms, vibrate for 1000 ms,
			// then pause for 4000 ms.
			builder.setVibrate(new long[] { 2000, 1000, 4000 });
			Notification notification = builder.build();

			// The builder's notification keeps its intents, ticker, small icon, sound and
			// vibration, while this custom layout replaces its collapsed view.
			RemoteViews remoteView = new RemoteViews(c.getPackageName(), R.layout.notification_view);
			remoteView.setTextViewText(R.id.notification_title, pushMessage.title);
			remoteView.setTextViewText(R.id.notification_text, pushMessage.text);

			if (!TextUtils.isEmpty(pushMessage.icon)) {
				// The download runs synchronously on the calling thread. Only an HTTP 200 result
				// is used, and its result field holds the path of the saved file, which is then
				// decoded.
				ResponseObj iconResult = HttpClient.download(pushMessage.icon, AppDirs.getIconDir(c).getAbsolutePath(), new SilentDownloadListener(this));
				if (iconResult.code == HttpURLConnection.HTTP_OK) {
					iconBm = BitmapFactory.decodeFile(iconResult.result);
				}
			}
			// If the download or the decoding fails, the layout keeps its own default image.
			if(iconBm!=null){
				remoteView.setImageViewBitmap(R.id.notification_large_icon, iconBm);
			}
			notification.contentView = remoteView;
			// bigContentView, the expanded view, is only set from API 16 on, so older devices get
			// just the collapsed layout.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				if (!TextUtils.isEmpty(pushMessage.bigIcon)) {
					ResponseObj bigIconResult = HttpClient.download(pushMessage.bigIcon, AppDirs.getIconDir(c).getAbsolutePath(), new SilentBigDownloadListener(this));
					if (bigIconResult.code == HttpURLConnection.HTTP_OK) {
						bigIconBm = BitmapFactory.decodeFile(bigIconResult.result);
					}
				}
				RemoteViews remoteViewBig = new RemoteViews(c.getPackageName(), R.layout.notification_view_big);
				if (bigIconBm != null) {
					remoteViewBig.setImageViewBitmap(R.id.iv_bigicon, bigIconBm);
				} else {
					// Setting the view to GONE removes it from the layout, so the expanded view
					// shows no empty image slot.
					remoteViewBig.setViewVisibility(R.id.iv_bigicon, View.GONE);
				}
				if (iconBm != null) {
					remoteViewBig.setImageViewBitmap(R.id.notification_large_icon, iconBm);
				}
				remoteViewBig.setTextViewText(R.id.notification_title, pushMessage.title);
				remoteViewBig.setTextViewText(R.id.notification_text, pushMessage.text);
				notification.bigContentView = remoteViewBig;
			}
			NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting again with the same pushId replaces the earlier notification. Pushes that
			// have no pushId all get 0, so they replace one another.
			notificationManager.notify(pushMessage.pushId, notification);
		}
	}

	/**
	 * Returns null unless display_type is "custom"; here the "custom" field is read as a JSON
	 * object. Missing string fields come back as "" and a missing pushId as 0. appIds stays null
	 * when "appId" is absent or empty, while ["a","b"] gives a two-element array.
	 */
	public static PushMessage parsePushMessage(String body) {
		PushMessage pushMessage = null;
		try {
			JSONObject json = new JSONObject(body);
			String displayType = json.optString("display_type");
			if (displayType.equals("custom")) {// 消息类型为自定义消息
				JSONObject bodyJson = json.optJSONObject("body");
				JSONObject customJson = bodyJson.optJSONObject("custom");
				pushMessage = new PushMessage();
				JSONArray appIds = customJson.optJSONArray("appId");
				if (appIds != null && appIds.length() > 0) {
					pushMessage.appIds = new String[appIds.length()];
					for (int i = 0; i < appIds.length(); i++) {
						pushMessage.appIds[i] = appIds.getString(i);
					}
				}
				pushMessage.webUrl = customJson.optString("webUrl");
				pushMessage.ticker = customJson.optString("ticke");
				pushMessage.title = customJson.optString("title");
				pushMessage.text = customJson.optString("text");
				pushMessage.icon = customJson.optString("icon");
				pushMessage.bigIcon = customJson.optString("bigIcon");
				pushMessage.pushId = customJson.optInt("pushId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return pushMessage;
	}

	/**
	 * Holder for one parsed push, with all fields public and filled by parsePushMessage.
	 */
	public static class PushMessage {

		public PushMessage() {
		}

		public String icon = "";
		public String bigIcon;
		public String ticker = "";
		public String text = "";
		public String title = "";
		public boolean enabled = false;
		public String[] appIds;
		public String webUrl = "";
		public int pushId;
	}

}

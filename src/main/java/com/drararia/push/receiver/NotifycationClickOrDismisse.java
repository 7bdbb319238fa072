/*
 * Handles the click and dismiss broadcasts that MyPushIntentService attaches to each notification;
 * both carry the raw push JSON under "body". A click opens the push's target, removes the
 * notification and reports a click, while a dismiss only reports.
 */
package com.drararia.push.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drararia.analytics.Analytics;
import com.drararia.push.launch.CustomPushLauncher;
import com.drararia.push.service.MyPushIntentService;
import com.drararia.push.service.MyPushIntentService.PushMessage;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotifycationClickOrDismisse extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Both action strings must match the ones built in
			// MyPushIntentService.showNotification character for character, or neither branch
			// runs.
			String clickAction = context.getPackageName() + ".broad.actionclick";
			String dismissAction = context.getPackageName() + ".borad.actiondismisse";
			String action = intent.getAction();
			
			String body = intent.getStringExtra("body");
			PushMessage pushMessage = MyPushIntentService.parsePushMessage(body);
			if (action.equals(clickAction)) {
				CustomPushLauncher.launchFromJson(context, body);
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The notification was posted with pushId as its id, so cancelling the same id
				// removes it from the shade.
				manager.cancel(pushMessage.pushId);
				reportPushEvent(context, true, body, pushMessage);
			} else if (action.equals(dismissAction)) {
				reportPushEvent(context, false, body, pushMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports the event twice: once to the push library's tracker, using a UMessage built from the
	 * full body JSON, and once as an analytics event named pushClick or pushDismissed carrying the
	 * title and push id. The flush then sends the queued events right away.
	 */
	public void reportPushEvent(Context c, boolean isClicked,String body, PushMessage pushMessage) {
		try {
			UMessage msg = new UMessage(new JSONObject(body));
			if(isClicked){
				UTrack.getInstance(c).trackMsgClick(msg);
				Map<String, Object> pushClickMap = new HashMap<String, Object>();
				pushClickMap.put("pushName", pushMessage.title);
				pushClickMap.put("pushId", pushMessage.pushId);
				Analytics.onEvent(c, "pushClick", pushClickMap);
			}else{
				UTrack.getInstance(c).trackMsgDismissed(msg);
				Map<String, Object> pushDismissMap = new HashMap<String, Object>();
				pushDismissMap.put("pushName", pushMessage.title);
				pushDismissMap.put("pushId", pushMessage.pushId);
				Analytics.onEvent(c, "pushDismissed", pushDismissMap);
			}
			
			Analytics.flush(c);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

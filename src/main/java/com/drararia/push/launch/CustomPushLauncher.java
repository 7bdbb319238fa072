/*
 * Turns a push payload into a screen launch. launchFromJson parses the raw push JSON into a
 * CustomNotify and passes it to launchNotify. launchNotify picks a target by how many app ids the
 * push carries: several open a list, one opens a detail page, and none first try the external ad
 * activity and fall back to the in-app web view. Every launch adds FLAG_ACTIVITY_NEW_TASK because
 * the Context passed in may belong to a receiver rather than an Activity.
 */
package com.drararia.push.launch;

import android.content.Context;
import android.content.Intent;

import com.drararia.push.activity.ActWebview;
import com.drararia.push.activity.AppDetailActivity;
import com.drararia.push.activity.AppListActivity;
import com.drararia.push.bean.CustomNotify;
import com.drararia.push.util.StatLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPushLauncher {
    /**
     * Returns null when display_type is not "custom" or the text is not valid JSON. For a custom
     * push, optString on the nested "custom" object gives back its JSON text, which CustomNotify
     * then parses a second time.
     */
    private static CustomNotify parseCustomNotify(String body) {
        try {
            JSONObject json = new JSONObject(body);
            String displayType = json.optString("display_type");
            if (displayType.equals("custom")) {//消息类型为自定义消息
                JSONObject bodyJson = json.optJSONObject("body");
                body = bodyJson.optString("custom");
                return CustomNotify.newInstance(body);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 直接从推送的json中解析并打开
     *
     * @param c
     * @param body 推送消息的json
     */
    public static void launchFromJson(Context c, String body) {
        CustomNotify notify = CustomPushLauncher.parseCustomNotify(body);
        if (notify != null) {
            launchNotify(c, notify);
        } else {
            StatLogger.log("parase error costomNotify");
        }
    }

    /**
     * 打开推送对应的页面：多个应用打开列表，一个应用打开详情，否则打开网页
     *
     * @param c
     * @param notify 自定义推送内容
     */
    public static void launchNotify(Context c, CustomNotify notify) {
        Intent intent = null;
        // A null appId array and an empty one both count as "no apps", so a push with "appId":[]
        // goes down the web path.
        if (notify.appId != null && notify.appId.length != 0) {
            if (notify.appId.length > 1) {
                intent = new Intent(c, AppListActivity.class);
                intent.putExtra("dataa1", notify.appId);
            } else {
                intent = new Intent(c, AppDetailActivity.class);
                intent.putExtra("dataa1", notify.appId[0]);
            }
        } else {
            // When the ad activity starts, it has already received the push id under its own key,
            // so the method returns before the shared extras and startActivity below.
            if (CustomPushLauncher.openAdActivity(c, notify.webUrl, notify.pushId))
                return;
            intent = new Intent(c, ActWebview.class);
            intent.putExtra("webview_url", notify.webUrl);
        }
        intent.putExtra("data3", notify.pushId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    // 尝试用浏览器的广告页打开网址，能打开时返回true
    public static boolean openAdActivity(Context c, String url, int pushId) {
        try {
            Intent adIntent = new Intent("com.drararia.browser.AdActivity");
            adIntent.putExtra("data1", url);
            adIntent.putExtra("pushId", pushId);
            adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(adIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

package com.drararia.push.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The custom part of a push message: the apps it offers, or the page it opens.
 */
public class CustomNotify {
    public String[] appId;
    public String webUrl;
    public int pushId;

    /**
     * Throws when custom is not a JSON object. Missing keys are allowed.
     */
    public static CustomNotify newInstance(String custom) throws JSONException {
        JSONObject json = new JSONObject(custom);
        CustomNotify notify = new CustomNotify();
        JSONArray ids = json.optJSONArray("appId");
        // appId stays null when the key is absent. webUrl then becomes "" and pushId becomes 0.
        if (ids != null) {
            notify.appId = new String[ids.length()];
            for (int i = 0; i < ids.length(); i++) {
                notify.appId[i] = ids.getString(i);
            }
        }
        notify.webUrl = json.optString("webUrl");
        notify.pushId = json.optInt("pushId");
        return notify;
    }
}

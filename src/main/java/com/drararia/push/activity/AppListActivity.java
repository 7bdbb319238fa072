/*
 * Lists the apps of one push. It asks AppInfoManager for the details of the ids in extra "dataa1",
 * stamps each returned app with the push id from "data3" and binds them to a ListView. It also
 * registers as an app-state listener and forwards each change to AppListHandler as message 8 with
 * the app. A tapped row opens AppDetailActivity with that row's app id and the push id.
 */
package com.drararia.push.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drararia.push.R;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.cache.AppInfoManager;
import com.drararia.push.listener.AppInfoListener;

import java.util.List;

/**
 * The apps of a push that offers several; a row opens the app's detail screen.
 */
public class AppListActivity extends BaseActivity implements AppInfoListener, AdapterView.OnItemClickListener {
    AppListAdapter adapter;
    private ListView listView;
    private Handler handler;
    private String[] appIds;
    private int pushId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLayoutResource(R.layout.activity_app_list);
        appIds = getIntent().getStringArrayExtra("dataa1");
        pushId = getIntent().getIntExtra("data3", 0);
        findViewById(R.id.bt_back).setOnClickListener(new BackClickListener(this));
        listView = (ListView) findViewById(R.id.lv_apps);
        listView.setOnItemClickListener(this);
        handler = new AppListHandler(this);
        // Registered before the first load so state changes made while the request runs are not
        // missed; it is removed again in onDestroy because the manager is a process-wide singleton
        // that keeps its listeners.
        AppInfoManager.getInstance(this).addListener(this);
        onDataLoaded();
    }

    @Override
    protected void onDataLoaded() {
        // Overrides BaseActivity's hook and is also called directly from onCreate for the first
        // load; AppDetailCallback gets the answer on the main thread.
        showLoading(true);
        AppInfoManager.getInstance(this).requestAppDetails(appIds, new AppDetailCallback(this));
    }

    /**
     * Overwrites each app's pushId with this screen's push. AppInfoManager hands out the objects
     * it caches, so every other holder of these apps sees the new pushId too. A new adapter is
     * built on every call.
     */
    void showApps(List<AppInfo> apps) {
        for (AppInfo app : apps) {
            app.pushId = pushId;
        }
        adapter = new AppListAdapter(apps);
        listView.setAdapter(adapter);
    }

    @Override
    public void onAppInfoChanged(AppInfo appInfo) {
        // May run on any thread. The app is handed to the handler as message 8 rather than
        // touching views here.
        handler.sendMessage(handler.obtainMessage(8, appInfo));
    }

    /**
     * Rebinds the visible row of this app.
     */
    void refreshItem(AppInfo appInfo) {
        // Child index i maps to adapter position firstVisible + i; e.g. with position 5 first on
        // screen, child 2 is position 7. Calling getView with the existing child rebinds that row
        // in place without refreshing the whole list. Matching is by appId, so an id listed twice
        // refreshes every visible copy.
        for (int i = 0; i < listView.getChildCount(); i++) {
            int position = listView.getFirstVisiblePosition() + i;
            if (adapter.getItem(position).appId.equals(appInfo.appId)) {
                adapter.getView(position, listView.getChildAt(i), listView);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AppDetailActivity.class);
        intent.putExtra("dataa1", adapter.getItem(position).appId);
        intent.putExtra("data3", pushId);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppInfoManager.getInstance(this).removeListener(this);
    }

    class AppListAdapter extends BaseAdapter {
        private final List<AppInfo> apps;

        AppListAdapter(List<AppInfo> apps) {
            this.apps = apps;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public AppInfo getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : View.inflate(AppListActivity.this, R.layout.gridview_item, null);
            AppInfo app = apps.get(position);
            ((TextView) view.findViewById(R.id.tv_name)).setText(app.title);
            ((TextView) view.findViewById(R.id.tv_size)).setText(Formatter.formatFileSize(AppListActivity.this, app.size));
            imageLoader.displayImage(app.appIcon, (ImageView) view.findViewById(R.id.iv_icon), displayOptions);
            // Button text by state: 123 downloading, 127 downloaded, 130 open. Any other state,
            // such as 124 or 128, shows the download label.
            int state = app.state == 123 ? R.string.drararia_downloading : app.state == 127 ? R.string.drararia_downfinish
                    : app.state == 130 ? R.string.app_open : R.string.drararia_down;
            ((TextView) view.findViewById(R.id.tv_down)).setText(state);
            return view;
        }
    }
}

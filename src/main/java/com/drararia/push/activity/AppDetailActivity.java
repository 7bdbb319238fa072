/*
 * Shows the detail page for one app and drives its download, install and open button. onCreate
 * takes the app id from the launching intent or saved state, binds the views, registers as an
 * AppInfoManager listener and loads the record from the cache or through a details request.
 * bindAppInfo then fills the header, the screenshot strip and, when recommends exist, the
 * recommend rows. State updates from the initial bind, from each recommend row and from
 * onAppInfoChanged are all posted to the handler as message 8, so the main button and any matching
 * recommend row are relabelled in updateDownloadState. A download tap first goes through the
 * storage permission check, and onRequestPermissionsResult finishes it.
 */
package com.drararia.push.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.push.R;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.shots.ShotsViewer;
import com.drararia.push.listener.AppInfoListener;
import com.drararia.push.listener.DownloadManager;
import com.drararia.push.cache.AppInfoManager;
import com.drararia.push.util.AppInstaller;
import com.drararia.push.util.StatLogger;
import com.drararia.push.view.ScreenShotHorizontalScrollView;
import com.drararia.push.view.ScreenShotsImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one app, keyed by appId. Download progress arrives through AppInfoListener and
 * is marshalled onto the UI thread as message 8 on the AppDetailHandler, so every view update runs in
 * updateDownloadState.
 */
public class AppDetailActivity extends BaseActivity implements View.OnClickListener, AppInfoListener {
    ImageView backdropView;//背景
    private Button backButton;//后退按钮
    private NestedScrollView scrollView;
    private View appBar;
    private Button cancelButton;//取消下载按钮
    private TextView downButton;//下载安装打开按钮
    private TextView descriptionView, titleBarView;//应用简介
    private TextView moreView;//查看更多
    private LinearLayout recommendLayout;//推荐列表
    private LinearLayout detailLayout;
    private ImageView iconView;
    private TextView percentageView;//百分比
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private RatingBar ratingBar;
    private TextView sizeView;//程序大小
    private TextView stateView;//状态描述
    private TextView titleView;//程序标题
    private ScreenShotHorizontalScrollView screenShotView = null;
    /**
     * Starts as an empty string rather than null so the TextUtils.isEmpty checks in onCreate and
     * the saved-state round trip work before any id is known.
     */
    private String appId = "";
    AppInfo appInfo;
    AppInfoManager appRepository;//程序管理
    /**
     * Created lazily by refreshRecommendList and searched by findRecommendHolder; while it is null
     * or empty, state updates only touch the main button.
     */
    List<RecommendHolder> recommendHolders;//推荐列表
    private Handler handler;
    private DownloadManager downloadManager;//下载管理
    /**
     * Saved and restored with the instance state but not read anywhere else in this class.
     */
    private int dataType;
    /**
     * Holds the record whose download waits on the permission dialog; it is set in startDownload
     * and cleared in onRequestPermissionsResult whether or not access is granted.
     */
    private AppInfo pendingPermissionInfo;

    // 供 AppDetailHandler 刷新下载状态
    static void updateState(AppDetailActivity activity, AppInfo info) {
        activity.updateDownloadState(info);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLayoutResource(R.layout.activity_app_detail);

        Intent intent = getIntent();
        // Saved state is read first so the intent can override it below. The intent's dataType
        // replaces the saved one whenever an intent exists, because getIntExtra falls back to 0.
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString("dataa1");
            dataType = savedInstanceState.getInt("data3", 0);
        }
        showLoading(true);
        String intentAppId = "";
        if (intent != null) {
            intentAppId = intent.getStringExtra("dataa1");
            dataType = intent.getIntExtra("data3", 0);
        }
        // If neither source gives an id, only the error view is shown, and handler, appRepository
        // and downloadManager stay null.
        if (TextUtils.isEmpty(intentAppId) && TextUtils.isEmpty(appId)) {
            showErrorView(R.drawable.empt, "数据异常", false);//可能是异常情况
        } else {
            // A non-empty intent id takes priority. If the intent has none, the id restored from
            // saved state is used.
            if (!TextUtils.isEmpty(intentAppId)) {
                appId = intentAppId;
            }
            // The views and the handler must exist before loadAppInfo, because bindAppInfo writes
            // to the views and posts message 8 straight away.
            bindViews();
            handler = new AppDetailHandler(this);
            appRepository = AppInfoManager.getInstance(this);
            downloadManager = DownloadManager.getInstance(this);
            // Registering here lets onAppInfoChanged receive updates for this app and its
            // recommends until onDestroy removes the listener.
            appRepository.addListener(this);
            loadAppInfo();
        }
    }

    @Override
    protected void onDataLoaded() {
        // Re-runs the same cache-or-request lookup, so a reload after a data refresh goes through
        // one path.
        loadAppInfo();
    }

    private void loadAppInfo() {
        // A cache hit binds at once. A miss sends a details request for just this id and leaves
        // the loading view up until the callback returns.
        AppInfo info = appRepository.getAppById(appId);
        if (info != null) {
            appInfo = info;
            bindAppInfo();
        } else {
            appRepository.requestAppDetails(new String[]{appId}, new ScreenShotLoadCallback(this));
        }
    }

    private void bindAppInfo() {
        // Order matters: fillAppData shows the main data and posts the first state update, and
        // showLoading(false) runs only after the screenshot strip has been built.
        fillAppData();
        addScreenShots();
        showLoading(false);
        // Recommends are fetched only when the record lists some, so an empty or null array leaves
        // the recommend section empty.
        if (appInfo.recommends != null && appInfo.recommends.length > 0) {
            loadRecommends();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same keys as the intent extras are used, so onCreate can restore the page with the
        // same lookup.
        outState.putString("dataa1", appId);
        outState.putInt("data3", dataType);
    }//保存所需要的数据

    private void bindViews() {
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        appBar = findViewById(R.id.appbar);
        backButton = (Button) findViewById(R.id.bt_back);
        backButton.setOnClickListener(this);
        titleBarView = (TextView) findViewById(R.id.tv_barname);
        titleBarView.setVisibility(View.INVISIBLE);
        backdropView = (ImageView) findViewById(R.id.backdrop);
        iconView = (ImageView) findViewById(R.id.iv_appicon);//图标
        titleView = (TextView) findViewById(R.id.tv_title);//标题
        ratingBar = (RatingBar) findViewById(R.id.rb_xing);//星级
        sizeView = (TextView) findViewById(R.id.tv_size_down_count);//大小

        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);//进度条包含百分比布局
        stateView = (TextView) findViewById(R.id.tv_state);//进度状态
        percentageView = (TextView) findViewById(R.id.tv_percentage);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        downButton = (TextView) findViewById(R.id.bt_down);
        cancelButton = (Button) findViewById(R.id.drararia_bt_cancel_down);
        downButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        detailLayout = (LinearLayout) findViewById(R.id.ll_detail);
        detailLayout.setOnClickListener(this);
        descriptionView = (TextView) findViewById(R.id.details);//应用简述
        moreView = (TextView) findViewById(R.id.drararia_tv_more);
        screenShotView = (ScreenShotHorizontalScrollView) findViewById(R.id.introduction_screen_shot_horizontalScrollView);
        recommendLayout = (LinearLayout) findViewById(R.id.ll_recommend);
    }

    private void fillAppData() {
        titleBarView.setText(appInfo.title);
        imageLoader.displayImage(appInfo.appIcon, iconView, displayOptions);
        imageLoader.displayImage(appInfo.backgroundIcon, backdropView, displayOptions, new ImageLoadCallback(this));
        titleView.setText(appInfo.title);
        // The cast truncates the score, so a score of 3.7 sets the rating bar's progress to 3.
        ratingBar.setProgress((int) appInfo.score);
        sizeView.setText(String.format(getString(R.string.sizeAndDown), Formatter.formatFileSize(this, appInfo.size), appInfo.downloadVl + ""));
        descriptionView.setText(appInfo.description);
        // Short descriptions, under 80 characters, hide the "more" link because there is nothing
        // to expand. Longer ones keep it until the detail area is tapped.
        if (appInfo.description.length() < 80) {
            moreView.setVisibility(View.GONE);
        }
        // Posting the record sets the button label and progress area from its current state
        // instead of the layout defaults.
        handler.sendMessage(handler.obtainMessage(8, appInfo));
    }

    private void addScreenShots() {
        // All screenshots go into one horizontal row, and that row becomes the only child of the
        // scroll view.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);//方向
        if (appInfo.screenshots != null) {
            ScreenShotsImageView shotsImageView;
            for (int i = 0; i < appInfo.screenshots.size(); i++) {
                shotsImageView = new ScreenShotsImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        (int) getResources().getDimension(R.dimen.screen_shot_img_width),
                        (int) getResources().getDimension(R.dimen.screen_shot_img_height));//设置宽高
                shotsImageView.setLayoutParams(params);
                int sidePadding = (int) getResources().getDimension(R.dimen.dip7);
                int verticalPadding = (int) getResources().getDimension(R.dimen.dip10);
                // Only the last image of a strip with three or more gets right padding. With two
                // screenshots neither gets it; with four, only the fourth does.
                if (i == appInfo.screenshots.size() - 1 && appInfo.screenshots.size() >= 3) {
                    shotsImageView.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
                } else {
                    shotsImageView.setPadding(sidePadding, verticalPadding, 0, verticalPadding);
                }
                shotsImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                shotsImageView.setOnClickListener(this);
                // The index stored here is read back in onClick as the starting position for
                // ShotsViewer.
                shotsImageView.setTag(i);
                imageLoader.displayImage(appInfo.screenshots.get(i), shotsImageView, displayOptions);
                linearLayout.addView(shotsImageView);
            }
            // Clearing first means a second bind replaces the row instead of adding another one
            // next to it.
            screenShotView.removeAllViews();
            screenShotView.addView(linearLayout);

        }
    }

    private void loadRecommends() {
        appRepository.requestAppDetails(new String[]{appId}, new DownloadStateCallback(this));
    }

    final void refreshRecommendList() {
        // The list and the layout are cleared together so holders and inflated rows always match
        // after a rebuild.
        if (recommendHolders == null) {
            recommendHolders = new ArrayList<>();
        } else {
            recommendHolders.clear();
        }
        recommendLayout.removeAllViews();
        if (this.appInfo != null && this.appInfo.recommendList != null && this.appInfo.recommendList.size() > 0) {
            for (int i = 0; i < this.appInfo.recommendList.size(); i++) {
                AppInfo recommendApp = this.appInfo.recommendList.get(i);
                View itemView = View.inflate(this, R.layout.gridview_item, null);
                RecommendHolder holder = new RecommendHolder(itemView, recommendApp);
                // The row index is the tag for both the download label and the icon, so the click
                // listeners can look up the matching recommend.
                holder.downView.setTag(Integer.valueOf(i));
                // The message is queued rather than handled now, so by the time
                // updateDownloadState runs, this holder is already in recommendHolders and
                // findRecommendHolder can relabel it.
                this.handler.sendMessage(this.handler.obtainMessage(8, recommendApp));
                holder.downView.setOnClickListener(new ScreenShotClickListener(this));
                holder.iconView.setTag(Integer.valueOf(i));
                holder.iconView.setOnClickListener(new RecommendClickListener(this));
                recommendLayout.addView(itemView);
                recommendHolders.add(holder);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    class RecommendHolder {
        public AppInfo appInfo;
        public ImageView iconView;
        public TextView nameView;
        public TextView sizeView;
        public TextView downView;

        /**
         * Binds icon, size and title once when the row is built. The stored appInfo is what
         * findRecommendHolder compares ids against later.
         */
        public RecommendHolder(View view, AppInfo appInfo) {
            this.appInfo = appInfo;
            this.iconView = (ImageView) view.findViewById(R.id.iv_icon);
            this.nameView = (TextView) view.findViewById(R.id.tv_name);
            this.sizeView = (TextView) view.findViewById(R.id.tv_size);
            this.downView = (TextView) view.findViewById(R.id.tv_down);

            imageLoader.displayImage(appInfo.appIcon, this.iconView, displayOptions);
            this.sizeView.setText(Formatter.formatFileSize(getApplicationContext(), appInfo.size));
            this.nameView.setText(appInfo.title);
        }
    }

    @Override
    public void onClick(View view) {
        if (view instanceof ScreenShotsImageView) {
            // Only screenshot views reach this branch, and their tag is the int index set in
            // addScreenShots.
            int pos = (int) view.getTag();
            ShotsViewer shotsViewer = new ShotsViewer(this, pos, appInfo.screenshots);
            shotsViewer.show();
        } else {
            int id = view.getId();
            if (id == R.id.bt_back) {
                finish();
            } else if (id == R.id.ll_detail) {
                // The tag tracks the collapse state. On the first tap it is null, so the text
                // expands to 50 lines and the tag becomes 0. The next tap sees 0, collapses to 4
                // lines and sets 1. A third tap sees 1 and expands again.
                if (descriptionView.getTag() != null && (int) descriptionView.getTag() != 1) {
                    descriptionView.setTag(1);
                    descriptionView.setMaxLines(4);
                    moreView.setVisibility(View.VISIBLE);
                } else {
                    descriptionView.setTag(0);
                    descriptionView.setMaxLines(50);
                    moreView.setVisibility(View.GONE);
                }
            } else if (id == R.id.bt_down) {
                // Each state value maps to one action: 130 opens the installed package, 126, 124
                // or 128 starts a download, and 127 installs the file at filePath. Any other state
                // does nothing.
                if (appInfo.state == 130) {
                    AppInstaller.openApp(getApplicationContext(), appInfo.packageName);
                } else if (appInfo.state == 126
                        || appInfo.state == 124
                        || appInfo.state == 128) {
                    // startDownload returns false while it asks for the storage permission.
                    if (startDownload(appInfo)) {
                        setDownloadingUi(true);
                    } else {
                        // The progress area is shown even while the permission dialog is up. The
                        // label reset applies to the hidden button, so it is seen only once the
                        // downloading UI is turned off.
                        setDownloadingUi(true);
                        downButton.setText(R.string.drararia_down);
                    }
                } else if (appInfo.state == 127) {
                    AppInstaller.install(getApplicationContext(), appInfo.filePath);
                }
            } else if (id == R.id.drararia_bt_cancel_down) {
                // The bar is reset to 0 here so a later download does not briefly show the old
                // percentage.
                downloadManager.cancel(appInfo);
                progressBar.setProgress(0);
                setDownloadingUi(false);
            }
        }
    }

    /**
     * Switches between the progress area with its cancel button and the single action button.
     */
    private void setDownloadingUi(boolean downloadingUi) {
        if (downloadingUi) {
            progressLayout.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            downButton.setVisibility(View.GONE);
        } else {
            // INVISIBLE, not GONE, keeps the progress area's space in the layout, so the page does
            // not shift when a download starts or stops.
            progressLayout.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.GONE);
            downButton.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onAppInfoChanged(AppInfo appInfo) {
        // Listener calls are not touched directly. They are posted as message 8 so the views are
        // only updated by updateDownloadState.
        handler.sendMessage(handler.obtainMessage(8, appInfo));
    }

    private void updateDownloadState(AppInfo appInfo) {
        StatLogger.logEvent("updateDtateUI");
        // Updates that arrive before the main record is bound are dropped. The next fillAppData
        // posts the current state anyway.
        if (this.appInfo != null) {
            // Float division with a truncating cast: 512 of 2048 bytes gives 25. A size of 0 does
            // not throw; 0/0 gives NaN, which casts to 0.
            int percentage = (int) ((((float) appInfo.downSize) / ((float) appInfo.size)) * 100.0f);
            // One update can change both the main button, when the id matches this page's app, and
            // a recommend row, when the app is also listed there.
            boolean currentApp = appInfo.appId.equals(this.appInfo.appId);
            RecommendHolder recommendHolder = findRecommendHolder(appInfo.appId);
            switch (appInfo.state) {
                case 123:
                    if (currentApp) {
                        // Showing the progress area is skipped when it is already visible, so
                        // repeated progress updates only refresh the text and the bar.
                        if (progressLayout.getVisibility() != View.VISIBLE) {
                            setDownloadingUi(true);
                        }
                        // While no bytes have arrived, the generic downloading text is shown
                        // instead of a "0 B/size" fraction.
                        if (appInfo.downSize <= 0) {
                            stateView.setText(R.string.drararia_downloading);
                        } else {
                            stateView.setText(Formatter.formatFileSize(this, appInfo.downSize) + "/" + Formatter.formatFileSize(this, appInfo.size));
                        }

                        percentageView.setText(percentage + "%");
                        progressBar.setProgress(percentage);
                    }
                    if (recommendHolder != null) {
                        recommendHolder.downView.setText(R.string.drararia_downloading);
                    }
                    break;
                // Each remaining state hides the progress area and sets the same label on the main
                // button and on a matching recommend row. 126 and 128 share the down label, and
                // 127, 129 and 131 share the finished label.
                case 124:
                    if (currentApp) {
                        setDownloadingUi(false);
                        downButton.setText(R.string.drararia_update);
                    }
                    if (recommendHolder != null) {
                        recommendHolder.downView.setText(R.string.drararia_update);
                    }
                    break;
                case 126:
                    if (currentApp) {
                        setDownloadingUi(false);
                        downButton.setText(R.string.drararia_down);
                    }
                    if (recommendHolder != null) {
                        recommendHolder.downView.setText(R.string.drararia_down);
                    }
                    break;
                case 127:
                    if (currentApp) {
                        setDownloadingUi(false);
                        downButton.setText(R.string.drararia_downfinish);
                    }
                    if (recommendHolder != null) {
                        recommendHolder.downView.setText(R.string.drararia_downfinish);
                    }
                    break;
                case 128:
                    if (currentApp) {
                        setDownloadingUi(false);
                        downButton.setText(R.string.drararia_down);
                    }
                    if (recommendHolder != null) {
                        recommendHolder.downView.setText(R.string.drararia_down);
                    }
                    break;
                case 129:
                    if (currentApp) {
                        setDownloadingUi(false);
                        downButton.setText(R.string.drararia_downfinish);
                    }
                    if (recommendHolder != null) {
                        recommendHolder.downView.setText(R.string.drararia_downfinish);
                    }
                    break;
                case 130:
                    if (currentApp) {
                        setDownloadingUi(false);
                        downButton.setText(R.string.app_open);
                    }
                    if (recommendHolder != null) {
                        recommendHolder.downView.setText(R.string.app_open);
                    }
                    break;
                case 131:
                    if (currentApp) {
                        setDownloadingUi(false);
                        downButton.setText(R.string.drararia_downfinish);
                    }
                    if (recommendHolder != null) {
                        recommendHolder.downView.setText(R.string.drararia_downfinish);
                    }
                    break;
                // 133 is the only state besides 123 that shows the progress area, and it shows the
                // waiting text without touching the bar or the percentage.
                case 133:
                    if (currentApp) {
                        setDownloadingUi(true);
                        stateView.setText(R.string.drararia_waitedown);
                    }
                    if (recommendHolder != null) {
                        recommendHolder.downView.setText(R.string.drararia_waitedown);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    final boolean startDownload(AppInfo appInfo) {
        // Without write access the record is parked and the system dialog is shown. The download
        // then starts from onRequestPermissionsResult, not from here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissionInfo = appInfo;
            // Request code 7 must match the check in onRequestPermissionsResult, or the result is
            // ignored.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
            return false;
        }
        this.downloadManager.download(appInfo);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 7) {
            // Only one permission is requested, so only the first result is checked. An empty
            // array, as when the request is interrupted, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadManager.download(pendingPermissionInfo);
                pendingPermissionInfo = null;
            } else {
                // The parked record is dropped on refusal, so a later tap has to ask again through
                // startDownload.
                pendingPermissionInfo = null;
                Toast.makeText(this, "用户拒绝授权", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // appRepository is null when onCreate took the error path, so the listener is removed only
        // if it was ever added.
        if (appRepository != null) {
            appRepository.removeListener(this);
        }
    }

    private RecommendHolder findRecommendHolder(String appId) {
        // Returns null before any recommend rows exist, so callers just skip the recommend-row
        // update.
        if (this.recommendHolders == null || this.recommendHolders.size() <= 0) {
            return null;
        }
        for (RecommendHolder recommendHolder : this.recommendHolders) {
            // The first row with the same appId wins. The argument must be non-null because equals
            // is called on it.
            if (appId.equals(recommendHolder.appInfo.appId)) {
                return recommendHolder;
            }
        }
        return null;
    }
}

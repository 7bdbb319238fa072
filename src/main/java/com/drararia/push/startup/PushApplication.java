package com.drararia.push.startup;

import android.app.Application;
import android.content.Context;

import com.imaging.loader.cache.disk.impl.FileDiskCache;
import com.imaging.loader.cache.disk.naming.HashFileNamer;
import com.imaging.loader.core.ImageFetcher;
import com.imaging.loader.core.LoaderConfiguration;
import com.imaging.loader.core.assist.TaskOrder;
import com.drararia.analytics.Analytics;
import com.drararia.push.service.MyPushIntentService;
import com.drararia.push.util.AppDirs;
import com.drararia.push.util.StatLogger;
import com.umeng.message.PushAgent;

public class PushApplication extends Application
{
	/**
	 * Static, so initialisation runs once per process even if initPush is called again.
	 */
	static boolean	initialized	= false;

	@Override
	public void onCreate()
	{
		super.onCreate();

		StatLogger.log("MyApplication onCreate");
		initPush(this);
	}

	public void initPush(final Context context)
	{
		if (!initialized)
		{
			initialized = true;
			LoaderConfiguration.Builder builder = new LoaderConfiguration.Builder(context);
			// A low thread priority keeps image loading from competing with the UI thread.
			builder.threadPriority(3);
			builder.denyCacheImageMultipleSizesInMemory();
			builder.diskCacheFileNameGenerator(new HashFileNamer());
			builder.diskCache(new FileDiskCache(AppDirs.getIconDir(context)));
			// 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
			builder.diskCacheSize(50 * 1024 * 1024);
			// LIFO loads the most recently requested images first.
			builder.tasksProcessingOrder(TaskOrder.LIFO);
			builder.writeDebugLogs();
			ImageFetcher.getInstance().init(builder.build());

			PushAgent mPushAgent = PushAgent.getInstance(context);
			mPushAgent.onAppStart();
			mPushAgent.register(new RegisterCallback(this, context, mPushAgent));
			// This stores the id known at startup. RegisterCallback stores the token again when
			// registration succeeds.
			Analytics.setRegistrationId(this, mPushAgent.getRegistrationId());
			mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
		}
	}
}

/*
 * Sets up shared services once per process when the application starts. It configures the global
 * ImageLoader that ShotsViewer later uses. It then starts Umeng push registration, whose result
 * RegisterCallback handles, and registers the service class for incoming push intents.
 */
package com.drararia.push.startup;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.drararia.analytics.Analytics;
import com.drararia.push.service.MyPushIntentService;
import com.drararia.push.util.AppDirs;
import com.drararia.push.util.StatLogger;
import com.umeng.message.PushAgent;

public class PushApplication extends Application
{
	/**
	 * The flag is static, so repeated initPush calls within one process do nothing after the
	 * first.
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
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
			builder.threadPriority(3);
			builder.denyCacheImageMultipleSizesInMemory();
			builder.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
			builder.diskCache(new UnlimitedDiskCache(AppDirs.getIconDir(context)));
			// Disk-cached images are named by URL hash under the app's icon directory, with a 50
			// MB size set (50 * 1024 * 1024 bytes).
			builder.diskCacheSize(50 * 1024 * 1024);
			// LIFO order loads the most recently requested images first.
			builder.tasksProcessingOrder(QueueProcessingType.LIFO);
			builder.writeDebugLogs();
			ImageLoader.getInstance().init(builder.build());

			PushAgent pushAgent = PushAgent.getInstance(context);
			pushAgent.onAppStart();
			pushAgent.register(new RegisterCallback(this, context, pushAgent));
			// Registration finishes later through the callback, so this records whatever ID the
			// agent holds now. RegisterCallback sets it again with the delivered token.
			Analytics.setRegistrationId(this, pushAgent.getRegistrationId());
			pushAgent.setPushIntentServiceClass(MyPushIntentService.class);
		}
	}
}

/*
 * Unit-tests the browser's helper classes under Robolectric. ConfigManager loads its key set from
 * shared preferences asynchronously, PermissionHelper asks only for missing permissions and
 * remembers what it asked, IconTinter colours a drawable for the light theme, and PageLoader puts
 * a WebView showing a URL into a frame. Each test calls TestSupport.reset first, because
 * ConfigManager and PermissionHelper are reached through getInstance and would otherwise keep
 * state between tests.
 */
package com.drararia.browser.helper;

import static com.drararia.TestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.drararia.TestSupport;
import com.drararia.browser.R;
import com.tencent.smtt.sdk.WebView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private Application context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void configManagerLoadsTheKeptKeys() throws Exception {
        // The key set is written with commit before ConfigManager.getInstance runs, so the manager
        // finds both keys when it loads.
        context.getSharedPreferences(KeyLoader.PREFS, 0).edit()
                .putStringSet("keys", new HashSet<>(Arrays.asList("ad", "news"))).commit();
        final ConfigManager config = ConfigManager.getInstance(context);
        // cachedKeys fills asynchronously, hence the wait until it holds 2 keys.
        await(() -> config.cachedKeys.size() == 2);
        assertTrue(config.cachedKeys.contains("news"));
        // A second getInstance with the same context returns the same object.
        assertSame(config, ConfigManager.getInstance(context));
    }

    @Test
    public void permissionsAreAskedOnceUntilRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only CAMERA is granted, so the pair of wanted permissions fails the check while CAMERA
        // alone passes.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        String[] wanted = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        assertFalse(PermissionHelper.hasPermissions(activity, wanted));
        assertTrue(PermissionHelper.hasPermissions(activity, new String[]{Manifest.permission.CAMERA}));

        PermissionHelper.getInstance().requestPermissions(activity, wanted);
        // The request carries only the missing location permission, not the camera permission
        // already granted.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Object asked = shadowOf(activity).getLastRequestedPermission();
        // The helper remembers what it asked: a repeat request starts no new permission request
        // until removePermissions forgets the location permission, after which a fresh request is
        // made.
        PermissionHelper.getInstance().requestPermissions(activity, wanted);
        assertSame("asked before: not asked again", asked, shadowOf(activity).getLastRequestedPermission());
        PermissionHelper.getInstance().removePermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        PermissionHelper.getInstance().requestPermissions(activity, wanted);
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iconsAreTintedForTheTheme() {
        Bitmap light = IconTinter.tintBitmap(context, R.drawable.net_error, false);
        // The centre pixel takes exactly the light theme's icon colour, while the corner pixel
        // keeps alpha 0.
        assertEquals(context.getResources().getColor(R.color.icon_light_theme), light.getPixel(light.getWidth() / 2, light.getHeight() / 2));
        assertEquals("transparent corners stay", 0, Color.alpha(light.getPixel(0, 0)));
    }

    @Test
    public void pageLoaderShowsTheUrlInANewWebView() {
        FrameLayout frame = new FrameLayout(context);
        // The WebView is created by PageLoader and added as the frame's first child, already
        // loading the given URL.
        PageLoader.load(context, "http://report-server.example:8089/files/index.html", frame);
        assertEquals("http://report-server.example:8089/files/index.html", ((WebView) frame.getChildAt(0)).getUrl());
    }
}

/*
 * Checks that starting the Robolectric application has set up push and the image loader. Then a
 * RegisterCallback success with the token tok-9 must reach the stub server as exactly one
 * deviceTokenReport post, whose JSON data carries that token as deviceToken.
 */
package com.drararia.push.startup;

import static com.drararia.TestSupport.await;
import static org.junit.Assert.*;

import com.drararia.TestSupport;
import com.drararia.browser.app.BrowserApp;
import com.drararia.stubs.ReportServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void theAppRegistersForPushAndReportsItsToken() throws Exception {
        BrowserApp app = (BrowserApp) RuntimeEnvironment.getApplication();
        assertTrue(PushApplication.initialized);
        assertTrue(ImageLoader.getInstance().isInited());
        TestSupport.reset();
        ReportServer server = TestSupport.server();

        new RegisterCallback(app, app, PushAgent.getInstance(app)).onSuccess("tok-9");
        await(() -> server.received("deviceTokenReport").size() == 1);
        assertEquals("tok-9", new JSONObject(server.received("deviceTokenReport").get(0)).getString("deviceToken"));
    }
}

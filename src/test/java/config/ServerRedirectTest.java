package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.obtetro.coloringbynumber.tools.OkHttpTools;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import okhttp3.Response;
import server.AppServerRule;

/**
 * With SERVER_URL set, the app's own hosts go to that server: addresses, OkHttpTools' client and
 * Glide's downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRedirectTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    private static final String SERVER_URL = System.getProperty("SERVER_URL", "http://127.0.0.1:8808");

    @Test
    public void appHostsGoToTheServerOthersStay() {
        assertEquals(SERVER_URL + "/paintbynumber/cfg/config.json?a=1&b=%E5%9B%BE",
                ServerConfig.map("http://cdn.example/paintbynumber/cfg/config.json?a=1&b=图"));
        assertEquals(SERVER_URL + "/api/base/paintly/init", ServerConfig.map("https://app.template.example/api/base/paintly/init"));
        assertEquals("https://www.example.org/a.png", ServerConfig.map("https://www.example.org/a.png"));
        assertEquals("http://example/a", ServerConfig.map("http://example/a"));
        assertEquals("not a url", ServerConfig.map("not a url"));
    }

    @Test
    public void okHttpAndGlideReachTheServer() throws Exception {
        try (Response response = OkHttpTools.getRequestCall("http://cdn.example/paintbynumber/cfg/config.json").execute()) {
            assertEquals(200, response.code());
            assertTrue(response.body().string().contains("purchase711"));
        }
        FutureTarget<File> target = Glide.with(RuntimeEnvironment.getApplication()).downloadOnly()
                .load("http://cdn.example/paintbynumber/activity/bestpic_page.png").submit();
        for (int i = 0; i < 200 && !target.isDone(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(target.isDone());
        assertTrue(target.get().length() > 0);
    }
}

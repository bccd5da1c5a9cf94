package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class AppServerTest {

    @Test
    public void servesTheDataAndKeepsVotes() throws IOException {
        AppServer server = AppServer.start(0);
        String base = "http://127.0.0.1:" + server.getPort();
        try {
            JsonObject patch = fetch(base + "/api/base/paintly/resource?latestTimestamp=0", "GET").getAsJsonObject("data");
            assertEquals(3, patch.getAsJsonArray("category").size());
            JsonObject first = patch.getAsJsonArray("template").get(0).getAsJsonObject();
            assertTrue(first.get("contentUrl").getAsString().startsWith(base + "/resource/svg/"));
            long timestamp = patch.get("latestTimestamp").getAsLong();
            assertEquals(0, fetch(base + "/api/base/paintly/resource?latestTimestamp=" + timestamp, "GET")
                    .getAsJsonObject("data").getAsJsonArray("template").size());

            JsonArray themes = fetch(base + "/team/control/discover_second", "GET").getAsJsonArray("theme");
            assertTrue(themes.get(0).getAsJsonObject().get("content_url").getAsString().startsWith(base));

            int before = hotValue(base, 1004);
            fetch(base + "/apisvr/limit/api/material/vote?templateId=1004&weekId=w", "PUT");
            assertEquals(before + 1, hotValue(base, 1004));
        } finally {
            server.stop();
        }
    }

    private static int hotValue(String base, long templateId) throws IOException {
        for (var item : fetch(base + "/apisvr/api/material/vote", "GET").getAsJsonObject("data").getAsJsonArray("content")) {
            if (item.getAsJsonObject().get("templateId").getAsLong() == templateId) {
                return item.getAsJsonObject().get("hotValue").getAsInt();
            }
        }
        return -1;
    }

    private static JsonObject fetch(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}

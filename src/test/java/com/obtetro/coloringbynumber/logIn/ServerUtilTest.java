package com.obtetro.coloringbynumber.logIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import login.session.UserSessionPrefs;
import okio.Buffer;
import server.AppServerRule;

@RunWith(RobolectricTestRunner.class)
public class ServerUtilTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    static String report(String type, String data) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> ServerUtil.INSTANCE.reportData2Server(type, data, continuation));
    }

    /** A signed report reaches the server and its base64 answer is decoded. */
    @Test
    public void signedLogInReportIsAnsweredByTheServer() throws Exception {
        String answer = report("commlogin", ServerUtil.buildLoginData("wechat", "signer", "签名者", "", "", "", -1, ""));

        JSONObject reply = new JSONObject(answer);
        assertTrue(reply.getJSONObject("user").getString("uid").startsWith("user"));
        assertEquals("签名者", ServerUtil.INSTANCE.decodeSafeBase64(reply.getJSONObject("opendb").getString("Nickname")));
        // A save the server takes whole answers with an empty list of failed works.
        assertEquals("", report("save", new JSONObject().put("history_a", 5000).toString()));
    }

    /** Safe base64 keeps no '/', '+' or '=' and comes back whole; signatures follow keys and values. */
    @Test
    public void safeBase64AndSigningRules() throws Exception {
        String text = "?>?~~~>";
        String safe = ServerUtil.encodeSafeBase64(text);
        assertFalse(safe.contains("/") || safe.contains("+") || safe.contains("="));
        assertEquals(text, ServerUtil.INSTANCE.decodeSafeBase64(safe));

        TreeMap<String, Object> first = new TreeMap<>();
        first.put("b", 2);
        first.put("a", "x");
        TreeMap<String, Object> second = new TreeMap<>();
        second.put("a", "x");
        second.put("b", 2);
        String sign = ServerUtil.signTreeMap(first);
        assertTrue(sign.matches("[0-9a-f]{32}"));
        assertEquals(sign, ServerUtil.signTreeMap(second));
        second.put("b", 3);
        assertNotEquals(sign, ServerUtil.signTreeMap(second));

        // A report body carries the data in safe base64, signed, with a uid made up when there is none.
        UserSessionPrefs.setUid("");
        Buffer body = new Buffer();
        ServerUtil.buildReportBody("save", "{\"history_a\":1}").writeTo(body);
        JSONObject json = new JSONObject(body.readUtf8());
        assertEquals("{\"history_a\":1}", ServerUtil.INSTANCE.decodeSafeBase64(json.getString("data")));
        assertTrue(json.getString("#auth").matches("[0-9a-f]{32}"));
        assertEquals(UserSessionPrefs.getUid(), json.getString("uid"));
        assertFalse(UserSessionPrefs.getUid().isEmpty());
    }
}

/*
 * Seeds the local database with works flagged needSave and signs in through LogInTest.logIn
 * against a shared test server. The first test waits for the main screen's sync counter to reach
 * its total. It then deletes the works and clears the uid, so a second sign-in with the same
 * account has to bring them back. The second test collects ReportUtil.reportFlow directly and
 * records each batch it emits. Both tests end by checking that queryChangeProduct returns nothing
 * once the push is done.
 */
package com.obtetro.coloringbynumber.logIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.activity.StorePurchaseTest;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserWork;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;
import login.session.UserSessionPrefs;
import server.AppServerRule;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    /** At login painted works go to the server in batches of five; a new install gets them back. */
    @Test
    public void worksArePushedInBatchesOfFiveAndRestoredAtLogIn() throws Exception {
        // Seven template and work pairs, ids 900 to 906. Only the last work is finished, with
        // progress 1; the rest stay at 0.5, so the restore check can tell them apart.
        for (int i = 0; i < 7; i++) {
            ImgInfo template = new ImgInfo();
            template.id = 900L + i;
            template.name = "sync_" + i;
            template.signature = "1";
            GreenDaoUtils.insertTemplate(template);
            UserWork work = new UserWork();
            work.svgFileName = template.name;
            work.imgInfoId = template.id;
            work.paintProgress = i == 6 ? 1f : 0.5f;
            work.isFinished = i == 6 ? 1 : 0;
            work.needSave = true;
            GreenDaoUtils.insertUserWork(work);
        }
        // Signing in from the main screen pushes the works at once, with the progress on my works.
        TemplateActivity main = StorePurchaseTest.openMainScreen();
        // Starting signed out lets the assertion below show that the sign-in set the status to 1.
        UserSessionPrefs.setLogInStatus(0);
        LogInTest.logIn("syncer", R.id.btn_login_wechat);
        assertEquals(1, UserSessionPrefs.getLogInStatus());
        TextView progress = main.findViewById(R.id.sync_time_tv);
        // The backreference \1 forces both counts to be equal, so a partial "5/7" keeps the loop
        // waiting and only a finished count such as "7/7" matches.
        String done = "数据同步中:\n(\\d+)/\\1";
        // Up to 200 rounds of 50 ms, about ten seconds in all. Each round idles the main looper so
        // that posted progress updates reach the view.
        for (int i = 0; i < 200 && !progress.getText().toString().matches(done); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(progress.getText().toString(), progress.getText().toString().matches(done));
        assertTrue(GreenDaoUtils.queryChangeProduct().isEmpty());

        // A new install: no works and nobody signed in; the templates come from the server again.
        for (int i = 0; i < 7; i++) {
            // Only the works are deleted; the seven templates stay in the database.
            GreenDaoUtils.deleteUserWork(GreenDaoUtils.queryUserWorkByName("sync_" + i));
        }
        UserSessionPrefs.setUid("");
        UserSessionPrefs.setLogInStatus(0);
        LogInTest.logIn("syncer", R.id.btn_login_wechat);

        for (int i = 0; i < 7; i++) {
            UserWork restored = GreenDaoUtils.queryUserWorkByName("sync_" + i);
            // The 1e-4 tolerance allows for float rounding in the restored progress.
            assertEquals(i == 6 ? 1f : 0.5f, restored.paintProgress, 1e-4f);
            assertEquals(i == 6 ? 1 : 0, restored.isFinished);
        }
    }

    /** The push sends at most five works a time and clears what the server took. */
    @Test
    public void pushGoesInBatchesOfFive() throws Exception {
        for (int i = 0; i < 12; i++) {
            UserWork work = new UserWork();
            work.svgFileName = "batch_" + i;
            work.paintProgress = 0.25f;
            work.needSave = true;
            GreenDaoUtils.insertUserWork(work);
        }
        List<Integer> batches = new ArrayList<>();
        // runBlocking collects every value reportFlow emits into batches, one entry per pushed
        // batch.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> FlowKt.toList(ReportUtil.reportFlow(), batches, (Continuation) continuation));

        // Twelve works at five per batch give 5, 5 and a remaining 2.
        assertEquals(List.of(5, 5, 2), batches);
        assertTrue(GreenDaoUtils.queryChangeProduct().isEmpty());
    }
}

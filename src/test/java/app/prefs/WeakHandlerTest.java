/*
 * Checks that WeakHandler passes each message it handles to its MessageListener on the looper it
 * was built with, and only when the message is due. Message 140 is sent at once and arrives at the
 * first idle. Message 154, delayed 5000 ms, arrives only after the clock moves on five seconds.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeakHandlerTest {

    @Test
    public void deliversQueuedMessagesToTheListenerOnItsLooper() {
        List<Integer> seen = new ArrayList<>();
        WeakHandler.MessageListener listener = message -> seen.add(message.what);
        WeakHandler handler = new WeakHandler(Looper.getMainLooper(), listener);

        handler.sendEmptyMessage(140);
        handler.sendMessageDelayed(Message.obtain(handler, 154), 5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(140), seen);

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(List.of(140, 154), seen);
    }
}

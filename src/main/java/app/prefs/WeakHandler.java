/*
 * A Handler that passes each message to a listener held only through a WeakReference, so queued
 * messages do not keep the listener alive. Once the listener has been collected, messages are
 * dropped silently.
 */
package app.prefs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    public interface MessageListener {
        void onMessage(Message message);
    }

    private final WeakReference<MessageListener> listenerRef;

    public WeakHandler(MessageListener listener) {
        // The no-argument Handler constructor binds to the calling thread's Looper.
        super();
        this.listenerRef = new WeakReference<>(listener);
    }

    public WeakHandler(Looper looper, MessageListener listener) {
        super(looper);
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener listener = listenerRef.get();
        if (listener != null && msg != null) {
            listener.onMessage(msg);
        }
    }
}

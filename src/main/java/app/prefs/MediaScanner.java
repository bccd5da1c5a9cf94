/*
 * Wraps a MediaScannerConnection so callers can request scans before the connection is up and get
 * a per-path callback when each scan finishes. Paths requested before connecting are queued and
 * submitted once the connection reports it is connected. On completion the path is removed from
 * both the queue and the callback map under the lock, and the callback then runs outside the lock.
 */
package app.prefs;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection scanner;
    private List<String> pendingPaths = new LinkedList<String>();
    private HashMap<String, Runnable> pendingCallbacks = new HashMap<String, Runnable>();

    /* instance */
    public MediaScanner(Context context) {
        scanner = new MediaScannerConnection(context, this);
        scanner.connect();
    }

    /* helpers */
    private String mimeTypeOf(String fileName) {
        // The MIME type is chosen by suffix only. "a.png" gives image/png, "b.jpg" gives
        // image/jpeg, and anything else, "c.jpeg" included, gives video/mp4. A null or empty name
        // yields an empty string.
        if (TextUtils.isEmpty(fileName)) {
            return "";
        } else if (fileName.endsWith("png")) {
            return "image/png";
        } else if (fileName.endsWith("jpg")) {
            return "image/jpeg";
        } else {
            return "video/mp4";
        }
    }

    /* public interface */
    public void disconnect() {
        if (scanner.isConnected()) {
            scanner.disconnect();
        }
    }

    public synchronized void scanFile(String path, Runnable callback) {
        if (callback != null) {
            // Callbacks are keyed by path, so a second request for the same path before it
            // completes replaces the earlier callback.
            pendingCallbacks.put(path, callback);
        }
        if (scanner.isConnected()) {
            scanner.scanFile(path, mimeTypeOf(path));
        } else {
            pendingPaths.add(path);
        }
    }

    /* MediaScannerConnectionClient interface */
    @Override
    public synchronized void onMediaScannerConnected() {
        for (int i = 0; i < pendingPaths.size(); i++) {
            scanner.scanFile(pendingPaths.get(i), mimeTypeOf(pendingPaths.get(i)));
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        LogUtils.log("MicroMsg==scanComplete", path);

        Runnable callback;
        synchronized (this) {
            pendingPaths.remove(path);
            callback = pendingCallbacks.remove(path);
        }
        if (callback != null) {
            callback.run();
        }
    }
}

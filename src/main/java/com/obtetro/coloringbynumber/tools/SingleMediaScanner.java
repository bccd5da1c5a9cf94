/*
 * Requests media scans for saved files and runs an optional callback when the scan of a given path
 * completes. The connection is opened in the constructor. Files requested before it is up wait in
 * mPendingFileNameList and are scanned in onMediaScannerConnected. Callbacks wait in
 * mRunnableHashMap, keyed by the exact path string. onScanCompleted removes the path from both, so
 * each callback runs at most once; release disconnects afterwards.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    public MediaScannerConnection mMediaScannerConnection;
    public HashMap<String, Runnable> mRunnableHashMap = new HashMap<String, Runnable>();
    public List<String> mPendingFileNameList = new LinkedList<>();

    public SingleMediaScanner(Context context) {
        mMediaScannerConnection = new MediaScannerConnection(context, this);
        mMediaScannerConnection.connect();
    }

    /**
     * Names ending in jpg are typed image/jpeg, png image/png, and everything else video/mp4.
     */
    private String checkMime(String fileName){
        // A null or empty name gets an empty type. Only the last letters are matched, so
        // "photo.jpeg" ends in jpeg, not jpg, and is typed video/mp4.
        if (TextUtils.isEmpty(fileName)){
            return "";
        }
        if (fileName.endsWith("jpg")){
            return "image/jpeg";
        }
        if (fileName.endsWith("png")){
            return "image/png";
        }
        return "video/mp4";
    }

    @Override
    public void onMediaScannerConnected() {
        // Entries are not removed here; onScanCompleted removes each one as its scan finishes.
        for (int i = 0; i < mPendingFileNameList.size(); i++){
            mMediaScannerConnection.scanFile(mPendingFileNameList.get(i), checkMime(mPendingFileNameList.get(i)));
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        LogUtils.Loge("MicroMsg==scanComplete", path);
        mPendingFileNameList.remove(path);
        if (mRunnableHashMap.containsKey(path)){
            Runnable runnable = mRunnableHashMap.get(path);
            if (runnable != null){
                runnable.run();
            }
            mRunnableHashMap.remove(path);
        }
    }

    public void release(){
        if (mMediaScannerConnection.isConnected()){
            mMediaScannerConnection.disconnect();
        }
    }

    /**
     * A later call with the same name replaces the earlier callback in the map.
     */
    public void scanFile(final String fileName, Runnable runnable){
        if (mMediaScannerConnection.isConnected()){
            mMediaScannerConnection.scanFile(fileName, checkMime(fileName));
        } else {
            mPendingFileNameList.add(fileName);
        }
        if (runnable != null){
            mRunnableHashMap.put(fileName, runnable);
        }
    }
}

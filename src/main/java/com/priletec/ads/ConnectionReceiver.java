/*
 * Listens for connectivity-change broadcasts through one shared receiver object and forwards each
 * change to an optional callback as connected or disconnected. instance() lazily creates the
 * shared object, registerConnectionReceiver and unConnectionReceiver attach and detach it from a
 * Context, and setOnNetConnect supplies the callback.
 */
package com.priletec.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

public class ConnectionReceiver extends BroadcastReceiver {

    public static final String TAG = "ConnectionReceiver";

    /**
     * Created on the first call to instance(). Register and unregister both act on this field
     * rather than on this.
     */
    public static ConnectionReceiver instance;

    public OnNetConnect onNetConnect;

    public static ConnectionReceiver instance(){
        if (instance == null){
            instance = new ConnectionReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored; the connected flag is read once for the branch, while each
        // log line queries NetUtils again.
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
            boolean isNetConnect = NetUtils.isNetworkConnected(context);
            Log.e(TAG, "网络连接状态：" + NetUtils.isNetworkConnected(context));
            Log.e(TAG, "WIFI是否可用：" + NetUtils.isWifiConnected(context));
            Log.e(TAG, "移动网络是否可用：" + NetUtils.isMobileConnected(context));
            Log.e(TAG, "网络连接类型：" + NetUtils.getConnectedType(context));
            if(isNetConnect){
                if(onNetConnect != null){
                    onNetConnect.onNetConnect();
                }
            }else{
                if(onNetConnect != null){
                    onNetConnect.onNetDisConnect();
                }
            }
        }
    }

    public void registerConnectionReceiver(Context context){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registers the shared instance, so instance() must have run before this call.
        context.registerReceiver(instance,filter);
    }

    public void unConnectionReceiver(Context context){
        context.unregisterReceiver(instance);
        // Clearing the callback means a later re-registration stays silent until setOnNetConnect
        // is called again.
        onNetConnect = null;
    }

    public void setOnNetConnect(OnNetConnect onNetConnect) {
        this.onNetConnect = onNetConnect;
    }

    public interface OnNetConnect{
        void onNetConnect();
        void onNetDisConnect();
    }
}

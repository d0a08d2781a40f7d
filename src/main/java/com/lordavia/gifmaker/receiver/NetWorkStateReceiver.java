package com.lordavia.gifmaker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.lordavia.gifmaker.e.SettingFlags;

/**
 * Recomputes SettingFlags.connected on every received broadcast; it ends true when at least one
 * network reports connected.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cleared first so the flag stays false when no network is connected.
        SettingFlags.connected = false;
        if (Build.VERSION.SDK_INT < 21) {
            ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifinetworkInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobilenetworkInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Holds when wifi, mobile or both are connected; below API 21 only these two types are
            // checked. A device without one of them (e.g. no mobile radio) has no info for it.
            if ((wifinetworkInfo != null && wifinetworkInfo.isConnected()) || (mobilenetworkInfo != null && mobilenetworkInfo.isConnected())) {
                SettingFlags.connected = true;
            }
        } else {
            System.out.println("API level 大于23");
            // From API 21 every network is inspected, so any connected transport sets the flag.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取所有网络连接的信息
            Network[] networks = manager.getAllNetworks();
            //用于存放网络连接信息
            StringBuilder sb = new StringBuilder();
            //通过循环将网络信息逐个取出来
            for (int i = 0; i < networks.length; i++) {
                //获取ConnectivityManager对象对应的NetworkInfo对象
                NetworkInfo networkInfo = manager.getNetworkInfo(networks[i]);
                // Null when the network went away after getAllNetworks.
                if (networkInfo == null) continue;
                sb.append(networkInfo.getTypeName() + " connect is " + networkInfo.isConnected());
                if (networkInfo.isConnected()) {
                    SettingFlags.connected = true;
                }
            }
        }
    }
}

/*
 * Checks and requests Android runtime permissions through one shared static list. checkPermission
 * (for READ_PHONE_STATE) or checkSpecialPermission (for any given permission) rebuilds
 * sPermissionList with whatever is missing. requestPermission then asks the system for exactly
 * that list, so a check must come before each request. hasAllPermissionsGranted reads the grant
 * results passed back to the activity's callback.
 */
package com.obtetro.coloringbynumber.tools;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * 用于Android M权限申请
     */
    public static ArrayList<String> sPermissionList = new ArrayList<String>();

    /**
     * 判断权限集合
     * return true-表示权限已开启  false-表示缺少权限
     */
    public static boolean checkPermission(AppCompatActivity activity) {
        boolean result = true;
        // Below Android M, permissions are granted at install time. The method then returns true
        // and leaves sPermissionList as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            //获取权限列表
            sPermissionList.clear();
            // Clearing first means the list holds only what this call found missing, with no
            // leftovers from an earlier check.
            sPermissionList.addAll(permissions);
            if (sPermissionList.size() != 0) result = false;
        }
        return result;
    }

    public static boolean checkSpecialPermission(AppCompatActivity activity, String permission) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
            //获取权限列表
            sPermissionList.clear();
            sPermissionList.addAll(permissions);
            if (sPermissionList.size() != 0) result = false;
        }
        return result;
    }

    /**
     * 请求权限回调的结果
     *
     * @param grantResults
     */
    public static boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty results array counts as not granted, rather than as all granted.
        if (grantResults.length == 0) {
            return false;
        }

        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 请求权限
     */
    public static void requestPermission(AppCompatActivity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Nothing is requested when the last check found every permission granted, because the
            // list is then empty.
            if (sPermissionList != null && sPermissionList.size() > 0) {
                //申请权限
                String[] permissionsArray = new String[sPermissionList.size()];
                sPermissionList.toArray(permissionsArray);
                ActivityCompat.requestPermissions(activity, permissionsArray, requestCode);
            }
        }
    }


}

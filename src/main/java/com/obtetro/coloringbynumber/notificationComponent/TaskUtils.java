/*
 * Keeps a static stack of live BaseActivity instances by hooking the Application's activity
 * lifecycle callbacks. initActivityStack creates the stack if it is missing and registers a
 * callback that pushes on create and removes on destroy; other activities are ignored. getStack
 * returns null until initActivityStack has run.
 */
package com.obtetro.coloringbynumber.notificationComponent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obtetro.coloringbynumber.activity.BaseActivity;

import java.util.Stack;

public class TaskUtils {

    public static Stack<Activity> sStack;

    /**
     *@Description 获取 Activity 的栈
     *@return java.util.Stack<android.app.Activity>
     */
    public static Stack<Activity> getStack() {
        return sStack;
    }

    /**
     * Each call registers one more callback, so two calls push every BaseActivity twice.
     */
    public static void initActivityStack(Application application) {
        if (sStack == null) {
            sStack = new Stack<>();
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Pushes follow creation order, so the top is the most recently created
                // BaseActivity still alive.
                if (activity instanceof BaseActivity) {
                    if (sStack != null) {
                        sStack.push(activity);
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof BaseActivity) {
                    if (sStack != null && sStack.size() > 0) {
                        // remove(Object) takes the activity out wherever it sits, not only from
                        // the top, so destroying one beneath others keeps their order. An activity
                        // not in the stack leaves it unchanged.
                        sStack.remove(activity);
                    }
                }
            }
        });
    }
}
